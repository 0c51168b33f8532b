// Stand-in for the Baidu map SDK (com.baidu.mapapi, not served): the map controller. It keeps the
// state the app sets (type, status, my-location data); no tiles are drawn.
package com.baidu.mapapi.map;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MyLocationConfiguration myLocationConfiguration;
    private MapStatus mapStatus;

    public void setMapType(int mapType) { this.mapType = mapType; }
    public int getMapType() { return mapType; }
    public void setMyLocationEnabled(boolean enabled) { this.myLocationEnabled = enabled; }
    public boolean isMyLocationEnabled() { return myLocationEnabled; }
    public void setMyLocationData(MyLocationData data) { this.myLocationData = data; }
    public MyLocationData getLocationData() { return myLocationData; }
    public void setMyLocationConfigeration(MyLocationConfiguration configuration) { this.myLocationConfiguration = configuration; }
    public MyLocationConfiguration getLocationConfigeration() { return myLocationConfiguration; }
    public void setMapStatus(MapStatusUpdate update) {
        if (update != null) {
            mapStatus = update.status;
        }
    }
    public MapStatus getMapStatus() { return mapStatus; }
}
