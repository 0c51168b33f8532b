/*
 * Builds and fills the chat list row for a code-snippet message, in a sent or a received layout.
 * createItemView inflates the layout and caches its views in the holder's fields. setItemValue
 * then copies the description, title, size and language of the message's CodeCreateContent into
 * those views. setItemListener forwards taps and long presses on the content area to the
 * MsgEventListener. createItemView must run first, because the other two methods only use the
 * fields it sets.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.MsgHolder;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.CodeCreateContent;

/**
 * 代码消息ViewHolder
 */
public class CodeMsgHolder extends MsgHolder.ChatViewHolder {
    private static final String TAG = "CodeMsgHolder";

    /**
     * Icon view of the code card; it is looked up in createItemView but never set here, so it
     * keeps whatever the layout defines.
     */
    public ImageView fileIcon;
    public TextView descTV; //代码描述
    public TextView formatTV; //代码类型(c,c#,python...)
    public TextView titleTV; //代码标题
    public TextView sizeTV;

    @Override
    public View createItemView(LayoutInflater inflater, Message message, boolean isMeSend) {
        // The sent and received rows use different layouts but share the same view ids, so the
        // lookups below work for both.
        View convertView = inflater.inflate(isMeSend ? R.layout.chat_code_send_item : R.layout.chat_code_receive_item, null);
        bindCheckboxArea(convertView);
        msgTimeTV = (CommonDateLineText) convertView.findViewById(R.id.common_time_line_view);//发送时间
        msgAvatarImg = (ImageView) convertView.findViewById(R.id.common_portrait_iv);//消息头像
        userStatusImg = (ImageView) convertView.findViewById(R.id.common_userstate_iv);//用户在线状态
        msgContentArea = convertView.findViewById(R.id.chat_msg_content_area);

        fileIcon = (ImageView) convertView.findViewById(R.id.chat_file_icon);
        titleTV = (TextView) convertView.findViewById(R.id.chat_file_name_tv);
        sizeTV = (TextView) convertView.findViewById(R.id.chat_file_size_tv);
        formatTV = (TextView) convertView.findViewById(R.id.chat_file_format_tv);
        descTV = (TextView) convertView.findViewById(R.id.chat_file_desc_tv);

        msgFromArea = convertView.findViewById(R.id.chat_from_area);
        fromNameTV = (TextView) convertView.findViewById(R.id.chat_from_name_tv);
        fromTimeTV = (TextView) convertView.findViewById(R.id.chat_from_time_tv);

        // Storing the holder as the view's tag lets callers get it back from the row view with
        // getTag().
        convertView.setTag(this);
        return convertView;
    }

    @Override
    public void setItemValue(Context context, Message message, boolean isMeSend, Object... datas) {
        super.setItemValue(context, message, isMeSend, datas);
        // The cast to CodeCreateContent below is only valid for code messages. For any other
        // message the code views are left untouched after the common fields are bound.
        if (!message.isCodeMsg()) {
            LogUtil.w(TAG, "setItemValue->Invalid code msg: %s", message);
            return;
        }

        CodeCreateContent content = (CodeCreateContent) message.content;
        // The description arrives URL-encoded. If it is empty after decoding, its view is hidden
        // so the card does not show a blank line.
        String codeDesc = StringUtil.urlDecode(content.desc);
        if (!TextUtils.isEmpty(codeDesc)) {
            descTV.setText(codeDesc);
            descTV.setVisibility(View.VISIBLE);
        } else {
            descTV.setVisibility(View.GONE);
        }
        MsgHolder.setCommonPropForText(context, descTV);

        titleTV.setText(content.title);
        // The raw size is turned into display text by StringUtil.getFileLength, with 2 passed as
        // its second argument.
        sizeTV.setText(StringUtil.getFileLength(content.size, 2));
        formatTV.setText(content.langType);
    }

    @Override
    public void setItemListener(final Message message, final MsgEventListener listener) {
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
                // Returning true consumes the long press, so the click listener does not also fire
                // for the same touch.
                return true;
            }
        });
        // Here the base listeners are attached after the content-area ones, while
        // CommentsMsgHolder attaches them first.
        super.setItemListener(message, listener);
    }
}
