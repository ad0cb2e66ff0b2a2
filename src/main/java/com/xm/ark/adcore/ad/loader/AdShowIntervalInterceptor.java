/*
 * Decides whether a show at a given position id must wait because too little time has passed since
 * its last show there, using interval limits from the global config. initConfig builds a table of
 * limits keyed by position type and then source type. getImpressionIntervalLimit looks up the
 * seconds for a loader, and isIntervalLimited compares them with the time since recordShowTime
 * last ran for the same position id. All state is static and held only in memory.
 */
package com.xm.ark.adcore.ad.loader;

import android.os.SystemClock;

import com.xm.ark.adcore.ad.loader.config.GlobalConfigBean;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 处理广告时间间隔的interceptor.
 */
public class AdShowIntervalInterceptor {
    private static final String TAG = "xmscenesdk_AD_LOADER_INTERCEPT";
    /**
     * Last show time per position id in SystemClock.elapsedRealtime milliseconds, which keep
     * counting through device sleep and are not affected by wall-clock changes.
     */
    private static final Map<String, Long> lastShownTimeMap = new HashMap<>();
    /**
     * Filled only by initConfig; while it is empty every lookup returns null, meaning no interval
     * limit.
     */
    private static final Map<String/* positionType*/, Map<String/*sourceType*/, GlobalConfigBean.PlatformLimit>> impressionLimitMap = new HashMap<>();

    private static boolean isImpressionLimitEmpty() {
        return impressionLimitMap.size() == 0;
    }

    /**
     * Returns the limit in seconds, or null when no limit applies: nothing configured, nothing for
     * this position type, nothing for this source type, or the loader is in bidding or multilevel
     * mode and the limit has limitedBidding false. isLog only controls logging.
     */
    public static Integer getImpressionIntervalLimit(AdLoader adLoader, boolean isLog) {
        if (isImpressionLimitEmpty()) {
            if (isLog) {
                LogUtils.logd(TAG, "服务器[未]配置任何展示间隔限制，当前广告位：" + adLoader.getSceneAdId() + ", 代码位：" + adLoader.getPositionId());
            }
            return null;
        }

        // Position types are looked up as strings because the config stores adPositionType as the
        // map key.
        final String positionTypeStr = String.valueOf(adLoader.getPositionType());
        final String sourceType = adLoader.getSource().getSourceType();
        final boolean isBiddingOrMultiLevel = adLoader.isBiddingMode() || adLoader.isMultilevelMode();

        Map<String, GlobalConfigBean.PlatformLimit> platformLimitMap = impressionLimitMap.get(positionTypeStr);
        if (platformLimitMap == null || platformLimitMap.size() == 0) {
            if (isLog) {
                LogUtils.logd(TAG, "服务器[未]配置大类型：" + positionTypeStr + "，的相关展示间隔限制，当前广告位：" + adLoader.getSceneAdId() + ", 代码位：" + adLoader.getPositionId());
            }
            return null;
        }

        GlobalConfigBean.PlatformLimit platformLimit = platformLimitMap.get(sourceType);
        if (platformLimit == null) {
            if (isLog) {
                LogUtils.logd(TAG, "服务器[未]配置类型：" + positionTypeStr + ", 平台：" + sourceType + "，的相关展示间隔限制，当前广告位：" + adLoader.getSceneAdId() + ", 代码位：" + adLoader.getPositionId());
            }
            return null;
        } else if (platformLimit.limitedBidding || !isBiddingOrMultiLevel) {
            if (isLog) {
                LogUtils.logd(TAG, "服务器配置类型：" + positionTypeStr + ", 平台：" + sourceType + "，的展示间隔限制为[" + platformLimit.limitedTime + "]秒，当前广告位：" + adLoader.getSceneAdId());
            }
            return platformLimit.limitedTime;
        } else if (isLog) {
            LogUtils.logd(TAG, "服务器配置类型：" + positionTypeStr + ", 平台：" + sourceType + "，为不限制Bidding, 当前广告位：" + adLoader.getSceneAdId() + ", 代码位：" + adLoader.getPositionId());
        }
        return null;
    }

    public static boolean hasIntervalLimit(AdLoader adLoader) {
        Integer limit = getImpressionIntervalLimit(adLoader, false);
        return limit != null;
    }

    /**
     * Replaces the whole table; a null bean or a null limit list leaves it empty, which removes
     * every limit. A repeated adPositionType or limitedPlatform overwrites the earlier entry.
     */
    public static void initConfig(GlobalConfigBean globalConfigBean) {
        LogUtils.logd(TAG, "初始化广告展示时间限制-全局配置");
        impressionLimitMap.clear();
        final List<GlobalConfigBean.PositionLimit> impressionLimits;

        if (globalConfigBean != null && (impressionLimits = globalConfigBean.impressionLimits) != null) {
            for (GlobalConfigBean.PositionLimit positionLimit : impressionLimits) {
                Map<String, GlobalConfigBean.PlatformLimit> platformLimitMap = new HashMap<>();
                for (GlobalConfigBean.PlatformLimit platformLimit : positionLimit.platformLimits) {
                    platformLimitMap.put(platformLimit.limitedPlatform, platformLimit);
                }
                LogUtils.logd(TAG, "解析广告展示时间限制，大类型：" + positionLimit.adPositionType);
                impressionLimitMap.put(positionLimit.adPositionType, platformLimitMap);
            }
        }
    }

    /**
     * 检查是否触发了广告时间间隔限制
     *
     */
    public static boolean isIntervalLimited(AdLoader adLoader) {
        // Last-show times are kept per position id, while the limit is chosen per position type
        // and source type.
        Long lastShowTime = lastShownTimeMap.get(adLoader.getPositionId());
        if (lastShowTime == null) {
            // 第一次显示的话，不触发策略限制
            LogUtils.logd(TAG, "检查当前广告：" + adLoader.getSceneAdId() + ", 代码位：" + adLoader.getPositionId()
                    + ", 大类型：" + adLoader.getPositionType() +", 首次展示该物理位广告, 是否触发限制：false");
            return false;
        }

        Integer interval = getImpressionIntervalLimit(adLoader, true);
        // 间隔规定时间
        final long limitedElapse;
        // Example: a limit of 30 becomes 30000 ms; a show 12000 ms after the last one gives 12000
        // <= 30000, so it is limited, and at exactly 30000 ms it still is.
        if (interval != null) {
            limitedElapse = interval * 1000L;
        } else {
            // With no limit the elapsed time is compared with 0, so only a show within the same
            // millisecond is blocked.
            limitedElapse = 0L;
        }

        // 从上次展示开始，经过的时间。
        long currentElapse = SystemClock.elapsedRealtime() - lastShowTime;
        boolean isIntervalLimited = currentElapse <= limitedElapse;

        LogUtils.logd(TAG, "检查当前广告：" + adLoader.getSceneAdId() + ", 代码位：" + adLoader.getPositionId()
                + ", 大类型：" + adLoader.getPositionType() +", 当前展示时间间隔："+currentElapse+"ms，服务器配置最小展示间隔："+limitedElapse+"ms"
                + ", 是否触发限制：" + isIntervalLimited);

        return isIntervalLimited;
    }

    /**
     * 展示之后，记录时间。
     *
     */
    public static void recordShowTime(AdLoader adLoader) {
        // Overwrites the previous time, so the interval is always measured from the latest
        // recorded show.
        final String positionId = adLoader.getPositionId();
        lastShownTimeMap.put(positionId, SystemClock.elapsedRealtime());
    }
}
