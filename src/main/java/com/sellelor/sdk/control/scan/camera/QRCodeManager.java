package com.sellelor.sdk.control.scan.camera;

import android.content.Context;
import android.view.SurfaceHolder;

/**
 * 扫码管理：持有摄像头，把预览帧交给解码方
 */
public class QRCodeManager {
    public static final int ZXing = 0;
    public static final int ZBar = 1;

    private static QRCodeManager instance;

    private final CameraManager cameraManager;
    private int decodeType;

    private QRCodeManager(Context context) {
        cameraManager = new CameraManager(new Size(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels));
    }

    public static synchronized QRCodeManager getInstance(int decodeType, Context context) {
        if (instance == null) {
            instance = new QRCodeManager(context);
        }
        instance.decodeType = decodeType;
        return instance;
    }

    public int getDecodeType() {
        return decodeType;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * 打开摄像头并开始预览，预览帧交给listener
     */
    public boolean initCamera(SurfaceHolder holder, PreviewFrameShotListener listener) {
        if (!cameraManager.openDriver(holder, listener)) {
            return false;
        }
        cameraManager.startPreview();
        return true;
    }
}
