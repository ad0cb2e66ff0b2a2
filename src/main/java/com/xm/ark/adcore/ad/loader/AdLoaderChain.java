/*
 * Builds a chain of loader groups for one ad position from its config. startWithConfig stores the
 * config and calls dispatchAdLoaders, which walks the config items in order and asks
 * AdLoaderFactory for one loader per item, skipping items that yield none. A loader joins the
 * current group while its item's priority matches that group's position type; otherwise a new
 * group is made from a copy of the base request, given this group's timeout, config and observers,
 * linked as the next group and made current. parallelMode picks both the group type and the render
 * type.
 */
package com.xm.ark.adcore.ad.loader;

import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.config.AdConfigManager;
import com.xm.ark.adcore.ad.loader.config.GlobalConfigBean;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.List;
import java.util.Observer;

public abstract class AdLoaderChain extends AdLoaderLayer {

    protected ParameterAdLoaderStratifyGroup baseRequest;
    protected PositionConfigBean positionConfig;
    protected boolean parallelMode;
    /**
     * 1: 按广告位配置构建AdLoader
     */
    protected int loadMode = 1;
    public AdLoaderChain(ParameterAdLoaderStratifyGroup tRequest) {
        super(tRequest);
        baseRequest = tRequest;
    }

    @Override
    public int getRenderType() {
        // Render type is 1 in parallel mode and 2 otherwise.
        return parallelMode ? 1 : 2;
    }

    private int countAdConfigs(){
        // A null item list counts as zero, so dispatchAdLoaders then builds nothing.
        return positionConfig.getAdConfig() !=null ? positionConfig.getAdConfig().size() : 0;
    }

    protected AdLoaderFactory.LoadParams buildLoadParams() {
        AdLoaderFactory.LoadParams loadParams = new AdLoaderFactory.LoadParams();
        loadParams.sceneAdId = this.sceneId;
        loadParams.parallelMode = this.parallelMode;
        loadParams.adRequestParams = this.workerParams;
        loadParams.positionConfig = this.positionConfig;
        loadParams.sessionId = this.adPosId;
        // With no config set, the config time cost passed on is 0.
        loadParams.configTimeCost = this.config != null ? this.config.getConfigTimeCost() : 0;
        loadParams.context = this.context;
        loadParams.worker = this.worker;
        loadParams.listener = this.listener;
        return loadParams;
    }

    protected AdLoaderFactory.LoadResult loadAdItem(PositionConfigBean.PositionConfigItem positionConfigItem, @Nullable PositionConfigFilter configFilter) {
        // The global per-type config is looked up by this group's level and passed to the factory
        // with the filter.
        GlobalConfigBean.PositionAdTypeConfig config = AdConfigManager.getInstance().getConfigByType(getLevel());
        CsjBiddingParams biddingParams = new CsjBiddingParams(this.adPosId);
        AdLoaderFactory.LoadResult loadInfo = AdLoaderFactory.create(buildLoadParams(), positionConfigItem,
                config, configFilter);
        AdLoader adLoader = loadInfo.adLoader;
        // The result is still returned when no loader was made, so the caller can read its
        // filtered flag.
        if (adLoader == null) {
            if (!TextUtils.isEmpty(loadInfo.failReason)) {
                LogUtils.logd(logTag, logPrefix + loadInfo.failReason);
            }
            return loadInfo;
        }
        // Only a created loader is marked through the bidding params built from adPosId.
        biddingParams.markPrimeRit(adLoader);
        return loadInfo;
    }

    protected ParameterAdLoaderStratifyGroup cloneRequest(int positionType, boolean bidStrategy) {
        // Each new group gets its own request from baseRequest.copy(), carrying the item's
        // priority and the position's bid strategy.
        ParameterAdLoaderStratifyGroup request = baseRequest.copy();
        request.setPriorityS(positionType);
        request.setBidStrategy(bidStrategy);
        return request;
    }

    /**
     * Hook that subclasses can override; by default it defers to loadAdItem.
     */
    protected AdLoaderFactory.LoadResult prepareAdItem(PositionConfigBean.PositionConfigItem positionConfigItem, PositionConfigFilter configFilter) {
        return loadAdItem(positionConfigItem, configFilter);
    }

    protected void dispatchAdLoaders() {
        if (loadMode == 1 && countAdConfigs() != 0) {
            // 调试模式下按 Debug 页面设置过滤广告源
            PositionConfigFilter configFilter = SceneAdSdk.isDebug() ? new DebugAdFilter() : null;
            boolean hasAdFiltered = false;
            AdLoaderStratifyGroup layer = this;
            for (PositionConfigBean.PositionConfigItem e : positionConfig.getAdConfig()) {
                // 创建 adLoader
                AdLoaderFactory.LoadResult loadInfo = prepareAdItem(e, configFilter);
                // The flag is kept across all items, including those that end up with no loader.
                hasAdFiltered |= loadInfo.filtered;
                AdLoader adLoader = loadInfo.adLoader;
                if (adLoader == null) {
                    continue;
                }
                int priorityS = e.getPriorityS();
                // 切换组
                if (priorityS != layer.getPositionType()) {
                    // For example, if this group's type is 1 and the items have priorities 1, 1,
                    // 2, the first two loaders join this group and the third starts a new group of
                    // type 2.
                    ParameterAdLoaderStratifyGroup request = cloneRequest(priorityS, positionConfig.isBidStrategy());
                    AdLoaderChain temp;
                    if (parallelMode) {
                        temp = new BidPushCacheGroup(request, positionConfig);
                    } else {
                        temp = new BidCompareGroup(request, positionConfig);
                    }
                    temp.setTimeout(timeout);
                    temp.positionConfig = positionConfig;
                    // The new group gets the same observers, so its events reach the same
                    // listeners.
                    List<Observer> observers = null;
                    if (loaderObservable != null) {
                        observers = loaderObservable.getObservers();
                    }
                    if (observers != null && observers.size() > 0) {
                        for (Observer observer : observers) {
                            temp.addObserver(observer);
                        }
                    }
                    // The link is made before switching, so the chain follows the order of the
                    // config items.
                    layer.setNextGroup(temp);
                    layer = temp;
                }
                // For a new group this timeout equals this group's, since setTimeout copied it.
                adLoader.fixBidAlgorithmStatistics(layer.getTimeout());
                layer.addAdLoader2(adLoader);
            }
            if (hasAdFiltered) {
                // Only one toast is shown, however many items were filtered.
                Toast.makeText(SceneAdSdk.getApplication(), "注意！已过滤指定广告源", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Ignored when no config is set.
     */
    void setTimeoutMillis(long timeoutMillis) {
        if (config != null) {
            config.setConfigTimeCost(timeoutMillis);
        }
    }

    /**
     * The config must be set before dispatch, because countAdConfigs reads positionConfig without
     * a null check.
     */
    void startWithConfig(PositionConfigBean configBean) {
        positionConfig = configBean;
        dispatchAdLoaders();
    }
}
