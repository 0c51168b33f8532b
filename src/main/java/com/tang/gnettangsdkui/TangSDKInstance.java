/*
 * Runs a single process-wide call controller for one-to-one and group audio/video calls. It drives
 * a Conference and its audio, video and desktop-share sessions, and reports progress to an
 * ICallDelegate for the call lifecycle and an ICallDelegatePrivate for screen state. A call starts
 * with initPeerCall or initGroupCall, which wipe earlier state through ClearData; the conference
 * is joined from startCallWithJoinKey or an Accept message. SDK callbacks such as onConfJoined,
 * onUserAdded and onAudioChannelReady then feed checkCallSucceed, which moves m_callState to
 * Calling once audio is ready and the peer is present. The participant rows are built lazily by
 * merging local UserEntity profiles with conference users matched by name or bound phone number,
 * and the video and speaking lists hold the same row objects. Three java.util.Timer objects time
 * the call, a 60-second wait for the peer and a 2-second wait for the conference to end, and each
 * hands its work to a main-looper Handler.
 */
package com.tang.gnettangsdkui;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.tang.gnettangsdk.CGNetTangSessionErrorInfo;
import com.tang.gnettangsdk.CGNetTangVariant;
import com.tang.gnettangsdk.CameraInfo;
import com.tang.gnettangsdk.CameraInfoArray;
import com.tang.gnettangsdk.GNetTangSDKWrapper;
import com.tang.gnettangsdk.GNetTangSessionType;
import com.tang.gnettangsdk.IGNetTangUser;
import com.tang.gnettangsdk.PhoneCallNum;
import com.tang.gnettangsdk.TANG_JOINCONF_STATUS;
import com.tang.gnettangsdk.TANG_LEFTCONF_REASON;
import com.tang.gnettangsdk.TANG_VARENUM;
import com.tang.gnettangsdk.gnettangsdkConstants;
import com.tang.gnettangsdk.intArray;
import com.tang.gnettangsdk.phoneCallNumArray;
import com.tang.gnettangsdkui.activitys.ActivityManager;
import com.tang.gnettangsdkui.entity.CallState;
import com.tang.gnettangsdkui.entity.CallType;
import com.tang.gnettangsdkui.entity.GroupEntity;
import com.tang.gnettangsdkui.entity.MessageType;
import com.tang.gnettangsdkui.entity.PhoneState;
import com.tang.gnettangsdkui.entity.TangUserType;
import com.tang.gnettangsdkui.entity.UserEntity;
import com.tang.gnettangsdkui.entity.UserListItemData;
import com.tang.gnettangsdkui.entity.UserStatus;
import com.tang.gnettangsdkui.entity.UserType;
import com.tang.gnettangsdkui.entity.VoiceType;
import com.tang.gnettangsdkui.interfaces.IAudioStatusDelegate;
import com.tang.gnettangsdkui.interfaces.ICallDelegate;
import com.tang.gnettangsdkui.interfaces.ICallDelegatePrivate;
import com.tang.gnettangsdkui.tangsdkwapper.AudioSession;
import com.tang.gnettangsdkui.tangsdkwapper.Conference;
import com.tang.gnettangsdkui.tangsdkwapper.DesktopShareSession;
import com.tang.gnettangsdkui.tangsdkwapper.VideoSession;
import com.tang.gnettangsdkui.tangsdkwapper.WhiteboardManager;
import com.tang.gnettangsdkui.utils.CameraUtil;
import com.tang.gnettangsdkui.utils.LogUtil;
import com.tang.gnettangsdkui.utils.RecordUtil;
import com.tang.gnettangsdkui.utils.SoundUtil;
import com.tang.gnettangsdkui.utils.VibratorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Singleton: every caller gets the same instance from getInstance, so the fields below describe
 * the one current call. init must run first, because the loudspeaker, toast, vibration and sound
 * helpers all use the application context it stores.
 */
public class TangSDKInstance {
    private static final String TAG = "TangSDKInstance";
    private static final long ONE_SECOND = 1000;//millisecond
    /**
     * Bit set of CallType values; the default ORs the audio and video bits together, and ClearData
     * restores this same value between calls.
     */
    private int callType = CallType.CallType_Audio.value() | CallType.CallType_Video.value();
    private CallState m_callState = CallState.CallState_Idle;
    private UserEntity mySelfEntity = null;
    private UserEntity peerEntity = null;
    private GroupEntity group = null;
    private String joinKey = "";
    private ICallDelegate callBack = null;
    private ICallDelegatePrivate callBackPrivate = null;
    private Conference m_conf = new Conference();
    /**
     * Null until getUserItemDataList first builds it. combineUserItemData and getUserIdByTangUser
     * test it for null to know the list is still being built, and in that case avoid helpers that
     * would call getUserItemDataList and start the build again from inside itself.
     */
    private List<UserListItemData> userItemDataList = null;
    /**
     * Holds the same row objects as userItemDataList for users now speaking. Null means
     * getSpeakingUserNames must rebuild it from each row's isSpeaking flag.
     */
    private List<UserListItemData> speakingUserItemDataList = null;
    private boolean m_videoCallOpened = false;
    /**
     * Rows whose video is shared, built from userItemDataList on first use by
     * getVideoInstanceListData. closeAllVideo empties it instead of nulling it, so it is not
     * rebuilt from the flags again until ClearData or an empty user list sets it back to null.
     */
    private List<UserListItemData> videoUserItemDataList = null;
    /**
     * Filled by saveShowingVideo before the video screen is minimized and read by
     * restoreNeedShowVideo. An empty string means there is nothing to restore, which is exactly
     * what haveVideoNeedRestore tests.
     */
    private String currentShowingVideoUserId = "";
    private boolean currentShowingVideoMySelf = false;
    /**
     * True for peer calls and false for group calls or after switchToGroup. When true,
     * notifyVideoItemAdded and notifyVideoItemDeleted rearrange which video surfaces are on screen
     * by themselves.
     */
    private boolean m_bNeedSwitchVideo = false;
    private boolean m_bNeedEnableAnnotation = false;
    private boolean m_bLoadFromFloatView = false;
    /**
     * Toggled between 0 and 1 by videoSwitchCamera and reset to 1 by ClearData. Preview and share
     * compare it with the session's camera count first, so an index not below that count makes
     * them do nothing.
     */
    private int videoDeviceIndex = 1; // 0 for back camera, 1 for front camera
    /**
     * The share pair is passed to startShare for local capture. The view pair below is the
     * resolution videoStartView requests for each remote video group.
     */
    private int nDefaultVideoShareWidth = 360; // for share
    private int nDefaultVideoShareHeight = 640; // for share
    private int nDefaultVideoViewWidth = 360; // for view
    private int nDefaultVideoViewHeight = 640; // for view
    private String m_strPhoneCallNumber = ""; // 呼叫哪一个手机号码，外出拨打电话
    private PhoneState m_phoneState = PhoneState.PhoneState_Idle; // 手机状态(段呼手机)
    /**
     * Bound to the main looper, so posted runnables run on the main thread whichever thread
     * (the message thread of an incoming call, too) first makes the instance or calls ClearData.
     */
    private Handler m_handler = new Handler(Looper.getMainLooper());
    /**
     * Recomputed on each timer tick from the wall clock instead of being incremented, so a late
     * tick still reports the true duration; changeCallState zeroes it on Init.
     */
    private long m_elapsedCallingTime = 0;
    private long m_startTimeMillis = 0; // start of the call duration count, in seconds
    /**
     * Each Timer runs its task on its own background thread. The tasks only post a Runnable to
     * m_handler, so call state is read and changed on the main thread.
     */
    private Timer m_timer = null;
    private TimerTask m_timerTask = null;
    private Timer m_timerWaitPeer = null;
    private TimerTask m_timerTaskWaitPeer = null;
    private Timer m_timerWaitMeetingEnd = null;
    private TimerTask m_timerTaskWaitMeetingEnd = null;
    private final int MSG_COUNT_DURATION = 1;
    /**
     * Caches only a positive camera-permission answer; checkCameraIsOpen asks CameraUtil again for
     * as long as this stays false.
     */
    private boolean mLastCheckCameraIsOpen = false;
    /**
     * Set right before sound 2 plays on a rejection or on the peer timeout. The later sound in
     * changeCallState and the one in removeCall are then skipped, and it stays set until
     * ClearData.
     */
    private boolean isBusyTonePlayed;
    private int tempConferenceID = 0;
    /**
     * Conference user id of the user sharing the desktop, or 0 when nobody shares;
     * isDesktopSharing tests exactly this.
     */
    private long m_nDesktopShareConfUserId = 0;
    /**
     * Wall-clock milliseconds, stamped by changeCallState when a ReConnecting or Disconnected call
     * moves back to Calling.
     */
    private long reconnectedTime;
    /**
     * Only read in this class, so switchToPurePhonePeerCall and onAudioStatusChanged see it as
     * true.
     */
    private boolean enableCallPurePhone = true;
    private boolean m_bCallPurePhone = false; // 是否正在纯电话中
    /**
     * Set by startPhone and cleared by startVOIP. While it is true, onUserAdded binds each new
     * data user to its phone user, and removeCall only plays a sound and returns.
     */
    private boolean m_bCallPhoneByMyself = false;
    /**
     * Conference user id of the video that carries annotation, saved for restoreNeedShowVideo; 0
     * means none.
     */
    private long m_annotationVideoConfUserId;
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile TangSDKInstance s_inst;
    /**
     * Static and set only by init, so it survives every ClearData. While it is null, the
     * loudspeaker helpers return early.
     */
    private static Context m_appContext;
    private String m_strJsonConfigUI = "";
    /**
     * Saved by changeCallState on the first drop to Disconnected and restored by
     * onConfReconnected. With no drop saved yet, a reconnect restores Calling.
     */
    private CallState m_oldCallState = CallState.CallState_Calling; // call state before the connection dropped
    /**
     * Created by the first addAudioStatusDelegate. Listeners are called with no arguments each
     * time updatePhoneState finds this device's user, and on every session error.
     */
    private List<IAudioStatusDelegate> mAudioStatusDelegates;
    private long currentShowingVideoConfUserId;
    /**
     * Maps a conference user id to the video group id the SDK reported through
     * onVideoGroupIdAdded. A missing key makes getVideoGroupId return 0, and videoStartView then
     * starts no view. ClearData leaves this map as it is.
     */
    private Map<Long, Long> groupIdList = new HashMap<>();
    /**
     * Milliseconds of the last local share start run from the handler by either videoShowVideoItem
     * overload.
     */
    private long lastAttachVideoTime;

    /**
     * Double-checked locking: the first test skips the lock once the instance exists. The second
     * test, inside the lock, stops two threads that both saw null from each creating an instance.
     */
    public static TangSDKInstance getInstance() {
        if (s_inst == null) {
            synchronized (TangSDKInstance.class) {
                if (s_inst == null) {
                    s_inst = new TangSDKInstance();
                }
            }
        }
        return s_inst;
    }

    private TangSDKInstance() {

    }

    /**
     * Must run before any call. It stores the application context and initialises Conference and
     * SoundUtil with the same context and device id.
     */
    public static void init(Context context, String deviceId) {
        m_appContext = context;
        Conference.init(context, deviceId);
        SoundUtil.getInstance().init(context);
    }

    /**
     * Starts a one-to-one call. A null entity for either side is ignored. ClearData runs first so
     * nothing from the previous call survives, then the state goes to Init, and an originator also
     * arms the 60-second wait for the peer. The profile and join-key requests are posted to the
     * main handler, so they reach the delegate only after the current call returns, and only if a
     * delegate is set by then.
     */
    public void initPeerCall(int callType, UserEntity mySelfEntity, UserEntity peerEntity) {
        if (mySelfEntity == null || peerEntity == null) {
            return;
        }

        ClearData();

        this.callType = callType;
        this.mySelfEntity = mySelfEntity;
        this.peerEntity = peerEntity;
        m_bNeedSwitchVideo = true;

        changeCallState(CallState.CallState_Init);
        if (mySelfEntity.getUserType() == UserType.Originator) {
            startTimerWaitPeer();
        }

        m_handler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack == null) {
                    return;
                }

