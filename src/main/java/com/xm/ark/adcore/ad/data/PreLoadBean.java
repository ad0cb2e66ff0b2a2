package com.xm.ark.adcore.ad.data;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 预加载配置：下发需要预加载的广告位列表，以及允许同时请求的数量
 */
public class PreLoadBean {

    /**
     * 允许同时请求的数量
     */
    @JSONField(name = "adLoadQueueSize")
    public int adLoadQueueSize;

    /**
     * 需要预加载的广告位
     */
    @JSONField(name = "positionList")
    public List<AdConfigBean> positionList;

    /**
     * One preload entry: a physical position id paired with its virtual position id.
     */
    public static class AdConfigBean {
        /**
         * 物理位id
         */
        @JSONField(name = "adPosId")
        public String adPosId;
        /**
         * 虚拟位id
         */
        @JSONField(name = "vAdPosId")
        public String vAdPosId;
    }
}
