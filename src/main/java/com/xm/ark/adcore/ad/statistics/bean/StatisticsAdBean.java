/*
 * Gathers, in one mutable object, the values reported for an ad event: the position and strategy
 * settings, the chosen ad source and its creative text, cache-pool and bidding figures, and a set
 * of millisecond timestamps. The static factory copies the position-level part from a
 * PositionConfigBean. Loading and showing code then fills the rest through setters as the ad moves
 * from request to show, click, reward and close. The duration getters subtract pairs of those
 * timestamps and clamp the result at zero, so they return a useful number only once both matching
 * times have been set. equals and hashCode cover every field declared here plus the base-class
 * state reached through super, and toString prints the fields declared here.
 */
package com.xm.ark.adcore.ad.statistics.bean;

import android.os.SystemClock;

import androidx.annotation.Keep;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.config.AdConfigManager;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Code shrinking keeps this class and does not rename it, so its member names stay as written in
 * release builds. It extends StatisticsAdBaseBean, and the base-class state also takes part in
 * equals and hashCode through the super calls.
 */
@Keep
public class StatisticsAdBean extends StatisticsAdBaseBean {


    /**
     * 缓存已过期
     */
    public static final int CACHE_EVENT_EXPIRED = 1;

    /**
     * 在缓存池里已经展现过
     */
    public static final int CACHE_EVENT_HAD_SHOW = 2;

    /**
     * 从缓存池中移除
     */
    public static final int CACHE_EVENT_REMOVE = 3;

    /**
     * These are the allowed values of autoStrategyType, as that field's comment says. A bean built
     * with the plain constructor holds 0, which equals AUTO_STRATEGY_NONE, until the factory or
     * setAutoStrategyType assigns it.
     */
    public static final int AUTO_STRATEGY_NONE = 0;
    public static final int AUTO_STRATEGY_PREDICT = 1;
    public static final int AUTO_STRATEGY_AUTO = 2;

    public static final int BID_ALGORITHM_STRATEGY = 4;


    /**
     * 5大行为中，此项展示列表接口请求的广告源id
     */
    private String sourceId;

    /**
     * 5大行为中，此项展示列表接口请求的广告源 placementId
     */
    private String placementId;
    
    /**
     * 5大行为中，此项展示列表接口请求的广告源mediation
     */
    private String mediation;
    
    /**
     * 5大行为中，此项展示列表接口请求的广告源mediation_id
     */
    private String mediationId;

    /**
     * 5大行为中，广告样式
     */
    private String adStyle;

    /**
     * 5大行为中，广告样式名称
     */
    private String adStyleName;

    /**
     * 5大行为中，广告类型
     */
    private String adMode;

    /**
     * 5大行为中，优先级
     */
    private String priority;

    /**
     * 权重
     */
    private int weight;


    /**
     * 5大行为中，广告主名称
     */
    private String advertiser;

    /**
     * 5大行为中，广告标题
     */
    private String adTitle;

    /**
     * 5大行为中，广告描述
     */
    private String adDesc;

    /**
     * 5大行为中，广告图标
     */
    private String adIcon;

    /**
     * 5大行为中，广告图片
     */
    private String adImage;

    /**
     * 上报结果
     */
    private String adError;


    /**
     * 仅用于缓存池时的 缓存资源所属位置
     */
    private String cachePlacementId;

    /**
     * 仅用于缓存池时的 缓存资源所属渠道
     */
    private String cacheSourceId;

    /**
     * 仅用于缓存池时的 缓存资源的 Ecpm
     */
    private double cachePlacementEcpm = -1d;

    /**
     * 仅用于缓存池时的 缓存资源所属优先级
     */
    private String cachePlacementPriority;

    /**
     * 仅用于缓存池时的 当前资源所属位置
     */
    private String currentPlacementId;

    /**
     * 仅用于缓存池时的 当前资源所属渠道
     */
    private String currentSourceId;

    /**
     * 仅用于缓存池时的 当前资源的 Ecpm
     */
    private double currentPlacementEcpm = -1d;

    /**
     * 仅用于缓存池时的 当前资源所属优先级
     */
    private String currentPlacementPriority;


    private String adpoolAdposId;

    /**
     * sdk版本Name
     */
    private String adSdkVersionName;

    /**
     * sdk版本Code
     */
    private int adSdkVersionCode;

    /**
     * 该广告位今日曝光次数
     */
    private int todayImpTimes;


    /**
     * 该广告位总共曝光次数
     */
    private int totalImpTimes;

    /**
     * 多个按照逗号隔开
     */
    private String aderIds;

    private String adFromId;

    //**************************  消耗时长统计中需要用到的数据  **************************//

    /**
     * 客户端接口层选用广告开始时间
     */
    private long startRequestTime;

    /**
     * 客户端接口层选用广告完成最后一个广告源请求回调的时间
     */
    private long finishRequestTime;

    /**
     * This is the end point for getS2SRequestPriceTake, which measures it from startRequestTime,
     * not from a server-side start. Both values must come from the same clock for the difference
     * to mean milliseconds.
     */
    private long s2sRequestPriceTime;

    /**
     * This is the start point for getS2SRequestMaterialTake. A value of 0 or below makes that
     * getter return 0 whatever s2sRequestMaterialTime holds.
     */
    private long s2sStartRequestMaterialTime;

    /**
     * This is the end point paired with s2sStartRequestMaterialTime. If it is earlier than that
     * start, the material duration clamps to 0 instead of going negative.
     */
    private long s2sRequestMaterialTime;

    /**
     * 开始展示的时间
     */
    private long startShowTime;

    private String projectId;

    /**
     * 是否用于分包
     */
    private boolean isSubPackage;

    private boolean isSourceRequestUpload;

    /**
     * The field is deprecated, but equals, hashCode and toString still read it. A value stored
     * through the deprecated setter therefore still changes equality and the printed form.
     */
    @Deprecated
    private String csjRequestId;

    private String placementRequestId;

    private boolean isInstall;

    /**
     * This starts at -1 and keeps that value until setTargetAdWorkerHashCode is called. Because
     * equals and hashCode include it, a bean that never had it set differs from one set to any
     * other number.
     */
    private int targetAdWorkerHashCode = -1;

    /**
     * This field and the two below are boxed Booleans, so null, TRUE and FALSE are three distinct
     * states. equals treats two nulls as equal and a null as different from either boolean.
     * Unboxing a null through the getter into a primitive boolean throws NullPointerException.
     */
    private Boolean isShowWithView;

    private Boolean isCilckSame;

    private Boolean isSameResource;

    /**
     * The setter stores the reference it is given. Any later change made to that JSON object by
     * whoever else holds it shows up here, and the bean's equality and hash then depend on
     * JSONObject's own equals and hashCode.
     */
    private JSONObject eventDataJsonObject;
    
    /**
     * This starts at -1 rather than 0 until a setter runs. equals, hashCode and toString all read
     * the raw value.
     */
    private long stratifyBestWaiting = -1;

    private int fillCount;

    /**
     * 当前广告位的 一个单元中 请求数量
     */
    private int unitRequestNum;

    /**
     * 当前广告位的 一个单元中 请求类型
     */
    private String unitRequestType;

    /**
    * 当前广告的填充类型，见 FILL_TYPE_ 常量
    */
    private int fillType;

    private String impressionType;

    private String stgType;

    private int impressionOrder;

    private String cachePoolStrWhenAdShow;

    /**
    * 当前广告是从哪里填充而来
    */
    private String fillAdpos;

    private String sourceSessionId;

    private String limitStg;

    /**
     * This list and limitAdId below are stored and returned as given by their setters. A caller
     * that changes the list afterwards also changes this bean's equality, hash and printed text.
     * equals compares them with List.equals, so element order matters.
     */
    private List<String> limitPlatform;

    private List<String> limitAdId;

    /**
    * 当前广告位的限制类型，见 LIMIT_ 常量
    */
    private int limitType;

    /**
    * 是否使用本地配置
    */
    private boolean isUseLocalStg;

    private String mSessionId;

    /**
     * 调用展示时的时间戳
     */
    private Long beforeShowTime;

    /**
     * 预加载机制 0 实时请求 1 启动预取加载  2 广告展示后预加载 3 缓存对比预加载 4 高Ecpm广告
     */
    private int preloadType;

    /**
     * Like cachePlacementEcpm and currentPlacementEcpm, this and the next ecpm field start at -1
     * and keep it until their setters run. A reported -1 can therefore mean the value was never
     * set.
     */
    private double adPoolCachePlacementEcpm = -1d;

    private double winAdPoolCachePlacementEcpm = -1d;

    /**
     * This is a plain stored duration, not derived from the timestamp fields. getCacheTake returns
     * whatever the caller last set, and 0 if it was never set.
     */
    private long cacheTake;

    /**
     * The initializer reads AdConfigManager once, when the bean is constructed, so a bean created
     * while frequency control is off starts false. setOpenShare applies the same check again at
     * the moment it is called.
     */
    private boolean isOpenShare = AdConfigManager.isAdFrequencyControlEnabled();

    /**
     * makeCommonStatisticsAdBean fills this from the position's isAlgStrategy. A bean built only
     * with the constructor stays false.
     */
    private boolean isPredict;

    /**
    * 预测 ecpm，格式为 key-value; 拼接的字符串
    */
    private String predictEcpm;