                getDelegate().onStartGetUserProfile(getMySelf().getUserId());
                getDelegate().onStartGetUserProfile(getPeer().getUserId());
                // Only the originator asks for a join key here; a recipient asks for one in
                // acceptCall.
                if (getMySelf().getUserType() == UserType.Originator) {
                    getDelegate().onStartGetJoinKey();
                }
            }
        });
    }

    /**
     * Group form of initPeerCall, with the same reset and Init state. Automatic video switching is
     * off, and no peer-wait timer is armed, so a group call is never timed out while waiting for
     * others.
     */
    public void initGroupCall(int callType, UserEntity mySelfEntity, GroupEntity group) {
        if (mySelfEntity == null || group == null) {
            return;
        }

        ClearData();

        this.callType = callType;
        this.mySelfEntity = mySelfEntity;
        this.group = group;
        m_bNeedSwitchVideo = false;

        changeCallState(CallState.CallState_Init);
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                if (callBack == null) {
                    return;
                }

                getDelegate().onStartGetUserProfile(getMySelf().getUserId());
                getDelegate().onStartGetGroupProfile(getGroup().getGroupId());
                if (getMySelf().getUserType() == UserType.Originator) {
                    getDelegate().onStartGetJoinKey();
                }
            }
        });
    }

    /**
     * Moves a peer call to the peer's phone. It returns -2 without a peer, and 0 after dialing. It
     * returns -1 when phone calling is off, when the state is neither Waiting nor Calling, or when
     * there is no audio session; in the last case the pure-phone flag and timer are already set. A
     * non-empty number replaces the peer's bound number before any test, so even a refused switch
     * keeps the new number.
     */
    public int switchToPurePhonePeerCall(String phoneNumber) {
        if (peerEntity == null) {
            return -2;
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            peerEntity.setBindPhoneNumber(phoneNumber);
        }
        if (!isEnableCallPurePhone() ||
                (m_callState != CallState.CallState_Waiting && m_callState != CallState.CallState_Calling)) {
            return -1;
        }
        m_bCallPurePhone = true;
        if (callBack != null) {
            getDelegate().onSwitchToPurePhone();
        }
        // Restarting the peer wait gives the phone leg a fresh 60 seconds to connect before the
        // timeout stops the call.
        startTimerWaitPeer();

        // A one-entry array; unlike startPhoneCall, its entry's user id is left unset.
        phoneCallNumArray mCallNumber = new phoneCallNumArray(1);
        PhoneCallNum mCallNum = new PhoneCallNum();
        mCallNum.setSPhoneNum(peerEntity.getBindPhoneNumber());
        mCallNumber.setitem(0, mCallNum);

        if (m_conf != null && m_conf.getAudioSession() != null) {
            m_conf.getAudioSession().call(mCallNumber, 1);
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * True as soon as group is set, including after switchToGroup turns a peer call into a group
     * call.
     */
    public boolean isGroupChat() {
        return group != null;
    }

    public boolean isCallSucceeded() {
        return m_callState == CallState.CallState_Calling;
    }

    public CallState getCallState() {
        return m_callState;
    }

    public UserEntity getMySelf() {
        return mySelfEntity;
    }

    public long getMySelfConfUserId() {
        // Asks the conference for its own user object, while getMyConfUserId searches conference
        // users by this device's user id.
        return m_conf.getMyself().getUserID();
    }

    public UserEntity getPeer() {
        return peerEntity;
    }

    public GroupEntity getGroup() {
        return group;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int type) {
        this.callType = type;
    }

    /**
     * Ends the call from the local side and chooses the delegate message from the state before
     * stopCall. For an originator, Idle or Init, or a pure-phone switch still in StartCall or
     * Waiting, counts as a cancel: onCancelCall is sent a second later and the delegate is
     * detached. A recipient still in Idle or Init sends onRejectCall. Every other case reports
     * notifyFinishCall with the user count read before stopCall.
     */
    public void finishCall() {
        UserEntity userEntity = getMySelf();
        if (userEntity == null) {
            return;
        }

        if (userEntity.getUserType() == UserType.Originator) {
            CallState oldCallState = getCallState();
            // Read before stopCall, so the finish report carries the conference size the call had
            // while it ran.
            int userCount = getConfUserCount();
            stopCall();

            if (oldCallState == CallState.CallState_Idle || oldCallState == CallState.CallState_Init
                    || (m_bCallPurePhone
                        && (oldCallState == CallState.CallState_StartCall
                        || oldCallState == CallState.CallState_Waiting))) {
                if (userEntity.getUserType() == UserType.Originator) {
                    LogUtil.info(TAG, "finishCall by Originator");

                    // The delegate is read again when the delayed task runs, so a delegate
                    // replaced or cleared in that second is the one used, or nothing is sent.
                    m_handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getDelegate() != null) {
                                getDelegate().onCancelCall();
                                setDelegate(null);
                            }
                        }
                    }, ONE_SECOND);
                }
            } else {
                LogUtil.info(TAG, "finishCall oldCallState = " + oldCallState + ", m_bCallPurePhone = " + m_bCallPurePhone);
                notifyFinishCall(userCount);
            }
        } else if (userEntity.getUserType() == UserType.Recipient) {
            CallState oldCallState = getCallState();
            int userCount = getConfUserCount();
            stopCall();

            if (oldCallState == CallState.CallState_Idle || oldCallState == CallState.CallState_Init) {
                if (getDelegate() != null) {
                    getDelegate().onRejectCall();
                }
            } else {
                LogUtil.info(TAG, "finishCall by Recipient");
                notifyFinishCall(userCount);
            }
        }
    }

    /**
     * For a recipient, asks for a join key and reports acceptance. The join itself happens when
     * the key comes back through startCallWithJoinKey, which joins at once for a recipient.
     */
    public void acceptCall() {
        if (getDelegate() != null) {
            getDelegate().onStartGetJoinKey();
            getDelegate().onAcceptCall();
        }
    }

    /**
     * Switches this device's audio back to VoIP. An outbound phone leg that is Connecting or
     * Connected is hung up first and the stored number is cleared. m_bCallPhoneByMyself is reset
     * even when there is no audio session.
     */
    public void startVOIP() {
        if (!m_conf.isValid()) {
            return;
        }

        m_bCallPhoneByMyself = false;

        AudioSession session = m_conf.getAudioSession();
        if (session != null) {
            if (m_phoneState == PhoneState.PhoneState_Connecting || m_phoneState == PhoneState.PhoneState_Connected) {
                stopPhone();
            }
            m_strPhoneCallNumber = "";
            session.startVoip();
        }
    }

    public void stopVOIP() {
        if (!m_conf.isValid()) {
            return;
        }

        AudioSession session = m_conf.getAudioSession();
        if (session != null) {
            session.stopVoip();
        }
    }

    /**
     * Only the ready edge matters: false leaves the state as it is, and true checks again whether
     * the call can enter Calling.
     */
    public void onAudioChannelReady(boolean bReady) {
        LogUtil.info(TAG, "onAudioChannelReady bReady = " + bReady);
        if (!bReady) {
            return;
        }

        checkCallSucceed();
    }

    /**
     * Reads the session property audioDataReady into a variant. Without an audio session it
     * reports false, so checkCallSucceed cannot reach Calling until the session exists.
     */
    public boolean isAudioChannelReady() {
        AudioSession session = m_conf.getAudioSession();
        if (session == null) {
            return false;
        }

        CGNetTangVariant variant = new CGNetTangVariant();
        session.getPropertyValue("audioDataReady", variant);
        boolean bIsAudioChannelReady = variant.getBoolVal();

        return bIsAudioChannelReady;
    }

    /**
     * Success test shared by several SDK events. In Calling it only makes sure the duration timer
     * runs, then returns true. From Init, StartCall, Waiting or ReConnecting it enters Calling
     * once audio is ready; a peer call also needs the peer present as a data user or its phone leg
     * connected, while a group call needs audio only. Every other state returns false.
     */
    private boolean checkCallSucceed() {
        if (getCallState() == CallState.CallState_Calling) {
            if (m_timerTask == null) {
                startCountDuration();
            }

            return true;
        }

        boolean bAudoChannelReady = isAudioChannelReady();

        boolean succeeded = false;
        if (getCallState() == CallState.CallState_Init || getCallState() == CallState.CallState_StartCall
                || getCallState() == CallState.CallState_Waiting || getCallState() == CallState.CallState_ReConnecting) {
            if (!isGroupChat()) {
                boolean bPeerPurePhoneCallSucceed = checkPeerPurePhoneCallSucceed();
                boolean bPeerCallSucceed = checkPeerCallSucceed();
                LogUtil.info(TAG, "checkCallSucceed isAudoChannelReady = " + bAudoChannelReady + ", bPeerCallSucceed = " +
                        bPeerCallSucceed + ", bPeerPurePhoneCallSucceed = " + bPeerPurePhoneCallSucceed);

                if (bAudoChannelReady && (bPeerCallSucceed || bPeerPurePhoneCallSucceed)) {
                    // Back from ReConnecting, the timer armed on the first connection was never
                    // stopped, so it is left alone and keeps the original start time; any other
                    // entry restarts the count at zero.
                    if (getCallState() != CallState.CallState_ReConnecting) {
                        startCountDuration();
                    }
                    changeCallState(CallState.CallState_Calling);
                    stopTimerWaitPeer();
                    // Sent only when the phone leg, not a data connection, satisfied the test.
                    if (bPeerPurePhoneCallSucceed && callBack != null) {
                        callBack.onCallPeerPhoneSucceeded();
                    }
                    succeeded = true;
                }
            } else if (bAudoChannelReady) {
                if (getCallState() != CallState.CallState_ReConnecting) {
                    startCountDuration();
                }
                changeCallState(CallState.CallState_Calling);
                stopTimerWaitPeer();
                succeeded = true;
            }
        }

        return succeeded;
    }

    /**
     * Finds a conference user named after the peer's bound phone number, and succeeds when its
     * audio status is 4, the same value updatePhoneState uses to mark this device's own leg
     * Connected.
     */
    public boolean checkPeerPurePhoneCallSucceed() {
        if (peerEntity == null || TextUtils.isEmpty(peerEntity.getBindPhoneNumber())) {
            return false;
        }

        if (!m_conf.isValid()) {
            return false;
        }

        IGNetTangUser user = m_conf.getUserByName(peerEntity.getBindPhoneNumber());
        if (user == null) {
            return false;
        }

        return user.getAudioStatus() == 4;
    }

    /**
     * Succeeds as soon as any conference user carries the peer's user id as its name, whatever
     * that user's audio state.
     */
    public boolean checkPeerCallSucceed() {
        if (peerEntity == null) {
            return false;
        }

        if (!m_conf.isValid()) {
            return false;
        }

        IGNetTangUser user = m_conf.getUserByName(peerEntity.getUserId());
        return user != null;
    }
    /**
     * Calls strPhoneNumber as this device's audio. It needs a valid conference and a non-zero
     * conference user id for this device. A leg already Connecting or Connected is hung up, which
     * clears the stored number, and the new number is stored afterwards. The dial then waits one
     * second after a hang-up and happens at once otherwise.
     */
    public void startPhone(final String strPhoneNumber) {
        if (m_conf == null || !m_conf.isValid() || 0 == getMySelfConfUserId()) {
            return;
        }

        m_bCallPhoneByMyself = true;

        AudioSession session = m_conf.getAudioSession();
        if (session != null) {
            boolean bDelay = false;
            if (m_phoneState == PhoneState.PhoneState_Connecting || m_phoneState == PhoneState.PhoneState_Connected) {
                stopPhone();
                bDelay = true;
            }
            m_strPhoneCallNumber = strPhoneNumber;

            if (bDelay) {
                m_handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startPhoneCall();
                    }
                }, ONE_SECOND);
            } else {
                startPhoneCall();
            }
        }
    }

    /**
     * Dials the stored number bound to this device's conference user id, and marks the leg
     * Connecting even without an audio session. updatePhoneState or onSessionErrorHandle moves it
     * on from there.
     */
    private void startPhoneCall() {
        PhoneCallNum mCallNum = new PhoneCallNum();
        mCallNum.setNUserID(getMyConfUserId());
        mCallNum.setSPhoneNum(m_strPhoneCallNumber);

        phoneCallNumArray mCallNumber = new phoneCallNumArray(1);
        mCallNumber.setitem(0, mCallNum);

        AudioSession session = m_conf.getAudioSession();
        if (session != null) {
            session.call(mCallNumber, 1);
        }

        m_phoneState = PhoneState.PhoneState_Connecting;
        LogUtil.info(TAG, "startPhone getDelegate() != null : " + (getDelegate() != null));
        if (getDelegate() != null) {
            getDelegate().onNewPhoneNumberCalled(m_strPhoneCallNumber);
        }
    }

    public String getPhoneCallNumber() {
        return m_strPhoneCallNumber;
    }

    /**
     * Hangs up only this device's own leg, and only when it is Connecting or Connected; the state
     * is set to Idle before the hang-up. An invalid conference returns before anything, leaving
     * both the state and the stored number unchanged.
     */
    public void stopPhone() {
        LogUtil.info(TAG, "stopPhone");

        if (m_conf == null || !m_conf.isValid()) {
            return;
        }

        if (m_phoneState != PhoneState.PhoneState_Idle && m_phoneState != PhoneState.PhoneState_Disconnect) {
            m_phoneState = PhoneState.PhoneState_Idle;

            AudioSession session = m_conf.getAudioSession();
            if (session != null) {
                long nMyConfUserId = getMyConfUserId();
                intArray nConfUserIDArray = new intArray(1);
                nConfUserIDArray.setitem(0, nMyConfUserId);
                session.hangUp(nConfUserIDArray, 1);
            }
        }

        m_strPhoneCallNumber = "";
    }

    /**
     * SDK callback for each user whose audio changes. For this device's user with a leg in
     * progress, updatePhoneState runs a second later and reads the status afresh. In pure-phone
     * mode, a user at status 4 gives its name to the peer as the bound number. A type 1 user named
     * after the peer's bound number triggers checkCallSucceed, and the user's row is refreshed
     * last with the user's phone number.
     */
    public void onAudioStatusChanged(IGNetTangUser user) {
        LogUtil.info(TAG, "onAudioStatusChanged");
        if (user == null) {
            return;
        }
        if (getMyConfUserId() == user.getUserID() &&
                (m_phoneState == PhoneState.PhoneState_Connecting || m_phoneState == PhoneState.PhoneState_Connected)) {
            m_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updatePhoneState();
                }
            }, ONE_SECOND);
        }
        if (isEnableCallPurePhone() && isCallPurePhone() && user.getAudioStatus() == 4) {
            peerEntity.setBindPhoneNumber(user.getUserName());
        }
        if (user.getUserType() == 1 && peerEntity != null && !TextUtils.isEmpty(peerEntity.getBindPhoneNumber()) && user.getUserName().equals(peerEntity.getBindPhoneNumber())) {
            checkCallSucceed();
        }
        onUserUpdate(getUserIdByTangUser(user), user.getPhoneNumber());
    }

    /**
     * Advances the outbound phone state from this device's conference user. Connecting becomes
     * Connected when the status reaches 4, and Connected becomes Disconnect once it falls below 4;
     * for example, status 2 while Connected reports Disconnect. Audio listeners are told before
     * these tests, on every run that finds the user.
     */
    private void updatePhoneState() {
        if (m_conf == null || !m_conf.isValid()) {
            return;
        }

        IGNetTangUser mySelfUser = m_conf.getUserByID(getMyConfUserId());
        if (mySelfUser == null) {
            return;
        }
        long nAudioStatus = mySelfUser.getAudioStatus();
        LogUtil.info(TAG, "audioStatus : " + nAudioStatus);

        if (mAudioStatusDelegates != null) {
            for (IAudioStatusDelegate delegate : mAudioStatusDelegates) {
                delegate.onAudioStatusChanged();
            }
        }

        if (m_phoneState == PhoneState.PhoneState_Connecting) {
            if (nAudioStatus == 4) {
                m_phoneState = PhoneState.PhoneState_Connected;

                if (callBackPrivate != null) {
                    getDelegatePrivate().onPhoneStateChanged(m_phoneState);
                    getDelegatePrivate().onPhoneCallResult(true);
                }
            }
        } else if (m_phoneState == PhoneState.PhoneState_Connected) {
            if (nAudioStatus < 4) {
                m_phoneState = PhoneState.PhoneState_Disconnect;

                if (callBackPrivate != null) {
                    getDelegatePrivate().onPhoneStateChanged(m_phoneState);
                }
            }
        }
    }

    /**
     * Mutes or unmutes only this device's conference user. An id of 0, meaning no conference user
     * matched, does nothing.
     */
    public void muteMySelf(boolean bMute) {
        if (m_conf == null || !m_conf.isValid()) {
            return;
        }

        long nMyConfUserId = getMyConfUserId();
        if (0 == nMyConfUserId) {
            return;
        }

        AudioSession session = m_conf.getAudioSession();
        if (session != null) {
            intArray nConfUserIDArray = new intArray(1);
            nConfUserIDArray.setitem(0, nMyConfUserId);

            if (bMute) {
                session.muteUser(nConfUserIDArray, 1);
            } else {
                session.unMuteUser(nConfUserIDArray, 1);
            }
        }
    }

    /**
     * Before a valid conference exists, the device audio route is switched directly and the change
     * reported at once. Inside a conference only the session is asked, and nothing is reported
     * here; onLoudSpeakerStatusChanged is the entry point for that report.
     */
    public void enableLoudSpeaker(boolean bEnable) {
        if (m_conf == null) {
            return;
        }

        if (!m_conf.isValid()) {
            enableDeviceLoudSpeaker(bEnable);
            onLoudSpeakerStatusChanged(bEnable);
            return;
        }

        AudioSession session = m_conf.getAudioSession();
        if (session != null) {
            if (bEnable) {
                session.enableLoudSpeaker();
            } else {
                session.disableLoudSpeaker();
            }
        }
    }

    /**
     * Mirrors enableLoudSpeaker: outside a conference it asks AudioManager, inside one it reads
     * the session property loudSpeakerStatus, and without an audio session it gives false.
     */
    public boolean isLoudSpeakerStatusOn() {
        boolean bLoudSpeakerStatusOn = false;

        if (!m_conf.isValid()) {
            return isEnableDeviceLoudSpeaker();
        }

        AudioSession session = m_conf.getAudioSession();
        if (session != null) {
            CGNetTangVariant variant = new CGNetTangVariant();
            session.getPropertyValue("loudSpeakerStatus", variant);
            bLoudSpeakerStatusOn = variant.getBoolVal();
        }

        return bLoudSpeakerStatusOn;
    }

    public void onLoudSpeakerStatusChanged(boolean bLoudspeakerStatus) {
        if (getDelegatePrivate() != null) {
            getDelegatePrivate().onLoudSpeakerStatusChanged(bLoudspeakerStatus);
        }
    }

    /**
     * Speaker on puts AudioManager in ringtone mode, and off puts it in in-communication mode; any
     * exception from the system service is printed and ignored. changeCallState turns it on for
     * everyone except an originator before sound 1 starts.
     */
    private void enableDeviceLoudSpeaker(boolean enable) {
        if (m_appContext == null) {
            return;
        }

        try {
            AudioManager audioManager = (AudioManager) (m_appContext.getSystemService(Context.AUDIO_SERVICE));
            if (audioManager == null) {
                return;
            }
            audioManager.setMode(enable ? AudioManager.MODE_RINGTONE : AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(enable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when no wired, Bluetooth SCO or A2DP output is active and the ringer mode is
     * silent or vibrate; every other case, or an exception, gives false.
     */
    private boolean isNoHeadsetAndMute() {
        try {
            AudioManager audioManager = (AudioManager) (m_appContext.getSystemService(Context.AUDIO_SERVICE));
            if (audioManager != null && !audioManager.isWiredHeadsetOn() && !audioManager.isBluetoothScoOn() && !audioManager.isBluetoothA2dpOn()) {
                int mode = audioManager.getRingerMode();
                if (mode != AudioManager.RINGER_MODE_NORMAL) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 外放声音输出是否已开启
     * */
    private boolean isEnableDeviceLoudSpeaker() {
        // Returns false without a context, without the audio service and on any exception, so
        // callers see the same result as for speaker off.
        if (m_appContext == null) {
            return false;
        }

        try {
            AudioManager audioManager = (AudioManager) (m_appContext.getSystemService(Context.AUDIO_SERVICE));
            if (audioManager != null) {
                return audioManager.isSpeakerphoneOn();
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds the list only on first use. Later changes go through getUserItemDataByUserId and the
     * methods that call it, and ClearData sets it back to null so the next call starts fresh.
     */
    public List<UserListItemData> getUserItemDataList() {
        if (userItemDataList == null) {
            userItemDataList = generateUserItemDataList();
        }

        return userItemDataList;
    }

    /**
     * Gets or refreshes one user's row. An existing row is merged again and dropped from the list
     * if the merge fails. A new row is added only when the merge succeeds and no row has a phone
     * number equal to the new user's name, so a phone user is not listed twice. For example, if a
     * row has phone number p1, a new id p1 builds a row that is returned but not added.
     */
    public UserListItemData getUserItemDataByUserId(String userId) {
        List<UserListItemData> userItemDataList = getUserItemDataList();
        UserListItemData userItemData = checkUserExistInUserItemDataList(userId, userItemDataList);
        if (userItemData == null) {
            boolean needAdd = true;
            userItemData = new UserListItemData();
            if (combineUserItemData(userId, userItemData)) {
                for (UserListItemData data: userItemDataList) {
                    if (data != null) {
                        if (data.getPhoneNumber().equals(userItemData.getUserEntity().getUserName())) {
                            needAdd = false;
                        }
                    }
                }
                if (needAdd) {
                    userItemDataList.add(userItemData);
                }
            }
        } else {
            if (!combineUserItemData(userId, userItemData)) {
                userItemDataList.remove(userItemData);
                userItemData = null;
            }
        }

        return userItemData;
    }

    /**
     * Linear search by conference user id; the first match wins and no match gives null.
     */
    UserListItemData getUserItemDataByConfUserId(long confUserId) {
        List<UserListItemData> userItemDataList = getUserItemDataList();
        if (userItemDataList == null) {
            return null;
        }

        UserListItemData userItemData = null;
        for (UserListItemData data: userItemDataList) {
            if (data != null) {
                if (data.getConfUserId() == confUserId) {
                    userItemData = data;
                    break;
                }
            }
        }

        return userItemData;
    }

    /**
     * True when any user other than this device is on VoIP.
     */
    public boolean haveVOIPItem() {
        boolean haveVOIPItem = false;
        List<UserListItemData> userItemDataList = getUserItemDataList();

        for(int i = 0; i < userItemDataList.size(); i++) {
            if(userItemDataList.get(i).getVoiceType() == VoiceType.VOIP) {
                if(!userItemDataList.get(i).isMySelf()) {
                    haveVOIPItem = true;
                    break;
                }
            }
        }

        return haveVOIPItem;
    }

    /**
     * Zero without a valid conference; otherwise the SDK's count, narrowed to int.
     */
    public int getConfUserCount() {
        if (m_conf == null || !m_conf.isValid()) {
            return 0;
        }

        return (int)m_conf.getUserCount();
    }

    /**
     * SDK callback when a conference user joins. It creates or refreshes the user's row, marks
     * type 0 as a data user and any other type as a phone user, opens the video if shared, and
     * runs checkCallSucceed again. When this device placed a phone call itself, binding its data
     * and phone users is posted so it runs after this callback.
     */
    public void onUserAdded(final String userId, long userType) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        UserListItemData userItemData = getUserItemDataByUserId(userId);
        if (userItemData == null) {
            return;
        }
        userItemData.setTangUserType(userType == 0 ? TangUserType.DATAUSER : TangUserType.PHONEUSER);
        if (userItemData.isVideoShared()) {
            onVideoItemAdded(userItemData.getConfUserId());
        }
        if (getDelegatePrivate() != null) {
            getDelegatePrivate().onUserListUpdated();
        }

        // Any valid conference with a user meets the count test, so in a running group call every
        // join vibrates for 100 ms and plays sound 3.
        if (getCallState() == CallState.CallState_Calling && isGroupChat() && getConfUserCount() >= 1) {
            VibratorUtil.Vibrate(m_appContext, 100);
            SoundUtil.getInstance().playSound(3, 0);
        }

        checkCallSucceed();

        if (m_bCallPhoneByMyself) {
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    bindPhoneUserAndDataUser(userId);
                }
            });
        }

        // For anyone other than this device, the whiteboard sessions are read half a second later,
        // so sessions opened in the meantime are included when annotation is re-enabled.
        if (!mySelfEntity.getUserId().equals(userId)) {
            m_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Object[] objKeys = WhiteboardManager.getInstance().getAllSession();
                    for (int i = 0; i < objKeys.length; i++) {
                        WhiteboardManager.WhiteboardSession whiteboardSession = WhiteboardManager.getInstance().getSession((Integer)objKeys[i]);
                        if (whiteboardSession != null && whiteboardSession.getEnable()) {
                            whiteboardSession.enableVideoAnnotation(TangSDKInstance.getInstance().getMySelfConfUserId(), true);
                        }
                    }
                }
            }, ONE_SECOND / 2);
        }
    }

    /**
     * Refreshes one row from the current profile and conference data and tells the UI; an empty or
     * unknown id does nothing.
     */
    public void onUserUpdate(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        UserListItemData userItemData = getUserItemDataByUserId(userId);
        if (userItemData == null) {
            return;
        }

        if (getDelegatePrivate() != null) {
            getDelegatePrivate().onUserListUpdated();
        }
    }

    /**
     * Like the one-argument form, but also syncs video: the row's shared flag opens or closes its
     * video item, and a non-empty phone number overwrites the stored one.
     */
    public void onUserUpdate(String userId, String phoneNumber) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        UserListItemData userItemData = getUserItemDataByUserId(userId);
        if (userItemData == null) {
            return;
        }

        if (userItemData.isVideoShared()) {
            onVideoItemAdded(userItemData.getConfUserId());
        } else {
            onVideoItemDeleted(userItemData.getConfUserId());
        }

        if (phoneNumber != null && !phoneNumber.equals("")) {
            userItemData.setPhoneNumber(phoneNumber);
        }

        if (getDelegatePrivate() != null) {
            getDelegatePrivate().onUserListUpdated();
        }
    }

    /**
     * In a peer call, when someone other than this device leaves and at most one conference user
     * remains, the call stops. This does not happen while the call is Ending or in pure-phone
     * mode. Otherwise the user stays listed but is marked Left, after their annotation, video and
     * speaking flag are removed.
     */
    public void onUserRemoved(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        if (!isGroupChat() && mySelfEntity != null
                && !userId.equals(mySelfEntity.getUserId()) && getCallState() != CallState.CallState_Ending
                && getConfUserCount() <= 1 && !m_bCallPurePhone) {
            LogUtil.info(TAG, "onUserRemoved stopCall getConfUserCount = " + getConfUserCount());
            stopCall();

            // stopCall reaches Ended at once only when endConf fails or no valid conference
            // exists. Otherwise the 2-second wait timer finishes the call through onConfLeft,
            // which sends the report.
            if (getCallState() == CallState.CallState_Ended) {
                notifyFinishCall(0);
            }
        } else {
            List<UserListItemData> userItemDataList = getUserItemDataList();
            UserListItemData userItemDataToRemove = checkUserExistInUserItemDataList(userId, userItemDataList);
            if (userItemDataToRemove != null) {
                onUserAnnotationRemoved(userId);
                if (userItemDataToRemove.isVideoShared()) {
                    onVideoItemDeleted(userItemDataToRemove.getConfUserId());
                }
                onIsSpeakingChanged(userItemDataToRemove.getUserID(), false);
                userItemDataToRemove.getUserEntity().setUserStatus(UserStatus.UserStatus_Left);
                if (getDelegatePrivate() != null) {
                    getDelegatePrivate().onUserListUpdated();
                }
            }
        }
    }

    /**
     * Turns video annotation off for the leaving user's conference id on every whiteboard session;
     * users without a row are ignored.
     */
    public void onUserAnnotationRemoved(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        List<UserListItemData> userItemDataList = getUserItemDataList();
        UserListItemData userItemDataToRemove = checkUserExistInUserItemDataList(userId, userItemDataList);
        if (userItemDataToRemove != null) {
            Object[] objKeys = WhiteboardManager.getInstance().getAllSession();
            for (int i = 0; i < objKeys.length; i++) {
                WhiteboardManager.WhiteboardSession whiteboardSession = WhiteboardManager.getInstance().getSession((Integer)objKeys[i]);
                if (whiteboardSession != null) {
                    whiteboardSession.enableVideoAnnotation(userItemDataToRemove.getConfUserId(), false);
                }
            }
        }
    }

    /**
     * Sets the row's flag, then keeps speakingUserItemDataList in step: a speaking user not yet
     * listed is appended, and a listed user who stopped is removed. The UI gets the joined names
     * only on an actual add or remove, so a repeated state sends nothing. The list is created
     * first if needed, so the search below has something to walk.
     */
    public void onIsSpeakingChanged(String userId, boolean isSpeaking) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        if (speakingUserItemDataList == null) {
            speakingUserItemDataList = new ArrayList<>();
        }

        UserListItemData userItemData = getUserItemDataByUserId(userId);
        if (userItemData != null) {
            userItemData.setSpeaking(isSpeaking);

            if (getDelegatePrivate() != null) {
                getDelegatePrivate().onUserListUpdated();
            }
        }

        boolean isAddedorRemoved = true;
        UserListItemData userItemDataToRemove = null;
        for (UserListItemData data: speakingUserItemDataList) {
            if (data != null ) {
                if (data.getUserEntity().getUserId().equals(userId)) {
                    userItemDataToRemove = data;
                    break;
                }
            }
        }

        if (userItemDataToRemove != null) {
            if (!isSpeaking) {
                speakingUserItemDataList.remove(userItemDataToRemove);
            } else {
                isAddedorRemoved = false;
            }
        } else {
            // A user with no row cannot be added, so isSpeaking true for an unknown id changes
            // nothing and sends nothing.
            if (isSpeaking && userItemData != null) {
                speakingUserItemDataList.add(userItemData);
            } else {
                isAddedorRemoved = false;
            }
        }

        if (getDelegatePrivate() != null && isAddedorRemoved) {
            getDelegatePrivate().onIsSpeakingChanged(getSpeakingUserNames());
        }
    }

    /**
     * Joins the names of speaking rows with single spaces in list order; for example, rows named A
     * and B give "A B". An empty user list resets the speaking list to null, and a null speaking
     * list is rebuilt from the rows' flags. Without a valid conference it returns an empty string.
     */
    public String getSpeakingUserNames() {
        String namesToReturn = "";
        if (!m_conf.isValid()) {
            return "";
        }

        List<UserListItemData> userItemDataList = getUserItemDataList();
        if (userItemDataList == null || userItemDataList.size() == 0) {
            speakingUserItemDataList = null;
            return "";
        }

        if (speakingUserItemDataList == null) {
            speakingUserItemDataList = new ArrayList<>();
            for (UserListItemData data: userItemDataList) {
                if (data != null ) {
                    if (data.isSpeaking()) {
                        speakingUserItemDataList.add(data);
                    }
                }
            }
        }

        boolean first = true;
        for (UserListItemData data: speakingUserItemDataList) {
            if (data == null)
                continue;

            if (first) {
                namesToReturn = data.getUserEntity().getUserName();
                first = false;
            } else {
                namesToReturn += " ";
                namesToReturn += data.getUserEntity().getUserName();
            }
        }

        return namesToReturn;
    }

    public long getElapsedCallingTime() {
        return m_elapsedCallingTime;
    }

    /**
     * Returns the live list, not a copy; onVideoItemAdded, onVideoItemDeleted and
     * videoShowVideoItem add and remove items on it directly. Null means there is no valid
     * conference or no users.
     */
    public List<UserListItemData> getVideoInstanceListData() {
        if (!m_conf.isValid()) {
            return null;
        }

        List<UserListItemData> userItemDataList = getUserItemDataList();
        if (userItemDataList == null || userItemDataList.size() == 0) {
            videoUserItemDataList = null;
            return null;
        }

        if (videoUserItemDataList == null) {
            videoUserItemDataList = new ArrayList<>();
            for (UserListItemData data: userItemDataList) {
                if (data != null ) {
                    if (data.isVideoShared()) {
                        videoUserItemDataList.add(data);
                    }
                }
            }
        }

        return videoUserItemDataList;
    }

    /**
     * Finds a user's item in the live video list; null when it is absent or when no list exists.
     */
    public UserListItemData getVideoInstanceListItemData(String userId) {
        List<UserListItemData> videoInstanceListData = getVideoInstanceListData();
        if (videoInstanceListData == null) {
            return null;
        }

        UserListItemData videoInstanceListItemData = null;
        for (UserListItemData data: videoInstanceListData) {
            if (data != null) {
                if (data.getUserEntity().getUserId().equals(userId)) {
                    videoInstanceListItemData = data;
                    break;
                }
            }
        }

        return videoInstanceListItemData;
    }

    public long getVideoGroupIdByUserId(long confUserId) {
        return getVideoGroupId(confUserId);
    }

    /**
     * Viewing or re-rendering a remote user needs this entry first, since without it
     * getVideoGroupId gives 0 and videoStartView starts nothing.
     */
    public void onVideoGroupIdAdded(long confUserId, long groupId) {
        groupIdList.put(confUserId, groupId);
    }

    /**
     * Marks a user's video as shared. An item already in the video list is only flagged again.
     * Otherwise the user's row is flagged and appended to the video list, which counts as new. The
     * UI hears about a new item, or about a known one when nothing is on screen yet; a conference
     * id without a row does nothing.
     */
    public void onVideoItemAdded(long confUserId) {
        List<UserListItemData> userItemDataList = getUserItemDataList();
        List<UserListItemData> videoInstanceListData = getVideoInstanceListData();
        if (userItemDataList == null || videoInstanceListData == null) {
            return;
        }

        boolean notifyVideoItemAdd = false;
        UserListItemData userItemDataToOpen = null;
        for (UserListItemData data : videoInstanceListData) {
            if (data != null) {
                if (data.getConfUserId() == confUserId) {
                    data.setIsVideoShared(true);
                    userItemDataToOpen = data;
                    break;
                }
            }
        }

        if (userItemDataToOpen == null) {
            for (UserListItemData data : userItemDataList) {
                if (data != null) {
                    if (data.getConfUserId() == confUserId) {
                        data.setIsVideoShared(true);
                        videoInstanceListData.add(data);
                        userItemDataToOpen = data;
                        notifyVideoItemAdd = true;
                        break;
                    }
                }
            }
        }

        if (userItemDataToOpen != null && getDelegatePrivate() != null
                && (notifyVideoItemAdd || !getDelegatePrivate().isAnyVideoShowing())) {
            notifyVideoItemAdded(userItemDataToOpen);
        }
    }

    /**
     * Tells the UI first, then, only in an opened switching call, chooses what to show. For
     * another user's video, nothing changes if a third user is already on a surface. If not, and
     * this device's preview is up, the new stream is added beside it when annotation holds the
     * preview, or else the new stream and then the preview are shown again. With no preview, only
     * the new stream is shown. This device's own video is shown only while it is flagged shared.
     */
    private void notifyVideoItemAdded(UserListItemData userItemDataToOpen) {
        if (getDelegatePrivate() == null) {
            return;
        }
        getDelegatePrivate().onVideoItemAdded(userItemDataToOpen.getUserEntity().getUserId(), userItemDataToOpen.getConfUserId());

        String userIdOpened = userItemDataToOpen.getUserEntity().getUserId();

        if (m_videoCallOpened && m_bNeedSwitchVideo == true) {
            if (!mySelfEntity.getUserId().equals(userIdOpened)) {
                List<UserListItemData> videoInstanceListData = getVideoInstanceListData();
                if (videoInstanceListData == null || videoInstanceListData.isEmpty()) {
                    return;
                }

                UserListItemData userItemDataOtherShowed = null;
                UserListItemData userItemDataMySelfShowed = null;
                for (UserListItemData data : videoInstanceListData) {
                    if (data == null) {
                        continue;
                    }

                    String userId = data.getUserEntity().getUserId();
                    if (mySelfEntity.getUserId().equals(userId)) {
                        userItemDataMySelfShowed = data;
                    } else if (userItemDataOtherShowed == null && !userId.equals(userIdOpened) && data.getVideoSurface() != null) {
                        userItemDataOtherShowed = data;
                    }

                    if (userItemDataMySelfShowed != null && userItemDataOtherShowed != null) {
                        break;
                    }
                }

                if (userItemDataOtherShowed == null) {
                    if (userItemDataMySelfShowed != null && userItemDataMySelfShowed.getVideoSurface() != null) {
                        if (getDelegatePrivate().onVideoAnnotationEnable(userItemDataMySelfShowed.getUserEntity().getUserId())) {
                            videoAddVideoItem(userItemDataToOpen.getUserEntity().getUserId());
                        } else {
                            videoShowVideoItem(userItemDataToOpen.getUserEntity().getUserId());
                            videoShowVideoItem(userItemDataMySelfShowed.getUserEntity().getUserId());
                        }
                    } else {
                        videoShowVideoItem(userItemDataToOpen.getUserEntity().getUserId());
                    }
                }
            } else {
                if (userItemDataToOpen.isVideoShared()) {
                    videoShowVideoItem(userItemDataToOpen);
                }
            }
        }
    }

    /**
     * Afterwards this user's remote view and render calls get group 0.
     */
    public void onVideoGroupIdDeleted(long confUserId) {
        groupIdList.remove(confUserId);
    }

    /**
     * Stops annotation for the user first, then clears the shared flag, removes the item from the
     * live video list, and lets notifyVideoItemDeleted rearrange the surfaces; an unknown id does
     * nothing.
     */
    public void onVideoItemDeleted(long confUserId) {
        List<UserListItemData> videoInstanceListData = getVideoInstanceListData();
        if (videoInstanceListData == null) {
            return;
        }

        UserListItemData userItemDataToClose = null;
        for (UserListItemData data : videoInstanceListData) {
            if (data != null) {
                if (data.getConfUserId() == confUserId) {
                    userItemDataToClose = data;
                    break;
                }
            }
        }

        if (userItemDataToClose != null) {
            onVideoAnnotationItemDeleted(confUserId);

            userItemDataToClose.setIsVideoShared(false);
            videoInstanceListData.remove(userItemDataToClose);
            LogUtil.info(TAG, "call notifyVideoITemDeleted");
            notifyVideoItemDeleted(userItemDataToClose);
        }
    }

    /**
     * Tells the UI first, then acts only in an opened switching call. When this device stops, its
     * surface is released, and the video call closes if nothing else is on screen. When a remote
     * user on screen stops, the first other remote user without a surface takes its place. With no
     * such user, this device's preview is shown again unless annotation holds it, and without a
     * shared preview the video call closes.
     */
    private void notifyVideoItemDeleted(UserListItemData userItemDataToClose) {
        if (getDelegatePrivate() == null) {
            return;
        }

        LogUtil.info(TAG, "call getDelegatePrivate().onVideoItemDeleted");
        getDelegatePrivate().onVideoItemDeleted(userItemDataToClose.getUserEntity().getUserId(), userItemDataToClose.getConfUserId());

        if (m_videoCallOpened && m_bNeedSwitchVideo == true) {
            if (mySelfEntity.getUserId().equals(userItemDataToClose.getUserEntity().getUserId())) {
                if (userItemDataToClose.getVideoSurface() != null) {
                    videoHideVideoItem(userItemDataToClose, false);
                }
                if (getShowedVideoItemCount() == 0) {
                    closeVideoCall();
                }
            } else {
                if (userItemDataToClose.getVideoSurface() != null) {
                    List<UserListItemData> videoInstanceListData = getVideoInstanceListData();
                    if (videoInstanceListData == null) {
                        return;
                    }

                    UserListItemData userItemDataOtherShowed = null;
                    UserListItemData userItemDataMySelfShowed = null;
                    for (UserListItemData data : videoInstanceListData) {
                        if (data == null) {
                            continue;
                        }

                        String userId = data.getUserEntity().getUserId();
                        if (userId.equals(mySelfEntity.getUserId())) {
                            userItemDataMySelfShowed = data;
                        } else if (userItemDataOtherShowed == null
                                && !userId.equals(userItemDataToClose.getUserEntity().getUserId())
                                && data.getVideoSurface() == null) {
                            userItemDataOtherShowed = data;
                        }

                        if (userItemDataMySelfShowed != null && userItemDataOtherShowed != null) {
                            break;
                        }
                    }

                    boolean bCloseWholeVideoBar = false;
                    if (userItemDataOtherShowed == null) {
                        videoHideVideoItem(userItemDataToClose, false);
                        if (userItemDataMySelfShowed != null && userItemDataMySelfShowed.isVideoShared()) {
                            if (getDelegatePrivate() != null
                                    && !getDelegatePrivate().onVideoAnnotationEnable(userItemDataMySelfShowed.getUserEntity().getUserId())) {
                                videoShowVideoItem(userItemDataMySelfShowed);
                            }
                        } else {
                            bCloseWholeVideoBar = true;
                        }
                    } else {
                        videoHideVideoItem(userItemDataToClose, false);
                        videoShowVideoItem(userItemDataOtherShowed);
                    }

                    if (bCloseWholeVideoBar) {
                        closeVideoCall();
                    }
                }
            }
        }
    }

    /**
     * Forwards to the UI 100 ms later. The delegate is read again when the task runs, and an id
     * not in the video list sends nothing.
     */
    public void onVideoItemShowed(long confUserId) {
        List<UserListItemData> videoInstanceListData = getVideoInstanceListData();
        if (videoInstanceListData == null) {
            return;
        }

        UserListItemData userItemData = null;
        for (UserListItemData data : videoInstanceListData) {
            if (data != null) {
                if (data.getConfUserId() == confUserId) {
                    userItemData = data;
                    break;
                }
            }
        }

        if (userItemData != null) {

            final String userId = userItemData.getUserEntity().getUserId();
            m_handler.postDelayed(new Runnable() {
                public void run() {
                    if (getDelegatePrivate() != null) {
                        getDelegatePrivate().onVideoItemShowed(userId, confUserId);
                    }
                }
            }, 100);
        }
    }

    /**
     * Forwarded at once, and only for users in the video list.
     */
    public void onVideoFaceChanged(long confUserId) {
        List<UserListItemData> videoInstanceListData = getVideoInstanceListData();
        if (videoInstanceListData == null) {
            return;
        }

        UserListItemData userItemData = null;
        for (UserListItemData data : videoInstanceListData) {
            if (data != null) {
                if (data.getConfUserId() == confUserId) {
                    userItemData = data;
                    break;
                }
            }
        }

        if (userItemData != null) {
            if (getDelegatePrivate() != null) {
                final String userId = userItemData.getUserEntity().getUserId();
                getDelegatePrivate().onVideoFaceChanged(userId, confUserId);
            }
        }
    }

    /**
     * Finds the whiteboard session through getSessionByMagicNumber with the given id, and turns
     * annotation off for this device's own conference user, not for the given id.
     */
    public void onVideoAnnotationResetUserNum(long confUserId) {
        WhiteboardManager.WhiteboardSession whiteboardSession = WhiteboardManager.getInstance().getSessionByMagicNumber(confUserId);
        if (whiteboardSession != null) {
            LogUtil.info(TAG, "onVideoAnnotationResetUserNum");
            whiteboardSession.enableVideoAnnotation(TangSDKInstance.getInstance().getMySelfConfUserId(), false);
        }
    }

    /**
     * Tells the UI to drop annotation for a video user. If that user carried the saved annotation,
     * the float-view and annotation flags are cleared too, so restoreNeedShowVideo will not bring
     * it back.
     */
    public void onVideoAnnotationItemDeleted(long confUserId) {
        List<UserListItemData> videoInstanceListData = getVideoInstanceListData();
        if (videoInstanceListData == null) {
            return;
        }

        UserListItemData userItemData = null;
        for (UserListItemData data : videoInstanceListData) {
            if (data != null) {
                if (data.getConfUserId() == confUserId) {
                    userItemData = data;
                    break;
                }
            }
        }

        if (userItemData != null) {
            LogUtil.info(TAG, "call onVideoAnnotationItemDeleted");
            if (getDelegatePrivate() == null) {
                return;
            }

            LogUtil.info(TAG, "call getDelegatePrivate().onVideoAnnotationItemDeleted");
            getDelegatePrivate().onVideoAnnotationItemDeleted(userItemData.getUserEntity().getUserId(), userItemData.getConfUserId());

            if (confUserId == m_annotationVideoConfUserId) {
                m_bLoadFromFloatView = false;
                m_bNeedEnableAnnotation = false;
                m_annotationVideoConfUserId = 0;
            }
        }
    }

    /**
     * Only sets the flag; surfaces are attached separately by videoShowVideoItem or
     * videoAddVideoItem.
     */
    public void openVideoCall() {
        m_videoCallOpened = true;
    }

    public boolean isVideoCallOpened() {
        return m_videoCallOpened;
    }

    /**
     * Returns at once when already closed. Otherwise every surface is released with UI detach
     * notices before the flag drops and onVideoCallClosed is sent.
     */
    public void closeVideoCall() {
        if (m_videoCallOpened == false) {
            return;
        }

        closeAllVideo(true);
        m_videoCallOpened = false;

        if (getDelegatePrivate() != null) {
            getDelegatePrivate().onVideoCallClosed();
        }
    }

    /**
     * For each item on a surface, this device's preview stops and its share stops, while a remote
     * item's view stops. The UI gets a detach notice only when bNeedNotify is set. The list is
     * then emptied, so items stay flagged shared but are not listed again until onVideoItemAdded
     * adds them.
     */
    private void closeAllVideo(boolean bNeedNotify) {
        if (videoUserItemDataList == null) {
            return;
        }

        for (UserListItemData data: videoUserItemDataList) {
            if (data != null) {
                if (data.getVideoSurface() != null) {
                    if (mySelfEntity.getUserId().equals(data.getUserEntity().getUserId())) {
                        videoStopPreview();
                        if (bNeedNotify == true && callBackPrivate != null) {
                            getDelegatePrivate().onVideoItemDetachSurface(data.getUserEntity().getUserId(), data.getConfUserId(), data.getVideoSurface());
                        }
                        videoStopShare(data.getConfUserId());
                    } else {
                        videoStopView(data.getConfUserId());
                        if (bNeedNotify == true && callBackPrivate != null) {
                            getDelegatePrivate().onVideoItemDetachSurface(data.getUserEntity().getUserId(), data.getConfUserId(), data.getVideoSurface());
                        }
                    }
                    data.setVideoSurface(null);
                }
            }
        }

        videoUserItemDataList.clear();
    }

    /**
     * Attaches a surface for a user already in the video list; an unknown id or a missing list
     * does nothing.
     */
    public void videoAddVideoItem(String userId) {
        if (mySelfEntity == null || TextUtils.isEmpty(userId)) {
            return;
        }
        List<UserListItemData> videoInstanceListData = getVideoInstanceListData();
        if (videoInstanceListData == null || videoInstanceListData.isEmpty()) {
            return;
        }
        UserListItemData userItemData = null;
        for (UserListItemData data: videoInstanceListData) {
            if (data != null) {
                if (userId.equals(data.getUserEntity().getUserId())) {
                    userItemData = data;
                    break;
                }
            }
        }

        if (userItemData != null) {
            videoAddVideoItem(userItemData);
        }
    }

    /**
     * Attaches only when the item has no surface yet: the UI supplies one and the remote view
     * starts on it, while a null surface leaves the item untouched. Unlike videoShowVideoItem, it
     * never detaches anything.
     */
    private void videoAddVideoItem(UserListItemData userItemData) {
        if (userItemData == null) {
            return;
        }

        if (callBackPrivate == null) {
            return;
        }

        String userId = userItemData.getUserEntity().getUserId();
        long confUserId = userItemData.getConfUserId();

        if (userItemData.getVideoSurface() == null) {
            Object surface = getDelegatePrivate().onVideoItemAttachSurface(userId, confUserId);
            if (surface != null) {
                videoStartView(userItemData.getConfUserId(), surface);
                userItemData.setVideoSurface(surface);
            }
        }
    }

    /**
     * Shows a user's video. When this device is not yet in the video list, it starts from scratch:
     * the UI gives a surface, preview starts, sharing is posted, and the row joins the list
     * flagged shared with its render reset. A listed user goes through the private overload.
     */
    public void videoShowVideoItem(String userId) {
        if (mySelfEntity == null) {
            return;
        }

        if (callBackPrivate == null) {
            return;
        }

        List<UserListItemData> videoInstanceListData = getVideoInstanceListData();
        UserListItemData userItemData = null;
        if (videoInstanceListData != null && !videoInstanceListData.isEmpty()) {
            for (UserListItemData data : videoInstanceListData) {
                if (data != null) {
                    if (data.getUserEntity().getUserId().equals(userId)) {
                        userItemData = data;
                        break;
                    }
                }
            }
        }

        if (userItemData == null && mySelfEntity.getUserId().equals(userId)) {
            List<UserListItemData> userItemDataList = getUserItemDataList();
            UserListItemData targitUserItemdata = checkUserExistInUserItemDataList(userId, userItemDataList);
            if (targitUserItemdata != null) {
                Object surface = getDelegatePrivate().onVideoItemAttachSurface(userId, targitUserItemdata.getConfUserId());
                if (surface == null) {
                    return;
                }
                videoStartPreview(surface);
                final long confUserId = targitUserItemdata.getConfUserId();
                // Sharing runs on a later main-loop turn, after the preview has started and the
                // row has been listed; lastAttachVideoTime is stamped there.
                m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        videoStartShare(confUserId);
                        lastAttachVideoTime = System.currentTimeMillis();
                    }
                });
                if (videoInstanceListData != null) {
                    videoInstanceListData.add(targitUserItemdata);
                }
                targitUserItemdata.setVideoSurface(surface);
                targitUserItemdata.setIsVideoShared(true);
                videoResetRender(confUserId, surface);
            }
        } else if (userItemData != null) {
            videoShowVideoItem(userItemData);
        }
    }

    /**
     * Moves a user's video onto a fresh surface from the UI. For this device, an existing surface
     * is detached and preview restarts on the new one, sharing starts only if nothing was on
     * screen before, and the local render is reset. For a remote user, an existing view is stopped
     * and detached, then the view restarts on the new surface.
     */
    private void videoShowVideoItem(final UserListItemData userItemData) {
        if (userItemData == null) {
            return;
        }

        if (callBackPrivate == null) {
            return;
        }

        Object surfaceToReset = null;
        boolean thisSessionPublishedVideo = false;
        if (userItemData.getVideoSurface() != null) {
            thisSessionPublishedVideo = true;
        }

        String userId = userItemData.getUserEntity().getUserId();
        long confUserId = userItemData.getConfUserId();

        boolean isVideoItemPreviewing = false;
        if (mySelfEntity.getUserId().equals(userId)) {
            isVideoItemPreviewing = true;

            if (thisSessionPublishedVideo == true) {
                videoStopPreview();
                getDelegatePrivate().onVideoItemDetachSurface(userId, confUserId, userItemData.getVideoSurface());
                userItemData.setVideoSurface(null);
            }

            Object surface = getDelegatePrivate().onVideoItemAttachSurface(userId, confUserId);
            if (surface != null) {
                videoStartPreview(surface);
                userItemData.setVideoSurface(surface);
                surfaceToReset = surface;

                if (thisSessionPublishedVideo == false) {
                    m_handler.post(new Runnable() {
                        @Override
                        public void run() {
                            videoStartShare(userItemData.getConfUserId());
                            lastAttachVideoTime = System.currentTimeMillis();
                        }
                    });
                }
            }
        } else {
            if (thisSessionPublishedVideo == true) {
                videoStopView(userItemData.getConfUserId());
                getDelegatePrivate().onVideoItemDetachSurface(userItemData.getUserEntity().getUserId(), confUserId, userItemData.getVideoSurface());
            }

            Object surface = getDelegatePrivate().onVideoItemAttachSurface(userId, confUserId);
            if (surface != null) {
                userItemData.setVideoSurface(surface);

                // When replacing a surface, startView is deferred to a later main-loop turn after
                // stopView, and it reads the surface stored on the item at that time.
                if (thisSessionPublishedVideo == true) {
                    m_handler.post(new Runnable() {
                        @Override
                        public void run() {
                            videoStartView(userItemData.getConfUserId(), userItemData.getVideoSurface());
                        }
                    });
                } else {
                    videoStartView(userItemData.getConfUserId(), surface);
                }
            }
        }

        if (isVideoItemPreviewing) {
            videoResetRender(confUserId, surfaceToReset);
        }
    }

    /**
     * Searches the full user list, not only the video list, and hides the first match; bNeedNotify
     * also stops sharing.
     */
    public void videoHideVideoItem(String userId, boolean bNeedNotify) {
        List<UserListItemData> userItemDataList = getUserItemDataList();
        if (userItemDataList == null || userItemDataList.isEmpty()) {
            return;
        }

        UserListItemData userItemDataToHide = null;
        for (UserListItemData data : userItemDataList) {
            if (data != null) {
                if (data.getUserEntity().getUserId().equals(userId)) {
                    userItemDataToHide = data;
                    videoHideVideoItem(userItemDataToHide, bNeedNotify);
                    break;
                }
            }
        }
    }

    /**
     * With a surface, preview or the remote view stops, the UI detaches the surface and the item
     * forgets it. Sharing for the item's conference id stops only when bNeedNotify is true, with
     * or without a surface, so hiding this device with false keeps it publishing while off screen.
     */
    private void videoHideVideoItem(UserListItemData userItemData, boolean bNeedNotify) {
        if (userItemData == null) {
            return;
        }

        long confUserId = userItemData.getConfUserId();
        if (userItemData.getVideoSurface() != null && callBackPrivate != null) {
            if (mySelfEntity.getUserId().equals(userItemData.getUserEntity().getUserId())) {
                videoStopPreview();
                getDelegatePrivate().onVideoItemDetachSurface(userItemData.getUserEntity().getUserId(), confUserId, userItemData.getVideoSurface());

                if (bNeedNotify) {
                    videoStopShare(userItemData.getConfUserId());
                }
            } else {
                videoStopView(userItemData.getConfUserId());
                getDelegatePrivate().onVideoItemDetachSurface(userItemData.getUserEntity().getUserId(), confUserId, userItemData.getVideoSurface());
            }

            userItemData.setVideoSurface(null);
        } else {
            if (bNeedNotify) {
                videoStopShare(confUserId);
            }
        }
    }

    /**
     * Moves a listed user's rendering onto a surface the caller already owns and stores it on the
     * item; no attach request goes to the UI.
     */
    public void videoItemResetRender(String userId, Object surface) {
        if (TextUtils.isEmpty(userId) || surface == null) {
            return;
        }

        List<UserListItemData> videoInstanceListData = getVideoInstanceListData();
        if (videoInstanceListData == null || videoInstanceListData.isEmpty()) {
            return;
        }

        for (UserListItemData data : videoInstanceListData) {
            if (data != null) {
                if (userId.equals(data.getUserEntity().getUserId())) {
                    long confUserId = data.getConfUserId();
                    videoResetRender(confUserId, surface);
                    data.setVideoSurface(surface);
                    break;
                }
            }
        }
    }

    /**
     * Counts items in the video list that hold a surface; items that are shared but hidden are not
     * counted.
     */
    public int getShowedVideoItemCount() {
        List<UserListItemData> videoInstanceListData = getVideoInstanceListData();
        if (videoInstanceListData == null || videoInstanceListData.isEmpty()) {
            return 0;
        }

        int showedVideoItemCount = 0;
        for (UserListItemData data : videoInstanceListData) {
            if (data != null) {
                if (data.getVideoSurface() != null) {
                    showedVideoItemCount++;
                }
            }
        }

        return showedVideoItemCount;
    }

    /**
     * Before minimizing, remembers one video to bring back and releases every surface. The first
     * remote item on screen is chosen, and the other remote items are hidden. This device's item
     * is hidden too and noted in currentShowingVideoMySelf. Annotation state is read from the UI
     * unless this screen was loaded from the float view. Every hide passes false, so local sharing
     * continues.
     */
    public void saveShowingVideo() {
        currentShowingVideoUserId = "";
        currentShowingVideoMySelf = false;

        if (!isVideoCallOpened() || getShowedVideoItemCount() == 0) {
            return;
        }

        if (getDelegatePrivate() != null && !m_bLoadFromFloatView) {
            m_bNeedEnableAnnotation = getDelegatePrivate().isVideoHasAnnotation();
        }

        List<UserListItemData> videoInstanceListData = getVideoInstanceListData();
        UserListItemData userItemDataMySelfShowed = null;
        UserListItemData userItemDataShowed = null;
        if (videoInstanceListData != null && !videoInstanceListData.isEmpty()) {
            for (UserListItemData data : videoInstanceListData) {
                if (data == null) {
                    continue;
                }

                // This device's item is set aside even when it holds no surface, so it is
                // remembered whenever it is in the video list.
                if (data.isMySelf()) {
                    userItemDataMySelfShowed = data;
                    continue;
                }
                if (data.getVideoSurface() == null) {
                    continue;
                }

                if (userItemDataShowed == null) {
                    userItemDataShowed = data;
                } else {
                    videoHideVideoItem(data, false);
                }
            }
        }

        if (userItemDataShowed != null) {
            if (userItemDataMySelfShowed != null) {
                if (userItemDataMySelfShowed.getVideoSurface() != null) {
                    videoHideVideoItem(userItemDataMySelfShowed, false);
                }
                currentShowingVideoMySelf = true;
            }

            videoHideVideoItem(userItemDataShowed, false);
            currentShowingVideoUserId = userItemDataShowed.getUserEntity().getUserId();
            currentShowingVideoConfUserId = userItemDataShowed.getConfUserId();
        } else if (userItemDataMySelfShowed != null) {
            if (userItemDataMySelfShowed.getVideoSurface() != null) {
                videoHideVideoItem(userItemDataMySelfShowed, false);
            }
            currentShowingVideoUserId = userItemDataMySelfShowed.getUserEntity().getUserId();
            currentShowingVideoConfUserId = userItemDataMySelfShowed.getConfUserId();
            currentShowingVideoMySelf = true;
        }

        if (getDelegatePrivate() != null) {
            getDelegatePrivate().onMinimizeVideo();
        }
    }

    public boolean haveVideoNeedRestore() {
        return currentShowingVideoUserId.length() != 0;
    }

    public String getCurrentShowingVideoUserId() {
        return currentShowingVideoUserId;
    }

    public long getCurrentShowingVideoConfUserId() {
        return currentShowingVideoConfUserId;
    }

    public boolean getCurrentShowingVideoMySelf() {
        return currentShowingVideoMySelf;
    }

    public void setEnableAnnotation(boolean enable) {
        m_bNeedEnableAnnotation = enable;
    }

    public boolean getEnableAnnotation() {
        return m_bNeedEnableAnnotation;
    }

    public void setLoadFromFloatView(boolean bLoadFromFloatView) {
        m_bLoadFromFloatView = bLoadFromFloatView;
    }

    public boolean getLoadFromFloatView() {
        return m_bLoadFromFloatView;
    }

    public void setAnnotationVideoConfUserId(long id) {
        m_annotationVideoConfUserId = id;
    }

    public long getAnnotationVideoConfUserId(){
        return m_annotationVideoConfUserId;
    }

    /**
     * Undoes saveShowingVideo when the call screen returns, and always ends by clearing the saved
     * id, the self flag and the float-view flag. A group call asking for no switching only brings
     * back annotation. With nothing saved, the annotation state is dropped too. Otherwise a group
     * call shows the saved user or this device's preview again. A peer call shows the saved remote
     * user again, and also this device's preview when the saved id is its own or the self flag
     * came with a float-view load.
     */
    public void restoreNeedShowVideo(boolean bNeedSwitchVideo) {
        this.m_bNeedSwitchVideo = bNeedSwitchVideo;

        if (!bNeedSwitchVideo && isGroupChat()) {
            if (haveVideoNeedRestore()) {
                // Annotation comes back only when the float view brought it and the annotated user
                // is still in the video list; both flags are cleared either way.
                if (m_bLoadFromFloatView && m_bNeedEnableAnnotation) {
                    List<UserListItemData> videoInstanceListData = getVideoInstanceListData();
                    for (UserListItemData data : videoInstanceListData) {
                        if (data != null) {
                            if (data.getConfUserId() == m_annotationVideoConfUserId) {
                                if (getDelegatePrivate() != null) {
                                    getDelegatePrivate().onRestoreAnnotationVideo(m_annotationVideoConfUserId);
                                }

                                break;
                            }
                        }
                    }

                    m_bNeedEnableAnnotation = false;
                    m_annotationVideoConfUserId = 0;
                }
            }
            currentShowingVideoUserId = "";
            currentShowingVideoMySelf = false;
            m_bLoadFromFloatView = false;
            return;
        }

        if (!haveVideoNeedRestore()) {
            currentShowingVideoUserId = "";
            currentShowingVideoMySelf = false;
            m_bLoadFromFloatView = false;
            m_bNeedEnableAnnotation = false;
            m_annotationVideoConfUserId = 0;
            return;
        }

        if (isGroupChat()) {
            boolean isShowed = false;
            List<UserListItemData> videoInstanceListData = getVideoInstanceListData();
            for (UserListItemData data : videoInstanceListData) {
                if (data != null) {
                    if (data.getUserEntity().getUserId().equals(currentShowingVideoUserId)) {
                        isShowed = true;
                        openVideoCall();
                        videoShowVideoItem(currentShowingVideoUserId);
                        break;
                    }
                }
            }

            // Reached only when no listed item matched the saved id, meaning this device was not
            // in the video list, so videoShowVideoItem starts its preview from scratch and adds
            // it.
            if (!isShowed && mySelfEntity != null && mySelfEntity.getUserId().equals(currentShowingVideoUserId)) {
                openVideoCall();
                videoShowVideoItem(currentShowingVideoUserId);

                UserListItemData targitUserItemdata = null;
                if (videoInstanceListData != null) {
                    for (UserListItemData data : videoInstanceListData) {
                        if (data != null) {
                            if (data.getUserEntity().getUserId().equals(mySelfEntity.getUserId())) {
                                targitUserItemdata = data;
                                break;
                            }
                        }
                    }
                }
                if (targitUserItemdata != null) {
                    videoResetRender(targitUserItemdata.getConfUserId(), targitUserItemdata.getVideoSurface());
                }
            }
        } else {
            List<UserListItemData> videoInstanceListData = getVideoInstanceListData();
            if (videoInstanceListData != null) {
                for (UserListItemData data : videoInstanceListData) {
                    if (data != null) {
                        LogUtil.info(TAG, "test0029663 mySelfEntity.getUserId : " + mySelfEntity.getUserId() +
                                    ", item.getUserEntity().getUserId : " + data.getUserEntity().getUserId() +
                                    ", currentShowingVideoUserId : " + currentShowingVideoUserId);
                        if (mySelfEntity != null && (!mySelfEntity.getUserId().equals(data.getUserEntity().getUserId()))) {
                            if (data.getUserEntity().getUserId().equals(currentShowingVideoUserId)) {
                                openVideoCall();
                                videoShowVideoItem(currentShowingVideoUserId);
                                break;
                            }
                        }
                    }
                }
            }
            LogUtil.info(TAG, "test0029663 currentShowingVideoMySelf : " + currentShowingVideoMySelf);
            LogUtil.info(TAG, "test0029663 m_bLoadFromFloatView : " + m_bLoadFromFloatView);
            if ((mySelfEntity != null && mySelfEntity.getUserId().equals(currentShowingVideoUserId))
                    || (currentShowingVideoMySelf && m_bLoadFromFloatView)) {
                LogUtil.info(TAG, "test0029663 restore myself preview");
                openVideoCall();
                videoShowVideoItem(mySelfEntity.getUserId());
                UserListItemData targitUserItemdata = null;
                if (videoInstanceListData != null) {
                    for (UserListItemData data : videoInstanceListData) {
                        if (data != null) {
                            if (data.getUserEntity().getUserId().equals(mySelfEntity.getUserId())) {
                                targitUserItemdata = data;
                                break;
                            }
                        }
                    }
                }
                if (targitUserItemdata != null) {
                    videoResetRender(targitUserItemdata.getConfUserId(), targitUserItemdata.getVideoSurface());
                }
            }
        }

        if (m_bLoadFromFloatView && m_bNeedEnableAnnotation) {
            List<UserListItemData> videoInstanceListData = getVideoInstanceListData();
            for (UserListItemData data : videoInstanceListData) {
                if (data != null) {
                    if (data.getConfUserId() == m_annotationVideoConfUserId) {
                        if (getDelegatePrivate() != null) {
                            getDelegatePrivate().onRestoreAnnotationVideo(m_annotationVideoConfUserId);
                        }
                        break;
                    }
                }
            }

            m_bNeedEnableAnnotation = false;
            m_annotationVideoConfUserId = 0;
        }

        currentShowingVideoUserId = "";
        currentShowingVideoMySelf = false;
        m_bLoadFromFloatView = false;
    }

    /**
     * True only when the user's item is in the video list and holds a surface.
     */
    public boolean isVideoItemShowing(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return false;
        }

        List<UserListItemData> videoInstanceListData = getVideoInstanceListData();
        if (videoInstanceListData == null || videoInstanceListData.isEmpty()) {
            return false;
        }

        for (UserListItemData data : videoInstanceListData) {
            if (data != null) {
                if (data.getVideoSurface() != null) {
                    if (userId.equals(data.getUserEntity().getUserId())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Switches between cameras 0 and 1. The session gets the old and the new index; from 1 it
     * passes (1, 0), since (1 + 1) % 2 is 0, and stores 0. If this device's preview is on screen,
     * it restarts on the new camera and its render is reset. It needs more than one camera and
     * this device in the video list; without a video session only a log line is written.
     */
    public void videoSwitchCamera() {
        if (m_conf == null || mySelfEntity == null) {
            return;
        }
        List<UserListItemData> videoInstanceListData = getVideoInstanceListData();
        if (videoInstanceListData == null || videoInstanceListData.isEmpty()) {
            return;
        }

        VideoSession session = m_conf.getVideoSession();
        if (session != null) {
            if (android.hardware.Camera.getNumberOfCameras() > 1) {
                for (UserListItemData data : videoInstanceListData) {
                    if (data != null) {
                        if (mySelfEntity.getUserId().equals(data.getUserEntity().getUserId())) {
                            int nNewCamIndex = videoDeviceIndex;
                            videoDeviceIndex = (videoDeviceIndex + 1) % 2;

                            session.changeShareCamera(nNewCamIndex, videoDeviceIndex);

                            if (data.getVideoSurface() != null) {
                                videoStopPreview();

                                videoStartPreview(data.getVideoSurface());

                                long confUserId = data.getConfUserId();
                                videoResetRender(confUserId, data.getVideoSurface());
                            }

                            break;
                        }
                    }
                }
            }
        } else {
            LogUtil.info(TAG, "Cannot switch with less than one camera.");
        }
    }

    /**
     * Starts the local preview on the current camera with fit mode 1. It is skipped for a null
     * surface, an invalid conference, or a camera index not below the session's camera count.
     */
    private void videoStartPreview(Object surface) {
        if (m_conf == null || !m_conf.isValid() || surface == null) {
            return;
        }

        VideoSession session = m_conf.getVideoSession();
        if (session != null) {
            long nCameraCount = session.getCameraCount();

            if (0 <= videoDeviceIndex && videoDeviceIndex < nCameraCount) {
                int nPreviewFitModel = 1;
                session.startPreview(videoDeviceIndex, surface, nPreviewFitModel);
            }
        }
    }

    /**
     * Stops the preview of whichever camera videoDeviceIndex names when it is called.
     */
    private void videoStopPreview() {
        if (m_conf == null || !m_conf.isValid()) {
            return;
        }

        VideoSession session = m_conf.getVideoSession();
        if (session != null) {
            session.stopPreview(videoDeviceIndex);
        }
    }

    /**
     * A remote view goes through the user's video group, and with group 0 nothing starts. After
     * startView, the resolution request is posted to a later main-loop turn and skipped if the
     * conference is no longer valid by then.
     */
    private void videoStartView(long confUserId, Object surface) {
        if (m_conf == null || !m_conf.isValid()) {
            return;
        }

        final long groupId = getVideoGroupId(confUserId);
        if (0 == groupId) {
            return;
        }

        VideoSession session = m_conf.getVideoSession();
        if (session != null) {
            int nFitModel = 1;
            session.startView(groupId, surface, nFitModel);
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!m_conf.isValid()) {
                        return;
                    }
                    VideoSession session = m_conf.getVideoSession();
                    if (session != null) {
                        session.requestResolution(groupId, nDefaultVideoViewWidth, nDefaultVideoViewHeight);
                    }
                }
            });
        }
    }

    /**
     * This device's conference id renders from the local camera index; any other id renders its
     * remote group, which is 0 when none was recorded.
     */
    public void videoResetRender(long confUserId, Object surface) {
        if (!m_conf.isValid() || surface == null) {
            return;
        }

        VideoSession session = m_conf.getVideoSession();
        if (session == null) {
            return;
        }

        if (confUserId == getMySelfConfUserId()) {
            int nNewFitModel = 1;
            session.resetRenderWindowLocal(videoDeviceIndex, surface, nNewFitModel);
        } else {
            long nGroupID = getVideoGroupId(confUserId);
            int nNewFitModel = 1;
            session.resetRenderWindowRemote(nGroupID, surface, nNewFitModel);
        }
    }

    /**
     * Publishes the current camera at the share size, 360 by 640 as set on the fields; an index
     * outside the camera count does nothing.
     */
    private void videoStartShare (long confUserId) {
        if (!m_conf.isValid()) {
            return;
        }

        VideoSession session = m_conf.getVideoSession();
        if (session == null) {
            return;
        }

        long nCameraCount = session.getCameraCount();
        if (0 <= videoDeviceIndex && videoDeviceIndex < nCameraCount) {
            int nWidth  = nDefaultVideoShareWidth;
            int nHeight = nDefaultVideoShareHeight;
            session.startShare(confUserId, videoDeviceIndex, nWidth, nHeight);
        }
    }

    private void videoStopShare(long confUserId) {
        if (!m_conf.isValid()) {
            return;
        }

        VideoSession session = m_conf.getVideoSession();
        if (session == null) {
            return;
        }

        long nCameraCount = session.getCameraCount();
        if (0 <= videoDeviceIndex && videoDeviceIndex < nCameraCount) {
            session.stopShare(confUserId, videoDeviceIndex);
        }
    }

    private void videoStopView(long confUserId) {
        if (!m_conf.isValid()) {
            return;
        }

        VideoSession session = m_conf.getVideoSession();
        if (session == null) {
            return;
        }

        long nGroupID = getVideoGroupId(confUserId);
        session.stopView(nGroupID);
    }

    /**
     * Returns -1 without a valid conference, for any camera other than index 0, or without a video
     * session; otherwise it returns the session's own result.
     */
    public int videoSetCaptureFlashlight(boolean bEnable) {
        int error = -1;
        if (!m_conf.isValid()) {
            return error;
        }

        if (0 != videoDeviceIndex) { // for back camera only
            return error;
        }

        VideoSession session = m_conf.getVideoSession();
        if (session == null) {
            return error;
        }

        return session.setCaptureFlashlight(videoDeviceIndex, bEnable);
    }

    /**
     * Returns -1 without a valid conference or video session; otherwise it passes videoWindow and
     * fileName to the session's snapshot and returns its result.
     */
    public int videoCaptureSnapshot(Object videoWindow, String fileName) {
        int error = -1;
        if (!m_conf.isValid()) {
            return error;
        }

        VideoSession session = m_conf.getVideoSession();
        if (session == null) {
            return error;
        }

        return session.snapshot(videoWindow, fileName);
    }

    /**
     * Asks the Android camera API, not the SDK, whether camera videoDeviceIndex faces back; an
     * index out of range or any exception gives false.
     */
    public boolean isSelfVideoFacingBack() {
        boolean bFacingBack = false;

        try {
            int numberOfCameras = android.hardware.Camera.getNumberOfCameras();
            if (0 <= videoDeviceIndex && videoDeviceIndex < numberOfCameras) {
                android.hardware.Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
                android.hardware.Camera.getCameraInfo(videoDeviceIndex, cameraInfo);
                bFacingBack = cameraInfo.facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return bFacingBack;
    }

    /**
     * Facing for another user comes from the video session; false without a valid conference or
     * session.
     */
    public boolean isVideoFacingBack(long confUserId) {
        boolean bFacingBack = false;

        if (m_conf == null || !m_conf.isValid()) {
            return false;
        }

        VideoSession session = m_conf.getVideoSession();
        if (session == null) {
            return false;
        }

        bFacingBack = session.isVideoFacingBack(confUserId);

        return bFacingBack;
    }

    /**
     * For an unknown id, groupIdList.get returns a null Long, and unboxing it into the long return
     * type throws a NullPointerException. That exception is caught and printed, so the method
     * returns 0.
     */
    private long getVideoGroupId(long confUserId) {
        long groupId = 0;
        try {
            return groupIdList.get(confUserId);
        } catch(Exception e) {
            e.printStackTrace();
        }

        return groupId;
    }

    // start viewing the shared desktop
    public void desktopStartView(ImageView imageView) {
        // Does nothing for a null view, an invalid conference or a missing desktop session.
        if (imageView == null) {
            return;
        }

        if (!m_conf.isValid()) {
            return;
        }

        DesktopShareSession session = m_conf.getDesktopSession();
        if (session == null) {
            return;
        }

        session.startView(imageView);
    }

    // stop viewing the shared desktop
    public void desktopStopView() {
        // Skipped once the call is Ending or Ended. stopCall calls it before entering Ending, so
        // the view is still stopped there. The UI notice is posted to a later main-loop turn.
        if (!m_conf.isValid()) {
            return;
        }

        if (getCallState() == CallState.CallState_Ending || getCallState() == CallState.CallState_Ended) {
            return;
        }

        DesktopShareSession session = m_conf.getDesktopSession();
        if (session == null) {
            return;
        }

        session.stopView();

        m_handler.post(new Runnable() {
            @Override
            public void run() {
                if (getDelegatePrivate() != null) {
                    getDelegatePrivate().onDesktopViewerStopped();
                }
            }
        });
    }

    /**
     * Tells the new video session which cameras exist. From Lollipop on it lists camera2 ids
     * through CameraManager; before that it uses the indices 0 to n-1 of the old Camera API as
     * ids. Every entry gets status 0. An exception keeps whatever was gathered before it, and an
     * empty list sends nothing.
     */
    public void onVideoSessionCreated(VideoSession session) {
        List<CameraInfo> cameraInfos = new ArrayList<>();

        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && m_appContext != null) {
                CameraManager manager = (CameraManager) m_appContext.getSystemService(Context.CAMERA_SERVICE);

                if(manager != null) {
                    for(String ID : manager.getCameraIdList()) {
                        CameraInfo camerainfo = new CameraInfo();
                        camerainfo.setNStatus(0);
                        camerainfo.setSDeviceId(ID);

                        cameraInfos.add(camerainfo);
                    }
                }
            } else {
                int nCameraCount = android.hardware.Camera.getNumberOfCameras();
                for (int i = 0; i < nCameraCount; i++) {
                    CameraInfo camerainfo = new CameraInfo();
                    camerainfo.setNStatus(0);
                    camerainfo.setSDeviceId(String.valueOf(i));

                    cameraInfos.add(camerainfo);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!cameraInfos.isEmpty()) {
            CameraInfoArray array = new CameraInfoArray(cameraInfos.size());
            for (int i = 0; i < cameraInfos.size(); i++) {
                array.setitem(i,  cameraInfos.get(i));
            }

            session.UpdateCameraInfo(array, cameraInfos.size());
        }
    }

    /**
     * Waits 100 ms, then reads shareUserID from the desktop session. A non-zero value is recorded
     * as the sharer, that user's row is refreshed, and the UI is told that sharing started.
     */
    public void onDesktopSessionCreated() {
        m_handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!m_conf.isValid()) {
                    return;
                }

                DesktopShareSession session = m_conf.getDesktopSession();
                if (session == null) {
                    return;
                }

                CGNetTangVariant variant = new CGNetTangVariant();
                session.getPropertyValue("shareUserID", variant);
                if (variant.getUintVal() != 0) {
                    setDesktopShareConfUserId(variant.getUintVal());
                    onUserUpdate(getUserIdByConUserId(m_nDesktopShareConfUserId));

                    if (getDelegatePrivate() != null) {
                        getDelegatePrivate().onDesktopShareStarted();
                    }
                }
            }
        }, 100);

    }

    /**
     * Records the sharer from shareUserID only when it is non-zero and refreshes that row, but the
     * UI is told even when the value read back is 0.
     */
    public void onDesktopShareStarted() {
        if (m_conf == null || !m_conf.isValid()) {
            return;
        }

        DesktopShareSession session = m_conf.getDesktopSession();
        if (session == null) {
            return;
        }

        CGNetTangVariant variant = new CGNetTangVariant();
        session.getPropertyValue("shareUserID", variant);
        if (0 != variant.getUintVal()) {
            setDesktopShareConfUserId(variant.getUintVal());
            onUserUpdate(getUserIdByConUserId(getDesktopShareConfUserId()));
        }

        if (callBackPrivate != null) {
            getDelegatePrivate().onDesktopShareStarted();
        }
    }

    /**
     * Refreshes the sharer's row before clearing the id, because the id is what finds the user;
     * after this isDesktopSharing is false.
     */
    public void onDesktopShareStopped() {
        onUserUpdate(getUserIdByConUserId(getDesktopShareConfUserId()));
        setDesktopShareConfUserId(0);

        if (callBackPrivate != null) {
            getDelegatePrivate().onDesktopShareStopped();
        }
    }

    public void onDesktopViewerStarted() {
        if (callBackPrivate == null) {
            return;
        }
        getDelegatePrivate().onDesktopViewerShowed();
    }

    public void onDesktopViewerStopped() {
        if (callBackPrivate == null) {
            return;
        }
        getDelegatePrivate().onDesktopViewerStopped();
    }

    public boolean isDesktopSharing() {
        return m_nDesktopShareConfUserId != 0;
    }

    /**
     * Null when nobody shares or the sharer has no row.
     */
    public UserListItemData getDesktopSharerUserData() {
        if (isDesktopSharing()) {
            return getUserItemDataByConfUserId(m_nDesktopShareConfUserId);
        }

        return null;
    }

    public DesktopShareSession getDesktopShareSession() {
        if (m_conf != null && m_conf.isValid()) {
            return m_conf.getDesktopSession();
        }

        return null;
    }

    /**
     * Plain success moves a peer call still in StartCall to Waiting, unless checkCallSucceed
     * already took it to Calling; group calls keep their state. A reconnect success restores the
     * saved state. Any other status passes through Ending to Ended and reports finish with a count
     * of 0.
     */
    public void onConfJoined(int status) {
        if (TANG_JOINCONF_STATUS.swigToEnum(status) == TANG_JOINCONF_STATUS.JOINCONFSTATUS_SUCCEEDED) {
            if (!checkCallSucceed() && !isGroupChat() && getCallState() == CallState.CallState_StartCall) {
                changeCallState(CallState.CallState_Waiting);
            }
        } else if (TANG_JOINCONF_STATUS.swigToEnum(status) == TANG_JOINCONF_STATUS.JOINCONFSTATUS_RECONNECTSUCCEEDED) {
            onConfReconnected();
        } else {
            changeCallState(CallState.CallState_Ending);
            changeCallState(CallState.CallState_Ended);
            notifyFinishCall(0);
        }
    }

    /**
     * A network drop only marks the call Disconnected, leaving the conference and timers for
     * reconnectCall. Any other reason stops all three timers, reports finish, and wipes the call
     * through ClearData, which also releases the conference.
     */
    public void onConfLeft(int leftReasone) {
        if (TANG_LEFTCONF_REASON.swigToEnum(leftReasone) == TANG_LEFTCONF_REASON.LEFTCONFREASON_NETWORKDISCONNECT) {
            changeCallState(CallState.CallState_Disconnected);
        } else {
            stopTimerWaitPeer();
            stopCountDuration();
            stopTimerWaitMeetingEnd();
            changeCallState(CallState.CallState_Ended);
            notifyFinishCall(0);

            ClearData();
        }
    }

    /**
     * An audio-session error with message id 0 while a leg is Connecting counts as a failed dial:
     * the phone state returns to Idle, the number is cleared, and the UI gets a false call result.
     * Audio listeners are told for every error.
     */
    public void onSessionErrorHandle(CGNetTangSessionErrorInfo info) {
        if (info == null) {
            return;
        }

        if (m_phoneState == PhoneState.PhoneState_Connecting) {
            if (info.getSessionType() == GNetTangSessionType.TMC_SESSIONTYPE_AUDIO && info.getMessageID() == 0) {
                m_phoneState = PhoneState.PhoneState_Idle;
                m_strPhoneCallNumber = "";

                if (callBackPrivate != null) {
                    getDelegatePrivate().onPhoneStateChanged(m_phoneState);
                    getDelegatePrivate().onPhoneCallResult(false);
                }
            }
        }

        if (mAudioStatusDelegates != null) {
            for (IAudioStatusDelegate delegate : mAudioStatusDelegates) {
                delegate.onAudioStatusChanged();
            }
        }
    }

    /**
     * Receives the join key. It is ignored without this device's entity, with a conference already
     * valid, or after Ended. Without record permission it shows a toast and finishes the call.
     * Group members and recipients join at once; a peer originator only stores the key and joins
     * when the Accept message reaches HandleMessage.
     */
    public void startCallWithJoinKey(String joinKey) {
        if (mySelfEntity == null || (m_conf != null && m_conf.isValid()) || m_callState == CallState.CallState_Ended) {
            return;
        }

        if (!RecordUtil.getRecordPermission(m_appContext)) {
            Toast.makeText(m_appContext, m_appContext.getString(R.string.tangsdk_no_record_permission_prompt), Toast.LENGTH_LONG).show();
            finishCall();
            return;
        }

        this.joinKey = joinKey;
        if (isGroupChat() || mySelfEntity.getUserType() == UserType.Recipient) {
            changeCallState(CallState.CallState_StartCall);
            m_conf.joinConferenceWithJoinKey(joinKey);
        }
    }

    /**
     * Winds the call down. Timers, the phone leg, VoIP and the desktop view stop first, then the
     * state goes to Ending. A group conference is ended when every other row is Left or Rejected,
     * and only left otherwise; a peer conference is ended. After either request the 2-second timer
     * drives onConfLeft.
     */
    public void stopCall() {
        if (mySelfEntity == null) {
            return;
        }

        CallState oldCallState = m_callState;
        stopCountDuration();
        stopTimerWaitPeer();
        stopPhone();
        stopVOIP();
        desktopStopView();

        int conState = -1;

        changeCallState(CallState.CallState_Ending);
        if (isGroupChat()) {
            if (m_conf.isValid()) {
                closeAllVideo(false);

                if (isAllUsersLeft()) {
                    conState = m_conf.endConf();
                } else {
                    conState = m_conf.leaveConf();
                }

                startTimerWaitMeetingEnd();
            }
        } else {
            if (m_conf.isValid()) {
                closeAllVideo(false);
                conState = m_conf.endConf();
                startTimerWaitMeetingEnd();
            }
        }

        // conState stays -1 when no valid conference existed, so that case also goes straight to
        // Ended, as does a failed end or leave.
        if (conState != 0) {
            changeCallState(CallState.CallState_Ended);
        }
    }

    /**
     * Like stopCall, but a peer call leaves the conference instead of ending it, and the state
     * reaches Ended at once whatever the SDK returns. When this device placed a phone call itself,
     * it only plays sound 3, unless sound 2 was already played, and returns without touching the
     * call.
     */
    public void removeCall() {
        if (m_bCallPhoneByMyself) {
            if(!isBusyTonePlayed)
                SoundUtil.getInstance().playSound(3, 0);
            return;
        }

        if (mySelfEntity == null) {
            return;
        }

        CallState oldCallState = m_callState;
        stopCountDuration();
        stopTimerWaitPeer();
        stopPhone();
        stopVOIP();
        desktopStopView();

        changeCallState(CallState.CallState_Ending);
        if (isGroupChat()) {
            if (m_conf.isValid()) {
                closeAllVideo(false);

                if (isAllUsersLeft()) {
                    m_conf.endConf();
                } else {
                    m_conf.leaveConf();
                }
                startTimerWaitMeetingEnd();
            }
        } else {
            if (m_conf.isValid()) {
                closeAllVideo(false);
                m_conf.leaveConf();
                startTimerWaitMeetingEnd();
            }
        }

        changeCallState(CallState.CallState_Ended);
    }

    public void startCallFailure() {
        if (getDelegate() != null) {
            getDelegate().onCallFailure();
        }
    }

    /**
     * Only with a valid conference: enters ReConnecting and falls back to Disconnected when
     * reconnectConf returns non-zero. Success arrives later through onConfJoined with the
     * reconnect status.
     */
    public void reconnectCall() {
        if (m_conf.isValid()) {
            changeCallState(CallState.CallState_ReConnecting);

            if (m_conf.reconnectConf() != 0) {
                changeCallState(CallState.CallState_Disconnected);
            }
        }
    }

    /**
     * Restores the state saved on the first drop. When the restored state is Calling,
     * changeCallState stamps reconnectedTime.
     */
    public void onConfReconnected() {
        if (getCallState() == CallState.CallState_ReConnecting
                || getCallState() == CallState.CallState_Disconnected) {
            changeCallState(m_oldCallState);
        }
    }

    /**
     * Turns the current call into a group call, with automatic video switching off. Every existing
     * row is refreshed against the new group, each participant gets a row, and conference users
     * still without a row are appended before the UI is told. During the refresh,
     * combineUserItemData adds unknown ids to the group as placeholders.
     */
    public void switchToGroup(GroupEntity group) {
        if (group == null) {
            return;
        }

        this.group = group;
        m_bNeedSwitchVideo = false;
        List<UserListItemData> userItemDataList = getUserItemDataList();
        if (userItemDataList != null && userItemDataList.size() > 0) {
            for (UserListItemData userItemDataToRemove : userItemDataList) {
                if (userItemDataToRemove == null) {
                    continue;
                }
                getUserItemDataByUserId(userItemDataToRemove.getUserID());
            }
        }

        for (UserEntity data: this.group.getParticipants()) {
            if (data == null)
                continue;

            getUserItemDataByUserId(data.getUserId());
        }

        if (m_conf.isValid()) {
            long nUserCount = m_conf.getUserCount();
            for (int i = 0; i < nUserCount; i++) {
                IGNetTangUser confUser = m_conf.getUserByIndex(i);
                if (confUser != null) {
                    String userId = getUserIdByTangUser(confUser);
                    if (checkUserExistInUserItemDataList(userId, userItemDataList) == null) {
                        UserListItemData data = new UserListItemData();
                        combineUserItemData(userId, data);
                        userItemDataList.add(data);
                    }
                }
            }
        }

        if (getDelegatePrivate() != null) {
            getDelegatePrivate().onUserListUpdated();
        }
    }

    /**
     * Adds only users whose id is not yet in the group, creating a row for each. The UI hears once
     * at the end, and only if something was added; peer calls are ignored.
     */
    public void addParticipants(ArrayList<UserEntity> participants) {
        if (group == null) {
            return;
        }

        boolean bRefreshUsers = false;
        for (UserEntity newUser : participants) {
            if (newUser == null) {
                continue;
            }

            boolean bFoundItem = false;
            for (UserEntity curUser : group.getParticipants()) {
                if (curUser != null && newUser.getUserId().equals(curUser.getUserId())) {
                    bFoundItem = true;
                    break;
                }
            }

            if (!bFoundItem) {
                group.getParticipants().add(newUser);
                getUserItemDataByUserId(newUser.getUserId());
                bRefreshUsers = true;
            }
        }

        if (bRefreshUsers && getDelegatePrivate() != null) {
            getDelegatePrivate().onUserListUpdated();
        }
    }

    /**
     * Copies a fetched profile onto the matching local entity: this device, a group participant or
     * the peer. The avatar is compared by reference, so any different object counts as a change,
     * and a null name is ignored. The row is refreshed and the UI told only when something changed
     * and a private delegate exists.
     */
    public void refreshUserProfile(UserEntity user) {
        if (mySelfEntity == null || (group == null && peerEntity == null) || user == null) {
            return;
        }

        boolean bUpdatedProfile = false;
        UserEntity fakeUser = null;
        if (user.getUserId().equals(mySelfEntity.getUserId())) {
            fakeUser = mySelfEntity;
        } else if (group != null) {
            for (UserEntity curUser : group.getParticipants()) {
                if (curUser != null && user.getUserId().equals(curUser.getUserId())) {
                    fakeUser = curUser;
                    break;
                }
            }
        } else if (user.getUserId().equals(peerEntity.getUserId())) {
            fakeUser = peerEntity;
        }

        if (fakeUser == null) {
            return;
        }

        if (fakeUser.getAvatar() != user.getAvatar()) {
            fakeUser.setAvatar(user.getAvatar());
            bUpdatedProfile = true;
        }

        if (user.getUserName() != null && !user.getUserName().equals(fakeUser.getUserName())) {
            fakeUser.setUserName(user.getUserName());
            bUpdatedProfile = true;
        }

        if (bUpdatedProfile && getDelegatePrivate() != null) {
            getUserItemDataByUserId(user.getUserId());
            getDelegatePrivate().onUserListUpdated();
        }
    }

    /**
     * Same rule for the group: the avatar is compared by reference and the name by equals.
     */
    public void refreshGroupProfile(GroupEntity group) {
        if (this.group == null || group == null) {
            return;
        }

        boolean bUpdatedProfile = false;
        if (this.group.getGroupAvatar() != group.getGroupAvatar()) {
            this.group.setGroupAvatar(group.getGroupAvatar());
            bUpdatedProfile = true;
        }

        if (!this.group.getGroupName().equals(group.getGroupName())) {
            this.group.setGroupName(group.getGroupName());
            bUpdatedProfile = true;
        }

        if (bUpdatedProfile && getDelegatePrivate() != null) {
            getDelegatePrivate().onUserListUpdated();
        }
    }

    public void onVOIPQualityChanged(int voipQualityLevel) {

    }

    /**
     * Reacts to signalling about the call. InAnotherCall stops an originator's peer call. Accept
     * with this device's own id while still in Init stops the call; otherwise a peer originator in
     * Init with a stored key joins. Cancelled from the peer stops a recipient's call. Rejected
     * with the own id in Init stops the call; for a peer originator it plays sound 2 and ends;
     * otherwise the named user is marked Rejected.
     */
    public void HandleMessage(MessageType messageType, String userId, String userData) {
        if (mySelfEntity == null) {
            return;
        }

        LogUtil.info(TAG, "HandleMessage messageType = " + messageType + ", userId = " + userId);
        if (messageType == MessageType.MessageType_InAnotherCall) {
            if (!isGroupChat() && mySelfEntity.getUserType() == UserType.Originator) {
                stopCall();
            }
        } else if (messageType == MessageType.MessageType_Accept) {
            if (mySelfEntity != null && userId.equals(mySelfEntity.getUserId())
                    && getCallState() == CallState.CallState_Init) {
                stopCall();
            } else if (!isGroupChat() && mySelfEntity != null
                    && mySelfEntity.getUserType() == UserType.Originator
                    && joinKey.length() > 0
                    && getCallState() == CallState.CallState_Init) {
                changeCallState(CallState.CallState_StartCall);
                m_conf.joinConferenceWithJoinKey(joinKey);
            }
        } else if (messageType == MessageType.MessageType_Cancelled) {
            if (!isGroupChat() && mySelfEntity != null
                    && mySelfEntity.getUserType() == UserType.Recipient
                    && peerEntity != null && peerEntity.getUserId().equals(userId)) {
                stopCall();

                if (getCallState() == CallState.CallState_Ended) {
                    notifyFinishCall(0);
                }
            }
        } else if (messageType == MessageType.MessageType_Rejected) {
            if (mySelfEntity != null && userId.equals(mySelfEntity.getUserId())
                    && getCallState() == CallState.CallState_Init) {
                stopCall();
            } else if (!isGroupChat() && mySelfEntity.getUserType() == UserType.Originator) {
                isBusyTonePlayed = true;
                SoundUtil.getInstance().playSound(2, 0);
                stopCall();

                if (getCallState() == CallState.CallState_Ended) {
                    notifyFinishCall(0);
                }
            } else {
                UserEntity itemUserEntity = null;
                if (group != null) {
                    for (UserEntity entity: group.getParticipants()) {
                        if (entity == null)
                            continue;

                        if (userId.equals(entity.getUserId())) {
                            itemUserEntity = entity;
                            break;
                        }
                    }
                } else {
                    if (userId.equals(peerEntity.getUserId())) {
                        itemUserEntity = peerEntity;
                    }
                }

                if (itemUserEntity == null) {
                    return;
                }

                itemUserEntity.setUserStatus(UserStatus.UserStatus_Rejected);
                if (getDelegatePrivate() != null) {
                    getUserItemDataByUserId(userId);
                    getDelegatePrivate().onUserListUpdated();
                }
            }
        }
    }

    /**
     * Does nothing without a public delegate. Otherwise it closes all activities through
     * ActivityManager. A pure-phone call reports onCancelCall a second later, and a normal call
     * reports onFinishCall at once. Both detach the delegate, so a second finish in the same call
     * sends nothing.
     */
    private void notifyFinishCall(int userCount) {
        if (getDelegate() == null) {
            return;
        }

        ActivityManager.finishAll();
        if (m_bCallPurePhone) {
            m_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getDelegate() != null) {
                        getDelegate().onCancelCall();
                        setDelegate(null);
                    }
                }
            }, ONE_SECOND);
        } else {
            if (getDelegate() != null) {
                getDelegate().onFinishCall(userCount);
                setDelegate(null);
            }
        }
    }

    /**
     * 0 without a valid conference.
     */
    public long getConfId() {
        if (m_conf.isValid()) {
            return m_conf.getConfID();
        }

        return 0;
    }

    public int createSession(GNetTangSessionType sessionType) {
        int nSessionID = m_conf.createSession(sessionType);

        return nSessionID;
    }

    public void closeSession(int sessionID) {
        m_conf.closeSession(sessionID);
    }

    /**
     * Builds rows in order: this device first, then each conference user not yet listed, then
     * group participants or the peer not yet listed. It runs while userItemDataList is still null,
     * which the null checks in combineUserItemData and getUserIdByTangUser rely on. For example, a
     * peer call with both sides in the conference gives two rows, and the peer step finds the peer
     * already listed.
     */
    private List<UserListItemData> generateUserItemDataList() {
        List<UserListItemData> listToGenerate = new  ArrayList<>();
        if (mySelfEntity == null) {
            return listToGenerate;
        }

        UserListItemData mySelfUserItemData = new UserListItemData();
        // This row is handed the mySelfEntity object itself, as the peer row below is handed
        // peerEntity. For rows built without an entity, combineUserItemData copies fields only
        // when the row already holds one.
        mySelfUserItemData.setUserEntity(mySelfEntity);
        combineUserItemData(mySelfEntity.getUserId(), mySelfUserItemData);
        listToGenerate.add(mySelfUserItemData);

        if (m_conf != null && m_conf.isValid()) {
            for (int i = 0; i < m_conf.getUserCount(); i++) {
                IGNetTangUser confUser = m_conf.getUserByIndex(i);
                if (confUser != null) {
                    String userId = getUserIdByTangUser(confUser);
                    if (checkUserExistInUserItemDataList(userId, listToGenerate) == null) {
                        UserListItemData userItemDataToAdd = new UserListItemData();

                        combineUserItemData(userId, userItemDataToAdd);

                        listToGenerate.add(userItemDataToAdd);
                    }
                }
            }
        }

        if (isGroupChat()) {
            for(UserEntity data: group.getParticipants()) {
                if (checkUserExistInUserItemDataList(data.getUserId(), listToGenerate) == null) {
                    UserListItemData userItemDataToAdd = new UserListItemData();

                    combineUserItemData(data.getUserId(), userItemDataToAdd);

                    listToGenerate.add(userItemDataToAdd);
                }
            }
        } else {
            if (peerEntity == null) {
                return listToGenerate;
            }

            if (checkUserExistInUserItemDataList(peerEntity.getUserId(), listToGenerate) == null) {
                UserListItemData peerUserItemDataToAdd = new UserListItemData();
                peerUserItemDataToAdd.setUserEntity(peerEntity);

                combineUserItemData(peerEntity.getUserId(), peerUserItemDataToAdd);

                listToGenerate.add(peerUserItemDataToAdd);
            }
        }

        return listToGenerate;
    }

    /**
     * Matches on each row's entity id; an empty id or null list gives null, and the first match
     * wins.
     */
    private UserListItemData checkUserExistInUserItemDataList(String userId, List<UserListItemData> userItemDataList) {
        if (TextUtils.isEmpty(userId) || userItemDataList == null) {
            return null;
        }

        for (UserListItemData data: userItemDataList) {
            if (data != null ) {
                if (data.getUserEntity() != null && userId.equals(data.getUserEntity().getUserId())) {
                    return data;
                }
            }
        }

        return null;
    }

    /**
     * Merges one user into a row. The local entity is this device, a group participant or the
     * peer. An unknown id gets a placeholder added to the group, or made the peer when none
     * exists, and a profile fetch is posted. In a peer call that already has another peer, it
     * returns false. A conference user matched by id, or else by bound number, binds the row and
     * marks it Joined; with no match the row is invalidated.
     */
    private boolean combineUserItemData(final String userId, final UserListItemData userItemData) {
        if (TextUtils.isEmpty(userId) || userItemData == null || mySelfEntity == null) {
            return false;
        }

        UserEntity itemUserEntity = null;
        if (userId.equals(mySelfEntity.getUserId())) {
            itemUserEntity = mySelfEntity;
            userItemData.setIsMySelf(true);
        } else {
            userItemData.setIsMySelf(false);
            if (isGroupChat()) {
                UserEntity dataToFind = null;
                for (UserEntity data: group.getParticipants()) {
                    if (data.getUserId().equals(userId)) {
                        dataToFind = data;
                        break;
                    }
                }

                if (dataToFind != null) {
                    itemUserEntity = dataToFind;
                }
            } else {
                if (peerEntity.getUserId().equals(userId)) {
                    itemUserEntity = peerEntity;
                }
            }
        }

        if (itemUserEntity == null) {
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callBack == null) {
                        return;
                    }

                    getDelegate().onStartGetUserProfile(userId);
                }
            });

            // The placeholder uses the id as its name and has a null avatar, so each later merge
            // finds it and requests the profile again until the avatar and name arrive.
            itemUserEntity = new UserEntity(userId, UserType.Recipient, userId, null, UserStatus.UserStatus_NotJoined);
            if (isGroupChat()) {
                group.getParticipants().add(itemUserEntity);
            } else if (peerEntity == null) {
                peerEntity = itemUserEntity;
            } else {
                return false;
            }
        } else {
            // A known user still missing an avatar or a name triggers another profile request, so
            // every refresh retries.
            if (itemUserEntity.getAvatar() == null || TextUtils.isEmpty(itemUserEntity.getUserName())) {
                m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callBack == null) {
                            return;
                        }

                        getDelegate().onStartGetUserProfile(userId);
                    }
                });
            }
        }

        IGNetTangUser confUser = null;
        if (m_conf != null && m_conf.isValid()) {
            confUser = m_conf.getUserByName(userId);
            if (confUser == null) {
                // While the list is still being built, the entity's own number is used.
                String bindPhoneNumber = userItemDataList != null
                        ? getBindPhoneNumberbyUserId(userId) : itemUserEntity.getBindPhoneNumber();
                confUser = m_conf.getUserByName(bindPhoneNumber);
            }
        }

        if (confUser == null) {
            userItemData.invalidate();

            UserStatus userStatus = itemUserEntity.getUserStatus();
            // Only Joined turns into Left; NotJoined and Rejected stay, so a user who never came
            // is not shown as having left.
            userStatus = (userStatus == UserStatus.UserStatus_Joined ? UserStatus.UserStatus_Left : userStatus);
            itemUserEntity.setUserStatus(userStatus);
        } else {
            userItemData.binding(confUser);

            itemUserEntity.setUserStatus(UserStatus.UserStatus_Joined);
        }

        // Rows that hold their own entity get the merged fields copied. For the rows
        // generateUserItemDataList builds for this device and the peer, the entity is the same
        // object, so the copy changes nothing.
        if (userItemData.getUserEntity() != null) {
            userItemData.getUserEntity().setUserId(itemUserEntity.getUserId());
            userItemData.getUserEntity().setAvatar(itemUserEntity.getAvatar());
            userItemData.getUserEntity().setUserName(itemUserEntity.getUserName());
            userItemData.getUserEntity().setUserType(itemUserEntity.getUserType());
            userItemData.getUserEntity().setUserStatus(itemUserEntity.getUserStatus());
        }

        return true;
    }

    /**
     * 0 without this device's entity or a valid conference, or when no conference user matches.
     */
    private long getMyConfUserId() {
        if (mySelfEntity == null || m_conf == null || !m_conf.isValid()) {
            return 0;
        }

        return getConUserIdByUserId(mySelfEntity.getUserId());
    }

    /**
     * Scans conference users in index order. A type 0 user matches when its name equals userId,
     * and a type 1 user when its name equals the bound number stored for userId. The first
     * non-zero id found ends the scan.
     */
    private long getConUserIdByUserId(String userId) {
        long nTargetUserId = 0;
        if (mySelfEntity == null || m_conf == null || !m_conf.isValid()) {
            return nTargetUserId;
        }

        if (TextUtils.isEmpty(userId)) {
            return nTargetUserId;
        }

        for (int i = 0; i < m_conf.getUserCount(); i++) {
            IGNetTangUser user = m_conf.getUserByIndex(i);
            if (user == null) {
                continue;
            }

            switch ((int)user.getUserType()) {
                case 0:
                    if (user.getUserName().equals(userId)) {
                        nTargetUserId = user.getUserID();
                    }
                    break;
                case 1:
                    String bindPhoneNumber = getBindPhoneNumberbyUserId(userId);
                    if (!TextUtils.isEmpty(bindPhoneNumber)) {
                        if (user.getUserName().equals(bindPhoneNumber)) {
                            nTargetUserId = user.getUserID();
                        }
                    }
                    break;
                default:
                    break;
            }

            if (0 != nTargetUserId) {
                break;
            }
        }

        return nTargetUserId;
    }

    /**
     * Reverse lookup: finds the conference user with that id and maps it back through
     * getUserIdByTangUser; empty when none matches.
     */
    private String getUserIdByConUserId(long confUserId) {
        if (mySelfEntity == null || m_conf == null || !m_conf.isValid()) {
            return "";
        }

        for (int i = 0; i < m_conf.getUserCount(); i++) {
            IGNetTangUser user = m_conf.getUserByIndex(i);
            if (user == null) {
                continue;
            }

            if (confUserId == user.getUserID()) {
                return getUserIdByTangUser(user);
            }
        }

        return "";
    }

    /**
     * Side effects for the target state run before the change test. Init stops the duration timer
     * and zeroes the elapsed time. Ended clears the temporary conference id. Disconnected saves
     * the current state unless it is already ReConnecting or Disconnected, so repeated drops keep
     * the first state. Only a real change updates the field, notifies the UI and plays sounds.
     */
    private void changeCallState(final CallState newCallState) {
        switch (newCallState) {
            case CallState_Init: {
                stopCountDuration();
                m_elapsedCallingTime = 0;
                break;
            }
            case CallState_Ended: {
                tempConferenceID = 0;
                break;
            }

            case CallState_Disconnected:
                if (m_callState != CallState.CallState_ReConnecting
                    && m_callState != CallState.CallState_Disconnected)
                    m_oldCallState = m_callState;
                break;

            default:
                break;
        }

        // The old state is still in the field here, so a return to Calling from ReConnecting or
        // Disconnected is detected and stamped.
        if ((m_callState == CallState.CallState_ReConnecting || m_callState == CallState.CallState_Disconnected)
                && newCallState == CallState.CallState_Calling) {
            setReconnectedTime(System.currentTimeMillis());
        }

        if (newCallState != m_callState) {
            m_callState = newCallState;

            if (callBackPrivate != null) {
                getDelegatePrivate().onCallStateChanged(newCallState);
            }

            // the sounds depend on the position of the new state in CallState
            switch (m_callState.ordinal()) {
                // Ordinal 4 clears the pure-phone flag. An originator gets a 100 ms vibration,
                // then either hears sound 3 or, when no headset is connected and the ringer is
                // silent or vibrate, has the looping sound stopped. Everyone else hears sound 3.
                case 4:
                    m_bCallPurePhone = false;
                    if (getMySelf().getUserType() == UserType.Originator) {
                        VibratorUtil.Vibrate(m_appContext, 100);
                        if (isNoHeadsetAndMute()) {
                            SoundUtil.getInstance().stopLoopPlay();
                        } else {
                            SoundUtil.getInstance().playSound(3, 0);
                        }
                    } else {
                        SoundUtil.getInstance().playSound(3, 0);
                    }
                    break;

                // Ordinal 1 turns the speaker on for everyone except an originator, then plays
                // sound 1 with -1 as its second argument, where every other sound here passes 0.
                case 1:
                    enableDeviceLoudSpeaker((mySelfEntity == null) || (mySelfEntity.getUserType() != UserType.Originator));
                    SoundUtil.getInstance().playSound(1, -1);
                    break;

                // Ordinal 8 plays sound 3 unless sound 2 was already played in this call.
                case 8:
                    if (!isBusyTonePlayed) {
                        SoundUtil.getInstance().playSound(3, 0);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * True when every other row is Left or Rejected, or when there are no rows. A row still
     * NotJoined makes it false, so stopCall only leaves a group that still has pending invitees.
     */
    public boolean isAllUsersLeft() {
        List<UserListItemData> userItemDataList = getUserItemDataList();
        if (userItemDataList == null || userItemDataList.isEmpty()) {
            return true;
        }

        for (UserListItemData data : userItemDataList) {
            if (data == null) {
                continue;
            }
            if (!data.isMySelf()) {
                UserStatus status = data.getUserStatus();
                if (!(status == UserStatus.UserStatus_Left || status == UserStatus.UserStatus_Rejected)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Restarts the count from zero. The old timer is stopped, zero is reported at once, and a
     * fixed-rate task then fires every second, each tick posting the recomputation to the main
     * thread.
     */
    private void startCountDuration() {
        stopCountDuration();

        m_timerTask = new TimerTask() {
            @Override
            public void run() {
                m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Whole seconds on both sides: with a start stored as 100 and a tick at
                        // 163900 ms, 163 - 100 gives 63.
                        m_elapsedCallingTime = System.currentTimeMillis() / 1000 - m_startTimeMillis;

                        if (getDelegatePrivate() != null) {
                            getDelegatePrivate().onCallingTimeElpased(m_elapsedCallingTime);
                        }
                    }
                });
            }
        };
        m_timer = new Timer();

        m_elapsedCallingTime = 0;
        m_startTimeMillis = System.currentTimeMillis() / 1000;

        if (getDelegatePrivate() != null) {
            getDelegatePrivate().onCallingTimeElpased(m_elapsedCallingTime);
        }

        // A delay of 0 fires the first tick at once. After a stall, fixed rate sends the missed
        // ticks in a burst, and each one simply recomputes from the clock.
        m_timer.scheduleAtFixedRate(m_timerTask, 0, ONE_SECOND);
    }

    /**
     * Does nothing when no timer runs; cancel also ends the Timer's background thread.
     */
    private void stopCountDuration() {
        if (m_timerTask != null) {
            m_timerTask.cancel();
            m_timerTask = null;
        }

        if (m_timer != null) {
            m_timer.purge();
            m_timer.cancel();
            m_timer = null;
        }
    }

    /**
     * Arms one 60-second deadline. When it fires, a call still in Init, StartCall or Waiting plays
     * sound 2, is stopped and reports onTimeOut; in any other state the timer just disarms.
     * Restarting cancels the previous deadline first, so every restart grants a full 60 seconds.
     */
    private void startTimerWaitPeer() {
        stopTimerWaitPeer();

        m_timerTaskWaitPeer = new TimerTask() {
            @Override
            public void run() {
                m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (getCallState() == CallState.CallState_Init
                                || getCallState() == CallState.CallState_StartCall
                                || getCallState() == CallState.CallState_Waiting) {
                            isBusyTonePlayed = true;
                            SoundUtil.getInstance().playSound(2, 0);
                            stopCall();

                            if (getDelegate() != null) {
                                getDelegate().onTimeOut();
                            }
                        }

                        // Disarms after firing, so the Timer and its thread end.
                        stopTimerWaitPeer();
                    }
                });
            }
        };
        m_timerWaitPeer = new Timer();

        // A one-shot schedule, not a repeating one.
        m_timerWaitPeer.schedule(m_timerTaskWaitPeer, 60 * 1000);
    }

    private void stopTimerWaitPeer() {
        if (m_timerTaskWaitPeer != null) {
            m_timerTaskWaitPeer.cancel();
            m_timerTaskWaitPeer = null;
        }

        if (m_timerWaitPeer != null) {
            m_timerWaitPeer.purge();
            m_timerWaitPeer.cancel();
            m_timerWaitPeer = null;
        }
    }

    /**
     * Gives the SDK 2 seconds after endConf or leaveConf. If the conference is still valid then,
     * onConfLeft runs with a self-left reason, which reports finish and clears the call, and
     * releaseConference runs after it.
     */
    private void startTimerWaitMeetingEnd() {
        stopTimerWaitMeetingEnd();

        m_timerTaskWaitMeetingEnd = new TimerTask() {
            @Override
            public void run() {
                m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (m_conf.isValid()) {
                            onConfLeft(TANG_LEFTCONF_REASON.LEFTCONFREASON_SELFLEFT.swigValue());
                            m_conf.releaseConference();
                        }
                        stopTimerWaitMeetingEnd();
                    }
                });
            }
        };
        m_timerWaitMeetingEnd = new Timer();

        m_timerWaitMeetingEnd.schedule(m_timerTaskWaitMeetingEnd, 2 * ONE_SECOND);
    }

    private void stopTimerWaitMeetingEnd() {
        if (m_timerTaskWaitMeetingEnd != null) {
            m_timerTaskWaitMeetingEnd.cancel();
            m_timerTaskWaitMeetingEnd = null;
        }

        if (m_timerWaitMeetingEnd != null) {
            m_timerWaitMeetingEnd.purge();
            m_timerWaitMeetingEnd.cancel();
            m_timerWaitMeetingEnd = null;
        }
    }

    /**
     * A false answer is not cached, so each call asks again until permission is granted.
     */
    public boolean checkCameraIsOpen() {
        if (!mLastCheckCameraIsOpen) {
            mLastCheckCameraIsOpen = CameraUtil.getCameraPermission();
        }

        return mLastCheckCameraIsOpen;
    }

    /**
     * Only stored for callers; changeCallState zeroes it on Ended, and ClearData zeroes it on
     * reset.
     */
    public void setTempConferenceID(int id) {
        tempConferenceID = id;
    }

    public int getTempConferenceID() {
        return tempConferenceID;
    }

    /**
     * Starts VoIP as soon as the audio session exists. A peer call switched to pure phone while
     * Waiting dials the peer's bound number here with conference user id 0, so a switch made
     * before the session existed is still dialed.
     */
    public void onAudioSessionCreated(){
        AudioSession audioSession = m_conf.getAudioSession();
        if (audioSession != null) {
            audioSession.startVoip(); // start voip session by default
        }
        if (!isGroupChat() && getCallState() == CallState.CallState_Waiting &&
                m_bCallPurePhone && peerEntity != null) {
            startPurePhone(new String[]{peerEntity.getBindPhoneNumber()}, new long[]{0});
        }
    }

    /**
     * Dials several numbers in one request. phoneNumber and confUserIDs are paired by index, so
     * confUserIDs must be at least as long as phoneNumber or the loop throws.
     */
    public void startPurePhone(String[] phoneNumber, long[] confUserIDs) {
        if (!m_conf.isValid()) {
            return;
        }

        int nPhoneCount = phoneNumber.length;

        AudioSession session = m_conf.getAudioSession();
        if (session != null) {
            // 电话呼叫
            phoneCallNumArray nCallNumArray = new phoneCallNumArray(nPhoneCount);
            for (int i = 0; i < nPhoneCount; i++) {
                PhoneCallNum callNum = new PhoneCallNum();
                callNum.setNUserID(confUserIDs[i]);
                callNum.setSPhoneNum(phoneNumber[i]);
                nCallNumArray.setitem(i, callNum);
            }

            session.call(nCallNumArray, nPhoneCount);
        }
    }

    /**
     * Reverse of getBindPhoneNumberbyUserId: the first row whose bound number equals phoneNumber;
     * empty when none does.
     */
    private String getUserIdByPhoneNumber(String phoneNumber) {
        String userId = "";

        if (TextUtils.isEmpty(phoneNumber)) {
            return userId;
        }

        List<UserListItemData> userItemDataList = getUserItemDataList();
        if (userItemDataList == null) {
            return userId;
        }

        for (UserListItemData data: userItemDataList) {
            if (data != null) {
                if (data.getUserEntity().getBindPhoneNumber().equals(phoneNumber)) {
                    userId = data.getUserEntity().getUserId();
                    break;
                }
            }
        }

        return userId;
    }

    /**
     * Looks on the rows rather than on the group or the peer, so it calls getUserItemDataList and
     * would build the list if it does not exist yet; code running during the build avoids it.
     */
    private String getBindPhoneNumberbyUserId(String userId) {
        String itemToFindBindPhoneNumber = "";
        if (TextUtils.isEmpty(userId)) {
            return itemToFindBindPhoneNumber;
        }

        List<UserListItemData> userItemDataList = getUserItemDataList();
        if (userItemDataList == null || userItemDataList.isEmpty()) {
            return itemToFindBindPhoneNumber;
        }

        UserListItemData itemToFind = null;
        for (UserListItemData data: userItemDataList) {
            if (data != null) {
                if (data.getUserEntity().getUserId().equals(userId)) {
                    itemToFind = data;
                    break;
                }
            }
        }

        if (itemToFind != null) {
            itemToFindBindPhoneNumber = itemToFind.getUserEntity().getBindPhoneNumber();
        }

        return itemToFindBindPhoneNumber;
    }

    /**
     * Maps a conference user to an app user id. A type 0 user's name is the id. A type 1 user's
     * name is a phone number, mapped back to the owner's id when a row or the peer holds that
     * number and kept as the id otherwise. Any other type gives an empty string.
     */
    public String getUserIdByTangUser(IGNetTangUser tangUser) {
        if (tangUser == null) {
            return "";
        }

        String userId = "";
        switch((int)tangUser.getUserType()) {
            case 0:
                userId = tangUser.getUserName();
                break;

            case 1:
                userId = tangUser.getUserName();
                // While the list is still being built, the peer's own number is used.
                String dstUserId = userItemDataList != null ? getUserIdByPhoneNumber(userId)
                        : (peerEntity != null && userId.equals(peerEntity.getBindPhoneNumber()) ? peerEntity.getUserId() : "");
                if (!TextUtils.isEmpty(dstUserId)) {
                    userId = dstUserId;
                }
                break;

            default:
                break;
        }

        return userId;
    }

    /**
     * Links a user's data connection to its phone connection in the audio session. It needs the
     * user's bound number, and both conference users, named by the id and by the number, with
     * non-zero ids; otherwise nothing happens.
     */
    public void bindPhoneUserAndDataUser(String userId) {
        if (m_conf == null || !m_conf.isValid()) {
            return;
        }

        String bindPhoneNumber = getBindPhoneNumberbyUserId(userId);
        if (TextUtils.isEmpty(bindPhoneNumber)) {
            return;
        }

        IGNetTangUser user = m_conf.getUserByName(userId);
        long nConfUserID1 = 0;
        if (user != null) {
            nConfUserID1 = user.getUserID();
        }
        if (nConfUserID1 == 0) {
            return;
        }

        user = m_conf.getUserByName(bindPhoneNumber);
        long nConfUserID2 = 0;
        if (user != null) {
            nConfUserID2 = user.getUserID();
        }
        if (nConfUserID2 == 0) {
            return;
        }

        AudioSession session = m_conf.getAudioSession();
        if (session != null) {
            session.bind(nConfUserID1, nConfUserID2);
        }
    }

    /**
     * For a data user, looks for a conference user named by its bound number; for a phone user,
     * looks for one named by the owning user id.
     */
    public boolean checkUnbindedConfUserExist(IGNetTangUser tangUser) {
        if (!m_conf.isValid()) {
            return false;
        }

        String userId = "";
        if (tangUser.getUserType() == 0) {
            userId = getBindPhoneNumberbyUserId(tangUser.getUserName());
        } else if (tangUser.getUserType() == 1) {
            userId = getUserIdByPhoneNumber(tangUser.getUserName());
        }

        if (m_conf.getUserByName(userId) != null) {
            return true;
        }

        return false;
    }

    /**
     * Without a valid conference it answers true.
     */
    public boolean isPureDataConf() {
        if (!m_conf.isValid()) {
            return true;
        }

        return m_conf.isPureDataConf();
    }

    public void onHiddenAnimation() {
        if (getDelegatePrivate() != null) {
            getDelegatePrivate().onHiddenAnimation();
        }
    }

    public boolean isEnableCallPurePhone() {
        return enableCallPurePhone;
    }

    public boolean isCallPurePhone() {
        return m_bCallPurePhone;
    }

    public String getJsonConfigUI() {
        return m_strJsonConfigUI;
    }

    public void setJsonConfigUI(String json) {
        this.m_strJsonConfigUI = json;
    }

    public long getLastAttachVideoTime() {
        return lastAttachVideoTime;
    }

    public void setLastAttachVideoTime(long lastAttachVideoTime) {
        this.lastAttachVideoTime = lastAttachVideoTime;
    }

    /**
     * Reads the SDK-wide count of running conferences. It is true only when the variant holds an
     * unsigned int above zero, so a variant of any other type counts as none.
     */
    public boolean isConferenceCreated() {
        CGNetTangVariant variant = new CGNetTangVariant();
        GNetTangSDKWrapper.getGNetTangService().getGNetTangConfig(gnettangsdkConstants.GNNETTANGCONFIG_GETRUNNINGCONFERENCESUM, variant);
        return TANG_VARENUM.swigToEnum(variant.getVt()) == TANG_VARENUM.TANG_VT_UINT && variant.getUintVal() > 0;
    }

    /**
     * Resets everything tied to one call and gives the handler a new instance. It does not reset
     * the delegates, audio listeners, groupIdList, m_oldCallState, reconnectedTime or the elapsed
     * time, and it does not touch the timers, which its callers stop themselves.
     */
    private void ClearData() {
        callType = CallType.CallType_Audio.value() | CallType.CallType_Video.value();
        m_callState = CallState.CallState_Idle;
        mySelfEntity = null;
        peerEntity = null;
        group = null;
        joinKey = "";
        // The old conference is released before its replacement is made, so m_conf is never left
        // null.
        m_conf.releaseConference();
        m_conf = new Conference();
        userItemDataList = null;
        speakingUserItemDataList = null;
        currentShowingVideoUserId = "";
        currentShowingVideoMySelf = false;
        m_bNeedSwitchVideo = false;
        m_videoCallOpened = false;
        videoUserItemDataList = null;
        videoDeviceIndex = 1;
        m_strPhoneCallNumber = ""; // 呼叫哪一个手机号码，外出拨打电话
        m_phoneState = PhoneState.PhoneState_Idle; // 手机状态(段呼手机)
        m_handler = new Handler(Looper.getMainLooper());
        mLastCheckCameraIsOpen = false;
        isBusyTonePlayed = false;
        tempConferenceID = 0;
        m_nDesktopShareConfUserId = 0;
        m_bCallPurePhone = false; // 是否正在纯电话中
        m_bCallPhoneByMyself = false;
        m_bLoadFromFloatView = false;
        m_bNeedEnableAnnotation = false;
        m_annotationVideoConfUserId = 0;
        lastAttachVideoTime = 0;
    }

    /**
     * Duplicates are allowed, and each copy is notified; remove takes out one copy at a time.
     */
    public void addAudioStatusDelegate(IAudioStatusDelegate delegate) {
        if (mAudioStatusDelegates == null) {
            mAudioStatusDelegates = new ArrayList<>();
        }

        mAudioStatusDelegates.add(delegate);
    }

    public void removeAudioStatusDelegate(IAudioStatusDelegate delegate) {
        if (mAudioStatusDelegates == null) {
            return;
        }
        mAudioStatusDelegates.remove(delegate);
    }

    public ICallDelegate getDelegate() {
        return callBack;
    }

    /**
     * Finish paths in this class pass null here after their last report, so every new call must
     * set the delegate again.
     */
    public void setDelegate(ICallDelegate callBack) {
        this.callBack = callBack;
    }

    public ICallDelegatePrivate getDelegatePrivate() {
        return callBackPrivate;
    }

    public void setDelegatePrivate(ICallDelegatePrivate callBackPrivate) {
        this.callBackPrivate = callBackPrivate;
    }

    public long getReconnectedTime() {
        return reconnectedTime;
    }

    public void setReconnectedTime(long reconnectedTime) {
        this.reconnectedTime = reconnectedTime;
    }

    public long getDesktopShareConfUserId() {
        return m_nDesktopShareConfUserId;
    }

    public void setDesktopShareConfUserId(long desktopShareConfUserId) {
        this.m_nDesktopShareConfUserId = desktopShareConfUserId;
    }
}
