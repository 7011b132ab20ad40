/*
 * Fetches a timestamp from the server by GET for one user id and parses the reply into a
 * TimeEntity. The constructor sends only uid. parseNetworkResponse delegates to
 * ParserUtils.parseTime and wraps the result with cache metadata from the headers. The URL and
 * interface number come from SYS_TIME_STAMP.
 */
package com.altenor.mobile.mall.request.item;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.common.RequestNumber;
import com.altenor.mobile.mall.request.data.entity.TimeEntity;
import com.altenor.mobile.mall.request.util.ParserUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class ServerTimeRequest extends SofaRequest<TimeEntity> {

    /**
     * Only uid is sent, stored as given without checks.
     */
    public ServerTimeRequest(String uid,SofaResponseListener<TimeEntity> listener){
        super(Method.GET, listener);
        requestParams.put("uid", uid);
    }

    @Override
    protected Response<TimeEntity> parseNetworkResponse(NetworkResponse response) {
        String data;
        try {
            // Decodes with the header charset; an unsupported name falls back to the platform
            // default below.
            data = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            data = new String(response.data);
        }
        Response<TimeEntity> result;

        try {
            TimeEntity stamp = ParserUtils.parseTime(data);
            // Success carries cache metadata from the response headers along with the parsed
            // TimeEntity.
            result = Response.success(stamp, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException je) {
            // Unparseable JSON yields a ParseError result.
            result = Response.error(new ParseError(je));
        }
        return result;
    }

    @Override
    protected String getServerUrl() {
        // Paired with getInterNumber through the SYS_TIME_STAMP constant.
        return RequestNumber.SYS_TIME_STAMP.url();
    }

    @Override
    protected String getMethodName() {
        return "com.sofagou.mall.sys.timestamp.get";
    }

    @Override
    protected int getInterNumber() {
        return RequestNumber.SYS_TIME_STAMP.number();
    }
}
