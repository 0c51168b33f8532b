/*
 * Runs attention-member queries and updates for a task on a shared background thread pool, then
 * reports each result to an AttentionEventListener under the numeric call id that the public
 * method returned. Each public call packs its arguments into an Object array and starts a fresh
 * LoadTask. The task's action code picks which private worker method unpacks and runs the work,
 * and which listener callback receives the result. Both workers first turn the task uid into an
 * internal task id. Updates compare the requested member ids with the stored ones, then delete and
 * save the differences.
 */
package com.sellelor.tasksdk.core.service.impl;

import android.os.AsyncTask;

import com.sellelor.base.local.ThreadUtil;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.NumberUtil;
import com.sellelor.base.util.StrUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.data.DBManager;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;
import com.sellelor.tasksdk.core.event.listener.AttentionEventListener;
import com.sellelor.tasksdk.core.service.IAttentionService;
import com.sellelor.tasksdk.util.DBUtil;
import com.sellelor.tasksdk.util.SyncUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class AttentionService implements IAttentionService {
    private static final String TAG = AttentionService.class.getSimpleName();
    private static final int ACTION_QUERY_ATTENTION_MEMBERS = 1;
    private static final int ACTION_UPDATE_ATTENTION_MEMBER = 2;
    /**
     * Static, so every AttentionService instance shares one counter. Each public call passes the
     * current value to its task and then returns it before incrementing, so the caller's id equals
     * the id later given to the listener.
     */
    private static int mCallId = 0;

    private Executor mExecutor;
    private AttentionEventListener mListener;

    /**
     * The listener receives every result; background work runs on the common pool from ThreadUtil.
     */
    public AttentionService(AttentionEventListener listener) {
        this.mListener = listener;
        this.mExecutor = ThreadUtil.COMMON_THREAD_POOL;
    }

    @Override
    public int updateAttenMembers(String taskUid, long[] attenMemberIds) {
        executeTask(mCallId, ACTION_UPDATE_ATTENTION_MEMBER, taskUid, attenMemberIds);

        return mCallId++;
    }

    @Override
    public int queryAttenMembers(String taskUid, int pageIndex, int pageSize) {
        executeTask(mCallId, ACTION_QUERY_ATTENTION_MEMBERS, taskUid, pageIndex, pageSize);

        return mCallId++;
    }

    /**
     * A new LoadTask is built for every call because an AsyncTask instance can be executed only
     * once.
     */
    private void executeTask(int callId, int action, Object... objs) {
        LoadTask loadTask = new LoadTask(callId, action);
        loadTask.executeOnExecutor(mExecutor, objs);
    }

    /**
     * doInBackground runs runAction on an executor thread, while onPostExecute runs on the main
     * thread. Listener callbacks therefore arrive on the main thread.
     */
    private class LoadTask extends AsyncTask {
        private int callId;
        private int action;

        public LoadTask(int callId, int action) {
            this.callId = callId;
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runAction(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            dispatchResult((ReturnData) o);
        }

        /**
         * Routes the result to the callback that matches the action; an unknown action gets no
         * callback at all.
         */
        protected void dispatchResult(ReturnData returnData) {
            switch (action) {
                case ACTION_QUERY_ATTENTION_MEMBERS:
                    mListener.onAttenMemQueryEvent(callId, returnData);
                    break;
                case ACTION_UPDATE_ATTENTION_MEMBER:
                    mListener.onAttenMemUpdateEvent(callId, returnData);
                    break;
                default:
                    break;
            }
            super.onPostExecute(returnData);
        }

        /**
         * The casts depend on the boxed types the public methods passed: Integer for the page
         * values and long[] for the ids. Passing a different type would throw ClassCastException
         * here on the background thread.
         */
        protected ReturnData runAction(Object... params) {
            ReturnData returnData = null;

            switch (action) {
                case ACTION_QUERY_ATTENTION_MEMBERS: {
                    String taskUid = (String) params[0];
                    int pageIndex = (int) params[1];
                    int pageSize = (int) params[2];
                    returnData = nQueryAttentionMembers(taskUid, pageIndex, pageSize);
                }
                break;
                case ACTION_UPDATE_ATTENTION_MEMBER: {
                    String taskUid = (String) params[0];
                    long[] attenIds = (long[]) params[1];
                    returnData = nUpdateAttenMember(taskUid, attenIds);
                }
                break;
                default:
                    // An unrecognised action still yields a failure result, so onPostExecute never
                    // receives null from this path.
                    LogUtil.w(TAG, "unknown action: %d", action);
                    returnData = new ReturnData(ErrCode.CODE_FAILURE);
                    break;
            }

            return returnData;
        }
    }

    /**
     * The task uid is resolved to an internal id, and the attention ids stored for that task are
     * read. Those ids are loaded as Member objects through MemberService. Any failing step returns
     * that step's error code with no data.
     */
    private ReturnData<List<Member>> nQueryAttentionMembers(String taskUid, int pageIndex, int pageSize) {
        ReturnData<List<Member>> returnData = new ReturnData<>();

        long taskId;
        // An internal-id uid is parsed directly and becomes 0 if it cannot be parsed. Any other
        // uid is looked up in the task table.
        if (SyncUtil.isInternalId(taskUid)) {
            taskId = StrUtil.stringToLong(taskUid, 0L);
        } else {
            ReturnData<Long> queryInternalIdResult = DBManager.instance().getTaskDAO().queryInternalIdByUid(taskUid);
            if (!queryInternalIdResult.isOK()) {
                LogUtil.w(TAG, "query internal taskid for uid[%s] failed", taskUid);
                return returnData.setCode(queryInternalIdResult.getCode());
            }

            taskId = queryInternalIdResult.getData();
        }

        ReturnData<long[]> queryTaskAttentionResult = DBManager.instance().getAttenDAO().
                queryTaskAttentionIds(taskId);

        if (!queryTaskAttentionResult.isOK()) {
            LogUtil.w(TAG, "query local task atten memIds by taskId:%d failed:%d", taskId,
                    queryTaskAttentionResult.getCode());
            return returnData.setCode(queryTaskAttentionResult.getCode());
        }

        // A task with no stored attention members counts as success with an empty list, not as an
        // error.
        if (NumberUtil.isEmpty(queryTaskAttentionResult.getData())) {
            LogUtil.w(TAG, "unexpected attenMemberIds empty for taskId : %d", taskId);
            return returnData.setCode(ErrCode.CODE_SUCCESS).setData(new ArrayList<Member>(0));
        }

        long[] attenMemberIds = queryTaskAttentionResult.getData();
        // The cast to the concrete MemberService reaches loadMembersByIds, whose result is
        // returned to the listener unchanged.
        MemberService memberService = (MemberService) ServiceFactory.instance().getMemberService();
        return memberService.loadMembersByIds(attenMemberIds);
    }

    /**
     * The result carries taskUid and the requested ids as multi data from the start, so the
     * listener gets them on both success and failure.
     */
    private ReturnData nUpdateAttenMember(String taskUid, long[] attenMemberIds) {
        ReturnData returnData = new ReturnData().setMultiData(taskUid, attenMemberIds);

        long taskId;
        if (SyncUtil.isInternalId(taskUid)) {
            taskId = StrUtil.stringToLong(taskUid, 0L);
        } else {
            ReturnData<Long> queryInternalIdResult = DBManager.instance().getTaskDAO().queryInternalIdByUid(taskUid);
            if (!queryInternalIdResult.isOK()) {
                LogUtil.w(TAG, "query internal taskid for uid[%s] failed", taskUid);
                return returnData.setCode(queryInternalIdResult.getCode());
            }

            taskId = queryInternalIdResult.getData();
        }

        ReturnData<long[]> queryTaskAttentionResult = DBManager.instance().getAttenDAO().
                queryTaskAttentionIds(taskId);

        if (!queryTaskAttentionResult.isOK()) {
            LogUtil.w(TAG, "query local task atten memIds by taskId:%d failed:%d", taskId,
                    queryTaskAttentionResult.getCode());
            return returnData.setCode(queryTaskAttentionResult.getCode());
        }

        // Example: stored {1,2,3} and requested {2,4}. Id 1 is not requested, so del={1}. Id 2 is
        // requested, so it is dropped from add, leaving add={4}. Id 3 is not requested, so
        // del={1,3}. Ids 1 and 3 are then deleted and 4 is saved.
        long[] dbAttenMemIds = queryTaskAttentionResult.getData();
        long[] addAttenMemIds = attenMemberIds;
        long[] delAttenMemIds = null;

        // After the loop, add holds only requested ids not yet stored, and del holds only stored
        // ids that were not requested.
        for (long attenMemId : dbAttenMemIds) {
            if (NumberUtil.contains(addAttenMemIds, attenMemId)) {
                addAttenMemIds = NumberUtil.removeElement(addAttenMemIds, attenMemId);
            } else {
                delAttenMemIds = NumberUtil.addElement(delAttenMemIds, attenMemId);
            }
        }

        // delete old attention relationship
        if (!NumberUtil.isEmpty(delAttenMemIds)) {
            // Deletes run before saves. If the delete fails, the method returns before anything is
            // saved.
            ReturnData delAttenMemResult = DBManager.instance().getAttenDAO().delete(taskId, delAttenMemIds, 24);
            if (!delAttenMemResult.isOK()) {
                LogUtil.e(TAG, "del attenIds failed, attenIds: %s, errCode: %d", StrUtil.longArrayToStr(delAttenMemIds),
                        delAttenMemResult.getCode());
                return returnData.setCode(delAttenMemResult.getCode());
            }
        }

        // save attention relationship
        if (!NumberUtil.isEmpty(addAttenMemIds)) {
            // If saving fails, the deletions above have already been committed and stay in place.
            ReturnData attenMemResult = DBManager.instance().getAttenDAO().save(taskId, addAttenMemIds, true, false);
            if (!attenMemResult.isOK()) {
                LogUtil.e(TAG, "save attenIds failed, attenIds: %s, errCode: %d", StrUtil.longArrayToStr(addAttenMemIds),
                        attenMemResult.getCode());
                return returnData.setCode(attenMemResult.getCode());
            }

            // Failures while adding members are only logged inside nAddMember, so the update still
            // reports success.
            nAddMember(taskUid, addAttenMemIds);
        }

        return returnData.setCode(ErrCode.CODE_SUCCESS);
    }

    /**
     * Finds the task by its uid to get the task's internal mf id, then adds the given members to
     * that group through DBUtil. An empty or null array, a failed task lookup or a failed insert
     * each end the method early with only a log entry.
     */
    private void nAddMember(String taskUid, long[] memberIds) {
        if (memberIds == null || memberIds.length <= 0) {
            return;
        }

        ReturnData<TaskInternal> queryTaskResult = DBManager.instance().getTaskDAO().querySingle(taskUid);
        if (!queryTaskResult.isOK()) {
            LogUtil.w(TAG, "query task by taskUid[%s] failed:%d ", taskUid, queryTaskResult.getCode());
            return;
        }

        TaskInternal taskInternal = queryTaskResult.getData();
        //将不存在group中的成员添加到group中
        ReturnData<Integer> insertMembersResult = DBUtil.addMfMembers(taskInternal.internalMfId, memberIds);
        if (!insertMembersResult.isOK()) {
            LogUtil.w(TAG, "add member failed, mfId: %d, memberIds: %s, code: %d",
                    taskInternal.internalMfId, StrUtil.longArrayToStr(memberIds), insertMembersResult.getCode());
            return;
        }
    }
}
