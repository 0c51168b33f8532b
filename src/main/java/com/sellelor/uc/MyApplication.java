/*
 * Holds process-wide state for the app's main process. onCreate runs the SDK, directory, logging,
 * service and crash-handler setup only in the main process, and publishes the instance through a
 * static field. Activities register themselves in an ordered list, which is then used to look them
 * up, find the top one and finish them. The logged-in user is kept in memory and, as a serialized
 * file, on disk, with its session id and user id in preferences, and per-user state is cleared on
 * logout or exit. Server time is estimated from the last server stamp plus the time elapsed since
 * it arrived.
 */
package com.sellelor.uc;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.baidu.mapapi.SDKInitializer;
import com.sellelor.tasksdk.api.TaskAPI;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.call.CallService;
import com.sellelor.uc.activity.conf.ConferenceRoomInfo;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.PreferenceMgr;
import com.sellelor.uc.base.db.DBHelper;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.log.CrashHandler;
import com.sellelor.uc.base.log.LogService;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.SerializableUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.UCPermission;
import com.sellelor.uc.biz.conf.ConfCalendarMgr;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.DiscussionMgr;
import com.sellelor.uc.biz.emojis.DynamicEmojiManager;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.biz.settings.CalendarBindInfo;
import com.sellelor.uc.biz.settings.LogoutTask;
import com.sellelor.uc.biz.settings.SystemInit;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.mq.UCACClient;
import com.sellelor.uc.sdk.UCConfig;
import com.sellelor.uc.sdk.UCSessionsCallback;
import com.sellelor.uc.sdk.UCShareListener;
import com.sellelor.uc.sdk.UCUserStatusListener;
import com.sellelor.uc.service.NotifyService;
import com.cydelix.sdk.TangInterface;
import com.tang.gnettangsdk.GNetTangSDKWrapper;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class MyApplication extends Application {
    private static final String TAG = "MyApplication";
    /**
     * Set in onCreate for the main process only, or lazily by either getInstance overload.
     * Volatile, so the double-checked read in getInstance sees a fully published reference.
     */
    private static volatile MyApplication instance;

    // activity stack
    private List<Activity> activityList = new ArrayList<Activity>();
    /**
     * Values are held through SoftReference, so the GC may drop them under memory pressure.
     * pullFromCache can therefore return null for a key that was pushed. The initial capacity is
     * 5.
     */
    private HashMap<String, SoftReference<Object>> cache = new HashMap<String, SoftReference<Object>>(5);
    /**
     * clearUserCache removes four user-specific keys from this map and keeps any other entries.
     */
    private ContentValues paramCache = new ContentValues();
    private UserInfo user;
    /**
     * Created while the Application object is constructed, which Android does on the main thread,
     * so posted runnables such as the one in loginOut run on the main looper.
     */
    private Handler handler = new Handler();
    private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

    private long serverTimeStamp = 0; // the last received server time stamp
    private long systemTimeStamp = 0; // elapsed realtime when the server time stamp was received

    private HashMap<Integer, Integer> extPartRights;//扩展功能列表

    private FullScreenDispatcher m_dispatcher = null;

    private CalendarBindInfo bindInfo = null;
    private String logPath;

    private UCUserStatusListener userStatusListener;
    private UCSessionsCallback sessionsCallback;
    private UCShareListener shareListener;
    private long lastSessionInvalidCallTime;
    private UCConfig config;
    public String lang;
    private Intent mCallIntent;

    public MyApplication() {

    }

    /**
     * Records the elapsed realtime at the same moment as the server stamp, so getServerTimeStamp
     * can advance the stamp by a monotonic clock that ignores changes to the device wall clock.
     */
    public void setServerTimeStamp(long serverTimeStamp) {
        this.serverTimeStamp = serverTimeStamp;
        systemTimeStamp = SystemClock.elapsedRealtime();
    }

    /**
     * Example: the stamp 1,000,000 is set when elapsed realtime is 5,000; at elapsed 8,000 this
     * returns 1,003,000. Returns -1 when no stamp has been recorded or when elapsed time has not
     * moved past the recording moment.
     */
    public long getServerTimeStamp() {
        long nowStamp = SystemClock.elapsedRealtime();
        if (serverTimeStamp > 0 && systemTimeStamp > 0) {
            if (nowStamp > systemTimeStamp) {
                long offsetStamp = nowStamp - systemTimeStamp;
                return serverTimeStamp + offsetStamp;
            }
        }
        return -1;
    }

    /**
     * The -1 sentinel from getServerTimeStamp triggers the fallback to the device wall clock.
     */
    public long getCurrentTime() {
        long time = getServerTimeStamp();
        if (time <= 0) {
            time = System.currentTimeMillis();
        }

        return time;
    }

    /**
     * Get the current process name
     *
     * @param pid
     * @return app or service name if successful
     */
    private String getAppName(int pid) {
        // A null process list or any other exception is caught and printed, and the method then
        // returns null, as it does when no process matches the pid.
        String processName = null;
        try {
            ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
            Iterator<ActivityManager.RunningAppProcessInfo> i = am.getRunningAppProcesses().iterator();
            while (i.hasNext()) {
                ActivityManager.RunningAppProcessInfo info = i.next();
                if (info.pid == pid) {
                    processName = info.processName;
                    return processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return processName;
    }

    /**
     * Only English is left as it is; any other default language, for example French, is replaced
     * by Chinese. This changes only the JVM default locale of this process.
     */
    public void setLanguage() {
        Locale locale = Locale.getDefault();
        if (locale != null && !"en".equals(locale.getLanguage())) {
            Locale.setDefault(new Locale("zh"));
        }
    }

    @Override
    public void onCreate() {
        // The map SDK is initialized before the process check, so it runs in every process.
        // Everything after the check runs only when the process name equals the package name. A
        // null name is treated as the main process.
        super.onCreate();
        setLanguage();

        SDKInitializer.initialize(this);

        //save the application in the main process instead of service process
        String appName = getAppName(android.os.Process.myPid());
        if (null != appName && !appName.equalsIgnoreCase(getPackageName())) {
            LogUtil.i(this, TAG, "enter the service process!");
            return;
        }

        // Assigned before the setup steps below, so getInstance returns this object from here on,
        // including during those steps.
        instance = this;

        // initFT catches and logs its own exceptions, so a file-transfer setup failure does not
        // stop onCreate.
        initFT();
        SystemInit.initEnv();
        SystemInit.initDirectory();

        //启动日志服务
        SystemInit.startLogService();

        //云会议环境初始化
        SystemInit.initCloudConfEnv();
        LogUtil.i(TAG, "gnetmeeting_sdk[" + TangInterface.getSdkVersion() + "] gnettang_sdk[" + TangInterface.getGnetTangVersion() + "]");

        //启动CallService服务
        mCallIntent = new Intent(this, CallService.class);
        // If reading the call SDK version throws, CallService is not started and only an empty
        // error line is logged. A failure of startService itself is logged as a warning.
        // mCallIntent is assigned either way, because exit passes it to stopService.
        try {
            LogUtil.i(TAG, "Call SDK version: " + GNetTangSDKWrapper.getGNetTangService()
                .getGNetTangVersion());
            try {
                startService(mCallIntent);
            } catch (Exception e) {
                LogUtil.w(TAG, "startService -> failed, exception :", e);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "");
        }

        //启动服务
        startService();

        //启动task sdk application
        TaskAPI.getInstance().initApplication(getApplicationContext());

        LogUtil.i(TAG, "onCreate");

        SystemInit.startInitTask();

        //init dynamic emojis for chatting
        DynamicEmojiManager.getInstance().init(getApplicationContext());

        // The language-with-country string is cached in the public field lang for callers.
        lang = DeviceUtil.getLanguageWithCountry(this);

        //设置全局异常捕获
        CrashHandler crashHandler = CrashHandler.getInstance();
        // The crash handler is installed last, so exceptions thrown by the earlier steps of
        // onCreate are not routed through it.
        crashHandler.init(getApplicationContext());
    }

    /**
     * An explicit server domain wins and leaves the conference environment untouched. Otherwise
     * the debug flag picks the offline or online environment together with its default host. The
     * log path falls back to IM_SDK/log on external storage. Phone number and country code are
     * pushed to settings only when they are non-empty.
     */
    public void initSdk(UCConfig config) {
        this.config = config;

        if (!TextUtils.isEmpty(config.getServerDomain())) {
            Constants.UC_CURRENT_ENV_SERVER = config.getServerDomain();
        } else {
            if (!config.isDebugMode()) {
                TangInterface.initEnvironment(TangInterface.Environment.ONLINE);
                Constants.UC_CURRENT_ENV_SERVER = "bee.server.example";
            } else {
                TangInterface.initEnvironment(TangInterface.Environment.OFFLINE);
                Constants.UC_CURRENT_ENV_SERVER = "testcloud.server.example";
            }
        }

        // This local shadows the field. setLogPath stores the value in both the field and
        // preferences.
        String logPath = config.getLogPath();
        if (TextUtils.isEmpty(logPath)) {
            logPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/IM_SDK/log";
        }
        setLogPath(logPath);

        Locale locale = Locale.getDefault();
        // Only English is passed on explicitly; any other locale leaves the conference SDK at its
        // default language.
        if (locale != null && "en".equals(locale.getLanguage())) {
            TangInterface.initLanguage(MyApplication.getInstance(), TangInterface.Language.ENGLISH);
        }

        if (!TextUtils.isEmpty(config.getPhoneNumber())) {
            LogUtil.i(TAG, "set phone number: " + config.getPhoneNumber());
            AppFactory.getSettingsMgr().updateLocalNumber(config.getPhoneNumber());
        }

        if (!TextUtils.isEmpty(config.getCountryCode())) {
            LogUtil.i(TAG, "set country code: " + config.getCountryCode());
            AppFactory.getSettingsMgr().updateLocalCountryCode(config.getCountryCode());
        }
    }

    /**
     * Returns the one shared instance, so changes made by any caller are seen by all the others.
     */
    public WindowManager.LayoutParams getLayoutParams() {
        return wmParams;
    }

    /**
     * Get the application instance
     */
    @Deprecated
    public static MyApplication getInstance() {
        // Double-checked lazy creation. If called before onCreate has set instance, it builds a
        // plain MyApplication with new, not the object Android created.
        if (instance == null) {
            synchronized (MyApplication.class) {
                if (instance == null) {
                    instance = new MyApplication();
                }
            }
        }
        return instance;
    }

    /**
     * Casts the application context. This throws ClassCastException if the application class is
     * not MyApplication.
     */
    public static MyApplication getInstance(Context context) {
        if (instance == null) {
            instance = (MyApplication)context.getApplicationContext();
        }
        return instance;
    }

    /**
     * Add Activity to container
     */
    public void addActivity(Activity activity) {
        // Appends to the end, and getTopActivity treats the last element as the top, so the order
        // of add calls defines the stack order. Duplicates are not checked.
        activityList.add(activity);
    }

    public void removeActivity(Activity ac) {
        // Removes only the first equal occurrence.
        activityList.remove(ac);
    }

    /**
     * Scans from the bottom, matching on class name, so the earliest registered instance of the
     * class is returned.
     */
    public Activity getActivity(Class<?> clazz) {
        for (Activity ac : activityList) {
            if (ac.getClass().getName().equals(clazz.getName())) {
                LogUtil.i(TAG, "getActivity->activity found, className: %s, activity: %s", clazz.getName(), ac);
                return ac;
            }
        }

        return null;
    }

    /**
     * Returns the last registered activity, typed as Context, or null when the list is empty.
     */
    public Context getTopActivity() {
        if (activityList != null && activityList.size() > 0) {
            return activityList.get(activityList.size() - 1);
        }

        return null;
    }

    /**
     * Traverse all Activity and close
     */
    public void finishActivitys(boolean needCount) {
        // Each entry is removed through the iterator before finish is called, so the list ends up
        // empty.
        if (activityList != null) {
            for (Iterator<Activity> iterator = activityList.iterator(); iterator.hasNext();) {
                Activity activity = iterator.next();
                iterator.remove();
                activity.finish();
            }
        }
    }

    public List<Activity> getActivityList() {
        return activityList;
    }

    /**
     * Scans from the top and finishes only the topmost activity whose class is exactly cls. The ==
     * check means subclasses do not match.
     */
    public void finishActivity(Class<?> cls) {
        if (activityList == null) {
            return;
        }

        for (int i = activityList.size() - 1; i >= 0; --i) {
            if (activityList.get(i).getClass() == cls) {
                Activity ac = activityList.get(i);
                activityList.remove(i);
                ac.finish();
                break;
            }
        }
    }

    /**
     * Finishes the run of activities at the top whose class name equals the context's class and
     * stops at the first different one. Example: with [A, B, B] and a B context, both B's are
     * finished and A is left alone. The entries are not removed from the list here.
     */
    public void finishOrgActivity(Context context) {
        List<Activity> activityList = getActivityList();
        int n = activityList.size();

        String contextName = context.getClass().getName();
        int i = n - 1;
        Activity activity;
        while (i >= 0) {
            activity = activityList.get(i);
            String curActivityName = activity.getClass().getName();
            if (!curActivityName.equals(contextName)) {
                break;
            } else {
                activity.finish();
            }
            --i;
        }
    }

    /***
     * 从栈顶开始移除Activity，直到遇到cls为止
     * @param cls
     */
    public void removeOrgActivity(Class<?> cls) {
        // After each removal, i is reset to the new top. Example: with [A, B, C] and cls A, C and
        // then B are removed and the method returns leaving [A]. If no match exists, the list is
        // emptied, i becomes -1 and the loop breaks. Removed activities are not finished.
        if (activityList == null) {
            return;
        }

        int n = activityList.size();

        int i = n - 1;
        while (i < activityList.size()) {
            if (i >= 0) {
                if (activityList.get(i).getClass() != cls) {
                    activityList.remove(i);
                    i = activityList.size() - 1;
                    continue;
                } else {
                    return;
                }
            } else {
                break;
            }
        }
    }

    @SuppressWarnings("unused")
    public void pushToCache(String key, Object obj) {
        if (key == null || "".equals(key)) {
            return;
        }
        SoftReference<Object> sr = cache.get(key);
        if (sr != null) {
            sr.clear();
        }
        sr = new SoftReference<Object>(obj);
        cache.put(key, sr);
    }

    @SuppressWarnings("unused")
    public Object pullFromCache(String key) {
        if (key == null || "".equals(key)) {
            return null;
        }
        SoftReference<Object> sr = cache.get(key);
        if (sr == null) {
            return null;
        }
        Object obj = sr.get();
        if (obj == null) {
            sr.clear();
            cache.remove(key);
        }
        return obj;
    }

    @SuppressWarnings("unused")
    public void removeFromCache(String key) {
        if (key == null || "".equals(key)) {
            return;
        }
        SoftReference<Object> sr = cache.remove(key);
        if (sr != null) {
            sr.clear();
        }
    }

    /**
     * application退出前执行登出
     */
    public void loginOut() {
        // The logout task is started only when a user is in memory, and its result is ignored.
        // Because the task runs on a pool, the posted finishActivitys runnable may run before the
        // logout completes.
        if (getInstance().getCurLoginUser() != null) {
            LogoutTask logoutTask = new LogoutTask(getInstance(), new OnTaskFinishListener<Integer>() {
                @Override
                public void onFinish(Integer result) {
                }
            }, false);
            logoutTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
        }

        getHandler().post(new Runnable() {
            @Override
            public void run() {
                MyApplication.getInstance().finishActivitys(true);
            }
        });
    }

    /**
     * application退出服务
     */
    public void exit() {
        // get() blocks the calling thread until the logout task ends. Its failures are logged, and
        // shutdown continues: save logs, stop both services, finish activities, clear user state,
        // destroy the bitmap loader, then terminate the process with System.exit.
        LogoutTask logoutTask = new LogoutTask(instance, null, false);
        logoutTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
        try {
            logoutTask.get();
        } catch (Exception e) {
            LogUtil.w(TAG, "exit -> logout failed, exception :", e);
        }
        LogService.save();
        stopService(new Intent(this, LogService.class));
        stopService(mCallIntent);
        finishActivitys(false);
        clearUserCache();
        AppFactory.getFinalBitmap().onDestroy();

        System.exit(0);
        Log.i(TAG, "exit->end");
    }

    /**
     * 设置登录用户
     */
    public void setUser(UserInfo user) {
        // Passing null clears only the in-memory field; the disk cache and preferences keep the
        // previous values. A non-null user is serialized to sdk_user.cache, and its session id and
        // user id are written to preferences.
        this.user = user;
        if (user != null) {
            saveCacheToDisk("sdk_user.cache", user);
            PreferenceMgr.getInstance().setStringConfigValue("session_id", user.loginSessionID);
            PreferenceMgr.getInstance().setIntConfigValue("user_id", user.userID);
        }
    }

    /**
     * Checks only the in-memory user, not the disk copy that getLoginUser falls back to.
     */
    public boolean isLogin() {
        if (null != getCurLoginUser()) {
            return true;
        }
        return false;
    }

    /**
     * 获得登录用户
     */
    public synchronized UserInfo getLoginUser() {
        // The disk copy is not assigned to the field, so each call while the user is null
        // deserializes a new object and marks it offline.
        if (user == null) {
            UserInfo cacheUser = (UserInfo)getCacheFromDisk("sdk_user.cache");
            if (cacheUser == null) {
                return null;
            }
            //默认用户缓存取回来，状态为离线
            cacheUser.contacterStatus = new Contacter.ContacterStatus();
            cacheUser.contacterStatus.status = Constants.CONTACTER_STATE_OFFLINE;
            LogUtil.i(TAG, "getUser -> user from cache, session_id =  %s", cacheUser.loginSessionID);
            return cacheUser;
        }

        return user;
    }

    private void startService() {
        try {
            startService(new Intent(this, NotifyService.class));
        } catch (Exception e) {
            LogUtil.w(TAG, "startService -> failed, exception :", e);
        }
    }

    /**
     * Deletes only the disk copy; the in-memory user is left untouched.
     */
    public void clearUser() {
        removeCacheFromDisk("sdk_user.cache");
    }

    public void setExtPartRights(HashMap<Integer, Integer> extPartRightMap) {
        this.extPartRights = extPartRightMap;
    }

    /**
     * The map being absent or empty, or the key being missing, all mean allowed. Only an explicit
     * 0 denies. Example: with {3:0, 4:1}, key 3 gives false and keys 4 and 5 give true.
     */
    public boolean getUserExtPartRights(Integer key) {
        if (extPartRights == null || extPartRights.isEmpty()) {
            return true;
        }

        Integer ext = extPartRights.get(key);
        if (ext == null) {
            return true;
        }

        if (ext == 0) {
            return false;
        }

        return true;
    }

    public UserInfo getCurLoginUser() {
        return user;
    }

    /**
     * Returns an empty string, not null, when no user is logged in.
     */
    public String getLoginSessionID() {
        return user != null ? user.loginSessionID : "";
    }

    /**
     * Returns 0 when no user is held in memory.
     */
    public int getAppUserId() {
        if (user == null) {
            UserInfo curLoginUser = getCurLoginUser();
            if (curLoginUser != null) {
                return curLoginUser.userID;
            }
            return 0;
        }

        return user.userID;
    }

    /**
     * Returns 0 when no user is logged in.
     */
    public int getCurSiteId() {
        if (getCurLoginUser() != null) {
            return user.siteID;
        } else {
            return 0;
        }
    }

    public Handler getHandler() {
        return handler;
    }

    @SuppressWarnings("unused")
    public void saveCacheToDisk(String key, Object obj) {
        // Without storage permission nothing is written. The file path is the cache directory path
        // with the key appended directly.
        if (!UCPermission.checkStorage()) {
            LogUtil.w(TAG, "saveCacheToDisk -> failed, no permission");
            return;
        }

        LogUtil.d(TAG, "saveCacheToDisk->key = %s", key);
        if (obj != null) {
            byte[] bytes = SerializableUtil.serialize(obj);
            if (bytes != null) {
                String path = Configuration.getCacheDirectoryPath().concat(key);
                FileUtil.saveFile(bytes, path);
                LogUtil.i(TAG, "saveCacheToDisk->cache: %s", path);
            } else {
                LogUtil.w(TAG, "saveCacheToDisk->serialize failure, key = %s", key);
            }
        } else {
            LogUtil.w(TAG, "saveCacheToDisk->obj is null, key = %s", key);
        }
    }

    @SuppressWarnings("unused")
    public Object getCacheFromDisk(String key) {
        LogUtil.d(TAG, "getCacheFromDisk->key = %s", key);
        String file = Configuration.getCacheDirectoryPath().concat(key);
        byte[] bytes = FileUtil.fileToBytes(file);
        if (bytes != null) {
            return SerializableUtil.deseralize(bytes);
        } else {
            LogUtil.w(TAG, "getCacheFromDisk->not found %s in cache", key);
            return null;
        }
    }

    @SuppressWarnings("unused")
    public void removeCacheFromDisk(String key) {
        // The path is built the same way as in saveCacheToDisk, and deletion goes through
        // deleteDir.
        String file = Configuration.getCacheDirectoryPath().concat(key);
        if (!TextUtils.isEmpty(file)) {
            FileUtil.deleteDir(file);
        }
    }

    public ContentValues getGlobalParams() {
        // Double-checked lazy creation, locking on the application instance.
        if (paramCache == null) {
            synchronized (instance) {
                if (paramCache == null) {
                    LogUtil.w(TAG, "getGlobalParams->param cache is null, will create a new one");
                    paramCache = new ContentValues();
                }
            }
        }
        return paramCache;
    }

    /**
     * Drops the in-memory bitmap cache and the conference device list, then requests a GC.
     */
    public void clearCache() {
        Log.i(TAG, "clearCache->");
        AppFactory.getFinalBitmap().clearMemoryCache();
        ConferenceRoomInfo.clearAllDevice();
        System.gc();
    }

    public void clearDataCache() {
        //Messages
        SessionMgr.getInstance().clearSessionCache(true);

        ContacterMgr.getInstance().clearCache();
        DiscussionMgr.getInstance().clearCache();
    }

    /**
     * 清空当前登录用户缓存
     */
    public void clearUserCache() {
        // Clears the message, contact and discussion caches first, then recycles the thread pool
        // and the DB, resets the message client and per-user preferences, and clears the soft
        // cache and the conference update key. It then removes the four user keys from the global
        // params and nulls version info and the user. The time taken is logged in ms.
        LogUtil.i(TAG, "clearUserCache");
        long clearCacheStartTime = System.currentTimeMillis();
        clearDataCache();
        ThreadPool.recycle();
        cache.clear();
        DBHelper.recycle();
        UCACClient.reset();
        PreferenceMgr.clearUserInstance();
        ConfCalendarMgr.getInstance().clearConfUpdateKey();

        if (paramCache != null) {
            paramCache.remove("global_user_dbname");
            paramCache.remove("global_user_key");
            paramCache.remove("global_user_prefname");
            paramCache.remove("global_user_logintime");
        }

        Constants.vInfo = null;
        user = null;
        LogUtil.i(TAG, "clearUserCache->use time: %dms", (System.currentTimeMillis() - clearCacheStartTime));
    }

    @Override
    protected void finalize() throws Throwable {
        // Runs only if the GC finalizes this object. It restores Wi-Fi dormancy, clears user state
        // and uninitializes file transport.
        LogUtil.i(TAG, "finalize");
        NetworkUtil.restoreWifiDormancy();
        clearUserCache();
        unInitFT();
        super.finalize();
    }

    private void initFT() {
        try {
            SystemInit.initFSFT();
        } catch (Exception e) {
            LogUtil.e(TAG, "initFT->exception", e);
        }
    }

    private void unInitFT() {
        FileTransportFS.fsUnInit();
    }

    /**
     * Null clears the registered dispatcher.
     */
    public void setFunScreenDispatch(FullScreenDispatcher dispatcher) {
        m_dispatcher = dispatcher;
    }

    public FullScreenDispatcher getFunScreenDispatch() {
        return m_dispatcher;
    }

    public void setBindInfo(CalendarBindInfo binfo) {
        bindInfo = binfo;
    }

    public CalendarBindInfo getBindInfo() {
        return bindInfo;
    }

    public void setLogPath(String logPath) {
        this.logPath = logPath;
        PreferenceMgr.getInstance().setStringConfigValue("log_path", logPath);
    }

    /**
     * Lookup order is the field, then preferences, then the external-storage default. The result
     * is cached in the field but is not written back to preferences.
     */
    public String getLogPath() {
        if (TextUtils.isEmpty(logPath)) {
            logPath = PreferenceMgr.getInstance().getStringConfigValue("log_path");
        }

        if (TextUtils.isEmpty(logPath)) {
            logPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/IM_SDK/log";
        }

        return logPath;
    }

    public UCUserStatusListener getUserStatusListener() {
        return userStatusListener;
    }

    public void setUserStatusListener(UCUserStatusListener userStatusListener) {
        this.userStatusListener = userStatusListener;
    }

    public UCSessionsCallback getSessionsCallback() {
        return sessionsCallback;
    }

    public void setSessionsCallback(UCSessionsCallback sessionsCallback) {
        this.sessionsCallback = sessionsCallback;
    }

    public UCShareListener getShareListener() {
        return shareListener;
    }

    public void setShareListener(UCShareListener shareListener) {
        this.shareListener = shareListener;
    }

    public long getLastSessionInvalidCallTime() {
        return lastSessionInvalidCallTime;
    }

    public void setLastSessionInvalidCallTime(long lastSessionInvalidCallTime) {
        this.lastSessionInvalidCallTime = lastSessionInvalidCallTime;
    }

    public UCConfig getConfig() {
        return config;
    }

    /**
     * Callback set through setFunScreenDispatch; the flag requests entering or leaving full
     * screen.
     */
    public interface FullScreenDispatcher {
        public void fullSreen(boolean needFullSreen);

    }
}
