/*
 * Receives the JSON array built for each non-empty ranging result from BTModule.
 */
package com.brideria.bluetooth;

import org.json.JSONArray;

public interface BTInfoCallback {
    void callback(JSONArray infos_jsarr);
}
