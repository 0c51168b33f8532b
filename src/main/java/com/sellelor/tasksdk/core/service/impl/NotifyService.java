package com.sellelor.tasksdk.core.service.impl;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sellelor.base.local.ThreadUtil;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DateUtil;
import com.sellelor.base.util.NumberUtil;
import com.sellelor.tasksdk.api.SessionStatus;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.config.ServerConfig;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.conn.ConnectionProxy;
import com.sellelor.tasksdk.core.data.DBManager;
import com.sellelor.tasksdk.core.data.NotifyDAO;
import com.sellelor.tasksdk.core.entity.AtMsg;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.Notify;
import com.sellelor.tasksdk.core.entity.TaskNotify;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.core.entity.content.IContent;
import com.sellelor.tasksdk.core.entity.content.TextContent;
import com.sellelor.tasksdk.core.entity.internal.NotifyInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskInternal;
import com.sellelor.tasksdk.core.entity.internal.TaskNotifyInternal;
import com.sellelor.tasksdk.core.event.listener.NotifyEventListener;
import com.sellelor.tasksdk.core.service.INotifyService;
import com.sellelor.tasksdk.net.UCJSONRequest;
import com.sellelor.tasksdk.util.DBUtil;
import com.sellelor.tasksdk.util.HttpUtil;
import com.sellelor.tasksdk.util.ImDataUtil;
import com.sellelor.tasksdk.util.JacksonUtil;
import com.sellelor.tasksdk.util.NotifyUtil;
import com.sellelor.tasksdk.util.TaskUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * 任务消息服务：任务聊天消息的创建、历史、未读数、已读回执、@消息与撤回（/msg/*）。
 * Each call runs as an AsyncTask and reports to the listener under the call id it returns.
 */
public class NotifyService implements INotifyService {

    private static final String TAG = "NotifyService";

    /**
     * Static, so call ids are numbered across all instances, starting at 0.
     */
    private static int mCallId = 0;
    private NotifyEventListener mListener;
    private Executor mExecutor = ThreadUtil.COMMON_THREAD_POOL;

    private static final int ACTION_CREATE = 1;
    private static final int ACTION_AT_LIST = 2;
    private static final int ACTION_AT_DEL = 3;
    private static final int ACTION_DELETE = 4;
    private static final int ACTION_UNREAD_USER_COUNT = 5;
    private static final int ACTION_UNREAD_USER_LIST = 6;
    private static final int ACTION_MSG_LIST_BY_TASK = 7;
    private static final int ACTION_CONTENT_URL = 8;
    private static final int ACTION_TASK_MSG_LIST = 9;
    private static final int ACTION_MSG_STATE = 10;
    private static final int ACTION_UNDO_DELETE = 11;
    private static final int ACTION_READ = 12;
    private static final int ACTION_REVOCATION = 13;
    private static final int ACTION_TASK_UNREAD = 14;
    private static final int ACTION_UNREAD_BY_TASKS = 15;
    private static final int ACTION_UNREAD_BY_MFS = 16;
    private static final int ACTION_UNREAD_SESSIONS = 17;

    public NotifyService(NotifyEventListener listener) {
        this.mListener = listener;
    }

    @Override
    public int createNotify(String taskList, IContent content, String tag) {
        return execute(ACTION_CREATE, taskList, content, tag);
    }

    @Override
    public int createNotify(String taskList, IContent content) {
        return execute(ACTION_CREATE, taskList, content, null);
    }

    @Override
    public int queryAtMsgList(String inMfUid, int count, int totalCount) {
        return execute(ACTION_AT_LIST, inMfUid, count, totalCount);
    }

    @Override
    public int deleteAtMsg(String notifyUid, long[] msgIds) {
        return execute(ACTION_AT_DEL, notifyUid, msgIds);
    }

    @Override
    public int deleteMessage(String notifyUid) {
        return execute(ACTION_DELETE, notifyUid);
    }

    @Override
    public int queryUnreadUserCount(String atExceptConv, long[] uids) {
        return execute(ACTION_UNREAD_USER_COUNT, atExceptConv, uids);
    }

    @Override
    public int queryUnreadUserList(String inMfUid, long[] uids) {
        return execute(ACTION_UNREAD_USER_LIST, inMfUid, uids);
    }

    @Override
    public int queryMsgListByTaskId(String taskUid, long msgId, long timestamp, int loadType, boolean isClean) {
        return execute(ACTION_MSG_LIST_BY_TASK, taskUid, msgId, timestamp, loadType, isClean);
    }

    @Override
    public int updateContentUrl(String inMfUid, String oldUrl, Object... params) {
        return execute(ACTION_CONTENT_URL, inMfUid, oldUrl, params);
    }

    @Override
    public int queryTaskMsgList(long inMfUid, long msgId, long timestamp, int loadType) {
        return execute(ACTION_TASK_MSG_LIST, inMfUid, msgId, timestamp, loadType);
    }

    @Override
    public int updateMsgState(String notifyUid, byte verifyState) {
        return execute(ACTION_MSG_STATE, notifyUid, verifyState);
    }

