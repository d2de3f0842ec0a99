/*
 * Holds the broadcast action name used to forward WeChat Pay results.
 */
package net.drarara.pay.paymethod;

/** 微信支付：商户应用的微信回调页以此广播转发微信支付结果 */
public class WXPay {

    public static String ReceiverActionName = "new.drarara.action.wxpay.broadcast.result";
}
