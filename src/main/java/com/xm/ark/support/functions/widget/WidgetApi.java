/*
 * Entry point for the host app. prepare registers the view generator and, at most once a day,
 * fetches switches that decide whether the guide dialog and the 1x1 invisible widget are allowed.
 * sState tracks progress: -1 before prepare, 1 while the request runs, 2 once the switches are
 * settled. checkAndShowGuideConfirmDialog either shows the dialog at once or parks it in
 * sPendingAction until the response arrives. The dialog appears only when all four stored
 * conditions allow it, and every skip calls onSkipShow.
 */
package com.xm.ark.support.functions.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.android.volley.VolleyError;
import com.xm.ark.statistics.StatReporter;

import org.json.JSONObject;

import unnamed.AsyncRunner;

public class WidgetApi {

    /**
     * -1 until prepare runs, 0 briefly inside prepare, 1 while the config request is pending, 2
     * when no request is needed or its response has arrived.
     */
    private static int sState = -1;
    /**
     * Holds only the latest deferred dialog check; a second call while the request is pending
     * replaces the first.
     */
    private static Runnable sPendingAction;

    /**
     * 最终的显示的 Dialog
     *
     */
    private static void showGuideDialogIfNeeded(Context context, FragmentManager fragmentManager,
                                                CheckCallback callback, @Nullable WidgetGuideDialog.Builder builder) {
        WidgetSpUtil spUtil = WidgetSpUtil.getInstance(context);
        boolean hasAddedSuccessfully = spUtil.hasAddedSuccessfully();
        boolean enableGuideDialog = spUtil.isGuideDialogEnabled();
        boolean isNotShowAgain = spUtil.isNotShowAgain();
        boolean isDialogShownToday = spUtil.isDialogShownToday();
        // Example: widget not added, guide switch on, no opt-out and not shown today means the
        // dialog is shown, the request is reported and today's marker is set; if any one condition
        // fails, the check is skipped and onSkipShow is called.
        if (!hasAddedSuccessfully && enableGuideDialog && !isNotShowAgain && !isDialogShownToday) {
            WidgetGuideDialog.show(fragmentManager, builder, callback);
            StatReporter.getInstance(context).reportTableWidget("挂件申请", "3X1");
            // record state
            spUtil.markDialogShownToday();
        } else {
            // Conditions are checked in this order, so the log names the first reason found even
            // when several apply.
            if (hasAddedSuccessfully) {
                Logger.logEvent(NewAppWidget.TAG, "widget has in use, will not show again!");
                if (callback != null) {
                    callback.onSkipShow();
                }
            } else if (!enableGuideDialog) {
                Logger.logEvent(NewAppWidget.TAG, "widget guide dialog is not enable!");
                if (callback != null) {
                    callback.onSkipShow();
                }
            } else if (isNotShowAgain) {
                Logger.logEvent(NewAppWidget.TAG, "widget guide dialog will not show again!");
                if (callback != null) {
                    callback.onSkipShow();
                }
            } else if (isDialogShownToday) {
                Logger.logEvent(NewAppWidget.TAG, "widget guide dialog has show today!");
                if (callback != null) {
                    callback.onSkipShow();
                }
            }
        }
    }


    public static void checkAndShowGuideConfirmDialog(Context context, FragmentManager fragmentManager, CheckCallback callback) {
        checkAndShowGuideConfirmDialog(context, fragmentManager, callback, null);
    }

    /**
     * Extends DialogInterface.OnDismissListener, so the caller supplies a dismiss handler
     * alongside onSkipShow, which this class calls for every skip.
     */
    public interface CheckCallback extends DialogInterface.OnDismissListener {

        void onSkipShow();

    }

    /**
     * 在这个回调初始化 异步的控制, 稍后  checkAndShowGuideConfirmDialog 则必须在这个回调之后被执行
     */
    private static void onWidgetConfigResponse(Context context, boolean success, JSONObject result, VolleyError e) {
        // Only a successful response marks today's request, so after a failure the next prepare
        // tries again; switches missing from the JSON read as false.
        if (success) {
            WidgetSpUtil spUtil = WidgetSpUtil.getInstance(context);
            //显示控制开关
            spUtil.markConfigRequestedToday();
            Logger.logEvent(NewAppWidget.TAG, "success " + result);
            boolean pendantBoxSwitch = result.optBoolean("pendantBox");
            boolean transparentPendantSwitch = result.optBoolean("transparentPendant");
            spUtil.setGuideDialogEnabled(pendantBoxSwitch);
            spUtil.setInvisibleSwitch(transparentPendantSwitch);
        } else {
            e.printStackTrace();
        }
        // Set on failure as well, so a pending dialog check still runs, using whatever switch
        // values were stored before.
        sState = 2;
        if (sPendingAction != null) {
            // Runs the deferred check through AsyncRunner and clears it afterwards, so it runs
            // only once.
            AsyncRunner.post(() -> {
                sPendingAction.run();
                sPendingAction = null;
            });
        }
    }


