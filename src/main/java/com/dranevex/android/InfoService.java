package com.dranevex.android;

import android.app.IntentService;
import android.content.Intent;

/**
 * Records what LogAgent hands it (device info, an input, the environment, a risk check) in the
 * usage log, off the main thread.
 */
public class InfoService extends IntentService {

    public InfoService() {
        super("InfoService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String tag = intent.getStringExtra("info_tag");
        String value = intent.getStringExtra("input") != null ? intent.getStringExtra("input") : intent.getStringExtra("other");
        String json = "{" + Config.quotedPair("info.type", tag) + "," + Config.quotedPair("info.val", value == null ? "" : value)
                + ",\"info.tm\":" + System.currentTimeMillis() + "}";
        EventApi.insert(getApplicationContext(), "insert into events(data,created_at) values(?,?)",
                json, System.currentTimeMillis());
    }
}
