package com.sellelor.uc.mq.msgparser;

import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.UcMessageBody;

/**
 * Voice call signalling and call records, saved with both parties as related users.
 */
public class AudioChatContentParser implements IContentParser {
    private AudioChatContentParser() {
    }

    private static class InstanceHolder {
        public static final AudioChatContentParser instance = new AudioChatContentParser();
    }

    public static AudioChatContentParser getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void parseContent(Message message, UcMessageBody body, byte[] originalContent) {
        if (BodyFields.parse(message, body)) {
            message.canSave = true;
            message.relateUIds = new int[]{message.from.userID, message.to.userID};
        }
    }

    @Override
    public UcMessageBody packContent(Message message) {
        return BodyFields.pack(message);
    }
}
