/*
 * Drives loading, caching and showing of ads for one ad position. The constructor resolves the
 * given id to a physical position id, through the product-id mapping when the id is a known
 * product id. Each public load entry point resets the `flags` bitmask to one mode and calls
 * `doLoad`. For a plain load, `doLoad` first tries cached loaders from the high-eCPM, share and
 * default pools, and otherwise requests the position config with a `ConfigCallback`. The high-eCPM
 * and fallback modes instead replay a config the caller supplied. `ConfigCallback.onConfigLoaded`
 * stores the position data, reports config statistics, builds and starts the loader chain, and
 * posts a timeout that releases the loading lock. Listener events pass through a `MultiAdListener`
 * wrapper that ends the load, and `reportUnit` reports per-session statistics from `unitStats` and
 * then moves this worker's cache entries into a shared pool.
 */
package com.xm.ark.adcore.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ToastUtils;
import com.xm.ark.adcore.ad.controller.AdConfigRequester;
import com.xm.ark.adcore.ad.controller.AdRequestParams;
import com.xm.ark.adcore.ad.data.AdData2;
import com.xm.ark.adcore.ad.data.HighEcpmPositionConfigBean;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.listener.AdConfigListener;
import com.xm.ark.adcore.ad.listener.MultiAdListener;
import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.loader.AdLoaderContext;
import com.xm.ark.adcore.ad.loader.AdLoaderFactory;
import com.xm.ark.adcore.ad.loader.AdLoaderStratifyGroup;
import com.xm.ark.adcore.ad.loader.BottomAdPoolManager;
import com.xm.ark.adcore.ad.loader.CacheGroup;
import com.xm.ark.adcore.ad.loader.HighEcpmPoolFiller;
import com.xm.ark.adcore.ad.loader.ParameterAdLoaderStratifyGroup;
import com.xm.ark.adcore.ad.loader.cache.AdCachePool;
import com.xm.ark.adcore.ad.loader.cache.ConfigCache;
import com.xm.ark.adcore.ad.loader.cache.ICacheOperate;
import com.xm.ark.adcore.ad.loader.config.AdConfigManager;
import com.xm.ark.adcore.ad.loader.config.GlobalConfigBean;
import com.xm.ark.adcore.ad.loader.manager.AdSourceManager;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.ad.statistics.bean.SessionInfo;
import com.xm.ark.adcore.ad.statistics.bean.StatisticsAdBean;
import com.xm.ark.adcore.ad.statistics.bean.UnitStat;
import com.xm.ark.adcore.core.bean.AdCacheBidParams;
import com.xm.ark.adcore.core.bean.ErrorInfo;
import com.xm.ark.adcore.core.bean.FillResult;
import com.xm.ark.adcore.core.managers.BidRecordManager;
import com.xm.ark.base.common.ad.SceneAdPath;
import com.xm.ark.base.common.ad.SceneAdRequest;
import com.xm.ark.base.utils.IdUtils;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.statistics.StatReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.AdStatisticsReporter;
import unnamed.AsyncRunner;
import unnamed.PriorityComparator;
import unnamed.TaskExecutor;

/**
 * Holds state for a single ad position across repeated loads. `flags` is reset by every load entry
 * point, while `loaderChain`, `virtualPosId`, `positionType` and `cachePoolKey` persist until a
 * new config or a bound cached loader overwrites them.
 */
public class AdWorker {
    @Deprecated
    public static final String LOG_TAG = "xmscenesdk";

    // Flag constants for state tracking
    private static final int FLAG_LOAD = 1;
    private static final int FLAG_PRELOAD = 2;
    /**
     * Set by `loadWithCacheInfo`; both `isCachePool` and `isCachePoolFlagSet` test this bit.
     */
    private static final int FLAG_PREFETCH = 4;
    /**
     * Set by `loadWithLoader`; `doLoad` and `onConfigLoaded` then start `pendingLoader` instead of
     * building a chain from config.
     */
    private static final int FLAG_SHARED_LOADER = 8;
    private static final int FLAG_FILL = 16;
    /**
     * Set by the `loadOverflow` variants; `fillPreloadType` treats it like `FLAG_PRELOAD` when
     * choosing a preload type.
     */
    private static final int FLAG_OVERFLOW = 32;
    private static final int FLAG_HIGH_ECPM = 64;
    private static final int FLAG_PUSH_CACHE = 128;
    /**
     * Combined with `FLAG_PRELOAD` or `FLAG_OVERFLOW` to give preload type 1; takes precedence
     * over `FLAG_CACHE_MODE` in `fillPreloadType` and `getLoadModeCode`.
     */
    private static final int FLAG_RENDER_SHARED = 256;
    private static final int FLAG_CACHE_MODE = 512;
    /**
     * Set by `loadWithBidResult`; routes `doLoad` to `fillBottomPoolMode` and
     * `getCacheOperate`/`saveToPool` to the bottom pool.
     */
    private static final int FLAG_FALLBACK_POOL = 1024;

    /**
     * Loader handed over by `loadWithLoader`; wrapped in a `CacheGroup` and started with its own
     * session id rather than a fresh one.
     */
    private AdLoader pendingLoader;
    /**
     * Key used to move this worker's loaders into and out of the pools. It is the effective
     * position id for normal loads and the position-type string for high-eCPM and fallback loads.
     * When `findCachedLoader` picks a loader, it becomes the key of the pool that loader came
     * from.
     */
    protected String cachePoolKey;
    private int positionType;
    private String positionTypeName;
    /**
     * Bid data of an already cached ad, supplied by `loadWithCacheInfo`. Its eCPM becomes
     * `getCachePrice`, and `reportUnit` copies its fields for prefetch workers.
     */
    private AdCacheBidParams cacheInfo;
    private HighEcpmPositionConfigBean.HighEcpmPositionConfigItem highEcpmItem;
    /**
     * Config result replayed by `fillBottomPoolMode`; a null result or null config fails the load
     * immediately.
     */
    private FillResult fillResult;
    /**
     * Caller-supplied start time used as the config start of a high-eCPM fill, so reported config
     * duration includes time spent before this worker was called.
     */
    private long highEcpmStartTime;
    /**
     * Used instead of the current clock as the finish time in config reports when in high-eCPM
     * mode.
     */
    private long highEcpmEndTime;
    private long loadEndTime;
    /**
     * Bitmask of `FLAG_*` values. Each load entry point clears it before setting its own bits;
     * `markMGetFlag` adds `FLAG_FILL` on top without clearing.
     */
    private int flags = 0;
    private StringBuilder debugLog;
    /**
     * Null when the id passed to the constructor was not a known product id; `getConfigPositionId`
     * and `getConfigSceneType` rely on that.
     */
    private final String productPosId;
    private final String physicalPosId;
    private String virtualPosId;
    /**
     * Set by `markLoadFinished` and cleared just before a chain starts in `onConfigLoaded`;
     * `releaseLoadLock` skips the timeout notification while it is true.
     */
    private boolean stopped;
    /**
     * Extra listeners fed into the `MultiAdListener`; a copy-on-write list lets `addListener` run
     * while callbacks iterate it.
     */
    private List<IAdListener> listeners = new CopyOnWriteArrayList<>();
    private MultiAdListener listener;
    /**
     * Per-session statistics keyed by session id, created lazily by `getUnitStat`, so most session
     * getters create an entry as a side effect.
     */
    private final Map<String, UnitStat> unitStats = new ConcurrentHashMap<>();
    private AdWorkerParams params;
    private Context context;
    /**
     * Atomic because `runDestroy` runs on a work thread while listener callbacks and
     * `ConfigCallback` check it from other threads.
     */
    private final AtomicBoolean destroyed = new AtomicBoolean();
    /**
     * Set when a cached loader is bound here, and also on the worker that originally loaded that
     * loader.
     */
    private boolean loaderAssigned;
    /**
     * Set by the wrapper's `onAdClosed` and cleared when a new chain replaces the old one; only
     * read by the debug duplicate-load warning.
     */
    private boolean listenerClosed;
    /**
     * Head of a linked list of stratify groups walked through `getNextGroup`; `getCurrentLoader`,
     * `isReady` and `showAd` all delegate to it.
     */
    private AdLoaderStratifyGroup loaderChain;
    private String logTag;
    /**
     * Guards against overlapping normal loads. `doLoad` takes it by compare-and-set;
     * `markLoadFinished` or the timeout in `releaseLoadLock` releases it.
     */
    private final AtomicBoolean loadingFlag;
    private final MTrackReporter statsHelper;
    private SceneAdRequest request;
    /**
     * Main-looper handler carrying only the load timeout; `removeCallbacksAndMessages(null)`
     * cancels it.
     */
    private final Handler mainHandler;
    private long loadStartTime;
    private ICacheOperate cacheOperate;
    /**
     * Becomes true when a failure message equals the all-sources-failed text. `isAdNoFill` returns
     * it whatever session id is passed.
     */
    private volatile boolean noFill;
    /**
     * Reported by `isStgTypeZero`; set from `isLocalCacheConfig` when a cached loader is bound and
     * from `isConfigFromCache` when a config arrives.
     */
    private volatile boolean configFromCache;
    /**
     * Caches the per-session sampling decision of `getSourceRequestUpload`, so one session gets
     * one answer.
     */
    private final Map<String, Boolean> sourceRequestUploads = new ConcurrentHashMap<>();

    /**
     * Same as the full constructor with no params and no caller listener; the wrapper is still
     * built, so `listener` is non-null.
     */
    public AdWorker(Context context, @NonNull SceneAdRequest adPathway) {
        this(context, adPathway, null, null);
    }

    public AdWorker(Context context, @NonNull SceneAdRequest adPathway, AdWorkerParams params) {
        this(context, adPathway, params, null);
    }

    /**
     * The id is resolved once here and the id fields are final. `logTag` and the `MTrackReporter`
     * are keyed by the physical position id.
     */
    public AdWorker(Context context, @NonNull SceneAdRequest adPathway, AdWorkerParams params, IAdListener listener) {
        this.context = context;
        mainHandler = new Handler(Looper.getMainLooper());
        AdConfigManager cm = AdConfigManager.getInstance();
        final String sceneAdId = adPathway.getAdProductId();
        // A known product id is mapped to its physical position. Any other id is used as the
        // physical id directly, and `productPosId` stays null.
        if (cm.hasProductId(sceneAdId)) {
            // 输入了真实的产品位
            this.productPosId = sceneAdId;
            this.physicalPosId = AdConfigManager.getInstance().mapProductIdToPosId(productPosId);
        } else {
            this.productPosId = null;
            this.physicalPosId = adPathway.getAdProductId();
        }
        this.params = params;
        // Must run before any load, because every path reports through `listener`. The `listeners`
        // field is initialised at declaration, before this line runs.
        wrapListener(listener);
        this.request = adPathway;
        this.logTag = LOG_TAG + "_AD_LOAD_" + physicalPosId;
        loadingFlag = new AtomicBoolean(false);
        statsHelper = new MTrackReporter(physicalPosId);
        noFill = false;
    }

    /**
     * ORs in one bit; for example `FLAG_CACHE_MODE | FLAG_PRELOAD` gives 514, which
     * `getLoadModeCode2` prints as "1000000010".
     */
    private void addFlag(int flag) {
        flags |= flag;
    }

