/*
 * Lets the page place its own item in the title bar's right menu. setMenu shows either a base64
 * icon or a text label and makes a tap anywhere on the layout call the page back. It also tells
 * the MenuViewProvider whether the menu is showing.
 */
package net.drarara.pay.webview.jsapi;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import net.drarara.pay.webview.MenuViewProvider;

/** 页面在标题栏右侧放自己的菜单（文字，或base64图标），点击回调页面；都为空时隐藏菜单 */
public class MenuJsExecutor extends JsExecutable {

    private final ImageView iconView;
    private final TextView textView;
    private final ViewGroup layout;
    private final MenuViewProvider provider;

    public MenuJsExecutor(WebView webView, ImageView iconView, TextView textView, ViewGroup layout,
                          MenuViewProvider provider) {
        super(webView);
        this.iconView = iconView;
        this.textView = textView;
        this.layout = layout;
        this.provider = provider;
    }

    @Override
    public String getBinderName() {
        return "DrararaMenu";
    }

    @JavascriptInterface
    public void setMenu(final String text, final String icon, final String callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The icon takes precedence: when both are given, only the icon shows, though the
                // text is still set on the hidden label.
                boolean hasIcon = !TextUtils.isEmpty(icon);
                if (hasIcon) {
                    // Malformed base64 throws IllegalArgumentException on the UI thread. Bytes
                    // that are not an image give a null bitmap, which leaves the icon empty.
                    byte[] image = Base64.decode(icon, Base64.DEFAULT);
                    iconView.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
                }
                iconView.setVisibility(hasIcon ? View.VISIBLE : View.GONE);
                textView.setText(text);
                textView.setVisibility(hasIcon ? View.GONE : View.VISIBLE);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Called with no arguments, which produces javascript:callback().
                        callPage(webView, callback);
                    }
                });
                // For example, an empty text and empty icon hide the layout and report false; the
                // text "Help" alone shows only the label and reports true.
                boolean visible = hasIcon || !TextUtils.isEmpty(text);
                layout.setVisibility(visible ? View.VISIBLE : View.GONE);
                provider.setMenuVisible(visible);
            }
        });
    }
}
