package com.sellelor.uc.mq.msgparser;

import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.UcMessageBody;

/**
 * To-do task messages, saved.
 */
public class TodoContentParser implements IContentParser {
    private TodoContentParser() {
    }

    private static class InstanceHolder {
        public static final TodoContentParser instance = new TodoContentParser();
    }

    public static TodoContentParser getInstance() {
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
