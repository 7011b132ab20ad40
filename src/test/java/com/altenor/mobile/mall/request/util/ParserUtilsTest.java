/*
 * Feeds ParserUtils short JSON replies and checks the entities it builds: paged layout and product
 * views, phone topics, product info, prices, the parseJD* replies, orders, areas, search results,
 * member info and OTA data. j() lets each reply be written with single quotes by turning every one
 * into a double quote, so no value can contain an apostrophe. assertParseFails passes only when a
 * parser throws JSONException, which is how missing required arrays are checked. Floats are
 * compared with zero tolerance, so the values chosen, such as 9.5, 12.25 and 3.75, are exact in
 * binary.
 */
package com.altenor.mobile.mall.request.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.altenor.mobile.mall.request.data.LayoutViewItem;
import com.altenor.mobile.mall.request.data.OrderDetail;
import com.altenor.mobile.mall.request.data.PhoneTopicInfo;
import com.altenor.mobile.mall.request.data.ProductInfo;
import com.altenor.mobile.mall.request.data.ProductPrice;
import com.altenor.mobile.mall.request.data.ProductView;
import com.altenor.mobile.mall.request.data.entity.AreaListEntity;
import com.altenor.mobile.mall.request.data.entity.MemberInfoEntity;
import com.altenor.mobile.mall.request.data.entity.OrderEntity;
import com.altenor.mobile.mall.request.data.entity.PageEntity;
import com.altenor.mobile.mall.request.data.entity.PhoneTopicInfoEntity;
import com.altenor.mobile.mall.request.data.entity.SearchQueryEntity;
import com.altenor.mobile.mall.request.data.ota.entity.OTAEntity;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * ParserUtils on short replies: values land in the right fields, and required arrays fail when absent.
 * Robolectric supplies Android's org.json.
 */
@RunWith(RobolectricTestRunner.class)
public class ParserUtilsTest {

    /** Single quotes keep the inline JSON readable. */
    private static String j(String s) {
        // Every apostrophe becomes a double quote, with no escaping.
        return s.replace('\'', '"');
    }

    /**
     * Parsers throw the checked JSONException, so method references to them need an interface
     * whose method declares it; a plain Function cannot hold them.
     */
    private interface Parse {
        Object run(String json) throws JSONException;
    }

    private static void assertParseFails(Parse parser, String json) {
        try {
            // j is applied here, so callers pass the single-quoted text.
            parser.run(j(json));
            // fail throws AssertionError, which the JSONException catch below does not take, so a
            // parse that succeeds fails the test.
            fail("expected JSONException for " + json);
        } catch (JSONException expected) {
            // required key absent
        }
    }

    @Test
    public void layoutPage_readsPagingItemsAndNestedSynchroInfo() throws JSONException {
        // fromId 12345678901 is beyond the int range, so it checks the id is read as a long; the
        // second item has only its itemType.
        PageEntity<LayoutViewItem> page = ParserUtils.parseLayoutViewItem(j("{'statusCode':0,'page':2,"
                + "'totalPage':5,'totalCount':9,'pageData':[{'itemType':1,'title':'T','imgUrl':'i.png',"
                + "'fromId':12345678901,'fromPartner':'jd','synchroInfo':{'productId':7,'synchro':true,"
                + "'stock':{'salesNum':42},'price':{'price':9.5,'marketPrice':12.25}}},{'itemType':3}]}"));

        assertEquals(0, page.getStatusCode());
        assertEquals(2, page.getPage());
        assertEquals(5, page.getTotalPage());
        assertEquals(9, page.getTotalCount());
        LayoutViewItem item = page.getPageData().get(0);
        assertEquals(1, item.getItemType());
        assertEquals("T", item.getTitle());
        assertEquals("i.png", item.getImgUrl());
        assertEquals(12345678901L, item.getFromId());
        assertEquals("jd", item.getFromPartner());
        // Both prices are exact in binary, so the float read loses nothing.
        assertEquals(9.5f, item.getInfo().getPrice().getPrice(), 0f);
        assertEquals(12.25f, item.getInfo().getPrice().getMarketPrice(), 0f);
        assertEquals(42, item.getInfo().getStock().getSalesNum());
        // without "synchroInfo" nothing is attached
        assertNull(page.getPageData().get(1).getInfo());
    }

