package net.drarara.pay.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.drarara.pay.DrararaPay;
import net.drarara.pay.business.TokenChecker;
import net.drarara.pay.lib.R;
import net.drarara.pay.utils.BackgroundTaskUtils;
import net.drarara.pay.utils.LogUtil;
import net.drarara.pay.utils.PrefsUtil;
import net.drarara.pay.view.NumberKeyboardView;

/**
 * Webview Activity
 *
 */
public class WebViewActivity extends Activity {

    /**
     * Log tag; several log lines also prefix it to a fixed tag string.
     */
    private static final String TAG = WebViewActivity.class.getSimpleName();

    // WAP支付结果广播的Action
    public static String ACTION_WAP_PAY_RESULT = "new.drarara.broadcast.action.wappay.result";
    // WAP支付结果广播中结果数据的key
    public static String EXTRA_WAP_PAY_RESULT = "new.drarara.broadcast.data.wappay.result";
    private ImageView backView;
    private ImageView menuIconView;
    private TextView menuTextView;
    private FrameLayout menuLayout;
    private TextView titleView;
    private ProgressBar progressBar;
    private WebViewExpert webView;
    private NumberKeyboardView keyboardView;
    private JsExecutorManager jsManager;

    /**
     * Overwritten in onCreate only when the extra is non-empty; any value other than "get" or
     * "post" means nothing is loaded.
     */
    private String requestMethod = "get";
    /**
     * Replaced by the extra in onCreate, which is null for GET intents; it is dereferenced only on
     * the POST path.
     */
    private String requestArg = "";
    private boolean wechatPaying;

    //初始化
    private void initViews() {
        backView = findViewById(R.id.iv_back);
        menuIconView = findViewById(R.id.iv_menu);
        menuTextView = findViewById(R.id.tv_menu);
        menuLayout = findViewById(R.id.fl_menu);
        titleView = findViewById(R.id.tv_title);
        progressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webViewExpert);
        // Appends a fixed marker to the default user agent so the served page can tell it runs
        // inside this screen.
        String ua = webView.getSettings().getUserAgentString() + " NCPPay/v1.11";
        LogUtil.d(TAG, "写入ua：" + ua);
        webView.getSettings().setUserAgentString(ua);
        keyboardView = findViewById(R.id.numberKeyboardView);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d("xq_drarara_pay", TAG + ",点击支付SDK WebView页面返回按钮");
                // Broadcasts result "1", which already calls finish, so the explicit finish that
                // follows repeats the close.
                finishWithResult("1");
                WebViewActivity.this.finish();
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling makes the WebView abort the load instead of continuing past a
                // certificate error.
                handler.cancel(); // 证书校验失败时拒绝加载
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any exception while parsing or launching is printed and the URL falls through to
                // default handling.
                try {
                    // 自定义scheme  通过自定义scheme返回
                    if (url.startsWith("newcapecpay")) {
                        LogUtil.d("xq_drarara_pay", TAG + ",WapPayResult url:" + url);
                        Uri uri = Uri.parse(url);
                        String result = uri.getQueryParameter("result");
                        // WAP支付结果
                        if ("true".equals(result)) {
                            finishWithResult("2");
                        } else {
                            finishWithResult("1");
                        }
                        // The WebView is hidden so the redirect page is not shown while the
                        // Activity closes.
                        view.setVisibility(View.INVISIBLE);
                        return false;
                    } else if (url.contains("platformapi/startApp")) {
                        startClientPay(url);
                        return true;
                    } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M  &&
                            url.contains("platformapi") && url.contains("startApp")) {
                        startClientPay(url);
                        return true;
                    } else if (url.startsWith("weixin://wap/pay?")) {
                        // 可直接跳转微信
                        wechatPaying = true;
                        startClientPay(url);
                        return true;
                    }

