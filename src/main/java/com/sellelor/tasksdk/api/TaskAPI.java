/*
 * Gives a host app access to the task module through one shared instance: setup calls, screen
 * launchers, and forwarding of pushed IM messages and read receipts. initApplication stores the
 * context in ContextHolder, and authorizeToken later reads that context, so initApplication must
 * run before login. initEnv picks the server environment. Each show or create method builds an
 * explicit Intent with string-keyed extras and passes it to UIIntentProxy.showUI instead of
 * starting the activity itself. Request and notification methods pass their arguments to services
 * from ServiceFactory or to AckNotifyProcessor and return nothing; parseFromNotify is the one
 * exception and returns the parsed MFNotify.
 */
package com.sellelor.tasksdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sellelor.base.local.ContextHolder;
import com.sellelor.base.log.CrashHandler;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.StrUtil;
import com.sellelor.tasksdk.common.SystemInit;
import com.sellelor.tasksdk.common.config.ServerConfig;
import com.sellelor.tasksdk.common.config.ServerEnv;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.AuthorizeInfo;
import com.sellelor.tasksdk.core.entity.MFNotify;
import com.sellelor.tasksdk.core.entity.User;
import com.sellelor.tasksdk.core.notify.AckNotifyProcessor;
import com.sellelor.tasksdk.ui.base.MainActivity;
import com.sellelor.tasksdk.ui.base.MfEntryActivity;
import com.sellelor.tasksdk.ui.base.TaskEntryActivity;
import com.sellelor.tasksdk.ui.notify.TaskNotifyActivity;
import com.sellelor.tasksdk.ui.task.TaskContentActivity;
import com.sellelor.tasksdk.ui.user.AchieveActivity;
import com.sellelor.tasksdk.ui.user.SettingActivity;
import com.sellelor.tasksdk.util.NotifyUtil;
import com.sellelor.tasksdk.util.UserUtil;

import java.util.List;
import java.util.Map;

/**
 * 外部系统接口<br/>
 * 本地环境使用单例模式, 全局唯一
 */
public class TaskAPI {
    private static final String TAG = "TaskAPI";

    /**
     * Private so that the holder class below is the only place an instance is created.
     */
    private TaskAPI() {
    }

    /**
     * InstanceHolder is loaded on the first call, so the instance is created lazily, and the JVM's
     * class initialisation makes creation happen once even across threads.
     */
    public static TaskAPI getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * App初始化
     */
    public void initApplication(Context context) {
        // Runs first, so any later code that calls ContextHolder.getContext(), such as
        // authorizeToken, finds the context.
        ContextHolder.init(context);
        // The crash handler is given the application context, not the passed one, so it does not
        // hold on to a possibly short-lived Activity.
        CrashHandler.getInstance().init(context.getApplicationContext());
        SystemInit.init(context);
        LogUtil.i(TAG, "initApplication");
    }

    /**
     * 配置外部系统环境参数
     *
     * @param envId  环境类型
     * @param ownCid cid
     */
    public void initEnv(int envId, String ownCid) {
        // An id with no matching ServerEnv comes back null and is rejected below, before
        // ServerConfig changes, so a bad id leaves the previous environment in place.
        ServerEnv env = ServerEnv.valueOf(envId);
        if (env == null) {
            throw new IllegalArgumentException("invalid param of env: " + envId);
        }
        ServerConfig.setEnv(env, ownCid);
        LogUtil.i(TAG, "configEnv->env = %d", envId);
    }

    /**
     * 外部系统调用此方法后，进行登陆授权
     *
     * @param token     token
     * @param cid       cid
     * @param pid       pid
     * @param extraInfo extra信息
     */
    public void authorizeToken(String token, int cid, int pid, Map<String, String> extraInfo) {
        // Reads the context stored by initApplication; the client info it builds is sent with the
        // token, ids and extras in one AuthorizeInfo.
        String platformInfo = UserUtil.getAuthClientInfo(ContextHolder.getContext());
        AuthorizeInfo authorizeInfo = new AuthorizeInfo(token, cid, pid, platformInfo, extraInfo);
        // Login is handed to the user service; this method returns nothing, so callers cannot see
        // success or failure here.
        ServiceFactory.instance().getUserService().login(authorizeInfo);
    }

    /**
     * 登出
     */
    public void logout() {
        ServiceFactory.instance().getUserService().logout();
    }

    /**
     * 进入主清单界面
     */
    public void showMainUI(Context context) {
        UIIntentProxy.showUI(context, new Intent(context, MainActivity.class));
    }

