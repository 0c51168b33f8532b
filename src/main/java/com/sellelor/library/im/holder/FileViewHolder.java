/*
 * Binds a plain file chat message row. initViewHolder finds the icon, name and size views after
 * the base holder's lookups, and setItemValue, after the base binding, shows an icon chosen from
 * the file name, the name itself and a size string from TxtUtil. Unlike the cloud variant, it adds
 * no send-state handling of its own.
 */
package com.sellelor.library.im.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.base.local.FileUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.library.im.R;
import com.sellelor.library.im.config.ChatUIConfig;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.FileData;
import com.sellelor.library.im.listener.OnMsgShowListener;

public class FileViewHolder extends BaseHolder {
	/** 文件项相关字段 **/
	public ImageView fileIconIV; // 文件类型图标
	public TextView fileNameTV; // 文件名称
	public TextView fileSizeTV; // 文件大小

	@Override
	protected void initViewHolder(View itemView) {
		super.initViewHolder(itemView);

		fileIconIV = (ImageView) itemView.findViewById(R.id.chat_file_icon);
		fileNameTV = (TextView) itemView.findViewById(R.id.chat_file_name_tv);
		fileSizeTV = (TextView) itemView.findViewById(R.id.chat_file_size_tv);
	}

	@Override
	public void setItemValue(BaseData data, int position, ChatUIConfig uiConfig, OnMsgShowListener listener) {
		super.setItemValue(data, position, uiConfig, listener);

		// The cast assumes only FileData is bound to this holder; any other data type throws
		// ClassCastException here.
		FileData fileData = (FileData) data;
		FileUtil.setFileIcon(fileIconIV, fileData.fileName);
		fileNameTV.setText(fileData.fileName);
		fileSizeTV.setText(TxtUtil.getFileLength(fileData.fileSize, 2));
	}
}
