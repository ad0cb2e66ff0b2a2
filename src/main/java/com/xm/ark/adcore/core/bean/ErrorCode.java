/*
 * Constants that ad loading and showing use to report failures. Show-time states are integer
 * codes; load, config, bidding, container, destroy and reward failures are message strings. Fields
 * marked @Keep are retained by code shrinking so they can still be reached by name.
 */
package com.xm.ark.adcore.core.bean;

import androidx.annotation.Keep;

/**
 * desc:错误常量
 */
@Keep
public class ErrorCode {


    /**
     * 填充错误
     */
    @Keep
    public static final String SCENEAD_AD_LOAD_ALL_AD_FAIL_MSG = "所有广告源加载失败";

    /**
     * 填充错误
     */
    @Keep
    public static final String SCENEAD_AD_LOAD_ALL_AD_FAIL_MSG_UPLOAD = "没有广告填充";

    /**
     * 广告加载超时
     */
    @Keep
    public static final String SCENEAD_AD_LOAD_TIMEOUT_MSG = "广告源加载超时";

    /**
     * Upload-side counterpart of the timeout message above, paired with it the same way the two
     * fill-failure messages are paired.
     */
    @Keep
    public static final String SCENEAD_AD_LOAD_TIMEOUT_MSG_UPLOAD = "填充超时";
    /**
     * 广告已经展示过了
     */
    @Keep
    public static final int SCENEAD_AD_SHOW_IS_HAS_SHOW = 503;

    /**
     * 广告已经展示过了
     */
    @Keep
    public static final String SCENEAD_AD_SHOW_IS_HAS_SHOW_MSG = "该广告位已经展示过了";
    public static final String SCENEAD_AD_SHOW_IS_HAS_EXPIRED_MSG = "该广告位已经过期了";

    /**
     * 广告加载中
     */
    @Keep
    public static final int SCENEAD_AD_SHOW_IS_LOADING = 506;

    /**
     * 广告展示错误
     */
    @Keep
    public static final int SCENEAD_AD_SHOW_CODE_ERROR = 507;

    /**
     * 未知错误
     */
    @Keep
    public static final int SCENEAD_AD_SHOW_UNKNOWN_ERROR = -500;

    /**
     * Token 为空
     */
    public static final String SCENEAD_AD_TOKEN_EMPTY = "token为空";


    /**
     * 广告容器 为空
     */
    public static final String SCENEAD_AD_CONTAINER_ERROR = "广告容器为空";

    /**
     * BID算法策略配置了普通瀑布流组
     */
    public static final String SCENEAD_AD_WTF_GROUP_ERROR = "BID算法策略不能使用普通瀑布流组";

    /**
     * s2s接口出现错误
     */
    public static final String SCENEAD_AD_S2S_API_ERROR = "S2S接口报错";

    /**
     * s2s价格解析失败
     */
    public static final String SCENEAD_AD_S2S_PARES_FAIL = "S2S解析价格失败";

    /**
     * s2s获取价格超时
     */
    public static final String SCENEAD_AD_S2S_PRICE_TIMEOUT = "S2S获取价格超时";

    /**
     * BID算法策略没有下发瀑布流配置
     */
    public static final String SCENEAD_AD_CONFIG_EMPTY = "BID算法策略没有下发瀑布流配置";
    public static final String SCENEAD_AD_CONFIG_EMPTY_ERROR = "没有广告规则配置";
    /**
     * Timeout counterpart of SCENEAD_AD_CONFIG_EMPTY: the same bid-strategy case, but the
     * waterfall configuration did not arrive in time instead of arriving empty.
     */
    public static final String SCENEAD_AD_CONFIG_TIMEOUT = "BID算法策略获取瀑布流超时";


    /**
     * 广告引用已置空
     */
    public static final String SCENEAD_AD_DESTROY_ERROR = "广告引用已置空";

    /**
     * 激励失败
     */
    @Keep
    public static final String SCENEAD_AD_REWARD_FAILED = "激励失败";
}
