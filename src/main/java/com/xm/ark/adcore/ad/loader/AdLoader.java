/*
 * Base class for one ad-network code slot: it loads an ad with a timeout, reports the outcome to
 * its parent stratify group, and later shows the ad and records statistics. The constructor copies
 * a config item into fields and into a StatisticsAdBean. load() arms a main-looper timeout of
 * bestWaiting ms, checks a load veto, initializes the source once and calls the subclass's
 * loadAfterInit. Results come back through the AdLoaderListener wrapper, which reports them and
 * calls postHandleLoadSucceed, or postHandleLoadFail by way of loadNext. Loaders link into a chain
 * through nextLoader, and a bit-flag mode tracks which cache pool an instance came from. toCache
 * detaches callbacks, toEntity reattaches them, and show() fills the real statistics, calls
 * doShow, then decides whether a pool needs refilling.
 */
package com.xm.ark.adcore.ad.loader;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.AppUtils;
import com.bytedance.uroi.sdk.stats.sdk.ad.enums.UROIAdEnum;
import com.xm.ark.adcore.ad.controller.ViewRemoveUtils;
import com.xm.ark.adcore.ad.data.AdData2;
import com.xm.ark.adcore.ad.data.EcpmSegmentSet;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.data.result.NativeAd;
import com.xm.ark.adcore.ad.listener.EmptyAdListener;
import com.xm.ark.adcore.ad.loader.cache.AdCachePool;
import com.xm.ark.adcore.ad.loader.cache.AdStatisticsCache;
import com.xm.ark.adcore.ad.loader.cache.ConfigCache;
import com.xm.ark.adcore.ad.loader.config.AdConfigManager;
import com.xm.ark.adcore.ad.loader.manager.AdSourceBinder;
import com.xm.ark.adcore.ad.loader.manager.AdSourceManager;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.ad.statistics.bean.StatisticsAdBean;
import com.xm.ark.adcore.ad.view.NativeInteractionDialog;
import com.xm.ark.adcore.ad.view.NativeInteractionView2;
import com.xm.ark.adcore.ad.view.style.AdTextStyle;
import com.xm.ark.adcore.ad.view.style.BaseNativeAdRender;
import com.xm.ark.adcore.ad.view.style.NativeAdStyle;
import com.xm.ark.adcore.ad.view.style.NativeStyleFactory;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;
import com.xm.ark.adcore.core.IAdListener2;
import com.xm.ark.adcore.core.IAdListenerProxy;
import com.xm.ark.adcore.core.AdParamFormatter;
import com.xm.ark.adcore.core.TimedToken;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.adcore.core.bean.ErrorInfo;
import com.xm.ark.adcore.core.bean.ExtraRewardInfo;
import com.xm.ark.adcore.core.managers.BidRecordManager;
import com.xm.ark.adcore.global.AdSourceType;
import com.xm.ark.adcore.utils.ap.ClickTracker;
import com.xm.ark.base.common.ad.SceneAdRequest;
import com.xm.ark.base.utils.device.Machine;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.standard.ChainChecker;
import com.xm.ark.statistics.StatReporter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import unnamed.AdStatisticsReporter;
import unnamed.ChannelState;
import com.xm.ark.adcore.ad.controller.EventDispatcher;
import unnamed.LoadEventTracker;
import unnamed.ShowEventTracker;
import unnamed.StatisticsEventBuilder;

/**
 * Subclasses must make getAdSourceType resolve to something other than AdSourceType.OTHER, or
 * construction throws. They must also implement loadAfterInit, which starts the network request,
 * and doShow, which displays a loaded ad. Every network callback has to reach the listener passed
 * in, because the wrapper built in the constructor is what sets loadSucceed and notifies the
 * parent group.
 */
public abstract class AdLoader extends LifeCycleLoader {
    public static int debugTimeout = 0;
    /**
     * Used as the error code whenever a failure message has no leading integer that can be parsed,
     * including an empty or null message.
     */
    public static final int FAILED_DEFAULT = -500;
    /**
     * Reported by the timeout runnables in load() and startCountTime() when no result arrives
     * within bestWaiting ms, unless load() treats the request as S2S bidding.
     */
    public static final int FAILED_AD_SOURCE_LOADING_TIMEOUT = 500;
    public static final int FAILED_NOT_CONFIGURED_SOURCE_ID = 501;
    public static final int FAILED_NOT_SOURCE_SDK = 502;
    public static final int FAILED_AD_HAS_SHOW = 503;
    public static final int GDT_S2S_GET_TOKEN_FAILED = 504;
    public static final int GDT_S2S_BIDDING_FAILED = 505;
    public static final int SCENEAD_AD_SHOW_IS_LOADING = 506;
    public static final int SCENEAD_AD_SHOW_CODE_ERROR = 507;
    public static final int SCENEAD_AD_NOT_SUPPORT_PRE_LOAD = 508;
    public static final int SCENEAD_AD_NOT_SUPPORT_LOADSHOW_DIFF_ACTIVITY = 509; //sceneAd跨Activity
    public static final int SCENEAD_AD_CONTAINER_ERROR = 601;
    public static final int FAIL_ALL_AD_LOAD_FAIL = 509;
    public static final int GDT_S2S_GET_SERVER_FAILED = 510;
    public static final int GDT_S2S_GET_SERVER_TIMEOUT = 511;
    public static final int GDT_S2S_GET_SERVER_PRICE_FAILED = 512;
    private static final int ERROR_THRESHOLD = 1;
    // 判断是否为缓存广告
    private static final int MODE_NORMAL = 0x1; // 普通加载方式
    /**
     * Each MODE_* value is a distinct bit OR-ed into the mode field, which starts at 0. toCache
     * sets MODE_CACHE. The three pool setters clear the other two pool bits before adding their
     * own, so at most one pool origin is set at a time. MODE_VAD_POS_ID_REQUEST is only ever
     * added.
     */
    private static final int MODE_CACHE = 0x2; // 缓存广告
    private static final int MODE_VAD_POS_ID_REQUEST = 0x4; // 虚拟位加载的广告位给物理位使用
    private static final int MODE_HIGH_ECPM_POOL_CACHE = 0x8; // 高价值广告位广告
    private static final int MODE_AD_CODE_SHARE_POOL_CACHE = 0x10; // 来源于 共享广告缓存池
    private static final int MODE_BOTTOM_AD_POOL_CACHE = 0x20; // 来源于 兜底广告位广告

    /**
     * Initial value of loadingStatus, so bit 0 stays set next to any bidding bits. For example, 1
     * | 0x2 | 0x20 = 0x23, which getLoadMode renders as "100011".
     */
    protected static final int STATUS_NONE = 1;

    /**
     * Bit set built from the MODE_* flags and read with hasMode. It decides isCache, the
     * pool-origin checks, the fill type in fillRealStatistics and whether load() refuses to run.
     */
    private int mode = 0;
    protected boolean enablePutSharePool; //是否允许share到共享池子
    /**
     * Set by the timeout runnable after it has already called loadNext and loadFailStat. Once
     * true, later onAdLoaded and onAdFailed callbacks, loadNext, loadFailStat and showFailStat all
     * return without acting.
     */
    protected boolean isTimeOut;
    /**
     * Becomes true on any terminal load outcome: success, loadNext, or a channel timeout.
     */
    protected boolean mHasLoadResult;
    protected boolean hasCallBackADLoadORADFailed;
    protected boolean mIsClick;
    protected boolean mIsClose;

    /**
     * Bidding服务端请求渠道
     */
    protected static final int BIDDING_STATUS_S2S_GET_PRICE_SUCCESS = 0x2; // 请求竞价接口成功
    /**
     * These two bits are kept exclusive by the code paths. onAdLoaded sets HAS_LOAD_AD and clears
     * HAS_LOAD_NO_AD, while loadNext does the opposite, in both cases only for S2S bidding
     * loaders.
     */
    protected static final int BIDDING_STATUS_S2S_HAS_LOAD_NO_AD = 0x10; // 请求素材接口成功，没有该广告的素材
    protected static final int BIDDING_STATUS_S2S_HAS_LOAD_AD = 0x20; // 请求素材接口成功，返回有该广告素材

    /**
     * Only read through isBiddingStatusSuccess and isBiddingStatusLoss here. The bits are set by
     * addLoadMode from subclasses or callers.
     */
    protected static final int BIDDING_STATUS_SUCCESS = 0x4;//bidding成功
    protected static final int BIDDING_STATUS_LOSS = 0x8;//bidding失败

    /**
     * The property values are compared with ==, not as bit masks, so 0x5 is just a tag. A loader
     * is in bidding mode only when property is exactly 5, and in multilevel mode only when it is
     * exactly 2.
     */
    protected static final int PROPERTY_IS_MULTILEVEL_MODE = 0x2;//多级模式
    protected static final int PROPERTY_IS_BIDDING_MODE = 0x5;//Bidding 模式


    /**
     * A value of 0 is reported in statistics as the priority "bid". Any other value is reported as
     * its decimal string.
     */
    private int priorityS;//优先级模式
    private int weightL;//加权模式
    /**
     * Delay in ms before the load timeout fires. It is read when load() or startCountTime() posts
     * the runnable, so setBestWaiting only affects timers posted after the call.
     */
    @Keep
    protected long bestWaiting;
    /**
     * When true, onAdShowed counts the show under recordShowCountKey. Otherwise it only logs that
     * this slot has no show limit.
     */
    private boolean needRecordShowCount; //是否需要记录展示次数
    protected boolean isAutoStrategy;
    protected Context context;
    protected Application application;
    protected SceneAdRequest mSceneAdRequest;
    protected NativeAd<?> nativeAdData;
    // 自渲染的插屏广告
    protected NativeInteractionDialog mNativeInteractionDialog;
    protected IAdListener adListener;
    protected String positionId; // 代码位 ID
    protected String sceneAdId; // 广告位 ID, 等同于 mStatisticsAdBean.AdPosId
    protected String productADId; // 广告仓库 ID, 等同于 mStatisticsAdBean.PositionId
    protected String vAdPosId; // 虚拟打底 ID, 等同于 mStatisticsAdBean.VAdPosId
    protected String targetCSJPrimeId;
    /**
     * Replaced in setParentAdLoaderStratifyGroup with the group's logTag plus "_" plus the source
     * type, so log lines from one group can be filtered together.
     */
    protected String AD_LOG_TAG = "xmscenesdk"; // 日志 TAG
    /**
     * Both ids come from getConfigAdIds splitting the configured ad id at '#'. portionId2 is ""
     * when there is no second part.
     */
    protected String portionId; //请求接口的id
    protected String portionId2; //备用id
    protected int adType; // 素材类型
    protected int adStyle; // 显示类型，真实广告样式布局ID
    protected int positionType;// 广告位置类型
    protected long cacheTime;
    protected int randomCsjSeqId;
    /**
     * Forward link in the loader chain. getSucceedLoaderInner and getSucceedLoaderConsiderS2S
     * recurse through it, and destroy() propagates along it.
     */
    private AdLoader nextLoader;   //第二顺位的广告第三方请求
    protected int ecpmIndex;
    /**
     * Null until a subclass calls setCurADSourceEcpmPrice. getEcpm, getEcpmByProperty, getAdInfo
     * and getTransparentStatistics each fall back differently while it is null.
     */
    protected Double curADSourceEcpmPrice; // 代码位当前广告 ecpm
    /**
     * The configured third-party ecpm, or the reveal ecpm when the configured value is null or 0;
     * see the constructor.
     */
    protected Double thirdEcpm; // 代码位当前第三方 ecpm

    private AdSource source;
    private AdLoader preLoader;   //上一顺位的广告第三方请求
    /**
     * Request session id set through setSessionId. The worker uses it to look up unit request
     * counts in the close, click and reward reports.
     */
    private String sessionId;
    /**
     * Per-loader identifier from AdStatisticsReporter.getSdkIdentifier(). It is used as source
     * session id in statistics, in the reward callback data and as the key for AdStatisticsCache.
     */
    private String mSessionId;
    /**
     * Random UUID created once per loader. Every reportUroiAdEvent call of this loader (request,
     * fill, click, show) passes it, so those events can be correlated.
     */
    private String mCsjCallbackId; //随机串
    protected AdWorkerParams params;
    /**
     * Set by toEntity when a cached loader is handed to a new AdWorker. Where it is non-null, it
     * takes precedence over mTargetWorker when choosing the worker for statistics and pool checks.
     */
    private AdWorker showCacheAdWorker; // 展示时使用的缓存 AdWorker
    private int mCurrentIndex;
    /**
     * Only incremented at the end of a load() that reached loadAfterInit. A load vetoed by
     * checkLoadAllowed therefore leaves the count at 0.
     */
    private volatile int tryLoadCount = 0; // 当前实例尝试加载的次数：每次调用 load() 会加 1，用于控制广告加载只能尝试一次。
    private int errorClickRate;//防误触概率
    private int maxCountDownTime;//广告最大展示时间
    /**
     * destroy() uses compareAndSet on this flag, so the call that flips it is the only one that
     * also destroys nextLoader.
     */
    protected AtomicBoolean isDestroy = new AtomicBoolean(false);
    private int impressionOrder; // 广告展示次数排序
    protected boolean mIsNotifyShowEvent;
    private int cacheExpireTime = 30;
    private AdLoaderStratifyGroup parentAdLoaderStratifyGroup;
    private boolean isWriteLog;
    /**
     * Makes loadNext run at most once, so the parent group gets a single postHandleLoadFail even
     * when a timeout and a failure path both reach it.
     */
    private boolean hadCallLoadNext;
    private long adLoadedTakeTime;
    private long mRequestConfigTimeCost;
    /**
     * Configured third ecpm scaled by 100000, passed as the price in every reportUroiAdEvent call.
     * For example, 1.5 becomes 150000.0, and a null ecpm becomes 0.0.
     */
    private Double mEcpmPrice;
    // 出价模式标记
    protected final int property;
    /**
     * Set on the first successful show. A second show() on the same loaded instance is redirected
     * to the parent group's show2 for cached loaders, or fails with code 503.
     */
    private boolean hasTransferShow;//是否已经被调用过展示
    private final String recordShowCountKey; // 控制展示次数: 人群 ID-当前配置项的位 ID/此刻虚拟位 ID-配置项代码位 ID
    private boolean parentHasProcess;
    /**
     * Makes showFailStat report at most once per instance. The flag is set before the null checks,
     * so an early return there still consumes it.
     */
    private boolean hadShowFailStat;
    /**
     * Makes loadFailStat report at most once. The timeout runnable calls loadFailStat before it
     * sets isTimeOut, so the timeout's own failure is the one recorded.
     */
    private boolean hasCallLoadFailStat;
    protected final int mutedConfig;//视频广告是否静音
    private final boolean enableShakeViewNRender; // 自渲染是否可摇一摇

