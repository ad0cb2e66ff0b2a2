/*
 * Enumerates the log categories, each pairing a tag string with a description. Every value starts
 * with xmscenesdk_ and is followed by a category suffix, and LogTagFilter matches log tags against
 * these values by substring.
 */
package com.xm.ark.base.log;

import androidx.annotation.Keep;

/**
 * desc:日志打印tag
 *
 */
@Keep
public enum LogConfigE {

    /**
     * 用户相关，停运，注销，归因，OAID，设备ID
     */
    @Keep
    USER_TAG("xmscenesdk_USER", "用户相关，停运，注销，归因，OAID，设备ID"),

    /**
     * 批量上传埋点
     */
    @Keep
    AD_STAT_UPLOAD_TAG("xmscenesdk_STAT_UPLOAD", "埋点批量上传请求"),

    /**
     * Marks the moment a statistics event is raised, which is separate from AD_STAT_UPLOAD_TAG,
     * the batch upload request.
     */
    @Keep
    AD_STATIST_LOG("xmscenesdk_AD_STATIST", "发起埋点"),

    /**
     * Tag for recording how many times ads were shown.
     */
    @Keep
    RECORD_AD_SHOW_COUNT("xmscenesdk_RECORD_AD_SHOW_COUNT", "广告展示次数记录"),

    /**
     * 广告加载相关
     */
    @Keep
    AD_LOAD("xmscenesdk_AD_LOAD", "广告加载相关"),

    /**
     * 高价值广告
     */
    @Keep
    HIGH_ECPM("xmscenesdk_AD_HIGH_ECPM", "高价值广告加载相关"),

    /**
     * 广告接口请求
     */
    @Keep
    NET_REQUEST("xmscenesdk_NET_REQUEST", "广告接口请求相关"),

    /**
     * sdk内置神策功能
     */
    @Keep
    INNER_SENSORS_DATA("xmscenesdk_INNER_SENSORS_DATA", "SDK内置神策功能"),

    /**
     * 风控相关，cdid，数美等
     */
    @Keep
    WIND_CONTROL("xmscenesdk_WIND_CONTROL", "风控相关，cdid，数美等"),


    /**
     * 行为回传相关
     */
    @Keep
    BEHAVIOR("xmscenesdk_BEHAVIOR", "行为回传相关"),


    /**
     * 广告源配置相关
     */
    @Keep
    AD_SOURCE("xmscenesdk_AD_SOURCE", "广告源配置相关"),

    /**
     * 推送相关
     */
    @Keep
    PUSH("xmscenesdk_PUSH", "推送相关"),

    /**
     * 广告过频
     */
    @Keep
    AD_LOADER_INTERCEPT("xmscenesdk_AD_LOADER_INTERCEPT", "广告过频"),

    /**
     * 高价广告提醒
     */
    @Keep
    AD_CACHE_NOTIFY("xmscenesdk_AD_CACHE_NOTIFY", "高价广告提醒"),

    /**
     * 广告缓存
     */
    @Keep
    AD_CACHE_POOL("xmscenesdk_AD_CACHE_POOL", "广告缓存相关"),

    /**
     * Its value ends in AUTO_STG, not the constant name, so a search for the printed tag must use
     * the value.
     */
    @Keep
    AUTO_AD_LOAD("xmscenesdk_AUTO_STG", "自动策略相关");

    /**
     * The text that LogTagFilter looks for inside a tag. Because matching is by containment, a tag
     * holding xmscenesdk_AD_LOADER_INTERCEPT also contains AD_LOAD's value.
     */
    private final String value;
    /**
     * Read only through getDesc and never used in matching.
     */
    private final String desc;

    LogConfigE(String value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public String getValue() {
        return value;
    }
}
