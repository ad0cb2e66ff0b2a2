/*
 * Declares UI entry points for agreement and policy pages, withdrawal, coin, winning and sign-in
 * dialogs, most of them tied to a SceneAdPath. Overloads of showGeneralWinningDialog and
 * showSignInDialog take the dialog data either as a JSON string or as a bean. ServiceRegistry maps
 * this interface to the support module's SupportService class. When that class cannot be loaded,
 * the registry builds the nested EmptyService. That fallback does no UI work: every method only
 * logs ERROR_MSG, and needShowPlayEndDialog also returns false.
 */
package com.xm.ark.base.services;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.xm.ark.base.beans.AdModuleExcitationBean;
import com.xm.ark.base.beans.GeneralWinningDialogBean;
import com.xm.ark.base.beans.qzxsign.QzxSignInDialogBean;
import com.xm.ark.base.beans.sign.SignInDialogBean;
import com.xm.ark.base.common.ad.SceneAdPath;
import com.xm.ark.base.utils.log.LogUtils;

import org.json.JSONObject;

import unnamed.ArkBaseService;
import unnamed.ArkService;

@Keep
public interface ISupportService extends ArkService {

    void launchAgreementPage(Context context);

    void launchPolicyPage(Context context);

    void launchWithdrawActivity(Context context);

    void openJddDialog(Context activity, int type, long coinNum, SceneAdPath adPath);

    void openSignFuliActivity(Context activity, Intent intent);

    void openAddCoinDialog(Context activity, JSONObject jsonObject);

    void showGeneralWinningDialog(String dialogBean, @NonNull SceneAdPath adPath);

    void showZjtxNewUserDialog(String dialogBean);

    /**
     * The capitalised method name is part of the contract, so renaming it means changing every
     * implementing class, EmptyService included.
     */
    void LaunchGeneralDialog(Context context, int title, String content, SceneAdPath adPath);

    boolean needShowPlayEndDialog(AdModuleExcitationBean adModuleExcitationBean);

    void showGeneralWinningDialog2(GeneralWinningDialogBean dialogBean, @NonNull SceneAdPath adPath);

    void showGeneralWinningDialog(GeneralWinningDialogBean dialogBean, @NonNull SceneAdPath adPath);

    /**
     * String form of the sign-in dialog; the next overload takes a SignInDialogBean instead.
     */
    void showSignInDialog(String json, SceneAdPath path);

    void showSignInDialog(SignInDialogBean signInDialogBean, SceneAdPath adPath);

    void showQzxSignInDialog(QzxSignInDialogBean signInDialogBean, SceneAdPath adPath);

    void recordLastAutoShowRewardDialogTime(String luckyReward);

    @Keep
    final class EmptyService extends ArkBaseService implements ISupportService{

        /**
         * Public, so callers can read the reason; every fallback method logs it with a null tag.
         */
        public static final String ERROR_MSG = "未加载 support 模块";

        @Override
        public void launchAgreementPage(Context context) {
            LogUtils.logw(null, ERROR_MSG);
        }

        @Override
        public void launchPolicyPage(Context context) {
            LogUtils.logw(null, ERROR_MSG);
        }

        @Override
        public void launchWithdrawActivity(Context context) {
            LogUtils.logw(null, ERROR_MSG);
        }

        @Override
        public void openJddDialog(Context activity, int type, long coinNum, SceneAdPath adPath) {
            LogUtils.logw(null, ERROR_MSG);
        }

        @Override
        public void openSignFuliActivity(Context activity, Intent intent) {
            LogUtils.logw(null, ERROR_MSG);
        }

        @Override
        public void openAddCoinDialog(Context activity, JSONObject coin) {
            LogUtils.logw(null, ERROR_MSG);
        }

        @Override
        public void showGeneralWinningDialog(String dialogBean, @NonNull SceneAdPath adPath) {
            LogUtils.logw(null, ERROR_MSG);
        }

        @Override
        public void showZjtxNewUserDialog(String dialogBean) {
            LogUtils.logw(null, ERROR_MSG);
        }

        @Override
        public boolean needShowPlayEndDialog(AdModuleExcitationBean adModuleExcitationBean) {
            LogUtils.logw(null, ERROR_MSG);
            // Returning false means no play-end dialog is requested while the support module is
            // absent.
            return false;
        }

        @Override
        public void showGeneralWinningDialog2(GeneralWinningDialogBean dialogBean, @NonNull SceneAdPath adPath) {
            LogUtils.logw(null, ERROR_MSG);
        }

        @Override
        public void LaunchGeneralDialog(Context context, int title, String content, SceneAdPath adPath) {
            LogUtils.logw(null, ERROR_MSG);
        }

        @Override
        public void showGeneralWinningDialog(GeneralWinningDialogBean dialogBean, @NonNull SceneAdPath adPath) {
            LogUtils.logw(null, ERROR_MSG);
        }

        @Override
        public void showSignInDialog(String json, SceneAdPath path) {
            LogUtils.logw(null, ERROR_MSG);
        }

        @Override
        public void showSignInDialog(SignInDialogBean signInDialogBean, SceneAdPath adPath) {
            LogUtils.logw(null, ERROR_MSG);
        }

        @Override
        public void showQzxSignInDialog(QzxSignInDialogBean signInDialogBean, SceneAdPath adPath) {
            LogUtils.logw(null, ERROR_MSG);
        }

        @Override
        public void recordLastAutoShowRewardDialogTime(String luckyReward) {
            LogUtils.logw(null, ERROR_MSG);
        }
    }
}
