package com.sellelor.analytics.qsanalytics;

import android.content.Context;
import android.util.Log;

import com.sellelor.analytics.qsanalytics.offline.OffLineFileUtil;
import com.sellelor.analytics.qsanalytics.offline.UploadHistoryLog;
import com.sellelor.analytics.util.http.HttpCallback;
import com.sellelor.analytics.util.http.HttpMethodUtil;
import com.sellelor.analytics.util.http.OkHttpVersion;
import com.sellelor.analytics.util.info.DeviceIdFileUtil;
import com.sellelor.analytics.util.path.PathUtil;
import com.sellelor.base.local.ContextHolder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Analytics client. onEvent(action, params) queues an event in the offline cache file
 * ({"activityInfo": params}, one per Constants.fileSep); postHistoryLog() sends the queued events
 * in one batch (UploadHistoryLog), and a batch that fails goes back into the queue.
 */
public class QSAnalytics {
    private static final String TAG = "QsAnalyticsAgent";
    private static final String CACHE_FILE_NAME = "events.log";
    private static final String KEY_ACTIVITY_INFO = "activityInfo";

    private static QSAnalytics instance;

    private OkHttpVersion httpVersion = OkHttpVersion.OKHTTP_3;

    private QSAnalytics() {
    }

    public static synchronized QSAnalytics getInstance() {
        if (instance == null) {
            instance = new QSAnalytics();
        }
        return instance;
    }

    public OkHttpVersion getHttpVersion() {
        return httpVersion;
    }

    private Context getContext() {
        return ContextHolder.getContext();
    }

    private String getCacheFile() {
        return PathUtil.getInstance().getCachePath() + CACHE_FILE_NAME;
    }

    /**
     * Queues one event.
     */
    public void onEvent(String action, Map<String, String> params) {
        try {
            JSONObject event = new JSONObject();
            event.put(KEY_ACTIVITY_INFO, new JSONObject(params));
            appendToCache(event.toString() + Constants.fileSep);
            if (Constants.DebugEnabled) {
                Log.d(TAG, "onEvent: " + action);
            }
        } catch (JSONException e) {
            Log.e(TAG, "onEvent: " + action, e);
        }
    }

    /**
     * Sends the queued events, in the background.
     */
    public void postHistoryLog() {
        new UploadHistoryLog(getContext(), getCacheFile()).start();
    }

    /**
     * Sends a batch of events (their activityInfo objects).
     */
    public void onEvent(final JSONArray events) {
        JSONObject body = new JSONObject();
        try {
            body.put("device_id", DeviceIdFileUtil.getId());
            body.put("events", events);
        } catch (JSONException e) {
            Log.e(TAG, "onEvent: batch", e);
            return;
        }
        HttpMethodUtil.getInstance().doPostEvent(body.toString(), new HttpCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "onEvent: " + events.length() + " events sent");
            }

            @Override
            public void onFail(String msg) {
                Log.w(TAG, "onEvent: send failed, events queued again: " + msg);
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < events.length(); i++) {
                    JSONObject event = new JSONObject();
                    try {
                        event.put(KEY_ACTIVITY_INFO, events.get(i));
                    } catch (JSONException e) {
                        continue;
                    }
                    sb.append(event.toString()).append(Constants.fileSep);
                }
                appendToCache(sb.toString());
            }
        });
    }

    private void appendToCache(String text) {
        ReentrantReadWriteLock rwl = OffLineFileUtil.getRwl();
        rwl.writeLock().lock();
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(getCacheFile(), true);
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            Log.e(TAG, "appendToCache", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "appendToCache", e);
                }
            }
            rwl.writeLock().unlock();
        }
    }
}
