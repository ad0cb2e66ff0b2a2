/*
 * Holds the string and number constants for statistics: event names and the JSON keys of their
 * parameters, grouped into nested interfaces by topic. Interface fields are implicitly public
 * static final, so each value is a compile-time constant that callers such as StatReporter inline.
 * Several groups reuse the same text under different names. JSONObject keys are case-sensitive, so
 * spelling and case matter. Changing a value here does not change literals elsewhere that spell
 * the same text.
 */
package com.xm.ark.statistics;

/**
 * 统计系统常量
 * <p>
 * 该类统一管理统计事件相关的常量定义，包括事件名称、事件参数键名等，方便统一管理与维护
 */
public interface StatConstants {

    /**
     * 统计上报日志TAG - 用于调试日志筛选
     */
    String STAT_UPLOAD_TAG = "xmscenesdk_STAT_UPLOAD";


    /**
     * 事件参数中的通用键名
     */
    interface EventKeys {
        /**
         * These keys are camelCase, unlike the snake_case keys used by most of the groups below.
         */
        String EVENT_NAME = "eventName";
        /**
         * SESSION_ID here is "sessionId", while AdParamsKeys.SESSION_ID is "session_id", so the
         * two constants are not interchangeable.
         */
        String SESSION_ID = "sessionId";
        String GROUP_SESSION_ID = "group_sessionId";
        String EVENT_SESSION_ID = "event_sessionId";
        String EVENT_FIRST_TIME = "event_first_time";
        String PARAMS = "params";
        String OFFSET = "offset";
        String SENSOR_LIST = "sensorList";
    }

    /**
     * 状态码
     */
    interface StateCodes {
        /**
         * The codes are named only by their number, so CODE_n equals n from 0 to 5 and the name
         * adds nothing beyond the value.
         */
        int CODE_0 = 0;
        int CODE_1 = 1;
        int CODE_2 = 2;
        int CODE_3 = 3;
        int CODE_4 = 4;
        int CODE_5 = 5;
    }

    /**
     * PageEvent相关键名（页面事件）
     */
    interface PageEventKeys {
        /**
         * StatReporter puts SA_PAGE, EVENT_DURATION, CK_MODULE, AD_TYPE, AD_PLACEMENT, AD_SOURCE,
         * GAME_SOURCE and WINDOW_NAME into its page, click, ad, game and popup events.
         */
        String SA_PAGE = "sa_page";
        String EVENT_DURATION = "event_duration";
        String CK_MODULE = "ck_module";
        /**
         * "contentid" has no underscore, unlike AdParamsKeys.CONTENT_ID "content_id";
         * reportSaClick writes the same "contentid" text as a literal.
         */
        String CONTENT_ID = "contentid";
        /**
         * AD_TYPE, AD_PLACEMENT and AD_SOURCE share their values with AdInstallKeys, and AD_TYPE
         * also with AdParamsKeys, so either constant yields the same JSON key.
         */
        String AD_TYPE = "ad_type";
        String AD_PLACEMENT = "ad_placement";
        String AD_SOURCE = "ad_source";
        String GAME_SOURCE = "game_source";
        String GAME_LIST = "game_list";
        String GAME_LIST_PLAY = "game_list_play";
        String GAME_DURATION = "game_duration";
        String PLAY_GAME = "play_game";
        /**
         * GAME_EVENT has the same value as SaEventNames.GAME_EVENT, but here it is a parameter key
         * and there it is an event name.
         */
        String GAME_EVENT = "game_event";
        String GAME_ID = "game_id";
        String PLAY_GAME_FROM = "play_game_from";
        String WINDOW_NAME = "window_name";
    }

