/*
 * Records a video clip with a VideoRecorderView, then hands the file to VideoPreviewActivity.
 * Start saves the ringer mode and ring volume, silences the ringer, and starts both recording and
 * a once-per-second timer that posts the elapsed time to the main-thread handler. Recording ends
 * through the stop button or the recorder's finish callback. Both go through sendRecordingEnd,
 * whose message makes the handler stop the timer, open the preview and restore the ringer. A stop
 * at a count of one or less discards the clip instead. Pausing or pressing back mid-recording
 * stops the camera, deletes the temp file and restores audio.
 */
package com.sellelor.library.im.media;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.ui.BaseSlideActivity;
import com.sellelor.base.util.DateUtil;
import com.sellelor.base.util.ViewUtil;
import com.sellelor.library.im.R;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频录制Activity
 */

public class VideoCaptureActivity extends BaseSlideActivity implements View.OnClickListener
{
    
    private static String TAG = VideoCaptureActivity.class.getSimpleName();
    
    /**
     * Handler message codes; sendRecordingEnd posts the literal 2, which matches
     * RESULT_RECORD_END.
     */
    private static final int RESULT_RECORD_END = 0x02;
    private static final int RESULT_TIME_UPDATE = 0x01;
    
    private VideoRecorderView mRecorderView;
    private ImageView mShootBtn;
    private String mPath;// 录制的视频文件
    private AudioManager am;
    /**
     * Guards finishRecord; onResume sets it to true again.
     */
    private boolean isFinish = true;// activity是否处于finishing 状态
    /**
     * sendRecordingEnd sets this to true. The handler opens the preview only while it is true, and
     * cleanCameraResource skips deletion while it is true, so an ended clip is not thrown away.
     */
    private boolean success = false;// 视频录制成功且未被取消，可更新播放窗口的状态
    private TextView duraionTv;
    private ImageView recordPointImg;
    private LinearLayout recordTimeLayout;
    private ImageView mStopBtn;
    private ImageView changeCamBtn;
    private ImageView changeLightBtn;
    private Timer timer;
    /**
     * Ringer mode and ring volume saved in onStartBtnClick and put back by resumeAudioNormal.
     */
    private int oldRingerMode;
    private int oldRingVolume;

    /*
     * (non-Javadoc)
     * @see com.sellelor.base.ui.BaseSlideActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_video_record_layout);
        // Keeps the display awake on this screen; onPause clears the flag and onResume sets it
        // again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        mRecorderView = (VideoRecorderView)findViewById(R.id.movieRecorderView);
        mShootBtn = (ImageView)findViewById(R.id.shoot_button);
        mStopBtn = (ImageView)findViewById(R.id.video_stop_btn);
        recordPointImg = (ImageView)findViewById(R.id.recording_point_img);
        duraionTv = (TextView)findViewById(R.id.recording_time_text);
        recordTimeLayout = (LinearLayout)findViewById(R.id.recording_time_layout);
        changeCamBtn = (ImageView)findViewById(R.id.change_camera_surface_btn);
        changeLightBtn = (ImageView)findViewById(R.id.change_camera_light_btn);
        
        initData();
    }
    
    private void initData()
    {
        am = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
        mShootBtn.setOnClickListener(this);
        mStopBtn.setOnClickListener(this);
        changeCamBtn.setOnClickListener(this);
        changeLightBtn.setOnClickListener(this);
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        isFinish = true;
        // Deletes any record file the view still holds from an earlier attempt when the screen
        // comes back.
        if (mRecorderView.getRecordFile() != null)
        {
            mRecorderView.getRecordFile().delete(); // delete temp media file
        }
    }
    
    /**
     * 完成视频录制
     */
    private void finishRecord()
    {
        if (isFinish)
        {
            LogUtil.i(TAG, "finishRecord action");
            // Recording is stopped and the camera released before the file is inspected.
            mRecorderView.stop();
            mRecorderView.freeCameraResource();
            
            mPath = mRecorderView.getRecordFile().getPath();
            File recordFile = mRecorderView.getRecordFile();

            // 若录制的视频文件size为0
            if (recordFile != null && recordFile.length() <= 0)
            {
                Toast.makeText(this, getString(R.string.chat_video_invalid_file_error), Toast.LENGTH_LONG).show();
                LogUtil.i(TAG, "delete size 0 file!");
                recordFile.delete();
                success = false;
                finish();
                return;
            }
            
            Intent intent = new Intent(this, VideoPreviewActivity.class);
            intent.putExtra("extra_video_preview_type", 2);
            intent.putExtra("extra_file_path", mPath);
            // FLAG_ACTIVITY_FORWARD_RESULT sends the preview's result to this activity's caller,
            // which is why this activity can finish right after starting the preview.
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

            // The caller's extras are also copied into the preview intent.
            Bundle bundle = getIntent().getExtras();
            if(bundle != null)
            {
                intent.putExtras(bundle);
            }

            startActivity(intent);
            finish();
        }
        // Cleared on every call, so a later end message cannot run finishRecord again.
        success = false;
    }
    
