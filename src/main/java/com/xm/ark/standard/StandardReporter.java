package com.xm.ark.standard;

import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.sensorsdata.SensorsDataClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标配流程步骤上报：记录当前步骤并作为神策事件上报
 */
public final class StandardReporter {

    private static final String LOG_TAG = "xmscenesdk_STANDARD";

    private StandardReporter() {
    }

    public static void report(int step) {
        // Read before overwriting so the event carries both steps. Example: state 2 then report(3)
        // sends standard_step 3 and standard_last_step 2.
        int lastState = StandardStateHelper.getState();
        StandardStateHelper.setState(step);
        JSONObject properties = new JSONObject();
        try {
            properties.put("standard_step", step);
            properties.put("standard_last_step", lastState);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.logd(LOG_TAG, "标配步骤 " + lastState + " -> " + step);
        // Goes through SensorsDataClient, so while collection is restricted the step is held
        // instead of sent.
        SensorsDataClient.getInstance().track("sdk_standard_step", properties);
    }
}
