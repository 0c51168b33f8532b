/*
 * Logs a user in through the SDK login endpoint and prepares the app session from the reply. login
 * posts the credentials through UCConnection, which returns the parsed JSON reply directly. On
 * code 0, login parses the data with CommonParser and runs initAfterLogin, which clears caches and
 * may rewrite server addresses from UCConfig. initAfterLogin then stores the user and persists
 * last-login values, sets global URLs, opens the user database, saves the contact and starts
 * NotifyService. Last, it hands a login intent to LoginInitTask on a thread pool. The class is a
 * lazily created singleton.
 */
package com.sellelor.uc.sdk;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.PreferenceMgr;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.state.UserStatusManager;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.conf.ConfCalendarMgr;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.emojis.DynamicEmojiManager;
import com.sellelor.uc.biz.settings.LoginInitTask;
import com.sellelor.uc.biz.settings.SystemInit;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.rest.UCConnection;
import com.sellelor.uc.rest.UCJSONRequest;
import com.sellelor.uc.rest.contacter.UCContacterClient;
import com.sellelor.uc.service.NotifyService;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>UC模块的入口，包含登录，退出，用户状态变更的入口.</b> <br/>
 */
public class UCCommonClient {
    private static final String TAG = UCCommonClient.class.getSimpleName();
    /**
     * Relative path; Constants.getSdkServerUrl turns it into the full request URL.
     */
    public static final String URL_LOGIN_ACTION = "/auth/sdk/login";
    // 实例对象
    private static volatile UCCommonClient instance;
    // 与服务器交互的基础类
    private UCConnection httpMgr;
    private CommonParser parser;

    private UCCommonClient() {
        httpMgr = UCConnection.getInstance();
        parser = new CommonParser();
    }

    /**
     * Double-checked locking: the outer check skips the lock once created, and the inner check
     * stops two threads that both saw null from building two instances.
     */
    public static UCCommonClient getInstance() {
        if(instance == null) {
            synchronized(UCCommonClient.class) {
                if(instance == null) {
                    instance = new UCCommonClient();
                }
            }
        }
        return instance;
    }

