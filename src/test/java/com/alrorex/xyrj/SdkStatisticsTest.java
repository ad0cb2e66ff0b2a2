package com.alrorex.xyrj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.xm.ark.adcore.core.SceneAdSdk;
import com.xm.ark.statistics.cache.repository.Stat;
import com.xm.ark.statistics.cache.repository.StatRepository;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.backend.BackEnd;

/** Statistics events, their Room cache and their batch upload. */
@RunWith(RobolectricTestRunner.class)
public class SdkStatisticsTest extends BackEndTest {

    /** Every uploaded stat row received so far, by its event name plus page (or the event name). */
    static Map<String, JSONObject> uploaded() {
        // The key is event + ":" + sa_page. A row without sa_page ends in ":", as in
        // "Hummer_info_impression:". A later row with the same key replaces an earlier one.
        Map<String, JSONObject> rows = new HashMap<>();
        for (JSONArray list : batches()) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject row = list.optJSONObject(i);
                JSONObject properties = row.optJSONObject("properties");
                rows.put(row.optString("event") + ":" + properties.optString("sa_page"), row);
            }
        }
        return rows;
    }

    /**
     * One list per upload request, in the order received; a malformed request fails the test.
     */
    static List<JSONArray> batches() {
        List<JSONArray> batches = new ArrayList<>();
        for (BackEnd.Received r : backEnd.to("/scenead_shence_service/api/sensor/event")) {
            try {
                batches.add(new JSONObject(r.text()).getJSONObject("data").getJSONArray("list"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return batches;
    }

    static int uploadedFlag(String sessionId) {
        try (Cursor c = StatRepository.getDatabase().query(
                "SELECT uploaded FROM table_stat_event WHERE session_id = ?", new Object[]{sessionId})) {
            // -1 when no stored row has that session id.
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    @Test
    public void eventsAreCachedThenUploadedInABatchAndMarkedUploaded() throws Exception {
        AppTest.launch();
        // One impression plus ten page events: the eleven names seen() waits for.
        SceneAdSdk.reportStatistic("t5_content", "t5_pos", "t5_cloud", "t5_place");
        for (int i = 0; i < 10; i++) {
            SceneAdSdk.recordEvent("t5_page_" + i);
        }
        // each event is stored in table_stat_event first; what is still pending when the user
        // agrees to the privacy terms is flushed
        AppTest.idleUntil(() -> seen().size() == 11);
        SdkSensorsTest.agreed();
        AppTest.idleUntil(() -> uploaded().keySet().containsAll(List.of("SA_Launch:t5_page_0",
                "SA_Launch:t5_page_9", "Hummer_info_impression:")));
        JSONObject impression = uploaded().get("Hummer_info_impression:").getJSONObject("properties");
        assertEquals("t5_content", impression.getString("info_position_id"));
        assertEquals("t5_pos", impression.getString("info_position_name"));
        assertEquals("t5_cloud", impression.getString("source_id"));
        assertEquals("t5_place", impression.getString("place_id"));
        assertTrue(impression.has("$network_type"));

        // the server took the batch: its rows are marked uploaded in table_stat_event
        String sessionId = uploaded().get("SA_Launch:t5_page_9").getString("session_id");
        // Any non-zero value counts as uploaded.
        AppTest.idleUntil(() -> uploadedFlag(sessionId) != 0);
    }

    @Test
    public void aBatchCarriesAtMostTwoHundredRows() throws Exception {
        AppTest.launch();
        List<Stat> stats = new ArrayList<>();
        // 250 rows, more than one 200-row batch can carry.
        for (int i = 0; i < 250; i++) {
            Stat stat = new Stat();
            stat.sessionId = UUID.randomUUID().toString();
            stat.statEventName = "t5_bulk";
            stat.statContent = "{}";
            stat.statTime = System.currentTimeMillis();
            stats.add(stat);
        }
        // Room rejects database work on the main thread by default, and the test runs there, so
        // the insert goes to its own thread.
        Thread insert = new Thread(() -> StatRepository.getStatDao().insertAll(stats));
        insert.start();
        insert.join();
        // the next event finds them pending: one batch takes 200 rows, the next event the rest
        SceneAdSdk.recordEvent("t5_trigger_1");
        // The first batch may also hold other pending rows, so fewer than 200 of its rows can be
        // bulk rows; 190 leaves room for that.
        AppTest.idleUntil(() -> bulkUploaded() >= 190);
        assertTrue(batches().stream().anyMatch(batch -> batch.length() == 200));
        SceneAdSdk.recordEvent("t5_trigger_2");
        // Exactly 250: the rest arrive and no bulk row is counted twice.
        AppTest.idleUntil(() -> bulkUploaded() == 250);
        for (JSONArray batch : batches()) {
            assertTrue(batch.length() <= 200);
        }
    }

    /**
     * Counts every t5_bulk row in every batch, duplicates included.
     */
    static int bulkUploaded() {
        int n = 0;
        for (JSONArray batch : batches()) {
            for (int i = 0; i < batch.length(); i++) {
                if ("t5_bulk".equals(batch.optJSONObject(i).optString("event"))) {
                    n++;
                }
            }
        }
        return n;
    }

    /** The test's events stored in table_stat_event or already received by the back end. */
    static java.util.Set<String> seen() {
        java.util.Set<String> seen = new java.util.HashSet<>();
        try (Cursor c = StatRepository.getDatabase().query(
                "SELECT stat_content FROM table_stat_event WHERE stat_content LIKE ?", new Object[]{"%\"t5_%"})) {
            while (c.moveToNext()) {
                seen.add(c.getString(0).replaceAll(".*\"(t5_page_\\d|t5_content)\".*", "$1"));
            }
        }
        for (JSONObject row : uploaded().values()) {
            // Page events carry sa_page; the impression falls back to info_position_id.
            seen.add(row.optJSONObject("properties").optString("sa_page",
                    row.optJSONObject("properties").optString("info_position_id")));
        }
        seen.retainAll(List.of("t5_content", "t5_page_0", "t5_page_1", "t5_page_2", "t5_page_3",
                "t5_page_4", "t5_page_5", "t5_page_6", "t5_page_7", "t5_page_8", "t5_page_9"));
        return seen;
    }
}