    /**
     * AdParams相关键名（广告参数）
     */
    interface AdParamsKeys {
        /**
         * StatReporter references none of these ad parameter keys. Its ad request, video state and
         * load error events spell their extra keys, such as "ad_source_id", as literals.
         */
        String AD_STYLE = "ad_style";
        String IS_FILL = "is_fill";
        String IS_INSTALL = "is_install";
        String FILL_TYPE = "fill_type";
        String IS_SUCCESS = "is_success";
        String FILL_ADPOS = "fill_adpos";
        String ADER_ID = "ader_id";
        String START_REQUEST_TIME = "start_request_time";
        String PROMOTION_PRD_ECPM = "promotion_prd_ecpm";
        String FINISH_REQUEST_TIME = "finish_request_time";
        String IS_SINGLE_SHARE = "is_single_share";
        /**
         * CONTENT_ID here is "content_id", not the "contentid" of PageEventKeys.CONTENT_ID.
         */
        String CONTENT_ID = "content_id";
        String IS_NOTICE = "is_notice";
        String FILL_COUNT = "fill_count";
        String FROM_ID = "from_id";
        String IS_LOCAL_STG = "is_local_stg";
        String PRICE_TAKE = "price_take";
        String LOCAL_REASONS = "local_reasons";
        String AD_SCENE = "ad_scene";
        String CSJ_REQUEST_ID = "csj_request_id";
        String IS_CACHE = "is_cache";
        String ADPOOL_ADPOS_ID = "adpool_adpos_id";
        String IS_SHARE = "is_share";
        String AD_ERROR = "ad_error";
        String HAS_AUTO_CONFIG = "has_auto_config";
        String ADPOS_ID = "adpos_id";
        String ADPOS_NAME = "adpos_name";
        String AD_MODE = "ad_mode";
        String PROJECT_ID = "project_id";
        String MEDIATION_ID = "mediation_id";
        String WEIGHT = "weight";
        String WF_COUNT = "wf_count";
        String AD_ECPM_REAL = "ad_ecpm_real";
        String PRIORITY = "priority";
        /**
         * Same value as PageEventKeys.AD_TYPE and AdInstallKeys.AD_TYPE.
         */
        String AD_TYPE = "ad_type";
        String ALIYUN_LOCATION = "aliyun_location";
        String CURRENT_PLACEMENT_ID = "current_placement_id";
        String CHECK_CLICK_SAME_POSITION = "check_click_same_position";
        String CACHE_EVENT_TYPE = "cache_event_type";
        String MATERIAL_TAKE = "material_take";
        String CURRENT_PLACEMENT_ECPM = "current_placement_ecpm";
        String GET_FEED = "get_feed";
        String BEST_WAITING = "best_waiting";
        String CURRENT_PLACEMENT_PRIORITY = "current_placement_priority";
        String CHECK_IS_DEVSETTING = "check_is_devsetting";
        String CURRENT_SOURCE_ID = "current_source_id";
        String MEDIATION = "mediation";
        String CHECK_IS_USBDEBUG = "check_is_usbdebug";
        String SOURCE_SESSION_ID = "source_session_id";
        /**
         * Same value as PositionKeys.SOURCE_ID.
         */
        String SOURCE_ID = "source_id";
        String MUSTANG_LOAD_MODE = "mustang_load_mode";
        String IMPRESSION_ORDER = "impression_order";
        String ADVERTISER = "advertiser";
        String STG_FEED = "stg_feed";
        String ICON_URL = "icon_url";
        String REFLECTION_ABNORMAL_CLASS_NAME = "reflection_abnormal_class_name";
        /**
         * RESULT_CODE, and RESULT_INFO further down, repeat the values of
         * PayResultKeys.RESULT_CODE and PayResultKeys.RESULT_INFO.
         */
        String RESULT_CODE = "result_code";
        String PRE_TAKE = "pre_take";
        String IMPRESSION_TYPE = "impression_type";
        String CROWD_PACK_ID = "crowd_pack_id";
        String ERROR_INFO = "error_info";
        String TODAY_IMP_TIMES = "today_imp_times";
        String PLACEMENT_ID = "placement_id";
        String PREDICT_ID = "predict_id";
        String CHECK_IS_VPN = "check_is_vpn";
        String APP_DEVELOPER_NAME = "app_developer_name";
        String CHECK_SAME_RESOURCE = "check_same_resource";
        String LIMIT_SOURCE_ID = "limit_source_id";
        String CACHE_POOL_STATUS = "cache_pool_status";
        String LIMIT_PLACEMENT = "limit_placement";
        String FILL_FEED = "fill_feed";
        /**
         * Unlike the other keys in this group, REQUEST_IP keeps an uppercase suffix, and
         * M_SESSION_ID further down has an uppercase prefix; a lowercase spelling would be a
         * different JSON key.
         */
        String REQUEST_IP = "request_IP";
        String LIMIT_STG = "limit_stg";
        String AD_MODULE = "ad_module";
        String AD_EVENT_INSERTION_TIMESTAMP = "ad_event_insertion_timestamp";
        String AD_MODULE_NAME = "ad_module_name";
        String STG_NAME = "stg_name";
        String TOTAL_IMP_TIMES = "total_imp_times";
        String LIMIT_TYPE = "limit_type";
        String AD_TYPE_NAME = "ad_type_name";
        String APP_PACKAGE_NAME = "app_package_name";
        String IS_SUB_PACKAGE = "is_sub_package";
        String ECPM_LIMIT = "ecpm_limit";
        String ERROR_TYPE = "error_type";
        String AUTO_STG = "auto_stg";
        String BANNER_URL = "banner_url";
        String SHARE_ECPM = "share_ecpm";
        String CACHE_PRICE = "cache_price";
        String BID_SOURCE_ID = "bid_source_id";
        String CACHE_EVENT_CACHE_KEY = "cache_event_cache_key";
        String BID_NUM = "bid_num";
        String CACHE_PLACEMENT_ECPM = "cache_placement_ecpm";
        String CONFIG_RESULT_CODE = "config_result_code";
        String SUMMARY = "summary";
        String BID_RESULT = "bid_result";
        String CACHE_PLACEMENT_ID = "cache_placement_id";
        String BID_ECPM = "bid_ecpm";

