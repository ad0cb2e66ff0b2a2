/*
 * Initializes the bingomobi ad SDK for the scene SDK. init picks an app id, falling back to the
 * first key configured for this source, and stops without calling initSucceed if there is none.
 * Otherwise it builds an HRConfig whose controller reads enablePersonalInfo each time it is asked,
 * so its answer reflects the latest personalEnable call.
 */
package com.xm.ark.bingomobicore;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import cn.haorui.sdk.core.AdSdk;
import cn.haorui.sdk.core.HRConfig;

import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.SceneAdParams;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.utils.device.Machine;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.List;

@Keep
public class bingomobiSource extends AdSource {
    /**
     * True until personalEnable turns it off; the SDK reads it through enablePersonalRecommend.
     */
    private boolean enablePersonalInfo = true;
    @Override
    public String getSourceType() {
        return "bingomobi";
    }

    @Override
    public void init(final Context context, SceneAdParams sceneAdParams) {
        String appId = sceneAdParams.getBingomobiAppId();
        if (TextUtils.isEmpty(appId)) {
            List<String> appIDs = sceneAdParams.getKeysByAdSource(getSourceType());
            // The fallback uses the first configured key when at least one is present.
            if (appIDs != null && appIDs.size() > 0) {
                appId = appIDs.get(0);
            }
        }

        LogUtils.loge(null, "美数插件sdk appId " + appId);
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        AdSdk.init(context, new HRConfig.Builder()
                .appId(appId)
                .isTest(false)
                .enableDebug(sceneAdParams.isDebug())
                .downloadConfirm(1)
                .setWxAppid(sceneAdParams.getWxAppId())
                .customController(new HRConfig.CustomController() {
                    @Override
                    public boolean enablePersonalRecommend() {
                        return enablePersonalInfo;
                    }
                    @Override
                    public boolean isCanUseImei() {
                        return false;
                    }
                    @Override
                    public String getImei() {
                        return Machine.getIMEI(context);
                    }
                    @Override
                    public String getOaid() {
                        // The OAID is read from the scene SDK's MDID info at the moment the ad SDK
                        // asks for it.
                        return SceneAdSdk.getMdidInfo().getOaid();
                    }
                })
                .build()
        );
        // Reached only after AdSdk.init returns; it marks this source as ready.
        initSucceed();
    }

    /**
     * 开启或者关闭个性化推荐
     *
     * @param flag 是否开启个性化推荐
     */
    @Override
    public void personalEnable(boolean flag){
        LogUtils.logw(null,getSourceType() + " 屏蔽个性化推荐: " + flag);
        // Affects only later enablePersonalRecommend answers and does not run init again.
        enablePersonalInfo = flag;
    }

}
