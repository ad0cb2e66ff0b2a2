package com.xm.ark.standard;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 记录最近一次 onResume 的 Activity（弱引用）
 */
public final class ResumedActivityRecorder {

    private static WeakReference<Activity> lastResumed;

    private ResumedActivityRecorder() {
    }

    public static void record(Activity activity) {
        // A weak reference so the recorded activity can still be garbage-collected after it is
        // destroyed; null clears the record.
        lastResumed = activity == null ? null : new WeakReference<>(activity);
    }
}
