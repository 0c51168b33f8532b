/*
 * Builds the outgoing Message for a TextContent in a ChatSession, returning null when the content
 * is not a TextContent. After the header fields that all conversation types share, one branch per
 * type chooses the protocol type and id, the priority flags and the TEXT or CONF_CHAT body field.
 * Every branch except single chat takes an optional mention list from args[0]. The conference
 * branch wraps the text in a new ConfChatContent instead of sending it as is. The single instance
 * comes from getInstance and keeps no state across calls.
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
import com.sellelor.uc.thrift.ConfChatContent;
import com.sellelor.uc.thrift.ConfChatMessageId;
import com.sellelor.uc.thrift.ConfMessageType;
import com.sellelor.uc.thrift.GroupMessageId;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.UcMessageBody;

import java.util.List;

public class TextMessageBuilder implements IMessageBuilder {

	private static final String TAG = "TextMessageBuilder";

	/**
	 * Holder class: the instance is created once, when getInstance first touches this class,
	 * through JVM class initialization.
	 */
	private static class InstanceHolder {
		private static final TextMessageBuilder instance = new TextMessageBuilder();
	}

	public static TextMessageBuilder getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * The session must be non-null because its fields are read unchecked; the optional first extra
	 * argument is the mention list for group-like sessions.
	 */
	@Override
	public Message build(ChatSession chatSession, Object content, Object... args) {
		if (!(content instanceof TextContent)) {
			LogUtil.w(TAG, "build->Invalid media content: %s", content);
			return null;
		}

		TextContent textContent = (TextContent) content;
		Message msg = new Message();
		msg.id = DateUtil.generateMsgId();
		msg.timestamp = System.currentTimeMillis();
		// appid is the part of conversationType above bit 16: for 65537 (0x10001), 65537 >> 16 =
		// 1.
		msg.appid = (short) (chatSession.conversationType >> 16);
		msg.from = chatSession.fromJID;
		msg.to = chatSession.toJID;
		msg.conversation = chatSession.conversation;
		msg.version = 256;
		msg.state = 0;
		// These control flags are shared by all branches; pri and channelPri are what vary by
		// conversation type.
		msg.controlPri = MessageBuilder.getControlPri(true, true, true, true);

		if (chatSession.conversationType == Constants.SESSION_TYPE_SINGLECHAT) {
			msg.protocoltype = (byte) ChatMessageType.NormalChat.getValue();
			msg.protocolid = (short) ChatMessageId.TextContent.getValue();
			// Single chat uses a false last pri flag and ignores args entirely, so any mention
			// list is discarded here.
			msg.pri = MessageBuilder.getPri(true, false, false, false, false);
			msg.channelPri = MessageBuilder.getChannelPri(true, false, false, false, false);
			msg.content = textContent;
			msg.contentFieldId = UcMessageBody._Fields.TEXT.getThriftFieldId();
		} else if (chatSession.conversationType == Constants.SESSION_TYPE_GRPCHAT) {
			msg.protocoltype = (byte) ChatMessageType.DiscussionChat.getValue();
			msg.protocolid = (short) GroupMessageId.TextContent.getValue();
			msg.pri = MessageBuilder.getPri(true, false, false, false, true);
			msg.channelPri = MessageBuilder.getChannelPri(true, false, false, false, false);
			msg.content = textContent;
			msg.contentFieldId = UcMessageBody._Fields.TEXT.getThriftFieldId();
			// args[0], when present, must be a List<JID>, otherwise the cast throws
			// ClassCastException; a null or empty list leaves groupAtUsers unset.
			if (args.length > 0) {
				@SuppressWarnings("unchecked")
				List<JID> groupAtUsers = (List<JID>) args[0];
				if (!VerifyUtil.isNullOrEmpty(groupAtUsers)) {
					msg.groupAtUsers = groupAtUsers;
				}
			}
		} else if (chatSession.conversationType == Constants.SESSION_TYPE_CLUCHAT) {
			// Identical to the discussion branch apart from the GroupChat protocol type and the
			// ClusterMessageId value.
			msg.protocoltype = (byte) ChatMessageType.GroupChat.getValue();
			msg.protocolid = (short) ClusterMessageId.TextContent.getValue();
			msg.pri = MessageBuilder.getPri(true, false, false, false, true);
			msg.channelPri = MessageBuilder.getChannelPri(true, false, false, false, false);
			msg.content = textContent;
			msg.contentFieldId = UcMessageBody._Fields.TEXT.getThriftFieldId();
			if (args.length > 0) {
				@SuppressWarnings("unchecked")
				List<JID> groupAtUsers = (List<JID>) args[0];
				if (!VerifyUtil.isNullOrEmpty(groupAtUsers)) {
					msg.groupAtUsers = groupAtUsers;
				}
			}
		} else if (chatSession.conversationType == Constants.SESSION_TYPE_CLOUDCHAT) {
			// Cloud file sessions reuse the group flags and mention handling; only the protocol
			// type and CloudFileMessageId value change.
			msg.protocoltype = (byte) ChatMessageType.CloudFileChat.getValue();
			msg.protocolid = (short) CloudFileMessageId.TextContent.getValue();
			msg.pri = MessageBuilder.getPri(true, false, false, false, true);
			msg.channelPri = MessageBuilder.getChannelPri(true, false, false, false, false);
			msg.content = textContent;
			msg.contentFieldId = UcMessageBody._Fields.TEXT.getThriftFieldId();
			if (args.length > 0) {
				@SuppressWarnings("unchecked")
				List<JID> groupAtUsers = (List<JID>) args[0];
				if (!VerifyUtil.isNullOrEmpty(groupAtUsers)) {
					msg.groupAtUsers = groupAtUsers;
				}
			}
		} else if (chatSession.conversationType == Constants.SESSION_TYPE_CONFERENCE) {
			msg.protocoltype = (byte) ConfMessageType.ConfChatMsg.getValue();
			msg.protocolid = (short) ConfChatMessageId.TextType.getValue();
			msg.pri = MessageBuilder.getPri(true, false, false, false, true);
			msg.channelPri = MessageBuilder.getChannelPri(false, true, false, false, false);
			// The text goes inside a new ConfChatContent built from the session's confId and
			// tagged with the session's event id; unlike in the report builder, the caller's
			// content object is not assigned to here.
			ConfChatContent confChat = new ConfChatContent(chatSession.confId);
			confChat.setText(textContent);
			confChat.setEventId(chatSession.getIdentifyFromChatSessionID());
			msg.content = confChat;
			msg.contentFieldId = UcMessageBody._Fields.CONF_CHAT.getThriftFieldId();
			if (args.length > 0) {
				@SuppressWarnings("unchecked")
				List<JID> groupAtUsers = (List<JID>) args[0];
				if (!VerifyUtil.isNullOrEmpty(groupAtUsers)) {
					msg.groupAtUsers = groupAtUsers;
				}
			}
		} else {
			// An unknown type is only logged; the returned message carries the header fields but
			// no protocol, priority or content.
			LogUtil.w(TAG, "build->Invalid conversationType %d", chatSession.conversationType);
		}

		return msg;
	}
}
