/*
 * Starts a payment through PayTask on a background thread, because pay blocks until the user
 * finishes. It then repackages the parsed AlipayResult as JSON and hands it to notifyResult on the
 * main thread.
 */
package net.drarara.pay.paymethodnew;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;

import net.drarara.pay.paymethod.AlipayResult;
import net.drarara.pay.utils.LogUtil;

/** 支付宝支付方式 */
public class AliPay extends NewPayMethod {

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Backslash-escapes double quotes in a field, so a"b becomes a\"b, before the field is put
     * into the result JSON.
     */
    private String escapeQuotes(String s) {
        return s.replace("\"", "\\\"");
    }

    @Override
    public void startPay(final String payParams) {
        LogUtil.d(tag, "发起支付宝参数--->" + payParams);
        LogUtil.d(tag, "发起支付宝参数1--->" + payParams);

        new Thread() {
            @Override
            public void run() {
                PayTask alipay = new PayTask((Activity) context);
                final String result = alipay.pay(payParams, true);
                LogUtil.d(tag, "支付宝结果参数--->" + result);

                final AlipayResult alipayResult = new AlipayResult(result);
                final JSONObject object = new JSONObject();
                object.put("memo", escapeQuotes(alipayResult.getMemo()));
                object.put("resultStatus", escapeQuotes(alipayResult.getResultStatus()));
                object.put("result", escapeQuotes(alipayResult.getResult()));
                LogUtil.d(AliPay.this.tag , "支付宝结果参数json--->"+object.toJSONString());
                // notifyResult is posted to the main looper, so listeners run on the UI thread and
                // not on the worker thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyResult(object.toJSONString());
                    }
                });
            }
        }.start();
    }
}
