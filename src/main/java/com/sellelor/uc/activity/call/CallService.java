/*
 * Runs as an Android service that connects incoming audio-chat events to the Tang conferencing SDK
 * and shows a floating overlay while a call is in progress. It registers with AudioChatImpl for
 * events such as invitation, accept, reject, cancel, recent-call and group-add. It filters each
 * event by cached presence and by the SDK's call state, then either forwards it to the SDK as a
 * message or starts async tasks that load contacts or discussion info before opening a single or
 * group call screen. Several handlers fill in a CallRecord taken from AudioMsgProcessor and then
 * ask that processor to refresh its records. Static helpers let other screens start outgoing calls
 * with a debounce and busy checks, and a click on the overlay reopens CallActivity.
 */
package com.sellelor.uc.activity.call;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnAsyncTaskFinishListener;
import com.sellelor.uc.activity.chat.ChatRoomSession;
import com.sellelor.uc.activity.chat.ChatSession;
import com.sellelor.uc.activity.chat.GetDiscussionInfoTask;
import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.state.UserStatusManager;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.call.CallRecord;
import com.sellelor.uc.biz.conf.AudioCallConference;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.event.IAudioChatEvent;
import com.sellelor.uc.event.impl.AudioChatImpl;
import com.sellelor.uc.mq.msgprocessor.AudioMsgProcessor;
import com.sellelor.uc.thrift.AudioChatMessageType;
import com.sellelor.uc.thrift.AudioInviteContent;
import com.sellelor.uc.thrift.AudioRecentCallContent;
import com.sellelor.uc.thrift.AudioRejectContent;
import com.sellelor.uc.thrift.PresenceType;
import com.tang.gnettangsdkui.TangSDKInstance;
import com.tang.gnettangsdkui.activitys.FloatCallView;
import com.tang.gnettangsdkui.entity.CallState;
import com.tang.gnettangsdkui.entity.MessageType;
import com.tang.gnettangsdkui.entity.UserEntity;
import com.tang.gnettangsdkui.entity.UserType;

import java.util.ArrayList;
import java.util.List;