    @Test
    public void requiredArraysAbsent_throwJSONException() {
        // Each reply lacks the array its parser requires: pageData is given as an object, a ptList
        // entry has no pList, and each of the two catalog parsers is given only a list key it does
        // not take as its own.
        assertParseFails(ParserUtils::parseLayoutViewItem, "{'statusCode':0}");
        assertParseFails(ParserUtils::parseProductViewList, "{'statusCode':0,'pageData':{}}");
        assertParseFails(ParserUtils::parsePhoneTopicInfo, "{'ptList':[{'pId':1}]}");
        assertParseFails(ParserUtils::parseCategoryList, "{'catelogyList':[]}");
        assertParseFails(ParserUtils::parseTopicCatalog, "{'categoryList':[]}");
        assertParseFails(ParserUtils::parsePrice, "{'statusCode':0}");
        assertParseFails(ParserUtils::parseProductInfoList, "{'statusCode':0}");
        assertParseFails(ParserUtils::parseDeliveryAddressList, "{'statusCode':0}");
        assertParseFails(ParserUtils::parseStoreInfoList, "{'statusCode':0}");
        assertParseFails(ParserUtils::parseURLList, "{'statusCode':0}");
    }

    @Test
    public void phoneTopics_buildPriceAndStockFromFlatKeys() throws JSONException {
        // Each product's flat price, marketPrice and salesNum keys are gathered into the price and
        // stock objects of its info; marketPrice 8 is an integer read into a float.
        PhoneTopicInfoEntity entity = ParserUtils.parsePhoneTopicInfo(j("{'statusCode':0,'ptList':["
                + "{'pId':3,'pName':'新品','pList':[{'productId':88,'title':'A','price':5.5,'marketPrice':8,"
                + "'salesNum':17}]},{'pId':4,'pName':'空','pList':[]}]}"));

        PhoneTopicInfo topic = entity.getPtList().get(0);
        assertEquals(3L, topic.getpId());
        assertEquals("新品", topic.getpName());
        ProductView view = topic.getpList().get(0);
        assertEquals(88L, view.getProductId());
        assertEquals("A", view.getTitle());
        // The price takes its productId from the product's own productId.
        assertEquals(88L, view.getInfo().getPrice().getProductId());
        assertEquals(5.5f, view.getInfo().getPrice().getPrice(), 0f);
        assertEquals(8f, view.getInfo().getPrice().getMarketPrice(), 0f);
        assertEquals(17, view.getInfo().getStock().getSalesNum());
        // a topic with no products still has a list to add from
        assertTrue(entity.getPtList().get(1).getpList().isEmpty());
    }

    @Test
    public void productViewPage_attachesPriceEvenWhenReplyHasNone() throws JSONException {
        // The product carries no price or stock keys at all.
        PageEntity<ProductView> page = ParserUtils.parseProductViewList(j("{'statusCode':0,'totalCount':1,"
                + "'pageData':[{'productId':5,'fromPartner':'self','synchro':true}]}"));

        ProductView view = page.getPageData().get(0);
        assertEquals(1, page.getTotalCount());
        assertEquals("self", view.getFromPartner());
        assertTrue(view.isSynchro());
        assertFalse(view.isGot());
        assertEquals(5L, view.getInfo().getPrice().getProductId());
        // A missing price comes out as NaN, not 0, so an absent price differs from a zero one.
        assertTrue(Float.isNaN(view.getInfo().getPrice().getPrice()));
        // Stock is attached anyway, with a sales count of 0.
        assertEquals(0, view.getInfo().getStock().getSalesNum());
    }

