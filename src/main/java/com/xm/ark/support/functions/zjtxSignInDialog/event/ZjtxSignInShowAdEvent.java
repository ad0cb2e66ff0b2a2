package com.xm.ark.support.functions.zjtxSignInDialog.event;

import com.xm.ark.base.beans.sign.SignInShowAdBean;
import com.xm.ark.base.common.BaseResult;

/**
 * Event for the ZJTX show-ad check; SUCCESS carries the parsed bean, and START and FAIL carry none.
 */
public class ZjtxSignInShowAdEvent extends BaseResult<SignInShowAdBean> {

    /**
     * ZjtxSignInDialogController copies the code from SignInShowAdEvent unchanged, so these values
     * must keep that event's numbering.
     */
    public static final int START = 0;
    public static final int SUCCESS = 1;
    public static final int FAIL = 2;

    public ZjtxSignInShowAdEvent(int type) {
        super(type);
    }

    public ZjtxSignInShowAdEvent(int type, SignInShowAdBean data) {
        super(type, data);
    }
}
