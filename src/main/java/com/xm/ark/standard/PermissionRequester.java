package com.xm.ark.standard;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标配权限申请：保存宿主下发的标配配置（JSON），按配置申请设备信息权限，并在申请存储权限前说明用途
 */
public class PermissionRequester {

    private static final String LOG_TAG = "xmscenesdk_STANDARD";
    private static final String SP_NAME = "scenesdk_standard";
    private static final String KEY_CONFIG = "standard_config";
    private static final String KEY_IMEI_REQUEST_TIME = "imei_request_time";
    /**
     * Config key: the least time between two phone-state requests, in ms.
     */
    private static final String CONFIG_IMEI_INTERVAL = "imeiRequestInterval";

    private static volatile PermissionRequester instance;

    private JSONObject config;

    public static PermissionRequester getInstance() {
        if (instance == null) {
            synchronized (PermissionRequester.class) {
                if (instance == null) {
                    instance = new PermissionRequester();
                }
            }
        }
        return instance;
    }

    private PermissionRequester() {
        // The config from the last setConfig survives restarts through SharedPreferences; empty or
        // unparsable text gives an empty object.
        config = parse(SPUtils.getInstance(SP_NAME).getString(KEY_CONFIG, ""));
    }

    /**
     * Never returns null, so config can be used without a check.
     */
    private static JSONObject parse(String text) {
        if (!TextUtils.isEmpty(text)) {
            try {
                return new JSONObject(text);
            } catch (JSONException e) {
                LogUtils.loge(LOG_TAG, e);
            }
        }
        return new JSONObject();
    }

    /**
     * Keeps the config for later launches; text that is not a JSON object clears it.
     */
    public synchronized void setConfig(String configText) {
        config = parse(configText);
        // Stores the parsed form, so text that is not a JSON object is saved as "{}" and the
        // earlier config is lost.
        SPUtils.getInstance(SP_NAME).put(KEY_CONFIG, config.toString());
    }

    public synchronized long getLong(String key) {
        // A key that is absent or cannot be read as a number gives 0.
        return config.optLong(key, 0L);
    }

    /**
     * Asks for the phone-state permission unless it is granted, or was asked within the
     * configured interval.
     */
    public void requestImei(Application application) {
        if (PermissionUtils.isGranted(android.Manifest.permission.READ_PHONE_STATE)) {
            // When the permission is already granted, nothing is asked and the stored request time
            // is left alone.
            return;
        }
        long last = SPUtils.getInstance(SP_NAME).getLong(KEY_IMEI_REQUEST_TIME, 0L);
        long interval = getLong(CONFIG_IMEI_INTERVAL);
        // last == 0 means never asked. A 0 interval never blocks. Example: with an interval of
        // 86,400,000 and a request 3 hours ago, 10,800,000 < 86,400,000, so nothing is asked.
        if (last > 0 && System.currentTimeMillis() - last < interval) {
            LogUtils.logd(LOG_TAG, "IMEI权限申请间隔未到");
            return;
        }
        // Saved before the system dialog appears, so the interval counts from the ask whatever the
        // user answers.
        SPUtils.getInstance(SP_NAME).put(KEY_IMEI_REQUEST_TIME, System.currentTimeMillis());
        PermissionUtils.permission(PermissionConstants.PHONE)
                .callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {
                        LogUtils.logd(LOG_TAG, "IMEI权限已授予");
                    }

                    @Override
                    public void onDenied() {
                        LogUtils.logd(LOG_TAG, "IMEI权限被拒绝");
                    }
                })
                .request();
    }

    /**
     * Storage permission with the reason shown first; onGranted or onDenied runs with the
     * outcome. Already granted runs onGranted at once.
     */
    public void requestPermission(Activity activity, String reason, Runnable onGranted, Runnable onDenied) {
        // Already granted skips the explanation dialog and runs onGranted synchronously.
        if (PermissionUtils.isGranted(PermissionConstants.getPermissions(PermissionConstants.STORAGE))) {
            if (onGranted != null) {
                onGranted.run();
            }
            return;
        }
        // Not cancelable, so back or an outside tap cannot close the dialog without a button
        // choice and its callback.
        new AlertDialog.Builder(activity)
                .setMessage(reason)
                .setCancelable(false)
                .setNegativeButton("取消", (dialog, which) -> {
                    if (onDenied != null) {
                        onDenied.run();
                    }
                })
                .setPositiveButton("去授权", (dialog, which) -> PermissionUtils.permission(PermissionConstants.STORAGE)
                        .callback(new PermissionUtils.FullCallback() {
                            @Override
                            public void onGranted(@NonNull List<String> granted) {
                                if (onGranted != null) {
                                    onGranted.run();
                                }
                            }

                            @Override
                            public void onDenied(@NonNull List<String> deniedForever, @NonNull List<String> denied) {
                                if (onDenied != null) {
                                    onDenied.run();
                                }
                            }
                        })
                        .request())
                .show();
    }
}
