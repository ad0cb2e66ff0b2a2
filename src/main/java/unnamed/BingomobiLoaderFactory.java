package unnamed;

import android.content.Context;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;

/**
 * Maps a bingomobi (Haorui) ad type to its loader: 4 interstitial rendered from the native ad,
 * 8 feed. Other types give null.
 */
public class BingomobiLoaderFactory {

    public static AdLoader createLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem,
                                        IAdListener adListener, AdWorkerParams params, String sceneAdId) {
        // A missing position config counts as type -1 and so gives null, like any type other than
        // 4 or 8.
        int adType = positionConfigItem != null ? positionConfigItem.getAdType() : -1;
        switch (adType) {
            case 4:
                return new NativeInteractionAdLoader(context, adSource, positionConfigItem, adListener, params, sceneAdId);
            case 8:
                return new NativeFeedLoader(context, adSource, positionConfigItem, adListener, params, sceneAdId);
            default:
                return null;
        }
    }
}