    /**
     * The first matching mode wins: prefetch gives type 3, high-eCPM gives 4, and preload or
     * overflow gives 1 with render-shared, 2 with cache mode, else 0; a plain load gives 0. For
     * example, `preloadCacheMode` sets 514, which gives type 2.
     */
    private void fillPreloadType(StatisticsAdBean bean, SessionInfo sessionInfo) {
        // 更新MGet的sessionId
        bean.setMSessionId(sessionInfo.getSessionId());
        if (isCachePool()) {
            bean.setPreloadType(3);
        } else if (isHighEcpmPool()) {
            // 高价广告池
            bean.setPreloadType(4);
        } else if (isPreloadFlagSet() || isOverflowPool()) {
            if (isRenderSharedFlagSet()) {
                bean.setPreloadType(1);
            } else if (isCacheModeFlagSet()) {
                bean.setPreloadType(2);
            } else {
                bean.setPreloadType(0);
            }
        } else {
            bean.setPreloadType(0);
        }
    }

    /**
     * Only builds the chain; `onConfigLoaded` starts it. When the config has neither an ad config
     * nor a bid strategy, it returns early and leaves `loaderChain` as it was.
     */
    private void buildAndStartLoader(String sessionId, PositionConfigBean positionConfigBean) {
        if (positionConfigBean.getAdConfig() == null &&
                !positionConfigBean.isBidStrategy()) {
            return;
        }

        // The previous chain is destroyed before being replaced. In debug builds a warning fires
        // when its loader was neither shown nor closed, since that ad would then lose its
        // callbacks.
        if (loaderChain != null) {
            if (SceneAdSdk.isDebug()) {
                AdLoader adLoader = getCurrentLoader();
                if (adLoader != null && !adLoader.isHasTransferShow() && !listenerClosed) {
                    LogUtils.loge(logTag, "重复调用androidx.core.support.adcore.core.AdWorker.load，须在androidx.core.support.adcore.core.IAdListener.onAdClosed中调用");
                    LogUtils.loge(logTag, "当前AdWorker未走完一个广告展示周期，重复调用androidx.core.support.adcore.core.AdWorker.load，会导致当前展示的广告源无回调，请调整至androidx.core.support.adcore.core.IAdListener.onAdClosed中调用androidx.core.support.adcore.core.AdWorker.load");
                    ToastUtils.showShort(("重复调用AdWorker.load，须在onAdClosed中调用"));
                }
            }
            listenerClosed = false;
            loaderChain.destroy();
        }
        // `loadStartTime` is set only in the normal branch of `doLoad`, so in high-eCPM and
        // fallback modes this measures from an earlier normal load, or from 0 if there was none.
        long loadTake = SystemClock.uptimeMillis() - loadStartTime;

        // Any pool or preload mode marks the chain as preload; a plain `load()` and
        // `loadWithLoader` give false.
        boolean fromPreload = isPreloadFlagSet() || isCachePool() || isOverflowPool() || isHighEcpmPool();
        fromPreload = fromPreload || isFallbackPoolFlagSet();

        AdLoaderFactory.Builder builder = new AdLoaderFactory.Builder();
        builder.sessionId = sessionId;
        builder.productPosId = productPosId;

        builder.fromPreload = fromPreload;
        builder.context = context;
        builder.worker = this;
        builder.positionConfigBean = positionConfigBean;
        builder.request = request;
        builder.loadTake = loadTake;

        this.loaderChain = AdLoaderFactory.create(builder);
    }

    /**
     * Queries up to three pools and keeps the loader with the highest eCPM. For example, with high
     * 5.0, share 8.0 and default 6.0, the inner pick keeps share 8.0 and the outer pick keeps
     * share 8.0 over default. The chosen loader's source decides `cachePoolKey`.
     */
    private AdLoader findCachedLoader(PositionConfigBean positionConfigBean) {
        String effectivePositionId = getEffectivePosId();
        String positionKey = getPositionTypeKey();
        String positionStringKey = getPositionTypeString();
        AdLoader highEcpmBestLoader = null;
        // The high-eCPM pool is consulted only when `HighEcpmPoolFiller` enables it for this
        // position and config.
        boolean supportHighEcpmPool = HighEcpmPoolFiller.getInstance().isHighPoolEnabled(physicalPosId, positionConfigBean);

        // 1. 高价缓存广告池取广告
        if (supportHighEcpmPool) {
            LogUtils.logi(logTag, "支持从高价广告池获取广告");
            highEcpmBestLoader = AdCachePool.getHighEcpmPool().obtainHighEcpmLoader(positionKey, false);
            if (highEcpmBestLoader != null) {
                LogUtils.logi(logTag, "高价广告池中查询广告 " + highEcpmBestLoader.getPositionId());
                LogUtils.logi(logTag, "高价广告池中查询广告ECPM " + highEcpmBestLoader.getEcpm());
            } else {
                LogUtils.logi(logTag, "高价广告池无缓存广告");
                // 填充高价广告池
                HighEcpmPoolFiller.getInstance().fillPoolByType(positionKey);
            }
        } else {
            LogUtils.logi(logTag, "不支持从高价广告池查询广告");
        }

        // 2. 共享缓存池取广告
        AdLoader shareBestLoader = AdCachePool.getPlainPool().takeLoader(positionStringKey, getLogTag2(), getPhysicalPosId2(), false);
        // Tells whether the plain pool holds a loader for this effective id and type. Without it,
        // a loader found only in the share pool is discarded below.
        boolean isAutoConfigPriorityType = AdCachePool.getPlainPool().hasLoader(effectivePositionId, positionStringKey);
        if (shareBestLoader != null) {
            LogUtils.logi(logTag, "共享广告池中查询广告 " + shareBestLoader.getPositionId());
            LogUtils.logi(logTag, "共享广告池中查询广告ECPM " + shareBestLoader.getEcpm());
        } else {
            LogUtils.logi(logTag, "共享广告池无缓存广告");
        }

        AdLoader defaultBestLoader = null;
        // 3. 普通缓存池取广告
        if (positionConfigBean.isEnableCache()) {
            LogUtils.logi(logTag, "广告池配置支持缓存");
            defaultBestLoader = AdCachePool.getDefaultPool().peekMainLoader(effectivePositionId);
            if (defaultBestLoader != null) {
                LogUtils.logi(logTag, "普通广告池中查询广告 " + defaultBestLoader.getPositionId());
                LogUtils.logi(logTag, "普通广告池中查询广告ECPM " + defaultBestLoader.getEcpm());
            } else {
                LogUtils.logi(logTag, "普通广告池无缓存广告");
            }
        } else {
            LogUtils.logi(logTag, "广告池配置不支持缓存，不从普通缓存池获取广告");
        }

        // 一次性只能返回一个广告
        AdLoader theLastBestLoader = pickHigherEcpm(defaultBestLoader, pickHigherEcpm(highEcpmBestLoader, shareBestLoader));

        // For example, if only the share pool returned a loader and `hasLoader` was false, the
        // result is dropped and the caller requests config from the network instead.
        if (highEcpmBestLoader == null && defaultBestLoader == null &&
                !isAutoConfigPriorityType) {
            // 高价池和普通池都没有缓存，且共享池不可用时，不使用缓存
            theLastBestLoader = null;
        }

        if (theLastBestLoader != null) {
            // When a high-eCPM candidate lost, its own eCPM and the winner's are recorded on its
            // statistics bean.
            if (highEcpmBestLoader != null && highEcpmBestLoader != theLastBestLoader) {
                highEcpmBestLoader.getStatisticsAdBean().setAdPoolCachePlacementEcpm(highEcpmBestLoader.getEcpm());
                double winEcpm = theLastBestLoader.getEcpm();
                highEcpmBestLoader.getStatisticsAdBean().setWinAdPoolCachePlacementEcpm(winEcpm);
            }
            LogUtils.logi(logTag, "最终加载的缓存广告位 " + theLastBestLoader.getPositionId());
            theLastBestLoader.addCacheQuoteCount();
            // From here `cachePoolKey` follows the pool that supplied the winner, so `saveToPool`
            // and the destroyed-worker path in `onAdLoaded` use that pool's key. The high-eCPM and
            // share keys are both the position-type string.
            if (theLastBestLoader.isHighEcpmPoolCache()) {
                cachePoolKey = positionKey;
            }
            if (theLastBestLoader.isAdCodeSharePoolCache()) {
                cachePoolKey = positionStringKey;
            }
            // A loader from the default pool is keyed by the effective position id.
            if (!theLastBestLoader.isHighEcpmPoolCache() && !theLastBestLoader.isAdCodeSharePoolCache()) {
                cachePoolKey = effectivePositionId;
            }
            return theLastBestLoader;
        }
        return null;
    }

    /**
     * Returns the non-null argument when the other is null, and `oldOne` when the eCPMs are equal.
     */
    private AdLoader pickHigherEcpm(AdLoader oldOne, AdLoader newOne) {
        if (newOne != null) {
            return (oldOne != null && oldOne.getEcpm() >= newOne.getEcpm()) ? oldOne : newOne;
        }
        return oldOne;
    }

    /**
     * Runs on a work thread via `destroyAsync`. `destroyed` is set first so in-flight callbacks
     * see it, and the wrapper's inner listener is detached so the caller gets no more events.
     */
    private void runDestroy() {
        LogUtils.logd(logTag, AdWorker.this + " 执行了destroy");
        this.destroyed.set(true);
        if (listener != null) {
            // 置空引用，防止回调
            listener.setListener(null);
        }
        // The loader is destroyed on the UI thread only when `AdWorkerCache` allows it and the ad
        // has already been shown. An unshown loader is left alone, and `onAdLoaded` may later
        // return it to a pool.
        AdLoader loader = getCurrentLoader();
        if (loader != null) {
            if (!AdWorkerCache.getInstance().canBeDestroyed(this)) {
                LogUtils.logd(logTag, AdWorker.this + " 虚拟广告位在用，别回收广告");
            } else if (loader.isHasTransferShow()) {
                LogUtils.logd(logTag, AdWorker.this + " 销毁广告 " + loader);
                AsyncRunner.runInUiThread(() -> destroyLoader(loader));
            }
        }
        // After this, `copyWorker` falls back to the application context, and `ConfigCallback`
        // returns early because `destroyed` is set.
        this.context = null;
        this.params = null;
    }

    /**
     * A null loader is ignored; otherwise the loader itself is destroyed, not its group.
     */
    private void destroyLoader(AdLoader loader) {
        if (loader == null) {
            return;
        }

        loader.getParentAdLoaderStratifyGroup();
        loader.destroy();
    }

    private void reportShowError(ErrorInfo errorInfo) {
        statsHelper.onAdShowFailed(this, getCurrentLoader(), errorInfo);
    }

    /**
     * Skipped after destroy or before any chain exists. The first-show record and the show-start
     * report go out before the chain is asked to show, with index -1 from the default show
     * methods.
     */
    private void showAd(Activity activity, int id) {
        if (!isDestroyed()) {
            if (loaderChain != null) {
                statsHelper.recordFirstShow(AdWorker.this, physicalPosId, loaderChain.getAdPosId2());

                AdStatisticsReporter.reportMShowStart(physicalPosId, loaderChain.getAdPosId2());
                loaderChain.show2(activity, id);
            }
        }
    }

    /**
     * Replays the config carried in `fillResult` under a new session id with the clock started
     * now. A successful config goes to `onConfigLoaded`, a failed one to `onLoadFailed` with code
     * -1, and a missing one fails the listener directly.
     */
    private void fillBottomPoolMode() {
        LogUtils.logd(logTag, "startFillBottomAdPoolMode");
        if (fillResult != null && fillResult.getConfig() != null) {
            String sessionId = IdUtils.generateId();
            getUnitStat(sessionId).setConfigStartTime(SystemClock.uptimeMillis());
            if (fillResult.getConfig().isSuccess()) {
                new ConfigCallback(this, sessionId).onConfigLoaded(fillResult.getConfig());
            } else {
                new ConfigCallback(this, sessionId).onLoadFailed(-1, fillResult.getConfig().errorMsg);
            }
        } else {
            if (listener != null) {
                listener.onAdFailed("填充兜底广告池配置为空");
            }
        }
    }

