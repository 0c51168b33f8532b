package com.cydelix.client.tangsdkwapper;

import com.cydelix.TangSdkApp;
import com.cydelix.client.bean.CbAudioProperty;
import com.cydelix.client.bean.CbChatMessage;
import com.cydelix.client.bean.CbConfProperty;
import com.cydelix.client.bean.CbTangUser;
import com.cydelix.client.callbackBean.CbSessionClosed;
import com.cydelix.client.callbackBean.CbSessionCreated;
import com.cydelix.db.bean.BeanChatMessage;
import com.cydelix.db.dao.DaoChatMessage;
import com.cydelix.net.broadcast.BroadcastManager;
import com.cydelix.net.utils.LogUtil;
import com.cydelix.sdk.InvitePhoneBean;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.rxbus.event.EndMeetingEvent;
import com.cydelix.tangmeeting.rxbus.event.NewAllMessageEvent;
import com.cydelix.tangmeeting.rxbus.event.NewMessageEvent;
import com.cydelix.tangmeeting.rxbus.event.UserRemovedEvent;
import com.tang.gnettangsdk.CGNetTangSessionErrorInfo;
import com.tang.gnettangsdk.CGNetTangVariant;
import com.tang.gnettangsdk.GNetTangSDKWrapper;
import com.tang.gnettangsdk.GNetTangSessionType;
import com.tang.gnettangsdk.IGNetTangAudioSession;
import com.tang.gnettangsdk.IGNetTangBaseSession;
import com.tang.gnettangsdk.IGNetTangConference;
import com.tang.gnettangsdk.IGNetTangConferenceSink;
import com.tang.gnettangsdk.IGNetTangDocShareSession;
import com.tang.gnettangsdk.IGNetTangUser;
import com.tang.gnettangsdk.IGNetTangVideoSession;
import com.tang.gnettangsdk.PhoneCallNum;
import com.tang.gnettangsdk.TANG_JOINCONF_STATUS;
import com.tang.gnettangsdk.TANG_LEFTCONF_REASON;
import com.tang.gnettangsdk.TANG_VARENUM;
import com.tang.gnettangsdk.gnettangsdkConstants;
import com.tang.gnettangsdk.intArray;
import com.tang.gnettangsdk.phoneCallNumArray;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The meeting as the meeting screens see it: one conference of the engine at a time, its
 * attendees as CbTangUser, its chat (stored through DaoChatMessage) and its sessions. Engine events
 * reach the screens' presenters through four sink lists, called by method name.
 */
public class MainBusiness extends IGNetTangConferenceSink {
    private static final String TAG = "MainBusiness";
    /** Audio chosen for the meeting: none, VoIP or a phone. */
    public static final int AUDIO_NONE = 0;
    public static final int AUDIO_VOIP = 1;
    public static final int AUDIO_PSTN = 2;
    private static MainBusiness instance;

    private final BroadcastManager<ISdkConfListener> confSinks = new BroadcastManager<>();
    private final BroadcastManager<ISdkUserListener> userSinks = new BroadcastManager<>();
    private final BroadcastManager<ISdkAudioListener> audioSinks = new BroadcastManager<>();
    private final BroadcastManager<ISdkMediaListener> mediaSinks = new BroadcastManager<>();
    private final Map<Long, CbTangUser> users = new LinkedHashMap<>();
    private final DocShareService docShareService = new DocShareService();
    private IGNetTangConference conf;
    private IGNetTangAudioSession audioSession;
    private VideoSession videoSession;
    private boolean inConf;
    private boolean disconnect;
    private long myUserId;
    private int audioType;
    private String phoneNumber;

    public static synchronized MainBusiness getInstance() {
        if (instance == null) {
            instance = new MainBusiness();
        }
        return instance;
    }

