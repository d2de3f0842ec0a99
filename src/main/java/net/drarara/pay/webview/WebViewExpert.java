/*
 * A WebView with JavaScript turned on at construction. It remembers any ActivityResultChromeClient
 * set on it, so the host activity can route activity results to the file chooser.
 */
package net.drarara.pay.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** 支付SDK的WebView：开启JavaScript，记住设置的ActivityResultChromeClient */
public class WebViewExpert extends WebView {

    private ActivityResultChromeClient chromeClientExpert;

    @SuppressLint("SetJavaScriptEnabled")
    public WebViewExpert(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        super.setWebChromeClient(client);
        // Other client types are installed normally but leave the earlier reference in place. The
        // reference is null until an ActivityResultChromeClient is set.
        if (client instanceof ActivityResultChromeClient) {
            chromeClientExpert = (ActivityResultChromeClient) client;
        }
    }

    public ActivityResultChromeClient getWebChromeClientExpert() {
        return chromeClientExpert;
    }
}
