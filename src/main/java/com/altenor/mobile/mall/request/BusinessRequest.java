/*
 * Sends the mall app's backend calls through one shared Volley request queue, which the singleton
 * builds once and every request method then uses. init(Context) must run first: it builds and
 * starts the queue, with a disk cache and an HTTP stack that sends the device user agent. Each
 * request method builds one typed request, filling in caller arguments and values read at call
 * time from the UserInfo, Machine and PackInfo singletons. It turns off response caching, enqueues
 * the request and returns it. Results arrive through the SofaResponseListener given with each
 * call, and cancel(tag) drops queued or running requests by tag.
 */
package com.altenor.mobile.mall.request;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.altenor.mobile.mall.common.Machine;
import com.altenor.mobile.mall.common.PackInfo;
import com.altenor.mobile.mall.common.UserInfo;
import com.altenor.mobile.mall.request.base.OTARequest;
import com.altenor.mobile.mall.request.base.SofaRequest.SofaResponseListener;
import com.altenor.mobile.mall.request.data.DeliveryAddress;
import com.altenor.mobile.mall.request.data.LayoutViewItem;
import com.altenor.mobile.mall.request.data.OrderDetail;
import com.altenor.mobile.mall.request.data.OrderInfo;
import com.altenor.mobile.mall.request.data.ProductPrice;
import com.altenor.mobile.mall.request.data.ProductView;
import com.altenor.mobile.mall.request.data.entity.ActivityEntity;
import com.altenor.mobile.mall.request.data.entity.AdsEntity;
import com.altenor.mobile.mall.request.data.entity.AreaListEntity;
import com.altenor.mobile.mall.request.data.entity.CatelogyListEntity;
import com.altenor.mobile.mall.request.data.entity.DeliveryAddressListEntity;
import com.altenor.mobile.mall.request.data.entity.HeadResponse;
import com.altenor.mobile.mall.request.data.entity.HomeInfoEntity;
import com.altenor.mobile.mall.request.data.entity.InterfaceConfigListEntity;
import com.altenor.mobile.mall.request.data.entity.MemberInfoEntity;
import com.altenor.mobile.mall.request.data.entity.OrderEntity;
import com.altenor.mobile.mall.request.data.entity.PageEntity;
import com.altenor.mobile.mall.request.data.entity.PayCallBackEntity;
import com.altenor.mobile.mall.request.data.entity.PhoneTopicInfoEntity;
import com.altenor.mobile.mall.request.data.entity.ProductInfoListEntity;
import com.altenor.mobile.mall.request.data.entity.ProductPriceListEntity;
import com.altenor.mobile.mall.request.data.entity.SearchQueryEntity;
import com.altenor.mobile.mall.request.data.entity.SendSmsEntity;
import com.altenor.mobile.mall.request.data.entity.StoreInfoListEntity;
import com.altenor.mobile.mall.request.data.entity.TimeEntity;
import com.altenor.mobile.mall.request.data.entity.TopicCategoryEntity;
import com.altenor.mobile.mall.request.data.entity.UbitAccountResponse;
import com.altenor.mobile.mall.request.data.entity.UserBalanceEntity;
import com.altenor.mobile.mall.request.data.entity.WXprepayIdEntity;
import com.altenor.mobile.mall.request.data.ota.entity.OTAEntity;
import com.altenor.mobile.mall.request.item.ActivityModelRequest;
import com.altenor.mobile.mall.request.item.AddressDefaultSetRequest;
import com.altenor.mobile.mall.request.item.AddressSetRequest;
import com.altenor.mobile.mall.request.item.AdsRequest;
import com.altenor.mobile.mall.request.item.AreaListRequest;
import com.altenor.mobile.mall.request.item.BalanceRequest;
import com.altenor.mobile.mall.request.item.CategoryAllRequest;
import com.altenor.mobile.mall.request.item.CategoryListRequest;
import com.altenor.mobile.mall.request.item.CategoryProductsRequest;
import com.altenor.mobile.mall.request.item.DeliveryAddressListRequest;
import com.altenor.mobile.mall.request.item.HomeInfoRequest;
import com.altenor.mobile.mall.request.item.LayoutPageRequest;
import com.altenor.mobile.mall.request.item.MemberInfoRequest;
import com.altenor.mobile.mall.request.item.OrderDeleteRequest;
import com.altenor.mobile.mall.request.item.OrderDetailRequest;
import com.altenor.mobile.mall.request.item.OrderListRequest;
import com.altenor.mobile.mall.request.item.OrderSetDealStatusRequest;
import com.altenor.mobile.mall.request.item.OrderSetStatusRequest;
import com.altenor.mobile.mall.request.item.OrderSubmitRequest;
import com.altenor.mobile.mall.request.item.PayTypeChangeRequest;
import com.altenor.mobile.mall.request.item.PhoneTopicInfoRequest;
import com.altenor.mobile.mall.request.item.ProductDetailRequest;
import com.altenor.mobile.mall.request.item.ProductPriceRequest;
import com.altenor.mobile.mall.request.item.RegisterRequest;
import com.altenor.mobile.mall.request.item.ResetPasswordRequest;
import com.altenor.mobile.mall.request.item.SMSCodeRequest;
import com.altenor.mobile.mall.request.item.SMSGeneralCodeRequest;
import com.altenor.mobile.mall.request.item.SMSSendRequest;
import com.altenor.mobile.mall.request.item.ServerTimeRequest;
import com.altenor.mobile.mall.request.item.StoreInfoRequest;
import com.altenor.mobile.mall.request.item.StoreProductsRequest;
import com.altenor.mobile.mall.request.item.SyncPriceRequest;
import com.altenor.mobile.mall.request.item.SyncStockRequest;
import com.altenor.mobile.mall.request.item.TopicCategoryRequest;
import com.altenor.mobile.mall.request.item.TopicProductsRequest;
import com.altenor.mobile.mall.request.item.UBitRechargeRequest;
import com.altenor.mobile.mall.request.item.URLListRequest;
import com.altenor.mobile.mall.request.item.UbitAccountRequest;
import com.altenor.mobile.mall.request.item.UbitOrderSubmitRequest;
import com.altenor.mobile.mall.request.item.UserLoginRequest;
import com.altenor.mobile.mall.request.item.UserLogoutRequest;
import com.altenor.mobile.mall.request.item.WXprepayRequest;
import com.altenor.mobile.mall.request.item.jd.JDProductPriceRequest;
import com.altenor.mobile.mall.request.item.jd.JDProductStockRequest;
import com.altenor.mobile.mall.request.item.jd.JDWebProductPriceRequest;
import com.altenor.mobile.mall.request.item.post.pay.PayCallbackRequest;
import com.altenor.mobile.mall.request.item.search.SearchRequest;

