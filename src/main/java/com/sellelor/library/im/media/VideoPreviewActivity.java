/*
 * Plays one video file named by the launching intent and, depending on the preview-type extra,
 * lets the user only watch it or also retake or send it. onCreate finds the views, attaches a
 * VideoController and the playback callbacks to the VideoView, then reads the path and starts
 * playback at once. Transient audio focus is held from onStart to onStop, and onPause pauses
 * playback while keeping the play/pause icon in step. Retake deletes the file after a confirmation
 * and finishes with RESULT_FIRST_USER. Send may warn about file size when not on Wi-Fi, converts
 * the file on a background pool, and finishes with RESULT_OK carrying the converted data.
 */
package com.sellelor.library.im.media;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.local.FileUtil;
import com.sellelor.base.local.NetworkUtil;
import com.sellelor.base.local.ReturnData;
import com.sellelor.base.local.ThreadUtil;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.ui.BaseSlideActivity;
import com.sellelor.base.util.DialogUtil;
import com.sellelor.base.util.DimenUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.library.im.R;
import com.sellelor.library.im.data.VideoData;
import com.sellelor.library.im.listener.OnTaskFinishListener;

/**
 * 视频预览页面
 */
public class VideoPreviewActivity extends BaseSlideActivity implements MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener {

    private final static String TAG = VideoPreviewActivity.class.getSimpleName();
    private String mPath; // 视频路径
    private Button reTakeBtn;
    private Button sendBtn;
    private ImageView videoCtlBtn; // 视频播放与暂停按钮
    private VideoView mPreview; // 视频播放视图
    private VideoController mController; // 视频播放控制器
    /**
     * Read from the "extra_video_preview_type" extra with 1 as the default; onStart hides both
     * action buttons only for 1, and onBackPressed compares it with
     * MediaConstants.VIDEO_PREVIEW_TYPE_SHOOT.
     */
    private int previewType; // 视频预览类型，1表示仅查看（隐藏重拍和发送按钮），2表示拍摄后预览（可重拍）
    /**
     * Same object as this, kept so the anonymous listeners can hand the activity to dialogs and
     * the conversion task as a Context.
     */
    private Context instance; // 上下文

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_chat_video_preview);
        instance = this;
        // Order matters: initListener uses the views found by initView, and initData starts
        // playback, which needs the controller and callbacks already attached.
        initView();
        initListener();
        initData();
    }

    @Override
    public boolean isEnableSlidingFinishLayout() {
        return false;
    }

    private void initView() {
        mPreview = (VideoView) findViewById(R.id.common_media_surface);
        reTakeBtn = (Button) findViewById(R.id.common_retake_btn);
        sendBtn = (Button) findViewById(R.id.common_send_btn);
        videoCtlBtn = (ImageView) findViewById(R.id.video_play_control_btn);
    }

    private void initListener() {
        sendBtn.setOnClickListener(this);
        reTakeBtn.setOnClickListener(this);
        videoCtlBtn.setOnClickListener(this);
        // The controller is anchored to the VideoView and drives it as its player; the false
        // argument is passed to VideoController unchanged.
        mController = new VideoController(mPreview.getContext(), false);
        mController.setAnchorView(mPreview);
        mController.setMediaPlayer(mPreview);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DimenUtil.dip2px(this,40));
        // A bottom margin of screen height minus 30 dp places the 40 dp bar near the bottom edge;
        // for example, on a 1920 px screen where 30 dp is 90 px, the margin is 1830 px.
        lp.bottomMargin = DeviceUtil.getScreenHeight(this) - DimenUtil.dip2px(this,30);
        mController.setLayoutParams(lp);
        mPreview.setMediaController(mController);
        mPreview.setOnErrorListener(this);
        mPreview.setOnCompletionListener(this);
        mPreview.setOnPreparedListener(this);
        mPreview.setKeepScreenOn(true);
        mPreview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each touch shows the controller again, and returning true consumes the event so
                // the VideoView's own touch handling does not run.
                mController.show(0);
                return true;
            }
        });
        mPreview.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                LogUtil.d(TAG, "onSystemUIVisibility->visibility = %d", visibility);
                // A clear HIDE_NAVIGATION bit means the navigation bar is showing again, so the
                // controller is shown along with it.
                if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                    mController.show(0);
                }
            }
        });
    }

    private void initData() {
        previewType = getIntent().getIntExtra("extra_video_preview_type",1); // 默认视频预览类型为仅查看
        // This path is later deleted by retakeMedia, measured by sendMedia and passed to the
        // conversion task.
        mPath = getIntent().getStringExtra("extra_file_path");
        showMedia();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.common_send_btn){
            sendMedia(); // 发送
        }else if(id == R.id.common_retake_btn){
            retakeMedia(); // 重拍
        }else if(id == R.id.video_play_control_btn){
            playOrPausePreview(); // 停止或播放视频
        }else if(id == R.id.common_back_btn){
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed(){
        // In shoot mode, back does not simply close the screen; it goes through the retake
        // confirmation, which deletes the file only when the user confirms.
        if (previewType == MediaConstants.VIDEO_PREVIEW_TYPE_SHOOT) {
            retakeMedia();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onStart() {
        LogUtil.d(TAG, "onStart");
        AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // Transient gain with a null listener asks other audio to pause while the preview plays;
        // onStop abandons focus with the same null listener.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        if(previewType == 1){
            reTakeBtn.setVisibility(View.GONE);
            sendBtn.setVisibility(View.GONE);
        }else{
            reTakeBtn.setVisibility(View.VISIBLE);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(null);
        mController.hide();
        LogUtil.i(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onPause() {
        pausePlay();
        // The play icon is set whether or not playback was running, which matches the paused state
        // left by pausePlay.
        videoCtlBtn.setImageDrawable(getResources().getDrawable(R.mipmap.icon_video_play_btn));
        LogUtil.i(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() { // 视频播放视图启动播放
        mPreview.resume();
        LogUtil.i(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        // stopPlayback releases the player held by the VideoView when the activity is destroyed.
        mPreview.stopPlayback();
        super.onDestroy();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        LogUtil.i(TAG, "onPrepared");
        // Shows the controller as soon as the player is ready, so the bar appears without a touch.
        mController.show(0);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        LogUtil.i(TAG, "onCompletion");
        // Restores the play icon so the next tap on the control button starts playback again.
        videoCtlBtn.setImageDrawable(getResources().getDrawable(R.mipmap.icon_video_play_btn));
    }

    private void playOrPausePreview() {
        // The icon shows the action opposite to the new state: starting sets the stop icon, and
        // pausing sets the play icon.
        if (!mPreview.isPlaying()) {
            videoCtlBtn.setImageDrawable(getResources().getDrawable(R.mipmap.icon_video_stop_btn));
            mPreview.start();
        } else {
            videoCtlBtn.setImageDrawable(getResources().getDrawable(R.mipmap.icon_video_play_btn));
            pausePlay();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        LogUtil.e(TAG, "onError, what: "+what+", extra: "+extra);
        showErrorMsg(getString(R.string.chat_mediaview_playerror_msg));
        // Returning true marks the error as handled, so the MediaPlayer does not also call
        // onCompletion; the error dialog then leads to finish.
        return true;
    }

    // 显示视频
    private void showMedia() {
        LogUtil.i(TAG, "showMedia, mPath = %s", mPath);
        mPreview.setVideoPath(mPath);
        mPreview.requestFocus();
        // Calling start before preparation finishes is allowed: VideoView records the target state
        // and begins playback once prepared, and onPrepared then shows the controller.
        mPreview.start();
    }

    // 重拍
    private void retakeMedia(){
        LogUtil.i(TAG,"retakeMedia");
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int button) {
                // Only the positive button acts; the same listener is passed for the negative
                // button, which does nothing here and keeps the activity open.
                if(button == DialogInterface.BUTTON_POSITIVE){
                    FileUtil.deleteFile(mPath); // 删除视频
                    // RESULT_FIRST_USER reports a retake to the caller; the file at mPath is
                    // already deleted by this point.
                    setResult(RESULT_FIRST_USER); // 重拍
                    finish();
                }
            }
        };
        DialogUtil.showAlertMessage(getString(R.string.common_prompt_dialog_title),getString(R.string.chat_video_retake_prompt_msg),instance,listener,listener,false);
    }

    private void pausePlay(){
        // Guarded so that pause is called only during playback, since onPause and sendMedia call
        // this in any state.
        if(mPreview.isPlaying()){ // 已经播放
            mPreview.pause();
        }
    }

    // 发送视频
    private void sendMedia(){
        LogUtil.i(TAG,"sendMedia->mPath = %s",mPath);
        pausePlay();
        if(!NetworkUtil.isWifi(instance)){  // 非wifi网络，若视频大于1M时，提示用户是否继续发送
            long fileSize = FileUtil.getFileSize(mPath);
            // Example with the 1048576-byte limit: a 3,000,000-byte file on mobile data gets the
            // confirmation dialog, while a 500,000-byte file, or any file on Wi-Fi, goes straight
            // to conversion.
            if(fileSize > 1048576L){  // 视频大小超出1M
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        if(button == DialogInterface.BUTTON_POSITIVE){
                            compressAndUseMedia();
                        }
                    }
                };
                DialogUtil.showAlertMessage(getString(R.string.common_prompt_dialog_title),getString(R.string.chat_largemedia_send_prompt_msg, TxtUtil.getFileLength(fileSize)),instance,listener,listener,false);
                // Returning here means conversion runs only from the dialog's positive button and
                // not also right away.
                return;
            }
        }
        compressAndUseMedia();
    }

    // 压缩视频并使用
    private void compressAndUseMedia(){
        LogUtil.i(TAG,"compressAndUseMedia->set result ok, mPath: %s",mPath);
        // The task runs on ThreadUtil.COMMON_THREAD_POOL with mPath as its input; on success, its
        // ReturnData payload is cast to VideoData.
        new MediaConvertTask(instance, 2,new OnTaskFinishListener<ReturnData>() {
            @Override
            public void onFinish(ReturnData returnData) {
                if(returnData.isSuccess()){
                    VideoData data = (VideoData)returnData.getData();
                    Intent intent = new Intent();
                    if(getIntent().getExtras() != null){
                        intent.putExtras(getIntent().getExtras()); // 将上次发送的参数重新填充到接口中返回
                    }
                    intent.putExtra("extra_media_data",data); // 视频数据
                    setResult(RESULT_OK, intent);
                    finish();
                }else{
                    // On failure, the result code is only logged; the activity stays open and the
                    // user can press send again.
                    LogUtil.e(TAG,"compressAndUseMedia->unknown compress result:%d",returnData.getCode());
                }
            }
        },true).executeOnExecutor(ThreadUtil.COMMON_THREAD_POOL,mPath);
    }

    private void showErrorMsg(String errorMsg) {
        LogUtil.i(TAG, "showErrorMsg->errorMsg: %s", errorMsg);
        // The listener passed here calls finish, so answering the playback-error dialog closes the
        // preview.
        DialogUtil.showAlertMessage(null, errorMsg, null, null, instance, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtil.d(TAG, "showErrorMsg->dialog dismiss");
                finish();
            }
        }, null, false);
    }
}
