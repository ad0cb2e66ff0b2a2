/*
 * Connects the KuaiShou ad SDK to the ad framework as an ad source. init picks the app id and
 * builds an SdkConfig with the app name, debug flag, keys and a custom controller. It then starts
 * the SDK and calls initSucceed, but stops early without starting the SDK when no app id can be
 * found. Ad types 1 and 2 count as video, no ad type is cacheable, and the personalization switch
 * goes both to the base class and to the SDK.
 */
package com.xm.ark.kuaishoucore;

import android.content.Context;
import android.text.TextUtils;

import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsCustomController;
import com.kwad.sdk.api.SdkConfig;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.SceneAdParams;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.utils.device.Machine;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.List;

public class KuaiShouSource extends AdSource {

    @Override
    public String getSourceType() {
        return "KuaiShou";
    }

    @Override
    public void init(Context context, SceneAdParams sceneAdParams) {
        // Only the app id falls back to the first key listed for "KuaiShou". The key and web key
        // are used as given, with null passed to the builder as an empty string.
        String appId = sceneAdParams.getKuaiShouAppId();
        String appKey = sceneAdParams.getkuaiShouAppKey();
        String appWebKey = sceneAdParams.getkuaiShouAppWebKey();
        if (TextUtils.isEmpty(appId)) {
            List<String> appIds = sceneAdParams.getKeysByAdSource("KuaiShou");
            if (appIds != null && appIds.size() > 0) {
                appId = appIds.get(0);
            }
        }
        if (TextUtils.isEmpty(appId)) {
            LogUtils.loge(null, "快手插件sdk 初始化失败，appid 为空");
            return;
        }
        // showNotification is fixed to true, while debug follows the SceneAdParams flag.
        KsAdSDK.init(context, new SdkConfig.Builder()
                .appId(appId)
                .appName(sceneAdParams.getAppName())
                .showNotification(true)
                .debug(sceneAdParams.isDebug())
                .appKey(appKey == null ? "" : appKey)
                .appWebKey(appWebKey == null ? "" : appWebKey)
                .customController(new KsCustomController() {
                    // The controller answers false for installed-package, phone-state and OAID
                    // use. Its getters return IMEI, OAID and Android ID values from Machine and
                    // SceneAdSdk when called.
                    @Override
                    public boolean canReadInstalledPackages() {
                        return false;
                    }

                    @Override
                    public boolean canUsePhoneState() {
                        return false;
                    }

                    @Override
                    public String getImei() {
                        return Machine.getIMEI(context);
                    }

                    @Override
                    public boolean canUseOaid() {
                        return false;
                    }

                    @Override
                    public String getOaid() {
                        return SceneAdSdk.getMdidInfo().getOaid();
                    }

                    @Override
                    public String getAndroidId() {
                        return Machine.getAndroidId(context);
                    }
                })
                .build());

        initSucceed();
    }

    /**
     * 是否开启个性化推荐
     */
    @Override
    public void personalEnable(boolean enable) {
        super.personalEnable(enable);
        KsAdSDK.setPersonalRecommend(enable);
    }

    @Override
    public boolean isVideoAd(int adType) {
        return adType == 1
                || adType == 2;
    }

    @Override
    public boolean canCache(int adType) {
        return false;
    }
}
