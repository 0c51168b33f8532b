package com.cydelix.tangmeeting.util.SharedUtil;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydelix.net.http.resp.bean.MeetingInfoResp;
import com.google.gson.Gson;

/**
 * What the meeting SDK keeps between pages and runs: the meeting joined last and the versions of
 * the contact lists fetched from the server.
 */
public class SpfUtil {
    private static final String FILE = "gnet_spf";
    private static SpfUtil instance;
    private final SharedPreferences prefs;

    private SpfUtil(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static synchronized SpfUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SpfUtil(context);
        }
        return instance;
    }

    public void setMeetingInfoData(MeetingInfoResp info) {
        prefs.edit().putString("meetingInfo", info == null ? null : new Gson().toJson(info)).apply();
    }

    public MeetingInfoResp getMeetingInfoData() {
        String json = prefs.getString("meetingInfo", null);
        return json == null ? null : new Gson().fromJson(json, MeetingInfoResp.class);
    }

    public String getContactsVerson() {
        return prefs.getString("contactsVersion", "0");
    }

    public void setContactsVerson(String version) {
        prefs.edit().putString("contactsVersion", version).apply();
    }

    public String getGroupversion() {
        return prefs.getString("groupVersion", "0");
    }

    public void setGroupversion(String version) {
        prefs.edit().putString("groupVersion", version).apply();
    }

    public boolean isNeedPullAddressFromServer() {
        return prefs.getBoolean("needPullAddress", true);
    }

    public void setIsNeedPullAddressFromServer(boolean need) {
        prefs.edit().putBoolean("needPullAddress", need).apply();
    }
}
