package com.xm.ark.base.services.function.common;

import com.android.volley.VolleyError;
import com.xm.ark.base.net.StarbabaServerError;

/**
 * Code and message of a failed function call.
 */
public class CommonResp {

    private int code;
    private String msg;

    public CommonResp() {
    }

    public CommonResp(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * A server error keeps its error code and message; any other error gives the http status
     * (or -1 without an answer) and the error's message.
     */
    public static CommonResp dealByVolleyError(VolleyError error) {
        // With no error object there is neither a code nor a message, so the code is -1 and the
        // message null.
        if (error == null) {
            return new CommonResp(-1, null);
        }
        // A server error carries the server's own code, which is what callers act on, not the http
        // status.
        if (error instanceof StarbabaServerError) {
            StarbabaServerError serverError = (StarbabaServerError) error;
            return new CommonResp(serverError.getErrorCode(), serverError.getMessage());
        }
        // Timeouts and lost connections have no network response, so they also give -1.
        int code = error.networkResponse != null ? error.networkResponse.statusCode : -1;
        return new CommonResp(code, error.getMessage());
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "CommonResp{code=" + code + ", msg='" + msg + "'}";
    }
}
