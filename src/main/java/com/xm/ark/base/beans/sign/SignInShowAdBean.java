package com.xm.ark.base.beans.sign;

import java.io.Serializable;

import lombok.Data;

/**
 * Whether the server allows an ad when the dialog closes (isShowAd): 1 yes.
 */
@Data
public class SignInShowAdBean implements Serializable {
    /**
     * Any value other than 1 means no ad.
     */
    private int isShow;
}
