/*
 * Describes a calendar account binding and which device it belongs to. A binding is local when
 * deviceId equals the value from DeviceUtil.getClientID(). The account details live in the
 * accountIdentify JSON string, which each getter parses again on every call.
 */
package com.sellelor.uc.biz.settings;

import com.sellelor.uc.R;
import com.sellelor.uc.base.util.DeviceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarBindInfo {
    public long uid;
    public String accountIdentify;
    public long calId;//日历Id
    public String deviceId;
    public String type;
    private boolean isBind;

    public CalendarBindInfo(boolean isBind) {
        // -1 marks that no calendar id has been set yet.
        calId = -1;
        this.isBind = isBind;
    }

    public boolean isLocal() {
        return (deviceId != null && deviceId.equals(
                DeviceUtil.getClientID()));
    }

    public int getDescResId() {
        if (isLocal()) {
            return R.string.setting_base_calendar_setting_local_bind;
        } else {
            return R.string.setting_base_calendar_setting_remote_bind;
        }
    }

    public String getBindTitle() {
        // Malformed JSON in accountIdentify is logged and yields null; a well-formed object
        // without the key yields an empty string from optString. getBindSrcId and getBindCalId
        // behave the same way.
        try {
            JSONObject json = new JSONObject(accountIdentify);
            return json.optString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }

    public String getBindSrcId() {
        try {
            JSONObject json = new JSONObject(accountIdentify);
            return json.optString("sourceId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }

    public String getBindCalId() {
        try {
            JSONObject json = new JSONObject(accountIdentify);
            return json.optString("calendarId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True only when the binding flag is set and the device matches; isLocal alone ignores the
     * flag.
     */
    public boolean isLocalBind() {
        return isBind && isLocal();
    }
}
