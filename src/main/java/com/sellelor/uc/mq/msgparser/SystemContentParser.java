package com.sellelor.uc.mq.msgparser;

import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.UcMessageBody;

/**
 * System notices (welcome, client update, password rules, completing the profile, group reminders), saved.
 */
public class SystemContentParser implements IContentParser {
    private SystemContentParser() {
    }

    private static class InstanceHolder {
        public static final SystemContentParser instance = new SystemContentParser();
    }

    public static SystemContentParser getInstance() {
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
