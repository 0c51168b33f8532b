package com.brideria.brightbeacon;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns what BrightBeaconUtil reports of a beacon into the JSON that goes back to the page.
 */
public class BRTBeaconsInfo {

    /** A beacon seen while ranging. */
    public static JSONObject BRTBeaconSCanToJSONOBJ(Bundle data) throws JSONException {
        JSONObject json = BRTBeaconConfigToJSONOBJ(data);
        json.put("rssi", data.getInt("rssi"));
        json.put("name", data.getString("name"));
        return json;
    }

    /** A beacon's settings after they were written. */
    public static JSONObject BRTBeaconConfigToJSONOBJ(Bundle data) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("uuid", data.getString("uuid"));
        json.put("major", String.valueOf(data.getInt("major")));
        json.put("minor", String.valueOf(data.getInt("minor")));
        json.put("macAddress", data.getString("macAddress"));
        json.put("measuredPower", data.getInt("measuredPower"));
        return json;
    }
}
