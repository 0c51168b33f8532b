/*
 * Pulls server-side changes into the local database one data type at a time, in the order given by
 * Constants.SYNC_ORDER or by the caller. syncAllData can reset every stored sync time, then
 * syncByTypes calls doSync for each type. doSync pages through requestSyncFromServer, which posts
 * to the "/mf/sync" endpoint and has parseJsonData turn the returned array into entity objects
 * through Jackson. Each saved page raises processSyncDownSingleEvent, and after all pages
 * processSyncDownEvent is raised once. Progress is kept per type as a last-sync time in the user
 * preferences, which is written only after every page of that type has succeeded.
 */
package com.sellelor.tasksdk.core.service.impl;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sellelor.base.local.PreferenceMgr;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DateUtil;
import com.sellelor.base.util.StrUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.SystemInit;
import com.sellelor.tasksdk.common.config.LocalConfig;
import com.sellelor.tasksdk.common.config.ServerConfig;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.conn.ConnectionProxy;
import com.sellelor.tasksdk.core.data.DBManager;
import com.sellelor.tasksdk.core.entity.internal.Internal;
import com.sellelor.tasksdk.core.entity.internal.MfMemInternal;
import com.sellelor.tasksdk.core.entity.internal.MfThirdInternal;
import com.sellelor.tasksdk.net.UCJSONRequest;
import com.sellelor.tasksdk.util.HttpUtil;
import com.sellelor.tasksdk.util.JacksonUtil;
import com.sellelor.tasksdk.util.SyncUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description: 任务同步下来服务
 */
public class SyncDownService {
    private static final String TAG = SyncDownService.class.getSimpleName();
    private static final byte[] SYNC_ORDER = Constants.SYNC_ORDER;

    private static class InstanceHolder {
        private static SyncDownService instance = new SyncDownService();
    }

    private SyncDownService() {
    }

    protected static SyncDownService getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * When a re-init is required, every type's last sync time is set to 0, so doSync sees
     * startTime <= 0 and requests each type as a first sync from the beginning.
     */
    protected ReturnData<Integer> syncAllData() {
        if (SystemInit.needReInitData()) {
            LogUtil.i(TAG, "need reinit data, clear syncTime for all datatype");
            PreferenceMgr userPref = CacheManager.instance().getUserPref();
            for (byte type: SYNC_ORDER) {
                SyncUtil.setLastSyncTime(userPref, type, 0);
            }
        }
        LogUtil.i(TAG, "start sync data from server");
        // 执行串行同步
        return syncByTypes(SYNC_ORDER);
    }
    
    /**
     * 依次同步所有数据
     */
    protected ReturnData<Integer> syncByTypes(byte[] syncTypes) {
        // Types are synced strictly one after another. A failed type is only logged and skipped,
        // so the call still returns CODE_SUCCESS with the sum of the types that worked. A null or
        // empty array returns CODE_PARAM_ERROR without sending any request.
        int totalSyncData = 0;
        long start = DateUtil.getCurrentTimeMillis();
        if (syncTypes != null && syncTypes.length > 0) {
            LogUtil.i(TAG, "start sync data from server:%s", StrUtil.bytesToHexString(syncTypes));
            for (byte msgType: syncTypes) {
                ReturnData<Integer> returnData = doSync(msgType);
                if (!returnData.isOK()) {
                    LogUtil.w(TAG, "msgType of %d sync failed", msgType);
                } else {
                    totalSyncData += returnData.getData();
                }
            }
            LogUtil.i(TAG, "sync data from server success, use time: %d ms", DateUtil.getCurrentTimeMillis() - start);
            return new ReturnData<>(ErrCode.CODE_SUCCESS, totalSyncData);
        }
        LogUtil.w(TAG, "invalid param of syncTypes empty");
        return new ReturnData<>(ErrCode.CODE_PARAM_ERROR);
    }
    
