package com.alrorex.xyrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.xm.ark.adcore.ad.cacheNoty.CacheNotifyListener;
import com.xm.ark.adcore.ad.data.PositionConfigBean;
import com.xm.ark.adcore.ad.data.pb.AdConfigProto;
import com.xm.ark.adcore.ad.loader.BottomAdPoolManager;
import com.xm.ark.adcore.ad.loader.HighEcpmPoolFiller;
import com.xm.ark.adcore.ad.loader.cache.AdCachePool;
import com.xm.ark.adcore.ad.loader.config.AdConfigManager;
import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.adcore.core.bean.AdCacheInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.backend.BackEnd;

/** Preloading fills the default, high-ECPM and bottom pools; the cache monitor reports them. */
@RunWith(RobolectricTestRunner.class)
public class SdkPreloadTest extends BackEndTest {

    /**
     * The pools and their filters need the ad config, so this waits until it is loaded.
     */
    static AppCompatActivity started() {
        AppCompatActivity main = AppTest.launch();
        AppTest.idleUntil(() -> AdConfigManager.getInstance().isConfigLoaded());
        return main;
    }

    @Test
    public void preLoadAdFillsThePoolsInTurnAndTheCacheMonitorReportsThem() throws Exception {
        AppCompatActivity main = started();
        List<String> notices = new CopyOnWriteArrayList<>();
        CacheNotifyListener listener = (type, ecpm, remaining) -> notices.add(type + "@" + ecpm);
        SceneAdSdk.bindCacheMonitor(main, listener);

        SceneAdSdk.preLoadAd();
        // A second call while preloading must not ask for the list again.
        SceneAdSdk.preLoadAd();
        // The bottom pool is the last to fill, so its type-3 loader means the earlier steps are
        // done.
        AppTest.idleUntil(() -> AdCachePool.getBottomPool().countLoaders("3", false) == 1);

        // The preload list is asked once; its positions load one at a time (queue size 1).
        assertEquals(1, backEnd.to("/commerce_adp_service/api/ad/config/v2/preLoadList").size());
        List<String> positions = new ArrayList<>();
        for (BackEnd.Received r : backEnd.to("/commerce_adp_service/api/pb/ruleList")) {
            // Each ruleList body is a protobuf AdConfigRequest. Their order shows 3101 loaded
            // before 3102.
            positions.add(AdConfigProto.AdConfigRequest.parseFrom(r.body).getPosition());
        }
        assertEquals(List.of("3101", "3102"), positions);
        assertTrue(AdCachePool.getDefaultPool().hasMainLoaders("3101"));
        assertTrue(AdCachePool.getDefaultPool().hasMainLoaders("3102"));
        // Then the high-ECPM pool from the rate pool config, then the bottom pool it also carries.
        assertEquals(1, backEnd.to("/commerce_adp_service/api/ad/config/v2/ratePoolConfig").size());
        assertTrue(AdCachePool.getHighEcpmPool().hasHighEcpmLoader("3"));

        AdCacheInfo[] found = new AdCacheInfo[2];
        List<Integer> answered = new CopyOnWriteArrayList<>();
        SceneAdSdk.addCacheMonitor(3, info -> { found[0] = info; answered.add(3); });
        SceneAdSdk.addCacheMonitor(6, info -> { found[1] = info; answered.add(6); });
        // Both monitors answer, even type 6, which has nothing cached and gets null.
        AppTest.idleUntil(() -> answered.size() == 2);
        assertEquals(3, found[0].getPositionType());
        assertNull(found[1]);

        // The periodic monitor scans the pools once a minute and tells the bound listener.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        AppTest.idleUntil(() -> !notices.isEmpty());
        assertEquals("3@0.0", notices.get(0));
        // Unbinds the listener so it does not outlive the test.
        SceneAdSdk.removeCacheMonitor(listener);
    }

    @Test
    public void poolFiltersFollowTheGlobalConfig() {
        started();
        PositionConfigBean typeThree = new PositionConfigBean();
        typeThree.setAdPositionType(3);
        PositionConfigBean typeSix = new PositionConfigBean();
        typeSix.setAdPositionType(6);
        // Position 3199 is listed for type 3 in both pool filters of the global config.
        assertFalse(HighEcpmPoolFiller.getInstance().isHighPoolEnabled("3199", typeThree));
        assertTrue(HighEcpmPoolFiller.getInstance().isHighPoolEnabled("3101", typeThree));
        assertTrue(HighEcpmPoolFiller.getInstance().isHighPoolEnabled("3199", typeSix));
        assertFalse(BottomAdPoolManager.getInstance().isPoolEnabledFor("3199", typeThree));
        assertTrue(BottomAdPoolManager.getInstance().isPoolEnabledFor("3101", typeThree));
        assertTrue(BottomAdPoolManager.getInstance().isPoolEnabledFor("3199", typeSix));
    }
}
