package com.xm.ark.adcore.ad.loader;

import android.content.Context;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;

/**
 * Implemented by each ad source's "com.xm.ark.&lt;type&gt;core.&lt;type&gt;AdLoaderGenerator"; found by
 * reflection in {@link AdComponentLoaderFactory}. Returns null when the source or ad type is not
 * supported.
 */
public interface IAdComponentLoaderGenerator {

    /**
     * sceneTAG receives the sceneAdId given to AdLoaderFactory.createLoader and can be null when
     * no worker was supplied.
     */
    AdLoader createLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem,
                          IAdListener adListener, AdWorkerParams params, String sceneTAG);
}
