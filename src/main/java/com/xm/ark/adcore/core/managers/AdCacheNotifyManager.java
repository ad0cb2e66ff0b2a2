/*
 * Starts or stops an ad cache monitor in response to global config events, which EventBus delivers
 * on the main thread once register has run. A status of 1 creates the monitor once and starts both
 * its monitoring and its timer. Any other status stops an existing monitor and drops it. Events
 * with no config or no frequency config change nothing.
 */
package com.xm.ark.adcore.core.managers;

import com.xm.ark.adcore.ad.cacheNoty.AdCacheMonitor;
import com.xm.ark.adcore.ad.loader.config.GlobalConfigBean;
import com.xm.ark.base.utils.log.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.GlobalConfigEvent;

public class AdCacheNotifyManager {
    private AdCacheMonitor cacheMonitor;
    public void register() {
        EventBus.getDefault().register(this);
    }
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGlobalConfig2Event(GlobalConfigEvent event) {
        GlobalConfigBean configBean = event.getGlobalConfig();
        if (configBean == null) {
            return;
        }
        if (configBean.adFrequencyConfig == null) {
            return;
        }
        // A repeated status of 1 while a monitor already exists is ignored, so monitoring never
        // starts twice.
        if (configBean.adFrequencyConfig.highPriceUnshowRecycleStatus == 1) {
            if (cacheMonitor == null) {
                cacheMonitor = new AdCacheMonitor();
                cacheMonitor.startMonitoring();
                cacheMonitor.startTimer();
            }
        } else {
             if (cacheMonitor != null) {
                 cacheMonitor.stopTimer();
                cacheMonitor.stopMonitoring();
            }
            cacheMonitor = null;
            LogUtils.logd("xmscenesdk_AD_CACHE_NOTIFY","后台【未开启】 高价广告未展示通知开关");

        }
    }



}
