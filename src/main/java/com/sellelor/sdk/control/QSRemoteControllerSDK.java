/*
 * Starts and stops the SDK and launches its join screens. The init methods run once until
 * unInitSdk. Each stores the application context, sets up logging and runs init, which covers the
 * crash handler, HTTP layer, model creator, analytics, server list and EventBus tag. It then
 * selects the server environment, which also requests the remote server list. Each join method
 * clears the shared LoginInfoData, sets the login mode and request, then starts an activity in a
 * new task. The box-ID variant validates and completes the ID first and reports failures through a
 * LoginInfoData event instead of starting anything.
 */
package com.sellelor.sdk.control;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.FenteFen.QSShareDefinition.ShareAnalytics.CUmengAnalyticsModel;
import com.FenteFen.RemoteControllerModel.CModelCreator;
import com.ZalneTia.LogCatAdapter.CLogCatAdapter;
import com.ZalneTia.LogUploader.QsLogUploaderManager;
import com.sellelor.sdk.control.common.CrashHandler;
import com.sellelor.sdk.control.freeEntry.FreeEntryActivity;
import com.sellelor.sdk.control.scan.CaptureActivity;
import com.sellelor.sdk.control.scan.InputBoxIDConnectActivity;
import com.sellelor.sdk.control.sdk.JoinConferenceInfoImpl;
import com.sellelor.sdk.control.service.GetServerList;
import com.sellelor.sdk.control.service.UploadLocalLog;
import com.sellelor.sdk.control.util.LocaleUtils;
import com.sellelor.sdk.control.util.StringUtils;
import com.cydelix.tangnetwork.http.MainHttp;
import com.cydelix.tangnetwork.httpwrapper.MainHttpBusiness;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class QSRemoteControllerSDK {
    private static final String TAG = QSRemoteControllerSDK.class.getSimpleName();
    /**
     * Set by the first init that does its work and cleared by unInitSdk, so getContext returns
     * null before init and after uninit.
     */
    private static Context mContext = null;
    /**
     * Created with the no-argument constructor when the class loads, so it uses the looper of the
     * loading thread.
     */
    private static Handler handler = new Handler();
    static boolean initialized = false;
    private static boolean mIsDoneAllMute = false;

    /**
     * 初始化SDK
     * @param app  Application对象
     * @param subFolderName  日志子目录名，将作为日志目录的最后一级目录名。注意，该参数中不要包含有'\\'，'/'，':'，'*'，'?'，
     *                      '"''<'，'>'，'|'等特殊字符。
     * @return 总是返回true
     */
    public boolean initSdk(final Application app, final String subFolderName, String apkVersion) {
        // A null app, or a context already stored, also returns true without doing anything, so
        // callers cannot tell a skipped init from a completed one.
        if (initialized) return true;
        if (app == null || mContext != null) return true;
        // The flag and context are set before logging and init run, because init reads mContext.
        initialized = true;
        mContext = app;
        // 初始化日志模块
        initLogCat(app, subFolderName);

        // 初始化SDK
        init(apkVersion);

        // 设置SDK默认环境
        initEnvironment("e");

        return true;
    }

    /**
     * 初始化SDK
     * @param app  Application对象
     * @param subFolderName  日志子目录名，将作为日志目录的最后一级目录名。注意，该参数中不要包含有'\\'，'/'，':'，'*'，'?'，
     *                      '"''<'，'>'，'|'等特殊字符。
     * @return 总是返回true
     */
    public boolean initSdkEx(final Application app, final String subFolderName, String apkVersion) {
        // Differs from initSdk only in logging: the context-less initLogCat is used, and with an
        // empty folder name it falls back to the external storage path rather than "Control".
        if (initialized) return true;
        if (app == null || mContext != null) return true;

        initialized = true;
        mContext = app;
        // 初始化日志模块
        initLogCat(subFolderName);

        // 初始化SDK
        init(apkVersion);

        // 设置SDK默认环境
        initEnvironment("e");

        return true;
    }
    /**
     * 初始化SDK
     * @param app  Application对象
     * @param subFolderName  日志子目录名，将作为日志目录的最后一级目录名。注意，该参数中不要包含有'\\'，'/'，':'，'*'，'?'，
     *                      '"''<'，'>'，'|'等特殊字符。
     * @param serverEnv  SDK对应的服务器环境，为null时不设置环境
     * @return 总是返回true
     */
    public boolean initSdk(final Application app, final String subFolderName, String serverEnv, String apkVersion) {
        if (initialized) return true;
        if (app == null || mContext != null) return true;

        initialized = true;
        mContext = app;
        // 初始化日志模块
        initLogCat(app, subFolderName);

        // 初始化SDK
        init(apkVersion);

        // 设置SDK环境
        if (null != serverEnv) {
            initEnvironment(serverEnv);
        }

        return true;
    }

    /**
     * 初始化SDK
     * @param app  Application对象
     * @param subFolderName  日志子目录名，将作为日志目录的最后一级目录名。注意，该参数中不要包含有'\\'，'/'，':'，'*'，'?'，
     *                      '"''<'，'>'，'|'等特殊字符。
     * @param serverEnv  SDK对应的服务器环境，为null时不设置环境
     * @return 总是返回true
     */
    public boolean initSdkEx(final Application app, final String subFolderName, String serverEnv, String apkVersion) {
        if (initialized) return true;
        if (app == null || mContext != null) return true;

        initialized = true;
        mContext = app;
        // 初始化日志模块
        initLogCat(subFolderName);

        // 初始化SDK
        init(apkVersion);

        // 设置SDK环境
        if (null != serverEnv) {
            initEnvironment(serverEnv);
        }

        return true;
    }

    /**
     * 释放SDK资源
     * @return 总是返回true
     */
    public boolean unInitSdk() {
        // Only acts while initialized, so a second call just returns true. Afterwards an init call
        // runs the full setup again.
        if (initialized) {
            initialized = false;
            mContext = null;
            LoginInfoData.getInstance().clearCache();
            CModelCreator.unInit();
        }
        return true;
    }

    /**
     * 设置语言
     * @param locale Locale对象，用于标记需要切换到的语言，为null时不做处理
     * */
    public void setLanguage(Context context,Locale locale) {
        // A null locale is ignored; the context is passed on only for saving.
        if (null != locale) {
            LocaleUtils.saveUserLocale(context, locale);
        }
    }
    public void setUserId(long userId) {
        // LoginInfoData ignores IDs that are zero or negative.
        LoginInfoData.getInstance().setUserId(userId);
    }


    /**
     * 扫码登陆
     * @param context 不能为空的上下文
     * @param joinConferenceInfo 登陆信息集合体
     * */
    public void joinConference( Context context,JoinConferenceInfoImpl joinConferenceInfo){
        // clearCache also empties the user ID, from and ucDomain, so values set through setUserId
        // or setJoinConferenceParam before this call are gone afterwards.
        LoginInfoData.getInstance().clearCache();
        LoginInfoData.getInstance().setFreeLogin(false);
        LoginInfoData.getInstance().setJoinConferenceInfo(joinConferenceInfo);
        Intent intent = new Intent(context, CaptureActivity.class);
        // NEW_TASK is required when the context is not an Activity, such as the application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    /**
     * 免登UI
     * @param context 不能为空的上下文
     * */
    public void joinConference( Context context){
        // No request is stored on this path, so the request-based getters read the empty request
        // left by clearCache and return "".
        LoginInfoData.getInstance().clearCache();
        LoginInfoData.getInstance().setFreeLogin(true);

        Intent intent = new Intent(context, FreeEntryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Stored statically until the next clearCache, which every join method runs first.
     */
    public void setJoinConferenceParam(String from, String ucDomain){
        LoginInfoData.setFrom(from);
        LoginInfoData.setUcDomain(ucDomain);
    }

    /**
     * 输入盒子ID连接盒子的UI
     * */
    public void joinConferenceWithBoxId(Context context,JoinConferenceInfoImpl joinConferenceInfo){
        // Every failure posts a JoinConferenceWithBoxIdFailedBackEvent whose text comes from
        // getContext(), which is null before the SDK is initialized.
        LoginInfoData.getInstance().clearCache();
        if (joinConferenceInfo == null) {
            LoginInfoData.getInstance().joinConferenceWithBoxIdFailed(getContext().getString(R.string.gsdk_control_please_enter_box_id));
            return;
        }
        if (StringUtils.isEmpty(joinConferenceInfo.getBoxId())) {
            LoginInfoData.getInstance().joinConferenceWithBoxIdFailed(getContext().getString(R.string.gsdk_control_please_enter_box_id));
            return;
        }
        if (StringUtils.isEmpty(joinConferenceInfo.getPcode())) {
            LoginInfoData.getInstance().joinConferenceWithBoxIdFailed(getContext().getString(R.string.gsdk_control_please_enter_pcode));
            return;
        }

        // Only lengths 7, 9 and 16 pass. The length is checked on the ID as given, before it is
        // upper-cased.
        if (joinConferenceInfo.getBoxId().length() != 16
                && joinConferenceInfo.getBoxId().length() != 7
                && joinConferenceInfo.getBoxId().length() != 9) {
            LoginInfoData.getInstance().joinConferenceWithBoxIdFailed(getContext().getString(R.string.gsdk_control_please_enter_correct_box_id));
            return;
        }
        String boxId = "";
        boxId = joinConferenceInfo.getBoxId().toUpperCase();
        // 短ID补全为完整盒子ID
        switch (boxId.length()) {
            case 7:
                joinConferenceInfo.setBoxId("GN3288BOX" + boxId);
                break;
            case 9:
                joinConferenceInfo.setBoxId("GN3288V" + boxId);
                break;
            case 16:
                // A 16-character ID must already carry a prefix. It is checked and stored in
                // upper case.
                if (!boxId.startsWith("GN3288V") && !boxId.startsWith("GN3288BOX")) {
                    LoginInfoData.getInstance().joinConferenceWithBoxIdFailed(getContext().getString(R.string.gsdk_control_please_enter_correct_box_id));
                    return;
                }
                joinConferenceInfo.setBoxId(boxId);
                break;
            default:
                LoginInfoData.getInstance().joinConferenceWithBoxIdFailed(getContext().getString(R.string.gsdk_control_please_enter_correct_box_id));
                return;
        }


        // Set only after validation passes, so a failed attempt leaves the flag false, as
        // clearCache left it.
        LoginInfoData.setIsJoinConferenceWithBoxId(true);
        LoginInfoData.getInstance().setFreeLogin(false);
        LoginInfoData.getInstance().setJoinConferenceInfo(joinConferenceInfo);
        Intent intent = new Intent(context, InputBoxIDConnectActivity.class);
        // Carries a marker extra and the completed box ID to the activity.
        intent.putExtra("joinConferenceWithBoxId", "joinConferenceWithBoxId");
        intent.putExtra("joinConference_BoxId", joinConferenceInfo.getBoxId());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NO_USER_ACTION stops onUserLeaveHint from being called on the activity that is paused by
        // this launch.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        context.startActivity(intent);
    }

  public  static Context getContext() {
        return mContext;
    }

    public static boolean isDoneAllMute() {
        return mIsDoneAllMute;
    }

    /**
     * Process-wide flag that neither unInitSdk nor clearCache resets.
     */
    public static void setDoneAllMute(boolean isDoneAllMute) {
        if(mIsDoneAllMute != isDoneAllMute)
        {
            mIsDoneAllMute = isDoneAllMute;
        }
    }

    public static Handler getHandler()
    {
        return handler;
    }
    /**
     * 立即上传本地日志文件
     */
    public int uploadLocalLog() {
        // Passes true and returns the int result from UploadLocalLog unchanged.
        return UploadLocalLog.getInstance().uploadLocalLog(true);
    }

    /**
     * A later clearCache empties the copy kept in LoginInfoData but not the environment already
     * given to MainHttp.
     */
    private  void initEnvironment(String environment) {
        MainHttp.setENV(environment);
        LoginInfoData.getInstance().setEnvironment(environment);
        GetServerList.getInstance().requestRemoteServerList();
    }

    /**
     * 输出SDK版本号与SDK使用机器的系统信息到日志中
     * @param apkVersion
     */
    private static void printDeviceSystemInfo(String apkVersion) {
        // Builds one info-level log entry: a banner with the local time, an optional version line,
        // and the device manufacturer, model and OS release.
        Date curDate = new Date(System.currentTimeMillis());
        String dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(curDate);

        StringBuffer sb = new StringBuffer();
        sb.append("ACME SDK Start ***************************");
        sb.append(dateStr);
        sb.append(" ***************************\n");

        if (!TextUtils.isEmpty(apkVersion)) {
            sb.append("SDK VERSION CODE->");
            sb.append(apkVersion);
            sb.append("\n");
        }
        sb.append("MANUFACTURER->").append(Build.MANUFACTURER).append("\n")
                .append("MODEL->").append(Build.MODEL).append("\n")
                .append("android OS VERSION->").append(Build.VERSION.RELEASE).append("\n");
        CLogCatAdapter.i(TAG,sb.toString());

    }

    /**
     * 初始化
     */
    private static void init(String apkVersion) {
        // Runs after initLogCat in every init method, so the device info printed below goes to the
        // log set up there.
        CrashHandler.getInstance().init();
        MainHttpBusiness.getInstance().init( mContext);
        printDeviceSystemInfo(apkVersion);
        CModelCreator.init(mContext);
        CUmengAnalyticsModel.isAnalyticsSupport(true);
        CUmengAnalyticsModel.initStatService(mContext, false, false);
        GetServerList.getInstance().init();
        enableStrictMode();

        // Sets the static tag that EventBus uses in its own logging.
        EventBus.TAG = "TvBoxControlSDK-EVENT";
        EventBus.builder()
                .logNoSubscriberMessages(BuildConfig.DEBUG)
                .sendNoSubscriberEvent(BuildConfig.DEBUG)
                .throwSubscriberException(true);
    }

    /**
     * 初始化日志系统,subFolderName为空时使用 Control，否则使用指定log文件夹记录日志
     * @param context
     * @param subFolderName
     */
    private static void initLogCat(Application context, String subFolderName) {
        // The uploader starts before the log adapter is configured; an empty folder name falls
        // back to "Control".
        QsLogUploaderManager.getInstance().start(context);
        /**
         * 初始化日志系统
         */
        if (TextUtils.isEmpty(subFolderName)) {
            subFolderName = "Control";
        }

        CLogCatAdapter.init(CLogCatAdapter._LOGCAT_MODE_.NON_SERVICE_MODE, context, subFolderName);
    }

    /**
     * 初始化日志系统,subFolderName为空时使用外部存储根目录，否则使用指定log文件夹记录日志
     * @param subFolderName
     */
    private static void initLogCat(String subFolderName) {
        QsLogUploaderManager.getInstance().start(mContext);
        /**
         * 初始化日志系统
         */
        if (TextUtils.isEmpty(subFolderName)) {
            // Uses the full external storage path rather than a single folder name.
            subFolderName = Environment.getExternalStorageDirectory().getPath();
        }
        CLogCatAdapter.i(TAG,"defaultSubFolderName="+subFolderName);
        // The cast holds because mContext is only ever set from an Application, which is a
        // ContextWrapper.
        CLogCatAdapter.initEx(CLogCatAdapter._LOGCAT_MODE_.NON_SERVICE_MODE, (ContextWrapper)mContext, subFolderName);
    }


    private static void enableStrictMode()
    {
    }
}
