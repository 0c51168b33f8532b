/*
 * Builds a Message for an EmojiContent in one of five conversation kinds. Single, discussion,
 * cluster and cloud-file chats each get their own protocol type and EmojiContent id, with the
 * emoji as the EMOJI body. A conference instead wraps the emoji in a ConfChatContent sent under
 * CONF_CHAT. Content of any other type, or null, is logged and returns null, while an unknown
 * conversation type is logged but still returns a partly filled message. Extras are not read.
 */
package com.sellelor.uc.mq.msgsender;

import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.ChatMessageId;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.CloudFileMessageId;
import com.sellelor.uc.thrift.ClusterMessageId;
import com.sellelor.uc.thrift.ConfChatContent;
import com.sellelor.uc.thrift.ConfChatMessageId;
import com.sellelor.uc.thrift.ConfMessageType;
import com.sellelor.uc.thrift.EmojiContent;
import com.sellelor.uc.thrift.GroupMessageId;
import com.sellelor.uc.thrift.UcMessageBody;

public class EmojiMessageBuilder implements IMessageBuilder {
    private static final String TAG = "EmojiMessageBuilder";

    public static EmojiMessageBuilder getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public com.sellelor.uc.biz.msgmgr.Message build(ChatSession chatSession, Object content, Object... extras) {
        if (content instanceof EmojiContent) {
            EmojiContent emojiContent = (EmojiContent) content;
            // set common
            com.sellelor.uc.biz.msgmgr.Message message = new com.sellelor.uc.biz.msgmgr.Message();
            message.id = DateUtil.generateMsgId();
            message.timestamp = System.currentTimeMillis();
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
                message.protocolid = (short) ChatMessageId.EmojiContent.getValue();
                // Only the single-chat branch passes false as the last getPri flag; the other four
                // branches pass true.
                message.pri = MessageBuilder.getPri(true, false, false, false, false);
                // Channel priority is set in each branch because the conference branch uses a
                // different flag pattern.
                message.channelPri = MessageBuilder.getChannelPri(true, false, false, false, false);
                // body
                message.content = emojiContent;
                message.contentFieldId = UcMessageBody._Fields.EMOJI.getThriftFieldId();
            } else if (chatSession.conversationType == Constants.SESSION_TYPE_GRPCHAT) {
                message.protocoltype = (byte) ChatMessageType.DiscussionChat.getValue();
                message.protocolid = (short) GroupMessageId.EmojiContent.getValue();
                message.pri = MessageBuilder.getPri(true, false, false, false, true);
                message.channelPri = MessageBuilder.getChannelPri(true, false, false, false, false);
                // body
                message.content = emojiContent;
                message.contentFieldId = UcMessageBody._Fields.EMOJI.getThriftFieldId();
            } else if (chatSession.conversationType == Constants.SESSION_TYPE_CLUCHAT) {
                message.protocoltype = (byte) ChatMessageType.GroupChat.getValue();
                message.protocolid = (short) ClusterMessageId.EmojiContent.getValue();
                message.pri = MessageBuilder.getPri(true, false, false, false, true);
                message.channelPri = MessageBuilder.getChannelPri(true, false, false, false, false);
                // body
                message.content = emojiContent;
                message.contentFieldId = UcMessageBody._Fields.EMOJI.getThriftFieldId();
            } else if (chatSession.conversationType == Constants.SESSION_TYPE_CLOUDCHAT) {
                message.protocoltype = (byte) ChatMessageType.CloudFileChat.getValue();
                message.protocolid = (short) CloudFileMessageId.EmojiContent.getValue();
                message.pri = MessageBuilder.getPri(true, false, false, false, true);
                message.channelPri = MessageBuilder.getChannelPri(true, false, false, false, false);
                // body
                message.content = emojiContent;
                message.contentFieldId = UcMessageBody._Fields.EMOJI.getThriftFieldId();
            } else if (chatSession.conversationType == Constants.SESSION_TYPE_CONFERENCE) {
                // Conference messages use the conference protocol type and a ConfChatMessageId
                // instead of a chat message type.
                message.protocoltype = (byte) ConfMessageType.ConfChatMsg.getValue();
                message.protocolid = (short) ConfChatMessageId.EmojiMsg.getValue();
                message.pri = MessageBuilder.getPri(true, false, false, false, true);
                // Here the second getChannelPri flag is set instead of the first one that every
                // other branch uses.
                message.channelPri = MessageBuilder.getChannelPri(false, true, false, false, false);
                // body content
                ConfChatContent ccc = new ConfChatContent(chatSession.confId);
                ccc.setEmoji(emojiContent);
                // The isset flag is marked explicitly so the emoji field counts as present when
                // the wrapper is serialized.
                ccc.setEmojiIsSet(true);
                // The event id is read from the session through getIdentifyFromChatSessionID.
                ccc.setEventId(chatSession.getIdentifyFromChatSessionID());
                message.content = ccc;
                message.contentFieldId = UcMessageBody._Fields.CONF_CHAT.getThriftFieldId();
            } else {
                // The message returned after this warning has the common and main header fields
                // but no protocol type, priorities or body.
                LogUtil.w(TAG, "build->Invalid conversationType %d", chatSession.conversationType);
            }
            return message;
        } else {
            // Reached for null content as well, since instanceof is false for null.
            LogUtil.w(TAG, "build->Invalid media content: %s", content);
            return null;
        }
    }

    private static class InstanceHolder {
        /**
         * Single instance, built the first time getInstance touches the holder class.
         */
        private static final EmojiMessageBuilder instance = new EmojiMessageBuilder();
    }

}
