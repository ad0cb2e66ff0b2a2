/*
 * Collects the string names used for locally saved key-value data, grouped by store. Most groups
 * pair an outer constant, which their comments call the sp key, with a nested interface whose
 * constants name entries inside that store; LaunchAdKeys instead holds entry names only. Every
 * constant is a compile-time String constant, so its value is copied into each class that uses it,
 * and those classes must be rebuilt after a change. RECORD_APP_INSTALL_TIME_KEY and
 * APP_LAUNCH_AD_LIST_SCENE_KEY are built from SCENE_SDK_KEY and give
 * "scene_sdk_record_app_install_time" and "scene_sdk_app_launch_ad_list". Renaming a constant is
 * harmless, but changing its text means lookups no longer find data saved under the old text.
 */
package com.xm.ark.adcore.global;

/**
 * SceneSdk的Key值
 */
public interface SceneSdkKeys {

    /**
     * 场景SDK，数据保存文件
     */
    public static final String SCENE_SDK_KEY = "scene_sdk";


    /**
     * 记录安装的时间
     */
    public static final String RECORD_APP_INSTALL_TIME_KEY = SCENE_SDK_KEY + "_record_app_install_time";

    /**
     * 首页信息流的广告
     */
    public static final String APP_LAUNCH_AD_LIST_SCENE_KEY = SCENE_SDK_KEY + "_app_launch_ad_list";


    /**
     * 敏感权限状态
     * 这个 sp 存储的是敏感权限状态
     */
    public interface PermissionKeys {

        /**
         * 敏感权限 sp key
         */
        public static final String STANDARD_PERMISSIONS_KEY = "STANDARD_PERMISSIONS";


        /**
         * 获取信息说明的弹窗 sp key
         */
        public interface StandardPermissionKeys {
            /**
             * 用于展示 弹窗的标题的不一样样式，传入 title
             */
            public static final String IMEI_TITLE_KEY = "IMEI_TITLE";

            /**
             * 是否已经自动检测过敏感权限
             */
            public static final String HAS_AUTO_CHECK_STANDARD_KEY = "HAS_AUTO_CHECK_STANDARD";
        }

    }


    /**
     * 安全运营状态
     * 这个 sp 存储的是安全运营状态
     */
    public interface OperationStatusKeys {

        /**
         * 运营状态 sp key
         */
        public static final String APP_OPERATION_STATUS_KEY = "APP_OPERATION_STATUS";


        /**
         * Entry names for the store named by APP_OPERATION_STATUS_KEY. Each value repeats its
         * constant's name without the _KEY suffix, for example APP_IS_OPERATION_KEY is
         * "APP_IS_OPERATION". Key text is case-sensitive, so this uppercase form must be matched
         * exactly when entries are read or written.
         */
        public interface OperationKeys {

            /**
             * 是否是关闭了运营数据上报
             */
            public static final String APP_IS_OPERATION_KEY = "APP_IS_OPERATION";

            /**
             * 停止运营弹窗
             */
            public static final String APP_STOP_OPERATION_TITLE_KEY = "APP_STOP_OPERATION_TITLE";

            /**
             * 停止运营文案
             */
            public static final String APP_STOP_OPERATION_CONTENT_KEY = "APP_STOP_OPERATION_CONTENT";
        }
    }


    /**
     * 用户信息索引
     * 这个 sp 存储的是用户信息
     */
    public interface AccountKeys {

        /**
         * 用户信息相关 sp key
         */
        public static final String ACCOUNT_KEY = "scene_adk_account";


        /**
         * Entry names for the store named by ACCOUNT_KEY. That value, "scene_adk_account", is its
         * own literal and is not built from SCENE_SDK_KEY, so changing SCENE_SDK_KEY leaves it
         * untouched. The entries follow the same uppercase pattern without the _KEY suffix as the
         * operation group; for example ACCOUNT_CANCEL_TIME_KEY is "ACCOUNT_CANCEL_TIME".
         */
        public interface AccountStatusKeys {

