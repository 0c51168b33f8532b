/*
 * Records microphone audio to a temporary AMR file with MediaRecorder and draws a live, scrolling
 * bar waveform with an elapsed-time label on a SurfaceView. startRecord configures and starts the
 * recorder, then launches RecordTask, whose background loop polls the recorder's peak amplitude
 * every 80 ms, converts it to a decibel-like value and appends it to recordInBuf. Each progress
 * callback on the UI thread trims and copies that buffer, then redraws. finishRecord, onInfo or
 * the task's silence detection end the session, and the outcome goes out through
 * OnFinishedRecordPanelListener. recordInBuf is shared by both threads and is only touched under
 * its own lock, while isRecording stops the loop.
 */
package com.sellelor.library.im.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import com.sellelor.base.local.FileUtil;
import com.sellelor.base.local.LocalFileHelper;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DateUtil;
import com.sellelor.library.im.R;
import com.sellelor.library.im.listener.OnFinishedRecordPanelListener;
import com.sellelor.library.im.listener.OnStopVoicePlayerListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 录音波形view
 */
public class RecordWaveView extends LinearLayout implements MediaRecorder.OnInfoListener {
    private String TAG = RecordWaveView.class.getSimpleName();
    private Context context;
    private String mFileName = null;
    private SurfaceView sfv;
    public int rateX = 30;
    /**
     * Set true when a RecordTask is constructed, and false by Stop, by a failed sleep or by
     * silence detection; the polling loop exits as soon as it reads false.
     */
    private boolean isRecording = false;
    private boolean isWriting = false;
    private boolean isCanceled = false;
    private boolean cancelable;
    private int paintBgColor;
    private int paintColor;
    private Paint mPaint;
    /**
     * Minimum gap in milliseconds between two redraws; with polls every 80 ms, about every second
     * poll skips drawing.
     */
    int refreshIntervalMs = 100;
    /**
     * Sessions whose measured duration is below this many milliseconds are flagged as canceled
     * when the polling loop ends.
     */
    int minDuration = 1000;
    /**
     * Horizontal spacing in pixels between bars; the surface width divided by it is how many
     * samples are kept.
     */
    int barWidth = 8;
    /**
     * Zero means no session is running, in which case onProgressUpdate leaves duration unchanged.
     */
    long startTime = 0;
    long lastUpdateTime;
    long duration = 0;
    private String timeString = "0:00";
    private LinearLayout recordWaveLayout;
    private RecordTask recordTask;
    private MediaRecorder mediaRecorder;
    /**
     * Samples are appended by the background thread and trimmed, copied and cleared on the UI
     * thread, so every access synchronizes on the list itself.
     */
    private ArrayList<Integer> recordInBuf = new ArrayList<>();
    private OnFinishedRecordPanelListener finishedRecordPanelListener;
    private OnStopVoicePlayerListener onStopPreVoicePlayerListener;

    public RecordWaveView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public RecordWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public RecordWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public void setOnFinishedRecordPanelListener(OnFinishedRecordPanelListener finishedRecordPanelListener) {
        this.finishedRecordPanelListener = finishedRecordPanelListener;
    }

    /**
     * Reads a dimension resource in pixels and truncates it to an int.
     */
    public int getRecordWaveViewHeight() {
        return (int) (getContext().getResources().getDimension(R.dimen.BaseWaveViewHeight));
    }

    /**
     * startRecord overwrites this with a new temporary .amr path, so a path set here is replaced
     * at the next start.
     */
    public void setSavePath(String path) {
        mFileName = path;
    }

    private void init() {
        LayoutInflater.from(context).inflate(R.layout.im_record_wave_view, this, true);
        sfv = (SurfaceView) findViewById(R.id.record_surface_view);
        recordWaveLayout = (LinearLayout) findViewById(R.id.record_wave_ly);
    }

    /**
     * 切换为红色背景
     */
    public void changeToRecordRedBg() {
        changeBg(context.getResources().getColor(R.color.red), context.getResources().getDrawable(R.drawable.round_red_bg_shape), context.getResources().getColor(R.color.white), context.getResources().getString(R.string.chat_voicecancel_instruct_msg2), context.getResources().getColor(R.color.red));
    }

    /**
     * 切换为黄色背景
     */
    public void changeToRecordYellowdBg() {
        changeBg(context.getResources().getColor(R.color.mg_text_yellow_color), context.getResources().getDrawable(R.drawable.round_yellow_bg_shape), context.getResources().getColor(R.color.base_bg_dark_blue), context.getResources().getString(R.string.chat_voicecancel_instruct_msg1), context.getResources().getColor(R.color.base_text_color_grey));
    }

