package com.sellelor.uc.mq.msgparser;

import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.UcMessageBody;

/**
 * Third-party platform messages, saved.
 */
public class ThirdPartyContentParser implements IContentParser {
    private ThirdPartyContentParser() {
    }

    private static class InstanceHolder {
        public static final ThirdPartyContentParser instance = new ThirdPartyContentParser();
    }

    public static ThirdPartyContentParser getInstance() {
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
