/*
 * Runs the SDK's manifest (list) operations off the calling thread and reports each result to one
 * ManifestEventListener. Every public method stores its arguments, sometimes pre-building
 * ContentValues and an UpdateReturnValue, and calls executeTask with a fresh call id, which it
 * also returns to the caller. A ManifestTask then runs the matching private n* method on the
 * shared executor and sends the ReturnData to the listener callback chosen by the action code. The
 * n* methods combine local DAO reads and writes under the cached user id with calls to the task
 * and member REST APIs. Some of them push extra updates to listeners directly, with call id -1,
 * before the task's own result is delivered.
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
import com.sellelor.base.util.TxtUtil;
import com.sellelor.tasksdk.api.TaskListenerAPI;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.conn.MemberRestAPI;
import com.sellelor.tasksdk.core.conn.TaskRestAPI;
import com.sellelor.tasksdk.core.data.DBManager;
import com.sellelor.tasksdk.core.data.MfMemDAO;
import com.sellelor.tasksdk.core.entity.Folder;
import com.sellelor.tasksdk.core.entity.ILocal;
import com.sellelor.tasksdk.core.entity.InboxRule;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.MfMemRelation;
import com.sellelor.tasksdk.core.entity.MfThirdCreateResult;
import com.sellelor.tasksdk.core.entity.SmartManifest;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.core.entity.UserSetting;
import com.sellelor.tasksdk.core.entity.comparator.FolderMfComparator;
import com.sellelor.tasksdk.core.entity.internal.FolderInternal;
import com.sellelor.tasksdk.core.entity.internal.Internal;
import com.sellelor.tasksdk.core.entity.internal.ManifestInternal;
import com.sellelor.tasksdk.core.entity.internal.MfMemInternal;
import com.sellelor.tasksdk.core.entity.internal.MfThirdInternal;
import com.sellelor.tasksdk.core.event.listener.ManifestEventListener;
import com.sellelor.tasksdk.core.service.IManifestService;
import com.sellelor.tasksdk.util.DBUtil;
import com.sellelor.tasksdk.util.ManifestUtil;
import com.sellelor.tasksdk.util.SyncUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Each action code pairs one public entry point with one branch in runInBackground and one branch
 * in dispatchResult, so a new operation needs all three.
 */
public class ManifestService implements IManifestService{
    private static final String TAG = ManifestService.class.getSimpleName();
    /**
     * Receives every result routed by dispatchResult, and the extra shared-flag refresh sent by
     * notifyMfUpdate.
     */
    private ManifestEventListener mListener;
    /**
     * Tasks run through executeOnExecutor on this pool rather than AsyncTask's default serial
     * executor.
     */
    private Executor mExecutor = ThreadUtil.COMMON_THREAD_POOL;
    /**
     * Private action codes: runInBackground uses them to pick a worker method and dispatchResult
     * uses them to pick a listener callback.
     */
    private static final int ACTION_LOAD_MAIN_LIST = 1;
    private static final int ACTION_MF_CREATE = 2;
    private static final int ACTION_MF_UPDATE_NAME = 3;
    private static final int ACTION_MF_DELETE = 4;
    private static final int ACTION_QUERY_MF_LIST = 5;
    private static final int ACTION_MFMEM_ADD = 6;
    private static final int ACTION_MFMEM_DEL = 7;
    private static final int ACTION_MFMEM_QUIT = 8;
    private static final int ACTION_QUERY_MF_MEMBERS = 9;
    private static final int ACTION_MF_UPDATE_FOLDER = 10;
    private static final int ACTION_MF_UPDATE_ORDER = 11;
    private static final int ACTION_MF_UPDATE_DISTURB = 12;
    private static final int ACTION_MF_QUERY = 13;
    private static final int ACTION_MF_UPDATE_ARCHIVED = 14;
    private static final int ACTION_MF_TRANSFER_MANAGEMENT = 15;
    private static final int ACTION_LOAD_MF_LIST_MANAGER = 16;
    private static final int ACTION_MF_UPDATE_NEW_FLAG = 17;
    private static final int ACTION_MF_CREATE_IN_FOLDER = 18;
    private static final int ACTION_MF_UP_TASK_ORDERBY = 19;
    private static final int ACTION_MF_CREATE_BY_THIRD = 20;
    private static final int ACTION_MF_CREATE_BY_TASKS = 21;
    private static final int ACTION_FOLDER_MF_UPDATE_ORDER = 22;
    private static final int ACTION_CAN_SHOW_CONF = 23;
    /**
     * Static, so every ManifestService instance draws from one sequence of call ids.
     */
    private static int mCallId = 0;

    public ManifestService(ManifestEventListener listener) {
        mListener = listener;
    }

    @Override
    public int loadMainList(){
        // The task is created with the current mCallId, and the post-increment then returns that
        // same value, so the id the caller gets matches the one passed to the listener. For
        // example, the first call hands out 0 and the next call 1.
        executeTask(mCallId, ACTION_LOAD_MAIN_LIST);
        return mCallId++;
    }

    @Override
    public int createMf(Manifest mf, long[] memberIds){
        // memberIds may be null or empty. In that case nCreateMf adds only the manager as a
        // member.
        executeTask(mCallId, ACTION_MF_CREATE, mf, memberIds);
        return mCallId++;
    }

    @Override
    public int createMfByThird(Manifest manifest, long[] memberIds, long thirdId, long thirdType) {
        // thirdId and thirdType are boxed to Long in the varargs array, and runInBackground casts
        // them back to Long.
        executeTask(mCallId, ACTION_MF_CREATE_BY_THIRD, manifest, memberIds, thirdId, thirdType);
        return mCallId++;
    }

    @Override
    public int createMfByTasks(String name, long[] memberIds, String[] taskUids, Boolean ownership) {
        // ownership travels as a Boolean and is unboxed into nCreateMfByTasks's boolean parameter,
        // so a null value would throw a NullPointerException on the worker thread.
        executeTask(mCallId, ACTION_MF_CREATE_BY_TASKS, name, memberIds, taskUids, ownership);
        return mCallId++;
    }

    @Override
    public int createMfInFolder(Manifest mf, long[] memberIds, Folder folder){
        // The folder must already exist locally. nCreateMfInFolder looks it up by uid only after
        // the manifest itself has been saved.
        executeTask(mCallId, ACTION_MF_CREATE_IN_FOLDER, mf, memberIds, folder);
        return mCallId++;
    }

    @Override
    public int deleteMf(String mfId){
        // mfId is the manifest uid. An empty value is answered with CODE_PARAM_ERROR and the uid
        // as data.
        executeTask(mCallId, ACTION_MF_DELETE, mfId);
        return mCallId++;
    }

    @Override
    public int queryMfList(){
        // Unlike loadMainList, the result has no smart manifests and no archived list, and
        // to-assign manifests are filtered out.
        executeTask(mCallId, ACTION_QUERY_MF_LIST);
        return mCallId++;
    }

    @Override
    public int updateMfName(String uid, String mfName){
        // The ContentValues hold the new column value plus an action_type tag. The
        // UpdateReturnValue carries the same action, uid and value back to the listener through
        // onMfPropUpdate.
        ContentValues values = new ContentValues();
        values.put("mf_name", mfName);
        values.put("action_type", Constants.DATA_ACTION_UP_NAME);
        UpdateReturnValue updateReturnValue = new UpdateReturnValue(Constants.DATA_ACTION_UP_NAME, uid,
                mfName);
        executeTask(mCallId, ACTION_MF_UPDATE_NAME, uid, values, updateReturnValue);
        return mCallId++;
    }

    @Override
    public int updateMfFolder(String mfId, String folderUid) {
        ContentValues values = new ContentValues();
        // Holds the folder uid for now. nUpdateMfPersonProperty replaces folder_id with the
        // folder's internal id, or 0 when the uid is empty, before writing.
        values.put("folder_id",folderUid);
        values.put("action_type",Constants.DATA_ACTION_UP_PARENT);
        UpdateReturnValue updateReturnValue = new UpdateReturnValue(Constants.DATA_ACTION_UP_PARENT,mfId,folderUid);
        executeTask(mCallId, ACTION_MF_UPDATE_FOLDER, mfId, values, updateReturnValue);
        return mCallId++;
    }


    @Override
    public int updateMfDisturb(String mfId, boolean isDisturb) {
        ContentValues values = new ContentValues();
        // Disturb, order, new-flag and folder changes are written to the current user's member
        // relation row, not to the shared manifest row.
        values.put("is_disturb",isDisturb);
        values.put("action_type",Constants.DATA_ACTION_UP_DISTURB);
        UpdateReturnValue updateReturnValue = new UpdateReturnValue(Constants.DATA_ACTION_UP_DISTURB,mfId,isDisturb);
        executeTask(mCallId, ACTION_MF_UPDATE_DISTURB, mfId, values, updateReturnValue);
        return mCallId++;
    }

    @Override
    public int updateMfOrderNum(String mfId, long orderNum) {
        ContentValues values = new ContentValues();
        // Sets one manifest's order number directly. updateFolderMfOrderNum instead reorders all
        // manifests of a folder at once.
        values.put("order_num",orderNum);
        values.put("action_type",Constants.DATA_ACTION_UP_ORDER);
        UpdateReturnValue updateReturnValue = new UpdateReturnValue(Constants.DATA_ACTION_UP_ORDER,mfId,orderNum);
        executeTask(mCallId, ACTION_MF_UPDATE_ORDER, mfId, values, updateReturnValue);
        return mCallId++;
    }

