/*
 * Joins a conference by one of three routes: the Tang SDK built into this app, a separately
 * installed Tang phone app started by an explicit intent, or that app's install screen when it is
 * missing or too old. joinTangConference picks the account, name and password from the logged-in
 * user or from saved preferences. JoinConfOnlineTask then asks the server for the client type on a
 * pool thread. Type 2 goes to joinConfFromInnerLib, and any other valid type goes to the external
 * app. The caller's OnTaskFinishListener receives a ReturnMessage of 0 or -1. The static
 * userAccount and avatarUrl fields carry values between these methods and keep them from one join
 * to the next.
 */
package com.sellelor.uc.biz.conf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.PreferenceMgr;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.state.UserStatusManager;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.UmengUtil;
import com.sellelor.uc.base.util.UniqueKeyUtil;
import com.sellelor.uc.biz.contact.CustomTag;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.rest.conf.UCConfClient;
import com.sellelor.uc.thrift.PresenceType;
import com.cydelix.sdk.BaseResp;
import com.cydelix.sdk.ConferenceReq;
import com.cydelix.sdk.TangCallback;
import com.cydelix.sdk.TangInterface;
import com.tang.gnettangsdkui.TangSDKInstance;

public class JoinConfUtil {
    private final static String TAG = "JoinConfUtil";
    /**
     * Any valid client type other than INTEGRATION_CLIENT_TYPE, this value included, takes the
     * external Tang app route in JoinConfOnlineTask.
     */
    private static final int TANG_CLIENT_TYPE = 1;
    private static final int INTEGRATION_CLIENT_TYPE = 2;

    /**
     * Shared by every join: joinTangConference sets userAccount, and the integration branch of
     * JoinConfOnlineTask overwrites it with the user's real name. avatarUrl is assigned only in
     * that branch, so with no login user it keeps the value from an earlier join.
     */
    private static String userAccount;
    private static String avatarUrl;

    /**
     * GNet accounts need the integration package; every other case, including no logged-in user,
     * checks the Tang phone app.
     */
    public static boolean isCloudClientInstalled() {
        UserInfo user = MyApplication.getInstance().getLoginUser();
        if (user != null && user.isGNetAccount()) {
            return isIntegrationInstalled();
        } else {
            return isTangClientInstalled();
        }
    }

    /**
     * True only when the package exists, has a non-empty versionName, and
     * DeviceUtil.compareVersionStr returns 0 or more against 1.0.97. For example, a result below 0
     * logs "too old" and returns false. A missing package is caught and also gives false.
     */
    public static boolean isTangClientInstalled() {
        Boolean isInstalled = false;
        try {
            PackageManager packageManager = MyApplication.getInstance().getPackageManager();
            PackageInfo info = packageManager.getPackageInfo("com.cydelix.tangphone", PackageManager.GET_ACTIVITIES);

            if (info != null && !TextUtils.isEmpty(info.versionName)) {
                int versionCompare = DeviceUtil.compareVersionStr(info.versionName.trim(), "1.0.97".trim());
                if (versionCompare >= 0) {
                    isInstalled = true;
                    LogUtil.i(TAG, "isTangClientInstalled->tangclient version can be used: %s", info.versionName);
                } else {
                    LogUtil.i(TAG, "isTangClientInstalled->tangclient version is too old: %s", info.versionName);
                }
            } else {
                LogUtil.i(TAG, "isTangClientInstalled->invalid info or versionName is null: %s", info);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "isTangClientInstalled nameNotFound: " + e.getMessage());
        }
        return isInstalled;
    }

