package unnamed;

import android.text.TextUtils;

import com.xm.ark.sensorsdata.SensorsDataClient;
import com.xm.ark.base.utils.log.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks the privacy (IP) dialog events (IPStart, IPClick) under the device's virtual id, which
 * exists before the user agreed to anything; the value names the button for clicks.
 */
public final class IpReporter {

    private static final String TAG = "xmscenesdk_PRIVACY";

    private static final IpReporter INSTANCE = new IpReporter();

    private IpReporter() {
    }

    public static IpReporter getInstance() {
        return INSTANCE;
    }

    public void trackEvent(String eventName, String value, String virtualId) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("virtual_id", virtualId);
            // With a null or empty value, click_type is left out, as when no button is named.
            if (!TextUtils.isEmpty(value)) {
                properties.put("click_type", value);
            }
        } catch (JSONException e) {
            // A JSON error is only logged, and the event is still tracked with what was put.
            LogUtils.loge(TAG, e);
        }
        SensorsDataClient.getInstance().track(eventName, properties);
    }
}
