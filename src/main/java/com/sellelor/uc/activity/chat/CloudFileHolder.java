/*
 * Displays a chat message that carries a cloud file. createItemView inflates the send or receive
 * layout, looks up the shared and file-specific views, and tags the view with this holder.
 * setItemValue checks that the message is a cloud file with content, then fills in the icon, name,
 * size and cloud label. setItemListener routes clicks and long clicks on the content area to the
 * MsgEventListener. Whether the user may use the cloud is read once, when the holder is
 * constructed.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.MsgHolder;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.CloudFileContent;

public class CloudFileHolder extends MsgHolder.ChatViewHolder {
	private static final String TAG = "CloudFileHolder";

	public ImageView fileIcon;

	public TextView fileNameTV;

	public TextView fileSizeTV;

	public TextView stateTV;

	public TextView cloud_file;

	/**
	 * Stays true when there is no logged-in user or no config, so the plain label is shown in that
	 * case.
	 */
	private boolean hasPermit = true;

	public CloudFileHolder() {
		UserInfo user = MyApplication.getInstance().getLoginUser();
		if (user != null && user.config != null) {
			hasPermit = user.config.canUseCloud();
		}
	}

	@Override
	public View createItemView(LayoutInflater inflater, Message message, boolean isSend) {
		View itemView;
		if (isSend) {
			itemView = inflater.inflate(R.layout.chat_cloudfile_send_item, null);
		}
		else {
			itemView = inflater.inflate(R.layout.chat_cloudfile_receive_item, null);
		}

		bindCheckboxArea(itemView);

		msgTimeTV = (CommonDateLineText) itemView.findViewById(R.id.common_time_line_view);
		msgAvatarImg = (ImageView) itemView.findViewById(R.id.common_portrait_iv);
		userStatusImg = (ImageView) itemView.findViewById(R.id.common_userstate_iv);
		msgContentArea = itemView.findViewById(R.id.chat_msg_content_area);
		fileIcon = (ImageView) itemView.findViewById(R.id.chat_file_icon);
		fileNameTV = (TextView) itemView.findViewById(R.id.chat_file_name_tv);
		fileSizeTV = (TextView) itemView.findViewById(R.id.chat_file_size_tv);
		stateTV = (TextView) itemView.findViewById(R.id.chat_file_state_tv);
		msgFromArea = itemView.findViewById(R.id.chat_from_area);
		fromNameTV = (TextView) itemView.findViewById(R.id.chat_from_name_tv);
		fromTimeTV = (TextView) itemView.findViewById(R.id.chat_from_time_tv);
		cloud_file = (TextView) itemView.findViewById(R.id.chat_cloud_file);

		// The inflated view is tagged with this holder, so the view's tag points back to the
		// fields bound above.
		itemView.setTag(this);
		return itemView;
	}

	@Override
	public void setItemValue(Context context, Message message, boolean isSend, Object... datas) {
		// The base class fills its shared fields first; the guards below then only skip the
		// file-specific part.
		super.setItemValue(context, message, isSend, datas);

		// A message that is not a cloud file, or has null content, only logs a warning, and the
		// file views keep whatever they showed before.
		if (!message.isCloudFileMsg()) {
			LogUtil.w(TAG, "setItemView->Invalid document msg, %s", message);
			return;
		}

		if (message.content == null) {
			LogUtil.w(TAG, "setItemView->Invalid Document msg content null, msg = %s", message);
			return;
		}
		// The cast relies on getChatContent returning a CloudFileContent for any message that
		// passed isCloudFileMsg.
		CloudFileContent content = (CloudFileContent) message.getChatContent();
		AvatarUtil.setFileIcon(fileIcon, content.fileName);
		fileSizeTV.setVisibility(View.VISIBLE);

		AvatarUtil.setFileIcon(fileIcon, content.fileName);
		fileSizeTV.setVisibility(View.VISIBLE);
		fileNameTV.setText(content.fileName);
		// The raw size is turned into display text by StringUtil.getFileLength.
		fileSizeTV.setText(StringUtil.getFileLength(content.size, 2));
		// Without cloud permission the has_no_yunpan_permit text is added after the cloud title.
		if (hasPermit) {
			cloud_file.setText(context.getString(R.string.yunpan_title));
		}
		else {
			cloud_file.setText(context.getString(R.string.yunpan_title) + context.getString(R.string.has_no_yunpan_permit));
		}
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
				// Returning true consumes the long press, so a normal click is not also delivered
				// for the same touch.
				return true;
			}
		});

		super.setItemListener(message, listener);
	}
}