    /**
     * Same replay for the high-eCPM item, except the config start time is the caller's
     * `highEcpmStartTime`.
     */
    private void fillHighEcpmPool() {
        if (highEcpmItem != null) {
            String sessionId = IdUtils.generateId();
            getUnitStat(sessionId).setConfigStartTime(highEcpmStartTime);
            if (highEcpmItem.isSuccess()) {
                new ConfigCallback(this, sessionId).onConfigLoaded(highEcpmItem);
            } else {
                new ConfigCallback(this, sessionId).onLoadFailed(-1, highEcpmItem.errorMsg);
            }
        } else {
            if (listener != null) {
                listener.onAdFailed("填充高价值广告池配置为空");
            }
        }
    }

    /**
     * `doLoad` posts this to `TaskExecutor`, which hops back to the UI thread, so `ConfigCallback`
     * runs on the UI thread in this mode.
     */
    private void fillHighEcpmPoolAsync() {
        AsyncRunner.runInUiThread(this::fillHighEcpmPool);
    }

    private void fillBottomPoolAsync() {
        AsyncRunner.runInUiThread(this::fillBottomPoolMode);
    }

    /**
     * Guards run in order: SDK initialised, not destroyed, global config refresh, closed-position
     * check. Then it branches on the mode bits: high-eCPM, fallback, or the normal path.
     */
    private void doLoad() {
        if (!SceneAdSdk.isInitialized()) {
            if (listener != null) {
                listener.onAdFailed("pleases init sdk first");
            }
            return;
        }
        if (isDestroyed()) {
            LogUtils.loge(logTag, "AdWorker 已经执行destroy() 了");
            return;
        }
        boolean hasGlobalConfig = AdConfigManager.getInstance().isConfigLoaded();
        boolean globalConfigExpired = ConfigCache.isGlobalConfigExpired();
        // The global config refresh is fire-and-forget; this load continues with whatever config
        // is cached now.
        if (!hasGlobalConfig || globalConfigExpired) {
            if (!hasGlobalConfig) {
                LogUtils.logd(LOG_TAG + "_AD_LOAD_cache", "由广告请求触发，重新拿全局配置");
            } else {
                LogUtils.logd(LOG_TAG + "_AD_LOAD_cache", "由广告请求触发，过期刷新全局配置");
            }
            // 本次访问没有请求全局配置，或者全局配置已经过期
            if (!AdConfigManager.getInstance().isConfigLoading()) {
                AdConfigManager.getInstance().requestGlobalConfig();
            } else {
                LogUtils.logw(LOG_TAG + "_AD_LOAD_cache", "全局配置请求中，不需要重复请求");
            }
        }

        List<String> closePosIds = null;
        GlobalConfigBean globalConfigBean = ConfigCache.getGlobalConfig();
        if (globalConfigBean != null) {
            closePosIds = globalConfigBean.closePositionList;
        }
        LogUtils.logd(logTag, "服务器下发的关闭广告位列表：" + GlobalConfigBean.listToString(closePosIds));
        // A position on the server's close list fails straight away without touching `loadingFlag`
        // or the tracking state.
        if (closePosIds != null && closePosIds.size() > 0 && closePosIds.contains(physicalPosId)) {
            LogUtils.logw(logTag, "=========================该广告位服务器已配置为[关闭]，不再发起广告请求===========================");
            if (listener != null) {
                listener.onAdFailed("该广告位服务器已配置为[关闭]，不再发起广告请求");
            }
            return;
        }
        // 重置MTrack
        statsHelper.reset();

        if (isHighEcpmPool()) {

            LogUtils.logd(logTag, "AdWorker 开始填充高价池广告位：" + physicalPosId);
            TaskExecutor.getInstance().execute(AdWorker.this::fillHighEcpmPoolAsync);

        } else if (isFallbackPoolFlagSet()) {

            LogUtils.logd(logTag, "AdWorker 开始填充兜底池广告位：" + physicalPosId);
            TaskExecutor.getInstance().execute(AdWorker.this::fillBottomPoolAsync);

        } else {
            // 普通模式
            loadStartTime = SystemClock.uptimeMillis();
            // May be null on the first load of a position, in which case the bid strategy type
            // defaults to 0 and the cache shortcut below is skipped.
            PositionConfigBean cachePositionConfig = ConfigCache.getPositionConfig(physicalPosId);
            int cacheBidStrategyType = (cachePositionConfig != null ? cachePositionConfig.getBidStrategyType() : 0);
            LogUtils.logd(logTag, "当前代码位[" + getLogTag2() + "]请求模式为：" + cacheBidStrategyType);

            // A fresh session id per call; all `UnitStat` and statistics for this load are keyed
            // by it.
            String sessionId = IdUtils.generateId();

            // Only a plain `load()` reports a start event, joins the virtual-position queue, and
            // tries pooled loaders before asking for config.
            if (isLoadFlagSet()) {
                StatisticsAdBean startData = new StatisticsAdBean();
                startData.setAdPosId(physicalPosId);
                startData.setSessionId(sessionId);

                AdStatisticsReporter.reportMustangAdStart(startData);

                if (cachePositionConfig != null) {
                    virtualPosId = cachePositionConfig.getVAdPosId();
                    positionType = cachePositionConfig.getAdPositionType();
                    positionTypeName = cachePositionConfig.getAdPositionTypeName();
                    statsHelper.bindPositionConfig(cachePositionConfig, sessionId);
                    // Set before findCachedLoader, which may overwrite it with the key of the pool
                    // its loader came from.
                    cachePoolKey = getEffectivePosId();
                    // If `AdWorkerCache.enqueue` returns true, another worker is already loading
                    // the same virtual position. This worker then returns without taking the
                    // loading lock; otherwise it continues as the host.
                    if (!TextUtils.isEmpty(virtualPosId)) {
                        if (AdWorkerCache.getInstance().enqueue(virtualPosId, this)) {
                            LogUtils.logv(logTag, physicalPosId + " " + virtualPosId + " 该广告有相同虚拟位在加载");
                            // 不再向下执行，等待其他虚拟位加载完广告
                            return;
                        }
                        LogUtils.logv(logTag, physicalPosId + " " + virtualPosId + " 该广告作为虚拟位宿主在加载");
                    }
                }

                // A second overlapping `load()` stops here. The lock stays held until
                // `markLoadFinished` or the posted timeout releases it.
                if (!this.loadingFlag.compareAndSet(false, true)) {
                    // 当前 AdWorker 正在加载中，拦截load操作
                    LogUtils.loge(logTag, "当前 AdWorker 正在加载中，拦截load重复加载");
                    return;
                }

                // If the chain still has unfinished groups but its current loader was filled and
                // not shown, the earlier result is re-announced. `onAdLoaded` then calls
                // `markLoadFinished`, which releases the lock just taken.
                if (!isAllLoaded()) {
                    AdLoader loader = getCurrentLoader();
                    if (loader != null && !loader.isHasTransferShow()) {
                        LogUtils.loge(logTag, "当前 AdWorker 有广告填充但未展示，拦截load重复加载");
                        if (listener != null) {
                            // 触发下之前广告的加载成功回调
                            listener.onAdLoaded();
                        }
                        return;
                    }
                }

                String adScene = getParams() != null ?
                        getParams().getAdScene() : null;

                statsHelper.setAdScene(adScene);

                // The position fields are re-read here because the enqueue branch above may have
                // been skipped when there was no cached config.
                if (cachePositionConfig != null) {
                    virtualPosId = cachePositionConfig.getVAdPosId();
                    positionType = cachePositionConfig.getAdPositionType();
                    positionTypeName = cachePositionConfig.getAdPositionTypeName();

                    // A pooled loader is started at once. Unless the strategy is local, a config
                    // request still goes out, but it has no `configListener`, so no
                    // `ConfigCallback` handles it.
                    AdLoader loader = findCachedLoader(cachePositionConfig);
                    if (loader != null) {
                        bindLoaderAndStart(cachePositionConfig, loader, sessionId);

                        boolean isLocalStg = AdRequestParams.isLocalStrategy(cacheBidStrategyType);
                        if (!isLocalStg) {
                            AdRequestParams requestParams = AdRequestParams.builder()
                                    .productPosId(productPosId)
                                    .physicalPosId(physicalPosId)
                                    .sessionId(sessionId)
                                    .cachePrice(getCachePrice())
                                    .loadMode(getLoadModeCode())
                                    .bidStrategyType(cacheBidStrategyType)
                                    .build();
                            AdConfigRequester.getInstance(context).request(requestParams);
                        }
                        return;
                    }
                }
            }

            // Needs a cached config. With a null `pendingLoader`, nothing starts and no listener
            // callback fires on this path.
            if (isSharedLoaderFlagSet() && cachePositionConfig != null) {
                virtualPosId = cachePositionConfig.getVAdPosId();
                positionType = cachePositionConfig.getAdPositionType();
                positionTypeName = cachePositionConfig.getAdPositionTypeName();
                cachePoolKey = getEffectivePosId();
                if (pendingLoader != null) {
                    startFromSharedLoader(cachePositionConfig, pendingLoader);
                    LogUtils.logv(logTag, physicalPosId + " " + virtualPosId + " 该广告从其他物理位加载虚拟位中获取广告源");
                }
                return;
            }

            // A push-cache load stops as already loaded when the default pool has a main loader
            // for the effective id. With no cached config it falls through to the network request,
            // and `onConfigLoaded` repeats the check.
            if (isPushCacheFlagSet() && cachePositionConfig != null) {
                virtualPosId = cachePositionConfig.getVAdPosId();
                String effectivePosId = getEffectivePosId();
                if (AdCachePool.getDefaultPool().peekMainLoader(effectivePosId) != null) {
                    LogUtils.logd(logTag, physicalPosId + " " + virtualPosId + " 该广告已经有缓存了，不填充了");
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                    return;
                }
            }

            LogUtils.logv(logTag, "物理位：" + physicalPosId + "，开始请求广告配置数据");

            // Recorded before the request so both `ConfigCallback` outcomes can measure the config
            // fetch time from it.
            getUnitStat(sessionId).setConfigStartTime(SystemClock.uptimeMillis());
            AdRequestParams requestParams = AdRequestParams.builder()
                    .productPosId(productPosId)
                    .physicalPosId(physicalPosId)
                    .sessionId(sessionId)
                    .cachePrice(getCachePrice())
                    .loadMode(getLoadModeCode())
                    .bidStrategyType(cacheBidStrategyType)
                    .configListener(new ConfigCallback(this, sessionId))
                    .build();
            AdConfigRequester.getInstance(context).request(requestParams);
        }
    }

