/*
 * Wraps one native conference object for the UI layer and also serves as its event sink, so it
 * both issues commands and receives the SDK's callbacks. Static init must run first, and
 * joinConferenceWithJoinKey creates and joins the conference. After that, the callbacks here
 * request the audio, video and desktop sessions and wrap each one as it arrives. They also forward
 * join, leave, user and property events to the TangSDKInstance singleton. The native handle, the
 * three cached session IDs and the three wrapper objects are state shared between the command
 * methods and the callbacks. Leaving, ending or a non-network disconnect all end in
 * releaseConference, which drops the native handle.
 */
package com.tang.gnettangsdkui.tangsdkwapper;

import android.content.Context;
import android.util.Log;

import com.tang.gnettangsdk.CGNetTangSessionErrorInfo;
import com.tang.gnettangsdk.CGNetTangVariant;
import com.tang.gnettangsdk.GNetTangSDKWrapper;
import com.tang.gnettangsdk.GNetTangSessionType;
import com.tang.gnettangsdk.IGNetTangAudioSession;
import com.tang.gnettangsdk.IGNetTangBaseSession;
import com.tang.gnettangsdk.IGNetTangConference;
import com.tang.gnettangsdk.IGNetTangConferenceSink;
import com.tang.gnettangsdk.IGNetTangDesktopSession;
import com.tang.gnettangsdk.IGNetTangUser;
import com.tang.gnettangsdk.IGNetTangVideoSession;
import com.tang.gnettangsdk.IGNetTangWhiteboardSession;
import com.tang.gnettangsdk.TANG_JOINCONF_STATUS;
import com.tang.gnettangsdk.TANG_LEFTCONF_REASON;
import com.tang.gnettangsdk.TANG_VARENUM;
import com.tang.gnettangsdk.gnettangsdkConstants;
import com.tang.gnettangsdkui.TangSDKInstance;
import com.tang.gnettangsdkui.utils.LogUtil;

public class Conference extends IGNetTangConferenceSink {
    private static final String TAG = "Conference";
    /**
     * Native conference handle; null means no conference, and every public query checks this
     * through isValid before using it.
     */
    private IGNetTangConference m_conf = null;
    private AudioSession m_AudioSession = null;
    private VideoSession m_VideoSession = null;
    private DesktopShareSession m_DesktopSession = null;
    /**
     * Session IDs cached per type, where 0 means the session has not been requested yet; the lazy
     * getters and the createSessionReady handler create a session only while its ID is still 0.
     */
    private int nAudioSessionID = 0;
    private int nVideoSessionID = 0;
    private int nDesktopSessionID = 0;

    /**
     * Process-wide state shared by all instances; init compares against these so the SDK wrapper
     * and the log path are only pushed again when they change.
     */
    private static Context s_context = null;
    private static String  s_strLogPath = "";

    /**
     * A null context or a null or empty log path leaves the matching setting as it was. Calling
     * again with the same context does not re-run GNetTangSDKWrapper.init.
     */
    static public void init(Context context, String strLogPath ) {
        if (null != context) {
            if (s_context != context) {
                s_context = context;
                GNetTangSDKWrapper.init(s_context);
            }
        }

        if (null != strLogPath && strLogPath.length() > 0) {
            // s_strLogPath is reset to "" in releaseConference, so after a release the same path
            // passes this check and is sent to the SDK again.
            if (null == s_strLogPath || !s_strLogPath.equals(strLogPath)) {
                s_strLogPath = strLogPath;

                if (s_strLogPath.length() > 0) {
                    GNetTangSDKWrapper.getGNetTangService().setGNetTangConfig(gnettangsdkConstants.GNETTANGCONFIG_SETAPPLOGPATH, new CGNetTangVariant(s_strLogPath));
                }
            }
        }

        return;
    }

    public Conference()
    {
        // Interface not valid by default
        m_conf = null;
    }


    public boolean isValid() {
        return (m_conf != null);
    }

