/*
 * Asks the launcher to pin a widget of a given AppWidgetProvider class, defaulting to
 * NewAppWidget. On API 26 and above it first checks that pinning is supported, then calls
 * requestPinAppWidget with a broadcast PendingIntent aimed at the provider class itself. Below API
 * 26 it does nothing, and a launcher without pin support only produces an error log.
 */
package com.xm.ark.support.functions.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.xm.ark.base.utils.log.LogUtils;

public class AppWidgetUtils {

    public static void addAppWidgetShortCuts(Context context) {
        addAppWidgetShortCuts(context, NewAppWidget.class);
    }

    /**
     * 请求在手机桌面添加挂件
     *
     * @param context       context
     * @param cls           挂件的 AppWidgetProvider 类
     */
    public static void addAppWidgetShortCuts(Context context, Class cls) {
        // requestPinAppWidget and isRequestPinAppWidgetSupported exist only from Android O, so
        // older devices skip silently.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Context applicationContext = context.getApplicationContext();
            AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(applicationContext);
            // 1. 通知系统向桌面申请显示widget
            ComponentName myProvider = new ComponentName(context, cls);
            // 申请成功，则进入onEnable方法
            Bundle extras = new Bundle();
            if (mAppWidgetManager != null && mAppWidgetManager.isRequestPinAppWidgetSupported()) {
                // The callback broadcast goes to the provider class; request code 0 with
                // FLAG_UPDATE_CURRENT reuses one PendingIntent per class and refreshes its extras.
                Intent mIntent = new Intent(context, cls);
                // The analytics helper calls bracket getBroadcast with the same context, request
                // code, intent and flags.
                PushAutoTrackHelper.hookIntentGetBroadcast(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                PushAutoTrackHelper.hookPendingIntentGetBroadcast(pendingIntent, context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                mAppWidgetManager.requestPinAppWidget(myProvider, extras, pendingIntent);
            } else {
                LogUtils.loge(NewAppWidget.TAG, "系统桌面启动器不支持");
            }
        }
    }
}
