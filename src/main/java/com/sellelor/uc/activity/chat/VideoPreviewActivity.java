package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.VideoView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.thrift.MediaContent;

/**
 * 视频预览。"extra_video_preview_type" 为 1 时仅播放；为 2（拍摄后）时可重拍（结果码 1，删除视频）
 * 或发送：压缩后以 "extra_media_content" 返回 RESULT_OK，并带回启动时的参数。
 */
public class VideoPreviewActivity extends BaseActivity implements View.OnClickListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "VideoPreviewActivity";

    private Context activityContext;
    private VideoView videoView;
    private ImageView playBtn;
    private Button retakeButton;
    private Button sendButton;
    private String mPath;
    private int previewType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_video_preview);
        activityContext = this;

        videoView = (VideoView) findViewById(R.id.common_media_surface);
        playBtn = (ImageView) findViewById(R.id.video_play_control_btn);
        retakeButton = (Button) findViewById(R.id.common_retake_btn);
        sendButton = (Button) findViewById(R.id.common_send_btn);
        playBtn.setOnClickListener(this);
        retakeButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);

        previewType = getIntent().getIntExtra("extra_video_preview_type", 1);
        mPath = getIntent().getStringExtra("extra_file_path");
        if (previewType != 2) {
            retakeButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
        }
        LogUtil.d(TAG, "onCreate->type = %d, path = %s", previewType, mPath);
        videoView.setVideoPath(mPath);
        videoView.start();
        playBtn.setImageResource(R.drawable.icon_video_stop_btn);
    }

    @Override
    public boolean isEnableSildingFinishLayout() {
        return false;
    }

    @Override
    protected void onPause() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        playBtn.setImageResource(R.drawable.icon_video_play_btn);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        videoView.stopPlayback();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.video_play_control_btn) {
            if (videoView.isPlaying()) {
                videoView.pause();
                playBtn.setImageResource(R.drawable.icon_video_play_btn);
            } else {
                videoView.start();
                playBtn.setImageResource(R.drawable.icon_video_stop_btn);
            }
        } else if (id == R.id.common_retake_btn) {
            retakeMedia();
        } else if (id == R.id.common_send_btn) {
            sendMedia();
        }
    }

    @Override
    public void onBackPressed() {
        if (previewType == 2) {
            retakeMedia();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playBtn.setImageResource(R.drawable.icon_video_play_btn);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtil.e(TAG, "onError->what = %d, extra = %d", what, extra);
        PromptUtil.showToastMessage(getString(R.string.chat_mediaview_playerror_msg), activityContext, false);
        return true;
    }

    private void retakeMedia() {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    FileUtil.deleteFile(mPath);
                    setResult(1);
                    finish();
                }
            }
        };
        PromptUtil.showAlertMessage(getString(R.string.common_prompt_dialog_title),
                getString(R.string.chat_video_retake_prompt_msg), activityContext, onClickListener, onClickListener,
                false);
    }

    private void sendMedia() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        long fileSize = FileUtil.getFileSize(mPath);
        // 非 wifi 下超过 1M 的视频先确认
        if (!NetworkUtil.isWifi(activityContext) && fileSize > 1048576L) {
            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        compressAndSend();
                    }
                }
            };
            PromptUtil.showAlertMessage(getString(R.string.common_prompt_dialog_title),
                    getString(R.string.chat_largemedia_send_prompt_msg, StringUtil.getFileLength(fileSize)),
                    activityContext, onClickListener, onClickListener, false);
            return;
        }
        compressAndSend();
    }

    private void compressAndSend() {
        new MediaCompressTask(activityContext, MediaCompressTask.COMPRESS_TYPE_VIDEOPATH,
                new OnTaskFinishListener<ReturnMessage>() {
                    @Override
                    public void onFinish(ReturnMessage result) {
                        if (result.isSuccessFul()) {
                            Intent data = new Intent();
                            if (getIntent().getExtras() != null) {
                                data.putExtras(getIntent().getExtras());
                            }
                            data.putExtra("extra_media_content", (MediaContent) result.body);
                            setResult(RESULT_OK, data);
                            finish();
                        }
                    }
                }, true).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, mPath);
    }
}
