/*
 * Queues inbox-rule create, delete, update and list operations on a shared thread pool and reports
 * each outcome to an InboxRuleEventListener under the call id returned to the caller. Each public
 * async method starts a TaskRelevanceTask whose action code picks the worker method in
 * doInBackground and the listener callback in onPostExecute, which AsyncTask runs on the main
 * thread. The workers convert between the folder uids that callers use and the internal folder ids
 * stored with a rule, through the folder DAO. Call ids come from a static counter shared by every
 * instance. getInboxRuleListSync runs the same listing on the calling thread and makes no
 * callback.
 */
package com.sellelor.tasksdk.core.service.impl;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellelor.base.local.ThreadUtil;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DateUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.data.DBManager;
import com.sellelor.tasksdk.core.entity.InboxRule;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.internal.FolderInternal;
import com.sellelor.tasksdk.core.entity.internal.InboxRuleInternal;
import com.sellelor.tasksdk.core.event.listener.InboxRuleEventListener;
import com.sellelor.tasksdk.core.service.IInboxRuleService;
import com.sellelor.tasksdk.util.DBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class InboxRuleService implements IInboxRuleService {

    private static final String TAG  = "InboxRuleService";

    /**
     * Static, so every instance draws from one sequence starting at 1; each async method hands the
     * current value to its task, returns it, then increments it.
     */
    private static int mCallId = 1;

    /**
     * Each action code selects both the worker in runAction and the callback in notifyListener, so
     * a new code needs a branch in both switches.
     */
    private static final int ACTION_INBOXRULE_CREATE = 1;
    private static final int ACTION_INBOXRULE_DELETE = 2;
    private static final int ACTION_INBOXRULE_UPDATE = 3;
    private static final int ACTION_INBOXRULE_GET    = 4;

    private InboxRuleEventListener mListener;

    /**
     * Tasks are submitted to this pool through executeOnExecutor rather than to AsyncTask's
     * default executor.
     */
    private Executor mExecutor = ThreadUtil.COMMON_THREAD_POOL;

    public InboxRuleService(InboxRuleEventListener listener) {
        this.mListener = listener;
    }

    /**
     * One-shot task that carries the action code and the call id to the callback; the varargs
     * given to executeTask reach runAction unchanged.
     */
    private class TaskRelevanceTask extends AsyncTask<Object, Object, ReturnData> {

        private int action;
        private int callId;

        public TaskRelevanceTask(int callId, int action) {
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
        protected void onPostExecute(ReturnData result) {
            notifyListener(result);
        }

        /**
         * Called from onPostExecute on the main thread; an action with no case here produces no
         * callback.
         */
        protected void notifyListener(ReturnData result) {
            switch (action) {
                case ACTION_INBOXRULE_CREATE:
                    mListener.onInboxRuleCreate(callId, result);
                    break;
                case ACTION_INBOXRULE_DELETE:
                    mListener.onInboxRuleDelete(callId, result);
                    break;
                case ACTION_INBOXRULE_UPDATE:
                    mListener.onInboxRuleUpdate(callId, result);
                    break;
                case ACTION_INBOXRULE_GET:
                    mListener.onInboxRuleGet(callId, result);
                    break;
                default:
                    break;
            }

            super.onPostExecute(result);
        }

        protected ReturnData runAction(Object[] params) {
            // Starts as a failure so an action with no matching case still returns a non-OK
            // result.
            ReturnData result = new ReturnData(ErrCode.CODE_FAILURE);

            switch (action) {
                case ACTION_INBOXRULE_CREATE:
                    // params[0] is cast to the type the action expects, so a caller passing
                    // another type fails with a ClassCastException on the worker thread.
                    result = nCreateInboxRule((InboxRule)params[0]);
                    break;
                case ACTION_INBOXRULE_DELETE:
                    result = nDeleteInboxRule((String)params[0]);
                    break;
                case ACTION_INBOXRULE_UPDATE:
                    result = nUpdateInboxRule((InboxRule)params[0]);
                    break;
                case ACTION_INBOXRULE_GET:
                    result = nGetInboxRule();
                    break;
                default:
                    break;
            }

            return result;
        }
    }

    @Override
    public int createInboxRule(InboxRule inboxRule) {
        // The id is passed to the task before the increment: with mCallId at 5, the task and the
        // caller both get 5 and the counter moves to 6.
        executeTask(mCallId, ACTION_INBOXRULE_CREATE, inboxRule);
        return mCallId++;
    }

    @Override
    public int deleteInboxRule(String inboxRuleUid) {
        executeTask(mCallId, ACTION_INBOXRULE_DELETE, inboxRuleUid);
        return mCallId++;
    }

    @Override
    public int updateInboxRule(InboxRule inboxRule) {
        executeTask(mCallId, ACTION_INBOXRULE_UPDATE, inboxRule);
        return mCallId++;
    }

    @Override
    public int getInboxRuleList() {
        // No parameters are passed, so params is empty; the GET branch never reads it.
        executeTask(mCallId, ACTION_INBOXRULE_GET);
        return mCallId++;
    }

    private void executeTask(int callId, int action, Object... params) {
        TaskRelevanceTask task = new TaskRelevanceTask(callId, action);

        task.executeOnExecutor(mExecutor, params);
    }

    private ReturnData<InboxRule> nCreateInboxRule(InboxRule inboxRule) {
        ReturnData<InboxRule> result = new ReturnData<>();
        if (inboxRule == null) {
            LogUtil.w(TAG, "invalid param of inboxRule null");
            return result.setCode(ErrCode.CODE_PARAM_ERROR);
        }

        // The caller supplies the folder uid, but the rule stores the folder's internal id, so the
        // uid is resolved before anything is written; a failed lookup returns its code and saves
        // nothing.
        ReturnData<Long> findResult = DBManager.instance().getFolderDAO().queryInternalIdByUid(inboxRule.targetFolderUid);
        if (!findResult.isOK()) {
            LogUtil.w(TAG, "query to mf id failed for [%s], errCode = %d",
                    inboxRule.targetFolderUid, findResult.getCode());
            return result.setCode(findResult.getCode());
        }

        InboxRuleInternal irInternal = new InboxRuleInternal(inboxRule);
        // Fills the fields the caller does not provide: a generated internal id, the cached
        // current user as creator, equal create and update times, the CREATE action and syncState
        // 1.
        irInternal.internalId = DBUtil.genLocalInternalId();
        irInternal.targetFolderId = findResult.getData();
        irInternal.creatorId  = CacheManager.instance().getUserId();
        irInternal.createTime = DateUtil.getCurrentTimeMillis();
        irInternal.updateTime = irInternal.createTime;
        irInternal.isDeleted = false;
        irInternal.action   = Constants.DATA_ACTION_CREATE;
        irInternal.syncState = 1;

        ReturnData<InboxRuleInternal> saveResult = DBManager.instance().getInboxRuleDAO().save(irInternal);
        if (!saveResult.isOK()) {
            return result.setCode(saveResult.getCode());
        }

        // On success, the data is the record returned by the DAO's save.
        return result.setCode(saveResult.getCode()).setData(saveResult.getData());
    }

    private ReturnData nDeleteInboxRule(String inboxRuleUid) {
        ReturnData result = new ReturnData();
        // TextUtils.isEmpty rejects both null and an empty uid.
        if (TextUtils.isEmpty(inboxRuleUid)) {
            LogUtil.w(TAG, "invalid param of inboxRuleUid null");
            return result.setCode(ErrCode.CODE_PARAM_ERROR);
        }

        // The DAO result is returned as is, with no further checks.
        return DBManager.instance().getInboxRuleDAO().delete(inboxRuleUid);
    }

    private ReturnData<InboxRule> nUpdateInboxRule(InboxRule inboxRule) {
        ReturnData<InboxRule> irResult = new ReturnData<>();
        if (inboxRule == null) {
            LogUtil.w(TAG, "invalid param of inboxRule null");
            return irResult.setCode(ErrCode.CODE_PARAM_ERROR);
        }

        // The folder is loaded by its uid only to obtain its internal id for the target_folder_id
        // column.
        ReturnData<FolderInternal> folderResult = DBManager.instance().getFolderDAO().querySingle(inboxRule.targetFolderUid);
        if (!folderResult.isOK()) {
            LogUtil.w(TAG, "querySingle folder failed, error code: " + folderResult.getCode());
            return irResult.setCode(folderResult.getCode());
        }

        // Only these four columns are written for the row keyed by inboxRule.uid; the byte 1 or 0
        // stands for isApplyNow, and action_type is set to UPDATE.
        ContentValues values = new ContentValues();
        values.put("from_manager_id", inboxRule.fromManagerId);
        values.put("target_folder_id", folderResult.getData().internalId);
        values.put("is_apply_now", inboxRule.isApplyNow ? (byte)1 : (byte)0);
        values.put("action_type", Constants.DATA_ACTION_UPDATE);
        ReturnData changeResult = DBManager.instance().getInboxRuleDAO().update(inboxRule.uid, values);
        if (!changeResult.isOK()) {
            LogUtil.w(TAG, "update inboxRule failed, error code: " + changeResult.getCode());
            return irResult.setCode(changeResult.getCode());
        }

        // The caller's own object is returned as the data; it is not read back from the database.
        irResult.setData(inboxRule);
        irResult.setCode(ErrCode.CODE_SUCCESS);
        return irResult;
    }

    /**
     * Builds the public list by reversing the create mapping: the stored folder id becomes
     * targetFolderUid and targetFolder, and the manager id becomes a Member. The first failed
     * lookup aborts the whole list with its error code. An empty table gives success with an empty
     * list.
     */
    private ReturnData<List<InboxRule>> nGetInboxRule() {
        ReturnData<List<InboxRule>> irResult = new ReturnData<>();
        ReturnData<List<InboxRuleInternal>> result = DBManager.instance().getInboxRuleDAO().getInboxRule();
        if (!result.isOK()) {
            LogUtil.w(TAG, "getInboxRuleList failed, error code: " + result.getCode());
            return irResult.setCode(result.getCode());
        }

        List<InboxRule> inboxRules = new ArrayList<>();
        List<InboxRuleInternal> irList = result.getData();
        for (InboxRuleInternal irInternal : irList) {
            InboxRule inboxRule = new InboxRule(irInternal);
            ReturnData<FolderInternal> folderResult = DBManager.instance().getFolderDAO().querySingle(irInternal.targetFolderId);
            if (!folderResult.isOK()) {
                LogUtil.w(TAG, "querySingle folder failed, error code: " + folderResult.getCode());
                return irResult.setCode(folderResult.getCode());
            }
            inboxRule.targetFolderUid = folderResult.getData().uid;
            inboxRule.targetFolder = folderResult.getData();

            // load from manager info
            Member member = CacheManager.instance().getMember(irInternal.fromManagerId);
            // A cache hit avoids both the database and the member service.
            if (member != null) {
                inboxRule.fromManager = member;
            } else {
                // Runs on the current thread and may reach the server when the member is not
                // stored locally.
                ReturnData<Member> memberResult = ServiceFactory.instance().getMemberService().getMemberInfoSync(irInternal.fromManagerId);
                if (!memberResult.isOK()) {
                    LogUtil.w(TAG, "getMemberInfoSync failed, error code: " + memberResult.getCode());
                    return irResult.setCode(memberResult.getCode());
                }
                inboxRule.fromManager = memberResult.getData();
            }

            inboxRules.add(inboxRule);
        }

        irResult.setData(inboxRules);
        irResult.setCode(ErrCode.CODE_SUCCESS);
        return irResult;
    }

    @Override
    public ReturnData<List<InboxRule>> getInboxRuleListSync() {
        return nGetInboxRule();
    }
}
