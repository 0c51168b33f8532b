/*
 * Uploads locally changed notification messages to the server and applies the server's per-message
 * answers. syncMessages loops: it first takes ids from the delivered queue, otherwise pages
 * unsynced rows out of the notify table by update time, and hands each batch to syncData. syncData
 * parks the batch in the sending queue and posts it through requestSyncToServer to "/msg/send". It
 * then routes each answer to the success or failure handler, or reports every message as failed
 * when the whole request fails, and clears the sending queue afterwards. Both handlers find the
 * local message with getNotifyByOldDataId, which checks the sending queue before the database, and
 * report through the notify listener.
 */
package com.sellelor.tasksdk.core.service.impl;

import android.content.ContentValues;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.config.LocalConfig;
import com.sellelor.tasksdk.common.config.ServerConfig;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.common.constants.MsgConstants;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.conn.ConnectionProxy;
import com.sellelor.tasksdk.core.data.DBManager;
import com.sellelor.tasksdk.core.data.NotifyDAO;
import com.sellelor.tasksdk.core.entity.content.FileContent;
import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.core.entity.internal.SyncMsgResponse;
import com.sellelor.tasksdk.net.UCJSONRequest;
import com.sellelor.tasksdk.util.HttpUtil;
import com.sellelor.tasksdk.util.JacksonUtil;
import com.sellelor.tasksdk.util.SyncUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 任务消息上传服务
 */
public class SyncMsgService {
    private static final String TAG = SyncMsgService.class.getSimpleName();

    private static class InstanceHolder {
        private static SyncMsgService instance = new SyncMsgService();
    }

    private SyncMsgService() {
    }

    protected static SyncMsgService getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The loop ends only through the database branch: a failed unsynced query returns its error,
     * and an empty one returns success. The result of syncData is not checked, so a failed batch
     * does not stop the loop.
     */
    protected ReturnData syncMessages() {
        LogUtil.i(TAG, "start sync data to server");

        // 未同步数据的查询起始时间
        long startTime = 0;
        while (true) {
            // 先发送deliver消息队列的数据
            ReturnData<List<NotifyInternal>> returnData = queryDeliverdData();
            // Delivered ids take priority, and the database is queried only when the queue is
            // empty or its lookup fails. startTime moves only on database pages, to the update
            // time of the page's last row, so the next page continues after it.
            if (!returnData.isOK() || returnData.getData().isEmpty()) {
                // 发送未同步的操作数据
                returnData = queryUnSyncData(startTime, LocalConfig.SYNC_MSG_PAGE_COUNT);
                if (!returnData.isOK()) {
                    return returnData;
                }
                // 全部同步完成
                if (returnData.getData().size() <= 0) {
                    // 成功同步
                    return new ReturnData<>(ErrCode.CODE_SUCCESS).setMessage("no data need to sync");
                }
                startTime = returnData.getTimestamp();
            }
            // 发送同步请求
            syncData(returnData.getData());
        }
    }

    /**
     * The batch goes into the sending queue before the request so that the response handlers can
     * find each message there by its old id instead of querying the database.
     */
    private ReturnData<Integer> syncData(List<NotifyInternal> dataList) {
        ReturnData<Integer> syncReturnData = new ReturnData<>();
        // 将发送的消息放入到发送队列
        ServiceFactory.instance().getMsgQueue().putSendingQueue(dataList);
        // 将需要同步的数据构造成json数组发送
        ReturnData<List<SyncMsgResponse>> returnData = requestSyncToServer(SyncUtil.toMsgJobList(dataList));
        // A failed request reports every message in the batch to the listener with code -1. A
        // successful one yields the success and failure counts.
        if (!returnData.isOK()) {
            handleSyncFailedResponse(returnData.getCode(), dataList);
            syncReturnData.setCode(returnData.getCode());
        } else {
            // 处理返回数据
            syncReturnData = handleSyncResponse(returnData.getData());
        }
        // 发送完毕后清空发送消息队列
        ServiceFactory.instance().getMsgQueue().clearSendingQueue();
        // The sending queue is cleared on both paths, so messages the handlers did not pull are
        // not kept for the next batch.
        return syncReturnData;
    }

    /**
     * 查询未同步的数据
     */
    private ReturnData<List<NotifyInternal>> queryUnSyncData(long startTime, int count) {
        ReturnData<List<NotifyInternal>> returnData = DBManager.instance().getNotifyDAO().getUnSyncedList(startTime, count);
        if (!returnData.isOK()) {
            return returnData;
        }
        // 获取结束时间
        List<NotifyInternal> list = returnData.getData();
        // The last row's update time becomes the result timestamp, which syncMessages uses as the
        // next start. An empty page gives 0.
        returnData.setTimestamp(!list.isEmpty() ? list.get(list.size() - 1).getUpdateTime() : 0);
        return returnData;
    }

