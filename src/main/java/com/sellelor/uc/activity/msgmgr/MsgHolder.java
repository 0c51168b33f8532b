/*
 * Builds and fills the row views for message lists: two abstract holder bases, several concrete
 * holders, factories that pick a holder for a message, and helpers that map a message to a layout
 * resource used as its view type. A list adapter first asks getChatMsgViewType or
 * getCommonMsgViewType for a type, then gets a holder from createChatViewHolder or
 * createViewHolder. It then calls createItemView once to inflate the row and cache child views,
 * and calls setItemValue and setItemListener on each bind. All four dispatchers branch on the same
 * msg.appid, protocoltype, protocolid and content-class fields, so a new message kind usually
 * needs a matching branch in each. The static text helpers at the end set text size, links,
 * underline and highlight spans on any TextView.
 */
package com.sellelor.uc.activity.msgmgr;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.BBSMsgHolder;
import com.sellelor.uc.activity.chat.BBSShareMsgHolder;
import com.sellelor.uc.activity.chat.CloudFileHolder;
import com.sellelor.uc.activity.chat.CloudFileNoticeHolder;
import com.sellelor.uc.activity.chat.CodeMsgHolder;
import com.sellelor.uc.activity.chat.ConfReportMsgHolder;
import com.sellelor.uc.activity.chat.ConfSystemNotifyHolder;
import com.sellelor.uc.activity.chat.DyEmojiMsgHolder;
import com.sellelor.uc.activity.chat.HybirdTextMsgHolder;
import com.sellelor.uc.activity.chat.ImageDownloadedMsgHolder;
import com.sellelor.uc.activity.chat.ImageMsgHolder;
import com.sellelor.uc.activity.chat.LinkShareTextMsgHolder;
import com.sellelor.uc.activity.chat.MeetingRecordHolder;
import com.sellelor.uc.activity.chat.MsgEventListener;
import com.sellelor.uc.activity.chat.MultiMessageHolder;
import com.sellelor.uc.activity.chat.ReportMsgHolder;
import com.sellelor.uc.activity.chat.TextMsgHolder;
import com.sellelor.uc.activity.chat.VideoMsgHolder;
import com.sellelor.uc.activity.chat.VoiceMsgHolder;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.base.widget.EmojiTextView;
import com.sellelor.uc.biz.msgmgr.ComplexViewEngine;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.MessageHelper;
import com.sellelor.uc.biz.settings.AppInfo;
import com.sellelor.uc.biz.settings.AppInfoMgr;
import com.sellelor.uc.thrift.APIFileContent;
import com.sellelor.uc.thrift.APIFileDetailType;
import com.sellelor.uc.thrift.APIMessageId;
import com.sellelor.uc.thrift.APIMessageType;
import com.sellelor.uc.thrift.APITextContent;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.AudioChatMessageId;
import com.sellelor.uc.thrift.CalendarMessageType;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.ClientGuideMessageId;
import com.sellelor.uc.thrift.ClientUpdateProtoMessageId;
import com.sellelor.uc.thrift.CloudFileContent;
import com.sellelor.uc.thrift.CloudFileMessageId;
import com.sellelor.uc.thrift.CodeCreateContent;
import com.sellelor.uc.thrift.CommentCreateContent;
import com.sellelor.uc.thrift.CompanyJoinContent;
import com.sellelor.uc.thrift.ConfChatMessageId;
import com.sellelor.uc.thrift.ConfMessageType;
import com.sellelor.uc.thrift.ConfShareMessageId;
import com.sellelor.uc.thrift.ConfSummaryContent;
import com.sellelor.uc.thrift.ConfUploadContent;
import com.sellelor.uc.thrift.CustomContent;
import com.sellelor.uc.thrift.DeptDeleteContent;
import com.sellelor.uc.thrift.DeptParentChangeContent;
import com.sellelor.uc.thrift.DeptTransferConfirmContent;
import com.sellelor.uc.thrift.DeptTransferContent;
import com.sellelor.uc.thrift.DeptUpdateContent;
import com.sellelor.uc.thrift.DocumentContent;
import com.sellelor.uc.thrift.EmojiContent;
import com.sellelor.uc.thrift.EmployeeEntryConfirmContent;
import com.sellelor.uc.thrift.EmployeeEntryContent;
import com.sellelor.uc.thrift.EmployeeLeaveConfirmContent;
import com.sellelor.uc.thrift.EmployeeLeaveContent;
import com.sellelor.uc.thrift.EmployeeRightsChangeContent;
import com.sellelor.uc.thrift.FileTransmissionInviteContent;
import com.sellelor.uc.thrift.FileTransmissionMessageId;
import com.sellelor.uc.thrift.InstantConfInviteMessageId;
import com.sellelor.uc.thrift.LinkShareContent;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.MessageForwardContent;
import com.sellelor.uc.thrift.OrganizeProtoMessageId;
import com.sellelor.uc.thrift.OrganizeProtoMessageType;
import com.sellelor.uc.thrift.PositionUpdateContent;
import com.sellelor.uc.thrift.PwdExpireContent;
import com.sellelor.uc.thrift.PwdRuleUpdateMessageId;
import com.sellelor.uc.thrift.ReportContent;
import com.sellelor.uc.thrift.SummaryCreateContent;
import com.sellelor.uc.thrift.SystemMessageId;
import com.sellelor.uc.thrift.SystemProtoMessageType;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.TextContentType;

/**
 * 消息辅助器
 */
public class MsgHolder {
	/**
	 * Log tag passed to every LogUtil call in this class and its nested holders.
	 */
	private static final String TAG = MsgHolder.class.getSimpleName();

	/**
	 * Holds only static members and nested types, so instances are never created.
	 */
	private MsgHolder() {}

	/**
	 * 消息视图
	 */
	public static abstract class ViewHolder {
		/** 时间 */
		public CommonDateLineText msgTimeTV;
		/** 时间线 */
		public View msgTimeView;

		/**
		 * Inflates the row layout, caches its child views in this holder's fields and stores the
		 * holder as the view's tag. setItemValue relies on those fields, so this must run first.
		 */
		public abstract View createItemView(LayoutInflater inflater, Message msg);

		/**
		 * Writes the message's data into the views cached by createItemView. It can run many times
		 * on one holder as the row is reused.
		 */
		public abstract void setItemValue(Context context, Message msg);
	}

	/**
	 * Base for chat-bubble rows. Subclasses assign whichever of these shared fields their layout
	 * has and leave the rest null. setItemValue and setItemListener here null-check every field,
	 * so a layout without a time, avatar or unread view still binds.
	 */
	public static abstract class ChatViewHolder {
		/** 时间标签 */
		public CommonDateLineText msgTimeTV;
		/** 已读未读标签 */
		public TextView unreadsTV;
		/** 角色标签区域 */
		public View msgFromArea;
		/** 原消息时间、来源时间、来源名称 */
		public TextView originMsgTimeTV, fromTimeTV, fromNameTV;
		/** 消息内容区域 */
		public View msgContentArea;
		/** 用户头像、用户状态 */
		public ImageView msgAvatarImg, userStatusImg;
		/** 已读未读显示方式 */
		public int unreadFlag = 0;

		/**
		 * Modes for the read-state label, accepted by setShowUnreadFlag. NONE hides the label,
		 * SINGLE shows a plain read or unread text, and GROUP shows an unread count that can be
		 * clicked.
		 */
		public static final int UNREAD_FLAG_NONE = 0;
		public static final int UNREAD_FLAG_SINGLE = 1;
		public static final int UNREAD_FLAG_GROUP = 2;

		/** 未启用选择功能 */
		public static final int CHOOSE_NONE = 10;
		/** 已被选择，选中状态 */
		public static final int CHOOSE_SELECTED = 11;
		/** 没有被选择，非选中状态 */
		public static final int CHOOSE_UNSELECTED = 12;

		/** 复选框区域 */
		protected ViewGroup checkboxArea;

		/**
		 * Values outside NONE..GROUP are ignored and the previous mode stays. For example, passing
		 * 3 leaves unreadFlag unchanged.
		 */
		public void setShowUnreadFlag(int unreadFlag) {
			if (unreadFlag < UNREAD_FLAG_NONE || unreadFlag > UNREAD_FLAG_GROUP) {
				return;
			}

			this.unreadFlag = unreadFlag;
		}

		/**
		 * Subclasses call this from createItemView. If the layout has no common_checkbox_ll,
		 * checkboxArea stays null and the checkbox step in setItemValue is skipped.
		 */
		protected void bindCheckboxArea(View convertView) {
			checkboxArea = (ViewGroup) convertView.findViewById(R.id.common_checkbox_ll);
		}

		/**
		 * Shared binding that subclasses call through super before their own content. It sets the
		 * time line, the italic sender time, the avatar or app icon, the read state for your own
		 * messages, and the selection box. checkFlag is optional: only its first element is read,
		 * as one of the CHOOSE_* codes boxed as an Integer.
		 */
		public void setItemValue(Context context, Message msg, boolean isSelf, Object... checkFlag) {
			/**
			 * 时间标签
			 */
			if (null != msgTimeTV) {
				// Chat-style time for the date line above the bubble. NoticeMsgHolder and
				// DocumentUploadHolder write this view again with the same formatter.
				String timestapStr = DateUtil.formatChatMsgTime(context, msg.timestamp);
				msgTimeTV.setText(timestapStr);
			}

			/**
			 * 角色标签区域
			 */
			if (fromTimeTV != null) {
				// The true argument and the current typeface are passed on, so only the italic
				// style is added to the existing font family.
				String timeFlag = DateUtil.getTimeString(msg.timestamp, true, context);
				fromTimeTV.setText(timeFlag);
				fromTimeTV.setTypeface(fromTimeTV.getTypeface(), Typeface.ITALIC);
			}

			/**
			 * 用户角色
			 */
			if (msgFromArea != null) {
				// Clears the name first, so a recycled row never shows the previous sender while
				// the contact lookup fills it in.
				msgFromArea.setVisibility(View.VISIBLE);
				if (fromNameTV != null) {
					fromNameTV.setText("");
				}
				// Messages from the API app get the app's avatar through ComplexViewEngine. Other
				// senders get the contact's avatar and name, but only for incoming rows; your own
				// rows keep an empty name.
				if (msg.appid == AppId.AppAPI.getValue() && msgAvatarImg != null) {
					ComplexViewEngine.setAppMsgAvatar(msg, msgAvatarImg);
				} else if (!isSelf) {
					AvatarUtil.setContacterInfo(msgAvatarImg, fromNameTV, msg.from.userID);
				}
			} else if (msgAvatarImg != null) {
				if (msg.appid == AppId.AppAPI.getValue()) {
					ComplexViewEngine.setAppMsgAvatar(msg, msgAvatarImg);
				} else {
					AvatarUtil.setContacterAvatar(msgAvatarImg, msg.from.userID);
				}
			}
			/**
			 * 历史未读消息人数
			 */
			if (isSelf) {
				// Read state is shown only on your own messages, because only those have a
				// recipient count to report.
				showUnreadCount(context, msg);
			}
			/**
			 * 复选框
			 */
			if (checkboxArea != null && checkFlag.length > 0) {
				// A non-Integer first element would fail at this cast. The codes are compared one
				// by one, and any other value leaves the box as it was.
				int chooseState = (Integer) checkFlag[0];
				if (chooseState == CHOOSE_NONE) {
					checkboxArea.setVisibility(View.GONE);
				} else if (chooseState == CHOOSE_SELECTED) {
					checkboxArea.setVisibility(View.VISIBLE);
					// The first child of the checkbox area is the indicator whose background is
					// swapped between the checked and unchecked drawables.
					checkboxArea.getChildAt(0).setBackgroundResource(R.drawable.app_radio_checked);
				} else if (chooseState == CHOOSE_UNSELECTED) {
					checkboxArea.setVisibility(View.VISIBLE);
					checkboxArea.getChildAt(0).setBackgroundResource(R.drawable.app_radio_not_checked_2);
				}
			}
		}

