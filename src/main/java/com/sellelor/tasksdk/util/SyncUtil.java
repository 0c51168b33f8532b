/*
 * Converts cached entities and notifications into org.json job objects for the remote sync
 * service. It maps numeric data types to entity classes and keeps a last-sync timestamp for each
 * data type in preferences. It also batches down-sync requests: scheduleSyncDownSpecial records a
 * type in a shared set and posts a delayed task, and runSyncTask drains the whole set into a
 * single syncDownSpecial call. Both methods lock on TAG, so while a drain is pending a type is
 * never queued twice, and a type added before the drain is carried by it.
 */
package com.sellelor.tasksdk.util;

import android.text.TextUtils;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sellelor.base.local.PreferenceMgr;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.TimerUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.ILocal;
import com.sellelor.tasksdk.core.entity.internal.AttachInternal;
import com.sellelor.tasksdk.core.entity.internal.FolderInternal;
import com.sellelor.tasksdk.core.entity.internal.InboxRuleInternal;
import com.sellelor.tasksdk.core.entity.internal.Internal;
import com.sellelor.tasksdk.core.entity.internal.ManifestInternal;
import com.sellelor.tasksdk.core.entity.internal.MemTopInternal;
import com.sellelor.tasksdk.core.entity.internal.MfMemInternal;
import com.sellelor.tasksdk.core.entity.internal.MfThirdInternal;
import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.core.entity.internal.SmartManifestInternal;
import com.sellelor.tasksdk.core.entity.internal.SubTaskInternal;
import com.sellelor.tasksdk.core.entity.internal.SyncJobReq;
import com.sellelor.tasksdk.core.entity.internal.SyncMsgReq;
import com.sellelor.tasksdk.core.entity.internal.TagInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskAttentionInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskRelevanceInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskSourceInternal;
import com.sellelor.tasksdk.core.entity.internal.USetInternal;

import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 提供同步相关工具方法
 */
public class SyncUtil {
    private static final String TAG = SyncUtil.class.getSimpleName();

    /**
     * Data types waiting for the next delayed down-sync. A type's presence means a task is already
     * pending for it, which is what makes it the de-duplication key. The set is cleared by
     * runSyncTask and by both clearSyncSchedule overloads.
     */
    private static CopyOnWriteArraySet<Byte> scheduleSyncContainer = new CopyOnWriteArraySet<>();

    /**
     * 将二级缓存实体对象转换为远端服务请求任务.
     */
    public static JSONObject toJob(Internal internal) throws JsonProcessingException, JSONException {
        if (internal == null) {
            return null;
        }

        ObjectMapper jacksonMapper = JacksonUtil.getJsonSerializeMapper();
        // The entity is wrapped in SyncJobReq and serialized with the shared Jackson mapper, then
        // the string is reparsed into a JSONObject so it can be put into a JSONArray.
        String info = jacksonMapper.writeValueAsString(new SyncJobReq(internal));
        return new JSONObject(info);
    }

    /**
     * 将需要同步的二级缓存集合转换为远端服务请求任务队列.
     */
    public static JSONArray toJobList(List<Internal> resList) {
        if (resList == null) {
            return null;
        }

        JSONArray jobList = new JSONArray();
        Internal internal = null;
        JSONObject job = null;
        // One failing entity aborts the whole conversion: any Jackson or JSON error returns null
        // instead of a partial list, while null elements are skipped because toJob returns null
        // for them.
        try {
            for (Iterator<Internal> iterator = resList.iterator(); iterator.hasNext(); ) {
                internal = iterator.next();
                job = toJob(internal);
                if (job == null) {
                    continue;
                }

                jobList.put(job);
            }
        } catch (JsonProcessingException e) {
            LogUtil.i(TAG, "toJobList->jackson mapper exception: %s", e.getMessage());
            return null;
        } catch (JSONException e) {
            LogUtil.i(TAG, "toJobList->json exception: %s", e.getMessage());
            return null;
        }

        return jobList;
    }

