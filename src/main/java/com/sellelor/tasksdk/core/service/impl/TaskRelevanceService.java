/*
 * Runs task-relevance operations (create, delete and query of links between tasks, plus fetching
 * relevance info for a task or subtask) off the calling thread and reports each result through a
 * listener. Every public call takes the next id from a counter shared by all instances, starts an
 * AsyncTask on a shared executor and returns that id at once. In the background, runTask picks a
 * worker method by action code. The workers read and write the local database through DBManager,
 * or post a request to the server. The ReturnData result then goes to the matching listener
 * callback, tagged with the same call id so the caller can pair it with its request.
 */
package com.sellelor.tasksdk.core.service.impl;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sellelor.base.local.ThreadUtil;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DateUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.config.ServerConfig;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.conn.ConnectionProxy;
import com.sellelor.tasksdk.core.data.DBManager;
import com.sellelor.tasksdk.core.entity.TaskRelevance;
import com.sellelor.tasksdk.core.entity.TaskRelevanceInfoEntity;
import com.sellelor.tasksdk.core.entity.internal.ManifestInternal;
import com.sellelor.tasksdk.core.entity.internal.SubTaskInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskRelevanceInternal;
import com.sellelor.tasksdk.core.event.listener.TaskRelevanceEventListener;
import com.sellelor.tasksdk.core.service.ITaskRelevanceService;
import com.sellelor.tasksdk.net.UCJSONRequest;
import com.sellelor.tasksdk.util.DBUtil;
import com.sellelor.tasksdk.util.HttpUtil;
import com.sellelor.tasksdk.util.JacksonUtil;

import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each public method is fire-and-forget: the returned int is only a correlation id, and the real
 * result reaches the listener later.
 */
public class TaskRelevanceService implements ITaskRelevanceService {
    private static final String TAG = "TaskRelevanceService";

    /**
     * Each action code selects both the worker in runTask and the callback in notifyListener, so
     * the five values must stay distinct and both switches must be kept in step.
     */
    private static final int ACTION_TASKRELEVANCE_CREATE = 0x1;
    private static final int ACTION_TASKRELEVANCE_DELETE = 0x2;
    private static final int ACTION_TASKRELEVANCE_QUERY = 0x3;
    private static final int ACTION_TASKRELEVANCE_TASK_INFO_QUERY = 0x4;
    private static final int ACTION_TASKRELEVANCE_SUBTASK_INFO_QUERY = 0x5;

    /**
     * Set once in the constructor and called from notifyListener without a null check, so it must
     * be non-null before any result is delivered.
     */
    private TaskRelevanceEventListener mListener = null;
    /**
     * Tasks are started with executeOnExecutor on this pool rather than with plain execute.
     */
    private Executor mExecutor = ThreadUtil.COMMON_THREAD_POOL;
    /**
     * Static, so ids are unique across every instance of this service in the process; it starts at
     * 1 and grows by one per call.
     */
    private static int mCallId = 1;

    public TaskRelevanceService(TaskRelevanceEventListener listener) {
        mListener = listener;
    }

    @Override
    public int createTaskRelevance(TaskRelevance taskRelevance) {
        // The same value is passed to the task and then returned before the increment: on the
        // first call the task gets 1, the caller gets 1 and the counter moves to 2.
        executeTask(mCallId, ACTION_TASKRELEVANCE_CREATE, taskRelevance);
        return mCallId++;
    }

    @Override
    public int deleteTaskRelevance(String taskId) {
        executeTask(mCallId, ACTION_TASKRELEVANCE_DELETE, taskId);
        return mCallId++;
    }

    @Override
    public int queryTaskRelevance(String taskId) {
        executeTask(mCallId, ACTION_TASKRELEVANCE_QUERY, taskId);
        return mCallId++;
    }

    @Override
    public int getTaskRelevanceInfo(String taskId) {
        executeTask(mCallId, ACTION_TASKRELEVANCE_TASK_INFO_QUERY, taskId);
        return mCallId++;
    }

