/*
 * Handles manifest-member notifications after dropping those sent from this device. For add and
 * create actions, it checks whether the manifest is already stored locally and then syncs either
 * the listed types or a fixed wider set. Every other action syncs the listed types or, when none
 * are listed, the manifest-member type and then the manifest type.
 */
package com.sellelor.tasksdk.core.notify;

import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.core.data.DBManager;
import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.util.NotifyUtil;
import com.sellelor.tasksdk.util.SyncUtil;

/**
 * 处理任务清单及成员、列表相关的通知消息
 */
public class MfMemNotifyProcessor implements IProcessor {
	private static final String TAG = NotifyProcessor.class.getSimpleName();

	private MfMemNotifyProcessor() {

	}

	public static MfMemNotifyProcessor instance() {
		return InstanceHolder.instance;
	}

	@Override
	public void process(NotifyInternal notifyInternal) {
		// ①注意排重（从当前设备发出的通知同步下来，应丢弃，避免重复同步）
		if(NotifyUtil.isNotifyFromCurrentDevice(notifyInternal)) {
			return;
		}

		switch (notifyInternal.dataAction) {
            case Constants.DATA_ACTION_ADD:
            case Constants.DATA_ACTION_CREATE: {
                processMfMemAddMsg(notifyInternal);
                break;
            }
            default:
                processDataSync(notifyInternal);
        }
	}

    private void processDataSync(NotifyInternal notifyInternal) {
		// ②同步对应的任务清单信息到本地
		byte[] updateTypes = notifyInternal.updateTypes;
		if(updateTypes != null && updateTypes.length > 0) {
			SyncUtil.scheduleSyncDownSpecial(updateTypes);
		} else {
			SyncUtil.scheduleSyncDownSpecial(Constants.DATA_TYPE_MF_MEMBER);
			SyncUtil.scheduleSyncDownSpecial(Constants.DATA_TYPE_MF);
		}
	}

	private void processMfMemAddMsg(NotifyInternal notifyInternal) {
		// internalMfId is used when it is positive, otherwise dataSubId. For example, internalMfId
		// 0 and dataSubId 42 give 42.
		long mfId = notifyInternal.internalMfId > 0 ? notifyInternal.internalMfId : notifyInternal.dataSubId;
		if(DBManager.instance().getMfDAO().querySingle(mfId).isOK()) {  // 清单已存在于本地，按updateTypes同步
			// The listed updateTypes are passed as they are, with no fallback when the list is
			// empty.
			SyncUtil.scheduleSyncDownSpecial(notifyInternal.updateTypes);
		} else {  // 清单不存在于本地，同步清单及相关数据
			// This fixed set of data types is synced when the manifest is not yet local, whatever
			// updateTypes holds.
			SyncUtil.scheduleSyncDownSpecial(new byte[] {3, 4, 5, 6, 18, 16, 19, 20});
		}
	}

	private static class InstanceHolder {
		private static final MfMemNotifyProcessor instance = new MfMemNotifyProcessor();
	}
}
