/*
 * Holds public, mutable display settings for a bitmap: target size, load animation and its type
 * code, and placeholder bitmaps for loading and failure.
 */
package com.sellelor.afinal.bitmap.core;

import android.graphics.Bitmap;
import android.view.animation.Animation;

/**
 * 展示图片需要的参数
 */
public class BitmapDisplayConfig {

    public int bitmapWidth;//图片宽度
    public int bitmapHeight;//图片高度
    public Animation animation;//图片加载时动画
    public int animationType; // userDefined, fadeIn
    public Bitmap loadingBitmap; //加载图片时显示的bitmap
    public Bitmap loadFailBitmap;//加载图片失败时显示的bitmap

    /**
     * Int codes meant for animationType.
     */
    public class AnimationType {
        public static final int userDefined = 0;
        public static final int fadeIn = 1;
    }
}
