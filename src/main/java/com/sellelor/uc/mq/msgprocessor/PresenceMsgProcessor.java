/*
 * Passes every presence message to UserStatusManager.processStatusMsg and always returns null,
 * never the message itself.
 */
package com.sellelor.uc.mq.msgprocessor;

import com.sellelor.uc.base.state.UserStatusManager;
import com.sellelor.uc.biz.msgmgr.Message;

/**
 * 处理用户在线状态消息
 */
public class PresenceMsgProcessor extends AbsMessageProcessor {

    private static final String TAG = "PresenceMsgProcessor";


	private static class InstanceHolder {
		private static PresenceMsgProcessor instance = new PresenceMsgProcessor();
	}

	private PresenceMsgProcessor() {
	}

	public static PresenceMsgProcessor getInstance() {
		return InstanceHolder.instance;
	}

    @Override
    protected Message handleMessage(Message msg) {

        UserStatusManager.getInstance().processStatusMsg(msg);
        return null;
    }

}