    /**
     * 查询已deliver数据
     */
    private ReturnData<List<NotifyInternal>> queryDeliverdData() {
        // 先看deliver消息队列中是否有需要同步的数据
        List<String> dataIds = ServiceFactory.instance().getMsgQueue().pullDeliveredMessage(10);
        // At most 10 ids are pulled per call. An empty pull returns CODE_LOCAL_DATA_EMPTY, which
        // syncMessages treats as not OK before falling back to the database query.
        if (TxtUtil.isEmpty(dataIds)) {
            return new ReturnData<>(ErrCode.CODE_LOCAL_DATA_EMPTY);
        }
        // 根据老数据的id查询deliver的数据
        return DBManager.instance().getNotifyDAO().queryUnSyncedList(dataIds);
    }

    /**
     * 同步数据
     */
    private ReturnData<List<SyncMsgResponse>> requestSyncToServer(JSONArray jsonArray) {
        // The body is one object whose data_list holds the batch built by SyncUtil.toMsgJobList.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("data_list", jsonArray);
        } catch (JSONException e) {
            LogUtil.e(TAG, "sync request json exception: ", e);
            return new ReturnData<>(ErrCode.CODE_PARAM_ERROR);
        }

        // 同步请求
        String url = ServerConfig.getTaskUrl("/msg/send");
        Map<String, String> headers = HttpUtil.getHeaderList();
        UCJSONRequest request = new UCJSONRequest(url, jsonObject, headers);
        JSONObject response = ConnectionProxy.instance().sendCommonRequest(request);

