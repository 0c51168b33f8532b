/*
 * Plays one chat video on a SurfaceView, taking its VideoData from the launching intent. A local
 * URL, or a cached copy at least as large as the expected size, is played at once; otherwise the
 * file is fetched through FileTransportManager, asking first when off Wi‑Fi for files over 1 MiB.
 * downloadHandler turns the download callbacks into a progress popup, then plays the file or shows
 * an error. startPlay, the play/pause button, the lifecycle callbacks and the player listeners all
 * share mediaPlayer, countDownTimer and totalTime. These drive the remaining-time label, and each
 * surface change reloads the clip from the start.
 */
package com.sellelor.library.im.media;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellelor.base.data.UrlPathHelper;
import com.sellelor.base.file.DownloadCallBack;
import com.sellelor.base.file.FileTransportManager;
import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.local.FileUtil;
import com.sellelor.base.local.JobHandler;
import com.sellelor.base.local.NetworkUtil;
import com.sellelor.base.local.CommonErrCode;
import com.sellelor.base.local.ReturnData;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.ui.BaseSlideActivity;
import com.sellelor.base.util.DateUtil;
import com.sellelor.base.util.DialogUtil;
import com.sellelor.base.util.ToastUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.base.widget.BottomMenu;
import com.sellelor.library.im.R;
import com.sellelor.library.im.data.VideoData;
import com.sellelor.library.im.util.ChatFileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 视频播放
 */
public class VideoPlayActivity extends BaseSlideActivity implements View.OnClickListener {
    private static final String TAG = "VideoPlayActivity";

    /**
     * The activity itself, kept as a Context for dialogs, toasts and the casts to Activity in the
     * download handler and size listener.
     */
    private Context instance;
    private VideoData content;  // 视频实体数据

    /**
     * Set from a local URL, from an existing cached file, or from the download callback's
     * filePath; while empty, startPlay does nothing but log.
     */
    private String mPath;  // 视频文件路径
    private SurfaceHolder mSurfaceHolder;
    private MediaPlayer mediaPlayer;  // 视频播放对象

    private ImageView mControllBtn;
    private TextView mSaveVideoBtn;
    private SurfaceView mSurfaceView;
    private TextView remainTimeTv;
    /**
     * Created by downloadHandler.onStart; closeDialog and onBackPressed both dismiss it and set it
     * to null, so later checks treat null as not shown.
     */
    private PopupWindow waitDialog;  // 下载对话框

