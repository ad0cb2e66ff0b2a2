/*
 * WeChat user profile handed from a login to WxBindManager, which sends all four fields to the
 * server.
 */
package com.xm.ark.base.wx;

public class WxUserInfo {

    private String openId;
    private String unionId;
    private String nickName;
    /**
     * Sent as headImgUrl in the bind request; the other three fields use their own names as keys.
     */
    private String iconUrl;

    public String getIconUrl() {
        return iconUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public String getOpenId() {
        return openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }
}
