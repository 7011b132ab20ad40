package com.altenor.mobile.mall.pay.wx;

import android.content.Context;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.UUID;

/**
 * 微信支付
 * <p/>
 * Hands the server's prepay id to WeChat. WeChat's own answer is not read here: whether the order
 * is paid is asked from the server afterwards.
 */
public class WXPay {

    /** 微信开放平台应用 ID */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /** 微信支付商户号 */
    private static final String PARTNER_ID = "YOUR_WECHAT_PARTNER_ID";

    private final IWXAPI api;

    public WXPay(Context context) {
        api = WXAPIFactory.createWXAPI(context, APP_ID);
        // Registration happens once per WXPay, before any request is sent.
        api.registerApp(APP_ID);
    }

    /**
     * 发起支付（未签名：商户密钥不在客户端）
     */
    public void pay(String prepayId) {
        PayReq req = new PayReq();
        req.appId = APP_ID;
        req.partnerId = PARTNER_ID;
        req.prepayId = prepayId;
        req.packageValue = "Sign=WXPay";
        // A 32-character hex nonce: the UUID without its four dashes.
        req.nonceStr = UUID.randomUUID().toString().replace("-", "");
        // Seconds, not milliseconds, e.g. 1,700,000,000,000 ms gives "1700000000".
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        api.sendReq(req);
    }
}
