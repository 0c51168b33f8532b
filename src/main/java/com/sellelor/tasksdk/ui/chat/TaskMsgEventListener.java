/*
 * Handles taps and long presses on chat message rows, avatars, and the resend, cancel and unread
 * controls, looking each message up by list position in the tool chain's data cache. Taps route by
 * message type: text may open a link, voice plays or toggles, images and videos open viewers, and
 * files are first checked by a background FileExistCheckTask. Long presses build a menu of string
 * resource ids from what the message supports, and TaskMsgMenuClickListener handles the choice.
 * Resending and cancelling go through TaskChatHelper, the file transport manager and the message
 * queue.
 */
package com.sellelor.tasksdk.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.sellelor.base.file.FileTransportManager;
import com.sellelor.base.local.MediaType;
import com.sellelor.base.local.ThreadUtil;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DialogUtil;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.CloudFileData;
import com.sellelor.library.im.data.FileData;
import com.sellelor.library.im.data.HybirdTextData;
import com.sellelor.library.im.data.ImageData;
import com.sellelor.library.im.data.TextData;
import com.sellelor.library.im.data.VideoData;
import com.sellelor.library.im.data.VoiceData;
import com.sellelor.library.im.listener.MsgEventListener;
import com.sellelor.library.im.listener.OnTaskFinishListener;
import com.sellelor.library.im.ui.IChatToolChain;
import com.sellelor.library.im.util.MsgUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.api.UCExtAPI;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.ui.task.FileReceiveActivity;
import com.sellelor.tasksdk.util.ImDataUtil;

import java.util.ArrayList;
import java.util.List;

/**
* @ClassName: TaskMsgEventListener
* @Description: task message event listener
 */
public class TaskMsgEventListener implements MsgEventListener {
	private static final String TAG = "TaskMsgEventListener";
	
	private Context context;
	private IChatToolChain toolChain;
	
	/**
	 * When this is false, the tap, avatar tap, resend, cancel and unread handlers return at once.
	 * Long presses on messages and avatars do not check it.
	 */
	private boolean clickEnable = true;
	
	public TaskMsgEventListener(Context context, IChatToolChain toolChain) {
		this.context = context;
		this.toolChain = toolChain;
	}
	
	@Override
	public void onMsgClick(View view, final int position) {
		LogUtil.i(TAG, "onMsgClick->position: %d", position);
		
		if (!clickEnable) {
			return;
		}
		
		// There is no null check here: a position without an item matches no type and falls to the
		// final branch, where it is logged as unknown data.
		BaseData data = toolChain.getDataCache().getItem(position);
		if (data instanceof TextData) {
			TextData textData=(TextData)data;
			MsgUtil.checkAndOpenUrl(view.getContext(), String.valueOf(textData.msgContent));
		} else if (data instanceof VoiceData) {
			VoiceData voiceData = (VoiceData) data;
			// A playing player is given the tapped message to toggle. An idle player is first
			// loaded with the whole data cache and this message, then started.
			if (toolChain.getVoicePlayer().isPlaying()) {
				toolChain.getVoicePlayer().playOrPauseMessage(voiceData);
			} else {
				toolChain.getVoicePlayer().setData(context, toolChain.getDataCache(), voiceData);
				toolChain.getVoicePlayer().start();
			}
		} else if (data instanceof ImageData) {
			TaskChatHelper.showImageView(context, data, 0, false, toolChain.getDataCache());
		} else if (data instanceof VideoData) {
			TaskChatHelper.showVideoView(context, (VideoData) data);
		} else if (data instanceof FileData) {
			// The file check task receives extraField2 as its argument, so any value that is not a
			// Long is logged and the tap is ignored.
			if (!(data.extraField2 instanceof Long)) {
				LogUtil.w(TAG, "invalid file extra field2: %s", data.extraField2);
				return;
			}
			
			final FileData fileData = (FileData) data;
			OnTaskFinishListener<ReturnData> taskFinishListener = new OnTaskFinishListener<ReturnData>() {
				@Override
				public void onFinish(ReturnData result) {
					// Runs after the existence check finishes. Image-type file names open the
					// image viewer; any other file opens FileReceiveActivity with an attachment
					// built from the file data.
					if (MediaType.isImageFileType(fileData.fileName)) {
						TaskChatHelper.showImageView(context, fileData, 0, false, toolChain.getDataCache());
					} else {
						Intent intent = new Intent(context, FileReceiveActivity.class);
						intent.putExtra("extra_attach", ImDataUtil.parseAttachFromFileData(fileData));
						context.startActivity(intent);
					}
				}
			};
			// The context is cast to Activity, so this listener must be built with an Activity
			// context or this line throws. The task runs on the shared thread pool with
			// extraField2 and the chat session id.
			new FileExistCheckTask((Activity) context, taskFinishListener).executeOnExecutor(
					ThreadUtil.COMMON_THREAD_POOL, 
					data.extraField2, 
					toolChain.getChatSessionID());
		} else if (data instanceof CloudFileData) {
			final CloudFileData cloudData = (CloudFileData) data;
			// Without cloud permission in the UI config, the tap is only logged.
			if (!toolChain.getUiConfig().isHasCloudPermission()) {
				LogUtil.i(TAG, "user not have cloud permission: ", toolChain.getUiConfig());
				return;
			}
			
			OnTaskFinishListener<ReturnData> taskFinishListener = new OnTaskFinishListener<ReturnData>() {
				@Override
				public void onFinish(ReturnData result) {
					// start preview file
					UCExtAPI.instance().previewCloudFile(context, cloudData.fileUrl);
				}
			};
			new FileExistCheckTask((Activity) context, taskFinishListener).executeOnExecutor(
					ThreadUtil.COMMON_THREAD_POOL, 
					data.extraField2, 
					toolChain.getChatSessionID());
		} else if (data instanceof HybirdTextData && (view instanceof ImageView)) {
			HybirdTextData hybirdTextData = (HybirdTextData) data;
			// Mixed text messages only react to taps on an image view. The image's position inside
			// the message comes from the view tag and defaults to 0 when the tag is missing or is
			// not an Integer.
			Object imageIndex = view.getTag(R.id.common_item_pos_index_tag);
			int index = imageIndex instanceof Integer ? (Integer)imageIndex : 0;
			TaskChatHelper.showImageView(context, data, index, false, toolChain.getDataCache());
		} else {
			LogUtil.w(TAG, "unknown data: %s", data);
		}
	}
	