    /**
     * Wraps a single pooled loader in a `CacheGroup` chain for this session and starts it.
     * Priority type is 0 when the loader's `getPriorityS()` is 0 and 1 otherwise.
     */
    private void bindLoaderAndStart(PositionConfigBean cachePositionConfig, AdLoader loader, String sessionId) {
        configFromCache = cachePositionConfig.isLocalCacheConfig();
        ParameterAdLoaderStratifyGroup parameter = new ParameterAdLoaderStratifyGroup();
        parameter.setWorker(this);
        parameter.setPhysicalPosId(physicalPosId);
        parameter.setListener(listener);
        parameter.setContext(context);
        parameter.setParams(params);
        parameter.setStgId(cachePositionConfig.getStgId());
        parameter.setPositionType(cachePositionConfig.getAdPositionType());
        parameter.setSessionId(sessionId);

        if (loader.getPriorityS() == 0) {
            parameter.setPriorityType(0);
        } else {
            parameter.setPriorityType(1);
        }

        // `getTargetWorker()` returns the worker that originally loaded this ad, which is marked
        // as assigned. If that worker filled the high-eCPM pool, this position's module, names and
        // type are written onto the loader's statistics. If it was an ordinary worker, the
        // strategy type becomes "0" for a locally cached config and "1" otherwise.
        AdWorker targetWorker = loader.getTargetWorker();
        if (targetWorker != null) {
            targetWorker.loaderAssigned = true;
            if (targetWorker.isCachePool() || targetWorker.isHighEcpmPool()) {
                if (targetWorker.isHighEcpmPool()) {
                    // 高价值广告池
                    loader.getStatisticsAdBean().setAdModule(cachePositionConfig.getModuleId());
                    loader.getStatisticsAdBean().setAdModuleName(cachePositionConfig.getModuleName());
                    loader.getStatisticsAdBean().setAdPosName(cachePositionConfig.getAdPosName());
                    loader.getStatisticsAdBean().setAdPositionType(cachePositionConfig.getAdPositionType());
                    loader.getStatisticsAdBean().setAdPositionTypeName(cachePositionConfig.getAdPositionTypeName());
                }
            } else {
                if (cachePositionConfig.isLocalCacheConfig()) {
                    loader.getStatisticsAdBean().setStgType("0");
                } else {
                    loader.getStatisticsAdBean().setStgType("1");
                }
            }
        }
        loaderChain = CacheGroup.create(parameter, loader);

        this.loaderAssigned = true;
        appendDebugLog("广告源：" + loader.getSource().getSourceType());
        appendDebugLog("策略中的优先级：" + loader.getPriorityS());
        appendDebugLog("优先级中的权重：" + loader.getWeightL());
        appendDebugLog("是否从缓存获取：true");
        appendDebugLog("广告源ID：" + loader.getPositionId());

        statsHelper.onCacheLoaderUsed();

        loaderChain.startLoad();
    }

    /**
     * Like `bindLoaderAndStart`, but it keeps the loader's own session id and does not touch
     * `configFromCache`, `loaderAssigned` or the target worker's statistics.
     */
    private void startFromSharedLoader(PositionConfigBean cachePositionConfig, AdLoader loader) {
        ParameterAdLoaderStratifyGroup parameter = new ParameterAdLoaderStratifyGroup();
        parameter.setWorker(this);
        parameter.setPhysicalPosId(physicalPosId);
        parameter.setListener(listener);
        parameter.setContext(context);
        parameter.setParams(params);
        parameter.setStgId(cachePositionConfig.getStgId());
        parameter.setPositionType(cachePositionConfig.getAdPositionType());

        if (loader.getPriorityS() == 0) {
            parameter.setPriorityType(0);
        } else {
            parameter.setPriorityType(1);
        }

        parameter.setSessionId(loader.getSessionId());
        loaderChain = CacheGroup.create(parameter, loader);

        appendDebugLog("广告源：" + loader.getSource().getSourceType());
        appendDebugLog("策略中的优先级：" + loader.getPriorityS());
        appendDebugLog("优先级中的权重：" + loader.getWeightL());
        appendDebugLog("是否从缓存获取：false");
        appendDebugLog("广告源ID：" + loader.getPositionId());

        loaderChain.startLoad();
    }

    /**
     * Posted by `onConfigLoaded` as the load timeout. It always drops the loading lock, but
     * notifies `AdWorkerCache` only when the load has not already been marked finished.
     */
    private void releaseLoadLock() {
        this.loadingFlag.compareAndSet(true, false);
        if (this.stopped) {
            return;
        }
        AdWorkerCache.getInstance().notifyTimeout(this);
    }

    /**
     * Builds a fresh worker on the same request and params objects, without the caller listener or
     * extra listeners. The shared params' event data is reset first, and a destroyed source falls
     * back to the application context.
     */
    public static AdWorker copyWorker(AdWorker worker) {
        Context context = worker.context;
        if (context == null) {
            context = SceneAdSdk.getApplication();
        }
        if (worker.params != null) {
            worker.params.resetEventDataJsonObject();
        }
        return new AdWorker(context, worker.request, worker.params);
    }

    private void reportShowErrorAsync(ErrorInfo errorInfo) {
        AsyncRunner.runInUiThread(() -> reportShowError(errorInfo));
    }

    private void clearFlag(int flag) {
        // ~ 按位非
        flags &= ~flag;
    }

    /**
     * Tests that every bit of `flag` is set; for example, with flags 514,
     * `hasFlag(FLAG_CACHE_MODE)` is true and `hasFlag(FLAG_OVERFLOW)` is false.
     */
    private boolean hasFlag(int flag) {
        return ((flags & flag) == flag);
    }

    private void clearFlags() {
        flags = 0;
    }

    /**
     * Walks the chain: a group whose render type is below 2 counts as parallel, otherwise as
     * serial. The walk stops once both kinds are seen. The label depends only on whether a serial
     * group exists and whether the head is an `AdLoaderContext`; for example, render types 0 and 3
     * with a plain head give "串并行".
     */
    private void updateRenderMode(String sessionId) {
        boolean contains = false;
        boolean hasSerialMode = false;
        boolean hasParallelMode = false;
        AdLoaderStratifyGroup groupLoader = loaderChain;
        if (groupLoader instanceof AdLoaderContext) {
            contains = true;
        }
        while (groupLoader != null) {
            if (groupLoader.getRenderType() < 2) {
                if (!hasParallelMode) {
                    hasParallelMode = true;
                }
            } else {
                if (!hasSerialMode) {
                    hasSerialMode = true;
                }
            }
            if (hasParallelMode && hasSerialMode) {
                break;
            }
            groupLoader = groupLoader.getNextGroup();
        }
        String desc;
        if (hasSerialMode) {
            if (contains) {
                desc = "混合串并行";
            } else {
                desc = "串并行";
            }
        } else {
            if (contains) {
                desc = "并行";
            } else {
                desc = "串行";
            }
        }
        getUnitStat(sessionId).setUnitRequestType(desc);
    }

    /**
     * Called from the wrapper's loaded and failed callbacks. It cancels the pending timeout,
     * releases the lock and sets `stopped`, so a timeout that already fired does not notify
     * `AdWorkerCache`.
     */
    private void markLoadFinished() {
        mainHandler.removeCallbacksAndMessages(null);
        loadingFlag.compareAndSet(true, false);
        stopped = true;
    }

    void addListener(IAdListener listener) {
        listeners.add(listener);
    }

    /**
     * Tests `FLAG_FILL`, which only `markMGetFlag` sets and the next load entry point clears.
     */
    public boolean isMGetFlagSet() {
        return hasFlag(FLAG_FILL);
    }

    public void incrementFillCount(String sessionId) {
        UnitStat unitStat = getUnitStat(sessionId);
        unitStat.setFillCount(unitStat.getFillCount() + 1);
    }

    public boolean isLoadFlagSet() {
        return hasFlag(FLAG_LOAD);
    }

    /**
     * A null path is ignored. The path is applied to the request object in place, so workers
     * created by `copyWorker` from this one see it too.
     */
    public void updateAdPath(SceneAdPath adPath) {
        if (adPath == null) {
            LogUtils.logw(null, "updateAdPath: path is null");
            return;
        }

        LogUtils.logi(null, "updateAdPath,entrance : " + adPath.getModuleId() +
                ", source : " + adPath.getActivityId());
        request.applyPath(adPath);
    }

    /**
     * Like every session getter here, this creates an empty `UnitStat` when the session is
     * unknown.
     */
    public boolean isBusy(String sessionId) {
        return getUnitStat(sessionId).isBusy();
    }

    public void setRequestNum(String sessionId, int requestNum) {
        getUnitStat(sessionId).setRequestNum(requestNum);
    }

    public boolean isCacheModeFlagSet() {
        return hasFlag(FLAG_CACHE_MODE);
    }

    /**
     * Copies the chosen bid source, price and strategy version onto the session's statistics bean,
     * with the auto-strategy type fixed at 2. Bid level and range are added only when a segment is
     * present. A null state or a missing bean does nothing.
     */
    public void applyBidInfo(String sessionId, AdSourceManager.AdSourceState sourceState) {
        if (sourceState == null) {
            return;
        }
        StatisticsAdBean bean = getUnitStat(sessionId).getStatisticsAdBean();
        if (bean != null) {
            bean.setBidSourceId(sourceState.bidSourceId);
            bean.setBidPrice(sourceState.bidPrice);
            bean.setAutoStrategyVersion(sourceState.autoStrategyVersion);
            bean.setAutoStrategyType(2);
            if (sourceState.segment != null) {
                bean.setBidLevel(sourceState.segment.getAbscissa());
                bean.setBidRange(sourceState.segment.getBidPriceLow(),
                        sourceState.segment.getBidPriceHigh());
            }
        }
    }

    public void incrementRequestNum(String sessionId) {
        UnitStat unitStat = getUnitStat(sessionId);
        unitStat.setUnitRequestNum(unitStat.getUnitRequestNum() + 1);
    }

    public boolean isPreloadFlagSet() {
        return hasFlag(FLAG_PRELOAD);
    }

    /**
     * Copies request ids, source, placement and eCPM values from the filled loader's bean onto the
     * session bean; nothing is copied before `onConfigLoaded` stores that bean.
     */
    public void copyStatistics(String sessionId, AdLoader fillLoader) {
        UnitStat unitStat = getUnitStat(sessionId);
        StatisticsAdBean origin = fillLoader.getStatisticsAdBean();
        StatisticsAdBean dest = unitStat.getStatisticsAdBean();
        if (dest != null) {
            dest.setCsjRequestId(origin.getCsjRequestId());
            dest.setPlacementRequestId(origin.getPlacementRequestId());
            dest.setSourceId(origin.getSourceId());
            dest.setPlacementId(origin.getPlacementId());
            dest.setAdEcpm(origin.getAdEcpm());
            dest.setAdEcpmReveal(origin.getTrueEcpm());
            dest.setOpenShare(origin.isOpenShare());
        }
    }

    /**
     * True when no chain exists yet or every group reports finished; false at the first unfinished
     * group.
     */
    public boolean isAllLoaded() {
        AdLoaderStratifyGroup subAdGroup = loaderChain;
        if (subAdGroup == null) {
            // 还未开始加载
            return true;
        }
        while (subAdGroup != null) {
            if (subAdGroup.isFinished()) {
                subAdGroup = subAdGroup.getNextGroup();
            } else {
                return false;
            }
        }
        return true;
    }

    public boolean isPushCacheFlagSet() {
        return hasFlag(FLAG_PUSH_CACHE);
    }

    /**
     * Writes onto the bean that `onConfigLoaded` stores for this session.
     */
    public void setHasAutoConfig2(String sessionId, boolean hasAutoConfig) {
        getUnitStat(sessionId).getStatisticsAdBean().setHasAutoConfig(hasAutoConfig);
    }

    /**
     * Outside debug builds nothing is stored and a fixed notice is returned. In debug builds each
     * value becomes one line, and the whole log so far is returned.
     */
    public String appendDebugLog(String value) {
        if (!SceneAdSdk.isDebug()) {
            return "非测试环境不输出";
        }
        if (debugLog == null) {
            debugLog = new StringBuilder("");
        }
        debugLog.append(value);
        debugLog.append("\n");
        return debugLog.toString();
    }

    public boolean isRenderSharedFlagSet() {
        return hasFlag(FLAG_RENDER_SHARED);
    }

