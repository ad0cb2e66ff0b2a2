package com.xm.ark.adcore.ad.view;

import android.content.Context;
import android.view.View;

/**
 * 不可见的占位视图，从窗口移除时回调（用来感知广告容器被移除）
 */
public class ObservableRemoveView extends View {

    private OnRemoveListener removeListener;

    public ObservableRemoveView(Context context) {
        super(context);
    }

    public void setRemoveListener(OnRemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The listener is cleared before it is called, so it fires once. It must be set again to
        // hear a later removal.
        OnRemoveListener listener = removeListener;
        removeListener = null;
        if (listener != null) {
            listener.onRemove();
        }
    }

    public interface OnRemoveListener {
        void onRemove();
    }
}
