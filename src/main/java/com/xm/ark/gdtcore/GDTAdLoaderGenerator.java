/*
 * Builds an ad loader for a GDT ad source. It checks, ignoring case, that the source type is
 * "GDT", then passes every argument to AdLoaderFactory.createLoader and returns null for any other
 * source. Each step is logged under a tag built from the request id, so one request's lines can be
 * grouped.
 */
package com.xm.ark.gdtcore;

import android.content.Context;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.loader.IAdComponentLoaderGenerator;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;
import com.xm.ark.base.utils.log.LogUtils;

import unnamed.AdLoaderFactory;

public class GDTAdLoaderGenerator implements IAdComponentLoaderGenerator {

    @Override
    public AdLoader createLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem,
                                 IAdListener adListener, AdWorkerParams params, final String requestId) {

        // The "" and -1 defaults let the log line and the type check run when adSource or
        // positionConfigItem is null. A null adSource then fails the check.
        String sourceType = "";
        if (adSource != null) {
            sourceType = adSource.getSourceType();
        }

        int adType = -1;
        if (positionConfigItem != null) {
            adType = positionConfigItem.getAdType();
        }

        // For request id "r1" the tag is "xmscenesdk_AD_LOAD_r1_DEBUGGING".
        String tag = "xmscenesdk_AD_LOAD_" + requestId + "_DEBUGGING";
        LogUtils.logi(tag, "start create GDT Loader source :" + sourceType + ", adType : " + adType);

        if (!sourceType.equalsIgnoreCase("GDT")) {
            LogUtils.loge(tag, "sourceType : " + sourceType + " is not gdt, return");
            return null;
        }

        // A null result means the factory had no loader for this ad type; it is logged and passed
        // back unchanged.
        AdLoader adLoader = AdLoaderFactory.createLoader(context, adSource, positionConfigItem, adListener, params, requestId);
        if (adLoader != null) {
            LogUtils.logi(tag, "GDT loader create success :" + adLoader.getClass().getSimpleName());
        } else {
            LogUtils.logw(tag, "GDT loader create failed, adType :" + adType + " is not support in this version");
        }
        return adLoader;
    }
}
