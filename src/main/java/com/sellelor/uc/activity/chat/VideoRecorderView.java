package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 录像控件，即 IM 库的同名控件；另可设最长录制秒数（到时回调录制结束）和录制出错的回调。
 */
public class VideoRecorderView extends com.sellelor.library.im.media.VideoRecorderView {

    public interface OnRecordExceptionListener {
        void onRecordException();
    }

    private int recordMaxTime;
    private Timer maxTimeTimer;
    private OnRecordExceptionListener onExceptionListener;

    public VideoRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoRecorderView(Context context) {
        super(context);
    }

    public VideoRecorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** 最长录制秒数，0 为不另设限制 */
    public void setRecordMaxTime(int seconds) {
        this.recordMaxTime = seconds;
    }

    public void setOnExceptionListener(OnRecordExceptionListener listener) {
        this.onExceptionListener = listener;
    }

    @Override
    public void record(final OnRecordFinishListener onRecordFinishListener) {
        super.record(onRecordFinishListener);
        if (recordMaxTime <= 0 || onRecordFinishListener == null) {
            return;
        }
        cancelMaxTimeTimer();
        maxTimeTimer = new Timer();
        maxTimeTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (getTimeCount() > recordMaxTime) {
                    cancel();
                    onRecordFinishListener.onRecordFinish();
                }
            }
        }, 500, 500);
    }

    @Override
    public void stopRecord() {
        cancelMaxTimeTimer();
        super.stopRecord();
    }

    private void cancelMaxTimeTimer() {
        if (maxTimeTimer != null) {
            maxTimeTimer.cancel();
            maxTimeTimer = null;
        }
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        super.onError(mr, what, extra);
        if (onExceptionListener != null) {
            onExceptionListener.onRecordException();
        }
    }
}