		/**
		 * Decides whether and how the read-state label appears. It is hidden for unsent messages
		 * and negative counts. At zero it shows a "read" text. Above zero it shows either a plain
		 * "unread" text or a count, depending on unreadFlag.
		 */
		public void showUnreadCount(Context context, Message msg) {
			if ((unreadsTV == null) || (context == null) || (unreadFlag == UNREAD_FLAG_NONE)) {
				return;
			}

			// The label is hidden before the checks below, so every early return leaves it hidden
			// rather than showing a stale value from a reused row.
			unreadsTV.setVisibility(View.GONE);

			if (!msg.isSended()) {
				return;
			}

			int unreadCount = msg.unReadCount;
			// A negative count is not shown, so the label stays hidden.
			if (unreadCount < 0) {
				return;
			}

			unreadsTV.setVisibility(View.VISIBLE);

			// Zero unread recipients means everyone has read it, so the label uses the normal
			// content color.
			if (unreadCount == 0) {
				// 已读
				unreadsTV.setText(context.getString(R.string.msg_readed));
				unreadsTV.setTextColor(context.getResources().getColor(R.color.common_msg_content_color));
				return;
			}

			// 未读
			unreadsTV.setTextColor(context.getResources().getColor(R.color.doc_review_size_color));

			// SINGLE shows a fixed unread text. GROUP formats the count: with unReadCount 3,
			// msg_multi_unread_count is formatted with 3.
			if (unreadFlag == UNREAD_FLAG_SINGLE) {
				unreadsTV.setText(context.getString(R.string.msg_unread));
			} else {
				String unreadFormatStr = context.getString(R.string.msg_multi_unread_count);
				unreadsTV.setText(String.format(unreadFormatStr, unreadCount));
			}
		}

		/**
		 * Wires avatar click and long-click to the listener using the sender's user id, and makes
		 * the read-state label open the unread list. Subclasses add their own content-area
		 * listeners around this call.
		 */
		public void setItemListener(final Message msg, final MsgEventListener listener) {
			if (msgAvatarImg != null) {
				msgAvatarImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						listener.onAvatarClick(msg.from.userID);
					}
				});

