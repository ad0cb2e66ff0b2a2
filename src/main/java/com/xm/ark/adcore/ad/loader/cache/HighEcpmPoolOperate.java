package com.xm.ark.adcore.ad.loader.cache;

import androidx.annotation.Nullable;

import com.xm.ark.adcore.ad.loader.AdLoader;

/**
 * 高eCPM操作
 */
public interface HighEcpmPoolOperate extends ICacheOperate {

    /**
     * High-eCPM pool keys are this prefix followed by the id; changing it orphans entries stored
     * under the old key.
     */
    String HIGH_ECPM_POOL_PREFIX = "AD_POOL_HIGH_ECPM_";

    /**
     * 增加一个实例
     *
     * @param id
     * @param adLoader
     */
    void addHighEcpmLoader(String id, AdLoader adLoader);

    /**
     * 插入单个广告
     *
     * @param id
     * @param adLoader
     */
    void putHighEcpmLoader(String id, AdLoader adLoader);

    /**
     * 清除指定推广位参数的缓存
     *
     * @param id
     */
    void clearHighEcpmPool(String id);

    /**
     * 获取所有指定id有效广告池实例
     *
     * @param id
     * @param needShow 是否需要筛选没有展示过的广告
     *
     * @return 实例列表
     */
    AdLoader[] obtainHighEcpmLoaders(String id, @Nullable AdLoader adLoader, boolean needShow);

    /**
     * 获取表单的个数
     *
     * @param id
     *
     * @return count
     */
    int countHighEcpmLoaders(String id, boolean containSource);

    /**
     * @param id
     *
     * @return Loader
     */
    AdLoader obtainHighEcpmLoader(String id, boolean needShow);

    /**
     * @param id
     *
     * @return flag
     */
    boolean hasHighEcpmLoader(String id);

    /**
     * poll
     *
     * @param id
     *
     * @return Loader
     */
    AdLoader pollHighEcpmLoader(String id, @Nullable AdLoader adLoader, boolean needShow, boolean isExpired);

    /**
     * Reads the head of the high-eCPM pool for the id; unlike pollHighEcpmLoader it takes no
     * filter arguments.
     */
    AdLoader peekHighEcpmLoader(String id);

}
