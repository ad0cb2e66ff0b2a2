/*
 * Handler that passes each message to the wrapped handler and prints any Exception it throws
 * instead of letting it propagate.
 */
package com.xm.ark.base.utils.toast;

import android.os.Handler;
import android.os.Message;

public class ToastHandlerProxy extends Handler {
    private Handler target;

    public ToastHandlerProxy(Handler target) {
        this.target = target;
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            target.handleMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
