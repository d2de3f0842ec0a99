/*
 * Calls each object the screen binds into its WebView, as a page would, and checks the view it
 * changes or the javascript: callback it triggers. Wallet and virtual card payments open a second
 * WebViewActivity for result; roundTrip plays that screen, hands its result back to the opener,
 * and lets the opener's pay method carry on.
 */
package net.drarara.pay.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import net.drarara.pay.PayTestBase;
import net.drarara.pay.common.NCPPayResultStatus;
import net.drarara.pay.lib.R;
import net.drarara.pay.utils.PrefsUtil;
import net.drarara.pay.view.NumberKeyboardView;
import net.drarara.pay.webview.jsapi.CameraJsExecutor;
import net.drarara.pay.webview.jsapi.CommonResultJsExecutor;
import net.drarara.pay.webview.jsapi.KeyboardJsExecutor;
import net.drarara.pay.webview.jsapi.MenuJsExecutor;
import net.drarara.pay.webview.jsapi.TitleJsExecutor;
import net.drarara.pay.webview.jsapi.WalletPayResultJsExecutor;
import net.drarara.pay.webview.payjs.EcardPayJsMethod;
import net.drarara.pay.webview.payjs.PayJsMethod;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

public class JsBridgeTest extends PayTestBase {

    private final WebViewActivity activity = open("https://pay.example.com/");

    @Test
    public void titleFromThePage() {
        // The title bridge writes straight into the screen's title view.
        this.<TitleJsExecutor>bridge(activity, "DrararaTitle").setTitle("订单支付");
        assertEquals("订单支付", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void cameraAsksPermissionThenHandsThePhotoBack() throws Exception {
        CameraJsExecutor camera = bridge(activity, "DrararaCamera");
        camera.takePhoto("onPhoto");
        // Without the permission, takePhoto only requests it, and a denial answers the callback
        // with an empty string.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(CameraJsExecutor.REQUEST_CAMERA_PERMISSION,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("javascript:onPhoto(\"\")", awaitPageCall(activity, "onPhoto"));

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // With the permission granted, the capture intent starts at once, and the returned bitmap
        // reaches the page as a non-empty encoded string.
        camera.takePhoto("onPhoto2");
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertTrue(awaitPageCall(activity, "onPhoto2").startsWith("javascript:onPhoto2(\"/9j/"));
    }

    @Test
    public void keyboardKeysGoToThePage() throws Exception {
        // show makes the number keyboard visible, and each key press then calls the given function
        // with the key's tag.
        this.<KeyboardJsExecutor>bridge(activity, "DrararaKeyboard").show("onKey");
        NumberKeyboardView keyboard = activity.findViewById(R.id.numberKeyboardView);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        keyboard.findViewWithTag("5").performClick();
        assertEquals("javascript:onKey(\"5\")", awaitPageCall(activity, "onKey"));
    }

    /** The pay page's screen answers, its result reaches the opener, whose pay method goes on. */
    private String roundTrip(int requestCode, String binder, String answer) {
        // Takes the screen the opener started for result; the request code tells which pay method
        // started it, 4 for the wallet and 5 for the virtual card in these tests.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        WebViewActivity payScreen = open(started.intent);
        // With a null answer the pay screen is left unanswered, so the opener gets whatever result
        // the screen holds by default, which the virtual card treats as a cancel.
        if (answer != null) {
            this.<WalletPayResultJsExecutor>bridge(payScreen, binder).payResult(answer);
            assertTrue(payScreen.isFinishing());
        }
        // The screen's result code and intent are fed back by hand, because Robolectric does not
        // pass them between activities itself.
        shadowOf(activity).receiveResult(started.intent, shadowOf(payScreen).getResultCode(), shadowOf(payScreen).getResultIntent());
        // The url extra shows which address the pay screen was opened with.
        return started.intent.getStringExtra("url");
    }

    @Test
    public void walletAnswerRoundTripIsChecked() throws Exception {
        // The wallet's SUCCESS answer is checked with the server; W1 is marked paid, so the page
        // gets (1, 支付成功).
        server.markPaid("W1");
        this.<EcardPayJsMethod>bridge(activity, "DrararaEcardPay")
                .goToPay("WmxyWalletPay", "{\"redirecturl\":\"https://wallet/\"}", "APP1", "ACC1", "onPaid");
        assertEquals("https://wallet/", roundTrip(4, "DrararaWalletPay", "{\"code\":\"SUCCESS\",\"orderNo\":\"W1\"}"));
        assertEquals("javascript:onPaid(1,\"支付成功\")", awaitPageCall(activity, "onPaid"));
    }

    @Test
    public void virtualCardAnswerRoundTripAndCancel() throws Exception {
        PayJsMethod page = bridge(activity, "DrararaPay");
        page.pay("VirtualCardPay", "{\"redirecturl\":\"https://card/\"}", "onPaid");
        // The virtual card hands the page its answer string unchanged rather than a code.
        roundTrip(5, "DrararaVirtualCardPay", "{\"code\":\"SUCCESS\"}");
        assertEquals("javascript:onPaid(\"{\\\"code\\\":\\\"SUCCESS\\\"}\")", awaitPageCall(activity, "onPaid"));

        // With no answer, the cancel reply includes the business number saved in preferences under
        // this key, V1 here.
        PrefsUtil.putString(app, "xq_drarara_pay_businessno", "V1");
        page.pay("VirtualCardPay", "{\"redirecturl\":\"https://card/\"}", "onCancel");
        roundTrip(5, "DrararaVirtualCardPay", null);
        String cancel = awaitPageCall(activity, "onCancel");
        assertTrue(cancel, cancel.contains("CANCEL") && cancel.contains("V1"));

        page.pay("VirtualCardPay", "{\"needalert\":\"Y\",\"alertmsg\":\"继续？\",\"redirecturl\":\"https://card/\"}", "onAsk");
        // Cancelling the needalert dialog ends in a PayResultHelper broadcast, not in a page
        // callback.
        ShadowDialog.getLatestDialog().cancel();
        assertEquals(NCPPayResultStatus.PAYERROR_BYCANCEL.errCode(), awaitResult());
    }

    @Test
    public void commonResultClosesTheScreen() throws Exception {
        // finishWithResult closes the screen at once.
        this.<CommonResultJsExecutor>bridge(activity, "DrararaResult").finishWithResult("2");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuClicksGoToThePage() throws Exception {
        // With the text 帮助 and an empty second argument, the menu shows that text, and a click
        // calls onMenu with no arguments.
        this.<MenuJsExecutor>bridge(activity, "DrararaMenu1").setMenu("帮助", "", "onMenu");
        View menu = activity.findViewById(R.id.fl_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals("帮助", ((TextView) activity.findViewById(R.id.tv_menu)).getText().toString());
        menu.performClick();
        assertEquals("javascript:onMenu()", awaitPageCall(activity, "onMenu"));
    }

    @Test
    public void ecardPayBankPayOnAPaidOrder() throws Exception {
        // The same BankPay path as the old methods, reached through the page: a paid order gives
        // (1, 支付成功).
        server.markPaid("B1");
        this.<EcardPayJsMethod>bridge(activity, "DrararaEcardPay")
                .goToPay("BankPay", "{\"businessno\":\"B1\"}", "APP1", "ACC1", "onPaid");
        assertEquals("javascript:onPaid(" + NCPPayResultStatus.SUCCESS.errCode() + ",\"支付成功\")", awaitPageCall(activity, "onPaid"));
    }
}
