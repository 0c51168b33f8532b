package com.sellelor.uc.mq.msgparser;

import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.UcMessageBody;

/**
 * Meeting-room management messages (applications, administrator changes), saved.
 */
public class RoomManagerParser implements IContentParser {
    private RoomManagerParser() {
    }

    private static class InstanceHolder {
        public static final RoomManagerParser instance = new RoomManagerParser();
    }

    public static RoomManagerParser getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void parseContent(Message message, UcMessageBody body, byte[] originalContent) {
        if (BodyFields.parse(message, body)) {
            message.canSave = true;
        }
    }

    @Override
    public UcMessageBody packContent(Message message) {
        return BodyFields.pack(message);
    }
}
