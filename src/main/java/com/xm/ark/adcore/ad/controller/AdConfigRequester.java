package com.xm.ark.adcore.ad.controller;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.xm.ark.adcore.ad.data.HighEcpmPositionConfigBean;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.data.PreLoadBean;
import com.xm.ark.adcore.ad.listener.AdConfigListener;
import com.xm.ark.adcore.ad.loader.cache.ConfigCache;
import com.xm.ark.adcore.ad.loader.config.AdProdID2PosAdIDBean;
import com.xm.ark.base.net.ResultCallback;
import com.xm.ark.base.net.StarbabaServerError;
import com.xm.ark.base.utils.log.LogUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告配置请求：广告位配置、高价值广告池配置、预加载配置、产品位映射，都经 PositionConfigNetController 发出
 */
public class AdConfigRequester {
    private static final String TAG = "xmscenesdk_AD_CONFIG";

    private static volatile AdConfigRequester sInstance;

    private final PositionConfigNetController netController;

    private AdConfigRequester(Context context) {
        // Only the application context reaches the net controller, so the singleton holds no
        // activity.
        this.netController = new PositionConfigNetController(context.getApplicationContext());
    }

    public static AdConfigRequester getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AdConfigRequester.class) {
                if (sInstance == null) {
                    sInstance = new AdConfigRequester(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 请求广告位配置。成功时缓存到本地后回调；失败时有本地缓存则回调缓存的配置，否则回调失败。
     */
    public void request(final AdRequestParams params) {
        final String positionId = params.getPhysicalPosId();
        final AdConfigListener listener = params.getConfigListener();
        // A null bean on a successful response counts as a failure, so a cached config can still
        // be used.
        netController.fetchRuleListPb(params, positionConfigBean -> {
            if (positionConfigBean == null) {
                notifyFailure(positionId, listener, -1, "广告配置下发数据为空");
                return;
            }
            LogUtils.logd(TAG, "广告位[" + positionId + "]配置请求成功，策略id：" + positionConfigBean.getStgId());
            // The listener is called from the save's completion callback, not directly.
            ConfigCache.savePositionConfigAsync(positionId, positionConfigBean, () -> {
                if (listener != null) {
                    listener.onConfigLoaded(positionConfigBean);
                }
            });
        }, error -> notifyFailure(positionId, listener, getErrorCode(error), getErrorMessage(error)));
    }

    /**
     * 请求失败：有本地缓存的配置时使用缓存
     */
    private void notifyFailure(String positionId, AdConfigListener listener, int code, String message) {
        LogUtils.loge(TAG, "广告位[" + positionId + "]配置请求失败：" + message);
        // With no listener the cache is not read; the failure is only logged.
        if (listener == null) {
            return;
        }
        PositionConfigBean cached = ConfigCache.getPositionConfig(positionId);
        if (cached != null) {
            LogUtils.logw(TAG, "广告位[" + positionId + "]使用本地缓存的配置");
            // Marks the cached config with why the network config was not used.
            cached.setUseLocalStgReason(message);
            listener.onConfigLoaded(cached);
        } else {
            listener.onLoadFailed(code, message);
        }
    }

    /**
     * 请求高价值广告池配置（兜底池配置随同下发）
     */
    public void requestHighEcpmPositionConfig(final ResultCallback<HighEcpmPositionConfigBean> callback) {
        netController.fetchRatePoolConfig(response -> {
            HighEcpmPositionConfigBean config;
            try {
                // Parse errors and a null result both end in onFail; callback must not be null.
                config = JSON.parseObject(response.toString(), HighEcpmPositionConfigBean.class);
            } catch (Exception e) {
                callback.onFail("高价值广告池配置解析失败：" + e.getMessage());
                return;
            }
            if (config == null) {
                callback.onFail("高价值广告池配置为空");
                return;
            }
            callback.onSuccess(config);
        }, error -> callback.onFail(getErrorMessage(error)));
    }

    /**
     * 请求预加载配置
     */
    public void fetchPreLoadConfig(final ResultCallback<PreLoadBean> callback) {
        netController.fetchPreLoadList(response -> {
            PreLoadBean preLoadBean;
            try {
                preLoadBean = JSON.parseObject(response.toString(), PreLoadBean.class);
            } catch (Exception e) {
                callback.onFail("预加载配置解析失败：" + e.getMessage());
                return;
            }
            // A missing positionList is treated as no config at all.
            if (preLoadBean == null || preLoadBean.positionList == null) {
                callback.onFail("预加载配置为空");
                return;
            }
            callback.onSuccess(preLoadBean);
        }, error -> callback.onFail(getErrorMessage(error)));
    }

    /**
     * 请求产品位id与物理位id的对应关系，响应里 posList 为映射列表；没有映射时回调空列表
     */
    public void requestProductIdMapping(final ResultCallback<List<AdProdID2PosAdIDBean>> callback) {
        netController.fetchPosList(response -> {
            List<AdProdID2PosAdIDBean> result = new ArrayList<>();
            try {
                // A missing posList, or a null parse result, gives an empty list on success; only
                // parse exceptions fail.
                JSONArray array = response.optJSONArray("posList");
                if (array != null) {
                    List<AdProdID2PosAdIDBean> list = JSON.parseArray(array.toString(), AdProdID2PosAdIDBean.class);
                    if (list != null) {
                        result.addAll(list);
                    }
                }
            } catch (Exception e) {
                callback.onFail("产品位映射解析失败：" + e.getMessage());
                return;
            }
            callback.onSuccess(result);
        }, error -> callback.onFail(getErrorMessage(error)));
    }

    private static int getErrorCode(VolleyError error) {
        // Server error code first, then the HTTP status, else -1, which a null error also gets.
        if (error instanceof StarbabaServerError) {
            return ((StarbabaServerError) error).getErrorCode();
        }
        if (error != null && error.networkResponse != null) {
            return error.networkResponse.statusCode;
        }
        return -1;
    }

    private static String getErrorMessage(VolleyError error) {
        if (error == null) {
            return "请求失败";
        }
        String message = error.getMessage();
        // Falls back to the cause's message, then to the error class name, so the result is never
        // empty.
        if (TextUtils.isEmpty(message) && error.getCause() != null) {
            message = error.getCause().getMessage();
        }
        return TextUtils.isEmpty(message) ? error.getClass().getSimpleName() : message;
    }
}