    /**
     * Joins the meeting the join key names. Refused (negative) while a meeting or a call runs.
     */
    public int joinConf(String joinKey, int audioType, String phoneNumber) {
        if (conf != null) {
            LogUtil.w(TAG, "joinConf refused: a meeting is running");
            return -1;
        }
        CGNetTangVariant running = new CGNetTangVariant();
        GNetTangSDKWrapper.getGNetTangService().getGNetTangConfig(gnettangsdkConstants.GNNETTANGCONFIG_GETRUNNINGCONFERENCESUM, running);
        if (TANG_VARENUM.swigToEnum(running.getVt()) == TANG_VARENUM.TANG_VT_UINT && running.getUintVal() > 0) {
            LogUtil.w(TAG, "joinConf refused: a call is running");
            return -2;
        }
        conf = GNetTangSDKWrapper.getGNetTangService().createGNetTangConference(joinKey, this);
        if (conf == null) {
            return -3;
        }
        this.audioType = audioType;
        this.phoneNumber = phoneNumber;
        int ret = conf.joinConf();
        if (ret != 0) {
            release();
        }
        return ret;
    }

    public int leaveConf() {
        return conf == null ? -1 : conf.leaveConf();
    }

    /** Ends the meeting for everyone; only the host may. */
    public int endConf() {
        CbTangUser me = getconfMyUser();
        if (conf == null || me == null || !me.isRoleMaster()) {
            return -1;
        }
        return conf.endConf();
    }

    public boolean isInConf() {
        return inConf;
    }

    public boolean isDisconnect() {
        return disconnect;
    }

    public long getconfMyUserId() {
        return myUserId;
    }

    public CbTangUser getconfMyUser() {
        return users.get(myUserId);
    }

    public CbTangUser getUserByID(long userId) {
        return users.get(userId);
    }

    public List<CbTangUser> getUsers() {
        return new ArrayList<>(users.values());
    }

    public VideoSession getVideoSession() {
        return videoSession;
    }

    public DocShareService getDocShareService() {
        return docShareService;
    }

    /**
     * Sends text to the chat sessionId ("0": everyone, else a user id). 0 when sent.
     */
    public int sendChatMessage(String sessionId, String text) {
        if (conf == null || !inConf) {
            return -1;
        }
        long to;
        try {
            to = Long.parseLong(sessionId);
        } catch (NumberFormatException e) {
            return -2;
        }
        return conf.sendChatMessage(to, text);
    }

    /** Calls the phones into the meeting; each answered one joins as a phone attendee. */
    public int callPhones(List<InvitePhoneBean> phones) {
        if (audioSession == null || phones == null || phones.isEmpty()) {
            return -1;
        }
        phoneCallNumArray numbers = new phoneCallNumArray(phones.size());
        for (int i = 0; i < phones.size(); i++) {
            PhoneCallNum number = new PhoneCallNum();
            number.setSPhoneNum(phones.get(i).getPhoneNumber());
            numbers.setitem(i, number);
        }
        return audioSession.call(numbers, phones.size());
    }

    /** Mutes or unmutes the own audio. */
    public int muteMySelf(boolean mute) {
        if (audioSession == null) {
            return -1;
        }
        intArray ids = new intArray(1);
        ids.setitem(0, myUserId);
        return mute ? audioSession.muteUser(ids, 1) : audioSession.unMuteUser(ids, 1);
    }

    public void addSinkConf(ISdkConfListener sink) {
        confSinks.addSink(sink);
    }

    public void removeSinkConf(ISdkConfListener sink) {
        confSinks.removeSink(sink);
    }

    public void addSinkUser(ISdkUserListener sink) {
        userSinks.addSink(sink);
    }

    public void removeSinkUser(ISdkUserListener sink) {
        userSinks.removeSink(sink);
    }

    public void addSinkAudio(ISdkAudioListener sink) {
        audioSinks.addSink(sink);
    }

    public void removeSinkAudio(ISdkAudioListener sink) {
        audioSinks.removeSink(sink);
    }

    public void addSinkMedia(ISdkMediaListener sink) {
        mediaSinks.addSink(sink);
    }

