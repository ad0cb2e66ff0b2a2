/*
 * Wraps an HdAdBean so an interactive ad exposes its jump protocol, image and label through
 * HdAdView. It also turns a view click into a chain of steps: register the close callback and the
 * JS handler, open the jump protocol in a web view, tell the listener, request the click callback
 * URL, then record the click for tracking.
 */
package com.xm.ark.adcore.ad.adsources.hudong_ad.data;

import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.xm.ark.adcore.ad.loader.tuia.TuiAHdWebInterface;
import com.xm.ark.common.HdAdBean;

import unnamed.HdAdEventListener;
import unnamed.HdAdLoader;
import unnamed.JsBridgeRegistry;
import unnamed.WebViewLauncher;

public class HdAdData implements HdAdView {
    private HdAdBean adBean;
    /**
     * May be null; the click path and notifyClose both check it before use.
     */
    public HdAdEventListener clickListener;

    public HdAdData(HdAdBean bean, HdAdEventListener clickListener) {
        this.adBean = bean;
        this.clickListener = clickListener;
    }

    private void notifyClose() {
        // Calls the listener with a null check, like the click path.
        if (clickListener != null) {
            clickListener.onClose();
        }
    }


    @Override
    public void bindClickListener(View view) {
        // A null view is ignored, so no click handling is attached.
        if (view == null) {
            return;
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Set before the web view launches, so a close reported from the page reaches the
                // listener's onClose through notifyClose.
                JsBridgeRegistry.getInstance().setOnCloseCallback(() -> notifyClose());
                JsBridgeRegistry.getInstance().registerHandler("TAHandler",TuiAHdWebInterface.class);

                WebViewLauncher.launch(v.getContext(), adBean.getJumpProtocol());
                if (clickListener != null) {
                    clickListener.onAdClick();
                }
                // The click callback URL is requested after the listener's onAdClick, and only
                // after the web view launch has been started.
                HdAdLoader.getInstance(v.getContext())
                    .requestUrl(adBean.getClickCallbackUrl());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public String getJumpProtocol() {
        return adBean.getJumpProtocol();
    }

    @Override
    public String getImage() {
        return this.adBean.getImage();
    }

    @Override
    public String getLabel() {
        return this.adBean.getLabel();
    }

}
