/*
 * Wraps one private SharedPreferences file that holds the user token, the token signature and the
 * domain. DrararaPay writes these values, and TokenChecker reads the token and signature.
 */
package net.drarara.pay.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** 支付SDK的本地存储 */
public class PrefsUtil {

    private static final String PREFS_NAME = "xq_drarara_pay";
    public static final String KEY_DOMAIN = "xq_drarara_pay_domain";
    public static final String KEY_USER_TOKEN = "xq_drarara_pay_user_token";
    public static final String KEY_USER_TOKEN_SIGN = "xq_drarara_pay_user_token_sign";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk asynchronously but updates the in-memory value at once. A token
        // check made right after setUserToken therefore sees the new token.
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // A missing key reads as an empty string, never null.
        return prefs(context).getString(key, "");
    }

    public static String getDomain(Context context) {
        return getString(context, KEY_DOMAIN);
    }

    public static String getUserToken(Context context) {
        return getString(context, KEY_USER_TOKEN);
    }

    public static String getUserTokenSign(Context context) {
        return getString(context, KEY_USER_TOKEN_SIGN);
    }
}
