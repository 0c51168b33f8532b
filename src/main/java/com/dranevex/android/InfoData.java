package com.dranevex.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * What the usage log says about the app, the user and the device in the head of every batch.
 */
public class InfoData {

    public static String id;
    public static String channelId;
    public static String tdid;
    public static String separator;
    public static String appId;
    public static String extraInfo;
    public static String sessionId;
    public static double longitude;
    public static double latitude;
    public static String generalHeader;

    public static void setLocation(double longitude, double latitude) {
        InfoData.longitude = longitude;
        InfoData.latitude = latitude;
    }

    public static void updateGeneralHeader(Context context) {
        generalHeader = "{" + Config.quotedPair("appId", appId) + "," + Config.quotedPair("id", id) + ","
                + Config.quotedPair("channel", channelId == null ? getChannel(context) : channelId) + ","
                + Config.quotedPair("tdid", tdid) + "," + Config.quotedPair("session", sessionId) + ","
                + Config.quotedPair("user", extraInfo) + "," + Config.quotedPair("model", Build.MODEL) + "}";
    }

    /** The app's distribution channel: the manifest meta-data "CHANNEL", or "" when there is none. */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("CHANNEL") != null) {
                return String.valueOf(info.metaData.get("CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
