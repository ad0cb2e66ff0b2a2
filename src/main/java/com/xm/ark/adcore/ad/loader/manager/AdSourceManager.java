package com.xm.ark.adcore.ad.loader.manager;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.xm.ark.adcore.ad.data.EcpmSegmentSet;
import com.xm.ark.adcore.ad.loader.cache.ConfigCache;

import java.util.List;

/**
 * 自动策略: 按广告源的bid ecpm匹配Ecpm分段(横坐标)，再按代码位ecpm匹配分段内的瀑布流区段(纵坐标)。
 * 分段配置来自{@link ConfigCache#getAutoStrategyConfig()}，按自动策略ID(版本)区分。
 */
public final class AdSourceManager {

    private AdSourceManager() {
    }

    /**
     * 查找自动策略：先按广告源精确匹配，没有时使用该策略的通用配置(广告源为空或"EMPTY")
     *
     * @param byVersion true - key为策略版本；false - key为策略ID
     */
    @Nullable
    private static EcpmSegmentSet.AutoStrategy findStrategy(@Nullable String key, @Nullable String sourceKey, boolean byVersion) {
        // An empty key always yields null, even if strategies exist.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        EcpmSegmentSet segmentSet = ConfigCache.getAutoStrategyConfig();
        if (segmentSet == null || segmentSet.getAutoStrategies() == null) {
            return null;
        }
        EcpmSegmentSet.AutoStrategy common = null;
        for (EcpmSegmentSet.AutoStrategy strategy : segmentSet.getAutoStrategies()) {
            // byVersion chooses whether key is compared with the strategy's version or with its
            // id.
            if (strategy == null || !key.equals(byVersion ? strategy.getVersion() : strategy.getId())) {
                continue;
            }
            String sourceId = strategy.getSourceId();
            // With a null sourceKey, the first strategy matching the key wins regardless of
            // source. Otherwise a case-insensitive source match returns at once, even if a common
            // entry was seen earlier.
            if (sourceKey == null || (sourceId != null && sourceId.equalsIgnoreCase(sourceKey))) {
                return strategy;
            }
            // Only the first common entry is kept as the fallback.
            if (common == null && (TextUtils.isEmpty(sourceId) || "EMPTY".equalsIgnoreCase(sourceId))) {
                common = strategy;
            }
        }
        return common;
    }

    /**
     * 自动策略ID是否有可用的Ecpm分段配置
     */
    public static boolean isStrategyEnabled(@Nullable String strategyId) {
        EcpmSegmentSet.AutoStrategy strategy = findStrategy(strategyId, null, false);
        // Enabled only when the matching strategy has at least one segment.
        return strategy != null && strategy.getSegments() != null && !strategy.getSegments().isEmpty();
    }

    /**
     * 瀑布流执行前，检查自动策略的Ecpm分段是否已就绪
     */
    public static boolean checkSourcesReady(@Nullable String strategyId) {
        return isStrategyEnabled(strategyId);
    }

    /**
     * 按bid ecpm匹配自动策略的Ecpm分段，区间为[low, high)
     *
     * @return 没有匹配到分段时返回null
     */
    @Nullable
    public static AdSourceState matchEcpmSegment(@Nullable String strategyId, double bidEcpm, String sourceKey) {
        // Looks strategies up by id, whereas findState looks them up by version.
        return matchSegment(findStrategy(strategyId, sourceKey, false), strategyId, bidEcpm, sourceKey);
    }

    @Nullable
    private static AdSourceState matchSegment(@Nullable EcpmSegmentSet.AutoStrategy strategy, String key, double bidEcpm, String sourceKey) {
        if (strategy == null || strategy.getSegments() == null) {
            return null;
        }
        for (EcpmSegmentSet.EcpmSegment segment : strategy.getSegments()) {
            if (segment == null) {
                continue;
            }
            // Ranges are half-open. With segments [0,10) and [10,20), a bidEcpm of 10 matches the
            // second, and 20 matches neither.
            if (bidEcpm >= segment.getBidPriceLow() && bidEcpm < segment.getBidPriceHigh()) {
                // When the strategy has no version, the lookup key is recorded as the version.
                String version = TextUtils.isEmpty(strategy.getVersion()) ? key : strategy.getVersion();
                // create() sets maxEcpm and avgEcpm to bidEcpm; bidEcpm, bidPrice and maxBidEcpm
                // are then set to the same value. bidSourceId stays null.
                AdSourceState state = AdSourceState.create(version, bidEcpm, bidEcpm, sourceKey);
                state.segment = segment;
                state.bidEcpm = bidEcpm;
                state.bidPrice = bidEcpm;
                state.maxBidEcpm = bidEcpm;
                return state;
            }
        }
        return null;
    }

