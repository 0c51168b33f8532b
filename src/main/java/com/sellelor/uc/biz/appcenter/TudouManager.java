package com.sellelor.uc.biz.appcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.sellelor.tasksdk.api.SessionStatus;
import com.sellelor.tasksdk.api.TaskAPI;
import com.sellelor.tasksdk.api.TaskListenerAPI;
import com.sellelor.tasksdk.core.entity.MFNotify;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.biz.settings.AuthTokenInfo;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.AppId;
import com.sellelor.uc.thrift.CustomContent;
import com.sellelor.uc.thrift.TextContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 涂豆（待办任务）：the IM side of the task SDK. It signs the SDK in with the login's access token
 * and task server, passes the task messages that arrive over the IM channel on to it, opens its
 * screens (notify list, settings, task from a chat message, a conference's task list) and turns
 * its answers into the IM's broadcasts (login done, conference task list state, session states
 * and unread counts of the to-do sessions).
 */
public class TudouManager implements TaskListenerAPI.ILoginListener, TaskListenerAPI.INotifyListener,
        TaskListenerAPI.ICallerCallBack, TaskListenerAPI.IConfMfCallBack
{
    private static final String TAG = TudouManager.class.getSimpleName();

    /** consumer type of the IM client and auth type of an IM access token at the task server */
    private static final int CONSUMER_TYPE_UC = 0;
    private static final int AUTH_TYPE_TOKEN = 0;

    /** createTask source types: single chat, discussion, group, other conversation */
    private static final long SOURCE_TYPE_SINGLE_CHAT = 1L;
    private static final long SOURCE_TYPE_DISCUSSION = 2L;
    private static final long SOURCE_TYPE_GROUP = 3L;
    private static final long SOURCE_TYPE_OTHER = 4L;

    private long todoServiceId;
    private boolean authorized;
    private boolean listening;
    private long queriedConfId;

    private static class InstanceHolder
    {
        private static final TudouManager instance = new TudouManager();
    }

    public static TudouManager getInstance()
    {
        return InstanceHolder.instance;
    }

    private TudouManager()
    {
    }

    /**
     * A to-do message: from the to-do app, or a third-party message of the to-do service.
     */
    public static boolean isTudouMessage(Message msg)
    {
        if (msg == null)
        {
            return false;
        }
        if (msg.appid == AppId.AppTodoTask.getValue())
        {
            return true;
        }
        return msg.appid == AppId.AppThirdparty.getValue() && msg.serviceId != 0
                && msg.serviceId == getInstance().getTodoServiceId();
    }

    /**
     * The task SDK's notify JSON that a to-do message carries.
     */
    public static String getNotifyJson(Message msg)
    {
        if (msg == null || msg.content == null)
        {
            return null;
        }
        if (msg.content instanceof CustomContent)
        {
            return ((CustomContent) msg.content).msg;
        }
        if (msg.content instanceof TextContent)
        {
            return ((TextContent) msg.content).text;
        }
        return null;
    }

    public long getTodoServiceId()
    {
        return todoServiceId;
    }

    public void setTodoServiceId(long todoServiceId)
    {
        this.todoServiceId = todoServiceId;
    }

    public boolean isAuthrized()
    {
        return authorized;
    }

    /**
     * The to-do entries show when the user may use to-dos and the SDK is signed in.
     */
    public boolean canShowTudou()
    {
        UserInfo user = MyApplication.getInstance().getLoginUser();
        if (user == null || user.config == null || !user.config.canUseTudou())
        {
            return false;
        }
        return authorized;
    }

    private void listen()
    {
        if (!listening)
        {
            TaskListenerAPI.instance().registerListener(this);
            listening = true;
        }
    }

    /**
     * Signs the task SDK in at the given task server (empty: the SDK's own) with the login's
     * access token; the answer comes to onLoginResult.
     */
    public void authorize(AuthTokenInfo token, String serverUrl)
    {
        if (token == null || token.accessToken == null)
        {
            LogUtil.w(TAG, "authorize->no access token");
            return;
        }
        listen();
        TaskAPI.getInstance().initEnv(Constants.isOnlineEnv() ? 0 : (Constants.isTestEnv() ? 1 : 3),
                serverUrl == null ? "" : serverUrl);
        TaskAPI.getInstance().authorizeToken(token.accessToken, CONSUMER_TYPE_UC, AUTH_TYPE_TOKEN, null);
    }

    public void logout()
    {
        if (authorized)
        {
            TaskAPI.getInstance().logout();
        }
        authorized = false;
    }

    public void updateEarphoneMode(boolean isEarphoneMode)
    {
        TaskAPI.getInstance().updateEarphoneMode(isEarphoneMode);
    }

    public void showSettings(Context context)
    {
        TaskAPI.getInstance().showSettings(context);
    }

    public void showNotifyList(Context context, long mfId, String mfName)
    {
        Bundle extras = new Bundle();
        extras.putLong("extra_mf_id", mfId);
        extras.putString("extra_mf_name", mfName);
        TaskAPI.getInstance().showNotifyList(context, extras);
    }

    /**
     * A task made from a chat text: the chat is its source.
     */
    public void createChatTask(Context context, long chatId, int conversationType, String text)
    {
        long sourceType;
        if (conversationType == Constants.SESSION_TYPE_SINGLECHAT)
        {
            sourceType = SOURCE_TYPE_SINGLE_CHAT;
        }
        else if (conversationType == Constants.SESSION_TYPE_GRPCHAT)
        {
            sourceType = SOURCE_TYPE_DISCUSSION;
        }
        else if (conversationType == Constants.SESSION_TYPE_CLUCHAT)
        {
            sourceType = SOURCE_TYPE_GROUP;
        }
        else
        {
            sourceType = SOURCE_TYPE_OTHER;
        }
        TaskAPI.getInstance().createTask(context, chatId, sourceType, text);
    }

    /**
     * Asks for the task list of a conference; the answer comes as the updateTudouConfMf broadcast.
     */
    public void getConfMf(Context context, long confId, int userId, int hosterId, boolean isForce)
    {
        listen();
        queriedConfId = confId;
        TaskAPI.getInstance().getConfMf(context, confId, hosterId, userId, isForce);
    }

    public void createConfMf(Context context, long confId, String confName, int hosterId, long[] memberIds)
    {
        TaskAPI.getInstance().createConfMf(context, confId, confName, hosterId, memberIds);
    }

    public void showConfMf(Context context, String mfUid)
    {
        TaskAPI.getInstance().showConfMf(context, mfUid);
    }

    public String getNotifyContent(String notifyJson)
    {
        MFNotify notify = parse(notifyJson);
        return notify == null || notify.taskName == null ? "" : notify.taskName;
    }

    /**
     * Title and icon (a drawable id as text) of a to-do session.
     */
    public String[] getNotifyTitle(String notifyJson)
    {
        MFNotify notify = parse(notifyJson);
        String title = notify == null || notify.mfName == null ? "" : notify.mfName;
        return new String[] {title, String.valueOf(R.drawable.msg_alert)};
    }

    private MFNotify parse(String notifyJson)
    {
        if (notifyJson == null || notifyJson.length() == 0)
        {
            return null;
        }
        try
        {
            return TaskAPI.getInstance().parseFromNotify(notifyJson);
        }
        catch (Exception e)
        {
            LogUtil.w(TAG, "parse notify failed: %s", e.getMessage());
            return null;
        }
    }

    /**
     * A to-do message from the IM channel; isControl: it carries the control bits of a displayed
     * message (the processors put it into the to-do session), so the SDK shows it to the caller.
     */
    public void onReceiveTudouMessage(Message msg, boolean isControl)
    {
        String notifyJson = getNotifyJson(msg);
        if (notifyJson == null)
        {
            LogUtil.w(TAG, "onReceiveTudouMessage->no notify content: %s", msg);
            return;
        }
        TaskAPI.getInstance().onNotifyReceived(notifyJson, isControl);
    }

    public void processAtMsgRead(String fullId, int userId, List<Long> seqList)
    {
        TaskAPI.getInstance().processAtMsgRead(fullId, userId, seqList);
    }

    /**
     * Asks the SDK for the state and unread counts of the to-do sessions among the new ones; the
     * answers come to onSessionStatusQuery and onUnreadCountQuery.
     */
    public void processSessionList(List<SessionInfo> oldList, List<SessionInfo> newList)
    {
        if (!authorized || newList == null)
        {
            return;
        }
        List<Long> ids = new ArrayList<Long>();
        for (SessionInfo session : newList)
        {
            if (session != null && session.getConversationType() == Constants.SESSION_TYPE_TODO_TASK
                    && !ids.contains((long) session.getIdentify()))
            {
                ids.add((long) session.getIdentify());
            }
        }
        if (ids.isEmpty())
        {
            return;
        }
        long[] mfIds = new long[ids.size()];
        for (int i = 0; i < mfIds.length; i++)
        {
            mfIds[i] = ids.get(i);
        }
        TaskAPI.getInstance().requestLastNotify(mfIds);
        TaskAPI.getInstance().requestSessionManifestStatus(mfIds);
    }

    private static long todoSessionId(long mfId)
    {
        return Message.getChatSessionID(Constants.SESSION_TYPE_TODO_TASK, (int) mfId);
    }

    @Override
    public void onLoginStart()
    {
    }

    @Override
    public void onLoginResult(int result, boolean outdate)
    {
        authorized = result == 0;
        LogUtil.i(TAG, "onLoginResult->result = %d, authorized = %b", result, authorized);
        BroadcastUtil.sendBroadcast(new Intent("com.sellelor.uc.action.tudouAuthRefresh"));
    }

    @Override
    public void onLastNotifyDelete(long timeLong)
    {
    }

    @Override
    public void onUnreadCountQuery(Map<String, Integer> counts)
    {
        if (counts == null)
        {
            return;
        }
        for (Map.Entry<String, Integer> entry : counts.entrySet())
        {
            try
            {
                keepUnreadCount(todoSessionId(Long.parseLong(entry.getKey())), entry.getValue() == null ? 0 : entry.getValue());
            }
            catch (NumberFormatException e)
            {
                LogUtil.w(TAG, "onUnreadCountQuery->invalid mf id: %s", entry.getKey());
            }
        }
    }

    @Override
    public void onAtCountQuery(Map<String, Integer> result)
    {
    }

    @Override
    public void onSessionStatusQuery(List<SessionStatus> statuses)
    {
        if (statuses == null)
        {
            return;
        }
        for (SessionStatus status : statuses)
        {
            long sessionId = todoSessionId(status.mfId);
            Intent archived = new Intent("com.sellelor.uc.action.updateTudouMfArchived");
            archived.putExtra("extra_session_id", sessionId);
            archived.putExtra("is_archived", status.isArchived);
            BroadcastUtil.sendBroadcast(archived);

            Intent deleted = new Intent("com.sellelor.uc.action.updateTudouMfDeleted");
            deleted.putExtra("extra_session_id", sessionId);
            deleted.putExtra("is_deleted", status.isDeleted);
            BroadcastUtil.sendBroadcast(deleted);
            keepUnreadCount(sessionId, status.unreadCount);
        }
    }

    /** The list's row keeps the unread count that the task SDK is told, as the IM's own counts are kept. */
    private static void keepUnreadCount(long sessionId, int count)
    {
        AppFactory.getSessionInfoDAO().updateNewMsgNum(sessionId, count);
        BroadcastUtil.sendMsgNumUpdateBroadcast(sessionId, count);
    }

    @Override
    public long getCallerUserId()
    {
        return MyApplication.getInstance().getAppUserId();
    }

    @Override
    public boolean setUserAvatar(ImageView imageView, long id, int avatarUserId)
    {
        return false;
    }

    @Override
    public String getChatName(long sessionId, long chatType)
    {
        return null;
    }

    @Override
    public long[] getConfMem(long sessionId)
    {
        return null;
    }

    @Override
    public void onEarphoneModeUpdate(boolean result)
    {
    }

    /**
     * isForbiddenOrNotExist is true when the user belongs to the conference's task list (see
     * TaskListenerAPI.onMfThirdGet), so it is passed on as mf_is_member.
     */
    @Override
    public void onGetConfMf(boolean isResultValid, boolean isForbiddenOrNotExist, String wxMfUid, boolean isLocal)
    {
        Intent intent = new Intent("com.sellelor.uc.action.updateTudouConfMf");
        intent.putExtra("extra_conf_id", queriedConfId);
        intent.putExtra("mf_is_allow", isResultValid);
        intent.putExtra("mf_is_member", isForbiddenOrNotExist);
        intent.putExtra("mf_uid", wxMfUid);
        intent.putExtra("mf_is_local", isLocal);
        BroadcastUtil.sendBroadcast(intent);
    }

    @Override
    public void onConfMfRefresh()
    {
        BroadcastUtil.sendBroadcast(new Intent("com.sellelor.uc.action.refreshTudouConfMf"));
    }
}
