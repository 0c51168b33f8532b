package com.sellelor.sdk.control.zbar.lib.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sellelor.sdk.control.scan.CaptureActivity;

/**
 * 扫码页的消息处理：解码成功的文字交给CaptureActivity.handleDecode；退出后不再处理
 */
public class CaptureActivityHandler extends Handler {
    public static final int DECODE_SUCCEEDED = 1;

    private CaptureActivity activity;

    public CaptureActivityHandler(CaptureActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity != null && msg.what == DECODE_SUCCEEDED && msg.obj instanceof String) {
            activity.handleDecode((String) msg.obj);
        }
    }

    public void quitSynchronously() {
        activity = null;
        removeCallbacksAndMessages(null);
    }
}
