/*
 * Runs subtask operations off the calling thread and reports each outcome to a
 * SubTaskEventListener by call id. Every public method builds its arguments (often a ContentValues
 * of columns to write plus an UpdateReturnValue describing the change), starts a SubTaskTask on
 * the shared executor, and returns the call id that task carries. The task's runAction picks the
 * worker for its action code. That worker checks the input, writes through the DAOs from
 * DBManager, recalculates the parent task's completion percentage and, where an executor is set,
 * adds it as a task member. onPostExecute then passes the ReturnData to the listener method for
 * the same action code.
 */
package com.sellelor.tasksdk.core.service.impl;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellelor.base.local.ThreadUtil;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DateUtil;
import com.sellelor.base.util.NumberUtil;
import com.sellelor.base.util.StrUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.data.DBManager;
import com.sellelor.tasksdk.core.entity.SubTask;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.core.entity.internal.SubTaskInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;
import com.sellelor.tasksdk.core.event.listener.SubTaskEventListener;
import com.sellelor.tasksdk.core.service.ISubTaskService;
import com.sellelor.tasksdk.util.DBUtil;

import java.util.List;
import java.util.concurrent.Executor;

public class SubTaskService implements ISubTaskService
{
    private static final String TAG = SubTaskService.class.getSimpleName();
    /**
     * Action codes 1 to 7 select both the worker in runAction and the listener callback in
     * dispatchResult, so a new code needs a case in both switches.
     */
    private static final int ACTION_QUERY_SUBTASKS = 1;
    private static final int ACTION_SUBTASK_CREATE = 2;
    private static final int ACTION_SUBTASK_UPDATE = 3;
    private static final int ACTION_SUBTASK_UPDATE_PRO = 4;
    private static final int ACTION_SUBTASK_COMPLETE = 5;
    private static final int ACTION_SUBTASK_UNDO_COMPLETE = 6;
    private static final int ACTION_SUBTASK_DELETE = 7;

    private SubTaskEventListener mListener;
    /**
     * Every task is started on this pool through executeOnExecutor, not on AsyncTask's default
     * executor.
     */
    private Executor mExecutor = ThreadUtil.COMMON_THREAD_POOL;
    /**
     * Static, so every SubTaskService instance draws from the same counter, which starts at 0 and
     * only grows.
     */
    private static int mCallId; // 回调id

    /**
     * The listener is called without a null check in dispatchResult, so it must be non-null.
     */
    public SubTaskService(SubTaskEventListener listener)
    {
        mListener = listener;
    }

    @Override
    public int querySubTaskList(String taskUid)
    {
        // executeTask receives mCallId before the post-increment on the next line, so the returned
        // id is the one the listener later gets; on the first call the task gets 0, 0 is returned
        // and the field becomes 1.
        executeTask(mCallId, ACTION_QUERY_SUBTASKS, taskUid);
        return mCallId++;
    }

    @Override
    public int createSubTask(SubTask subTask)
    {
        executeTask(mCallId, ACTION_SUBTASK_CREATE, subTask);
        return mCallId++;
    }

    @Override
    public int deleteSubTask(String uid)
    {
        executeTask(mCallId, ACTION_SUBTASK_DELETE, uid);
        return mCallId++;
    }

    @Override
    public int updateSubTask(SubTask newTask)
    {
        // Name, executor and deadline are written together, and the whole SubTask goes into the
        // UpdateReturnValue so that nUpdateSubTask can recognise it with instanceof and add the
        // executor as a task member.
        ContentValues values = new ContentValues();
        values.put("subtask_name", newTask.subtaskName);
        values.put("executor_id", newTask.executorId);
        values.put("end_time", newTask.deadline);
        values.put("action_type", Constants.DATA_ACTION_UPDATE);
        UpdateReturnValue uv = new UpdateReturnValue(Constants.DATA_ACTION_UPDATE, newTask.uid, newTask);
        // The argument order uid, values, uv must match the casts in runAction for
        // ACTION_SUBTASK_UPDATE.
        executeTask(mCallId, ACTION_SUBTASK_UPDATE, newTask.uid, values, uv);
        return mCallId++;
    }

    @Override
    public int updateSubTaskName(String subtaskUid, String newName)
    {
        // Only the name column and the action type change; ACTION_SUBTASK_UPDATE_PRO routes the
        // result to onSubTaskUpdatePro with the new name inside uv.
        ContentValues values = new ContentValues();
        values.put("subtask_name", newName);
        values.put("action_type", Constants.DATA_ACTION_UP_NAME);
        UpdateReturnValue uv = new UpdateReturnValue(Constants.DATA_ACTION_UP_NAME, subtaskUid, newName);
        executeTask(mCallId, ACTION_SUBTASK_UPDATE_PRO, subtaskUid, values, uv);
        return mCallId++;
    }

