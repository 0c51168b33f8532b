/*
 * Shows one chat conversation: it builds the message list and input bars, loads the session's
 * peer, draft and messages in the background, and keeps the screen in step with many app
 * broadcasts. onCreate wires the views first, then builds a ChatRoomSession from the launching
 * intent, then creates the adapter, ChatTransceiver and ChatOperation around that same session,
 * then registers receivers and starts the initial load. That order matters because every helper
 * and receiver reads chatSession. DataLoadTask runs one kind of load per instance, reads local
 * storage before pulling from the server through SessionMgr, and hands partial results to the UI
 * thread through publishProgress. Shared flags such as isLoadingHistory, isSmoothScroll,
 * newMsgCount and receiveMsgCount tie the scroll listener, the receivers and the tasks together.
 */
package com.sellelor.uc.activity.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.IOnKeyDownListener;
import com.sellelor.uc.activity.OnAsyncTaskFinishListener;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.call.CallService;
import com.sellelor.uc.activity.call.TangCallUtil;
import com.sellelor.uc.activity.chat.task.GetConfDiscussionInfoTask;
import com.sellelor.uc.activity.chat.task.QueryNewMsgNumTask;
import com.sellelor.uc.activity.conf.ConferenceMsgActivity;
import com.sellelor.uc.activity.contact.ContacterAvatarTask;
import com.sellelor.uc.activity.contact.ContacterTask;
import com.sellelor.uc.activity.msgmgr.CloudChatOptionsActivity;
import com.sellelor.uc.activity.msgmgr.DisGrpChatOptionsActivity;
import com.sellelor.uc.activity.msgmgr.DocListActivity;
import com.sellelor.uc.activity.msgmgr.MsgHolder;
import com.sellelor.uc.activity.msgmgr.MultiChatOptionsActivity;
import com.sellelor.uc.activity.msgmgr.SingleChatOptionsActivity;
import com.sellelor.uc.adapter.ChatRoomAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.state.UserStatusManager;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.ImageUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.TimerUtil;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.base.util.VideoUtil;
import com.sellelor.uc.base.util.VoiceUtil;
import com.sellelor.uc.base.util.WaterMarkTextUtil;
import com.sellelor.uc.base.widget.ChatMorePopWindow;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.base.widget.VoiceModeBar;
import com.sellelor.uc.biz.appcenter.BBSManager;
import com.sellelor.uc.biz.appcenter.BBSUtil;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferenceMgrImpl;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionMgr;
import com.sellelor.uc.biz.msgmgr.AtMessage;
import com.sellelor.uc.biz.msgmgr.AtMessageMgr;
import com.sellelor.uc.biz.msgmgr.ForwardMsgHelper;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.MessageStringUtil;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.rest.contacter.UCContacterClient;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.DiscussionClose;
import com.sellelor.uc.thrift.GroupMemberAddContent;
import com.sellelor.uc.thrift.GroupMemberDelContent;
import com.sellelor.uc.thrift.GroupMemberInfo;
import com.sellelor.uc.thrift.GroupMemberKickContent;
import com.sellelor.uc.thrift.GroupPropertiesContent;
import com.sellelor.uc.thrift.GroupWatermarkNotifyContent;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.PresenceType;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.TextContentType;
import com.tang.gnettangsdkui.TangSDKInstance;
import com.tang.gnettangsdkui.entity.CallState;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is the listener for all of these interfaces. It is registered for sensor, click,
 * scroll, user-status and record events in initListener, initUserStatus and onResume.
 * ChatOperation calls onFinish with the result of a revocation, and onAvatarLongClick when an
 * avatar is long-pressed. ChatTransceiver calls onSend after each outgoing message.
 */
