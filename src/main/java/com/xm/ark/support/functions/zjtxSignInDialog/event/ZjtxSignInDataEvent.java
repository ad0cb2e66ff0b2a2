package com.xm.ark.support.functions.zjtxSignInDialog.event;

import com.xm.ark.base.beans.sign.SignInDoubleBean;
import com.xm.ark.base.common.BaseResult;

/**
 * Event for the ZJTX double sign-in flow; the type field is START, SUCCESS or FAIL.
 */
public class ZjtxSignInDataEvent extends BaseResult<SignInDoubleBean> {

    /**
     * ZjtxSignInDialogController copies the code from SignInDataEvent unchanged, so these values
     * must keep that event's numbering.
     */
    public static final int START = 0;
    public static final int SUCCESS = 1;
    public static final int FAIL = 2;

    public ZjtxSignInDataEvent(int type) {
        super(type);
    }

    public ZjtxSignInDataEvent(int type, SignInDoubleBean data) {
        super(type, data);
    }
}
