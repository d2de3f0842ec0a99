/*
 * Forwards debug messages to Android's Log, using a fixed SDK tag when the caller gives none.
 */
package net.drarara.pay.utils;

import android.util.Log;

/** 日志工具类 */
public class LogUtil {

    private static final String TAG = "xq_drarara_pay";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }
}