    /**
     * Only the layout background and the two paint colors are applied; drawWaveform uses
     * paintBgColor and paintColor on its next redraw.
     */
    private void changeBg(int color, Drawable headDrawable, int headleColor, String leftText, int leftColor) {
        recordWaveLayout.setBackgroundColor(color);
        paintBgColor = color;
        paintColor = headleColor;
    }

    /**
     * With cancelable true the file is deleted and onCanceledRecord is sent; otherwise the
     * recorder is stopped and onFinishedRecord receives the path if the file still exists, else
     * onCanceledRecord.
     */
    public void finishRecord(boolean cancelable) {
        LogUtil.d(TAG, "finishRecord");
        this.cancelable = cancelable;

        if (this.cancelable) {
            Cancel();
            if (finishedRecordPanelListener != null) {
                finishedRecordPanelListener.onCanceledRecord();
            }
        } else {
            Stop();
            if (finishedRecordPanelListener != null) {
                // Stop deletes the file when MediaRecorder.stop throws, so a failed stop is
                // reported here as a cancel.
                if (mFileName != null && new File(mFileName).exists()) {
                    finishedRecordPanelListener.onFinishedRecord(mFileName);
                } else {
                    finishedRecordPanelListener.onCanceledRecord();
                }
            }
        }

        // Reset the result state for next record.
        this.cancelable = false;
        // Stop has already cleared isRecording, which ends the loop at its next check;
        // cancel(true) also interrupts a sleep in progress.
        if (recordTask != null && recordTask.getStatus() == AsyncTask.Status.RUNNING){
            recordTask.cancel(true);
            recordTask = null;
        }
    }