        ReturnData<List<SyncMsgResponse>> returnData = new ReturnData<>();
        try {
            // The message, request id and timestamp are read only on success. The data field is
            // read as text and deserialized into List<SyncMsgResponse>. Any exception, including a
            // missing code, becomes CODE_JSON_PARSE_ERROR.
            returnData.setCode(response.getInt("code"));
            if (returnData.isOK()) {
                returnData.setMessage(response.optString("msg"));
                returnData.setRequestId(response.optString("request_id"));
                returnData.setTimestamp(response.optLong("timestamp"));
                ObjectMapper jsonDeserializeMapper = JacksonUtil.getJsonDeserializeMapper();
                TypeFactory typeFactory = jsonDeserializeMapper.getTypeFactory();
                JavaType javaType = typeFactory.constructParametricType(List.class, SyncMsgResponse.class);
                List<SyncMsgResponse> respList = jsonDeserializeMapper.readValue(response.optString("data"), javaType);

                returnData.setData(respList);
                LogUtil.i(TAG, "sync to server result, response size:%d", respList.size());
            } else {
                LogUtil.w(TAG, "sync to server failed, errCode = %d", returnData.getCode());
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "response parse exception: ", e);
            returnData.setCode(ErrCode.CODE_JSON_PARSE_ERROR).setMessage(e.getMessage());
        }
        return returnData;
    }

    /**
     * 处理同步结果
     */
    private ReturnData<Integer> handleSyncResponse(List<SyncMsgResponse> list) {
        // Each answer is counted as a success or a failure after its handler runs, and a null list
        // gives CODE_PARAM_ERROR. For example, three answers with one failure give multi data {2,
        // 1}.
        int successCount = 0, failCount = 0;
        ReturnData<Integer> syncReturnData = new ReturnData<Integer>();

        if(list == null){
            syncReturnData.setCode(ErrCode.CODE_PARAM_ERROR);
            return syncReturnData;
        }
        for(SyncMsgResponse response: list) {
            if (response.isSuccess()) {
                handleSyncSuccessResponse(response);
                ++ successCount;
                continue;
            }
            handleSyncFailureResponse(response);
            ++ failCount;
        }
        syncReturnData.setCode(ErrCode.CODE_SUCCESS).setMultiData(new Integer[]{successCount, failCount});
        return syncReturnData;
    }

    /**
     * 成功的情形下进行处理
     */
    private void handleSyncSuccessResponse(SyncMsgResponse response) {
        // A message found in neither the queue nor the database is only logged. For file messages,
        // the server's contentId is written into the file content as fileId and data_content is
        // stored first. A failed write there is logged and processing continues.
        NotifyDAO dao = DBManager.instance().getNotifyDAO();
        // 1.这里默认为sendingQueue中找，找不到再去数据库查
        NotifyInternal msg = getNotifyByOldDataId(response.oldDataId);
        if (msg == null) {
            LogUtil.w(TAG, "not found msg by oldDataId = %s", response);
            return;
        }
        // 2.对附件消息处理
        if (response.msgType == MsgConstants.MSG_TYPE_FILE) {
            FileContent fileContent = (FileContent) msg.getContent();
            fileContent.fileId = response.contentId;
            msg.dataContent = fileContent.toJson();
            // 更新fileId
            ContentValues values = new ContentValues();
            values.put("data_content", msg.dataContent);
            ReturnData result = dao.update(msg.uid, values);
            if (!result.isOK()) {
                LogUtil.e(TAG, "update fileMsg.dataContent failed, uid: %s, fileId: %d", msg.uid, response.contentId);
            }
        }
        // 3.更新dataId, state, sync_state, action_type
        msg.internalId = response.dataId;
        msg.msgState = 2;

        // 4.更新数据库
        ContentValues values = new ContentValues();
        values.put("msg_state", msg.msgState);
        values.put("internal_id", msg.internalId);
        values.put("sync_state", Constants.DATA_SYNC_OVER);
        values.put("action_type", 0);

        ReturnData result = dao.update(msg.uid, values, false);
        if(!result.isOK()) {
            LogUtil.e(TAG, "update msg.id/sync_state/state failed, uid: %s, resp: %s", msg.uid, response);
        }

        // 5.触发更新事件回调
        ServiceFactory.instance().getNotifyListener().onNotifySend(0, new ReturnData(result.getCode(), msg));
    }

    /**
     * 同步响应失败时的处理
     */
    private void handleSyncFailureResponse(SyncMsgResponse response) {
        // Only the listener is notified, with the server's per-message code. The local row is not
        // changed here.
        int code = response.code;
        LogUtil.w(TAG, "failed msg send response: %s", response);
        // 1. 查询失败的消息
        NotifyInternal msg = getNotifyByOldDataId(response.oldDataId);
        if (msg == null) {
            LogUtil.w(TAG, "not found msg in sendingQueue for resp: %s", response);
        } else {
            // 2. 触发更新失败事件
            ServiceFactory.instance().getNotifyListener().onNotifySend(0, new ReturnData<>(response.code, msg));
        }
    }

    /**
     * 发送失败时的处理
     */
    private void handleSyncFailedResponse(int errCode, List<NotifyInternal> list) {
        // Called when the whole request failed, and an empty list does nothing. Each message gets
        // its task uid filled when the task lookup succeeds, and is reported with code -1 and the
        // request's error code.
        if (TxtUtil.isEmpty(list)) {
            return;
        }
        for (NotifyInternal om: list) {
            ReturnData<String> taskUidData = DBManager.instance().getTaskDAO().queryUidByInternalId(om.internalTaskId);
            if (taskUidData.isOK()) {
                om.taskUid = taskUidData.getData();
            } else {
                LogUtil.w(TAG, "not found taskUid by internalId: %d", om.internalTaskId);
            }
            ServiceFactory.instance().getNotifyListener().onNotifySend(-1, new ReturnData<>(errCode, om));
        }
    }

    /**
     * 通过oldDataId查询通知
     */
    private NotifyInternal getNotifyByOldDataId(long oldDataId) {
        // The sending queue is checked first, with the database as fallback, and null is returned
        // only when neither has the message. The task uid is filled on the found message when the
        // task lookup succeeds; otherwise only a warning is logged.
        NotifyInternal notifyInternal;
        NotifyDAO dao = DBManager.instance().getNotifyDAO();

        // 从发送消息队列中获取对应的notify
        notifyInternal = ServiceFactory.instance().getMsgQueue().pullSendingQueue(oldDataId);
        if (notifyInternal == null) {
            LogUtil.w(TAG, "not found msg in sendingQueue for oldDataId: %d", oldDataId);
            ReturnData<NotifyInternal> returnData = dao.querySingle(oldDataId);
            if (!returnData.isOK()) {
                return null;
            }
            notifyInternal = returnData.getData();
        }
        ReturnData<String> taskUidData = DBManager.instance().getTaskDAO().queryUidByInternalId(notifyInternal.internalTaskId);
        if (taskUidData.isOK()) {
            notifyInternal.taskUid = taskUidData.getData();
        } else {
            LogUtil.w(TAG, "not found taskUid by internalId: %d", notifyInternal.internalTaskId);
        }

        return notifyInternal;
    }
}
