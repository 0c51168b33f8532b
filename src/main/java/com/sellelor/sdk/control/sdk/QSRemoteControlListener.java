package com.sellelor.sdk.control.sdk;

/**
 * 遥控SDK回调，由QSRemoteControlSDKImpl在主线程调用
 */
public interface QSRemoteControlListener {
    void onLeave(long leaveReason);

    void onUploadLocalLog(long state);

    void onJoinConferenceWithBoxIdFailed(String failReason);
}
