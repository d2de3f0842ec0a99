/*
 * Starts each new pay method through the DrararaPay bridge and checks the javascript: call the
 * WebView is then asked to load. SDK behaviour is steered through static fields such as
 * PayTask.nextResultStatus and the install flags, and the install flags are reset after each test.
 */
package net.drarara.pay.paymethodnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.ccb.ccbnetpay.platform.CcbPayPlatform;
import com.hisun.b2c.api.core.IPOSUtils;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import net.drarara.pay.PayTestBase;
import net.drarara.pay.utils.SignUtil;
import net.drarara.pay.webview.WebViewActivity;
import net.drarara.pay.webview.payjs.PayJsMethod;
import org.junit.After;
import org.junit.Test;

/** Each new pay method as a page starts it through PayJsMethod. */
public class NewPayMethodsTest extends PayTestBase {

    private final WebViewActivity activity = open("https://pay.example.com/");
    /**
     * The field order matters: activity must be opened before its WebView can hand out the bound
     * object.
     */
    private final PayJsMethod page = bridge(activity, "DrararaPay");

    @After
    public void uninstallApps() {
        // Static flags outlive a test, so they are reset and the next test starts with neither app
        // installed.
        WXAPIFactory.wxAppInstalled = false;
        IPOSUtils.apkInstalled = false;
    }

    private String pay(String payType, String params) throws Exception {
        page.pay(payType, params, "onResult");
        String call = awaitPageCall(activity, "onResult");
        // Loading about:blank replaces the last URL, so the next awaitPageCall cannot match this
        // call again.
        webView(activity).loadUrl("about:blank");
        return call;
    }

    /** The JSON that a page callback's one argument holds. */
    private static JSONObject jsonArgument(String call) {
        // The text between the first ( and the last ) is a JSON string literal. Wrapping it in [ ]
        // lets fastjson unescape it, and that string is then parsed as an object:
        // onResult("{\"a\":1}") yields the object {"a":1}.
        return JSON.parseObject(JSON.parseArray("[" + call.substring(call.indexOf('(') + 1, call.length() - 1) + "]").getString(0));
    }

    @Test
    public void aliPayAnswerAsJsonAndUnknownMethods() throws Exception {
        PayTask.nextResultStatus = "9000";
        // The AliPay answer reaches the page as JSON whose result field echoes the order string
        // passed in.
        JSONObject answer = jsonArgument(pay("AliPay", "order=1"));
        assertEquals("9000", answer.getString("resultStatus"));
        assertEquals("order=1", answer.getString("result"));
        // UnionPay has no case in newPayMethod, so the unsupported code -21 comes back.
        assertEquals("javascript:onResult(-21,\"不支持该支付方式\")", pay("UnionPay", "{}"));
    }

    @Test
    public void ccbAnswerDataOrEmptyOnCancel() throws Exception {
        CcbPayPlatform.nextData = "SUCCESS=Y";
        assertEquals("javascript:onResult(\"SUCCESS=Y\")", pay("CCBDragonPay", "p"));
        // The second call sets no data, and the page gets an empty string.
        assertEquals("javascript:onResult(\"\")", pay("CCBDragonPay", "p"));
    }

    @Test
    public void mhbPayNeedsTheAppThenAnswersPaid() throws Exception {
        // checkInstalled fails while the app is absent, so the page gets (code, message) instead
        // of a payment.
        assertEquals("javascript:onResult(-14,\"请先安装和包\")", pay("MHBPay", "p"));
        IPOSUtils.apkInstalled = true;
        IPOSUtils.nextPaid = true;
        // Once the app is installed and the payment succeeds, the page receives "2".
        assertEquals("javascript:onResult(\"2\")", pay("MHBPay", "p"));
    }

    @Test
    public void wxPayNeedsTheAppThenAnswersItsBundleAsJson() throws Exception {
        assertEquals("javascript:onResult(-13,\"请先安装微信\")", pay("WXPay", "{}"));
        WXAPIFactory.wxAppInstalled = true;
        page.pay("WXPay", "{\"appid\":\"wx1\",\"sign\":\"s\"}", "onResult");
        // Idling runs pay on the UI thread before the answer is broadcast; the broadcast carries
        // the answer Bundle, whose entries reach the page as JSON.
        shadowOf(Looper.getMainLooper()).idle();
        Bundle answer = new Bundle();
        answer.putInt("errCode", -2);
        answer.putString("errStr", "用户取消");
        answer.putInt("type", 5);
        activity.sendBroadcast(new Intent(WXPay.wx_pay_result_action).putExtra(WXPay.wx_pay_result_data, answer));
        JSONObject json = jsonArgument(awaitPageCall(activity, "onResult"));
        // returnKey is present as an empty string even though the Bundle has none.
        assertEquals("", json.getString("returnKey"));
        assertEquals("用户取消", json.getString("errStr"));
        assertEquals(-2, json.getIntValue("errCode"));
        assertEquals(5, json.getIntValue("type"));
    }

    @Test
    public void wapPayPostsASignedFormAndAnswersItsResultPage() throws Exception {
        // WapPay starts a screen with the form as request_arg and the wappay_url as url.
        page.pay("WapPay", "{\"business_no\":\"W1\",\"request_type\":\"t\",\"request_content\":\"a&b\",\"wappay_url\":\"https://wap/\"}", "onResult");
        Intent wap = shadowOf(activity).getNextStartedActivity();
        Map<String, String> form = new HashMap<>();
        for (String pair : wap.getStringExtra("request_arg").split("&")) {
            // Values are URL-encoded, so the & inside request_content a&b does not split the pair.
            form.put(pair.split("=")[0], URLDecoder.decode(pair.split("=")[1], "UTF-8"));
        }
        assertEquals("a&b", form.get("request_content"));
        // SignUtil.sign skips the sign key, so signing the whole received form must reproduce the
        // sign the form carries.
        assertEquals(SignUtil.sign(form, key), form.get("sign"));
        assertEquals("https://wap/", wap.getStringExtra("url"));

        WebViewActivity wapScreen = open(wap);
        // The result URL on the wap screen reaches the opener's callback as "2" and closes the wap
        // screen.
        shadowOf(webView(wapScreen)).getWebViewClient().shouldOverrideUrlLoading(webView(wapScreen), "newcapecpay://pay?result=true");
        assertEquals("javascript:onResult(\"2\")", awaitPageCall(activity, "onResult"));
        assertTrue(wapScreen.isFinishing());
    }
}
