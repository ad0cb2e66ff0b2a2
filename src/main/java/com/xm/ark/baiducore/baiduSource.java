package com.xm.ark.baiducore;

import android.content.Context;
import android.text.TextUtils;

import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.SceneAdParams;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.List;

public class baiduSource extends AdSource {

    @Override
    public String getSourceType() {
        return "baidu";
    }

    @Override
    public void init(Context context, SceneAdParams sceneAdParams) {
        // Baidu has no dedicated app id parameter: the first key listed for "baidu" is used.
        List<String> appIds = sceneAdParams.getKeysByAdSource("baidu");
        // A missing list, an empty list or an empty first key all end init here. In those cases
        // initSucceed() is never called.
        if (appIds == null || appIds.isEmpty() || TextUtils.isEmpty(appIds.get(0))) {
            LogUtils.loge(null, "百度插件sdk 初始化失败，appid 为空");
            return;
        }
        initSucceed();
    }
}
