/*
 * Declares a request type for UbitCardInfo whose HTTP method and listener are chosen by the caller
 * and passed straight to SofaRequest.
 */
package com.altenor.mobile.mall.request.item;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.altenor.mobile.mall.request.base.SofaRequest;
import com.altenor.mobile.mall.request.data.UbitCardInfo;

public class UbitCardRequest extends SofaRequest<UbitCardInfo> {


    @Override
    protected String getServerUrl() {
        return null;
    }

    @Override
    protected Response<UbitCardInfo> parseNetworkResponse(NetworkResponse response) {
        return null;
    }

    @Override
    protected String getMethodName() {
        return null;
    }

    @Override
    protected int getInterNumber() {
        return 0;
    }

    /**
     * The method is a Volley Request.Method value supplied by the caller, unlike the other
     * requests here, which fix GET or POST themselves.
     */
    public UbitCardRequest(int method, SofaResponseListener<UbitCardInfo> listener) {
        super(method, listener);
    }
}
