package com.sellelor.uc.mq.msgparser;

import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.UcMessageBody;

/**
 * Receipts (sent, received, read, played) of messages; never saved.
 */
public class AckContentParser implements IContentParser {
    private AckContentParser() {
    }

    private static class InstanceHolder {
        public static final AckContentParser instance = new AckContentParser();
    }

    public static AckContentParser getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void parseContent(Message message, UcMessageBody body, byte[] originalContent) {
        if (BodyFields.parse(message, body)) {
            message.canSave = false;
        }
    }

    @Override
    public UcMessageBody packContent(Message message) {
        return BodyFields.pack(message);
    }
}
