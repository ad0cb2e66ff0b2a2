/*
 * Mutable pair of an error code and a message. The empty constructor leaves code at 0 and message
 * at null, and @Keep on each member keeps them intact under shrinking.
 */
package com.xm.ark.adcore.core.bean;

import androidx.annotation.Keep;

/**
 * desc：错误信息
 */

@Keep
public class ErrorInfo {
    @Keep
    private int code;

    @Keep
    private String message;

    public ErrorInfo() {
    }

    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Keep
    public int getCode() {
        return code;
    }

    @Keep
    public String getMessage() {
        return message;
    }

    @Keep
    public void setCode(int code) {
        this.code = code;
    }

    @Keep
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "ErrorInfo{code=" + code + ", message='" + message + "'}";
    }
}
