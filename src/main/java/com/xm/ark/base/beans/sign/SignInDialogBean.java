package com.xm.ark.base.beans.sign;

import java.io.Serializable;

import lombok.Data;

/**
 * Config of the sign-in reward dialog: the reward and its unit, the signed days (of 7), the cash
 * prize of the seventh day, the three-times count, and the names reported with it.
 */
@Data
public class SignInDialogBean implements Serializable {
    private int reward;
    private String rewardUnit;
    private int signDay;
    private String rmb;
    private String redPackUrl;
    private String sign3WithCount;
    /**
     * Lombok still generates isShowDouble() for this boolean field. showDouble() below returns the
     * same value under a second name.
     */
    private boolean showDouble;
    private String windowName;
    private String coinFrom;
    private String fromTitle;

    /**
     * Whether the dialog offers doubling the reward with a video.
     */
    public boolean showDouble() {
        return showDouble;
    }
}
