/*
 * A hold-to-talk button that records a voice message from the microphone into an AMR file while
 * the finger stays down. Pressing builds an indicator dialog, lets the host stop any playing
 * voice, and starts a MediaRecorder plus a polling thread whose amplitude readings reach the UI
 * through a Handler to animate a volume icon. Releasing ends with finishRecord, which hands the
 * file path to the finished listener, or with cancelRecord when the finger has slid above the
 * button, which deletes the file. The recorder, thread, dialog views and the recording and
 * cancelable flags are shared state, reset by stopRecording and by the dialog's dismiss listener.
 */
package com.sellelor.uc.activity.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.UniqueKeyUtil;

import java.io.File;
import java.io.IOException;

/**
 * Just a button for record voice. Press and hold it to start record a voice message. Release it to finish
 * recording.
 */
@SuppressWarnings("deprecation")
public class RecordButton extends Button implements MediaRecorder.OnInfoListener
{
    private String TAG = RecordButton.class.getSimpleName();
    /**
     * Minimum length in milliseconds a recording must reach in finishRecord to be kept; shorter
     * files are deleted.
     */
    private static final int MIN_INTERVAL_TIME = 1000;
    private String mFileName = null;
    private long startTime;
    private MediaRecorder recorder;
    private ObtainDecibelThread thread;
    private ShowVolumeHandler volumeHandler;
    /**
     * True only between a successful startRecording and the next stopRecording; the finish, cancel
     * and no-volume paths check it, so a call after stopping does nothing but dismiss the dialog.
     */
    private boolean recording;
    /**
     * Set by ACTION_MOVE when the finger is above the button's top edge; ACTION_UP reads it to
     * choose cancel over finish, and each new press resets it to false.
     */
    private boolean cancelable;
    private Dialog recordIndicator;
    private View micInstructView;
    private ImageView micInstructIV;
    private TextView micInstructTV;
    private ImageView micIconIV;
    // current screen height
    private int screenHeight;
    // height of RecordButton
    private int recordBtnHeight;
    private OnStopPreVoicePlayerListener onStopPreVoicePlayerListener;
    /**
     * Twelve volume levels; ObtainDecibelThread computes an index from 0 to 11 into this array and
     * the handler shows that drawable.
     */
    static int[] micVolumeIcons =
        {R.drawable.mic_01, R.drawable.mic_02, R.drawable.mic_03, R.drawable.mic_04, R.drawable.mic_05, R.drawable.mic_06, R.drawable.mic_07, R.drawable.mic_08, R.drawable.mic_09, R.drawable.mic_10, R.drawable.mic_11, R.drawable.mic_12};
    private OnFinishedRecordListenerOld finishedListener;
    /**
     * Message codes sent from the polling thread to ShowVolumeHandler, which switches on the
     * literal values 1 and 2.
     */
    private int msg_volume_value = 1;
    private int msg_volume_zero = 2;

    /**
     * interface for finished recordButton listener
     * 
     */
    public interface OnFinishedRecordListenerOld
    {
        /**
         * Invoked when the recordButton is finished
         * 
         * @param recordFile String
         */
        public void onFinishedRecord(String recordFile);
    }

    /**
     * constructor for RecordButton
     * 
     * @param context Context
     */
    public RecordButton(Context context)
    {
        super(context);
        init();
    }

    /**
     * constructor for RecordButton
     * 
     * @param context Context
     * @param attrs AttributeSet
     */
    public RecordButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    /**
     * constructor for RecordButton
     * 
     * @param context Context
     * @param attrs AttributeSet
     * @param defStyleAttr int
     */
    public RecordButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    public OnStopPreVoicePlayerListener getOnStopPreVoicePlayerListener()
    {
        return onStopPreVoicePlayerListener;
    }

    public void setOnStopPreVoicePlayerListener(OnStopPreVoicePlayerListener onStopPreVoicePlayerListener)
    {
        this.onStopPreVoicePlayerListener = onStopPreVoicePlayerListener;
    }