    /**
     * Fetches one type page by page. Each request starts at startTime, which after a non-empty
     * page moves to the update time of that page's last record, or to 0 if that record is not an
     * Internal. Paging continues while a page is full: with count 200, pages of 200 and then 50
     * make two requests, and pages of 200 and then 0 also make two, because the empty page ends
     * the loop. Any request or save failure returns at once without storing a new sync time, so
     * the next run starts again from the previously stored time.
     */
    public ReturnData<Integer> doSync(byte msgType) {
        PreferenceMgr userPref = CacheManager.instance().getUserPref();
        long startTime = SyncUtil.getLastSyncTime(userPref, msgType);
        int promptCount = 0;
        int syncCount = 0;
        int datasize = 0;
        int count = LocalConfig.SYNC_DOWN_PAGE_COUNT; // 默认每次同步200条数据
        long timestamp;

        // 没有同步时间则视为首次同步
        boolean first = (startTime <= 0);
        ReturnData<List> syncReturnData;
        do {
            // can_reset_sync_time is sent only on the first request of this run, while promptCount
            // is still 0. is_first_sync keeps the same value for every page.
            syncReturnData = requestSyncFromServer(msgType, startTime, count, promptCount == 0, first);
            if (!syncReturnData.isOK()) {
                return new ReturnData<Integer>(syncReturnData.getCode(), 0);
            }
            ++promptCount;
            List passiveObjects = syncReturnData.getData();
            timestamp = syncReturnData.getTimestamp();
            
            datasize = passiveObjects.size();
            if(datasize > 0) {
                // The page is saved before the event is raised and before startTime moves on, so
                // listeners only see records that are already in the database.
                ReturnData returnData = DBManager.instance().getSyncDAO(msgType).saveInternalList(passiveObjects, true);
                if (!returnData.isOK()) {
                    return new ReturnData<>(returnData.getCode(), 0);
                }
                // 发出同步事件通知
                processSyncDownSingleEvent(msgType, passiveObjects);
                syncCount += datasize;
                Object obj = passiveObjects.get(datasize - 1);
                startTime = (obj instanceof Internal) ? ((Internal)obj).getUpdateTime(): 0;
            }
        } while (datasize >= count);

        // The stored time is the server's timestamp from the last response, not the last record's
        // update time. A missing or zero timestamp leaves the old value in place.
        if (timestamp > 0) {
            SyncUtil.setLastSyncTime(userPref, msgType, timestamp);
        }

        // 发出同步事件通知
        processSyncDownEvent(msgType, syncCount);

        LogUtil.i(TAG, "msgType of %d sync success: %d", msgType, syncCount);
        // The result carries the total record count and the type as multi data.
        return new ReturnData<Integer>(ErrCode.CODE_SUCCESS).setMultiData(new Integer[]{syncCount, (int)msgType});
    }

    /**
     * 同步指定类型的数据
     */
    private ReturnData<List> requestSyncFromServer(byte msgType, long startTime, int count, boolean needCleanTime, boolean firstSync) {
        // 构造同步请求
        JSONObject jsonObject = new JSONObject();
        try {
            // The request body uses these field names and 0/1 flags. A failure while building it
            // maps to CODE_PARAM_ERROR.
            jsonObject.put("start_time", startTime);
            jsonObject.put("count", count);
            jsonObject.put("data_type", msgType);
            int canResetSyncTime = needCleanTime ? 1: 0;
            jsonObject.put("can_reset_sync_time", canResetSyncTime);
            int isFirstSync = firstSync ? 1: 0;
            jsonObject.put("is_first_sync", isFirstSync);
        } catch (Exception e) {
            LogUtil.e(TAG, "wrap param to json failed: %s", e.getMessage());
            return new ReturnData<>(ErrCode.CODE_PARAM_ERROR);
        }
        // 发送同步请求
        String url = ServerConfig.getTaskUrl("/mf/sync");
        Map<String, String> headers = HttpUtil.getHeaderList();
        UCJSONRequest request = new UCJSONRequest(url, jsonObject, headers);
        JSONObject response = ConnectionProxy.instance().sendCommonRequest(request);
        ReturnData<List> returnData = new ReturnData<>();
        // Any exception while reading the response, such as a missing code or data field, becomes
        // CODE_JSON_PARSE_ERROR with the exception message. The list is parsed by the data_type
        // echoed in the response, not by the requested msgType.
        try {
            returnData.setCode(response.getInt("code"));
            returnData.setMessage(response.optString("msg"));
            returnData.setRequestId(response.optString("request_id"));
            returnData.setTimestamp(response.optLong("timestamp"));
            if (returnData.isOK()) {
                JSONObject dataObject = response.getJSONObject("data");
                int dataType = dataObject.getInt("data_type");
                List list = parseJsonData(dataType, dataObject.getJSONArray("data_list"));
                returnData.setData(list);
                LogUtil.i(TAG, "sync from server result, size: %d", list.size());
            } else {
                LogUtil.w(TAG, "sync from server failed, errCode = %d", returnData.getCode());
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "response parse exception: ", e);
            returnData.setCode(ErrCode.CODE_JSON_PARSE_ERROR).setMessage(e.getMessage());
        }
        return returnData;
    }