    @Override
    @Deprecated
    public int undoDeleteComment(String notifyUid) {
        return execute(ACTION_UNDO_DELETE, notifyUid);
    }

    @Override
    public int changeNotifyUnread(String uid) {
        return execute(ACTION_READ, uid);
    }

    @Override
    public int revocationMsg(String noticeUid, String originNoticeUid) {
        return execute(ACTION_REVOCATION, noticeUid, originNoticeUid);
    }

    @Override
    public int queryUnreadCountByTaskId(String taskUid) {
        return execute(ACTION_TASK_UNREAD, taskUid);
    }

    @Override
    public int queryUnreadCount(String[] inMfUid, int isAt) {
        return execute(ACTION_UNREAD_BY_TASKS, inMfUid, isAt);
    }

    @Override
    public int queryUnreadCount(long[] uids, int isAt) {
        return execute(ACTION_UNREAD_BY_MFS, uids, isAt);
    }

    @Override
    public int queryUnreadSessions(long[] uids, int isAt) {
        return execute(ACTION_UNREAD_SESSIONS, uids, isAt);
    }

    /**
     * The id handed to the task is returned, then incremented, so the listener hears the same id.
     */
    private int execute(int action, Object... args) {
        new NotifyTask(mCallId, action).executeOnExecutor(mExecutor, args);
        return mCallId++;
    }

    // ////////////////////////// 具体实现 //////////////////////////

    /** 创建一条本地消息，等待发送 */
    private ReturnData<Notify> nCreateNotify(String taskUid, IContent content, String tag) {
        ReturnData<Notify> result = new ReturnData<>();
        if (TextUtils.isEmpty(taskUid) || content == null) {
            LogUtil.w(TAG, "invalid param of taskUid: %s, content: %s", taskUid, content);
            return result.setCode(ErrCode.CODE_PARAM_ERROR);
        }
        ReturnData<TaskInternal> taskRet = DBManager.instance().getTaskDAO().querySingle(taskUid);
        if (!taskRet.isOK()) {
            LogUtil.w(TAG, "query task failed by uid: %s, errCode = %d", taskUid, taskRet.getCode());
            return result.setCode(taskRet.getCode());
        }
        TaskInternal task = taskRet.getData();
        NotifyInternal msg = new NotifyInternal();
        msg.uid = tag;
        msg.taskUid = taskUid;
        msg.internalId = DBUtil.genLocalInternalId();
        msg.internalTaskId = task.internalId;
        msg.internalMfId = task.internalMfId;
        msg.dataType = 5;
        msg.dataSubType = 15;
        msg.dataAction = 13;
        msg.msgType = NotifyUtil.getMsgTypeByContent(content);
        msg.dataContent = content.toJson();
        msg.operateUserId = CacheManager.instance().getUserId();
        msg.operateUserName = CacheManager.instance().getUserName();
        msg.createTime = DateUtil.getCurrentTimeMillis();
        msg.updateTime = msg.createTime;
        msg.msgState = 1;
        msg.unreadCount = -1;
        // content with a local file waits for its upload (nUpdateContentUrl makes it sendable)
        msg.syncState = !(content instanceof TextContent) && ImDataUtil.needUpload(content) ? 0 : 1;
        msg.setAction(Constants.DATA_ACTION_CREATE);
        ReturnData<NotifyInternal> saveRet = DBManager.instance().getNotifyDAO().save(msg);
        if (!saveRet.isOK()) {
            return result.setCode(saveRet.getCode());
        }
        nUpdateNotifyCount(task.internalId);
        return result.setCode(ErrCode.CODE_SUCCESS).setData(msg);
    }

    /** 上传完成后，用服务器地址替换消息内容中的本地文件地址 */
    private ReturnData<Notify> nUpdateContentUrl(String notifyUid, String oldUrl, Object[] params) {
        ReturnData<Notify> result = new ReturnData<>();
        if (TextUtils.isEmpty(notifyUid) || params == null || params.length == 0) {
            return result.setCode(ErrCode.CODE_PARAM_ERROR);
        }
        NotifyDAO dao = DBManager.instance().getNotifyDAO();
        ReturnData<NotifyInternal> msgRet = dao.querySingle(notifyUid);
        if (!msgRet.isOK()) {
            return result.setCode(msgRet.getCode());
        }
        NotifyInternal msg = msgRet.getData();
        IContent content = msg.getContent();
        if (content == null) {
            LogUtil.w(TAG, "no content in msg: %s", msg);
            return result.setCode(ErrCode.CODE_PARAM_ERROR);
        }
        LogUtil.i(TAG, "replace content url %s with %s", oldUrl, params[0]);
        content.updateContentUrl((byte) 0, (String) params[0]);
        msg.dataContent = content.toJson();
        ContentValues values = new ContentValues();
        values.put("data_content", msg.dataContent);
        ReturnData updateRet = dao.update(notifyUid, values, true);
        if (!updateRet.isOK()) {
            return result.setCode(updateRet.getCode());
        }
        msg.taskUid = DBUtil.getUid(msg.internalTaskId, Constants.DATA_TYPE_TASK);
        return result.setCode(ErrCode.CODE_SUCCESS).setData(msg);
    }

