/*
 * ScrollView whose height can be capped by the maxHeight attribute read from XML. The constructors
 * that take an AttributeSet read that attribute. The context-only constructor leaves maxHeight at
 * 0, which means no cap.
 */
package com.xm.ark.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.xm.ark.base.R;

public class MaxHeightScrollView extends ScrollView {

    private int maxHeight;
    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);
        // getLayoutDimension also accepts match_parent or wrap_content, which give negative
        // values; like the default 0, these turn the cap off.
        maxHeight = typedArray.getLayoutDimension(R.styleable.MaxHeightScrollView_maxHeight, 0);
        typedArray.recycle();
    }
    public MaxHeightScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int maxHeight = this.maxHeight;
        if (maxHeight > 0) {
            // AT_MOST lets content shorter than the cap keep its own height; e.g. with maxHeight
            // 300px, 500px of content is measured at 300px and scrolls.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }
}
