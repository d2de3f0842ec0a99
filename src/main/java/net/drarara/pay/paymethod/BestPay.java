/*
 * Starts a BestPay payment and learns its outcome from a broadcast. goToPay registers a new
 * BestPayReceiver for ReceiverActionName on the given context, saves ORDERSEQ as the order number,
 * flattens the parameter JSON into a key=value& string and hands it to PaymentTask. The receiver
 * unregisters itself on its first broadcast. RESULT_CANCELED is reported as a user cancel; any
 * other code triggers checkPayResult with the appId and accCode stored by goToPay.
 */
package net.drarara.pay.paymethod;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alibaba.fastjson.JSONObject;
import com.bestpay.app.PaymentTask;

import java.util.Iterator;

import net.drarara.pay.PayResultHelper;
import net.drarara.pay.common.NCPPayResultStatus;
import net.drarara.pay.paymethod.base.BasePay;
import net.drarara.pay.utils.LogUtil;
import net.drarara.pay.utils.PrefsUtil;

public class BestPay extends BasePay {

    private final String tag=this.getClass().getSimpleName();
    /**
     * Static, so each goToPay replaces it with the newest receiver instance.
     */
    public static BestPayReceiver receiver;
    public static String ReceiverActionName="new.drarara.action.bestpay.broadcast.result";
    public static String ReceiverExtraName="new.drarara.action.bestpay.broadcast.Extra.code";

    private String appId;
    private String accCode;

    @Override
    public void goToPay(Context context, final String payParamStr, String appId, String accCode) {

        this.appId = appId;
        this.accCode = accCode;
        LogUtil.d("xq_sample_pay",tag+",bestpay goToPay-->payParamStr:"+payParamStr+",appid:"+appId+",acccode:"+accCode);
        // IntentFilter为一组过滤条件的封装
        receiver=new BestPayReceiver();
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction(ReceiverActionName);
        //在当前Activity上注册广播
        context.registerReceiver(receiver, myIntentFilter);
        LogUtil.d("xq_sample_pay",tag+",注册翼支付结果广播");
        // The context must be an Activity for this cast, and it is also the context the receiver
        // is registered on.
        PaymentTask payTask = new PaymentTask((Activity)context);
        StringBuffer sb = new StringBuffer();

        JSONObject payInfo = JSONObject.parseObject(payParamStr);
        PrefsUtil.putString(context,"xq_drarara_pay_businessno",payInfo.getString("ORDERSEQ"));
        // Order follows the keySet of JSONObject; e.g. {"A":"1","B":"2"} builds "A=1&B=2&" and
        // deleteCharAt then drops the final "&". An empty object leaves sb empty, so
        // deleteCharAt(-1) throws StringIndexOutOfBoundsException.
        Iterator<String> it = payInfo.keySet().iterator();
        while(it.hasNext()){
            String key = it.next();
            sb.append(key).append("=").append(payInfo.get(key)).append("&");
        }
        payTask.pay(sb.deleteCharAt(sb.length() - 1).toString());
        // sb was already trimmed by deleteCharAt, so this logs the exact string passed to pay.
        LogUtil.d("xq_sample_pay",tag+",请求参数："+sb.toString());
        LogUtil.d("xq_sample_pay",tag+",=========================发起翼支付=========================");
    }

    /**
     *  自定义广播接受发起支付结果返回
     */
    class BestPayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d("xq_sample_pay","BestPayResultBroadcastReceiver,action--->"+action);

            if(BestPay.ReceiverActionName.equals(action)) {
                LogUtil.d("xq_sample_pay","BestPayResultBroadcastReceiver,Activity="+context);
                // Unregisters before handling so that one registration handles only one result
                // broadcast.
                context.unregisterReceiver(this);
                LogUtil.d("xq_sample_pay","BestPayResultBroadcastReceiver,---unregisterReceiver------------");

                // A missing extra yields -99999, which is not RESULT_CANCELED (0), so it is
                // treated like a result and checked on the server.
                int resultcode=intent.getIntExtra(ReceiverExtraName,-99999);
                LogUtil.d("xq_sample_pay",tag+",翼支付结果回调code:"+resultcode);

                if(resultcode==Activity.RESULT_CANCELED){
                    PayResultHelper.notifyResult(context, NCPPayResultStatus.PAYERROR_BYCANCEL,null);
                }else{
                    //获取订单号并查询支付结果
                    String businessNo = PrefsUtil.getString(context,"xq_drarara_pay_businessno");

                    // Passes true as the last flag, as CCBDragonPay does; AliPay and BankPay pass
                    // false.
                    checkPayResult(context,businessNo,BestPay.this.appId,accCode,true);
                }

            }
        }
    }






}
