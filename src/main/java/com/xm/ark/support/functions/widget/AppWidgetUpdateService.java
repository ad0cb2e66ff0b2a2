/*
 * Handles widget click starts and keeps the 3x1 widgets refreshed. onStartCommand reads the click
 * type, target activity name and default-launch flag from the intent extras. It routes them to the
 * 1x1 or 3x1 click handler, which reports the click and then opens either the package's launch
 * activity or the named activity in a new task. A Handler built in the constructor re-renders
 * every NewAppWidget instance on each MSG_UPDATE and posts the next one 3000 ms later. Once
 * started, that loop runs until onDestroy removes the pending message.
 */
package com.xm.ark.support.functions.widget;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import androidx.annotation.NonNull;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.statistics.StatReporter;

public class AppWidgetUpdateService extends Service {

    /**
     * Value of EXTRA_TYPE that routes a start to handle1X1Click; EmptyWidget attaches it to both
     * of its click intents.
     */
    public static final String TYPE_1X1_CLICK = "action_1x1_click";

    /**
     * Value of EXTRA_TYPE that routes a start to handle3X1Click; BaseWidgetView uses it for both
     * of its click helpers.
     */
    public static final String TYPE_3X1_CLICK = "action_3x1_click";

    public static final String EXTRA_TYPE = "type";

    /**
     * A fully qualified class name, resolved inside this app's package by startTargetActivity.
     */
    public static final String EXTRA_TARGET_ACTIVITY_FULL_NAME = "extra_target_activity_full_name";

    /**
     * When true, the click opens the package launch activity and the target name is ignored; a
     * missing extra reads as false.
     */
    public static final String EXTRA_START_DEFAULT_LAUNCH_ACTIVITY = "extra_start_default_launch_activity";

    /**
     * Assigned in the constructor, so it is non-null in every lifecycle callback.
     */
    private Handler updateHandler = null;


    /**
     * 1*1 组件的点击
     *
     * @param targetActivityFullName        目标Activity
     * @param startDefaultLaunchActivity 表示是否要打开定义的 默认的启动Activity.
     */
    private void handle1X1Click(String targetActivityFullName, boolean startDefaultLaunchActivity) {
        StatReporter.getInstance(this).reportTableWidget("挂件点击", "1X1");

        Logger.logEvent(NewAppWidget.TAG, "onWidget1X1Clicked");
        if (startDefaultLaunchActivity) {
            launchMainActivity();
        } else {
            startTargetActivity(targetActivityFullName);
        }
    }

    /**
     * 3*1 组件的点击
     *
     * @param targetActivityFullName        目标Activity
     * @param startDefaultLaunchActivity 表示是否要打开定义的 默认的启动Activity.
     */
    private void handle3X1Click(String targetActivityFullName, boolean startDefaultLaunchActivity) {
        StatReporter.getInstance(this).reportTableWidget("挂件点击", "3X1");

        Logger.logEvent(NewAppWidget.TAG, "onWidget3X1Clicked");
        if (startDefaultLaunchActivity) {
            launchMainActivity();
        } else {
            startTargetActivity(targetActivityFullName);
        }
    }


    /**
     * Called by the click handlers when the widget asks for the default launch activity.
     * getLaunchIntentForPackage can return null when the package has no launcher activity, which
     * would throw on the next line.
     */
    private void launchMainActivity() {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        startActivity(intent);
    }

    /**
     * Builds an explicit intent for a class in this app's package; FLAG_ACTIVITY_NEW_TASK is
     * needed because a Service has no activity task to start into.
     */
    private void startTargetActivity(String targetActivityFullName) {
        Intent intent = new Intent();
        ComponentName component = new ComponentName(this, targetActivityFullName);
        intent.setComponent(component);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // This is a started-only service, so binding returns no interface.
        return null;
    }

    private static final int MSG_UPDATE = 1;

    private static final int UPDATE_INTERVAL_MS = 3000;

    /**
     * Removing first keeps at most one MSG_UPDATE pending, so repeated calls restart the 3000 ms
     * delay instead of stacking refresh loops.
     */
    private void scheduleUpdate() {
        updateHandler.removeMessages(MSG_UPDATE);
        updateHandler.sendEmptyMessageDelayed(MSG_UPDATE, UPDATE_INTERVAL_MS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.logi(NewAppWidget.TAG, "onDestroy");
        // Stops the self-repeating refresh; without this the handler would keep re-posting after
        // the service is gone.
        updateHandler.removeMessages(MSG_UPDATE);
    }

    public AppWidgetUpdateService() {
        // A Handler created without a Looper argument binds to the looper of the thread that runs
        // the constructor.
        updateHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                if (msg.what == MSG_UPDATE) {
                    NewAppWidget.updateAllWidgets(AppWidgetUpdateService.this);
                    // Re-posting here makes the refresh periodic: each handled message schedules
                    // the next one 3000 ms later.
                    sendEmptyMessageDelayed(MSG_UPDATE, UPDATE_INTERVAL_MS);
                }
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushAutoTrackHelper.onServiceStartCommand(this, intent, flags, startId);
        LogUtils.logi(NewAppWidget.TAG, "onStartCommand");
        // intent may be null when the system restarts a sticky service.
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null) {
            String type = extras.getString(EXTRA_TYPE);
            String targetActivityFullName = extras.getString(EXTRA_TARGET_ACTIVITY_FULL_NAME);
            boolean startDefaultLaunchActivity = extras.getBoolean(EXTRA_START_DEFAULT_LAUNCH_ACTIVITY, false);

            // An unknown or missing type does nothing beyond the tracking and log calls above.
            if (TYPE_1X1_CLICK.equals(type)) {
                handle1X1Click(targetActivityFullName, startDefaultLaunchActivity);
            } else if (TYPE_3X1_CLICK.equals(type)) {
                handle3X1Click(targetActivityFullName, startDefaultLaunchActivity);
            }
        }
        // Returns the default start mode from Service.onStartCommand.
        return super.onStartCommand(intent, flags, startId);
    }
}
