/*
 * Launches CCB Dragon Pay through CcbPayPlatform and learns the outcome from broadcasts. goToPay
 * saves business_no, takes DragonPayParam from the nested ccb_params JSON string, and registers a
 * CCBDragonReceiver for both the result action and the cancel action. It then builds the platform
 * in APP_OR_H5_PAY style and starts it. The receiver unregisters on the first broadcast: non-empty
 * result data is checked through checkPayResult, while empty data or the cancel action is reported
 * as PAYERROR_BYCANCEL. The SDK listener only logs or shows a toast and never notifies
 * PayResultHelper.
 */
package net.drarara.pay.paymethod;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.ccb.ccbnetpay.message.CcbPayResultListener;
import com.ccb.ccbnetpay.platform.CcbPayPlatform;
import com.ccb.ccbnetpay.platform.Platform;

import java.util.Map;

import net.drarara.pay.PayResultHelper;
import net.drarara.pay.common.NCPPayResultStatus;
import net.drarara.pay.paymethod.base.BasePay;
import net.drarara.pay.utils.LogUtil;
import net.drarara.pay.utils.PrefsUtil;

/**
 * 建行 龙支付
 */
public class CCBDragonPay extends BasePay {

    //建行龙支付结果action
    public final static String action_ccb_pay_result = "action_ccb_pay_result";
    //服务传递数据的key
    public static final String arg_ccb_pay_data = "arg_ccb_pay_data";
    // 服务传递取消支付的key
    public static final String arg_sdk_cancel_remind = "sdkremind";
    //取消支付广播动作
    public static final String action_sdk_cancel_finish_action = "sdk_cancel_finish_action";
    private String appId;
    private String accCode;
    /**
     * Kept so that the listener's Toast and the Activity cast in goToPay use the caller's context.
     */
    private Context context;

    protected final String tag = this.getClass().getSimpleName();
    /**
     * Neither callback calls PayResultHelper: onFailed only shows its message as a toast and
     * onSuccess only logs the map. The caller receives an outcome only through CCBDragonReceiver.
     */
    CcbPayResultListener payResultListener = new CcbPayResultListener() {
        public void onFailed(String sdk_cancel_remind) {
            LogUtil.d(tag, "失败 --" + sdk_cancel_remind);
            Toast.makeText(context, sdk_cancel_remind, Toast.LENGTH_SHORT).show();
        }

        public void onSuccess(Map<String, String> map) {
            LogUtil.d(tag, "成功 --" + map);
            for (Map.Entry<String, String> entry : map.entrySet()) {
                LogUtil.d(tag, "key --" + entry.getKey() + "  value --" + entry.getValue());
            }
        }
    };

    @Override
    public void goToPay(Context context, String payParamStr, String appId, String accCode) {
        this.context = context;
        this.appId = appId;
        this.accCode = accCode;
        LogUtil.d("xq_sample_pay",tag+",CCBDragon goToPay-->payParamStr:"+payParamStr+",appid:"+appId+",acccode:"+accCode);

        JSONObject payInfo = JSONObject.parseObject(payParamStr);
        // The order number key here is "business_no", unlike "businessno" in AliPay and BankPay or
        // "ORDERSEQ" in BestPay; all are saved under the same preferences key.
        PrefsUtil.putString(context,"xq_drarara_pay_businessno",payInfo.getString("business_no"));
        String ccb_params = payInfo.getString("ccb_params");


        // ccb_params holds JSON text of its own, so it is parsed a second time; DragonPayParam is
        // then passed to the SDK unchanged.
        JSONObject json = JSONObject.parseObject(ccb_params);
        String DragonPayParam = json.getString("DragonPayParam");
        LogUtil.d(tag, "调起建行龙支付，参数：" + DragonPayParam);

        IntentFilter filter = new IntentFilter();
        filter.addAction(action_ccb_pay_result);
        filter.addAction(action_sdk_cancel_finish_action);
        // No reference to this receiver is kept, so only the receiver itself can unregister it,
        // which it does in onReceive.
        context.registerReceiver(new CCBDragonReceiver(), filter);
        LogUtil.d(tag, "注册建行龙支付结果广播接收");
        // setActivity needs an Activity, so goToPay must be given one or this cast throws.
        CcbPayPlatform build = new CcbPayPlatform.Builder().setActivity((Activity) this.context).setListener(payResultListener).
                setParams(DragonPayParam).setPayStyle(Platform.PayStyle.APP_OR_H5_PAY).build();
        build.pay();
        LogUtil.d(tag, "调起建行支付界面，结束");
    }

    class CCBDragonReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistered before the action is checked, so whichever of the result or cancel
            // broadcasts arrives first is the only one handled.
            context.unregisterReceiver(this);

            String action = intent.getAction();
            if (action_ccb_pay_result.equals(action)) {
                String ccbpayData = intent.getStringExtra(arg_ccb_pay_data);
                LogUtil.d(tag,"收到龙支付结果："+ccbpayData);
                // A missing or empty result string counts as the user cancelling.
                if (TextUtils.isEmpty(ccbpayData)) {
                    PayResultHelper.notifyResult(context, NCPPayResultStatus.PAYERROR_BYCANCEL,null);
                } else {
                    //获取订单号并查询支付结果
                    String businessNo = PrefsUtil.getString(context,"xq_drarara_pay_businessno");

                    checkPayResult(context,businessNo,CCBDragonPay.this.appId,accCode,true);

                }
            } else if(action_sdk_cancel_finish_action.equals(action)){//用户取消龙支付
                LogUtil.d(tag, "收到龙支付取消支付通知");
                // The cancel text is only logged; the reported outcome is PAYERROR_BYCANCEL
                // whatever the text says.
                String sdk_cancel_remind = intent.getStringExtra(arg_sdk_cancel_remind);
                LogUtil.d(tag, "收到龙支付结果：" + sdk_cancel_remind);
                LogUtil.d(tag, "取消支付，返回空字符串");
                PayResultHelper.notifyResult(context, NCPPayResultStatus.PAYERROR_BYCANCEL,null);
            }
        }
    }
}
