/*
 * SessionMgr is a process-wide singleton that keeps the local store of chat sessions and messages
 * in step with the server and with the UI. A pushed message enters through processPushMsg, which
 * saves it, rebuilds its session row through processBuildSession, broadcasts both and may raise a
 * notification through processNotify and sendNotification. Session-list pulls run through
 * pullUpdateSessionList or pullHistorySessionList into handleSessionMsgList, and message pages run
 * through pullHistoryMsg, pullUpdateMsgById and syncOfflineMsgList. The "last_sessionsync_time"
 * preference and the 's' and 't' timestamp markers are shared state: pulls read them as start
 * points, and deletes push them forward so that the next pull starts after the removed items. The
 * current chat window id, set by the UI, changes how incoming messages are counted and notified.
 */
package com.sellelor.uc.biz.msgmgr;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.sellelor.tasksdk.ui.notify.TaskNotifyActivity;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.OnAsyncTaskFinishListener;
import com.sellelor.uc.activity.appcenter.AppMsgListActivity;
import com.sellelor.uc.activity.appcenter.BBSBoardListActivity;
import com.sellelor.uc.activity.chat.ChatRoomActivity;
import com.sellelor.uc.activity.common.WebViewUi;
import com.sellelor.uc.activity.conf.ConferenceMsgActivity;
import com.sellelor.uc.activity.contact.ContacterTask;
import com.sellelor.uc.activity.msgmgr.CommonMsgListActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.PreferenceMgr;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.MessageDAO;
import com.sellelor.uc.base.db.SessionInfoDAO;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.state.UserStatusManager;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.ImageUtil;
import com.sellelor.uc.base.util.NotificationUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.Tag;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.appcenter.BBSUtil;
import com.sellelor.uc.biz.conf.ConfCalendarMgr;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionMgr;
import com.sellelor.uc.biz.settings.AppInfo;
import com.sellelor.uc.biz.settings.AppInfoMgr;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.mq.msgsender.MessageDeliver;
import com.sellelor.uc.rest.UCClient;
import com.sellelor.uc.sdk.UCConfig;
import com.sellelor.uc.sdk.UCSessionsCallback;
import com.sellelor.uc.thrift.APIOAContent;
import com.sellelor.uc.thrift.APITextDetailType;
import com.sellelor.uc.thrift.SystemProtoMessageType;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;

/**
 * Two locks are in use: the TAG string guards firstSyncState and curChatSessionID, while the
 * synchronized methods lock the instance itself. The sync-flag array and lastItemUpdateTimetamp
 * are read and written without either lock.
 */
public class SessionMgr {
    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully
     * constructed instance to other threads.
     */
    private static volatile SessionMgr instance = null;
    private static final String TAG = "SessionMgr";
    /**
     * A value of 0 means no chat window is current, and resetCurChatSessionID writes 0.
     * processBuildSession compares against this value to decide whether an incoming message raises
     * the unread count, and processNotify compares against it to suppress a notification for the
     * open chat.
     */
    private long curChatSessionID; // 当前正在聊天的window
    /**
     * The array is keyed by chatSessionID. processSyncTimeStamp sets a flag to true, and
     * clearSessionCache(true) removes every flag. getSyncFlag reads an absent key as false.
     */
    private LongSparseArray<Boolean> sessionSyncFlagList = new LongSparseArray<Boolean>(); // 用于标记一个会话的消息列表是否从服务器同步过
    private int firstSyncState = 0; // 用于标记第一次同步的状态 -1 表示出错,0:表示同步还未开始,1:表示同步会话列表完成,2表示同步完全完成
    /**
     * Set through setLastItemUpdateTimetamp. updateLastDraft compares a session's
     * lastUpdateTimestamp against it and, when the session is older, sends a clear broadcast
     * instead of a session broadcast.
     */
    private long lastItemUpdateTimetamp = 0L; // session_item最后一次更新时间戳
    /**
     * Written by processNotify each time a message other than GroupRemind passes all of the
     * notification checks.
     */
    private volatile long lastPromptTime; // 最近一次消息提醒的时间


    private SessionMgr() {
    }

