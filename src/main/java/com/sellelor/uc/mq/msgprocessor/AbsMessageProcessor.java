package com.sellelor.uc.mq.msgprocessor;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionMgr;

/**
 * 消息处理器的基类：子类在handleMessage中完成本应用的处理，返回需要进入会话的消息（null表示
 * 不需要）；可以保存的消息由会话管理保存、更新会话、广播并提醒
 */
public abstract class AbsMessageProcessor implements IMessageProcessor {
    private static final String TAG = AbsMessageProcessor.class.getSimpleName();

    @Override
    public void processMessage(Message msg) {
        Message notifyMsg = handleMessage(msg);
        if (notifyMsg == null) {
            return;
        }
        if (!notifyMsg.canSave) {
            LogUtil.d(TAG, "processMessage->not saved: %s", notifyMsg);
            return;
        }
        SessionMgr.getInstance().processPushMsg(notifyMsg);
    }

    /**
     * @return 需要保存并显示在会话中的消息，不需要时返回null
     */
    protected abstract Message handleMessage(Message msg);
}
