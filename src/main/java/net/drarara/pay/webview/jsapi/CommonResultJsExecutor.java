/*
 * Exposes finishWithResult to the page, which hands its result string to WebViewActivity on the UI
 * thread.
 */
package net.drarara.pay.webview.jsapi;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import net.drarara.pay.webview.WebViewActivity;

/** 页面送出结果并关闭界面 */
public class CommonResultJsExecutor extends JsExecutable {

    public CommonResultJsExecutor(WebView webView) {
        super(webView);
    }

    @Override
    public String getBinderName() {
        return "DrararaResult";
    }

    @JavascriptInterface
    public void finishWithResult(final String result) {
        // The cast requires the host to be a WebViewActivity; any other activity throws
        // ClassCastException.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((WebViewActivity) activity).finishWithResult(result);
            }
        });
    }
}
