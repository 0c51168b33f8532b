/*
 * Runs the audio call screen. It reads the intent extras to choose a one-to-one or a group call,
 * embeds the SDK's CallFragment, and acts as that fragment's delegate for join keys, profiles,
 * invites, accept, reject, cancel, timeout and finish. Conference create, join and quit requests
 * run as AudioChatRequestTask on a thread pool and come back through onCreateResult or
 * onJoinResult, which pass the returned token to the fragment to start the call. Call signalling
 * goes out through MessageSender, addressed by getToJid, which reads conversationType; a
 * session-change broadcast and group creation can change that field mid-call. onCreate's order
 * matters: processExtra fills the fields that initFragment and startGroupInviteTimeout read, and
 * onDestroy removes the receivers and the pending timeout.
 */
package com.sellelor.uc.activity.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.chat.ChatRoomSession;
import com.sellelor.uc.activity.msgmgr.GroupAddMemberTask;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.activity.select.SelectFromAddInCall;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.PreferenceMgr;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.call.CallRecord;
import com.sellelor.uc.biz.conf.AudioCallConference;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.MessageSender;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.mq.msgprocessor.AudioMsgProcessor;
import com.sellelor.uc.mq.msgsender.MessageBuilder;
import com.sellelor.uc.receiver.PhoneStateReceiver;
import com.sellelor.uc.thrift.AudioCancelCallContent;
import com.sellelor.uc.thrift.AudioInviteContent;
import com.sellelor.uc.thrift.AudioReceiveContent;
import com.sellelor.uc.thrift.AudioRecentCallContent;
import com.sellelor.uc.thrift.AudioRejectContent;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.TextContent;
import com.tang.gnettangsdkui.TangSDKInstance;
import com.tang.gnettangsdkui.activitys.CallFragment;
import com.tang.gnettangsdkui.entity.CallState;
import com.tang.gnettangsdkui.entity.CallType;
import com.tang.gnettangsdkui.entity.GroupEntity;
import com.tang.gnettangsdkui.entity.UserEntity;
import com.tang.gnettangsdkui.entity.UserListItemData;
import com.tang.gnettangsdkui.entity.UserStatus;
import com.tang.gnettangsdkui.entity.UserType;
import com.tang.gnettangsdkui.interfaces.ICallDelegate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CallActivity extends FragmentActivity implements AudioCallConference.IAudioCallRequestResult, ICallDelegate {

    private static final String TAG = "CallActivity";

    /**
     * Request codes for the contact picker, matched in onActivityResult; ADD_GROUPCHAT_CODE is
     * also handed to CallGroupCreateTask when a one-to-one call becomes a group.
     */
    private static final int ADD_SINGLECHAT_CODE = 1;
    private static final int ADD_GROUPCHAT_CODE = 2;

    private CallFragment callFragment;
    private Context mContext;
    /**
     * Session type; 0 means not yet known. It comes from the session or an intent extra and can
     * later change from a broadcast or after group creation. getToJid, buildConference and
     * getSessionTitle all branch on it.
     */
    private int conversationType;
    private UserEntity peerEntity;
    private ChatRoomSession chatRoomSession;
    private GroupEntity groupEntity;
    /**
     * Only read for group and cluster calls; when bOnlyAdminInvite is true and bAdminInGroup is
     * false, initFragment hides the add-member function.
     */
    private boolean bAdminInGroup;
    private boolean bOnlyAdminInvite;

    /**
     * Own call identity, from the intent or, when reopened from the floating window, from the SDK;
     * onStartGetJoinKey does nothing while it is null.
     */
    private UserEntity mySelfEntity;

    /**
     * Own phone numbers: login mobile and work phone without duplicates, plus numbers added by
     * onNewPhoneNumberCalled; handed to the SDK by getMyPhoneNumberList.
     */
    private ArrayList<String> userPhoneList = new ArrayList<String>();
    /**
     * Shared record object from AudioMsgProcessor; cancel, timeout and reject write an outcome
     * code into it and then ask the processor to refresh.
     */
    private CallRecord mCallRecord;


    /**
     * Temporary conference ID; 0 means none yet. It is taken from the intent or the SDK and
     * replaced by the value onCreateResult returns.
     */
    private int conferenceId;


    /**
     * True when the screen is reopened from the floating window; initFragment then skips setting
     * up a new peer or group call.
     */
    private boolean bFromFloating = false;

    private HomeKeyReceiver mHomeReceiver;

    /**
     * Group-invite timeout posted on stopHandler by startGroupInviteTimeout and removed in
     * onDestroy; it stays null for one-to-one calls.
     */
    private Runnable autoCloseRunnable;
    private Handler stopHandler = new Handler();

    private PhoneStateReceiver phoneStateReceiver;

    private BroadcastReceiver acceptPhoneReceiver;
    private BroadcastReceiver inComingPhoneReceiver;

    private BroadcastReceiver sessionChangeReceiver;

    /**
     * Index into messages of the quick reply picked before rejecting; -1 means none, so
     * onRejectCall sends no reason.
     */
    private int mReplyIndex = -1;
    /**
     * Quick-reply texts, rebuilt by getQuickReplayMessages; onSendQuickReplayMessage and
     * onRejectCall index into it, so that method must have run first.
     */
    private ArrayList<String> messages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        LogUtil.i(TAG, "-onCreate-");

        Window window = getWindow();
        // These flags let the call screen show over the lock screen, wake the display, dismiss the
        // keyguard and keep the screen on for the whole call.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.call_layout);

        this.mContext = this;

		// Must run before initFragment and startGroupInviteTimeout, which read conversationType,
		// bFromFloating, the entities and the admin flags set here.
		processExtra();
		
		initFragment();

        initData();

        // Runs after the fragment is set up because it checks the SDK call state to decide whether
        // to arm the 60-second timer.
        startGroupInviteTimeout();

        initBroadCastRecevier();

        registerPhoneStateReceiver();

    }

    /**
     * Builds the phone-number list, saves it to preferences, picks up the shared call record and
     * starts CallService with the current session.
     */
    private void initData() {
        LogUtil.i(TAG, "-initData-");
        String phoneNO = MyApplication.getInstance().getLoginUser().detail.mobile;
        String workNO = MyApplication.getInstance().getLoginUser().detail.workPhone;
        ArrayList<String> phoneNumList = new ArrayList<String>();
        // The contains check on the new list drops a work phone equal to the mobile; with mobile
        // "123" and work phone "123" the list is ["123"].
        if (!TextUtils.isEmpty(phoneNO) && !phoneNumList.contains(phoneNO)) {
            phoneNumList.add(phoneNO);
        }

        if (!TextUtils.isEmpty(workNO) && !phoneNumList.contains(workNO)) {
            phoneNumList.add(workNO);
        }

        if (!VerifyUtil.isNullOrEmpty(phoneNumList)) {
            userPhoneList.addAll(phoneNumList);
        }

        // The stored list is overwritten even when empty, so numbers saved earlier by
        // onNewPhoneNumberCalled are reset to the login user's own numbers.
        PreferenceMgr.getInstance().putStringArrayList("call_phone_num_list", phoneNumList);

        mCallRecord = AudioMsgProcessor.getInstance().getCallRecord();

        Intent service_intent = new Intent(this, CallService.class);
        service_intent.putExtra("extra_chatroom_session_param", chatRoomSession);
        // A failed service start is only logged; the call screen still goes on.
        try {
            startService(service_intent);
        } catch (Exception e) {
            LogUtil.w(TAG, "startService -> failed, exception :", e);
        }
    }

    private void processExtra() {
        Intent intent = getIntent();
        // A conversation type of 0 from the session means it carried none, so the audio-chat-type
        // extra is used and written back into the session.
        chatRoomSession = new ChatRoomSession(mContext, intent);
        conversationType = chatRoomSession.conversationType;
        if (conversationType == 0) {
        	conversationType = intent.getIntExtra("extra_audio_chat_type", 0);
            chatRoomSession.conversationType = conversationType;
        }

        mySelfEntity = (UserEntity) intent.getSerializableExtra("extra_myself_entity");
        int confId = intent.getIntExtra("extra_conf_id", 0);
        // A non-zero conference ID from the intent also becomes the SDK's temporary ID; otherwise
        // the ID the SDK already holds is reused.
        if (confId != 0) {
            conferenceId = confId;
            TangSDKInstance.getInstance().setTempConferenceID(this.conferenceId);
        } else {
            conferenceId = TangSDKInstance.getInstance().getTempConferenceID();
        }
        LogUtil.i(TAG, "processExtra-> conversationType: " + conversationType + ", conferenceId: " + conferenceId);

        bFromFloating = intent.getBooleanExtra("extra_from_floating_window", false);
        // Only when the type is still 0 after the fallback are the session and the self, peer and
        // group entities restored from the floating-window extra and the SDK; with a known type
        // the normal extras are read even when reopened from the window.
        if (bFromFloating && conversationType == 0) {
            chatRoomSession = (ChatRoomSession) intent.getSerializableExtra("extra_chat_session");
            conversationType = chatRoomSession.conversationType;

            mySelfEntity = TangSDKInstance.getInstance().getMySelf();
            peerEntity = TangSDKInstance.getInstance().getPeer();
            groupEntity = TangSDKInstance.getInstance().getGroup();
        } else if (conversationType == Constants.SESSION_TYPE_SINGLECHAT) {
            peerEntity = (UserEntity) intent.getSerializableExtra("extra_peer_entity");
        } else if (conversationType == Constants.SESSION_TYPE_GRPCHAT || conversationType == Constants.SESSION_TYPE_CLUCHAT) {
            groupEntity = (GroupEntity) intent.getSerializableExtra("extra_group_entity");
            // The defaults (not admin-only, is admin) leave the add-member function visible when
            // these extras are missing.
            bOnlyAdminInvite = intent.getBooleanExtra("extra_only_admin_can_invite", false);
            bAdminInGroup = intent.getBooleanExtra("extra_is_group_admin", true);
        }

    }

    private void initFragment() {//初始化TangSDK 对象

        // The SDK log folder is the stored log path or the default log directory with "tanglogs/"
        // appended directly, so "/data/logs/" gives "/data/logs/tanglogs/".
        String strLogDir = PreferenceMgr.getInstance().getStringConfigValue("log_path");
        if (!TextUtils.isEmpty(strLogDir)) {
            callFragment = CallFragment.newInstance(this.getApplicationContext(), strLogDir + "tanglogs/");
        } else {
            callFragment = CallFragment.newInstance(this.getApplicationContext(), Configuration.getLogDirectoryPath() + "tanglogs/");
        }

        // The delegate is set before the fragment is committed so its callbacks reach this
        // activity.
        callFragment.setDelegate(this);
        this.getSupportFragmentManager().beginTransaction().replace(R.id.call_fragment_holder, callFragment).commit();

        // Coming back from the floating window, the fragment is attached but no new peer or group
        // call is set up.
        if (bFromFloating) {
            LogUtil.i(TAG, "return from floating mode");
            return;
        }

        LogUtil.i(TAG, "-initFragment-");

        if (conversationType == Constants.SESSION_TYPE_SINGLECHAT) {
            callFragment.initPeerCall(CallType.CallType_Audio.value(), mySelfEntity, peerEntity);
        } else if (conversationType == Constants.SESSION_TYPE_GRPCHAT || conversationType == Constants.SESSION_TYPE_CLUCHAT) {

            callFragment.initGroupCall(CallType.CallType_Audio.value(), mySelfEntity, groupEntity);

            // Sends the UI config {"FuntionAddMember":{"Hide":1}} so a non-admin cannot add
            // members when only admins may invite.
            if (bOnlyAdminInvite && !bAdminInGroup) { //只有管理员能邀请成员
                JSONObject jsonObject = new JSONObject();
                JSONObject inStrumentFuntionAddMember = new JSONObject();
                try {
                    inStrumentFuntionAddMember.put("Hide", 1);
                    jsonObject.put("FuntionAddMember", inStrumentFuntionAddMember);
                    callFragment.configCallUI(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }

    }

    private void initBroadCastRecevier() {
        mHomeReceiver = new HomeKeyReceiver();
        // The system sends this action when system dialogs close; HomeKeyReceiver checks the
        // reason extra to react only to the home key.
        mContext.registerReceiver(mHomeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        sessionChangeReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action != null && action.equals("com.sellelor.uc.action.session.changed")) {
                    int conv_type = intent.getIntExtra("extra_session_type", 0);
                    // A 0 type is ignored so a broadcast without the extra cannot clear the type;
                    // the session and the field are updated together so later signalling and
                    // getToJid agree.
                    if (conv_type != 0) {
                        LogUtil.i(TAG, "conversationType changed: " + conv_type);
                        chatRoomSession.conversationType = conv_type;
                        conversationType = conv_type;
                    }
                }

            }
        };
        BroadcastUtil.registerSessionChangeBroadcast(sessionChangeReceiver);
    }

    private void registerPhoneStateReceiver() {

        phoneStateReceiver = new PhoneStateReceiver();
        BroadcastUtil.registerPhoneStateBroadcast(phoneStateReceiver);

        // When the incoming-phone action arrives, the SDK call is removed.
        inComingPhoneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                LogUtil.i(TAG, "onReceive->action = %s", action);
                if (action != null && action.equals("com.sellelor.uc.action.phonestate.incoming")) {
                    LogUtil.i(TAG, "onReceive->in coming phone finish");
                    TangSDKInstance.getInstance().removeCall();
                }
            }
        };
        BroadcastUtil.registerIncomingPhoneBroadcast(inComingPhoneReceiver);
    }

    private void startGroupInviteTimeout() {//开启Timer 检测组呼邀请是否超时
        // Armed only for group and cluster calls still in CallState_Init; a one-to-one call that
        // is already past Init gets no timer.
        if ((conversationType == Constants.SESSION_TYPE_GRPCHAT || conversationType == Constants.SESSION_TYPE_CLUCHAT)
                && TangSDKInstance.getInstance().getCallState() == CallState.CallState_Init) {
            LogUtil.i(TAG, "start invite 60s timer");
            autoCloseRunnable = new Runnable() {

                @Override
                public void run() {
                    CallState callState = TangSDKInstance.getInstance().getCallState();
                    LogUtil.i(TAG, "callState: " + callState + ", mContext: " + mContext);
                    // The state is checked again when the timer fires; if someone has joined, the
                    // call has left Init and nothing is stopped.
                    if (callState == CallState.CallState_Init && mContext != null) {
                        LogUtil.i(TAG, "group invite timeout to end.");
                        TangSDKInstance.getInstance().stopCall();
                    }
                }
            };
            // 60 * 1000 = 60000 ms, so an unanswered group invite ends after one minute.
            stopHandler.postDelayed(autoCloseRunnable, 60 * 1000);
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns no data, so nothing changes.
        if (data == null) {
            return;
        }

        final List<Contacter> selectedMembers = data.getParcelableArrayListExtra("extra_contacter_list");
        LogUtil.i(TAG, "selectedMembers: " + selectedMembers.toString());
        // Picking members during a one-to-one call creates a group from the current session,
        // passing the picked members, the fragment, their recipient entities, the conference ID
        // and the peer's ID.
        if (requestCode == ADD_SINGLECHAT_CODE) { // from P2P to Group
            LogUtil.i(TAG, "single chat switch to group");
            ArrayList<UserEntity> userEntities = new ArrayList<UserEntity>();
            for (int i = 0; i < selectedMembers.size(); ++i) {
                userEntities.add(selectedMembers.get(i).createUserEntity(UserType.Recipient));
            }
            LogUtil.i(TAG, "confId: " + conferenceId);
            new CallGroupCreateTask(mContext, chatRoomSession, ADD_GROUPCHAT_CODE, new OnTaskFinishListener<Object>() {
                @Override
                public void onFinish(Object object) {
                    groupEntity = (GroupEntity) object;
                    // The type is read back from the session once the task finishes, so later
                    // signalling uses whatever type the session then holds.
                    conversationType = chatRoomSession.conversationType;

                }
            }).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL,
                    selectedMembers, callFragment, userEntities, conferenceId, (int)Long.parseLong(peerEntity.getUserId()));

        } else if (requestCode == ADD_GROUPCHAT_CODE) { // add other members to group
            LogUtil.i(TAG, "group chat add members");

            final ArrayList<UserEntity> userEntities = new ArrayList<UserEntity>();
            for (int i = 0; i < selectedMembers.size(); ++i) {
                userEntities.add(selectedMembers.get(i).createUserEntity(UserType.Recipient));
            }

            // Syncs the field with the session before the invitations below are built with it.
            conversationType = chatRoomSession.conversationType;
            
            // The members are first added to the SDK's current group; only after the task finishes
            // are invites sent and participants added to the call.
            new GroupAddMemberTask(mContext,
                    (int) Long.parseLong(TangSDKInstance.getInstance().getGroup().getGroupId()),
                    selectedMembers, new OnTaskFinishListener<Object>() {
                @Override
                public void onFinish(Object object) {

                    // Invites come from the group's JID on the current site, and each goes to the
                    // member's own user and site IDs with an empty other-user ID.
                    JID groupJID = new JID((int) Long.parseLong(TangSDKInstance.getInstance().getGroup().getGroupId()),
                            MyApplication.getInstance().getCurSiteId(), 0);

                    for (int i = 0; i < selectedMembers.size(); ++i) {
                        JID toJID = new JID(selectedMembers.get(i).userID, selectedMembers.get(i).siteID, 0);
                        sendInvitation(groupJID, toJID, conferenceId, (int)Long.parseLong(mySelfEntity.getUserId()), "", conversationType);
                    }
            
            
                    callFragment.addParticipants(userEntities);
                }
            }).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
            
        }
    }

    @Override
    public void onStartGetJoinKey() {

        // Without a self entity there is no role to pick a create or join request from.
        if (mySelfEntity == null) {
            return;
        }


        LogUtil.i(TAG, "-onStartGetJoinKey-");

        AudioCallConference jk_param = buildConference();

        // An originator who already has a conference ID joins it; otherwise a CREATE request runs,
        // and its result arrives in onCreateResult. A recipient always joins conferenceId; other
        // user types send nothing.
        if (mySelfEntity.getUserType() == UserType.Originator) {
            LogUtil.i(TAG, "Originator start get joinkey");
            if (conferenceId > 0) {
                jk_param.tempConferenceId = conferenceId;
                new AudioChatRequestTask(jk_param, this).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, AudioCallConference.AudioCallRequestType.JOIN);
            } else {
                new AudioChatRequestTask(jk_param, this).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, AudioCallConference.AudioCallRequestType.CREATE);
            }
        } else if (mySelfEntity.getUserType() == UserType.Recipient) {
            LogUtil.i(TAG, "Recipient start get joinkey");
            jk_param.tempConferenceId = conferenceId;
            new AudioChatRequestTask(jk_param, this).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, AudioCallConference.AudioCallRequestType.JOIN);
        }

    }

    @Override
    public void onStartGetUserProfile(String userId) {
        // Empty or unparseable IDs are dropped; "abc" parses to the default 0 and is logged as an
        // error.
        if (userId.length() == 0) {
            LogUtil.e(TAG, "invalidate user");
            return;
        }

        long uid = StringUtil.parseStringToLong(userId, 0);
        if (uid == 0) {
            LogUtil.e(TAG, "parseString error: " + userId);
            return;
        }

        LogUtil.i(TAG, "-onStartGetUserProfile-");
        
        // The profile lookup gets the fragment so its result can be applied to the call UI.
        new UserEntityTask(uid).executeOnExecutor(ThreadPool.AVATAR_THREAD_POOL, callFragment);
        
    }

    @Override
    public void onStartGetGroupProfile(String groupId) {

        if (groupId.length() == 0) {
            LogUtil.e(TAG, "invalidate group");
            return;
        }

        // The group is looked up in the background and the fragment's group profile is refreshed
        // with the result.
        new GroupEntityTask(Long.parseLong(groupId), new OnTaskFinishListener() {
            @Override
            public void onFinish(Object object) {
                GroupEntity groupEntity = (GroupEntity) object;
                callFragment.refreshGroupProfile(groupEntity);

            }
        }).executeOnExecutor(ThreadPool.AVATAR_THREAD_POOL);
    }

    @Override
    public void onBackPressed() {
        LogUtil.i(TAG, "onBackPressed callback");

        stopViewAction();
    }

    /**
     * Shared by the back key and the home key.
     */
    private void stopViewAction() {

        TangSDKInstance.getInstance().saveShowingVideo();

        // A recipient who has not answered (still Init) ends the call and closes the screen; in
        // every other case the screen shrinks to the floating window.
        if (TangSDKInstance.getInstance().getCallState() == CallState.CallState_Init && TangSDKInstance.getInstance().getMySelf().getUserType() == UserType.Recipient) {

            TangSDKInstance.getInstance().finishCall();

            finish();
        } else {
            onHideView();
        }

    }

    /**
     * Fills a conference request with the login user's ID, session and resource IDs; userName is
     * the user ID as text and isOwner is set for every request.
     */
    private AudioCallConference buildConference() {
        AudioCallConference jk_param = new AudioCallConference();
        jk_param.userId = MyApplication.getInstance().getAppUserId();
        jk_param.sessionId = MyApplication.getInstance().getLoginUser().loginSessionID;
        jk_param.resId = MyApplication.getInstance().getLoginUser().resourceId;
        jk_param.userInfo.clientType = 6;
        jk_param.userInfo.userName = "" + jk_param.userId;
        jk_param.userInfo.isOwner = true;

        // The group ID is set only for group and cluster calls and comes from the SDK's current
        // group.
        if (conversationType == Constants.SESSION_TYPE_GRPCHAT || conversationType == Constants.SESSION_TYPE_CLUCHAT) {
            jk_param.groupId = (int) Long.parseLong(TangSDKInstance.getInstance().getGroup().getGroupId());
        }

        return jk_param;
    }

    @Override
    public void onInviteMember() { // 加入外部成员
        Intent intent = null;
        intent = new Intent(mContext, SelectContacterActivity.class);
        List<Integer> selectedMemberIDList = null;

        // The IDs of all listed participants go to the picker through SelectFromAddInCall.
        List<UserListItemData> participants = TangSDKInstance.getInstance().getUserItemDataList();

        List<String> joinedParticipants = new ArrayList<String>();

        if (participants != null && participants.size() > 0) {
            for (UserListItemData item : participants) {
                joinedParticipants.add(item.getUserID());
            }
        }

        intent.putExtra("extra_select_from", new SelectFromAddInCall(joinedParticipants));

        selectedMemberIDList = new ArrayList<Integer>();
        // In a group call only participants in UserStatus_Joined are preselected; in a one-to-one
        // call the peer is.
        if (TangSDKInstance.getInstance().isGroupChat()) {

            List<UserListItemData> userListItemDatas = TangSDKInstance.getInstance().getUserItemDataList();
            int size = userListItemDatas.size();
            for (int i = 0; i < size; i++) {
                if (userListItemDatas.get(i).getUserStatus() == UserStatus.UserStatus_Joined) {
                    selectedMemberIDList.add((int) Long.parseLong(userListItemDatas.get(i).getUserEntity().getUserId()));
                }
            }

            if (!VerifyUtil.isNullOrEmpty(selectedMemberIDList)) {
                intent.putExtra("extra_userid_list", StringUtil.arrayList2IntArray(selectedMemberIDList));
            }

            // The cap counts every list entry, whatever its status: with 9 or more a toast is
            // shown and the picker does not open, with 8 it opens.
            if (userListItemDatas.size() >= 9) {
                PromptUtil.showToastMessage(getString(R.string.call_group_call_limit_person_tip), false);
            } else {
                startActivityForResult(intent, ADD_GROUPCHAT_CODE);
            }
        } else {

            selectedMemberIDList.add((int) Long.parseLong(peerEntity.getUserId()));
            if (!VerifyUtil.isNullOrEmpty(selectedMemberIDList)) {
                intent.putExtra("extra_userid_list", StringUtil.arrayList2IntArray(selectedMemberIDList));
            }

            LogUtil.d(TAG, "selected members: " + selectedMemberIDList.toArray());

            // ADD_SINGLECHAT_CODE makes onActivityResult turn this call into a group call.
            startActivityForResult(intent, ADD_SINGLECHAT_CODE);
        }
    }

    @Override
    public void onInviteMember(String jid) {

        LogUtil.i(TAG, "onInviteMember userId: " + jid);
        // The jid text is parsed as a numeric user ID.
        int iUid = Integer.valueOf(jid);

        new AsyncTask<Integer, Void, ReturnMessage>() {
            // Set in the background so onPostExecute, which runs on the UI thread, can build the
            // invitee's JID.
            private int queriedUserId = 0;

            @Override
            protected ReturnMessage doInBackground(Integer... params) {
                queriedUserId = params[0];
                return AppFactory.getContacterDAO().queryContacter(queriedUserId);
            }

            @Override
            protected void onPostExecute(ReturnMessage result) {

                if (result.isSuccessFul() && result.body != null) {
                    Contacter contact = (Contacter) result.body;
                    JID toJID = new JID(queriedUserId, contact.siteID, 0);

                    // The invite is sent from the SDK group's JID with the cluster type, whatever
                    // conversationType holds.
                    JID groupJID = new JID((int) Long.parseLong(TangSDKInstance.getInstance().getGroup().getGroupId()),
                            MyApplication.getInstance().getCurSiteId(), 0);

                    sendInvitation(groupJID, toJID, conferenceId, (int)Long.parseLong(mySelfEntity.getUserId()), "", Constants.SESSION_TYPE_CLUCHAT);

                } else {
                    LogUtil.e(TAG, "QueryContacter return failed");
                }
            }
        }.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, iUid);

    }


    @Override
    public void onCallSuccess() {
        LogUtil.i(TAG, "call succ");
    }

    @Override
    public void onCallFailure() {
        LogUtil.i(TAG, "call failed");
    }

    @Override
    public void onHideView() {
        LogUtil.i(TAG, "onHideView callback");
        // From API 19 the floating window needs permission; without it a toast is shown and the
        // call screen stays open.
        if (DeviceUtil.getSDKVersion() >= 19 && !DeviceUtil.invokeFloatOpAllowed(CallActivity.this)) {
            PromptUtil.showToastMessage(getApplicationContext().getString(R.string.no_floating_window_permission_prompt), true);
            return;
        }
        //数据清理
        if (callFragment != null) {
            // Fragment data is cleared, the activity finishes, and CallService is told to show the
            // floating window.
            callFragment.clearData();
        }
        //隐藏当前View 显示吸附浮动窗口
        finish();

        Intent service_intent = new Intent(this, CallService.class);
        service_intent.putExtra("extra_floating_window_switch", 1);
        try {
            startService(service_intent);
        } catch (Exception e) {
            LogUtil.w(TAG, "startService -> failed, exception :", e);
        }

    }

    @Override
    public void onCancelCall() {
        LogUtil.i(TAG, "onCancelCall callback");
        // Cancelling sends a cancel message, quits the conference, and for one-to-one calls
        // records outcome code 3 with timestamp 0.
        sendCancelMsg(getToJid(), null, conversationType);

        AudioCallConference jk_param = buildConference();
        jk_param.tempConferenceId = conferenceId;

        new AudioChatRequestTask(jk_param, this).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, AudioCallConference.AudioCallRequestType.QUIT);
        if (!TangSDKInstance.getInstance().isGroupChat()) {
            LogUtil.i(TAG, "click cancel write call log");
            mCallRecord.callResult = 3;
            mCallRecord.timestamp = 0;
            AudioMsgProcessor.getInstance().sendRecordRefreshData();
        }


    }

    @Override
    public void onFinishCall(int callState) {
        LogUtil.i(TAG, "onFinishCall callback");

        boolean isSucc = false;
        long elapsedTime = TangSDKInstance.getInstance().getElapsedCallingTime();
        // A call counts as succeeded only when callState is 1 or less and the SDK reports success;
        // any other state leaves isSucc false.
        if (callState <= 1) {
            if (TangSDKInstance.getInstance().isCallSucceeded()) {
                isSucc = true;
            } else {
                isSucc = false;
            }
        }

        // Group and one-to-one calls send the same recent-call message, carrying the elapsed time
        // cast to int.
        if (TangSDKInstance.getInstance().isGroupChat()) {
            if (isSucc) {
                sendRecentCallMsg(getToJid(), null, conversationType, (int) (elapsedTime));
            }
        } else {
            if (isSucc) {
                sendRecentCallMsg(getToJid(), null, conversationType, (int) (elapsedTime));
            }
        }

        // The quit request is sent whatever the outcome.
        AudioCallConference jk_param = buildConference();
        jk_param.tempConferenceId = conferenceId;
        LogUtil.i(TAG, "<-----------------send quit conference action to complete---------------->");
        new AudioChatRequestTask(jk_param, this).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, AudioCallConference.AudioCallRequestType.QUIT);

    }

    @Override
    public void onTimeOut() {
        LogUtil.i(TAG, "onTimeOut->p2p call timeout..");
        // The peer gets a cancel message, the conference is quit, and the record gets outcome code
        // 1 with timestamp 0.
        sendCancelMsg(getToJid(), null, conversationType);
        PromptUtil.showToastMessage(getString(R.string.call_peer_no_response_error), true);

        AudioCallConference jk_param = buildConference();
        jk_param.tempConferenceId = conferenceId;
        new AudioChatRequestTask(jk_param, this).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, AudioCallConference.AudioCallRequestType.QUIT);

        LogUtil.i(TAG, "onTimeOut write call log");
        mCallRecord.callResult = 1;
        mCallRecord.timestamp = 0;
        AudioMsgProcessor.getInstance().sendRecordRefreshData();
    }

    @Override
    public void onParticipantEnter(UserEntity userEntity) {
        PromptUtil.showToastMessage(String.format(getString(R.string.call_newuser_join), userEntity.getUserName()), false);
    }

    @Override
    public void onParticipantLeave(UserEntity userEntity) {
        PromptUtil.showToastMessage(String.format(getString(R.string.call_current_user_exit), userEntity.getUserName()), false);
    }

    @Override
    public void onAcceptCall() {
        // Accepting sends an accept message with the conference ID, then runs
        // GetLastCallInviteTask for the user's own ID.
        sendAcceptMsg(getToJid(), null, conferenceId, (int)Long.parseLong(mySelfEntity.getUserId()), conversationType);
        new GetLastCallInviteTask(null).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, Integer.valueOf(mySelfEntity.getUserId()));
    }

    @Override
    public void onRejectCall() {// 拒绝音频会议
        // Uses the quick reply picked earlier as the reject reason; with mReplyIndex 1 it sends
        // messages.get(1).
        if (mReplyIndex != -1) {
            sendRejectMsg(getToJid(), null, conferenceId, (int)Long.parseLong(mySelfEntity.getUserId()), conversationType, messages.get(mReplyIndex));
        } else {
            sendRejectMsg(getToJid(), null, conferenceId, (int)Long.parseLong(mySelfEntity.getUserId()), conversationType, null);
        }
        new GetLastCallInviteTask(null).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, Integer.valueOf(mySelfEntity.getUserId()));

        if (!TangSDKInstance.getInstance().isGroupChat()) {
            LogUtil.i(TAG, "click reject write call log");

            // For one-to-one calls the record gets call type 0, outcome code 2, the peer's ID and
            // timestamp 0 before the refresh.
            mCallRecord.callType = 0;
            mCallRecord.callResult = 2;
            mCallRecord.userId = Integer.valueOf(peerEntity.getUserId());
            mCallRecord.timestamp = 0;
            AudioMsgProcessor.getInstance().sendRecordRefreshData();
        }

    }

    private void sendCancelMsg(JID sender, JID otherUserJID, int conversationType) {
        AudioCancelCallContent cancelCallContent = new AudioCancelCallContent();

        MessageSender.sendAudioCancelCallMsg(sender, chatRoomSession, cancelCallContent, conversationType, otherUserJID);

    }

    private void sendRecentCallMsg(JID sender, JID otherUserJID, int conversationType, int callDuration) {
        AudioRecentCallContent recentCallContent = new AudioRecentCallContent(callDuration);

        MessageSender.sendAudioRecentCallMsg(sender, chatRoomSession, recentCallContent, conversationType, otherUserJID);

    }

    private void sendInvitation(JID sender, JID receiver, int confId, int fromUid, String otherUserID, int conversationType) {
        // The conference ID goes into the invite as text.
        AudioInviteContent inviteContent = new AudioInviteContent("" + confId, fromUid, otherUserID);
        MessageSender.sendAudioInviteMsg(chatRoomSession, inviteContent, conversationType, sender, receiver);
    }

    private void sendRejectMsg(JID sender, JID receiver, int confId, int fromUid, int conversationType, String reason) {
        AudioRejectContent rejectContent = new AudioRejectContent(String.valueOf(confId), fromUid);
        // A null or empty reason leaves the reject content without a reason.
        if (reason != null && !reason.isEmpty()) {
            rejectContent.setReason(reason);
        }
        MessageSender.sendAudioRejectMsg(sender, chatRoomSession, rejectContent, conversationType, receiver);

    }

    private void sendAcceptMsg(JID sender, JID receiver, int confId, int fromUid, int conversationType) {
        AudioReceiveContent recvContent = new AudioReceiveContent(String.valueOf(confId), fromUid);
        MessageSender.sendAudioAcceptMsg(sender, chatRoomSession, recvContent, conversationType, receiver);
    }


    @Override
    public ArrayList<String> getMyPhoneNumberList() {
        return userPhoneList;
    }

    @Override
    public void onNewPhoneNumberCalled(String phoneNO) {
        LogUtil.d(TAG, "add new phone: " + phoneNO);
        // Empty numbers and numbers already in the list are ignored.
        if (TextUtils.isEmpty(phoneNO)) {
            return;
        }
        if (userPhoneList.contains(phoneNO)) {
            LogUtil.w(TAG, "this phone number is already exist!: " + phoneNO);
            return;
        }
        // The stored list and the in-memory list get the same number, so both stay in step.
        ArrayList<String> phoneNumList = PreferenceMgr.getInstance().getStringArrayList("call_phone_num_list");
        phoneNumList.add(phoneNO);
        userPhoneList.add(phoneNO);

        PreferenceMgr.getInstance().putStringArrayList("call_phone_num_list", phoneNumList);
    }

    @Override
    public void onSwitchToPurePhone() {
        LogUtil.i(TAG, "onSwitchToPurePhone callBack");
        onCancelCall();
    }

    @Override
    public void onCallPeerPhoneSucceeded() {
        LogUtil.i(TAG, "onCallPeerPhoneSucceeded callBack");
    }

    @Override
    public void onSwitchToPBX() {
        LogUtil.i(TAG, "onSwitchToPBX start");

        if (peerEntity != null) {
            peerEntity.getBindPhoneNumber();
        }
    }

    @Override
    public ArrayList<String> getPhoneNumberList(String countryCode) {
        return null;
    }

    @Override
    public ArrayList<String> getQuickReplayMessages() {
        // Rebuilt on every call with five entries; the custom entry must stay last, because
        // onSendQuickReplayMessage treats the last index as "open chat".
        messages = new ArrayList<String>();
        messages.add(getString(R.string.quick_reply_message1));
        messages.add(getString(R.string.quick_reply_message2));
        messages.add(getString(R.string.quick_reply_message3));
        messages.add(getString(R.string.quick_reply_message4));
        messages.add(getString(R.string.quick_reply_message_custom));
        return messages;
    }

    @Override
    public void onSendQuickReplayMessage(int index) {

        // The last entry opens the chat for this session; any other index is kept for the next
        // reject.
        if (index == messages.size() - 1) { //自定义消息
            ChatSessionHelper
                    .startChat(mContext, chatRoomSession.chatSessionID, 0, getSessionTitle(), getToJid(), null, false);
        } else {
            mReplyIndex = index;
        }
    }

    @Override
    public void onCreateResult(ReturnMessage result) {
        // If the create request fails, a toast is shown and the SDK call is stopped before any
        // invite goes out.
        if (!result.isSuccessFul()) {
            PromptUtil.showToastMessage(getString(R.string.call_start_getjoinkey_failed), false);
            TangSDKInstance.getInstance().stopCall();
            return;
        }

        AudioCallConference audioCallConference = (AudioCallConference) result.body;

        // The new ID is stored here and in the SDK so later join, quit and floating-window
        // reopening use it.
        conferenceId = audioCallConference.tempConferenceId;

        TangSDKInstance.getInstance().setTempConferenceID(this.conferenceId);

        // Invitations carry the new conference ID and are sent before the fragment starts the call
        // with the returned token.
        sendInvitation(getToJid(), null, audioCallConference.tempConferenceId, (int)Long.parseLong(mySelfEntity.getUserId()), "", conversationType);
        LogUtil.i(TAG, "tempConferenceId ID -> %d", audioCallConference.tempConferenceId);
        callFragment.startCallByJoinkey(audioCallConference.token);
    }

    @Override
    public void onJoinResult(ReturnMessage result) {
        if (!result.isSuccessFul()) {
            PromptUtil.showToastMessage(getString(R.string.call_start_getjoinkey_failed), false);
            TangSDKInstance.getInstance().stopCall();
            return;
        }
        AudioCallConference audioCallConference = (AudioCallConference) result.body;
        LogUtil.i(TAG, "tempConferenceId ID -> %d", audioCallConference.tempConferenceId);
        // Only the SDK's temporary ID is updated here; the conferenceId field keeps the value it
        // had.
        TangSDKInstance.getInstance().setTempConferenceID(audioCallConference.tempConferenceId);

        callFragment.startCallByJoinkey(audioCallConference.token);

    }

    private void sendQuickReplyMsg(TextContent textContent) {

        // The session's target is set from the current type before the text message is built.
        chatRoomSession.toJID = getToJid();

        Message message = MessageBuilder.buildChatMessage(chatRoomSession, textContent);

        if (SessionMgr.getInstance().sendChatMsg(message)) {
            LogUtil.i(TAG, "sendQuickReplyMsg->success, message: %s", message);
        } else {
            LogUtil.e(TAG, "sendQuickReplyMsg->failure, content: %s", textContent);
        }
    }

    /**
     * Builds the signalling JID from the current type: a one-to-one call gives JID(peer ID,
     * current site, 0), so peer "1001" gives JID(1001, site, 0); group and cluster calls use the
     * SDK's current group; any other type, or a missing peer or group, gives null.
     */
    private JID getToJid() {
        JID toJid = null;
        if (conversationType == Constants.SESSION_TYPE_SINGLECHAT) {
            if (peerEntity != null) {
                toJid = new JID((int)Long.parseLong(peerEntity.getUserId()), MyApplication.getInstance().getCurSiteId(), 0);
            }
        } else if (conversationType == Constants.SESSION_TYPE_GRPCHAT || conversationType == Constants.SESSION_TYPE_CLUCHAT) {
            // The group is read again from the SDK on every call, so a group created mid-call is
            // picked up.
            groupEntity = TangSDKInstance.getInstance().getGroup();
            if (groupEntity != null) {
                toJid = new JID((int)Long.parseLong(groupEntity.getGroupId()), MyApplication.getInstance().getCurSiteId(), 0);
            }

        } else {
            LogUtil.e(TAG, "invalid call type!");
        }


        return toJid;
    }

    /**
     * Chat title for the custom quick reply: the peer's name or the SDK group's name; null for
     * other types.
     */
    private String getSessionTitle() {
        String title = null;
        if (conversationType == Constants.SESSION_TYPE_SINGLECHAT) {
            title = peerEntity.getUserName();
        } else if (conversationType == Constants.SESSION_TYPE_GRPCHAT || conversationType == Constants.SESSION_TYPE_CLUCHAT) {
            title = TangSDKInstance.getInstance().getGroup().getGroupName();
        } else {
            LogUtil.e(TAG, "invalid call type!");
        }

        return title;
    }


    @Override
    protected void onDestroy() {
        LogUtil.d(TAG, "onDestroy");
        super.onDestroy();

        // Removes the group-invite timeout so it cannot stop the call after the activity is gone.
        stopHandler.removeCallbacks(autoCloseRunnable);

        // Each receiver is unregistered only if it was created, with the same helper or context
        // that registered it.
        if (mHomeReceiver != null)
            mContext.unregisterReceiver(mHomeReceiver);

        if (inComingPhoneReceiver != null)
        	BroadcastUtil.unregisterReceiver(inComingPhoneReceiver);

        if (phoneStateReceiver != null) {
            BroadcastUtil.unregisterReceiver(phoneStateReceiver);
        }
        
        if (sessionChangeReceiver != null) {
        	BroadcastUtil.unregisterReceiver(sessionChangeReceiver);
        }
    }

    /**
     * Reacts when system dialogs close for the "homekey" reason and runs the same shrink-or-finish
     * logic as the back key.
     */
    public class HomeKeyReceiver extends BroadcastReceiver {
        private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
        private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.i(TAG, "onReceive action: " + action);
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                LogUtil.i(TAG, "reason: " + reason);
                if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                    LogUtil.i(TAG, "click homekey");
                    stopViewAction();
                }
            }
        }
    }


}
