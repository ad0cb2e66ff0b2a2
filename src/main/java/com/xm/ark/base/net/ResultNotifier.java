/*
 * Delivers a success value or a failure message to a ResultCallback through AsyncRunner.post, so
 * the callback runs when AsyncRunner runs it rather than inside the caller.
 */
package com.xm.ark.base.net;

import unnamed.AsyncRunner;

public class ResultNotifier {

    public static <T> void notifySuccess(final ResultCallback<T> callback, final T data) {
        // A null callback drops the result silently.
        if (callback != null) {
            AsyncRunner.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(data);
                }
            });
        }
    }

    public static void notifyFail(final ResultCallback callback, final String message) {
        if (callback != null) {
            AsyncRunner.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFail(message);
                }
            });
        }
    }
}
