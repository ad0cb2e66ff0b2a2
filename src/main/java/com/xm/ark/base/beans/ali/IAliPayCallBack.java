package com.xm.ark.base.beans.ali;

/**
 * Result of an Alipay payment (success only from the pay SDK's result).
 */
public interface IAliPayCallBack {
    void paySuccess();

    /**
     * Every outcome that is not a success comes here, with its code and message.
     */
    void payFail(int code, String msg);
}
