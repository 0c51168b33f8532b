/*
 * Screen for recording a short video with a VideoRecorderView and handing the file on to
 * VideoPreviewActivity. The shoot button silences the ringer, starts recording, and starts a
 * one-second Timer whose ticks are posted to recordHandler to show the elapsed time. The
 * recorder's finish callback always ends a recording through sendRecordingEnd; the stop button and
 * onPause do the same only when the time count is above 1. That sets success and posts
 * RESULT_RECORD_END, after which the handler calls finishRecord to check the file and forward it.
 * The success, isFinish and isAbnormalStop flags decide which of these paths may still run.
 */
package com.sellelor.uc.activity.chat;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.IntentUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录制短视频
 * 
 * 
 */
public class VideoCaptureActivity extends BaseActivity implements View.OnClickListener
{
    private static String TAG = "VideoCaptureActivity";
    /**
     * This is static and shared by the flash and camera-switch buttons, so an accepted click on
     * either blocks both for the next three seconds.
     */
    private static long lastClickTime; //上次切换摄像头或闪光灯的点击时间

    private static final int RESULT_TIME_UPDATE = 1;
    private static final int RESULT_RECORD_END = 2;
    
    private VideoRecorderView mRecorderView;
    private ImageView mShootBtn;
    private ImageView mStopBtn;
    private String mPath;
    /**
     * Set to true in onResume and never cleared here; finishRecord acts only while it is true.
     */
    private boolean isFinish = true;
    /**
     * Set by sendRecordingEnd and cleared by finishRecord; the stop button and onPause will not
     * post a second end while it is true.
     */
    private boolean success = false;//视频录制是否成功
    /**
     * Stays true until the stop button is pressed, so onPause ends a recording itself only when
     * stop was never used.
     */
    private boolean isAbnormalStop = true;
    private TextView duraionTv;
    private LinearLayout recordTimeLayout;
    private int maxSeconds;
    private ImageView recordPointImg;
    private AudioManager am ;
    private ImageView changeCamBtn;//切换前后摄像头按钮
    private ImageView changeLightBtn;//切换闪光灯按钮
    private ChatRoomSession chatSession;
    private Timer timer;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so timer
     * ticks and end requests are handled there.
     */
    Handler recordHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RESULT_TIME_UPDATE:
                    // 显示视频录制时长秒数
                    String timeStr = DateUtil.getDurationTime(msg.arg1, true);
                    duraionTv.setText(timeStr);
                    break;

