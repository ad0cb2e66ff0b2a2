/*
 * Declares the operations on a pool of ad loaders shared across position ids, on top of
 * ICacheOperate. Loaders are added, removed, polled, taken or looked up, and the lookups can be
 * narrowed by an optional id and ad type.
 */
package com.xm.ark.adcore.ad.loader.cache;

import androidx.annotation.Nullable;

import com.xm.ark.adcore.ad.loader.AdLoader;

/*
 * 推广位id 缓存池
 */
public interface CodeSharePoolOperate extends ICacheOperate {

    /**
     * 推广位共享池前缀
     */
    String SHARE_POOL_PREFIX = "AD_CODE_SHARE_POOL_";

    /**
     * Here the loader is given as a String, unlike the AdLoader that addLoader and removeLoader
     * take.
     */
    boolean hasLoaderAt(String positionId, @Nullable String adType, @Nullable String adLoader);

    void removeLoader(String positionId, AdLoader adLoader);

    /**
     * add
     *
     * @param positionId
     * @param adLoader
     */
    void addLoader(String positionId, AdLoader adLoader);

    AdLoader pollLoader(String group, @Nullable String id, @Nullable String adType);

    /**
     * 获取缓存区内一个广告
     *
     * @param isExpired isExpired
     *
     * @return 广告实例
     */
    AdLoader takeLoader(String ecpm, @Nullable String id, @Nullable String adType, boolean isExpired);

    /**
     * The isMain and isExpired flags are not defined by this interface; obtainLoaders takes the
     * same arguments without isExpired and returns an array.
     */
    AdLoader obtainLoader(String group, @Nullable String id, @Nullable String adType, @Nullable AdLoader adLoader, boolean isMain, boolean isExpired);

    /**
     * 获取指定推广位参数下的所有对象
     *
     * @param id
     *
     * @return 列表
     */
    AdLoader[] obtainLoaders(String group, @Nullable String id, @Nullable String adType, @Nullable AdLoader adLoader, boolean isMain);

    void clearPool(String key);

    boolean hasLoader(String id, String adType);
}
