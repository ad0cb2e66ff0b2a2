package com.alrorex.xyrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.appcompat.app.AppCompatActivity;

import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.common.ad.SceneAdRequest;
import com.xm.ark.ext.AdWorkerExt;
import com.xm.ark.ext.IAdListenerExt;
import com.xm.ark.ext.RiskParams;
import com.xm.ark.ext.SceneAdSdkExt;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.PrefsStore;

/** Risk-controlled ads (SceneAdSdkExt.init with RiskParams, AdWorkerExt and its cap). */
@RunWith(RobolectricTestRunner.class)
public class SdkRiskAdTest extends BackEndTest {

    /**
     * The exact message AdWorkerExt reports when the reward-video cap refuses a load; the tests
     * compare it whole, so it must match character for character.
     */
    static final String REFUSED = "因风控等级限制，今日激励视频请求超过限制次数，无法加载";

    /** A listener that keeps the failure messages it gets. */
    static IAdListenerExt failures(List<String> into) {
        // Only onAdFailed's first argument, the message, is recorded; every other callback is
        // ignored.
        return (IAdListenerExt) Proxy.newProxyInstance(IAdListenerExt.class.getClassLoader(),
                new Class<?>[]{IAdListenerExt.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onAdFailed")) {
                        into.add((String) args[0]);
                    }
                    return null;
                });
    }

    /**
     * startWithRisk reads SceneAdSdk.getSceneAdParams(), so callers launch the app, which starts
     * the SDK, before calling it.
     */
    static Application startWithRisk(RiskParams riskParams) {
        Application app = RuntimeEnvironment.getApplication();
        SceneAdSdkExt.init(app, SceneAdSdk.getSceneAdParams(), riskParams, null);
        return app;
    }

    @Test
    public void riskConfigFromTheBackEndRefusesRewardVideoLoadsAndTracksIt() throws Exception {
        AppCompatActivity main = AppTest.launch();
        Application app = startWithRisk(new RiskParams());
        // the user has agreed to the privacy terms, so tracked events are sent
        SceneAdSdk.initDeviceActivate(app, true, false);
        // The first call sets the privacy restriction and this one lifts it; without the lift the
        // tracked refusal below is never sent.
        SceneAdSdk.initDeviceActivate(app, false, false);

        // The server's risk config names rv_900 as a reward-video position, and the config request
        // is only inspected once that is known.
        AppTest.idleUntil(() -> SceneAdSdkExt.isRewardVideoAdPosition("rv_900"));
        // The first risk-config request must carry the app's product id.
        JSONObject asked = new JSONObject(backEnd.to("/api/risk/config").get(0).text()).getJSONObject("data");
        assertEquals(SceneAdSdk.getPrdid(), asked.getString("prdId"));
        // the start-up risk report
        AppTest.idleUntil(() -> backEnd.to("/api/risk/event").stream()
                .anyMatch(r -> r.text().contains("\"isInit\":true")));

        // A thread-safe list, because the listener may be called from a thread other than the
        // test's.
        List<String> failed = new CopyOnWriteArrayList<>();
        AdWorkerExt worker = new AdWorkerExt(main, new SceneAdRequest("rv_900"), null, failures(failed));
        worker.load();
        // No idling between load() and this check: the refusal must be reported before load()
        // returns.
        assertEquals(List.of(REFUSED), failed);

        // The refusal is tracked as a Sensors event that carries the values of the server's risk
        // config.
        AppTest.idleUntil(() -> SdkSensorsTest.trackedEvent(backEnd, "risk_control_ad") != null);
        JSONObject tracked = SdkSensorsTest.trackedEvent(backEnd, "risk_control_ad");
        assertEquals("st_7", tracked.getString("control_tactics_id"));
        assertEquals("high", tracked.getString("control_level"));
        assertEquals(88, tracked.getInt("control_score"));
        assertTrue(tracked.getBoolean("blacklist"));
        assertEquals(3, tracked.getInt("reward_video_limit_count"));
    }

    @Test
    public void theCapFollowsTheFlagsAndTheDailyCountAndRiskOffLoadsFreely() {
        AppCompatActivity main = AppTest.launch();
        Application app = startWithRisk(new RiskParams());
        AppTest.idleUntil(() -> SceneAdSdkExt.isRewardVideoAdPosition("rv_900"));
        // This is the preference file the cap is read from, so writing it changes the cap without
        // a server round trip.
        PrefsStore store = new PrefsStore(app, "SceneAdExt_SP");
        AdWorkerExt worker = new AdWorkerExt(main, new SceneAdRequest("rv_900"), null, null);

        // The steps below pin the cap rules. A count below the limit passes and reaching it
        // blocks. The white flag lifts the cap, the black flag blocks even with white set, and a
        // limit of 0 means no cap.
        store.putBoolean("ext_black", false);
        store.putInt("ext_reward_video_limit_count", 2);
        // getDateTimeKey() names the key that holds today's load count.
        store.putInt(SceneAdSdkExt.getDateTimeKey(), 1);
        assertTrue(worker.canShowRewardVideo());
        store.putInt(SceneAdSdkExt.getDateTimeKey(), 2);
        assertFalse(worker.canShowRewardVideo());
        store.putBoolean("ext_white", true);
        assertTrue(worker.canShowRewardVideo());
        store.putBoolean("ext_black", true);
        assertFalse(worker.canShowRewardVideo());
        store.putBoolean("ext_black", false);
        store.putBoolean("ext_white", false);
        store.putInt("ext_reward_video_limit_count", 0);
        assertTrue(worker.canShowRewardVideo());

        // over the cap: a reward-video position is refused, another position loads
        store.putInt("ext_reward_video_limit_count", 2);
        List<String> failed = new CopyOnWriteArrayList<>();
        new AdWorkerExt(main, new SceneAdRequest("rv_900"), null, failures(failed)).load();
        assertEquals(List.of(REFUSED), failed);
        failed.clear();
        // banner_1 is not a reward-video position, so the cap doesn't apply. It may fail for other
        // reasons, so only the refusal is ruled out.
        new AdWorkerExt(main, new SceneAdRequest("banner_1"), null, failures(failed)).load();
        assertFalse(failed.contains(REFUSED));

        // without a server list the local default positions count
        store.putString("ext_reward_video_ad_position_array", "[]");
        SceneAdSdkExt.setDefaultRewardVideoAdPosition(new String[]{"local_rv"});
        assertTrue(SceneAdSdkExt.isRewardVideoAdPosition("local_rv"));
        assertFalse(SceneAdSdkExt.isRewardVideoAdPosition("rv_900"));
        // Clearing the defaults keeps them out of later tests.
        SceneAdSdkExt.setDefaultRewardVideoAdPosition(null);

        // risk control switched off: no cap, no risk report
        try {
            startWithRisk(new RiskParams(false));
            assertFalse(SceneAdSdkExt.isRiskEnabled());
            // The count before the report, so any risk event sent after it shows up as a
            // difference.
            int events = backEnd.to("/api/risk/event").size();
            failed.clear();
            new AdWorkerExt(main, new SceneAdRequest("local_rv"), null, failures(failed)).load();
            assertFalse(failed.contains(REFUSED));
            // Reports through the tracker directly; with risk off nothing may reach
            // /api/risk/event.
            new ark.risk.core.impl.RewardEventTracker(app).report(false, null, true, null, false, false, null, null);
            // A fixed wait, since the absence of a request can't be polled for.
            AppTest.idleFor(1500);
            assertEquals(events, backEnd.to("/api/risk/event").size());
        } finally {
            // riskEnabled is a static flag that startWithRisk(false) turned off; later tests
            // expect risk control on.
            SceneAdSdkExt.riskEnabled = true;
        }
    }
}
