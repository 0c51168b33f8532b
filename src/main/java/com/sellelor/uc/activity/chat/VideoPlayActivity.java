/*
 * Plays the video attached to a chat message on a full-screen surface, with a remaining-time
 * countdown, a play/pause button and a save-to-gallery button. initData reads the message from the
 * intent and picks a source: a path starting with "/", a cached file named after the URL's MD5, or
 * a download started through FileTransportManager. The download callback posts codes to
 * downloadHandler, which shows a progress dialog and calls startPlay once the file is complete.
 * startPlay runs synchronously on the shared mediaPlayer and restarts the CountDownTimer, which
 * counts totalTime down.
 */
package com.sellelor.uc.activity.chat;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.JobHandler;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.ImageUtil;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.UniqueKeyUtil;
import com.sellelor.uc.base.widget.MsgPopupMenu;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.sdk.UCSDK;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.MediaContent;

import java.io.File;

/**
 * Video play activity
 */
public class VideoPlayActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "VideoPlayActivity";
    /**
     * Holds this activity as a Context for the dialogs, toasts and callbacks created inside
     * anonymous classes.
     */
    private Context instance;

    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private MediaPlayer mediaPlayer;

    private ImageView mControllBtn;
    private TextView mSaveVideoBtn;
    private String mPath;
    private View mVideoMask;
    /**
     * Remaining playback time in milliseconds. startPlay sets it from getDuration, each timer tick
     * lowers it by 1000, and onFinish resets it to the full duration.
     */
    private int totalTime;
    private TextView remainTimeTv;
    private MsgPopupMenu pMenu;
    private CountDownTimer countDownTimer;

    private Dialog waitDialog;
    /**
     * Id of the active download task. It is 0 when none is running: the callback resets it on
     * failure and on completion.
     */
    private long downloadTaskId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_video_view);
        instance = this;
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

    private void initData() {
        mSurfaceHolder = mSurfaceView.getHolder();
        mediaPlayer = new MediaPlayer();
        mSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        mSurfaceView.getHolder().addCallback(new playCallBack());
        // The message arrives serialized in the intent under "extra_message". A missing message,
        // or content that is not MediaContent, goes to the error dialog, which closes the screen.
        Message message = (Message) getIntent().getSerializableExtra("extra_message");
        if (message != null && message.getChatContent() instanceof MediaContent) {
            final MediaContent mediaContent = ((MediaContent) message.getChatContent());
            // The rewritten URL is written back into the content object, so the cache key and the
            // download below both use the replaced form.
            mediaContent.media_down_url = UCSDK.replaceFsUrl(mediaContent.media_down_url);

            LogUtil.i(TAG, "media_url: " + mediaContent.media_down_url);
            if (mediaContent.media_type.getValue() == ChatMediaType.MediaTypeVideo.getValue()) {
                if (mediaContent.media_down_url.startsWith("/")) {
                    //本地路径，直接播放
                    mPath = mediaContent.media_down_url;
                    startPlay();
                } else {
                    // The cache file name is the MD5 of the URL plus ".mp4", so the same URL
                    // always maps to the same file in the user video directory.
                    final String localPath = Configuration.getUserVideoDirectoryPath() + UniqueKeyUtil.generateMD5(mediaContent.media_down_url) + ".mp4";
                    long fileSize = FileUtil.getFileSize(localPath);
                    LogUtil.i(TAG, "video localPath: " + localPath);
                    // A cached file is reused only if its size has reached media_filesize. A
                    // smaller, partially written file is downloaded again.
                    if (FileUtil.fileExists(localPath) && fileSize >= mediaContent.media_filesize) {
                        LogUtil.i(TAG, "media file exist.");
                        mPath = localPath;
                        startPlay();
                    } else {
                        // Prompt for go on download, if not on wifi
                        long mediaFileSize = mediaContent.getMedia_filesize();
                        LogUtil.i(TAG, "download media file, length = " + mediaFileSize);
                        // On a non-Wi-Fi connection, files above 1048576 bytes need confirmation.
                        // For example, a 2,000,000-byte video on mobile data shows a dialog: the
                        // positive button downloads, the negative one leaves the screen. A file at
                        // or below the limit, or any file on Wi-Fi, downloads at once.
                        if (!NetworkUtil.isWifi(instance) && mediaFileSize > 1024 * 1024) { // Greater than 1M
                            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            downloadMedia(mediaContent.media_down_url, localPath);
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            onBackPressed();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            };
                            // The dialog text includes the size formatted by
                            // StringUtil.getFileLength. The same listener object handles both
                            // buttons and switches on which one was pressed.
                            PromptUtil.showAlertMessage(getString(R.string.common_prompt_dialog_title), getString(R.string.chat_largemedia_send_prompt_msg, StringUtil.getFileLength(mediaFileSize)), instance, onClickListener, onClickListener, false);
                        } else {
                            downloadMedia(mediaContent.media_down_url, localPath);
                        }
                    }
                }

            } else {
                showErrorMsg(getString(R.string.chat_mediaview_notfound_msg));
            }

        } else {
            showErrorMsg(getString(R.string.chat_mediaview_notfound_msg));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.video_play_control_btn) {
            // Toggles on the player's own state. Pausing cancels the timer. Resuming builds a new
            // timer from the already reduced totalTime, so the countdown continues where it
            // stopped.
            if (mediaPlayer.isPlaying()) {
                mControllBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_video_play_btn));
                mediaPlayer.pause();
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // totalTime has just been lowered by the last tick, so one second is added back.
                // For example, with 4500 ms left the text shows 5 seconds.
                remainTimeTv.setText(DateUtil.getDurationTime((totalTime / 1000) + 1, false));  // + 1 to the second
            } else {
                mControllBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_video_stop_btn));
                mediaPlayer.start();
                initTimer();
                countDownTimer.start();
            }
        } else if (id == R.id.video_save_btn) {
            saveToDCIM();
        } else if (id == R.id.video_preview_mask) {
            onBackPressed();
        }
    }

    /**
     * Cancels any running timer first, so two timers never decrement totalTime at the same time.
     * Callers must call start on the returned timer.
     */
    private CountDownTimer initTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        countDownTimer = new CountDownTimer(totalTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainTimeTv.setText(DateUtil.getDurationTime((int) (millisUntilFinished / 1000), false));
                // Keeps totalTime roughly in step with the remaining time, so a later initTimer
                // after a pause starts from what is left, not from the full length.
                totalTime = totalTime - 1000;
            }

            @Override
            public void onFinish() {
                remainTimeTv.setText(DateUtil.getDurationTime(0, false));
                // Restores the full duration after the countdown ends, so a later play counts from
                // the start again. This is skipped once onDestroy has nulled the player.
                if (mediaPlayer != null) totalTime = mediaPlayer.getDuration();
            }
        };
        return countDownTimer;
    }

    private void initListenter() {
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener for it.
                return true;
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Only the button icon is reset at the end of playback. Pressing it then calls
                // start again, which replays from the beginning.
                mControllBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_video_play_btn));
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                LogUtil.d(TAG, "media width: " + width + ", height: " + height);
                // Scales the surface height so the video fills the screen width at its own aspect
                // ratio. For example, a 640x480 video on a 1080-pixel-wide screen gives a ratio of
                // 1.333 and a height of 810. A zero width or height is rejected so the division
                // never runs.
                if (width != 0 && height != 0) {
                    float video_width_to_height = (float) width / (float) height;
                    float newHeight = DeviceUtil.getScreenWidth((Activity) instance) / video_width_to_height;
                    ViewGroup.LayoutParams params = mSurfaceView.getLayoutParams();
                    params.height = (int) newHeight;
                    LogUtil.i(TAG, "resize height: " + params.height);
                    mSurfaceView.setLayoutParams(params);
                } else {
                    LogUtil.e(TAG, "invalid video stream");
                }

            }
        });
        mVideoMask.setOnClickListener(this);
        mControllBtn.setOnClickListener(this);
        mSaveVideoBtn.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        LogUtil.d(TAG, "onStart");
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Requests transient audio focus on the music stream without a focus-change listener.
        // onStop abandons it with the same null listener.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        super.onStart();
    }

    @Override
    protected void onStop() {
        LogUtil.d(TAG, "onStop");
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(null);
        super.onStop();
    }

    @Override
    public void onPause() {
        LogUtil.d(TAG, "onPause");
        // Pausing the player and timer here, and showing the play icon, keeps the button
        // consistent with the player when the screen returns.
        mediaPlayer.pause();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        mControllBtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_video_play_btn));
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        // After release the field is set to null, so the null checks in startPlay and onFinish
        // skip the released player.
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        LogUtil.d(TAG, "onBackPressed");
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }

        // Cancels the download wait dialog, if it is showing, before leaving the screen.
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.cancel();
            waitDialog = null;
        }
        super.onBackPressed();
    }

    private class playCallBack implements SurfaceHolder.Callback {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Restarts playback from the beginning whenever the surface changes, because startPlay
            // resets the player and binds it to mSurfaceHolder. It returns early while mPath is
            // still empty, for example while a download is in progress.
            startPlay();
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    }

    private void startPlay() {
        LogUtil.d(TAG, "startPlay, mPath = %s", mPath);
        if (mediaPlayer != null && !TextUtils.isEmpty(mPath)) {
            // reset returns the player to its idle state, so it can take a new data source on
            // every call from initData, surfaceChanged or a finished download.
            mediaPlayer.reset();
            try {
                LogUtil.d(TAG, "start play record");
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); //设置音频流类型
                mediaPlayer.setDataSource(mPath);
                mediaPlayer.setDisplay(mSurfaceHolder);
                // prepare is synchronous, so getDuration below already returns the length in
                // milliseconds.
                mediaPlayer.prepare();
                mediaPlayer.start();
                totalTime = mediaPlayer.getDuration();
                LogUtil.d(TAG, "totalTime: " + totalTime);
                initTimer();
                countDownTimer.start();
            } catch (Exception e) {
                LogUtil.e(TAG, "mediaPlayer play exception!");
                showErrorMsg(getString(R.string.chat_mediaview_notfound_msg));
            }

        } else {
            LogUtil.e(TAG, "invalid mediaPlayer");
        }
    }

    /**
     * Asks whether to stop the running download. The positive button cancels the task by
     * downloadTaskId and closes the screen. The negative button shows the wait dialog again, but
     * only while a task id is still recorded.
     */
    private void cancelDownloadMedia() {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        FileTransportManager.instance().cancelFSDownloadByTaskId(downloadTaskId);
                        LogUtil.i(TAG, "cancel download video file, id: " + downloadTaskId);
                        finish();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        if (waitDialog != null && downloadTaskId > 0) {
                            waitDialog.show();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        String cancelMsg = getString(R.string.project_video_download_now);
        PromptUtil.showAlertMessage(getString(R.string.common_prompt_dialog_title), cancelMsg, instance, onClickListener, onClickListener, false);
    }


    /**
     * Starts a file-system download into localPath. The callback only updates fields and posts
     * codes to downloadHandler: 4 with the error result, 2 when complete, 3 with the percent. On a
     * successful start, code 0 is posted with the new task id.
     */
    private void downloadMedia(String downUrl, String localPath) {
        LogUtil.i(TAG, "downloadMedia->downUrl = %s, localPath = %s", downUrl, localPath);
        FileTransportFS.FSDownloadCallBack callBack = new FileTransportFS.FSDownloadCallBack() {
            @Override
            public void callBack(long taskId, String url, String filePath, int result, int percent) {
                LogUtil.i(TAG, "downloadMedia->taskId = %d, result = %d, percent = %d", taskId, result, percent);
                // A non-zero result is treated as failure no matter what the percent is. The task
                // id is cleared so the cancel dialog no longer shows the wait dialog again.
                if (result != 0) { // Failed
                    downloadHandler.obtainMessage(4, Integer.valueOf(result)).sendToTarget();
                    downloadTaskId = 0;
                } else if (percent >= 100) {
                    // mPath is set before the completion code is posted, so startPlay in onSucceed
                    // finds the downloaded file. The same path is then passed to galleryAddMedia.
                    mPath = filePath;
                    downloadHandler.sendMessage(android.os.Message.obtain(downloadHandler, 2));
                    downloadTaskId = 0;
                    // 本地媒体扫描
                    DeviceUtil.galleryAddMedia(instance, mPath);
                } else {
                    downloadHandler.sendMessage(android.os.Message.obtain(downloadHandler, 3, Integer.valueOf(percent)));
                }
            }
        };
        ReturnMessage rm = FileTransportManager.instance().fsDownload(downUrl, null, localPath, (long) (Math.random() * 10000), callBack);
        if (rm.isSuccessFul()) {
            // The task id comes from the ReturnMessage body as a Long. If the start fails, the
            // error code is passed to ErrorHandler and no wait dialog appears.
            downloadTaskId = (Long) rm.body;
            downloadHandler.sendMessage(android.os.Message.obtain(downloadHandler, 0, Long.valueOf(downloadTaskId)));
            LogUtil.i(TAG, "downloadTask id: " + downloadTaskId);
        } else {
            ErrorHandler.handleErrorCode(instance, rm.errorCode, null);
        }
    }

    /**
     * Handles download events posted by downloadMedia. The Integer casts in onFailed and
     * onProgress match the Integer payloads posted with codes 4 and 3.
     */
    JobHandler downloadHandler = new JobHandler() {
        private TextView progressTv;
        private String waitMsg;

        @Override
        protected void onStart(Object info) {
            LogUtil.i(TAG, "downHandler->start->object = %s", info);
            waitMsg = instance.getString(R.string.common_waiting_msg);
            // Cancelling the wait dialog does not stop the download directly: it opens the
            // confirmation from cancelDownloadMedia.
            waitDialog = PromptUtil.showProgressMessage(waitMsg, instance, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelDownloadMedia();
                }
            });
            // Keeps the dialog's text view so progress updates can rewrite its message in place.
            progressTv = (TextView) waitDialog.findViewById(R.id.common_progress_msg);
            super.onStart(info);
        }

        @Override
        protected void onSucceed(Object info) {
            LogUtil.i(TAG, "downHandler->succeed->object = %s", info);
            closeDialog();
            startPlay();
            super.onSucceed(info);
        }

        @Override
        protected void onFailed(Object info) {
            LogUtil.i(TAG, "downHandler->failed->object = %s", info);
            // Both branches close the wait dialog and open an error dialog that finishes the
            // activity. Only the message text differs.
            int retCode = (Integer) info;
            // 170: no network connection
            if (retCode != 170) {
                closeDialog();
                showErrorMsg(getString(R.string.common_network_error_msg));
            } else {
                showErrorMsg(getString(R.string.common_nonetwork_msg));
                closeDialog();
            }
            super.onFailed(info);
        }

        @Override
        protected void onProgress(Object info) {
            LogUtil.i(TAG, "downHandler->progress->object = %s", info);
            int percent = (Integer) info;
            // A percent of 0 is skipped. Otherwise the text becomes the waiting message followed
            // by the number, for example the message plus "42%".
            if (percent > 0 && progressTv != null) {
                progressTv.setText(String.format(waitMsg + "%d%%", percent));
            }
            super.onProgress(percent);
        }
    };

    /**
     * The result dialog finishes the activity when dismissed, so every call here ends the screen.
     */
    private void showErrorMsg(String errorMsg) {
        LogUtil.i(TAG, "showErrorMsg->errorMsg: %s", errorMsg);
        PromptUtil.showProgressResult(instance, errorMsg, -1, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LogUtil.d(TAG, "showErrorMsg->dialog dismiss");
                finish();
            }
        });
    }

    /**
     * Clearing the field lets later checks on waitDialog, such as in onBackPressed, see that no
     * dialog is open.
     */
    private void closeDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
            waitDialog = null;
        }
    }

    /**
     * Builds a two-item popup: the first item resumes playback if it is not already playing, and
     * the second saves the video. Either tap dismisses the menu and clears pMenu.
     */
    private void showOptionsMenu() {
        pMenu = new MsgPopupMenu(VideoPlayActivity.this);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.common_menu_btn1) {
                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                    }
                } else if (id == R.id.common_menu_btn2) {
                    saveToDCIM();
                }
                pMenu.dismiss();
                pMenu = null;
            }
        };
        pMenu.setTitle("");
        pMenu.setMenu1(getString(R.string.chat_mediaview_menu_replay_title), listener);
        pMenu.setMenu2(getString(R.string.chat_mediaview_menu_save_title), listener);
        pMenu.show();
    }

    /**
     * 保存小视频到手机DCIM目录
     */
    public void saveToDCIM() {
        // Copies the file at mPath through ImageUtil and shows a toast for each known result code.
        // Codes not listed show nothing.
        ReturnMessage returnMsg = ImageUtil.saveToDCIM(instance, mPath);
        switch (returnMsg.errorCode) {
            case -1: //保存失败
                PromptUtil.showToastMessage(getString(R.string.chat_media_save_failure_msg), instance, true);
                break;
            case 202:
                PromptUtil.showToastMessage(getString(R.string.common_sdcard_notfound_msg), instance, true);
                break;
            case 201:
                PromptUtil.showToastMessage(getString(R.string.common_sdcard_full_msg), instance, true);
                break;
            case 203:
                PromptUtil.showToastMessage(getString(R.string.chat_mediasave_notfound_msg), instance, true);
                break;
            case 0:
                String savePath = (String) returnMsg.body;
                // The body holds the saved file path, and the toast shows only its directory. For
                // example, a body of "dir/sub/clip.mp4" gives "dir/sub".
                savePath = savePath.substring(0, savePath.lastIndexOf(File.separatorChar));
                PromptUtil.showToastMessage(getString(R.string.chat_video_savetophone_msg, savePath), instance, true);
                break;
            default:
                break;
        }
    }

}
