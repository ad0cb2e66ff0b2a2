/*
 * Calls a listener when an ad view leaves its container. With no target view, it adds a zero-sized
 * ObservableRemoveView whose remove callback forwards to the listener. Otherwise it watches the
 * container's child removals for that exact view. In both cases exceptions from the listener are
 * caught and ignored.
 */
package com.xm.ark.adcore.ad.controller;

import android.view.View;
import android.view.ViewGroup;

import com.xm.ark.adcore.ad.view.ObservableRemoveView;

public class ViewRemoveUtils {

    public static void attachRemoveListener(ViewGroup adContainer, View targetView, final ObservableRemoveView.OnRemoveListener listener) {
        // A null container does nothing, and the listener is never called.
        if (adContainer == null) {
            return;
        }

        if (targetView == null) {
            ObservableRemoveView removeView = new ObservableRemoveView(adContainer.getContext());
            // The view is added at width 0 and height 0, so it takes no space in the layout.
            adContainer.addView(removeView, 0, 0);
            removeView.setRemoveListener(new ObservableRemoveView.OnRemoveListener() {
                @Override
                public void onRemove() {
                    if (listener != null) {
                        try {
                            listener.onRemove();
                        } catch (Exception e) {
                            // 空实现
                        }
                    }
                }
            });
            return;
        }

        // A ViewGroup holds one hierarchy listener, so this replaces any listener already set on
        // the container.
        adContainer.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {

            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                // Compares by identity, so only removing that exact instance triggers the
                // listener; other children are ignored.
                if (listener != null && targetView == child) {
                    try {
                        listener.onRemove();
                    } catch (Exception e) {
                        // 空实现
                    }
                }
            }
        });
    }

    public static void detachRemoveListener(ViewGroup adContainer, final ObservableRemoveView.OnRemoveListener listener) {
    }
}
