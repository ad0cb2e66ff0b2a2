package com.xm.ark.adcore.ad.loader.cache;

import androidx.annotation.Nullable;

import com.xm.ark.adcore.ad.loader.AdLoader;

/**
 * 底部池子
 */
public interface BottomPoolOperate extends ICacheOperate {

    /**
     * Bottom pool keys are this prefix followed by the id, kept distinct from the high-eCPM and
     * share-pool prefixes.
     */
    String BOTTOM_POOL_PREFIX = "AD_POOL_BOTTOM_";

    /**
     * 添加广告到底部缓存区内
     *
     * @param id
     * @param adLoader 广告
     */
    void addBottomLoader(String id, AdLoader adLoader);

    /**
     * 清除指定推广位参数的缓存
     *
     * @param id
     */
    void clearBottomPool(String id);

    /**
     * 插入单个广告
     *
     * @param id
     * @param adLoader
     */
    void putBottomLoader(String id, AdLoader adLoader);

    /**
     * 获取所有指定id有效广告池实例
     *
     * @param id
     * @param needShow 是否需要筛选没有展示过的广告
     *
     * @return 实例列表
     */
    AdLoader[] obtainBottomLoaders(String id, @Nullable AdLoader adLoader, boolean needShow);

    /**
     * 获取表单的个数
     *
     * @param id
     *
     * @return count
     */
    int countLoaders(String id, boolean containSource);

    /**
     * @param id
     *
     * @return Loader
     */
    AdLoader obtainBottomLoader(String id, boolean needShow);

    /**
     * @param id
     *
     * @return flag
     */
    boolean hasBottomLoader(String id, boolean needShow);

    /**
     * poll
     *
     * @param id
     *
     * @return Loader
     */
    AdLoader pollBottomLoader(String id, @Nullable AdLoader adLoader, boolean needShow, boolean isExpired);

    /**
     * Reads the head of the bottom pool for the id; unlike pollBottomLoader it takes no filter
     * arguments.
     */
    AdLoader peekBottomLoader(String id);

}
