package com.sellelor.sdk.control.scan.decode;

import com.sellelor.sdk.control.scan.camera.Size;

/**
 * 图片像素（ARGB）的灰度，用于从相册选取的二维码图片
 */
public class RGBLuminanceSource extends LuminanceSource {
    private final byte[] luminances;

    public RGBLuminanceSource(int[] pixels, Size size) {
        super(size.width, size.height);
        luminances = new byte[size.width * size.height];
        for (int i = 0; i < luminances.length; i++) {
            int pixel = pixels[i];
            int r = (pixel >> 16) & 0xff;
            int g = (pixel >> 8) & 0xff;
            int b = pixel & 0xff;
            luminances[i] = (byte) ((r + 2 * g + b) / 4);
        }
    }

    @Override
    public byte[] getMatrix() {
        return luminances;
    }
}
