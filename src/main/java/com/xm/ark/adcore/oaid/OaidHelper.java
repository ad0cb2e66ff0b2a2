/*
 * Gets the device OAID, caches it in the "scenesdkother" prefs, and reports the first outcome to
 * Sensors analytics. getOaid serves a cached value at once and starts a silent refresh. Otherwise,
 * if an earlier request was judged a timeout, it reports 4 to PrejudgeManager and refreshes
 * silently. Failing both, it starts one request unless one is already running. requestOaid prefers
 * the ShuMeng fetcher when an app key is set and otherwise uses MiitHelper, skipping HONOR and
 * Realme devices. Non-prefetch results go through reportOaidResult, and successes then go through
 * onOaidReceived, which publishes the OAID, runs the caller's callback and reports 3.
 */
package com.xm.ark.adcore.oaid;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.xm.ark.adcore.core.SceneAdParams;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.utils.MiitHelper;
import com.xm.ark.base.utils.device.Machine;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.deviceActivate.PrejudgeManager;
import com.xm.ark.sensorsdata.SensorsDataClient;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PrefsStore;

public class OaidHelper {

    /**
     * Static, and -1 means no counted request is running. getOaid sets it and returns early while
     * it is not -1, and reportOaidResult resets it.
     */
    static long requestStartTime = -1;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile OaidHelper instance;
    private PrefsStore prefs;
    private boolean hasUploadedStatistics; // 是否已经上报过统计数据
    private String cachedOaid; // 本地缓存的 oaid
    private boolean hasTimedOut; // 上次请求是否超时
    private boolean prefetchStarted = false; // 是否已触发过预请求（进程内去重）

    public OaidHelper(Context context) {
        // Loads the cached OAID and both persisted flags once, so later changes to the prefs made
        // outside this object are not seen.
        prefs = new PrefsStore(context, "scenesdkother");
        cachedOaid = prefs.getString("key_oaid_local");
        hasUploadedStatistics = prefs.getBoolean("key_oaid_has_upload_statistics", false);
        hasTimedOut = prefs.getBoolean("key_oaid_has_timeout", false);
    }

