/*
 * Plain record of an account that has logged in before: account name, avatar, login times, the
 * site and server it used, password, phone number and a confirmation flag. The fields are public
 * and set directly. toString includes every field except password.
 */
package com.sellelor.uc.biz.settings;

/**
 * 历史帐号信息.
 */
public class HistoryAccount {
    /** 用户账号 */
    public String userAccount;
    /** 头像URL */
    public String avatarUrl;
    /** 存放登录时间 */
    public long loginTime;

    /** 存放SiteId */
    public int siteId;

    /** 存放siteUrl */
    public String siteUrl;

    /** 存放customCode */
    public String customCode;
    
    /** 存放serverUrl */
    public String serverUrl;

    /** 存放serverIP */
    public String serverIP;
    
    /** 密码 */
    public String password;
    
    public String phoneNumber;

    public boolean isConfirmed;

    /** 上一次手动登录时间 */
    public long lastManualLoginTime;

    @Override
    public String toString() {
        return "HistoryAccount{" +
                "userAccount='" + userAccount + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", loginTime=" + loginTime +
                ", siteId=" + siteId +
                ", siteUrl='" + siteUrl + '\'' +
                ", customCode='" + customCode + '\'' +
                ", serverUrl='" + serverUrl + '\'' +
                ", serverIP='" + serverIP + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", isConfirmed=" + isConfirmed +
                ", lastManualLoginTime=" + lastManualLoginTime +
                '}';
    }
}
