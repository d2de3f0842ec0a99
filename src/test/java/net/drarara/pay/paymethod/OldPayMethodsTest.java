/*
 * Drives the BasePay methods directly with goToPay and reads the code each one broadcasts. Each
 * branch is steered by the SDK classes' static next-answer fields and by which orders the server
 * marks paid. Paid answers go through an order check against the server, and the failures of that
 * check are covered as well.
 */
package net.drarara.pay.paymethod;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import com.alipay.sdk.app.PayTask;
import com.bestpay.app.PaymentTask;
import com.ccb.ccbnetpay.platform.CcbPayPlatform;
import java.util.function.Supplier;
import net.drarara.pay.PayResultHelper;
import net.drarara.pay.PayTestBase;
import net.drarara.pay.common.NCPPayResultStatus;
import net.drarara.pay.paymethod.base.BasePay;
import net.drarara.pay.webview.WebViewActivity;
import net.drarara.pay.webview.payjs.EcardPayJsMethod;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class OldPayMethodsTest extends PayTestBase {

    /**
     * Field initialisers run when JUnit builds the test instance, before startServer, which is why
     * open reaches the application through RuntimeEnvironment.
     */
    private final WebViewActivity activity = open("https://pay.example.com/");

    private int pay(Supplier<BasePay> method, String params) throws Exception {
        // APP1 and ACC1 are fixed arguments for every method; the returned code comes from the
        // next broadcast after this call.
        method.get().goToPay(activity, params, "APP1", "ACC1");
        return awaitResult();
    }

    @Test
    public void aliPayPaidIsCheckedWithTheServer() throws Exception {
        // Marking A1 paid makes the server's order check succeed, and the businessno from the
        // params comes back as the result data.
        server.markPaid("A1");
        PayTask.nextResultStatus = "9000";
        assertEquals(NCPPayResultStatus.SUCCESS.errCode(), pay(AliPay::new, "{\"alipayparam\":\"p\",\"businessno\":\"A1\"}"));
        assertEquals("A1", results.get(0).getStringExtra(PayResultHelper.EXTRA_PAY_RESULT_DATA));
    }

    @Test
    public void aliPayOtherAnswers() throws Exception {
        String params = "{\"alipayparam\":\"p\",\"businessno\":\"A1\"}";
        // Statuses other than 9000 end without success: here the first call is a cancel, then 8000
        // gives in process and 4000 gives error.
        assertEquals(NCPPayResultStatus.PAYERROR_BYCANCEL.errCode(), pay(AliPay::new, params));
        PayTask.nextResultStatus = "8000";
        assertEquals(NCPPayResultStatus.ALIPAY_INPROCESS.errCode(), pay(AliPay::new, params));
        PayTask.nextResultStatus = "4000";
        assertEquals(NCPPayResultStatus.ALIPAY_ERROR.errCode(), pay(AliPay::new, params));
    }

    @Test
    public void bankPayUnpaidOrderFails() throws Exception {
        // B1 is never marked paid, so the order check reports PAYFAIL.
        assertEquals(NCPPayResultStatus.PAYFAIL.errCode(), pay(BankPay::new, "{\"businessno\":\"B1\"}"));
    }

    @Test
    public void orderCheckErrors() throws Exception {
        // With no businessno, the server's error answer and its message 订单号为空 are passed on.
        assertEquals(NCPPayResultStatus.CHECKBUSINESS_ERROR_SERVER.errCode(), pay(BankPay::new, "{}"));
        assertEquals("订单号为空", results.get(0).getStringExtra(PayResultHelper.EXTRA_PAY_RESULT_MSG));
        server.stop();
        // A server keyed differently no longer agrees on signatures, and the check ends as
        // forbidden; with no server running at all, it ends as an exception.
        server = startServer("another key");
        assertEquals(NCPPayResultStatus.CHECKBUSINESS_FORBIDDEN.errCode(), pay(BankPay::new, "{\"businessno\":\"B1\"}"));
        server.stop();
        assertEquals(NCPPayResultStatus.CHECKBUSINESS_EXCEPTION.errCode(), pay(BankPay::new, "{\"businessno\":\"B1\"}"));
    }

    @Test
    public void bestPayAnswerFromItsScreenIsChecked() throws Exception {
        server.markPaid("E1");
        // Through the page bridge, the result reaches the named page function as (code, message).
        EcardPayJsMethod page = bridge(activity, "DrararaEcardPay");
        PaymentTask.nextResultCode = Activity.RESULT_OK;
        page.goToPay("BestPay", "{\"ORDERSEQ\":\"E1\",\"ORDERAMOUNT\":\"1.00\"}", "APP1", "ACC1", "onPaid");
        assertEquals("javascript:onPaid(1,\"支付成功\")", awaitPageCall(activity, "onPaid"));
        // nextResultCode is not set again, and this attempt comes back as cancelled, -19.
        page.goToPay("BestPay", "{\"ORDERSEQ\":\"E1\"}", "APP1", "ACC1", "onCancel");
        assertEquals("javascript:onCancel(-19,\"已取消支付\")", awaitPageCall(activity, "onCancel"));
    }

    @Test
    public void ccbAnswerIsCheckedAndCancelIsCancelled() throws Exception {
        server.markPaid("C1");
        // ccb_params is itself a JSON string nested inside the params.
        String params = "{\"business_no\":\"C1\",\"ccb_params\":\"{\\\"DragonPayParam\\\":\\\"p\\\"}\"}";
        CcbPayPlatform.nextData = "SUCCESS=Y";
        assertEquals(NCPPayResultStatus.SUCCESS.errCode(), pay(CCBDragonPay::new, params));
        // With nextData not set again, the platform gives no data, which counts as a cancel.
        assertEquals(NCPPayResultStatus.PAYERROR_BYCANCEL.errCode(), pay(CCBDragonPay::new, params));
    }

    @Test
    public void walletBranches() throws Exception {
        assertEquals(NCPPayResultStatus.WALLETPAY_URL_NULL.errCode(), pay(WmxyWalletPay::new, "{\"redirecturl\":\"\"}"));

        // With needalert Y, alertmsg is shown in a dialog first; idling lets the dialog appear,
        // and its neutral button counts as a cancel.
        new WmxyWalletPay().goToPay(activity, "{\"needalert\":\"Y\",\"alertmsg\":\"确认支付？\",\"redirecturl\":\"https://w/\"}", "APP1", "ACC1");
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals(NCPPayResultStatus.PAYERROR_BYCANCEL.errCode(), awaitResult());
        new WmxyWalletPay().goToPay(activity, "{\"needalert\":\"Y\",\"alertmsg\":\"确认支付？\",\"redirecturl\":\"https://w/\"}", "APP1", "ACC1");
        // Cancelling the dialog without pressing a button is a cancel too.
        ShadowDialog.getLatestDialog().cancel();
        assertEquals(NCPPayResultStatus.PAYERROR_BYCANCEL.errCode(), awaitResult());

        new WmxyWalletPay().goToPay(activity, "{\"redirecturl\":\"https://w/\"}", "APP1", "ACC1");
        // Without an alert, the wallet screen starts at once for result, with request code 4.
        assertEquals(4, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // sendPayResult feeds the wallet's answer in as an activity result; its JSON code
        // BALANCE_NOT_ENOUGH maps to that status.
        WmxyWalletPay.sendPayResult(activity, Activity.RESULT_OK,
                new Intent().putExtra("data", "{\"code\":\"BALANCE_NOT_ENOUGH\"}"));
        assertEquals(NCPPayResultStatus.BALANCE_NOT_ENOUGH.errCode(), awaitResult());
    }
}