	@Override
	public void onMsgLongClick(View view, final int position) {
		LogUtil.i(TAG, "onMsgLongClick->position: %d", position);
		BaseData data = toolChain.getDataCache().getItem(position);
		
		// Menu entries are string resource ids added in display order. The menu click listener
		// later matches on these same ids.
		List<Integer> items = new ArrayList<Integer>(5);
		if (data.isSupportLongClickMenu(1)) {
			// copy
			items.add(R.string.ts_msg_copy_menu_title);
		}
		
		if (data.isSupportLongClickMenu(9)) {
			// create task
			items.add(R.string.ts_msg_create_task_menu_title);
		}
		
		// forward, no menu item
		data.isSupportLongClickMenu(2);
		
		if (data.isSupportLongClickMenu(5)) {
			// play
			items.add(R.string.ts_msg_play_menu_title);
		}
			
		// save file to cloud
		if (data.isSupportLongClickMenu(3) && toolChain.getFuncConfig().cloudFileAvailable) {
			// Save to cloud also requires cloudFileAvailable in the function config.
			items.add(R.string.ts_msg_savetocloud_menu_title);
		}
		
		if (data.isSupportLongClickMenu(4)) {
			// The entry offers the mode that is not in use: earphone mode shows loudspeaker, and
			// otherwise earphone is shown.
			if (toolChain.isEarphoneMode()) {
				// loudspeaker
				items.add(R.string.ts_msg_loudspeaker_menu_title);
			} else {
				// earphone
				items.add(R.string.ts_msg_earphone_menu_title);
			}
		}
		
		if (data.isSupportLongClickMenu(6)) {
			// Resend is left out while the show listener reports the message as still sending.
			if (!toolChain.getMsgShowListener().isMsgSending(data)) {
				// resend
				items.add(R.string.ts_msg_resend_menu_title);
			}
		}
		
		if (data.isSupportLongClickMenu(7)) {
			int timeLimit = toolChain.getUiConfig().getMsgRevocationTimeLimit();
			// Recall is offered only when the limit is positive and the message age, in the unit
			// of System.currentTimeMillis, is within it. With a limit of 120000, a message 90000
			// old qualifies and one 150000 old does not. A limit of 0 or less disables recall.
			if (timeLimit > 0 && ((System.currentTimeMillis() - data.timestamp) <= timeLimit)) {
				// msg revocation
				items.add(R.string.ts_msg_revocation_menu_title);
			}
		}

		if (data.isSupportLongClickMenu(8)) {
			// delete
			items.add(R.string.ts_msg_del_menu_title);
		}
		
		int size = items.size();
		String[] titles = new String[size];
		for (int i = 0; i<size; i++) {
			titles[i] = context.getString(items.get(i));
		}
		
		// Each dialog gets a new menu listener bound to this message object, so the chosen action
		// applies to the message that was long-pressed.
		DialogUtil.showMenuDialog(null, items, context, new TaskMsgMenuClickListener(context, data, toolChain));
	}

