/*
 * Stand-in for Alipay's payment SDK (a billing service that is not served here): only what the pay methods call.
 * It answers "cancelled" (6001) unless a test's own call sets the next answer first.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** The resultStatus of the next pay() only; set by a test. */
    public static String nextResultStatus;

    public PayTask(Activity activity) {
    }

    /**
     * Ignores showLoading and opens no screen, unlike Alipay's PayTask.
     */
    public String pay(String orderInfo, boolean showLoading) {
        String status = nextResultStatus == null ? "6001" : nextResultStatus;
        nextResultStatus = null;
        return "resultStatus={" + status + "};memo={" + ("9000".equals(status) ? "" : "未支付")
                + "};result={" + ("9000".equals(status) ? orderInfo : "") + "}";
    }
}
