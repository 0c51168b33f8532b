// Stand-in for the BrightBeacon SDK (com.brtbeacon.sdk, not served; a device SDK is not rebuilt):
// one beacon as an iBeacon advertisement shows it.
package com.brtbeacon.sdk;

public class BRTBeacon {

    private String uuid;
    private int major;
    private int minor;
    private final String macAddress;
    private final String name;
    private final int measuredPower;
    private final int rssi;

    public BRTBeacon(String uuid, int major, int minor, String macAddress, String name, int measuredPower, int rssi) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.macAddress = macAddress;
        this.name = name;
        this.measuredPower = measuredPower;
        this.rssi = rssi;
    }

    /** Upper-case hex without dashes. */
    public String getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getName() {
        return name;
    }

    public int getMeasuredPower() {
        return measuredPower;
    }

    public int getRssi() {
        return rssi;
    }

    void set(String uuid, int major, int minor) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
    }
}