    /**
     * Returns errorCode 0 with the UserInfo as body on success, the server code on a rejected
     * login, 173 when no reply arrives, and 174 when parsing or initAfterLogin throws. callback
     * receives onSuccess for 0 and onError for codes other than 90002/90003; the 173 and 174 paths
     * do not call it.
     */
    public ReturnMessage login(String userId, String userToken, UCLoginCallback callback, boolean skipDbInit) {
        String deviceUUID = DeviceUtil.getUUID(MyApplication.getInstance());

        ReturnMessage returnMessage = new ReturnMessage();
        JSONObject params = new JSONObject();
        try {
            params.put("user_id", userId);
            params.put("user_token", userToken);
            params.put("client_type", 2);
            params.put("device_id", deviceUUID);
            String lang = DeviceUtil.getLanguage(MyApplication.getInstance());
            params.put("language", lang);
        } catch(JSONException e) {
            // A failure while filling params is only printed; the request still goes out with the
            // keys put so far.
            e.printStackTrace();
        }

        String urlMethod = Constants.getSdkServerUrl(URL_LOGIN_ACTION);
        UCJSONRequest jsonReq = new UCJSONRequest(urlMethod, params, "POST");
        jsonReq.setNotSetSessionId(true);
        JSONObject result = httpMgr.sendCommonRequest(jsonReq);
        if(result != null) {
            try {
                returnMessage.errorCode = result.getInt("code");
                if(returnMessage.errorCode == 0) {
                    JSONObject data = result.getJSONObject("data");
                    // Exceptions from the parser or from initAfterLogin end in the catch below
                    // with code 174, and onSuccess runs only after initAfterLogin has returned.
                    UserInfo user = this.parser.praserLoginResponse(data);
                    user.sdkToken = userToken;
                    returnMessage.body = user;

                    initAfterLogin(user, skipDbInit);
                    if(callback != null) {
                        callback.onSuccess();
                    } else {
                        LogUtil.w(TAG, "login-> login fail,callback is null");
                    }
                } else if(returnMessage.errorCode == 90002 || returnMessage.errorCode == 90003) {
                    if(MyApplication.getInstance().getUserStatusListener() != null) {
                        long currentTime = System.currentTimeMillis();
                        if(currentTime - MyApplication.getInstance().getLastSessionInvalidCallTime() > 10 * 1000) {
                            MyApplication.getInstance().setLastSessionInvalidCallTime(currentTime);
                            MyApplication.getInstance().getUserStatusListener().onSessionInvalid();
                        } else {
                            LogUtil.w(TAG, "login-> has call SessionInvalid Within 10s");
                        }
                    } else {
                        LogUtil.w(TAG, "login-> login fail,getUserStatusListener is null");
                    }
                } else {
                    if(callback != null) {
                        callback.onError(UCError.create(returnMessage.errorCode));
                    } else {
                        LogUtil.w(TAG, "login-> login fail,callback is null");
                    }
                    LogUtil.w(TAG, "login-> login fail, errCode " + returnMessage.errorCode);
                }
            } catch(Exception e) {
                returnMessage.errorCode = 174;
                LogUtil.e(TAG, "login->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "login->response of jsonObj is null!");
            returnMessage.errorCode = 173;
        }
        return returnMessage;
    }

    /**
     * 登录后需要初始化的操作
     */
    public void initAfterLogin(UserInfo user, boolean skipDbInit) {
        // Caches are cleared first so nothing from a previous user leaks into this session;
        // saveLastLoginInfo then records the account and manual login time.
        MyApplication.getInstance().clearUserCache();
        UserStatusManager.getInstance().clearCache();
        saveLastLoginInfo(user);//这里要保存

        // Marked online before the contact is saved at the end, so the saved record carries the
        // online state.
        user.contacterStatus.status = Constants.CONTACTER_STATE_ONLINE;

        //SDK BEGIN
        UCConfig config = MyApplication.getInstance().getConfig();
        if(config != null) {
            // Rewriting happens only when isBJCG is set and a server domain is configured:
            // cluster_url becomes that domain, ucasAddress gets a fixed host, and fsAddress has
            // each occurrence of the old cluster_url replaced. Example: cluster_url "A", domain
            // "B", fsAddress "A/fs" becomes "B/fs".
            if(config.isBJCG) {
                if (!TextUtils.isEmpty(config.getServerDomain())) {
                    String orgClusterUrl = user.cluster_url;
                    user.cluster_url = config.getServerDomain();
                    LogUtil.i(TAG, "change cluster_url to " + user.cluster_url);
                    if (user.ucasAddress != null) {
                        Uri fsUri = Uri.parse(user.ucasAddress);
                        // Keeps the scheme and adds the port only when the URI has an explicit one
                        // (getPort is -1 otherwise); any path in ucasAddress is dropped.
                        user.ucasAddress = fsUri.getScheme() + "://" + "172.28.88.2" + (fsUri.getPort() > 0 ? ":" + fsUri.getPort() : "");
                        LogUtil.i(TAG, "change ucasAddress to " + user.ucasAddress);
                    }
                    if (user.fsAddress != null) {
                        user.fsAddress = user.fsAddress.replace(orgClusterUrl, user.cluster_url);
                        LogUtil.i(TAG, "change fsAddress to " + user.fsAddress);
                    }
                }else{
                    LogUtil.i(TAG, "config serverDomain is null");
                }
            } else {
                LogUtil.i(TAG, "sdk config isBJCG is false");
            }
        } else {
            LogUtil.i(TAG, "sdk config is null");
        }
        //SDK END
        MyApplication.getInstance().setUser(user);
        LogUtil.i(TAG, "update new sessionId");

        if(config != null) {
            String phoneNumber = config.getPhoneNumber();
            if(!TextUtils.isEmpty(phoneNumber)) {
                LogUtil.i(TAG, "init login, set phone number: " + phoneNumber);
                AppFactory.getSettingsMgr().updateLocalNumber(phoneNumber);
            }
            String countryCode = config.getCountryCode();
            if(!TextUtils.isEmpty(countryCode)) {
                LogUtil.i(TAG, "init login, set country code: " + countryCode);
                AppFactory.getSettingsMgr().updateLocalCountryCode(countryCode);
            }
        }

        long currentTime = System.currentTimeMillis();

        // The account is written again after saveLastLoginInfo, together with the user id as a
        // decimal string and the SDK token from login.
        PreferenceMgr.getInstance().setStringConfigValue("last_login_user_account", user.userAccount);
        PreferenceMgr.getInstance().setStringConfigValue("last_login_user_id", user.userID + "");
        PreferenceMgr.getInstance().setStringConfigValue("last_login_user_token", user.sdkToken);


        PreferenceMgr.getInstance().setBooleanConfigValue("last_login_status", true);
        // The cluster URL and emoji base are registered globally before the database and contact
        // steps that follow.
        Constants.setClusterServerUrl(Constants.correctURLNotContainPath(user.cluster_url));
        DynamicEmojiManager.getInstance().setBaseUrl(user.emojiAddress);
        Constants.setUrlInfo(user.urlInfo);
        Constants.USER_LOGIN_STATE = 2;
        // The database name, preference name and login time go into the global params before the
        // database is initialized.
        initUserParamCache(user.getUserDBName(), user.getUserPrefName(), currentTime);
        if(!skipDbInit) {
            // With skipDbInit set, the database is not initialized here, yet the contact save
            // below still runs through the DAO.
            SystemInit.initDB(user.getUserDBName(), 59, R.raw.uc);
        } else {
            LogUtil.i(TAG, "skip initDB");
        }

        // The save result is only logged; a failed save does not stop the login sequence.
        ReturnMessage saveUserResult = AppFactory.getContacterDAO().saveOrUpdateContacter(user);
        LogUtil.i(TAG, "login->save userinfo result : %d", saveUserResult.errorCode);
        ContacterMgr.getInstance().initMemoryCache();
        LogUtil.i(TAG, "login succ , start ucac");
        NotifyService.startUCAC(MyApplication.getInstance());
        // false because this path is a regular login, not an automatic login after session
        // timeout.
        sendLoginedBroadcast(false);
    }

    /**
     * 发送登录成功后的广播，通知相关模块做数据的初始化
     * <br/>
     */
    private void sendLoginedBroadcast(boolean isSessionTimeoutAutoLogin) {
        // The intent is handed to LoginInitTask, which runs on COMMON_THREAD_POOL so
        // initAfterLogin returns without waiting; the extra tells the task whether the login came
        // from a session timeout.
        Intent broadCastIntent = new Intent("com.sellelor.uc.action.login");
        broadCastIntent.putExtra("extra_session_timeout_autologin", isSessionTimeoutAutoLogin);
        LoginInitTask task = new LoginInitTask(broadCastIntent);
        task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    /**
     * 同步会议列表
     */
    private void syncConferenceList() {
        ConfCalendarMgr.getInstance().getChangedConfInfoList(MyApplication.getInstance().getAppUserId(), 0);
    }

    /**
     * 同步联系人列表
     * <br/>
     */
    private List<Contacter> syncShareUserList() {
        ReturnMessage ret = ConfCalendarMgr.getInstance().requestShareListFromServer();
        if(ret == null || !ret.isSuccessFul() || ret.body == null) {
            return null;
        }
        return (List<Contacter>) ret.body;
    }

    /**
     * 保存用户数据库，登录时间，前面名
     */
    public void initUserParamCache(String globalUserDBName, String userPrefName, long loginTime) {
        LogUtil.i(TAG, "start initUserParamCache");
        // The three values are put into the ContentValues object returned by getGlobalParams under
        // fixed keys.
        ContentValues configParams = MyApplication.getInstance().getGlobalParams();
        configParams.put("global_user_dbname", globalUserDBName);
        configParams.put("global_user_prefname", userPrefName);
        configParams.put("global_user_logintime", loginTime);
    }

    /**
     * 保持最后登录的用户信息，登陆的用户，保存的用户账户
     */
    private void saveLastLoginInfo(UserInfo user) {
        PreferenceMgr prefMgr = PreferenceMgr.getInstance();
        LogUtil.i(TAG, "saveLastLoginInfo-> save account = " + user.userAccount);
        prefMgr.setStringConfigValue("last_login_user_account", user.userAccount);
        // Records the current time as the last manual login and turns on automatic login for the
        // app.
        prefMgr.setLongConfigValue("last_manual_login_time", System.currentTimeMillis());
        prefMgr.setBooleanConfigValue("auto_login_app", true);
    }
}