    /**
     * [获取SessionMgr单例实例]<BR>
     * 
     * @return SessionMgr实例
     */
    public static SessionMgr getInstance() {
        // The first check skips the lock once the instance exists. The second check, made inside
        // the lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (SessionMgr.class) {
                if (instance == null) {
                    instance = new SessionMgr();
                }
            }
        }
        return instance;
    }

    /**
     * 获取首次同步全部会话消息的状态
     * 
     * @return
     */
    public int getFirstSyncState() {
        // Every read and write of firstSyncState and curChatSessionID in this class takes the same
        // lock on the TAG constant, so a value written on one thread is seen on another.
        synchronized (TAG) {
            return firstSyncState;
        }
    }
    
    public void setFirstSyncState(int firstSyncState) {
    	synchronized (TAG) {
    		this.firstSyncState = firstSyncState;
    	}
    }

    /**
     * 获取当前的会话id
     * @return
     * @see
     */
    public long getCurChatSessionID() {
    	synchronized (TAG) {
    		 return this.curChatSessionID;
    	}
    }
    
    /**
     * 设置当前的会话id
     * @param curChatSessionID
     * @see
     */
    public void setCurChatSessionID(long curChatSessionID) {
    	synchronized (TAG) {
    		this.curChatSessionID = curChatSessionID;
    	}
    }
    /**
     * [重置当前聊天窗口]<BR>
     * [功能详细描述]
     * 
     * @param chatSessionID
     *            窗口
     */
    public void resetCurChatSessionID(long chatSessionID) {
    	synchronized (TAG) {
	        // The id is cleared only when the window being closed is still the current one. For
	        // example, if the current id is 7 and reset(5) is called, the value stays 7.
	        if (this.curChatSessionID == chatSessionID) {
	            this.curChatSessionID = 0;
	        }
    	}
    }

    /**
     * LongSparseArray.get returns null for an unknown key, and that null is mapped to false. A
     * session that was never marked therefore reads as not synced.
     */
    public boolean getSyncFlag(long chatSessionID) {
        Boolean bool = sessionSyncFlagList.get(chatSessionID);
        if (bool != null) {
            return bool;
        }
        return false;
    }

    public void putSyncFlag(long chatSessionID, boolean syncFlag) {
        sessionSyncFlagList.put(chatSessionID, syncFlag);
    }

    public void clearSyncFlag() {
        sessionSyncFlagList.clear();
    }

    public synchronized void updateSessionTitle(long chatSessionId, String title) {
        // An id of 0 or less, or an empty title, sends no broadcast.
        if (chatSessionId > 0 && !TextUtils.isEmpty(title)) {
            BroadcastUtil.sendSTitleUpdateBroadcast(chatSessionId, title, null);
        }
    }

    /**
     * [计算所有会话的消息总数]<BR>
     * 不统计 会议会话、待办事项会话、会议室管理会话
     */
    public synchronized int calculateTotalMsgNum() {
        int totalMsgNum = 0;
        // Unread counts of conference, to-do task and room-manager sessions, and of the BBS chat
        // session, are left out of the sum. A DAO failure or a body that is not an Integer gives 0
        // and a warning log.
        int[] excludeSTypes = new int[] { Constants.SESSION_TYPE_CONFERENCE, Constants.SESSION_TYPE_TODO_TASK, Constants.SESSION_TYPE_ROOM_MANAGER };
        long[] excludesuids = new long[]{BBSUtil.getBBSChatSessionID()};//不统计BBS会话
        ReturnMessage rm = AppFactory.getSessionInfoDAO().queryTotalNewMsgNum(excludeSTypes, excludesuids);
        if (rm.isSuccessFul() && rm.body instanceof Integer) {
            totalMsgNum = (Integer) rm.body;
        } else {
            LogUtil.w(TAG, "calculateTotalMsgNum->invalid rm: %s", rm);
        }
        return totalMsgNum;
    }

    /**
     * 消息缓存已不再使用，始终返回null.
     * 
     * @param chatSessionID
     * @return null
     */
    public synchronized Collection<Message> getMsgListFromCache(long chatSessionID) {
        LogUtil.d(TAG, "getMsgListFromCache");
        return null;
    }

    /**
     * 消息缓存已不再使用，只记录日志.
     * 
     * @param chatSessionID
     * @param msgs
     */
    public synchronized void putMsgListToCache(long chatSessionID, Collection<Message> msgs) {
        LogUtil.d(TAG, "putMsgListToCache");
    }


    /**
     * 清空消息数据以及缓存<BR>
     * [功能详细描述]
     * 
     * @param clearSyncFlags
     */
    public synchronized void clearSessionCache(boolean clearSyncFlags) {
        // Passing false does nothing. Passing true removes every per-session sync flag and returns
        // the first-sync state to 0, so getSyncFlag then reports false for every session.
        if (clearSyncFlags) {
            clearSyncFlag();
            setFirstSyncState(0);
        }
    }

    /**.
     * 从本地读取聊天会话信息.
     * 
     * @param chatSessionID 会话id
     * @return 会话信息、返回null表示没有该会话
     */
    public SessionInfo getSessionInfoFromLocal(long chatSessionID) {
        // null is returned when the DAO reports a failure, and also when it succeeds with a null
        // body. Callers such as sendBroadcastForAtFlagUpdate and updateLastDraft treat null as "no
        // stored session".
        LogUtil.d(TAG, "getsInfoLocal->chatSessionID = %d", chatSessionID);
        
        SessionInfo sInfo = null;
        ReturnMessage rm = AppFactory.getSessionInfoDAO().querySessionInfo(chatSessionID);
        if (rm.isSuccessFul()) {
            sInfo = (SessionInfo) rm.body;
        } else {
            LogUtil.i(TAG, "getSInfoLocal->error code = %d", rm.errorCode);
        }
        return sInfo;
    }
  
    public long getOfflineStartTime() {
        //目前拉取的起始时间
        ReturnMessage rmLastMsg = AppFactory.getMessageDAO().queryLastMsg(0);
        long lastMsgTimestamp = 0;
        if (rmLastMsg.isSuccessFul()) {
            Message lastMsg = (Message) rmLastMsg.body;
            lastMsgTimestamp = lastMsg.timestamp;
        }
        
        long lastSessionsynctime = Long.valueOf(PreferenceMgr.getUserInstance().getLongConfigValue(
                "last_sessionsync_time"));
        // The later of the two times wins. For example, a last message at 5000 and a preference of
        // 4800 give 5000; with no stored message and a preference of 4800, the result is 4800.
        long offlineStartTime = Math.max(lastMsgTimestamp, lastSessionsynctime);
        LogUtil.i(TAG, "getOfflineStartTime->offlineStartTime = %d", offlineStartTime);
        return offlineStartTime;
    }
    
    /**
     * [处理实时消息及离线推送消息]<BR>
     * [处理过程中出错要执行日志记录及相应的错误处理：根据实际需求、继续处理、丢弃处理、重试....]
     * 
     * @param msg 消息
     * @see
     */
    public ReturnMessage processPushMsg(Message msg) {
        // A null message returns 101. Otherwise the method returns the result of the message save,
        // which is also what callers see on the early return for already-stored messages.
        if (null == msg) {
            LogUtil.e(TAG, "processPushMsg->param of msg is null");
            return new ReturnMessage(101);
        }

        boolean fromMe = msg.isFromMe();
        boolean needPrompt = true;
        // For a message the user sent, the temporary copy stored under msg.id is deleted before
        // the server copy is saved, so the chat does not hold both. A failed delete only logs a
        // warning.
        if (fromMe && !AppFactory.getMessageDAO().delTempMsg(msg.id).isSuccessFul()) {
            LogUtil.w(TAG, "processPushMsg->unexpect del temp msg %s", msg);
        }

        // 保存到消息记录
        ReturnMessage rm = AppFactory.getMessageDAO().saveMsg(msg);
        // An errorCode of 150 gets exactly one more save attempt. The second result is used as it
        // is, with no further retry.
        if (rm.errorCode == 150) {
            // 重试一次
            rm = AppFactory.getMessageDAO().saveMsg(msg);
        }
        // On 1201, or 154 (the device already holds it: the session list or an earlier push brought
        // it), nothing else happens: no broadcast, no session update and no notification.
        if (rm.errorCode == 1201 || rm.errorCode == 154) {
            return rm;
        }
          
        // The chat broadcast goes out before the session row is rebuilt, and the session broadcast
        // after it, so the session-list listeners receive the new last message and unread count.
        BroadcastUtil.sendChatMsgBroadcast(msg);

        // 编辑session并保存到会话记录
        SessionInfo sessionInfo = processBuildSession(msg);

        // 发广播
        BroadcastUtil.sendSessionBroadcast(sessionInfo);

        // needPrompt starts as true. When no config is available, a message from someone else is
        // therefore still passed to processNotify, which applies its own checks.
        if (!fromMe) { // 只对别人发来的消息进行提醒
            // 根据消息提醒设置决定是否提醒
            UCConfig config = MyApplication.getInstance().getConfig();
            if (config != null) {
                // SESSION_TYPE_APPLY sessions follow isAppMsgNotify, and every other type follows
                // isCommonMsgNotify.
                needPrompt = sessionInfo.getConversationType() == Constants.SESSION_TYPE_APPLY
                        ? config.isAppMsgNotify() : config.isCommonMsgNotify();
            }

            // 应用消息交由回调接口处理，处理后不再提醒
            if (sessionInfo.getConversationType() == Constants.SESSION_TYPE_APPLY) {
                UCSessionsCallback callback = MyApplication.getInstance().getSessionsCallback();
                String detailAuth = null;
                int appId = sessionInfo.getIdentify();
                String title = sessionInfo.sessionTitle;
                if (sessionInfo.lastMsg.content instanceof APIOAContent) {
                    detailAuth = ((APIOAContent) sessionInfo.lastMsg.content).detailURL;
                }
                
                // A callback that returns true takes over the message and turns the notification
                // off. Returning false leaves needPrompt as the config set it. The third argument
                // passed is the content's detailURL, held in detailAuth.
                if (callback != null && appId != 10488557) {   //BBS消息默认处理，不走回调接口
                    boolean handle = callback.handleApplyMsg(appId, title, detailAuth, sessionInfo.lastMsg);
                    if (handle) {
                        needPrompt = false;
                    }
                }
            }

            // The config is read again after the callback. When its isBJCG flag is set,
            // notification is turned off whatever the earlier settings decided.
            UCConfig latestConfig = MyApplication.getInstance().getConfig();
            if (null != latestConfig && latestConfig.isBJCG) {
                needPrompt = false;
            }

            if (needPrompt) {
                processNotify(sessionInfo);
            }
        }

        return rm;
    }

    /**
     * 发送Broadcast更新界面上的@me图标显示
     * 
     * @param chatSessionID
     */
    public void sendBroadcastForAtFlagUpdate(long chatSessionID) {
        // The session is rebuilt from storage rather than taken from a caller's copy. Its lastMsg
        // is replaced with the newest stored message when one exists, so the broadcast carries the
        // stored atFlag and the latest message.
        SessionInfo sInfo = getInstance().getSessionInfoFromLocal(chatSessionID);
        if (sInfo == null) {
            return;
        }
        ReturnMessage rmLastMsg = AppFactory.getMessageDAO().queryLastMsg(chatSessionID);
        if (rmLastMsg != null && rmLastMsg.isSuccessFul() && rmLastMsg.body != null) {
            sInfo.lastMsg = (Message) rmLastMsg.body;
        }

        // 设置title
        sInfo.initSessionTitleFromLocal();
        // The server is asked for a title when either the title or the avatar is missing locally.
        // The string returned by getMsgTitleFromServer replaces sessionTitle.
        if (TextUtils.isEmpty(sInfo.sessionTitle) || TextUtils.isEmpty(sInfo.avatarUri)) {
            sInfo.sessionTitle = sInfo.getMsgTitleFromServer();
        }
        BroadcastUtil.sendSessionBroadcast(sInfo);
    }

    /**
     * 查询此session是否是免打扰
     * 
     * @param curConversation
     * @return
     */
    public boolean isNotDisturb(long curConversation) {
        // The upper 32 bits of a session id hold the session type and the lower 32 bits hold the
        // identity. For example, (t << 32) | 42 gives type t and discussion 42. Only the three
        // group-like types are looked up; every other type returns false.
        int sessionType = (int) (curConversation >> 32);
        if (sessionType == Constants.SESSION_TYPE_GRPCHAT || sessionType == Constants.SESSION_TYPE_CLUCHAT
                || sessionType == Constants.SESSION_TYPE_CLOUDCHAT) {
            return AppFactory.getDiscussionDAO().getDiscussionMsgNotDisturb((int)curConversation);
        }
        return false;
    }

    /**
     * [删除消息会话]<BR>
     * [功能详细描述]
     * 
     * @param sInfo
     */
    public int delSessionMsg(SessionInfo sInfo) {
        if (null == sInfo) {
            LogUtil.e(TAG, "delSessionMsg->param of sInfo is null");
            return 101;
        }

        // The old unread count is kept so that the server is told about reads only when something
        // was unread.
        int oldnewNum = sInfo.newMsgNum;

        // 未读消息置0
        sInfo.newMsgNum = 0;
        // The row is hidden and its unread count set to 0 rather than deleted. processBuildSession
        // sets hidden back to false when a new message for the session arrives.
        sInfo.hidden = true;
        ReturnMessage rmSession = AppFactory.getSessionInfoDAO().saveOrUpdateSessionInfo(sInfo);

        ReturnMessage rmLastMsg = AppFactory.getMessageDAO().queryLastMsg(sInfo.getChatSessionID());
        if (rmLastMsg.isSuccessFul()) {
        	Message lastMsg = (Message) rmLastMsg.body;
        	long lastSessionsynctime = PreferenceMgr.getUserInstance().getLongConfigValue(
                	"last_sessionsync_time");
        	// When the newest stored message is at or after the session sync point, the point
        	// moves to one past it, so the next pullUpdateSessionList starts after this message.
        	// For example, a message at 7000 with a preference of 6500 gives 7001; a preference of
        	// 8000 stays unchanged.
        	if (lastMsg.timestamp>=lastSessionsynctime){
        		PreferenceMgr.getUserInstance().setLongConfigValue("last_sessionsync_time", lastMsg.timestamp+1);
        	}
        }

        if (oldnewNum > 0) {
            updateMsgStateRead(sInfo.getChatSessionID());
        }

        // Only the session save's errorCode is returned. The read report and the preference update
        // do not affect it.
        return rmSession.errorCode;
    }
    
    /**
     * 拉取某个会话之前的历史会话
     * 
     * @param chatSessionID
     * @return
     */
    public ReturnMessage pullHistorySessionList(long chatSessionID) {
        int syncnum = 0;
        // 从服务器同步数据
        long queryTimestamp = AppFactory.getTimestampDAO().query('s', 0, 0, chatSessionID, (byte) 0, 1);
        long lastContactersynctime = PreferenceMgr.getUserInstance().getLongConfigValue(
                "last_contactersync_time");
        long lastDiscussionsynctime = PreferenceMgr.getUserInstance().getLongConfigValue(
                "last_discussionsync_time");
        ReturnMessage rm = UCClient.getInstance().requestSessionMsgSessions(1, 30,
                queryTimestamp, chatSessionID, lastContactersynctime, lastDiscussionsynctime, 0);
        if (rm.isSuccessFul()) {
            long beforeTimestamp;
            long serverSyncTime;
            @SuppressWarnings("unchecked")
            Map<String, Object> resultMap = (Map<String, Object>) rm.body;
            List<Message> sessionMsgList = (List<Message>) resultMap.get("msg_list");

            SparseIntArray convStatusArr = (SparseIntArray) resultMap.get("conv_status");
            SparseIntArray groupAtCountsArr = (SparseIntArray) resultMap.get("groupat_counts");
            List<Contacter> contactInfoList = (List<Contacter>) resultMap.get("contact_info");
            List<Discussion> groupInfoList = (List<Discussion>) resultMap.get("group_info");

            int listSize = sessionMsgList.size();
            if (listSize > 0) {
                // errorMessage carries the server sync time as a string. When that string does not
                // parse, the current device time is used.
                serverSyncTime = StringUtil.parseStringToLong(rm.errorMessage, System.currentTimeMillis());
                ReturnMessage localRm = handleSessionMsgList(sessionMsgList, convStatusArr, groupAtCountsArr,
                        contactInfoList, groupInfoList, serverSyncTime);

                if (localRm.isSuccessFul()) {
                    // A successful local save whose body is not an Integer resets the running
                    // count to 0.
                    if (localRm.body instanceof Integer) {
                        syncnum += (Integer) localRm.body;
                    } else {
                        syncnum = 0;
                    }
                    Collections.sort(sessionMsgList);
                    // After sorting by Message's natural order, the timestamp of the first element
                    // becomes beforeTimestamp, and the 's' marker for this session is deleted up
                    // to that time.
                    beforeTimestamp = sessionMsgList.get(0).timestamp;
                    AppFactory.getTimestampDAO().delete('s', 0, beforeTimestamp, chatSessionID);
                } else {
                    LogUtil.w(TAG, "pullHistorySessionList->Invalid localRm.errorCode = %d", localRm.errorCode);
                    // When the local save fails, beforeTimestamp keeps the old query time, so no
                    // new marker is inserted, and the local error replaces the server result.
                    beforeTimestamp = queryTimestamp;
                    rm = localRm;
                }
            } else {
                // An empty page deletes the marker at the query time and leaves beforeTimestamp
                // equal to it, so nothing is inserted below.
                AppFactory.getTimestampDAO().delete('s', 0, queryTimestamp, chatSessionID);
                beforeTimestamp = queryTimestamp;
            }

            // The lists are cleared after use, which also empties the lists held in the server's
            // result map.
            sessionMsgList.clear();
            contactInfoList.clear();
            groupInfoList.clear();

            // A new marker is inserted only when the lower bound moved past the old query time.
            // For example, a query time of 1000 and a first sorted message at 1500 insert a flag-1
            // marker at 1499; if the bound stays at 1000, nothing is inserted.
            if (beforeTimestamp > queryTimestamp) {
                AppFactory.getTimestampDAO().insert('s', 0, beforeTimestamp-1, (byte) 1);
            }
        }
        // body is always replaced by the synced count, so callers never see the server map. When
        // the request failed, that count is 0.
        rm.body = syncnum;
        return rm;
    }

    /**
     * [拉取所有会话]<BR>
     * [功能详细描述]
     * 
     * @param topindexflag
     */
    public ReturnMessage pullUpdateSessionList(boolean onlyTop) {
        // true maps to topindexflag 1 and false to 0.
        return pullUpdateSessionList(onlyTop ? 1 : 0);
    }

    public ReturnMessage pullUpdateSessionList(int topindexflag) {
        ReturnMessage rm;
        long beforeTimestamp = 0;
        int syncnum = 0;
        // The pull starts from last_sessionsync_time, which delSessionMsg, delMsg and
        // clearSessionMsg push forward past the items they remove.
        long lastSessionsynctime = PreferenceMgr.getUserInstance().getLongConfigValue(
                "last_sessionsync_time");
        long lastContactersynctime = PreferenceMgr.getUserInstance().getLongConfigValue(
                "last_contactersync_time");
        long lastDiscussionsynctime = PreferenceMgr.getUserInstance().getLongConfigValue(
                "last_discussionsync_time");
        rm = UCClient.getInstance().requestSessionMsgSessions(1, 30,
                lastSessionsynctime, 0, lastContactersynctime, lastDiscussionsynctime, topindexflag);
        if (rm.isSuccessFul()) {
            long maxUpdateTime;
            long serverSyncTime;
            boolean hasMoreData = false;
            @SuppressWarnings("unchecked")
            Map<String, Object> resultMap = (Map<String, Object>) rm.body;
            List<Message> sessionMsgList = (List<Message>) resultMap.get("msg_list");

            SparseIntArray convStatusArr = (SparseIntArray) resultMap.get("conv_status");
            SparseIntArray groupAtCountsArr = (SparseIntArray) resultMap.get("groupat_counts");
            List<Contacter> contactInfoList = (List<Contacter>) resultMap.get("contact_info");
            List<Discussion> groupInfoList = (List<Discussion>) resultMap.get("group_info");

            int listSize = sessionMsgList.size();
            
            // With topindexflag 1, every stored top value is cleared before the reply is applied,
            // so sessions absent from the reply lose their top position. This happens even when
            // the reply is empty.
            if (topindexflag==1){
        		AppFactory.getSessionInfoDAO().clearAllTopValue();
        	}
            if (listSize > 0) {
                // An unparsable time string falls back to the device clock. That value becomes the
                // new sync point below.
                serverSyncTime = StringUtil.parseStringToLong(rm.errorMessage, System.currentTimeMillis());
                ReturnMessage localRm = handleSessionMsgList(sessionMsgList, convStatusArr, groupAtCountsArr,
                        contactInfoList, groupInfoList, serverSyncTime);

                if (localRm.isSuccessFul()) {
                    if (localRm.body instanceof Integer) {
                        syncnum += (Integer) localRm.body;
                    }
                    maxUpdateTime = serverSyncTime;
                    // The scan runs from the end of the list, and beforeTimestamp takes the
                    // timestamp of the last message without a topindex. If every message has a
                    // topindex, beforeTimestamp stays 0. For example, with 30 entries whose last
                    // two are top entries, index 27 is used.
                    for (int i = listSize-1; i >=0; i--) {
                        if (TextUtils.isEmpty(sessionMsgList.get(i).topindex)){
                        	beforeTimestamp = sessionMsgList.get(i).timestamp;
                        	break;
                        }
                    }
                    // The sync preference takes the server time, not a message timestamp. A value
                    // of 0 or less leaves the preference untouched.
                    if (maxUpdateTime > 0) {
                    	PreferenceMgr preference =PreferenceMgr.getUserInstance();
                        preference.setLongConfigValue("last_sessionsync_time", maxUpdateTime);
                    }
                    
                    // The other field of the local result is passed on to the caller.
                    rm.other = localRm.other;
                    // 返回条数达到页长,还有更多会话
                    hasMoreData = (listSize >= 30);
                } else {
                    LogUtil.w(TAG, "pullUpdateSessionList->Invalid localRm.errorCode = %d", localRm.errorCode);
                    rm = localRm;
                }
            } 

            sessionMsgList.clear();
            contactInfoList.clear();
            groupInfoList.clear();

            // A full page of 30 or more entries inserts a flag-1 's' marker at beforeTimestamp. A
            // shorter page, or a local failure, inserts nothing.
            if (hasMoreData) {
                AppFactory.getTimestampDAO().insert('s', 0, beforeTimestamp, (byte) 1);
            }
        }
        // body becomes the synced count, which is 0 when the request or the local save failed.
        rm.body = syncnum;
        return rm;
    }

    /**
     * [功能描述]
     * 
     * @param sessionMsgList
     * @param groupAtCountsArr
     * @param convStatusArr
     * @param contactInfoList
     * @param groupInfoList
     * @param serverSyncTime
     *            服务器拉取会话的开始时间
     */
    private ReturnMessage handleSessionMsgList(List<Message> sessionMsgList, SparseIntArray convStatusArr,
            SparseIntArray groupAtCountsArr, List<Contacter> contactInfoList, List<Discussion> groupInfoList,
            long serverSyncTime) {
        LogUtil.i(TAG, "handleSessionMsgList->nowServerSyncTime: %d", serverSyncTime);
        SparseIntArray msgidToConvmap = new SparseIntArray();

        // 保存聊天会话消息记录
        ReturnMessage rm = AppFactory.getMessageDAO().saveAndRecordMsgList(sessionMsgList, convStatusArr, serverSyncTime, msgidToConvmap);
        // An errorCode of 150 retries the save of the whole list once with the same arguments. Any
        // other failure returns at once, before any session, contact or discussion is written.
        if (rm.errorCode == 150) {
            // 重试一次
            rm = AppFactory.getMessageDAO().saveAndRecordMsgList(sessionMsgList, convStatusArr, serverSyncTime, msgidToConvmap);
        }
        if (!rm.isSuccessFul()) {
            return rm;
        }
        int realTotalCount = 0;
        // realTotalCount is the count reported by the DAO, or 0 when its body is not an Integer.
        if (rm.body instanceof Integer) {
            realTotalCount += (Integer) rm.body;
        }

        // 保存session
        Map<Long, SessionInfo> sessionInfoMap = new HashMap<Long, SessionInfo>();
        // One SessionInfo is built per chat session. Messages with canSave false are skipped, as
        // are messages with no unread count in convStatusArr and no topindex. SparseIntArray.get
        // returns 0 for a missing key, so an absent conversation counts as 0 unread.
        for (Message msg : sessionMsgList) {
            if (!msg.canSave) // 排除有错误的消息
            {
                continue;
            }
            int newMsgNum = convStatusArr.get(msg.conversation);
            if (newMsgNum <= 0 && TextUtils.isEmpty(msg.topindex)) {
                continue;
            }
            SessionInfo sInfo = sessionInfoMap.get(msg.getChatSessionID());
            if (sInfo == null) {
                sInfo = new SessionInfo(msg);
                sessionInfoMap.put(msg.getChatSessionID(), sInfo);
            }
            // To-do task sessions always get -1, which processBuildSession treats as a reset,
            // restarting the count at 0 or 1. Other sessions add up the counts of all their
            // messages; for example, counts of 2 and 3 in the same chat session give 5.
            if (sInfo.getConversationType()==Constants.SESSION_TYPE_TODO_TASK){
            	sInfo.newMsgNum=-1;
            } else {
            	sInfo.newMsgNum = sInfo.newMsgNum + newMsgNum;
            	
            	// The @ flag is looked up by the recipient id, and each message overwrites it, so
            	// the last message processed for a session decides the flag.
            	if (groupAtCountsArr.get(msg.to.userID) > 0) {
            		sInfo.atFlag = true;
            	} else {
            		sInfo.atFlag = false;
            	}
            }
            
        }
        LogUtil.i(TAG, "handleSessionMsgList->size of sessions: %d", sessionInfoMap.size());
        SessionInfoDAO sessionDAO = AppFactory.getSessionInfoDAO();
        // All sessions are written in a single list call, with one retry on 150. A failure returns
        // before contacts, discussions and unknown users are handled.
        ReturnMessage rmSession = sessionDAO.saveOrUpdateSessionInfoList(sessionInfoMap.values());
        if (rmSession.errorCode == 150) {
            // 重试一次
            rmSession = sessionDAO.saveOrUpdateSessionInfoList(sessionInfoMap.values());
        }
        if (!rmSession.isSuccessFul()) {
            return rmSession;
        }

        // 保存联系人
        ContacterMgr.getInstance().saveContacterList(contactInfoList, false);

        // 保存群组信息
        AppFactory.getDiscussionDAO().saveOrUpdateDiscussions(groupInfoList);


        // 消息中的未知的用户信息加入缓存
        processMsgListRelateUIds(sessionMsgList);

        // body is the count reported by the message save, not the number of sessions written; a
        // failed session save is returned above instead.
        rm.body = realTotalCount;
        return rm;
    }

    /**
     * [获取本地所有会话]<BR>
     * [功能详细描述]
     * 
     * @param startTime
     *            起始时间
     * @param endTime
     *            结束时间
     * @param updown
     *            查询方向
     * @return
     */
    public ReturnMessage getSessionListFromLocal(long startTime, long endTime, int updown) {
        // querySessionMsgList is retried once on 150. On success the list is filled with titles
        // and avatars in place, and a room-manager row may be removed from it.
        ReturnMessage rm = AppFactory.getSessionInfoDAO().querySessionMsgList(startTime, endTime, updown);
        if (rm.errorCode == 150) {
            rm = AppFactory.getSessionInfoDAO().querySessionMsgList(startTime, endTime, updown);
        }
        if (rm.isSuccessFul()) {
            List<SessionInfo> sInfoList = (List<SessionInfo>) rm.body;
            getTitleAndAvatar(sInfoList);
        }
        return rm;
    }

    public ReturnMessage getTopSessionListFromLocal() {
        ReturnMessage rmTopSession = AppFactory.getSessionInfoDAO().queryTopSessionMsgList();

        if (rmTopSession.isSuccessFul()) {
            List<SessionInfo> topSessionList = (List<SessionInfo>) rmTopSession.body;
            getTitleAndAvatar(topSessionList);
            // The top list is sorted with SessionInfo's natural order after titles and avatars
            // have been filled in.
            Collections.sort(topSessionList);
        }
        return rmTopSession;
    }

    private void getTitleAndAvatar(List<SessionInfo> sInfoList) {
        // deleteIndex records a room-manager row to drop. The removal waits until after the loop
        // so that indexes stay valid during iteration.
        int deleteIndex = -1;
        for (int i = 0; i < sInfoList.size(); i++) {
            SessionInfo sInfo = sInfoList.get(i);
            int identify = sInfo.getIdentify();

            // A single chat takes its name and avatar from the local contact. Group, CLUCHAT and
            // cloud chats take them from the local discussion, and a conference takes only its
            // name. A failed lookup leaves the stored title unchanged.
            if (sInfo.getConversationType() == Constants.SESSION_TYPE_SINGLECHAT) {
                ReturnMessage rm = AppFactory.getContacterDAO().queryContacter(identify);
                if (rm.isSuccessFul()) {
                    Contacter contacter = (Contacter) rm.body;
                    sInfo.sessionTitle = contacter.realName;
                    sInfo.avatarUri = contacter.avatarUrl;
                }
            } else if (sInfo.getConversationType() == Constants.SESSION_TYPE_GRPCHAT
                    || sInfo.getConversationType() == Constants.SESSION_TYPE_CLUCHAT
                    || sInfo.getConversationType() == Constants.SESSION_TYPE_CLOUDCHAT) {
                // 标题和头像等
                Discussion discussion = DiscussionMgr.getInstance().getDiscussionFromLocal(identify);
                if (discussion != null) {
                    sInfo.sessionTitle = discussion.name;
                    sInfo.avatarUri = discussion.avatarUrl;
                }
            } else if (sInfo.getConversationType() == Constants.SESSION_TYPE_CONFERENCE) {
                ReturnMessage rm = AppFactory.getConferenceDAO().queryConference(identify, 0L);
                if (rm.isSuccessFul()) {
                    sInfo.sessionTitle = ((Conference) rm.body).confName;
                }
            } else if (sInfo.getConversationType() == Constants.SESSION_TYPE_ROOM_MANAGER) {
                UserInfo user = MyApplication.getInstance().getLoginUser();
                // The room-manager row is dropped when the logged-in user has no manager object or
                // has a manager role of -1. Otherwise it gets a fixed title and its unread count
                // is forced to 0. With no logged-in user, the row is kept unchanged.
                if (user != null && (user.manager == null || (user.manager != null && user.manager.role == -1))) {
                    deleteIndex = i;
                } else {
                    sInfo.sessionTitle = MyApplication.getInstance().getString(R.string.uc_room_manager);
                    sInfo.newMsgNum = 0;
                }
            }
        }
        if (deleteIndex != -1) {
            sInfoList.remove(deleteIndex);
        }
    }


    // 用于保存时间戳,用于历史记录的的同步
    private void processSyncTimeStamp(long chatSessionID, int targetCount, int realCount, long minMsgTime,
            long maxMsgTime) {
        // The 't' markers for this session between minMsgTime and maxMsgTime are removed first. A
        // full page then adds flag 1 at the oldest time, and flag 0 at the newest time is always
        // added. For example, a page size of 20 and 20 messages from 100 to 900 delete 100..900,
        // then insert (100, 1) and (900, 0).
        AppFactory.getTimestampDAO().delete('t', chatSessionID, minMsgTime, maxMsgTime);
        if (realCount >= targetCount) { // 返回条数达到页长,需要向下增量
            AppFactory.getTimestampDAO().insert('t', chatSessionID, minMsgTime, (byte) 1);
        }
        // 最新Timestamp必须记录下来
        AppFactory.getTimestampDAO().insert('t', chatSessionID, maxMsgTime, (byte) 0);
        // 设置sync标志为true
        putSyncFlag(chatSessionID, true);
    }
    
    /**
     * [同步离线消息]<BR>
     * [按页拉取，直到拉取完毕]
     * 
     * @param offlineStartTime 离线消息的起始时间
     */
    public ReturnMessage syncOfflineMsgList(long offlineStartTime) {
        
        // Pages of 500 are requested. The offset is incremented before each call, so it starts at
        // 1, and the first request uses an end time of 0.
        int pageSize = 500;
        long offlineEndTime = 0;
        boolean hasMoreData;
        int offset = 0;
        int totalCount = 0;
        ReturnMessage rm;
        do {
            rm = UCClient.getInstance().requestOfflineMsg(++offset, pageSize, offlineStartTime, offlineEndTime);
            int count = 0;
            if (rm.isSuccessFul()) {
                List<Message> msgList = (List<Message>) rm.body;
                if (msgList != null && msgList.size() > 0) {
                    ReturnMessage saveRm = handleOfflineMsgList(msgList);
                    // A failed save stops the loop at once and returns the save result, with body
                    // set to the count saved in earlier pages.
                    if (!saveRm.isSuccessFul()) {
                        msgList.clear();
                        saveRm.body = totalCount;
                        return saveRm;
                    }
                    count = msgList.size();
                    totalCount += count;
                    // The timestamp of the page's last element becomes the end time of the next
                    // request.
                    offlineEndTime = msgList.get(count - 1).timestamp;
                    
                    msgList.clear();
                }
            }
            // Looping continues only while a page was full and the end time is still after the
            // start. A failed request counts as 0 and stops the loop. For example, with a start of
            // 1000 and pages of 500, 500 and 120, three requests run and the total is 1120.
            hasMoreData = (count >= pageSize);
            LogUtil.d(TAG, "syncOffline->endTime = %d, count = %d", offlineEndTime, count);
        } while (hasMoreData && offlineEndTime > offlineStartTime);
        rm.body = totalCount;
        // Once anything has been saved, errorCode is forced to 0 even if the final request failed,
        // and body holds the total.
        if (totalCount > 0 ){
        	rm.errorCode=0;
        }
        return rm;
    }
      
    private ReturnMessage handleOfflineMsgList(List<Message> msgList) {
        // 保存离线消息，失败时重试一次
        ReturnMessage rm = AppFactory.getMessageDAO().saveMsgList(msgList);

        // Any failure, not only 150, gets one retry, and the second result is returned as it is.
        if (!rm.isSuccessFul()) {
            rm = AppFactory.getMessageDAO().saveMsgList(msgList);
        }
        return rm;
    }

    /**
     * [清空某个会话的消息的未读数目]<BR>
     * [功能详细描述]
     * 
     * @param chatSessionID
     */
    public void clearNewMsgNum(final long chatSessionID) {
        // Ids of 0 or less are ignored without a log.
        if (chatSessionID <= 0) {
            return;
        }
        
        // All the work runs on the thread pool, so the method returns before the count changes.
        ThreadPool.executeAsyncTask(new Runnable() {
            @Override
            public void run() {
                int oldnew = AppFactory.getSessionInfoDAO().getNewMsgNum(chatSessionID);
                // A session with no unread messages, or one whose count was marked negative,
                // returns without a broadcast or a server report.
                if (oldnew <= 0) {
                    return;
                }
                
                ReturnMessage rm = AppFactory.getSessionInfoDAO().updateNewMsgNum(chatSessionID, 0);
                // The update is retried once. The broadcast and the server report go out even if
                // the retry also fails.
                if (!rm.isSuccessFul()) {
                    AppFactory.getSessionInfoDAO().updateNewMsgNum(chatSessionID, 0);
                }
                
                //发送广播
                BroadcastUtil.sendMsgNumUpdateBroadcast(chatSessionID, 0);

                updateMsgStateRead(chatSessionID);
            }
        });
    }
    
    /**
     * 清空某个session的未读数。
     * 与{@link #clearNewMsgNum(long)}的区别在于：此方法只是清除本地未读数。
     * @param chatSessionID
     */
    public void clearLocalNewMsgNum(final long chatSessionID) {
        if (chatSessionID <= 0) {
            LogUtil.w(TAG, "clearLocalNewMsgNum->Invalid param of chatSessionID: %d", chatSessionID);
            return;
        }
        
        // Unlike clearNewMsgNum, this runs on the caller's thread, does not check the old count
        // and never contacts the server.
        AppFactory.getSessionInfoDAO().updateNewMsgNum(chatSessionID, 0);
        //更新消息状态为已读
        AppFactory.getMessageDAO().updateState(chatSessionID, null, 4);
        BroadcastUtil.sendMsgNumUpdateBroadcast(chatSessionID, 0);
    }

    /**
     * 发送消息已读状态到服务器
     * 
     * @param chatSessionID
     */
    public void updateMsgStateRead(long chatSessionID) {
        LogUtil.i(TAG, "updateMsgStateRead->chatSessionID = %d", chatSessionID);
        // The session type sits in the upper 32 bits and the identity in the lower 32.
        // getSessionTypeByConvType maps the type to the value passed to requestUpdateMsgState, or
        // to -1 when there is none.
        int sType = (int) (chatSessionID >> 32);
        int chatObj = Message.getSessionTypeByConvType(sType);
        int uId = (int) chatSessionID;
        // A conference session reports against the conference's relateDiscussionID instead of its
        // own id, and always returns here. When the conference is not stored locally, nothing is
        // sent.
        if (sType == Constants.SESSION_TYPE_CONFERENCE) {
            ReturnMessage rmConf = AppFactory.getConferenceDAO().queryConference(uId, 0);
            if (rmConf != null && rmConf.isSuccessFul() && rmConf.body != null) {
                uId = ((Conference) rmConf.body).relateDiscussionID; 
                UCClient.getInstance().requestUpdateMsgState(chatObj, uId);
            } else {
                LogUtil.w(TAG, "updateMsgStateRead->failed to query conf group id From db: %d", chatSessionID);
            }
            return;
        }
        // Any other session is reported only when it has a mapped type and a positive identity.
        if (chatObj != -1 && uId > 0) {
            UCClient.getInstance().requestUpdateMsgState(chatObj, uId);
        }
    }


    /**
     * @param sInfo
     */
    public void sendNotification(SessionInfo sInfo) {
        // The activity and the icon are chosen from the conversation type, common extras are
        // added, and a notification keyed by the chat session id is shown. For a group message
        // whose sender is not cached, the contact is loaded in the background first.
        Context context = MyApplication.getInstance();
        Intent intent = new Intent();
        String msgTitle = sInfo.getLastMsgTitle();
        Bitmap icon = null;
        if (sInfo.getConversationType() == Constants.SESSION_TYPE_SINGLECHAT) {
            intent.setClass(context, ChatRoomActivity.class);
            String avatarUri = sInfo.avatarUri;
            if (!TextUtils.isEmpty(avatarUri)) {
                // The avatar is taken from the image cache only. When the avatar URI is empty or
                // the bitmap is not cached, the default avatar bitmap is used.
                icon = ImageUtil.getBitmapFromCache(avatarUri, true);
            }
            if (null == icon) {
                //使用默认头像
                icon = AvatarUtil.getDefaultBitmap();
            }
        } else if (sInfo.getConversationType() == Constants.SESSION_TYPE_GRPCHAT) {
            intent.setClass(context, ChatRoomActivity.class);
            icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.group_project_default_icon);
        } else if (sInfo.getConversationType() == Constants.SESSION_TYPE_CLUCHAT) {
            intent.setClass(context, ChatRoomActivity.class);
            icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.group_project_default_icon);
        } else if (sInfo.getConversationType() == Constants.SESSION_TYPE_CLOUDCHAT) {
            intent.setClass(context, ChatRoomActivity.class);
            icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.cloud_group_default_icon);
        }else if(sInfo.getConversationType() == Constants.SESSION_TYPE_CONFERENCE){
            String conferenceInfo = MessageHelper.getIcalendarFromMsg(sInfo.lastMsg);
            long confId = MessageHelper.getConfIdFromMsg(sInfo.lastMsg);
            // The conference id packs two values: the upper 32 bits become extra_event_id, and the
            // lower 32 bits, cast through int and back to long, become extra_ori_start_time. For
            // example, (12L << 32) | 3600 gives 12 and 3600; a lower half with its top bit set
            // turns negative.
            intent.putExtra("extra_event_id", confId >>32);
            intent.putExtra("extra_ori_start_time", (long) (int) confId);
            intent.putExtra("extra_share_id", 0);
            intent.putExtra("extra_conference_icanlender", conferenceInfo);
            intent.setAction("com.sellelor.uc.action.confinfo");
            intent.setClass(context, ConferenceMsgActivity.class);
        } else if (sInfo.getConversationType()==Constants.SESSION_TYPE_AUDIOCHAT) {//语音会话进入线上列表
        	intent.setClass(context, MainActivity.class);
        	intent.putExtra("extra_target_tab", R.id.home_message_radiobtn);
        } else if (sInfo.getConversationType() == Constants.SESSION_TYPE_APPLY) { // 应用消息
            // BBS messages open the board list. Other app messages with APIOAContent open
            // WebViewUi on the content's detailURL, and the remaining app messages open the app
            // message list. SINGLE_TOP is set only in the branches that are not BBS.
            if (BBSUtil.isBBSMsg(sInfo.lastMsg)) {
                intent.setClass(context, BBSBoardListActivity.class);
            } else {
                if (sInfo.lastMsg.content instanceof APIOAContent) {
                    int appId = ComplexViewEngine.getAppIdByMsg(sInfo.lastMsg);
                    APIOAContent content = (APIOAContent) sInfo.lastMsg.content;
                    intent.setClass(context, WebViewUi.class);
                    // 标记WebViewUi由通知启动
                    intent.putExtra("extra_start_from", true);
                    AppInfo appInfo = AppInfoMgr.getInstance().getAppInfo(appId);
                    // An app missing from AppInfoMgr gives an empty app name rather than null.
                    String appName = appInfo != null ? appInfo.name: "";
                    intent.putExtra("extra_app_name", appName);
                    intent.putExtra("extra_app_id", appId);
                    intent.putExtra("extra_detail_type", (byte) APITextDetailType.URLType.getValue());
                    intent.putExtra("extra_detail_content", content.detailURL);
                    intent.putExtra("extra_detail_auth", content.detailAuth);
                } else {
                    intent.setClass(context, AppMsgListActivity.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        } else if (sInfo.getConversationType() == Constants.SESSION_TYPE_TODO_TASK) {
            intent.setClass(context, TaskNotifyActivity.class);
            intent.putExtra("extra_mf_id", (long) sInfo.getIdentify());
            intent.putExtra("extra_mf_name", sInfo.getLastMsgTitle());
        } else {
            // 通用消息
            intent.setClass(context, CommonMsgListActivity.class);
        }
        // These extras are added for every type, on top of the type-specific ones set above.
        intent.putExtra("extra_session_id", sInfo.getChatSessionID());
        intent.putExtra("extra_session_title", sInfo.getLastMsgTitle());

        intent.putExtra("extra_conversation", sInfo.getConversation());
        intent.putExtra("extra_chat_tojid", sInfo.getChatJID());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK is needed because the intent is started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A null title becomes an empty string, which makes the marquee text the description
        // alone.
        final String title = msgTitle == null ? "" : msgTitle;
        // A GroupRemind message uses a formatted reminder string, with the title as its argument,
        // as both the text and the marquee.
        if (sInfo.lastMsg.protocoltype == SystemProtoMessageType.GroupRemind.getValue()) {
            String msg = String.format(context.getString(R.string.chat_group_remind_notify_msg), title);
            NotificationUtil.showMsgNotify(sInfo.getChatSessionID(), icon, title, msg, msg, intent, sInfo.needSoundPrompt, sInfo.needVibratePrompt);
        } else {
            // When the sender of a group message is not in the contact cache, the contact is
            // fetched with ContacterTask and the notification is shown from onFinish. The
            // description is read only then, after the fetch has finished.
            if (sInfo.lastMsg.isGroupMsg() && ContacterMgr.getInstance().getContacter(sInfo.lastMsg.from.userID) == null) {
                LogUtil.i(TAG, "no cache user info :" + sInfo.lastMsg.from.userID);
                final Bitmap bitmap = icon;
                new ContacterTask<Tag>(null, sInfo.lastMsg.from.userID, new OnAsyncTaskFinishListener<Contacter>() {
                    @Override
                    public void onFinish(Contacter result, Object obj) {
                        String text = sInfo.getLastMsgDesc();
                        String marqueetext = "";
                        if (title.isEmpty()) {
                            marqueetext = text;
                        } else {
                            // The marquee text is the title cut to its first 6 characters, a colon
                            // and the description. For example, a title of "Weekend team" and text
                            // "hi" give "Weeken:hi", while a 4-character title is kept whole.
                            String temp = title.length() > 6 ? title
                                    .substring(0, 6) : title;
                            marqueetext = temp + ":" + text;
                        }
                        NotificationUtil.showMsgNotify(sInfo.getChatSessionID(), bitmap, title, text, marqueetext,
                                intent, sInfo.needSoundPrompt, sInfo.needVibratePrompt);
                    }
                }).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
            } else {
                // The same text and marquee rule applies here, run straight away with the icon
                // already chosen.
                String text = sInfo.getLastMsgDesc();
                String marqueetext = "";
                if (title.isEmpty()) {
                    marqueetext = text;
                } else {
                    String temp = title.length() > 6 ? title.substring(0,
                            6) : title;
                    marqueetext = temp + ":" + text;
                }
                NotificationUtil.showMsgNotify(sInfo.getChatSessionID(), icon, title, text, marqueetext, intent,
                        sInfo.needSoundPrompt, sInfo.needVibratePrompt);
            }
        }
        
        

    }

    /**
     * [删除消息]<BR>
     * [功能详细描述]
     * 
     * @param message
     * 
     * @see
     */
    public ReturnMessage delMsg(Message message) {
        ReturnMessage rm = null;
        if (null == message) {
            LogUtil.e(TAG, "delMsg->param of msg is null");
            rm = new ReturnMessage(101);
            return rm;
        }

        boolean isTempMsg = false;
        MessageDAO msgBaseDao = AppFactory.getMessageDAO();
        // A seq of 0 or less marks a message as temporary. It is deleted from the temporary store
        // by id, falling back to the main store keyed by the sender id and the message id.
        if (message.seq <= 0) {
            isTempMsg = true;
            rm = msgBaseDao.delTempMsg(message.id);

            if (!rm.isSuccessFul()) {
                rm = msgBaseDao.delMsg(message.from.userID, message.id);
            }
        } else {
            // A message with a positive seq is deleted by chat session and seq.
            rm = msgBaseDao.delMsg(message.getChatSessionID(), message.seq);
        }

        if (rm.isSuccessFul()) {
            // 发送广播
            BroadcastUtil.sendMsgDelBroadcast(message.getChatSessionID());

            // 更新时间戳
            if (!isTempMsg) {
                // For a message with a positive seq, the flag-0 't' marker moves to the deleted
                // message's time when that time is not older than the stored one, or is created
                // when the stored value is 0. For example, a stored 500 and a deleted message at
                // 800 give 800; a deleted message at 300 leaves it unchanged.
                long oldestTimestamp = AppFactory.getTimestampDAO().query('t', message.getChatSessionID(), 0L, 0L, (byte) 0, 1);

                if (message.timestamp >= oldestTimestamp) {
                    if (oldestTimestamp > 0L) {
                        AppFactory.getTimestampDAO().update('t', message.getChatSessionID(), oldestTimestamp, message.timestamp, (byte) 0);
                    } else {
                        AppFactory
                                .getTimestampDAO()
                                .insert('t', message.getChatSessionID(), message.timestamp,
                                        (byte) 0);
                    }
                }

                // 保存启动时消息同步时间
                long lastSessionsynctime = PreferenceMgr.getUserInstance().getLongConfigValue(
                        "last_sessionsync_time");
                // The session sync point moves to one past the deleted message when it was not
                // already beyond it. Temporary messages never touch the markers or the preference.
                if (message.timestamp >= lastSessionsynctime) {
                    PreferenceMgr.getUserInstance().setLongConfigValue("last_sessionsync_time", message.timestamp + 1);
                }
            }
        }

        return rm;
    }
    
    /**
     * [清空消息]<BR>
     * [功能详细描述]
     * 
     * @param chatSessionID
     */
    public ReturnMessage clearSessionMsg(long chatSessionID) {
        
        ReturnMessage rm = null;
        // Ids of 0 or less return 101 with nothing deleted.
        if (chatSessionID <= 0) {
            LogUtil.w(TAG, "clearMsg->param of chatSessionID less than 0");
            rm = new ReturnMessage(101);
            return rm;
        }
        
        long startTimestamp = 0;
        // The newest message's time is read before the deletion, because it cannot be queried
        // afterwards. With no messages, the time stays 0.
        rm = AppFactory.getMessageDAO().queryLastMsg(chatSessionID);
        if (rm.isSuccessFul()) {
            startTimestamp = ((Message) rm.body).timestamp;
        }
        
        rm = AppFactory.getMessageDAO().delSessionMsg(chatSessionID);
        if (rm.isSuccessFul()) {
            //更新最新的消息未读数更新为 0
            AppFactory.getSessionInfoDAO().updateNewMsgNum(chatSessionID, 0);
            
            long oldestTimestamp = AppFactory.getTimestampDAO().query('t', chatSessionID, 0L, 0L, (byte) 0, 1);
            
            // The flag-0 't' marker is set to one past the newest deleted message, then all 't'
            // markers from 0 to that message's time are deleted. For example, a newest message at
            // 900 and a stored marker at 500 update the marker to 901, then remove 0..900, leaving
            // 901.
            if (startTimestamp >= oldestTimestamp) {
                if (oldestTimestamp > 0L) {
                    AppFactory.getTimestampDAO().update('t', chatSessionID, oldestTimestamp, startTimestamp+1, (byte) 0);
                } else {
                    AppFactory.getTimestampDAO().insert('t', chatSessionID, startTimestamp+1, (byte) 0);
                }
            }
            
            AppFactory.getTimestampDAO().delete('t', chatSessionID, 0, startTimestamp);
            
            // 保存启动时消息同步时间
            long lastSessionsynctime = PreferenceMgr.getUserInstance().getLongConfigValue(
                    "last_sessionsync_time");
            // The same one-past rule keeps the session sync point after the cleared messages. The
            // clear broadcast is sent only when the deletion succeeded.
            if (startTimestamp >= lastSessionsynctime) {
                PreferenceMgr.getUserInstance().setLongConfigValue("last_sessionsync_time", startTimestamp + 1);
            }
            
            //发送广播
            BroadcastUtil.sendMsgClearBroadcast(chatSessionID);
        }
        return rm;
    }

    /**
     * [拉取指定会话及对应的历史消息]<BR>
     * [功能详细描述]
     * 
     * @param chatSessionID
     *            会话ID
     */
    public ReturnMessage pullHistoryMsg(long chatSessionID, int fromUserId, int toUserId, int chatType, long minMsgTime, long maxMsgTime, int pageFrist, int pageSize) {
        // Only negative ids are rejected, so 0 passes.
        if (chatSessionID < 0) {
            LogUtil.d(TAG, "pullHistoryMsg->invalid param, chatSId = %d", chatSessionID);
            return new ReturnMessage(101);
        }
        
        ReturnMessage rmIncrement = getMsgListFromServer(fromUserId, toUserId, chatType, minMsgTime, maxMsgTime, pageFrist, pageSize);
        // getMsgListFromServer returns a long[] of count, oldest time and newest time for both
        // successful and failed requests. Only its 101 result lacks the array.
        if (rmIncrement.body instanceof long[]) {
            long[] resultArr = (long[]) rmIncrement.body;
            int realCount = 0;
            long minTimestamp = 0;
            // 消息拉取到之后会保存最大时间戳，此处不考虑最大时间戳更新问题
            realCount = (int) resultArr[0];
            minTimestamp = resultArr[1];
            // On success, the 't' marker at maxMsgTime is rewritten to the oldest fetched time
            // with flag 1, and body becomes the count. With an empty page the oldest time is 0, so
            // the marker moves to 0. On failure the marker moves only when messages and a positive
            // oldest time came back, and the long[] body is kept.
            if (rmIncrement.isSuccessFul()) {
                AppFactory.getTimestampDAO().update('t', chatSessionID, maxMsgTime, minTimestamp,
                        (byte) 1);
                rmIncrement.body = realCount;
            } else {
                if (realCount > 0 && minTimestamp > 0) {
                    // 处理增量更新
                    AppFactory.getTimestampDAO().update('t', chatSessionID, maxMsgTime, minTimestamp,
                            (byte) 1);
                }
            }
        }
        return rmIncrement;
    }

    /**
     * [拉取本地增量消息，通过消息ID或消息ID集合即session.sid]<BR>
     * [功能详细描述]
     * 
     * @param fromUserId
     * @param toUserId
     * @param chatType
     * @param minMsgTime
     * @param maxMsgTime
     * @param offset
     * @param pageSize
     * @return
     */
    public ReturnMessage pullUpdateMsgById(int fromUserId, int toUserId, int chatType, long minMsgTime, long maxMsgTime, int offset, int pageSize) {
    	// Both user ids must be positive, otherwise 101 is returned. The first element is taken as
    	// the newest message and the last as the oldest, so the server must return messages newest
    	// first.
    	if (fromUserId>0 && toUserId >0) {
        	ReturnMessage rmUpdate = UCClient.getInstance().requestMsgListById(fromUserId, toUserId, chatType, minMsgTime, maxMsgTime, offset, pageSize);
	        if (rmUpdate.isSuccessFul()) {
	            List<Message> msgList = (List<Message>) rmUpdate.body;
	            if (msgList != null && msgList.size() > 0) {
	                AppFactory.getMessageDAO().saveMsgList(msgList);

	                // Timestamp放入,单个页表拉取设置sync标志为true
	                int realCount = msgList.size();
	                long minMsgTimestamp = msgList.get(realCount - 1).timestamp;
	                long maxMsgTimestamp = msgList.get(0).timestamp;
	                long chatSessionID = msgList.get(0).getChatSessionID();
	                // body becomes the number of messages received, or 0 for an empty page. The
	                // session id comes from the first message, not from the caller.
	                rmUpdate.body = realCount;
	                LogUtil.i(TAG, "syncLatestMsgList->chatSessionID: %d, realCount = %d", chatSessionID, realCount);
	                processSyncTimeStamp(chatSessionID, pageSize, realCount, minMsgTimestamp, maxMsgTimestamp);
	            } else {
	                rmUpdate.body = 0;
	            }
	        }
	        return rmUpdate;
    	}else {
    		LogUtil.w(TAG, "pullUpdateMsgById->invalid param, fromUserId = %d, toUserId = %d", fromUserId,toUserId);
    		return new ReturnMessage(101);
    	}
    }

    // 从指定时间向远处拉取消息
    private ReturnMessage getMsgListFromServer(int fromUserId, int toUserId, int chatType, long minBeginTime, long maxEndTime, int offset, int pageSize) {
    	ReturnMessage rm = null;
    	// Unlike pullUpdateMsgById, this also fetches unknown related users, but it writes no
    	// markers; pullHistoryMsg handles those from the returned array.
    	if (fromUserId >0 && toUserId > 0) {
	    	int totalRealCount = 0;
	        long msgMinTimestamp = 0;
	        long msgMaxTimestamp = 0;
	        rm = UCClient.getInstance().requestMsgListById(fromUserId, toUserId, chatType, minBeginTime, maxEndTime, offset, pageSize);
	        if (rm.isSuccessFul()) {
	
	            List<Message> msgList = (List<Message>) rm.body;
	            int realCount = msgList.size();
	            if (realCount > 0) {
	                AppFactory.getMessageDAO().saveMsgList(msgList);
	                processMsgListRelateUIds(msgList);
	
	                // 最新、最旧Timestamp必须记录下来
	                msgMinTimestamp = msgList.get(realCount - 1).timestamp;
	                // A negative newest timestamp is clamped to 0.
	                msgMaxTimestamp = Math.max(0, msgList.get(0).timestamp);
	                totalRealCount += realCount;
	            }
	        }
	        LogUtil.i(TAG, "getMsgListFromServer->totalRealCount = %d, minMsgTime = %d, maxMsgTime = %d", totalRealCount,
	                msgMinTimestamp, msgMaxTimestamp);
	
	        // The body is replaced even when the request failed, giving {0, 0, 0}.
	        rm.body = new long[] { totalRealCount, msgMinTimestamp, msgMaxTimestamp };
    	} else {
    		LogUtil.w(TAG, " getMsgListFromServer->invalid param, fromUserId = %d,toUserId=%d", fromUserId,toUserId);
    		rm =new ReturnMessage(101);
    	}

        return rm;
    }

    /**
     * 
     * [获取本地消息列表]<BR>
     * [功能详细描述]
     * 
     * @param chatSessionID
     *            会话ID
     * @param msgTypes
     *            消息类型
     * @param minMsgtimestamp
     *            最小消息时间
     * @param maxMsgTimestamp
     *            最大消息时间
     * @param offset
     *            开始的位置
     * @param pagesize
     *            每页条数
     * @return
     */
    public ReturnMessage getMsgListFromLocal(long chatSessionID, int[] msgTypes, long minMsgtimestamp, long maxMsgTimestamp, int offset, int pagesize) {
       ReturnMessage rm = null;
       // Negative ids return 101, and a 150 result is retried once. getMsgCount follows the same
       // rules.
       if (chatSessionID < 0) {
           LogUtil.d(TAG, "getMsgList->param of chatSessionID less or equal than 0");
           rm = new ReturnMessage(101);
           return rm;
       }
       rm = AppFactory.getMessageDAO().queryMsg(chatSessionID, msgTypes, minMsgtimestamp, maxMsgTimestamp,offset, pagesize);
       if (rm.errorCode == 150) {
           rm = AppFactory.getMessageDAO().queryMsg(chatSessionID, msgTypes, minMsgtimestamp, maxMsgTimestamp,offset, pagesize);
       }

       return rm;
    }
    
    /**
     * [获取本地消息数]<BR>
     * [功能详细描述]
     * 
     * @param chatSessionID
     *            会话ID
     * @param msgTypes
     *            消息类型
     * @param minMsgtimestamp
     *            最小消息时间
     * @param maxMsgTimestamp
     *            最大消息时间
     * @param statTypes
     *            消息已读or未读状态
     * @return
     */
    public ReturnMessage getMsgCount(long chatSessionID, int[] msgTypes, long minMsgtimestamp, long maxMsgTimestamp, int[] statTypes) {
       ReturnMessage rm = null;
       if (chatSessionID < 0) {
           LogUtil.d(TAG, "getMsgCount->param of chatSessionID less or equal than 0");
           rm = new ReturnMessage(101);
           return rm;
       }
       rm = AppFactory.getMessageDAO().queryMsgCount(chatSessionID, msgTypes, minMsgtimestamp, maxMsgTimestamp, statTypes);
       if (rm.errorCode == 150) {
           rm = AppFactory.getMessageDAO().queryMsgCount(chatSessionID, msgTypes, minMsgtimestamp, maxMsgTimestamp, statTypes);
       }
       return rm;
    }
    
    /**
     * [发送消息]<BR>
     * [功能详细描述]
     * 
     * @param msg
     */
    public boolean sendChatMsg(Message msg) {
        // A null message returns false; otherwise the result is whatever MessageDeliver reports.
        boolean sendflag = false;
        if (null != msg) {
            sendflag = MessageDeliver.sendChatMessage(msg);
        } else {
            LogUtil.e(TAG, "saveMsg->param of msg is null");
        }
        return sendflag;
    }
    
    
    /**
     * [创建或更新会话并保存]<BR>
     * [功能详细描述]
     * 
     * @param lastMsg
     * @return
     */
    public SessionInfo processBuildSession(Message lastMsg) {
    	// The stored session is loaded, its unread count and last message are updated, and it is
    	// saved and returned. The result of the save is not checked, so the caller gets the
    	// in-memory session either way.
    	long chatSessionId = lastMsg.getChatSessionID();
        boolean fromMe = lastMsg.isFromMe();
        boolean isCurrentSession;
        // A message for the current chat window never raises the unread count.
        isCurrentSession = chatSessionId == getCurChatSessionID();
       

        int oldnewNum = 0;
        SessionInfo sInfo = null;
        ReturnMessage rsi = AppFactory.getSessionInfoDAO().querySessionInfo(chatSessionId);
        if (rsi.isSuccessFul() && rsi.body != null) {
            sInfo = (SessionInfo) rsi.body;
            oldnewNum = sInfo.newMsgNum;
        }

        // 未读消息数为负数时重新计数
        int newMsgNum;
        // A message from someone else outside the current window adds 1; for example, a stored 3
        // becomes 4, while the user's own message leaves 3. A negative stored count, such as the
        // -1 set for to-do task sessions, restarts at 1 or 0.
        if (oldnewNum >= 0) {
            // 计入未读消息角标一个普通消息或@消息计1
            newMsgNum = oldnewNum + (((!fromMe) && !isCurrentSession) ? 1 : 0);
        } else {
            newMsgNum = ((!fromMe) && !isCurrentSession) ? 1 : 0;
        }
        
        if (sInfo == null) {
            sInfo = new SessionInfo(lastMsg);
        } else {
            sInfo.lastMsg = lastMsg;
        }
        sInfo.newMsgNum = newMsgNum;
        sInfo.hidden = false;
        // atFlag is only ever set here, never cleared, so a message without an @ keeps an earlier
        // flag.
        if (lastMsg.atMe()) {
            sInfo.atFlag = true;
        }

        rsi = AppFactory.getSessionInfoDAO().saveOrUpdateSessionInfo(sInfo);
        if (TextUtils.isEmpty(sInfo.getLastMsgTitle())) {
            sInfo.getMsgTitleFromServer();
        }

        return sInfo;
    }

    /**
     * [处理抛出notification提示开关，如果抛出notification,则sendNotification方法。]<BR>
     * [功能详细描述]
     * 
     * @param sInfo
     */
    public void processNotify(SessionInfo sInfo) {
        boolean isNotifyMode = UserStatusManager.getInstance().isNoDisturb();
        boolean isPCOnlineNoDisturb = this.isPCOnlineNoDisturb();
        // Nothing is shown when the user is in do-not-disturb mode, when a PC or Mac client is
        // online with push turned off, or when there is no session or last message.
        if (sInfo == null || sInfo.lastMsg == null || isNotifyMode || isPCOnlineNoDisturb) {
            return;
        }
        // 系统消息无论是否有免打扰都需要提示用户
        if (sInfo.lastMsg.protocoltype == SystemProtoMessageType.GroupRemind.getValue()) {
            // 需要声音和震动提示
            sInfo.needSoundPrompt = true;
            sInfo.needVibratePrompt = true;
            LogUtil.i(TAG, "processNotify-> msg is GroupRemind");
        } else {
            // 应用在前台且正处于该会话时不提示
            if (DeviceUtil.isTopTask(MyApplication.getInstance()) && getCurChatSessionID() == sInfo.getChatSessionID()) {
                return;
            }
            if (isNotDisturb(sInfo.getChatSessionID())) {
                return;
            }

            long nowPromptTime = System.currentTimeMillis();
            // Sound and vibration start from the global switches and are turned off where the
            // config disables them. With no config, the switches alone decide.
            sInfo.needSoundPrompt = Constants.CHATNOTICE_SOUND_SWITCH;
            sInfo.needVibratePrompt = Constants.CHATNOTICE_VIBRATE_SWITCH;

            UCConfig config = MyApplication.getInstance().getConfig();
            if (config != null) {
                sInfo.needSoundPrompt = sInfo.needSoundPrompt && config.isNeedSound();
                sInfo.needVibratePrompt = sInfo.needVibratePrompt && config.isNeedVibrator();
            } else {
                LogUtil.w(TAG, "UCConfig is null");
            }
            LogUtil.i(TAG, "processNotify-> needSoundPrompt:" + Constants.CHATNOTICE_SOUND_SWITCH + "  needVibratePrompt:" + Constants.CHATNOTICE_VIBRATE_SWITCH);
            lastPromptTime = nowPromptTime;
        }
        // A GroupRemind message reaches this point whatever the foreground state and the mute
        // settings.
        sendNotification(sInfo);
    }

    /**
     * 返回PC是否在线（并且不允许推送）
     * 
     * @return
     */
    private boolean isPCOnlineNoDisturb() {
        MyApplication app = MyApplication.getInstance();
        Object pc_status = app.pullFromCache("pc_status");
        Object mac_status = app.pullFromCache("mac_status");
        Object dnpush_pconline = app.pullFromCache("dnpush_pconline");
        // Returns true only when all three cached values exist, dnpush_pconline is 1, and either
        // pc_status or mac_status is 1. Each value is cast to Integer.
        if (pc_status != null && mac_status != null && dnpush_pconline != null) {
            if ((Integer) dnpush_pconline == 1 && (Integer) pc_status == 1) {
                return true;
            } else if ((Integer) dnpush_pconline == 1 && (Integer) mac_status == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * 从服务器上取某个人的会话信息
     * 
     * @param uId
     */
    public String[] getSingleChatTitleFromServer(int uId) {
        Contacter contact = null;
        // Returns {realName, avatarUrl} of the first contact in the reply, or null.
        ReturnMessage result = ContacterMgr.getInstance().getContacterList(new int[] { uId });
        if (result.isSuccessFul()) {
            List<Contacter> contacts = (List<Contacter>) result.body;
            if (contacts != null && contacts.size() > 0) {
                contact = contacts.get(0);
            }
        }
        if (contact != null) {
            return new String[] { contact.realName, contact.avatarUrl };
        }
        return null;
    }

    /**
     * 从服务器上取某个群聊的会话信息
     * 
     * @param discussionId
     */
    public String[] getGroupChatTitleFromServer(int discussionId) {
        String[] temp = new String[2];
        // Returns {name, avatarUrl} for the discussion, or null when the request fails or has no
        // body.
        ReturnMessage messageG = DiscussionMgr.getInstance().getDiscussionFromServer(discussionId, 0);
        if (messageG.isSuccessFul()) {
            if (messageG.body != null) {
                Discussion groupInfo = (Discussion) messageG.body;
                temp[0] = groupInfo.name;
                temp[1] = groupInfo.avatarUrl;
                return temp;
            }
        }
        return null;
    }

    /**
     * 从服务器上取某个会议组的会话信息
     */
    public String[] getConfChatTitleFromServer(long eventId) {
        Conference conference = null;
        // The conference is requested by eventId alone. The second element of the result is an
        // avatar string built from the conference.
        ReturnMessage rm = ConfCalendarMgr.getInstance().requestConferenceInfoById(0, 0, 0, eventId);
        if (rm.isSuccessFul()) {
            List<Conference> conferenceList = (List<Conference>) rm.body;
            if (conferenceList != null && conferenceList.size() > 0) {
                conference = conferenceList.get(0);
            }
        }
        if (conference != null) {
            return new String[] { conference.confName, AvatarUtil.buildConfMsgAvatar(conference) };
        }
        return null;
    }

    /**
     * 从服务器取应用的名称
     * 
     * @param appId
     * @return
     */
    public String[] getAppTitleFromServer(int appId) {
        AppInfo appInfo = null;
        // A fetched AppInfo is also stored in AppInfoMgr, so later sendNotification lookups find
        // its name.
        ReturnMessage rm = UCClient.getInstance().requestAppInfo(appId);
        if (rm.isSuccessFul() && rm.body != null) {
            appInfo = (AppInfo) rm.body;
            AppInfoMgr.getInstance().putAppInfo(appInfo.appId, appInfo);
        }
        if (appInfo != null) {
            return new String[] { appInfo.name, appInfo.logoUrl };
        }
        return null;
    }

    /**
     * 异步创建或更新会话并发送广播
     * @param lastMsg
     * 
     */
    public void addSessionInfo(final Message lastMsg) {
        // processBuildSession runs off the caller's thread and its result is broadcast. The caller
        // gets neither a result nor an error.
        ThreadPool.executeAsyncTask(new Runnable() {
            
            @Override
            public void run() {
                SessionInfo sInfo = SessionMgr.this.processBuildSession(lastMsg);
                BroadcastUtil.sendSessionBroadcast(sInfo);   
            }
        });
    }
    
    public void processMsgListRelateUIds(List<Message> msgList) {
        if (msgList == null) {
            return;
        }

        // Positive related user ids from all messages are collected into a set, so each duplicate
        // id is requested once; ids of 0 or less are dropped.
        HashSet<Integer> relateUIdSet = new HashSet<Integer>();

        for (Message msg : msgList) {
            if (msg.relateUIds == null) {
                continue;
            }
            for (int uId : msg.relateUIds) {
                if (uId > 0) {
                    relateUIdSet.add(uId);
                }
            }
        }
        int[] uIds = ArrayUtils.toPrimitive(relateUIdSet.toArray(new Integer[relateUIdSet.size()]));
        // The local contact table is asked which ids are missing, and a null reply gets one retry.
        // Only the missing ids are requested from the server through getContacterList.
        int[] notExistsIds = AppFactory.getContacterDAO().queryLocalNotExistsIds(uIds);
        LogUtil.i(TAG, "processMsgListRelateUIds->userIds.length = %d", uIds.length);
        if (notExistsIds == null) {
            // 重试一次
            notExistsIds = AppFactory.getContacterDAO().queryLocalNotExistsIds(uIds);
        }
        if (notExistsIds != null && notExistsIds.length > 0) {
            LogUtil.i(TAG, "processMsgListRelateUIds->notExistIds.length = %d", notExistsIds.length);
            ContacterMgr.getInstance().getContacterList(notExistsIds);
        }
    }

    /**
     * [updateLastDraft 更新最新的草稿]<BR>
     * [更新草稿的同时发广播]
     * 
     * @return
     */
    public ReturnMessage updateLastDraft(long chatSessionId, String newDraft, String AtdraftUserString) {
        ReturnMessage rm = null;
        SessionInfo info = getSessionInfoFromLocal(chatSessionId);
        long nowTimestamp = DateUtil.getNowTimestamp();
        // With no stored session, an empty draft changes nothing and returns 0. Otherwise a new
        // session holding only the draft is saved.
        if (info == null) {
            if (VerifyUtil.isNull(newDraft)) {
                // 数据库为空, 且草稿需更新为空 无需处理
                rm = new ReturnMessage(0);
                return rm;
            } else {
                info = new SessionInfo();
                info.setChatSessionID(chatSessionId);
                info.lastDraft = newDraft;
                info.lastDraftTimestamp = nowTimestamp;
                info.draftAtUserString = AtdraftUserString;
                rm = AppFactory.getSessionInfoDAO().saveOrUpdateSessionInfo(info);
                if (!rm.isSuccessFul()) {
                    return rm;
                }
            }
        } else {
            String oldDraft = info.lastDraft;
            String oldDraftAtUserString = info.draftAtUserString;
            // For an existing session: when both drafts are empty, 0 is returned with no write.
            // When the new draft is empty, the draft timestamp becomes 0 and the @ string is
            // cleared. When the text and a non-null @ string are both unchanged, 0 is returned
            // with no write. Anything else is written with the current time.
            if ((VerifyUtil.isNull(oldDraft)) && VerifyUtil.isNull(newDraft)) {
                rm = new ReturnMessage(0);
                return rm;
            } else if (VerifyUtil.isNull(newDraft)) {
                nowTimestamp = 0;
                AtdraftUserString = "";
            } else if ((!VerifyUtil.isNull(oldDraft) && oldDraft.equals(newDraft)) && oldDraftAtUserString != null
                    && AtdraftUserString != null && oldDraftAtUserString.equals(AtdraftUserString)) {
                // 如果数据库存在的草稿和新的草稿相同
                rm = new ReturnMessage(0);
                return rm;
            }
            rm = AppFactory.getSessionInfoDAO().updateLastDraft(chatSessionId, newDraft, AtdraftUserString, nowTimestamp);
            if (!rm.isSuccessFul()) {
                return rm;
            }
        }
        // From here the returned value is the last-message query, not the draft write.
        ReturnMessage rmLastMsg = AppFactory.getMessageDAO().queryLastMsg(chatSessionId);
        // When the draft is being cleared and the session has no stored messages, a clear
        // broadcast replaces the session broadcast.
        if (!rmLastMsg.isSuccessFul() && VerifyUtil.isNull(newDraft)) {
            // 删除草稿，同时消息也被删除了
            BroadcastUtil.sendMsgClearBroadcast(chatSessionId);
            return rmLastMsg;
        }
        info.lastMsg = (Message) rmLastMsg.body;
        info.lastDraft = newDraft;
        info.lastDraftTimestamp = nowTimestamp;

        // If the session's last update is older than the item time recorded during a global sync,
        // a clear broadcast is sent instead. For example, a session at 4000 and a recorded time of
        // 5000 send the clear broadcast.
        if (info.lastUpdateTimestamp() < lastItemUpdateTimetamp) {
            // 列表拉取有滞后性，
            BroadcastUtil.sendMsgClearBroadcast(chatSessionId);
            return rmLastMsg;
        }
        // Titles come from local data first, then from the server when the title or avatar is
        // missing, before the session broadcast goes out.
        info.initSessionTitleFromLocal();
        if (TextUtils.isEmpty(info.sessionTitle) || TextUtils.isEmpty(info.avatarUri)) {
            info.sessionTitle = info.getMsgTitleFromServer();
        }
        BroadcastUtil.sendSessionBroadcast(info);
        return rmLastMsg;
    }

    public ReturnMessage clearLastDraft(long chatSesionId) {
        // Writes an empty draft and @ string with timestamp 0 directly, without the checks or
        // broadcasts of updateLastDraft.
        return AppFactory.getSessionInfoDAO().updateLastDraft(chatSesionId, "", "", 0);
    }

    /**
     * 全局同步msg时，设置最后一次更新的item时间戳
     * 
     * @param lastItemUpdateTimetamp
     */
    public void setLastItemUpdateTimetamp(long lastItemUpdateTimetamp) {
        // In the shown code, only updateLastDraft reads this value.
        this.lastItemUpdateTimetamp = lastItemUpdateTimetamp;
    }
    
    /**
     * 获取单聊或群聊的消息列表
     * @param fromUserId
     * @param toUserId
     * @param chatType
     * @param minBeginTime
     * @param maxEndTime
     * @param offset
     * @param pageSize
     * @return
     */
    public ReturnMessage getHistoryMsgList(int fromUserId, int toUserId, int chatType, long minBeginTime, long maxEndTime, int offset, int pageSize) {
    	ReturnMessage rm = null;
    	// Fetches a page without saving it or touching any marker. Both ids must be positive,
    	// otherwise 101 is returned.
    	if (fromUserId >0 && toUserId > 0) {
	       
	        rm = UCClient.getInstance().requestMsgListById(fromUserId, toUserId, chatType, minBeginTime, maxEndTime, offset, pageSize);
    	} else {
    		LogUtil.w(TAG, " getMsgListFromServer->invalid param, fromUserId = %d,toUserId=%d", fromUserId,toUserId);
    		rm =new ReturnMessage(101);
    	}

        return rm;
    }
    
    public ReturnMessage saveDocumentMsgToGroup(Object fileInfoTemp, Discussion theGroup, int groupConvType, int vaildType) {
        // The checks run in order: null input gives 101, content that does not convert to a
        // document gives 102, and no logged-in user gives 10101. The uploader id, uploader name
        // and group id are then set on the document before it is sent.
        if (fileInfoTemp == null || theGroup == null) {
            LogUtil.w(TAG, "forwardDocumentMsg->Invalid param of content = %s, discussion = %s", fileInfoTemp, theGroup);
            return new ReturnMessage(101);
        }
        DocumentInfo selectDoc = DocumentInfo.fromMsgContent(fileInfoTemp);
        if (selectDoc == null) {
            LogUtil.w(TAG, "forwardDocumentMsg->Invalid document msg = %s", fileInfoTemp);
            return new ReturnMessage(102);
        }
        UserInfo loginUser = MyApplication.getInstance().getCurLoginUser();
        if (loginUser == null) {
            LogUtil.w(TAG, "forwardDocumentMsg->current user not login");
            return new ReturnMessage(10101);
        }
        selectDoc.uploadUserId = loginUser.userID;
        selectDoc.uploadUserName = loginUser.realName;
        selectDoc.groupId = theGroup.ID;
        return UCClient.getInstance().requestSendDocument(theGroup.ID, groupConvType, selectDoc, vaildType);
    }
    
    /**
     * [单聊转发文档消息]<BR>
     * [功能详细描述]
     * 
     * @param fielInfoTemp
     *            文档信息
     * @param fromUserId
     *            发送人Id/发送会话Id
     * @param toUserId
     *            接收人Id/接收会话Id
     */
    public ReturnMessage sendDocumentP2P(Object fielInfoTemp, int fromUserId, int toUserId) {
        // Only the conversion is checked; the user ids are passed to the server as given.
        DocumentInfo selectDoc = DocumentInfo.fromMsgContent(fielInfoTemp);
        if (selectDoc == null) {
            LogUtil.w(TAG, "sendDocumentP2P->Invalid document msg = %s", fielInfoTemp);
            return new ReturnMessage(102);
        }
        return UCClient.getInstance().requestSendDocumentP2P(fromUserId, toUserId, selectDoc);
    }
}
