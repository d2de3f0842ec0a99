/*
 * Binds the same menu behaviour under a second name, so the page can drive a second set of menu
 * views.
 */
package net.drarara.pay.webview.jsapi;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import net.drarara.pay.webview.MenuViewProvider;

/** 与MenuJsExecutor相同，以另一个名字绑定 */
public class Menu1JsExecutor extends MenuJsExecutor {

    public Menu1JsExecutor(WebView webView, ImageView iconView, TextView textView, ViewGroup layout,
                           MenuViewProvider provider) {
        super(webView, iconView, textView, layout, provider);
    }

    @Override
    public String getBinderName() {
        // Must differ from the parent's name, because binding two objects under one JavaScript
        // name makes one replace the other.
        return "DrararaMenu1";
    }
}
