/*
 * Posts the stored token, its signature and a check type to token/check, and returns true only
 * when the reply's code equals the SUCCESS status code.
 */
package net.drarara.pay.business;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.drarara.pay.common.NCPPayResultStatus;
import net.drarara.pay.utils.PrefsUtil;

/** 向支付平台服务校验已存的用户token */
public class TokenChecker {

    private final Context context;

    public TokenChecker(Context context) {
        this.context = context;
    }

    public boolean check(String checkType) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_token", PrefsUtil.getUserToken(context));
        params.put("user_token_sign", PrefsUtil.getUserTokenSign(context));
        params.put("check_type", checkType);
        // Network, HTTP or parse failures propagate as exceptions instead of returning false.
        return PlatformRequest.post(context, "token/check", params).getIntValue("code")
                == NCPPayResultStatus.SUCCESS.errCode();
    }
}