    protected final String ip;
    /**
     * Bound to the main looper, so timeout runnables run on the UI thread.
     * resetLoadAdTimeOutHandler clears every callback on it, which cancels any pending timeout.
     */
    private final Handler timeOutHandler;
    @Deprecated
    protected boolean biddingS2sGetPriceSucceed;
    // S2S 请求素材时未拿到广告数据
    @Deprecated
    protected boolean biddingS2sHadLoadGetNoAD;
    private int cacheQuoteCount; // 当前广告缓存引用计数：当前广告如果来源自缓存池，那么引用计数大于 1 才会在展示后发起预加载，避免广告展示后会耗尽缓存池缓存
    /**
     * Set by setTargetWorker. Close, click, reward and impression statistics are only reported
     * through AdStatisticsReporter while it is non-null, and show() reads the pool type from it.
     */
    @Nullable
    private AdWorker mTargetWorker; // 持有实际维度内的 AdWorker

    // 数据上报
    protected StatisticsAdBean mStatisticsAdBean;
    /**
     * Snapshot of this ad exposed through getAdInfo, which refreshes ecpm, source type and package
     * name on each call.
     */
    private AdData2 mAdInfo;
    /**
     * Set only by onAdLoaded. It decides whether show() displays this ad and which loader
     * getSucceedLoaderInner returns.
     */
    protected boolean loadSucceed;

    /**
     * Style forced by the last show(activity, useStyle) call. A negative value means the
     * configured adStyle is kept.
     */
    private int mSpecifyAdStyle = -1;// 强制切换样式
    /**
     * Bidding status bits, starting at STATUS_NONE. addLoadMode and removeLoadMode change it, and
     * hasLoadMode tests it.
     */
    protected int loadingStatus = STATUS_NONE;
    protected ChannelState channelState;

    /**
     * Copies the config item into fields, wraps the listener, splits the ad id and fills the
     * statistics bean. It also decides the bid type for bidding and multilevel loaders.
     * Overridable methods (getAdSourceType, getThridPartAdSdkVc/Vn, isBiddingModeS2s,
     * isSupportC2s) run here before the subclass constructor body, so their overrides must not
     * rely on subclass instance fields.
     */
    public AdLoader(Context context, AdSource source, PositionConfigBean.PositionConfigItem itemBean, IAdListener
            listener, AdWorkerParams params, String sceneAdId) {
        this.application = SceneAdSdk.getApplication();
        this.context = context;
        this.source = source;
        this.adType = itemBean.getAdType();
        // Every callback passes through this wrapper first. It reports statistics and drives the
        // parent group before forwarding to the caller's listener, and destroy, disconnect and
        // toCache detach the caller by nulling its sourceListener.
        this.adListener = new AdLoaderListener(listener);
        this.params = params;
        this.productADId = itemBean.getAdProductID();
        this.sceneAdId = sceneAdId;
        this.vAdPosId = itemBean.getVAdPosId();
        this.adStyle = itemBean.getAdStyle();
        this.errorClickRate = itemBean.getErrorClickRate();
        this.maxCountDownTime = itemBean.getScreenAdCountDown();
        this.positionId = itemBean.getAdId();
        this.bestWaiting = itemBean.getBestWaiting();
        this.isAutoStrategy = itemBean.getAutoStrategyType() == 2;
        this.positionType = itemBean.getAdPositionType();
        this.recordShowCountKey = itemBean.getRecordShowCountKey();
        this.property = itemBean.getProperty();
        this.enablePutSharePool = itemBean.isOpenShare();
        this.ip = itemBean.getIp();
        // For example, "123#456" gives portionId "123" and portionId2 "456", while "123" gives
        // "123" and "".
        String[] codes = getConfigAdIds(itemBean.getAdId());
        this.portionId = codes[0];
        this.portionId2 = codes[1];
        this.mRequestConfigTimeCost = 0L;

        // The ecpm scaled for event reporting. A third ecpm of 2.0 yields 200000.0.
        this.mEcpmPrice = (itemBean.getThirdEcpm() != null ? itemBean.getThirdEcpm() : 0.00) * 100000.0;
        this.mCsjCallbackId = UUID.randomUUID().toString();
        // A null third ecpm counts as 0. Either way a zero value is replaced by the reveal ecpm,
        // so the effective ecpm is the configured one when it is non-zero and the reveal value
        // otherwise.
        this.thirdEcpm = itemBean.getThirdEcpm() == null ? 0 : itemBean.getThirdEcpm();
        if (this.thirdEcpm == 0) {
            this.thirdEcpm = itemBean.getRevealEcpm();
        }
        this.priorityS = itemBean.getPriorityS();
        this.weightL = itemBean.getWeightL();
        this.timeOutHandler = new Handler(Looper.getMainLooper());
        // Fails fast here, so a subclass that returns OTHER, or that returns null and cannot be
        // mapped, cannot be constructed at all.
        assertAdSourceType();

        this.mStatisticsAdBean = new StatisticsAdBean();
        this.mStatisticsAdBean.setPositionId(this.productADId);

        this.mStatisticsAdBean.setAdPosId(this.sceneAdId);

        this.mStatisticsAdBean.setOpenShare(this.enablePutSharePool);
        this.mStatisticsAdBean.setSingleAdOpenShare(this.enablePutSharePool);
        this.mStatisticsAdBean.setAdPosDbId(itemBean.getCpAdPosId());//逻辑广告位id
        this.mStatisticsAdBean.setvAdPosId(itemBean.getVAdPosId());
        this.mStatisticsAdBean.setvAdPosName(itemBean.getVadPosName());
        this.mStatisticsAdBean.setAdPosName(itemBean.getAdPosName());

        this.mStatisticsAdBean.setAdPositionType(itemBean.getAdPositionType());
        this.mStatisticsAdBean.setAdPositionTypeName(itemBean.getAdPositionTypeName());

        this.mStatisticsAdBean.setSourceId(source.getSourceType());
        this.mStatisticsAdBean.setPlacementId(this.positionId);

        this.mStatisticsAdBean.setMediation("Mustang");
        this.mStatisticsAdBean.setMediationId(this.sceneAdId);
        this.mStatisticsAdBean.setPriority(this.priorityS == 0 ? "bid" : String.valueOf(this.priorityS));
        this.mStatisticsAdBean.setWeight(itemBean.getWeightL());
        this.mStatisticsAdBean.setAdType(this.adType);

        // A non-positive style id is reported as an empty string.
        this.mStatisticsAdBean.setAdStyle(this.adStyle > 0 ? String.valueOf(adStyle) : "");
        // The ad mode label depends only on whether the real source type equals "commonad".
        this.mStatisticsAdBean.setAdMode(TextUtils.equals(this.source.getRealSourceType(), "commonad") ? "通用广告" : "SDK广告");
        Double realEcpm = itemBean.getThirdEcpm() != null ? itemBean.getThirdEcpm() : 0.0;
        this.mStatisticsAdBean.setAdEcpm(realEcpm);
        // Bidding and multilevel loaders report the raw configured ecpm (0 when absent) as the
        // reveal value, because their real price arrives later through setCurADSourceEcpmPrice.
        // Other loaders report thirdEcpm, which may be the reveal ecpm.
        if (this.property == PROPERTY_IS_BIDDING_MODE || this.property == PROPERTY_IS_MULTILEVEL_MODE) {
            this.mStatisticsAdBean.setAdEcpmReveal(realEcpm);
        } else {
            this.mStatisticsAdBean.setAdEcpmReveal(this.thirdEcpm);
        }
        this.mStatisticsAdBean.setStgType("1");
        this.mStatisticsAdBean.setStgId(itemBean.getStgId());
        this.mStatisticsAdBean.setStgName(itemBean.getStgName());
        this.mStatisticsAdBean.setCrowdId(itemBean.getCrowdId());
        this.mStatisticsAdBean.setAdModule(itemBean.getModuleId());
        this.mStatisticsAdBean.setAdModuleName(itemBean.getModuleName());
        this.mStatisticsAdBean.setAdStyleName(itemBean.getAdTypeName());
        this.mStatisticsAdBean.setAdSdkVersionCode(this.getThridPartAdSdkVc());
        this.mStatisticsAdBean.setAdSdkVersionName(this.getThridPartAdSdkVn());
        this.mStatisticsAdBean.setEcpmLimit(itemBean.getEcpmLimit());
        this.mStatisticsAdBean.setShowLimit(itemBean.getMaxShowCount());
        this.mStatisticsAdBean.setAutoStrategyVersion(itemBean.getAutoStrategyId());
        this.mStatisticsAdBean.setAutoStrategyType(itemBean.getAutoStrategyType());
        if (params != null) {
            this.mStatisticsAdBean.setEventDataJsonObject(params.getEventDataJsonObject());
        }
        this.mSessionId = AdStatisticsReporter.getSdkIdentifier();
        this.mStatisticsAdBean.setSourceSessionId(this.mSessionId);
        // Only bidding and multilevel loaders get a bid type. For the one real source type
        // compared here, S2S follows the global bid type being 1; for all other sources it follows
        // isBiddingModeS2s. S2S is reported as "c2s" when the shared pool is enabled and the
        // subclass supports C2S, otherwise as "s2s". A non-S2S loader is reported as "c2c".
        if (isBiddingMode() || isMultilevelMode()) {
            boolean isS2s = "GDT".equals(source.getRealSourceType()) ? 1 == AdConfigManager.getInstance().getBidType() : isBiddingModeS2s();
            if (isS2s) {
                boolean sharedPoolEnabled = AdConfigManager.getInstance().isSharedPoolEnabled();
                LogUtils.logd(AD_LOG_TAG, "是否打开客户端S2S：" + sharedPoolEnabled);
                if (sharedPoolEnabled && isSupportC2s()) {
                    this.mStatisticsAdBean.setBidType("c2s");
                } else {
                    this.mStatisticsAdBean.setBidType("s2s");
                }
            } else {
                this.mStatisticsAdBean.setBidType("c2c");
            }
        }

        //内部广告参数
        this.mAdInfo = new AdData2();
        this.mAdInfo.setSourceType(source.getSourceType());
        this.mAdInfo.setPositionType(positionType);
        this.mAdInfo.setEcpm(thirdEcpm);
        this.mAdInfo.setStgId(itemBean.getStgId());
        this.mAdInfo.setSessionId(this.mSessionId);
        this.mAdInfo.setPositionId(positionId);
        // Position type 6 starts with the stimulate result false. onStimulateSuccess later sets it
        // true, and onStimulateFail sets it false.
        if (positionType == 6) {
            this.mAdInfo.setStimulateResult(false);
        }
        this.mutedConfig = itemBean.getMuted();
        this.enableShakeViewNRender = itemBean.isShakeStatus();
        this.channelState = new ChannelState();
    }

    /**
     * ORs the flag in, so adding a flag that is already present changes nothing.
     */
    private void addMode(int mode) {
        this.mode = mode | this.mode;
    }

    // 子类必须提供有效的 AdSourceType
    private void assertAdSourceType() {
        // A getAdSourceType that returns null is first passed through AdSourceTypeMapper, so only
        // a final OTHER triggers the exception.
        if (getAdSourceTypeSafe() == AdSourceType.OTHER) {
            LogUtils.loge(AD_LOG_TAG, "需重写 getAdSourceType() 方法");
            throw new NullPointerException("需重写 getAdSourceType() 方法");
        }
    }

    /**
     * Initializes the ad source at most once with double-checked locking, using the object
     * returned by getSourceType as the lock. The second isReady check inside the lock stops a
     * thread that waited from initializing again. When context has been cleared, for example after
     * toCache, the SDK application is used instead.
     */
    private void checkAndInit() {
        Context applicationContext = this.context != null ? this.context.getApplicationContext() : SceneAdSdk.getApplication();
        if (this.source != null && !this.source.isReady()) {
            synchronized (this.source.getSourceType()) {
                if (!this.source.isReady()) {
                    LogUtils.logi("xmscenesdk_AD_LOAD", this.source.getSourceType() + " init begin");
                    this.source.init(applicationContext, SceneAdSdk.getSdkParams());
                    LogUtils.logi("xmscenesdk_AD_LOAD", this.source.getSourceType() + " init end");
                }
            }
        }
    }

