/*
 * Renders a hybrid chat message whose content is a JSON array of items, each turned into a child
 * view of one content layout. Type 0 holds Base64-encoded text, shown in an emoji-capable text
 * view with auto-linking, and type 1 holds a Base64 thumbnail, shown as a clickable image.
 * setItemValue only sets the send-status area; the content views are rebuilt in setItemListener,
 * so the row shows no content until listeners are set. Image views carry the row position and
 * their order among thumbnails as tags, so the shared click listener can tell which image was
 * tapped.
 */
package com.sellelor.library.im.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.util.Linkify;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.base.emoji.EmojiTextView;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DimenUtil;
import com.sellelor.base.util.ImageUtil;
import com.sellelor.library.im.R;
import com.sellelor.library.im.config.ChatUIConfig;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.HybirdTextData;
import com.sellelor.library.im.listener.MsgEventListenerProxy;
import com.sellelor.library.im.listener.OnMsgShowListener;
import com.sellelor.library.im.util.ViewHolderUtil;
import com.sellelor.library.im.widget.ChatClockProgressBar;

import org.json.JSONArray;
import org.json.JSONObject;

public class HybirdTextViewHolder extends BaseHolder {
	/** 混合消息内容项相关字段 ***/
	public LinearLayout contentLayout;
	/** 发送相关字段 **/
	public ChatClockProgressBar sendingBar;

	@Override
	protected void initViewHolder(View itemView) {
		super.initViewHolder(itemView);

		contentLayout = (LinearLayout) itemView.findViewById(R.id.chat_msg_content_layout);

		// Unlike the cloud-file holder, this cast is not type-checked, so a base sending bar of
		// another type throws ClassCastException here.
		if (super.sendingBar != null) {
			sendingBar = (ChatClockProgressBar) super.sendingBar;
		}
	}

	@Override
	public void setItemValue(BaseData data, int position, ChatUIConfig uiConfig, OnMsgShowListener listener) {
		super.setItemValue(data, position, uiConfig, listener);

		// Own local temporary messages show either the running clock or the resend button, never
		// both; every other row hides both.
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
		sendingBar.startAnim();
	}

	@Override
	public void handleSendEnd(int sendResult) {
		super.handleSendEnd(sendResult);
		sendingBar.stopAnim();
	}

	@Override
	public void setItemListener(BaseData data, int position, MsgEventListenerProxy listener) {
		// The content views are built here, after the base listeners are attached, because the
		// image views need the click listener.
		super.setItemListener(data, position, listener);

		/** 设置混合消息内容项点击监听器 **/
		setTextValue((HybirdTextData) data, position, listener, null);
	}

	/**
	 * Rebuilds the content on each call, and removing the old children first keeps a recycled row
	 * from showing the previous message's views. thumbPosIndex counts only image items, so for
	 * content [text, image, text, image] the images get indexes 0 and 1, not 1 and 3. Any JSON or
	 * decoding error stops the loop and logs the content, leaving the views added so far in place.
	 */
	private void setTextValue(HybirdTextData data, int position, MsgEventListenerProxy listener, String gapName) {
		contentLayout.removeAllViews();
		JSONArray content = data.msgContent;
		try {
			if (content != null) {
				int thumbPosIndex = 0;
				for (int i = 0; i < content.length(); i++) {
					JSONObject item = content.getJSONObject(i);
					int iType = item.getInt("type");
					if (iType == 0) {// 文本
						String contentStr = item.getString("value");
						// Text values are Base64 with default flags, decoded to a String with the
						// platform default charset.
						final String str = new String(Base64.decode(contentStr, Base64.DEFAULT));
						TextView textView = createTextView(contentLayout.getContext(), data, position, str, listener);
						contentLayout.addView(textView);
					} else if (iType == 1) {// 缩略图
						JSONObject value = item.getJSONObject("value");
						String thumbnail = value.getString("thumbnail");
						if (thumbnail != null) {
							ImageView iv = createImageView(data, position, thumbPosIndex,
									contentLayout.getContext(), thumbnail, listener);
							contentLayout.addView(iv);

							thumbPosIndex++;
						} else {
							LogUtil.w(TAG, "parse thumbnail from bybird content failed: %s", data.msgContent);
						}
					} else {
						// Items of unknown type are logged and skipped; later items still render.
						LogUtil.w(TAG, "unknown hybird item type: %d, content: %s",
								iType, data.msgContent);
					}
				}
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "parse hybird content err: %s, msg:%s", e.getMessage(), data.msgContent);
		}
	}

	/**
	 * Builds a wrap-content image with a 5 dp bottom margin. When the Base64 thumbnail decodes to
	 * null, the default album icon is shown instead, so the item still appears and stays
	 * clickable.
	 */
	private ImageView createImageView(BaseData data, int position, int posIndex, Context context, String thumbnail,
			MsgEventListenerProxy listener) {
		ImageView iv = new ImageView(context);
		Bitmap bitmap = ImageUtil.getThumbFromBase64Data(thumbnail);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 0, DimenUtil.dip2px(context, 5));
		iv.setLayoutParams(lp);
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
		} else {
			iv.setImageResource(R.mipmap.albums_default_icon);
		}
		// These two tags let the click listener find the message by position and the image by its
		// order among thumbnails.
		iv.setTag(R.id.common_item_position_tag, position);
		iv.setTag(R.id.common_item_pos_index_tag, posIndex);
		iv.setOnClickListener(listener);
		return iv;
	}

	/**
	 * Builds an emoji text view with 3 dp side padding, a maximum width of 200 dp and a minimum
	 * height of 40 dp, in the incoming-text color.
	 */
	private TextView createTextView(Context context, BaseData data, int position, String text,
			MsgEventListenerProxy listener) {
		final EmojiTextView textView = new EmojiTextView(context);
		textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		textView.setPadding(DimenUtil.dip2px(context, 3), 0, DimenUtil.dip2px(context, 3), 0);
		textView.setMaxWidth(DimenUtil.dip2px(context, 200));
		textView.setMinHeight(DimenUtil.dip2px(context, 40));
		textView.setTextColor(context.getResources().getColor(R.color.chat_from_textcolor));

		ViewHolderUtil.setContentForPlainText(context, textView, text);
		// Linkify.ALL covers web URLs, email addresses, phone numbers and map addresses.
		int linkFlags = Linkify.ALL;
		textView.setAutoLinkMask(linkFlags);
		// Only the position tag is set and no click listener is attached, unlike the image items.
		textView.setTag(R.id.common_item_position_tag, position);
		return textView;
	}
}
