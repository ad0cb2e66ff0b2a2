package com.xm.ark.adcore.ad.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xm.ark.adcore.ad.data.result.NativeAd;
import com.xm.ark.adcore.ad.view.style.AdTextStyle;
import com.xm.ark.adcore.ad.view.style.NativeAdStyle;
import com.xm.ark.adcore.ad.view.style.NativeStyleFactory;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;

import java.util.Random;

/**
 * 自渲染插屏的内容视图：按样式渲染素材，带关闭按钮（防误触概率）与最大展示时长倒计时
 */
public class NativeInteractionView2 extends FrameLayout {

    private final int adStyle;
    private final NativeAd<?> nativeAd;
    private final IAdListener listener;
    /**
     * Bound to the main looper, so the timed close runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();

    /**
     * 点关闭时当作点击广告的概率（0-100）
     */
    private int errorClickRate;
    /**
     * 最大展示时长（秒），不大于0时不自动关闭
     */
    private int totalCountdownTime;

    private NativeAdStyle style;
    private boolean closed;

    public NativeInteractionView2(Context context, int adStyle, AdWorkerParams params, NativeAd<?> nativeAd,
                                  IAdListener listener) {
        super(context);
        this.adStyle = adStyle;
        this.nativeAd = nativeAd;
        this.listener = listener;
    }

    public void setErrorClickRate(int errorClickRate) {
        this.errorClickRate = errorClickRate;
    }

    public void setTotalCountdownTime(int totalCountdownTime) {
        this.totalCountdownTime = totalCountdownTime;
    }

    /**
     * 给子类替换样式的机会
     */
    protected AdTextStyle wrapRender(AdTextStyle render) {
        return render;
    }

    public void render() {
        // Clears earlier content, so calling render again replaces the views instead of stacking
        // them.
        removeAllViews();
        NativeAdStyle render = NativeStyleFactory.createRender(adStyle, getContext(), this, nativeAd);
        if (render instanceof AdTextStyle) {
            render = wrapRender((AdTextStyle) render);
        }
        style = render;
        ViewGroup rootView = render.getRootView();
        // addView throws if the view already has a parent, so a reused root view is detached
        // first.
        if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        addView(rootView);
        render.setCloseEnabled(true);
        render.bindNativeAd(nativeAd);
        View closeButton = render.getCloseButton();
        if (closeButton != null) {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(v -> onCloseClicked());
        }
    }

    private void onCloseClicked() {
        if (style != null && errorClickRate > 0 && random.nextInt(100) < errorClickRate) {
            // 防误触：按概率把关闭当作一次广告点击
            style.getClickView().performClick();
            return;
        }
        close();
    }

    private void close() {
        // Runs at most once, so the listener gets a single onAdClosed whether it comes from the
        // button or the timer.
        if (closed) {
            return;
        }
        closed = true;
        handler.removeCallbacksAndMessages(null);
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) {
            // Fires on every attach. Re-attaching reports another show and restarts the countdown.
            listener.onAdShowed();
        }
        if (totalCountdownTime > 0) {
            // For example, 5 seconds becomes 5000ms. The long multiply keeps large values from
            // overflowing int.
            handler.postDelayed(this::close, totalCountdownTime * 1000L);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching only cancels the timer. It does not report a close.
        handler.removeCallbacksAndMessages(null);
    }
}