            /**
             * 账号注销了
             */
            public static final String ACCOUNT_IS_LOGOUT_KEY = "ACCOUNT_IS_LOGOUT";

            /**
             * 账号注销可以取消
             */
            public static final String ACCOUNT_IS_CAN_CANCEL_LOGOUT_KEY = "ACCOUNT_IS_CAN_CANCEL_LOGOUT";

            /**
             * 账号注销时间
             */
            public static final String ACCOUNT_CANCEL_TIME_KEY = "ACCOUNT_CANCEL_TIME";

        }
    }

    /**
     * 神策配置的数据
     * 这个 sp 存储的是神策配置的数据
     */
    public interface SensorsDataKeys {

        /**
         * 相关 sp key
         */
        public static final String SENSORS_DATA_CONST_KEY = "SENSORS_DATA_CONST";

        /**
         * 神策上报的属性类
         */
        public interface SensorsPropertyKeys {

            /**
             * 获取存储的 SuperProperties key
             */
            public static final String SUPER_PROPERTIES_KEY = "SUPER_PROPERTIES";

            /**
             * APP 是否是第一次启动 key
             */
            public static final String FIRST_START_KEY = "KEY_FIRST_START";

            /**
             * APP 是不是首日启动 key（注意与 FIRST_START 这个区分）
             */
            public static final String FIRST_DAY_KEY = "KEY_FIRST_DAY";

            /**
             * 应用启动的时间，用于计算时间跨度 key
             */
            public static final String APP_START_TIME_KEY = "app_start_time";

            /**
             * 应用退到后台的时间，用于计算时间跨度 key
             */
            public static final String APP_PAUSED_TIME_KEY = "app_paused_time";

            /**
             * 当天启动页面的数量（进行页面存活时长的上报）key
             */
            public static final String RECORD_ACTIVITY_CREATE_TIMES_KEY = "record_activity_create_times";

            /**
             * 存储这个次数对应的时间 key
             */
            public static final String RECORD_ACTIVITY_CREATE_DATE_KEY = "record_activity_create_date";

            /**
             * 是否已经上报过 页面存活数量信息 key
             * true ： 已经上报过了
             * false： 尚未上报
             */
            public static final String HAS_UPLOAD_ALIVE_TIMES_FIRST_TIME_KEY = "has_upload_alive_times_first_time";

        }
    }

    /**
     * 广告视频记录信息
     * 这个 sp 存储的是广告记录
     */
    public interface AdRecordKeys {

        /**
         * adrecord相关 sp key
         */
        public static final String AD_RECORD_KEY = "adrecord";

        /**
         * Nested under AdRecordKeys, whose AD_RECORD_KEY value "adrecord" names the store;
         * "key_ad_show" is the only entry name defined here. Unlike the uppercase entries of the
         * operation and account groups, this one is lowercase with a "key_" prefix, and it must be
         * matched exactly as written.
         */
        public interface AdShowKeys {

            /**
             * 广告展示表的 key
             */
            public static final String AD_SHOW_KEY = "key_ad_show";
        }
    }

    /**
     * 其他的一些杂七杂八的 sp 保存字段
     */
    public interface OtherKeys {

        /**
         * 杂七杂八的 数据相关 sp key
         */
        public static final String SCENE_SDK_OTHER_KEY = "scenesdkother";


        /**
         * Entry names for the store named by SCENE_SDK_OTHER_KEY, "scenesdkother". The value
         * styles are mixed. Most values are lowercase with a "key_" prefix, but
         * "last_auto_show_day_reward_dialog_time" and "last_show_exit_tip_time" have no prefix.
         * PRIVACY_CATEGORY_CONFIG_KEY is uppercase, and four SOURCE_ entries switch to camelCase
         * after the prefix, such as "key_source_isAttributionSuccess". Because stored text is
         * matched exactly, each value must be used as written. PRIVACY_AGREEMENT_VERSION_KEY ends
         * in "_v2", so it is a different entry from a key without that suffix.
         */
        public interface OtherPreferenceKeys {

