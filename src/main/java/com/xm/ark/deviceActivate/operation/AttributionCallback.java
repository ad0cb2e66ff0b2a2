package com.xm.ark.deviceActivate.operation;

/**
 * 停服 / 注销检查回调
 */
public interface AttributionCallback {

    /**
     * @param isStop true: 停服或已注销，false: 正常运营
     */
    void onResult(boolean isStop);

    void onError();

    /**
     * 注销被撤销（账号已恢复）
     */
    default void onCancelLogout() {
    }
}
