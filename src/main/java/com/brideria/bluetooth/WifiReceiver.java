/*
 * Handles the Wi-Fi broadcasts BTWebView registers for and reports to its WIFIInfoCallback only
 * when Wi-Fi is switched off; other changes are just logged. Exceptions during handling are caught
 * and logged, so none propagate out of onReceive.
 */
package com.brideria.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import org.json.JSONObject;

public class WifiReceiver extends BroadcastReceiver {

    private WIFIInfoCallback wifiInfoCallback;

    public WifiReceiver(WIFIInfoCallback wifiInfoCallback) {
        this.wifiInfoCallback = wifiInfoCallback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // A missing state extra defaults to disabled, so it is reported like a real
                // switch-off with {"errorCode":"0"}.
                int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                if (wifistate == WifiManager.WIFI_STATE_DISABLED) {
                    Log.e("WifiManager", "wifi不可用");
                    JSONObject wifiInfo = new JSONObject();
                    wifiInfo.put("errorCode", "0");
                    wifiInfoCallback.wifiCallback(wifiInfo);
                } else if (wifistate == WifiManager.WIFI_STATE_ENABLED) {
                    Log.e("WifiManager", "wifi可用");
                }

            }
            // Network connect and disconnect are only logged; a missing network info extra throws
            // inside the try and is logged. Connectivity broadcasts match neither branch and do
            // nothing.
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                NetworkInfo.State netState = networkInfo.getState();
                if (netState == NetworkInfo.State.DISCONNECTED) {
                    Log.e("WifiManager", "wifi未连接");
                } else if (netState == NetworkInfo.State.CONNECTED) {
                    Log.e("WifiManager", "wifi已经连接");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("WifiManager", "Exception==" + e.toString());
        }

    }
}