    public void setSavePath(String path)
    {
        mFileName = path;
    }

    public void setOnFinishedRecordListener(OnFinishedRecordListenerOld listener)
    {
        finishedListener = listener;
    }

    private void init()
    {
        // The Handler is bound to the looper of the thread constructing the view, so volume
        // updates posted from the polling thread are applied on that thread.
        volumeHandler = new ShowVolumeHandler();

        recordBtnHeight = (int)(getContext().getResources().getDimension(R.dimen.ChatFooterBarHeight));
        // screenHeight stays 0 when this global parameter is absent.
        Integer glScreenHeight = MyApplication.getInstance().getGlobalParams().getAsInteger("global_screen_heigthpx");
        if (glScreenHeight != null)
        {
            screenHeight = glScreenHeight.intValue();
        }
        LogUtil.d(TAG, "init->recordBtnHeight = %d, screenHeight = %d", recordBtnHeight, screenHeight);
    }

    /**
     * according keyEvent to record message
     * 
     * @param event motion event
     * @return boolean
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Returning true for every action, including ACTION_DOWN, keeps this view receiving the
        // MOVE, UP and CANCEL events of the same gesture.
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                this.setText(R.string.chat_voicebtn_longclick_title);
                this.setTextColor(getContext().getResources().getColor(R.color.white));
                this.setBackgroundDrawable(getContext().getResources()
                    .getDrawable(R.drawable.chat_voice_btn_pressed));
                initDialogAndStartRecord();
                break;
            case MotionEvent.ACTION_UP:
                this.setTextColor(getContext().getResources().getColor(R.color.darkgrey));
                this.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.chat_voice_btn_normal));
                if (cancelable)
                {
                    cancelRecord();
                }
                else
                {
                    finishRecord();
                }
                this.setText(R.string.chat_voicebtn_notclick_title);
                break;
            case MotionEvent.ACTION_MOVE:
                // getY is relative to this view, so a negative value means the finger has moved
                // above the button's top edge, which is the slide-to-cancel gesture.
                int moveYDistance = (int)event.getY();
                // The dialog views are null before the first press and after the dialog is
                // dismissed, so a move at those times only logs.
                if (micInstructView == null)
                {
                    LogUtil.w(TAG, "onTouchEvent->micInstructView is null");
                    return true;
                }

                // reached top of the recordBtn
                if (moveYDistance < 0)
                {
                    cancelable = true;
                    micInstructTV.setText(R.string.chat_voicecancel_instruct_msg2);
                    micInstructTV.setBackgroundResource(R.drawable.chat_mic_cancel_bg);
                    micInstructIV.setVisibility(View.GONE);
                    micIconIV.setImageResource(R.drawable.chat_mic_cancel_icon);
                }
                else
                {
                    cancelable = false;
                    micInstructTV.setText(R.string.chat_voicecancel_instruct_msg1);
                    micInstructTV.setBackgroundResource(0);
                    micInstructIV.setVisibility(View.VISIBLE);
                    micIconIV.setImageResource(R.drawable.chat_mic_icon);
                }
                break;
            // A cancelled gesture, for example when a parent takes over the touch stream, discards
            // the recording regardless of cancelable.
            case MotionEvent.ACTION_CANCEL:
                this.setTextColor(getContext().getResources().getColor(R.color.darkgrey));
                this.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.chat_voice_btn_normal));
                cancelRecord();
                this.setText(R.string.chat_voicebtn_notclick_title);
            default:
                break;
        }
        return true;
    }

    /**
     * Each press makes a new Dialog, so a late dismissal of an older dialog must not stop the
     * recording that belongs to the current one. Only the current indicator's dismissal stops
     * recording and drops the view references, which the handler and ACTION_MOVE then see as null.
     */
    private DialogInterface.OnDismissListener onDismiss = new DialogInterface.OnDismissListener()
    {
        @Override
        public void onDismiss(DialogInterface dialog)
        {
            if (dialog == recordIndicator)
            {
                stopRecording();
                micInstructView = null;
                micInstructIV = null;
                micInstructTV = null;
                micIconIV = null;
            }
            else
            {
                LogUtil.d(TAG, "onDismiss->dismissing dialog not the current dialog");
            }
        }
    };

