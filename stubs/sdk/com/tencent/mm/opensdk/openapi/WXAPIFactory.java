/*
 * Stand-in for the WeChat open SDK's WXAPIFactory (com.tencent.mm.opensdk.openapi.WXAPIFactory),
 * which is not available here. Billing is not rebuilt: the IWXAPI it makes takes every pay request
 * and nothing is ever paid (as if the user left the payment); the app learns a payment's state only
 * from its own server. A test can read the last request with getLastPayReq().
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXAPIFactory {

    private static PayReq lastPayReq;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(PayReq req) {
                synchronized (WXAPIFactory.class) {
                    lastPayReq = req;
                }
                return true;
            }
        };
    }

    /** Test hook: the request handed to the last sendReq(), or null. */
    public static synchronized PayReq getLastPayReq() {
        return lastPayReq;
    }
}