    @Override
    public int updateSubTaskExecutor(String subtaskUid, long newExecutor)
    {
        ContentValues values = new ContentValues();
        values.put("executor_id", newExecutor);
        values.put("action_type", Constants.DATA_ACTION_UP_EXECUTOR);
        // newExecutor is boxed to a Long here; nUpdateSubTaskPro reads it back from value.value
        // when the action is DATA_ACTION_UP_EXECUTOR.
        UpdateReturnValue uv = new UpdateReturnValue(Constants.DATA_ACTION_UP_EXECUTOR, subtaskUid, newExecutor);
        executeTask(mCallId, ACTION_SUBTASK_UPDATE_PRO, subtaskUid, values, uv);
        return mCallId++;
    }

    @Override
    public int updateSubTaskDeadline(String subtaskUid, long newDeadline)
    {
        ContentValues values = new ContentValues();
        values.put("end_time", newDeadline);
        values.put("action_type", Constants.DATA_ACTION_UP_DEADLINE);
        UpdateReturnValue uv = new UpdateReturnValue(Constants.DATA_ACTION_UP_DEADLINE, subtaskUid, newDeadline);
        executeTask(mCallId, ACTION_SUBTASK_UPDATE_PRO, subtaskUid, values, uv);
        return mCallId++;
    }

    @Override
    public int completeSubTask(String subtaskUid)
    {
        ContentValues values = new ContentValues();
        values.put("is_complete", true);
        // One timestamp is both written to complete_time and returned in uv, so the listener sees
        // exactly the stored value. Because uv holds a Long and not a SubTask, nUpdateSubTask
        // skips its member step for completions.
        long completeTime = DateUtil.getCurrentTimeMillis();
        values.put("complete_time", completeTime);
        values.put("action_type", Constants.DATA_ACTION_UP_COMPLETE);
        UpdateReturnValue uv = new UpdateReturnValue(Constants.DATA_ACTION_UP_COMPLETE, subtaskUid, completeTime);
        executeTask(mCallId, ACTION_SUBTASK_COMPLETE, subtaskUid, values, uv);
        return mCallId++;
    }

    @Override
    public int undoCompleteSubTask(String subtaskUid)
    {
        // complete_time is left as stored and no UpdateReturnValue is built; the two-argument
        // nUpdateSubTask is used, whose result data is the uid.
        ContentValues values = new ContentValues();
        values.put("is_complete", false);
        values.put("action_type", Constants.DATA_ACTION_UNDO_COMPLETE);
        executeTask(mCallId, ACTION_SUBTASK_UNDO_COMPLETE, subtaskUid, values);
        return mCallId++;
    }

    /**
     * args become the params array of doInBackground in the same order, so each public method's
     * argument order must match the casts for its action in runAction.
     */
    private void executeTask(int callId, int action, Object... args)
    {
        new SubTaskTask(callId, action).executeOnExecutor(mExecutor, args);
    }

    /**
     * One instance per call, holding that call's id and action code; doInBackground runs runAction
     * on the executor thread and onPostExecute, on the main thread, hands the result to
     * dispatchResult.
     */
    private class SubTaskTask extends AsyncTask
    {
        private int callId;
        private int action;

        public SubTaskTask(int callId, int action)
        {
            super();
            this.callId = callId;
            this.action = action;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params)
        {
            return runAction(params);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            ReturnData retVal = (ReturnData)result;
            dispatchResult(retVal);
        }

        /**
         * There is no default case, so an unknown action code reaches no listener method.
         */
        protected void dispatchResult(ReturnData retVal)
        {
            switch (action)
            {
                case ACTION_QUERY_SUBTASKS: // 查询子任务列表
                    mListener.onSubTaskQuery(callId, retVal);
                    break;
                case ACTION_SUBTASK_CREATE: // 创建子任务
                    mListener.onSubTaskCreate(callId, retVal);
                    break;
                case ACTION_SUBTASK_UPDATE: // 更新子任务
                    mListener.onSubTaskUpdate(callId, retVal);
                    break;
                case ACTION_SUBTASK_UPDATE_PRO: // 更新子任务属性（名称、负责人、截止日期）
                    mListener.onSubTaskUpdatePro(callId, retVal);
                    break;
                case ACTION_SUBTASK_COMPLETE: // 完成子任务
                    mListener.onSubTaskComplete(callId, retVal);
                    break;
                case ACTION_SUBTASK_UNDO_COMPLETE: // 取消完成子任务
                    mListener.onSubTaskUndoComplete(callId, retVal);
                    break;
                case ACTION_SUBTASK_DELETE: // 删除子任务
                    mListener.onSubTaskDelete(callId, retVal);
                    break;
            }
            super.onPostExecute(retVal);
        }

