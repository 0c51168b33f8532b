package com.sellelor.sdk.control.scan.decode;

import android.graphics.Bitmap;

/**
 * 扫码的灰度图像来源，另可生成一张灰度缩略图
 */
public abstract class LuminanceSource extends com.google.zxing.LuminanceSource {

    protected LuminanceSource(int width, int height) {
        super(width, height);
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        int width = getWidth();
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        byte[] matrix = getMatrix();
        System.arraycopy(matrix, y * width, row, 0, width);
        return row;
    }

    /**
     * 按factor缩小的灰度图
     */
    public Bitmap renderScaledBitmap(int factor) {
        int step = Math.max(1, factor);
        int width = Math.max(1, getWidth() / step);
        int height = Math.max(1, getHeight() / step);
        byte[] matrix = getMatrix();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int grey = matrix[y * step * getWidth() + x * step] & 0xff;
                pixels[y * width + x] = 0xff000000 | (grey * 0x00010101);
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
