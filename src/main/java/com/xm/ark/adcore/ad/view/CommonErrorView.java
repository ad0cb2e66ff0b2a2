package com.xm.ark.adcore.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xm.ark.R;
import com.xm.ark.adcore.utils.graphics.PxUtils;

/**
 * 页面加载失败时显示的错误页：提示文字和一个刷新按钮
 */
public class CommonErrorView extends LinearLayout {

    private final TextView messageView;
    private final Button refreshButton;

    public CommonErrorView(Context context) {
        this(context, null);
    }

    public CommonErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // An opaque white background so the failed page underneath does not show through.
        setBackgroundColor(0xFFFFFFFF);
        // 盖在网页上时拦下点击，不让点击落到下面的网页
        setClickable(true);

        messageView = new TextView(context);
        messageView.setText(R.string.scenesdk_error_view_message);
        messageView.setTextColor(0xFF666666);
        messageView.setTextSize(14);
        messageView.setGravity(Gravity.CENTER);
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        refreshButton = new Button(context);
        refreshButton.setText(R.string.scenesdk_error_view_refresh);
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The 16dp gap is converted to pixels for the current density.
        buttonParams.topMargin = PxUtils.dip2px(16);
        addView(refreshButton, buttonParams);
    }

    /**
     * 设置刷新按钮的点击监听，传 null 清除
     */
    public void setRefrshBtClickListner(OnClickListener listener) {
        refreshButton.setOnClickListener(listener);
        // A non-null listener makes the button clickable again, but a null one leaves it
        // clickable, so clicking is switched off here.
        if (listener == null) {
            refreshButton.setClickable(false);
        }
    }
}
