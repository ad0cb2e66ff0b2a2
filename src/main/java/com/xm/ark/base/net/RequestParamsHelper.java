package com.xm.ark.base.net;

import com.xm.ark.base.services.IModuleSceneAdService;
import com.xm.ark.base.services.ServiceRegistry;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds the host app's own request header fields (IModuleSceneAdService.getRequestHeader) to a
 * signed header; fields the SDK already set are kept.
 */
public class RequestParamsHelper {

    private RequestParamsHelper() {
    }

    /**
     * Null params, no registered service, or a null header from the service all leave params
     * unchanged.
     */
    public static void appendExtraParams(JSONObject params) {
        if (params == null) {
            return;
        }
        IModuleSceneAdService service = ServiceRegistry.getService(IModuleSceneAdService.class);
        JSONObject extra = service != null ? service.getRequestHeader() : null;
        if (extra == null) {
            return;
        }
        Iterator<String> keys = extra.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Existing keys win. For example, params {"a":1} with extra {"a":2,"b":3} gives
            // {"a":1,"b":3}.
            if (!params.has(key)) {
                try {
                    // put rejects non-finite numbers. Such a key is skipped and the remaining keys
                    // still go in.
                    params.put(key, extra.opt(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
