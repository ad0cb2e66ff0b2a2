package com.xm.ark.adcore.ad.loader.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xm.ark.base.utils.log.LogUtils;

/**
 * 主进程的页面行为记录：前台页面写入日志
 */
public final class AdActionControl implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "xmscenesdk_AD_ACTION";

    /**
     * Singleton; use getInstance().
     */
    private AdActionControl() {
    }

    public static AdActionControl getInstance() {
        // Holder idiom: the instance is created on the first getInstance call, and class
        // initialization makes that thread-safe.
        return Holder.INSTANCE;
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        // Only resume does any work: it logs the class name of the page coming to the foreground.
        LogUtils.logd(TAG, "前台页面：" + activity.getClass().getName());
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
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