    @Override
    public int getSubtaskRelevanceInfo(String subTaskId) {
        executeTask(mCallId, ACTION_TASKRELEVANCE_SUBTASK_INFO_QUERY, subTaskId);
        return mCallId++;
    }

    /**
     * The varargs array becomes doInBackground's params; runTask only ever reads params[0], which
     * it casts to the type its action expects.
     */
    private void executeTask(int callId, int action, Object ...params) {
        new TaskRelevanceTask(callId, action).executeOnExecutor(mExecutor, params);
    }

    /**
     * Raw AsyncTask; its result object is always the ReturnData built by runTask, which is why
     * onPostExecute can cast it.
     */
    private class TaskRelevanceTask extends AsyncTask {
        private int callId = 0;
        private int action = 0;


        /**
         * The group argument is the call id that will be echoed back to the listener.
         */
        public TaskRelevanceTask(int group, int action) {
            this.callId = group;
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runTask(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            // AsyncTask calls onPostExecute on the main thread, so listener callbacks run there
            // and must not block.
            notifyListener((ReturnData)o);
        }

        /**
         * Both info actions report through onTaskRelevanceInfo, so a listener can tell a task
         * query from a subtask query only by the call id. An action code outside the five cases
         * calls no callback at all.
         */
        protected void notifyListener(ReturnData data) {
            switch (action) {
                case ACTION_TASKRELEVANCE_CREATE:
                    mListener.onTaskRelevanceCreate(callId, data);
                    break;
                case ACTION_TASKRELEVANCE_DELETE:
                    mListener.onTaskRelevanceDelete(callId, data);
                    break;
                case ACTION_TASKRELEVANCE_QUERY:
                    mListener.onTaskRelevanceQuery(callId, data);
                    break;
                case ACTION_TASKRELEVANCE_TASK_INFO_QUERY:
                    mListener.onTaskRelevanceInfo(callId, data);
                    break;
                case ACTION_TASKRELEVANCE_SUBTASK_INFO_QUERY:
                    mListener.onTaskRelevanceInfo(callId, data);
                    break;
            }

            super.onPostExecute(data);
        }

        protected ReturnData runTask(Object ...params) {
            // Starts as a failure result, so an unknown action still returns CODE_FAILURE rather
            // than null.
            ReturnData data = new ReturnData(ErrCode.CODE_FAILURE);
            switch (action) {
                case ACTION_TASKRELEVANCE_CREATE: {
                    TaskRelevance taskRelevance = (TaskRelevance) params[0];
                    data = nCreateTaskRelevance(taskRelevance);
                    break;
                }

                case ACTION_TASKRELEVANCE_DELETE: {
                    String taskId = (String) params[0];
                    data = nDeleteTaskRelevance(taskId);
                    break;
                }

                case ACTION_TASKRELEVANCE_QUERY: {
                    String taskId = (String) params[0];
                    data = nQueryTaskRelevance(taskId);
                    break;
                }

                case ACTION_TASKRELEVANCE_TASK_INFO_QUERY: {
                    String taskId = (String) params[0];
                    data = nQueryTaskRelevanceInfoFromServer(taskId);
                    break;
                }

                case ACTION_TASKRELEVANCE_SUBTASK_INFO_QUERY:{
                    String subTaskId = (String)params[0];
                    data = nQuerySubtaskRelevanceInfoFromServer(subTaskId);
                    break;
                }
                default:
                    break;
            }

            return data;
        }
    }

