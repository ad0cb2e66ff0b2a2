/*
 * Keeps daily and all-time ad show counters for the app and persists them through ConfigCache.
 * Three lazily loaded cache objects hold the counts: one per scene, one per source type plus a
 * daily "ALL" total, and one per position type. Each of their getters replaces that object's daily
 * maps on the first access after the calendar day changes. recordShow updates the type and source
 * counters and saves both, and recordSceneShow updates the scene counts. The int query methods
 * return 0 for anything not yet recorded, and a single shared instance is reached through
 * getInstance.
 */
package com.xm.ark.adcore.ad.loader;

import androidx.annotation.NonNull;

import com.xm.ark.adcore.ad.loader.cache.ConfigCache;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.base.utils.TimeUtils;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 记录当前App策略层每个广告位的展示数量
 */
public class AdShowCountManager {

    /**
     * Scene counts keyed by the scene string, loaded from ConfigCache on first use;
     * recordSceneShow saves this object directly, so getSceneShowCounts must have loaded it before
     * that save.
     */
    private ConfigCache.PositionShowCount adCache = null;

    /**
     * Returns the live map inside adCache, so a caller's puts change the cached object itself. A
     * day change is detected from createTime, and the reset map only reaches storage when a later
     * recordSceneShow saves adCache.
     */
    @NonNull
    private ConcurrentHashMap<String, Integer> getSceneShowCounts() {
        if (adCache == null) {
            adCache = ConfigCache.getPositionShowCount();
        }

        final long createTime = adCache.createTime;
        if (!TimeUtils.isSameDay(System.currentTimeMillis(), createTime)) {
            //非当天，清除之前缓存
            adCache.createTime = System.currentTimeMillis();
            adCache.positionShowCountMap = new ConcurrentHashMap<>();
            LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "缓存信息[当前广告位展示次数情况]已经隔天，清除缓存");
        }
        // Covers a loaded object whose map was never set, so callers never receive a null map from
        // this getter.
        if (adCache.positionShowCountMap == null) {
            adCache.positionShowCountMap = new ConcurrentHashMap<>();
        }
        return adCache.positionShowCountMap;
    }

    private ConfigCache.SourcesShowCount sourceCache;

    /**
     * Same lazy load and daily reset as getSceneShowCounts, but returns the whole object so
     * recordShow can save it after updating sourcesShowCountMap, which holds per-source counts
     * plus the "ALL" key.
     */
    private ConfigCache.SourcesShowCount getSourceCache() {
        if (sourceCache == null) {
            sourceCache = ConfigCache.getSourcesShowCount();
        }

        final long createTime = sourceCache.createTime;
        if (!TimeUtils.isSameDay(System.currentTimeMillis(), createTime)) {
            //非当天，清除之前缓存
            sourceCache.createTime = System.currentTimeMillis();
            sourceCache.sourcesShowCountMap = new ConcurrentHashMap<>();
            LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "缓存信息[当前广告源展示次数情况]已经隔天，清除缓存");
        }
        return sourceCache;
    }

    private ConfigCache.TypeShowCount positionCache;

    private ConfigCache.TypeShowCount getPositionCache() {
        if (positionCache == null) {
            positionCache = ConfigCache.getTypeShowCount();
        }

        final long createTime = positionCache.createTime;
        if (!TimeUtils.isSameDay(System.currentTimeMillis(), createTime)) {
            // 非当天，清除之前缓存
            positionCache.createTime = System.currentTimeMillis();
            // Only the two daily maps are replaced on a new day; totalTypeShowCountMap is left as
            // it is, which is what makes getPositionTotalShowCount a running total across days.
            positionCache.todayTypeShowCountMap = new ConcurrentHashMap<>();
            positionCache.typeShowCountExcludeBingomobi = new ConcurrentHashMap<>();
            LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "缓存信息[当前广告类型展示次数情况]已经隔天，清除缓存");
        }
        return positionCache;
    }

    /**
     * The JVM initialises the holder class on the first getInstance call, so the single instance
     * is created lazily and only once.
     */
    private static class SingletonHolder {
        private static final AdShowCountManager INSTANCE = new AdShowCountManager();
    }

    public static AdShowCountManager getInstance() {
        return AdShowCountManager.SingletonHolder.INSTANCE;
    }

    private AdShowCountManager() {
    }

    /**
     * Counts one show for the loader's position type (today, today without one source type, and
     * all-time) and for its source (today, and the daily "ALL" total), saving each cache after its
     * update. Example: the second show of type 3 today finds 1 in todayTypeShowCountMap and stores
     * 2, while the total map might already hold 40 from earlier days and becomes 41.
     */
    public void recordShow(AdLoader adLoader) {
        int positionType = adLoader.getPositionType();
        final ConfigCache.TypeShowCount typeShowCount = getPositionCache();
        ConcurrentHashMap<Integer, Integer> todayTypeShowCountMap = typeShowCount.todayTypeShowCountMap;
        ConcurrentHashMap<Integer, Integer> typeShowCountExcludeBingomobi = typeShowCount.typeShowCountExcludeBingomobi;

        // 记录当前展示位广告今日展示次数
        int currentShowCount = 1;
        if (!todayTypeShowCountMap.isEmpty() && todayTypeShowCountMap.containsKey(positionType)) {
            Integer count = todayTypeShowCountMap.get(positionType);
            if (count != null) {
                currentShowCount = count + 1;
            }
        }

        todayTypeShowCountMap.put(positionType, currentShowCount);

        // 过滤bingo的数据
        if (!"bingomobi".equals(adLoader.getSource().getSourceType())) {
            int filterCount = 1;
            if (!typeShowCountExcludeBingomobi.isEmpty() && typeShowCountExcludeBingomobi.containsKey(positionType)) {
                Integer count = typeShowCountExcludeBingomobi.get(positionType);
                if (count != null) {
                    filterCount = count + 1;
                }
            }

            typeShowCountExcludeBingomobi.put(positionType, filterCount);
        }

        // 记录当前广告类型累计展示次数
        ConcurrentHashMap<Integer, Integer> totalTypeShowCountMap = typeShowCount.totalTypeShowCountMap;
        int totalCountPosition = 1;

        if (!totalTypeShowCountMap.isEmpty() && totalTypeShowCountMap.containsKey(positionType)) {
            Integer count = totalTypeShowCountMap.get(positionType);
            if (count != null) {
                totalCountPosition = count + 1;
            }
        }

        totalTypeShowCountMap.put(positionType, totalCountPosition);

        LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "广告类型：" + positionType + "，当日更新展示次数：" + currentShowCount);
        LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "广告类型：" + positionType + "，累计更新展示次数：" + totalCountPosition);
        // Saved before the source counters are touched, so the type counts are stored even if the
        // source branch below changes nothing.
        ConfigCache.saveTypeShowCount(typeShowCount);

        // 记录广告源展示次数
        AdSource adSource = adLoader.getSource();
        if (adSource != null) {
            String sourcesType = adSource.getSourceType();
            final ConfigCache.SourcesShowCount sourcesShowCount = getSourceCache();
            ConcurrentHashMap<String, Integer> sourcesShowCountMap = sourcesShowCount.sourcesShowCountMap;

            int allShowCount = 1;
            int currentShowCountSource = 1;
            // 处理每天的数据
            if (!sourcesShowCountMap.isEmpty()) {
                if (sourcesShowCountMap.containsKey(sourcesType)) {
                    Integer count = sourcesShowCountMap.get(sourcesType);
                    if (count != null) {
                        currentShowCountSource = count + 1;
                    }
                }

                if (sourcesShowCountMap.containsKey("ALL")) {
                    Integer count = sourcesShowCountMap.get("ALL");
                    if (count != null) {
                        allShowCount = count + 1;
                    }
                }
            }

            // "ALL" counts the shows of every source for the day and is what getTotalShowCount
            // reads.
            sourcesShowCountMap.put("ALL", allShowCount);
            sourcesShowCountMap.put(sourcesType, currentShowCountSource);

            LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "广告源：" + "总体" + "，当日更新展示次数：" + allShowCount);
            LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "广告源：" + sourcesType + "，当日更新展示次数：" + currentShowCountSource);
            ConfigCache.saveSourcesShowCount(sourcesShowCount);
        }
    }

    /**
     * A null scene is ignored. The first show of a scene on a given day stores 1 and each later
     * show adds 1; the counts go back to empty with the day change in getSceneShowCounts.
     */
    public void recordSceneShow(String scene) {
        if (scene == null) {
            return;
        }

        ConcurrentHashMap<String, Integer> sceneShowCounts = getSceneShowCounts();
        // 从缓存中读取该广告展示有关信息
        final boolean isEmpty = sceneShowCounts.isEmpty();

        int currentShowCount = 1; //展示次数
        if (!isEmpty && sceneShowCounts.containsKey(scene)) {
            Integer count = sceneShowCounts.get(scene);
            if (count != null) {
                currentShowCount = count + 1;
            }
        }
        sceneShowCounts.put(scene, currentShowCount);
        LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", scene + " 更新展示次数：" + currentShowCount);
        // Saves adCache, which the getSceneShowCounts call above has just loaded and possibly
        // reset.
        ConfigCache.savePositionShowCount(adCache);
    }

    /**
     * Today's shows for the type across all sources; 0 if there were none yet today or the day has
     * just rolled over.
     */
    public int getPositionShowCount(int positionType) {
        final ConfigCache.TypeShowCount typeShowCount = getPositionCache();
        ConcurrentHashMap<Integer, Integer> typeShowCountMap = typeShowCount.todayTypeShowCountMap;
        if (!typeShowCountMap.isEmpty() && typeShowCountMap.containsKey(positionType)) {
            Integer count = typeShowCountMap.get(positionType);
            if (count != null) {
                return count;
            }
        }
        return 0;
    }

    public int getPositionFilteredCount(int positionType) {
        final ConfigCache.TypeShowCount typeShowCount = getPositionCache();
        ConcurrentHashMap<Integer, Integer> typeShowCountExcludeBingo = typeShowCount.typeShowCountExcludeBingomobi;
        if (!typeShowCountExcludeBingo.isEmpty() && typeShowCountExcludeBingo.containsKey(positionType)) {
            Integer count = typeShowCountExcludeBingo.get(positionType);
            if (count != null) {
                return count;
            }
        }
        return 0;
    }

    public int getTotalShowCount() {
        return getSourceShowCount("ALL");
    }

    public int getSourceShowCount(String sourceType) {
        final ConfigCache.SourcesShowCount sourcesShowCount = getSourceCache();
        ConcurrentHashMap<String, Integer> sourcesShowCountMap = sourcesShowCount.sourcesShowCountMap;
        if (!sourcesShowCountMap.isEmpty() && sourcesShowCountMap.containsKey(sourceType)) {
            Integer count = sourcesShowCountMap.get(sourceType);
            if (count != null) {
                return count;
            }
        }
        return 0;
    }

    /**
     * All-time shows for the type, because the daily reset in getPositionCache leaves this map
     * alone.
     */
    public int getPositionTotalShowCount(int positionType) {
        ConfigCache.TypeShowCount typeShowCount = getPositionCache();
        ConcurrentHashMap<Integer, Integer> posTypeCountMap = typeShowCount.totalTypeShowCountMap;
        if (!posTypeCountMap.isEmpty() && posTypeCountMap.containsKey(positionType)) {
            Integer count = posTypeCountMap.get(positionType);
            if (count != null) {
                return count;
            }
        }

        return 0;
    }


    /**
     * Writes each scene as "scene：count" followed by two newlines, in the map's iteration order;
     * an entry removed during iteration gives a null count and is skipped.
     */
    public String dumpSceneCounts() {
        final StringBuilder sb = new StringBuilder();
        ConcurrentHashMap<String, Integer> sceneShowCounts = getSceneShowCounts();
        for (String scene : sceneShowCounts.keySet()) {
            Integer count = sceneShowCounts.get(scene);
            if (count != null) {
                sb.append(scene).append("：")
                        .append(count).append("\n")
                        .append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * Needs a non-null scene once any scene is recorded, since ConcurrentHashMap.containsKey
     * throws NullPointerException for a null key; a scene with no entry gives 0.
     */
    public int getSceneShowCount(String scene) {
        ConcurrentHashMap<String, Integer> sceneShowCounts = getSceneShowCounts();
        if (!sceneShowCounts.isEmpty() && sceneShowCounts.containsKey(scene)) {
            Integer count = sceneShowCounts.get(scene);
            if (count != null) {
                return count;
            }
        }
        return 0;
    }

}
