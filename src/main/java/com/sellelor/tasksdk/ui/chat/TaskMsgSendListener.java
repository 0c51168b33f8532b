/*
 * Turns each message sent from the chat input into a notification on the notify service for the
 * current chat session, and records the call id each creation returns. isValidCreateCallId later
 * tells whether a call id came from this listener; ids are never removed in this class. Emoji
 * sends are only logged.
 */
package com.sellelor.tasksdk.ui.chat;

import com.sellelor.base.log.LogUtil;
import com.sellelor.library.im.data.CloudFileData;
import com.sellelor.library.im.data.DyEmojiData;
import com.sellelor.library.im.data.ImageData;
import com.sellelor.library.im.data.TextData;
import com.sellelor.library.im.data.VideoData;
import com.sellelor.library.im.data.VoiceData;
import com.sellelor.library.im.listener.OnMessageSendListener;
import com.sellelor.library.im.ui.IChatToolChain;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.content.FileContent;
import com.sellelor.tasksdk.core.entity.content.IContent;
import com.sellelor.tasksdk.core.entity.content.ImageContent;
import com.sellelor.tasksdk.core.entity.content.TextContent;
import com.sellelor.tasksdk.core.entity.content.VideoContent;
import com.sellelor.tasksdk.core.entity.content.VoiceContent;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: TaskMsgSendListener
 * @Description: 消息发送监听器
 */
public class TaskMsgSendListener implements OnMessageSendListener {
	private static final String TAG = "TaskMsgSendListener";
	
	private IChatToolChain toolChain;
	
	/**
	 * Holds the call ids of every notification created by this listener, in call order; repeated
	 * ids are kept as returned.
	 */
	private List<Integer> callIdList;
	
	public TaskMsgSendListener(IChatToolChain toolChain) {
		this.toolChain = toolChain;
		
		callIdList = new ArrayList<Integer>(0);
	}
	
	/**
	 * The tool chain's chat session id serves as the task uid for every notification.
	 */
	public String getTaskUid() {
		return toolChain.getChatSessionID();
	}
	
	@Override
	public void onVideoSend(VideoData data) {
		LogUtil.i(TAG, "onVideoSend->content: %s", data);
		createNotify(getTaskUid(), VideoContent.fromData(data));
	}
	
	@Override
	public void onImageSend(ImageData data) {
		LogUtil.i(TAG, "onImageSend->content: %s", data);
		createNotify(getTaskUid(), ImageContent.fromData(data));
	}

	@Override
	public void onVoiceSend(VoiceData data) {
		LogUtil.i(TAG, "onVoiceSend->content: %s", data);
		// Voice uses the overload that also takes the message's local id, cast to String, and its
		// call id is recorded the same way.
		int callId = ServiceFactory.instance().getNotifyService().createNotify(getTaskUid(), VoiceContent.fromData(data), (String) data.localId);
		callIdList.add(callId);
	}
	
	@Override
	public void onTextSend(TextData data) {
		LogUtil.i(TAG, "onTextSend: %s", data);
		createNotify(getTaskUid(), TextContent.fromData(data));
	}

	@Override
	public void onEmojiSend(DyEmojiData data) {
		LogUtil.i(TAG, "onEmojiSend");
	}
	
	@Override
	public void onCloudFileSend(CloudFileData data) {
		LogUtil.i(TAG, "onCloudFileSend: %s", data);
		createNotify(getTaskUid(), FileContent.fromCloudFileData(data));
	}
	
	@Override
	public boolean isValidCreateCallId(int callId) {
		// A linear search of the list; it returns true for any id recorded earlier.
		return callIdList.contains(callId);
	}
	
	private void createNotify(String tudouUid, IContent content) {
		int callId = ServiceFactory.instance().getNotifyService().createNotify(tudouUid, content);
		callIdList.add(callId);
	}
}