    /**
     * Tolerates repeated calls: the recorder is released and nulled once, and the other resets are
     * idempotent. MediaRecorder.stop throws a RuntimeException when no valid audio was captured,
     * and the partial file is then removed.
     */
    private void Stop() {
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException r) {
                LogUtil.d(TAG, "stopRecording->exception: %s", r.getMessage());
                FileUtil.deleteFile(mFileName);
            }
            // Release runs in both outcomes of stop, so the native recorder is freed once stop has
            // been attempted.
            mediaRecorder.release();
            mediaRecorder = null;
        }
        isRecording = false;
        startTime = 0;
        duration = 0;
        // Locked because the background loop may be appending to the same list.
        synchronized (recordInBuf) {
            recordInBuf.clear();
        }
    }

    /**
     * The file is deleted only after Stop has released the recorder that was writing it.
     */
    private void Cancel() {
        isCanceled = true;
        Stop();
        FileUtil.deleteFile(mFileName);
    }

    /**
     * Returns false and leaves no recorder when prepare or start throws; on success the polling
     * task is running and true is returned.
     */
    public boolean startRecord() {
        LogUtil.d(TAG, "startRecording start");

        this.cancelable = false;

        mFileName = LocalFileHelper.getTempFilePathWithSuffix("amr");

        mPaint = new Paint();
        mPaint.setColor(context.getResources().getColor(R.color.base_bg_dark_blue));
        mPaint.setStrokeWidth(4);
        mPaint.setTextSize(context.getResources().getDimension(R.dimen.LargerTextSize));

        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // After 60000 ms the recorder stops on its own and reports
        // MEDIA_RECORDER_INFO_MAX_DURATION_REACHED to onInfo.
        mediaRecorder.setMaxDuration(60000);
        mediaRecorder.setOnInfoListener(this);
        mediaRecorder.setOutputFile(mFileName);

        changeToRecordYellowdBg();

        if (onStopPreVoicePlayerListener != null) {
            onStopPreVoicePlayerListener.onStopPlayVoice();
        }

        // Timing starts before prepare, so the shown duration includes preparation time.
        startTime = DateUtil.getNowTimestamp();
        duration = 0;

        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException e) {
            LogUtil.e(TAG, "startRecording->exception: %s", e.getMessage());
            mediaRecorder.release();
            mediaRecorder = null;
            return false;
        } catch (IllegalStateException e) {
            LogUtil.e(TAG, "startRecording->exception: %s", e.getMessage());
            mediaRecorder.release();
            mediaRecorder = null;
            return false;
        } catch (Exception e) {
            LogUtil.e(TAG, "startRecording->exception: %s", e.getMessage());
            mediaRecorder.release();
            mediaRecorder = null;
            return false;
        }

        // The task is created only after a successful start; its constructor sets isRecording to
        // true just before polling begins.
        recordTask = new RecordTask(mediaRecorder , mPaint);
        recordTask.execute();

        LogUtil.d(TAG, "startRecording over");

        return true;
    }

    /**
     * Turns a sample into a bar height in pixels: values above 100 are clamped, then scaled by the
     * pixels-per-unit ratio and by 1.2. Example: a sample of 30 on a 200-pixel surface gives ratio
     * 2.0 and a height of 30 × 2.0 × 1.2 = 72.
     */
    private int zoomIn(int value, double ratioData) {
        double y;
        if (value > 100) {
            value = 100;
        }
        y = value;
        return (int) (y * ratioData * 1.2d);
    }

    /**
     * Polls amplitude on a background thread and redraws on the UI thread through publishProgress,
     * using the recorder and paint passed at construction.
     */
    class RecordTask extends AsyncTask<Object, Object, Object> {
        /**
         * Counts consecutive zero-amplitude polls; any non-zero reading resets it.
         */
        private int noVolumerCount = 0;
        private boolean noVolumerFlag = false;
        private MediaRecorder audioRecord;
        private Paint mPaint;

        public RecordTask(MediaRecorder audioRecord, Paint mPaint) {
            this.audioRecord = audioRecord;
            this.mPaint = mPaint;
            this.noVolumerFlag = false;
            isRecording = true;
        }

        @Override
        protected Object doInBackground(Object... params) {
            int f;
            try {
                while (isRecording) {
                    try {
                        // At 80 ms per poll, the 20-poll silence limit below is about 1.6 seconds
                        // of sleep.
                        Thread.sleep(80);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        LogUtil.i(TAG, "Thread.sleep InterruptedException = %s", e.getMessage());
                        isRecording = false;
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.i(TAG, "Thread.sleep exception = %s", e.getMessage());
                        isRecording = false;
                        break;
                    }
                    if (!isRecording) {
                        LogUtil.i(TAG, "after sleep isRecording = %s", isRecording);
                        break;
                    }
                    if (audioRecord == null) {
                        break;
                    }

                    // getMaxAmplitude returns the peak since the previous call, so each poll
                    // measures only the last interval; zero means no sound in it.
                    int realVolume = audioRecord.getMaxAmplitude();

                    if (realVolume != 0) {
                        noVolumerCount = 0;
                        // Ten times log10 of the amplitude: 1000 gives 30, and the 16-bit peak
                        // 32767 gives about 45.
                        f = (int) (10 * Math.log(realVolume) / Math.log(10));
                        LogUtil.d(TAG, "mic f = %d", f);
                        synchronized (recordInBuf) {
                            recordInBuf.add(f);
                        }
                    } else {
                        noVolumerCount++;
                        //连续20帧没有声音
                        if (noVolumerCount >= 20) {
                            LogUtil.w(TAG, " ObtainDecibelThread-> noVolumerCount = %d ", noVolumerCount);
                            // The flag makes the next progress callback send noVolumeRecord to the
                            // listener.
                            noVolumerFlag = true;
                            isRecording = false;
                            break;
                        }
                    }
                    // Sent after every non-silent or below-limit poll, so the timer updates even
                    // when no new sample was added.
                    publishProgress();
                }

                // Zero means duration was never measured, so only a measured session shorter than
                // minDuration is flagged.
                if (duration > 0 && duration < minDuration) {
                    isCanceled = true;
                }

                // This last update runs with isRecording false, so it clears the surface instead
                // of drawing.
                publishProgress();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            // After recording stops, the surface is filled with the idle yellow and, for silence
            // detection, the listener hears noVolumeRecord; no waveform is drawn.
            if (!isRecording) {
                initSurfaceView();
                if (noVolumerFlag) {
                    noVolumerCount = 0;
                    if (finishedRecordPanelListener != null) {
                        finishedRecordPanelListener.noVolumeRecord();
                    }
                }
                return;
            }

            long now = DateUtil.getNowTimestamp();

            if (startTime > 0) {
                duration = now - startTime;
            }

            // Duration updates on every call, but redraws happen at most once per
            // refreshIntervalMs; lastUpdateTime starts at zero, so the first call draws.
            if (now - lastUpdateTime < refreshIntervalMs) {
                super.onProgressUpdate(values);
                return;
            }

            timeString = DateUtil.formatSecondDuration(duration);

            //开辟一个新的空间, 避免其他线程同时改变recordIn导致绘制刷新过程中布局不稳定
            ArrayList<Integer> buf = new ArrayList<>();
            synchronized (recordInBuf) {
                // With no samples yet, such as after only silent polls, nothing is drawn and
                // lastUpdateTime does not advance.
                if (recordInBuf.size() == 0) {
                    return;
                }
                // Drops the oldest samples until only as many remain as bars fit across. Example:
                // an 800-pixel surface with 8-pixel spacing keeps 100.
                while (recordInBuf.size() > sfv.getWidth() / barWidth) {
                    recordInBuf.remove(0);
                }
                // Drawing works on a copy so the lock is not held while painting.
                buf = (ArrayList<Integer>) recordInBuf.clone();
            }

            drawWaveform(buf);
            lastUpdateTime = DateUtil.getNowTimestamp();

            super.onProgressUpdate(values);
        }

        /**
         * Fills the whole surface with the yellow color resource, the cleared state shown after
         * recording stops.
         */
        private void initSurfaceView() {
            try {
                Rect area = new Rect(0, 0, sfv.getWidth(), sfv.getHeight());
                Canvas canvas = sfv.getHolder().lockCanvas(area);
                if (canvas != null) {
                    canvas.drawColor(context.getResources().getColor(R.color.mg_text_yellow_color));
                    sfv.getHolder().unlockCanvasAndPost(canvas);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, " initSurfaceView Exception-> ", e.toString());
            }
        }

        /**
         * Draws the time label at the left and one vertical bar per sample, centered on the middle
         * line and right-aligned so the newest sample sits at the right edge. Any exception while
         * drawing is reported as onCanceledRecord.
         */
        void drawWaveform(ArrayList<Integer> buf) {
            try {
                if (sfv == null || mPaint == null || buf == null) {
                    return;
                }
                int x = 0;
                int y;
                // Right-aligns the bars. Example: 40 samples on an 800-pixel surface give 800 −
                // 320 = 480, so bars run from x = 480 to 792.
                int paddingLeft = sfv.getWidth() - (buf.size() * barWidth);
                // Pixels per sample unit, so a sample of 100 spans the full height before the 1.2
                // factor; a zero-height surface falls back to 1.
                double ratioData = (double) 1 * sfv.getHeight() / 100.0f;
                int middle = sfv.getHeight() / 2;
                if (ratioData == 0) {
                    ratioData = 1;
                }

                SurfaceHolder holder = sfv.getHolder();
                //获得画布
                Rect area = new Rect(0, 0, sfv.getWidth(), sfv.getHeight());
                Canvas canvas = holder.lockCanvas(area);

                if (sfv.getBackground() != null) {
                    sfv.setBackgroundDrawable(null);
                }

                // lockCanvas returns null while the surface is not available; the frame is then
                // skipped.
                if (canvas == null) {
                    return;
                }

                canvas.drawColor(paintBgColor);
                mPaint.setColor(paintColor);
                canvas.drawText(timeString, 0, timeString.length(), 21, middle + 10, mPaint);
                // Bars start only past the label width plus 42 pixels, leaving 21 pixels on each
                // side of the text drawn at x = 21.
                int textEnd = (int) (mPaint.measureText(timeString)) + 42;
                for (int i = 0; i < buf.size(); i++) {
                    y = zoomIn(buf.get(i), ratioData);
                    x = i * barWidth + paddingLeft;
                    //为了防止波形图覆盖时间显示文本
                    if (x <= textEnd) {
                        continue;
                    }
                    canvas.drawLine((float) x, middle - y / 2, (float) x, middle + y / 2, mPaint);
                }
                sfv.getHolder().unlockCanvasAndPost(canvas);
            } catch (Exception e) {
                e.printStackTrace();
                if (finishedRecordPanelListener != null) {
                    finishedRecordPanelListener.onCanceledRecord();
                }
            }
        }
    }

    /**
     * 1 is MEDIA_RECORDER_INFO_UNKNOWN, which discards the recording; the two limit events keep
     * the file and pass its path to the listener before stopping. Other codes are only logged.
     */
    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        LogUtil.i(TAG, "onInfo->what = %d, extra = %d", what, extra);
        switch (what) {
            case 1:
                if (finishedRecordPanelListener != null) {
                    finishedRecordPanelListener.onMediaRecorderInfoUnknown();
                }
                Cancel();
                break;
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                if (finishedRecordPanelListener != null) {
                    finishedRecordPanelListener.onMediaRecorderInfoMaxDurationReached(mFileName);
                }
                // Stop clears isRecording, so the polling task ends and clears the surface.
                Stop();
                break;
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                if (finishedRecordPanelListener != null) {
                    finishedRecordPanelListener.onMediaRecorderInfoMaxFilesizeReached(mFileName);
                }
                Stop();
                break;
        }
    }

    /**
     * This listener is called near the start of each startRecord, before the recorder is prepared.
     */
    public void setOnStopPreVoicePlayerListener(OnStopVoicePlayerListener onStopPreVoicePlayerListener) {
        this.onStopPreVoicePlayerListener = onStopPreVoicePlayerListener;
    }
}
