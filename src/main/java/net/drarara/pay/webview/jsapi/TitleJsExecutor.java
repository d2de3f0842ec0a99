/*
 * Lets the page set the native title text. The update is moved to the UI thread because page calls
 * arrive on a WebView thread.
 */
package net.drarara.pay.webview.jsapi;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

/** 页面设置标题栏文字 */
public class TitleJsExecutor extends JsExecutable {

    private final TextView titleView;

    public TitleJsExecutor(WebView webView, TextView titleView) {
        super(webView);
        this.titleView = titleView;
    }

    @Override
    public String getBinderName() {
        return "DrararaTitle";
    }

    @JavascriptInterface
    public void setTitle(final String title) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null title shows as empty text.
                titleView.setText(title);
            }
        });
    }
}
