/*
 * Routes each app start from a splash screen once both storage permissions are granted. VIEW
 * intents are treated as deep links. SEND, SEND_MULTIPLE and file VIEW intents are parsed into
 * share keys in the application's global ContentValues, which attempSystemShare reads to open a
 * contact picker and then clears. A normal logged-in start runs LoadSkinAsyncTask. onFinish then
 * picks the welcome image whose pixel area is closest to the screen, shows it for 1500 ms and
 * calls showNextActivity. That method chooses between the login, phone confirmation, password
 * change, profile completion and main screens.
 */
package com.sellelor.uc.activity.login;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.login.task.LoadSkinAsyncTask;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.activity.select.SelectFromSystemLinkShare;
import com.sellelor.uc.activity.select.SelectFromSystemShare;
import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.common.PreferenceMgr;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.ImageUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.UCPermission;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.settings.SystemInit;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.biz.settings.WelcomPageImage;
import com.sellelor.uc.rest.UCClient;
import com.sellelor.uc.thrift.LinkShareContent;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 启动欢迎界面
 */
public class SplashActivity extends Activity implements OnTaskFinishListener<ReturnMessage> {
    private static final String TAG = "SplashActivity";

    /**
     * Shows the chosen welcome picture as its background; it is set in onCreate after the
     * task-root check.
     */
    private ImageView appStartImg;
    /**
     * Read by showNextActivity: when false, the splash finishes without starting any next screen.
     */
    private boolean invalid = true;
    /**
     * Screen size in pixels, cached by initScreenEnv on every onStart; onFinish compares welcome
     * image sizes against width times height.
     */
    private int width;
    private int height;
    /**
     * Set in onCreate only after the duplicate-launch check; showNextActivity does nothing while
     * it is still null.
     */
    Context activityContext;
    /**
     * Main-thread handler: message 201 carries the load result as a Boolean in obj, and
     * showSecondImg posts its delayed jump here.
     */
    Handler splashHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 201:
                    // A missing or non-Boolean obj counts as a failed load.
                    boolean isLoadOk = false;
                    if (msg.obj instanceof Boolean) {
                        isLoadOk = (Boolean) msg.obj;
                    }

                    // A failed load, a first launch, or no current user skips the skin load and
                    // routes directly; otherwise the next screen is chosen later in onFinish.
                    if (!isLoadOk || SystemInit.isFirstLaunch() || MyApplication.getInstance().getCurLoginUser() == null) {
                        showNextActivity(isLoadOk);
                        break;
                    }

