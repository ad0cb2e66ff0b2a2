/*
 * Stands in for an ad source that cannot load. On load it records a failure statistic and passes
 * control straight to the next loader, and it shows nothing. The constructor fills the source
 * type, the platform and a non-null source, so later logging and getSource() do not depend on
 * whether adSource was given.
 */
package com.xm.ark.adcore.ad.loader;

import android.app.Activity;
import android.content.Context;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.ad.source.PlaceholderAdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;
import com.xm.ark.adcore.global.AdSourceType;
import com.xm.ark.base.utils.log.LogUtils;

public class BaseEmptyLoader extends com.xm.ark.adcore.ad.loader.AdLoader {

    protected String mSourceType;

    protected String mAdPlatform;

    protected AdSource mAdSource;

    protected BaseEmptyLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem configItem,
                          IAdListener listener, AdWorkerParams workParams, String poolKey) {
        super(context, adSource, configItem, listener, workParams, poolKey);
        // A null adSource gives an empty type string, so the failure messages can still be built.
        mSourceType = adSource != null ? adSource.getSourceType() : "";
        // configItem is used without a null check, so callers must pass one.
        mAdPlatform = configItem.getAdPlatform();
        // Falls back to a PlaceholderAdSource, so getSource() returns non-null even when adSource
        // is null.
        mAdSource = adSource != null ? adSource : new PlaceholderAdSource();
    }

    @Override
    protected AdSourceType getAdSourceType() {
        // Reports ERROR whatever source is wrapped.
        return AdSourceType.ERROR;
    }

    @Override
    public AdSource getSource() {
        return mAdSource;
    }

    @Override
    public void loadAfterInit() {
        LogUtils.logi(null, "空广告开始加载 adType: " + adType );
        // The attempt is recorded as failed before loadNext hands control on, so this loader never
        // reports a success.
        loadFailStat("空广告开始加载 adType: " + adType + " adSource : " + mSourceType +", adPlatform : " + mAdPlatform + ", EmptyComponentLoader");
        loadNext();
    }

    @Override
    protected void doShow(Activity activity) {
        // nothing
    }

}
