/*
 * Manages the signed-in user's lifecycle as a process-wide singleton: login, logout, recovery
 * after a session timeout, and edits to the profile and password. Login resolves a cluster,
 * authenticates through UCClient, then installs the returned UserInfo into MyApplication, the
 * global params, the per-user database, the contact caches and the history-account table, and
 * finally starts messaging and broadcasts success. Constants.USER_LOGIN_STATE is the shared login
 * flag (0, 1, 2 as set here). The login time in the global params lets a login or timeout recovery
 * within 30 seconds of the last one return at once. Most edit methods call the server first and
 * only on success mirror the change into the DAO and the in-memory UserInfo.
 */
package com.sellelor.uc.biz.settings;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.msgmgr.SessionListActivity;
import com.sellelor.uc.activity.msgmgr.SessionListFragment;
import com.sellelor.uc.activity.msgmgr.SessionListView;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.PreferenceMgr;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.ContacterDAO;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.state.UserStatusManager;
import com.sellelor.uc.base.util.AppShortCutUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.TimerUtil;
import com.sellelor.uc.biz.appcenter.TudouManager;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterDetail;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.CustomTag;
import com.sellelor.uc.biz.emojis.DynamicEmojiManager;
import com.sellelor.uc.mq.UCACClient;
import com.sellelor.uc.mq.msgsender.MessageDeliver;
import com.sellelor.uc.rest.UCClient;
import com.sellelor.uc.rest.contacter.UCContacterClient;
import com.sellelor.uc.service.NotifyService;
import com.sellelor.uc.thrift.PresenceType;

import java.util.Collection;
import java.util.Map;

/**
 * 用户管理类：登录、注销、获取个人信息、个人信息修改等操作
 */
public class UserMgr {
    /**
     * Used as the log tag, the wake-lock tag and the monitor that guards creation of the
     * singleton.
     */
    private static final String TAG = "UserMgr";

    /**
     * Volatile so the unlocked first check in getInstance never sees a reference to a half-built
     * object.
     */
    private static volatile UserMgr instance = null;

    public static UserMgr getInstance() {
        if (instance == null) {
            synchronized (TAG) {
                // Second check inside the lock, so two threads that both passed the first check
                // still create only one instance.
                if (instance == null) {
                    instance = new UserMgr();
                }
            }
        }
        return instance;
    }

    private UserMgr() {
    }

    /**
     * 查找集群URL信息
     * @return ReturnMessage
     */
    public ReturnMessage lookup(String domain, String useSSL) {
        // The advanced domain saved in preferences is passed along with the arguments, so a
        // configured domain reaches the lookup request.
        String advDomain = PreferenceMgr.getInstance().getStringConfigValue("advanced_domain_name");
        return UCClient.getInstance().requestLookupClusterUrl(domain, useSSL, advDomain);
    }

    /**
     * 登录
     * @param account 用户账号
     * @param password 用户密码
     * @param clientType 客户端类型
     * @return ReturnMessage
     */
    public synchronized ReturnMessage login(String account, String password, int clientType, String model, boolean isAotoLogin) {
        //参数校验
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            return new ReturnMessage(101);
        }

        // Guards against a login repeated in quick succession: within 30 seconds of the recorded
        // login time this returns code 0 and changes no state.
        if (isJustAlreadyLogin()) {
            LogUtil.i(TAG, "login->interval from lastlogin less than 30s");
            return new ReturnMessage(0);
        }

        long beginTime = System.currentTimeMillis();
        // The state is set to 1 before any network call; each failure path below that returns
        // after authentication resets it to 0.
        Constants.USER_LOGIN_STATE = 1; //登陆中状态
        Constants.clearCache();

        //查找集群URL信息
        HistoryAccount cluster = null;
        // The account and password are passed as lookup's domain and SSL arguments. On success the
        // cluster URL and server IP are switched before authenticating, so loginUC goes to that
        // cluster.
        ReturnMessage rm = lookup(account, password);
        if(rm.isSuccessFul()) {
            cluster = (HistoryAccount) rm.body;
            Constants.setClusterServerUrl(cluster.serverUrl); //集群URL信息，动态变更
            Constants.UC_CURRENT_SERVER_IP = cluster.serverIP;  //uc服务器IP
        } else if(rm.errorCode != 178){
            return rm;
        }

