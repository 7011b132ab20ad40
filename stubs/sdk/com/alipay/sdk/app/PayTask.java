/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app.PayTask), which is not available
 * here. It has only the members the app calls. Billing is not rebuilt: pay() answers that the
 * user left the payment (resultStatus 6001) unless a test's own call to setNextPaid() makes the
 * next pay() answer paid (resultStatus 9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static boolean nextPaid;
    private static String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    /**
     * Like the SDK, blocks the calling thread and returns
     * {@code resultStatus={..};memo={..};result={..}}; it must not run on the main thread.
     */
    public synchronized String pay(String orderInfo, boolean isShowPayLoading) {
        boolean paid;
        synchronized (PayTask.class) {
            lastOrderInfo = orderInfo;
            paid = nextPaid;
            nextPaid = false;
        }
        if (paid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }

    /** Test hook: the next pay() answers paid; later calls answer unpaid again. */
    public static synchronized void setNextPaid() {
        nextPaid = true;
    }

    /** Test hook: the order string handed to the last pay(), or null. */
    public static synchronized String getLastOrderInfo() {
        return lastOrderInfo;
    }
}