        /**
         * Starts from a CODE_FAILURE result so an unmatched action code still returns a non-null
         * ReturnData. Completing reuses the three-argument update worker, sharing its
         * recalculation step, while undoing a completion uses the two-argument overload.
         */
        protected ReturnData runAction(Object[] params)
        {
            ReturnData retVal = new ReturnData(ErrCode.CODE_FAILURE);
            switch (action)
            {
                case ACTION_QUERY_SUBTASKS:
                    retVal = nQuerySubTaskList((String)params[0]);
                    break;
                case ACTION_SUBTASK_CREATE:
                    retVal = nSaveSubTask((SubTask)params[0]);
                    break;
                case ACTION_SUBTASK_UPDATE:
                    retVal =
                        nUpdateSubTask((String)params[0], (ContentValues)params[1], (UpdateReturnValue)params[2]);
                    break;
                case ACTION_SUBTASK_UPDATE_PRO:
                    retVal =
                        nUpdateSubTaskPro((String)params[0], (ContentValues)params[1], (UpdateReturnValue)params[2]);
                    break;
                case ACTION_SUBTASK_COMPLETE:
                    retVal =
                        nUpdateSubTask((String)params[0], (ContentValues)params[1], (UpdateReturnValue)params[2]);
                    break;
                case ACTION_SUBTASK_UNDO_COMPLETE:
                    retVal = nUpdateSubTask((String)params[0], (ContentValues)params[1]);
                    break;
                case ACTION_SUBTASK_DELETE:
                    retVal = nDeleteSubTask((String)params[0]);
                    break;
                default:
                    break;
            }
            return retVal;
        }
    }

    /**
     * Resolves the public task uid to the internal id, loads the subtasks by that id, then fills
     * fields the loaded rows lack: taskUid from the argument and isRelevance from the relevance
     * DAO.
     */
    private ReturnData<List<SubTask>> nQuerySubTaskList(String taskUid)
    {
        ReturnData<List<SubTask>> retVal = new ReturnData<List<SubTask>>();

        if (TextUtils.isEmpty(taskUid))
        {
            LogUtil.w(TAG, "invalid param of taskUid null");
            return retVal.setCode(ErrCode.CODE_PARAM_ERROR);
        }

        // 先查询出任务的内部id
        ReturnData<Long> taskIdResult = DBManager.instance().getTaskDAO().queryInternalIdByUid(taskUid);
        if (!taskIdResult.isOK())
        {
            LogUtil.w(TAG, "query internal taskid for uid[%s] failed", taskUid);
            return retVal.setCode(taskIdResult.getCode());
        }
        long internalTaskId = taskIdResult.getData();

        // 查询任务对应子任务列表
        ReturnData<List<SubTask>> subtaskResult =
            DBManager.instance().getSubTaskDAO().getSubTaskList(internalTaskId);
        if (!subtaskResult.isOK())
        {
            return retVal.setCode(subtaskResult.getCode());
        }

        List<SubTask> subtaskList = subtaskResult.getData();

        // 设置任务对应的相关标识
        for (SubTask subTask : subtaskList)
        {
            subTask.taskUid = taskUid;

            // The cast needs the DAO list to hold SubTaskInternal objects; a failed relevance
            // lookup leaves isRelevance as loaded and does not fail the query.
            ReturnData<Boolean> relevance =
                DBManager.instance().getTaskRelevanceDAO().isTaskRelevance(((SubTaskInternal)subTask).internalId);
            if (relevance.isOK())
            {
                subTask.isRelevance = relevance.getData();
            }
        }

        return retVal.setCode(ErrCode.CODE_SUCCESS).setData(subtaskList);

    }

