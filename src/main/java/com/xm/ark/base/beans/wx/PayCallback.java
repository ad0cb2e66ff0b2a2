package com.xm.ark.base.beans.wx;

/**
 * Result of a WeChat payment (success only from WeChat's errCode 0).
 */
public interface PayCallback {
    void paySuccess();

    /**
     * Called for any errCode other than 0, with WeChat's message passed on.
     */
    void payFail(int code, String msg);
}