    /**
     * 代码位加载后，按策略版本和其ecpm查找所属的Ecpm分段；没有匹配时返回默认状态，不会返回null
     */
    public static AdSourceState findState(@Nullable String autoStrategyVersion, double ecpm, String adSourceType) {
        AdSourceState state = matchSegment(findStrategy(autoStrategyVersion, adSourceType, true), autoStrategyVersion, ecpm, adSourceType);
        if (state == null) {
            // The default state has no segment, so resolveSegment returns null for it.
            state = AdSourceState.createDefault(autoStrategyVersion, ecpm, ecpm, adSourceType);
        }
        return state;
    }

    /**
     * 在广告源匹配到的Ecpm分段内，按代码位ecpm查找瀑布流区段，区间为[low, high)
     *
     * @return 没有匹配到区段时返回null，该代码位不加载
     */
    @Nullable
    public static EcpmSegmentSet.EcpmGap resolveSegment(double ecpm, @Nullable AdSourceState state) {
        // No state or no segment means no gap, so the position is not loaded.
        if (state == null || state.segment == null) {
            return null;
        }
        List<EcpmSegmentSet.EcpmGap> gaps = state.segment.getEcpmGaps();
        if (gaps == null) {
            return null;
        }
        for (EcpmSegmentSet.EcpmGap gap : gaps) {
            // Gaps are half-open like segments: ecpm equal to a gap's high bound belongs to the
            // next gap.
            if (gap != null && ecpm >= gap.getEcpmGapLow() && ecpm < gap.getEcpmGapHigh()) {
                return gap;
            }
        }
        return null;
    }

    /**
     * 广告源在自动策略中的匹配结果
     */
    public static class AdSourceState {
        /**
         * 自动策略ID(版本)
         */
        public String autoStrategyVersion;
        /**
         * 广告源，平均值记录为"EMPTY"
         */
        public String sourceId;
        /**
         * 出价来源的广告源，为空时使用sourceId
         */
        public String bidSourceId;
        public double bidPrice;
        /**
         * 用于匹配分段的bid ecpm
         */
        public double bidEcpm;
        /**
         * 该广告源的bid出价，同源代码位ecpm低于此值时不加载
         */
        public double maxBidEcpm;
        public double maxEcpm;
        public double avgEcpm;
        public String maxEcpmSource;
        /**
         * 匹配到的Ecpm分段
         */
        public EcpmSegmentSet.EcpmSegment segment;

        public static AdSourceState create(String strategyId, double maxEcpm, double avgEcpm, String sourceId) {
            AdSourceState state = new AdSourceState();
            state.autoStrategyVersion = strategyId;
            state.sourceId = sourceId;
            state.maxEcpm = maxEcpm;
            state.avgEcpm = avgEcpm;
            return state;
        }

        /**
         * 没有匹配到分段时的默认状态：以最高ecpm作为出价，出价来源为最高ecpm的广告源
         */
        public static AdSourceState createDefault(String strategyId, double maxEcpm, double avgEcpm, String sourceId) {
            // Unlike matchSegment's state, maxBidEcpm stays 0 and segment stays null.
            AdSourceState state = create(strategyId, maxEcpm, avgEcpm, sourceId);
            state.bidSourceId = sourceId;
            state.maxEcpmSource = sourceId;
            state.bidEcpm = maxEcpm;
            state.bidPrice = maxEcpm;
            return state;
        }

        /**
         * Log text only. The segment part uses the same half-open notation, e.g. "[10.0,20.0)".
         */
        public String describe() {
            StringBuilder sb = new StringBuilder();
            sb.append("[source=").append(sourceId)
                    .append(", version=").append(autoStrategyVersion)
                    .append(", bidEcpm=").append(bidEcpm)
                    .append(", maxEcpm=").append(maxEcpm)
                    .append(", avgEcpm=").append(avgEcpm);
            if (segment != null) {
                sb.append(", segment=").append(segment.getAbscissa())
                        .append(" [").append(segment.getBidPriceLow())
                        .append(",").append(segment.getBidPriceHigh()).append(")");
            }
            return sb.append("]").toString();
        }
    }
}
