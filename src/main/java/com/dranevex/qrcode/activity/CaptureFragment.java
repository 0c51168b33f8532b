package com.dranevex.qrcode.activity;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dranevex.qrcode.view.ViewfinderView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The camera scanner: shows the camera's picture under a ViewfinderView and reads QR codes from
 * its frames, one frame at a time, until one is read; the AnalyzeCallback gets the text (or hears
 * of a code that could not be read) and scanning waits for restartPreviewAndDecode.
 */
public class CaptureFragment extends Fragment implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public ViewfinderView viewfinderView;

    private CodeUtils.AnalyzeCallback mAnalyzeCallback;
    private SurfaceView mSurfaceView;
    private Camera mCamera;
    private boolean mScanning;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final ExecutorService mDecoder = Executors.newSingleThreadExecutor();
    private final QRCodeReader mReader = new QRCodeReader();
    private final Map<DecodeHintType, Object> mHints = new EnumMap<>(DecodeHintType.class);

    public CaptureFragment() {
        mHints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
    }

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback callback) {
        mAnalyzeCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        mSurfaceView = new SurfaceView(getActivity());
        root.addView(mSurfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewfinderView = new ViewfinderView(getActivity());
        root.addView(viewfinderView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mSurfaceView.getHolder().addCallback(this);
        return root;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        closeCamera();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDecoder.shutdownNow();
    }

    private void openCamera(SurfaceHolder holder) {
        if (mCamera != null) {
            return;
        }
        try {
            mCamera = Camera.open();
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
            mScanning = true;
            mCamera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            // no camera, or the app may not use it
            mCamera = null;
            if (viewfinderView != null) {
                viewfinderView.setCamera(false);
            }
        }
    }

    private void closeCamera() {
        mScanning = false;
        if (mCamera != null) {
            mCamera.setOneShotPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /** Scans again after a result: the next camera frame is read. */
    public void restartPreviewAndDecode() {
        if (mCamera != null) {
            mScanning = true;
            mCamera.setOneShotPreviewCallback(this);
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if (!mScanning || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        mDecoder.execute(new Runnable() {
            @Override
            public void run() {
                decode(data, width, height);
            }
        });
    }

    private void decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        Result result = null;
        boolean unreadable = false;
        try {
            result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)), mHints);
        } catch (NotFoundException e) {
            // no code in this frame
        } catch (ChecksumException | FormatException e) {
            unreadable = true;
        } finally {
            mReader.reset();
        }
        final String text = result == null ? null : result.getText();
        final boolean failed = unreadable;
        final Bitmap picture = text == null ? null : Bitmap.createBitmap(source.renderThumbnail(),
                source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (!mScanning) {
                    return;
                }
                if (text != null || failed) {
                    mScanning = false;
                    if (mAnalyzeCallback != null) {
                        if (text != null) {
                            mAnalyzeCallback.onAnalyzeSuccess(picture, text);
                        } else {
                            mAnalyzeCallback.onAnalyzeFailed();
                        }
                    }
                } else if (mCamera != null) {
                    mCamera.setOneShotPreviewCallback(CaptureFragment.this);
                }
            }
        });
    }
}
