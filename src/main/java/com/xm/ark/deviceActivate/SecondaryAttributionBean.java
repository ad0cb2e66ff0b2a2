package com.xm.ark.deviceActivate;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 二次归因信息
 */
@Keep
public class SecondaryAttributionBean {
    /**
     * 二次归因是否自然量
     */
    @JSONField(name = "isNatureChannel")
    public boolean isNatureChannel;
    /**
     * 二次归因活动渠道
     */
    @JSONField(name = "activityChannel")
    public String activityChannel;
    /**
     * 二次归因类型
     */
    @JSONField(name = "attributionType")
    public int attributionType;
}
