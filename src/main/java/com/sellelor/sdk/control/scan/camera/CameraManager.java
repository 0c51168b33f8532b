package com.sellelor.sdk.control.scan.camera;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 扫码用的摄像头：打开、预览、按需取一帧、缩放、关闭
 */
@SuppressWarnings("deprecation")
public class CameraManager {
    /** 缩放档位0~10 */
    public static final int MAX_ZOOM_STEP = 10;

    private final Size screenSize;
    private Camera camera;
    private boolean previewing;
    private PreviewFrameShotListener listener;

    public CameraManager(Size screenSize) {
        this.screenSize = screenSize;
    }

    /**
     * 打开摄像头，失败时返回false
     */
    public synchronized boolean openDriver(SurfaceHolder holder, PreviewFrameShotListener listener) {
        this.listener = listener;
        try {
            if (camera == null) {
                camera = Camera.open();
                if (camera == null) {
                    return false;
                }
            }
            camera.setPreviewDisplay(holder);
        } catch (IOException | RuntimeException e) {
            closeDriver();
            return false;
        }
        return true;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
            requestPreviewFrameShot();
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * 请求下一帧预览图像，交给PreviewFrameShotListener
     */
    public synchronized void requestPreviewFrameShot() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    Size size = getPreviewSize();
                    if (listener != null && data != null && size != null) {
                        listener.onPreviewFrame(data, size);
                    }
                }
            });
        }
    }

    /**
     * step为0~10的缩放档位
     */
    public synchronized void setZoom(int step) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters != null && parameters.isZoomSupported()) {
            int bounded = Math.max(0, Math.min(MAX_ZOOM_STEP, step));
            parameters.setZoom(parameters.getMaxZoom() * bounded / MAX_ZOOM_STEP);
            camera.setParameters(parameters);
        }
    }

    /**
     * 把屏幕上的取景框换算到预览图像坐标：竖屏时预览图像是横向的，屏幕的纵向对应图像的横向。
     * 摄像头未打开时返回null，表示用整帧
     */
    public synchronized Rect getPreviewFrameRect(Rect screenRect) {
        Size preview = getPreviewSize();
        if (preview == null || screenRect == null) {
            return null;
        }
        int screenWidth = Math.max(1, screenSize.width);
        int screenHeight = Math.max(1, screenSize.height);
        return new Rect(screenRect.top * preview.width / screenHeight,
                screenRect.left * preview.height / screenWidth,
                screenRect.bottom * preview.width / screenHeight,
                screenRect.right * preview.height / screenWidth);
    }

    private Size getPreviewSize() {
        if (camera == null) {
            return null;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (parameters == null || parameters.getPreviewSize() == null) {
            return null;
        }
        return new Size(parameters.getPreviewSize().width, parameters.getPreviewSize().height);
    }
}
