package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.haorui.sdk.core.ad.recycler.RecyclerAdData;
import cn.haorui.sdk.core.ad.recycler.RecyclerAdListener;

import com.xm.ark.adcore.ad.data.result.NativeAd;
import com.xm.ark.adcore.core.IAdListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A Haorui recycler ad as the SDK's self-render ad. The SDK binds the views to an Activity, so the
 * showing Activity is attached before the views are registered. Exposure reaches the listener
 * through the loader's mix listener; clicks through the view binding.
 */
public class HaoruiNativeAd extends NativeAd<RecyclerAdData> {

    private Activity activity;

    public HaoruiNativeAd(RecyclerAdData data, IAdListener adListener) {
        super(data, adListener);
    }

    /**
     * Must be called before registerView, or the binding receives a null Activity.
     */
    public void attachActivity(Activity activity) {
        this.activity = activity;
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
        // A null url array gives an empty list, never null.
        String[] urls = sourceData.getImgUrls();
        List<String> list = new ArrayList<>();
        if (urls != null) {
            for (String url : urls) {
                list.add(url);
            }
        }
        return list;
    }

    @Override
    public String getBtnText() {
        // The button text follows isIsApp().
        return isIsApp() ? "立即下载" : "查看详情";
    }

    @Override
    public String getSource() {
        return sourceData.getFromLogo();
    }

    @Override
    public boolean isIsApp() {
        // Only interaction type 1 counts as an app.
        return sourceData.getInteractionType() == 1;
    }

    @Override
    public void registerView(ViewGroup container, List<View> clickViews) {
        // Only clicks are forwarded from this binding.
        sourceData.bindAdToView(activity, container, clickViews, new RecyclerAdListener() {
            @Override
            public void onAdClicked() {
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            }
        });
    }

    @Override
    public void unRegisterView() {
        // This destroys the SDK data rather than just unbinding the views.
        sourceData.destroy();
    }
}
