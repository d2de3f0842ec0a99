/*
 * Contract for a pay object that WebView pages call under the name from getBindName(); every
 * lifecycle hook defaults to doing nothing, so an implementation overrides only the hooks it
 * needs.
 */
package net.drarara.pay.webview.payjs;

import android.content.Intent;

/** 绑定到页面的支付对象，页面以getBindName()的名字调用，JsExecutorManager转交界面的生命周期 */
public interface JsMethodInterface {

    String getBindName();

    default void onResume() {
    }

    default void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    default void onNewIntent(Intent intent) {
    }

    default void onPause() {
    }

    default void finish() {
    }

    default void onDestroy() {
    }
}
