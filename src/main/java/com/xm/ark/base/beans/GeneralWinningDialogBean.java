package com.xm.ark.base.beans;

import java.io.Serializable;

import lombok.Data;

/**
 * Config of the general winning (reward) dialog, passed to it as the "configJsonObject" extra or
 * as JSON: the reward and its unit, the popup's name, and where the coins came from.
 */
@Data
public class GeneralWinningDialogBean implements Serializable {
    /**
     * Every field must stay serializable, because the whole bean travels in the dialog's intent
     * extra.
     */
    private int reward;
    private String rewardUnit;
    private String windowName;
    private String coinFrom;
    private String fromTitle;
}
