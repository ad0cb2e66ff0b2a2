package com.xm.ark.adcore.base.views;

import android.app.Activity;
import android.app.AlertDialog;

import com.xm.ark.R;
import com.xm.ark.base.beans.AdModuleExcitationBean;

/**
 * Asked when the user leaves a page whose module still has rewards to claim today: stay (the
 * dialog closes) or leave (the page's activity finishes).
 */
public class DayRewardExitTipDialog {

    private final Activity activity;

    /**
     * A null activity is accepted. showExitTip then does nothing.
     */
    public DayRewardExitTipDialog(Activity activity) {
        this.activity = activity;
    }

    public void showExitTip(AdModuleExcitationBean bean) {
        // Nothing is shown for a finishing activity or a null bean. The caller's exit is not
        // handled here in that case.
        if (activity == null || activity.isFinishing() || bean == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.scenesdk_day_reward_exit_tip, bean.getUsableAwardCount()))
                .setPositiveButton(R.string.scenesdk_day_reward_exit_stay, (dialog, which) -> dialog.dismiss())
                .setNegativeButton(R.string.scenesdk_day_reward_exit_leave, (dialog, which) -> {
                    dialog.dismiss();
                    // The dialog is dismissed before the activity finishes, so it does not outlive
                    // its window.
                    activity.finish();
                })
                .show();
    }
}