    /**
     * Same test as isTangClientInstalled, but for the integration package, with 3.3.127 as the
     * lowest accepted version.
     */
    private static boolean isIntegrationInstalled() {
        Boolean isInstalled = false;
        try {
            PackageManager packageManager = MyApplication.getInstance().getPackageManager();
            PackageInfo info = packageManager.getPackageInfo("com.sellelor.onemeeting", PackageManager.GET_ACTIVITIES);

            if (info != null && !TextUtils.isEmpty(info.versionName)) {
                if (DeviceUtil.compareVersionStr(info.versionName.trim(), "3.3.127".trim()) >= 0) {
                    isInstalled = true;
                    LogUtil.i(TAG, "isIntegrationInstalled->tangclient version can be used: %s", info.versionName);
                } else {
                    LogUtil.i(TAG, "isIntegrationInstalled->tangclient version is too old: %s", info.versionName);
                }
            } else {
                LogUtil.i(TAG, "isIntegrationInstalled->invalid info or versionName is null: %s", info);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "isIntegrationInstalled nameNotFound: " + e.getMessage());
        }
        return isInstalled;
    }

    /**
     * Starts the named activity of another app with the join data as extras; confID is sent as a
     * String while hosterID stays an int. Any exception from building or starting the intent, such
     * as an activity that cannot be found, is caught and shown as the quick-join failure toast. A
     * Umeng joinmeeting event records true or false either way.
     */
    public static void joinConfFromTangClient(Context ct, String packageName, String startClassName, int confID,
            int hosterID, String userAccount, String inviterName, String confPwd) {
        try {
            Intent intent = new Intent();
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity Context, and
            // JoinConfOnlineTask passes the application context here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.setComponent(new ComponentName(packageName, startClassName));
            intent.putExtra("pcode", confPwd);
            intent.putExtra("userId", hosterID);
            intent.putExtra("username", userAccount);
            intent.putExtra("password", inviterName);
            intent.putExtra("conferenceId", String.valueOf(confID));
            intent.putExtra("from", "uc");
            intent.putExtra("ucDomain", Constants.getClusterHost());
            // A null login user sends a null icon_url.
            intent.putExtra("icon_url", MyApplication.getInstance().getLoginUser() == null ? null : MyApplication.getInstance().getLoginUser().avatarUrl);
            intent.setAction(Intent.ACTION_MAIN);
            ct.startActivity(intent);
            UmengUtil.record(ct, "joinmeeting", "errorcode", String.valueOf(true));
        } catch (Exception e) {
            LogUtil.e(TAG, "joinConfFromTangClient-> join fail :" + e);
            PromptUtil.showToastMessage(ct.getString(R.string.conf_detail_quick_join_meet_fail), false);
            UmengUtil.record(ct, "joinmeeting", "errorcode", String.valueOf(false));
        }
    }

    /**
     * conf must be non-null, since its confID is read before anything else.
     */
    public static void joinTangConference(final Context context, final Conference conf,
            final OnTaskFinishListener<ReturnMessage> listener) {
        UserInfo user = MyApplication.getInstance().getLoginUser();
        final int confId = conf.confID;
        String inviterName;
        int hosterId;
        // When logged in, the account is the numeric user ID and the inviter name comes from
        // getADMeetingUniqueStr. Otherwise both come from saved last-login preferences and
        // hosterId is 0.
        if (null != user) {
            userAccount = String.valueOf(user.userID);
            inviterName = getADMeetingUniqueStr();
            hosterId = user.userID;
        } else {
            userAccount = PreferenceMgr.getUserInstance().getStringConfigValue("last_login_user_account");
            inviterName = PreferenceMgr.getUserInstance().getStringConfigValue("last_login_user_pwd");
            hosterId = 0;
        }
        // The host password is used when isOwenConf reports the conference as belonging to
        // hosterId; otherwise the attendee password is used.
        String confPwd = conf.isOwenConf(hosterId) ? conf.hosterPwd : conf.confPwd;
        LogUtil.i(TAG,
                "joinTangConference->confName = %s, userAccount = %s, confPwd = %s, confId = %d, eventId = %d",
                conf.confName, userAccount, "***", conf.confID, conf.eventID);

        JoinConfOnlineTask(context, confId, hosterId, inviterName, confPwd, conf, listener);
    }

