/*
 * Lombok data holder for a cached ad's placement ID, source ID, eCPM, priority and cache time. The
 * hand-written toString takes the place of the generated one and prints the same five fields
 * through their getters.
 */
package com.xm.ark.adcore.core.bean;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Description : 缓存广告的信息
 */
@Data
@NoArgsConstructor
public class AdCacheBidParams {

    /**
     * 缓存广告位ID
     */
    private String cachePlacementId;

    /**
     * 缓存广告源ID
     */
    private String cacheSourceId;

    /**
     * 缓存广告价格
     */
    private double cachePlacementEcpm;

    /**
     * 缓存策略优先级
     */
    private String cachePlacementPriority;

    /**
     * 广告缓存时间
     */
    private long cacheTime;

    @Override
    public String toString() {
        return "FillHighEcpmCacheAdLoader(cachePlacementId=" + getCachePlacementId() + ", cacheSourceId="
                + getCacheSourceId() + ", cachePlacementEcpm=" + getCachePlacementEcpm()
                + ", cachePlacementPriority=" + getCachePlacementPriority() + ", cacheTime=" + getCacheTime() + ")";
    }
}
