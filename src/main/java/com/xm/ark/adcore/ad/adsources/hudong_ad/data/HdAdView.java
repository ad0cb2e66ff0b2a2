/*
 * Contract for an interactive ad: its jump protocol, image and label, plus binding a click handler
 * to a view.
 */
package com.xm.ark.adcore.ad.adsources.hudong_ad.data;

import android.view.View;

public interface HdAdView {

    /**
     * 获取跳转协议
     * @return 跳转协议的字符串格式
     */
    String getJumpProtocol();

    String getImage();
    String getLabel();

    void bindClickListener(View view);
}
