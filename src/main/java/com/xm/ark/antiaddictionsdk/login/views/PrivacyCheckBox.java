/*
 * Checkbox-style row meant to be inflated from XML with an ImageView iv_check_box and a TextView
 * tv_content as children. onFinishInflate looks both up, builds the agreement text with tappable
 * user-protocol and privacy-policy ranges, and makes taps on the row flip the checked flag and
 * swap the image. Link taps go to the listener given to setItemClickListener. That field is read
 * at tap time, so the listener may be set after inflation. Callers read the state through
 * isChecked.
 */
package com.xm.ark.antiaddictionsdk.login.views;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xm.ark.antiaddictionsdk.R;
import com.xm.ark.antiaddictionsdk.login.dialogs.BaseMinWidthDialog;

public class PrivacyCheckBox extends LinearLayout {

    /**
     * Set to false on each inflation, toggled only by row taps, and read by isChecked.
     */
    private boolean checked;
    private ImageView checkImage;
    private TextView contentText;
    private BaseMinWidthDialog.OnItemClickListener itemClickListener;

    public PrivacyCheckBox(Context context) {
        this(context, null);
    }

    public PrivacyCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * No child lookup happens here because the XML children are not attached yet; that work waits
     * for onFinishInflate.
     */
    public PrivacyCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initContentText() {
        String userProtocolPart = getResources().getString(R.string.module_anti_addiction_dialog_tips_user_protocol_part);
        String privacyPart = getResources().getString(R.string.module_anti_addiction_dialog_tips_privacy_part);
        // The two part strings are passed as format arguments, so their text appears inside the
        // tip word for word, which the indexOf lookups below rely on.
        String tips = getResources().getString(R.string.module_anti_addiction_dialog_tips, userProtocolPart, privacyPart
        );

        SpannableStringBuilder spannableString = new SpannableStringBuilder();
        spannableString.append(tips);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View widget) {
                // With no listener set, a tap is only reported to the click tracker.
                if (itemClickListener != null) {
                    itemClickListener.onUserProtocolClicked();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }
        };

        ClickableSpan privacyPolicyClickSpan = new ClickableSpan() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View widget) {
                if (itemClickListener != null) {
                    itemClickListener.onPrivacyPolicyClicked();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }
        };

        // Each range starts at the first occurrence of the part in the formatted tip. If the
        // format omits a part, indexOf gives -1 and setSpan rejects the range. Example: a
        // 4-character part found at 10 gives the span 10 to 14, end exclusive.
        int start = tips.indexOf(userProtocolPart);
        int end = start + userProtocolPart.length();
        spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = tips.indexOf(privacyPart);
        end = start + privacyPart.length();
        spannableString.setSpan(privacyPolicyClickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentText.setText(spannableString);

        start = tips.indexOf(userProtocolPart);
        end = start + userProtocolPart.length();
        // Both link ranges get the same blue on top of their clickable spans.
        ForegroundColorSpan userProtocolPartSpan = new ForegroundColorSpan(Color.parseColor("#2E88FF"));
        ForegroundColorSpan privacyPartSpan = new ForegroundColorSpan(Color.parseColor("#2E88FF"));
        spannableString.setSpan(userProtocolPartSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = tips.indexOf(privacyPart);
        end = start + privacyPart.length();
        spannableString.setSpan(privacyPartSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod routes touches on the text to the ClickableSpans; without it the
        // links would not react.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        contentText.setText(spannableString);
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        checked = false;
        // These lookups must come before initContentText and updateCheckImage, which use both
        // fields.
        checkImage = findViewById(R.id.iv_check_box);
        contentText = findViewById(R.id.tv_content);
        initContentText();
        setOnClickListener(this::onCheckBoxClick);
        updateCheckImage();
    }


    @SensorsDataInstrumented
    private void onCheckBoxClick(View v) {
        // Each tap flips the flag and redraws, so two taps return to unchecked.
        checked = !checked;
        updateCheckImage();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void updateCheckImage() {
        checkImage.setImageResource(getImageResources());
    }

    private int getImageResources() {
        return checked ? R.mipmap.anti_addiction_privacy_check_box_check : R.mipmap.anti_addiction_privacy_check_box_normal;
    }

    public void setItemClickListener(BaseMinWidthDialog.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