import java.io.File;
import java.util.List;

/**
 * Single entry point for issuing backend requests. The one instance holds the queue, and every
 * request method depends on init having been called on it.
 */
public class BusinessRequest {

    /**
     * Set only by init, so it stays null until then. Any request method or cancel called before
     * init fails with a NullPointerException on this field.
     */
    private RequestQueue requestQueue;
    /** Default on-disk cache directory. */
    private static final String DEFAULT_CACHE_DIR = "volley";

    /**
     * Private so that instances can only come from getInstance.
     */
    private BusinessRequest() {
    }

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static BusinessRequest instance;

    /**
     * Returns the same instance on every call once it exists. The instance has no queue until init
     * runs.
     */
    public static BusinessRequest getInstance() {
        // The instance is created on first use, and later calls reuse it. There is no locking, so
        // this relies on first use coming from a single thread.
        if (instance == null) {
            instance = new BusinessRequest();
        }
        return instance;
    }

    /**
     * Must be called before any request method. Each call builds and starts a new queue and
     * replaces the field, so later requests go to the new queue only.
     */
    public void init(Context context) {
        this.requestQueue = newRequestQueue(context, null);
    }

    /**
     * Volley cancels every request in the queue whose tag equals the given tag, and their
     * listeners get no delivery. This only matches requests that callers tagged themselves,
     * because the methods below set no tag.
     */
    public void cancel(String tag) {
        requestQueue.cancelAll(tag);
    }