            /**
             * 本地存储的隐私协议版本号
             */
            public static final String PRIVACY_AGREEMENT_VERSION_KEY = "key_privacy_agreement_version_v2";


            /**
             * 是否接受消息推送
             */
            public static final String PUSH_MESSAGE_SWITCH_KEY = "key_push_message_switch";

            /**
             * 设备的虚拟 id
             */
            public static final String DEVICE_VIRTUAL_ID_KEY = "key_device_virtual_id";

            /**
             * 存储的oaid
             */
            public static final String OAID_LOCAL_KEY = "key_oaid_local";

            /**
             * 是否上传过的oaid的上报
             */
            public static final String OAID_HAS_UPLOAD_STATISTICS_KEY = "key_oaid_has_upload_statistics";

            /**
             * oaid请求是否超时了
             */
            public static final String OAID_HAS_TIMEOUT_KEY = "key_oaid_has_timeout";


            /**
             * 记录这个设备的首次安装的时间
             */
            public static final String APP_INSTALL_TIME_KEY = "key_app_install_time";

            /**
             * 归因渠道白名单列表KEY
             */
            public static final String ATTRIBUTION_PACKAGE_LIST_KEY = "key_attribution_package_list";

            /**
             * 自动为每日领奖弹框的弹窗记录下最后的时间
             */
            public static final String LAST_AUTO_SHOW_DAY_REWARD_DIALOG_TIME_KEY = "last_auto_show_day_reward_dialog_time";

            /**
             * 记录退出提示框的最后显示时间
             */
            public static final String LAST_SHOW_EXIT_TIP_TIME_KEY = "last_show_exit_tip_time";

            /**
             * 应用安装后多少毫秒之内，不弹广告引导 key
             */
            public static final String AD_GUIDE_PROTECT_TIME_KEY = "key_ad_guide_protect_time";

            /**
             * 应用首次打开时间（不区分天，紧紧记录首次打开时间）key
             */
            public static final String AD_GUIDE_FIRST_OPEN_APP_TIME_KEY = "key_ad_guide_first_open_app_time";

            /**
             * 在凌晨0点前的第一次打开app，限制全天弹窗数量 key
             */
            public static final String AD_GUIDE_LIMIT_TOTAL_NUM_BY_DAY_KEY = "key_ad_guide_limit_total_num_by_day";

            /**
             * 在凌晨0点前，每日的弹框限制弹窗数量 key
             */
            public static final String AD_GUIDE_LIMIT_NUM_BY_DAY_KEY = "key_ad_guide_limit_num_by_day";

            /**
             * 记录凌晨0点时间 key
             */
            public static final String AD_GUIDE_CURRENT_TIME_KEY = "key_ad_guide_current_time";

            /**
             * 上次手动点击广告链接的时间 key
             */
            public static final String AD_GUIDE_CLICK_AD_TIME_KEY = "key_ad_guide_click_ad_time";

            /**
             * 是否符合当前情境，弹出广告框 key
             */
            public static final String AD_GUIDE_IS_AUTO_SHOW_DIALOG_KEY = "key_ad_guide_is_auto_show_dialog";

            /**
             * 上次自动弹出广告框的时间 key
             */
            public static final String AD_GUIDE_AUTO_SHOW_DIALOG_TIME_KEY = "key_ad_guide_auto_show_dialog_time";

            /**
             * 存储权限服务数据 KEY
             */
            public static final String PRIVACY_CATEGORY_CONFIG_KEY = "PRIVACY_CATEGORY_CONFIG";

            /**
             * 小组件配置接口数据
             */
            public static final String WIDGET_CONFIG_REQUEST_DATA_KEY = "key_widget_config_request_data";

            /**
             * 小组件权限弹窗展示的数据
             */
            public static final String WIDGET_DIALOG_SHOW_DATA_KEY = "key_widget_dialog_show_data";

            /**
             * 是否需要弹出小组件引导弹窗（服务端控制）
             */
            public static final String WIDGET_GUIDE_DIALOG_SWITCH_KEY = "key_widget_guide_dialog_switch";


