package com.xm.ark.adcore.ad.statistics.bean;

/**
 * 本地缓存解析等异常的上报
 */
public class ErrorReportBean extends NewErrorBean {
    /**
     * 广告位id
     */
    public String positionId;
    /**
     * 出错的原始数据
     */
    public String data;
}