        String CACHE_SOURCE_ID = "cache_source_id";
        String BID_RANGE = "bid_range";
        String CONFIG_RESULT_MESSAGE = "config_result_message";
        String TAKE = "take";
        String STG_TYPE = "stg_type";
        String HEADLINE = "headline";
        String CHECK_SHOW_WITH_VIEW = "check_show_with_view";
        String CACHE_EVENT_INFO = "cache_event_info";
        String CACHE_PLACEMENT_PRIORITY = "cache_placement_priority";
        String UNIT_REQUEST_TYPE = "unit_request_type";
        String PRELOAD_TYPE = "preload_type";
        String PRICE_POSTBACK = "price_postback";
        String CACHE_LIMIT_TYPE = "cache_limit_type";
        String AUTO_STG_TYPE = "auto_stg_type";
        String PLACEMENT_REQUEST_ID = "placement_request_id";
        String RESULT_INFO = "result_info";
        String AD_WORKER_HASH_CODE = "ad_worker_hash_code";
        String APP_NAME = "app_name";
        String M_SESSION_ID = "M_session_id";
        String V_ADPOS_ID = "v_adpos_id";
        /**
         * "session_id", distinct from EventKeys.SESSION_ID "sessionId".
         */
        String SESSION_ID = "session_id";
        String V_ADPOS_NAME = "v_adpos_name";
        String REQ_SESSION_ID = "req_session_id";
        String ADPOS_DB_ID = "adpos_db_id";
        String UNIT_TAKE = "unit_take";
        String AD_POS_TYPE = "ad_pos_type";
        String IS_PREDICT = "is_predict";
        String PREDICT_ECPM = "predict_ecpm";
        String UNIT_REQUEST_NUM = "unit_request_num";
        String STG_ID = "stg_id";
        String BID_TYPE = "bid_type";
        String CACHE_TAKE = "cache_take";
        String AD_SOURCE_SDK_VERSION_NAME = "ad_source_sdk_version_name";
        String AD_SOURCE_SDK_VERSION_CODE = "ad_source_sdk_version_code";
        String AD_POS_TYPE_NAME = "ad_pos_type_name";
        String AD_ECPM_NUMBER = "ad_ecpm_number";
        String SHOW_LIMIT = "show_limit";
        String WF_RANGE = "wf_range";
        String WF_NUM = "wf_num";
    }

