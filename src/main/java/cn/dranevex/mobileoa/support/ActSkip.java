/*
 * Static navigation helpers: each method builds an explicit Intent for one screen, puts that
 * screen's extras under fixed string keys, and starts it either plainly or for a result with a
 * request code from ActSkipConstants. The login path chains through these methods. toAdvertPage
 * either shows the ad screen or falls through to toLockPattern or toLogin, and toLockPattern picks
 * the gesture check or the main screen from stored config. Web pages go through toWebView, which
 * first asks for storage and phone-state permissions and then picks the browser from the answer
 * and from a URL marker. Many methods do nothing on a null context, and each key string must match
 * what the target activity reads.
 */
package cn.dranevex.mobileoa.support;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import cn.dranevex.mobileoa.AppConfig;
import cn.dranevex.mobileoa.LockPatternConfig;
import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.constant.ActSkipConstants;
import cn.dranevex.mobileoa.enums.LockPatternType;
import cn.dranevex.mobileoa.model.LoginModel;
import cn.dranevex.mobileoa.permission.PermissionService;
import cn.dranevex.mobileoa.permission.PermissionServiceImpl;
import cn.dranevex.mobileoa.ui.acttivity.AllApplicationActivity;
import cn.dranevex.mobileoa.ui.acttivity.ApprovedNewProgressActivity;
import cn.dranevex.mobileoa.ui.acttivity.ApprovedProgressActivity;
import cn.dranevex.mobileoa.ui.acttivity.BeeAddressBookActivity;
import cn.dranevex.mobileoa.ui.acttivity.BrowserActivity;
import cn.dranevex.mobileoa.ui.acttivity.BrowserActivity4Orientation;
import cn.dranevex.mobileoa.ui.acttivity.GuideActivity;
import cn.dranevex.mobileoa.ui.acttivity.LockPatternActivity;
import cn.dranevex.mobileoa.ui.acttivity.LoginActivity;
import cn.dranevex.mobileoa.ui.acttivity.MessagesActivity;
import cn.dranevex.mobileoa.ui.acttivity.MyWebviewActivity;
import cn.dranevex.mobileoa.ui.acttivity.NavigationActivity;
import cn.dranevex.mobileoa.ui.acttivity.OpenAdActivity;
import cn.dranevex.mobileoa.ui.acttivity.QrCodeActivity;
import cn.dranevex.mobileoa.ui.acttivity.SysBrowserActivity;
import cn.dranevex.mobileoa.ui.acttivity.TodoDetailInfoActivity;
import cn.dranevex.mobileoa.ui.acttivity.TodoDetailInfoNewActivity;
import cn.dranevex.mobileoa.ui.acttivity.TodoListActivity;
import cn.dranevex.mobileoa.ui.acttivity.VerificationCodeActivity;
import cn.dranevex.mobileoa.ui.acttivity.scanlogin.ScanQrCodeActivity;
import cn.dranevex.mobileoa.ui.acttivity.scanlogin.ScanResultActivity;

/// 所有跳转相关的由这个类进行控制
public abstract class ActSkip {

    /**
     * Passes version under the "skipToWhere" key for GuideActivity to read.
     */
    public static void toGuide(Context context, int version) {
        if (null == context) {
            return;
        }
        Intent intent = new Intent(context, GuideActivity.class);
        intent.putExtra("skipToWhere", version);
        context.startActivity(intent);
    }

    /// 进入流程审批流转详情
    ///--------------------
    public static void toApprovedProgress(Context context, String todoId,String backname) {
        if (null == context) {
            return;
        }
        Intent intent = new Intent(context, ApprovedProgressActivity.class);
        intent.putExtra("detail_todoid", todoId);
        intent.putExtra("detail_back_name",backname);
        context.startActivity(intent);
    }

    /// 进入流程审批流转详情
    ///--------------------
    public static void toApprovedNewProgress(Context context, String todoId,String processId) {
        if (null == context) {
            return;
        }
        Intent intent = new Intent(context, ApprovedNewProgressActivity.class);
        intent.putExtra("detail_todoid", todoId);
        intent.putExtra("detail_processid", processId);
        context.startActivity(intent);
    }

