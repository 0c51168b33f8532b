package com.sellelor.uc.mq.msgparser;

import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.UcMessageBody;

/**
 * Data synchronisation between one user's clients (top sessions, read mentions, group properties, settings); never saved.
 */
public class SyncContentParser implements IContentParser {
    private SyncContentParser() {
    }

    private static class InstanceHolder {
        public static final SyncContentParser instance = new SyncContentParser();
    }

    public static SyncContentParser getInstance() {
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
