// Stand-in for the closed box network SDK (com.cydelix.tangnetwork): the sink that MainHttpBusiness
// calls after each request. Only the callback names the remote-control code implements.
package com.cydelix.tangnetwork.broadcast;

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

public interface IHttpsBroadcastListener {
    void onCbApplyNew(CbApplyNew cbApplyNew);

    void onCbBoxAccountStatus(CbBoxAccountStatus cbBoxAccountStatus);

    void onCbCancelReservConf(CbCancelReservConf cbCancelReservConf);

    void onCbCheckUserInConference(CbCheckUserInConference cbCheckUserInConference);

    void onCbConfLink(CbConfLink cbConfLink);

    void onCbGetBoxVersion(CbGetBoxVersion cbGetBoxVersion);

    void onCbGetConfCallstring(CbGetConfCallstring cbGetConfCallstring);

    void onCbGetConfInviteeInfo(CbGetConfInviteeInfo cbGetConfInviteeInfo);

    void onCbGetConfList(CbGetConfList cbGetConfList);

    void onCbGetConfSummaryList(CbGetConfSummaryList cbGetConfSummaryList);

    void onCbGetConferenceList(CbGetConferenceList cbGetConferenceList);

    void onCbGetContactsList(CbGetContactsList cbGetContactsList);

    void onCbGetEnterpriseContacts(CbGetEnterpriseContacts cbGetEnterpriseContacts);

    void onCbGetInviteeInfo(CbGetInviteeInfo cbGetInviteeInfo);

    void onCbGetMobileVersion(CbGetMobileVersion cbGetMobileVersion);

    void onCbGetSearchContacts(CbGetSearchContacts cbGetSearchContacts);

    void onCbGetSiteConfig(CbGetSiteConfig cbGetSiteConfig);

    void onCbGetSpaceList(CbGetSpaceList cbGetSpaceList);

    void onCbGetStartArrange(CbGetStartArrange cbGetStartArrange);

    void onCbGetUploadAddressBook(CbGetUploadAddressBook cbGetUploadAddressBook);

    void onCbGetUserIcon(CbGetUserIcon cbGetUserIcon);

    void onCbGetUserInfo(CbGetUserInfo cbGetUserInfo);

    void onCbLogin(CbLogin cbLogin);

    void onCbLogout(CbLogout cbLogout);

    void onCbMeetingInfo(CbMeetingInfo cbMeetingInfo);

    void onCbModifyByPhone(CbModifyByPhone cbModifyByPhone);

    void onCbModifyUserInfo(CbModifyUserInfo cbModifyUserInfo);

    void onCbMonitorServer(CbMonitorServer cbMonitorServer);

    void onCbPhoneCode(CbPhoneCode cbPhoneCode);

    void onCbPhoneCodeNew(CbPhoneCodeNew cbPhoneCodeNew);

    void onCbRemoteServerList(CbRemoteServerList cbRemoteServerList);

    void onCbResetByEmail(CbResetByEmail cbResetByEmail);

    void onCbResetByPhone(CbResetByPhone cbResetByPhone);

    void onCbResetPassword(CbResetPassword cbResetPassword);

    void onCbResetPasswordNew(CbResetPasswordNew cbResetPasswordNew);

    void onCbResetRequestNew(CbResetRequestNew cbResetRequestNew);

    void onCbSiteLogin(CbSiteLogin cbSiteLogin);

    void onCbValidActiveCodeNew(CbValidActiveCodeNew cbValidActiveCodeNew);

    void onCbVerifyCode(CbVerifyCode cbVerifyCode);

    void onCbVerifyModifyPhoneCode(CbVerifyModifyPhoneCode cbVerifyModifyPhoneCode);

    void onCbVerifyPhoneCode(CbVerifyPhoneCode cbVerifyPhoneCode);

    void onCbVerifyPhoneCodeNew(CbVerifyPhoneCodeNew cbVerifyPhoneCodeNew);

    void onCbVerifyResetPhoneCode(CbVerifyResetPhoneCode cbVerifyResetPhoneCode);
}