				msgAvatarImg.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						listener.onAvatarLongClick(msg.from.userID);
						return true;
					}
				});
			}

			if (unreadsTV != null) {
				unreadsTV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tap is rechecked at click time against the current message state. It
						// only reaches onUnreadClick for sent group messages that still have
						// unread recipients.
						if (msg.isSended() && (msg.unReadCount > 0) && unreadFlag == UNREAD_FLAG_GROUP) {
							listener.onUnreadClick(msg);
						}
					}
				});
			}
		}

		/**
		 * Unlike ViewHolder, the chat version also receives isSelf, so subclasses can choose a
		 * send or receive layout.
		 */
		public abstract View createItemView(LayoutInflater inflater, Message msg, boolean isSelf);

		// 发送消息前回调
		public void handleSendStart() {}

		// 发送消息完成后回调
		public void handleSendEnd(int sendResult) {}

		// 发送消息过程中回调
		public void handleSendProgress(int percent) {}
	}

	/**
	 * CreateViewHolder
	 */
	public static ViewHolder createViewHolder(Message msg) {
		// Factory for non-chat notification rows. It returns null when the appid or protocol pair
		// has no holder, for example the PC install guide, an organization message of another
		// protocoltype, or any appid not listed.
		ViewHolder holder = null;
		// 会议消息
		if (msg.appid == AppId.AppMeeting.getValue())
		{
			holder = new ConfMsgHolder();
		}
		else if (msg.appid == AppId.AppNotify.getValue()) // 系统通知消息
		{
			// System notifications need both protocoltype and protocolid to match. A matching type
			// with a different id leaves holder null.
			if (msg.protocoltype == SystemProtoMessageType.SystemWelcome.getValue()
					&& msg.protocolid == SystemMessageId.DefaultId.getValue())
			{
				holder = new SystemWelcomeMsgHolder();
			}
			else if (msg.protocoltype == SystemProtoMessageType.ClientUpdate.getValue()
					&& msg.protocolid == ClientUpdateProtoMessageId.AndroidType.getValue())
			{
				holder = new SystemUpdateMsgHolder();
			}
			else if (msg.protocoltype == SystemProtoMessageType.clientInstallGuide.getValue()
					&& msg.protocolid == ClientGuideMessageId.PCClientGuide.getValue())
			{
				// PC客户端引导消息没有对应的视图
			}
			else if (msg.protocoltype == SystemProtoMessageType.PwdRuleUpdate.getValue()
					&& msg.protocolid == PwdRuleUpdateMessageId.OutOfDateType.getValue())
			{
				holder = new PwdRuleUpdateMsgHolder();
			}
		}
		else if (msg.appid == AppId.AppOrganization.getValue()) // 组织消息
		{
			// Organization messages are accepted only for OrganizeType. The protocolid is then
			// dispatched inside OrganizeMsgHolder.setItemValue.
			if (msg.protocoltype == OrganizeProtoMessageType.OrganizeType.getValue())
			{
				holder = new OrganizeMsgHolder();
			}
		}
		else if (msg.appid == AppId.AppCalendar.getValue())
		{
			// Calendar messages use the nested ConfShareMsgHolder below, not the chat-package
			// class of the same name that createChatViewHolder uses.
			holder = new ConfShareMsgHolder();
		}

		// Callers must handle null, since several branches above assign nothing.
		return holder;
	}

	/**
	 * 会议消息
	 */
	public static class ConfMsgHolder extends ViewHolder {
		/** 消息内容、消息详情图标 */
		public TextView msgContentTV;
		public ImageView msgDetailIV;

		@Override
		public View createItemView(LayoutInflater inflater, Message msg) {
			// Inflated with no parent, so the inflater returns the layout's root view and the
			// root's layout parameters come from the list when it attaches the row.
			View convertView = inflater.inflate(R.layout.msg_conf_item, null);
			// 时间标签
			msgTimeTV = (CommonDateLineText) convertView.findViewById(R.id.common_time_line_view);
			// 消息内容
			msgContentTV = (TextView) convertView.findViewById(R.id.common_msg_content_tv);
			// 详情图标
			msgDetailIV = (ImageView) convertView.findViewById(R.id.common_msg_detail_iv);

			// Storing the holder as the tag lets the adapter get it back from a recycled view
			// instead of looking up the children again.
			convertView.setTag(this);
			return convertView;
		}

		@Override
		public void setItemValue(Context context, Message msg) {
			// The description text comes entirely from MessageHelper. Conference rows are always
			// marked clickable, so the detail icon is always shown.
			String contentDesc = MessageHelper.getConfMsgDesc(context, msg);
			setContentForConfMsg(contentDesc, true);
		}

		/**
		 * @param contentDesc 消息内容
		 * @param isClickable 消息是否可点击
		 */
		private void setContentForConfMsg(String contentDesc, boolean isClickable) {
			// Sets the text and toggles the detail arrow together, so the arrow never stays
			// visible on a row that is bound as not clickable.
			msgContentTV.setText(contentDesc);
			if (isClickable) {
				msgDetailIV.setVisibility(View.VISIBLE);
			} else {
				msgDetailIV.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 系统欢迎消息
	 */
	public static class SystemWelcomeMsgHolder extends ViewHolder {
		public TextView msgContentTV;
		public ImageView msgImageIV;

		@Override
		public View createItemView(LayoutInflater inflater, Message msg) {
			// Unlike the other notification holders, the welcome row forces its date line visible
			// at creation.
			View convertView = inflater.inflate(R.layout.msg_system_welcome, null);
			msgTimeTV = (CommonDateLineText) convertView.findViewById(R.id.common_time_line_view);
			msgContentTV = (TextView) convertView.findViewById(R.id.common_msg_content_tv);

			msgTimeTV.setVisibility(View.VISIBLE);
			if (null != msgTimeView)
				msgTimeView.setVisibility(View.VISIBLE);

			convertView.setTag(this);
			return convertView;
		}

		@Override
		public void setItemValue(Context context, Message msg) {
			// Uses the common-message time format rather than the chat format used in chat rows.
			msgTimeTV.setText(DateUtil.formatCommonMsgTime(context, msg.timestamp));
		}
	}

	/**
	 * 系统更新消息
	 */
	public static class SystemUpdateMsgHolder extends ViewHolder {
		public TextView msgContentTV;

		@Override
		public View createItemView(LayoutInflater inflater, Message msg) {
			return null;
		}

		@Override
		public void setItemValue(Context context, Message msg) {
		}
	}

	/**
	 * 口令更新消息
	 */
	public static class PwdRuleUpdateMsgHolder extends ViewHolder {
		public TextView msgContentTV;

		@Override
		public View createItemView(LayoutInflater inflater, Message msg) {
			View convertView = inflater.inflate(R.layout.msg_organize_item, null);
			// 时间标签
			msgTimeTV = (CommonDateLineText) convertView.findViewById(R.id.common_time_line_view);
			// 消息内容
			msgContentTV = (TextView) convertView.findViewById(R.id.common_msg_content_tv);

			convertView.setTag(this);
			return convertView;
		}

		@Override
		public void setItemValue(Context context, Message msg) {

			// The content is cast without a type check, so the factory must only route
			// PwdRuleUpdate/OutOfDateType messages here. dueDays of 0 or less shows the expired
			// text. dueDays 3 formats msg_system_pwd_expire_title with 3.
			PwdExpireContent pwdExpireContent = (PwdExpireContent) msg.content;
			if (pwdExpireContent.dueDays <= 0) {
				msgContentTV.setText(context.getString(R.string.msg_system_pwd_expired));
			} else {
				msgContentTV.setText(String.format(context.getString(R.string.msg_system_pwd_expire_title), pwdExpireContent.dueDays));
			}
		}
	}

	/**
	 * 协作消息
	 */
	public static class ConfShareMsgHolder extends ViewHolder {
		// 消息内容
		public TextView msgContentTV;

		@Override
		public View createItemView(LayoutInflater inflater, Message msg) {
			View convertView = inflater.inflate(R.layout.msg_calendarshare_item, null);
			// 时间标签
			msgTimeTV = (CommonDateLineText) convertView.findViewById(R.id.common_time_line_view);
			// 消息内容
			msgContentTV = (TextView) convertView.findViewById(R.id.common_msg_content_tv);

			convertView.setTag(this);
			return convertView;
		}

		@Override
		public void setItemValue(Context context, Message msg) {
			// Builds one sentence for a calendar-share event. It records in nickArray which user
			// id the inserted name belongs to, so createContacterSpannable can turn that name into
			// a contact link.
			int myUserId = MyApplication.getInstance().getAppUserId();
			String message = null;
			String userName = MessageHelper.getContacterNameById(msg.from.userID);
			// Create and cancel events have two wordings. When you are the sender, the text names
			// the recipient (msg.to). Otherwise it names the sender.
			boolean isMyMsg = myUserId == msg.from.userID;

			// Capacity 1, because each branch inserts exactly one user id and name pair.
			SparseArray<String> nickArray = new SparseArray<String>(1);
			if (msg.protocolid == ConfShareMessageId.ConfShareCreate.getValue()) {
				if (isMyMsg)
				{
					String nickName = MessageHelper.getContacterNameById(msg.to.userID);
					message = String.format(context.getString(R.string.msg_confshare_grantor_create_msg), nickName);
					nickArray.put(msg.to.userID, nickName);

				}
				else
				{
					message = String.format(context.getString(R.string.msg_confshare_grantee_create_msg), userName);
					nickArray.put(msg.from.userID, userName);
				}
			} else if (msg.protocolid == ConfShareMessageId.ConfShareCancel.getValue()) {
				if (isMyMsg)
				{
					String nickName = MessageHelper.getContacterNameById(msg.to.userID);
					message = String.format(context.getString(R.string.msg_confshare_grantor_cancel_msg), nickName);
					nickArray.put(msg.to.userID, nickName);
				}
				else
				{
					message = String.format(context.getString(R.string.msg_confshare_grantee_cancel_msg), userName);
					nickArray.put(msg.from.userID, userName);
				}
			} else if (msg.protocolid == ConfShareMessageId.ConfShareGrantorLeave.getValue()) {
				// All the remaining event kinds name the sender only, whoever is viewing.
				message = String.format(context.getString(R.string.msg_confshare_grantor_leave_msg), userName);
				nickArray.put(msg.from.userID, userName);
			} else if (msg.protocolid == ConfShareMessageId.ConfShareGrantorDisable.getValue()) {
				message = String.format(context.getString(R.string.msg_confshare_grantor_disable_msg), userName);
				nickArray.put(msg.from.userID, userName);
			} else if (msg.protocolid == ConfShareMessageId.ConfShareGranteeDisable.getValue()) {
				message = String.format(context.getString(R.string.msg_confshare_grantee_disable_msg), userName);
				nickArray.put(msg.from.userID, userName);
			} else if (msg.protocolid == ConfShareMessageId.ConfShareGranteeLeave.getValue()) {
				message = String.format(context.getString(R.string.msg_confshare_grantee_leave_msg), userName);
				nickArray.put(msg.from.userID, userName);
			} else if (msg.protocolid == ConfShareMessageId.ConfShareGranteeTransfer.getValue()) {
				message = String.format(context.getString(R.string.msg_confshare_grantee_transfer_msg), userName);
				nickArray.put(msg.from.userID, userName);
			}

			// LinkMovementMethod is needed for the contact spans to respond to taps. Without it
			// the link text renders but does nothing.
			msgContentTV.setText(StringUtil.createContacterSpannable(message, nickArray));
			msgContentTV.setMovementMethod(LinkMovementMethod.getInstance());
			// The array is local and already used by the call above, so clearing it only drops its
			// references.
			nickArray.clear();
		}
	}

	/**
	 * 组织消息
	 */
	public static class OrganizeMsgHolder extends ViewHolder {
		public TextView msgContentTV;

		@Override
		public View createItemView(LayoutInflater inflater, Message msg) {
			View convertView = inflater.inflate(R.layout.msg_organize_item, null);
			// 时间标签
			msgTimeTV = (CommonDateLineText) convertView.findViewById(R.id.common_time_line_view);
			// 消息内容
			msgContentTV = (TextView) convertView.findViewById(R.id.common_msg_content_tv);

			convertView.setTag(this);
			return convertView;
		}

		@Override
		public void setItemValue(Context context, Message msg) {
			// Each protocolid casts msg.content to its own content class and formats one string.
			// Branches that mention a user also wrap that user's name in a URLSpan pointing at the
			// contact, so the row links to the person.
			if (msg.protocolid == OrganizeProtoMessageId.DeptTransfer.getValue())
			{
				DeptTransferContent deptTransfer = (DeptTransferContent) msg.content;
				msgContentTV.setText(String.format(context.getString(R.string.msg_org_dept_transfer_msg), deptTransfer.dept_name));
			}
			else if (msg.protocolid == OrganizeProtoMessageId.DeptUpdate.getValue())
			{
				DeptUpdateContent deptUpdate = (DeptUpdateContent) msg.content;
				msgContentTV.setText(String.format(context.getString(R.string.msg_org_dept_update_msg), deptUpdate.new_dept_name));
			}
			else if (msg.protocolid == OrganizeProtoMessageId.PositionUpdate.getValue())
			{
				PositionUpdateContent positionUpdate = (PositionUpdateContent) msg.content;
				msgContentTV.setText(String.format(context.getString(R.string.msg_org_position_update_msg), positionUpdate.dept_name, positionUpdate.new_position));
			}
			else if (msg.protocolid == OrganizeProtoMessageId.EmployeeEntry.getValue())
			{
				EmployeeEntryContent employeeEntry = (EmployeeEntryContent) msg.content;
				String content = String.format(context.getString(R.string.msg_org_employee_entry_msg), employeeEntry.user_name, employeeEntry.position);
				// The span covers the first occurrence of the user name in the formatted text. For
				// a 3-character name found at index 5, the link spans characters 5 to 8.
				int start = content.indexOf(employeeEntry.user_name);
				SpannableString str = new SpannableString(content);
				// The URL ends with the user id. The span hands it to whatever intent handler
				// matches the gnet scheme when tapped.
				String url = "gnet://com.sellelor.uc/contacter/" + employeeEntry.user_id;
				str.setSpan(new URLSpan(url), start, start + employeeEntry.user_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				LogUtil.d(TAG, "setItemValue->employeeEntry:%s", str.toString());
				msgContentTV.setText(str);
			}
			else if (msg.protocolid == OrganizeProtoMessageId.EmployeeLeave.getValue())
			{
				EmployeeLeaveContent employeeLeave = (EmployeeLeaveContent) msg.content;
				String content = String.format(context.getString(R.string.msg_org_employee_leave), employeeLeave.user_name, employeeLeave.dept_name);
				msgContentTV.setText(content);
			}
			else if (msg.protocolid == OrganizeProtoMessageId.CompanyJoin.getValue())
			{
				CompanyJoinContent companyJoin = (CompanyJoinContent) msg.content;
				String content = String.format(context.getString(R.string.msg_org_employee_added_ecosystem), companyJoin.user_name);
				int start = content.indexOf(companyJoin.user_name);
				SpannableString str = new SpannableString(content);
				String url = "gnet://com.sellelor.uc/contacter/" + companyJoin.user_id;
				str.setSpan(new URLSpan(url), start, start + companyJoin.user_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msgContentTV.setText(str);
			}
			else if (msg.protocolid == OrganizeProtoMessageId.DeptParentChange.getValue())
			{
				DeptParentChangeContent deptParentChange = (DeptParentChangeContent) msg.content;
				// getString with format arguments fills the template directly, which is the same
				// as String.format on the raw string.
				String contentMsg = context.getString(R.string.msg_org_dept_parent_changed, deptParentChange.dept_name, deptParentChange.old_dept_name, deptParentChange.new_dept_name);
				msgContentTV.setText(contentMsg);
			}
			else if (msg.protocolid == OrganizeProtoMessageId.EmployeeRightsUpdate.getValue())
			{
				EmployeeRightsChangeContent employeeRights = (EmployeeRightsChangeContent) msg.content;
				// Being appointed yourself gives a plain text naming the department. Another
				// person's appointment gives a linked name instead.
				if (employeeRights.user_id == MyApplication.getInstance().getAppUserId()) // 自己被任命
				{
					String message = String.format(context.getString(R.string.msg_org_dept_leader_msg), employeeRights.dept_name);
					msgContentTV.setText(message);
				}
				else
				// 其他人被任命
				{
					String message = String.format(context.getString(R.string.msg_org_dept_leader_change), employeeRights.user_name);
					int start = message.indexOf(employeeRights.user_name);
					SpannableString str = new SpannableString(message);
					String url = "gnet://com.sellelor.uc/contacter/" + employeeRights.user_id;
					str.setSpan(new URLSpan(url), start, start + employeeRights.user_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					msgContentTV.setText(str);
				}
			}
			else if (msg.protocolid == OrganizeProtoMessageId.DeptDelete.getValue())
			{
				DeptDeleteContent deptDelete = (DeptDeleteContent) msg.content;
				msgContentTV.setText(String.format(context.getString(R.string.msg_org_dept_delete_msg), deptDelete.dept_name));
			}

			else if (msg.protocolid == OrganizeProtoMessageId.DeptTransferConfirm.getValue())
			{
				DeptTransferConfirmContent deptTransferConfirm = (DeptTransferConfirmContent) msg.content;

				String message = String.format(context.getString(R.string.msg_org_employee_transfer_confirm), deptTransferConfirm.user_name);

				int start = message.indexOf(deptTransferConfirm.user_name);
				SpannableString str = new SpannableString(message);
				String url = "gnet://com.sellelor.uc/contacter/" + deptTransferConfirm.user_id;
				str.setSpan(new URLSpan(url), start, start + deptTransferConfirm.user_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msgContentTV.setText(str);
			}

			else if (msg.protocolid == OrganizeProtoMessageId.DeptTransferReject.getValue())
			{
				// Rejections reuse the confirm content class. Only the template string differs
				// from the confirm branch above.
				DeptTransferConfirmContent deptTransferReject = (DeptTransferConfirmContent) msg.content;
				String message = String.format(context.getString(R.string.msg_org_employee_transfer_reject), deptTransferReject.user_name);

				int start = message.indexOf(deptTransferReject.user_name);
				SpannableString str = new SpannableString(message);
				String url = "gnet://com.sellelor.uc/contacter/" + deptTransferReject.user_id;
				str.setSpan(new URLSpan(url), start, start + deptTransferReject.user_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msgContentTV.setText(str);
			}
			else if (msg.protocolid == OrganizeProtoMessageId.EmployeeEntryConfirm.getValue())
			{
				EmployeeEntryConfirmContent employeeEntryConfirm = (EmployeeEntryConfirmContent) msg.content;
				String message = String.format(context.getString(R.string.msg_org_employee_entry_confirm), employeeEntryConfirm.user_name);

				int start = message.indexOf(employeeEntryConfirm.user_name);
				SpannableString str = new SpannableString(message);
				String url = "gnet://com.sellelor.uc/contacter/" + employeeEntryConfirm.user_id;
				str.setSpan(new URLSpan(url), start, start + employeeEntryConfirm.user_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msgContentTV.setText(str);
			}
			else if (msg.protocolid == OrganizeProtoMessageId.EmployeeEntryReject.getValue())
			{
				EmployeeEntryConfirmContent employeeEntryReject = (EmployeeEntryConfirmContent) msg.content;
				String message = String.format(context.getString(R.string.msg_org_employee_entry_reject), employeeEntryReject.user_name);

				int start = message.indexOf(employeeEntryReject.user_name);
				SpannableString str = new SpannableString(message);
				String url = "gnet://com.sellelor.uc/contacter/" + employeeEntryReject.user_id;
				str.setSpan(new URLSpan(url), start, start + employeeEntryReject.user_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msgContentTV.setText(str);
			}
			else if (msg.protocolid == OrganizeProtoMessageId.EmployeeLeaveConfirm.getValue())
			{
				EmployeeLeaveConfirmContent employeeLeaveConfirm = (EmployeeLeaveConfirmContent) msg.content;

				String message = String.format(context.getString(R.string.msg_org_employee_leave_confirm), employeeLeaveConfirm.user_name);
				int start = message.indexOf(employeeLeaveConfirm.user_name);
				SpannableString str = new SpannableString(message);
				String url = "gnet://com.sellelor.uc/contacter/" + employeeLeaveConfirm.user_id;
				str.setSpan(new URLSpan(url), start, start + employeeLeaveConfirm.user_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msgContentTV.setText(str);
			}
			else if (msg.protocolid == OrganizeProtoMessageId.EmployeeLeaveReject.getValue())
			{
				EmployeeLeaveConfirmContent employeeLeaveReject = (EmployeeLeaveConfirmContent) msg.content;

				String message = String.format(context.getString(R.string.msg_org_employee_leave_reject), employeeLeaveReject.user_name);

				int start = message.indexOf(employeeLeaveReject.user_name);
				SpannableString str = new SpannableString(message);
				String url = "gnet://com.sellelor.uc/contacter/" + employeeLeaveReject.user_id;
				str.setSpan(new URLSpan(url), start, start + employeeLeaveReject.user_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				msgContentTV.setText(str);
			}
			// Set after every branch so the URLSpans added above can be tapped. It is also applied
			// to rows whose text has no spans.
			msgContentTV.setMovementMethod(LinkMovementMethod.getInstance());

		}
	}

	/**
	 * 评论消息
	 */
	public static class CommentsMsgHolder extends ChatViewHolder {
		public TextView cloudFileIcon;
		public EmojiTextView commentsTV;
		public ImageView fileIconIV;
		public TextView fileNameTV;
		public View line;

		@Override
		public View createItemView(LayoutInflater inflater, Message msg, boolean isSelf) {
			View convertView;
			// Own comments and received comments use mirrored layouts that share the same view
			// ids, so the lookups below work for both.
			if (isSelf) {
				convertView = inflater.inflate(R.layout.chat_comment_send_item, null);
			} else {
				convertView = inflater.inflate(R.layout.chat_comment_receive_item, null);
			}
			bindCheckboxArea(convertView);
			msgAvatarImg = (ImageView) convertView.findViewById(R.id.common_portrait_iv);
			commentsTV = (EmojiTextView) convertView.findViewById(R.id.chat_msg_content_tv);
			// 时间标签
			msgTimeTV = (CommonDateLineText) convertView.findViewById(R.id.common_time_line_view);
			msgContentArea = convertView.findViewById(R.id.chat_msg_content_area);
			msgFromArea = convertView.findViewById(R.id.chat_from_area);
			fromNameTV = (TextView) convertView.findViewById(R.id.chat_from_name_tv);
			fromTimeTV = (TextView) convertView.findViewById(R.id.chat_from_time_tv);
			fileNameTV = (TextView) convertView.findViewById(R.id.chat_file_name_tv);
			fileIconIV = (ImageView) convertView.findViewById(R.id.chat_file_icon);
			line = convertView.findViewById(R.id.line);
			cloudFileIcon = (TextView) convertView.findViewById(R.id.chat_cloud_file);

			convertView.setTag(this);
			return convertView;
		}

		@Override
		public void setItemValue(Context context, Message msg, boolean isSelf, Object... checkFlag) {
			// Shared avatar, time and checkbox binding runs first, then the comment body overrides
			// the text sizes.
			super.setItemValue(context, msg, isSelf, checkFlag);
			// Both the comment text and the file name follow the chat text size from
			// Constants.CHAT_TEXTSIZE_RESID.
			setCommonPropForText(context, commentsTV);
			setCommonPropForText(context, fileNameTV);
			if (msg.content instanceof CommentCreateContent) {
				CommentCreateContent commentContent = (CommentCreateContent) msg.content;
				// 云盘文件的评论显示云盘标识
				if (commentContent.cloudType == 1) {
					// cloudType 1 marks a comment on a cloud-drive file and shows the divider and
					// the cloud label. Any other value hides both.
					line.setVisibility(View.VISIBLE);
					cloudFileIcon.setVisibility(View.VISIBLE);
				} else {
					line.setVisibility(View.GONE);
					cloudFileIcon.setVisibility(View.GONE);
				}
				fileNameTV.setText(commentContent.getContentName());
				// The comment description is URL-decoded before display.
				commentsTV.setText(StringUtil.urlDecode(commentContent.getCommentDesc()));
				// Chooses the small file-type icon from the file name, which presumably goes by
				// its extension.
				AvatarUtil.setFileSmallIcon(fileIconIV, commentContent.contentName);
			} else {
				// Other content types leave the file and comment views with whatever a previous
				// bind put there.
				LogUtil.e(TAG, "the msg.content isn't belongs to CommentCreateContent, msg.content->%s", msg.content);
			}
		}

		@Override
		public void setItemListener(final Message msg, final MsgEventListener listener) {
			super.setItemListener(msg, listener);
			// A tap and a long-press on the bubble both go to the listener. Returning true on the
			// long-press consumes it, so no click follows.
			msgContentArea.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onMsgClick(view, msg);
				}
			});
			msgContentArea.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					listener.onMsgLongClick(msg);
					return true;
				}
			});
		}
	}

	/**
	 * 应用消息
	 */
	public static class ApplyMsgHolder extends ChatViewHolder {
		public TextView appName;
		public View contentBtn;
		public TextView msgContentTV;
		public View msgDetailRL;
		public TextView msgTitleTV;
		public View titleArea;

		@Override
		public View createItemView(LayoutInflater inflater, Message msg, boolean isSelf) {
			// App messages use one layout for both directions. The factory only routes incoming
			// API text here, since your own API text uses TextMsgHolder.
			View convertView = inflater.inflate(R.layout.msg_app_item, null);
			bindCheckboxArea(convertView);
			// 时间标签
			msgTimeTV = (CommonDateLineText) convertView.findViewById(R.id.common_time_line_view);
			msgContentArea = convertView.findViewById(R.id.chat_msg_content_area);
			msgTitleTV = (TextView) convertView.findViewById(R.id.appmsg_title_tv);
			msgContentTV = (TextView) convertView.findViewById(R.id.appmsg_content_tv);
			originMsgTimeTV = (TextView) convertView.findViewById(R.id.common_time_tv);
			msgDetailRL = convertView.findViewById(R.id.appmsg_detail_btn);
			msgAvatarImg = (ImageView) convertView.findViewById(R.id.common_portrait_iv);
			appName = (TextView) convertView.findViewById(R.id.common_app_name_tv);
			titleArea = convertView.findViewById(R.id.appmsg_title_area);
			// The title area and the second detail button start hidden. setItemValue decides which
			// detail entry, if any, to show.
			titleArea.setVisibility(View.GONE);
			originMsgTimeTV.setVisibility(View.VISIBLE);
			contentBtn = convertView.findViewById(R.id.appmsg_detail2_btn);
			contentBtn.setVisibility(View.GONE);

			convertView.setTag(this);
			return convertView;
		}

		@Override
		public void setItemValue(Context context, Message msg, boolean isSelf, Object... checkFlag) {
			// Sender area, avatar and checkbox are bound first. The app logo set further down then
			// replaces the avatar.
			super.setItemValue(context, msg, isSelf, checkFlag);
			if (originMsgTimeTV != null) {
				// The original message time is shown in italics beside the app name, in the same
				// style as fromTimeTV.
				originMsgTimeTV.setText(DateUtil.getTimeString(msg.timestamp, true, context));
				originMsgTimeTV.setTypeface(originMsgTimeTV.getTypeface(), Typeface.ITALIC);
			}
			// All three optional areas are reset on every bind, because a reused row may still
			// show them from an earlier message.
			titleArea.setVisibility(View.GONE);
			contentBtn.setVisibility(View.GONE);
			msgDetailRL.setVisibility(View.GONE);

			// A null content only logs an error, and the text views keep their previous values.
			APITextContent textContent = (APITextContent) msg.content;
			if (textContent == null) {
				LogUtil.e(TAG, "setItemValue->APITextContent is null");
			} else {
				// 有标题时在标题区域显示详情入口，否则在内容区域显示
				if (textContent.title != null && textContent.title.trim().length() > 0) {
					// With a non-blank title, the trimmed title is shown and the detail button
					// sits in the title area. For example, a title of "  Notice " is shown as
					// "Notice".
					msgTitleTV.setVisibility(View.VISIBLE);
					msgTitleTV.setText(textContent.title.trim());
					titleArea.setVisibility(View.VISIBLE);
					if (textContent.detailContent != null && textContent.detailContent.length() > 0) {
						msgDetailRL.setVisibility(View.VISIBLE);
					}
				} else {
					titleArea.setVisibility(View.GONE);
					// Without a title, the detail entry moves to contentBtn in the content area.
					// Either button appears only when detailContent is non-empty.
					if (textContent.detailContent != null && textContent.detailContent.length() > 0) {
						contentBtn.setVisibility(View.VISIBLE);
					}
				}
				msgContentTV.setText(textContent.content);
			}

			// The app's logo and name are looked up by the app id taken from the message. When no
			// AppInfo is found, the avatar and name keep their previous values.
			AppInfo appInfo = AppInfoMgr.getInstance().getAppInfo(ComplexViewEngine.getAppIdByMsg(msg));
			if (appInfo != null) {
				AvatarUtil.setAppAvatar(msgAvatarImg, appInfo.logoUrl);
				appName.setText(appInfo.name);
			}
		}

		@Override
		public void setItemListener(final Message msg, final MsgEventListener listener) {
			// Content-area listeners are set before super, but the two touch different views, so
			// the order does not change the outcome.
			msgContentArea.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onMsgClick(view, msg);
				}
			});
			msgContentArea.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					listener.onMsgLongClick(msg);
					return true;
				}
			});
			super.setItemListener(msg, listener);
		}
	}

	/**
	 * 会议纪要消息
	 */
	public static class SummaryHolder extends ChatViewHolder {
		public ImageView fileIcon;
		public TextView stateTV;
		public TextView subTitleTV;
		public TextView titleTV;

		@Override
		public View createItemView(LayoutInflater inflater, Message msg, boolean isSelf) {
			View convertView;
			// Send and receive summary layouts share ids. userStatusImg is cached here, but
			// setItemValue never writes it.
			if (isSelf) {
				convertView = inflater.inflate(R.layout.chat_summary_send_item, null);
			} else {
				convertView = inflater.inflate(R.layout.chat_summary_receive_item, null);
			}
			bindCheckboxArea(convertView);
			// 时间标签
			msgTimeTV = (CommonDateLineText) convertView.findViewById(R.id.common_time_line_view);
			msgAvatarImg = (ImageView) convertView.findViewById(R.id.common_portrait_iv);
			userStatusImg = (ImageView) convertView.findViewById(R.id.common_userstate_iv);
			msgContentArea = convertView.findViewById(R.id.chat_msg_content_area);
			fileIcon = (ImageView) convertView.findViewById(R.id.chat_file_icon);
			titleTV = (TextView) convertView.findViewById(R.id.chat_file_name_tv);
			subTitleTV = (TextView) convertView.findViewById(R.id.chat_file_size_tv);
			stateTV = (TextView) convertView.findViewById(R.id.chat_file_state_tv);
			msgFromArea = convertView.findViewById(R.id.chat_from_area);
			fromNameTV = (TextView) convertView.findViewById(R.id.chat_from_name_tv);
			fromTimeTV = (TextView) convertView.findViewById(R.id.chat_from_time_tv);

			convertView.setTag(this);
			return convertView;
		}

		@Override
		public void setItemValue(Context context, Message msg, boolean isSelf, Object... checkFlag) {
			super.setItemValue(context, msg, isSelf, checkFlag);
			// Only conference summary messages are bound. Anything else logs a warning after the
			// shared header is set and leaves the content views unchanged.
			if (msg.protocoltype != ConfMessageType.ConfSummaryMsg.getValue()) {
				LogUtil.w(TAG, "setItemValue->Invalid protocoltype: %d", msg.protocoltype);
				return;
			}
			if (msg.content == null) {
				LogUtil.w(TAG, "setItemView->Document upload msg, content is null, msg = %s", msg);
				return;
			}

			ConfSummaryContent summaryContent = (ConfSummaryContent) msg.content;
			// Summaries always use the text-file icon, whatever the file name.
			fileIcon.setImageResource(R.drawable.file_type_txt);
			// 会议名称为空时使用消息标题
			if (TextUtils.isEmpty(summaryContent.confName)) {
				// When the conference name is empty, the first element of the message title array
				// is written back into the content object. Later binds of the same message then
				// skip this lookup.
				String[] msgTitle = MessageHelper.getMsgTitle(context, msg);
				if (msgTitle != null && msgTitle.length >= 1) {
					summaryContent.confName = msgTitle[0];
				}
			}
			// The name is URL-decoded for display. The subtitle always shows the fixed
			// meeting-summary label rather than a size.
			titleTV.setText(StringUtil.urlDecode(summaryContent.confName));
			subTitleTV.setText(R.string.chatoption_meeting_summary_label);
		}

		@Override
		public void setItemListener(final Message msg, final MsgEventListener listener) {
			msgContentArea.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onMsgClick(view, msg);
				}
			});
			msgContentArea.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					listener.onMsgLongClick(msg);
					return true;
				}
			});
			super.setItemListener(msg, listener);
		}
	}

	/**
	 * 文档上传消息
	 */
	public static class DocumentUploadHolder extends ChatViewHolder {
		public ImageView fileIcon;
		public TextView fileNameTV;
		public TextView fileSizeTV;
		public TextView stateTV;

		@Override
		public View createItemView(LayoutInflater inflater, Message msg, boolean isSelf) {
			View convertView;
			if (isSelf) {
				convertView = inflater.inflate(R.layout.chat_doc_send_item, null);
			} else {
				convertView = inflater.inflate(R.layout.chat_doc_receive_item, null);
			}
			bindCheckboxArea(convertView);
			// 时间标签
			msgTimeTV = (CommonDateLineText) convertView.findViewById(R.id.common_time_line_view);
			msgAvatarImg = (ImageView) convertView.findViewById(R.id.common_portrait_iv);
			userStatusImg = (ImageView) convertView.findViewById(R.id.common_userstate_iv);
			msgContentArea = convertView.findViewById(R.id.chat_msg_content_area);
			fileIcon = (ImageView) convertView.findViewById(R.id.chat_file_icon);
			fileNameTV = (TextView) convertView.findViewById(R.id.chat_file_name_tv);
			fileSizeTV = (TextView) convertView.findViewById(R.id.chat_file_size_tv);
			stateTV = (TextView) convertView.findViewById(R.id.chat_file_state_tv);
			msgFromArea = convertView.findViewById(R.id.chat_from_area);
			fromNameTV = (TextView) convertView.findViewById(R.id.chat_from_name_tv);
			fromTimeTV = (TextView) convertView.findViewById(R.id.chat_from_time_tv);

			convertView.setTag(this);
			return convertView;
		}

		@Override
		public void setItemValue(Context context, Message msg, boolean isSelf, Object... checkFlag) {
			super.setItemValue(context, msg, isSelf, checkFlag);
			// Accepts document messages and API file messages. Anything else is left with only the
			// shared header bound.
			if (!msg.isDocumentMsg() && msg.protocolid != APIMessageId.File.getValue()) {
				LogUtil.w(TAG, "setItemView->Invalid document msg, %s", msg);
				return;
			}
			if (msg.content == null) {
				LogUtil.w(TAG, "setItemView->Invalid Document msg content null, msg = %s", msg);
				return;
			}

			// Branch order matters. API app files are checked first, then group and discussion
			// summaries, then normal-chat or DocumentContent documents, and conference uploads
			// last. A message matching an earlier test never reaches a later one.
			if (msg.appid == AppId.AppAPI.getValue() && msg.protocoltype == APIMessageType.AppMsg.getValue()) {
				// 应用文件消息
				APIFileContent fileContent = (APIFileContent) msg.content;
				// The time line is set again with the same chat formatter the base call used.
				msgTimeTV.setText(DateUtil.formatChatMsgTime(context, msg.timestamp));
				AvatarUtil.setFileIcon(fileIcon, fileContent.fileName);
				fileNameTV.setText(fileContent.fileName);
				// URL-type API files have no meaningful size, so fileSizeTV is left untouched for
				// them.
				if (fileContent.detailType != APIFileDetailType.URLType.getValue()) {
					fileSizeTV.setText(StringUtil.getFileLength(fileContent.fileSize, 2));
				}
				AppInfo appInfo = AppInfoMgr.getInstance().getAppInfo(ComplexViewEngine.getAppIdByMsg(msg));
				if (appInfo != null) {
					// For API files the sender name shown is the app's name, which replaces the
					// contact name the base binding may have set.
					fromNameTV.setText(appInfo.name);
				}
			} else if ((msg.protocoltype == ChatMessageType.DiscussionChat.getValue()
					|| msg.protocoltype == ChatMessageType.GroupChat.getValue())
					&& msg.content instanceof SummaryCreateContent) {
				// 群聊纪要
				SummaryCreateContent summaryContent = (SummaryCreateContent) msg.content;
				// Group or discussion summaries show the summary name and size from
				// SummaryCreateContent.
				AvatarUtil.setFileIcon(fileIcon, summaryContent.summary_name);
				fileNameTV.setText(summaryContent.summary_name);
				fileSizeTV.setText(StringUtil.getFileLength(summaryContent.size, 2));
			} else if (msg.protocoltype == ChatMessageType.NormalChat.getValue()
					|| msg.content instanceof DocumentContent) {
				// 单聊及群聊文档
				DocumentContent docContent = (DocumentContent) msg.content;
				// Reached for any normal-chat message or any DocumentContent. The content is cast
				// to DocumentContent for its name and size.
				AvatarUtil.setFileIcon(fileIcon, docContent.doc_name);
				fileNameTV.setText(docContent.doc_name);
				fileSizeTV.setText(StringUtil.getFileLength(docContent.size, 2));
			} else if (msg.appid == AppId.AppMeeting.getValue()
					&& msg.protocoltype == ConfMessageType.ConfUploadMsg.getValue()) {
				// 会议文档上传
				ConfUploadContent uploadContent = (ConfUploadContent) msg.content;
				// Conference document uploads read the name and size from ConfUploadContent.
				AvatarUtil.setFileIcon(fileIcon, uploadContent.doc_name);
				fileNameTV.setText(uploadContent.doc_name);
				fileSizeTV.setText(StringUtil.getFileLength(uploadContent.size, 2));
			}
		}

		@Override
		public void setItemListener(final Message msg, final MsgEventListener listener) {
			msgContentArea.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onMsgClick(view, msg);
				}
			});
			msgContentArea.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					listener.onMsgLongClick(msg);
					return true;
				}
			});
			super.setItemListener(msg, listener);
		}
	}

	/**
	 * 文件传输消息
	 */
	public static class FileTransportHolder extends ChatViewHolder {
		public View btnArea;
		public ImageView fileIcon;
		public TextView fileNameTV;
		public TextView fileSizeTV;
		public TextView stateTV;

		@Override
		public View createItemView(LayoutInflater inflater, Message msg, boolean isSelf) {
			// File-transfer rows always use the receive layout, whatever isSelf is. The layout has
			// no sender area, so only the avatar and time come from the base binding.
			View convertView = inflater.inflate(R.layout.chat_file_receive_item, null);
			bindCheckboxArea(convertView);
			// 时间标签
			msgTimeTV = (CommonDateLineText) convertView.findViewById(R.id.common_time_line_view);
			msgAvatarImg = (ImageView) convertView.findViewById(R.id.common_portrait_iv);
			userStatusImg = (ImageView) convertView.findViewById(R.id.common_userstate_iv);
			msgContentArea = convertView.findViewById(R.id.chat_msg_content_area);
			fileIcon = (ImageView) convertView.findViewById(R.id.chat_file_icon);
			fileNameTV = (TextView) convertView.findViewById(R.id.chat_file_name_tv);
			fileSizeTV = (TextView) convertView.findViewById(R.id.chat_file_size_tv);
			stateTV = (TextView) convertView.findViewById(R.id.chat_file_state_tv);
			btnArea = convertView.findViewById(R.id.chat_msg_btn_area);

			convertView.setTag(this);
			return convertView;
		}

		@Override
		public void setItemValue(Context context, Message msg, boolean isSelf, Object... checkFlag) {
			// Returns before the shared binding for anything but an invite, so such rows keep
			// whatever time, avatar and checkbox state a previous bind left.
			if (msg.protocolid != FileTransmissionMessageId.TransInvite.getValue()) {
				return;
			}
			if (msg.content == null) {
				LogUtil.w(TAG, "setItemView->TransportMsg, content is null, msg = %s", msg);
				return;
			}
			super.setItemValue(context, msg, isSelf, checkFlag);
			FileTransmissionInviteContent inviteContent = (FileTransmissionInviteContent) msg.content;
			// The avatar is always the sender's, set here again even for your own rows, where the
			// base binding only sets it when there is no sender area.
			AvatarUtil.setContacterAvatar(msgAvatarImg, msg.from.userID);
			AvatarUtil.setFileIcon(fileIcon, inviteContent.fileName);
			fileSizeTV.setText(StringUtil.getFileLength(inviteContent.fileSize, 2));
			fileNameTV.setText(inviteContent.fileName);
			// The transfer state is read from the file-transfer DAO by task id and sender id, then
			// narrowed to int and shown by setFTState.
			setFTState(context, (int) AppFactory.getFTDAO().queryFTState(inviteContent.taskId, msg.from.userID));
		}

		/** 按钮区域始终隐藏，只设置状态文本的可见性 */
		private void setHandleViewVisible(int btnVisibility, int progressVisibility, int stateVisibility) {
			btnArea.setVisibility(View.GONE);
			stateTV.setVisibility(stateVisibility);
		}

		private void setFTState(Context context, int state) {
			// Maps a stored transfer state 0..6 to a status text. The 0 and 8 arguments are
			// View.VISIBLE and View.GONE. Only the last argument is applied, and it is always 0
			// here, so the status text is always shown. For example, state 2 shows
			// chat_file_already_download_msg.
			switch (state) {
				case 0:
					setHandleViewVisible(0, 8, 0);
					stateTV.setText(context.getString(R.string.chat_file_already_nothandle_msg));
					break;
				case 1:
					setHandleViewVisible(8, 0, 0);
					stateTV.setText(context.getString(R.string.chat_file_already_downloading_msg));
					break;
				case 2:
					setHandleViewVisible(8, 8, 0);
					stateTV.setText(context.getString(R.string.chat_file_already_download_msg));
					break;
				case 3:
					setHandleViewVisible(8, 8, 0);
					stateTV.setText(context.getString(R.string.chat_file_already_cancel_msg));
					break;
				case 4:
					setHandleViewVisible(8, 8, 0);
					stateTV.setText(context.getString(R.string.chat_file_other_cancel_msg));
					break;
				case 5:
					setHandleViewVisible(8, 8, 0);
					stateTV.setText(context.getString(R.string.chat_file_download_fail_msg));
					break;
				case 6:
					setHandleViewVisible(8, 8, 0);
					stateTV.setText(context.getString(R.string.chat_file_receiveby_other_msg));
					break;
				// Unknown states leave the status text and its visibility as they were.
				default:
					break;
			}
		}

		@Override
		public void handleSendStart() {
			// Passing 8 as the last argument hides the status text while the transfer runs, and
			// the progress reported so far is reset to 0.
			setHandleViewVisible(8, 0, 8);
			handleSendProgress(0);
			super.handleSendStart();
		}

		@Override
		public void handleSendEnd(int sendResult) {
			// The result code is treated as a transfer state, so it must use the same 0..6 codes
			// that setFTState maps. The context comes from msgContentArea, so createItemView must
			// already have run.
			setFTState(msgContentArea.getContext(), sendResult);
		}

		@Override
		public void handleSendProgress(int percent) {
			LogUtil.v(TAG, "handleSendProgress->file, progress= %d", percent);
			// The percent is kept within 0..100 before being passed on: 150 becomes 100 and -5
			// becomes 0.
			super.handleSendProgress(Math.min(Math.max(percent, 0), 100));
		}

		@Override
		public void setItemListener(final Message msg, final MsgEventListener listener) {
			// One click listener object is created for the content area. The long-press listener
			// is separate and consumes the event.
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onMsgClick(view, msg);
				}
			};
			msgContentArea.setOnClickListener(clickListener);
			msgContentArea.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					listener.onMsgLongClick(msg);
					return true;
				}
			});
			super.setItemListener(msg, listener);
		}
	}

	/**
	 * 提示消息
	 */
	public static class NoticeMsgHolder extends ChatViewHolder {
		public TextView msgContentTV;

		@Override
		public View createItemView(LayoutInflater inflater, Message msg, boolean isSelf) {
			// Notice rows are centered text with no avatar. bindCheckboxArea is called, but
			// setItemValue below never runs the base binding that would update it.
			View convertView = inflater.inflate(R.layout.chat_notice_item, null);
			bindCheckboxArea(convertView);
			// 时间标签
			msgTimeTV = (CommonDateLineText) convertView.findViewById(R.id.common_time_line_view);
			msgContentTV = (TextView) convertView.findViewById(R.id.chat_msg_notice_tv);
			msgContentTV.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

			convertView.setTag(this);
			return convertView;
		}

		@Override
		public void setItemValue(Context context, Message msg, boolean isSelf, Object... checkFlag) {
			// The base setItemValue is not called, so only the time and text are set, with no
			// avatar, read state or checkbox handling.
			msgTimeTV.setText(DateUtil.formatChatMsgTime(context, msg.timestamp));
			String contentDesc = MessageHelper.getContentDesc(context, msg);
			String newMsgTypeStr = context.getString(R.string.uc_common_new_msg_type);
			// MessageHelper gives the description. A null result, or the generic "new message
			// type" text itself, falls back to that generic text.
			if (contentDesc != null && !newMsgTypeStr.equals(contentDesc)) {
				msgContentTV.setText(contentDesc);
				// A known description drops any click listener set by an earlier setItemListener
				// call on this view. Only the fallback text keeps a tap handler, unless
				// setItemListener runs after this bind.
				msgContentTV.setOnClickListener(null);
			} else {
				msgContentTV.setText(newMsgTypeStr);
			}
			// The movement method lets any link spans in the description respond to taps.
			msgContentTV.setMovementMethod(LinkMovementMethod.getInstance());
		}

		@Override
		public void setItemListener(final Message msg, final MsgEventListener listener) {
			super.setItemListener(msg, listener);
			// The whole notice text is clickable and reports the message to the listener.
			msgContentTV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onMsgClick(view, msg);
				}
			});
		}
	}

	/**
	 * CreateChatViewHolder
	 */
	public static ChatViewHolder createChatViewHolder(Message msg) {
		// Factory for chat-list holders. It branches on appid, then on content type or protocol
		// fields. Chat and conference-chat messages fall back to NoticeMsgHolder when nothing more
		// specific matches. Other apps can return null, for example an audio message other than a
		// recent call, or any appid not listed.
		ChatViewHolder holder = null;
		if (msg.appid == AppId.AppChat.getValue())
		{
			// Text, media and emoji types are taken from getChatContent(). The later checks test
			// msg.content directly, so their order decides which holder wins when both could
			// match.
			Object chatContentObj = msg.getChatContent();
			// TextContent of a type other than HybridText, PlainText or OAText leaves holder null
			// and ends up as a notice row.
			if (chatContentObj instanceof TextContent) {

				TextContent textContent = (TextContent) chatContentObj;
				if (textContent.getType() == TextContentType.HybridText.getValue()) {
					/** 即时消息超文本消息 */
					holder = new HybirdTextMsgHolder();
				} else if (textContent.getType() == TextContentType.PlainText.getValue()) {
					/** 即时消息文本消息 */
					holder = new TextMsgHolder();
				} else if (textContent.getType() == TextContentType.OAText.getValue()) {
					/** 论坛消息 */
					holder = new BBSMsgHolder();
				}
			} else if (chatContentObj instanceof MediaContent) {

				MediaContent mediaContent = (MediaContent) chatContentObj;
				if (mediaContent.getMedia_type() == ChatMediaType.MediaTypeAudio) {
					/** 即时消息音频消息 */
					holder = new VoiceMsgHolder();
				} else if (mediaContent.getMedia_type() == ChatMediaType.MediaTypeImage) {
					/** 即时消息图片消息 */
					holder = new ImageMsgHolder();
				} else if (mediaContent.getMedia_type() == ChatMediaType.MediaTypeVideo) {
					/** 即时消息视频消息 */
					holder = new VideoMsgHolder();
				} else if (mediaContent.getMedia_type() == ChatMediaType.MediaTypeMeetingRecord) {
					/** 即时消息会议录制消息 */
					holder = new MeetingRecordHolder();
				}
			} else if (chatContentObj instanceof EmojiContent) {
				/** 即时消息动态表情 */
				holder = new DyEmojiMsgHolder();
			} else if (msg.content instanceof SummaryCreateContent) {
				/** 即时消息会议纪要消息 */
				holder = new DocumentUploadHolder();
			} else if (msg.content instanceof DocumentContent) {
				/** 即时消息共享文件消息 */
				holder = new DocumentUploadHolder();
			} else if (msg.content instanceof CommentCreateContent) {
				/** 即时消息评论消息 */
				holder = new CommentsMsgHolder();
			} else if (msg.content instanceof CodeCreateContent) {
                /** 即时消息代码片段消息 */
                holder = new CodeMsgHolder();
            } else if (msg.content instanceof CloudFileContent) {
				/** 即时消息云盘文件消息 */
				if (msg.protocolid == com.sellelor.uc.thrift.CloudFileMessageId.CloudFileCreate.getValue()) {
					// Create and update events, and any unlisted cloud-file protocol id, use the
					// full file card. Move, rename and delete events use the short notice layout.
					holder = new CloudFileHolder();
				} else if (msg.protocolid == com.sellelor.uc.thrift.CloudFileMessageId.CloudFileUpdate.getValue()) {
					holder = new CloudFileHolder();
				} else if (msg.protocolid == com.sellelor.uc.thrift.CloudFileMessageId.CloudFileMove.getValue()) {
					holder = new CloudFileNoticeHolder();
				} else if (msg.protocolid == com.sellelor.uc.thrift.CloudFileMessageId.CloudFileRename.getValue()) {
					holder = new CloudFileNoticeHolder();
				} else if (msg.protocolid == com.sellelor.uc.thrift.CloudFileMessageId.CloudFileDel.getValue()) {
					holder = new CloudFileNoticeHolder();
				} else {
					holder = new CloudFileHolder();
				}

			} else if (msg.content instanceof LinkShareContent) {
				/** 即时消息网页分享消息 */
				holder = new LinkShareTextMsgHolder();
			} else if (msg.content instanceof ReportContent) {
				/** 即时消息报告消息 */
				holder = new ReportMsgHolder();
			} else if (msg.content instanceof MessageForwardContent) {
				/** 即时消息合并转发消息 */
				holder = new MultiMessageHolder();
			} else if ((msg.content instanceof CustomContent) && ((CustomContent) msg.content).appId == 10488557L) {
				/** 论坛分享消息 */
				holder = new BBSShareMsgHolder();
			}

			/** 默认提示消息 */
			/** 这个必须是最后处理的一个消息类型 */
			if (holder == null) {
				// Set after all the checks above, so any chat message that nothing matched still
				// gets a row.
				holder = new NoticeMsgHolder();
			}
		}
		else if (msg.appid == AppId.AppMeeting.getValue())
		{
			if (msg.protocoltype == ConfMessageType.ConfChatMsg.getValue())
			{
				/**
				 * 会议即时消息
				 */
				if (msg.protocolid == ConfChatMessageId.TextType.getValue()) {
					/** 会议文本消息 */
					TextContent textContent = (TextContent) msg.getChatContent();
					// The chat content is cast to TextContent. An OAText type here matches neither
					// branch, so it becomes a notice row.
					if (textContent.getType() == TextContentType.HybridText.getValue()) {
						holder = new HybirdTextMsgHolder();
					} else if (textContent.getType() == TextContentType.PlainText.getValue()) {
						holder = new TextMsgHolder();
					}

				} else if (msg.protocolid == ConfChatMessageId.MediaType.getValue()) {
					/** 会议多媒体消息 */
					MediaContent mediaContent = (MediaContent) msg.getChatContent();
					if (mediaContent == null)
					{
						// Conference media with no content returns an image holder at once,
						// skipping the notice fallback below.
						return new ImageMsgHolder();
					}
					else
					{
						if (mediaContent.getMedia_type() == ChatMediaType.MediaTypeAudio) {
							holder = new VoiceMsgHolder();
						} else if (mediaContent.getMedia_type() == ChatMediaType.MediaTypeImage) {
							holder = new ImageMsgHolder();
						} else if (mediaContent.getMedia_type() == ChatMediaType.MediaTypeVideo) {
							/** 会议视频消息 */
							holder = new VideoMsgHolder();
						} else if (mediaContent.getMedia_type() == ChatMediaType.MediaTypeMeetingRecord) {
							/** 会议录制消息 */
							holder = new MeetingRecordHolder();
						}
					}
				} else if (msg.protocolid == ConfChatMessageId.RevocationMsg.getValue()) {
					/** 会议撤回消息 */
					holder = new NoticeMsgHolder();
				} else if (msg.protocolid == ConfChatMessageId.EmojiMsg.getValue()) {
					/** 会议动态表情 */
					holder = new DyEmojiMsgHolder();
				} else if (msg.protocolid == ConfChatMessageId.CloudFileCreate.getValue()) {
					/** 会议云盘消息 */
					holder = new CloudFileHolder();
				} else if (msg.protocolid == ConfChatMessageId.LinkShareMsg.getValue()) {
					/** 会议网页分享消息 */
					holder = new LinkShareTextMsgHolder();
				} else if (msg.protocolid == ConfChatMessageId.SystemNotify.getValue()) {
					/** 会议系统通知消息 */
					holder = new ConfSystemNotifyHolder();
				} else if (msg.protocolid == ConfChatMessageId.MessageForward.getValue()) {
					/** 会议合并转发消息 */
					holder = new MultiMessageHolder();
				}

				/** 默认提示消息 */
				/** 这个必须是最后处理的一个消息类型 */
				if (holder == null) {
					// Conference chat messages with an unlisted protocolid, or with an unmatched
					// text or media type, end up here.
					holder = new NoticeMsgHolder();
				}
			}
			else if (msg.protocoltype == ConfMessageType.ConfSummaryMsg.getValue())
			{
				/** 会议纪要 */
				holder = new SummaryHolder();
			}
			else if (msg.protocoltype == ConfMessageType.ConfShareMsg.getValue())
			{
				/** 会议共享 */
				holder = new com.sellelor.uc.activity.chat.ConfShareMsgHolder();
			}
			else if (msg.protocoltype == ConfMessageType.ConfUploadMsg.getValue())
			{
				/** 会议文档上传 */
				holder = new DocumentUploadHolder();
			}
			else if (msg.protocoltype == ConfMessageType.ConfDelDocMsg.getValue())
			{
				/** 会议文档删除 */
				holder = new NoticeMsgHolder();
			}
			else if (msg.protocoltype == ConfMessageType.ConfReportMsg.getValue())
			{
				/** 会议报告 */
				if (msg.from.resID != 0) {
					// A conference report with a non-zero sender resource id uses the chat-style
					// report holder. A resID of 0 uses the conference report holder.
					holder = new ReportMsgHolder();
				} else {
					holder = new ConfReportMsgHolder();
				}
			}
		}
		else if (msg.appid == AppId.AppAudio.getValue()) // 音视频消息
		{
			// Only recent-call records have a holder. Other audio protocol ids return null.
			if (msg.protocolid == AudioChatMessageId.AudioRecentCall.getValue())
			{
				/** 电话通话消息 */
				holder = new NoticeMsgHolder();
			}
		}
		else if (msg.appid == AppId.AppFiletransfer.getValue())
		{
			/** 传文件 */
			holder = new FileTransportHolder();
		}
		else if (msg.appid == AppId.AppCalendar.getValue()) // 日程共享消息
		{
			// Calendar sharing in chat uses the chat-package ConfShareMsgHolder, unlike the nested
			// holder that createViewHolder uses.
			if (msg.protocoltype == CalendarMessageType.CalendarShareType.getValue())
			{
				/** 日程共享消息 */
				holder = new com.sellelor.uc.activity.chat.ConfShareMsgHolder();
			}
		}
		else if (msg.appid == AppId.AppNotify.getValue())
		{
			// Only group reminders become notice rows. Other system notifications in a chat return
			// null.
			if (msg.protocoltype == SystemProtoMessageType.GroupRemind.getValue())
			{
				/** 群提醒消息 */
				holder = new NoticeMsgHolder();
			}
		}
		else if (msg.appid == AppId.AppAPI.getValue())
		{
			if (msg.protocolid == APIMessageId.Text.getValue())
			{
				// Your own API text is shown as an ordinary text bubble. Text from anyone else is
				// shown as an app card.
				if (msg.from.userID == MyApplication.getInstance().getAppUserId()) {
					holder = new TextMsgHolder();
				} else
					holder = new ApplyMsgHolder();

			}
			else if (msg.protocolid == APIMessageId.Image.getValue())
			{
				holder = new ImageDownloadedMsgHolder();
			}
			else if (msg.protocolid == APIMessageId.File.getValue())
			{
				holder = new DocumentUploadHolder();
			}
		}

		// May be null for unmatched combinations, as noted at the top of this method.
		return holder;
	}

	/**
	 * ChatMsgViewType
	 */
	public static int getChatMsgViewType(Message msg, boolean isSelf) {
		// Returns a layout resource id used as the list view type, or 0 when the message or its
		// content is null or nothing matches. For most kinds isSelf picks the send or receive
		// variant, so a type is only reused for rows with the same direction.
		int viewType = 0;
		if (null == msg || null == msg.content)
		{
			return viewType;
		}

		if (msg.appid == AppId.AppChat.getValue())
		{
			// Chat messages default to the notice layout, the same fallback createChatViewHolder
			// uses.
			viewType = R.layout.chat_notice_item;
			Object obj = msg.getChatContent();
			if (obj instanceof TextContent) {
				TextContent textcontent = (TextContent) obj;
				if (textcontent.getType() == TextContentType.HybridText.getValue()) {
					viewType = isSelf ? R.layout.chat_hybird_text_send_item : R.layout.chat_hybird_text_receive_item;
				} else if (textcontent.getType() == TextContentType.OAText.getValue()) {
					viewType = R.layout.app_bbs_feed_item;
				} else {
					// Plain text, and any other text type not listed above, maps to the ordinary
					// text layouts.
					viewType = isSelf ? R.layout.chat_text_send_item : R.layout.chat_text_receive_item;
				}
			} else if (obj instanceof MediaContent) {
				MediaContent mediaContent = (MediaContent) obj;
				if (mediaContent.getMedia_type() == ChatMediaType.MediaTypeAudio) {
					viewType = isSelf ? R.layout.chat_voice_send_item : R.layout.chat_voice_receive_item;
				} else if (mediaContent.getMedia_type() == ChatMediaType.MediaTypeImage) {
					viewType = isSelf ? R.layout.chat_image_send_item : R.layout.chat_image_receive_item;

				} else if (mediaContent.getMedia_type() == ChatMediaType.MediaTypeVideo) {
					viewType = isSelf ? R.layout.chat_video_send_item : R.layout.chat_video_receive_item;

				} else if (mediaContent.getMedia_type() == ChatMediaType.MediaTypeMeetingRecord) {
					viewType = isSelf ? R.layout.chat_meeting_record_send_item
							: R.layout.chat_meeting_record_receive_item;
				}
			} else if (obj instanceof EmojiContent) {
				viewType = isSelf ? R.layout.chat_dyemoji_send_item : R.layout.chat_dyemoji_receive_item;
			} else if (msg.content instanceof SummaryCreateContent) {
				viewType = isSelf ? R.layout.chat_file_send_item : R.layout.chat_file_receive_item;
			} else if (msg.content instanceof DocumentContent) {
				viewType = isSelf ? R.layout.chat_file_send_item : R.layout.chat_file_receive_item;
			} else if (msg.content instanceof CommentCreateContent) {
				viewType = isSelf ? R.layout.chat_comment_send_item : R.layout.chat_comment_receive_item;
			} else if (msg.content instanceof CodeCreateContent) {
                viewType = isSelf ? R.layout.chat_code_send_item : R.layout.chat_code_receive_item;
            } else if (msg.content instanceof CloudFileContent) {
				/** 即时消息云盘文件消息 */
				if (msg.protocolid == com.sellelor.uc.thrift.CloudFileMessageId.CloudFileCreate.getValue()) {
					viewType = isSelf ? R.layout.chat_cloudfile_send_item : R.layout.chat_cloudfile_receive_item;
				} else if (msg.protocolid == com.sellelor.uc.thrift.CloudFileMessageId.CloudFileUpdate.getValue()) {
					viewType = isSelf ? R.layout.chat_cloudfile_send_item : R.layout.chat_cloudfile_receive_item;
				} else if (msg.protocolid == com.sellelor.uc.thrift.CloudFileMessageId.CloudFileMove.getValue()) {
					viewType = R.layout.chat_cloud_notice_item;
				} else if (msg.protocolid == com.sellelor.uc.thrift.CloudFileMessageId.CloudFileRename.getValue()) {
					viewType = R.layout.chat_cloud_notice_item;
				} else if (msg.protocolid == com.sellelor.uc.thrift.CloudFileMessageId.CloudFileDel.getValue()) {
					viewType = R.layout.chat_cloud_notice_item;
				} else {
					viewType = isSelf ? R.layout.chat_cloudfile_send_item : R.layout.chat_cloudfile_receive_item;
				}

			} else if (msg.content instanceof LinkShareContent) {
				// Link shares use the send layout id in both directions.
				viewType = R.layout.chat_linkshare_send_item;
			} else if (msg.content instanceof ReportContent) {
				viewType = isSelf ? R.layout.chat_report_send_item : R.layout.chat_report_receive_item;
			} else if (msg.content instanceof MessageForwardContent) {
				viewType = isSelf ? R.layout.chat_multimsg_send_item : R.layout.chat_multimsg_receive_item;
			}
		}
		else if (msg.appid == AppId.AppMeeting.getValue())
		{
			// Instant-conference invites get a view type here only for the IQInvite protocol id.
			// createChatViewHolder has no branch for these protocol types.
			if (msg.protocoltype == ConfMessageType.NormalInstantConfInviteMsg.getValue() || msg.protocoltype == ConfMessageType.DiscussionInstantConfInviteMsg.getValue())
			{
				if (msg.protocolid == InstantConfInviteMessageId.IQInvite.getValue())
				{
					viewType = R.layout.chat_conf_receive_item; // 电话会议邀请消息
				}
			}
			else if (msg.protocoltype == ConfMessageType.ConfChatMsg.getValue())
			{
				// Conference chat also defaults to the notice layout when its protocol id is not
				// listed.
				viewType = R.layout.chat_notice_item;
				if (msg.protocolid == ConfChatMessageId.TextType.getValue()) {
					TextContent textcontent = (TextContent) msg.getChatContent();
					if (textcontent.getType() == TextContentType.HybridText.getValue()) {
						viewType = isSelf ? R.layout.chat_hybird_text_send_item
								: R.layout.chat_hybird_text_receive_item;
					} else {
						viewType = isSelf ? R.layout.chat_text_send_item : R.layout.chat_text_receive_item;
					}
				} else if (msg.protocolid == ConfChatMessageId.MediaType.getValue()) {
					MediaContent mediaContent = (MediaContent) msg.getChatContent();
					if (mediaContent.getMedia_type() == ChatMediaType.MediaTypeAudio) {
						viewType = isSelf ? R.layout.chat_voice_send_item : R.layout.chat_voice_receive_item;

					} else if (mediaContent.getMedia_type() == ChatMediaType.MediaTypeImage) {
						viewType = isSelf ? R.layout.chat_image_send_item : R.layout.chat_image_receive_item;

					} else if (mediaContent.getMedia_type() == ChatMediaType.MediaTypeVideo) {
						viewType = isSelf ? R.layout.chat_video_send_item : R.layout.chat_video_receive_item;

					} else if (mediaContent.getMedia_type() == ChatMediaType.MediaTypeMeetingRecord) {
						viewType = isSelf ? R.layout.chat_meeting_record_send_item
								: R.layout.chat_meeting_record_receive_item;
					}
				} else if (msg.protocolid == ConfChatMessageId.EmojiMsg.getValue()) {
					viewType = isSelf ? R.layout.chat_dyemoji_send_item : R.layout.chat_dyemoji_receive_item;
				} else if (msg.protocolid == ConfChatMessageId.LinkShareMsg.getValue()) {
					viewType = R.layout.chat_linkshare_send_item;
				} else if (msg.protocolid == ConfChatMessageId.SystemNotify.getValue()) {
					viewType = R.layout.chat_conf_system_notify_item;
				} else if (msg.protocolid == ConfChatMessageId.MessageForward.getValue()) {
					viewType = isSelf ? R.layout.chat_multimsg_send_item : R.layout.chat_multimsg_receive_item;
				} else if (msg.protocolid == ConfChatMessageId.CloudFileCreate.getValue()) {
					viewType = isSelf ? R.layout.chat_cloudfile_send_item : R.layout.chat_cloudfile_receive_item;
				}
			}
			else if (msg.protocoltype == ConfMessageType.ConfSummaryMsg.getValue())
			{
			    // Conference summaries report the file-receive layout id for both directions.
			    viewType = R.layout.chat_file_receive_item;
			}
			else if (msg.protocoltype == ConfMessageType.ConfShareMsg.getValue())
			{
				viewType = isSelf ? R.layout.chat_confshare_send_item : R.layout.chat_confshare_receive_item;
			}
			else if (msg.protocoltype == ConfMessageType.ConfUploadMsg.getValue())
			{
				viewType = isSelf ? R.layout.chat_doc_send_item : R.layout.chat_doc_receive_item;
			}
			else if (msg.protocoltype == ConfMessageType.ConfDelDocMsg.getValue())
			{
				viewType = R.layout.chat_notice_item;
			}
			else if (msg.protocoltype == ConfMessageType.ConfReportMsg.getValue())
			{
				// Same resID test as in createChatViewHolder: a non-zero sender resource uses the
				// chat report layouts, otherwise the single conference report layout.
				if (msg.from.resID != 0) {
					viewType = isSelf ? R.layout.chat_report_send_item : R.layout.chat_report_receive_item;
				} else {
					viewType = R.layout.chat_conf_report_item;
				}
			}
		}
		else if (msg.appid == AppId.AppAudio.getValue()) // 音视频消息
		{
			if (msg.protocolid == AudioChatMessageId.AudioRecentCall.getValue())
			{
				/** 电话通话消息 */
				viewType = R.layout.chat_notice_item;
			}
		}
		else if (msg.appid == AppId.AppFiletransfer.getValue())
		{
			viewType = R.layout.chat_file_receive_item;
		}
		else if (msg.appid == AppId.AppCalendar.getValue())
		{
			if (msg.protocoltype == CalendarMessageType.CalendarShareType.getValue())
			{
				viewType = isSelf ? R.layout.chat_confshare_send_item : R.layout.chat_confshare_receive_item;
			}
		}
		else if (msg.appid == AppId.AppNotify.getValue())
		{
			if (msg.protocoltype == SystemProtoMessageType.GroupRemind.getValue())
			{
				/** 群提醒消息 */
				viewType = R.layout.chat_notice_item;
			}
		}
		else if (msg.appid == AppId.AppAPI.getValue())
		{
			if (msg.protocolid == APIMessageId.Text.getValue())
			{
				// API text is typed as a text bubble for your own messages and as the app card
				// otherwise, matching the holder choice by sender.
				viewType = isSelf ? R.layout.chat_text_send_item : R.layout.msg_app_item;
			}
			else if (msg.protocolid == APIMessageId.Image.getValue())
			{
				viewType = isSelf ? R.layout.chat_image_send_item : R.layout.chat_image_receive_item;
			}
			else if (msg.protocolid == APIMessageId.File.getValue())
			{
				viewType = isSelf ? R.layout.chat_doc_send_item : R.layout.chat_doc_receive_item;
			}
		}

		// Zero signals an unsupported message, which the caller must handle.
		return viewType;
	}

	/**
	 * CommonMsgViewType
	 */
	public static int getCommonMsgViewType(Message msg, boolean isSelf) {
		// View types for notification rows, using the same layout ids as the createViewHolder
		// holders. Unmatched apps, and system notifications other than the welcome, return 0.
		int viewType = 0;
		if (msg.appid == AppId.AppOrganization.getValue()) // 组织框架消息
		{
			viewType = R.layout.msg_organize_item;
		}
		else if (msg.appid == AppId.AppMeeting.getValue()) // 会议系统通知消息
		{
			viewType = R.layout.msg_conf_item;
		}
		else if (msg.appid == AppId.AppNotify.getValue()) // 系统通知消息
		{
			// Only the welcome notification has a layout. Other system notifications keep 0.
			if (msg.protocoltype == SystemProtoMessageType.SystemWelcome.getValue())
			{
				viewType = R.layout.msg_system_welcome;
			}
			// 其他系统通知消息没有对应的布局
		}
		else if (msg.appid == AppId.AppCalendar.getValue()) // 日程协作消息
		{
			// Calendar collaboration rows report msg_confshare_item, while createViewHolder's
			// calendar holder inflates msg_calendarshare_item.
			viewType = R.layout.msg_confshare_item;
		}
		return viewType;
	}

	/**
	 * 设置新消息数标签
	 */
	public static void setContentForNewNumTV(TextView tv, int showNum,boolean isStaticNum) {
		// Shows an unread badge. In static mode it is a number bubble; otherwise it is a fixed
		// small dot. showNum of 0 or less hides it. The background is cleared first, so a hidden
		// badge does not keep its old drawable.
		tv.setBackgroundResource(0);
		if (showNum > 0) {
			ViewGroup.MarginLayoutParams params = null;
			// The existing layout params are reused and cast to MarginLayoutParams, so the
			// parent's params type must support margins.
			if(tv.getLayoutParams() !=null)
			{
				params = (ViewGroup.MarginLayoutParams) tv.getLayoutParams();
			}
			else
			{
				// With no params yet, a LinearLayout.LayoutParams (a MarginLayoutParams) is
				// created. Width and height are set below before use.
				params = new LinearLayout.LayoutParams(0,0);
			}

			if(isStaticNum)
			{
				String txt = String.valueOf(showNum);
				// Counts above 99 are capped as text: 150 shows "99+", while 99 shows "99".
				if (showNum > 99)
					txt = "99+";
				tv.setText(txt);

				int size = (int) DeviceUtil.convertDipToPx(18f);
				// The height is always 18dp. A count of 10 or more, including "99+", gets
				// wrap-content width and the wide background. A single digit such as 5 gets an
				// 18dp square with the small background.
				if (showNum >= 10) {
					params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
					tv.setBackgroundResource(R.drawable.unread_count_bg);
				} else {
					params.width = size;
					tv.setBackgroundResource(R.drawable.unread_count_bg_small);
				}
				params.height = size;
				params.rightMargin = 0;
				params.topMargin = 0;
			}
			else
			{
				// Dot mode shows no number: a 10dp square with 2dp right and top margins, which
				// pulls it into the corner.
				int leftAndTopMarginPx = (int) DeviceUtil.convertDipToPx(2f);
				params.height = params.width = (int)DeviceUtil.convertDipToPx(10f);

				params.rightMargin = leftAndTopMarginPx;
				params.topMargin = leftAndTopMarginPx;

				tv.setText("");
				tv.setBackgroundResource(R.drawable.new_msg_not_show_num_bg);
			}
			// The modified params are applied again so the size and margin changes take effect.
			tv.setLayoutParams(params);
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.GONE);
		}
	}

	/**
	 * Convenience overload with no highlight filter.
	 */
	public static void setContentForPlainText(final Context context, TextView textView, String content) {
		setContentForPlainText(context, textView, content, null);
	}

	/**
	 * Adds a highlight filter, with reset and auto-reply both false.
	 */
	public static void setContentForPlainText(final Context context, TextView textView, String content, String filterStr) {
		setContentForPlainText(context, textView, content, filterStr, false, false);
	}

	/**
	 * Passes isRec as false and autolink as true into the full version. The reset flag here is not
	 * the same as the autolink flag.
	 */
	public static void setContentForPlainText(final Context context, TextView textView, String content,
			String filterStr, boolean reset, boolean isAutoReplyMsg) {
		setContentForPlainText(context, textView, content, filterStr, false, reset, isAutoReplyMsg, true);
	}

	/**
	 * Sets plain message text on a view. HTML tags are stripped first. It chooses underline or
	 * auto-linking, adds an auto-reply prefix or a search highlight, and then sets the text.
	 * filterStr is ignored when isAutoReplyMsg is true.
	 */
	public static void setContentForPlainText(final Context context, TextView textView, String initContent, String filterStr,
			boolean isRec, boolean reset, boolean isAutoReplyMsg, boolean autolink) {

		// All further checks, including the link test, run on the tag-stripped text, not on
		// initContent.
		String content = MessageHelper.filterHtmlTags(initContent);

		CharSequence s = content;

		// Applies the shared chat text size before the paint flags and spans are set.
		setCommonPropForText(context, textView);

		if (VerifyUtil.isLinkText(content)) {
			// 设置下划线
			textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			// Text that is itself a link is underlined as a whole, and auto-linking is turned off
			// so Linkify adds no spans of its own.
			textView.setAutoLinkMask(0);
		} else {
			// 去除下划线
			textView.getPaint().setFlags(0);
			// reset turns auto-linking off. Otherwise autolink chooses between web, email and
			// phone links, or only email and phone.
			if (reset) {
				textView.setAutoLinkMask(0);
			} else if (autolink) {
				textView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
			} else {
				textView.setAutoLinkMask(Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
			}
		}

		// 抗锯齿
		textView.getPaint().setAntiAlias(true);
		// With null content no span is built, and the null is passed on to setText.
		if (content != null) {
			// The auto-reply title is put before the content and colored: light yellow when isRec,
			// soft blue otherwise. For a prefix of length 5 the color span covers characters 0 to
			// 5.
			if (isAutoReplyMsg) {
				String startStr = context.getResources().getString(R.string.uc_seetings_auto_reply_title);
				s = new SpannableStringBuilder(startStr + content);
				((Spannable) s).setSpan(
						new ForegroundColorSpan(context.getResources().getColor(
								isRec ? R.color.light_yellow : R.color.soft_blue)), 0, startStr.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (!TextUtils.isEmpty(filterStr)) {
				// Only the first occurrence is highlighted. For content "hello world" and filter
				// "world", start is 6 and the background span covers 6 to 11. A filter that is not
				// found leaves the text plain.
				int start = content.indexOf(filterStr);
				if (start != -1) {
					s = new SpannableStringBuilder(s);
					((Spannable) s).setSpan(
							new BackgroundColorSpan(context.getResources().getColor(R.color.main_tab_text_pressed)),
							start, start + filterStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}

		// Setting the text after the auto-link mask lets Linkify add its spans to this text when
		// auto-linking is on.
		textView.setText(s);
	}

	/** 设置文本的一些属性 */
	public static void setCommonPropForText(final Context context, TextView textView) {
		// getDimensionPixelSize already returns pixels, so the size is passed with COMPLEX_UNIT_PX
		// and is not scaled a second time.
		float chatTextSize = context.getResources().getDimensionPixelSize(Constants.CHAT_TEXTSIZE_RESID);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, chatTextSize);
	}
}