    /** 删除本地消息（未发出的消息同时取消发送） */
    private ReturnData<String> nDeleteMessage(String notifyUid) {
        ReturnData<String> result = new ReturnData<>(ErrCode.CODE_SUCCESS, notifyUid);
        NotifyDAO dao = DBManager.instance().getNotifyDAO();
        ReturnData<NotifyInternal> msgRet = dao.querySingle(notifyUid);
        if (!msgRet.isOK()) {
            return result.setCode(msgRet.getCode());
        }
        ServiceFactory.instance().getMsgQueue().cancelDeliver(notifyUid);
        ReturnData delRet = dao.delete(notifyUid);
        if (!delRet.isOK()) {
            return result.setCode(delRet.getCode());
        }
        nUpdateNotifyCount(msgRet.getData().internalTaskId);
        return result;
    }

    @Deprecated
    private ReturnData<Notify> nUndoDeleteComment(String notifyUid) {
        ReturnData<Notify> result = new ReturnData<>();
        ContentValues values = new ContentValues();
        values.put("is_deleted", Constants.COMMON_FALSE_INT);
        values.put("action_type", Constants.DATA_ACTION_UNDO_DEL);
        NotifyDAO dao = DBManager.instance().getNotifyDAO();
        ReturnData updateRet = dao.update(notifyUid, values, false);
        if (!updateRet.isOK()) {
            return result.setCode(updateRet.getCode());
        }
        ReturnData<NotifyInternal> msgRet = dao.querySingle(notifyUid);
        if (!msgRet.isOK()) {
            return result.setCode(msgRet.getCode());
        }
        nUpdateNotifyCount(msgRet.getData().internalTaskId);
        return result.setCode(ErrCode.CODE_SUCCESS).setData(msgRet.getData());
    }

    /** 撤回已发出的消息 */
    private ReturnData<String> nRevocation(String notifyUid) {
        ReturnData<String> result = new ReturnData<>(ErrCode.CODE_SUCCESS, notifyUid);
        NotifyDAO dao = DBManager.instance().getNotifyDAO();
        ReturnData<NotifyInternal> msgRet = dao.querySingle(notifyUid);
        if (!msgRet.isOK()) {
            return result.setCode(msgRet.getCode());
        }
        NotifyInternal msg = msgRet.getData();
        JSONObject body = new JSONObject();
        try {
            body.put("task_id", msg.internalTaskId);
            body.put("seq", msg.internalId);
        } catch (Exception e) {
            return result.setCode(ErrCode.CODE_PARAM_ERROR);
        }
        ReturnData<JSONObject> reply = request(ServerConfig.ACTION_MSG_REVOCATION, body);
        if (!reply.isOK()) {
            return result.setCode(reply.getCode());
        }
        dao.deleteInternal(msg.internalId);
        nUpdateNotifyCount(msg.internalTaskId);
        return result;
    }

    /** 任务的聊天消息，按时间升序返回 */
    private ReturnData<List<Notify>> nQueryMsgListByTaskId(String taskUid, long seq, long endTime, int count, boolean isAsc) {
        ReturnData<List<Notify>> result = new ReturnData<>();
        long taskId = TaskUtil.getInternalTaskId(taskUid);
        if (taskId == 0 || taskId == -1) {
            return result.setCode(ErrCode.CODE_PARAM_ERROR);
        }
        JSONObject body = new JSONObject();
        try {
            body.put("task_id", taskId);
            body.put("seq", seq);
            body.put("end_time", endTime);
            body.put("count", count);
            body.put("is_asc", isAsc ? 1 : 0);
        } catch (Exception e) {
            return result.setCode(ErrCode.CODE_PARAM_ERROR);
        }
        ReturnData<JSONObject> reply = request(ServerConfig.ACTION_MSG_LIST_BY_TASKID, body);
        if (!reply.isOK()) {
            return result.setCode(reply.getCode());
        }
        List<NotifyInternal> msgList = parseList(reply.getData().optString("data"), NotifyInternal.class);
        if (msgList == null) {
            return result.setCode(ErrCode.CODE_JSON_PARSE_ERROR);
        }
        NotifyUtil.processReadState(msgList);
        NotifyDAO dao = DBManager.instance().getNotifyDAO();
        if (!msgList.isEmpty()) {
            dao.saveInternalList(msgList, true);
        }
        List<Notify> dataList = new ArrayList<>(msgList.size());
        Map<Long, String> uidMap = queryUids(msgList);
        for (NotifyInternal msg : msgList) {
            msg.uid = uidMap.get(msg.internalId);
            msg.taskUid = taskUid;
            dataList.add(msg);
        }
        // 最新一页时带上本地尚未发出的消息
        if (seq <= 0 && endTime <= 0) {
            ReturnData<List<Notify>> localRet = dao.getNotifyList(taskId, 15, 0, 0, 0, true);
            if (localRet.isOK()) {
                for (Notify local : localRet.getData()) {
                    if (local.needSync() && !dataList.contains(local)) {
                        local.taskUid = taskUid;
                        dataList.add(local);
                    }
                }
            }
        }
        return result.setCode(ErrCode.CODE_SUCCESS).setData(dataList);
    }

