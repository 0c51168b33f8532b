/*
 * Runs each attachment request on a worker thread and reports the result through an
 * AttachEventListener. Each public method hands an action code and its arguments to executeTask,
 * which starts an AttachTask. The task's runAction calls the matching n* method, which works on
 * the local database through DBManager and, for listing and deleting, on the server through
 * AttachRestAPI. onPostExecute then routes the result to the listener callback for that action,
 * with the call id the public method returned. A successful create, delete or undo-delete ends
 * with nUpdateAttachCount, which keeps the task's attachment flag in step with the stored
 * attachments.
 */
package com.sellelor.tasksdk.core.service.impl;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellelor.base.local.ThreadUtil;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DateUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.conn.AttachRestAPI;
import com.sellelor.tasksdk.core.data.DBManager;
import com.sellelor.tasksdk.core.entity.Attach;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.core.entity.internal.AttachInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;
import com.sellelor.tasksdk.core.event.listener.AttachEventListener;
import com.sellelor.tasksdk.core.service.IAttachService;
import com.sellelor.tasksdk.util.DBUtil;

import java.util.List;
import java.util.concurrent.Executor;

public class AttachService implements IAttachService {

    private static final String TAG = "AttachService";

    /**
     * Static, so one counter is shared by every AttachService instance. Each public method passes
     * the current value to its task and then post-increments it: the first call returns 0, the
     * next returns 1, and the returned number is the callId the listener later receives.
     */
    private static int mCallId = 0;
    private AttachEventListener mListener;
    /**
     * All requests are handed to this shared pool. When several are pending, callers should match
     * results by callId rather than by arrival order.
     */
    private Executor mExecutor = ThreadUtil.COMMON_THREAD_POOL;

    /**
     * Each action code selects both the n* method in runAction and the callback in notifyListener,
     * so a new action needs a case in both switches.
     */
    private static final int ACTION_QUERY_ATTACHS       = 1;
    private static final int ACTION_ATTACH_CREATE       = 2;
    private static final int ACTION_ATTACH_UPDATE       = 3;
    private static final int ACTION_ATTACH_UNDO_DELETE  = 4;
    private static final int ACTION_ATTACH_DELETE       = 5;

    public AttachService(AttachEventListener listener) {
        this.mListener = listener; //此为异步回调监听器
    }

    @Override
    public int queryAttachList(String taskUid, int offset, int count) {
        // Arguments go in the order runAction reads them: taskUid as params[0], offset as
        // params[1] and count as params[2]. The ints are boxed here and unboxed by the casts
        // there.
        executeTask(mCallId, ACTION_QUERY_ATTACHS, taskUid, offset, count);
        return mCallId++;
    }

    @Override
    public int createAttach(Attach attach) {
        executeTask(mCallId, ACTION_ATTACH_CREATE, attach);
        return mCallId++;
    }

    @Override
    public int deleteAttach(String uid) {
        // Returns at once; the server deletion and the local cleanup happen later on the worker
        // thread.
        executeTask(mCallId, ACTION_ATTACH_DELETE, uid);
        return mCallId++;
    }

    @Override
    public int updateAttach(Attach attach) {
        executeTask(mCallId, ACTION_ATTACH_UPDATE, attach);
        return mCallId++;
    }

    @Override
    public int undoDeleteAttach(String uid) {
        executeTask(mCallId, ACTION_ATTACH_UNDO_DELETE, uid);
        return mCallId++;
    }

    private void executeTask(int callId, int action, Object... args) {
        // A fresh AttachTask is built for every request, because an AsyncTask instance can be
        // executed only once. The varargs array becomes the params of doInBackground.
        new AttachTask(callId, action).executeOnExecutor(mExecutor, args);
    }