    /**
     * Returns null for any number not listed, so callers get no class for an unknown type.
     */
    public static Class getClassByDataType(int dataType) {
        switch (dataType) {
            case 5:
                return TaskInternal.class;
            case 3: //清单
                return ManifestInternal.class;
            case 4: //清单成员
                return MfMemInternal.class;
            case 6: //子任务
                return SubTaskInternal.class;
            case 9: //用户设置(可扩展为个人偏好设置)
                return USetInternal.class;
            case 2: //文件夹
                return FolderInternal.class;
            case 1: //智能清单
                return SmartManifestInternal.class;
            case 7: //附件
                return AttachInternal.class;
            case 8: //标签
                return TagInternal.class;
            case 14: //置顶成员
                return MemTopInternal.class;
            case 20:
                return MfThirdInternal.class;
            case 16: //关注任务
                return TaskAttentionInternal.class;
            case 19:
                return InboxRuleInternal.class;
            case 18: //任务关联
                return TaskRelevanceInternal.class;
            case 21: //任务外链
                return TaskSourceInternal.class;
            default:
                return null;
        }
    }

    /**
     * 获取数据类型[dataType]的同步时间.
     */
    public static long getLastSyncTime(PreferenceMgr pMgr, byte dataType) {
        // The key is the prefix followed by the type in decimal, e.g. type 5 reads
        // u_key_last_sync_time5; the value returned for a missing key comes from PreferenceMgr.
        return pMgr.getLong("u_key_last_sync_time" + dataType);
    }

    public static void setLastSyncTime(PreferenceMgr pMgr, byte dataType, long syncTime) {
        pMgr.setLong("u_key_last_sync_time" + dataType, syncTime);
    }

    /**
     * A null argument is logged and nothing is removed; an empty array removes nothing.
     */
    public static void clearSyncTimeFlag(PreferenceMgr pMgr, byte[] dataTypeArray) {
        if (pMgr == null || dataTypeArray == null) {
            LogUtil.w(TAG, "Invalid params of pMgr[%s] or dataTypeArray[%s] empty", pMgr, dataTypeArray);
            return;
        }

        for (byte dataType : dataTypeArray) {
            pMgr.remove("u_key_last_sync_time" + dataType);
        }
    }

    public static boolean isInternalId(String uId) {
        if (uId == null) {
            return false;
        }

        // Only all-digit ids of at most 20 characters count; e.g. "12345" passes, while "a1" and a
        // 21-digit string fail.
        return uId.length() <= 20
            && TextUtils.isDigitsOnly(uId);
    }

    /**
     * 执行延时随机数(0-10s)同步.
     */
    public static void scheduleSyncDownSpecial(byte dataType) {
        // The lock makes the check-then-add atomic with runSyncTask's copy-and-clear, so a type
        // cannot slip in after the copy and then be wiped without being synced.
        synchronized (TAG) {
            if (scheduleSyncContainer.contains(dataType)) {
                LogUtil.i(TAG, "sync task of msgType = %d already exist", dataType);
                return;
            }

            Random random = new Random();
            // nextInt(10) yields whole seconds from 0 to 9, so the delay is between 0 and 9000 ms.
            int delaySeconds = random.nextInt(10);
            Runnable syncSrv = new Runnable() {
                @Override
                public void run() {
                    runSyncTask();
                }
            };

            // Each newly added type posts its own task, but the first task to run drains every
            // pending type, so the later tasks find the set empty and return early.
            scheduleSyncContainer.add(dataType);
            TimerUtil.executeOnUI(syncSrv, delaySeconds * 1000);
        }
    }

    public static void scheduleSyncDownSpecial(byte[] dataTypes) {
        if (dataTypes == null || dataTypes.length <= 0) {
            return;
        }

        for (byte dataType : dataTypes) {
            // Processing stops at the first zero or negative type, so none of the types after it
            // are scheduled; e.g. {3, 0, 5} schedules only 3.
            if (dataType <= 0) {
                return;
            }

            scheduleSyncDownSpecial(dataType);
        }
    }

