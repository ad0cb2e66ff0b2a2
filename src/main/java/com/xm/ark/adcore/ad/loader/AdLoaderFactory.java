package com.xm.ark.adcore.ad.loader;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.config.AdConfigManager;
import com.xm.ark.adcore.ad.loader.config.GlobalConfigBean;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdSourceManager;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;
import com.xm.ark.base.common.ad.SceneAdRequest;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.List;

/**
 * 广告加载器工厂：
 * <ul>
 * <li>{@link #create(Builder)}：按广告位配置为AdWorker构建分层组链</li>
 * <li>{@link #create(LoadParams, PositionConfigBean.PositionConfigItem, GlobalConfigBean.PositionAdTypeConfig, PositionConfigFilter)}：
 * Bid算法/普通瀑布流分层组中，按代码位配置创建AdLoader</li>
 * <li>{@link #create(Params, PositionConfigBean.PositionConfigItem, GlobalConfigBean.PositionAdTypeConfig, DebugAdFilter)}：
 * 自动策略瀑布流中，按代码位配置创建AdLoader</li>
 * <li>{@link #createLoader}：按广告源反射创建单个AdLoader</li>
 * </ul>
 */
public class AdLoaderFactory {

    private static final String TAG = "xmscenesdk_AD_LOAD";

    /**
     * AdWorker构建分层组链的参数
     */
    public static class Builder {
        public String sessionId;
        public String productPosId;
        /**
         * 预加载/缓存池加载：只入缓存，不展示
         */
        public boolean fromPreload;
        public Context context;
        public AdWorker worker;
        public PositionConfigBean positionConfigBean;
        public SceneAdRequest request;
        /**
         * 从发起加载到拿到配置的时长
         */
        public long loadTake;
    }

    /**
     * 分层组(AdLoaderChain)创建AdLoader的参数
     */
    public static class LoadParams {
        public String sceneAdId;
        public boolean parallelMode;
        public AdWorkerParams adRequestParams;
        public PositionConfigBean positionConfig;
        public String sessionId;
        public long configTimeCost;
        public Context context;
        public AdWorker worker;
        public IAdListener listener;
    }

    /**
     * adLoader stays null whenever failReason is set. filtered separates a debug-filter rejection
     * from the other failures.
     */
    public static class LoadResult {
        @Nullable
        public AdLoader adLoader;
        /**
         * 没有创建AdLoader的原因
         */
        public String failReason;
        /**
         * 是否被调试过滤器过滤
         */
        public boolean filtered;
    }

    /**
     * 自动策略瀑布流创建AdLoader的参数
     */
    public static class Params {
        /**
         * 分层组的会话ID
         */
        public String adPosId;
        public boolean bidding;
        public Context context;
        public PositionConfigBean positionConfig;
        public String poolKey;
        public int bidType;
        public int segment;
        public AdWorker worker;
        public IAdListener listener;
    }

    /**
     * Unlike LoadResult, no reason is kept. A null loader with filtered false means a missing
     * item, a source that is not integrated, or an unsupported type.
     */
    public static class Result {
        @Nullable
        public AdLoader loader;
        public boolean filtered;
    }

