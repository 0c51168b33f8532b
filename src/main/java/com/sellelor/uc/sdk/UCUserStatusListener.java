/*
 * Host callback registered through UCSDK.addUserStatusListener, stored on the application object.
 */
package com.sellelor.uc.sdk;

/**
 * @desc 用户状态监听类
 */
public interface UCUserStatusListener {

    public void onSessionInvalid();
}
