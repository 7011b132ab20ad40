/*
 * Builds requests without sending them and reads getUrl and getBody. UbitAccountRequest is the GET
 * case and OrderSubmitRequest the POST case. Each is built before InterfaceMap has any entries and
 * read again after an entry is added, so the URL is worked out on every call, not fixed when the
 * request is made. listener() supplies a callback that ignores all replies, since nothing is sent.
 */
package com.altenor.mobile.mall.request.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.android.volley.VolleyError;
import com.altenor.mobile.mall.data.InterfaceMap;
import com.altenor.mobile.mall.request.common.RequestNumber;
import com.altenor.mobile.mall.request.data.InterfaceConfig;
import com.altenor.mobile.mall.request.data.entity.OrderEntity;
import com.altenor.mobile.mall.request.data.entity.UbitAccountResponse;
import com.altenor.mobile.mall.request.data.post.OrderDetail;
import com.altenor.mobile.mall.request.item.OrderSubmitRequest;
import com.altenor.mobile.mall.request.item.UbitAccountRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * URL and body of the requests the app sends: method name and GET parameters in the query, POST
 * parameters in the body, and the interface list overriding the built-in address once loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class SofaRequestTest {

    @Before
    @After
    public void resetInterfaceMap() throws Exception {
        // InterfaceMap is a process-wide singleton with no clear(); start and leave it empty.
        Field instance = InterfaceMap.class.getDeclaredField("instance");
        // The private static instance is set to null so the next getInstance starts with no
        // entries; running this before and after each test keeps entries from leaking between
        // tests.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void getRequestPutsMethodAndParamsInQuery() throws Exception {
        // The uid contains a space, to check that it survives encoding into the query and parsing
        // back.
        UbitAccountRequest request = new UbitAccountRequest(null, "u 1", listener(UbitAccountResponse.class));

        String url = request.getUrl();
        // Before any interface list is loaded, the URL starts with the built-in address for this
        // request number.
        assertTrue(url, url.startsWith(RequestNumber.CRM_USER_UBIT_GET.url() + "?"));
        Uri uri = Uri.parse(url);
        assertEquals("com.sofagou.crm.ubit.account.get", uri.getQueryParameter("method"));
        assertEquals("u 1", uri.getQueryParameter("uid"));
        // null values (here the phone) are left out, not sent as "null"
        assertEquals(2, uri.getQueryParameterNames().size());

        // The entry matches on the request's number; its server path replaces the host and path,
        // and its method name replaces the method.
        InterfaceMap.getInstance().setInterfaceMap(Collections.singletonList(
                config(RequestNumber.CRM_USER_UBIT_GET.number(), "http://api.other.example/crm/1/index", "crm.ubit.v2")));

        uri = Uri.parse(request.getUrl());
        assertEquals("api.other.example", uri.getHost());
        assertEquals("/crm/1/index", uri.getPath());
        assertEquals("crm.ubit.v2", uri.getQueryParameter("method"));
        // The GET parameters are still added to the overridden address.
        assertEquals("u 1", uri.getQueryParameter("uid"));
    }

    @Test
    public void postRequestPutsParamsInBody() throws Exception {
        OrderDetail detail = new OrderDetail();
        detail.setSkuId(42L);
        detail.setCount(3);
        OrderSubmitRequest request = new OrderSubmitRequest("u7", 5, "1.0", Collections.singletonList(detail),
                "13800000000", null, listener(OrderEntity.class));

        // For POST, only the method name goes into the query.
        assertEquals(RequestNumber.ORDER_SUBMIT.url() + "?method=com.sofagou.mall.order.submit", request.getUrl());
        Map<String, String> body = formDecode(new String(request.getBody(), "UTF-8"));
        // All parameters travel in a single form field whose value is a JSON object.
        assertEquals(1, body.size());
        JSONObject order = new JSONObject(body.get("sofagou_param_json"));
        assertEquals("u7", order.getString("uid"));
        assertEquals(5, order.getInt("addressId"));
        // The list of details becomes a JSON array with one object per detail.
        assertEquals(42L, order.getJSONArray("details").getJSONObject(0).getLong("skuId"));

        // An entry with an empty server path keeps the built-in address but takes the method name.
        InterfaceMap.getInstance().setInterfaceMap(Collections.singletonList(
                config(RequestNumber.ORDER_SUBMIT.number(), "", "com.sofagou.mall.order.handle.submit")));

        assertEquals(RequestNumber.ORDER_SUBMIT.url() + "?method=com.sofagou.mall.order.handle.submit", request.getUrl());
    }

    private static InterfaceConfig config(int number, String serverPath, String methodName) {
        InterfaceConfig config = new InterfaceConfig();
        config.setInterNumber(number);
        config.setServerPath(serverPath);
        config.setMethodName(methodName);
        return config;
    }

    private static Map<String, String> formDecode(String form) throws Exception {
        Map<String, String> map = new HashMap<>();
        // Each pair is split at its first '=' and both sides are URL-decoded, undoing the form
        // encoding of the body.
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static <T> SofaRequest.SofaResponseListener<T> listener(Class<T> type) {
        // Nothing is sent in these tests, so both callbacks stay empty.
        return new SofaRequest.SofaResponseListener<T>() {
            @Override
            public void onResponse(T response) {
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
    }
}
