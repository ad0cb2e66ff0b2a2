package com.xm.ark.adcore.utils.ap;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 广告点击记录：最近一次点击时间，保存在本地
 */
public final class ClickTracker {
    private static final String PREF_NAME = "scenesdk_ad_click_tracker";
    private static final String KEY_LAST_CLICK_TIME = "last_click_time";

    private ClickTracker() {
    }

    /**
     * 记录一次广告点击
     */
    public static synchronized void markClicked(Context context) {
        if (context == null) {
            return;
        }
        // apply updates memory at once, so a read in this process sees the new time before the
        // disk write ends.
        getPreferences(context).edit().putLong(KEY_LAST_CLICK_TIME, System.currentTimeMillis()).apply();
    }

    /**
     * 最近一次点击的时间，没有点击过为0
     */
    public static long getLastClickTime(Context context) {
        // With 0 for "no click", now minus it is huge and falls outside any short window.
        return getPreferences(context).getLong(KEY_LAST_CLICK_TIME, 0L);
    }

    private static SharedPreferences getPreferences(Context context) {
        // The application context gives the same preferences whichever caller passes it.
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
