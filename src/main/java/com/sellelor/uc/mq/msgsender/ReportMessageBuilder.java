/*
 * Turns a ReportContent into an outgoing Message for the conversation type of a ChatSession, and
 * returns null for any other content object. build first fills the header fields that every
 * conversation type shares. Then one branch per conversation type picks the protocol type and id,
 * the priority flags and the body field id. Every branch except single chat copies an optional
 * mention list from args[0]. The one instance is reached through getInstance and keeps no state
 * between calls.
 */
package com.sellelor.uc.mq.msgsender;

import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.ChatMessageId;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.CloudFileMessageId;
import com.sellelor.uc.thrift.ClusterMessageId;
import com.sellelor.uc.thrift.ConfChatMessageId;
import com.sellelor.uc.thrift.ConfMessageType;
import com.sellelor.uc.thrift.GroupMessageId;
import com.sellelor.uc.thrift.ReportContent;
import com.sellelor.uc.thrift.UcMessageBody;

import java.util.List;

public class ReportMessageBuilder implements IMessageBuilder {

	private static final String TAG = "ReportMessageBuilder";

	/**
	 * Holder class: the JVM creates the instance once, on the first getInstance call, through
	 * class initialization, so no locking is written here.
	 */
	private static class InstanceHolder {
		private static final ReportMessageBuilder instance = new ReportMessageBuilder();
	}

	public static ReportMessageBuilder getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * The session must be non-null, since its fields are read without a check; group-like sessions
	 * may also pass a List<JID> of mentioned users as the first extra argument.
	 */
	@Override
	public Message build(ChatSession chatSession, Object reportContent, Object... args) {
		if (!(reportContent instanceof ReportContent)) {
			LogUtil.w(TAG, "build->Invalid media content: %s", reportContent);
			return null;
		}

		ReportContent content = (ReportContent) reportContent;

		Message msg = new Message();
		// The id and timestamp come from the moment of this call, not from the content, so each
		// build stamps its own values.
		msg.id = DateUtil.generateMsgId();
		msg.timestamp = System.currentTimeMillis();
		// appid keeps the bits of conversationType above the low 16: a type of 65537 (0x10001)
		// gives 65537 >> 16 = 1, and the short cast then keeps the low 16 bits of that.
		msg.appid = (short) (chatSession.conversationType >> 16);
		msg.from = chatSession.fromJID;
		msg.to = chatSession.toJID;
		msg.conversation = chatSession.conversation;
		msg.version = 256;
		msg.state = 0;
		// Control flags are the same for every conversation type; only pri and channelPri change
		// in the branches below.
		msg.controlPri = MessageBuilder.getControlPri(true, true, true, true);

		if (chatSession.conversationType == Constants.SESSION_TYPE_SINGLECHAT) {
			msg.protocoltype = (byte) ChatMessageType.NormalChat.getValue();
			msg.protocolid = (short) ChatMessageId.ReportContent.getValue();
			// Single chat is the only branch whose last pri flag is false, and the only one that
			// never reads args, so mentions passed for a single chat are dropped.
			msg.pri = MessageBuilder.getPri(true, false, false, false, false);
			msg.channelPri = MessageBuilder.getChannelPri(true, false, false, false, false);
			msg.content = content;
			msg.contentFieldId = UcMessageBody._Fields.REPORT.getThriftFieldId();
		} else if (chatSession.conversationType == Constants.SESSION_TYPE_GRPCHAT) {
			msg.protocoltype = (byte) ChatMessageType.DiscussionChat.getValue();
			msg.protocolid = (short) GroupMessageId.ReportContent.getValue();
			msg.pri = MessageBuilder.getPri(true, false, false, false, true);
			msg.channelPri = MessageBuilder.getChannelPri(true, false, false, false, false);
			msg.content = content;
			msg.contentFieldId = UcMessageBody._Fields.REPORT.getThriftFieldId();

			// args[0], when present, must be a List<JID> of mentioned users, otherwise the
			// cast throws ClassCastException; a null or empty list leaves groupAtUsers unset.
			if (args.length > 0) {
				@SuppressWarnings("unchecked")
				List<JID> groupAtUsers = (List<JID>) args[0];
				if (!VerifyUtil.isNullOrEmpty(groupAtUsers)) {
					msg.groupAtUsers = groupAtUsers;
				}
			}
		} else if (chatSession.conversationType == Constants.SESSION_TYPE_CLUCHAT) {
			// Same as the discussion branch except for the protocol type and the ClusterMessageId
			// value.
			msg.protocoltype = (byte) ChatMessageType.GroupChat.getValue();
			msg.protocolid = (short) ClusterMessageId.ReportContent.getValue();
			msg.pri = MessageBuilder.getPri(true, false, false, false, true);
			msg.channelPri = MessageBuilder.getChannelPri(true, false, false, false, false);
			msg.content = content;
			msg.contentFieldId = UcMessageBody._Fields.REPORT.getThriftFieldId();

			if (args.length > 0) {
				@SuppressWarnings("unchecked")
				List<JID> groupAtUsers = (List<JID>) args[0];
				if (!VerifyUtil.isNullOrEmpty(groupAtUsers)) {
					msg.groupAtUsers = groupAtUsers;
				}
			}
		} else if (chatSession.conversationType == Constants.SESSION_TYPE_CLOUDCHAT) {
			// Cloud file sessions use the same flags and mention handling as group sessions; only
			// the protocol type and the CloudFileMessageId value differ.
			msg.protocoltype = (byte) ChatMessageType.CloudFileChat.getValue();
			msg.protocolid = (short) CloudFileMessageId.ReportContent.getValue();
			msg.pri = MessageBuilder.getPri(true, false, false, false, true);
			msg.channelPri = MessageBuilder.getChannelPri(true, false, false, false, false);
			msg.content = content;
			msg.contentFieldId = UcMessageBody._Fields.REPORT.getThriftFieldId();
			if (args.length > 0) {
				@SuppressWarnings("unchecked")
				List<JID> groupAtUsers = (List<JID>) args[0];
				if (!VerifyUtil.isNullOrEmpty(groupAtUsers)) {
					msg.groupAtUsers = groupAtUsers;
				}
			}
		} else if (chatSession.conversationType == Constants.SESSION_TYPE_CONFERENCE) {
			// The conference branch sends the report under ConfChatMessageId.TextType with the
			// CONF_CHAT body field rather than REPORT, and its channel flags differ from every
			// other branch.
			msg.protocoltype = (byte) ConfMessageType.ConfReportMsg.getValue();
			msg.protocolid = (short) ConfChatMessageId.TextType.getValue();
			msg.pri = MessageBuilder.getPri(true, false, false, false, true);
			msg.channelPri = MessageBuilder.getChannelPri(false, true, false, false, false);
			// The event id is written into the caller's ReportContent object itself, so the object
			// passed in is changed by this call.
			content.eventId = chatSession.getIdentifyFromChatSessionID();
			msg.content = content;
			msg.contentFieldId = UcMessageBody._Fields.CONF_CHAT.getThriftFieldId();
			if (args.length > 0) {
				@SuppressWarnings("unchecked")
				List<JID> groupAtUsers = (List<JID>) args[0];
				if (!VerifyUtil.isNullOrEmpty(groupAtUsers)) {
					msg.groupAtUsers = groupAtUsers;
				}
			}
		} else {
			// An unknown conversationType only logs: the message is still returned with just the
			// shared header fields, and protocol, priority and content are left unset.
			LogUtil.w(TAG, "build->Invalid conversationType %d", chatSession.conversationType);
		}

		return msg;
	}
}
