/*
 * Stores the merchant-supplied user token, its signature and a domain in the SDK's preferences,
 * then raises a static flag telling callers that a token check is wanted.
 */
package net.drarara.pay;

import android.content.Context;

import net.drarara.pay.utils.PrefsUtil;

/** 支付SDK入口：商户应用传入用户token后，WebViewActivity打开页面前先校验token */
public class DrararaPay {

    private static boolean checkToken;

    public static boolean isCheckToken() {
        return checkToken;
    }

    public static void setUserToken(Context context, String userToken, String userTokenSign, String domain) {
        PrefsUtil.putString(context, PrefsUtil.KEY_USER_TOKEN, userToken);
        PrefsUtil.putString(context, PrefsUtil.KEY_USER_TOKEN_SIGN, userTokenSign);
        PrefsUtil.putString(context, PrefsUtil.KEY_DOMAIN, domain);
        // Set only after all three values are written, so the flag never goes up without stored
        // values.
        checkToken = true;
    }
}
