package com.sellelor.analytics;

import com.cydelix.tangmeeting.util.StatUtil;
import com.sellelor.analytics.util.path.PathUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.StandInRunner;
import standin.im.lib.Routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Analytics of the meeting screens (StatUtil): events are queued in the offline cache file and sent
 * in one batch when pushed (to the upload stand-in the setting analytics.server points at).
 */
@RunWith(StandInRunner.class)
public class AnalyticsTest {

    @Test
    public void eventsAreQueuedThenSentAsOneBatch() throws Exception {
        Routes.analyticsBatches.clear();
        StatUtil.trackRecordEvent(0, "c-100", "t-100", "10001", "1001");
        StatUtil.trackShareScreen(0, "c-100", "t-100", "10001", "1001");

        File cache = new File(PathUtil.getInstance().getCachePath(), "events.log");
        String queued = new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8);
        assertEquals(2, queued.trim().split("\n").length);
        assertTrue(queued.contains("conference_phone_desktop"));

        StatUtil.pushEvents();
        long end = System.currentTimeMillis() + 60000;
        while (Routes.analyticsBatches.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        JSONObject batch = new JSONObject(Routes.analyticsBatches.get(0));
        JSONArray events = batch.getJSONArray("events");
        assertEquals(2, events.length());
        assertEquals("conference_audio_recording", ((JSONObject) events.get(0)).getString("action"));
        assertEquals("cloudmeeting", ((JSONObject) events.get(0)).getString("product_type"));
        assertEquals(32, batch.getString("device_id").length());
        assertFalse(cache.exists());
    }
}
