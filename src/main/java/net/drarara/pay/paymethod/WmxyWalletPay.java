/*
 * Runs a wallet payment through a web page. goToPay parses the JSON parameters and may ask the
 * user to confirm first. openPayUrl then registers a one-shot local broadcast receiver and opens
 * the URL in WebViewActivity. When the page finishes, the static sendPayResult turns the activity
 * result into a broadcast carrying a JSON string, and the receiver maps it to a cancel, a balance
 * shortfall or an order check. goToPay fills the appId, accCode and mContext fields, and the
 * callbacks read them later, so goToPay must run before any callback fires.
 */
package net.drarara.pay.paymethod;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import net.drarara.pay.PayResultHelper;
import net.drarara.pay.common.NCPPayResultStatus;
import net.drarara.pay.paymethod.base.BasePay;
import net.drarara.pay.utils.LogUtil;
import net.drarara.pay.utils.PrefsUtil;
import net.drarara.pay.webview.WebViewActivity;

/** 钱包支付方式 */
public class WmxyWalletPay extends BasePay {

    private static final String logTag = WmxyWalletPay.class.getSimpleName();
    private String appId;
    private String accCode;
    /**
     * sendPayResult and the receiver in openPayUrl both use these two constants, so the broadcast
     * only reaches the receiver while they match.
     */
    public static final String WALLETPAY_RESULT_ACTION = "walletPayResultAction";
    public static final String WALLETPAY_RESULT_DADTA = "walletPayResultData";

    // 将页面返回的钱包支付结果以本地广播转发，非RESULT_OK时按取消处理
    public static void sendPayResult(Context context,int resultCode,Intent data){
        LogUtil.d(logTag , "钱包支付结果：resultCode="+resultCode);
        Intent intent = new Intent(WALLETPAY_RESULT_ACTION);
        if(Activity.RESULT_OK == resultCode){
            // On success the page's "data" extra is passed through unchanged, as the JSON string
            // that the receiver parses.
            intent.putExtra(WALLETPAY_RESULT_DADTA,data.getStringExtra("data"));
        }else{
            // Any other result code, for example RESULT_CANCELED (0), becomes {"code":"CANCEL"}
            // with no orderNo, which the receiver maps to PAYERROR_BYCANCEL.
            JSONObject jo = new JSONObject();
            jo.put("code","CANCEL");
            intent.putExtra(WALLETPAY_RESULT_DADTA,jo.toJSONString());
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void openPayUrl(final String redirectUrl){
        // A null or empty redirect URL reports WALLETPAY_URL_NULL and opens nothing, so no
        // receiver is left registered.
        if(TextUtils.isEmpty(redirectUrl)){
            PayResultHelper.sendResult(mContext, NCPPayResultStatus.WALLETPAY_URL_NULL, null);
        }else {
            IntentFilter filter = new IntentFilter();
            filter.addAction(WALLETPAY_RESULT_ACTION);
            // The receiver is registered before the page opens, so the result broadcast cannot
            // arrive before anyone is listening.
            LocalBroadcastManager.getInstance(mContext).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // It unregisters on the first broadcast, so each openPayUrl call handles
                    // exactly one result.
                    LocalBroadcastManager.getInstance(mContext).unregisterReceiver(this);
                    String data = intent.getStringExtra(WALLETPAY_RESULT_DADTA);
                    LogUtil.d(logTag,"钱包支付结果："+data);
                    JSONObject jo = JSONObject.parseObject(data);
                    String code = jo.getString("code");
                    String orderNo = jo.getString("orderNo");

                    // Only CANCEL and BALANCE_NOT_ENOUGH are handled here; any other code,
                    // including a missing one, falls through to checkPayResult.
                    if ("CANCEL".equals(code)){
                        PayResultHelper.sendResult(mContext, NCPPayResultStatus.PAYERROR_BYCANCEL,null);
                    }else if ("BALANCE_NOT_ENOUGH".equals(code)){
                        PayResultHelper.sendResultWithMessage(mContext, NCPPayResultStatus.BALANCE_NOT_ENOUGH,"",null);

                    }else{

                        // Any other code passes the orderNo from the same JSON, together with the
                        // appId and accCode stored by goToPay, to checkPayResult to settle the
                        // outcome.
                        checkPayResult(mContext, orderNo,appId,accCode ,false);
                    }
                }
            },filter);
            LogUtil.d(logTag,"打开url："+redirectUrl);

            // The cast requires goToPay to have been given an Activity context.
            WebViewActivity.open((Activity) mContext,"",redirectUrl,4);
        }
    }

    /**
     * Set by goToPay and read by the dialog and broadcast callbacks after goToPay returns.
     */
    public Context mContext;

    @Override
    public void goToPay(Context context, String payParamStr,String _appId,String _accCode) {
        // These fields are stored first because the asynchronous callbacks read them later.
        this.mContext = context;
        this.appId = _appId;
        this.accCode = _accCode;
        LogUtil.d("xq_drarara_pay" , logTag+",WalletPay goToPay-->payParamStr:"+payParamStr+","+"appid:"+appId+",acccode:"+accCode);
        // payParamStr is a JSON object with the keys needalert, alertmsg and redirecturl.
        JSONObject jo = JSONObject.parseObject(payParamStr);
        String needAlert = jo.getString("needalert");
        String alertMsg = jo.getString("alertmsg");
        final String redirectUrl = jo.getString("redirecturl");
        // Only the exact string "Y" shows the confirmation; any other value, or a missing key,
        // opens the URL directly.
        if("Y".equals(needAlert)){
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(alertMsg);
            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openPayUrl(redirectUrl);
                }
            });
            // The "否" button and dismissing the dialog (back key or an outside tap) both report
            // PAYERROR_BYCANCEL, so every way out of the dialog yields one result.
            builder.setNeutralButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PayResultHelper.sendResult(mContext, NCPPayResultStatus.PAYERROR_BYCANCEL,null);
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    PayResultHelper.sendResult(mContext, NCPPayResultStatus.PAYERROR_BYCANCEL,null);
                }
            });
            builder.show();
        }else{
            openPayUrl(redirectUrl);
        }
    }
}
