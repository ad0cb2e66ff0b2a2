package com.xm.ark.support.functions.withdraw.data;

import java.io.Serializable;

/**
 * Answer of /api/withDrawal; msg is shown to the user when not empty.
 */
public class WithdrawBean implements Serializable {

    private String msg;

    /**
     * May be null or empty; only a non-empty msg is shown.
     */
    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
