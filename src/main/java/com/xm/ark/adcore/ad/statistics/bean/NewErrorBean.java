package com.xm.ark.adcore.ad.statistics.bean;

/**
 * SDK 内部异常上报的基类（sceneadsdk_new_error_event）
 */
public abstract class NewErrorBean {
    /**
     * 错误描述
     */
    public String message;
}
