package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qq.e.comm.managers.GDTAdSdk;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.AdLoader;
import com.xm.ark.adcore.ad.loader.S2sBiddingLoader;
import com.xm.ark.adcore.ad.loader.config.AdConfigManager;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.net.ResultCallback;
import com.xm.ark.base.net.StringRequest;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.gdtcore.GDTSource;
import com.xm.ark.gdtcore.bidding.pb.GDTS2SBiddingBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of the GDT loaders. A plain or client-side bidding load goes straight to doLoad. In
 * server-side bidding (global bid type 1) the price is asked from the bidding service first; the
 * bid token is kept in bidResponseId and doLoad runs when the group starts the fill. Win and loss
 * go back to GDT through the SDK (client-side) or the bid's notice urls (server-side).
 */
public abstract class AbstractAdLoader extends S2sBiddingLoader {

    /**
     * The price sent with the win notice, in fen.
     */
    protected int winPrice;

    public AbstractAdLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem,
                            IAdListener adListener, AdWorkerParams params, String sceneAdId) {
        super(context, adSource, positionConfigItem, adListener, params, sceneAdId);
    }

    /**
     * Creates the SDK object and loads the ad; with a bid token it loads that bid.
     */
    protected abstract void doLoad();

    protected abstract void sendWinNotification();

    protected abstract void sendLossNotification(String bidder, int winnerPriceCents);

    @Override
    protected boolean isBiddingModeS2s() {
        // Read from the global config on every call, so the win and loss paths follow the current
        // bid type, not the one at load time.
        return AdConfigManager.getInstance().getBidType() == 1;
    }

    @Override
    protected boolean isSupportC2s() {
        return true;
    }

    @Override
    protected void loadAfterInit() {
        // Server-side bidding needs both the loader's bidding mode and global bid type 1. Any
        // other case loads straight away.
        if (isBiddingMode() && isBiddingModeS2s()) {
            requestS2sPrice();
        } else {
            doLoad();
        }
    }

    @Override
    protected void fetchS2sAd() {
        // Runs when the group starts the fill for a server-side bid. The token is already kept, so
        // doLoad loads that bid.
        doLoad();
    }

    private void requestS2sPrice() {
        // Null when the source is not a GDTSource.
        String appId = getSource() instanceof GDTSource ? ((GDTSource) getSource()).getAppId() : null;
        Map<String, Object> buyerParams = new HashMap<>();
        buyerParams.put("staIn", positionId);
        String buyerId = GDTAdSdk.getGDTAdManger().getBuyerId(buyerParams);
        String sdkInfo = GDTAdSdk.getGDTAdManger().getSDKInfo(positionId);
        // Without a buyer id no bid can be asked for, so the load fails at once and the next
        // loader runs.
        if (TextUtils.isEmpty(buyerId)) {
            onS2sFailed(GDT_S2S_GET_TOKEN_FAILED, "buyerId为空");
            return;
        }
        BiddingAdRequester.getInstance().requestBid(appId, positionId, buyerId, sdkInfo, new ResultCallback<GDTS2SBiddingBean.Resp>() {
            @Override
            public void onSuccess(GDTS2SBiddingBean.Resp resp) {
                // Both results are posted to the main looper, so onS2sBid and onS2sFailed always
                // run on the main thread.
                AsyncRunner.post(() -> onS2sBid(resp));
            }

            @Override
            public void onFail(String msg) {
                AsyncRunner.post(() -> onS2sFailed(GDT_S2S_GET_SERVER_FAILED, msg));
            }
        });
    }

    private void onS2sBid(GDTS2SBiddingBean.Resp resp) {
        // Only the first bid of the first seat is used. A missing token or an empty seat list
        // counts as no price, and nbr is logged as the reason.
        if (resp == null || TextUtils.isEmpty(resp.getToken()) || resp.getSeatbidCount() == 0
                || resp.getSeatbid(0).getBidCount() == 0) {
            onS2sFailed(GDT_S2S_GET_SERVER_PRICE_FAILED, resp != null ? "无出价：" + resp.getNbr() : "无出价");
            return;
        }
        // For example, a bid price of 1500 is passed on as 15.0.
        GDTS2SBiddingBean.Bid bid = resp.getSeatbid(0).getBid(0);
        // the bid price is in fen per thousand shows
        onS2sPriceReceived(resp.getToken(), bid.getPrice() / 100D, bid.getNurl(), bid.getLurl());
    }

    private void onS2sFailed(int code, String msg) {
        // Once isTimeOut is set, a late failure neither starts the next loader nor records a fail
        // stat.
        if (isTimeOut) {
            return;
        }
        LogUtils.logd(AD_LOG_TAG, "GDT S2S 获取价格失败，代码位：" + positionId + "，" + code + "-" + msg);
        loadNext();
        loadFailStat(code + "-" + msg);
    }

    @Override
    protected void notifyWinReport() {
        // Kept for sendWinNotification in subclasses.
        winPrice = winPriceFen;
        if (isBiddingModeS2s()) {
            // In server-side mode bidPositionId is used as the win url template, filled with the
            // win price and loss reason 0.
            fireNoticeUrl(bidPositionId, winPriceFen, 0);
        } else {
            sendWinNotification();
        }
    }

    @Override
    protected void notifyLossReport() {
        if (isBiddingModeS2s()) {
            // The loss url template is filled with the price and loss reason 1.
            fireNoticeUrl(bidPayload, lossPriceFen, 1);
        } else {
            // The bidder is empty when there is no winner loader or it has no source.
            String bidder = winnerLoader != null && winnerLoader.getSource() != null ? winnerLoader.getSource().getSourceType() : "";
            sendLossNotification(bidder, lossPriceFen);
        }
    }

    /**
     * Tells the bidder that this bid got no ad (or lost without a winner price).
     */
    protected void notifyBiddingLoss(String bidder, int winnerPriceCents, int reason) {
        // Server-side loss goes to the loss url with the given reason. Client-side loss is sent
        // only when a bidder is named, and nothing is sent outside bidding mode.
        if (isBiddingMode() && isBiddingModeS2s()) {
            fireNoticeUrl(bidPayload, winnerPriceCents, reason);
        } else if (isBiddingMode() && !TextUtils.isEmpty(bidder)) {
            sendLossNotification(bidder, winnerPriceCents);
        }
    }

    private void fireNoticeUrl(String template, int priceFen, int lossReason) {
        // A bid without this url has nothing to report.
        if (TextUtils.isEmpty(template)) {
            return;
        }
        // For example, "...p=${AUCTION_PRICE}&l=${AUCTION_LOSS}" with 1200 and 1 becomes
        // "...p=1200&l=1".
        String url = template.replace("${AUCTION_PRICE}", String.valueOf(priceFen))
                .replace("${AUCTION_LOSS}", String.valueOf(lossReason));
        LogUtils.logd(AD_LOG_TAG, "GDT S2S 回传：" + url);
        // The outcome is only logged, and a failed notice is not sent again.
        StringRequest request = (StringRequest) StringRequest.newBuilder(SceneAdSdk.getApplication()).url(url)
                .success(body -> LogUtils.logd(AD_LOG_TAG, "GDT S2S 回传成功"))
                .fail(error -> LogUtils.logd(AD_LOG_TAG, "GDT S2S 回传失败")).build();
        request.execute();
    }

    /**
     * Takes the price GDT returned with the ad (client-side bidding only).
     *
     * @param ecpm price in fen, below 0 when GDT gives none
     */
    protected void recordEcpm(int ecpm, String ecpmLevel) {
        LogUtils.logd(AD_LOG_TAG, "GDT 代码位：" + positionId + " ecpm：" + ecpm + "，ecpmLevel：" + ecpmLevel);
        // Only client-side bidding takes GDT's price, because the server-side price comes from the
        // bid. For example, 2350 fen gives 23.5, and 0 or below is ignored.
        if (isBiddingMode() && !isBiddingModeS2s() && ecpm > 0) {
            setCurADSourceEcpmPrice(ecpm / 100D);
        }
    }

    protected void recordExtraInfo(Map<String, Object> extraInfo) {
        if (extraInfo != null) {
            Object requestId = extraInfo.get("request_id");
            if (requestId != null) {
                // Any value type is stored as its string form.
                mStatisticsAdBean.setPlacementRequestId(requestId.toString());
            }
        }
    }

    protected Activity getHostActivity() {
        // Null when the loader was built with a non-Activity context.
        return context instanceof Activity ? (Activity) context : null;
    }

    @Override
    protected void setAdvertisersEvent() {
        // Any error while reading the info is only logged. Fields not yet set stay unset.
        try {
            Object info = getAdvertisersInformation();
            if (!(info instanceof JSONObject)) {
                return;
            }
            JSONObject adJson = (JSONObject) info;
            // Missing keys give null rather than an empty string.
            mStatisticsAdBean.setAdTitle(adJson.optString("txt", null));
            mStatisticsAdBean.setAdDesc(adJson.optString("desc", null));
            JSONObject ext = adJson.optJSONObject("ext");
            if (ext != null) {
                mStatisticsAdBean.setAdAppName(ext.optString("appname", null));
                mStatisticsAdBean.setAdAppPackageName(ext.optString("pkg_name", null));
            }
        } catch (Throwable e) {
            LogUtils.loge(null, "反射广点通，出现异常");
        }
    }
}