    /**
     * Rebuilt by initTimer on every start or resume and cancelled on pause, error and onPause, so
     * at most one timer updates the label.
     */
    private CountDownTimer countDownTimer;
    /**
     * Milliseconds still to play: set to the full duration by startPlay, lowered on each tick so a
     * resume counts on from the pause point, and reset to the duration when the countdown
     * finishes.
     */
    private int totalTime;
    private View mVideoMask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_chat_video_view);
        instance = this;

        // initView must run first because initData reads mSurfaceView; initData may already call
        // startPlay before initListenter attaches the player listeners.
        initView();
        initData();
        initListenter();
    }

    private void initView() {
        mSurfaceView = (SurfaceView) findViewById(R.id.common_media_surface);
        mControllBtn = (ImageView) findViewById(R.id.video_play_control_btn);
        mSaveVideoBtn = (TextView) findViewById(R.id.video_save_btn);
        remainTimeTv = (TextView) findViewById(R.id.surplus_time_txt);
        mVideoMask = findViewById(R.id.video_preview_mask);
    }

    /**
     * 初始化播放控制对象及回调方法
     */
    private void initData() {
        mSurfaceHolder = mSurfaceView.getHolder();
        mediaPlayer = new MediaPlayer();
        // Push-buffer surfaces are what MediaPlayer needed for display on old platforms; newer
        // Android ignores this setting.
        mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceView.getHolder().addCallback(new playCallBack());

        // 获取视频对象
        content = (VideoData) getIntent().getParcelableExtra("extra_media_data");
        // 获取视频path
        initMediaPath(content);
    }

    /**
     * 初始化媒体文件存储路径
     */
    private void initMediaPath(VideoData content) {
        // A local path is played directly, with no size check.
        if (FileUtil.isLocalPath(content.mediaDownUrl)) {
            mPath = content.mediaDownUrl;
            startPlay();
        } else {
            // 获取媒体文件本地存储路径
            String localPath = UrlPathHelper.getUrlPath(content.mediaFileName, content.mediaDownUrl);
            long fileSize = FileUtil.getFileSize(localPath);
            LogUtil.i(TAG, "video localPath: " + localPath);

            // 判断本地文件是否存在，及其大小是否足够
            if (FileUtil.fileExists(localPath) && fileSize >= content.mediaSize) {
                LogUtil.i(TAG, "media file exist.");
                // 开始视频播放
                mPath = localPath;
                startPlay();
            } else {
                startMediaDownLoad(content, localPath);
            }
        }
    }

    /**
     * 开始下载媒体文件
     * @param localPath 媒体本地存储地址
     */
    private void startMediaDownLoad(final VideoData content, final String localPath) {
        long fileLenght = content.mediaSize;
        LogUtil.i(TAG, "start download media file, length = " + fileLenght);
        // 1048576 bytes is 1 MiB; a 3 MB video on mobile data shows the confirm dialog, while an
        // 800 KB one downloads straight away.
        if (!NetworkUtil.isWifi(instance) && fileLenght > 1048576) {
            // 若非wifi环境，则提示用户
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            // Declining leaves through onBackPressed, which also cancels any
                            // download still registered under this video's local key.
                            onBackPressed();
                            break;
                        case DialogInterface.BUTTON_POSITIVE:
                            // 开始下载
                            downloadMedia(content.mediaDownUrl, localPath);
                            break;
                        default:
                            break;
                    }
                }
            };
            DialogUtil.showAlertMessage(getString(R.string.common_prompt_dialog_title),
                    getString(R.string.chat_largemedia_send_prompt_msg, TxtUtil.getFileLength(fileLenght)), instance, listener, listener, false);
        } else {
            downloadMedia(content.mediaDownUrl, localPath);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.video_play_control_btn) {
            // Toggle: pausing cancels the countdown, resuming builds a new one from the remaining
            // totalTime.
            if (mediaPlayer.isPlaying()) {
                mControllBtn.setImageDrawable(getResources().getDrawable(R.mipmap.icon_video_play_btn));
                mediaPlayer.pause();

                if (null != countDownTimer) {
                    countDownTimer.cancel();
                }

                // totalTime holds the millisecond value of the last tick, so adding one rounds the
                // shown seconds up, e.g. 6400 ms shows 7 s.
                remainTimeTv.setText(DateUtil.getDurationTime(totalTime / 1000 + 1, false));
            } else {
                mControllBtn.setImageDrawable(getResources().getDrawable(R.mipmap.icon_video_stop_btn));
                mediaPlayer.start();

                //控制播放时间
                initTimer();
                // initTimer has replaced the field with a timer for the current totalTime, so the
                // label continues from where it paused.
                countDownTimer.start();
            }
        } else if (id == R.id.video_save_btn) {
            saveToDCIM();
        } else if (id == R.id.video_preview_mask) {
            onBackPressed();
        }
    }

    /**
     * 初始化时间监听器
     */
    private CountDownTimer initTimer() {
        // Cancelling the old timer first stops two timers writing to the label at once.
        if (null != countDownTimer) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        // Ticks once per second over the remaining milliseconds, not the whole clip.
        countDownTimer = new CountDownTimer(totalTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the seconds, e.g. 6400 ms left shows 6 s.
                remainTimeTv.setText(DateUtil.getDurationTime((int) (millisUntilFinished / 1000), false));
                totalTime = (int) millisUntilFinished;
            }

            @Override
            public void onFinish() {
                remainTimeTv.setText(DateUtil.getDurationTime(0, false));
                if (mediaPlayer != null) {
                    // Restoring the full duration makes the next start count down the whole clip
                    // again; the null check covers a finish after onDestroy has released the
                    // player.
                    totalTime = mediaPlayer.getDuration();
                }
            }
        };

        return countDownTimer;
    }

    /**
     * 初始化播放监听事件
     */
    private void initListenter() {
        // 设置视频错误的监听回调函数
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaplayer, int i, int j) {
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                LogUtil.e(TAG, "mediaPlayer error, what = %d, extra = %d", i, j);
                if (null != countDownTimer) {
                    countDownTimer.cancel();
                }
                mControllBtn.setImageDrawable(getResources().getDrawable(R.mipmap.icon_video_play_btn));
                return true;
            }
        });

        // 播放完成的监听回调函数
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaplayer) {
                // Only the button icon is reset here; the countdown ends on its own onFinish.
                mControllBtn.setImageDrawable(getResources().getDrawable(R.mipmap.icon_video_play_btn));
            }
        });

        // 装载完毕的监听回调函数
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaplayer) {
                mediaplayer.start();
            }
        });

        // 视频大小改变的事件监听
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                LogUtil.d(TAG, "media width: " + width + ", height: " + height);
                // A zero dimension is logged and skipped, which also avoids dividing by zero
                // below.
                if (width == 0 || height == 0) {
                    LogUtil.e(TAG, "invalid video stream");
                    return;
                }

                // 根据视频宽高比例计算视频高度
                float rate = (float) width / height;
                // Height follows the screen width and the video's aspect ratio: 1280x720 gives a
                // rate of about 1.78, so a 1080 px wide screen gets a 607 px high surface.
                float videoHeight = DeviceUtil.getScreenWidth((Activity) instance) / rate;

                // 重新设置视频尺寸
                ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
                lp.height = (int) videoHeight;
                LogUtil.i(TAG, "resize height: " + lp.height);
                mSurfaceView.setLayoutParams(lp);
            }
        });

        mVideoMask.setOnClickListener(this);
        mControllBtn.setOnClickListener(this);
        mSaveVideoBtn.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        LogUtil.d(TAG, "onStart");
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Transient focus with no listener is asked for while visible and given back in onStop.
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        super.onStart();
    }

    @Override
    protected void onStop() {
        LogUtil.d(TAG, "onStop");
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(null);
        super.onStop();
    }

    @Override
    public void onPause() {
        LogUtil.d(TAG, "onPause");
        // Pausing keeps totalTime at its last tick, so the play button later resumes the countdown
        // from there.
        mediaPlayer.pause();
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
        mControllBtn.setImageDrawable(getResources().getDrawable(R.mipmap.icon_video_play_btn));
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        // After release the field is null; the timer's onFinish checks for that, while other
        // handlers call the player directly.
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        LogUtil.d(TAG, "onBackPressed");
        // Leaving stops playback, cancels a download keyed by this video, and dismisses the
        // progress popup before closing.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        if (FileTransportManager.instance().isFileDownloading(content.getLocalKey())) {
            FileTransportManager.instance().cancelFSDownload(content.getLocalKey());
        }

        if (null != waitDialog && waitDialog.isShowing()) {
            waitDialog.dismiss();
            waitDialog = null;
        }

        super.onBackPressed();
    }

    /**
     * 开始播放
     */
    private void startPlay() {
        LogUtil.d(TAG, "startPlay, mPath = %s", mPath);
        // Called both from initMediaPath and from each surfaceChanged; reset puts the player back
        // to idle so every call reloads mPath and plays from the start.
        if (null != mediaPlayer && !TextUtils.isEmpty(mPath)) {
            mediaPlayer.reset();
            try {
                LogUtil.d(TAG, "start play record");
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(mPath);
                mediaPlayer.setDisplay(mSurfaceHolder);
                // prepare blocks until the file is ready; a bad path or unsupported format throws,
                // lands in the catch, and ends in an error dialog that closes the screen.
                mediaPlayer.prepare();
                mediaPlayer.start();

                // getDuration is in milliseconds and seeds the countdown with the whole clip.
                totalTime = mediaPlayer.getDuration();
                LogUtil.d(TAG, "totalTime: " + totalTime);

                // 启动计时器
                initTimer();
                countDownTimer.start();
            } catch (Exception e) {
                LogUtil.e(TAG, "mediaPlayer play exception, %s", e.getMessage());
                showErrorMsg(getString(R.string.chat_mediaview_notfound_msg));
            }
        } else {
            LogUtil.e(TAG, "invalid mediaPlayer");
        }
    }

    /**
     * 取消下载媒体文件
     */
    private void cancelDownloadMedia() {
        // Cancel reopens the progress popup only while the download is still running; OK cancels
        // the download by local key and finishes.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:// "取消", 继续显示下载对话框
                        if (null != waitDialog && FileTransportManager.instance().isFileDownloading(content.getLocalKey())) {
                            waitDialog.showAsDropDown(getWindow().getDecorView());
                        }
                        break;
                    case DialogInterface.BUTTON_POSITIVE:// "确定", 则退出
                        // 取消下载视频文件
                        FileTransportManager.instance().cancelFSDownload(content.getLocalKey());
                        LogUtil.i(TAG, "cancel download video file, localKey: %s", content.getLocalKey());
                        finish();
                        break;
                    default:
                        break;
                }
            }
        };

        DialogUtil.showAlertMessage(getString(R.string.common_prompt_dialog_title), getString(R.string.common_video_downloading_msg), instance, listener, listener, false);
    }

    /**
     * 下载媒体文件
     * @param siteUrl 下载地址
     * @param localPath 本地存储地址
     */
    private void downloadMedia(String siteUrl, String localPath) {
        LogUtil.i(TAG, "downloadMedia->downUrl = %s, localPath = %s", siteUrl, localPath);
        // 下载媒体文件
        DownloadCallBack callBack = new DownloadCallBack() {
            @Override
            public void onResultCallBack(Object data, String downUrl, String filePath, int result) {
                if (result == 0) {
                    mPath = filePath;
                    downloadHandler.sendSuccessMsg(result);
                } else {
                    downloadHandler.sendFailedMsg(result);
                }
            }

            @Override
            public void onPercentCallBack(Object data, int percent) {
                // Progress is forwarded unchanged to the handler, which shows only values above
                // zero.
                downloadHandler.sendProgressMsg(data, percent);
            }
        };
        // A nonzero return means the transfer was not started, and it goes straight to the failure
        // path without a progress popup.
        int ret = FileTransportManager.instance().fsDownload(siteUrl, null, localPath, content.getLocalKey(), callBack);
        if (ret == 0) {
            downloadHandler.sendStartMsg(ret);
        } else {
            downloadHandler.sendFailedMsg(ret);
        }
    }

    private void showErrorMsg(String errorMsg) {
        LogUtil.i(TAG, "showErrorMsg->errorMsg: %s", errorMsg);
        // The single button finishes the activity, so every error shown here ends the screen.
        DialogUtil.showAlertMessage(null, errorMsg, instance, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtil.d(TAG, "showErrorMsg->dialog dismiss");
                finish();
            }
        }, null, false);
    }

    /**
     * Receives start, progress, success and failure messages for the download; the failure payload
     * must be an Integer result code, as onFailure casts it.
     */
    private JobHandler downloadHandler = new JobHandler() {
        private String waitMsg;
        private TextView progressTv;

        @Override
        protected void onStart(Object msgData) {
            LogUtil.i(TAG, "downHandler->start->object = %s", msgData);
            waitMsg = instance.getString(R.string.common_waiting_msg);
            waitDialog = DialogUtil.showProgressMsg((Activity)instance, waitMsg);
            // The percentage text view is looked up inside the popup's own content, so progress
            // updates need onStart to have run first.
            progressTv = (TextView)waitDialog.getContentView().findViewById(R.id.common_progress_msg);
            super.onStart(msgData);
        }

        @Override
        protected void onSuccess(Object msgData) {
            LogUtil.i(TAG, "downHandler->succeed->object = %s", msgData);
            closeDialog();
            startPlay();
            super.onSuccess(msgData);
        }

        @Override
        protected void onFailure(Object msgData) {
            LogUtil.i(TAG, "downHandler->failed->object = %s", msgData);
            int result = (Integer)msgData;
            // 170: 网络不可用
            if (result != 170) {
                closeDialog();
                showErrorMsg(getString(R.string.common_network_error_msg));
            } else {
                showErrorMsg(getString(R.string.common_nonetwork_msg));
                closeDialog();
            }

            super.onFailure(msgData);
        }

        @Override
        protected void onProgress(Object msgData, int progress) {
            LogUtil.i(TAG, "downHandler->progress->object = %s", msgData);
            if (progress > 0 && null != progressTv) {
                // The format string is built from the wait text plus the number, e.g. a progress
                // of 42 shows the wait text followed by 42%.
                progressTv.setText(String.format(waitMsg + "%d%%", progress));
            }
            super.onProgress(msgData, progress);
        }
    };

    /**
     * Safe to call twice: the null check plus the reset make a second call a no-op.
     */
    private void closeDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }

    private void showPopupMenu() {
        List<String> labels = new ArrayList<String>();
        labels.add(getString(R.string.chat_mediaview_menu_replay_title));
        labels.add(getString(R.string.chat_mediaview_menu_save_title));
        BottomMenu popupMenu = new BottomMenu(instance, labels, new BottomMenu.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(View v, int position, String label) {
                // Item 0 only calls start when the player is idle; it neither seeks nor restarts
                // the countdown. Item 1 saves the file.
                if (position == 0) {
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                    }
                } else if (position == 1) {
                    saveToDCIM();
                }
            }
        });
        popupMenu.show();
    }

    /**
     * 目标文件存入DCIM
     */
    public void saveToDCIM() {
        // ChatFileUtil copies the file at mPath into DCIM; on success the returned data is the
        // saved path, and the toast shows its directory.
        ReturnData returnData = ChatFileUtil.saveToDCIM(instance, mPath);
        String savePath;
        String savePathMsg;
        switch (returnData.getCode()) {
            case CommonErrCode.CODE_FAILURE:
                ToastUtil.showToast(instance, getString(R.string.chat_media_save_failure_msg), true);
                break;
            case CommonErrCode.CODE_SUCCESS:
                savePath = (String) returnData.getData();
                savePathMsg = getString(R.string.chat_video_savetophone_msg, FileUtil.getFileDir(savePath));
                ToastUtil.showToast(instance, savePathMsg, true);
                break;
            case CommonErrCode.CODE_DISK_NO_SPACE_ERROR:
                ToastUtil.showToast(instance, getString(R.string.common_sdcard_full_msg), true);
                break;
            case CommonErrCode.CODE_SDCARD_NOTFOUND_ERROR:
                ToastUtil.showToast(instance, getString(R.string.common_sdcard_notfound_msg), true);
                break;
            case CommonErrCode.CODE_FILE_NOTFOUND_ERROR:
                ToastUtil.showToast(instance, getString(R.string.chat_mediasave_notfound_msg), true);
                break;
            // Any code not listed ends silently with no toast.
            default:
                break;
        }
    }

    /**
     * 定义视频播放回调接口
     */
    private class playCallBack implements SurfaceHolder.Callback {
        /**
         * Only surfaceChanged acts: the first change after creation and every later resize call
         * startPlay, which restarts the clip.
         */
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            startPlay();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    }
}
