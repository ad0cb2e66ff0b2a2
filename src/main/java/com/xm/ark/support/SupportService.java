/*
 * Opens the SDK's reward, sign-in, withdraw and agreement screens for callers of ISupportService.
 * Most methods build an explicit Intent for a dialog-style activity and put the config in one of
 * two ways: as a raw string under "configString", or as a bean under "configJsonObject". Most also
 * add the caller's SceneAdPath under "start_from". Every Intent built here gets
 * FLAG_ACTIVITY_NEW_TASK, because it may be started from the application context rather than an
 * Activity. Some launches go through DeviceUtils.startActivitySafely and others call the
 * application's startActivity directly. The class holds no state of its own; reward-timing
 * questions go to the ExtraRewardController singleton.
 */
package com.xm.ark.support;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.beans.AdModuleExcitationBean;
import com.xm.ark.base.beans.GeneralWinningDialogBean;
import com.xm.ark.base.beans.qzxsign.QzxSignInDialogBean;
import com.xm.ark.base.beans.sign.SignInDialogBean;
import com.xm.ark.base.common.ad.SceneAdPath;
import com.xm.ark.base.services.ISupportService;
import com.xm.ark.base.utils.device.DeviceUtils;
import com.xm.ark.support.functions.FunctionEntrance;
import com.xm.ark.support.functions.WinningDialog.GeneralWinningDialog;
import com.xm.ark.support.functions.WinningDialog.GeneralWinningDialog2;
import com.xm.ark.support.functions.extra_reward.controller.ExtraRewardController;
import com.xm.ark.support.functions.jddFirstDialog.JddFirstDialog;
import com.xm.ark.support.functions.qzxSignInDialog.QzxSignInDialog;
import com.xm.ark.support.functions.signInDialog.SignInDialog;
import com.xm.ark.support.functions.sign_fuli.SceneSdkSignFuliActivity;
import com.xm.ark.support.functions.withdraw.WithdrawActivity;
import com.xm.ark.support.functions.zjtxNewUserDialog.ZjtxNewUserDialog;
import com.xm.ark.support.functions.zjtxSignInDialog.ZjtxSignInDialog;
import com.xm.ark.support.views.others.AddCoinDialog;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ArkBaseService;

@Keep
public class SupportService extends ArkBaseService implements ISupportService {


    /**
     * Shared launcher. A null intent is replaced by an empty one, so callers may pass extras or
     * nothing. setClass overwrites any component already in a passed intent, and setFlags replaces
     * all of its flags, leaving only NEW_TASK.
     */
    private void startActivityCommon(Context context, Class<?> clazz, Intent intent) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.setClass(context, clazz);
        // NEW_TASK is required when the context is not an Activity, for example the application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        DeviceUtils.startActivitySafely(context, intent);
    }

    @Override
    public void LaunchGeneralDialog(Context context,int type, String config, SceneAdPath from) {
        Intent intent = new Intent();
        if (type == 2) {
            intent.setClass(context, GeneralWinningDialog2.class);
        } else {
            intent.setClass(context, GeneralWinningDialog.class);
        }
        intent.putExtra("configString", config);
        intent.putExtra("start_from", from);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        DeviceUtils.startActivitySafely(context, intent);
    }

    @Override
    public void launchAgreementPage(Context context) {
        FunctionEntrance.launchAgreementPage(context);
    }

    @Override
    public void launchPolicyPage(Context context) {
        FunctionEntrance.launchPolicyPage(context);
    }

    @Override
    public void launchWithdrawActivity(Context context) {
        startActivityCommon(context, WithdrawActivity.class, null);
    }

    @Override
    public boolean needShowPlayEndDialog(AdModuleExcitationBean bean) {
        // The controller is fetched with the application context, not the caller's, so the answer
        // comes from process-wide state shared with recordLastAutoShowRewardDialogTime.
        return ExtraRewardController.getIns(SceneAdSdk.getApplication()).needShowPlayEndDialog(bean);
    }

    @Override
    public void openAddCoinDialog(Context mContext, JSONObject config) {
        AddCoinDialog.open(mContext, config);
    }

    @Override
    public void openJddDialog(Context context, int scenes, long coinNum, SceneAdPath tag) {
        JddFirstDialog.open(context,scenes, coinNum, tag);
    }

    @Override
    public void openSignFuliActivity(Context context, Intent intent) {
        // Extras already in the caller's intent are kept. Its target class and flags are
        // overwritten by startActivityCommon.
        startActivityCommon(context, SceneSdkSignFuliActivity.class, intent);
    }

    @Override
    public void recordLastAutoShowRewardDialogTime(String key) {
        // Writes into the same controller singleton that needShowPlayEndDialog reads from.
        ExtraRewardController.getIns(SceneAdSdk.getApplication()).recordLastAutoShowRewardDialogTime(key);
    }

    @Override
    public void showGeneralWinningDialog(String config, @NonNull SceneAdPath from) {
        try {
            JSONObject originData = new JSONObject(config);
            String targetData = originData.optString("config");
            Intent intent = new Intent(SceneAdSdk.getApplication(), GeneralWinningDialog.class);
            intent.putExtra("configString", targetData);
            intent.putExtra("start_from", from);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SceneAdSdk.getApplication().startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showGeneralWinningDialog2(GeneralWinningDialogBean config, @NonNull SceneAdPath from) {
        Intent intent = new Intent(SceneAdSdk.getApplication(), GeneralWinningDialog2.class);
        intent.putExtra("configJsonObject", config);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("start_from", from);
        SceneAdSdk.getApplication().startActivity(intent);
    }

    @Override
    public void showQzxSignInDialog(QzxSignInDialogBean config, SceneAdPath from) {
        Intent intent = new Intent(SceneAdSdk.getApplication(), QzxSignInDialog.class);
        intent.putExtra("configJsonObject", config);
        intent.putExtra("start_from", from);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SceneAdSdk.getApplication().startActivity(intent);
    }

    @Override
    public void showSignInDialog(String config, SceneAdPath from) {
        try {
            JSONObject originData = new JSONObject(config);
            String targetData = originData.optString("config");
            int style = originData.optInt("type");
            if (style == 1) {
                Intent intent = new Intent(SceneAdSdk.getApplication(), ZjtxSignInDialog.class);
                intent.putExtra("configString", targetData);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("start_from", from);
                SceneAdSdk.getApplication().startActivity(intent);
            } else {
                Intent intent = new Intent(SceneAdSdk.getApplication(), SignInDialog.class);
                intent.putExtra("configString", targetData);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("start_from", from);
                SceneAdSdk.getApplication().startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showZjtxNewUserDialog(String config) {
        Intent intent = new Intent();
        intent.setClass(SceneAdSdk.getApplication(), ZjtxNewUserDialog.class);
        intent.putExtra("configString", config);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        DeviceUtils.startActivitySafely(SceneAdSdk.getApplication(), intent);
    }

    @Override
    public void showGeneralWinningDialog(GeneralWinningDialogBean config, @NonNull SceneAdPath from) {
        Intent intent = new Intent(SceneAdSdk.getApplication(), GeneralWinningDialog.class);
        intent.putExtra("configJsonObject", config);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("start_from", from);
        SceneAdSdk.getApplication().startActivity(intent);
    }

    @Override
    public void showSignInDialog(SignInDialogBean config, SceneAdPath from) {
        Intent intent = new Intent(SceneAdSdk.getApplication(), SignInDialog.class);
        intent.putExtra("configJsonObject", config);
        intent.putExtra("start_from", from);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SceneAdSdk.getApplication().startActivity(intent);
    }
}
