package com.xm.ark.adcore.utils.ap;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

/**
 * 广告点击记录：最近一次点击时间与当天点击次数，保存在本地
 */
public final class ClickTracker {
    private static final String PREF_NAME = "scenesdk_ad_click_tracker";
    private static final String KEY_LAST_CLICK_TIME = "last_click_time";
    private static final String KEY_CLICK_DAY = "click_day";
    private static final String KEY_CLICK_COUNT = "click_count";

    private ClickTracker() {
    }

    /**
     * 记录一次广告点击
     */
    public static synchronized void markClicked(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences preferences = getPreferences(context);
        long now = System.currentTimeMillis();
        String today = today(now);
        int count = today.equals(preferences.getString(KEY_CLICK_DAY, null))
                ? preferences.getInt(KEY_CLICK_COUNT, 0) : 0;
        preferences.edit()
                .putLong(KEY_LAST_CLICK_TIME, now)
                .putString(KEY_CLICK_DAY, today)
                .putInt(KEY_CLICK_COUNT, count + 1)
                .apply();
    }

    /**
     * 最近一次点击的时间，没有点击过为0
     */
    public static long getLastClickTime(Context context) {
        return getPreferences(context).getLong(KEY_LAST_CLICK_TIME, 0L);
    }

    /**
     * 当天的点击次数
     */
    public static int getTodayClickCount(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (!today(System.currentTimeMillis()).equals(preferences.getString(KEY_CLICK_DAY, null))) {
            return 0;
        }
        return preferences.getInt(KEY_CLICK_COUNT, 0);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static String today(long time) {
        return DateFormat.format("yyyyMMdd", time).toString();
    }
}
