/*
 * Handles folder notifications. Those from this device are ignored. Otherwise it schedules a
 * down-sync of the listed update types, or of the folder data type when the list is null or empty.
 */
package com.sellelor.tasksdk.core.notify;

import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.util.NotifyUtil;
import com.sellelor.tasksdk.util.SyncUtil;

public class FolderNotifyProcessor implements IProcessor {
	private static final String TAG = NotifyProcessor.class.getSimpleName();

	private FolderNotifyProcessor() {

	}

	/**
	 * Returns the single instance, which the holder class creates on first use.
	 */
	public static FolderNotifyProcessor instance() {
		return InstanceHolder.instance;
	}

	@Override
	public void process(NotifyInternal notifyInternal) {
		// ①注意排重（从当前设备发出的通知同步下来，应丢弃，避免重复同步）
        if(NotifyUtil.isNotifyFromCurrentDevice(notifyInternal)) {
			return;
		}

		byte[] updateTypes = notifyInternal.updateTypes;
		if(updateTypes != null && updateTypes.length > 0) {
			SyncUtil.scheduleSyncDownSpecial(updateTypes);
		} else {
            // 未指定updateTypes时使用默认同步类型
            SyncUtil.scheduleSyncDownSpecial(Constants.DATA_TYPE_FOLDER);
		}
	}

	private static class InstanceHolder {
		private static final FolderNotifyProcessor instance = new FolderNotifyProcessor();
	}
}