    private String predictId;

    /**
     * This is boxed, so null is distinct from 0.0 in equals and hashCode. Unboxing a null from
     * getCachePrice into a double throws NullPointerException.
     */
    private Double cachePrice;

    /**
    * 上报ecpm 的类型，见 BID_TYPE_ 常量
    */
    private String bidType;

    private String bidSourceId;

    /**
     * This defaults to 0.0. equals compares it with Double.compare, so 0.0 and -0.0 count as
     * different values.
     */
    private double bidPrice;

    private int bidLevel;

    private int wtfLevel;

    /**
     * 最小值-最大值 字符串
     */
    private String bidRange;

    /**
     * 最小值-最大值 字符串
     */
    private String wtfRange;

    /**
     * 自动化策略类型，见 AUTO_STRATEGY_ 常量
     */
    private int autoStrategyType;

    /**
     *  自动化策略版本
     */
    private String autoStrategyVersion;

    private int autoConfigWtfCount;

    /**
     * The null initializer gives three states: unknown (null), true and false. equals keeps them
     * apart, and hashCode hashes null to a fixed constant.
     */
    private Boolean hasAutoConfig = null;

    /**
     * makeCommonStatisticsAdBean copies this from the position's getUseLocalStgReason, alongside
     * isUseLocalStg from isConfigFromCache.
     */
    private String fetchLocalStgReason;

    /**
     * Unlike isOpenShare, this flag has no AdConfigManager check. setSingleAdOpenShare stores the
     * given value as is.
     */
    private boolean isSingleAdOpenShare;


    /**
     * Every field keeps its declared default here: ecpmLimit at Integer.MAX_VALUE, the ecpm
     * markers and targetAdWorkerHashCode at -1, and isOpenShare read from AdConfigManager.
     * makeCommonStatisticsAdBean is the path that also fills the position-level values.
     */
    public StatisticsAdBean() {
        super();
    }


    /**
     * @param loadController 用于创建 初始化 该对象 获取内部重要变量的 来源
     * @return StatisticsAdBean 当前位置 获取的公共变量
     */
    public static StatisticsAdBean makeCommonStatisticsAdBean(PositionConfigBean loadController) {
        StatisticsAdBean statisticsAdBean = new StatisticsAdBean();
        // loadController is dereferenced at this first call, so a null argument throws
        // NullPointerException before any bean is returned.
        statisticsAdBean.setAdPosDbId(loadController.getCpAdPosId());
        statisticsAdBean.setvAdPosId(loadController.getVAdPosId());
        statisticsAdBean.setvAdPosName(loadController.getVadPosName());
        statisticsAdBean.setAdPosName(loadController.getAdPosName());
        statisticsAdBean.setAdPositionType(loadController.getAdPositionType());
        statisticsAdBean.setAdPositionTypeName(loadController.getAdPositionTypeName());
        statisticsAdBean.setStgId(loadController.getStgId());
        statisticsAdBean.setStgName(loadController.getStgName());
        statisticsAdBean.setCrowdId(loadController.getCrowdId());
        statisticsAdBean.setAdModule(loadController.getModuleId());
        statisticsAdBean.setAdModuleName(loadController.getModuleName());
        // These two calls replace the defaults of ecpmLimit (Integer.MAX_VALUE) and showLimit (0)
        // with the position's own limits.
        statisticsAdBean.setEcpmLimit(loadController.getEcpmLimit());
        statisticsAdBean.setShowLimit(loadController.getShowLimit());
        // The position's isConfigFromCache flag is stored as isUseLocalStg. The next line pairs it
        // with the reason text.
        statisticsAdBean.setUseLocalStg(loadController.isConfigFromCache());
        statisticsAdBean.setFetchLocalStgReason(loadController.getUseLocalStgReason());
        statisticsAdBean.setPredict(loadController.isAlgStrategy());
        // The map goes through setPredictEcpm, which flattens it into a "key-value;" string. A
        // null map leaves an empty string, not null.
        statisticsAdBean.setPredictEcpm(loadController.getPredictEcpmMap());
        statisticsAdBean.setPredictId(loadController.getPredictId());
        // Only position, strategy and prediction values come from the position. Timing, ad-source,
        // cache and bidding fields stay at their defaults for later setters to fill.
        statisticsAdBean.setAutoStrategyType(loadController.getAutoStrategyType());
        return statisticsAdBean;
    }

    /**
     * @return ad 从开始广告请求，到完成最后一个广告源请求，消耗的时长
     */
    public long getAdRequestTake() {
        // A start time of 0 or below means the request phase was never recorded, so the method
        // reports 0 rather than a meaningless difference. For example, start 1000 and finish 1350
        // give 350. If finish is still 0, 0 - 1000 = -1000, and Math.max clamps it to 0.
        if (startRequestTime <= 0) {
            return 0;
        }
        return Math.max(0, finishRequestTime - startRequestTime);
    }


    /**
     * @return ad 从开始调用广告展示，直到展示完成，消耗的时长
     */
    public long getAdImpressingTake() {
        // All three checks must pass. beforeShowTime is boxed and stays null until
        // setBeforeShowTime runs, and a timestamp of 0 or below means that stage was never
        // recorded. Checking null first avoids unboxing a null in the comparison.
        if (beforeShowTime == null || beforeShowTime <= 0 || startShowTime <= 0) {
            return 0;
        }
        // For example, beforeShowTime 5000 and startShowTime 5120 give 120. If the show time were
        // earlier than the call time, the difference would be negative and clamps to 0.
        long take = Math.max(0, startShowTime - beforeShowTime);
        // Each call writes a debug log line through LogUtils with both timestamps and the result,
        // so calling the getter repeatedly logs repeatedly.
        LogUtils.logd(null, "计算广告从调用展示[" + beforeShowTime + "]到展示完成["+startShowTime+"]所耗时间为：" + take + " ms");
        return take;
    }

    /**
     * @return ad 从完成最后一个广告源请求，到开始展示，消耗的时长
     */
    public long getAdImpressionTake() {
        // Only the finish time is checked here. If startShowTime is still 0, then 0 minus a
        // positive finish time is negative and clamps to 0, so an ad that has not shown reports 0.
        if (finishRequestTime <= 0) {
            return 0;
        }
        return Math.max(0, startShowTime - finishRequestTime);
    }


    /**
     * @return ad 广告从展示，到点击，消耗的时长
     */
    public long getAdClickTake() {
        // The end point is the current SystemClock.uptimeMillis(), so the result depends on when
        // the method is called and startShowTime must come from the same uptime clock. For
        // example, startShowTime 20000 and uptime 23500 at the click give 3500. Uptime does not
        // advance during deep sleep.
        if (startShowTime <= 0) {
            return 0;
        }
        return Math.max(0, SystemClock.uptimeMillis() - startShowTime);
    }

    /**
     * @return ad 广告从展示，到发放奖励，消耗的时长
     */
    public long getAdRewardTake() {
        // This uses the same formula as getAdClickTake. It differs only in being read when the
        // reward is granted, so the result is the uptime elapsed since show at that moment.
        if (startShowTime <= 0) {
            return 0;
        }
        return Math.max(0, SystemClock.uptimeMillis() - startShowTime);
    }

    /**
     * @return ad 激励广告从展示，到关闭，消耗的时长
     */
    public long getAdRewardCloseTake() {
        // This is again show time to the current uptime. Read at the close of a rewarded ad, it
        // gives that ad's on-screen duration. A startShowTime of 0 or below yields 0.
        if (startShowTime <= 0) {
            return 0;
        }
        return Math.max(0, SystemClock.uptimeMillis() - startShowTime);
    }
    
    /**
     * @return ad 广告从展示，到关闭，消耗的时长
     */
    public long getAdCloseTake() {
        // This is identical to the reward-close variant. The two differ only in which event calls
        // them, so the value is fixed by the call time, not by any stored close timestamp.
        if (startShowTime <= 0) {
            return 0;
        }
        return Math.max(0, SystemClock.uptimeMillis() - startShowTime);
    }

    /**
     * @return 服务端聚合获取广告价格的时间与 客户端接口层请求时间的 差值
     */
    public long getS2SRequestPriceTake() {
        // The start point is the client-side startRequestTime shared with getAdRequestTake. For
        // example, start 1000 and price time 1180 give 180. A price time still at 0 clamps to 0.
        if (startRequestTime <= 0) {
            return 0;
        }
        return Math.max(0, s2sRequestPriceTime - startRequestTime);
    }

    /**
     * @return 服务端聚合获取广告素材耗时
     */
    public long getS2SRequestMaterialTake() {
        // Both material timestamps are independent of the client request times. A start of 0 or
        // below yields 0, and an end earlier than the start clamps to 0.
        if (s2sStartRequestMaterialTime <= 0) {
            return 0;
        }
        return Math.max(0, s2sRequestMaterialTime - s2sStartRequestMaterialTime);
    }

    public void setStartRequestTime(long startRequestTime) {
        this.startRequestTime = startRequestTime;
    }

    public void setFinishRequestTime(long finishRequestTime) {
        this.finishRequestTime = finishRequestTime;
    }

    public void setS2sRequestPriceTime(long s2sRequestPriceTime) {
        this.s2sRequestPriceTime = s2sRequestPriceTime;
    }

