package com.xm.ark.base.net;

/**
 * Base of the models ApiClient parses with Gson: success is set by the client, code comes from the
 * server's error when the request failed.
 */
public class BaseModel {

    private int code;
    /**
     * Not read from the server's answer. ApiClient sets it, so it stays false until then.
     */
    private boolean success;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
