package com.sellelor.uc.sdk;

/** 分享监听类，用于监听分享可用性
 */
public interface UCShareListener {

    /**
     * 用户无分享权限
     */
    public void onUserInvalid();
}
