package com.sellelor.uc.mq.msgprocessor;

import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.thrift.AckMessageID;

import java.util.List;

/**
 * 消息回执：AckSent（服务器已收到自己发出的消息：临时消息转为正式消息），AckRead/AckPlay
 * （对方已读/已播放自己的消息：更新消息状态）；处理后广播给聊天界面
 */
public class AckMsgProcessor extends AbsMessageProcessor {
    private static final String TAG = AckMsgProcessor.class.getSimpleName();

    /** 消息状态：已发送 */
    private static final int STATE_SENT = 2;
    /** 消息状态：对方已读 */
    private static final int STATE_READ = 4;
    /** 消息状态：语音已播放 */
    private static final int STATE_PLAYED = 5;

    private AckMsgProcessor() {
    }

    private static class InstanceHolder {
        private static final AckMsgProcessor instance = new AckMsgProcessor();
    }

    public static AckMsgProcessor getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    protected Message handleMessage(Message ack) {
        if (ack.protocolid == AckMessageID.AckSent.getValue()) {
            processSentAck(ack);
        } else if (ack.protocolid == AckMessageID.AckRead.getValue() || ack.protocolid == AckMessageID.AckPlay.getValue()) {
            processReadAck(ack);
        }
        return null;
    }

    private void processSentAck(Message ack) {
        ReturnMessage rm = AppFactory.getMessageDAO().queryTempMsg(ack.id);
        if (!rm.isSuccessFul() || !(rm.body instanceof Message)) {
            LogUtil.i(TAG, "processSentAck->no temp msg for id %d", ack.id);
            return;
        }
        Message msg = (Message) rm.body;
        msg.seq = ack.seq;
        msg.timestamp = ack.timestamp;
        if (ack.conversation > 0) {
            msg.conversation = ack.conversation;
        }
        msg.state = STATE_SENT;
        AppFactory.getMessageDAO().delTempMsg(ack.id);
        if (msg.canSave) {
            AppFactory.getMessageDAO().saveMsg(msg);
            SessionInfo sInfo = SessionMgr.getInstance().processBuildSession(msg);
            BroadcastUtil.sendSessionBroadcast(sInfo);
        }
        BroadcastUtil.sendAckBroadcast(msg.getChatSessionID(), ack);
    }

    private void processReadAck(Message ack) {
        ReturnMessage rm = AppFactory.getMessageDAO().queryMsg(new long[]{ack.seq});
        if (!rm.isSuccessFul() || !(rm.body instanceof List) || ((List<?>) rm.body).isEmpty()) {
            LogUtil.i(TAG, "processReadAck->no msg for seq %d", ack.seq);
            return;
        }
        Message msg = (Message) ((List<?>) rm.body).get(0);
        boolean played = ack.protocolid == AckMessageID.AckPlay.getValue() || msg.isVoiceMsg();
        AppFactory.getMessageDAO().updateState(ack.seq, played ? STATE_PLAYED : STATE_READ);
        BroadcastUtil.sendAckBroadcast(msg.getChatSessionID(), ack);
    }
}
