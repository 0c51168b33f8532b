/*
 * Runs the page where a user attaches one video to a BBS sub-task: shoot it or pick it from the
 * albums, upload it through BBSUploadService, then save or delete the server record. onCreate asks
 * for permissions and then calls initData, onModeChanged and registerReceiver in that order.
 * Upload progress comes back as broadcasts that update the thumbnail area and the status text.
 * finishWithResult checks mediaContent and tvState to decide whether to post packParam's JSON on a
 * background task, whose result lands in onDataSaved. A pending upload can wait for Wi-Fi through
 * isWaitWifi and onNetworkChanged.
 */
package com.sellelor.uc.activity.appcenter;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.AlbumsActivity;
import com.sellelor.uc.activity.chat.OnMenuClickListener;
import com.sellelor.uc.activity.chat.VideoCaptureActivity;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.GisUtil;
import com.sellelor.uc.base.util.ImageUtil;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.UCPermission;
import com.sellelor.uc.base.util.UniqueKeyUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.base.util.ViewUtil;
import com.sellelor.uc.biz.appcenter.BBSConstants;
import com.sellelor.uc.biz.appcenter.BBSTaskHelper;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.MediaContent;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BBS视频任务页面
 */
public class BBSVideoTaskActivity extends BBSBaseActivity implements GisUtil.OnLocateActionListener
{
    /**
     * Placeholder shown in place of the play button while uploading or after a failure.
     */
    private ImageView ivThumb, ivPlay, ivEmpty;

    private LinearLayout llShoot, llContainer;

    private EditText etInfo;

    private TextView tvTip, tvState;

    /**
     * True while a chosen or captured video is held back until the device is on Wi-Fi;
     * onNetworkChanged starts the upload when this is set and Wi-Fi appears.
     */
    private boolean isWaitWifi;

    /**
     * Updated by the locate callbacks: true after a fix, false after a failure.
     */
    private boolean islocated;

    private View tipView;

    /**
     * Re-upload and delete action containers under the thumbnail.
     */
    private LinearLayout icRe, icDel;

    /**
     * Video currently on the page. Right after capture or selection, media_down_url holds the
     * local file path. The upload broadcast replaces it with the remote URL once the upload
     * reaches 100 percent.
     */
    private MediaContent mediaContent;

    /**
     * Local file being uploaded; compared with each broadcast's localPath to tell whether the page
     * already shows that file.
     */
    private String localPath;

    private GisUtil gisUtil;

    /**
     * Static copy of the open page's sub-task id, set in initData and zeroed in onDestroy.
     */
    public static long SUB_TASK_ID;

