package unnamed;

import android.content.Context;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;
import com.xm.ark.adcore.global.AdSourceType;

/**
 * GDT interstitial (ad type 23), loaded and shown like the type 9 interstitial.
 */
public class GdtLoaderType23 extends GdtInterstitialLoader {

    public GdtLoaderType23(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams requestParam, String adPositionId) {
        super(context, adSource, positionConfigItem, adListener, requestParam, adPositionId);
    }

    @Override
    protected AdSourceType getAdSourceType() {
        // Only the reported source type differs; the rest comes from GdtInterstitialLoader.
        return AdSourceType.INTERACTION;
    }
}
