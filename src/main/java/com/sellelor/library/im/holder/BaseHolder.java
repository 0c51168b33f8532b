package com.sellelor.library.im.holder;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DateUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.library.im.R;
import com.sellelor.library.im.config.ChatUIConfig;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.listener.MsgEventListenerProxy;
import com.sellelor.library.im.listener.OnMsgShowListener;
import com.sellelor.library.im.widget.ChatDateLineText;

/**
 * Base holder for one chat message row. Each child view may be missing from a given layout, so
 * every use below first checks it for null.
 */
public abstract class BaseHolder {
	protected static final String TAG = BaseHolder.class.getSimpleName();

	public View msgContentArea;
	public ChatDateLineText msgDateTV;
	public TextView msgTimeTV;
	public ImageView fromAvatarIV;// 消息发送者头像，可选
	public TextView fromNameTV;// 消息发送者姓名，可选
	public TextView fromDescTV;// 消息发送者标识，可选
	/** 发送状态图标区域 **/
	public View sendingBar;
	public View resendBtn;
	public View cancelSendBtn;

	/** 文件项 底部状态区域 **/
	public TextView unreadsTV;// 文件未读人数，可选

	public View fromArea;// 文件item 顶部发送区域，可选

	/**
	 * Inflates with no parent, fills the fields, then stores this holder as the view's tag so a
	 * recycled row can get its holder back.
	 */
	public View createItemView(Context context, BaseData data) {
		View itemView = LayoutInflater.from(context).inflate(data.getContentLayoutResId(), null, false);
		initViewHolder(itemView);
		itemView.setTag(this);
		return itemView;
	}

	/**
	 * A field stays null when its id is missing or, for the instanceof checks, when the view has
	 * another type.
	 */
	protected void initViewHolder(View itemView) {
		msgContentArea = itemView.findViewById(R.id.im_chat_msg_content_area);

		fromArea = itemView.findViewById(R.id.im_chat_from_area);

		sendingBar = itemView.findViewById(R.id.chat_msg_progress_bar);
		resendBtn = itemView.findViewById(R.id.chat_resend_btn);
		cancelSendBtn = itemView.findViewById(R.id.im_chat_msg_cancel_btn);

		View tempView = itemView.findViewById(R.id.im_common_avatar_iv);
		if (tempView instanceof ImageView) {
			fromAvatarIV = (ImageView) tempView;
		}

		tempView = itemView.findViewById(R.id.im_chat_from_name_tv);
		if (tempView instanceof TextView) {
			fromNameTV = (TextView) tempView;
		}

		tempView = itemView.findViewById(R.id.chat_msg_time_tv);
		if (tempView instanceof TextView) {
			msgTimeTV = (TextView) tempView;
		}

		tempView = itemView.findViewById(R.id.im_chat_unread_tv);
		if (tempView instanceof TextView) {
			unreadsTV = (TextView) tempView;
		}

		tempView = itemView.findViewById(R.id.chat_date_line_tv);
		if (tempView instanceof ChatDateLineText) {
			msgDateTV = (ChatDateLineText) tempView;
		}

		tempView = itemView.findViewById(R.id.chat_from_desc_tv);
		if (tempView instanceof TextView) {
			fromDescTV = (TextView) tempView;
		}
	}

	/**
	 * Each clickable view gets the shared proxy plus the row position under
	 * common_item_position_tag, so the proxy can tell which row was hit. Only the content area and
	 * avatar take long clicks.
	 */
	public void setItemListener(BaseData data, int position, MsgEventListenerProxy listener) {
		if (msgContentArea != null) {
			msgContentArea.setOnClickListener(listener);
			msgContentArea.setOnLongClickListener(listener);
			msgContentArea.setTag(R.id.common_item_position_tag, position);
		}

		if (fromAvatarIV != null) {
			fromAvatarIV.setOnClickListener(listener);
			fromAvatarIV.setOnLongClickListener(listener);
			fromAvatarIV.setTag(R.id.common_item_position_tag, position);
		}

		if (cancelSendBtn != null) {
			cancelSendBtn.setOnClickListener(listener);
			cancelSendBtn.setTag(R.id.common_item_position_tag, position);
		}

		if (resendBtn != null) {
			resendBtn.setOnClickListener(listener);
			resendBtn.setTag(R.id.common_item_position_tag, position);
		}

		if (unreadsTV != null) {
			unreadsTV.setOnClickListener(listener);
			unreadsTV.setTag(R.id.common_item_position_tag, position);
		}
	}

