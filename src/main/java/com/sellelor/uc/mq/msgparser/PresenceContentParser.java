package com.sellelor.uc.mq.msgparser;

import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.UcMessageBody;

/**
 * Presence changes of users; handed to the status manager, never saved.
 */
public class PresenceContentParser implements IContentParser {
    private PresenceContentParser() {
    }

    private static class InstanceHolder {
        public static final PresenceContentParser instance = new PresenceContentParser();
    }

    public static PresenceContentParser getInstance() {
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
