/* Stand-in for CCB's pay SDK (a billing service that is not served here): the listener CCBDragonPay gives. */
package com.ccb.ccbnetpay.message;

import java.util.Map;

public interface CcbPayResultListener {

    void onSuccess(Map<String, String> result);

    void onFailed(String message);
}
