/*
 * Launches an app payment through IWXAPI. startPay copies the JSON parameters into a PayReq,
 * registers a WXPayResultReceiver, registers the app id and sends the request. The result arrives
 * as a broadcast on the action shared with net.drarara.pay.paymethod.WXPay. It carries a Bundle,
 * which the receiver turns back into a PayResp and reports as JSON through notifyResult.
 */
package net.drarara.pay.paymethodnew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import net.drarara.pay.common.NCPPayResultStatus;
import net.drarara.pay.utils.LogUtil;

/** 微信支付方式 */
public class WXPay extends NewPayMethod{

    /**
     * Static state visible to other classes. sReceiver holds the receiver from the latest startPay
     * call, and isUnregister is set to true once a receiver removes itself.
     */
    public static WXPayResultReceiver sReceiver;
    public static boolean isUnregister = false;

    /**
     * This reuses the action name of net.drarara.pay.paymethod.WXPay, so any broadcast with that
     * action reaches this receiver.
     */
    public static final String wx_pay_result_action = net.drarara.pay.paymethod.WXPay.ReceiverActionName;
    public static final String wx_pay_result_data = "new.drarara.action.wxpay.broadcast.Extra.data";
    @Override
    public NCPPayResultStatus checkInstalled() {
        boolean installed = WXAPIFactory.createWXAPI(context, null).isWXAppInstalled();
        return installed? super.checkInstalled():NCPPayResultStatus.WXPAY_UNINSTALL;
    }

    @Override
    public void startPay(String payParams) {
        LogUtil.d(tag , "微信支付参数--->"+payParams);
        // The keys are lower-case: appid, partnerid, prepayid, package, noncestr, timestamp and
        // sign; package goes into packageValue.
        JSONObject object = JSONObject.parseObject(payParams);
        PayReq request = new PayReq();
        request.appId = object.getString("appid");
        request.partnerId = object.getString("partnerid");
        request.prepayId= object.getString("prepayid");
        request.packageValue = object.getString("package");
        request.nonceStr= object.getString("noncestr");
        request.timeStamp= object.getString("timestamp");
        request.sign= object.getString("sign");
        LogUtil.d(tag, "weixin appId :" + request.appId);


        sReceiver = new WXPayResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(wx_pay_result_action);
        // The receiver is registered before sendReq, so the result broadcast is not missed.
        context.registerReceiver(sReceiver,filter);
        LogUtil.d(tag, ",注册微信APP支付结果广播");

        IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
        // The app id from the parameters is registered on every call, before the request is sent.
        msgApi.registerApp(request.appId);
        msgApi.sendReq(request);
        LogUtil.d(tag, ",=========================调起微信=========================");
    }

    public class WXPayResultReceiver extends BroadcastReceiver{

        WXPayResultReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d(tag , "WXResultBroadcastReceiver,action--->"+action);
            if(wx_pay_result_action.equals(action))
            {
                // It unregisters only on the matching action, then sets isUnregister so that other
                // code can tell the receiver is gone.
                context.unregisterReceiver(this);
                isUnregister = true;
                Bundle msgExt = intent.getBundleExtra(wx_pay_result_data);
                LogUtil.d(tag , "微信支付结果--->"+msgExt.toString());
                //由广播携带的Bundle还原微信支付响应
                PayResp resp = new PayResp();
                resp.fromBundle(intent.getBundleExtra(wx_pay_result_data));

                JSONObject object = new JSONObject();
                // A null or empty returnKey or errStr becomes "", so the JSON always has both
                // keys; errCode and type are copied as numbers.
                object.put("returnKey", TextUtils.isEmpty(resp.returnKey)? "":resp.returnKey);
                object.put("errStr", TextUtils.isEmpty(resp.errStr)? "":resp.errStr);
                object.put("errCode",resp.errCode);
                object.put("type",resp.getType());
                notifyResult(object.toJSONString());
            }
        }
    }
}
