/*
 * Reuses the wallet page's payResult under its own binding name. It routes activity results with
 * request code 5 to VirtualCardPay instead of to the wallet handler.
 */
package net.drarara.pay.webview.jsapi;

import android.content.Intent;
import android.webkit.WebView;

import net.drarara.pay.paymethodnew.VirtualCardPay;

/** 虚拟卡支付页面的结果作为本界面的结果返回；打开它的界面把请求5的结果交给VirtualCardPay */
public class VirtualCardPayResultJsExecutor extends WalletPayResultJsExecutor {

    public VirtualCardPayResultJsExecutor(WebView webView) {
        super(webView);
    }

    @Override
    public String getBinderName() {
        return "DrararaVirtualCardPay";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Replaces the parent's handling rather than adding to it, so request code 4 is not
        // handled here.
        if (requestCode == 5) {
            VirtualCardPay.sendPayResult(activity, resultCode, data);
        }
    }
}
