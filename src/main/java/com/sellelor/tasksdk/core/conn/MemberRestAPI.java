/*
 * Requests contact profiles for members in one of two ways: by explicit ids, or as a paged sync of
 * the changes since a timestamp. Either way, the server's data array is mapped into Member objects
 * with Jackson. Both methods build a request body, send it with current headers through
 * ConnectionProxy, and copy code, msg, request_id and timestamp into a ReturnData. They read data
 * only when the result is OK. Failures while reading the reply, including a missing code or a
 * non-array data field, become CODE_JSON_PARSE_ERROR.
 */
package com.sellelor.tasksdk.core.conn;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.JSONUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.config.ServerConfig;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.net.UCJSONRequest;
import com.sellelor.tasksdk.util.HttpUtil;
import com.sellelor.tasksdk.util.JacksonUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Task REST API for Member
 */
public class MemberRestAPI {

    private final static String TAG = "MemberRestAPI";

    private MemberRestAPI() {
    }

    public static MemberRestAPI instance() {
        return InstanceHolder.instance;
    }

    public ReturnData<List<Member>> requestMemberList(long[] contacterIds) {
        // Unlike the other calls, the body is a bare JSON array of ids with no wrapping object;
        // for example, ids {12, 34} are sent as [12,34]. Because of this, the method has no
        // CODE_PARAM_ERROR path.
        JSONArray param = JSONUtil.longArrayToJSONArray(contacterIds);

        final String url = ServerConfig.getTaskUrl("/contacter/profile");
        Map<String, String> headers = HttpUtil.getHeaderList();
        UCJSONRequest request = new UCJSONRequest(url, param, headers);
        // Goes through ConnectionProxy, so a session timeout gets a relogin and resend.
        JSONObject response = ConnectionProxy.instance().sendCommonRequest(request);

        ReturnData<List<Member>> returnData = new ReturnData<>();
        try {
            returnData.setCode(response.getInt("code"));
            returnData.setMessage(response.optString("msg"));
            returnData.setRequestId(response.optString("request_id"));
            returnData.setTimestamp(response.optLong("timestamp"));
            if (returnData.isOK()) {
                // data must be an array; if it is absent or of another type, getJSONArray throws
                // and the code becomes CODE_JSON_PARSE_ERROR.
                JSONArray data_array = response.getJSONArray("data");
                ObjectMapper objectMapper = JacksonUtil.getJsonDeserializeMapper();
                // The generic List<Member> type is built at runtime for Jackson, which reads the
                // array back from its string form.
                JavaType listType = objectMapper.getTypeFactory().constructParametricType(List.class, Member.class);
                List<Member> memberList = objectMapper.readValue(data_array.toString(), listType);
                returnData.setData(memberList);
                LogUtil.i(TAG, "get member list success, size: %d", memberList.size());
            } else {
                LogUtil.w(TAG, "get member list failed, errCode = %d", returnData.getCode());
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "response parse exception: ", e);
            // Overwrites any OK code already set, so a partly parsed reply is reported as a
            // failure with no member list.
            returnData.setCode(ErrCode.CODE_JSON_PARSE_ERROR).setMessage(e.getMessage());
        }

        return returnData;
    }

    /**
     * Fetches, one page at a time, the members changed since lastSyncTime. Like
     * requestMemberList, this goes through ConnectionProxy and so gets the relogin retry.
     */
    public ReturnData<List<Member>> requestSyncMemberList(long lastSyncTime, int page, int count) {
        JSONObject param = new JSONObject();
        try {
            // lastSyncTime, page and count are forwarded as given; this method does no range
            // checks.
            param.put("last_sync_time", lastSyncTime);
            param.put("page", page);
            param.put("count", count);
        } catch (Exception e) {
            LogUtil.e(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData<>(ErrCode.CODE_PARAM_ERROR);
        }

        final String url = ServerConfig.getTaskUrl("/contacter/list");
        Map<String, String> headers = HttpUtil.getHeaderList();
        UCJSONRequest request = new UCJSONRequest(url, param, headers);
        JSONObject response = ConnectionProxy.instance().sendCommonRequest(request);

        ReturnData<List<Member>> returnData = new ReturnData<>();
        try {
            returnData.setCode(response.getInt("code"));
            returnData.setMessage(response.optString("msg"));
            returnData.setRequestId(response.optString("request_id"));
            returnData.setTimestamp(response.optLong("timestamp"));
            if (returnData.isOK()) {
                // Parsing matches requestMemberList, including the same log messages, so the log
                // lines alone do not tell the two calls apart.
                JSONArray data_array = response.getJSONArray("data");
                ObjectMapper objectMapper = JacksonUtil.getJsonDeserializeMapper();
                JavaType listType = objectMapper.getTypeFactory().constructParametricType(List.class, Member.class);
                List<Member> memberList = objectMapper.readValue(data_array.toString(), listType);
                returnData.setData(memberList);
                LogUtil.i(TAG, "get member list success, size: %d", memberList.size());
            } else {
                LogUtil.w(TAG, "get member list failed, errCode = %d", returnData.getCode());
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "response parse exception: ", e);
            // Overwrites the server code, so an OK reply whose data cannot be mapped to Member
            // objects is reported as a parse error.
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
        private static final MemberRestAPI instance = new MemberRestAPI();
    }
}