    /**
     * 返回到清单主页界面，并关闭之上的所有界面
     */
    public void backMainUI(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // setFlags replaces any other flags. With CLEAR_TOP, an existing MainActivity in the task
        // has every activity above it closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // After the launch, a calling Activity is finished as well; a non-Activity context only
        // starts the screen.
        UIIntentProxy.showUI(context, intent);
        // 关闭传入的activity
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * 展示任务通知列表界面
     */
    public void showNotifyList(Context context, Bundle extras) {
        Intent intent = new Intent(context, TaskNotifyActivity.class);
        // A null or empty bundle is skipped, so the screen then starts with no extras at all.
        if (extras != null && !extras.isEmpty()) {
            intent.putExtras(extras);
        }
        UIIntentProxy.showUI(context, intent);
        LogUtil.i(TAG, "show notify list, extras: %s", extras);
    }

    /**
     * 根据任务uid显示任务详情
     */
    public void showTask(Context context, String taskUid) {
        Intent intent = new Intent(context, TaskContentActivity.class);
        // The uid is the only data passed. addFlags keeps any existing flags and adds CLEAR_TOP,
        // so screens above an existing task detail in the stack are closed.
        intent.putExtra("extra_task_uid", taskUid);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        UIIntentProxy.showUI(context, intent);
    }

    /**
     * 根据任务源等参数创建任务
     *
     * @param sourceId   创建任务来源数据
     * @param sourceType 创建任务来源
     * @param taskName   任务名称
     */
    public void createTask(Context context, long sourceId, long sourceType, String taskName) {
        // This overload identifies the source by a numeric id and a long type; all three values
        // travel as extras.
        Intent intent = new Intent(context, TaskEntryActivity.class);
        intent.putExtra("extra_task_source_id", sourceId);
        intent.putExtra("extra_task_source_type", sourceType);
        intent.putExtra("extra_task_name", taskName);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        UIIntentProxy.showUI(context, intent);
    }

    /**
     * 根据任务uid/名称等参数创建任务动态
     *
     * @param taskUid   创建任务动态的任务数据
     * @param taskName   任务动态名称
     */
    public void createTask(Context context, String taskUid, String taskName) {
        Intent intent = new Intent(context, TaskEntryActivity.class);
        intent.putExtra("extra_task_uid", taskUid);
        // The source type here is a fixed long, written with the L suffix so it is stored as the
        // same long extra type that the other overload puts under this key.
        intent.putExtra("extra_task_source_type", 5L);
        intent.putExtra("extra_task_name", taskName);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        UIIntentProxy.showUI(context, intent);
    }

    /**
     * 进入设置界面
     */
    public void showSettings(Context context) {
        UIIntentProxy.showUI(context, new Intent(context, SettingActivity.class));
    }

    /**
     * 创建会议群
     *
     * @param confId      会议id
     * @param confName    会议名称
     * @param creatorId   创建者id
     * @param attenderIds 成员ids
     */
    public void createConfMf(Context context, long confId, String confName, long creatorId, long[] attenderIds) {
        Intent intent = new Intent(context, MfEntryActivity.class);
        intent.putExtra("extra_mf_third_third_id", confId);
        // The group's third-party type is fixed at 1; getConfMf below looks groups up with the
        // same type value.
        intent.putExtra("extra_mf_third_third_type", Long.valueOf(1L));
        intent.putExtra("extra_mf_third_third_name", confName);
        intent.putExtra("extra_mf_creator_id", creatorId);
        // The member ids travel as a long array; the log line below turns them into a string only
        // for output.
        intent.putExtra("extra_member_ids", attenderIds);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        UIIntentProxy.showUI(context, intent);
        LogUtil.i(TAG, "create conf mf, confId: %d, confName: %s, hostId: %d, userIds: %s", confId,
                confName, creatorId, StrUtil.longArrayToStr(attenderIds));
    }

    /**
     * 显示会议群
     *
     * @param mfUid 群信息的唯一标识Id
     */
    public void showConfMf(Context context, String mfUid) {
        Intent intent = new Intent(context, MfEntryActivity.class);
        // Opening an existing group needs only its uid; no creator or member data is sent.
        intent.putExtra("extra_mf_uid", mfUid);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        UIIntentProxy.showUI(context, intent);
        LogUtil.i(TAG, "show conf mf, mfId: %s,", mfUid);
    }

    /**
     * 获取本地群信息
     *
     * @param confId 会议id
     */
    public void getConfMf(Context context, long confId, long confFlag, long memberId, boolean confId1) {
        // The conference id is looked up with the same fixed type 1 used when creating the group;
        // the other three arguments are passed through unchanged. The method returns nothing, so
        // callers get no data from this call.
        ServiceFactory.instance().getMfThirdService().getByThirdExternal(confId, 1L, confFlag, memberId,
                confId1);
        LogUtil.i(TAG, "get conf mf, confId: %d", confId);
    }

    /**
     * 查看成就榜
     */
    public void showAchieve(Context context, long userId) {
        Intent intent = new Intent(context, AchieveActivity.class);
        // The user id is passed under the extra_member_id key.
        intent.putExtra("extra_member_id", userId);
        UIIntentProxy.showUI(context, intent);
    }

    /**
     * 获取最后一次通知消息的相关信息
     */
    public void requestLastNotify(long[] mfIds) {
        // Starts an unread-count query for the given manifests with a fixed second argument of 1;
        // no result comes back through this method.
        ServiceFactory.instance().getNotifyService().queryUnreadCount(mfIds, 1);
        LogUtil.i(TAG, "requestLastNotify: %s", StrUtil.longArrayToStr(mfIds));
    }

    /**
     * 请求清单的会话状态
     */
    public void requestSessionManifestStatus(long[] mfIds) {
        // Same pattern as requestLastNotify, but asks the notify service for unread session state.
        ServiceFactory.instance().getNotifyService().queryUnreadSessions(mfIds, 1);
        LogUtil.i(TAG, "requestSessionManifestStatus: %s", StrUtil.longArrayToStr(mfIds));
    }

    /**
     * 用于直接接收IM透传的消息
     *
     * @param msgContent String: 后台string类型的消息
     * @param hasDoneReq boolean: 是否可保存
     */
    public void onNotifyReceived(String msgContent, boolean hasDoneReq) {
        // Logged before processing; hasDoneReq appears in the log under the label canSave.
        LogUtil.i(TAG, "receive notify: %s, canSave: %b", msgContent, hasDoneReq);
        // The raw message text and flag go unchanged to the notify processor, which does all the
        // parsing.
        ServiceFactory.instance().getNotifyProcessor().processNotify(msgContent, hasDoneReq);
    }

    /**
     * 消息已读确认
     *
     * @param msgContent String: 后台string类型的消息
     * @param sessionId  当前会话的sessionID
     * @param userId     回执用户的userID
     */
    public void processAckRead(String msgContent, long sessionId, long userId) {
        // The acknowledgement methods call AckNotifyProcessor directly, not through
        // ServiceFactory.
        AckNotifyProcessor.instance().processAckRead(msgContent, sessionId, userId);
    }

    /**
     * 语音消息已读确认
     *
     * @param msgContent String: 后台string类型的消息
     * @param sessionId  当前会话的sessionID
     * @param userId     回执用户的userID
     */
    public void processAckPlay(String msgContent, long sessionId, long userId) {
        AckNotifyProcessor.instance().processAckPlay(msgContent, sessionId, userId);
    }

    /**
     * 处理@消息已读
     *
     * @param msgContent String: 后台string类型的消息
     * @param mfId       消息所属清单
     * @param memberIds  成员id列表
     */
    public void processAtMsgRead(String msgContent, long mfId, List<Long> memberIds) {
        AckNotifyProcessor.instance().processAtMsgRead(msgContent, mfId, memberIds);
    }

    /**
     * A batch read receipt: the batch id and the ids of the messages read go along with the
     * manifest and user.
     */
    public void processBatchAckRead(String msgContent, long mfId, long userId, long batchId, List<Long> msgIds) {
        AckNotifyProcessor.instance().processBatchAckRead(msgContent, mfId, userId, batchId, msgIds);
    }

    /**
     * 更新听筒模式
     */
    public void updateEarphoneMode(boolean isEarphoneMode) {
        // The mode is written onto the cached User. If no user is cached, for example before
        // authorization, the setting is dropped with only a warning and is not kept for later.
        User user = CacheManager.instance().getUser();
        if (user != null) {
            user.setEarphoneMode(isEarphoneMode);
        } else {
            LogUtil.w(TAG, "Unexpected user from cache is null, may be not authorized");
        }
    }

    /**
     * 通过消息json串获取MFNotify对象
     */
    public MFNotify parseFromNotify(String notifyJson) {
        // Parsing is left entirely to NotifyUtil; nothing is checked or caught here.
        return NotifyUtil.parseMfNotify(notifyJson);
    }

    //静态内部类单例
    private static class InstanceHolder {
        /**
         * Created when the JVM initialises this class, which first happens inside getInstance().
         */
        private static TaskAPI instance = new TaskAPI();
    }
}
