package com.xm.ark.base;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the SDK's activities: a blocking loading dialog (showDialog / hideDialog) and whether the
 * activity is already destroyed.
 */
public class BaseActivity extends AppCompatActivity {

    private Dialog loadingDialog;
    private boolean destroyed;

    /**
     * Shows the loading dialog (a spinner on a transparent window) unless the activity is going
     * away; it can't be cancelled by the user.
     */
    public void showDialog() {
        // No dialog is shown for an activity that is destroyed or finishing, because it could
        // outlive the activity's window.
        if (isDestory() || isFinishing()) {
            return;
        }
        // The dialog is built once and reused. Calling showDialog while it is already showing does
        // nothing.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(new ProgressBar(this));
            loadingDialog.setCancelable(false);
            Window window = loadingDialog.getWindow();
            if (window != null) {
                // The background is transparent so only the spinner shows, without the dialog's
                // frame.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public boolean isDestory() {
        return destroyed;
    }

    @Override
    protected void onDestroy() {
        // The flag is set first so any later showDialog returns at once. Nulling the field lets
        // the dialog be collected with the activity.
        destroyed = true;
        hideDialog();
        loadingDialog = null;
        super.onDestroy();
    }
}
