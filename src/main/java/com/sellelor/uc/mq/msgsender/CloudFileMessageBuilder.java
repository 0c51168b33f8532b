/*
 * Builds an outgoing cloud-file Message for a chat session. build first fills the fields shared by
 * every conversation: id, time, app id, endpoints, version, state, main header and channel header.
 * It then uses the session's conversation type to pick the protocol type, the priority bits and a
 * protocol id. In each of its four branches it stores the content unchanged under the CLOUD_FILE
 * body field. The protocol id can come from an Integer first extra; otherwise each branch falls
 * back to its own CloudFileCreate id.
 */
package com.sellelor.uc.mq.msgsender;

import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.ChatMessageId;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.CloudFileMessageId;
import com.sellelor.uc.thrift.ClusterMessageId;
import com.sellelor.uc.thrift.GroupMessageId;
import com.sellelor.uc.thrift.UcMessageBody;

public class CloudFileMessageBuilder implements IMessageBuilder {
    private static final String TAG = "CloudFileMessageBuilder";

    /**
     * Returns the one instance held by InstanceHolder; the JVM creates it when that holder class
     * is first initialized, which happens on the first call here.
     */
    public static CloudFileMessageBuilder getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public Message build(ChatSession chatSession, Object content, Object... extras) {
        // set common
        Message message = new Message();
        message.id = DateUtil.generateMsgId();
        message.timestamp = System.currentTimeMillis();
        // The app id is the conversation type shifted right by 16 bits, then cut to a short; for
        // example a type of 0x00030001 gives appid 3, while any type below 0x10000 gives 0.
        message.appid = (short) (chatSession.conversationType >> 16);
        message.from = chatSession.fromJID;
        message.to = chatSession.toJID;
        message.conversation = chatSession.conversation;
        message.version = 256;
        message.state = 0;
        // main header
        message.controlPri = MessageBuilder.getControlPri(true, true, true, true);
        // channel header
        message.channelPri = MessageBuilder.getChannelPri(true, false, false, false, false);
        // an explicit protocol id may be passed as the first extra argument
        if (null != extras && extras.length > 0 && extras[0] instanceof Integer) {
            // Only an Integer is accepted, and its value is narrowed to short, so 70000 would wrap
            // to 4464; a positive value here makes every branch below skip its default id.
            message.protocolid = (short) ((Integer) extras[0]).intValue();
        }
        // app header
        if (chatSession.conversationType == Constants.SESSION_TYPE_SINGLECHAT) {
            message.protocoltype = (byte) ChatMessageType.NormalChat.getValue();
            message.pri = MessageBuilder.getPri(true, false, false, false, false);
            // A protocol id that is still zero or negative, whether never set or passed in as
            // such, is replaced by the single-chat CloudFileCreate id.
            if (message.protocolid <= 0) {
                message.protocolid = (short) ChatMessageId.CloudFileCreate.getValue();
            }
            // body
            message.content = content;
            message.contentFieldId = UcMessageBody._Fields.CLOUD_FILE.getThriftFieldId();
        } else if (chatSession.conversationType == Constants.SESSION_TYPE_GRPCHAT) {
            message.protocoltype = (byte) ChatMessageType.DiscussionChat.getValue();
            if (message.protocolid <= 0) {
                message.protocolid = (short) GroupMessageId.CloudFileCreate.getValue();
            }
            message.pri = MessageBuilder.getPri(true, false, false, false, true);
            // body
            message.content = content;
            message.contentFieldId = UcMessageBody._Fields.CLOUD_FILE.getThriftFieldId();
        } else if (chatSession.conversationType == Constants.SESSION_TYPE_CLUCHAT) {
            message.protocoltype = (byte) ChatMessageType.GroupChat.getValue();
            if (message.protocolid <= 0) {
                message.protocolid = (short) ClusterMessageId.CloudFileCreate.getValue();
            }
            message.pri = MessageBuilder.getPri(true, false, false, false, true);
            // body
            message.content = content;
            message.contentFieldId = UcMessageBody._Fields.CLOUD_FILE.getThriftFieldId();
        } else if (chatSession.conversationType == Constants.SESSION_TYPE_CLOUDCHAT) {
            message.protocoltype = (byte) ChatMessageType.CloudFileChat.getValue();
            if (message.protocolid <= 0) {
                message.protocolid = (short) CloudFileMessageId.CloudFileCreate.getValue();
            }
            message.pri = MessageBuilder.getPri(true, false, false, false, true);
            // body
            message.content = content;
            message.contentFieldId = UcMessageBody._Fields.CLOUD_FILE.getThriftFieldId();
        }

        // For a conversation type matching none of the four branches, the message comes back with
        // only the common and header fields, leaving protocoltype, pri and content unset.
        return message;
    }

    private static class InstanceHolder {
        private static CloudFileMessageBuilder instance = new CloudFileMessageBuilder();
    }

}
