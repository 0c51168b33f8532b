/*
 * Applies task notifications by action type before NotifyProcessor decides whether to store them.
 * Most actions end in processDataSync, which schedules a down-sync of updateTypes or of
 * DATA_TYPE_TASK. Create first saves a provisional task built from the notification; executor
 * updates cache the executor's member data; parent updates remap task ids; archive and move
 * refresh the manifest's unread count; and move also reports the task's new manifest to the task
 * listener. Only data sync, task creation and member caching skip notifications from the current
 * device. The id remap, unread query and move report run for every device.
 */
package com.sellelor.tasksdk.core.notify;

import android.text.TextUtils;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.JSONUtil;
import com.sellelor.base.util.StrUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.data.DBManager;
import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;
import com.sellelor.tasksdk.util.JacksonUtil;
import com.sellelor.tasksdk.util.NotifyUtil;
import com.sellelor.tasksdk.util.SyncUtil;

import java.io.IOException;

/**
 * 任务通知处理类
 */
public class TaskNotifyProcessor implements IProcessor {
    private static final String TAG = NotifyProcessor.class.getSimpleName();

    private TaskNotifyProcessor() {
    }

    public static TaskNotifyProcessor instance() {
        return TaskNotifyProcessor.InstanceHolder.instance;
    }

    @Override
    public void process(NotifyInternal notifyInternal) {
        switch (notifyInternal.dataAction) {
            case Constants.DATA_ACTION_CREATE:// 创建任务时，协议原始消息中不含创建人信息，特殊处理
                processTaskCreate(notifyInternal);
                // processTaskCreate runs first, so the provisional task is written locally before
                // the down-sync is scheduled.
                processDataSync(notifyInternal);
                break;
            case Constants.DATA_ACTION_UP_PARENT: // 更新内部id
                long taskId = notifyInternal.dataSubId;
                long internalTaskId = notifyInternal.internalTaskId;
                // dataSubId is taken as the task id and internalTaskId as its internal id; this
                // mapping is updated even for notifications from the current device.
                DBManager.instance().getTaskDAO().updateInternalId(taskId, internalTaskId); // 更新taskid到internal id关系
                processDataSync(notifyInternal);
                break;
            case Constants.DATA_ACTION_UP_EXECUTOR: // 附带执行人，需加入缓存
                processMemberCache(notifyInternal);
                processDataSync(notifyInternal);
                break;
            // Read acknowledgements cause neither a sync nor any local change.
            case Constants.DATA_ACTION_ACK_READ: // 不做处理
                break;
            case Constants.DATA_ACTION_UP_ARCHIVED:
                processMfLastNotifyUpdate(notifyInternal);
                processDataSync(notifyInternal);
                break;
            case Constants.DATA_ACTION_MOVE_DEL:// 任务移动项目, 需要处理携带的新mf_id和mf_name
                // The unread count is requested for the internalMfId carried by the notification,
                // before processMoveDel reads the new manifest from dataContent.
                processMfLastNotifyUpdate(notifyInternal);
                processMoveDel(notifyInternal);
                processDataSync(notifyInternal);
                break;
            default:
                processDataSync(notifyInternal);
                break;
        }
    }

    private void processDataSync(NotifyInternal notifyInternal) {
        if (NotifyUtil.isNotifyFromCurrentDevice(notifyInternal)) return; //只处理其他设备产生的消息
        byte[] updateTypes = notifyInternal.updateTypes;
        // A null or empty updateTypes falls back to syncing DATA_TYPE_TASK only.
        if (updateTypes != null && updateTypes.length > 0) {
            SyncUtil.scheduleSyncDownSpecial(updateTypes);
        } else {
            SyncUtil.scheduleSyncDownSpecial(Constants.DATA_TYPE_TASK);
        }
    }

    private void processTaskCreate(NotifyInternal notifyInternal) {
        if (NotifyUtil.isNotifyFromCurrentDevice(notifyInternal)) {
            return;
        }

        // The task body comes from dataContent; without it no provisional task is saved, though
        // the caller still schedules the sync afterwards.
        if (TextUtils.isEmpty(notifyInternal.dataContent)) {
            LogUtil.w(TAG, "processTaskCreate->Invalid param of notify.dataContent empty: %s", notifyInternal);
            return;
        }
        TaskInternal task;
        try {
            // A parse failure is logged and ends the method without saving anything.
            task = JacksonUtil.getJsonDeserializeMapper().readValue(notifyInternal.dataContent,
                TaskInternal.class);
        } catch (IOException e) {
            LogUtil.e(TAG, "deserilize datacontent to task failed: %s", e.getMessage());
            return;
        }

        if (task == null) {
            LogUtil.w(TAG, "unexpected iTask null for json: %s", notifyInternal.dataContent);
            return;
        }
        // 协议返回的原始消息没有id等字段，需特殊处理
        task.internalId = notifyInternal.internalTaskId;
        // These envelope values overwrite whatever the parsed body held for the same fields.
        task.internalMfId = notifyInternal.internalMfId;
        task.createTime = notifyInternal.createTime;
        task.creatorId = notifyInternal.operateUserId;
        // A failed save is only logged; the caller goes on to schedule the sync regardless.
        ReturnData<TaskInternal> taskRc = DBManager.instance().getTaskDAO().save(task);
        if (!taskRc.isOK()) {
            LogUtil.w(TAG, "save temp task failed: %d", taskRc.getCode());
        }
    }

