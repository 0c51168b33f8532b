/*
 * Plain field container for an animated-emoji message row: sender avatar, name and tag, a GIF view
 * for the emoji, time and unread count, send-state controls and the date separator; no code here
 * fills the fields.
 */
package com.sellelor.library.im.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.library.im.widget.ChatDateLineText;

import pl.droidsonroids.gif.GifImageView;

public class DyEmojiViewHolder {
	/** 动态表情内容项相关字段 ***/
	public ImageView fromAvatarIV;// 消息发送者头像，可选
	public TextView fromNameTV;// 消息发送者姓名，可选
	public TextView fromDescTV;// 消息发送者标识，可选

	public GifImageView msgContentIV;
	public TextView msgTimeTV;
	public TextView unreadsTV;// 文件未读人数，可选
	/** 发送相关字段 **/
	public View sendingBar;
	public ImageView resendBtn;
	public ImageView cancelSendBtn;

	/** 动态表情日期分隔线文案 **/
	public ChatDateLineText msgDateTV;
}