                    // Passes this activity, which implements OnTaskFinishListener, to the skin
                    // task on the shared pool.
                    new LoadSkinAsyncTask(SplashActivity.this).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "onCreate");
        // A launcher MAIN intent arriving while the splash is not the task root means the app
        // already has a task; finishing here brings that task forward instead of stacking a second
        // splash.
        if(!isTaskRoot()){
            final Intent intent = getIntent();
            final String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }

        setContentView(R.layout.init_splash);
        activityContext = this;
        appStartImg = (ImageView) findViewById(R.id.app_start_img);

        // RxPermissions emits a single Boolean for both permissions, true only when every
        // requested one is granted.
        new RxPermissions(this).request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (granted) {
                    if(MyApplication.getInstance().isLogin()){
                        // Deep-link launch: parseUri stores the launch keys before the main UI
                        // opens on the message tab.
                        if(isLaunchFromScheme()){
                            parseUri();
                            IntentUtil.showMainUI(activityContext, R.id.home_message_radiobtn, false, null);
                            SplashActivity.this.finish();
                            return;
                        }
                        // The main UI is opened and the splash finished before attempSystemShare
                        // runs. That method starts the contact picker from the application context
                        // with FLAG_ACTIVITY_NEW_TASK, so it does not depend on this activity.
                        if (isLaunchFromSystemShare()) {

                            IntentUtil.showMainUI(activityContext, R.id.home_message_radiobtn, false, null);

                            SplashActivity.this.finish();
                            attempSystemShare();
                            return;
                        }
                        // Plain logged-in start; the next screen is chosen once the skin task
                        // reports back through onFinish.
                        new LoadSkinAsyncTask(SplashActivity.this).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
                    }else{
                        // Without a login, a deep link is still parsed so its keys are stored. A
                        // share intent is still parsed into global params, and the share listener
                        // is told the user is invalid. In both cases the splash closes without
                        // opening another screen.
                        if(isLaunchFromScheme()){
                            parseUri();
                        } else {
                            isLaunchFromSystemShare();
                            if (MyApplication.getInstance().getShareListener() != null) {
                                MyApplication.getInstance().getShareListener().onUserInvalid();
                            }
                            LogUtil.w(TAG, "current user is not login, can't share file");
                        }
                        SplashActivity.this.finish();
                    }
                } else {
                    LogUtil.w(TAG, "onCreate -> showDeniedToast(UCPermission.REQ_CODE.STORAGE)");
                    // Passes code 7 to UCPermission.showDeniedToast, then finishes.
                    UCPermission.showDeniedToast(7);
                    SplashActivity.this.finish();
                }
            }
        });
    }

    /**
     * Consumes the share keys written by processTxtShare or processDocumentShare. A type that is
     * missing or is neither text nor image goes to the document path. A text or image type with a
     * URL becomes a link share; without a URL it falls back to the document path. Whenever no
     * picker is started, the method returns early and the keys are left in place.
     */
    public static void attempSystemShare(){
        String type = MyApplication.getInstance().getGlobalParams().getAsString("global_system_share_type");
        Log.i(TAG, "UCSDK -> type =  "+type);
        if(type == null || (!type.startsWith("text/") && !type.startsWith("image/"))){
            if(!isShareDocument()){
                return;
            }
        }else {
            String url = MyApplication.getInstance().getGlobalParams().getAsString("global_system_share_url");
            Log.i(TAG, "UCSDK -> url =  "+url);
            String title = MyApplication.getInstance().getGlobalParams().getAsString("global_system_share_title");
            Log.i(TAG, "UCSDK -> title =  "+title);
            String text = MyApplication.getInstance().getGlobalParams().getAsString("global_system_share_mark");
            Log.i(TAG, "UCSDK -> text =  "+text);
            String imgPath = MyApplication.getInstance().getGlobalParams().getAsString("global_system_share_img");
            Log.i(TAG, "UCSDK -> imgPath =  "+imgPath);
            if(url != null){
                LinkShareContent linkShareContent = new LinkShareContent();
                linkShareContent.setLinkTitle(title);
                linkShareContent.setLinkUrl(url);
                linkShareContent.setLinkDescription(text);
                if(imgPath != null){
                    // URI-style paths are read through the content resolver, except file URIs
                    // inside the app's own data directory. Any open or decode error is ignored, so
                    // the link is still shared without a thumbnail. The stream is closed in
                    // finally either way.
                    if(imgPath.startsWith("content://") || imgPath.startsWith("file://")){
                        Uri uri = Uri.parse(imgPath);
                        InputStream imgStream = null;
                        try
                        {
                            if(!isPrivateFileUri(uri)) {
                                imgStream = MyApplication.getInstance().getContentResolver().openInputStream(uri);
                                Bitmap bitmap = BitmapFactory.decodeStream(imgStream);
                                if(bitmap != null) {
                                    linkShareContent.setLinkThumb(ImageUtil.convertThumbToBase64Data(bitmap));
                                }
                            }
                        }
                        catch (Exception e)
                        {
                        } finally {
                            if(null!=imgStream){
                                try {
                                    imgStream.close();
                                } catch (Exception e) {

                                }
                            }
                        }
                    }else{
                        // A plain path gets a thumbnail only if the file exists and lies outside
                        // the app data directory; this branch uses the uncompressed Base64
                        // conversion.
                        File imgFile = new File(imgPath);
                        if(imgFile.exists() && !isPrivateFile(imgPath)) {
                            Bitmap bitmap = ImageUtil.getImgThumb(imgPath);
                            if(bitmap != null) {
                                linkShareContent.setLinkThumb(ImageUtil.convertThumbToBase64DataWithNoCompress(bitmap));
                            }
                        }
                    }
                }
                // Started from the application context, so FLAG_ACTIVITY_NEW_TASK is required.
                Intent contactIntent = new Intent(MyApplication.getInstance(), SelectContacterActivity.class);
                contactIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                contactIntent.putExtra("extra_select_from", new SelectFromSystemLinkShare(linkShareContent));
                MyApplication.getInstance().startActivity(contactIntent);
            } else if(!isShareDocument()){
                return;
            }
        }

        // Reached only after a picker was started, so one share intent leads to one picker; the
        // title and link keys are cleared even on the document path.
        MyApplication.getInstance().getGlobalParams().remove("global_system_share_launch");
        MyApplication.getInstance().getGlobalParams().remove("global_system_share_file_name");
        MyApplication.getInstance().getGlobalParams().remove("global_system_share_type");

        MyApplication.getInstance().getGlobalParams().remove("global_system_share_title");
        MyApplication.getInstance().getGlobalParams().remove("global_system_share_url");
        MyApplication.getInstance().getGlobalParams().remove("global_system_share_mark");
        MyApplication.getInstance().getGlobalParams().remove("global_system_share_img");
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. Example: with
     * dataDir /data/user/0/pkg, the path /data/user/0/pkg/../pkg/f resolves inside it and gives
     * true. /data/user/0/pkgX does not match because of the appended separator. If a path cannot
     * be resolved, it is treated as private.
     */
    private static boolean isPrivateFile(String path) {
        try {
            String dataDir = new File(MyApplication.getInstance().getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Only scheme-less and file URIs are checked against the data directory. Content and other
     * schemes always return false here, and a file URI without a path is not treated as private.
     */
    private static boolean isPrivateFileUri(Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null || "file".equalsIgnoreCase(scheme)) {
            String path = uri.getPath();
            return path != null && isPrivateFile(path);
        }
        return false;
    }

    /**
     * Refuses with a toast only when the user has a config and canUseDocument is false; a missing
     * user or config passes through. The comma-joined file name key is split back into a list of
     * URI strings for the picker. The method returns true once the picker is started.
     */
    private static boolean isShareDocument(){
        UserInfo currentUser = MyApplication.getInstance().getLoginUser();
        if (currentUser != null) {
            if (currentUser.config != null && !currentUser.config.canUseDocument()) {
                Toast.makeText(MyApplication.getInstance(), R.string.share_document_no_perssion, Toast.LENGTH_SHORT).show();
                Log.w(TAG, "isShareDocument -> canUseDocument permission is false");
                return false;
            }
        }
        String fileName = MyApplication.getInstance().getGlobalParams().getAsString("global_system_share_file_name");
        Log.w(TAG, "UCSDK -> fileName = " + fileName);
        if (VerifyUtil.isNull(fileName)) {
            return false;
        }
        String[] fileArray = fileName.split(",");
        List<String> fileNameList = Arrays.asList(fileArray);

        Intent intent = new Intent(MyApplication.getInstance(), SelectContacterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_select_from", new SelectFromSystemShare(fileNameList));
        MyApplication.getInstance().startActivity(intent);
        return true;
    }

    /**
     * Expects the VIEW intent to carry a data URI. A ucmobile scheme stores the mobile launch keys
     * and http stores calendar keys. Content and file schemes start a share only when SystemInit
     * reports a login.
     */
    private void parseUri() {
        Intent intent = this.getIntent();
        Uri uri = intent.getData();
        LogUtil.i(TAG, "parseSchemeUri->" + uri.toString());
        if ("ucmobile".equals(uri.getScheme())) {
            setUcMobileLaunchFlag(false);
        }else if("http".equals(uri.getScheme())){
            setCalendarLaunchFlag();
        }else if("content".equals(uri.getScheme()) ||
                "file".equals(uri.getScheme())){
            if(isLaunchFromSystemShare()){
                if (SystemInit.isAlreadyLogin()) {
                    attempSystemShare();
                } else {
                    if (MyApplication.getInstance().getShareListener() != null) {
                        MyApplication.getInstance().getShareListener().onUserInvalid();
                    }

                    LogUtil.w(TAG, "parseUri -> current user is not login, can't share file");
                }
            }
        }
    }

    @Override
    protected void onStart() {
        // Metrics are refreshed on each start, before onFinish reads width and height.
        super.onStart();
        this.initScreenEnv();
    }

    /**
     * 跳转到下一个activity
     */
    private void showNextActivity(boolean isLoadOk) {
        // Routing table. No user, or a failed load, goes to login with CLEAR_TOP. A user whose
        // phone is not confirmed goes to phone confirmation. Otherwise the order is the initial
        // password change, then profile completion with extra_flag true, then the main screen with
        // CLEAR_TOP.
        if (activityContext == null) {
            LogUtil.w(TAG, "showNextActivity->instance is null");
            return;
        }
        if (!invalid) {
            LogUtil.w(TAG, "showNextActivity->app is not invalid");
            finish();
            return;
        }
        Intent intent;
        UserInfo user = MyApplication.getInstance().getCurLoginUser();
        if (user != null && isLoadOk) {
            //已经验证过手机号码；是否修改过初始密码；是否完善过用户信息
            if (SystemInit.isPhoneConfirmed(user.userAccount)) {
                // Password change is checked before profile completion, so a user needing both
                // sees the password screen first.
                if (user.needModifyInitialPwd()) {
                    intent = new Intent(activityContext, InitialPwdModifyActivity.class);
                } else if (user.needCompleteInfo()) {
                    intent = new Intent(activityContext, CompleteUserInfoActivity.class);
                    intent.putExtra("extra_flag", true);
                } else {
                    intent = new Intent(activityContext, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
            } else {
                intent = new Intent(activityContext, ConfirmPhoneNumberActivity.class);
            }
        } else {
            intent = new Intent(activityContext, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // The splash always finishes after starting the chosen screen, so Back does not return to
        // it.
        startActivity(intent);
        finish();
    }

    private void initScreenEnv() {
        // Stores the pixel size under the global keys global_screen_widthpx and
        // global_screen_heigthpx, and in the width and height fields.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        ContentValues values = MyApplication.getInstance().getGlobalParams();
        values.put("global_screen_widthpx", metrics.widthPixels);
        values.put("global_screen_heigthpx", metrics.heightPixels);
        this.width = metrics.widthPixels;
        this.height = metrics.heightPixels;
    }

    private boolean isLaunchFromScheme() {
        Intent intent = getIntent();
        String action = intent.getAction();
        // Every VIEW action counts, including file or content VIEW intents, which parseUri then
        // hands to the share path.
        if (Intent.ACTION_VIEW.equals(action)) {
            return true;
        }
        return false;
    }

    /**
     * 存储启动信息
     */
    private void setCalendarLaunchFlag() {
        // ContentUris.parseId reads the last path segment as a long; for example, ".../events/42"
        // stores 42 under global_calendar_launch_eventid. A non-numeric segment maps to -1, and
        // any id of zero or below stores nothing.
        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        long id;
        try {
            id = ContentUris.parseId(uri);
        } catch (NumberFormatException e) {
            id = -1;
        }
        if(id <= 0){
            return;
        }
        MyApplication.getInstance().getGlobalParams().put("global_calendar_launch", true);
        MyApplication.getInstance().getGlobalParams().put("global_calendar_launch_eventid", id);
    }

    /**
     * 存储启动信息
     */
    private void setUcMobileLaunchFlag(boolean isPushLaunch) {
        // If goto is anything other than conferenceInfo, including absent, the flag and the full
        // URI string are stored. For conferenceInfo the same two keys are written only after
        // conferenceId parses as an int. For example, conferenceId=abc, or a missing conferenceId,
        // throws, is caught, and is only logged.
        try {
            Intent intent = getIntent();
            Uri uri = intent.getData();
            String handle = uri.getQueryParameter("goto");
            if (!"conferenceInfo".equals(handle)) {
                MyApplication.getInstance().getGlobalParams().put("global_ucmobile_launch", true);
                MyApplication.getInstance().getGlobalParams().put("global_ucmobile_launch_uri", ""+uri.toString());
            }else{
                String cid = uri.getQueryParameter("conferenceId");
                String appid = uri.getQueryParameter("pcode");
                String uname = uri.getQueryParameter("uname");
                // 会议ID无法解析为数字时抛出异常，不记录启动信息
                int conferenceId = Integer.valueOf(cid);
                MyApplication.getInstance().getGlobalParams().put("global_ucmobile_launch", true);
                MyApplication.getInstance().getGlobalParams().put("global_ucmobile_launch_uri", ""+uri.toString());
            }
        } catch (Exception e) {
            LogUtil.w(TAG, e.getMessage());
        }
    }

    /**
     * Only SEND, SEND_MULTIPLE and VIEW qualify. A text or image type with non-empty EXTRA_TEXT is
     * decided by processTxtShare alone, with no fallback to documents. Everything else goes to
     * processDocumentShare. The global share keys are written as a side effect.
     */
    private boolean isLaunchFromSystemShare(){
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String type = intent.getType();
        String action = intent.getAction();

        if (!Intent.ACTION_SEND.equals(action) && !Intent.ACTION_SEND_MULTIPLE.equals(action)
                && !Intent.ACTION_VIEW.equals(action)) {
            return false;
        }

        if ((type != null) && (type.startsWith("text/") || type.startsWith("image/"))) {
            String content = intent.getStringExtra(Intent.EXTRA_TEXT);
            if(!TextUtils.isEmpty(content)){
                return processTxtShare(intent, type, content, null);
            }
        }
        return processDocumentShare(intent, bundle, type, action);
    }

    private boolean processTxtShare(Intent intent, String type, String content, String title){
        String text = new String(content);
        content = content.replaceAll("\n", " ");
        int start = content.indexOf("http://");
        if (start == -1) {
            start = content.indexOf("https://");
        }
        String url;
        if(TextUtils.isEmpty(title)){
            title = intent.getStringExtra(Intent.EXTRA_SUBJECT);
            if(TextUtils.isEmpty(title)){
                if(start != -1){
                    title = content.substring(0, start);
                }
            }
        }
        url = start != -1 ? content.substring(start).split(" ")[0].trim() : null;
        // The thumbnail source is the "file" extra, then EXTRA_STREAM, then
        // "share_screenshot_as_stream", kept as a string.
        String filePath = intent.getStringExtra("file");
        if(filePath == null){
            Bundle bundle = intent.getExtras();
            if(bundle != null){
                Uri uri = bundle.getParcelable(Intent.EXTRA_STREAM);
                if(uri == null){
                    uri = bundle.getParcelable("share_screenshot_as_stream");
                }
                if(uri != null) {
                    filePath = uri.toString();
                }
            }
        }
        // Keys are written only when a URL was found; otherwise nothing is stored and false is
        // returned.
        if(!TextUtils.isEmpty(url)){
            MyApplication.getInstance().getGlobalParams().put("global_system_share_launch", true);
            MyApplication.getInstance().getGlobalParams().put("global_system_share_type", type);

            MyApplication.getInstance().getGlobalParams().put("global_system_share_title", title);
            MyApplication.getInstance().getGlobalParams().put("global_system_share_mark", text);
            MyApplication.getInstance().getGlobalParams().put("global_system_share_url", url);
            MyApplication.getInstance().getGlobalParams().put("global_system_share_img", filePath);
            return true;
        }else{
            LogUtil.w(TAG, "err share content: " + content);
        }
        return false;
    }

    /**
     * SEND takes EXTRA_STREAM, SEND_MULTIPLE takes the EXTRA_STREAM list, and VIEW takes the data
     * URI. Null entries and file URIs inside the app data directory are dropped before anything is
     * stored.
     */
    private boolean processDocumentShare(Intent intent, Bundle bundle, String type, String action){
        List<Uri> imageUris = new ArrayList<Uri>();
        if (Intent.ACTION_SEND.equals(action)) {
            if (bundle == null){
                return false;
            }
            Uri uri = (Uri) bundle.getParcelable(Intent.EXTRA_STREAM);
            if (uri == null) {
                return false;
            }
            imageUris.add(uri);
        }else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        }else if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri == null) {
                return false;
            }
            imageUris.add(uri);
        } else {
            return false;
        }
        if(VerifyUtil.isNullOrEmpty(imageUris)){
            return false;
        }
        List<Uri> sharedUris = new ArrayList<Uri>();
        for (Uri uri : imageUris) {
            if (uri != null && !isPrivateFileUri(uri)) {
                sharedUris.add(uri);
            }
        }
        if (sharedUris.isEmpty()) {
            return false;
        }
        imageUris = sharedUris;

        List<Uri> subUriList = imageUris;
        // At most the first 8 remaining URIs are kept. Example: 10 shared URIs with one private
        // leaves 9, of which 8 are stored.
        if(imageUris.size() > 8){
            subUriList = imageUris.subList(0, 8);
        }

        StringBuffer sbBuffer = new StringBuffer();
        for (Uri uri : subUriList) {
            sbBuffer.append(uri.toString());
            sbBuffer.append(",");
        }
        try {
            MyApplication.getInstance().getGlobalParams().put("global_system_share_launch", true);
            MyApplication.getInstance().getGlobalParams().put("global_system_share_type", type);
            // sharedUris is non-empty here, so the buffer ends in a comma, and length-1 strips
            // exactly that trailing comma.
            MyApplication.getInstance().getGlobalParams().put("global_system_share_file_name", sbBuffer.subSequence(0, sbBuffer.length()-1).toString());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onFinish(ReturnMessage obj) {
        // Every failure path, including an unchecked cast or any exception, still routes onward
        // with isLoadOk true, so routing follows the user's state even without a welcome image.
        try {
            if (!obj.isSuccessFul()) {
                showNextActivity(true);
                return;
            }
            if (obj.body == null) {
                showNextActivity(true);
                return;
            }
            List<WelcomPageImage> images = (List<WelcomPageImage>) obj.body;
            if (images.isEmpty()) {
                showNextActivity(true);
                return;
            }

            // 1. 选择缺省的适合屏幕的图片
            // 2. 如果本地没有此图片, 则下载显示
            double screenArea = width*height;
            // Picks the image whose pixel area is closest to the screen's, and ties go to the
            // later index because of <=. Example: on 1080x1920 (2073600), images 720x1280 (diff
            // 1152000) and 1080x1920 (diff 0) select index 1.
            double value1 = Math.abs(screenArea - (double) (images.get(0).width*images.get(0).height));
            int index = 0;
            for (int i=1; i<images.size(); i++){
                double value2 = Math.abs(screenArea - (double) (images.get(i).width*images.get(i).height));
                if(value2 <= value1){
                    value1 = value2;
                    index = i;
                }
            }

            String picUrl = images.get(index).url;
            if(!TextUtils.isEmpty(picUrl)){
                String dirPath = Configuration.getDownloadDirectoryPath() + "welcome/";
                FileUtil.mkdirs(dirPath);

                String fileName=picUrl;
                // The file name is the last URL path segment; a URL ending in "/" or containing no
                // "/" uses the whole URL as the name.
                int pos = picUrl.lastIndexOf("/");
                if(pos!=-1 && (pos+1)<picUrl.length()){
                   fileName = picUrl.substring(pos + 1);
                }

                String filePath=dirPath+fileName;
                File f = new File(filePath);
                String cacheUrl = PreferenceMgr.getInstance().getStringConfigValue("company_logo_url");

                // The cached file is reused only when it exists and the saved company_logo_url
                // matches the chosen URL; otherwise it is downloaded again.
                if(f.exists() && picUrl.equals(cacheUrl)){
                    showSecondImg(filePath);
                }else{
                    new DownLoadImageTask(picUrl, filePath, dirPath)
                            .executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
                }
            }else{
                showNextActivity(true);
            }
        } catch (Exception e) {
            showNextActivity(true);
        }
    }

    /**
     * Inner task that downloads the chosen welcome image in the background, then shows it or moves
     * on.
     */
    class DownLoadImageTask extends AsyncTask<Void, Void, ReturnMessage> {

        String imageUrl;

        String localFilePath;

        String localDirPath;
        public DownLoadImageTask(String imageUrl, String localFilePath, String localDirPath) {
            this.imageUrl = imageUrl;
            this.localFilePath = localFilePath;
            this.localDirPath = localDirPath;
        }

        @Override
        protected ReturnMessage doInBackground(Void... params) {
            ReturnMessage ret;
            try {
                //清除历史缓存文件
                FileUtil.clearDir(localDirPath);
                PreferenceMgr.getInstance().setStringConfigValue("company_logo_url", imageUrl);
                ret = UCClient.getInstance().downloadFile(imageUrl, localFilePath);
            } catch (Exception e) {
                // Any exception becomes a ReturnMessage with errorCode -1, so onPostExecute always
                // receives a non-null result.
                ret = new ReturnMessage();
                ret.errorCode = -1;
            }
            return ret;
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            handleDownloadResult(result);
        }

        /**
         * Runs on the main thread through onPostExecute.
         */
        protected void handleDownloadResult(ReturnMessage ret) {
            if(ret.isSuccessFul()){
                showSecondImg(localFilePath);
            }else{
                showNextActivity(true);
            }
        }
    }

    private void showSecondImg(String filePath) {

        // A file that cannot be decoded yields null and routes onward at once. Below API 16
        // setBackgroundDrawable is used, because setBackground exists only from API 16.
        Drawable drawable = Drawable.createFromPath(filePath);
        if (drawable != null) {
            if (android.os.Build.VERSION.SDK_INT < 16) {
                appStartImg.setBackgroundDrawable(drawable);
            } else {
                appStartImg.setBackground(drawable);
            }
            // The welcome image stays visible for 1500 ms before routing.
            splashHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showNextActivity(true);
                }
            }, 1500);
        } else {
            showNextActivity(true);
        }
    }
}
