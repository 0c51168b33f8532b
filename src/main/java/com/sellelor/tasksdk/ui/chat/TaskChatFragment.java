/*
 * Drives the chat screen of one task on top of the shared chat base fragment. It first decides
 * which chat features to offer from the cached user's permissions, then fills the message list
 * from asynchronous notify-service queries. Each service request returns a call id, and its answer
 * comes back through one of the event interfaces, which checks the id or the task uid before
 * touching the adapter. Listeners and event registrations are set up in onCreateView and released
 * in onDetach. The input draft is loaded when the view is built and saved on back press. Send
 * permission follows the archive state of the task and its manifest once both are set.
 */
package com.sellelor.tasksdk.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.base.file.FileTransportManager;
import com.sellelor.base.local.NetworkUtil;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.NumberUtil;
import com.sellelor.base.util.StrUtil;
import com.sellelor.base.util.ToastUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.library.im.config.ChatFuncConfig;
import com.sellelor.library.im.config.ChatUIConfig;
import com.sellelor.library.im.data.AtData;
import com.sellelor.library.im.data.BaseData;
import com.sellelor.library.im.data.CloudFileData;
import com.sellelor.library.im.data.VoiceData;
import com.sellelor.library.im.listener.OnDataQueryListener;
import com.sellelor.library.im.listener.OnInputTextChangeListener;
import com.sellelor.library.im.listener.OnMsgShowListener;
import com.sellelor.library.im.listener.OnVoicePlayListener;
import com.sellelor.library.im.media.ChatMediaHelper;
import com.sellelor.library.im.media.MediaConstants;
import com.sellelor.library.im.ui.ChatBaseFragment;
import com.sellelor.library.im.widget.ChatMediaPanel;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.api.UCExtAPI;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.constants.ExtraConstants;
import com.sellelor.tasksdk.common.error.ErrHandler;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.AtMsg;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.Notify;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.TaskChatDraft;
import com.sellelor.tasksdk.core.entity.User;
import com.sellelor.tasksdk.core.event.AttentionEvent;
import com.sellelor.tasksdk.core.event.NotifyEvent;
import com.sellelor.tasksdk.core.event.SystemEvent;
import com.sellelor.tasksdk.core.event.TaskChatDraftEvent;
import com.sellelor.tasksdk.ui.mf.MFMemberSelectActivity;
import com.sellelor.tasksdk.ui.task.OnTaskActionListener;
import com.sellelor.tasksdk.util.AtMsgUtil;
import com.sellelor.tasksdk.util.AvatarUtil;
import com.sellelor.tasksdk.util.ImDataUtil;
import com.sellelor.tasksdk.util.MemberLoadTask;
import com.sellelor.tasksdk.util.UserUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 任务聊天界面fragment
 */
