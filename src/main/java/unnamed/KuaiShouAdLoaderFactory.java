package unnamed;

import android.content.Context;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;

/**
 * Maps a KuaiShou ad type to its loader: 2 full-screen video, 8 interstitial. Other types give
 * null.
 */
public class KuaiShouAdLoaderFactory {

    public static AdLoader createLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem,
                                        IAdListener adListener, AdWorkerParams params, String sceneAdId) {
        // A null config item becomes -1, which falls to default and yields null. Callers must
        // handle a null loader.
        int adType = positionConfigItem != null ? positionConfigItem.getAdType() : -1;
        switch (adType) {
            case 2:
                return new FullScreenVideoLoader(context, adSource, positionConfigItem, adListener, params, sceneAdId);
            case 8:
                return new KuaiShouInterstitialLoader(context, adSource, positionConfigItem, adListener, params, sceneAdId);
            default:
                return null;
        }
    }
}
