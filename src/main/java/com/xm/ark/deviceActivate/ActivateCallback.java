package com.xm.ark.deviceActivate;

/**
 * 设备激活回调：在设置的激活状态（行为类型）完成激活后回调；失败时 bean 为 null
 */
public interface ActivateCallback {
    /**
     * bean is null when the request failed, the response could not be parsed, or its code was not
     * 200.
     */
    void onActivateResult(DeviceActivateBean deviceActivateBean);
}
