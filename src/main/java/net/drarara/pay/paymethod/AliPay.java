/*
 * Runs an Alipay payment and maps its result code to an outcome. goToPay stores context, appId,
 * accCode and the order's businessno, then calls the blocking PayTask.pay on a worker thread and
 * posts the raw result string to resultHandler. The handler reads those stored fields, so goToPay
 * must run first. Status 9000 is confirmed on the server through BasePay.checkPayResult; other
 * statuses go straight to PayResultHelper.
 */
package net.drarara.pay.paymethod;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;

import net.drarara.pay.PayResultHelper;
import net.drarara.pay.common.NCPPayResultStatus;
import net.drarara.pay.paymethod.base.BasePay;
import net.drarara.pay.utils.LogUtil;
import net.drarara.pay.utils.PrefsUtil;

/**
 * 支付宝 支付工具类
 */
public class AliPay extends BasePay{

    /**
     * Set only in goToPay and read later by resultHandler; it stays null until goToPay has run.
     */
    public Context context ;

    private final String tag = this.getClass().getSimpleName();
    private String appId;
    private String accCode;


    /**
     * The no-argument Handler binds to the Looper of the thread that creates this AliPay, so
     * results are handled on that thread, which must have a Looper.
     */
    private Handler resultHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1: {
                    AlipayResult result = new AlipayResult((String) msg.obj);

                    //获取支付结果信息
                    String resultStatus = result.getResultStatus();
                    LogUtil.d("xq_sample_pay",tag+",支付宝支付结果code="+resultStatus+",支付宝支付memo="+result.getMemo()+",支付宝支付result="+result.getResult());
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        LogUtil.d("xq_sample_pay",tag+",支付宝支付成功");
                        // Reads back the order number that goToPay saved before launching the SDK.
                        String businessNo = PrefsUtil.getString(context,"xq_drarara_pay_businessno");

                        // Passes false as the last flag; the broadcast-driven BestPay and
                        // CCBDragonPay pass true.
                        checkPayResult(context,businessNo,appId,accCode,false);

                    } else {
                        // 该笔订单支付结果未知，支付宝仍在处理中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            LogUtil.d("xq_sample_pay",tag+",支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）");
                            PayResultHelper.notifyResult(context, NCPPayResultStatus.ALIPAY_INPROCESS, null);
                        }else if(TextUtils.equals(resultStatus, "6001")){
                            LogUtil.d("xq_sample_pay",tag+",用户取消支付宝支付");
                            PayResultHelper.notifyResult(context, NCPPayResultStatus.PAYERROR_BYCANCEL, null);
                        } else {
                            LogUtil.d("xq_sample_pay",tag+",支付宝支付失败");
                            PayResultHelper.notifyResult(context, NCPPayResultStatus.ALIPAY_ERROR, null);
                        }
                    }
                    break;
                }
            }
        }

    };

    @Override
    public void goToPay(Context context, String payParamStr, String appId, String accCode) {
        this.context = context;
        this.appId = appId;
        this.accCode = accCode;

        // Expects a JSON object with "alipayparam", the string handed to the SDK, and
        // "businessno", the order number.
        JSONObject object = JSONObject.parseObject(payParamStr);
        final String alipayParam = object.getString("alipayparam");
        LogUtil.d("xq_sample_pay",tag+",发起支付宝参数--->"+alipayParam);
        // Saved before launching because the handler reads the order number from preferences, not
        // from a field.
        PrefsUtil.putString(context,"xq_drarara_pay_businessno",object.getString("businessno"));

        // PayTask.pay blocks until the user finishes, so it runs off the calling thread; its
        // result is posted as a Message with what=1, the only case the handler handles.
        new Thread(){
            @Override
            public void run() {
                // The context must be an Activity; otherwise the cast throws inside this worker
                // thread.
                PayTask alipay = new PayTask((Activity)context);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(alipayParam,true);

                android.os.Message msg = new android.os.Message();
                msg.what = 1;
                msg.obj = result;
                resultHandler.sendMessage(msg);
            }
        }.start();

    }
}