    /// 进入待办详情界面
    ///------------------
    public static void todoDetail(Activity activity, String todoId, String flowId, String serialNo) {
        if (null == activity) {
            return;
        }
        // flowId goes under "detail_flag" and serialNo under "detail_type", so the keys do not
        // follow the parameter names. The result comes back with the web-view request code, which
        // the caller's onActivityResult shares with pages opened by toWebView(Activity, ...).
        Intent intent = new Intent(activity, TodoDetailInfoActivity.class);
        intent.putExtra("detail_todoid", todoId);
        intent.putExtra("detail_flag", flowId);
        intent.putExtra("detail_type", serialNo);
        activity.startActivityForResult(intent, ActSkipConstants.ACT_SKIP_WEBVIEW_REQUEST_CODE);
    }

    /// 进入待办详情界面 BPM
    ///------------------
    public static void todoDetailBPM(Activity activity, String todoId, String category, String status) {
        if (null == activity) {
            return;
        }
        Intent intent = new Intent(activity, TodoDetailInfoNewActivity.class);
        intent.putExtra("detail_todoid", todoId);
        intent.putExtra("detail_flag", category);
        intent.putExtra("detail_type", status);
        activity.startActivityForResult(intent, ActSkipConstants.ACT_SKIP_WEBVIEW_REQUEST_CODE);
    }


    public static void toAllApplication(Context mainActivity) {
        if (null == mainActivity) {
            return;
        }
        mainActivity.startActivity(new Intent(mainActivity, AllApplicationActivity.class));
    }

    public static void toMessageList(Context context) {
        context.startActivity(new Intent(context, MessagesActivity.class));
    }
    /// 进入待办列表界面
    ///------------------
    public static void toTodoList(Fragment activity,String original,int tab,String typeCode,String typeName,String batch) {
        // Returns without navigating when either the type code or the type name is empty; for
        // example, typeCode "" never opens the list. original and batch may be null and are passed
        // on as they are.
        if (null == activity || TextUtils.isEmpty(typeCode) || TextUtils.isEmpty(typeName)) {
            return;
        }
        Intent intent = new Intent(activity.getActivity(), TodoListActivity.class);
        intent.putExtra("todoStatus", tab);
        intent.putExtra("original", original);
        intent.putExtra("todoTypeCode", typeCode);
        intent.putExtra("todoTypeName", typeName);
        intent.putExtra("if_batch_approve",batch);
        activity.startActivityForResult(intent, ActSkipConstants.ACT_SKIP_TODO_LIST_REQUEST_CODE);
    }

    /**
     * Context variant: same guards and keys, but no batch-approval extra and no result comes back.
     */
    public static void toTodoList(Context activity,String original,int tab,String typeCode,String typeName) {
        if (null == activity || TextUtils.isEmpty(typeCode) || TextUtils.isEmpty(typeName)) {
            return;
        }
        Intent intent = new Intent(activity, TodoListActivity.class);
        intent.putExtra("todoStatus", tab);
        intent.putExtra("original", original);
        intent.putExtra("todoTypeCode", typeCode);
        intent.putExtra("todoTypeName", typeName);
        activity.startActivity(intent);
    }

    public static void toScanQrCode(Context context) {
        context.startActivity(new Intent(context, ScanQrCodeActivity.class));
    }

    /**
     * The scanned text and the system domain travel under "qrcode" and "system_domain" for
     * ScanResultActivity.
     */
    public static void toScanResult(Context context, String qrcode, String systemDomain) {
        Intent intent = new Intent(context, ScanResultActivity.class);
        intent.putExtra("qrcode", qrcode);
        intent.putExtra("system_domain", systemDomain);
        context.startActivity(intent);
    }

    public static void toBeeAddressBook(Context context) {
        context.startActivity(new Intent(context, BeeAddressBookActivity.class));
    }


