/*
 * Listener for Wi-Fi results as JSON; BTWebView implements it.
 */
package com.brideria.bluetooth;

import org.json.JSONObject;

public interface WIFIInfoCallback{
    public void wifiCallback(JSONObject wifiInfo); //需要实现的方法，最后会调用代理者的这个方法

}
