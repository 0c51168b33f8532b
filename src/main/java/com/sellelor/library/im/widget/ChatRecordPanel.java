/*
 * A hold-to-talk voice recording panel. Touches on the round button background drive a press,
 * drag, release and cancel cycle: the press starts recording through the attached RecordWaveView,
 * a drag switches between a yellow recording look and a red cancel look, and the release either
 * finishes or discards the recording. The RecordWaveView and ChatActionBar must be set through
 * their setters before the first touch, because the touch path uses both and init never sets them.
 * The flags recording, recordCancelable and touchInMinFlag carry state across touch events and the
 * wave view's callbacks. Those callbacks report start, finish, cancel or silence to the
 * OnChatRecordListener, passing recordMsg.
 */
package com.sellelor.library.im.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.base.local.UCPermission;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DateUtil;
import com.sellelor.base.util.SecurityUtil;
import com.sellelor.base.util.ToastUtil;
import com.sellelor.library.im.R;
import com.sellelor.library.im.data.VoiceData;
import com.sellelor.library.im.listener.OnChatRecordListener;
import com.sellelor.library.im.listener.OnFinishedRecordPanelListener;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

/**
 * File description: 聊天录音区域
 */
public class ChatRecordPanel extends LinearLayout implements View.OnTouchListener {
    private String TAG = ChatRecordPanel.class.getName();
    private Context instance;

    private ImageView charRecordStartImageBgView;
    private ImageView charRecordStartImageView;
    private TextView recordTipsTextView;
    private ChatActionBar chatActionBar;
    private RecordWaveView recordWaveView;


    private OnChatRecordListener onChatRecordListener;

    /**
     * Created in startRecord only when a listener is already set, and passed to every listener
     * callback, so callbacks receive null if no listener existed when recording began.
     */
    private VoiceData recordMsg;
    /**
     * When true at finish, the wave view is told to discard, and its onFinishedRecord callback
     * reports a cancel instead of a finished message.
     */
    private boolean recordCancelable = false;
    private long lastMoveUpTime = 0;//上次录音完成时间戳（毫秒）
    private long nowMoveDownTime = 0;//当前录音点击录音按钮时间戳（毫秒）
    private static final int MIN_INTERVAL_TIME = 1000;
    /**
     * Minimum gap between a release and the next accepted press; for example a release at 5000 ms
     * and a press at 5600 ms give 600 < 1000, so that press is ignored.
     */
    private long minRecordDuring = MIN_INTERVAL_TIME;//录音最小时长, unit 毫秒
    /**
     * Marks a press ignored for coming too soon, so MOVE and UP skip the whole gesture.
     */
    private boolean touchInMinFlag = false;
    /**
     * True from the start of startRecord until finishRecord or a wave view callback clears it; it
     * guards finishRecord against running twice.
     */
    private boolean recording = false;

    public ChatRecordPanel(Context context) {
        super(context);
        instance = context;
        this.init();
    }


