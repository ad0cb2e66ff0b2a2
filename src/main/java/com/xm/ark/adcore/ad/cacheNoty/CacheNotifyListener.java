package com.xm.ark.adcore.ad.cacheNoty;

import com.xm.ark.adcore.global.AdPositionType;

/**
 * 周期性缓存通知：某个广告位类型有可用的高价缓存时回调（主线程）
 */
public interface CacheNotifyListener {
    /**
     * @param adPositionType 广告位类型
     * @param ecpm           缓存广告的 ecpm
     * @param remainingTime  缓存剩余有效时间
     */
    void onCacheNotify(@AdPositionType int adPositionType, double ecpm, long remainingTime);
}
