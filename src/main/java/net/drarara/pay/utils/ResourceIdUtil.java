/*
 * Looks up a string resource id by name in the app's own package, returning 0 when no such
 * resource exists.
 */
package net.drarara.pay.utils;

import android.content.Context;

/** 按名称取字符串资源id，商户应用可用同名资源覆盖设置 */
public class ResourceIdUtil {

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
