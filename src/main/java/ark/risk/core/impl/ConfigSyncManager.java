package ark.risk.core.impl;

import android.content.Context;

import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.ext.SceneAdSdkExt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PrefsStore;

/**
 * Fetches the user's risk config at start and keeps it, and every later risk answer, in
 * "SceneAdExt_SP", where AdWorkerExt and SceneAdSdkExt read it: the black/white flags, the daily
 * reward-video limit, the reward-video positions and the whole risk info.
 */
public final class ConfigSyncManager {

    /**
     * The one shared instance; RewardEventTracker stores its answers through it as well.
     */
    public static final ConfigSyncManager INSTANCE = new ConfigSyncManager();

    private static final String TAG = "SceneAdExt";
    private static final String SP_NAME = "SceneAdExt_SP";
    /**
     * The party of SceneAdSdkExt.initGate that this sync releases (ShuMeng releases 2).
     */
    private static final int GATE_PARTY = 1;

    private ConfigSyncManager() {
    }

    /**
     * Asks the server for this product's risk config. The gate party is released on success and on
     * failure alike, so a failed request never leaves initGate waiting on this party.
     */
    public void init(String prdid, boolean supportGroupPackages) {
        Context context = SceneAdSdk.getApplication();
        JSONObject body = new JSONObject();
        // A JSONException here is only logged, and the request goes out with the fields that were
        // set.
        try {
            body.put("prdId", prdid);
            body.put("supportGroupPackages", supportGroupPackages);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new RiskNetController(context).requestConfig(body, response -> {
            LogUtils.logi(TAG, "风控配置：" + response);
            applyRiskInfo(context, response);
            // Released after applyRiskInfo, so a waiter on initGate sees the new flags.
            SceneAdSdkExt.initGate.release(GATE_PARTY);
        }, error -> {
            LogUtils.logi(TAG, "风控配置获取失败：" + error.getMessage());
            SceneAdSdkExt.initGate.release(GATE_PARTY);
        });
    }

    /**
     * Stores a risk answer. Missing fields keep what was stored before.
     */
    void applyRiskInfo(Context context, JSONObject data) {
        // A null answer leaves every stored value as it was.
        if (data == null) {
            return;
        }
        PrefsStore store = new PrefsStore(context, SP_NAME);
        // The has() checks keep a missing key from overwriting the stored value with the opt
        // default (false or 0).
        if (data.has("isBlack")) {
            store.putBoolean("ext_black", data.optBoolean("isBlack", false));
        }
        if (data.has("isWhite")) {
            store.putBoolean("ext_white", data.optBoolean("isWhite", false));
        }
        if (data.has("rewardVideoLimitCount")) {
            store.putInt("ext_reward_video_limit_count", data.optInt("rewardVideoLimitCount", 0));
        }
        // Stored as JSON array text. A missing or non-array value leaves the old array.
        JSONArray positions = data.optJSONArray("rewardVideoAdPositions");
        if (positions != null) {
            store.putString("ext_reward_video_ad_position_array", positions.toString());
        }
        // The summary is rewritten whole when any of these three keys came. Fields absent from
        // this answer get "", 0 or false here, unlike the separate keys above.
        if (data.has("strategyId") || data.has("riskLevel") || data.has("totalScore")) {
            JSONObject riskInfo = new JSONObject();
            try {
                riskInfo.put("strategyId", data.optString("strategyId", ""));
                riskInfo.put("riskLevel", data.optString("riskLevel", ""));
                riskInfo.put("totalScore", data.optInt("totalScore", 0));
                riskInfo.put("isBlack", data.optBoolean("isBlack", false));
                riskInfo.put("isWhite", data.optBoolean("isWhite", false));
                riskInfo.put("rewardVideoLimitCount", data.optInt("rewardVideoLimitCount", 0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            store.putString("ext_user_risk_info", riskInfo.toString());
        }
    }
}
