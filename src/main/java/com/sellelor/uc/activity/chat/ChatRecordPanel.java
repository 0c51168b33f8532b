/*
 * Press-and-hold voice recording control for a chat screen. A press on the round button starts
 * recording through the attached RecordWaveView. Dragging far enough upward switches to cancel
 * mode, and lifting the finger stops the recording. A new press within one second of the previous
 * release is ignored. The panel switches between idle white, recording yellow and cancel red
 * looks, and shows the wave view in place of the chat action bar. It builds a pending audio
 * Message at start and reports start, finish, cancel and silent recordings to an
 * OnChatRecordListener; the wave view's callbacks choose finish or cancel from the shared
 * recordCancelable flag.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.uc.R;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.mq.msgsender.MediaMessageBuilder;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.MediaContent;

/**
 * setChatActionBar and setRecordWaveView must be called before the first touch, because the touch
 * and display paths use both views without null checks. The chat session and listener are read
 * only when a message is built and reported.
 */
public class ChatRecordPanel extends LinearLayout implements View.OnTouchListener {

    private ChatActionBar chatActionBar;
    private RecordWaveView recordWaveView;

    private ImageView charRecordStartImageBgView;
    private ImageView charRecordStartImageView;
    private TextView recordTipsTextView;

    private ChatRoomSession chatSession;
    private OnChatRecordListener onChatRecordListener;
    private Context instance;
    /**
     * Message built when recording starts, or null when no listener was set; the wave view
     * callbacks hand it to the listener as finished or canceled.
     */
    private Message recordMsg;
    /**
     * True when the current recording is to be discarded instead of sent. It is set by a drag
     * upward, a cancelled gesture, a too-short recording or a failed start, and the wave view
     * callbacks read it later.
     */
    private boolean recordCancelable = false;
    private String TAG = ChatRecordPanel.class.getName();

    /**
     * Time of the last release that stopped a recording; it stays 0 until then, which lets the
     * very first press always start recording.
     */
    private long lastMoveUpTime = 0;
    /**
     * Press time, set again once the recorder is actually running, so the length check in
     * finishRecord measures from the real start.
     */
    private long nowMoveDownTime = 0;

    /**
     * Cooldown in milliseconds between a release and the next press that may start a recording.
     */
    private long minRecordDuring = 1000;
    /**
     * Set when the current press fell inside the cooldown; such a gesture never starts recording,
     * and its moves are not tracked.
     */
    private boolean touchInMinFlag = false;

    /**
     * 是否正在录制
     */
    boolean recording = false;


    public ChatRecordPanel(Context context) {
        super(context);
        this.instance = context;

        init();
    }

    public ChatRecordPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.instance = context;

