package com.sellelor.uc.mq.msgparser;

import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.UcMessageBody;

/**
 * Organisation changes (departments, positions, staff entry and leave), saved with the sender as the related user.
 */
public class OrganizationContentParser implements IContentParser {
    private OrganizationContentParser() {
    }

    private static class InstanceHolder {
        public static final OrganizationContentParser instance = new OrganizationContentParser();
    }

    public static OrganizationContentParser getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void parseContent(Message message, UcMessageBody body, byte[] originalContent) {
        if (BodyFields.parse(message, body)) {
            message.canSave = true;
            message.relateUIds = new int[]{message.from.userID};
        }
    }

    @Override
    public UcMessageBody packContent(Message message) {
        return BodyFields.pack(message);
    }
}
