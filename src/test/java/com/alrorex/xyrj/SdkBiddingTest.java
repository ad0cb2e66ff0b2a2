package com.alrorex.xyrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.xm.ark.adcore.ad.data.pb.AdConfigProto;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.base.common.ad.SceneAdRequest;
import com.xm.ark.gdtcore.bidding.pb.GDTS2SBiddingBean;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * S2S bids (GDT, KuaiShou) priced above the waterfall win and send their win notice; the
 * dynamic-bid and real-time-bid positions end in a callback.
 */
@RunWith(RobolectricTestRunner.class)
// KuaiShou's app id comes with the global config of the process's first start only (a later
// launch in this JVM skips initSdkInternal), so the KuaiShou test runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SdkBiddingTest extends BackEndTest {

    /** Loads the position as the app does and waits for its callback. */
    private static AdWorker load(Activity main, String position) {
        SdkAdLoadTest.Events events = new SdkAdLoadTest.Events();
        AdWorker worker = new AdWorker(main, new SceneAdRequest(position), null, events);
        worker.load();
        AppTest.idleUntil(() -> !events.seen.isEmpty());
        // Only loaded is accepted: a failure or an extra event fails the test here.
        assertEquals(List.of("loaded"), events.seen);
        return worker;
    }

    /** Loads and shows the position's ad; the text its screen shows. */
    private static String loadAndShow(Activity main, String position) {
        load(main, position).showWithActivity(main);
        // The ad shows in a dialog; its texts tell which source won.
        AppTest.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        return AppTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void waterfallLosesToAHigherGdtBidWhichSendsItsWinNotice() throws Exception {
        Activity main = SdkAdLoadTest.started();
        // The bid unit in the shown text means the bid beat the waterfall.
        assertTrue(loadAndShow(main, "2001").contains("广告位 gdt-bid-1"));
        AppTest.idleUntil(() -> !backEnd.to("/win").isEmpty());
        // Checked after the win arrived: by then no loss notice may have gone out.
        assertTrue(backEnd.to("/loss").isEmpty());

        GDTS2SBiddingBean.Req bid = GDTS2SBiddingBean.Req.parseFrom(
                backEnd.to("/commerce_xmustang_service/api/pb/gdt").get(0).body);
        assertEquals("gdt-bid-1", bid.getImp(0).getTagid());
        assertEquals("1200000001", bid.getApp().getId());
    }

    @Test
    public void kuaiShouBidAboveTheWaterfallWinsAndSendsItsWinNotice() throws Exception {
        Activity main = SdkAdLoadTest.started();
        assertTrue(loadAndShow(main, "2002").contains("广告位 5002001（竞价）"));
        AppTest.idleUntil(() -> !backEnd.to("/ks_win").isEmpty());

        JSONObject bid = new JSONObject(backEnd.to("/commerce_xmustang_service/api/bidding/kuaishou")
                .get(0).text()).getJSONObject("data");
        assertEquals("5002001", bid.getString("positionId"));
        // The bid request must carry a non-empty token.
        assertFalse(bid.getString("token").isEmpty());
    }

    @Test
    public void realTimeAndDynamicBidPositionsEachEndInACallback() throws Exception {
        Activity main = SdkAdLoadTest.started();
        // Both positions must end in loaded; load() asserts it.
        load(main, "2003");
        load(main, "2004");

        // The real-time bid asks the position's rule list again with the bid layer's prices.
        AdConfigProto.AdConfigRequest realtime = backEnd.to("/commerce_adp_service/api/pb/ruleList").stream()
                .map(SdkAdLoadTest::body).filter(r -> r.getRealTimeBidType() == 1).findFirst().get();
        assertEquals("2004", realtime.getPosition());
        // Delta 0: the bid layer's price must come through exactly as 15.0.
        assertEquals(15.0, realtime.getMaxBidEcpmMap().get("GDT"), 0);
    }
}
