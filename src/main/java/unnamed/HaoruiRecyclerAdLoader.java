/*
 * Loads one Haorui recycler ad, wraps the first ready item in HaoruiNativeAd and reports it
 * through adListener. The platform error callback only stores a code and a message in inherited
 * fields. The later error callback reads those fields when it records the failure, so they
 * describe the most recent platform error. doShow needs a completed load because it casts and uses
 * nativeAdData, and destroy releases both the SDK loader and the ad data.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import cn.haorui.sdk.core.ad.recycler.RecyclerAdData;
import cn.haorui.sdk.core.ad.recycler.RecyclerMixAdListener;
import cn.haorui.sdk.core.ad.recycler.RecyclerMixAdLoader;
import cn.haorui.sdk.core.loader.AdPlatformError;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;
import com.xm.ark.adcore.global.AdSourceType;

import java.util.List;

public class HaoruiRecyclerAdLoader extends HaoruiBaseAdLoader {

    private RecyclerMixAdLoader mixAdLoader;
    private RecyclerAdData recyclerAdData;

    public HaoruiRecyclerAdLoader(
            Context context,
            AdSource adRequestParam,
            PositionConfigBean.PositionConfigItem positionConfigItem,
            IAdListener adWorkerListener,
            AdWorkerParams adWorkerParams,
            String absAdLoader) {
        super(context, adRequestParam, positionConfigItem, adWorkerListener, adWorkerParams, absAdLoader);

    }


    /**
     * Either object may be null if loading never started or never produced an ad, hence the
     * checks.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (mixAdLoader != null) {
            mixAdLoader.destroy();
        }
        if (recyclerAdData != null) {
            recyclerAdData.destroy();
        }
    }

    /**
     * Must follow a successful load: nativeAdData is cast to HaoruiNativeAd and used directly, so
     * calling attachActivity on a null value throws.
     */
    @Override
    public void doShow(Activity activity) {
        HaoruiNativeAd adData = (HaoruiNativeAd) nativeAdData;
        adData.attachActivity(activity);
        renderNativeView();
    }

    @Override
    public AdSourceType getAdSourceType() {
        return AdSourceType.FEED;
    }

    /**
     * False before any ad is ready; otherwise it depends only on the loaded item's pattern type.
     */
    @Override
    public boolean isVideo() {
        return recyclerAdData != null && recyclerAdData.getAdPatternType() == 2;
    }

    @Override
    public void loadAfterInit() {

        // Stops without recording a failure when canLoad returns false.
        if (!canLoad()) {
            return;
        }

        RecyclerMixAdListener mixAdListener = new RecyclerMixAdListener() {
            // Ads are taken from onAdReady instead, so this callback is left empty.
            @Override
            public void onAdLoaded(List<RecyclerAdData> list) {

            }

            @Override
            public void onAdReady(List<RecyclerAdData> list) {
                // An empty result moves on to the next loader and records a failure with an empty
                // reason.
                if (list == null || list.isEmpty()) {
                    loadNext();
                    loadFailStat("");
                    return;
                }
                recyclerAdData = list.get(0);
                nativeAdData = new HaoruiNativeAd(recyclerAdData, adListener);
                // mixAdLoader is already assigned when this runs, because loadAd is called only
                // after the field is set.
                applyEcpm(mixAdLoader.eCPM());
                if (recyclerAdData.getData() != null) {
                    // The statistics ids are best effort: any error while reading them is
                    // swallowed, so the load still succeeds.
                    try {
                        mStatisticsAdBean.setAderIds(recyclerAdData.getData().getAderId());
                        mStatisticsAdBean.setAdFromId(recyclerAdData.getData().getFromId());
                    } catch (Throwable ignore) {
                    }
                }
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }

            // Exposure is reported as the show event, so onAdShowed fires when the SDK reports an
            // impression.
            @Override
            public void onAdExposure() {
                if (adListener != null) {
                    adListener.onAdShowed();
                }

            }

            // Uses the code and message saved by onAdPlatformError; if none arrived, the inherited
            // fields keep whatever values they already held.
            @Override
            public void onAdError() {
                loadNext();
                loadFailStat(platformErrorCode, String.format("", platformErrorCode, platformErrorMessage));

            }

            @Override
            public void onAdClosed() {
                //这里不需要关闭
            }

            // The SDK passes message then code, and they go to onRenderFail in code, message
            // order.
            @Override
            public void onAdRenderFail(String s, int i) {
                onRenderFail(i, s);
            }

            @Override
            public void onAdPlatformError(AdPlatformError error) {
                platformErrorCode = error.getCode();
                platformErrorMessage = error.getMessage();
            }
        };

        // A new loader replaces any earlier one on each load, and the field is set before loadAd
        // so the callbacks can call mixAdLoader.eCPM().
        mixAdLoader = new RecyclerMixAdLoader(context, positionId, Integer.valueOf(1), mixAdListener);
        mixAdLoader.loadAd();
    }
}
