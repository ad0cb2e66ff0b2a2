package unnamed;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.net.BaseNetService;
import com.xm.ark.base.net.NetParams;
import com.xm.ark.base.net.StarbabaServerError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the attribution service for the current privacy agreement version, sending the version the
 * user agreed to. The answer's data object {notice, version, message} goes to the listener; an
 * answer without data is an error.
 */
public final class AgreementConfigClient extends BaseNetService {

    private AgreementConfigClient() {
        super(SceneAdSdk.getApplication());
    }

    public static AgreementConfigClient getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void fetchVersion(String version, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        JSONObject data = new JSONObject();
        try {
            data.put("version", version);
        } catch (JSONException e) {
            // The error reaches the error listener and no request is sent.
            errorListener.onErrorResponse(new VolleyError(e));
            return;
        }
        requestBuilder()
                .url(NetParams.buildUrl(NetParams.getSdkUrl(), getFunName(), "/api/sdk/privacyAgreement/version"))
                .method(Request.Method.POST)
                .data(data)
                .success(response -> {
                    // A response without a data object is reported as a server error, never as
                    // null data.
                    JSONObject result = NetParams.getDataObject(response);
                    if (result != null) {
                        listener.onResponse(result);
                    } else {
                        errorListener.onErrorResponse(new StarbabaServerError());
                    }
                })
                .fail(errorListener)
                .build()
                .request();
    }

    @Override
    protected String getFunName() {
        // Service name used when building the request url.
        return "commerce_attribution_service";
    }

    /**
     * Created on the first getInstance call. Class initialisation makes this thread-safe without a
     * lock.
     */
    private static class InstanceHolder {
        private static final AgreementConfigClient INSTANCE = new AgreementConfigClient();
    }
}