    /** 创建一条附件 */
    private ReturnData<Attach> nSaveAttach(Attach attach) {
        ReturnData<Attach> result = new ReturnData<>();
        // A null attach, or one without a taskUid, is rejected with CODE_PARAM_ERROR before the
        // database is touched.
        if (null == attach) {
            LogUtil.w(TAG, "invalid param of attach null");
            return result.setCode(ErrCode.CODE_PARAM_ERROR);
        }
        if (TextUtils.isEmpty(attach.taskUid)) {
            LogUtil.w(TAG, "invalid param of attach.taskUid empty");
            return result.setCode(ErrCode.CODE_PARAM_ERROR);
        }
        // The stored attach refers to its task by internal id, so the task uid is translated
        // first. An unknown task ends here with the DAO's error code.
        ReturnData<Long> resultData = DBManager.instance().getTaskDAO().queryInternalIdByUid(attach.taskUid);
        if (!resultData.isOK()) {
            LogUtil.w(TAG, "query task.internalId failed for taskUid[%s], errCode = %d", attach.taskUid, resultData.getCode());
            return result.setCode(resultData.getCode());
        }
        long taskId = resultData.getData();
        AttachInternal attachI = new AttachInternal(attach);
        attachI.internalTaskId = taskId;
        attachI.internalId = DBUtil.genLocalInternalId();
        // Local fields are filled before the save: a new internal id, not deleted, the create
        // action, and the owner taken from the current user cached in CacheManager.
        attachI.isDeleted = false; //创建本地附件，显式设置为未删除状态
        // A temp attach starts with syncState 0 and any other with 1; nUpdateAttach later clears
        // is_temp.
        if (attachI.isTemp) {
            attachI.syncState = 0;
        } else {
            attachI.syncState = 1;
        }
        attachI.fileOwner = CacheManager.instance().getUserId();
        attachI.fileOwnerName = CacheManager.instance().getUserName();
        attachI.action = Constants.DATA_ACTION_CREATE; //创建附件
        attachI.createTime = DateUtil.getCurrentTimeMillis();
        // createTime and updateTime share one timestamp when the row is first written.
        attachI.updateTime = attachI.createTime;
        ReturnData reply = DBManager.instance().getAttachDAO().save(attachI);
        // If the save fails, the attachment count is not refreshed and no data is returned.
        if (!reply.isOK()) {
            return result.setCode(reply.getCode());
        }
        // The count is refreshed only after a successful save, so the task's attachment flag can
        // switch on here.
        nUpdateAttachCount(taskId);
        // Returns the object the DAO reports as saved, not the caller's argument.
        return result.setCode(reply.getCode()).setData((Attach) reply.getData());
    }

    /** 删除附件 */
    private ReturnData<String> nDeleteAttach(String attachUid) {
        // The result starts as success carrying the uid, so the delete callback can still identify
        // the attach when the server call fails and only the code is replaced.
        ReturnData<String> result = new ReturnData<>(ErrCode.CODE_SUCCESS, attachUid);
        if (TextUtils.isEmpty(attachUid)) {
            LogUtil.w(TAG, "invalid param of uid null");
            // An empty uid returns a bare error with no uid attached.
            return new ReturnData<>(ErrCode.CODE_PARAM_ERROR);
        }

        //查询
        ReturnData<AttachInternal> resultData = DBManager.instance().getAttachDAO().querySingle(attachUid);
        // A uid that is not found locally ends here with the DAO's code.
        if (!resultData.isOK()) {
            return result.setCode(resultData.getCode());
        }
        AttachInternal attachI = resultData.getData();

        //删除服务器上的附件
        ReturnData deleteReply = AttachRestAPI.instance().requestDeleteFile(attachI.internalId, attachI.internalTaskId, true);
        // The server deletion must succeed before anything local changes. On a server error the
        // local row stays as it was and the server's code is returned.
        if (deleteReply.isOK()) {
            // 删除本地历史数据
            ReturnData reply = DBManager.instance().getAttachDAO().delete(attachUid);
            // A failed local delete is only logged. The result stays success and the count is
            // still recomputed.
            if (!reply.isOK()) {
                LogUtil.e(TAG, "delete attach by local uid: %s failed, errCode = %d", attachUid, reply.getCode());
            }
            nUpdateAttachCount(attachI.internalTaskId);
        } else {
            result.setCode(deleteReply.getCode());
        }
        return result;
    }

    /** 撤销删除附件 */
    private ReturnData<Attach> nUndoDeleteAttach(String uid) {
        ReturnData<Attach> result = new ReturnData<>();
        if (TextUtils.isEmpty(uid)) {
            LogUtil.w(TAG, "invalid param of uid null");
            return result.setCode(ErrCode.CODE_PARAM_ERROR);
        }
        // Undo acts only on the local row, with no server call. It clears is_deleted and records
        // DATA_ACTION_UNDO_DEL as the row's action.
        ContentValues values = new ContentValues();
        values.put("is_deleted", Constants.COMMON_FALSE_INT);
        values.put("action_type", Constants.DATA_ACTION_UNDO_DEL);

        ReturnData reply = DBManager.instance().getAttachDAO().update(uid, values);
        if (!reply.isOK()) {
            LogUtil.w(TAG, "undo delete failed, uid = %s, errCode = %d", uid, reply.getCode());
            return result.setCode(reply.getCode());
        }

        // The row is read back after the update so the callback gets the stored state.
        ReturnData<AttachInternal> resultData = DBManager.instance().getAttachDAO().querySingle(uid);
        if (!resultData.isOK()) {
            LogUtil.w(TAG, "query single internal failed for uid: %s", uid);
            return result.setCode(resultData.getCode());
        }
        AttachInternal attachI = resultData.getData();
        // The stored row holds only internalTaskId, so taskUid is looked up to fill in the
        // returned attach.
        ReturnData<String> reply1 = DBManager.instance().getTaskDAO().queryUidByInternalId(attachI.internalTaskId);
        if (!reply1.isOK()) {
            LogUtil.w(TAG, "query attach.taskUid failed for internalTaskId[%d], errCode = %d", attachI.internalTaskId, reply1.getCode());
            return result.setCode(reply1.getCode());
        }
        attachI.taskUid = reply1.getData();

        // Recounting here can switch the task's attachment flag back on.
        nUpdateAttachCount(attachI.internalTaskId);
        return result.setCode(resultData.getCode()).setData(attachI);
    }

