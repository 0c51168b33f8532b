package com.sellelor.base.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;

import com.sellelor.base.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 图片工具类: 采样、旋转、缩略图及其base64形式
 */
public class ImageUtil {
    private static final String TAG = "ImageUtil";

    /**
     * 缩略图的最大像素数
     */
    private static final int THUMB_MAX_PIXELS = 200 * 200;

    /**
     * 读取图片尺寸, 并计算使解码后像素数不超过maxPixels的采样率
     */
    public static BitmapFactory.Options getBitmapOptions(String path, int maxPixels) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        if (options.outWidth > 0 && options.outHeight > 0 && maxPixels > 0) {
            while ((long) (options.outWidth / sampleSize) * (options.outHeight / sampleSize) > maxPixels) {
                sampleSize *= 2;
            }
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return options;
    }

    /**
     * 按图片文件的EXIF方向旋转bitmap
     */
    public static Bitmap rotaingImageView(String path, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int degree = getRotateDegree(path);
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static int getRotateDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            LogUtil.w(TAG, "getRotateDegree->%s", e.getMessage());
            return 0;
        }
    }

    /**
     * 图片文件的缩略图
     */
    public static Bitmap generateImgThumb(String path) {
        return rotaingImageView(path, BitmapFactory.decodeFile(path, getBitmapOptions(path, THUMB_MAX_PIXELS)));
    }

    /**
     * 缩略图的base64文本(JPEG)
     */
    public static String convertThumbToBase64Data(Bitmap thumb) {
        if (thumb == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static Bitmap getThumbFromBase64Data(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            LogUtil.w(TAG, "getThumbFromBase64Data->invalid data: %s", e.getMessage());
            return null;
        }
    }

    public static void setThumbByBase64Data(ImageView imageView, String data) {
        Bitmap bitmap = getThumbFromBase64Data(data);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
