/*
 * Handles a bank card payment with no client SDK step: it saves the order's businessno and at once
 * asks BasePay.checkPayResult for the server-side status.
 */
package net.drarara.pay.paymethod;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import net.drarara.pay.paymethod.base.BasePay;
import net.drarara.pay.utils.LogUtil;
import net.drarara.pay.utils.PrefsUtil;

/**
 * 银行卡支付工具类
 */
public class BankPay extends BasePay {



    public Context context ;
    private final String tag = this.getClass().getSimpleName();
    private String appId;
    private String accCode;

    @Override
    public void goToPay(Context context, String payParamStr, String appId, String accCode) {
        this.context = context;
        this.appId = appId;
        this.accCode = accCode;

        LogUtil.d("xq_sample_pay",tag+",BankPay goToPay-->payParamStr:"+payParamStr+",appid:"+appId+",acccode:"+accCode);
        JSONObject payInfo = JSONObject.parseObject(payParamStr);
        String businessNo = payInfo.getString("businessno");

        // Uses the same preferences key as the other pay methods, so each new order overwrites the
        // previous one; the false flag matches AliPay.
        PrefsUtil.putString(context,"xq_drarara_pay_businessno",businessNo);
        checkPayResult(context,businessNo,appId,accCode,false);
    }

}
