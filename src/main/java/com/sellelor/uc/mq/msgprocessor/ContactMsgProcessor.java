/*
 * Routes address-book messages by protocoltype to ContacterMgr, where relation updates and
 * card-version updates each have their own handler and every other type is ignored. Null is
 * returned on every path, including after a handled update.
 */
package com.sellelor.uc.mq.msgprocessor;

import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.AddressBookMessageType;

/**
 * @Description: 联系人消息处理器
 */
public class ContactMsgProcessor extends AbsMessageProcessor {

    private static final String TAG = "ContactMsgProcessor";

    private static class InstanceHolder {
        private static final ContactMsgProcessor instance = new ContactMsgProcessor();
    }

    public static ContactMsgProcessor getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    protected Message handleMessage(Message msg) {
        if (msg.protocoltype == AddressBookMessageType.ContacterRelationUpdateMsg.getValue()) {
            ContacterMgr.getInstance().processContacterUpdateMsg(msg);
        } else if (msg.protocoltype == AddressBookMessageType.CardUpdateMsg.getValue()) {
            ContacterMgr.getInstance().processCardVersionUpdateMsg(msg);
        }
        return null;
    }
}
