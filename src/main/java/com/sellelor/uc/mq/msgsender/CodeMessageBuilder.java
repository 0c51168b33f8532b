/*
 * Builds an outgoing code-snippet Message. build fills the same common and header fields as the
 * other builders. Then, for single, discussion or cluster chat, it sets the matching protocol type
 * and CodeCreate id and stores the content unchanged under the CODE_CREATE body field. Extras are
 * ignored, and the content's type is not checked.
 */
package com.sellelor.uc.mq.msgsender;

import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.ChatMessageId;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.ClusterMessageId;
import com.sellelor.uc.thrift.GroupMessageId;
import com.sellelor.uc.thrift.UcMessageBody;

public class CodeMessageBuilder implements IMessageBuilder {
    private static final String TAG = "CodeMessageBuilder";

    /**
     * Gives the single instance that the nested holder class creates on first use.
     */
    public static CodeMessageBuilder getInstance() {
        return CodeMessageBuilder.InstanceHolder.instance;
    }

    @Override
    public Message build(ChatSession chatSession, Object content, Object... extras) {
        // set common
        Message message = new Message();
        message.id = DateUtil.generateMsgId();
        message.timestamp = System.currentTimeMillis();
        message.appid = (short) (chatSession.conversationType >> 16);
        message.from = chatSession.fromJID;
        message.to = chatSession.toJID;
        message.conversation = chatSession.conversation;
        // Version 256 and state 0 are fixed values written by every builder in this package.
        message.version = 256;
        message.state = 0;
        // main header
        message.controlPri = MessageBuilder.getControlPri(true, true, true, true);
        // channel header
        message.channelPri = MessageBuilder.getChannelPri(true, false, false, false, false);
        // app header
        if (chatSession.conversationType == Constants.SESSION_TYPE_SINGLECHAT) {
            message.protocoltype = (byte) ChatMessageType.NormalChat.getValue();
            message.protocolid = (short) ChatMessageId.CodeCreate.getValue();
            // Single chat passes false as the last getPri flag, while both group branches below
            // pass true; the other four flags match.
            message.pri = MessageBuilder.getPri(true, false, false, false, false);
            // body
            message.content = content;
            message.contentFieldId = UcMessageBody._Fields.CODE_CREATE.getThriftFieldId();
        } else if (chatSession.conversationType == Constants.SESSION_TYPE_GRPCHAT) {
            message.protocoltype = (byte) ChatMessageType.DiscussionChat.getValue();
            message.protocolid = (short) GroupMessageId.CodeCreate.getValue();
            message.pri = MessageBuilder.getPri(true, false, false, false, true);
            message.content = content;
            message.contentFieldId = UcMessageBody._Fields.CODE_CREATE.getThriftFieldId();
        } else if (chatSession.conversationType == Constants.SESSION_TYPE_CLUCHAT) {
            message.protocoltype = (byte) ChatMessageType.GroupChat.getValue();
            message.protocolid = (short) ClusterMessageId.CodeCreate.getValue();
            message.pri = MessageBuilder.getPri(true, false, false, false, true);
            message.content = content;
            message.contentFieldId = UcMessageBody._Fields.CODE_CREATE.getThriftFieldId();
        }
        // Any other conversation type, cloud-file chat included, returns a message with no
        // protocol type, id, pri or body.
        return message;
    }

    private static class InstanceHolder {
        private static final CodeMessageBuilder instance = new CodeMessageBuilder();
    }
}
