/*
 * Lets the page start a legacy payment by type name, then waits for the PayResultHelper broadcast
 * and calls the page back with the result code and message. The receiver is registered in the
 * constructor and released in onDestroy. callback and pendingPay describe the single payment in
 * flight and are cleared once its result arrives.
 */
package net.drarara.pay.webview.payjs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import net.drarara.pay.PayResultHelper;
import net.drarara.pay.common.NCPPayResultStatus;
import net.drarara.pay.paymethod.AliPay;
import net.drarara.pay.paymethod.BankPay;
import net.drarara.pay.paymethod.BestPay;
import net.drarara.pay.paymethod.CCBDragonPay;
import net.drarara.pay.paymethod.WmxyWalletPay;
import net.drarara.pay.paymethod.base.BasePay;
import net.drarara.pay.webview.jsapi.JsExecutable;

/** 页面发起旧支付方式：PayResultHelper的结果以(结果码, 提示)回调页面 */
public class EcardPayJsMethod implements JsMethodInterface {

    private final Activity activity;
    private final WebView webView;
    /**
     * Kept so that onActivityResult knows which channel is in flight; each new payment replaces
     * it.
     */
    private BasePay pendingPay;
    private String callback;

    private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with no payment waiting is dropped. Clearing callback afterwards turns
            // any second broadcast for the same payment into a no-op.
            if (callback != null) {
                // A missing code extra reads as 0.
                JsExecutable.callPage(webView, callback,
                        intent.getIntExtra(PayResultHelper.EXTRA_PAY_RESULT_CODE, 0),
                        intent.getStringExtra(PayResultHelper.EXTRA_PAY_RESULT_MSG));
                callback = null;
                pendingPay = null;
            }
        }
    };

    public EcardPayJsMethod(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        // Stays registered for this object's whole life, so it also receives the results that
        // BasePay.checkPayResult sends.
        activity.registerReceiver(resultReceiver, new IntentFilter(PayResultHelper.ACTION_PAY_RESULT));
    }

    @Override
    public String getBindName() {
        return "DrararaEcardPay";
    }

    @JavascriptInterface
    public void goToPay(final String payType, final String payParams, final String appId, final String accCode,
                        final String callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BasePay pay = newPay(payType);
                // An unknown type answers the page at once with the unsupported status and leaves
                // any payment in flight untouched.
                if (pay == null) {
                    NCPPayResultStatus status = NCPPayResultStatus.PAYPAY_UNSUPPORT;
                    JsExecutable.callPage(webView, callback, status.errCode(), status.errMsg());
                    return;
                }
                // Set before the channel launches, so any result broadcast the channel sends finds
                // this callback.
                EcardPayJsMethod.this.callback = callback;
                pendingPay = pay;
                pay.goToPay(activity, payParams, appId, accCode);
            }
        });
    }

    /**
     * Matches exact, case-sensitive type names; null or any other name gives null.
     */
    private static BasePay newPay(String payType) {
        if ("AliPay".equals(payType)) {
            return new AliPay();
        } else if ("BankPay".equals(payType)) {
            return new BankPay();
        } else if ("BestPay".equals(payType)) {
            return new BestPay();
        } else if ("CCBDragonPay".equals(payType)) {
            return new CCBDragonPay();
        } else if ("WmxyWalletPay".equals(payType)) {
            return new WmxyWalletPay();
        }
        return null;
    }

    /** 翼支付界面的结果转给BestPayReceiver */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards only when a BestPay is in flight, passing the activity's result code as the
        // extra; other channels ignore activity results here.
        if (pendingPay instanceof BestPay) {
            activity.sendBroadcast(new Intent(BestPay.ReceiverActionName).putExtra(BestPay.ReceiverExtraName, resultCode));
        }
    }

    @Override
    public void onDestroy() {
        // Must run exactly once, because unregistering an unregistered receiver throws
        // IllegalArgumentException.
        activity.unregisterReceiver(resultReceiver);
    }
}
