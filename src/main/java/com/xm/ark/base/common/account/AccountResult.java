/*
 * Account result that passes a code, a message or UserInfoBean data straight to the BaseResult
 * constructors and adds no state.
 */
package com.xm.ark.base.common.account;

import com.xm.ark.base.common.BaseResult;

public class AccountResult extends BaseResult {

    public AccountResult() {
        super();
    }

    public AccountResult(int code) {
        super(code);
    }

    public AccountResult(int code, String message) {
        super(code, message);
    }

    public AccountResult(int code, UserInfoBean data) {
        super(code, data);
    }
}
