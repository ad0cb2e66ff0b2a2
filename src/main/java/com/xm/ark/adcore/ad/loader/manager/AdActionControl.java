package com.xm.ark.adcore.ad.loader.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xm.ark.base.utils.log.LogUtils;

import java.lang.ref.WeakReference;

/**
 * 主进程的页面行为记录：当前前台页面与前台页面数，用于判断广告页面的展示与返回
 */
public final class AdActionControl implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "xmscenesdk_AD_ACTION";

    private WeakReference<Activity> resumedActivity;
    private int startedCount;

    private AdActionControl() {
    }

    public static AdActionControl getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        resumedActivity = new WeakReference<>(activity);
        LogUtils.logd(TAG, "前台页面：" + activity.getClass().getName());
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        if (resumedActivity != null && resumedActivity.get() == activity) {
            resumedActivity = null;
        }
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        startedCount = Math.max(0, startedCount - 1);
        if (startedCount == 0) {
            LogUtils.logd(TAG, "应用进入后台");
        }
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }

    private static class Holder {
        private static final AdActionControl INSTANCE = new AdActionControl();
    }
}
