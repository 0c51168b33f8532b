package com.sellelor.sdk.control.scan.camera;

/**
 * 收到一帧预览图像（NV21，预览尺寸）
 */
public interface PreviewFrameShotListener {
    void onPreviewFrame(byte[] data, Size previewSize);
}