    /**
     * Runs after a successful show to decide which pool to refill. A bottom-pool ad restarts the
     * bottom pool, and a high-ecpm ad refills its pool type only when that pool type is empty. Any
     * other ad checks the normal pool, then the shared pool, and finally runs compareCacheEcpm
     * unless an early return fired first.
     */
    private void checkPushCache(String poolType) {
        // 展示后检查是否需要预加载填充对应缓存池
        LogUtils.logd(AD_LOG_TAG, "检查是否需要展示后预加载");
        if (isBottomAdPoolCache()) {
            LogUtils.loge(AD_LOG_TAG, "positionId：" + positionId + "，此AdLoader是 [兜底广告位] 缓存");
            BottomAdPoolManager.getInstance().refreshConfigAndStart();
        } else if (isHighEcpmPoolCache()) {
            LogUtils.loge(AD_LOG_TAG, "positionId：" + positionId + "，此AdLoader是 [高价值广告位] 缓存");
            if (!AdCachePool.getHighEcpmPool().hasHighEcpmLoader(poolType)) {
                LogUtils.logd(AD_LOG_TAG, "positionId：" + positionId + "，[高价值广告位] 类型-[" + poolType + "] 缓存为空，开始《预加载》高价值广告池");
                HighEcpmPoolFiller.getInstance().refreshAndFill(poolType);
            }
        } else {
            LogUtils.logd(AD_LOG_TAG, "非 高价池/兜底池 广告展示，不需要填充对应缓存池");
            AdWorker curCacheAdWorker;
            // The worker from toEntity wins over mTargetWorker, so a cached ad shown for another
            // position checks the pools of the worker that is showing it.
            if (getShowCacheAdWorker() != null) {
                curCacheAdWorker = getShowCacheAdWorker();
            } else {
                curCacheAdWorker = getTargetWorker();
            }
            if (curCacheAdWorker != null) {
                // 判断当前普通缓存池是否命中，根据命中情况，检测共享池是否预加载
                AdLoader loader = AdCachePool.getDefaultPool().peekMainLoader(curCacheAdWorker.getCacheKey());
                LogUtils.logd(AD_LOG_TAG, "当前普通缓存池有无缓存代码位：" + (loader != null));
                // 未命中时，判断共享池中对应的预加载
                if (loader == null) {
                    boolean hasItems = AdCachePool.getPlainPool().hasLoader(curCacheAdWorker.getCacheKey(), curCacheAdWorker.getSharePoolKey());
                    if (!hasItems) {
                        LogUtils.logd(AD_LOG_TAG, "开始检查是否共享池展示后预加载");
                        AdPreLoader.getInstance().preLoadGroup(parentAdLoaderStratifyGroup);
                    } else {
                        LogUtils.logd(AD_LOG_TAG, "对应共享池不为空，不需要预加载填充共享池");
                    }
                    // For an ad taken from the shared pool, a refill happens only when no usable
                    // ad remains for this sceneAdId and vAdPosId and this instance came from a
                    // cache with cacheQuoteCount above 1. With a count of 2 the group is refilled
                    // and the method returns before compareCacheEcpm; with a count of 1 nothing is
                    // refilled.
                    if (isAdCodeSharePoolCache()) {
                        LogUtils.logd(AD_LOG_TAG, "检查共享广告引用计数");
                        boolean isHaveUsableAd = AdCachePool.getPlainPool().hasLoaderAt(curCacheAdWorker.getSharePoolKey(), this.sceneAdId, this.vAdPosId);
                        LogUtils.logd(AD_LOG_TAG, "检查共享池是否还有可用缓存 " + (isHaveUsableAd));
                        if (!isHaveUsableAd) {
                            boolean isFromCache = isCache();
                            LogUtils.logd(AD_LOG_TAG, "检查当前广告是否之前从缓存里拿出来的 " + isFromCache);
                            if (isFromCache) {
                                if (cacheQuoteCount > 1) {
                                    LogUtils.logd(AD_LOG_TAG, "检查当前广告 " + this.positionId + " 缓存引用计数：" + cacheQuoteCount + (cacheQuoteCount > 1 ? ", 判断引用计数大于1，需要展示后预填充" : ""));
                                    // Prefers the group of the target worker and falls back to
                                    // this loader's own parent group, which toCache sets to null.
                                    if (getTargetWorker() != null) {
                                        AdPreLoader.getInstance().fillCacheWithGroup(getTargetWorker().getAdLoaderStratifyGroup(), false);
                                    } else {
                                        AdPreLoader.getInstance().fillCacheWithGroup(parentAdLoaderStratifyGroup, false);
                                    }
                                    return;
                                } else {
                                    LogUtils.logd(AD_LOG_TAG, "positionId：" + portionId + "，此AdLoader是缓存的，判断下引用依数，小于等于1，不需要预加载");
                                }
                            } else {
                                LogUtils.logd(AD_LOG_TAG, "实时请求的广告，不需要预加载，引用计数: " + cacheQuoteCount);
                            }
                        } else {
                            LogUtils.logd(AD_LOG_TAG, "对应共享池里还有广告可用，不需要预加载");
                        }
                    } else if (isVADPosIdRequest()) {
                        LogUtils.logd(AD_LOG_TAG, "positionId：" + portionId + "，此AdLoader是虚拟位加载的广告位给物理位使用，尝试进行预加载");
                        AdPreLoader.getInstance().fillCacheWithGroup(parentAdLoaderStratifyGroup, false);
                        return;
                    }
                } else {
                    LogUtils.logd(AD_LOG_TAG, "对应普通池不为空，不需要展示预加载");
                }
            }
            // 检测竞价缓存池是否需要替换
            if (curCacheAdWorker != null) {
                LogUtils.logd(AD_LOG_TAG, "开始执行缓存比价逻辑");
                AdPreLoader.getInstance().compareCacheEcpm(curCacheAdWorker);
            }
        }
    }

