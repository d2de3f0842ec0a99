/*
 * Starts a WAP payment by POSTing signed form data to wappay_url in WebViewActivity. It then waits
 * for that activity's ACTION_WAP_PAY_RESULT broadcast and passes its code string to notifyResult.
 * The signature covers business_no, request_type and request_content, using a key read from the
 * string resource xq_drarara_pay_key.
 */
package net.drarara.pay.paymethodnew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import net.drarara.pay.utils.LogUtil;
import net.drarara.pay.utils.ResourceIdUtil;
import net.drarara.pay.utils.SignUtil;
import net.drarara.pay.webview.WebViewActivity;

/** wap支付支付方式 */
public class WapPay extends NewPayMethod {

    @Override
    public void startPay(String payParams) {
        LogUtil.d(tag , "wap支付参数--->"+payParams);
        JSONObject jo = JSONObject.parseObject(payParams);
        String business_no = jo.getString("business_no");
        String request_type = jo.getString("request_type");
        String request_content = jo.getString("request_content");
        String wappay_url = jo.getString("wappay_url");
        LogUtil.d(tag, "--WapPay请求地址：" + wappay_url);

        Map<String,String> paramMap = new HashMap<String, String>();
        paramMap.put("business_no",business_no);
        paramMap.put("request_type",request_type);
        paramMap.put("request_content",request_content);
        // sign is computed before it is added to the map, so it covers only the three request
        // fields.
        paramMap.put("sign",SignUtil.sign(paramMap, getPayKey(context)));

        StringBuilder postDataSB = new StringBuilder();
        int i = 0;
        // Joins the map into k=v pairs separated by &, with URL-encoded values, so a value "a b"
        // becomes "a+b". HashMap iteration order is unspecified, so the field order may vary from
        // call to call.
        for(String k : paramMap.keySet()){
            if(i>0){
                postDataSB.append("&");
            }
            postDataSB.append(k+"="+ URLEncoder.encode(paramMap.get(k)));
            i++;
        }
        LogUtil.d(tag, "--WapPay请求参数：" + postDataSB.toString());

        WapPayResultReceiver receiver = new WapPayResultReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WebViewActivity.ACTION_WAP_PAY_RESULT);
        // The receiver is registered before the activity starts, so the result broadcast is not
        // missed.
        context.registerReceiver(receiver,filter);
        LogUtil.d(tag, ",注册WapPay支付结果广播");
        Intent wapIntent = WebViewActivity.newPostIntent(context,wappay_url,postDataSB.toString());
        context.startActivity(wapIntent);
    }

    protected String getPayKey(Context context) {
        // The resource name is resolved to an id at run time through ResourceIdUtil.
        return context.getResources().getString(ResourceIdUtil.getId(context,"xq_drarara_pay_key"));
    }

    class WapPayResultReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d(tag , "WapPayResultBroadcastReceiver,action--->"+action);
            if(WebViewActivity.ACTION_WAP_PAY_RESULT.equals(action))
            {
                // It unregisters on the first matching broadcast, so each startPay call reports
                // one result.
                context.unregisterReceiver(this);
                String code = intent.getStringExtra(WebViewActivity.EXTRA_WAP_PAY_RESULT);
                LogUtil.d(tag, ",WapPay支付结果回调code:" + code);
                notifyResult(code);
            }
        }
    }
}
