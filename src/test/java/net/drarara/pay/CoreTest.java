/*
 * Checks shared pieces without opening a screen: result message text, request signing, the result
 * broadcast, and the token check that asks the server PayTestBase starts.
 */
package net.drarara.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import java.util.HashMap;
import java.util.Map;
import net.drarara.pay.business.TokenChecker;
import net.drarara.pay.common.NCPPayResultStatus;
import net.drarara.pay.utils.SignUtil;
import org.junit.Test;

public class CoreTest extends PayTestBase {

    @Test
    public void errMsgAddsTheCodeToE2Messages() {
        assertEquals("支付成功", NCPPayResultStatus.SUCCESS.errMsg());
        // Some statuses carry their code in the message: CHECKBUSINESS_EXCEPTION gives
        // 查询订单状态失败(-15), while SUCCESS keeps plain text.
        assertEquals("查询订单状态失败(-15)", NCPPayResultStatus.CHECKBUSINESS_EXCEPTION.errMsg());
    }

    @Test
    public void signSortsNonEmptyParamsButSign() {
        Map<String, String> params = new HashMap<>();
        // The keys go in unsorted, with an empty value and an old sign, so the expected digest
        // only matches if sorting happens and both of those entries are dropped.
        params.put("b", "2");
        params.put("sign", "old");
        params.put("c", "");
        params.put("a", "1");
        // md5("a=1&b=2&key=k")
        assertEquals("f8f06afa2e241a36469b9dac959b3474", SignUtil.sign(params, "k"));
    }

    @Test
    public void resultBroadcastCarriesCodeAndTheServersMessageFirst() throws Exception {
        // sendResult uses the status's own message, and the third argument travels as the result
        // data.
        PayResultHelper.sendResult(app, NCPPayResultStatus.PAYFAIL, "A1");
        assertEquals(-99, awaitResult());
        Intent result = results.get(0);
        assertEquals("支付未成功(-99)", result.getStringExtra(PayResultHelper.EXTRA_PAY_RESULT_MSG));
        assertEquals("A1", result.getStringExtra(PayResultHelper.EXTRA_PAY_RESULT_DATA));

        // sendResultWithMessage puts the given message in place of the status text.
        PayResultHelper.sendResultWithMessage(app, NCPPayResultStatus.CHECKBUSINESS_ERROR_SERVER, "订单号为空", null);
        awaitResult();
        assertEquals("订单号为空", results.get(1).getStringExtra(PayResultHelper.EXTRA_PAY_RESULT_MSG));
    }

    @Test
    public void tokenCheckerAsksTheServer() throws Exception {
        TokenChecker checker = new TokenChecker(app);
        // A token signed with the settings key over user_token passes; a wrong sign or an empty
        // token fails. Setting a token also turns token checking on, and PayTestBase turns it off
        // again after each test.
        DrararaPay.setUserToken(app, "T1", SignUtil.sign(Map.of("user_token", "T1"), key), "example.com");
        assertTrue(DrararaPay.isCheckToken());
        assertTrue(checker.check("0"));
        DrararaPay.setUserToken(app, "T1", "wrong", "example.com");
        assertFalse(checker.check("0"));
        DrararaPay.setUserToken(app, "", "", "example.com");
        assertFalse(checker.check("0"));
    }
}