    /**
     * Checks that the parent task exists, then builds a SubTaskInternal with a locally generated
     * internal id, the create action, sync state 1 and equal create and update times, saves it,
     * recalculates the parent's percentage and adds the executor as a member.
     */
    private ReturnData<SubTask> nSaveSubTask(SubTask subTask)
    {

        ReturnData retVal = new ReturnData<SubTask>();

        if (subTask == null)
        {
            LogUtil.w(TAG, "invalid param of subTask null");
            return retVal.setCode(ErrCode.CODE_PARAM_ERROR);
        }

        if (TextUtils.isEmpty(subTask.taskUid))
        {
            LogUtil.w(TAG, "invalid param of subTask.taskUid empty");
            return retVal.setCode(ErrCode.CODE_PARAM_ERROR);
        }

        // 判断所属的任务是否存在
        ReturnData<Long> taskIdResult = DBManager.instance().getTaskDAO().queryInternalIdByUid(subTask.taskUid);
        if (!taskIdResult.isOK())
        {
            LogUtil.w(TAG,
                "query task.internalId failed for taskUid[%s], errCode = %d",
                subTask.taskUid,
                taskIdResult.getCode());
            return retVal.setCode(taskIdResult.getCode());
        }
        long internalTaskId = taskIdResult.getData();

        SubTaskInternal subTaskDest = new SubTaskInternal(subTask);
        subTaskDest.internalTaskId = internalTaskId;
        subTaskDest.internalId = DBUtil.genLocalInternalId();
        subTaskDest.isDeleted = false;
        subTaskDest.action = Constants.DATA_ACTION_CREATE;
        subTaskDest.syncState = 1;
        subTaskDest.createTime = DateUtil.getCurrentTimeMillis();
        subTaskDest.updateTime = subTaskDest.createTime;

        // 入库subtask表
        ReturnData localSave = DBManager.instance().getSubTaskDAO().save(subTaskDest);

        // A failed insert returns here, before the percentage and member steps, so it leaves no
        // further changes.
        if (!localSave.isOK())
        {
            return retVal.setCode(localSave.getCode());
        }

        // 更新其所属任务的完成比例
        nUpdateCompletePercent(internalTaskId);

        // 添加其执行者为任务成员
        if (subTaskDest.executorId > 0)
        {
            // An executorId of 0 or less means no executor, so no member is added. The member
            // array comes from NumberUtil.addElement, given a one-element array of the executor id
            // and that same id.
            nAddMember(subTaskDest.taskUid, NumberUtil.addElement(new long[] {subTaskDest.executorId}, subTaskDest.executorId));
        }
        // The recalculation and member steps return nothing, so their failures are only logged and
        // the save result is still reported.
        return retVal.setCode(localSave.getCode()).setData(localSave.getData());
    }

    /**
     * The result data is the uid even on failure, so the listener can tell which subtask the
     * answer is about.
     */
    private ReturnData nDeleteSubTask(String uid)
    {
        ReturnData retVal = new ReturnData<>().setData(uid);

        if (TextUtils.isEmpty(uid))
        {
            LogUtil.w(TAG, "invalid param of uid null");
            return retVal.setCode(ErrCode.CODE_PARAM_ERROR);
        }

        // 更新数据库
        ReturnData localResult = DBManager.instance().getSubTaskDAO().delete(uid);
        if (!localResult.isOK())
        {
            return retVal.setCode(localResult.getCode());
        }

        // 更新其所属任务的完成比例
        ReturnData<SubTaskInternal> subTaskResult = DBManager.instance().getSubTaskDAO().querySingle(uid);
        // The row is looked up after the delete to find its parent task, which needs querySingle
        // to still return it; when it does not, only the recalculation is skipped and the delete's
        // own code is returned.
        if (!subTaskResult.isOK())
        {
            LogUtil.w(TAG,
                    "query subtask to update complete percent by uid = %s failed, code = %d",
                    uid, subTaskResult.getCode());
            return retVal.setCode(localResult.getCode());
        }
        nUpdateCompletePercent(subTaskResult.getData().internalTaskId);

        return retVal.setCode(localResult.getCode());
    }

