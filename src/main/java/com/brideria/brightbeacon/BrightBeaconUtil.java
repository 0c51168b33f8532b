package com.brideria.brightbeacon;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brtbeacon.sdk.BRTBeacon;
import com.brtbeacon.sdk.BRTBeaconManager;

import org.json.JSONObject;

import java.util.List;

/**
 * Looks for one beacon with the BrightBeacon SDK and tells the handler: START (7) with the
 * beacon's data and the beacon itself when it is seen, SUCCESS (3) with its new settings once
 * setInfo's values are written to it, FAIL (4) when that fails. Type 2 and 4 look for the given
 * uuid (type 2 also for major and minor), type 3 takes the first beacon seen.
 */
public class BrightBeaconUtil {

    private static final int SUCCESS = 3;
    private static final int FAIL = 4;
    private static final int START = 7;

    private final Handler handler;
    private final int major;
    private final int minor;
    private final String uuid;
    private final int type;
    private final String decryptKey;
    private final BRTBeaconManager manager;
    private JSONObject info;
    private boolean found;

    public BrightBeaconUtil(Context context, Handler handler, int major, int minor, String uuid, String mac, int type) {
        this(context, handler, major, minor, uuid, mac, type, null);
    }

    public BrightBeaconUtil(Context context, Handler handler, int major, int minor, String uuid, String mac, int type, String decryptKey) {
        this.handler = handler;
        this.major = major;
        this.minor = minor;
        this.uuid = uuid;
        this.type = type;
        this.decryptKey = decryptKey;
        this.manager = BRTBeaconManager.getInstance(context);
    }

    private boolean matches(BRTBeacon beacon) {
        if (type == 3) {
            return true;
        }
        if (!uuid.equalsIgnoreCase(beacon.getUuid())) {
            return false;
        }
        return type != 2 || (beacon.getMajor() == major && beacon.getMinor() == minor);
    }

    public void startRanging() {
        found = false;
        manager.startRanging(new BRTBeaconManager.RangingListener() {
            @Override
            public void onBeaconsDiscovered(List<BRTBeacon> beacons) {
                for (BRTBeacon beacon : beacons) {
                    if (!found && matches(beacon)) {
                        found = true;
                        Message message = handler.obtainMessage(START, beacon);
                        message.setData(toBundle(beacon));
                        handler.sendMessage(message);
                    }
                }
            }
        });
    }

    public void stopRanging() {
        manager.stopRanging();
    }

    public BrightBeaconUtil setInfo(JSONObject info) {
        this.info = info;
        return this;
    }

    /** Writes setInfo's uuid, major and minor (the beacon's own where one is missing). */
    public void connect(String password, BRTBeacon beacon) {
        if (info == null) {
            handler.sendEmptyMessage(FAIL);
            return;
        }
        String newUuid = info.optString("uuid", beacon.getUuid()).replace("-", "").toUpperCase();
        int newMajor = info.optInt("major", beacon.getMajor());
        int newMinor = info.optInt("minor", beacon.getMinor());
        manager.writeConfig(beacon, newUuid, newMajor, newMinor, new BRTBeaconManager.WriteCallback() {
            @Override
            public void onWritten(BRTBeacon written, boolean success) {
                if (success) {
                    Message message = handler.obtainMessage(SUCCESS, written);
                    message.setData(toBundle(written));
                    handler.sendMessage(message);
                } else {
                    handler.sendEmptyMessage(FAIL);
                }
            }
        });
    }

    public void disconnect() {
        manager.stopRanging();
    }

    private static Bundle toBundle(BRTBeacon beacon) {
        Bundle bundle = new Bundle();
        bundle.putString("uuid", beacon.getUuid());
        bundle.putInt("major", beacon.getMajor());
        bundle.putInt("minor", beacon.getMinor());
        bundle.putString("macAddress", beacon.getMacAddress());
        bundle.putString("name", beacon.getName());
        bundle.putInt("measuredPower", beacon.getMeasuredPower());
        bundle.putInt("rssi", beacon.getRssi());
        return bundle;
    }
}
