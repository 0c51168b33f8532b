/*
 * Chat list row holder for a bundle of forwarded messages. It shows a title and a plain-text
 * description in the bubble. createItemView inflates the send or receive layout and caches both
 * text views in the holder. setItemValue reads a MessageForwardContent from the message.
 * setItemListener sends bubble clicks and long presses to the MsgEventListener, and the base
 * holder handles the shared parts of the row.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.MsgHolder;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.MessageForwardContent;

public class MultiMessageHolder extends MsgHolder.ChatViewHolder {
    private static final String TAG = "MultiMessageHolder";

    public TextView titleTV, contentTV;

    @Override
    public View createItemView(LayoutInflater inflater, Message msg, boolean isSend) {
        // 构造列表项视图
        View convertView;
        if (isSend) {
            convertView = inflater.inflate(R.layout.chat_multimsg_send_item, null);
        } else {
            convertView = inflater.inflate(R.layout.chat_multimsg_receive_item, null);
        }

        // 绑定复选框区域
        bindCheckboxArea(convertView);

        // 绑定内容气泡
        msgTimeTV = (CommonDateLineText) convertView.findViewById(R.id.common_time_line_view);
        msgAvatarImg = (ImageView) convertView.findViewById(R.id.common_portrait_iv);
        userStatusImg = (ImageView) convertView.findViewById(R.id.common_userstate_iv);
        msgContentArea = convertView.findViewById(R.id.chat_msg_content_area);
        // 绑定转发来源区域
        msgFromArea = convertView.findViewById(R.id.chat_from_area);
        fromNameTV = (TextView) convertView.findViewById(R.id.chat_from_name_tv);
        fromTimeTV = (TextView) convertView.findViewById(R.id.chat_from_time_tv);

        titleTV = (TextView) convertView.findViewById(R.id.chat_title);
        contentTV = (TextView) convertView.findViewById(R.id.chat_content);

        // The holder is stored on the view so that a reused row can get its cached views back.
        convertView.setTag(this);

        return convertView;
    }

    @Override
    public void setItemValue(Context context, Message msg, boolean isSend, Object... params) {
        super.setItemValue(context, msg, isSend, params);

        // 更新内容区域内容
        MessageForwardContent tc = (MessageForwardContent) msg.getChatContent();
        // When the content is null, the title and description views keep the text from the message
        // this row showed before.
        if (tc != null) {
            titleTV.setText(tc.getTitle());
            // The description goes through the shared plain-text renderer rather than a direct
            // setText call, so it is shown the same way as ordinary chat text.
            MsgHolder.setContentForPlainText(context, contentTV, tc.getDescribe(), null, false, false, isSend, false);
        }

    }

    @Override
    public void setItemListener(final Message msg, final MsgEventListener listener) {
        msgContentArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onMsgClick(v, msg);
            }
        });

        msgContentArea.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                listener.onMsgLongClick(msg);
                // Consuming the long press keeps it from also counting as a click.
                return true;
            }
        });

        super.setItemListener(msg, listener);
    }
}
