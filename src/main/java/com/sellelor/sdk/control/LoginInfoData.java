/*
 * Holds the login and session state that the SDK's entry points share, as one process-wide object:
 * the stored join request, user ID, conference ID, box ID, environment and join parameters. Some
 * fields are static (box ID, join-with-box flag, from, domain), so they belong to the class rather
 * than the instance. Entry calls run clearCache first, then set the login mode and store a copy of
 * the join request. Getters that read through that request return "" or 0 while none is stored.
 * Three methods post callback events on the default EventBus.
 */
package com.sellelor.sdk.control;

import com.sellelor.sdk.control.sdk.JoinConferenceInfoImpl;
import com.sellelor.sdk.control.util.SDKCoreEvents;

import de.greenrobot.event.EventBus;

public class LoginInfoData {
    /**
     * Created eagerly; the private constructor means no other instance can be made.
     */
    private static LoginInfoData instance = new LoginInfoData();
    private long mEnterType;
    private boolean mFreeLogin = false;
    /**
     * Static, unlike the fields around it, and reset by both the constructor and clearCache.
     */
    private static String mConnectedBoxID = null;
    private String mControlDownloadUrl = null;
    private long mConfID = 0;

    private long mUserId = 0;
    private  String mEnvironment;
    private static boolean isJoinConferenceWithBoxId = false;
    private static String from;
    private static String ucDomain;


    public static boolean isJoinConferenceWithBoxId() {
        return isJoinConferenceWithBoxId;
    }

    public static void setIsJoinConferenceWithBoxId(boolean isJoinConferenceWithBoxId) {
        LoginInfoData.isJoinConferenceWithBoxId = isJoinConferenceWithBoxId;
    }

    public static String getFrom() {
        return from;
    }

    public static void setFrom(String from) {
        LoginInfoData.from = from;
    }

    public static String getUcDomain() {

        return ucDomain;
    }

    public static void setUcDomain(String ucDomain) {
        LoginInfoData.ucDomain = ucDomain;
    }

    /**
     * Null until setJoinConferenceInfo first stores a request; after clearCache it holds an empty
     * request rather than null.
     */
    private JoinConferenceInfoImpl mConferenceReq;

    /**
     * A null argument is ignored and the previous request stays. If clone throws, the stack trace
     * is printed and the previous request also stays.
     */
    public void setJoinConferenceInfo(JoinConferenceInfoImpl req) {
        if (req == null) {
            return;
        }
        try {
            mConferenceReq = (JoinConferenceInfoImpl)req.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    private LoginInfoData() {
        mEnterType = 0;
        mConnectedBoxID = null;
        mControlDownloadUrl = null;
        mConfID = 0;
        mUserId = 0;
    }

    public static LoginInfoData getInstance() {
        return instance;
    }

    public long getEnterType() {
        return mEnterType;
    }

    /**
     * The value is stored as the enter type exactly as given.
     */
    public void setEnterType(long cameraType) {
        mEnterType = cameraType;
    }

    public void setFreeLogin(boolean bEnable) {
        mFreeLogin = bEnable;
    }

    public boolean isFreeLogin() {
        return mFreeLogin;
    }

    public String getPcode() {
        if (mConferenceReq != null) {
            return mConferenceReq.getPcode();
        }
        return "";
    }

    public String getNickName() {
        if (mConferenceReq != null) {
            return mConferenceReq.getName();
        }
        return "";
    }

    /**
     * Does nothing while no request is stored, so a name set before setJoinConferenceInfo is lost.
     */
    public void setNickName(String name) {
        if (mConferenceReq != null) {
            mConferenceReq.setName(name);
        }
    }

    /**
     * Only positive IDs are kept: setUserId(0) or a negative ID leaves the previous value, so only
     * clearCache sets the ID back to 0.
     */
    public void setUserId(long id) {
        if (id > 0) {
            mUserId = id;
        }
    }

    public long getUserId() {
        return mUserId;
    }

    public String getMobile() {
        if (mConferenceReq != null) {
            return mConferenceReq.getMobile();
        }
        return "";
    }

    /**
     * Read from the stored request. getConfID returns the separately set mConfID instead, and the
     * two can differ.
     */
    public long getConferenceId() {
        if (mConferenceReq != null) {
            return mConferenceReq.getConferenceId();
        }
        return 0;
    }

    public long getConfID() {
        return mConfID;
    }

    public void setConfID(long confID) {
        mConfID = confID;
    }

    public void setConnectedBoxID(String mConnectedBoxID) {
        LoginInfoData.mConnectedBoxID = mConnectedBoxID;
    }

    public String getConnectedBoxID() {
        return mConnectedBoxID;
    }

    public String getControlDownloadUrl() {
        return mControlDownloadUrl;
    }

    public void setControlDownloadUrl(String mControlDownloadUrl) {
        this.mControlDownloadUrl = mControlDownloadUrl;
    }

    public void setEnvironment(String env) {
        mEnvironment = env;
    }

    public String getEnvironment() {
        return mEnvironment;
    }


    /**
     * These three methods change no state here; each posts one event carrying its argument
     * unchanged.
     */
    public void leaveSDK(long requestID) {
        EventBus.getDefault().post(new SDKCoreEvents.LeaveCallBackEvent(requestID));
    }

    public void uploadLocalLog(long requestID) {
        EventBus.getDefault().post(new SDKCoreEvents.UploadLocalLogCallBackEvent(requestID));
    }

    public void joinConferenceWithBoxIdFailed(String errorMsg) {
        EventBus.getDefault().post(new SDKCoreEvents.JoinConferenceWithBoxIdFailedBackEvent(errorMsg));
    }

    /**
     * True until a positive ID is stored. For example, after clearCache it is true; setUserId(42)
     * makes it false, and a later setUserId(0) keeps it false.
     */
    public boolean isFreeJoinConference() {
        return LoginInfoData.getInstance().getUserId() <= 0;
    }

    /**
     * Strings become "" rather than null, and the request becomes an empty one, so the getters
     * return "" afterwards. mFreeLogin is not reset here.
     */
    public void clearCache() {
        mEnterType = 0;
        mConnectedBoxID = null;
        mConferenceReq = new JoinConferenceInfoImpl("", "", "");
        mControlDownloadUrl = "";
        mConfID = 0;
        mUserId = 0;
        mEnvironment = "";
        from = "";
        ucDomain = "";
        isJoinConferenceWithBoxId = false;
    }
}