            /**
             * 小组件是否跳转到 小组件（true：跳转过不可见小组件；false：未跳转过不可见小组件）
             */
            public static final String WIDGET_INVISIBLE_SWITCH_KEY = "key_widget_invisible_switch";

            /**
             * 不再提示的状态
             */
            public static final String WIDGET_NOT_SHOW_AGAIN_KEY = "key_widget_not_show_again";

            /**
             * 是否已经成功添加小组件
             */
            public static final String WIDGET_HAS_ADD_SUCCESS_KEY = "key_widget_has_add_success";


            /**
             * 全局的判断渠道标识
             */
            public static final String SOURCE_IS_NATURE_CHANNEL_KEY = "key_source_is_nature_channel";

            /**
             * 当前活动归因渠道
             */
            public static final String SOURCE_ACTIVITY_CHANNEL_KEY = "key_source_activity_channel";

            /**
             * 归因类型
             */
            public static final String SOURCE_ATTRIBUTION_TYPE_KEY = "key_source_attributionType";


            /**
             * 判断是否有命中归因
             */
            public static final String SOURCE_IS_ATTRIBUTION_SUCCESS_KEY = "key_source_isAttributionSuccess";

            /**
             * 逻辑上是否为自然渠道
             */
            public static final String SOURCE_IS_LOGIC_NATURE_KEY = "key_source_isLogicNature";

            /**
             * 记录当前的归因状态
             */
            public static final String SOURCE_ATTRIBUTION_STATUS_KEY = "key_source_attributionStatus";

            /**
             * 存储的是否已经请求过渠道归因了
             */
            public static final String HAS_REQUEST_ATTRIBUTION_KEY = "key_has_request_attribution";

            /**
             * 用户是否是同意的隐私协议
             */
            public static final String HAS_AGREE_PRIVACY_KEY = "key_has_agree_privacy";

            /**
             * 记录当前virtual_id获取到的cdid
             */
            public static final String CDID_RECORD_KEY = "key_cdid_record";

        }
    }

    /**
     * 阅读资讯类场景中保存的Key
     *
     */
    public interface NewsKeys {

        /**
         * 相关 sp key
         */
        public static final String NEWS_KEY = "scene_adk_news";


        /**
         * Entry names for the store named by NEWS_KEY, "scene_adk_news". Like ACCOUNT_KEY, that
         * value is a literal and is not built from SCENE_SDK_KEY. The reward progress view's
         * offset is kept as two separate entries, one per axis, and all four values here are
         * lowercase with a "key_" prefix.
         */
        public interface NewsPreferenceKeys {

            /**
             * 阅读奖励队列后移动x的距离
             */
            public static final String NEWS_REWARD_PROGRESS_VIEW_OFFSET_X_KEY = "key_news_reward_progress_view_offset_x";

            /**
             * 阅读奖励队列后移动y的距离
             */
            public static final String NEWS_REWARD_PROGRESS_VIEW_OFFSET_Y_KEY = "key_news_reward_progress_view_offset_y";

            /**
             * 最后显示视频tab的时间
             */
            public static final String LAST_SHOW_VIDEO_TAB_TIME_KEY = "key_last_show_video_tab_time";

            /**
             * 是否显示过视频手势引导
             */
            public static final String HAD_SHOW_VIDEO_TOUCH_GUIDE_KEY = "key_had_show_video_touch_guide";

        }
    }

    /**
     * 闪屏广告相关信息
     *
     */
    public interface LaunchAdKeys {

        /**
         * 上次安装上报的时间 sp key
         */
        public static final String LAST_UPLOAD_INSTALL_TIME_KEY = "key_last_upload_install_time";

        /**
         * 应用启动广告列表的缓存 sp key
         */
        public static final String APP_LAUNCH_AD_LIST_KEY = "key_app_launch_ad_list";

        /**
         * 应用启动广告配置的缓存 sp key
         */
        public static final String APP_LAUNCH_AD_CONFIG_KEY = "key_app_launch_ad_config";

    }

}