    @Override
    public int updateFolderMfOrderNum(String folderId, int orderBy) {
        // orderBy is boxed to Integer here and cast back in runInBackground before it reaches
        // nUpdateFolderMfOrder.
        executeTask(mCallId, ACTION_FOLDER_MF_UPDATE_ORDER, folderId, orderBy);
        return mCallId++;
    }

    @Override
    public int updateMfNewFlag(String mfId, boolean isNewFlag) {
        ContentValues values = new ContentValues();
        // Tagged DATA_ACTION_UPDATE. runInBackground sends this action to the personal-property
        // path, but its result is delivered through onMfPropUpdate.
        values.put("new_flag", isNewFlag);
        values.put("action_type", Constants.DATA_ACTION_UPDATE);
        UpdateReturnValue updateReturnValue = new UpdateReturnValue(Constants.DATA_ACTION_UPDATE, mfId, isNewFlag);
        executeTask(mCallId, ACTION_MF_UPDATE_NEW_FLAG, mfId, values, updateReturnValue);
        return mCallId++;
    }

    @Override
    public int addMfMember(String mfId, long[] memberIds) {
        // An empty or null memberIds array is rejected in nAddMember with CODE_PARAM_ERROR.
        executeTask(mCallId, ACTION_MFMEM_ADD, mfId, memberIds);
        return mCallId++;
    }

    @Override
    public int delMfMember(String mfId, long memberId) {
        // Shares nDelMember with mfMemberQuit. Only the reason code differs: DATA_ACTION_DEL here,
        // DATA_ACTION_QUIT there.
        executeTask(mCallId, ACTION_MFMEM_DEL, mfId, memberId);
        return mCallId++;
    }

    @Override
    public int mfMemberQuit(String mfId) {
        // The current user id is read on the calling thread, so quitting removes the user's own
        // membership.
        long memberId = CacheManager.instance().getUserId();
        executeTask(mCallId, ACTION_MFMEM_QUIT, mfId, memberId);
        return mCallId++;
    }

    @Override
    public int queryMfMembers(String mfId) {
        // Local members are returned first. Ids the local lookup reports in its second slot are
        // then fetched from the server.
        executeTask(mCallId, ACTION_QUERY_MF_MEMBERS, mfId);
        return mCallId++;
    }

    @Override
    public int queryManifest(String mfId){
        // mfId may be either a uid or an internal id in string form. nQueryMf decides which with
        // SyncUtil.isInternalId.
        executeTask(mCallId, ACTION_MF_QUERY, mfId);
        return mCallId++;
    }

    @Override
    public int archiveMf(String mfId) {
        ContentValues values = new ContentValues();
        // Archive and undoMfArchive share one action code and differ only in the boolean written
        // to is_archived.
        values.put("is_archived", true);
        values.put("action_type", Constants.DATA_ACTION_UP_ARCHIVED);
        UpdateReturnValue updateReturnValue = new UpdateReturnValue(Constants.DATA_ACTION_UP_ARCHIVED, mfId, true);
        executeTask(mCallId, ACTION_MF_UPDATE_ARCHIVED, mfId, values, updateReturnValue);
        return mCallId++;
    }

    @Override
    public int undoMfArchive(String mfId) {
        ContentValues values = new ContentValues();
        // Mirrors archiveMf with false, and the listener still receives it as a
        // DATA_ACTION_UP_ARCHIVED update.
        values.put("is_archived", false);
        values.put("action_type", Constants.DATA_ACTION_UP_ARCHIVED);
        UpdateReturnValue updateReturnValue = new UpdateReturnValue(Constants.DATA_ACTION_UP_ARCHIVED, mfId, false);
        executeTask(mCallId, ACTION_MF_UPDATE_ARCHIVED, mfId, values, updateReturnValue);
        return mCallId++;
    }

    @Override
    public int transferMfManagement(String mfId, long managerId) {
        ContentValues values = new ContentValues();
        // Besides writing manager_id, nUpdateMfProp adds the new manager as a member when
        // managerId is positive.
        values.put("manager_id", managerId);
        values.put("action_type", Constants.DATA_ACTION_UP_MANAGER);
        UpdateReturnValue updateReturnValue = new UpdateReturnValue(Constants.DATA_ACTION_UP_MANAGER, mfId, managerId);
        executeTask(mCallId, ACTION_MF_TRANSFER_MANAGEMENT, mfId, values, updateReturnValue);
        return mCallId++;
    }

    @Override
    public int updateMfOrderBy(String mfUid, int orderByType) {
        ContentValues values = new ContentValues();
        // task_order_by lives on the manifest row itself and goes through nUpdateMfProp, unlike
        // the per-user order_num.
        values.put("task_order_by", orderByType);
        values.put("action_type", Constants.DATA_ACTION_UP_TASK_ORDERBY);
        UpdateReturnValue updateReturnValue = new UpdateReturnValue(Constants.DATA_ACTION_UP_TASK_ORDERBY, mfUid, orderByType);
        executeTask(mCallId, ACTION_MF_UP_TASK_ORDERBY, mfUid, values, updateReturnValue);
        return mCallId++;
    }

    @Override
    public int loadMfListManager() {
        // Each manifest contributes its manager id, so the request may contain the same id more
        // than once.
        executeTask(mCallId, ACTION_LOAD_MF_LIST_MANAGER);
        return mCallId++;
    }

    @Override
    public int canShowConf(long confId) {
        // The answer comes from TaskListenerAPI's conference member list, not from the local
        // database.
        executeTask(mCallId, ACTION_CAN_SHOW_CONF, confId);
        return mCallId++;
    }

    /******************************************* 内部逻辑 ****************************************************************/
    private void executeTask(int callId, int action, Object... objects) {
        // A new ManifestTask is built for each call, because an AsyncTask instance can be executed
        // only once. The varargs array becomes the params of doInBackground.
        ManifestTask task = new ManifestTask(callId, action);
        task.executeOnExecutor(mExecutor, objects);
    }

    /**
     * Raw AsyncTask: doInBackground runs on the executor, and onPostExecute runs on the main
     * thread, where the listener is called.
     */
    private class ManifestTask extends AsyncTask {
        private int callId;
        private int action;

