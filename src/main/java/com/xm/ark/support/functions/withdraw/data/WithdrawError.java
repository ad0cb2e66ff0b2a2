/*
 * Holds an immutable error code and message. A field a constructor leaves unset stays at its
 * default: 0 for code, null for message.
 */
package com.xm.ark.support.functions.withdraw.data;

public class WithdrawError {

    private int code;

    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public WithdrawError(int code) {
        this.code = code;
    }

    public WithdrawError(String message) {
        this.message = message;
    }


    public WithdrawError(int code, String message) {
        this.code = code;
        this.message = message;
    }


}
