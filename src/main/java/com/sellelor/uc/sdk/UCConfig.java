/*
 * Holds the options supplied when initializing the SDK: server domain, scheme, debug mode, log
 * path, phone number, country code and notification switches. UCCommonClient.initAfterLogin reads
 * isBJCG and serverDomain to decide whether to rewrite server addresses. It passes a non-empty
 * phone number and country code to the settings manager. Serializable lets the object travel in
 * serialized form.
 */
package com.sellelor.uc.sdk;

import java.io.Serializable;

/**
 * 初始化UC的配置信息 <br>
 */
public class UCConfig implements Serializable {

    private String serverDomain;
    private String scheme;
    private boolean isDebug;
    //UC sdk log path
    private String logPath;
    private String phoneNumber;
    private String countryCode;

    /**
     * Public field read directly by initAfterLogin; together with a non-empty serverDomain it
     * turns on the address rewrite.
     */
    public boolean isBJCG;

    /**
     * The four notification switches start as true, while the other fields start as null or false
     * until set.
     */
    private boolean appMsgNotify = true;
    private boolean commonMsgNotify = true;
    private boolean needSound = true;
    private boolean needVibrator = true;

    public void setLogPath(String path) {
        logPath = path;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setDebugMode(boolean isDebug) {
        this.isDebug = isDebug;
    }

    public String getLogPath() {
        return logPath;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean isDebugMode() {
        return isDebug;
    }

    public String getScheme() {
        return scheme;
    }

    private void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getServerDomain() {
        return serverDomain;
    }

    public void setServerDomain(String serverDomain) {
        this.serverDomain = serverDomain;
    }

    public boolean isAppMsgNotify() {
        return appMsgNotify;
    }

    public void setAppMsgNotify(boolean appMsgNotify) {
        this.appMsgNotify = appMsgNotify;
    }

    public boolean isCommonMsgNotify() {
        return commonMsgNotify;
    }

    public void setCommonMsgNotify(boolean commonMsgNotify) {
        this.commonMsgNotify = commonMsgNotify;
    }

    public boolean isNeedSound() {
        return needSound;
    }

    public void setNeedSound(boolean needSound) {
        this.needSound = needSound;
    }

    public boolean isNeedVibrator() {
        return needVibrator;
    }

    public void setNeedVibrator(boolean needVibrator) {
        this.needVibrator = needVibrator;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
