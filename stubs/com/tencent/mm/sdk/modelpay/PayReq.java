/* Stand-in for WeChat's SDK (a billing service that is not served here): the pay request fields WXPay sets. */
package com.tencent.mm.sdk.modelpay;

public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
