/*
 * Orders cached entries by loader eCPM from highest to lowest, by comparing the second argument
 * against the first.
 */
package com.xm.ark.adcore.ad.cacheNoty;

import com.xm.ark.adcore.ad.loader.cache.CachedAdEntry;

import java.util.Comparator;

public class EcpmComparator implements Comparator<CachedAdEntry> {
    @Override
    public int compare(CachedAdEntry cachedAdEntry, CachedAdEntry t1) {
        return Double.compare(t1.loader.getEcpm(), cachedAdEntry.loader.getEcpm());
    }
}
