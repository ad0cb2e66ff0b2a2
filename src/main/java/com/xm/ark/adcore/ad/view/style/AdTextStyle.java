/*
 * Extends NativeAdStyle with access to a title label and a setter for its style.
 */
package com.xm.ark.adcore.ad.view.style;

import android.widget.TextView;

public interface AdTextStyle extends NativeAdStyle {

    TextView getTitleLabel();

    void setTitleLabelStyle(int style);
}
