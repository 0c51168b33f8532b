/*
 * Binds one voice-message row in the chat list, in a sent or received variant. createItemView
 * inflates the layout and caches its child views, so it must run before the other methods.
 * setItemValue then refreshes the row for a message's recording, sending, played and duration
 * state. setItemListener routes clicks to the MsgEventListener, and the handleSend and handlePlay
 * methods update the progress, resend and unplayed indicators. resendImg and sendingBar exist only
 * in the sent layout.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.MsgHolder;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.MediaContent;

/**
 * 语音消息（来，发，群发）的controller
 */
public class VoiceMsgHolder extends MsgHolder.ChatViewHolder
{
    private static final String TAG = "VoiceMsgHolder";

    /**
     * Set for both sent and received layouts; it receives the message and runs the play animation.
     */
    public ChatRecordMsgView recordMsgView;
    public ImageView resendImg;
    public ChatClockProgressBar sendingBar;
    public Animation prepareRecordAnim;
    public ImageView msgStateIV;

    @Override
    public View createItemView(LayoutInflater inflater, Message msg, boolean msgFromSend)
    {
        View view = null;
        if (msgFromSend)
        {
            // Only the send layout has the resend button and progress bar, so on received rows
            // these fields stay null.
            view = inflater.inflate(R.layout.chat_voice_send_item, null);
            resendImg = (ImageView) view.findViewById(R.id.chat_resend_btn);
            sendingBar = (ChatClockProgressBar) view.findViewById(R.id.chat_msg_progress_bar);
        }
        else
        {
            view = inflater.inflate(R.layout.chat_voice_receive_item, null);
        }
        bindCheckboxArea(view);
        msgFromArea = view.findViewById(R.id.chat_from_area);
        fromNameTV = (TextView) view.findViewById(R.id.chat_from_name_tv);
        fromTimeTV = (TextView) view.findViewById(R.id.chat_from_time_tv);
        msgAvatarImg = (ImageView) view.findViewById(R.id.common_portrait_iv);
        msgTimeTV = (CommonDateLineText) view.findViewById(R.id.common_time_line_view);
        msgStateIV = (ImageView) view.findViewById(R.id.chat_msg_state_iv);
        msgContentArea = view.findViewById(R.id.chat_msg_content_area);
        recordMsgView = (ChatRecordMsgView) view.findViewById(R.id.chat_record_msg_view);
        // The holder is stored as the view's tag so a reused row can retrieve it.
        view.setTag(this);
        return view;
    }

    @Override
    public void setItemValue(Context context, Message msg, boolean msgFromSend, Object... args)
    {
        super.setItemValue(context, msg, msgFromSend, args);
        if (msgFromSend)
        {
            // While a sent message is still being recorded, the bubble and time are hidden and the
            // content area pulses instead.
            if (msg.isRecording())
            {
                recordMsgView.setVisibility(View.INVISIBLE);
                fromTimeTV.setVisibility(View.INVISIBLE);
                resendImg.setVisibility(View.GONE);
                sendingBar.setVisibility(View.GONE);
                startPrepareRecordAnim();
            }
            else
            {
                stopPrepareRecordAnim();
                recordMsgView.setVisibility(View.VISIBLE);
                fromTimeTV.setVisibility(View.VISIBLE);

                // With state 0, the sending flag chooses between the running progress bar and the
                // resend button; any other state hides both.
                if (msg.state == 0)
                {
                    boolean isSending = msg.isSending();
                    LogUtil.d(TAG, " setItemValue->  msg.isSending=%b", isSending);
                    if (isSending)
                    {
                        resendImg.setVisibility(View.GONE);
                        sendingBar.setVisibility(View.VISIBLE);
                        sendingBar.startAnim();
                    }
                    else
                    {
                        resendImg.setVisibility(View.VISIBLE);
                        sendingBar.setVisibility(View.GONE);
                        sendingBar.stopAnim();
                    }
                }
                else
                {
                    if (resendImg != null)
                    {
                        resendImg.setVisibility(View.GONE);
                    }
                    if (sendingBar != null)
                    {
                        sendingBar.setVisibility(View.GONE);
                    }
                }
            }
        }
        else
        {
            // For received messages, state 5 hides the state icon and any other state shows it.
            if (msg.state == 5)
            { // 置成已播放图标
                msgStateIV.setVisibility(View.GONE);
            }
            else
            {
                msgStateIV.setVisibility(View.VISIBLE);
            }
        }

        if (msg.getChatContent() != null)
        {
            // Assumes the chat content of a voice message is a MediaContent; its duration sets the
            // bubble width.
            MediaContent chatContent = (MediaContent) msg.getChatContent();
            setContentBgLength(msgContentArea, chatContent.media_duration);
        }

        if (recordMsgView != null)
        {
            recordMsgView.setMsg(msg);
        }
    }

