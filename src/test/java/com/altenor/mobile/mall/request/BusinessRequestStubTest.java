package com.altenor.mobile.mall.request;

import static com.altenor.mobile.mall.TestBackend.call;

import com.altenor.mobile.mall.TestBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.altenor.mobile.mall.common.PackInfo;
import com.altenor.mobile.mall.common.UserInfo;
import com.altenor.mobile.mall.data.InterfaceMap;
import com.altenor.mobile.mall.request.common.AddressAction;
import com.altenor.mobile.mall.request.data.AreaInfo;
import com.altenor.mobile.mall.request.data.Catelogy;
import com.altenor.mobile.mall.request.data.DeliveryAddress;
import com.altenor.mobile.mall.request.data.LayoutViewItem;
import com.altenor.mobile.mall.request.data.OrderDetail;
import com.altenor.mobile.mall.request.data.OrderInfo;
import com.altenor.mobile.mall.request.data.ProductInfo;
import com.altenor.mobile.mall.request.data.ProductPrice;
import com.altenor.mobile.mall.request.data.ProductView;
import com.altenor.mobile.mall.request.data.SkuDocument;
import com.altenor.mobile.mall.request.data.TopicCategory;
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

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.BackendServer;

/**
 * Every request family of BusinessRequest against the backend stand-in, reached through the JVM's HTTP
 * proxy setting as the app reaches its servers: the parsed entities carry what was sent or stored.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessRequestStubTest {

    @Rule
    public TestBackend backend = new TestBackend();
    private BackendServer server;
    private BusinessRequest br;

    @Before
    public void setUp() {
        // MallApplication has set up Machine, PackInfo, UserInfo and the request queue
        server = backend.server;
        br = BusinessRequest.getInstance();
    }

    /** Registers a phone with the code the stand-in sent to it and logs the app in as that user. */
    private MemberInfoEntity register(String phone, String password) throws Exception {
        HeadResponse sent = call(r -> br.requestSMSGeneralCode(phone, r));
        assertEquals(0, sent.getStatusCode());
        MemberInfoEntity member = call(r -> br.requestRegister(phone, password, server.lastSmsCode(phone), r));
        assertEquals(0, member.getStatusCode());
        UserInfo.getInstance().setMemberInfo(member);
        UserInfo.getInstance().setLogin(true);
        return member;
    }

    private DeliveryAddress address(int id, String receiver) {
        DeliveryAddress a = new DeliveryAddress();
        a.setAddressId(id);
        a.setReceiver(receiver);
        a.setPhone("13900000000");
        a.setProvinceId(19);
        a.setProvinceName("广东省");
        a.setCityId(1607);
        a.setCityName("深圳市");
        a.setAreaId(40152);
        a.setAreaName("南山区");
        a.setAddress("科技园1号");
        return a;
    }

    private static List<com.altenor.mobile.mall.request.data.post.OrderDetail> lines(long... skuCounts) {
        List<com.altenor.mobile.mall.request.data.post.OrderDetail> list = new ArrayList<>();
        for (int i = 0; i < skuCounts.length; i += 2) {
            com.altenor.mobile.mall.request.data.post.OrderDetail d = new com.altenor.mobile.mall.request.data.post.OrderDetail();
            d.setId(skuCounts[i]);
            d.setSkuId(skuCounts[i]);
            d.setCount((int) skuCounts[i + 1]);
            list.add(d);
        }
        return list;
    }

    @Test
    public void startupRequestsAndInterfaceList() throws Exception {
        long before = System.currentTimeMillis();
        TimeEntity time = call(r -> br.requestServerTime(r));
        assertTrue(time.getSystemTime() >= before && time.getSystemTime() <= System.currentTimeMillis());

        HomeInfoEntity home = call(r -> br.requestHomeInfo(r));
        assertEquals("广东省", home.getCurrentProvinceName());
        AdsEntity ads = call(r -> br.requestAds(r));
        assertTrue(ads.getBigImgUrl().endsWith(".png"));
        ActivityEntity activities = call(r -> br.requestActivityModel(r));
        assertEquals(0, activities.getStatusCode());

        // the phone topic list has no built-in address: it only works once the interface list is loaded
        InterfaceConfigListEntity urls = call(r -> br.requestURLList(null, r));
        InterfaceMap.getInstance().setInterfaceMap(urls.getInterList());
        assertNotNull(InterfaceMap.getInstance().get(74));
        PhoneTopicInfoEntity topics = call(r -> br.requestPhoneTopicInfo(r));
        assertEquals("新品上市", topics.getPtList().get(0).getpName());
        assertEquals(8, topics.getPtList().get(0).getpList().size());

        OTAEntity upToDate = call(r -> br.requestUpdate(r));
        assertEquals("204", upToDate.getStatus());
        server.setLatestVersion(PackInfo.getInstance().versionCode + 1, "9.9");
        OTAEntity update = call(r -> br.requestUpdate(r));
        assertEquals("200", update.getStatus());
        assertTrue(update.getLength() > 0 && update.getUrl().startsWith("http://"));
    }

    @Test
    public void layoutsTopicsAndCategories() throws Exception {
        PageEntity<LayoutViewItem> menu = call(r -> br.requestLayoutPage("phonemenu", 1, 30, r));
        assertTrue(menu.getPageData().size() >= 6);
        int selection = (int) menu.getPageData().get(5).getFromId();
        PageEntity<ProductView> selected = call(r -> br.requestTopicProducts(selection, -1, 1, r));
        assertEquals(8, selected.getTotalCount());
        PageEntity<LayoutViewItem> more = call(r -> br.requestLayoutPage("phonehome", 2, 30, r));
        assertEquals(2, more.getPageData().size());
        assertEquals(2, more.getTotalPage());
        assertNotNull(more.getPageData().get(0).getInfo().getPrice());

        PageEntity<LayoutViewItem> exchange = call(r -> br.requestLayoutPage("exchangemenu", 1, 30, r));
        int header = (int) exchange.getPageData().get(2).getFromId();
        TopicCategoryEntity catalogs = call(r -> br.requestTopicCategory(header, r));
        TopicCategory first = catalogs.getCategoryList().get(0);
        assertEquals(header, first.getTopicId());
        PageEntity<ProductView> ofCatalog = call(r -> br.requestTopicProducts(header, first.getCid(), 1, r));
        assertEquals(1, ofCatalog.getTotalCount());

        CatelogyListEntity all = call(r -> br.requestCateoryAll("-1", r));
        List<Integer> levels = new ArrayList<>();
        for (Catelogy c : all.getCatelogys()) {
            levels.add(c.getLevel());
        }
        assertTrue(levels.containsAll(Arrays.asList(0, 1, 2)));
        CatelogyListEntity children = call(r -> br.requestCategoryList(1, 0, 0, r));
        for (Catelogy c : children.getCatelogys()) {
            assertEquals(1, c.getFid());
        }
        // category 1 with all its sub-categories, cheapest first, in pages of ten
        PageEntity<ProductView> cheapest = call(r -> br.requestCategoryProducts(1, 2, 1, "", r));
        assertEquals(2, cheapest.getTotalPage());
        float last = 0;
        for (ProductView v : cheapest.getPageData()) {
            assertTrue(v.getInfo().getPrice().getPrice() >= last);
            last = v.getInfo().getPrice().getPrice();
        }
    }

    @Test
    public void productsStoresAndSearch() throws Exception {
        ProductPriceListEntity prices = call(r -> br.requestProductPrice("1001,1009", r));
        assertEquals(1009, prices.getPriceList().get(1).getProductId());
        ProductInfoListEntity detail = call(r -> br.requestProductDetail(1001, "1", r));
        ProductInfo info = detail.getProductInfoList().get(0);
        assertEquals(1299.0, info.getPrice(), 0.001);
        assertEquals(2, info.getColorList().size());
        ProductInfoListEntity missing = call(r -> br.requestProductDetail(9999, "1", r));
        assertNotEquals(0, missing.getStatusCode());

        StoreInfoListEntity stores = call(r -> br.requestStoreInfo("SFG,3", r));
        assertEquals(3, stores.getStoreInfoList().get(1).getId());
        PageEntity<ProductView> store = call(r -> br.requestStoreProducts(3, 0, "price", 1, 1, r));
        for (ProductView v : store.getPageData()) {
            assertEquals("3", v.getFromPartner());
        }

        SearchQueryEntity found = call(r -> br.requestSearch("咖啡", 1, r));
        assertEquals(3, found.getSkuInfoList().size());
        for (SkuDocument d : found.getSkuInfoList()) {
            assertTrue(d.getName().contains("咖啡"));
        }
    }

    @Test
    public void jdServicesAndReports() throws Exception {
        ProductPrice jd = call(r -> br.requestJDProductPrice(1004, r));
        assertEquals(999f, jd.getPrice(), 0.001f);
        ProductPrice web = call(r -> br.requestJDWebProductPrice(1004, r));
        assertEquals(999f, web.getPrice(), 0.001f);
        Boolean inStock = call(r -> br.requestJDProductStock(1004, r));
        assertTrue(inStock);

        HeadResponse priceReport = call(r -> br.requestSyncPrice(Collections.singletonList(jd), r));
        assertEquals(0, priceReport.getStatusCode());
        HeadResponse stockReport = call(r -> br.requestSyncStock(1004, 0, r));
        assertEquals(0, stockReport.getStatusCode());
    }

    @Test
    public void registerLoginLogoutAndReset() throws Exception {
        String phone = "13800000001";
        HeadResponse sent = call(r -> br.requestSMSGeneralCode(phone, r));
        assertEquals(0, sent.getStatusCode());
        String wrong = "0000".equals(server.lastSmsCode(phone)) ? "1111" : "0000";
        MemberInfoEntity refused = call(r -> br.requestRegister(phone, "secret1", wrong, r));
        assertNotEquals(0, refused.getStatusCode());
        MemberInfoEntity member = register(phone, "secret1");

        MemberInfoEntity badPassword = call(r -> br.requestUserLogin(phone, "nope", null, r));
        assertNotEquals(0, badPassword.getStatusCode());
        MemberInfoEntity byPassword = call(r -> br.requestUserLogin(phone, "secret1", null, r));
        assertEquals(member.getUid(), byPassword.getUid());
        MemberInfoEntity byToken = call(r -> br.requestUserLogin(null, null, byPassword.getToken(), r));
        assertEquals(phone, byToken.getBindPhone());
        MemberInfoEntity info = call(r -> br.requestMemberInfo(r));
        assertEquals(phone, info.getBindPhone());

        HeadResponse logout = call(r -> br.requestUserLogout(phone, null, byPassword.getToken(), r));
        assertEquals(0, logout.getStatusCode());
        MemberInfoEntity ended = call(r -> br.requestUserLogin(null, null, byPassword.getToken(), r));
        assertNotEquals(0, ended.getStatusCode());

        HeadResponse resent = call(r -> br.requestSMSCode(phone, 0, r));
        assertEquals(0, resent.getStatusCode());
        MemberInfoEntity reset = call(r -> br.requestResetPassword(phone, "secret2", server.lastSmsCode(phone), r));
        assertEquals(0, reset.getStatusCode());
        MemberInfoEntity newPassword = call(r -> br.requestUserLogin(phone, "secret2", null, r));
        assertEquals(member.getUid(), newPassword.getUid());
        SendSmsEntity notice = call(r -> br.requestSMSSend(1, phone, 7, r));
        assertEquals(0, notice.getStatusCode());
    }

    @Test
    public void balancesAndUbitRecharge() throws Exception {
        register("13800000002", "secret1");
        UserBalanceEntity empty = call(r -> br.requestBalance(r));
        assertEquals(0f, empty.getBalance() + empty.getBindBalance(), 0.001f);
        UbitAccountResponse none = call(r -> br.requestUbitAccount(r));
        assertEquals(0, none.getUbitTotal());

        HeadResponse invalid = call(r -> br.requestUBitRecharge("CARD-1", 2, r));
        assertNotEquals(0, invalid.getStatusCode());
        server.addRechargeCode("CARD-1", "13800000002", 5000);
        HeadResponse recharged = call(r -> br.requestUBitRecharge("CARD-1", 2, r));
        assertEquals(0, recharged.getStatusCode());
        HeadResponse again = call(r -> br.requestUBitRecharge("CARD-1", 2, r));
        assertNotEquals(0, again.getStatusCode());
        UbitAccountResponse account = call(r -> br.requestUbitAccount(r));
        assertEquals(5000, account.getUbitTotal());

        server.giveAccount("13800000002", 20, 5, 0);
        UserBalanceEntity balance = call(r -> br.requestBalance(r));
        assertEquals(20f, balance.getBalance(), 0.001f);
        assertEquals(5f, balance.getBindBalance(), 0.001f);
    }

    @Test
    public void addressesAndAreas() throws Exception {
        AreaListEntity areas = call(r -> br.requestAreaList(r));
        boolean district = false;
        for (AreaInfo a : areas.getAreaList()) {
            district |= a.getLevel() == 3 && a.getName().equals("南山区") && a.getFid() == 1607;
        }
        assertTrue(district);

        register("13800000003", "secret1");
        DeliveryAddressListEntity added = call(r -> br.requestAddressSet(address(0, "张三"), AddressAction.ADD_ACTION, r));
        int id = added.getDeliveryAddressList().get(0).getAddressId();
        DeliveryAddressListEntity edited = call(r -> br.requestAddressSet(address(id, "李四"), AddressAction.EDIT_ACTION, r));
        assertEquals(0, edited.getStatusCode());
        DeliveryAddressListEntity list = call(r -> br.requestDeliveryAddressList(r));
        assertEquals(1, list.getDeliveryAddressList().size());
        assertEquals("李四", list.getDeliveryAddressList().get(0).getReceiver());
        assertEquals("南山区", list.getDeliveryAddressList().get(0).getAreaName());
        HeadResponse asDefault = call(r -> br.requestAddressDefaultSet(id, 1, r));
        assertEquals(0, asDefault.getStatusCode());

        DeliveryAddressListEntity erased = call(r -> br.requestAddressSet(address(id, "李四"), AddressAction.ERASE_ACTION, r));
        assertEquals(0, erased.getStatusCode());
        DeliveryAddressListEntity after = call(r -> br.requestDeliveryAddressList(r));
        assertTrue(after.getDeliveryAddressList().isEmpty());
    }

    @Test
    public void ordersFromSubmitToDelete() throws Exception {
        String phone = "13800000004";
        register(phone, "secret1");
        DeliveryAddressListEntity added = call(r -> br.requestAddressSet(address(0, "张三"), AddressAction.ADD_ACTION, r));
        int addressId = added.getDeliveryAddressList().get(0).getAddressId();

        // totals come from the stand-in's prices, postage free above 99 in store 1
        OrderEntity order = call(r -> br.requestOrderSubmit(addressId, lines(1001, 1, 1005, 2), phone, null, r));
        assertTrue(order.getOrderDetailList().isEmpty());
        assertEquals(1358.8, order.getTotalAmount(), 0.001);
        OrderEntity refused = call(r -> br.requestOrderSubmit(addressId, lines(9999, 1), phone, null, r));
        assertEquals(9999, refused.getOrderDetailList().get(0).getId());
        OrderEntity soldOut = call(r -> br.requestOrderSubmit(addressId, lines(1026, 1), phone, null, r));
        assertEquals(304, soldOut.getStatusCode());

        PageEntity<OrderInfo> mall = call(r -> br.requestOrderList(1, 1, r));
        assertEquals(order.getOrderId(), mall.getPageData().get(0).getOrderId());
        PageEntity<OrderDetail> goods = call(r -> br.requestOrderDetail(1, order.getOrderId(), r));
        assertEquals(2, goods.getPageData().get(1).getNumber());

        // billing stays unpaid: a WeChat prepay id and the pay callback never pay the order
        WXprepayIdEntity prepay = call(r -> br.requestWXPrepayId(order.getOrderId(), r));
        assertFalse(prepay.getPrepayId().isEmpty());
        PayCallBackEntity waiting = call(r -> br.requestPayCallBack(order.getOrderId(), 3, r));
        assertEquals(3, waiting.getStatusCode());
        PayCallBackEntity unpaid = call(r -> br.requestOrderSetStatus(order.getOrderId(), 1, 6, phone, r));
        assertNotEquals(0, unpaid.getStatusCode());

        // the account's own balances pay it
        server.giveAccount(phone, 1000, 500, 0);
        OrderEntity balances = call(r -> br.requestPayTypeChange(order.getOrderId(), 6, r));
        assertEquals(0.0, balances.getNeedPay(), 0.001);
        assertEquals(500.0, balances.getUseBalance(), 0.001);
        PayCallBackEntity paid = call(r -> br.requestOrderSetStatus(order.getOrderId(), 1, 6, phone, r));
        assertEquals(0, paid.getStatusCode());
        HeadResponse cancelPaid = call(r -> br.requestOrderSetDealStatus(order.getOrderId(), -1, r));
        assertNotEquals(0, cancelPaid.getStatusCode());

        OrderEntity second = call(r -> br.requestOrderSubmit(addressId, lines(1010, 1), phone, null, r));
        HeadResponse cancelled = call(r -> br.requestOrderSetDealStatus(second.getOrderId(), -1, r));
        assertEquals(0, cancelled.getStatusCode());
        HeadResponse deleted = call(r -> br.requestOrderDelete(second.getOrderId(), r));
        assertEquals(0, deleted.getStatusCode());
        PageEntity<OrderInfo> left = call(r -> br.requestOrderList(1, 1, r));
        assertEquals(1, left.getTotalCount());
        assertEquals(1, left.getPageData().get(0).getState());

        // a U-bit order spends the U-bits
        server.giveAccount(phone, 0, 0, 10000);
        OrderEntity ubit = call(r -> br.requestUbitOrderSubmit(addressId, lines(2001, 1), phone, null, r));
        assertTrue(ubit.getOrderDetailList().isEmpty());
        UbitAccountResponse account = call(r -> br.requestUbitAccount(r));
        assertEquals(4100, account.getUbitTotal());
        PageEntity<OrderInfo> ubitOrders = call(r -> br.requestOrderList(2, 1, r));
        assertEquals(ubit.getOrderId(), ubitOrders.getPageData().get(0).getOrderId());
    }
}
