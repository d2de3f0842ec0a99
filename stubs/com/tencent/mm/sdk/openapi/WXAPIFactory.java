/*
 * Stand-in for WeChat's SDK (a billing service that is not served here). WeChat counts as not installed, so
 * nothing is sent, unless a test sets wxAppInstalled; its answer then comes as the merchant app's broadcast.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    /** Set by a test only. */
    public static boolean wxAppInstalled;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                return wxAppInstalled;
            }

            @Override
            public boolean registerApp(String appId) {
                return wxAppInstalled;
            }

            @Override
            public boolean sendReq(PayReq request) {
                // Only checks that appId and sign are set, while WeChat's sendReq opens WeChat
                // with the request.
                return wxAppInstalled && request.appId != null && request.sign != null;
            }
        };
    }
}
