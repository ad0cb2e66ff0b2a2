package com.xm.ark.csjcore;

import android.content.Context;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.loader.IAdComponentLoaderGenerator;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;
import com.xm.ark.base.utils.log.LogUtils;

import unnamed.CsjFullScreenVideoLoader;

/**
 * Builds ad loaders for the "CSJ" source: ad type 5 (full-screen video). Other sources and types
 * get null.
 */
public class CSJAdLoaderGenerator implements IAdComponentLoaderGenerator {

    @Override
    public AdLoader createLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem,
                                 IAdListener adListener, AdWorkerParams params, final String requestId) {
        // A null source falls back to an empty type, which fails the CSJ check below, so the
        // method returns null instead of throwing.
        String sourceType = adSource != null ? adSource.getSourceType() : "";
        // A missing config item gives -1, which is never 5, so it also ends in null.
        int adType = positionConfigItem != null ? positionConfigItem.getAdType() : -1;

        String tag = "xmscenesdk_AD_LOAD_" + requestId + "_DEBUGGING";
        LogUtils.logi(tag, "start create CSJ Loader source :" + sourceType + ", adType : " + adType);
        // The match ignores case, so "csj" is accepted as well.
        if (!sourceType.equalsIgnoreCase("CSJ")) {
            LogUtils.loge(tag, "sourceType : " + sourceType + " is not CSJ, return");
            return null;
        }
        if (adType != 5) {
            LogUtils.logw(tag, "CSJ loader create failed, adType :" + adType + " is not support in this version");
            return null;
        }
        return new CsjFullScreenVideoLoader(context, adSource, positionConfigItem, adListener, params, requestId);
    }
}
