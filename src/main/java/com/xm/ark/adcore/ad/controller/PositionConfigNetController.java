/*
 * Sends the per-position ad configuration requests: position list, preload list, rule list (JSON
 * and protobuf) and rate-pool config. Each endpoint has two paths, and the group path is chosen
 * whenever the SDK params report group-package support. Rule-list requests carry the position,
 * session, network type and operation count. They add the cached strategy id as preStgId only when
 * ConfigCache holds the position, so a position's first request always gets fresh config. JSON
 * requests use a 30-second timeout and 3 retries. The protobuf rule list sets no retry policy here
 * and converts its response with ProtoConverter.
 */
package com.xm.ark.adcore.ad.controller;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.data.pb.AdConfigProto;
import com.xm.ark.adcore.ad.loader.AdVersionRegistry;
import com.xm.ark.adcore.ad.loader.cache.ConfigCache;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.net.BaseNetService;
import com.xm.ark.base.net.NetParams;
import com.xm.ark.base.net.RequestBuilder;
import com.xm.ark.base.utils.StringUtils;
import com.xm.ark.base.utils.log.LogUtils;

import org.json.JSONObject;

import unnamed.NetworkTypeHelper;
import unnamed.OperationCounter;
import unnamed.ProtoNetRequest;

public class PositionConfigNetController extends BaseNetService {
    private static final String TAG = "AdNetController";

    public PositionConfigNetController(Context applicationContext) {
        super(applicationContext);
    }

    /**
     * Sends an empty JSON body; only the path depends on group-package support.
     */
    public void fetchPosList(
            Response.Listener<JSONObject> listener,
            Response.ErrorListener listener1) {
        String urlPath;
        if (SceneAdSdk.getParams().isSupportGroupPackages()) {
            urlPath = getNewUrl("/api/ad/group/config/posList");
        } else {
            urlPath = getNewUrl("/api/ad/config/v2/posList");
        }
        JSONObject jsonObject = new JSONObject();

        RequestBuilder.create(SceneAdSdk.getApplication())
                .setRequestUrl(urlPath)
                .setRequestData(jsonObject)
                .setResponseListener(listener)
                .setErrorListener(listener1)
                .setRequestMethod(Request.Method.POST)
                .setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
                .build()
                .start();
    }

    /**
     * The group path ends in "preLoad", while the other ends in "preLoadList"; the body is empty
     * as well.
     */
    public void fetchPreLoadList(Response.Listener<JSONObject> listener,
                                 Response.ErrorListener listener1) {
        String urlPath;
        if (SceneAdSdk.getParams().isSupportGroupPackages()) {
            urlPath = getNewUrl("/api/ad/group/config/preLoad");
        } else {
            urlPath = getNewUrl("/api/ad/config/v2/preLoadList");
        }
        JSONObject jsonObject = new JSONObject();

        RequestBuilder.create(SceneAdSdk.getApplication())
                .setRequestUrl(urlPath)
                .setRequestData(jsonObject)
                .setResponseListener(listener)
                .setErrorListener(listener1)
                .setRequestMethod(Request.Method.POST)
                .setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
                .build()
                .start();
    }

