/*
 * Static startup and session helpers for the Android client. Preference flags decide first launch,
 * first login and whether auto-login is allowed, and processAutoLogin runs the login through
 * UCCommonClient on a pool thread, then reports back through OnTaskFinishListener. initDB installs
 * a bundled raw SQLite file when the on-disk copy is missing or older than the required version,
 * using checkDBReady and then checkAndUpdateDBVersion. Other helpers set up file transport, crash
 * reporting, the conference SDK, the image cache and the server environment, and show upgrade
 * dialogs that end in an UpgradeTask on ThreadPool.COMMON_THREAD_POOL. The class holds no instance
 * state; shared state lives in PreferenceMgr, MyApplication, Constants and Constants.vInfo.
 */
package com.sellelor.uc.biz.settings;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import com.sellelor.external.common.FSBitmapDownloader;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.PreferenceMgr;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.CallRecordDAO;
import com.sellelor.uc.base.db.DBHelper;
import com.sellelor.uc.base.db.DeviceDBHelper;
import com.sellelor.uc.base.db.SettingsDAO;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportP2P;
import com.sellelor.uc.base.log.LogService;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.call.CallRecord;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.sdk.UCCommonClient;
import com.cydelix.TangSdkApp;
import com.cydelix.sdk.TangInterface;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemInit
{
    private final static String TAG = SystemInit.class.getSimpleName();

    /**
     * The private constructor keeps this a holder of static methods only.
     */
    private SystemInit()
    {
    }

    /**
     * 是否第一次启动客户端
     * <p/>
     * 
     * @return boolean 第一次启动为true,否则为false
     */
    public static boolean isFirstLaunch()
    {
        // The method only reads the stored flag; no method in this class writes "first_start_app".
        boolean firstLaunch = PreferenceMgr.getInstance().getBooleanConfigValue(
                "first_start_app");
        return firstLaunch;
    }
    
    /**
     * 本地SharedPre中没有存储对应的值时，视为卸载后重新安装
     * <p/>
     * 
     * @return boolean 是否卸载重新安装
     */
    public static boolean isFirstReInstall()
    {
        // The key is read before the application check. The result is true only when MyApplication
        // exists and the stored string is empty or absent.
        String encrptyKey = PreferenceMgr.getInstance().getStringConfigValue("first_reinstall_app");
        
        // With no application instance the method reports false, meaning no reinstall, even if the
        // preference is empty.
        if (MyApplication.getInstance() == null)
        {
            return false;
        }
        if(!TextUtils.isEmpty(encrptyKey))
        {
        	return false;
        }
        return true;
    }

    /**
     * 是否第一次登录客户端（客户端升级后也视为第一次）
     * <p/>
     * 
     * @return boolean 第一次登录为true,否则为false
     */
    public static boolean isFirstLogin()
    {
        PreferenceMgr sdkPreMgr = PreferenceMgr.getInstance();
        boolean isFirstLogin = sdkPreMgr.getBooleanConfigValue("first_login_app");
        if (isFirstLogin)
            return true;
        // An upgraded client also counts as a first login. For example, a stored client_version of
        // 30 and a running version code of 31 gives true, while 31 against 31 gives false. This
        // check runs only when first_login_app is false.
        int versionCode = DeviceUtil.getClientVersionCode();
        if (versionCode > sdkPreMgr.getIntConfigValue("client_version"))
            return true;
        else
            return false;
    }

    /**
     * 系统是否可以自动登录
     * <p/>
     * 
     * @return boolean 系统是否可以自动登录
     */
    public static boolean canAutoLogin()
    {
        PreferenceMgr sdkPreMgr = PreferenceMgr.getInstance();
        boolean autoLoginFlag = sdkPreMgr.getBooleanConfigValue("auto_login_app");
        LogUtil.i(TAG, "canAutoLogin->autoLoginFlag = " + autoLoginFlag);
        if (autoLoginFlag)
        {
            // Auto-login needs both the flag and a manual login within the last 30 days. For
            // example, if today is day 100 the cutoff is day 70, so a last manual login on day 75
            // passes and one on day 60 fails.
            long lastManualLoginTime = sdkPreMgr.getLongConfigValue("last_manual_login_time");
            long nowTimeBefore30Days = DateUtil.getNowDateBefore(30).getTime(); // 30天前的时间
            LogUtil.i(
                    TAG,
                    "canAutoLogin->lastManualLoginTime = %d, nowTimeBefore30Days = %d",
                    lastManualLoginTime,
                    nowTimeBefore30Days);
            if (nowTimeBefore30Days <= lastManualLoginTime)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * 使用本地内存中的账号密码自动登录
     * <p/>
     * 
     * @param getSdkToken 是否需要获取sdkToken
     * @return 返回码
     */
    public static ReturnMessage attemptAutoLogin(final boolean getSdkToken)
    {
        String account = PreferenceMgr.getInstance().getStringConfigValue(
                "last_login_user_id");
        String password = PreferenceMgr.getInstance().getStringConfigValue(
                "last_login_user_token");

        // If either stored credential is empty, both are replaced by the current login user's
        // userID, as text, and its sdkToken. With no current user, the empty values are passed on
        // to login unchanged.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password))
        {
            UserInfo curUser = MyApplication.getInstance().getCurLoginUser();
            if (null != curUser)
            {
                account = curUser.userID + "";
                password = curUser.sdkToken;
            }
        }

        LogUtil.i(TAG, "attempAutoLogin->autoLogin");
        // The third argument is passed as null. Callers treat errorCode 0 as success, as
        // processAutoLogin does.
        ReturnMessage result = UCCommonClient.getInstance().login(
                account,
                password,
                null,
                getSdkToken);
        LogUtil.i(TAG, "attempAutoLogin->autoLogin result = %d", result.errorCode);
        return result;
    }
    
    /**
     * 用于确定当前数据库版本号
     *
     * @param dbName    数据库名
     * @param newVer    新的数据库版本号
     * @return 当前数据库版本号不低于新版本号时为true
     */
    public static boolean checkDBReady(String dbName, int newVer) {
    	// The file is opened read-write and its SQLite user_version is read with getVersion. The
    	// result is true only when that version is at least newVer; for example, stored 5 with
    	// required 6 gives false.
    	SQLiteDatabase db = null;
    	boolean result = false;
		Context context = MyApplication.getInstance();
        try 
        {
        	 String dbpath = context.getDatabasePath(dbName).getAbsolutePath();
        	 LogUtil.d(TAG, "checkDBReady->dbPath="+dbpath);
        	 db = SQLiteDatabase.openDatabase(dbpath, null, SQLiteDatabase.OPEN_READWRITE);
        	 if (db == null) {
        		 return result;
        	 }
             int oldVer = db.getVersion();
             LogUtil.i(TAG, "checkDBReady->dbName = %s, isOpen = %b, oldVersion = %d, newVersion = %d", dbName, db.isOpen(), oldVer, newVer);
             if (oldVer >= newVer) {
                 result = true;
             }
        } 
        catch (SQLiteException e) 
        {
        	LogUtil.i(TAG, "checkDBReady->exception: %s", e.getMessage());
        }
        finally
        {
        	// The handle is closed on every path, including the early return, so initDB can delete
        	// or overwrite the file afterwards.
        	if (db != null) {
        		db.close();
        	}
        }
        return result;
    }
    
    /**
     * Raises the stored user_version to newVer when it is lower and never lowers it. The result is
     * true whenever the open succeeds: stored 1 with required 6 becomes 6 and returns true, and
     * stored 7 stays 7 and also returns true. An SQLiteException gives false.
     */
    public static boolean checkAndUpdateDBVersion(String dbName, int newVer)
    {
    	SQLiteDatabase db = null;
    	boolean result = false;
    	Context context = MyApplication.getInstance();
        try 
        {
        	 String dbpath = context.getDatabasePath(dbName).getAbsolutePath();
        	 LogUtil.d(TAG, "checkAndUpdateDBVersion->dbPath="+dbpath);
        	 db = SQLiteDatabase.openDatabase(dbpath, null, SQLiteDatabase.OPEN_READWRITE);
        	 if (db == null)
        	 {
        		 return result;
        	 }
        	 
             int oldVer = db.getVersion();
        	 if(oldVer < newVer)
        	 {
        		 db.setVersion(newVer);
        	 }
             LogUtil.i(TAG, "checkAndUpdateDBVersion->dbName = %s, isOpen = %b, oldVersion = %d, newVersion = %d", dbName, db.isOpen(), oldVer, newVer);
             result = true;
        }
        catch (SQLiteException e) 
        {
        	LogUtil.i(TAG, "checkAndUpdateDBVersion->exception: %s", e.getMessage());
        }
        finally
        {
        	if (db != null) 
        	{
        		db.close();
        	}
        }
        
        return result;
    }

    /**
     * 重置用户的各项同步时间
     */
    public static void clearUserPref()
    {
        // Sets the four user-scoped sync timestamps to 0. initDB calls this when it replaces a
        // uc.db file.
        PreferenceMgr.getUserInstance().setLongConfigValue("last_confsync_time", 0l);
        PreferenceMgr.getUserInstance().setLongConfigValue("last_sessionsync_time", 0l);
        PreferenceMgr.getUserInstance()
                .setLongConfigValue("last_contactersync_time", 0l);
        PreferenceMgr.getUserInstance().setLongConfigValue("last_discussionsync_time", 0l);
    }

    public static void clearDB(String fileName)
    {
        // The name is resolved through getDatabasePath, so only files in the app's database
        // directory are deleted.
        String dbPath = MyApplication.getInstance().getDatabasePath(fileName).getAbsolutePath();
        FileUtil.deleteFile(dbPath);
        LogUtil.d(TAG, "clearDB->dbPath=" + dbPath);
    }
    /**
     * 初始化本地文件夹目录，在sd卡上创建要用到的路径
     */
    public static void initDirectory() {
        Configuration.initDirectoryPath();
    }

    /**
     * init the db for the user.
     */
    public static void initDB(String dbName, int currentVersion, int rawid)
    {
        // ifRestore starts true and is cleared only when an existing file already meets
        // currentVersion; every other case copies the raw resource.
        boolean ifDatabaseReady = false;
        boolean ifRestore = true;
        boolean isCopySuccess = false;

        Context ctx = MyApplication.getInstance();
        // 判断数据库文件是否存在,若不存在则执行拷贝,否则不执行
        String DB_PATH = ctx.getDatabasePath(dbName).getAbsolutePath();
        if (DB_PATH == null){
        	DB_PATH = "/data/data/" + "com.sellelor.uc" + "//" + "databases" + "/" + dbName;
        }
        try
        {
            // The parent directory is created with mkdir, one level only, so that the
            // FileOutputStream below can create the file inside it.
            File dir = new File(DB_PATH.substring(0, DB_PATH.lastIndexOf(File.separatorChar)));
            if (!dir.exists())
            {
                dir.mkdir();
            }
            File dbFile = new File(DB_PATH);
            List<SettingsDAO.SettingInfo> settingInfoList = null;
            List<CallRecord> callRecordList = null;
            boolean dbFileExists = dbFile.exists();

            if (dbFileExists)
            {
                // An existing file is kept only when its stored version is at least
                // currentVersion; otherwise it is deleted and copied again.
                ifDatabaseReady = checkDBReady(dbName, currentVersion);
                if(ifDatabaseReady)
                {
                	ifRestore = false;
                }
                else
                {
                	// For device.db, settings and call records are read from the old file before
                	// deletion and written into the new copy afterwards. For names ending in
                	// uc.db, DBHelper is recycled and sync times are reset, but no rows are
                	// carried over. Any other name is deleted without saving anything.
                	if (dbName.equals("device.db"))
                    {
                    	settingInfoList = new SettingsDAO(MyApplication.getInstance()).getAllValues();
                    	callRecordList = new CallRecordDAO(MyApplication.getInstance()).getAllValues();
                    }
                    else if (dbName.endsWith("uc.db")) 
                    {
                    	DBHelper.recycle();
                    	clearUserPref();
                    }
                	
                	// 删除后重新复制
                	boolean result = dbFile.delete();
                    LogUtil.i(TAG, "initDB->delete old db result:%b", result);
                }
            }
            else
            {
                ifRestore = true;
            }

            if (ifRestore)
            {
                String databaseFilename = DB_PATH;
                InputStream is = ctx.getResources().openRawResource(rawid);
                FileOutputStream fos = new FileOutputStream(databaseFilename);
                BufferedInputStream bis = new BufferedInputStream(is);

                // Copies the raw resource in 1024-byte chunks until read returns -1 at end of
                // stream.
                byte[] buffer = new byte[1024];
                int count = 0;
                while ((count = bis.read(buffer)) != -1)
                {
                    fos.write(buffer, 0, count);
                }
                fos.close();
                bis.close();
                is.close();
                
                // The copied file is stamped with currentVersion. Without this, a bundled file
                // carrying a lower user_version would fail checkDBReady on the next call and be
                // copied again.
                isCopySuccess = SystemInit.checkAndUpdateDBVersion(dbName, currentVersion);
                if (isCopySuccess) 
                {
                	// The device database singleton is rebuilt and the cached DAO instances are
                	// dropped from the application cache, so later lookups build them against the
                	// newly copied file.
                	if (dbName.equals("device.db")) 
                    {
                    	DeviceDBHelper.setInstance(null);
                		DeviceDBHelper.getInstance(MyApplication.getInstance());
                		MyApplication.getInstance().removeFromCache(SettingsDAO.class.getName());
                		MyApplication.getInstance().removeFromCache(CallRecordDAO.class.getName());
                    }
                	LogUtil.i(TAG, "initDB->Copy Database success: %s", dbFile.getAbsolutePath());
				} 
                else 
                {
					LogUtil.w(TAG, "initDB->Copy Database failure: %s", dbFile.getAbsolutePath());
				}

                // Saved rows are written back even if version stamping failed. The lists are
                // non-null only on the device.db replacement path.
                if(settingInfoList != null && !settingInfoList.isEmpty()) 
                {
                	new SettingsDAO(MyApplication.getInstance()).setAllValues(settingInfoList);
                }
                if(callRecordList != null && !callRecordList.isEmpty()) 
                {
                	new CallRecordDAO(MyApplication.getInstance()).setAllValues(callRecordList);
                }
            }
            else
            {
                LogUtil.i(TAG, "initDB->数据库文件已存在");
            }
        }
        catch (Exception e)
        {
            // Any failure, including I/O during the copy, is logged and swallowed, so the caller
            // gets no signal of it.
            LogUtil.e(TAG, "initDB->拷贝失败,failedReason=" + e.getMessage());
        }
    }

    public static int initFSFT()
    {
        LogUtil.d(TAG, "initFSFT");
        String logPath = Configuration.getLogDirectoryPath();
        // The native long result is narrowed to int for the caller.
        long initResult = FileTransportFS.fsInit(8, 1, 1, logPath);
        LogUtil.i(TAG, "initFSFT->init result = %d, logDir = %s", initResult, logPath);
        return (int) initResult;
    }

    public static void processFsSecurity()
    {
        LogUtil.d(TAG, "processFsSecurity");
        // The JSON carries the login server URL plus session, site and user IDs read from
        // MyApplication when the call is made. It should therefore run after login has filled them
        // in; a JSONException skips the fsLoginComplete call entirely.
        JSONObject jsonObj = new JSONObject();
        try
        {
            jsonObj.put("loginServerDomain", Constants.getUccServerUrl("/user/login", false));
            jsonObj.put("sessionid", MyApplication.getInstance().getLoginSessionID());
            jsonObj.put("siteid", MyApplication.getInstance().getCurSiteId());
            jsonObj.put("userid", MyApplication.getInstance().getAppUserId());
            String jsParam = jsonObj.toString();
            FileTransportFS.fsLoginComplete(jsParam, null);
            LogUtil.i(TAG, "fsLoginComplete request param = %s", jsParam);
        }
        catch (JSONException e)
        {
            LogUtil.e(TAG, "processFsSecurity->exception: ", e);
        }
    }

    public static int initP2PFT()
    {
        LogUtil.d(TAG, "initP2PFT");
        // Passes the current user ID, the download directory and the log directory to the native
        // init; the long result is narrowed to int.
        long initResult = FileTransportP2P.p2pInit(
                MyApplication.getInstance().getAppUserId(),
                Configuration.getDownloadDirectoryPath(),
                1,
                Configuration.getLogDirectoryPath());
        LogUtil.i(TAG, "initP2PFT->init result = %d", initResult);
        return (int) initResult;
    }

    // 初始化系统环境
    public static void initEnv()
    {
        LogUtil.d(TAG, "init env...");
        PreferenceMgr preMgr = PreferenceMgr.getInstance();
        // On the first run, preMgr.init() fills the defaults and the flag is set, so that init
        // runs once per set of app data. Later runs skip it.
        boolean isInited = preMgr.getBooleanConfigValue("app_init_or_not");
        if (!isInited)
        {
            // 首次运行，进行相关参数初始化
        	preMgr.init();
            preMgr.setBooleanConfigValue("app_init_or_not", true);
            LogUtil.i(TAG, "init env success!");
        }
        else
        {
            int lastVerCode = preMgr.getIntConfigValue("client_version");
            int curVerCode = DeviceUtil.getClientVersionCode();
            // Any difference in version code, up or down, removes the saved environment key, so
            // initAppRunningEnv falls back to the default in Constants. This method does not write
            // client_version itself.
            if (curVerCode != lastVerCode)
            {
                // app升级，清除上次保存的环境
                preMgr.removeConfigValue("uc_current_env_key");
                LogUtil.i(TAG, "initEnv->client has upgraded from %d to %d, so clear default env", lastVerCode, curVerCode);
            }
            LogUtil.d(TAG, "env has already inited!");
        }
    }

    public static void initBugly(Context ctx)
    {
        // The crash reporter is initialized before the version and user are attached. The user ID
        // sent is the logged-in user's realName, and it is set only when a login user exists.
        CrashReport.initCrashReport(ctx); // 初始化SDK
        CrashReport.setAppVersion(ctx, ctx.getResources().getString(R.string.app_version)); // 设置app版本信息

        UserInfo me = MyApplication.getInstance().getLoginUser(); 
        if (me != null)
        {
            CrashReport.setUserId(me.realName); // 设置用户ID信息
        }
    }

    public static String getLanguage(Context ctx)
    {
        String lang = "";
        // Returns the language code of the resources' configuration locale, or an empty string
        // when that locale is null.
        Locale curLocale = ctx.getResources().getConfiguration().locale;
        if (curLocale != null)
        {
            lang = curLocale.getLanguage();
        }
        return lang;
    }

    // 根据当前网络环境检测升级
	public static void checkUpgrade() {
		// 获取服务器最新版本信息
		Constants.vInfo = getVersionInfoFromServer();
		// The fetched result is stored in the shared Constants.vInfo, which both tryUpgrade
		// overloads read later. A broadcast goes out only when needUpgrade approves.
		if (needUpgrade(Constants.vInfo, true))
		{
			// 如果需要提示用户升级
			final Intent intent = new Intent(
					"com.sellelor.uc.action.upgrade");
			BroadcastUtil.sendBroadcast(intent);
		}
	}
    
    public static void tryUpgrade(final Context ctx, boolean autoCheck)
    {
        final VersionInfo vInfo = Constants.vInfo;
        // The prompt appears when autoCheck is true or vInfo.canAutoPrompt is still set. Showing
        // it clears canAutoPrompt, so an automatic prompt for the same VersionInfo object appears
        // at most once; only calls with autoCheck true can show it again.
        if (needUpgrade(vInfo, true))
        {
            // 如果需要提示用户升级
            if (autoCheck || vInfo.canAutoPrompt)
            {
                if (vInfo.isForceUpgrade)
                {
                    showForceUpgradeDialog(ctx, vInfo);
                }
                else
                {
                    showChooseUpgradeDialog(ctx, vInfo);
                }
                
                vInfo.canAutoPrompt = false;
            }
            else
            {
                LogUtil.i(TAG, "tryUpgrade->can't show dialog, autoCheck = %b, canAutoPrompt = %b", autoCheck, vInfo.canAutoPrompt);
            }
        }
    }

    public static void tryUpgrade(final Context ctx, boolean autoCheck, boolean detectCheck)
    {
        final VersionInfo vInfo = Constants.vInfo;
		// Same flow as the two-argument overload, except that detectCheck is passed to needUpgrade
		// instead of a fixed true.
		if (needUpgrade(vInfo, detectCheck)) {
            // 如果需要提示用户升级
            if (autoCheck || vInfo.canAutoPrompt)
            {
				if (vInfo.isForceUpgrade) {
                    showForceUpgradeDialog(ctx, vInfo);
                }
                else
                {
                    showChooseUpgradeDialog(ctx, vInfo);
                }
                
                vInfo.canAutoPrompt = false;
            }
            else
            {
                LogUtil.i(TAG, "tryUpgrade->can't show dialog, autoCheck = %b, canAutoPrompt = %b", autoCheck, vInfo.canAutoPrompt);
            }
        }
    }

	/**
	 * 是否需要升级，目前始终返回false
	 */
	public static boolean needUpgrade(VersionInfo vInfo, boolean autoCheck) {
		return false;
	}
	
	public static void showForceUpgradeDialog(final Context ctx, final VersionInfo versionInfo) 
    {
        String message = ctx.getString(R.string.client_old_version_need_update);
        // When a description exists, it is trimmed and appended under a label after a blank line.
        // The dialog offers only a positive button, which leads to startUpgrade.
        if(!TextUtils.isEmpty(versionInfo.description))
        {
            message = message+ "\n\n" + ctx.getString(R.string.launch_upgrade_content_label) + "\n" + (versionInfo.description).trim();
        }
        
        PromptUtil.showCustomAlertMessage(
                ctx.getString(R.string.launch_upgrade_dialog_title),
                message,
                ctx.getString(R.string.launch_upgrade_dialog_positive_title),
                null, 
                ctx,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        LogUtil.i(TAG, "showForceUpgradeDialog->user select to upgrade immediately");
                        startUpgrade(ctx, versionInfo);
                    }
                },
                null,
                false);
    }
    
    /**
     * Variant without a VersionInfo: the dialog text is fixed, and confirming starts an
     * UpgradeTask built from the context alone on the common thread pool.
     */
    public static void showForceUpgradeDialog(final Context ctx) 
    {
        String message = ctx.getString(R.string.client_old_version_need_update);
        PromptUtil.showCustomAlertMessage(
        		ctx.getString(R.string.launch_upgrade_dialog_title),
                message,
                ctx.getString(R.string.launch_upgrade_dialog_positive_title),
                null, 
                ctx,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        LogUtil.i(TAG, "showForceUpgradeDialog->user select to upgrade immediately");
						new UpgradeTask(ctx)
								.executeOnExecutor(
										ThreadPool.COMMON_THREAD_POOL,
										new Void[0]);
                    }
                },
                null,
                false);
    }

    /**
     * 判断手机号是否确认.
     * @param account 账号
     * @return 如果已经确认则返回true，否则返回false
     */
    public static boolean isPhoneConfirmed(String account)
    {
        // An empty account, or no stored local_number setting, returns false before any database
        // lookup.
        if(TextUtils.isEmpty(account))
            return false;
        
        String simNum = AppFactory.getSettingDAO().getNumValue("local_number");
        if (TextUtils.isEmpty(simNum))
        {
            return false;
        }
        
        boolean isLocalAccountConfirmed = false;
        ReturnMessage retMsg = AppFactory.getDeviceDBHelper().queryHistoryAccount(account);
        if (retMsg.isSuccessFul())
        {
            HistoryAccount historyAccount = (HistoryAccount) retMsg.body;
            if (historyAccount.isConfirmed)
            {
                String curSimSerialNum = DeviceUtil.getSimSerialNumber(MyApplication.getInstance());
                boolean phoneNumIsNull = TextUtils.isEmpty(curSimSerialNum) || TextUtils.isEmpty(historyAccount.phoneNumber);
                LogUtil.i(TAG, "isPoneConfirmed->curSimSerialNum = %s, phoneNumber = %s", curSimSerialNum, historyAccount.phoneNumber);
                // A confirmed history account passes when either the SIM serial or the stored
                // phoneNumber is empty; otherwise the two must match ignoring case. For example,
                // serial "abc" against stored "ABC" gives true, and stored "" gives true.
                isLocalAccountConfirmed = phoneNumIsNull ? true : curSimSerialNum.equalsIgnoreCase(historyAccount.phoneNumber);
            }
            else
            {
                LogUtil.i(TAG, "isPhoneConfirmed->%b", historyAccount.isConfirmed);
            }
        }
        else
        {
            LogUtil.i(TAG, "isPhoneConfirmed->query history account error code %d", retMsg.errorCode);
        }
        
        return isLocalAccountConfirmed;
    }
    
    /**
     * 初始化图片缓存配置
     */
    public static FinalBitmap initBitmapCache(Context context)
    {
        // The cache uses 3 loader threads, 80x80 maximum bitmaps, 15% of memory, a 100 * 1024 *
        // 1024 = 104,857,600 byte disk cache and at most 512 * 1024 = 524,288 bytes per bitmap.
        // All settings are applied before init() is called.
        FinalBitmap imageFetcher = FinalBitmap.create(context);
        imageFetcher.configBitmapLoadThreadSize(3);
        String fileDirPath = DeviceUtil.getInternalStorage() + "cache/";
        imageFetcher.configBitmapMaxHeight(80);
        imageFetcher.configBitmapMaxWidth(80);
        imageFetcher.configDiskCachePath(fileDirPath);
        imageFetcher.configMemoryCachePercent(0.15f);
        imageFetcher.configLoadfailImage(R.drawable.im_contacter_card_default_portrait);
        imageFetcher.configLoadingImage(R.drawable.im_contacter_card_default_portrait);
        imageFetcher.configRecycleImmediately(false);
        imageFetcher.configDiskCacheSize(100 * 1024 * 1024);
        imageFetcher.configSingleBitmapMaxSize(512 * 1024); // 512k
        imageFetcher.configDownloader(new FSBitmapDownloader());
        imageFetcher.init();
        return imageFetcher;
    }

    /**
     * 显示选择升级对话框
     * <p/>
     * 
     * @param ctx
     */
	public static void showChooseUpgradeDialog(final Context ctx,
			final VersionInfo vInfo) {
		// The optional dialog has three buttons: upgrade calls startUpgrade, cancel only logs, and
		// ignore stores vInfo.versionName under "upgrade_version_ignore".
		String message = ctx.getString(R.string.launch_upgrade_dialog_message);
		if (!TextUtils.isEmpty(vInfo.description)) {
			message = message
					+ "\n\n"
					+ ctx.getString(R.string.launch_upgrade_content_label)
					+ "\n" + (vInfo.description).trim();
		}
		LogUtil.i(TAG, "showChooseUpgradeDialog->vInfo = %s", vInfo);
		PromptUtil.showCustomAlertMessage(
				ctx.getString(R.string.launch_upgrade_dialog_title),
				message,
				ctx.getString(R.string.launch_upgrade_dialog_positive_title),
				ctx.getString(R.string.launch_upgrade_dialog_negative_title),
				ctx.getString(R.string.launch_upgrade_dialog_ignore_title),
				ctx,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LogUtil.i(TAG,
								"showChooseUpgradeDialog->user select to upgrade immediately");
						startUpgrade(ctx, vInfo);
					}
                }, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        LogUtil.i(TAG, "showChooseUpgradeDialog->user has cancelled the upgrade dialog");
                        // do nothing
                    }
                }, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        LogUtil.i(TAG, "showChooseUpgradeDialog->user has ignore the upgrade dialog");
                        PreferenceMgr.getInstance().setStringConfigValue("upgrade_version_ignore", vInfo.versionName);
                    }
                }, false);
    }

    /**
     * 启动升级
     * <p/>
     * 
     * @param ctx 上下文
     * @param vInfo 新版本
     */
    public static void startUpgrade(final Context ctx, final VersionInfo vInfo)
    {
        // Off Wi-Fi, a package larger than 1 << 20 = 1,048,576 bytes needs confirmation first. For
        // example, 3,000,000 bytes on mobile data prompts, while 500,000 bytes starts at once.
        if (!NetworkUtil.isWifi(ctx))
        {
            final long packetSize = vInfo.size;
            LogUtil.i(TAG, "startUpgrade->size of %s: %d", vInfo.versionName, packetSize);
            if (packetSize > (1 << 20))
            {
                // One listener serves both dialog buttons, so it checks which; only
                // BUTTON_POSITIVE starts the download.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
						if (which == DialogInterface.BUTTON_POSITIVE) 
						{
							new UpgradeTask(ctx,vInfo).executeOnExecutor(
									ThreadPool.COMMON_THREAD_POOL,
									new Void[0]);
						}
                    }
                };
                PromptUtil.showAlertMessage(ctx.getString(R.string.common_prompt_dialog_title),
                        ctx.getString(R.string.chat_largemedia_send_prompt_msg, StringUtil.getFileLength(packetSize)), ctx, listener, listener, false);
            }
            else
            {
				new UpgradeTask(ctx, vInfo).executeOnExecutor(
						ThreadPool.COMMON_THREAD_POOL, new Void[0]);
            }
        }
        else
        {
            new UpgradeTask(ctx, vInfo).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, new Void[0]);
        }
    }

    public static void startInitTask()
    {
        // Starts initialization with a null listener, so no completion callback is delivered here.
        InitTask.startInit(null);
    }
    
    public static void startLogService()
    {
        // Android's Log is used for this first line rather than LogUtil. Failures of startService,
        // such as an exception thrown by the platform, are caught and only logged.
        Log.d(TAG, "startLogService-> begin start log service");
    
        MyApplication context = MyApplication.getInstance();        
        Intent serviceIntent = new Intent(context, LogService.class);
        try
        {
        	context.startService(serviceIntent);
        }
        catch (Exception e)
        {
            LogUtil.w(TAG, "startService -> failed, exception :", e);
        }
    }
    
    public static void initAppRunningEnv()
    {
        MyApplication app = MyApplication.getInstance();
        ContentValues globalParams = app.getGlobalParams();
        // Stores the client type 2 and the current network and conference network types in the
        // application's shared global parameters.
        globalParams.put("global_client_type", 2);
        globalParams.put("global_net_type", DeviceUtil.checkApn(app));
        globalParams.put("global_confnet_type", DeviceUtil.getNetWorkType(app));
        
        // 设置wifi休眠状态
        NetworkUtil.setWifiDormancy();
        
        // 当前为外网服务器环境且与保存的环境不一致时，保存为外网环境并清空服务器地址；否则使用保存的环境
        PreferenceMgr preference = PreferenceMgr.getInstance();
        String currentEnvServer = preference.getStringConfigValue("uc_current_env_key");
        LogUtil.i(TAG, "initAppRunningEnv->env url in preference: %s", currentEnvServer);
        // When the compiled server is the public value, and the saved environment is non-empty and
        // different from it, the saved key is reset to the public value and the stored server URLs
        // are cleared. Otherwise a non-empty saved environment replaces
        // Constants.UC_CURRENT_ENV_SERVER. An empty saved value leaves the compiled default in
        // place.
        if (Constants.UC_CURRENT_ENV_SERVER.equalsIgnoreCase("public-server.example")
            && !TextUtils.isEmpty(currentEnvServer) && !Constants.UC_CURRENT_ENV_SERVER.equalsIgnoreCase(currentEnvServer))
        {
            preference.setStringConfigValue("uc_current_env_key", "public-server.example");
            // 清空服务器地址数据
            AppFactory.getDeviceDBHelper().clearAllServerUrl();
        }
        else if (!TextUtils.isEmpty(currentEnvServer))
        {
            Constants.UC_CURRENT_ENV_SERVER = currentEnvServer;
            LogUtil.i(TAG, "initAppRunningEnv->set current env server to %s", currentEnvServer);
        }
    }
    
    /**
     * 初始化trans sdk的环境
     */
    public static void initCloudConfEnv()
    {
    	Context context = MyApplication.getInstance();
    	// The log path is set before initSdk. The environment is ONLINE only when the nginx
    	// cluster host matches the cluster value, ignoring case, and OFFLINE for any other host.
    	TangInterface.setLogPath(context.getApplicationContext(), Configuration.getCloudConfDirectoryPath());
    	TangSdkApp.initSdk(context);
    	// 根据集群地址选择正式环境或测试环境
    	if(Constants.getNginxClusterHost().equalsIgnoreCase("cluster.example")) {
    		TangInterface.initEnvironment(TangInterface.Environment.ONLINE);
    	}else {
    		TangInterface.initEnvironment(TangInterface.Environment.OFFLINE);
    	}
	      // 初始化语言，如果系统语言为英文，在这里初始化cloudconf sdk语言
        Locale locale = Locale.getDefault();
        if(locale != null){
            String language = locale.getLanguage();
            LogUtil.i(TAG, "system language code: "+ language);
            // Only the language "en" switches the SDK to English; every other language is left at
            // the SDK default.
            if("en".equals(language)){
                TangInterface.initLanguage(context,TangInterface.Language.ENGLISH);
                LogUtil.i(TAG, "init cloud sdk language to en");
            }
        }
	}
    
    public static void processAutoLogin(final OnTaskFinishListener listener)
    {
        // The work runs on a pool thread, so the listener is called on that thread. Each path
        // through the method ends in exactly one onFinish call.
        ThreadPool.executeAsyncTask(new Runnable()
        {
            @Override 
            public void run()
            {
            	boolean loginSuccess = false;
            	boolean isAlreadyLogin = SystemInit.isAlreadyLogin();
                // An existing session short-circuits with success and no login request or
                // broadcast.
                if(isAlreadyLogin)
                {
                	listener.onFinish(true);
                	return;
                }               

            	boolean bCanAutoLogin = SystemInit.canAutoLogin();                	
				if (bCanAutoLogin) 
				{
                	ReturnMessage autoResult = SystemInit.attemptAutoLogin(false);
                    // Only on a true login success is the login-success action broadcast before
                    // the listener is told.
                    if (autoResult.errorCode == 0)
                    {
                        LogUtil.i(TAG, "AutoLogin success");
                        final Intent intent = new Intent(
                                "com.sellelor.uc.action.sdk.login.success");
                        BroadcastUtil.sendBroadcast(intent);
                        
                        loginSuccess = true;
                        listener.onFinish(loginSuccess);
                    }
                    else
                    {
                    	// 这些错误码下，若本地有缓存用户则继续使用缓存用户
                    	if (autoResult.errorCode == 170 
                    			|| autoResult.errorCode == 171
                    			|| autoResult.errorCode == 172
                    			|| autoResult.errorCode == 178)
                    	{
                    		boolean hasCachedUser = MyApplication.getInstance().getLoginUser() != null;
                    		if(hasCachedUser){
                    			ContacterMgr.getInstance().initMemoryCache();
                        		loginSuccess = true;
                        		listener.onFinish(loginSuccess);
                    			return;
                    		}else {
                    			LogUtil.w(TAG, "processAutoLogin —> get user is null");
							}
                    	}
                    	
                    	listener.onFinish(loginSuccess);
                    }
                }
                else
                {
                	listener.onFinish(loginSuccess);
                }
            }
        });
    }
    
    /**
     * 清除临时文件夹
     */
    public static void clearFileStorage()
    {
        // Removes the contents of the configured temp directory.
        FileUtil.clearDir(Configuration.getTempDirectoryPath());
    }
    
    /**
     * 当前是否已经登录
     * 
     * @return true,已经登录;false,未登录
     */
    public static boolean isAlreadyLogin()
    {
        UserInfo user = MyApplication.getInstance().getCurLoginUser();
        boolean isLogin = PreferenceMgr.getInstance().getBooleanConfigValue("last_login_status");
        LogUtil.i(TAG, "isAlreadyLogin -> user: " + user + "  isLogin: " + isLogin + "  loginSeesionID: "
            + (user != null && !StringUtil.isEmpty(user.loginSessionID) ? "***" : null));
        // The user counts as logged in when the current user has a non-empty session ID or the
        // stored last_login_status is true. The log above masks the session ID as "***".
        return ((user != null && !StringUtil.isEmpty(user.loginSessionID)) || isLogin) ? true : false;
    }

    /**
	 * 获取服务器上的客户端升级信息，目前始终返回null
	 * @return VersionInfo OTA升级实体信息
	 */
	public static VersionInfo getVersionInfoFromServer() {
		return null;
	}
}
