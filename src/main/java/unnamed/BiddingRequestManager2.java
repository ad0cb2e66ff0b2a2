package unnamed;

import com.googlecode.protobuf.format.JsonFormat;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.net.BaseNetService;
import com.xm.ark.base.net.NetParams;
import com.xm.ark.base.net.ResultCallback;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.csjcore.bidding.pb.CSJS2SBiddingBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the ad service for a CSJ (Pangle) server-to-server bid: the SDK's bid token goes up, the
 * CSJ bid answer comes back as CSJS2SBiddingBean.Resp.
 */
public final class BiddingRequestManager2 extends BaseNetService {

    private BiddingRequestManager2() {
        super(SceneAdSdk.getApplication());
    }

    public static BiddingRequestManager2 getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void requestCsjS2sBidding(String token, String sceneAdId, String positionId, String ip,
                                       final ResultCallback<CSJS2SBiddingBean.Resp> callback) {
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
        requestBuilder()
                .url(NetParams.buildUrl(NetParams.getAdpUrl(), getFunName(), "/api/bidding/csj"))
                .method(com.android.volley.Request.Method.POST)
                .data(data)
                .success(response -> {
                    try {
                        JSONObject result = NetParams.getDataObject(response);
                        CSJS2SBiddingBean.Resp.Builder builder = CSJS2SBiddingBean.Resp.newBuilder();
                        new JsonFormat().merge(new java.io.ByteArrayInputStream(
                                (result != null ? result : response).toString().getBytes("UTF-8")), builder);
                        callback.onSuccess(builder.build());
                    } catch (Exception e) {
                        LogUtils.loge("xmscenesdk_NET_REQUEST", e);
                        callback.onFail(e.getMessage());
                    }
                })
                .fail(error -> callback.onFail(error != null ? error.getMessage() : null))
                .build()
                .request();
    }

    @Override
    protected String getFunName() {
        return "commerce_xmustang_service";
    }

    private static class InstanceHolder {
        private static final BiddingRequestManager2 INSTANCE = new BiddingRequestManager2();
    }
}
