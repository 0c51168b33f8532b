/*
 * Binds a notice message row. After the base binding, it shows the NoticeData content in one text
 * view and gives that view a LinkMovementMethod, so link spans in the text respond to taps.
 */
package com.sellelor.library.im.holder;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.sellelor.library.im.R;
import com.sellelor.library.im.config.ChatUIConfig;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.NoticeData;
import com.sellelor.library.im.listener.OnMsgShowListener;
import com.sellelor.library.im.widget.ChatDateLineText;

public class NoticeViewHolder extends BaseHolder {
	/** 公告消息相关字段 **/
	public TextView msgContentTV;
	public ChatDateLineText msgDateTV;
	public TextView msgTimeTV;

	@Override
	protected void initViewHolder(View itemView) {
		super.initViewHolder(itemView);

		msgContentTV = (TextView) itemView.findViewById(R.id.chat_msg_notice_tv);
		// The content view is set once, when the views are found, to draw with a software layer.
		msgContentTV.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	@Override
	public void setItemValue(BaseData data, int position, ChatUIConfig uiConfig, OnMsgShowListener listener) {
		super.setItemValue(data, position, uiConfig, listener);

		NoticeData noticeData = (NoticeData) data;
		msgContentTV.setText(noticeData.msgContent);
		// Set on every bind, next to the text, so each bound notice keeps tappable links.
		msgContentTV.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
