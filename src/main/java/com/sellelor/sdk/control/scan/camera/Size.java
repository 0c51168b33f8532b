package com.sellelor.sdk.control.scan.camera;

/**
 * 图像尺寸（像素）
 */
public class Size {
    public final int width;
    public final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
