/*
 * Displays cloud-file notice rows in the chat. It inflates the notice layout and reuses the base
 * notice holder to set the text. It then puts a cloud icon to the left of the text on every
 * notice, and adds an arrow on the right only for cloud chat messages whose protocol id is
 * CloudFileMessageId.CloudFileMove.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.MsgHolder;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.CloudFileMessageId;

public class CloudFileNoticeHolder extends MsgHolder.NoticeMsgHolder {
	@Override
	public View createItemView(LayoutInflater inflater, Message message, boolean isSend) {
		View itemView = inflater.inflate(R.layout.chat_cloud_notice_item, null);

		msgTimeTV = (CommonDateLineText) itemView.findViewById(R.id.common_time_line_view);
		msgContentTV = (TextView) itemView.findViewById(R.id.chat_msg_notice_tv);
		msgContentTV.setLayerType(TextView.LAYER_TYPE_SOFTWARE, null);
		itemView.setTag(this);
		return itemView;
	}

	@Override
	public void setItemValue(Context context, Message message, boolean isSend, Object... datas) {
		super.setItemValue(context, message, isSend, datas);

		Drawable leftCloudDrawable = context.getResources().getDrawable(R.drawable.chat_cloud_msg_icon);
		// setCompoundDrawables draws each drawable within its own bounds, so the bounds are set to
		// the drawable's minimum size first; the arrow below needs the same step.
		leftCloudDrawable.setBounds(0, 0, leftCloudDrawable.getMinimumWidth(), leftCloudDrawable.getMinimumHeight());
		Drawable rightCloudDrawable = null;
		// For any other notice the right drawable stays null, which clears an arrow left on the
		// row by an earlier message.
		if (message.isCloudChatMsg() && message.protocolid == CloudFileMessageId.CloudFileMove.getValue()) {
			rightCloudDrawable = context.getResources().getDrawable(R.drawable.chat_cloud_arrow);
			rightCloudDrawable.setBounds(0, 0, rightCloudDrawable.getMinimumWidth(),
					rightCloudDrawable.getMinimumHeight());
		}
		msgContentTV.setCompoundDrawables(leftCloudDrawable, null, rightCloudDrawable, null);
	}
}