    public void setS2sStartRequestMaterialTime(long s2sStartRequestMaterialTime) {
        this.s2sStartRequestMaterialTime = s2sStartRequestMaterialTime;
    }

    public void setS2sRequestMaterialTime(long s2sRequestMaterialTime) {
        this.s2sRequestMaterialTime = s2sRequestMaterialTime;
    }

    public void setStartShowTime(long startShowTime) {
        this.startShowTime = startShowTime;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }
    
    public void setMediation(String mediation) {
        this.mediation = mediation;
    }
    
    public void setMediationId(String mediationId) {
        this.mediationId = mediationId;
    }

    public void setAdStyle(String adStyle) {
        this.adStyle = adStyle;
    }

    public String getAdStyleName() {
        return adStyleName;
    }

    public void setAdStyleName(String adStyleName) {
        this.adStyleName = adStyleName;
    }

    public void setAdMode(String adMode) {
        this.adMode = adMode;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getAdvertiser() {
        return advertiser;
    }

    public void setAdvertiser(String advertiser) {
        this.advertiser = advertiser;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public String getAdDesc() {
        return adDesc;
    }

    public void setAdDesc(String adDesc) {
        this.adDesc = adDesc;
    }

    public String getAdIcon() {
        return adIcon;
    }

    public void setAdIcon(String adIcon) {
        this.adIcon = adIcon;
    }

    public String getAdImage() {
        return adImage;
    }

    public void setAdImage(String adImage) {
        this.adImage = adImage;
    }
    
    public String getAdpoolAdposId() {
        return adpoolAdposId;
    }

    public void setAdpoolAdposId(String adpoolAdposId) {
        this.adpoolAdposId = adpoolAdposId;
    }

    public void setAdSdkVersionName(String adSdkVersionName) {
        this.adSdkVersionName = adSdkVersionName;
    }

    public void setAdSdkVersionCode(int adSdkVersionCode) {
        this.adSdkVersionCode = adSdkVersionCode;
    }
    
    public void setTodayImpTimes(int todayImpTimes) {
        this.todayImpTimes = todayImpTimes;
    }

    public void setTotalImpTimes(int totalImpTimes) {
        this.totalImpTimes = totalImpTimes;
    }

    public void setAderIds(String aderIds) {
        this.aderIds = aderIds;
    }

    /**
     * 上报广告的 Ecpm
     */
    private double adEcpm;

    public double getAdEcpm() {
        return adEcpm;
    }

    public void setAdEcpm(double adEcpm) {
        this.adEcpm = adEcpm;
    }

    /**
     * 未设置
     */
    public static final int NOT_SET = -1;

    /**
     * 配置结果码
     */
    private int configResultCode;

    /**
     * 配置结果信息
     */
    private String configResultMessage;

    /**
     * 策略id
     */
    private String stgId;
    /**
     * 策略的 名称
     */
    private String stgName;

    /**
     * 人群包
     */
    private String crowdId;
    /**
     * 广告模块id
     */
    private String adModule;

    /**
     * 广告模块名称
     */
    private String adModuleName;

    /**
     * 获取到的广告价格
     */
    private double adEcpmReveal;


    public String getAdError() {
        return adError;
    }

    public void setAdError(String adError) {
        this.adError = adError;
    }

    public double getAdEcpmReveal() {
        return adEcpmReveal;
    }

    /**
     * getTrueEcpm falls back to this value whenever adEcpm is exactly 0, so it matters even when
     * adEcpm is the usual reported price.
     */
    public void setAdEcpmReveal(double adEcpmReveal) {
        this.adEcpmReveal = adEcpmReveal;
    }

    public String getStgType() {
        return stgType;
    }

    public void setStgType(String stgType) {
        this.stgType = stgType;
    }

    public String getStgId() {
        return stgId;
    }

    public void setStgId(String stgId) {
        this.stgId = stgId;
    }

    public String getStgName() {
        return stgName;
    }

    public void setStgName(String stgName) {
        this.stgName = stgName;
    }

    public String getCrowdId() {
        return crowdId;
    }

    public void setCrowdId(String crowdId) {
        this.crowdId = crowdId;
    }

    public String getAdModule() {
        return adModule;
    }

    public void setAdModule(String adModule) {
        this.adModule = adModule;
    }

    public String getConfigResultMessage() {
        return configResultMessage;
    }

    public void setConfigResultMessage(String configResultMessage) {
        this.configResultMessage = configResultMessage;
    }

    public double getCachePlacementEcpm() {
        return cachePlacementEcpm;
    }

    /**
     * The field starts at -1 and keeps it until this setter runs. equals compares the value with
     * Double.compare, so NaN stored on both sides still counts as equal.
     */
    public void setCachePlacementEcpm(double cachePlacementEcpm) {
        this.cachePlacementEcpm = cachePlacementEcpm;
    }

    public String getCachePlacementId() {
        return cachePlacementId;
    }

    public void setCachePlacementId(String cachePlacementId) {
        this.cachePlacementId = cachePlacementId;
    }

    public String getCacheSourceId() {
        return cacheSourceId;
    }

    public void setCacheSourceId(String cacheSourceId) {
        this.cacheSourceId = cacheSourceId;
    }

    public String getCachePlacementPriority() {
        return cachePlacementPriority;
    }

    public void setCachePlacementPriority(String cachePlacementPriority) {
        this.cachePlacementPriority = cachePlacementPriority;
    }

    public String getCurrentPlacementId() {
        return currentPlacementId;
    }

    public void setCurrentPlacementId(String currentPlacementId) {
        this.currentPlacementId = currentPlacementId;
    }

    public String getCurrentSourceId() {
        return currentSourceId;
    }

    public void setCurrentSourceId(String currentSourceId) {
        this.currentSourceId = currentSourceId;
    }

    public double getCurrentPlacementEcpm() {
        return currentPlacementEcpm;
    }

    public void setCurrentPlacementEcpm(double currentPlacementEcpm) {
        this.currentPlacementEcpm = currentPlacementEcpm;
    }

    public String getCurrentPlacementPriority() {
        return currentPlacementPriority;
    }

    public void setCurrentPlacementPriority(String currentPlacementPriority) {
        this.currentPlacementPriority = currentPlacementPriority;
    }

    public long getCacheTake() {
        return cacheTake;
    }

    public void setCacheTake(long cacheTake) {
        this.cacheTake = cacheTake;
    }

    public double getAdPoolCachePlacementEcpm() {
        return adPoolCachePlacementEcpm;
    }

    public void setAdPoolCachePlacementEcpm(double adPoolCachePlacementEcpm) {
        this.adPoolCachePlacementEcpm = adPoolCachePlacementEcpm;
    }

    public double getWinAdPoolCachePlacementEcpm() {
        return winAdPoolCachePlacementEcpm;
    }

    public void setWinAdPoolCachePlacementEcpm(double winAdPoolCachePlacementEcpm) {
        this.winAdPoolCachePlacementEcpm = winAdPoolCachePlacementEcpm;
    }

    /**
     * 展示限制
     */
    private int showLimit = 0;

    public int getShowLimit() {
        return showLimit;
    }

    /**
     * The default is 0 until set. makeCommonStatisticsAdBean overwrites it with the position's
     * show limit.
     */
    public void setShowLimit(int showLimit) {
        this.showLimit = showLimit;
    }

    /**
     * 底价
     */
    private int ecpmLimit = Integer.MAX_VALUE;

    public int getEcpmLimit() {
        return ecpmLimit;
    }

    /**
     * The default is Integer.MAX_VALUE until set. makeCommonStatisticsAdBean overwrites it with
     * the position's ecpm limit, and hashCode adds the raw int value.
     */
    public void setEcpmLimit(int ecpmLimit) {
        this.ecpmLimit = ecpmLimit;
    }


    private Double promotionPrdEcpm;

    /**
     * This may return null. Unboxing it into a double without a check throws NullPointerException,
     * and null is distinct from 0.0 in equals.
     */
    public Double getPromotionPrdEcpm() {
        return promotionPrdEcpm;
    }

    public void setPromotionPrdEcpm(Double promotionPrdEcpm) {
        this.promotionPrdEcpm = promotionPrdEcpm;
    }

    public long getStartRequestTime() {
        return startRequestTime;
    }

    public long getFinishRequestTime() {
        return finishRequestTime;
    }

    public long getS2sRequestPriceTime() {
        return s2sRequestPriceTime;
    }

    public long getS2sStartRequestMaterialTime() {
        return s2sStartRequestMaterialTime;
    }

    public long getS2sRequestMaterialTime() {
        return s2sRequestMaterialTime;
    }

    public long getStartShowTime() {
        return startShowTime;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getPlacementId() {
        return placementId;
    }
    
    public String getMediation() {
        return mediation;
    }
    
    public String getMediationId() {
        return mediationId;
    }

    public String getAdStyle() {
        return adStyle;
    }

    public String getAdMode() {
        return adMode;
    }

    public String getPriority() {
        return priority;
    }

    public String getAdSdkVersionName() {
        return adSdkVersionName;
    }

    public int getAdSdkVersionCode() {
        return adSdkVersionCode;
    }

    public int getTodayImpTimes() {
        return todayImpTimes;
    }

    public int getTotalImpTimes() {
        return totalImpTimes;
    }

    public String getAderIds() {
        return aderIds;
    }

    public int getFillCount() {
        return fillCount;
    }

    public void setFillCount(int fillCount) {
        this.fillCount = fillCount;
    }

    /**
     * The backing int field is declared further down and defaults to 0. equals compares it and
     * hashCode adds it directly.
     */
    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public String getAdFromId() {
        return adFromId;
    }

    public void setAdFromId(String adFromId) {
        this.adFromId = adFromId;
    }

    public String getAdAppName() {
        return adAppName;
    }

    public void setAdAppName(String adAppName) {
        this.adAppName = adAppName;
    }

    public String getAdAppDeveloperName() {
        return adAppDeveloperName;
    }

    public void setAdAppDeveloperName(String adAppDeveloperName) {
        this.adAppDeveloperName = adAppDeveloperName;
    }

    public String getAdAppPackageName() {
        return adAppPackageName;
    }

    public void setAdAppPackageName(String adAppPackageName) {
        this.adAppPackageName = adAppPackageName;
    }

    public String getAdReflectionAbnormalClassName() {
        return adReflectionAbnormalClassName;
    }

    public void setAdReflectionAbnormalClassName(String adReflectionAbnormalClassName) {
        this.adReflectionAbnormalClassName = adReflectionAbnormalClassName;
    }

    /**
     * 广告类型
     */
    private int adType;

    /**
     * app名称
     */
    private String adAppName;

    /**
     * app开发者名称
     */
    private String adAppDeveloperName;

    /**
     * app包名
     */
    private String adAppPackageName;

    private String adReflectionAbnormalClassName;

    public String getAdModuleName() {
        return adModuleName;
    }

    public void setAdModuleName(String adModuleName) {
        this.adModuleName = adModuleName;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public boolean isSubPackage() {
        return isSubPackage;
    }

    public void setSubPackage(boolean subPackage) {
        isSubPackage = subPackage;
    }

    @Deprecated
    public String getCsjRequestId() {
        return csjRequestId;
    }

    @Deprecated
    public void setCsjRequestId(String csjRequestId) {
        this.csjRequestId = csjRequestId;
    }

    public boolean isInstall() {
        return isInstall;
    }

    public void setInstall(boolean install) {
        isInstall = install;
    }


    public int getTargetAdWorkerHashCode() {
        return targetAdWorkerHashCode;
    }

    public void setTargetAdWorkerHashCode(int targetAdWorkerHashCode) {
        this.targetAdWorkerHashCode = targetAdWorkerHashCode;
    }

    /**
     * This returns the boxed value and may be null if it was never set. Callers that need a
     * primitive must handle null first.
     */
    public Boolean getIsShowWithView() {
        return isShowWithView;
    }

    public void setIsShowWithView(Boolean showWithView) {
        isShowWithView = showWithView;
    }

    public Boolean getIsCilckSame() {
        return isCilckSame;
    }

    public void setIsCilckSame(Boolean cilckSame) {
        isCilckSame = cilckSame;
    }

    public Boolean getIsSameResource() {
        return isSameResource;
    }

    public void setIsSameResource(Boolean sameResource) {
        isSameResource = sameResource;
    }

    public JSONObject getEventDataJsonObject() {
        return eventDataJsonObject;
    }

    public void setEventDataJsonObject(JSONObject eventDataJsonObject) {
        this.eventDataJsonObject = eventDataJsonObject;
    }

    /**
     * This returns null until setBeforeShowTime has run once. getAdImpressingTake checks for that
     * before doing any arithmetic.
     */
    public Long getBeforeShowTime() {
        return beforeShowTime;
    }

    /**
     * The primitive long argument is autoboxed into the Long field. Once this setter runs, the
     * field cannot go back to null through any method of this class.
     */
    public void setBeforeShowTime(long beforeShowTime) {
        this.beforeShowTime = beforeShowTime;
    }

    public String getImpressionType() {
        return impressionType;
    }

    public void setImpressionType(String impressionType) {
        this.impressionType = impressionType;
    }

    public boolean isSourceRequestUpload() {
        return isSourceRequestUpload;
    }

    public void setSourceRequestUpload(boolean sourceRequestUpload) {
        isSourceRequestUpload = sourceRequestUpload;
    }

    public long getStratifyBestWaiting() {
        return stratifyBestWaiting;
    }

    public void setStratifyBestWaiting(long stratifyBestWaiting) {
        this.stratifyBestWaiting = stratifyBestWaiting;
    }

    public int getConfigResultCode() {
        return configResultCode;
    }

    public String getUnitRequestType() {
        return unitRequestType;
    }

    public void setUnitRequestType(String unitRequestType) {
        this.unitRequestType = unitRequestType;
    }

    public void setConfigResultCode(int configResultCode) {
        this.configResultCode = configResultCode;
    }

    public int getFillType() {
        return fillType;
    }

    public void setFillType(int fillType) {
        this.fillType = fillType;
    }

    public int getUnitRequestNum() {
        return unitRequestNum;
    }

    public void setUnitRequestNum(int unitRequestNum) {
        this.unitRequestNum = unitRequestNum;
    }

    public int getImpressionOrder() {
        return impressionOrder;
    }

    public void setImpressionOrder(int impressionOrder) {
        this.impressionOrder = impressionOrder;
    }

    public String getPlacementRequestId() {
        return placementRequestId;
    }

    public void setPlacementRequestId(String placementRequestId) {
        this.placementRequestId = placementRequestId;
    }

    public String getCachePoolStrWhenAdShow() {
        return cachePoolStrWhenAdShow;
    }

    public void setCachePoolStrWhenAdShow(String cachePoolStrWhenAdShow) {
        this.cachePoolStrWhenAdShow = cachePoolStrWhenAdShow;
    }

    public String getFillAdpos() {
        return fillAdpos;
    }

    public void setFillAdpos(String fillAdpos) {
        this.fillAdpos = fillAdpos;
    }

    public String getSourceSessionId() {
        return sourceSessionId;
    }

    public void setSourceSessionId(String sourceSessionId) {
        this.sourceSessionId = sourceSessionId;
    }

    public int getLimitType() {
        return limitType;
    }

    public void setLimitType(int limitType) {
        this.limitType = limitType;
    }

    public String getLimitStg() {
        return limitStg;
    }

    public void setLimitStg(String limitStg) {
        this.limitStg = limitStg;
    }

    public List<String> getLimitPlatform() {
        return limitPlatform;
    }

    public void setLimitPlatform(List<String> limitPlatform) {
        this.limitPlatform = limitPlatform;
    }

    public List<String> getLimitAdId() {
        return limitAdId;
    }

    public void setLimitAdId(List<String> limitAdId) {
        this.limitAdId = limitAdId;
    }

    public boolean isUseLocalStg() {
        return isUseLocalStg;
    }

    public void setUseLocalStg(boolean useLocalStg) {
        isUseLocalStg = useLocalStg;
    }

    public String getMSessionId() {
        return mSessionId;
    }

    public void setMSessionId(String mSessionId) {
        this.mSessionId = mSessionId;
    }

    public int getPreloadType() {
        return preloadType;
    }

    public void setPreloadType(int preloadType) {
        this.preloadType = preloadType;
    }

    /**
     * This returns the flattened text built by setPredictEcpm, not the original map. It is empty
     * when the source map was null or had no entries.
     */
    public String getPredictEcpm() {
        return predictEcpm;
    }

    public String getPredictId() {
        return predictId;
    }

    public void setPredictId(String predictId) {
        this.predictId = predictId;
    }

    public boolean isOpenShare() {
        return isOpenShare;
    }

    /**
     * The stored value depends on AdConfigManager at call time. With frequency control enabled,
     * the argument is kept. Otherwise the flag is forced to false even when true is passed, and
     * isOpenShare then reports false.
     */
    public void setOpenShare(boolean openShare) {
        if (AdConfigManager.isAdFrequencyControlEnabled()) {
            this.isOpenShare = openShare;
        } else {
            this.isOpenShare = false;
        }
    }

    public boolean isPredict() {
        return isPredict;
    }

    public void setPredict(boolean predict) {
        isPredict = predict;
    }

    /**
     * This flattens the map into "key-value;" pairs. For example, {a=1.5, b=2.0} gives
     * "a-1.5;b-2.0;" when iterated in that order.
     */
    public void setPredictEcpm(Map<String, Double> predictEcps) {
        StringBuilder builder = new StringBuilder();
        if (predictEcps != null) {
            // The text follows the map's entrySet iteration order, so it is stable only when the
            // map's order is. Two maps with the same entries but different orders give different
            // strings and thus unequal beans.
            for (Map.Entry<String, Double> entry : predictEcps.entrySet()) {
                builder.append(entry.getKey());
                builder.append("-");
                // StringBuilder writes a null value as the text "null", so a null entry still
                // produces a pair.
                builder.append(entry.getValue());
                builder.append(";");
            }
        }
        // After this call the field is never null. A null or empty map yields an empty string.
        this.predictEcpm = builder.toString();
    }

    public Boolean getHasAutoConfig() {
        return hasAutoConfig;
    }

    public void setHasAutoConfig(Boolean hasAutoConfig) {
        this.hasAutoConfig = hasAutoConfig;
    }

    public Double getCachePrice() {
        return cachePrice;
    }

    public void setCachePrice(Double cachePrice) {
        this.cachePrice = cachePrice;
    }

    public boolean isSingleAdOpenShare() {
        return isSingleAdOpenShare;
    }

    public void setSingleAdOpenShare(boolean singleAdOpenShare) {
        isSingleAdOpenShare = singleAdOpenShare;
    }

    public String getBidType() {
        return bidType;
    }

    public void setBidType(String bidType) {
        this.bidType = bidType;
    }

    public double getBidPrice() {
        return bidPrice;
    }

    public void setBidPrice(double bidPrice) {
        this.bidPrice = bidPrice;
    }

    public String getBidSourceId() {
        return bidSourceId;
    }

    public void setBidSourceId(String bidSourceId) {
        this.bidSourceId = bidSourceId;
    }

    public int getBidLevel() {
        return bidLevel;
    }

    public void setBidLevel(int bidLevel) {
        this.bidLevel = bidLevel;
    }

    public int getWtfLevel() {
        return wtfLevel;
    }

    public void setWtfLevel(int wtfLevel) {
        this.wtfLevel = wtfLevel;
    }

    /**
     * The two bounds are stored as one string, for example min 100 and max 300 give "100-300". The
     * order is not checked, so min 300 and max 100 give "300-100".
     */
    public void setBidRange(int min, int max) {
        this.bidRange = min + "-" + max;
    }

    /**
     * This builds the same "min-max" text as setBidRange, for example min 0 and max 5 give "0-5".
     * getWtfRange returns that string, not the numbers.
     */
    public void setWtfRange(int min, int max) {
        this.wtfRange = min + "-" + max;
    }

    public String getBidRange() {
        return bidRange;
    }

    public String getWtfRange() {
        return wtfRange;
    }

    public String getAutoStrategyVersion() {
        return autoStrategyVersion;
    }

    public void setAutoStrategyVersion(String autoStrategyVersion) {
        this.autoStrategyVersion = autoStrategyVersion;
    }

    public int getAutoStrategyType() {
        return autoStrategyType;
    }

    public void setAutoStrategyType(int autoStrategyType) {
        this.autoStrategyType = autoStrategyType;
    }

    public int getAutoConfigWtfCount() {
        return autoConfigWtfCount;
    }

    public void setAutoConfigWtfCount(int autoConfigWtfCount) {
        this.autoConfigWtfCount = autoConfigWtfCount;
    }

    /**
     * 广告来源 缓存 或 请求
     */
    public static final String AD_FROM_CACHE = "0";
    /**
     * These are String codes, so compare them with equals, not ==. adFromId is a String field that
     * callers set directly.
     */
    public static final String AD_FROM_REQUEST = "1";

    /**
     * 广告获取策略
     * 0.取cache
     * 1.取新请求
     * 2.即请求对比cache。
     * 3.高Ecpm池
     * 4.取缓存（app启动阶段请求的广告）
     * 5.ad.show被动预加载（展示广告后对当前广告位请求新的广告）
     * 6.兜底广告池
     */
    public static final String STG_FROM_CACHE = "0";
    /**
     * The seven STG_FROM values are the strings "0" to "6", in the order of the list in the
     * comment above. Like the other String codes they must be compared with equals.
     */
    public static final String STG_FROM_REQUEST = "1";
    public static final String STG_FROM_REQUEST_COMPARE_ECPM = "2";
    public static final String STG_FROM_HIGH_ECPM_POOL = "3";
    public static final String STG_FROM_APP_START_PRELOAD = "4";
    public static final String STG_FROM_AD_SHOW_RELOAD = "5";
    public static final String STG_FROM_BOTTOM_AD_POOL = "6";

    /**
     * These are the lowercase values the bidType field comment points to. String.equals is
     * case-sensitive, so "S2S" would not match BID_TYPE_S2S.
     */
    public static final String BID_TYPE_S2S = "s2s";
    public static final String BID_TYPE_C2C = "c2c";
    public static final String BID_TYPE_C2S = "c2s";



    /**
     * 受限的是 产品
     */
    public static final int LIMIT_PRODUCT = 1;

    /**
     * 受限的是 广告位类型
     */
    public static final int LIMIT_AD_POS_TYPE = 2;

    /**
     * 受限的是 广告源
     */
    public static final int LIMIT_SOURCE = 3;

    /**
     * 受限的是 adCodeBit
     */
    public static final int LIMIT_CODE_BIT = 4;

    /**
     * 单层 预加载机制 0 实时请求 1 启动预取加载  2 广告展示后预加载 3 缓存对比预加载 4 高Ecpm广告
     */
    public static final int PRELOAD_TYPE_REAL_TIME_REQUEST = 0;
    /**
     * These are the same codes as in the preloadType field comment. preloadType defaults to 0,
     * which equals PRELOAD_TYPE_REAL_TIME_REQUEST, when it is never set.
     */
    public static final int PRELOAD_TYPE_START_PRELOAD = 1;
    public static final int PRELOAD_TYPE_PRELOAD_AFTER_IMPRESSION = 2;
    public static final int PRELOAD_TYPE_CACHE_COMPARISON = 3;
    public static final int PRELOAD_TYPE_FILL_HIGH_ECPM = 4;

    /**
     * 普通填充
     */
    public static final int FILL_TYPE_NORMAL = 0;

    /**
     * 阶梯填充 vAdPos
     */
    public static final int FILL_TYPE_V_AD_POS = 1;
    
    /**
     * 阶梯填充 公共广告池
     */
    public static final int FILL_TYPE_AD_SHARE_POOL = 2;

    /**
     * 阶梯填充 高Ecpm池
     */
    public static final int FILL_TYPE_HIGH_ECPM_POOL = 3;


    /**
     * 阶梯填充 兜底广告池
     */
    public static final int FILL_TYPE_BOTTOM_AD_POOL = 4;

    /**
     * equals calls this on the other object with this as the argument. If a subclass overrides it
     * to accept only its own type, comparing it with a plain StatisticsAdBean gives false from
     * either side, which keeps equals symmetric.
     */
    protected boolean canEqual(Object other) {
        return other instanceof StatisticsAdBean;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof StatisticsAdBean)) return false;
        final StatisticsAdBean other = (StatisticsAdBean) o;
        // This asks the other object whether it accepts this one, using the canEqual step
        // described above. A subclass that narrows canEqual rejects the comparison here.
        if (!other.canEqual(this)) return false;
        // The base-class fields must also match before any field declared here is compared.
        if (!super.equals(o)) return false;
        if (this.getConfigResultCode() != other.getConfigResultCode()) return false;
        if (this.getStratifyBestWaiting() != other.getStratifyBestWaiting()) return false;
        if (this.getFillCount() != other.getFillCount()) return false;
        if (this.getUnitRequestNum() != other.getUnitRequestNum()) return false;
        if (this.getImpressionOrder() != other.getImpressionOrder()) return false;
        if (this.getAdType() != other.getAdType()) return false;
        if (this.getWeight() != other.getWeight()) return false;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0. This matches
        // hashCode's use of Double.doubleToLongBits, so equal beans still hash alike.
        if (Double.compare(this.getAdEcpm(), other.getAdEcpm()) != 0) return false;
        if (Double.compare(this.getAdEcpmReveal(), other.getAdEcpmReveal()) != 0) return false;
        // The raw timestamps are compared too. Two beans describing the same ad, but recorded at
        // different moments, are therefore never equal.
        if (this.getStartRequestTime() != other.getStartRequestTime()) return false;
        if (this.getFinishRequestTime() != other.getFinishRequestTime()) return false;
        if (this.getS2sRequestPriceTime() != other.getS2sRequestPriceTime()) return false;
        if (this.getS2sStartRequestMaterialTime() != other.getS2sStartRequestMaterialTime()) return false;
        if (this.getS2sRequestMaterialTime() != other.getS2sRequestMaterialTime()) return false;
        if (this.getStartShowTime() != other.getStartShowTime()) return false;
        if (Double.compare(this.getCachePlacementEcpm(), other.getCachePlacementEcpm()) != 0) return false;
        if (Double.compare(this.getCurrentPlacementEcpm(), other.getCurrentPlacementEcpm()) != 0) return false;
        if (this.getAdSdkVersionCode() != other.getAdSdkVersionCode()) return false;
        if (this.getTodayImpTimes() != other.getTodayImpTimes()) return false;
        if (this.getTotalImpTimes() != other.getTotalImpTimes()) return false;
        if (this.getCacheTake() != other.getCacheTake()) return false;
        if (Double.compare(this.getAdPoolCachePlacementEcpm(), other.getAdPoolCachePlacementEcpm()) != 0) return false;
        if (Double.compare(this.getWinAdPoolCachePlacementEcpm(), other.getWinAdPoolCachePlacementEcpm()) != 0) return false;
        if (this.getShowLimit() != other.getShowLimit()) return false;
        if (this.getEcpmLimit() != other.getEcpmLimit()) return false;
        if (this.isSubPackage() != other.isSubPackage()) return false;
        if (this.isSourceRequestUpload() != other.isSourceRequestUpload()) return false;
        if (this.isInstall() != other.isInstall()) return false;
        if (this.getTargetAdWorkerHashCode() != other.getTargetAdWorkerHashCode()) return false;
        if (this.getFillType() != other.getFillType()) return false;
        if (this.getLimitType() != other.getLimitType()) return false;
        if (this.isUseLocalStg() != other.isUseLocalStg()) return false;
        if (this.getPreloadType() != other.getPreloadType()) return false;
        if (this.isOpenShare() != other.isOpenShare()) return false;
        if (this.isPredict() != other.isPredict()) return false;
        if (this.isSingleAdOpenShare() != other.isSingleAdOpenShare()) return false;
        if (Double.compare(this.getBidPrice(), other.getBidPrice()) != 0) return false;
        if (this.getBidLevel() != other.getBidLevel()) return false;
        if (this.getWtfLevel() != other.getWtfLevel()) return false;
        if (this.getAutoStrategyType() != other.getAutoStrategyType()) return false;
        if (this.getAutoConfigWtfCount() != other.getAutoConfigWtfCount()) return false;
        // Boxed and reference fields go through same(), so two nulls match and a null never equals
        // a set value.
        if (!same(this.getBeforeShowTime(), other.getBeforeShowTime())) return false;
        if (!same(this.getPromotionPrdEcpm(), other.getPromotionPrdEcpm())) return false;
        if (!same(this.getIsShowWithView(), other.getIsShowWithView())) return false;
        if (!same(this.getIsCilckSame(), other.getIsCilckSame())) return false;
        if (!same(this.getIsSameResource(), other.getIsSameResource())) return false;
        if (!same(this.getCachePrice(), other.getCachePrice())) return false;
        if (!same(this.getHasAutoConfig(), other.getHasAutoConfig())) return false;
        if (!same(this.getStgType(), other.getStgType())) return false;
        if (!same(this.getStgId(), other.getStgId())) return false;
        if (!same(this.getStgName(), other.getStgName())) return false;
        if (!same(this.getCrowdId(), other.getCrowdId())) return false;
        if (!same(this.getAdModule(), other.getAdModule())) return false;
        if (!same(this.getAdModuleName(), other.getAdModuleName())) return false;
        if (!same(this.getConfigResultMessage(), other.getConfigResultMessage())) return false;
        if (!same(this.getAdError(), other.getAdError())) return false;
        if (!same(this.getImpressionType(), other.getImpressionType())) return false;
        if (!same(this.getUnitRequestType(), other.getUnitRequestType())) return false;
        if (!same(this.getSourceId(), other.getSourceId())) return false;
        if (!same(this.getPlacementId(), other.getPlacementId())) return false;
        if (!same(this.getMediation(), other.getMediation())) return false;
        if (!same(this.getMediationId(), other.getMediationId())) return false;
        if (!same(this.getAdStyle(), other.getAdStyle())) return false;
        if (!same(this.getAdStyleName(), other.getAdStyleName())) return false;
        if (!same(this.getAdMode(), other.getAdMode())) return false;
        if (!same(this.getPriority(), other.getPriority())) return false;
        if (!same(this.getAdvertiser(), other.getAdvertiser())) return false;
        if (!same(this.getAdTitle(), other.getAdTitle())) return false;
        if (!same(this.getAdDesc(), other.getAdDesc())) return false;
        if (!same(this.getAdIcon(), other.getAdIcon())) return false;
        if (!same(this.getAdImage(), other.getAdImage())) return false;
        if (!same(this.getCachePlacementId(), other.getCachePlacementId())) return false;
        if (!same(this.getCacheSourceId(), other.getCacheSourceId())) return false;
        if (!same(this.getCachePlacementPriority(), other.getCachePlacementPriority())) return false;
        if (!same(this.getCurrentPlacementId(), other.getCurrentPlacementId())) return false;
        if (!same(this.getCurrentSourceId(), other.getCurrentSourceId())) return false;
        if (!same(this.getCurrentPlacementPriority(), other.getCurrentPlacementPriority())) return false;
        if (!same(this.getAdpoolAdposId(), other.getAdpoolAdposId())) return false;
        if (!same(this.getAdSdkVersionName(), other.getAdSdkVersionName())) return false;
        if (!same(this.getAderIds(), other.getAderIds())) return false;
        if (!same(this.getAdFromId(), other.getAdFromId())) return false;
        if (!same(this.getAdAppName(), other.getAdAppName())) return false;
        if (!same(this.getAdAppDeveloperName(), other.getAdAppDeveloperName())) return false;
        if (!same(this.getAdAppPackageName(), other.getAdAppPackageName())) return false;
        if (!same(this.getAdReflectionAbnormalClassName(), other.getAdReflectionAbnormalClassName())) return false;
        if (!same(this.getProjectId(), other.getProjectId())) return false;
        if (!same(this.getCsjRequestId(), other.getCsjRequestId())) return false;
        if (!same(this.getPlacementRequestId(), other.getPlacementRequestId())) return false;
        // Equality of the whole bean here depends on JSONObject's own equals for the stored
        // reference.
        if (!same(this.getEventDataJsonObject(), other.getEventDataJsonObject())) return false;
        if (!same(this.getCachePoolStrWhenAdShow(), other.getCachePoolStrWhenAdShow())) return false;
        if (!same(this.getFillAdpos(), other.getFillAdpos())) return false;
        if (!same(this.getSourceSessionId(), other.getSourceSessionId())) return false;
        if (!same(this.getLimitStg(), other.getLimitStg())) return false;
        if (!same(this.getLimitPlatform(), other.getLimitPlatform())) return false;
        if (!same(this.getLimitAdId(), other.getLimitAdId())) return false;
        if (!same(this.getMSessionId(), other.getMSessionId())) return false;
        if (!same(this.getPredictEcpm(), other.getPredictEcpm())) return false;
        if (!same(this.getPredictId(), other.getPredictId())) return false;
        if (!same(this.getBidType(), other.getBidType())) return false;
        if (!same(this.getBidSourceId(), other.getBidSourceId())) return false;
        if (!same(this.getBidRange(), other.getBidRange())) return false;
        if (!same(this.getWtfRange(), other.getWtfRange())) return false;
        if (!same(this.getAutoStrategyVersion(), other.getAutoStrategyVersion())) return false;
        if (!same(this.getFetchLocalStgReason(), other.getFetchLocalStgReason())) return false;
        return true;
    }

    /**
     * 允许为 null 的相等比较
     */
    private static boolean same(Object first, Object second) {
        // This is a null-tolerant comparison. It is true when both are null, and otherwise it uses
        // the first object's equals. A null first argument never calls equals on the second.
        return first == null ? second == null : first.equals(second);
    }

    @Override
    public int hashCode() {
        // hashCode folds in every field that equals compares, in the same order, so equal beans
        // give equal hashes. All fields are mutable, so changing any of them after the bean is
        // used as a HashMap key or HashSet element leaves it unreachable there.
        final int PRIME = 59;
        int result = super.hashCode();
        result = result * PRIME + configResultCode;
        long $stratifyBestWaiting = stratifyBestWaiting;
        // A long is reduced to an int by XOR-ing its high 32 bits into its low 32 bits before
        // being mixed in. Each later long timestamp uses the same step.
        result = result * PRIME + (int) ($stratifyBestWaiting ^ ($stratifyBestWaiting >>> 32));
        result = result * PRIME + fillCount;
        result = result * PRIME + unitRequestNum;
        result = result * PRIME + impressionOrder;
        result = result * PRIME + adType;
        result = result * PRIME + weight;
        // doubleToLongBits gives NaN a single bit pattern and keeps 0.0 and -0.0 apart, the same
        // as the Double.compare checks in equals.
        long $adEcpm = Double.doubleToLongBits(adEcpm);
        result = result * PRIME + (int) ($adEcpm ^ ($adEcpm >>> 32));
        long $adEcpmReveal = Double.doubleToLongBits(adEcpmReveal);
        result = result * PRIME + (int) ($adEcpmReveal ^ ($adEcpmReveal >>> 32));
        long $startRequestTime = startRequestTime;
        result = result * PRIME + (int) ($startRequestTime ^ ($startRequestTime >>> 32));
        long $finishRequestTime = finishRequestTime;
        result = result * PRIME + (int) ($finishRequestTime ^ ($finishRequestTime >>> 32));
        long $s2sRequestPriceTime = s2sRequestPriceTime;
        result = result * PRIME + (int) ($s2sRequestPriceTime ^ ($s2sRequestPriceTime >>> 32));
        long $s2sStartRequestMaterialTime = s2sStartRequestMaterialTime;
        result = result * PRIME + (int) ($s2sStartRequestMaterialTime ^ ($s2sStartRequestMaterialTime >>> 32));
        long $s2sRequestMaterialTime = s2sRequestMaterialTime;
        result = result * PRIME + (int) ($s2sRequestMaterialTime ^ ($s2sRequestMaterialTime >>> 32));
        long $startShowTime = startShowTime;
        result = result * PRIME + (int) ($startShowTime ^ ($startShowTime >>> 32));
        long $cachePlacementEcpm = Double.doubleToLongBits(cachePlacementEcpm);
        result = result * PRIME + (int) ($cachePlacementEcpm ^ ($cachePlacementEcpm >>> 32));
        long $currentPlacementEcpm = Double.doubleToLongBits(currentPlacementEcpm);
        result = result * PRIME + (int) ($currentPlacementEcpm ^ ($currentPlacementEcpm >>> 32));
        result = result * PRIME + adSdkVersionCode;
        result = result * PRIME + todayImpTimes;
        result = result * PRIME + totalImpTimes;
        long $cacheTake = cacheTake;
        result = result * PRIME + (int) ($cacheTake ^ ($cacheTake >>> 32));
        long $adPoolCachePlacementEcpm = Double.doubleToLongBits(adPoolCachePlacementEcpm);
        result = result * PRIME + (int) ($adPoolCachePlacementEcpm ^ ($adPoolCachePlacementEcpm >>> 32));
        long $winAdPoolCachePlacementEcpm = Double.doubleToLongBits(winAdPoolCachePlacementEcpm);
        result = result * PRIME + (int) ($winAdPoolCachePlacementEcpm ^ ($winAdPoolCachePlacementEcpm >>> 32));
        result = result * PRIME + showLimit;
        result = result * PRIME + ecpmLimit;
        // Each boolean adds one of two fixed odd constants, one for true and one for false, so
        // flipping a flag changes the hash.
        result = result * PRIME + (isSubPackage ? 79 : 97);
        result = result * PRIME + (isSourceRequestUpload ? 79 : 97);
        result = result * PRIME + (isInstall ? 79 : 97);
        result = result * PRIME + targetAdWorkerHashCode;
        result = result * PRIME + fillType;
        result = result * PRIME + limitType;
        result = result * PRIME + (isUseLocalStg ? 79 : 97);
        result = result * PRIME + preloadType;
        result = result * PRIME + (isOpenShare ? 79 : 97);
        result = result * PRIME + (isPredict ? 79 : 97);
        result = result * PRIME + (isSingleAdOpenShare ? 79 : 97);
        long $bidPrice = Double.doubleToLongBits(bidPrice);
        result = result * PRIME + (int) ($bidPrice ^ ($bidPrice >>> 32));
        result = result * PRIME + bidLevel;
        result = result * PRIME + wtfLevel;
        result = result * PRIME + autoStrategyType;
        result = result * PRIME + autoConfigWtfCount;
        final Object $beforeShowTime = this.beforeShowTime;
        // A null reference adds a fixed constant in place of hashCode(), so null fields never
        // throw here.
        result = result * PRIME + ($beforeShowTime == null ? 43 : $beforeShowTime.hashCode());
        final Object $promotionPrdEcpm = this.promotionPrdEcpm;
        result = result * PRIME + ($promotionPrdEcpm == null ? 43 : $promotionPrdEcpm.hashCode());
        final Object $isShowWithView = this.isShowWithView;
        result = result * PRIME + ($isShowWithView == null ? 43 : $isShowWithView.hashCode());
        final Object $isCilckSame = this.isCilckSame;
        result = result * PRIME + ($isCilckSame == null ? 43 : $isCilckSame.hashCode());
        final Object $isSameResource = this.isSameResource;
        result = result * PRIME + ($isSameResource == null ? 43 : $isSameResource.hashCode());
        final Object $cachePrice = this.cachePrice;
        result = result * PRIME + ($cachePrice == null ? 43 : $cachePrice.hashCode());
        final Object $hasAutoConfig = this.hasAutoConfig;
        result = result * PRIME + ($hasAutoConfig == null ? 43 : $hasAutoConfig.hashCode());
        final Object $stgType = this.getStgType();
        result = result * PRIME + ($stgType == null ? 43 : $stgType.hashCode());
        final Object $stgId = this.stgId;
        result = result * PRIME + ($stgId == null ? 43 : $stgId.hashCode());
        final Object $stgName = this.stgName;
        result = result * PRIME + ($stgName == null ? 43 : $stgName.hashCode());
        final Object $crowdId = this.crowdId;
        result = result * PRIME + ($crowdId == null ? 43 : $crowdId.hashCode());
        final Object $adModule = this.adModule;
        result = result * PRIME + ($adModule == null ? 43 : $adModule.hashCode());
        final Object $adModuleName = this.adModuleName;
        result = result * PRIME + ($adModuleName == null ? 43 : $adModuleName.hashCode());
        final Object $configResultMessage = this.configResultMessage;
        result = result * PRIME + ($configResultMessage == null ? 43 : $configResultMessage.hashCode());
        final Object $adError = this.adError;
        result = result * PRIME + ($adError == null ? 43 : $adError.hashCode());
        final Object $impressionType = this.impressionType;
        result = result * PRIME + ($impressionType == null ? 43 : $impressionType.hashCode());
        final Object $unitRequestType = this.unitRequestType;
        result = result * PRIME + ($unitRequestType == null ? 43 : $unitRequestType.hashCode());
        final Object $sourceId = this.sourceId;
        result = result * PRIME + ($sourceId == null ? 43 : $sourceId.hashCode());
        final Object $placementId = this.placementId;
        result = result * PRIME + ($placementId == null ? 43 : $placementId.hashCode());
        final Object $mediation = this.mediation;
        result = result * PRIME + ($mediation == null ? 43 : $mediation.hashCode());
        final Object $mediationId = this.mediationId;
        result = result * PRIME + ($mediationId == null ? 43 : $mediationId.hashCode());
        final Object $adStyle = this.adStyle;
        result = result * PRIME + ($adStyle == null ? 43 : $adStyle.hashCode());
        final Object $adStyleName = this.adStyleName;
        result = result * PRIME + ($adStyleName == null ? 43 : $adStyleName.hashCode());
        final Object $adMode = this.adMode;
        result = result * PRIME + ($adMode == null ? 43 : $adMode.hashCode());
        final Object $priority = this.priority;
        result = result * PRIME + ($priority == null ? 43 : $priority.hashCode());
        final Object $advertiser = this.advertiser;
        result = result * PRIME + ($advertiser == null ? 43 : $advertiser.hashCode());
        final Object $adTitle = this.adTitle;
        result = result * PRIME + ($adTitle == null ? 43 : $adTitle.hashCode());
        final Object $adDesc = this.adDesc;
        result = result * PRIME + ($adDesc == null ? 43 : $adDesc.hashCode());
        final Object $adIcon = this.adIcon;
        result = result * PRIME + ($adIcon == null ? 43 : $adIcon.hashCode());
        final Object $adImage = this.adImage;
        result = result * PRIME + ($adImage == null ? 43 : $adImage.hashCode());
        final Object $cachePlacementId = this.cachePlacementId;
        result = result * PRIME + ($cachePlacementId == null ? 43 : $cachePlacementId.hashCode());
        final Object $cacheSourceId = this.cacheSourceId;
        result = result * PRIME + ($cacheSourceId == null ? 43 : $cacheSourceId.hashCode());
        final Object $cachePlacementPriority = this.cachePlacementPriority;
        result = result * PRIME + ($cachePlacementPriority == null ? 43 : $cachePlacementPriority.hashCode());
        final Object $currentPlacementId = this.currentPlacementId;
        result = result * PRIME + ($currentPlacementId == null ? 43 : $currentPlacementId.hashCode());
        final Object $currentSourceId = this.currentSourceId;
        result = result * PRIME + ($currentSourceId == null ? 43 : $currentSourceId.hashCode());
        final Object $currentPlacementPriority = this.currentPlacementPriority;
        result = result * PRIME + ($currentPlacementPriority == null ? 43 : $currentPlacementPriority.hashCode());
        final Object $adpoolAdposId = this.adpoolAdposId;
        result = result * PRIME + ($adpoolAdposId == null ? 43 : $adpoolAdposId.hashCode());
        final Object $adSdkVersionName = this.adSdkVersionName;
        result = result * PRIME + ($adSdkVersionName == null ? 43 : $adSdkVersionName.hashCode());
        final Object $aderIds = this.aderIds;
        result = result * PRIME + ($aderIds == null ? 43 : $aderIds.hashCode());
        final Object $adFromId = this.adFromId;
        result = result * PRIME + ($adFromId == null ? 43 : $adFromId.hashCode());
        final Object $adAppName = this.getAdAppName();
        result = result * PRIME + ($adAppName == null ? 43 : $adAppName.hashCode());
        final Object $adAppDeveloperName = this.getAdAppDeveloperName();
        result = result * PRIME + ($adAppDeveloperName == null ? 43 : $adAppDeveloperName.hashCode());
        final Object $adAppPackageName = this.getAdAppPackageName();
        result = result * PRIME + ($adAppPackageName == null ? 43 : $adAppPackageName.hashCode());
        final Object $adReflectionAbnormalClassName = this.getAdReflectionAbnormalClassName();
        result = result * PRIME + ($adReflectionAbnormalClassName == null ? 43 : $adReflectionAbnormalClassName.hashCode());
        final Object $projectId = this.getProjectId();
        result = result * PRIME + ($projectId == null ? 43 : $projectId.hashCode());
        final Object $csjRequestId = this.getCsjRequestId();
        result = result * PRIME + ($csjRequestId == null ? 43 : $csjRequestId.hashCode());
        final Object $placementRequestId = this.getPlacementRequestId();
        result = result * PRIME + ($placementRequestId == null ? 43 : $placementRequestId.hashCode());
        final Object $eventDataJsonObject = this.getEventDataJsonObject();
        // The contribution of the stored JSON object comes from JSONObject's own hashCode, which
        // pairs with the equals check on the same field.
        result = result * PRIME + ($eventDataJsonObject == null ? 43 : $eventDataJsonObject.hashCode());
        final Object $cachePoolStrWhenAdShow = this.getCachePoolStrWhenAdShow();
        result = result * PRIME + ($cachePoolStrWhenAdShow == null ? 43 : $cachePoolStrWhenAdShow.hashCode());
        final Object $fillAdpos = this.getFillAdpos();
        result = result * PRIME + ($fillAdpos == null ? 43 : $fillAdpos.hashCode());
        final Object $sourceSessionId = this.getSourceSessionId();
        result = result * PRIME + ($sourceSessionId == null ? 43 : $sourceSessionId.hashCode());
        final Object $limitStg = this.getLimitStg();
        result = result * PRIME + ($limitStg == null ? 43 : $limitStg.hashCode());
        final Object $limitPlatform = this.getLimitPlatform();
        result = result * PRIME + ($limitPlatform == null ? 43 : $limitPlatform.hashCode());
        final Object $limitAdId = this.getLimitAdId();
        result = result * PRIME + ($limitAdId == null ? 43 : $limitAdId.hashCode());
        final Object $mSessionId = this.getMSessionId();
        result = result * PRIME + ($mSessionId == null ? 43 : $mSessionId.hashCode());
        final Object $predictEcpm = this.getPredictEcpm();
        result = result * PRIME + ($predictEcpm == null ? 43 : $predictEcpm.hashCode());
        final Object $predictId = this.predictId;
        result = result * PRIME + ($predictId == null ? 43 : $predictId.hashCode());
        final Object $bidType = this.getBidType();
        result = result * PRIME + ($bidType == null ? 43 : $bidType.hashCode());
        final Object $bidSourceId = this.getBidSourceId();
        result = result * PRIME + ($bidSourceId == null ? 43 : $bidSourceId.hashCode());
        final Object $bidRange = this.bidRange;
        result = result * PRIME + ($bidRange == null ? 43 : $bidRange.hashCode());
        final Object $wtfRange = this.wtfRange;
        result = result * PRIME + ($wtfRange == null ? 43 : $wtfRange.hashCode());
        final Object $autoStrategyVersion = this.autoStrategyVersion;
        result = result * PRIME + ($autoStrategyVersion == null ? 43 : $autoStrategyVersion.hashCode());
        final Object $fetchLocalStgReason = this.fetchLocalStgReason;
        result = result * PRIME + ($fetchLocalStgReason == null ? 43 : $fetchLocalStgReason.hashCode());
        return result;
    }

    /**
     * @return 返回当前展示广告的真实Ecpm，adEcpm 不为 0 返回 adEcpm，为 0 返回 adEcpmReveal
     */
    public double getTrueEcpm() {
        // For example, adEcpm 0 and adEcpmReveal 12.5 give 12.5, while adEcpm 8 gives 8 whatever
        // adEcpmReveal holds. A negative adEcpm is returned as is, and -0.0 also counts as 0 under
        // ==.
        if (getAdEcpm() == 0) {
            return getAdEcpmReveal();
        } else {
            return getAdEcpm();
        }
    }

    @Override
    public String toString() {
        // The text is built from the getters of this class only, with no super.toString(), so
        // base-class values do not appear. Derived durations and getTrueEcpm are not printed.
        // Nested values such as the JSON object and the lists use their own toString.
        return "StatisticsAdBean(stgType=" + this.getStgType() + ", stgId=" + this.getStgId() + ", stgName=" + this.getStgName() + ", crowdId=" + this.getCrowdId() + ", adModule=" + this.getAdModule() + ", adModuleName=" + this.getAdModuleName() + ", configResultCode=" + this.getConfigResultCode() + ", configResultMessage=" + this.getConfigResultMessage() + ", adError=" + this.getAdError() + ", impressionType=" + this.getImpressionType() + ", stratifyBestWaiting=" + this.getStratifyBestWaiting() + ", fillCount=" + this.getFillCount() + ", unitRequestNum=" + this.getUnitRequestNum() + ", unitRequestType=" + this.getUnitRequestType() + ", impressionOrder=" + this.getImpressionOrder() + ", sourceId=" + this.getSourceId() + ", placementId=" + this.getPlacementId() + ", mediation=" + this.getMediation() + ", mediationId=" + this.getMediationId() + ", adType=" + this.getAdType() + ", adStyle=" + this.getAdStyle() + ", adStyleName=" + this.getAdStyleName() + ", adMode=" + this.getAdMode() + ", priority=" + this.getPriority() + ", weight=" + this.getWeight() + ", adEcpm=" + this.getAdEcpm() + ", adEcpmReveal=" + this.getAdEcpmReveal() + ", advertiser=" + this.getAdvertiser() + ", adTitle=" + this.getAdTitle() + ", adDesc=" + this.getAdDesc() + ", adIcon=" + this.getAdIcon() + ", adImage=" + this.getAdImage() + ", startRequestTime=" + this.getStartRequestTime() + ", finishRequestTime=" + this.getFinishRequestTime() + ", s2sRequestPriceTime=" + this.getS2sRequestPriceTime() + ", s2sStartRequestMaterialTime=" + this.getS2sStartRequestMaterialTime() + ", s2sRequestMaterialTime=" + this.getS2sRequestMaterialTime() + ", startShowTime=" + this.getStartShowTime() + ", beforeShowTime=" + this.getBeforeShowTime() + ", cachePlacementId=" + this.getCachePlacementId() + ", cacheSourceId=" + this.getCacheSourceId() + ", cachePlacementEcpm=" + this.getCachePlacementEcpm() + ", cachePlacementPriority=" + this.getCachePlacementPriority() + ", currentPlacementId=" + this.getCurrentPlacementId() + ", currentSourceId=" + this.getCurrentSourceId() + ", currentPlacementEcpm=" + this.getCurrentPlacementEcpm() + ", currentPlacementPriority=" + this.getCurrentPlacementPriority() + ", promotionPrdEcpm=" + this.getPromotionPrdEcpm() + ", adpoolAdposId=" + this.getAdpoolAdposId() + ", adSdkVersionName=" + this.getAdSdkVersionName() + ", adSdkVersionCode=" + this.getAdSdkVersionCode() + ", todayImpTimes=" + this.getTodayImpTimes() + ", totalImpTimes=" + this.getTotalImpTimes() + ", aderIds=" + this.getAderIds() + ", adFromId=" + this.getAdFromId() + ", adAppName=" + this.getAdAppName() + ", adAppDeveloperName=" + this.getAdAppDeveloperName() + ", adAppPackageName=" + this.getAdAppPackageName() + ", adReflectionAbnormalClassName=" + this.getAdReflectionAbnormalClassName() + ", cacheTake=" + this.getCacheTake() + ", adPoolCachePlacementEcpm=" + this.getAdPoolCachePlacementEcpm() + ", winAdPoolCachePlacementEcpm=" + this.getWinAdPoolCachePlacementEcpm() + ", showLimit=" + this.getShowLimit() + ", ecpmLimit=" + this.getEcpmLimit() + ", projectId=" + this.getProjectId() + ", isSubPackage=" + this.isSubPackage() + ", isSourceRequestUpload=" + this.isSourceRequestUpload() + ", csjRequestId=" + this.getCsjRequestId() + ", placementRequestId=" + this.getPlacementRequestId() + ", isInstall=" + this.isInstall() + ", targetAdWorkerHashCode=" + this.getTargetAdWorkerHashCode() + ", eventDataJsonObject=" + this.getEventDataJsonObject() + ", cachePoolStrWhenAdShow=" + this.getCachePoolStrWhenAdShow() + ", fillType=" + this.getFillType() + ", fillAdpos=" + this.getFillAdpos() + ", sourceSessionId=" + this.getSourceSessionId() + ", limitType=" + this.getLimitType() + ", limitStg=" + this.getLimitStg() + ", limitPlatform=" + this.getLimitPlatform() + ", limitAdId=" + this.getLimitAdId() + ", isUseLocalStg=" + this.isUseLocalStg() + ", mSessionId=" + this.getMSessionId() + ", isShowWithView=" + this.getIsShowWithView() + ", isCilckSame=" + this.getIsCilckSame() + ", isSameResource=" + this.getIsSameResource() + ", preloadType=" + this.getPreloadType() + ", isOpenShare=" + this.isOpenShare() + ", isPredict=" + this.isPredict() + ", predictEcpm=" + this.getPredictEcpm() + ", predictId=" + this.getPredictId() + ", cachePrice=" + this.getCachePrice() + ", isSingleAdOpenShare=" + this.isSingleAdOpenShare() + ", bidType=" + this.getBidType() + ", bidSourceId=" + this.getBidSourceId() + ", bidPrice=" + this.getBidPrice() + ", bidLevel=" + this.getBidLevel() + ", wtfLevel=" + this.getWtfLevel() + ", bidRange=" + this.getBidRange() + ", wtfRange=" + this.getWtfRange() + ", autoStrategyVersion=" + this.getAutoStrategyVersion() + ", autoStrategyType=" + this.getAutoStrategyType() + ", autoConfigWtfCount=" + this.getAutoConfigWtfCount() + ", hasAutoConfig=" + this.getHasAutoConfig() + ", fetchLocalStgReason=" + this.getFetchLocalStgReason() + ")";
    }

    /**
     * makeCommonStatisticsAdBean fills this from the position's local-strategy reason. equals
     * compares it through same() and hashCode includes it last.
     */
    public String getFetchLocalStgReason() {
        return fetchLocalStgReason;
    }

    public void setFetchLocalStgReason(String fetchLocalStgReason) {
        this.fetchLocalStgReason = fetchLocalStgReason;
    }

}
