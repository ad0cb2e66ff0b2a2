package com.xm.ark.adcore.ad.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 活动渠道：业务层设置的活动渠道保存在本地，下次启动时仍可读取
 */
public class ActivityChannelController {
    private static final String PREF_NAME = "scenesdk_activity_channel";
    private static final String KEY_ACTIVITY_CHANNEL = "activity_channel";

    private static volatile ActivityChannelController sInstance;

    private final SharedPreferences preferences;

    private ActivityChannelController(Context context) {
        // Only the application context is kept, and only the first caller's context is used.
        this.preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static ActivityChannelController getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ActivityChannelController.class) {
                if (sInstance == null) {
                    sInstance = new ActivityChannelController(context);
                }
            }
        }
        return sInstance;
    }

    public void updateActivityChannel(String activityChannel) {
        // Null or empty input is ignored, so a stored channel can't be cleared through this
        // method.
        if (TextUtils.isEmpty(activityChannel)) {
            return;
        }
        preferences.edit().putString(KEY_ACTIVITY_CHANNEL, activityChannel).apply();
    }

    public String getActivityChannel() {
        // Null when no channel has ever been stored.
        return preferences.getString(KEY_ACTIVITY_CHANNEL, null);
    }
}
