/*
 * Debug-only logging for the widget code: each of the three methods writes at info level, and only
 * when SceneAdSdk reports debug mode.
 */
package com.xm.ark.support.functions.widget;

import android.util.Log;

import com.xm.ark.adcore.core.SceneAdSdk;

class Logger {

    static void logWarning(String tag, String msg) {
        if (SceneAdSdk.isDebug()) {
            Log.i(tag, msg);
        }
    }

    static void logDebug(String tag, String msg) {
        if (SceneAdSdk.isDebug()) {
            Log.i(tag, msg);
        }
    }

    static void logEvent(String tag, String msg) {
        if (SceneAdSdk.isDebug()) {
            Log.i(tag, msg);
        }
    }

}
