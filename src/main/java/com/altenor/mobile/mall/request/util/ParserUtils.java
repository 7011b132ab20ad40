/*
 * Converts JSON response text from the mall request API into entity and model objects, with one
 * stateless static method per response shape. Each parser builds an org.json JSONObject (or a
 * JSONArray for the web price reply) from the string. It copies the top-level status fields and
 * scalars into a new entity, then walks any nested arrays into typed lists and attaches them. The
 * methods share no state and can be called in any order. Absent scalar keys fall back to the opt*
 * defaults (0, false, empty string, NaN for doubles), while keys read with get* must be present or
 * the whole call throws JSONException.
 */
package com.altenor.mobile.mall.request.util;

import com.altenor.mobile.mall.request.data.ActivityModel;
import com.altenor.mobile.mall.request.data.AreaInfo;
import com.altenor.mobile.mall.request.data.Catelogy;
import com.altenor.mobile.mall.request.data.DeliveryAddress;
import com.altenor.mobile.mall.request.data.InterfaceConfig;
import com.altenor.mobile.mall.request.data.LayoutViewItem;
import com.altenor.mobile.mall.request.data.OrderDetail;
import com.altenor.mobile.mall.request.data.OrderInfo;
import com.altenor.mobile.mall.request.data.PhoneTopicInfo;
import com.altenor.mobile.mall.request.data.ProductInfo;
import com.altenor.mobile.mall.request.data.ProductPrice;
import com.altenor.mobile.mall.request.data.ProductStock;
import com.altenor.mobile.mall.request.data.ProductSynchroInfo;
import com.altenor.mobile.mall.request.data.ProductView;
import com.altenor.mobile.mall.request.data.SkuDocument;
import com.altenor.mobile.mall.request.data.SkuInfo;
import com.altenor.mobile.mall.request.data.StoreInfo;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utilities to parse json strings into the statuses and results of the mall
 * request API.
 */
