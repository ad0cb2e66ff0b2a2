package com.xm.ark.adcore.utils.graphics;

import android.content.res.Resources;

/**
 * dp 与 px 换算，按系统屏幕密度
 */
public final class PxUtils {

    private PxUtils() {
    }

    public static int dip2px(float dpValue) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest: 10dp at density 2.75 gives 28px.
        return (int) (dpValue * density + 0.5f);
    }

    public static int px2dip(float pxValue) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (pxValue / density + 0.5f);
    }
}
