package com.xm.ark.adcore.utils.ap;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.xm.ark.base.utils.log.LogUtils;

/**
 * 应用前后台记录：统计已启动的页面数；
 * 应用在广告点击后不久退到后台时记录日志（点击跳出）
 */
public final class ApHelper {
    private static final String TAG = "xmscenesdk_AP";
    /**
     * 点击后多久内退到后台算作点击跳出
     */
    private static final long CLICK_LEAVE_WINDOW = 3000L;

    private static Application application;
    private static int startedActivityCount;

    private ApHelper() {
    }

    public static synchronized void init(Application app) {
        // Registers only once per process; later calls and a null app are ignored.
        if (application != null || app == null) {
            return;
        }
        application = app;
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Clamped at 0 because activities started before init still report their stop.
                startedActivityCount = Math.max(0, startedActivityCount - 1);
                // Zero started activities means the app has just gone to the background.
                if (startedActivityCount == 0) {
                    long sinceClick = System.currentTimeMillis() - ClickTracker.getLastClickTime(activity);
                    // The window includes both ends, 0 to 3000 ms. A negative gap from a clock
                    // change and "never clicked" (time 0) both fall outside it.
                    if (sinceClick >= 0 && sinceClick <= CLICK_LEAVE_WINDOW) {
                        LogUtils.logi(TAG, "广告点击后应用退到后台，间隔 " + sinceClick + " ms");
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