    /**
     * 安装提示相关文本
     */
    interface InstallPromptTexts {
        /**
         * These texts are stored as Unicode escape sequences; javac resolves the escapes, so at
         * runtime each constant is an ordinary string.
         */
        String INSTALL_PROMPT_TEXT = "\u89E6\u53D1\u5B89\u88C5\u63D0\u9192";
        String THIRD_PARTY_INSTALL_TEXT = "\u7B2C\u4E09\u65B9\u5B89\u88C5\u6210\u529F";
        String REPEAT_INSTALL_TEXT = "\u91CD\u590D\u63D0\u793A\u5B89\u88C5\u6210\u529F";
        String INSTALL_CALLBACK_TEXT = "\u7A7F\u5C71\u7532\u5B89\u88C5\u56DE\u8C03";
    }

    /**
     * StatPackageManager相关键名
     */
    interface StatPackageKeys {
        /**
         * Each value carries a stat_package_ prefix that the constant names drop.
         */
        String PACKAGE_UPLOAD_TIME = "stat_package_upload_time";
        String PACKAGE_GET_TIME = "stat_package_get_time";
        String PACKAGE_DATA = "stat_package_data";
    }

    /**
     * Mustang 事件名称常量
     */
    interface MustangEventNames {
        /**
         * Most names here start with "Mustang_" and a capital M. M_PREPARE, M_SHOW, M_GET and
         * M_SHOW_START use the shorter "M_" prefix, and BID_RESULT_POSTBACK uses neither.
         */
        String MUSTANG_AD_ERROR = "Mustang_ad_error";
        String MUSTANG_AD_START = "Mustang_ad_start";
        String MUSTANG_AD_CONFIG_REQUEST = "Mustang_ad_config_request";
        String MUSTANG_AD_UNIT_REQUEST = "Mustang_ad_unit_request";
        String MUSTANG_AD_SOURCE_REQUEST = "Mustang_ad_source_request";
        String MUSTANG_AD_IMPRESSION = "Mustang_ad_impression";
        String MUSTANG_AD_IMPRESSION_ERROR = "Mustang_ad_impression_error";
        String MUSTANG_AD_CLICK = "Mustang_ad_click";
        String MUSTANG_INSTALL_SUCCESS = "Mustang_install_success";
        String MUSTANG_AD_REWARDED = "Mustang_ad_rewarded";
        String MUSTANG_REWARDED_FAILURE = "Mustang_rewarded_failure";
        String MUSTANG_CLICK_REWARDED = "Mustang_click_rewarded";
        String MUSTANG_AD_REWARDED_CLOSE = "Mustang_ad_rewarded_close";
        String MUSTANG_AD_CLOSE = "Mustang_ad_close";
        String MUSTANG_DOWNLOAD_START = "Mustang_download_start";
        String MUSTANG_DOWNLOAD_FINISH = "Mustang_download_finish";
        String MUSTANG_INSTALL_START = "Mustang_install_start";
        String MUSTANG_INSTALL_FINISH = "Mustang_install_finish";
        String MUSTANG_AD_LIMIT = "Mustang_ad_limit";
        String MUSTANG_AD_CACHE_LIMIT = "Mustang_ad_cache_limit";
        String M_PREPARE = "M_prepare";
        String M_SHOW = "M_show";
        String M_GET = "M_get";
        String MUSTANG_AD_NOTICE = "Mustang_ad_notice";
        String BID_RESULT_POSTBACK = "Bid_result_postback";
        String MUSTANG_AD_CACHE_EVENT = "Mustang_ad_cache_event";
        String M_SHOW_START = "M_show_start";
    }

