/*
 * Binds a shared-link chat message to a list row: the link's title goes to the main text view, its
 * description or else its URL to a second line, and a decoded thumbnail to an icon. For sent rows
 * it also shows a clock made of two animated hands while sending and a resend button after a
 * failure. setItemListener forwards clicks, long clicks and resend taps to a MsgEventListener.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.MsgHolder;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ImageUtil;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.base.widget.EmojiTextView;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.LinkShareContent;

public class LinkShareTextMsgHolder extends MsgHolder.ChatViewHolder {
	private static final String TAG = "TextMsgHolder";
	
	public EmojiTextView msgContentTV;
	/**
	 * Container of the two clock hands; bound only for sent rows.
	 */
	public FrameLayout sendingBar;
	public ImageView hourIV;
	public ImageView minuteIV;
	public ImageView resendImg;
	public Animation hourAnim;
	public Animation minuteAnim;
	
	// 连接：标题出现小图片，描述
	public ImageView markImg;
	public TextView mark;

	@Override
	public View createItemView(LayoutInflater inflater, Message message, boolean isSend) {
		View convertView;
		if (isSend) {
			convertView = inflater.inflate(R.layout.chat_linkshare_send_item, null);
			resendImg = (ImageView) convertView.findViewById(R.id.chat_resend_btn);
			sendingBar = (FrameLayout) convertView.findViewById(R.id.chat_msg_progress_bar);
			hourIV = (ImageView) convertView.findViewById(R.id.hour_hand_iv);
			minuteIV = (ImageView) convertView.findViewById(R.id.minute_hand_iv);

			// Animations are only loaded for sent rows, so startAnim does nothing on received
			// rows.
			initAnim();
		} else {
			convertView = inflater.inflate(R.layout.chat_linkshare_receive_item, null);
		}
		bindCheckboxArea(convertView);

		mark = (TextView) convertView.findViewById(R.id.chat_msg_mark_tv);
		markImg = (ImageView) convertView.findViewById(R.id.chat_msg_img);
		unreadsTV = (TextView) convertView.findViewById(R.id.chat_unread_tv);

		msgFromArea = convertView.findViewById(R.id.chat_from_area);
		fromNameTV = (TextView) convertView.findViewById(R.id.chat_from_name_tv);
		fromTimeTV = (TextView) convertView.findViewById(R.id.chat_from_time_tv);
		msgAvatarImg = (ImageView) convertView.findViewById(R.id.common_portrait_iv);
		msgContentTV = (EmojiTextView) convertView.findViewById(R.id.chat_msg_content_tv);
		msgTimeTV = (CommonDateLineText) convertView.findViewById(R.id.common_time_line_view);
		msgContentArea = convertView.findViewById(R.id.chat_msg_content_area);

		convertView.setTag(this);
		return convertView;
	}

	@Override
	public void setItemValue(Context context, Message message, boolean isSend, Object... objects) {
		super.setItemValue(context, message, isSend, objects);

		// A sent message with state 0 shows the running clock while sending and the resend button
		// otherwise; anything else hides both and stops the clock.
		if (isSend && message.state == 0) {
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

			// stopAnim is only called here when sendingBar exists, since it uses the hand views
			// without a null check and those are bound only with the send layout.
			if (sendingBar != null) {
				sendingBar.setVisibility(View.GONE);
				stopAnim();
			}
		}
		setTextValue(message, context, message.keyWord);
	}

	private void setTextValue(Message message, Context context, String keyword) {
		// The cast assumes this holder is only used for LinkShareContent messages; any other type
		// throws ClassCastException.
		LinkShareContent chatContent = (LinkShareContent) message.getChatContent();
		if (chatContent != null) {
			// The icon is shown only when a thumbnail string is present and decodes to a bitmap;
			// otherwise it is hidden, so a reused row never keeps an old icon.
			if (!TextUtils.isEmpty(chatContent.getLinkThumb())) {
				Bitmap bitmap = ImageUtil.getThumbFromBase64Data(chatContent.getLinkThumb());
				if (bitmap != null) {
					markImg.setVisibility(View.VISIBLE);
					markImg.setImageBitmap(bitmap);
				}
				else {
					markImg.setVisibility(View.GONE);
				}
			}
			else {
				markImg.setVisibility(View.GONE);
			}
			MsgHolder.setContentForPlainText(context, msgContentTV, chatContent.getLinkTitle(), keyword);
			// Example: a link with no description shows its URL on the second line instead.
			if (!TextUtils.isEmpty(chatContent.getLinkDescription())) {
				mark.setText(chatContent.getLinkDescription());
			}
			else {
				mark.setText(chatContent.getLinkUrl());
			}
		} else {
			// With null content the views keep whatever an earlier bind set.
			LogUtil.e(TAG, "content is null " + message);
		}
	}

	@Override
	public void setItemListener(Message message, final MsgEventListener listener) {
		super.setItemListener(message, listener);
		msgContentArea.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				listener.onMsgLongClick(message);
				// Consuming the long press keeps the click listener from firing after it.
				return true;
			}
		});

		// 绑定点击事件
		msgContentArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onMsgClick(v, message);
			}
		});

		if (resendImg != null) {
			resendImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onResendClick(message);
				}
			});
		}
	}

	@Override
	public void handleSendStart() {
		LogUtil.d(TAG, "handleSendStart->text");
		// Expects a sent row, as these views are only bound from the send layout.
		sendingBar.setVisibility(View.VISIBLE);
		startAnim();
		resendImg.setVisibility(View.GONE);
	}

	@Override
	public void handleSendEnd(int errorCode) {
		LogUtil.d(TAG, "handleSendEnd->text");
		sendingBar.setVisibility(View.GONE);
		stopAnim();
		// Error code 0 hides resend; any other code shows it so the user can retry.
		if (errorCode == 0) {
			resendImg.setVisibility(View.GONE);
		} else {
			resendImg.setVisibility(View.VISIBLE);
		}
	}

	private void initAnim() {
		hourAnim = AnimationUtils.loadAnimation(MyApplication.getInstance(), R.anim.hour_anim);
		minuteAnim = AnimationUtils.loadAnimation(MyApplication.getInstance(), R.anim.minute_anim);
		// A linear interpolator keeps the hands turning at a constant speed instead of easing in
		// and out.
		LinearInterpolator lin = new LinearInterpolator();
		hourAnim.setInterpolator(lin);
		minuteAnim.setInterpolator(lin);
	}

	private void startAnim() {
		// Skips rows whose animations were never loaded.
		if (hourAnim != null && minuteAnim != null) {
			hourIV.startAnimation(hourAnim);
			minuteIV.startAnimation(minuteAnim);
		}
	}

	private void stopAnim() {
		hourIV.clearAnimation();
		minuteIV.clearAnimation();
	}

}
