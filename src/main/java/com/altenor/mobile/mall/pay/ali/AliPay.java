package com.altenor.mobile.mall.pay.ali;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付
 * <p/>
 * pay() builds the order string and hands it to the Alipay SDK on a background thread, since the
 * SDK call blocks until the user leaves the payment. The result reaches the listener set at that
 * time, on the main thread.
 */
public class AliPay {

    /** 商户 PID */
    private static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";
    /** 收款支付宝账号 */
    private static final String SELLER = "YOUR_ALIPAY_SELLER_ID";
    /** 服务器异步通知地址 */
    private static final String NOTIFY_URL = "http://api.shop.example/pay-online/0/alipay/notify";

    /**
     * This activity is handed to PayTask each time pay() runs.
     */
    private final Activity mActivity;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Setting this to null drops any result still on its way.
     */
    private OnPayResultListener mOnPayResultListener;

    public AliPay(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * @param orderType 订单类型，随通知地址交给服务器
     * @param orderId   商户订单号
     * @param subject   商品名称
     * @param body      商品详情
     * @param totalFee  金额（元）
     */
    public void pay(int orderType, String orderId, String subject, String body, String totalFee) {
        // The order string is built on the calling thread; only the SDK call moves off it.
        final String orderInfo = getOrderInfo(orderType, orderId, subject, body, totalFee);
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayTask payTask = new PayTask(mActivity);
                // result is the raw SDK answer that PayResult parses.
                final String result = payTask.pay(orderInfo, true);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If no listener is set when the result arrives, that result is dropped.
                        if (mOnPayResultListener != null) {
                            mOnPayResultListener.onPayResult(new PayResult(result));
                        }
                    }
                });
            }
        }, "AliPay").start();
    }

    /**
     * 订单信息（未签名：商户私钥不在客户端）
     */
    private String getOrderInfo(int orderType, String orderId, String subject, String body, String totalFee) {
        // orderType travels as a query parameter on the notify URL, e.g. type 2 gives
        // "...notify?orderType=2". it_b_pay "30m" keeps the order payable for thirty minutes.
        return "partner=\"" + PARTNER + "\""
                + "&seller_id=\"" + SELLER + "\""
                + "&out_trade_no=\"" + orderId + "\""
                + "&subject=\"" + subject + "\""
                + "&body=\"" + body + "\""
                + "&total_fee=\"" + totalFee + "\""
                + "&notify_url=\"" + NOTIFY_URL + "?orderType=" + orderType + "\""
                + "&service=\"mobile.securitypay.pay\""
                + "&payment_type=\"1\""
                + "&_input_charset=\"utf-8\""
                + "&it_b_pay=\"30m\"";
    }

    public void setOnPayResultListener(OnPayResultListener listener) {
        this.mOnPayResultListener = listener;
    }

    /**
     * 支付结果监听，在主线程回调
     */
    public interface OnPayResultListener {
        void onPayResult(PayResult payResult);
    }
}
