/*
 * Describes the logged-in user. It extends Contacter with session credentials, server addresses,
 * password-policy flags, meeting state and a UserConfig, and it is Serializable.
 * updateInfoFromContacter merges profile fields from a Contacter of the same user. generateUserKey
 * derives the per-user key, from which the database and preference file names are built. getJID,
 * isOffline, isLogined and the token helpers answer from the current fields, and toString masks
 * the password, session ID, token and auth token.
 */
package com.sellelor.uc.biz.settings;

import android.text.TextUtils;

import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.UniqueKeyUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterDetail;
import com.sellelor.uc.biz.contact.CustomTag;
import com.sellelor.uc.thrift.JID;
import com.sellelor.uc.thrift.PresenceType;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

/**
 * 登录用户信息
 */

public class UserInfo extends Contacter implements Serializable {
    private static final String TAG = "UserInfo";
    private static final long serialVersionUID = -3495784754310536221L;
    /**
     * One instance is reused; getJID overwrites its fields from userID, siteID and resourceId on
     * every call.
     */
    private JID curJID = new JID();// JID = userID + resID + siteID
    public String password;// ucas登录密码
    public String loginSessionID;// UCAS or Cloud User sessionID
    public int accountStatus;// 账号状态
    public String customCode;// custom code
    public String userKey;
    public int resourceId;
    public int pwdExpiredDays = 99; // 密码过期天数
    public boolean firstLoginApp = false; // 首次在本设备登录app
    public boolean needInitialPwdModify = false; // 需要强制修改初始化密码
    public boolean needConfirmPhoneNumber; // need confirm mobilePhone number
    public String countryCode; // 用户国际固话区号
    public int confIdInMeeting;// conference userId in
    public int statusBeforeMeeting;// 进会议前，用户的接听电话的状态
    public long lastLogoutTime;
    public String accessNumber; // 接入号
    public boolean isInRoom; // 登陆用户是否在房间内
    public boolean isLdap; //是否ldap认证登录
    public boolean isAllowChangePwd; // 允许用户修改密码，用户输入原密码可以修改密码
    // UC登录服务器地址
    public String ucasAddress;// cluster address
    public String ucasAddressIP; // cluster ip
    public String ucasHttpsAddress;
    public String token;
    public String channelName;
    public String fsAddress; // ucfs server address
    public String relayAddress;
    public CustomURLInfo urlInfo;// 保存访问文档/视频等服务的基础url地址
    public AuthTokenInfo authToken;
    public String sdkToken;
    // 对应会议的manager
    public MeetingManager manager;
    public String cluster_url;
    public String tudouServerUrl;
    public BBSConfig bbsConfig;
    public String meetingBootUrl;
    public boolean isPublicFs=false; //是否是public文件系统
    public UserConfig config;
    /**
     * Being transient, it is null after deserialization, and needCompleteInfo treats null like an
     * empty collection. volatile makes a newly assigned collection visible across threads.
     */
    public transient volatile Collection<CustomTag> toCompleteTagList;
    public String emojiAddress;
    public List<MsgAppInfo> msgAppList; // 消息应用列表

    /**
     * A non-static inner class keeps a reference to its enclosing UserInfo, so serializing a
     * MeetingManager also serializes that UserInfo.
     */
    public class MeetingManager implements Serializable {
        public String url;
        public int role;
    }

    /**
     * detail and config start non-null, and statusBeforeMeeting starts as the Online presence
     * value.
     */
    public UserInfo() {
        super();
        this.detail = new ContacterDetail();
        this.config = new UserConfig();
        this.statusBeforeMeeting = PresenceType.Online.getValue();
    }

    public UserInfo(Contacter contacter) {
        this();
        updateInfoFromContacter(contacter);
    }

    /**
     * 从contacter里面更新相关的用户信息(Merge contacter into current user)
     */
    public void updateInfoFromContacter(Contacter contacter) {
        // Merges only into an instance whose userID is not yet positive or equals the contacter's;
        // a null contacter or a different user leaves everything unchanged. Example: this.userID 5
        // and contacter.userID 7 returns at once, while this.userID 0 accepts any contacter.
        if (contacter == null || userID > 0 && userID != contacter.userID) {
            return;
        }
        this.userID = contacter.userID;
        this.userAccount = contacter.userAccount;
        this.realName = contacter.realName;
        this.realNameEn = contacter.realNameEn;
        this.deptName = contacter.deptName;
        this.cardVersion = contacter.cardVersion;
        this.avatarLocalPath = contacter.avatarLocalPath;
        this.avatarUrl = contacter.avatarUrl;
        this.isMyContacter = contacter.isMyContacter;
        this.position = contacter.position;
        this.addTime = contacter.addTime;
        this.deptID = contacter.deptID;
        this.contacterStatus = contacter.contacterStatus;
        this.personal_sign = contacter.personal_sign;
        this.description = contacter.description;
        this.isAdmin = contacter.isAdmin;
        this.siteID = contacter.siteID;
        // detail is assigned by reference, so this user and contacter share one ContacterDetail
        // afterwards.
        this.detail = contacter.detail;
    }

