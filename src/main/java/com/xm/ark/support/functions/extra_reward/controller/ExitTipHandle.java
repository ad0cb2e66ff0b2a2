/*
 * Shows DayRewardExitTipDialog at most once per calendar day per module name, when the bean's exit
 * popup switch is 1 and usable awards remain; after showing it, it records the time and returns
 * true so the caller treats the exit as intercepted.
 */
package com.xm.ark.support.functions.extra_reward.controller;

import android.app.Activity;
import android.text.format.DateUtils;

import com.xm.ark.adcore.base.views.DayRewardExitTipDialog;
import com.xm.ark.base.beans.AdModuleExcitationBean;

public class ExitTipHandle {

    public static boolean Intercept(Activity activity, AdModuleExcitationBean adModuleExcitationBean) {
        if (adModuleExcitationBean != null && adModuleExcitationBean.getExitPopupSwitch() == 1 &&
                adModuleExcitationBean.getUsableAwardCount() > 0) {
            String code = adModuleExcitationBean.getModuleName();
            // A module with no record reads as time 0, which is not today, so its first exit shows
            // the tip.
            boolean today = DateUtils.isToday(ExtraRewardController.getIns(activity).getLastShowExitPopTime(code));
            if (!today) {
                DayRewardExitTipDialog dialog = new DayRewardExitTipDialog(activity);
                dialog.showExitTip(adModuleExcitationBean);
                ExtraRewardController.getIns(activity).recordExitTipTime(code);
                return true;

            }
        }
        return false;
    }
}