    /**
     * 按广告源反射创建AdLoader，不支持的广告源/类型返回null
     */
    @Nullable
    public static AdLoader createLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem item,
                                        IAdListener listener, AdWorkerParams params, String sceneAdId) {
        // Thin pass-through so both create variants share one creation path.
        return AdComponentLoaderFactory.createLoader(context, adSource, item, listener, params, sceneAdId);
    }

    /**
     * 分层组按代码位创建AdLoader
     */
    public static LoadResult create(LoadParams params, PositionConfigBean.PositionConfigItem item,
                                    @Nullable GlobalConfigBean.PositionAdTypeConfig typeConfig,
                                    @Nullable PositionConfigFilter filter) {
        // Checks run in a fixed order: null item, debug filter, source not integrated, unsupported
        // type. Each returns early with a null loader and a reason.
        LoadResult result = new LoadResult();
        if (item == null) {
            result.failReason = "代码位配置为空";
            return result;
        }
        // The filter runs before the source lookup, so a filtered item is reported as filtered
        // even if its source is not integrated.
        if (filter != null && !filter.accept(item)) {
            result.filtered = true;
            result.failReason = "代码位[" + item.getAdId() + "]，广告源[" + item.getAdPlatform() + "]被调试过滤";
            return result;
        }
        AdSource adSource = AdSourceManager.getInstance().getAdSource(item.getAdPlatform());
        if (adSource == null) {
            result.failReason = "代码位[" + item.getAdId() + "]，广告源[" + item.getAdPlatform() + "]未接入";
            return result;
        }
        AdLoader loader = createLoader(params.context, adSource, item, params.listener, params.adRequestParams, params.sceneAdId);
        if (loader == null) {
            result.failReason = "代码位[" + item.getAdId() + "]，广告源[" + item.getAdPlatform() + "]，广告类型["
                    + item.getAdType() + "]不支持";
            return result;
        }
        setupLoader(loader, params.worker, params.sessionId, params.positionConfig, typeConfig);
        // Config time cost is set only on this path; the auto-strategy create does not set it.
        loader.setRequestConfigTimeCost(params.configTimeCost);
        result.adLoader = loader;
        return result;
    }

    /**
     * 自动策略瀑布流按代码位创建AdLoader
     */
    public static Result create(Params params, PositionConfigBean.PositionConfigItem item,
                                @Nullable GlobalConfigBean.PositionAdTypeConfig typeConfig,
                                @Nullable DebugAdFilter filter) {
        Result result = new Result();
        if (item == null) {
            return result;
        }
        if (filter != null && !filter.accept(item)) {
            result.filtered = true;
            return result;
        }
        AdSource adSource = AdSourceManager.getInstance().getAdSource(item.getAdPlatform());
        if (adSource == null) {
            LogUtils.logw(TAG, "代码位[" + item.getAdId() + "]，广告源[" + item.getAdPlatform() + "]未接入");
            return result;
        }
        // With no worker, the request params and sceneAdId passed on are both null.
        AdWorkerParams workerParams = params.worker != null ? params.worker.getParams() : null;
        String sceneAdId = params.worker != null ? params.worker.getPhysicalPosId2() : null;
        AdLoader loader = createLoader(params.context, adSource, item, params.listener, workerParams, sceneAdId);
        if (loader == null) {
            return result;
        }
        // 分层组的adPosId即本次请求的会话ID
        setupLoader(loader, params.worker, params.adPosId, params.positionConfig, typeConfig);
        // bidType is stored as text, e.g. 2 becomes "2".
        loader.getStatisticsAdBean().setBidType(String.valueOf(params.bidType));
        loader.getStatisticsAdBean().setAutoStrategyType(params.segment);
        result.loader = loader;
        return result;
    }

    /**
     * 按广告位配置为AdWorker构建分层组链，返回链头；配置为空时返回null
     */
    @Nullable
    public static AdLoaderStratifyGroup create(Builder builder) {
        PositionConfigBean config = builder.positionConfigBean;
        AdWorker worker = builder.worker;
        // An empty config is still built when it is a bid strategy, because that waterfall is
        // built later from the realtime bid request.
        if (worker == null || config == null || (config.isEmpty() && !config.isBidStrategy())) {
            return null;
        }
        // Shared template. Each group below starts from base.copy() and then sets its own
        // priority.
        ParameterAdLoaderStratifyGroup base = new ParameterAdLoaderStratifyGroup();
        base.setTargetWorker(worker);
        base.setAdProductID(builder.productPosId);
        base.setAdPositionID(worker.getPhysicalPosId());
        base.setListener(worker.getAdListener());
        base.setContext(builder.context);
        base.setAdWorkerParams(worker.getParams());
        base.setStgId(config.getStgId());
        base.setAdPositionType(config.getAdPositionType());
        base.setSessionId(builder.sessionId);
        base.setAutoStrategy(config.isAutoStrategy());
        base.setAutoStrategyId(config.getAutoStrategyId());
        base.setBidStrategy(config.isBidStrategy());
        ParameterAdLoaderStratifyGroup.CommonParams commonParams = new ParameterAdLoaderStratifyGroup.CommonParams();
        commonParams.setSceneAdRequest(builder.request);
        commonParams.setConfigTimeCost(builder.loadTake);
        base.setCommonParams(commonParams);

        GlobalConfigBean.PositionAdTypeConfig typeConfig = AdConfigManager.getInstance().getConfigByType(config.getAdPositionType());
        // With no config for this position type, the default config's overTime is the timeout.
        long timeout = typeConfig != null ? typeConfig.overTime : GlobalConfigBean.PositionAdTypeConfig.createDefault().overTime;

        // 瀑布流分层
        AdLoaderStratifyGroup waterfall = null;
        List<PositionConfigBean.PositionConfigItem> adConfig = config.getAdConfig();
        // Auto strategy takes precedence over bid strategy and plain ad items when choosing the
        // waterfall type.
        if (config.isAutoStrategy()) {
            ParameterAdLoaderStratifyGroup parameter = base.copy();
            parameter.setPriorityS(1);
            // fromPreload picks the cache-pushing group instead of the compare group.
            waterfall = builder.fromPreload ? new PushCacheGroupLoader(parameter, config) : new CompareGroupLoader(parameter, config);
            waterfall.setTimeout(timeout);
        } else if (config.isBidStrategy() || (adConfig != null && !adConfig.isEmpty())) {
            ParameterAdLoaderStratifyGroup parameter = base.copy();
            // The first item's priority is used; with no items (bid strategy) it is 1.
            parameter.setPriorityS(adConfig != null && !adConfig.isEmpty() ? adConfig.get(0).getPriorityS() : 1);
            AdLoaderChain chain = builder.fromPreload ? new BidPushCacheGroup(parameter, config) : new BidCompareGroup(parameter, config);
            chain.setTimeout(timeout);
            // Bid算法策略的瀑布流配置由竞价组实时请求，拿到后再构建
            if (!config.isBidStrategy()) {
                chain.startWithConfig(config);
            }
            waterfall = chain;
        }

        // 竞价分层
        List<PositionConfigBean.PositionConfigItem> bidConfigs = config.getBidConfigs();
        boolean hasBidding = bidConfigs != null && !bidConfigs.isEmpty();
        // With no bidding items and no bid strategy, the waterfall is the head. It may be null.
        if (!hasBidding && !config.isBidStrategy()) {
            return waterfall;
        }
        ParameterAdLoaderStratifyGroup parameter = base.copy();
        // Bidding is priority 0, ahead of the waterfall groups set to 1 or the first item's
        // priority.
        parameter.setPriorityS(0);
        AdLoaderContext bidding = builder.fromPreload ? new BiddingCacheGroup(parameter) : new BiddingAdLoaderStratifyGroup(parameter);
        bidding.setTimeout(timeout);
        // The waterfall may be null here, leaving the bidding group with no parent.
        bidding.setParentGroup(waterfall);
        // Timer choice order: realtime for bid strategy, dynamic for auto strategy, fallback
        // otherwise.
        if (config.isBidStrategy()) {
            bidding.setBiddingTimer(new RealtimeBidStrategy(bidding));
        } else if (config.isAutoStrategy()) {
            bidding.setBiddingTimer(new DynamicBidStrategy(bidding));
        } else {
            bidding.setBiddingTimer(new BiddingFallbackStrategy(bidding));
        }
        if (waterfall != null) {
            // 瀑布流的比价事件通知竞价组
            waterfall.addObserver(bidding);
        }
        if (hasBidding) {
            // 竞价代码位的AdLoader按分层组的参数创建，与瀑布流分层相同
            AdLoaderChain loaders = new BidCompareGroup(parameter, config);
            loaders.positionConfig = config;
            // The debug filter applies only when the SDK runs in debug mode.
            PositionConfigFilter filter = com.xm.ark.adcore.core.SceneAdSdk.isDebug() ? new DebugAdFilter() : null;
            for (PositionConfigBean.PositionConfigItem item : bidConfigs) {
                // Items that are filtered or fail to create are skipped, and their reason is
                // dropped.
                AdLoader loader = loaders.loadAdItem(item, filter).adLoader;
                if (loader != null) {
                    bidding.addAdLoader2(loader);
                }
            }
        }
        // When bidding exists, the bidding group is returned as the head and the waterfall hangs
        // off it as its parent.
        return bidding;
    }

    /**
     * 补充加载器的请求信息：所属AdWorker、会话、广告位配置与缓存有效期
     */
    private static void setupLoader(AdLoader loader, @Nullable AdWorker worker, @Nullable String sessionId,
                                    @Nullable PositionConfigBean positionConfig,
                                    @Nullable GlobalConfigBean.PositionAdTypeConfig typeConfig) {
        // An empty sessionId is not set on the loader, but it is still passed to setTargetWorker.
        if (!TextUtils.isEmpty(sessionId)) {
            loader.setSessionId(sessionId);
        }
        if (worker != null) {
            loader.setTargetWorker(worker, sessionId);
        }
        if (positionConfig != null) {
            loader.setLimitConfig(positionConfig);
        }
        // An expireTime of zero or below leaves the loader's own cache expiry unchanged.
        if (typeConfig != null && typeConfig.expireTime > 0) {
            loader.setCacheExpireTime(typeConfig.expireTime);
        }
    }
}
