package unnamed;

import android.content.Context;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;
import com.xm.ark.adcore.global.AdSourceType;

/**
 * GDT reward video (ad type 13), loaded and shown like type 6.
 */
public class GdtLoaderType13 extends GdtLoaderType6 {

    public GdtLoaderType13(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams requestParam, String adPositionId) {
        super(context, adSource, positionConfigItem, adListener, requestParam, adPositionId);
    }

    @Override
    protected AdSourceType getAdSourceType() {
        // Only the reported source type is set here; everything else is GdtLoaderType6.
        return AdSourceType.REWARD_VIDEO;
    }
}
