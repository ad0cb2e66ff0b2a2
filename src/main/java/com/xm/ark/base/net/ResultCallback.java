/*
 * Callback for an asynchronous result, with data on success and a message on failure.
 */
package com.xm.ark.base.net;

public interface ResultCallback<T> {

    void onSuccess(T data);

    void onFail(String errorMessage);
}
