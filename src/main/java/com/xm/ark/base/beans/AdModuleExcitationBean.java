package com.xm.ark.base.beans;

import java.io.Serializable;

import lombok.Data;

/**
 * A page module's extra-reward state as the H5 page passes it: the module's name, how many rewards
 * are still to claim and whether its exit popup is on (1).
 */
@Data
public class AdModuleExcitationBean implements Serializable {
    /**
     * Serializable so the bean can travel in an Intent or Bundle extra.
     */
    private String moduleName;
    private int usableAwardCount;
    private int exitPopupSwitch;
}
