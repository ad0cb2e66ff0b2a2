package com.xm.ark.debug.check;

import android.content.Context;
import android.text.TextUtils;

import com.xm.ark.base.utils.log.LogUtils;

/**
 * Debug builds only: runs the integration check at start and logs every result, warning on the
 * rated items that scored below full marks.
 */
public class DebugChecker {

    private static final String LOG_TAG = "xmscenesdk_CHECK";

    private static volatile DebugChecker instance;

    /**
     * Double-checked locking: the volatile field lets other threads see the instance fully built.
     */
    public static DebugChecker getInstance() {
        if (instance == null) {
            synchronized (DebugChecker.class) {
                if (instance == null) {
                    instance = new DebugChecker();
                }
            }
        }
        return instance;
    }

    private DebugChecker() {
    }

    public void check(Context context) {
        ModuleChecker checker = ModuleChecker.getInstance();
        checker.check(context);
        for (CheckItem item : checker.getIntegrationInfo()) {
            // An item without a title prints only its content, as with the not-initialised notice.
            LogUtils.logi(LOG_TAG, TextUtils.isEmpty(item.title) ? item.content : item.title + " 当前版本:" + item.content);
        }
        for (CheckItem item : checker.getModuleInfo()) {
            String line = TextUtils.isEmpty(item.title) ? item.content : item.title + ":" + item.content;
            // Unrated items are skipped, so only scores 0 to 99 warn, e.g. privacy not agreed at
            // 60.
            if (item.score != Integer.MIN_VALUE && item.score < 100) {
                LogUtils.logw(LOG_TAG, line);
            } else {
                LogUtils.logi(LOG_TAG, line);
            }
        }
    }
}
