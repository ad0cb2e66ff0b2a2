/*
 * An interstitial-style loader that reuses all loading from HaoruiRecyclerAdLoader and only
 * changes how the ad is shown: it renders it as a native interaction view.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;

/**
 * 插屏互动
 */
public class NativeInteractionAdLoader extends HaoruiRecyclerAdLoader {

    public NativeInteractionAdLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams requestParam, String adPositionId) {
        super(context, adSource, positionConfigItem, adListener, requestParam, adPositionId);
    }

    @Override
    public void doShow(Activity activity) {
        // Showing is fully delegated to the parent's native interaction renderer, with the given
        // Activity passed through.
        renderNativeInteraction(activity);
    }
}
