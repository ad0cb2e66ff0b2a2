package com.alrorex.xyrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.encode.AESUtils;
import com.xm.ark.sensorsdata.SensorsDataClient;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.backend.BackEnd;

/** The SDK's Sensors tracking (trackEvent, profileSet(Once), registerSuperProperties). */
@RunWith(RobolectricTestRunner.class)
public class SdkSensorsTest extends BackEndTest {

    /** The user agreed to the privacy terms: the restriction set at start is lifted. */
    static Application agreed() {
        Application app = RuntimeEnvironment.getApplication();
        // true sets the restriction and false then lifts it; both calls, in this order, are needed
        // to release what was held.
        SceneAdSdk.initDeviceActivate(app, true, false);
        SceneAdSdk.initDeviceActivate(app, false, false);
        return app;
    }

    /** The decrypted properties of the first uploadShenceData request for the event, or null. */
    static JSONObject trackedEvent(BackEnd backEnd, String eventName) {
        // Only the first matching upload counts; later ones for the same event are ignored.
        for (BackEnd.Received r : backEnd.to("/commerce_shence_service/api/common/uploadShenceData")) {
            try {
                JSONObject data = new JSONObject(r.text()).getJSONObject("data");
                if (eventName.equals(data.getString("eventName"))) {
                    // Every upload of the event must have flag true; its body is then decrypted
                    // with the SDK's AESUtils.
                    assertTrue(data.getBoolean("flag"));
                    return new JSONObject(AESUtils.decrypt(data.getString("body")));
                }
            } catch (Exception e) {
                // A parse or decrypt failure fails the test instead of skipping the request.
                throw new AssertionError(e);
            }
        }
        // null means not sent yet; callers poll on it with idleUntil.
        return null;
    }

    /**
     * Returns the whole data object of the first upload naming the key, not just params, so
     * callers can check its create field.
     */
    static JSONObject userProperty(String key) {
        for (BackEnd.Received r : backEnd.to("/commerce_shence_service/api/common/uploadShenceUserProperty")) {
            JSONObject data;
            try {
                data = new JSONObject(r.text()).getJSONObject("data");
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
            // Uploads without params are skipped.
            if (data.optJSONObject("params") != null && data.optJSONObject("params").has(key)) {
                return data;
            }
        }
        return null;
    }

    @Test
    public void eventsAndUserPropertiesReachTheBackEnd() throws Exception {
        AppTest.launch();
        agreed();
        SceneAdSdk.registerSuperProperties(new JSONObject().put("t5_super", "s1"));
        SceneAdSdk.trackEvent("t5_event", new JSONObject().put("t5_key", "v1"));
        SceneAdSdk.profileSet(new JSONObject().put("t5_level", 3));
        SceneAdSdk.profileSetOnce(new JSONObject().put("t5_first", "day1"));

        AppTest.idleUntil(() -> trackedEvent(backEnd, "t5_event") != null
                && userProperty("t5_level") != null && userProperty("t5_first") != null);
        JSONObject event = trackedEvent(backEnd, "t5_event");
        assertEquals("v1", event.getString("t5_key"));
        assertEquals("s1", event.getString("t5_super"));
        // profileSet uploads carry no create field, while profileSetOnce uploads carry create set
        // to true.
        assertFalse(userProperty("t5_level").has("create"));
        assertEquals(3, userProperty("t5_level").getJSONObject("params").getInt("t5_level"));
        assertTrue(userProperty("t5_first").getBoolean("create"));
        assertEquals("day1", userProperty("t5_first").getJSONObject("params").getString("t5_first"));
    }

    @Test
    public void whileRestrictedEventsAndProfilesWaitAndGoOutOnAgreement() throws Exception {
        AppTest.launch();
        Application app = RuntimeEnvironment.getApplication();
        // Only the restricting call is made here, so events and profiles are held.
        SceneAdSdk.initDeviceActivate(app, true, false);
        // The client is enabled, so nothing but the restriction keeps the items back.
        SensorsDataClient.getInstance().setEnabled(true);
        SceneAdSdk.trackEvent("t5_held_1", new JSONObject().put("n", 1));
        SceneAdSdk.trackEvent("t5_held_2", new JSONObject().put("n", 2));
        SceneAdSdk.profileSet(new JSONObject().put("t5_held_level", 4));
        SceneAdSdk.profileSetOnce(new JSONObject().put("t5_held_first", "day2"));
        // A fixed wait, since the absence of an upload can't be polled for.
        AppTest.idleFor(1500);
        assertNull(trackedEvent(backEnd, "t5_held_1"));
        assertNull(userProperty("t5_held_level"));
        assertNull(userProperty("t5_held_first"));

        // Lifting the restriction must send every held event and profile.
        SceneAdSdk.initDeviceActivate(app, false, false);
        AppTest.idleUntil(() -> trackedEvent(backEnd, "t5_held_1") != null
                && trackedEvent(backEnd, "t5_held_2") != null
                && userProperty("t5_held_level") != null && userProperty("t5_held_first") != null);
        // Held events keep the properties they were tracked with.
        assertEquals(1, trackedEvent(backEnd, "t5_held_1").getInt("n"));
    }
}
