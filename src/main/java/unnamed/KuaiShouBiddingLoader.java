/*
 * Loads ads through the Ks ad SDK inside the shared S2S bidding loader framework. In bidding mode,
 * loadAfterInit gets a bid token from the SDK and sends it through BiddingRequestManager. It then
 * turns the first returned bid into a price, a JSON bidResponse and win and loss notice URLs, and
 * passes them to onS2sPriceReceived; outside bidding mode it calls fetchS2sAd directly. Each
 * failure in the bidding path is posted through AsyncRunner to handleLoadFail, which moves on to
 * the next loader and sends the loss report. After the auction, notifyWinReport or
 * notifyLossReport fills the placeholders in the stored URL templates and fires a request.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.googlecode.protobuf.format.JsonFormat;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.core.response.model.AdInfo;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.loader.S2sBiddingLoader;
import com.xm.ark.adcore.ad.source.AdSource;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.adcore.core.IAdListener;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.net.ResultCallback;
import com.xm.ark.base.net.StringRequest;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.kuaishoucore.bidding.pb.KuaiShouS2SBiddingBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class KuaiShouBiddingLoader extends S2sBiddingLoader {
    /**
     * Values substituted for __ADN_TYPE__ in the loss URL: 1 when the winning source type is
     * "KuaiShou", 2 for any other winner.
     */
    private static final int KUAISHOU_TYPE = 1;
    private static final int OTHER_TYPE = 2;

    /**
     * JSON of the bid response with the first bid's price and win URL rewritten; it is set only
     * after a successful parse, and buildSceneBuilder hands it to the SDK.
     */
    protected String bidResponse;

    public KuaiShouBiddingLoader(Context context, AdSource adSource, PositionConfigBean.PositionConfigItem positionConfigItem, IAdListener iAdListener, AdWorkerParams adWorkerParams, String opsRequestId) {
        super(context, adSource, positionConfigItem, iAdListener, adWorkerParams, opsRequestId);
    }

    @Override
    public boolean isSupportCalculateECPM() {
        // ECPM is only reported as computable in bidding mode, where the price comes from the S2S
        // bid.
        return isBiddingMode();
    }

    @Override
    protected void loadAfterInit() {
        if (isBiddingMode()) {
            String requestBidToken = requestBidToken();
            // A null token (no SDK load manager) or an empty one means the bid request cannot be
            // made, so the load fails with code 504.
            if (TextUtils.isEmpty(requestBidToken)) {
                loadFailAsync(String.valueOf(504), "token为空");
                return;
            }
            BiddingRequestManager.getInstance().requestKuaiShouBidding(requestBidToken, positionId, ip, new ResultCallback<KuaiShouS2SBiddingBean.Resp>() {
                @Override
                public void onSuccess(KuaiShouS2SBiddingBean.Resp resp) {
                    // 解析出价
                    KuaiShouS2SBiddingBean.KsOriginResponse ksOriginResponse = resp.getKsOriginResponse();
                    // errorCode and errorMsg start as the server's own result and message, so a
                    // non-success result is reported with those rather than the generic 512.
                    String errorCode = String.valueOf(ksOriginResponse.getResult());
                    String errorMsg = ksOriginResponse.getErrorMsg();
                    List<KuaiShouS2SBiddingBean.AdBids> adBidsList = ksOriginResponse.getAdBidsList();

                    // Only result 1 with at least one bid counts as success, and only the first
                    // bid is used.
                    if (ksOriginResponse.getResult() == 1 && !adBidsList.isEmpty()) {
                        KuaiShouS2SBiddingBean.AdBids adBids = adBidsList.get(0);
                        if (!TextUtils.isEmpty(String.valueOf(adBids.getBidEcpm()))) {
                            String winNoticeUrl = adBids.getWinNoticeUrl();
                            long ecpm = adBids.getEcpm();
                            if (!(TextUtils.isEmpty(winNoticeUrl))) {
                                // Example: with ecpm 1234, every ${WIN_PRICE} in the win URL
                                // becomes 1234.
                                winNoticeUrl = winNoticeUrl.replace("${WIN_PRICE}", String.valueOf(ecpm));
                            }
                            try {
                                // Rebuilds the response with bid 0's bidEcpm set to ecpm and the
                                // substituted win URL, then prints it as JSON; any exception here
                                // falls through to failure code 512.
                                bidResponse = new JsonFormat().printToString(ksOriginResponse.toBuilder().setAdBids(0, ksOriginResponse.getAdBids(0).toBuilder().setBidEcpm(ecpm).setWinNoticeUrl(winNoticeUrl).build()).build());
                                // The reported price is ecpm divided by 100, e.g. 1234 becomes
                                // 12.34.
                                double v = Double.valueOf(adBids.getEcpm()) / 100;
                                onS2sPriceReceived(bidResponse, v, winNoticeUrl, adBids.getLossNoticeUrl());
                                return;
                            } catch (Exception e) {
                                errorCode = String.valueOf(512);
                                errorMsg = "S2S解析价格失败";
                            }
                        }
                    }

                    // Generic values are filled in when the server gave none, so the failure
                    // passed on to loadFailAsync has a code and a message.
                    if (TextUtils.isEmpty(errorCode)) {
                        errorCode = String.valueOf(512);
                    }
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = "S2S解析价格失败";
                    }
                    loadFailAsync(errorCode, errorMsg);
                }

                @Override
                public void onFail(String msg) {
                    // A failed bid request maps to code 510 with the transport's message.
                    loadFailAsync(String.valueOf(510), msg);
                }
            });
        } else {
            fetchS2sAd();
        }
    }

    private void loadFailAsync(final String code, final String msg) {
        AsyncRunner.post(new Runnable() {
            @Override
            public void run() {
                handleLoadFail(code, msg);
            }
        });
    }

    private String requestBidToken() {
        if (KsAdSDK.getLoadManager() == null) {
            return null;
        }
        KsScene.Builder scene = buildSceneBuilder();
        String bidRequestToken = KsAdSDK.getLoadManager().getBidRequestToken(scene.build());
        return bidRequestToken;
    }

    private void onLossReportSuccess(String body) {
        LogUtils.logd(AD_LOG_TAG + "_Kuaishou", "竞价失败回传成功");
    }

    private void onLossReportFailure(VolleyError volleyError) {
        LogUtils.logd(AD_LOG_TAG + "_Kuaishou", "竞价失败回传失败");
    }

    private void onWinReportSuccess(String body) {
        LogUtils.logd(AD_LOG_TAG + "_Kuaishou", "竞价成功回传");
    }

    private void onWinReportFailure(VolleyError volleyError) {
        LogUtils.logd(AD_LOG_TAG + "_Kuaishou", "竞价成功回传");
    }


    private void handleLoadFail(String code, String msg) {
        // Once isTimeOut is set, a late failure does nothing: no next loader, no stat and no loss
        // report.
        if (isTimeOut) {
            return;
        }

        loadNext();
        loadFailStat(code + "-" + msg);
        notifyLossReport();
    }

    /**
     * Copies an "llsid" entry, if present, into the statistics bean as the placement request ID; a
     * null map or missing key is ignored.
     */
    protected void applyExtraRequestId(Map<String, Object> extra) {
        if (extra != null) {
            Object llsid = extra.get("llsid");
            if (llsid != null) {
                mStatisticsAdBean.setPlacementRequestId(llsid.toString());
            }
        }
    }

    @Override
    protected void notifyLossReport() {
        // winnerLoader must be set whenever bidPayload is non-null, because its source type is
        // read without a null check.
        if (bidPayload != null) {
            int adnType;
            String adnName;

            String winnerSourceTag = winnerLoader.getSource().getSourceType();
            // Example: a winner of type "GDT" gives adnType 2 and adnName "guangdiantong"; a
            // winner of type "KuaiShou" gives adnType 1.
            adnType = winnerSourceTag.equals("KuaiShou") ? KUAISHOU_TYPE : OTHER_TYPE;

            if (adnType == OTHER_TYPE) {
                switch (winnerSourceTag) {
                    case "CSJ":
                        adnName = "chuanshanjia";
                        break;
                    case "GDT":
                        adnName = "guangdiantong";
                        break;
                    case "baidu":
                        adnName = "baidu";
                        break;
                    default:
                        adnName = "other";
                        break;
                }
            } else {
                // 快手胜出时保留占位符
                adnName = "__ADN_NAME__";
            }

            // lossPriceFen fills ${WIN_PRICE}, e.g. 1500 turns "price=${WIN_PRICE}" into
            // "price=1500".
            String lossUrl = bidPayload.replace("${WIN_PRICE}", String.valueOf(lossPriceFen)).replace("__ADN_TYPE__", String.valueOf(adnType)).replace("__ADN_NAME__", adnName);

            LogUtils.logd(AD_LOG_TAG + "_Kuaishou", "竞价失败回传原链接：" + bidPayload);
            LogUtils.logd(AD_LOG_TAG + "_Kuaishou", "竞价失败回传：" + lossUrl);
            StringRequest lossRequest = (StringRequest) StringRequest.newBuilder(SceneAdSdk.getApplication()).url(lossUrl).success(body -> onLossReportSuccess(body)).fail((err -> onLossReportFailure(err))).build();
            // The outcome is only logged through the two callbacks, and nothing is retried.
            lossRequest.execute();
        }
    }

    @Override
    protected void notifyWinReport() {
        if (bidPositionId != null) {
            LogUtils.logd(AD_LOG_TAG + "_Kuaishou", "竞价成功Ecpm " + getEcpmByProperty());
            // bidPositionId serves as the win URL template here: ${WIN_PRICE} gets
            // getEcpmByProperty() and __LOSS_PR__ gets winPriceFen.
            String win = bidPositionId.replace("${WIN_PRICE}", String.valueOf(getEcpmByProperty())).replace("__LOSS_PR__", String.valueOf(winPriceFen));
            LogUtils.logd(AD_LOG_TAG + "_Kuaishou", "竞价成功回传：" + win);
            StringRequest winRequest = (StringRequest) StringRequest.newBuilder(SceneAdSdk.getApplication()).url(win).success(body -> onWinReportSuccess(body)).fail((err -> onWinReportFailure(err))).build();
            winRequest.execute();
        }
    }

    /**
     * Runs task only when the SDK load manager exists; otherwise the loader gives up, tries the
     * next one and records the reason in the stats.
     */
    protected void executeIfSdkReady(Runnable task) {
        if (KsAdSDK.getLoadManager() == null) {
            loadNext();
            loadFailStat("KsAdSDK.getLoadManager() 为空");
        } else {
            task.run();
        }
    }

    protected KsScene.Builder buildSceneBuilder() {
        // positionId must be a numeric string, or Long.parseLong throws NumberFormatException.
        KsScene.Builder builder = new KsScene.Builder(Long.parseLong(positionId));
        Map<String, String> map = new HashMap<>();
        map.put("thirdUserId", makeRewardCallbackUserid());
        map.put("extraData", makeRewardCallbackExtraData());
        builder.rewardCallbackExtraData(map);
        // Non-bidding loads, where bidResponse stays empty, get a scene without a bid response.
        if (!TextUtils.isEmpty(bidResponse)) {
            builder.setBidResponse(bidResponse);
        }
        return builder;
    }

    @Override
    protected boolean isSupportC2s() {
        return true;
    }

    @Override
    protected void setAdvertisersEvent(){
        AdInfo ksFeedAd;
        try {
            // A missing advertiser object ends the method quietly, and any failure to get it or
            // cast it to AdInfo is logged; either way no statistics are changed.
            Object advertisersInfo = getAdvertisersInformation();
            if (advertisersInfo == null) {
                return;
            }
            ksFeedAd = (AdInfo) advertisersInfo;
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtils.loge(null, "反射快手，出现异常");
            return;
        }
        if (ksFeedAd.adBaseInfo != null) {
            // With an empty appName, only productName is used as the app name and the developer
            // and package fields stay unset; adDescription is set either way.
            if (TextUtils.isEmpty(ksFeedAd.adBaseInfo.appName)) {
                mStatisticsAdBean.setAdAppName(ksFeedAd.adBaseInfo.productName);
            } else {
                mStatisticsAdBean.setAdAppName(ksFeedAd.adBaseInfo.appName);
                mStatisticsAdBean.setAdAppDeveloperName(ksFeedAd.adBaseInfo.corporationName);
                mStatisticsAdBean.setAdAppPackageName(ksFeedAd.adBaseInfo.appPackageName);
            }
            mStatisticsAdBean.setAdDesc(ksFeedAd.adBaseInfo.adDescription);
        }
    }
}
