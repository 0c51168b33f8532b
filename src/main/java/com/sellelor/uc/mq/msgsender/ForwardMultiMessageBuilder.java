/*
 * Builds a Message that forwards a MessageForwardContent into single, discussion, cluster,
 * cloud-file or conference chats, choosing protocol type, forward protocol id and priority flags
 * for each kind. In every kind except single chat, an optional first extra holding a list of JIDs
 * becomes the message's groupAtUsers. Conference forwards are wrapped in a ConfChatContent with
 * the conference id and event id and sent under CONF_CHAT. The other kinds send the content
 * directly under MESSAGE_FORWARD. Content of the wrong type returns null after a warning.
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
import com.sellelor.uc.thrift.MessageForwardContent;
import com.sellelor.uc.thrift.UcMessageBody;

import java.util.List;

public class ForwardMultiMessageBuilder implements IMessageBuilder {
    private static final String TAG = "ForwardMultiMessageBuilder";

    /**
     * Returns the shared instance that the holder class makes on first access.
     */
    public static ForwardMultiMessageBuilder getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public Message build(ChatSession chatSession, Object content, Object... extras) {
        if (content instanceof MessageForwardContent) {
            // The local reportContent is the same object the caller passed, not a copy.
            MessageForwardContent reportContent = (MessageForwardContent) content;
            // set common
            Message message = new Message();
            message.id = DateUtil.generateMsgId();
            message.timestamp = System.currentTimeMillis();
            // The app id is made from the conversation type's bits above the low 16; for instance
            // 0x00020005 >> 16 gives 2.
            message.appid = (short) (chatSession.conversationType >> 16);
            message.from = chatSession.fromJID;
            message.to = chatSession.toJID;
            message.conversation = chatSession.conversation;
            message.version = 256;
            message.state = 0;
            // main header
            message.controlPri = MessageBuilder.getControlPri(true, true, true, true);
            // app header
            if (chatSession.conversationType == Constants.SESSION_TYPE_SINGLECHAT) {
                message.protocoltype = (byte) ChatMessageType.NormalChat.getValue();
                message.protocolid = (short) ChatMessageId.MessageForward.getValue();
                // Single chat passes false as the last getPri flag and reads no extras, so
                // mentions are never attached here.
                message.pri = MessageBuilder.getPri(true, false, false, false, false);
                message.channelPri = MessageBuilder.getChannelPri(true, false, false, false, false);
                // body
                message.content = reportContent;
                message.contentFieldId = UcMessageBody._Fields.MESSAGE_FORWARD.getThriftFieldId();
            } else if (chatSession.conversationType == Constants.SESSION_TYPE_GRPCHAT) {
                message.protocoltype = (byte) ChatMessageType.DiscussionChat.getValue();
                message.protocolid = (short) GroupMessageId.MessageForward.getValue();
                message.pri = MessageBuilder.getPri(true, false, false, false, true);
                message.channelPri = MessageBuilder.getChannelPri(true, false, false, false, false);
                // body
                message.content = reportContent;
                message.contentFieldId = UcMessageBody._Fields.MESSAGE_FORWARD.getThriftFieldId();
                // When present, extras[0] is cast unchecked to List<JID>. The list is attached
                // only when VerifyUtil.isNullOrEmpty returns false for it, so otherwise
                // groupAtUsers is left unchanged.
                if (extras.length > 0) {
                    List<JID> mentioneds = (List<JID>) extras[0];
                    if (!VerifyUtil.isNullOrEmpty(mentioneds))
                        message.groupAtUsers = mentioneds;
                }
            } else if (chatSession.conversationType == Constants.SESSION_TYPE_CLUCHAT) {
                message.protocoltype = (byte) ChatMessageType.GroupChat.getValue();
                message.protocolid = (short) ClusterMessageId.MessageForward.getValue();
                message.pri = MessageBuilder.getPri(true, false, false, false, true);
                message.channelPri = MessageBuilder.getChannelPri(true, false, false, false, false);
                // body
                message.content = reportContent;
                message.contentFieldId = UcMessageBody._Fields.MESSAGE_FORWARD.getThriftFieldId();
                // Same mention handling as the discussion branch; the cast needs extras[0] to be a
                // list, or it fails with a ClassCastException.
                if (extras.length > 0) {
                    List<JID> mentioneds = (List<JID>) extras[0];
                    if (!VerifyUtil.isNullOrEmpty(mentioneds))
                        message.groupAtUsers = mentioneds;
                }
            } else if (chatSession.conversationType == Constants.SESSION_TYPE_CLOUDCHAT) {
                message.protocoltype = (byte) ChatMessageType.CloudFileChat.getValue();
                message.protocolid = (short) CloudFileMessageId.MessageForward.getValue();
                message.pri = MessageBuilder.getPri(true, false, false, false, true);
                message.channelPri = MessageBuilder.getChannelPri(true, false, false, false, false);
                // body
                message.content = reportContent;
                message.contentFieldId = UcMessageBody._Fields.MESSAGE_FORWARD.getThriftFieldId();
                // Cloud-file chats also take mentions through the first extra.
                if (extras.length > 0) {
                    List<JID> mentioneds = (List<JID>) extras[0];
                    if (!VerifyUtil.isNullOrEmpty(mentioneds))
                        message.groupAtUsers = mentioneds;
                }
            } else if (chatSession.conversationType == Constants.SESSION_TYPE_CONFERENCE) {
                message.protocoltype = (byte) ConfMessageType.ConfChatMsg.getValue();
                message.protocolid = (short) ConfChatMessageId.MessageForward.getValue();
                message.pri = MessageBuilder.getPri(true, false, false, false, true);
                // The conference channel header sets the second flag rather than the first.
                message.channelPri = MessageBuilder.getChannelPri(false, true, false, false, false);
                // body
                ConfChatContent ccc = new ConfChatContent(chatSession.confId);
                ccc.setMessageForward(reportContent);
                // The event id comes from the session's getIdentifyFromChatSessionID.
                ccc.setEventId(chatSession.getIdentifyFromChatSessionID());
                message.content = ccc;
                message.contentFieldId = UcMessageBody._Fields.CONF_CHAT.getThriftFieldId();
                // Mentions are stored on the outer message, not inside the ConfChatContent
                // wrapper.
                if (extras.length > 0) {
                    List<JID> mentioneds = (List<JID>) extras[0];
                    if (!VerifyUtil.isNullOrEmpty(mentioneds))
                        message.groupAtUsers = mentioneds;
                }
            } else {
                // An unknown type still yields a non-null message with only the common and main
                // header fields.
                LogUtil.w(TAG, "build->Invalid conversationType %d", chatSession.conversationType);
            }

            return message;
        } else {
            // Null content lands here too, since instanceof is false for null.
            LogUtil.w(TAG, "build->Invalid media content: %s", content);
            return null;
        }
    }

    private static class InstanceHolder {
        private static final ForwardMultiMessageBuilder instance = new ForwardMultiMessageBuilder();
    }
}
