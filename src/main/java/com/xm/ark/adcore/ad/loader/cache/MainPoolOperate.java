package com.xm.ark.adcore.ad.loader.cache;

import androidx.annotation.Nullable;

import com.xm.ark.adcore.ad.loader.AdLoader;

/**
 * 内存池操作
 */
public interface MainPoolOperate extends ICacheOperate {

    /**
     * poll
     *
     * @param id
     *
     * @return Loader
     */
    AdLoader pollMainLoader(String id, @Nullable AdLoader adLoader, boolean needShow, boolean isExpired);

    /**
     * 添加广告到缓存池
     *
     * @param id
     * @param adLoader 广告
     */
    void addMainLoader(String id, AdLoader adLoader);

    /**
     * 插入单个广告
     *
     * @param id
     * @param adLoader
     */
    void putMainLoader(String id, AdLoader adLoader);

    /**
     * @param id
     *
     * @return loader
     */
    AdLoader obtainMainLoader(String id, boolean needShow);

    /**
     * 根据推广id获取几个adLoader
     *
     * @param id
     *
     * @return ad
     */
    AdLoader[] obtainMainLoaders(String id, @Nullable AdLoader adLoader, boolean needShow);

    /**
     * Reads the head of the main pool for the id; unlike pollMainLoader it takes no filter
     * arguments.
     */
    AdLoader peekMainLoader(String id);

    /**
     * @param id
     *
     * @return flag
     */
    boolean hasMainLoaders(String id);

    /**
     * Drops every cached loader for this id from the main pool.
     */
    void clearMainPool(String id);

}