    public void removeSinkMedia(ISdkMediaListener sink) {
        mediaSinks.removeSink(sink);
    }

    /** Calls the method eventName of every media sink with data. */
    public void broadcastMedia(String eventName, Object data) {
        mediaSinks.broadcast(eventName, data);
    }

    void onVideoShareChanged(long userId, boolean sharing) {
        CbTangUser user = users.get(userId);
        if (user != null) {
            user.setVideoShare(sharing);
            userSinks.broadcast("onCbUserPropertyChanged", user);
        }
    }

    private void release() {
        if (conf != null) {
            GNetTangSDKWrapper.getGNetTangService().deleteGNetTangConference(conf);
        }
        conf = null;
        audioSession = null;
        videoSession = null;
        inConf = false;
        disconnect = false;
        users.clear();
    }

    private CbTangUser toCbUser(IGNetTangUser u) {
        CbTangUser user = users.get(u.getUserID());
        if (user == null) {
            user = new CbTangUser(u.getUserID(), u.getUserName(), u.getUserType());
        }
        user.setAudioStatus(u.getAudioStatus());
        user.setClientType(u.getProperty("clientType").getUintVal());
        user.setRole(u.getProperty("role").getUintVal());
        user.setVideoShare(u.getProperty("videoShareStatus").getIntVal() != 0);
        user.setCalling(u.getAudioStatus() == 7);
        return user;
    }

    @Override
    public void onConfJoined(int nStatusCode) {
        TANG_JOINCONF_STATUS status = TANG_JOINCONF_STATUS.swigToEnum(nStatusCode);
        LogUtil.i(TAG, "onConfJoined " + status);
        if (status == TANG_JOINCONF_STATUS.JOINCONFSTATUS_SUCCEEDED && conf != null) {
            inConf = true;
            disconnect = false;
            myUserId = conf.getMyself().getUserID();
            DaoChatMessage.getInstance().clear();
            conf.createSession(GNetTangSessionType.TMC_SESSIONTYPE_AUDIO);
            conf.createSession(GNetTangSessionType.TMC_SESSIONTYPE_VIDEO);
            conf.createSession(GNetTangSessionType.TMC_SESSIONTYPE_DESKTOP);
        } else if (status != TANG_JOINCONF_STATUS.JOINCONFSTATUS_RECONNECTSUCCEEDED) {
            release();
        }
        confSinks.broadcast("onCbConfJoined", status);
    }

    @Override
    public void onConfLeft(int nStatusCode) {
        TANG_LEFTCONF_REASON reason = TANG_LEFTCONF_REASON.swigToEnum(nStatusCode);
        LogUtil.i(TAG, "onConfLeft " + reason);
        if (reason == TANG_LEFTCONF_REASON.LEFTCONFREASON_NETWORKDISCONNECT) {
            disconnect = true;
        } else {
            release();
        }
        confSinks.broadcast("onCbConfLeft", reason);
    }

    @Override
    public void onConfEnded(int nStatusCode) {
        TANG_LEFTCONF_REASON reason = TANG_LEFTCONF_REASON.swigToEnum(nStatusCode);
        LogUtil.i(TAG, "onConfEnded " + reason);
        release();
        confSinks.broadcast("onCbConfEnded", reason);
        if (reason != TANG_LEFTCONF_REASON.LEFTCONFREASON_SELFLEFT) {
            EventBus.getDefault().post(new EndMeetingEvent(TangSdkApp.getAppContext().getString(R.string.gnet_meeting_ended_by_host)));
        }
    }

    @Override
    public void onConfReconnected(int nStatusCode) {
        disconnect = false;
        confSinks.broadcast("onCbConfReconnected", TANG_JOINCONF_STATUS.swigToEnum(nStatusCode));
    }

