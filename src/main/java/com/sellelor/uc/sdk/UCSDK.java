/*
 * Static entry points a host app calls into the messaging client. init hands a UCConfig to the
 * application object, and most other methods read or write state held there: the current user,
 * site id, global parameters and the registered callbacks. login reuses a cached session when id
 * and token match, and otherwise runs a network login on the common thread pool, guarded by a
 * class-wide flag. The chat starters build a JID from the target and the current site id, and
 * replaceFsUrl rewrites file-download URLs to the user's cluster host.
 */
package com.sellelor.uc.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.login.SplashActivity;
import com.sellelor.uc.activity.msgmgr.SessionListFragment;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.PreferenceMgr;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.state.UserStatusManager;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.settings.SystemInit;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.JID;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc UCSDK
 */
public class UCSDK {

    private static final String TAG = "UCSDK";

    /**
     * True only while a background login started here is in flight. It is set inside the
     * synchronized login and cleared in onPostExecute, so a second call made in between returns
     * false.
     */
    private static boolean isLogin = false;
    /**
     * init sdk
     * @param config
     */
    public static void init(UCConfig config){
        LogUtil.i(TAG, "sdk init");
        MyApplication.getInstance().initSdk(config);
    }

    /**
     * login user
     * @param userId current user id
     * @param token  sdk user token
     * @param callback  login result callback @UCLoginCallback
     */
    public static synchronized boolean login(final String userId, final String token, final UCLoginCallback callback) {
        // Returning false means nothing was started, and this call will not invoke the callback.
        if(isLogin){
            LogUtil.w(TAG,"current is login");
            return false;
        }

        UserInfo userInfo = MyApplication.getInstance().getCurLoginUser();

        // A match needs a cached user whose numeric userID, as a decimal string, equals userId and
        // whose sdkToken equals token. In that case onSuccess runs synchronously on the caller's
        // thread with no network call, and the method still returns true.
        if(userInfo!=null&&String.valueOf(userInfo.userID).equals(userId)&&token.equals(userInfo.sdkToken)){
            LogUtil.i(TAG,"current user has login :"+userId);
            if(callback!=null){
                callback.onSuccess();
            }
        }else{
            // The flag is set before the task is queued, so any login call that arrives before the
            // result is back is refused.
            isLogin = true;
            LogUtil.i(TAG,"sdk ->start login");
            new AsyncTask(){
                @Override
                protected Object doInBackground(Object[] params) {
                    return loginInBackground((Void[])params);
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void onPostExecute(Object result) {
                    handleLoginResult((ReturnMessage)result);
                }

                protected ReturnMessage loginInBackground(final Void... params) {
                    // This runs on the pool thread. The callback is passed through here, and
                    // handleLoginResult itself never invokes it.
                    return UCCommonClient.getInstance().login(userId,token,callback,false);
                }

                protected void handleLoginResult(ReturnMessage msg) {
                    // onPostExecute runs on the main thread, so the flag is cleared there on
                    // success and on failure alike. Only success sends the login-success
                    // broadcast.
                    isLogin = false;
                    if (msg.isSuccessFul()) {
                        LogUtil.i(TAG,"login success");
                        Intent intent = new Intent("com.sellelor.uc.action.sdk.login.success");
                        BroadcastUtil.sendBroadcast(intent);
                    } else {
                        LogUtil.w(TAG,"login failure");
                    }

                }
            }.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, new Void[0]);

        }

        return true;
    }

    /** 恢复分享
     */
    public static void attemptShare(){
        LogUtil.i(TAG,"start attemptShare");
        // Success is decided by SystemInit.processAutoLogin. On false the registered share
        // listener, if there is one, gets onUserInvalid; on true the system share is resumed
        // through SplashActivity.
        SystemInit.processAutoLogin(new OnTaskFinishListener<Boolean>() {
            @Override
            public void onFinish(Boolean aBoolean) {
                if(!aBoolean){
                    //登录失败，分享不可用
                    LogUtil.w(TAG,"attemptShare -> user is not login");
                    if(MyApplication.getInstance().getShareListener()!=null){
                        //用户无权限分享
                        MyApplication.getInstance().getShareListener().onUserInvalid();
                    }
                }else{
                    LogUtil.w(TAG,"attemptShare -> success");
                    SplashActivity.attempSystemShare();
                }
            }
        });

    }

    /**set share values
     * @param fileName
     * @param type
     * @param title
     * @param url
     * @param mark
     * @param img
     */
    public static void setShareValues(String fileName,String type,String title,String url,String mark,String img){
        // Each call writes all six fixed keys into the application's global parameter map,
        // replacing the values from any earlier share.
        MyApplication.getInstance().getGlobalParams().put("global_system_share_file_name",fileName);
        MyApplication.getInstance().getGlobalParams().put("global_system_share_type",type);
        MyApplication.getInstance().getGlobalParams().put("global_system_share_title",title);
        MyApplication.getInstance().getGlobalParams().put("global_system_share_url",url);
        MyApplication.getInstance().getGlobalParams().put("global_system_share_mark",mark);
        MyApplication.getInstance().getGlobalParams().put("global_system_share_img", img);
    }

    /**
     * start single chat
     * @param context
     * @param targetId
     * @param displayName
     */
    public static void startSingleChat(Context context,int targetId,String displayName){
        int siteId = MyApplication.getInstance().getCurSiteId();
        // The JID takes the target id, the current site id and 0. The three starters here differ
        // only in the session type constant passed to getChatSessionID.
        final JID target = new JID(targetId,siteId,0);
        ChatSessionHelper.startChat(context,Message.getChatSessionID(Constants.SESSION_TYPE_SINGLECHAT,targetId), 0, displayName,
                target, null,false,false,0);
    }

