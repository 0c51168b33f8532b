/*
 * Records a voice clip into a new AMR file, or plays back an existing clip, depending on the
 * "extra_is_voice_record" intent extra read in init. In record mode the user can start, stop,
 * replay, restart or complete the recording, and completing returns the file path and duration as
 * the activity result. In play mode the clip is played at once: a path starting with "/" is played
 * directly, and anything else is looked up in a local cache and downloaded when missing. Three
 * java.util.Timer tasks run off the main thread and post messages to mHandler, which updates the
 * elapsed record time, the elapsed play time and the seek bar. The flags isFirstPlay and
 * isCompleted decide whether the play button builds a new MediaPlayer or resumes the paused one,
 * and onDestroy releases the recorder, the player and all timers.
 */
package com.sellelor.uc.activity.appcenter;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.TimerUtil;
import com.sellelor.uc.base.util.UniqueKeyUtil;
import com.sellelor.uc.base.util.VoiceUtil;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AudioRecordActivity extends BaseActivity implements MediaRecorder.OnInfoListener, View.OnClickListener {
    private static String TAG = "AudioRecordActivity";
    private static final int VOICE_PLAY_TIME_UPDATE = 1;
    private static final int PROGRESS_UPDATE = 2;
    private static final int RECORD_TIME_UPDATE = 3;
    private static final int RECORD_REACH_MAXTIME_LIMIT = 4;
    private ImageView startRecordBtn;
    private ImageView pauseRecordBtn;
    private ImageView voicePlayBtn;
    private ImageView voicePauseBtn;
    private TextView recordTipTv;
    private TextView durationTv;
    private TextView progressTv;
    private Button restartBtn;
    private Button completeBtn;
    private LinearLayout controlCompleteLy;
    private LinearLayout seekProgressLy;
    private SeekBar seekBar;
    private TextView titleTv;
    private ImageView backBtn;
    private TextView limitTimeTv;

    private MediaRecorder audioRecord; // 音频录制对象
    /**
     * Elapsed recording seconds. The field is static, so it outlives the activity instance, and
     * initRecordTimer resets it to 0 before each new count.
     */
    private static int record_time = 0;
    private String audioPath;
    private Timer recordTimer;
    private boolean isRecord = false;
    private int voiceDuration;
    private Timer playTimer;
    private Timer progressTimer;
    private MediaPlayer mPlayer; // 音频播放对象
    /**
     * Set once playback has finished and the player has been released, so the next play press must
     * build a new player instead of resuming.
     */
    private boolean isCompleted = false;
    /**
     * True until the first playback after a recording. The play button uses it to release the
     * recorder and switch the layout over to playback.
     */
    private boolean isFirstPlay = true;

    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs the
     * activity, the main thread, so the timer threads can change views only through these
     * messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RECORD_TIME_UPDATE:
                    durationTv.setText(DateUtil.getDurationTime(msg.arg1, false));
                    break;
                case VOICE_PLAY_TIME_UPDATE:
                    progressTv.setText(DateUtil.getDurationTime(msg.arg1, false));
                    break;
                case PROGRESS_UPDATE:
                    if (mPlayer != null) {
                        int cur = mPlayer.getCurrentPosition();
                        int total = mPlayer.getDuration();
                        // Scales the player position onto the seek bar range: with cur 1500 ms,
                        // total 6000 ms and a max of 100, the progress is 1500*100/6000 = 25.
                        int max = seekBar.getMax();
                        seekBar.setProgress((cur * max) / total);
                    }
                    break;
                case RECORD_REACH_MAXTIME_LIMIT:
                    // The recorder was already stopped on the timer thread when the limit was
                    // reached, so this branch only moves the screen into the same ready-to-play
                    // state that the stop button sets, and shows the time-limit tip.
                    pauseRecordBtn.setVisibility(View.GONE);
                    voicePlayBtn.setVisibility(View.VISIBLE);
                    recordTipTv.setText(getString(R.string.media_play_audio_label));
                    controlCompleteLy.setVisibility(View.VISIBLE);
                    limitTimeTv.setVisibility(View.VISIBLE);
                    stopRecordTimer();
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_audio_record_layout);

        titleTv = (TextView) findViewById(R.id.common_title_tv);
        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        startRecordBtn = (ImageView) findViewById(R.id.record_control_start_btn);
        pauseRecordBtn = (ImageView) findViewById(R.id.record_control_stop_btn);
        voicePlayBtn = (ImageView) findViewById(R.id.voice_play_btn);
        voicePauseBtn = (ImageView) findViewById(R.id.voice_pause_btn);
        recordTipTv = (TextView) findViewById(R.id.audio_record_tip);
        durationTv = (TextView) findViewById(R.id.record_duration_txt);
        progressTv = (TextView) findViewById(R.id.voice_play_time_progress_txt);
        restartBtn = (Button) findViewById(R.id.restart_record_action_btn);
        completeBtn = (Button) findViewById(R.id.complete_record_btn);
        controlCompleteLy = (LinearLayout) findViewById(R.id.voice_control_complete_layout);
        seekProgressLy = (LinearLayout) findViewById(R.id.seek_progress_bar_layout);
        seekBar = (SeekBar) findViewById(R.id.seek_progress_bar);
        limitTimeTv = (TextView) findViewById(R.id.max_record_time_limit_tip_tv);

        titleTv.setText(R.string.phone_call_sound_records_title);
        backBtn.setVisibility(View.VISIBLE);
        init();

    }

    /**
     * 初始化
     */
    private void init() {
        // Chooses the mode. Without the extra it defaults to playback.
        isRecord = this.getIntent().getBooleanExtra("extra_is_voice_record", false);

        if (isRecord) {
            // This recorder is only a placeholder: the start button releases it and replaces it
            // with the one VoiceUtil.startRecord returns.
            audioRecord = new MediaRecorder();
            // Each recording gets a random UUID file name in the user's voice directory, so a new
            // recording never overwrites an earlier file.
            audioPath = Configuration.getUserVoiceDirectoryPath() + UniqueKeyUtil.generateRandomUUID() + ".amr";
        } else { // voice play
            // In play mode the clip location comes from the "voice/" extra. It may be an absolute
            // local path or a remote reference, as startPlaying decides.
            audioPath = this.getIntent().getStringExtra("voice/");
            voiceDuration = this.getIntent().getIntExtra("extra_audio_duration", 0);
            titleTv.setText(getString(R.string.media_play_voice_label));
            durationTv.setText(DateUtil.getDurationTime(voiceDuration, false));
            seekProgressLy.setVisibility(View.VISIBLE);
            startRecordBtn.setVisibility(View.GONE);
            voicePauseBtn.setVisibility(View.VISIBLE);
            recordTipTv.setVisibility(View.INVISIBLE);
            startPlaying(audioPath);
        }
        controlCompleteLy.setVisibility(View.GONE);
        LogUtil.i(TAG, "audio path: " + audioPath);
        backBtn.setOnClickListener(this); // 返回
        startRecordBtn.setOnClickListener(this); // 开始录音
        pauseRecordBtn.setOnClickListener(this); // 停止录音
        voicePlayBtn.setOnClickListener(this); // 语音播放
        voicePauseBtn.setOnClickListener(this); // 暂停播放
        completeBtn.setOnClickListener(this); // 完成录制
        restartBtn.setOnClickListener(this); // 从新录制
    }

    /**
     * 语音时长进度更新
     */
    private void initRecordTimer() {
        // Because record_time is static, it must be zeroed here, or a restarted recording would
        // keep counting from the old value.
        record_time = 0;

        stopRecordTimer();
        recordTimer = new Timer();
        recordTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = RECORD_TIME_UPDATE;
                // The value posted is the one before the increment, so the first tick at delay 0
                // shows 0 seconds. The tick posting 300 raises record_time to 301, which passes
                // the limit, so about 300 seconds after starting, the message becomes the limit
                // message and the recording is stopped.
                msg.arg1 = record_time++;
                if (record_time > 300) {
                    msg.what = RECORD_REACH_MAXTIME_LIMIT;
                    // The recorder is stopped here, on the timer thread, and not in the handler.
                    // mHandler only updates the views and cancels this timer.
                    VoiceUtil.stopRecord(audioRecord, audioPath);
                }
                mHandler.sendMessage(msg);
                LogUtil.i(TAG, "current record time: " + msg.arg1);
            }
        }, 0, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_back_btn:
                onBackPressed();
                break;
            case R.id.record_control_start_btn: // 开始录制
                // Releases any earlier recorder, such as the one built in init, before a new one
                // is obtained.
                if (audioRecord != null) {
                    audioRecord.release();
                }
                audioRecord = VoiceUtil.startRecord(audioPath, this);
                // A null recorder is treated as missing record permission. The toast is shown and
                // the layout stays in its start state.
                if (audioRecord == null) {

                    PromptUtil.showToastMessage(getString(R.string.uc_camera_shoot_no_record_permission), this, true);
                    return;
                }

                startRecordBtn.setVisibility(View.GONE);
                pauseRecordBtn.setVisibility(View.VISIBLE);
                recordTipTv.setText(getString(R.string.media_audio_pause_record_label));
                initRecordTimer();
                break;
            case R.id.record_control_stop_btn: // 暂停录制
                LogUtil.i(TAG, "stop voice record");
                // Stopping keeps audioRecord alive. It is released later, on the first play or in
                // onDestroy.
                pauseRecordBtn.setVisibility(View.GONE);
                voicePlayBtn.setVisibility(View.VISIBLE);
                recordTipTv.setText(getString(R.string.media_play_audio_label));
                controlCompleteLy.setVisibility(View.VISIBLE);
                VoiceUtil.stopRecord(audioRecord, audioPath);
                stopRecordTimer();
                seekBar.setProgress(0);
                break;
            case R.id.restart_record_action_btn: // 重新启动录制
                LogUtil.i(TAG, "restart voice record");
                // A restart can come during playback, so the player and both playback timers are
                // stopped before the old file is deleted.
                if (mPlayer != null) {
                    stopVoice();
                }
                stopPlayTimer();
                stopProgressTimer();

                // This has to run while audioPath still names the old file, because the next line
                // replaces it.
                clearRecordFile(); // 清除旧录制文件

                audioPath = Configuration.getUserVoiceDirectoryPath() + UniqueKeyUtil.generateRandomUUID() + ".amr";
                audioRecord = VoiceUtil.startRecord(audioPath, this);
                if (audioRecord == null) {
                    PromptUtil.showToastMessage(getString(R.string.uc_camera_shoot_no_record_permission), this, true);
                    return;
                }
                durationTv.setText(getString(R.string.media_init_timevalue_text));
                recordTipTv.setVisibility(View.VISIBLE);
                recordTipTv.setText(getString(R.string.media_audio_pause_record_label));
                pauseRecordBtn.setVisibility(View.VISIBLE);
                voicePlayBtn.setVisibility(View.GONE);
                controlCompleteLy.setVisibility(View.GONE);
                seekProgressLy.setVisibility(View.GONE);
                limitTimeTv.setVisibility(View.GONE);
                voicePauseBtn.setVisibility(View.GONE);
                voicePlayBtn.setVisibility(View.GONE);
                initRecordTimer();
                // Resetting this makes the next play press release the new recorder and build a
                // fresh player for the new file.
                isFirstPlay = true;
                break;
            case R.id.voice_play_btn: // 播放语音消息
                voicePlayBtn.setVisibility(View.GONE);
                voicePauseBtn.setVisibility(View.VISIBLE);
                limitTimeTv.setVisibility(View.GONE);

                // On the first play after recording, the recorder is released and the seek bar
                // layout replaces the recording tip.
                if (isFirstPlay) {
                    if (audioRecord != null) {
                        audioRecord.release();
                        audioRecord = null;
                    }
                    stopRecordTimer();
                    recordTipTv.setVisibility(View.INVISIBLE);
                    seekProgressLy.setVisibility(View.VISIBLE);
                }
                // A new player is needed the first time and after completion, since the completion
                // listener releases and nulls mPlayer. Otherwise the paused player still exists
                // and is resumed, and its timers are restarted.
                if (isFirstPlay || isCompleted) {
                    playVoice(audioPath);
                } else {
                    mPlayer.start();
                    initPlayTimer();
                    updateProgressThread();
                }
                isFirstPlay = false;
                break;
            case R.id.voice_pause_btn: // 暂停语音播放
                voicePlayBtn.setVisibility(View.VISIBLE);
                voicePauseBtn.setVisibility(View.GONE);
                // Pausing leaves both playback timers running. The progress timer posts only while
                // the player is playing.
                if (mPlayer != null) {
                    mPlayer.pause();
                }
                break;
            case R.id.complete_record_btn:
                LogUtil.i(TAG, "complete record to send to server");
                Intent intent = new Intent();
                intent.putExtra("extra_audio_path", audioPath);
                // The duration is measured from the saved file by VoiceUtil, not taken from the
                // record timer.
                intent.putExtra("extra_audio_duration", VoiceUtil.getVoiceDuration(audioPath));
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    private void startPlaying(String voiceUrl) {
        LogUtil.i(TAG, "play voice: " + voiceUrl);
        // With no location there is nothing to play, so a failure toast is shown and the activity
        // closes.
        if (TextUtils.isEmpty(voiceUrl)) {
            PromptUtil.showToastMessage(getString(R.string.chat_voice_playfail_msg), true);
            finish();
            return;
        }
        // A leading "/" marks an absolute local file. Anything else is mapped to a cache path, and
        // that path is downloaded only when no file exists there yet.
        if (voiceUrl.startsWith("/")) {
            playVoice(voiceUrl);
        } else {
            String localPath = VoiceUtil.getVoiceLocalPath(voiceUrl);
            boolean isExistLocal = FileUtil.fileExists(localPath);

            if (isExistLocal) {// now is exist on local
                playVoice(localPath);
            } else {
                LogUtil.i(TAG, "downUrl isn't exist in local, start load from server.");
                downloadVoice(voiceUrl, localPath);
            }
        }
    }

    /**
     * 播放语音
     * 
     */
    private void playVoice(final String localPath) {
        // 创建一个新的播放器。
        mPlayer = new MediaPlayer();
        // Both flags are cleared because a new player now exists, so the next play press after a
        // pause resumes this player.
        isCompleted = false;
        isFirstPlay = false;
        try {
            mPlayer.setDataSource(localPath);

            // 设置流音频类型
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // 异步。 调用这个之后，你必须侦听OnPrepareListener。
            mPlayer.prepareAsync();

            // 指定当媒体文件准备播放时被调用的OnPreparedListener
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    mPlayer.start();
                    initPlayTimer();
                }
            });

            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // On completion the player is released and nulled, the seek bar and time are
                    // reset, and isCompleted tells the play button to build a new player next
                    // time.
                    mPlayer.release();
                    mPlayer = null;
                    seekBar.setProgress(0);
                    progressTv.setText(getString(R.string.media_init_timevalue_text));
                    stopPlayTimer();
                    isCompleted = true;
                    voicePauseBtn.setVisibility(View.GONE);
                    voicePlayBtn.setVisibility(View.VISIBLE);
                }
            });

            // The progress timer starts right away, but it posts updates only once the player
            // reports that it is playing.
            updateProgressThread();
        } catch (IOException e) {
            LogUtil.e(TAG, "startPlaying failed");
            // On a data-source failure the half-built player is stopped and released, leaving
            // mPlayer null.
            stopVoice();
        }
    }

    /**
     * 停止语音
     */
    private void stopVoice() {
        // mPlayer must be non-null here, and every caller checks that first.
        mPlayer.stop();
        mPlayer.release();
        mPlayer = null;
    }

    /**
     * 下载语音
     * 
     * @param voiceUrl
     * @param localPath
     */
    private void downloadVoice(final String voiceUrl, final String localPath) {
        FileTransportFS.FSDownloadCallBack fsDownloadCallBack = new FileTransportFS.FSDownloadCallBack() {

            @Override
            public void callBack(long msgid, String drill, final String localSavePath, int result, int rate) {
                // A result of 0 counts as success. Progress callbacks below 100 are ignored, and
                // playback starts only when the rate reaches 100, from the path the callback
                // reports.
                if (0 == result) {
                    if (rate >= 100) {
                        LogUtil.i(TAG, "downloadVoice->callBack->result = %d, percent = %d", result, rate);
                        TimerUtil.execute(new Runnable() {

                            @Override
                            public void run() {
                                LogUtil.i(TAG, "localSavePath: " + localSavePath);
                                playVoice(localSavePath);
                            }
                        });
                    }
                } else {
                    // Any non-zero result shows a failure toast through TimerUtil.execute, and
                    // playback does not start.
                    TimerUtil.execute(new Runnable() {

                        @Override
                        public void run() {
                            PromptUtil.showToastMessage(getString(R.string.chat_voice_playfail_msg), true);
                        }
                    });
                    LogUtil.e(TAG, "downloadVoice->callBack->download failed, result = %d", result);
                }
            }
        };
        // The message id is a random whole number from 0 to 9999, passed to fsDownload along with
        // the callback.
        long msgid = (long) (Math.random() * 10000);
        FileTransportManager.instance().fsDownload(voiceUrl, null, localPath, msgid, fsDownloadCallBack);
    }

    /**
     * 更新进度的线程
     */
    private void updateProgressThread() {
        // Cancels any earlier progress timer first, so repeated calls never leave two timers
        // posting updates.
        stopProgressTimer();
        progressTimer = new Timer();
        // This runs every 100 ms, ten times faster than the time label, so the seek bar moves
        // smoothly. Exceptions from querying the player are caught and logged so they cannot end
        // the timer thread.
        progressTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                try {
                    if (mPlayer != null && mPlayer.isPlaying()) {
                        mHandler.sendEmptyMessage(PROGRESS_UPDATE);
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "progress update exception: " + e);
                }
            }
        }, 0, 100);
    }

    /**
     * 语音时长进度更新
     */
    private void initPlayTimer() {
        // Cancels any earlier play timer so only one posts play-time updates.
        stopPlayTimer();
        playTimer = new Timer();
        playTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = VOICE_PLAY_TIME_UPDATE;
                if (mPlayer != null) {
                    try {
                        // Converts milliseconds to whole seconds: a position of 2500 ms posts 2.
                        // If mPlayer is null or the call throws, arg1 keeps the 0 of a freshly
                        // obtained message and the label shows zero.
                        msg.arg1 = mPlayer.getCurrentPosition() / 1000;
                        LogUtil.i(TAG, "position: " + mPlayer.getCurrentPosition());
                    } catch (Exception e) {
                        LogUtil.e(TAG, "update time exception: " + e.getMessage());
                    }
                }
                mHandler.sendMessage(msg);
            }
        }, 0, 1000);
    }

    /**
     * stop paly timer
     */
    private void stopPlayTimer() {
        // Cancelling and then nulling the field makes repeated calls harmless, and lets the start
        // methods create a new timer.
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
        }
    }

    /**
     * stop update progress timer
     */
    private void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * 清除录制的文件
     */
    private void clearRecordFile() {
        // Deletes only the file at the current audioPath, and only when it exists.
        File file = new File(audioPath);
        if (FileUtil.fileExists(audioPath)) {
            LogUtil.i(TAG, "discard recorded voice file: " + audioPath);
            file.delete();
        }
    }

    /**
     * 暂停语音时长更新
     */
    private void stopRecordTimer() {
        // The same cancel-and-null pattern as the other timers. It is called from the handler when
        // the limit is reached, from the stop and play buttons, and from onDestroy.
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 释放
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        if (mPlayer != null) {
            stopVoice();
        }
        // All three timers are cancelled, so none of them posts to mHandler after the activity is
        // destroyed.
        stopPlayTimer();
        stopProgressTimer();
        stopRecordTimer();
    }
}