	/**
	 * uiConfig must not be null, since updateFromInfo reads it unconditionally. onMsgShowing runs
	 * last, after every view is bound.
	 */
	public void setItemValue(BaseData data, int position, ChatUIConfig uiConfig, OnMsgShowListener listener) {
		if (listener == null) {
			throw new NullPointerException("Invalid param of OnMsgShowListener null");
		}

		/* 日期显示 */
		if (msgDateTV != null) {
			msgDateTV.setText(DateUtil.formatMonthDay(msgDateTV.getContext(), data.timestamp));
		}

		/* 时间显示 */
		if (msgTimeTV != null) {
			msgTimeTV.setText(DateUtil.getTimeString(data.timestamp, true, msgTimeTV.getContext()));
			// Passing the current typeface keeps its family and only adds italic.
			msgTimeTV.setTypeface(msgTimeTV.getTypeface(), Typeface.ITALIC);
		}

		/* 更新发送者信息 */
		updateFromInfo(data, uiConfig, listener);

		/* 是否显示未读人数区域，0显示已阅读，大于0显示未读 */
		updateUnreadView(data, uiConfig);

		/* 消息显示回调通知 */
		listener.onMsgShowing(data);
	}

	/**
	 * 更新发送者信息相关信息
	 */
	protected void updateFromInfo(BaseData data, ChatUIConfig uiConfig, OnMsgShowListener listener) {
		// The sender area is hidden when showing the sender is off or the layout has no name view.
		if (!uiConfig.isShowFrom() || (fromNameTV == null)) {
			if (fromArea != null) {
				fromArea.setVisibility(View.GONE);
			}
			return;
		}

		/* 显示发送者姓名和头像 */
		fromArea.setVisibility(View.VISIBLE);
		// With no name, the listener fills both avatar and name from fromUserId.
		if (!TxtUtil.isEmpty(data.fromName)) {
			fromNameTV.setText(data.fromName);
			setAvatarValue(data, uiConfig, listener);
		} else {
			listener.onUserInfoShow(fromAvatarIV, fromNameTV, data.fromUserId);
		}
	}

	/**
	 * No-op without an avatar view. Without an avatar URL the listener looks up by user id and
	 * gets a null name view, so only the avatar is filled.
	 */
	private void setAvatarValue(BaseData data, ChatUIConfig uiConfig, OnMsgShowListener listener) {
		if (fromAvatarIV == null) {
			return;
		}

		if (!TxtUtil.isEmpty(data.fromAvatarUrl)) {
			listener.onUserAvatarShow(fromAvatarIV, data.fromAvatarUrl);
		} else {
			listener.onUserInfoShow(fromAvatarIV, null, data.fromUserId);
		}
	}

	/**
	 * 显示未读人数
	 */
	protected void updateUnreadView(BaseData data, ChatUIConfig uiConfig) {
		if (unreadsTV == null) {
			return;
		}

		/** 对方发送的消息、本地临时消息或不显示未读时，隐藏未读区域 */
		if (!data.isFromMe() || data.isLocalTempMsg() || !uiConfig.isShowUnread()) {
			unreadsTV.setVisibility(View.GONE);
			return;
		}

		// Negative hides the view. 0 shows the read label in the normal color. A positive count
		// uses the highlight color: one-to-one sessions show a plain unread label, other sessions
		// the count, e.g. 3 formatted into msg_multi_unread_count.
		int unreadNum = data.unreadNum;
		if (unreadNum < 0) {
			unreadsTV.setVisibility(View.GONE);
			return;
		}

		/** 显示未读人数或已阅读 */
		unreadsTV.setVisibility(View.VISIBLE);
		Context context = unreadsTV.getContext();
		if (unreadNum == 0) {
			unreadsTV.setText(context.getString(R.string.msg_readed));
			unreadsTV.setTextColor(context.getResources().getColor(R.color.common_msg_content_color));
			return;
		}

		/** 设置未读字体颜色 */
		unreadsTV.setTextColor(context.getResources().getColor(R.color.doc_review_size_color));
		if (uiConfig.isSingleSession()) {
			unreadsTV.setText(context.getString(R.string.msg_unread));
		} else {
			unreadsTV.setText(String.format(context.getString(R.string.msg_multi_unread_count), unreadNum));
		}
	}

	/** 消息发送处理 **/
	public void handleSendStart() {
		LogUtil.d(TAG, "handleSendStart");
		if (sendingBar != null) {
			sendingBar.setVisibility(View.VISIBLE);
		}
		if (resendBtn != null) {
			resendBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Does nothing here; holders with a percent progress view override it.
	 */
	public void handleSendProgress(int progress) {
	}

	/**
	 * 0 means success and hides resend; any other value shows resend. If either view is missing,
	 * only a warning is logged and nothing changes.
	 */
	public void handleSendEnd(int sendResult) {
		LogUtil.d(TAG, "handleSendEnd->sendResult: %d", sendResult);
		if ((resendBtn == null) || (sendingBar == null)) {
			LogUtil.w(TAG, "handleSendEnd->invalid resend btn %s or sendingBar: %s", resendBtn, sendingBar);
			return;
		}

		sendingBar.setVisibility(View.GONE);
		if (sendResult == 0) {
			resendBtn.setVisibility(View.GONE);
		} else {
			resendBtn.setVisibility(View.VISIBLE);
		}
	}

}
