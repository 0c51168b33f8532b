/*
 * Binds an image chat message row and shows upload progress. setItemValue first picks the status
 * area for own local temporary messages, a resend button or a progress area, then loads the
 * picture. That picture is a bundled placeholder when there is no thumbnail (a different one for
 * own messages), a URI for URL thumbnails, or decoded Base64 data. The send callbacks drive the
 * same views directly as a send starts, reports progress and ends, and the start resets the bar to
 * 0.
 */
package com.sellelor.library.im.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.ImageUtil;
import com.sellelor.base.util.StrUtil;
import com.sellelor.base.widget.SendingProgressView;
import com.sellelor.library.im.R;
import com.sellelor.library.im.config.ChatUIConfig;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.ImageData;
import com.sellelor.library.im.listener.OnMsgShowListener;

import pl.droidsonroids.gif.GifImageView;

public class ImageViewHolder extends BaseHolder {
	/** 图片内容项相关字段 ***/
	public GifImageView msgContentIV;

	/** 发送相关字段 **/
	public View progressArea;
	public SendingProgressView sendingBar;

	@Override
	protected void initViewHolder(View itemView) {
		super.initViewHolder(itemView);

		msgContentIV = (GifImageView) itemView.findViewById(R.id.chat_msg_content_iv);
		progressArea = itemView.findViewById(R.id.chat_msg_progress_area);

		if (super.sendingBar != null) {
			sendingBar = (SendingProgressView) super.sendingBar;
		}
	}

	@Override
	public void setItemValue(BaseData data, int position, ChatUIConfig uiConfig, OnMsgShowListener listener) {
		super.setItemValue(data, position, uiConfig, listener);

		/** 添加图片缩略图或原始图片 **/
		Context context = msgContentIV.getContext();
		ImageData msgImage = (ImageData) data;

		/* 是否正在发送中 */
		boolean isSending = listener.isMsgSending(data);

		if (data.isFromMe() && data.isLocalTempMsg()) {
			// 设置状态区域显示
			resendBtn.setVisibility(isSending ? View.GONE : View.VISIBLE);
			progressArea.setVisibility(isSending ? View.VISIBLE : View.GONE);
		} else {
			if (resendBtn != null) {
				resendBtn.setVisibility(View.GONE);
			}

			if (progressArea != null) {
				progressArea.setVisibility(View.GONE);
			}
		}

		if (StrUtil.isEmpty(msgImage.mediaThumb)) {
			Bitmap defaultThumb = data.isFromMe() ? BitmapFactory.decodeResource(context.getResources(),
					R.mipmap.chatting_thumb_not_exist_right) : BitmapFactory.decodeResource(context.getResources(),
					R.mipmap.albums_default_icon);

			msgContentIV.setImageBitmap(defaultThumb);
		} else if (msgImage.isURLThumb()) {
			msgContentIV.setImageURI(Uri.parse(msgImage.mediaThumb));
		} else if (msgImage.isBase64Thumb()) {
			ImageUtil.setThumbByBase64Data(msgContentIV, msgImage.mediaThumb);
		}
	}

	@Override
	public void handleSendStart() {
		LogUtil.d(TAG, "handleSendStart->image");
		resendBtn.setVisibility(View.GONE);
		progressArea.setVisibility(View.VISIBLE);
		sendingBar.setProgress(0);
	}

	@Override
	public void handleSendEnd(int sendResult) {
		LogUtil.d(TAG, "handleSendEnd->image");
		progressArea.setVisibility(View.GONE);

		// A result of 0 counts as success and hides the resend button; any other value shows it.
		if (sendResult == 0) {
			resendBtn.setVisibility(View.GONE);
		} else {
			resendBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void handleSendProgress(int progress) {
		LogUtil.v(TAG, "handleSendProgress->image, progress= %d", progress);
		// Clamps the value to 0..100: -5 becomes 0, 150 becomes 100 and 42 stays 42.
		progress = Math.min(Math.max(progress, 0), 100);
		sendingBar.setProgress(progress);
	}
}
