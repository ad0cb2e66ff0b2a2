package com.xm.ark.deviceActivate;

import androidx.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 设备激活（appStartNew）结果
 */
@Keep
public class DeviceActivateBean {

    /**
     * 结果码，200 为成功
     */
    @JSONField(name = "code")
    public int code;
    /**
     * 是否显示停服公告
     */
    @JSONField(name = "isShowNotice")
    public boolean isShowNotice;
    /**
     * 停服公告标题
     */
    @JSONField(name = "noticeTitle")
    public String noticeTitle;
    /**
     * 停服公告内容（html）
     */
    @JSONField(name = "noticeContent")
    public String noticeContent;
    /**
     * 是否注销账号
     */
    @JSONField(name = "isCancelAccount")
    public boolean isCancelAccount;
    /**
     * 注销的账号能否恢复
     */
    @JSONField(name = "isCanCancel")
    public boolean isCanCancel;
    /**
     * 申请注销的时间戳
     */
    @JSONField(name = "applyCancelTime")
    public Long applyCancelTime;
    /**
     * 来源人群标识，true: 自然，false: 非自然
     */
    @JSONField(name = "isNatureChannel")
    public boolean isNatureChannel = true;
    /**
     * 活动渠道
     */
    @JSONField(name = "activityChannel")
    public String activityChannel;
    /**
     * 归因获客创意
     */
    @JSONField(name = "winningIdea")
    public String winningIdea;
}
