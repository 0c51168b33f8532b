package com.dranevex.qrcode.activity;

import android.graphics.Bitmap;

public class CodeUtils {

    /**
     * Told what the scanner read: the text of a code with a picture of the scanned frame, or that
     * a code was seen but could not be read.
     */
    public interface AnalyzeCallback {
        void onAnalyzeSuccess(Bitmap mBitmap, String result);

        void onAnalyzeFailed();
    }
}