    /**
     * The request carries only the current uid, read from UserInfo at the moment of this call
     * rather than at init.
     */
    public ServerTimeRequest requestServerTime(SofaResponseListener<TimeEntity> sofaResponseListener) {
        ServerTimeRequest request = new ServerTimeRequest(UserInfo.getInstance().getUid(), sofaResponseListener);
        // Volley will neither serve this request from the disk cache nor store its response there.
        // Every method below makes the same call, so every call goes to the network.
        request.setShouldCache(false);
        // Adding to the queue is what starts the request. Volley dispatches it on its own threads,
        // and the result comes back through the listener.
        requestQueue.add(request);
        // The request is returned so the caller can keep it, for example to cancel that one
        // request later.
        return request;
    }

    /**
     * Sends the device's MAC address and model from Machine along with the uid, so the server can
     * pick configuration for this device. interNums is passed through unchanged.
     */
    public URLListRequest requestURLList(String interNums, SofaResponseListener<InterfaceConfigListEntity> sofaResponseListener) {
        URLListRequest request = new URLListRequest(UserInfo.getInstance().getUid(), Machine.getInstance().getMacAddress(), Machine.getInstance().getModel(), interNums, sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * Fetches home screen data for the current uid. The result type is HomeInfoEntity.
     */
    public HomeInfoRequest requestHomeInfo(SofaResponseListener<HomeInfoEntity> sofaResponseListener) {
        HomeInfoRequest request = new HomeInfoRequest(UserInfo.getInstance().getUid(), sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * Fetches one page of a named layout. The page and page size are passed as given, with no
     * bounds check here.
     */
    public LayoutPageRequest requestLayoutPage(String layoutName, int page, int pageSize, SofaResponseListener<PageEntity<LayoutViewItem>> sofaResponseListener) {
        LayoutPageRequest request = new LayoutPageRequest(UserInfo.getInstance().getUid(), layoutName, page, pageSize, sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * One of the few calls that sends no uid: the request is built from the listener alone.
     */
    public PhoneTopicInfoRequest requestPhoneTopicInfo(SofaResponseListener<PhoneTopicInfoEntity> sofaResponseListener) {
        PhoneTopicInfoRequest request = new PhoneTopicInfoRequest(sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * Passes a version string with the uid, so the server can reply according to the catalogue
     * version the caller holds.
     */
    public CategoryAllRequest requestCateoryAll(String version, SofaResponseListener<CatelogyListEntity> sofaResponseListener) {
        CategoryAllRequest request = new CategoryAllRequest(UserInfo.getInstance().getUid(), version, sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * Unlike requestCateoryAll, this takes the version as an int, together with a category id and
     * level that select the part of the tree to fetch.
     */
    public CategoryListRequest requestCategoryList(int categoryId, int categoryLevel, int version, SofaResponseListener<CatelogyListEntity> sofaResponseListener) {
        CategoryListRequest request = new CategoryListRequest(UserInfo.getInstance().getUid(), categoryId, categoryLevel, version, sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * Product listing for one category.
     */
    public CategoryProductsRequest requestCategoryProducts(int cid, int sortType, int page, String filterId, SofaResponseListener<PageEntity<ProductView>> sofaResponseListener) {
        // Adds the user's city id from UserInfo after the caller's arguments, so the same query
        // can return different results after the user changes city.
        CategoryProductsRequest request = new CategoryProductsRequest(UserInfo.getInstance().getUid(), cid, sortType, page, filterId, UserInfo.getInstance().getCityId(), sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * Lists products in a topic, narrowed by a category id and a page number. The uid is also
     * sent.
     */
    public TopicProductsRequest requestTopicProducts(int topicId, int cid, int page, SofaResponseListener<PageEntity<ProductView>> sofaResponseListener) {
        TopicProductsRequest request = new TopicProductsRequest(UserInfo.getInstance().getUid(), topicId, cid, page, sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * productIds is a single string passed through unchanged. How several ids are joined is up to
     * the caller.
     */
    public ProductPriceRequest requestProductPrice(String productIds, SofaResponseListener<ProductPriceListEntity> sofaResponseListener) {
        ProductPriceRequest request = new ProductPriceRequest(UserInfo.getInstance().getUid(), productIds, sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * Takes only the product id, with no uid or area. Compare requestJDWebProductPrice, which also
     * sends an area code.
     */
    public JDProductPriceRequest requestJDProductPrice(long productId, SofaResponseListener<ProductPrice> sofaResponseListener) {
        JDProductPriceRequest request = new JDProductPriceRequest(productId, sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * Fetches a single product price together with an area code built from the user's stored
     * province and city.
     */
    public JDWebProductPriceRequest requestJDWebProductPrice(long productId, SofaResponseListener<ProductPrice> sofaResponseListener) {
        // The area code joins a fixed leading part with the province and city ids using
        // underscores. For example, province 2 and city 3 give "1_2_3".
        String areaID = "1_" + UserInfo.getInstance().getJdProvinceId() + "_" + UserInfo.getInstance().getJdCityId();
        JDWebProductPriceRequest request = new JDWebProductPriceRequest(productId, areaID, sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * Product detail also depends on location: the province and city ids from UserInfo are
     * appended after the product id and partner.
     */
    public ProductDetailRequest requestProductDetail(long productId, String productPartner, SofaResponseListener<ProductInfoListEntity> sofaResponseListener) {
        // The province and city are read at call time, so a detail page opened after a city change
        // reflects the new city.
        ProductDetailRequest request = new ProductDetailRequest(UserInfo.getInstance().getUid(), productId, productPartner, UserInfo.getInstance().getProvinceId(), UserInfo.getInstance().getCityId(), sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * Pages through the user's orders of one type. The user's province id is added to the query.
     */
    public OrderListRequest requestOrderList(int orderType, int page, SofaResponseListener<PageEntity<OrderInfo>> sofaResponseListener) {
        OrderListRequest request = new OrderListRequest(UserInfo.getInstance().getUid(), orderType, page, UserInfo.getInstance().getProvinceId(), sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * The order id is a String here, while several request types elsewhere use long or int ids.
     */
    public OrderDetailRequest requestOrderDetail(int page, String orderId, SofaResponseListener<PageEntity<OrderDetail>> sofaResponseListener) {
        OrderDetailRequest request = new OrderDetailRequest(UserInfo.getInstance().getUid(), page, orderId, sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * Lists the current user's delivery addresses. Only the uid is sent.
     */
    public DeliveryAddressListRequest requestDeliveryAddressList(SofaResponseListener<DeliveryAddressListEntity> sofaResponseListener) {
        DeliveryAddressListRequest request = new DeliveryAddressListRequest(UserInfo.getInstance().getUid(), sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * action is passed through as an int, and its meaning is decided by AddressSetRequest and the
     * server. The reply is the full address list rather than a single entry.
     */
    public AddressSetRequest requestAddressSet(DeliveryAddress deliveryAddress, int action, SofaResponseListener<DeliveryAddressListEntity> sofaResponseListener) {
        AddressSetRequest request = new AddressSetRequest(UserInfo.getInstance().getUid(), deliveryAddress, action, sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * The reply is only a HeadResponse, so callers that need the updated list must call
     * requestDeliveryAddressList afterwards.
     */
    public AddressDefaultSetRequest requestAddressDefaultSet(int addressId, int isDefault, SofaResponseListener<HeadResponse> sofaResponseListener) {
        AddressDefaultSetRequest request = new AddressDefaultSetRequest(UserInfo.getInstance().getUid(), addressId, isDefault, sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * Fetches activity data for the current uid.
     */
    public ActivityModelRequest requestActivityModel(SofaResponseListener<ActivityEntity> sofaResponseListener) {
        ActivityModelRequest request = new ActivityModelRequest(UserInfo.getInstance().getUid(), sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * Member info for the current uid. Register, reset-password and login calls below yield the
     * same MemberInfoEntity type.
     */
    public MemberInfoRequest requestMemberInfo(SofaResponseListener<MemberInfoEntity> sofaResponseListener) {
        MemberInfoRequest request = new MemberInfoRequest(UserInfo.getInstance().getUid(), sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * Store listings send no uid: the store, category, sort field, sort direction and page are all
     * taken from the caller.
     */
    public StoreProductsRequest requestStoreProducts(int storeId, int categoryId, String sortField, int sortType, int page, SofaResponseListener<PageEntity<ProductView>> sofaResponseListener) {
        StoreProductsRequest request = new StoreProductsRequest(storeId, categoryId, sortField, sortType, page, sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * Submits an order for the current uid. The line items use the post-side OrderDetail type,
     * which is a different class from the imported OrderDetail used for order detail replies.
     */
    public OrderSubmitRequest requestOrderSubmit(int addressId, List<com.altenor.mobile.mall.request.data.post.OrderDetail> orders, String phone, String couponCode, SofaResponseListener<OrderEntity> sofaResponseListener) {
        // The app's versionName from PackInfo is sent with the order, between the address id and
        // the line items.
        OrderSubmitRequest request = new OrderSubmitRequest(UserInfo.getInstance().getUid(), addressId, PackInfo.getInstance().versionName, orders, phone, couponCode, sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * Needs only a phone number, since no uid is sent. This suits callers with no login yet.
     */
    public SMSGeneralCodeRequest requestSMSGeneralCode(String phone, SofaResponseListener<HeadResponse> sofaResponseListener) {
        // The second constructor argument is always passed as null from here.
        SMSGeneralCodeRequest request = new SMSGeneralCodeRequest(phone, null, sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * Sends the uid along with the mobile number, and isChange as an int flag taken from the
     * caller.
     */
    public SMSCodeRequest requestSMSCode(String mobile, int isChange, SofaResponseListener<HeadResponse> sofaResponseListener) {
        SMSCodeRequest request = new SMSCodeRequest(UserInfo.getInstance().getUid(), mobile, isChange, sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * templateType and addressId pass straight through. The reply is a SendSmsEntity rather than a
     * bare HeadResponse.
     */
    public SMSSendRequest requestSMSSend(int templateType, String mobile, int addressId, SofaResponseListener<SendSmsEntity> sofaResponseListener) {
        SMSSendRequest request = new SMSSendRequest(UserInfo.getInstance().getUid(), templateType, mobile, addressId, sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * Sets an order's status together with the payment type and a bound phone. The reply is a
     * PayCallBackEntity, the same type requestPayCallBack returns.
     */
    public OrderSetStatusRequest requestOrderSetStatus(String orderId, int status, int payType, String bindPhone, SofaResponseListener<PayCallBackEntity> sofaResponseListener) {
        OrderSetStatusRequest request = new OrderSetStatusRequest(UserInfo.getInstance().getUid(), orderId, status, payType, bindPhone, sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * Takes an order serial string and a status, and replies only with a HeadResponse.
     */
    public OrderSetDealStatusRequest requestOrderSetDealStatus(String orderSN, int status, SofaResponseListener<HeadResponse> sofaResponseListener) {
        OrderSetDealStatusRequest request = new OrderSetDealStatusRequest(UserInfo.getInstance().getUid(), orderSN, status, sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * Changing the payment type returns an OrderEntity, the same type that order submission
     * returns.
     */
    public PayTypeChangeRequest requestPayTypeChange(String orderId, int payType, SofaResponseListener<OrderEntity> sofaResponseListener) {
        PayTypeChangeRequest request = new PayTypeChangeRequest(UserInfo.getInstance().getUid(), orderId, payType, sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * Account creation sends no uid, only the mobile number, password and verification code from
     * the caller.
     */
    public RegisterRequest requestRegister(String mobile, String password, String verifyCode, SofaResponseListener<MemberInfoEntity> sofaResponseListener) {
        RegisterRequest request = new RegisterRequest(mobile, password, verifyCode, sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * Same arguments as requestRegister, and the same MemberInfoEntity reply type.
     */
    public ResetPasswordRequest requestResetPassword(String mobile, String password, String verifyCode, SofaResponseListener<MemberInfoEntity> sofaResponseListener) {
        ResetPasswordRequest request = new ResetPasswordRequest(mobile, password, verifyCode, sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * Login sends the caller's mobile number, password and token. It does not store the returned
     * member info itself: that is left to the listener.
     */
    public UserLoginRequest requestUserLogin(String mobile, String password, String token, SofaResponseListener<MemberInfoEntity> sofaResponseListener) {
        UserLoginRequest request = new UserLoginRequest(mobile, password, token, sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * Logout takes the same three credentials as login, not the uid. It also does not clear
     * UserInfo itself.
     */
    public UserLogoutRequest requestUserLogout(String mobile, String password, String token, SofaResponseListener<HeadResponse> sofaResponseListener) {
        UserLogoutRequest request = new UserLogoutRequest(mobile, password, token, sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * Sends a caller-built list of prices in one request. An empty list is passed on unchanged.
     */
    public SyncPriceRequest requestSyncPrice(List<ProductPrice> priceList, SofaResponseListener<HeadResponse> sofaResponseListener) {
        SyncPriceRequest request = new SyncPriceRequest(priceList, sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * Reports one product's stock status. The meaning of stockStatus is defined by the server.
     */
    public SyncStockRequest requestSyncStock(long productId, int stockStatus, SofaResponseListener<HeadResponse> sofaResponseListener) {
        SyncStockRequest request = new SyncStockRequest(productId, stockStatus, sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * The listener receives a Boolean rather than an entity.
     */
    public JDProductStockRequest requestJDProductStock(long productId, SofaResponseListener<Boolean> sofaResponseListener) {
        // Unlike requestJDWebProductPrice, this uses the general province id from UserInfo,
        // converted to a String.
        JDProductStockRequest request = new JDProductStockRequest(productId, String.valueOf(UserInfo.getInstance().getProvinceId()), sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * The area list takes no user or device values, so the reply depends only on the server.
     */
    public AreaListRequest requestAreaList(SofaResponseListener<AreaListEntity> sofaResponseListener) {
        AreaListRequest request = new AreaListRequest(sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * ids is one string naming the stores to fetch, and it passes through unchanged.
     */
    public StoreInfoRequest requestStoreInfo(String ids, SofaResponseListener<StoreInfoListEntity> sofaResponseListener) {
        StoreInfoRequest request = new StoreInfoRequest(ids, sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * Account lookup for the current user.
     */
    public UbitAccountRequest requestUbitAccount(SofaResponseListener<UbitAccountResponse> sofaResponseListener) {
        // Sends both the phone number and the uid stored in UserInfo, in that order.
        UbitAccountRequest request = new UbitAccountRequest(UserInfo.getInstance().getPhone(), UserInfo.getInstance().getUid(), sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * Search sends only the query text and the page. The query is passed through unchanged.
     */
    public SearchRequest requestSearch(String queryString, int page, SofaResponseListener<SearchQueryEntity> sofaResponseListener) {
        SearchRequest request = new SearchRequest(queryString, page, sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * Builds the same arguments as requestOrderSubmit, including uid and versionName, but sends
     * them as a UbitOrderSubmitRequest.
     */
    public UbitOrderSubmitRequest requestUbitOrderSubmit(int addressId, List<com.altenor.mobile.mall.request.data.post.OrderDetail> orders, String phone, String couponCode, SofaResponseListener<OrderEntity> sofaResponseListener) {
        UbitOrderSubmitRequest request = new UbitOrderSubmitRequest(UserInfo.getInstance().getUid(), addressId, PackInfo.getInstance().versionName, orders, phone, couponCode, sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * Ad data for the current uid.
     */
    public AdsRequest requestAds(SofaResponseListener<AdsEntity> sofaResponseListener) {
        AdsRequest request = new AdsRequest(UserInfo.getInstance().getUid(), sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * Fetches the user's balance for the current uid.
     */
    public BalanceRequest requestBalance(SofaResponseListener<UserBalanceEntity> sofaResponseListener) {
        BalanceRequest request = new BalanceRequest(UserInfo.getInstance().getUid(), sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * Update check built entirely from device and package details, with no user data.
     */
    public OTARequest requestUpdate(SofaResponseListener<OTAEntity> sofaResponseListener) {
        // Sends the model, system version, package versionCode, MAC address, chip and screen size
        // from Machine and PackInfo. Screen width and height are turned into Strings, for example
        // 1920 becomes "1920". The three trailing arguments are always null.
        OTARequest request = new OTARequest(Machine.getInstance().getModel(), Machine.getInstance().getSystemVersion(),
                PackInfo.getInstance().versionCode, Machine.getInstance().getMacAddress(), Machine.getInstance().getChip(), String.valueOf(Machine.getInstance().getWidthPixels()), String.valueOf(Machine.getInstance().getHeightPixels()), PackInfo.getInstance().versionName, null, null, null, sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * Argument order differs from most methods here: the order id and pay type come first, and the
     * uid comes after them.
     */
    public PayCallbackRequest requestPayCallBack(String orderId, int payType, SofaResponseListener<PayCallBackEntity> sofaResponseListener) {
        PayCallbackRequest request = new PayCallbackRequest(orderId, payType, UserInfo.getInstance().getUid(), sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * Requests prepay data for one order on behalf of the current uid.
     */
    public WXprepayRequest requestWXPrepayId(String orderId, SofaResponseListener<WXprepayIdEntity> sofaResponseListener) {
        WXprepayRequest request = new WXprepayRequest(UserInfo.getInstance().getUid(), orderId, sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * Categories within one topic, for the current uid. TopicProductsRequest can use the same
     * topic id.
     */
    public TopicCategoryRequest requestTopicCategory(int topicId, SofaResponseListener<TopicCategoryEntity> sofaResponseListener) {
        TopicCategoryRequest request = new TopicCategoryRequest(UserInfo.getInstance().getUid(), topicId, sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * Sends a code and a client value, and no uid.
     */
    public UBitRechargeRequest requestUBitRecharge(String code,int client, SofaResponseListener<HeadResponse> sofaResponseListener) {
        UBitRechargeRequest request = new UBitRechargeRequest(code,client, sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * Deletes by order id alone, with no uid added here.
     */
    public OrderDeleteRequest requestOrderDelete(String orderId, SofaResponseListener<HeadResponse> sofaResponseListener) {
        OrderDeleteRequest request = new OrderDeleteRequest(orderId, sofaResponseListener);
        request.setShouldCache(false);
        requestQueue.add(request);
        return request;
    }

    /**
     * Builds the queue used by every request. A null stack means a default is chosen from the
     * platform level, and init always passes null.
     */
    private RequestQueue newRequestQueue(Context context, HttpStack stack) {
        // The cache lives in a "volley" subfolder of the app's cache directory. Requests sent by
        // this class bypass it because each one sets shouldCache to false.
        File cacheDir = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);

        // The user agent is read once, while the queue is built. A later change in Machine does
        // not reach connections this stack creates.
        String userAgent = Machine.getInstance().getUserAgent();
        // A stack passed in by a caller is used as it is, and none of the user agent handling
        // below applies to it.
        if (stack == null) {
            // Gingerbread and later use HttpURLConnection through HurlStack. Older releases fall
            // back to the Apache-based AndroidHttpClient.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                // Overriding createConnection lets the header go on every connection this stack
                // opens, without changing each request class.
                stack = new HurlStack() {
                    @Override
                    protected java.net.HttpURLConnection createConnection(java.net.URL url) throws java.io.IOException {
                        // The superclass opens the connection, so its own setup is kept.
                        java.net.HttpURLConnection connection = super.createConnection(url);
                        // Set before the connection is returned, so the header is in place before
                        // Volley adds request headers and sends.
                        connection.setRequestProperty("User-Agent", userAgent);
                        return connection;
                    }
                };
            } else {
                // AndroidHttpClient takes the user agent at creation, which gives this path the
                // same header as the HurlStack path.
                stack = new HttpClientStack(AndroidHttpClient.newInstance(userAgent));
            }
        }

        // BasicNetwork wraps the chosen stack and performs the actual HTTP work for the queue's
        // dispatchers.
        Network network = new BasicNetwork(stack);

        // The cache and network are fixed for the life of this queue.
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), network);
        // Starting the queue launches its dispatcher threads, and requests added before this would
        // not be processed. Every requestQueue.add above relies on this having run through init.
        queue.start();

        return queue;
    }
}
