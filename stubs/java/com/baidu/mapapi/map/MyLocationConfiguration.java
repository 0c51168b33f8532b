// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served): how the map shows "my location".
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class MyLocationConfiguration {
    public enum LocationMode { NORMAL, FOLLOWING, COMPASS }

    public final LocationMode locationMode;
    public final boolean enableDirection;
    public final Bitmap customMarker;

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, Bitmap customMarker) {
        this.locationMode = mode;
        this.enableDirection = enableDirection;
        this.customMarker = customMarker;
    }
}
