package com.xm.ark.base.beans.wx;

import java.io.Serializable;

import lombok.Data;

/**
 * Result of a WeChat login authorization: code 0 on success, the OAuth tokens and ids, the WeChat
 * user's profile, and whether the account was bound to WeChat before.
 */
@Data
public class WxLoginResult implements Serializable {
    /**
     * The default 0 reads as success, so a failure must set a non-zero code.
     */
    private int resultCode;
    private String errMsg;
    private String openId;
    private String unionId;
    private String accessToken;
    private String refreshToken;
    private String scope;
    private int expireIn;
    private boolean hasBindBefore;
    private UserInfo userInfo;

    /**
     * Only resultCode counts here. The tokens and userInfo are not checked.
     */
    public boolean isSuccess() {
        return resultCode == 0;
    }

    /**
     * The WeChat user's profile (sns/userinfo).
     */
    @Data
    public static class UserInfo implements Serializable {
        private String nickName;
        private String iconUrl;
        private int sex;
        private String province;
        private String city;
        private String country;
        private String language;
    }
}
