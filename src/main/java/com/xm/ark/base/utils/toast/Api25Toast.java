/*
 * Wraps a Toast's internal handler so exceptions thrown while it handles messages are caught. The
 * Toast's mTN object and that object's mHandler field are looked up once by reflection, and
 * replaceToastHandler puts a ToastHandlerProxy around the existing handler.
 */
package com.xm.ark.base.utils.toast;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import java.lang.reflect.Field;

public class Api25Toast extends Toast {
    private static Field toastTnField;
    private static Field handlerField;

    static {
        // If either lookup fails, the fields stay null, so each later replaceToastHandler call
        // throws inside its try and only prints the stack trace.
        try {
            toastTnField = Toast.class.getDeclaredField("mTN");
            toastTnField.setAccessible(true);
            handlerField = toastTnField.getType().getDeclaredField("mHandler");
            handlerField.setAccessible(true);
        } catch (Exception ignored) {
        }
    }

    public Api25Toast(Context context) {
        super(context);
    }

    public static void replaceToastHandler(Toast toast) {
        try {
            Object tn = toastTnField.get(toast);
            Handler handler = (Handler)handlerField.get(tn);
            handlerField.set(tn, new ToastHandlerProxy(handler));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
