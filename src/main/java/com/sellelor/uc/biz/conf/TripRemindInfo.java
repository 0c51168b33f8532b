package com.sellelor.uc.biz.conf;

/**
 * 出行提醒可返回的信息，目前仅有一种：一个地点到另外一个地点的时间
 * */
public class TripRemindInfo
{

    /**
     * 起始点纬度
     * */
    public double originLat;
    
    /**
     * 起始点经度
     * */
    public double originLng;
    
    /**
     * 起始点描述
     * */
    public String originDesc = "";
    
    /**
     * 终点纬度
     * */
    public double destLat;
    
    /**
     * 终点经度
     * */
    public double destLng;
    
    /**
     * 终点描述
     * */
    public String destDesc = "";
    
    /**
     * 从起始点到目的点的时间
     * */
    public long duration;

}
