package com.alrorex.xyrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xm.ark.adcore.ad.data.pb.AdConfigProto;
import com.xm.ark.adcore.ad.listener.EmptyAdListener;
import com.xm.ark.adcore.ad.loader.cache.ConfigCache;
import com.xm.ark.adcore.core.AdWorker;
import com.xm.ark.adcore.core.AdWorkerParams;
import com.xm.ark.base.common.ad.SceneAdRequest;
import com.xm.ark.statistics.cache.repository.StatRepository;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.backend.BackEnd;

/** An ad for a position is loaded from the back end's rule list, shown, closed, destroyed. */
@RunWith(RobolectricTestRunner.class)
public class SdkAdLoadTest extends BackEndTest {

    /** The callbacks the app's listener gets, in order. */
    static class Events extends EmptyAdListener {
        final List<String> seen = new ArrayList<>();

        @Override
        public void onAdLoaded() {
            seen.add("loaded");
        }

        @Override
        public void onAdFailed(String message) {
            // The message follows the prefix so tests can match on its start.
            seen.add("failed:" + message);
        }

        @Override
        public void onAdShowed() {
            seen.add("showed");
        }

        @Override
        public void onAdClicked() {
            seen.add("clicked");
        }

        @Override
        public void onAdClosed() {
            seen.add("closed");
        }
    }

    /** The app started and the SDK's global config in. */
    static Activity started() {
        Activity main = AppTest.launch();
        // Waits for the global config; the closed-position check and the rule-list requests depend
        // on it.
        AppTest.idleUntil(() -> ConfigCache.getGlobalConfig() != null);
        return main;
    }

    @Test
    public void loadsThePositionsRuleListThenShowsClosesAndDestroysTheAd() throws Exception {
        Activity main = started();
        Events events = new Events();
        // With no params the ad shows in a dialog of its own, not in a container of the app.
        AdWorker worker = new AdWorker(main, new SceneAdRequest("1001"), null, events);
        worker.load();
        AppTest.idleUntil(() -> !events.seen.isEmpty());
        assertEquals(List.of("loaded"), events.seen);
        assertTrue(worker.isReady());
        // Start-up and other positions also ask for rule lists, so the one for 1001 is picked by
        // position.
        AdConfigProto.AdConfigRequest sent = backEnd.to("/commerce_adp_service/api/pb/ruleList").stream()
                .map(SdkAdLoadTest::body).filter(b -> b.getPosition().equals("1001")).findFirst().get();
        // The app set no session id, yet the SDK must still send one.
        assertFalse(sent.getSessionId().isEmpty());

        worker.showWithActivity(main);
        AppTest.idleUntil(() -> events.seen.contains("showed"));
        Dialog screen = ShadowDialog.getLatestDialog();
        View content = screen.getWindow().getDecorView();
        AppTest.find(content, TextView.class, "广告位 gdt-").performClick();
        AppTest.find(content, Button.class, "关闭").performClick();
        AppTest.idleUntil(() -> events.seen.contains("closed"));
        assertEquals(List.of("loaded", "showed", "clicked", "closed"), events.seen);
        // Closing must also dismiss the dialog.
        assertFalse(screen.isShowing());

        // A destroyed worker lets go of its ad and loads no more.
        worker.destroyAsync();
        AppTest.idleUntil(worker::isDestroyed);
        worker.load();
        // A plain idle, not idleUntil: nothing should arrive, so the count must stay at the four
        // events above.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, events.seen.size());
    }