    /** 清单下各任务的最新通知 */
    private ReturnData<List<TaskNotify>> nQueryTaskMsgList(long mfId, long endTime, int count) {
        ReturnData<List<TaskNotify>> result = new ReturnData<>();
        JSONObject body = new JSONObject();
        try {
            body.put("mf_id", mfId);
            body.put("end_time", endTime);
            body.put("count", count);
        } catch (Exception e) {
            return result.setCode(ErrCode.CODE_PARAM_ERROR);
        }
        ReturnData<JSONObject> reply = request(ServerConfig.ACTION_MSG_LIST, body);
        if (!reply.isOK()) {
            return result.setCode(reply.getCode());
        }
        List<TaskNotifyInternal> notifyList = parseList(reply.getData().optString("data"), TaskNotifyInternal.class);
        if (notifyList == null) {
            return result.setCode(ErrCode.CODE_JSON_PARSE_ERROR);
        }
        // 保存通知中携带的任务，以得到本地任务uid
        List<TaskInternal> taskList = TaskUtil.getTaskListFromTaskNotifyList(notifyList);
        if (!taskList.isEmpty()) {
            DBManager.instance().getTaskDAO().saveInternalList(taskList, false);
        }
        ReturnData<Map<Long, String>> uidRet = DBManager.instance().getTaskDAO()
                .queryUidByInternalIdArray(TaskUtil.getTaskIdArrayFromTaskList(notifyList));
        Map<Long, String> uidMap = uidRet.isOK() ? uidRet.getData() : new HashMap<Long, String>(0);
        List<TaskNotify> dataList = new ArrayList<>(notifyList.size());
        for (TaskNotifyInternal notify : notifyList) {
            notify.taskUid = uidMap.get(notify.internalTaskId);
            if (TextUtils.isEmpty(notify.taskUid)) {
                notify.taskUid = String.valueOf(notify.internalTaskId);
            }
            if (notify.task != null) {
                notify.task.uid = notify.taskUid;
            }
            dataList.add(notify);
        }
        return result.setCode(ErrCode.CODE_SUCCESS).setData(dataList);
    }

    /** 标记任务的消息全部已读 */
    private ReturnData<String> nReadTaskMsgs(String taskUid) {
        ReturnData<String> result = new ReturnData<>(ErrCode.CODE_SUCCESS, taskUid);
        long taskId = TaskUtil.getInternalTaskId(taskUid);
        if (taskId == 0 || taskId == -1) {
            return result.setCode(ErrCode.CODE_PARAM_ERROR);
        }
        JSONObject body = new JSONObject();
        try {
            body.put("task_id", taskId);
        } catch (Exception e) {
            return result.setCode(ErrCode.CODE_PARAM_ERROR);
        }
        ReturnData<JSONObject> reply = request(ServerConfig.ACTION_MSG_ACKREAD, body);
        if (!reply.isOK()) {
            return result.setCode(reply.getCode());
        }
        NotifyDAO dao = DBManager.instance().getNotifyDAO();
        ReturnData<List<NotifyInternal>> unreadRet = dao.queryUnreadNotifyList(taskId);
        if (unreadRet.isOK()) {
            List<String> uidList = new ArrayList<>();
            for (NotifyInternal msg : unreadRet.getData()) {
                if (!msg.isFromMe()) {
                    uidList.add(msg.uid);
                }
            }
            if (!uidList.isEmpty()) {
                ContentValues values = new ContentValues();
                values.put("msg_state", (byte) 3);
                dao.batchUpdate(uidList.toArray(new String[uidList.size()]), values, false);
            }
        }
        ReturnData<TaskInternal> taskRet = DBManager.instance().getTaskDAO().querySingle(taskUid);
        if (taskRet.isOK()) {
            // 会话（清单）的未读数随之变化
            ServiceFactory.instance().getNotifyService().queryUnreadCount(new long[]{taskRet.getData().internalMfId}, 1);
        }
        return result;
    }

    /** 标记语音已播放等消息状态 */
    private ReturnData<Notify> nUpdateMsgState(String notifyUid, byte state) {
        ReturnData<Notify> result = new ReturnData<>();
        NotifyDAO dao = DBManager.instance().getNotifyDAO();
        ReturnData<NotifyInternal> msgRet = dao.querySingle(notifyUid);
        if (!msgRet.isOK()) {
            return result.setCode(msgRet.getCode());
        }
        NotifyInternal msg = msgRet.getData();
        if (msg.msgState == state) {
            return result.setCode(ErrCode.CODE_SUCCESS).setData(msg);
        }
        if (NotifyUtil.isPlayState(state)) {
            JSONObject body = new JSONObject();
            try {
                body.put("task_id", msg.internalTaskId);
                body.put("seq", msg.internalId);
            } catch (Exception e) {
                return result.setCode(ErrCode.CODE_PARAM_ERROR);
            }
            ReturnData<JSONObject> reply = request(ServerConfig.ACTION_MSG_PLAY_STATE_CHANGE, body);
            if (!reply.isOK()) {
                return result.setCode(reply.getCode());
            }
        }
        ContentValues values = new ContentValues();
        values.put("msg_state", state);
        ReturnData updateRet = dao.update(notifyUid, values, false);
        if (!updateRet.isOK()) {
            return result.setCode(updateRet.getCode());
        }
        msg.msgState = state;
        msg.taskUid = DBUtil.getUid(msg.internalTaskId, Constants.DATA_TYPE_TASK);
        return result.setCode(ErrCode.CODE_SUCCESS).setData(msg);
    }

