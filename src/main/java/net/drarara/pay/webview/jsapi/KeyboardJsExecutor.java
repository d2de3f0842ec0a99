/*
 * Lets the page show or hide the native number keyboard. While the keyboard is shown, each key
 * press goes to the page's callback as its key string.
 */
package net.drarara.pay.webview.jsapi;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import net.drarara.pay.view.NumberKeyboardView;

/** 页面显示、隐藏数字键盘，按键回调页面 */
public class KeyboardJsExecutor extends JsExecutable {

    private final NumberKeyboardView keyboardView;

    public KeyboardJsExecutor(WebView webView, NumberKeyboardView keyboardView) {
        super(webView);
        this.keyboardView = keyboardView;
    }

    @Override
    public String getBinderName() {
        return "DrararaKeyboard";
    }

    @JavascriptInterface
    public void show(final String callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each show replaces the listener, so only the latest callback receives keys. hide
                // leaves the listener in place.
                keyboardView.setOnKeyListener(new NumberKeyboardView.OnKeyListener() {
                    @Override
                    public void onKey(String key) {
                        // Keys arrive as "0" to "9" or as "delete".
                        callPage(webView, callback, key);
                    }
                });
                keyboardView.setVisibility(View.VISIBLE);
            }
        });
    }

    @JavascriptInterface
    public void hide() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // GONE also removes the keyboard's space from the layout.
                keyboardView.setVisibility(View.GONE);
            }
        });
    }
}
