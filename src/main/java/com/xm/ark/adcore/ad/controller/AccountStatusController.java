package com.xm.ark.adcore.ad.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.adcore.global.SceneSdkKeys;

/**
 * 账号注销状态：是否已注销、是否可撤销注销、申请注销的时间，保存在本地
 */
public class AccountStatusController {
    private static final String PREF_NAME = SceneSdkKeys.AccountKeys.ACCOUNT_KEY;
    private static final String KEY_CANCEL_ACCOUNT = SceneSdkKeys.AccountKeys.AccountStatusKeys.ACCOUNT_IS_LOGOUT_KEY;
    private static final String KEY_CAN_CANCEL_ACCOUNT = SceneSdkKeys.AccountKeys.AccountStatusKeys.ACCOUNT_IS_CAN_CANCEL_LOGOUT_KEY;
    private static final String KEY_APPLY_CANCEL_TIME = SceneSdkKeys.AccountKeys.AccountStatusKeys.ACCOUNT_CANCEL_TIME_KEY;

    private static volatile AccountStatusController sInstance;

    /**
     * The context is not kept; storage always goes through SceneAdSdk.getApplication().
     */
    private AccountStatusController(Context context) {
    }

    /**
     * The store StopServiceManager and LogoutHintActivity read, opened on the SDK's application as
     * they open it.
     */
    private SharedPreferences preferences() {
        return SceneAdSdk.getApplication().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static AccountStatusController getInstance(Context context) {
        // Double-checked locking on a volatile field: only the first getInstance builds the
        // instance.
        if (sInstance == null) {
            synchronized (AccountStatusController.class) {
                if (sInstance == null) {
                    sInstance = new AccountStatusController(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 更新注销状态
     *
     * @param isCancelAccount    是否已注销
     * @param isCanCancelAccount 是否可撤销注销
     * @param applyCancelTime    申请注销的时间
     */
    public void updateCancelState(boolean isCancelAccount, boolean isCanCancelAccount, long applyCancelTime) {
        // All three values are written in one edit, so they are applied together.
        preferences().edit()
                .putBoolean(KEY_CANCEL_ACCOUNT, isCancelAccount)
                .putBoolean(KEY_CAN_CANCEL_ACCOUNT, isCanCancelAccount)
                .putLong(KEY_APPLY_CANCEL_TIME, applyCancelTime)
                .apply();
    }

    public boolean isCancelAccount() {
        // False until updateCancelState has stored a value.
        return preferences().getBoolean(KEY_CANCEL_ACCOUNT, false);
    }
}
