package unnamed;

import com.xm.ark.base.net.ResultCallback;
import com.xm.ark.csjcore.bidding.pb.CSJS2SBiddingBean;

/**
 * Asks the ad service for a CSJ (Pangle) server-to-server bid through BiddingRequestManager's
 * body: the SDK's bid token goes up, the CSJ bid answer comes back as CSJS2SBiddingBean.Resp.
 */
public final class BiddingRequestManager2 {

    public static BiddingRequestManager2 getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * A fresh builder per call, because the shared body merges the answer into the builder it is
     * given.
     */
    public void requestCsjS2sBidding(String token, String sceneAdId, String positionId, String ip,
                                       final ResultCallback<CSJS2SBiddingBean.Resp> callback) {
        BiddingRequestManager.getInstance().request("/api/bidding/csj", token, sceneAdId, positionId, ip,
                CSJS2SBiddingBean.Resp.newBuilder(), callback);
    }

    private static class InstanceHolder {
        private static final BiddingRequestManager2 INSTANCE = new BiddingRequestManager2();
    }
}