    /**
     * Only the first caller's context builds the prefs, and contexts passed later are ignored.
     */
    public static OaidHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (OaidHelper.class) {
                if (instance == null) {
                    instance = new OaidHelper(context);
                }
            }
        }
        return instance;
    }

    private boolean isOaidBlocked() {
        // Returns false, so the ShuMeng branch depends only on params and the app key.
        return false;
    }

    /**
     * 成功拿到 OAID 后的统一收口逻辑
     */
    private void onOaidReceived(String oaid, Runnable callback) {
        // The OAID is published before the callback runs, so the callback can read it, and the
        // cache write and report(3) happen after it.
        SceneAdSdk.setOaid(oaid);
        if (callback != null) {
            callback.run();
        }
        prefs.putString("key_oaid_local", oaid);
        PrejudgeManager.getInstance().report(3);
    }

    /**
     * 提取公共的 OAID 请求逻辑
     */
    private void requestOaid(Context context, boolean isPrefetch, Runnable callback) {
        // params may be null, in which case the MiitHelper path is taken.
        SceneAdParams params = SceneAdSdk.getSceneAdParams();

        // 1. 如果配置了数盟 Key，优先走数盟流程
        if (!isOaidBlocked() && params != null && !TextUtils.isEmpty(params.getShuMengAppKey())) {
            new ShuMengOaidFetcher(new ShuMengOaidFetcher.OaidCallback() {
                @Override
                public void onSuccess(@NonNull String oaid) {
                    // A prefetch success only refreshes the memory and disk cache: no statistics,
                    // no report(3), no callback.
                    if (isPrefetch) {
                        SceneAdSdk.setOaid(oaid);
                        cachedOaid = oaid;
                        prefs.putString("key_oaid_local", oaid);
                    } else {
                        reportOaidResult(context, 200, oaid);
                        onOaidReceived(oaid, callback);
                    }
                }

                @Override
                public void onFailure(int code) {
                    // Prefetch failures are dropped without reporting.
                    if (!isPrefetch) {
                        reportOaidResult(context, code, "");
                        PrejudgeManager.getInstance().report(4);
                    }
                }
            }).start(context, params.getShuMengAppKey());
            return;
        }

        // 2. 没有数盟 key，走 MiitHelper 流程
        String manufacturer = Build.MANUFACTURER;
        // A null manufacturer becomes "UNKNOWN" so the comparisons below cannot throw, and trim
        // ignores surrounding spaces.
        String manufacturerNoeNull = manufacturer == null ? "UNKNOWN" : manufacturer.trim();

        // For these makers a counted request reports 1008611 (mapped to "不支持的设备厂商") and 4, and the
        // caller's callback never runs.
        if ("HONOR".equalsIgnoreCase(manufacturerNoeNull) || "Realme".equalsIgnoreCase(manufacturerNoeNull)) {
            if (!isPrefetch) {
                reportOaidResult(context, 1008611, "");
                PrejudgeManager.getInstance().report(4);
            }
            return;
        }

        new MiitHelper(new MiitHelper.Callback() {
            @Override
            public void onSuccess(@NonNull String oaid) {
                if (isPrefetch) {
                    SceneAdSdk.setOaid(oaid);
                    cachedOaid = oaid;
                    prefs.putString("key_oaid_local", oaid);
                } else {
                    reportOaidResult(context, 200, oaid);
                    onOaidReceived(oaid, callback);
                }
            }

            @Override
            public void onFailure(int code) {
                if (!isPrefetch) {
                    reportOaidResult(context, code, "");
                    PrejudgeManager.getInstance().report(4);
                }
            }
        }).fetchOaid(context);
    }

    /**
     * 预请求 OAID（静默，成功后写入缓存，不统计、不执行回调）
     */
    private void prefetch(Context context) {
        // prefetchStarted is not persisted, so at most one silent refresh runs per helper
        // instance, whatever its result.
        if (prefetchStarted) {
            return;
        }
        prefetchStarted = true;
        requestOaid(context, true, null);
    }

    /**
     * 上报设备获取OAID的结果
     *
     * @param code       结果码，200 表示成功
     * @param oaidResult 获取的OAID
     */
    private void reportOaidResult(Context context, int code, String oaidResult) {
        // 耗时
        long timeConsuming = SystemClock.elapsedRealtime() - requestStartTime;
        LogUtils.logw("xmscenesdk_USER", "OaidHelper ---- take=" + timeConsuming + "  code=" + code + "  oaid=" + oaidResult);
        // The reset happens before the early return below, so a later getOaid can start a new
        // request even after statistics were uploaded.
        requestStartTime = -1;

        // 已经上报过，无需再上报
        if (hasUploadedStatistics) {
            return;
        }

        JSONObject params = new JSONObject();
        try {
            params.put("time_consuming", timeConsuming);
            // 是否成功
            params.put("state", code == 200);

            if (code != 200) {
                // 失败原因
                String failReason;
                // ShuMeng failures arrive as 500 (timeout) or -1, and -1 falls through to "其他".
                switch (code) {
                    case 1008615: {
                        failReason = "反射调用出错";
                        break;
                    }
                    case 1008613: {
                        failReason = "加载配置文件出错";
                        break;
                    }
                    case 1008612: {
                        failReason = "不支持的设备";
                        break;
                    }
                    case 1008611: {
                        failReason = "不支持的设备厂商";
                        break;
                    }
                    case ShuMengOaidFetcher.CODE_TIMEOUT: {
                        failReason = "10秒超时";
                        break;
                    }
                    default:
                        failReason = "其他";
                }

                params.put("fail_reason", failReason);
            } else {
                params.put("get_oaid", oaidResult);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The event is tracked even if a put failed, carrying whatever fields were already added.
        SensorsDataClient.getInstance().track("get_oaid", params);
        prefs.putBoolean("key_oaid_has_upload_statistics", true);
        hasUploadedStatistics = true;

        // 超时并且有网时认为拿不到OAID
        if (code == ShuMengOaidFetcher.CODE_TIMEOUT && Machine.isNetworkOK(context)) {
            hasTimedOut = true;
            prefs.putBoolean("key_oaid_has_timeout", true);
        }
    }

    public void getOaid(Context context, Runnable runnable) {
        // On a cache hit the runnable runs synchronously on the calling thread, before the refresh
        // starts.
        if (!TextUtils.isEmpty(cachedOaid)) {
            // 本地缓存有，直接使用本地缓存的
            LogUtils.logw("xmscenesdk_USER", "OaidHelper 本地有缓存 oaid=" + cachedOaid);
            onOaidReceived(cachedOaid, runnable);
            // 预防性刷新
            prefetch(context);
            return;
        }

        // On this path the caller's runnable is not run, and only the silent refresh may update
        // the cache.
        if (hasTimedOut) {
            LogUtils.logw("xmscenesdk_USER", "OaidHelper 上次超时直接返回");
            // 上次请求被判定为超时，直接返回
            PrejudgeManager.getInstance().report(4);
            // 预防性刷新
            prefetch(context);
            return;
        }

        // 该变量不为-1，表示此刻已有请求在执行
        if (requestStartTime != -1) {
            // A concurrent caller returns here, and its runnable is neither run nor queued.
            return;
        }

        // oaid等待时间的起始
        requestStartTime = SystemClock.elapsedRealtime();

        requestOaid(context, false, runnable);
    }
}