    private void resumeAudioNormal()
    {
        // Restores the ring volume and ringer mode saved when the recording started.
        // Flag 0 shows no volume UI.
        am.setStreamVolume(AudioManager.STREAM_RING, oldRingVolume, 0);
        am.setRingerMode(oldRingerMode);
    }

    private void cancelTimer()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }
    
    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if (id == R.id.change_camera_light_btn)
        {
            // Repeated taps are ignored while ViewUtil.isFastClick(3000) reports a fast click.
            if (ViewUtil.isFastClick(3000))
            {
                return;
            }

            // changeLightMode returns the new flash mode or null; null leaves the icon unchanged.
            String curLightMode = mRecorderView.changeLightMode();
            if(curLightMode == null)
            {
                return;
            }

            // 切换电筒图标
            if(curLightMode.equals(Camera.Parameters.FLASH_MODE_OFF))
            {
                changeLightBtn.setImageDrawable(getResources().getDrawable(R.mipmap.icon_camera_light_off_btn));
            }
            else
            {
                changeLightBtn.setImageDrawable(getResources().getDrawable(R.mipmap.icon_camera_light_on_btn));
            }
        }
        else if (id == R.id.change_camera_surface_btn)
        {
            if (ViewUtil.isFastClick(3000))
            {
                return;
            }

            mRecorderView.changeCamera();
        }
        else if (id == R.id.shoot_button)
        {
            onStartBtnClick();
        }
        else if (id == R.id.video_stop_btn)
        {
            onStopBtnClick();
        }
    }
    
    /**
     * Created on the activity's thread, so timer ticks and recorder callbacks posted here update
     * views on that thread.
     */
    Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case RESULT_RECORD_END:
                {
                    // The timer is stopped and the buttons reset first. Only a recording that
                    // ended successfully goes on to the preview, and the ringer is restored after
                    // that.
                    cancelTimer();
                    mShootBtn.setVisibility(View.VISIBLE);
                    mStopBtn.setVisibility(View.GONE);
                    if (success)
                    {
                        finishRecord();
                        resumeAudioNormal();
                    }
                    break;
                }
                case RESULT_TIME_UPDATE:
                    // arg1 is the count the timer task put in, formatted by DateUtil.
                    String timeDuration = DateUtil.getDurationTime(msg.arg1, true);
                    duraionTv.setText(timeDuration);
                    break;
            }
        }
    };
    
    private void sendRecordingEnd()
    {
        // success is set before posting, so cleanCameraResource will not delete the file if the
        // activity pauses before the message is handled. isRecording is also cleared here
        // directly.
        success = true;
        mRecorderView.isRecording = false;
        Message msg = Message.obtain();
        msg.what = 2;
        handler.sendMessage(msg);
    }

    @Override
    public void onBackPressed()
    {
        // super finishes the activity first. Camera cleanup then runs only if a recording is still
        // in progress and has not ended successfully.
        super.onBackPressed();

        cleanCameraResource();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        LogUtil.i(TAG, "onStop");
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        LogUtil.i(TAG, "onPause");

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Leaving the screen during an unfinished recording discards that recording.
        cleanCameraResource();
    }

    /**
     * 清除释放摄像头资源
     */
    private void cleanCameraResource()
    {
        // Runs only while still recording and not already ended successfully, so a completed clip
        // is kept for finishRecord.
        if (mRecorderView.isRecording && !success)
        {
            mRecorderView.stop();
            mRecorderView.freeCameraResource();
            mRecorderView.getRecordFile().delete();//delete temp record file

            success = false;//将录制成功的标识置为false
            resumeAudioNormal();//恢复系统音效
        }
    }

    private void onStartBtnClick()
    {
        mShootBtn.setVisibility(View.GONE);
        mStopBtn.setVisibility(View.VISIBLE);
        recordTimeLayout.setVisibility(View.VISIBLE);
        changeCamBtn.setVisibility(View.GONE);
        changeLightBtn.setVisibility(View.GONE);

        // The recording dot fades between full and 10% opacity every 500 ms, reversing
        // indefinitely until the animation is cleared.
        AlphaAnimation animation = new AlphaAnimation(1, 0.1f);
        animation.setDuration(500);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        recordPointImg.startAnimation(animation);

        // Saved before silencing so resumeAudioNormal can restore both values.
        oldRingerMode = am.getRingerMode();
        oldRingVolume = am.getStreamVolume(AudioManager.STREAM_RING);
        am.setRingerMode(AudioManager.RINGER_MODE_SILENT);//设置系统为静音
        // 开始录制
        mRecorderView.record(new VideoRecorderView.OnRecordFinishListener()
        {
            @Override
            public void onRecordFinish()
            {
                sendRecordingEnd();
            }
        });
        // The first tick comes after 1000 ms and then every 1000 ms. TimerTask runs on the timer's
        // own thread, which is why it posts a message instead of touching views.
        timer = new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                Message msg = Message.obtain();
                msg.what = RESULT_TIME_UPDATE;
                // Shows one less than the recorder's count, e.g. a count of 3 is shown as 2.
                msg.arg1 = mRecorderView.getTimeCount() - 1;
                handler.sendMessage(msg);
            }
        }, 1000, 1000);
    }

    private void onStopBtnClick()
    {
        // A count of 1 or less is too short. For example, stopping at count 1 discards the clip,
        // while count 2 ends it normally. The !success check prevents a second end message when
        // the recorder's callback already sent one.
        if (mRecorderView.getTimeCount() > 1)
        {//当已经开始录制时停止录制并发送页面准备完成的消息
            if (!success)
            {
                sendRecordingEnd();
            }
        }
        else
        {
            // The too-short path undoes what onStartBtnClick changed: the temp file, the recorder,
            // the timer, the animation, the button visibility and the ringer.
            success = false;
            LogUtil.i(TAG, "temp record file: " + mRecorderView.getRecordFile().toString());
            if (mRecorderView.getRecordFile() != null)
            {
                mRecorderView.getRecordFile().delete();//delete temp record file
            }
            mRecorderView.stop();
            cancelTimer();
            recordPointImg.clearAnimation();
            mShootBtn.setVisibility(View.VISIBLE);
            mStopBtn.setVisibility(View.GONE);
            recordTimeLayout.setVisibility(View.GONE);
            changeCamBtn.setVisibility(View.VISIBLE);
            changeLightBtn.setVisibility(View.VISIBLE);
            Toast.makeText(VideoCaptureActivity.this, getString(R.string.chat_video_recording_too_short), Toast.LENGTH_SHORT).show();
            resumeAudioNormal();//恢复系统音效
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        cancelTimer();
        recordPointImg.clearAnimation();
    }

    /*
     * (non-Javadoc)
     * @see com.sellelor.base.ui.BaseSlideActivity#isEnableSlidingFinishLayout()
     */
    @Override
    public boolean isEnableSlidingFinishLayout()
    {
        // Returns false, which turns off the base class's sliding-finish layout for this screen.
        return false;
    }
}
