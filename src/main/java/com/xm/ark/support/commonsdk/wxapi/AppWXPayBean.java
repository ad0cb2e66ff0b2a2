package com.xm.ark.support.commonsdk.wxapi;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * WeChat pay parameters decrypted from the order's "signs"; each field goes into one PayReq field.
 */
public class AppWXPayBean {

    /**
     * fastjson matches these public fields by name, so renaming one needs a JSONField name.
     */
    public String appid;

    public String partnerId;

    public String prepayId;

    /**
     * Sent as "package", a Java keyword.
     */
    @JSONField(name = "package")
    public String replacePackage;

    public String nonceStr;

    public String timestamp;

    public String sign;
}
