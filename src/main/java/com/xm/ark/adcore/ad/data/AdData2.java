package com.xm.ark.adcore.ad.data;

import com.xm.ark.adcore.global.AdSourceType;

import lombok.Data;

/**
 * 对外提供的当前广告信息
 */
@Data
public class AdData2 {
    /**
     * 广告源
     */
    private String sourceType;
    /**
     * 广告类型
     */
    private AdSourceType adSourceType;
    /**
     * 广告位类型
     */
    private int positionType;
    /**
     * Unlike the Boolean fields, ecpm is a primitive and reads 0 when never set.
     */
    private double ecpm;
    /**
     * 策略id
     */
    private String stgId;
    private String sessionId;
    /**
     * 代码位id
     */
    private String positionId;
    /**
     * 激励结果，null 表示不是激励类广告
     */
    private Boolean stimulateResult;
    /**
     * 是否同素材
     */
    private Boolean sameResource;
    /**
     * 下载类广告的应用包名
     */
    private String appPackageName;
}
