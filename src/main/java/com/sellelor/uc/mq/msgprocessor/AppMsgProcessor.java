package com.sellelor.uc.mq.msgprocessor;

import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.APIControlMessageId;
import com.sellelor.uc.thrift.APIMessageType;
import com.sellelor.uc.thrift.APIOAContent;
import com.sellelor.uc.thrift.APIOAStatusChangeContent;

import java.util.List;

/**
 * 应用（API通道）消息：普通应用消息进入应用的会话；控制消息（审批状态变化）更新已保存的审批消息
 * 的状态，并广播给应用消息界面
 */
public class AppMsgProcessor extends AbsMessageProcessor {
    private static final String TAG = AppMsgProcessor.class.getSimpleName();

    private AppMsgProcessor() {
    }

    private static class InstanceHolder {
        private static final AppMsgProcessor instance = new AppMsgProcessor();
    }

    public static AppMsgProcessor getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    protected Message handleMessage(Message msg) {
        if (msg.protocoltype == APIMessageType.AppMsg.getValue()) {
            return msg;
        }
        if (msg.protocoltype == APIMessageType.AppControl.getValue()
                && msg.protocolid == APIControlMessageId.OAStatusChange.getValue()
                && msg.content instanceof APIOAStatusChangeContent) {
            processOAStatusChange(msg, (APIOAStatusChangeContent) msg.content);
        }
        return null;
    }

    private void processOAStatusChange(Message msg, APIOAStatusChangeContent change) {
        ReturnMessage rm = AppFactory.getMessageDAO().queryMsg(new long[]{change.seq});
        if (rm.isSuccessFul() && rm.body instanceof List && !((List<?>) rm.body).isEmpty()) {
            Message oaMsg = (Message) ((List<?>) rm.body).get(0);
            if (oaMsg.content instanceof APIOAContent) {
                ((APIOAContent) oaMsg.content).status = change.newStatus;
                AppFactory.getMessageDAO().updateMsg(oaMsg.seq, oaMsg);
            }
        } else {
            LogUtil.i(TAG, "processOAStatusChange->oa msg not found, seq = %d", change.seq);
        }
        BroadcastUtil.sendChatMsgBroadcast(msg);
    }
}
