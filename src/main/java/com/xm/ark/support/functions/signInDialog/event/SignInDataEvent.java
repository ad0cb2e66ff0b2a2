/*
 * Event for the double sign-in flow. It carries one of the type codes below and, for SUCCESS, the
 * parsed SignInDoubleBean through BaseResult.
 */
package com.xm.ark.support.functions.signInDialog.event;

import com.xm.ark.base.beans.sign.SignInDoubleBean;
import com.xm.ark.base.common.BaseResult;

public class SignInDataEvent extends BaseResult<SignInDoubleBean> {

    public static final int START = 0;
    public static final int SUCCESS = 1;
    public static final int FAIL = 2;

    public SignInDataEvent(int type) {
        super(type);
    }

    public SignInDataEvent(int type, SignInDoubleBean data) {
        super(type, data);
    }


}
