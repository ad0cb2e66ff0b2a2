package com.xm.ark.adcore.core.bean;

import androidx.annotation.Keep;

/**
 * desc：某一广告位类型当前可用缓存的信息（类型、ecpm、剩余有效时间）
 */
@Keep
public class AdCacheInfo {
    /**
     * Fields and getters are kept by name so shrinking does not rename them. Every value is fixed
     * in the constructor, so the object is immutable.
     */
    @Keep
    private final int positionType;

    @Keep
    private final double ecpm;

    @Keep
    private final long remainingTime;

    public AdCacheInfo(int positionType, double ecpm, long remainingTime) {
        this.positionType = positionType;
        this.ecpm = ecpm;
        this.remainingTime = remainingTime;
    }

    @Keep
    public int getPositionType() {
        return positionType;
    }

    @Keep
    public double getEcpm() {
        return ecpm;
    }

    @Keep
    public long getRemainingTime() {
        return remainingTime;
    }

    @Override
    public String toString() {
        return "AdCacheInfo{positionType=" + positionType + ", ecpm=" + ecpm + ", remainingTime=" + remainingTime + "}";
    }
}
