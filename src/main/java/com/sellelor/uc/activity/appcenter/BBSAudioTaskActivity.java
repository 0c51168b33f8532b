/*
 * Runs a task screen where the user records audio, uploads the recording to a file service, and
 * then submits or deletes it as the task's attachment. The flow is: `onCreate` asks for
 * permissions, then `initData` and `onModeChanged` choose between the record panel and the
 * playback bar. `onAudioSave` starts `FSUploadTask`, which sets `downUrl` only when progress
 * reaches 100. `finishWithResult` then builds a JSON array from that state and runs
 * `DataLoadTask`, whose result comes back through `onDataSaved`. The fields `file`, `downUrl` and
 * `pop`, together with the base class's mode flags, carry state between these steps. A phone-state
 * listener pauses recording on an incoming ring and resumes it on idle. It is registered once in
 * `onStart` and removed in `onDestroy`.
 */
package com.sellelor.uc.activity.appcenter;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.UniqueKeyUtil;
import com.sellelor.uc.base.util.VoiceUtil;
import com.sellelor.uc.biz.appcenter.BBSTaskHelper;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 录音类任务Activity
 */
public class BBSAudioTaskActivity extends BBSBaseActivity implements BBSAudioBar.OnAudioBarListener,
        BBSAudioPanel.OnAudioPanelListener {
    // 录音面板
    private BBSAudioPanel audioPanel;
    // 录音结果条
    private BBSAudioBar audioBar;
    // 页面标识，true录音面板，false录音条
    private boolean isRecord;
    private RelativeLayout rlTips;
    private TextView tvState;
    private LinearLayout icRe;
    private LinearLayout icDel;
    /**
     * Last recording saved by the panel. It is set in `onAudioSave`, cleared by a local delete,
     * and read by re-upload, `onModeChanged` and the submitted duration.
     */
    private File file;
    /**
     * File-service URL of a completed upload. It is null while an upload runs, after a failure and
     * after a local delete. Whether it is empty decides if `finishWithResult` submits anything.
     */
    private String downUrl;
    /**
     * Progress popup created in `onPreExecute` and dismissed by `onProgressUpdate` on completion
     * or on failure.
     */
    private PopupWindow pop;
    // 电话管理器
    private TelephonyManager telManager;
    // 电话状态监听
    private PhoneStateListener phoneStateListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbs_audio_task);
        logTag = BBSAudioTaskActivity.class.getSimpleName();
        LogUtil.i(logTag, "onCreate");
        initViews();
        bindClickListeners();
        // The callback ignores the granted flag, so `initData` and `onModeChanged` run whether or
        // not the permissions are granted. Both run only after the request resolves.
        new RxPermissions(this).request(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        initData();
                        onModeChanged();
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
        initTelManager();
    }

    @Override
    protected void initViews() {
        super.initViews();
        this.audioPanel = (BBSAudioPanel) findViewById(R.id.audio_panel);
        this.audioBar = (BBSAudioBar) findViewById(R.id.audio_bar);
        this.rlTips = (RelativeLayout) findViewById(R.id.rl_tips);
        this.tvState = (TextView) findViewById(R.id.tv_state);
        this.icRe = (LinearLayout) findViewById(R.id.ll_re_upload);
        this.icDel = (LinearLayout) findViewById(R.id.ll_del);
        this.audioPanel.setShowResetBtn(true);
        // The product evaluates to 7,200,000, which stays well within int range.
        this.audioPanel.setMaxRecTime(2 * 60 * 60 * 1000);
    }

    @Override
    protected void bindClickListeners() {
        super.bindClickListeners();
        this.audioBar.setOnAudioBarListener(this);
        this.audioPanel.setOnAudioPanelListener(this);
        this.icDel.setOnClickListener(this);
        this.icRe.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        this.audioPanel.reset();
        this.audioBar.reset();
    }

    @Override
    protected void onModeChanged() {
        super.onModeChanged();
        // An empty server URL means no audio has been submitted yet, so the screen starts in
        // recording layout.
        isRecord = TextUtils.isEmpty(subTask.audioUrl);
        // Every optional view is hidden first; each branch below then shows only what its case
        // needs.
        rlTips.setVisibility(View.GONE);
        icDel.setVisibility(View.GONE);
        icRe.setVisibility(View.GONE);
        tvState.setVisibility(View.GONE);
        if (isRecord || feedbackMode) {
            this.audioPanel.setEnabled(true);
            this.audioPanel.setVisibility(View.VISIBLE);
            this.audioBar.setVisibility(View.GONE);
            // A local file that still exists takes priority over the empty panel, so returning
            // from feedback or after an upload keeps showing the recording just made.
            if (null != file && file.exists()) {
                audioPanel.setVisibility(View.GONE);
                audioBar.setVisibility(View.VISIBLE);
                audioBar.setUrl(file.getAbsolutePath());
                audioBar.setDuration(VoiceUtil.getVoiceDuration(file.getAbsolutePath()) / 1000);
                rlTips.setVisibility(View.VISIBLE);
                setStateSaved();
                icDel.setVisibility(View.VISIBLE);
            }
        } else {
            // The branch shows audio already stored on the server, and `editable` decides whether
            // the panel may be used.
            this.audioPanel.setEnabled(editable);
            this.audioPanel.setVisibility(View.GONE);
            this.audioBar.setVisibility(View.VISIBLE);
            this.audioBar.setUrl(subTask.audioUrl);
            // The value is divided by 1000 with integer division; for example, 5300 gives 5.
            this.audioBar.setDuration(subTask.audioDuration / 1000);
            if (editable) {
                rlTips.setVisibility(View.VISIBLE);
                setStateSaved();
                icDel.setVisibility(View.VISIBLE);
            }
        }

        // 预览模式或者无法撤销/重交任务，不能录音
        if (previewMode || !subTask.canModify) {
            ImageView icStartRec = audioPanel.getIcStartRec();
            if (null != icStartRec) {
                icStartRec.setEnabled(false);
            }
        }
    }

    @Override
    protected void enterFeedbackMode() {
        this.audioBar.stopVoice(); // 进入反馈页面时，先停止播放
        super.enterFeedbackMode();
    }

    @Override
    protected void enterApprovalRecordMode() {
        // Leaving during an active recording asks for confirmation. Confirming resets the panel
        // and discards the take, and cancelling stays on the page.
        if (this.audioPanel.isInRecord()) {
            PromptUtil.showAlertMessage(null,
                    activityContext.getString(R.string.uc_bbs_audio_not_saved_alert), activityContext,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            audioPanel.reset();
                            // The call is qualified because it sits inside an anonymous class. It
                            // reaches the base implementation directly, bypassing this override so
                            // the check is not repeated.
                            BBSAudioTaskActivity.super.enterApprovalRecordMode();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, false);
        } else {
            this.audioBar.stopVoice(); // 进入审批记录页面时，先停止播放
            super.enterApprovalRecordMode();
        }
    }

    /**
     * Description: 初始化电话管理器，用于监听电话状态
     */
    private void initTelManager() {
        // `onStart` runs every time the activity becomes visible, so this guard keeps the listener
        // from being registered more than once.
        if (null != phoneStateListener) {
            return;
        }
        telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // When the panel is hidden no recording is in progress, so call events are
                // ignored.
                if (audioPanel.getVisibility() == View.GONE) {
                    LogUtil.i(logTag, "onCallStateChanged -> audioPanel is hidden, return");
                    return;
                }
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:// 空闲状态
                        LogUtil.i(logTag, "onCallStateChanged -> CALL_STATE_IDLE");
                        // Idle follows the end of a call or ring; recording resumes on the same
                        // panel.
                        audioPanel.recContinue();
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:// 响铃状态
                        LogUtil.i(logTag, "onCallStateChanged -> CALL_STATE_RINGING");
                        audioPanel.recPause();
                        break;
                    // Off-hook leaves the recorder in whatever state it already has.
                    case TelephonyManager.CALL_STATE_OFFHOOK:// 通话状态
                        break;
                    default:
                        break;
                }
            }
        };
        telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ll_re_upload:
                // The re-upload button is only made visible by the failure branch of
                // `FSUploadTask`, which ran after `onAudioSave` set `file`.
                new FSUploadTask(file.getAbsolutePath()).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
                break;
            case R.id.ll_del:
                showDelDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Description: 显示删除提示框
     */
    private void showDelDialog() {
        PromptUtil.showAlertMessage(null,
                activityContext.getString(R.string.bbs_task_attach_delete_tip), activityContext,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 反馈模式下编辑未提交的，直接删除相关的录音文件
                        if (feedbackMode || TextUtils.isEmpty(subTask.audioUrl)) {
                            file = null;
                            downUrl = null;
                            audioPanel.reset();
                            audioBar.reset();
                            onModeChanged();
                        } else {
                            // Audio already on the server is removed by switching to delete mode
                            // and finishing. `finishWithResult` then sends an entry with
                            // `"action":"delete"` and the attachment id.
                            setDeleteMode();
                            finishWithResult(RESULT_OK);
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, false);
    }

    @Override
    protected void finishWithResult(final int resultCode) {
        // While a request is in flight, a second finish sends nothing new; it only restores update
        // mode.
        if (loading) {
            setUpdateMode();
            return;
        }
        // An unfinished recording must be confirmed away first. Confirming destroys the panel and
        // hands the unchanged task back without any upload or submit.
        if (audioPanel.isInRecord()) {
            // This is invoked before the dialog, presumably so the page is not already in a
            // slide-out state while the user decides.
            resetSlidingFinish();
            PromptUtil.showAlertMessage(null,
                    activityContext.getString(R.string.uc_bbs_audio_not_saved_alert), activityContext,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            audioPanel.destroy();
                            BBSTaskHelper.getInstance().handleIntent(activityContext, resultCode, subTask);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, false);
            return;
        }

        // The decision works as follows: in feedback mode, submit only if an upload produced
        // `downUrl`. In update mode, submit only if the page is editable and `downUrl` is set. In
        // delete mode, submit if editable. For example, editable update mode with an upload still
        // running has `downUrl` null, so nothing is sent.
        boolean needLoadData = false;
        if (feedbackMode) {
            if (TextUtils.isEmpty(downUrl)) {
                needLoadData = false;
            } else {
                needLoadData = true;
            }
        } else {
            if (isUpdateMode()) {
                if (!editable || TextUtils.isEmpty(downUrl)) {
                    needLoadData = false;
                } else {
                    needLoadData = true;
                }
            } else {
                if (!editable) {
                    needLoadData = false;
                } else {
                    needLoadData = true;
                }
            }
        }
        if (!needLoadData) {
            // Nothing to save, so the current task is passed on unchanged.
            BBSTaskHelper.getInstance().handleIntent(activityContext, resultCode, subTask);
            setUpdateMode();
            return;
        }
        loading = true;
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        try {
            // The attachment id is included only when one exists, so a first submission carries no
            // id.
            if (!TextUtils.isEmpty(subTask.attachId)) {
                jsonObject.put("id", subTask.attachId);
            }
            if (isUpdateMode()) {
                jsonObject.put("src", downUrl);
                // A fresh random name is generated for each submit, and the duration is sent
                // unscaled, unlike the division by 1000 used for display.
                jsonObject.put("file_name", UniqueKeyUtil.generateRandomUUID() + ".amr");
                jsonObject.put("duration", VoiceUtil.getVoiceDuration(file.getAbsolutePath()));
            } else {
                // Any mode other than update is treated as a delete request here.
                jsonObject.put("action", "delete");
            }
            jsonArray.put(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new DataLoadTask(resultCode).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, jsonArray);
    }

    @Override
    protected void onDataSaved(ReturnMessage returnMessage, int resultCode) {
        // Any success triggers a web view refresh before the mode-specific handling.
        if (returnMessage.isSuccessFul()) {
            BBSTaskHelper.getInstance().notifyRefreshWebView();
            if (isDeleteMode()) {
                // After a delete the page stays open and switches back to recording layout instead
                // of returning a result.
                subTask.audioUrl = null;
                onModeChanged();
                setUpdateMode();
                LogUtil.i(logTag, "handleResult -> delete audio success");
                return;
            }

            JSONObject dataObj = (JSONObject) returnMessage.body;
            LogUtil.i(logTag, "handleResult-> success, json = ", dataObj.toString());
            JSONArray jArray = dataObj.optJSONArray("data");
            if (null != jArray) {
                // Each element overwrites the same three fields, so with several entries the last
                // one wins.
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jsonObject = jArray.optJSONObject(i);
                    subTask.attachId = jsonObject.optString("id");
                    subTask.audioUrl = jsonObject.optString("src");
                    subTask.audioDuration = jsonObject.optInt("duration");
                }
            }
            BBSTaskHelper.getInstance().handleIntent(activityContext, resultCode, subTask);
            LogUtil.i(logTag, "handleResult -> submit task success");
        } else {
            LogUtil.e(logTag, "handleResult -> failure, invalid resultCode= %d", returnMessage.errorCode);
            ErrorHandler.handleBBSTaskErrorCode(activityContext, returnMessage.errorCode, null);
            // On failure the page closes only when the caller was cancelling; otherwise it stays
            // open for another try.
            if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }
        // Reached after a non-delete success or any failure, so the next finish starts from update
        // mode.
        setUpdateMode();
    }

    @Override
    public void onAudioProgressUpdate(int currentPosition, int totalDuration, int bufferOffset) {

    }

    @Override
    public void onAudioPlay(boolean autoStop, boolean haveData) {
        // Read-only pages never show the delete button, so playback changes are ignored.
        if (!editable) {
            return;
        }
        // The delete button is hidden when `autoStop` is true and shown otherwise.
        if (autoStop) {
            icDel.setVisibility(View.GONE);
        } else {
            icDel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAudioSave(File recAudioFile) {
        // A missing or null file is only logged, and no upload starts.
        if (null == recAudioFile || !recAudioFile.exists()) {
            LogUtil.e(logTag, "onAudioSave -> failed, audio file is null or not exists!");
            return;
        }
        // The file is stored before uploading so that a failed upload can be retried from it.
        file = recAudioFile;
        new FSUploadTask(file.getAbsolutePath()).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    public class FSUploadTask extends AsyncTask<Void, Object, ReturnMessage> {
        String filePath;

        public FSUploadTask(String fPath) {
            this.filePath = fPath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The old URL is cleared first so that finishing during the upload cannot submit a
            // stale address.
            downUrl = null;
            rlTips.setVisibility(View.VISIBLE);
            pop = PromptUtil.showProgressMsg(activityContext, audioPanel, getString(R.string.bbs_uploading));
            // The popup is anchored to the audio panel, and touches outside it do not dismiss it.
            pop.setOutsideTouchable(false);
        }

        @Override
        protected ReturnMessage doInBackground(Void... params) {
            return uploadFile(params);
        }

        protected ReturnMessage uploadFile(Void... params) {
            // The callback may fire several times. Each success publishes `{0, progress, fsUrl}`,
            // and a failure publishes `{1}`, which `onProgressUpdate` handles on the UI thread.
            return FileTransportManager.instance().fsUpload(filePath, 0L, 8,
                    new FileTransportFS.FSUploadCallBack() {
                        @Override
                        public void callBack(long taskId, String resId, String filePath, int resultCode, int progress,
                                String fsUrl, String thumbUrl) {
                            // resultCode 为 0 表示正常，否则表示失败
                            if (resultCode == 0) {
                                publishProgress(0, progress, fsUrl);
                            } else {
                                publishProgress(1);
                            }

                        }
                    });
        }

        @Override
        protected void onProgressUpdate(Object... params) {
            switch ((Integer) params[0]) {
                case 0:
                    // Intermediate progress values are ignored; only 100 or more completes the
                    // upload. The bar plays the local `filePath`, while the returned URL is kept
                    // for submitting.
                    if ((Integer) params[1] >= 100) {

                        downUrl = (String) params[2];
                        pop.dismiss();
                        audioPanel.setVisibility(View.GONE);
                        audioBar.setVisibility(View.VISIBLE);
                        audioBar.reset();
                        audioBar.setUrl(filePath);
                        audioBar.setDuration(VoiceUtil.getVoiceDuration(filePath) / 1000);
                        setStateSaved();
                        icDel.setVisibility(View.VISIBLE);
                        icRe.setVisibility(View.GONE);
                        LogUtil.i(logTag, "FSUploadTask -> success, filePath = %s", filePath);
                    }
                    break;
                // Failure keeps the local recording playable and shows both delete and re-upload,
                // leaving `downUrl` null so nothing is submitted.
                case 1:
                    pop.dismiss();
                    audioPanel.setVisibility(View.GONE);
                    audioBar.setVisibility(View.VISIBLE);
                    audioBar.reset();
                    audioBar.setUrl(filePath);
                    audioBar.setDuration(VoiceUtil.getVoiceDuration(filePath) / 1000);
                    setStateFailed();
                    icDel.setVisibility(View.VISIBLE);
                    icRe.setVisibility(View.VISIBLE);
                    LogUtil.e(logTag, "FSUploadTask -> failed, filePath = %s", filePath);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * This shows the saved label in blue; `setStateFailed` below uses the same label in the
     * failure color.
     */
    private void setStateSaved() {
        tvState.setVisibility(View.VISIBLE);
        tvState.setText(R.string.uc_common_saved);
        tvState.setTextColor(getResources().getColor(R.color.base_text_color_blue));
    }

    private void setStateFailed() {
        tvState.setVisibility(View.VISIBLE);
        tvState.setText(R.string.uc_common_upload_failed);
        tvState.setTextColor(getResources().getColor(R.color.grape_fruit));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != telManager && null != phoneStateListener) {
            // Registering with `LISTEN_NONE` stops call-state callbacks, so they no longer reach a
            // destroyed panel.
            telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        this.audioPanel.destroy();
        this.audioBar.destroy();
    }
}
