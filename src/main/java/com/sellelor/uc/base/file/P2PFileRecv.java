/*
 * Receives one peer-to-peer file offered in a chat message. Starting and stopping first clear or
 * set the inherited cancel flag, then pass the message, one shared JobHandler and a ChatSession
 * built from the message to FTMessageHelper. That handler turns transfer callbacks into
 * publishProgress calls and forwards every handled message to the JobHandler registered for the
 * chat session. Whether the file is already received comes from the file-transfer DAO record;
 * whether it is still receiving comes from FileTransportManager, looked up by the message's local
 * key.
 */
package com.sellelor.uc.base.file;

import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.JobHandler;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.biz.msgmgr.FTMessageHelper;
import com.sellelor.uc.biz.msgmgr.JobHandlerManager;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.FileTransmissionInviteContent;

/**
 * 
 * 文件传输接收控制器
 *
 */
public class P2PFileRecv extends FileRecv {

	private static final String TAG = "P2PFileRecv";
	private Message msg;
	private ChatSession chatSession;
	/**
	 * 启动MessageSender状态回调
	 */
	private JobHandler sendHandler;
	
	/**
	 * A null message is rejected at once because every other method reads it. The session and the
	 * handler are created once here, so startRecv and stopRecv share the same callback handler.
	 */
	public P2PFileRecv(Message message) {
		if (message == null) {
			throw new NullPointerException("Invalid param of msg is null");
		}

		this.msg = message;
		chatSession = new ChatSession(msg);
		sendHandler = createJobHandler();
	}

	
	@Override
	public void startRecv() {
		// 清除取消标记
		super.clearCancelled();

		// 接收点击的逻辑
		FTMessageHelper.onP2pReceiveClick(msg, sendHandler, chatSession);

	}

	@Override
	public void stopRecv() {
		// 先设置取消标记
		super.markCancelled();

		// 取消接收的逻辑
		FTMessageHelper.onP2PCancelClick(msg, sendHandler, chatSession);

	}

	@Override
	public boolean isAlreadyReceived() {
		// Queries the DAO on every call, because the answer comes from getFileLocalPath.
		return getFileLocalPath() != null;
	}

	@Override
	public boolean isReceiving() {
		return FileTransportManager.instance().getP2PReceiveByLocalKey(msg.getLocalKey()) != null;
	}

	@Override
	public String getFileLocalPath() {
		FileTransmissionInviteContent fcontent = (FileTransmissionInviteContent)msg.content;
		// The record is keyed by the invite's task id and the sender's user id. A failed query, an
		// unfinished transfer, or a finished one whose saved file no longer exists all return
		// null.
		ReturnMessage returnMessage = AppFactory.getFTDAO().queryFTInfo(fcontent.taskId, msg.from.userID);
		if (returnMessage.isSuccessFul()) {
			FTInfo ftInfo = (FTInfo)returnMessage.body;
			// 2 表示传输已完成
			if(ftInfo.transState == 2) {
				if (FileUtil.fileExists(ftInfo.localSavePath)) {
					return ftInfo.localSavePath;
				}
			}else {
				LogUtil.i(TAG, "onFTInviteMsg->file not download, fcontent = %s", fcontent);
			}
		}
		return null;
	}
	
	private JobHandler createJobHandler() {
		JobHandler jobHandlerInner = new JobHandler() {
			@Override
			protected void onStart(Object object) {
				publishProgress(0, 0);
				super.onStart(object);
			}

			@Override
			protected void onSucceed(Object object) {
				publishProgress(0, 100);
				super.onSucceed(object);
			}

			@Override
			protected void onFailed(Object object) {
				publishProgress(1, 0);
				super.onFailed(object);
			}

			@Override
			protected void onProgress(Object object) {
				// Expects text such as "0_45": the underscore is at index 1, so percent becomes
				// 45. An underscore at index 0, or none at all, only logs a warning. A non-numeric
				// suffix makes parseInt throw NumberFormatException.
				String object2 = (String)object; // 0_{percentValue}
				int underLineIdx = object2.indexOf('_');
				if (underLineIdx > 0) {
					String percentStr = object2.substring(underLineIdx + 1);
					int percent = Integer.parseInt(percentStr);
					
					publishProgress(0, percent);
				}
				else {
					LogUtil.w(TAG, "jobHandler-progress->invalid param object %s", object2);
				}

				super.onProgress(object);
			}
			
			/**
			 * 将消息转发给当前会话的JobHandler
			 */
			@Override
			protected void onMessageDone(android.os.Message msg) {
				if(chatSession == null) {
					LogUtil.d(TAG, "otherHandlerMessage->invalid p2p recv state, chatsession is null");
					return;
				}
				JobHandler jobHandler = JobHandlerManager.instance().getJobHandler(chatSession.chatSessionID);
				if(jobHandler != null) {
					android.os.Message uiMsg = jobHandler.obtainMessage();
					uiMsg.copyFrom(msg);
					jobHandler.sendMessage(uiMsg);
				}
				super.onMessageDone(msg);
			}
		};
		return jobHandlerInner;
	}
}
