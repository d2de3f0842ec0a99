/*
 * Lets the wallet page close its screen with a result. In the screen that opened the wallet page,
 * it passes results with request code 4 on to WmxyWalletPay.
 */
package net.drarara.pay.webview.jsapi;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import net.drarara.pay.paymethod.WmxyWalletPay;

/** 钱包页面的支付结果作为本界面的结果返回；打开钱包页面的界面把请求4的结果交给WmxyWalletPay */
public class WalletPayResultJsExecutor extends JsExecutable {

    public WalletPayResultJsExecutor(WebView webView) {
        super(webView);
    }

    @Override
    public String getBinderName() {
        return "DrararaWalletPay";
    }

    @JavascriptInterface
    public void payResult(final String data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The page's data string travels in the "data" extra with RESULT_OK, for the
                // opening screen's onActivityResult to read.
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("data", data));
                activity.finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, because several executors receive the same activity
        // results.
        if (requestCode == 4) {
            WmxyWalletPay.sendPayResult(activity, resultCode, data);
        }
    }
}