    /**
     * Refuses to join while this object already holds a conference, or while the singleton reports
     * one as created; both refusals report startCallFailure and return false.
     */
    public boolean joinConferenceWithJoinKey(String joinKey) {
        if (isValid() || TangSDKInstance.getInstance().isConferenceCreated()) {
            TangSDKInstance.getInstance().startCallFailure();
            return false;
        }

        IGNetTangConference conf = GNetTangSDKWrapper.getGNetTangService().createGNetTangConference(joinKey, this);
        if (null == conf) {
            TangSDKInstance.getInstance().startCallFailure();
            return false;
        } else {
            m_conf = conf;
        }

        // The joinConf result is only logged, and true is returned whatever it is; success or
        // failure is reported later through onConfJoined.
        int nRet = m_conf.joinConf();
        LogUtil.info(TAG, "IGNetTangConference::joinConf return: " + nRet);
        return true;

    }

    /**
     * Returns a wrapper only when the native session exists and onSessionCreated has already
     * stored it. Until that callback arrives, the result is null even though a session ID has been
     * requested. A missing ID is requested here lazily, at most once per ID value.
     */
    public  AudioSession   getAudioSession() {
        if (!isValid()) {
            return null;
        }
        if (0 == nAudioSessionID) {
            nAudioSessionID = m_conf.createSession(GNetTangSessionType.TMC_SESSIONTYPE_AUDIO);
        }

        IGNetTangBaseSession conf_session = null;
        if (0 != nAudioSessionID) {
            conf_session = m_conf.getSession(nAudioSessionID);
        }
        if (null == conf_session) {
            return null;
        }
        return m_AudioSession;
    }

    /**
     * Works the same way as getAudioSession, for the video session ID and wrapper.
     */
    public  VideoSession  getVideoSession() {
        if (!isValid()) {
            return null;
        }
        if (0 == nVideoSessionID) {
            nVideoSessionID = m_conf.createSession(GNetTangSessionType.TMC_SESSIONTYPE_VIDEO);
        }

        IGNetTangBaseSession conf_session = null;
        if (0 != nVideoSessionID) {
            conf_session = m_conf.getSession(nVideoSessionID);
        }
        if (null == conf_session) {
            return null;
        }
        return m_VideoSession;
    }

    /**
     * Works the same way as getAudioSession, for the desktop-share session ID and wrapper.
     */
    public  DesktopShareSession getDesktopSession() {
        if (!isValid()) {
            return null;
        }
        if (0 == nDesktopSessionID) {
            nDesktopSessionID = m_conf.createSession(GNetTangSessionType.TMC_SESSIONTYPE_DESKTOP);
        }

        IGNetTangBaseSession conf_session = null;
        if (0 != nDesktopSessionID) {
            conf_session = m_conf.getSession(nDesktopSessionID);
        }
        if (null == conf_session) {
            return null;
        }
        return m_DesktopSession;
    }

    /**
     * Returns -1 without a conference; otherwise returns the native result code.
     */
    public int  leaveConf()
    {
        if(!isValid())
            return (-1);
        int nRet = m_conf.leaveConf();
        // A nonzero result means no onConfLeft callback can be relied on, so the self-left notice
        // is sent to the singleton and the handle is released here. On 0, cleanup happens later in
        // onConfLeft.
        if (0 != nRet) {
            LogUtil.info(TAG, "Conference.leaveConf failed nRet = " + nRet + ", force delete the conference instance.");
            TangSDKInstance.getInstance().onConfLeft(TANG_LEFTCONF_REASON.LEFTCONFREASON_SELFLEFT.swigValue());
            releaseConference();
        }

        return (nRet);
    }

    /**
     * Mirrors leaveConf. A failed end is reported to the singleton as a self-left and the
     * conference is released immediately.
     */
    public int  endConf() {
        if (!isValid()) {
            return -1;
        }

        int nRet = m_conf.endConf();
        if (0 != nRet) {
            LogUtil.info(TAG, "Conference.endConf failed nRet = " + nRet + ", force delete the conference instance.");
            TangSDKInstance.getInstance().onConfLeft(TANG_LEFTCONF_REASON.LEFTCONFREASON_SELFLEFT.swigValue());
            releaseConference();
        }
        return nRet;
    }