    /**
     * 当任务有更新时，需要重新查询项目中的未读数
     *
     * @param notifyInternal 通知
     */
    private void processMfLastNotifyUpdate(NotifyInternal notifyInternal) {
        long mfId = notifyInternal.internalMfId;
        long[] mfIds = new long[]{mfId};
        // A one-element array limits the query to this manifest; mgrMode is passed as 1 unchanged.
        int mgrMode = 1;
        ServiceFactory.instance().getNotifyService().queryUnreadCount(mfIds, mgrMode);
    }

    /**
     * 移动任务时，数据内容中附带了新的mfId和mfName
     *
     * @param notifyInternal 通知
     */
    private void processMoveDel(NotifyInternal notifyInternal) {
        long taskId = notifyInternal.internalTaskId;
        // If the task is not found locally, the move is not reported to the task listener at all.
        ReturnData<TaskInternal> taskRc = DBManager.instance().getTaskDAO().querySingle(taskId);
        if (!taskRc.isOK()) {
            LogUtil.w(TAG, "query task failed by taskId: %d, code: %d", taskId, taskRc.getCode());
            return;
        }
        TaskInternal task = taskRc.getData();
        // 0L is passed as the fallback for a missing or non-numeric mf_id, and the result is
        // stored as the task's internalMfId.
        task.internalMfId = StrUtil.stringToLong(JSONUtil.getValueByKey(notifyInternal.dataContent, "mf_id"), 0L);
        task.mfName = JSONUtil.getValueByKey(notifyInternal.dataContent, "mf_name");
        ReturnData<String> mfRc = DBManager.instance().getMfDAO().queryUidByInternalId(task.internalMfId);
        // mfId is set only if the new manifest's uid resolves and the current user's id is among
        // its member ids; otherwise mfId keeps the value read from the database.
        if (mfRc.isOK()) {
            ReturnData<long[]> memberRc = DBManager.instance().getMfMemDAO().queryMfMemberIds(task.internalMfId);
            if (memberRc.isOK()) {
                long[] mfMems = memberRc.getData();
                boolean canView = false;
                long currentUserUid = CacheManager.instance().getUserId();
                // Linear scan over member ids that stops at the first match.
                for (long mfMem : mfMems) {
                    if (currentUserUid == mfMem) {
                        canView = true;
                        break;
                    }
                }
                if (canView) {
                    task.mfId = mfRc.getData();
                }
            }
        } else {
            LogUtil.w(TAG, "convert internal mf_id[%d] to uid failed, code: %d", task.internalMfId,
                mfRc.getCode());
        }

        ReturnData rc = new ReturnData<>(ErrCode.CODE_SUCCESS, task);
        // The listener is called even when the uid lookup failed, with internalMfId and mfName
        // already updated from dataContent.
        ServiceFactory.instance().getTaskListener().onTaskMoveDelete(-1, rc);
    }

    /**
     * 需要把要执行人加入到缓存中去
     */
    private void processMemberCache(NotifyInternal notifyInternal) {
        if (NotifyUtil.isNotifyFromCurrentDevice(notifyInternal)) {
            return;
        }
        TaskInternal task = JacksonUtil.deserialize(notifyInternal.dataContent, TaskInternal.class);
        if (task == null) {
            LogUtil.w(TAG, "parse task  from json failed: %s", notifyInternal.dataContent);
            return;
        }
        // An executorId of 0 means no executor, so nothing is cached.
        if (task.executorId == 0) {
            return;
        }
        try {
            // Any exception from checkAndCache is logged here instead of escaping into
            // notification processing; false is passed as its second argument unchanged.
            ServiceFactory.instance().getMemberService().checkAndCache(new long[]{task.executorId}, false);
        } catch (Exception e) {
            LogUtil.e(TAG, "parse json array to longArray exception: %s", e.getMessage());
        }
    }

    private static class InstanceHolder {
        private static final TaskNotifyProcessor instance = new TaskNotifyProcessor();
    }
}
