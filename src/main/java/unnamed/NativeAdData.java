package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobads.sdk.api.NativeResponse;
import com.xm.ark.adcore.ad.data.result.NativeAd;
import com.xm.ark.adcore.core.IAdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A Baidu feed response as the SDK's self-render ad: its texts and images, and exposure and click
 * reported to the listener.
 */
public class NativeAdData extends NativeAd<NativeResponse> {

    public NativeAdData(Context context, NativeResponse response, IAdListener adListener) {
        super(response, adListener);
        // The ad's tag image is Baidu's logo URL.
        this.adTagUrl = response.getBaiduLogoUrl();
    }

    @Override
    public String getTitle() {
        return sourceData.getTitle();
    }

    @Override
    public String getDescription() {
        return sourceData.getDesc();
    }

    @Override
    public String getIconUrl() {
        return sourceData.getIconUrl();
    }

    @Override
    public List<String> getImageUrlList() {
        // Multi-picture ads return their own list. Otherwise the single image goes in a new list,
        // which is empty when there is none, so the result is never null.
        List<String> urls = sourceData.getMultiPicUrls();
        if (urls != null && !urls.isEmpty()) {
            return urls;
        }
        List<String> single = new ArrayList<>();
        if (sourceData.getImageUrl() != null) {
            single.add(sourceData.getImageUrl());
        }
        return single;
    }

    @Override
    public String getBtnText() {
        // Download ads read "download now"; all others read "view details".
        return isIsApp() ? "立即下载" : "查看详情";
    }

    @Override
    public String getSource() {
        return sourceData.getBrandName();
    }

    @Override
    public boolean isIsApp() {
        return sourceData.isNeedDownloadApp();
    }

    @Override
    public void registerView(ViewGroup container, List<View> clickViews) {
        // adListener may be null, so each callback checks it before use.
        sourceData.registerViewForInteraction(container, clickViews, new ArrayList<>(), new NativeResponse.AdInteractionListener() {
            @Override
            public void onAdClick() {
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }

            @Override
            public void onADExposed() {
                if (adListener != null) {
                    adListener.onAdShowed();
                }
            }

            @Override
            public void onADExposureFailed(int reason) {
                // The reason code is dropped; the listener only learns that the show failed.
                if (adListener != null) {
                    adListener.onAdShowFailed();
                }
            }
        });
    }

    @Override
    public void unRegisterView() {
        sourceData.unregisterView();
    }
}
