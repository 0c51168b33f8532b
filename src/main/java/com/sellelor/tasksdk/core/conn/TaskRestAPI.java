/*
 * Wraps the task server's HTTP endpoints as blocking calls that each return a ReturnData. Every
 * public method follows the same path: it builds a JSON body, sends it through ConnectionProxy
 * with headers from HttpUtil, copies the response's code, msg, request_id and timestamp into the
 * ReturnData, and reads "data" only when isOK() holds. A failure while building the body returns
 * CODE_PARAM_ERROR, or code 11 in requestUserPermission, and no request is sent. An exception
 * while reading the response replaces the code with a parse-error code. requestCreateMfByTasks
 * also schedules a special sync-down from the returned update types.
 */
package com.sellelor.tasksdk.core.conn;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.JSONUtil;
import com.sellelor.base.util.StrUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.config.ServerConfig;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.entity.Category;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.MfThirdCreateResult;
import com.sellelor.tasksdk.core.entity.MfThirdStatus;
import com.sellelor.tasksdk.core.entity.TaskAction;
import com.sellelor.tasksdk.core.entity.UserPermission;
import com.sellelor.tasksdk.core.entity.internal.ManifestInternal;
import com.sellelor.tasksdk.core.entity.internal.MfMemInternal;
import com.sellelor.tasksdk.core.entity.internal.MfThirdInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;
import com.sellelor.tasksdk.net.UCJSONRequest;
import com.sellelor.tasksdk.util.HttpUtil;
import com.sellelor.tasksdk.util.JacksonUtil;
import com.sellelor.tasksdk.util.SyncUtil;
import com.sellelor.tasksdk.util.TagUtil;
import com.sellelor.tasksdk.util.TaskUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no per-call state; the only field is the log tag, so every method works only from its
 * arguments and the response it receives.
 */
public class TaskRestAPI {

    private static final String TAG = "TaskRestAPI";

    /**
     * The JVM initializes this holder class on the first call to instance(), so the single
     * TaskRestAPI is created lazily and only once without explicit locking.
     */
    private static class InstanceHolder {

        private static final TaskRestAPI instance = new TaskRestAPI();
    }

    /**
     * Private so callers can only obtain the shared object through instance().
     */
    private TaskRestAPI() {

    }

    public static TaskRestAPI instance() {

        return InstanceHolder.instance;
    }