    /**
     * Deletes the native conference through the service and clears the handle, so isValid becomes
     * false. It also clears the cached log path so the next init re-applies it. A second call does
     * nothing.
     */
    public void  releaseConference() {
        if(!isValid())
            return;
        LogUtil.info(TAG, "Conference.releaseConference");
        GNetTangSDKWrapper.getGNetTangService().deleteGNetTangConference(m_conf);
        // Clear interface
        m_conf = null;
        s_strLogPath = "";
    }

    public int reconnectConf(){
        if(!isValid())
            return (-1);
        LogUtil.info(TAG, "Conference.reconnectConf");
        return (m_conf.reconnectConf());
    }

    /**
     * Without a conference this returns -1, widened to long.
     */
    public long getConfID(){
        if(!isValid())
            return (-1);
        return (m_conf.getConfID());
    }
    public int createSession(GNetTangSessionType sessionType)
    {
        if(!isValid())
            return (-1);

        return (m_conf.createSession(sessionType));
    }

    public int closeSession(int nSessionID)
    {
        if(!isValid())
            return (-1);
        return (m_conf.closeSession(nSessionID));
    }

    public IGNetTangBaseSession getSession(int nSessionID)
    {
        if(!isValid())
            return null;
        return (m_conf.getSession(nSessionID));

    }

    public int getPropertyValue(String strPropName, CGNetTangVariant propValue)
    {
        if(!isValid())
            return (-1);
        return (m_conf.getPropertyValue(strPropName,  propValue));
    }

    /**
     * Returns 0 rather than -1 without a conference, so callers that loop over users simply skip
     * the loop.
     */
    public long getUserCount()
    {
        if(!isValid())
            return (0);
        return m_conf.getUserCount();
    }

    public IGNetTangUser getUserByIndex(int nIndex)
    {
        if(!isValid())
        {
            return (null);
        }

        return  (m_conf.getUserByIndex(nIndex));
    }

    public IGNetTangUser getUserByID(long nUserID)
    {
        if(!isValid())
        {
            return (null);
        }

        return(m_conf.getUserByID(nUserID));
    }

    /**
     * Linear scan by index that returns the first user whose name exactly equals userName. Users
     * or names that are null are skipped, and a null userName never matches, so it yields null.
     */
    public IGNetTangUser getUserByName(String userName) {
        IGNetTangUser pTangUser = null;
        if (!isValid()) {
            return null;
        }

        long count = m_conf.getUserCount();
        for (long i = 0; i < count; i++) {
            pTangUser = m_conf.getUserByIndex(i);
            if (null != pTangUser) {
                String name = pTangUser.getUserName();
                if (null != name) {
                    if (pTangUser.getUserName().equals(userName)) {
                        return pTangUser;
                    }
                }
            }
        }
        return  null;
    }

    public IGNetTangUser getMyself()
    {
        if(!isValid())
        {
            return (null);
        }
        return(m_conf.getMyself());
    }

    /**
     * True only when the "type" conference property reads as the unsigned value 2. The status
     * returned by getPropertyValue is ignored, so a failed read is judged on the
     * default-constructed variant.
     */
    public boolean isPureDataConf() {
        if (!isValid()) {
            return false;
        }

        boolean ret = false;
        CGNetTangVariant var = new CGNetTangVariant();
        getPropertyValue("type", var);
        if (var.getUintVal() == 2) {
            ret = true;
        }
        return ret;
    }