    /**
     * Synchronized so two callers cannot both pass the not-yet-reported check for one session. The
     * unit is reported at most once per session, but the pool transfer at the end runs on every
     * call.
     */
    public synchronized void reportUnit(String sessionId) {
        UnitStat unitStat = getUnitStat(sessionId);
        boolean hasReportUnit = unitStat.isUnitReported();
        final int fillCount = unitStat.getFillCount();
        final int autoConfigWtfCount = unitStat.getAutoConfigWtfCount();
        final int unitRequestNum = unitStat.getUnitRequestNum();
        final String unitRequestType = unitStat.getUnitRequestType();
        // Stored by `onConfigLoaded` for this session; the request start time and local-strategy
        // fields are read from it.
        final StatisticsAdBean originAdBean = unitStat.getStatisticsAdBean();
        final boolean theUseLocalStgFlag = originAdBean.isUseLocalStg();
        final String theFetchLocalStgReason = originAdBean.getFetchLocalStgReason();

        originAdBean.setMSessionId(statsHelper.getMSessionId());

        if (!hasReportUnit) {
            AdLoader currentLoader = getCurrentLoader();

            long startRequestTime = originAdBean.getStartRequestTime();
            long finishRequestTime = SystemClock.uptimeMillis();

            if (currentLoader != null) {
                LogUtils.logd(LOG_TAG + "_AD_STATIST_" + physicalPosId,
                        "当前Unit所使用的代码位：" + currentLoader.getPositionId() +
                                ",来自物理位：" + currentLoader.getSceneAdId() + ", ecpm : " + currentLoader.getEcpmByProperty());
                StatisticsAdBean dataWorker;
                // A loader taken from the share pool for another session keeps this session's own
                // bean, so the unit event is not attributed to that other session.
                if (currentLoader.isAdCodeSharePoolCache() && !currentLoader.getSessionId().equals(sessionId)) {
                    LogUtils.logi(LOG_TAG + "_AD_STATIST_" + physicalPosId, "如果是从共享缓存池里拿出来的广告，那么它的ad_unit 埋点，需要用原来广告自己的，不能用共享池里的广告的");
                    dataWorker = originAdBean;
                } else {
                    dataWorker = currentLoader.getStatisticsAdBean();
                }
                fillPreloadType(dataWorker, getStatsSession());
                // For prefetch workers, the cached ad from `cacheInfo` and the loader actually
                // used are reported side by side. Cache take is the difference of their cache
                // times; for example, 1500 minus 1000 gives 500.
                if (this.isCachePool()) {
                    dataWorker.setStgType("2");
                    dataWorker.setCachePlacementId(cacheInfo.getCachePlacementId());
                    dataWorker.setCacheSourceId(cacheInfo.getCacheSourceId());
                    dataWorker.setCachePlacementEcpm(cacheInfo.getCachePlacementEcpm());
                    dataWorker.setCachePlacementPriority(cacheInfo.getCachePlacementPriority());

                    dataWorker.setCurrentPlacementId(currentLoader.getPositionId());
                    dataWorker.setCurrentSourceId(currentLoader.getSource().getSourceType());
                    dataWorker.setCurrentPlacementEcpm(currentLoader.getEcpm());
                    dataWorker.setCurrentPlacementPriority(currentLoader.getStatisticsAdBean().getPriority());
                    dataWorker.setCacheTake(
                            currentLoader.getCacheTime() - cacheInfo.getCacheTime());
                } else if (this.isHighEcpmPool()) {
                    dataWorker.setStgType("3");
                } else if (isFallbackPoolFlagSet()) {
                    // 请求底价填充广告
                    dataWorker.setStgType("6");
                } else if (this.isRenderSharedFlagSet()) {
                    dataWorker.setStgType("4");
                } else if (this.isCacheModeFlagSet()) {
                    dataWorker.setStgType("5");
                }
                if (currentLoader.getTargetWorker() != null) {
                    dataWorker.setTargetAdWorkerHashCode(currentLoader.getTargetWorker().hashCode());
                }

                dataWorker.setHasAutoConfig(originAdBean.getHasAutoConfig());
                dataWorker.setPlacementId(currentLoader.getPositionId());
                dataWorker.setFillCount(fillCount);
                dataWorker.setAutoConfigWtfCount(autoConfigWtfCount);
                dataWorker.setUnitRequestNum(unitRequestNum);
                dataWorker.setUnitRequestType(unitRequestType);
                dataWorker.setOpenShare(currentLoader.getStatisticsAdBean().isOpenShare());
                dataWorker.setUseLocalStg(theUseLocalStgFlag);
                dataWorker.setFetchLocalStgReason(theFetchLocalStgReason);

                // Take is measured from the chain start stored by `onConfigLoaded`. If it comes
                // out as zero or less, the clock is read again; for example, start and finish both
                // at 2000 give 0, then the recomputation yields the time since 2000.
                long lastLoadTime = unitStat.getLoadStartTime();
                long startCountTime = lastLoadTime;
                long take = finishRequestTime - startCountTime;
                if (take <= 0) {
                    take = SystemClock.uptimeMillis() - startCountTime;
                }

                statsHelper.setLoadTake(take);
                LogUtils.logd(LOG_TAG + "_AD_LOAD", "=================================================");
                LogUtils.logd(LOG_TAG + "_AD_LOAD", "开始上报Unit " + dataWorker.getPlacementId() + ", take : " + take);
                LogUtils.logd(LOG_TAG + "_AD_LOAD", "=================================================");
                AdStatisticsReporter.reportUnitRequest(dataWorker, startCountTime, finishRequestTime, take);
                unitStat.setUnitReported(true);
                // A load-finished report deferred until the unit was reported is flushed now, with
                // the current chain.
                if (unitStat.isPendingLoadReport()) {
                    unitStat.setPendingLoadReport(false);
                    statsHelper.onLoadFinished(loaderChain);
                }

                StatisticsAdBean loaderBean = currentLoader.getStatisticsAdBean();
                // Records the fill with the loader's session, source session, position and true
                // eCPM, using wall-clock time rather than uptime.
                BidRecordManager.getInstance().notifyLoaded(true,
                        loaderBean.getSessionId(),
                        currentLoader.getSourceSessionId(),
                        loaderBean.getAdPosId(),
                        currentLoader.getPositionId(),
                        currentLoader.getPositionType(),
                        loaderBean.getTrueEcpm(),
                        loaderBean.getSourceId(),
                        false,
                        System.currentTimeMillis());

            } else {
                // No loader is bound. When no mode flag matches, the strategy type set in
                // `onConfigLoaded` ("0" or "1") is kept, and the bean's own request take is
                // reported.
                fillPreloadType(originAdBean, getStatsSession());
                if (isCachePool()) {
                    originAdBean.setStgType("2");
                } else if (isHighEcpmPool()) {
                    // 高价值广告池
                    originAdBean.setStgType("3");
                } else if (isFallbackPoolFlagSet()) {
                    originAdBean.setStgType("6");
                } else if (isRenderSharedFlagSet()) {
                    originAdBean.setStgType("4");
                } else if (this.isCacheModeFlagSet()) {
                    originAdBean.setStgType("5");
                }
                originAdBean.setTargetAdWorkerHashCode(hashCode());
                originAdBean.setFillCount(fillCount);
                originAdBean.setAutoConfigWtfCount(autoConfigWtfCount);
                originAdBean.setUnitRequestNum(unitRequestNum);
                originAdBean.setUnitRequestType(unitRequestType);
                originAdBean.setFinishRequestTime(SystemClock.uptimeMillis());

                AdStatisticsReporter.reportUnitRequest(originAdBean, startRequestTime, finishRequestTime,
                        originAdBean.getAdRequestTake());
                LogUtils.logd(LOG_TAG + "_AD_LOAD", "=================================================");
                LogUtils.logd(LOG_TAG + "_AD_LOAD", "开始上报Unit " + physicalPosId + " , take : " + originAdBean.getAdRequestTake());
                LogUtils.logd(LOG_TAG + "_AD_LOAD", "=================================================");
                statsHelper.setLoadTake(originAdBean.getAdRequestTake());

                unitStat.setUnitReported(true);
                if (unitStat.isPendingLoadReport()) {
                    unitStat.setPendingLoadReport(false);
                    statsHelper.onLoadFinished(loaderChain);
                }
            }
        } else {
            LogUtils.logd(LOG_TAG + "_AD_STATIST_" + physicalPosId, "已上报过Unit，不重复上报");
        }
        // Moves whatever this worker's cache operate holds into the global pool that matches its
        // mode, under the current `cachePoolKey`.
        saveToPool(cachePoolKey);
    }

    /**
     * Gathers one candidate from each pool: high-eCPM only when `cachedShare` is set, plain,
     * default, and bottom when enabled for this position. It returns the first after sorting with
     * `PriorityComparator`. Empty pools add null entries, and their position in the order is left
     * to the comparator.
     */
    public AdLoader collectCachedLoaders(boolean cachedShare, boolean isAppend) {
        String effectivePosId = getEffectivePosId();
        String positionKey = getPositionTypeKey();
        String positionStringKey = getPositionTypeString();
        String bottomPoolKey = getPositionTypeId();

        List<AdLoader> loaders = new ArrayList<>();

        if (cachedShare) {
            AdLoader highEcpmLoader = AdCachePool.getHighEcpmPool().obtainHighEcpmLoader(positionKey, isAppend);
            loaders.add(highEcpmLoader);
        }

        AdLoader plainLoader = AdCachePool.getPlainPool().takeLoader(positionStringKey, getLogTag2(),
                getPhysicalPosId2(), isAppend);
        loaders.add(plainLoader);

        AdLoader defaultLoaders = AdCachePool.getDefaultPool().obtainMainLoader(effectivePosId, isAppend);
        loaders.add(defaultLoaders);

        PositionConfigBean bean = ConfigCache.getPositionConfig(physicalPosId);
        if (BottomAdPoolManager.getInstance().isPoolEnabledFor(physicalPosId, bean)) {
            AdLoader bottomLoader = AdCachePool.getBottomPool().obtainBottomLoader(bottomPoolKey, isAppend);
            loaders.add(bottomLoader);
        }

        Collections.sort(loaders, new PriorityComparator());
        return loaders.get(0);
    }

    /**
     * False when no chain exists; otherwise the chain decides whether the loader is its current
     * one.
     */
    public boolean canReplaceLoader(AdLoader loader) {
        if (loaderChain != null) {
            return loaderChain.isCurrentLoader(loader);
        }
        return false;
    }

    public void saveToCache(String key, AdLoader loader) {
        getCacheOperate().put(key, loader);
    }

    public boolean isNativeRenderSupported() {
        return (getCurrentLoader() != null &&
                getCurrentLoader().isSupportNativeRender());
    }

    public boolean isSharedLoaderFlagSet() {
        return hasFlag(FLAG_SHARED_LOADER);
    }

    /**
     * Notifies the listener first, which also sets `listenerClosed` through the wrapper, then
     * destroys the current loader on the calling thread.
     */
    public void closeAd() {
        if (listener != null) {
            listener.onAdClosed();
        }
        AdLoader adLoader = getCurrentLoader();
        if (adLoader != null) {
            destroyLoader(adLoader);
        }
    }

    public void destroyAsync() {
        AsyncRunner.runInWorkThread(this::runDestroy, false);
    }

    public IAdListener2 getAdListener() {
        return listener;
    }

    /**
     * Created lazily and then kept. Both the key (`cachePoolKey` at the first call) and the pool
     * kind (high-eCPM, bottom or share, by the flags at that moment) are fixed from then on.
     */
    public ICacheOperate getCacheOperate() {
        if (cacheOperate != null) {
            return cacheOperate;
        }
        String key = this.cachePoolKey;
        if (isHighEcpmPool()) {
            cacheOperate = AdCachePool.createHighEcpmPool(key);
        } else if (isFallbackPoolFlagSet()) {
            cacheOperate = AdCachePool.createBottomPool(key);
        } else {
            cacheOperate = AdCachePool.createSharePool(key);
        }
        return cacheOperate;
    }

    /**
     * The share, high-eCPM and bottom pool keys all come out as the same position-type string; for
     * example, type 3 gives "3".
     */
    public String getPositionTypeString() {
        return String.valueOf(positionType);
    }