    private void initDialogAndStartRecord()
    {
        LogUtil.d(TAG, "initDialogAndStartRecord->start");

        // A fresh dialog and view tree is built on every press rather than reused.
        recordIndicator = new Dialog(getContext(), R.style.like_toast_dialog_style);
        micInstructView = LayoutInflater.from(getContext()).inflate(R.layout.chat_voice_mic, null);
        micInstructIV = (ImageView)micInstructView.findViewById(R.id.chat_mic_instruct_iv);
        micInstructTV = (TextView)micInstructView.findViewById(R.id.chat_mic_instruct_tv);
        micIconIV = (ImageView)micInstructView.findViewById(R.id.chat_mic_icon);
        micInstructIV.setImageResource(R.drawable.mic_01);
        micInstructIV.setVisibility(View.VISIBLE);
        micInstructTV.setText(R.string.chat_voicecancel_instruct_msg1);
        micInstructTV.setBackgroundResource(0);
        micIconIV.setImageResource(R.drawable.chat_mic_icon);
        recordIndicator.setContentView(micInstructView, new WindowManager.LayoutParams(
            WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT));
        recordIndicator.setOnDismissListener(onDismiss);
        recordIndicator.getWindow().getAttributes().gravity = Gravity.CENTER;

        cancelable = false;

        // Lets the host stop playback of an earlier voice message before the microphone opens.
        if (onStopPreVoicePlayerListener != null)
        {
            onStopPreVoicePlayerListener.onStopPreVoice();
        }

        // On failure the dialog is never shown and recording stays false, so the following
        // ACTION_UP only dismisses it and returns.
        if (!startRecording())
        {
            recordFailed();
            return;
        }
        else
        {
            recordIndicator.show();
        }

        LogUtil.i(TAG, "initDialogAndStartRecording->over");
    }

    /**
     * recordButton is released, finish recording
     */
    private void finishRecord()
    {
        LogUtil.d(TAG, "finishRecord");

        // Dismissing also leads to onDismiss, which calls stopRecording too; the null checks in
        // stopRecording mean the repeated call only clears the flag again.
        recordIndicator.dismiss();
        if (!recording)
        {
            LogUtil.i(TAG, "finishRecord->not need to finish, recording: %b", recording);
            return;
        }

        // Taken before stopRecording so the measured length does not include the time spent
        // stopping the recorder.
        long endTime = System.currentTimeMillis();
        stopRecording();

        // Example: a release 600 ms after start gives 600 < 1000, so the too-short toast is shown
        // and the file deleted; at 1500 ms the path goes to the listener instead.
        if ((endTime - startTime) < MIN_INTERVAL_TIME)
        { // 录的时间太短
            Toast.makeText(getContext(), getContext().getString(R.string.chat_voice_tooshort_msg), Toast.LENGTH_SHORT)
                .show();
            new File(mFileName).delete();
        }
        else
        {
            // The existence check skips the callback when stopRecording deleted the file because
            // MediaRecorder.stop threw.
            if (finishedListener != null && new File(mFileName).exists())
            {
                finishedListener.onFinishedRecord(mFileName);
            }
        }
    }

    /**
     * recordButton is canceled
     */
    private void cancelRecord()
    {
        LogUtil.d(TAG, "cancelRecord");

        // Same guard as finishRecord: a recording that never started or has already stopped only
        // needs the dialog closed.
        recordIndicator.dismiss();
        if (!recording)
        {
            LogUtil.i(TAG, "cancelRecord->not need to cancel, recording: %b", recording);
            return;
        }
        stopRecording();
        Toast.makeText(getContext(), getContext().getString(R.string.chat_voicecancel_msg), Toast.LENGTH_SHORT).show();
        FileUtil.deleteFile(mFileName);
    }

