/*
 * Uploads locally changed records to the server in batches, walking the data types in the fixed
 * order of SYNC_ORDER. syncDataToServer loops: queryUnSyncData gathers up to a page of unsynced
 * rows across one or more types, requestSyncToServer posts them and splits the reply into success
 * and failure lists, and the two handlers update or delete the local rows through each type's
 * ISyncDAO. Between passes only the current type and an update-time cursor are carried, so each
 * pass resumes where the previous batch stopped. The loop ends on the first error, on an empty
 * batch, or when no type is left.
 */
package com.sellelor.tasksdk.core.service.impl;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.StrUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.config.LocalConfig;
import com.sellelor.tasksdk.common.config.ServerConfig;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.conn.ConnectionProxy;
import com.sellelor.tasksdk.core.data.DBManager;
import com.sellelor.tasksdk.core.data.ISyncDAO;
import com.sellelor.tasksdk.core.entity.internal.Internal;
import com.sellelor.tasksdk.core.entity.internal.SyncJobResponse;
import com.sellelor.tasksdk.net.UCJSONRequest;
import com.sellelor.tasksdk.util.HttpUtil;
import com.sellelor.tasksdk.util.JacksonUtil;
import com.sellelor.tasksdk.util.SyncUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncUpService {
    private static final String TAG = "SyncUpService";
    /**
     * Returns the one shared instance, which the holder class creates the first time it is loaded.
     */
    protected static SyncUpService instance() {
        return InstanceHolder.instance;
    }

    // 数据同步顺序
    private static final byte[] SYNC_ORDER = {
            1, 2, 3, 4, 5, 6, 9, 14, 16, 18, 19, 20, 21
    };

    /**
     * 返回同步顺序中的下一个数据类型，没有则返回0
     * @param preDataType 当前数据类型
     */
    private byte getNextDataType(byte preDataType) {
        // Finds the position of the given type; a type missing from SYNC_ORDER or the last type
        // both give 0, which the sync loop reads as "nothing left".
        int index = getDataTypeIndex(preDataType);
        if (index < 0 || index >= SYNC_ORDER.length - 1) {
            return 0;
        }

        return SYNC_ORDER[index + 1];
    }

    /**
     * Linear search over SYNC_ORDER; returns -1 for a type not in the list.
     */
    private int getDataTypeIndex(byte preDataType) {
        for (int i = 0; i < SYNC_ORDER.length; ++i) {
            if (preDataType == SYNC_ORDER[i]) {
                return i;
            }
        }

        return -1;
    }

    private SyncUpService() {/* do nothing */}

    /**
     * synchronize data up to server
     */
    protected ReturnData syncDataToServer() {
        LogUtil.i(TAG, "start sync data to server");
        // The first pass starts at the first type with cursor 0, meaning from the oldest unsynced
        // row of that type.
        byte msgType = SYNC_ORDER[0];
        long timestamp = 0;
        ReturnData ret = null;

        // Leaves on an error, an empty batch or when the types run out, and each pass sends exactly one batch.
        do {
            // Reached when getNextDataType found no type after the last one that was fully sent.
            if (msgType == 0) {
                ret = new ReturnData(ErrCode.CODE_SUCCESS).setMessage("no data need to sync");
                break;
            }
            ret = queryUnSyncData(msgType, timestamp, LocalConfig.SYNC_UP_PAGE_COUNT);
            if (!ret.isOK()) {
                break;
            }

            // An empty batch means every remaining type has nothing unsynced, so this ends as
            // success.
            if (((List) ret.getData()).size() <= 0) {
                ret = new ReturnData(ErrCode.CODE_SUCCESS).setMessage("no data need to sync");
                break;
            }

            // The batch may span several types, so the resume point is taken from the type of its
            // last item. For example, with a page of 50, type 1 holding 20 rows and type 2 holding
            // 100, the batch has 70 items, the last is type 2 and the cursor is its 50th row's
            // update time.
            msgType = ((List<Internal>) ret.getData()).get(((List<Internal>) ret.getData()).size() - 1).getDataType();
            timestamp = ret.getTimestamp();
            if (timestamp <= 0) {
                // 当前数据已处理完，更改数据类型处理其它数据
                msgType = getNextDataType(msgType);
            }
            // msgType and timestamp are already advanced here, so the next pass does not depend on
            // what the server accepted.
            ret = requestSyncToServer(SyncUtil.toJobList((List<Internal>) ret.getData()));
            if (!ret.isOK()) {
                break;
            }

            // 处理服务端返回
            handleSyncResponse((List<SyncJobResponse>) ret.getData(0));
            handleSyncFailureResponse((List<SyncJobResponse>) ret.getData(1));

            if (!TxtUtil.isEmpty((List<SyncJobResponse>) ret.getData(1))) {
                LogUtil.i(TAG, "failed data size: %d, data: %s",
                        ((List) ret.getData(1)).size(), ret.getData(1));
            }
        } while(true);

        return ret;
    }

    /**
     * Reads pages from the DAO of msgType and, if that type runs short, from the following types,
     * until at least limit rows are gathered. The returned timestamp is the cursor for resuming
     * the last type read; 0 means that type is finished. The list can exceed limit, because the
     * last DAO read may return a full page on top of rows already gathered.
     */
    private ReturnData<List<Internal>> queryUnSyncData(byte msgType, long timestamp, int limit) {
        List<Internal> unSyncList = new ArrayList<>();

        int index = getDataTypeIndex(msgType);
        if (index < 0 || index >= SYNC_ORDER.length) {
            LogUtil.i(TAG, "invalid index[%d] of msgType[%d]", index, msgType);
            return new ReturnData(ErrCode.CODE_FAILURE);
        }

        do {
            // Past the last type: return whatever was gathered, which may be empty.
            if (index >= SYNC_ORDER.length) {
                timestamp = 0;
                break;
            }

            byte dataType = SYNC_ORDER[index];
            ISyncDAO syncDAO = DBManager.instance().getSyncDAO(dataType);
            // Types with no DAO are skipped rather than failing the batch.
            if (syncDAO == null) {
                LogUtil.w(TAG, "not found syncDAO for msgType:%d", dataType);
                ++index;
                continue;
            }

            ReturnData ret = syncDAO.getUnSyncedList(timestamp, limit);
            // A DAO error before anything is gathered is returned as is. Otherwise it ends
            // collection but keeps what was gathered, and the result still carries code 0.
            if (!ret.isOK()) {
                if (unSyncList.isEmpty()) {
                    return ret;
                }
                timestamp = 0;
                break;
            }

            List<Internal> itemList = (List<Internal>) ret.getData();
            unSyncList.addAll(itemList);

            // Still short of a page, so this type is exhausted; the next type is read from its
            // start with cursor 0.
            if (unSyncList.size() < limit) {
                timestamp = 0;
                ++index;
                continue;
            }

            // A full page from this type may leave more rows behind it, so the last row's update
            // time becomes the cursor. With a page of 50, types giving 30 and then 30 total 60,
            // but the second read is short, so the cursor is 0 and the caller moves on.
            if (itemList.size() >= limit) {
                timestamp = itemList.get(itemList.size() - 1).getUpdateTime();
            } else {
                timestamp = 0; // 说明该类型的最后一条数据已返回
            }

            break; // 已获取到足够多未同步数据，可以发往服务端同步了
        } while(true);

        ReturnData ret = new ReturnData(ErrCode.CODE_SUCCESS, unSyncList);
        ret.setTimestamp(timestamp);
        return ret;
    }

    /**
     * Posts the jobs under "data_list" to the batch sync endpoint and maps the reply into a
     * ReturnData.
     */
    private ReturnData<List<SyncJobResponse>> requestSyncToServer(JSONArray jobList) {
        // 1.组包
        JSONObject dataJson;
        try {
            dataJson = new JSONObject();
            dataJson.put("data_list", jobList);
        } catch (JSONException e) {
            LogUtil.e(TAG, "sync request json exception: ", e);
            return new ReturnData(ErrCode.CODE_PARAM_ERROR);
        }

        // 2.发送请求
        String url = ServerConfig.getTaskUrl("/batch/sync");
        Map<String, String> headerList = HttpUtil.getHeaderList();
        UCJSONRequest request = new UCJSONRequest(url, dataJson, headerList);
        JSONObject retJson = ConnectionProxy.instance().sendCommonRequest(request);

        // 3.解析返回包
        ReturnData result = new ReturnData();
        try {
            // getInt throws if "code" is absent, and any exception in this block becomes
            // CODE_JSON_PARSE_ERROR.
            result.setCode(retJson.getInt("code"));

            // A non-OK reply is returned without the two lists, so the caller stops before reading
            // slots 0 and 1.
            if (!result.isOK()) {
                LogUtil.w(TAG, "sync to server failed, errCode = %d", result.getCode());
                return result;
            }

            result.setMessage(retJson.optString("msg"));
            result.setRequestId(retJson.optString("request_id"));
            result.setTimestamp(retJson.optLong("timestamp"));

            ObjectMapper mapper = JacksonUtil.getJsonDeserializeMapper();
            // 解析自定义字段
            TypeFactory typeFactory = mapper.getTypeFactory();
            JavaType javaType = typeFactory.constructParametricType(List.class, SyncJobResponse.class);

            // 解析同步成功数据列表
            List<SyncJobResponse> successItemList = mapper.readValue(retJson.optString("success_data"), javaType);
            // 解析同步失败数据列表
            List<SyncJobResponse> failedItemList = mapper.readValue(retJson.optString("failed_data"), javaType);

            // The order matters: the caller reads slot 0 as successes and slot 1 as failures.
            result.setMultiData(new List[]{successItemList, failedItemList});
            LogUtil.i(TAG, "sync to server result, successSize:%d, failedSize: %d",
                    successItemList.size(), failedItemList.size());
        } catch (Exception e) {
            LogUtil.e(TAG, "response parse exception: ", e);
            result.setCode(ErrCode.CODE_JSON_PARSE_ERROR).setMessage(e.getMessage());
        }

        return result;
    }

    /**
     * Marks each accepted job as synced in its type's DAO. Attention jobs go to their own handler,
     * and add or create jobs first swap a local id for the server's id.
     */
    private void handleSyncResponse(List<SyncJobResponse> itemList) {
        if (itemList == null) {
            return;
        }
        for (SyncJobResponse item : itemList) {
            // The success list can still contain jobs reporting failure; they are logged and left
            // unsynced.
            if (!item.isSuccess()) {
                LogUtil.w(TAG, "failed job: %s", item);
                continue;
            }

            ISyncDAO syncDAO = DBManager.instance().getSyncDAO(item.dataType);
            if (syncDAO == null) {
                LogUtil.w(TAG, "Not found syncDAO by msgType: %d", item.dataType);
                continue;
            }

            if(item.dataType == Constants.DATA_TYPE_TASK_ATTENTION) {
                handleAttentionSyncResponse(item, syncDAO);
                continue;
            }

            switch (item.action) {
                case Constants.DATA_ACTION_CREATE:
                case Constants.DATA_ACTION_ADD:
                    // A negative old id with a positive new id is replaced by the server id. There
                    // is no break, so control falls into the delete case and marks the row synced
                    // under its new dataId.
                    if (item.oldDataId < 0 && item.dataId > 0) {
                        // id changed when add
                        syncDAO.updateInternalId(item.oldDataId, item.dataId);
                    }

                case Constants.DATA_ACTION_DEL:
                    syncDAO.updateSyncState(item.dataId, item.getUpdateTimeBeforeSync());
                    break;

                default:
                    syncDAO.updateSyncState(item.dataId, item.getUpdateTimeBeforeSync());
                    break;
            }
        }
    }

    /**
     * Deletes local rows that the server rejected with a code the local copy cannot recover from.
     * Other failures are left as they are.
     */
    private void handleSyncFailureResponse(List<SyncJobResponse> itemList) {
        if (itemList == null) {
            return;
        }

        for (SyncJobResponse item : itemList) {
            ISyncDAO syncDAO = DBManager.instance().getSyncDAO(item.dataType);
            if (syncDAO == null) {
                LogUtil.w(TAG, "Not found syncDAO by msgType: %d", item.dataType);
                continue;
            }

            // Deletes are dropped locally when the server reports the key or data invalid or
            // missing, or code 1064.
            if (item.action == Constants.DATA_ACTION_DEL) {
                switch (item.code) {
                    case ErrCode.CODE_PK_INVALID_ERROR:
                    case ErrCode.CODE_FK_INVALID_ERROR:
                    case ErrCode.CODE_DATA_NOT_EXIST_ERROR:
                    case 1064:
                        LogUtil.w(TAG, "will delete invalid dataId: %d, msgType: %d", item.dataId, item.dataType);
                        syncDAO.deleteInternal(item.dataId);
                        break;
                    default: break;
                }
            } else if (item.action == Constants.DATA_ACTION_ADD) {
                // 服务端删除资源
                if(item.code == ErrCode.CODE_DIRTY_DATA_ERROR) {
                    LogUtil.w(TAG, "will delete invalid dataId: %d, msgType: %d", item.dataId, item.dataType);
                    syncDAO.deleteInternal(item.dataId);
                }
            } else if(item.action == Constants.DATA_ACTION_CREATE) {
                // Creates are dropped on dirty data only for the DATA_TYPE_MF_THIRD type.
                if(item.code == ErrCode.CODE_DIRTY_DATA_ERROR && item.dataType == Constants.DATA_TYPE_MF_THIRD) {
                    LogUtil.w(TAG, "will delete invalid dataId: %d, msgType: %d", item.dataId, item.dataType);
                    syncDAO.deleteInternal(item.dataId);
                }
            }
        }
    }

    /**
     * Attention jobs carry several rows, one per extraData entry mapping a local id string to a
     * server id string. Each row is marked synced, and for a batch add a local negative id is
     * first replaced by the server id.
     */
    private void handleAttentionSyncResponse(SyncJobResponse item, ISyncDAO attachmentDAO) {
        if(TxtUtil.isEmpty(item.extraData)) {
            LogUtil.w(TAG, "unexpected extraData empty for resp: %s", item);
            return;
        }

        for(String localIdStr: item.extraData.keySet()) {
            String serverIdStr = item.extraData.get(localIdStr);
            // Strings that do not parse default to 0, which is then treated as an invalid local
            // id.
            final Long localInternalId = StrUtil.stringToLong(localIdStr, 0L);
            final Long serverInternalId = StrUtil.stringToLong(serverIdStr, 0L);
            if(localInternalId == null || localInternalId == 0) {
                LogUtil.w(TAG, "unexpected localInternalId[%s] from extraData: %s", localInternalId, StrUtil.collectionToString(item.extraData));
                continue;
            }

            long finalInternalId = localInternalId;
            if (item.action == Constants.DATA_ACTION_BATCH_ADD) {
                // replace the localInternalId
                if(serverInternalId == null || serverInternalId == 0) {
                    LogUtil.w(TAG, "unexpected serverInternalId[%s] from extraData: %s", serverInternalId, StrUtil.collectionToString(item.extraData));
                }

                // For example, the entry "-3" to "120" updates row -3 to id 120 and then marks 120
                // as synced. For other actions the local id is marked and the server id is not
                // used.
                if (localInternalId < 0 && serverInternalId > 0) {
                    attachmentDAO.updateInternalId(localInternalId, serverInternalId);
                    finalInternalId = serverInternalId;
                }
            }

            attachmentDAO.updateSyncState(finalInternalId, item.getUpdateTimeBeforeSync());
        }
    }

    /* 单例类使用*/
    private static class InstanceHolder {
        /**
         * Built when the holder class is first loaded, which happens on the first call to
         * instance().
         */
        private static SyncUpService instance = new SyncUpService();
    }

}
