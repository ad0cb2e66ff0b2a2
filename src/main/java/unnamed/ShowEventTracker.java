package unnamed;

import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.base.utils.log.LogUtils;

/**
 * Follows each ad's show (exposure): logs it with its position and price, and adds the show's
 * estimated revenue to BalanceManager.
 */
public final class ShowEventTracker {

    private static final String TAG = "xmscenesdk_AD_SHOW";

    private static final ShowEventTracker INSTANCE = new ShowEventTracker();

    private ShowEventTracker() {
    }

    public static ShowEventTracker getInstance() {
        return INSTANCE;
    }

    public void trackShow(AdLoader loader) {
        if (loader == null) {
            return;
        }
        // The same ecpm is logged and added as revenue.
        double ecpm = loader.getEcpm();
        // A loader without a source logs a null platform instead of failing.
        String sourceType = loader.getSource() != null ? loader.getSource().getSourceType() : null;
        LogUtils.logd(TAG, "session[" + loader.getSessionId() + "] 广告位[" + loader.getSceneAdId()
                + "] 代码位[" + loader.getPositionId() + "]，平台[" + sourceType + "] 展示，ecpm：" + ecpm);
        // Each call adds revenue again, so call it once per exposure.
        BalanceManager.getInstance().addShowRevenue(ecpm);
    }
}