    /**
     * Reached when the polling thread saw ten zero-amplitude readings in a row. The silent file is
     * discarded and the user gets a prompt about recording permission.
     */
    private void noVolumeRecord()
    {
        LogUtil.d(TAG, "cancelRecord");
        recordIndicator.dismiss();
        if (!recording)
        {
            LogUtil.i(TAG, "cancelRecord->not need to cancel, recording: %b", recording);
            return;
        }

        stopRecording();
        FileUtil.deleteFile(mFileName);

        PromptUtil.showAlertMessage(getContext().getString(R.string.chat_media_no_record_permission_title),
            getContext().getString(R.string.chat_media_no_record_permission_msg), getContext());
    }

    // start recordButton
    private boolean startRecording()
    {
        LogUtil.d(TAG, "startRecording start");
        // Every recording gets a new name built from the user voice directory, a random UUID and
        // ".amr", replacing any earlier value of mFileName.
        mFileName =
            Configuration.getUserVoiceDirectoryPath().concat(UniqueKeyUtil.generateRandomUUID()).concat(".amr");

        recorder = new MediaRecorder();
        // MediaRecorder needs this order: audio source, then output format, then encoder, with the
        // output file set before prepare and start. Calling them out of order throws
        // IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // Caps recording at 60 000 ms; reaching the cap makes onInfo receive
        // MEDIA_RECORDER_INFO_MAX_DURATION_REACHED and finish the recording.
        recorder.setMaxDuration(60 * 1000);
        recorder.setOnInfoListener(this);
        recorder.setOutputFile(mFileName);
        try
        {
            recorder.prepare();
            recorder.start();
        }
        catch (IOException e)
        {
            // Each failure releases the native recorder and clears the field so stopRecording will
            // not touch it. startTime, the polling thread and the recording flag are set only
            // after a successful start.
            LogUtil.e(TAG, "startRecording->exception: %s", e.getMessage());
            recorder.release();
            recorder = null;
            return false;
        }
        catch (IllegalStateException e)
        {
            LogUtil.e(TAG, "startRecording->exception: %s", e.getMessage());
            recorder.release();
            recorder = null;
            return false;
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "startRecording->exception: %s", e.getMessage());
            recorder.release();
            recorder = null;
            return false;
        }
        // Marks when start returned, for finishRecord's length check.
        startTime = System.currentTimeMillis();

        thread = new ObtainDecibelThread();
        thread.start();
        recording = true;

        LogUtil.d(TAG, "startRecording over");

