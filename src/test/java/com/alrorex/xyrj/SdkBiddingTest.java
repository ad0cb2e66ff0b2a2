package com.alrorex.xyrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.base.common.ad.SceneAdRequest;
import com.xm.ark.gdtcore.bidding.pb.GDTS2SBiddingBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** S9: a position whose rule list has a GDT bidding layer asks the back end for an S2S price. */
@RunWith(RobolectricTestRunner.class)
public class SdkBiddingTest extends BackEndTest {

    @Test
    public void gdtBiddingLayerAsksTheBackEndForAnS2sPriceAndTheAdStillLoads() throws Exception {
        Activity main = SdkAdLoadTest.started();
        SdkAdLoadTest.Events events = new SdkAdLoadTest.Events();
        new AdWorker(main, new SceneAdRequest("2001"), null, events).load();
        AppTest.idleUntil(() -> !backEnd.to("/commerce_xmustang_service/api/pb/gdt").isEmpty()
                && !events.seen.isEmpty());
        assertEquals("loaded", events.seen.get(0));

        GDTS2SBiddingBean.Req bid = GDTS2SBiddingBean.Req.parseFrom(
                backEnd.to("/commerce_xmustang_service/api/pb/gdt").get(0).body);
        assertEquals("gdt-bid-1", bid.getImp(0).getTagid());
        assertEquals("CNY", bid.getImp(0).getBidfloorcur());
        assertEquals("1200000001", bid.getApp().getId());
        assertEquals("com.alrorex.xyrj", bid.getApp().getBundle());
        assertFalse(bid.getExt().getBuyerId().isEmpty());
    }
}