    public ChatRecordPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        instance = context;
        this.init();
    }

    public ChatRecordPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        instance = context;
        this.init();
    }

    private void init() {
        LayoutInflater.from(instance).inflate(R.layout.im_chat_record_panel, this, true);
        recordTipsTextView = (TextView) findViewById(R.id.record_tips_tv);
        charRecordStartImageBgView = (ImageView) findViewById(R.id.record_btn_bg_iv);
        charRecordStartImageView = (ImageView) findViewById(R.id.record_btn_iv);
        // Only the background image listens; onTouch always returns true, so the rest of each
        // gesture is delivered here.
        charRecordStartImageBgView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        switch (motionEvent.getAction()) {
            // A cancelled gesture, for example one taken over by a parent view, always discards
            // the recording.
            case MotionEvent.ACTION_CANCEL:
                LogUtil.d(TAG, " onTouch-> MotionEvent.ACTION_CANCEL");
                recordCancelable = true;
                finishRecord();
                break;
            case MotionEvent.ACTION_DOWN:
                LogUtil.d(TAG, " onTouch-> MotionEvent.ACTION_DOWN");
                nowMoveDownTime = DateUtil.getNowTimestamp();
                long minRecordInterval = nowMoveDownTime - lastMoveUpTime;
                recordCancelable = false;
                // lastMoveUpTime is 0 before the first release, so the first press always starts;
                // a non-positive interval, as when the clock moved back, also starts.
                if (lastMoveUpTime > 0 && minRecordInterval > 0 && minRecordInterval < minRecordDuring) {
                    touchInMinFlag = true;
                } else {
                    startRecord(view.getContext());
                    touchInMinFlag = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                LogUtil.d(TAG, " onTouch-> MotionEvent.ACTION_MOVE");
                if (!recording || touchInMinFlag) {
                    break;
                }

                int y = (int) motionEvent.getY();
                // getY is relative to the button, so the finger must rise above the button's top
                // by more than the wave view plus tips heights; with heights of 200 and 40, y
                // below -240 means cancel.
                int recordToast = 0 - (recordWaveView.getHeight() + recordTipsTextView.getHeight());
                if (y < recordToast) {
                    recordCancelable = true;
                    changeToCancelRedBg();
                } else {
                    recordCancelable = false;
                    changeToRecordYellowdBg();
                }
                break;
            case MotionEvent.ACTION_UP:
                LogUtil.d(TAG, " onTouch-> MotionEvent.ACTION_UP");
                // A press that failed to start leaves recording false, so release only restores
                // the idle look.
                if (!recording) {
                    changeToRecordWhiteBg();
                } else if (!touchInMinFlag) {
                    // The release time must be stamped before finishRecord, which measures
                    // duration from it; a too-soon press keeps the old stamp.
                    lastMoveUpTime = DateUtil.getNowTimestamp();
                    finishRecord();
                }
                break;
        }

        return true;
    }


    private void finishRecord() {
        if (!recording) {
            return;
        }
        // Duration is release minus press time and uses the fixed MIN_INTERVAL_TIME; a press at
        // 1000 ms and a release at 1700 ms give 700, so the toast shows and the clip is discarded.
        // ACTION_CANCEL does not stamp a release, but its flag is already set.
        if ((lastMoveUpTime - nowMoveDownTime) < MIN_INTERVAL_TIME && !recordCancelable) {//录音太短
            Toast.makeText(getContext(), getContext().getString(R.string.chat_voice_tooshort_msg), Toast.LENGTH_SHORT).show();
            recordCancelable = true;
        }
        // The wave view's result comes back through the OnFinishedRecordPanelListener registered
        // in setRecordWaveView, which reads recordCancelable at that moment.
        recordWaveView.finishRecord(recordCancelable);
        changeToRecordWhiteBg();
        hiddenRecordWaveView();
        recording = false;
    }


    private void startRecord(Context context) {
        // Set before the permission check so that recordFailed, which calls finishRecord, passes
        // the recording guard and tells the wave view to discard.
        recording = true;
        recordCancelable = false;
        recordMsg = null;

        // Without the permission this press fails; a request is shown only when the context is an
        // Activity, and its result is only logged, so the user must press again after granting.
        if (!UCPermission.checkRecordAudio(context)) {
            if (context instanceof Activity) {
                RxPermissions rxPermissions = new RxPermissions((Activity) context);
                rxPermissions.requestEach(Manifest.permission.RECORD_AUDIO).subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            // 用户已经同意该权限
                            Log.d(TAG, permission.name + " is granted.");
                        } else if (permission.shouldShowRequestPermissionRationale) {
                            // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                            Log.d(TAG, permission.name + " is denied. More info should be provided.");
                        } else {
                            // 用户拒绝了该权限，并且选中『不再询问』
                            Log.d(TAG, permission.name + " is denied.");
                        }
                    }
                });
            }
            recordFailed();
            return;
        }

        boolean startRecordFlag = recordWaveView.startRecord();
        if (!startRecordFlag) {
            recordFailed();
            return;
        }

        // The press time is stamped again after the recorder has started, so start-up time does
        // not count toward the minimum duration.
        nowMoveDownTime = DateUtil.getNowTimestamp();
        changeToRecordYellowdBg();
        show();
        if (onChatRecordListener != null) {
            recordMsg = new VoiceData();
            recordMsg.localId = SecurityUtil.generateRandomUUID();
            // A state of 1 marks the message as in progress; a finished recording sets it to 2.
            recordMsg.recordState = 1;
            recordMsg.isFromMe = true;
            recordMsg.timestamp = System.currentTimeMillis();
            onChatRecordListener.onStartRecord(recordMsg);
        }
    }

    private void show() {
        recordWaveView.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the action bar's layout space while the wave view covers it.
        chatActionBar.setVisibility(View.INVISIBLE);
    }


    /**
     * Shows the failure toast, resets the look, then runs finishRecord with the cancel flag set so
     * the wave view discards its output.
     */
    private void recordFailed() {
        ToastUtil.showToast(getContext(), getContext().getString(R.string.chat_voice_recordfailed_msg), true);

        changeToRecordWhiteBg();
        hiddenRecordWaveView();
        recordCancelable = true;
        finishRecord();
    }

	public boolean isRecording() {
		return recording;
	}

	/**
	 * Hides the panel and also restores the action bar in place of the wave view.
	 */
	public void hidden() {
        setVisibility(View.GONE);
        hiddenRecordWaveView();
    }

    private void changeToCancelRedBg() {//取消录音
        changeBg(instance.getResources().getColor(R.color.red),
                instance.getResources().getDrawable(R.drawable.round_red_bg_shape),
                instance.getResources().getColor(R.color.white),
                instance.getResources().getString(R.string.chat_voicecancel_instruct_msg2),
                instance.getResources().getColor(R.color.red));
        recordWaveView.changeToRecordRedBg();
    }

    private void changeToRecordYellowdBg() {
        changeBg(instance.getResources().getColor(R.color.mg_text_yellow_color),
                instance.getResources().getDrawable(R.drawable.round_yellow_bg_shape),
                instance.getResources().getColor(R.color.base_bg_dark_blue),
                instance.getResources().getString(R.string.chat_voicecancel_instruct_msg1),
                instance.getResources().getColor(R.color.base_text_color_grey));
        recordWaveView.changeToRecordYellowdBg();
    }

    /**
     * Applies the drawable, tip text and tip color to the button and tips view, and switches the
     * inner icon to the recording image.
     */
    private void changeBg(int bgColor, Drawable bgDrawable, int borderColor, String tipsText, int tipsTextColor) {
        recordTipsTextView.setVisibility(View.VISIBLE);
        charRecordStartImageView.setImageDrawable(instance.getResources().getDrawable(R.mipmap.chat_recording));
        charRecordStartImageBgView.setImageDrawable(bgDrawable);
        recordTipsTextView.setText(tipsText);
        recordTipsTextView.setTextColor(tipsTextColor);
    }

    /**
     * Idle look: the tip is cleared and made INVISIBLE so the layout keeps its space.
     */
    private void changeToRecordWhiteBg() {
        charRecordStartImageView.setImageDrawable(instance.getResources().getDrawable(R.mipmap.chat_recording_yellow));
        charRecordStartImageBgView.setImageDrawable(instance.getResources().getDrawable(R.drawable.round_white_bg_shape));
        recordTipsTextView.setText("");
        recordTipsTextView.setVisibility(View.INVISIBLE);
    }

    public void hiddenRecordWaveView() {
        recordWaveView.setVisibility(View.GONE);
        chatActionBar.setVisibility(View.VISIBLE);
    }

    public void setOnChatRecordListener(OnChatRecordListener listener) {
        this.onChatRecordListener = listener;
    }

    public void setChatActionBar(ChatActionBar chatActionBar) {
        this.chatActionBar = chatActionBar;
    }

    /**
     * Registers the wave view callbacks. The stop-player listener passed at the end is the
     * OnChatRecordListener current at this call, so setOnChatRecordListener must be called first
     * or that listener is null.
     */
    public void setRecordWaveView(RecordWaveView recordWaveView) {
        this.recordWaveView = recordWaveView;
        if (recordWaveView != null) {

            recordWaveView.setOnFinishedRecordPanelListener(new OnFinishedRecordPanelListener() {

                @Override
                public void onFinishedRecord(String audioPath) {
                    if (onChatRecordListener != null) {
                        // The flag set by a drag or too-short release decides whether the finished
                        // clip counts as a cancel.
                        if (recordCancelable) {
                            onChatRecordListener.onCanceledRecord(recordMsg);
                        } else {
                            if (recordMsg != null) {
                                recordMsg.recordState = 2;
                            }
                            onChatRecordListener.onFinishedRecord(recordMsg, audioPath);

                        }
                    }
                    recording = false;
                }

                @Override
                public void onCanceledRecord() {
                    if (onChatRecordListener != null) {
                        onChatRecordListener.onCanceledRecord(recordMsg);
                    }
                    recording = false;
                }

                @Override
                public void noVolumeRecord() {
                    if (onChatRecordListener != null) {
                        onChatRecordListener.noVolumeRecord(recordMsg);
                    }
                    recording = false;
                }

                @Override
                public void onMediaRecorderInfoMaxDurationReached(String audioPath) {
                    // Hitting the recorder limit ends the UI here, then reuses onFinishedRecord
                    // with the same path, so the clip is still delivered unless the cancel flag is
                    // set.
                    changeToRecordWhiteBg();
                    hiddenRecordWaveView();
                    onFinishedRecord(audioPath);
                }

                @Override
                public void onMediaRecorderInfoMaxFilesizeReached(String audioPath) {
                    changeToRecordWhiteBg();
                    hiddenRecordWaveView();
                    onFinishedRecord(audioPath);
                }

                @Override
                public void onMediaRecorderInfoUnknown() {
                    changeToRecordWhiteBg();
                    hiddenRecordWaveView();
                    // An unknown recorder event discards the recording through the normal finish
                    // path.
                    recordCancelable = true;
                    finishRecord();
                }

            });

            recordWaveView.setOnStopPreVoicePlayerListener(onChatRecordListener);
        }
    }

}
