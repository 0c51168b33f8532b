/*
 * Builds and fills chat-list rows for report messages, using separate layouts for sent and
 * received messages. createItemView inflates the layout and caches its views on the holder.
 * setItemValue and the handleSend callbacks then switch between a rotating clock-hand progress
 * indicator and a resend button. setItemListener wires the click, long-click and resend actions
 * and fills the title from the message's ReportContent. Received rows never get the send-only
 * views, so those stay null.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.MsgHolder;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.ReportContent;

public class ReportMsgHolder extends MsgHolder.ChatViewHolder {
    private static final String TAG = "ReportMsgHolder";

    public TextView title;

    public ImageView resendImg;

    public FrameLayout sendingBar;

    public ImageView hourIV;

    public ImageView minuteIV;

    public Animation hourAnim;

    public Animation minuteAnim;

    /**
     * Only sent rows get the resend button, the progress frame and the clock-hand animations. The
     * title and shared fields use the same ids in both layouts. The holder is stored as the view's
     * tag.
     */
    @Override
    public View createItemView(LayoutInflater inflater, Message msg, boolean isSend) {
        View view;
        if (isSend) {
            view = inflater.inflate(R.layout.chat_report_send_item, null);
            resendImg = (ImageView) view.findViewById(R.id.chat_resend_btn);
            sendingBar = (FrameLayout) view.findViewById(R.id.chat_msg_progress_bar);
            hourIV = (ImageView) view.findViewById(R.id.hour_hand_iv);
            minuteIV = (ImageView) view.findViewById(R.id.minute_hand_iv);
            initAnim();
        } else {
            view = inflater.inflate(R.layout.chat_report_receive_item, null);
        }
        bindCheckboxArea(view);
        title = (TextView) view.findViewById(R.id.chat_report_receive_title);
        msgFromArea = view.findViewById(R.id.chat_from_area);
        fromNameTV = (TextView) view.findViewById(R.id.chat_from_name_tv);
        fromTimeTV = (TextView) view.findViewById(R.id.chat_from_time_tv);
        msgAvatarImg = (ImageView) view.findViewById(R.id.common_portrait_iv);
        msgTimeTV = (CommonDateLineText) view.findViewById(R.id.common_time_line_view);
        msgContentArea = view.findViewById(R.id.chat_msg_content_area);
        view.setTag(this);

        return view;
    }

    /**
     * For sent rows with state 0, the animated progress shows while isSending is true, and the
     * resend button shows otherwise; any other state hides both. The state-0 branch uses
     * sendingBar and resendImg without null checks, so it needs a holder created with isSend true.
     */
    @Override
    public void setItemValue(final Context ctx, final Message msg, boolean isSend, Object... extra) {
        super.setItemValue(ctx, msg, isSend, extra);
        if (isSend) {
            if (msg.state == 0) {
                if (msg.isSending()) {
                    startAnim();
                    sendingBar.setVisibility(View.VISIBLE);
                    resendImg.setVisibility(View.GONE);
                } else {
                    stopAnim();
                    resendImg.setVisibility(View.VISIBLE);
                    sendingBar.setVisibility(View.GONE);
                }
            } else {
                if (resendImg != null) {
                    resendImg.setVisibility(View.GONE);
                }
                if (sendingBar != null) {
                    sendingBar.setVisibility(View.GONE);
                    stopAnim();
                }
            }
        } else {
            if (resendImg != null) {
                resendImg.setVisibility(View.GONE);
            }
            if (sendingBar != null) {
                sendingBar.setVisibility(View.GONE);
                stopAnim();
            }
        }
    }

    /**
     * If the content is null, the error is logged and the title keeps whatever text it already
     * had.
     */
    private void setTextValue(Message msg, Context ctx, MsgEventListener listener, String keyWord) {
        ReportContent content = (ReportContent) msg.getChatContent();
        if (content != null) {
            title.setText(content.getReportTitle());
        } else {
            LogUtil.e(TAG, "content is null " + msg);
        }
    }

    /**
     * Long click returns true, which consumes the event so no click follows it. The title is
     * filled here rather than in setItemValue. A resend handler is attached only when the row has
     * a resend button, which means sent rows.
     */
    @Override
    public void setItemListener(final Message msg, final MsgEventListener listener) {
        super.setItemListener(msg, listener);

        msgContentArea.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onMsgLongClick(msg);
                return true;
            }
        });

        msgContentArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMsgClick(v, msg);
            }
        });
        setTextValue(msg, msgContentArea.getContext(), listener, msg.keyWord);
        if (resendImg != null) {
            resendImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onResendClick(msg);
                }
            });
        }
    }

    /**
     * Shows the progress frame with spinning hands and hides the resend button. Like
     * handleSendEnd, it assumes the holder was created for a sent row.
     */
    @Override
    public void handleSendStart() {
        LogUtil.d(TAG, "handleSendStart->text");

        sendingBar.setVisibility(View.VISIBLE);
        startAnim();
        resendImg.setVisibility(View.GONE);
    }

    /**
     * ret 0 hides the resend button; any other value shows it so the user can resend.
     */
    @Override
    public void handleSendEnd(int ret) {
        LogUtil.d(TAG, "handleSendEnd->text");

        sendingBar.setVisibility(View.GONE);
        stopAnim();

        if (ret == 0) {
            resendImg.setVisibility(View.GONE);
        } else {
            resendImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The linear interpolator makes the clock hands turn at a constant speed.
     */
    private void initAnim() {
        hourAnim = AnimationUtils.loadAnimation(MyApplication.getInstance(), R.anim.hour_anim);
        minuteAnim = AnimationUtils.loadAnimation(MyApplication.getInstance(), R.anim.minute_anim);

        LinearInterpolator interpolator = new LinearInterpolator();
        hourAnim.setInterpolator(interpolator);
        minuteAnim.setInterpolator(interpolator);
    }

    /**
     * The animations exist only for sent rows, so received rows never start them.
     */
    private void startAnim() {
        if (hourAnim != null && minuteAnim != null) {
            hourIV.startAnimation(hourAnim);
            minuteIV.startAnimation(minuteAnim);
        }
    }

    private void stopAnim() {
        hourIV.clearAnimation();
        minuteIV.clearAnimation();
    }
}
