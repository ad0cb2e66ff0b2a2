package com.xm.ark.base.services.function.common;

/**
 * Error callback of the SDK's function modules, with the error's code and message.
 */
public interface CallBackErrorListener {
    /**
     * Receives the code and message of a failed call, as CommonResp.dealByVolleyError builds them.
     */
    void onError(CommonResp resp);
}
