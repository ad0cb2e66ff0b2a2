package com.xm.ark.adcore.ad.loader.manager;

import android.text.TextUtils;

import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.loader.cache.ICacheOperate;
import com.xm.ark.adcore.ad.statistics.bean.StatisticsAdBean;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.base.utils.log.LogUtils;

/**
 * 广告出池展示时，把广告的上报数据绑定到展示它的AdWorker：
 * 展示者、本次请求的Unit信息和出池时的缓存池快照
 */
public final class AdSourceBinder {

    private final AdLoader loader;
    private final AdWorker worker;
    private final String logTag;

    private AdSourceBinder(AdLoader loader, AdWorker worker, String logTag) {
        this.loader = loader;
        this.worker = worker;
        this.logTag = logTag;
    }

    public static AdSourceBinder create(AdLoader loader, AdWorker worker, String logTag) {
        return new AdSourceBinder(loader, worker, logTag);
    }

    public void bind(StatisticsAdBean bean, AdLoader showLoader) {
        // Nothing is bound when either the bean or the worker is null.
        if (bean == null || worker == null) {
            return;
        }
        // The loader actually shown takes precedence over the one given at creation.
        AdLoader target = showLoader != null ? showLoader : loader;
        // The worker's hash code is the identity recorded for the showing worker.
        bean.setTargetAdWorkerHashCode(worker.hashCode());
        if (target != null) {
            String sessionId = target.getSessionId();
            bean.setUnitRequestNum(worker.getUnitRequestNum(sessionId));
            bean.setUnitRequestType(worker.getUnitRequestType(sessionId));
        }
        String poolKey = worker.getCachePoolKey();
        ICacheOperate cacheOperate = worker.getCacheOperate();
        // The pool snapshot is recorded only when the worker has a non-empty pool key and a cache
        // operator.
        if (!TextUtils.isEmpty(poolKey) && cacheOperate != null) {
            bean.setCachePoolStrWhenAdShow(cacheOperate.describe(poolKey));
        }
        LogUtils.logd(logTag, "广告出池绑定展示AdWorker[" + worker.hashCode() + "]，代码位："
                + (target != null ? target.getPositionId() : ""));
    }
}
