package com.xm.ark.adcore.core;

import android.text.TextUtils;

import com.xm.ark.adcore.ad.loader.AdComponentLoaderFactory;
import com.xm.ark.adcore.ad.loader.cache.ConfigCache;
import com.xm.ark.adcore.ad.loader.config.AdSourceIDConfig;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告源列表：初始化时按已知的广告源类型反射创建各广告源（模块未接入的类型创建不出来，直接跳过），
 * 全局配置下发广告源配置后刷新，把服务端的 appId / appKey 登记到 SceneAdParams 并补建广告源。
 */
public class AdSourceManager {

    private static final String TAG = "xmscenesdk_AD_SOURCE";

    /**
     * SDK 支持的广告源类型
     */
    private static final String[] SOURCE_TYPES = {
            "CSJ", "GDT", "KuaiShou", "baidu", "mobvista", "HuDong", "tuia", "TuiaFox", "Jinlin",
            "TongWan", "commonad", "HongYi", "Vloveplay", "YiXuan", "oneway", "Sigmob", "Plb",
            "AdTalk", "WangMai", "CSJMediation", "inmobi", "bingomobi", "Qihoo360", "mobtech"
    };

    private static volatile AdSourceManager instance;

    private final SceneAdParams params;
    private final Map<String, AdSource> adSources = new LinkedHashMap<>();
    private Boolean adEnabled;

    private AdSourceManager(SceneAdParams params) {
        this.params = params;
        // Types whose source cannot be created are skipped, so the map can be shorter than
        // SOURCE_TYPES. LinkedHashMap keeps SOURCE_TYPES order.
        for (String type : SOURCE_TYPES) {
            createAdSource(type);
        }
    }

    /**
     * 首次调用时按参数创建广告源列表，之后返回同一实例
     */
    public static AdSourceManager init(SceneAdParams params) {
        // This is double-checked locking on a volatile field. Params passed on later calls are
        // ignored.
        if (instance == null) {
            synchronized (AdSourceManager.class) {
                if (instance == null) {
                    instance = new AdSourceManager(params);
                }
            }
        }
        return instance;
    }

    /**
     * 未初始化时按当前 SDK 参数初始化
     */
    public static AdSourceManager getInstance() {
        // If SceneAdSdk has no params yet, the instance keeps null params for good, and
        // refreshAdSources then registers no keys.
        if (instance == null) {
            return init(SceneAdSdk.getSceneAdParams());
        }
        return instance;
    }

    private AdSource createAdSource(String type) {
        // Lookup and insert happen under one lock, so two threads cannot add the same type twice.
        synchronized (adSources) {
            AdSource exists = findAdSource(type);
            if (exists != null) {
                return exists;
            }
            AdSource adSource = AdComponentLoaderFactory.tryCreateAdSource(type);
            if (adSource == null) {
                return null;
            }
            LogUtils.logi(TAG, "添加广告源：" + adSource.getSourceType());
            // null means setAdEnabled was never called, and the new source keeps its own default.
            if (adEnabled != null) {
                adSource.personalEnable(adEnabled);
            }
            // The key is the source's own type name, which may differ in case from the requested
            // type.
            adSources.put(adSource.getSourceType(), adSource);
            return adSource;
        }
    }

    /**
     * Callers must hold the adSources lock. An exact match is tried first, then a case-insensitive
     * scan, so "csj" finds "CSJ".
     */
    private AdSource findAdSource(String type) {
        AdSource adSource = adSources.get(type);
        if (adSource != null) {
            return adSource;
        }
        for (Map.Entry<String, AdSource> entry : adSources.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(type)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * 当前的广告源
     */
    public List<AdSource> getAdSources() {
        synchronized (adSources) {
            // A copy is returned, so callers can iterate without holding the lock.
            return new ArrayList<>(adSources.values());
        }
    }

    /**
     * 当前广告源的类型名
     */
    public List<String> getAdSourceNames() {
        synchronized (adSources) {
            return new ArrayList<>(adSources.keySet());
        }
    }

    /**
     * 按广告平台名取广告源（不区分大小写），没有时为 null
     */
    public AdSource getAdSource(String adPlatform) {
        if (TextUtils.isEmpty(adPlatform)) {
            return null;
        }
        synchronized (adSources) {
            return findAdSource(adPlatform);
        }
    }

    /**
     * 开启或关闭各广告源的个性化推荐，之后新建的广告源同样生效
     */
    public void setAdEnabled(boolean adEnabled) {
        // The value is stored first so that sources created later receive it too.
        this.adEnabled = adEnabled;
        for (AdSource adSource : getAdSources()) {
            adSource.personalEnable(adEnabled);
        }
    }

    public void setAdPositionKey(String adPositionKey) {
        LogUtils.logi(TAG, "setAdPositionKey : " + adPositionKey);
    }

    /**
     * 按全局配置下发的广告源配置刷新：业务层没有登记 key 的广告源登记服务端的 appId、appKey，并补建广告源
     */
    public void refreshAdSources() {
        Map<String, AdSourceIDConfig> configMap = ConfigCache.getAppSourceConfigMap();
        for (AdSourceIDConfig config : configMap.values()) {
            String platform = config.platform;
            if (TextUtils.isEmpty(platform)) {
                continue;
            }
            AdSource adSource = createAdSource(platform);
            // Keys are registered under the source's own type name so later lookups by that name
            // match. The platform name is used only when no source exists.
            String type = adSource != null ? adSource.getSourceType() : platform;
            // Keys the business layer already registered are never overwritten. Configs without an
            // appId are skipped, and an appId without an appKey is registered alone.
            if (params != null && params.getKeysByAdSource(type) == null && !TextUtils.isEmpty(config.appId)) {
                if (TextUtils.isEmpty(config.appKey)) {
                    params.setAppKeysByAdSource(type, config.appId);
                } else {
                    params.setAppKeysByAdSource(type, config.appId, config.appKey);
                }
                LogUtils.logi(TAG, "刷新广告源配置：" + type + "，appId：" + config.appId);
            }
        }
    }
}
