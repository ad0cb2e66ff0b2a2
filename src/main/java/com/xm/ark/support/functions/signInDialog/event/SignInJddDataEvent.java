/*
 * Event for the three-times award flow. Its codes start at 1 rather than 0, so subscribers must
 * compare against these constants and not against the other events' values.
 */
package com.xm.ark.support.functions.signInDialog.event;

import com.xm.ark.base.beans.sign.SignInJddAwardBean;
import com.xm.ark.base.common.BaseResult;

public class SignInJddDataEvent extends BaseResult<SignInJddAwardBean> {

    public static final int JDD_AWARD_START = 1;
    public static final int JDD_AWARD_SUCCESS = 2;
    public static final int JDD_AWARD_FAIL = 3;

    public SignInJddDataEvent(int type) {
        super(type);
    }

    public SignInJddDataEvent(int type, SignInJddAwardBean data) {
        super(type, data);
    }
}
