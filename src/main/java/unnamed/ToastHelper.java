/*
 * Shows at most one toast at a time through one shared Toast built on the SDK application.
 * showToast shows only while shown is false, and drops calls made while a toast is up. shown is
 * set on attach and cleared when the toast's view detaches. On Android 11 and later, a toast with
 * no view gets the same changes from the Toast callbacks instead.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.utils.log.LogUtils;

public class ToastHelper implements View.OnAttachStateChangeListener {
    private static ToastHelper instance;
    private final Toast toast;
    /**
     * True from showToast until the toast hides; the attach callback sets it as well.
     */
    private boolean shown;

    private ToastHelper() {
        toast = Toast.makeText(SceneAdSdk.getApplication(), "", Toast.LENGTH_SHORT);
        if (toast.getView() != null) {
            toast.getView().addOnAttachStateChangeListener(this);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // From Android 11 a text toast has no view: the toast's own callbacks tell the same.
            toast.addCallback(new Toast.Callback() {
                @Override
                public void onToastShown() {
                    // Passes null because there is no view; both handlers ignore the argument.
                    onViewAttachedToWindow(null);
                }

                @Override
                public void onToastHidden() {
                    onViewDetachedFromWindow(null);
                }
            });
        }
    }

    public static ToastHelper getInstance() {
        if (instance == null) {
            // The lock is taken only while no instance exists, and the second null check stops two
            // threads that both passed the first check from each building one.
            synchronized (ToastHelper.class) {
                if (instance == null) {
                    instance = new ToastHelper();
                }
            }
        }
        return instance;
    }

    public synchronized void showToast(String text) {
        // Example: a second call while the first toast is visible is ignored, and its text is not
        // shown.
        if (!shown) {
            shown = true;
            toast.setText(text);
            toast.show();
        }
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        LogUtils.logi("dev", "Toast onViewAttachedToWindow");
        shown = true;
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        LogUtils.logi("dev", "Toast onViewDetachedFromWindow");
        // Clearing the flag here is what lets the next showToast display again.
        shown = false;
    }
}
