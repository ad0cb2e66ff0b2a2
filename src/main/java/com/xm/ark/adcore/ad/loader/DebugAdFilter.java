/*
 * Filters position config items in debug mode by rejecting those whose ad platform is switched off
 * in the "Debug_Ad_Source" preferences, keyed by the upper-cased platform name. A missing key
 * counts as enabled, so only platforms explicitly set to false are filtered.
 */
package com.xm.ark.adcore.ad.loader;

import android.content.SharedPreferences;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.utils.common.SharedStorage;
import com.xm.ark.base.utils.log.LogUtils;

class DebugAdFilter implements PositionConfigFilter {

    public static final String DEBUG_TAG = "xmscenesdk_DEBUGGING";

    private boolean isFilteredPlatform(String adPlatform) {
        SharedPreferences preferences = SharedStorage.getPreferences("Debug_Ad_Source");
        // Upper-casing makes the key the same for any casing of the platform name; a null platform
        // would throw here.
        String adPlatformUpperCase = adPlatform.toUpperCase();
        // 默认不过滤
        return !preferences.getBoolean(adPlatformUpperCase, true);
    }

    @Override
    public boolean accept(PositionConfigBean.PositionConfigItem adConfigItem) {
        String adPlatform = adConfigItem.getAdPlatform();
        boolean isFilteredPlatform = isFilteredPlatform(adPlatform);
        // The warning banner is logged only for rejected items, with their platform and ad id.
        if (isFilteredPlatform) {
            LogUtils.logw(DEBUG_TAG, "====================================================");
            LogUtils.logw(DEBUG_TAG, "=");
            LogUtils.logw(DEBUG_TAG, "=命中一条Debug页面设置的过滤规则：广告源：" + adPlatform + ", " + adConfigItem.getAdId());
            LogUtils.logw(DEBUG_TAG, "=");
            LogUtils.logw(DEBUG_TAG, "====================================================");
        }
        // 过滤器返回“可用”，被过滤的广告源不可用
        return !isFilteredPlatform;
    }
}
