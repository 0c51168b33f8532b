/*
 * Runs folder operations (list, single query, create, rename, reorder, delete) against the local
 * database on a shared background pool. Each result is reported to a FolderEventListener under a
 * numeric call id. Every public method packs its arguments and an action code into a fresh
 * FolderTask. In runAction, the task unpacks the arguments and calls the matching private worker;
 * in dispatchResult, it sends the result to the matching callback on the main thread. Creating a
 * folder can also move existing tasks into it by updating the current user's personal folder
 * setting for each task. updateMfFolderSync performs that move directly on the caller's thread.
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
import com.sellelor.tasksdk.core.data.DBManager;
import com.sellelor.tasksdk.core.entity.Folder;
import com.sellelor.tasksdk.core.entity.InboxRule;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.core.entity.internal.FolderInternal;
import com.sellelor.tasksdk.core.event.listener.FolderEventListener;
import com.sellelor.tasksdk.core.service.IFolderService;
import com.sellelor.tasksdk.util.DBUtil;

import java.util.List;
import java.util.concurrent.Executor;

public class FolderService implements IFolderService {
    private static final String TAG = FolderService.class.getSimpleName();
    /**
     * The action codes link runAction to dispatchResult. Both delete variants report through
     * onFolderDelete.
     */
    private static final int ACTION_QUERY_FOLDERS = 1;
    private static final int ACTION_FOLDER_CREATE = 2;
    private static final int ACTION_FOLDER_NAME_UPDATE = 3;
    private static final int ACTION_FOLDER_ORDER_UPDATE = 4;
    private static final int ACTION_FOLDER_DELETE = 5;
    private static final int ACTION_FOLDER_QUERY = 6; //查询指定group详情
    private static final int ACTION_FOLDER_DELETE_WITH_INBOX_RULE = 7;

    private Executor mExecutor;
    private FolderEventListener mListener;
    /**
     * Static and shared by every FolderService instance. Each public method returns the current
     * value, which is the same id passed to the listener, and then increments it.
     */
    private static int mCallId = 0;

    public FolderService(FolderEventListener listener) {
        mExecutor = ThreadUtil.COMMON_THREAD_POOL;
        this.mListener = listener;
    }

    /**
     * No arguments are packed; runAction ignores params for this action.
     */
    @Override
    public int queryFolderList() {
        executeTask(mCallId, ACTION_QUERY_FOLDERS);
        return mCallId++;
    }

    @Override
    public int createFolder(Folder folder, String[] taskUids) {
        executeTask(mCallId, ACTION_FOLDER_CREATE, folder, taskUids);
        return mCallId++;
    }

    @Override
    public int deleteFolder(String folderUid) {
        executeTask(mCallId, ACTION_FOLDER_DELETE, folderUid);
        return mCallId++;
    }

    /**
     * A variant of deleteFolder that removes the folder's inbox rule before deleting the folder.
     */
    @Override
    public int deleteFolder(String folderUid, InboxRule inboxRule){
        executeTask(mCallId, ACTION_FOLDER_DELETE_WITH_INBOX_RULE, folderUid, inboxRule);
        return mCallId++;
    }

    @Override
    public int updateFolderName(String folderUid, String displayName) {
        executeTask(mCallId, ACTION_FOLDER_NAME_UPDATE, folderUid, displayName);
        return mCallId++;
    }

    /**
     * orderNum is autoboxed as Long, and runAction unboxes it with a long cast, so the argument
     * type must stay long.
     */
    @Override
    public int updateFolderOrder(String folderUid, long orderNum) {
        executeTask(mCallId, ACTION_FOLDER_ORDER_UPDATE, folderUid, orderNum);
        return mCallId++;
    }

    @Override
    public int queryFolder(String folderUid) {
        executeTask(mCallId, ACTION_FOLDER_QUERY, folderUid);
        return mCallId++;
    }

    /**
     * A new FolderTask is created for each call because an AsyncTask instance can be executed only
     * once.
     */
    private void executeTask(int callId, int action, Object... objs) {
        FolderTask folderTask = new FolderTask(callId, action);
        folderTask.executeOnExecutor(mExecutor, objs);
    }

    /**
     * Returns the DAO's result as it is, on both success and failure.
     */
    private ReturnData<List<Folder>> nQueryFolders() {
        ReturnData<List<Folder>> folderResult = DBManager.instance().getFolderDAO().getFolderList();
        if (!folderResult.isOK()) {
            return folderResult;
        }

        return folderResult;
    }

    /**
     * Builds a FolderInternal with a locally generated internal id and the cached site and user
     * ids, marks it as a create action, and saves it. Each given task uid is then linked to the
     * new folder. The success result carries the saved folder and the uid array as multi data.
     */
    private ReturnData<Object> nCreateFolder(Folder newFolder, String[] uids) {
        ReturnData returnData = new ReturnData();

        FolderInternal folderInternal = new FolderInternal(newFolder);
        folderInternal.internalId = DBUtil.genLocalInternalId();
        folderInternal.siteId = CacheManager.instance().getSiteId();
        folderInternal.creatorId = CacheManager.instance().getUserId();
        folderInternal.isDeleted = false;
        folderInternal.action = Constants.DATA_ACTION_CREATE;
        folderInternal.syncState = 1;
        // Creation time, update time and order number all take the same timestamp, so a folder
        // created later gets a larger order number than earlier ones.
        folderInternal.createTime = DateUtil.getCurrentTimeMillis();
        folderInternal.updateTime = folderInternal.createTime;
        folderInternal.orderNum = folderInternal.createTime;

        ReturnData<FolderInternal> createFolderResult = DBManager.instance().getFolderDAO().save(folderInternal);
        if (!createFolderResult.isOK()) {
            return returnData.setCode(createFolderResult.getCode());
        }

        // The saved copy returned by the DAO replaces the local object, and its internal id is
        // what tasks are linked to.
        folderInternal = createFolderResult.getData();

        // Linking stops at the first failing uid and returns that uid's code. The folder stays
        // saved, and uids already linked keep the new folder. A null array skips linking entirely.
        if (uids != null) {
            for (String uid : uids) {
                ReturnData result = nUpdateMfFolder(uid, folderInternal.internalId);
                if (!result.isOK()) {
                    return returnData.setCode(result.getCode());
                }
            }
        }

        return returnData.setCode(ErrCode.CODE_SUCCESS).setMultiData(folderInternal, uids);
    }

    /**
     * Resolves the task uid to its mf internal id. It then sets folder_id and a parent-change
     * action type on the row for that mf and the current user, so only this user's folder
     * placement changes.
     */
    private ReturnData nUpdateMfFolder(String taskUid, long folderId) {
        ReturnData<Long> queryInternalIdResult = DBManager.instance().getMfDAO().queryInternalIdByUid(taskUid);
        if (!queryInternalIdResult.isOK()) {
            LogUtil.w(TAG, "query mf internal id failed, uid = %s, errCode = %d", taskUid, queryInternalIdResult.getCode());
            return queryInternalIdResult;
        }

        long mfInternalId = queryInternalIdResult.getData();
        long memberId = CacheManager.instance().getUserId();
        ContentValues values = new ContentValues();
        values.put("folder_id", folderId);
        values.put("action_type", Constants.DATA_ACTION_UP_PARENT);

        return DBManager.instance().getMfMemDAO().updateMfPersonalProperty(mfInternalId, memberId, values);
    }

    /**
     * Runs synchronously on the caller's thread, with no call id and no listener callback.
     */
    @Override
    public ReturnData updateMfFolderSync(String taskUid, long groupId) {
        return nUpdateMfFolder(taskUid, groupId);
    }

    /**
     * Three checks run in order. An empty uid and an unknown folder both return CODE_PARAM_ERROR,
     * and a system default folder returns CODE_FAILURE. Only after all three pass does the DAO
     * delete run.
     */
    private ReturnData nDeleteFolder(String folderUid) {
        if (TextUtils.isEmpty(folderUid)) {
            LogUtil.w(TAG, "invalid param of uid null");
            return new ReturnData<>(ErrCode.CODE_PARAM_ERROR);
        }

        ReturnData<FolderInternal> queryResult = DBManager.instance().getFolderDAO().querySingle(folderUid);
        if (!queryResult.isOK()) {
            LogUtil.w(TAG, "folder not found, uid = %d", folderUid);
            return new ReturnData<>(ErrCode.CODE_PARAM_ERROR);
        }

        if (queryResult.getData().isDefault) {
            LogUtil.w(TAG, "folder is system default, can't delete");
            return new ReturnData<>(ErrCode.CODE_FAILURE);
        }

        return DBManager.instance().getFolderDAO().delete(folderUid);
    }

    /**
     * Applies the same three checks as the single-argument delete, then deletes the inbox rule
     * before the folder. If the folder delete then fails, the inbox rule has already been removed.
     */
    private ReturnData nDeleteFolder(String folderUid, InboxRule inboxRule){
        if (TextUtils.isEmpty(folderUid)) {
            LogUtil.w(TAG, "invalid param of uid null");
            return new ReturnData<>(ErrCode.CODE_PARAM_ERROR);
        }

        ReturnData<FolderInternal> queryResult = DBManager.instance().getFolderDAO().querySingle(folderUid);
        if (!queryResult.isOK()) {
            LogUtil.w(TAG, "folder not found, uid = %d", folderUid);
            return new ReturnData<>(ErrCode.CODE_PARAM_ERROR);
        }

        if (queryResult.getData().isDefault) {
            LogUtil.w(TAG, "folder is system default, can't delete");
            return new ReturnData<>(ErrCode.CODE_FAILURE);
        }

        ReturnData deleteInboxRuleResult = DBManager.instance().getInboxRuleDAO().delete(inboxRule.uid);
        if (!deleteInboxRuleResult.isOK()) {
            LogUtil.w(TAG, "deleteInboxRuleResult failed");
            return new ReturnData<>(deleteInboxRuleResult.getCode());
        }

        return DBManager.instance().getFolderDAO().delete(folderUid);
    }

    /**
     * The UpdateReturnValue is attached before validation, so the listener receives the uid and
     * new name even when the code reports a parameter error. On success the code is the DAO
     * update's code.
     */
    private ReturnData<UpdateReturnValue> nUpdateFolderName(String folderUid, String displayName) {
        UpdateReturnValue updateReturnValue = new UpdateReturnValue<>(Constants.DATA_ACTION_UP_NAME, folderUid, displayName);
        ReturnData returnData = new ReturnData<>().setData(updateReturnValue);

        if (TextUtils.isEmpty(folderUid) || TextUtils.isEmpty(displayName)) {
            LogUtil.w(TAG, "invalid param of uid[%s] or folderName[%s]", folderUid, displayName);
            return returnData.setCode(ErrCode.CODE_PARAM_ERROR);
        }

        ContentValues values = new ContentValues();
        values.put("folder_name", displayName);
        values.put("action_type", Constants.DATA_ACTION_UP_NAME);

        return returnData.setCode(DBManager.instance().getFolderDAO().
                update(folderUid, values).getCode());
    }

    /**
     * Works the same way as the rename. The order number is written together with an order-update
     * action type, and the DAO's update code becomes the result code.
     */
    private ReturnData<UpdateReturnValue> nUpdateOrder(String folderUid, long orderNum) {
        UpdateReturnValue updateReturnValue = new UpdateReturnValue<>(Constants.DATA_ACTION_UP_ORDER, folderUid, orderNum);
        ReturnData returnData = new ReturnData<>().setData(updateReturnValue);

        if (TextUtils.isEmpty(folderUid)) {
            LogUtil.w(TAG, "invalid param of uid[%s]", folderUid);
            return returnData.setCode(ErrCode.CODE_PARAM_ERROR);
        }

        ContentValues values = new ContentValues();
        values.put("order_num", orderNum);
        values.put("action_type", Constants.DATA_ACTION_UP_ORDER);

        return returnData.setCode(DBManager.instance().getFolderDAO().
                update(folderUid, values).getCode());
    }

    /**
     * An empty uid returns CODE_PARAM_ERROR. A failed lookup passes through the DAO's code;
     * otherwise the stored folder is returned with CODE_SUCCESS.
     */
    private ReturnData<Folder> nFolderQuery(String folderUid) {
        ReturnData<Folder> returnData = new ReturnData<>();
        if (TextUtils.isEmpty(folderUid)) {
            LogUtil.w(TAG, "invalid param of mfId = %s", folderUid);
            return returnData.setCode(ErrCode.CODE_PARAM_ERROR);
        }

        ReturnData<FolderInternal> queryFolderResult = DBManager.instance().getFolderDAO().querySingle(folderUid);
        if (!queryFolderResult.isOK()) {
            LogUtil.w(TAG, "query folder internal failed: %d", queryFolderResult.getCode());
            return returnData.setCode(queryFolderResult.getCode());
        }

        FolderInternal folder = queryFolderResult.getData();

        return returnData.setCode(ErrCode.CODE_SUCCESS).setData(folder);
    }

    /**
     * doInBackground runs runAction on a pool thread, and onPostExecute dispatches the result on
     * the main thread.
     */
    private class FolderTask extends AsyncTask {
        private int callId;
        private int action;

        public FolderTask(int callId, int action) {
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
         * There is no default branch, so an unrecognised action code produces no listener call.
         */
        protected void dispatchResult(ReturnData returnData) {
            switch (action) {
                case ACTION_QUERY_FOLDERS:
                    mListener.onFolderQuery(callId, returnData);
                    break;
                case ACTION_FOLDER_CREATE:
                    mListener.onFolderCreate(callId, returnData);
                    break;
                case ACTION_FOLDER_DELETE:
                case ACTION_FOLDER_DELETE_WITH_INBOX_RULE:
                    mListener.onFolderDelete(callId, returnData);
                    break;
                case ACTION_FOLDER_NAME_UPDATE:
                    mListener.onFolderNameUpdate(callId, returnData);
                    break;
                case ACTION_FOLDER_ORDER_UPDATE:
                    mListener.onFolderOrderUpdate(callId, returnData);
                    break;
                case ACTION_FOLDER_QUERY:
                    mListener.onSingleFolderQuery(callId, returnData);
                    break;
            }
            super.onPostExecute(returnData);
        }

        protected ReturnData runAction(Object... params) {
            // Starting from a failure result means an unknown action, which falls to the empty
            // default branch, still returns a non-null failure.
            ReturnData returnData = new ReturnData(ErrCode.CODE_FAILURE);

            switch (action) {
                case ACTION_QUERY_FOLDERS: {
                    returnData = nQueryFolders();
                }
                break;
                case ACTION_FOLDER_DELETE: {
                    String folderUid = (String) params[0];
                    returnData = nDeleteFolder(folderUid);
                }
                break;
                case ACTION_FOLDER_DELETE_WITH_INBOX_RULE: {
                    String folderUid = (String) params[0];
                    InboxRule inboxRule = (InboxRule)params[1];
                    returnData = nDeleteFolder(folderUid, inboxRule);
                }
                break;
                case ACTION_FOLDER_CREATE: {
                    Folder folder = (Folder) params[0];
                    String[] uids = (String[]) params[1];
                    returnData = nCreateFolder(folder, uids);
                }
                break;
                case ACTION_FOLDER_NAME_UPDATE: {
                    String uid = (String) params[0];
                    String newName = (String) params[1];
                    returnData = nUpdateFolderName(uid, newName);
                }
                break;
                case ACTION_FOLDER_ORDER_UPDATE: {
                    String folderUid = (String) params[0];
                    long orderNum = (long) params[1];
                    returnData = nUpdateOrder(folderUid, orderNum);
                }
                break;
                case ACTION_FOLDER_QUERY : {
                    returnData = nFolderQuery((String) params[0]);
                }
                break;
                default:
                    break;
            }
            return returnData;
        }
    }
}
