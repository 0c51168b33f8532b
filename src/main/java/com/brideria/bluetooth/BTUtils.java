/*
 * Stateless helpers that report Bluetooth, GPS and Wi-Fi state, build AltBeacon regions from
 * string identifiers, turn ranged beacons and regions into JSON or map payloads, and call a named
 * JavaScript function in a WebView.
 */
package com.brideria.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.webkit.WebView;

import java.util.Collection;
import java.util.HashMap;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BTUtils {

  /**
   * False both on devices with no Bluetooth adapter and when the adapter is switched off.
   */
  public static boolean bluetoothEnabled() {
    return isBluetoothSupported() && isBluetoothEnabled();
  }

  private static boolean isBluetoothSupported() {
    return BluetoothAdapter.getDefaultAdapter() != null;
  }

  private static boolean isBluetoothEnabled() {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    return (adapter != null && adapter.isEnabled());
  }

  public static boolean GPSEnabled(Context context){
      LocationManager locationManager
              = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
      // Only the GPS provider is checked, so location served only by the network provider still
      // returns false.
      return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
  }

  public static Region createRegion(String identifier, String uuid) {
    // A null uuid leaves id1 unset, which gives a region matching any beacon; major and minor are
    // always left open here.
    Identifier id1 = uuid == null ? null : Identifier.parse(uuid);
    return new Region(identifier, id1, null, null);
  }

  /**
   * Arguments come minor before major, but Region takes major as id2 and minor as id3, so callers
   * must follow this parameter order.
   */
  public static Region createRegion(String identifier, String uuid, int minor, int major) {
    Identifier id1 = uuid == null ? null : Identifier.parse(uuid);
    return new Region(identifier, id1, Identifier.fromInt(major), Identifier.fromInt(minor));
  }

  /**
   * One object per beacon; a JSONException on any field leaves that object partly filled, but it
   * is still added to the array.
   */
  public static JSONArray createRangingResponse(Collection<Beacon> beacons) {
    JSONArray beaconArray = new JSONArray();
    for (Beacon beacon : beacons) {
      JSONObject beaconObj = new JSONObject();
      try {
        beaconObj.put("name", beacon.getBluetoothName());
        beaconObj.put("uuid", beacon.getId1().toString());
        beaconObj.put("major", beacon.getId2().toInt());
        beaconObj.put("minor", beacon.getId3().toInt());
        beaconObj.put("rssi", beacon.getRssi());
        beaconObj.put("distance", beacon.getDistance());
        beaconObj.put("proximity", getProximity(beacon.getDistance()));
        beaconObj.put("macAddress",beacon.getBluetoothAddress());
      } catch (JSONException e) {
        e.printStackTrace();
      }
      beaconArray.put(beaconObj);
    }
    return beaconArray;
  }

  public static HashMap createMonitoringResponse(Region region) {
    HashMap response = new HashMap();
    response.put("identifier", region.getUniqueId());
    response.put("uuid", region.getId1().toString());
    response.put("major", region.getId2() != null ? region.getId2().toInt() : 0);
    response.put("minor", region.getId3() != null ? region.getId3().toInt() : 0);
    return response;
  }

  /**
   * Buckets the estimated distance in metres: -1.0 gives "unknown", 0.5 gives "immediate", 2.0
   * gives "near", and 3.0 gives "far" because the bound is strict.
   */
  private static String getProximity(double distance) {
    if (distance == -1.0) {
      return "unknown";
    } else if (distance < 1) {
      return "immediate";
    } else if (distance < 3) {
      return "near";
    } else {
      return "far";
    }
  }

    /**
     * 判断WiFi是否已开启
     */
    public static boolean isWifiEnable(Context context){
        return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
    }

  /**
   * send information to Html
   */
  public static void sendMessage(WebView webview, String eventname, Object userinfor) {
    // Nothing is loaded when eventname is null or empty; userinfor is joined in by its toString,
    // so a JSONArray printing [1] with eventname "onInfo" yields
    // javascript:onInfo(JSON.stringify([1])).
    String function = "";
    if (eventname != null && eventname.length() > 0) {
      function = "javascript:" + eventname + "(" + "JSON.stringify(" + userinfor + ")" + ")";
      Log.d("BTWebView","function=="+function);
      webview.loadUrl(function);
    }
  }
}