        init();
    }

    public ChatRecordPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.instance = context;

        init();

    }

    private void init() {

        LayoutInflater.from(instance).inflate(R.layout.chat_record_panel, this, true);
        recordTipsTextView = (TextView) findViewById(R.id.record_tips_tv);
        charRecordStartImageBgView = (ImageView) findViewById(R.id.record_btn_bg_iv);
        charRecordStartImageView = (ImageView) findViewById(R.id.record_btn_iv);

        charRecordStartImageBgView.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Example for DOWN: a release at 10000 ms and a press at 10600 ms give an interval of 600,
        // below 1000, so the press is ignored; a press at 11200 ms starts recording.
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                LogUtil.d(TAG, " onTouch-> MotionEvent.ACTION_CANCEL");
                // A gesture cancelled by the system discards the recording; because the flag is
                // set first, finishRecord skips the too-short toast.
                recordCancelable = true;
                finishRecord();
                break;
            case MotionEvent.ACTION_DOWN:
                LogUtil.d(TAG, " onTouch-> MotionEvent.ACTION_DOWN");

                nowMoveDownTime = DateUtil.getNowTimestamp();

                long intervalTime = (nowMoveDownTime - lastMoveUpTime);

                recordCancelable = false;

                // The positive-interval check means a press timed at or before the last release
                // starts recording normally.
                if (lastMoveUpTime > 0 && intervalTime > 0 && intervalTime < minRecordDuring) {
                    touchInMinFlag = true;
                } else {
                    startRecord();
                    touchInMinFlag = false;
                }

                break;
            case MotionEvent.ACTION_UP:

                LogUtil.d(TAG, " onTouch-> MotionEvent.ACTION_UP");

                // Nothing is recording, for example because the press fell inside the cooldown or
                // the recorder failed to start, so only the idle look is restored.
                if (!recording) {
                    changeToRecordWhiteBg();
                    break;
                }

                if (!touchInMinFlag) { // 不在minRecordDuring内
                    // The release time is stored before finishRecord because its length check
                    // reads lastMoveUpTime.
                    lastMoveUpTime = DateUtil.getNowTimestamp();

                    finishRecord();
                }
                break;
            case MotionEvent.ACTION_MOVE:

                LogUtil.d(TAG, " onTouch-> MotionEvent.ACTION_MOVE");

                if (!recording) {
                    break;
                }

                // 布局上滑 ==> 取消发送
                if (touchInMinFlag) { // 在minRecordDuring内
                    // 仅响应DOWN事件
                } else {
                    // getY is relative to the touched button, so it becomes negative once the
                    // finger is above it.
                    int y = (int) event.getY();

                    // The finger must rise above the button by more than the wave view plus the
                    // tips text. For example, heights of 300 and 40 give a cancel threshold of y <
                    // -340, and moving back below it restores send mode.
                    if (y < (0 - (recordWaveView.getHeight() + recordTipsTextView.getHeight()))) {
                        recordCancelable = true;
                        changeToCancelRedBg();
                    } else {
                        recordCancelable = false;
                        changeToRecordYellowdBg();
                    }
                }
                break;
            default:
                break;
        }
        // Every event is consumed so the button keeps receiving the MOVE and UP events of the
        // gesture.
        return true;
    }

    /**
     * 录音结束--->主动/被动（其他情况）
     */
    private void finishRecord() {

        // 如果录制已经结束
        if (!recording) return;

        // 录音时间过短则取消
        if (lastMoveUpTime - nowMoveDownTime < 1000 && !recordCancelable) {
            // Length is release time minus start time. A start at 5000 and a release at 5800 give
            // 800, so a too-short toast appears and the clip is discarded. On a cancelled gesture
            // or failed start the flag is already true, so this branch is skipped.
            Toast.makeText(getContext(), getContext().getString(R.string.chat_voice_tooshort_msg), Toast.LENGTH_SHORT).show();
            recordCancelable = true;
        }

        // The final cancel decision is handed to the wave view along with the stop; the panel's
        // own views are then reset whatever the outcome.
        recordWaveView.finishRecord(recordCancelable);

        changeToRecordWhiteBg();
        hiddenRecordWaveView();

        recording = false;
    }

    /**
     * 开始录制语音消息
     */
    private void startRecord() {

        // 标记正在录制
        recording = true;

        recordCancelable = false;
        // Cleared so that, when no listener is set, the callbacks receive null instead of a
        // message from an earlier recording.
        recordMsg = null;
        // recording is set to true before this call so that, on failure, recordFailed's call to
        // finishRecord passes its recording guard and stops the wave view with cancel set.
        boolean success = recordWaveView.startRecord();

        if (!success) {
            recordFailed();
            return;
        }

        // Taken again after the recorder is running so the minimum-length check leaves out startup
        // time.
        nowMoveDownTime = DateUtil.getNowTimestamp();

        // 改变按钮背景
        changeToRecordYellowdBg();
        // 显示录音显示框
        show();

        // 在开启录音之前，停止语音播放
        VoicePlayer.stopAll();

        // The pending audio message exists only when a listener is registered; its msgState is 1
        // here and becomes 2 when the recording completes.
        if (onChatRecordListener != null) {
            MediaContent mediaContent = new MediaContent();
            mediaContent.media_type = ChatMediaType.MediaTypeAudio;
            recordMsg = MediaMessageBuilder.getInstance().build(chatSession, mediaContent);
            recordMsg.msgState = 1;
            onChatRecordListener.onStartRecord(recordMsg);
        }
    }

    /**
     * 显示录音输入框
     */
    private void show() {

        recordWaveView.setVisibility(VISIBLE);

        // INVISIBLE hides the action bar but keeps its space, so the layout does not shift while
        // the wave view is shown.
        chatActionBar.setVisibility(INVISIBLE);
    }

    private void recordFailed() {
        // Shows a prompt and resets the views, then marks the recording as canceled so
        // finishRecord stops the wave view without the too-short toast.
        PromptUtil.showToastMessage(getContext().getString(R.string.uc_camera_shoot_no_record_permission), getContext(), true);
        changeToRecordWhiteBg();
        hiddenRecordWaveView();

        // 声明取消录音
        recordCancelable = true;

        finishRecord();
    }

    /**
     * 隐藏录音输入框
     */
    public void hidden() {
        // Hides the whole panel, not just the wave view, and brings back the action bar.
        this.setVisibility(View.GONE);
        hiddenRecordWaveView();
    }

    /**
     * 改变图片背控件背景颜色和录音汉字的颜色
     */
    private void changeToCancelRedBg() {
        // Cancel look: red button background with the red cancel hint.
        changeBg(instance.getResources().getColor(R.color.base_bg_red),
                instance.getResources().getDrawable(R.drawable.round_red_bg_shape), instance.getResources().getColor(R.color.base_bg_white),
                instance.getResources().getString(R.string.chat_voicecancel_instruct_msg2),
                instance.getResources().getColor(R.color.base_bg_red));

        recordWaveView.changeToRecordRedBg();
    }

    private void changeToRecordYellowdBg() {
        // Recording look: yellow button background with the grey hint.
        changeBg(instance.getResources().getColor(R.color.mg_text_yellow_color),
                instance.getResources().getDrawable(R.drawable.round_yellow_bg_shape), instance.getResources().getColor(R.color.base_bg_dark_blue),
                instance.getResources().getString(R.string.chat_voicecancel_instruct_msg1),
                instance.getResources().getColor(R.color.base_text_color_grey));

        recordWaveView.changeToRecordYellowdBg();
    }

    private void changeBg(int textColor,
                          Drawable bgDrawable,
                          int recordStartImgColor,
                          String tipString,
                          int subtitleTextColor) {

        // Shared by the red and yellow looks: it makes the hint visible and sets the recording
        // icon, the button background and the hint text and color.
        recordTipsTextView.setVisibility(VISIBLE);
        charRecordStartImageView.setImageDrawable(instance.getResources().getDrawable(R.drawable.chat_recording));
        charRecordStartImageBgView.setImageDrawable(bgDrawable);

        recordTipsTextView.setText(tipString);
        recordTipsTextView.setTextColor(subtitleTextColor);
    }

    private void changeToRecordWhiteBg() {

        // Idle look: yellow icon on white; the hint is emptied and hidden, and its space is kept.
        charRecordStartImageView.setImageDrawable(instance.getResources().getDrawable(R.drawable.chat_recording_yellow));
        charRecordStartImageBgView.setImageDrawable(instance.getResources().getDrawable(R.drawable.round_white_bg_shape));

        recordTipsTextView.setText("");
        recordTipsTextView.setVisibility(INVISIBLE);
    }

    /**
     * 隐藏录音波浪框
     */
    public void hiddenRecordWaveView() {
        // Reverses show(): the wave view stops taking space and the action bar is visible again.
        recordWaveView.setVisibility(View.GONE);
        chatActionBar.setVisibility(View.VISIBLE);
    }

    public void setOnChatRecordListener(OnChatRecordListener listener) {
        this.onChatRecordListener = listener;
    }

    public void setChatSession(ChatRoomSession chatSession) {
        this.chatSession = chatSession;
    }

    public void setChatActionBar(ChatActionBar bar) {
        this.chatActionBar = bar;
    }

    /**
     * Also installs the callbacks through which the wave view reports the outcome; a null view is
     * stored but gets no callbacks.
     */
    public void setRecordWaveView(RecordWaveView recordWave) {

        this.recordWaveView = recordWave;

        if (recordWaveView != null) {
            OnFinishedRecordPanelListener finishedRecordPanelListener = new OnFinishedRecordPanelListener() {
                @Override
                public void onFinishedRecord(String audioPath) {
                    if (onChatRecordListener != null) {
                        // The flag is read when the callback arrives. A recording stopped by a
                        // drag upward, as too short, or after a failed start is therefore reported
                        // as canceled, with the message content cleared, even though an audio path
                        // is given.
                        if (recordCancelable) {
                            if (recordMsg != null) {
                                recordMsg.content = null;
                            }
                            onChatRecordListener.onCanceledRecord(recordMsg);
                        } else {
                            if (recordMsg != null) {
                                recordMsg.msgState = 2;
                            }
                            onChatRecordListener.onFinishedRecord(recordMsg, audioPath);
                        }
                    }

                    // Each callback clears recording whether or not a listener is set.
                    recording = false;
                }

                @Override
                public void onCanceledRecord() {
                    if (onChatRecordListener != null) {
                        if (recordMsg != null) {
                            recordMsg.content = null;
                        }
                        onChatRecordListener.onCanceledRecord(recordMsg);
                    }

                    recording = false;
                }

                @Override
                public void noVolumeRecord() {
                    if (onChatRecordListener != null) {
                        // A silent recording is passed on with the message unchanged; its content
                        // and msgState are left as they are.
                        onChatRecordListener.noVolumeRecord(recordMsg);
                    }

                    recording = false;
                }

                @Override
                public void onMediaRecorderInfoMaxDurationReached(String audioPath) {
                    // Hitting the duration limit ends recording without a release. The views are
                    // reset and the result goes through the normal finish path, so
                    // recordCancelable still decides between finish and cancel.
                    changeToRecordWhiteBg();
                    hiddenRecordWaveView();
                    onFinishedRecord(audioPath);
                }

                @Override
                public void onMediaRecorderInfoMaxFilesizeReached(String audioPath) {
                    // The file size limit is handled the same way as the duration limit.
                    changeToRecordWhiteBg();
                    hiddenRecordWaveView();
                    onFinishedRecord(audioPath);
                }

                @Override
                public void onMediaRecorderInfoUnknown() {
                    // Unknown recorder info is treated as a cancel; if recording is still true,
                    // finishRecord stops the wave view with cancel set.
                    changeToRecordWhiteBg();
                    hiddenRecordWaveView();
                    recordCancelable = true;
                    finishRecord();
                }
            };

            recordWaveView.setOnFinishedRecordPanelListener(finishedRecordPanelListener);

            // Lets the wave view stop all voice playback, as startRecord does before recording.
            recordWaveView.setOnStopPreVoicePlayerListener(new OnStopPreVoicePlayerListener() {
                @Override
                public void onStopPreVoice() {
                    VoicePlayer.stopAll();
                }
            });
        }
    }
}