    /**
     * Resolves the four public uids to local internal ids in a fixed order: source manifest,
     * source task, target manifest, target task. The first lookup that fails returns its error
     * code and nothing is saved.
     */
    private ReturnData<TaskRelevance> nCreateTaskRelevance(TaskRelevance taskRelevance) {
        ReturnData data = new ReturnData<TaskRelevance>();

        if (taskRelevance == null) {
            LogUtil.w(TAG, "invalid param of taskRelevance null");
            return data.setCode(ErrCode.CODE_PARAM_ERROR);
        }

        ReturnData<Long> fromMfResult = DBManager.instance().getMfDAO().queryInternalIdByUid(taskRelevance.fromMfId);
        if (!fromMfResult.isOK()) {
            LogUtil.w(TAG, "query from mf id failed for [%s], errCode = %d", taskRelevance.fromMfId, fromMfResult.getCode());
            return data.setCode(fromMfResult.getCode());
        }
        ReturnData<Long> fromTaskResult = DBManager.instance().getTaskDAO().queryInternalIdByUid(taskRelevance.fromTaskId);
        if (!fromTaskResult.isOK()) {
            LogUtil.w(TAG, "query from task id failed for [%s], errCode = %d", taskRelevance.fromTaskId, fromTaskResult.getCode());
            return data.setCode(fromTaskResult.getCode());
        }

        ReturnData<Long> toMfResult = DBManager.instance().getMfDAO().queryInternalIdByUid(taskRelevance.toMfId);
        if (!toMfResult.isOK()) {
            LogUtil.w(TAG, "query to mf id failed for [%s], errCode = %d", taskRelevance.toMfId, toMfResult.getCode());
            return data.setCode(toMfResult.getCode());
        }

        ReturnData<Long> toTaskResult = DBManager.instance().getTaskDAO().queryInternalIdByUid(taskRelevance.toTaskId);
        if (!toTaskResult.isOK()) {
            LogUtil.w(TAG, "query to task id failed for [%s], errCode = %d", taskRelevance.toTaskId, toTaskResult.getCode());
            return data.setCode(toTaskResult.getCode());
        }

        // The copy built from the input is then overwritten with the resolved internal ids,
        // because the stored record refers to rows by internal id rather than by uid.
        TaskRelevanceInternal taskRelevanceInternal = new TaskRelevanceInternal(taskRelevance);
        // 初始化数据
        taskRelevanceInternal.internalId = DBUtil.genLocalInternalId();
        taskRelevanceInternal.fromMfId = fromMfResult.getData();
        taskRelevanceInternal.fromTaskId = fromTaskResult.getData();
        taskRelevanceInternal.toMfId = toMfResult.getData();
        taskRelevanceInternal.toTaskId = toTaskResult.getData();
        taskRelevanceInternal.isDeleted = false;
        taskRelevanceInternal.isDeleted = false;
        // Marks the record as a local creation not yet synced; updateTime equals createTime
        // because the record is new.
        taskRelevanceInternal.action = Constants.DATA_ACTION_CREATE;
        taskRelevanceInternal.syncState = 1;
        taskRelevanceInternal.createTime = DateUtil.getCurrentTimeMillis();
        taskRelevanceInternal.updateTime = taskRelevanceInternal.createTime;

        // The code and data from the save are passed straight through to the listener.
        ReturnData daoResult =
                DBManager.instance().getTaskRelevanceDAO().save(taskRelevanceInternal);
        if (!daoResult.isOK()) {
            return data.setCode(daoResult.getCode());
        }

        return data.setCode(daoResult.getCode()).setData(daoResult.getData());
    }

    /**
     * An empty taskId and a non-empty one both end in CODE_PARAM_ERROR; nothing is read or changed
     * in the database.
     */
    private ReturnData nDeleteTaskRelevance(String taskId) {
        ReturnData<TaskRelevance> data = new ReturnData<TaskRelevance>();

        if (TextUtils.isEmpty(taskId)) {
            LogUtil.w(TAG, "invalid param of taskUid null");
            return data.setCode(ErrCode.CODE_PARAM_ERROR);
        }

        return data.setCode(ErrCode.CODE_PARAM_ERROR);

    }

