package unnamed;

import com.googlecode.protobuf.format.JsonFormat;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.net.BaseNetService;
import com.xm.ark.base.net.NetParams;
import com.xm.ark.base.net.ResultCallback;
import com.xm.ark.base.utils.log.LogUtils;
import com.xm.ark.kuaishoucore.bidding.pb.KuaiShouS2SBiddingBean;

import org.json.JSONException;
import org.json.JSONObject;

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

    public void requestKuaiShouBidding(String token, String positionId, String ip,
                                       final ResultCallback<KuaiShouS2SBiddingBean.Resp> callback) {
        JSONObject data = new JSONObject();
        try {
            data.put("token", token);
            data.put("positionId", positionId);
            data.put("ip", ip);
        } catch (JSONException e) {
            callback.onFail(e.getMessage());
            return;
        }
        requestBuilder()
                .url(NetParams.buildUrl(NetParams.getAdpUrl(), getFunName(), "/api/bidding/kuaishou"))
                .method(com.android.volley.Request.Method.POST)
                .data(data)
                .success(response -> {
                    try {
                        JSONObject result = NetParams.getDataObject(response);
                        KuaiShouS2SBiddingBean.Resp.Builder builder = KuaiShouS2SBiddingBean.Resp.newBuilder();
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
        private static final BiddingRequestManager INSTANCE = new BiddingRequestManager();
    }
}
