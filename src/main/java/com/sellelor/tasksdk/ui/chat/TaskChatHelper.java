/*
 * Static helpers that the chat listeners call to send, copy, turn into tasks and display message
 * data. Sending either hands a message straight to the message queue or, when its content needs
 * uploading first, starts a file upload. Either way, the started or failed state is reported
 * through the tool chain's send handler. Viewing opens the image or video viewer activities, and
 * the image viewer receives the whole chat data set through MemoryCache.
 */
package com.sellelor.tasksdk.ui.chat;

import android.content.Context;
import android.content.Intent;

import com.sellelor.base.file.FileTransportManager;
import com.sellelor.base.file.UploadCallBack;
import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.local.FileUtil;
import com.sellelor.base.local.MemoryCache;
import com.sellelor.base.local.NetworkUtil;
import com.sellelor.base.util.ToastUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.ImageData;
import com.sellelor.library.im.data.TextData;
import com.sellelor.library.im.data.VideoData;
import com.sellelor.library.im.media.VideoPlayActivity;
import com.sellelor.library.im.media.ViewImageActivity;
import com.sellelor.library.im.ui.ChatSendHandler;
import com.sellelor.library.im.ui.IChatDataCache;
import com.sellelor.library.im.ui.IChatFileNotExistListener;
import com.sellelor.library.im.ui.IChatToolChain;
import com.sellelor.library.im.util.ChatFileUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.api.TaskAPI;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.util.ImDataUtil;

/**
 * @ClassName: TaskChatHelper
 * @Description: task chat helper
 */
public class TaskChatHelper {
	private static final String TAG = "TaskChatHelper";
	
	/**
	 * send local message
	 * @param context
	 * @param data
	 * @param toolChain
	 * @return void
	 */
	public static void sendLocalMessage(Context context, final BaseData data, final IChatToolChain toolChain) {
		ChatSendHandler sendHandler = toolChain.getSendHandler();
		// Messages whose content needs an upload go through startUpload, with the content URL used
		// as the local file path. All other messages are queued for delivery under their local key
		// and marked as started at once.
		if(ImDataUtil.needUpload(data)) {
			startUpload(context, data.getLocalKey(), data.getDataContentUrl(), toolChain);
		} else {// send direct
			// The queue takes a String key, so the local key must be a String here.
			ServiceFactory.instance().getMsgQueue().deliverMessage((String) data.getLocalKey());
			sendHandler.sendStartMsg(data.getLocalKey());
		}
	}
	
	/**
	 * upload a local file and report the send state
	 * @param context
	 * @param localKey
	 * @param localFilePath
	 * @param toolChain
	 * @return void
	 */
	public static void startUpload(Context context, Object localKey, String localFilePath, IChatToolChain toolChain) {
		ChatSendHandler sendHandler = toolChain.getSendHandler();
		UploadCallBack uploadCallBack = toolChain.getUploadCallBack();
		
		// Each failing check marks the message failed and returns, so every call gives the send
		// handler exactly one start or failed report.
		if (!NetworkUtil.isNetworkAvailable(context)) {
			ToastUtil.showToast(context, context.getString(R.string.common_nonetwork_msg2), false);
			sendHandler.sendFailedMsg(localKey);
			return;
		}
		
		if (!FileUtil.fileExists(localFilePath)) {
			sendHandler.sendFailedMsg(localKey);
			return;
		}
		
		// A return code of 0 means the upload was accepted; any other value is reported as a
		// failure. The tool chain's upload callback is handed to the transfer manager together
		// with the local key.
		int ecode = FileTransportManager.instance().fsUpload(localFilePath, localKey, uploadCallBack);
		if (ecode == 0) {
			sendHandler.sendStartMsg(localKey);
		} else {
			sendHandler.sendFailedMsg(localKey);
		}
	}
	
	/**
	 * copy a message
	 * @param context
	 * @param data
	 * @param toolChain
	 * @return void
	 */
	public static void copyMessage(Context context, final BaseData data, final IChatToolChain toolChain) {
		// Text is copied to the clipboard with HTML tags stripped. Images and videos are copied as
		// media files, and the listener given to copyMediaFile opens the matching viewer when it
		// is called. Other message types do nothing.
		if (data instanceof TextData) {
			DeviceUtil.copyTextToClipboard(context, TxtUtil.filterHtmlTags(String.valueOf(((TextData)data).msgContent)));
		} else if (data instanceof ImageData) {
			final ImageData imageData = (ImageData) data;
			ChatFileUtil.copyMediaFile(context, imageData.mediaDownUrl, imageData.mediaFileName, new IChatFileNotExistListener() {
				@Override
				public void onChatFileDownload(Context context, String url, String fileName, Object... object) {
					// Opens the image viewer with autoCopy set. The tool chain is cast from
					// object[0], so whoever calls this callback must supply it there.
					showImageView(context, data, 0, true, ((IChatToolChain) object[0]).getDataCache());
				}
			}, toolChain);
		} else if (data instanceof VideoData) {
			final VideoData videoData = (VideoData) data;
			ChatFileUtil.copyMediaFile(context, videoData.mediaDownUrl, videoData.mediaFileName, new IChatFileNotExistListener() {
				@Override
				public void onChatFileDownload(Context context, String url, String fileName, Object... object) {
					showVideoView(context, (VideoData) data);
				}
			});
		}
	}

	/**
	 * create a task from a text message
	 * @param context
	 * @param data
	 * @param sessionID
	 * @return void
	 */
	public static void createMsgTask(Context context, final BaseData data, String sessionID) {
		final String text;
		// Only text messages create a task, and every other type is ignored. The task text is the
		// message content with HTML tags stripped.
		if (data instanceof TextData) {
			text = TxtUtil.filterHtmlTags(String.valueOf(((TextData)data).msgContent));
			TaskAPI.getInstance().createTask(context, sessionID, text);
		}
	}
	
	/**
	 * show big video attach view
	 * @param context
	 * @param videoData
	 * @return void
	 */
	public static void showVideoView(Context context, VideoData videoData) {
		Intent intent = new Intent(context, VideoPlayActivity.class);
		intent.putExtra("extra_media_data", videoData);
		context.startActivity(intent);
	}
	
	/**
	 * show big image attach  view
	 * @param context
	 * @param data
	 * @param index
	 * @param autoCopy
	 * @param dataCache
	 * @return void
	 */
	public static void showImageView(Context context, BaseData data, int index, boolean autoCopy, IChatDataCache dataCache) {
		// The full data set goes through MemoryCache under "extra_media_data_list" rather than
		// through the Intent. Only the tapped item, the index and the copy flag travel as extras.
		MemoryCache.instance().push("extra_media_data_list", dataCache.getDataSet());
		Intent intent = new Intent(context, ViewImageActivity.class);
		intent.putExtra("extra_data_item", data);
		// The index picks an image inside the message, as with a tapped image in a mixed text
		// message; it is 0 for single-image messages.
		intent.putExtra("extra_child_index", index);
		intent.putExtra("extra_auto_copy", autoCopy);
		context.startActivity(intent);
	}
}
