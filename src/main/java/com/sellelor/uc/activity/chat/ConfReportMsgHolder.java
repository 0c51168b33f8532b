/*
 * Renders a conference-report message as a card with the report title, a "see detail" button and a
 * "forward" button. setItemValue handles the sending and failed-to-send indicators and hides
 * forwarding when the logged-in user's config does not allow chat. setItemListener writes the
 * title and wires both buttons. handleSendStart and handleSendEnd update the same indicators while
 * a send is in progress. The clock-hand animation on hourIV and minuteIV only runs once initAnim
 * has loaded hourAnim and minuteAnim; until then startAnim does nothing.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.MsgHolder;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.biz.msgmgr.ForwardMsgHelper;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.ReportContent;

/**
 * 会议报告消息ViewHolder
 */
public class ConfReportMsgHolder extends MsgHolder.ChatViewHolder {
    private static final String TAG = "ReportMsgHolder";

    /**
     * Shown when a send has failed. It is not looked up in createItemView, so the null checks in
     * setItemValue decide whether it is touched.
     */
    public ImageView resendImg;
    public FrameLayout sendingBar;

    public ImageView hourIV;
    public ImageView minuteIV;
    public Animation hourAnim;
    public Animation minuteAnim;

    public TextView title;
    /**
     * Opens the report URL in an external viewer.
     */
    private Button see_detail; //详细
    /**
     * Forwards the report message; hidden when chatting is turned off for the logged-in user.
     */
    private Button forward; //转发

    @Override
    public View createItemView(LayoutInflater inflater, Message message, boolean isMeSend) {
        View convertView = null;
        convertView = inflater.inflate(R.layout.chat_conf_report_item, null);
        bindCheckboxArea(convertView);
        title = (TextView) convertView.findViewById(R.id.content);
        msgFromArea = convertView.findViewById(R.id.chat_from_area);
        fromNameTV = (TextView) convertView.findViewById(R.id.chat_from_name_tv);
        fromTimeTV = (TextView) convertView.findViewById(R.id.chat_from_time_tv);
        msgAvatarImg = (ImageView) convertView.findViewById(R.id.common_portrait_iv);
        msgTimeTV = (CommonDateLineText) convertView.findViewById(R.id.common_time_line_view);
        msgContentArea = convertView.findViewById(R.id.chat_msg_content_area);
        see_detail = (Button) convertView.findViewById(R.id.see_detail);
        forward = (Button) convertView.findViewById(R.id.forward);
        convertView.setTag(this);
        return convertView;
    }

    @Override
    public void setItemValue(Context context, Message message, boolean isMeSend, Object... datas) {
        super.setItemValue(context, message, isMeSend, datas);
        // The send-state branch runs only for our own messages with state 0 and a non-null sending
        // bar. In every other case, both indicators are hidden wherever they exist.
        if (isMeSend && message.state == 0 && sendingBar != null) { //消息发送
            if (message.isSending()) { //正在发送消息
                startAnim();
                sendingBar.setVisibility(View.VISIBLE);
                resendImg.setVisibility(View.GONE);
            } else { //发送失败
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
        // Visibility is reset to VISIBLE first so that a row hidden by an earlier bind is shown
        // again. A missing user or config leaves the button visible.
        forward.setVisibility(View.VISIBLE);
        UserInfo userInfo = MyApplication.getInstance().getLoginUser();
        if (userInfo != null && userInfo.config != null && !userInfo.config.canChat()) {
            //关闭群组聊天功能，则不允许转发消息
            forward.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the title from the report content, or logs if there is none. It is called from
     * setItemListener, so the title only changes when listeners are rebound.
     */
    private void setTextValue(Message message, MsgEventListener listener, String keyword) {
        ReportContent content = (ReportContent) message.getChatContent();
        if (content != null) {
            title.setText(content.getReportTitle());
        } else {
            LogUtil.e(TAG, "content is null " + message);
        }
    }

    @Override
    public void setItemListener(final Message message, final MsgEventListener listener) {
        super.setItemListener(message, listener);

        setTextValue(message, listener, message.keyWord);

        see_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Opens the report URL with an ACTION_VIEW intent. Any exception, such as null
                    // content or no app able to handle the URL, is caught and only logged.
                    intent.setData(Uri.parse(((ReportContent) message.getChatContent()).getReportUrl()));
                    v.getContext().startActivity(intent);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            }
        });
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForwardMsgHelper.sendForwardMsg(v.getContext(), message);
            }
        });
    }

    @Override
    public void handleSendStart() {
        LogUtil.d(TAG, "handleSendStart->text");
        sendingBar.setVisibility(View.VISIBLE);
        startAnim();
        resendImg.setVisibility(View.GONE);
    }

    /**
     * An errorCode of 0 means the send succeeded, so the resend icon is hidden; any other value
     * shows it so the user can retry.
     */
    @Override
    public void handleSendEnd(int errorCode) {
        LogUtil.d(TAG, "handleSendEnd->text");
        sendingBar.setVisibility(View.GONE);
        stopAnim();
        if (errorCode == 0) {
            resendImg.setVisibility(View.GONE);
        } else {
            resendImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads both clock-hand animations and gives them a linear interpolator so they turn at a
     * steady rate.
     */
    private void initAnim() {
        hourAnim = AnimationUtils.loadAnimation(MyApplication.getInstance(), R.anim.hour_anim);
        minuteAnim = AnimationUtils.loadAnimation(MyApplication.getInstance(), R.anim.minute_anim);
        LinearInterpolator interpolator = new LinearInterpolator();
        hourAnim.setInterpolator(interpolator);
        minuteAnim.setInterpolator(interpolator);
    }

    /**
     * Does nothing until initAnim has loaded both animations.
     */
    private void startAnim() {
        if (hourAnim != null && minuteAnim != null) {
            hourIV.startAnimation(hourAnim);
            minuteIV.startAnimation(minuteAnim);
        }
    }

    /**
     * Clearing the animations stops the hands even if they were never started.
     */
    private void stopAnim() {
        hourIV.clearAnimation();
        minuteIV.clearAnimation();
    }
}
