package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;
import com.xm.ark.base.utils.log.LogUtils;

/**
 * Base of the Haorui (bingomobi) loaders: the load precheck, the platform error of the last
 * failed load, the price the SDK returns and render failures.
 */
public abstract class HaoruiBaseAdLoader extends AdLoader {

    /**
     * The platform error reported before onAdError, used in the failure statistic.
     */
    protected int platformErrorCode;
    /**
     * Paired with platformErrorCode; both describe the same failed load.
     */
    protected String platformErrorMessage;

    public HaoruiBaseAdLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem,
                              IAdListener adListener, AdWorkerParams adWorkerParams, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, sceneAdId);
    }

    /**
     * The SDK must be started and the loader need a code id; otherwise the load goes to the next
     * loader at once.
     */
    protected boolean canLoad() {
        // SDK readiness is checked before the code id, so an uninitialised SDK is always the
        // reported reason.
        if (getSource() == null || !getSource().isReady()) {
            loadNext();
            loadFailStat("美数sdk未初始化");
            return false;
        }
        if (TextUtils.isEmpty(positionId)) {
            loadNext();
            loadFailStat("代码位为空");
            return false;
        }
        return true;
    }

    /**
     * @param ecpm the price the SDK returned, in fen
     */
    protected void applyEcpm(String ecpm) {
        // The price is used only in bidding mode; an empty price leaves the current one untouched.
        if (!isBiddingMode() || TextUtils.isEmpty(ecpm)) {
            return;
        }
        try {
            // Fen to yuan: "1234" becomes 12.34.
            setCurADSourceEcpmPrice(Double.parseDouble(ecpm) / 100D);
        } catch (NumberFormatException e) {
            // A price that is not a number is only logged, and the source keeps no price.
            LogUtils.loge(AD_LOG_TAG, "美数 ecpm 解析失败：" + ecpm);
        }
    }

    protected void onRenderFail(int code, String message) {
        LogUtils.loge(AD_LOG_TAG, "美数 渲染失败：" + code + "-" + message);
        // The statistic is recorded before the listener learns of the show failure.
        showFailStat(code + "-" + message);
        if (adListener != null) {
            adListener.onAdShowFailed();
        }
    }

    @Override
    public boolean isSupportCalculateECPM() {
        // Price can be calculated only for bidding loads, matching applyEcpm.
        return isBiddingMode();
    }
}