    /**
     * Two steps: map the task uid to its internal id, then load the relevance record keyed by that
     * id. A failure at either step returns that step's code.
     */
    private ReturnData<TaskRelevance> nQueryTaskRelevance(String taskId) {
        ReturnData<TaskRelevance> data = new ReturnData<TaskRelevance>();
        if (TextUtils.isEmpty(taskId)) {
            LogUtil.w(TAG, "invalid param of taskUid null");
            return data.setCode(ErrCode.CODE_PARAM_ERROR);
        }

        // 获取task
        ReturnData<Long> taskInternalIdResult = DBManager.instance().getTaskDAO().queryInternalIdByUid(taskId);
        if (!taskInternalIdResult.isOK()) {
            LogUtil.w(TAG, "query task id failed for [%s], errCode = %d", taskId, taskInternalIdResult.getCode());
            return data.setCode(taskInternalIdResult.getCode());
        }

        ReturnData<TaskRelevance> queryResult =
                DBManager.instance().getTaskRelevanceDAO().getTaskRelevance(taskInternalIdResult.getData());
        if (!queryResult.isOK()) {
            LogUtil.w(TAG, "query TaskRelevance for id[%s] failed", taskInternalIdResult.getData());
            return data.setCode(queryResult.getCode());
        }

        TaskRelevance taskRelevance = queryResult.getData();
        return data.setCode(ErrCode.CODE_SUCCESS).setData(taskRelevance);

    }

    /**
     * Needs the task to exist locally, because the server request carries the local internal id
     * rather than the uid. A non-positive id is rejected before any network call, and data_type 5
     * is sent for tasks.
     */
    private ReturnData<Object> nQueryTaskRelevanceInfoFromServer(String taskUid) {
        ReturnData<Object> data = new ReturnData<Object>();
        ReturnData<TaskInternal> taskResult =
                DBManager.instance().getTaskDAO().querySingle(taskUid);
        if (!taskResult.isOK()) {
            return data.setCode(taskResult.getCode());
        }
        long taskId = taskResult.getData().internalId;

        if (taskId <= 0) {
            LogUtil.w(TAG, "invalid param of taskId: %d", taskId);
            return data.setCode(ErrCode.CODE_PARAM_ERROR);
        }

        ReturnData<Object> queryResult = requestTaskRelevanceInfo(taskId, (byte) 5);
        if (!queryResult.isOK()) {
            LogUtil.w(TAG, "request task relevance info failed: %d", queryResult.getCode());
            return data.setCode(queryResult.getCode());
        }
        // Only the multi-data part of the server result is copied into the value returned to the
        // listener.
        return data.setCode(ErrCode.CODE_SUCCESS).setMultiData(queryResult.getMultiData());
    }

    /**
     * Same flow as the task variant, but looks up the subtask table and sends data_type 6.
     */
    private ReturnData<Object> nQuerySubtaskRelevanceInfoFromServer(String subTaskUid){
        ReturnData<Object> data = new ReturnData<Object>();
        ReturnData<SubTaskInternal> subTaskResult =
                DBManager.instance().getSubTaskDAO().querySingle(subTaskUid);
        if (!subTaskResult.isOK()) {
            return data.setCode(subTaskResult.getCode());
        }
        long subTaskId = subTaskResult.getData().internalId;

        if (subTaskId <= 0) {
            LogUtil.w(TAG, "invalid param of taskId: %d", subTaskId);
            return data.setCode(ErrCode.CODE_PARAM_ERROR);
        }

        ReturnData<Object> queryResult = requestTaskRelevanceInfo(subTaskId, (byte) 6);
        if (!queryResult.isOK()) {
            LogUtil.w(TAG, "request subtask relevance info failed: %d", queryResult.getCode());
            return data.setCode(queryResult.getCode());
        }
        return data.setCode(ErrCode.CODE_SUCCESS).setMultiData(queryResult.getMultiData());
    }

