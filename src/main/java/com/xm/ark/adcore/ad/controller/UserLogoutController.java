package com.xm.ark.adcore.ad.controller;

import android.app.Activity;
import android.content.Context;

import com.android.volley.Response;
import com.xm.ark.adcore.core.ResultCallback;
import com.xm.ark.adcore.logout.LogoutHintActivity;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.deviceActivate.operation.StopServiceManager;

import org.json.JSONObject;

/**
 * 用户注销：根据本地保存的注销状态判断是否需要展示注销提示页，以及撤销注销
 */
public class UserLogoutController {
    private static final String TAG = "xmscenesdk_LOGOUT";

    private static volatile UserLogoutController sInstance;

    private final Context context;

    private UserLogoutController(Context context) {
        this.context = context.getApplicationContext();
    }

    public static UserLogoutController getInstance(Context context) {
        if (sInstance == null) {
            synchronized (UserLogoutController.class) {
                if (sInstance == null) {
                    sInstance = new UserLogoutController(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 是否需要展示注销提示
     */
    public void checkNeedLogout(ResultCallback<Boolean> callback) {
        // Answers synchronously on the caller's thread from the locally saved state, without a
        // network request.
        callback.onResult(isUserLoggedOut());
    }

    /**
     * 已注销时打开注销提示页
     */
    public void checkUserLogout(Activity activity) {
        // Opens the hint page only when the saved state marks the account as cancelled; otherwise
        // it does nothing.
        if (isUserLoggedOut()) {
            LogUtils.logi(TAG, "用户已注销，展示注销提示页");
            LogoutHintActivity.start(activity);
        }
    }

    public boolean isUserLoggedOut() {
        return AccountStatusController.getInstance(context).isCancelAccount();
    }

    /**
     * 撤销注销，成功后清除本地的注销状态
     */
    public void restoreAccount(final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
        // The local cancel state is cleared before the caller's listener runs. Both listeners may
        // be null.
        LogoutRequestController.create(context).requestCancel(response -> {
            StopServiceManager.getInstance().saveCancelState(false, false, 0L);
            if (listener != null) {
                listener.onResponse(response);
            }
        }, error -> {
            // On failure the local state is left unchanged. The error, which may be null, is
            // passed through as is.
            LogUtils.loge(TAG, "撤销注销失败：" + (error != null ? error.getMessage() : null));
            if (errorListener != null) {
                errorListener.onErrorResponse(error);
            }
        });
    }
}
