/*
 * Volley error that carries a server-reported status, error code and message, all set after
 * construction. NetErrorHelper puts its message straight into the toast.
 */
package com.xm.ark.base.net;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public class StarbabaServerError extends VolleyError {
    /** 状态码 */
    private int mStatus;
    /** 错误码 */
    private int mErrorCode;
    /** 错误信息 */
    private String mMessage;

    public StarbabaServerError() {
    }

    public StarbabaServerError(NetworkResponse networkResponse) {
        super(networkResponse);
    }

    public StarbabaServerError(Throwable cause) {
        super(cause);
    }

    public StarbabaServerError(String message) {
        super(message);
    }

    public StarbabaServerError(String message, Throwable reason) {
        super(message, reason);
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Returns only what setMessage stored and ignores any constructor message, so it is null until
     * setMessage is called.
     */
    @Override
    public String getMessage() {
        return mMessage;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setErrorCode(int mErrorCode) {
        this.mErrorCode = mErrorCode;
    }

    public void setMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    public void setStatus(int mStatus) {
        this.mStatus = mStatus;
    }

}
