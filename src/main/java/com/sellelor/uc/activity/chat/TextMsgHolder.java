/*
 * Shows one text chat message row, either sent or received. createItemView inflates the matching
 * layout once, keeps its child views in the holder fields and stores the holder as the view's tag.
 * setItemValue then refreshes the sending and resend indicators, and setItemListener wires
 * long-press, link-open and resend clicks before filling the content through setTextValue. Plain
 * text goes into msgContentTV, while MIME content hides that view and appends a ChatCustomView to
 * the content area. The resend button, progress bar and clock-hand animations are created only for
 * sent rows, and handleSendStart and handleSendEnd use them without null checks.
 */
package com.sellelor.uc.activity.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.MsgHolder;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.ExpressionUtil;
import com.sellelor.uc.base.util.MimeMsgUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.base.widget.EmojiTextView;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.MessageHelper;
import com.sellelor.uc.thrift.APITextContent;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.TextContentType;

import java.util.List;
import java.util.Locale;

/**
 * 展示文本类型消息
 * 
 */
public class TextMsgHolder extends MsgHolder.ChatViewHolder
{
    private static final String TAG = "TextMsgHolder";

    public EmojiTextView msgContentTV;
    public ImageView resendImg; // 重发图片
    public FrameLayout sendingBar; // 全称是progressBar，简写为sendingBar
    /**
     * Rotation animations for hourIV and minuteIV. initAnim loads them only for sent rows, so on
     * received rows they stay null and startAnim does nothing.
     */
    public Animation hourAnim;
    public Animation minuteAnim;
    public ImageView hourIV;
    public ImageView minuteIV;

    /**
     * 创建条目项
     * 
     * @param inflater 视图填充
     * @param message 消息对象
     * @param isSent 是否为发送方消息
     * @return View
     */
    @SuppressLint("InflateParams")
    @Override
    public View createItemView(LayoutInflater inflater, Message message, boolean isSent)
    {
        View view = null;
        // Only the sent layout is searched for resend, progress and clock-hand views, so these
        // fields stay null on holders built for received rows.
        if (isSent) {
            view = inflater.inflate(R.layout.chat_text_send_item, null);
            resendImg = (ImageView) view.findViewById(R.id.chat_resend_btn);
            sendingBar = (FrameLayout) view.findViewById(R.id.chat_msg_progress_bar);
            hourIV = (ImageView) view.findViewById(R.id.hour_hand_iv);
            minuteIV = (ImageView) view.findViewById(R.id.minute_hand_iv);
            initAnim();
        } else {
            view = inflater.inflate(R.layout.chat_text_receive_item, null);
        }
        bindCheckboxArea(view);

        this.unreadsTV = (TextView) view.findViewById(R.id.chat_unread_tv);
        this.msgFromArea = view.findViewById(R.id.chat_from_area);
        this.fromNameTV = (TextView) view.findViewById(R.id.chat_from_name_tv);
        this.fromTimeTV = (TextView) view.findViewById(R.id.chat_from_time_tv);

        this.msgAvatarImg = (ImageView) view.findViewById(R.id.common_portrait_iv);
        this.msgContentTV = (EmojiTextView) view.findViewById(R.id.chat_msg_content_tv);
        this.msgTimeTV = (CommonDateLineText) view.findViewById(R.id.common_time_line_view); // 时间条
        this.msgContentArea = view.findViewById(R.id.chat_msg_content_area);
        // 根据屏幕宽度限制文本最大宽度
        Integer screenWidth = MyApplication.getInstance().getGlobalParams()
            .getAsInteger("global_screen_widthpx");
        // The text is capped only when the stored screen width is known and above 400 px. For
        // example, a 1080 px screen where 120 dp converts to 360 px gives a maximum width of 720
        // px; otherwise the layout's own width applies.
        if (screenWidth != null && screenWidth > 400) {
            int maxWidth = screenWidth - (int) DeviceUtil.convertDipToPx(120);
            msgContentTV.setMaxWidth(maxWidth);
        }
        // The holder is stored as the tag so a recycled view can hand back its cached child views.
        view.setTag(this);
        return view;
    }

