/* Stand-in for the closed conferencing engine (com.tang.gnettangsdk, a SWIG binding of a native
 * library that cannot be had): a plain in-process engine with the members the project calls. */
package com.tang.gnettangsdk;

/** A local camera the engine may capture from. */
public class CameraInfo {
    private int nStatus;
    private String sDeviceId = "";
    CameraInfoArray owner;

    public void setNStatus(int value) {
        nStatus = value;
    }

    public int getNStatus() {
        return nStatus;
    }

    public void setSDeviceId(String value) {
        sDeviceId = value;
    }

    public String getSDeviceId() {
        return sDeviceId;
    }
}
