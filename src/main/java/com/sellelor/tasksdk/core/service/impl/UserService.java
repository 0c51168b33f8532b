/*
 * Runs user-account operations (login, logout, session setup, task statistics and per-user
 * settings) as background tasks, and reports each result to a UserEventListener under a numeric
 * call id. Each public request method queues a UserTask with the next call id and returns that id
 * at once. The task's runAction does the network or database work off the main thread, and
 * handleResult dispatches the result by action code. Login state lives in loginState and
 * loginErrCode, which handleResult, refreshLoginState, cleanLoginState and nReLogin update. A
 * finished save-user task starts data syncing.
 */
package com.sellelor.tasksdk.core.service.impl;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sellelor.base.file.FTConfig;
import com.sellelor.base.local.ContextHolder;
import com.sellelor.base.local.ThreadUtil;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DateUtil;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.config.ServerConfig;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.conn.ConnectionProxy;
import com.sellelor.tasksdk.core.data.DBManager;
import com.sellelor.tasksdk.core.entity.AuthorizeInfo;
import com.sellelor.tasksdk.core.entity.GoldRecord;
import com.sellelor.tasksdk.core.entity.TaskStatData;
import com.sellelor.tasksdk.core.entity.User;
import com.sellelor.tasksdk.core.entity.UserSetting;
import com.sellelor.tasksdk.core.entity.internal.USetInternal;
import com.sellelor.tasksdk.core.event.listener.UserEventListener;
import com.sellelor.tasksdk.core.service.IUserService;
import com.sellelor.tasksdk.net.UCJSONRequest;
import com.sellelor.tasksdk.util.DBUtil;
import com.sellelor.tasksdk.util.HttpUtil;
import com.sellelor.tasksdk.util.JacksonUtil;
import com.sellelor.tasksdk.util.ScheduleUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserService implements IUserService {
    private final static String TAG = "UserService";

    /**
     * Action codes pick the branch in both runAction and handleResult, so a new action needs a
     * case in each.
     */
    private final static int ACTION_AUTHORIZE = 1;
    private final static int ACTION_LOGOUT = 2;
    private final static int ACTION_GET_STAT_DATA = 3;
    private final static int ACTION_GET_SETTINGS = 4;
    private final static int ACTION_UPDATE_SETTINGS = 5;
    private final static int ACTION_SAVE_USER = 6;
    private final static int ACTION_GET_SETTING_VALUE = 7;

    /**
     * Static, so the counter is shared by every UserService instance. Each request passes the
     * current value to its task and then returns it post-incremented: the first call returns 0,
     * the next returns 1, and the returned id matches the callId the listener later receives.
     */
    private static int mCallId;

    // 登录状态： 0- 未登录 1-登录中 2-已登录
    private int loginState = 0;
    // 最后一次登录的出错码
    private int loginErrCode;

    /**
     * Every UserTask is started on this pool through executeOnExecutor.
     */
    private Executor mExecutor;

    /**
     * Gets every result callback except the save-user one, which only starts syncing.
     */
    private UserEventListener mListener;

    public UserService(UserEventListener listener) {
        mExecutor = ThreadUtil.COMMON_THREAD_POOL;
        mListener = listener;
    }

    @Override
    public int login(AuthorizeInfo authInfo) {
        // Set to logging-in before the task is queued, so isLogining is true at once; handleResult
        // later moves it to 2 or 0.
        loginState = 1;
        executeTask(mCallId, ACTION_AUTHORIZE, authInfo);

        return mCallId++;
    }

    @Override
    public int logout() {
        // The logout task is queued first, but the local state below is cleared at once without
        // waiting for the server reply, so isLogined turns false immediately.
        executeTask(mCallId, ACTION_LOGOUT);
        // 在这里就改变登录状态
        cleanLoginState();
        LogUtil.i(TAG, "logout");

        return mCallId++;
    }

    @Override
    public int getSettings(String category) {
        executeTask(mCallId, ACTION_GET_SETTINGS, category);

        return mCallId++;
    }

    @Override
    public int updateSetting(String category, String keyName, String keyValue) {
        executeTask(mCallId, ACTION_UPDATE_SETTINGS, category, keyName, keyValue);

        return mCallId++;
    }

    @Override
    public int getSettingValue(String category, String keyName) {
        executeTask(mCallId, ACTION_GET_SETTING_VALUE, category, keyName);

        return mCallId++;
    }

    @Override
    public int initSession(User user) {
        // 刷新缓存user
        CacheManager.instance().setUser(user);

        // 保存用户，完成后启动数据同步
        executeTask(mCallId, ACTION_SAVE_USER, user);

        // 缓存相关数据
        CacheManager.instance().loadData();

        // Points the file-transfer config at the file server and gives it this user's session id
        // and user id.
        FTConfig.configServerUrl(ServerConfig.getFSServerUrl());
        FTConfig.configLoginSessionId(user.sessionId);
        FTConfig.configUserId(user.userId);

        // 设置当前帐号的最后登录时间
        CacheManager.instance().getUserPref().setLong("u_key_last_login_time", System.currentTimeMillis());

        return mCallId++;
    }

    @Override
    public void refreshLoginState(int loginErrCode) {
        // A zero code means success: state 2 and the error cleared. Any other code, such as 174
        // from a bad response, sets state 0 and keeps the code for getLoginErrCode.
        if (loginErrCode == 0) {
            loginState = 2;
            this.loginErrCode = 0;
        } else {
            loginState = 0;
            this.loginErrCode = loginErrCode;
        }
    }

    @Override
    public void cleanLoginState() {
        loginState = 0;
        loginErrCode = 0;
    }

    @Override
    public boolean isLogining() {
        return loginState == 1;
    }

    @Override
    public boolean isLogined() {
        // Logs the raw state value on every check.
        LogUtil.d(TAG, "login state： %d", loginState);
        return (loginState == 2);
    }

    @Override
    public int getLoginErrCode() {
        return loginErrCode;
    }

    /**
     * 启动同步数据服务
     */
    private void startSyncUserData() {
        // Starts upward and downward sync, then member sync, then schedules the recurring sync
        // task with the application context.
        ServiceFactory.instance().getSyncService().syncUpAndDown();
        ServiceFactory.instance().getMemberService().syncMembers();
        ScheduleUtil.startSyncTask(ContextHolder.getContext());
    }

    // ///////////////////// 异步线程相关API //////////////////

    private class UserTask extends AsyncTask {

        private int callId;
        private int action; // 行为码

        public UserTask(int callId, int action) {
            this.callId = callId;
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            // Only login announces its start, with code 0 and the same callId as the later return.
            if (action == ACTION_AUTHORIZE) {
                mListener.onAuthorizeStart(callId, new ReturnData<User>(0));
            }
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return runAction(objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((ReturnData) o);
        }

        protected ReturnData runAction(Object... objects) {
            // Starts at -1, so an action with no case returns code -1.
            ReturnData result = new ReturnData(-1);

            switch (action) {
                case ACTION_AUTHORIZE: {
                    // Each case casts its args by position, so callers of executeTask must pass
                    // them in this order and type.
                    AuthorizeInfo authInfo = (AuthorizeInfo)objects[0];
                    result = nLogin(authInfo);
                    // The timestamp field carries the manual-login flag: 1 for manual, 0 for
                    // automatic.
                    result.setTimestamp(authInfo.isManualLogin ? 1L : 0L);
                    break;
                }
                case ACTION_LOGOUT:
                    result = nLogout();
                    break;
                case ACTION_GET_STAT_DATA:
                    result = nQueryStatData((Long) objects[0]);
                    break;
                case ACTION_GET_SETTINGS:
                    result = nGetSettings((String) objects[0]);
                    break;
                case ACTION_UPDATE_SETTINGS:
                    result = nUpdateSetting((String) objects[0], (String) objects[1], (String) objects[2]);
                    break;
                case ACTION_SAVE_USER:
                    result = nSaveUser((User) objects[0]);
                    break;
                case ACTION_GET_SETTING_VALUE:
                    result = nGetSettingValue((String) objects[0], (String) objects[1]);
                    break;
                default:
                    break;
            }

            return result;
        }

        protected void handleResult(ReturnData data) {
            switch (action) {
                case ACTION_AUTHORIZE:
                    // State is refreshed before the listener runs, so isLogined and
                    // getLoginErrCode already show this result inside onAuthorizeReturn.
                    refreshLoginState(data.getCode());
                    mListener.onAuthorizeReturn(callId, data);
                    break;
                case ACTION_LOGOUT:
                    mListener.onLogoutReturn(callId, data);
                    break;
                case ACTION_GET_STAT_DATA:
                    mListener.onTaskStatQuery(callId, data);
                    break;
                case ACTION_GET_SETTINGS: {
                    mListener.onGetSettingsReturn(callId, data);
                    break;
                }
                case ACTION_GET_SETTING_VALUE: {
                    mListener.onGetSettingValueReturn(callId, data);
                    break;
                }
                case ACTION_UPDATE_SETTINGS: {
                    mListener.onUpdateSettingReturn(callId, data);
                    break;
                }
                case ACTION_SAVE_USER:
                    // Sync starts whether or not the database save succeeded, since the result
                    // code is not checked.
                    startSyncUserData();
                    break;
                default:
                    break;
            }
            super.onPostExecute(data);
        }
    }

    private void executeTask(int callId, int action, Object... args) {
        // A new task per call; the args array holds the action's inputs in the order runAction
        // reads them.
        UserTask task = new UserTask(callId, action);
        task.executeOnExecutor(mExecutor, args);
    }

    // //////////////////////////////// 具体接口的实现 ///////////////////////////
    private synchronized ReturnData<User> nLogin(AuthorizeInfo authInfo) {
        ReturnData<User> retData = requestLogin(authInfo);

        if (retData.isOK()) {
            User user = retData.getData();
            // The credentials and login time are attached to the returned user, which lets
            // nReLogin repeat the login later from the cached user.
            user.authInfo = authInfo;
            user.lastLoginTime = System.currentTimeMillis();
        }
        return retData;
    }

    private ReturnData nSaveUser(User user) {
        return DBManager.instance().getUserDAO().save(user.toMember());
    }

    /**
     * 请求登录到服务器
     *
     * @param authInfo
     *            授权信息
     * @return 登录操作返回码
     */
    private ReturnData<User> requestLogin(AuthorizeInfo authInfo) {
        JSONObject body;
        try {
            body = new JSONObject();
            body.put("access_token", authInfo.token);
            body.put("auth_type", authInfo.authType);
            body.put("consumer_type", authInfo.consumerType);
            // clientInfoJson must be a JSON object string; if it fails to parse, the JSONException
            // returns code 11 before any request is sent.
            body.put("client_info", new JSONObject(authInfo.clientInfoJson));
        } catch (JSONException e) {
            LogUtil.e(TAG, "login->json exception: ", e);
            return new ReturnData<>(11);
        }

        String url = ServerConfig.getTaskUrl("/user/authorize");
        UCJSONRequest request = new UCJSONRequest(url, body, "POST");

        JSONObject response = ConnectionProxy.instance().sendCommonRequest(request);
        ReturnData<User> ret = new ReturnData<>();

        try {
            // getInt throws when code is missing, and the catch below turns any parse failure into
            // code 174.
            ret.setCode(response.getInt("code"));
            ret.setMessage(response.optString("msg"));

            if (ret.isOK()) {
                // The data field is read as a string and mapped to User with Jackson, but only
                // when the code is OK.
                User user = JacksonUtil.getJsonDeserializeMapper().readValue(response.getString("data"), User.class);
                ret.setData(user);
            }

        } catch (Exception e) {
            LogUtil.e(TAG, "response parse exception: ", e);
            ret.setCode(174);
        }

        return ret;
    }

    /**
     * 执行注销操作
     */
    private ReturnData nLogout() {
        ReturnData<User> ret = requestLogout();

        // The cache is cleared whatever the server returned, so local logout completes even if the
        // request fails.
        CacheManager.instance().clear();

        return ret;
    }

    private ReturnData<User> requestLogout() {
        JSONObject body = new JSONObject();

        String url = ServerConfig.getTaskUrl("/user/logout");
        Map<String, String> headers = HttpUtil.getHeaderList();

        // No body fields; this request is built with the common header list instead of an explicit
        // method.
        UCJSONRequest request = new UCJSONRequest(url, body, headers);
        JSONObject response = ConnectionProxy.instance().sendCommonRequest(request);

        ReturnData<User> ret = new ReturnData<>();

        try {
            ret.setCode(response.getInt("code"));
            ret.setMessage(response.optString("msg"));
        } catch (Exception e) {
            LogUtil.e(TAG, "response parse exception: ", e);
            ret.setCode(174);
        }

        return ret;
    }

    /**
     * 获取用户设置项列表
     *
     * @param category
     *            设置分类
     */
    private ReturnData<List<UserSetting>> nGetSettings(String category) {
        // Returns code 11 for an empty or null category without touching the database.
        ReturnData<List<UserSetting>> ret = new ReturnData<>();

        // 检验参数
        if (TextUtils.isEmpty(category)) {
            LogUtil.e(TAG, "invalid param of category empty");
            return ret.setCode(11);
        }

        // 获取当前登录用户ID
        long userId = CacheManager.instance().getUserId();

        // 获取当前用户的设置
        ReturnData<List<UserSetting>> r = DBManager.instance().getuSetDAO().getUserSettingList(userId, category);
        if (!r.isOK()) {
            LogUtil.w(TAG, "get user setting list failed: %d", r.getCode());
            return ret.setCode(r.getCode());
        }

        // On success the DAO's code and list are copied into a new result; on failure only the
        // code is passed on.
        return ret.setCode(r.getCode()).setData(r.getData());
    }

    /**
     * 获取用户设置项值
     *
     * @param category
     *            设置分类
     * @param keyName
     *            设置项名称
     */
    private ReturnData<UserSetting> nGetSettingValue(String category, String keyName) {
        ReturnData<UserSetting> ret = new ReturnData<>();

        // 检验参数
        if (TextUtils.isEmpty(category) || TextUtils.isEmpty(keyName)) {
            LogUtil.e(TAG, "invalid param:category = %s, keyName = %s", category, keyName);
            return ret.setCode(11);
        }

        // 获取当前登录用户ID
        long userId = CacheManager.instance().getUserId();

        // 获取当前用户的设置
        ReturnData<UserSetting> r = DBManager.instance().getuSetDAO().getUserSetting(userId, category, keyName);
        if (!r.isOK()) {
            LogUtil.w(TAG, "get user setting failed: %d", r.getCode());
            return ret.setCode(r.getCode());
        }

        return ret.setCode(r.getCode()).setData(r.getData());
    }

    /**
     * 更新指定用户设置项值 更新的设置保存到本地数据库，并打上待上传标记
     *
     * @param category
     *            设置分类
     * @param keyName
     *            设置项名称
     * @param keyValue
     *            设置项值
     */
    private ReturnData<UserSetting> nUpdateSetting(String category, String keyName, String keyValue) {
        ReturnData<UserSetting> ret = new ReturnData<>();

        // 检验参数
        if (TextUtils.isEmpty(category) || TextUtils.isEmpty(keyName)) {
            LogUtil.e(TAG, "invalid param:category = %s, keyName = %s", category, keyName);
            return ret.setCode(11);
        }

        // 获取当前登录用户ID
        long userId = CacheManager.instance().getUserId();

        // 更新本地用户设置
        USetInternal iSet = new USetInternal();
        // Each update gets a fresh local internal id. The update action and syncState 1 mark the
        // row for a later upload.
        iSet.internalId = DBUtil.genLocalInternalId();
        iSet.userId = userId;
        iSet.category = category;
        iSet.keyName = keyName;
        iSet.keyValue = keyValue;
        iSet.action = Constants.DATA_ACTION_UPDATE; // 更新操作
        iSet.syncState = 1; // 待上传状态
        iSet.updateTime = DateUtil.getCurrentTimeMillis();

        ReturnData<UserSetting> r = DBManager.instance().getuSetDAO().updateSetting(iSet);
        if (!r.isOK()) {
            LogUtil.w(TAG, "get user setting failed: %d", r.getCode());
            return ret.setCode(r.getCode());
        }

        return ret.setCode(r.getCode()).setData(r.getData());
    }

    /**
     * 重新登录
     */
    public synchronized boolean nReLogin() {
        boolean bRet = false;

        // 获取缓存用户
        User cachedUser = CacheManager.instance().getUser();
        // Without a cached user holding authInfo there is nothing to log in again with, so the
        // failure is reported with call id -1 through the factory's listener, and false is
        // returned.
        if (cachedUser == null || cachedUser.authInfo == null) {
            LogUtil.e(TAG, "processSessionTimeout->not found user or authinfo from cache, user: %s", cachedUser);
            ReturnData<User> ret = new ReturnData<>(13333);
            ServiceFactory.instance().getUserListener().onAuthorizeReturn(-1, ret);
            return bRet;
        }

        // just already login
        boolean isJustAlreadyLogin = isJustAlreadyLogin();
        // A login within the last 30 seconds counts as success, so no new request is made.
        if (isJustAlreadyLogin)
            return true;

        // 重新登录
        ReturnData<User> ret = nLogin(cachedUser.authInfo);
        if (ret.isOK()) {
            // 保存新会话，重发的请求才会带上新的Session-Id
            CacheManager.instance().setUser(ret.getData());
            refreshLoginState(ret.getCode());
            bRet = true;
        } else {
            // Failure resets the state to 0 and keeps the code. A successful relogin sets
            // loginState to logged in.
            refreshLoginState(ret.getCode());
            // Failures are reported with call id -1, which no public method ever returns, since
            // mCallId counts up from 0.
            mListener.onAuthorizeReturn(-1, ret);
        }

        return bRet;
    }

    /**
     * 最近刚刚登录过（30秒以内）
     */
    private boolean isJustAlreadyLogin() {
        long userlastLoginTime = CacheManager.instance().getUserlastLoginTime();
        // The window is 0 to 29,999 ms. A login 10,000 ms ago gives true, 40,000 ms ago gives
        // false, and a stored time in the future makes dis negative and gives false.
        long dis = System.currentTimeMillis() - userlastLoginTime;
        if (dis >= 0 && dis < 30 * 1000)
            return true;
        return false;
    }

    @Override
    public int queryTaskStat(long uid) {
        // The uid is boxed to Long here; runAction casts it back as the member id.
        executeTask(mCallId, ACTION_GET_STAT_DATA, uid);

        return mCallId++;
    }

    // 查询任务统计数据
    private ReturnData<TaskStatData> nQueryStatData(long memberId) {
        JSONObject body;
        try {
            body = new JSONObject();
            body.put("member_id", memberId);
        } catch (JSONException e) {
            LogUtil.e(TAG, "nQueryStatData->json exception: ", e);
            return new ReturnData<>(11);
        }

        String url = ServerConfig.getTaskUrl("/stat/task");
        UCJSONRequest request = new UCJSONRequest(url, body, "POST");

        JSONObject response = ConnectionProxy.instance().sendCommonRequest(request);
        ReturnData<TaskStatData> ret = new ReturnData<>();

        try {
            ret.setCode(response.getInt("code"));
            ret.setMessage(response.optString("msg"));

            if (ret.isOK()) {
                JSONObject dataObj = response.getJSONObject("data");
                JSONObject statObj = dataObj.getJSONObject("user_task_stat");
                // gold_grant_records is optional: if it is missing, the list is set to an empty
                // list rather than null, while a missing user_task_stat throws and gives code 174.
                JSONArray grantObj = dataObj.optJSONArray("gold_grant_records");

                ObjectMapper objMapper = JacksonUtil.getJsonDeserializeMapper();
                TaskStatData statData = objMapper.readValue(statObj.toString(), TaskStatData.class);
                if (grantObj != null) {
                    // The list type is built explicitly because Jackson cannot take a generic
                    // List<GoldRecord> class literal.
                    JavaType type = objMapper.getTypeFactory().constructParametricType(List.class, GoldRecord.class);
                    statData.goldRecordList = objMapper.readValue(grantObj.toString(), type);
                } else {
                    LogUtil.w(TAG, "invalid gold_grant_records empty");
                    statData.goldRecordList = new ArrayList<>(0);
                }
                ret.setData(statData);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "response parse exception: ", e);
            ret.setCode(174);
        }

        return ret;
    }

}