    @Override
     public void onSessionErrorHandle(CGNetTangSessionErrorInfo tangSessionErrorInfo){
        try {
            if (tangSessionErrorInfo != null) {
                LogUtil.info(TAG, "Conference::onSessionErrorHandle type = "
                        + tangSessionErrorInfo.getSessionType() + ", id = "
                        + tangSessionErrorInfo.getMessageID());

            }
            // Forwarded even when the error info is null; only the log line needs a non-null
            // value.
            TangSDKInstance.getInstance().onSessionErrorHandle(tangSessionErrorInfo);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onConfJoined(int nStatusCode) {
        try {
            LogUtil.info(TAG, "onConfJoined nConfId: " + m_conf.getConfID() + " statusCode: " + nStatusCode);

            // All three session types are requested as soon as the join callback fires, before the
            // status is checked. Their IDs are stored so that later requests via getters or
            // createSessionReady do not duplicate them.
            nAudioSessionID = m_conf.createSession(GNetTangSessionType.TMC_SESSIONTYPE_AUDIO);
            nVideoSessionID = m_conf.createSession(GNetTangSessionType.TMC_SESSIONTYPE_VIDEO);
            nDesktopSessionID = m_conf.createSession(GNetTangSessionType.TMC_SESSIONTYPE_DESKTOP);


            // A network connect or auth failure only releases the handle. Failures to fetch
            // conference or user info call leaveConf first, then release. Any other status keeps
            // the conference, and the singleton is told the status in every case.
            if (TANG_JOINCONF_STATUS.swigToEnum(nStatusCode) == TANG_JOINCONF_STATUS.JOINCONFSTATUS_NETWORKCONNECTFAILED ||
                    TANG_JOINCONF_STATUS.swigToEnum(nStatusCode) == TANG_JOINCONF_STATUS.JOINCONFSTATUS_NETWORKAUTHFAILED) {
                releaseConference();
            } else if (TANG_JOINCONF_STATUS.swigToEnum(nStatusCode) == TANG_JOINCONF_STATUS.JOINCONFSTATUS_GETCONFINFOFAILED ||
                    TANG_JOINCONF_STATUS.swigToEnum(nStatusCode) == TANG_JOINCONF_STATUS.JOINCONFSTATUS_GETUSERINFOFAILED) {
                m_conf.leaveConf();
                releaseConference();
            }
            TangSDKInstance.getInstance().onConfJoined(nStatusCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfLeft(int nStatusCode) {
        try {
            LogUtil.info(TAG, "onConfLeft statusCode: " + nStatusCode);
            TangSDKInstance.getInstance().onConfLeft(nStatusCode);
            // A network disconnect keeps the handle and the session wrappers so a later reconnect
            // can reuse them. Every other reason drops the wrappers, clears all whiteboard
            // sessions and releases the conference. The singleton is notified first, while the
            // conference is still valid.
            if (TANG_LEFTCONF_REASON.swigToEnum(nStatusCode) ==
                    TANG_LEFTCONF_REASON.LEFTCONFREASON_NETWORKDISCONNECT){
                LogUtil.info(TAG, "onConfLeft reconnectConf");
            }else {
                m_AudioSession = null;
                m_VideoSession = null;
                m_DesktopSession = null;
                WhiteboardManager.getInstance().clearAllSessions();

                releaseConference();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Ending is handled exactly like leaving, with the same status code.
     */
    @Override
    public void onConfEnded(int nStatusCode) {
        onConfLeft(nStatusCode);
    }

    @Override
    public void onConfReconnected(int nStatusCode)
    {
        LogUtil.info(TAG, "onConfReconnected statusCode: " + nStatusCode);
        TangSDKInstance.getInstance().onConfReconnected();
    }

    /**
     * Each audio, video or desktop session replaces the cached ID with the one the SDK assigned
     * and builds the matching wrapper before notifying the singleton. Only after that do the
     * getters return it.
     */
    @Override
    public void onSessionCreated(GNetTangSessionType nSessionType, IGNetTangBaseSession pTangSession, int nTagContext)
    {
        LogUtil.info(TAG, "onServiceStarted: " + nSessionType + " pTangSession: " + pTangSession);

        if (null == pTangSession) {
            LogUtil.info(TAG, "onServiceStarted - pTangSession instancce is null.");
            return;
        }
        LogUtil.info(TAG, String.format("Conference.OnSessionCreated, type-%d, sessionId-%d",
                nSessionType.swigValue(),
                pTangSession.getSessionID()));
        // Save session interface
        if(GNetTangSessionType.TMC_SESSIONTYPE_AUDIO == nSessionType) {
            nAudioSessionID = pTangSession.getSessionID();
            m_AudioSession = new AudioSession((IGNetTangAudioSession)pTangSession);
            TangSDKInstance.getInstance().onAudioSessionCreated();
        } else if (GNetTangSessionType.TMC_SESSIONTYPE_VIDEO == nSessionType) {
            nVideoSessionID = pTangSession.getSessionID();
            m_VideoSession = new VideoSession((IGNetTangVideoSession) pTangSession);
            TangSDKInstance.getInstance().onVideoSessionCreated(m_VideoSession);
        } else if(GNetTangSessionType.TMC_SESSIONTYPE_DESKTOP == nSessionType) {
            nDesktopSessionID = pTangSession.getSessionID();
            m_DesktopSession = new DesktopShareSession((IGNetTangDesktopSession)pTangSession);
            TangSDKInstance.getInstance().onDesktopSessionCreated();
        } else if(GNetTangSessionType.TMC_SESSIONTYPE_WHITEBOARD == nSessionType) {
            WhiteboardManager manager = WhiteboardManager.getInstance();

            int id = pTangSession.getSessionID();
            // Whiteboards are tracked by WhiteboardManager instead of fields here. A negative ID,
            // or one already registered, is ignored so a repeated callback does not add a
            // duplicate.
            if (id >= 0 && (!manager.existSession(id))) {
                manager.newSession(id, (IGNetTangWhiteboardSession) pTangSession);
            }
        }
    }

    /**
     * Matches by ID against the three cached IDs and clears only the wrapper; the ID stays cached.
     * Whiteboards are matched by type instead and removed from the manager.
     */
    @Override
    public void onSessionClosed(GNetTangSessionType nSessionType, int nSessionID)
    {

        if (nSessionID == nAudioSessionID) {
            m_AudioSession = null;
        } else if (nSessionID == nVideoSessionID) {
            m_VideoSession = null;
        } else if (nSessionID == nDesktopSessionID) {
            m_DesktopSession = null;
        }

        if (nSessionType == GNetTangSessionType.TMC_SESSIONTYPE_WHITEBOARD) {
            WhiteboardManager.getInstance().removeSession(nSessionID, true);
        }
        LogUtil.info(TAG, "onSessionClosed:  sessionID: " + nSessionID + " sessionType: " + nSessionType);

    }

    @Override
    public void onConfPropertyChanged(String strPropName, CGNetTangVariant oldPropValue, CGNetTangVariant newPropValue)
    {
        try {

            long nValue = 0;
            // The old value is read only for the log line; it stays 0 unless the old variant is
            // unsigned.
            if (TANG_VARENUM.TANG_VT_UINT == TANG_VARENUM.swigToEnum(oldPropValue.getVt())) {
                nValue = oldPropValue.getUintVal();
            }

            LogUtil.info(TAG, "onConfPropertyChanged propName: " + strPropName
                    + " getVt: " + oldPropValue.getVt()
                    + " lVar: " + nValue);
            // Each bit of the mask is 1 shifted by a session type's swig value; a type whose value
            // were 3, for example, would be bit 8. A ready type is created only when this object
            // still has a conference and that type's ID is 0.
            if ("createSessionReady".equals(strPropName)) {

                // Bit mask of the session types that can be created now
                long nSessionStatusMask = newPropValue.getUintVal();
                LogUtil.info(TAG, "onConfPropertyChanged newValue: " + nSessionStatusMask);

                if ((nSessionStatusMask & (1 << GNetTangSessionType.TMC_SESSIONTYPE_AUDIO.swigValue())) != 0) {
                    LogUtil.info(TAG, "onConfPropertyChanged nAudioSessionID: " + nAudioSessionID);
                    if ((m_conf != null) && (0 == nAudioSessionID)) {
                        LogUtil.info(TAG, "onConfPropertyChanged createSession TMC_SESSIONTYPE_AUDIO");
                        nAudioSessionID = m_conf.createSession(GNetTangSessionType.TMC_SESSIONTYPE_AUDIO);
                    }
                }
                if ((nSessionStatusMask & (1 << GNetTangSessionType.TMC_SESSIONTYPE_VIDEO.swigValue())) != 0) {
                    LogUtil.info(TAG, "onConfPropertyChanged nVideoSessionID: " + nVideoSessionID);
                    if ((m_conf != null) && (0 == nVideoSessionID)) {
                        LogUtil.info(TAG, "onConfPropertyChanged createSession TMC_SESSIONTYPE_VIDEO");
                        nVideoSessionID = m_conf.createSession(GNetTangSessionType.TMC_SESSIONTYPE_VIDEO);
                    }
                }
                if ((nSessionStatusMask & (1 << GNetTangSessionType.TMC_SESSIONTYPE_DESKTOP.swigValue())) != 0) {
                    LogUtil.info(TAG, "onConfPropertyChanged nDesktopSessionID: " + nDesktopSessionID);
                    if ((m_conf != null) && (0 == nDesktopSessionID)) {
                        LogUtil.info(TAG, "onConfPropertyChanged createSession TMC_SESSIONTYPE_DESKTOP");
                        nDesktopSessionID = m_conf.createSession(GNetTangSessionType.TMC_SESSIONTYPE_DESKTOP);
                    }
                }

            }
            // A confStatus value of 1 asks the singleton to close the video call; other values are
            // ignored.
            if ("confStatus".equals(strPropName)) {
                long statusLongValue = newPropValue.getUintVal();
                if (1 == statusLongValue) {
                    TangSDKInstance.getInstance().closeVideoCall();
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Forwards the UI-side user ID, mapped by the singleton, together with the SDK user type.
     * Exceptions are caught and only printed.
     */
    @Override
    public void onUserAdded(IGNetTangUser pTangUser) {

        Log.d(TAG, "onUserAdded " + pTangUser.getUserID() + " username: " + pTangUser.getUserName());
        try {
            if (null != pTangUser) {
            LogUtil.info(TAG, "onUserAdded getuserID: " + pTangUser.getUserID() + " username: " + pTangUser.getUserName());

                TangSDKInstance.getInstance().onUserAdded(TangSDKInstance.getInstance().getUserIdByTangUser(pTangUser), pTangUser.getUserType());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public  void onUserRemoved(IGNetTangUser pTangUser) {
        if (null != pTangUser) {
            try {
            LogUtil.info(TAG, "onUserRemoved getuserID: " + pTangUser.getUserID() + " username: " + pTangUser.getUserName());


                // A user still known to the singleton as unbound is reported as an update instead
                // of a removal.
                if(TangSDKInstance.getInstance().checkUnbindedConfUserExist(pTangUser)){
                    TangSDKInstance.getInstance().onUserUpdate(TangSDKInstance.getInstance().getUserIdByTangUser(pTangUser));
                }else {
                    TangSDKInstance.getInstance().onUserRemoved(TangSDKInstance.getInstance().getUserIdByTangUser(pTangUser));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public  void onUserPropertyChanged(String strPropName, CGNetTangVariant oldPropValue, CGNetTangVariant newPropValue, IGNetTangUser pTangUser){
        try {
            // The first block logs the new value and the second logs the old value. Each reads the
            // variant through the accessor that matches its type tag, and any other type logs only
            // the type tag.
            if (TANG_VARENUM.TANG_VT_UINT == TANG_VARENUM.swigToEnum(newPropValue.getVt())) {
                LogUtil.info(TAG, "onUserPropertyChanged TANG_VT_UINT: " + newPropValue.getUintVal()
                        + " newPropValue propName: " + strPropName);
            } else if (TANG_VARENUM.TANG_VT_BSTR == TANG_VARENUM.swigToEnum(newPropValue.getVt())) {
                LogUtil.info(TAG, "onUserPropertyChanged TANG_VT_BSTR: " + newPropValue.getPUtf8Val()
                        + " newPropValue propName: " + strPropName);
            } else if (TANG_VARENUM.TANG_VT_BOOL == TANG_VARENUM.swigToEnum(newPropValue.getVt())) {
                LogUtil.info(TAG, "onUserPropertyChanged TANG_VT_BOOL: " + newPropValue.getBoolVal()
                        + " newPropValue propName: " + strPropName);
            } else if (TANG_VARENUM.TANG_VT_I4 == TANG_VARENUM.swigToEnum(newPropValue.getVt())) {
                LogUtil.info(TAG, "onUserPropertyChanged TANG_VT_I4: " + newPropValue.getIntVal()
                        + " newPropValue propName: " + strPropName);
            } else {
                LogUtil.info(TAG, "onUserPropertyChanged type: " + TANG_VARENUM.swigToEnum(oldPropValue.getVt()) + "  " + strPropName);
            }


            if (TANG_VARENUM.TANG_VT_UINT == TANG_VARENUM.swigToEnum(oldPropValue.getVt())) {
                LogUtil.info(TAG, "onUserPropertyChanged TANG_VT_UINT: " + oldPropValue.getUintVal()
                        + " oldPropValue: " + strPropName);
            } else if (TANG_VARENUM.TANG_VT_BSTR == TANG_VARENUM.swigToEnum(oldPropValue.getVt())) {
                LogUtil.info(TAG, "onUserPropertyChanged TANG_VT_BSTR: " + oldPropValue.getPUtf8Val()
                        + " oldPropValue: " + strPropName);
            } else if (TANG_VARENUM.TANG_VT_BOOL == TANG_VARENUM.swigToEnum(oldPropValue.getVt())) {
                LogUtil.info(TAG, "onUserPropertyChanged TANG_VT_BOOL: " + oldPropValue.getBoolVal()
                        + " oldPropValue: " + strPropName);
            } else if (TANG_VARENUM.TANG_VT_I4 == TANG_VARENUM.swigToEnum(oldPropValue.getVt())) {
                LogUtil.info(TAG, "onUserPropertyChanged TANG_VT_I4: " + oldPropValue.getIntVal()
                        + " oldPropValue: " + strPropName);
            } else {
                LogUtil.info(TAG, "onUserPropertyChanged type: " + TANG_VARENUM.swigToEnum(oldPropValue.getVt()) + "  " + strPropName);
            }


            if (null != pTangUser) {
                LogUtil.info(TAG, "onUserPropertyChanged getuserID: " + pTangUser.getUserID() + " username: " + pTangUser.getUserName());

                String strTangPropName = strPropName;

                // Dispatch by property name. isSpeaking becomes a boolean that is true for any
                // nonzero unsigned value. audioStatus passes the raw SDK user, and cameras is only
                // logged. Every other property becomes a generic user update.
                if ("isSpeaking".equals(strTangPropName)) {
                    TangSDKInstance.getInstance().onIsSpeakingChanged(
                            TangSDKInstance.getInstance().getUserIdByTangUser(pTangUser),
                            0 != newPropValue.getUintVal());
                } else if ("audioStatus".equals(strTangPropName)) {
                    TangSDKInstance.getInstance().onAudioStatusChanged(pTangUser);
                }else if("cameras".equals(strTangPropName)){
                    Log.d("cameras changed", "cameras userId="+pTangUser.getUserName()+" ID="+pTangUser.getUserID()+" Type="+pTangUser.getUserType());
                } else {
                    TangSDKInstance.getInstance().onUserUpdate(TangSDKInstance.getInstance().getUserIdByTangUser(pTangUser));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
