/*
 * Declares the remote configuration contract, with ad show and click counts delivered through
 * ConfigCallback. It nests no EmptyService, so ServiceRegistry.initServices throws if the
 * SdkConfigService class is missing.
 */
package com.xm.ark.base.services;

import android.content.Context;

import androidx.annotation.Keep;

import com.xm.ark.base.net.ResultCallback;

import unnamed.ArkService;

@Keep
public interface ISdkConfigService extends ArkService {

    String getCity();

    interface ConfigCallback {
        void onResult(int adShowTimes, int adClickTimes);
    }

    /**
     * 请求远端配置
     */
    void requestConfig(Context context, ConfigCallback cb);

    /**
     * 尚无配置时请求远端配置
     */
    void requestConfigIfNone(Context context, ResultCallback<Boolean> cb);

    int getAdShowTimes(Context context);
    int getAdClickTimes(Context context);
}
