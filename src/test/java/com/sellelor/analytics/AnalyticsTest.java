package com.sellelor.analytics;

import com.sellelor.analytics.qsanalytics.QSAnalytics;
import com.sellelor.analytics.util.path.PathUtil;
import com.sellelor.base.local.ContextHolder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import standin.StandInRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import standin.im.ImServer;
import standin.im.lib.Routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Analytics: events are queued in the offline cache file and sent in one batch by
 * postHistoryLog (to the upload stand-in the setting analytics.server points at).
 */
@RunWith(StandInRunner.class)
public class AnalyticsTest {

    @Test
    public void eventsAreQueuedThenSentAsOneBatch() throws Exception {
        // as the task SDK's start does (TaskAPI.initApplication)
        ContextHolder.init(RuntimeEnvironment.getApplication());
        ImServer.start();
        Routes.analyticsBatches.clear();
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "conference_audio_recording");
        params.put("product_type", "cloudmeeting");
        QSAnalytics.getInstance().onEvent("conference_audio_recording", params);
        params.put("action", "conference_join");
        QSAnalytics.getInstance().onEvent("conference_join", params);

        File cache = new File(PathUtil.getInstance().getCachePath(), "events.log");
        String queued = new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8);
        assertEquals(2, queued.trim().split("\n").length);
        assertTrue(queued.contains("conference_join"));

        QSAnalytics.getInstance().postHistoryLog();
        long end = System.currentTimeMillis() + 10000;
        while (Routes.analyticsBatches.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        JSONObject batch = new JSONObject(Routes.analyticsBatches.get(0));
        JSONArray events = batch.getJSONArray("events");
        assertEquals(2, events.length());
        assertEquals("conference_audio_recording", ((JSONObject) events.get(0)).getString("action"));
        assertEquals(32, batch.getString("device_id").length());
        assertFalse(cache.exists());
    }
}
