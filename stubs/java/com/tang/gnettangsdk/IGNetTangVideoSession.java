/* Stand-in for the closed conferencing engine (com.tang.gnettangsdk, a SWIG binding of a native
 * library that cannot be had): a plain in-process engine with the members the project calls. */
package com.tang.gnettangsdk;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Video of one participant: the cameras it may share (updateCameraInfo), its previews, the videos
 * it views. Sharing a camera adds a video instance that every participant is told about. The
 * stand-in renders nothing into the windows it is given.
 */
public class IGNetTangVideoSession extends IGNetTangBaseSession {
    /** Camera ids from this one on are external cameras, fed through setExternalData. */
    public static final int EXTERNAL_CAMERA_BASE = 1000;
    IGNetTangVideoSessionSink sink;
    private final List<String> cameras = new ArrayList<>();
    private final Set<Long> viewing = new HashSet<>();
    private final Set<Integer> previews = new HashSet<>();
    private byte[] externalData;
    private int externalWidth;
    private int externalHeight;

    IGNetTangVideoSession(int sessionID, IGNetTangConference conf) {
        super(sessionID, conf);
    }

    public void setSessionCallback(IGNetTangVideoSessionSink sink) {
        this.sink = sink;
    }

    /** first is the first element of a CameraInfoArray of count cameras. */
    public int updateCameraInfo(CameraInfo first, long count) {
        cameras.clear();
        CameraInfoArray all = first.owner;
        for (int i = 0; i < count; i++) {
            CameraInfo c = all != null && i < all.items.length ? all.items[i] : (i == 0 ? first : null);
            if (c != null) {
                cameras.add(c.getSDeviceId());
            }
        }
        return 0;
    }

    public long getCameraCount() {
        return cameras.size();
    }

    public String GetCameraName(int nID) {
        return nID >= 0 && nID < cameras.size() ? "camera " + cameras.get(nID) : "";
    }

    public int ChangeCameraOrientation(int nID, int nOrientation) {
        return nID >= 0 && nID < cameras.size() ? 0 : -1;
    }

    public int ResetRenderWindowLocal(int cameraId, Object window, int scale) {
        return 0;
    }

    public int ResetRenderWindowRemote(long userId, Object window, int scale) {
        return viewing.contains(userId) ? 0 : -1;
    }

    public int startPreview(int cameraID, Object window, int scale) {
        if (cameraID < 0 || (cameraID >= cameras.size() && cameraID < EXTERNAL_CAMERA_BASE)) {
            return -1;
        }
        previews.add(cameraID);
        return 0;
    }

    public int StopPreview(int cameraID) {
        return previews.remove(cameraID) ? 0 : -1;
    }

    public int startView(long userId, Object window, int scale) {
        if (!conf.isJoined() || !conf.room.videos.containsKey(userId)) {
            return -1;
        }
        viewing.add(userId);
        return 0;
    }

    public int stopView(long userId) {
        return viewing.remove(userId) ? 0 : -1;
    }

    /** Shares camera cameraIndex of userId (the participant itself). */
    public int startShare(long userId, int cameraIndex, long width, long height) {
        if (!conf.isJoined() || userId != conf.myself.getUserID()) {
            return -1;
        }
        if (conf.room.videos.containsKey(userId)) {
            return 0;
        }
        conf.room.setUserProperty(conf.myself, "videoShareStatus", 1);
        conf.room.addVideo(new IGNetTangVideoInstance(userId, cameraIndex));
        return 0;
    }

    public int StopShare(long userId, int cameraIndex) {
        if (!conf.isJoined() || !conf.room.videos.containsKey(userId)) {
            return -1;
        }
        conf.room.setUserProperty(conf.myself, "videoShareStatus", 0);
        conf.room.removeVideo(userId);
        return 0;
    }

    public int requestResolution(long userId, long width, long height) {
        return viewing.contains(userId) ? 0 : -1;
    }

    /** Switches the shared camera to newIndex. */
    public int ChangeShareCamera(int newIndex, int oldIndex) {
        final IGNetTangVideoInstance inst = conf.isJoined() ? conf.room.videos.get(conf.myself.getUserID()) : null;
        if (inst == null) {
            return -1;
        }
        final CGNetTangVariant old = inst.getProperty("strDevice");
        inst.setDevice(newIndex);
        final CGNetTangVariant now = inst.getProperty("strDevice");
        for (IGNetTangConference m : conf.room.membersSnapshot()) {
            final IGNetTangVideoSession s = m.videoSession();
            if (s != null && s.sink != null) {
                GNetTangRoom.post(new Runnable() {
                    @Override
                    public void run() {
                        s.sink.onVideoInstancePropertyChanged("strDevice", old, now, inst);
                    }
                });
            }
        }
        return 0;
    }

    public long getVideoInstanceCount() {
        return conf.isJoined() ? conf.room.videos.size() : 0;
    }

    public IGNetTangVideoInstance getVideoInstanceByIndex(long index) {
        if (!conf.isJoined() || index < 0 || index >= conf.room.videos.size()) {
            return null;
        }
        return new ArrayList<>(conf.room.videos.values()).get((int) index);
    }

    public IGNetTangVideoInstance getVideoInstanceByUserID(long id) {
        return conf.isJoined() ? conf.room.videos.get(id) : null;
    }

    public IGNetTangVideoInstance getVideoInstanceMyself() {
        return conf.isJoined() ? conf.room.videos.get(conf.myself.getUserID()) : null;
    }

    public int getPropertyValue(String name, CGNetTangVariant value) {
        if ("cameraCount".equals(name)) {
            value.set((long) cameras.size());
            return 0;
        }
        return -1;
    }

    public int snapshot(Object window, String filePath) {
        return -1;
    }

    public int setCaptureFlashlight(int cameraIndex, boolean open) {
        return cameraIndex >= 0 && cameraIndex < cameras.size() ? 0 : -1;
    }

    /** Frames from an external camera (not one of the device's): length bytes of a width x height image. */
    public int setExternalData(long length, byte[] data, int width, int height, int format) {
        if (data == null || data.length < length) {
            return -1;
        }
        externalData = data;
        externalWidth = width;
        externalHeight = height;
        return 0;
    }
}