public class CallService extends Service
		implements View.OnClickListener, AudioCallConference.IAudioCallRequestResult, IAudioChatEvent {
	private static final String TAG = "CallService";

	private WindowManager wm;
	/**
	 * Static, so one overlay is shared across service instances; createFloatingWindow removes any
	 * existing one first, so at most one is attached at a time.
	 */
	private static FloatCallView floatCallView = null;
	private WindowManager.LayoutParams wmParams;

	private ChatSession chatSession;
	/**
	 * Time in milliseconds of the last accepted call attempt, read and written only inside the
	 * synchronized isFastClick.
	 */
	private static long lastClickTime;
	/**
	 * Set in onCreate and used as the Context for receive tasks started from event callbacks.
	 */
	private static CallService service;

	/**
	 * Filled in by the invitation, reject and recent-call handlers, after which AudioMsgProcessor
	 * is asked to refresh.
	 */
	private CallRecord callRecord;

	private SwitchPhoneCallMenu phoneCallMenu = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// SDK initialisation runs off the main thread, so onCreate returns before it has finished.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				TangSDKInstance.init(getApplicationContext(),
						Configuration.getLogDirectoryPath() + "tanglogs/");
				return null;
			}
		}.execute();
		wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		wmParams = ((MyApplication) getApplication()).getLayoutParams();
		service = this;

		callRecord = AudioMsgProcessor.getInstance().getCallRecord();
		// Subscribes this service to audio-chat events; the matching unregister is in onDestroy.
		AudioChatImpl.getInstance().getAudioChatEventListener().registerEventListener(this);
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.i(TAG, "start service -> onStartCommand");
		if (intent == null) {
			LogUtil.i(TAG, "onStartCommand intent is null");
			return super.onStartCommand(intent, flags, startId);
		}
		ChatRoomSession session = (ChatRoomSession) intent
				.getSerializableExtra("extra_chatroom_session_param");
		// Defaults to -1 when the extra is absent, so only an explicit value of 1 creates the
		// overlay.
		int float_window = intent.getIntExtra("extra_floating_window_switch", -1);
		// A session extra takes precedence: if an intent carries both extras, only the session is
		// stored and no overlay is created.
		if (session != null) {
			chatSession = session;
		}
		else if (float_window == 1) {
			createFloatingWindow();
		}
		else {
			LogUtil.i(TAG, "invalid intent extra data");
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Returns true when the message came from this same user and the same resource ID as the
	 * logged-in session, meaning this device sent it, so the caller can ignore its own accept or
	 * reject.
	 */
	private boolean syncSameUserDevices(Message msg) {
		Boolean ret = false;
		if ((msg.from.userID == MyApplication.getInstance().getAppUserId()) &&
				(msg.from.resID == MyApplication.getInstance().getLoginUser().getJID().resID)) {
			LogUtil.i(TAG, "current device handled");
			ret = true;
		}

		return ret;
	}

	/**
	 * Loads the caller's contact card off the main thread, then opens the incoming single or group
	 * call screen on the main thread.
	 */
	public class StartReceiveCallTask extends AsyncTask<Void, Void, Object> {
		private final String TAG = "StartReceiveCallTask";

		private Message msg;
		private int type;
		private int fromId;
		private Context context;
		private Discussion discussion;
		private ArrayList<UserEntity> groupEntities;

		public StartReceiveCallTask(Context context, Message msg, int type, int fromId) {
			this.msg = msg;
			this.type = type;
			this.fromId = fromId;
			this.context = context;
		}

		@Override
		protected Object doInBackground(Void... params) {
			return loadCallTargets(params);
		}

		/**
		 * For a one-to-one record it returns a one-element contact list, or null when the card
		 * lookup fails. For discussion or group types it returns an empty ReturnMessage only so
		 * that the result is non-null. Any other type yields null.
		 */
		protected Object loadCallTargets(Void... params) {
			List<Contacter> contacters = null;
			if (this.type == AudioChatMessageType.AudioCallRecord.getValue()) {
				LogUtil.i(TAG, "getContacterCard start");
				ReturnMessage retMsg = ContacterMgr.getInstance().getContacterCard(this.fromId);
				if (retMsg.isSuccessFul()) {
					Contacter contacter = (Contacter) retMsg.body;
					contacters = new ArrayList<>(1);
					contacters.add(contacter);
				}
			}
			else if (this.type == AudioChatMessageType.DiscussionType.getValue() || this.type == AudioChatMessageType.GroupType.getValue()) {
				LogUtil.i(TAG, "getDiscussionGroup start");
				return new ReturnMessage();
			}

			return contacters;
		}

		@Override
		protected void onPostExecute(final Object result) {
			// A null result means the lookup failed or the type matched neither branch, so the
			// user sees a generic failure toast.
			if (result == null) {
				LogUtil.i(TAG, "onPostExecute->result is null");
				PromptUtil
						.showToastMessage(context.getString(R.string.common_operate_failure_msg), context, false);
				return;
			}

			AudioInviteContent audioInviteContent =
					(msg.content instanceof AudioInviteContent) ? (AudioInviteContent) msg.content : null;
			LogUtil.i(TAG, "audio invite type: " + type);
			if (type == AudioChatMessageType.AudioCallRecord.getValue()) {
				Contacter self = ContacterMgr.getInstance().getContacter(MyApplication.getInstance().getAppUserId());
				// On the receiving side the local user is the Recipient and the caller, the single
				// element of the result list, is the Originator.
				ChatSessionHelper.startSingleAudioChat(context,
						self.createUserEntity(UserType.Recipient),
						((Contacter) ((List) result).get(0)).createUserEntity(UserType.Originator),
						Message.getChatSessionID(Constants.SESSION_TYPE_SINGLECHAT, msg.getIdentify()),
						0,
						audioInviteContent.confId);
			} else if (type == AudioChatMessageType.DiscussionType.getValue() || type == AudioChatMessageType.GroupType.getValue()) {
				// Group member data is fetched here, not in loadCallTargets, by a second task
				// keyed on the message target ID with 0 as the second argument.
				new GetDiscussionInfoTask(new OnAsyncTaskFinishListener<Discussion>() {

					@Override
					public void onFinish(Discussion result, Object obj) {
						discussion = result;
						groupEntities = (ArrayList<UserEntity>) obj;
						long sessionId = 0;
						// Discussions map to the group-chat session type and groups to the
						// cluster-chat type; a session ID of 0 stays only if the type matches
						// neither.
						if (type == AudioChatMessageType.DiscussionType.getValue()) {
							sessionId = Message.getChatSessionID(Constants.SESSION_TYPE_GRPCHAT, msg.getIdentify());
						} else if (type == AudioChatMessageType.GroupType.getValue()) {
							sessionId = Message.getChatSessionID(Constants.SESSION_TYPE_CLUCHAT, msg.getIdentify());
						}

						AudioInviteContent audioInviteContent = (AudioInviteContent) msg.content;
						Contacter self = ContacterMgr.getInstance().getContacter(MyApplication.getInstance().getAppUserId());
						ChatSessionHelper.startGroupMediaCallChat(context, self.
										createUserEntity(UserType.Recipient),
								discussion.createGroupEntity(null, groupEntities),
								sessionId, audioInviteContent.confId,
								discussion.inviteStatus == 1,
								discussion.ownerId == self.userID);
					}
				}).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, msg.to.userID, 0);
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Rejects the invitation when this device cannot take it. It then either upgrades the current
	 * one-to-one call to a group call or starts StartReceiveCallTask to show the incoming call.
	 */
	@Override
	public void OnAudioChatInvitationReceived(Message msg) {
		LogUtil.i(TAG, "OnAudioChatInvitationReceived: " + msg);
		int myUserId = MyApplication.getInstance().getAppUserId();
		PresenceType myStatus = UserStatusManager.getInstance().getCachedStatus(myUserId);
		LogUtil.i(TAG, "myStatus = " + myStatus);
		boolean bDeviceInCall = false;
		CallState callState = TangSDKInstance.getInstance().getCallState();
		LogUtil.i(TAG, "device callstate: " + callState);
		// Any state other than null, Idle or Ended counts as this device being in a call.
		if (callState != null && callState != CallState.CallState_Idle && callState != CallState.CallState_Ended) {
			bDeviceInCall = true;
		}
		// Presence says Call while the SDK is idle, so the call is on another device and this one
		// ignores the invitation.
		if (myStatus == PresenceType.Call && !bDeviceInCall) {
			LogUtil.i(TAG, "current device not in call ignore");
			return;
		}
		AudioInviteContent audioInvite = (AudioInviteContent) msg.content;
		LogUtil.i(TAG, "getConfId: "+TangSDKInstance.getInstance().getConfId()+", getTempConferenceID: "+TangSDKInstance.getInstance().getTempConferenceID()+", confId: "+audioInvite.confId);
		// True only when the invitation names the temporary conference this device is already in,
		// is a discussion or group invitation, and the SDK is not yet in group mode.
		// Long.parseLong throws NumberFormatException if confId is not numeric.
		boolean bNeedSwitchGroup = TangSDKInstance.getInstance().getTempConferenceID() == Long.parseLong(audioInvite.confId) &&
			(msg.protocoltype == AudioChatMessageType.DiscussionType.getValue() ||
				msg.protocoltype == AudioChatMessageType.GroupType.getValue()) &&
			!TangSDKInstance.getInstance().isGroupChat();
		// While already in a call, only a switch-to-group invitation may proceed.
		if (!bNeedSwitchGroup && bDeviceInCall) {
			LogUtil.i(TAG, "user in call, bNeedSwitchGroup: "+bNeedSwitchGroup);
			return;
		}

		// An existing conference blocks a new invitation unless the invitation upgrades that same
		// conference.
		if (TangSDKInstance.getInstance().isConferenceCreated() && !bNeedSwitchGroup) {
			LogUtil.i(TAG, "already exist conference instance, cannot receive call");
			return;
		}

		// Default-type invitations are one-to-one, so the receive task is given the
		// AudioCallRecord type that loadCallTargets handles as a single contact.
		if (msg.protocoltype == AudioChatMessageType.DefaultType.getValue()) {
			new StartReceiveCallTask(service, msg, AudioChatMessageType.AudioCallRecord.getValue(), msg.from.userID).
					executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
			LogUtil.i(TAG, "peer invitation type: " + (int) msg.protocoltype);
			// Starts the call record for this invitation with the caller and message time; later
			// handlers overwrite its fields.
			callRecord.callType = 0;
			callRecord.userId = msg.from.userID;
			callRecord.timestamp = msg.timestamp;
			LogUtil.i(TAG, "invitation write call log");
		} else if (msg.protocoltype == AudioChatMessageType.DiscussionType.getValue() || msg.protocoltype == AudioChatMessageType.GroupType.getValue()) {
			LogUtil.i(TAG, "group invitation type: " + (int) msg.protocoltype);
			if (bNeedSwitchGroup) {
				LogUtil.i(TAG, "1:1 switch to group");
				// Member data is loaded asynchronously, and switchToGroup runs when it arrives,
				// after the session type below has already been changed and broadcast.
				new GetDiscussionInfoTask(new OnAsyncTaskFinishListener<Discussion>() {

					@Override
					public void onFinish(Discussion result, Object obj) {
						ArrayList<UserEntity> groupEntities = (ArrayList<UserEntity>) obj;
						TangSDKInstance.getInstance().switchToGroup(result.createGroupEntity(null, groupEntities));
					}
				}).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, msg.to.userID, 0);
				if (msg.protocoltype == AudioChatMessageType.DiscussionType.getValue()) {
					chatSession.conversationType = Constants.SESSION_TYPE_GRPCHAT;
				} else if (msg.protocoltype == AudioChatMessageType.GroupType.getValue()) {
					chatSession.conversationType = Constants.SESSION_TYPE_CLUCHAT;
				}
				BroadcastUtil.sendSessionChangeBroadcast(chatSession.conversationType);
			}
			else {
				LogUtil.i(TAG, "start group call task");
				new StartReceiveCallTask(service, msg, msg.protocoltype, msg.from.userID).
						executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
			}
		}
	}

	@Override
	public void OnAudioChatAccepted(Message msg) {
		LogUtil.i(TAG, "OnAudioChatAccepted: " + ", myResid: " + MyApplication.getInstance().getLoginUser().getJID().resID + ", peerResId: " + msg.from.resID);
		// Messages echoed from this same device are skipped so that the SDK does not process its
		// own accept again.
		if (syncSameUserDevices(msg)) {
			return;
		}

		LogUtil.i(TAG, "call accepted!");
		TangSDKInstance.getInstance().HandleMessage(MessageType.MessageType_Accept,
				Long.toString(msg.from.userID), null);
	}

	@Override
	public void OnAudioChatRejected(Message msg) {
		LogUtil.i(TAG, "OnAudioChatRejected: " + msg + ", myResid: " + MyApplication.getInstance().getLoginUser().getJID().resID + ", peerResId: " + msg.from.resID);
		if (syncSameUserDevices(msg)) {
			return;
		}

		LogUtil.i(TAG, "call rejected!");
		AudioRejectContent content = (AudioRejectContent) msg.content;
		CallState callState = TangSDKInstance.getInstance().getCallState();
		//对方拒绝且本设备正在呼叫时才弹框
		if(msg.from.userID != MyApplication.getInstance().getAppUserId() && callState != CallState.CallState_Idle
				&& callState != CallState.CallState_Ended) {
			String reason = content.reason;
			// Blank or whitespace-only reasons show nothing.
			if(reason != null && reason.trim().length() != 0) {
				Contacter contacter = ContacterMgr.getInstance().getContacter(msg.from.userID);
				if(contacter != null) {
					String rejectContent = contacter.realName + ": " + content.reason;
					//1对1聊天
					if(msg.getConversationType() == Constants.SESSION_TYPE_SINGLECHAT
							&& msg.to.userID == MyApplication.getInstance().getAppUserId()) {
						PromptUtil.showToastMessage(rejectContent, true);
					}
					//讨论组聊天，群组聊天
					else if(msg.getConversationType() == Constants.SESSION_TYPE_GRPCHAT || msg.getConversationType() == Constants.SESSION_TYPE_CLUCHAT) {
						PromptUtil.showToastMessage(rejectContent, true);
					}
				}
			}
		}

		// The SDK is told about every rejection that did not come from this device, whether or not
		// a toast was shown.
		TangSDKInstance.getInstance().HandleMessage(MessageType.MessageType_Rejected,
				Long.toString(msg.from.userID), null);

		// A call-log entry is written only for one-to-one rejections from another user.
		if (msg.from.userID != MyApplication.getInstance().getAppUserId() &&
				msg.protocoltype == AudioChatMessageType.DefaultType.getValue()) {
			LogUtil.i(TAG, "rejectCall msg write call log");

			callRecord.userId = msg.from.userID;
			callRecord.callType = 1;
			callRecord.callResult = 2;
			callRecord.timestamp = msg.timestamp;
			AudioMsgProcessor.getInstance().sendRecordRefreshData();

			// quit the temporary conference once the call has ended
			if (TangSDKInstance.getInstance().getCallState() == CallState.CallState_Ended) {
				AudioCallConference targetConf = AudioCallConference.buildConference();
				// Parses the reject message's conference ID into an Integer; the QUIT request runs
				// on the common pool with this service as result listener.
				targetConf.tempConferenceId = Integer.valueOf(content.confId);
				AudioChatRequestTask cancelConfReqTask = new AudioChatRequestTask(targetConf, this);
				cancelConfReqTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL,
						AudioCallConference.AudioCallRequestType.QUIT);
			}
		}
	}

	@Override
	public void OnAudioChatBlockCall(Message msg) {
	}

	@Override
	public void OnAudioChatCancelCall(Message msg) {
		LogUtil.i(TAG, "OnAudioChatCancelCall: " + msg);
		TangSDKInstance.getInstance().HandleMessage(MessageType.MessageType_Cancelled,
				Long.toString(msg.from.userID), null);
	}

	@Override
	public void OnAudioChatStopped(Message msg) {

	}

	@Override
	public void OnAudioChatRecentCall(Message msg) {
		LogUtil.i(TAG, "OnAudioChatRecentCall: " + msg);

		// Only one-to-one recent-call messages update the call record.
		if (msg.protocoltype == AudioChatMessageType.DefaultType.getValue()) {
			LogUtil.i(TAG, "rencentCall msg write call log");

			AudioRecentCallContent audioRecentCall = (AudioRecentCallContent) msg.content;
			// The reported duration is multiplied by 1000 before it is stored, so 65 becomes
			// 65000.
			callRecord.duration = audioRecentCall.duration * 1000;
			callRecord.callResult = 0;
			callRecord.timestamp = msg.timestamp;
			AudioMsgProcessor.getInstance().sendRecordRefreshData();
		}
	}

	@Override
	public void onAudioGroupAddSync(final Message msg) {
		// Loads the discussion's current members for the message target and hands the whole list
		// to the SDK as participants.
		new GetDiscussionInfoTask(new OnAsyncTaskFinishListener<Discussion>() {

			@Override
			public void onFinish(Discussion result, Object obj) {
				ArrayList<UserEntity> groupEntities = (ArrayList<UserEntity>) obj;
				TangSDKInstance.getInstance().addParticipants(groupEntities);
			}
		}).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, msg.to.userID, 0);
	}

	/**
	 * Entry point for starting an outgoing call from any screen. It runs a 3-second debounce,
	 * rejects the call if this device is already in one, and asks for confirmation when presence
	 * is Meeting or Call.
	 */
	public static void startUpCall(final Context context, final ChatRoomSession chatRoomSession) {

		// A repeat attempt within 3000 ms of the last accepted one only shows a "call starting"
		// toast.
		if (isFastClick(3000)) {
			PromptUtil.showToastMessage(context.getString(R.string.call_starting_call_proc), false);
			return;
		}

		CallState state = TangSDKInstance.getInstance().getCallState();
		if (state != CallState.CallState_Idle && state != CallState.CallState_Ended) {
			LogUtil.e(TAG, "current device in call!");
			PromptUtil.showAlertMessage(context.getString(R.string.call_prompt_title_text),
					context.getString(R.string.call_owner_incall_error), context, null, null, true);
			return;
		}

		LogUtil.i(TAG, "starting call...");
		int myUserId = MyApplication.getInstance().getAppUserId();

		PresenceType myStatus = UserStatusManager.getInstance().getCachedStatus(myUserId);
		// A busy presence does not block the call: the confirm button of the dialog continues to
		// startCallActivity.
		if (myStatus == PresenceType.Meeting || myStatus == PresenceType.Call) {
			PromptUtil.showCustomAlertMessage(context.getString(R.string.call_prompt_title_text),
					context.getString(R.string.call_owner_busy_tips),
					context.getString(R.string.common_cancel_btn_title), context.getString(R.string.common_confirm_btn_title), context, null,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							startCallActivity(context, chatRoomSession);
						}
					}, true);
		} else {
			startCallActivity(context, chatRoomSession);
		}
	}

	private static void startCallActivity(final Context context,
										  final ChatRoomSession chatRoomSession) {
		// Single chats start StartCallTask directly; other chats first load discussion info using
		// the session's target ID.
		if (chatRoomSession.isSingleChat()) {
			LogUtil.i(TAG, "start p2p call");
			new StartCallTask(context, chatRoomSession).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
		} else {
			LogUtil.i(TAG, "start group call.");
			new GetDiscussionInfoTask(new OnAsyncTaskFinishListener<Discussion>() {

				@Override
				public void onFinish(Discussion result, Object obj) {
					ArrayList<UserEntity> groupEntities = (ArrayList<UserEntity>) obj;
					startGroupCallProc(context, chatRoomSession, result, groupEntities);
				}
			}).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, chatRoomSession.getToId(), 0);
		}
	}

	/**
	 * Decides from the discussion state whether to start a new group call or offer to join the one
	 * in progress. When the discussion is ended and not in a call, neither branch runs.
	 */
	private static void startGroupCallProc(final Context context,
										   final ChatRoomSession chatRoomSession,
										   final Discussion discussion, final ArrayList<UserEntity> groupEntities) {
		if (!discussion.isInCall() && !discussion.isEnd()) {
			LogUtil.i(TAG, "startGroupCallProc in normal");
			new StartCallTask(context, chatRoomSession).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
		} else if (discussion.isInCall()) {
			LogUtil.i(TAG, "startGroupCallProc in call");
			PromptUtil.showCustomAlertMessage(context.getString(R.string.call_prompt_title_text),
					context.getString(R.string.call_group_incall_error),
					context.getString(R.string.common_cancel_btn_title), context.getString(R.string.call_group_incall_join_menu),
					context, null, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							//join group conference
							String tempConferenceID = Discussion.getValueFromStatusInfo(discussion.statusInfo, "tempConferenceId");
							Discussion.getValueFromStatusInfo(discussion.statusInfo, "reserveCode");
							Contacter self = ContacterMgr.getInstance().getContacter(MyApplication.getInstance().getAppUserId());
							ChatSessionHelper.startGroupMediaCallChat(context,
									self.createUserEntity(UserType.Originator),
									discussion.createGroupEntity(null, groupEntities),
									chatRoomSession.chatSessionID, tempConferenceID,
									discussion.inviteStatus == 1,
									discussion.ownerId == self.userID);
						}
						}, true);
		}
	}

	/**
	 * Returns true when called again within threshold milliseconds of the last accepted call,
	 * without moving lastClickTime forward. For example, with threshold 3000 and lastClickTime
	 * 10000, a call at 12000 gives 2000 < 3000 and returns true. A call at 13500 gives 3500,
	 * returns false and sets lastClickTime to 13500.
	 */
	public static synchronized boolean isFastClick(int threshold) {
		long curTime = System.currentTimeMillis();
		if ((curTime - lastClickTime) < threshold) {
			return true;
		}

		lastClickTime = curTime;
		return false;
	}

	public void createFloatingWindow() {
		// Removes any existing overlay first so that a repeated start command does not add a
		// second view.
		removeFloatView();
		floatCallView = new FloatCallView(this);
		floatCallView.setOnClickListener(this);
		int screenWidth = wm.getDefaultDisplay().getWidth();
		int screenHeight = wm.getDefaultDisplay().getHeight();

		// Layout params come from the application object, so they are shared and changed in place
		// here.
		wmParams = ((MyApplication) getApplication()).getLayoutParams();
		// Devices matched as "xiaomi" or "meizu" get a toast-type window; all others get a
		// system-alert window.
		if (!DeviceUtil.isSpecialDevice("xiaomi") && !DeviceUtil.isSpecialDevice("meizu")) {
			wmParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
		}
		else {
			wmParams.type = LayoutParams.TYPE_TOAST;
		}

		wmParams.format = PixelFormat.RGBA_8888;
		// Not focusable, so key input stays with the app underneath; not touch-modal, so touches
		// outside the overlay pass through.
		wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_NOT_TOUCH_MODAL;
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		// Gravity is left/top, so x equals the screen width and y half its height; on a 1080x1920
		// display that is (1080, 960), at the right edge and mid-height.
		wmParams.x = screenWidth;
		wmParams.y = screenHeight / 2;
		wmParams.width = LayoutParams.WRAP_CONTENT;
		wmParams.height = LayoutParams.WRAP_CONTENT;

		floatCallView.setParams(wmParams);
		wm.addView(floatCallView, wmParams);
	}

	private void removeFloatView() {
		// The null check makes repeated calls harmless, which onClick and onDestroy both rely on.
		if (floatCallView != null) {
			wm.removeView(floatCallView);
			floatCallView = null;
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping the overlay removes it and reopens the call screen for the stored session.
		removeFloatView();
		Intent intent = new Intent(CallService.this, CallActivity.class);
		intent.putExtra("extra_from_floating_window", true);
		intent.putExtra("extra_chat_session", chatSession);
		// NEW_TASK is required because the activity is started from a service context rather than
		// an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public void onCreateResult(ReturnMessage retMsg) {

	}

	@Override
	public void onJoinResult(ReturnMessage retMsg) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops event delivery to this instance before it goes away.
		AudioChatImpl.getInstance().getAudioChatEventListener().unregisterEventListener(this);
		removeFloatView();
		// Clears the static reference only if it still points to this instance, so a newer service
		// instance keeps its reference.
		if (service == this) {
			service = null;
		}
	}
}
