package com.xm.ark.base.beans.ali;

/**
 * Result of an Alipay login authorization.
 */
public interface IAliCallback {
    void onLoginSuccessful(AliLoginInfo info);

    /**
     * A failure carries only a reason string, with no AliLoginInfo.
     */
    void onLoginFailure(String failReason);
}
