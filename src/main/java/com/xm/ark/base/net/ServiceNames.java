/*
 * Holds the backend service name strings, one constant per service. The names split into scenead_
 * and commerce_ groups, apart from CURRENCY_SERVICE.
 */
package com.xm.ark.base.net;

public interface ServiceNames {


    String CORE_SERVICE = "scenead_core_service";
    /** 新闻 */
    String NEWS_SERVICE = "scenead_news_service";
    /** 神策数据上报 */
    String SHENCE_SERVICE = "scenead_shence_service";
    String CONFIG_SERVICE = "scenead_config_service";
    /** 广告拉取 */
    String ADP_SERVICE = "commerce_adp_service";
    /** 广告辅助 */
    String ADP_ASSIST_SERVICE = "commerce_adp_assist_service";
    /** 活动 */
    String ACTIVITY_SERVICE = "scenead_activity_service";
    String OPEN_SERVICE = "scenead_open_service";
    /**
     * The only name using hyphens and lacking either prefix.
     */
    String CURRENCY_SERVICE = "currency-service-api";
    String ACCOUNT_SERVICE = "commerce_account_service";
    /** SDK */
    String SDK_SERVICE = "commerce_sdk_service";
    /** 公共服务 */
    String COMMON_SERVICE = "commerce_common_service";
    /** 归因 */
    String ATTRIBUTION_SERVICE = "commerce_attribution_service";
    String DISTRIBUTED_SERVICE = "commerce_distributed_service";
    String PAY_SERVICE = "commerce_pay_service";
    /** 数据上报*/
    String COMMERCE_SHENCE_SERVICE = "commerce_shence_service";
    /** 货币 金币业务*/
    String COIN_SERVICE = "commerce_coin_service";
    /**
     * Commerce counterpart of OPEN_SERVICE, differing only in prefix.
     */
    String COMMERCE_OPEN_SERVICE = "commerce_open_service";
    String CONTENT_SERVICE = "commerce_content_service";

    String XMUSTANG_SERVICE = "commerce_xmustang_service";

    /** 数据采集 */
    String DATA_SERVICE = "commerce_data_service";
    String MONITOR_LINK_SERVICE = "commerce_monitor_link_service";

}