    /**
     * Set when this instance was opened by enterApprovalRecordMode to show the approval record
     * read-only.
     */
    private boolean showApproval;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bbs_video_task);

        logTag = BBSVideoTaskActivity.class.getSimpleName();

        LogUtil.i(logTag, "onCreate");

        initViews();

        bindClickListeners();

        // The granted flag is not checked, so setup runs whether or not the permissions were
        // granted.
        new RxPermissions(this)
                .request(Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception
                    {
                        initData();

                        onModeChanged();

                        registerReceiver();
                    }
                });
    }

    @Override
    protected void initViews()
    {
        super.initViews();

        ivThumb = (ImageView) findViewById(R.id.iv_thumb);
        llShoot = (LinearLayout) findViewById(R.id.ll_shoot);
        ivPlay = (ImageView) findViewById(R.id.iv_play);
        etInfo = (EditText) findViewById(R.id.et_info);
        tvTip = (TextView) findViewById(R.id.tv_tip);
        tvState = (TextView) findViewById(R.id.tv_state);
        icRe = (LinearLayout) findViewById(R.id.ll_re_upload);
        icDel = (LinearLayout) findViewById(R.id.ll_del);
        llContainer = (LinearLayout) findViewById(R.id.ll_container);
        ivEmpty = (ImageView) findViewById(R.id.iv_empty);
        tipView = findViewById(R.id.rl_tips);
    }

    @Override
    protected void bindClickListeners()
    {
        super.bindClickListeners();

        ivPlay.setOnClickListener(this);
        llShoot.setOnClickListener(this);
        icDel.setOnClickListener(this);
        icRe.setOnClickListener(this);
    }

    @Override
    protected void initData()
    {
        super.initData();

        // Publishes the current sub-task id through the static field so code outside this instance
        // can read it.
        SUB_TASK_ID = subTaskId;

        showApproval = getIntent().getBooleanExtra("extra_show_approval", false);
        if (showApproval)
        {
            bottomBar.setVisibility(View.GONE);
            auditView.setVisibility(View.VISIBLE);
            optionText.setVisibility(View.GONE);
            titleView.setText(R.string.bbs_approval_record);
            backButton.setImageResource(R.drawable.common_backbtn);
            if (dateView != null)
            {
                dateView.setVisibility(View.VISIBLE);
                // The language check picks the date format and how the option button is hidden:
                // "en" gives "yyyy-MM-dd HH:mm" and GONE; any other language gives the other
                // format and INVISIBLE, which keeps its space.
                boolean isChinese = "en".equals(DeviceUtil.getLanguage(activityContext)) ? true : false;
                String formatStr = isChinese ? "yyyy-MM-dd HH:mm" : "yyyy年MM月dd日 HH:mm";
                // auditAt is formatted as a Unix time with the chosen pattern.
                String time = DateUtil.formatTimeByUnix(formatStr, subTask.auditAt);
                dateView.setText(getString(R.string.bbs_task_approval_time, time));
                optionButton.setVisibility(isChinese ? View.GONE : View.INVISIBLE);
            }
        }

        // Shooting is allowed only outside preview mode and when the sub-task allows changes.
        llShoot.setEnabled(!previewMode && subTask.canModify);

        ViewUtil.setVisible(etInfo, subTask.isDesc);

        // The description can be typed in edit or feedback mode only.
        etInfo.setEnabled(editable || feedbackMode);

        // Location tracking starts here and stops in onDestroy; upload and packParam read the
        // latest location from it later.
        gisUtil = new GisUtil(this);
        gisUtil.start();
        gisUtil.setLocateListener(this);
    }

    @Override
    protected void onModeChanged()
    {
        super.onModeChanged();

        // Feedback mode always opens empty so the user records a new video, even if the server
        // already has one.
        if (feedbackMode) // 编辑模式-重拍
        {
            reset();
        }
        else
        {
            if (subTask.video == null)
            {
                reset();
            }
            else
            {
                mediaContent = new MediaContent();
                mediaContent.media_down_url = subTask.video.src;
                mediaContent.media_thumb = subTask.video.thumb;
                // The server stores duration in milliseconds and the page keeps seconds; for
                // example 15000 becomes 15. packParam multiplies by 1000 again.
                mediaContent.media_duration = subTask.video.duration / 1000;
                mediaContent.media_type = ChatMediaType.MediaTypeVideo;

                setVideoThumb(mediaContent.media_thumb);

                llContainer.setVisibility(View.VISIBLE);
                ivPlay.setVisibility(View.VISIBLE);
                ivEmpty.setVisibility(View.GONE);

                llShoot.setVisibility(View.GONE);

                tipView.setVisibility(View.VISIBLE);
                // Delete is offered only when editable; re-upload is hidden because this video is
                // already on the server.
                icDel.setVisibility(editable ? View.VISIBLE : View.GONE);
                icRe.setVisibility(View.GONE);

                etInfo.setText(subTask.video.description);

                if (editable)
                {
                    // The "saved" status text is the marker finishWithResult checks before it
                    // posts a save.
                    setStateSaved();
                }
                else
                {
                    etInfo.setHint(null);
                }
            }
        }

        // An upload still queued in BBSUploadService for this sub-task takes over the view, so
        // reopening the page shows its progress rather than the server video.
        ArrayList<BBSUploadAttach> list = BBSUploadService.getAttachList(subTaskId);
        if (showApproval || VerifyUtil.isNullOrEmpty(list))
        {
            return;
        }

        BBSUploadAttach attach = list.get(0);

        onPreUpload();

        setVideoThumb(attach.thumb);

        // Restores the description that finishWithResult stored in the static field when the user
        // left without saving.
        etInfo.setText(BBSConstants.EXTRA_VIDEO_DESC);

        localPath = attach.localPath;

        mediaContent = new MediaContent();
        mediaContent.media_thumb = attach.thumb;
        mediaContent.media_duration = attach.duration;
        mediaContent.media_filesize = attach.size;
        mediaContent.media_type = ChatMediaType.MediaTypeVideo;

        // Shows the progress from the last stored snapshot; later broadcasts keep it current.
        uploadProgress(attach);
    }

    /**
     * Builds the receiver that reflects upload-service broadcasts in the UI; it holds the only
     * logic that switches the page to the saved or failed state after an upload.
     */
    private void registerReceiver()
    {
        secondReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                BBSUploadAttach attach = (BBSUploadAttach) intent.getSerializableExtra("extra_bbs_upload_attach");
                // Broadcasts for other sub-tasks or with no attachment are ignored.
                if (attach == null || attach.subTaskId != subTaskId)
                {
                    return;
                }

                // A broadcast for a file other than the one on screen rebuilds mediaContent and
                // the thumbnail from the broadcast, so the page follows whatever the service is
                // actually uploading.
                if (!TextUtils.equals(localPath, attach.localPath))
                {
                    onPreUpload();

                    setVideoThumb(attach.thumb);

                    localPath = attach.localPath;

                    mediaContent = new MediaContent();
                    mediaContent.media_thumb = attach.thumb;
                    mediaContent.media_duration = attach.duration;
                    mediaContent.media_filesize = attach.size;
                    mediaContent.media_type = ChatMediaType.MediaTypeVideo;
                }

                // resultCode 0 means progress or completion and 1 means the upload failed; other
                // codes change nothing.
                switch (attach.resultCode)
                {
                    case 0:
                        uploadProgress(attach);

                        // On completion the remote URL replaces the local one and the status
                        // becomes "saved", which lets finishWithResult post the record.
                        if (attach.percent >= 100 && mediaContent != null)
                        {
                            mediaContent.media_down_url = attach.downUrl;

                            tvTip.setVisibility(View.GONE);
                            ivPlay.setVisibility(View.VISIBLE);
                            ivEmpty.setVisibility(View.GONE);

                            tipView.setVisibility(View.VISIBLE);

                            setStateSaved();

                            icDel.setVisibility(View.VISIBLE);
                            icRe.setVisibility(View.GONE);
                        }
                        break;
                    // Failure hides playback and offers both re-upload and delete.
                    case 1:
                        ivPlay.setVisibility(View.GONE);
                        ivEmpty.setVisibility(View.VISIBLE);

                        tvTip.setVisibility(View.VISIBLE);
                        tvTip.setTextColor(getResources().getColor(R.color.grape_fruit));
                        tvTip.setText(R.string.bbs_video_upload_fail);

                        tipView.setVisibility(View.VISIBLE);

                        setStateFailed();

                        icDel.setVisibility(View.VISIBLE);
                        icRe.setVisibility(View.VISIBLE);
                    default:
                        break;
                }
            }
        };

        // The receiver is registered only outside feedback and approval modes, so neither mode
        // gets progress updates.
        if (!feedbackMode && !showApproval)
        {
            BroadcastUtil.registerReceiver(secondReceiver, "action_bbs_upload");
        }
    }

    /**
     * Shows uploaded and total size. Example: percent 40 of 10,000,000 bytes gives per 0.4, so
     * 4,000,000 bytes over 10,000,000, each passed to getFileLength with 2.
     */
    private void uploadProgress(BBSUploadAttach attach)
    {
        float per = (float) attach.percent / 100;
        String progress = StringUtil.getFileLength((long) (attach.size * per), 2) + "/" + StringUtil.getFileLength(attach.size, 2);
        tvTip.setTextColor(getResources().getColor(R.color.white));
        tvTip.setText(getString(R.string.bbs_uploading_with_progress, progress));
    }

    /**
     * tvState's text doubles as page state; finishWithResult compares it with uc_common_saved, so
     * changing these strings or colors here affects saving.
     */
    private void setStateFailed()
    {
        tvState.setVisibility(View.VISIBLE);
        tvState.setText(R.string.uc_common_upload_failed);
        tvState.setTextColor(getResources().getColor(R.color.grape_fruit));
    }

    private void setStateSaved()
    {
        tvState.setVisibility(View.VISIBLE);
        tvState.setText(R.string.uc_common_saved);
        tvState.setTextColor(getResources().getColor(R.color.base_text_color_blue));
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        int id = v.getId();

        if (id == R.id.iv_play)
        {
            // Both the current mediaContent and the local path are passed, so playback works
            // before and after the upload finishes.
            playVideo(mediaContent, localPath);
        }
        else if (id == R.id.ll_shoot)
        {
            showMenuDialog();
        }
        else if (id == R.id.ll_re_upload) //re-upload
        {
            // Re-upload reuses the current mediaContent and localPath; upload fails if reset has
            // already cleared them.
            onPreUpload();

            upload();
        }
        else if (id == R.id.ll_del) //delete
        {
            showDelDialog();
        }
    }

    private void showDelDialog()
    {
        // The last argument to showAlertMessage is false, as in the other prompts on this page.
        PromptUtil.showAlertMessage(null, activityContext.getString(R.string.bbs_task_attach_delete_tip), activityContext,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();

                        // In feedback mode the video was never saved on the server, so only the
                        // page is cleared.
                        if (feedbackMode) // redo delete ui only
                        {
                            reset();

                            LogUtil.i(logTag, "delete video on UI. isRedoing = true");
                        }
                        else
                        {
                            // Switches to delete mode before finishWithResult; packParam then
                            // sends only the id and action, since file fields are added only when
                            // editMode is "update".
                            setDeleteMode();

                            finishWithResult(-1);

                            LogUtil.i(logTag, "delete video on Server. isRedoing = false");
                        }
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }, false);
    }

    /**
     * Returns the page to its empty state. With mediaContent null and tvState hidden,
     * finishWithResult cannot save until a new upload completes.
     */
    private void reset()
    {
        mediaContent = null;
        localPath = null;

        etInfo.setEnabled(editable || feedbackMode);
        etInfo.setText("");
        etInfo.setHint(R.string.bbs_video_task_input_desc_tip);

        llContainer.setVisibility(View.GONE);

        llShoot.setVisibility(View.VISIBLE);

        icRe.setVisibility(View.GONE);
        icDel.setVisibility(View.GONE);

        tvState.setVisibility(View.GONE);

        tipView.setVisibility(View.GONE);
    }

    @Override
    protected void finishWithResult(final int position)
    {
        // A save is already in flight, so a second call only restores update mode and does not
        // start another request.
        if (loading)
        {
            setUpdateMode();
            return;
        }

        boolean canSave = false;

        if (feedbackMode) // redo
        {
            // Feedback saves require a finished upload: a remote URL and the "saved" status.
            if (mediaContent != null && !TextUtils.isEmpty(mediaContent.media_down_url)
                    && tvState.getVisibility() == View.VISIBLE
                    && tvState.getText().equals(getString(R.string.uc_common_saved)))
            {
                canSave = true;
            }
        }
        else // task detail
        {
            // Task-detail saves require edit rights, a video and the "saved" status, which also
            // appears after loading an existing server video.
            if (editable && mediaContent != null && tvState.getVisibility() == View.VISIBLE
                    && tvState.getText().equals(getString(R.string.uc_common_saved)))
            {
                canSave = true;
            }

            // In update mode with a server video already present, nothing is posted when the URL
            // and trimmed description both match. For example, the same src with description "abc"
            // on both sides gives canSave false.
            if (canSave && subTask.video != null && isUpdateMode())
            {
                if ((mediaContent == null || subTask.video.src.equals(mediaContent.media_down_url))
                        && etInfo.getText().toString().trim().equals(subTask.video.description))
                {
                    canSave = false;
                }
                else
                {
                    canSave = true;
                }
            }
        }

        // No save: remember the description, and if uploads for this sub-task are still queued in
        // update mode, confirm before leaving via handleIntent.
        if (!canSave)
        {
            if (subTask.isDesc)
            {
                // Static hand-off read back by onModeChanged when an upload is still running on
                // return.
                BBSConstants.EXTRA_VIDEO_DESC = etInfo.getText().toString().trim();
            }
            //判断是否在上传
            List<BBSUploadAttach> list = BBSUploadService.getAttachList(subTaskId);
            if (!VerifyUtil.isNullOrEmpty(list) && isUpdateMode())
            {
                PromptUtil.showAlertMessage(null, activityContext.getString(R.string.uc_bbs_upload_video_tip), activityContext,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                BBSTaskHelper.getInstance().handleIntent(activityContext, position, subTask);
                            }
                        }, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        }, false);

            }
            else
            {
                BBSTaskHelper.getInstance().handleIntent(activityContext, position, subTask);
                setUpdateMode();
            }
            return;
        }

        // Set before the task starts so repeated taps hit the guard at the top.
        loading = true;

        JSONArray params = packParam();
        // packParam runs on this thread and reads the EditText and location; DataLoadTask posts it
        // on the common pool and passes position to onDataSaved.
        new DataLoadTask(position).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, params);
    }

    /**
     * On success, update mode stores the parsed video in subTask and moves on via handleIntent,
     * while delete mode clears subTask.video and the page. On failure the error is shown and
     * position 0 closes the page. Every path ends by restoring update mode.
     */
    @Override
    protected void onDataSaved(ReturnMessage result, int position)
    {
        if (result.isSuccessFul())
        {
            BBSTaskHelper.getInstance().notifyRefreshWebView();

            if (isUpdateMode())
            {
                JSONObject json = (JSONObject) result.body;
                LogUtil.i(logTag, "handleResult-> success, json = ", json.toString());
                subTask.video = BBSTaskHelper.parseVideoResp(json);

                BBSTaskHelper.getInstance().handleIntent(activityContext, position, subTask);
                LogUtil.i(logTag, "handleResult -> submit task success");
            }
            else
            {
                //删除成功的话,重置为为初始状态
                subTask.video = null;
                reset();
                LogUtil.i(logTag, "handleResult -> delete video success");
            }
        }
        else
        {
            LogUtil.e(logTag, "handleResult -> failure, invalid resultCode= %d", result.errorCode);
            ErrorHandler.handleBBSTaskErrorCode(activityContext, result.errorCode, null);

            if (position == 0)
            {
                finish();
            }
        }
        setUpdateMode();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data)
    {
        switch (requestCode)
        {
            // Request code 4 comes from shootVideo; resultCode 1 and 2 are the capture screen's
            // retry and start-failure answers.
            case 4: // shoot video
                if (resultCode == RESULT_OK && data != null)
                {
                    mediaContent = (MediaContent) data.getSerializableExtra("extra_media_content");

                    // The capture screen reports whether it warned about a missing Wi-Fi
                    // connection; if so the upload is deferred.
                    isWaitWifi = data.getBooleanExtra("extra_show_no_wifi_alert", false);

                    if (mediaContent == null)
                    {
                        LogUtil.e(logTag, "onActivityResult -> shoot video -> mediaContent is null");
                        return;
                    }

                    llContainer.setVisibility(View.VISIBLE);

                    setVideoThumb(mediaContent.media_thumb);

                    // Here media_down_url is the local recording path, which upload sends as
                    // localPath.
                    localPath = mediaContent.media_down_url;

                    onPreUpload();

                    if (isWaitWifi)
                    {
                        // While waiting, progress shows as "0/" followed by the total size.
                        String tip = "0/" + StringUtil.getFileLength(mediaContent.media_filesize, 2);
                        tvTip.setTextColor(getResources().getColor(R.color.white));
                        tvTip.setText(getString(R.string.bbs_uploading_wait_wifi, tip));

                        LogUtil.i(logTag, "onActivityResult -> is waiting wifi to upload video");
                    }
                    else
                    {
                        upload();
                    }
                }
                else if (resultCode == 1) // retry shooting
                {
                    shootVideo();
                }
                else if (resultCode == 2) // shooting failed to start
                {
                    PromptUtil.showAlertMessage(getString(R.string.uc_camera_shoot_start_failed),
                            getString(R.string.no_camera_open_permission_operation_tip), activityContext);
                }
                break;
            // Request code 9 comes from chooseVideo; only the first selected item is used.
            case 9: // choose video
                if (data == null)
                {
                    return;
                }

                @SuppressWarnings("unchecked")
                ArrayList<MediaContent> select = (ArrayList<MediaContent>) data.getSerializableExtra("picture_picken_media_content");
                if (select == null || select.isEmpty())
                {
                    break;
                }

                mediaContent = select.get(0);

                if (mediaContent == null)
                {
                    LogUtil.e(logTag, "onActivityResult->choose video->mediaContent is null");
                    return;
                }

                llContainer.setVisibility(View.VISIBLE);

                setVideoThumb(mediaContent.media_thumb);

                localPath = mediaContent.media_down_url;

                // One listener serves both buttons of the no-Wi-Fi prompt: the negative button
                // defers the upload until Wi-Fi, and the positive button uploads now over the
                // current network.
                android.content.DialogInterface.OnClickListener onClick = new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                        switch (which)
                        {
                            case DialogInterface.BUTTON_NEGATIVE:
                                isWaitWifi = true;

                                onPreUpload();

                                String tip = "0/" + StringUtil.getFileLength(mediaContent.media_filesize, 2);
                                tvTip.setTextColor(getResources().getColor(R.color.white));
                                tvTip.setText(getString(R.string.bbs_uploading_wait_wifi, tip));

                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                            {
                                isWaitWifi = false;

                                onPreUpload();

                                upload();
                            }
                            break;
                            default:
                                break;
                        }
                    }
                };

                // On Wi-Fi the upload starts at once; otherwise the prompt decides and this method
                // returns before calling super.
                if (!NetworkUtil.isWifi(activityContext))
                {
                    PromptUtil.showAlertMessage(null, getString(R.string.uc_upload_video_no_wifi_tip), activityContext, onClick, onClick, false);
                    return;
                }
                else
                {
                    isWaitWifi = false;

                    onPreUpload();

                    upload();
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNetworkChanged(NetworkInfo networkInfo, Context context)
    {
        super.onNetworkChanged(networkInfo, context);

        // Network changes matter only while an upload is deferred.
        if (!isWaitWifi)
        {
            return;
        }

        // The wait is cleared once a network change reports Wi-Fi.
        if (!NetworkUtil.isWifi(activityContext))
        {
            return;
        }

        isWaitWifi = false;

        LogUtil.i(logTag, "upload -> now is wifi network, prepare upload video...");

        // Retries with the mediaContent and localPath kept from when the upload was deferred.
        upload();
    }

    /**
     * Needs mediaContent and localPath set. It builds an upload record for this sub-task, asks for
     * fine location, stamps it with the current location and address, and queues it in
     * BBSUploadService. Progress returns through the broadcast receiver.
     */
    private void upload()
    {
        final BBSUploadAttach attach = new BBSUploadAttach();
        attach.type = "video";
        attach.thumb = mediaContent.media_thumb;
        attach.localPath = localPath;
        attach.size = mediaContent.media_filesize;
        attach.duration = mediaContent.media_duration;
        attach.subTaskId = subTaskId;
        attach.subTask = subTask;

        new RxPermissions(this).request(Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception
            {
                // Without location permission nothing is queued, and the page stays in its upload
                // layout.
                if (aBoolean)
                {
                    // Location is read in the "bd09ll" type, the same type packParam uses.
                    Location location = gisUtil.getLocationByType("bd09ll");
                    attach.latitude = location.getLatitude();
                    attach.longitude = location.getLongitude();
                    attach.address = gisUtil.getLocationAddr();

                    BBSUploadService.upload(activityContext, attach);
                    LogUtil.i(logTag, "upload -> start to upload video, video path = %s", attach.localPath);
                }
                else
                {
                    UCPermission.showDeniedToast(2);
                    LogUtil.w(logTag, "upload -> failed, no location permission");
                }
            }
        });
    }

    /**
     * Switches to the uploading layout: thumbnail with placeholder and tip text, and no play,
     * shoot, actions or status. The status stays hidden until a broadcast marks the upload as
     * saved or failed.
     */
    private void onPreUpload()
    {
        llContainer.setVisibility(View.VISIBLE);

        ivPlay.setVisibility(View.GONE);
        tvTip.setVisibility(View.VISIBLE);

        llShoot.setVisibility(View.GONE);

        tipView.setVisibility(View.GONE);

        icDel.setVisibility(View.GONE);
        icRe.setVisibility(View.GONE);
        tvState.setVisibility(View.GONE);

        ivEmpty.setVisibility(View.VISIBLE);
    }

    private void showMenuDialog()
    {
        // Three entries; the listener gets the tapped entry's string resource id, and cancel only
        // dismisses the dialog.
        List<Integer> resIdList = new ArrayList<Integer>(2);
        resIdList.add(R.string.chatmedia_shoot_label);
        resIdList.add(R.string.chatmedia_video_capture_label);
        resIdList.add(R.string.msg_cancel_menu_title);
        PromptUtil.showMsgMenu(null, resIdList, activityContext, new OnMenuClickListener() {

            @Override
            public void onClick(Dialog dialog, int id)
            {
                if (id == R.string.chatmedia_shoot_label)
                {
                    shootVideo();
                }
                else if (id == R.string.chatmedia_video_capture_label)
                {
                    chooseVideo();
                }
                if (dialog != null)
                {
                    dialog.dismiss();
                }
            }
        }, false);
    }

    private void shootVideo()
    {
        // Recording needs audio permission, so without it the capture screen is not opened.
        if (!DeviceUtil.checkAudioPermission(activityContext))
        {
            PromptUtil.showAlertMessage(getString(R.string.uc_camera_shoot_start_failed),
                    getString(R.string.uc_camera_shoot_no_record_permission), activityContext);
            return;
        }

        Intent intent = new Intent(activityContext, VideoCaptureActivity.class);
        // Integer.MAX_VALUE is passed as the record time, so this page sets no practical length
        // limit.
        intent.putExtra("extra_record_time", Integer.MAX_VALUE);
        // Answered in onActivityResult under request code 4.
        startActivityForResult(intent, 4);
    }

    private void chooseVideo()
    {
        Intent intent = new Intent(activityContext, AlbumsActivity.class);
        // Asks the albums screen for one compressed item from videos only; the answer arrives
        // under request code 9.
        intent.putExtra("extra_media_size_type", AlbumsActivity.MediaSizeType.COMPRESSED.getValue());
        intent.putExtra("extra_media_count", 1);
        intent.putExtra("picture_picken_action_name", AlbumsActivity.PicturePickenAction.TAKE_VIDEO.getValue());
        intent.putExtra("extra_albums_only_load_video", true);
        startActivityForResult(intent, 9);
    }

    private void setVideoThumb(String thumb)
    {
        // The thumbnail is Base64 image data; if it does not decode, the previous image stays.
        Bitmap bitmap = ImageUtil.getThumbFromBase64Data(thumb);
        if (bitmap == null)
        {
            LogUtil.e(logTag, "setVideoThumb->getThumbFromBase64Data -> thumb is null");
            return;
        }

        ivThumb.setImageBitmap(bitmap);
    }

    /**
     * Builds a one-element array for the save request. The id is sent only when the server video
     * has a uid. Fields other than id and action are added only when editMode is "update". On a
     * JSONException the stack trace is printed and the array is returned without the object.
     */
    private JSONArray packParam()
    {
        JSONArray array = new JSONArray();
        try
        {
            JSONObject jsonObject = new JSONObject();

            if (subTask.video != null && !TextUtils.isEmpty(subTask.video.uid))
            {
                jsonObject.put("id", subTask.video.uid);
            }

            jsonObject.put("action", editMode);

            if (editMode == "update")
            {
                // A random UUID file name is generated for each save.
                jsonObject.put("file_name", UniqueKeyUtil.generateRandomUUID() + ".mp4");
                jsonObject.put("src", mediaContent.media_down_url);
                // 时长转换为毫秒
                jsonObject.put("duration", mediaContent.media_duration * 1000);
                jsonObject.put("description", etInfo.getText().toString().trim());

                Location location = gisUtil.getLocationByType("bd09ll");
                JSONObject locate = new JSONObject();
                locate.put("latitude", location.getLatitude());
                locate.put("longitude", location.getLongitude());
                jsonObject.put("location", locate);
                // shoot_time is the moment of saving, not of recording.
                jsonObject.put("shoot_time", System.currentTimeMillis());
                jsonObject.put("address", gisUtil.getLocationAddr());

                jsonObject.put("thumb", mediaContent.media_thumb);
            }

            array.put(jsonObject);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return array;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // A touch-down outside the focused input clears focus and hides the keyboard; the event is
        // always passed on.
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            View v = getCurrentFocus();

            if (ViewUtil.isShouldHideInput(v, ev))
            {
                v.clearFocus();

                hideInputMethodPanel();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Nothing happens when locating starts; only the result callbacks update islocated.
     */
    @Override
    public void onLocateStart()
    {
    }

    @Override
    public void onLocateOK(BDLocation location)
    {
        islocated = true;
    }

    @Override
    public void onLocateFail()
    {
        islocated = false;
    }

    /**
     * Opens a new instance of this page for the same sub-task with the approval flag, which makes
     * initData hide editing and show the audit view.
     */
    @Override
    protected void enterApprovalRecordMode()
    {
        Intent intent = new Intent(this, BBSVideoTaskActivity.class);
        intent.putExtra("extra_bbs_sub_task_id", subTaskId);
        intent.putExtra("extra_show_approval", true);
        startActivity(intent);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Cleared so the static id does not outlive the page.
        SUB_TASK_ID = 0;

        if (gisUtil != null)
        {
            // Stops the location tracking started in initData, then unregisters the upload
            // receiver if one was built.
            gisUtil.stop();
        }
        if (secondReceiver != null)
        {
            BroadcastUtil.unregisterReceiver(secondReceiver);
        }
    }
}
