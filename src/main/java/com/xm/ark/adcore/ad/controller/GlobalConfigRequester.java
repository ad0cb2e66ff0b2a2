package com.xm.ark.adcore.ad.controller;

import android.content.Context;
import android.text.TextUtils;

import com.xm.ark.adcore.ad.loader.config.GlobalConfigBean;
import com.xm.ark.base.net.ResultCallback;
import com.xm.ark.base.utils.log.LogUtils;

/**
 * 全局配置请求，经 GlobalConfigNetController 以 protobuf 发出
 */
public class GlobalConfigRequester {
    private static final String TAG = "xmscenesdk_AD_CONFIG";

    private static volatile GlobalConfigRequester sInstance;

    private final GlobalConfigNetController netController;

    private GlobalConfigRequester(Context context) {
        this.netController = new GlobalConfigNetController(context.getApplicationContext());
    }

    /**
     * Only the first caller's context builds the net controller; later contexts are ignored.
     */
    public static GlobalConfigRequester getInstance(Context context) {
        if (sInstance == null) {
            synchronized (GlobalConfigRequester.class) {
                if (sInstance == null) {
                    sInstance = new GlobalConfigRequester(context);
                }
            }
        }
        return sInstance;
    }

    public void requestGlobalConfig(final ResultCallback<GlobalConfigBean> callback) {
        netController.fetchGlobalConfigPb(globalConfigBean -> {
            // A null parsed config counts as a failure, so onSuccess only ever receives a non-null
            // bean.
            if (globalConfigBean == null) {
                callback.onFail("全局配置为空");
                return;
            }
            callback.onSuccess(globalConfigBean);
        }, error -> {
            // A null error or an empty message falls back to a fixed text, so onFail never gets an
            // empty message.
            String message = error != null ? error.getMessage() : null;
            if (TextUtils.isEmpty(message)) {
                message = "全局配置请求失败";
            }
            LogUtils.loge(TAG, message);
            callback.onFail(message);
        });
    }
}