    /**
     * Sends a JSON body such as {"data_id": 42, "data_type": 5} to /task/releinfo with the common
     * headers, then turns the JSON reply into a ReturnData whose data is a
     * TaskRelevanceInfoEntity.
     */
    private static ReturnData<Object> requestTaskRelevanceInfo(long internalId,byte dataType) {
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("data_id", internalId);
            dataJson.put("data_type", dataType);

        } catch (JSONException e) {
            LogUtil.e(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData<Object>(ErrCode.CODE_PARAM_ERROR);
        }

        String url       = ServerConfig.getTaskUrl("/task/releinfo");
        Map <String,String> header = HttpUtil.getHeaderList();
        UCJSONRequest request = new UCJSONRequest(url, dataJson, header);

        JSONObject jsonObject = ConnectionProxy.instance().sendCommonRequest(request);
        ReturnData<Object> data = new ReturnData<Object>() ;
        try {
            // getInt throws if "code" is missing. That exception, like any other in this block, is
            // caught below and becomes CODE_JSON_PARSE_ERROR.
            data.setCode(jsonObject.getInt("code"));
            data.setMessage(jsonObject.optString("msg"));
            data.setRequestId(jsonObject.optString("request_id"));
            data.setTimestamp(jsonObject.optLong("timestamp"));
            if (data.isOK()) {

                JSONObject rspData = jsonObject.getJSONObject("data");
                ObjectMapper mapper = JacksonUtil.getJsonDeserializeMapper();
                // "task" and "manifest" are required, since getJSONObject throws when either is
                // absent; "subtask" is optional and stays null when missing.
                String taskStr = rspData.getJSONObject("task").toString();
                String manifepstStr = rspData.getJSONObject("manifest").toString();
                JSONObject rspsubTaskObj = rspData.optJSONObject("subtask");
                String subTaskStr = null;
                if(rspsubTaskObj != null){
                    subTaskStr = rspsubTaskObj.toString();
                }

                TaskInternal internal = mapper.readValue(taskStr, TaskInternal.class);
                ManifestInternal manifestInternal = mapper.readValue(manifepstStr, ManifestInternal.class);
                SubTaskInternal subTaskInternal = null;
                if(subTaskStr != null){
                    subTaskInternal = mapper.readValue(subTaskStr,SubTaskInternal.class);
                }
                // Any nonzero permission counts as granted: 0 gives false, while 1 or 2 give true.
                int permission = rspData.getInt("permission");
                boolean isPermission = permission != 0;
                int releDataType = rspData.getInt("rele_data_type");
                // True only when rele_data_type equals Constants.DATA_TYPE_TASK; every other value
                // gives false.
                boolean isTaskType = releDataType == Constants.DATA_TYPE_TASK;

                // The server returns the task by internal id, so the local uid is looked up and
                // written into it. When the lookup fails it is only logged, and uid takes whatever
                // getData returns.
                ReturnData<String> uidResult =
                        DBManager.instance().getTaskDAO().queryUidByInternalId(internal.internalId);
                if (!uidResult.isOK()) {
                    LogUtil.w(TAG, "get task uid failed, errCode = %d", uidResult.getCode());
                }
                internal.uid = uidResult.getData();

                TaskRelevanceInfoEntity task = new TaskRelevanceInfoEntity(internal, manifestInternal, subTaskInternal, isPermission,isTaskType);

                // A single entity is stored with setData; the code, message, request id and
                // timestamp were already set from the reply.
                data.setData(task);
                LogUtil.i(TAG, "get task info success, task: %s", task);
            } else {
                LogUtil.w(TAG, "get task info failed, errCode = %d", data.getCode());
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "response parse exception: ", e);
            // Any failure while parsing or mapping replaces the server code with
            // CODE_JSON_PARSE_ERROR and keeps the exception message. Fields set earlier, such as
            // request_id, are kept.
            data.setCode(ErrCode.CODE_JSON_PARSE_ERROR).setMessage(e.getMessage());
        }
        return data;
    }
}
