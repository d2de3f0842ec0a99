/*
 * Starts a payment through CcbPayPlatform and waits for the outcome as a system broadcast.
 * startPay registers a CCBPayResultReceiver for both the result action and the cancel action, then
 * builds and launches the platform with APP_OR_H5_PAY. The receiver reports the result string, or
 * an empty string on cancel, through notifyResult. The payListener callbacks only log and show a
 * toast; they never call notifyResult.
 */
package net.drarara.pay.paymethodnew;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import com.ccb.ccbnetpay.message.CcbPayResultListener;
import com.ccb.ccbnetpay.platform.CcbPayPlatform;
import com.ccb.ccbnetpay.platform.Platform;

import java.util.Map;

import net.drarara.pay.utils.LogUtil;

/** 龙支付 */
public class CCBDragonPay extends NewPayMethod {

    /**
     * These action and extra names are what the receiver listens for, so whatever sends the
     * broadcasts must use the same strings.
     */
    public static final String arg_ccb_pay_data = "arg_ccb_pay_data";//交易返回数据
    public static final String action_ccb_pay_result = "action_ccb_pay_result";//交易结果广播
    public static final String action_sdk_cancel_finish_action = "sdk_cancel_finish_action";//取消支付通知广播
    public static final String arg_sdk_cancel_remind = "sdkremind";//取消支付通知携带的数据

    @Override
    public void startPay(String payParams) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(action_ccb_pay_result);
        intentFilter.addAction(action_sdk_cancel_finish_action);
        // The receiver is registered before pay(), so a broadcast sent during or right after the
        // payment is not missed; each call creates a new receiver.
        context.registerReceiver(new CCBPayResultReceiver(),intentFilter);
        LogUtil.d(tag, "注册建行龙支付结果广播接收");

        LogUtil.d(tag , "调起建行龙支付，参数："+payParams);
        CcbPayPlatform build = new CcbPayPlatform.Builder()
                .setActivity((Activity) getContext())
                .setListener(payListener)      // 支付结果监听器
                .setParams(payParams)    // 支付参数
                .setPayStyle(Platform.PayStyle.APP_OR_H5_PAY)   // 支付方式：App或H5
                .build();
        build.pay();
        LogUtil.d(tag , "调起建行支付界面，结束");
    }

    /**
     * 支付结果监听
     */
    CcbPayResultListener payListener = new CcbPayResultListener() {

        @Override
        public void onSuccess(Map<String, String> result) {
            //支付成功，打印返回参数
            LogUtil.d(tag, "成功 --" + result);

            // 遍历Map
            for (Map.Entry<String, String> entry : result.entrySet()) {
                LogUtil.d(tag, "key --" + entry.getKey() + "  value --" + entry.getValue());
            }
        }

        @Override
        public void onFailed(String message) {
            //支付失败，提示失败信息
            LogUtil.d(tag, "失败 --" + message);
            // A failure shows the message as a toast but does not end the flow here; the outcome
            // still comes only from the broadcasts.
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

        }
    };

    class CCBPayResultReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // It unregisters on the first broadcast of either action, so it handles one outcome
            // per startPay call.
            context.unregisterReceiver(this);
            if(action_ccb_pay_result.equals(intent.getAction())){
                //支付结果广播处理
                String data = intent.getStringExtra(arg_ccb_pay_data);
                LogUtil.d(tag,"收到龙支付结果："+data);
                notifyResult(data);
            }else if(action_sdk_cancel_finish_action.equals(intent.getAction())){
                //取消支付广播处理
                LogUtil.d(tag,"收到龙支付取消支付通知");
                String sdkRemind = intent.getStringExtra(arg_sdk_cancel_remind);
                LogUtil.d(tag,"收到龙支付结果："+sdkRemind);
                LogUtil.d(tag,"取消支付，返回空字符串");
                // A cancel is reported as an empty string and not as an error status, so whatever
                // receives notifyResult must read "" as a cancellation.
                notifyResult("");
            }
        }
    }
}
