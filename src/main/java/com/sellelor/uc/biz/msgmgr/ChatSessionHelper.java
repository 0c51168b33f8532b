/*
 * Routes a tapped session, a contact list or a group to the screen that shows it by building an
 * Intent with shared "extra_*" keys and starting an activity. showSessionRoom picks the screen
 * from the session ID's upper bits and the conversation type. The typed start* overloads fill in a
 * default site ID, derive the session ID with Message.getChatSessionID and pass everything to
 * startChat, which looks up the locally stored conversation type when none is given. Conference
 * notices take an asynchronous path: showConferenceMsg fetches the conference, then ConfChatTask
 * builds the session and calls startConfChat. The class keeps no state besides its log tag.
 */
package com.sellelor.uc.biz.msgmgr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.appcenter.AppMsgListActivity;
import com.sellelor.uc.activity.appcenter.BBSBoardListActivity;
import com.sellelor.uc.activity.call.CallActivity;
import com.sellelor.uc.activity.chat.ChatHistoryActivity;
import com.sellelor.uc.activity.chat.ChatRoomActivity;
import com.sellelor.uc.activity.chat.RoomManagerActivity;
import com.sellelor.uc.activity.msgmgr.CommonMsgListActivity;
import com.sellelor.uc.activity.msgmgr.NewGroupChatTask;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.appcenter.BBSUtil;
import com.sellelor.uc.biz.appcenter.TudouManager;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferenceMgrImpl;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.sdk.UCSessionsCallback;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.JID;
import com.tang.gnettangsdkui.entity.GroupEntity;
import com.tang.gnettangsdkui.entity.UserEntity;
import com.tang.gnettangsdkui.entity.UserType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Chat session helper
 */
public class ChatSessionHelper {

    private static final String TAG = "ChatSessionHelper";

    /**
     * The AppChat ID test comes first, so a session whose ID has AppChat in bits 48 and up opens
     * ChatRoomActivity whatever its conversation type is. Only the conference, audio and
     * callback-handled app branches clear the unread count here.
     */
    public static void showSessionRoom(Context context, SessionInfo session) {
        // 群组多聊
        if (session.getChatSessionID() >> 48 == AppId.AppChat.getValue()) {
            // A non-empty top index marks the session as pinned, and newMsgNum passes the unread
            // count on to the chat screen.
            boolean isSessionTop = !TextUtils.isEmpty(session.getTopIndex());
            startChat(context, session.getChatSessionID(), session.getConversation(), session.sessionTitle,
                session.getChatJID(), null, isSessionTop, false, session.newMsgNum);
        } else if (session.getConversationType() == Constants.SESSION_TYPE_CONFERENCE) { // 会议、视频、预约通知
            showConferenceMsg(context, session);
            SessionMgr.getInstance().clearNewMsgNum(session.getChatSessionID());
        } else if (session.getConversationType() == Constants.SESSION_TYPE_AUDIOCHAT) { // 语音电话
            // The last message title is used as the number to dial.
            DeviceUtil.dialNumber(context, session.getLastMsgTitle());
            SessionMgr.getInstance().clearNewMsgNum(session.getChatSessionID());
        } else if (session.getConversationType() == Constants.SESSION_TYPE_SYSTEM) { // 系统消息
            // System sessions get a fixed localized title instead of the stored session title.
            startCommonChat(context, session.getChatSessionID(), context.getString(R.string.msg_systemtype_title),
                session.getConversation());
        } else if (session.getConversationType() == Constants.SESSION_TYPE_APPLY) { // 应用消息
            UCSessionsCallback callback = MyApplication.getInstance().getSessionsCallback();
            int appId = session.getIdentify();
            // The host callback gets the tap first. If the callback is null, returns false, or the
            // app ID is 10488557, the built-in app message screen opens instead, and the unread
            // count is left as it is.
            if (callback != null && appId != 10488557 && callback.handleTapEvent(appId, session.sessionTitle)) {
                SessionMgr.getInstance().clearNewMsgNum(session.getChatSessionID());
            } else {
                startAppChat(context, session.getChatSessionID(), session.sessionTitle, session.getConversation(),
                    session.getChatJID());
            }
        } else if (session.getConversationType() == Constants.SESSION_TYPE_TODO_TASK) {
            UserInfo user = MyApplication.getInstance().getLoginUser();
            // This blocks only when the user and the config are both known and the config denies
            // access; a null user or config lets the list open.
            if (user != null && user.config != null && !user.config.canUseTudou()) {
                PromptUtil.showToastMessage(context.getString(R.string.todo_task__auth_error), false);
                return;
            }
            TudouManager.getInstance().showNotifyList(context, session.getIdentify(), session.sessionTitle);
        } else if (session.getConversationType() == Constants.SESSION_TYPE_ROOM_MANAGER) {
            Intent intent = new Intent(context, RoomManagerActivity.class);
            context.startActivity(intent);
        } else {// 点对点/点对组/普通聊天室/系统消息/系统通知/图片等
            // Any type not matched above, plus the non-AppChat cases, opens the common message
            // list with the session's own title.
            startCommonChat(context, session.getChatSessionID(), session.sessionTitle, session.getConversation());
        }
    }

