/*
 * Records how one calendar event was synced: its source type, sync time, external id and both
 * server and local event ids. It can be built from values or from a JSONObject and written back
 * with toJson. CalendarSyncTask creates one after a conference is created from an external
 * calendar event, with the new server id as eventId and the earlier id as localEventId.
 */
package com.sellelor.uc.biz.settings;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarEventSyncInfo {
    public int sourceType = 0;
    public long syncTime;
    public String externalId = null; // eventExternalId
    public long eventId = -1;
    public long localEventId = -1; // eventId of local.

    /**
     * constructor.
     */
    public CalendarEventSyncInfo(int sourceType, long syncTime, String externalId, long eventId) {
        this.sourceType = sourceType;
        this.syncTime = syncTime;
        this.externalId = externalId;
        this.eventId = eventId;
        this.localEventId = eventId;
    }

    public CalendarEventSyncInfo(int sourceType, long syncTime, String externalId, long eventId, long localEventId) {
        this.sourceType = sourceType;
        this.syncTime = syncTime;
        this.externalId = externalId;
        this.eventId = eventId;
        this.localEventId = localEventId;
    }

    /**
     * constructor.
     */

    public CalendarEventSyncInfo(long syncTime, String externalId, long eventId) {
        // sourceType keeps its default of 0.
        this.syncTime = syncTime;
        this.externalId = externalId;
        this.eventId = eventId;
        this.localEventId = eventId;

    }

    /**
     * constructor.
     */
    public CalendarEventSyncInfo(JSONObject json) {
        // A null json leaves the field defaults, so eventId and localEventId stay -1; missing keys
        // instead give 0 for numbers and an empty string for externalId.
        if (json != null) {
            this.sourceType = json.optInt("sourceType");
            this.syncTime = json.optLong("syncTime");
            this.externalId = json.optString("externalId");
            this.eventId = json.optLong("eventId");
            this.localEventId = json.optLong("localEventId");
        }
    }

    /**
     * convert to json.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // Numbers are written as strings; optInt and optLong in the JSON constructor parse
            // numeric strings, so a toJson result can be read back.
            json.put("sourceType", sourceType + "");
            json.put("syncTime", syncTime + "");
            json.put("externalId", externalId);
            json.put("eventId", eventId + "");
            json.put("localEventId", localEventId + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;

    }

    /**
     * judge whether the externalID is set (neither null nor the text "null").
     */
    public boolean hasExternalId() {
        // Treats the literal text "null", in any case, the same as a null reference.
        if (externalId == null || "null".equalsIgnoreCase(externalId)) {
            return false;
        }
        return true;

    }
}
