/*
 * Stand-in for CCB's pay SDK (a billing service that is not served here). pay() answers at once, to the listener
 * and as the broadcast the pay methods register for: cancelled, unless a test sets the next answer's data.
 */
package com.ccb.ccbnetpay.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ccb.ccbnetpay.message.CcbPayResultListener;

import java.util.Collections;

public class CcbPayPlatform {

    /** The data of the next pay()'s answer only; set by a test. */
    public static String nextData;

    private final Builder builder;

    private CcbPayPlatform(Builder builder) {
        this.builder = builder;
    }

    public void pay() {
        final String data = nextData;
        nextData = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (data == null) {
                    builder.listener.onFailed("用户取消支付");
                    builder.activity.sendBroadcast(new Intent("sdk_cancel_finish_action").putExtra("sdkremind", "用户取消支付"));
                } else {
                    builder.listener.onSuccess(Collections.singletonMap("data", data));
                    builder.activity.sendBroadcast(new Intent("action_ccb_pay_result").putExtra("arg_ccb_pay_data", data));
                }
            }
        });
    }

    public static class Builder {
        private Activity activity;
        private CcbPayResultListener listener;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setListener(CcbPayResultListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * setParams and setPayStyle drop their arguments here, whereas CCB's builder keeps them
         * for the pay it starts.
         */
        public Builder setParams(String params) {
            return this;
        }

        public Builder setPayStyle(Platform.PayStyle payStyle) {
            return this;
        }

        public CcbPayPlatform build() {
            return new CcbPayPlatform(this);
        }
    }
}
