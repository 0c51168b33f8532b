/* Stand-in for the closed conferencing engine (com.tang.gnettangsdk, a SWIG binding of a native
 * library that cannot be had): a plain in-process engine with the members the project calls. */
package com.tang.gnettangsdk;

/** One shared camera in the conference; "strDevice" is the camera index ("0" = back camera). */
public class IGNetTangVideoInstance {
    private final long userID;
    private String device;

    IGNetTangVideoInstance(long userID, int deviceIndex) {
        this.userID = userID;
        this.device = String.valueOf(deviceIndex);
    }

    public long getVideoUserID() {
        return userID;
    }

    public long getVideoGroupID() {
        return userID;
    }

    public CGNetTangVariant getProperty(String name) {
        CGNetTangVariant v = new CGNetTangVariant();
        if ("strDevice".equals(name)) {
            v.set(device);
        }
        return v;
    }

    void setDevice(int deviceIndex) {
        device = String.valueOf(deviceIndex);
    }
}
