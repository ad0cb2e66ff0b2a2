package com.xm.ark.base.beans.qzxsign;

import java.io.Serializable;

import lombok.Data;

/**
 * Config of the qzx sign-in dialog: the 3-day layout (hasSign3DayWithDay != 0), the new-user layout
 * (isNewUser == 1) or the 30-day layout, with their texts and images.
 */
@Data
public class QzxSignInDialogBean implements Serializable {
    private String headImage;
    private int reward;
    /**
     * Any non-zero value selects the 3-day layout. With 0, the choice falls to isNewUser.
     */
    private int hasSign3DayWithDay;
    private String sign3DayTitle;
    /** Image url format taking the signed day (%d). */
    private String sign3DayFormat;
    /**
     * Only 1 means a new user. 0 and any other value do not.
     */
    private int isNewUser;
    private String rewardTitle;
    private String rewardImageUrl;
    private String signInTitle;
    private String tipText;
    private int redPackNumber;
    private boolean showDouble;
    private String jumpUrl;
    private String coinFrom;
    private String fromTitle;
}
