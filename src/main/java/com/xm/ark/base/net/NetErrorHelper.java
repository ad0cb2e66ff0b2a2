/*
 * Turns a request failure into a short toast and reports whether the failure was a Volley error.
 * showErrorToast picks the text from the error's type and falls back to a generic network-error
 * string when the text is blank. It shows the toast directly on the main thread or posts it there
 * from other threads. showError and showErrorObject both feed it with no preset message.
 */
package com.xm.ark.base.net;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.xm.ark.base.R;
import com.xm.ark.base.utils.toast.ToastUtils2;

import unnamed.AsyncRunner;

public class NetErrorHelper {

    public static boolean showError(final Context context, Exception error) {
        return showErrorToast(context, error, null);
    }

    public static boolean showErrorToast(final Context context, Exception error, String message) {
        // Without a context there is no string resource and no toast, so nothing is shown and
        // false is returned.
        if (context == null) {
            return false;
        }

        // For any VolleyError the caller's message is replaced, so it survives only for null or
        // non-Volley errors.
        boolean isVolleyErr = false;
        if (error != null && error instanceof VolleyError) {
            isVolleyErr = true;
            // Tested first because it is itself a VolleyError. Its server message is used, and if
            // that is null or blank the generic text applies below.
            if (error instanceof StarbabaServerError) {
                message = ((StarbabaServerError) error).getMessage();
            } else if (error instanceof TimeoutError) {
                message = context.getString(R.string.sceneAdSdk_network_error_timeout_tips);
            } else if (error instanceof ServerError) {
                message = context.getString(R.string.sceneAdSdk_network_error_server_error_tips);
            } else if (error instanceof ParseError) {
                message = context.getString(R.string.sceneAdSdk_network_error_parse_error_tips);
            } else if (error instanceof NetworkError) {
                // Network, auth-failure and all other Volley errors share the same generic text.
                message = context.getString(R.string.sceneAdSdk_net_work_error);
            } else if (error instanceof AuthFailureError) {
                message = context.getString(R.string.sceneAdSdk_net_work_error);
            } else {
                message = context.getString(R.string.sceneAdSdk_net_work_error);
            }
        }

        // Null, empty or whitespace-only text such as "  " becomes the generic network-error
        // string.
        if (TextUtils.isEmpty(message == null ? message : message.trim())) {
            message = context.getString(R.string.sceneAdSdk_net_work_error);
        }

        // 使用 主线程 来处理问题
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ToastUtils2.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            // Copied into a final local so the Runnable can capture it.
            final String finalMessage = message;
            AsyncRunner.runInUIThread(new Runnable() {
                @Override
                public void run() {
                    if (context != null) {
                        ToastUtils2.makeText(context, finalMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        // Reflects only the error type, not whether the posted toast was actually shown.
        return isVolleyErr;
    }


    public static boolean showErrorObject(final Context context, Object error) {
        Exception exception = null;
        // Anything that is not an Exception is treated as null, which gives the generic message
        // and a false result.
        if (error != null && error instanceof Exception) {
            exception = (Exception) error;
        }

        return showErrorToast(context, exception, null);
    }

}
