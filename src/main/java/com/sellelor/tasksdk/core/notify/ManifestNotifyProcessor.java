/*
 * Handles manifest notifications. A delete or UP_ARCHIVED action first refreshes the manifest's
 * unread sessions. Notifications from this device are then dropped. A recycle-clean action is
 * reported to the task-list listener. Any other action schedules a down-sync of the listed update
 * types, or of the manifest type when none are listed.
 */
package com.sellelor.tasksdk.core.notify;

import com.sellelor.base.log.LogUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.data.DBManager;
import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.util.NotifyUtil;
import com.sellelor.tasksdk.util.SyncUtil;

/**
 * 处理任务清单及成员、列表相关的通知消息
 */
public class ManifestNotifyProcessor implements IProcessor {
	private static final String TAG = NotifyProcessor.class.getSimpleName();

	private ManifestNotifyProcessor() {

	}

	public static ManifestNotifyProcessor instance() {
		return InstanceHolder.instance;
	}

	@Override
	public void process(NotifyInternal notifyInternal) {
		// 子action为14或20时，需要调用queryUnreadSessions更新清单未读会话
		if(notifyInternal.dataAction == Constants.DATA_ACTION_DEL || notifyInternal.dataAction == Constants.DATA_ACTION_UP_ARCHIVED) {
			ServiceFactory.instance().getNotifyService().queryUnreadSessions(new long[]{notifyInternal.internalMfId}, 1);
		}

		// ①注意排重（从当前设备发出的通知同步下来，应丢弃，避免重复同步）
		if(NotifyUtil.isNotifyFromCurrentDevice(notifyInternal)) {
			return;
		}

        // ②子action为26，则通知客户端回收站已清空
        if(notifyInternal.dataAction == Constants.DATA_ACTION_RECYCLE_CLEAN) {
            // Returning here means no down-sync is scheduled for a recycle-clean action.
            processRecycleClean(notifyInternal);
            return;
        }

		// ③同步对应的消息信息到本地
		byte[] updateTypes = notifyInternal.updateTypes;
		if(updateTypes != null && updateTypes.length > 0) {
			SyncUtil.scheduleSyncDownSpecial(updateTypes);
		} else {
			SyncUtil.scheduleSyncDownSpecial(Constants.DATA_TYPE_MF);
		}
	}

    /**
     * Converts the internal manifest id to its uid. If that fails, it logs the error code and
     * reports nothing. On success, the listener receives a success result carrying the uid, with
     * -1 as the first argument.
     */
    private void processRecycleClean(NotifyInternal notifyInternal) {
        ReturnData<String> mfUidRes = DBManager.instance().getMfDAO().queryUidByInternalId(notifyInternal.internalMfId);
        if(!mfUidRes.isOK()) {
            LogUtil.w(TAG, "convert internal mf_id[%d] to uid failed: %d", notifyInternal.internalMfId, mfUidRes.getCode());
            return;
        }
        String mfUid = mfUidRes.getData();
        ServiceFactory.instance().getTaskListListener().onArchiveListClean(-1, new ReturnData<>(ErrCode.CODE_SUCCESS, mfUid));
    }

    private static class InstanceHolder {
		private static final ManifestNotifyProcessor instance = new ManifestNotifyProcessor();
	}
}
