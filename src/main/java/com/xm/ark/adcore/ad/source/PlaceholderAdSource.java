package com.xm.ark.adcore.ad.source;

import android.content.Context;

import com.xm.ark.adcore.core.SceneAdParams;

/**
 * 占位广告源：配置中的广告源没有对应实现时使用，没有平台 SDK 需要初始化。
 */
public class PlaceholderAdSource extends AdSource {

    @Override
    public String getSourceType() {
        // A fixed type name, so every source without an implementation reports as EMPTY.
        return "EMPTY";
    }

    @Override
    public void init(Context context, SceneAdParams params) {
        // 没有平台 SDK，直接视为初始化成功
        initSucceed();
    }
}