public class ChatRoomActivity extends BaseActivity implements SensorEventListener, View.OnClickListener,
        AbsListView.OnScrollListener, OnAsyncTaskFinishListener<ReturnMessage>,
        ChatOperation.OnAvatarLongClickListener, ChatTransceiver.OnMsgSendListener,
        EarphoneModeController, UserStatusManager.OnUserStatusChangeListener {
    public static final String TAG = "ChatRoomActivity";
    /**
     * Registered in registerReceiver on several session-scoped URIs and on one plain action
     * filter. It is unregistered in finish as well as in onDestroy.
     */
    BroadcastReceiver chatReceiver;
    /**
     * Created only for single chats in initUserStatus and stays null otherwise, which is why
     * onDestroy checks it before unregistering.
     */
    private BroadcastReceiver broadcastReceiver;

    private View bgView;
    /**
     * Holds the most recently started DataLoadTask. onPreExecute sets it and the task's clear()
     * nulls it. Several tasks can run at once, so this field tracks only the latest one, and that
     * is the one onDestroy cancels.
     */
    private DataLoadTask dataTask;
    /**
     * Built from the launching intent in initRoomSession and shared by the adapter, transceiver,
     * operation, panels and every task. It must exist before initListener runs.
     */
    ChatRoomSession chatSession;
    ChatRoomAdapter adapter;

    ListView listView;
    TextView statusTV, titleTV;
    private TextView newMsgNumberTV, memberCountTV;
    private TextView confInfoText;
    private ImageView backBtn;
    private ImageView showDocBtn;
    ImageButton settingBtn;
    private ImageView headCallBtn;
    private ImageView moreBtn;
    private View loadingBarView;
    View bottomBar;
    FrameLayout bottomPanel;
    SmileyPanel smileyPanel;

    ChatMediaPanel mediaPanel;
    ChatRecordPanel recordPanel;
    ChatActionBar chatActionBar;
    private View newMsgRemindView;
    private View reachCountLimit_ll;
    private View noDisturbIV;
    private View multiChooseMenu, multiForward, multiCancle;

    private VoiceModeBar earphoneBar;
    private View earphoneIV;
    private CommonDateLineText dateLineBar;

    private ChatRightTips atMessageListTips;
    private ChatNewMsgCountTip newMsgCountTip;

    private RecordWaveView recordWaveView;

    /**
     * Upper bound on how many messages are requested when jumping to an @ message or loading
     * unread history. It is passed as the third task parameter, which loadHistory reads as its
     * page size.
     */
    private final long QUERY_HISTORY_MSG_COUNT = 100L;
    /**
     * isInitLoading is set at the start of DATALOAD_INIT and cleared on the first error 158 in
     * onProgressUpdate. isListAtBottom and isListAtTop are recomputed on every onScroll call and
     * gate the new-message reminder and the pull-down history load.
     */
    boolean draftPending, isInitLoading, isListAtBottom, isListAtTop;
    int syncFlag;
    /**
     * receiveMsgCount counts newmsg broadcasts since the screen opened. Scroll and tip arithmetic
     * adds it so messages that arrived live are not mistaken for unread ones. newMsgCount is the
     * unread count passed in the launching intent.
     */
    private int receiveMsgCount, newMsgCount;

    /**
     * Timestamp of the message whose day the date line currently shows. It changes only when the
     * first visible message falls on a different day, so the text is not reformatted on every
     * scroll.
     */
    private long topDateTime;
    /**
     * When true, leaving the screen does not open the main UI afterwards; see backToPrevActivity.
     */
    private boolean bNeedReturn = false;
    /**
     * The what value posted to handler when a conference is cancelled. RecordStateHandler's switch
     * handles only 11 and 12, so this message reaches its default branch.
     */
    private int HANDER_MSG_CONF_CANCELED = 1;
    /**
     * isSmoothScroll is set after any programmatic scroll so that reaching the top by code does
     * not start a history load. A touch or a new DataLoadTask clears it. isSet5 marks the second
     * half of the two-step jump to the top in smoothScrollToPosition.
     */
    private boolean isSmoothScroll, isSet5;
    private PopupWindow pop;
    private ChatMorePopWindow chatMorePopWindow;

    /**
     * Filled from the JSON returned by the DATALOAD_BBS_DISCUSS_TOTAL_COUNT load. bbsCount drives
     * the popup badge and totalCount chooses the more-button icon.
     */
    private int bbsCount, taskCount, formCount, totalCount;
    private View actionBar;
    /**
     * Last presence shown for the single-chat peer. onSend compares it with alertPresenceType so
     * that one status is not alerted again on every send.
     */
    private PresenceType oldType;
    private Handler handler;

    private IOnKeyDownListener onKeyDownListener;
    private List<AtMessage> atMessageList;
    private Discussion discussion;
    private PresenceType alertPresenceType;
    ChatOperation operation;
    ChatTransceiver transceiver;
    BBSReceiver bbsReceiver;
    /**
     * The proximity sensor is registered in onResume and unregistered in onPause and onDestroy, so
     * voice routing reacts only while the screen is in front.
     */
    private SensorManager _sensorManager = null;
    private Sensor mProximiny = null;
    /**
     * noMoreHistory is set from error code 158 in onProgressUpdate. isLoadingHistory stops a
     * second pull-down load from starting while one is still running; task creation sets it, and
     * processProgressUpdate and clear() reset it.
     */
    boolean noMoreHistory, isLoadingHistory = false;// 是否加载更多
    /**
     * Cleared when the logged-in user's config forbids calls. The call button then stays hidden
     * for single and group chats.
     */
    private boolean canUseCall = true;
    /**
     * Passed to the options screens and updated from their result under request code 102, so the
     * next options screen opens with the current pin state.
     */
    private boolean isTopSession;

    /**
     * Handles every broadcast registered in registerReceiver and registerConfReceiver by comparing
     * the action string. Each branch updates only the part of the screen that action affects.
     */
    class ChatReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.i(TAG, "onReceive-> action = " + action);

            // Each incoming message counts toward receiveMsgCount. For messages from others, the
            // reminder shows only when two things hold: the visible rows do not already cover the
            // whole list, and either the list is not flagged as at the bottom or its last visible
            // row is the last adapter item.
            if ("com.sellelor.uc.action.newmsg".equals(action)) {
                receiveMsgCount += 1;
                Message message = (Message) intent.getSerializableExtra("extra_message");
                if (!message.isFromMe()) {
                    if ((listView.getLastVisiblePosition() - listView.getFirstVisiblePosition()) != (adapter.getCount() - 1)
                            && (!isListAtBottom || listView.getLastVisiblePosition() == adapter.getCount() - 1)) {
                        showNewMsgRemind();
                    }
                }
                // The transceiver adds the message to the list. Then the @ status is cleared on
                // the server if the message mentions the current user directly; group-wide
                // mentions are excluded because the last argument is false.
                transceiver.onNewMsgReceive(message);
                removeAtMessage(chatSession.chatSessionID, message, false);

                // 收到OA消息时重新获取菜单数量
                Object msgContent = message.getChatContent();
                // OA text messages can change the menu counts, so they are reloaded. getMenuCount
                // does nothing outside SESSION_TYPE_CLUCHAT sessions.
                if ((msgContent instanceof TextContent)
                        && (((TextContent) msgContent).getType() == TextContentType.OAText.getValue())) {
                    getMenuCount();
                    LogUtil.i(TAG, "onReceive-> oa msg, getMenuCount() executed.");
                }

            } else if ("com.sellelor.uc.action.refreshChatRoomUnreadCount".equals(action)) {
                // Only the unread count of the one message is updated, and any @ status on it is
                // cleared as for a new message.
                Message message = (Message) intent.getSerializableExtra("extra_message");
                if (adapter != null) {
                    adapter.updateMsgUnreadCount(message);
                }
                removeAtMessage(chatSession.chatSessionID, message, false);
            } else if ("com.sellelor.uc.action.refreshMsgList".equals(action)) {
                onRefreshActionReceive();
            } else if ("com.sellelor.uc.action.refreshChatRoom".equals(action)) {
                onRefreshActionReceive();
            } else if ("com.sellelor.uc.action.clearMsg".equals(action)) {
                // 清空会话消息，刷新会话
                adapter.clear();
                // The adapter is emptied just above because a DATALOAD_REFRESH that returns no
                // messages leaves the list untouched. Emptying first keeps cleared messages from
                // staying on screen.
                onRefreshActionReceive();
            } else if ("com.sellelor.uc.action.ack".equals(action)) {
                Message message = (Message) intent.getSerializableExtra("extra_message");
                transceiver.onAckMsgReceive(message);
            } else if ("com.sellelor.uc.action.fileStateMsg".equals(action)) {
                Message message = (Message) intent.getSerializableExtra("extra_message");
                transceiver.onFTStateMsgReceive(message);
            } else if ("com.sellelor.uc.action.confStateChange".equals(action)
                    || "com.sellelor.uc.action.confForward".equals(action)
                    || "com.sellelor.uc.action.confUpdate".equals(action)
                    || "com.sellelor.uc.action.confInvite".equals(action)) {
                processConfBroadcast(context, intent, action);
            } else if ("com.sellelor.uc.action.titleUpdate".equals(action)) {
                // The title changes only when the broadcast is for this session and the new title
                // is non-empty, so a blank title never wipes the current one.
                long sessionID = intent.getLongExtra("extra_session_id", 0L);
                if (sessionID == chatSession.chatSessionID) {
                    String title = intent.getStringExtra("extra_session_title");
                    if (!TextUtils.isEmpty(title)) {
                        chatSession.sessionTitle = title;
                        titleTV.setText(title);
                    }
                }
            } else if ("com.sellelor.uc.action.refreshConversation".equals(action)) {
                long sessionID = intent.getLongExtra("extra_session_id", 0L);
                if (chatSession != null && chatSession.chatSessionID == sessionID) {
                    // A missing extra resets the conversation value to 0.
                    chatSession.conversation = intent.getIntExtra("extra_conversation", 0);
                }
            } else if ("com.sellelor.uc.action.cardUpdate".equals(action)) {
                // Card updates are filtered per chat type in processCardUpdate before the list is
                // redrawn.
                processCardUpdate(context, intent);
            } else if ("com.sellelor.uc.action.groupUpdate".equals(action)) {
                Message msg = (Message) intent.getSerializableExtra("extra_message");
                processGroupMemberQuitOrAdd(msg);
            } else if ("com.sellelor.uc.action.ucasReconnect".equals(action)) {
                onRefreshActionReceive();
            } else if ("com.sellelor.uc.action.revocation".equals(action)) {
                // Both extras default to 0. revocationMsg removes a row only when the session ID
                // matches and a loaded message has that sequence number.
                long sessionId = intent.getLongExtra("extra_session_id", 0l);
                long seq = intent.getLongExtra("seq", 0l);
                revocationMsg(sessionId, seq);
            } else if ("com.sellelor.uc.action.newmsgnumber".equals(action)) {
                int msgnum = intent.getIntExtra("extra_newmsg_num", 0);
                // Updates the total unread badge next to the back button through MsgHolder.
                MsgHolder.setContentForNewNumTV(newMsgNumberTV, msgnum, true);
            } else if ("com.sellelor.uc.action.atMsgReaded".equals(action)) {
                long msgSeq = intent.getLongExtra("extra_at_message", 0);
                refreshChatAtMsgTips(msgSeq);
            } else if ("com.sellelor.uc.action.nodisturb".equals(action)) {
                int groupId = intent.getIntExtra("extra_group_id", 0);
                // Applied only when the broadcast's group id equals this session's target id.
                if (chatSession != null && chatSession.getToId() == groupId) {
                    boolean nodisturb = intent.getBooleanExtra("extra_no_disturb", false);
                    noDisturbIV.setVisibility(nodisturb ? View.VISIBLE : View.GONE);
                }

            } else if ("com.sellelor.uc.action.querycontacter".equals(action)) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.sellelor.uc.action.groupproperties_notify".equals(action)) {
                GroupPropertiesContent content = (GroupPropertiesContent) intent.getSerializableExtra("extra_data");
                // The reach-count-limit bar is shown only to the owner of this group. The group's
                // invite restriction is copied into the cached discussion at the same time.
                if (discussion != null && discussion.ID == content.getGroupid()
                        && discussion.ownerId == MyApplication.getInstance().getAppUserId()) {
                    reachCountLimit_ll.setVisibility(content.reachCountLimit == 1 ? View.VISIBLE : View.GONE);
                    discussion.inviteStatus = content.onlyAdmininvite;
                }
            } else if ("com.sellelor.uc.action.forward".equals(action)) {
                // A finished forward closes multi-select mode so the input bar comes back.
                showChooseMode(false);
            } else if ("com.sellelor.uc.action.group_watermark_notify".equals(action)) {
                GroupWatermarkNotifyContent content = (GroupWatermarkNotifyContent) intent.getSerializableExtra("extra_data");
                // Stores the new watermark flag on the cached discussion and redraws the
                // background right away.
                if (discussion != null && discussion.ID == content.getGroupid()) {
                    discussion.watermark = content.watermark;
                    showWatermarkBg();
                }
            }
        }

        /**
         * Removes the read @ message from the tip list by sequence number. A probe AtMessage
         * carrying only msgSeq is used for indexOf, so the match depends on AtMessage equality
         * covering msgSeq. The tip hides once the list becomes empty and otherwise shows the
         * remaining entries.
         */
        private void refreshChatAtMsgTips(long msgSeq) {
            if (VerifyUtil.isNullOrEmpty(atMessageList)) {
                return;
            }

            AtMessage msg = new AtMessage();
            msg.msgSeq = msgSeq;
            int index = atMessageList.indexOf(msg);
            if (index >= 0) {
                atMessageList.remove(index);
                if (VerifyUtil.isNullOrEmpty(atMessageList)) {
                    atMessageListTips.setVisibility(View.GONE);
                } else {
                    atMessageListTips.setVisibility(View.VISIBLE);
                    atMessageListTips.setAtMessageList(atMessageList);
                }
            }
        }

        /**
         * The changed contact's id is the last segment of the intent's data URI. In a single chat
         * the list redraws only when that contact is the peer. In a group chat a background DAO
         * check runs first, and the list redraws only if that contact is a member of this group;
         * the executor arguments arrive as mArr[0] (contact) and mArr[1] (group).
         */
        private void processCardUpdate(Context context, Intent intent) {
            long identifyId = ContentUris.parseId(intent.getData());
            final int contacterId = (int) identifyId;
            final int interlocutorId = chatSession.getIdentifyFromChatSessionID();
            if (chatSession.isSingleChat()) {
                if (contacterId == interlocutorId) {
                    adapter.notifyDataSetChanged();
                }
            } else if (chatSession.isGroupChat()) {
                new AsyncTask<Integer, Void, ReturnMessage>() {

                    @Override
                    protected ReturnMessage doInBackground(Integer... mArr) {
                        return queryMemberExist(mArr);
                    }

                    @Override
                    protected void onPostExecute(ReturnMessage ret) {
                        handleMemberResult(ret);
                        super.onPostExecute(ret);
                    }

                    protected ReturnMessage queryMemberExist(Integer... mArr) {
                        return AppFactory.getDiscussionDAO().isMemberExistInGroup(mArr[0], mArr[1]);
                    }

                    protected void handleMemberResult(ReturnMessage ret) {
                        if (ret.isSuccessFul()) {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            } else {
                                LogUtil.w(TAG, "cardUpdateNotify->adapter is null");
                            }
                        }
                    }
                }.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, contacterId, interlocutorId);
            }
        }

        /**
         * <p>
         * 处理群成员增加或删除的通知
         * </p>
         * 
         * @param msg
         */
        private void processGroupMemberQuitOrAdd(Message msg) {
            // Handles group membership notices. Each kind first reloads the chat-to object with
            // DATALOAD_GROUP_MEMBER_SIZE so the member count and permissions are refreshed. Then
            // it checks whether the current user was affected and hides or shows the input area.
            if (msg == null) {
                LogUtil.e(TAG, "processGroupMemberQuit->msg is null", msg);
                return;
            }

            int myId = MyApplication.getInstance().getAppUserId();
            if (msg.content instanceof GroupMemberDelContent) {
                new DataLoadTask(DataLoadTask.DATALOAD_GROUP_MEMBER_SIZE, chatSession).executeOnExecutor(
                        ThreadPool.COMMON_THREAD_POOL, 0l, 0l);
                GroupMemberDelContent content = (GroupMemberDelContent) msg.content;
                if (content.memberId == myId) {
                    LogUtil.i(TAG, "current login user quit the group[%d]", content.groupid);
                    setChatAreaVisible(false);
                    PromptUtil.showToastMessage(MessageStringUtil.getChatQuitToastMsg(ChatRoomActivity.this,
                            chatSession.conversationType), ChatRoomActivity.this, true);
                }
            } else if (msg.content instanceof GroupMemberAddContent) {
                new DataLoadTask(DataLoadTask.DATALOAD_GROUP_MEMBER_SIZE, chatSession).executeOnExecutor(
                        ThreadPool.COMMON_THREAD_POOL, 0l, 0l);
                GroupMemberAddContent content = (GroupMemberAddContent) msg.content;
                // Stops at the first entry matching the current user's id. Being re-invited shows
                // the input bar again.
                for (GroupMemberInfo member : content.memberList) {
                    if (member.memberId == myId) {
                        LogUtil.i(TAG, "current login user was invited in the group[%d]", content.groupid);
                        setChatAreaVisible(true);
                        break;
                    }
                }
            } else if (msg.content instanceof DiscussionClose) {
                new DataLoadTask(DataLoadTask.DATALOAD_GROUP_MEMBER_SIZE, chatSession).executeOnExecutor(
                        ThreadPool.COMMON_THREAD_POOL, 0l, 0l);
                LogUtil.i(TAG, "processGroupClose->group end: %d", msg.to.userID);
                setChatAreaVisible(false);
            } else if (msg.content instanceof GroupMemberKickContent) {
                new DataLoadTask(DataLoadTask.DATALOAD_GROUP_MEMBER_SIZE, chatSession).executeOnExecutor(
                        ThreadPool.COMMON_THREAD_POOL, 0l, 0l);
                LogUtil.i(TAG, "processMemberKick->%s", msg.content);
                GroupMemberKickContent content = (GroupMemberKickContent) msg.content;
                // An empty kick notice is logged and ignored after the reload has already started.
                if (content == null || content.memberList == null) {
                    LogUtil.i(TAG, "processMemberKick->invalid param of content: %s", content);
                    return;
                }

                // The list holds member ids; the input bar hides only when the current user's id
                // is among them.
                if (content.memberList.contains(myId)) {
                    LogUtil.i(TAG, "processMemberKick->current user has been kicked from group");
                    setChatAreaVisible(false);
                }
            }
        }

        /**
         * Status changes and invites have their own handlers. Forward and update events only
         * reload the conference and its member count.
         */
        private void processConfBroadcast(Context context, Intent intent, String action) {
            if (VerifyUtil.isNull(action)) {
                return;
            }
            if (action.equals("com.sellelor.uc.action.confStateChange")) {
                processConfStatusChange(context, intent);
            } else if (action.equals("com.sellelor.uc.action.confInvite")) {
                processConfInvite(context, intent);
            } else if (action.equals("com.sellelor.uc.action.confForward")
                    || action.equals("com.sellelor.uc.action.confUpdate")) {
                new DataLoadTask(DataLoadTask.DATALOAD_GROUP_MEMBER_SIZE, chatSession).executeOnExecutor(
                        ThreadPool.COMMON_THREAD_POOL, 0l, 0l);
            }
        }

        /**
         * An invitation lifts the send restriction and shows the input bar again.
         */
        private void processConfInvite(Context context, Intent intent) {
            chatSession.noSendMsg = false;
            setChatAreaVisible(true);
        }

        /**
         * Only state value 5 is acted on. The first time it arrives, noSendMsg is set and the
         * cancellation message is posted to the handler. The input area is hidden every time the
         * state arrives.
         */
        private void processConfStatusChange(Context context, Intent intent) {
            int state = intent.getIntExtra("extra_conf_state", 0);
            if (5 == state) {
                if (!chatSession.noSendMsg) {
                    chatSession.noSendMsg = true;
                    // 通知处理
                    android.os.Message msg = new android.os.Message();
                    msg.what = HANDER_MSG_CONF_CANCELED;
                    handler.sendMessage(msg);
                }
                setChatAreaVisible(false);
            }
        }
    }

    /**
     * Registered only for SESSION_TYPE_CLUCHAT sessions. When a BBS ack or delete message carries
     * a discuss_id equal to this session's target id, the menu counts are reloaded.
     */
    private class BBSReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.sellelor.uc.action.bbsAckMsg":
                case "com.sellelor.uc.action.bbsDelMsg":
                    Message message = (Message) intent.getSerializableExtra("extra_message");
                    LogUtil.i(TAG, "BBSReceiver->onReceive->" + action);
                    String discuss_id = BBSUtil.getPropertyByMsg(message, "discuss_id");

                    if (chatSession != null && chatSession.getToId() == StringUtil.parseStringToInt(discuss_id)) {
                        getMenuCount();
                        LogUtil.i(TAG, "BBSReceiver->onReceive->getMenuCount executed.");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each instance performs one load, chosen by loadType. Parameters are Longs: values[0] is the
     * begin timestamp, values[1] the end timestamp, and an optional values[2] the page size. Load
     * types and progress types share one int space, and progress updates always carry the progress
     * type first and a ReturnMessage second.
     */
    class DataLoadTask extends AsyncTask<Long, Object, ReturnMessage> {
        public static final int DATA_LOAD_AT_USER_LIST = 9;
        public static final int DATALOAD_HISTORY_PULLDOWN = 2, DATALOAD_INIT = 3, DATALOAD_REFRESH = 4,
                DATALOAD_GROUP_MEMBER_SIZE = 5, DATALOAD_HISTORY_NEW_MSG = 12, DATALOAD_HISTORY_AT_MSG = 13;
        public static final int PROGRESS_LOAD_CHATTO = 6, PROGRESS_LOAD_DRAFT = 7, PROGRESS_LOAD_MSG = 8,
                PROGRESS_LOAD_NEW_MSG_COUNT = 11;
        public static final int DATALOAD_BBS_DISCUSS_TOTAL_COUNT = 10;

        private ChatRoomSession session;
        private AtMessage atMessage;
        private int loadType;

        public DataLoadTask(int loadType, ChatRoomSession session) {
            this.loadType = loadType;
            this.session = session;
            // Creating any task cancels the programmatic-scroll flag, so the next idle-at-top
            // state may trigger a history load again.
            isSmoothScroll = false;
        }

        public DataLoadTask(int loadType, ChatRoomSession session, AtMessage atMessage) {
            this(loadType, session);
            this.atMessage = atMessage;
        }

        @Override
        protected void onPreExecute() {
            switch (loadType) {
                case DATALOAD_HISTORY_PULLDOWN:
                case DATALOAD_HISTORY_NEW_MSG:
                case DATALOAD_HISTORY_AT_MSG:
                    isLoadingHistory = true;
                    showLoadingBar();
                    break;
                default:
                    break;
            }
            dataTask = this;
        }

        protected ReturnMessage loadData(Long... values) {
            // Callers that need no range still pass two zeros, because fewer than two values is
            // rejected here with code 101.
            if (values == null || values.length < 2) {
                LogUtil.w(TAG, "dataLoad->invalid params: %s", values.toString());
                return new ReturnMessage(101);
            }

            ReturnMessage result;
            switch (loadType) {
                // DATALOAD_INIT falls through into DATALOAD_REFRESH. It first publishes the peer
                // object and the saved draft, then loads messages exactly like a refresh.
                case DATALOAD_INIT:
                    isInitLoading = true;
                    ReturnMessage chatToResult = loadChatToObj();
                    publishProgress(PROGRESS_LOAD_CHATTO, chatToResult);
                    ReturnMessage draftResult = loadLastDraft();
                    publishProgress(PROGRESS_LOAD_DRAFT, draftResult);
                case DATALOAD_REFRESH:
                    synchronized (this) {
                        result = loadInit(values);
                    }
                    break;
                // The three history types share loadHistory and differ only in how
                // processProgressUpdate places the results.
                case DATALOAD_HISTORY_PULLDOWN:
                    // 加载历史记录
                case DATALOAD_HISTORY_NEW_MSG:
                case DATALOAD_HISTORY_AT_MSG:
                    result = loadHistory(values);
                    break;
                case DATALOAD_GROUP_MEMBER_SIZE:
                    result = loadChatToObj();
                    publishProgress(PROGRESS_LOAD_CHATTO, result);
                    break;
                case DATA_LOAD_AT_USER_LIST:
                    result = loadAtUserList();
                    break;
                // Counts are fetched for this session's target id; handleResult parses the JSON
                // body.
                case DATALOAD_BBS_DISCUSS_TOTAL_COUNT:
                    result = BBSManager.getInstance().getDiscussTotalCount(chatSession.getToId());
                    break;
                default:
                    result = new ReturnMessage(-1);
                    break;
            }
            return result;
        }

        private ReturnMessage loadAtUserList() {
            return AtMessageMgr.getInstance().requestMyAtMsgList(chatSession.chatSessionID, chatSession.getToId());
        }

        /**
         * Resolves the object this chat talks to. A single chat uses the local contact, or asks
         * the server for it and marks hasSyncContacterInfo. A group uses the local discussion. A
         * conference uses the local conference and also refreshes its related discussion from the
         * server. It returns code 0 with the object as body, or -1 when nothing was found.
         */
        private ReturnMessage loadChatToObj() {
            int toId = chatSession.getIdentifyFromChatSessionID();
            Object chatToObj = null;
            if (chatSession.isSingleChat()) {
                Contacter contacter = ContacterMgr.getInstance().getContacter(toId);
                if (contacter == null) {
                    ReturnMessage result = UCContacterClient.getInstance().requestContacterInfo(new int[] { toId }, 1);
                    if (result.isSuccessFul()) {
                        List<Contacter> contacters = (List<Contacter>) result.body;
                        if (!contacters.isEmpty()) {
                            contacter = contacters.get(0);
                            chatSession.hasSyncContacterInfo = true;
                        }
                    }
                }

                if (contacter == null) {
                    LogUtil.e(TAG, "loadChatToObj->contacter is null:" + toId);
                    contacter = null;
                }
                chatToObj = contacter;
            } else if (chatSession.isGroupChat()) {
                chatToObj = DiscussionMgr.getInstance().getDiscussionFromLocal(toId);
            } else if (chatSession.isConfChat()) {
                Conference conf = ConferenceMgrImpl.getInstance().getConferenceFromLocal(toId, 0L);
                if (conf != null) {
                    int discussID = conf.relateDiscussionID;
                    DiscussionMgr.getInstance().getDiscussionFromServer(discussID, 0);
                }
                chatToObj = conf;
            }

            if (chatToObj != null) {
                return new ReturnMessage(0, null, chatToObj);
            }
            return new ReturnMessage(-1);
        }

        /**
         * Reads the stored draft. A failed DAO result is passed back as is, and a successful one
         * without a body becomes -1 so onProgressUpdate logs it instead of passing on an empty
         * draft.
         */
        private ReturnMessage loadLastDraft() {
            ReturnMessage ret = AppFactory.getSessionInfoDAO().querySessionInfo(session.chatSessionID);
            if (ret == null || !ret.isSuccessFul()) {
                return ret;
            }

            if (ret.body == null) {
                return new ReturnMessage(-1);
            }

            return ret;
        }

        /**
         * Publishes up to 12 local messages between begin and end first, so the list fills without
         * waiting for the network. If SessionMgr reports no sync yet for this session and sending
         * is allowed, updates are pulled from the server from the stored timestamp. On success the
         * session is marked synced, and if any messages arrived the local read is repeated and
         * republished, which replaces the first result on screen.
         */
        private ReturnMessage loadInit(Long... values) {
            long begin = values[0];
            long end = values[1];

            ReturnMessage result = getMsgListFromLocal(begin, end);
            publishProgress(PROGRESS_LOAD_MSG, result);

            long sessionID = session.chatSessionID;
            boolean needSync = SessionMgr.getInstance().getSyncFlag(sessionID);
            if (!needSync && !session.cannotSendMsg(false)) {
                long serverEnd = AppFactory.getTimestampDAO().query('t', session.chatSessionID, 0L, 0L, (byte) 0, 1);
                int userID = MyApplication.getInstance().getAppUserId();
                result = SessionMgr.getInstance().pullUpdateMsgById(userID, session.getToId(),
                        getRequestTypeValue(session.conversationType), serverEnd, 0L, 1, 12);
                if (result.isSuccessFul()) {
                    SessionMgr.getInstance().putSyncFlag(sessionID, true);
                    int updateCount = (Integer) result.body;
                    if (updateCount > 0) {
                        result = getMsgListFromLocal(begin, end);
                        publishProgress(PROGRESS_LOAD_MSG, result);
                    }
                } else {
                    LogUtil.w(TAG, "loadInit->pull update msg failure, invalid errorCode = %d", result.errorCode);
                }
            }
            // The second argument is a placeholder that gets past the length check in
            // onProgressUpdate; the PROGRESS_LOAD_NEW_MSG_COUNT branch ignores it. The session's
            // unread counter is then cleared because the messages are now shown.
            publishProgress(PROGRESS_LOAD_NEW_MSG_COUNT, 0);
            SessionMgr.getInstance().clearNewMsgNum(session.chatSessionID);
            return result;
        }

        /**
         * Fills one page of older messages. Local messages newer than the boundary svrEnd from the
         * timestamp DAO are read first, and the server is asked only for what is missing. Example
         * with page size 12, end 1000, svrEnd 600: a local read of 600–1000 finds 5 messages, so
         * the server is pulled between max(begin, svrBgn) and 600. Then up to 7 more are read back
         * locally and appended to the 5.
         */
        private ReturnMessage loadHistory(Long... values) {
            long begin = values[0];
            long end = values[1];
            // A positive end is widened by one so the boundary query also covers a message stamped
            // exactly at end; 0 means no upper bound.
            long queryEnd = end > 0 ? end + 1 : 0;
            int pageSize = 12; // 加载历史数据大小
            if (values.length > 2) {
                pageSize = values[2].intValue();
            }
            int localCount = 0;
            long svrEnd = AppFactory.getTimestampDAO().query('t', session.chatSessionID, 0L, queryEnd, (byte) 1, 1);
            LogUtil.i(TAG, "loadHistory->serverEndTime = %d, endTime = %d,startTime = %d,pagesize = %d", svrEnd, end,
                    begin, pageSize);
            ReturnMessage result = null;
            if (end > svrEnd) {
                // When even the begin time is newer than the boundary, the whole range is local.
                // The result is published and returned without touching the server.
                if (begin > svrEnd) {
                    result = SessionMgr.getInstance().getMsgListFromLocal(session.chatSessionID,
                            session.getMsgTypeCondition(), begin, end, 1, pageSize);
                    publishProgress(PROGRESS_LOAD_MSG, result, begin);
                    return result;
                }
                result = SessionMgr.getInstance().getMsgListFromLocal(session.chatSessionID,
                        session.getMsgTypeCondition(), svrEnd, end, 1, pageSize);
                if (result.isSuccessFul()) {
                    localCount = ((List<Message>) result.body).size();
                    // With no stored boundary, the last returned message's timestamp becomes the
                    // point to pull below, or end itself if nothing was found locally.
                    if (svrEnd <= 0L) {
                        svrEnd = localCount > 0 ? ((List<Message>) result.body).get(localCount - 1).timestamp : end;
                    }
                } else {
                    if (svrEnd <= 0L) {
                        svrEnd = end;
                    }
                }
            }

            // The server is consulted only when the local page is short and there is a positive
            // boundary. When end is at or below svrEnd, localCount stays 0 and this step alone
            // decides the result. If svrEnd is also 0, the result stays null and the UI shows the
            // no-more-messages toast.
            if (localCount < pageSize && svrEnd > 0L) {
                long svrBgn = AppFactory.getTimestampDAO().query('t', session.chatSessionID, 0L, svrEnd, (byte) 0, 1);
                int userID = MyApplication.getInstance().getAppUserId();
                int requestType = getRequestTypeValue(session.conversationType);
                long beginTimeStamp = 0L;
                if (begin > svrBgn) {
                    beginTimeStamp = begin;
                } else {
                    beginTimeStamp = svrBgn;
                }
                ReturnMessage result2 = SessionMgr.getInstance().pullHistoryMsg(session.chatSessionID, userID,
                        session.getToId(), requestType, beginTimeStamp, svrEnd, 1, pageSize);
                if (result2.isSuccessFul()) {
                    long endTimeStamp = AppFactory.getTimestampDAO().query('t', session.chatSessionID, 0L, svrEnd,
                            (byte) 1, 1);
                    ReturnMessage result3 = SessionMgr.getInstance().getMsgListFromLocal(session.chatSessionID,
                            session.getMsgTypeCondition(), endTimeStamp, svrEnd, 1, pageSize - localCount);
                    // If nothing was found locally, the read-back replaces the result. Otherwise
                    // its messages are appended to the local list. A failed pull is used as the
                    // result only when there is no local page to keep.
                    if (localCount <= 0) {
                        result = result3;
                    } else if (result3.isSuccessFul()) {
                        ((List<Message>) result.body).addAll((List<Message>) result3.body);
                    }
                } else {
                    if (localCount <= 0) {
                        result = result2;
                    }
                }
            }

            // begin is published as the third value; the @ message path compares it with the first
            // loaded sequence number.
            publishProgress(PROGRESS_LOAD_MSG, result, begin);
            return result;
        }

        /**
         * Reads a fixed page of 12 messages for the initial and refresh loads.
         */
        private ReturnMessage getMsgListFromLocal(long begin, long end) {
            return SessionMgr.getInstance().getMsgListFromLocal(session.chatSessionID, session.getMsgTypeCondition(),
                    begin, end, 1, 12);
        }

        /**
         * Runs on the UI thread for every PROGRESS_LOAD_MSG update, with result being null when
         * the load failed. Pull-down and unread loads insert at the head. A pull-down then selects
         * the row just after the inserted block, which keeps the previously top message in place:
         * 12 new rows plus one header selects position 13.
         */
        private void processProgressUpdate(List<Message> result, Object... values) {
            isSmoothScroll = false;
            switch (loadType) {
                case ChatRoomActivity.DataLoadTask.DATALOAD_HISTORY_PULLDOWN:
                case ChatRoomActivity.DataLoadTask.DATALOAD_HISTORY_NEW_MSG:
                    isLoadingHistory = false;
                    hideLoadingBar();
                    if (result != null && result.size() > 0) {
                        adapter.insert(result, 0); // 追加到头部

                        if (loadType == DATALOAD_HISTORY_NEW_MSG) {
                            smoothScrollToPosition(0);
                        } else {
                            int itemCount = result.size();
                            listView.setSelectionFromTop(itemCount + listView.getHeaderViewsCount(), 0);
                        }
                    } else {
                        PromptUtil.showToastMessage(getString(R.string.chat_no_more_msg), false);
                    }
                    break;
                // For @ jumps, values[2] is the begin value, which is the @ message's sequence
                // number. After sorting, if the oldest loaded message is that one, the block is
                // inserted and the list scrolls to it. Any other outcome opens
                // ChatAtMessageActivity instead.
                case ChatRoomActivity.DataLoadTask.DATALOAD_HISTORY_AT_MSG:
                    isLoadingHistory = false;
                    hideLoadingBar();
                    if (values != null && values.length > 2) {
                        if (result != null && result.size() > 0) {
                            Collections.sort(result);
                            if (result.get(0).seq == (Long) values[2]) {
                                adapter.insert(result, 0); // 追加到头部
                                smoothScrollToPosition(0);
                                // Once at least newMsgCount messages are loaded, all unread
                                // messages are on screen and the unread-count tip is no longer
                                // needed.
                                if (adapter.getCount() >= newMsgCount) {
                                    newMsgCountTip.setVisibility(View.GONE);
                                }
                            } else {
                                goToChatAtMessage(atMessage);
                            }
                        } else {
                            LogUtil.w(TAG, "query at msglist is null");
                            goToChatAtMessage(atMessage);
                        }

                    } else {
                        LogUtil.w(TAG, "values length is less than 2");
                        goToChatAtMessage(atMessage);
                    }
                    break;
                case ChatRoomActivity.DataLoadTask.DATALOAD_REFRESH:
                    // A refresh replaces the list only when it got messages, so an empty or failed
                    // reload keeps what is shown.
                    if (result != null && result.size() > 0) {
                        adapter.setDataSet(result);
                        showLatestItem();
                    }
                    break;
                case ChatRoomActivity.DataLoadTask.DATALOAD_INIT:
                    // The initial load always replaces the list and jumps to the newest row; the
                    // date line appears only when there is at least one message.
                    adapter.clear();
                    adapter.setDataSet(result);
                    if (!VerifyUtil.isNullOrEmpty(result)) {
                        dateLineBar.setVisibility(View.VISIBLE);
                        updateTopDate(0);
                    }
                    showLatestItem();
                    break;
            }
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            if (values == null || values.length < 2) {
                LogUtil.e(TAG, "onProgressUpdate->unknown values: %s", values);
                return;
            }
            int progressType = 0;
            ReturnMessage result;
            if (values[0] instanceof Integer) {
                progressType = (Integer) values[0];
            }

            if (values[1] instanceof ReturnMessage) {
                result = (ReturnMessage) values[1];
            } else {
                result = new ReturnMessage(-1);
            }
            switch (progressType) {
                case PROGRESS_LOAD_CHATTO:
                    // 加载聊天对象
                    if (result.isSuccessFul()) {
                        Object chatToObj = result.body;
                        onChatToLoad(chatToObj);
                    } else {
                        LogUtil.e(TAG, "onProgressUpdate->load chatto information failure, errorCode = %d",
                                result.errorCode);
                    }
                    break;
                case PROGRESS_LOAD_DRAFT:
                    // 加载草稿
                    if (result.isSuccessFul()) {
                        SessionInfo sesionInfo = (SessionInfo) result.body;
                        onDraftLoad(sesionInfo);
                    } else {
                        LogUtil.w(TAG, "onProgressUpdate->load draft failure," + "errorCode = %d", result.errorCode);
                    }
                    break;
                case PROGRESS_LOAD_MSG:
                    // 加載消息成功
                    List<Message> messages = null;
                    if (result.isSuccessFul()) {
                        if (result.body instanceof List) {
                            messages = (List<Message>) result.body;
                        }
                    } else {
                        if (result.errorCode == 158) {
                            if (isInitLoading) {
                                noMoreHistory = false;
                                isInitLoading = false;
                            } else {
                                noMoreHistory = true;
                            }
                        }
                    }
                    processProgressUpdate(messages, values);
                    break;
                case PROGRESS_LOAD_NEW_MSG_COUNT:
                    // The unread-count tip shows only when there are more unread messages than
                    // loaded rows and more than 6 rows are loaded. For example, 30 unread with 12
                    // loaded shows 30.
                    if (newMsgCount > adapter.getCount() && adapter.getCount() > 6) {
                        newMsgCountTip.setMsgCount(newMsgCount);
                    }
                default:
                    break;
            }
        }

        @Override
        protected ReturnMessage doInBackground(Long... params) {
            return loadData(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            handleResult(result);
        }

        /**
         * Runs on the UI thread after the background load. After the initial load, the transceiver
         * sends any message carried in the launching intent, so it lands after the loaded history.
         * An @ list load stores the list for the tips and the adapter. A BBS count load updates
         * the counts, redraws the popup if it is open, and swaps the more-button icon. Most loads
         * end in clear().
         */
        protected void handleResult(ReturnMessage result) {
            if (loadType == DATALOAD_INIT) {
                if (transceiver != null) {
                    transceiver.handleMessageToSend(getIntent());
                } else {
                    LogUtil.w(TAG, "onPostExecute->invalid chatTran null, Maybe activity already destroyed");
                }
            } else if (loadType == DATA_LOAD_AT_USER_LIST) {
                if (result == null || !result.isSuccessFul()) {
                    return;
                }
                atMessageList = (List<AtMessage>) result.body;
                if (VerifyUtil.isNullOrEmpty(atMessageList)) {
                    atMessageListTips.setVisibility(View.GONE);
                } else {
                    atMessageListTips.setAtMessageList(atMessageList);
                    adapter.setAtList(atMessageList);
                    adapter.notifyDataSetChanged();
                }
            } else if (loadType == DATALOAD_BBS_DISCUSS_TOTAL_COUNT && result.isSuccessFul()
                    && result.body instanceof JSONObject) {
                JSONObject json = (JSONObject) result.body;
                totalCount = json.optInt("total");
                bbsCount = json.optInt("bbs");
                taskCount = json.optInt("task");
                formCount = json.optInt("form");

                if (chatMorePopWindow != null) {
                    PopupWindow pop = chatMorePopWindow.getPopWindow();
                    // The popup is dismissed and shown again so it picks up the new BBS count; a
                    // closed popup reads bbsCount the next time it opens.
                    if (pop != null && pop.isShowing()) {
                        pop.dismiss();
                        chatMorePopWindow.showBBSIcon(bbsCount);
                        chatMorePopWindow.show(actionBar);
                    }
                }
                if (totalCount > 0) {
                    moreBtn.setImageResource(R.drawable.more_new);
                } else {
                    moreBtn.setImageResource(R.drawable.more);
                }
            }
            clear();
            super.onPostExecute(result);
        }

        /**
         * The count includes the current user, so the transceiver is told count - 1 other readers;
         * a group of 8 shows 8 in the title and passes 7. Single, cloud and conference chats keep
         * the title count hidden. Cloud and conference chats still pass the unread-member count.
         */
        private void updateMemberCount(int count) {
            if (count > 0) {
                if (session.isSingleChat()) {
                    memberCountTV.setVisibility(View.GONE);
                } else {
                    if (session.isCloudChat()) {
                        // for cloudchat, title bar member hide
                        transceiver.setUnReadMembers(count - 1);
                        memberCountTV.setVisibility(View.GONE);
                    } else if (session.isConfChat()) {
                        // for conf chat, not show the member count
                        transceiver.setUnReadMembers(count - 1);
                        memberCountTV.setVisibility(View.GONE);
                    } else {
                        transceiver.setUnReadMembers(count - 1);
                        memberCountTV.setText(getString(R.string.contact_count_2, count));
                        memberCountTV.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                memberCountTV.setVisibility(View.GONE);
            }

        }

        /**
         * The object is stored in the session first, because getChatMemberCount and
         * checkMsgSendPermission read it. For groups the discussion is also cached in the activity
         * field. That field feeds the title when it is empty, the no-disturb icon, the owner-only
         * reach-count bar and the watermark.
         */
        private void onChatToLoad(Object chatToObj) {
            if (chatToObj == null) {
                LogUtil.e(TAG, "onChatToLoad->invalid chatToObj null");
                return;
            }

            session.setChatToObj(chatToObj);
            if (session.isGroupChat() && chatToObj instanceof Discussion) {
                discussion = (Discussion) chatToObj;
                if (TextUtils.isEmpty(chatSession.sessionTitle) && !TextUtils.isEmpty(discussion.name)) {
                    chatSession.sessionTitle = discussion.name;
                    titleTV.setText(chatSession.sessionTitle);
                }
                if (discussion.msgNotDisturb == 1) {
                    noDisturbIV.setVisibility(View.VISIBLE);
                } else {
                    noDisturbIV.setVisibility(View.GONE);
                }
                if (discussion.reachCountLimit == 1
                        && discussion.ownerId == MyApplication.getInstance().getAppUserId()) {
                    reachCountLimit_ll.setVisibility(View.VISIBLE);
                } else {
                    reachCountLimit_ll.setVisibility(View.GONE);
                }
                showWatermarkBg();
            }
            updateMemberCount(session.getChatMemberCount());

            checkMsgSendPermission();
        }

        /**
         * Restores the saved draft text and its @ user list into the input box.
         */
        private void onDraftLoad(SessionInfo sesionInfo) {
            if (sesionInfo == null) {
                return;
            }
            chatActionBar.setChatMsgTVText(sesionInfo.lastDraft, sesionInfo.draftAtUserList());
        }

        @Override
        protected void onCancelled() {
            clear();
            super.onCancelled();
        }

        /**
         * Drops the task's session reference and releases the shared loading state for the next
         * task.
         */
        private void clear() {
            session = null;
            isLoadingHistory = false;
            dataTask = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_room);
        LogUtil.i(TAG, "onCreate");
        initView();
        initRoomSession(getIntent());
        initListener();
        registerReceiver();
        initRoomData();
        initUserStatus();
        updateTotalNewMsgNum();
        reqPermissions();
    }

    /**
     * Looks up all views and links the bottom panels to each other and to the action bar, so
     * opening one panel can hide the others. Sessions and listeners are attached later in
     * initListener.
     */
    private void initView() {
        bgView = findViewById(R.id.rl_parent);
        actionBar = findViewById(R.id.common_top_bar);
        titleTV = (TextView) findViewById(R.id.common_chat_title_tv);
        memberCountTV = (TextView) findViewById(R.id.common_chat_count_tv);

        newMsgNumberTV = (TextView) findViewById(R.id.msg_num_tv);
        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        loadingBarView = findViewById(R.id.loading_bar);
        showDocBtn = (ImageView) findViewById(R.id.show_doc_btn);
        settingBtn = (ImageButton) findViewById(R.id.show_setting_btn);
        listView = (ListView) findViewById(R.id.chat_room_list_view);
        newMsgRemindView = findViewById(R.id.chat_new_msg_remind);

        bottomBar = findViewById(R.id.common_bottom_bar);
        bottomPanel = (FrameLayout) findViewById(R.id.chat_bottom_panel);
        smileyPanel = (SmileyPanel) findViewById(R.id.chat_smiley_panel);
        mediaPanel = (ChatMediaPanel) findViewById(R.id.chat_media_panel);
        chatActionBar = (ChatActionBar) findViewById(R.id.chat_action_bar);

        earphoneBar = (VoiceModeBar) findViewById(R.id.common_earphone_bar);
        earphoneIV = findViewById(R.id.common_earphone_iv);
        noDisturbIV = findViewById(R.id.nodisturb_iv);
        dateLineBar = (CommonDateLineText) findViewById(R.id.common_time_line_view);
        statusTV = (TextView) findViewById(R.id.common_status_tv);
        headCallBtn = (ImageView) findViewById(R.id.head_call_btn);
        moreBtn = (ImageView) findViewById(R.id.head_more_btn);
        // The bottom panel starts hidden and is shown by the action bar on demand.
        bottomPanel.setVisibility(View.GONE);

        confInfoText = (TextView) findViewById(R.id.conf_detail_info_text);
        recordPanel = (ChatRecordPanel) findViewById(R.id.chat_record_panel);
        recordWaveView = (RecordWaveView) findViewById(R.id.chat_record_wave_view);
        recordPanel.setRecordWaveView(recordWaveView);
        mediaPanel.setSmileyPanel(smileyPanel);
        chatActionBar.setSmileyPanel(smileyPanel);
        chatActionBar.setBottomLayout(bottomPanel);
        chatActionBar.setMediaPanel(mediaPanel);
        chatActionBar.setChatRecordPanel(recordPanel);
        chatActionBar.attachKeyBoardSwitchworkAround();
        atMessageListTips = (ChatRightTips) findViewById(R.id.chat_at_message_tips);
        newMsgCountTip = (ChatNewMsgCountTip) findViewById(R.id.chat_msg_count_tip);
        newMsgCountTip.setOnClickListener(this);

        reachCountLimit_ll = findViewById(R.id.reachcount_ll);
        reachCountLimit_ll.findViewById(R.id.set_tv).setOnClickListener(this);

        multiChooseMenu = findViewById(R.id.chat_bottom_muitchoose_menu);
        multiForward = multiChooseMenu.findViewById(R.id.multi_forward);
        multiForward.setOnClickListener(this);
        multiCancle = multiChooseMenu.findViewById(R.id.multi_cancle);
        multiCancle.setOnClickListener(this);
    }

    /**
     * The adapter, transceiver and operation share one chatSession, listView and adapter. The
     * activity is passed in as the revocation listener, which receives onFinish, and as the avatar
     * long-click listener. handler is created here, before any receiver or record callback can
     * post to it.
     */
    private void initListener() {
        adapter = new ChatRoomAdapter(this, chatSession);
        listView.setAdapter(adapter);

        transceiver = new ChatTransceiver(chatSession, listView, adapter);
        transceiver.setOnMsgSendListener(this);

        operation = new ChatOperation(this, chatSession, transceiver, adapter, this);
        operation.setRevocationFinishListener(this);
        operation.setParent(listView);
        adapter.setMessageClickListener(operation);
        operation.setAvatarLongClickListener(this);

        recordPanel.setChatSession(chatSession);
        recordPanel.setChatActionBar(chatActionBar);
        chatActionBar.setChatSession(chatSession);

        chatActionBar.initListener(transceiver);
        smileyPanel.initListener(transceiver);

        // While a voice recording runs, every touch on the list is consumed so it cannot scroll. A
        // finger-down otherwise closes the bottom panels and resets icons. It also hides the
        // keyboard, except while an avatar long-press is adding an @ mention. Returning false
        // leaves scrolling and item clicks working.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                isSmoothScroll = false;

                if (recordPanel.recording) {
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideBottomLayout();
                    chatActionBar.resetDefaultIcon();
                    if (!chatActionBar.avatarLongClick) {
                        hideInputMethodPanel();
                    }
                    v.performClick();
                }
                return false;
            }
        });
        backBtn.setOnClickListener(this);
        showDocBtn.setOnClickListener(this);
        listView.setOnScrollListener(this);
        headCallBtn.setOnClickListener(this);
        memberCountTV.setOnClickListener(this);
        settingBtn.setOnClickListener(this);
        titleTV.setOnClickListener(this);
        confInfoText.setOnClickListener(this);
        moreBtn.setOnClickListener(this);
        newMsgRemindView.setOnClickListener(this);
        recordPanel.setOnChatRecordListener(recordListener);
        // Clears the stored draft only when draftPending is set. The flag is reset right away
        // rather than when the background delete finishes.
        chatActionBar.setClearLastDraftListener(new ClearLastDraftListener() {
            @Override
            public void clearLastDraft() {
                if (!draftPending) {
                    return;
                }
                new AsyncTask<Long, Void, ReturnMessage>() {
                    @Override
                    protected ReturnMessage doInBackground(Long... params) {
                        return clearDraft(params);
                    }

                    protected ReturnMessage clearDraft(Long... params) {
                        long sessionId = params[0];
                        return SessionMgr.getInstance().clearLastDraft(sessionId);
                    }
                }.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, chatSession.chatSessionID);
                draftPending = false;
            }
        });
        handler = new RecordStateHandler();
        _sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The proximity sensor looked up here is registered in onResume and drives earpiece
        // switching in onSensorChanged.
        mProximiny = _sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        atMessageListTips.setClickTipsListener(new ChatRightTips.ClickTipsListener() {

            @Override
            public void clickTips(final AtMessage atMessage) {
                // The tapped entry is removed from the tip list first. If the @ message is older
                // than the oldest loaded message, or nothing is loaded, the range up to that
                // message is fetched. For example, with the oldest loaded message at 5000 and
                // msgSeq 4200, the task loads from 4200 up to 5000 with page size 100. Otherwise
                // the already-loaded row with that sequence number is scrolled to.
                atMessageList.remove(atMessage);
                Message firstMessage = adapter.getItem(0);
                long firstMessageTimeStamp = (firstMessage == null) ? 0 : firstMessage.timestamp;
                if (firstMessageTimeStamp == 0 || (firstMessageTimeStamp > atMessage.msgSeq)) {
                    new DataLoadTask(DataLoadTask.DATALOAD_HISTORY_AT_MSG, chatSession, atMessage)
                            .executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, atMessage.msgSeq, firstMessageTimeStamp,
                                    QUERY_HISTORY_MSG_COUNT);// 加载历史数据

                } else {
                    List<Message> datas = adapter.getDataSet();
                    for (int i = 0; i < datas.size(); i++) {
                        if (datas.get(i).seq == atMessage.msgSeq) {
                            int position = i;
                            smoothScrollToPosition(position);
                            return;
                        }
                    }
                    LogUtil.w(TAG, "not found same msg " + atMessage.msgSeq + "/" + firstMessageTimeStamp);
                }
            }

            @Override
            public void deleteAll() {
                // Clears @ status on the server for every listed message, then empties the local
                // list and hides the tip.
                removeAllAtMessages(chatSession.chatSessionID, atMessageList);
                atMessageListTips.setVisibility(View.GONE);
                atMessageList.clear();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                View cb = view.findViewById(R.id.common_checkbox_ll);
                if (cb == null || cb.getVisibility() == View.GONE) {
                    return;
                }
                Message msg = adapter.getItem(pos - listView.getHeaderViewsCount());
                if (adapter.isChoosed(msg)) {
                    adapter.removeChoosed(msg);
                } else {
                    adapter.setChoosed(msg);
                }
                adapter.notifyDataSetChanged();
                multiForward.setEnabled(adapter.hasChoosed());
            }
        });
        multiChooseMenu.setOnTouchListener(new View.OnTouchListener() {

            // Consumes every touch on the multi-select menu so it does not fall through to views
            // underneath.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Builds the session from the intent and reads the pin, return and unread extras. It then sets
     * up the header buttons per conversation type. Sessions of type SESSION_TYPE_CLUCHAT also
     * start the menu count load and the BBS receiver. Cloud chats show the cloud library icon only
     * if the user's config allows it.
     */
    private void initRoomSession(Intent intent) {
        chatSession = new ChatRoomSession(this, intent);
        isTopSession = intent.getBooleanExtra("extra_session_top", false);
        bNeedReturn = intent.getBooleanExtra("extra_chat_need_back_return", false);

        // String.valueOf renders a null title as the text "null"; onStart and onChatToLoad replace
        // it once a non-empty title is known.
        titleTV.setText(String.valueOf(chatSession.sessionTitle));
        newMsgCount = intent.getIntExtra("extra_chat_new_msg_count", 0);

        boolean canUseCloud = true;
        UserInfo user = MyApplication.getInstance().getLoginUser();
        if (user != null && user.config != null) {
            if (!user.config.canUseCall()) {
                canUseCall = false;
            }
            if (!user.config.canUseCloud()) {
                canUseCloud = false;
            }
        }

        if (chatSession.conversationType == Constants.SESSION_TYPE_SINGLECHAT) {
            showDocBtn.setImageResource(R.drawable.chat_project_doc);
            headCallBtn.setVisibility(canUseCall ? View.VISIBLE : View.GONE);
        } else if (chatSession.conversationType == Constants.SESSION_TYPE_GRPCHAT) {
            showDocBtn.setImageResource(R.drawable.chat_project_doc);
            headCallBtn.setVisibility(canUseCall ? View.VISIBLE : View.GONE);
        } else if (chatSession.conversationType == Constants.SESSION_TYPE_CLUCHAT) {
            showDocBtn.setVisibility(View.GONE);
            headCallBtn.setVisibility(View.GONE);
            moreBtn.setVisibility(View.VISIBLE);
            getMenuCount();
            registerBBSReceiver();
        } else if (chatSession.conversationType == Constants.SESSION_TYPE_CLOUDCHAT) {
            if (canUseCloud) {
                showDocBtn.setImageResource(R.drawable.cloud_library_icon);
            } else {
                showDocBtn.setVisibility(View.GONE);
            }
            settingBtn.setVisibility(View.VISIBLE);
            headCallBtn.setVisibility(View.GONE);
        } else if (chatSession.conversationType == Constants.SESSION_TYPE_CONFERENCE) {
            settingBtn.setVisibility(View.GONE);
            showDocBtn.setVisibility(View.GONE);
            confInfoText.setVisibility(View.VISIBLE);
            headCallBtn.setVisibility(View.GONE);
        } else {
            settingBtn.setVisibility(View.GONE);
            showDocBtn.setVisibility(View.INVISIBLE);
        }

        // 2 when SessionMgr already reports this session synced, otherwise 0.
        syncFlag = SessionMgr.getInstance().getSyncFlag(chatSession.chatSessionID) ? 2 : 0;
        mediaPanel.setChatSession(chatSession);

        // Hides the action bar's left button when the media panel reports it is not available for
        // this session.
        if (!mediaPanel.isAvailable()) {
            chatActionBar.setLeftButton(View.GONE);
        }
    }

    /**
     * The watermark is drawn only when the logged-in user has a real name and the cached
     * discussion has watermark set to 1. In every other case the background is cleared.
     */
    private void showWatermarkBg() {
        UserInfo user = MyApplication.getInstance().getLoginUser();
        if (user == null || TextUtils.isEmpty(user.realName) || discussion == null || discussion.watermark != 1) {
            bgView.setBackgroundDrawable(null);
        } else {
            WaterMarkTextUtil.waterBitmap(this, bgView, user.realName);
        }
    }

    /**
     * Swaps the input bar for the multi-select menu. Entering the mode also closes the keyboard
     * and the bottom panels so they do not cover the checkboxes.
     */
    public void showChooseMode(boolean show) {
        adapter.showChooseMode(show);
        multiChooseMenu.setVisibility(show ? View.VISIBLE : View.GONE);
        chatActionBar.setVisibility(show ? View.GONE : View.VISIBLE);
        if (show) {
            hideInputMethodPanel();
            hideBottomLayout();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onAttachedToWindow() {
        // Tells the action bar the window is attached.
        super.onAttachedToWindow();
        chatActionBar.setActivityLoadFlag(true);
    }

    /**
     * Decides whether the input bar is shown. A cancelled conference (noSendMsg) hides it first,
     * with a toast. For groups: big groups lose the call button; hidden and cloud-file groups are
     * never flagged as big to the action bar; ended or left groups hide input and call with a
     * toast. Other chat types always show input.
     */
    private void checkMsgSendPermission() {
        if (chatSession.noSendMsg) {
            setChatAreaVisible(false);
            PromptUtil.showToastMessage(getString(R.string.conf_chat_cancel_msg), ChatRoomActivity.this, true);
            return;
        }

        if (chatSession.isGroupChat()) {
            Discussion discussion = chatSession.getChatToDiscussion();
            if (discussion == null) {
                LogUtil.e(TAG, "checkMsgSendPermission->discussion not exist");
                return;
            }

            if (chatActionBar != null) {
                if (discussion.isHiddenGroup() || discussion.isCloudFileGroup()) {
                    chatActionBar.setIsBigGroupChat(false);
                } else {
                    chatActionBar.setIsBigGroupChat(discussion.isBigGroup());
                }
            }
            if (discussion.isBigGroup()) {
                headCallBtn.setVisibility(View.GONE);
            }

            if (discussion.isEnd()) {
                setChatAreaVisible(false);
                headCallBtn.setVisibility(View.GONE);
                PromptUtil.showToastMessage(
                        MessageStringUtil.getChatEndToastMsg(this, chatSession.conversationType), true);
                return;
            }

            if (discussion.joinState) {
                setChatAreaVisible(true);
            } else {
                setChatAreaVisible(false);
                headCallBtn.setVisibility(View.GONE);
                PromptUtil.showToastMessage(MessageStringUtil.getChatQuitToastMsg(this, chatSession.conversationType),
                        true);
            }
        } else {
            setChatAreaVisible(true);
        }
    }

    /**
     * Only the bottom bar is toggled; the message list stays visible and usable.
     */
    private void setChatAreaVisible(boolean visible) {
        if (bottomBar != null) {
            bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Reloads the list of unread @ messages for this session; two zeros satisfy the task's length
     * check.
     */
    private void loadAtMessageList() {
        new DataLoadTask(DataLoadTask.DATA_LOAD_AT_USER_LIST, chatSession).executeOnExecutor(
                ThreadPool.COMMON_THREAD_POOL, 0l, 0l);
    }

    private void initRoomData() {
        // Single and other non-group, non-conference chats have exactly one other reader and no @
        // tips.
        if (chatSession != null && transceiver != null && !chatSession.isGroupChat() && !chatSession.isConfChat()) {
            transceiver.setUnReadMembers(1);
            atMessageListTips.setVisibility(View.GONE);
        }
        DataLoadTask dataLoadTask = new DataLoadTask(DataLoadTask.DATALOAD_INIT, chatSession);
        // Begin and end of 0 make the initial load read the newest local page.
        dataLoadTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, 0l, 0l);

        // Custom and dynamic emoji are enabled for the five listed conversation types only.
        if (chatSession != null
                && (chatSession.conversationType == Constants.SESSION_TYPE_SINGLECHAT
                        || chatSession.conversationType == Constants.SESSION_TYPE_GRPCHAT
                        || chatSession.conversationType == Constants.SESSION_TYPE_CLUCHAT
                        || chatSession.conversationType == Constants.SESSION_TYPE_CLOUDCHAT
                || chatSession.conversationType == Constants.SESSION_TYPE_CONFERENCE)) {
            smileyPanel.setEnableCustomEmoji(true);
            smileyPanel.setEnableDynamicEmoji(true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        long sessionId = intent.getLongExtra("extra_session_id", 0);
        if (sessionId == chatSession.chatSessionID) {
            transceiver.handleMessageToSend(intent);
        } else {
            finish();
            startActivity(intent);
        }
    }

    @Override
    protected void onStart() {
        // Marks this session as the one on screen and clears its unread counter each time the
        // screen becomes visible. The @ list is also reloaded, so mentions read elsewhere
        // disappear.
        SessionMgr.getInstance().setCurChatSessionID(chatSession.chatSessionID);
        if (!TextUtils.isEmpty(chatSession.sessionTitle)) {
            titleTV.setText(chatSession.sessionTitle);
        }
        SessionMgr.getInstance().clearNewMsgNum(chatSession.chatSessionID);
        hideBottomLayout();
        updateTitleBarEarphone(false);
        loadAtMessageList();
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The proximity listener is active only while the activity is resumed.
        _sensorManager.registerListener(this, mProximiny, SensorManager.SENSOR_DELAY_NORMAL);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Voice playback is released as soon as the screen pauses.
        operation.releaseVPlayer();
        _sensorManager.unregisterListener(this);
    }

    @Override
    protected void onStop() {
        // The draft is read on the UI thread before the background save. Whitespace-only text is
        // stored as an empty string, and the save runs on every stop. The session is then no
        // longer marked as current.
        final String curMsg = chatActionBar.getChatMsgEt().getText().toString();
        final String draft = (curMsg.trim().length() == 0) ? "" : curMsg;
        final String atUserNames = chatActionBar.getCurrentAtUserString();
        new AsyncTask<Object, Void, ReturnMessage>() {
            @Override
            protected ReturnMessage doInBackground(Object... objs) {
                return updateDraft(objs);
            }

            protected ReturnMessage updateDraft(Object... objs) {
                String msg = (String) objs[0];
                long sessionID = (Long) objs[1];
                String atUserNames = (String) objs[2];
                return SessionMgr.getInstance().updateLastDraft(sessionID, msg, atUserNames);
            }
        }.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, draft, chatSession.chatSessionID, atUserNames);
        SessionMgr.getInstance().resetCurChatSessionID(chatSession.chatSessionID);
        super.onStop();
    }

    /**
     * 注销广播接收器
     */
    @Override
    protected void onDestroy() {
        // Unregisters every receiver and the status listener, cancels the latest load task, and
        // releases the helpers' resources.
        LogUtil.i(TAG, "onDestroy");
        BroadcastUtil.unregisterReceiver(chatReceiver);
        if (broadcastReceiver != null) {
            BroadcastUtil.unregisterReceiver(broadcastReceiver);
        }
        if (bbsReceiver != null) {
            BroadcastUtil.unregisterReceiver(bbsReceiver);
        }
        UserStatusManager.getInstance().unRegisterUserStatusChangedListener(this);
        _sensorManager.unregisterListener(this);
        if (dataTask != null) {
            dataTask.cancel(true);
        }
        if (operation != null) {
            operation.clear();
        }
        if (transceiver != null) {
            transceiver.clear();
        }
        if (chatActionBar != null) {
            chatActionBar.clear();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Unregisters the chat receiver as soon as the activity starts finishing, so no broadcast
        // is handled in between.
        BroadcastUtil.unregisterReceiver(chatReceiver);
        super.finish();
    }

    /**
     * The date line text changes only when the message at the given position falls on a different
     * day from the one shown.
     */
    private void updateTopDate(int top) {
        Message firstMsg = adapter.getItem(top);
        if (firstMsg == null) {
            LogUtil.w(TAG, "updateFirstItemTime->not found item at %d", top);
            return;
        }

        if (!DateUtil.isSameDay(topDateTime, firstMsg.timestamp)) {
            topDateTime = firstMsg.timestamp;
            String time = DateUtil.formatChatMsgTime(this, firstMsg.timestamp);
            dateLineBar.setText(time);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        isListAtTop = (firstVisibleItem == 0);
        isListAtBottom = !isListAtTop && (firstVisibleItem + visibleItemCount == totalItemCount);
        updateTopDate(firstVisibleItem);
        if (isListAtBottom) {
            newMsgRemindView.setVisibility(View.GONE);
        } else {
            int count = totalItemCount - firstVisibleItem - receiveMsgCount;
            if (count == newMsgCount) {
                newMsgCountTip.setVisibility(View.GONE);
            }
        }

        if (isSet5 && firstVisibleItem == 5) {
            isSet5 = false;
            listView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != SCROLL_STATE_IDLE) {
            chatActionBar.getChatMsgEt().clearFocus();
        }

        if (isListAtTop && scrollState == SCROLL_STATE_IDLE && !isLoadingHistory && !isSmoothScroll) {
            // 加载更多历史记录
            Message first = adapter.getItem(0);
            long endtime = (first == null) ? 0 : first.timestamp;
            new DataLoadTask(DataLoadTask.DATALOAD_HISTORY_PULLDOWN, chatSession).executeOnExecutor(
                    ThreadPool.COMMON_THREAD_POOL, 0l, endtime);
            isLoadingHistory = true;
        }
    }

    /**
     * The date line is hidden while loading so the bar is visible; hideLoadingBar restores it only
     * when there are messages.
     */
    private void showLoadingBar() {
        loadingBarView.setVisibility(View.VISIBLE);
        dateLineBar.setVisibility(View.GONE);
    }

    private void hideLoadingBar() {
        loadingBarView.setVisibility(View.GONE);

        if (adapter.getCount() > 0) {
            dateLineBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads the newest messages and the @ list. For conferences it also refreshes the conference
     * discussion info; for groups it rechecks the watermark.
     */
    public void onRefreshActionReceive() {
        new DataLoadTask(DataLoadTask.DATALOAD_REFRESH, chatSession).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL,
                0l, 0l);

        loadAtMessageList(); // 重新获取at消息列表

        if (chatSession.isConfChat()) {
            int eventID = chatSession.getIdentifyFromChatSessionID();
            // 进行一次会议信息的更新
            GetConfDiscussionInfoTask task = new GetConfDiscussionInfoTask(eventID, null);
            task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
        } else if (chatSession.isGroupChat()) {
            getWaterMarkStatus();
        }
    }

    /** 获取水印状态 */
    private void getWaterMarkStatus() {
        // Fetches the discussion from the server in the background. The watermark flag is copied
        // into the cached discussion and the local database. publishProgress then redraws the
        // background on the UI thread.
        if (discussion == null) {
            return;
        }
        new AsyncTask<Void, Void, ReturnMessage>() {

            @Override
            protected ReturnMessage doInBackground(Void... params) {
                return fetchDiscussion(params);
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                refreshWatermark(values);
            }

            protected ReturnMessage fetchDiscussion(Void... params) {
                ReturnMessage ret = DiscussionMgr.getInstance().getDiscussionFromServer(discussion.ID, 0);
                if (ret.isSuccessFul()) {
                    Discussion disct = (Discussion) ret.body;
                    if (disct != null) {
                        discussion.watermark = disct.watermark;
                        AppFactory.getDiscussionDAO().updateWatermark(disct.ID,disct.watermark);
                        publishProgress();
                    }
                }
                return ret;
            }

            protected void refreshWatermark(Void... values) {
                showWatermarkBg();
            }
        }.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    @Override
    public void onBackPressed() {
        hideInputMethodPanel();
        if (bottomPanel.getVisibility() == View.VISIBLE) {
            hideBottomLayout();
        } else {
            backToPrevActivity();
        }
    }

    /**
     * Leaves the screen. While a call is in progress nothing more happens. Otherwise the main UI
     * opens on the message tab, except for conference chats or when the intent asked to return
     * directly.
     */
    private void backToPrevActivity() {
        super.onBackPressed();
        if (TangSDKInstance.getInstance().getCallState() == CallState.CallState_Calling) {
            return;
        } else {
            // need back to main ui
            if (!chatSession.isConfChat() && !bNeedReturn) {
                IntentUtil.showMainUI(this, R.id.home_message_radiobtn, false, null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // All header, tip and menu clicks are ignored while a voice recording is running.
        if (recordPanel.recording) {
            return;
        }
        int id = v.getId();
        Intent intent = null;
        if (id == R.id.common_back_btn) {
            backToPrevActivity();

        } else if (id == R.id.head_call_btn) {
            hideInputMethodPanel();
            // A single chat calls the cached peer once its info has been synced from the server.
            // Otherwise the contact is fetched from the server with a progress popup. The call is
            // placed on success, and also on error with whatever contact the session already
            // holds. Other chat types start the call through CallService.
            if (chatSession.isSingleChat()) {
                if (chatSession.hasSyncContacterInfo) {
                    Contacter remoteUser = chatSession.getChatToContactor();
                    TangCallUtil.startSingleCall(this, remoteUser);
                } else {
                    pop = PromptUtil.showProgressMsg(this, listView, getString(R.string.contact_start_loading_data));
                    ContacterTask<Contacter> contacterTask = new ContacterTask<Contacter>(null, chatSession.getIdentifyFromChatSessionID(), new OnAsyncTaskFinishListener<Contacter>() {
                        @Override
                        public void onFinish(Contacter contacter,Object obj) {
                            if (pop != null && pop.isShowing()) {
                                pop.dismiss();
                            }
                            chatSession.hasSyncContacterInfo = true;
                            chatSession.setChatToObj(contacter);
                            Contacter remoteUser = chatSession.getChatToContactor();
                            TangCallUtil.startSingleCall(ChatRoomActivity.this, remoteUser);
                        }
                    });
                    contacterTask.setQueryLocalFirst(false);
                    contacterTask.setErrListener(new ContacterTask.OnFailureListener() {
                        @Override
                        public void onErr() {
                            if (pop != null && pop.isShowing()) {
                                pop.dismiss();
                            }
                            Contacter remoteUser = chatSession.getChatToContactor();
                            TangCallUtil.startSingleCall(ChatRoomActivity.this, remoteUser);
                        }
                    });
                    contacterTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
                }
            } else {
                CallService.startUpCall(this, chatSession);
            }
        } else if (id == R.id.head_more_btn) {
            // The popup is created once and reused; every open refreshes its BBS badge.
            if (chatMorePopWindow == null) {
                chatMorePopWindow = new ChatMorePopWindow(this, chatSession);
            }
            chatMorePopWindow.showBBSIcon(bbsCount);
            chatMorePopWindow.show(actionBar);
        } else if (id == R.id.show_doc_btn) {
            hideInputMethodPanel();
            // Group, cluster and single chats open the document list with a group or user id
            // extra. A cloud chat only makes sure the discussion is loaded, retrying from local
            // storage, and shows a toast if it is still missing.
            if (chatSession.conversationType == Constants.SESSION_TYPE_GRPCHAT
                    || chatSession.conversationType == Constants.SESSION_TYPE_CLUCHAT) {
                intent = new Intent(this, DocListActivity.class);
                intent.putExtra("extra_group_id", chatSession.getToId());
                startActivity(intent);
            } else if (chatSession.conversationType == Constants.SESSION_TYPE_CLOUDCHAT) {
                Discussion discussion = chatSession.getChatToDiscussion();
                if (discussion == null) {
                    LogUtil.w(TAG, "onClick->can't found discussion in chatSession, retry load groupId = %d",
                            chatSession.getToId());
                    discussion = DiscussionMgr.getInstance().getDiscussionFromLocal(chatSession.getToId());
                    chatSession.setChatToObj(discussion);
                }

                if (discussion == null) {
                    PromptUtil.showToastMessage(getString(R.string.chat_yunku_show_library_error), true);
                    LogUtil.w(TAG, "onClick->can't found discussion of groupId = %d", chatSession.getToId());
                }
            } else if (chatSession.conversationType == Constants.SESSION_TYPE_SINGLECHAT) {
                intent = new Intent(this, DocListActivity.class);
                intent.putExtra("extra_user_id", chatSession.getToId());
                startActivity(intent);
            }
        } else if (id == R.id.common_chat_count_tv || id == R.id.show_setting_btn || id == R.id.common_chat_title_tv) {
            // Opens the options screen for the chat type under request 102, passing the pin state.
            // A single chat with no messages also gets the extra_uc_message flag. The slide-in
            // transition is applied even when no screen matched.
            if (chatSession.conversationType == Constants.SESSION_TYPE_SINGLECHAT) {
                intent = new Intent(this, SingleChatOptionsActivity.class);
                intent.putExtra("extra_contacter_id", chatSession.getToId());
                if (adapter != null && adapter.getCount() <= 0) {
                    intent.putExtra("extra_uc_message", true);
                }
            } else if (chatSession.conversationType == Constants.SESSION_TYPE_GRPCHAT) {
                intent = new Intent(this, DisGrpChatOptionsActivity.class);
                intent.putExtra("extra_group_id", chatSession.getToId());
            } else if (chatSession.conversationType == Constants.SESSION_TYPE_CLUCHAT) {
                intent = new Intent(this, MultiChatOptionsActivity.class);
                intent.putExtra("extra_group_id", chatSession.getToId());
            } else if (chatSession.conversationType == Constants.SESSION_TYPE_CLOUDCHAT) {
                intent = new Intent(this, CloudChatOptionsActivity.class);
                intent.putExtra("extra_group_id", chatSession.getToId());
            } else {
                LogUtil.w(TAG, "onClick->Unknown convtype %d", chatSession.conversationType);
            }

            if (intent != null) {
                intent.putExtra("extra_session_top", isTopSession);
                startActivityForResult(intent, 102);
            }
            overridePendingTransition(R.anim.push_bottom_in, 0);
        } else if (id == R.id.conf_detail_info_text) {
            // Opens the conference details with CLEAR_TOP and finishes this chat screen.
            intent = new Intent(this, ConferenceMsgActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("extra_event_id", (long) chatSession.getIdentifyFromChatSessionID());
            startActivity(intent);
            finish();
        } else if (id == R.id.set_tv) {
            if (chatSession.conversationType == Constants.SESSION_TYPE_CLUCHAT) {
                intent = new Intent(this, MultiChatOptionsActivity.class);
                intent.putExtra("extra_group_id", chatSession.getToId());
                startActivity(intent);
            }
        } else if (id == R.id.chat_msg_count_tip) {
            Message first = adapter.getItem(0);
            long endtime = (first == null) ? 0 : first.timestamp;
            long count;
            // Requests the unread messages not yet loaded, capped at QUERY_HISTORY_MSG_COUNT. For
            // example, 40 unread, 12 loaded and 2 received live gives 40 - 12 + 2 = 30. The tip
            // hides whether or not a load starts.
            if (newMsgCount < QUERY_HISTORY_MSG_COUNT) {
                count = newMsgCount - adapter.getCount() + receiveMsgCount;
            } else {
                count = QUERY_HISTORY_MSG_COUNT - adapter.getCount() + receiveMsgCount;
            }
            if (count > 0) {
                new DataLoadTask(DataLoadTask.DATALOAD_HISTORY_NEW_MSG, chatSession).executeOnExecutor(
                        ThreadPool.COMMON_THREAD_POOL, 0l, endtime, count);
            } else {
                LogUtil.w(TAG, "requestCount is " + count);
            }
            v.setVisibility(View.GONE);
        } else if (id == R.id.chat_new_msg_remind) {
            v.setVisibility(View.GONE);
            // Scrolling to the adapter count takes the list to its newest row.
            smoothScrollToPosition(adapter.getCount());
        } else if (id == R.id.multi_cancle) {
            showChooseMode(false);
        } else if (id == R.id.multi_forward) {
            // The whole forward is refused if any chosen message is itself a forwarded message.
            for (Message msg : adapter.getChoosed()) {
                if (msg.isMessageForwardMsg()) {
                    PromptUtil.showToastMessage(getString(R.string.chat_msg_multi_forward_invalid), false);
                    return;
                }
            }
            ForwardMsgHelper.sendMultiMsg(this, chatSession, adapter.getChoosed());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
        case 2:
            if (resultCode == RESULT_OK) {
                String shootFileName = mediaPanel.getCurShootFileName();
                if (!TextUtils.isEmpty(shootFileName) && FileUtil.fileExists(shootFileName)) {
                    Intent i = new Intent(this, ShootImagePreviewActivity.class);
                    i.putExtra("extra_file_path", shootFileName);
                    startActivityForResult(i, 5);
                }
            }
            // The shoot file name is cleared on every outcome so a later result cannot reuse it.
            mediaPanel.setCurShootFileName(null);

            break;
        case 5:
            if (resultCode == RESULT_OK) {
                final MediaContent mc = (MediaContent) intent.getSerializableExtra("extra_media_content");
                if (mc != null) {
                    TimerUtil.execute(new Runnable() {

                        @Override
                        public void run() {
                            transceiver.sendMediaMsg(mc);
                        }
                    }, 300);
                } else {
                    LogUtil.e(TAG, "onActivityResult->preview image: content is null");
                }
            } else if (resultCode == 1) {
                LogUtil.i(TAG, "onActviityResult->preview image: retake");
                mediaPanel.shootImage();
            } else if (resultCode == RESULT_CANCELED) {
                LogUtil.i(TAG, "onActviityResult->preview image: canceled");
            }
            break;
        case 4:
            if (resultCode == RESULT_OK) {
                final MediaContent mc = (MediaContent) intent.getSerializableExtra("extra_media_content");
                if (mc != null) {
                    TimerUtil.execute(new Runnable() {

                        @Override
                        public void run() {
                            transceiver.sendMediaMsg(mc);
                        }
                    }, 300);
                } else {
                    LogUtil.e(TAG, "onActivityResult->preview video: content is null");
                }
            } else if (resultCode == 1) {
                LogUtil.i(TAG, "onActviityResult->preview video: retake");
                mediaPanel.captureVideoIntent();
            } else if (resultCode == RESULT_CANCELED) {
                LogUtil.i(TAG, "onActviityResult->preview video: canceled");
            } else if (resultCode == 2) {
                // Result code 2 from the video preview shows the camera-permission alert.
                PromptUtil.showAlertMessage(getString(R.string.uc_camera_shoot_start_failed),
                        getString(R.string.no_camera_open_permission_operation_tip), this);
            }
            break;
        case 3:
            if (resultCode == RESULT_OK) {
                Uri uri = intent.getData();
                if (uri == null) {
                    // When the picker returns no URI, the newest video in MediaStore is used
                    // instead.
                    uri = getLatestVideoUri(getApplicationContext());
                }
                String[] filePathColumn = { MediaStore.Video.Media.DATA };
                Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                String filePath = null;

                // The DATA column gives the file path. When the cursor has no row, the URI path
                // itself is used.
                if ((cursor != null) && cursor.moveToFirst()) {
                    filePath = cursor.getString(0);
                } else {
                    filePath = uri.getPath();
                }
                if (cursor != null) {
                    cursor.close();
                }
                // 直接发送视频文件
                Intent i = new Intent(this, VideoPreviewActivity.class);
                // Preview type 2 sends the video file directly; the result comes back under
                // request 4.
                i.putExtra("extra_video_preview_type", 2);
                i.putExtra("extra_file_path", filePath);
                startActivityForResult(i, 4);
            }
            break;
        case 102:
            if (resultCode == RESULT_OK) {
                boolean isTop = intent.getBooleanExtra("extra_is_top", false);
                if (isTop != isTopSession) {
                    isTopSession = isTop;
                }
            }
            break;
        case 255:
            if (resultCode == RESULT_OK) {
                smileyPanel.reloadCustomEmoji(false);
            }
            break;
        case 7:
            if (resultCode == RESULT_OK) {
                Bundle bundle = intent.getExtras();
                ArrayList<Contacter> list = (ArrayList<Contacter>) bundle
                        .getSerializable("extra_contacter_list");
                refreshAtUserList(list);
            }
            break;
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Only the first picked contact is added. It is added with an empty prefix, unlike the avatar
     * long-press path, which adds "@".
     */
    private void refreshAtUserList(ArrayList<Contacter> list) {
        if (VerifyUtil.isNullOrEmpty(list)) {
            return;
        }

        Contacter contacter = list.get(0);
        if (contacter == null) {
            return;
        }
        chatActionBar.addAtUserList(contacter, "");
    }

    /**
     * Returns the file URI of the most recently added external video, ordered by DATE_ADDED
     * descending, or null when MediaStore gives no cursor.
     */
    Uri getLatestVideoUri(Context context) {
        String[] projection = { MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_ADDED };
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            cursor.moveToFirst();
            String filePath = cursor.getString(columnIndex);
            cursor.close();
            return Uri.fromFile(new File(filePath));
        } else {
            return null;
        }
    }

    /**
     * Lets another component take key events first; onKeyDown falls back to the default handling
     * when it returns false.
     */
    public void setOnKeyDownListener(IOnKeyDownListener onKeyDownListener) {
        this.onKeyDownListener = onKeyDownListener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (onKeyDownListener != null) {
            if (onKeyDownListener.onKeyDown(keyCode, event)) {
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void updateTitleBarEarphone(boolean flag) {
        if (Constants.CHATVOICE_EARPHONE_SWITCH) {
            earphoneIV.setVisibility(View.VISIBLE);
            if (flag) {
                PromptUtil.showToastMessage(getString(R.string.chat_voice_switch_earphone_msg), this, false);
            }
        } else {
            earphoneIV.setVisibility(View.GONE);
            if (flag) {
                PromptUtil.showToastMessage(getString(R.string.chat_voice_switch_speaker_msg), this, false);
            }
        }

    }

    @Override
    public VoiceModeBar getEarphoneBar() {
        return earphoneBar;
    }

    /**
     * Closes every bottom panel at once so none is left half open.
     */
    private void hideBottomLayout() {
        bottomPanel.setVisibility(View.GONE);
        mediaPanel.setVisibility(View.GONE);
        smileyPanel.hidden();
        recordPanel.hidden();
    }

    /**
     * Single chats only: shows the cached presence right away and subscribes to live updates.
     * After a server reconnect the cache is cleared and the peer is subscribed again.
     */
    private void initUserStatus() {
        if (isSingleChat()) {
            UserStatusManager.getInstance().registerUserStatusChangedListener(this);
            final int toUserId = chatSession.getToId();
            PresenceType old = UserStatusManager.getInstance().getCachedStatus(toUserId);
            if (old != null) {
                updateUserStatus(old);
            }
            UserStatusManager.getInstance().subscribeUserStatus(new int[] { toUserId });

            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if ("com.sellelor.uc.action.ucasReconnect".equalsIgnoreCase(intent.getAction())) {
                        UserStatusManager.getInstance().clearCache();
                        UserStatusManager.getInstance().subscribeUserStatus(new int[] { toUserId });
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.sellelor.uc.action.ucasReconnect");
            BroadcastUtil.registerReceiver(broadcastReceiver, filter);
        }
    }

    private boolean isSingleChat() {
        return (chatSession != null && chatSession.conversationType == Constants.SESSION_TYPE_SINGLECHAT);
    }

    @Override
    public void onReceive(boolean stateChange, List<UserStatusManager.UserStatus> status) {
        if (status == null || status.isEmpty()) {
            return;
        }
        UserStatusManager.UserStatus updated = status.get(0);
        if (updated != null && chatSession != null && updated.userID == chatSession.getToId()) {
            if (oldType != updated.status) {
                updateUserStatus(updated.status);
            }
        } else {
            LogUtil.e(TAG, "onReceive ->err chatSession = " + chatSession);
        }
    }

    @Override
    public void onSend(Message msg) {
        if (oldType != null && oldType != alertPresenceType) {
            alertMessage(oldType);
        }
    }

    /** 发送消息时提示对方当前的在线状态 */
    private void alertMessage(PresenceType presenceType) {
        // Resets the remembered status first and sets it again only when a tip exists, so statuses
        // without a tip never block a later alert.
        alertPresenceType = null;
        int tipResId;
        switch (presenceType) {
            case Busy:
                tipResId = R.string.user_status_busy;
                break;
            case Away:
                tipResId = R.string.user_status_away;
                break;
            case Meeting:
                tipResId = R.string.user_status_conf;
                break;
            case Offline:
                tipResId = R.string.user_status_offline;
                break;
            case Call:
                tipResId = R.string.user_status_call;
                break;
            default:
                tipResId = 0;
                break;
        }
        if (tipResId != 0) {
            alertPresenceType = presenceType;
            PromptUtil.alertMessage(actionBar, getResources().getString(tipResId), R.drawable.top_tips_icon);
        }
    }

    /**
     * A null status is logged and the current label is kept.
     */
    private void updateUserStatus(PresenceType status) {
        if (status != null) {
            oldType = status;
            statusTV.setText(AvatarUtil.getStatusStr(this, status));
            statusTV.setVisibility(View.VISIBLE);
        } else {
            LogUtil.w(TAG, "updateUserStatus -> PresenceType is null");
        }
    }

    /** 加载未读数据 */
    public void updateTotalNewMsgNum() {
        // Starts a background query of the total unread count.
        new QueryNewMsgNumTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    /**
     * Runs on the main thread because it is created in onCreate. what 12 adds the placeholder
     * message for a recording that has started. what 11 removes it when the recording is cancelled
     * or fails.
     */
    class RecordStateHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg == null) {
                return;
            }

            super.handleMessage(msg);
            int eventType = msg.what;
            Message message = (Message) msg.obj;
            switch (eventType) {
            case 11:
                if ((adapter != null) && adapter.contains(message)) {
                    adapter.remove(message);
                }
                break;
            case 12:
                if (adapter != null) {
                    adapter.add(message);
                }
            default:
                break;
            }
        }
    }

    @Override
    public boolean isEnableSildingFinishLayout() {
        return false;
    }

    @Override
    public boolean isLeftOnlySildingFinishLayout() {
        return false;
    }

    private void reqPermissions() {
        // Asks for storage, camera and microphone permissions at startup; the grant result is not
        // used here.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.CAMERA", "android.permission.RECORD_AUDIO").subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                    }
                });
    }

    /** 录音并发送语音消息 */
    private OnChatRecordListener recordListener = new OnChatRecordListener() {


        // A finished recording is read back as media content and sent. When that fails, a
        // disk-full toast appears if the root path has no space, and the placeholder row is
        // removed.
        @Override
        public void onFinishedRecord(Message msg, String path) {
            if (msg == null) {
                return;
            }
            MediaContent content = VoiceUtil.getMediaInfoOfVoice(path);
            if (content != null) {
                msg.setChatContent(content);
                transceiver.sendMsg(msg);
            } else {
                String rootPath = Configuration.getRootPath();
                if (!DeviceUtil.isPathHasSpace(rootPath)) {
                    DeviceUtil.hasSDCard();
                    String tips = getString(R.string.common_disk_full_msg);
                    PromptUtil.showToastMessage(tips, ChatRoomActivity.this, false);
                }
                removeRecordMsg(msg);
            }

        }

        @Override
        public void onCanceledRecord(Message msg) {
            if (msg == null) {
                return;
            }
            removeRecordMsg(msg);
        }

        @Override
        public void noVolumeRecord(Message msg) {
            if (msg == null) {
                return;
            }
            PromptUtil.showAlertMessage(
                    getString(R.string.chat_media_no_record_permission_title),
                    getString(R.string.chat_media_no_record_permission_msg),
                    ChatRoomActivity.this);
            removeRecordMsg(msg);
        }

        @Override
        public void onStartRecord(Message msg) {
            if (msg == null) {
                return;
            }
            updateRecordMsg(msg);
        }

        // Adds the placeholder through the handler, so the adapter is changed on the main thread.
        private void updateRecordMsg(Message msg) {
            if (msg == null) {
                return;
            }
            android.os.Message message = new android.os.Message();
            message.what = 12;
            message.obj = msg;
            handler.sendMessage(message);
        }

        private void removeRecordMsg(Message msg) {
            if (msg == null) {
                return;
            }
            android.os.Message message = new android.os.Message();
            message.what = 11;
            message.obj = msg;
            handler.sendMessage(message);
        }
    };

    /**
     * Selecting position getCount() lands on the last row, the newest message.
     */
    private void showLatestItem() {
        listView.setSelection(listView.getCount());
    }

    /**
     * For a target at the top while more than 5 rows are above the screen, the adapter is reset
     * and the list jumps to row 5. onScroll then smooth-scrolls the last five rows, so from row 40
     * the list jumps to 5 and animates to 0. isSmoothScroll keeps the resulting idle-at-top state
     * from starting a history load.
     */
    private void smoothScrollToPosition(int pos) {
        isSet5 = false;
        if (pos == 0) {
            if (listView.getFirstVisiblePosition() > 5) {
                listView.setAdapter(listView.getAdapter());
                listView.setSelection(5);
                isSet5 = true;
            } else {
                listView.smoothScrollToPosition(pos);
            }
        } else {
            listView.smoothScrollToPosition(pos);
        }
        isSmoothScroll = true;
    }

    private void registerReceiver() {
        chatReceiver = new ChatReceiver();
        // Message broadcasts are scoped by a URI of the conversation type and target id, so only
        // this conversation's events arrive. Single chats listen for their peer's card, and groups
        // listen for every contact card and filter in processCardUpdate. Conferences add the
        // conference receiver. App-wide actions go through the plain action filter.
        String sessionUri = "gnet://com.sellelor.uc/message/" + chatSession.conversationType + "/" + chatSession.getIdentifyFromChatSessionID();
        BroadcastUtil.registerNewMsgReceiver(this, chatReceiver, "com.sellelor.uc.action.atMsgReaded", sessionUri);

        BroadcastUtil.registerNewMsgReceiver(this, chatReceiver, "com.sellelor.uc.action.refreshChatRoomUnreadCount", sessionUri);
        BroadcastUtil.registerNewMsgReceiver(this, chatReceiver, "com.sellelor.uc.action.newmsg", sessionUri);
        BroadcastUtil.registerNewMsgReceiver(this, chatReceiver, "com.sellelor.uc.action.clearMsg", sessionUri);
        BroadcastUtil.registerNewMsgReceiver(this, chatReceiver, "com.sellelor.uc.action.fileStateMsg", sessionUri);
        BroadcastUtil.registerNewMsgReceiver(this, chatReceiver, "com.sellelor.uc.action.titleUpdate", sessionUri);
        BroadcastUtil.registerNewMsgReceiver(this, chatReceiver, "com.sellelor.uc.action.ack", sessionUri);
        if (chatSession.isGroupChat()) {
            String groupUri = "gnet://com.sellelor.uc/group/update/" + chatSession.getIdentifyFromChatSessionID();
            BroadcastUtil.registerGroupUpdReceiver(this, chatReceiver, groupUri);
        }

        if (chatSession.isSingleChat()) {
            BroadcastUtil.registerCardUpdateReceiver(this, chatReceiver, "gnet://com.sellelor.uc/contacter/"
                    + chatSession.getIdentifyFromChatSessionID());
        } else if (chatSession.isGroupChat()) {
            BroadcastUtil.registerCardUpdateReceiver(this, chatReceiver, "gnet://com.sellelor.uc/contacter/");
        } else if (chatSession.isConfChat()) {
            registerConfReceiver();
        }

        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction("com.sellelor.uc.action.refreshMsgList");
        actionFilter.addAction("com.sellelor.uc.action.refreshChatRoom");
        actionFilter.addAction("com.sellelor.uc.action.refreshConversation");
        actionFilter.addAction("com.sellelor.uc.action.querycontacter");
        actionFilter.addAction("com.sellelor.uc.action.ucasReconnect");
        actionFilter.addAction("com.sellelor.uc.action.newmsgnumber");
        actionFilter.addAction("com.sellelor.uc.action.groupproperties_notify");
        actionFilter.addAction("com.sellelor.uc.action.group_watermark_notify");
        actionFilter.addAction("com.sellelor.uc.action.revocation");
        actionFilter.addAction("com.sellelor.uc.action.nodisturb");
        actionFilter.addAction("com.sellelor.uc.action.forward");
        BroadcastUtil.registerReceiver(chatReceiver, actionFilter);
    }

    /** 注册会议广播 */
    private void registerConfReceiver() {
        // Conference broadcasts are scoped by the event id taken from the session ID.
        String eventID = "" + chatSession.getIdentifyFromChatSessionID();
        BroadcastUtil.registerConferenceReceiver(chatReceiver, eventID);
    }

    /** 注册BBS广播接收 */
    private void registerBBSReceiver() {
        // Listens for BBS ack and delete messages on a fixed SESSION_TYPE_APPLY session URI;
        // BBSReceiver then matches them to this session.
        bbsReceiver = new BBSReceiver();
        String sessionUri = "gnet://com.sellelor.uc/message/" + Constants.SESSION_TYPE_APPLY + "/" + 10488557;
        BroadcastUtil.registerNewMsgReceiver(this, bbsReceiver, "com.sellelor.uc.action.bbsAckMsg", sessionUri);
        BroadcastUtil.registerNewMsgReceiver(this, bbsReceiver, "com.sellelor.uc.action.bbsDelMsg", sessionUri);
    }

    @Override
    public void onAvatarLongClick(int userID) {
        // The flag is set before any early return so the list touch listener keeps the keyboard
        // open. Own avatars and chats other than group or conference add nothing. Otherwise the
        // contact is loaded and added to the input with an "@" prefix.
        chatActionBar.avatarLongClick = true;
        if (userID == MyApplication.getInstance().getAppUserId()) {
            return;
        }
        if (!chatSession.isGroupChat() && !chatSession.isConfChat()) {
            return;
        }

        ContacterAvatarTask contactTask = new ContacterAvatarTask(null, userID, new OnTaskFinishListener<Contacter>() {

            @Override
            public void onFinish(Contacter result) {
                if (result == null) {
                    return;
                }

                chatActionBar.addAtUserList(result, "@");
            }
        });
        contactTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    private void showNewMsgRemind() {
        newMsgRemindView.setVisibility(View.VISIBLE);
    }

    private void getMenuCount() {
        // Only SESSION_TYPE_CLUCHAT sessions have BBS menu counts to load.
        if (chatSession.conversationType == Constants.SESSION_TYPE_CLUCHAT) {
            new DataLoadTask(DataLoadTask.DATALOAD_BBS_DISCUSS_TOTAL_COUNT, chatSession).executeOnExecutor(
                    ThreadPool.COMMON_THREAD_POOL, 0l, 0l);
        }
    }

    /**
     * Scans from the newest row backwards and removes only the first message with that sequence
     * number, directly from the adapter's list. Its cached view is dropped too. For audio, image
     * or video content, the local file at media_down_url is also deleted.
     */
    private void revocationMsg(long sessionId, long seq) {
        if (sessionId == chatSession.chatSessionID) {
            List<Message> data = adapter.getDataSet();
            if (data == null) {
                LogUtil.i(TAG, "data is null");
                return;
            }
            for (int i = data.size() - 1; i >= 0; i--) {
                Message msg = data.get(i);
                if (msg.seq == seq) {
                    data.remove(i);
                    adapter.removeMsgViewMap(msg);
                    adapter.notifyDataSetChanged();
                    LogUtil.i(TAG, "remove msg seq: " + seq);

                    if (msg.getChatContent() instanceof MediaContent) {
                        MediaContent mc = (MediaContent) msg.getChatContent();
                        if (mc.media_type.getValue() == ChatMediaType.MediaTypeAudio.getValue()) {
                            VoiceUtil.delVoiceFile(mc.media_down_url);
                            break;
                        } else if (mc.media_type.getValue() == ChatMediaType.MediaTypeImage.getValue()) {
                            ImageUtil.delImgFile(mc.media_down_url);
                            break;
                        } else if (mc.media_type.getValue() == ChatMediaType.MediaTypeVideo.getValue()) {
                            VideoUtil.delVideoFile(mc.media_down_url);
                            break;
                        }
                    }

                    break;
                }
            }
        } else {
            LogUtil.i(TAG, "remove msg fail " + sessionId + " / " + chatSession.chatSessionID);
        }
    }

    /**
     * Maps conversation types to server request types: single 0; group, cluster, cloud and
     * conference 1; organization 2; anything else 0.
     */
    private int getRequestTypeValue(int conversationType) {
        int ret = 0;
        if (conversationType == Constants.SESSION_TYPE_SINGLECHAT) {
            ret = 0;
        } else if (conversationType == Constants.SESSION_TYPE_GRPCHAT
                || conversationType == Constants.SESSION_TYPE_CLUCHAT
                || conversationType == Constants.SESSION_TYPE_CLOUDCHAT) {
            ret = 1;
        } else if (conversationType == Constants.SESSION_TYPE_ORGANIZE) {
            ret = 2;
        } else if (conversationType == Constants.SESSION_TYPE_CONFERENCE) {
            ret = 1;
        }

        return ret;
    }

    @Override
    public void onFinish(ReturnMessage ret, Object obj) {
        LogUtil.i(TAG, "onFinish");
        if (!ret.isSuccessFul()) {
            String des;
            if (ret.errorCode == 13500) {
                des = getString(R.string.msg_revocation_2mins_fail);
            } else if (ret.errorCode == 13501) {
                des = getString(R.string.msg_revocation_readed_fail);
            } else {
                des = getString(R.string.msg_revocation_fail);
            }
            PromptUtil.showCustomAlertMessage(null, des, getString(R.string.meeting_record_known), null, this,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, null, false);
        } else if (obj instanceof Message) {
            Message msg = (Message) obj;
            long sessionId = msg.getChatSessionID();
            revocationMsg(sessionId, msg.seq);
        }
    }

    /***
     * 通过距离传感器来切换听筒与扬声器
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Runs only when the earphone switch is off and a voice message is playing. A reading at
        // or above the sensor's maximum range counts as far and uses MODE_NORMAL. Anything nearer
        // uses MODE_IN_COMMUNICATION and shows earpiece mode in the bar.
        if (Constants.CHATVOICE_EARPHONE_SWITCH) {
            return;
        }

        if (operation.getVoicePlayer() == null) {
            return;
        }

        VoicePlayer player = operation.getVoicePlayer();
        if (!player.isPlaying()) {
            return;
        }

        if (player.getAudioManager() == null) {
            return;
        }

        AudioManager am = player.getAudioManager();

        float distance = event.values[0];
        if (distance >= mProximiny.getMaximumRange()) {
            am.setMode(AudioManager.MODE_NORMAL);
            earphoneBar.switchEarphoneMode(false);
        } else {
            am.setMode(AudioManager.MODE_IN_COMMUNICATION);
            earphoneBar.switchEarphoneMode(true);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Opens the @ message screen with the full @ list, the session and the tapped message.
     */
    private void goToChatAtMessage(AtMessage atMessage) {
        Intent i = new Intent(this, ChatAtMessageActivity.class);
        Bundle data = new Bundle();
        data.putParcelableArrayList("extra_at_message_list", (ArrayList) atMessageList);
        data.putSerializable("extra_chat_session", chatSession);
        data.putSerializable("extra_at_message", atMessage);
        i.putExtras(data);
        startActivity(i);
    }

    /**
     * removeAtMessage:(Remove the group at status in msgList where the status must be the given user)
     *
     * @return the msg seq, -1 is false.
     */
    public static long removeAtMessage(long sessionId, Message message, boolean includeGroupAt) {
        // Clears the @ status of one message on the server, keyed by its recipient id and this
        // session. It returns -1 without starting anything when the message has no @ users or does
        // not mention the current user. includeGroupAt decides whether group-wide mentions count.
        if (VerifyUtil.isNullOrEmpty(message.groupAtUsers)) {
            return -1;
        }

        boolean atMe = message.atMe(includeGroupAt);
        if (!atMe) {
            return -1;
        }

        List<Long> intList = new ArrayList<>();
        intList.add(message.seq);
        new DelAtMessageTask(message.to.userID, sessionId, 1, null).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, intList);
        return message.seq;

    }

    /**
     * removeAllAtMessages:(Remove all the group at status in msgList where it is supposed that every msg struct only one status)
     */
    public static void removeAllAtMessages(long sessionId, List<AtMessage> atMsgList) {
        // Clears @ status for every listed message in one task. The first entry's toId is used for
        // the whole batch, and a failure is only logged.
        if (atMsgList == null || atMsgList.isEmpty()) {
            return;
        }

        List<Long> intList = new ArrayList<>(atMsgList.size());
        for (AtMessage atMsg : atMsgList) {
            intList.add(atMsg.msgSeq);
        }

        new DelAtMessageTask(atMsgList.get(0).toId, sessionId, 1, new OnTaskFinishListener<ReturnMessage>() {
            @Override
            public void onFinish(ReturnMessage result) {
                if (result != null && !result.isSuccessFul()) {
                    LogUtil.e(TAG, "remove at msg fail");
                }
            }
        }).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, intList);

    }

    @Override
    protected void onActivityPostCreate(Activity parent) {

    }

}
