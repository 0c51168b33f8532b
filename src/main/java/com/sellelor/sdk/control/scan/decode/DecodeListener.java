package com.sellelor.sdk.control.scan.decode;

import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.google.zxing.ResultPoint;

/**
 * 解码结果，在主线程回调
 */
public interface DecodeListener {
    void onDecodeSuccess(Result result, LuminanceSource luminanceSource, Bitmap scaleBitmap);

    void onDecodeFailed(LuminanceSource luminanceSource);

    void foundPossibleResultPoint(ResultPoint point);
}
