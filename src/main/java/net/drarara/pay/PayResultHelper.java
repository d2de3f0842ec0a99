/*
 * Packs a payment outcome into a broadcast on ACTION_PAY_RESULT that carries a status code, a
 * message and caller data. Every public entry funnels into sendResultWithMessage, so receivers
 * always get all three extras.
 */
package net.drarara.pay;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import net.drarara.pay.common.NCPPayResultStatus;

/** 以广播送出支付结果，商户应用或页面的EcardPayJsMethod接收 */
public class PayResultHelper {

    // 支付结果广播的Action
    public static String ACTION_PAY_RESULT = "new.drarara.broadcast.action.pay.result";
    // 支付结果广播中结果码的key
    public static String EXTRA_PAY_RESULT_CODE = "new.drarara.broadcast.data.pay.result.code";
    // 支付结果广播中提示信息的key
    public static String EXTRA_PAY_RESULT_MSG = "new.drarara.broadcast.data.pay.result.msg";
    // 支付结果广播中结果数据的key
    public static String EXTRA_PAY_RESULT_DATA = "new.drarara.broadcast.data.pay.result.data";

    public static void sendResult(Context context, NCPPayResultStatus status, String data) {
        // A null message makes the broadcast use the status's own text.
        sendResultWithMessage(context, status, null, data);
    }

    /**
     * Alias of sendResult and behaves identically.
     */
    public static void notifyResult(Context context, NCPPayResultStatus status, String data) {
        sendResult(context, status, data);
    }

    public static void sendResultWithMessage(Context context, NCPPayResultStatus status, String message, String data) {
        Intent intent = new Intent(ACTION_PAY_RESULT);
        intent.putExtra(EXTRA_PAY_RESULT_CODE, status.errCode());
        // A null or empty message falls back to status.errMsg(), so the message extra always holds
        // text from one source or the other.
        intent.putExtra(EXTRA_PAY_RESULT_MSG, TextUtils.isEmpty(message) ? status.errMsg() : message);
        intent.putExtra(EXTRA_PAY_RESULT_DATA, data);
        // The intent names only an action, so every receiver registered for ACTION_PAY_RESULT,
        // such as EcardPayJsMethod, gets it.
        context.sendBroadcast(intent);
    }
}