    @Test
    public void aClosedPositionOrAPositionNoSourceCanFillFails() {
        started();
        // Closed by the global config: fails at once, no rule list asked for.
        Events closed = new Events();
        // The application context is enough: the closed check fails before any source is tried.
        new AdWorker(RuntimeEnvironment.getApplication(), new SceneAdRequest("9009"), null, closed).load();
        AppTest.idleUntil(() -> !closed.seen.isEmpty());
        // The events are the failure message, so a wrong list shows what arrived.
        assertEquals(closed.seen.toString(), 1, closed.seen.size());
        assertTrue(closed.seen.get(0), closed.seen.get(0).startsWith("failed:该广告位服务器已配置为[关闭]"));
        // No rule-list request may name 9009 at all.
        assertTrue(backEnd.to("/api/pb/ruleList").stream().noneMatch(r -> body(r).getPosition().equals("9009")));

        // The rule list's sources are GDT interstitials, which need an Activity: with the
        // application as context every source fails and the app hears onAdFailed.
        Events failed = new Events();
        AdWorker worker = new AdWorker(RuntimeEnvironment.getApplication(), new SceneAdRequest("1002"), null, failed);
        worker.load();
        AppTest.idleUntil(() -> !failed.seen.isEmpty());
        assertTrue(failed.seen.toString(), failed.seen.stream().allMatch(e -> e.startsWith("failed:")));
        assertFalse(worker.isReady());
    }

    @Test
    public void aCsjFullScreenVideoWinsItsBidAndShowsAndItsMShowCarriesTheUnitTake() throws Exception {
        Activity main = started();
        Events events = new Events();
        AdWorker worker = new AdWorker(main, new SceneAdRequest("6101"), null, events);
        worker.load();
        // the unit's clock runs while its bid is asked for: the main thread runs a task at a time
        // until the ask is out, so the answer comes after the clock moved
        for (int i = 0; i < 1000 && backEnd.to("/api/bidding/csj").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            // Lets the back end's thread take the ask; at most 1000 rounds of 10 ms, about 10 s.
            Thread.sleep(10);
        }
        // 300 ms pass between ask and answer, so the unit_take checked below is above zero.
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        AppTest.idleUntil(() -> !events.seen.isEmpty());
        assertEquals(List.of("loaded"), events.seen);

        worker.trackMGet();
        worker.showWithActivity(main);
        AppTest.idleUntil(() -> events.seen.contains("showed"));
        View content = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppTest.find(content, TextView.class, "代码位 csj-bid-1（竞价）").performClick();
        AppTest.find(content, Button.class, "跳过").performClick();
        AppTest.idleUntil(() -> events.seen.contains("closed"));
        assertEquals(List.of("loaded", "showed", "clicked", "closed"), events.seen);
        // M_show may be stored after the close, so its row is polled for.
        AppTest.idleUntil(() -> mShow() != null);
        assertTrue(mShow().toString(), mShow().optLong("unit_take") > 0);
    }

    @Test
    public void aBaiduFeedInStyle2ShowsInTheAppsContainer() {
        Activity main = started();
        FrameLayout container = new FrameLayout(main);
        // The feed ad is drawn into this container, which must be in the activity's views to be
        // found below.
        main.addContentView(container, new ViewGroup.LayoutParams(600, 400));
        AdWorkerParams params = new AdWorkerParams();
        params.setBannerContainer(container);
        Events events = new Events();
        AdWorker worker = new AdWorker(main, new SceneAdRequest("6201"), params, events);
        worker.load();
        AppTest.idleUntil(() -> !events.seen.isEmpty());
        worker.showWithActivity(main);
        AppTest.idleUntil(() -> events.seen.contains("showed"));
        // Found in the container, not in a dialog: this style shows in the app's own views.
        AppTest.find(container, TextView.class, "百度信息流广告").performClick();
        assertEquals(List.of("loaded", "showed", "clicked"), events.seen);
    }

    /** The M_show event stored for upload, or null before there is one. */
    static JSONObject mShow() {
        // Only the first M_show row is read; try-with-resources closes the cursor.
        try (Cursor c = StatRepository.getDatabase().query(
                "SELECT stat_content FROM table_stat_event WHERE stat_event_name = ?", new Object[]{"M_show"})) {
            // No row yet gives null, which callers poll on.
            return c.moveToFirst() ? new JSONObject(c.getString(0)) : null;
        } catch (org.json.JSONException e) {
            // Stored content that is not JSON fails the test instead of reading as absent.
            throw new AssertionError(e);
        }
    }

    static AdConfigProto.AdConfigRequest body(BackEnd.Received r) {
        try {
            // Every rule-list body must parse; a bad one fails the stream it is read in.
            return AdConfigProto.AdConfigRequest.parseFrom(r.body);
        } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            throw new AssertionError(e);
        }
    }
}