    /**
     * Shared by the full update and by completion; the result data is the UpdateReturnValue, so
     * the listener gets back what was requested.
     */
    private ReturnData nUpdateSubTask(String uid, ContentValues values, UpdateReturnValue value)
    {
        ReturnData retVal = new ReturnData<>().setData(value);
        if (TextUtils.isEmpty(uid))
        {
            LogUtil.w(TAG, "invalid param of uid null");
            return retVal.setCode(ErrCode.CODE_PARAM_ERROR);
        }

        // A null or empty ContentValues is rejected before the DAO is touched.
        if (values == null || values.size() <= 0)
        {
            LogUtil.w(TAG, "invalid param of values empty");
            return retVal.setCode(ErrCode.CODE_PARAM_ERROR);
        }

        // 更新数据库
        ReturnData localResult = DBManager.instance().getSubTaskDAO().update(uid, values);
        if (!localResult.isOK())
        {
            return retVal.setCode(localResult.getCode());
        }

        // 更新其所属任务的完成比例
        ReturnData<SubTaskInternal> subTaskResult = DBManager.instance().getSubTaskDAO().querySingle(uid);
        // A failed lookup after a successful write still returns the write's code, so the caller
        // sees the write's outcome and only the recalculation is skipped.
        if (!subTaskResult.isOK())
        {
            LogUtil.w(TAG,
                    "query subtask to update complete percent by uid = %s failed, code = %d",
                    uid, subTaskResult.getCode());
            return retVal.setCode(localResult.getCode());
        }
        nUpdateCompletePercent(subTaskResult.getData().internalTaskId);

        // 添加其执行者为任务成员
        if (value.value instanceof SubTask)
        {
            // The instanceof check above passes only for full updates; completion passes a Long,
            // so only a full update with an executor id above 0 adds a member.
            SubTask subtask = (SubTask)value.value;
            if (subtask.executorId > 0)
            {
                nAddMember(subtask.taskUid, NumberUtil.addElement(new long[] {subtask.executorId}, subtask.executorId));
            }
        }
        return retVal.setCode(localResult.getCode());
    }

    /**
     * Same steps as the three-argument overload without the member step, and with the uid as the
     * result data; used by undo-complete.
     */
    private ReturnData nUpdateSubTask(String uid, ContentValues values)
    {
        ReturnData retVal = new ReturnData<>().setData(uid);
        if (TextUtils.isEmpty(uid))
        {
            LogUtil.w(TAG, "invalid param of uid null");
            return retVal.setCode(ErrCode.CODE_PARAM_ERROR);
        }

        if (values == null || values.size() <= 0)
        {
            LogUtil.w(TAG, "invalid param of values empty");
            return retVal.setCode(ErrCode.CODE_PARAM_ERROR);
        }

        // 更新数据库
        ReturnData localResult = DBManager.instance().getSubTaskDAO().update(uid, values);
        if (!localResult.isOK())
        {
            return retVal.setCode(localResult.getCode());
        }

        // 更新其所属任务的完成比例
        ReturnData<SubTaskInternal> subTaskResult = DBManager.instance().getSubTaskDAO().querySingle(uid);
        if (!subTaskResult.isOK())
        {
            LogUtil.w(TAG,
                    "query subtask to update complete percent by uid = %s failed, code = %d",
                    uid, subTaskResult.getCode());
            return retVal.setCode(localResult.getCode());
        }
        nUpdateCompletePercent(subTaskResult.getData().internalTaskId);

        return retVal.setCode(localResult.getCode());
    }

    private ReturnData nUpdateSubTaskPro(String uid, ContentValues values, UpdateReturnValue value)
    {
        ReturnData retVal = new ReturnData<>().setData(value);
        if (TextUtils.isEmpty(uid))
        {
            LogUtil.w(TAG, "invalid param of uid null");
            return retVal.setCode(ErrCode.CODE_PARAM_ERROR);
        }

        if (values == null || values.size() <= 0)
        {
            LogUtil.w(TAG, "invalid param of values empty");
            return retVal.setCode(ErrCode.CODE_PARAM_ERROR);
        }

        // 更新数据库
        ReturnData localResult = DBManager.instance().getSubTaskDAO().update(uid, values);
        if (!localResult.isOK())
        {
            return retVal.setCode(localResult.getCode());
        }

        // 更新其所属任务的完成比例
        ReturnData<SubTaskInternal> subTaskResult = DBManager.instance().getSubTaskDAO().querySingle(uid);
        if (!subTaskResult.isOK())
        {
            LogUtil.w(TAG,
                    "query subtask to update complete percent by uid = %s failed, code = %d",
                    uid, subTaskResult.getCode());
            return retVal.setCode(localResult.getCode());
        }
        nUpdateCompletePercent(subTaskResult.getData().internalTaskId);

        // 添加其执行者为任务成员
        if (value.action == Constants.DATA_ACTION_UP_EXECUTOR)
        {
            // Reached only for executor changes, since name and deadline changes stop after the
            // recalculation; value.value is the Long boxed in updateSubTaskExecutor, unboxed here
            // for the comparison.
            Long free = (Long)value.value;
            if (free > 0)
            {
                long[] memberIds = NumberUtil.addElement(new long[] {free}, free);
                // Only the subtask uid is known here, so the parent's uid is looked up from the
                // internal task id of the row read above.
                ReturnData<String> taskUidResult =
                    DBManager.instance().getTaskDAO().queryUidByInternalId(subTaskResult.getData().internalTaskId);
                if (!taskUidResult.isOK())
                {
                    LogUtil.w(TAG,
                            "query task by id = %s failed, code = %d",
                            subTaskResult.getData().internalTaskId, taskUidResult.getCode());
                    // Unlike the lookups above, this failure returns its own code, even though the
                    // column write has already succeeded.
                    return retVal.setCode(taskUidResult.getCode());
                }
                nAddMember(taskUidResult.getData(), memberIds);
            }
        }
        return retVal.setCode(localResult.getCode());
    }

