/*
 * Plain field container for a link message row: sender avatar, name and tag, link icon,
 * emoji-capable title, description, unread count, time, send-state views and the date separator;
 * no code here fills them.
 */
package com.sellelor.library.im.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.base.emoji.EmojiTextView;
import com.sellelor.library.im.widget.ChatDateLineText;

public class LinkViewHolder {
	/** 链接内容项相关字段 **/
	public ImageView fromAvatarIV;// 消息发送者头像，可选
	public TextView fromNameTV;// 消息发送者姓名，可选
	public ImageView linkIconIV;// 链接图标
	public EmojiTextView linkTitleTV;// 链接标题
	public TextView linkDescTV;// 链接描述
	public TextView unreadsTV;// 文件未读人数，可选
	public TextView msgTimeTV;
	/** 发送相关字段 **/
	public View sendingBar;
	public ImageView resendBtn;

	public TextView fromDescTV;// 消息发送者标识，可选
	public ChatDateLineText msgDateTV;// 链接消息日期分隔线
}
