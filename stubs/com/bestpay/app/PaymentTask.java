/*
 * Stand-in for BestPay's SDK (a billing service that is not served here). Its "screen" answers at once through
 * onActivityResult of the activity it was given: RESULT_CANCELED, unless a test sets the next result code.
 */
package com.bestpay.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class PaymentTask {

    private static final int REQUEST_CODE = 1000;
    /** The result code of the next pay() only; set by a test. */
    public static Integer nextResultCode;

    private final Activity activity;

    public PaymentTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * params is ignored here, while BestPay's PaymentTask pays the order it describes.
     */
    public void pay(String params) {
        final int resultCode = nextResultCode == null ? Activity.RESULT_CANCELED : nextResultCode;
        nextResultCode = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onResult.setAccessible(true);
                    onResult.invoke(activity, REQUEST_CODE, resultCode, new Intent());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
