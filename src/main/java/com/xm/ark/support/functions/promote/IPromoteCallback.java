package com.xm.ark.support.functions.promote;

/**
 * Result of a promote link lookup.
 */
public interface IPromoteCallback {

    /**
     * Only called with a non-empty link.
     */
    void onSuccess(String link);

    /**
     * The message can be null when a request error carries none.
     */
    void onFail(String errorMessage);
}
