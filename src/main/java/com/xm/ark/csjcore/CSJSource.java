package com.xm.ark.csjcore;

import android.content.Context;
import android.text.TextUtils;

import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.SceneAdParams;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.List;

public class CSJSource extends AdSource {

    @Override
    public String getSourceType() {
        // This must match the "CSJ" that CSJAdLoaderGenerator checks, ignoring case.
        return "CSJ";
    }

    @Override
    public void init(Context context, SceneAdParams sceneAdParams) {
        // The dedicated CSJ app id wins; the first key listed for "CSJ" is only a fallback.
        String appId = sceneAdParams.getCsjAppId();
        if (TextUtils.isEmpty(appId)) {
            List<String> appIds = sceneAdParams.getKeysByAdSource("CSJ");
            if (appIds != null && appIds.size() > 0) {
                appId = appIds.get(0);
            }
        }
        // With no id from either place, initSucceed is never called and only an error is logged.
        if (TextUtils.isEmpty(appId)) {
            LogUtils.loge(null, "穿山甲插件sdk 初始化失败，appid 为空");
            return;
        }
        initSucceed();
    }
}