    public AdData2 getAdData() {
        final AdLoader loader = getCurrentLoader();
        if (loader != null) {
            return loader.getAdInfo();
        }
        return null;
    }

    public AdLoaderStratifyGroup getLoaderChain() {
        return loaderChain;
    }

    /**
     * Counts groups from the head, or from the parent group when the head is an `AdLoaderContext`.
     * For example, three linked groups give 3, which scales the load timeout in `onConfigLoaded`.
     */
    public int getChainLength() {
        AdLoaderStratifyGroup iterator = loaderChain;
        if (iterator instanceof AdLoaderContext) {
            AdLoaderContext adLoaderContext = (AdLoaderContext) iterator;
            iterator = adLoaderContext.getParentGroup();
        }
        int i = 0;
        while (iterator != null) {
            i++;
            iterator = iterator.getNextGroup();
        }
        return i;
    }

    public int getPositionType() {
        return positionType;
    }

    public SessionInfo getStatsSession() {
        return statsHelper.getSessionInfo();
    }

    public AdSource getAdSource() {
        final AdLoader loader = getCurrentLoader();
        return loader != null ? loader.getSource() : null;
    }

    public String getLogTag() {
        return logTag;
    }

    /**
     * The only entry point that sets `FLAG_LOAD`, so it alone uses the virtual-position queue and
     * the pooled-loader shortcut.
     */
    public void load() {
        LogUtils.logd(logTag, AdWorker.this + "执行了load");
        clearFlags();
        addFlag(FLAG_LOAD);
        doLoad();
    }

    /**
     * Null unless `loadHighEcpm` supplied an item.
     */
    public Double getBidLimitEcpm() {
        if (highEcpmItem == null) {
            return null;
        }
        return highEcpmItem.bidLimitEcpm;
    }

    public String getPositionTypeId() {
        return String.valueOf(positionType);
    }

    public AdLoader queryCache(String pathwayPosition, String logTag, int strategyAbscissa) {
        return getCacheOperate().find(pathwayPosition, logTag, strategyAbscissa);
    }

    /**
     * Stores the bid result before `doLoad`, which reads it asynchronously in
     * `fillBottomPoolMode`.
     */
    public void loadWithBidResult(FillResult bidResult) {
        clearFlags();
        this.fillResult = bidResult;
        addFlag(FLAG_FALLBACK_POOL);
        doLoad();
    }

    public String getCachePoolKey() {
        return cachePoolKey;
    }

    public void loadWithCacheInfo(AdCacheBidParams cacheBidParams) {
        clearFlags();
        addFlag(FLAG_PREFETCH);
        this.cacheInfo = cacheBidParams;
        doLoad();
    }

    public long getMTrackStartTime(String sessionId) {
        return statsHelper.getStartTime(sessionId);
    }

    /**
     * The start and end times are caller-supplied and are used as config start and finish in the
     * statistics.
     */
    public void loadHighEcpm(HighEcpmPositionConfigBean.HighEcpmPositionConfigItem item, long startTime, long endTime) {
        clearFlags();
        addFlag(FLAG_HIGH_ECPM);
        this.highEcpmItem = item;
        this.highEcpmStartTime = startTime;
        this.highEcpmEndTime = endTime;
        doLoad();
    }

    /**
     * A new entry snapshots the currently cached position config; later config changes do not
     * update an existing session's `UnitStat`.
     */
    UnitStat getUnitStat(String sessionId) {
        UnitStat unitStat;
        if (unitStats.containsKey(sessionId)) {
            unitStat = unitStats.get(sessionId);
        } else {
            unitStat = new UnitStat();
            unitStat.setUnitConfig(ConfigCache.getPositionConfig(physicalPosId));
            unitStats.put(sessionId, unitStat);
        }
        return unitStat;
    }

    public void loadOverflow() {
        clearFlags();
        addFlag(FLAG_OVERFLOW);
        doLoad();
    }

    /**
     * Returns an empty string when nothing was ever appended.
     */
    public String getDebugLog() {
        if (debugLog == null) {
            debugLog = new StringBuilder("");
        }
        return debugLog.toString();
    }

    public void loadOverflowCacheMode() {
        clearFlags();
        addFlag(FLAG_CACHE_MODE);
        addFlag(FLAG_OVERFLOW);
        doLoad();
    }

    public String getPositionTypeKey() {
        return String.valueOf(positionType);
    }

    public void loadOverflowRenderShared() {
        clearFlags();
        addFlag(FLAG_RENDER_SHARED);
        addFlag(FLAG_OVERFLOW);
        doLoad();
    }

    /**
     * For example, `preloadRenderShared` sets 256 | 2 = 258, which prints as "100000010".
     */
    public String getLoadModeCode2() {
        return Integer.toBinaryString(flags);
    }

    public void preload() {
        clearFlags();
        addFlag(FLAG_PRELOAD);
        doLoad();
    }

    /**
     * Null unless `loadWithCacheInfo` supplied bid params; passed into every config request as the
     * cache price.
     */
    public Double getCachePrice() {
        AdCacheBidParams bidParams = cacheInfo;
        if (bidParams == null) {
            return null;
        }
        return bidParams.getCachePlacementEcpm();
    }

    public void preloadCacheMode() {
        clearFlags();
        addFlag(FLAG_CACHE_MODE);
        addFlag(FLAG_PRELOAD);
        doLoad();
    }

    /**
     * The virtual position id, when present, takes over as the key for the default pool and the
     * cache lookups.
     */
    public String getEffectivePosId() {
        if (TextUtils.isEmpty(virtualPosId)) {
            return physicalPosId;
        }
        return virtualPosId;
    }

    public void preloadRenderShared() {
        clearFlags();
        addFlag(FLAG_RENDER_SHARED);
        addFlag(FLAG_PRELOAD);
        doLoad();
    }

    @Keep
    public boolean isReady() {
        if (loaderChain != null) {
            return loaderChain.isReady();
        }
        return false;
    }

    public AdWorkerParams getParams() {
        return params;
    }

    public String getLogTag2() {
        return physicalPosId;
    }

    /**
     * The loader is kept in `pendingLoader` until a cached or freshly loaded config lets it start.
     */
    public void loadWithLoader(AdLoader loader) {
        clearFlags();
        addFlag(FLAG_SHARED_LOADER);
        this.pendingLoader = loader;
        doLoad();
    }

    /**
     * The first matching bit wins: prefetch gives 2, render-shared 4, cache mode 5, fallback 6.
     * Plain, preload, overflow-only and high-eCPM loads give -1; for example,
     * `loadOverflowCacheMode` (flags 544) gives 5.
     */
    public int getLoadModeCode() {
        if (isCachePoolFlagSet()) {
            return 2;
        }
        if (isCachePool()) {
            return 3;
        }
        if (isRenderSharedFlagSet()) {
            return 4;
        }
        if (isCacheModeFlagSet()) {
            return 5;
        }
        if (isFallbackPoolFlagSet()) {
            return 6;
        }
        return -1;
    }

    /**
     * Push-cache preload: skips loading when the default pool already holds a main loader for this
     * position.
     */
    @Keep
    public void loadPushCacheSafe() {
        clearFlags();
        addFlag(FLAG_PRELOAD);
        addFlag(FLAG_PUSH_CACHE);
        doLoad();
    }

    public AdLoader getCurrentLoader() {
        if (loaderChain != null) {
            return loaderChain.getLoader();
        }
        return null;
    }

    public int getUnitRequestNum(String sessionId) {
        return getUnitStat(sessionId).getUnitRequestNum();
    }

    public String getUnitRequestType(String sessionId) {
        return getUnitStat(sessionId).getUnitRequestType();
    }

    /**
     * Chooses the target pool from the current flags, not from the kind of cache operate created
     * earlier.
     */
    public void saveToPool(String key) {
        ICacheOperate operate = getCacheOperate();
        if (isHighEcpmPool()) {
            AdCachePool.getHighEcpmPool().transferFrom(key, operate);
        } else if (isFallbackPoolFlagSet()) {
            AdCachePool.getBottomPool().transferFrom(key, operate);
        } else {
            AdCachePool.getDefaultPool().transferFrom(key, operate);
        }
    }

    public String getPhysicalPosId2() {
        return virtualPosId;
    }

    public boolean hasReportedUnit(String sessionId) {
        return getUnitStat(sessionId).isUnitReported();
    }

    /**
     * Replaces any earlier wrapper. It wraps the given listener together with the `listeners`
     * list, and its overrides update this worker's load state before delegating.
     */
    public void wrapListener(IAdListener listener) {
        this.listener = new MultiAdListener(listener, listeners) {
            private void reportShowed() {
                MTrackReporter reporter = AdWorker.this.statsHelper;
                AdWorker worker = AdWorker.this;
                reporter.onAdShowed(worker, worker.getCurrentLoader());
            }

            @Override
            public void onAdClosed() {
                AdWorker.this.listenerClosed = true;
                super.onAdClosed();
            }

            // The load is marked finished before listeners run, so a listener may call `load`
            // again. Only the exact all-sources-failed message sets `noFill`.
            @Override
            public void onAdFailed(String msg) {
                LogUtils.logd(AdWorker.this.logTag, AdWorker.this + "，执行了 onAdFailed");
                AdWorker.this.markLoadFinished();
                if ("所有广告源加载失败".equals(msg)) {
                    AdWorker.this.noFill = true;
                }
                super.onAdFailed(msg);
            }

            // If the worker was destroyed while loading, an unshown, non-cached loader whose
            // priority is not 0 goes back into the high-eCPM or default pool under `cachePoolKey`,
            // so the fill is not wasted.
            @Override
            public void onAdLoaded() {
                LogUtils.logd(AdWorker.this.logTag, AdWorker.this + "，执行了 onAdLoaded");
                AdWorker.this.markLoadFinished();
                super.onAdLoaded();
                // 已销毁时，把未展示的广告放回缓存池
                if (AdWorker.this.isDestroyed()) {
                    AdLoader loader = AdWorker.this.getCurrentLoader();
                    if (loader != null && !loader.isHasTransferShow() && !loader.isCache() && loader.getPriorityS() != 0) {
                        if (AdWorker.this.isHighEcpmPool()) {
                            AdCachePool.getHighEcpmPool().addHighEcpmLoader(AdWorker.this.cachePoolKey, loader);
                        } else {
                            AdCachePool.getDefaultPool().addMainLoader(AdWorker.this.cachePoolKey, loader);
                        }
                    }
                }
            }

            // The show failure is reported on the UI thread before listeners hear of it.
            @Override
            public void onAdShowFailed(ErrorInfo info) {
                AdWorker.this.reportShowErrorAsync(info);
                super.onAdShowFailed(info);
            }

            @Override
            public void onAdShowed() {
                AsyncRunner.runInUiThread(() -> reportShowed());
                super.onAdShowed();
            }
        };
    }

    public void setLogTag(String logTag) {
        this.logTag = logTag;
    }

    public boolean isCachePoolFlagSet() {
        return hasFlag(FLAG_PREFETCH);
    }

    /**
     * Calling this while the loading lock is still held also reports a show error with code 500.
     */
    @Keep
    public void trackMGet() {
        statsHelper.trackMGet(getCurrentLoader(), getParams());
        if (loadingFlag.get()) {
            reportShowErrorAsync(new ErrorInfo(500, "填充超时"));
        }
    }

    /**
     * The debug toast needs a live context, which is nulled by destroy.
     */
    @Deprecated
    @Keep
    public void trackMPrepare() {
        if (SceneAdSdk.isDebug()) {
            Toast.makeText(context, "如需使用MGet功能，请在SDK初始时设置builder.enableMTrack(true)", Toast.LENGTH_SHORT).show();
        }
        statsHelper.trackMPrepare(params != null ? params.getAdScene() : null);
    }

