package ark.risk.core.impl;

import android.content.Context;

import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.ext.SceneAdSdkExt;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PrefsStore;

/**
 * Reward-video shows for the risk statistics: whether the ShuMeng device check ran (setChecked),
 * and a show event with today's count and that check state.
 */
public class RewardShowTracker {

    private static final String TAG = "SceneAdExt";
    private static final String SP_NAME = "SceneAdExt_SP";
    private static final String KEY_CHECKED = "ext_device_state_checked";

    private final PrefsStore store;

    public RewardShowTracker(Context context) {
        // A null context falls back to the SDK's application.
        store = new PrefsStore(context != null ? context : SceneAdSdk.getApplication(), SP_NAME);
    }

    /**
     * Persisted, so the flag holds across restarts until set again.
     */
    public void setChecked(boolean checked) {
        store.putBoolean(KEY_CHECKED, checked);
    }

    public boolean isChecked() {
        // False until setChecked has run once.
        return store.getBoolean(KEY_CHECKED, false);
    }

    /**
     * @param clicked whether the user clicked the reward video
     */
    public void report(boolean clicked) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("reward_video_clicked", clicked);
            properties.put("device_state_checked", isChecked());
            // The same per-day counter that RewardEventTracker reports.
            properties.put("current_reward_video_count", store.getInt(SceneAdSdkExt.getDateTimeKey()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.logi(TAG, "激励视频展示上报：" + properties);
        // Sent as an SDK tracking event, not to the risk service.
        SceneAdSdk.trackEvent("risk_reward_video_show", properties);
    }
}
