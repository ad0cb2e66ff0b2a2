package com.alrorex.xyrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.xm.ark.adcore.core.SceneAdParams;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.deviceActivate.PrejudgeNatureBean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import standin.backend.BackEnd;

/**
 * The prejudge when privacy is lifted, driving the activation and the black package check, and
 * checkPrejudgeNature. The black package check and the agreement run once per process (the SDK's
 * singletons keep their result), so this class asks Robolectric for a sandbox of its own (a
 * distinct instrumentation setting): a fresh process, as on a device, whatever ran before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.xm.ark.deviceActivate")
public class SdkPrejudgeTest extends BackEndTest {

    private static final String ATTRIBUTION = "/commerce_attribution_service/api/";

    @Before
    public void startApp() {
        AppTest.launch();
        // Clears the launch's requests, so the indexes and counts below are this test's own.
        backEnd.received.clear();
    }

    @After
    public void forgetAttribution() {
        // Forgets the attribution and sets activation up again for the next test.
        SceneAdSdk.resetDeviceActivate();
        SceneAdSdk.initDeviceActivate(RuntimeEnvironment.getApplication(), true, false);
    }

    static JSONObject data(BackEnd.Received request) throws Exception {
        return new JSONObject(request.text()).getJSONObject("data");
    }

    @Test
    public void liftingPrivacyPrejudgesThenActivatesAndChecksBlackPackages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Two of these packages are expected in uploads, under pkgName and pkgNameTest. The third
        // is expected in neither.
        for (String pkg : new String[]{"com.risk.cloner", "com.risk.tester", "com.market.store"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        SceneAdSdk.initDeviceActivate(app, true, false);
        // Privacy is lifted only after the device activation is set up.
        SceneAdSdk.init2(app, false);
        AppTest.idleUntil(() -> !backEnd.to(ATTRIBUTION + "sdk/appStartNew").isEmpty());
        // The two risky packages are uploaded separately and asynchronously.
        AppTest.idleUntil(() -> backEnd.to(ATTRIBUTION + "risk/uploadPkgName").size() >= 2);

        // The prejudge request precedes the activation in arrival order.
        assertTrue(backEnd.received.indexOf(backEnd.to(ATTRIBUTION + "sdk/predictAttributionNew").get(0))
                < backEnd.received.indexOf(backEnd.to(ATTRIBUTION + "sdk/appStartNew").get(0)));
        // The risk package list is asked for only once.
        assertEquals(1, backEnd.to(ATTRIBUTION + "risk/listPkgNames").size());
        List<BackEnd.Received> uploads = backEnd.to(ATTRIBUTION + "risk/uploadPkgName");
        assertEquals("com.risk.cloner", data(uploads.get(0)).getString("pkgName"));
        assertFalse(data(uploads.get(0)).has("pkgNameTest"));
        assertEquals("com.risk.tester", data(uploads.get(1)).getJSONArray("pkgNameTest").getString(0));
        // The activity channel comes from the back end's answer and is set asynchronously.
        AppTest.idleUntil(() -> SceneAdSdk.getActivityChannel().equals("promo_77"));
    }

    @Test
    public void prejudgeDecidesWhetherTheAgreementIsShown() {
        // A fresh bean counts as natural, and isNatureChannel = false turns it bought.
        PrejudgeNatureBean nature = new PrejudgeNatureBean();
        PrejudgeNatureBean bought = new PrejudgeNatureBean();
        bought.isNatureChannel = false;
        assertTrue(SceneAdSdk.checkPrejudgeNature(nature));
        assertFalse(SceneAdSdk.checkPrejudgeNature(bought));
        // the logical flag wins over the channel flag
        bought.isLogicNature = true;
        assertTrue(SceneAdSdk.checkPrejudgeNature(bought));

        // a host that forbids the privacy mode always shows it
        SceneAdParams params = SceneAdSdk.getSceneAdParams();
        SceneAdSdk.setSceneAdParams(SceneAdParams.builder().prdid(params.getPrdid())
                .channel(params.getChannel()).netMode(params.getNetMode()).privacyMode(1).build());
        // With the logical flag cleared, privacyMode 1 alone makes it shown.
        bought.isLogicNature = null;
        assertTrue(SceneAdSdk.checkPrejudgeNature(bought));
        // Restores the app's params for the tests that follow.
        SceneAdSdk.setSceneAdParams(params);
    }
}
