package com.xm.ark.support.functions.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

/**
 * Lifecycle of the SDK's widgets; widgetType is 1 for the 3x1 widget and 2 for the 1x1 empty one.
 */
public interface IWidgetCallback {

    void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, int widgetType);

    void onEnable(Context context, int widgetType);

    void onDisable(Context context, int widgetType);

    /**
     * widgetType tells which of the two widgets received the broadcast.
     */
    void onReceive(Context context, Intent intent, int widgetType);
}
