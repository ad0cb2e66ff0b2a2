/*
 * Builds ad loaders and ad sources by reflection from an ad source type name, so this module needs
 * no compile-time link to the platform modules. The type name is lowercased into a package name
 * and combined with a fixed suffix to form a class name. That class is then loaded with
 * Class.forName and instantiated through its no-argument constructor. Any reflection failure
 * yields null rather than an exception, so callers must handle a null loader or source.
 */
package com.xm.ark.adcore.ad.loader;

import android.content.Context;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;
import com.xm.ark.base.utils.log.LogUtils;

public class AdComponentLoaderFactory {

    /**
     * 创建广告加载器
     *
     * @param context        上下文
     * @param adSource       通过配置, 获取到的信息
     * @param configItem     广告配置信息
     * @param outerListener  外部接口监听
     * @param adWorkerParams 参数封装
     * @param sceneTAG       广告请求场景
     * @return 广告加载器
     */
    static AdLoader createLoader(
            Context context,
            AdSource adSource,
            PositionConfigBean.PositionConfigItem configItem,
            IAdListener outerListener,
            AdWorkerParams adWorkerParams,
            String sceneTAG) {
        // A null adSource is turned into an empty type instead of throwing here.
        String adSourceType = adSource != null ? adSource.getSourceType() : "";
        // The log tag includes the scene, so logs from different scenes can be told apart.
        String AD_LOAD_TAG = "xmscenesdk_AD_LOAD_" + sceneTAG + "_DEBUGGING";
        String targetName = getTargetTypeNameBySourceType(adSourceType);
        //在ad中间层直接调用下游源代码,反射创建对象
        LogUtils.logi(AD_LOAD_TAG, "start reflect class : " + targetName);
        IAdComponentLoaderGenerator generator = reflectGenerateInterface(targetName);
        if (generator != null) {
            // configItem.getAdId() is only reached when logging is enabled, so a null configItem
            // passes silently otherwise.
            if (LogUtils.isLogEnable()) {
                LogUtils.logi(AD_LOAD_TAG, "reflect class : " + targetName
                        + ", success : " + generator.getClass().getSimpleName());
                LogUtils.logi(AD_LOAD_TAG, "generate AdLoader, positionId : " + configItem.getAdId());
            }
            // The created generator does the real work; a generator is made afresh on each call
            // because nothing is cached.
            return generator.createLoader(context, adSource, configItem, outerListener, adWorkerParams, sceneTAG);
        }
        return null;
    }

    /**
     * 获取包全路径
     */
    private static String getCommonComponentPackage(String s) {
        // For example, "CSJ" becomes "com.xm.ark.csjcore".
        return "com.xm.ark." + s.toLowerCase() + "core";
    }

    /**
     * 下游代理对象,全路径
     */
    private static String getTargetAdSourceFullName(String s) {
        // For example, "CSJ" becomes "com.xm.ark.csjcore.CSJSource".
        return getCommonComponentPackage(s) + '.' + s + "Source";
    }

    /**
     * 下游ad提供者全路径
     */
    private static String getTargetTypeNameBySourceType(String sourceType) {
        // For example, "CSJ" becomes "com.xm.ark.csjcore.CSJAdLoaderGenerator".
        return getCommonComponentPackage(sourceType) + '.' + sourceType + "AdLoaderGenerator";
    }

    /**
     * 反射生成AdSource
     */
    private static AdSource reflectAdSource(String adClassName) {
        LogUtils.logi("xmscenesdk_AD_SOURCE", "reflectAdSource : " + adClassName);
        try {
            Class<?> adSource = Class.forName(adClassName);
            return (AdSource) adSource.newInstance();
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * 反射生成IAdComponentLoaderGenerator
     */
    private static IAdComponentLoaderGenerator reflectGenerateInterface(String typeName) {
        try {
            Class<?> implementClazz = Class.forName(typeName);
            return (IAdComponentLoaderGenerator) implementClazz.newInstance();
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * 初始化广告源
     *
     * @param adSourceType 广告源类型
     * @return 初始化好的广告源
     */
    public static AdSource tryCreateAdSource(String adSourceType) {
        // Calling this with a null type throws inside toLowerCase before any reflection is
        // attempted.
        String typeName = getTargetAdSourceFullName(adSourceType);
        return reflectAdSource(typeName);
    }

}
