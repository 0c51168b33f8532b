package com.sellelor.uc.mq.msgparser;

import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.UcMessageBody;

/**
 * Timeline notices, saved.
 */
public class TimeNewsContentParser implements IContentParser {
    private TimeNewsContentParser() {
    }

    private static class InstanceHolder {
        public static final TimeNewsContentParser instance = new TimeNewsContentParser();
    }

    public static TimeNewsContentParser getInstance() {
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
