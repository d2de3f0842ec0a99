/*
 * Base for objects bound into the page. The host sets the activity through setContext before page
 * calls arrive. It also forwards lifecycle, activity-result and permission callbacks, whose
 * default bodies do nothing. callPage is the shared path back into JavaScript.
 */
package net.drarara.pay.webview.jsapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;

/** 绑定到页面的js对象基类，页面以getBinderName()的名字调用，JsExecutorManager转交界面的生命周期 */
public abstract class JsExecutable {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    protected final WebView webView;
    /**
     * Null until setContext runs, and subclass methods dereference it, so setContext must come
     * before any page call.
     */
    protected Activity activity;

    protected JsExecutable(WebView webView) {
        this.webView = webView;
    }

    public void setContext(Activity activity) {
        this.activity = activity;
    }

    public abstract String getBinderName();

    public void onResume() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onPause() {
    }

    public void finish() {
    }

    public void onDestroy() {
    }

    /** 在主线程回调页面给出的js函数，参数以JSON传入 */
    public static void callPage(final WebView webView, String function, Object... args) {
        // A null or empty function name means the page wants no reply, so nothing is run.
        if (TextUtils.isEmpty(function)) {
            return;
        }
        StringBuilder js = new StringBuilder("javascript:").append(function).append('(');
        for (int i = 0; i < args.length; i++) {
            // Each argument becomes JSON, so strings are quoted and escaped. For example,
            // callPage(w, "cb", 3, "ok") loads javascript:cb(3,"ok").
            js.append(i > 0 ? "," : "").append(JSON.toJSONString(args[i]));
        }
        final String script = js.append(')').toString();
        // Posted to the main looper because WebView must be used on the UI thread, while callers
        // may be on any thread.
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(script);
            }
        });
    }
}
