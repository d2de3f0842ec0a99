/*
 * Signs a parameter map, form-encodes it and posts it to the platform server, then parses the
 * whole response body as JSON. The server's base URL and signing key come from string resources
 * looked up by name. TokenChecker and BasePay send their queries through post. If either resource
 * is absent, ResourceIdUtil yields id 0 and getString throws.
 */
package net.drarara.pay.business;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import net.drarara.pay.utils.LogUtil;
import net.drarara.pay.utils.ResourceIdUtil;
import net.drarara.pay.utils.SignUtil;

/** 向支付平台服务发送签名的表单请求，返回其JSON应答；地址与密钥取自设置 */
public class PlatformRequest {

    private static final String TAG = PlatformRequest.class.getSimpleName();

    public static JSONObject post(Context context, String path, Map<String, String> params) throws Exception {
        // The sign entry is written into the caller's own map, so the map must be mutable.
        // SignUtil skips any existing sign key, so posting the same map again re-signs it to the
        // same value.
        params.put("sign", SignUtil.sign(params, setting(context, "xq_drarara_pay_key")));
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Null values are left out of the body, as SignUtil also skips them. Empty values are
            // still sent but not signed.
            if (e.getValue() != null) {
                body.append(body.length() > 0 ? "&" : "").append(e.getKey()).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        }
        // path is joined as is, e.g. a base ending in a slash plus "order/query".
        String url = setting(context, "xq_drarara_pay_server_url") + path;
        LogUtil.d(TAG, "请求平台服务：" + url);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connecting and reading each wait at most 10 seconds, and a timeout reaches the
            // caller as an exception.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // getInputStream throws for HTTP error statuses (4xx/5xx), so those replies reach
            // callers as exceptions, not JSON.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Loops until read returns -1 at the end of the stream, buffering the whole body in
            // memory.
            for (int n; (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
            in.close();
            LogUtil.d(TAG, "平台服务应答：" + answer.toString("UTF-8"));
            return JSONObject.parseObject(answer.toString("UTF-8"));
        } finally {
            // Runs on every path, including exceptions.
            conn.disconnect();
        }
    }

    /**
     * Reads a string resource by name, so the host app supplies the server URL and the key.
     */
    private static String setting(Context context, String name) {
        return context.getResources().getString(ResourceIdUtil.getId(context, name));
    }
}
