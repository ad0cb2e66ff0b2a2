package com.xm.ark.baiducore;

import android.content.Context;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.loader.IAdComponentLoaderGenerator;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;
import com.xm.ark.base.utils.log.LogUtils;

import unnamed.BaiduFeedAdLoader;
import unnamed.BaiduFeedLoader;

/**
 * Builds ad loaders for the "baidu" source: ad type 8 (interstitial, drawn from a feed ad) and
 * the native feed types 3, 4, 5 and 9. Other sources and types get null.
 */
public class baiduAdLoaderGenerator implements IAdComponentLoaderGenerator {

    @Override
    public AdLoader createLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem,
                                 IAdListener adListener, AdWorkerParams params, final String requestId) {
        // A null source or config item becomes "" and -1. The checks below turn either into a null
        // loader.
        String sourceType = adSource != null ? adSource.getSourceType() : "";
        int adType = positionConfigItem != null ? positionConfigItem.getAdType() : -1;

        // Every log line of one request shares this tag, so a single load can be followed by its
        // request id.
        String tag = "xmscenesdk_AD_LOAD_" + requestId + "_DEBUGGING";
        LogUtils.logi(tag, "start create baidu Loader source :" + sourceType + ", adType : " + adType);
        // Case is ignored here: "Baidu" and "BAIDU" pass as well.
        if (!sourceType.equalsIgnoreCase("baidu")) {
            LogUtils.loge(tag, "sourceType : " + sourceType + " is not baidu, return");
            return null;
        }
        switch (adType) {
            case 8:
                return new BaiduFeedAdLoader(context, adSource, positionConfigItem, adListener, params, requestId);
            case 3:
            case 4:
            case 5:
            case 9:
                return new BaiduFeedLoader(context, adSource, positionConfigItem, adListener, params, requestId);
            default:
                LogUtils.logw(tag, "baidu loader create failed, adType :" + adType + " is not support in this version");
                return null;
        }
    }
}
