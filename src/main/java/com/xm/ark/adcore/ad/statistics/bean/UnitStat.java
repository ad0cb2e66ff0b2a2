package com.xm.ark.adcore.ad.statistics.bean;

import com.xm.ark.adcore.ad.data.PositionConfigBean;

import lombok.Data;

/**
 * 一次加载（unit，按 sessionId 区分）的统计状态
 */
@Data
public class UnitStat {
    /**
     * 开始请求配置的时间
     */
    private long configStartTime;
    /**
     * 开始加载广告源的时间
     */
    private long loadStartTime;
    /**
     * 填充个数
     */
    private int fillCount;
    private int autoConfigWtfCount;
    /**
     * 请求个数
     */
    private int unitRequestNum;
    /**
     * 请求方式（并行/串行）
     */
    private String unitRequestType;
    private boolean busy;
    /**
     * unit 是否已上报
     */
    private boolean unitReported;
    /**
     * 是否还有待上报的加载
     */
    private boolean pendingLoadReport;
    /**
     * 上报用的数据
     */
    private StatisticsAdBean statisticsAdBean;
    /**
     * 该广告位的 unit 配置
     */
    private PositionConfigBean unitConfig;

    /**
     * 同 setUnitRequestNum
     */
    public void setRequestNum(int requestNum) {
        // An alias only. Lombok's @Data still generates getUnitRequestNum and setUnitRequestNum
        // for the same field.
        this.unitRequestNum = requestNum;
    }
}