        //用户登录
        rm = UCClient.getInstance().loginUC(account, password, clientType, model, cluster!= null ? cluster.siteUrl : "");
        LogUtil.i(TAG, "login->rm.result = %b", rm.isSuccessFul());
        if (rm.isSuccessFul()) {
            @SuppressWarnings("unchecked")
            Map<String, Object> returnMap = (Map<String, Object>) rm.body;
            // A success result with no body is turned into error 173 and the state is reset,
            // because everything after this needs the profile map.
            if (returnMap == null) {
                Constants.USER_LOGIN_STATE = 0;
                LogUtil.e(TAG, "login->return success but body(returnMap) is null!");
                rm.errorCode = 173;
                LogUtil.i(TAG, "login->use time %d ms", (System.currentTimeMillis() - beginTime));
                return rm;
            }
            
            // Caches of the previous user are cleared before the new user is installed, so nothing
            // of the old session leaks into the new one.
            clearLastUserCache();
            //清理上一次登录的联系人status信息
            UserStatusManager.getInstance().clearCache();

            long loginTime = System.currentTimeMillis();
            UserInfo user = (UserInfo) returnMap.get("profile");
            // The plain password is kept on the in-memory user; initAuthorizeToken later uses it
            // for the password grant, and the history account stores it.
            user.password = password;

            //更新自定义表情管理器中的baseurl
            DynamicEmojiManager.getInstance().setBaseUrl(user.emojiAddress);

            Constants.setUrlInfo(user.urlInfo); //urls
            Constants.USER_LOGIN_STATE = 2; //登陆成功

            MyApplication.getInstance().setUser(user);
            //更新globalparams中的userdb、prefname、logintime信息
            initUserParamCache(user.getUserDBName(), user.getUserPrefName(), loginTime);

            //初始化数据库
            SystemInit.initDB(user.getUserDBName(), 59, R.raw.uc);

            //初始化当前在线用户信息表信息
            rm = AppFactory.getContacterDAO().saveOrUpdateContacter(user);
            // The save result is only logged. It does not abort the login, and rm is replaced by
            // code 0 further down.
            LogUtil.i(TAG, "login->save userinfo result : %d", rm.errorCode);

            // 初始化ContacterMgr内存数据
            ContacterMgr.getInstance().initMemoryCache();

            //保存或更新历史账户信息
            saveOrUpdateHistoryAccount(cluster, user, loginTime);

            //进行其它任务的初始化
            String push = (String) returnMap.get("push");
            PreferenceMgr.getInstance().setStringConfigValue("push", push);

            //判断设备网络状态，发送连接消息;开启服务
            boolean isNetworkAvail = NetworkUtil.isNetworkAvailable(MyApplication.getInstance());
            // The messaging connection is started only when a network is available at this moment;
            // processNetworkChange covers a reconnect later.
            if (isNetworkAvail) {
                NotifyService.startUCAC(MyApplication.getInstance());
            }

            //发送用户登录成功的广播
            sendLoginedBroadcast(isAotoLogin);

            // The caller sees plain success whatever the result of the contact save was.
            rm = new ReturnMessage(0);
        } else {
            Constants.USER_LOGIN_STATE = 0; //未登陆状态
        }

