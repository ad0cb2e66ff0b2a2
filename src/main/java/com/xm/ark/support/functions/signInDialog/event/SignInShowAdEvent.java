/*
 * Event for the show-ad check. SignInDialogController posts START first, then SUCCESS with a
 * SignInShowAdBean or FAIL without data.
 */
package com.xm.ark.support.functions.signInDialog.event;

import com.xm.ark.base.beans.sign.SignInShowAdBean;
import com.xm.ark.base.common.BaseResult;

public class SignInShowAdEvent extends BaseResult<SignInShowAdBean> {

    public static final int START = 0;
    public static final int SUCCESS = 1;
    public static final int FAIL = 2;

    public SignInShowAdEvent(int type) {
        super(type);
    }

    public SignInShowAdEvent(int type, SignInShowAdBean data) {
        super(type, data);
    }
}