    /**
     * 更新任务的完成百分比
     */
    public void nUpdateCompletePercent(long taskId)
    {
        // When called from this class's workers it runs on the executor thread, so the
        // onTaskUpdate below fires there and not through dispatchResult. It compares the stored
        // completePercent with the DAO's freshly computed one and writes only on change; stored 50
        // and computed 75 writes 75 and sends an event, while computed 50 returns with no write
        // and no event.
        ReturnData<TaskInternal> result = DBManager.instance().getTaskDAO().querySingle(taskId);
        if (!result.isOK())
        {
            LogUtil.w(TAG, "query task failed by taskId: %d, errCode: %d", taskId, result.getCode());
            return;
        }

        TaskInternal task = result.getData();

        // 计算其子任务的完成比例
        ReturnData<Integer> calculateRst = DBManager.instance().getSubTaskDAO().getCompletePercent(taskId);
        if (!calculateRst.isOK())
        {
            LogUtil.w(TAG,
                "calculate complete percent for taskId[%d] failed: %d",
                taskId,
                calculateRst.getCode());
            return;
        }
        int pct = calculateRst.getData();

        // 如果完成百分比无变化，不作操作
        if (task.completePercent == pct)
        {
            return;
        }

        // 更新存储值
        ContentValues values = new ContentValues();
        values.put("complete_pct", pct);
        // The result of this write is not checked; the event below is sent either way.
        DBManager.instance().getTaskDAO().update(task.uid, values, false);

        // 回调
        UpdateReturnValue uv = new UpdateReturnValue<>(Constants.DATA_ACTION_UP_COMPLETE_PERCENT, task.uid, pct);
        // Call id -1 is below every id the public methods hand out, which start at 0, so it
        // matches no pending request.
        ServiceFactory.instance()
                      .getTaskListener()
                      .onTaskUpdate(-1,
                          new ReturnData<Object>(ErrCode.CODE_SUCCESS, uv));
    }

    /**
     * Looks up the task by uid, adds the ids to the group at task.internalMfId, saves attention
     * rows under task.internalId, then notifies the attention listener. Each failure logs and
     * returns, so the later steps are skipped and no event is sent.
     */
    private void nAddMember(String taskUid, long[] memberId)
    {
        if (memberId == null || memberId.length <= 0)
        {
            return;
        }

        ReturnData<TaskInternal> taskResult = DBManager.instance().getTaskDAO().querySingle(taskUid);
        if (!taskResult.isOK())
        {
            LogUtil.w(TAG, "query task by taskUid[%s] failed:%d ", taskUid, taskResult.getCode());
            return;
        }
        TaskInternal task = taskResult.getData();

        ReturnData<Integer> rst = DBUtil.addMfMembers(task.internalMfId, memberId);
        if (!rst.isOK())
        {
            LogUtil.w(TAG,
                "add member failed, mfId: %d, memberIds: %s, code: %d",
                task.internalMfId,
                StrUtil.longArrayToStr(memberId),
                rst.getCode());
            return;
        }

        ReturnData attenResult = DBManager.instance().getAttenDAO().save(task.internalId, memberId, false, false);
        if (!attenResult.isOK())
        {
            LogUtil.w(TAG,
                "add member failed, mfId: %d, memberIds: %s, code: %d",
                task.internalId,
                StrUtil.longArrayToStr(memberId),
                attenResult.getCode());
            return;
        }

        // Also uses call id -1; the multi data carries the task uid and then the member id array.
        ServiceFactory.instance()
                      .getAttenListener()
                      .onAttenMemUpdateEvent(-1,
                          new ReturnData<Object>(ErrCode.CODE_SUCCESS).setMultiData(task.uid,
                              memberId));
    }
}