    /** 更新附件信息 */
    private ReturnData<Attach> nUpdateAttach(Attach attach) {
        ReturnData<Attach> result = new ReturnData<>();
        if (null == attach) {
            LogUtil.w(TAG, "invalid param of attach: %s", attach);
            return result.setCode(ErrCode.CODE_PARAM_ERROR);
        }
        // Every file column below is overwritten from the argument, so a partly filled attach
        // replaces the stored values with whatever it holds.
        ContentValues values = new ContentValues();
        values.put("file_name", attach.fileName);
        values.put("file_thumb", attach.fileThumb);
        values.put("file_size", attach.fileSize);
        values.put("file_type", attach.fileType);
        values.put("file_duration", attach.fileDuration);
        values.put("file_url", attach.fileUrl);
        values.put("file_suffix", attach.fileSuffix);
        // DATA_SYNC_NOT marks the edit as not yet synced. Writing is_temp false turns a temp
        // attach created with syncState 0 into a regular one.
        values.put("sync_state", Constants.DATA_SYNC_NOT);
        values.put("update_time", DateUtil.getCurrentTimeMillis());
        values.put("is_temp", false);
        // internal_id is written only for an AttachInternal with a positive id. A plain Attach, or
        // an id of 0 or less, leaves the stored id unchanged.
        if (attach instanceof AttachInternal) {
            AttachInternal attachInternal = (AttachInternal) attach;
            if (attachInternal.internalId > 0) {
                values.put("internal_id", attachInternal.internalId);
            }
        }
        // Rows are matched by attach.uid. The argument is returned as data whatever the DAO code
        // is, so callers must check the code. The attachment count is not touched because no row
        // is added or removed.
        ReturnData reply = DBManager.instance().getAttachDAO().update(attach.uid, values);
        return result.setCode(reply.getCode()).setData(attach);
    }

    /** 查询附件列表 */
    private ReturnData<List<Attach>> nQueryAttachList(String taskUid, int offset, int count) {
        ReturnData<List<Attach>> result = new ReturnData<>();
        if (TextUtils.isEmpty(taskUid)) {
            LogUtil.w(TAG, "invalid param of taskUid null");
            return result.setCode(ErrCode.CODE_PARAM_ERROR);
        }
        // Both the server request and the local page are keyed by the internal task id.
        ReturnData<Long> resultData = DBManager.instance().getTaskDAO().queryInternalIdByUid(taskUid);
        if (!resultData.isOK()) {
            LogUtil.w(TAG, "query internal taskid for uid[%s] failed", taskUid);
            return result.setCode(resultData.getCode());
        }

        long taskId = resultData.getData();
        // Asks the server for the same offset and count that the local read uses below.
        ReturnData<List<AttachInternal>> reply = AttachRestAPI.instance().requestFileList(taskId, offset, count);
        // A failed server request is not reported; the method falls through and returns whatever
        // the local database already holds.
        if (reply.isOK()) {
            List<AttachInternal> netwrokList = reply.getData();
            // The server list is taken as newest first: the last item gives the earliest
            // createTime and the first item the latest. For createTimes 300, 200 and 100 the
            // window is 100 to 300, and this task's local rows in that window are deleted and
            // replaced by the three server rows. An empty list leaves both bounds at 0.
            long earliestTime = 0, latestTime = 0;
            if (!TxtUtil.isEmpty(netwrokList)) {
                earliestTime = netwrokList.get(netwrokList.size() - 1).createTime; //最后一个的创建时间
                latestTime = netwrokList.get(0).createTime; //第一个的创建时间
            }
            //删除在当前时间段的所有附件记录
            DBManager.instance().getAttachDAO().deleteByTime(taskId, earliestTime, latestTime);

            if (!TxtUtil.isEmpty(netwrokList)) {
                // The server rows are saved after the window is cleared, so a row that is gone
                // from the server does not remain in that range locally. A save failure is
                // returned as the result and the local read is skipped.
                ReturnData reply2 = DBManager.instance().getAttachDAO().saveInternalList(netwrokList, true);
                if (!reply2.isOK()) {
                    return result.setCode(reply2.getCode());
                }
            }
        }

        // 从本地数据库获取
        ReturnData<List<Attach>> reply3 = DBManager.instance().getAttachDAO().getAttachList(taskId, offset, count);
        if (!reply3.isOK()) {
            return result.setCode(reply3.getCode());
        }
        //填充任务uid
        List<Attach> list = reply3.getData();
        // Rows are read by internal task id, so each returned attach gets the caller's taskUid set
        // here.
        for (Attach attach : list) {
            attach.taskUid = taskUid;
        }
        return result.setCode(ErrCode.CODE_SUCCESS).setData(list);
    }

