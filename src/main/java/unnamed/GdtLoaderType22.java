package unnamed;

import android.content.Context;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;
import com.xm.ark.adcore.global.AdSourceType;

/**
 * GDT full-screen video (ad type 22), loaded and shown like type 12.
 */
public class GdtLoaderType22 extends GdtLoaderType12 {

    public GdtLoaderType22(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams requestParam, String adPositionId) {
        super(context, adSource, positionConfigItem, adListener, requestParam, adPositionId);
    }

    @Override
    protected AdSourceType getAdSourceType() {
        // Same type as GdtLoaderType12; everything else is inherited unchanged.
        return AdSourceType.FULL_VIDEO;
    }
}
