/*
 * Handles message notifications. Read-acknowledgement actions and notifications from this device
 * are dropped. A delete action removes the local comment and tells the UI. A revocation removes
 * the revoked message, tells the UI and refreshes unread counts. Every notification that passes
 * the early checks, including those two, then schedules a down-sync of the update types, or of the
 * task type when none are listed.
 */
package com.sellelor.tasksdk.core.notify;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.data.DBManager;
import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.core.service.impl.NotifyService;
import com.sellelor.tasksdk.util.DBUtil;
import com.sellelor.tasksdk.util.NotifyUtil;
import com.sellelor.tasksdk.util.SyncUtil;

public class IMNotifyProcessor implements IProcessor {
	private static final String TAG = NotifyProcessor.class.getSimpleName();

	private IMNotifyProcessor() {

	}

	public static IMNotifyProcessor instance() {
		return InstanceHolder.instance;
	}

	@Override
	public void process(NotifyInternal notifyInternal) {
		// 子action为19的消息不进行处理
		if(notifyInternal.dataAction == Constants.DATA_ACTION_ACK_READ) {
			return;
		}

		// ①注意排重（从当前设备发出的通知同步下来，应丢弃，避免重复同步）
        if(NotifyUtil.isNotifyFromCurrentDevice(notifyInternal)) {
			return;
		}

		// ②子action为14，则收到删除评论通知
		if(notifyInternal.dataAction == Constants.DATA_ACTION_DEL) {
			processCommentDelNotify(notifyInternal);
		}

		// ③子action为21，则收到撤销消息
		if(notifyInternal.dataAction == Constants.DATA_ACTION_REVOCATION) {
			processNotifyRevocation(notifyInternal);
		}

		// ④同步对应的消息信息到本地
        byte[] updateTypes = notifyInternal.updateTypes;
        if(updateTypes != null && updateTypes.length > 0) {
            SyncUtil.scheduleSyncDownSpecial(updateTypes);
        } else {
            SyncUtil.scheduleSyncDownSpecial(Constants.DATA_TYPE_TASK);
        }
	}

	/**
	 * The uid is looked up first, and a missing row means there is nothing to delete or report.
	 * The uid is written back into notifyInternal so it travels with the UI event. The count is
	 * refreshed only if the delete succeeded, but the UI is told of the deletion either way.
	 */
	private void processCommentDelNotify(NotifyInternal notifyInternal) {
		// 如果本地已经不存在该消息，就不应该通知UI了
		ReturnData<String> uidRet = DBManager.instance().getNotifyDAO().queryUidByInternalId(notifyInternal.internalId);
		if(!uidRet.isOK()) {
			LogUtil.i(TAG, "notify not exist in local db, no need to notify ui: %s", notifyInternal);
			return;
		}
		notifyInternal.uid = uidRet.getData();

		ReturnData ret = DBManager.instance().getNotifyDAO().deleteInternal(notifyInternal.internalId);
		if(ret.isOK()) {
			((NotifyService) ServiceFactory.instance().getNotifyService()).nUpdateNotifyCount(notifyInternal.internalTaskId);
		}

		// 通知UI层评论删除
		ReturnData<String> delRet = new ReturnData<>(ErrCode.CODE_SUCCESS, notifyInternal.uid);
		ServiceFactory.instance().getNotifyListener().onNotifyDelete(-1, delRet);
	}

	private void processNotifyRevocation(NotifyInternal notifyInternal) {
		// 查询到撤回的消息，直接删除
		ReturnData<String> ret = DBManager.instance().getNotifyDAO().queryUidByInternalId(notifyInternal.notifyId);
		if(!ret.isOK()) {
			LogUtil.i(TAG, "notify not exist in local db, no need to notify ui: %s", notifyInternal);
			return;
		}
		String uid = ret.getData();
		ReturnData delRet = DBManager.instance().getNotifyDAO().deleteInternal(notifyInternal.notifyId);
		if(delRet.isOK()) {
			((NotifyService) ServiceFactory.instance().getNotifyService()).nUpdateNotifyCount(notifyInternal.internalTaskId);
		}
		ReturnData<String> deleteRet = new ReturnData<>(ErrCode.CODE_SUCCESS, uid);
		ServiceFactory.instance().getNotifyListener().onNotifyDelete(-1, deleteRet);

		// 更新未读消息统计
        ServiceFactory.instance().getNotifyService().queryUnreadCount(new long[] {notifyInternal.internalMfId}, 1);
		String taskUid = DBUtil.getUid(notifyInternal.internalTaskId, Constants.DATA_TYPE_TASK);
		if(TxtUtil.isEmpty(taskUid)) {
			return;
		}
		ServiceFactory.instance().getNotifyService().queryUnreadCount(new String[] {taskUid}, 0);
	}

	private static class InstanceHolder {
		private static final IMNotifyProcessor instance = new IMNotifyProcessor();
	}
}
