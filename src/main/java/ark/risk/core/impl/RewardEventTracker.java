package ark.risk.core.impl;

import android.content.Context;
import android.text.TextUtils;

import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.ext.SceneAdSdkExt;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PrefsStore;

/**
 * Reports a risk event (device info at start, IP change, gyroscope after a reward video, twin
 * app, ShuMeng device state) with today's reward-video count. The answer carries the user's
 * risk info, which ConfigSyncManager stores.
 */
public class RewardEventTracker {

    private static final String TAG = "SceneAdExt";
    private static final String SP_NAME = "SceneAdExt_SP";

    private final Context context;

    public RewardEventTracker(Context context) {
        // Holds the application context, never an activity, because the answer arrives later. A
        // null context falls back to the SDK's application.
        this.context = context != null ? context.getApplicationContext() : SceneAdSdk.getApplication();
    }

    /**
     * @param isInit             the start-up report
     * @param deviceState        ShuMeng device state JSON, or null
     * @param isIpChanged        the IP address changed
     * @param isGyroscopeChanged the device moved during the reward video; null when not measured
     * @param hasTwinsApp        a twin (cloned) app runs
     * @param isRewardVideoClose sent after a reward video closed
     * @param extra              more fields for the report, or null
     * @param onReported         run after the answer was stored, or null
     */
    public void report(boolean isInit, String deviceState, boolean isIpChanged, Boolean isGyroscopeChanged,
                       boolean hasTwinsApp, boolean isRewardVideoClose, JSONObject extra, Runnable onReported) {
        // With risk control off nothing is sent, and onReported never runs.
        if (!SceneAdSdkExt.isRiskEnabled()) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("prdId", SceneAdSdk.getPrdid());
            body.put("isInit", isInit);
            if (!TextUtils.isEmpty(deviceState)) {
                // deviceState must be JSON object text; a parse failure ends the filling of the
                // body at this point.
                body.put("deviceState", new JSONObject(deviceState));
            }
            body.put("isIpChanged", isIpChanged);
            // Null leaves the key out, so "not measured" differs from "did not move".
            if (isGyroscopeChanged != null) {
                body.put("isGyroscopeChanged", isGyroscopeChanged.booleanValue());
            }
            body.put("hasTwinsApp", hasTwinsApp);
            body.put("isRewardVideoClose", isRewardVideoClose);
            PrefsStore store = new PrefsStore(context, SP_NAME);
            // Today's reward-video count, read under the key for the current date.
            body.put("rewardVideoCount", store.getInt(SceneAdSdkExt.getDateTimeKey()));
            if (extra != null) {
                body.put("extra", extra);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.logi(TAG, "风控上报：" + body);
        // The answer is stored before onReported runs, so onReported reads the fresh risk info. On
        // failure onReported is not run.
        new RiskNetController(context).reportEvent(body, response -> {
            ConfigSyncManager.INSTANCE.applyRiskInfo(context, response);
            if (onReported != null) {
                onReported.run();
            }
        }, error -> LogUtils.logi(TAG, "风控上报失败：" + error.getMessage()));
    }
}
