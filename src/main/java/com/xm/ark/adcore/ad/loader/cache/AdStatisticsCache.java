/*
 * Keeps one process-wide map from business id to statistics bean: callers reach the single
 * instance through getInstance, store beans with putAdBean and read them back with getAdBean.
 */
package com.xm.ark.adcore.ad.loader.cache;

import android.text.TextUtils;

import com.google.gson.internal.LinkedTreeMap;
import com.xm.ark.adcore.ad.statistics.bean.StatisticsAdBean;

public class AdStatisticsCache {

    private LinkedTreeMap<String, StatisticsAdBean> adBeanMap = new LinkedTreeMap<>();

    private volatile static AdStatisticsCache instance;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the lock is only taken while the field is still null.
     */
    public static AdStatisticsCache getInstance() {
        if (instance == null) {
            synchronized (AdStatisticsCache.class) {
                if (instance == null) {
                    instance = new AdStatisticsCache();
                }
            }
        }
        return instance;
    }

    /**
     * An empty or null id returns null without touching the map.
     */
    public StatisticsAdBean getAdBean(String businessId) {
        if (TextUtils.isEmpty(businessId)) {
            return null;
        }
        return adBeanMap.get(businessId);
    }

    public void putAdBean(String businessId, StatisticsAdBean adBean) {
        adBeanMap.put(businessId, adBean);
    }
}
