package com.sellelor.uc.mq.msgparser;

import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.UcMessageBody;

/**
 * Chat messages of single, discussion, group and cloud-file chats (and broadcast assistant), saved with the sender as the related user.
 */
public class ChatContentParser implements IContentParser {
    private ChatContentParser() {
    }

    private static class InstanceHolder {
        public static final ChatContentParser instance = new ChatContentParser();
    }

    public static ChatContentParser getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void parseContent(Message message, UcMessageBody body, byte[] originalContent) {
        if (BodyFields.parse(message, body)) {
            message.canSave = true;
            message.relateUIds = new int[]{message.from.userID};
        }
    }

    @Override
    public UcMessageBody packContent(Message message) {
        return BodyFields.pack(message);
    }
}
