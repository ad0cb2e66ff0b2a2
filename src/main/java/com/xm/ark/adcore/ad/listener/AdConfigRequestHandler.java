/*
 * Turns the outcome of an ad-position config request into a single ad id callback. The request
 * side calls onConfigLoaded or onLoadFailed; success takes the id of the first config item, while
 * failure logs, reports a stat and then falls back to any id set through setAdId. Results reach
 * the AdConfigListenerAdapter only through AsyncRunner.post, so setAdId and setLogTag should be
 * called before the request completes.
 */
package com.xm.ark.adcore.ad.listener;

import android.text.TextUtils;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.statistics.StatReporter;

import unnamed.AsyncRunner;

/**
 * 从配置接口请求广告实时数据管理类
 */
public final class AdConfigRequestHandler implements AdConfigListener {

    private final AdConfigListenerAdapter listener;
    private final String positionId;
    /**
     * Fallback id; it is read when the posted task runs, not when the failure arrives, so a value
     * set in between still counts.
     */
    private String adId;

    /**
     * Null until setLogTag is called; the log calls receive whatever value is current.
     */
    private String logTag; //用来记录外部log tag

    /**
     * 从配置接口请求广告Id
     *
     * @param positionId 广告位ID
     */
    public AdConfigRequestHandler(String positionId, AdConfigListenerAdapter listener) {
        super();
        this.positionId = positionId;
        this.listener = listener;
    }

    /**
     * With a non-empty fallback id, a failure is turned into onAdIdReady and onLoadFailed is never
     * called; with no listener, nothing is posted at all.
     */
    private void notifyFailure(final int errorCode, final String msg) {
        if (this.listener == null) {
            return;
        }

        AsyncRunner.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adId)) {
                    listener.onLoadFailed(errorCode, msg);
                } else {
                    listener.onAdIdReady(adId);
                }
            }
        });
    }

    @Override
    public void onLoadFailed(final int errorCode, final String message) {
        LogUtils.loge(logTag, positionId + message);
        StatReporter statReporter = StatReporter.getInstance(SceneAdSdk.getApplication());
        // Reports the failure for this position with empty strings for the other two identifiers
        // before the listener is notified.
        statReporter.reportAdError(3, positionId, "", "", message);

        notifyFailure(errorCode, message);
    }

    @Override
    public void onConfigLoaded(PositionConfigBean adConfigBean) {
        // A null bean, a null item list or an empty list all count as failure with code -1, which
        // still allows the fallback id to be delivered.
        if (adConfigBean == null || adConfigBean.getAdConfig() == null || adConfigBean.getAdConfig().isEmpty()) {
            LogUtils.loge(logTag, positionId + "广告配置下发数据为空");
            notifyFailure(-1, "广告配置下发数据为空");
            return;
        }

        LogUtils.logd(logTag, positionId + "，广告配置请求成功");

        // Only the first item is used; any further items are ignored.
        final PositionConfigBean.PositionConfigItem bean = adConfigBean.getAdConfig().get(0);
        final String id = bean.getAdId();
        if (listener != null) {
            AsyncRunner.post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdIdReady(id);
                }
            });
        }
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setLogTag(String tag) {
        this.logTag = tag;
    }

    /**
     * 广告配置请求结果监听者,单一回调
     */
    public abstract static class AdConfigListenerAdapter implements AdConfigListener {

        /**
         * The single callback that matters: it receives either the loaded id or the fallback id.
         */
        public abstract void onAdIdReady(String adId);

        /**
         * Default no-op, so subclasses that do not override it never hear about failures.
         */
        @Override
        public void onLoadFailed(int errorCode, String message) {

        }

        /**
         * 广告内容请求成功
         *
         * @param positionConfigBean 广告内容
         */
        @Override
        @Deprecated
        public final void onConfigLoaded(PositionConfigBean positionConfigBean) {
        }
    }
}
