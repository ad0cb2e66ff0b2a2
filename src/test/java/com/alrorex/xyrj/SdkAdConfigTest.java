package com.alrorex.xyrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.xm.ark.adcore.ad.controller.AdConfigRequester;
import com.xm.ark.adcore.ad.controller.AdRequestParams;
import com.xm.ark.adcore.ad.controller.AutoStrategyManager;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.data.pb.AdConfigProto;
import com.xm.ark.adcore.ad.data.pb.GlobalConfigBeanPb;
import com.xm.ark.adcore.ad.listener.AdConfigListener;
import com.xm.ark.adcore.ad.loader.cache.ConfigCache;
import com.xm.ark.adcore.ad.loader.config.AdConfigManager;
import com.xm.ark.adcore.ad.loader.config.GlobalConfigBean;
import com.xm.ark.adcore.core.SceneAdSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.backend.BackEnd;

/** The ad config (global, auto strategy, position rule list) fetched from the back end and cached. */
@RunWith(RobolectricTestRunner.class)
public class SdkAdConfigTest extends BackEndTest {

    /**
     * Waits until the ad config, the strategy and its cached copy are all in; the tests read them
     * at once.
     */
    static void started() {
        AppTest.launch();
        AppTest.idleUntil(() -> AdConfigManager.getInstance().isConfigLoaded()
                && AutoStrategyManager.getInstance().isStrategyReady()
                && ConfigCache.getAutoStrategyConfig() != null);
    }

    @Test
    public void startFetchesTheGlobalConfigAndTheAutoStrategyAndCachesThem() throws Exception {
        started();
        // These request bodies are protobuf, not JSON.
        GlobalConfigBeanPb.Req sent = GlobalConfigBeanPb.Req.parseFrom(
                backEnd.to("/commerce_adp_assist_service/api/pb/globalConfig").get(0).body);
        assertFalse(sent.getSupportGroupPackages());

        GlobalConfigBean cached = ConfigCache.getGlobalConfig();
        assertEquals("xyrj", cached.projectId);
        // Position 9009 is the one closed by the global config; the ad load test expects it to
        // fail at once.
        assertEquals(List.of("9009"), cached.closePositionList);
        assertEquals(1, cached.adFrequencyConfig.highPriceUnshowRecycleStatus);
        assertEquals("xyrj", AdConfigManager.getInstance().getProjectId());
        assertEquals(31, AdConfigManager.getInstance().getConfigByType(3).configId);
        // A type the server sent no config for gets the default one.
        assertEquals(5000, AdConfigManager.getInstance().getConfigByType(6).overTime);

        List<BackEnd.Received> strategyAsked = backEnd.to("/commerce_adp_service/api/pb/autoStrategyList");
        assertEquals("[as-1]", ConfigCache.getAutoStrategyConfig().formatIds());
        // A code with no strategy refreshes the strategy list once per run; "EMPTY" never does.
        int before = strategyAsked.size();
        // If EMPTY refreshed as well, the count would reach before + 2, not before + 1.
        AdConfigManager.getInstance().requestStrategyForCode("EMPTY");
        AdConfigManager.getInstance().requestStrategyForCode("gdt-unmatched");
        AppTest.idleUntil(() -> backEnd.to("/commerce_adp_service/api/pb/autoStrategyList").size() == before + 1);
        // Same code again: the once-per-run rule keeps the count at before + 1.
        AdConfigManager.getInstance().requestStrategyForCode("gdt-unmatched");
        assertEquals(before + 1, backEnd.to("/commerce_adp_service/api/pb/autoStrategyList").size());
    }

    /** Records what a rule-list request delivers. */
    static class Configs implements AdConfigListener {
        /**
         * SDK callbacks add to it while the test thread reads its size, hence a concurrent list.
         */
        final List<PositionConfigBean> loaded = new CopyOnWriteArrayList<>();

        @Override
        public void onLoadFailed(int errorCode, String message) {
            // A failed load is never expected here, so it throws instead of being recorded.
            throw new AssertionError(errorCode + " " + message);
        }

        @Override
        public void onConfigLoaded(PositionConfigBean config) {
            loaded.add(config);
        }
    }

    static void requestRuleList(String position, Configs configs) {
        // The session id follows the position, e.g. 3101 gives session-3101, checked in the
        // request below.
        AdConfigRequester.getInstance(SceneAdSdk.getApplication()).request(AdRequestParams.builder()
                .physicalPosId(position).sessionId("session-" + position).configListener(configs).build());
    }

    @Test
    public void ruleListIsFetchedPerPositionCachedAndItsStrategySentBackNextTime() throws Exception {
        started();
        Configs configs = new Configs();
        requestRuleList("3101", configs);
        AppTest.idleUntil(() -> configs.loaded.size() == 1);
        PositionConfigBean config = configs.loaded.get(0);
        assertEquals("stg-3101", config.getStgId());
        assertEquals(3, config.getAdPositionType());
        assertEquals("gdt-3101", config.getAdConfig().get(0).getAdId());
        assertEquals("GDT", config.getAdConfig().get(0).getAdPlatform());
        assertEquals("stg-3101", ConfigCache.getPositionConfig("3101").getStgId());

        List<BackEnd.Received> asked = backEnd.to("/commerce_adp_service/api/pb/ruleList");
        // The latest rule-list request; earlier ones may be for other positions asked at start-up.
        AdConfigProto.AdConfigRequest first = AdConfigProto.AdConfigRequest.parseFrom(asked.get(asked.size() - 1).body);
        assertEquals("3101", first.getPosition());
        assertEquals("session-3101", first.getSessionId());
        assertTrue(first.getRealtimeBid());
        // The first request for a position asks for the latest config: no preStgId.
        assertEquals("", first.getPreStgId());

        // Second request for the same position: the cached config's stgId now goes back as
        // preStgId.
        requestRuleList("3101", configs);
        AppTest.idleUntil(() -> configs.loaded.size() == 2);
        asked = backEnd.to("/commerce_adp_service/api/pb/ruleList");
        AdConfigProto.AdConfigRequest second = AdConfigProto.AdConfigRequest.parseFrom(asked.get(asked.size() - 1).body);
        assertEquals("stg-3101", second.getPreStgId());
        assertNotNull(configs.loaded.get(1).getAdConfig());
    }
}