    /** 更新任务的附件标记 */
    public void nUpdateAttachCount(long taskId) {
        // Recomputes the task's is_exist_attach flag from the current attachment count. A missing
        // task or a failed count only logs and returns.
        ReturnData<TaskInternal> reply = DBManager.instance().getTaskDAO().querySingle(taskId);
        if (!reply.isOK()) {
            LogUtil.w(TAG, "query task failed by taskId: %d, errCode: %d", taskId, reply.getCode());
            return;
        }
        TaskInternal task = reply.getData();
        //不管原来有没有附件，重新统计
        ReturnData<Integer> reply1 = DBManager.instance().getAttachDAO().getAttachCount(taskId);
        if (!reply1.isOK()) {
            LogUtil.w(TAG, "query attach count by taskId[%d] failed: %d", taskId, reply1.getCode());
            return;
        }
        // Any count above 0 means attachments exist; a count that drops from 1 to 0 after a delete
        // gives false.
        boolean isExist = reply1.getData() <= 0 ? false : true;
        // When the stored flag already matches, nothing is written and no listener is told.
        if (task.isExistAttach == isExist) {
            return; //没有变化
        }

        ContentValues values = new ContentValues();
        values.put("is_exist_attach", isExist);
        DBManager.instance().getTaskDAO().update(task.uid, values, false);

        //回调通知task的改变
        UpdateReturnValue returnValue = new UpdateReturnValue<Boolean>(Constants.DATA_ACTION_UP_IS_EXIST_ATTACH, task.uid, isExist);
        // Reports the flag change to the task listener with callId -1, which lies outside the ids
        // this class hands out from 0 upward. Because the n* methods call this from
        // doInBackground, this callback runs on the worker thread, unlike the AttachEventListener
        // callbacks.
        ServiceFactory.instance().getTaskListener().onTaskUpdate(-1, new ReturnData<>(ErrCode.CODE_SUCCESS, returnValue));
    }

    /**
     * Carries one request's callId and action from the calling thread to the worker and back.
     * doInBackground runs runAction, and onPostExecute, which runs on the main thread, dispatches
     * the result.
     */
    private class AttachTask extends AsyncTask<Object, Object, ReturnData> {

        private int callId;
        private int action;

        public AttachTask(int callId, int action) {
            this.callId = callId;
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected ReturnData doInBackground(Object[] params) {
            return runAction(params);
        }

        @Override
        protected void onPostExecute(ReturnData returnData) {
            notifyListener(returnData);
        }

        /**
         * 通知监听器
         * @param returnData
         * callId,本地自增ID
         * action,动作
         */
        protected void notifyListener(ReturnData returnData) {
            // An action with no case here produces no callback, so that callId is never reported
            // back.
            switch (action) {
                case ACTION_QUERY_ATTACHS:
                    mListener.onAttachQuery(callId, returnData);
                    break;

                case ACTION_ATTACH_CREATE:
                    mListener.onAttachCreate(callId, returnData);
                    break;

                case ACTION_ATTACH_UPDATE:
                    mListener.onAttachUpdate(callId, returnData);
                    break;

                case ACTION_ATTACH_UNDO_DELETE:
                    mListener.onAttachUndoDelete(callId, returnData);
                    break;

                case ACTION_ATTACH_DELETE:
                    mListener.onAttachDelete(callId, returnData);
                    break;
            }

            super.onPostExecute(returnData);
        }

        /**
         * 执行业务逻辑
         */
        protected ReturnData runAction(Object... params) {
            // Defaults to CODE_FAILURE so that an unknown action still yields a non-null result.
            ReturnData result = new ReturnData(ErrCode.CODE_FAILURE);
            switch (action) {
                case ACTION_QUERY_ATTACHS:
                    // Each cast must match the order in which the public method passed its
                    // arguments to executeTask.
                    result = nQueryAttachList((String) params[0], (int) params[1], (int) params[2]);
                    break;
                case ACTION_ATTACH_CREATE:
                    result = nSaveAttach((Attach) params[0]);
                    break;

                case ACTION_ATTACH_UPDATE:
                    result = nUpdateAttach((Attach) params[0]);
                    break;

                case ACTION_ATTACH_UNDO_DELETE:
                    result = nUndoDeleteAttach((String) params[0]);
                    break;

                case ACTION_ATTACH_DELETE:
                    result = nDeleteAttach((String) params[0]);
                    break;

            }

            return result;
        }

    }

}
