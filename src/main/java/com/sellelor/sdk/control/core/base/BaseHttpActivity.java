/*
 * Gives each network callback declared here an empty body on top of BaseActivity. A concrete
 * screen overrides only the responses it cares about and inherits the layout, dialog and presenter
 * lifecycle from BaseActivity.
 */
package com.sellelor.sdk.control.core.base;

import com.cydelix.tangnetwork.broadcast.IHttpsBroadcastListener;
import com.cydelix.tangnetwork.callbackBean.CbCancelReservConf;
import com.cydelix.tangnetwork.callbackBean.CbConfLink;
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
import com.cydelix.tangnetwork.callbackBean.CbGetSpaceList;
import com.cydelix.tangnetwork.callbackBean.CbGetStartArrange;
import com.cydelix.tangnetwork.callbackBean.CbGetUploadAddressBook;
import com.cydelix.tangnetwork.callbackBean.CbLogin;
import com.cydelix.tangnetwork.callbackBean.CbLogout;
import com.cydelix.tangnetwork.callbackBean.CbMeetingInfo;
import com.cydelix.tangnetwork.callbackBean.CbModifyByPhone;
import com.cydelix.tangnetwork.callbackBean.CbModifyUserInfo;
import com.cydelix.tangnetwork.callbackBean.CbMonitorServer;
import com.cydelix.tangnetwork.callbackBean.CbPhoneCode;
import com.cydelix.tangnetwork.callbackBean.CbResetByEmail;
import com.cydelix.tangnetwork.callbackBean.CbResetByPhone;
import com.cydelix.tangnetwork.callbackBean.CbResetPassword;
import com.cydelix.tangnetwork.callbackBean.CbSiteLogin;
import com.cydelix.tangnetwork.callbackBean.CbVerifyCode;
import com.cydelix.tangnetwork.callbackBean.CbVerifyModifyPhoneCode;
import com.cydelix.tangnetwork.callbackBean.CbVerifyPhoneCode;
import com.cydelix.tangnetwork.callbackBean.CbVerifyResetPhoneCode;

/**
 * Abstract, because the BaseActivity hooks (views, presenter, page mode, reconnect view) still
 * have to be provided by each screen.
 */
public abstract class BaseHttpActivity extends BaseActivity implements IHttpsBroadcastListener {

    /**
     * Contact callbacks (list, enterprise, upload, search) ignore their result bean unless a
     * subclass overrides them.
     */
    public void onCbGetContactsList(CbGetContactsList data) {

    }

    public void onCbGetEnterpriseContacts(CbGetEnterpriseContacts data) {

    }


    public void onCbGetUploadAddressBook(CbGetUploadAddressBook data) {

    }


    public void onCbGetSearchContacts(CbGetSearchContacts data) {

    }


    /**
     * Conference list, summary, arrangement and invitee callbacks do nothing by default.
     */
    public void onCbGetConferenceList(CbGetConferenceList data) {

    }


    public void onCbGetConfSummaryList(CbGetConfSummaryList data) {

    }


    public void onCbGetConfList(CbGetConfList data) {

    }


    public void onCbGetStartArrange(CbGetStartArrange bean) {

    }

    public void onCbGetConfInviteeInfo(CbGetConfInviteeInfo data) {

    }


    /**
     * Site login and server monitor results are dropped unless overridden.
     */
    public void onCbSiteLogin(CbSiteLogin data) {

    }


    public void onCbMonitorServer(CbMonitorServer data) {

    }


    public void onCbCancelReservConf(CbCancelReservConf data) {

    }


    public void onCbGetSpaceList(CbGetSpaceList data) {

    }


    public void onCbGetConfCallstring(CbGetConfCallstring data) {

    }


    /**
     * The phone code, verification and modification callbacks below are empty, so a screen that
     * starts one of these requests must override the matching method to see its result.
     */
    public void onCbPhoneCode(CbPhoneCode data) {

    }


    public void onCbVerifyPhoneCode(CbVerifyPhoneCode data) {

    }


    /**
     * Login result is ignored here; a login screen overrides this to react to it.
     */
    public void onCbLogin(CbLogin data) {

    }


    public void onCbGetMobileVersion(CbGetMobileVersion data) {

    }


    public void onCbGetInviteeInfo(CbGetInviteeInfo data) {

    }


    public void onCbConfLink(CbConfLink data) {

    }


    public void onCbMeetingInfo(CbMeetingInfo data) {

    }


    public void onCbVerifyModifyPhoneCode(CbVerifyModifyPhoneCode data) {

    }

    /**
     * Phone- and email-based reset and modify results have no default handling.
     */
    public void onCbModifyByPhone(CbModifyByPhone data) {
    }

    public void onCbResetByPhone(CbResetByPhone data) {
    }

    public void onCbResetByEmail(CbResetByEmail data) {
    }


    public void onCbVerifyResetPhoneCode(CbVerifyResetPhoneCode data) {

    }

    public void onCbVerifyCode(CbVerifyCode data) {
    }

    /**
     * Password reset, user info change and logout callbacks are empty defaults as well.
     */
    public void onCbResetPassword(CbResetPassword data) {
    }

    public void onCbModifyUserInfo(CbModifyUserInfo modifyUserInfo) {
    }

    public void onCbLogout(CbLogout logout) {
    }
}
