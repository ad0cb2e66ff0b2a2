package com.alrorex.xyrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.deviceActivate.DeviceActivateBean;
import com.xm.ark.deviceActivate.PrejudgeNatureBean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.backend.BackEnd;

/** Device activation on request and by behaviour (prejudge and black packages: SdkPrejudgeTest). */
@RunWith(RobolectricTestRunner.class)
public class SdkActivateTest extends BackEndTest {

    private static final String ATTRIBUTION = "/commerce_attribution_service/api/";

    @Before
    public void startApp() {
        AppTest.launch();
        // Drops any activation kept from an earlier test, so requestActivate asks the server
        // again.
        SceneAdSdk.resetDeviceActivate();
        // Cleared last, so the counts below see only what the test sends, not the requests made by
        // the launch.
        backEnd.received.clear();
    }

    /** The SDK's singletons outlive a test: back to a fresh, privacy-restricted start. */
    @After
    public void forgetAttribution() {
        SceneAdSdk.resetDeviceActivate();
        // With privacy restricted (true below), activation starts over as at a first run; the next
        // test relies on this.
        SceneAdSdk.setActivateState(0);
        SceneAdSdk.initDeviceActivate(RuntimeEnvironment.getApplication(), true, false);
    }

    /**
     * The fields sit under "data" in the JSON body; throws if the body is not JSON or has no data
     * object.
     */
    static JSONObject data(BackEnd.Received request) throws Exception {
        return new JSONObject(request.text()).getJSONObject("data");
    }

    @Test
    public void requestActivateSendsTheDeviceAndKeepsTheAttribution() throws Exception {
        List<PrejudgeNatureBean> results = new ArrayList<>();
        SceneAdSdk.requestActivate(results::add);
        // The first answer comes asynchronously, after the back end replied.
        AppTest.idleUntil(() -> !results.isEmpty());

        BackEnd.Received sent = backEnd.to(ATTRIBUTION + "sdk/appStartNew").get(0);
        assertEquals("POST", sent.method);
        JSONObject body = data(sent);
        assertEquals(1, body.getInt("newAttribution"));
        assertTrue(body.has("installTime") && body.has("isVpn") && body.has("installedMarketPkgNames"));
        // The product id travels in the request's header, which is itself JSON.
        assertEquals("10001", new JSONObject(sent.header).getString("prdId"));

        PrejudgeNatureBean result = results.get(0);
        assertEquals(PrejudgeNatureBean.ResultCode.SUCCESS, result.code);
        assertEquals("promo_77", result.activityChannel);
        assertTrue(result.isNature());
        assertEquals("promo_77", SceneAdSdk.getActivityChannel());

        // a kept activation answers at once, without asking again
        SceneAdSdk.requestActivate(results::add);
        // Counted without idling: a kept activation must be delivered synchronously.
        assertEquals(2, results.size());
        assertEquals(1, backEnd.to(ATTRIBUTION + "sdk/appStartNew").size());
    }

    @Test
    public void behavioursAreReportedAndTheChosenOneActivatesOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // false lifts the privacy restriction, so the chosen behaviour can activate.
        SceneAdSdk.initDeviceActivate(app, false, false);
        List<DeviceActivateBean> activated = new ArrayList<>();
        // Only type 8 has a callback; it must fire once in the whole test.
        SceneAdSdk.setActivateCallback(8, activated::add);

        SceneAdSdk.activateByType(8, "level_3");
        AppTest.idleUntil(() -> !activated.isEmpty());
        assertEquals(200, activated.get(0).code);
        JSONObject behaviour = data(backEnd.to(ATTRIBUTION + "callback/commonBehavior").get(0));
        assertEquals(8, behaviour.getInt("code"));
        assertEquals("level_3", behaviour.getString("value"));

        // once activated, the same behaviour is only reported
        SceneAdSdk.activateByType(8, "level_4");
        // these types are never sent from here
        SceneAdSdk.activateByType(5, "x");
        SceneAdSdk.activateByType(10029, "x");
        // while privacy is still restricted, the chosen behaviour does not activate
        SceneAdSdk.initDeviceActivate(app, true, false);
        // Type 9 is made the activation state, yet with privacy restricted it is only reported.
        SceneAdSdk.setActivateState(9);
        SceneAdSdk.activateByType(9, "y");
        AppTest.idleUntil(() -> backEnd.to(ATTRIBUTION + "callback/commonBehavior").size() >= 3);
        // Three reports: level_3, level_4 and y; types 5 and 10029 add none. One appStartNew: only
        // level_3 activated.
        assertEquals(3, backEnd.to(ATTRIBUTION + "callback/commonBehavior").size());
        assertEquals(1, backEnd.to(ATTRIBUTION + "sdk/appStartNew").size());
        assertEquals(1, activated.size());
    }
}
