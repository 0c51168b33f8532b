package com.sellelor.analytics;

import com.cydelix.tangmeeting.util.StatUtil;
import com.sellelor.analytics.util.path.PathUtil;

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
 * in one batch when pushed (to the upload stand-in the setting analytics.server points at, which
 * keeps them when the request carries the token the client signs it with).
 */
@RunWith(StandInRunner.class)
public class AnalyticsTest {

    @Test
    public void eventsAreQueuedThenSentAsOneBatch() throws Exception {
        Routes.analyticsEvents.clear();
        StatUtil.trackRecordEvent(0, "c-100", "t-100", "10001", "1001");
        StatUtil.trackShareScreen(0, "c-100", "t-100", "10001", "1001");

        File cache = new File(PathUtil.getInstance().getCachePath(), "events.log");
        String queued = new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8);
        assertEquals(2, queued.trim().split("\n").length);
        assertTrue(queued.contains("conference_phone_desktop"));

        StatUtil.pushEvents();
        long end = System.currentTimeMillis() + 60000;
        while (Routes.analyticsEvents.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(2, Routes.analyticsEvents.size());
        JSONObject first = new JSONObject(Routes.analyticsEvents.get(0));
        assertEquals("conference_audio_recording", first.getString("action"));
        assertEquals("cloudmeeting", first.getString("product_type"));
        assertEquals(32, first.getString("device_id").length());
        assertFalse(cache.exists());
    }
}
