/*
 * Stand-in for the QR-code capture screen that the IM code names as com.google.zxing.CaptureActivity
 * (a screen of a ZXing-based scanner library that no served zxing artifact holds). The camera
 * preview is not rebuilt: the screen decodes the QR code in the image that the starting intent
 * names (intent data: a file or content Uri) with the served zxing core. For CaptureAction.DEFAULT
 * it returns "scan_type" and "scan_result" to the caller; for APPCENTER it shows the decoded text.
 */
package com.google.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;

public class CaptureActivity extends Activity {

    /** What the scan is for: the value travels in the extra "capture_action_str". */
    public enum CaptureAction {
        DEFAULT("default"), APPCENTER("appcenter");

        private final String value;

        CaptureAction(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** Some devices grant the permission but refuse the camera: true when the camera opens. */
    public static boolean checkSpecialDeviceCameraPermission() {
        Camera camera = null;
        try {
            camera = Camera.open();
            return camera != null;
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }

    private TextView resultView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resultView = new TextView(this);
        resultView.setGravity(Gravity.CENTER);
        resultView.setText("QR");
        setContentView(resultView);
        Uri image = getIntent().getData();
        if (image != null) {
            Result result = decode(image);
            if (result != null) {
                onResult(result);
            }
        }
    }

    private Result decode(Uri image) {
        try {
            InputStream in = getContentResolver().openInputStream(image);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap == null) {
                return null;
            }
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            LuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception e) {
            return null;
        }
    }

    private void onResult(Result result) {
        String action = getIntent().getStringExtra("capture_action_str");
        if (CaptureAction.APPCENTER.getValue().equals(action)) {
            resultView.setText(result.getText());
            return;
        }
        Intent data = new Intent();
        data.putExtra("scan_type", result.getBarcodeFormat().toString());
        data.putExtra("scan_result", result.getText());
        setResult(RESULT_OK, data);
        finish();
    }
}
