/*
 * Holds a GlobalConfigBean together with the time it was cached, and treats it as expired 24 hours
 * after that time. The bean constructor stamps the current time and, in debug builds, logs the
 * moment it will expire. The no-arg constructor leaves cacheTimestamp at 0, so isExpired reports
 * true for such an instance.
 */
package com.xm.ark.adcore.ad.loader.cache;

import androidx.annotation.Keep;

import com.xm.ark.adcore.ad.loader.config.GlobalConfigBean;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.utils.log.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局广告配置缓存
 */
@Keep
public class GlobalConfigCache {

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds, one day.
     */
    public static final long EXPIRED_TIMESTAMP = 24 * 60 * 60 * 1000L;
    //缓存内容
    public GlobalConfigBean bean;
    //缓存时间戳
    public long cacheTimestamp;

    public GlobalConfigCache(GlobalConfigBean bean) {
        this.bean = bean;
        this.cacheTimestamp = System.currentTimeMillis();
        if (SceneAdSdk.isDebug()) {
            logInfo();
        }
    }

    public GlobalConfigCache() {
    }

    private void logInfo() {
        // The logged time is cacheTimestamp plus one day, which is the first moment isExpired
        // returns true.
        Date date = new Date(cacheTimestamp + EXPIRED_TIMESTAMP);
        String dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE).format(date);
        LogUtils.logd("xmscenesdk_AD_LOAD_cache", "全局配置已缓存，有效时间至：" + dateStr);
    }

    /**
     * 判断当前缓存是否已经过期
     */
    public boolean isExpired() {
        // A negative timestamp is clamped to 0, which makes the cache count as expired. The
        // comparison is >=, so a cache stored at T is already expired when checked at exactly T +
        // 86,400,000.
        long duration = System.currentTimeMillis() - Math.max(0, cacheTimestamp);
        return duration >= EXPIRED_TIMESTAMP;
    }

}
