package com.sellelor.sdk.control.scan.decode;

import android.os.AsyncTask;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 在后台解一帧图像中的二维码，结果在主线程交给DecodeListener
 */
public class DecodeThread extends AsyncTask<Void, ResultPoint, Result> {
    private static final int THUMBNAIL_FACTOR = 2;

    private final LuminanceSource source;
    private final DecodeListener listener;

    public DecodeThread(LuminanceSource source, DecodeListener listener) {
        this.source = source;
        this.listener = listener;
    }

    public void execute() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void cancel() {
        cancel(true);
    }

    @Override
    protected Result doInBackground(Void... params) {
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointCallback() {
            @Override
            public void foundPossibleResultPoint(ResultPoint point) {
                publishProgress(point);
            }
        });
        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    @Override
    protected void onProgressUpdate(ResultPoint... points) {
        for (ResultPoint point : points) {
            listener.foundPossibleResultPoint(point);
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        if (result != null) {
            listener.onDecodeSuccess(result, source, source.renderScaledBitmap(THUMBNAIL_FACTOR));
        } else {
            listener.onDecodeFailed(source);
        }
    }
}
