/*
 * Carries one lookup against a cache pool: a pool key, plus an optional scene id, position id and
 * target loader, and three flags. Queries can only be made through Builder. create(key) sets the
 * key, each setter returns the builder so calls can be chained, and build copies every field into
 * a new CacheQuery. Fields never set keep the Java defaults: false for the flags and null for the
 * references. The getters and prependKey are package-private, so only classes in this cache
 * package can read or change a built query.
 */
package com.xm.ark.adcore.ad.loader.cache;

import com.xm.ark.adcore.ad.loader.AdLoader;

/**
 * 用于查询缓存池复杂查询条件封装类
 */
public class CacheQuery {


    private String key;
    private String sceneId;
    private String positionId;
    private AdLoader loader;

    private boolean enabled;
    //是否允许过期的
    private boolean allowExpired;
    //是否强制填充
    private boolean forceFill;

    /**
     * Mutates the built query in place. With key "123" and prefix "AD_POOL_BOTTOM_", the key
     * becomes "AD_POOL_BOTTOM_123"; a second call would prepend the prefix again.
     */
    void prependKey(String prefix) {
        this.key = prefix + key;
    }

    String getKey() {
        return key;
    }

    String getSceneId() {
        return sceneId;
    }

    AdLoader getLoader() {
        return loader;
    }

    String getPositionId() {
        return positionId;
    }

    boolean isAllowExpired() {
        return allowExpired;
    }

    boolean isForceFill() {
        return forceFill;
    }

    boolean isEnabled() {
        return enabled;
    }


    public static final class Builder {
        private String key;
        private String sceneId;
        private String positionId;
        private boolean enabled;
        private AdLoader loader;
        private boolean allowExpired;
        private boolean forceFill;

        private Builder(String key) {
            this.key = key;
        }

        public static Builder create(String key) {
            return new Builder(key);
        }

        /**
         * Values are copied when build runs, so changing the builder afterwards does not affect
         * queries already built, and one builder can produce several queries.
         */
        public CacheQuery build() {
            CacheQuery cacheQuery = new CacheQuery();
            cacheQuery.key = key;
            cacheQuery.positionId = positionId;
            cacheQuery.sceneId = sceneId;
            cacheQuery.loader = loader;
            cacheQuery.enabled = enabled;
            cacheQuery.allowExpired = allowExpired;
            cacheQuery.forceFill = forceFill;
            return cacheQuery;
        }

        public Builder setAllowExpired(boolean allowExpired) {
            this.allowExpired = allowExpired;
            return this;
        }

        public Builder setForceFill(boolean forceFill) {
            this.forceFill = forceFill;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /**
         * Replaces the key that was passed to create.
         */
        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setSceneId(String sceneId) {
            this.sceneId = sceneId;
            return this;
        }

        public Builder setLoader(AdLoader loader) {
            this.loader = loader;
            return this;
        }

        public Builder setPositionId(String positionId) {
            this.positionId = positionId;
            return this;
        }
    }

    /**
     * The private constructor forces every instance to come from Builder.build.
     */
    private CacheQuery() {
    }
}
