/*
 * Base for the newer payment channels. The launcher calls init with a context and a callback
 * before startPay. Subclasses deliver their outcome through notifyResult, which forwards it to
 * that callback.
 */
package net.drarara.pay.paymethodnew;

import android.content.Context;

import net.drarara.pay.common.NCPPayResultStatus;

/** 新支付方式基类：发起方以init传入上下文与结果回调 */
public abstract class NewPayMethod {

    /** 支付结果回调 */
    public interface ResultCallback {
        void onResult(String result);
    }

    protected final String tag = getClass().getSimpleName();
    protected Context context;
    private ResultCallback callback;

    public void init(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public Context getContext() {
        return context;
    }

    public abstract void startPay(String payParams);

    /** 支付前检查，默认可支付 */
    public NCPPayResultStatus checkInstalled() {
        return NCPPayResultStatus.SUCCESS;
    }

    protected void notifyResult(String result) {
        // Throws NullPointerException if init was never called, because callback is only set
        // there.
        callback.onResult(result);
    }
}
