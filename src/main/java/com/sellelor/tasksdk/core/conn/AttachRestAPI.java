/*
 * Wraps three task-attachment endpoints (list, info and delete) as blocking calls. Each call
 * builds a JSON body, sends it with fresh headers through ConnectionProxy, and turns the JSON
 * reply into a ReturnData. Every method follows the same order. If wrapping the parameters fails,
 * it returns CODE_PARAM_ERROR before any network call. Otherwise it copies the reply's code, msg,
 * request_id and timestamp first, and reads data only when isOK() holds. Any exception while
 * reading the reply replaces the code with CODE_JSON_PARSE_ERROR and the exception message.
 */
package com.sellelor.tasksdk.core.conn;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sellelor.base.log.LogUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.config.ServerConfig;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.entity.Attach;
import com.sellelor.tasksdk.core.entity.internal.AttachInternal;
import com.sellelor.tasksdk.net.UCJSONRequest;
import com.sellelor.tasksdk.util.HttpUtil;
import com.sellelor.tasksdk.util.JacksonUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task REST API for Attach
 */
public class AttachRestAPI {
    private static final String TAG = "AttachRestAPI";

    /**
     * Private so that instance() is the only way to obtain an object of this class.
     */
    private AttachRestAPI() {
    }

    public static AttachRestAPI instance() {
        return InstanceHolder.instance;
    }