    /**
     * Reports failures through listener1 instead of throwing, so listener1 must not be null.
     */
    public void fetchRuleList(String positionId,
                              String sessionId,
                              Response.Listener<JSONObject> listener,
                              Response.ErrorListener listener1) {
        String urlPath;
        if (SceneAdSdk.getParams().isSupportGroupPackages()) {
            urlPath = getNewUrl("/api/ad/group/config/ruleList");
        } else {
            urlPath = getNewUrl("/api/ad/config/v2/ruleList");
        }
        // Building the body and starting the request share one try, so any exception from a put, a
        // lookup or the request build reaches listener1 as a VolleyError.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("position", positionId);
            jsonObject.put("sessionId", sessionId);
            jsonObject.put("networkType", NetworkTypeHelper.getNetworkType(SceneAdSdk.getApplication()));
            jsonObject.put("operationCount", OperationCounter.getInstance().getCount());
            // Only a cached position sends preStgId; otherwise the field is left out and the debug
            // log notes that the latest config is being forced.
            if (ConfigCache.isCached(positionId)) {
                jsonObject.put("preStgId", ConfigCache.getStgId(positionId));
            } else {
                LogUtils.logd("xmscenesdk_AD_LOAD_" + positionId,
                        "该广告位[" + positionId + "]第一次请求，不使用preStgId，强制拉取最新的广告位配置");
            }
            AdVersionRegistry.VersionInfo versionInfo = AdVersionRegistry.getVersionInfo("GDT");
            // bidSupport is sent only when a "GDT" version is registered with code 220 or higher:
            // 219 or no registration leaves it out, and 220 sets it to true.
            if (versionInfo != null && versionInfo.versionCode >= 220) {
                jsonObject.put("bidSupport", true);
            }

            RequestBuilder.create(SceneAdSdk.getApplication())
                    .setRequestUrl(urlPath)
                    .setRequestData(jsonObject)
                    .setResponseListener(listener)
                    .setErrorListener(listener1)
                    .setRequestMethod(Request.Method.POST)
                    .setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
                    .build()
                    .start();
        } catch (Exception e) {
            listener1.onErrorResponse(new VolleyError(e));
        }
    }


    /**
     * A protobuf version of fetchRuleList that also carries bid data from AdRequestParams. Its
     * result is converted to PositionConfigBean before it reaches listener.
     */
    public void fetchRuleListPb(AdRequestParams adRequestParams,
                                Response.Listener<PositionConfigBean> listener,
                                Response.ErrorListener listener1) {
        String urlPath;
        if (SceneAdSdk.getParams().isSupportGroupPackages()) {
            urlPath = getNewUrl("/api/pb/groupRuleList");
        } else {
            urlPath = getNewUrl("/api/pb/ruleList");
        }

        // Strings go through nullToEmpty because generated protobuf setters reject null;
        // realtimeBid is always true and the bid type comes from the params.
        AdConfigProto.AdConfigRequest.Builder pbRequest = AdConfigProto.AdConfigRequest.newBuilder()
                .setPosition(StringUtils.nullToEmpty(adRequestParams.getPhysicalPosId()))
                .setSessionId(StringUtils.nullToEmpty(adRequestParams.getSessionId()))
                .setRealtimeBid(true)
                .setNetworkType(StringUtils.nullToEmpty(NetworkTypeHelper.getNetworkType(SceneAdSdk.getApplication())))
                .setOperationCount((int) OperationCounter.getInstance().getCount())
                .setRealTimeBidType(adRequestParams.getRequestType());
        // Applies the same preStgId rule as the JSON request, keyed by the physical position id.
        if (ConfigCache.isCached(adRequestParams.getPhysicalPosId())) {
            pbRequest.setPreStgId(StringUtils.nullToEmpty(ConfigCache.getStgId(adRequestParams.getPhysicalPosId())));
        } else {
            LogUtils.logd("xmscenesdk_AD_LOAD_" + adRequestParams.getPhysicalPosId(),
                    "该广告位[" + adRequestParams.getPhysicalPosId() + "]第一次请求，不使用preStgId，强制拉取最新的广告位配置");
        }
        AdVersionRegistry.VersionInfo versionInfo = AdVersionRegistry.getVersionInfo("GDT");
        if (versionInfo != null && versionInfo.versionCode >= 220) {
            pbRequest.setBidSupport(true);
        }

        // Only a positive strategy type is sent; 0 or a negative value leaves the protobuf
        // default.
        if (adRequestParams.getBidStrategyType() > 0) {
            pbRequest.setStgType(adRequestParams.getBidStrategyType());
        }

        // The cache price and the ECPM map are optional and are copied only when non-null; putAll
        // merges every map entry into maxBidEcpmMap.
        if (adRequestParams.getCachePrice() != null) {
            pbRequest.setCachePrice(adRequestParams.getCachePrice());
        }

        if (adRequestParams.getEcpmMap() != null) {
            pbRequest.putAllMaxBidEcpmMap(adRequestParams.getEcpmMap());
        }

        ProtoNetRequest.create(SceneAdSdk.getApplication(), AdConfigProto.AdConfigResp.getDefaultInstance())
                .setRequestBody(pbRequest.build())
                .setRequestUrl(urlPath)
                .setRequestMethod(Request.Method.POST)
                .setResponseListener(resp -> {
                    // With a null listener the converted config is dropped.
                    if (listener != null) {
                        listener.onResponse(ProtoConverter.toPositionConfigBean(resp));
                    }
                }).setErrorListener(listener1)
                .build()
                .start();
    }

    /**
     * Sends only the operation count, and as in fetchRuleList any exception while building goes to
     * listener1.
     */
    public void fetchRatePoolConfig(
            Response.Listener<JSONObject> listener,
            Response.ErrorListener listener1) {
        String urlPath;
        if (SceneAdSdk.getParams().isSupportGroupPackages()) {
            urlPath = getNewUrl("/api/ad/group/config/ratePoolConfig");
        } else {
            urlPath = getNewUrl("/api/ad/config/v2/ratePoolConfig");
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("operationCount", OperationCounter.getInstance().getCount());
            RequestBuilder.create(SceneAdSdk.getApplication())
                    .setRequestUrl(urlPath)
                    .setRequestData(jsonObject)
                    .setResponseListener(listener)
                    .setErrorListener(listener1)
                    .setRequestMethod(Request.Method.POST)
                    .setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT))
                    .build()
                    .start();
        } catch (Exception e) {
            listener1.onErrorResponse(new VolleyError(e));
        }
    }

    @Override
    protected String getFunName() {
        return "commerce_adp_service";
    }

    @Override
    protected String getNewUrl(String urlPath) {
        // Joins host, "commerce_adp_service" and the chosen path through NetParams.buildUrl.
        return NetParams.buildUrl(NetParams.getHostUrl(), getFunName(), urlPath);
    }
}
