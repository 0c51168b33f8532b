package com.sellelor.uc.mq.msgparser;

import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.UcMessageBody;

/**
 * Contact relation and card version changes; never saved.
 */
public class AddressBookContentParser implements IContentParser {
    private AddressBookContentParser() {
    }

    private static class InstanceHolder {
        public static final AddressBookContentParser instance = new AddressBookContentParser();
    }

    public static AddressBookContentParser getInstance() {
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
