/*
 * Renders a chat row for a shared board item, with a send layout carrying a resend button and a
 * clock-hands sending animation, and a receive layout without them. createItemView picks the
 * layout by isSend and fills both this holder's views and the inherited ChatViewHolder fields.
 * setItemValue shows the sending or resend state, while setItemListener wires clicks to the
 * MsgEventListener and also fills the message text through setTextValue, which parses the custom
 * content JSON. handleSendStart and handleSendEnd move the same views through a send as it
 * progresses. Send-only fields stay null for received rows, which is why some paths null-check
 * them.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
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
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.CustomContent;

import org.json.JSONException;
import org.json.JSONObject;

public class BBSShareMsgHolder extends MsgHolder.ChatViewHolder {
    private static final String TAG = "BBSShareMsgHolder";
    /**
     * sendingBar and resendImg exist only in the send layout and are null for received rows.
     */
    public FrameLayout sendingBar;
    public ImageView resendImg;
    public TextView mark;
    public TextView clickTV;
    // 发送状态动画
    public ImageView hourIV;
    public ImageView minuteIV;
    /**
     * Both animations are loaded only for sent rows; startAnim skips when they are null.
     */
    public Animation hourAnim;
    public Animation minuteAnim;

    @Override
    public View createItemView(LayoutInflater inflater, final Message message, boolean isSend) {
        View view = null;
        if (isSend) {
            view = inflater.inflate(R.layout.chat_bbsshare_send_item, null);
            resendImg = (ImageView) view.findViewById(R.id.chat_resend_btn);
            sendingBar = (FrameLayout) view.findViewById(R.id.chat_msg_progress_bar);
            hourIV = (ImageView) view.findViewById(R.id.hour_hand_iv);
            minuteIV = (ImageView) view.findViewById(R.id.minute_hand_iv);
            // 初始化发送状态动画
            initAnim();
        } else {
            view = inflater.inflate(R.layout.chat_bbsshare_receive_item, null);
        }
        mark = (TextView) view.findViewById(R.id.chat_msg_mark_tv);
        clickTV = (TextView) view.findViewById(R.id.click_tv);

        // These inherited fields are filled from whichever layout was inflated, so both layouts
        // need these ids.
        unreadsTV = (TextView) view.findViewById(R.id.chat_unread_tv);
        msgFromArea = view.findViewById(R.id.chat_from_area);
        fromNameTV = (TextView) view.findViewById(R.id.chat_from_name_tv);
        fromTimeTV = (TextView) view.findViewById(R.id.chat_from_time_tv);
        msgAvatarImg = (ImageView) view.findViewById(R.id.common_portrait_iv);
        msgTimeTV = (CommonDateLineText) view.findViewById(R.id.common_time_line_view);
        msgContentArea = view.findViewById(R.id.chat_msg_content_area);
        view.setTag(this);
        return view;
    }

    @Override
    public void setItemValue(final Context context, Message message, boolean isSend, Object... args) {
        super.setItemValue(context, message, isSend, args);
        // The first branch dereferences send-only views, so it relies on this holder having been
        // created with the same isSend value.
        if (isSend && message.state == 0) {
            if (message.isSending()) {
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
                // stopAnim sits inside this check because the hands exist only when the send
                // layout, and so sendingBar, was inflated.
                stopAnim();
            }
        }
    }

    /**
     * msgType 1 formats the progress string and 2 the data string from board_name and title, e.g.
     * "A" and "B" into bbs_share_task_progress; other types leave mark and the clickTV listener as
     * a recycled row had them. Missing keys do not throw because optString is used; only malformed
     * JSON reaches the catch.
     */
    private void setTextValue(Message message, Context context, final MsgEventListener listener, String keyWord) {
        CustomContent customContent = (CustomContent) message.getChatContent();
        if (customContent != null && customContent.msg != null){
            try{
                JSONObject jsonObj = new JSONObject(customContent.msg);
                String boardName = jsonObj.optString("board_name");
                String title = jsonObj.optString("title");
                if(customContent.msgType == 1L) {
                    MsgHolder.setContentForPlainText(context, mark, context.getString(R.string.bbs_share_task_progress, boardName, title), keyWord);
                    clickTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Shows an explanation dialog with just an OK button; the tap does not
                            // navigate anywhere.
                            PromptUtil.showCustomAlertMessage(null,
                                    context.getString(R.string.bbs_share_task_progress_dialog_hint),
                                    context.getString(R.string.uc_common_ok), null, context, null, null, true);
                        }
                    });
                } else if(customContent.msgType == 2L){
                    MsgHolder.setContentForPlainText(context, mark, context.getString(R.string.bbs_share_task_data, boardName, title), keyWord);
                    clickTV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PromptUtil.showCustomAlertMessage(null,
                                    context.getString(R.string.bbs_share_task_data_dialog_hint),
                                    context.getString(R.string.uc_common_ok), null, context, null, null, true);
                        }
                    });
                }
            }catch(JSONException e) {
                e.printStackTrace();
                LogUtil.e(TAG, "parse content.msg error, " + customContent.msg);
            }
        } else{
            LogUtil.e(TAG, "content is null, " + message);
        }
        // Underline, anti-aliasing and text size are applied even when parsing failed or the
        // content was null.
        clickTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        clickTV.getPaint().setAntiAlias(true);
        // The dimension resource is converted to pixels and applied with the pixel unit so the
        // link matches the chat text size.
        clickTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(
                Constants.CHAT_TEXTSIZE_RESID));
    }

    @Override
    public void setItemListener(final Message message, final MsgEventListener listener) {
        super.setItemListener(message, listener);
        msgContentArea.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press so it is not followed by a normal click.
                listener.onMsgLongClick(message);
                return true;
            }
        });
        msgContentArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onMsgClick(v, message);
            }
        });
        // The text is filled here rather than in setItemValue, so each bind must call
        // setItemListener for the row to show current text.
        setTextValue(message, msgContentArea.getContext(), listener, message.keyWord);
        // Only sent rows have a resend button; received rows skip this.
        if (resendImg != null) {
            resendImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onResendClick(message);
                }
            });
        }
    }

    @Override
    public void handleSendStart() {
        LogUtil.d(TAG, "handleSendStart->text");
        sendingBar.setVisibility(View.VISIBLE);
        startAnim();
        resendImg.setVisibility(View.GONE);
    }

    @Override
    public void handleSendEnd(int errorCode) {
        LogUtil.d(TAG, "handleSendEnd->text");
        sendingBar.setVisibility(View.GONE);
        stopAnim();
        // errorCode 0 means the send succeeded and the resend button stays hidden; any other code
        // shows it for a retry.
        if (errorCode == 0) {
            resendImg.setVisibility(View.GONE);
        } else {
            resendImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化时钟动画
     */
    private void initAnim() {
        // The application context is used to load the animations, so loading does not depend on an
        // Activity.
        hourAnim = AnimationUtils.loadAnimation(MyApplication.getInstance(), R.anim.hour_anim);
        minuteAnim = AnimationUtils.loadAnimation(MyApplication.getInstance(), R.anim.minute_anim);
        LinearInterpolator lin = new LinearInterpolator();
        hourAnim.setInterpolator(lin);
        minuteAnim.setInterpolator(lin);
    }

    /**
     * 开始动画
     */
    private void startAnim() {
        // Animations are null on received rows, so this guard makes the call a no-op there.
        if (null != hourAnim && null != minuteAnim) {
            hourIV.startAnimation(hourAnim);
            minuteIV.startAnimation(minuteAnim);
        }
    }

    /**
     * 停止动画
     */
    private void stopAnim() {
        // No null check here, so callers only reach this where the clock hands were inflated.
        hourIV.clearAnimation();
        minuteIV.clearAnimation();
    }
}
