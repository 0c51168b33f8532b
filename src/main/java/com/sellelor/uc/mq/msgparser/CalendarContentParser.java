package com.sellelor.uc.mq.msgparser;

import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.UcMessageBody;

/**
 * Shared calendar messages, saved with both parties as related users.
 */
public class CalendarContentParser implements IContentParser {
    private CalendarContentParser() {
    }

    private static class InstanceHolder {
        public static final CalendarContentParser instance = new CalendarContentParser();
    }

    public static CalendarContentParser getInstance() {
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
