/*
 * Draws a chat row for a conference-share message, using one layout for sent and another for
 * received. For a share-create protocol it appends a colored "click to show" hint, shows the
 * share-calendar icon, and shows an arrow on received rows only. Every other protocol id gets the
 * cancel-share icon, plain text and no arrow. Taps and long presses on the content area go to the
 * MsgEventListener.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.MsgHolder;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.base.widget.EmojiTextView;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.MessageHelper;
import com.sellelor.uc.thrift.ConfShareMessageId;

/**
 * 会议分享消息ViewHolder
 */
public class ConfShareMsgHolder extends MsgHolder.ChatViewHolder {
    /**
     * Looked up only in the sent layout, so it is null on received rows.
     */
    public ImageView resendImg;
    public EmojiTextView msgContentTV;
    public ImageView msgArrow;
    public ImageView calendarIV;

    @Override
    public View createItemView(LayoutInflater inflater, Message message, boolean isMeSend) {
        View convertView = null;
        if (isMeSend) {
            convertView = inflater.inflate(R.layout.chat_confshare_send_item, null);
            resendImg = (ImageView) convertView.findViewById(R.id.chat_resend_btn);
        } else {
            convertView = inflater.inflate(R.layout.chat_confshare_receive_item, null);
        }
        bindCheckboxArea(convertView);
        msgAvatarImg = (ImageView) convertView.findViewById(R.id.common_portrait_iv);
        msgContentTV = (EmojiTextView) convertView.findViewById(R.id.chat_msg_content_tv);
        msgTimeTV = (CommonDateLineText) convertView.findViewById(R.id.common_time_line_view);
        fromTimeTV = (TextView) convertView.findViewById(R.id.chat_from_time_tv);
        msgContentArea = convertView.findViewById(R.id.chat_msg_content_area);
        calendarIV = (ImageView) convertView.findViewById(R.id.chat_calendar_icon);
        msgFromArea = convertView.findViewById(R.id.chat_from_area);
        fromNameTV = (TextView) convertView.findViewById(R.id.chat_from_name_tv);
        msgArrow = (ImageView) convertView.findViewById(R.id.msg_arrow);
        convertView.setTag(this);
        return convertView;
    }

    @Override
    public void setItemValue(Context context, Message message, boolean isMeSend, Object... datas) {
        super.setItemValue(context, message, isMeSend, datas);

        MsgHolder.setCommonPropForText(context, msgContentTV);

        // MessageHelper builds the description text; the span offsets below depend on its length.
        String confShareMsgDesc = MessageHelper.getConfShareMsgDesc(context, message);

        int iconRes = R.drawable.chat_share_calendar_icon;
        // Only the share-create protocol gets the hint and the arrow; all other protocol ids fall
        // through to the cancel-share style.
        if (message.protocolid == ConfShareMessageId.ConfShareCreate.getValue()) {
            String hint = context.getString(R.string.msg_confshare_click_show_hint);
            SpannableString spannableString = new SpannableString(confShareMsgDesc + hint);
            int textLength = spannableString.length();
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.base_bg_dark_blue));
            // The color covers only the appended hint. For example, a 10-character description
            // plus a 4-character hint gives a 14-character string, so characters 10 to 14 are
            // colored.
            spannableString.setSpan(colorSpan, confShareMsgDesc.length(), textLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            iconRes = R.drawable.chat_share_calendar_icon;
            msgContentTV.setText(spannableString);
            // The arrow appears only on received share-create rows.
            msgArrow.setVisibility(isMeSend ? View.GONE : View.VISIBLE);
        } else {
            iconRes = R.drawable.chat_cancel_sharecalendar_icon;
            msgContentTV.setText(confShareMsgDesc);
            msgArrow.setVisibility(View.GONE);
        }
        // The icon is set on every bind, so a reused row never keeps the icon from its previous
        // message.
        calendarIV.setImageDrawable(context.getResources().getDrawable(iconRes));
    }

    @Override
    public void setItemListener(final Message message, final MsgEventListener listener) {
        super.setItemListener(message, listener);
        msgContentArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMsgClick(v, message);
            }
        });

        msgContentArea.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onMsgLongClick(message);
                return true;
            }
        });
    }
}
