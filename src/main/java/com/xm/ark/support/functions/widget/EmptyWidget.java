/*
 * A 1x1 provider whose layout carries only a click action. The click goes to the activity set
 * through setClickTarget, or to the launcher intent when none is set, and both are tagged as 1x1
 * clicks. Enable, disable, receive and update events are forwarded to a static callback set
 * through setWidgetCallback. Enable and disable pass widget type 2, while receive and update pass
 * 1.
 */
package com.xm.ark.support.functions.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.xm.ark.statistics.StatReporter;
import com.xm.ark.support.R;

/**
 * 1x1 的空挂件, 点击后打开设置的目标页面, 未设置时打开默认启动页
 */
public class EmptyWidget extends AppWidgetProvider {

    /**
     * Static, so it lasts only as long as the process; after a restart, clicks use the launcher
     * intent until the target is set again.
     */
    private static Class<?> sTargetClass;

    private static IWidgetCallback sCallback;

    /**
     * Re-renders all placed instances right away, so the new target takes effect without waiting
     * for a system update.
     */
    static void setClickTarget(Context context, Class<?> targetClass) {
        sTargetClass = targetClass;
        updateAllWidgets(context);
    }

    private static void bindClickIntent(Context context, RemoteViews remoteViews) {
        PendingIntent pendingIntent;
        if (sTargetClass != null) {
            pendingIntent = WidgetPendingIntentUtil.createActivityIntent(context, AppWidgetUpdateService.TYPE_1X1_CLICK, sTargetClass.getCanonicalName());
        } else {
            pendingIntent = WidgetPendingIntentUtil.createLauncherIntent(context, AppWidgetUpdateService.TYPE_1X1_CLICK);
        }
        remoteViews.setOnClickPendingIntent(R.id.root, pendingIntent);
    }

    /**
     * Pushes one RemoteViews to every instance of this provider through its ComponentName.
     */
    static void updateAllWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.empty_widget);
        bindClickIntent(context, remoteViews);
        ComponentName componentName = new ComponentName(context, EmptyWidget.class);
        appWidgetManager.updateAppWidget(componentName, remoteViews);
    }

    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.empty_widget);
        bindClickIntent(context, remoteViews);
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * 设置回调
     */
    public static void setWidgetCallback(IWidgetCallback callback) {
        sCallback = callback;
    }



    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        if (sCallback!=null){
            // Passes widget type 2 here and in onEnabled, while onReceive and onUpdate pass 1.
            sCallback.onDisable(context,2);
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // onEnabled runs when the first instance of this provider is placed, so both events are
        // reported once per first placement.
        StatReporter.getInstance(context).reportTableWidget("挂件申请成功", "1X1");
        StatReporter.getInstance(context).reportTableWidget("挂件展示", "1X1");
        if (sCallback!=null){
            sCallback.onEnable(context,2);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (sCallback!=null){
            sCallback.onReceive(context,intent,1);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // For EmptyWidget, update all
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
        if (sCallback!=null){
            sCallback.onUpdate(context,appWidgetManager,appWidgetIds,1);
        }
    }
}
