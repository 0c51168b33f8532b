package com.sellelor.uc.mq.msgparser;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.UcMessageBody;

/**
 * The content of a message is the one field set in its UcMessageBody. The parsers take it out by
 * that field and put it back by the message's contentFieldId.
 */
final class BodyFields {
    private static final String TAG = BodyFields.class.getSimpleName();

    private BodyFields() {
    }

    /**
     * Sets message.content and contentFieldId from the body's set field. Returns false (and marks
     * the message not to save) when no field is set.
     */
    static boolean parse(Message message, UcMessageBody body) {
        if (body != null) {
            for (UcMessageBody._Fields field : UcMessageBody._Fields.values()) {
                if (body.isSet(field)) {
                    message.content = body.getFieldValue(field);
                    message.contentFieldId = field.getThriftFieldId();
                    return true;
                }
            }
        }
        LogUtil.w(TAG, "parse->empty body, msg = %s", message);
        message.canSave = false;
        return false;
    }

    /**
     * A body holding message.content in the field named by message.contentFieldId; null when the
     * id names no field.
     */
    static UcMessageBody pack(Message message) {
        UcMessageBody._Fields field = UcMessageBody._Fields.findByThriftId(message.contentFieldId);
        if (field == null || message.content == null) {
            LogUtil.w(TAG, "pack->unknown content field %d, msg = %s", message.contentFieldId, message);
            return null;
        }
        UcMessageBody body = new UcMessageBody();
        body.setFieldValue(field, message.content);
        return body;
    }
}