    @Test
    public void productInfo_readsBoxedPricesCollectFlagAndSkuLists() throws JSONException {
        // marketPrice 25 is written as an integer and read back as the double 25.0.
        ProductInfo info = ParserUtils.parseProductInfoList(j("{'statusCode':0,'productInfoList':[{'id':21,"
                + "'name':'N','price':19.9,'marketPrice':25,'isCollect':true,'limit':2,'minLimit':1,"
                + "'colorList':[{'name':'红','skuId':21},{'name':'蓝','skuId':22}]}]}"))
                .getProductInfoList().get(0);

        assertEquals(21L, info.getId());
        assertEquals(19.9, info.getPrice(), 0);
        assertEquals(25.0, info.getMarketPrice(), 0);
        assertTrue(info.isCollect());
        assertEquals(2, info.getLimit());
        assertEquals(2, info.getColorList().size());
        assertEquals(22L, info.getColorList().get(1).getSkuId());
        // an absent optional list is left unset
        assertNull(info.getSizeList());
    }

    @Test
    public void prices_readNarrowedPricesAndLimits() throws JSONException {
        // productId 9876543210 is beyond the int range, so it checks the id is read as a long.
        ProductPrice price = ParserUtils.parsePrice(j("{'statusCode':0,'priceList':[{'productId':9876543210,"
                + "'price':3.75,'marketPrice':4.5,'type':4,'limit':5,'minLimit':2,'useUbit':300}]}"))
                .getPriceList().get(0);

        assertEquals(9876543210L, price.getProductId());
        assertEquals(3.75f, price.getPrice(), 0f);
        assertEquals(4.5f, price.getMarketPrice(), 0f);
        assertEquals(4, price.getType());
        assertEquals(5, price.getLimit());
        assertEquals(2, price.getMinLimit());
        assertEquals(300, price.getUseUbit());
    }

    @Test
    public void jdPrice_takesIdFromRequestAndRejectsAnotherSku() throws JSONException {
        // The sku_id has a prefix and the prices are strings; the product id is taken from the
        // argument 1234, and the reply's sku must match it.
        ProductPrice price = ParserUtils.parseJDPrice(j("{'jingdong_ware_price_get_responce':{'price_changes':"
                + "[{'sku_id':'J_1234','price':'99.00','market_price':'120.50'}]}}"), 1234L);
        assertEquals(1234L, price.getProductId());
        assertEquals(99f, price.getPrice(), 0f);
        assertEquals(120.5f, price.getMarketPrice(), 0f);

        try {
            // The sku J_999 does not match the requested 1234, so the parser throws instead of
            // returning the other product's price.
            ParserUtils.parseJDPrice(j("{'jingdong_ware_price_get_responce':{'price_changes':"
                    + "[{'sku_id':'J_999','price':'1'}]}}"), 1234L);
            fail("a reply for another sku must not be taken");
        } catch (JSONException expected) {
            // sku mismatch
        }
    }

    @Test
    public void jdStockAndWebPrice() throws JSONException {
        // A true flag gives true; a missing flag gives false rather than an exception.
        assertTrue(ParserUtils.parseJDStock(j("{'jingdong_ware_product_stock_list_get_responce':"
                + "{'productStock':{'flag':true}}}")));
        assertFalse(ParserUtils.parseJDStock(j("{'jingdong_ware_product_stock_list_get_responce':"
                + "{'productStock':{}}}")));

        // The web reply is an array whose first element holds the id, p for the price and m for
        // the market price, in string form.
        ProductPrice web = ParserUtils.parseJDWebPrice(j("[{'id':'J_7','p':'15.80','m':'19.90'}]"), 7L);
        assertEquals(7L, web.getProductId());
        assertEquals(15.8f, web.getPrice(), 0f);
        assertEquals(19.9f, web.getMarketPrice(), 0f);
        try {
            // The empty array has no element 0 to read, so the parse throws.
            ParserUtils.parseJDWebPrice("[]", 7L);
            fail("an empty web price reply has no price");
        } catch (JSONException expected) {
            // no element 0
        }
    }

