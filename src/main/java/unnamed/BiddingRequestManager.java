package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonRequest;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.Message;
import com.googlecode.protobuf.format.JsonFormat;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.net.BaseNetService;
import com.xm.ark.base.net.NetParams;
import com.xm.ark.base.net.NetRequest;
import com.xm.ark.base.net.ResultCallback;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.kuaishoucore.bidding.pb.KuaiShouS2SBiddingBean;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/**
 * Asks the ad service for a KuaiShou server-to-server bid: the SDK's bid token goes up, the
 * KuaiShou bid answer comes back as KuaiShouS2SBiddingBean.Resp.
 */
public final class BiddingRequestManager extends BaseNetService {

    private BiddingRequestManager() {
        super(SceneAdSdk.getApplication());
    }

    public static BiddingRequestManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The KuaiShou request has no scene ad id.
     */
    public void requestKuaiShouBidding(String token, String positionId, String ip,
                                       final ResultCallback<KuaiShouS2SBiddingBean.Resp> callback) {
        request("/api/bidding/kuaishou", token, null, positionId, ip, KuaiShouS2SBiddingBean.Resp.newBuilder(), callback);
    }

    /**
     * The body BiddingRequestManager2 (CSJ) shares: posts the token, then merges the answer's own
     * text (the bid answer message as JSON) into the builder.
     */
    @SuppressWarnings("unchecked")
    <T extends Message> void request(String path, String token, String sceneAdId, String positionId, String ip,
                                     final Message.Builder builder, final ResultCallback<T> callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("token", token);
            data.put("sceneAdId", sceneAdId);
            data.put("positionId", positionId);
            data.put("ip", ip);
        } catch (JSONException e) {
            callback.onFail(e.getMessage());
            return;
        }
        new NetRequest(requestBuilder().url(NetParams.buildUrl(NetParams.getAdpUrl(), getFunName(), path)).data(data)) {
            @Override
            protected Request<?> createRequest(String header, JSONObject body) {
                // The whole answer body is taken as the protobuf's JSON form. Text that doesn't
                // match the message makes merge throw, which is reported as a failure.
                return new JsonRequest<String>(method, url, body.toString(), text -> {
                    try {
                        new JsonFormat().merge(text, ExtensionRegistry.getEmptyRegistry(), builder);
                        callback.onSuccess((T) builder.build());
                    } catch (Exception e) {
                        LogUtils.loge("xmscenesdk_NET_REQUEST", e);
                        callback.onFail(e.getMessage());
                    }
                }, error -> callback.onFail(error != null ? error.getMessage() : null)) {
                    @Override
                    protected Response<String> parseNetworkResponse(NetworkResponse response) {
                        // The body is always decoded as UTF-8, whatever charset the response
                        // declares. The null cache entry keeps the answer out of Volley's cache.
                        return Response.success(new String(response.data, StandardCharsets.UTF_8), null);
                    }

                    @Override
                    public Map<String, String> getHeaders() {
                        // Only the phead header is sent. This replaces every header the request
                        // would otherwise carry.
                        return Collections.singletonMap("phead", header);
                    }
                };
            }
        }.request();
    }

    @Override
    protected String getFunName() {
        return "commerce_xmustang_service";
    }

    /**
     * Created on first getInstance, so the application handed to the base service is read at that
     * moment.
     */
    private static class InstanceHolder {
        private static final BiddingRequestManager INSTANCE = new BiddingRequestManager();
    }
}