    public boolean isLoaderAssigned() {
        return loaderAssigned;
    }

    public void markMGetFlag() {
        addFlag(FLAG_FILL);
    }

    public boolean isDestroyed() {
        return destroyed.get();
    }

    public void showWithActivity(Activity activity) {
        showWithParams(activity, -1, null);
    }

    public boolean isFallbackPoolFlagSet() {
        return hasFlag(FLAG_FALLBACK_POOL);
    }

    public void showWithIndex(Activity activity, int index) {
        showWithParams(activity, index, null);
    }

    public boolean isCachePool() {
        return hasFlag(FLAG_PREFETCH);
    }

    /**
     * Params are replaced only when a non-null value is given; the show itself always runs on the
     * UI thread.
     */
    public void showWithParams(Activity activity, int index, AdWorkerParams params) {
        if (params != null) {
            this.params = params;
        }
        AsyncRunner.runInUiThread(() -> showAd(activity, index));
    }

    public boolean isHighEcpmPool() {
        return hasFlag(FLAG_HIGH_ECPM);
    }

    public void showWithDefaultIndex(Activity activity, AdWorkerParams params) {
        showWithParams(activity, -1, params);
    }

    public boolean isOverflowPool() {
        return hasFlag(FLAG_OVERFLOW);
    }

    void request(IAdListener listener) {
        addListener(listener);
    }

    public static AdWorker cloneFrom(AdWorker worker) {
        return copyWorker(worker);
    }

    public String getPhysicalPosId() {
        return physicalPosId;
    }

    /**
     * Returns the same physical position id as `getPhysicalPosId` and `getCurrentAdPosId`.
     */
    public String getAdPosId() {
        return physicalPosId;
    }

    public String getCurrentAdPosId() {
        return physicalPosId;
    }

    public String getVirtualPosId() {
        return virtualPosId;
    }

    public String getVirtualAdPosId() {
        return virtualPosId;
    }

    public AdWorkerParams getAdWorkerParams() {
        return params;
    }

    public AdData2 getAdInfo() {
        return getAdData();
    }

    public AdLoaderStratifyGroup getAdLoaderStratifyGroup() {
        return loaderChain;
    }

    public SessionInfo getImpressionData() {
        return getStatsSession();
    }

    /**
     * 普通缓存池的 key
     */
    public String getCacheKey() {
        return cachePoolKey;
    }

    /**
     * 共享缓存池按广告位类型存取
     */
    public String getSharePoolKey() {
        return getPositionTypeString();
    }

    /**
     * 兜底池按广告位类型存取
     */
    public String getPositionKey() {
        return getPositionTypeId();
    }

    /**
     * 高价池按广告位类型存取
     */
    public String getPoolType() {
        return getPositionTypeKey();
    }

    /**
     * 请求配置用的广告位：输入的是产品位时用产品位，否则用物理位
     */
    public String getConfigPositionId() {
        return productPosId != null ? productPosId : physicalPosId;
    }

    /**
     * 请求配置用的广告位类型：1 产品位，0 物理位
     */
    public int getConfigSceneType() {
        return productPosId != null ? 1 : 0;
    }

    public String getLoadMode() {
        return getLoadModeCode2();
    }

    public String getFlagsBinary() {
        return getLoadModeCode2();
    }

    public AdLoader getCachedLoader(String cacheKey, String sessionId, int index) {
        return queryCache(cacheKey, sessionId, index);
    }

    /**
     * 从分层组创建到展示经过的时长（毫秒）
     */
    public long getBeforeShowTime(long createTime) {
        // A non-positive creation time gives 0; for example, creation at 1000 and uptime 1600 give
        // 600.
        if (createTime <= 0) {
            return 0;
        }
        return SystemClock.uptimeMillis() - createTime;
    }

    /**
     * 本次请求的广告源请求是否上报，每个 session 只抽样一次
     */
    public boolean getSourceRequestUpload(String sessionId) {
        // A null session id gets a fresh decision on every call; any other session keeps its first
        // decision.
        if (sessionId == null) {
            return AdConfigManager.getInstance().shouldUploadSource(physicalPosId);
        }
        Boolean upload = sourceRequestUploads.get(sessionId);
        if (upload == null) {
            upload = AdConfigManager.getInstance().shouldUploadSource(physicalPosId);
            sourceRequestUploads.put(sessionId, upload);
        }
        return upload;
    }

    /**
     * True when the bound cached loader's config was local, or when the loaded config came from
     * cache.
     */
    public boolean isStgTypeZero() {
        return configFromCache;
    }

    public boolean isStgTypeTwo() {
        return isCachePool();
    }

    public boolean isStgTypeThree() {
        return isHighEcpmPool();
    }

    public boolean isStgTypeFour() {
        return isRenderSharedFlagSet();
    }

    public boolean isStgTypeFive() {
        return isCacheModeFlagSet();
    }

    public boolean isStgTypeSix() {
        return isFallbackPoolFlagSet();
    }

    /**
     * The session id is not consulted.
     */
    public boolean isAdNoFill(String sessionId) {
        return noFill;
    }

    /**
     * 同一虚拟位已有宿主 AdWorker 在加载
     */
    public boolean isVadLoading() {
        // False when there is no virtual position; otherwise `AdWorkerCache` reports whether that
        // virtual id is loading.
        return !TextUtils.isEmpty(virtualPosId) && AdWorkerCache.getInstance().isLoading(virtualPosId);
    }

    public void markRequesting(String sessionId) {
        getUnitStat(sessionId).setBusy(true);
    }

    public boolean isUnitRequested(String sessionId) {
        return isBusy(sessionId);
    }

    public void setWaterfallSize(String sessionId, int size) {
        setRequestNum(sessionId, size);
    }

    public void setPlanResult(String sessionId, AdSourceManager.AdSourceState sourceState) {
        applyBidInfo(sessionId, sourceState);
    }

    public void setPlanState(String sessionId, boolean hasAutoConfig) {
        setHasAutoConfig2(sessionId, hasAutoConfig);
    }

    public void refreshCachePool(String key) {
        saveToPool(key);
    }

    public void notifyCacheAdded(String key) {
        saveToPool(key);
    }

    public void loadPreload() {
        preload();
    }

    public void loadOverflowPreload() {
        loadOverflow();
    }

    /**
     * Sets render-shared plus preload, so this maps to preload type 1 and load mode code 4.
     */
    public void loadWithFill() {
        preloadRenderShared();
    }

    public void loadWithOverflow() {
        loadOverflowRenderShared();
    }

    public void loadPushCachePreload() {
        loadPushCacheSafe();
    }

    /**
     * 虚拟位的推送缓存：各物理位共享虚拟位加载的广告
     */
    public void loadWithPushCache() {
        // Flags 2 + 256 + 128 = 386; this gives preload type 1 and load mode code 4, and skips
        // loading when the default pool already has an ad.
        clearFlags();
        addFlag(FLAG_PRELOAD);
        addFlag(FLAG_RENDER_SHARED);
        addFlag(FLAG_PUSH_CACHE);
        doLoad();
    }

    public void loadWithFillResult(FillResult fillResult) {
        loadWithBidResult(fillResult);
    }

    /**
     * One instance per config request, bound to the worker and that request's session id; the
     * worker reference is held strongly.
     */
    private static class ConfigCallback implements AdConfigListener {
        private final String sessionId;
        private final AdWorker worker;

        public ConfigCallback(AdWorker worker, String sessionId) {
            this.sessionId = sessionId;
            this.worker = worker;
        }

        private void reportFailure(String msg) {
            worker.appendDebugLog(msg);
            if (worker.listener != null) {
                worker.listener.onAdFailed(msg);
            }
        }

        private void reportEmptyStrategy(PositionConfigBean positionConfigBean) {
            worker.appendDebugLog(positionConfigBean.getAdPosName());
            if (worker.listener != null) {
                worker.listener.onAdFailed(positionConfigBean.getAdPosName() + " 广告位策略为空");
            }
        }

        /**
         * A prefetch worker reports its unit first, since no new source beat the cached eCPM, and
         * then the listener is failed.
         */
        private void reportNoLoader() {
            if (worker.isCachePool()) {
                LogUtils.logi(worker.logTag, "未加载广告源无大于缓存广告源ecpm");
                worker.reportUnit(sessionId);
            }
            if (worker.listener != null) {
                worker.listener.onAdFailed("产品位ID：" + worker.productPosId + "，物理位ID：" + worker.physicalPosId + "，广告配置解析获取loader为空");
            }
        }

        /**
         * Ignored once the worker is destroyed. Otherwise it builds and sends a config-request
         * statistic and an ad-error report, then fails the listener on the UI thread.
         */
        @Override
        public void onLoadFailed(int errorCode, String errorMsg) {
            if (worker == null || worker.isDestroyed()) {
                return;
            }

            final long startCountTime = worker.getUnitStat(sessionId).getConfigStartTime();
            // Error code -2 gets a banner log asking to check the app key configuration; every
            // other code gets a single line.
            if (errorCode == -2) {
                LogUtils.loge(null, "===================================================================");
                LogUtils.loge(null, "========         " + worker.physicalPosId + " 错误码: " + errorCode + " " + errorMsg + "        =========");
                LogUtils.loge(null, "==                                                               ==");
                LogUtils.loge(null, "===========请检查Mustang Appkey、SecurityKey 是否配置正确============");
                LogUtils.loge(null, "==                                                               ==");
                LogUtils.loge(null, "===================================================================");
            } else {
                LogUtils.loge(null, worker.physicalPosId + " 错误码: " + errorCode + " " + errorMsg);
            }
            // For example, a config start at 1000 and uptime 1350 log a duration of 350.
            final long thisTimeStamp = SystemClock.uptimeMillis() - startCountTime;
            LogUtils.logi(null, "请求广告" + worker.physicalPosId + "配置耗时： " + thisTimeStamp);

            StatisticsAdBean startData = new StatisticsAdBean();
            startData.setTargetAdWorkerHashCode(worker.hashCode());
            startData.setSessionId(sessionId);
            startData.setAdPosId(worker.physicalPosId);
            startData.setStartRequestTime(startCountTime);
            if (worker.isHighEcpmPool()) {
                startData.setFinishRequestTime(worker.highEcpmEndTime);
            } else {
                startData.setFinishRequestTime(SystemClock.uptimeMillis());
            }

            // Strategy type by mode, first match wins: prefetch "2", high-eCPM "3", fallback "6",
            // render-shared "4", cache mode "5", otherwise "1".
            if (worker.isCachePool()) {
                startData.setStgType("2");
            } else if (worker.isHighEcpmPool()) {
                startData.setStgType("3");
            } else if (worker.isFallbackPoolFlagSet()) {
                startData.setStgType("6");
            } else if (worker.isRenderSharedFlagSet()) {
                startData.setStgType("4");
            } else if (worker.isCacheModeFlagSet()) {
                startData.setStgType("5");
            } else {
                startData.setStgType("1");
            }

            startData.setConfigResultCode(errorCode);
            startData.setConfigResultMessage(errorMsg);
            startData.setLoadMode(worker.getLoadModeCode2());
            if (worker.params != null) {
                startData.setEventDataJsonObject(worker.params.getEventDataJsonObject());
            }
            AdStatisticsReporter.reportConfigRequest(startData);
            StatReporter.getInstance(worker.context).reportAdError(3,
                    worker.physicalPosId, "", "", errorMsg);

            AsyncRunner.runInUiThread(() -> reportFailure(errorMsg));
        }