    /**
     * SOURCE_ID repeats the value "source_id" of AdParamsKeys.SOURCE_ID.
     */
    interface PositionKeys {
        String INFO_POSITION_ID = "info_position_id";
        String INFO_POSITION_NAME = "info_position_name";
        String SOURCE_ID = "source_id";
        String PLACE_ID = "place_id";
    }

    // ==================== 支付结果事件相关常量 ====================

    /**
     * 支付结果事件参数键名
     */
    interface PayResultKeys {
        /**
         * RESULT_CODE and RESULT_INFO equal the AdParamsKeys constants of the same names.
         */
        String ORDER_ID = "order_id";
        String PAY_TYPE = "pay_type";
        String RESULT_CODE = "result_code";
        String RESULT_INFO = "result_info";
    }

    // ==================== 安装状态事件相关常量 ====================

    /**
     * 广告安装提示事件参数键名
     */
    interface AdInstallKeys {
        /**
         * The first three values equal PageEventKeys.AD_TYPE, AD_PLACEMENT and AD_SOURCE.
         */
        String AD_TYPE = "ad_type";
        String AD_PLACEMENT = "ad_placement";
        String AD_SOURCE = "ad_source";
        String AD_RESOURCE_ID = "ad_resource_id";
        String INSTALL_STATE = "install_state";
    }

    /**
     * 事件名称常量
     */
    interface SaEventNames {
        /**
         * reportSdkInit sends the literal "SA_Initialize", the same text as this constant, through
         * the ad service instead of through reportEvent.
         */
        String SA_INITIALIZE = "SA_Initialize";
        String SA_LAUNCH = "SA_Launch";
        String SA_HIDE = "SA_Hide";
        String SA_CLICK = "SA_Click";
        String AD_SHOW = "ad_show";
        String AD_CLICK = "ad_click";
        String AD_VIDEO_STATE = "ad_video_state";
        String AD_REQUEST = "ad_request";
        /**
         * StatReporter.reportAdConfigRequest sends REQUEST_AD_CONFIG ("request_ad_config"), which
         * differs from AD_CONFIG_REQUEST ("ad_config_request") further down.
         */
        String REQUEST_AD_CONFIG = "request_ad_config";
        String AD_LOAD_ERROR = "ad_load_error";
        String GAME_EVENT = "game_event";
        String GAME_EVENT_PLAY = "game_event_play";
        String POP_SHOW = "pop_show";
        String AD_INSTALL_REMINDER = "ad_install_reminder";
        String TABLE_WIDGET = "table_widget";
        /**
         * StatReporter.reportActivityLaunch sends this event and then registers and checks the
         * activity ID.
         */
        String ACTIVITY_LAUNCH = "activity_launch";
        String APP_START = "app_start";
        String DOWNLOAD_START = "download_start";
        String DOWNLOAD_FINISH = "download_finish";
        /**
         * Event names are case-sensitive: the SA_ names, Install_finish and Hummer_info_impression
         * start with a capital letter, and the rest are lowercase.
         */
        String INSTALL_FINISH = "Install_finish";
        String SDK_HEARTBEAT = "sdk_heartbeat";
        String AD_CONFIG_REQUEST = "ad_config_request";          // 广告配置请求上报
        String APP_HEARTBEAT_FRONT = "app_heartbeat_front";

        // 业务相关
        String COMMON_ERROR_EVENT = "common_error_event";        // 业务错误通用上报事件
        String HUMMER_INFO_IMPRESSION = "Hummer_info_impression";// Hummer 资讯位曝光上报
        String PAY_SDK_CALLBACK = "pay_sdk_callback";            // 支付SDK回调结果上报
    }
}
