package com.xm.ark.base.services.function.common;

/**
 * Success callback of the SDK's function modules (inner buy, coin).
 */
public interface CallBackListener<T> {
    /**
     * Receives the call's result, typed by the module that answers.
     */
    void onSuccess(T result);
}