        LogUtil.i(TAG, "login->use time %d ms", (System.currentTimeMillis() - beginTime));
        return rm;
    }

    public synchronized ReturnMessage loginProxy(String account, String password, int clientType, boolean bAutoLogin) {
        //获取唤醒锁，以防止休眠
        PowerManager pm = (PowerManager) MyApplication.getInstance().getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the login's network calls and database
        // work are under way.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        wakeLock.acquire();

        String model = Build.MODEL; //try to get phone modle info
        ReturnMessage rm = login(account, password, clientType, model, bAutoLogin);
        // For code 10152, URL info carried in the body is applied, and version info is fetched
        // from the server and marked as a forced upgrade. handleLoginErrorCode later uses this
        // version info to choose between an upgrade prompt and a toast.
        if (rm.errorCode == 10152) {
            if (rm.body instanceof CustomURLInfo) {
                Constants.setUrlInfo((CustomURLInfo)rm.body);
            }
            Constants.vInfo = SystemInit.getVersionInfoFromServer();
            if (Constants.vInfo != null) {
                Constants.vInfo.isForceUpgrade = true;
            }
        }

        //释放锁
        wakeLock.release();

        return rm;
    }

    /**
     * 清理上一个登陆用户的cache数据
     */
    private void clearLastUserCache() {
        MyApplication.getInstance().clearUserCache();
    }

    private void saveOrUpdateHistoryAccount(HistoryAccount cluster, UserInfo user, long loginTime) {
        //保存或更新历史账户信息
        HistoryAccount historyAccount;
        // An existing record for the account is updated in place. Otherwise a new one is created
        // with an empty site URL.
        ReturnMessage rm = AppFactory.getDeviceDBHelper().queryHistoryAccount(user.userAccount);
        if(rm.isSuccessFul()){
            historyAccount = (HistoryAccount)rm.body;
        }else {
            historyAccount = new HistoryAccount();
            historyAccount.siteUrl = "";
        }
        historyAccount.customCode = user.customCode;
        historyAccount.siteId = user.siteID;
        // Taken from Constants, so it is the cluster URL chosen during this login's lookup, or
        // whatever was set before if the lookup failed with 178.
        historyAccount.serverUrl = Constants.getClusterServerUrl();
        historyAccount.userAccount = user.userAccount; //更新当前多集群用户账号
        historyAccount.password = user.password;
        historyAccount.avatarUrl = user.avatarUrl;
        historyAccount.loginTime = loginTime;
        historyAccount.lastManualLoginTime = loginTime;
        // A non-zero result from the save counts as failure and leads to exactly one more attempt,
        // whose result is ignored.
        int eid = AppFactory.getDeviceDBHelper().saveHistoryAccount(historyAccount);
        if(eid != 0){
           AppFactory.getDeviceDBHelper().saveHistoryAccount(historyAccount); //保存失败时再执行一次保存操作
        }
    }

    private void sendLoginedBroadcast(boolean isAutoLogin) {
        Intent intent = new Intent("com.sellelor.uc.action.login");
        intent.putExtra("extra_session_timeout_autologin", isAutoLogin);
        LoginInitTask task = new LoginInitTask(intent);
        task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    public synchronized ReturnMessage logout() {
        return this.logout(true);
    }

    public synchronized ReturnMessage logout(boolean notify2Server) {
        // The state is cleared first, so other code stops treating the user as logged in while the
        // rest of the teardown runs.
        Constants.USER_LOGIN_STATE = 0; //未登录状态
        UserInfo curLoginUser = MyApplication.getInstance().getCurLoginUser();

        // 停止heartbeat的定时器服务
        TimerUtil.endHeatbeatTask(MyApplication.getInstance());
        // Stops the message queue client and the Tudou session before the server is told about the
        // logout.
        cleanExternalLoginInfo(); //清理掉第三方用户登录信息

        // Turning auto-login off keeps canAutoLogin in processSessionTimeout from signing this
        // user back in silently.
        PreferenceMgr.getInstance().setBooleanConfigValue("auto_login_app", false);

        ReturnMessage rm;
        // The server is notified only when a user is present and notify2Server is true; otherwise
        // the result is code 176. The local cleanup below runs in every case.
        if(curLoginUser != null && notify2Server) {
            //通知服务器注销
            rm = UCClient.getInstance().loginout(curLoginUser.userID, curLoginUser.userAccount);
            LogUtil.d(TAG, "logout->result = %b", rm.isSuccessFul());

            // The in-memory status is set offline after the server call, whatever its result.
            curLoginUser.contacterStatus.status = Constants.CONTACTER_STATE_OFFLINE;
        }else {
            rm = new ReturnMessage(176);
        }

        //清理内存数据
        FileTransportManager.clear();
        MyApplication.getInstance().clearCache();
        MyApplication.getInstance().clearUserCache();
        SessionListActivity.clearTopSessions();
        SessionListFragment.clearTopSessions();
        SessionListView.clearTopSessions();
        //清除消息列表红点
        AppShortCutUtil.updateNumShortCut(MyApplication.getInstance().getApplicationContext(), 0);

        LogUtil.i(TAG, "logout->user login out");
        return rm;
    }

    /**
     * 忘记密码-再修改密码
     *
     * @param loginKey 登录账号
     * @param newPwd 登录密码
     * @param smsCode 短信验证码
     * @param siteUrl 站点信息
     * @return ReturnMessage
     */
    public ReturnMessage forgetPwdModify(String loginKey, String newPwd, String smsCode, String siteUrl) {
        ReturnMessage rm;
        // Login key, new password and SMS code must all be non-empty, otherwise the result is 101
        // with no request made; siteUrl is passed as given.
        if (!TextUtils.isEmpty(loginKey) && !TextUtils.isEmpty(newPwd) && !TextUtils.isEmpty(smsCode)) {
            rm = UCClient.getInstance().requestForgetPwdModify(loginKey, newPwd, smsCode, siteUrl);
            if (rm.isSuccessFul()) {
                UserInfo userInfo = MyApplication.getInstance().getLoginUser();
                if (userInfo != null) {
                    userInfo.password = newPwd;
                }
                // The saved last-login password is updated even when no user is in memory, so a
                // later login can use the new password.
                PreferenceMgr.getInstance().setStringConfigValue("last_login_user_pwd", newPwd);
            }
        } else {
            rm = new ReturnMessage(101);
        }
        return rm;
    }

    /**
     * 修改联系方式(手机号)
     *
     * @param userAccount 用户账号
     * @param newMobile 修改的手机号
     * @return ReturnMessage
     */
    public ReturnMessage updateUserInfo(String userAccount, String newMobile) {
        ReturnMessage rm;
        if (!TextUtils.isEmpty(userAccount) && !TextUtils.isEmpty(newMobile)) {
            rm = UCClient.getInstance().updateUserInfo(userAccount, newMobile);
            if (rm.isSuccessFul()) {
                UserInfo user = MyApplication.getInstance().getLoginUser();
                if(user != null) {
                    // A fresh ContacterDetail holding only the new mobile replaces the existing
                    // detail before it is saved, and the DAO result becomes the return value.
                    user.detail = new ContacterDetail();
                    user.detail.mobile = newMobile;
                    rm = AppFactory.getContacterDAO().saveOrUpdateContacter(user);
                }
            }
        } else {
            rm = new ReturnMessage(101);
        }
        return rm;
    }

    /**
     * 用户密码修改
     *
     * @param loginKey 用户账号
     * @param password 新密码
     * @param oldPassword 老密码
     * @return ReturnMessage
     */
    public ReturnMessage modifyPwd(String loginKey, String password, String oldPassword) {
        ReturnMessage rm;
        if (!TextUtils.isEmpty(loginKey) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(oldPassword)) {
            rm = UCClient.getInstance().modifyPassword(loginKey, password, oldPassword);
            if (rm.isSuccessFul()) {
                UserInfo userInfo = MyApplication.getInstance().getLoginUser();
                userInfo.password = password;
                // Keeps the stored last-login password in step with the new one after the server
                // accepts the change.
                PreferenceMgr.getInstance().setStringConfigValue("last_login_user_pwd", password);
            }
        } else {
            rm = new ReturnMessage(101);
        }
        return rm;
    }

    /**
     * 根据用户账号再验证码找回密码
     *
     * @param loginKey 用户账号
     * @param retrievePwdFlag 找回方式标识
     * @return ReturnMessage
     */
    public ReturnMessage forgotPwd(String loginKey, int retrievePwdFlag) {
        ReturnMessage rm;
        if (!TextUtils.isEmpty(loginKey)) {
            rm = UCClient.getInstance().forgotPassword(loginKey, retrievePwdFlag);
        } else {
            rm = new ReturnMessage(101);
        }
        return rm;
    }

    /**
     * 忘记密码验证码验证
     *
     * @param loginKey 用户账号
     * @param code 密码找回验证码
     * @param retrievePwdFlag 找回方式标识
     * @return ReturnMessage
     */
    public ReturnMessage verifyCaptcha(String loginKey, String code, boolean authCode, int retrievePwdFlag) {
        ReturnMessage rm;
        if (!TextUtils.isEmpty(loginKey)) {
            rm = UCClient.getInstance().verifyCaptcha(loginKey, code, authCode, retrievePwdFlag);
        } else {
            rm = new ReturnMessage(101);
        }
        return rm;
    }

    /**
     * 完善用户信息
     */
    public ReturnMessage completeUserInfo(Collection<CustomTag> customTags, boolean isTag) {
        ReturnMessage ret;
        // A null or empty tag collection returns 101 without calling the server.
        if(customTags != null && customTags.size() > 0){
            ret = UCClient.getInstance().completeUserInfo(customTags);
            UserInfo user = MyApplication.getInstance().getLoginUser();
            if (ret.isSuccessFul() && user != null) {
                if(user.detail == null){
                    user.detail = new ContacterDetail();
                }
            }
        }else{
            ret = new ReturnMessage(101);
        }
        return ret;
    }

    /**
     * 修改头像
     *
     * @param headPortrait 头像
     */
    public ReturnMessage updateHeadPortrait(String headPortrait) {
        ReturnMessage rm = UCClient.getInstance().updateHeadPortrait(headPortrait);
        if (rm.isSuccessFul()) {
            UserInfo userInfo = MyApplication.getInstance().getLoginUser();
            // The local record is updated only after the server accepts the change, and the DAO
            // result replaces the server result.
            rm = AppFactory.getContacterDAO().updateHeadPortrait(userInfo.userID, headPortrait);
        }
        return rm;
    }

    /**
     * 更新当前用户在线状态并发送状态消息
     *
     * @param status 状态值
     */
    public void updateLoginState(int status) {
        // Values that PresenceType does not recognise are ignored: no status is stored and no
        // message is sent.
        if (PresenceType.findByValue(status) != null) {
            MyApplication.getInstance().getLoginUser().contacterStatus.status = status;
            MessageDeliver.sendStatusMessage(PresenceType.findByValue(status), null);
        }
    }
    
    /**
     * 修改本地保存的手机号码
     *
     * @param newMobile 手机号码
     * @return ReturnMessage
     */
    public ReturnMessage modifyMobileNumber(String newMobile) {
        ReturnMessage rm;
        if (!TextUtils.isEmpty(newMobile)) {
            UserInfo userInfo = MyApplication.getInstance().getLoginUser();
            ContacterDAO contacterDAO = AppFactory.getContacterDAO();
            rm = contacterDAO.updateMobileNumber(userInfo.userID, newMobile);
            // A failed local update is retried once with the same arguments.
            if(!rm.isSuccessFul()) {
                 rm = contacterDAO.updateMobileNumber(userInfo.userID, newMobile);
            }
            if (rm == null) {
                rm = new ReturnMessage(-1);
            } else if (rm.isSuccessFul()) {
                // The in-memory mobile changes only when the database update succeeded.
                userInfo.detail.mobile = newMobile;
            }
        } else {
            rm = new ReturnMessage(101);
        }
        return rm;
    }

    /**
     * 手机完善信息
     *
     * @param smsCode 短信验证码
     * @param newMobile 手机号码
     * @return ReturnMessage
     */
    public ReturnMessage confirmPhoneNumber(String smsCode, String newMobile) {
        ReturnMessage rm;
        if (!TextUtils.isEmpty(newMobile) && !TextUtils.isEmpty(smsCode)) {
            rm = UCClient.getInstance().confirmPhoneNumber(smsCode, newMobile);
            if (rm.isSuccessFul()) {
                UserInfo userInfo = MyApplication.getInstance().getLoginUser();
                // The server confirms first; the in-memory mobile is then set whether or not the
                // database update worked, and a null DAO result becomes code -1.
                rm = AppFactory.getContacterDAO().updateMobileNumber(userInfo.userID, newMobile);
                if (userInfo.detail == null) {
                    userInfo.detail = new ContacterDetail();
                }
                userInfo.detail.mobile = newMobile;
                if(rm == null){
                    rm = new ReturnMessage(-1);
                }
            }
        } else {
            rm = new ReturnMessage(101);
        }
        return rm;
    }

    /**
     * 特殊情况，在客户端单独查询下该用户信息
     *
     * @param userId 用户id
     */
    public Contacter getUserInfo(int userId) {
        ReturnMessage rm;
        Contacter userInfo = null;
        boolean needToQueryRemote = false;

        // Local data is tried first. The server is asked when the contact or its detail cannot be
        // read locally, or when the detail looks empty.
        rm = AppFactory.getContacterDAO().queryContacter(userId); //先查询数据库
        LogUtil.d(TAG, "getUserInfo->rm.result = %b", rm.isSuccessFul());
        if (rm.isSuccessFul()) {
            userInfo = (Contacter) rm.body;
            rm = AppFactory.getContacterDAO().queryContacterDetail(userId);
            if(rm.isSuccessFul()){
                userInfo.detail = (ContacterDetail)rm.body;
                // A detail with fellowNum 0, superiorID 0 and an empty superiorName counts as not
                // yet loaded, so the remote query runs even though the local reads succeeded.
                if(userInfo.detail.fellowNum==0 && userInfo.detail.superiorID==0
                    && TextUtils.isEmpty(userInfo.detail.superiorName)){
                    needToQueryRemote = true;
                }
            }
        }
        
        // rm here holds the detail query's result when the contact was found, so a failed detail
        // read also leads to the remote request.
        if (!rm.isSuccessFul() || needToQueryRemote) {
            rm = UCContacterClient.getInstance().requestUserInfo(new int[]{userId});
            if (rm.isSuccessFul() && rm.body != null) {
                userInfo = (Contacter) rm.body;
                // The avatar is downloaded for the remote result, and the returned local path is
                // stored on the contact before it is saved.
                userInfo.avatarLocalPath = AvatarUtil.downloadAvatar(userInfo.avatarUrl, userInfo.userAccount);
            }

            //存入联系人信息获得团队信息
            AppFactory.getContacterDAO().saveOrUpdateContacter(userInfo);
        }

        return userInfo;
    }

    /**
     * 特殊情况，在客户端单独查询下该用户信息
     *
     * @param userAccount 用户账号
     */
    public Contacter getUserInfo(String userAccount) {
        Contacter user = null;
        ReturnMessage rm;

        // Unlike the id overload, this never asks the server. It returns null unless both the
        // contact and its detail are read from the database.
        rm = AppFactory.getContacterDAO().queryContacterByAccount(userAccount); //先查询数据库
        LogUtil.d(TAG, "getUserInfo->rm.result = %b", rm.isSuccessFul());
        if (rm.isSuccessFul()){
            user = (Contacter) rm.body;
            rm = AppFactory.getContacterDAO().queryContacterDetail(user.userID);
            if(rm.isSuccessFul()){
                user.detail = (ContacterDetail) rm.body;
                return user;
            }else{
                LogUtil.w(TAG, "getUserInfo->query contacter detail failure: %d", rm.errorCode);
            }
        }else{
            LogUtil.w(TAG, "getUserInfo->query contacter failure: %d", rm.errorCode);
        }
        return null;
    }
    
    /**
     * 在客户端检测到出现session-timeout等情况时，尝试是否能够重新登陆
     * @return true: 重新登录成功 false:autologin失败或不能AutoLogin
     */
    public synchronized boolean processSessionTimeout() {
        LogUtil.i(TAG,"processSessionTimeOut");
        // A login within the last 30 seconds counts as recovered, so repeated timeout reports do
        // not each start a new login.
        if (isJustAlreadyLogin()) {
            LogUtil.i(TAG, "processSessionTimeout->interval from lastlogin less than 30s");
            return true;
        }

        Constants.USER_LOGIN_STATE = 0; //未登录状态
        if (SystemInit.canAutoLogin()) { //判断是否能自动登录
            cleanExternalLoginInfo(); //清理掉第三方用户登录信息
            
            // The channel state is set to 1 while the auto-login runs and set back to 0 if it
            // fails.
            UCACClient.updateChannelState(1);
            //可以自动登录，尝试自动登录
            LogUtil.i(TAG, "processSessionTimeout->canAutoLogin, try auto logining...");
            ReturnMessage ret = SystemInit.attemptAutoLogin(true);
            if (ret.isSuccessFul()) { //自动登陆成功
                // On success the session list is asked to refresh, since messages may have arrived
                // while the session was invalid.
                BroadcastUtil.sendBroadcast(new Intent("com.sellelor.uc.action.refreshMsgList"));
                LogUtil.i(TAG, "processSessionTimeOut->autologin success");
                return true;
            } else { //自动登陆失败
                handleLoginErrorCode(ret.errorCode);
                UCACClient.updateChannelState(0);
                LogUtil.i(TAG, "processSessionTimeOut->autologin failure");
            }
        } else { //不能自动登陆
            LogUtil.i(TAG, "processSessionTimeOut->can't AutoLogin");
            // Reuses the handling for code 10134, which logs the user out, when auto-login is not
            // possible.
            handleLoginErrorCode(10134);
        }
        
        return false;
    }

    private void handleLoginErrorCode(int errorCode) {
        Context ctx = MyApplication.getInstance();
        
        String toastText = null;
        // Codes 10128, 10134, 10152 and 10437 log the user out. Codes 1001 and 1002 do nothing.
        // Any other code shows the network-error toast and keeps the session.
        switch (errorCode) {
            case 10128:
            case 10134:
                MyApplication.getInstance().loginOut();
                break;
            case 10152:
                // When version info was fetched (see loginProxy) the upgrade dialog is allowed to
                // show. Otherwise a toast text is used.
                if (Constants.vInfo == null) {
                    toastText = ctx.getString(R.string.client_old_version_need_update);
                } else {
                    Constants.vInfo.canAutoPrompt = true; //升级弹框提示
                }
                MyApplication.getInstance().loginOut();
                break;
            case 10437:
                toastText = ctx.getString(R.string.login_siteurl_undefined_msg);
                MyApplication.getInstance().loginOut();
                break;
            case 1001:
            case 1002:
                break;
            default:
                LogUtil.i(TAG, "handleLoginErrorCode->unknown errorCode = %d", errorCode);
                toastText = ctx.getString(R.string.common_login_neterror_msg);
                break;
        }
        final String message = toastText;
        if (toastText != null) {
            // 延迟500ms提示
            TimerUtil.execute(new Runnable() {
                @Override
                public void run() {
                    PromptUtil.showToastMessage(message, MyApplication.getInstance(), true);
                }
            }, 500);
        }
    }

    /**
     * 修改签名
     *
     * @param personSign 签名
     */
    public ReturnMessage updatePersonSign(String personSign) {
        ReturnMessage rm = UCClient.getInstance().updatePersonSign(personSign);
        if (rm.isSuccessFul()) {
            UserInfo userInfo = MyApplication.getInstance().getLoginUser();
            rm = AppFactory.getContacterDAO().updatePersonSign(userInfo.userID, personSign);
        }
        return rm;
    }

    public void initUserParamCache(String lastUserDB, String lastUserPrefName, long lastUserLoginTime){
        // Writes into the application's shared global params; the login time stored here is read
        // back by isJustAlreadyLogin.
        ContentValues userParamMap = MyApplication.getInstance().getGlobalParams();
        userParamMap.put("global_user_dbname", lastUserDB);
        userParamMap.put("global_user_prefname", lastUserPrefName);
        userParamMap.put("global_user_logintime", lastUserLoginTime);
    }

    /**
     * send heartbeat request to server
     * @return ReturnMessage
     */
    public ReturnMessage sendHeartbeat(){
        return UCClient.getInstance().sendHeartbeat();
    }

    /**
     * 通知网络变化，自动重连，重新登陆
     * 
     * @param isConnected
     * @param networkType
     * @param networkSubType
     */
    public void processNetworkChange(Context context, boolean isConnected, int networkType, int networkSubType) {
        if (!isConnected) {
            return;
        }

        UserInfo userInfo = MyApplication.getInstance().getLoginUser();
        // A missing user counts as not logged in. Only a connected network with no logged-in user
        // starts the background re-login.
        boolean notLogined = (userInfo == null ? true : !userInfo.isLogined());
        if (!notLogined) {
            return; // 已经登录，无需重连
        }

        UserMgr.getInstance().executeLoginTask();
    }
    
    /**
     * 获取权限令牌
     */
    public synchronized void initAuthorizeToken() {
        UserInfo userInfo = MyApplication.getInstance().getCurLoginUser();
        if (userInfo == null) {
            LogUtil.e(TAG, "initAuthorizeToken->Invalid userInfo null, Maybe current user not login!");
            // processSessionTimeout is also synchronized on this instance; Java monitors are
            // re-entrant, so the call runs while this lock is held.
            processSessionTimeout();
            return;
        }
        
        ReturnMessage rm;
        // A missing or expired token is requested again. The SDK-token grant, keyed by the user id
        // as text, is used when an SDK token exists; otherwise the account and password grant is
        // used.
        if (userInfo.authToken == null) {
            if (TextUtils.isEmpty(userInfo.sdkToken)) {
                rm = UCClient.getInstance().requestGetToken(userInfo.userAccount, userInfo.password, "password", userInfo.siteID);
            } else {
                rm = UCClient.getInstance().requestGetToken("" + userInfo.userID, userInfo.sdkToken, "token", userInfo.siteID);
            }
        } else
        if (userInfo.authToken.isTokenExpired()) {
            if (TextUtils.isEmpty(userInfo.sdkToken)) {
                rm = UCClient.getInstance().requestGetToken(userInfo.userAccount, userInfo.password, "password", userInfo.siteID);
            } else {
                rm = UCClient.getInstance().requestGetToken("" + userInfo.userID, userInfo.sdkToken, "token", userInfo.siteID);
            }
        } else
        if (userInfo.authToken.canReuse()) {
            LogUtil.i(TAG, "initAuthorizeToken->reuse avaliable token");
            rm = new ReturnMessage(0, null, userInfo.authToken);
            
            userInfo.authToken.increaseReuseCount();
        } else {
            // Returns with the current token unchanged and no Tudou authorization.
            LogUtil.i(TAG, "can't reuse token, waiting for refresh token");
            return;
        }

        if (rm.isSuccessFul()) {
            // The token is stored on the user before the Tudou setup, which authorizes with this
            // same token.
            userInfo.authToken = (AuthTokenInfo) rm.body;
            if(!userInfo.getConfig().canUsePBX()) {
                LogUtil.i(TAG, "initAuthorizeToken->can't use pbx, config = %s", userInfo.getConfig());
            }

            //tudou
            if(userInfo.getConfig().canUseTudou()) {
                TudouManager.getInstance().setTodoServiceId(userInfo.getMsgAppId("gnet_uc_todo_task"));
                TudouManager.getInstance().authorize(userInfo.authToken, userInfo.tudouServerUrl);
            }
        } else {
            LogUtil.e(TAG, "initAuthorizeToken->get token failed, errorCode: %d", rm.errorCode);
        }
    }

    /**
     * 执行重新登录任务：
     */
    public void executeLoginTask() {
        // Runs the timeout recovery off the caller's thread, because it can block on network calls
        // and on this instance's lock.
        ThreadPool.executeAsyncTask(new Runnable() {
            @Override
            public void run() {
                LogUtil.w(TAG, "executeLoginTask");
                AppFactory.getUserMgr().processSessionTimeout(); //namely login->autologin
            }
        });
    }

    /**
     * 距上次登录是否不超过30秒
     */
    private boolean isJustAlreadyLogin() {
        Long lastUserLoginTime = MyApplication.getInstance().getGlobalParams().getAsLong("global_user_logintime");
        // The absolute gap is compared with 30000 ms. With no stored time the gap is measured from
        // 0 and is never that small, so the result is false. Example: last login 12000 ms ago
        // gives 12000 ≤ 30000, so true.
        return Math.abs(System.currentTimeMillis() - (lastUserLoginTime != null ? lastUserLoginTime : 0)) <= 30*1000;
    }

    private void InvalidSession() {
    }
    
    /**
     * Shared by logout and processSessionTimeout: it releases the message queue client and logs
     * out of Tudou.
     */
    private void cleanExternalLoginInfo() {
        //停止MQ服务
        UCACClient.releaseUCAC();
        
        //tudou logout
        TudouManager.getInstance().logout();
    }
}
