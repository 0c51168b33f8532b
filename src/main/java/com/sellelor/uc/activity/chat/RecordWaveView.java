/*
 * Records microphone audio to an AMR-NB file and draws a live bar graph of its loudness, with the
 * elapsed time, on an embedded SurfaceView. startRecord configures and starts a MediaRecorder and
 * then launches RecordTask. The task's background loop samples the peak amplitude into the shared
 * recordInBuf list, and its UI-thread progress callback trims, copies and draws that list. The
 * isRecording flag is the switch shared by the two threads: Stop, Cancel, a read error or long
 * silence clears it, and that ends the loop. finishRecord or the recorder's info callbacks end a
 * recording and report either the saved path or a cancellation to the registered listener.
 */
package com.sellelor.uc.activity.chat;

import android.app.Activity;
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

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.UCPermission;
import com.sellelor.uc.base.util.UniqueKeyUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class RecordWaveView extends LinearLayout implements MediaRecorder.OnInfoListener
{
    private String TAG = RecordWaveView.class.getSimpleName();
    private String mFileName = null;
    public int rateX = 30;
    private boolean isRecording = false;
    private boolean isWriting = false;
    private boolean isCanceled = false;
    int refreshInterval = 100;// 刷新间隔，单位为milliseconds
    int minDuration = 1000;// 最短录音时间
    int barWidth = 8;// 波形条宽度
    /**
     * startTime is 0 while nothing is recording; onProgressUpdate recomputes duration from it only
     * while it is positive.
     */
    long startTime = 0;
    long duration = 0;
    /**
     * Time of the last drawn frame; onProgressUpdate compares against it to limit redraws to
     * refreshInterval.
     */
    long lastRefreshTime;
    private String timeString = "0:00";
    /**
     * Decibel-style loudness samples, oldest first. The background loop appends to it, and the UI
     * thread trims, copies and clears it, so every access locks on the list itself.
     */
    private ArrayList<Integer> recordInBuf = new ArrayList<Integer>();
    private MediaRecorder mediaRecorder;
    private Paint mPaint;
    private RecordTask recordTask;
    private Context context;
    private SurfaceView sfv;
    private LinearLayout recordWaveLayout;
    private boolean cancelable;
    private int paintBgColor; // 画布颜色
    private int paintColor; // 画笔颜色
    private OnFinishedRecordPanelListener finishedRecordPanelListener;
    private OnStopPreVoicePlayerListener onStopPreVoicePlayerListener; //录音时，停止正在播放的audio

    public void setOnFinishedRecordPanelListener(OnFinishedRecordPanelListener finishedRecordPanelListener)
    {
        this.finishedRecordPanelListener = finishedRecordPanelListener;
    }

    public int getRecordWaveViewHeight()
    {
        // The dimension is read in pixels and truncated to an int.
        int voiceRecordlistHeight = (int) MyApplication.getInstance().getResources()
                .getDimension(R.dimen.BaseWaveViewHeight);
        return voiceRecordlistHeight;
    }

    public void setSavePath(String path)
    {
        // startRecord replaces this with a freshly generated path, so a value set here is lost
        // once a recording starts.
        mFileName = path;
    }

    public RecordWaveView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public RecordWaveView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        init();
    }

    public RecordWaveView(Context context)
    {
        super(context);
        this.context = context;
        init();
    }

    private void init()
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot set to true, the layout's children are added under this LinearLayout,
        // so the findViewById calls below can find them.
        inflater.inflate(R.layout.record_wave_view, this, true);
        sfv = (SurfaceView) findViewById(R.id.record_surface_view);
        recordWaveLayout = (LinearLayout)findViewById(R.id.record_wave_ly);
    }

    /**
     * Switches to the red palette; the surface only shows the new colors once drawWave draws its
     * next frame.
     */
    public void changeToRecordRedBg()
    {
        changeBg(context.getResources().getColor(R.color.base_bg_red),
                context.getResources().getDrawable(R.drawable.round_red_bg_shape),
                context.getResources().getColor(R.color.base_bg_white),
                context.getResources().getString(R.string.chat_voicecancel_instruct_msg2),
                context.getResources().getColor(R.color.base_bg_red));

    }

    /**
     * startRecord applies this yellow palette at the start of each recording.
     */
    public void changeToRecordYellowdBg()
    {
        changeBg(context.getResources().getColor(R.color.mg_text_yellow_color),
                context.getResources().getDrawable(R.drawable.round_yellow_bg_shape),
                context.getResources().getColor(R.color.base_bg_dark_blue),
                context.getResources().getString(R.string.chat_voicecancel_instruct_msg1),
                context.getResources().getColor(R.color.base_text_color_grey));
    }

    /**
     * 更改背景
     */
    private void changeBg(int bgColor, Drawable d, int bgPaintColor, String instructMsg, int instructColor)
    {
        // The layout background changes at once. The canvas background and the bar and text color
        // are stored and take effect on the next drawWave frame.
        recordWaveLayout.setBackgroundColor(bgColor);
        paintBgColor = bgColor;
        paintColor = bgPaintColor;
    }

    // 停止录音
    public void finishRecord(boolean flag)
    {
    	// A true flag discards the take: Cancel deletes the file, and onCanceledRecord is
    	// reported. A false flag stops the recorder and reports onFinishedRecord only if the file
    	// still exists; otherwise it reports onCanceledRecord, which covers a failed stop that
    	// deleted the file. Stop has already cleared isRecording, so the task loop exits at its
    	// next check even before it is cancelled here.
    	LogUtil.d(TAG, "finishRecord");
        cancelable = flag;
        if (cancelable)
        {
            Cancel();
            if (finishedRecordPanelListener != null)
            {
                finishedRecordPanelListener.onCanceledRecord();
            }
        }
        else
        {
            Stop();
            if (finishedRecordPanelListener != null)
            {
                if (mFileName != null && new File(mFileName).exists())
                {
                    finishedRecordPanelListener.onFinishedRecord(mFileName);
                }
                else
                {
                    finishedRecordPanelListener.onCanceledRecord();
                }
            }
        }
        cancelable = false;
        if (recordTask != null && recordTask.getStatus() == AsyncTask.Status.RUNNING){

        	recordTask.cancel(true);
        	recordTask = null;
        }
    }

    // 停止录音
    private void Stop()
    {
        // MediaRecorder.stop throws a RuntimeException when no valid audio was captured, for
        // example when it is called right after start, so the partial file is deleted. The
        // recorder is released either way and set to null, so a second call skips this block.
        if (mediaRecorder != null)
        {
            try
            {
                mediaRecorder.stop();
            }
            catch (RuntimeException e)
            {
            	LogUtil.d(TAG, "stopRecording->exception: %s", e.getMessage());
                FileUtil.deleteFile(mFileName);
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
        // Clearing these fields ends the RecordTask loop and leaves clean timing and samples for
        // the next recording.
        isRecording = false;
        startTime = 0;
        duration = 0;
        synchronized (recordInBuf)
        {
            recordInBuf.clear();
        }
    }

    // 该录音作废
    private void Cancel()
    {
        // The file is deleted after Stop has released the recorder, so it is no longer being
        // written when it is removed.
        isCanceled = true;

        Stop();

        FileUtil.deleteFile(mFileName);

    }

    public boolean startRecord()
    {
    	LogUtil.d(TAG, "startRecording start");
        // The permission is checked only when the view sits in an Activity. The request is made
        // first, and if the permission is not yet granted the method returns false without
        // creating a recorder; the caller has to try again after the grant.
        if(getContext() instanceof Activity)
        {
            UCPermission.requestRecordAudio((Activity) getContext());
            if(!UCPermission.checkRecordAudio())
            {
                return false;
            }
        }
        
        cancelable = false;
        // Each recording gets a new UUID-named .amr file in the user voice directory.
        mFileName = Configuration.getUserVoiceDirectoryPath().concat(UniqueKeyUtil.generateRandomUUID()).concat(".amr");
        mPaint = new Paint();
        mPaint.setColor(context.getResources().getColor(R.color.base_bg_dark_blue));
        mPaint.setStrokeWidth(4);
        mPaint.setTextSize(context.getResources().getDimension(R.dimen.LargerTextSize));
        mediaRecorder = new MediaRecorder();
        // MediaRecorder needs the audio source set before the output format, and the format before
        // the encoder. The 60-second limit later fires onInfo with
        // MEDIA_RECORDER_INFO_MAX_DURATION_REACHED.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setMaxDuration(60*1000);
        mediaRecorder.setOnInfoListener(this);
        mediaRecorder.setOutputFile(mFileName);
        
        changeToRecordYellowdBg();
        if(onStopPreVoicePlayerListener != null)
        {
            onStopPreVoicePlayerListener.onStopPreVoice();
        }

        // startTime is set before prepare and start, so the displayed duration includes the time
        // those calls take.
        startTime = DateUtil.getNowTimestamp();

        duration = 0;
        try
        {
            mediaRecorder.prepare();
            mediaRecorder.start();
        }
        catch (IOException e)
        {
        	// On any failure the recorder is released and set to null and false is returned; no
        	// task is started, so nothing is drawn.
        	LogUtil.e(TAG, "startRecording->exception: %s", e.getMessage());
            mediaRecorder.release();
            mediaRecorder = null;
            return false;
        }
        catch (IllegalStateException e)
        {
        	LogUtil.e(TAG, "startRecording->exception: %s", e.getMessage());
            mediaRecorder.release();
            mediaRecorder = null;
            return false;
        }
        catch (Exception e)
        {
        	LogUtil.e(TAG, "startRecording->exception: %s", e.getMessage());
            mediaRecorder.release();
            mediaRecorder = null;
            return false;
        }

        // The task's constructor sets isRecording to true, and that is what keeps its background
        // loop running; the task shares this recorder and paint.
        recordTask = new RecordTask(mediaRecorder, mPaint);
        recordTask.execute();
        
      LogUtil.d(TAG, "startRecording over");
      return true;
    }

    // 控制缩放
    private int zoomIn(int realHeight, double rateY)
    {
        // The sample is clamped to 100, then scaled by rateY (pixels per unit) and by 1.2.
        // Example: a view 200 px high gives rateY 2.0, so a sample of 30 becomes 30*2*1.2 = 72 px
        // and a sample of 45 becomes 108 px.
        double scaleY = 1.2;
        int resultHeight;
        if (realHeight > 100)
        {
            realHeight = 100;
        }
        resultHeight = (int) (realHeight * rateY * scaleY);
        return resultHeight;

    }
    
    /**
     * An unknown info event notifies the listener and then discards the take through Cancel. A
     * max-duration or max-filesize event keeps the file: the listener receives the path first,
     * then Stop finalizes the file and releases the recorder, which also ends the task loop.
     */
    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
    	LogUtil.i(TAG, "onInfo->what = %d, extra = %d", what, extra);
    	switch(what){
    		case MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN:
    			if(finishedRecordPanelListener != null){
    				finishedRecordPanelListener.onMediaRecorderInfoUnknown();
    			}
    			Cancel();
    			break;
    		case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
    			if(finishedRecordPanelListener != null){
    				finishedRecordPanelListener.onMediaRecorderInfoMaxDurationReached(mFileName);
    			}
    			Stop();
    			break;
    		case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
    			if(finishedRecordPanelListener != null){
    				finishedRecordPanelListener.onMediaRecorderInfoMaxFilesizeReached(mFileName);
    			}
    			Stop();
    			break;
    	}
    }

    /**
     * Polls the recorder's amplitude off the UI thread and draws on the UI thread through
     * publishProgress. It also ends the recording on its own after sustained silence.
     */
    class RecordTask extends AsyncTask<Object, Object, Object>
    {
        /**
         * Counts consecutive zero readings; noVolumerFlag records that silence ended the take, so
         * the UI callback can report it.
         */
        private int noVolumerCount = 0;
        private boolean noVolumerFlag = false; 
        
        private MediaRecorder audioRecord;
        private Paint mPaint;

        public RecordTask(MediaRecorder mediaRecorder, Paint mPaint)
        {
            this.audioRecord = mediaRecorder;
            this.mPaint = mPaint;
            noVolumerFlag = false;
            isRecording = true;
        }

        @Override
        protected Object doInBackground(Object... params)
        {
            try
            {

                while (isRecording)
                {
                    try
                    {
                        // Amplitude is read every 80 ms, so 20 consecutive zero readings mean
                        // about 1.6 s of silence.
                        Thread.sleep(80);                        
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                        LogUtil.i(TAG, "Thread.sleep InterruptedException = %s", e.getMessage());
                        isRecording = false;
                        break;
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        LogUtil.i(TAG, "Thread.sleep exception = %s", e.getMessage());
                        isRecording = false;
                        break;
                    }

                    // Stop may have run during the sleep, so the flag is checked again before the
                    // recorder is touched.
                    if (isRecording == false)
                    {
                        LogUtil.i(TAG, "after sleep isRecording = %s", isRecording);
                        break;
                    }

                    if (audioRecord == null)
                    {
                        break;
                    }
                    // getMaxAmplitude returns the peak amplitude since its previous call.
                    int vuSize = audioRecord.getMaxAmplitude();

                    if (vuSize != 0)
                    {
                        noVolumerCount = 0;
                        // This computes 10*log10(amplitude): 1000 gives 30 and 32767 gives 45. A
                        // zero reading never reaches this line because log(0) is negative
                        // infinity.
                        int a = (int) (Math.log(vuSize) * 10 / Math.log(10));
                        LogUtil.d(TAG, "mic f = %d", a);
                        synchronized (recordInBuf)
                        {
                            recordInBuf.add(a);
                        }
                    }
                    else
                    {
                        noVolumerCount ++;
                    	if (noVolumerCount >= 20)
                    	{
                            LogUtil.w(TAG, " ObtainDecibelThread-> noVolumerCount = %d ", noVolumerCount);
                            noVolumerFlag = true;
                            isRecording = false;
                            break;
                        }
                    }
                    // Progress is published on every iteration, including silent ones, so the time
                    // label keeps advancing.
                    publishProgress();
                }
                // A take that had started timing but lasted less than minDuration (1000 ms) is
                // marked as canceled.
                if (duration > 0 && duration < minDuration)
                {
                    isCanceled = true;
                }

                // This final publish runs onProgressUpdate with isRecording false, which clears
                // the surface and reports silence if silence ended the take.
                publishProgress();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread. duration is updated on every call, but a frame is redrawn at most
         * every refreshInterval. With the 80 ms loop, a call 80 ms after the last frame returns
         * early and the one at 160 ms draws, so roughly every other sample triggers a frame.
         */
        @Override
        protected void onProgressUpdate(Object... values)
        {
            if (!isRecording)
            {
            	initSurfaceView();
                if(noVolumerFlag)
                {
                    noVolumerCount = 0;
                                       	
                    if (finishedRecordPanelListener != null)
                    {
                    	finishedRecordPanelListener.noVolumeRecord();
                    }
                    
                }
                return;
            }
            long timeNow = DateUtil.getNowTimestamp();
            if (startTime > 0)
            {
                duration = timeNow - startTime;
            }
            if (timeNow - lastRefreshTime < refreshInterval)
            {
                return;
            }
            
            timeString = DateUtil.formatSecondDuration(duration);

            ArrayList<Integer> buf2 = new ArrayList<Integer>();
            synchronized (recordInBuf)
            {
                if (recordInBuf.size() == 0)
                {
                    return;
                }

                // Keeps only as many samples as bars fit: a surface 400 px wide holds 400/8 = 50
                // of the newest samples, and the oldest are removed first.
                while (recordInBuf.size() > sfv.getWidth() / barWidth)
                {
                    recordInBuf.remove(0);
                }
                // The copy is taken under the lock so that drawing does not block the background
                // thread's appends.
                buf2 = (ArrayList<Integer>) recordInBuf.clone();

            }

            drawWave(buf2);
            lastRefreshTime = DateUtil.getNowTimestamp();
           
            super.onProgressUpdate(values);
        }
        
        /**
         * Fills the whole surface with yellow. lockCanvas returns null when the surface is not
         * ready, and then nothing is drawn.
         */
        private void initSurfaceView()
        {
        	try{            	
            	Canvas canvas = sfv.getHolder().lockCanvas(new Rect(0, 0, sfv.getWidth(), sfv.getHeight()));
            	if(canvas != null)
            	{
            	    canvas.drawColor(context.getResources().getColor(R.color.mg_text_yellow_color));
                    sfv.getHolder().unlockCanvasAndPost(canvas);
            	}
            	
        	}catch(Exception e){
        		e.printStackTrace();
        		LogUtil.e(TAG, " initSurfaceView Exception-> ", e.toString());
        	}

        }

        void drawWave(ArrayList<Integer> buffer)
        {
            try
            {

                if (sfv == null || mPaint == null || buffer == null)
                {
                    return;
                }
                int height = sfv.getHeight();
                // rateY maps the 0–100 sample range onto the view height; a view under 100 px
                // gives 0, which falls back to 1.
                double rateY = height / 100.0;
                int centerLine = sfv.getHeight() / 2;
                if (rateY == 0)
                {
                    rateY = 1;
                }
                SurfaceHolder holder = sfv.getHolder();
                Canvas canvas = holder.lockCanvas(new Rect(0, 0, sfv.getWidth(), sfv.getHeight()));
                // A SurfaceView's background drawable is drawn over its surface, so it is removed
                // before frames are shown.
                if (sfv.getBackground() != null)
                {
                    sfv.setBackgroundDrawable(null);
                }
                if (canvas == null)
                {
                    return;
                }
                canvas.drawColor(paintBgColor);
                mPaint.setColor(paintColor);
                // The time is drawn 21 px from the left edge, with its baseline 10 px below the
                // center line.
                canvas.drawText(timeString, 0, timeString.length(), 21, centerLine + 10, mPaint);
                // 需要循环画多个竖线
                int textLength = (int) mPaint.measureText(timeString) + 42;
                // Bars are right-aligned, and textLength is the text width plus a 21 px margin on
                // each side; bars at or left of it are skipped so they never overlap the time.
                // Example: width 400 with 10 samples gives startX 320 and bars at x = 320, 328, …
                // 392.
                int startX = (sfv.getWidth() - buffer.size() * barWidth);
                for (int i = 0; i < buffer.size(); i++)
                {
                    int ms = zoomIn(buffer.get(i), rateY);
                    float x = i * barWidth + startX;
                    if (x > textLength)
                    {
                        // Each bar is ms pixels tall and centered vertically on centerLine.
                        canvas.drawLine(x, centerLine - ms / 2, x, ms / 2 + centerLine, mPaint);
                    }
                }
                sfv.getHolder().unlockCanvasAndPost(canvas);
            }
            catch (Exception e)
            {
                // Any drawing failure is reported to the listener as a cancellation; the recorder
                // itself is not stopped here.
                e.printStackTrace();
                if(finishedRecordPanelListener != null)
                {
                    finishedRecordPanelListener.onCanceledRecord();
                }
            }
        }
    }

    public void setOnStopPreVoicePlayerListener(OnStopPreVoicePlayerListener onStopPreVoicePlayerListener)
    {
        this.onStopPreVoicePlayerListener = onStopPreVoicePlayerListener;
    }
}