        public ManifestTask(int callId, int action) {
            this.callId = callId;
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Maps the action code to a listener callback. Actions that share a worker method in
         * runInBackground can still reach different callbacks here, for example the new-flag
         * update.
         */
        protected void dispatchResult(ReturnData returnData) {
            switch (action) {
                // The four create variants report through the same onManifestCreate callback, so
                // listeners tell them apart only by callId.
                case ACTION_MF_CREATE_IN_FOLDER:
                case ACTION_MF_CREATE:
                case ACTION_MF_CREATE_BY_THIRD:
                case ACTION_MF_CREATE_BY_TASKS:
                    mListener.onManifestCreate(callId, returnData);
                    break;
                // The archive, manager, sort, name and new-flag changes all report through
                // onMfPropUpdate, with an UpdateReturnValue as data.
                case ACTION_MF_UPDATE_ARCHIVED:
                case ACTION_MF_TRANSFER_MANAGEMENT:
                case ACTION_MF_UP_TASK_ORDERBY:
                case ACTION_MF_UPDATE_NAME:
                case ACTION_MF_UPDATE_NEW_FLAG:
                    mListener.onMfPropUpdate(callId, returnData);
                    break;
                case ACTION_MF_DELETE:
                    mListener.onManifestDelete(callId, returnData);
                    break;
                case ACTION_MFMEM_ADD:
                    mListener.onMfMemAdd(callId, returnData);
                    break;
                case ACTION_MFMEM_DEL:
                    mListener.onMfMemDel(callId, returnData);
                    break;
                case ACTION_MFMEM_QUIT:
                    mListener.onMfMemQuit(callId, returnData);
                    break;
                case ACTION_LOAD_MAIN_LIST:
                    mListener.onMainListLoad(callId, returnData);
                    break;
                case ACTION_QUERY_MF_LIST:
                    mListener.onMfListLoad(callId, returnData);
                    break;
                case ACTION_LOAD_MF_LIST_MANAGER:
                    mListener.onManifestListManagerLoad(callId, returnData);
                    break;
                case ACTION_QUERY_MF_MEMBERS:
                    mListener.onMFMembersLoad(callId, returnData);
                    break;
                case ACTION_MF_QUERY:
                    mListener.onManifestLoad(callId, returnData);
                    break;
                case ACTION_MF_UPDATE_FOLDER :
                    mListener.onMfUpdateFolder(callId, returnData);
                    break;
                case ACTION_MF_UPDATE_ORDER:
                    mListener.onMfUpdateOrder(callId, returnData);
                    break;
                case ACTION_FOLDER_MF_UPDATE_ORDER:
                    mListener.onFolderManifestOrderUpdate(callId, returnData);
                    break;
                case ACTION_MF_UPDATE_DISTURB:
                     mListener.onMfUpdateDisturb(callId, returnData);
                     break;
                case ACTION_CAN_SHOW_CONF:
                    mListener.onCanShowConf(callId, returnData);
                default:
                    break;
            }
            super.onPostExecute(returnData);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs on an executor thread, so every DAO and REST call in the n* methods blocks that
            // thread and not the UI.
            return this.runInBackground(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The cast relies on runInBackground always returning a ReturnData.
            ReturnData res = (ReturnData)result;
            dispatchResult(res);
        }

        protected ReturnData runInBackground(final Object... params) {
            // Starts as CODE_FAILURE, so an action code with no case below still yields a failure
            // result instead of null.
            ReturnData result = new ReturnData(ErrCode.CODE_FAILURE);
            switch (action) {
                // The element order in params must match what the public method passed to executeTask;
                // a mismatch fails the cast with ClassCastException.
                case ACTION_MF_CREATE_IN_FOLDER:
                    result = nCreateMfInFolder((Manifest)params[0], (long[])params[1], (Folder)params[2]);
                    break;
                // These four property changes write to the shared manifest row through
                // MfDAO.update.
                case ACTION_MF_UPDATE_ARCHIVED:
                case ACTION_MF_TRANSFER_MANAGEMENT:
                case ACTION_MF_UP_TASK_ORDERBY:
                case ACTION_MF_UPDATE_NAME:
                    result = nUpdateMfProp((String)params[0], (ContentValues)params[1], (UpdateReturnValue)params[2]);
                    break;
                case ACTION_MF_CREATE:
                    result = nCreateMf((Manifest)params[0], (long[])params[1]);
                    break;
                case ACTION_MF_CREATE_BY_THIRD:
                    result = nCreateMfByThird((Manifest)params[0], (long[])params[1], (Long)params[2], (Long)params[3]);
                    break;
                case  ACTION_MF_CREATE_BY_TASKS:
                    result = nCreateMfByTasks((String)params[0], (long[])params[1], (String[])params[2], (Boolean)params[3]);
                    break;
                case ACTION_MF_DELETE:
                    result = nDeleteMf((String)params[0]);
                    break;
                case ACTION_MFMEM_ADD:
                    result = nAddMember((String)params[0], (long[])params[1]);
                    break;
                case ACTION_MFMEM_DEL:
                    // Removing a member and quitting both call nDelMember, passing the reason code
                    // through to the DAO.
                    result = nDelMember((String)params[0], (Long)params[1], Constants.DATA_ACTION_DEL);
                    break;
                case ACTION_MFMEM_QUIT:
                    result = nDelMember((String)params[0], (Long)params[1], Constants.DATA_ACTION_QUIT);
                    break;
                case ACTION_LOAD_MAIN_LIST:
                    result = nLoadMainList();
                    break;
                case ACTION_QUERY_MF_LIST:
                    result = nQueryMfList();
                    break;
                case ACTION_LOAD_MF_LIST_MANAGER:
                    result = nLoadMfListManager();
                    break;
                case ACTION_QUERY_MF_MEMBERS:
                    result = nQueryMfMembers((String)params[0]);
                    break;
                case ACTION_MF_QUERY:
                    result = nQueryMf((String)params[0]);
                    break;
                // These four changes are per-user properties stored through
                // MfMemDAO.updateMfPersonalProperty.
                case ACTION_MF_UPDATE_NEW_FLAG:
                case ACTION_MF_UPDATE_FOLDER :
                case ACTION_MF_UPDATE_ORDER:
                case ACTION_MF_UPDATE_DISTURB:
                    result = nUpdateMfPersonProperty((String)params[0], (ContentValues)params[1],(UpdateReturnValue)params[2]);
                    break;
                case ACTION_FOLDER_MF_UPDATE_ORDER:
                    // The Integer is auto-unboxed into the int parameter.
                    result =  nUpdateFolderMfOrder((String)params[0], (Integer)params[1]);
                    break;
                case ACTION_CAN_SHOW_CONF:
                    result = nCanShowConf((Long)params[0]);
                    break;
                default:
                    break;
            }
            return result;
        }


    }

    //获取主列表
    private ReturnData<List<ILocal>> nLoadMainList() {
        // Builds the home list in this order: smart manifests, then folders holding their child
        // manifests, then manifests outside any folder. It returns that list and the archived
        // manifests as two slots of multi-data.
        ReturnData<List<ILocal>> results = new ReturnData<List<ILocal>>();
        List<ILocal> locals = new ArrayList<ILocal>();

        //智能清单
        ReturnData<List<SmartManifest>> smartMfListResult = DBManager.instance().getSmartMfDAO().getSmartManifestList();
        // A failure loading smart manifests, user settings, manifests, member ids, folders or
        // inbox rules aborts the whole load with that code. Failures on third-party links or the
        // archived list are only logged.
        if (!smartMfListResult.isOK()) {
            LogUtil.w(TAG, "smart mf load failed, errCode =%d", smartMfListResult.getCode());
            return results.setCode(smartMfListResult.getCode());
        }

        //智能清单排序设置
        int smartTaskOrderByMy = 0, smartTaskOrderByOther = 0;
        // Settings are read under the key smart_mf_task_order_by. Each entry's keyName selects
        // which smart manifest the keyValue applies to.
        ReturnData<List<UserSetting>> userSettingResult = DBManager.instance().getuSetDAO().getUserSettingList(CacheManager.instance().getUserId(), "smart_mf_task_order_by");
        if (userSettingResult.isOK()) {
            List<UserSetting> settingList = userSettingResult.getData();
            if (settingList != null) {
                for (UserSetting userSetting : settingList) {
                    // keyName and keyValue are stored as strings. A non-numeric one makes
                    // Integer.valueOf throw, and the exception escapes doInBackground.
                    int keyName = Integer.valueOf(userSetting.keyName);
                    int keyValue = Integer.valueOf(userSetting.keyValue);
                    // keyName 6 feeds the executor-me smart manifest and 7 the attention-me one.
                    // Other keys are ignored, and a missing key leaves the order at 0.
                    switch (keyName) {
                        case 6:
                            smartTaskOrderByMy = keyValue;
                            break;
                        case 7:
                            smartTaskOrderByOther = keyValue;
                            break;
                    }
                }
            }
        } else {
            LogUtil.w(TAG, "smart mf setting load failed, errCode =%d", userSettingResult.getCode());
            return results.setCode(userSettingResult.getCode());
        }

        List<SmartManifest> smartManifestList = smartMfListResult.getData();
        // Smart manifests of other types keep whatever orderByType the DAO gave them.
        for (SmartManifest smartManifest : smartManifestList) {
            switch (smartManifest.mfType) {
                case Constants.SMARTMF_TYPE_EXECUTOR_ME:
                    smartManifest.orderByType = smartTaskOrderByMy;
                    break;
                case Constants.SMARTMF_TYPE_ATTENTION_ME:
                    smartManifest.orderByType = smartTaskOrderByOther;
                    break;
            }
        }

        locals.addAll(smartMfListResult.getData());

        //清单
        ReturnData<List<Manifest>> getMfListResult = DBManager.instance().getMfDAO().getManifestList
                (CacheManager.instance().getUserId(), false);
        // Only non-archived manifests of the current user are read here. Archived ones are fetched
        // separately at the end.
        if (!getMfListResult.isOK()) {
            LogUtil.w(TAG, "mf load failed, errCode =%d", getMfListResult.getCode());
            return results.setCode(getMfListResult.getCode());
        }

        List<Manifest> mfList = getMfListResult.getData();

        // Every manifest issues its own member-id query, so the cost grows with the number of
        // manifests.
        for (Manifest mf : mfList) {
            MfMemDAO mfMemDAO = DBManager.instance().getMfMemDAO();
            ManifestInternal mi = (ManifestInternal) mf;
            ReturnData<long[]> getMemberResult = mfMemDAO.queryMfMemberIds(mi.internalId);
            if (!getMemberResult.isOK()) {
                LogUtil.w(TAG, "queryMfMemberIdsResult failed, errCode =%d", getMemberResult.getCode());
                return results.setCode(getMemberResult.getCode());
            }
            long[] memberIds = getMemberResult.getData();
            // isSingle is true only when the manifest has exactly one member. With two members,
            // for example, it is false.
            mf.isSingle = memberIds.length == 1;
            if (mf.mfType == Constants.MF_TYPE_CALENDAR) {
                ReturnData<MfThirdInternal> mfThirdResult = DBManager.instance().getMfThirdDAO().getMfThirdByMfId(mi.internalId);
                // A calendar manifest with no third-party record is skipped quietly. A failed
                // lookup is logged and leaves thirdId unchanged.
                if (!mfThirdResult.isEmpty()) {
                    if (mfThirdResult.isOK()) {
                        MfThirdInternal mfThird = mfThirdResult.getData();
                        mf.thirdId = mfThird.thirdId;
                    } else {
                        LogUtil.w(TAG, "mfThirdResult get failed, errCode =%d", mfThirdResult.getCode());
                    }
                }
            }

        }

        // Folder and inbox-rule loading come after the manifest pass, so isSingle and thirdId are
        // already set on the manifests that folders will take.
        ReturnData<List<Folder>> folderListResult = DBManager.instance().getFolderDAO().getFolderList();
        if (!folderListResult.isOK()) {
            LogUtil.e(TAG, "folder load failed, errCode = %d", folderListResult.getCode());
            return results.setCode(folderListResult.getCode());
        }
        List<Folder> folderList = folderListResult.getData();
        ReturnData<List<InboxRule>> inboxRuleListResult = ServiceFactory.instance()
                .getInboxRuleService().getInboxRuleListSync();
        if (!inboxRuleListResult.isOK()) {
            LogUtil.e(TAG, "inboxRuleListResult load failed, errCode = %d", inboxRuleListResult.getCode());
            return results.setCode(inboxRuleListResult.getCode());
        }
        // Each rule whose target folder uid equals the folder uid is attached. If several rules
        // match, the last one in the list wins.
        for (Folder folder : folderList) {
            for (InboxRule inboxRule : inboxRuleListResult.getData()) {
                if (inboxRule.targetFolder.uid.equals(folder.uid)) {
                    folder.inboxRule = inboxRule;
                }
            }
            // Inbox and calendar folders get the same fixed large orderNum here, overriding their
            // stored value for this list only.
            if (folder.folderType == Constants.FOLDER_TYPE_INBOX) {
                folder.orderNum = 32503651199000L;
            }
            if (folder.folderType == Constants.FOLDER_TYPE_CALENDAR) {
                folder.orderNum = 32503651199000L;
            }
        }
        // 把属于文件夹的清单从 mfList 中移出来
        for (Folder folder : folderList) {
            // Per the existing note, manifests belonging to the folder are taken out of mfList.
            // What is left in mfList afterwards are the manifests outside any folder.
            List<Manifest> copyList = ManifestUtil.getChildList(folder, mfList);
            if (TxtUtil.isEmpty(copyList)) continue;
            folder.setChildList(copyList);
        }
        // Folders are added before the loose manifests and after the smart manifests. Callers
        // reading the list depend on this order.
        locals.addAll(folderList);
        locals.addAll(mfList);

        //已归档清单列表
        List<Manifest> archiveList = new ArrayList<>();
        ReturnData<List<Manifest>> getMfArchiveListResult = DBManager.instance().getMfDAO().getManifestList
                (CacheManager.instance().getUserId(), true);
        // A failed archive query still yields success for the call, with an empty archived list in
        // the second slot.
        if (!getMfArchiveListResult.isOK()) {
            LogUtil.w(TAG, "mf archived list load failed, errCode =%d", getMfArchiveListResult.getCode());
        } else {
            archiveList.addAll(getMfArchiveListResult.getData());
        }

        // The data goes through setMultiData, not setData: slot 0 is the main list and slot 1 the
        // archived manifests.
        return results.setCode(ErrCode.CODE_SUCCESS).setMultiData(new List[]{locals, archiveList});
    }

    //获取清单列表
    private ReturnData<List<ILocal>> nQueryMfList() {
        // A lighter variant of nLoadMainList. It has no smart manifests and no archived list,
        // drops to-assign manifests, and puts the result in plain data.
        ReturnData<List<ILocal>> results = new ReturnData<List<ILocal>>();
        List<ILocal> locals = new ArrayList<ILocal>();
        ReturnData<List<Manifest>> getMfListResult = DBManager.instance().getMfDAO().getManifestList
                (CacheManager.instance().getUserId(), false);
        if (!getMfListResult.isOK()) {
            LogUtil.w(TAG, "mf load failed, errCode =%d", getMfListResult.getCode());
            return results.setCode(getMfListResult.getCode());
        }
        List<Manifest> mfList = getMfListResult.getData();
        Iterator<Manifest> iterator = mfList.iterator();
        // The Iterator's remove is used so that removing entries does not break the traversal.
        while (iterator.hasNext()) {
            if (iterator.next().isToAssignMf()) {
                iterator.remove();
            }
        }
        for (Manifest mf : mfList) {
            MfMemDAO mfMemDAO = DBManager.instance().getMfMemDAO();
            ManifestInternal mi = (ManifestInternal) mf;
            ReturnData<long[]> getMemberResult = mfMemDAO.queryMfMemberIds(mi.internalId);
            if (!getMemberResult.isOK()) {
                LogUtil.w(TAG, "queryMfMemberIdsResult failed, errCode =%d", getMemberResult.getCode());
                return results.setCode(getMemberResult.getCode());
            }
            long[] memberIds = getMemberResult.getData();
            mf.isSingle = memberIds.length == 1;
            // isNewFlag is forced to false for every manifest in this list.
            mf.isNewFlag = false;  //初始化先默认为false
            if (mf.mfType == Constants.MF_TYPE_CALENDAR) {
                ReturnData<MfThirdInternal> mfThirdResult = DBManager.instance().getMfThirdDAO().getMfThirdByMfId(mi.internalId);
                if (!mfThirdResult.isOK()) {
                    LogUtil.w(TAG, "mfThirdResult get failed, errCode =%d", mfThirdResult.getCode());
                } else {
                    MfThirdInternal mfThird = mfThirdResult.getData();
                    mf.thirdId = mfThird.thirdId;
                }
            }
        }


        ReturnData<List<Folder>> folderListResult = DBManager.instance().getFolderDAO().getFolderList();
        if (!folderListResult.isOK()) {
            LogUtil.e(TAG, "folder load failed, errCode = %d", folderListResult.getCode());
            return results.setCode(folderListResult.getCode());
        }
        List<Folder> folderList = folderListResult.getData();
        for (Folder folder : folderList) {
        }

        // InboxRule
        ReturnData<List<InboxRule>> inboxRuleListResult = ServiceFactory.instance().getInboxRuleService().getInboxRuleListSync();
        if (!inboxRuleListResult.isOK()) {
            LogUtil.e(TAG, "inboxRuleListResult load failed, errCode = %d", inboxRuleListResult.getCode());
            return results.setCode(inboxRuleListResult.getCode());
        }

        // As in the main list, the last inbox rule targeting a folder is attached to it.
        for (Folder folder : folderList) {
            for (InboxRule inboxRule : inboxRuleListResult.getData()) {
                if (inboxRule.targetFolder.uid.equals(folder.uid)) {
                    folder.inboxRule = inboxRule;
                }
            }

            // Here the inbox folder's orderNum is set to 0, unlike nLoadMainList, which gives
            // inbox and calendar folders a large constant. The calendar folder keeps its stored
            // value.
            if (folder.folderType == Constants.FOLDER_TYPE_INBOX) {
                folder.orderNum = 0;
            }
        }

        // 把属于文件夹的清单从 mfList 中移出来
        for (Folder folder : folderList) {
            // Same split as the main list: child manifests go into their folder, and the rest stay
            // in mfList.
            List<Manifest> copyList = ManifestUtil.getChildList(folder, mfList);
            if (TxtUtil.isEmpty(copyList)) continue;
            folder.setChildList(copyList);
        }
        locals.addAll(folderList);
        locals.addAll(mfList);
        return results.setCode(ErrCode.CODE_SUCCESS).setData(locals);
    }

    // 创建清单
    private ReturnData<Manifest> nCreateMf(Manifest mf, long[] memberIds) {
        // Builds a new ordinary manifest locally, owned and managed by the current user, marked
        // for sync as a create action. It then saves it and adds the member relations.
        ReturnData<Manifest> results = new ReturnData<Manifest>();
        ManifestInternal newMi = new ManifestInternal(mf);
        // A locally generated internal id is used, since the manifest has not yet been synced.
        newMi.internalId = DBUtil.genLocalInternalId();
        newMi.siteId = CacheManager.instance().getSiteId();
        newMi.creatorId = CacheManager.instance().getUserId();
        newMi.managerId = newMi.creatorId;
        newMi.isDeleted = false;
        newMi.isSystemDefault = false;
        newMi.isArchived = false;
        // The shared flag depends only on whether memberIds was passed at all. For example, a
        // single id {42} makes it shared, while null or an empty array does not.
        newMi.isShared = !NumberUtil.isEmpty(memberIds);
        newMi.mfType = Constants.MF_TYPE_COMMON;
        newMi.action = Constants.DATA_ACTION_CREATE;
        newMi.syncState = 1;
        newMi.createTime = DateUtil.getCurrentTimeMillis();
        newMi.updateTime = newMi.createTime;
        // orderNum reuses the creation time, so a manifest created later gets a larger order
        // number.
        newMi.orderNum = newMi.createTime;
        newMi.completeCount = 0;
        // The manifest row is saved before any member relation, because addMember needs its
        // internalId.
        ReturnData<ManifestInternal> createResult = DBManager.instance().getMfDAO().save(newMi);
        if (!createResult.isOK()) {
            return results.setCode(createResult.getCode());
        }
        // When no members are given, the manager, that is the current user, becomes the only
        // member.
        if(memberIds == null || memberIds.length <= 0){
            //未传memberIds时只添加管理者
            memberIds = new long[]{newMi.getManagerId()};
        }
        ReturnData<Boolean> addMemberResult = DBManager.instance().getMfMemDAO().addMember(newMi.internalId, memberIds);
        // A failed member save is logged only. The call still reports the save code and returns
        // the stored manifest.
        if(!addMemberResult.isOK()){
            LogUtil.w(TAG, "save mf member relation failed: %d", addMemberResult.getCode());
        }
        return results.setCode(createResult.getCode()).setData(createResult.getData());
    }

    // 3方服务，保存外服传来的创建信息
    private ReturnData<Manifest> nCreateMfByThird(Manifest manifest, final long[] memberIds, final long channelId, long serviceId) {
        ReturnData<Manifest> results = new ReturnData<Manifest>();
        // The server creates the manifest first. Nothing is written locally unless this request
        // succeeds.
        ReturnData<MfThirdCreateResult> requestCreateMfThird = TaskRestAPI.instance().requestMfThirdCreate(manifest.mfName,manifest.creatorId, memberIds, channelId, serviceId);
        if(!requestCreateMfThird.isOK()){
            LogUtil.w(TAG, "create mf failed: %d", requestCreateMfThird.getCode());
            return results.setCode(requestCreateMfThird.getCode());
        }
        MfThirdCreateResult  createResult = requestCreateMfThird.getData();
        //保存manifest
        ReturnData<ManifestInternal>  manifestRet = DBManager.instance().getMfDAO().save(createResult.manifestInternal);
        if(!manifestRet.isOK()){
            LogUtil.w(TAG, "save mf failed: %d", manifestRet.getCode());
            return results.setCode(manifestRet.getCode());
        }
        ManifestInternal mf = manifestRet.getData();
        //保存mfMemInternalList
        ReturnData mfMemRet = DBManager.instance().getMfMemDAO().saveInternalList(createResult.mfMemInternalList, false);
        if(!mfMemRet.isOK()){
            LogUtil.w(TAG, "save mf mem list failed: %d", mfMemRet.getCode());
            return results.setCode(mfMemRet.getCode());
        }
        //保存 MfThirdInternal
        ReturnData<MfThirdInternal>  mfThirdRet = DBManager.instance().getMfThirdDAO().save(createResult.mfThirdInternal);
        if(!mfThirdRet.isOK()){
            LogUtil.w(TAG, "save mf third failed: %d", mfThirdRet.getCode());
            return results.setCode(mfThirdRet.getCode());
        }
        MfThirdInternal mfThird = mfThirdRet.getData();
        // thirdId is copied from the stored third-party record onto the manifest returned to the
        // listener.
        mf.thirdId = mfThird.thirdId;
        return results.setData(mf);
    }

    /**
     * Local counterpart of nCreateMfByThird. It creates a calendar-type manifest with a
     * third-party link entirely on the device and files it into the calendar folder.
     */
    private ReturnData<Manifest> nCreateMfByThirdLocal(Manifest manifest, final long[] memberIds, final long thirdId, long thirdType){
        ReturnData<Manifest> results = new ReturnData<Manifest>();
        //清单
        ManifestInternal newMi = new ManifestInternal(manifest);
        newMi.internalId = DBUtil.genLocalInternalId();
        newMi.siteId = CacheManager.instance().getSiteId();
        newMi.managerId = newMi.creatorId;
        newMi.isDeleted = false;
        newMi.isSystemDefault = false;
        newMi.isArchived = false;
        newMi.isShared = !NumberUtil.isEmpty(memberIds);
        newMi.mfType = Constants.MF_TYPE_CALENDAR;
        newMi.thirdId = thirdId;
        newMi.relationType = 1;
        newMi.action = Constants.DATA_ACTION_CREATE;
        newMi.syncState = 1;
        newMi.createTime = DateUtil.getCurrentTimeMillis();
        newMi.updateTime = newMi.createTime;
        newMi.orderNum = newMi.createTime;
        newMi.completeCount = 0;
        ReturnData<ManifestInternal> createResult = DBManager.instance().getMfDAO().save(newMi);
        if(!createResult.isOK()){
            LogUtil.w(TAG,"save mf failed, errCode: %d", createResult.getCode());
            return results.setCode(createResult.getCode());
        }
        ManifestInternal mf = createResult.getData();

        //清单成员
        long[] realMemberIds = memberIds;
        // With no members given, the list falls back to the manager. The manager here is the
        // creator taken from the passed manifest, which need not be the current user.
        if(memberIds == null || memberIds.length <= 0){
            //未传memberIds时只添加管理者
            realMemberIds = new long[]{mf.getManagerId()};
        }
        // Checks whether the current user is already among the members. The loop stops at the
        // first match.
        boolean existed = false;
        for(int i = 0; i < realMemberIds.length; i++){
            if(CacheManager.instance().getUserId() == realMemberIds[i]){
                existed = true;
                break;
            }
        }
        // The array is one slot longer, so that the current user can be appended when missing. For
        // example, members {5, 9} with user 7 become {5, 9, 7}.
        long[] realMemberIdWithUser = new long[realMemberIds.length + 1];
        if (!existed) {
            for (int i = 0; i < realMemberIds.length; i++) realMemberIdWithUser[i] = realMemberIds[i];
            realMemberIdWithUser[realMemberIds.length] = CacheManager.instance().getUserId();
        }

        // When the user is already present, the original array is used and the extra slot of
        // realMemberIdWithUser is ignored.
        ReturnData<Boolean> addMemberResult = DBManager.instance().getMfMemDAO().addMember(newMi.internalId, existed ? realMemberIds : realMemberIdWithUser);
        if(!addMemberResult.isOK()){
            LogUtil.w(TAG, "save mf member relation failed, errCode: %d", addMemberResult.getCode());
            return results.setCode(addMemberResult.getCode());
        }

        //更改清单文件夹为"会议"
        ReturnData<List<Folder>> getAllFolderResult = DBManager.instance().getFolderDAO().getFolderList();
        if(!getAllFolderResult.isOK()){
            LogUtil.w(TAG, "query folder list failed: %d", getAllFolderResult.getCode());
            return results.setCode(getAllFolderResult.getCode());
        }
        List<Folder> allFolders = getAllFolderResult.getData();
        String conferenceFolderUid = null;
        // There is no break, so if several folders have the calendar type, the last one in the
        // list is used.
        for (Folder folder : allFolders) {
            if (folder.folderType == Constants.FOLDER_TYPE_CALENDAR) {
                conferenceFolderUid = folder.uid;
            }
        }
        // With no calendar folder the call fails, even though the manifest and its members have
        // already been saved.
        if (conferenceFolderUid == null) {
            LogUtil.w(TAG,"query folder conf failed");
            return results.setCode(ErrCode.CODE_FAILURE);
        }
        ReturnData<FolderInternal> queryResult = DBManager.instance().getFolderDAO().querySingle(conferenceFolderUid);
        if(!queryResult.isOK()){
            LogUtil.w(TAG, "query folder failed: %d" , queryResult.getCode());
            return results.setCode(queryResult.getCode());
        }
        // The move is done through FolderService with the folder's internal id rather than by
        // writing folder_id here.
        ReturnData<Boolean> update13Result = ServiceFactory.instance().getFolderService().updateMfFolderSync(newMi.uid, queryResult.getData().internalId);
        if(!update13Result.isOK()){
            LogUtil.w(TAG, "update mf folder failed: %d", update13Result.getCode());
            return results.setCode(update13Result.getCode()) ;
        }

        //保存清单与第三方的关联
        MfThirdInternal _mfThird = new MfThirdInternal();
        _mfThird.internalId = DBUtil.genLocalInternalId();
        _mfThird.mfId = mf.internalId;
        _mfThird.thirdId = thirdId;
        _mfThird.thirdType = thirdType;
        _mfThird.isDeleted = false;
        // noSendMsg is set to 1 for links created on the device.
        _mfThird.noSendMsg = 1;
        _mfThird.updateTime = DateUtil.getCurrentTimeMillis();
        _mfThird.action = Constants.DATA_ACTION_CREATE;
        _mfThird.syncState = 1;
        ReturnData<MfThirdInternal> saveMfThirdResult = DBManager.instance().getMfThirdDAO().save(_mfThird);
        if(!saveMfThirdResult.isOK()){
            LogUtil.w(TAG, "save new mf third failed: %s", saveMfThirdResult.toString());
            return results.setCode(saveMfThirdResult.getCode()) ;
        }
        MfThirdInternal mfThird = saveMfThirdResult.getData();

        // The code is set explicitly to success, and the data is the saved manifest, which carries
        // the thirdId set before saving.
        return results.setData(mf).setCode(ErrCode.CODE_SUCCESS);
    }


    //通过任务列表创建清单
    private ReturnData<Manifest> nCreateMfByTasks(String name, long[] memberIds,String[] taskUids, boolean isShard) {
        // Untyped ReturnData, so the manifest saved at the end is passed back as a raw object.
        ReturnData results = new ReturnData<>();
        ReturnData<Map<String, Long>> queryInternalIdByUidResult = DBManager.instance().getTaskDAO().queryInternalIdByUid(taskUids);
        Map<String, Long> taskIdList;
        // A failed uid lookup leaves the task id list empty. The server request is still sent,
        // with no tasks.
        if (queryInternalIdByUidResult.isOK()) {
            taskIdList= queryInternalIdByUidResult.getData();
        } else {
            taskIdList = new HashMap<>(0);
        }
        long[] taskIds = new long[taskIdList.size()];
        int i = 0;

        // Ids are copied in the map's key order, so their order in the request can differ from
        // taskUids. Uids the lookup did not resolve are simply absent.
        for (String taskUid : taskIdList.keySet()) {
            taskIds[i] = taskIdList.get(taskUid);
            i ++;
        }

        // The server creates the manifest and returns it as a ManifestInternal, which the save
        // below casts to.
        ReturnData createResult = TaskRestAPI.instance().requestCreateMfByTasks(name, memberIds, taskIds, isShard);
        if (!createResult.isOK()) {
            LogUtil.w(TAG, "create mf failed: %d",createResult.getCode());
            return results.setCode(createResult.getCode());
        }
        // Only the manifest row is stored locally. Member relations are not written by this path.
        ReturnData manifestRet = DBManager.instance().getMfDAO().save((ManifestInternal) createResult.getData());
        if(!manifestRet.isOK()){
            LogUtil.w(TAG, "save mf failed: %d", manifestRet.getCode());
            return results.setCode(manifestRet.getCode());
        }
        return results.setData(manifestRet.getData());
    }

    // 在文件夹内创建清单
    private ReturnData<Manifest> nCreateMfInFolder(Manifest mf, long[] memberIds, Folder folder) {
        //1.创建清单
        ReturnData<Manifest> createResult = nCreateMf(mf, memberIds);
        // results refers to the same ReturnData object as createResult, so the folder-step
        // failures below set their code on the create result.
        ReturnData<Manifest> results = createResult;
        if (!createResult.isOK()) {
            LogUtil.w(TAG, "create mf failed: %d", createResult.getCode());
            return createResult;
        }

        //2.将清单移入文件夹
        //2.1.获取文件夹id
        ReturnData<FolderInternal> queryResult = DBManager.instance().getFolderDAO().querySingle(folder.uid);
        // The folder is looked up by uid only after the manifest has been saved. If the lookup
        // fails, the new manifest stays in the database outside any folder.
        if (!queryResult.isOK()) {
            LogUtil.w(TAG,"query folder failed: %d" , queryResult.getCode());
            return results.setCode(queryResult.getCode());
        }
        long folderInternalId = queryResult.getData().internalId;
        //2.2.更新文件夹id
        ReturnData<Boolean> updateResult = ServiceFactory.instance().getFolderService().updateMfFolderSync(createResult.getData().uid, folderInternalId);
        if (!updateResult.isOK()) {
            LogUtil.w(TAG, "update mf folder failed: %d" , updateResult.getCode());
            return results.setCode(updateResult.getCode());
        }

        // On success the caller receives the create result unchanged, with the manifest as its
        // data.
        return createResult;
    }

    // 删除清单
    private ReturnData nDeleteMf(String mfId) {
        // Deletes the manifest row by uid, then removes the current user's member relation.
        ReturnData results = new ReturnData();
        if (TextUtils.isEmpty(mfId)) {
            LogUtil.w(TAG, "invalid param of uid null");
            return results.setCode(ErrCode.CODE_PARAM_ERROR).setData(mfId);
        }

        // The manifest must exist locally first, because its internalId is needed for the relation
        // delete.
        ReturnData<ManifestInternal> queryMfResult = DBManager.instance().getMfDAO().querySingle(mfId);
        if (!queryMfResult.isOK()) {
            LogUtil.w(TAG, "query mf failed, mfUid:%s, errCode:%d", mfId, queryMfResult.getCode());
            return results.setCode(queryMfResult.getCode());
        }
        ManifestInternal mfInternal = queryMfResult.getData();
        // For calendar manifests, a failed lookup of the third-party record stops the delete
        // before anything is removed.
        if (mfInternal.mfType == Constants.MF_TYPE_CALENDAR) {
            ReturnData<MfThirdInternal> queryMfThirdResult = DBManager.instance().getMfThirdDAO().getMfThirdByMfId(mfInternal.internalId);
            if (!queryMfThirdResult.isOK()) {
                LogUtil.w(TAG, "query mf third failed, mfId:%d, errCode:%d", mfInternal.internalId, queryMfThirdResult.getCode());
                return results.setCode(queryMfThirdResult.getCode());
            }
        }
        // mfDeleteResult is not checked before the relation step. Its code is what the caller gets
        // unless the relation step fails.
        ReturnData mfDeleteResult = DBManager.instance().getMfDAO().delete(mfId);
        //删除关系
        ReturnData delMemResult = DBManager.instance().getMfMemDAO().delMember(mfInternal.internalId, CacheManager.instance().getUserId(), Constants.DATA_ACTION_DEL);
        // On relation failure, that code is set on the delete result, so the listener still
        // receives the object returned by the delete.
        if(!delMemResult.isOK()){
            return mfDeleteResult.setCode(delMemResult.getCode());
        }
        return mfDeleteResult;
    }

    //更改清单属性(name、归档、manager)
    private ReturnData nUpdateMfProp(String uid, ContentValues values, UpdateReturnValue updateReturnValue) {
        // The UpdateReturnValue is attached before any check, so the listener gets it back on
        // failures as well.
        ReturnData results = new ReturnData();
        results.setData(updateReturnValue);
        // An empty uid yields CODE_PARAM_ERROR and skips the update.
        if(TextUtils.isEmpty(uid)){
            LogUtil.w(TAG,"invalid param of uid[%s]", uid);
            return results.setCode(ErrCode.CODE_PARAM_ERROR);
        }
        ReturnData updateResult = DBManager.instance().getMfDAO().update(uid, values);
        // Only a successful manager transfer triggers the member step below. The other property
        // updates just return the update code.
        if (updateResult.isOK() && updateReturnValue.action == Constants.DATA_ACTION_UP_MANAGER) {
            Long managerId = (Long) updateReturnValue.value;
            // A null or non-positive manager id skips the membership step.
            if( null != managerId && managerId>0){
                ReturnData<Long> queryInternalIdResult = DBManager.instance().getMfDAO().queryInternalIdByUid(uid);
                if(!queryInternalIdResult.isOK()){
                    LogUtil.w(TAG, "query mf internal id failed, uid = %s, errCode = %d", uid, queryInternalIdResult.getCode());
                    return results.setCode(queryInternalIdResult.getCode());
                }
                long mfId = queryInternalIdResult.getData();
                long[] memberIds = new long[]{managerId.longValue()};
                // DBUtil.addMfMembers returns a count. A count of 0 means nothing was added, for
                // example when the new manager is already a member.
                ReturnData<Integer> addMemberResult = DBUtil.addMfMembers(mfId, memberIds);
                if(!addMemberResult.isOK()){
                    LogUtil.w(TAG, "add member failed, mfId: %d, memberIds: %s, code: %d", mfId, managerId, addMemberResult.getCode());
                    return results.setCode(addMemberResult.getCode());
                }
                // When a member was added, the global manifest listener gets an extra onMfMemAdd
                // with call id -1, separate from this task's own callback.
                if(addMemberResult.getData() > 0){
                    UpdateReturnValue updateReturnValue1 = new UpdateReturnValue(Constants.DATA_ACTION_ADD, uid, new long[]{managerId.longValue()});
                    ReturnData results1 = new ReturnData().setData(updateReturnValue1);
                    ServiceFactory.instance().getMfListener().onMfMemAdd(-1, results1);
                }
            }
        }
        return results.setCode(updateResult.getCode());
    }


    //添加清单成员
    private ReturnData<UpdateReturnValue<long[]>> nAddMember(String mfId, long[]memberIds) {
        // The result carries the requested ids from the start, so failures also report which
        // members were asked for.
        UpdateReturnValue<long[]> returnValue = new UpdateReturnValue<long[]>(Constants.DATA_ACTION_ADD, mfId, memberIds);
        ReturnData<UpdateReturnValue<long[]>> results = new ReturnData<UpdateReturnValue<long[]>>().setData(returnValue);
        // Null, empty-array and empty-uid inputs are all rejected before any database access.
        if(TextUtils.isEmpty(mfId) || memberIds == null || memberIds.length <= 0){
            LogUtil.w(TAG, "invalid param of mfId = %s, memberIds = %s", mfId, StrUtil.longArrayToStr(memberIds));
            return results.setCode(ErrCode.CODE_PARAM_ERROR);
        }

        // Member relations are keyed by the manifest's internal id, so the uid is resolved first.
        ReturnData<Long> queryInternalIdResult = DBManager.instance().getMfDAO().queryInternalIdByUid(mfId);
        if(!queryInternalIdResult.isOK()){
            LogUtil.w(TAG, "query mf internal id failed, uid = %s, errCode = %d", mfId, queryInternalIdResult.getCode());
            return results.setCode(queryInternalIdResult.getCode());
        }
        long mfInternalId = queryInternalIdResult.getData();

        // A failure here ends the call, and the shared flag is left untouched.
        ReturnData<Boolean> addMemberResult = DBManager.instance().getMfMemDAO().addMember(mfInternalId, memberIds);
        if(!addMemberResult.isOK()){
            return results.setCode(addMemberResult.getCode());
        }

        // If the manifest was not shared yet, it is marked shared, and notifyMfUpdate pushes the
        // refreshed manifest to the listener.
        ReturnData<ManifestInternal>  queryMfResult = DBManager.instance().getMfDAO().querySingle(mfId);
        if(queryMfResult.isOK()){
            ManifestInternal mfInternal = queryMfResult.getData();
            if(!mfInternal.isShared){
                ContentValues values = new ContentValues();
                values.put("is_shared", true);

                ReturnData updateMfResult = DBManager.instance().getMfDAO().update(mfId, values, false);
                if(updateMfResult.isOK()){
                    notifyMfUpdate(mfId);
                } else {
                    LogUtil.w(TAG, "update mf.isShared property failed: %d", updateMfResult.getCode());
                }
            }
        } else {
            LogUtil.w(TAG, "query mf failed, can't check mf.isShared property: %d", queryMfResult.getCode());
        }

        // is_shared is written to true again whether or not the step above ran. A failure here is
        // only logged.
        ContentValues v2 = new ContentValues();
        v2.put("is_shared", true);
        ReturnData updateResult = DBManager.instance().getMfDAO().update(mfId, v2, false);
        if (!updateResult.isOK()) {
            LogUtil.w(TAG, "update shared prop of mf failed: %d", updateResult.getCode());
        }

        // The code is success once the relations are added, whatever happened to the shared-flag
        // updates.
        return results.setCode(ErrCode.CODE_SUCCESS);
    }

    /**
     * 删除清单成员
     */
    private ReturnData<MfMemRelation> nDelMember(String mfId, long memberId, int reason) {
        // Removes one member, turns the manifest back into an unshared one when fewer than two
        // members remain, and clears that member's task and attention entries.
        ReturnData<MfMemRelation> results = new ReturnData<>();
        // A non-positive member id or an empty uid is rejected with CODE_PARAM_ERROR.
        if(TextUtils.isEmpty(mfId) || memberId <= 0){
            LogUtil.w(TAG, "invalid param of mfId = %s, memberId = %d", mfId, memberId);
            return results.setCode(ErrCode.CODE_PARAM_ERROR);
        }

        //1.根据mfId获取mfInternalId
        ReturnData<Long> queryInternalIdResult = DBManager.instance().getMfDAO().queryInternalIdByUid(mfId);
        if (!queryInternalIdResult.isOK()) {
            LogUtil.w(TAG, "query mf internal id failed, uid = %s, errCode = %d", mfId, queryInternalIdResult.getCode());
            return results.setCode(queryInternalIdResult.getCode());
        }
        // The internal id is needed both for the relation delete and for the cleanup calls at the
        // end.
        long mfInternalId = queryInternalIdResult.getData();

        //2.根据mfInternalId和memberId删除关系
        ReturnData delMemberResutl = DBManager.instance().getMfMemDAO().delMember(mfInternalId, memberId, reason);
        if (!delMemberResutl.isOK()) {
            return results.setCode(delMemberResutl.getCode());
        }

        //3.判断清单是否是多人清单
        ReturnData mfMemRet = DBManager.instance().getMfMemDAO().queryMfMemberIds(mfInternalId);
        // Remaining members are counted after the delete. For example, two members minus one
        // leaves one, so is_shared becomes false and the UI gets notified.
        if (mfMemRet.isOK()) {
            long[] memberIds = (long[])mfMemRet.getData();
            // A null array counts as no members, and it also clears the shared flag.
            if (memberIds == null || memberIds.length < 2) {
                //更新为单人属性
                ContentValues values = new ContentValues();
                values.put("is_shared",false);
                ReturnData updateMfResult = DBManager.instance().getMfDAO().update(mfId, values, false);
                if (updateMfResult.isOK()) {
                    notifyMfUpdate(mfId);
                } else {
                    LogUtil.w(TAG, "update mf.isShared property failed: %d", updateMfResult.getCode());
                }
            }
        } else {
            LogUtil.w(TAG, "query mf memberIds failed, can't check mf.isShared property: %d", mfMemRet.getCode());
        }

        //删除@和参与人
        DBManager.instance().getTaskDAO().onMemberQuitMf(mfInternalId, memberId);
        // This call and the task-side onMemberQuitMf just before it run only after the relation
        // delete succeeded, and their results are not checked.
        DBManager.instance().getAttenDAO().onMemberQuitMf(mfInternalId, memberId);

        // The result carries the manifest uid and the removed member id, and its code is the one
        // from the relation delete.
        MfMemRelation memRelation = new MfMemRelation(mfId, memberId);
        return results.setCode(delMemberResutl.getCode()).setData(memRelation);
    }

    /**
     * Reloads the manifest with the current user's personal fields and pushes it to onMfUpdate
     * with call id -1. It runs on the worker thread, unlike dispatchResult.
     */
    private void notifyMfUpdate(String mfId){
        ReturnData<Manifest> queryMfResult = nQueryMf(mfId);
        if(!queryMfResult.isOK()){
            LogUtil.i(TAG, "query mf by uid[%s] failed: %d", mfId, queryMfResult.getCode());
            return;
        }
        //通知界面刷新
        ReturnData rd2 = new ReturnData(ErrCode.CODE_SUCCESS, queryMfResult.getData());
        // Call id -1 marks an update that no caller requested.
        mListener.onMfUpdate(-1, rd2);
    }

    //获取清单成员
    private ReturnData<List<Member>> nQueryMfMembers(String mfId){
        // Returns the locally known members, plus any that could be fetched from the server.
        ReturnData<List<Member>> results = new ReturnData<List<Member>>();
        if(TextUtils.isEmpty(mfId)){
            LogUtil.w(TAG, "invalid param of mfId = %s", mfId);
            return results.setCode(ErrCode.CODE_PARAM_ERROR);
        }
        // The uid is resolved to the internal id that member relations use.
        ReturnData<Long> queryInternalIdResult = DBManager.instance().getMfDAO().queryInternalIdByUid(mfId);
        if(!queryInternalIdResult.isOK()){
            LogUtil.w(TAG, "query mf internal id failed, uid = %s, errCode = %d", mfId, queryInternalIdResult.getCode());
            return results.setCode(queryInternalIdResult.getCode());
        }
        long mfInternalId = queryInternalIdResult.getData();
        LogUtil.i(TAG, "query mfInternalId = %d by mfUid = %s", mfInternalId, mfId);
        // The DAO answers with multi-data. Slot 0 is a list of Member objects, and slot 1 is a
        // list of ids that the code below fetches from the server.
        ReturnData<List> getMemberListResult = DBManager.instance().getMfMemDAO().getMemberList(mfInternalId);
        if(!getMemberListResult.isOK()){
            return results.setCode(getMemberListResult.getCode());
        }
        List<Member> localMemberList = getMemberListResult.getData(0);
        List<Long> remoteMemberIds = getMemberListResult.getData(1);
        // When slot 1 is empty, no network request is made.
        if(remoteMemberIds.isEmpty()){
            return results.setCode(ErrCode.CODE_SUCCESS).setData(localMemberList);
        }
        long[] memberIds = StrUtil.collectionsToLongArray(remoteMemberIds);
        // A blocking network call on the worker thread. Its failure is logged, and the local list
        // is still returned with success.
        ReturnData<List<Member>> requestResult = MemberRestAPI.instance().requestMemberList(memberIds);
        if(requestResult.isOK()){
            List<Member> remoteMembers = requestResult.getData();
            // Fetched members are saved to the user table before being appended, so the next query
            // can find them locally.
            if(!remoteMembers.isEmpty()){
                DBManager.instance().getUserDAO().saveMemberList(remoteMembers);
                localMemberList.addAll(remoteMembers);
            } else {
                LogUtil.w(TAG, "not found member for memberIds: %s", StrUtil.longArrayToStr(memberIds));
            }
        } else {
            LogUtil.w(TAG, "get member from server failed: %d", requestResult.getCode());
        }

        // Success is reported whenever the local member query worked, however the server fetch
        // went.
        return results.setCode(ErrCode.CODE_SUCCESS).setData(localMemberList);
    }


    //更新清单个人属性（文件夹、排序号、免打扰等）
    private ReturnData<UpdateReturnValue> nUpdateMfPersonProperty(String mfId, ContentValues values,UpdateReturnValue updateReturnValue){
        // Writes per-user manifest settings to the relation row of the current user. The
        // UpdateReturnValue is attached first, so every outcome echoes it.
        ReturnData<UpdateReturnValue> results = new ReturnData<>();
        results.setData(updateReturnValue);
        if(TextUtils.isEmpty(mfId)){
            LogUtil.w(TAG, "invalid param of mfId = %s", mfId);
            return results.setCode(ErrCode.CODE_PARAM_ERROR);
        }
        ReturnData<Long> queryInternalIdResult = DBManager.instance().getMfDAO().queryInternalIdByUid(mfId);
        if(!queryInternalIdResult.isOK()){
            LogUtil.w(TAG, "query mf internal id failed, uid = %s, errCode = %d", mfId, queryInternalIdResult.getCode());
            return results.setCode(queryInternalIdResult.getCode());
        }
        long mfInternalId = queryInternalIdResult.getData();
        // The row updated is keyed by manifest internal id and the current user, so other members'
        // settings are unaffected.
        long memberId = CacheManager.instance().getUserId();
        // For a folder move, the uid in the UpdateReturnValue is turned into the folder's internal
        // id.
        if(updateReturnValue.action == Constants.DATA_ACTION_UP_PARENT){
            String folderUid = (String) updateReturnValue.value;
            long folderInternalId = 0;
            // An empty folder uid keeps folderInternalId at 0. A failed lookup stops the call
            // before anything is written.
            if(!TextUtils.isEmpty(folderUid)){
                ReturnData<Long> queryFolderInternalIdResult = DBManager.instance().getFolderDAO().queryInternalIdByUid(folderUid);
                if(!queryFolderInternalIdResult.isOK()){
                    LogUtil.w(TAG, "query folder internal id failed, uid = %s, errCode = %d", folderUid, queryFolderInternalIdResult.getCode());
                    return results.setCode(queryFolderInternalIdResult.getCode()) ;
                }
                folderInternalId = queryFolderInternalIdResult.getData();
            }
            // This overwrites the folder uid that updateMfFolder put under folder_id with the
            // internal id. For example, an empty uid becomes 0.
            values.put("folder_id", folderInternalId);
        }
        // The call returns the DAO's code, with the original UpdateReturnValue as data.
        ReturnData<Boolean> updatePersonalPropertyResult = DBManager.instance().getMfMemDAO().updateMfPersonalProperty(mfInternalId, memberId, values);
        return results.setCode(updatePersonalPropertyResult.getCode());
    }

    //修改指定文件夹内部的清单排序
    private ReturnData<List<Manifest>> nUpdateFolderMfOrder(String folderId, int orderType){
        // Reorders the manifests in one folder while keeping the set of order numbers the folder
        // already uses.
        ReturnData<List<Manifest>> results = new ReturnData<>();
        if(TextUtils.isEmpty(folderId)){
            LogUtil.w(TAG, "invalid param of folderUid");
            return results.setCode(ErrCode.CODE_PARAM_ERROR);
        }
        // The folder uid is resolved to its internal id, which the folder query below needs.
        ReturnData<Long> folderInternalId = DBManager.instance().getFolderDAO().queryInternalIdByUid(folderId);
        if(!folderInternalId.isOK()){
            LogUtil.w(TAG, "query folder id failed, uid = %s, errCode = %d", folderId, folderInternalId.getCode());
            return results.setCode(folderInternalId.getCode());
        }
        long internalId = folderInternalId.getData();
        // Only the current user's manifests in that folder are loaded.
        ReturnData<List<Manifest>> mfResult = DBManager.instance().getMfDAO().getManifestListByFolder(CacheManager.instance().getUserId(), internalId);
        if(!mfResult.isOK()){
            LogUtil.w(TAG, "query folder mf internal failed, id = %d, errCode = %d", internalId, mfResult.getCode());
            return results.setCode(mfResult.getCode()) ;
        }
        List<Manifest> mfList = mfResult.getData();
        //使之有序
        Collections.sort(mfList,new FolderMfComparator(0));
        // After sorting with comparator type 0, the existing order numbers are collected in that
        // sequence, one slot per manifest.
        long[] mfALlOrderNum = new long[mfList.size()];
        int i = 0;
        //拷贝
        for(Manifest mf:mfList){
            mfALlOrderNum[i] = mf.orderNum;
            i++;
        }
        //重排
        Collections.sort(mfList,new FolderMfComparator(orderType));
        // The list is now in the requested order. Slot j's old number goes to the j-th manifest.
        // For example, if type 0 gives A(100), B(200), C(300) and the new order is C, A, B, then C
        // gets 100, A 200 and B 300.
        int j = 0;
        for(Manifest mf: mfList){
            // Only the numbers are reassigned, never created, so manifests outside this folder
            // keep their relative positions.
            mf.orderNum = mfALlOrderNum[j++];
            ContentValues values = new ContentValues();
            values.put("order_num",mf.orderNum);
            values.put("action_type", Constants.DATA_ACTION_UP_ORDER);
            // Each write goes to the current user's relation row. The first failure returns its
            // code, and any rows already written stay changed.
            ReturnData<Boolean> updatePersonalPropertyResult = DBManager.instance().getMfMemDAO().updateMfPersonalProperty(((ManifestInternal)mf).internalId, CacheManager.instance().getUserId(), values);
            if(!updatePersonalPropertyResult.isOK()){
                LogUtil.w(TAG, "update mf order failed, id = %d, errCode = %d", ((ManifestInternal)mf).internalId, updatePersonalPropertyResult.getCode());
                return results.setCode(updatePersonalPropertyResult.getCode()) ;
            }
        }
        // The reordered manifests, with their new orderNum values, are returned to the listener.
        return results.setData(mfList).setCode(ErrCode.CODE_SUCCESS);
    }

    //获取单个清单详情
    private ReturnData<Manifest> nQueryMf(String mfId){
        // Loads one manifest and overlays the current user's folder, order, disturb and new-flag
        // values from the member relation row.
        ReturnData<Manifest> results = new ReturnData<>();
        if(TextUtils.isEmpty(mfId)){
            LogUtil.w(TAG, "invalid param of mfId = %s", mfId);
            return results.setCode(ErrCode.CODE_PARAM_ERROR);
        }
        ReturnData<ManifestInternal> queryMfResult = null;
        // Strings that SyncUtil recognises as internal ids are parsed to a long and looked up by
        // id. Anything else is treated as a uid.
        if(SyncUtil.isInternalId(mfId)){
            queryMfResult = DBManager.instance().getMfDAO().querySingle(StrUtil.stringToLong(mfId, 0L));
        } else {
            queryMfResult = DBManager.instance().getMfDAO().querySingle(mfId);
        }
        if(!queryMfResult.isOK()){
            LogUtil.w(TAG, "query manifest internal failed: %d, mfId: %s", queryMfResult.getCode(), mfId);
            return results.setCode(queryMfResult.getCode());
        }
        ManifestInternal mfInternal = queryMfResult.getData();
        // For calendar manifests, a failed third-party lookup is only logged and thirdId is left
        // as stored.
        if (mfInternal.mfType == Constants.MF_TYPE_CALENDAR) {
            ReturnData<MfThirdInternal> mfThirdResult = DBManager.instance().getMfThirdDAO().getMfThirdByMfId(mfInternal.internalId);
            if (!mfThirdResult.isOK()) {
                LogUtil.w(TAG, "mfThirdResult get failed, errCode =%d", mfThirdResult.getCode());
            } else {
                MfThirdInternal mfThird = mfThirdResult.getData();
                mfInternal.thirdId = mfThird.thirdId;
            }
        }

        long userId =  CacheManager.instance().getUserId();
        // The current user must have a relation row. Without one, the query fails even though the
        // manifest itself was found.
        ReturnData<MfMemInternal> queryMfMemResult = DBManager.instance().getMfMemDAO().querySingle(mfInternal.internalId,userId);
        if(!queryMfMemResult.isOK()){
            LogUtil.w(TAG, "query mfMem internal failed: %d", queryMfMemResult.getCode());
            return results.setCode(queryMfMemResult.getCode());
        }
        MfMemInternal mfMem = queryMfMemResult.getData();
        // These four fields come from the per-user relation, so two members can see different
        // values for the same manifest.
        mfInternal.folderUid = mfMem.folderUid;
        mfInternal.orderNum = mfMem.orderNum;
        mfInternal.isNotDisturb = mfMem.isDisturb;
        mfInternal.isNewFlag = mfMem.isNewFlag;
        return results.setCode(ErrCode.CODE_SUCCESS).setData(mfInternal);
    }
    //获取清单列表中各清单管理者的信息
    private ReturnData<List<Member>> nLoadMfListManager(){
        // Gets member details for the managers of the current user's non-archived manifests.
        ReturnData<List<Member>> results = new ReturnData<>();
        ReturnData<List<Manifest>> getMfListResult = DBManager.instance().getMfDAO().getManifestList(CacheManager.instance().getUserId(), false);
        if(!getMfListResult.isOK()){
            LogUtil.w(TAG, "getMfListResult failed, errCode =%d", getMfListResult.getCode());
            return results.setCode(getMfListResult.getCode());
        }
        List<Long> listManagerId = new ArrayList<>();
        // One id is collected per manifest, so a manager of several manifests appears several
        // times in the request.
        for (Manifest mf : getMfListResult.getData()) {
            listManagerId.add(mf.getManagerId());
        }
        long[] longTemp = StrUtil.collectionsToLongArray(listManagerId);
        // Only the server is asked, and its failure code is passed straight to the listener.
        ReturnData<List<Member>> memberListResult = MemberRestAPI.instance().requestMemberList(longTemp);
        if(!memberListResult.isOK()){
            LogUtil.w(TAG, "requestMemberList failed, errCode =%d", memberListResult.getCode());
            return results.setCode(memberListResult.getCode());
        }

        return results.setCode(ErrCode.CODE_SUCCESS).setData(memberListResult.getData());
    }
    /**
     * Always reports success. The Boolean data says whether the current user is in the conference
     * member list.
     */
    private ReturnData<Boolean> nCanShowConf(long confId){
        // 检测用户是否在通知会议中
        Boolean isUserInConf = checkUserInConf(confId);
        return new ReturnData<>(ErrCode.CODE_SUCCESS, isUserInConf);
    }

    /**
     * Returns true at the first id equal to the current user's id.
     */
    private boolean checkUserInConf(long confId) {
        // A null member list counts as not in the conference, so the method returns false.
        long[] ids = TaskListenerAPI.instance().getConfMem(confId);
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] == CacheManager.instance().getUserId()) {
                    return true;
                }
            }
        }
        return false;
    }

}
