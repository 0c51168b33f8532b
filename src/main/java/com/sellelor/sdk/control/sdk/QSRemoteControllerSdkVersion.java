/*
 * Holds the SDK build version string that initSdk and initSdkEx pass to the controller.
 */
package com.sellelor.sdk.control.sdk;

/**
 * Description: 遥控SDK版本号
 */
public class QSRemoteControllerSdkVersion {

    public static final String BUILD = "1.0.13";

    public QSRemoteControllerSdkVersion() {

    }
}
