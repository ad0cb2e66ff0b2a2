package ark.risk.core.impl;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.xm.ark.base.net.BaseNetService;
import com.xm.ark.base.net.NetParams;

import org.json.JSONObject;

/**
 * Risk control requests to commerce_attribution_service: the risk config of this user and the
 * risk events, whose answer carries the user's updated risk info.
 */
class RiskNetController extends BaseNetService {

    RiskNetController(Context context) {
        super(context);
    }

    /**
     * Both requests POST a JSON body. The listener gets the parsed answer or the error.
     */
    void requestConfig(JSONObject body, Response.Listener<JSONObject> success, Response.ErrorListener error) {
        post("/api/risk/config", body, success, error);
    }

    void reportEvent(JSONObject body, Response.Listener<JSONObject> success, Response.ErrorListener error) {
        post("/api/risk/event", body, success, error);
    }

    private void post(String action, JSONObject body, Response.Listener<JSONObject> success, Response.ErrorListener error) {
        requestBuilder().url(getUrl(action)).json(body).success(success).fail(error)
                .method(Request.Method.POST).build().request();
    }

    @Override
    protected String getUrl(String action) {
        // The address joins the SDK base URL, the service name from getFunName and the action
        // path.
        return NetParams.buildUrl(NetParams.getSdkUrl(), getFunName(), action);
    }

    @Override
    protected String getFunName() {
        // The service segment shared by both risk endpoints.
        return "commerce_attribution_service";
    }
}
