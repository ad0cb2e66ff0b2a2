/*
 * Text view that calls TextStyleUtils.setFakeBold on itself in each of its three constructors, so
 * it is styled whether it is built in code or inflated from layout XML.
 */
package com.xm.ark.base.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.xm.ark.base.utils.TextStyleUtils;

public class FakeBoldTextView extends androidx.appcompat.widget.AppCompatTextView {

    public FakeBoldTextView(Context context) {
        super(context);
        initView();
    }

    /**
     * Runs after super(...) in every constructor, so the styling is applied to a fully constructed
     * view.
     */
    private void initView() {
        TextStyleUtils.setFakeBold(this);
    }

    public FakeBoldTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FakeBoldTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}
