package com.tang.gnettangsdkui.utils;

import android.hardware.Camera;

public class CameraUtil {
    /**
     * True when a camera can be opened, i.e. the app may use it and no one else holds it.
     */
    public static boolean getCameraPermission() {
        Camera camera = null;
        try {
            camera = Camera.open();
            return camera != null;
        } catch (Exception e) {
            LogUtil.info("CameraUtil", "camera not available: " + e.getMessage());
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }
}
