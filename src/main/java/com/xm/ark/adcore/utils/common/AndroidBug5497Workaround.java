package com.xm.ark.adcore.utils.common;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏页面下 adjustResize 不生效（Android bug 5497）的处理：软键盘弹出时按可见区域调整内容高度
 */
public class AndroidBug5497Workaround {

    private View childOfContent;
    private int usableHeightPrevious;
    private ViewGroup.LayoutParams childLayoutParams;
    /**
     * Held in a field so that release removes the same listener instance that was added.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::possiblyResizeChildOfContent;

    public AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // Without a content child the helper does nothing; every later method checks
        // childOfContent.
        if (content == null || content.getChildCount() == 0) {
            return;
        }
        childOfContent = content.getChildAt(0);
        childLayoutParams = childOfContent.getLayoutParams();
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void possiblyResizeChildOfContent() {
        if (childOfContent == null) {
            return;
        }
        int usableHeightNow = computeUsableHeight();
        // usableHeightPrevious starts at 0, so the first layout always sets the height.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = childOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // More than a quarter of the root hidden counts as the keyboard. Root 2000 and visible
            // 1200 give a difference of 800 > 500, so the height becomes 1200.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // 软键盘弹出
                childLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                childLayoutParams.height = usableHeightSansKeyboard;
            }
            childOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        // Height of the visible window frame, which the keyboard shrinks.
        return r.bottom - r.top;
    }

    /**
     * 移除布局监听
     */
    public void release() {
        if (childOfContent != null) {
            childOfContent.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            childOfContent = null;
        }
    }
}