    /**
     * Opens a one-to-one chat without the back-return behaviour; otherwise it is the same as the
     * next overload.
     */
    public static void startSingleChat(Context context, int userID, String title, int conversationType, int siteID,
                                       Serializable params) {
        // A site ID of zero or below is replaced by the current site, so siteID 0 becomes
        // getCurSiteId().
        if (siteID <= 0) {
            siteID = MyApplication.getInstance().getCurSiteId();
        }
        // The session ID is derived from the single-chat type and the user ID, and the JID is
        // built from user ID, site and 0.
        startChat(context, Message.getChatSessionID(Constants.SESSION_TYPE_SINGLECHAT, userID), conversationType, title,
            new JID(userID, siteID, 0), params, false);
    }

    public static void startSingleChat(Context context, int userID, String title, int conversationType, int siteID,
                                       Serializable params, boolean is_need_back_return) {
        if (siteID <= 0) {
            siteID = MyApplication.getInstance().getCurSiteId();
        }
        startChat(context, Message.getChatSessionID(Constants.SESSION_TYPE_SINGLECHAT, userID), conversationType, title,
            new JID(userID, siteID, 0), params, is_need_back_return);
    }

    /**
     * Opens the chat as not pinned and with an unread count of 0.
     */
    public static void startChat(final Context context, final long chatSessionID, int conversationType,
                                 final String title, final JID toJID, Serializable contentObj, boolean is_need_back_return) {
        startChat(context, chatSessionID, conversationType, title, toJID, contentObj, false, is_need_back_return, 0);
    }

