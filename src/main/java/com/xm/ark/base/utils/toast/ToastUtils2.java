/*
 * Builds toasts that get handler protection on API level N_MR1, and shows text through one shared
 * toast on the UI thread. makeText and makeTextById return a new toast on every call. Both show
 * methods create cachedToast lazily once and afterwards only change its text, so a new message
 * replaces the one on screen.
 */
package com.xm.ark.base.utils.toast;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import androidx.annotation.StringRes;

import unnamed.AsyncRunner;

/**
 * Toast工具类，在API 25上为Toast的Handler加上异常保护
 */
public class ToastUtils2 {
    /**
     * Created by the first show call with empty text, and its duration is fixed at that point;
     * e.g. showToastWithDuration(ctx, t, false) after showLongToast still shows a long toast.
     */
    private static Toast cachedToast;

    public static Toast makeTextById(Context context, @StringRes int textId, int duration) {
        CharSequence text = context.getResources().getText(textId);
        return makeText(context, text, duration);
    }

    public static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        // Only SDK 25 (N_MR1) gets its handler replaced; every other version gets the plain toast
        // back.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            Api25Toast.replaceToastHandler(toast);
        }
        return toast;
    }

    public static void showLongToast(final Context context,final String text){
        AsyncRunner.runInUIThread(new Runnable() {
            @Override
            public void run() {
                if (null == cachedToast){
                    synchronized (ToastUtils2.class){
                        if (null == cachedToast){
                            cachedToast = ToastUtils2.makeText(context.getApplicationContext(),"",Toast.LENGTH_LONG);
                        }
                    }
                }
                cachedToast.setText(text);
                cachedToast.show();
            }
        },false);

    }
    
    public  static void showToastWithDuration( final Context context,final String text, final boolean longDuration){
        AsyncRunner.runInUIThread(new Runnable() {
            @Override
            public void run() {
                if (null == cachedToast){
                    synchronized (ToastUtils2.class){
                        if (null == cachedToast){
                            cachedToast = ToastUtils2.makeText(context.getApplicationContext(),"", longDuration?Toast.LENGTH_LONG:Toast.LENGTH_SHORT);
                        }
                    }
                }
                cachedToast.setText(text);
                cachedToast.show();
            }
        },false);

    }
    
}