                case RESULT_RECORD_END:
                    //录像结束
                    if (timer != null) {
                        timer.cancel();
                    }
                    mShootBtn.setVisibility(View.VISIBLE);
                    mStopBtn.setVisibility(View.GONE);
                    // finishRecord and the ringer restore run only after sendRecordingEnd has set
                    // success; otherwise only the buttons are reset.
                    if (success) {
                        finishRecord();
                        resumeAudioNormal();
                    }
                    break;
                default:
                    break;
            }
        }

    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_record_layout);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        mRecorderView = (VideoRecorderView)findViewById(R.id.movieRecorderView);
        mShootBtn = (ImageView)findViewById(R.id.shoot_button);
        mStopBtn = (ImageView) findViewById(R.id.video_stop_btn);
        recordPointImg = (ImageView)findViewById(R.id.recording_point_img);
        duraionTv = (TextView) findViewById(R.id.recording_time_text);
        recordTimeLayout = (LinearLayout) findViewById(R.id.recording_time_layout);
        changeCamBtn = (ImageView) findViewById(R.id.change_camera_surface_btn);
        changeLightBtn = (ImageView) findViewById(R.id.change_camera_light_btn);

        initData();
    }
    
    private void initData()
    {
        chatSession = (ChatRoomSession) getIntent().getSerializableExtra(
                "extra_chat_session");
        // With 0, setRecordMaxTime is never called and the recorder keeps its own limit.
        maxSeconds = getIntent().getIntExtra("extra_record_time", 0);
        am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        mShootBtn.setOnClickListener(this);
        mStopBtn.setOnClickListener(this);
        changeCamBtn.setOnClickListener(this);
        changeLightBtn.setOnClickListener(this);

        mRecorderView.setOnExceptionListener(new VideoRecorderView.OnRecordExceptionListener() {
            @Override
            public void onRecordException() {
                // On a recorder error the activity returns RESULT_RECORD_END as its result code,
                // restores the ringer and closes.
                setResult(RESULT_RECORD_END);
                resumeAudioNormal();
                finish();
            }
        });

        if(maxSeconds != 0){
            mRecorderView.setRecordMaxTime(maxSeconds);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        isFinish = true;
        // Any record file left from an earlier attempt is deleted whenever the screen resumes.
        if(mRecorderView.getRecordFile() != null){
            mRecorderView.getRecordFile().delete();
        }
    }

    /**
     * 完成录制
     */
    private void finishRecord()
    {
        if (isFinish) {
            LogUtil.i(TAG, "finishRecord action");
            // 停止录像或事关闭摄像头资源
            mRecorderView.stop();
            mRecorderView.freeCameraResource();

            // 获取录制的视频源文件
            mPath = mRecorderView.getRecordFile().getPath();
            File file = mRecorderView.getRecordFile();
            // An empty file is deleted and the screen closes with a hint instead of opening the
            // preview.
            if (file != null && file.length() <= 0) {
                Toast.makeText(VideoCaptureActivity.this,
                    getString(R.string.video_invalid_videofile_hint),
                    Toast.LENGTH_LONG).show();
                LogUtil.i(TAG, "delete size 0 file!");
                file.delete();
                success = false;
                finish();
                return;
            }
            Intent playIntent = new Intent(VideoCaptureActivity.this, VideoPreviewActivity.class);
            playIntent.putExtra("extra_video_preview_type",
                2);
            playIntent.putExtra("extra_file_path", mPath);
            // With FLAG_ACTIVITY_FORWARD_RESULT, the preview's result goes to whoever started this
            // activity, which finishes right after.
            playIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            IntentUtil.setIntentSession(playIntent, getIntent());
            startActivity(playIntent);
            finish();
        }
        // success is cleared on every path so a later recording can set it again.
        success = false;
    }

    private void resumeAudioNormal(){
        am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // The ringer goes back to normal and the ring volume to a fixed 5, not to the level it had
        // before recording.
        am.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.change_camera_light_btn) {
            if (isFastClick(3000)) {// 3秒点击间距
                return;
            }
            String mode = mRecorderView.changeLightMode();
            // A null mode leaves the icon unchanged; otherwise the icon follows whether the
            // returned mode is FLASH_MODE_OFF.
            if (mode == null) {
                return;
            }
            if (mode.equals(Camera.Parameters.FLASH_MODE_OFF)) {
                changeLightBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_camera_light_off_btn));
            } else {
                changeLightBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_camera_light_on_btn));
            }

        } else if (id == R.id.change_camera_surface_btn) {
            if (isFastClick(3000)) {// 3秒点击间距
                return;
            }
            // 切换前后摄像头
            mRecorderView.changeCamera();
        } else if (id == R.id.shoot_button) {
            // 开始录像，按照相机视频录制按钮处理
            // Do not have the permission of ACCESS_NOTIFICATION_POLICY
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            // From API 23, if Do Not Disturb policy access is missing, the settings page for it is
            // opened and recording does not start, because the silent ringer mode set below can
            // require that access.
            if (Build.VERSION.SDK_INT >= 23 && !notificationManager.isNotificationPolicyAccessGranted()) {
                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // started from the application context
                getApplicationContext().startActivity(intent);
                return;
            }
            mShootBtn.setVisibility(View.GONE);
            mStopBtn.setVisibility(View.VISIBLE);
            recordTimeLayout.setVisibility(View.VISIBLE);
            changeCamBtn.setVisibility(View.GONE);
            changeLightBtn.setVisibility(View.GONE);
            // The recording dot fades between full and 10% opacity over 500 ms, reversing without
            // end until its animation is cleared.
            AlphaAnimation anim = new AlphaAnimation(1.0f, 0.1f);
            anim.setDuration(500);
            anim.setRepeatMode(AlphaAnimation.REVERSE);
            anim.setRepeatCount(AlphaAnimation.INFINITE);
            recordPointImg.startAnimation(anim);
            // 设置静音
            am.setRingerMode(AudioManager.RINGER_MODE_SILENT);

            // When the recorder reports that it has finished, the end path is the same as for the
            // stop button.
            mRecorderView.record(new VideoRecorderView.OnRecordFinishListener() {
                @Override
                public void onRecordFinish() {
                    sendRecordingEnd();
                }
            });

            // 定时发送消息给主线程更新界面
            timer = new Timer();
            // 设置定时器
            timer.schedule(new TimerTask() {
                public void run() {
                    // 每隔一秒钟，发送一个Message给主线程
                    Message msg = Message.obtain();
                    msg.what = RESULT_TIME_UPDATE;
                    // 获取秒数并发送
                    msg.arg1 = mRecorderView.getTimeCount() - 1;
                    recordHandler.sendMessage(msg);
                }
            }, 1000, 1000);
            
        } else if (id == R.id.video_stop_btn) {
            // 停止录像,
            isAbnormalStop = false;
            // A time count above 1 counts as a real recording. Otherwise the clip is too short:
            // its file is deleted, recording and timer stop, the dot animation and buttons are
            // reset, and the ringer is restored.
            if (mRecorderView.getTimeCount() > 1) {
                // The !success check stops a second end message if one was already posted.
                if (!success) {
                    sendRecordingEnd();
                }
            } else {
                success = false;
                if(mRecorderView.getRecordFile() != null){
                    LogUtil.i(TAG,"temp record file: "+mRecorderView.getRecordFile().toString());
                    mRecorderView.getRecordFile().delete();
                }

                mRecorderView.stop();
                if (timer != null) {
                    timer.cancel();
                }
                recordPointImg.clearAnimation();
                mShootBtn.setVisibility(View.VISIBLE);
                mStopBtn.setVisibility(View.GONE);
                Toast.makeText(VideoCaptureActivity.this,
                        getString(R.string.video_recording_too_short),
                        Toast.LENGTH_SHORT).show();
                resumeAudioNormal();
            }
        }
    }

    private void sendRecordingEnd(){
        // 录制成功，
        success = true;
        // Clearing isRecording keeps cleanCameraResource from deleting a file that is about to be
        // forwarded.
        mRecorderView.isRecording = false;
        // 显示录像结束按钮
        Message msg = Message.obtain();
        msg.what = RESULT_RECORD_END;
        // Posting the end request keeps the button changes and finishRecord on the handler's
        // thread, whichever thread calls this.
        recordHandler.sendMessage(msg);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, a recording still running that never reached success is
        // stopped, its camera released and its file deleted.
        cleanCameraResource();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.i(TAG,"onStop");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.i(TAG,"onPause");
        VideoCaptureActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Leaving the screen mid-recording, with stop not pressed and a count above 1, still ends
        // the recording normally.
        if(isAbnormalStop && mRecorderView.getTimeCount() > 1 && !success){
            sendRecordingEnd();
        }
    }

    private void cleanCameraResource(){
        if(mRecorderView.isRecording && !success){
            // 停止录像事关闭摄像头资源
            mRecorderView.stop();
            mRecorderView.freeCameraResource();
            mRecorderView.getRecordFile().delete();
            success = false;
            resumeAudioNormal();
        }
    }

    /**
     * 防止短时间快速点击的函数。此处是为了防止快速切换摄像头和闪光灯而特意增加
     */
    public static synchronized boolean isFastClick(int delta) {
        // Returns true to reject a click when less than delta ms have passed since the last
        // accepted one. Only accepted clicks update the time, so with delta 3000, a click accepted
        // at 0 makes a tap at 2000 rejected and a tap at 3000 accepted.
        long time = System.currentTimeMillis();
        boolean isNotAllowClick = (time - lastClickTime < delta);
        if (!isNotAllowClick) {
            lastClickTime = time;
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer may still be scheduled if the screen closes during recording, so it is
        // cancelled here.
        if (timer != null) {
            timer.cancel();
        }
        recordPointImg.clearAnimation();
    }

    @Override
    public boolean isEnableSildingFinishLayout()
    {
        return false;
    }
}
