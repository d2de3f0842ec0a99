/*
 * Base for the legacy payment channels. Subclasses launch a channel in goToPay. checkPayResult
 * then asks the platform server for the order's state on a background thread and publishes it
 * through PayResultHelper, which EcardPayJsMethod relays to the page. Each check sends exactly one
 * result broadcast, whatever happens.
 */
package net.drarara.pay.paymethod.base;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

import net.drarara.pay.PayResultHelper;
import net.drarara.pay.business.PlatformRequest;
import net.drarara.pay.common.NCPPayResultStatus;
import net.drarara.pay.utils.BackgroundTaskUtils;
import net.drarara.pay.utils.LogUtil;

/** 支付方式基类 */
public abstract class BasePay {

    /**
     * Launches the channel with the page-supplied parameter string and identifiers.
     */
    public abstract void goToPay(Context context, String payParamStr, String appId, String accCode);

    /**
     * 后台向支付平台查询订单状态，以PayResultHelper送出结果。
     * retryUnpaid：支付渠道以广播返回时平台可能还未收到渠道通知，未支付时隔1秒再查，最多查3次
     */
    public void checkPayResult(final Context context, final String businessNo, final String appId,
                               final String accCode, final boolean retryUnpaid) {
        // Runs off the calling thread because PlatformRequest does blocking network I/O.
        BackgroundTaskUtils.execute(new Runnable() {
            @Override
            public void run() {
                NCPPayResultStatus status;
                String message = null;
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("business_no", businessNo);
                    params.put("app_id", appId);
                    params.put("acc_code", accCode);
                    JSONObject answer = PlatformRequest.post(context, "order/query", params);
                    // The first query counts as attempt 1, so at most two retries follow, each
                    // after a one-second sleep. For example, replies of PAYFAIL, PAYFAIL, SUCCESS
                    // end on the third reply. Without retryUnpaid the first reply is final.
                    for (int i = 1; retryUnpaid && i < 3
                            && answer.getIntValue("code") == NCPPayResultStatus.PAYFAIL.errCode(); i++) {
                        Thread.sleep(1000);
                        answer = PlatformRequest.post(context, "order/query", params);
                    }
                    // Only SUCCESS, PAYFAIL and CHECKBUSINESS_FORBIDDEN pass through as they are.
                    // Any other code becomes a server error that carries the server's msg, which
                    // replaces the status text when it is non-empty.
                    int code = answer.getIntValue("code");
                    if (code == NCPPayResultStatus.SUCCESS.errCode()) {
                        status = NCPPayResultStatus.SUCCESS;
                    } else if (code == NCPPayResultStatus.PAYFAIL.errCode()) {
                        status = NCPPayResultStatus.PAYFAIL;
                    } else if (code == NCPPayResultStatus.CHECKBUSINESS_FORBIDDEN.errCode()) {
                        status = NCPPayResultStatus.CHECKBUSINESS_FORBIDDEN;
                    } else {
                        status = NCPPayResultStatus.CHECKBUSINESS_ERROR_SERVER;
                        message = answer.getString("msg");
                    }
                } catch (Exception e) {
                    LogUtil.d("xq_sample_pay", "查询订单状态异常：" + e);
                    status = NCPPayResultStatus.CHECKBUSINESS_EXCEPTION;
                }
                // businessNo is sent as the result data, so receivers can tell which order the
                // result belongs to.
                PayResultHelper.sendResultWithMessage(context, status, message, businessNo);
            }
        });
    }
}
