package com.xm.ark.base.beans.wx;

import java.io.Serializable;

import lombok.Data;

/**
 * The SDK account as the user service answers it: the account id, its user number, the bound
 * WeChat profile and Alipay user id and where the request came from (ip, city).
 */
@Data
public class WxUserLoginResult implements Serializable {
    /**
     * This is the SDK's own account id. The WeChat and Alipay ids below are only what is bound to
     * this account.
     */
    private String userId;
    private String aliUserId;
    private int mustangUserNum;
    private String accessToken;
    private String weixinOpenId;
    private String weixinUnionId;
    private String weixinName;
    private String headImgUrl;
    private int sex;
    private String currentIp;
    private String currentCity;
}
