package com.xm.ark.base.utils.log;

import android.text.TextUtils;
import android.util.Log;

import com.xm.ark.base.log.LogConfigE;
import com.xm.ark.base.log.LogTagFilter;

/**
 * SDK logger: prints only while debug is on (SceneAdSdk sets it from SceneAdParams.isDebug()).
 * A tag of the LogConfigE family is printed only while LogTagFilter leaves it out of its set; a null
 * or empty tag falls back to the default tag.
 */
public class LogUtils {

    private static final String DEFAULT_TAG = "xmscenesdk";

    /**
     * Off until setDebug(true); volatile so the flag set on one thread is seen by logging threads.
     */
    private static volatile boolean sDebug = false;

    private LogUtils() {
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static boolean isLogEnable() {
        return sDebug;
    }

    private static String tagOf(String tag) {
        return TextUtils.isEmpty(tag) ? DEFAULT_TAG : tag;
    }

    /**
     * Debug must be on; a tag that belongs to a LogConfigE category is printed unless the filter
     * holds it (the filter keeps the categories left out: enableAllExcept(the switched-on ones), as
     * ADLogPageDebug's switches read it), any other tag always passes.
     */
    private static boolean shouldPrint(String tag) {
        if (!sDebug) {
            return false;
        }
        // An empty tag prints under DEFAULT_TAG, and no category filter applies.
        if (TextUtils.isEmpty(tag)) {
            return true;
        }
        for (LogConfigE config : LogConfigE.values()) {
            // Matches by substring, and the first category whose value occurs in the tag decides.
            if (tag.contains(config.getValue())) {
                return !LogTagFilter.getInstance().containsEnabledTag(tag);
            }
        }
        return true;
    }

    public static void logv(String tag, String msg) {
        if (shouldPrint(tag)) {
            // Log rejects a null message, so null is printed as "null".
            Log.v(tagOf(tag), String.valueOf(msg));
        }
    }

    public static void logd(String tag, String msg) {
        if (shouldPrint(tag)) {
            Log.d(tagOf(tag), String.valueOf(msg));
        }
    }

    public static void logi(String tag, String msg) {
        if (shouldPrint(tag)) {
            Log.i(tagOf(tag), String.valueOf(msg));
        }
    }

    public static void logw(String tag, String msg) {
        if (shouldPrint(tag)) {
            Log.w(tagOf(tag), String.valueOf(msg));
        }
    }

    public static void loge(String tag, String msg) {
        if (shouldPrint(tag)) {
            Log.e(tagOf(tag), String.valueOf(msg));
        }
    }

    public static void loge(String tag, Throwable throwable) {
        if (shouldPrint(tag)) {
            // A null throwable still prints, with the message "null".
            Log.e(tagOf(tag), throwable != null ? throwable.getMessage() : "null", throwable);
        }
    }

    /**
     * Logs only when writeLog is set (callers pass whether this line belongs to a logged flow).
     */
    public static void logv(String tag, String msg, boolean writeLog) {
        if (writeLog) {
            logv(tag, msg);
        }
    }

    /**
     * Logs only when writeLog is set (callers pass whether this line belongs to a logged flow).
     */
    public static void logd(String tag, String msg, boolean writeLog) {
        if (writeLog) {
            logd(tag, msg);
        }
    }

    /**
     * Logs only when writeLog is set (callers pass whether this line belongs to a logged flow).
     */
    public static void logi(String tag, String msg, boolean writeLog) {
        if (writeLog) {
            logi(tag, msg);
        }
    }

    /**
     * Logs only when writeLog is set (callers pass whether this line belongs to a logged flow).
     */
    public static void logw(String tag, String msg, boolean writeLog) {
        if (writeLog) {
            logw(tag, msg);
        }
    }

    /**
     * Logs only when writeLog is set (callers pass whether this line belongs to a logged flow).
     */
    public static void loge(String tag, String msg, boolean writeLog) {
        if (writeLog) {
            loge(tag, msg);
        }
    }
}
