package unnamed;

import android.content.Context;

import com.baidu.mobads.sdk.api.RequestParameters;
import com.blankj.utilcode.util.ReflectUtils;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;
import com.xm.ark.base.utils.log.LogUtils;

import java.util.HashMap;

/**
 * Base of the Baidu loaders: request parameters, the client-side bidding price and the loss
 * report Baidu expects, and the advertiser info read from the loaded response.
 */
public abstract class BaiduBaseAdLoader extends AdLoader {

    /**
     * Baidu's loss reason "lost to a higher bid".
     */
    private static final String LOSS_REASON_LOWER_PRICE = "203";

    public BaiduBaseAdLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem,
                             IAdListener adListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
    }

    /**
     * The SDK's instance info of the loaded response (advertiser app name and package).
     */
    protected abstract Object getAdInstanceInfo() throws Throwable;

    protected RequestParameters.Builder createRequestParametersBuilder() {
        return new RequestParameters.Builder();
    }

    protected boolean isBiddingWork() {
        return isBiddingMode();
    }

    /**
     * @param ecpmLevel Baidu's price in fen as text
     * @return the price in yuan, 0 when Baidu gave none
     */
    protected double parseEcpmPrice(String ecpmLevel) {
        try {
            return Double.parseDouble(ecpmLevel) / 100D;
        } catch (Exception e) {
            LogUtils.loge(AD_LOG_TAG, "百度 ecpm 解析失败：" + ecpmLevel);
            return 0;
        }
    }

    protected String getBiddingLossReason() {
        return LOSS_REASON_LOWER_PRICE;
    }

    /**
     * The winner's price (fen), network and the time of the auction, as Baidu's loss report takes
     * them.
     */
    protected HashMap<String, Object> getBiddingLossExtras(AdLoader winner) {
        HashMap<String, Object> extras = new HashMap<>();
        // The winner's yuan price goes back to fen and is truncated, not rounded: 12.345 yuan
        // becomes 1234.
        extras.put("ecpm", (int) (winner.getEcpmByProperty() * 100));
        extras.put("adn", toAdn(winner.getSource() != null ? winner.getSource().getSourceType() : null));
        // Seconds since the epoch, not milliseconds.
        extras.put("ad_time", System.currentTimeMillis() / 1000);
        extras.put("bid_t", 3);
        return extras;
    }

    /**
     * CSJ is 1, GDT is 2 and KuaiShou is 3. Any other source type, null included, is 4.
     */
    private static int toAdn(String sourceType) {
        if ("CSJ".equals(sourceType)) {
            return 1;
        } else if ("GDT".equals(sourceType)) {
            return 2;
        } else if ("KuaiShou".equals(sourceType)) {
            return 3;
        }
        return 4;
    }

    @Override
    protected boolean isSupportC2s() {
        return true;
    }

    /**
     * A price is only worked out for this loader when it takes part in bidding.
     */
    @Override
    public boolean isSupportCalculateECPM() {
        return isBiddingMode();
    }

    /**
     * The advertiser info is read by reflection. A null info leaves the statistics bean untouched,
     * and any failure is only logged, so showing the ad never depends on it.
     */
    @Override
    protected void setAdvertisersEvent() {
        try {
            Object info = getAdInstanceInfo();
            if (info == null) {
                return;
            }
            mStatisticsAdBean.setAdAppName((String) ReflectUtils.reflect(info).method("getAppName").get());
            mStatisticsAdBean.setAdAppPackageName((String) ReflectUtils.reflect(info).method("getAppPackageName").get());
        } catch (Throwable e) {
            LogUtils.loge(null, "反射百度，出现异常");
        }
    }
}