    /** 我发出的消息各有几人未读，key 为消息 seq */
    private ReturnData<Map<String, Integer>> nQueryUnreadUserCount(String taskUid, long[] seqs) {
        ReturnData<Map<String, Integer>> result = new ReturnData<>();
        ReturnData<JSONObject> reply = requestBySeqs(ServerConfig.ACTION_MSG_UNREAD_USER_COUNT, taskUid, seqs);
        if (!reply.isOK()) {
            return result.setCode(reply.getCode());
        }
        JSONObject data = reply.getData().optJSONObject("data");
        Map<String, Integer> countMap = new HashMap<>();
        if (data != null) {
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                countMap.put(key, data.optInt(key));
            }
        }
        if (!countMap.isEmpty()) {
            DBManager.instance().getNotifyDAO().saveUnreadCountList(countMap);
        }
        return result.setCode(ErrCode.CODE_SUCCESS).setData(countMap);
    }

    /** 消息的未读人员，key 为消息 seq */
    private ReturnData<Map<String, List<Member>>> nQueryUnreadUserList(String taskUid, long[] seqs) {
        ReturnData<Map<String, List<Member>>> result = new ReturnData<>();
        ReturnData<JSONObject> reply = requestBySeqs(ServerConfig.ACTION_MSG_UNREAD_USER_LIST, taskUid, seqs);
        if (!reply.isOK()) {
            return result.setCode(reply.getCode());
        }
        JSONObject data = reply.getData().optJSONObject("data");
        Map<String, List<Long>> idMap = new HashMap<>();
        if (data != null) {
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONArray ids = data.optJSONArray(key);
                List<Long> idList = new ArrayList<>();
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    idList.add(ids.optLong(i));
                }
                idMap.put(key, idList);
            }
        }
        long[] memberIds = NotifyUtil.getMemberIds(idMap);
        List<Member> memberList = new ArrayList<>(0);
        if (!NumberUtil.isEmpty(memberIds)) {
            ReturnData<List<Member>> memberRet = getMemberService().loadMembersByIds(memberIds);
            if (memberRet.isOK()) {
                memberList = memberRet.getData();
            }
        }
        return result.setCode(ErrCode.CODE_SUCCESS).setData(NotifyUtil.convertToUnreadMemberMap(idMap, memberList));
    }

    /** @我的消息 */
    private ReturnData<List<AtMsg>> nQueryAtMsgList(String taskUid, int page, int count) {
        ReturnData<List<AtMsg>> result = new ReturnData<>();
        long taskId = TaskUtil.getInternalTaskId(taskUid);
        if (taskId == 0 || taskId == -1) {
            return result.setCode(ErrCode.CODE_PARAM_ERROR);
        }
        String toId = String.valueOf(taskId);
        JSONObject body = new JSONObject();
        try {
            body.put("task_id", taskId);
            body.put("page", page);
            body.put("count", count);
        } catch (Exception e) {
            return result.setCode(ErrCode.CODE_PARAM_ERROR);
        }
        ReturnData<JSONObject> reply = request(ServerConfig.ACTION_MSG_ATMSG_LIST, body);
        List<AtMsg> atMsgList;
        if (reply.isOK()) {
            atMsgList = parseList(reply.getData().optString("data"), AtMsg.class);
            if (atMsgList == null) {
                return result.setCode(ErrCode.CODE_JSON_PARSE_ERROR);
            }
            for (AtMsg atMsg : atMsgList) {
                atMsg.toId = toId;
            }
            DBManager.instance().getAtDAO().delAtMsgByToId(toId);
            if (!atMsgList.isEmpty()) {
                DBManager.instance().getAtDAO().insertAtMsgByToId(toId, atMsgList);
            }
        } else {
            // 离线时使用本地保存的@消息
            ReturnData<List<AtMsg>> localRet = DBManager.instance().getAtDAO().queryAtMessageByToId(toId);
            if (!localRet.isOK()) {
                return result.setCode(reply.getCode());
            }
            atMsgList = localRet.getData();
        }
        long[] memberIds = NotifyUtil.getMemberIds(atMsgList);
        if (!NumberUtil.isEmpty(memberIds)) {
            ReturnData<List<Member>> memberRet = getMemberService().loadMembersByIds(memberIds);
            if (memberRet.isOK()) {
                NotifyUtil.setMemberForAtMsgList(atMsgList, memberRet.getData());
            }
        }
        return result.setCode(ErrCode.CODE_SUCCESS).setData(atMsgList);
    }

    /** 删除@消息（已看过） */
    private ReturnData<long[]> nDeleteAtMsg(String taskUid, long[] seqs) {
        ReturnData<long[]> result = new ReturnData<>();
        ReturnData<JSONObject> reply = requestBySeqs(ServerConfig.ACTION_MSG_ATMSG_DEL, taskUid, seqs);
        if (!reply.isOK()) {
            return result.setCode(reply.getCode());
        }
        long taskId = TaskUtil.getInternalTaskId(taskUid);
        DBManager.instance().getAtDAO().delAtMsgBySeq(String.valueOf(taskId), seqs);
        return new ReturnData<>(ErrCode.CODE_SUCCESS, seqs);
    }

    /** 单个任务的未读消息数，key 为任务uid */
    private ReturnData<Map<String, Integer>> nQueryTaskUnreadCount(String[] taskUids) {
        ReturnData<Map<String, Integer>> result = new ReturnData<>();
        Map<Long, String> idUidMap = new HashMap<>();
        JSONArray ids = new JSONArray();
        for (String uid : taskUids) {
            if (TextUtils.isEmpty(uid)) {
                continue;
            }
            long taskId = TaskUtil.getInternalTaskId(uid);
            if (taskId > 0) {
                idUidMap.put(taskId, uid);
                ids.put(taskId);
            }
        }
        if (idUidMap.isEmpty()) {
            return result.setCode(ErrCode.CODE_SUCCESS).setData(new HashMap<String, Integer>(0));
        }
        JSONObject body = new JSONObject();
        try {
            body.put("task_ids", ids);
        } catch (Exception e) {
            return result.setCode(ErrCode.CODE_PARAM_ERROR);
        }
        ReturnData<Map<String, Integer>> reply = requestCountMap(body);
        if (!reply.isOK()) {
            return result.setCode(reply.getCode());
        }
        Map<String, Integer> countMap = new HashMap<>();
        for (Map.Entry<Long, String> entry : idUidMap.entrySet()) {
            Integer count = reply.getData().get(String.valueOf(entry.getKey()));
            countMap.put(entry.getValue(), count == null ? 0 : count);
        }
        return result.setCode(ErrCode.CODE_SUCCESS).setData(countMap);
    }

    /** 本地统计的任务未读消息数，key 为任务uid */
    private ReturnData<Map<String, Integer>> nQueryTaskUnreadCountLocal(String[] taskUids) {
        Map<String, Integer> countMap = new HashMap<>();
        for (String uid : taskUids) {
            if (TextUtils.isEmpty(uid)) {
                continue;
            }
            long taskId = TaskUtil.getInternalTaskId(uid);
            ReturnData<List<NotifyInternal>> unreadRet = DBManager.instance().getNotifyDAO().queryUnreadNotifyList(taskId);
            int count = 0;
            if (unreadRet.isOK()) {
                for (NotifyInternal msg : unreadRet.getData()) {
                    if (msg.dataSubType == Constants.DATA_TYPE_IM && !msg.isFromMe() && !msg.isDeleted) {
                        count++;
                    }
                }
            }
            countMap.put(uid, count);
        }
        return new ReturnData<>(ErrCode.CODE_SUCCESS, countMap);
    }

    /** 清单（会话）的未读消息数，key 为清单id */
    private ReturnData<Map<String, Integer>> nQueryMfUnreadCount(long[] mfIds) {
        if (NumberUtil.isEmpty(mfIds)) {
            return new ReturnData<>(ErrCode.CODE_PARAM_ERROR);
        }
        JSONObject body = new JSONObject();
        try {
            body.put("mf_ids", toJsonArray(mfIds));
        } catch (Exception e) {
            return new ReturnData<>(ErrCode.CODE_PARAM_ERROR);
        }
        return requestCountMap(body);
    }

    /** 清单会话的状态：未读数、删除、归档 */
    private ReturnData<List<SessionStatus>> nQueryUnreadSessions(long[] mfIds) {
        ReturnData<List<SessionStatus>> result = new ReturnData<>();
        if (NumberUtil.isEmpty(mfIds)) {
            return result.setCode(ErrCode.CODE_PARAM_ERROR);
        }
        JSONObject body = new JSONObject();
        try {
            body.put("mf_ids", toJsonArray(mfIds));
        } catch (Exception e) {
            return result.setCode(ErrCode.CODE_PARAM_ERROR);
        }
        ReturnData<JSONObject> reply = request(ServerConfig.ACTION_MSG_UNREAD_SESSIONS, body);
        if (!reply.isOK()) {
            return result.setCode(reply.getCode());
        }
        JSONArray data = reply.getData().optJSONArray("data");
        List<SessionStatus> statusList = new ArrayList<>();
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            SessionStatus status = new SessionStatus();
            status.mfId = item.optInt("mf_id");
            status.unreadCount = item.optInt("unread_count");
            status.isDeleted = item.optInt("is_deleted") != 0;
            status.isArchived = item.optInt("is_archived") != 0;
            statusList.add(status);
        }
        return result.setCode(ErrCode.CODE_SUCCESS).setData(statusList);
    }

    /**
     * 重新统计任务是否有聊天消息，变化时通知任务更新
     */
    public void nUpdateNotifyCount(long taskId) {
        ReturnData<TaskInternal> reply = DBManager.instance().getTaskDAO().querySingle(taskId);
        if (!reply.isOK()) {
            LogUtil.w(TAG, "query task failed by taskId: %d, errCode: %d", taskId, reply.getCode());
            return;
        }
        TaskInternal task = reply.getData();
        ReturnData<Integer> countRet = DBManager.instance().getNotifyDAO().getNotifyCount(taskId);
        if (!countRet.isOK()) {
            LogUtil.w(TAG, "query notify count by taskId[%d] failed: %d", taskId, countRet.getCode());
            return;
        }
        boolean isExist = countRet.getData() > 0;
        if (task.isExistComment == isExist) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("is_exist_comment", isExist);
        DBManager.instance().getTaskDAO().update(task.uid, values, false);
        UpdateReturnValue returnValue = new UpdateReturnValue<Boolean>(Constants.DATA_ACTION_UP_IS_EXIST_COMMENT, task.uid, isExist);
        ServiceFactory.instance().getTaskListener().onTaskUpdate(-1, new ReturnData<>(ErrCode.CODE_SUCCESS, returnValue));
    }

    // ////////////////////////// 网络请求 //////////////////////////

    private ReturnData<JSONObject> request(String action, JSONObject body) {
        UCJSONRequest request = new UCJSONRequest(ServerConfig.getTaskUrl(action), body, HttpUtil.getHeaderList());
        JSONObject response = ConnectionProxy.instance().sendCommonRequest(request);
        ReturnData<JSONObject> ret = new ReturnData<>();
        try {
            ret.setCode(response.getInt("code"));
            ret.setMessage(response.optString("msg"));
            ret.setTimestamp(response.optLong("timestamp"));
            ret.setData(response);
            if (!ret.isOK()) {
                LogUtil.w(TAG, "request %s failed, errCode = %d", action, ret.getCode());
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "response parse exception: ", e);
            ret.setCode(ErrCode.CODE_JSON_PARSE_ERROR).setMessage(e.getMessage());
        }
        return ret;
    }

    private ReturnData<JSONObject> requestBySeqs(String action, String taskUid, long[] seqs) {
        long taskId = TaskUtil.getInternalTaskId(taskUid);
        if (taskId == 0 || taskId == -1 || NumberUtil.isEmpty(seqs)) {
            return new ReturnData<>(ErrCode.CODE_PARAM_ERROR);
        }
        JSONObject body = new JSONObject();
        try {
            body.put("task_id", taskId);
            body.put("seq_list", toJsonArray(seqs));
        } catch (Exception e) {
            return new ReturnData<>(ErrCode.CODE_PARAM_ERROR);
        }
        return request(action, body);
    }

    private ReturnData<Map<String, Integer>> requestCountMap(JSONObject body) {
        ReturnData<JSONObject> reply = request(ServerConfig.ACTION_MSG_UNREAD_COUNTS, body);
        if (!reply.isOK()) {
            return new ReturnData<>(reply.getCode());
        }
        JSONObject data = reply.getData().optJSONObject("data");
        Map<String, Integer> countMap = new HashMap<>();
        if (data != null) {
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                countMap.put(key, data.optInt(key));
            }
        }
        return new ReturnData<>(ErrCode.CODE_SUCCESS, countMap);
    }

    private static <E> List<E> parseList(String json, Class<E> clz) {
        if (TextUtils.isEmpty(json) || "null".equals(json)) {
            return new ArrayList<>(0);
        }
        try {
            ObjectMapper mapper = JacksonUtil.getJsonDeserializeMapper();
            JavaType type = mapper.getTypeFactory().constructParametricType(List.class, clz);
            return mapper.readValue(json, type);
        } catch (Exception e) {
            LogUtil.e(TAG, "parse list of %s failed: %s", clz.getSimpleName(), e.getMessage());
            return null;
        }
    }

    private static JSONArray toJsonArray(long[] values) {
        JSONArray array = new JSONArray();
        for (long value : values) {
            array.put(value);
        }
        return array;
    }

    /** 已存在于本地的消息沿用本地uid */
    private static Map<Long, String> queryUids(List<NotifyInternal> msgList) {
        long[] seqs = new long[msgList.size()];
        for (int i = 0; i < seqs.length; i++) {
            seqs[i] = msgList.get(i).internalId;
        }
        ReturnData<Map<Long, String>> uidRet = DBManager.instance().getNotifyDAO().queryUidByInternalIdArray(seqs);
        return uidRet.isOK() ? uidRet.getData() : Collections.<Long, String>emptyMap();
    }

    private static MemberService getMemberService() {
        return (MemberService) ServiceFactory.instance().getMemberService();
    }

    // ////////////////////////// 异步任务 //////////////////////////

    /**
     * doInBackground runs on the executor; onPostExecute, and with it the listener, on the main
     * thread.
     */
    private class NotifyTask extends AsyncTask<Object, Object, ReturnData> {
        private int callId;
        private int action;

        NotifyTask(int callId, int action) {
            this.callId = callId;
            this.action = action;
        }

        @Override
        protected ReturnData doInBackground(Object... params) {
            switch (action) {
                case ACTION_CREATE:
                    return nCreateNotify((String) params[0], (IContent) params[1], (String) params[2]);
                case ACTION_AT_LIST:
                    return nQueryAtMsgList((String) params[0], (Integer) params[1], (Integer) params[2]);
                case ACTION_AT_DEL:
                    return nDeleteAtMsg((String) params[0], (long[]) params[1]);
                case ACTION_DELETE:
                    return nDeleteMessage((String) params[0]);
                case ACTION_UNREAD_USER_COUNT:
                    return nQueryUnreadUserCount((String) params[0], (long[]) params[1]);
                case ACTION_UNREAD_USER_LIST:
                    return nQueryUnreadUserList((String) params[0], (long[]) params[1]);
                case ACTION_MSG_LIST_BY_TASK:
                    return nQueryMsgListByTaskId((String) params[0], (Long) params[1], (Long) params[2],
                            (Integer) params[3], (Boolean) params[4]);
                case ACTION_CONTENT_URL:
                    return nUpdateContentUrl((String) params[0], (String) params[1], (Object[]) params[2]);
                case ACTION_TASK_MSG_LIST:
                    return nQueryTaskMsgList((Long) params[0], (Long) params[2], (Integer) params[3]);
                case ACTION_MSG_STATE:
                    return nUpdateMsgState((String) params[0], (Byte) params[1]);
                case ACTION_UNDO_DELETE:
                    return nUndoDeleteComment((String) params[0]);
                case ACTION_READ:
                    return nReadTaskMsgs((String) params[0]);
                case ACTION_REVOCATION:
                    return nRevocation((String) params[1]);
                case ACTION_TASK_UNREAD:
                    return nQueryTaskUnreadCount(new String[]{(String) params[0]});
                case ACTION_UNREAD_BY_TASKS:
                    // 先报本地统计，再报服务器结果
                    publishProgress(nQueryTaskUnreadCountLocal((String[]) params[0]));
                    return nQueryTaskUnreadCount((String[]) params[0]);
                case ACTION_UNREAD_BY_MFS:
                    return nQueryMfUnreadCount((long[]) params[0]);
                case ACTION_UNREAD_SESSIONS:
                    return nQueryUnreadSessions((long[]) params[0]);
                default:
                    LogUtil.w(TAG, "unknown action: %d", action);
                    return new ReturnData(ErrCode.CODE_FAILURE);
            }
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            mListener.onUnreadCountsQueryLocal(callId, (ReturnData<Map<String, Integer>>) values[0]);
        }

        @Override
        protected void onPostExecute(ReturnData result) {
            switch (action) {
                case ACTION_CREATE:
                    mListener.onNotifyCreate(callId, result);
                    break;
                case ACTION_AT_LIST:
                    mListener.onAtMsgListQuery(callId, result);
                    break;
                case ACTION_AT_DEL:
                    mListener.onAtMsgDel(callId, result);
                    break;
                case ACTION_DELETE:
                    mListener.onNotifyDelete(callId, result);
                    break;
                case ACTION_UNREAD_USER_COUNT:
                    mListener.onUnreadUserCountQuery(callId, result);
                    break;
                case ACTION_UNREAD_USER_LIST:
                    mListener.onUnreadUserListQuery(callId, result);
                    break;
                case ACTION_MSG_LIST_BY_TASK:
                    mListener.onNotifyQuery(callId, result);
                    break;
                case ACTION_CONTENT_URL:
                    mListener.onNotifyContentUpdate(callId, result);
                    break;
                case ACTION_TASK_MSG_LIST:
                    mListener.onTaskNotifyQueryList(callId, result);
                    break;
                case ACTION_MSG_STATE:
                    mListener.onNotifyStateUpdate(callId, result);
                    break;
                case ACTION_UNDO_DELETE:
                    mListener.onCommentUndoDelete(callId, result);
                    break;
                case ACTION_READ:
                    mListener.onTaskNotifyRead(callId, result);
                    break;
                case ACTION_REVOCATION:
                    mListener.onNotifyRevocation(callId, result);
                    break;
                case ACTION_TASK_UNREAD:
                    mListener.onTaskUnreadCountQuery(callId, result);
                    break;
                case ACTION_UNREAD_BY_TASKS:
                case ACTION_UNREAD_BY_MFS:
                    mListener.onUnreadCountsQuery(callId, result);
                    break;
                case ACTION_UNREAD_SESSIONS:
                    mListener.onSessionStatusQuery(callId, result);
                    break;
                default:
                    break;
            }
        }
    }
}
