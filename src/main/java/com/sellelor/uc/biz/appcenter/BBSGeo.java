/*
 * Holds a serializable geographic point with latitude, longitude, an address and a uid. The
 * coordinates are 0.0 until set, and toString prints all four fields.
 */
package com.sellelor.uc.biz.appcenter;

import java.io.Serializable;

public class BBSGeo implements Serializable {

    public String uid;

    public double latitude;

    public double longitude;

    public String address;

    @Override
    public String toString() {
        return "BBSGeo{" +
            "uid='" + uid + '\'' +
            ", latitude=" + latitude +
            ", longitude=" + longitude +
            ", address='" + address + '\'' +
            '}';
    }
}
