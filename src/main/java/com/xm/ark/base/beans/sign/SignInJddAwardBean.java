package com.xm.ark.base.beans.sign;

import java.io.Serializable;

import lombok.Data;

/**
 * Award of the third sign-in (jddSignInThreeTimesAward): the coins added.
 */
@Data
public class SignInJddAwardBean implements Serializable {
    /**
     * The coins added by this award. The balance itself is not carried here.
     */
    private int coinCount;
}
