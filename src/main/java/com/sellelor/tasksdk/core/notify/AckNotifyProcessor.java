package com.sellelor.tasksdk.core.notify;

import android.content.ContentValues;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.StrUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.data.DBManager;
import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.util.NotifyUtil;
import com.sellelor.tasksdk.util.SyncUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AckNotifyProcessor {
    private static final String TAG = NotifyProcessor.class.getSimpleName();

	private AckNotifyProcessor() {

    }

    public static AckNotifyProcessor instance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static final AckNotifyProcessor instance = new AckNotifyProcessor();
    }

    public void processAckRead(String toId, long fromUserId, long seq) {
        // 查询内部notify对象
        ReturnData<NotifyInternal> notifyInternalRes = DBManager.instance().getNotifyDAO().querySingle(seq);
        if (!notifyInternalRes.isOK()) {
            LogUtil.w(TAG, "not found notify by seq: %d", seq);
            return;
        }

        NotifyInternal notifyInternal = notifyInternalRes.getData();
        if (fromUserId == CacheManager.instance().getUserId()) {
            ContentValues values = new ContentValues();
            values.put("msg_state", (byte) 3);
            DBManager.instance().getNotifyDAO().update(notifyInternal.uid, values, false);
            return;
        }

        // 只处理自己发出的消息
        if(!notifyInternal.isFromMe()) {
            return;
        }

        // 对于指定消息来自于自己的消息，更新消息的未读数
        if (notifyInternal.unreadCount <= 0) {
            LogUtil.w(TAG, "invalid notify.urneadCount %d, uid: %s, seq: %d", notifyInternal.unreadCount, notifyInternal.uid, seq);
            return;
        } else {
            notifyInternal.unreadCount--;
            updateUnreadCount(notifyInternal.uid, notifyInternal.unreadCount);

            Map<String, Integer> unreadCountMap = new HashMap<>(1);
            unreadCountMap.put(String.valueOf(seq), notifyInternal.unreadCount);
            ServiceFactory.instance().getNotifyListener().onUnreadUserCountQuery(-1, new ReturnData<>(ErrCode.CODE_SUCCESS, unreadCountMap));
        }
    }

    public void processAckPlay(String toId, long fromUserId, long seq) {
        // 查询内部notify对象
        ReturnData<NotifyInternal> notifyInternalRes = DBManager.instance().getNotifyDAO().querySingle(seq);
        if (!notifyInternalRes.isOK()) {
            LogUtil.w(TAG, "not found notify by seq: %d", seq);
            return;
        }

        NotifyInternal notifyInternal = notifyInternalRes.getData();
        if (fromUserId != CacheManager.instance().getUserId()) {
            return;
        }

        // 对于指定消息来自于当前用户的其他登陆设备，更新为已播放状态，并通知UI层
        ContentValues values = new ContentValues();
        values.put("msg_state", 4);
        ReturnData updateNotifyRes = DBManager.instance().getNotifyDAO().update(notifyInternal.uid, values, false);
        if (!updateNotifyRes.isOK()) {
            LogUtil.w(TAG, "update state failed: %d for msgUid: %s", updateNotifyRes.getCode(), notifyInternal.uid);
        }

        // 获取Notify对应Task的uid，并设置到notifyInternal中，以供上层触发消息的已播放状态更新消息
        ReturnData<String> taskUidRes = DBManager.instance().getTaskDAO().queryUidByInternalId(notifyInternal.internalTaskId);
        if (taskUidRes.isOK()) {
            notifyInternal.taskUid = taskUidRes.getData();
        } else {
            LogUtil.i(TAG, "not found uid by internal taskId: %d", notifyInternal.internalTaskId);
        }
        ServiceFactory.instance().getNotifyListener().onNotifyStateUpdate(-1, new ReturnData<>(ErrCode.CODE_SUCCESS, notifyInternal));
    }

    public void processBatchAckRead(String toId, long fromUserId, long startSeq, long endSeq, List<Long> seqList) {
        long taskId = NotifyUtil.getTaskIdFromToId(toId);
        long mfId = NotifyUtil.getMfIdFromToId(toId);
        if(taskId <= 0) {
            return;
        }

        // 批量ACK READ分为startSeq和endSeq的方式，以及seq列表的方式
        ReturnData<List<NotifyInternal>> notifyListRes;
        if(TxtUtil.isEmpty(seqList)) {
            notifyListRes = DBManager.instance().getNotifyDAO().queryNotifyList(taskId, startSeq, endSeq, false);
        } else {
            notifyListRes = DBManager.instance().getNotifyDAO().queryNotifyList(taskId, StrUtil.collectionsToLongArray(seqList), false);
        }
        if(!notifyListRes.isOK()) {
            LogUtil.w(TAG, "not found any notify by taskId: %d, startSeq = %d, endSeq = %d, seqList: %s",
                    taskId, startSeq, endSeq, StrUtil.listToStr(seqList));
            return;
        }

        List<NotifyInternal> notifyList = notifyListRes.getData();
        if(fromUserId == CacheManager.instance().getUserId()) {
            // 对于指定消息来自于当前用户的其他登陆设备，更新为已读状态
            String[] uidArr = SyncUtil.getUidArray(notifyList);
            ContentValues values = new ContentValues();
            values.put("msg_state", (byte) 3);
            ReturnData batchUpdateNotifyRes = DBManager.instance().getNotifyDAO().batchUpdate(uidArr, values, false);
            ServiceFactory.instance().getNotifyService().queryUnreadCount(new long[]{mfId}, 1);
            LogUtil.i(TAG, "batch update read state result: %s", batchUpdateNotifyRes);

            // 获取Notify对应Task的uid, 以供上层触发消息已读更新
            ReturnData<String> taskUidRes = DBManager.instance().getTaskDAO().queryUidByInternalId(taskId);
            if (!taskUidRes.isOK()) {
                LogUtil.i(TAG, "not found uid by internal taskId: %d", taskId);
                return;
            }
            String taskUid = taskUidRes.getData();
            ServiceFactory.instance().getNotifyListener().onTaskNotifyRead(-1, new ReturnData<>(ErrCode.CODE_SUCCESS, taskUid));
        } else {
            Map<String, Integer> unreadCountMap = new HashMap<>(1);
            for(NotifyInternal notifyInternal : notifyList) {
                // 只处理自己发出的消息
                if(!notifyInternal.isFromMe()) {
                    return;
                } else if(notifyInternal.unreadCount <= 0) {
                    return;
                } else {
                    notifyInternal.unreadCount--;

                    // 更新消息的未读数，并收集为UserUnread集合通知UI层
                    updateUnreadCount(notifyInternal.uid, notifyInternal.unreadCount);
                    unreadCountMap.put(String.valueOf(notifyInternal.internalId), notifyInternal.unreadCount);
                }
            }

            // 对于指定消息来自于自己的消息，通知UI层更新消息未读数
            ServiceFactory.instance().getNotifyListener().onUnreadUserCountQuery(-1, new ReturnData<>(ErrCode.CODE_SUCCESS, unreadCountMap));
        }
    }

    public void updateUnreadCount(String uid, int unreadCount) {
        ContentValues values = new ContentValues();
        values.put("unread_count", unreadCount);
        ReturnData res = DBManager.instance().getNotifyDAO().update(uid, values, false);
        if(!res.isOK()) {
            LogUtil.w(TAG, "update state failed: %d for msgUid: %s", res.getCode(), uid);
            return;
        }
    }

    public void processAtMsgRead(String toId, long fromUserId, List<Long> seqList) {
        long taskId = NotifyUtil.getTaskIdFromToId(toId);
        if(taskId <= 0) {
            LogUtil.w(TAG, "not found valid taskId from toId: %s", toId);
            return;
        }
        if(fromUserId != CacheManager.instance().getUserId()) {
            return;
        }
        long[] seqArr = StrUtil.collectionsToLongArray(seqList);
        ReturnData delAtMsgRes = DBManager.instance().getAtDAO().delAtMsgBySeq(String.valueOf(taskId), seqArr);
        if(!delAtMsgRes.isOK()) {
            LogUtil.e(TAG, "del at msg for taskId = %d and seqArray = %s failed: %d", taskId, StrUtil.longArrayToStr(seqArr), delAtMsgRes.getCode());
        }

        ServiceFactory.instance().getNotifyListener().onAtMsgDel(-1, new ReturnData<>(ErrCode.CODE_SUCCESS, seqArr));
    }
}
