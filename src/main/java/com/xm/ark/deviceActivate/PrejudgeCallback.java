package com.xm.ark.deviceActivate;

/**
 * 预判（或激活）结果回调；失败时 code 为 PrejudgeNatureBean.ResultCode.FAILURE
 */
public interface PrejudgeCallback {
    /**
     * On failure the bean still carries the channel and nature result kept from earlier.
     */
    void onResult(PrejudgeNatureBean prejudgeBean);
}