    // 根据创建时间戳，获取任务列表
    public ReturnData<Map<Category, List<TaskInternal>>> requestTaskListByTime(long startTime, long endTime, int page, long mfId, int isComplete, long categoryId) {

        // Request body for the time-range task list; each key below is a field name the server
        // reads.
        JSONObject param = new JSONObject();

        // JSONObject.put declares JSONException, so building the body sits in its own try; on
        // failure the method returns CODE_PARAM_ERROR without touching the network.
        try {

            param.put("start_time", startTime);
            param.put("end_time", endTime);
            // The page argument is sent as "count", not as a page index.
            param.put("count", page);
            param.put("mf_id", mfId);
            param.put("is_complete", isComplete);
            // The categoryId argument is sent under the key "last_task_id".
            param.put("last_task_id", categoryId);

        } catch (Exception e) {
            LogUtil.e(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData<Map<Category, List<TaskInternal>>>(ErrCode.CODE_PARAM_ERROR);
        }

        String url = ServerConfig.getTaskUrl("/task/listbytime");

        Map<String, String> headers = HttpUtil.getHeaderList();
        UCJSONRequest request = new UCJSONRequest(url, param, headers);
        // If the proxy returns null, the getInt call below throws NullPointerException, which the
        // catch turns into CODE_JSON_PARSE_ERROR.
        JSONObject jobject = ConnectionProxy.instance().sendCommonRequest(request);

        ReturnData<Map<Category, List<TaskInternal>>> ret = new ReturnData<>();

        try {

            // "code" is read with getInt, so a response without it throws and is reported as a
            // parse error; the other envelope fields use opt readers, which default to an empty
            // string or 0 when missing.
            ret.setCode(jobject.getInt("code"));
            ret.setMessage(jobject.optString("msg"));
            ret.setRequestId(jobject.optString("request_id"));
            ret.setTimestamp(jobject.optLong("timestamp"));

            // The payload is read only when the server code counts as success; otherwise data
            // stays unset and the caller gets the server's code and message.
            if (ret.isOK()) {

                // TaskUtil.parseMfTaskList turns the "data" array into tasks grouped by Category;
                // setData runs only after parsing succeeds, so a parse failure leaves data unset.
                Map<Category, List<TaskInternal>> data = TaskUtil.parseMfTaskList(jobject.getJSONArray("data"), true);
                ret.setData(data);
                LogUtil.i(TAG, "get task list success, size: %d", data.size());

            } else {

                LogUtil.w(TAG, "get task list failed, errCode = %d", ret.getCode());
            }


        } catch (Exception e) {

            LogUtil.e(TAG, "response parse exception: ",e);
            // setCode returns the ReturnData, so the message is set in the same chain; this
            // overwrites whatever code the server sent, even a success code.
            ret.setCode(ErrCode.CODE_JSON_PARSE_ERROR).setMessage(e.getMessage());
        }

        return ret;
    }

    // 搜索（查询）任务
    public ReturnData<Object> requestSearch(String keywords, int page, int start, int count, int status) {

        JSONObject param = new JSONObject();

        try {

            // The argument-to-key mapping here is crossed: "page" gets start and "scope" gets
            // page, while count is sent as is.
            param.put("keyword", keywords);
            param.put("page", start);
            param.put("count", count);
            param.put("scope", page);

            // The status argument is sent as "is_complete".
            param.put("is_complete", status);

        } catch (Exception e) {
            LogUtil.e(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData<>(ErrCode.CODE_PARAM_ERROR);
        }

        String url = ServerConfig.getTaskUrl("/search/list");

        Map<String, String> headers = HttpUtil.getHeaderList();
        UCJSONRequest request = new UCJSONRequest(url, param, headers);
        JSONObject jobject = ConnectionProxy.instance().sendCommonRequest(request);

        ReturnData<Object> ret = new ReturnData<>();


        try {

            ret.setCode(jobject.getInt("code"));
            ret.setMessage(jobject.optString("msg"));
            ret.setRequestId(jobject.optString("request_id"));
            ret.setTimestamp(jobject.optLong("timestamp"));

            if (ret.isOK()) {

                // On success "data" must hold both "task_list" and "contacter_list" arrays; if
                // either is missing, getJSONArray throws and the whole call reports a parse error.
                JSONObject data = jobject.getJSONObject("data");
                JSONArray taskArray = data.getJSONArray("task_list");
                JSONArray contacterArray = data.getJSONArray("contacter_list");

                // optInt yields 0 when "total_count" is absent, so a missing total does not fail
                // the call.
                int totalCount = data.optInt("total_count");

                // The org.json array is turned back into a string so that Jackson can bind it to a
                // typed list; the parametric JavaType is needed because List<TaskInternal> cannot
                // be expressed as a Class literal.
                ObjectMapper objectMapper = JacksonUtil.getJsonDeserializeMapper();
                JavaType javaType = objectMapper.getTypeFactory().constructParametricType(List.class, TaskInternal.class);
                List<TaskInternal> taskList = objectMapper.readValue(taskArray.toString(), javaType);

                // The same mapper and type factory are reused to build the List<Member> type for
                // the contact entries.
                javaType = objectMapper.getTypeFactory().constructParametricType(List.class, Member.class);
                List<Member> contacters = objectMapper.readValue(contacterArray.toString(), javaType);

                // Tasks, contacts and the total are stored through setMultiData instead of
                // setData, so callers read them back by that route.
                ret.setMultiData(taskList, contacters, totalCount);
                LogUtil.i(TAG, "search success, keyword = %s, totalCount: %d", keywords, totalCount);

            } else {

                LogUtil.w(TAG, "search failed, keyword = %s, errCode = %d", keywords, ret.getCode());
            }


        } catch (Exception e) {

            LogUtil.e(TAG, "response parse exception: ",e);
            ret.setCode(ErrCode.CODE_JSON_PARSE_ERROR).setMessage(e.getMessage());
        }

        return ret;
    }

    // 获取指定完成标签，指定时间范围的任务
    public ReturnData<List<TaskInternal>> requestTagCompleteList(final String tagName, final long startTime, final long endTime, final int page, final long boundary) {

        JSONObject param = new JSONObject();

        try {

            // The tag name goes through TagUtil.getTagNameNotContainsPound before it is sent as
            // "key_word".
            param.put("key_word", TagUtil.getTagNameNotContainsPound(tagName));
            param.put("start_time", startTime);
            param.put("end_time", endTime);
            param.put("count", page);
            // The boundary argument is sent as "task_id", and page is again sent as "count".
            param.put("task_id", boundary);

        } catch (Exception e) {
            LogUtil.e(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData<List<TaskInternal>>(ErrCode.CODE_PARAM_ERROR);
        }

        // Shares the /task/listbytag endpoint with requestTagList; this variant sends a start/end
        // time range and no completion flag.
        String url = ServerConfig.getTaskUrl("/task/listbytag");

        Map<String, String> headers = HttpUtil.getHeaderList();
        UCJSONRequest request = new UCJSONRequest(url, param, headers);
        JSONObject jobject = ConnectionProxy.instance().sendCommonRequest(request);

        ReturnData<List<TaskInternal>> ret = new ReturnData<>();

        try {

            ret.setCode(jobject.getInt("code"));
            ret.setMessage(jobject.optString("msg"));
            ret.setRequestId(jobject.optString("request_id"));
            ret.setTimestamp(jobject.optLong("timestamp"));

            if (ret.isOK()) {

                // Here "data" is a bare array of tasks, not an object wrapping a task list as in
                // requestCompleteList.
                JSONArray dataArray = jobject.getJSONArray("data");

                ObjectMapper objectMapper = JacksonUtil.getJsonDeserializeMapper();
                JavaType javaType = objectMapper.getTypeFactory().constructParametricType(List.class, TaskInternal.class);
                List<TaskInternal> data = objectMapper.readValue(dataArray.toString(), javaType);

                ret.setData(data);
                LogUtil.i(TAG, "get complete list success, tag = %s, size: %d", tagName, data.size());

            } else {

                LogUtil.w(TAG, "get complete list failed, tag = %s, errCode = %d", tagName, ret.getCode());
            }


        } catch (Exception e) {

            LogUtil.e(TAG, "response parse exception: ",e);
            ret.setCode(ErrCode.CODE_JSON_PARSE_ERROR).setMessage(e.getMessage());
        }

        return ret;
    }

    // 获取指定标签的任务列表
    public ReturnData<List<TaskInternal>> requestTagList(String tagName, int page, long boundary, int status) {

        JSONObject param = new JSONObject();

        try {

            // Same key mapping as requestTagCompleteList, but with no time range and with status
            // sent as "is_complete".
            param.put("key_word", TagUtil.getTagNameNotContainsPound(tagName));
            param.put("count", page);
            param.put("task_id", boundary);
            param.put("is_complete", status);

        } catch (Exception e) {
            LogUtil.e(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData<List<TaskInternal>>(ErrCode.CODE_PARAM_ERROR);
        }

        // Same endpoint as requestTagCompleteList; the server tells the two requests apart only by
        // the fields in the body.
        String url = ServerConfig.getTaskUrl("/task/listbytag");

        Map<String, String> headers = HttpUtil.getHeaderList();
        UCJSONRequest request = new UCJSONRequest(url, param, headers);
        JSONObject jobject = ConnectionProxy.instance().sendCommonRequest(request);

        ReturnData<List<TaskInternal>> ret = new ReturnData<>();

        try {

            ret.setCode(jobject.getInt("code"));
            ret.setMessage(jobject.optString("msg"));
            ret.setRequestId(jobject.optString("request_id"));
            ret.setTimestamp(jobject.optLong("timestamp"));

            if (ret.isOK()) {

                // The response shape matches requestTagCompleteList: "data" is read directly as an
                // array of tasks.
                JSONArray dataArray = jobject.getJSONArray("data");

                ObjectMapper objectMapper = JacksonUtil.getJsonDeserializeMapper();
                JavaType javaType = objectMapper.getTypeFactory().constructParametricType(List.class, TaskInternal.class);
                List<TaskInternal> data = objectMapper.readValue(dataArray.toString(), javaType);

                ret.setData(data);
                LogUtil.i(TAG, "get complete list success, tag = %s, size: %d", tagName, data.size());

            } else {

                LogUtil.w(TAG, "get complete list failed, tag = %s, errCode = %d", tagName, ret.getCode());
            }


        } catch (Exception e) {

            LogUtil.e(TAG, "response parse exception: ",e);
            ret.setCode(ErrCode.CODE_JSON_PARSE_ERROR).setMessage(e.getMessage());
        }

        return ret;
    }

    // 获取指定项目下的已完成任务，指定时间范围的任务
    public ReturnData<List<TaskInternal>> requestCompleteList(long mfId, long startTime, long endTime, int page) {

        JSONObject param = new JSONObject();

        try {

            // Only the project id, time range and count are sent; there is no completion flag, and
            // the endpoint path alone selects completed tasks.
            param.put("mf_id", mfId);
            param.put("start_time", startTime);
            param.put("end_time", endTime);
            param.put("count", page);

        } catch (Exception e) {
            LogUtil.e(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData<List<TaskInternal>>(ErrCode.CODE_PARAM_ERROR);
        }

        String url = ServerConfig.getTaskUrl("/task/completelist");

        Map<String, String> headers = HttpUtil.getHeaderList();
        UCJSONRequest request = new UCJSONRequest(url, param, headers);
        JSONObject jobject = ConnectionProxy.instance().sendCommonRequest(request);

        ReturnData<List<TaskInternal>> ret = new ReturnData<>();

        try {

            ret.setCode(jobject.getInt("code"));
            ret.setMessage(jobject.optString("msg"));
            ret.setRequestId(jobject.optString("request_id"));
            ret.setTimestamp(jobject.optLong("timestamp"));

            if (ret.isOK()) {

                // Unlike the tag lists, "data" here is an object, and the tasks sit in its
                // "task_list" array.
                JSONObject dataObject = jobject.getJSONObject("data");
                JSONArray dataArray = dataObject.getJSONArray("task_list");

                ObjectMapper objectMapper = JacksonUtil.getJsonDeserializeMapper();
                JavaType javaType = objectMapper.getTypeFactory().constructParametricType(List.class, TaskInternal.class);
                List<TaskInternal> data = objectMapper.readValue(dataArray.toString(), javaType);

                ret.setData(data);
                LogUtil.i(TAG, "get complete list success, mfId = %d, size: %d", mfId, data.size());

            } else {

                LogUtil.w(TAG, "get complete list failed, mfId = %d, errCode = %d", mfId, ret.getCode());
            }


        } catch (Exception e) {

            LogUtil.e(TAG, "response parse exception: ",e);
            ret.setCode(ErrCode.CODE_JSON_PARSE_ERROR).setMessage(e.getMessage());
        }

        return ret;
    }

    // 根据任务 id 列表创建项目
    public ReturnData<ManifestInternal> requestCreateMfByTasks(String mfName, long[] userIds, long[] taskIdArr, boolean copyMemslist) {

        JSONObject param = new JSONObject();

        try {

            // The name, member ids and task ids make up the new project; the id arrays are
            // converted to JSON arrays through JSONUtil.
            param.put("mf_name", mfName);
            param.put("member_ids", JSONUtil.longArrayToJSONArray(userIds));
            param.put("task_ids", JSONUtil.longArrayToJSONArray(taskIdArr));

            // The boolean is sent as an integer flag: true becomes 1 and false becomes 0.
            param.put("is_copy_member", copyMemslist ? 1 : 0);

        } catch (Exception e) {
            LogUtil.e(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData<ManifestInternal>(ErrCode.CODE_PARAM_ERROR);
        }

        String url = ServerConfig.getTaskUrl("/mf/createbytasks");

        Map<String, String> headers = HttpUtil.getHeaderList();
        UCJSONRequest request = new UCJSONRequest(url, param, headers);
        JSONObject jobject = ConnectionProxy.instance().sendCommonRequest(request);

        ReturnData<ManifestInternal> ret = new ReturnData<>();

        try {

            ret.setCode(jobject.getInt("code"));
            ret.setMessage(jobject.optString("msg"));
            ret.setRequestId(jobject.optString("request_id"));
            ret.setTimestamp(jobject.optLong("timestamp"));

            if (ret.isOK()) {

                // On success "data" must contain "manifest" and "update_types"; if either is
                // missing, the call reports a parse error and no sync is scheduled.
                JSONObject data = jobject.getJSONObject("data");
                // The manifest object is converted to a string and bound directly to
                // ManifestInternal.
                ManifestInternal mf = JacksonUtil.getJsonDeserializeMapper().readValue(data.getJSONObject("manifest").toString(), ManifestInternal.class);

                // 更新类型
                JSONArray array = data.getJSONArray("update_types");
                // Each update type is narrowed from int to byte; values above 127 wrap, so 200
                // becomes -56.
                byte[] updateTypes = new byte[array.length()];
                for(int i = 0; i < array.length(); i++){
                    updateTypes[i] = (byte)array.getInt(i);
                }
                // The sync is scheduled before setData, and only after both the manifest and the
                // update types parse; a failure in the loop above skips it.
                SyncUtil.scheduleSyncDownSpecial(updateTypes);
                ret.setData(mf);
                // The logged size is the number of member ids passed in, not anything read from
                // the response.
                LogUtil.i(TAG, "requestCreateMfByTasks success, mfName = %s, size: %d", mfName, userIds.length);

            } else {

                LogUtil.w(TAG, "requestCreateMfByTasks failed, mfName = %s, errCode = %d", mfName, ret.getCode());
            }

        } catch (Exception e) {

            LogUtil.e(TAG, "response parse exception: ",e);
            ret.setCode(ErrCode.CODE_JSON_PARSE_ERROR).setMessage(e.getMessage());
        }

        return ret;
    }

    // 根据项目id，获取操作记录列表
    public ReturnData<List<TaskAction>> requestArchiveList(long mfId, long startTime, long endTime, int page) {

        JSONObject param = new JSONObject();

        try {

            // Same body shape as requestCompleteList: project id, time range and count.
            param.put("mf_id", mfId);
            param.put("start_time", startTime);
            param.put("end_time", endTime);
            param.put("count", page);

        } catch (Exception e) {
            LogUtil.e(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData<List<TaskAction>>(ErrCode.CODE_PARAM_ERROR);
        }

        String url = ServerConfig.getTaskUrl("/task/archivelist");

        Map<String, String> headers = HttpUtil.getHeaderList();
        UCJSONRequest request = new UCJSONRequest(url, param, headers);
        JSONObject jobject = ConnectionProxy.instance().sendCommonRequest(request);

        ReturnData<List<TaskAction>> ret = new ReturnData<>();

        try {

            ret.setCode(jobject.getInt("code"));
            ret.setMessage(jobject.optString("msg"));
            ret.setRequestId(jobject.optString("request_id"));
            ret.setTimestamp(jobject.optLong("timestamp"));

            if (ret.isOK()) {

                // "data" is an object, and the records come from its "action_list" array,
                // deserialized as TaskAction.
                JSONObject dataObject = jobject.getJSONObject("data");
                JSONArray dataArray = dataObject.getJSONArray("action_list");

                ObjectMapper objectMapper = JacksonUtil.getJsonDeserializeMapper();
                JavaType javaType = objectMapper.getTypeFactory().constructParametricType(List.class, TaskAction.class);
                List<TaskAction> data = objectMapper.readValue(dataArray.toString(), javaType);

                ret.setData(data);
                LogUtil.i(TAG, "get task action list success, mfId = %d, size: %d", mfId, data.size());

            } else {

                LogUtil.w(TAG, "get task action list failed, mfId = %d, errCode = %d", mfId, ret.getCode());
            }


        } catch (Exception e) {

            LogUtil.e(TAG, "response parse exception: ",e);
            ret.setCode(ErrCode.CODE_JSON_PARSE_ERROR).setMessage(e.getMessage());
        }

        return ret;
    }

    // 清空被删除的任务
    public ReturnData requestCleanRecycle(final long mfId) {

        JSONObject param = new JSONObject();

        try {

            // Only the project id is sent; the server clears that project's deleted tasks.
            param.put("mf_id", mfId);

        } catch (Exception e) {
            LogUtil.e(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData(ErrCode.CODE_PARAM_ERROR);
        }

        String url = ServerConfig.getTaskUrl("/task/recycle/clear");

        Map<String, String> headers = HttpUtil.getHeaderList();
        UCJSONRequest request = new UCJSONRequest(url, param, headers);
        JSONObject jobject = ConnectionProxy.instance().sendCommonRequest(request);

        // Uses raw ReturnData with no payload type, since this call reads only the envelope
        // fields.
        ReturnData ret = new ReturnData<Integer>();

        try {

            // No "data" is read, so success or failure is carried only by the code and message; a
            // null or code-less response still becomes a parse error.
            ret.setCode(jobject.getInt("code"));
            ret.setMessage(jobject.optString("msg"));
            ret.setRequestId(jobject.optString("request_id"));
            ret.setTimestamp(jobject.optLong("timestamp"));

        } catch (Exception e) {

            LogUtil.e(TAG, "response parse exception: ",e);
            ret.setCode(ErrCode.CODE_JSON_PARSE_ERROR).setMessage(e.getMessage());
        }

        return ret;
    }

    // 查询用户权限
    public ReturnData<List<UserPermission>> requestUserPermission(long[] uidArray) {

        JSONObject param = new JSONObject();

        try {

            // The user ids are sent as a JSON array under "user_ids".
            param.put("user_ids", JSONUtil.longArrayToJSONArray(uidArray));

        } catch (Exception e) {
            LogUtil.e(TAG, "wrap param to json failed: %s", e.getMessage());
            // Returns code 11 directly instead of an ErrCode constant; as in every other method,
            // no request is sent.
            return new ReturnData<List<UserPermission>>(11);
        }

        String url = ServerConfig.getTaskUrl("/user/permission");

        Map<String, String> headers = HttpUtil.getHeaderList();
        UCJSONRequest request = new UCJSONRequest(url, param, headers);
        JSONObject jobject = ConnectionProxy.instance().sendCommonRequest(request);

        ReturnData<List<UserPermission>> ret = new ReturnData<>();

        try {

            ret.setCode(jobject.getInt("code"));
            ret.setMessage(jobject.optString("msg"));
            ret.setRequestId(jobject.optString("request_id"));
            ret.setTimestamp(jobject.optLong("timestamp"));

            if (ret.isOK()) {

                // "data" is a bare array with permission entries for the ids that were sent.
                JSONArray dataArray = jobject.getJSONArray("data");

                ObjectMapper objectMapper = JacksonUtil.getJsonDeserializeMapper();
                JavaType javaType = objectMapper.getTypeFactory().constructParametricType(List.class, UserPermission.class);
                List<UserPermission> data = objectMapper.readValue(dataArray.toString(), javaType);
                ret.setData(data);
                // StrUtil.longArrayToStr renders the id array for the log line only; it has no
                // effect on the result.
                LogUtil.i(TAG, "get user permission list success, userIds: %s, size: %d", StrUtil.longArrayToStr(uidArray), data.size());

            } else {

                LogUtil.w(TAG, "get user permission list failed, userIds: %s, errCode: %d", StrUtil.longArrayToStr(uidArray), ret.getCode());
            }


        } catch (Exception e) {

            LogUtil.e(TAG, "response parse exception: ",e);
            // On a parse exception this method sets code 174 directly instead of using
            // ErrCode.CODE_JSON_PARSE_ERROR.
            ret.setCode(174).setMessage(e.getMessage());
        }

        return ret;
    }

    // 查询第三方 id 是否已经创建对应的项目
    public ReturnData<MfThirdStatus> requestMfThirdStatus(final long deptId, final long mfType) {

        JSONObject param = new JSONObject();

        try {

            // The deptId argument is sent as "third_id" and mfType as "third_type"; together they
            // form the external key the server looks up.
            param.put("third_id", deptId);
            param.put("third_type", mfType);

        } catch (Exception e) {
            LogUtil.e(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData<MfThirdStatus>(ErrCode.CODE_PARAM_ERROR);
        }

        String url = ServerConfig.getTaskUrl("/third/query");

        Map<String, String> headers = HttpUtil.getHeaderList();
        UCJSONRequest request = new UCJSONRequest(url, param, headers);
        JSONObject jobject = ConnectionProxy.instance().sendCommonRequest(request);

        ReturnData<MfThirdStatus> ret = new ReturnData<>();

        try {

            ret.setCode(jobject.getInt("code"));
            ret.setMessage(jobject.optString("msg"));
            ret.setRequestId(jobject.optString("request_id"));
            ret.setTimestamp(jobject.optLong("timestamp"));

            if (ret.isOK()) {

                // The whole "data" object binds to MfThirdStatus, so its fields follow that
                // class's Jackson mapping.
                JSONObject dataObject = jobject.getJSONObject("data");

                MfThirdStatus data = JacksonUtil.getJsonDeserializeMapper().readValue(dataObject.toString(), MfThirdStatus.class);
                ret.setData(data);

                LogUtil.i(TAG, "get mf third status success, thirdId: %d, thirdType: %d", deptId, mfType);

            } else {

                LogUtil.w(TAG, "get mf third status failed, thirdId: %s, thirdType: %d, errCode: %d", deptId, mfType, ret.getCode());
            }


        } catch (Exception e) {

            LogUtil.e(TAG, "response parse exception: ",e);
            ret.setCode(ErrCode.CODE_JSON_PARSE_ERROR).setMessage(e.getMessage());
        }

        return ret;
    }

    // 创建第三方 id 对应的项目
    public ReturnData<MfThirdCreateResult> requestMfThirdCreate(String mfName, long ownerId, long[] uidArray, final long deptId, final long mfType) {

        JSONObject param = new JSONObject();

        try {

            // Creates a project tied to the external id: ownerId is sent as "manager_id", and the
            // member ids go out as a JSON array.
            param.put("mf_name", mfName);
            param.put("manager_id", ownerId);
            param.put("member_ids", JSONUtil.longArrayToJSONArray(uidArray));
            param.put("third_id", deptId);
            param.put("third_type", mfType);

        } catch (Exception e) {
            LogUtil.e(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData<MfThirdCreateResult>(ErrCode.CODE_PARAM_ERROR);
        }

        String url = ServerConfig.getTaskUrl("/third/create");

        Map<String, String> headers = HttpUtil.getHeaderList();
        UCJSONRequest request = new UCJSONRequest(url, param, headers);
        JSONObject jobject = ConnectionProxy.instance().sendCommonRequest(request);

        ReturnData<MfThirdCreateResult> ret = new ReturnData<>();

        try {

            ret.setCode(jobject.getInt("code"));
            ret.setMessage(jobject.optString("msg"));
            ret.setRequestId(jobject.optString("request_id"));
            ret.setTimestamp(jobject.optLong("timestamp"));

            if (ret.isOK()) {

                // On success "data" must carry three parts, "manifest", "mf_mem_list" and
                // "mf_third"; if any one is missing or fails to bind, the whole result becomes a
                // parse error and no partial data is set.
                JSONObject dataObject = jobject.getJSONObject("data");

                // One mapper instance is reused for all three bindings below.
                ObjectMapper jsonDeserializeMapper = JacksonUtil.getJsonDeserializeMapper();

                // 1、项目基本信息
                ManifestInternal mf = jsonDeserializeMapper.readValue(dataObject.getJSONObject("manifest").toString(), ManifestInternal.class);

                // 2、项目成员信息
                JSONArray memArray = dataObject.getJSONArray("mf_mem_list");

                // A parametric type is needed again, because the member list binds to
                // List<MfMemInternal>.
                JavaType javaType = jsonDeserializeMapper.getTypeFactory().constructParametricType(List.class, MfMemInternal.class);
                List<MfMemInternal> memList =  jsonDeserializeMapper.readValue(memArray.toString(), javaType);

                // 3、third id, project id的关联信息
                MfThirdInternal mfThird = jsonDeserializeMapper.readValue(dataObject.getJSONObject("mf_third").toString(), MfThirdInternal.class);

                // The three parsed parts are combined into one MfThirdCreateResult only after all
                // of them succeed.
                ret.setData( new MfThirdCreateResult(mf, memList, mfThird) );
                LogUtil.i(TAG, "create mf third success, thirdId: %d, thirdType: %d", deptId, mfType);

            } else {

                LogUtil.w(TAG, "create mf third failed, thirdId: %s, thirdType: %d, errCode: %d", deptId, mfType, ret.getCode());
            }


        } catch (Exception e) {

            // As in the other methods, any exception from the null check through binding is
            // logged, and the code is replaced with the parse-error code.
            LogUtil.e(TAG, "response parse exception: ",e );
            ret.setCode(ErrCode.CODE_JSON_PARSE_ERROR).setMessage(e.getMessage());
        }

        return ret;
    }
}
