/*
 * Builds the JSON request strings the push connection sends: a user check that carries session and
 * user ids, and a heartbeat. Each request has a uri and a request_id, and each method returns ""
 * if building the JSON fails.
 */
package com.sellelor.uc.service.push;

import org.json.JSONObject;

public class Request
{

    /**
     * Single shared instance with no state, so calls from the receive and heartbeat threads do not
     * interfere.
     */
    private static Request instance = new Request();

    public static  Request getInstance()
    {
        return instance;
    }

    public String packUserCheck(String session_id, long user_id)
    {
        try
        {

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("uri", "/user/check");
            // The request_id is the current time in milliseconds as a decimal string, so two
            // requests in the same millisecond share an id.
            jsonObj.put("request_id", String.format("%d", System.currentTimeMillis()));

            JSONObject dataObj = new JSONObject();
            dataObj.put("session_id", session_id);
            dataObj.put("user_id", user_id);

            jsonObj.put("data", dataObj);

            return jsonObj.toString();

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        // An empty string signals failure; sendHeartBeatMsg checks for it.
        return "";
    }

    public String packHeartBeat()
    {
        try
        {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("uri", "/message/heartbeat");
            jsonObj.put("request_id", String.format("%d", System.currentTimeMillis()));

            return jsonObj.toString();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return "";
    }
}
