package com.xm.ark.support.functions.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

/**
 * Widget state kept in SharedPreferences: whether the widget was added, the server's switches,
 * the user's "don't show again" and the days the guide dialog and the config request last ran.
 */
class WidgetSpUtil {

    private static final String SP_NAME = "scenesdk_widget";
    private static final String KEY_ADDED_SUCCESSFULLY = "added_successfully";
    private static final String KEY_GUIDE_DIALOG_ENABLED = "guide_dialog_enabled";
    private static final String KEY_INVISIBLE_SWITCH = "invisible_switch";
    private static final String KEY_NOT_SHOW_AGAIN = "not_show_again";
    private static final String KEY_DIALOG_SHOWN_TIME = "dialog_shown_time";
    private static final String KEY_CONFIG_REQUEST_TIME = "config_request_time";

    private static volatile WidgetSpUtil sInstance;

    private final SharedPreferences mPrefs;

    private WidgetSpUtil(Context context) {
        // The application context keeps the singleton from holding an activity.
        mPrefs = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking; sInstance is volatile so no thread sees a half-built instance. Only
     * the first caller's context is ever used.
     */
    static WidgetSpUtil getInstance(Context context) {
        if (sInstance == null) {
            synchronized (WidgetSpUtil.class) {
                if (sInstance == null) {
                    sInstance = new WidgetSpUtil(context);
                }
            }
        }
        return sInstance;
    }

    boolean hasAddedSuccessfully() {
        return mPrefs.getBoolean(KEY_ADDED_SUCCESSFULLY, false);
    }

    void markAddedSuccessfully() {
        // apply() writes to disk in the background; a read right after still sees the new value
        // from memory.
        mPrefs.edit().putBoolean(KEY_ADDED_SUCCESSFULLY, true).apply();
    }

    void clearAddedSuccessfully() {
        mPrefs.edit().remove(KEY_ADDED_SUCCESSFULLY).apply();
    }

    boolean isGuideDialogEnabled() {
        // Defaults to false, so the guide stays off until a true value is stored.
        return mPrefs.getBoolean(KEY_GUIDE_DIALOG_ENABLED, false);
    }

    void setGuideDialogEnabled(boolean enabled) {
        mPrefs.edit().putBoolean(KEY_GUIDE_DIALOG_ENABLED, enabled).apply();
    }

    boolean isInvisibleSwitchOn() {
        return mPrefs.getBoolean(KEY_INVISIBLE_SWITCH, false);
    }

    void setInvisibleSwitch(boolean on) {
        mPrefs.edit().putBoolean(KEY_INVISIBLE_SWITCH, on).apply();
    }

    boolean isNotShowAgain() {
        return mPrefs.getBoolean(KEY_NOT_SHOW_AGAIN, false);
    }

    void setNotShowAgain(boolean notShowAgain) {
        mPrefs.edit().putBoolean(KEY_NOT_SHOW_AGAIN, notShowAgain).apply();
    }

    boolean isDialogShownToday() {
        // A missing time reads as 0, which is not today, so the check is false before the first
        // mark.
        return DateUtils.isToday(mPrefs.getLong(KEY_DIALOG_SHOWN_TIME, 0));
    }

    void markDialogShownToday() {
        // Stores the moment, not the day; isToday compares it with the device's current day, so
        // changing the clock or time zone moves the boundary.
        mPrefs.edit().putLong(KEY_DIALOG_SHOWN_TIME, System.currentTimeMillis()).apply();
    }

    boolean isConfigRequestedToday() {
        return DateUtils.isToday(mPrefs.getLong(KEY_CONFIG_REQUEST_TIME, 0));
    }

    void markConfigRequestedToday() {
        mPrefs.edit().putLong(KEY_CONFIG_REQUEST_TIME, System.currentTimeMillis()).apply();
    }
}
