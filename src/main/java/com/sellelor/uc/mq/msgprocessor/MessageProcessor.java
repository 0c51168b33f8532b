/*
 * Entry point for received messages. The list overload snapshots the batch into an array and runs
 * it on the message thread pool, deserializing each element and handing it to the single-message
 * overload. That overload sets the message state and dispatches by appid to one app-specific
 * processor singleton. An error element releases the client and starts a login task, abandoning
 * the rest of the batch. Exceptions thrown during dispatch are logged and swallowed, so the loop
 * continues with the next element.
 */
package com.sellelor.uc.mq.msgprocessor;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.UCTask;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.settings.UserMgr;
import com.sellelor.uc.mq.MessageRecv;
import com.sellelor.uc.mq.UCACClient;
import com.sellelor.uc.mq.msgparser.MessageDeserializer;
import com.sellelor.uc.thrift.AppId;

import java.util.List;

public class MessageProcessor {

	private static final String TAG = "MessageProcessor";

	public static void processMessage(List<MessageRecv> recvList) {
		if (recvList == null || recvList.isEmpty()) {
			LogUtil.w(TAG, "processMessage->Invalid param of recvList is null or empty");
			return;
		}

		// Copying into an array before going asynchronous means later changes to the caller's list
		// do not affect what the task processes.
		MessageRecv[] recvs = recvList.toArray(new MessageRecv[recvList.size()]);

		ThreadPool.MSG_THREAD_POOL.execute(new UCTask<MessageRecv>(recvs) {
												@Override
												public void run(MessageRecv... recvs) {
													for (MessageRecv recv : recvs) {
														if (recv == null) {
															LogUtil.w(TAG, "run->this element is null, continue");
															continue;
														}

														// This return ends the whole batch: any elements
														// after the error element are never deserialized.
														if (recv.isErrorMsg()) {
															LogUtil.w(TAG, "recv is error msg ，login...");
															UCACClient.releaseUCAC();
															UserMgr.getInstance().executeLoginTask();
															return;
														}

														// Noop elements carry nothing to deserialize and are
														// skipped.
														if (recv.isNoopMsg()) {
															continue;
														}
														Message msg = MessageDeserializer.deserialize(recv.body);
														if (msg != null) {
															msg.state = 3;
															MessageProcessor.processMessage(msg);
														}
													}
												}
											}
		);
	}

	public static void processMessage(Message msg) {
		if (msg == null) {
			LogUtil.w(TAG, "processMessage->Invalid param of msg null");
			return;
		}

		// State 4 marks a message from the current user and 3 any other, set before dispatch so
		// every processor sees it.
		msg.state = msg.isFromMe() ? (byte) 4 : (byte) 3;

		LogUtil.i(TAG, "processPushMsg->uc msg: %s", msg);

		try {
			processMsg(msg);
		} catch (Exception e) {
			LogUtil.e(TAG, "processMessage->exception:", e);
		}
	}

	/**
	 * At most one processor is chosen by appid; heartbeat, case, poll and any unmatched id leave
	 * msgProcess null, and the message is dropped without logging.
	 */
	private static void processMsg(Message msg) {
		LogUtil.d(TAG, "Start to process message");
		IMessageProcessor msgProcess = null;
		if (msg.appid == AppId.AppChat.getValue()) { // 单人会话消息
            msgProcess = ChatMsgProcessor.getInstance();
		} else if (msg.appid == AppId.AppNotify.getValue()) {// 系统消息
            msgProcess = SystemMsgProcessor.getInstance();
		} else if (msg.appid == AppId.AppAck.getValue()) {// 消息回执
            msgProcess = AckMsgProcessor.getInstance();
		} else if (msg.appid == AppId.AppMeeting.getValue()) {// 与会议相关
            msgProcess = ConferenceMsgProcessor.getInstance();
		} else if (msg.appid == AppId.AppOrganization.getValue()) {// 组织机构
            msgProcess = OrganizationMsgProcessor.getInstance();
		} else if (msg.appid == AppId.AppHeartbeat.getValue()) {// 心跳H包
            // 不处理
		} else if (msg.appid == AppId.AppPresence.getValue()) {// 用户状态
            msgProcess = PresenceMsgProcessor.getInstance();
		} else if (msg.appid == AppId.AppAddressBook.getValue()) {// 联系人变更
            msgProcess = ContactMsgProcessor.getInstance();
		} else if (msg.appid == AppId.AppAudio.getValue()) {// 客户端语音消息
            msgProcess = AudioMsgProcessor.getInstance();
		} else if (msg.appid == AppId.AppFiletransfer.getValue()) {// 离线文件消息
            msgProcess = FileTransferMsgProcessor.getInstance();
		} else if (msg.appid == AppId.AppCalendar.getValue()) {// 共享日历消息
            msgProcess = ConferenceShareMsgProcessor.getInstance();
		} else if (msg.appid == AppId.AppTimeNews.getValue()) {// 时间线消息
            msgProcess = TimeNewsMsgProcessor.getInstance();
		} else if (msg.appid == AppId.AppCase.getValue()) {
			// 不处理
		} else if (msg.appid == AppId.AppPoll.getValue()) {
			// 不处理
		} else if (msg.appid == AppId.AppAPI.getValue()) {// API通道消息
            msgProcess = AppMsgProcessor.getInstance();
		} else if (msg.appid == AppId.AppSync.getValue()) {// 数据同步
            msgProcess = SyncMsgProcessor.getInstance();
		} else if (msg.appid == AppId.AppTodoTask.getValue()) {// 代办
            msgProcess = TodoMsgProcessor.getInstance();
		} else if (msg.appid == AppId.AppThirdparty.getValue()) {// 第三方平台消息
			msgProcess = ThirdPartyMsgProcessor.getInstance();
		} else if (msg.appid == AppId.AppRoomManagement.getValue()) {// 会议室管理消息
			msgProcess = RoomManagerProcessor.getInstance();
		}

		if (msgProcess != null) {
            msgProcess.processMessage(msg);
		}
	}
}
