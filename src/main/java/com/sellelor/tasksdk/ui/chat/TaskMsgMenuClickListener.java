/*
 * Carries out the choice made in a message's long-click menu for the one message fixed at
 * construction. The clicked value is compared with the string resource ids that
 * TaskMsgEventListener put into the menu list. Each match runs its action through the notify
 * service, TaskChatHelper, the tool chain or UCExtAPI. The dialog is dismissed after the action,
 * except on the early return, where it is dismissed before returning.
 */
package com.sellelor.tasksdk.ui.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.sellelor.base.local.ThreadUtil;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.widget.DialogMenuAdapter;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.CloudFileData;
import com.sellelor.library.im.data.FileData;
import com.sellelor.library.im.listener.OnTaskFinishListener;
import com.sellelor.library.im.ui.IChatToolChain;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.api.UCExtAPI;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.ServiceFactory;

/**
* @ClassName: TaskMsgMenuClickListener
* @Description: long click menu click event listener
 */
public class TaskMsgMenuClickListener implements DialogMenuAdapter.OnMenuClickListener {
	private static final String TAG = "TaskMsgMenuClickListener";
	
	private Context context;
	private BaseData data;
	private IChatToolChain toolChain;
	public TaskMsgMenuClickListener(Context context, BaseData data, IChatToolChain toolChain) {
		this.context = context;
		this.data = data;
		this.toolChain = toolChain;
	}

	@Override
	public void onClick(Dialog dialog, int position) {
		// The value received is treated as a string resource id, not as a list index.
		final int titleResId = position;
		if (titleResId == R.string.ts_msg_del_menu_title) {
			// delete msg
			ServiceFactory.instance().getNotifyService().deleteMessage((String) data.localId);
		} else if (titleResId == R.string.ts_msg_copy_menu_title) {
			// copy msg
			TaskChatHelper.copyMessage(context, data, toolChain);
		} else if (titleResId == R.string.ts_msg_forward_menu_title) {
			// forward
		} else if (titleResId == R.string.ts_msg_resend_menu_title) {
			// resend msg
			TaskChatHelper.sendLocalMessage(context, data, toolChain);
		} else if (titleResId == R.string.ts_msg_earphone_menu_title) {
			// switch to earphone
			toolChain.updateEarphoneMode(true);
		} else if (titleResId == R.string.ts_msg_loudspeaker_menu_title) {
			// switch to loudspeaker
			toolChain.updateEarphoneMode(false);
		} else if (titleResId == R.string.ts_msg_savetocloud_menu_title) {
			// save file(image/audio/video/document) to cloud
			if (data instanceof FileData || data instanceof CloudFileData) {
				// Files need a Long in extraField2 for the existence check. Otherwise the save is
				// dropped, and the dialog is closed here because this path skips the dismiss at
				// the end.
				if (!(data.extraField2 instanceof Long)) {
					LogUtil.w(TAG, "invalid file extra field2: %s", data.extraField2);
					if (dialog != null) {
						dialog.dismiss();
					}
					return;
				}
				
				OnTaskFinishListener<ReturnData> taskFinishListener = new OnTaskFinishListener<ReturnData>() {
					@Override
					public void onFinish(ReturnData data) {
						// The file is saved only when the check reports OK. The callback's
						// parameter is also named data, so the message is reached through the
						// outer instance.
						if (data.isOK()) {
							UCExtAPI.instance().saveFileToCloud(context, TaskMsgMenuClickListener.this.data);
						}
					}
				};
				// The context must be an Activity for this cast to succeed.
				new FileExistCheckTask((Activity) context, taskFinishListener).executeOnExecutor(
						ThreadUtil.COMMON_THREAD_POOL, 
						data.extraField2,
						toolChain.getChatSessionID());
			} else {
				// Other message types are saved straight away, without an existence check.
				UCExtAPI.instance().saveFileToCloud(context, data);
			}
		} else if (titleResId == R.string.ts_msg_play_menu_title) {
			// play voice
		} else if (titleResId == R.string.ts_msg_revocation_menu_title) {
			// revocation(chexiao) message
			ServiceFactory.instance().getNotifyService().revocationMsg(toolChain.getChatSessionID(), (String) data.localId);
		} else if (titleResId == R.string.ts_msg_create_task_menu_title) {
			// create task
			LogUtil.d(TAG, "longClickMenu->user create tudou task");
			TaskChatHelper.createMsgTask(context, data, toolChain.getChatSessionID());
		}

		if (dialog != null) {
			dialog.dismiss();
		}
	}

}
