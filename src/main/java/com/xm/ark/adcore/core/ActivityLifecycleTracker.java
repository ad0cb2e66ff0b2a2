/*
 * Follows activity lifecycle callbacks to keep a weak reference to the latest created, started or
 * resumed activity. It counts started activities to detect foreground and background transitions,
 * and passes create, start and stop events to an optional usage timer. The start counter belongs
 * to the instance, but the current-activity reference is static, so getCurrentActivity returns
 * what the most recent update stored. Each counted transition posts a NotifyChangeForegroundEvent
 * on the default EventBus.
 */
package com.xm.ark.adcore.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.deviceActivate.PrejudgeManager;
import com.xm.ark.model.event.NotifyChangeForegroundEvent;
import com.xm.ark.standard.ResumedActivityRecorder;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

import unnamed.UsageTimeMonitor;

final class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Held weakly so a finished activity can still be collected; on destroy it is cleared only if
     * it still points at that activity.
     */
    private static WeakReference<Activity> currentActivity;

    private final UsageTimeMonitor usageTimer;

    private int startedCount;
    private boolean firstCreated = true;

    static Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    ActivityLifecycleTracker(SceneAdParams params) {
        // The timer exists only when params give a non-empty activity class name; with null params
        // or an empty name it stays null, and every callback skips it.
        String listenUsageTimeActivityFullName = params == null ? null : params.getListenUsageTimeActivityFullName();
        if (TextUtils.isEmpty(listenUsageTimeActivityFullName)) {
            usageTimer = null;
        } else {
            usageTimer = new UsageTimeMonitor(listenUsageTimeActivityFullName);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        LogUtils.logi("ActivityLifecycle", "onActivityCreated " + activity.getLocalClassName());
        updateCurrentActivity(activity);

        if (usageTimer != null) {
            usageTimer.recordCreated(activity);
        }

        if (firstCreated) {
            firstCreated = false;
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity != null && currentActivity.get() == activity) {
            currentActivity.clear();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        LogUtils.logi("ActivityLifecycle", "onActivityResumed " + activity.getLocalClassName());
        updateCurrentActivity(activity);

        ResumedActivityRecorder.record(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        LogUtils.logi("ActivityLifecycle", "onActivityStarted " + activity.getLocalClassName());
        updateCurrentActivity(activity);

        ++this.startedCount;
        // Only the step from zero to one counts as entering the foreground; starting a second
        // activity while one is visible raises the count to 2 and posts nothing.
        if (this.startedCount == 1) {
            PrejudgeManager.getInstance().onForeground();
            EventBus.getDefault().post(new NotifyChangeForegroundEvent(1));
        }
        if (usageTimer != null) {
            // The timer gets the count after the increment, so the first started activity reports
            // 1.
            usageTimer.recordStarted(activity, startedCount);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // When the count reaches zero no activity is started, so the app counts as backgrounded
        // and the event carries 2.
        --this.startedCount;
        if (this.startedCount == 0) {
            EventBus.getDefault().post(new NotifyChangeForegroundEvent(2));
        }
        if (usageTimer != null) {
            usageTimer.recordStopped(activity, startedCount);
        }
    }

    private void updateCurrentActivity(Activity activity) {
        // The reference is replaced only when the activity differs or the old referent is gone;
        // clearing first makes the null check below pass.
        if (currentActivity != null && currentActivity.get() != activity) {
            currentActivity.clear();
        }
        if (currentActivity == null || currentActivity.get() == null) {
            currentActivity = new WeakReference<>(activity);
        }
    }
}