    @Test
    public void order_readsAmountsAndDetailLines_absentListStaysNull() throws JSONException {
        // Whole numbers such as useable 10 and use 4 are read into doubles.
        OrderEntity order = ParserUtils.parseOrder(j("{'statusCode':0,'orderId':'O1','orderType':2,"
                + "'totalAmount':30.5,'useable':10,'use':4,'needPay':26.5,'discountBalance':1.5,'useBalance':4,"
                + "'detailList':[{'id':11,'skuId':12,'name':'G','price':7.25,'number':3,'imgPath':'g.png'}]}"));

        assertEquals("O1", order.getOrderId());
        assertEquals(2, order.getOrderType());
        assertEquals(30.5, order.getTotalAmount(), 0);
        assertEquals(10.0, order.getUseable(), 0);
        assertEquals(4.0, order.getUse(), 0);
        assertEquals(26.5, order.getNeedPay(), 0);
        assertEquals(1.5, order.getDiscountBalance(), 0);
        assertEquals(4.0, order.getUseBalance(), 0);
        OrderDetail line = order.getOrderDetailList().get(0);
        assertEquals(11L, line.getId());
        assertEquals(3, line.getNumber());
        assertEquals(7.25, line.getPrice(), 0);
        assertEquals("g.png", line.getImgPath());

        // Without detailList the order's list stays null, unlike the area and search lists below,
        // which come back empty.
        assertNull(ParserUtils.parseOrder(j("{'statusCode':0,'orderId':'O2'}")).getOrderDetailList());
    }

    @Test
    public void optionalLists_areaAndSearch() throws JSONException {
        AreaListEntity areas = ParserUtils.parseArea(j("{'statusCode':0,'areaList':[{'id':11,'name':'北京',"
                + "'fid':0,'level':1}]}"));
        assertEquals(11, areas.getAreaList().get(0).getId());
        assertEquals("北京", areas.getAreaList().get(0).getName());
        assertEquals(1, areas.getAreaList().get(0).getLevel());
        // A reply with status 7 and no areaList keeps its status and gets an empty list.
        AreaListEntity none = ParserUtils.parseArea(j("{'statusCode':7}"));
        assertEquals(7, none.getStatusCode());
        assertTrue(none.getAreaList().isEmpty());

        SearchQueryEntity search = ParserUtils.parseKeywordQuery(j("{'statusCode':0,'currentPage':2,'pages':3,"
                + "'skuInfoList':[{'id':55,'name':'S','marketPrice':6.5}]}"));
        assertEquals(2, search.getCurrentPage());
        assertEquals(3, search.getPages());
        assertEquals(55L, search.getSkuInfoList().get(0).getId());
        assertEquals(6.5f, search.getSkuInfoList().get(0).getMarketPrice(), 0f);
        assertTrue(ParserUtils.parseKeywordQuery(j("{'statusCode':0}")).getSkuInfoList().isEmpty());
    }

    @Test
    public void memberInfoAndOta_flatObjects() throws JSONException {
        MemberInfoEntity member = ParserUtils.parseMemberInfo(j("{'statusCode':0,'uid':'u1','token':'t1',"
                + "'memberLevel':2,'discountBalance':12.5,'ubitRate':0.5}"));
        assertEquals("u1", member.getUid());
        assertEquals("t1", member.getToken());
        assertEquals(2, member.getMemberLevel());
        assertEquals(12.5, member.getDiscountBalance(), 0);
        assertEquals(0.5f, member.getUbitRate(), 0f);

        // The status is read as the string "200", and length 3000000000 is beyond the int range,
        // so it checks the length is read as a long.
        OTAEntity ota = ParserUtils.parseOTA(j("{'status':'200','url':'http://ota.shop.example/a.apk',"
                + "'length':3000000000,'md5':'abc','description':'d'}"));
        assertEquals("200", ota.getStatus());
        assertEquals("http://ota.shop.example/a.apk", ota.getUrl());
        assertEquals(3000000000L, ota.getLength());
        assertEquals("abc", ota.getMd5());
        assertEquals("d", ota.getDescription());
    }
}
