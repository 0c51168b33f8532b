package com.sellelor.sdk.control.scan.decode;

import android.graphics.Rect;

import com.sellelor.sdk.control.scan.camera.Size;

/**
 * 摄像头预览帧（YUV，先是Y平面）中取景框部分的灰度；取景框为null或越界时用整帧
 */
public class PlanarYUVLuminanceSource extends LuminanceSource {
    private final byte[] yuvData;
    private final int dataWidth;
    private final int left;
    private final int top;

    public PlanarYUVLuminanceSource(byte[] yuvData, Size dataSize, Rect frameRect) {
        this(yuvData, dataSize.width, crop(dataSize, frameRect));
    }

    private PlanarYUVLuminanceSource(byte[] yuvData, int dataWidth, Rect crop) {
        super(crop.width(), crop.height());
        this.yuvData = yuvData;
        this.dataWidth = dataWidth;
        this.left = crop.left;
        this.top = crop.top;
    }

    private static Rect crop(Size dataSize, Rect frameRect) {
        Rect full = new Rect(0, 0, dataSize.width, dataSize.height);
        if (frameRect == null || frameRect.isEmpty() || !full.contains(frameRect)) {
            return full;
        }
        return new Rect(frameRect);
    }

    @Override
    public byte[] getMatrix() {
        int width = getWidth();
        int height = getHeight();
        byte[] matrix = new byte[width * height];
        for (int y = 0; y < height; y++) {
            System.arraycopy(yuvData, (top + y) * dataWidth + left, matrix, y * width, width);
        }
        return matrix;
    }
}
