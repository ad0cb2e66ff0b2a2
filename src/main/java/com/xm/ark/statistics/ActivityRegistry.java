package com.xm.ark.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.xm.ark.base.BaseApplicationProxy;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Activity 注册表和有效性校验
 * 负责管理 activityId 白名单，统一处理有效性检查
 */
class ActivityRegistry {
    /**
     * Created on first use without synchronization, and backed by a plain HashSet.
     */
    private static ActivityRegistry instance;
    private final Set<String> registeredActivities;

    private ActivityRegistry() {
        registeredActivities = new HashSet<>();
    }

    static ActivityRegistry getInstance() {
        if (instance == null) {
            instance = new ActivityRegistry();
        }
        return instance;
    }

    /**
     * 判断 activityId 是否已注册
     *
     * @param activityId 页面 ID
     * @return true-已注册，false-未注册或为空
     */
    private boolean isActivityRegistered(String activityId) {
        if (TextUtils.isEmpty(activityId)) {
            return false;
        }
        return registeredActivities.contains(activityId);
    }

    /**
     * 输出告警日志
     *
     * @param message 告警内容
     */
    private void logWarning(String message) {
        LogUtils.logw(null, message);
    }

    /**
     * 注册 activityId 到白名单
     *
     * @param activityId 页面 ID
     */
    void registerActivity(String activityId) {
        // Null or empty IDs are stored but never count as registered, because isActivityRegistered
        // rejects them first.
        registeredActivities.add(activityId);
    }

    /**
     * 检查 activityId 是否有效，无效则输出告警
     *
     * @param activityId 页面 ID
     */
    void checkActivityValid(String activityId) {
        // This only logs a warning and never blocks. StatReporter registers the ID just before
        // calling this, so non-empty IDs from that path pass.
        Context context = BaseApplicationProxy.getContext();
        if (!isActivityRegistered(activityId)) {
            logWarning(context.getResources().getString(R.string.activity_show_invalid_activity, activityId));
        }
    }
}