    /**
     * Reports one video state string together with the transparent statistics. Any exception is
     * printed and swallowed, so a reporting failure never interrupts a video callback.
     */
    private void doVideoAdStatistics(String state) {
        if (getSource() != null) {
            try {
                Map<String, Object> infos = new HashMap<>();
                infos.put("videoState", state);
                if (getTransparentStatistics() != null) {
                    infos.putAll(getTransparentStatistics());
                }
                StatReporter.getInstance(application).reportVideoState(sceneAdId, getSource().getSourceType(),
                        positionId, adStyle, infos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Re-targets the statistics bean to the worker actually showing the ad. The showCacheAdWorker
     * from toEntity is preferred over mTargetWorker, and the worker's params and event data
     * replace this loader's own. It then sets the position fields and a fill type from the origin
     * flags: a shared-pool ad gives 0 when sceneAdId equals the worker's position id, 2 when
     * vAdPosId is empty or differs from the worker's virtual id, and 1 otherwise; high-ecpm gives
     * 3; bottom gives 4; any other ad gives 0 or 1.
     */
    private void fillRealStatistics() {
        AdWorker cacheAdWorker = getShowCacheAdWorker();
        String cacheCodeId = null;
        String cacheVadPosId = null;
        if (cacheAdWorker != null) {
            if (cacheAdWorker.getAdWorkerParams() != null) {
                this.params = cacheAdWorker.getAdWorkerParams();
                this.mStatisticsAdBean.setEventDataJsonObject(this.params.getEventDataJsonObject());
            }
            cacheCodeId = cacheAdWorker.getVirtualAdPosId();
            cacheVadPosId = cacheAdWorker.getCurrentAdPosId();
            this.mStatisticsAdBean.setLoadMode(cacheAdWorker.getLoadMode());
        } else {
            AdWorker realAdWorker = getTargetWorker();
            if (realAdWorker != null) {
                cacheCodeId = realAdWorker.getVirtualAdPosId();
                cacheVadPosId = realAdWorker.getCurrentAdPosId();
                if (realAdWorker.getAdWorkerParams() != null) {
                    this.params = realAdWorker.getAdWorkerParams();
                    this.mStatisticsAdBean.setEventDataJsonObject(this.params.getEventDataJsonObject());
                }
            }
        }
        LogUtils.logd(AD_LOG_TAG, "当前广告的 req_session_id： " + this.mStatisticsAdBean.getReqSessionId());
        // The loader's own position id is read before it is overwritten, so it can be reported as
        // the fill position.
        String workAdPosId = mStatisticsAdBean.getAdPosId();
        PositionConfigBean positionConfig = ConfigCache.getPositionConfig(cacheVadPosId);
        // Overwritten even when no config is found. With neither worker present, cacheVadPosId is
        // null and the position id becomes null.
        this.mStatisticsAdBean.setAdPosId(cacheVadPosId);
        if (positionConfig != null) {
            this.mStatisticsAdBean.setAdPosName(positionConfig.getAdPosName());
            this.mStatisticsAdBean.setvAdPosId(positionConfig.getVAdPosId());
            this.mStatisticsAdBean.setAdPosDbId(positionConfig.getCpAdPosId());
            this.mStatisticsAdBean.setvAdPosName(positionConfig.getVadPosName());
            this.mStatisticsAdBean.setFillAdpos(workAdPosId);
            if (isAdCodeSharePoolCache()) {
                this.mStatisticsAdBean.setFillType(sceneAdId.equals(cacheVadPosId) ? 0 : TextUtils.isEmpty(vAdPosId) || !vAdPosId.equals(cacheCodeId) ? 2 : 1);
            } else if (isHighEcpmPoolCache()) {
                this.mStatisticsAdBean.setFillType(3);
            } else if (isBottomAdPoolCache()) {
                this.mStatisticsAdBean.setFillType(4);
            } else {
                // A normal load gives 0 only when vAdPosId is non-empty and the showing worker's
                // position equals sceneAdId; every other case gives 1.
                this.mStatisticsAdBean.setFillType(!TextUtils.isEmpty(vAdPosId) && sceneAdId.equals(cacheVadPosId) ? 0 : 1);
            }
        }
        fixCacheAdStyle();
    }

    /**
     * A cached ad shown for another position takes on that position's style. The style comes from
     * the first ad config item, or the first bid config item when there is none, and only a
     * positive value replaces adStyle. Without a showCacheAdWorker nothing changes.
     */
    private void fixCacheAdStyle() {
        AdWorker cacheAdWorker = getShowCacheAdWorker();
        int oldAdStyle = -1;
        String cacheVadPosId = "";
        if (cacheAdWorker != null) {
            cacheVadPosId = cacheAdWorker.getCurrentAdPosId();

            PositionConfigBean positionConfig = ConfigCache.getPositionConfig(cacheVadPosId);
            if (positionConfig != null) {
                // 取广告位的第一个代码位的 adStyle
                if (positionConfig.getAdConfig() != null && positionConfig.getAdConfig().size() > 0) {
                    oldAdStyle = positionConfig.getAdConfig().get(0).getAdStyle();
                } else if (positionConfig.getBidConfigs() != null && positionConfig.getBidConfigs().size() > 0) {
                    oldAdStyle = positionConfig.getBidConfigs().get(0).getAdStyle();
                }
            }
        }
        if (oldAdStyle > 0) {
            LogUtils.logd(AD_LOG_TAG, "修正缓存广告 positionId：" + positionId + "，广告位Id: " + sceneAdId + ", adStyle：" + adStyle
                    + "，为当前广告位自己的配置, 广告位Id: " + cacheVadPosId + ", adStyle: " + oldAdStyle);
            this.mStatisticsAdBean.setAdStyle(String.valueOf(oldAdStyle));
            this.adStyle = oldAdStyle;
        }
    }

    /**
     * 获取 AdSourceType，处理空时兜底动作。
     */
    private AdSourceType getAdSourceTypeSafe() {
        // Subclasses that return null from getAdSourceType fall back to AdSourceTypeMapper.
        // isVideo, which calls getAdSourceType directly, gets no such fallback.
        AdSourceType sourceType = getAdSourceType();
        if (sourceType == null) {
            sourceType = AdSourceTypeMapper.resolveSourceType(this);
        }
        return sourceType;
    }

    /**
     * Splits "code-message" into its two parts. For example, "500-timeout" gives (500, "timeout"),
     * "-12-foo" gives (-12, "foo") with one minus sign kept after all leading dashes are removed,
     * and "1-a-b" gives (1, "a-b"). A code that cannot be parsed, as in "abc" or a bare "-",
     * becomes FAILED_DEFAULT. An empty or null message gives (FAILED_DEFAULT, "").
     */
    private Pair<Integer, String> getCodeMsgFromMessage(String message) {
        String msgStr = "";
        int code = FAILED_DEFAULT;
        if (TextUtils.isEmpty(message)) {
            return new Pair<>(code, msgStr);
        }
        int first = message.indexOf("-");
        boolean hasPrefix = first == 0;
        // 去掉开头所有的 "-"，负号最多保留一个
        while (first == 0) {
            message = message.replaceFirst("-", "");
            first = message.indexOf("-");
        }
        String codeStr;
        if (first >= 0) {
            codeStr = (hasPrefix ? "-" : "") + message.substring(0, first);
            msgStr = message.substring(first + 1);
        } else {
            codeStr = (hasPrefix ? "-" : "") + message;
        }
        try {
            code = Integer.parseInt(codeStr);
        } catch (Exception e) {
        }
        return new Pair<>(code, msgStr);
    }

    private long getDebugDelay() {
        if (SceneAdSdk.isDebug()) {
            return 4980L;
        }
        return 0;
    }

    /**
     * Only non-empty app and developer names are added, so a missing value leaves its key out.
     * renderNativeView passes the map to BaseNativeAdRender before binding.
     */
    private Map<String, String> getExtraInfos() {
        Map<String, String> extraInfos = new HashMap<>();
        if (!TextUtils.isEmpty(mStatisticsAdBean.getAdAppName())) {
            extraInfos.put("app_name", mStatisticsAdBean.getAdAppName());
        }
        if (!TextUtils.isEmpty(mStatisticsAdBean.getAdAppDeveloperName())) {
            extraInfos.put("developer_name", mStatisticsAdBean.getAdAppDeveloperName());
        }
        return extraInfos;
    }

    /**
     * True only when every bit of the mask is set. For the single-bit MODE_* flags this is a plain
     * bit test.
     */
    private boolean hasMode(int mode) {
        return (this.mode & mode) == mode;
    }

    /**
     * Copies title, description, icon and the first image URL of the native ad into statistics. It
     * does nothing for non-native ads, and an empty image list leaves the image unset.
     */
    private void mergeAdInfoStatistcs() {
        NativeAd<?> nativeAD = nativeAdData;
        if (nativeAD == null) return;
        mStatisticsAdBean.setAdvertiser(nativeAD.getSource());
        mStatisticsAdBean.setAdTitle(nativeAD.getTitle()); // 广告标题
        mStatisticsAdBean.setAdDesc(nativeAD.getDescription()); // 广告描述
        mStatisticsAdBean.setAdIcon(nativeAD.getIconUrl()); // 广告Icon
        List<String> imageUrlList = nativeAD.getImageUrlList(); // 广告图片
        if (imageUrlList != null && imageUrlList.size() > 0) {
            mStatisticsAdBean.setAdImage(imageUrlList.get(0));
        }
    }

    /**
     * Does nothing when adListener is null, as after toCache. It uses the ErrorInfo overload only
     * if the listener implements IAdListener2.
     */
    private void onAdShowFailed(ErrorInfo errorInfo) {
        if (adListener == null) {
            return;
        }
        if (adListener instanceof IAdListener2) {
            ((IAdListener2) adListener).onAdShowFailed(errorInfo);
        } else {
            adListener.onAdShowFailed();
        }
    }

    /**
     * Clears only the given bits, so removing a flag that is not set changes nothing.
     */
    private void removeMode(int mode) {
        this.mode = (~mode) & this.mode;
    }

    /**
     * Swaps the normal flag for the cache flag. After this, load() refuses to run and toEntity
     * rebinds the instance.
     */
    private void setIsCache() {
        this.removeMode(MODE_NORMAL);
        this.addMode(MODE_CACHE);
    }

    public void addCacheQuoteCount() {
        this.cacheQuoteCount++;
    }

    /**
     * bidding记录状态,具体见BIDDING_STATUS_*
     */
    protected void addLoadMode(int mode) {
        // Bits accumulate across calls. Only removeLoadMode clears them.
        this.loadingStatus = mode | this.loadingStatus;
    }

    /**
     * Writes the auto-strategy state into statistics and forces the strategy type to 2. A blank
     * bidSourceId falls back to sourceId. The segment and gap ranges are written only when
     * present, and fixBidAutoStatistics always passes a null gap.
     */
    void appendAutoStrategyStatistics(AdSourceManager.AdSourceState state, @Nullable EcpmSegmentSet.EcpmGap ecpmGap) {
        mStatisticsAdBean.setBidSourceId(TextUtils.isEmpty(state.bidSourceId) ? state.sourceId : state.bidSourceId);
        mStatisticsAdBean.setBidPrice(state.bidPrice);
        mStatisticsAdBean.setAutoStrategyVersion(state.autoStrategyVersion);
        mStatisticsAdBean.setAutoStrategyType(2);
        EcpmSegmentSet.EcpmSegment segment = state.segment;
        if (segment != null) {
            mStatisticsAdBean.setBidLevel(segment.getAbscissa());
            mStatisticsAdBean.setBidRange(state.segment.getBidPriceLow(), state.segment.getBidPriceHigh());
        }
        if (ecpmGap != null) {
            mStatisticsAdBean.setWtfLevel(ecpmGap.getOrdinate());
            mStatisticsAdBean.setWtfRange(ecpmGap.getEcpmGapLow(), ecpmGap.getEcpmGapHigh());
        }
    }

    /**
     * Logs the losing comparison and reports a lost bid, with the winner's ecpm as the second
     * price.
     */
    protected void biddingECPMLoss(AdLoader information) {
        LogUtils.logd(AD_LOG_TAG, "平台：" + getSource().getSourceType() + "，代码位：" + this.positionId + " " +
                "竞价失败，ecpm：" + getEcpmByProperty() + "，比不过的平台：" + information.getSource().getSourceType() + "，比不过的代码位：" + information.getPositionId() + "， ecpm：" + information.getEcpmByProperty());
        trackC2SBidResult(false, information);
    }

    /**
     * winInformation is the second-price loader and may be null. In that case trackC2SBidResult
     * reports a second price of 0.
     */
    protected void biddingECPMWin(AdLoader winInformation) {
        if (winInformation != null) {
            LogUtils.logd(AD_LOG_TAG, "平台：" + getSource().getSourceType() + "，代码位：" + this.positionId + " " +
                    "竞价成功，ecpm：" + getEcpmByProperty() + "，二价的代码位平台：" + winInformation.getSource().getSourceType() + "，二价的代码位：" + winInformation.getPositionId() + "，ecpm：" + winInformation.getEcpmByProperty());
        } else {
            LogUtils.logd(AD_LOG_TAG, "平台：" + getSource().getSourceType() + "，代码位：" + this.positionId + " " +
                    "竞价成功，ecpm：" + getEcpmByProperty() + "，无二价的代码位");
        }
        trackC2SBidResult(true, winInformation);
    }

    /**
     * Bidding S2S 出价
     */
    protected void biddingS2SGetPriceSuccess() {
        // Records a successful S2S price fetch. If the parent group is an AdLoaderContext, it gets
        // a chance to process this loader right away, before any material has loaded.
        this.addLoadMode(BIDDING_STATUS_S2S_GET_PRICE_SUCCESS);
        this.biddingS2sGetPriceSucceed = true;
        AdLoaderStratifyGroup loaderStratifyGroup = this.getParentAdLoaderStratifyGroup();
        if (loaderStratifyGroup instanceof AdLoaderContext) {
            ((AdLoaderContext) loaderStratifyGroup).processLoader(this);
        }
    }

    /**
     * Hook called by loadNext when an S2S bidding loader ends without material. It is empty by
     * default.
     */
    protected void biddingS2sHadLoadGetNoAD() {
    }

    /**
     * Shows a toast only in SDK debug mode.
     */
    protected void debugToast(String message) {
        if (SceneAdSdk.isDebug()) {
            Toast.makeText(this.context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Releases UI and callbacks. The dialog is dismissed with exceptions swallowed, then the
     * context, caller listener, native listener and params are cleared, and observers are removed.
     * Only the call that flips isDestroy also destroys nextLoader, so repeated calls do not walk
     * the chain again.
     */
    public void destroy() {
        LogUtils.logi(AD_LOG_TAG, this + "positionId：" + portionId + "执行 destroy");
        try {
            if (this.mNativeInteractionDialog != null) {
                LogUtils.logi(AD_LOG_TAG, "positionId：" + portionId + "开始关闭插屏自渲染弹窗");
                this.mNativeInteractionDialog.dismiss();
            }
        } catch (Exception e) {
        }
        this.context = null;
        if (this.adListener instanceof AdLoaderListener) {
            ((AdLoaderListener) this.adListener).sourceListener = null;
        }
        if (this.nativeAdData != null) {
            this.nativeAdData.setAdListener(null);
        }
        if (this.isDestroy.compareAndSet(false, true)) {
            if (this.nextLoader != null) {
                this.nextLoader.destroy();
            }
        }
        this.params = null;
        removeObserver();
    }

    /**
     * Detaches the caller and the native ad listener, but unlike destroy it keeps the context,
     * params and chain.
     */
    public void disconnect() {
        if (this.adListener instanceof AdLoaderListener) {
            ((AdLoaderListener) this.adListener).sourceListener = null;
        }
        if (this.nativeAdData != null) {
            this.nativeAdData.setAdListener(null);
        }
    }

    /**
     * Uses this loader's own position id and source type.
     */
    protected void doAdClickStatistics(SceneAdRequest request) {
        this.doAdClickStatistics(request, positionId, getSource().getSourceType());
    }

    /**
     * 上报广告填充事件
     */
    protected void doAdLoadStatistics() {
        // Reports a fill with code 200 and a UROI fill event. It is called only from onAdLoaded,
        // after the finish time has been set.
        if (getSource() != null) {
            AdStatisticsReporter.reportSourceRequest(this.mStatisticsAdBean, 200, "");
            StatReporter.getInstance(application).reportUroiAdEvent(this.mCsjCallbackId, this.positionId, UROIAdEnum.Operate.ad_fill, getSource().getSourceType(), mEcpmPrice, null);
        }
    }

    protected void doAdShowStatistics(SceneAdRequest request) {
        this.doAdShowStatistics(request, positionId, getSource().getSourceType());
    }

    /**
     * Called from show() after preDoShow, once per loaded instance, with the activity given to
     * show().
     */
    protected abstract void doShow(Activity activity);

    /**
     * Marks statistics as strategy type 4 and records the waiting time that was used.
     */
    void fixBidAlgorithmStatistics(long bestWaiting) {
        mStatisticsAdBean.setAutoStrategyType(4);
        mStatisticsAdBean.setStratifyBestWaiting(bestWaiting);
    }

    /**
     * Only acts for auto-strategy loaders in bidding or multilevel mode. The state lookup uses the
     * loader's ecpm on success and -1 on failure, and "EMPTY" stands in when there is no source.
     */
    void fixBidAutoStatistics(boolean success) {
        if (!isAutoStrategy || (!isBiddingMode() && !isMultilevelMode())) {
            return;
        }
        long start = System.currentTimeMillis();
        double ecpm = success ? getEcpmByProperty() : -1;
        String adSourceType = getSource() != null ? getSource().getSourceType() : "EMPTY";
        AdSourceManager.AdSourceState node = AdSourceManager.findState(mStatisticsAdBean.getAutoStrategyVersion(), ecpm, adSourceType);
        if (LogUtils.isLogEnable()) {
            LogUtils.logd(AD_LOG_TAG, "Bidding代码位[" + this.getPositionId() + "]" + "加载" + (success ? "成功" : "失败") + "，补充自动策略埋点："
                    + JSON.toJSONString(node));
        }
        appendAutoStrategyStatistics(node, null);
        LogUtils.logd(AD_LOG_TAG, "fixBidAutoStatistics 方法耗时：" + (System.currentTimeMillis() - start) + "ms");
    }

    /**
     * Refreshes the ecpm only when a real price exists. The source type and package name are
     * updated on every call, so the returned object tracks the latest statistics.
     */
    public AdData2 getAdInfo() {
        if (curADSourceEcpmPrice != null) {
            mAdInfo.setEcpm(curADSourceEcpmPrice);
        }
        mAdInfo.setAdSourceType(getAdSourceTypeSafe());
        StatisticsAdBean statisticsAdBean = getStatisticsAdBean();
        mAdInfo.setAppPackageName(statisticsAdBean.getAdAppPackageName());
        return mAdInfo;
    }

    public String getAdPosId() {
        return vAdPosId;
    }

    public int getAdStyle() {
        return adStyle;
    }

    public int getAdType() {
        return adType;
    }

    public int getCacheExpireTime() {
        return cacheExpireTime;
    }

    public int getCacheQuoteCount() {
        return cacheQuoteCount;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    /**
     * Default of null makes getAdSourceTypeSafe fall back to AdSourceTypeMapper. Overrides should
     * return a fixed value, because this method runs during construction.
     */
    protected AdSourceType getAdSourceType() {
        return null;
    }

    /**
     * @return jsonarray/List<JsonObject>
     */
    protected Object getAdvertisersInformation() throws Throwable {
        return null;
    }

    /**
     * For example, "a#b" gives {"a","b"} and "a#b#c" gives all three parts, of which the
     * constructor uses the first two. "a#" splits to one element because trailing empties are
     * dropped, so it gives {"a#",""}, and "#b" gives {"","b"}. Null or an id without '#' gives
     * {id, ""}.
     */
    protected String[] getConfigAdIds(String positionId) {
        int index = positionId != null ? positionId.indexOf("#") : 0;
        if (!TextUtils.isEmpty(positionId) && index != -1) {
            String[] codes = positionId.split("#");
            if (codes.length > 1) {
                return codes;
            }
        }
        return new String[]{positionId, ""};
    }

    public int getCurrentIndex() {
        return this.mCurrentIndex;
    }

    /**
     * Returns the real price once set. Before that it returns thirdEcpm, or 0 when both are null.
     */
    public double getEcpm() {
        if (curADSourceEcpmPrice == null) {
            return thirdEcpm == null ? 0 : thirdEcpm;
        }
        return curADSourceEcpmPrice;
    }

    /**
     * Bidding and multilevel loaders are ranked only by the real price, which is 0 before it
     * arrives. Other loaders are ranked by thirdEcpm.
     */
    public double getEcpmByProperty() {
        if (this.property == PROPERTY_IS_BIDDING_MODE || this.property == PROPERTY_IS_MULTILEVEL_MODE) {
            return curADSourceEcpmPrice == null ? 0 : curADSourceEcpmPrice;
        } else {
            return thirdEcpm == null ? 0 : thirdEcpm;
        }
    }

    protected int getErrorClickRate() {
        return this.errorClickRate;
    }

    /**
     * Adds app-download and title fields only for native ads. The platform name is always
     * included.
     */
    protected Map<String, Object> getExtraStatistics() {
        Map<String, Object> extraStatistics = new HashMap<>();
        if (this.nativeAdData != null) {
            extraStatistics.put("ad_down_type", this.nativeAdData.isIsApp());
            extraStatistics.put("ad_title_name", this.nativeAdData.getTitle());
        }
        extraStatistics.put("adPlatform", "Mustang"); // 广告平台名称
        return extraStatistics;
    }

    public int getImpressionOrder() {
        return impressionOrder;
    }

    /**
     * The index is the weight from the config item, not mCurrentIndex.
     */
    public int getIndex() {
        return this.getWeightL();
    }

    /**
     * For example, loadingStatus 0x23 gives "100011".
     */
    protected String getLoadMode() {
        return Integer.toBinaryString(this.loadingStatus);
    }

    protected int getMaxCountDownTime() {
        return this.maxCountDownTime;
    }

    public NativeAd<?> getNativeADData() {
        return this.nativeAdData;
    }

    public AdLoader getNextLoader() {
        return this.nextLoader;
    }

    public AdLoaderStratifyGroup getParentAdLoaderStratifyGroup() {
        return this.parentAdLoaderStratifyGroup;
    }

    public String getPositionId() {
        return this.positionId;
    }

    public int getPositionType() {
        return this.positionType;
    }

    public AdLoader getPreLoader() {
        return this.preLoader;
    }

    public int getPriorityS() {
        return priorityS;
    }

    public String getRecordShowCountKey() {
        return recordShowCountKey;
    }

    public String getSceneAdId() {
        return this.sceneAdId;
    }

    public SceneAdRequest getSceneAdRequest() {
        return mSceneAdRequest;
    }

    public String getSessionId() {
        return sessionId;
    }

    public AdWorker getShowCacheAdWorker() {
        return this.showCacheAdWorker;
    }

    public AdSource getSource() {
        return this.source;
    }

    /**
     * Returns the caller's listener behind the wrapper, or null after toCache or destroy.
     */
    protected IAdListener getSourceListener() {
        if (this.adListener != null && this.adListener instanceof AdLoaderListener) {
            return ((AdLoaderListener) this.adListener).getSourceListener();
        }
        return null;
    }

    // 给第三方平台使用
    public String getSourceSessionId() {
        return mSessionId;
    }

    @Keep
    public StatisticsAdBean getStatisticsAdBean() {
        return mStatisticsAdBean;
    }

    /**
     * When ChainChecker.check returns an array, the loader at index 0, or at index 1 when index 0
     * is null, has its next link cleared. This runs before the recursive walk, which would
     * otherwise not terminate on a cyclic chain. The check time is logged in nanoseconds.
     */
    public AdLoader getSucceedLoader() {

        long lLong = System.nanoTime();
        AdLoader[] loaders = ChainChecker.check(this);
        long cLong = System.nanoTime() - lLong;
        LogUtils.logd(AD_LOG_TAG, "检测链表闭环，耗时：" + cLong + "ns");
        if (loaders != null) {
            AdLoader lastLoader = loaders[0];
            if (loaders[0] == null) {
                lastLoader = loaders[1];
            }
            if (lastLoader != null) {
                lastLoader.setNextLoader(null);
            }
        }
        return getSucceedLoaderInner();
    }

    /**
     * Like getSucceedLoaderInner, but an S2S bidding loader also counts as a winner. That holds
     * once its price succeeded and the no-material bit has not been set, even before onAdLoaded.
     */
    public AdLoader getSucceedLoaderConsiderS2S() {
        if (this.loadSucceed) {
            return this;
        }
        if (this.isBiddingMode() && this.isBiddingModeS2s()) {
            // S2S 已获取到价格，且请求素材阶段没有返回无素材时，视为成功
            boolean hasAlgorithmWinner = this.isBiddingStatusS2sGetPriceSuccess()
                    && !this.isBiddingStatusS2sHasLoadNoAd();
            if (hasAlgorithmWinner) {
                return this;
            }
        }
        return this.nextLoader != null ? this.nextLoader.getSucceedLoaderConsiderS2S() : null;
    }

    /**
     * Returns the first loaded loader from this one forward, or null. The recursion depth equals
     * the remaining chain length.
     */
    public AdLoader getSucceedLoaderInner() {
        if (this.loadSucceed) {
            return this;
        }
        return this.nextLoader != null ? this.nextLoader.getSucceedLoaderInner() : null;
    }

    public AdWorker getTargetWorker() {
        return this.mTargetWorker;
    }

    /**
     * Prefers the version code from the source. A non-positive value falls back to a registry
     * lookup, which is cached in mVersionInfo, and 0 is returned when that lookup also fails.
     */
    protected int getThridPartAdSdkVc() {
        int code = this.source.getVersionCode();
        if (code > 0) {
            return code;
        }
        if (mVersionInfo == null) {
            mVersionInfo = AdVersionRegistry.reflectVersionInfo(this.source.getSourceType());
        }
        return mVersionInfo != null ? mVersionInfo.getVersionCode() : 0;
    }

    private AdVersionRegistry.VersionInfo mVersionInfo;

    /**
     * Same fallback as the version code, but an empty name triggers the lookup and the final
     * default is "0".
     */
    protected String getThridPartAdSdkVn() {
        String name = this.source.getVersionName();
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        if (mVersionInfo == null) {
            mVersionInfo = AdVersionRegistry.reflectVersionInfo(this.source.getSourceType());
        }
        return mVersionInfo != null ? mVersionInfo.getVersionName() : "0";
    }

    /**
     * Builds the shared extra fields for show and click events. The loader index is reported
     * one-based, so mCurrentIndex 0 is sent as 1. The ecpm field uses the real price when set,
     * otherwise thirdEcpm, and is left out when both are null.
     */
    protected Map<String, Object> getTransparentStatistics() {
        HashMap<String, Object> transparentStatistics = new HashMap<>();
        transparentStatistics.put("ad_sdk_version_name", this.getThridPartAdSdkVn());
        transparentStatistics.put("ad_sdk_version_code", this.getThridPartAdSdkVc());
        transparentStatistics.put("ad_loader_index_int", mCurrentIndex + 1);
        if (curADSourceEcpmPrice != null) {
            transparentStatistics.put("ad_ecpm_number", this.curADSourceEcpmPrice);
        } else if (this.thirdEcpm != null) {
            transparentStatistics.put("ad_ecpm_number", this.thirdEcpm);
        }

        transparentStatistics.put("source_session_id", this.mSessionId);// 广告会话ID
        transparentStatistics.put("ad_pos_type", mStatisticsAdBean.getAdPositionType());// 广告位置类型
        AdSourceType adSourceType = this.getAdSourceTypeSafe();
        if (adSourceType != null) {
            transparentStatistics.put("ad_source_type", adSourceType.getType());// 广告源类型
        }
        return transparentStatistics;
    }

    public int getWeightL() {
        return weightL;
    }

    /**
     * True only after a load() that got past the repeat and veto checks.
     */
    protected boolean hasCallLoad() {
        return this.tryLoadCount > 0;
    }

    /**
     * True only when every bit of the mask is set in loadingStatus.
     */
    protected boolean hasLoadMode(int mode) {
        return (this.loadingStatus & mode) == mode;
    }

    public boolean isAdCodeSharePoolCache() {
        return hasMode(AdLoader.MODE_AD_CODE_SHARE_POOL_CACHE);
    }

    public boolean isBiddingMode() {
        return this.property == PROPERTY_IS_BIDDING_MODE;
    }

    protected boolean isBiddingModeS2s() {
        return false;
    }

    protected boolean isBiddingStatusLoss() {
        return this.hasLoadMode(BIDDING_STATUS_LOSS);
    }

    protected boolean isBiddingStatusS2sGetPriceSuccess() {
        return this.hasLoadMode(BIDDING_STATUS_S2S_GET_PRICE_SUCCESS);
    }

    protected boolean isBiddingStatusS2sHasLoadAd() {
        return this.hasLoadMode(BIDDING_STATUS_S2S_HAS_LOAD_AD);
    }

    protected boolean isBiddingStatusS2sHasLoadNoAd() {
        return this.hasLoadMode(BIDDING_STATUS_S2S_HAS_LOAD_NO_AD);
    }

    protected boolean isBiddingStatusSuccess() {
        return this.hasLoadMode(BIDDING_STATUS_SUCCESS);
    }

    public boolean isBottomAdPoolCache() {
        return hasMode(AdLoader.MODE_BOTTOM_AD_POOL_CACHE);
    }

    public boolean isCache() {
        return hasMode(MODE_CACHE);
    }

    /**
     * Set by onChannelTimeout, which the group calls, and separate from this loader's own
     * isTimeOut.
     */
    boolean isChannelTimeout() {
        return channelState != null
                && channelState.timedOut;
    }

    public boolean isEnablePutSharePool() {
        return enablePutSharePool;
    }

    public boolean isHasTransferShow() {
        return hasTransferShow;
    }

    public boolean isHighEcpmPoolCache() {
        return hasMode(AdLoader.MODE_HIGH_ECPM_POOL_CACHE);
    }

    public boolean isMultilevelMode() {
        return this.property == PROPERTY_IS_MULTILEVEL_MODE;
    }

    /**
     * True for any cache origin: the general cache flag or any of the three pool flags.
     */
    protected boolean isOneOfCacheAd() {
        return this.isCache() || this.isHighEcpmPoolCache() || this.isAdCodeSharePoolCache() || isBottomAdPoolCache();
    }

    public boolean isParentHasProcess() {
        return this.parentHasProcess;
    }

    public boolean isShow() {
        return false;
    }

    /**
     * Read in the constructor to choose between "c2s" and "s2s". It defaults to false.
     */
    protected boolean isSupportC2s() {
        return false;
    }

    /**
     * isSupportPreLoad follows this value unless it is overridden itself.
     */
    public boolean isSupportCache() {
        return true;
    }

    public boolean isSupportCalculateECPM() {
        return false;
    }

    public boolean isSupportNativeRender() {
        return this.nativeAdData != null;
    }

    public boolean isSupportPreLoad() {
        return isSupportCache();
    }

    public boolean isVADPosIdRequest() {
        return this.hasMode(MODE_VAD_POS_ID_REQUEST);
    }

    /**
     * Uses getAdSourceType directly, so a subclass that returns null is never treated as video.
     */
    protected boolean isVideo() {
        return getAdSourceType() == AdSourceType.REWARD_VIDEO || getAdSourceType() == AdSourceType.FULL_VIDEO;
    }

    protected boolean isWrapHeight() {
        return false;
    }

    /**
     * Called by load() after the source is initialized and the timeout is armed. It must start the
     * request and later drive adListener's onAdLoaded or onAdFailed.
     */
    protected abstract void loadAfterInit();

    /**
     * Once per instance, in order: it arms the timeout, records the start time, checks the veto,
     * initializes the source, calls loadAfterInit, reports the request and increments
     * tryLoadCount. A cached or already-loaded instance passes straight to loadNext and records a
     * 9999 failure instead of loading.
     */
    public void load() {
        LogUtils.logi(AD_LOG_TAG, this.toString() + " load productADId：" + productADId + "，sceneAdId:" +
                sceneAdId + ",positionId:" + positionId, isWriteLog);
        // 检测是否加载多次，防止重复走 load 流程
        if (this.isCache()) {
            // loadNext runs before loadFailStat. Both guard themselves, so a second load() on a
            // cached instance hands over to the next loader once and records the failure once.
            this.loadNext();
            loadFailStat("9999-loader为缓存版本，实例多次加载");
            return;
        }
        if (this.tryLoadCount >= 1) {
            this.loadNext();
            loadFailStat("9999-loader实例多次加载");
            return;
        }

        // 调用第三方加载接口之前，开始超时计时
        timeOutHandler.postDelayed(() -> {
            // When the timer fires, S2S bidding loaders report 511 and all others 500; it then
            // advances the chain and records the failure. isTimeOut is set last because loadNext
            // and loadFailStat return early once it is true, and setting it first would skip both.
            boolean isS2sTimeout = isBiddingMode() && isBiddingModeS2s();
            int errorCode = isS2sTimeout ? GDT_S2S_GET_SERVER_TIMEOUT : FAILED_AD_SOURCE_LOADING_TIMEOUT;
            String msg = isS2sTimeout ? "S2S获取价格超时" : "广告源加载超时";
            LoadEventTracker.reportLoadResult(sessionId, positionId, source.getSourceType(), errorCode, msg);
            loadNext();
            loadFailStat(errorCode + "-" + msg);
            isTimeOut = true;
            LogUtils.logd(AD_LOG_TAG, "代码位[" + positionId + "],下标[" + ecpmIndex + "], 填充超时");
        }, bestWaiting);
        // The timer is armed before the veto check. A vetoed load reaches loadNext, which cancels
        // it.
        LogUtils.logd(AD_LOG_TAG, "代码位[" + positionId + "],下标[" + ecpmIndex + "], 设置超时：" + bestWaiting + "ms");
        mStatisticsAdBean.setStartRequestTime(SystemClock.uptimeMillis()); // 记录发起第三方请求广告时间
        // A non-zero code blocks the request. The limit is reported and the chain advances without
        // calling the source, and tryLoadCount stays at 0.
        int additionalAdVetoCode = LoadEventTracker.checkLoadAllowed(positionId, source.getSourceType(),
                mStatisticsAdBean.getCrowdId(),
                property == PROPERTY_IS_BIDDING_MODE || property == PROPERTY_IS_MULTILEVEL_MODE,
                mStatisticsAdBean.getAdEcpm() == 0);
        if (additionalAdVetoCode != 0) {
            mStatisticsAdBean.setFinishRequestTime(SystemClock.uptimeMillis()); //如果因某种原因终止请求，设置第三方请求结束时间
            AdStatisticsReporter.reportAdLimit(mStatisticsAdBean, additionalAdVetoCode);
            loadNext();
            return;
        }
        // Initialization must come before loadAfterInit, because subclasses assume a ready source
        // when they request an ad.
        checkAndInit();
        this.loadAfterInit();
        LoadEventTracker.reportLoadStart(this.sessionId, this.positionId, this.source.getSourceType());
        if (this.source != null) {
            StatReporter.getInstance(this.application).reportUroiAdEvent(this.mCsjCallbackId, this.positionId, UROIAdEnum.Operate.ad_request, this.source.getSourceType(), this.mEcpmPrice, null);
        }
        // Incremented last, so a load() that throws inside loadAfterInit leaves the count
        // unchanged.
        this.tryLoadCount++;
    }

    /**
     * Records a failed load once. A message in "code-message" form is split by
     * getCodeMsgFromMessage, and the statistics are re-targeted to the showing worker before the
     * finish time is stamped and both reports are sent. Failures that arrive after a timeout are
     * dropped.
     */
    protected void loadFailStat(String errorMsg) {
        LogUtils.logi(AD_LOG_TAG, getSource().getSourceType() + "代码位：" + this.positionId + " 加载失败，错误信息：" + errorMsg);
        if (isTimeOut || hasCallLoadFailStat) {
            return;
        }
        hasCallLoadFailStat = true;
        if (getSource() != null) {
            //错误信息拆分
            Pair<Integer, String> obtainCodeMsg = getCodeMsgFromMessage(errorMsg);
            int errCode = obtainCodeMsg.first;
            String errMsg = obtainCodeMsg.second;
            fillRealStatistics();

            // 记录第三方请求完成时间， 无论成功还是失败
            long current = SystemClock.uptimeMillis();
            mStatisticsAdBean.setFinishRequestTime(current);
            // S2S 竞价时，若之前没设置竞价请求时间，兜底设置
            boolean isS2sBidding = isBiddingMode() && isBiddingModeS2s();
            // Fills in the price request time for S2S bidding when it was never recorded, so the
            // report carries a positive timestamp.
            if (isS2sBidding && mStatisticsAdBean.getS2sRequestPriceTime() <= 0) {
                mStatisticsAdBean.setS2sRequestPriceTime(current);
            }
            mStatisticsAdBean.setS2sRequestMaterialTime(current);
            fixBidAutoStatistics(false);
            AdStatisticsReporter.reportSourceRequest(mStatisticsAdBean, errCode, errMsg);
            LoadEventTracker.reportLoadResult(sessionId, positionId, getSource().getSourceType(), errCode, errMsg);
        }
    }

    /**
     * For example, (500, "x") becomes "500-x", which getCodeMsgFromMessage splits back into the
     * same parts.
     */
    protected void loadFailStat(int errorCode, String errorMsg) {
        this.loadFailStat(errorCode + "-" + errorMsg);
    }

    /**
     * Ends this loader's attempt once. For S2S bidding it marks the no-material bit and runs the
     * hook. It then cancels the timer and tells the parent group to move on. It does nothing after
     * a timeout, because the timeout runnable already called it.
     */
    protected void loadNext() {
        if (isTimeOut || hadCallLoadNext) {
            return;
        }
        hadCallLoadNext = true;
        this.mHasLoadResult = true;
        // S2S Bidding模式单独处理
        if (isBiddingMode() && isBiddingModeS2s()) {
            addLoadMode(AdLoader.BIDDING_STATUS_S2S_HAS_LOAD_NO_AD);
            removeLoadMode(AdLoader.BIDDING_STATUS_S2S_HAS_LOAD_AD);
            this.biddingS2sHadLoadGetNoAD = true;
            this.biddingS2sHadLoadGetNoAD();
        }
        resetLoadAdTimeOutHandler();

        if (this.parentAdLoaderStratifyGroup != null) {
            LogUtils.logi(AD_LOG_TAG, "回调分层加载失败：parentOnAdFailed", isWriteLog);
            this.parentAdLoaderStratifyGroup.postHandleLoadFail(this);
        }
    }

    /**
     * Same as the boolean overload with false.
     */
    protected String makeRewardCallbackExtraData() {
        return makeRewardCallbackExtraData(false);
    }

    /**
     * Joins the product id and the Android id with a colon, in the form "productId:androidId".
     */
    protected String makeRewardCallbackUserid() {
        return String.format(
                "%s:%s",
                SceneAdSdk.getProductId(),
                Machine.getAndroidId(application)
        );
    }

    public void markParentHasProcess() {
        this.parentHasProcess = true;
    }

    /**
     * Marks the group-level timeout and a terminal result without touching isTimeOut or the timer.
     */
    void onChannelTimeout() {
        channelState.timedOut = true;
        mHasLoadResult = true;
    }

    /**
     * Only logs. Advancing the chain and recording statistics are left to the callers.
     */
    protected void onLoadAdFailed(String errorMsg) {
        LogUtils.loge(AD_LOG_TAG, AdLoader.class.getSimpleName() + " productADId：" + productADId + "，sceneAdId: "
                + this.sceneAdId + " positionId: " + this.positionId + " 调用第三方接口失败：" + errorMsg, isWriteLog);
    }

    protected void removeLoadMode(int mode) {
        this.loadingStatus = (~mode) & this.loadingStatus;
    }

    /**
     * Hook that lets subclasses adjust the text style of the native interstitial view. It returns
     * the input unchanged by default.
     */
    protected AdTextStyle wrapperRender(AdTextStyle render) {
        return render;
    }

    protected NativeAdStyle wrapperRender(NativeAdStyle nativeStyle) {
        return nativeStyle;
    }

    /**
     * Wraps the caller's listener for one loader. Each callback logs, updates statistics and
     * shared state of the enclosing loader, and forwards to sourceListener when it is still
     * attached. Nulling sourceListener silences the caller but keeps the statistics.
     */
    private class AdLoaderListener implements IAdListenerProxy {
        IAdListener sourceListener;

        AdLoaderListener(IAdListener adListener) {
            this.sourceListener = adListener;
        }

        @Override
        public IAdListener getSourceListener() {
            return sourceListener;
        }

        @Override
        public void onAdClicked() {
            // Forwards the click before reporting. It marks the package as installed only when the
            // ad names a package that is present on the device.
            LogUtils.logi(AD_LOG_TAG, getSource().getSourceType() + "广告位：" + sceneAdId + "，代码位：" + positionId + " onAdClicked");
            if (sourceListener != null) {
                sourceListener.onAdClicked();
            }
            ClickTracker.markClicked(SceneAdSdk.getApplication());
            String packageName = mStatisticsAdBean.getAdAppPackageName();
            if (!TextUtils.isEmpty(packageName) && AppUtils.isAppInstalled(packageName)) {
                mStatisticsAdBean.setInstall(true);
            }
            doAdClickStatistics(mSceneAdRequest);
            EventDispatcher.getInstance().dispatch(StatisticsEventBuilder.build(mStatisticsAdBean));
        }

        @Override
        public void onAdClosed() {
            // Sets mIsClose and reports the close only when a target worker exists, so the unit
            // request counts can be read. Observers are removed after the caller has been
            // notified.
            LogUtils.logi(AD_LOG_TAG, getSource().getSourceType() + "广告位：" + sceneAdId + "，代码位：" + positionId + " onAdClosed");
            mIsClose = true;
            if (mTargetWorker != null) {
                StatisticsAdBean adBean = getStatisticsAdBean();
                adBean.setUnitRequestNum(mTargetWorker.getUnitRequestNum(sessionId));
                adBean.setUnitRequestType(mTargetWorker.getUnitRequestType(sessionId));
                AdStatisticsReporter.reportAdClose(mStatisticsAdBean);
            }
            if (sourceListener != null) {
                sourceListener.onAdClosed();
            }
            removeObserver();
        }

        @Override
        public void onAdExtraReward(ExtraRewardInfo rewardInfo) {
            // Reports a rewarded click when a target worker exists. The callback is forwarded only
            // to IAdListener2 callers.
            LogUtils.logi(AD_LOG_TAG, getSource().getSourceType() + "广告位：" + sceneAdId + "，代码位：" + positionId + " onAdExtraReward");
            if (mTargetWorker != null) {
                StatisticsAdBean adBean = getStatisticsAdBean();
                adBean.setUnitRequestNum(mTargetWorker.getUnitRequestNum(sessionId));
                adBean.setUnitRequestType(mTargetWorker.getUnitRequestType(sessionId));
                AdStatisticsReporter.reportRewardedClick(mStatisticsAdBean);
            }
            if (sourceListener != null && sourceListener instanceof IAdListener2) {
                ((IAdListener2) sourceListener).onAdExtraReward(rewardInfo);
            }
        }

        @Override
        public void onAdFailed(String errorMsg) {
            // Ignored after a timeout. Otherwise it stops the timer and forwards the message; the
            // chain is not advanced here.
            LogUtils.logi(AD_LOG_TAG, getSource().getSourceType() + "广告位：" + sceneAdId + "，代码位：" + positionId + " onAdFailed，msg：" + errorMsg);
            if (isTimeOut) {
                return;
            }
            resetLoadAdTimeOutHandler();
            onLoadAdFailed(errorMsg);
            if (sourceListener != null) {
                sourceListener.onAdFailed(errorMsg);
            }
        }

        @Override
        public void onAdLoaded() {
            // In order: drop late results after a timeout, stop the timer, mark success, merge
            // native fields, stamp the finish times, fix the auto-strategy data, report the fill,
            // set the S2S bits and finally notify the parent group. The group therefore sees
            // complete statistics when it picks a winner.
            if (LogUtils.isLogEnable()) {
                LogUtils.logi(AD_LOG_TAG, "广告位： " + sceneAdId + "，代码位：" + positionId + " onAdLoaded");
                LogUtils.logi(AD_LOG_TAG, "RECORD:【onAdLoaded】sourceSessionId=" + mSessionId + ", ecpm=" + getEcpm() + ", adPosType=" + positionType + ", adPosId="
                        + sceneAdId + ", adPositionId=" + positionId + ", sourceType=" + source.getRealSourceType()
                        + ", sessionId=" + sessionId);
            }
            if (isTimeOut) {
                if (LogUtils.isLogEnable()) {
                    LogUtils.logw(AD_LOG_TAG, "广告位： " + sceneAdId + "，代码位：" + positionId + " 已超时，不再处理");
                }
                return;
            }
            LoadEventTracker.reportLoadResult(sessionId, positionId, getSource().getSourceType(), 200, "");
            resetLoadAdTimeOutHandler();
            mHasLoadResult = true;
            loadSucceed = true;
            setAdvertisersEvent();
            mergeAdInfoStatistcs();

            //记录数据上报
            long current = SystemClock.uptimeMillis();
            mStatisticsAdBean.setFinishRequestTime(current);
            mStatisticsAdBean.setS2sRequestMaterialTime(current);

            fixBidAutoStatistics(true);

            // 上报广告填充事件
            doAdLoadStatistics();

            LogUtils.logi(AD_LOG_TAG, AdLoader.this.toString() + ",productADId：" + productADId + "，sceneAdId:" +
                    sceneAdId + ",positionId:" + positionId + ",调用第三方接口成功：" + adLoadedTakeTime, isWriteLog);

            // Reverses the bits set by loadNext, so an S2S loader that gets material after a
            // no-material result counts as a winner again.
            if (isBiddingMode() && isBiddingModeS2s()) {
                addLoadMode(BIDDING_STATUS_S2S_HAS_LOAD_AD);
                removeLoadMode(BIDDING_STATUS_S2S_HAS_LOAD_NO_AD);
            }
            if (parentAdLoaderStratifyGroup != null) {
                parentAdLoaderStratifyGroup.postHandleLoadSucceed(AdLoader.this);
            }
        }

        @Override
        public void onAdShowFailed() {
            LogUtils.logi(AD_LOG_TAG, getSource().getSourceType() + "广告位：" + sceneAdId + "，代码位：" + positionId + " onAdShowFailed");
            if (sourceListener != null) {
                sourceListener.onAdShowFailed();
            }
        }

        @Override
        public void onAdShowFailed(ErrorInfo errorInfo) {
            LogUtils.logi(AD_LOG_TAG, getSource().getSourceType() + "广告位：" + sceneAdId + "，代码位：" + positionId + " onAdShowFailed，errorInfo：" + errorInfo.toString());
            if (sourceListener != null && sourceListener instanceof IAdListener2) {
                ((IAdListener2) sourceListener).onAdShowFailed(errorInfo);
            }
        }

        @Override
        public void onAdShowed() {
            // Handled once per instance because mIsNotifyShowEvent is set at the end. It counts
            // the show, records the show time and impressions, and caches the statistics under
            // mSessionId before the caller hears of it and the show events are reported.
            LogUtils.logi(AD_LOG_TAG, getSource().getSourceType() + "广告位：" + sceneAdId + "，代码位：" + positionId + " onAdShowed, " + SystemClock.uptimeMillis());
            if (mIsNotifyShowEvent) {
                return;
            }
            mAdInfo.setSameResource(mStatisticsAdBean.getIsSameResource());
            // 记录广告展示次数
            AdShowCountManager.getInstance().recordShow(AdLoader.this);
            mStatisticsAdBean.setTodayImpTimes(AdShowCountManager.getInstance().getPositionShowCount(positionType));
            mStatisticsAdBean.setTotalImpTimes(AdShowCountManager.getInstance().getPositionTotalShowCount(positionType));
            AdShowIntervalInterceptor.recordShowTime(AdLoader.this);
            // 广告曝光相关
            ShowEventTracker.getInstance().trackShow(AdLoader.this);
            //广告限制展示次数,为true的时候，才记录广告的展示
            if (needRecordShowCount) {
                AdShowCountManager.getInstance().recordSceneShow(recordShowCountKey);
            } else {
                LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "人群ID-物理位/虚拟位ID-代码位：" + recordShowCountKey);
                LogUtils.logi("xmscenesdk_RECORD_AD_SHOW_COUNT", "此代码位不限制请求次数，不记录次数");
            }
            mStatisticsAdBean.setStartShowTime(SystemClock.uptimeMillis());
            // 先放到缓存
            AdStatisticsCache.getInstance().putAdBean(mSessionId, mStatisticsAdBean);
            if (sourceListener != null) {
                sourceListener.onAdShowed();
            }
            if (isVideo()) {
                doVideoAdStatistics("开始播放");
            }

            // 上报广告展示事件
            doAdShowStatistics(mSceneAdRequest);
            mIsNotifyShowEvent = true;
        }

        @Override
        public void onRewardFinish() {
            LogUtils.logi(AD_LOG_TAG, getSource().getSourceType() + "广告位：" + sceneAdId + "，代码位：" + positionId + " onRewardFinish");
            if (sourceListener != null) {
                sourceListener.onRewardFinish();
            }
            if (isVideo()) {
                doVideoAdStatistics("发放奖励");
            }
        }

        @Override
        public void onSkippedVideo() {
            LogUtils.logi(AD_LOG_TAG, getSource().getSourceType() + "广告位：" + sceneAdId + "，代码位：" + positionId + " onSkippedVideo");
            if (sourceListener != null) {
                sourceListener.onSkippedVideo();
            }
            doVideoAdStatistics("跳过播放");
        }

        @Override
        public void onStimulateFail(ErrorInfo error) {
            // Reports the failed reward and clears the stimulate result before IAdListener2
            // callers hear of it.
            LogUtils.logi(AD_LOG_TAG, getSource().getSourceType() + "广告位：" + sceneAdId + "，代码位：" + positionId + " onStimulateFail " + ((error != null) ? error.toString() : "null"));
            // 未获得奖励
            AdStatisticsReporter.reportRewardedFailure(mStatisticsAdBean, error);

            mAdInfo.setStimulateResult(false);
            if (sourceListener != null && sourceListener instanceof IAdListener2) {
                ((IAdListener2) sourceListener).onStimulateFail(error);
            }
        }

        @Override
        public void onStimulateSuccess() {
            // Sets the stimulate result before forwarding, so a getAdInfo call inside the caller's
            // callback already sees true.
            LogUtils.logi(AD_LOG_TAG, getSource().getSourceType() + "广告位：" + sceneAdId + "，代码位：" + positionId + " onStimulateSuccess");
            // 获得奖励
            mAdInfo.setStimulateResult(true);
            if (mTargetWorker != null) {
                StatisticsAdBean adBean = getStatisticsAdBean();
                adBean.setUnitRequestNum(mTargetWorker.getUnitRequestNum(sessionId));
                adBean.setUnitRequestType(mTargetWorker.getUnitRequestType(sessionId));
                AdStatisticsReporter.reportRewardedShow(mStatisticsAdBean);
            }
            if (sourceListener != null) {
                sourceListener.onStimulateSuccess();
            }
        }

        @Override
        public void onVideoFinish() {
            LogUtils.logi(AD_LOG_TAG, getSource().getSourceType() + "广告位：" + sceneAdId + "，代码位：" + positionId + " onVideoFinish");
            if (sourceListener != null) {
                sourceListener.onVideoFinish();
            }
            if (isVideo()) {
                doVideoAdStatistics("播放完成");
            }
        }
    }

    /**
     * An extra-reward formatter from the SDK params takes priority when it returns a non-empty
     * string. Otherwise a JSON object with device ids, ecpm, position and session ids and the user
     * id is built. It returns "" if building the JSON throws.
     */
    protected String makeRewardCallbackExtraData(boolean needSendAwardSuccess) {
        AdParamFormatter adParamFormatter = SceneAdSdk.getSdkParams().getExtraRewardParamCreator();
        if (adParamFormatter != null) {
            Map<String, String> map = new HashMap<>();
            map.put("adSourceId", this.source.getSourceType()); // 广告源
            map.put("sceneAdId", this.sceneAdId); // 场景广告位
            map.put("positionId", this.positionId); // 代码位
            map.put("ecpm", String.valueOf(this.getEcpm())); // ecpm
            map.put("sessionId", this.mSessionId); // sessionId

            String extraParam = adParamFormatter.format(map);
            if (!TextUtils.isEmpty(extraParam)) {
                LogUtils.logd("xmscenesdk_AD_LOAD", "使用外部自定义的激励验证参数：" + extraParam);
                return extraParam;
            }
        }

        JSONObject jsonObject = null;
        try {
            JSONObject params = new JSONObject();
            params.put("androidID", Machine.getAndroidId(application));
            params.put("cdID", SceneAdSdk.getDeviceInfo().getCdid());
            params.put("ecpm", getEcpm());
            params.put("positionID", this.positionId);
            params.put("positionType", positionType);
            params.put("sessionID", this.mSessionId);
            params.put("mustangSessionID", mStatisticsAdBean.getSessionId());
            params.put("userID", this.makeRewardCallbackUserid());
            jsonObject = params;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject != null ? jsonObject.toString() : "";
    }

    /**
     * Renders the native ad as an interstitial view and shows it in a dialog on topActivity.
     * Close, show and video-finish events from the view go to adListener, and closing also
     * dismisses the dialog. With a null activity the view is rendered but never shown.
     */
    protected void renderNativeInteraction(final Activity topActivity) {
        NativeInteractionView2 nativeView = new NativeInteractionView2(this.application, this.adStyle,
                this.params, this.nativeAdData, new EmptyAdListener() {

            @Override
            public void onAdClosed() {
                if (mNativeInteractionDialog != null && mNativeInteractionDialog.isShowing()) {
                    mNativeInteractionDialog.dismiss();
                }
                if (adListener != null) {
                    adListener.onAdClosed();
                }
            }

            @Override
            public void onAdShowed() {
                if (adListener != null) {
                    adListener.onAdShowed();
                }
            }

            @Override
            public void onVideoFinish() {
                if (adListener != null) {
                    adListener.onVideoFinish();
                }
            }
        }) {
            @Override
            protected AdTextStyle wrapRender(AdTextStyle render) {
                return AdLoader.this.wrapperRender(render);
            }
        };
        nativeView.setErrorClickRate(this.errorClickRate);
        nativeView.setTotalCountdownTime(this.maxCountDownTime);
        nativeView.render();
        if (topActivity != null) {
            this.mNativeInteractionDialog = new NativeInteractionDialog(topActivity);
            mNativeInteractionDialog.setContentView(nativeView);
            mNativeInteractionDialog.show();
        }
    }

    protected void renderNativeView() {
        renderNativeView(null);
    }

    /**
     * Draws the native ad into the banner container from params. It uses the caller's style
     * factory first and the built-in factory when that returns null. Without params or a container
     * it returns before rendering, and a null activity falls back to the application context.
     */
    protected void renderNativeView(Activity activity) {
        ContextWrapper contextWrapper = activity;
        if (this.params == null) {
            return;
        }
        if (activity == null) {
            contextWrapper = this.application;
        }

        // 获取到业务层提供的广告位容器，承载渲染的布局
        ViewGroup bannerContainer = this.params.getBannerContainer();
        if (bannerContainer == null) {
            // 没获取到广告容器，没必要走渲染了
            return;
        }
        NativeAdStyle style = null;
        // 获取业务层的渲染样式
        if (this.params.getCusStyleRenderFactory() != null) {
            style = this.params.getCusStyleRenderFactory().createStyle(adStyle, contextWrapper, bannerContainer, nativeAdData);
        }
        // 如果业务层没提供，就走内部的通用渲染样式
        if (style == null) {
            style = NativeStyleFactory.createRender(adStyle, contextWrapper, bannerContainer, nativeAdData);
        }

        // 设置样式及是否可摇一摇
        if (style instanceof BaseNativeAdRender) {
            ((BaseNativeAdRender) style).setStyle(this.adStyle);
            ((BaseNativeAdRender) style).setShakeEnabled(this.enableShakeViewNRender);
        }

        // 给子类提供重新更改渲染的机会
        style = wrapperRender(style);

        // Clicks are disabled while the view is set up and re-enabled only after the ad has been
        // bound.
        style.setClickable(false);
        style.setFullScreen(isWrapHeight());
        style.setCloseEnabled(this.params.isDisPlayMarquee());

        // 如果这里获取广告容器宽有值的话，在设置 left 和 right 设置同样的值
        int bannerWidth = bannerContainer.getWidth();
        ViewGroup rootView = style.getRootView();
        ViewGroup bannerContainer1 = style.getBannerContainer();
        // A container that already has a measured width passes it to the root and inner container,
        // so the layout starts at the right size. A zero width leaves them unchanged.
        if (bannerWidth > 0) {
            rootView.setLeft(0);
            rootView.setRight(bannerWidth);
            bannerContainer1.setLeft(0);
            bannerContainer1.setRight(bannerWidth);
        }
        // ViewGroup.addView throws when a child already has a parent, so a root view reused from
        // an earlier render is detached first.
        if (rootView.getParent() != null) {
            LogUtils.logi(AD_LOG_TAG, rootView + "：该布局已经有一个父布局");
            if (rootView.getParent() instanceof ViewGroup) {
                LogUtils.logi(AD_LOG_TAG, rootView + "：手动从父布局移除");
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        // 将自渲染的布局添加到广告容器里
        bannerContainer.addView(rootView);
        if (style instanceof BaseNativeAdRender) {
            LogUtils.logd(AD_LOG_TAG, "渲染前设置额外信息");
            ((BaseNativeAdRender) style).setExtraMaterialInfo(getExtraInfos());
        }
        style.bindNativeAd(this.nativeAdData);
        style.setCloseEnabled(this.params.isDisPlayMarquee());
        style.getRootView().setClickable(true);
        // When the root view is removed from the container, the native ad unregisters its view.
        ViewRemoveUtils.attachRemoveListener(bannerContainer, rootView, () -> {
            this.nativeAdData.unRegisterView();
        });
    }

    /**
     * Clears every callback on the handler, which cancels any pending timeout from load() or
     * startCountTime().
     */
    protected void resetLoadAdTimeOutHandler() {
        this.timeOutHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Makes the shared pool the only pool origin. setBottomAdPoolCache and setHighEcpmPoolCache
     * follow the same rule for their pools.
     */
    public void setAdCodeSharePoolCache() {
        this.removeMode(MODE_HIGH_ECPM_POOL_CACHE);
        this.removeMode(MODE_BOTTOM_AD_POOL_CACHE);
        this.addMode(MODE_AD_CODE_SHARE_POOL_CACHE);
    }

    public void setAdWorkerParams(AdWorkerParams params) {
        this.params = params;
    }

    public void setBestWaiting(long bestWaiting) {
        this.bestWaiting = bestWaiting;
    }

    public void setBottomAdPoolCache() {
        this.removeMode(MODE_HIGH_ECPM_POOL_CACHE);
        this.removeMode(MODE_AD_CODE_SHARE_POOL_CACHE);
        this.addMode(MODE_BOTTOM_AD_POOL_CACHE);
    }

    public void setCacheExpireTime(int time) {
        this.cacheExpireTime = time;
    }

    public void setCacheTime(long time) {
        this.cacheTime = time;
    }

    protected void setAdvertisersEvent() {
    }

    protected void setCurADSourceEcpmPrice(Double price) {
        this.curADSourceEcpmPrice = price;
        if (this.mStatisticsAdBean != null && price != null) {
            this.mStatisticsAdBean.setAdEcpm(price);
            this.mStatisticsAdBean.setAdEcpmReveal(price);
        }
    }

    public void setCurrentIndex(int index) {
        this.mCurrentIndex = index;
    }

    public void setHighEcpmPoolCache() {
        this.removeMode(MODE_AD_CODE_SHARE_POOL_CACHE);
        this.removeMode(MODE_BOTTOM_AD_POOL_CACHE);
        this.addMode(MODE_HIGH_ECPM_POOL_CACHE);
    }

    public void setImpressionOrder(int impressionOrder) {
        this.impressionOrder = impressionOrder;
    }

    public void setLimitConfig(PositionConfigBean model) {
        AdStatisticsReporter.applyLimitConfig(this.mStatisticsAdBean, model);
        this.mStatisticsAdBean.setUseLocalStg(model.isConfigFromCache());
        this.mStatisticsAdBean.setPredict(model.isAlgStrategy());
        this.mStatisticsAdBean.setPredictEcpm(model.getPredictEcpmMap());
        this.mStatisticsAdBean.setPredictId(model.getPredictId());
        this.mStatisticsAdBean.setAutoStrategyType(model.getAutoStrategyType());
    }

    public void setNeedRecordShowCount(boolean needRecordShowCount) {
        this.needRecordShowCount = needRecordShowCount;
    }

    public void setNextLoader(AdLoader nextLoader) {
        this.nextLoader = nextLoader;
    }

    /**
     * Also renames the log tag after the group's tag and the source type. The group must be
     * non-null, because its logTag is read.
     */
    public void setParentAdLoaderStratifyGroup(AdLoaderStratifyGroup parentAdLoaderStratifyGroup) {
        this.parentAdLoaderStratifyGroup = parentAdLoaderStratifyGroup;
        this.AD_LOG_TAG = parentAdLoaderStratifyGroup.logTag + "_" + source.getSourceType();
    }

    public void setPreLoader(AdLoader preLoader) {
        this.preLoader = preLoader;
    }

    public void setRequestConfigTimeCost(long requestConfigTimeCost) {
        this.mRequestConfigTimeCost = requestConfigTimeCost;
    }

    public void setSceneAdRequest(SceneAdRequest request) {
        this.mSceneAdRequest = request;
    }

    /**
     * Keeps the field and the statistics bean's session id in step.
     */
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
        this.mStatisticsAdBean.setSessionId(sessionId);
    }

    public void setStatisticsAdBean(StatisticsAdBean mStatisticsAdBean) {
        this.mStatisticsAdBean = mStatisticsAdBean;
    }

    /**
     * Links this loader to its worker and copies the worker's strategy type and request data into
     * statistics. The first matching type wins in the order 2, 3, 6, 4, 5, with "1" as the
     * default; unlike toCache, type zero maps to "1" here.
     */
    public void setTargetWorker(AdWorker worker, String secondSessionId) {
        this.mTargetWorker = worker;
        if (mTargetWorker.isStgTypeTwo()) {
            this.mStatisticsAdBean.setStgType("2");
        } else if (mTargetWorker.isStgTypeThree()) {
            this.mStatisticsAdBean.setStgType("3");
        } else if (mTargetWorker.isStgTypeSix()) {
            this.mStatisticsAdBean.setStgType("6");
        } else if (mTargetWorker.isStgTypeFour()) {
            this.mStatisticsAdBean.setStgType("4");
        } else if (mTargetWorker.isStgTypeFive()) {
            this.mStatisticsAdBean.setStgType("5");
        } else {
            this.mStatisticsAdBean.setStgType("1");
        }
        //追加上报字段
        this.mStatisticsAdBean.setTargetAdWorkerHashCode(worker.hashCode());
        this.mStatisticsAdBean.setLoadMode(mTargetWorker.getLoadMode());
        this.mStatisticsAdBean.setSourceRequestUpload(mTargetWorker.getSourceRequestUpload(secondSessionId));
        this.mStatisticsAdBean.setCachePrice(mTargetWorker.getCachePrice());
    }

    /**
     * 设置虚拟广告位请求模式
     */
    public void setVADPosIdRequest() {
        addMode(MODE_VAD_POS_ID_REQUEST);
    }

    public void show(Activity activity) {
        this.show(activity, -1);
    }

    /**
     * @param useStyle 指定展示样式，小于 0 时使用配置的样式
     */
    public void show(Activity activity, int useStyle) {
        mSpecifyAdStyle = useStyle;
        fillRealStatistics();
        int oldAdStyle = adStyle;
        if (mSpecifyAdStyle >= 0) {
            this.adStyle = mSpecifyAdStyle;
        }
        if (loadSucceed) {
            if (hasTransferShow) {
                LogUtils.logi(AD_LOG_TAG,
                        this.toString() + "cur adLoader hasTransferShow, showNext productADId：" + productADId + "，sceneAdId:" +
                                sceneAdId + ",positionId:" + positionId, isWriteLog);
                if (isCache() && parentAdLoaderStratifyGroup != null) {
                    this.parentAdLoaderStratifyGroup.show2(activity, useStyle);
                } else {
                    ErrorInfo error = new ErrorInfo();
                    error.setCode(503);
                    error.setMessage("该广告位已经展示过了");
                    this.onAdShowFailed(error);
                }
            } else {
                // Set before doShow runs, so a nested or repeated show() reaches the
                // hasTransferShow branch instead of showing twice.
                hasTransferShow = true;
                String poolType = null;
                if (mTargetWorker != null) {
                    poolType = mTargetWorker.getPoolType();
                    AdSourceBinder.create(this, mTargetWorker, AD_LOG_TAG).bind(mStatisticsAdBean, this);
                    LogUtils.logd(AD_LOG_TAG, "AdLoader 广告位：" + getSceneAdId() + ", 代码位：" + getPositionId() + " 广告完成出池，准备展示");
                    LogUtils.logi(AD_LOG_TAG,
                            this.toString() + " doShow productADId：" + productADId + "，sceneAdId:" +
                                    sceneAdId + ",positionId:" + positionId, isWriteLog);
                    if (this.parentAdLoaderStratifyGroup != null) {
                        LogUtils.logi(AD_LOG_TAG, this.parentAdLoaderStratifyGroup.logPrefix + "AdLoader开始展示，positionId：" + positionId, isWriteLog);
                    } else {
                        LogUtils.logi(AD_LOG_TAG, "AdLoader开始展示，positionId：" + positionId, isWriteLog);
                    }
                }
                AdWorker cacheWorker;
                if (getShowCacheAdWorker() != null) {
                    cacheWorker = getShowCacheAdWorker();
                } else {
                    cacheWorker = getTargetWorker();
                }
                // Reads the showing worker's pre-show time relative to its group's creation time.
                // At least one of showCacheAdWorker or mTargetWorker must be set at this point.
                mStatisticsAdBean.setBeforeShowTime(cacheWorker.getBeforeShowTime(cacheWorker.getAdLoaderStratifyGroup().getCreateTime()));
                this.preDoShow(activity);
                this.doShow(activity);
                BidRecordManager.getInstance().notifyShowed(sessionId, mSessionId, positionType);
                if (params != null) {
                    postDoShow(params.getBannerContainer(), positionType, new AdSourceType[]{AdSourceType.BANNER, AdSourceType.FEED});
                }
                // Runs after doShow, so the pool checks see the pools with this ad already taken
                // out.
                checkPushCache(poolType);
            }
        } else {
            LogUtils.logi(AD_LOG_TAG,
                    this.toString() + " showNext productADId：" + productADId + "，sceneAdId:" +
                            sceneAdId + ",positionId:" + positionId, isWriteLog);
            if (isCache() && parentAdLoaderStratifyGroup != null) {
                this.parentAdLoaderStratifyGroup.show2(activity, useStyle);
            } else {
                ErrorInfo error = new ErrorInfo();
                error.setCode(503);
                error.setMessage("该广告位已经展示过了");
                this.onAdShowFailed(error);
            }
        }
        adStyle = oldAdStyle;
    }

    /**
     * Records a failed impression once, with the error split into code and message. It is skipped
     * after a timeout and when there is no target worker or source. The impression type is "0" for
     * a strategy-zero worker and "1" otherwise.
     */
    protected void showFailStat(String errorMsg) {
        if (isTimeOut) {
            return;
        }

        if (this.hadShowFailStat) {
            return;
        }
        this.hadShowFailStat = true;
        if (this.mTargetWorker == null || this.getSource() == null) {
            return;
        }
        //错误信息拆分
        Pair<Integer, String> obtainCodeMsg = this.getCodeMsgFromMessage(errorMsg);
        int errCode = obtainCodeMsg.first;
        String errMsg = obtainCodeMsg.second;
        fillRealStatistics();
        String impressionType = "1";
        if (this.mTargetWorker.isStgTypeZero()) {
            impressionType = "0";
        }
        int impressionOrder = this.getImpressionOrder();
        this.mStatisticsAdBean.setImpressionType(impressionType); // 展示模式
        this.mStatisticsAdBean.setImpressionOrder(impressionOrder); // 广告展示次数排序
        this.mStatisticsAdBean.setFinishRequestTime(SystemClock.uptimeMillis()); // 广告展示结束时间
        AdWorker showAdWorkerTmp;
        if (this.getShowCacheAdWorker() != null) {
            showAdWorkerTmp = this.getShowCacheAdWorker();
        } else {
            showAdWorkerTmp = this.getTargetWorker();
        }
        AdStatisticsReporter.reportAdImpression(this.mStatisticsAdBean, showAdWorkerTmp.getImpressionData(), errCode, errMsg);
    }

    /**
     * Restarts the load timer at bestWaiting ms. When it fires it advances the chain, records a
     * 500 failure, and only then sets isTimeOut, so neither step is skipped.
     */
    protected void startCountTime() {
        this.resetLoadAdTimeOutHandler();
        this.timeOutHandler.postDelayed(() -> {
            this.loadNext();
            this.loadFailStat(500, "广告源加载超时");
            this.isTimeOut = true;
        }, this.bestWaiting);
    }

    /**
     * Never goes below 0, so extra decrements leave the count at 0.
     */
    void subCacheQuoteCount() {
        this.cacheQuoteCount--;
        if (this.cacheQuoteCount < 0) {
            this.cacheQuoteCount = 0;
        }
    }

    /**
     * Turns a loaded instance into a pool entry. It drops the context, listeners, parent group and
     * params so they are not kept alive, switches the mode to cached, and recomputes the strategy
     * type from mTargetWorker (including type zero as "0"). It returns this.
     */
    public AdLoader toCache() {
        this.context = null;
        if (this.nativeAdData != null) {
            this.nativeAdData.setAdListener(null);
        }
        if (this.adListener instanceof AdLoaderListener) {
            ((AdLoaderListener) this.adListener).sourceListener = null;
        }
        this.adListener = null;
        this.parentAdLoaderStratifyGroup = null;
        this.params = null;
        this.setIsCache();
        this.getStatisticsAdBean().setStgType("1");
        if (this.mTargetWorker != null) {
            if (this.mTargetWorker.isStgTypeTwo()) {
                this.getStatisticsAdBean().setStgType("2");
            } else if (this.mTargetWorker.isStgTypeThree()) {
                this.getStatisticsAdBean().setStgType("3");
            } else if (this.mTargetWorker.isStgTypeSix()) {
                this.getStatisticsAdBean().setStgType("6");
            } else if (this.mTargetWorker.isStgTypeFour()) {
                this.getStatisticsAdBean().setStgType("4");
            } else if (this.mTargetWorker.isStgTypeFive()) {
                this.getStatisticsAdBean().setStgType("5");
            } else if (this.mTargetWorker.isStgTypeZero()) {
                this.getStatisticsAdBean().setStgType("0");
            }
        }
        return this;
    }

    /**
     * Always records reqSessionId. Only cached or virtual-position instances are rebound: a new
     * wrapped listener is attached to the loader and the native ad, params are replaced and the
     * showing worker is stored. High-ecpm pool ads also record the worker's position as their pool
     * position.
     */
    public AdLoader toEntity(Context context, AdWorker cacheAdWorker, AdWorkerParams params, String reqSessionId, IAdListener2 adListener) {
        LogUtils.logd(AD_LOG_TAG, "AdLoader.toEntry, req_session_id " + reqSessionId + ", session_id " + this.sessionId);
        this.mStatisticsAdBean.setReqSessionId(reqSessionId);
        if (!this.isCache() && !this.isVADPosIdRequest()) {
            return this;
        }
        this.context = context;
        AdLoaderListener listenerWrapper = new AdLoaderListener(adListener);
        this.adListener = listenerWrapper;
        if (this.nativeAdData != null) {
            this.nativeAdData.setAdListener(listenerWrapper);
        }
        this.params = params;
        this.showCacheAdWorker = cacheAdWorker;

        if (isHighEcpmPoolCache() && showCacheAdWorker != null) {
            this.mStatisticsAdBean.setAdpoolAdposId(cacheAdWorker.getCurrentAdPosId());
        }
        return this;
    }

    /**
     * c2c 竞价时上报竞价结果及二价
     */
    protected void trackC2SBidResult(boolean result, AdLoader information) {
        // Reports only for client-side bidding. The second price is the other loader's ecpm times
        // 100, cast down to an int, so 12.345 becomes 1234; a missing other loader gives 0.
        if (isBiddingMode()) {
            if (!isBiddingModeS2s()) {
                int bidPriceSecondSet = information != null ? (int) (information.getEcpm() * 100) : 0;
                AdStatisticsReporter.reportBidResult(mStatisticsAdBean, result, bidPriceSecondSet);
            }
        }
    }

    /**
     * Reports the click to StatReporter with the extra and transparent fields. It also sends an
     * AdStatisticsReporter click when a target worker exists, and a UROI click event. Any
     * exception is printed and swallowed.
     */
    protected void doAdClickStatistics(SceneAdRequest sceneAdRequest, String codeId, String
            sourceType) {
        if (getSource() != null) {
            try {
                Map<String, Object> extra = getExtraStatistics();
                Map<String, Object> transparentExtra = getTransparentStatistics();
                StatReporter.getInstance(application).reportAdClick(sceneAdRequest, sourceType, codeId, adStyle, extra, transparentExtra);
                if (mTargetWorker != null) {
                    StatisticsAdBean adBean = getStatisticsAdBean();
                    adBean.setUnitRequestNum(mTargetWorker.getUnitRequestNum(sessionId));
                    adBean.setUnitRequestType(mTargetWorker.getUnitRequestType(sessionId));
                    AdStatisticsReporter.reportAdClick(mStatisticsAdBean);
                }
                StatReporter.getInstance(application).reportUroiAdEvent(mCsjCallbackId, positionId, UROIAdEnum.Operate.ad_click, getSource().getSourceType(), mEcpmPrice,
                        nativeAdData != null ? nativeAdData.getTitle() : null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports the show to StatReporter and, when a target worker exists, an impression with code
     * 200 using the showing worker's data. It also sends a UROI show event, plus the timed token
     * when the SDK asks for it. Exceptions are printed and swallowed so the show path continues.
     */
    protected void doAdShowStatistics(SceneAdRequest sceneAdRequest, String codeId, String
            sourceType) {
        if (getSource() != null) {
            try {
                Map<String, Object> extra = getExtraStatistics();
                Map<String, Object> transparentExtra = getTransparentStatistics();
                StatReporter.getInstance(application).reportAdShowWithExtras(sceneAdRequest, sourceType, codeId, adStyle, extra, transparentExtra);
                if (this.mTargetWorker != null) {
                    //上报广告展示事件
                    String impressionType = "1";
                    if (this.mTargetWorker.isStgTypeZero()) {
                        impressionType = "0";
                    }
                    int impressionOrder = this.getImpressionOrder();
                    this.mStatisticsAdBean.setImpressionType(impressionType); // 展示模式
                    this.mStatisticsAdBean.setImpressionOrder(impressionOrder); // 广告展示次数排序
                    AdWorker showAdWorkerTmp;
                    if (this.getShowCacheAdWorker() != null) {
                        showAdWorkerTmp = this.getShowCacheAdWorker();
                    } else {
                        showAdWorkerTmp = this.mTargetWorker;
                    }
                    AdStatisticsReporter.reportAdImpression(this.mStatisticsAdBean, showAdWorkerTmp.getImpressionData(), 200, "");
                }
                StatReporter.getInstance(application).reportUroiAdEvent(mCsjCallbackId, positionId, UROIAdEnum.Operate.ad_show, getSource().getSourceType(), mEcpmPrice,
                        nativeAdData != null ? nativeAdData.getTitle() : null);
                if (SceneAdSdk.shouldReportTimedToken()) {
                    TimedToken timedToken = SceneAdSdk.getTimedToken();
                    StatReporter.getInstance(application)
                            .reportRewardBackCallback(timedToken.getValue(), timedToken.getTimestamp());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
