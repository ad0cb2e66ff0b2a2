/*
 * Decides whether the app is blocked because service has stopped or the account is logged out, and
 * opens the matching screen. State is restored from preferences at construction.
 * onDeviceActivateResult later replaces it from a server response, saves it, and releases the
 * checkOperationStatus callbacks parked while waiting for that response. Callbacks from a
 * recoverable logout are kept until resolvePending, which either runs the privacy agreement check
 * for an Activity bound through bindAgreementActivity or calls onCancelLogout on them.
 */
package com.xm.ark.deviceActivate.operation;

import android.app.Activity;

import com.xm.ark.adcore.ad.controller.AccountStatusController;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.adcore.logout.LogoutHintActivity;
import com.xm.ark.base.utils.device.Machine;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.deviceActivate.DeviceActivateBean;
import com.xm.ark.deviceActivate.PrejudgeManager;
import com.xm.ark.deviceActivate.PrivacyAgreementManager;
import com.xm.ark.privacyAgreement.PrivacyStateListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.PrefsStore;

public class StopServiceManager {

    private static final String LOG_TAG = "xmscenesdk_USER";

    private static StopServiceManager instance;

    /**
     * Mirrors the saved "APP_IS_OPERATION" flag; when true the stop-notice branch wins over every
     * other branch in checkOperationStatus.
     */
    private boolean operationActive = false;
    // 是否注销账号
    private boolean accountLoggedOut = false;
    // 注销账号能否恢复
    private boolean canCancelLogout = false;
    /**
     * Callbacks from checkOperationStatus that wait for the first activation result; notifyPending
     * answers and empties them.
     */
    private List<AttributionCallback> pendingCallbacks;
    /**
     * Callbacks of callers shown the logout screen while the logout is recoverable; resolvePending
     * consumes and clears them.
     */
    private List<AttributionCallback> logoutCallbacks;
    /**
     * Set only through bindAgreementActivity; when present, resolvePending(true) runs the
     * agreement check instead of calling onCancelLogout.
     */
    private Activity activity;
    private PrivacyStateListener agreementCallback;
    private boolean stopActivityShown = false;
    /**
     * Last response with code 200. It stays null until then, and a null value makes
     * checkOperationStatus park callers when the network is up.
     */
    private DeviceActivateBean activateBean;

    /**
     * Restores stop and logout state from two preference files, so a restriction holds from launch
     * before any response arrives.
     */
    private StopServiceManager() {
        // 服务停用公告状态
        PrefsStore prefs = new PrefsStore(
                SceneAdSdk.getApplication(),
                "APP_OPERATION_STATUS");
        operationActive = prefs.getBoolean("APP_IS_OPERATION", false);
        // 注销账号状态
        PrefsStore logoutPrefs = new PrefsStore(SceneAdSdk.getApplication(), "scene_adk_account");
        accountLoggedOut = logoutPrefs.getBoolean("ACCOUNT_IS_LOGOUT", false);
        // 是否可恢复
        canCancelLogout = logoutPrefs.getBoolean("ACCOUNT_IS_CAN_CANCEL_LOGOUT", false);

        pendingCallbacks = Collections.synchronizedList(new ArrayList<AttributionCallback>());
        logoutCallbacks = Collections.synchronizedList(new ArrayList<AttributionCallback>());
    }

    /**
     * Each parked callback gets the same answer once, then the list is emptied so a later response
     * cannot call it again.
     */
    private void notifyPending(boolean isStop) {
        for (final AttributionCallback callback : pendingCallbacks) {
            callback.onResult(isStop);
        }
        pendingCallbacks.clear();
    }

    public static StopServiceManager getInstance() {
        if (instance == null) {
            synchronized (StopServiceManager.class) {
                if (instance == null) {
                    instance = new StopServiceManager();
                }
            }
        }
        return instance;
    }

    private void applyCancelState(final DeviceActivateBean deviceActivateBean) {
        final boolean isCancelAccount = deviceActivateBean.isCancelAccount;// 是否注销账号
        final boolean isCanCancel = deviceActivateBean.isCanCancel;// 注销的账号能否恢复
        // A null timestamp is passed on as 0.
        final Long aLong = deviceActivateBean.applyCancelTime;// 申请注销的时间戳

        // 是否注销账号，申请注销的时间戳，注销的账号能否恢复
        saveCancelState(isCancelAccount, isCanCancel, aLong != null ? aLong : 0);
    }

    // 设置状态
    private void saveOperationState(boolean isShowNotice) {
        operationActive = isShowNotice;
        // Also stores the notice text from activateBean, so activateBean must be assigned first,
        // as onDeviceActivateResult does.
        PrefsStore prefs = new PrefsStore(SceneAdSdk.getApplication(), "APP_OPERATION_STATUS");
        prefs.putBoolean("APP_IS_OPERATION", isShowNotice);
        prefs.putString("APP_STOP_OPERATION_TITLE", activateBean.noticeTitle);
        prefs.putString("APP_STOP_OPERATION_CONTENT", activateBean.noticeContent);
    }

    private void showStopActivity() {
        LogUtils.logi(LOG_TAG, "\u5f39\u51fa\u505c\u670d\u516c\u544aActivity");
        stopActivityShown = true;
        AppStopOperationActivity.start(SceneAdSdk.getApplication());
    }

