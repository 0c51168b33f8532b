// Stand-in for the Baidu location SDK (com.baidu.location, not served): the request options the
// app sets; the stand-in client reads the address and POI switches.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    LocationMode mode = LocationMode.Hight_Accuracy;
    String coorType = "bd09ll";
    String addrType;
    boolean openGps;
    boolean needAddress;
    boolean needDescribe;
    boolean needPoiList;
    boolean locationNotify;
    boolean ignoreKillProcess;
    boolean simulateGps;

    public void setLocationMode(LocationMode mode) { this.mode = mode; }
    public void setCoorType(String coorType) { this.coorType = coorType; }
    public void setAddrType(String addrType) {
        this.addrType = addrType;
        needAddress = "all".equals(addrType);
    }
    public void setOpenGps(boolean openGps) { this.openGps = openGps; }
    public void setIsNeedAddress(boolean needAddress) { this.needAddress = needAddress; }
    public void setIsNeedLocationDescribe(boolean needDescribe) { this.needDescribe = needDescribe; }
    public void setIsNeedLocationPoiList(boolean needPoiList) { this.needPoiList = needPoiList; }
    public void setLocationNotify(boolean locationNotify) { this.locationNotify = locationNotify; }
    public void setIgnoreKillProcess(boolean ignoreKillProcess) { this.ignoreKillProcess = ignoreKillProcess; }
    public void setEnableSimulateGps(boolean simulateGps) { this.simulateGps = simulateGps; }
}
