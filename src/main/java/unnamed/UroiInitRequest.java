package unnamed;

import com.blankj.utilcode.util.AppUtils;
import com.xm.ark.base.utils.log.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The UROI init event: which app (package, version) started the measurement and when.
 */
public class UroiInitRequest {

    static final String EVENT_NAME = "uroi_init";

    public EventUploader.Event build() {
        JSONObject properties = new JSONObject();
        try {
            properties.put("package_name", AppUtils.getAppPackageName());
            properties.put("app_version", AppUtils.getAppVersionName());
            // Wall-clock milliseconds at the moment build runs.
            properties.put("init_time", System.currentTimeMillis());
        } catch (JSONException e) {
            // A failed put still yields an event, with the properties set before it.
            LogUtils.loge(null, e);
        }
        return new EventUploader.Event(EVENT_NAME, properties);
    }
}
