/*
 * Reads the current Wi-Fi connection and reports it as JSON to a single registered
 * WIFIInfoCallback, through one lazily created shared instance. setWifiCallback must be called
 * before getWifiConnectionInfo, since the result is delivered only through that listener.
 */
package com.brideria.bluetooth;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.json.JSONException;
import org.json.JSONObject;

public class WIFIModule {

    private static WIFIModule wifiModule;

    private WIFIModule() {
    }

    public static WIFIModule getInstance() {
        if (null == wifiModule) {
            wifiModule = new WIFIModule();
        }
        return wifiModule;
    }


    public void getWifiConnectionInfo(Context context) {
        // When Wi-Fi is off, no callback is made at all.
        if (BTUtils.isWifiEnable(context)) {
            WifiManager mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(context.WIFI_SERVICE);

            WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
            JSONObject wifiInfo = new JSONObject();
            // Missing connection info or BSSID is reported as {"errorCode":"0"}, the same shape
            // WifiReceiver sends when Wi-Fi turns off.
            if (mWifiInfo == null || mWifiInfo.getBSSID() == null) {
                try {
                    wifiInfo.put("errorCode", "0");
                    wifiInfoCallback.wifiCallback(wifiInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                try {
                    wifiInfo.put("bssid", mWifiInfo.getBSSID());
                    String ssid = mWifiInfo.getSSID();
                    // Android wraps UTF-8 SSIDs in double quotes; a quoted Office becomes Office,
                    // while an unquoted name passes unchanged.
                    if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                        ssid = ssid.substring(1, ssid.length() - 1);
                    }
                    wifiInfo.put("ssid", ssid);
                    wifiInfoCallback.wifiCallback(wifiInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private WIFIInfoCallback wifiInfoCallback;

    /**
     * Replaces the single listener; only the most recent caller receives results.
     */
    public void setWifiCallback(WIFIInfoCallback wifiInfoCallback) {
        this.wifiInfoCallback = wifiInfoCallback;
    }
}