        return true;
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra)
    {
        LogUtil.i(TAG, "onInfo->what = %d, extra = %d", what, extra);
        // Each handled code ends the recording as if the button were released and restores the
        // idle text, even while the finger is still down.
        switch (what)
        {
            case MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN:
                finishRecord();
                this.setText(R.string.chat_voicebtn_notclick_title);
                break;
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
                finishRecord();
                this.setText(R.string.chat_voicebtn_notclick_title);
                break;
            case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
                finishRecord();
                this.setText(R.string.chat_voicebtn_notclick_title);
                break;
            default:
                break;
        }
    }

    // stop recordButton
    private void stopRecording()
    {
        LogUtil.d(TAG, "stopRecording start");

        // The polling thread is told to exit before the recorder is released so it stops asking
        // for amplitudes. It also copies recorder into a local and catches RuntimeException in
        // case it overlaps with the release.
        if (thread != null)
        {
            thread.exit();
            thread = null;
        }

        if (recorder != null)
        {
            try
            {
                // MediaRecorder.stop throws a RuntimeException when no valid audio was captured,
                // for example when stop follows start almost immediately; the unusable file is
                // then deleted.
                recorder.stop();
            }
            catch (RuntimeException e)
            {
                LogUtil.d(TAG, "stopRecording->exception: %s", e.getMessage());
                FileUtil.deleteFile(mFileName);
            }
            // release runs whether or not stop threw, so the native recorder is freed and the
            // field cleared in both cases.
            recorder.release();
            recorder = null;
        }
        recording = false;

        LogUtil.d(TAG, "stopRecording over");
    }

    class ShowVolumeHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Case 1 carries an Integer icon index in obj; case 2 has no payload.
            switch (msg.what)
            {
                case 1:
                    // Null once the indicator is dismissed, so level updates that arrive after the
                    // recording ended are dropped.
                    if (micInstructIV != null)
                    {
                        int idx = (Integer)msg.obj;
                        micInstructIV.setImageResource(micVolumeIcons[idx]);
                    }
                    else
                    {
                        LogUtil.w(TAG, "handleMsg->micInstructIV is null");
                    }
                    break;
                case 2:
                    noVolumeRecord();
                default:
                    break;
            }
        }
    }

    /**
     * Samples the recorder's peak amplitude about five times a second on a background thread. It
     * posts either a volume index or, after sustained silence, a no-volume signal to
     * ShowVolumeHandler.
     */
    private class ObtainDecibelThread extends Thread
    {

        /**
         * volatile because exit is called from the UI thread while run reads the flag on this
         * thread.
         */
        private volatile boolean running = true;
        private int noVolumerCount = 0;

        public void exit()
        {
            running = false;
        }

        @Override
        public void run()
        {
            noVolumerCount = 0;
            while (running)
            {
                try
                {
                    // 200 ms between polls; an interrupt is only printed and the loop goes on to
                    // the checks below.
                    sleep(200);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                // Copying to a local means a concurrent stopRecording that nulls the field cannot
                // cause a null dereference between the check and the call.
                MediaRecorder r = recorder;
                if (r == null || !running)
                {
                    break;
                }
                int f;
                try
                {
                    // getMaxAmplitude returns the peak since the previous call, from 0 to 32767. A
                    // RuntimeException here, for example from a released recorder, ends polling.
                    f = r.getMaxAmplitude();
                }
                catch (RuntimeException e)
                {
                    break;
                }
                if (f != 0)
                {
                    noVolumerCount = 0;
                    // Converts the peak to a decibel-like value, 10 times log10(f), then divides
                    // by 4 for the icon index. Example: f = 1000 gives 30 and index 7 (mic_08); f
                    // = 32767 gives 45 and index 11; f = 1 gives 0 and index 0.
                    f = (int)(10 * Math.log(f) / Math.log(10));
                    LogUtil.d(TAG, "mic f = %d", f);
                    int i = f / 4;
                    // Keeps the index within the twelve icons.
                    if (i >= micVolumeIcons.length)
                    {
                        i = micVolumeIcons.length - 1;
                    }

                    Message m = new Message();
                    m.what = RecordButton.this.msg_volume_value;
                    m.obj = i;
                    volumeHandler.sendMessage(m);
                }
                else
                {
                    // Any nonzero reading resets the count, so only ten consecutive zero readings
                    // trigger the no-volume path. At 200 ms per poll that is about two seconds of
                    // silence, after which the thread ends itself.
                    noVolumerCount++;
                    if (noVolumerCount >= 10)
                    {
                        LogUtil.w(TAG, " ObtainDecibelThread-> noVolumerCount = %d ", noVolumerCount);
                        Message m = new Message();
                        m.what = RecordButton.this.msg_volume_zero;
                        volumeHandler.sendMessage(m);
                        break;
                    }

                }

            }
        }
    }

    /**
     * Shown when startRecording fails to prepare or start the recorder.
     */
    private void recordFailed()
    {
        PromptUtil.showToastMessage(getContext().getString(R.string.uc_camera_shoot_no_record_permission),
            getContext(), true);
    }
}
