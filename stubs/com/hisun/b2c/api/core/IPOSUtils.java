/*
 * Stand-in for Hisun's pay SDK (a billing service that is not served here). The app counts as not installed and a
 * pay as failed, unless a test sets apkInstalled / nextPaid; the answer is a message to the given Handler, whose
 * what is the given request code when paid.
 */
package com.hisun.b2c.api.core;

import android.content.Context;
import android.os.Handler;

public class IPOSUtils {

    /** Set by a test only. */
    public static boolean apkInstalled;
    /** The next iPay()'s answer only; set by a test. */
    public static boolean nextPaid;

    public IPOSUtils(Context context) {
    }

    public boolean isAPKFileExist() {
        return apkInstalled;
    }

    /**
     * params is ignored here, unlike Hisun's iPay.
     */
    public void iPay(String params, int requestCode, Handler handler) throws Exception {
        if (!apkInstalled) {
            throw new IllegalStateException("和包未安装");
        }
        boolean paid = nextPaid;
        nextPaid = false;
        handler.sendEmptyMessage(paid ? requestCode : 0);
    }
}