    public static boolean isSyncDown() {
        return ServiceFactory.instance().getSyncService().isSyncDown();
    }

    public static void clearSyncSchedule() {
        // Tasks already posted still run, but they find the set empty and skip the sync.
        scheduleSyncContainer.clear();
        LogUtil.i(TAG, "clear all sync schedule task");
    }

    public static void clearSyncSchedule(byte[] dataTypes) {
        if (dataTypes == null) {
            LogUtil.w(TAG, "invalid param of dataTypeArr empty", dataTypes);
            return;
        }

        for (byte dataType : dataTypes) {
            // A removed type is left out of the next drain; if it was the only pending type, the
            // posted task finds the set empty and syncs nothing.
            scheduleSyncContainer.remove(dataType);
        }
        LogUtil.i(TAG, "clear sync schedule task of msgType = %d", dataTypes);
    }

    private static void runSyncTask() {
        byte[] dataTypes;
        synchronized (TAG) {
            if (scheduleSyncContainer.isEmpty()) {
                LogUtil.i(TAG, "unexpected sync container empty, cancel sync task");
                return;
            }

            // The set is copied into an array and cleared while the lock is held, and the sync
            // service is called after the lock is released, so scheduling is not blocked during
            // the call.
            dataTypes = new byte[scheduleSyncContainer.size()];
            int i = 0;
            for (Iterator<Byte> iterator = scheduleSyncContainer.iterator(); iterator.hasNext(); i++) {
                dataTypes[i] = iterator.next();
            }

            scheduleSyncContainer.clear();
        }
        ServiceFactory.instance().getSyncService().syncDownSpecial(dataTypes);
    }

    public static JSONArray toMsgJobList(List<NotifyInternal> notifyInternals) {
        if (notifyInternals == null) {
            return null;
        }

        JSONArray jobList = new JSONArray();
        // As in toJobList, a single Jackson or JSON error returns null for the whole list.
        try {
            NotifyInternal notifyInternal;
            JSONObject job;
            for (Iterator<NotifyInternal> iterator = notifyInternals.iterator(); iterator.hasNext(); ) {
                notifyInternal = iterator.next();
                job = toMsgJob(notifyInternal);
                if (job == null) {
                    continue;
                }

                jobList.put(job);
            }
        } catch (JsonProcessingException e) {
            LogUtil.i(TAG, "toJobList->jackson mapper exception: %s", e.getMessage());
            return null;
        } catch (JSONException e) {
            LogUtil.i(TAG, "toJobList->json exception: %s", e.getMessage());
            return null;
        }

        return jobList;
    }

    /**
     * Unlike toJob, an IllegalArgumentException from building SyncMsgReq is logged and returns
     * null, which toMsgJobList skips; Jackson and JSON errors still propagate to the caller.
     */
    public static JSONObject toMsgJob(NotifyInternal notifyInternal) throws JsonProcessingException, JSONException {
        if (notifyInternal == null) {
            return null;
        }

        ObjectMapper jacksonMapper = JacksonUtil.getJsonSerializeMapper();
        SyncMsgReq syncMsgReq = null;
        String info = null;
        try {
            syncMsgReq = new SyncMsgReq(notifyInternal);
            info = jacksonMapper.writeValueAsString(syncMsgReq);
            return new JSONObject(info);
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, "create SyncMsgReq instance failed: %s", e.getMessage());
            return null;
        }
    }

    public static String[] getUidArray(List<? extends ILocal> localEntityList) {
        // When TxtUtil.isEmpty reports the list empty, a zero-length array is returned rather than
        // null; otherwise the array holds each entity's local id in list order.
        if (TxtUtil.isEmpty(localEntityList)) {
            return new String[0];
        }

        String[] uIdArray = new String[localEntityList.size()];
        int i = 0;
        for (Iterator<? extends ILocal> iterator = localEntityList.iterator(); iterator.hasNext(); i++) {
            uIdArray[i] = iterator.next().getLocalID();
        }
        return uIdArray;
    }


}