    private void showLogoutActivity() {
        LogUtils.logi(LOG_TAG, "\u5f39\u51fa\u5df2\u6ce8\u9500Activity");
        stopActivityShown = true;
        LogoutHintActivity.start(SceneAdSdk.getApplication());
    }

    /**
     * 检查用户状态：注销或者停运
     */
    public void checkOperationStatus(final AttributionCallback attributionCallback) {
        // Branches run in priority order: stop notice, logout, prejudged normal operation, wait,
        // then normal. For example, with the network up, no response yet and the agreement manager
        // not enabled, the callback is parked; offline, it gets false at once.
        LogUtils.logi(LOG_TAG, "appOperationStatus " + operationActive);
        if (operationActive) {
            showStopActivity();
            attributionCallback.onResult(true);
            return;
        } else if (accountLoggedOut) {
            if (canCancelLogout) {
                // Only a recoverable logout keeps the callback, so it can later receive
                // onCancelLogout through resolvePending.
                logoutCallbacks.add(attributionCallback);
            }
            showLogoutActivity();
            attributionCallback.onResult(true);
            return;
        } else if (PrejudgeManager.getInstance().isNormalOperation()) {
            LogUtils.logi(LOG_TAG, "\u6b63\u5e38\u8fd0\u8425\uff0c\u6ca1\u6709\u505c\u670d");
            attributionCallback.onResult(false);
            return;
        } else if (Machine.isNetworkOK(SceneAdSdk.getApplication().getApplicationContext()) && activateBean == null &&
                !PrivacyAgreementManager.getInstance().isEnabled()) {
            // 在断网的情况下，直接显示正常，不去等待结果
            // 网络正常，得到停服信息、注销信息之前，一直等待
            pendingCallbacks.add(attributionCallback);
            // Returning without answering leaves the callback parked until onDeviceActivateResult
            // calls notifyPending.
            LogUtils.logi(LOG_TAG, "\u7b49\u5f85\u5f52\u56e0\u7ed3\u679c");
            return;
        } else {
            LogUtils.logi(LOG_TAG, "\u6b63\u5e38\u8fd0\u8425\uff0c\u6ca1\u6709\u505c\u670d");
            attributionCallback.onResult(false);
        }
    }

    // 返回true，则表示当前被停运或者注销
    public boolean isRestricted() {
        // Reflects stored or last received state only; callers still waiting in pendingCallbacks
        // do not count.
        return operationActive || accountLoggedOut;
    }

    /**
     * With false, nothing is called and the state is just reset. Either way the bound Activity and
     * the logout callbacks are used for at most one resolution.
     */
    public void resolvePending(boolean code) {
        if (code) {
            if (activity != null) {
                PrivacyAgreementManager.getInstance().checkAgreement(activity, agreementCallback);
            } else {
                for (AttributionCallback callback : logoutCallbacks) {
                    callback.onCancelLogout();
                }
            }
        }
        logoutCallbacks.clear();
        activity = null;
        agreementCallback = null;
    }

    public boolean getStopActivityShown() {
        return stopActivityShown;
    }

    public void saveCancelState(boolean isCancelAccount, boolean isCanCancelAccount, long applyCancelTime) {
        // Updates memory and forwards the new state with its timestamp to AccountStatusController.
        this.accountLoggedOut = isCancelAccount;
        this.canCancelLogout = isCanCancelAccount;
        AccountStatusController.getInstance(SceneAdSdk.getApplication()).updateCancelState(isCancelAccount, isCanCancelAccount, applyCancelTime);
    }

    public void bindAgreementActivity(Activity activity, PrivacyStateListener listener) {
        // Binding is ignored while service is stopped or the logout cannot be undone, so
        // resolvePending then falls back to onCancelLogout.
        if (operationActive) return;
        if (!canCancelLogout) return;
        this.activity = activity;
        this.agreementCallback = listener;
    }

    public void onDeviceActivateResult(DeviceActivateBean deviceActivateBean) {
        LogUtils.logi(LOG_TAG, "setDeviceActivateBean");
        // A null response or any code other than 200 releases waiters with false and leaves
        // activateBean and the saved state unchanged.
        if (deviceActivateBean == null || deviceActivateBean.code != 200) {
            notifyPending(false);
            LogUtils.logi(LOG_TAG, "\u83b7\u53d6\u5f52\u56e0\u7ed3\u679c\u51fa\u73b0\u7a7a\u6216\u8005 code = "
                    + (deviceActivateBean == null ? "null" : deviceActivateBean.code));
            return;
        }
        activateBean = deviceActivateBean;
        // 设置停服状态
        saveOperationState(deviceActivateBean.isShowNotice);
        // 设置注销状态
        applyCancelState(deviceActivateBean);
        // 有待跳转的回调
        if (pendingCallbacks == null || pendingCallbacks.size() <= 0) return;
        // 是否应该停运
        if (deviceActivateBean.isShowNotice) {
            showStopActivity();
        } else if (deviceActivateBean.isCancelAccount) {
            // canCancelLogout was just refreshed from this response by applyCancelState.
            if (canCancelLogout) {
                for (final AttributionCallback callback : pendingCallbacks) {
                    logoutCallbacks.add(callback);
                }
            }
            showLogoutActivity();
        }
        // 通知等待中的回调是否受限
        notifyPending(deviceActivateBean.isShowNotice || deviceActivateBean.isCancelAccount);
    }

    public void setStopActivityShown(boolean shown) {
        stopActivityShown = shown;
    }
}