    /**
     * Every ChatRoomActivity launch from the typed helpers ends here, so the extra keys set below
     * are the contract the chat screen reads.
     */
    public static void startChat(final Context context, final long chatSessionID, int conversationType,
                                 final String title, final JID toJID, Serializable contentObj, boolean isSessionTop, boolean is_need_back_return, int newMsgNum) {
        Intent intent = new Intent(context, ChatRoomActivity.class);
        intent.putExtra("extra_session_id", chatSessionID);
        intent.putExtra("extra_session_title", title);
        intent.putExtra("extra_chat_tojid", toJID);
        intent.putExtra("extra_session_top", isSessionTop);
        intent.putExtra("extra_chat_need_back_return", is_need_back_return);
        intent.putExtra("extra_chat_new_msg_count", newMsgNum);

        if (null != contentObj) {
            // An ArrayList goes under its own key as a parcelable list, so its elements must be
            // Parcelable; any other object is stored as a Serializable.
            if (contentObj instanceof ArrayList) {
                intent.putParcelableArrayListExtra("extra_msg_content_list", (ArrayList) contentObj);
            } else {
                intent.putExtra("extra_msg_content", contentObj);
            }
        }

        // A conversation type of zero or below falls back to the locally cached session. If no
        // session is found, 0 is sent, so -1 with no local session becomes 0.
        if (conversationType <= 0) {
            SessionInfo sessionInfo = SessionMgr.getInstance().getSessionInfoFromLocal(chatSessionID);
            conversationType = sessionInfo != null ? sessionInfo.getConversation() : 0;
        }
        intent.putExtra("extra_conversation", conversationType);
        // CLEAR_TOP reuses an existing instance in the task by removing the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Starting an activity from a non-Activity context such as the application needs NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Uses the same session, title, JID, content and conversation handling as startChat but opens
     * the history screen, with no pin, back-return or unread extras.
     */
    public static void startChatHistory(final Context context, final long chatSessionID, int conversationType, final
    String title, final JID toJID, Serializable contentObj) {
        Intent intent = new Intent(context, ChatHistoryActivity.class);
        intent.putExtra("extra_session_id", chatSessionID);
        intent.putExtra("extra_session_title", title);
        intent.putExtra("extra_chat_tojid", toJID);
        if (null != contentObj) {
            if (contentObj instanceof ArrayList) {
                intent.putParcelableArrayListExtra("extra_msg_content_list", (ArrayList) contentObj);
            } else {
                intent.putExtra("extra_msg_content", contentObj);
            }
        }

        if (conversationType <= 0) {
            SessionInfo sessionInfo = SessionMgr.getInstance().getSessionInfoFromLocal(chatSessionID);
            conversationType = sessionInfo != null ? sessionInfo.getConversation() : 0;
        }
        intent.putExtra("extra_conversation", conversationType);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The group kind is tested in order: project, multi-chat, cloud file. Any other kind only logs
     * is_display and opens nothing. Conversation type 0 makes startChat look up the stored type.
     */
    public static void startGroupChat(Context context, Discussion discussion, Serializable contentObj) {
        if (null == discussion) {
            LogUtil.w(TAG, "startGroupChat->Invalid param of discussion null", discussion);
            return;
        }

        if (discussion.isProjectGroup()) {
            startGroupChat(context, discussion.ID, discussion.name, 0, discussion.siteID, contentObj);
        } else if (discussion.isMultiChatGroup()) {
            startClusterChat(context, discussion.ID, discussion.name, 0, discussion.siteID, contentObj);
        } else if (discussion.isCloudFileGroup()) {
            startCloudChat(context, discussion.ID, discussion.name, 0, discussion.siteID, contentObj);
        } else {
            LogUtil.i(TAG, "startGroupChat->unknown group type: %d", discussion.is_display);
        }
    }

    /**
     * This overload is the same as the one above but forwards the back-return flag to each
     * launcher.
     */
    public static void startGroupChat(Context context, Discussion discussion, Serializable contentObj, boolean is_need_back_return) {
        if (null == discussion) {
            LogUtil.w(TAG, "startGroupChat->Invalid param of discussion null", discussion);
            return;
        }

        if (discussion.isProjectGroup()) {
            startGroupChat(context, discussion.ID, discussion.name, 0, discussion.siteID, contentObj, is_need_back_return);
        } else if (discussion.isMultiChatGroup()) {
            startClusterChat(context, discussion.ID, discussion.name, 0, discussion.siteID, contentObj, is_need_back_return);
        } else if (discussion.isCloudFileGroup()) {
            startCloudChat(context, discussion.ID, discussion.name, 0, discussion.siteID, contentObj, is_need_back_return);
        } else {
            LogUtil.i(TAG, "startGroupChat->unknown group type: %d", discussion.is_display);
        }
    }

    /**
     * Project groups use the GRPCHAT session type; the JID is built from group ID, site and 0.
     */
    public static void startGroupChat(Context context, int groupID, String title, int conversationType, int siteID,
                                      Serializable contentObj) {
        if (siteID <= 0) {
            siteID = MyApplication.getInstance().getCurSiteId();
        }
        startChat(context, Message.getChatSessionID(Constants.SESSION_TYPE_GRPCHAT, groupID), conversationType, title,
            new JID(groupID, siteID, 0), contentObj, false);
    }

    public static void startGroupChat(Context context, int groupID, String title, int conversationType, int siteID,
                                      Serializable contentObj, boolean is_need_back_return) {
        if (siteID <= 0) {
            siteID = MyApplication.getInstance().getCurSiteId();
        }
        startChat(context, Message.getChatSessionID(Constants.SESSION_TYPE_GRPCHAT, groupID), conversationType, title,
            new JID(groupID, siteID, 0), contentObj, is_need_back_return);
    }

    /**
     * Clusters (multi-chat groups) use the CLUCHAT session type for their session ID.
     */
    public static void startClusterChat(Context context, int clusterID, String title, int conversationType, int siteID,
                                        Serializable contentObj) {
        if (siteID <= 0) {
            siteID = MyApplication.getInstance().getCurSiteId();
        }
        startChat(context, Message.getChatSessionID(Constants.SESSION_TYPE_CLUCHAT, clusterID), conversationType, title,
            new JID(clusterID, siteID, 0), contentObj, false);
    }

    public static void startClusterChat(Context context, int clusterID, String title, int conversationType, int siteID,
                                        Serializable contentObj, boolean is_need_back_return) {
        if (siteID <= 0) {
            siteID = MyApplication.getInstance().getCurSiteId();
        }
        startChat(context, Message.getChatSessionID(Constants.SESSION_TYPE_CLUCHAT, clusterID), conversationType, title,
            new JID(clusterID, siteID, 0), contentObj, is_need_back_return);
    }

    /**
     * Cloud-file groups use the CLOUDCHAT session type for their session ID.
     */
    public static void startCloudChat(Context context, int cloudID, String title, int conversationType, int siteID,
                                      Serializable contentObj) {
        if (siteID <= 0) {
            siteID = MyApplication.getInstance().getCurSiteId();
        }
        startChat(context, Message.getChatSessionID(Constants.SESSION_TYPE_CLOUDCHAT, cloudID), conversationType, title,
            new JID(cloudID, siteID, 0), contentObj, false);
    }

    public static void startCloudChat(Context context, int cloudID, String title, int conversationType, int siteID,
                                      Serializable contentObj, boolean is_need_back_return) {
        if (siteID <= 0) {
            siteID = MyApplication.getInstance().getCurSiteId();
        }
        startChat(context, Message.getChatSessionID(Constants.SESSION_TYPE_CLOUDCHAT, cloudID), conversationType, title,
            new JID(cloudID, siteID, 0), contentObj, is_need_back_return);
    }

    /**
     * 开启会议群聊天会话
     */
    public static void startConfChat(Context context, long sessionId, String sessionTitle, int conversationType, JID toJID,
                                     boolean noSendMsg, int confId) {
        // Unlike startChat, the conversation type is sent as given with no local lookup. setFlags
        // replaces all flags with CLEAR_TOP, and NEW_TASK is never added.
        Intent intent = new Intent(context, ChatRoomActivity.class);
        intent.putExtra("extra_session_id", sessionId);
        intent.putExtra("extra_session_title", sessionTitle);
        intent.putExtra("extra_conversation", conversationType);
        intent.putExtra("extra_chat_tojid", toJID);
        intent.putExtra("no_send_msg", noSendMsg);
        intent.putExtra("extra_conf_id", confId);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Starts the chat with no group tag, so a single contact opens a one-to-one chat.
     */
    public static void startNewChat(Context context, List<Contacter> dataList, Serializable contentObj,
                                    int fromObj, boolean is_need_back_return) {
        startNewChat(context, dataList, contentObj, fromObj, is_need_back_return, null);
    }

    /**
     * 从地址簿/部门首页开始聊天界面
     *
     * @param context        context
     * @param contentObj     需要发送的内容
     * @param fromObj        从哪个界面开始
     * @param dataList       用户列表
     * @param is_need_back_return 是否需要返回之前的界面
     * @param tag_data       群聊标签
     */
    public static void startNewChat(Context context, List<Contacter> dataList, Serializable contentObj,
                                    int fromObj, boolean is_need_back_return, String tag_data) {
        // A null or empty list returns without opening anything.
        if (dataList == null || dataList.size() <= 0) {
            return;
        }

        // One contact with no tag opens a one-to-one chat and finishes the calling activity; a
        // null entry does nothing.
        if (dataList.size() == 1 && tag_data == null) {
            Contacter contacter = dataList.get(0);
            if (contacter != null) {
                startSingleChat(context, contacter.userID, contacter.realName, 0, contacter.siteID, contentObj);
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        } else {
            // Otherwise the logged-in user must be in the member list. For [A, B] the list becomes
            // [user, A, B] and a group is created.
            UserInfo user = MyApplication.getInstance().getLoginUser();
            // contains relies on equals, and the insert changes the caller's own list.
            if (!dataList.contains(user)) {
                dataList.add(0, user);
            } else if (dataList.size() == 2 && tag_data == null) {
                // When the list is exactly the user plus one other and has no tag, the other entry
                // is taken whichever index it holds, so [X, user] opens a chat with X.
                Contacter contacter = dataList.indexOf(user) == 0 ? dataList.get(1) : dataList.get(0);
                if (contacter != null) {
                    startSingleChat(context, contacter.userID, contacter.realName, 0, contacter.siteID, contentObj);
                    if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                    // The return happens only for a non-null contact; a null entry falls through
                    // to group creation.
                    return;
                }
            }

            // The group is created on the common thread pool with conversation type 0, the full
            // member list and the tag.
            new NewGroupChatTask(context, 0, fromObj, is_need_back_return, contentObj).setTag_data(tag_data).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, dataList);
        }
    }

    /**
     * Only a negative type triggers the local lookup; 0 is sent as is. The flags are replaced with
     * CLEAR_TOP alone.
     */
    public static void startCommonChat(Context context, long sessionId, String sessionTitle, int conversationType) {
        Intent intent = new Intent(context, CommonMsgListActivity.class);
        intent.putExtra("extra_session_id", sessionId);
        intent.putExtra("extra_session_title", sessionTitle);
        if (conversationType < 0) {
            SessionInfo sessionInfo = SessionMgr.getInstance().getSessionInfoFromLocal(sessionId);
            conversationType = sessionInfo != null ? sessionInfo.getConversation() : 0;
        }
        intent.putExtra("extra_conversation", conversationType);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void showConferenceMsg(final Context context, final SessionInfo session) {
        if (null == session) {
            return;
        }
        // The iCalendar text is taken before branching because both paths pass it on.
        final String icalendar = MessageHelper.getIcalendarFromMsg(session.lastMsg);
        Message lastMsg = session.lastMsg;
        // Conference-chat and report messages need the conference fetched before the chat session
        // can be built; any other last message, or none, opens the conference message screen
        // directly.
        if (null != lastMsg && (lastMsg.isConfChatMsg() || lastMsg.isReportMsg())) {
            new AsyncTask<Void, Void, ReturnMessage>() {
                @Override
                protected ReturnMessage doInBackground(Void... params) {
                    LogUtil.d(TAG, "getIdentify:  " + session.getIdentify());
                    // The lookup runs off the main thread with the session identity, 0L and the
                    // iCalendar text.
                    return ConferenceMgrImpl.getInstance().getConf(session.getIdentify(), 0L, icalendar);
                }

                @Override
                protected void onPostExecute(ReturnMessage result) {
                    super.onPostExecute(result);
                    // A null or failed result ends silently, and nothing opens.
                    if (null == result || !result.isSuccessFul()) {
                        return;
                    }
                    // The body is cast to Conference, and whether it is cancelled for the current
                    // user becomes noSendMsg for the chat screen.
                    Conference conf = (Conference) result.body;
                    boolean isCanceled = conf.isCanceled(MyApplication.getInstance().getAppUserId());
                    // 异步创建会议群聊天session
                    new ConfChatTask(context, conf, isCanceled).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    // update the state
                    ReturnMessage updateRet = AppFactory.getMessageDAO().updateState(session.getChatSessionID(),
                        Constants.CONFMSG_TYPE_CHAT, 4);
                    // After the chat task starts, state 4 is written for this session's conference
                    // chat messages. This runs in onPostExecute on the main thread, and a failure
                    // is only logged.
                    if (!updateRet.isSuccessFul()) {
                        LogUtil.e(TAG, "showConferenceMsg updateState error");
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            IntentUtil.showConfMsgUI(context, session.getIdentify(), 0L, 0, icalendar, null);
        }
    }

    /**
     * BBS app IDs open the board list and all others open the app message list. The (int) cast
     * keeps the low 32 bits of the long ID for that test.
     */
    public static void startAppChat(Context context, long appID, String appName, int conversationType, JID appJID) {
        Intent intent;
        // 如果为论坛应用
        Class<?> activity = (BBSUtil.isBBSAPPID((int) appID) ? BBSBoardListActivity.class : AppMsgListActivity.class);
        intent = new Intent(context, activity);
        intent.putExtra("extra_session_id", appID);
        intent.putExtra("extra_session_title", appName);
        intent.putExtra("extra_chat_tojid", appJID);
        // Only a negative conversation type triggers the local lookup.
        if (conversationType < 0) {
            SessionInfo sessionInfo = SessionMgr.getInstance().getSessionInfoFromLocal(appID);
            conversationType = sessionInfo != null ? sessionInfo.getConversation() : 0;
        }
        intent.putExtra("extra_conversation", conversationType);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Derives the session ID from the APPLY type and app ID and builds the JID from app ID, site
     * and 0, with a site of zero or below replaced by the current site.
     */
    public static void startAppChat(Context context, int appID, String appName, int conversationType, int siteID) {
        if (siteID <= 0) {
            siteID = MyApplication.getInstance().getCurSiteId();
        }
        long sessionID = Message.getChatSessionID(Constants.SESSION_TYPE_APPLY, appID);
        startAppChat(context, sessionID, appName, conversationType, new JID(appID, siteID, 0));
    }

    public static void startSingleAudioChat(Context context, UserEntity myEntity, UserEntity peerEntity, long sessionId,
                                            int conversationType, String confIdStr) {
        LogUtil.i(TAG, "startSingleAudioChat start actvity");
        Intent intent = new Intent(context, CallActivity.class);
        intent.putExtra("extra_myself_entity", myEntity);
        intent.putExtra("extra_peer_entity", peerEntity);
        intent.putExtra("extra_session_id", sessionId);
        // The conference ID is added only for a Recipient with a non-null string; Integer.valueOf
        // throws NumberFormatException on non-numeric text.
        if (myEntity.getUserType() == UserType.Recipient && confIdStr != null) {
            intent.putExtra("extra_conf_id", Integer.valueOf(confIdStr));
        }

        if (conversationType < 0) {
            SessionInfo sessionInfo = SessionMgr.getInstance().getSessionInfoFromLocal(sessionId);
            conversationType = sessionInfo != null ? sessionInfo.getConversation() : 0;
        }
        intent.putExtra("extra_conversation", conversationType);
        // NEW_TASK is always added, whatever kind of context is passed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Unlike the single call, no conversation type is sent, and the conference ID is added
     * whenever the string is non-null.
     */
    public static void startGroupMediaCallChat(Context context, UserEntity myEntity, GroupEntity groupEntity, long sessionId
        , String conIdStr, boolean onlyAdminCanInvite, boolean isGroupAdmin) {
        LogUtil.i(TAG, "startGroupMediaCallChat start actvity");
        Intent intent = new Intent(context, CallActivity.class);
        intent.putExtra("extra_myself_entity", myEntity);
        intent.putExtra("extra_group_entity", groupEntity);
        intent.putExtra("extra_session_id", sessionId);
        intent.putExtra("extra_only_admin_can_invite", onlyAdminCanInvite);
        intent.putExtra("extra_is_group_admin", isGroupAdmin);
        if (conIdStr != null) {
            intent.putExtra("extra_conf_id", Integer.valueOf(conIdStr));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
