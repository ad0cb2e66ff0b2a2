package com.alrorex.xyrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xm.ark.adcore.ad.loader.config.AdConfigManager;
import com.xm.ark.adcore.core.SceneAdSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's start starts the SDK, which fetches its config from the back end. */
@RunWith(RobolectricTestRunner.class)
public class SdkStartTest extends BackEndTest {

    @Test
    public void appStartsTheSdkAgainstTheBackEnd() {
        AppTest.launch();
        // launch() finishes the SDK's init itself, so nothing is left pending.
        assertTrue(SceneAdSdk.isInitialized());
        assertFalse(SceneAdSdk.isInitPending());
        assertEquals(3, SceneAdSdk.getNetMode());
        // The config loads asynchronously; both requests are checked only after it has loaded.
        AppTest.idleUntil(() -> AdConfigManager.getInstance().isConfigLoaded());
        assertFalse(backEnd.to("/commerce_adp_assist_service/api/pb/globalConfig").isEmpty());
        assertFalse(backEnd.to("/commerce_adp_service/api/pb/autoStrategyList").isEmpty());
    }
}
