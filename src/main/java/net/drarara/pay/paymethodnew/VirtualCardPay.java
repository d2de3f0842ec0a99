/*
 * Runs a virtual card payment in WebViewActivity and returns the page's result string unchanged
 * through notifyResult. startPay parses needalert, alertmsg and redirecturl and may confirm with a
 * dialog first. openPayUrl then registers a one-shot local receiver before opening the page. The
 * static sendPayResult turns the page's activity result into the broadcast that this receiver
 * waits for. Both sides meet on VIRTUAL_CARD_PAY_RESULT_ACTION and VIRTUAL_CARD_RESULT_DATA.
 */
package net.drarara.pay.paymethodnew;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;

import net.drarara.pay.PayResultHelper;
import net.drarara.pay.common.NCPPayResultStatus;
import net.drarara.pay.utils.LogUtil;
import net.drarara.pay.utils.PrefsUtil;
import net.drarara.pay.webview.WebViewActivity;

/** 虚拟卡支付支付 */
public class VirtualCardPay extends NewPayMethod {

    private static final String logTag = VirtualCardPay.class.getSimpleName();
    //回调广播
    public static final String VIRTUAL_CARD_PAY_RESULT_ACTION = "virtualCardPayResultAction";
    //回调广播data参数值
    public static final String VIRTUAL_CARD_RESULT_DATA = "virtualCardPayResultData";

    // 将页面返回的虚拟卡支付结果以本地广播转发，非RESULT_OK时按取消处理
    public static void sendPayResult(Context context,int resultCode,Intent data){
        LogUtil.d(logTag , "虚拟卡支付结果：resultCode="+resultCode);
        Intent intent = new Intent(VIRTUAL_CARD_PAY_RESULT_ACTION);
        // On RESULT_OK the page's "data" extra is forwarded as it is.
        if(Activity.RESULT_OK == resultCode){
            intent.putExtra(VIRTUAL_CARD_RESULT_DATA,data.getStringExtra("data"));
        }else{
            // Any other result code sends {"code":"CANCEL","orderNo":...}, where orderNo is the
            // business number stored in preferences under xq_drarara_pay_businessno, so the
            // cancellation still names the order.
            JSONObject jo = new JSONObject();
            jo.put("code","CANCEL");
            jo.put("orderNo", PrefsUtil.getString(context, "xq_drarara_pay_businessno"));
            intent.putExtra(VIRTUAL_CARD_RESULT_DATA,jo.toJSONString());
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void openPayUrl(final String redirectUrl){
        IntentFilter filter = new IntentFilter();
        filter.addAction(VIRTUAL_CARD_PAY_RESULT_ACTION);
        // The receiver is registered before the page opens, so the result cannot be broadcast
        // ahead of the listener. The JSON is not parsed here; whoever receives notifyResult
        // interprets it.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // It removes itself after the first result, so one openPayUrl call handles one
                // payment.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                String data = intent.getStringExtra(VIRTUAL_CARD_RESULT_DATA);
                LogUtil.d(logTag,"虚拟卡支付结果："+data);
                notifyResult(data);
            }
        },filter);
        LogUtil.d(logTag,"打开url："+redirectUrl);
        // getContext() must be an Activity because of this cast.
        WebViewActivity.open((Activity) getContext(),"",redirectUrl,5);
    }

    @Override
    public void startPay(String payParams) {
        LogUtil.d(logTag , "虚拟卡支付参数--->"+payParams);
        JSONObject jo = JSONObject.parseObject(payParams);
        String needAlert = jo.getString("needalert");
        String alertMsg = jo.getString("alertmsg");
        final String redirectUrl = jo.getString("redirecturl");
        // Only "Y" shows the dialog; any other value opens the page at once.
        if("Y".equals(needAlert)){
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(alertMsg);
            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openPayUrl(redirectUrl);
                }
            });
            // The "否" button and cancelling the dialog both report PAYERROR_BYCANCEL through
            // PayResultHelper, not through notifyResult.
            builder.setNeutralButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PayResultHelper.sendResult(getContext(), NCPPayResultStatus.PAYERROR_BYCANCEL,null);
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    PayResultHelper.sendResult(getContext(), NCPPayResultStatus.PAYERROR_BYCANCEL,null);
                }
            });
            builder.show();
        }else{
            openPayUrl(redirectUrl);
        }
    }
}