public class ParserUtils {
    /**
     * Blocks instantiation, because every member is static; the throw also stops reflective
     * construction from producing an instance.
     */
    private ParserUtils() {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns null for null input instead of throwing, as most parsers here do; an absent
     * systemTime becomes 0 because optLong defaults to 0.
     */
    public static TimeEntity parseTime(String result) throws JSONException {
        if (null == result) {
            return null;
        }

        JSONObject jsonObject = new JSONObject(result);

        TimeEntity entity = new TimeEntity();
        entity.setStatusCode(jsonObject.optInt("statusCode"));
        entity.setStatusMessage(jsonObject.optString("statusMessage"));
        entity.setSystemTime(jsonObject.optLong("systemTime"));

        return entity;
    }

    /**
     * Builds a paged list of layout cells: the paging counters come from the top level and each
     * pageData element becomes one LayoutViewItem. Any counter that is absent reads as 0.
     */
    public static PageEntity<LayoutViewItem> parseLayoutViewItem(String result)
            throws JSONException {
        if (null == result) {
            return null;
        }

        JSONObject jsonObject = new JSONObject(result);
        PageEntity<LayoutViewItem> entity = new PageEntity<LayoutViewItem>();
        entity.setStatusCode(jsonObject.optInt("statusCode"));
        entity.setStatusMessage(jsonObject.optString("statusMessage"));
        entity.setPage(jsonObject.optInt("page"));
        entity.setPageSize(jsonObject.optInt("pageSize"));
        entity.setTotalCount(jsonObject.optInt("totalCount"));
        entity.setTotalPage(jsonObject.optInt("totalPage"));
        // getJSONArray throws JSONException when pageData is missing or is not an array, so such a
        // reply yields no entity at all rather than an empty page.
        JSONArray array = jsonObject.getJSONArray("pageData");
        List<LayoutViewItem> list = new ArrayList<LayoutViewItem>();

        for (int i = 0; i < array.length(); i++) {
            JSONObject temp = array.optJSONObject(i);
            LayoutViewItem item = new LayoutViewItem();
            item.setColspan(temp.optInt("colspan"));
            item.setImgUrl(temp.optString("imgUrl"));
            item.setItemId(temp.optInt("itemId"));
            item.setItemType(temp.optInt("itemType"));
            item.setLinkUrl(temp.optString("linkUrl"));
            item.setPosition(temp.optInt("position"));
            item.setRowspan(temp.optInt("rowspan"));
            item.setTitle(temp.optString("title"));
            item.setVideoUrl(temp.optString("videoUrl"));
            item.setViewType(temp.optInt("viewType"));
            item.setLocalId(temp.optInt("localId"));
            item.setFromId(temp.optLong("fromId"));
            item.setFromPartner(temp.optString("fromPartner"));

            // The synchro block is optional; an item without it never gets setInfo or setSynchro
            // called, so those keep whatever the LayoutViewItem constructor gives them.
            JSONObject synchroInfo = temp.optJSONObject("synchroInfo");
            if (synchroInfo != null) {
                ProductSynchroInfo productSynchroInfo = new ProductSynchroInfo();
                productSynchroInfo.setProductId(synchroInfo
                        .optLong("productId"));

                JSONObject tempStock = synchroInfo.optJSONObject("stock");
                // The stock object is created before the presence check, so the attached
                // ProductSynchroInfo always has a non-null stock; when "stock" is absent its
                // fields are simply never set.
                ProductStock productStock = new ProductStock();
                if (tempStock != null) {
                    productStock.setSalesNum(tempStock.optInt("salesNum"));
                    productStock.setProductId(tempStock.optLong("productId"));
                    productStock.setStatus(tempStock.optInt("status"));
                    productStock.setStockNum(tempStock.optInt("stockNum"));
                }
                productSynchroInfo.setStock(productStock);

                JSONObject tempPrice = synchroInfo.optJSONObject("price");
                // Same pattern as stock: a missing "price" object still produces an attached
                // ProductPrice, just with no setters called on it.
                ProductPrice productPrice = new ProductPrice();
                if (tempPrice != null) {
                    // optDouble returns NaN for an absent or non-numeric key, and the float cast
                    // keeps NaN, so a missing marketPrice shows up as Float.NaN rather than 0.
                    productPrice.setMarketPrice((float) tempPrice
                            .optDouble("marketPrice"));
                    productPrice.setPrice((float) tempPrice.optDouble("price"));
                    productPrice.setProductId(tempPrice.optLong("productId"));
                }
                productSynchroInfo.setPrice(productPrice);

                // Here the synchro flag is read from the nested synchroInfo object, whereas the
                // product view parsers below read "synchro" from the item itself.
                item.setSynchro(synchroInfo.optBoolean("synchro"));
                item.setInfo(productSynchroInfo);
            }

            list.add(item);
        }
        entity.setPageData(list);

        return entity;
    }

    /**
     * Parses a list of topics, each carrying its own product list. Both ptList and every topic's
     * pList are required arrays, so a reply missing either throws JSONException.
     */
    public static PhoneTopicInfoEntity parsePhoneTopicInfo(String result)
            throws JSONException {
        if (null == result) {
            return null;
        }

        JSONObject jsonObject = new JSONObject(result);
        PhoneTopicInfoEntity entity = new PhoneTopicInfoEntity();
        entity.setStatusCode(jsonObject.optInt("statusCode"));
        entity.setStatusMessage(jsonObject.optString("statusMessage"));
        JSONArray array = jsonObject.getJSONArray("ptList");

        List<PhoneTopicInfo> list = new ArrayList<PhoneTopicInfo>();

        for (int i = 0; i < array.length(); i++) {
            // getJSONObject is strict: a non-object entry in ptList raises JSONException instead
            // of yielding a null.
            JSONObject temp = array.getJSONObject(i);
            PhoneTopicInfo info = new PhoneTopicInfo();
            info.setIcon(temp.optString("icon"));
            info.setpId(temp.optInt("pId"));
            info.setpName(temp.optString("pName"));

            JSONArray pArray = temp.getJSONArray("pList");
            List<ProductView> pList = new ArrayList<ProductView>();

            for (int j = 0; j < pArray.length(); j++) {
                JSONObject pTemp = pArray.getJSONObject(j);
                ProductView productView = new ProductView();

                productView.setFromPartner(pTemp.optString("fromPartner"));

                productView.setImgUrl(pTemp.optString("imgUrl"));
                productView.setPosition(pTemp.optInt("position"));
                productView.setProductId(pTemp.optLong("productId"));
                productView.setTitle(pTemp.optString("title"));
                productView.setVideoUrl(pTemp.optString("videoUrl"));
                productView.setVideoImgUrl(pTemp.optString("videoImgUrl"));
                productView.setSynchro(pTemp.optBoolean("synchro"));

                // The reply carries price and sales as flat fields on each product; they are
                // regrouped into the nested ProductSynchroInfo shape used by the layout items.
                // Only salesNum is filled on the stock, because no stock count or status is read
                // here.
                ProductSynchroInfo synchroInfo = new ProductSynchroInfo();
                ProductPrice price = new ProductPrice();
                price.setMarketPrice((float) pTemp.optDouble("marketPrice"));
                price.setPrice((float) pTemp.optDouble("price"));
                // productId was set on the view just above, so the view, its price and its stock
                // all share one id; moving these reads above setProductId would copy the unset
                // value.
                price.setProductId(productView.getProductId());
                synchroInfo.setPrice(price);

                ProductStock stock = new ProductStock();
                stock.setProductId(productView.getProductId());
                stock.setSalesNum(pTemp.optInt("salesNum"));
                synchroInfo.setStock(stock);

                productView.setInfo(synchroInfo);

                pList.add(productView);
                // The list is attached inside the inner loop, re-setting the same list on each
                // pass; as a result a topic whose pList is empty never has setpList called.
                info.setpList(pList);
            }
            list.add(info);
        }
        entity.setPtList(list);

        return entity;
    }

    /**
     * Reads the flat category list; the fid and level keys are copied as-is, so any parent/child
     * tree must be rebuilt by the caller. The version string is read after the list and comes out
     * empty when absent.
     */
    public static CatelogyListEntity parseCategoryList(String result)
            throws JSONException {
        if (null == result) {
            return null;
        }

        JSONObject jsonObject = new JSONObject(result);

        CatelogyListEntity entity = new CatelogyListEntity();
        entity.setStatusCode(jsonObject.optInt("statusCode"));
        entity.setStatusMessage(jsonObject.optString("statusMessage"));
        JSONArray array = jsonObject.getJSONArray("catelogys");
        List<Catelogy> catelogys = new ArrayList<Catelogy>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject temp = array.getJSONObject(i);
            Catelogy catelogy = new Catelogy();
            catelogy.setCid(temp.optInt("cid"));
            catelogy.setFid(temp.optInt("fid"));
            catelogy.setIcon(temp.optString("icon"));
            catelogy.setLevel(temp.optInt("level"));
            catelogy.setName(temp.optString("name"));
            catelogy.setOrderSort(temp.optInt("orderSort"));
            catelogy.setTitleColor(temp.optString("titleColor"));

            catelogys.add(catelogy);
        }
        entity.setCatelogys(catelogys);
        entity.setVersion(jsonObject.optString("version"));

        return entity;
    }

