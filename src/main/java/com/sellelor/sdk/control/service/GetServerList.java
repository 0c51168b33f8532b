/*
 * Fetches the remote server list over HTTP and starts the remote-controller model with it. init
 * registers a CMonitorServerSink with MainHttpBusiness. requestRemoteServerList then sends a
 * request and sets isGetting, which stays true until the fetch ends, so further requests are
 * ignored until then. The sink's onCbRemoteServerList reads the JSON array under ServerList,
 * restarts the model with its entries, and then either schedules a retry or ends the fetch and
 * posts a GetServerListEvent on EventBus. Failed responses are retried until three have been
 * counted, after which the fetch ends with a false result.
 */
package com.sellelor.sdk.control.service;

import com.FenteFen.RemoteControllerModel.CModelCreator;
import com.FenteFen.RemoteControllerModel.IRemoteControllerModel;
import com.ZalneTia.LogCatAdapter.CLogCatAdapter;
import com.sellelor.sdk.control.util.SDKCoreEvents;
import com.sellelor.sdk.control.util.TimerUtil;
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

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetServerList {

    private static final String TAG = GetServerList.class.getSimpleName();

    /**
     * volatile, so the double-checked getInstance hands other threads a fully constructed object.
     */
    private static volatile GetServerList mInstance;

    /**
     * Name of the top-level JSON key whose array value holds the server entries.
     */
    private final String SERVER_LIST_JSON_KEY = "ServerList";

    /**
     * True between a successful init and unInit, which keeps the sink from being added twice.
     */
    private boolean mIsStart; //标志是否开启
    private CMonitorServerSink mMonitorSink;

    /**
     * Counts failed responses. It is reset when it reaches 3 and on success.
     */
    private int mGetServerListFailTime = 0;
    /**
     * Set by requestRemoteServerList and cleared only when a response succeeds or the third
     * failure is counted. While the retries run, it stays true.
     */
    private boolean isGetting = false;

    public boolean isGetting() {
        return isGetting;
    }

    /**
     * Double-checked locking: the class lock is taken only while mInstance is still null.
     */
    public static GetServerList getInstance() {
        if (mInstance == null) {
            synchronized (GetServerList.class) {
                if (mInstance == null) {
                    mInstance = new GetServerList();
                }
            }
        }

        return mInstance;
    }

    public GetServerList() {
        mMonitorSink = null;
    }

    /**
     * Registers the HTTP sink once. A call while already started returns false.
     */
    public boolean init() {
        if (mIsStart) {
            return false;
        }

        // A new sink object is created on each init after unInit, so removeSink always receives
        // the object that addSink registered.
        mMonitorSink = new CMonitorServerSink();
        if (mMonitorSink == null) {
            CLogCatAdapter.e(TAG, "Init: Creating Monitor Server sink is null ");
            return false;
        }

        mMonitorSink.addSink();
        mIsStart = true;

        return true;
    }

    /**
     * Removes the sink and clears mIsStart, so a later init adds the sink again.
     */
    public boolean unInit() {
        // Without a prior init there is no registered sink, so the call simply returns true.
        if (mIsStart) {
            mMonitorSink.removeSink();
            mIsStart = false;
        }

        return true;
    }

    public void requestRemoteServerList() {
        CLogCatAdapter.v(TAG, "requestRemoteServerList: " + isGetting);
        // A call made while a fetch or its retries are in progress is dropped. The flag is set
        // only after the request has been sent.
        if (isGetting) {
            return;
        }
        getRemoteServerList();
        isGetting = true;
    }

    /**
     * 获取服务器列表.
     */
    private void getRemoteServerList() {
        // Only sends the request; the response is handled later by the sink's
        // onCbRemoteServerList.
        MainHttpBusiness.getInstance().getHttp().getRemoteServerList();
    }

    /**
     * Retry task scheduled through TimerUtil after a failed response. It resends the request
     * without touching isGetting or the failure count, so the fetch stays active.
     */
    final Runnable reGetServerListTask = new Runnable() {
        @Override
        public void run() {
            CLogCatAdapter.e(TAG, "reGetServerList: ");
            getRemoteServerList();
        }
    };

    /**
     * Listener for every HTTP broadcast from MainHttpBusiness. Only onCbRemoteServerList does any
     * work; each of the other callbacks has an empty body.
     */
    protected class CMonitorServerSink implements IHttpsBroadcastListener {
        public void addSink() {
            MainHttpBusiness.getInstance().addSink(this);
        }

        public void removeSink() {
            MainHttpBusiness.getInstance().removeSink(this);
        }

        @Override
        public void onCbApplyNew(CbApplyNew cbApplyNew) {

        }

        @Override
        public void onCbBoxAccountStatus(CbBoxAccountStatus cbBoxAccountStatus) {

        }

        @Override
        public void onCbCancelReservConf(CbCancelReservConf cbCancelReservConf) {

        }

        @Override
        public void onCbCheckUserInConference(CbCheckUserInConference cbCheckUserInConference) {

        }

        @Override
        public void onCbConfLink(CbConfLink cbConfLink) {

        }

        @Override
        public void onCbGetBoxVersion(CbGetBoxVersion cbGetBoxVersion) {

        }

        @Override
        public void onCbGetConfCallstring(CbGetConfCallstring cbGetConfCallstring) {

        }

        @Override
        public void onCbGetConfInviteeInfo(CbGetConfInviteeInfo cbGetConfInviteeInfo) {

        }

        @Override
        public void onCbGetConfList(CbGetConfList cbGetDirectConfList) {

        }

        @Override
        public void onCbGetConfSummaryList(CbGetConfSummaryList cbGetConfSummaryList) {

        }

        @Override
        public void onCbGetConferenceList(CbGetConferenceList cbGetConferenceList) {

        }

        @Override
        public void onCbGetContactsList(CbGetContactsList cbGetContactsList) {

        }

        @Override
        public void onCbGetEnterpriseContacts(CbGetEnterpriseContacts cbGetEnterpriseContacts) {

        }

        @Override
        public void onCbGetInviteeInfo(CbGetInviteeInfo cbGetInviteeInfo) {

        }

        @Override
        public void onCbGetMobileVersion(CbGetMobileVersion cbGetMobileVersion) {

        }

        @Override
        public void onCbGetSearchContacts(CbGetSearchContacts cbGetSearchContacts) {

        }

        @Override
        public void onCbGetSiteConfig(CbGetSiteConfig cbGetSiteConfig) {

        }

        @Override
        public void onCbGetSpaceList(CbGetSpaceList cbGetSpaceList) {

        }

        @Override
        public void onCbGetStartArrange(CbGetStartArrange cbGetStartArrange) {

        }

        @Override
        public void onCbGetUploadAddressBook(CbGetUploadAddressBook cbGetUploadAddressBook) {

        }

        @Override
        public void onCbGetUserIcon(CbGetUserIcon cbGetUserIcon) {

        }

        @Override
        public void onCbGetUserInfo(CbGetUserInfo cbGetUserInfo) {

        }

        @Override
        public void onCbLogin(CbLogin cbLogin) {

        }

        @Override
        public void onCbLogout(CbLogout cbLogout) {

        }

        @Override
        public void onCbMeetingInfo(CbMeetingInfo cbMeetingInfo) {

        }

        @Override
        public void onCbModifyByPhone(CbModifyByPhone cbModifyByPhone) {

        }

        @Override
        public void onCbModifyUserInfo(CbModifyUserInfo cbModifyUserInfo) {

        }

        @Override
        public void onCbMonitorServer(CbMonitorServer cbMonitorServer) {

        }

        @Override
        public void onCbPhoneCode(CbPhoneCode cbPhoneCode) {

        }

        @Override
        public void onCbPhoneCodeNew(CbPhoneCodeNew cbPhoneCodeNew) {

        }

        @Override
        public void onCbResetByEmail(CbResetByEmail cbResetByEmail) {

        }

        @Override
        public void onCbResetByPhone(CbResetByPhone cbResetByPhone) {

        }

        @Override
        public void onCbResetPassword(CbResetPassword cbResetPassword) {

        }

        @Override
        public void onCbResetPasswordNew(CbResetPasswordNew cbResetPasswordNew) {

        }

        @Override
        public void onCbResetRequestNew(CbResetRequestNew cbResetRequestNew) {

        }

        @Override
        public void onCbSiteLogin(CbSiteLogin cbSiteLogin) {

        }

        @Override
        public void onCbValidActiveCodeNew(CbValidActiveCodeNew cbValidActiveCodeNew) {

        }

        @Override
        public void onCbVerifyCode(CbVerifyCode cbVerifyCode) {

        }

        @Override
        public void onCbVerifyModifyPhoneCode(CbVerifyModifyPhoneCode cbVerifyModifyPhoneCode) {

        }

        @Override
        public void onCbVerifyPhoneCode(CbVerifyPhoneCode cbVerifyPhoneCode) {

        }

        @Override
        public void onCbVerifyPhoneCodeNew(CbVerifyPhoneCodeNew cbVerifyPhoneCodeNew) {

        }

        @Override
        public void onCbVerifyResetPhoneCode(CbVerifyResetPhoneCode cbVerifyResetPhoneCode) {

        }

        @Override
        public void onCbRemoteServerList(CbRemoteServerList cbRemoteServerList) {
            // The data is the raw response body as text, parsed below only when the response
            // succeeded.
            String str = cbRemoteServerList.getData();
            CLogCatAdapter.v(TAG, "CbRemoteServerList: " + str);
            boolean gotServerList = false;
            // gotServerList records whether a non-empty list was parsed and handed on. Parsing is tried only
            // for a successful response that carries data.
            if (str != null && cbRemoteServerList.isSuccess()) {
                try {
                    JSONObject jsonObject = new JSONObject(str);
                    // getJSONArray throws JSONException when the key is missing or is not an
                    // array. The exception is only logged, and gotServerList stays false.
                    JSONArray arr = jsonObject.getJSONArray(SERVER_LIST_JSON_KEY);
                    // arr is non-null here, because getJSONArray throws rather than returning
                    // null.
                    CLogCatAdapter.v(TAG, "The server list is: " + arr.length());
                    if (arr != null && arr.length() > 0) {
                        ArrayList<String> remoteList = new ArrayList<String>();
                        // Elements are read as strings in array order, so the model receives the
                        // entries in the order the server listed them.
                        for (int i = 0; i < arr.length(); i++) {
                            remoteList.add(arr.getString(i));
                        }
                        if (remoteList.size() > 0) {
                            // The model comes from CModelCreator and is shared with other code, so
                            // stopping it here affects every user of that model.
                            IRemoteControllerModel mRCModel = CModelCreator.getRCModel();
                            if (mRCModel != null) {
                                // A running model is stopped before startModel, so the model is
                                // restarted with the new list.
                                if (mRCModel.isStarted()) {
                                    mRCModel.stopModel();
                                }
                                mRCModel.startModel(remoteList);
                            }
                            // gotServerList becomes true even when no model exists, because only the list
                            // itself is judged.
                            gotServerList = true;
                        }
                    }
                } catch (JSONException e) {
                    CLogCatAdapter.e(TAG, "onCbMonitorServer: " + e.toString());
                    e.printStackTrace();
                }
            }

            // Failure handling depends on isSuccess alone. A successful response with a missing,
            // malformed or empty list still ends the fetch in the else branch, and its event
            // reports false.
            if (!cbRemoteServerList.isSuccess()) {
                mGetServerListFailTime++;
                CLogCatAdapter.e(TAG, "mGetServerListFailTime= " + mGetServerListFailTime);
                // Example: the first failure sets the count to 1 and schedules reGetServerListTask
                // with 1000 * 5 = 5000, and the second does the same with a count of 2. The third
                // reaches 3, so it resets the count to 0, clears isGetting, cancels any pending
                // retry and posts the event. That event is always false here, because isSuccess is
                // false on this branch.
                if (mGetServerListFailTime >= 3) {
                    isGetting = false;
                    mGetServerListFailTime = 0;
                    TimerUtil.cancelTask(reGetServerListTask);
                    EventBus.getDefault().post(new SDKCoreEvents.GetServerListEvent(cbRemoteServerList.isSuccess() && gotServerList));
                } else {
                    TimerUtil.execute(reGetServerListTask, 1000 * 5);
                }
            } else {
                // Clearing isGetting lets the next requestRemoteServerList send a fresh request,
                // and resetting the count gives the next fetch three failures again.
                isGetting = false;
                mGetServerListFailTime = 0;
                // Success ends the fetch. The event carries gotServerList, so it is true only when a non-empty
                // list was parsed.
                EventBus.getDefault().post(new SDKCoreEvents.GetServerListEvent(cbRemoteServerList.isSuccess() && gotServerList));
            }
        }
    }
}
