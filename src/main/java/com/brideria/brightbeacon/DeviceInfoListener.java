/*
 * Callback through which the beacon helpers hand back results as JSON, or null on failure.
 */
package com.brideria.brightbeacon;

import org.json.JSONObject;

public interface DeviceInfoListener {

    void onResult(JSONObject jsonObject);

}