                    LogUtil.d("xq_drarara_pay", TAG + ",HandleUrlCall ==" + true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // URLs matching no branch reach here and are loaded by the WebView as usual.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setWebChromeClient(new ActivityResultChromeClient(this) {

            // Alerts are confirmed without showing anything, so page script continues immediately.
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                result.confirm();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url,
                                       String message, JsResult result) {
                // Cancelling makes confirm() return false in the page and prompt() below return
                // null, with no dialog shown.
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url,
                                      String message, String defaultValue,
                                      JsPromptResult result) {
                result.cancel();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar hides only at exactly 100 and reappears for any lower value, e.g. when a
                // new page starts.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page title replaces the title passed in the intent once the page reports
                // one.
                titleView.setText(title);
            }

        });
    }

    /**
     * Parses the URL as an intent URI and launches it; the component and selector are cleared and
     * the browsable category added, so only apps that accept browser-launched intents can receive
     * it. A bad URI or no matching app is printed and ignored, leaving the user on the page.
     */
    private void startClientPay(String url) {
        LogUtil.d(TAG, "startClientPay: ");
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initJsManager() {
        // A non-null provider is always passed, so both menu executors are always registered;
        // setMenuVisible does nothing here.
        jsManager = new JsExecutorManager(this, webView, titleView, keyboardView, new MenuViewProvider() {
            @Override
            public ImageView getMenuIcon() {
                return menuIconView;
            }

            @Override
            public void setMenuVisible(boolean status) {

            }

            @Override
            public TextView getMenuText() {
                return menuTextView;
            }

            @Override
            public ViewGroup getMenuLayout() {
                return menuLayout;
            }
        });

    }

    //创建一个WebView以get方式访问
    public static Intent newGetIntent(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "");
        intent.putExtra("request_method", "get");
        return intent;
    }

    //创建一个WebView以post方式访问
    public static Intent newPostIntent(Context context, String url, String postData) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "");
        intent.putExtra("request_method", "post");
        intent.putExtra("request_arg", postData);
        return intent;
    }

    /**
     * No request_method extra is set, so onCreate keeps the default "get".
     */
    public static void open(Activity activity, String title, String url, int requestCode) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void open(Context activity, String title, String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    /**
     * Broadcasts the result under the fixed action and extra key, then closes; since finish is
     * overridden, this also notifies the bridge manager.
     */
    public void finishWithResult(String result) {
        LogUtil.d("xq_drarara_pay", TAG + ",WapPay支付结果回调");
        Intent intent = new Intent();
        intent.putExtra(EXTRA_WAP_PAY_RESULT, result);
        intent.setAction(ACTION_WAP_PAY_RESULT);
        sendBroadcast(intent);
        finish();
    }

    /**
     * 写入cookie
     */
    protected void setCookie(String url, String name, String value, String domain) {
        String cookieString = name + "=" + value;
        //设置过期时间
        Calendar instance = Calendar.getInstance();
        instance.add(Calendar.MONTH, 1);
        String date = new SimpleDateFormat("EEE MMM dd yyyy HH:mm:ss z", Locale.ENGLISH).format(instance.getTime());

        cookieString = cookieString + ";expires=" + date;
        cookieString += ";domain=" + domain;
        cookieString += ";path=/";
        cookieString += ";HttpOnly";

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, cookieString);
        // 不输出cookie的值
        LogUtil.d(TAG, "写入cookie：" + name + ";domain=" + domain);
    }

    /**
     * jsManager is created in onCreate before any load, so it is set on every path that can call
     * finish.
     */
    @Override
    public void finish() {
        jsManager.onFinish();
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The manager sees the result before the Chrome client, which handles results for its own
        // requests.
        jsManager.onActivityResult(requestCode, resultCode, data);
        webView.getWebChromeClientExpert().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back first hides the number keyboard, then walks page history, and only on the first
        // page closes with "1".
        if (keyboardView != null && keyboardView.isShown()) {
            // 如果小键盘正在显示，消掉它
            keyboardView.setVisibility(View.GONE);
        } else if (webView.canGoBack()) {
            webView.goBack();//返回上一页面
        } else {
            finishWithResult("1");
            // finishWithResult has already called finish, so this second call repeats the close.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xq_webview_activity_webview);
        // Views and clients are set up before the manager, because the manager needs the inflated
        // views and the WebView must have its clients before any load.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        initViews();
        initJsManager();

        String title = getIntent().getStringExtra("title");
        final String url = getIntent().getStringExtra("url");
        titleView.setText(title);
        LogUtil.d(TAG, "url:" + url);
        String method = getIntent().getStringExtra("request_method");
        if (!TextUtils.isEmpty(method)) {
            this.requestMethod = method;
        }
        requestArg = getIntent().getStringExtra("request_arg");

        // With token checking on, the check runs off the UI thread and all view work is posted
        // back with runOnUiThread.
        if (DrararaPay.isCheckToken()) {
            BackgroundTaskUtils.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        TokenChecker tokenChecker = new TokenChecker(WebViewActivity.this);
                        // Only a passing check writes the two token cookies for the stored domain
                        // and then loads the URL the same way as the unchecked branch.
                        if (tokenChecker.check("0")) {//当前token有效
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String domain = PrefsUtil.getDomain(WebViewActivity.this);
                                    setCookie(url, "drarara_payment_user_token",
                                            PrefsUtil.getUserToken(WebViewActivity.this), domain);
                                    setCookie(url, "drarara_payment_user_token_sign",
                                            PrefsUtil.getUserTokenSign(WebViewActivity.this), domain);
                                    if ("get".equals(requestMethod)) {
                                        webView.loadUrl(url);
                                    } else if ("post".equals(requestMethod)) {
                                        webView.postUrl(url, requestArg.getBytes());
                                    }
                                }
                            });

                            // Returning here skips the failure dialog below, which is reached when
                            // the check fails or throws.
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The dialog is the only way out besides Back; confirming it closes with
                    // result "1".
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
                            builder.setMessage("抱歉！获取用户信息失败，请重新进入。");
                            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishWithResult("1");
                                }
                            });
                            builder.show();
                        }
                    });
                }
            });
        } else {
            // Without token checking the page loads at once, with no cookies written.
            if ("get".equals(requestMethod)) {
                webView.loadUrl(url);
            } else if ("post".equals(requestMethod)) {
                webView.postUrl(url, requestArg.getBytes());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Exceptions from the bridge objects are caught so super.onDestroy always runs.
        try {
            jsManager.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        jsManager.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        jsManager.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        jsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.d("微信H5支付 == " + wechatPaying);
        // onResume also runs on first display, but wechatPaying is false then; after a weixin
        // hand-off, coming back closes with "1".
        if (wechatPaying) {
            finishWithResult("1");
        }
        jsManager.onResume();
    }


}
