package com.xm.ark.adcore.core;

import android.view.ViewGroup;

import androidx.annotation.Keep;

import com.xm.ark.adcore.ad.view.style.NativeAdStyleFactory;

import org.json.JSONObject;

import lombok.Getter;
import lombok.Setter;

/**
 * 广告加载与展示的业务参数
 */
@Keep
@Getter
@Setter
public class AdWorkerParams {

    /**
     * 业务层提供的广告容器，信息流等自渲染广告渲染到这里
     */
    private ViewGroup bannerContainer;

    /**
     * 业务层自定义的信息流渲染样式，为空时走内部通用样式
     */
    private NativeAdStyleFactory cusStyleRenderFactory;

    /**
     * 信息流样式是否显示关闭按钮
     */
    private boolean disPlayMarquee;

    /**
     * 广告场景，MTrack 上报使用
     */
    private String adScene;

    /**
     * 视频广告展示时的悬浮提示文案
     */
    private String videoTips;

    /**
     * 业务层附带的埋点数据，随广告埋点一起上报
     */
    private JSONObject eventDataJsonObject;

    /**
     * 清掉上一次附带的埋点数据，复用参数发起新的加载时调用
     */
    public void resetEventDataJsonObject() {
        // Only the event data is cleared. Every other field keeps its value when the params object
        // is reused.
        this.eventDataJsonObject = null;
    }
}
