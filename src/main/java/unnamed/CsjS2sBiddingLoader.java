/*
 * Runs the server-to-server bidding flow for a loader built on TTAdSdk. loadAfterInit either
 * requests a bid with the subclass's token or, outside bidding mode, goes straight to fetchS2sAd.
 * A successful bid stores the returned markup in adm and hands the price and notice URL lists to
 * onS2sPriceReceived. Every failure path is posted through AsyncRunner to onBidFailed, which moves
 * on to the next loader and sends loss notices. startS2sFill may write the settlement price into
 * adm, the same field buildAdSlot passes to withBid, and the win and loss reporters send one
 * request per stored URL.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.S2sBiddingLoader;
import com.xm.ark.adcore.ad.loader.config.AdConfigManager;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.adcore.global.AdSourceType;
import com.xm.ark.base.net.ResultCallback;
import com.xm.ark.base.net.StringRequest;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.csjcore.bidding.pb.CSJS2SBiddingBean;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class CsjS2sBiddingLoader extends S2sBiddingLoader {


    /**
     * Ad markup from the bid response. It is assigned from every response that reaches onSuccess,
     * rejected ones included, and may then be edited by startS2sFill before buildAdSlot attaches
     * it.
     */
    protected String adm;
    /**
     * When true, buildAdSlot calls supportRenderControl on the slot builder; nothing in this class
     * sets it.
     */
    protected boolean renderControlEnabled;

    protected CsjS2sBiddingLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener adListener, AdWorkerParams adWorkerParams, String positionId) {
        super(context, adSource, positionConfigItem, adListener, adWorkerParams, positionId);
    }

    /**
     * This callback and the other notice callbacks below only log the outcome; a failed notice
     * request is not retried.
     */
    private void reportBidSuccess(String jsonResult) {
        LogUtils.logd(AD_LOG_TAG, "竞价成功回传成功");
    }

    private void reportBidFailure(VolleyError error) {
        LogUtils.logd(AD_LOG_TAG, "竞价成功回传失败");
    }

    /**
     * Does nothing once isTimeOut is set. Otherwise it moves to the next loader, records the
     * failure as statusCode-code (for example 510-S2S接口报错) and sends loss notices.
     */
    private void onBidFailed(String statusCode, String code) {
        if (isTimeOut) {
            return;
        }
        loadNext();
        loadFailStat(statusCode + "-" + code);
        notifyLossReport();
    }

    /**
     * Defers onBidFailed through AsyncRunner.post. The success branch of loadAfterInit already
     * runs inside a post, so failures from that path are posted twice.
     */
    private void postBidFailed(final String statusCode, final String code) {
        AsyncRunner.post(() -> onBidFailed(statusCode, code));
    }

    private void reportLossWithPriceSuccess(String jsonResult) {
        LogUtils.logd(AD_LOG_TAG + "_CSJ", "竞价失败回传成功");
    }

    private void reportLossWithPriceFailure(VolleyError error) {
        LogUtils.logd(AD_LOG_TAG + "_CSJ", "竞价失败回传失败");
    }

    private void reportLossSuccess(String jsonResult) {
        LogUtils.logd(AD_LOG_TAG + "_CSJ", "竞价失败回传成功");
    }

    private void reportLossFailure(VolleyError error) {
        LogUtils.logd(AD_LOG_TAG + "_CSJ", "竞价失败回传失败");
    }

    /**
     * Copies request_id through setPlacementRequestId and tag_id through setCsjRequestId on
     * mStatisticsAdBean. A null map, a missing key or a non-String value leaves that field
     * unchanged.
     */
    protected void applyRequestIds(Map<String, Object> map) {
        if (map == null) {
            return;
        }
        Object rid = map.get("request_id");
        Object retag_id = map.get("tag_id");
        if (rid instanceof String) {
            mStatisticsAdBean.setPlacementRequestId((String) rid);
        }
        if (retag_id instanceof String) {
            mStatisticsAdBean.setCsjRequestId((String) retag_id);
        }
    }

    /**
     * Bid token sent with the S2S request; loadAfterInit fails the bid with status 504 when it is
     * null or empty.
     */
    protected abstract String getToken();

    @Override
    protected void biddingS2sHadLoadGetNoAD() {
        super.biddingS2sHadLoadGetNoAD();
        // Parses bidPayload as a JSON array of URL strings and requests each one with
        // _loss_reason_ set to 4. The _win_price_ and _win_bidder_ placeholders are left as they
        // are here, and a null parse result sends nothing.
        List<String> urls = JSON.parseArray(bidPayload, String.class);
        if (urls != null) {
            for (String url : urls) {
                // 替换竞败的代码
                String reason = url.replace("_loss_reason_", "4");
                LogUtils.logd(AD_LOG_TAG + "_CSJ", "竞价失败回传：" + reason);
                StringRequest request = (StringRequest) StringRequest.newBuilder(SceneAdSdk.getApplication()).url(reason).success(this::reportLossSuccess)
                        .fail(this::reportLossFailure).build();
                request.execute();
            }
        }

    }

    @Override
    protected void notifyLossReport() {
        // Skipped when bidPayload is null or the loader is not in bidding mode.
        if (bidPayload == null) {
            return;
        }
        if (!isBiddingMode()) {
            return;
        }
        String bidder = "";
        // Maps the winner's source type to a short bidder code; a missing winner or an unlisted
        // type leaves the code empty.
        if (winnerLoader != null) {
            switch (winnerLoader.getSource().getSourceType()) {
                case "GDT":
                    bidder = "ylh";
                    break;
                case "baidu":
                    bidder = "bqt";
                    break;
                case "Klein":
                    bidder = "kv";
                    break;
                case "KuaiShou":
                    bidder = "kuai";
                    break;
                case "mobvista":
                    bidder = "mtg";
                    break;
                case "Sigmob":
                    bidder = "sig";
                    break;
            }
        }
        // Example: with winner KuaiShou, lossPriceFen 1500 and a URL ending
        // r=_loss_reason_&p=_win_price_&b=_win_bidder_, the result ends r=102&p=1500&b=kuai. Each
        // URL gets its own request.
        List<String> urls = JSON.parseArray(bidPayload, String.class);
        if (urls != null) {
            for (String url : urls) {
                // 替换竞败的代码
                String newUrl = url.replace("_loss_reason_", "102")
                        .replace("_win_price_", String.valueOf(lossPriceFen))
                        .replace("_win_bidder_", bidder);
                LogUtils.logd(AD_LOG_TAG + "_CSJ", "竞价失败回传：_loss_reason_ 102，" +
                        " _win_price_ " + String.valueOf(lossPriceFen) + "，_win_bidder_ " + bidder);
                StringRequest request = (StringRequest) StringRequest.newBuilder(SceneAdSdk.getApplication())
                        .url(newUrl).success(this::reportLossWithPriceSuccess)
                        .fail(this::reportLossWithPriceFailure).build();
                request.execute();
            }
        }
    }

    @Override
    protected void notifyWinReport() {
        if (bidPositionId == null) {
            return;
        }
        if (!isBiddingMode()) {
            return;
        }
        // Reads the win notice URLs from bidPositionId, parsed as a JSON array of strings, and
        // requests each one unchanged. Nothing is sent outside bidding mode or when bidPositionId
        // is null.
        List<String> urls = JSON.parseArray(bidPositionId, String.class);
        if (urls != null) {
            for (String url : urls) {
                StringRequest request = (StringRequest) StringRequest.newBuilder(SceneAdSdk.getApplication()).url(url).success(this::reportBidSuccess)
                        .fail(this::reportBidFailure).build();
                request.execute();
            }
        }
    }

    @Override
    protected void startS2sFill() {
        //判断是否需要替换竞价价格
        double price = winPriceFen / 1000D / 100D;
        // Outside forced bidding, the second price is written into adm: winPriceFen is divided by
        // 100000, so 250000 becomes 2.5 and every ${AUCTION_PRICE} in adm becomes "2.5". With
        // forced bidding the placeholder stays and the first price applies. adm must already be
        // set, since replace is called on it.
        if (!AdConfigManager.getInstance().shouldForceBidding()) {
            String placeHolder = "${AUCTION_PRICE}";
            adm = adm.replace(placeHolder, String.valueOf(price));
            LogUtils.logd(AD_LOG_TAG, "CSJLoader" + " S2S [广告位：" + getSceneAdId() + "，代码位：" + getPositionId() + "]" +
                    "替换结算价格" + "[" + price + "],使用二价结算");
        } else {
            LogUtils.logd(AD_LOG_TAG, "CSJLoader" + " S2S [广告位：" + getSceneAdId() + "，代码位：" + getPositionId() + "]" +
                    "不替换结算价格，默认为一价结算");
        }

        super.startS2sFill();
    }

    /**
     * In bidding mode an empty token fails at once with 504; otherwise the bid request carries the
     * token, sceneAdId, positionId and ip. Outside bidding mode the ad is fetched directly.
     */
    @Override
    protected void loadAfterInit() {
        if (isBiddingMode()) {
            if (TextUtils.isEmpty(getToken())) {
                postBidFailed(String.valueOf(504), "token为空");
                return;
            }
            BiddingRequestManager2.getInstance().requestCsjS2sBidding(getToken(), sceneAdId, positionId,
                    ip, new ResultCallback<CSJS2SBiddingBean.Resp>() {
                        @Override
                        public void onSuccess(CSJS2SBiddingBean.Resp resp) {
                            AsyncRunner.post(() -> {
                                // Falls back to 512 if the status code's string form is empty.
                                String statusCode = String.valueOf(resp.getStatusCode());
                                if (TextUtils.isEmpty(statusCode)) {
                                    statusCode = String.valueOf(512);
                                }
                                // Stored before the status check, so a rejected response still
                                // overwrites any earlier markup.
                                adm = resp.getAdm();
                                // Only status 20000 with non-empty markup counts as a bid. The
                                // price is parsed from its string form, and a parse error turns
                                // the status into 512 and falls through to the failure path. The
                                // notice URL lists are serialised to JSON strings for
                                // onS2sPriceReceived.
                                if ("20000".equals(statusCode)) {
                                    if (!TextUtils.isEmpty(adm)) {
                                        try {
                                            Double price = Double.parseDouble(String.valueOf(resp.getPrice()));
                                            List<String> winNoticeUrls = resp.getWinNoticeUrlList();
                                            List<String> lossNoticeUrls = resp.getLossNoticeUrlList();
                                            onS2sPriceReceived(adm, price, JSON.toJSONString(winNoticeUrls), JSON.toJSONString(lossNoticeUrls));
                                            return;
                                        } catch (Exception e) {
                                            statusCode = String.valueOf(512);
                                        }
                                    }
                                }
                                //解析出问题
                                String errorMsg = resp.getDesc();
                                // Every other outcome fails under the current status, such as 512,
                                // with the response desc, or with S2S解析价格失败 when desc is empty.
                                if (TextUtils.isEmpty(errorMsg)) {
                                    errorMsg = "S2S解析价格失败";
                                }
                                postBidFailed(statusCode, errorMsg);
                            });
                        }

                        @Override
                        public void onFail(String msg) {
                            // Request-level failure: status 510 with the given message, or S2S接口报错
                            // when the message is empty.
                            if (TextUtils.isEmpty(msg)) {
                                msg = "S2S接口报错";
                            }
                            postBidFailed(String.valueOf(510), msg);
                        }
                    });

        } else {
            fetchS2sAd();
        }
    }

    /**
     * targetCSJPrimeId and randomCsjSeqId are added to the slot as PrimeRit and AdloadSeq only
     * when auto strategy is on. Otherwise the builder is untouched and the omission is logged.
     */
    protected void applyRewardParams(AdSlot.Builder builder) {
        if (AdConfigManager.getInstance().isAutoStrategyEnabled()) {
            LogUtils.logi(AD_LOG_TAG, "CSJLoader" + " positionId : " + positionId +
                    ",【开始构建】回传额外参数：PrimeRit " + targetCSJPrimeId + ", AdloadSeq " + randomCsjSeqId);
            builder.setPrimeRit(targetCSJPrimeId).setAdloadSeq(randomCsjSeqId);
        } else {
            LogUtils.logi(AD_LOG_TAG, "CSJLoader" + " positionId : " + positionId +
                    ",【未启用】回传额外参数：PrimeRit, AdloadSeq");
        }
    }

    /**
     * Builds a single-ad slot sized to the app screen: the pixel size for images, and the same
     * size converted to dp for express views. The reward user id and extra data come from the base
     * loader.
     */
    protected AdSlot buildAdSlot() {
        int width = ScreenUtils.getAppScreenWidth();
        int height = ScreenUtils.getAppScreenHeight();

        // image size
        AdSlot.Builder builder = new AdSlot.Builder()
                .setCodeId(positionId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setImageAcceptedSize(width, height)
                .setExpressViewAcceptedSize(SizeUtils.px2dp(width), SizeUtils.px2dp(height))
                .setUserID(makeRewardCallbackUserid())//用户id
                .setMediaExtra(makeRewardCallbackExtraData()) //附加参数
                .setOrientation(1);

        applyRewardParams(builder);
        if (renderControlEnabled) {
            builder.supportRenderControl();
        }
        // Only non-empty markup is attached with withBid; an empty adm, as on the non-bidding
        // path, leaves the slot without bid markup.
        if (!TextUtils.isEmpty(adm)) {
            builder.withBid(adm);
        }
        if (getAdSourceType() == AdSourceType.SPLASH) {
            // 设置splash 布局 和 图片大小
            if (params != null) {
                ViewGroup container = params.getBannerContainer();
                if (container != null) {
                    int containerWidthPx = container.getWidth();
                    int containerHeightPx = container.getHeight();
                    // Splash slots use the banner container's measured size when both sides are
                    // positive; for example, 1080x1920 px is also passed converted to dp for
                    // express views. A container with a zero side falls back to the screen size,
                    // and a null params or container keeps the screen size set above.
                    if (containerWidthPx > 0 && containerHeightPx > 0) {
                        builder.setImageAcceptedSize(containerWidthPx, containerHeightPx);
                        builder.setExpressViewAcceptedSize(SizeUtils.px2dp(containerWidthPx),
                                SizeUtils.px2dp(containerHeightPx));
                    } else {
                        builder.setImageAcceptedSize(width, height);
                        builder.setExpressViewAcceptedSize(SizeUtils.px2dp(width), SizeUtils.px2dp(height));
                    }
                }
            }
        }
        return builder.build();
    }

    /**
     * Creates a new TTAdNative from the loader context on each call.
     */
    protected TTAdNative createAdNative2() {
        //创建TTAdNative对象
        return TTAdSdk.getAdManager().createAdNative(context);
    }

    /**
     * Subclasses may return an SDK object here, and setAdvertisersEvent records its class name
     * when advertiser extraction throws. The default null records nothing.
     */
    protected Object getReflectionObject() {
        return null;
    }

    @Override
    protected void setAdvertisersEvent() {
        // Reads the advertiser info as a JSONObject. Its app_manage value is a JSON string, which
        // is parsed and then given desc and title from the outer object. Any Throwable, including
        // a failed cast or parse, is logged and reported by class name. The finally block copies
        // whatever jsonApp holds, so a failure after parsing still records the fields already
        // present, and missing keys become null.
        JSONObject jsonApp = null;
        try {
            JSONObject jsonObject = (JSONObject) getAdvertisersInformation();
            if (jsonObject != null && jsonObject.has("app_manage")) {
                jsonApp = new JSONObject(jsonObject.optString("app_manage", "{}"));
                jsonApp.put("desc", jsonObject.optString("description", null));
                jsonApp.put("title", jsonObject.optString("title", null));
            }
        } catch (Throwable e) {
            LogUtils.loge(null, "反射穿山甲，出现异常");
            if (getReflectionObject() != null) {
                mStatisticsAdBean.setAdReflectionAbnormalClassName(getReflectionObject().getClass().getName());
            }
        } finally {
            if (jsonApp != null) {
                mStatisticsAdBean.setAdAppName(jsonApp.optString("app_name", null));
                mStatisticsAdBean.setAdAppDeveloperName(jsonApp.optString("developer_name", null));
                mStatisticsAdBean.setAdAppPackageName(jsonApp.optString("package_name", null));
                mStatisticsAdBean.setAdDesc(jsonApp.optString("desc", null));
                mStatisticsAdBean.setAdTitle(jsonApp.optString("title", null));
            }
        }
    }

    /**
     * Both capability flags are fixed to true for every subclass.
     */
    @Override
    protected boolean isSupportC2s() {
        return true;
    }

    @Override
    public boolean isSupportCalculateECPM() {
        return true;
    }
}
