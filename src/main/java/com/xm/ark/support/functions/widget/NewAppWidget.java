/*
 * Main 3x1 widget provider, rendered from the registered IWidgetUpdateListener, or from a fallback
 * loading layout when none is registered. Every update path goes through updateWidgetInternal,
 * which treats NULL_ID as "all instances". onEnabled records the added state, reports the display
 * and may request pinning of the 1x1 EmptyWidget depending on two stored switches. onDisabled
 * clears the added state. Lifecycle events are forwarded to the listener with widget type 1.
 */
package com.xm.ark.support.functions.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.statistics.StatReporter;
import com.xm.ark.support.R;

/**
 * Implementation of App Widget functionality.
 */
public class NewAppWidget extends AppWidgetProvider {

    /**
     * Adds view generation to the lifecycle callbacks; WidgetApi.setWidgetViewGenerator registers
     * an adapter that implements it.
     */
    public interface IWidgetUpdateListener extends IWidgetCallback {

        RemoteViews onWidgetUpdate(Context context);


    }

    public static final String TAG = NewAppWidget.class.getSimpleName();


    /**
     * Static and scoped to the process; until it is set, updates fall back to the loading layout.
     */
    private static IWidgetUpdateListener sUpdateListener;

    /**
     * 请求在手机桌面创建1x1 挂件
     *
     * @param context context
     */
    private void requestPinShortcutIfNeeded(Context context) {
        // The 1x1 pin is requested only when both stored switches are on; otherwise the method
        // logs which switch blocked it, checking the guide-dialog switch first.
        WidgetSpUtil instance = WidgetSpUtil.getInstance(context);
        boolean enable = instance.isGuideDialogEnabled();
        if (enable && instance.isInvisibleSwitchOn()) {
            // A failed pin request is printed and ignored, and the request event is still
            // reported.
            try {
                AppWidgetUtils.addAppWidgetShortCuts(context, EmptyWidget.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            StatReporter.getInstance(context).reportTableWidget("挂件申请", "1X1");
        } else {
            if (!instance.isGuideDialogEnabled()) {
                Logger.logWarning(TAG, "不添加1x1 的空widget, 因为 !spUtil.isGuideDialogEnable()");
                return;
            }
            if (!instance.isInvisibleSwitchOn()) {
                Logger.logWarning(TAG, "不添加1x1 的空widget, 因为 !spUtil.isInvisibleWidgetEnable()");
                return;
            }
        }
    }


    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        updateWidgetInternal(context, appWidgetManager, appWidgetId);
    }

    /**
     * Passing null and NULL_ID makes updateWidgetInternal fetch the manager itself and target the
     * whole provider.
     */
    static void updateAllWidgets(Context context) {
        updateWidgetInternal(context, null, NULL_ID);
    }

    /**
     * Sentinel meaning every instance of this provider.
     */
    public static final int NULL_ID = -999;

    /**
     * appWidgetId 为 NULL_ID 时更新全部挂件
     */
    private static void updateWidgetInternal(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // onUpdate supplies the manager; the refresh-all path passes null, so it is fetched here.
        if (appWidgetManager == null) {
            appWidgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
        }
        RemoteViews remoteViews;
        if (sUpdateListener != null) {
            remoteViews = sUpdateListener.onWidgetUpdate(context);
        } else {
            Logger.logWarning(TAG, "sWidgetUpdateListener is null ");
            remoteViews = new RemoteViews(context.getPackageName(), getWidgetLayoutRes(context));
        }
        Logger.logEvent(TAG, "updateAppWidget " + appWidgetId);
        // Example: onUpdate with id 42 updates only that instance, while updateAllWidgets passes
        // -999 and the ComponentName branch updates every instance of this provider.
        if (appWidgetId != NULL_ID) {
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        } else {
            ComponentName componentName = new ComponentName(context, NewAppWidget.class);
            appWidgetManager.updateAppWidget(componentName, remoteViews);
        }
    }

    private static int getWidgetLayoutRes(Context context) {
        // Looks up the layout by name in the host app's resources so the host can replace the
        // loading view; getIdentifier returns 0 when the layout is absent, which falls back to the
        // library's own layout.
        int widgetLayoutRes = context.getResources().getIdentifier("sceneadsdk_layout_cus_loading_widget",
                "layout", context.getPackageName());
        if (widgetLayoutRes > 0) {
            return widgetLayoutRes;
        }
        return R.layout.new_app_widget;
    }

    public static void setIWidgetUpdateListener(IWidgetUpdateListener iWidgetUpdateListener) {
        sUpdateListener = iWidgetUpdateListener;
    }

    @Override
    public void onDisabled(Context context) {
        LogUtils.logi(TAG, "onDisabled");
        WidgetSpUtil instance = WidgetSpUtil.getInstance(context);
        // onDisabled runs when the last instance is removed, so clearing the flag makes the guide
        // dialog eligible to show again.
        instance.clearAddedSuccessfully();
        if (sUpdateListener != null) {
            sUpdateListener.onDisable(context, 1);
        }
    }

    @Override
    public void onEnabled(Context context) {
        LogUtils.logi(TAG, "onEnabled");
        WidgetSpUtil instance = WidgetSpUtil.getInstance(context);
        // Once this flag is set, WidgetApi skips the guide dialog.
        instance.markAddedSuccessfully();
        StatReporter.getInstance(context).reportTableWidget("挂件展示", "3X1");
        requestPinShortcutIfNeeded(context);
        if (sUpdateListener!=null){
            sUpdateListener.onEnable(context,1);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (sUpdateListener!=null){
            sUpdateListener.onReceive(context,intent,1);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        LogUtils.logi(TAG, "onUpdate ");
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
        if (sUpdateListener!=null){
            sUpdateListener.onUpdate(context,appWidgetManager,appWidgetIds,1);
        }
    }


}