        /**
         * Order matters: position fields, then `cachePoolKey`, then the cache shortcuts, then
         * statistics, then the chain. Each later step reads what the earlier ones set.
         */
        @Override
        public void onConfigLoaded(PositionConfigBean positionConfigBean) {
            if (worker == null || worker.isDestroyed()) {
                return;
            }
            // These are set before any lookup because `getEffectivePosId` and the pool keys derive
            // from them.
            worker.virtualPosId = positionConfigBean.getVAdPosId();
            worker.positionType = positionConfigBean.getAdPositionType();
            worker.positionTypeName = positionConfigBean.getAdPositionTypeName();
            worker.statsHelper.bindPositionConfig(positionConfigBean, sessionId);
            worker.configFromCache = positionConfigBean.isConfigFromCache();

            // For example, a high-eCPM fill for position type 3 keys its pool as "3", while a
            // normal load uses the virtual or physical id.
            if (worker.isHighEcpmPool() || worker.isFallbackPoolFlagSet()) {
                worker.cachePoolKey = String.valueOf(positionConfigBean.getAdPositionType());
            } else {
                worker.cachePoolKey = worker.getEffectivePosId();
            }

            if (positionConfigBean.isAutoStrategy() || positionConfigBean.isBidStrategy()) {
                // 自动策略，支持Bidding填充广告
                LogUtils.logi(AdStatisticsReporter.logTag, worker.getLogTag2() + "使用自动策略，设置全局开启Bidding填充放缓存");
                AdConfigManager.getInstance().markBiddingForced();
            }

            // On a plain load, the virtual-position queue and pool lookup run again with this
            // config, which covers first loads where no cached config existed in `doLoad`.
            if (worker.isLoadFlagSet()) {
                if (!TextUtils.isEmpty(worker.virtualPosId)) {
                    if (AdWorkerCache.getInstance().enqueue(worker.virtualPosId, worker)) {
                        LogUtils.logv(worker.logTag, "物理位：" + worker.physicalPosId + ",虚拟位：" + worker.virtualPosId + " 该广告有相同虚拟位在加载");
                        // 不再向下执行，等待其他虚拟位加载完广告
                        return;
                    }
                    LogUtils.logv(worker.logTag, "物理位：" + worker.physicalPosId + ",虚拟位：" + worker.virtualPosId + " 该广告作为虚拟位宿主在加载");
                }
                AdLoader loader = worker.findCachedLoader(positionConfigBean);
                if (loader != null) {
                    worker.bindLoaderAndStart(positionConfigBean, loader, this.sessionId);
                    return;
                }
            }

            if (worker.isSharedLoaderFlagSet() && worker.pendingLoader != null) {
                worker.startFromSharedLoader(positionConfigBean, worker.pendingLoader);
                LogUtils.logv(worker.logTag, worker.physicalPosId + " " + worker.virtualPosId + " 该广告从其他物理位加载虚拟位中获取广告源");
                return;
            }
            // Checked against `cachePoolKey`, which equals the effective id for push-cache loads.
            if (worker.isPushCacheFlagSet() && AdCachePool.getDefaultPool().peekMainLoader(worker.cachePoolKey) != null) {
                LogUtils.logd(worker.logTag, worker.physicalPosId + " " + worker.virtualPosId + " 该广告已经有缓存了，不填充了");
                if (worker.listener != null) {
                    worker.listener.onAdLoaded();
                }
                return;
            }

            int adStratifyBestWaiting = AdConfigManager.getInstance().getConfigByType(positionConfigBean.getAdPositionType()).stratifyBestWaiting;
            UnitStat unitStat = worker.getUnitStat(sessionId);
            long thisUnitStartCountTime = unitStat.getConfigStartTime();

            // An empty strategy with a strategy id is reported as a successful config request and
            // then failed on the UI thread. Without a strategy id the flow continues to
            // `buildAndStartLoader`.
            if (positionConfigBean.isEmpty() &&
                    !TextUtils.isEmpty(positionConfigBean.getStgId())) {
                StatisticsAdBean unitAdBean = StatisticsAdBean.makeCommonStatisticsAdBean(positionConfigBean);
                unitAdBean.setTargetAdWorkerHashCode(worker.hashCode());
                AdStatisticsReporter.applyLimitConfig(unitAdBean, positionConfigBean);
                unitAdBean.setSessionId(sessionId);
                unitAdBean.setAdPosId(worker.physicalPosId);
                unitAdBean.setStartRequestTime(SystemClock.uptimeMillis());
                if (worker.isCachePool()) {
                    unitAdBean.setStgType("2");
                } else if (worker.isHighEcpmPool()) {
                    unitAdBean.setStgType("3");
                } else if (worker.isFallbackPoolFlagSet()) {
                    unitAdBean.setStgType("6");
                } else if (worker.isRenderSharedFlagSet()) {
                    unitAdBean.setStgType("4");
                } else if (worker.isCacheModeFlagSet()) {
                    unitAdBean.setStgType("5");
                } else {
                    unitAdBean.setStgType(positionConfigBean.isConfigFromCache() ? "0" : "1");
                }
                unitAdBean.setUseLocalStg(positionConfigBean.isConfigFromCache());
                if (worker.isHighEcpmPool()) {
                    unitAdBean.setFinishRequestTime(worker.highEcpmEndTime);
                } else {
                    unitAdBean.setFinishRequestTime(SystemClock.uptimeMillis());
                }
                unitAdBean.setFinishRequestTime(SystemClock.uptimeMillis());
                unitAdBean.setConfigResultCode(0);
                unitAdBean.setStratifyBestWaiting(adStratifyBestWaiting);
                unitAdBean.setLoadMode(worker.getLoadModeCode2());
                if (worker.params != null) {
                    unitAdBean.setEventDataJsonObject(worker.params.getEventDataJsonObject());
                }
                AdStatisticsReporter.reportConfigRequest(unitAdBean);
                LogUtils.logv(worker.logTag, worker.physicalPosId + " " + worker.virtualPosId + " 广告位策略为空");
                AsyncRunner.runInUiThread(() -> reportEmptyStrategy(positionConfigBean));
                return;
            }

            // Stored on the `UnitStat` as the chain start that `reportUnit` measures take from.
            long startRequestTime = SystemClock.uptimeMillis();
            unitStat.setLoadStartTime(startRequestTime);
            // Becomes the session's statistics bean that `reportUnit`, `applyBidInfo` and
            // `copyStatistics` read and update; its request start is now.
            StatisticsAdBean unitAdBean = StatisticsAdBean.makeCommonStatisticsAdBean(positionConfigBean);
            unitAdBean.setSessionId(sessionId);
            unitAdBean.setAdPosId(worker.physicalPosId);
            unitAdBean.setStartRequestTime(startRequestTime);
            if (worker.isCachePool()) {
                unitAdBean.setStgType("2");
            } else if (worker.isHighEcpmPool()) {
                unitAdBean.setStgType("3");
            } else if (worker.isFallbackPoolFlagSet()) {
                unitAdBean.setStgType("6");
            } else if (worker.isRenderSharedFlagSet()) {
                unitAdBean.setStgType("4");
            } else if (worker.isCacheModeFlagSet()) {
                unitAdBean.setStgType("5");
            } else {
                unitAdBean.setStgType(positionConfigBean.isConfigFromCache() ? "0" : "1");
            }
            unitAdBean.setStratifyBestWaiting(adStratifyBestWaiting);
            unitAdBean.setUseLocalStg(positionConfigBean.isConfigFromCache());
            unitAdBean.setFetchLocalStgReason(positionConfigBean.getUseLocalStgReason());
            unitAdBean.setLoadMode(worker.getLoadModeCode2());
            if (worker.params != null) {
                unitAdBean.setEventDataJsonObject(worker.params.getEventDataJsonObject());
            }
            unitAdBean.setCachePrice(worker.getCachePrice());
            AdStatisticsReporter.applyLimitConfig(unitAdBean, positionConfigBean);
            unitStat.setStatisticsAdBean(unitAdBean);

            // A separate bean for the config-request report. Its start is the config start time,
            // so the reported span covers the config fetch itself.
            StatisticsAdBean dataWorker = StatisticsAdBean.makeCommonStatisticsAdBean(positionConfigBean);
            AdStatisticsReporter.applyLimitConfig(dataWorker, positionConfigBean);
            dataWorker.setSessionId(sessionId);
            dataWorker.setTargetAdWorkerHashCode(worker.hashCode());
            dataWorker.setAdPosId(worker.physicalPosId);
            dataWorker.setStartRequestTime(thisUnitStartCountTime);
            if (worker.isCachePool()) {
                dataWorker.setStgType("2");
            } else if (worker.isHighEcpmPool()) {
                dataWorker.setStgType("3");
            } else if (worker.isFallbackPoolFlagSet()) {
                dataWorker.setStgType("6");
            } else if (worker.isRenderSharedFlagSet()) {
                dataWorker.setStgType("4");
            } else if (worker.isCacheModeFlagSet()) {
                dataWorker.setStgType("5");
            } else {
                dataWorker.setStgType(positionConfigBean.isConfigFromCache() ? "0" : "1");
            }
            dataWorker.setUseLocalStg(positionConfigBean.isConfigFromCache());
            dataWorker.setFetchLocalStgReason(positionConfigBean.getUseLocalStgReason());
            if (worker.isHighEcpmPool()) {
                dataWorker.setFinishRequestTime(worker.highEcpmEndTime);
            } else {
                dataWorker.setFinishRequestTime(SystemClock.uptimeMillis());
            }
            dataWorker.setConfigResultCode(0);
            dataWorker.setStratifyBestWaiting(adStratifyBestWaiting);
            dataWorker.setLoadMode(worker.getLoadModeCode2());
            if (worker.params != null) {
                dataWorker.setEventDataJsonObject(worker.params.getEventDataJsonObject());
            }
            AdStatisticsReporter.reportConfigRequest(dataWorker);

            worker.appendDebugLog("产品位ID：" + worker.productPosId);
            worker.appendDebugLog("物理位ID：" + worker.physicalPosId);
            worker.appendDebugLog("全局物理位ID：" + positionConfigBean.getCpAdPosId());
            worker.appendDebugLog("虚拟广告位ID：" + positionConfigBean.getVAdPosId());
            worker.appendDebugLog("广告位名称：" + positionConfigBean.getAdPosName());
            worker.appendDebugLog("策略ID：" + positionConfigBean.getStgId());
            LogUtils.logd(worker.logTag, "产品位ID：" + worker.productPosId + "，物理位ID：" + worker.physicalPosId + "，广告配置请求成功");
            LogUtils.logd(worker.logTag, "产品位ID：" + worker.productPosId + "，物理位ID：" + worker.physicalPosId + "，虚拟位：" + positionConfigBean.getVAdPosId());

            this.worker.buildAndStartLoader(sessionId, positionConfigBean);

            // A null chain here means `buildAndStartLoader` returned early with no earlier chain
            // to fall back on.
            if (worker.loaderChain == null) {
                LogUtils.loge(worker.logTag, "产品位ID：" + worker.productPosId + "，物理位ID：" + worker.physicalPosId + "，广告配置解析获取loader为空");
                AsyncRunner.runInUiThread(this::reportNoLoader);
                return;
            }
            worker.updateRenderMode(sessionId);
            LogUtils.logd(worker.logTag, "开始第一个广告分层组加载 物理位ID:" + worker.physicalPosId);
            // Cleared so the timeout posted below notifies `AdWorkerCache` if the load has not
            // finished by then.
            worker.stopped = false;
            // 开始加载广告
            worker.loaderChain.startLoad();

            // The timeout is the group timeout times the number of groups; for example, 3 groups
            // at 5000 ms give 15000 ms. Any earlier timeout is removed first.
            int length = worker.getChainLength();
            worker.mainHandler.removeCallbacksAndMessages(null);
            // 按分层组数计算加载超时，超时后释放加载锁
            worker.mainHandler.postDelayed(worker::releaseLoadLock, worker.loaderChain.getTimeout() * length);
        }
    }
}
