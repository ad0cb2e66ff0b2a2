package com.xm.ark.adcore.ad.listener;

import com.xm.ark.adcore.core.IAdListener;

/**
 * 快手短视频内容页的回调：广告回调之外，还有内容加载完成的回调
 */
public interface KuaiShouShortVideoListener extends IAdListener {
    /**
     * 内容加载完成
     *
     * @param content 内容对象（快手内容页）
     */
    void onContentLoaded(Object content);
}