    @Override
    public void setItemValue(Context context, Message message, boolean isSent, Object... args)
    {
        super.setItemValue(context, message, isSent, args);
        // Only sent messages whose state is 0 show a send indicator, and isSending chooses between
        // the turning clock and the resend button. Every other case hides both, with null checks
        // because received rows never have these views.
        if (isSent && message.state == 0) {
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
                // This sits inside the sendingBar check because hourIV and minuteIV are looked up
                // only together with sendingBar.
                stopAnim();
            }
        }
    }

    /**
     * 设置文本类型的消息信息
     * 
     * @param context 上下文环境
     * @param message 消息信息
     */
    private void setTextValue(Message message, Context context, final MsgEventListener listener, String keyWord) {
        // When there is no chat content the text is cleared, so a recycled row shows nothing left
        // over from an earlier message.
        if (message.getChatContent() != null) {
            // isSent is worked out from the sender id here rather than passed in; it is used only
            // when building the ChatCustomView.
            boolean isSent = (message.from.userID == MyApplication.getInstance().getAppUserId());
            final LinearLayout msgContentArea = (LinearLayout) this.msgContentArea;
            //复用的ItemView中可能残留图文混排视图，需要移除
            if (msgContentArea.getChildCount() > 2) {
                // The first two children are kept. For example, with 3 children, removeViews(2, 1)
                // drops the one custom view added by an earlier bind.
                msgContentArea.removeViews(2, msgContentArea.getChildCount() - 2);
            }
            Object otherContent = message.content;
            // APITextContent in message.content takes precedence over getChatContent and is always
            // shown as plain text, without passing keyWord.
            if (otherContent != null && otherContent instanceof APITextContent) {
                msgContentTV.setVisibility(View.VISIBLE);
                MsgHolder.setContentForPlainText(context, msgContentTV, ((APITextContent) otherContent).content);
            } else {
                // In this branch getChatContent must be a TextContent for the cast to succeed.
                final TextContent textContent = (TextContent) message.getChatContent();
                if (textContent.type == TextContentType.PlainText.getValue()) {
                    msgContentTV.setVisibility(View.VISIBLE);
                    // An auto_resp value of 1 selects the overload that also receives true and
                    // isFromMe.
                    if(textContent.getAuto_resp() == 1){
                        MsgHolder.setContentForPlainText(context, msgContentTV, textContent.text,keyWord,true,message.isFromMe());
                    }else{
                        MsgHolder.setContentForPlainText(context, msgContentTV, textContent.text, keyWord);
                    }
                } else {
                    List<Object> contentList = null;
                    try {
                        // If parsing fails, the plain view is shown empty and no custom view is
                        // added, so the row stays blank instead of showing the raw text.
                        contentList = MimeMsgUtil.parseMimeContent(textContent.text);
                    } catch (Exception e) {
                        LogUtil.e(TAG, "setItemValue->parse mime content exception", e);
                        msgContentTV.setVisibility(View.VISIBLE);
                        msgContentTV.setText("");
                        return;
                    }

                    msgContentTV.setVisibility(View.GONE);

                    // A new ChatCustomView is built on every bind. Clicks go to onMsgClick and
                    // long presses to onMsgLongClick, which returns true so the long press is
                    // consumed.
                    ChatCustomView customView = new ChatCustomView(context,isSent);
                    customView.setListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onMsgClick(v,message);
                        }
                    });
                    customView.setLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            listener.onMsgLongClick(message);
                            return true;
                        }
                    });
                    customView.initData(contentList);
                    msgContentArea.addView(customView);
                }
            }
        } else {
            msgContentTV.setText("");
        }
    }

    @Override
    public void setItemListener(final Message message, final MsgEventListener listener)
    {
        super.setItemListener(message, listener);

        // For APITextContent a temporary TextContent holding only its text is built, so the click
        // handler below treats both kinds the same way.
        final TextContent textContent;
        Object otherContent = message.content;
        if(otherContent != null && otherContent instanceof APITextContent){
            textContent = new TextContent();
            textContent.setText(((APITextContent)otherContent).content);
        }else {
            textContent = (TextContent) message.getChatContent();
        }

        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v)
            {
                listener.onMsgLongClick(message);
                return true;
            }
        };
        // The same long-click listener goes on both the content area and the text view, so a long
        // press on either reaches onMsgLongClick.
        this.msgContentArea.setOnLongClickListener(longClickListener);
        this.msgContentTV.setOnLongClickListener(longClickListener);

        // 处理超链接
        View.OnClickListener clickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (textContent == null) {
                    return;
                }
                String tmp = textContent.text.toLowerCase(Locale.getDefault());
                if (!tmp.startsWith("http") && !tmp.startsWith("https")) {
                    tmp = "http://" + textContent.text;
                } else {
                    tmp = textContent.text;
                }
                // HTML tags are stripped and the text passes through stringToExpression. Only when
                // isLinkText accepts the result is an ACTION_VIEW intent started, so a tap on
                // ordinary text does nothing.
                tmp = MessageHelper.filterHtmlTags(tmp);
                SpannableString ss = ExpressionUtil.stringToExpression(msgContentArea.getContext(), tmp, false);
                if (ss != null && VerifyUtil.isLinkText(ss.toString())) {
                    Uri uri = Uri.parse(ss.toString());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    msgContentArea.getContext().startActivity(intent);
                }
            }
        };

        this.msgContentArea.setOnClickListener(clickListener);
        this.msgContentTV.setOnClickListener(clickListener);

        // Content is filled here rather than in setItemValue because setTextValue needs the
        // listener for the ChatCustomView callbacks.
        setTextValue(message, msgContentArea.getContext(), listener, message.keyWord);

        // resendImg exists only on sent rows.
        if (resendImg != null) {
            resendImg.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    listener.onResendClick(message);
                }
            });
        }
    }

    /**
     * This must only run on a sent row, since sendingBar, resendImg and the clock views are used
     * without null checks.
     */
    @Override
    public void handleSendStart()
    {
        LogUtil.d(TAG, "handleSendStart->text");
        sendingBar.setVisibility(View.VISIBLE);
        startAnim();
        resendImg.setVisibility(View.GONE);
    }

    /**
     * 处理发送结果
     * 
     * @param errorCode 错误码，0表示成功
     */
    @Override
    public void handleSendEnd(int errorCode)
    {
        LogUtil.d(TAG, "handleSendEnd->text");
        sendingBar.setVisibility(View.GONE);
        stopAnim();
        // Any nonzero errorCode leaves the resend button visible so the message can be sent again.
        if (errorCode == 0) {
            resendImg.setVisibility(View.GONE);
        } else {
            resendImg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化动画
     */
    private void initAnim(){
        // Both animations load with the application context, and a single LinearInterpolator
        // instance is shared by the two.
        hourAnim = AnimationUtils.loadAnimation(MyApplication.getInstance(),R.anim.hour_anim);
        minuteAnim = AnimationUtils.loadAnimation(MyApplication.getInstance(), R.anim.minute_anim);
        LinearInterpolator interpolator = new LinearInterpolator();  //匀速
        hourAnim.setInterpolator(interpolator);
        minuteAnim.setInterpolator(interpolator);
    }

    /**
     * 开始动画
     */
    private void startAnim(){
        // The null check covers received rows, where initAnim never ran.
        if(hourAnim != null && minuteAnim != null){
            hourIV.startAnimation(hourAnim);
            minuteIV.startAnimation(minuteAnim);
        }
    }

    /**
     * 结束动画
     */
    private void stopAnim(){
        // There is no null check here, so callers only reach this when the clock views exist.
        hourIV.clearAnimation();
        minuteIV.clearAnimation();
    }
}
