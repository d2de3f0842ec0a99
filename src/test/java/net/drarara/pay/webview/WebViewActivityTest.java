/*
 * Covers the screen itself rather than its bridges: loading by GET or POST, the title and progress
 * bar, token cookies or the failure dialog, script dialogs, special URLs, the back key and the
 * file chooser. The screen's own outcome goes out as an ACTION_WAP_PAY_RESULT broadcast, which
 * wapResults collects. The tests see 2 for the result URL and 1 when the screen is left any other
 * way.
 */
package net.drarara.pay.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.drarara.pay.DrararaPay;
import net.drarara.pay.PayTestBase;
import net.drarara.pay.lib.R;
import net.drarara.pay.utils.SignUtil;
import net.drarara.pay.view.NumberKeyboardView;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Every WebView in these tests gets PostRecordingWebView as its shadow.
 */
@Config(shadows = WebViewActivityTest.PostRecordingWebView.class)
public class WebViewActivityTest extends PayTestBase {

    private static final String URL = "https://pay.example.com/page";

    /** Robolectric's WebView keeps no POST: this one does. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        String postUrl;
        byte[] postData;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            postUrl = url;
            postData = data;
        }
    }

    private List<String> wapResults() {
        // Registers a new receiver on each call; the list fills as await idles the main looper.
        List<String> wapResults = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                wapResults.add(intent.getStringExtra(WebViewActivity.EXTRA_WAP_PAY_RESULT));
            }
        }, new IntentFilter(WebViewActivity.ACTION_WAP_PAY_RESULT));
        return wapResults;
    }

    @Test
    public void showsAPageByGetWithTitleAndProgress() {
        // The title extra sets the title before any page title arrives.
        Intent intent = WebViewActivity.newGetIntent(app, URL).putExtra("title", "收银台");
        WebViewActivity activity = open(intent);
        TextView title = activity.findViewById(R.id.tv_title);
        ProgressBar progress = activity.findViewById(R.id.progressBar);
        assertEquals(URL, shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals("收银台", title.getText().toString());
        assertTrue(webView(activity).getSettings().getJavaScriptEnabled());

        WebView view = webView(activity);
        // Below 100 the bar is shown with that progress; at 100 it is hidden.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        assertEquals(View.GONE, progress.getVisibility());
        // A page title received later replaces the title taken from the extra.
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "页面标题");
        assertEquals("页面标题", title.getText().toString());
    }

    @Test
    public void postsTheGivenBody() {
        WebViewActivity activity = open(WebViewActivity.newPostIntent(app, URL, "a=1&b=2"));
        PostRecordingWebView shadow = Shadow.extract(webView(activity));
        assertEquals(URL, shadow.postUrl);
        // The body is posted as its bytes, unchanged.
        assertEquals("a=1&b=2", new String(shadow.postData));
    }

    @Test
    public void validTokenSetsCookiesThenLoads() throws Exception {
        // The sign is made with the settings key over user_token, and the last argument matches
        // the page's host.
        DrararaPay.setUserToken(app, "T1", SignUtil.sign(Map.of("user_token", "T1"), key), "pay.example.com");
        WebViewActivity activity = open(URL);
        // Loading waits for the server's token check, so the test has to await it.
        await(() -> URL.equals(shadowOf(webView(activity)).getLastLoadedUrl()));
        String cookies = CookieManager.getInstance().getCookie(URL);
        assertTrue(cookies, cookies.contains("drarara_payment_user_token=T1"));
        // Both the token and its sign are set as cookies before the page loads.
        assertTrue(cookies, cookies.contains("drarara_payment_user_token_sign="));
    }

    @Test
    public void invalidTokenShowsTheDialogThatCloses() throws Exception {
        List<String> wapResults = wapResults();
        DrararaPay.setUserToken(app, "T1", "wrong", "pay.example.com");
        WebViewActivity activity = open(URL);
        await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A rejected token shows this message, and the page is never loaded.
        assertEquals("抱歉！获取用户信息失败，请重新进入。", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(webView(activity)).getLastLoadedUrl());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !wapResults.isEmpty());
        // Confirming the dialog broadcasts 1 and closes the screen.
        assertEquals("1", wapResults.get(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scriptDialogsAreAnsweredSoThePageGoesOn() {
        WebViewActivity activity = open(URL);
        WebView view = webView(activity);
        List<Boolean> confirmed = new ArrayList<>();
        // alert is confirmed at once, while confirm and prompt are cancelled, so the page is not
        // left waiting on any of them.
        shadowOf(view).getWebChromeClient().onJsAlert(view, URL, "a", new JsResult(result -> confirmed.add(result.getResult())));
        assertEquals(List.of(true), confirmed);
        JsResult confirm = new JsResult(result -> { });
        JsPromptResult prompt = new JsPromptResult(result -> { });
        shadowOf(view).getWebChromeClient().onJsConfirm(view, URL, "c", confirm);
        shadowOf(view).getWebChromeClient().onJsPrompt(view, URL, "p", "", prompt);
        assertTrue(shadowOf(confirm).wasCancelled() && shadowOf(prompt).wasCancelled());
    }

    @Test
    public void resultUrlIsBroadcastAndAppUrlsOpenTheApp() throws Exception {
        List<String> wapResults = wapResults();
        WebViewActivity activity = open(URL);
        WebView view = webView(activity);
        // An alipays: URL is handed on as an intent carrying that URL, instead of being loaded in
        // the WebView.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "alipays://platformapi/startApp?appId=1");
        assertEquals(Uri.parse("alipays://platformapi/startApp?appId=1"), shadowOf(activity).getNextStartedActivity().getData());
        // The result URL broadcasts 2 and closes the screen.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "newcapecpay://pay?result=true");
        await(() -> !wapResults.isEmpty());
        assertEquals("2", wapResults.get(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyHidesTheKeyboardFirst() throws Exception {
        List<String> wapResults = wapResults();
        WebViewActivity activity = open(URL);
        NumberKeyboardView keyboard = activity.findViewById(R.id.numberKeyboardView);
        // The keyboard is made visible directly, without going through the keyboard bridge.
        keyboard.setVisibility(View.VISIBLE);
        // The first back press only hides the keyboard; the second one leaves the screen and
        // broadcasts 1.
        activity.onBackPressed();
        assertEquals(View.GONE, keyboard.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        await(() -> !wapResults.isEmpty());
        assertEquals("1", wapResults.get(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileChooserHandsThePickedFileToThePage() {
        WebViewActivity activity = open(URL);
        WebView view = webView(activity);
        // An array holder is used because the lambda can only assign through an effectively final
        // variable.
        Uri[][] picked = new Uri[1][];
        // The chooser starts a GET_CONTENT intent, and the picked Uri from its result is handed to
        // the page's callback in a one-element array.
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, value -> picked[0] = value, null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        Uri file = Uri.parse("content://files/1");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, picked[0][0]);
    }
}
