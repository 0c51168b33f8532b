package com.cydelix.client.tangsdkwapper;

import com.cydelix.client.callbackBean.CbVideoPropertyChanged;
import com.tang.gnettangsdk.CGNetTangVariant;
import com.tang.gnettangsdk.IGNetTangVideoInstance;
import com.tang.gnettangsdk.IGNetTangVideoSession;
import com.tang.gnettangsdk.IGNetTangVideoSessionSink;

/**
 * Video of the meeting: wraps the engine's video session and passes its events on to the media
 * sinks of MainBusiness. External cameras (ids from IGNetTangVideoSession.EXTERNAL_CAMERA_BASE)
 * get their frames through setExternalData.
 */
public class VideoSession extends IGNetTangVideoSessionSink {
    public static final int EXTERNAL_DEVICE_ID = IGNetTangVideoSession.EXTERNAL_CAMERA_BASE;
    private final IGNetTangVideoSession session;

    public VideoSession(IGNetTangVideoSession session) {
        this.session = session;
        if (session != null) {
            session.setSessionCallback(this);
        }
    }

    public int startPreview(int deviceId, Object window, int fps) {
        return session.startPreview(deviceId, window, fps);
    }

    public void stopPreview(int deviceId) {
        session.StopPreview(deviceId);
    }

    public int startExternalPreview(Object window, int fps) {
        return session.startPreview(EXTERNAL_DEVICE_ID, window, fps);
    }

    public void stopExternalPreview() {
        session.StopPreview(EXTERNAL_DEVICE_ID);
    }

    public int startShare(long userId, int deviceId, long width, long height) {
        return session.startShare(userId, deviceId, width, height);
    }

    public void stopShare(long userId, int deviceId) {
        session.StopShare(userId, deviceId);
    }

    public int resetRenderWindowLocal(int deviceId, Object window, int scale) {
        return session.ResetRenderWindowLocal(deviceId, window, scale);
    }

    public int startView(long userId, Object window, int scale) {
        return session.startView(userId, window, scale);
    }

    public int stopView(long userId) {
        return session.stopView(userId);
    }

    public int setExternalData(int length, byte[] data, int width, int height, int format) {
        return session.setExternalData(length, data, width, height, format);
    }

    @Override
    public void onVideoInstanceAdded(IGNetTangVideoInstance videoInstance) {
        MainBusiness.getInstance().onVideoShareChanged(videoInstance.getVideoUserID(), true);
        MainBusiness.getInstance().broadcastMedia("onCbVideoInstanceAdded", videoInstance.getVideoUserID());
    }

    @Override
    public void onVideoInstanceRemoved(IGNetTangVideoInstance videoInstance) {
        MainBusiness.getInstance().onVideoShareChanged(videoInstance.getVideoUserID(), false);
        MainBusiness.getInstance().broadcastMedia("onCbVideoInstanceRemoved", videoInstance.getVideoUserID());
    }

    @Override
    public void onVideoInstancePropertyChanged(String property, CGNetTangVariant oldValue, CGNetTangVariant newValue, IGNetTangVideoInstance videoInstance) {
        MainBusiness.getInstance().broadcastMedia("onCbVideoInstancePropertyChanged",
                new CbVideoPropertyChanged(property, videoInstance.getVideoUserID(), oldValue.getUintVal(), newValue.getUintVal()));
    }
}
