/*
 * Handles offline-file-transfer messages, dropping any that come from the current device. Invites
 * are stored as transfer info and returned. Receive, reject and stop messages update the stored
 * state of a transfer, keyed by task id and peer user id, and then broadcast the message. A
 * receive message does this only when the current user sent it. Whether the current user is the
 * sender (from any device) decides which state code is written. A stop from another user also
 * cancels the local peer-to-peer task. Every path except the invite returns null.
 */
package com.sellelor.uc.mq.msgprocessor;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.file.FTInfo;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.biz.msgmgr.FTMessageHelper;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.mq.msgparser.MessageParserUtil;
import com.sellelor.uc.thrift.FileTransmissionMessageId;
import com.sellelor.uc.thrift.FileTransmissionReceiveContent;
import com.sellelor.uc.thrift.FileTransmissionRejectContent;
import com.sellelor.uc.thrift.FileTransmissionStopContent;

/**
 * 离线文件消息处理流程
 */
public class FileTransferMsgProcessor extends AbsMessageProcessor {

    private static final String TAG = "FileTransferMsgProcessor";

    private static class InstanceHolder {
        private static final FileTransferMsgProcessor instance = new FileTransferMsgProcessor();
    }

    public static FileTransferMsgProcessor getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    protected Message handleMessage(Message msg) {
        // The full JID is compared, so the same user on another device passes this check; fromMe
        // below matches on user id alone and covers that case.
        if (msg.from.equals(MessageParserUtil.getCurrentUserJID())) {
            LogUtil.w(TAG, "processFTInviteMsg->msg from current device");
            return null;
        }

        boolean fromMe = (msg.from.userID == MyApplication.getInstance().getAppUserId());

        if (msg.protocolid == FileTransmissionMessageId.TransInvite.getValue()) {// 带文件的消息
            AppFactory.getFTDAO().saveOrUpdateFTInfo(FTMessageHelper.getFTInfoFromFTMsg(msg));
            return msg;
        }

        if (msg.protocolid == FileTransmissionMessageId.TransReceive.getValue()) {// 开始传送文件
            FileTransmissionReceiveContent receiveContent = (FileTransmissionReceiveContent) msg.content;
            if (receiveContent == null) {
                LogUtil.e(TAG, "processFTMsg->receive content is null, msg = %s", msg);
                return null;
            }

            if (fromMe) {
                // The send task is marked with the recipient as its peer, and only receives sent
                // by the current user change state or broadcast.
                AppFactory.getFTDAO().updateFTState(receiveContent.sendTaskId, msg.to.userID, 6);

                BroadcastUtil.sendFTMsgBroadcast(msg);
            }
        } else if (msg.protocolid == FileTransmissionMessageId.TransReject.getValue()) {// 拒收
            FileTransmissionRejectContent rejectContent = (FileTransmissionRejectContent) msg.content;
            if (rejectContent == null) {
                LogUtil.e(TAG, "processFTMsg->reject content is null, msg = %s", msg);
                return null;
            }

            int peerId = msg.to.userID;
            // The reject is stored against msg.to as peer: 3 when the current user sent the
            // reject, 4 when the other side did.
            int state = fromMe ? 3 : 4;
            AppFactory.getFTDAO().updateFTState(rejectContent.taskId, peerId, state);

            BroadcastUtil.sendFTMsgBroadcast(msg);
        } else if (msg.protocolid == FileTransmissionMessageId.TransStop.getValue()) {// 停止传送离线文件
            FileTransmissionStopContent stopContent = (FileTransmissionStopContent) msg.content;
            if (stopContent == null) {
                LogUtil.i(TAG, "processFTMsg->stop content is null, msg = %s", msg);
                return null;
            }

            /*
             * 1=send->stop msg, the stop msg from sender 2=receive->stop msg,
             * the stop msg from receiver
             */
            int state = fromMe ? 3 : 4;
            // With flag 1 the peer is the recipient, otherwise the sender; for example, a flag 2
            // stop from user 42 to the current user gives peerId 42.
            int peerId = (stopContent.flag == 1 ? msg.to.userID : msg.from.userID);
            AppFactory.getFTDAO().updateFTState(stopContent.sendTaskId, peerId, state);

            // Only a stop sent by another user cancels a local peer-to-peer task; a stop sent by
            // the current user only updates state and broadcasts.
            if (!fromMe) {
                // the receive task id in the stop msg is invalid, take it from db
                if (stopContent.receiveTaskId <= 0) {
                    // If this query fails, receiveTaskId keeps its non-positive value and is still
                    // passed to cancelP2PByTaskId.
                    ReturnMessage ret = AppFactory.getFTDAO().queryFTInfo(stopContent.sendTaskId, peerId);
                    if (ret.isSuccessFul()) {
                        FTInfo oldInfo = (FTInfo) ret.body;
                        stopContent.receiveTaskId = oldInfo.receiveTaskId;
                        LogUtil.i(TAG, "processFTMsg->rTaskId from stop msg invalid, use rTaskId = %d from db",
                                stopContent.receiveTaskId);
                    }
                }

                FileTransportManager.instance().cancelP2PByTaskId(stopContent.receiveTaskId);
            }

            BroadcastUtil.sendFTMsgBroadcast(msg);
        }
        return null;
    }
}
