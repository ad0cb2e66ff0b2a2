/*
 * Template for a widget style that serves as both view generator and updater: generateWidgetView
 * inflates the subclass's layout into a RemoteViews and lets bindViews fill it. Lifecycle
 * callbacks are no-ops by default. The helpers build click intents tagged as 3x1 clicks and
 * trigger a refresh of every NewAppWidget instance.
 */
package com.xm.ark.support.functions.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import androidx.annotation.LayoutRes;

public abstract class BaseWidgetView implements IWidgetViewGenerator, IWidgetUpdater {

    @Override
    public RemoteViews generateWidgetView(Context context) {
        // Called on every refresh, so a fresh RemoteViews is built and fully rebound each time.
        return createRemoteViews(context);
    }

    @Override
    public void onEnable(Context context, int widgetType) {
    }

    @Override
    public void onDisable(Context context, int widgetType) {
    }

    @Override
    public void onReceive(Context context, Intent intent, int widgetType) {
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, int widgetType) {

    }

    @LayoutRes
    protected abstract int getLayoutRes();

    /**
     * 绑定相关的View数据
     *
     * @param remoteViews 待绑定数据的视图
     */
    protected abstract void bindViews(RemoteViews remoteViews);

    private RemoteViews createRemoteViews(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutRes());
        bindViews(remoteViews);
        return remoteViews;
    }


    /**
     * Uses the 3x1 click type no matter which widget the view is shown on.
     */
    protected PendingIntent generateClickPendingIntent(Context context, String activityFullName) {
        return WidgetPendingIntentUtil.createActivityIntent(context, AppWidgetUpdateService.TYPE_3X1_CLICK, activityFullName);
    }


    protected PendingIntent generateDefaultClickPendingIntent(Context context) {
        return WidgetPendingIntentUtil.createLauncherIntent(context, AppWidgetUpdateService.TYPE_3X1_CLICK);
    }

    /**
     * 通知组件数据发生变化
     *
     * @param context 上下文
     */
    protected void notifyWidgetDataChange(Context context) {
        // Re-renders every NewAppWidget instance, which calls back into generateWidgetView when
        // this view is the generator registered through WidgetApi.
        NewAppWidget.updateAllWidgets(context);
    }
}
