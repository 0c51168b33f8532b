/*
 * Binds a voice message row and drives its recording and playback states. For the user's own
 * messages, setItemValue handles three cases. While recording, the bubble and time are hidden and
 * an animation runs on the content area. A local unsent message shows either the clock bar or the
 * resend button. Any other own message hides both. Incoming messages instead show a state marker
 * until the voice has been played. In every case the bubble width is set from the duration, and
 * the record view receives the data. handlePlayStart and handlePlayEnd toggle the record view's
 * play animation.
 */
package com.sellelor.library.im.holder;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.VoiceUtil;
import com.sellelor.library.im.R;
import com.sellelor.library.im.config.ChatUIConfig;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.VoiceData;
import com.sellelor.library.im.listener.OnMsgShowListener;
import com.sellelor.library.im.widget.ChatClockProgressBar;
import com.sellelor.library.im.widget.ChatRecordMsgView;

/**
 * 语音消息ViewHolder
 */
public class VoiceViewHolder extends BaseHolder {
    public ChatRecordMsgView recordMsgView;
    public ChatClockProgressBar sendingBar;
    public ImageView playStateIV;
    /**
     * Holds the most recently loaded animation; it is replaced on every bind that is in the
     * recording state.
     */
    public Animation prepareRecordAnim;

    @Override
    protected void initViewHolder(View view) {
        super.initViewHolder(view);

        recordMsgView = (ChatRecordMsgView) view.findViewById(R.id.chat_record_msg_view);
        playStateIV = (ImageView) view.findViewById(R.id.chat_msg_state_iv);

        if (super.sendingBar != null) {
            sendingBar = (ChatClockProgressBar) super.sendingBar;
        }
    }

    @Override
    public void setItemValue(BaseData data, int position, ChatUIConfig config, OnMsgShowListener listener) {
        super.setItemValue(data, position, config, listener);

        VoiceData voiceData = (VoiceData) data;

        if (data.isFromMe()) {
            if (voiceData.isRecording()) {
                // 准备录音动画
                recordMsgView.setVisibility(View.INVISIBLE);
                // INVISIBLE rather than GONE keeps these views' layout space, so the row keeps its
                // size while the animation plays.
                msgTimeTV.setVisibility(View.INVISIBLE);
                resendBtn.setVisibility(View.GONE);
                sendingBar.setVisibility(View.GONE);
                startPrepareRecordAnim();
            } else {
                // Clears any animation a recycled row may still carry from an earlier
                // recording-state bind.
                stopPrepareRecordAnim();
                recordMsgView.setVisibility(View.VISIBLE);
                msgTimeTV.setVisibility(View.VISIBLE);
                if (data.isLocalTempMsg()) {
                    boolean isSending = listener.isMsgSending(data);
                    LogUtil.d(TAG, " setItemValue->  msg.isSending=%b", isSending);
                    if (isSending) {
                        resendBtn.setVisibility(View.GONE);
                        sendingBar.setVisibility(View.VISIBLE);
                        sendingBar.startAnim();
                    } else {
                        resendBtn.setVisibility(View.VISIBLE);
                        sendingBar.setVisibility(View.GONE);
                        sendingBar.stopAnim();
                    }
                } else {
                    resendBtn.setVisibility(View.GONE);
                    sendingBar.setVisibility(View.GONE);
                }
            }
        } else {
            if (voiceData.isPlayed()) {
                playStateIV.setVisibility(View.GONE);
            } else {
                playStateIV.setVisibility(View.VISIBLE);
            }
        }
        // Runs for both directions, so the bubble length always follows mediaDuration.
        VoiceUtil.setContentBgLength(msgContentArea, voiceData.mediaDuration);

        recordMsgView.setMsg(voiceData);
    }

    @Override
    public void handleSendStart() {
        super.handleSendStart();
        sendingBar.startAnim();
    }

    @Override
    public void handleSendEnd(int code) {
        super.handleSendEnd(code);
        sendingBar.stopAnim();
    }

    @Override
    public void handleSendProgress(int progress) {
        // Only delegates to the base class; the clock bar used here shows no numeric progress.
        super.handleSendProgress(progress);
    }

    private void stopPrepareRecordAnim() {
        msgContentArea.clearAnimation();
    }

    private void startPrepareRecordAnim() {
        // A new Animation is loaded on each call; the null check stops startAnimation from running
        // on a null animation.
        prepareRecordAnim = AnimationUtils.loadAnimation(recordMsgView.getContext(), R.anim.prepare_record_bg);
        if (prepareRecordAnim != null) {
            msgContentArea.startAnimation(prepareRecordAnim);
        }
    }

    /**
     * 更新消息ViewHolder，当播放音频时
     */
    public void handlePlayStart() {
        LogUtil.i(TAG, "handlePlayStart->start play animation");
        recordMsgView.startPlay();
        playStateIV.setVisibility(View.GONE);
    }

    /**
     * 更新消息ViewHolder，当播放音频结束时
     */
    public void handlePlayEnd() {
        LogUtil.i(TAG, "handlePlayEnd -> stop play animation.");
        recordMsgView.stopPlay();
        // Hidden on both start and end. A later setItemValue on an incoming message shows the
        // marker again unless voiceData.isPlayed() returns true.
        playStateIV.setVisibility(View.GONE);
    }

}
