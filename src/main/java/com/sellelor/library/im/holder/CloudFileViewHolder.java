/*
 * Binds a cloud-file chat message row. After the base holder binds the shared parts, it shows the
 * file's type icon, name and size text, plus a cloud-drive mark that gains an extra no-permission
 * label when the UI config reports no cloud permission. For the current user's messages that are
 * still local temporary copies, it shows either a running clock animation or a resend button,
 * depending on whether the listener reports the message as sending. handleSendStart and
 * handleSendEnd later start and stop that animation, and initViewHolder must run before
 * setItemValue so the view fields exist.
 */
package com.sellelor.library.im.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.base.local.FileUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.library.im.R;
import com.sellelor.library.im.config.ChatUIConfig;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.CloudFileData;
import com.sellelor.library.im.listener.OnMsgShowListener;
import com.sellelor.library.im.widget.ChatClockProgressBar;

public class CloudFileViewHolder extends BaseHolder {
	/** 文件项相关字段 **/
	public ImageView fileIconIV;// 文件类型图标
	public TextView fileNameTV;// 文件名称
	public TextView fileSizeTV;// 文件大小
	public TextView fileMarkTV;// 文件标识(云盘)

	/** 发送状态图标区域 **/
	public ChatClockProgressBar sendingBar;

	@Override
	protected void initViewHolder(View itemView) {
		super.initViewHolder(itemView);

		fileIconIV = (ImageView) itemView.findViewById(R.id.chat_file_icon);
		fileNameTV = (TextView) itemView.findViewById(R.id.chat_file_name_tv);
		fileSizeTV = (TextView) itemView.findViewById(R.id.chat_file_size_tv);
		fileMarkTV = (TextView) itemView.findViewById(R.id.chat_cloud_file_mark_tv);

		// The base holder's sending bar is reused only when it is a ChatClockProgressBar;
		// otherwise this field stays null, which is why the send callbacks check it for null
		// first.
		if (super.sendingBar instanceof ChatClockProgressBar) {
			sendingBar = (ChatClockProgressBar) super.sendingBar;
		}
	}

	@Override
	public void setItemValue(BaseData data, int position, ChatUIConfig uiConfig, OnMsgShowListener listener) {
		super.setItemValue(data, position, uiConfig, listener);

		CloudFileData fileData = (CloudFileData) data;
		FileUtil.setFileIcon(fileIconIV, fileData.fileName);
		fileNameTV.setText(fileData.fileName);
		fileSizeTV.setText(TxtUtil.getFileLength(fileData.fileSize, 2));

		Context context = fileMarkTV.getContext();
		// Without cloud permission, the label is the cloud-drive text followed directly by the
		// no-permission text, joined with no separator.
		if (uiConfig.isHasCloudPermission()) {
			fileMarkTV.setText(context.getString(R.string.chat_cloudfile_yunpan_label));
		} else {
			fileMarkTV.setText(context.getString(R.string.chat_cloudfile_yunpan_label)
					+ context.getString(R.string.chat_cloud_no_permission_label));
		}

		// Only the user's own, not yet confirmed messages show send status, and this branch
		// expects both resendBtn and sendingBar to exist; all other rows hide both, checking each
		// for null.
		if (data.isFromMe() && data.isLocalTempMsg()) {
			// 设置状态区域显示
			if (listener.isMsgSending(data)) {
				resendBtn.setVisibility(View.GONE);
				sendingBar.setVisibility(View.VISIBLE);
				sendingBar.startAnim();
			} else {
				resendBtn.setVisibility(View.VISIBLE);
				sendingBar.setVisibility(View.GONE);
				sendingBar.stopAnim();
			}
		} else {
			if (resendBtn != null) {
				resendBtn.setVisibility(View.GONE);
			}

			if (sendingBar != null) {
				sendingBar.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void handleSendStart() {
		super.handleSendStart();

		// The null check covers layouts whose base sending bar was missing or was not a clock bar.
		if (sendingBar != null) {
			sendingBar.startAnim();
		}
	}

	@Override
	public void handleSendEnd(int sendResult) {
		super.handleSendEnd(sendResult);

		if (sendingBar != null) {
			sendingBar.stopAnim();
		}
	}
}
