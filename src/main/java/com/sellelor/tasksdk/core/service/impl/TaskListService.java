/*
 * Runs task-list queries, searches, counts and archive operations off the main thread and hands
 * each result to a single listener. Each public method takes the next call id, packs its arguments
 * into an array, and starts a fresh LoadTask on a shared thread pool. LoadTask's runAction unpacks
 * that array and calls one worker method. The worker reads the local database through DBManager,
 * calls the server through TaskRestAPI or a JSON request, or does both. When the worker returns,
 * deliverResult passes its ReturnData to the matching listener callback together with the call id,
 * so the caller can tie each answer to the request that started it.
 */
package com.sellelor.tasksdk.core.service.impl;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellelor.base.local.ThreadUtil;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.StrUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.config.ServerConfig;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.conn.ConnectionProxy;
import com.sellelor.tasksdk.core.conn.TaskRestAPI;
import com.sellelor.tasksdk.core.data.DBManager;
import com.sellelor.tasksdk.core.data.TaskDAO;
import com.sellelor.tasksdk.core.entity.Category;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.SmartFilterRule;
import com.sellelor.tasksdk.core.entity.SmartManifest;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.TaskAction;
import com.sellelor.tasksdk.core.entity.internal.ManifestInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;
import com.sellelor.tasksdk.core.event.listener.TaskListEventListener;
import com.sellelor.tasksdk.core.service.ITaskListService;
import com.sellelor.tasksdk.net.UCJSONRequest;
import com.sellelor.tasksdk.util.DBUtil;
import com.sellelor.tasksdk.util.HttpUtil;
import com.sellelor.tasksdk.util.SyncUtil;
import com.sellelor.tasksdk.util.TaskUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public class TaskListService implements ITaskListService {
    private static final String TAG = TaskListService.class.getSimpleName();
    /**
     * Each action code is stored in a LoadTask and read twice: runAction uses it to pick the
     * worker, and deliverResult uses it to pick the listener callback. A new action must be added
     * to both switches. If it is missing from runAction, it falls to the default and returns a
     * failure result. If it is missing from deliverResult, no callback fires.
     */
    private static final int ACTION_QUERY_MF_TASK_LIST = 1;
    private static final int ACTION_QUERY_SMART_MF_TASK_LIST = 2;
    private static final int ACTION_QUERY_MF_COMPLETE_TASK_LIST = 3;
    private static final int ACTION_QUERY_CONTACT_TASK_LIST = 4;
    private static final int ACTION_STAT_TASK_NUM = 5;

    private static final int ACTION_QUERY_UNDONE_TASK_LIST_BY_TAG = 6;
    private static final int ACTION_QUERY_ALL_TASK_LIST_BY_TAG = 7;
    private static final int ACTION_QUERY_CONTACT_COMPLETE_LIST = 8;
    private static final int ACTION_STAT_CONTACT_TASK_NUM = 9;
    private static final int ACTION_SEARCH_TASK = 10;
    private static final int ACTION_SEARCH_CONTACTER = 11;
    private static final int ACTION_QUERY_TASK_LIST_BY_TIME = 12;
    private static final int ACTION_QUERY_ARCHIVE_LIST = 13;
    private static final int ACTION_CLEAN_ARCHIVE_LIST = 14;

    /**
     * The constructor stores the listener as given, and deliverResult calls it without checking
     * for null, so a non-null listener is a precondition of every query.
     */
    private TaskListEventListener mListener;
    private Executor mExecutor;
    /**
     * Request handle counter. Each public method passes the current value to executeTask and then
     * returns it with a post-increment, so the returned id always equals the callId later passed
     * to the listener. For example, on a fresh service the first call gets 0 and the next gets 1.
     */
    private int mCallId;
    
    public TaskListService(TaskListEventListener listener) {
        mListener = listener;
        // Work runs on ThreadUtil's shared pool through executeOnExecutor rather than on
        // AsyncTask's default serial executor. Depending on that pool, results may arrive in a
        // different order from the calls, so callers should match them by call id.
        mExecutor = ThreadUtil.COMMON_THREAD_POOL;
    }
    
    @Override
    public int queryTaskListByMfId(String mfId, long startTime, long endTime, int count) {
        // The arguments are autoboxed into the varargs array in this order, and runAction casts
        // params[0] to params[3] back to String, Long, Long and Integer. A change of type or order
        // here must be mirrored there, or the cast throws ClassCastException on the worker thread.
        executeTask(mCallId, ACTION_QUERY_MF_TASK_LIST, mfId, startTime, endTime, count);
        return mCallId++;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public int queryCompleteTaskList(String mfId, long startTime, long endTime, int count) {
        executeTask(mCallId, ACTION_QUERY_MF_COMPLETE_TASK_LIST, mfId, startTime, endTime, count);
        return mCallId++;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public int queryTaskListBySmartMf(SmartFilterRule smartFilter, long startTime, long endTime, int count) {
        executeTask(mCallId, ACTION_QUERY_SMART_MF_TASK_LIST, smartFilter, startTime, endTime, count);
        return mCallId++;
    }
    
    @Override
    public int queryUndoneTaskListByTag(String tagName) {
        executeTask(mCallId, ACTION_QUERY_UNDONE_TASK_LIST_BY_TAG, tagName);
        return mCallId++;
    }

    @Override
    public int queryAllTaskListByTag(String tagName, int count, String lastTaskUid) {
        // lastTaskUid may be null, in which case the worker starts from task id 0 instead of
        // resolving a uid.
        executeTask(mCallId, ACTION_QUERY_ALL_TASK_LIST_BY_TAG, tagName, count, lastTaskUid);
        return mCallId++;
    }

    @Override
    public int searchTask(String keyword, int offset, int limit, boolean asc) {
        // The boolean reaches nSearchTask as its isFullText argument, where true selects -1 and
        // false selects 0 as the last argument of requestSearch.
        executeTask(mCallId, ACTION_SEARCH_TASK, keyword, offset, limit, asc);
        return mCallId++;
    }

    @Override
    public int searchMember(String keyword, int offset, int limit) {
        executeTask(mCallId, ACTION_SEARCH_CONTACTER, keyword, offset, limit);
        return mCallId++;
    }

    @Override
    public int queryTaskListByTime(long startTime, long endTime, int count, long filterContacterId,
        int flag, String lastTaskUid) {
        // The primitives box to Long, Long, Integer, Long and Integer, matching the casts in
        // runAction. A null or empty lastTaskUid becomes task id 0 in the worker.
        executeTask(mCallId, ACTION_QUERY_TASK_LIST_BY_TIME, startTime, endTime, count, filterContacterId,
            flag, lastTaskUid);
        return mCallId++;
    }

    @Override
    public int queryNumStat() {
        executeTask(mCallId, ACTION_STAT_TASK_NUM);
        return mCallId++;
    }

    @Override
    public int queryContacterTaskList(long contacterId, long startTime, long endTime, int count, long lastTaskId) {
        // lastTaskId is boxed to Long at params[4], so callers must keep it a long to match the
        // cast in runAction.
        executeTask(mCallId, ACTION_QUERY_CONTACT_TASK_LIST, contacterId, startTime, endTime, count, lastTaskId);
        return mCallId++;
    }

    @Override
    public int queryContacterCompleteList(long contacterId, long startTime, long endTime, int count,
        String lastTaskUid) {
        executeTask(mCallId, ACTION_QUERY_CONTACT_COMPLETE_LIST, contacterId, startTime, endTime, count, lastTaskUid);
        return mCallId++;
    }

    @Override
    public int queryContactNumStat() {
        executeTask(mCallId, ACTION_STAT_CONTACT_TASK_NUM);
        return mCallId++;
    }

    @Override
    public int queryArchiveTaskList(String mfUid, long startTime, long endTime, int count) {
        executeTask(mCallId, ACTION_QUERY_ARCHIVE_LIST, mfUid, startTime, endTime, count);
        return mCallId++;
    }

    @Override
    public int cleanArchiveTaskList(String mfUid) {
        // The ReturnData delivered for this call carries mfUid as its data even when the clean
        // fails (see nCleanArchiveList).
        executeTask(mCallId, ACTION_CLEAN_ARCHIVE_LIST, mfUid);
        return mCallId++;
    }

    /**
     * A new LoadTask is built for every call because an AsyncTask instance can be executed only
     * once. The varargs array becomes the Object[] that doInBackground receives.
     */
    private void executeTask(int callId, int action, Object... params) {
        new LoadTask(callId, action).executeOnExecutor(mExecutor, params);
    }
    
    @SuppressWarnings("unchecked")
    private class LoadTask extends AsyncTask {
        /**
         * Both fields are set only in the constructor and then read from both the background and
         * the main thread.
         */
        private int callId;
        private int action;
        
        public LoadTask(int callId, int action) {
            this.callId = callId;
            this.action = action;
        }
        
        @Override
        protected void onPreExecute() {
            // No setup is done before the background work; this only calls the base method.
            super.onPreExecute();
        }
        
        @Override
        protected Object doInBackground(Object[] params) {
            // Whatever runAction returns is handed by AsyncTask to onPostExecute as its argument.
            return runAction(params);
        }
        
        @Override
        protected void onPostExecute(Object result) {
            // The cast holds because runAction is declared to return ReturnData.
            deliverResult((ReturnData) result);
        }
        
        /**
         * Calls exactly one listener method chosen by action and passes the stored callId, so the
         * caller can match the result to the id it was given. An action with no case here produces
         * no callback at all.
         */
        protected void deliverResult(ReturnData result) {
            switch (action) {
                case ACTION_QUERY_MF_TASK_LIST:
                    mListener.onMFTaskListLoad(callId, result);
                    break;
                case ACTION_QUERY_SMART_MF_TASK_LIST:
                    mListener.onSmartMFTaskListLoad(callId, result);
                    break;
                case ACTION_QUERY_MF_COMPLETE_TASK_LIST:
                    mListener.onMFCompleteListLoad(callId, result);
                    break;
                case ACTION_QUERY_CONTACT_TASK_LIST:
                    mListener.onContactTaskListLoad(callId, result);
                    break;
                case ACTION_STAT_TASK_NUM:
                    mListener.onNumStatLoad(callId, result);
                    break;
                case ACTION_QUERY_UNDONE_TASK_LIST_BY_TAG:
                    mListener.onTagUndoneTaskListLoad(callId, result);
                    break;
                case ACTION_QUERY_ALL_TASK_LIST_BY_TAG:
                    mListener.onTagAllTaskListLoad(callId, result);
                    break;
                case ACTION_QUERY_CONTACT_COMPLETE_LIST:
                    mListener.onContactCompleteTaskListLoad(callId, result);
                    break;
                case ACTION_STAT_CONTACT_TASK_NUM:
                    mListener.onContactNumStatLoad(callId, result);
                    break;
                case ACTION_SEARCH_TASK:
                    mListener.onSearchTaskLoad(callId, result);
                    break;
                case ACTION_SEARCH_CONTACTER:
                    mListener.onSearchMemberLoad(callId, result);
                    break;
                case ACTION_QUERY_TASK_LIST_BY_TIME:
                    mListener.onTimeTaskListLoad(callId, result);
                    break;
                case ACTION_QUERY_ARCHIVE_LIST:
                    mListener.onArchiveListLoad(callId, result);
                    break;
                case ACTION_CLEAN_ARCHIVE_LIST:
                    mListener.onArchiveListClean(callId, result);
                    break;
            }
            // The base AsyncTask.onPostExecute is empty, so calling it after the dispatch has no
            // effect on delivery.
            super.onPostExecute(result);
        }
        
        protected ReturnData runAction(Object[] params) {
            // Starting from a failure code means an action with no case below still returns a
            // non-null ReturnData carrying CODE_FAILURE.
            ReturnData ret = new ReturnData(ErrCode.CODE_FAILURE);
            switch (action) {
                case ACTION_QUERY_MF_TASK_LIST:
                    ret = nQueryTaskListByMfId((String) params[0], (Long) params[1],
                            (Long) params[2], (Integer) params[3]);
                    break;
                case ACTION_QUERY_SMART_MF_TASK_LIST:
                    ret = nQueryTaskListByFilter((SmartFilterRule) params[0], 0);
                    break;
                case ACTION_QUERY_MF_COMPLETE_TASK_LIST:
                    ret = nQueryCompleteTaskListByMfId((String) params[0], (Long) params[1],
                            (Long) params[2], (Integer) params[3]);
                    break;
                case ACTION_QUERY_CONTACT_TASK_LIST:
                    ret = nQueryContactTaskList((Long) params[0], (Long) params[1],
                            (Long) params[2], (Integer) params[3], (Long) params[4]);
                    break;
                case ACTION_STAT_TASK_NUM:
                    ret = nStatTaskNum();
                    break;
                case ACTION_QUERY_UNDONE_TASK_LIST_BY_TAG:
                    ret = nQueryUndoneTaskListByTag((String) params[0]);
                    break;
                case ACTION_QUERY_ALL_TASK_LIST_BY_TAG:
                    ret = nQueryAllTaskListByTag((String) params[0], (Integer) params[1], (String) params[2]);
                    break;
                case ACTION_QUERY_CONTACT_COMPLETE_LIST:
                    ret = nQueryContactCompleteList((Long) params[0], (Long) params[1],
                            (Long) params[2], (Integer) params[3], (String) params[4]);
                    break;
                case ACTION_STAT_CONTACT_TASK_NUM:
                    ret = nStatContactTaskNum();
                    break;
                case ACTION_SEARCH_TASK:
                    ret = nSearchTask((String) params[0], (Integer) params[1], (Integer) params[2],
                        (Boolean) params[3]);
                    break;
                case ACTION_SEARCH_CONTACTER:
                    ret = nSearchContacter((String) params[0], (Integer) params[1], (Integer) params[2]);
                    break;
                case ACTION_QUERY_TASK_LIST_BY_TIME:
                    ret = nQueryTaskListByTime((Long) params[0], (Long) params[1], (Integer) params[2],
                        (Long) params[3], (Integer) params[4], (String) params[5]);
                    break;
                case ACTION_QUERY_ARCHIVE_LIST:
                    ret = nQueryArchiveList((String) params[0], (Long) params[1], (Long) params[2], (Integer) params[3]);
                    break;
                case ACTION_CLEAN_ARCHIVE_LIST:
                    ret = nCleanArchiveList((String) params[0]);
                    break;
                default:
                    break;
            }
            return ret;
        }
    }
    
    /**
     * Answers from the local database only. mfId may be either an internal id string or a uid, and
     * the DAO's task list is returned with its entries filled in place.
     */
    private ReturnData<List<Task>> nQueryTaskListByMfId(String mfId, long lastUpdateTime,
            long lastTaskId, int count) {
        if (mfId == null) {
            return new ReturnData<List<Task>>(ErrCode.CODE_PARAM_ERROR)
                    .setMessage("invalid param of mfId null");
        }
        long internalId;
        // A string that SyncUtil recognises as an internal id is parsed directly, and StrUtil's
        // fallback of 0 is used if parsing fails. Any other string is treated as a uid and
        // resolved through the manifest DAO. A failed lookup returns its error code with no data.
        if(SyncUtil.isInternalId(mfId)) {
            internalId = StrUtil.stringToLong(mfId, 0L);
        } else {
            ReturnData<Long> ldIdResult = DBManager.instance().getMfDAO().queryInternalIdByUid(mfId);
            if(!ldIdResult.isOK()) {
                return new ReturnData<List<Task>>(ldIdResult.getCode());
            }
            internalId = ldIdResult.getData();
        }
        ReturnData<List<Task>> result = DBManager.instance().getTaskDAO().queryTaskList(internalId);
        if(!result.isOK()) {
            return result;
        }
        List<Task> taskList = result.getData();
        // Each task gets the caller's mfId string exactly as passed, not the internal id.
        // isRelevance comes from the relevance DAO, and a failed relevance lookup leaves the field
        // as the DAO loaded it. The cast requires the task DAO to return TaskInternal instances.
        for(Task task : taskList) {
            task.mfId = mfId;
            ReturnData<Boolean> ret = DBManager.instance().getTaskRelevanceDAO().isTaskRelevance(((TaskInternal)task).internalId);
            if(ret.isOK()){
                task.isRelevance = ret.getData();
            }
        }
        return result;
    }
    
    @SuppressWarnings("deprecation")
    private ReturnData<List<Task>> nQueryCompleteTaskListByMfId(String mfId, long startTime, long endTime,
            int count) {
        ReturnData<List<Task>> uiResult = new ReturnData<List<Task>>();
        if (mfId == null) {
            LogUtil.w(TAG, "invalid param of mfId empty");
            return uiResult.setCode(ErrCode.CODE_PARAM_ERROR);
        }
        // Unlike nQueryTaskListByMfId, this path always treats mfId as a uid; there is no
        // internal-id shortcut.
        ReturnData<Long> ldIdResult = DBManager.instance().getMfDAO().queryInternalIdByUid(mfId);
        if(!ldIdResult.isOK()) {
            LogUtil.w(TAG, "convert mfid[%s] to internal id failed, errCode: %d", mfId, ldIdResult.getCode());
            return uiResult.setCode(ldIdResult.getCode());
        }
        long internalId = ldIdResult.getData();
        LogUtil.i(TAG, "mfId = %s convert to internalId %d", mfId, internalId);
        ReturnData<List<TaskInternal>> netResult = TaskRestAPI.instance()
            .requestCompleteList(internalId, startTime, endTime, count);
        // A server failure is only logged, and the method falls through to the local query so that
        // already cached completed tasks are still returned. An empty server list skips the save.
        // A failed save, however, returns its code before anything is read locally.
        if (netResult.isOK()) {
            if (TxtUtil.isEmpty(netResult.getData())) {
                LogUtil.i(TAG, "no data get from server by mf_id: %d", internalId);
            } else {
                ReturnData<Void> saveResult = DBManager.instance().getTaskDAO().saveInternalList(netResult.getData(), false);
                if (!saveResult.isOK()) {
                    LogUtil.i(TAG, "local data save failed, errCode = %d", saveResult.getCode());
                    return uiResult.setCode(saveResult.getCode());
                } 
            }
        } else {
            LogUtil.w(TAG, "request list from server failed: %d", netResult.getCode());
        }
        
        // The answer comes from the local table rather than from the server list, so it combines
        // freshly saved rows with earlier ones. It uses the same time range and count as the
        // server request.
        ReturnData<List<Task>> listResult = DBManager.instance().getTaskDAO().queryCompleteTaskList(internalId, startTime, endTime, count);
        if(!listResult.isOK()) {
            LogUtil.i(TAG, "query complete task list from local failed, errCode: %d", listResult.getCode());
            return listResult;
        }
        
        //补充本地没有的task relevance数据
        List<Task> completeList = listResult.getData();
        for(Task task : completeList) {
            task.mfId = mfId;
            ReturnData<Boolean> ret = DBManager.instance().getTaskRelevanceDAO().isTaskRelevance(((TaskInternal) task).internalId);
            if(ret.isOK()){
                task.isRelevance = ret.getData();
            }
        }
        return listResult;
    }
    
    /**
     * Groups the current user's tasks that match a smart filter by Category. Each task then gets
     * its relevance flag and its isOnlyMe flag.
     */
    private ReturnData<Map<Category, List<Task>>> nQueryTaskListByFilter(SmartFilterRule filterRule, int loadCount) {
        ReturnData<Map<Category, List<Task>>> uiResult = new ReturnData<Map<Category, List<Task>>>();
        if (filterRule == null) {
            LogUtil.w(TAG, "invalid param of mfId empty");
            return uiResult.setCode(ErrCode.CODE_PARAM_ERROR);
        }
        // The query is scoped to the user id held by CacheManager. The null argument and loadCount
        // are passed through unchanged.
        ReturnData<Map<Category, List<Task>>> result = DBManager.instance().getTaskDAO()
            .queryTaskListByFilter(filterRule, CacheManager.instance().getUserId(), null, loadCount);
        if(!result.isOK()) {
            LogUtil.w(TAG, "query task list by filter rule failed: %d", result.getCode());
            return uiResult.setCode(result.getCode());
        }

        // If any single manifest lookup fails, the whole map is discarded and that lookup's code
        // is returned. The tag and search paths behave differently: there a failed lookup only
        // leaves isOnlyMe unchanged.
        for(Map.Entry<Category, List<Task>> entry : result.getData().entrySet()) {
            List<Task> taskList = entry.getValue();
            for(Task task : taskList) {
                ReturnData<Boolean> ret = DBManager.instance().getTaskRelevanceDAO().isTaskRelevance(((TaskInternal)task).internalId);
                if(ret.isOK()){
                    task.isRelevance = ret.getData();
                }

                // a task in a manifest of type 2 is visible to the current user only
                TaskInternal taskInternal = (TaskInternal) task;
                // The manifest is looked up by the TaskInternal's own mfId field, not by a
                // caller-supplied id.
                ReturnData<ManifestInternal> mfResult = DBManager.instance().getMfDAO().querySingle(taskInternal.mfId);
                if (!mfResult.isOK()) {
                    return uiResult.setCode(mfResult.getCode());
                }
                if (mfResult.getData().mfType == Constants.MF_TYPE_TO_ASSIGN) {
                    task.isOnlyMe = true;
                } else {
                    task.isOnlyMe = false;
                }

            }
            // The list was already modified in place, so this puts the same list back under its
            // category.
            entry.setValue(taskList);
        }
        return result;
    }
    
    /**
     * Builds two per-manifest counters keyed by id string, extends both with one entry per smart
     * manifest, and returns them as a two-element multi-data array.
     */
    private ReturnData<Map<String, Integer>> nStatTaskNum() {
        ReturnData<Map<String, Integer>> uiResult = new ReturnData<Map<String,Integer>>();
        // The call with false fills totalMap and the call with true fills expireMap. If either
        // call fails, that DAO result is returned directly.
        ReturnData<Map<String, Integer>> totalResult = DBManager.instance().getTaskDAO().queryMfNum(false);
        if(!totalResult.isOK()) {
            LogUtil.e(TAG, "query mf total task num failed: %d", totalResult.getCode());
            return totalResult;
        }
        
        ReturnData<Map<String, Integer>> expireResult = DBManager.instance().getTaskDAO().queryMfNum(true);
        if(!expireResult.isOK()) {
            LogUtil.e(TAG, "query mf expire task num failed: %d", expireResult.getCode());
            return expireResult;
        }
        
        Map<String, Integer> totalMap = totalResult.getData();
        Map<String, Integer> expireMap = expireResult.getData();
        //加上所有的智能列表的缓存数据 
        ReturnData<List<SmartManifest>> smartResult = DBManager.instance().getSmartMfDAO().getSmartManifestList();
        if (!smartResult.isOK()) {
            LogUtil.e(TAG, "query smartMf list failed: %d", smartResult.getCode());
            return uiResult.setCode(smartResult.getCode());
        }
        
        // The user's manifest ids limit each smart-list count to the current user's manifests. Any
        // failure here is reported as CODE_LOCAL_QUERY_FAILED, whatever code the DAO gave.
        ReturnData<long[]> mfUidResult = DBManager.instance().getMfDAO().queryUserMfIdArray(
            CacheManager.instance().getUserId());
        if (!mfUidResult.isOK()) {
            LogUtil.w(TAG, "query mfid list failed: %d", mfUidResult.getCode());
            return uiResult.setCode(ErrCode.CODE_LOCAL_QUERY_FAILED);
        }
        
        List<SmartManifest> smartList = smartResult.getData();
        long[] mfUidArray = mfUidResult.getData();
        // Each smart manifest gets two counts, one with false and one with true. A failed count is
        // simply left out, so that smart manifest has no key in that map. Its local id shares the
        // maps with the manifest keys, so a local id equal to a manifest key would overwrite that
        // manifest's count.
        for(SmartManifest smart : smartList) {
            ReturnData<Integer> numResult = DBManager.instance().getTaskDAO().queryNumByFilter(smart.getSmartRule(), mfUidArray, false);
            if (numResult.isOK()) {
                totalMap.put(smart.getLocalID(), numResult.getData());
            }
            
            numResult = DBManager.instance().getTaskDAO().queryNumByFilter(smart.getSmartRule(), mfUidArray, true);
            if (numResult.isOK()) {
                expireMap.put(smart.getLocalID(), numResult.getData());
            }
        }
        
        // The multi data is ordered total first, then expired. For example, a manifest "A" with 5
        // tasks of which 2 are expired appears as "A"→5 in element 0 and "A"→2 in element 1.
        return uiResult.setCode(ErrCode.CODE_SUCCESS).setMultiData(new Map[]{totalMap, expireMap});
    }
    
    /**
     * Reads tasks with the given tag from the local database, limited to the current user's
     * manifests. The result is grouped by Category in a HashMap, so category order is not kept.
     */
    private ReturnData<Map<Category, List<Task>>> nQueryUndoneTaskListByTag(String tagName) {
        ReturnData<Map<Category, List<Task>>> uiResult = new ReturnData<Map<Category, List<Task>>>();
        if (tagName == null) {
            LogUtil.w(TAG, "invalid param of mfId empty");
            return uiResult.setCode(ErrCode.CODE_PARAM_ERROR);
        }

        Map<Category, List<Task>> uiResultMap = new HashMap<Category, List<Task>>();
        ReturnData<long[]> mfUidResult = DBManager.instance().getMfDAO().queryUserMfIdArray(
            CacheManager.instance().getUserId());
        if (!mfUidResult.isOK()) {
            LogUtil.w(TAG, "query mfid list failed: %d", mfUidResult.getCode());
            return uiResult.setCode(ErrCode.CODE_LOCAL_QUERY_FAILED);
        }
        ReturnData<List<TaskInternal>> result = DBManager.instance().getTaskDAO()
                .queryTaskListByTag(tagName, mfUidResult.getData(), 0L, 0L, 0, false);
        if (!result.isOK()) {
            LogUtil.w(TAG, "query task list by filter rule failed: %d", result.getCode());
            return uiResult.setCode(result.getCode());
        }

        List<TaskInternal> taskList = result.getData();
        // isOnlyMe is set only when the manifest lookup succeeds; otherwise it keeps its loaded
        // value. addContainer then files the task under its Category in uiResultMap, with null as
        // the third argument.
        for (TaskInternal task : taskList) {
            ReturnData<ManifestInternal> mfResult = DBManager.instance().getMfDAO().querySingle(task.mfId);
            if (mfResult.isOK()) {
                if (mfResult.getData().mfType == Constants.MF_TYPE_TO_ASSIGN) {
                    task.isOnlyMe = true;
                } else {
                    task.isOnlyMe = false;
                }
            }
            TaskDAO.addContainer(uiResultMap, task, null);
        }
        return uiResult.setCode(ErrCode.CODE_SUCCESS).setData(uiResultMap);
    }
    
    /**
     * Fetches one page of tagged tasks from the server, saves it locally, and returns it grouped
     * by Category with uids resolved from the local table.
     */
    private ReturnData<Map<Category, List<Task>>> nQueryAllTaskListByTag(String tagName, int count, String lastUid) {
        ReturnData<Map<Category, List<Task>>> uiResult = new ReturnData<Map<Category,List<Task>>>();
        if (tagName == null) {
            LogUtil.w(TAG, "invalid param of tagName empty");
            return uiResult.setCode(ErrCode.CODE_PARAM_ERROR);
        }

        // A null lastUid means the first page and sends task id 0. A uid that cannot be resolved
        // locally aborts with the DAO's code before any network call is made.
        long lastTaskId = 0;
        if (lastUid != null) {
            ReturnData<Long> taskIdResult = DBManager.instance().getTaskDAO().queryInternalIdByUid(lastUid);
            if(!taskIdResult.isOK()) {
                LogUtil.i(TAG, "local data query failed, errCode = %d", taskIdResult.getCode());
                return uiResult.setCode(taskIdResult.getCode());
            } else {
                lastTaskId = taskIdResult.getData();
            }
        }

        ReturnData<List<TaskInternal>> netResult = TaskRestAPI.instance().requestTagList(tagName,
            count, lastTaskId, -1);
        // An empty server page returns CODE_LOCAL_DATA_EMPTY rather than success with an empty
        // map, so callers see the end of the list as a distinct code.
        if (netResult.isOK()) {
            if (TxtUtil.isEmpty(netResult.getData())) {
                LogUtil.i(TAG, "no data get from server by tag: %s", tagName);
                return uiResult.setCode(ErrCode.CODE_LOCAL_DATA_EMPTY);
            }
            // The tasks to convert are taken with getData(0), while the save on the next lines
            // uses getData().
            List<TaskInternal> taskList = netResult.getData(0);
            //save to local
            ReturnData<Void> saveResult = DBManager.instance().getTaskDAO().saveInternalList(netResult.getData(), false);
            if (!saveResult.isOK()) {
                LogUtil.i(TAG, "local data save failed, errCode = %d", saveResult.getCode());
                return uiResult.setCode(saveResult.getCode());
            }

            // A LinkedHashMap keeps the categories in the order they are first met in the server
            // list.
            Map<Category, List<Task>> uiResultMap = new LinkedHashMap<Category, List<Task>>();
            long[] internalIdArray = TaskUtil.getInternalIdArray(taskList);
            //convert from internal data
            ReturnData<Map<Long, String>> ret = DBManager.instance().getTaskDAO().queryUidByInternalIdArray(internalIdArray);
            // If the uid lookup fails, the map is empty and every task falls back to its internal
            // id as its uid.
            Map<Long, String> uidMap = ret.isOK() ? ret.getData() : new LinkedHashMap<Long, String>(0);

            List<Task> tasks = new ArrayList<Task>(taskList.size());
            for (TaskInternal task : taskList) {
                String uid = uidMap.get(task.internalId);
                // For example, a task with internalId 1024 and no stored uid gets uid "1024". mfId
                // becomes the internal manifest id as a string.
                task.uid = TextUtils.isEmpty(uid) ? String.valueOf(task.internalId) : uid;
                task.mfId = String.valueOf(task.internalMfId);
                ReturnData<ManifestInternal> mfResult = DBManager.instance().getMfDAO().querySingle(task.internalMfId);
                if (mfResult.isOK()) {
                    if (mfResult.getData().mfType == Constants.MF_TYPE_TO_ASSIGN) {
                        task.isOnlyMe = true;
                    } else {
                        task.isOnlyMe = false;
                    }
                }
                TaskDAO.addContainer(uiResultMap, task, null);
                tasks.add(task);
            }

            return uiResult.setCode(ErrCode.CODE_SUCCESS).setData(uiResultMap);
        } else {
            LogUtil.w(TAG, "request list from server failed: %d", netResult.getCode());
        }
        
        // Reached only when the server request failed; its error code is passed on.
        return uiResult.setCode(netResult.getCode());
    }
    
    /**
     * Reads a contact's tasks from the local database, grouped by Category. contacterId must be
     * positive. On success the DAO's result object is returned as is.
     */
    private ReturnData<Map<Category, List<Task>>> nQueryContactTaskList(long contacterId, long startTime, long endTime,
            int count, long lastTaskId) {
        ReturnData<Map<Category, List<Task>>> uiResult = new ReturnData<Map<Category, List<Task>>>();
        if(contacterId <= 0) {
            LogUtil.w(TAG, "invalid param of contacterId %d", contacterId);
            return uiResult.setCode(ErrCode.CODE_PARAM_ERROR);
        }
        ReturnData<Map<Category, List<Task>>> taskResult = DBManager.instance().getTaskDAO()
                .queryContactTaskList(contacterId, startTime, endTime, count, false);
        if (!taskResult.isOK()) {
            LogUtil.w(TAG, "query contacter task list failed: %d", taskResult.getCode());
            return uiResult.setCode(taskResult.getCode());
        }
        
        return taskResult;
    }
    
    @SuppressWarnings("deprecation")
    private ReturnData<Map<Category, List<Task>>> nQueryContactCompleteList(long contacterId, long startTime,
            long endTime, int count, String lastUid) {
        ReturnData<Map<Category, List<Task>>> result = new ReturnData<Map<Category, List<Task>>>();
        long lastTaskId = 0;
        if(contacterId <=0) {
            LogUtil.w(TAG, "invalid param of contacterId: %d", contacterId);
            return result.setCode(ErrCode.CODE_PARAM_ERROR);
        }
        // A null or empty lastUid sends task id 0. A conversion that yields a negative id aborts
        // with CODE_LOCAL_CONVERT_ID_FAILED before the network call.
        if(!TextUtils.isEmpty(lastUid)) {
            lastTaskId = TaskUtil.getInternalTaskId(lastUid);
            if(lastTaskId < 0) {
                LogUtil.w(TAG, "invalid taskIdResult[%d] from lastTaskUid: %s", lastTaskId, lastUid);
                return result.setCode(ErrCode.CODE_LOCAL_CONVERT_ID_FAILED);
            }
        }
 
        ReturnData<Map<Category, List<TaskInternal>>> netResult = requestContactCompleteList(contacterId, startTime,
            endTime, count, lastTaskId);
        if(!netResult.isOK()) {
            LogUtil.w(TAG, "request list from server failed: %d", netResult.getCode());
            return result.setCode(netResult.getCode());
        }
        Map<Category, List<TaskInternal>> categetoryMfIdMap = netResult.getData();
        // An empty server map counts as success and returns an empty map, not an error code.
        if(categetoryMfIdMap.isEmpty()) {
            LogUtil.d(TAG, "no data found from server");
            return result.setCode(ErrCode.CODE_SUCCESS).setData(new HashMap<Category, List<Task>>(0));
        }
        // The grouped server data is flattened and saved. A failed save returns its code, and no
        // result is built.
        List<TaskInternal> taskList = TaskUtil.getTaskList(categetoryMfIdMap);
        ReturnData<Void> saveResult = DBManager.instance().getTaskDAO().saveInternalList(taskList, false);
        if(!saveResult.isOK()) {
            return result.setCode(saveResult.getCode());
        }

        // Both internal-to-uid maps must load for the conversion to run. If either fails, both
        // codes are logged and CODE_LOCAL_CONVERT_ID_FAILED is returned.
        long[] mfIdArray = TaskUtil.getMfIdArray(categetoryMfIdMap);
        long[] taskIdArray = TaskUtil.getInternalIdArray(taskList);

        ReturnData<Map<Long, String>> mfIdResult = DBManager.instance().getMfDAO().queryUidByInternalIdArray(mfIdArray);
        ReturnData<Map<Long, String>> taskIdResult = DBManager.instance().getTaskDAO().queryUidByInternalIdArray(taskIdArray);
        if(mfIdResult.isOK() && taskIdResult.isOK()) {
            Map<Category, List<Task>> resultMap = TaskUtil.convertToUIResult(categetoryMfIdMap, mfIdResult.getData(),
                taskIdResult.getData());
            return result.setCode(ErrCode.CODE_SUCCESS).setData(resultMap);
        }else {
            LogUtil.e(TAG, "invalid convert mfId result: %d or convert taskId result: %d", mfIdResult.getCode(),
                taskIdResult.getCode());
            return result.setCode(ErrCode.CODE_LOCAL_CONVERT_ID_FAILED);
        }
    }
    
    /**
     * Sends the contact's completed-list request to the task server and parses the reply into
     * TaskInternal lists grouped by Category. Every failure is turned into a result code rather
     * than thrown.
     */
    private ReturnData<Map<Category, List<TaskInternal>>> requestContactCompleteList(long contacterId,
            long startTime, long endTime, int count, long lastTaskId) {
        JSONObject objReq = new JSONObject();
        try {
            objReq.put("contacter_id", contacterId);
            objReq.put("start_time", startTime);
            objReq.put("end_time", endTime);
            objReq.put("count", count);
            objReq.put("last_task_id", lastTaskId);
        } catch (Exception e) {
            LogUtil.e(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData<Map<Category, List<TaskInternal>>>(ErrCode.CODE_PARAM_ERROR);
        }
        String url = ServerConfig.getTaskUrl("/task/completelistbycontacter");
        Map<String, String> hlist = HttpUtil.getHeaderList();
        UCJSONRequest request = new UCJSONRequest(url, objReq, hlist);
        JSONObject js = ConnectionProxy.instance().sendCommonRequest(request);
        ReturnData<Map<Category, List<TaskInternal>>> result = new ReturnData<Map<Category, List<TaskInternal>>>();
        try {
            // "code" is required: getInt throws if it is missing, and that lands in the catch. The
            // msg, request_id and timestamp fields use opt accessors, which yield "" or 0 when
            // they are absent.
            result.setCode(js.getInt("code"));
            result.setMessage(js.optString("msg"));
            result.setRequestId(js.optString("request_id"));
            result.setTimestamp(js.optLong("timestamp"));
            if (result.isOK()) {
                // "data" is parsed only when the code is OK. A missing array, or an exception from
                // parseMfTaskList, becomes CODE_JSON_PARSE_ERROR with the exception's message.
                Map<Category, List<TaskInternal>> dataMap = TaskUtil.parseMfTaskList(js.getJSONArray("data"), false);
                result.setData(dataMap);
                LogUtil.i(TAG, "get contacter complete list success, contacterId = %d, size: %d", contacterId,
                    dataMap.size());
            }else {
                LogUtil.w(TAG, "get contacter complete list failed, contacterId = %d, errCode = %d"
                    , contacterId, result.getCode());
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "response parse exception: ", e);
            result.setCode(ErrCode.CODE_JSON_PARSE_ERROR).setMessage(e.getMessage());
        }
        return result;
    }
    
    /**
     * Returns two counts per contact, keyed by Long contact id, in the same element order as
     * nStatTaskNum: the false call first, then the true call. There is no smart-list step here.
     */
    private ReturnData<Map<Long, Integer>> nStatContactTaskNum() {
        ReturnData<Map<Long, Integer>> uiResult = new ReturnData<Map<Long, Integer>>();
        ReturnData<Map<Long, Integer>> totalResult = DBManager.instance().getTaskDAO().queryContactTaskNum(false);
        if(!totalResult.isOK()) {
            LogUtil.e(TAG, "query mf total task num failed: %d", totalResult.getCode());
            return totalResult;
        }
        
        ReturnData<Map<Long, Integer>> expireResult = DBManager.instance().getTaskDAO().queryContactTaskNum(true);
        if(!expireResult.isOK()) {
            LogUtil.e(TAG, "query mf expire task num failed: %d", expireResult.getCode());
            return expireResult;
        }
        
        Map<Long, Integer> totalMap = totalResult.getData();
        Map<Long, Integer> expireMap = expireResult.getData();
 
        return uiResult.setCode(ErrCode.CODE_SUCCESS).setMultiData(new Map[]{totalMap, expireMap});
    }

    /**
     * Searches members on the server only; nothing is saved locally. The fixed arguments 91 and -1
     * go to requestSearch unchanged.
     */
    private ReturnData<List<Member>> nSearchContacter(String keyword, int offset, int limit) {
        ReturnData<List<Member>> uiResult = new ReturnData<List<Member>>();
        ReturnData<Object> searchResult = TaskRestAPI.instance().requestSearch(keyword,
            91, offset, limit, -1);
        if(!searchResult.isOK()) {
            return uiResult.setCode(searchResult.getCode());
        }

        // The members come from multi-data slot 1. The unchecked cast does not check element
        // types. A null slot is answered as success with an empty list.
        List<Member> memberList = (List<Member>) searchResult.getData(1);
        if(memberList == null) {
            LogUtil.i(TAG, "invalid param of memberList at index 1 null");
            return uiResult.setCode(ErrCode.CODE_SUCCESS).setData(new ArrayList<Member>(0));
        }

        return uiResult.setCode(ErrCode.CODE_SUCCESS).setData(memberList);
    }

    /**
     * Searches tasks on the server, caches the hits locally, and returns them with uids and
     * isOnlyMe resolved from local data.
     */
    private ReturnData<List<Task>> nSearchTask(String keyword, int offset, int limit, boolean isFullText) {
        ReturnData<List<Task>> uiResult = new ReturnData<List<Task>>();
        ReturnData<Object> searchResult = TaskRestAPI.instance().requestSearch(keyword,
            9, offset, limit, isFullText ? -1 : 0);
        if(!searchResult.isOK()) {
            return uiResult.setCode(searchResult.getCode());
        }

        // Task hits come from multi-data slot 0. A null slot, like an empty list, yields success
        // with an empty list.
        List<TaskInternal> taskList = (List<TaskInternal>) searchResult.getData(0);
        if(taskList == null) {
            LogUtil.i(TAG, "invalid param of memberList at index 1 null");
            return uiResult.setCode(ErrCode.CODE_SUCCESS).setData(new ArrayList<Task>(0));
        }

        if(TxtUtil.isEmpty(taskList)) {
            return uiResult.setCode(searchResult.getCode()).setData(new ArrayList<Task>(0));
        }else {
            // Unlike the complete-list paths, a failed save here is only logged, and the server
            // hits are still returned.
            ReturnData<Void> saveResult = DBManager.instance().getTaskDAO().saveInternalList(taskList, false);
            if(!saveResult.isOK()) {
                LogUtil.w(TAG, "save search task list result failed: %d", saveResult.getCode());
            }
        }

        // The uid lookup runs after the save, so it sees the local table as the save left it. Any
        // hit without a stored uid falls back to its internal id string.
        long[] internalIdArray = TaskUtil.getInternalIdArray(taskList);
        ReturnData<Map<Long, String>> ret = DBManager.instance().getTaskDAO().queryUidByInternalIdArray(internalIdArray);
        Map<Long, String> uidMap = ret.isOK() ? ret.getData() : new HashMap<Long, String>(0);

        List<Task> tasks = new ArrayList<Task>(taskList.size());
        for(TaskInternal task : taskList) {
            String uid = uidMap.get(task.internalId);
            task.uid = !TextUtils.isEmpty(uid) ? uid : String.valueOf(task.internalId);
            task.mfId = String.valueOf(task.internalMfId);

            ReturnData<ManifestInternal> mfResult = DBManager.instance().getMfDAO().querySingle(task.internalMfId);
            if (mfResult.isOK()) {
                if (mfResult.getData().mfType == Constants.MF_TYPE_TO_ASSIGN) {
                    task.isOnlyMe = true;
                } else {
                    task.isOnlyMe = false;
                }
            }

            tasks.add(task);
        }

        return uiResult.setCode(ErrCode.CODE_SUCCESS).setData(tasks);
    }

    /**
     * Fetches tasks in a time window from the server, saves them, and returns them grouped by
     * Category with manifest and task uids resolved locally. lastTaskId is a uid string, converted
     * to an internal id before the request.
     */
    private ReturnData<Map<Category,List<Task>>> nQueryTaskListByTime(long startTime, long endTime, int count ,long filterContacterId,
        int flag, String lastTaskId) {
        ReturnData<Map<Category,List<Task>>> uiResult = new ReturnData<Map<Category, List<Task>>>();
        long taskId = 0l;
        if(!TextUtils.isEmpty(lastTaskId)) {
            taskId = TaskUtil.getInternalTaskId(lastTaskId);
            if(taskId < 0) {
                LogUtil.w(TAG, "invalid taskIdResult[%d] from lastTaskUid: %s", taskId, lastTaskId);
                return uiResult.setCode(ErrCode.CODE_LOCAL_CONVERT_ID_FAILED);
            }
        }

        // filterContacterId and flag are passed to the server unchanged.
        ReturnData<Map<Category, List<TaskInternal>>> netResult = TaskRestAPI.instance().requestTaskListByTime(
            startTime, endTime, count, filterContacterId, flag, taskId);
        if(!netResult.isOK()) {
            return uiResult.setCode(netResult.getCode());
        }

        Map<Category, List<TaskInternal>> categetoryMfIdMap = netResult.getData();
        if(categetoryMfIdMap.isEmpty()) {
            LogUtil.d(TAG, "no data found from server");
            return uiResult.setCode(ErrCode.CODE_SUCCESS).setData(new HashMap<Category, List<Task>>(0));
        }

        List<TaskInternal> taskList = TaskUtil.getTaskList(categetoryMfIdMap);
        ReturnData<Void> saveResult = DBManager.instance().getTaskDAO().saveInternalList(taskList, false);
        if(!saveResult.isOK()) {
            return uiResult.setCode(saveResult.getCode());
        }
        long[] mfIdArray = TaskUtil.getMfIdArray(categetoryMfIdMap);
        long[] taskIdArray = TaskUtil.getInternalIdArray(taskList);

        ReturnData<Map<Long, String>> mfIdResult = DBManager.instance().getMfDAO().queryUidByInternalIdArray(mfIdArray);
        ReturnData<Map<Long, String>> taskIdResult = DBManager.instance().getTaskDAO().queryUidByInternalIdArray(taskIdArray);
        if(mfIdResult.isOK() && taskIdResult.isOK()) {
            Map<Long, String> mfIdMap = mfIdResult.getData();
            Map<Long, String> taskIdMap = taskIdResult.getData();
            Map<Category, List<Task>> resultMap = TaskUtil.convertToUIResult(categetoryMfIdMap, mfIdMap,
                taskIdMap);
            // The intermediate maps and lists are cleared only after convertToUIResult has
            // returned. The returned resultMap must not be backed by any of them.
            taskIdMap.clear();
            mfIdMap.clear();
            taskList.clear();
            categetoryMfIdMap.clear();
            return uiResult.setCode(ErrCode.CODE_SUCCESS).setData(resultMap);
        }else {
            LogUtil.e(TAG, "invalid convert mfId result: %d or convert taskId result: %d", mfIdResult.getCode(),
                taskIdResult.getCode());
            return uiResult.setCode(ErrCode.CODE_LOCAL_CONVERT_ID_FAILED);
        }
    }

    /**
     * Static and free of instance state, so it can be called directly on any worker thread as well
     * as through LoadTask. It makes a network call, so it must not run on the main thread.
     */
    public static ReturnData<List<TaskAction>> nQueryArchiveList(String uid,
        long startTime, long endTime, int count) {
        ReturnData<List<TaskAction>> uiResult = new ReturnData<List<TaskAction>>();
        // The uid is resolved as a manifest id. A result of zero or less fails with
        // CODE_LOCAL_CONVERT_ID_FAILED before any request is sent.
        long recycleId = DBUtil.getInternalId(uid, Constants.DATA_TYPE_MF);
        if(recycleId <= 0) {
            LogUtil.w(TAG, "query internalId for uid[%s] failed", uid);
            return uiResult.setCode(ErrCode.CODE_LOCAL_CONVERT_ID_FAILED);
        }
        ReturnData<List<TaskAction>> netResult = TaskRestAPI.instance().requestArchiveList(recycleId, startTime, endTime, count);
        if(!netResult.isOK()) {
            return uiResult.setCode(netResult.getCode());
        }

        List<TaskAction> taskList = netResult.getData();
        // An empty server list returns the server's OK code with an empty list, and nothing is
        // saved.
        if(TxtUtil.isEmpty(taskList)) {
            return uiResult.setCode(netResult.getCode()).setData(new ArrayList<TaskAction>(0));
        }else {
            //save task
            List<TaskInternal> list = TaskUtil.getTaskList(taskList);
            // A failed save is only logged. The local copies are then re-read so the filter below
            // can compare them with the server's archive list.
            ReturnData<Void> saveResult = DBManager.instance().getTaskDAO().saveInternalList(list, false);
            if(!saveResult.isOK()) {
                LogUtil.w(TAG, "save taskaction list result failed: %d", saveResult.getCode());
            }
        }

        long[] taskIdList = TaskUtil.getInternalIdArray(taskList);
        // If the local read fails, the map is empty, and every action falls back to its internal
        // id as its uid without being filtered out.
        ReturnData<List<TaskInternal>> taskResult = DBManager.instance().getTaskDAO().queryTaskList(taskIdList);
        Map<Long, TaskInternal> map = taskResult.isOK() ? TaskUtil.convertTaskListToMap(taskResult.getData()) :
                new HashMap<Long, TaskInternal>(0);

        // Removal goes through the iterator so the list can shrink while it is being walked.
        for(Iterator<TaskAction> it = taskList.iterator(); it.hasNext(); ){
            TaskAction action = it.next();
            action.mfId = String.valueOf(uid);
            TaskInternal task = map.get(action.internalId);
            if(task != null) {
                // drop tasks recently synced locally that are no longer archived
                if((!task.isDeleted && task.isArchived) || (task.syncState != 1)
                        || (System.currentTimeMillis() - task.updateTime >= 300000L)) {
                    action.uid = task.uid;
                } else {
                    it.remove();
                }
            }else {
                // With no local copy, the action keeps its internal id as its uid.
                action.uid = String.valueOf(action.internalId);
            }
        }

        return uiResult.setCode(ErrCode.CODE_SUCCESS).setData(taskList);
    }

    /**
     * The uid is set as data before any check, so the caller gets it back whether the clean
     * succeeds or fails. The result code is the server's code from requestCleanRecycle.
     */
    private ReturnData<String> nCleanArchiveList(String uid) {
        ReturnData ret = new ReturnData<String>().setData(uid);
        long recycleId = DBUtil.getInternalId(uid, Constants.DATA_TYPE_MF);
        if(recycleId <= 0) {
            LogUtil.w(TAG, "query internalId for uid[%s] failed", uid);
            return ret.setCode(ErrCode.CODE_LOCAL_CONVERT_ID_FAILED);
        }
        return ret.setCode(TaskRestAPI.instance().requestCleanRecycle(recycleId).getCode());
    }
}
