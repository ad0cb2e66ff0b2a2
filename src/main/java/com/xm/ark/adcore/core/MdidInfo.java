package com.xm.ark.adcore.core;

import androidx.annotation.Keep;

import lombok.Data;

/**
 * 设备标识信息（oaid、数盟 cdid 等），由业务层或 SDK 获取后设置
 */
@Keep
@Data
public class MdidInfo {
    /**
     * All fields stay null until set.
     */
    private String oaid;
    private String deviceid;
    private String cdid;
    private String udid;
    private String vaid;
    private String aaid;
}
