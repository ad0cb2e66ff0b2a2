package com.xm.ark.adcore.ad.data;

import com.xm.ark.adcore.ad.data.pb.AdAutoStrategyProto;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * 自动策略配置：每个策略按 bid 价格分段（横坐标），每段再按瀑布流 ecpm 分区（纵坐标）
 */
@Data
public class EcpmSegmentSet {

    /**
     * 自动策略列表
     */
    private List<AutoStrategy> autoStrategies;

    /**
     * 拼接所有策略的id，用于日志
     */
    public String formatIds() {
        // A null strategy list gives "[]". Ids are joined with ", ", for example "[a, b]".
        StringBuilder sb = new StringBuilder("[");
        if (autoStrategies != null) {
            for (int i = 0; i < autoStrategies.size(); i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(autoStrategies.get(i).getId());
            }
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * 由 protobuf 响应转换
     */
    public static EcpmSegmentSet parseFromProtoBuf(AdAutoStrategyProto.AdAutoStrategyResponse response) {
        // The response must not be null. Every level gets a non-null list, which is empty when the
        // proto has no entries, and proto order is kept.
        EcpmSegmentSet set = new EcpmSegmentSet();
        List<AutoStrategy> strategies = new ArrayList<>();
        for (AdAutoStrategyProto.AutoStrategy pbStrategy : response.getAutoStrategiesList()) {
            AutoStrategy strategy = new AutoStrategy();
            strategy.setId(pbStrategy.getId());
            strategy.setVersion(pbStrategy.getVersion());
            strategy.setSourceId(pbStrategy.getSourceId());
            List<EcpmSegment> segments = new ArrayList<>();
            for (AdAutoStrategyProto.EcpmSegment pbSegment : pbStrategy.getSegmentsList()) {
                EcpmSegment segment = new EcpmSegment();
                // Bounds are copied as sent. Nothing here checks that low is below high or that
                // segments do not overlap.
                segment.setAbscissa(pbSegment.getAbscissa());
                segment.setBidPriceLow(pbSegment.getBidPriceLow());
                segment.setBidPriceHigh(pbSegment.getBidPriceHigh());
                List<EcpmGap> gaps = new ArrayList<>();
                for (AdAutoStrategyProto.EcpmGap pbGap : pbSegment.getEcpmGapsList()) {
                    EcpmGap gap = new EcpmGap();
                    // The ordinate is copied as sent. Nothing checks it against the gap's position
                    // in the list.
                    gap.setOrdinate(pbGap.getOrdinate());
                    gap.setEcpmGapLow(pbGap.getEcpmGapLow());
                    gap.setEcpmGapHigh(pbGap.getEcpmGapHigh());
                    gaps.add(gap);
                }
                segment.setEcpmGaps(gaps);
                segments.add(segment);
            }
            strategy.setSegments(segments);
            strategies.add(strategy);
        }
        set.setAutoStrategies(strategies);
        return set;
    }

    /**
     * 一个广告源的自动策略
     */
    @Data
    public static class AutoStrategy {
        /**
         * 策略id
         */
        private String id;
        /**
         * 策略版本
         */
        private String version;
        /**
         * 广告源
         */
        private String sourceId;
        /**
         * bid 价格分段
         */
        private List<EcpmSegment> segments;
    }

    /**
     * bid 价格分段，[bidPriceLow, bidPriceHigh)
     */
    @Data
    public static class EcpmSegment {
        /**
         * 横坐标（bid 层级）
         */
        private int abscissa;
        /**
         * Integer bounds; a null segment list is never produced by parseFromProtoBuf.
         */
        private int bidPriceLow;
        private int bidPriceHigh;
        /**
         * 该段内的瀑布流 ecpm 分区
         */
        private List<EcpmGap> ecpmGaps;
    }

    /**
     * 瀑布流 ecpm 分区，[ecpmGapLow, ecpmGapHigh)
     */
    @Data
    public static class EcpmGap {
        /**
         * 纵坐标（瀑布流层级）
         */
        private int ordinate;
        /**
         * Integer bounds, copied unchanged from the proto, with no ordering check.
         */
        private int ecpmGapLow;
        private int ecpmGapHigh;
    }
}