public class TaskChatFragment extends ChatBaseFragment implements OnDataQueryListener, OnInputTextChangeListener,
    OnMsgShowListener, OnVoicePlayListener, AttentionEvent.IAttentionQueryEvent, NotifyEvent.INotifyAtMsgEvent,
    NotifyEvent.INotifyDeleteEvent, NotifyEvent.INotifyQueryEvent, NotifyEvent.INotifyRevocationEvent,
    NotifyEvent.INotifySendEvent, NotifyEvent.INotifyUnreadEvent, NotifyEvent.INotifyUpdateEvent,
    SystemEvent.INetworkEvent, TaskChatDraftEvent.IDraftLoadEvent, TaskChatDraftEvent.IDraftSaveEvent {

    /**
     * Set while a message-list query is in flight and cleared only when onNotifyQuery gets the
     * answer with the matching call id. While it is set, the init, refresh and history entry
     * points return -1 instead of starting a second request.
     */
    private boolean isDataLoading = false;
    /**
     * Call id of the latest at-message list query; onAtMsgListQuery ignores answers that carry any
     * other id.
     */
    private int atMsgCallId;
    /**
     * Call id of the latest message-list query, overwritten by each init, refresh or history
     * request; onNotifyQuery drops answers with older ids.
     */
    private int notifyQueryCallId;
    /**
     * Kind of the pending list query: 0 for the initial load, 1 for refresh, 2 for history.
     * onNotifyQuery switches on it to decide whether the results replace the list or are inserted
     * as history.
     */
    private int dataloadType;
    private Task task;
    private Manifest manifest;
    /**
     * Session key of this chat. It is returned as the chat session id, passed to every notify,
     * draft and attention query, and compared against the task uid of incoming notifies.
     */
    private String taskUid;

    /**
     * Call id of the attendee query started by the conference menu item. It is -1 until such a
     * query starts, so onAttenMemQueryEvent ignores unrelated attention answers.
     */
    private int calendarAddMemQueryCallId = -1;
    /**
     * Page size passed to every message-list query.
     */
    private int notifyPageCount = 10;

    private OnTaskActionListener actionListener;

    /**
     * Builds the chat configuration before the base fragment is used. Video picking, video capture
     * and the @ function are always off. Cloud file, local file and conference features follow the
     * cached user's permissions. With no cached user all three stay false, so those features are
     * turned off.
     */
    public TaskChatFragment() {
        User self = CacheManager.instance().getUser();
        boolean hasYunKuFilePermission = false;
        boolean hasLocalFilePermission = false;
        boolean hasCalendarPermission = false;

        if (self != null) {
            hasYunKuFilePermission = self.hasYunkuPermission();
        }

        if (self != null) {
            hasLocalFilePermission = self.hasSendFilePermission();
        }

        if (self != null) {
            hasCalendarPermission = self.hasCalendarPermission();
        }

        ChatUIConfig uiConfig = new ChatUIConfig();

        uiConfig.setShowFrom(true);
        uiConfig.setShowUnread(true);
        uiConfig.setSingleSession(false);
        uiConfig.setHasCloudPermission(hasYunKuFilePermission);

        ChatFuncConfig funcConfig = new ChatFuncConfig();

        funcConfig.videoSelectAvailable = false;
        funcConfig.videoCaptureAvailable = false;
        funcConfig.atAvailable = false;
        funcConfig.cloudFileAvailable = hasYunKuFilePermission;
        funcConfig.fileSendAvailable = hasLocalFilePermission;
        funcConfig.confAddAvailable = hasCalendarPermission;

        super.setArguments(uiConfig, funcConfig);
    }

    /**
     * Records the task uid that later queries and the draft load use. Call it before the view is
     * created, because onCreateView loads the draft for this uid.
     */
    public void setArguments(String taskUid, long taskId) {
        this.taskUid = taskUid;
        LogUtil.i("ChatBaseFragment", "init arguments, taskUid = %s", taskUid);
    }

    /**
     * Stores the task, takes its uid as the session key and re-evaluates send permission. The task
     * must not be null, because its uid is read directly.
     */
    public void setTask(Task task) {
        this.task = task;
        this.taskUid = task.uid;

        checkPermission();
    }

    /**
     * Stores the manifest and re-evaluates send permission. The order of setTask and setManifest
     * does not matter, because checkPermission waits until both are set.
     */
    public void setManifest(Manifest mf) {
        this.manifest = mf;

        checkPermission();
    }

    public void setActionListener(final OnTaskActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Grants message sending only when neither the manifest nor the task is archived, then
     * refreshes the input area. Until both objects are set nothing changes here, so the permission
     * keeps whatever value the func config already holds.
     */
    private void checkPermission() {
        if (manifest == null || task == null)
            return;

        if (manifest.isArchived || task.isArchived) {
            getFuncConfig().hasMsgSendPermission = false;
        } else {
            getFuncConfig().hasMsgSendPermission = true;
        }

        updateChatAreaVisibility();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /*
     * 初始化聊天相关的观察者
     */
    private void initChatListener() {
        // Wires the send, event, @ and upload handlers into the base fragment, then registers for
        // service events. The upload callback gets the base sendHandler, which onNotifySend also
        // reports send results to.
        setMsgSendListener(new TaskMsgSendListener(this));
        setEventListener(new TaskMsgEventListener(getActivity(), this));

        setAtContainer(new AtUserContainer(actionBar));

        setTextChangeListener(this);
        setMsgShowListener(this);
        setDataQueryListener(this);
        getVoicePlayer().setPlayListener(this);
        setUploadCallBack(new TaskUploadCallBack(sendHandler));
        registerListener();
    }

    /*
     * 注册观察者
     */
    private void registerListener() {
        // Registers for notify, attention, draft and network events; each answer comes back
        // through the matching interface method of this fragment.
        ServiceFactory.instance().getNotifyListener().registerEvent(this);
        ServiceFactory.instance().getAttenListener().registerEvent(this);
        ServiceFactory.instance().getDraftListener().registerEvent(this);
        ServiceFactory.instance().getSystemListener().registerEvent(this);
    }

    /**
     * Removes the same four registrations that registerListener adds; onDetach calls it.
     */
    private void unregisterListener() {
        ServiceFactory.instance().getNotifyListener().unregisterEvent(this);
        ServiceFactory.instance().getAttenListener().unregisterEvent(this);
        ServiceFactory.instance().getDraftListener().unregisterEvent(this);
        ServiceFactory.instance().getSystemListener().unregisterEvent(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Listeners are wired and the draft load is started only after the base view exists,
        // because the draft result is written into the action bar's text view.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        initChatListener();
        loadDraft(taskUid);
        LogUtil.i("ChatBaseFragment", "onCreateView");
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Saves the current input as a draft before the base handling runs, so loadDraft can put
        // it back the next time this task's chat view is created.
        saveDraft();
        super.onBackPressed();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // 取消注册观察者
        unregisterListener();
    }

    @Override
    public String getChatSessionID() {
        return taskUid;
    }

    @Override
    public boolean isEarphoneMode() {
        // Reads the setting from the cached user; with no cached user, speaker mode is assumed.
        User user = CacheManager.instance().getUser();
        if (user == null)
            return false;

        return user.isEarphoneMode();
    }

    @Override
    public void updateEarphoneMode(boolean earphoneMode) {
        // Pushes the new mode to the external API and mirrors it into the cached user so
        // isEarphoneMode agrees. Then it shows a toast naming the chosen output and switches the
        // voice player.
        UCExtAPI.instance().updateEarphoneMode(earphoneMode);

        User user = CacheManager.instance().getUser();
        if (user != null)
            user.setEarphoneMode(earphoneMode);

        int msgResId =
            earphoneMode ? R.string.chat_voice_switch_earphone_msg : R.string.chat_voice_switch_speaker_msg;

        ToastUtil.showToast(context, getString(msgResId));

        getVoicePlayer().setEarphoneMode(earphoneMode);
    }

    @Override
    public void onAtCharInput() {
        LogUtil.d("ChatBaseFragment", "onAtCharInput");
        // Opens the member picker for the task's manifest in single-select mode, without the
        // current user. The picked member comes back in onActivityResult under
        // REQUEST_CHOOSE_AT_USER. The task must be set, because its manifest id is read here.
        Intent intent = new Intent(context, MFMemberSelectActivity.class);
        intent.putExtra("extra_mfmem_select_type", 2);
        intent.putExtra("extra_mf_id", task.mfId);
        intent.putExtra("extra_ui_title", getString(R.string.ts_msg_select_at_user));
        intent.putExtra("extra_show_no_assign", false);
        intent.putExtra("extra_multi_select", false);
        intent.putExtra("extra_single_select_return", true);
        intent.putExtra("extra_show_me", false);
        startActivityForResult(intent, ExtraConstants.REQUEST_CHOOSE_AT_USER);
    }

    @Override
    public void onClearLastDraft() {
        LogUtil.i("ChatBaseFragment", "onClearLastDraft");
    }

    @Override
    public void onTextChange(CharSequence s) {
        LogUtil.i("ChatBaseFragment", "onTextChange");
    }

    @Override
    public void onPlayStart(VoiceData item) {
        LogUtil.i("ChatBaseFragment", "onPlayStart");
        // Starting playback sets the voice message's state to 4 through the notify service, keyed
        // by the item's local key.
        ServiceFactory.instance().getNotifyService()
            .updateMsgState((String) item.getLocalKey(), (byte) 4);
    }

    @Override
    public void onPlayFinish(VoiceData item) {
        LogUtil.i("ChatBaseFragment", "onPlayFinish");
    }

    @Override
    public boolean isMsgSending(BaseData data) {
        boolean result;

        // A message counts as sending while its file is still uploading or while the message queue
        // still reports it as sending; the upload is checked first.
        if (FileTransportManager.instance().isFileUploading(data.getLocalKey())) {
            result = true;
        } else {
            result = ServiceFactory.instance().getMsgQueue().isMessageSending((String) data.getLocalKey());
        }

        LogUtil.d("ChatBaseFragment", "isMsgSending->data: %s, result: %b", data, result);

        return result;
    }

    @Override
    public void onMsgShowing(BaseData data) {
        processAtMsgShowing(data);
    }

    @Override
    public void onAtMsgFrom(BaseData data) {
        // The sender is not added to the @ list when sending is not allowed, nor for the user's
        // own messages.
        if (!getFuncConfig().hasMsgSendPermission) {
            LogUtil.i("ChatBaseFragment", "this task not have msg send permission: %s", task);
            return;
        }

        if (data.isFromMe()) {
            return;
        }

        // Loads the sender's member record asynchronously and appends it to the @ container with
        // "@" as the prefix.
        new MemberLoadTask() {

            @Override
            protected void onMemberResult(boolean isSuccess, Member member, Object... extras) {
                getAtContainer().addAtUserList(member, "@");
            }

        }.loadMember(data.fromUserId);
    }

    @Override
    public void onAtTipsClicked(AtData atData) {
        LogUtil.i("ChatBaseFragment", "onAtTipsClicked->atData: %s", atData);
        // Passes the whole at-message list, the task uid and the clicked entry to the at-message
        // screen.
        Intent intent = new Intent(getActivity(), ChatAtMsgActivity.class);
        intent.putParcelableArrayListExtra("extra_at_data_list", (ArrayList<AtData>) atDataList);
        intent.putExtra("extra_task_uid", taskUid);
        intent.putExtra("extra_at_data", atData);
        context.startActivity(intent);
    }

    @Override
    public void onInitUnreadCount(long[] messageSeq) {
        // Starts the unread-user count query for the given message seqs. The answer arrives in
        // onUnreadUserCountQuery, which does not match it against this call id.
        int callId = ServiceFactory.instance().getNotifyService().queryUnreadUserCount(taskUid, messageSeq);
        LogUtil.i("ChatBaseFragment", "start query unread user count, callId = %d, seqList = %s", callId,
            StrUtil.longArrayToStr(messageSeq));
    }

    @Override
    public void onUserInfoShow(ImageView iv, TextView nameTV, long userId) {
        UserUtil.setMemberInfo(iv, nameTV, userId, true);
    }

    @Override
    public void onUserAvatarShow(ImageView iv, String avatarUri) {
        AvatarUtil.setAvatar(iv, avatarUri);
    }

    @Override
    public void onMenuItemClick(final ChatMediaPanel.MediaMenu mediaItem) {
        LogUtil.i("ChatBaseFragment", "onMenuItemClick->mediaItem: %s", mediaItem);
        // Menu items are told apart by their label resource id. Photo opens the image picker,
        // shoot shows the capture menu, conference queries attendees and cloud opens the cloud
        // file chooser.
        if (mediaItem.txtId == R.string.im_chat_media_photo_label) {
            onSelectMediaBtnClick();
        } else if (mediaItem.txtId == R.string.im_chat_media_shoot_label) {
            super.showCaptureMenu();
        } else if (mediaItem.txtId == R.string.im_chat_media_conf_label) {
            if (task == null) {
                LogUtil.i("ChatBaseFragment", "invalid task null, taskUid: %s", taskUid);
                return;
            }
            // Keeps the call id so that onAttenMemQueryEvent can open the calendar event with the
            // returned members' ids.
            calendarAddMemQueryCallId =
                ServiceFactory.instance().getAttenService()
                    .queryAttenMembers(taskUid, 1, 400);
        } else if (mediaItem.txtId == R.string.im_chat_media_cloud_label) {
            UCExtAPI.instance().selectCloudFile(getActivity(), ExtraConstants.REQUEST_CHOOSE_CLOUD);
        }
    }

    @Override
    public void onAttenMemQueryEvent(int callId, ReturnData<List<Member>> rs) {
        LogUtil.i("ChatBaseFragment", "onAttenMemQueryEvent->callId = %d, rs = %s", callId, rs);

        // Only the attendee query started from the conference menu item is handled; other
        // attention answers are ignored.
        if (callId != calendarAddMemQueryCallId) {
            return;
        }

        if (rs.isOK()) {
            UCExtAPI.instance().addCalendarEvent(getActivity(), task,
                UserUtil.parseMemberIdsFromMembers(rs.getData()), 0);
        } else {
            LogUtil.e("ChatBaseFragment", "onAttenMemQueryEvent->invalid resultCode = %d", rs.getCode());
        }
    }

    private void onSelectMediaBtnClick() {
        Bundle extraBundle = new Bundle();
        // 指定选择的资源布局
        extraBundle.putSerializable("extra_select_for_what", new SelectMediaForTaskChat());
        ChatMediaHelper.chooseImageForResult(this.getActivity(), MediaConstants.REQUESTCODE_SELECT_IMAGE, extraBundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // The base class handles the result first; this switch then adds handling for the cloud
        // file and @ member request codes.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case ExtraConstants.REQUEST_CHOOSE_CLOUD:
                if (resultCode == Activity.RESULT_OK) {
                    String fileJson = data.getStringExtra("file_data_jsonstring");
                    // An empty JSON string, or one that cannot be parsed into cloud file data,
                    // ends handling without sending anything.
                    if (TxtUtil.isEmpty(fileJson)) {
                        LogUtil.w("ChatBaseFragment", "invalid cloud file select result, fileJson: %s", fileJson);
                        return;
                    }
                    LogUtil.i("ChatBaseFragment", "fileJson: %s", fileJson);

                    final CloudFileData fileData = ImDataUtil.getCloudDataFromFileJson(fileJson);
                    if (fileData == null) {
                        return;
                    }

                    getMsgSendListener().onCloudFileSend(fileData);
                } else {
                    LogUtil.i("ChatBaseFragment", "user canceled cloud file choose");
                }
                break;
            case ExtraConstants.REQUEST_CHOOSE_AT_USER:
                if (resultCode == Activity.RESULT_OK) {
                    // The chosen member is added with an empty prefix, while onAtMsgFrom adds
                    // members with "@".
                    Member user = data.getParcelableExtra("extra_member");
                    getAtContainer().addAtUserList(user, "");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onNotifyCreate(int callId, ReturnData<Notify> rs) {
        LogUtil.d("ChatBaseFragment", "onNotifyCreate->callId = %d, rs: %s", callId, rs);

        // Only creations started by this chat's send listener are shown. The call id is checked
        // first, then success, then the task uid.
        if (!getMsgSendListener().isValidCreateCallId(callId)) {
            LogUtil.w("ChatBaseFragment", "invalid create callId: %d", callId);
            return;
        }

        if (!rs.isOK()) {
            LogUtil.e("ChatBaseFragment", "invalid create comment result: %d, callId = %d", rs.getCode(), callId);
            return;
        }

        Notify notify = rs.getData();
        if (!taskUid.equals(notify.taskUid)) {
            return;
        }

        BaseData data = ImDataUtil.parseUIData(notify);
        if (data == null) {
            LogUtil.e("ChatBaseFragment", "parse notify to im data failed: %s", notify);
            return;
        }

        // The new message is appended and scrolled into view right away, then handed to
        // TaskChatHelper for local sending.
        adapter.add(data);
        scrollToBottom();

        updateFirstItemTime(listView.getFirstVisiblePosition());
        TaskChatHelper.sendLocalMessage(context, data, this);
    }

    // 发送成功后重新序列化，更新列表中的数据
    @Override
    public void onNotifySend(int callId, ReturnData<Notify> rs) {
        LogUtil.i("ChatBaseFragment", "callId = %d, rs: %s", callId, rs);

        // The notify is read before the result code is checked, so failed sends are also filtered
        // by task uid. For the user's own messages, the send handler is told of success or failure
        // by notify uid before a failure returns.
        Notify notify = rs.getData();
        if (!String.valueOf(taskUid).equals(notify.taskUid)) {
            return;
        }

        if (notify.isFromMe()) {
            if (rs.isOK()) {
                sendHandler.sendSuccessMsg(notify.uid);
            } else {
                sendHandler.sendFailedMsg(notify.uid);
            }
        }

        if (!rs.isOK()) {
            // 发送失败
            return;
        }

        BaseData data = ImDataUtil.parseUIData(notify);
        if (data == null) {
            LogUtil.e("ChatBaseFragment", "parse notify to im data failed: %s", notify);
            return;
        }

        // Added whether the message is the user's own or from someone else; unlike onNotifyCreate,
        // the list is not scrolled here.
        adapter.add(data);

        updateFirstItemTime(listView.getFirstVisiblePosition());

        if (!notify.isFromMe()) {
            // 将收到的消息更新成已读
            ServiceFactory.instance().getNotifyService().changeNotifyUnread(taskUid);
            // 清除@消息
            ServiceFactory.instance().getNotifyService().deleteAtMsg(taskUid, new long[] {data.seq});
        }
    }

    @Override
    public void onNotifyContentUpdate(int callId, ReturnData<Notify> rs) {
        LogUtil.i("ChatBaseFragment", "callId = %d, rs: %s", callId, rs);

        if (!rs.isOK()) {
            return;
        }

        Notify notify = rs.getData();
        // A successful content update lets the message queue deliver the queued message with that
        // notify uid.
        ServiceFactory.instance().getMsgQueue().deliverMessage(notify.uid);
    }

    // 删除评论
    @Override
    public void onNotifyDelete(int callId, ReturnData<String> rs) {
        if (!rs.isOK()) {
            return;
        }

        // The result carries the local id of the deleted message; a missing item is only logged.
        BaseData data = adapter.getItemByLocalId(rs.getData());

        if (data != null) {
            adapter.remove(data);
        } else {
            LogUtil.w("ChatBaseFragment", "not found item by localId = %s", rs.getData());
        }
    }

    @Override
    public void onNotifyStateUpdate(int callId, ReturnData<Notify> rs) {
        if (!rs.isOK()) {
            return;
        }

        Notify entity = rs.getData();
        if (!String.valueOf(entity.taskUid).equals(taskUid)) {
            return;
        }

        // The update is applied only when a message with the same seq is already listed; the
        // re-parsed entry is then passed to adapter.add.
        BaseData item = adapter.getItemBySeq(entity.getSeq());
        if (item == null) {
            return;
        }

        adapter.add(ImDataUtil.parseUIData(entity));
    }

    /**
     * 撤回消息，根据返回的本地评论id删除列表中消息
     * @param rs 返回的本地评论id
     */
    @Override
    public void onNotifyRevocation(int callId, ReturnData<String> rs) {
        if (!rs.isOK()) {
            return;
        }

        BaseData data = adapter.getItemByLocalId(rs.getData());
        if (data == null) {
            LogUtil.i("ChatBaseFragment", "not found item by localId: %s", rs.getData());
            return;
        }

        adapter.remove(data);
    }

    @Override
    public void onUnreadUserCountQuery(int callId, ReturnData<Map<String, Integer>> rs) {
        LogUtil.i("ChatBaseFragment", "onUnreadUserCountQuery->callId : %d, rs: %s", callId, rs);

        if (!rs.isOK()) {
            return;
        }

        // The returned map is passed to the adapter whole.
        adapter.updateUnreadCount(rs.getData());
    }

    @Override
    public void onUnreadUserListQuery(int callId, ReturnData<Map<String, List<Member>>> rs) {
    }

    @Override
    public void onNetworkChange() {
        // When the network comes back and nothing is listed yet, the initial load is retried with
        // 0 for both times. If a load is already in flight, the call does nothing.
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            if (adapter.isEmpty()) {
                LogUtil.i("ChatBaseFragment", "on network connected, start load data");
                onDataQueryInit(0, 0);
            }
        }
    }

    @Override
    public int onDataQueryInit(long startTime, long endTime) {
        // Returns -1 while another list query is pending.
        if (isDataLoading) {
            LogUtil.w("ChatBaseFragment", "data is already loading, loadType = %d", dataloadType);
            return -1;
        }

        // The initial load queries messages in the given time range and the at-message list
        // together. Only the message query's call id is returned and guarded by isDataLoading.
        dataloadType = 0;
        isDataLoading = true;
        notifyQueryCallId =
            ServiceFactory.instance().getNotifyService()
                .queryMsgListByTaskId(taskUid, startTime, endTime, notifyPageCount, false);
        atMsgCallId = ServiceFactory.instance().getNotifyService().queryAtMsgList(taskUid, 1, 200);

        LogUtil.i("ChatBaseFragment", "onDataQueryInit->callId = %d, atMsgCallId = %d", notifyQueryCallId,
            atMsgCallId);
        return notifyQueryCallId;
    }

    @Override
    public int onDataQueryRefresh() {
        if (isDataLoading) {
            LogUtil.w("ChatBaseFragment", "data is already loading, loadType = %d", dataloadType);
            return -1;
        }

        // Refresh re-queries the latest page with 0 for both times. Unlike the initial load, it
        // does not fetch at-messages and does not mark messages read.
        dataloadType = 1;
        isDataLoading = true;
        notifyQueryCallId =
            ServiceFactory.instance().getNotifyService()
                .queryMsgListByTaskId(taskUid, 0, 0, notifyPageCount, false);
        return notifyQueryCallId;
    }

    @Override
    public int onDataQueryHistory(long updateTime) {
        if (isDataLoading) {
            LogUtil.w("ChatBaseFragment", "data is already loading, loadType = %d", dataloadType);
            return -1;
        }

        // The history load also sets the base loadingHistory flag and shows the progress bar;
        // updateTime is passed as the end time of the query.
        dataloadType = 2;
        isDataLoading = true;
        loadingHistory = true;
        showLoadingProgress();
        notifyQueryCallId =
            ServiceFactory.instance().getNotifyService()
                .queryMsgListByTaskId(taskUid, 0, updateTime, notifyPageCount, false);
        return notifyQueryCallId;
    }

    @Override
    public int onDataQueryUpdate(long startTime) {
        // Update queries are not supported; 0 is returned and no request is started.
        LogUtil.d("ChatBaseFragment", "not support query update, startTime: %d", startTime);
        return 0;
    }

    @Override
    public void onNotifyQuery(int callId, ReturnData<List<Notify>> rs) {
        // Answers for superseded queries are dropped before any state changes, so a stale reply
        // cannot clear isDataLoading.
        if (callId != notifyQueryCallId) {
            return;
        }

        LogUtil.i("ChatBaseFragment", "callId = %d, rs.code = %d", callId, rs.getCode());

        // The loading flags and progress are reset for failures too, so a failed query does not
        // block later ones.
        isDataLoading = false;
        loadingHistory = false;

        hideLoadingProgress();

        if (!rs.isOK()) {
            // A deleted-data error code is passed to the action listener's onTaskCheckDelete;
            // other failures end without further handling.
            if (ErrHandler.isDataDeleted(rs.getCode())) {
                if (actionListener != null) {
                    actionListener.onTaskCheckDelete();
                } else {
                    LogUtil.w("ChatBaseFragment", "unexpected action listener null");
                }
            }

            return;
        }

        final List<Notify> notifyList = rs.getData();
        List<BaseData> msgList = ImDataUtil.parseUIDataList(notifyList);

        // History results go to the base class's insertHistoryMsgs. Init and refresh replace the
        // whole data set, mark the data as initialized and scroll to the bottom. The date line is
        // shown only for a non-empty page.
        switch (dataloadType) {
            case 2:
                super.insertHistoryMsgs(msgList);
                break;

            case 0:
                ServiceFactory.instance().getNotifyService().changeNotifyUnread(taskUid);
                // 初次加载时还要标记已读，然后与刷新同样处理
            case 1:
                isDataInited = true;
                adapter.setDataSet(msgList);
                if (!TxtUtil.isEmpty(msgList)) {
                    dateLineText.setVisibility(View.VISIBLE);
                    updateFirstItemTime(0);
                }
                scrollToBottom();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAtMsgListQuery(int callId, ReturnData<List<AtMsg>> rs) {
        if (callId != atMsgCallId) {
            return;
        }

        if (!rs.isOK()) {
            LogUtil.w("ChatBaseFragment", "at msg query failed: %d", rs.getCode());
            return;
        }

        // Replaces the whole at-message list. An empty result hides the right tips; otherwise the
        // tips show the new list.
        atDataList = AtMsgUtil.toAtDataList(rs.getData());

        if (TxtUtil.isEmpty(atDataList)) {
            rightTips.setVisibility(View.GONE);
        } else {
            rightTips.setVisibility(View.VISIBLE);
            rightTips.setAtList(atDataList);
        }
    }

    @Override
    public void onAtMsgDel(int callId, ReturnData<long[]> rs) {
        if (!rs.isOK()) {
            return;
        }

        // Removes every listed at-message whose seq is in the deleted seq array, then refreshes
        // the tips. For example, deleting seqs {5, 9} from entries 3, 5 and 9 leaves 3. Empty
        // inputs return early.
        if (TxtUtil.isEmpty(atDataList)) {
            return;
        }

        if (NumberUtil.isEmpty(rs.getData())) {
            return;
        }

        long[] delSeqList = rs.getData();

        Iterator<AtData> it = atDataList.iterator();
        while (it.hasNext()) {
            if (NumberUtil.contains(delSeqList, it.next().seq)) {
                it.remove();
            }
        }

        rightTips.setAtList(atDataList);
    }

    /**
     * 消息展示事件处理
     * @param data
     */
    private void processAtMsgShowing(BaseData data) {
        // Only messages that mention the current user trigger automatic reading.
        if (!AtMsgUtil.isAtMe(data)) {
            return;
        }

        // 自动已读@我的消息
        readAtMsg(data.seq);
    }

    // 自动取消@消息
    private void readAtMsg(long atSeq) {
        LogUtil.i("ChatBaseFragment", "auto read at msg: %d", atSeq);
        // The delete request is sent only if the seq is in the current at-message list, so a shown
        // message that was never listed causes no service call. At most one request is sent per
        // call.
        if (TxtUtil.isEmpty(atDataList)) {
            return;
        }

        for (AtData item : atDataList) {
            if (item.seq == atSeq) {
                ServiceFactory.instance().getNotifyService().deleteAtMsg(taskUid, new long[] {atSeq});
                break;
            }
        }
    }

    private void loadDraft(String taskID) {
        // The draft arrives later in onDraftLoadEvent; the call id is only logged and not matched
        // against the result.
        int callId = ServiceFactory.instance().getDraftService().loadDraft(taskID);
        LogUtil.i("ChatBaseFragment", "loadDraft->callId = %d", callId);
    }

    @Override
    public void onDraftLoadEvent(int callId, ReturnData<TaskChatDraft> rs) {
        LogUtil.i("ChatBaseFragment", "onDraftLoadEvent->callId = %d, rs = %s", callId, rs);

        if (rs.isOK()) {
            TaskChatDraft draft = rs.getData();
            // A saved draft's content replaces whatever is in the input box; a task without one
            // leaves it as it is.
            if (draft != null) {
                actionBar.getChatMsgTV().setText(draft.getContent());
            }
        } else {
            LogUtil.e("ChatBaseFragment", "onDraftLoadEvent->invalid resultCode = %d", rs.getCode());
        }
    }

    private void saveDraft() {
        // An empty input still saves a draft for the task, flagged empty and with empty content.
        TaskChatDraft draft = new TaskChatDraft();
        draft.setUid(taskUid);
        String content = actionBar.getChatMsgTV().getText().toString();
        if (TextUtils.isEmpty(content)) {
            draft.setEmpty(true);
            draft.setContent("");
        } else {
            draft.setEmpty(false);
            draft.setContent(content);
        }
        int callId = ServiceFactory.instance().getDraftService().saveDraft(draft);
        LogUtil.i("ChatBaseFragment", "saveDraft->callId = %d", callId);
    }

    @Override
    public void onDraftSaveEvent(int callId, ReturnData rs) {
        LogUtil.i("ChatBaseFragment", "onDraftSaveEvent->callId = %d, rs = %s", callId, rs);

        // Save results only log failures; nothing is shown to the user.
        if (!rs.isOK()) {
            LogUtil.e("ChatBaseFragment", "onDraftSaveEvent->invalid resultCode = %d", rs.getCode());
        }
    }

}
