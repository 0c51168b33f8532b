/*
 * Fetches the events of a task within a time window from the /event/list endpoint and returns them
 * together with a total count. The method packs all filter arguments into a JSON body and sends it
 * through ConnectionProxy. On success it reads data.event_list into EventBean objects with Jackson
 * and reads data.total as the count, storing both through setMultiData. A failure to build the
 * body gives CODE_PARAM_ERROR, and a failure to read the reply gives CODE_JSON_PARSE_ERROR.
 */
package com.sellelor.tasksdk.core.conn;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sellelor.base.log.LogUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.config.ServerConfig;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.entity.EventBean;
import com.sellelor.tasksdk.net.UCJSONRequest;
import com.sellelor.tasksdk.util.HttpUtil;
import com.sellelor.tasksdk.util.JacksonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task REST API for Calendar
 */
public class CalendarRestAPI {

    private static final String TAG = "CalendarRestAPI";

    private CalendarRestAPI() {
    }

    public static CalendarRestAPI instance() {
        return InstanceHolder.instance;
    }

    /**
     * 请求获取一定时间范围内的任务事件列表
     *
     * @param taskId               任务Id
     * @param startTime            开始时间
     * @param endTime              结束时间
     * @param count                最大返回数量
     * @param eventIdFilter        事件Id过滤
     * @param reverse              是否逆序
     * @param strict               严格模式
     * @param endTimeDeadline      结束时间截止
     * @param queryTotalCount      是否需要查询总个数
     */
     public ReturnData requestEventList(long taskId, long startTime, long endTime, int count,
                                       long eventIdFilter, boolean reverse, boolean strict,
                                       long endTimeDeadline, boolean queryTotalCount) {
        JSONObject param = new JSONObject();
        try {
            param.put("task_id", taskId);
            param.put("start_time", startTime);
            param.put("end_time", endTime);
            // All numeric arguments, including eventIdFilter and endTimeDeadline, are forwarded
            // without checks, so zero or negative values reach the server unchanged.
            param.put("event_id_filter", eventIdFilter);
            param.put("count", count);
            // Booleans are sent as 1 or 0; for example, reverse=true with strict=false becomes
            // reverse: 1, strict: 0, and query_total_count follows the same rule.
            param.put("reverse", (reverse ? 1 : 0));
            param.put("strict", (strict ? 1 : 0));
            param.put("end_time_deadline", endTimeDeadline);
            param.put("query_total_count", queryTotalCount ? 1 : 0);
        } catch (JSONException e) {
            LogUtil.e(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData<>(ErrCode.CODE_PARAM_ERROR);
        }

        final String url = ServerConfig.getTaskUrl("/event/list");
        Map<String, String> headers = HttpUtil.getHeaderList();
        UCJSONRequest request = new UCJSONRequest(url, param, headers);
        JSONObject response = ConnectionProxy.instance().sendCommonRequest(request);

        // Declared with a raw type; the payload is stored through setMultiData as a list plus a
        // total, not through a typed setData.
        ReturnData returnData = new ReturnData<>();
        try {
            returnData.setCode(response.getInt("code"));
            returnData.setMessage(response.optString("msg"));
            returnData.setRequestId(response.optString("request_id"));
            returnData.setTimestamp(response.optLong("timestamp"));
            if (returnData.isOK()) {
                // data must be an object here; if it is absent, getJSONObject throws and the
                // result becomes CODE_JSON_PARSE_ERROR. total defaults to 0 when missing.
                JSONObject data_obj = response.getJSONObject("data");
                int totalCount = data_obj.optInt("total");
                JSONArray event_list = data_obj.optJSONArray("event_list");
                // A missing event_list, or one that is not an array, returns early with an empty
                // list and a total of 0, discarding any total the server sent. For example, total
                // 5 with no event_list still yields 0.
                if (event_list == null) {
                    return returnData.setMultiData(new ArrayList<EventBean>(0), 0);
                }
                ObjectMapper objectMapper = JacksonUtil.getJsonDeserializeMapper();
                JavaType listType = objectMapper.getTypeFactory().constructParametricType(List.class, EventBean.class);
                List<EventBean> eventList = objectMapper.readValue(event_list.toString(), listType);
                // totalCount comes from the reply's total field and is independent of
                // eventList.size(), so the two numbers need not match.
                returnData.setMultiData(eventList, totalCount);
                LogUtil.i(TAG, "get event list success, size: %d, totalCount: %d", eventList.size(), totalCount);
            } else {
                LogUtil.w(TAG, "get event list failed, errCode = %d", returnData.getCode());
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "response parse exception: ", e);
            // Replaces the server code, so a reply with an OK code but malformed events is
            // reported as a parse error.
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
         * only then.
         */
        private static final CalendarRestAPI instance = new CalendarRestAPI();
    }
}
