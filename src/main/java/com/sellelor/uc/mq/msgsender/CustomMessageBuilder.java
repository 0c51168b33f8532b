/*
 * Builds a Message carrying a CustomContent, and only for single chats. build rejects any other
 * content with a warning and a null return, and otherwise fills the common and main header fields.
 * It sets the channel header, app header and CUSTOM_CONTENT body only in the single-chat branch.
 */
package com.sellelor.uc.mq.msgsender;

import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.ChatMessageId;
import com.sellelor.uc.thrift.ChatMessageType;
import com.sellelor.uc.thrift.CustomContent;
import com.sellelor.uc.thrift.UcMessageBody;

public class CustomMessageBuilder implements IMessageBuilder {
    /**
     * Log tag passed to LogUtil.w on both warning paths in build.
     */
    private static final String TAG = "CustomMessageBuilder";

    public static CustomMessageBuilder getInstance() {
        return CustomMessageBuilder.InstanceHolder.instance;
    }

    @Override
    public Message build(ChatSession chatSession, Object content, Object... extras) {
        // Null content also fails this instanceof test, so it ends in the warning and the null
        // return.
        if (content instanceof CustomContent) {
            CustomContent ccc = (CustomContent) content;
            // set common
            Message message = new Message();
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
                message.protocolid = (short) ChatMessageId.CustomContent.getValue();
                message.pri = MessageBuilder.getPri(true, false, false, false, false);
                // Unlike some builders here, the channel header is set inside the branch, so a
                // message of any other conversation type never gets a channelPri.
                message.channelPri = MessageBuilder.getChannelPri(true, false, false, false, false);
                // body
                message.content = ccc;
                message.contentFieldId = UcMessageBody._Fields.CUSTOM_CONTENT.getThriftFieldId();
            } else {
                // The message is still returned after this warning, carrying only the common and
                // main header fields, so the caller gets a non-null result with no body.
                LogUtil.w(TAG, "build->Invalid conversationType %d", chatSession.conversationType);
            }
            return message;
        } else {
            LogUtil.w(TAG, "build->Invalid custom content: %s", content);
            return null;
        }
    }

    private static class InstanceHolder {
        private static final CustomMessageBuilder instance = new CustomMessageBuilder();
    }

}
