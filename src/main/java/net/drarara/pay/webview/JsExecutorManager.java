/*
 * Connects a WebView's JavaScript bridge objects to the hosting Activity's lifecycle. The
 * constructor builds two groups of bridge objects, gives the executors the Activity as context,
 * and registers each group on the WebView under the name each object reports. The lifecycle
 * methods then forward each callback to every object: executors first, then pay methods, each in
 * the order they were added. The host must construct this before forwarding any callback, since
 * every method walks lists filled only by the constructor.
 */
package net.drarara.pay.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.drarara.pay.view.NumberKeyboardView;
import net.drarara.pay.webview.jsapi.CameraJsExecutor;
import net.drarara.pay.webview.jsapi.CommonResultJsExecutor;
import net.drarara.pay.webview.jsapi.JsExecutable;
import net.drarara.pay.webview.jsapi.KeyboardJsExecutor;
import net.drarara.pay.webview.jsapi.Menu1JsExecutor;
import net.drarara.pay.webview.jsapi.MenuJsExecutor;
import net.drarara.pay.webview.jsapi.TitleJsExecutor;
import net.drarara.pay.webview.jsapi.VirtualCardPayResultJsExecutor;
import net.drarara.pay.webview.jsapi.WalletPayResultJsExecutor;
import net.drarara.pay.webview.payjs.EcardPayJsMethod;
import net.drarara.pay.webview.payjs.JsMethodInterface;
import net.drarara.pay.webview.payjs.PayJsMethod;

public class JsExecutorManager {

    /**
     * Executors in registration order; this order is also the order in which every lifecycle
     * callback reaches them.
     */
    private List<JsExecutable> jsExecutables = new ArrayList<>();

    /**
     * Pay-method bridges; unlike the executors they never receive permission results and never get
     * setContext.
     */
    private List<JsMethodInterface> jsMethods = new ArrayList<>();

    private MenuViewProvider menuViewProvider;

    /**
     * Views passed in are held by the executors, so they must already be inflated; a null provider
     * only drops the two menu executors.
     */
    @SuppressLint("JavascriptInterface")
    public JsExecutorManager(Activity activity,
                             WebView webView,
                             TextView titleView,
                             NumberKeyboardView keyboardView,
                             MenuViewProvider provider) {
        this.menuViewProvider = provider;
        jsExecutables.add(new TitleJsExecutor(webView, titleView));
        jsExecutables.add(new CameraJsExecutor(webView));
        jsExecutables.add(new KeyboardJsExecutor(webView, keyboardView));
        jsExecutables.add(new WalletPayResultJsExecutor(webView));
        jsExecutables.add(new VirtualCardPayResultJsExecutor(webView));
        jsExecutables.add(new CommonResultJsExecutor(webView));
        // Both menu executors share the same icon, text and layout views, read once from the
        // provider here.
        if (menuViewProvider != null) {
            jsExecutables.add(new MenuJsExecutor(webView,
                    menuViewProvider.getMenuIcon(),
                    menuViewProvider.getMenuText(),
                    menuViewProvider.getMenuLayout(),
                    menuViewProvider));
            jsExecutables.add(new Menu1JsExecutor(webView,
                    menuViewProvider.getMenuIcon(),
                    menuViewProvider.getMenuText(),
                    menuViewProvider.getMenuLayout(),
                    menuViewProvider));
        }


        // setContext runs before registration so an executor already has its Activity when the
        // page can first call it.
        for (JsExecutable executable : jsExecutables) {
            executable.setContext(activity);
            webView.addJavascriptInterface(executable, executable.getBinderName());
        }

        // Registered after the executors; each pay method takes the Activity through its
        // constructor instead of setContext.
        jsMethods.add(new EcardPayJsMethod(activity, webView));
        jsMethods.add(new PayJsMethod(activity, webView));
        for (JsMethodInterface jmi : jsMethods) {
            webView.addJavascriptInterface(jmi, jmi.getBindName());

        }


    }

    /**
     * Fans out to executors, then to pay methods; callers rely on nothing returned.
     */
    public void onResume() {
        for (JsExecutable executable : jsExecutables) {
            executable.onResume();
        }

        for (JsMethodInterface jsMethod : jsMethods) {
            jsMethod.onResume();
        }
    }

    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent intent) {
        for (JsExecutable executable : jsExecutables) {
            executable.onActivityResult(requestCode, resultCode, intent);
        }

        for (JsMethodInterface jsMethod : jsMethods) {
            jsMethod.onActivityResult(requestCode, resultCode, intent);
        }

    }

    /**
     * Only the executors take part here, so a pay method that requests permissions would not see
     * the outcome.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        for (JsExecutable executable : jsExecutables) {
            executable.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onNewIntent(Intent intent) {
        for (JsExecutable executable : jsExecutables) {
            executable.onNewIntent(intent);
        }

        for (JsMethodInterface jsMethod : jsMethods) {
            jsMethod.onNewIntent(intent);
        }

    }

    public void onPause() {
        for (JsExecutable executable : jsExecutables) {
            executable.onPause();
        }

        for (JsMethodInterface jsMethod : jsMethods) {
            jsMethod.onPause();
        }

    }

    /**
     * Called from the Activity's finish override, so it runs on every close path, before
     * onDestroy.
     */
    public void onFinish() {
        for (JsExecutable executable : jsExecutables) {
            executable.finish();
        }

        for (JsMethodInterface jsMethod : jsMethods) {
            jsMethod.finish();
        }

    }

    /**
     * Any exception thrown by one object stops the loop; the Activity wraps this call in a try
     * block.
     */
    public void onDestroy() {
        for (JsExecutable executable : jsExecutables) {
            executable.onDestroy();
        }
        for (JsMethodInterface jsMethod : jsMethods) {
            jsMethod.onDestroy();
        }

    }

}