    // -------------------------- 登录相关 --------------------------------------
    /// 开启了手势密码且已设置手势时先校验手势，否则直接进入主界面
    public static void toLockPattern(Context context)
    {
        AppConfig config = AppConfig.getInstance(context);
        // The gesture check runs only when the lock feature is on and a stored pattern exists for
        // the current compno(). With the feature on but nothing stored, the user goes straight to
        // NavigationActivity through toMain.
        if (LockPatternConfig.getInstance(context).lockPattern() && config.getLotternPwd(config.compno()) != null) {
            toLockCheck(context);
        } else {
            toMain(context);
        }
    }

    public static void toAdvertPage(Context context,int fromType)
    {
        // An advert flag of exactly 1 shows OpenAdActivity, which is told the entry type; any
        // other value skips the ad. Without the ad, fromType 0 takes the gesture/main path and
        // every other value goes to login; for example, fromType 1 with the flag at 0 opens
        // LoginActivity.
        if(AppConfig.getInstance(context).geAdvertValid()==1)
        {
            Intent intent = new Intent(context, OpenAdActivity.class);
            // 进入广告界面的类型
            intent.putExtra(OpenAdActivity.FROMTYPE,fromType);
            // The fade transition that follows casts context to Activity, so this branch needs an
            // Activity context.
            context.startActivity(intent);
            ((Activity)context).overridePendingTransition(R.anim.activity_fade_out, R.anim.activity_fade_in);
        }
        else{
            if(fromType==0)
            {
                toLockPattern(context);
            }
            else{
                toLogin(context);
            }
        }
    }

    public static void toLockCreate(Context context)
    {
        toLockPattern(context, LockPatternType.CREATE);
    }

    public static void toLockCheck(Context context)
    {
        toLockPattern(context, LockPatternType.CHECK);
    }

    /**
     * The lock type is sent as its enum ordinal, so the receiver depends on the declaration order
     * of LockPatternType; reordering its constants changes which mode opens.
     */
    private static void toLockPattern(Context context, LockPatternType type){
        if (null == context) {
            return;
        }

        Intent intent = new Intent(context, LockPatternActivity.class);
        intent.putExtra("lockPatternType", type.ordinal());
        context.startActivity(intent);
    }

    public static void toLockAgainCreate(Fragment context){
        toLockPattern(context,LockPatternType.AGAIN_CREATE);
    }

    /**
     * Fragment variant starts for a result with the lock-pattern request code, so the calling
     * fragment learns how the pattern screen ended; toLockAgainCreate uses it for the AGAIN_CREATE
     * mode.
     */
    public static void toLockPattern(Fragment context, LockPatternType type){
        if (null == context) {
            return;
        }
        Intent intent = new Intent(context.getActivity(), LockPatternActivity.class);
        intent.putExtra("lockPatternType", type.ordinal());
        context.startActivityForResult(intent, ActSkipConstants.ACT_SKIP_LOCK_PATTERN_REQUEST_CODE);
    }