    /**
     * start group chat
     * @param context
     * @param targetId
     * @param displayName
     */
    public static void startGroupChat(Context context,int targetId,String displayName){
        int siteId = MyApplication.getInstance().getCurSiteId();
        final JID target = new JID(targetId,siteId,0);
        ChatSessionHelper.startChat(context,Message.getChatSessionID(Constants.SESSION_TYPE_CLUCHAT,targetId), 0, displayName,
                target, null,false,false,0);
    }

    public static void startCloudChat(Context context,int targetId,String displayName){
        int siteId = MyApplication.getInstance().getCurSiteId();
        final JID target = new JID(targetId,siteId,0);
        ChatSessionHelper.startChat(context,Message.getChatSessionID(Constants.SESSION_TYPE_CLOUDCHAT,targetId), 0, displayName,
                target, null,false,false,0);
    }

    public static void startConfereChat(Context context,int creatorId,int confId,String displayName){
            int siteId = MyApplication.getInstance().getCurSiteId();
            // Here the JID is built from the conference creator, while the session id is derived
            // from confId.
            final JID target = new JID(creatorId,siteId,0);
            ChatSessionHelper.startConfChat(context,Message.getChatSessionID(Constants.SESSION_TYPE_CONFERENCE,confId),displayName,0,
                    target,false,0);
    }

    /**
     * get user status
     * @param userIds
     * @param listener
     */
    public static void queryUserStatus(int[] userIds, OnTaskFinishListener<List<UserStatusManager.UserStatus>> listener){
        UserStatusManager.getInstance().queryUserStatus(userIds,listener);
    }

    /**
     * user logout
     */
    public static void logout(){
        LogUtil.i(TAG,"sdk logout");
        // Blanks the saved account, id and token and clears the saved login status before the
        // application drops its login, user and cache.
        PreferenceMgr.getInstance().setStringConfigValue("last_login_user_account","");
        PreferenceMgr.getInstance().setStringConfigValue("last_login_user_id","");
        PreferenceMgr.getInstance().setStringConfigValue("last_login_user_token","");
        PreferenceMgr.getInstance().setBooleanConfigValue("last_login_status", false);
        MyApplication.getInstance().loginOut();
        MyApplication.getInstance().clearUser();
        MyApplication.getInstance().clearUserCache();
    }

    /**
     * update app session list
     */
    public static void queryTotalMsgCount(){
        SessionListFragment.updateTabMsgNum();
    }

    /**
     * add user status listener
     * @param listener
     */
    public static void addUserStatusListener(UCUserStatusListener listener){
        MyApplication.getInstance().setUserStatusListener(listener);
    }

    /**
     * add session click listener
     * @param sessionsCallback
     */
    public static void addSessionsClickListener(UCSessionsCallback sessionsCallback){
        MyApplication.getInstance().setSessionsCallback(sessionsCallback);
    }

    public static void addShareListener(UCShareListener shareListener){
        MyApplication.getInstance().setShareListener(shareListener);
    }

    /**
     * Uses getLoginUser, whereas login checks getCurLoginUser. Permissions are always set, to an
     * empty array when there is no user or no config. Example: a user whose config allows cloud
     * but not calendar yields login true, a uid such as "42" and permissions ["cloud_disk"].
     */
    public static UCClientUserStatus getUserStatus(){
        UCClientUserStatus userStatus = new UCClientUserStatus();
        UserInfo user = MyApplication.getInstance().getLoginUser();
        if(user!=null){
            userStatus.setLogin(true);
            userStatus.setUid(user.userID+"");
            if(user.config!=null) {
                List<String> permissionsList = new ArrayList<>(2);
                // 是否拥有云盘权限
                if (user.config.canUseCloud()) {
                    permissionsList.add("cloud_disk");
                }
                //是否拥有日程权限
                if (user.config.canUseCalendar()) {
                    permissionsList.add("calendar");
                }
                userStatus.setPermissions(permissionsList.toArray(new String[permissionsList.size()]));
            }else{
                LogUtil.w(TAG,"user config is null");
                userStatus.setPermissions(new String[0]);
            }
        }else{
            LogUtil.w(TAG,"user is not login");
            userStatus.setLogin(false);
            userStatus.setPermissions(new String[0]);
        }

        return userStatus;
    }

    public static String replaceFsUrl(String oldUrl){
        if (TextUtils.isEmpty(oldUrl)) {
            return oldUrl;
        }

        UCConfig ucConfig = MyApplication.getInstance().getConfig();

        boolean isBjcg = ucConfig!=null&&ucConfig.isBJCG;
        if(!isBjcg){
            return oldUrl;
        }
        UserInfo user = MyApplication.getInstance().getLoginUser();

        if(user!=null&&!TextUtils.isEmpty(user.cluster_url)){
            String newIp = user.cluster_url;
            if (oldUrl.contains("/ucfserver/hddown?fid=")) {
                LogUtil.i(TAG,"replaceFsUrl -> old url = "+oldUrl);
                // https is tested first because every https URL also starts with http. A URL with
                // any other prefix keeps its original host.
                if(oldUrl.startsWith("https")){
                    oldUrl = "https://"+newIp+oldUrl.substring(oldUrl.lastIndexOf("/ucfserver/hddown?fid="));
                }else if(oldUrl.startsWith("http")){
                    oldUrl = "http://"+newIp+oldUrl.substring(oldUrl.lastIndexOf("/ucfserver/hddown?fid="));
                }
                LogUtil.i(TAG,"replaceFsUrl -> new url = "+oldUrl);
            }
        }
        return oldUrl;
    }

}