    /**
     * Has no null guard, so the caller must pass a non-null string. Entries are read from the
     * "catalogList" key and stored with setCategoryList.
     */
    public static TopicCategoryEntity parseTopicCatalog(String result)
            throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        TopicCategoryEntity entity = new TopicCategoryEntity();
        entity.setStatusCode(jsonObject.optInt("statusCode"));
        entity.setStatusMessage(jsonObject.optString("statusMessage"));
        JSONArray array = jsonObject.getJSONArray("catalogList");
        List<TopicCategory> catalogList = new ArrayList<TopicCategory>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject temp = array.getJSONObject(i);
            TopicCategory catalog = new TopicCategory();
            catalog.setCid(temp.optInt("cid"));
            catalog.setIconUrl(temp.optString("iconUrl"));
            catalog.setName(temp.optString("name"));
            catalog.setTopicId(temp.optInt("topicId"));

            catalogList.add(catalog);
        }
        entity.setCategoryList(catalogList);

        return entity;
    }

    /**
     * Parses a page of order summaries. The money fields use optDouble, so an absent fare,
     * totalAmount, discount or totalGoodsAmount becomes NaN, not 0, and display code has to cope
     * with that.
     */
    public static PageEntity<OrderInfo> parseOrderList(String result)
            throws JSONException {
        if (null == result) {
            return null;
        }

        JSONObject jsonObject = new JSONObject(result);
        PageEntity<OrderInfo> entity = new PageEntity<OrderInfo>();
        entity.setStatusCode(jsonObject.optInt("statusCode"));
        entity.setStatusMessage(jsonObject.optString("statusMessage"));
        entity.setPage(jsonObject.optInt("page"));
        entity.setPageSize(jsonObject.optInt("pageSize"));
        entity.setTotalCount(jsonObject.optInt("totalCount"));
        entity.setTotalPage(jsonObject.optInt("totalPage"));
        JSONArray array = jsonObject.getJSONArray("pageData");
        List<OrderInfo> list = new ArrayList<OrderInfo>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject temp = array.getJSONObject(i);
            OrderInfo orderInfo = new OrderInfo();
            orderInfo.setBuyTime(temp.optString("buyTime"));
            orderInfo.setFare(temp.optDouble("fare"));
            orderInfo.setOrderId(temp.optString("orderId"));
            orderInfo.setProductCount(temp.optInt("productCount"));
            orderInfo.setState(temp.optInt("state"));
            orderInfo.setTotalAmount(temp.optDouble("totalAmount"));
            orderInfo.setDiscount(temp.optDouble("discount"));
            orderInfo.setPayTime(temp.optString("payTime"));
            orderInfo.setTotalGoodsAmount(temp.optDouble("totalGoodsAmount"));
            orderInfo.setLogisticsStatus(temp.optString("logisticsStatus"));
            orderInfo.setBuyerAddress(temp.optString("buyerAddress"));
            orderInfo.setDealStatus(temp.optInt("dealStatus"));

            // useUbit is read as an int and stored unchanged; this parser does not interpret it.
            orderInfo.setUseUbit(temp.optInt("useUbit"));

            // for virtual good
            orderInfo.setVirtualCode(temp.optString("virtualCode"));
            orderInfo.setType(temp.optInt("type"));

            list.add(orderInfo);
        }
        entity.setPageData(list);

        return entity;
    }

    /**
     * Shares the paging wrapper of parseOrderList but fills one OrderDetail per line item,
     * including the logistics name and number that parseOrder's detail list does not read.
     */
    public static PageEntity<OrderDetail> parseOrderDetail(String result)
            throws JSONException {
        if (null == result) {
            return null;
        }

        JSONObject jsonObject = new JSONObject(result);
        PageEntity<OrderDetail> entity = new PageEntity<OrderDetail>();
        entity.setStatusCode(jsonObject.optInt("statusCode"));
        entity.setStatusMessage(jsonObject.optString("statusMessage"));
        entity.setPage(jsonObject.optInt("page"));
        entity.setPageSize(jsonObject.optInt("pageSize"));
        entity.setTotalCount(jsonObject.optInt("totalCount"));
        entity.setTotalPage(jsonObject.optInt("totalPage"));
        JSONArray array = jsonObject.getJSONArray("pageData");
        List<OrderDetail> list = new ArrayList<OrderDetail>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject temp = array.getJSONObject(i);
            OrderDetail orderDetail = new OrderDetail();
            orderDetail.setFromPartner(temp.optString("fromPartner"));
            orderDetail.setId(temp.optLong("id"));
            orderDetail.setNumber(temp.optInt("number"));
            orderDetail.setSkuId(temp.optLong("skuId"));
            orderDetail.setPrice(temp.optDouble("price"));
            orderDetail.setName(temp.optString("name"));
            orderDetail.setImgPath(temp.optString("imgPath"));

            orderDetail.setLogisticsName(temp.optString("logisticsName"));
            orderDetail.setLogisticsNo(temp.optString("logisticsNo"));

            list.add(orderDetail);
        }
        entity.setPageData(list);

        return entity;
    }

    /**
     * Paged counterpart of the product loop in parsePhoneTopicInfo: the same flat price and sales
     * fields are regrouped into a ProductSynchroInfo per view.
     */
    public static PageEntity<ProductView> parseProductViewList(String result)
            throws JSONException {
        if (null == result) {
            return null;
        }

        JSONObject jsonObject = new JSONObject(result);
        PageEntity<ProductView> entity = new PageEntity<ProductView>();
        entity.setStatusCode(jsonObject.optInt("statusCode"));
        entity.setStatusMessage(jsonObject.optString("statusMessage"));
        entity.setPage(jsonObject.optInt("page"));
        entity.setPageSize(jsonObject.optInt("pageSize"));
        entity.setTotalCount(jsonObject.optInt("totalCount"));
        entity.setTotalPage(jsonObject.optInt("totalPage"));
        JSONArray array = jsonObject.getJSONArray("pageData");
        List<ProductView> list = new ArrayList<ProductView>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject temp = array.getJSONObject(i);
            ProductView view = new ProductView();

            view.setFromPartner(temp.optString("fromPartner"));

            view.setImgUrl(temp.optString("imgUrl"));
            view.setPosition(temp.optInt("position"));
            // Set before the price and stock objects are built, because both copy the id back
            // through getProductId.
            view.setProductId(temp.optLong("productId"));
            view.setTitle(temp.optString("title"));
            view.setVideoUrl(temp.optString("videoUrl"));
            view.setVideoImgUrl(temp.optString("videoImgUrl"));
            view.setSynchro(temp.optBoolean("synchro"));

            ProductSynchroInfo info = new ProductSynchroInfo();
            ProductPrice price = new ProductPrice();
            price.setMarketPrice((float) temp.optDouble("marketPrice"));
            price.setPrice((float) temp.optDouble("price"));
            price.setProductId(view.getProductId());
            info.setPrice(price);

            ProductStock stock = new ProductStock();
            stock.setProductId(view.getProductId());
            stock.setSalesNum(temp.optInt("salesNum"));
            info.setStock(stock);

            view.setInfo(info);

            list.add(view);
        }
        entity.setPageData(list);

        return entity;
    }

    /**
     * Parses full product records. The color and size variant arrays are optional, and each
     * SkuInfo is flagged as chosen when its skuId matches the product's own id.
     */
    public static ProductInfoListEntity parseProductInfoList(String result)
            throws JSONException {
        if (null == result) {
            return null;
        }

        JSONObject jsonObject = new JSONObject(result);

        ProductInfoListEntity entity = new ProductInfoListEntity();
        entity.setStatusCode(jsonObject.optInt("statusCode"));
        entity.setStatusMessage(jsonObject.optString("statusMessage"));

        JSONArray array = jsonObject.getJSONArray("productInfoList");
        List<ProductInfo> productInfoList = new ArrayList<ProductInfo>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject temp = array.getJSONObject(i);
            ProductInfo productInfo = new ProductInfo();
            productInfo.setImagePath(temp.optString("imagePath"));
            // The JSON key is "isCollect" while the setter is setCollect; renaming either side
            // breaks the mapping, and an absent key gives false.
            productInfo.setCollect(temp.optBoolean("isCollect"));
            productInfo.setName(temp.optString("name"));
            productInfo.setPrice(temp.optDouble("price"));
            productInfo.setMarketPrice(temp.optDouble("marketPrice"));
            productInfo.setPromotions(temp.optString("promotions"));
            productInfo.setSales(temp.optInt("sales"));
            productInfo.setId(temp.optLong("id"));
            productInfo.setVideoUrl(temp.optString("videoUrl"));
            productInfo.setWdis(temp.optString("wdis"));
            productInfo.setLimit(temp.optInt("limit"));
            productInfo.setVideoBigUrl(temp.optString("videoBigUrl"));
            productInfo.setFromPartner(temp.optString("fromPartner"));
            productInfo.setMinLimit(temp.optInt("minLimit"));

            productInfo.setCid(temp.optInt("cid"));
            productInfo.setType(temp.optInt("type"));
            productInfo.setToPay(temp.optInt("toPay"));
            productInfo.setUseUbit(temp.optInt("useUbit"));
            productInfo.setReceiptWay(temp.optInt("receiptWay"));

            // optJSONArray returns null when the key is absent, in which case setColorList is
            // never called, so the product keeps whatever the constructor gives it rather than an
            // empty list.
            JSONArray colorList = temp.optJSONArray("colorList");
            if (colorList != null) {
                List<SkuInfo> cList = new ArrayList<SkuInfo>();
                for (int j = 0; j < colorList.length(); j++) {
                    JSONObject c = colorList.getJSONObject(j);
                    SkuInfo skuInfo = new SkuInfo();
                    skuInfo.setName(c.optString("name"));
                    skuInfo.setSkuId(c.optLong("skuId"));
                    // Compares with the id parsed earlier in this iteration. Example: for id 5001
                    // and colors with skuIds 5001 and 5002, only the first is marked chosen; with
                    // no match, no entry is marked.
                    if (skuInfo.getSkuId() == productInfo.getId()) {
                        skuInfo.setChosen(true);
                    }
                    cList.add(skuInfo);
                }
                productInfo.setColorList(cList);
            }

            // Same handling as colorList: an absent sizeList leaves the size list unset, and
            // matching skuIds are marked chosen the same way.
            JSONArray sizeList = temp.optJSONArray("sizeList");
            if (sizeList != null) {
                List<SkuInfo> sList = new ArrayList<SkuInfo>();
                for (int j = 0; j < sizeList.length(); j++) {
                    JSONObject s = sizeList.getJSONObject(j);
                    SkuInfo skuInfo = new SkuInfo();
                    skuInfo.setName(s.optString("name"));
                    skuInfo.setSkuId(s.optLong("skuId"));
                    if (skuInfo.getSkuId() == productInfo.getId()) {
                        skuInfo.setChosen(true);
                    }
                    sList.add(skuInfo);
                }
                productInfo.setSizeList(sList);
            }

            // Read last, after the variant lists; an absent key yields false.
            productInfo.setStockState(temp.optBoolean("stockState"));
            productInfoList.add(productInfo);
        }
        entity.setProductInfoList(productInfoList);

        return entity;
    }

    /**
     * Parses a batch of price records; besides the two prices, each record also carries the
     * purchase limits and payment flags as plain ints.
     */
    public static ProductPriceListEntity parsePrice(String result)
            throws JSONException {
        if (null == result) {
            return null;
        }

        JSONObject jsonObject = new JSONObject(result);
        ProductPriceListEntity entity = new ProductPriceListEntity();
        entity.setStatusCode(jsonObject.optInt("statusCode"));
        entity.setStatusMessage(jsonObject.optString("statusMessage"));
        JSONArray array = jsonObject.getJSONArray("priceList");
        List<ProductPrice> priceList = new ArrayList<ProductPrice>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject temp = array.getJSONObject(i);
            ProductPrice price = new ProductPrice();
            price.setProductId(temp.optLong("productId"));
            price.setMarketPrice((float) temp.optDouble("marketPrice"));
            price.setPrice((float) temp.optDouble("price"));

            price.setType(temp.optInt("type"));
            price.setLimit(temp.optInt("limit"));
            price.setMinLimit(temp.optInt("minLimit"));
            price.setToPay(temp.optInt("toPay"));
            price.setUseUbit(temp.optInt("useUbit"));
            price.setReceiptWay(temp.optInt("receiptWay"));

            priceList.add(price);
        }
        entity.setPriceList(priceList);

        return entity;
    }

    /**
     * Validates that every price_changes entry belongs to the requested sku and returns the last
     * one's prices. Both the wrapper object and the array are required, and there is no null
     * guard.
     */
    public static ProductPrice parseJDPrice(String result, long skuId)
            throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        ProductPrice price = new ProductPrice();
        JSONObject jingdong = jsonObject
                .getJSONObject("jingdong_ware_price_get_responce");
        JSONArray array = jingdong.getJSONArray("price_changes");
        for (int i = 0; i < array.length(); i++) {
            JSONObject temp = array.getJSONObject(i);
            {
                // The reply tags ids with a "J_" prefix. Example: skuId 1234 expects "J_1234"; a
                // reply of "J_1235", or a missing sku_id (optString gives ""), throws
                // JSONException.
                String expectedId = "J_" + String.valueOf(skuId);
                String replyId = temp.optString("sku_id");
                if (!expectedId.equals(replyId)) {
                    throw new JSONException(String.format(
                            "skuId is not equal[%s]: %s", expectedId, replyId));
                }
            }

            // Each pass overwrites the same ProductPrice, so with several entries the last one
            // wins; with an empty array no setter runs and the bare object is returned.
            price.setProductId(skuId);
            price.setPrice((float) temp.optDouble("price"));
            price.setMarketPrice((float) temp.optDouble("market_price"));
        }
        return price;
    }

    /**
     * Returns false unless the stock wrapper and a non-empty productStock object are both present,
     * in which case the "flag" boolean decides. A missing flag key also gives false.
     */
    public static Boolean parseJDStock(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        Boolean stockSate = false;
        JSONObject jingdong = jsonObject
                .optJSONObject("jingdong_ware_product_stock_list_get_responce");
        if (jingdong != null) {
            JSONObject temp = jingdong.optJSONObject("productStock");
            // The length check treats an empty productStock object like a missing one; both leave
            // the result at false.
            if (temp != null && temp.length() > 0) {
                stockSate = temp.optBoolean("flag");
            }
        }
        return stockSate;
    }

    /**
     * Parses a bare JSON array reply and uses only its first element; the caller's skuId is stored
     * as the product id without checking it against the reply.
     */
    public static ProductPrice parseJDWebPrice(String result, long skuId)
            throws JSONException {
        JSONArray jsonArray = new JSONArray(result);
        ProductPrice price = new ProductPrice();
        // getJSONObject(0) throws JSONException on an empty array, and any elements after the
        // first are ignored.
        JSONObject jsonObject = jsonArray.getJSONObject(0);
        price.setProductId(skuId);
        // Float.parseFloat throws NumberFormatException, not JSONException, when the text is not
        // numeric, so callers catching only JSONException will not catch it. Example: "m":"15.00"
        // gives 15.0.
        price.setMarketPrice(Float.parseFloat(jsonObject.getString("m")));
        price.setPrice(Float.parseFloat(jsonObject.getString("p")));
        return price;
    }

    /**
     * Copies flat home screen fields: the current location names and ids, hotline, logo, notice
     * text and the second pair of city/province ids. No arrays are read, so apart from malformed
     * JSON the parse cannot fail.
     */
    public static HomeInfoEntity parseHomeInfo(String result)
            throws JSONException {
        if (null == result) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(result);

        HomeInfoEntity entity = new HomeInfoEntity();
        entity.setCurrentCityId(jsonObject.optInt("currentCityId"));
        entity.setCurrentCityName(jsonObject.optString("currentCityName"));
        entity.setCurrentProvinceId(jsonObject.optInt("currentProvinceId"));
        entity.setCurrentProvinceName(jsonObject
                .optString("currentProvinceName"));
        entity.setHotline(jsonObject.optString("hotline"));
        entity.setLogoUrl(jsonObject.optString("logoUrl"));
        entity.setStatusCode(jsonObject.optInt("statusCode"));
        entity.setStatusMessage(jsonObject.optString("statusMessage"));
        entity.setSubTitle(jsonObject.optString("subTitle"));
        entity.setUserName(jsonObject.optString("userName"));
        entity.setNoticeContent(jsonObject.optString("noticeContent"));
        entity.setJdCityId(jsonObject.optInt("jdCityId"));
        entity.setJdProvinceId(jsonObject.optInt("jdProvinceId"));

        return entity;
    }

    /**
     * Parses the list of interface config entries; interList is required, and each entry's number,
     * method name and server path are copied unchanged.
     */
    public static InterfaceConfigListEntity parseURLList(String result)
            throws JSONException {
        if (null == result) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(result);

        InterfaceConfigListEntity entity = new InterfaceConfigListEntity();
        entity.setStatusCode(jsonObject.optInt("statusCode"));
        entity.setStatusMessage(jsonObject.optString("statusMessage"));

        JSONArray array = jsonObject.getJSONArray("interList");
        List<InterfaceConfig> interList = new ArrayList<InterfaceConfig>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject temp = array.getJSONObject(i);
            InterfaceConfig config = new InterfaceConfig();
            config.setBelongProject(temp.optString("belongProject"));
            config.setInterNumber(temp.optInt("interNumber"));
            config.setMethodName(temp.optString("methodName"));
            config.setRemark(temp.optString("remark"));
            config.setServerPath(temp.optString("serverPath"));
            config.setStatus(temp.optInt("status"));

            interList.add(config);
        }
        entity.setInterList(interList);

        return entity;
    }

    /**
     * One DeliveryAddress per entry of the required deliveryAddressList array; ids default to 0
     * and text fields to "" when absent.
     */
    public static DeliveryAddressListEntity parseDeliveryAddressList(
            String result) throws JSONException {
        if (null == result) {
            return null;
        }

        JSONObject jsonObject = new JSONObject(result);

        DeliveryAddressListEntity entity = new DeliveryAddressListEntity();
        entity.setStatusCode(jsonObject.optInt("statusCode"));
        entity.setStatusMessage(jsonObject.optString("statusMessage"));
        JSONArray array = jsonObject.getJSONArray("deliveryAddressList");
        List<DeliveryAddress> deliveryAddressList = new ArrayList<DeliveryAddress>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject temp = array.getJSONObject(i);
            DeliveryAddress info = new DeliveryAddress();
            info.setAddress(temp.optString("address"));
            info.setAddressId(temp.optInt("addressId"));
            info.setAreaId(temp.optInt("areaId"));
            info.setAreaName(temp.optString("areaName"));
            info.setCityId(temp.optInt("cityId"));
            info.setCityName(temp.optString("cityName"));
            // isDefault is false when missing, so an address list with no flagged entry has no
            // default.
            info.setIsDefault(temp.optBoolean("isDefault"));
            info.setPhone(temp.optString("phone"));
            info.setProvinceId(temp.optInt("provinceId"));
            info.setProvinceName(temp.optString("provinceName"));
            info.setZipCode(temp.optString("zipCode"));
            info.setReceiver(temp.optString("receiver"));

            deliveryAddressList.add(info);
        }
        entity.setDeliveryAddressList(deliveryAddressList);

        return entity;
    }

    /**
     * Reads only the status code and message, for replies that carry nothing else; extra keys are
     * ignored.
     */
    public static HeadResponse parseHeadResponse(String result)
            throws JSONException {
        if (null == result) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(result);
        HeadResponse entity = new HeadResponse();
        entity.setStatusCode(jsonObject.optInt("statusCode"));
        entity.setStatusMessage(jsonObject.optString("statusMessage"));

        return entity;
    }

    /**
     * optJSONObject returns null for a non-object element, unlike the getJSONObject used by most
     * other loops here.
     */
    public static ActivityEntity parseActivity(String result)
            throws JSONException {
        if (null == result) {
            return null;
        }

        JSONObject jsonObject = new JSONObject(result);
        ActivityEntity entity = new ActivityEntity();
        entity.setStatusCode(jsonObject.optInt("statusCode"));
        entity.setStatusMessage(jsonObject.optString("statusMessage"));
        JSONArray array = jsonObject.getJSONArray("activityModels");
        List<ActivityModel> activityModels = new ArrayList<ActivityModel>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject temp = array.optJSONObject(i);
            ActivityModel model = new ActivityModel();
            model.setActivityName(temp.optString("activityName"));
            model.setActivityType(temp.optString("activityType"));
            // condition and value are doubles narrowed to float; an absent one becomes Float.NaN.
            model.setCondition((float) temp.optDouble("condition"));
            model.setId(temp.optInt("id"));
            model.setValue((float) temp.optDouble("value"));
            activityModels.add(model);
        }
        entity.setActivityModels(activityModels);

        return entity;
    }

    /**
     * Flat member profile; discountBalance stays a double while ubitRate is narrowed to float, and
     * both become NaN when absent.
     */
    public static MemberInfoEntity parseMemberInfo(String result)
            throws JSONException {
        if (null == result) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(result);
        MemberInfoEntity entity = new MemberInfoEntity();
        entity.setStatusCode(jsonObject.optInt("statusCode"));
        entity.setStatusMessage(jsonObject.optString("statusMessage"));
        entity.setMemberLevel(jsonObject.optInt("memberLevel"));
        entity.setUid(jsonObject.optString("uid"));
        entity.setScore(jsonObject.optInt("score"));
        entity.setBindPhone(jsonObject.optString("bindPhone"));
        entity.setAddress(jsonObject.optString("address"));
        entity.setReceiver(jsonObject.optString("receiver"));
        entity.setDiscountBalance(jsonObject.optDouble("discountBalance"));
        entity.setToken(jsonObject.optString("token"));
        entity.setMemberName(jsonObject.optString("memberName"));
        entity.setUbitRate((float) jsonObject.optDouble("ubitRate"));
        return entity;
    }

    /**
     * Parses a single order reply: the payment breakdown fields are flat and the line items come
     * from an optional detailList.
     */
    public static OrderEntity parseOrder(String result) throws JSONException {
        if (null == result) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(result);
        OrderEntity entity = new OrderEntity();
        entity.setStatusCode(jsonObject.optInt("statusCode"));
        entity.setStatusMessage(jsonObject.optString("statusMessage"));
        entity.setOrderId(jsonObject.optString("orderId"));
        entity.setBuyTime(jsonObject.optString("buyTime"));
        entity.setDiscount(jsonObject.optDouble("discount"));
        entity.setFare(jsonObject.optDouble("fare"));
        entity.setProductCount(jsonObject.optInt("productCount"));
        entity.setState(jsonObject.optInt("state"));
        entity.setTotalAmount(jsonObject.optDouble("totalAmount"));
        entity.setUseScore(jsonObject.optInt("useScore"));
        entity.setUseable(jsonObject.optDouble("useable"));
        entity.setUse(jsonObject.optDouble("use"));
        entity.setNeedPay(jsonObject.optDouble("needPay"));
        entity.setOrderType(jsonObject.optInt("orderType"));
        entity.setDiscountBalance(jsonObject.optDouble("discountBalance"));
        entity.setUseBalance(jsonObject.optDouble("useBalance"));
        entity.setPayOrderId(jsonObject.optString("payOrderId"));
        entity.setScores(jsonObject.optInt("scores"));
        // detailList is optional: when absent setOrderDetailList is never called, so the entity
        // keeps its constructor default instead of an empty list.
        JSONArray array = jsonObject.optJSONArray("detailList");
        if (array != null) {
            List<OrderDetail> orderList = new ArrayList<OrderDetail>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject temp = array.optJSONObject(i);
                OrderDetail model = new OrderDetail();
                model.setSkuId(temp.optLong("skuId"));
                model.setName(temp.optString("name"));
                model.setPrice(temp.optDouble("price"));
                model.setNumber(temp.optInt("number"));
                model.setFromPartner(temp.optString("fromPartner"));
                model.setId(temp.optLong("id"));
                model.setImgPath(temp.optString("imgPath"));
                orderList.add(model);
            }
            entity.setOrderDetailList(orderList);
        }
        return entity;
    }

    /**
     * The reply carries an addressId alongside the status; it reads as 0 when absent.
     */
    public static SendSmsEntity parseSubmitSMS(String result)
            throws JSONException {
        if (null == result) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(result);

        SendSmsEntity entity = new SendSmsEntity();
        entity.setAddressId(jsonObject.optInt("addressId"));
        entity.setStatusCode(jsonObject.optInt("statusCode"));
        entity.setStatusMessage(jsonObject.optString("statusMessage"));
        return entity;
    }

    /**
     * Null-guarded variant; parsePayCallback below reads the same three keys but throws on null
     * input instead of returning null.
     */
    public static PayCallBackEntity parsePayCallBack(String result)
            throws JSONException {
        if (null == result) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(result);
        PayCallBackEntity entity = new PayCallBackEntity();
        entity.setWebUrl(jsonObject.optString("webUrl"));
        entity.setStatusCode(jsonObject.optInt("statusCode"));
        entity.setStatusMessage(jsonObject.optString("statusMessage"));
        return entity;
    }

    /**
     * The area version is set before the list check, so even an early return carries the version
     * and status.
     */
    public static AreaListEntity parseArea(String result) throws JSONException {
        if (null == result) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(result);

        AreaListEntity entity = new AreaListEntity();
        entity.setStatusCode(jsonObject.optInt("statusCode"));
        entity.setStatusMessage(jsonObject.optString("statusMessage"));
        entity.setAreaVersion(jsonObject.optString("areaVersion"));

        JSONArray array = jsonObject.optJSONArray("areaList");
        // An absent or empty areaList returns before setAreaList, leaving the list unset rather
        // than empty.
        if (array == null || array.length() == 0) {
            return entity;
        }
        List<AreaInfo> areaList = new ArrayList<AreaInfo>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject temp = array.getJSONObject(i);
            AreaInfo info = new AreaInfo();
            info.setId(temp.optInt("id"));
            info.setName(temp.optString("name"));
            info.setFid(temp.optInt("fid"));
            info.setLevel(temp.optInt("level"));
            areaList.add(info);
        }

        entity.setAreaList(areaList);
        return entity;
    }

    /**
     * Builds one StoreInfo per entry of the required storeInfoList array; postage is narrowed to
     * float and freePostage is kept as a plain int.
     */
    public static StoreInfoListEntity parseStoreInfoList(String result)
            throws JSONException {
        if (null == result) {
            return null;
        }

        JSONObject jsonObject = new JSONObject(result);

        StoreInfoListEntity entity = new StoreInfoListEntity();
        entity.setStatusCode(jsonObject.optInt("statusCode"));
        entity.setStatusMessage(jsonObject.optString("statusMessage"));

        JSONArray array = jsonObject.getJSONArray("storeInfoList");
        List<StoreInfo> storeInfoList = new ArrayList<StoreInfo>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject temp = array.getJSONObject(i);
            StoreInfo info = new StoreInfo();
            info.setAreaId(temp.optInt("areaId"));
            info.setAreaName(temp.optString("areaName"));
            info.setCompanyName(temp.optString("companyName"));
            info.setId(temp.optInt("id"));
            info.setFreePostage(temp.optInt("freePostage"));
            info.setShopName(temp.optString("shopName"));
            info.setLogoUrl(temp.optString("logoUrl"));
            info.setShopSignUrl(temp.optString("shopSignUrl"));
            info.setTelephone(temp.optString("telephone"));
            info.setThemeColor(temp.optString("themeColor"));
            info.setPostage((float) temp.optDouble("postage"));

            storeInfoList.add(info);
        }
        entity.setStoreInfoList(storeInfoList);

        return entity;
    }

    /**
     * Flat account reply: the counts are ints, lastTradeTime is a long that defaults to 0, and
     * both expiry dates are kept as unparsed strings.
     */
    public static UbitAccountResponse parseUbitAccount(String result)
            throws JSONException {
        if (null == result) {
            return null;
        }

        JSONObject jsonObject = new JSONObject(result);

        UbitAccountResponse entity = new UbitAccountResponse();
        entity.setStatusCode(jsonObject.optInt("statusCode"));
        entity.setStatusMessage(jsonObject.optString("statusMessage"));
        entity.setUid(jsonObject.optString("uid"));
        entity.setLastTradeTime(jsonObject.optLong("lastTradeTime"));
        entity.setUbitTotal(jsonObject.optInt("ubitTotal"));
        entity.setUbitAvailable(jsonObject.optInt("ubitAvailable"));
        entity.setUbitFrozen(jsonObject.optInt("ubitFrozen"));
        entity.setUbitExpiryDate(jsonObject.optString("ubitExpiryDate"));
        entity.setAccountExpiryDate(jsonObject
                .optString("accountExpiryDate"));

        return entity;
    }

    /**
     * Search results: paging uses currentPage and pages here rather than the page and totalPage
     * keys of PageEntity, and the query word comes back in "wd".
     */
    public static SearchQueryEntity parseKeywordQuery(String result)
            throws JSONException {
        if (null == result) {
            return null;
        }

        JSONObject jsonObject = new JSONObject(result);

        SearchQueryEntity entity = new SearchQueryEntity();
        entity.setStatusCode(jsonObject.optInt("statusCode"));
        entity.setStatusMessage(jsonObject.optString("statusMessage"));
        entity.setCurrentPage(jsonObject.optInt("currentPage"));
        entity.setPages(jsonObject.optInt("pages"));
        entity.setPageSize(jsonObject.optInt("pageSize"));
        entity.setTotalCount(jsonObject.optInt("totalCount"));
        entity.setUseTime(jsonObject.optLong("useTime"));
        entity.setWd(jsonObject.optString("wd"));

        JSONArray array = jsonObject.optJSONArray("skuInfoList");
        // Created outside the null check, so setSkuInfoList always receives a list, which is empty
        // when skuInfoList is absent.
        List<SkuDocument> list = new ArrayList<SkuDocument>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject temp = array.getJSONObject(i);
                SkuDocument info = new SkuDocument();
                info.setAdsWord(temp.optString("adsWord"));
                info.setCatelogoryId(temp.optInt("catelogoryId"));
                info.setDocId(temp.optInt("docId"));
                info.setId(temp.optLong("id"));
                info.setImgPath(temp.optString("imgPath"));
                // Only the market price is read for search hits; a missing one becomes Float.NaN.
                info.setMarketPrice((float) temp.optDouble("marketPrice"));
                info.setName(temp.optString("name"));

                info.setFromPartner(temp.optString("fromPartner"));

                list.add(info);
            }
        }
        entity.setSkuInfoList(list);

        return entity;
    }

    /**
     * Flat ad reply: one ad id, two image URLs and a pause time read as an int.
     */
    public static AdsEntity parseAds(String result) throws JSONException {
        if (null == result) {
            return null;
        }

        JSONObject jsonObject = new JSONObject(result);
        AdsEntity entity = new AdsEntity();
        entity.setAdsId(jsonObject.optInt("adsId"));
        entity.setBigImgUrl(jsonObject.optString("bigImgUrl"));
        entity.setPauseTime(jsonObject.optInt("pauseTime"));
        entity.setSmallImgUrl(jsonObject.optString("smallImgUrl"));
        entity.setStatusCode(jsonObject.optInt("statusCode"));
        entity.setStatusMessage(jsonObject.optString("statusMessage"));

        return entity;
    }

    /**
     * All three balances are narrowed to float, and an absent one becomes Float.NaN.
     */
    public static UserBalanceEntity parseUserBalance(String result)
            throws JSONException {
        if (null == result) {
            return null;
        }
        JSONObject jsonObject = new JSONObject(result);

        UserBalanceEntity entity = new UserBalanceEntity();
        entity.setStatusCode(jsonObject.optInt("statusCode"));
        entity.setStatusMessage(jsonObject.optString("statusMessage"));
        entity.setBalance((float) jsonObject.optDouble("balance"));
        entity.setBindBalance((float) jsonObject.optDouble("bindBalance"));
        entity.setBindMonthBalance((float) jsonObject
                .optDouble("bindMonthBalance"));

        return entity;
    }

    /**
     * Has no null guard and no statusCode; the outcome is carried by the "status" string, with
     * length read as a long so large sizes are not truncated.
     */
    public static OTAEntity parseOTA(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        OTAEntity entity = new OTAEntity();
        entity.setStatus(jsonObject.optString("status"));
        entity.setReason(jsonObject.optString("reason"));
        entity.setDescription(jsonObject.optString("description"));
        entity.setLength(jsonObject.optLong("length"));
        entity.setMd5(jsonObject.optString("md5"));
        entity.setUrl(jsonObject.optString("url"));
        entity.setVersion(jsonObject.optString("version"));

        return entity;
    }

    /**
     * Reads the same keys as parsePayCallBack but has no null guard, so the caller must pass a
     * non-null string.
     */
    public static PayCallBackEntity parsePayCallback(String result)
            throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        PayCallBackEntity entity = new PayCallBackEntity();
        entity.setWebUrl(jsonObject.optString("webUrl"));
        entity.setStatusCode(jsonObject.optInt("statusCode"));
        entity.setStatusMessage(jsonObject.optString("statusMessage"));

        return entity;
    }

    /**
     * No null guard; an absent prepayId is stored as an empty string rather than null.
     */
    public static WXprepayIdEntity parsewxId(String result)
            throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        WXprepayIdEntity entity = new WXprepayIdEntity();
        entity.setPrepayId(jsonObject.optString("prepayId"));
        entity.setStatusCode(jsonObject.optInt("statusCode"));
        entity.setStatusMessage(jsonObject.optString("statusMessage"));
        return entity;
    }

}
