/*
 * Public contract of the remote-control SDK. An app initializes it with an application, an app key
 * and an environment, then registers QSRemoteControlListener callbacks. It joins a conference
 * either by info or with a box id, and unInitSdk ends the session. In the implementation in this
 * package, most calls do nothing until one of the init methods has run.
 */
package com.sellelor.sdk.control.sdk;

import android.app.Application;
import android.content.Context;

public interface IQSRemoteControlSDK {
    public boolean initSdk(Application application,String appkey, QSRemoteControlSDKConstants.Environment env);

    public boolean unInitSdk();

    public void setUserId(long userId);

    public void addListener(QSRemoteControlListener listener);

    public void removeListener(QSRemoteControlListener listener);

    public void removeAll();

    public int uploadLocalLog();

    public void setLanguage(Context context, QSRemoteControlSDKConstants.Language language);

    public void joinConference(Context context, JoinConferenceInfo info);

    public void joinConference(Context context);

    public boolean initSdkEx(Application application, String appkey, QSRemoteControlSDKConstants.Environment env);

    public void setJoinConferenceParam(String key, String value);

    public void joinConferenceWithBoxId(Context context, JoinConferenceInfo info);
}
