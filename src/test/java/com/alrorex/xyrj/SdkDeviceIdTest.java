package com.alrorex.xyrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.xm.ark.adcore.core.SceneAdParams;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.base.utils.device.Machine;
import com.xm.ark.encode.AESUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.ShuMengIdManager;

/** The device ids a host sets or the SDK obtains (ShuMeng cdid, OAID) and the requests that carry them. */
@RunWith(RobolectricTestRunner.class)
public class SdkDeviceIdTest extends BackEndTest {

    /**
     * Reports sent by activateByType go to this path, and nextHeader counts requests to it.
     */
    private static final String BEHAVIOUR = "/commerce_attribution_service/api/callback/commonBehavior";

    private SceneAdParams appParams;

    @Before
    public void startApp() {
        AppTest.launch();
        appParams = SceneAdSdk.getSceneAdParams();
        // Clears the launch's requests, so each test's counts start from the requests the test
        // itself causes.
        backEnd.received.clear();
    }

    /** The ids and params outlive a test in the SDK's statics. */
    @After
    public void forgetIds() {
        SceneAdSdk.setDeviceId(null).setOaid(null);
        SceneAdSdk.setCdid(null).setUdid(null);
        // Restores the params captured in startApp, which the tests replace through
        // setSceneAdParams.
        SceneAdSdk.setSceneAdParams(appParams);
        // Device activation is set up again under the restored params, so the next test starts
        // from the app's own setup.
        SceneAdSdk.initDeviceActivate(RuntimeEnvironment.getApplication(), true, false);
    }

    /** The common header of the next request the SDK sends (a behaviour report). */
    private JSONObject nextHeader() throws Exception {
        // The size is read before the report is sent, so get(before) is the request this call
        // caused and not an earlier one.
        int before = backEnd.to(BEHAVIOUR).size();
        SceneAdSdk.activateByType(11, "ids");
        // The report goes out asynchronously, so this waits for the count to grow.
        AppTest.idleUntil(() -> backEnd.to(BEHAVIOUR).size() > before);
        return new JSONObject(backEnd.to(BEHAVIOUR).get(before).header);
    }

    /**
     * Copies the app's prdid, channel, net mode and versions, so a test can add one setting (a
     * ShuMeng key, the OAID flag) and keep the rest.
     */
    private SceneAdParams.SceneAdParamsBuilder hostParams() {
        return SceneAdParams.builder().prdid(appParams.getPrdid()).channel(appParams.getChannel())
                .netMode(appParams.getNetMode()).appVersion(appParams.getAppVersion())
                .appVersionCode(appParams.getAppVersionCode());
    }

    @Test
    public void idsTheHostSetsGoWithEveryRequest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // without an id of the host's, the Android id stands in
        assertEquals(Machine.getAndroidId(app), SceneAdSdk.getDeviceId(app));
        JSONObject header = nextHeader();
        // With no OAID or cdid set, these keys are absent from the header, not empty.
        assertFalse(header.has("signatureO"));
        assertFalse(header.has("digitalUnionId"));

        SceneAdSdk.setDeviceId("dev-42");
        SceneAdSdk.setOaid("oaid-7");
        SceneAdSdk.setCdid("cdid-9");
        header = nextHeader();
        // The device id and the OAID travel AES-encrypted, while the cdid goes in plain text.
        assertEquals("dev-42", AESUtils.decrypt(header.getString("signatureD")));
        assertEquals("oaid-7", AESUtils.decrypt(header.getString("signatureO")));
        assertEquals("cdid-9", header.getString("digitalUnionId"));
    }

    @Test
    public void shuMengIdBecomesTheCdid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Object[]> results = new ArrayList<>();
        // the app's own start configures no ShuMeng key: the listener hears of no id at once
        ShuMengIdManager.getInstance().init(app, hostParams()
                .shumengInitListener((ok, cdid) -> results.add(new Object[]{ok, cdid})).build());
        // This is checked without idling, so the unkeyed init calls the listener synchronously,
        // exactly once.
        assertEquals(1, results.size());
        assertEquals(false, results.get(0)[0]);
        assertNull(results.get(0)[1]);

        SceneAdParams params = hostParams().shuMengAppKey("sm-key")
                .shumengInitListener((ok, cdid) -> results.add(new Object[]{ok, cdid})).build();
        SceneAdSdk.setSceneAdParams(params);
        ShuMengIdManager.getInstance().init(app, params);
        // The keyed init answers asynchronously, and its answer is the second entry.
        AppTest.idleUntil(() -> results.size() == 2);
        assertEquals(true, results.get(1)[0]);
        String cdid = (String) results.get(1)[1];
        // The cdid the listener got is the one the SDK keeps and the one later requests carry.
        assertEquals(cdid, SceneAdSdk.getMdidInfo().getCdid());
        assertEquals(cdid, nextHeader().getString("digitalUnionId"));
    }

    @Test
    public void initOaidNeedsTheHostsFlagAndPutsTheFetchedOaidInTheHeader() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try {
            // AssertionError is not an IllegalStateException, so the catch below cannot swallow it
            // if initOaid returns normally.
            SceneAdSdk.initOaid();
            throw new AssertionError("initOaid ran without needInitOaid");
        } catch (IllegalStateException expected) {
            // the app's params do not ask for the OAID
        }

        // ShuMeng answers the device's OAID: the attribution hears 3, the requests carry it
        SceneAdSdk.initDeviceActivate(app, false, false);
        // needInitOaid lets initOaid pass its check, and the ShuMeng key lets ShuMeng answer.
        SceneAdSdk.setSceneAdParams(hostParams().needInitOaid(true).shuMengAppKey("sm-key").build());
        SceneAdSdk.initOaid();
        // ShuMeng is asked 200 ms after its start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        AppTest.idleUntil(() -> !backEnd.to("/commerce_attribution_service/api/callback/common").isEmpty());
        JSONObject report = new JSONObject(backEnd.to("/commerce_attribution_service/api/callback/common")
                .get(0).text()).getJSONObject("data");
        assertEquals(3, report.getInt("userBehavior"));
        String oaid = SceneAdSdk.getMdidInfo().getOaid();
        assertFalse(oaid.isEmpty());
        assertEquals(oaid, AESUtils.decrypt(nextHeader().getString("signatureO")));
        // Fetching the OAID is also uploaded as a "get_oaid" analytics event, which arrives on its
        // own schedule.
        AppTest.idleUntil(() -> !backEnd.to("/commerce_shence_service/api/common/uploadShenceData").stream()
                .filter(r -> r.text().contains("\"get_oaid\"")).toList().isEmpty());
    }
}