    @Override
    public void setItemListener(final Message msg, final MsgEventListener listener)
    {
        super.setItemListener(msg, listener);
        msgContentArea.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                listener.onMsgClick(v, msg);
            }
        });
        msgContentArea.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                listener.onMsgLongClick(msg);
                // Returning true consumes the long press so no click follows it.
                return true;
            }
        });
        if (resendImg != null)
        {
            resendImg.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    listener.onResendClick(msg);
                }
            });
        }
    }

    /**
     * Only valid on sent rows, since resendImg and sendingBar are null on received ones.
     */
    @Override
    public void handleSendStart()
    {
        LogUtil.d(TAG, "handleSendStart->voice");
        sendingBar.setVisibility(View.VISIBLE);
        sendingBar.startAnim();
        resendImg.setVisibility(View.GONE);
    }

    @Override
    public void handleSendEnd(int result)
    {
        LogUtil.d(TAG, "handleSendEnd->voice\uff0c sendResult = %d", result);
        sendingBar.stopAnim();
        sendingBar.setVisibility(View.GONE);
        // A result of 0 hides the resend button; any other value shows it so the user can retry.
        if (result == 0)
        {
            resendImg.setVisibility(View.GONE);
        }
        else
        {
            resendImg.setVisibility(View.VISIBLE);
        }
    }

    public void handlePlayStart()
    {
        LogUtil.i(TAG, "handlePlayStart -> start animation success which viewHolder.hashCode = %d");
        recordMsgView.startPlay();
        // Starting playback also hides the state icon.
        msgStateIV.setVisibility(View.GONE);
    }

    public void handlePlayEnd()
    {
        LogUtil.i(TAG, "handlePlayEnd -> stop animation success which viewHolder.");
        recordMsgView.stopPlay();
        msgStateIV.setVisibility(View.GONE);
    }

    private void stopPrepareRecordAnim()
    {
        msgContentArea.clearAnimation();
    }

    private void startPrepareRecordAnim()
    {
        // The animation is reloaded from the application context each time recording starts.
        prepareRecordAnim = AnimationUtils.loadAnimation(MyApplication.getInstance(), R.anim.prepare_record_bg);
        if (prepareRecordAnim != null)
        {
            msgContentArea.startAnimation(prepareRecordAnim);
        }
    }

    /**
     * Widens the bubble in four steps by duration: up to 1 gives 156dp, 2–10 gives 176dp, 11–20
     * gives 196dp, above 20 gives 216dp. Example: 15 gives 196dp. It changes the width on the
     * view's existing layout params object.
     */
    public static void setContentBgLength(View content, int duration)
    {
        ViewGroup.LayoutParams layoutParams = content.getLayoutParams();
        if (duration <= 1)
        {
            layoutParams.width = (int) DeviceUtil.convertDipToPx(156);
        }
        else if (duration <= 10)
        {
            layoutParams.width = (int) DeviceUtil.convertDipToPx(176);
        }
        else if (duration <= 20)
        {
            layoutParams.width = (int) DeviceUtil.convertDipToPx(196);
        }
        else if (duration > 20)
        {
            layoutParams.width = (int) DeviceUtil.convertDipToPx(216);
        }
    }
}
