/*
 * Shows a chat row for a comment message: the decoded comment text, plus the name and icon of the
 * item the comment belongs to. createItemView inflates a sent or received layout and keeps its
 * views in fields. setItemValue fills them from a CommentCreateContent, and setItemListener routes
 * taps and long presses on the content area to the MsgEventListener.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.MsgHolder;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.base.widget.EmojiTextView;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.CommentCreateContent;

/**
 * 评论消息ViewHolder
 */
public class CommentsMsgHolder extends MsgHolder.ChatViewHolder {
    /**
     * Unlike the other holders, the log tag is an instance field holding the fully qualified class
     * name.
     */
    private String TAG = CommentsMsgHolder.class.getName();

    /**
     * Shows the decoded comment text.
     */
    private EmojiTextView msgContentTV;

    private ImageView fileIconIV;

    /**
     * Shows contentName, the name of the item that was commented on; the file icon beside it is
     * derived from the same name.
     */
    private TextView fileNameTextView;

    @Override
    public View createItemView(LayoutInflater inflater, Message message, boolean isMeSend) {
        View convertView;
        if (isMeSend) {
            convertView = inflater.inflate(R.layout.chat_comment_send_item, null);
        } else {
            convertView = inflater.inflate(R.layout.chat_comment_receive_item, null);
        }
        bindCheckboxArea(convertView);
        msgAvatarImg = (ImageView) convertView.findViewById(R.id.common_portrait_iv);
        msgContentTV = (EmojiTextView) convertView.findViewById(R.id.chat_msg_content_tv);
        msgTimeTV = (CommonDateLineText) convertView.findViewById(R.id.common_time_line_view);
        msgContentArea = convertView.findViewById(R.id.chat_msg_content_area);
        msgFromArea = convertView.findViewById(R.id.chat_from_area);
        fromNameTV = (TextView) convertView.findViewById(R.id.chat_from_name_tv);
        fromTimeTV = (TextView) convertView.findViewById(R.id.chat_from_time_tv);
        fileNameTextView = (TextView) convertView.findViewById(R.id.chat_file_name_tv);
        fileIconIV = (ImageView) convertView.findViewById(R.id.chat_file_icon);
        convertView.setTag(this);
        return convertView;
    }

    @Override
    public void setItemValue(Context context, Message message, boolean isMeSend, Object... datas) {
        super.setItemValue(context, message, isMeSend, datas);

        Object msgContent = message.content;
        // An instanceof test guards the cast, so a message with another content type only logs an
        // error and leaves the comment views as they were.
        if (msgContent instanceof CommentCreateContent) {
            CommentCreateContent createContent = (CommentCreateContent) msgContent;

            // The comment text is stored URL-encoded and is decoded before display.
            msgContentTV.setText(StringUtil.urlDecode(createContent.commentDesc));
            fileNameTextView.setText(createContent.contentName);
            // The icon is chosen by AvatarUtil from the content name alone, not from any separate
            // type field.
            AvatarUtil.setFileSmallIcon(fileIconIV, createContent.contentName);
        } else {
            LogUtil.e(TAG, "the msg.content isn't belongs to CommentCreateContent, msg.content->%s", message.content);
        }

    }

    @Override
    public void setItemListener(final Message message, final MsgEventListener listener) {
        // The base listeners are set before the content-area click and long-click handlers.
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
                // True marks the long press as handled, so no click follows it.
                return true;
            }
        });
    }


}