    @Override
    public void onSessionCreated(GNetTangSessionType type, IGNetTangBaseSession session, int nTagContext) {
        if (session == null) {
            return;
        }
        if (type == GNetTangSessionType.TMC_SESSIONTYPE_AUDIO) {
            audioSession = (IGNetTangAudioSession) session;
            if (audioType == AUDIO_VOIP) {
                audioSession.startVoip();
            } else if (audioType == AUDIO_PSTN && phoneNumber != null && !phoneNumber.isEmpty()) {
                phoneCallNumArray numbers = new phoneCallNumArray(1);
                PhoneCallNum number = new PhoneCallNum();
                number.setNUserID(myUserId);
                number.setSPhoneNum(phoneNumber);
                numbers.setitem(0, number);
                audioSession.call(numbers, 1);
            }
        } else if (type == GNetTangSessionType.TMC_SESSIONTYPE_VIDEO) {
            videoSession = new VideoSession((IGNetTangVideoSession) session);
        } else if (type == GNetTangSessionType.TMC_SESSIONTYPE_DOCSHARE) {
            docShareService.addDocShareSession((IGNetTangDocShareSession) session);
        }
        confSinks.broadcast("onCbSessionCreated", new CbSessionCreated(type, session.getSessionID()));
    }

    @Override
    public void onSessionClosed(GNetTangSessionType type, int nSessionID) {
        if (type == GNetTangSessionType.TMC_SESSIONTYPE_DOCSHARE) {
            docShareService.onDocClosed(nSessionID);
        }
        confSinks.broadcast("onCbSessionClosed", new CbSessionClosed(type, nSessionID));
    }

    @Override
    public void onConfPropertyChanged(String name, CGNetTangVariant oldValue, CGNetTangVariant newValue) {
        confSinks.broadcast("onCbConfPropertyChanged", new CbConfProperty(name, newValue.getUintVal()));
    }

    @Override
    public void onUserAdded(IGNetTangUser u) {
        CbTangUser user = toCbUser(u);
        users.put(user.getUserId(), user);
        userSinks.broadcast("onCbUserAdded", user);
    }

    @Override
    public void onUserRemoved(IGNetTangUser u) {
        CbTangUser user = users.remove(u.getUserID());
        if (user == null) {
            return;
        }
        userSinks.broadcast("onCbUserRemoved", user);
        EventBus.getDefault().post(new UserRemovedEvent(user.getUserId()));
    }

    @Override
    public void onUserPropertyChanged(String name, CGNetTangVariant oldValue, CGNetTangVariant newValue, IGNetTangUser u) {
        if (!users.containsKey(u.getUserID())) {
            return;
        }
        CbTangUser user = toCbUser(u);
        userSinks.broadcast("onCbUserPropertyChanged", user);
        if ("audioStatus".equals(name) && user.getUserId() == myUserId) {
            audioSinks.broadcast("onCbAudioPropertyChanged", new CbAudioProperty("audioStatus", user.isAudioOpen()));
        }
    }

    @Override
    public void onSessionErrorHandle(CGNetTangSessionErrorInfo info) {
        confSinks.broadcast("onCbSessionErrorHandle", info);
    }

    /**
     * Stores the message before the sinks hear of it, so they can read it back by its cid.
     */
    @Override
    public void onChatMessageReceived(long fromUserID, long toUserID, String text) {
        CbTangUser from = users.get(fromUserID);
        boolean mine = fromUserID == myUserId;
        CbChatMessage message = new CbChatMessage(UUID.randomUUID().toString(), fromUserID, toUserID, text,
                System.currentTimeMillis());
        String sessionId = message.getSessionId(myUserId);
        DaoChatMessage.getInstance().add(new BeanChatMessage(message.getCid(), sessionId, fromUserID,
                from == null ? "" : from.getUserName(), toUserID, text, message.getTime(), mine));
        if (!mine) {
            if (from != null && toUserID != 0) {
                from.setNewMessage(true);
                userSinks.broadcast("onCbUserPropertyChanged", from);
            }
            EventBus.getDefault().postSticky(toUserID == 0 ? new NewAllMessageEvent() : new NewMessageEvent());
        }
        confSinks.broadcast("onCbChatMessageReceived", message);
    }
}
