/*
 * Plays a recorded meeting video described by a ConfVideoInfo from the launching Intent, and
 * offers forward and delete actions in a drop-down menu. findViews wires the VideoView to a
 * MediaController and to error, prepared and info listeners. initData uses the URL and the network
 * state to choose between playing at once, asking first on a non-Wi-Fi link, or only showing an
 * alert. Deletion goes through UCConfClient on a pooled background task. The playback position is
 * carried across recreation in the saved-state Bundle.
 */
package com.sellelor.uc.activity.msgmgr;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.msgmgr.ConfVideoInfo;
import com.sellelor.uc.biz.msgmgr.ForwardMsgHelper;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.rest.conf.UCConfClient;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.MediaContent;

public class MeetingRecordActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "MeetingRecordActivity";
    private TextView titleTV;
    private ImageView backIV;
    private ImageView moreIV;
    private View actionbar;
    private VideoView videoView;

    private MediaController mediaController;
    private ProgressBar progressBar;

    /**
     * Set from the Intent in initData. When it is null nothing is played and the title is not set.
     */
    private ConfVideoInfo confVideoInfo;
    private PopupWindow popupWindow;
    /**
     * Holds the single playback-error alert, so repeated onError calls do not stack dialogs.
     */
    private Dialog errDialog;
    /**
     * The chat message the screen was opened from, when there is one. Forwarding prefers it over
     * content rebuilt from confVideoInfo.
     */
    private Message msg;
    /**
     * Playback position in milliseconds, read back from the saved state.
     */
    private int curPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_record_video);
        findViews();
        initData();
    }

    @SuppressLint("NewApi")
    private void findViews() {
        backIV = (ImageView) findViewById(R.id.common_back_btn);
        backIV.setVisibility(View.VISIBLE);
        backIV.setOnClickListener(this);

        moreIV = (ImageView) findViewById(R.id.common_more_btn);
        moreIV.setVisibility(View.VISIBLE);
        moreIV.setOnClickListener(this);

        titleTV = (TextView) findViewById(R.id.common_title_tv);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        actionbar = findViewById(R.id.chat_action_bar);

        videoView = (VideoView) findViewById(R.id.meeting_record_videoview);
        // This runs before playback starts, so in landscape the action bar is hidden and the video
        // fills the screen from the beginning.
        adjustScreen();

        // Hides the spinner and keeps the controller visible. mediaController is assigned further
        // down in this method and is only read when the callback fires. Returning true marks the
        // error as handled, so VideoView shows no default error dialog and does not call its
        // completion listener.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, final int what, final int extra) {
                progressBar.setVisibility(View.GONE);
                mediaController.show();
                if (errDialog == null || !errDialog.isShowing()) {
                    errDialog = PromptUtil.showCustomAlertMessage(null, getString(R.string.meeting_record_play_err), getString(R.string.meeting_record_known), null, MeetingRecordActivity.this, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            errDialog.dismiss();
                            errDialog = null;
                        }

                    }, null, false);

                }
                return true;
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Showing the controller once preparation ends gives the user the seek bar as soon
                // as the video can play.
                mediaController.show();
            }
        });

        // The rendering-start event and VideoView.setOnInfoListener need API 17. The spinner is
        // therefore shown only where that event can hide it, and older devices get no spinner at
        // all.
        if (Build.VERSION.SDK_INT >= 17) {
            videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        progressBar.setVisibility(View.GONE);
                    }
                    return true;
                }
            });
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }

        mediaController = new MediaController(this) {
            @Override
            public void hide() {
                super.hide();
            }
        };
        videoView.setMediaController(mediaController);
        mediaController.setMediaPlayer(videoView);

        actionbar = findViewById(R.id.chat_action_bar);
    }

    @Override
    public boolean isEnableSildingFinishLayout() {
        return false;
    }

    private void initData() {
        Intent intent = getIntent();
        // Either extra may be missing. Everything except forwarding depends on confVideoInfo.
        msg = (Message) intent.getSerializableExtra("extra_message");
        confVideoInfo = (ConfVideoInfo) intent.getSerializableExtra("extra_conf_video_info");
        UserInfo userInfo;
        if (confVideoInfo != null) {
            userInfo = MyApplication.getInstance().getLoginUser();
            // When any id is zero, the delete item stays hidden (see showPopuWindow). A user who
            // cannot chat also loses forward, so the more button is hidden because the menu would
            // be empty. With a null login user the button stays.
            if (confVideoInfo.eventId == 0 || confVideoInfo.conferenceId == 0 || confVideoInfo.operatorId == 0) {
                if (userInfo != null && !userInfo.config.canChat()) {
                    moreIV.setVisibility(View.GONE);
                }
            }
            titleTV.setText(confVideoInfo.title);
            final String videoUrl = confVideoInfo.videoURL;
            Resources res = getResources();
            // Checks run in order: an empty URL gives the deleted-recording alert, then no network
            // gives the init-error alert, then Wi-Fi plays at once, and any other connection asks
            // before playing.
            if (TextUtils.isEmpty(videoUrl)) {
                PromptUtil.showCustomAlertMessage(null, res.getString(R.string.meeting_record_has_delete), res.getString(R.string.meeting_record_known), null, this, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        progressBar.setVisibility(View.GONE);
                    }
                }, null, false);
            } else if (!NetworkUtil.isNetworkAvailable(this)) {
                PromptUtil.showCustomAlertMessage(null, res.getString(R.string.meeting_record_init_err), res.getString(R.string.meeting_record_known), null, this, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        progressBar.setVisibility(View.GONE);
                    }
                }, null, false);
            } else if (NetworkUtil.isWifi(this)) {

                playVideo(videoUrl);

            } else {
                // On a non-Wi-Fi connection, playback starts only if the user picks continue.
                // Cancel just closes the dialog and leaves the video idle.
                PromptUtil.showCustomAlertMessage(res.getString(R.string.common_prompt_dialog_title), res.getString(R.string.meeting_record_play_in_net), res.getString(R.string.common_continue_btn_title), res.getString(R.string.common_cancel_btn_title), this, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        playVideo(videoUrl);
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_back_btn) {
            onBackPressed();
        } else if (id == R.id.common_more_btn) {
            showPopuWindow();
        } else if (id == R.id.forward) {
            // A message is forwarded as it is. Otherwise a MediaContent of type
            // MediaTypeMeetingRecord is filled from confVideoInfo, so the recording can still be
            // forwarded.
            if (msg != null) {
                ForwardMsgHelper.sendForwardMsg(this, msg);
            } else if (confVideoInfo != null) {

                MediaContent content = new MediaContent();
                content.setMedia_duration(confVideoInfo.videoLength);
                content.setOperatorId(confVideoInfo.operatorId);
                content.setMedia_filename(confVideoInfo.title);
                content.setMedia_down_url(confVideoInfo.videoURL);
                content.setMedia_type(ChatMediaType.MediaTypeMeetingRecord);
                content.setMedia_thumb(confVideoInfo.thumb);
                ForwardMsgHelper.sendForwardMsg(this, content);
            }
            popupWindow.dismiss();
        } else if (id == R.id.delete) {
            // 当conferenceId ，eventId，不为0时才显示，为0时不发送删除录像的http请求
            if (confVideoInfo.conferenceId != 0 && confVideoInfo.eventId != 0) {
                delete();
                popupWindow.dismiss();
            } else {
                // With a zero id no request is sent and the menu stays open; the two ids are only
                // logged.
                LogUtil.w(TAG, "err status :conferenceId =%d, eventId=%d.", confVideoInfo.conferenceId, confVideoInfo.eventId);
            }
        }
    }

    public boolean isPortrait() {
        return (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    private void adjustScreen() {
        if (isPortrait()) {
            actionbar.setVisibility(View.VISIBLE);
        } else {
            actionbar.setVisibility(View.GONE);
            setFullScreen();
        }
    }

    /**
     * Stretches the video view over the whole parent layout.
     */
    @Override
    public void setFullScreen() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Pinning all four edges to the parent overrides whatever placement the layout file gave
        // the view.
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        videoView.setLayoutParams(lp);
    }

    protected void playVideo(String videoURL) {
        // VideoView holds the start request until the stream is prepared, so calling start
        // straight after setVideoURI begins playback once loading finishes.
        videoView.setVideoURI(Uri.parse(videoURL));
        videoView.start();
    }

    private void showPopuWindow() {
        UserInfo user;
        // The window is built on the first tap only. Item visibility therefore reflects the user
        // and the recording at that moment and is not recomputed later.
        if (popupWindow == null) {
            LinearLayout actionLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.meeting_record_more_action, null);
            View forward = actionLayout.findViewById(R.id.forward);
            forward.setOnClickListener(this);

            View delete = actionLayout.findViewById(R.id.delete);
            delete.setOnClickListener(this);
            popupWindow = new PopupWindow(actionLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setContentView(actionLayout);
            // A non-null background is needed for outside touches to dismiss the window on older
            // Android versions.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setAnimationStyle(R.style.popwindow_content_anim_style);
            // 当conferenceId ，eventId，不为0时才显示，为0时不发送删除录像的http请求
            if (confVideoInfo.eventId == 0 || confVideoInfo.conferenceId == 0 || confVideoInfo.operatorId == 0) {
                delete.setVisibility(View.GONE);
            } else {
                if (confVideoInfo.operatorId == MyApplication.getInstance().getAppUserId()) {
                    delete.setVisibility(View.VISIBLE);
                }
            }

            user = MyApplication.getInstance().getLoginUser();
            if (user != null && !user.config.canChat()) {
                forward.setVisibility(View.GONE);
            }
        }

        popupWindow.showAsDropDown(actionbar);
    }

    private void delete() {
        // The request runs on ThreadPool.AVATAR_THREAD_POOL instead of the default AsyncTask
        // executor. conferenceId is sent as a string, and eventId and startTime are sent as they
        // are.
        new AsyncTask<Void, Void, ReturnMessage>() {
            @Override
            protected ReturnMessage doInBackground(Void... params) {
                return deleteInBackground(params);
            }

            @Override
            protected void onPostExecute(ReturnMessage result) {
                handleDeleteResult(result);
            }

            protected ReturnMessage deleteInBackground(Void... params) {
                return UCConfClient.getInstance().deleteMeetingRecord("" + confVideoInfo.conferenceId, confVideoInfo.eventId, confVideoInfo.startTime);
            }

            protected void handleDeleteResult(ReturnMessage result) {
                // Success and three specific codes each get their own toast; for example, 51101
                // shows the not-exist text. Any other failure gets the generic failure text.
                if (result.isSuccessFul()) {
                    PromptUtil.showToastMessage(MeetingRecordActivity.this.getString(R.string.meeting_record_delete_succes), false);
                } else if (result.errorCode == 51101) {
                    PromptUtil.showToastMessage(MeetingRecordActivity.this.getString(R.string.meeting_record_not_exist), false);
                } else if (result.errorCode == 51109) {
                    PromptUtil.showToastMessage(MeetingRecordActivity.this.getString(R.string.meeting_record_has_no_record), false);
                } else if (result.errorCode == 54000) {
                    PromptUtil.showToastMessage(MeetingRecordActivity.this.getString(R.string.meeting_record_no_permit), false);
                } else {
                    PromptUtil.showToastMessage(MeetingRecordActivity.this.getString(R.string.meeting_record_delete_failure), false);
                }
            }
        }.executeOnExecutor(ThreadPool.AVATAR_THREAD_POOL);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // getCurrentPosition gives the position in milliseconds, which is stored under the key
        // Position.
        outState.putInt("Position", videoView.getCurrentPosition());// 获取当前位置并存储
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so initData may already have started playback. VideoView keeps
        // a seek made before preparation and applies it once prepared, so a saved 42000 resumes
        // playback 42 s in.
        curPosition = savedInstanceState.getInt("Position");
        videoView.seekTo(curPosition);
    }
}