    /**
     * The client type is fetched off the main thread, and onPostExecute branches on the main
     * thread, so the toasts, launches and listener calls all happen there.
     */
    private static void JoinConfOnlineTask(final Context ctx, final int confId, final int hosterId,
            final String inviterName, final String confPwd, final Conference conf,
            final OnTaskFinishListener<ReturnMessage> listener) {
        new AsyncTask<Void, Void, ReturnMessage>() {
            @Override
            protected ReturnMessage doInBackground(Void... params) {
                    return UCConfClient.getInstance().getGNetClientType();
            }

            @Override
            protected void onPostExecute(ReturnMessage result) {
                if (result != null && result.isValid()) {
                    int clientType = (Integer)result.body;
                    LogUtil.i(TAG, "clientType: " + clientType);
                    UserInfo userInfo = MyApplication.getInstance().getLoginUser();
                    // Integration route: the name becomes the user's real name and the email comes
                    // from the tag_u_email custom tag. The email stays empty when the user, its
                    // detail or the tag is missing. joinConfFromInnerLib then notifies the
                    // listener.
                    if(clientType == INTEGRATION_CLIENT_TYPE){
                        String identifyStr = "";
                        if(null != userInfo){
                            userAccount = userInfo.realName;
                            avatarUrl = userInfo.avatarUrl;
                            CustomTag identifyTag = userInfo.detail == null ? null : userInfo.detail.getCustomTag("tag_u_email");
                            if(null != identifyTag){
                                identifyStr = identifyTag.tagValue;
                            }
                        }
                        // isNeedPSW is false, so the SDK is asked to hide the name and password
                        // inputs.
                        JoinConfUtil.joinConfFromInnerLib(ctx, confId, hosterId, userAccount, conf.hosterID, confPwd, avatarUrl, false, identifyStr, listener);
                    }else{
                        // The listener hears success before the launch, so a later launch failure
                        // or the install screen is not reported through it.
                        if (listener != null) {
                            listener.onFinish(new ReturnMessage(0));
                        }
                        if(isTangClientInstalled()){
                            // Uses userAccount as joinTangConference set it, because this branch
                            // does not overwrite it.
                            JoinConfUtil.joinConfFromTangClient(MyApplication.getInstance(), "com.cydelix.tangphone",
                                    "com.cydelix.tangphone.MainActivity", confId, hosterId, userAccount, inviterName, confPwd);
                        }
                        else
                        {
                            IntentUtil.showTangClientInstallUI(ctx, conf);
                        }
                    }
                } else {
                    // A null or invalid server result sends -1 to the listener and shows the
                    // failure toast.
                    LogUtil.e(TAG, "getClientType invalid request");
                    if (listener != null) {
                        listener.onFinish(new ReturnMessage(-1));
                    }
                    PromptUtil.showToastMessage(ctx.getString(R.string.conf_detail_quick_join_meet_fail), true);
                }
            }
        }.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    /**
     * Joins through the built-in SDK, and the outcome arrives later in the TangCallback. The
     * callback maps it to 0 or -1 for the listener and records a Umeng joinmeeting event, except
     * for the 50710 and 50711 failures.
     */
    public static void joinConfFromInnerLib(final Context ctx, final int confId, final int hosterId,
            final String inviterName, final int confCreaterID, final String confPwd, String imgUrl, boolean isNeedPSW, String email,
            final OnTaskFinishListener<ReturnMessage> listener) {
        TangSDKInstance tangPlugin = TangSDKInstance.getInstance();
        // When the plugin already holds a conference and the cached presence is Call, -1 is
        // delivered and the join stops.
        if (tangPlugin.isConferenceCreated()) {
            // A conference already exists in the plugin; refuse to go on while a call is active
            final PresenceType presence = UserStatusManager.getInstance().getCachedStatus(MyApplication.getInstance().getAppUserId());
            if (presence == PresenceType.Call) {
                if (listener != null) {
                    listener.onFinish(new ReturnMessage(-1));
                }
                PromptUtil.showAlertMessage(null, ctx.getString(R.string.call_in_call_instance_cannot_start_conf), ctx);
                return;
            }
        }

        // Turns on the SDK's minimize button before each join.
        TangInterface.showMinimzeFucBtn(TangInterface.MeetingMinimze.YES);
        // The request carries hosterId as a string together with inviterName, confPwd and imgUrl,
        // plus the cluster host as the UC domain and "uc" as the source.
        ConferenceReq req = new ConferenceReq(String.valueOf(hosterId),
                inviterName, confPwd, imgUrl);
        req.setConferenceId(String.valueOf(confId));
        req.setUcDomain(Constants.getClusterHost());
        req.setShowInputName(isNeedPSW); //是否显示用户名和密码的输入框
        req.setFrom("uc");
        req.setEmail(email);
        req.setShowInvite(true);
        try {
            TangInterface.joinConference(ctx, req, new TangCallback<String>() {
                @Override
                public void onCallback(BaseResp<String> resp) {
                    // A null response counts as failure: -1 goes to the listener and a false Umeng
                    // event is recorded.
                    if (null == resp) {
                        if (listener != null) {
                            listener.onFinish(new ReturnMessage(-1));
                        }
                        UmengUtil.record(ctx, "joinmeeting", "errorcode", String.valueOf(false));
                        return;
                    }
                    LogUtil.i(TAG, "joinConfFromInnerLib result: "
                            + resp.getResult() + ", errCode: "
                            + resp.getErrorCode() + ", errMsg: "
                            + resp.getErrorMessage());
                    int errCode = resp.getErrorCode();
                    // Every failure notifies -1 first, and the error code then decides what extra
                    // work follows.
                    if (!resp.getResult()) {
                        if (listener != null) {
                            listener.onFinish(new ReturnMessage(-1));
                        }
                        // For code 50710, the stored GNet state of confId is set to 1 on a pool
                        // thread and the outcome is only logged. The code then goes on to the
                        // error-message toast below.
                        if (errCode == 50710) {
                            new AsyncTask<Void, Void, ReturnMessage>() {
                                @Override
                                protected ReturnMessage doInBackground(
                                        Void... params) {
                                    return AppFactory.getConferenceDAO()
                                            .updateGNetConfState(confId, 1);
                                }

                                @Override
                                protected void onPostExecute(ReturnMessage result) {
                                    if (null == result
                                            || !result.isSuccessFul()) {
                                        LogUtil.e(TAG, "update gnet state failed");
                                    } else {
                                        LogUtil.i(TAG, "update gnet state succ");
                                    }
                                }
                            }.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
                        } else if (errCode == 50711) {
                            // Code 50711 shows its own toast and returns before the server's
                            // message could be shown.
                            PromptUtil.showToastMessage(ctx.getString(R.string.conf_join_before_45_fail), true);
                            return;
                        }else{
                            UmengUtil.record(ctx, "joinmeeting", "errorcode", String.valueOf(false));
                        }
                        // The server's error message is shown only when it is non-empty.
                        if (!StringUtil.isEmpty(resp.getErrorMessage())) {
                            PromptUtil.showToastMessage(resp.getErrorMessage(), true);
                        }
                        return;
                    }
                    if (listener != null) {
                        listener.onFinish(new ReturnMessage(0));
                    }
                    UmengUtil.record(ctx, "joinmeeting", "errorcode", String.valueOf(true));
                }
            });
        } catch (Exception e) {
            // Exceptions thrown by joinConference are logged and reported to the listener as -1.
            LogUtil.e(TAG, "Join conference from lib failed: " + e);
            if (listener != null) {
                listener.onFinish(new ReturnMessage(-1));
            }
        }
    }

    /**
     * Returns an MD5 digest of a fixed seed string, so the value is the same for every user. A
     * fixed fallback string is used when the digest comes back empty.
     */
    private static String getADMeetingUniqueStr() {
        String merge = "AD_MEETING_SEED_PLACEHOLDER";
        String ret = UniqueKeyUtil.generateMD5(merge);
        if (TextUtils.isEmpty(ret)) {
            ret = "AD_MEETING_KEY_PLACEHOLDER";
        }

        return ret;
    }
}
