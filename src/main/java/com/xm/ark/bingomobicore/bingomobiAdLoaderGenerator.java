/*
 * Creates ad loaders only for the bingomobi source. createLoader logs the request under a
 * scene-specific tag and returns null for any other source type. Otherwise it delegates to
 * BingomobiLoaderFactory and logs whether a loader came back.
 */
package com.xm.ark.bingomobicore;

import android.content.Context;

import androidx.annotation.Keep;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.loader.IAdComponentLoaderGenerator;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;
import com.xm.ark.base.utils.log.LogUtils;

import unnamed.BingomobiLoaderFactory;

@Keep
public class bingomobiAdLoaderGenerator implements IAdComponentLoaderGenerator {

    @Override
    public AdLoader createLoader(Context context, AdSource source, PositionConfigBean.PositionConfigItem item,
                                     IAdListener listener, AdWorkerParams params, String sceneId) {
        // A null source becomes an empty type, which fails the check below, so null is returned
        // instead of an exception being thrown.
        String sourceType = source != null ? source.getSourceType() : "";
        // -1 stands in when there is no position item; it is used only in the logs.
        int adType = -1;
        if (item != null) {
            adType = item.getAdType();
        }

        String tag = "xmscenesdk_AD_LOAD_" + sceneId + "_DEBUGGING";
        LogUtils.logi(tag, "start create bingomobi Loader source :" + sourceType + ", adType : " + adType);
        if (!sourceType.equalsIgnoreCase("bingomobi")) {
            LogUtils.loge(tag, "sourceType : " + sourceType + " is not bingomobi, return");
            return null;
        }

        AdLoader loader = BingomobiLoaderFactory.createLoader(context, source, item, listener, params, sceneId);

        if (loader != null) {
            LogUtils.logi(tag, "bingomobi loader create success :" + loader.getClass().getSimpleName());
        } else {
            // A null loader from the factory means the ad type is not handled, and that null is
            // returned unchanged.
            LogUtils.logw(tag, "bingomobi loader create failed, adType :" + adType + " is not support in this version");
        }
        return loader;
    }

}
