/*
 * Stand-in for WeChat's SDK (a billing service that is not served here): the pay answer, read back from the
 * Bundle that the merchant app's WeChat entry activity hands on (keys errCode, errStr, returnKey, type).
 */
package com.tencent.mm.sdk.modelpay;

import android.os.Bundle;

public class PayResp {
    public String returnKey;
    public String errStr;
    public int errCode;
    private int type;

    public int getType() {
        return type;
    }

    /**
     * Reads plain keys, while WeChat's PayResp reads its own _wxapi_-prefixed keys.
     */
    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("errCode");
        errStr = bundle.getString("errStr");
        returnKey = bundle.getString("returnKey");
        type = bundle.getInt("type");
    }
}
