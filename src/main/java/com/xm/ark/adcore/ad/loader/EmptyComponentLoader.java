/*
 * An empty loader variant that adds developer logging around construction and loading. When a load
 * fails, it logs an error naming which source's module dependency or appId to check.
 */
package com.xm.ark.adcore.ad.loader;

import android.content.Context;
import android.text.TextUtils;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.Locale;

public class EmptyComponentLoader extends BaseEmptyLoader {

    protected EmptyComponentLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem,
                                   IAdListener listener, AdWorkerParams adWorkerParams, String poolKey) {
        super(context, adSource, positionConfigItem, listener, adWorkerParams, poolKey);
        LogUtils.logi("devlog"," EmptyComponentLoader constructor " + mSourceType);
    }

    @Override
    public void loadAfterInit() {
        // The parent records the failure and calls loadNext before this log line, so the log comes
        // after the chain has moved on.
        super.loadAfterInit();
        LogUtils.logi("devlog"," EmptyComponentLoader loadAfterInit " + mSourceType);
        String logInfo = "adSource : " + mSourceType +", adPlatform : " + mAdPlatform + ", EmptyComponentLoader";
    }

    /**
     * 广告加载失败
     *
     * @param failedInfo 加载失败信息
     */
    @Override
    protected void onLoadAdFailed(String failedInfo) {
        // For example, an empty mSourceType or "EMPTY" with mAdPlatform "P" names P in the
        // message, while mSourceType "S" names S.
        String adSource;
        // 加载广告时传的是普通广告源
        if (TextUtils.isEmpty(mSourceType) || "EMPTY".equals(mSourceType)) {
            adSource = mAdPlatform;
        } else { // 加载广告时传的是自己类型
            adSource = mSourceType;
        }
        // The placeholders are filled in order with the class's simple name, sceneAdId, positionId
        // and the chosen source. Only %s is used, so the locale does not change the text.
        String errorLog = String.format(
                Locale.CHINA,
                "%s sceneAdId: %s, positionId: %s, 调用第三方接口失败：请检查是否添加相应广告模块的依赖 : %s, 或检查是否正确配置该模块的appId",
                EmptyComponentLoader.class.getSimpleName(),
                sceneAdId,
                positionId,
                adSource
        );
        // This override only logs. It does not call the parent implementation.
        LogUtils.loge(AD_LOG_TAG, errorLog);
    }
}
