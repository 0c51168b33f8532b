/*
 * Wraps a remote-controller model, fetched once at construction, and passes conference queries and
 * commands to it. When the model is null, each call falls back to a fixed value: false, 0 or null
 * in most cases, and true in a few. start() registers this object as a listener with the shared
 * HTTP business singleton and stop() removes it. The onCb* handlers are empty defaults for
 * subclasses to override, and only the meeting-info handler logs anything. reConnect uses the box
 * ID stored in LoginInfoData: it binds to that box, or, if already bound, builds login data and
 * re-enters the conference. checkAutoMute counts attendees other than the local user who are not
 * muted, and can trigger the overridable showAllMuteTips hook.
 */
package com.sellelor.sdk.control.core.base;

import android.text.TextUtils;
import android.util.SparseArray;

import com.FenteFen.QSShareDefinition.ShareAnalytics.CUmengAnalyticsModel;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfRoomInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfUserInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CUserLoginJSON;
import com.FenteFen.RemoteControllerModel.CModelCreator;
import com.FenteFen.RemoteControllerModel.IRemoteControllerModel;
import com.ZalneTia.LogCatAdapter.CLogCatAdapter;
import com.sellelor.sdk.control.LoginInfoData;
import com.sellelor.sdk.control.QSRemoteControllerSDK;
import com.sellelor.sdk.control.util.StringUtils;
import com.cydelix.tangnetwork.broadcast.IHttpsBroadcastListener;
import com.cydelix.tangnetwork.callbackBean.CbApplyNew;
import com.cydelix.tangnetwork.callbackBean.CbBoxAccountStatus;
import com.cydelix.tangnetwork.callbackBean.CbCancelReservConf;
import com.cydelix.tangnetwork.callbackBean.CbCheckUserInConference;
import com.cydelix.tangnetwork.callbackBean.CbConfLink;
import com.cydelix.tangnetwork.callbackBean.CbGetBoxVersion;
import com.cydelix.tangnetwork.callbackBean.CbGetConfCallstring;
import com.cydelix.tangnetwork.callbackBean.CbGetConfInviteeInfo;
import com.cydelix.tangnetwork.callbackBean.CbGetConfList;
import com.cydelix.tangnetwork.callbackBean.CbGetConfSummaryList;
import com.cydelix.tangnetwork.callbackBean.CbGetConferenceList;
import com.cydelix.tangnetwork.callbackBean.CbGetContactsList;
import com.cydelix.tangnetwork.callbackBean.CbGetEnterpriseContacts;
import com.cydelix.tangnetwork.callbackBean.CbGetInviteeInfo;
import com.cydelix.tangnetwork.callbackBean.CbGetMobileVersion;
import com.cydelix.tangnetwork.callbackBean.CbGetSearchContacts;
import com.cydelix.tangnetwork.callbackBean.CbGetSiteConfig;
import com.cydelix.tangnetwork.callbackBean.CbGetSpaceList;
import com.cydelix.tangnetwork.callbackBean.CbGetStartArrange;
import com.cydelix.tangnetwork.callbackBean.CbGetUploadAddressBook;
import com.cydelix.tangnetwork.callbackBean.CbGetUserIcon;
import com.cydelix.tangnetwork.callbackBean.CbGetUserInfo;
import com.cydelix.tangnetwork.callbackBean.CbLogin;
import com.cydelix.tangnetwork.callbackBean.CbLogout;
import com.cydelix.tangnetwork.callbackBean.CbMeetingInfo;
import com.cydelix.tangnetwork.callbackBean.CbModifyByPhone;
import com.cydelix.tangnetwork.callbackBean.CbModifyUserInfo;
import com.cydelix.tangnetwork.callbackBean.CbMonitorServer;
import com.cydelix.tangnetwork.callbackBean.CbPhoneCode;
import com.cydelix.tangnetwork.callbackBean.CbPhoneCodeNew;
import com.cydelix.tangnetwork.callbackBean.CbRemoteServerList;
import com.cydelix.tangnetwork.callbackBean.CbResetByEmail;
import com.cydelix.tangnetwork.callbackBean.CbResetByPhone;
import com.cydelix.tangnetwork.callbackBean.CbResetPassword;
import com.cydelix.tangnetwork.callbackBean.CbResetPasswordNew;
import com.cydelix.tangnetwork.callbackBean.CbResetRequestNew;
import com.cydelix.tangnetwork.callbackBean.CbSiteLogin;
import com.cydelix.tangnetwork.callbackBean.CbValidActiveCodeNew;
import com.cydelix.tangnetwork.callbackBean.CbVerifyCode;
import com.cydelix.tangnetwork.callbackBean.CbVerifyModifyPhoneCode;
import com.cydelix.tangnetwork.callbackBean.CbVerifyPhoneCode;
import com.cydelix.tangnetwork.callbackBean.CbVerifyPhoneCodeNew;
import com.cydelix.tangnetwork.callbackBean.CbVerifyResetPhoneCode;
import com.cydelix.tangnetwork.httpwrapper.MainHttpBusiness;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BasePresenter implements IPresenter,IHttpsBroadcastListener{

    /**
     * Every method below checks this for null and returns a fixed fallback instead of throwing, so
     * a presenter built without a model still answers queries.
     */
    protected IRemoteControllerModel model;
    private final String TAG =BasePresenter.class.getSimpleName();
    public BasePresenter(){
        model = CModelCreator.getRCModel();
    }

    @Override
    public void start() {
        // Pair with stop(); until stop() runs, this presenter stays registered as a sink of the
        // singleton.
        MainHttpBusiness.getInstance().addSink(this);
    }

    @Override
    public void stop() {
        MainHttpBusiness.getInstance().removeSink(this);
    }

    @Override
    public void reConnect() {
        String connectedBoxID = LoginInfoData.getInstance().getConnectedBoxID();
        CLogCatAdapter.i(TAG,"reConnect connectedBoxID ->" + connectedBoxID);
        // Does nothing when there is no model or no stored box ID. Example: ID "" is skipped; a
        // non-empty ID with an unbound model only binds, and an already bound model goes straight
        // to enterConference().
        if (model != null && !TextUtils.isEmpty(connectedBoxID)){
            if (!model.isBindedToBox()){
                model.bindToBox(connectedBoxID);
            }else{
                enterConference();
            }
        }
    }

    @Override
    public boolean isStartModel() {
        // Reports not started when there is no model.
        return (model!=null)?model.isStarted():false;
    }

    @Override
    public void unBindFromBox() {
        if(model != null){
            // Always passes 0L as the argument to the model's unbind call.
            model.unBindFromBox(0L);
        }
    }

    @Override
    public boolean isBindedToBox() {
        if(model != null)
            return model.isBindedToBox();
        return false;
    }

    @Override
    public HashMap<Character, SparseArray<Long>> getConferenceUserGroup() {
        // Returns null without a model, so callers must handle a null map.
        if(model != null)
            return model.getConferenceUserGroup();
        return null;
    }

    @Override
    public SparseArray<Long> getConferenceUserSubGroup(Character index) {
        if(model != null)
            return model.getConferenceUserSubGroup(index);
        return null;
    }


    @Override
    public boolean switchConfMode(long confMode) {
        if(model != null)
            return model.switchConfMode(confMode);
        // Unlike most fallbacks here, a missing model yields true.
        return true;
    }

    @Override
    public boolean checkAutoMute(){
        // Counts only entries that are non-null, not audio-muted, and not the local user. Example:
        // three such attendees return false; a fourth returns true at once without scanning the
        // rest.
        int count = 0;
        HashMap<Long, CConfUserInfo> attendees = getAttendeeList();
        // A null map, which is also what a missing model gives, means no auto-mute.
        if (attendees == null) {
            return false;
        }
        // The loop walks a list copied from the entry set, so later changes to the map do not
        // alter this pass.
        List<Map.Entry<Long, CConfUserInfo>> list =  new ArrayList<>(attendees.entrySet());
        for (Map.Entry<Long, CConfUserInfo> entry: list){
            CConfUserInfo cConfUserInfo = entry.getValue();
            if (cConfUserInfo!=null && !cConfUserInfo.isAudioMute()
                    && cConfUserInfo.getUserID() != getLocalUserID()){
                count++;
                if (count>3) {
                    // The tip is shown only while the stored "allMuteTipsTime" preference reads 0;
                    // true is returned either way once the count passes 3.
                    if (StringUtils.getPreferencesIntValue(QSRemoteControllerSDK.getContext(), "allMuteTipsTime") == 0) {
                        showAllMuteTips();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isPacketDisplay() {
        // Comes from a static SDK flag, not from the model.
        return QSRemoteControllerSDK.isDoneAllMute();
    }

    /**
     * Empty hook that checkAutoMute calls; subclasses override it to show the tip.
     */
    protected void showAllMuteTips(){

    }

    @Override
    public boolean isConfUserOverruned() {
        if(model != null) {
            // Like switchConfMode, a missing model yields true here.
            return model.isConfUserOverruned();
        }
        return true;
    }

    @Override
    public boolean isConferenceDataReady() {
        if(model != null)
            return model.isConferenceDataReady();
        return false;
    }

    @Override
    public boolean enterConference() {
        CUserLoginJSON userLogin = new CUserLoginJSON();
        // UMS login is used only when the join is not free and the stored user ID is positive.
        // Example: user ID 0 or a free join falls to immediate login with the pcode alone.
        if (!LoginInfoData.getInstance().isFreeJoinConference() && LoginInfoData.getInstance().getUserId()>0){
            // UMS user login
            CLogCatAdapter.i(TAG,"UMSUserID:" + LoginInfoData.getInstance().getUserId() + ",UMSUser ConferenceID:" +  LoginInfoData.getInstance().getPcode());
            userLogin.setUMSUserIDLoginInfo(LoginInfoData.getInstance().getUserId(), LoginInfoData.getInstance().getPcode());
        }else{
            // free join or no UMS user: immediate login
            CLogCatAdapter.i(TAG,",ImmediatelyLogin ConferenceID:" +  LoginInfoData.getInstance().getPcode());
            userLogin.setImmediatelyLoginInfo(LoginInfoData.getInstance().getPcode());
        }
        // These fields are set the same way on both login paths.
        userLogin.setEnterType(LoginInfoData.getInstance().getEnterType());
        userLogin.setNickName(LoginInfoData.getInstance().getNickName());
        userLogin.setFrom(LoginInfoData.getFrom());
        userLogin.setUCDomain(LoginInfoData.getUcDomain());
        userLogin.setConferenceID(LoginInfoData.getInstance().getConferenceId());

        // The analytics event begins before the model check, so it is recorded even when no model
        // exists and false is returned.
        CUmengAnalyticsModel.onEventValueBegin();
        if(model != null)
            return model.enterConference(userLogin);
        return false;
    }

    @Override
    public boolean isReconnectingToBox() {
        if(model != null)
            return model.isReconnectingToBox();
        return false;
    }

    @Override
    public boolean isSelfAudioOpen() {
        if(model != null) {
            CConfUserInfo confInfo = model.getConferenceUserInfo(getLocalUserID());
            if(confInfo != null){
                // The result is the inverse of the entry's isAudioOpen flag. It is false when the
                // model or the local user's entry is missing.
                return !confInfo.isAudioOpen();
            }
        }
        return false;
    }

    @Override
    public CConfUserInfo getUserInfo(long userId) {
        // IDs of zero or below return null without querying the model.
        if(model != null && userId > 0)
            return model.getConferenceUserInfo(userId);
        return null;
    }

    @Override
    public HashMap<Long, CConfUserInfo> getAttendeeList() {
        return model == null?null:model.getConferenceUserInfos();
    }

    @Override
    public long getAttendees() {
        if(model == null)
            return 0;
        // Fetches the map twice; a null map or a missing model counts as 0 attendees.
        return model.getConferenceUserInfos()!=null?model.getConferenceUserInfos().size():0;
    }

    @Override
    public long getLocalUserID() {
        if(model != null)
            return model.getSelfUserID();
        return 0;
    }

    @Override
    public int getLocalUserIndex() {
        if(model != null) {
            // Looks up the local user's entry by self ID and returns its index, or 0 if either the
            // model or the entry is absent.
            CConfUserInfo confInfo = model.getConferenceUserInfo(model.getSelfUserID());
            if(confInfo != null){
                return confInfo.getIndex();
            }
        }
        return 0;
    }

    @Override
    public boolean getSelfMaster() {
        if(model != null)
            return model.selfIsConfMaster();
        return false;
    }

    @Override
    public boolean getSelfSpeaker() {
        if(model != null)
            return model.selfIsConfSpeaker();
        return false;
    }

    @Override
    public boolean getSelfAttendee() {
        // Attendee means neither speaker nor master. Without a model, all three getSelf* checks
        // report false.
        if(model != null)
            return !model.selfIsConfSpeaker() && !model.selfIsConfMaster();
        return false;
    }

    @Override
    public boolean allMute() {
        if(model != null)
            return model.muteAllAudio();
        return false;
    }

    @Override
    public boolean selfMute() {
        if(model != null) {
            return model.muteAudio (model.getSelfUserID());
        }
        return false;
    }

    @Override
    public boolean isSelfMute() {
        if(model != null) {
            CConfUserInfo confInfo = model.getConferenceUserInfo(model.getSelfUserID());
            if(confInfo != null){
                return confInfo.isAudioMute();
            }
        }
        return false;
    }

    @Override
    public boolean isAllMute() {
        if(model != null)
            return model.isConferenceRoomMute();
        return false;
    }

    @Override
    public long getLastLeaveConfReason() {
        if(model != null)
            return model.getLastLeaveConfReason();
        return 0;
    }

    @Override
    public boolean isAutoMonitor() {
        if(model != null){
            // The raw monitor value from the model is interpreted by
            // CConfRoomInfo.CConferenceMonitorStatus.
            return CConfRoomInfo.CConferenceMonitorStatus.isAutoMonitor(model.getConfMonitor());
        }
        return false;
    }

    /**
     * Empty default handlers, one per callback type; subclasses override only those they need.
     */
    public void onCbApplyNew(CbApplyNew cbApplyNew) {

    }

    public void onCbBoxAccountStatus(CbBoxAccountStatus cbBoxAccountStatus) {

    }

    public void onCbCancelReservConf(CbCancelReservConf cbCancelReservConf) {

    }

    public void onCbCheckUserInConference(CbCheckUserInConference cbCheckUserInConference) {

    }

    public void onCbConfLink(CbConfLink cbConfLink) {

    }

    public void onCbGetBoxVersion(CbGetBoxVersion cbGetBoxVersion) {

    }

    public void onCbGetConfCallstring(CbGetConfCallstring cbGetConfCallstring) {

    }

    public void onCbGetConfInviteeInfo(CbGetConfInviteeInfo cbGetConfInviteeInfo) {

    }

    public void onCbGetConfList(CbGetConfList cbGetConfList) {

    }

    public void onCbGetConfSummaryList(CbGetConfSummaryList cbGetConfSummaryList) {

    }

    public void onCbGetConferenceList(CbGetConferenceList cbGetConferenceList) {

    }

    public void onCbGetContactsList(CbGetContactsList cbGetContactsList) {

    }

    public void onCbGetEnterpriseContacts(CbGetEnterpriseContacts cbGetEnterpriseContacts) {

    }

    public void onCbGetInviteeInfo(CbGetInviteeInfo cbGetInviteeInfo) {

    }

    public void onCbGetMobileVersion(CbGetMobileVersion cbGetMobileVersion) {

    }

    public void onCbGetSearchContacts(CbGetSearchContacts cbGetSearchContacts) {

    }

    public void onCbGetSiteConfig(CbGetSiteConfig cbGetSiteConfig) {

    }

    public void onCbGetSpaceList(CbGetSpaceList cbGetSpaceList) {

    }

    public void onCbGetStartArrange(CbGetStartArrange cbGetStartArrange) {

    }

    public void onCbGetUploadAddressBook(CbGetUploadAddressBook cbGetUploadAddressBook) {

    }

    public void onCbGetUserIcon(CbGetUserIcon cbGetUserIcon) {

    }

    public void onCbGetUserInfo(CbGetUserInfo cbGetUserInfo) {

    }

    public void onCbLogin(CbLogin cbLogin) {

    }

    public void onCbLogout(CbLogout cbLogout) {

    }

    public void onCbMeetingInfo(CbMeetingInfo cbMeetingInfo) {
        // The only handler with a default body: it logs the meeting result string at debug level.
        CLogCatAdapter.d(TAG,cbMeetingInfo.getData().getResultString());
    }

    public void onCbModifyByPhone(CbModifyByPhone cbModifyByPhone) {

    }

    public void onCbModifyUserInfo(CbModifyUserInfo cbModifyUserInfo) {

    }

    public void onCbMonitorServer(CbMonitorServer cbMonitorServer) {

    }

    public void onCbPhoneCode(CbPhoneCode cbPhoneCode) {

    }

    public void onCbPhoneCodeNew(CbPhoneCodeNew cbPhoneCodeNew) {

    }

    public void onCbRemoteServerList(CbRemoteServerList cbRemoteServerList) {

    }

    public void onCbResetByEmail(CbResetByEmail cbResetByEmail) {

    }

    public void onCbResetByPhone(CbResetByPhone cbResetByPhone) {

    }

    public void onCbResetPassword(CbResetPassword cbResetPassword) {

    }

    public void onCbResetPasswordNew(CbResetPasswordNew cbResetPasswordNew) {

    }

    public void onCbResetRequestNew(CbResetRequestNew cbResetRequestNew) {

    }

    public void onCbSiteLogin(CbSiteLogin cbSiteLogin) {

    }

    public void onCbValidActiveCodeNew(CbValidActiveCodeNew cbValidActiveCodeNew) {

    }

    public void onCbVerifyCode(CbVerifyCode cbVerifyCode) {

    }

    public void onCbVerifyModifyPhoneCode(CbVerifyModifyPhoneCode cbVerifyModifyPhoneCode) {

    }

    public void onCbVerifyPhoneCode(CbVerifyPhoneCode cbVerifyPhoneCode) {

    }

    public void onCbVerifyPhoneCodeNew(CbVerifyPhoneCodeNew cbVerifyPhoneCodeNew) {

    }

    public void onCbVerifyResetPhoneCode(CbVerifyResetPhoneCode cbVerifyResetPhoneCode) {

    }
}
