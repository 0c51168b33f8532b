package com.sellelor.uc.mq.msgparser;

import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.UcMessageBody;

/**
 * Messages of applications (text, image, file, approval, customised) and their control messages, saved.
 */
public class AppContentParser implements IContentParser {
    private AppContentParser() {
    }

    private static class InstanceHolder {
        public static final AppContentParser instance = new AppContentParser();
    }

    public static AppContentParser getInstance() {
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
