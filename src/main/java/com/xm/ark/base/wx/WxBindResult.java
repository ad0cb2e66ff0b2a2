/*
 * Plain result holder for WeChat binding that fastjson converts to and from JSON through its
 * getters and setters.
 */
package com.xm.ark.base.wx;

public class WxBindResult {

    /**
     * 0 means success in server replies; failures built locally use -1 or the HTTP status.
     */
    private int code;
    private Object data;
    private String msg;
	private boolean success;

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
