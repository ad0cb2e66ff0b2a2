package com.xm.ark.adcore.ad.listener;

import com.xm.ark.adcore.ad.data.PositionConfigBean;

/**
 * 广告配置请求结果监听者
 */
public interface AdConfigListener {
    /**
     * 广告内容请求错误
     *
     * @param errorCode 错误编码
     * @param message   错误信息
     */
    void onLoadFailed(int errorCode, String message);

    /**
     * 广告内容请求成功
     *
     * @param adConfigBean 广告内容
     */
    void onConfigLoaded(PositionConfigBean adConfigBean);
}
