package com.xm.ark.antiaddictionsdk.login.dialogs;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the anti-addiction login dialogs.
 */
public abstract class BaseMinWidthDialog extends Dialog {

    /**
     * Only the context is passed on, so the dialog gets the default dialog theme.
     */
    public BaseMinWidthDialog(Context context) {
        super(context);
    }

    /**
     * Taps on the links of the agreement text.
     */
    public interface OnItemClickListener {
        void onUserProtocolClicked();

        void onPrivacyPolicyClicked();
    }
}
