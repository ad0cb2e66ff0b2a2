/*
 * Decides the outcome of a bidding layer by handing it to the host's price comparison, instead of
 * loading further layers itself. The class holds no state of its own. Every flag it touches lives
 * on the shared AdLoaderContext: loadedFlag, fromCache, biddingTimedOut, noBiddingGroup and
 * waterfallDone. isRunning starts the parent group, and createTask supplies the timeout runnable.
 * start, stop and the timeout all end in a compare call.
 */
package com.xm.ark.adcore.ad.loader;

import com.xm.ark.base.utils.log.LogUtils;

class BiddingFallbackStrategy implements GroupLifecycle {

    private final AdLoaderContext loaderHost;

    public BiddingFallbackStrategy(AdLoaderContext baseAdLoaderGroup) {
        this.loaderHost = baseAdLoaderGroup;
    }

    @Override
    public void start() {
        // Compares once every loader has a result, so the waterfall can still win early against
        // the returned bids.
        if (!loaderHost.loadedFlag && loaderHost.isAllAdHasResult()) {
            loaderHost.loadedFlag = true;
            LogUtils.logd(loaderHost.logTag,
                    loaderHost.logPrefix + "全部Bidding拿到价格，发起一次比价，以触发瀑布流是否可以提前竞胜的判断");
            loaderHost.compareGroupBAsync();
        }
    }

    @Override
    public void stop() {
        loaderHost.clearLoaders(true);
        // Calling resume after clearing the loaders resets fromCache to false before the
        // comparison runs.
        resume();
    }

    @Override
    public boolean isRunning() {
        // Despite its name, this has side effects: it starts the parent group or, with no parent,
        // marks both the bidding group and the waterfall as done. It returns false only for an
        // empty host, after resume has already triggered the comparison.
        AdLoaderStratifyGroup parentAdLoaderGroup = loaderHost.parentGroup;
        if (parentAdLoaderGroup != null) {
            parentAdLoaderGroup.startLoad();
        } else {
            loaderHost.noBiddingGroup = true;
            loaderHost.waterfallDone = true;
        }
        if (loaderHost.isEmpty()) {
            resume();
            return false;
        }
        return true;
    }

    @Override
    public Runnable createTask() {
        return this::onPriceLayerTimeout;
    }

    private void onPriceLayerTimeout() {
        loaderHost.biddingTimedOut = true;
        LogUtils.logi(loaderHost.logTag,
                loaderHost.logPrefix + "加载失败，失败原因：竞价层超时 :" + loaderHost.timeout,
                loaderHost.requested);
        // fromCache records whether anything loaded before the timeout. The ECPM-sort path checks
        // for a highest loaded loader, and the other path checks for any succeeded loader.
        if (loaderHost.ecpmSortEnabled) {
            AdLoader loader = loaderHost.findHighestLoaded();
            loaderHost.fromCache = loader != null;
            loaderHost.compareGroupBAsync();
        } else {
            loaderHost.fromCache = loaderHost.hasSucceedLoader();
            loaderHost.compareGroupAsync();
        }
    }

    @Override
    public void pause() {
        // 该策略不发起额外请求
    }

    @Override
    public void resume() {
        loaderHost.fromCache = false;
        if (loaderHost.ecpmSortEnabled) {
            loaderHost.compareGroupBAsync();
        } else {
            loaderHost.compareGroupAsync();
        }
    }
}
