/*
 * Handles member-top notifications. Those from this device are ignored. Others schedule a
 * down-sync of the listed update types, or of the member-top type when none are listed.
 */
package com.sellelor.tasksdk.core.notify;

import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.util.NotifyUtil;
import com.sellelor.tasksdk.util.SyncUtil;

public class MemTopNotifyProcessor implements IProcessor {
	private static final String TAG = NotifyProcessor.class.getSimpleName();

	private MemTopNotifyProcessor() {

	}

	public static MemTopNotifyProcessor instance() {
		return InstanceHolder.instance;
	}

	@Override
	public void process(NotifyInternal notifyInternal) {
		// 从当前设备发出的通知不再处理
		if(NotifyUtil.isNotifyFromCurrentDevice(notifyInternal)) {
			return;
		}

		byte[] updateTypes = notifyInternal.updateTypes;
		// Null and zero-length arrays take the same fallback path.
		if(updateTypes != null && updateTypes.length > 0) {
			SyncUtil.scheduleSyncDownSpecial(updateTypes);
		} else {
			SyncUtil.scheduleSyncDownSpecial(Constants.DATA_TYPE_MEMBER_TOP);
		}
	}

	private static class InstanceHolder {
		private static final MemTopNotifyProcessor instance = new MemTopNotifyProcessor();
	}
}
