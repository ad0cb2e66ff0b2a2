/*
 * Defines the operations every cache pool offers: taking over entries from another pool, reading
 * one group's entries with or without an expiry filter, listing all groups, inserting, finding a
 * loader by session id and ad type, and describing a group. In the pools shown, each keyed method
 * takes the bare key and adds its own prefix. That lets transferFrom hand the same key to the
 * source pool's getEntries.
 */
package com.xm.ark.adcore.ad.loader.cache;

import com.xm.ark.adcore.ad.loader.AdLoader;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collection;
import java.util.Set;
import java.util.SortedSet;

public interface ICacheOperate {

    void transferFrom(String key, ICacheOperate operate);

    Set<CachedAdEntry> getEntries(String key);

    Set<CachedAdEntry> getEntriesFiltered(String key, boolean allowExpired);

    Collection<? extends SortedSet<CachedAdEntry>> getAllPools();

    void put(String key, AdLoader loader);

    AdLoader find(String key, String sessionId, int adType);

    String describe(String key);

    /**
     * With SOURCE retention this annotation exists only at compile time; its constants mark
     * waterfall as 0 and bidding as 1.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface CacheType {
        int typeWaterfall = 0;
        int typeBidding = 1;
    }

}
