/*
 * Converts file-transfer messages. parseContent copies the invite, receive, reject or stop field
 * of the body into the message according to protocolid, and packContent puts that content back
 * into a fresh body. Only the default protocol type is accepted; any other type, or an unlisted
 * id, is logged, not saved on parse, and returns null on pack. Receive, reject and stop are never
 * saved, and an invite is forced unsaved only when this user sent it.
 */
package com.sellelor.uc.mq.msgparser;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.FileTransmissionInviteContent;
import com.sellelor.uc.thrift.FileTransmissionMessageId;
import com.sellelor.uc.thrift.FileTransmissionMessageType;
import com.sellelor.uc.thrift.FileTransmissionReceiveContent;
import com.sellelor.uc.thrift.FileTransmissionRejectContent;
import com.sellelor.uc.thrift.FileTransmissionStopContent;
import com.sellelor.uc.thrift.UcMessageBody;
import com.sellelor.uc.thrift.UcMessageBody._Fields;

public class FileTransportContentParser implements IContentParser {
    private static final String TAG = FileTransportContentParser.class.getSimpleName();

    private FileTransportContentParser() {

    }

    private static class InstanceHolder {
        public static final FileTransportContentParser instance = new FileTransportContentParser();
    }

    public static FileTransportContentParser getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void parseContent(Message message, UcMessageBody body, byte[] originalContent) {
        if (message.protocoltype == FileTransmissionMessageType.DefaultType.getValue()) {
            // Set for every id under the default type, even unknown ones, before the id is
            // checked. For example, a transfer from user 5 to user 9 gives {5, 9}.
            message.relateUIds = new int[]{message.from.userID, message.to.userID};

            int selfId = MyApplication.getInstance().getAppUserId();
            if (message.protocolid == FileTransmissionMessageId.TransInvite.getValue()) {
                message.content = body.transInvite;
                message.contentFieldId = _Fields.TRANS_INVITE.getThriftFieldId();
                // An invite from someone else leaves canSave as it arrived; only this user's own
                // invites are forced off.
                if (message.from.userID == selfId) {
                    message.canSave = false;
                }
            } else if (message.protocolid == FileTransmissionMessageId.TransReceive.getValue()) {
                message.content = body.transReceive;
                message.contentFieldId = _Fields.TRANS_RECEIVE.getThriftFieldId();
                message.canSave = false;
            } else if (message.protocolid == FileTransmissionMessageId.TransReject.getValue()) {
                message.content = body.transReject;
                message.contentFieldId = _Fields.TRANS_REJECT.getThriftFieldId();
                message.canSave = false;
            } else if (message.protocolid == FileTransmissionMessageId.TransStop.getValue()) {
                message.content = body.transStop;
                message.contentFieldId = _Fields.TRANS_STOP.getThriftFieldId();
                message.canSave = false;
            } else {
                LogUtil.w(TAG, "parseContent->Unknown msg type %s", message);
                message.canSave = false;
            }
        } else {
            LogUtil.w(TAG, "parseContent->Unknown msg type %s", message);
            message.canSave = false;
        }
    }

    @Override
    public UcMessageBody packContent(Message message) {
        // A body is built only for the default type, and the cast on content must match protocolid
        // or a ClassCastException is thrown. An unknown type or id yields null rather than an
        // empty body.
        if (message.protocoltype == FileTransmissionMessageType.DefaultType.getValue()) {
            UcMessageBody body = new UcMessageBody();
            if (message.protocolid == FileTransmissionMessageId.TransInvite.getValue()) {
                body.transInvite = (FileTransmissionInviteContent) message.content;
                body.setTransInviteIsSet(true);
            } else if (message.protocolid == FileTransmissionMessageId.TransReceive.getValue()) {
                body.transReceive = (FileTransmissionReceiveContent) message.content;
                body.setTransReceiveIsSet(true);
            } else if (message.protocolid == FileTransmissionMessageId.TransReject.getValue()) {
                body.transReject = (FileTransmissionRejectContent) message.content;
                body.setTransRejectIsSet(true);
            } else if (message.protocolid == FileTransmissionMessageId.TransStop.getValue()) {
                body.transStop = (FileTransmissionStopContent) message.content;
                body.setTransStopIsSet(true);
            } else {
                LogUtil.w(TAG, "parseContent->Unknown msg type %s", message);
                return null;
            }

            return body;
        } else {
            LogUtil.w(TAG, "parseContent->Unknown msg type %s", message);
            return null;
        }
    }
}