    /**
     * 获取任务附件列表
     */
    public ReturnData<List<AttachInternal>> requestFileList(long taskId, int page, int count) {
        // task_id, page and count are forwarded exactly as given; no range check is done here, so
        // zero or negative page and count values reach the server unchanged.
        JSONObject param = new JSONObject();
        try {
            param.put("task_id", taskId);
            param.put("page", page);
            param.put("count", count);
        } catch (JSONException e) {
            LogUtil.e(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData<>(ErrCode.CODE_PARAM_ERROR);
        }

        final String url = ServerConfig.getTaskUrl("/file/list");
        // Headers are fetched on every call rather than cached, so each request carries whatever
        // HttpUtil returns at that moment.
        Map<String, String> headers = HttpUtil.getHeaderList();
        UCJSONRequest request = new UCJSONRequest(url, param, headers);
        // Going through ConnectionProxy means a session-timeout reply gets one relogin and resend
        // before this method sees the response.
        JSONObject response = ConnectionProxy.instance().sendCommonRequest(request);

        ReturnData<List<AttachInternal>> returnData = new ReturnData<>();
        try {
            // getInt throws if code is missing or not numeric, and the catch below turns that into
            // CODE_JSON_PARSE_ERROR. msg, request_id and timestamp use opt* accessors, so when
            // they are absent they become empty or zero instead.
            returnData.setCode(response.getInt("code"));
            returnData.setMessage(response.optString("msg"));
            returnData.setRequestId(response.optString("request_id"));
            returnData.setTimestamp(response.optLong("timestamp"));
            if (returnData.isOK()) {
                // On success, data must be a JSON array; a missing or non-array data field throws,
                // and the result ends as a parse error with no list set.
                JSONArray data_array = response.getJSONArray("data");
                ObjectMapper objectMapper = JacksonUtil.getJsonDeserializeMapper();
                // Builds the List<AttachInternal> type at runtime, because a generic list type
                // cannot be passed as a class literal. The array is then reserialized to a string
                // and read back by Jackson.
                JavaType listType = objectMapper.getTypeFactory().constructParametricType(List.class, AttachInternal.class);
                List<AttachInternal> fileList = objectMapper.readValue(data_array.toString(), listType);
                returnData.setData(fileList);
                LogUtil.i(TAG, "get file list success, size: %d", fileList.size());
            } else {
                LogUtil.w(TAG, "get file list failed, errCode = %d", returnData.getCode());
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "response parse exception: ", e);
            // Overwrites the server code already set, so a reply with an OK code but malformed
            // data is reported as a parse error.
            returnData.setCode(ErrCode.CODE_JSON_PARSE_ERROR).setMessage(e.getMessage());
        }

        return returnData;
    }

    /**
     * 获取附件详情
     *
     * @param fileId 文件Id
     * @param taskId 任务Id
     */
    public ReturnData<Attach> requestFileInfo(long fileId, long taskId) {
        JSONObject param = new JSONObject();
        try {
            param.put("task_id", taskId);
            param.put("file_id", fileId);
        } catch (JSONException e) {
            LogUtil.e(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData<>(ErrCode.CODE_PARAM_ERROR);
        }

        final String url = ServerConfig.getTaskUrl("/file/info");
        Map<String, String> headers = HttpUtil.getHeaderList();
        UCJSONRequest request = new UCJSONRequest(url, param, headers);
        JSONObject response = ConnectionProxy.instance().sendCommonRequest(request);

        ReturnData<Attach> returnData = new ReturnData<>();
        try {
            returnData.setCode(response.getInt("code"));
            returnData.setMessage(response.optString("msg"));
            returnData.setRequestId(response.optString("request_id"));
            returnData.setTimestamp(response.optLong("timestamp"));
            if (returnData.isOK()) {
                // The info endpoint answers with an array even for a single file; only the first
                // element is kept, read as AttachInternal and returned as the Attach.
                JSONArray data_array = response.getJSONArray("data");
                ObjectMapper objectMapper = JacksonUtil.getJsonDeserializeMapper();
                JavaType listType = objectMapper.getTypeFactory().constructParametricType(List.class, AttachInternal.class);
                List<AttachInternal> fileList = objectMapper.readValue(data_array.toString(), listType);
                // An empty array leaves data unset while the code stays OK, so a caller can get a
                // successful result that holds no Attach.
                if (!fileList.isEmpty()) {
                    returnData.setData(fileList.get(0));
                }
            } else {
                LogUtil.w(TAG, "request file failed, errCode = %d", returnData.getCode());
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "response parse exception: ", e);
            returnData.setCode(ErrCode.CODE_JSON_PARSE_ERROR).setMessage(e.getMessage());
        }

        return returnData;
    }

    /**
     * 删除附件
     *
     * @param fileId    文件id
     * @param taskId    任务id
     * @param isSendMsg 是否发消息
     */
    public ReturnData requestDeleteFile(long fileId, long taskId, boolean isSendMsg) {
        JSONObject param = new JSONObject();
        try {
            param.put("task_id", taskId);
            param.put("file_id", fileId);
            // The flag goes over the wire as a number; for example, true becomes is_send_msg: 1
            // and false becomes is_send_msg: 0.
            param.put("is_send_msg", isSendMsg ? 1 : 0);
        } catch (JSONException e) {
            LogUtil.e(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData<>(ErrCode.CODE_PARAM_ERROR);
        }

        final String url = ServerConfig.getTaskUrl("/file/del");
        Map<String, String> headers = HttpUtil.getHeaderList();
        UCJSONRequest request = new UCJSONRequest(url, param, headers);
        JSONObject response = ConnectionProxy.instance().sendCommonRequest(request);

        ReturnData returnData = new ReturnData<>();
        try {
            returnData.setCode(response.getInt("code"));
            returnData.setMessage(response.optString("msg"));
            returnData.setRequestId(response.optString("request_id"));
            returnData.setTimestamp(response.optLong("timestamp"));
            // Delete reads no payload; the result carries only the code, message, request id and
            // timestamp.
            if (!returnData.isOK()) {
                LogUtil.w(TAG, "delete file failed, errCode = %d", returnData.getCode());
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "response parse exception: ", e);
            returnData.setCode(ErrCode.CODE_JSON_PARSE_ERROR).setMessage(e.getMessage());
        }

        return returnData;
    }

    /**
     * Use Initialization Holder to implement lazy initialization
     */
    private static class InstanceHolder {
        /**
         * Created on the first call to instance(), because the JVM initializes this holder class
         * only then; class initialization also guarantees the object is built once across threads.
         */
        private static final AttachRestAPI instance = new AttachRestAPI();
    }

}