    /**
     * whether current user account need reset initial/default password
     */
    public boolean needModifyInitialPwd() {
        LogUtil.i(TAG, "needModifyInitialPwd->isAllowChangePwd = %b, firstLoginApp = %b, forceModify = %b, expiredDays = %d",
                        isAllowChangePwd, firstLoginApp, needInitialPwdModify, pwdExpiredDays);
        // A password change is demanded only when changing is allowed and at least one trigger
        // holds: first login on this device, a forced initial change, or pwdExpiredDays at or
        // below 0. The default of 99 days does not trigger it.
        return isAllowChangePwd && (firstLoginApp || needInitialPwdModify || pwdExpiredDays <= 0);
    }
    public boolean needCompleteInfo() {
        if(toCompleteTagList!=null&&toCompleteTagList.size()>0) {
            LogUtil.i(TAG, "needCompleteInfo->value = true");
            return true;
        }
        LogUtil.i(TAG, "needCompleteInfo->value = false");
        return false;
    }
    public JID getJID() {
        // The returned JID is the shared curJID, so a caller holding it sees it rewritten by later
        // calls.
        curJID.userID = userID;
        curJID.siteID = siteID;
        curJID.resID = resourceId;
        return curJID;
    }

    public String generateUserKey() {
        return generateUserKey(this.userAccount);
    }

    public String getUserDBName() {
        return getUserDBName(generateUserKey());
    }

    public String getUserPrefName() {
        return getUserPrefName(generateUserKey());
    }

    public static String generateUserKey(String userAccount) {
        // The key depends on both the account and the current cluster host. The same account under
        // another host therefore gets a different key, and so different database and preference
        // names.
        return UniqueKeyUtil.generateMD5(userAccount + Constants.getNginxClusterHost());
    }

    /**
     * Example: key k gives database file "k_uc.db" and preference name "k.xml".
     */
    public static String getUserDBName(String userKey) {
        return userKey + "_uc.db";
    }

    public static String getUserPrefName(String userKey) {
        return userKey + ".xml";
    }

    @Override
    public boolean isOffline() {
        // 不在日志中输出会话凭证本身
        LogUtil.i(TAG, "isAlreadyLogin -> loginSessionID: " + (TextUtils.isEmpty(this.loginSessionID) ? "empty" : "***") + " status:" + this.contacterStatus.status);
        // Offline when the Contacter rules say so or when there is no session ID. contacterStatus
        // must be non-null, because the log line above reads its status.
        return super.isOffline() || TextUtils.isEmpty(loginSessionID);
    }

    public boolean isLogined() {
        // Being logged in depends only on a non-empty session ID, whatever the presence status.
        return !TextUtils.isEmpty(loginSessionID);
    }

    public boolean isAuthTokenAvailable() {
        return authToken != null && !authToken.isTokenExpired();
    }

    public UserConfig getConfig() {
        // Recreates a default config on demand when the field has been set to null, so callers
        // always get an instance.
        if(config==null) {
            config = new UserConfig();
        }
        return config;
    }

    public long getMsgAppId(String appName) {
        // Matching ignores case and the first matching entry wins; a null list, an empty name or
        // no match gives 0.
        if(msgAppList != null && !StringUtil.isEmpty(appName)) {
            for (MsgAppInfo app : msgAppList) {
                if(appName.equalsIgnoreCase(app.appName)) {
                    return app.appId;
                }
            }
        }

        return 0L;
    }

    public String getAuthToken() {
        return authToken != null ? authToken.accessToken : null;
    }

    @Override
    public String toString() {
        return "UserInfo{" + "curJID=" + curJID + ", password='" + (TextUtils.isEmpty(password) ? "" : "***") + '\''
                + ", loginSessionID='" + (TextUtils.isEmpty(loginSessionID) ? "" : "***") + '\''
                + ", accountStatus=" + accountStatus + ", customCode='" + customCode + '\'' + ", userKey='" + userKey + '\'' + ", resourceId=" + resourceId
                + ", pwdExpiredDays=" + pwdExpiredDays + ", firstLoginApp=" + firstLoginApp + ", needInitialPwdModify=" + needInitialPwdModify
                + ", needConfirmPhoneNumber=" + needConfirmPhoneNumber + ", countryCode='" + countryCode + '\'' + ", confIdInMeeting=" + confIdInMeeting
                + ", statusBeforeMeeting=" + statusBeforeMeeting + ", lastLogoutTime=" + lastLogoutTime + ", accessNumber='" + accessNumber + '\''
                + ", isInRoom=" + isInRoom + ", isLdap=" + isLdap + ", isAllowChangePwd=" + isAllowChangePwd
                + ", ucasAddress='" + ucasAddress + '\'' + ", ucasAddressIP='" + ucasAddressIP + '\'' + ", ucasHttpsAddress='" + ucasHttpsAddress + '\''
                + ", token='" + (TextUtils.isEmpty(token) ? "" : "***") + '\'' + ", channelName='" + channelName + '\'' + ", fsAddress='" + fsAddress + '\''
                + ", relayAddress='" + relayAddress + '\'' + ", urlInfo=" + urlInfo + ", authToken=" + (authToken == null ? "null" : "***")
                + ", config=" + config + ", toCompleteTagList=" + toCompleteTagList + ", emojiAddress=" + emojiAddress + '}';
    }
}
