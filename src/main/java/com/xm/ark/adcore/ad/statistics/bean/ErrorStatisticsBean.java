package com.xm.ark.adcore.ad.statistics.bean;

/**
 * 某个行为失败的上报
 */
public class ErrorStatisticsBean extends NewErrorBean {
    /**
     * 引发错误的行为
     */
    public String action;
}