    /// 跳转到验证码登录
    public static void toVerificationCode(Activity activity, LoginModel data)
    {
        if (null == activity) {
            return;
        }
        Intent intent = new Intent(activity,VerificationCodeActivity.class);
        Bundle bundle = new Bundle();
        // The login model travels as a Serializable inside a Bundle under "VerificationCodeModel";
        // the screen's outcome returns to the activity with the captcha request code.
        bundle.putSerializable("VerificationCodeModel",data);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent,ActSkipConstants.ACT_SKIP_CAPTCHA_REQUEST_CODE);
    }


    public static void toLogin(Context context){
        // Overload chain: this passes a null domain, and the next overload passes a null user
        // name, so every call ends in the three-argument version.
        toLogin(context, null);
    }



    public static void toLogin(Context context,String emailDomainStr){
       toLogin(context,emailDomainStr,null);
    }

    public static void toLogin(Context context,String emailDomainStr,String userName){
        if (null == context) {
            return;
        }
        Intent intent = new Intent(context, LoginActivity.class);
        // The "email" extra is added only when a domain is given, so the login screen finds it
        // absent rather than empty.
        if(!TextUtils.isEmpty(emailDomainStr))
        {
            intent.putExtra("email",emailDomainStr);
        }
        // The user name is always put under the "LockPattern" key, even when it is null.
        intent.putExtra("LockPattern",userName);
        context.startActivity(intent);
    }

    public static void toMain(Context context){
        if (null == context) {
            return;
        }
        context.startActivity(new Intent(context, NavigationActivity.class));
    }

    /**
     * Context overload. An argument whose static type is Activity selects the Activity overload
     * below, so which one runs depends on the caller's declared type, not on the runtime object.
     */
    public static void toWebView(final Context context, final String origin, final String title, final String url) {
        if (null == context) {
            return;
        }
        PermissionService checkService = PermissionServiceImpl.with(context);
        String permission[] = new String[2];
        permission[0] = Manifest.permission.READ_EXTERNAL_STORAGE;
        permission[1] = Manifest.permission.READ_PHONE_STATE;
        // Both permissions are requested together, and the callback picks the screen only after
        // the user answers, so nothing opens before then.
        checkService.requestCode(6).permission(permission).callback(new PermissionService
                .RequestCallback() {

            @Override
            public void userAllowed(int requestCode, String... permissions) {
                Intent intent = null;
                // A URL carrying the orientation4moa=all marker opens the orientation variant of
                // the browser; other URLs open the regular BrowserActivity. Both get the same
                // three extras.
                if(containsOrientationAll(url)){
                    intent = new Intent(context, BrowserActivity4Orientation.class);
                }else{
                    intent = new Intent(context, BrowserActivity.class);
                }
                intent.putExtra("origin", origin);
                intent.putExtra("title", title);
                intent.putExtra("webViewUrl", url);
                context.startActivity(intent);

            }

            @Override
            public void userDenied(int requestCode, String... permissions) {
                // When permission is refused the page still opens, in SysBrowserActivity, with the
                // same extras.
                Intent intent = new Intent(context, SysBrowserActivity.class);
                intent.putExtra("origin", origin);
                intent.putExtra("title", title);
                intent.putExtra("webViewUrl", url);
                context.startActivity(intent);
            }
        }).request();
    }

    /**
     * Same flow as the Context overload, but both outcomes start for a result with the web-view
     * request code, so the activity can react when the page closes.
     */
    public static void toWebView(final Activity activity, final String origin, final String title, final String url) {
        if (null == activity) {
            return;
        }
        PermissionService checkService = PermissionServiceImpl.with(activity);
        String permission[] = new String[2];
        permission[0] = Manifest.permission.READ_EXTERNAL_STORAGE;
        permission[1] = Manifest.permission.READ_PHONE_STATE;
        checkService.requestCode(6).permission(permission).callback(new PermissionService
                .RequestCallback() {

            @Override
            public void userAllowed(int requestCode, String... permissions) {
                Intent intent  = null;
                if(containsOrientationAll(url)){
                    intent = new Intent(activity, BrowserActivity4Orientation.class);
                }else{
                    intent = new Intent(activity, BrowserActivity.class);
                }
                intent.putExtra("origin", origin);
                intent.putExtra("title", title);
                intent.putExtra("webViewUrl", url);
                activity.startActivityForResult(intent, ActSkipConstants.ACT_SKIP_WEBVIEW_REQUEST_CODE);

            }

            @Override
            public void userDenied(int requestCode, String... permissions) {
                Intent intent = new Intent(activity, SysBrowserActivity.class);
                intent.putExtra("origin", origin);
                intent.putExtra("title", title);
                intent.putExtra("webViewUrl", url);
                activity.startActivityForResult(intent, ActSkipConstants.ACT_SKIP_WEBVIEW_REQUEST_CODE);
            }
        }).request();
    }

    /**
     * Plain substring test: null or empty gives false, and any URL containing the marker anywhere,
     * such as one ending in "?orientation4moa=all", gives true.
     */
    private static boolean containsOrientationAll(String url){
        if(TextUtils.isEmpty(url)){
            return false;
        }
        if(url.contains("orientation4moa=all")){
            return true;
        }

        return false;
    }

    /**
     * Support-library fragment variant skips the permission request and always uses the in-app
     * browsers; the result returns to the fragment under the web-view request code.
     */
    public static void toWebView(android.support.v4.app.Fragment activity, String origin, String title, String url) {
        if (null == activity) {
            return;
        }
        Intent intent  = null;
        if(containsOrientationAll(url)){
            intent = new Intent(activity.getActivity(), BrowserActivity4Orientation.class);
        }else{
            intent = new Intent(activity.getActivity(), BrowserActivity.class);
        }
        intent.putExtra("origin", origin);
        intent.putExtra("title", title);
        intent.putExtra("webViewUrl", url);
        activity.startActivityForResult(intent, ActSkipConstants.ACT_SKIP_WEBVIEW_REQUEST_CODE);
    }

    /// 进入系统浏览器
    public static void toSystemWebView(Context context, String origin, String title, String url)
    {
        // Logs the URL at debug level under the tag "wolf", then opens MyWebviewActivity with the
        // same origin, title and webViewUrl keys as toWebView, with no permission request.
        Log.d("wolf","url:" + url);
        Intent intent = new Intent(context, MyWebviewActivity.class);
        intent.putExtra("origin", origin);
        intent.putExtra("title", title);
        intent.putExtra("webViewUrl", url);
        context.startActivity(intent);
    }

    public static void toQrCode(Context context) {
        if (null == context) {
            return;
        }
        context.startActivity(new Intent(context, QrCodeActivity.class));
    }


    /**
     * 打开系统通知设置页面
     */
    public static void toNotificationManager(Activity activity) {
        if (null == activity) {
            return;
        }
        // API 21 and above open the app's notification settings, passing the package and uid under
        // "app_package" and "app_uid". API 19 exactly opens the app details page through a
        // package: URI, and below 19 the older app-details helper is used. API 20 passes the outer
        // test but matches neither inner branch, so nothing starts there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", activity.getPackageName());
                intent.putExtra("app_uid", activity.getApplicationInfo().uid);
                activity.startActivity(intent);
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
            }
        } else {
           showInstalledAppDetails(activity,activity.getPackageName());
        }
    }

    /**
     * Scheme for Uri.fromParts, which gives data of the form package:<name>.
     */
    private static final String SCHEME = "package";
    /**
     * 调用系统InstalledAppDetails界面所需的Extra名称(用于Android 2.1及之前版本)
     */
    private static final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";
    /**
     * 调用系统InstalledAppDetails界面所需的Extra名称(用于Android 2.2)
     */
    private static final String APP_PKG_NAME_22 = "pkg";
    /**
     * InstalledAppDetails所在包名
     */
    private static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
    /**
     * InstalledAppDetails类名
     */
    private static final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";
    /**
     * 调用系统InstalledAppDetails界面显示已安装应用程序的详细信息。
     * 对于Android 2。3（Api Level 9）以上，使用SDK提供的接口；
     * 2。3以下，使用非公开的接口。
     *
     * @param context
     * @param packageName 应用程序的包名
     */
    private static void showInstalledAppDetails(Context context, String packageName) {
        Intent intent = new Intent();
        final int apiLevel = Build.VERSION.SDK_INT;
        // API 9 and up use the public app-details action with a package URI. Below that, the
        // settings class is addressed by name and the package goes into an extra whose key depends
        // on the level: API 8 uses "pkg", and API 7 uses the ApplicationPkgName key.
        if (apiLevel >= 9) { // 2.3（ApiLevel 9）以上，使用SDK提供的接口
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts(SCHEME, packageName, null);
            intent.setData(uri);
        } else { // 2.3以下，使用非公开的接口
            // 2.2和2.1中，InstalledAppDetails使用的APP_PKG_NAME不同。
            final String appPkgName = (apiLevel == 8 ? APP_PKG_NAME_22
                    : APP_PKG_NAME_21);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName(APP_DETAILS_PACKAGE_NAME,
                    APP_DETAILS_CLASS_NAME);
            intent.putExtra(appPkgName, packageName);
        }
        context.startActivity(intent);
    }
}
