/*
 * Computes the signature that PlatformRequest attaches to every call, as a lowercase hex digest.
 */
package net.drarara.pay.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/** 请求签名：非空参数(sign除外)按名称排序拼成k=v&...，加上key=密钥，取MD5 */
public class SignUtil {

    public static String sign(Map<String, String> params, String key) {
        StringBuilder sb = new StringBuilder();
        // TreeMap sorts keys in natural String order. For example, {b=2, a=1} with key K signs
        // "a=1&b=2&key=K".
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if (e.getValue() != null && e.getValue().length() > 0 && !"sign".equals(e.getKey())) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        sb.append("key=").append(key);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(Charset.forName("UTF-8")))) {
                // Masking the byte and using %02x keep leading zeros, so the result is always 32
                // hex characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Reached only if MD5 or UTF-8 is unavailable on the platform.
            throw new IllegalStateException(e);
        }
    }
}
