/*
 * Holds a result, deserialized with fastjson, that judges ahead of time whether the install came
 * through the nature channel; most fields are bound to explicit JSON names. isNature combines the
 * two nature flags into one answer.
 */
package com.xm.ark.deviceActivate;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 自然渠道预判结果
 */
@Keep
public class PrejudgeNatureBean {

    /**
     * Constants that sit alongside the code field; nothing in this class reads or sets them.
     */
    public interface ResultCode {
        int SUCCESS = 200;
        int FAILURE = -1;
        int CANCELLED = -2;
        int SERVER_ERROR = 500;
    }

    /**
     * 来源人群标识，true: 自然，false: 非自然
     */
    @JSONField(name = "isNatureChannel")
    public boolean isNatureChannel = true;
    /**
     * 逻辑上的自然标识，不为空时优先于 isNatureChannel
     */
    public Boolean isLogicNature;
    /**
     * 判断是否归因成功
     */
    @JSONField(name = "isAttributionSuccess")
    public boolean isAttributionSuccess;
    /**
     * 归因类型
     */
    @JSONField(name = "attributionType")
    public int attributionType;
    /**
     * 结果码
     */
    public int code;
    /**
     * 活动渠道
     */
    @JSONField(name = "activityChannel")
    public String activityChannel;
    /**
     * 归因次数
     */
    @JSONField(name = "attributionCount")
    public int attributionCount = 1;
    /**
     * 当前城市是否在黑名单中
     */
    @JSONField(name = "currentCityIsBlack")
    public boolean currentCityIsBlack;
    /**
     * 当前城市
     */
    @JSONField(name = "currentCity")
    public String currentCity;
    /**
     * 同盾超时时长
     */
    @JSONField(name = "tongdunTimeout")
    public long tongDunTimeout;
    /**
     * 二次归因信息
     */
    @JSONField(name = "secondaryAttribution")
    public SecondaryAttributionBean secondaryAttribution;
    /**
     * 包名列表
     */
    @JSONField(name = "packageNameList")
    public List<String> packageNameList;

    public boolean isNature() {
        // A non-null isLogicNature wins even when it is false. Otherwise the answer is
        // isNatureChannel, which stays true when the JSON omits it. For example,
        // isLogicNature=false with isNatureChannel=true gives false.
        return isLogicNature != null ? isLogicNature : isNatureChannel;
    }
}
