package com.xm.ark.adcore.ad.listener;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.base.utils.log.LogUtils;

/**
 * 穿山甲下载类广告的下载状态监听，按加载器记录日志
 */
public class CsjDownloadListener implements TTAppDownloadListener {
    /**
     * Log tag shared by every instance.
     */
    private static final String TAG = "xmscenesdk_CSJ_DOWNLOAD";

    private final AdLoader adLoader;

    public CsjDownloadListener(AdLoader adLoader) {
        this.adLoader = adLoader;
    }

    @Override
    public void onIdle() {
        // adLoader may be null; the log line then shows null as the position id.
        LogUtils.logi(TAG, "代码位：" + (adLoader != null ? adLoader.getPositionId() : null) + " 下载未开始");
    }
}
