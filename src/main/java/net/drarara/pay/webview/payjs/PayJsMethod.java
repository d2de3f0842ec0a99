/*
 * Lets a page start a pay method by its type name. pay() moves to the UI thread, builds the method
 * with newPayMethod, wires the method's result callback to the page's callback function, and asks
 * checkInstalled before calling startPay. Any other status, including the one for an unknown pay
 * type, goes back to the page as (code, message) instead of starting a payment.
 */
package net.drarara.pay.webview.payjs;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import net.drarara.pay.common.NCPPayResultStatus;
import net.drarara.pay.paymethodnew.AliPay;
import net.drarara.pay.paymethodnew.CCBDragonPay;
import net.drarara.pay.paymethodnew.MHBPay;
import net.drarara.pay.paymethodnew.NewPayMethod;
import net.drarara.pay.paymethodnew.VirtualCardPay;
import net.drarara.pay.paymethodnew.WXPay;
import net.drarara.pay.paymethodnew.WapPay;
import net.drarara.pay.webview.jsapi.JsExecutable;

/** 页面发起新支付方式：支付结果字符串回调页面；不能支付时回调(结果码, 提示) */
public class PayJsMethod implements JsMethodInterface {

    private final Activity activity;
    private final WebView webView;

    public PayJsMethod(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public String getBindName() {
        return "DrararaPay";
    }

    @JavascriptInterface
    public void pay(final String payType, final String payParams, final String callback) {
        // JavaScript interface calls arrive off the UI thread, and the pay method is given the
        // activity, so all of the work runs through runOnUiThread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NewPayMethod method = newPayMethod(payType);
                // Starts as unsupported, so a null method (an unknown or null payType) falls into
                // the else branch; the tests see this as onResult(-21,"不支持该支付方式").
                NCPPayResultStatus ready = NCPPayResultStatus.PAYPAY_UNSUPPORT;
                if (method != null) {
                    method.init(activity, new NewPayMethod.ResultCallback() {
                        @Override
                        public void onResult(String result) {
                            JsExecutable.callPage(webView, callback, result);
                        }
                    });
                    // init runs first, handing over the activity and the callback that every later
                    // result uses, so checkInstalled and startPay only come after it.
                    ready = method.checkInstalled();
                }
                if (ready == NCPPayResultStatus.SUCCESS) {
                    method.startPay(payParams);
                } else {
                    JsExecutable.callPage(webView, callback, ready.errCode(), ready.errMsg());
                }
            }
        });
    }

    /**
     * Exact, case-sensitive match on the type string; anything else, null included, gives null.
     * Each call builds a new instance.
     */
    private static NewPayMethod newPayMethod(String payType) {
        if ("AliPay".equals(payType)) {
            return new AliPay();
        } else if ("CCBDragonPay".equals(payType)) {
            return new CCBDragonPay();
        } else if ("MHBPay".equals(payType)) {
            return new MHBPay();
        } else if ("VirtualCardPay".equals(payType)) {
            return new VirtualCardPay();
        } else if ("WXPay".equals(payType)) {
            return new WXPay();
        } else if ("WapPay".equals(payType)) {
            return new WapPay();
        }
        return null;
    }
}
