/*
 * Loads and shows a GDT native express banner. doLoad sets the ad width from the banner
 * container's inner width in dp, with 320 as the fallback, builds a NativeExpressAD with or
 * without bidResponseId and requests one ad. On load it keeps the first view, records its ecpm and
 * extra info, sets loadSucceed and notifies adListener. doShow renders that view centered inside a
 * FrameLayout added to the container and destroys the view when the layout is removed. Bidding win
 * and loss notices go to the stored view, and getAdvertisersInformation reads private fields of it
 * by reflection.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.SizeUtils;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;
import com.xm.ark.adcore.ad.controller.ViewRemoveUtils;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.utils.FieldHelp;

import java.util.List;

import org.json.JSONObject;

public class NativeExpressBannerLoader extends AbstractAdLoader {

    /**
     * The first view from the latest load, shared by doShow, the bidding notifications and the
     * reflective read.
     */
    private NativeExpressADView nativeView;

    public NativeExpressBannerLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem adPositionItem,
                                     IAdListener adListener, AdWorkerParams params, String sessionId) {
        super(context, adSource, adPositionItem, adListener, params, sessionId);
    }

    @Override
    protected void doLoad() {
        // This local is also named adListener and hides the field, so the callbacks reach the
        // outer listener through NativeExpressBannerLoader.this.adListener.
        NativeExpressAD.NativeExpressADListener adListener = new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader onADLoaded");
                // A null or empty result goes straight to loadNext without loadFailStat, unlike
                // onNoAD.
                if (list == null || list.isEmpty()) {
                    loadNext();
                    return;
                }
                nativeView = list.get(0);
                AdData adData = nativeView.getBoundData();
                // The ecpm is recorded only when the view has bound data.
                if (adData != null) {
                    //回传了ecpm
                    recordEcpm(adData.getECPM(), adData.getECPMLevel());
                }
                recordExtraInfo(nativeView.getExtraInfo());
                // Set before the listener is notified of the load.
                loadSucceed = true;
                if (NativeExpressBannerLoader.this.adListener != null) {
                    NativeExpressBannerLoader.this.adListener.onAdLoaded();
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView adView) {
                // Render results are only logged; adListener hears nothing.
                LogUtils.logi(AD_LOG_TAG, "GDTLoader onRenderFail");
            }

            @Override
            public void onRenderSuccess(NativeExpressADView adView) {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader onRenderSuccess");
            }

            @Override
            public void onADExposure(NativeExpressADView adView) {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader onADExposure");
                if (NativeExpressBannerLoader.this.adListener != null) {
                    NativeExpressBannerLoader.this.adListener.onAdShowed();
                }
            }

            @Override
            public void onADClicked(NativeExpressADView adView) {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader onADClicked");
                if (NativeExpressBannerLoader.this.adListener != null) {
                    NativeExpressBannerLoader.this.adListener.onAdClicked();
                }
            }

            @Override
            public void onADClosed(NativeExpressADView adView) {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader onADClosed");
                if (NativeExpressBannerLoader.this.adListener != null) {
                    NativeExpressBannerLoader.this.adListener.onAdClosed();
                }
            }

            @Override
            public void onADLeftApplication(NativeExpressADView adView) {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader onADLeftApplication");
            }

            @Override
            public void onNoAD(AdError adError) {
                LogUtils.logi(AD_LOG_TAG, "GDTLoader onNoAD");
                // Reports a bidding loss with an empty winner, price 0 and the value 3, then moves
                // on and records the error as "code-message".
                notifyBiddingLoss("", 0, 3);
                loadNext();
                loadFailStat(adError.getErrorCode() + "-" + adError.getErrorMsg());
            }
        };
        // Prefers the host activity as the ad's context and falls back to the application when
        // there is none.
        ContextWrapper ctx = getHostActivity();
        if (ctx == null) {
            ctx = application;
        }
        // Width is in dp. Example: a 1080 px container with 24 px padding on each side gives 1032
        // px, which px2dp converts (344 dp at density 3). A container not yet laid out has width
        // 0, so the result is not positive and 320 stays.
        int width = 320;
        if (params != null && params.getBannerContainer() != null) {
            ViewGroup container = params.getBannerContainer();
            int containerWidth = container.getWidth() - container.getPaddingLeft() - container.getPaddingRight();
            if (containerWidth > 0) {
                width = SizeUtils.px2dp(containerWidth);
            }
        }
        NativeExpressAD adManager;
        // An empty or null bidResponseId selects the plain constructor; otherwise the token is
        // passed as the constructor's last argument.
        if (TextUtils.isEmpty(bidResponseId)) {
            adManager = new NativeExpressAD(ctx, new ADSize(width, ADSize.AUTO_HEIGHT), positionId, adListener);
        } else {
            adManager = new NativeExpressAD(ctx, new ADSize(width, ADSize.AUTO_HEIGHT), positionId, adListener, bidResponseId);
        }
        VideoOption videoOption = new VideoOption.Builder()
                .setAutoPlayPolicy(0)
                .setAutoPlayMuted(true)
                .build();
        adManager.setVideoOption(videoOption);
        // Requests one ad, and onADLoaded uses only the first in any case.
        adManager.loadAD(1);
    }

    @Override
    protected void doShow(Activity activity) {
        // Needs a loaded view not already attached to a parent, so a repeated doShow does not add
        // it twice; params must exist to supply the container.
        if (nativeView != null && nativeView.getParent() == null
                && params != null) {
            ViewGroup container = params.getBannerContainer();
            if (null != container) {
                // The view is rendered before it is added to the layout.
                nativeView.render();
                FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // The wrapper spans the container's width and is centered in it, and the ad view
                // wraps its content, centered inside the wrapper.
                FrameLayout layout = new FrameLayout(activity);
                fParams.gravity = Gravity.CENTER;
                container.addView(layout, fParams);
                // This local hides the params field, so from here params means these layout
                // params.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                layout.addView(nativeView, params);
                // Removing the wrapper layout triggers destroyView, which releases the ad view.
                ViewRemoveUtils.attachRemoveListener(layout, nativeView, () -> {
                    destroyView();
                });
            }
        }
    }

    private void destroyView() {
        if (nativeView != null) {
            nativeView.destroy();
        }
    }

    @Override
    public boolean isSupportCalculateECPM() {
        return true;
    }

    @Override
    protected void sendLossNotification(String winBid, int winEcpm) {
        // Loss and win notices are sent only when a view was loaded; otherwise they are skipped.
        if (nativeView != null) {
            LogUtils.logd(AD_LOG_TAG, "平台：" + getSource().getSourceType() + "，代码位：" + positionId + " 回传媒体竞价失败，"
                    + "输给第三方ADN：" + winBid + "，输给的ecpm：" + winEcpm);
            // Passes the winning ecpm, the value 1 and the winner's bid to the SDK view.
            nativeView.sendLossNotification(winEcpm, 1, winBid);
        }
    }

    @Override
    protected void sendWinNotification() {
        if (nativeView != null) {
            // winPrice is state held by the superclass.
            nativeView.sendWinNotification(winPrice);
        }
    }

    @Override
    protected JSONObject getAdvertisersInformation() throws Throwable {
        // Follows a chain of private fields reflectively, reading the last one from the third
        // object's superclass, and casts the result to JSONObject; a null nativeView throws
        // NullPointerException at getClass.
        Object adViewWrapper = FieldHelp.getField(nativeView, nativeView.getClass(), "e");
        Object nativeExpressADAdapte = FieldHelp.getField(adViewWrapper, adViewWrapper.getClass(), "c");
        Object adDataWapper = FieldHelp.getField(nativeExpressADAdapte, nativeExpressADAdapte.getClass(), "d");
        return (JSONObject) FieldHelp.getField(adDataWapper, adDataWapper.getClass().getSuperclass(), "M");
    }
}