    public static void prepare(Context context, IWidgetViewGenerator generator) {
        sState = 0;
        setWidgetViewGenerator(generator);
        // Below Android O nothing is fetched and the state goes straight to 2.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Logger.logWarning(NewAppWidget.TAG, "手机版本小于8.0,不兼容自动添加Widget到桌面 的功能");
            sState = 2;
            return;
        }
        WidgetSpUtil spUtil = WidgetSpUtil.getInstance(context);
        //一天会请求一次.
        boolean configRequestedToday = spUtil.isConfigRequestedToday();
        if (!configRequestedToday) {
            sState = 1;
            Logger.logEvent(NewAppWidget.TAG, "开始请求 Widget 配置");
            // Both callbacks route to onWidgetConfigResponse, which moves the state to 2 either
            // way.
            new WidgetNetController(context).requestDesktopPendantSwitch(result -> {
                onWidgetConfigResponse(context, true, result, null);
            }, error -> {
                onWidgetConfigResponse(context, false, null, error);
            });
        } else {
            Logger.logEvent(NewAppWidget.TAG, "不需求请求Widget配置");
            sState = 2;
        }
    }

    /**
     * 设置空组件点击的目标
     *
     * @param context     上下文
     * @param targetClass 点击后打开的 Activity
     */
    public static void setEmptyWidgetClickTarget(Context context, Class<?> targetClass) {
        // A null target is ignored, so any earlier target stays in place.
        if (targetClass != null) {
            EmptyWidget.setClickTarget(context, targetClass);
        }
    }

    /**
     * 设置组件样式视图生成类
     *
     * @param generator 组件视图生成类
     */
    public static void setWidgetViewGenerator(IWidgetViewGenerator generator) {
        // A null generator is ignored, so an earlier registration stays active.
        if (generator != null) {
            // Adapter that forwards each NewAppWidget callback unchanged to the generator.
            NewAppWidget.setIWidgetUpdateListener(new NewAppWidget.IWidgetUpdateListener() {

                @Nullable
                @Override
                public RemoteViews onWidgetUpdate(Context context) {
                    return generator.generateWidgetView(context);
                }

                @Override
                public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, int widgetType) {
                    generator.onUpdate(context, appWidgetManager, appWidgetIds, widgetType);
                }

                @Override
                public void onEnable(Context context, int widgetType) {
                    generator.onEnable(context, widgetType);
                }

                @Override
                public void onDisable(Context context, int widgetType) {
                    generator.onDisable(context, widgetType);
                }

                @Override
                public void onReceive(Context context, Intent intent, int widgetType) {
                    generator.onReceive(context, intent, widgetType);
                }
            });
            // The same generator also receives the 1x1 widget's callbacks; it can tell the widgets
            // apart only by widgetType, and only in enable and disable, where EmptyWidget passes
            // 2.
            EmptyWidget.setWidgetCallback(generator);
        }
    }


    /**
     * prepare() 的配置请求未完成时, 弹窗会延迟到请求完成后执行
     */
    public static void checkAndShowGuideConfirmDialog(Context context, FragmentManager fragmentManager,
                                                      CheckCallback callback, @Nullable WidgetGuideDialog.Builder builder) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Logger.logWarning(NewAppWidget.TAG, "手机版本小于8.0,不兼容自动添加Widget到桌面 的功能");
            if (callback != null) {
                callback.onSkipShow();
            }
            return;
        }
        // Example: calling before prepare throws; calling right after prepare has started a
        // request (state 1) stores the check, which runs when the response arrives.
        if (sState == -1) {
            throw new IllegalStateException("call WidgetApi.prepare() first");
        }
        // Any state other than 2 defers the check until the config response.
        if (sState == 2) {
            //已经请求完成
            showGuideDialogIfNeeded(context, fragmentManager, callback, builder);
        } else {
            //sState = 1
            sPendingAction = () -> showGuideDialogIfNeeded(context, fragmentManager,
                    callback, builder);
        }
    }

}