    /**
     * 按数据类型解析同步数据
     */
    private List parseJsonData(int msgType, JSONArray jsonArray) throws IOException {
        List result;

        if (jsonArray != null && jsonArray.length() > 0) {
            // 将json转换成List<内存对象>
            Class clazz = SyncUtil.getClassByDataType(msgType);
            // A type without a mapped class gives an empty list instead of an error. doSync then
            // treats it as an empty last page and finishes that type successfully.
            if (clazz == null) {
                LogUtil.w(TAG, "not found class by msgType:%d", msgType);
                return new ArrayList();
            }
            ObjectMapper jsonDeserializeMapper = JacksonUtil.getJsonDeserializeMapper();
            // The array is written back to text and read as List<clazz>, so each element becomes
            // an instance of the class mapped to the type.
            JavaType javaType = jsonDeserializeMapper.getTypeFactory().constructParametricType(List.class, clazz);
            result = jsonDeserializeMapper.readValue(jsonArray.toString(), javaType);
        } else {
            LogUtil.i(TAG, "invalid param of array empty");
            result = new ArrayList();
        }
        return result;
    }

    /**
     * 同步数据后触发相应的更新事件
     */
    private void processSyncDownEvent(byte dataType, int syncCount) {
        // Runs once per type after all pages, and raises nothing when no records arrived. Member
        // changes trigger a member resync, and third records trigger a refresh callback with code
        // -1.
        if (syncCount <= 0) {
            return;
        }

        // 成员发生变化
        if (dataType == Constants.DATA_TYPE_MF_MEMBER) {
            ServiceFactory.instance().getMemberService().syncMembers();
        }
        
        if (dataType == Constants.DATA_TYPE_MF_THIRD) {
            ServiceFactory.instance().getMfThirdListener().onMfThirdRefresh(-1, new ReturnData<>(ErrCode.CODE_SUCCESS));
        }

    }

    private void processSyncDownSingleEvent(byte dataType, List passiveObjects) {
        // Raised for each saved page. A member entry is handled only when it belongs to the
        // current user or is an add or delete. Each handled entry whose internalMfId has a third
        // record triggers one refresh callback, so one page can raise several. A lookup that is
        // neither empty nor OK stops the scan for the rest of the page.
        if (passiveObjects == null) {
            return;
        }

        if (dataType == Constants.DATA_TYPE_MF_MEMBER) {
            List<MfMemInternal> list = passiveObjects;

            for (MfMemInternal fm: list) {
                if (fm.memberId != CacheManager.instance().getUserId()
                        && fm.action != Constants.DATA_ACTION_ADD
                        && fm.action != Constants.DATA_ACTION_DEL) {
                    continue;
                }
                ReturnData<MfThirdInternal> thirdReturnData = DBManager.instance().getMfThirdDAO().getMfThirdByMfId(fm.internalMfId);
                // An entry without a third record is skipped and the scan goes on.
                if (thirdReturnData.isEmpty()){
                    continue;
                }
                if(!thirdReturnData.isOK()){
                    return;
                }
                ServiceFactory.instance().getMfThirdListener().onMfThirdRefresh(-1, new ReturnData<>(ErrCode.CODE_SUCCESS));
            }
        }
    }

}
