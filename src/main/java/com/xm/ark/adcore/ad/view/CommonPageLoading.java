package com.xm.ark.adcore.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.xm.ark.R;
import com.xm.ark.adcore.utils.graphics.PxUtils;

/**
 * 页面加载中的遮罩：转圈进度和"加载中"文字
 */
public class CommonPageLoading extends LinearLayout {

    public CommonPageLoading(Context context) {
        this(context, null);
    }

    public CommonPageLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // No background is set, so the page stays visible behind the spinner while clicks are
        // still blocked.
        setGravity(Gravity.CENTER);
        // 加载中盖住下面的网页，拦下点击
        setClickable(true);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        // The progress bar is a 36dp square, converted to pixels.
        int size = PxUtils.dip2px(36);
        addView(progressBar, new LayoutParams(size, size));

        TextView textView = new TextView(context);
        textView.setText(R.string.scenesdk_page_loading);
        textView.setTextColor(0xFF999999);
        textView.setTextSize(13);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.topMargin = PxUtils.dip2px(8);
        addView(textView, textParams);
    }
}