	@Override
	public void onAvatarClick(View view, int position) {
		LogUtil.i(TAG, "onAvatarClick->position: %d", position);
		if (!clickEnable) {
			return;
		}
		BaseData data = toolChain.getDataCache().getItem(position);
		if (data == null) {
			LogUtil.w(TAG, "not found item by position: %d", position);
			return;
		}
		
		// Opens the user card of the message's sender.
		UCExtAPI.instance().showUserCard(context, data.fromUserId);
	}

	@Override
	public void onAvatarLongClick(View view, int position) {
		LogUtil.i(TAG, "onAvatarLongClick->position: %d", position);
		BaseData data = toolChain.getDataCache().getItem(position);
		if (data == null) {
			LogUtil.w(TAG, "not found item by position: %d", position);
			return;
		}
		
		toolChain.getMsgShowListener().onAtMsgFrom(data);
	}
	
	@Override
	public void onResendClick(final View view, final int position) {
		LogUtil.i(TAG, "onResendClick->position: %d", position);
		if (!clickEnable) {
			return;
		}
		
		// The same listener serves both dialog buttons, and only the positive button resends. The
		// item is looked up again by position when the button is pressed, so it acts on whatever
		// sits at that position then.
		DialogInterface.OnClickListener onOkByPassBtnClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					BaseData data = toolChain.getDataCache().getItem(position);
					if (data == null) {
						LogUtil.e(TAG, "not found data by position: %d", position);
						return;
					}
					TaskChatHelper.sendLocalMessage(context, data, toolChain);
				}
			}
		};
		DialogUtil.showAlertMessage(context.getString(R.string.ts_chat_resend_dialog_title), 
				context.getString(R.string.ts_chat_resend_dialog_msg), 
				context, 
				onOkByPassBtnClickListener, 
				onOkByPassBtnClickListener,
				false);
	}

	@Override
	public void onCancelSendClick(View view, int position) {
		LogUtil.i(TAG, "onCancelSendClick->position: %d", position);
		if (!clickEnable) {
			return;
		}
		BaseData data = toolChain.getDataCache().getItem(position);
		if (data == null) {
			LogUtil.e(TAG, "not found data by position: %d", position);
			return;
		}
		// cancel file transport upload
		FileTransportManager.instance().cancelFSUpload(data.getLocalKey());
		// Delivery is cancelled as well as the upload, because a message may be on either send
		// path; both use the local key, cast to String for the queue. The message is then marked
		// failed.
		ServiceFactory.instance().getMsgQueue().cancelDeliver((String) data.getLocalKey());
		toolChain.getSendHandler().sendFailedMsg(data.getLocalKey());
	}

	@Override
	public void onUnreadClick(View view, int position) {
		LogUtil.i(TAG, "onUnreadClick->position: %d", position);
		if (!clickEnable) {
			return;
		}
		BaseData data = toolChain.getDataCache().getItem(position);
		if (data == null) {
			LogUtil.i(TAG, "onUnreadClick->not found item at pos: %d", position);
			return;
		}
		
		// Only a positive unread count opens the user list.
		if (data.unreadNum <= 0) {
			return;
		}
		
		// The user list receives the chat session id and the message's seq.
		Intent intent = new Intent(context, UserListActivity.class);
		intent.putExtra("extra_ui_title", context.getString(R.string.ts_msg_unread_title));
		intent.putExtra("extra_task_uid", toolChain.getChatSessionID());
		intent.putExtra("extra_internal_id", data.seq);
		context.startActivity(intent);
	}
	
	/**
	 * Drops the context and tool chain references. The handlers use both, so call this only once
	 * the listener is no longer in use.
	 */
	public void clear() {
		this.toolChain = null;
		this.context = null;
	}
}
