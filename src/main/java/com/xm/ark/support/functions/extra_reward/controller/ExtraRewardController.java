/*
 * Keeps, per module name, the last time each of two once-a-day popups was shown: the exit tip and
 * the auto-shown reward dialog. Each record is a JSON object mapping name to millisecond time. It
 * is loaded lazily from SharedPreferences on first use, updated in memory, and written back as one
 * whole string on each record call. getIns hands out a single process-wide instance, so
 * ExitTipHandle and the other readers share the same in-memory maps.
 */
package com.xm.ark.support.functions.extra_reward.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.xm.ark.base.beans.AdModuleExcitationBean;

import org.json.JSONObject;

/**
 * Description: 额外奖励弹窗控制器，用于控制每天首次退出弹窗与首次结束播放弹窗控制
 */
public class ExtraRewardController {
    private final Context appContext;
    private final SharedPreferences prefs;
    /**
     * Volatile so the double-checked locking in getIns publishes a fully built instance.
     */
    private static volatile ExtraRewardController sInstance;
    private JSONObject autoShowRecords = null;
    private JSONObject exitTipRecords = null;


    private ExtraRewardController(Context context) {
        appContext = context.getApplicationContext();
        prefs = context.getSharedPreferences("scenesdkother", Context.MODE_PRIVATE);
    }


    /**
     * Parses the stored map only once; an unparsable string yields an empty map, so every module
     * reads as never shown instead of failing.
     */
    private void loadAutoShowRecords() {
        if (autoShowRecords == null) {
            String jsonTxt = prefs.getString("last_auto_show_day_reward_dialog_time", "{}");
            try {
                autoShowRecords = new JSONObject(jsonTxt);
            } catch (Exception e) {
                autoShowRecords = new JSONObject();
            }
        }
    }


    private void loadExitTipRecords() {
        if (exitTipRecords == null) {
            String jsonTxt = prefs.getString("last_show_exit_tip_time", "{}");
            try {
                exitTipRecords = new JSONObject(jsonTxt);
            } catch (Exception e) {
                exitTipRecords = new JSONObject();
            }
        }
    }

    /**
     * Only the first call's context is used, since the instance is created once; contexts passed
     * later are ignored.
     */
    public static ExtraRewardController getIns(Context context) {
        if (sInstance == null) {
            synchronized (ExtraRewardController.class) {
                if (sInstance == null) {
                    sInstance = new ExtraRewardController(context);
                }
            }
        }
        return sInstance;
    }


    public long getLastShowExitPopTime(String moduleCode) {
        loadExitTipRecords();
        // optLong returns 0 for an unknown module, a time DateUtils.isToday reports as not today.
        return exitTipRecords.optLong(moduleCode, 0);
    }


    /**
     * 上一次自动展示激励弹窗的时间
     */
    public long lastAutoShowRewardDialog(String moduleCode) {
        loadAutoShowRecords();
        return autoShowRecords.optLong(moduleCode, 0);

    }


    /**
     * 判断是否需要展示播放结束弹窗
     */
    public boolean needShowPlayEndDialog(AdModuleExcitationBean adModuleExcitationBean) {
        // Reports true only for a module with usable rewards left, a non-empty name, and no
        // auto-show recorded today.
        if (adModuleExcitationBean != null) {
            String code = adModuleExcitationBean.getModuleName();
            if (adModuleExcitationBean.getUsableAwardCount() > 0 && !TextUtils.isEmpty(code)) {
                if (!DateUtils.isToday(lastAutoShowRewardDialog(code))) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 记录退出弹窗展示时间
     */
    public void recordExitTipTime(String moduleCode) {
        loadExitTipRecords();
        try {
            exitTipRecords.put(moduleCode, System.currentTimeMillis());
            // apply writes asynchronously, so the in-memory map is the current state even before
            // the disk write finishes.
            prefs.edit().putString("last_show_exit_tip_time", exitTipRecords.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录自动展示激励弹窗的时间
     */
    public void recordLastAutoShowRewardDialogTime(String moduleCode) {
        loadAutoShowRecords();
        try {
            autoShowRecords.put(moduleCode, System.currentTimeMillis());
            prefs.edit().putString("last_auto_show_day_reward_dialog_time", autoShowRecords.toString()).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
