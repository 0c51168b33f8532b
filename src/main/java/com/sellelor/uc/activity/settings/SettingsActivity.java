/*
 * Settings screen for the logged-in user: it shows the user's name and avatar, opens a sub-screen
 * for each row, and keeps the notification switches, access-type label, alert-time label and
 * new-version dot in line with local storage, the server and app broadcasts. onCreate calls
 * initView to find views and wire listeners, then initData, which reads the cache, registers the
 * receiver and starts a local-load task and a server-sync task. Changing the avatar runs camera or
 * gallery, then crop, then a local save, a file upload and finally HeadPortraitTask, which records
 * the new URL. The pDialog field is shared by the upload callback, HeadPortraitTask and
 * SyncSettingsTask. activityContext is nulled in onDestroy, and each async callback checks it
 * before touching the UI.
 */
package com.sellelor.uc.activity.settings;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.appcenter.AppListActivity;
import com.sellelor.uc.activity.contact.ContacterCardActivity;
import com.sellelor.uc.activity.login.LoginActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.SettingsDAO;
import com.sellelor.uc.base.file.FileTransportFS;
import com.sellelor.uc.base.file.FileTransportManager;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.state.UserStatusManager;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.ImageUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.TimerUtil;
import com.sellelor.uc.base.util.UCPermission;
import com.sellelor.uc.base.util.UniqueKeyUtil;
import com.sellelor.uc.base.widget.MsgPopupMenu;
import com.sellelor.uc.biz.appcenter.TudouManager;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.settings.LogoutTask;
import com.sellelor.uc.biz.settings.SystemInit;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.rest.UCClient;
import com.tang.gnettangsdkui.TangSDKInstance;
import com.tang.gnettangsdkui.entity.CallState;

import java.io.File;

/**
 * 设置页面
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private final static String TAG = SettingsActivity.class.getSimpleName();
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. Each one
     * selects one branch of the switch there, so the values must stay distinct.
     */
    private final static int ACCESS_TYPE_FOR_DATA = 6;
    private final static int CONF_ALERT_FOR_DATA = 7;
    private final static int PHOTO_PICKED_WITH_DATA = 2;// 裁剪结果
    private final static int CAMERA_WITH_DATA = 3;// 拍照
    private final static int PHOTOGRAPH_WITH_DATA = 4; // 相册选图
    /**
     * The camera writes its photo to this name at the external storage root, and the
     * CAMERA_WITH_DATA result reads the same path back. Both sides build the path from this one
     * constant.
     */
    private final static String IMAGE_FILE_NAME = "faceImage.jpg";

    private ImageView newVerisonRemindIV;
    ImageView userAvatarIV;
    TextView userNameTV;

    RelativeLayout userInfoLayout;
    RelativeLayout pwdUpdateLayout;
    private View notifyMsgDivideLine;
    RelativeLayout messageLayout;
    RelativeLayout chatOptionsLayout;
    private View calendarSetting;
    RelativeLayout localNumberLayout;
    RelativeLayout aboutLayout;
    RelativeLayout contactUsLayout;
    RelativeLayout accessTypeLayout;
    RelativeLayout appCenterLayout;
    RelativeLayout tudouLayout;
    RelativeLayout confAlertLayout;
    RelativeLayout clearCacheLayout;

    Button clearBtn;
    Button quitBtn;
    TextView accessTypeTV;
    TextView confAlertTimeTV;

    private TextView titleTV;
    private ImageView backBtn;
    private Switch loginNotify_SC;
    private Switch pcNotity_SC;

    /**
     * Shared progress dialog. uploadAvatar sets it, HeadPortraitTask replaces it, and the upload
     * callback, both tasks and onCancelled dismiss it and null it out.
     */
    private Dialog pDialog;
    Context activityContext;
    /**
     * true selects the call-out title and false the call-in title. DataLoadTask, SyncSettingsTask
     * and the ACCESS_TYPE_FOR_DATA result overwrite it, and it is sent to the access-type screen
     * as its current value.
     */
    private boolean callMyPhone = true;
    /**
     * Whether one of these menus is non-null and showing decides how onClick reads the shared
     * menu-button ids.
     */
    MsgPopupMenu clearCacheMenu, quitMenu = null, avatarMenu = null;
    /**
     * Set in the crop result before upload. HeadPortraitTask reads it on success and stores it as
     * the user's avatarLocalPath.
     */
    private String avatarPath;
    private BroadcastReceiver receiver;
    SettingsDAO settingsDAO;
    /**
     * Parallel arrays: the label at index i belongs to the value at index i. setConfAlertTime
     * relies on that pairing.
     */
    private String[] confAlertTime;
    private int[] confAlertTimeValue;
    /**
     * Holds 500 until a sync result, a broadcast or the alert screen sets it. It is sent to
     * ConfAlertActivity as the preselected value.
     */
    private int curConfAlertTime = 500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        // Must be set before initData, because registerReceiver passes it on. The tasks later
        // treat a null value as a sign the activity is gone.
        activityContext = this;
        // initView must run first, because initData immediately uses newVerisonRemindIV,
        // pcNotity_SC and pwdUpdateLayout.
        initView();
        initData();
    }

    /**
     * 初始化数据
     */
    public void initData() {
        showNewVersionDot();
        // 初始化PC登录通知
        Object pcNotify = MyApplication.getInstance().pullFromCache("dnpush_pconline");
        // An Integer 1 turns the switch on and any other Integer turns it off. A missing or
        // non-Integer entry leaves the switch unchanged.
        if (pcNotify instanceof Integer) {
            setPCNotifyResult((Integer) pcNotify == 1);
        }

        // The password row and its divider are hidden here, and nothing in this class shows them
        // again.
        setPwdModifyAvailable(false);
        registerReceiver();
        settingsDAO = AppFactory.getSettingDAO();
        // The two tasks run on the shared pool and can finish in either order. Whichever posts
        // last decides the access-type label and the login switch.
        new DataLoadTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
        new SyncSettingsTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);

        // 初始化提醒时间
        confAlertTime = getResources().getStringArray(R.array.conf_alert);
        confAlertTimeValue = getResources().getIntArray(R.array.conf_alert_value);
    }

    private void showNewVersionDot() {
        // The red dot follows SystemInit.needUpgrade. The upgrade broadcast in registerReceiver
        // reruns this method.
        if (SystemInit.needUpgrade(Constants.vInfo, false)) {
            newVerisonRemindIV.setVisibility(View.VISIBLE);
        } else {
            newVerisonRemindIV.setVisibility(View.GONE);
        }
    }

    /**
     * Finds the value by linear search and shows its label. An unmatched value shows the second
     * label but keeps the raw value in curConfAlertTime. For example, with values {300, 900,
     * 1800}, a time of 900 shows label 1, and 450 also shows label 1 while curConfAlertTime
     * becomes 450. The fallback needs at least two labels.
     */
    private void setConfAlertTime(int time) {
        curConfAlertTime = time;
        boolean found = false;
        for (int index = 0; index < confAlertTimeValue.length; index++) {
            if (time == confAlertTimeValue[index]) {
                confAlertTimeTV.setText(confAlertTime[index]);
                found = true;
                break;
            }
        }

        if (!found) {
            confAlertTimeTV.setText(confAlertTime[1]); // 没找到时显示第二项
        }
    }

    /**
     * 设置是否可以改密
     *
     * @param visible
     */
    private void setPwdModifyAvailable(boolean visible) {
        // Row and divider share one flag, so they always appear or hide together.
        pwdUpdateLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        notifyMsgDivideLine.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so a name or avatar changed on the card screen shows up on return.
        // With no logged-in user, the default avatar is shown.
        UserInfo userInfo = MyApplication.getInstance().getLoginUser();
        if (null != userInfo) {
            LogUtil.d(TAG, "-->path= %s", avatarPath);
            userNameTV.setText(userInfo.realName);
            String avatarURL = ContacterMgr.getInstance().getAvatar(userInfo.userID);
            AvatarUtil.setContacterAvatar(userAvatarIV, null, avatarURL);
        } else {
            AvatarUtil.setContacterAvatar(userAvatarIV, null, null);
        }
        // The conference rows are hidden only when a user and its config both exist and canUseConf
        // is false. A null user or null config keeps them visible.
        if (userInfo != null && userInfo.config != null && userInfo.config.canUseConf() == false) {
            accessTypeLayout.setVisibility(View.GONE);
            calendarSetting.setVisibility(View.GONE);
        } else {
            accessTypeLayout.setVisibility(View.VISIBLE);
            calendarSetting.setVisibility(View.VISIBLE);
        }

        super.onResume();
    }

    /**
     * 初始化组件
     */
    private void initView() {
        titleTV = (TextView) findViewById(R.id.common_title_tv);
        userAvatarIV = (ImageView) findViewById(R.id.setting_user_avatar_iv);
        userNameTV = (TextView) findViewById(R.id.setting_user_name_tv);
        userInfoLayout = (RelativeLayout) findViewById(R.id.userinfo);
        pwdUpdateLayout = (RelativeLayout) findViewById(R.id.pwdupdate);
        notifyMsgDivideLine = findViewById(R.id.pwd_modify_line);
        messageLayout = (RelativeLayout) findViewById(R.id.message);
        chatOptionsLayout = (RelativeLayout) findViewById(R.id.chatoptions);
        calendarSetting = findViewById(R.id.calendaroptions);
        // Unlike the other rows, this listener is set right at lookup. The result is the same,
        // since every row routes to onClick.
        calendarSetting.setOnClickListener(this);
        newVerisonRemindIV = (ImageView) findViewById(R.id.new_version_prompt_iv);
        localNumberLayout = (RelativeLayout) findViewById(R.id.local_number);
        aboutLayout = (RelativeLayout) findViewById(R.id.aboutgnet);
        contactUsLayout = (RelativeLayout) findViewById(R.id.contactus);
        accessTypeLayout = (RelativeLayout) findViewById(R.id.access_type);
        tudouLayout = (RelativeLayout) findViewById(R.id.uc_setting_tudou);
        appCenterLayout = (RelativeLayout) findViewById(R.id.app_center);
        clearBtn = (Button) findViewById(R.id.common_clear_btn);
        clearCacheLayout = (RelativeLayout) findViewById(R.id.clearcache);
        quitBtn = (Button) findViewById(R.id.common_quit_btn);
        accessTypeTV = (TextView) findViewById(R.id.tv_access_type);
        confAlertTimeTV = (TextView) findViewById(R.id.conf_alert_time);
        loginNotify_SC = (Switch) findViewById(R.id.setting_loginnotify_cb);
        pcNotity_SC = (Switch) findViewById(R.id.setting_pc_notify_cb);
        confAlertLayout = (RelativeLayout) findViewById(R.id.conf_alert);

        // Programmatic updates go through setLoginNotifyResult and setPCNotifyResult, which detach
        // these listeners first, so only user toggles reach onCheckedChanged.
        loginNotify_SC.setOnCheckedChangeListener(this);
        pcNotity_SC.setOnCheckedChangeListener(this);

        titleTV.setText(R.string.uc_common_setting_title);
        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        quitBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
        userInfoLayout.setOnClickListener(this);
        contactUsLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        chatOptionsLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        localNumberLayout.setOnClickListener(this);
        pwdUpdateLayout.setOnClickListener(this);
        accessTypeLayout.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        appCenterLayout.setOnClickListener(this);
        tudouLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        confAlertLayout.setOnClickListener(this);

        // The custom_client flag hides the contact-us row together with its divider, line2.
        if (this.getResources().getBoolean(R.bool.custom_client)) {
            contactUsLayout.setVisibility(View.GONE);
            findViewById(R.id.line2).setVisibility(View.GONE);
        }
        // This row is always hidden here, though its click listener stays attached.
        tudouLayout.setVisibility(View.GONE);
    }

    /**
     * Each user toggle sends the new state to the server through a NotifyTask. NotifyTask saves
     * the state on success and flips the switch back on code 170.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();

        if (id == R.id.setting_loginnotify_cb) {
            new NotifyTask(NotifyTask.TYPE_UPDATE_LOGIN_NOTIFY).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, isChecked);
        } else if (id == R.id.setting_pc_notify_cb) {
            new NotifyTask(NotifyTask.TYPE_UPDATE_PC_LOGIN).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, isChecked);
        }
    }

    /**
     * 销毁资源
     */
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        // Unregisters the one receiver that registerReceiver attached for both the card-update URI
        // and the action filter.
        BroadcastUtil.unregisterReceiver(receiver);
        pDialog = null;
        settingsDAO = null;
        // Clearing this makes the onPostExecute paths of running tasks log and return instead of
        // touching views.
        activityContext = null;

        super.onDestroy();
    }

    /**
     * 构造主菜单
     *
     * @param menu
     * @return
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.common_back_btn) {// 返回
            finish();
        } else if (id == R.id.common_menu_btn2) {// 确定
            if (null != quitMenu && quitMenu.isShowing()) {
                quitMenu.dismiss();
                quitMenu = null;
                // Logout proceeds only when the call state is idle or ended. A null state matches
                // neither, so it also shows the in-call alert.
                CallState state = TangSDKInstance.getInstance().getCallState();
                if (null != state) {
                    LogUtil.i(TAG, "device callstate: " + state.name());
                }
                if (state != CallState.CallState_Idle && state != CallState.CallState_Ended) {
                    PromptUtil.showAlertMessage(activityContext.getString(R.string.call_prompt_title_text), activityContext.getString(R.string.call_owner_incall_cannot_exit_error), activityContext, null, null, true);
                } else {
                    // After logout, every activity is finished and the login screen starts with
                    // CLEAR_TOP. This screen then finishes and user-status subscriptions are
                    // dropped. The null check covers onDestroy having already cleared
                    // activityContext.
                    LogoutTask logoutTask = new LogoutTask(activityContext, new OnTaskFinishListener<Integer>() {
                        @Override
                        public void onFinish(Integer result) {
                            LogUtil.i(TAG, "onFinish->result = %d", result);

                            MyApplication.getInstance().finishActivitys(true);

                            if (null != activityContext) {
                                Intent intent = new Intent(activityContext, LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }

                            finish();
                            UserStatusManager.getInstance().unsuballUserStatus();
                        }
                    }, true);
                    logoutTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
                }
                return;
            } else if (avatarMenu != null && avatarMenu.isShowing()) {
                // The checks run in order: storage first, then camera permission. Each failure
                // shows its own denied toast and stops without launching the camera.
                if (!DeviceUtil.hasSDCard()) {
                    UCPermission.showDeniedToast(7);
                } else if (!DeviceUtil.checkDeviceCameraPermission()) {
                    UCPermission.showDeniedToast(6);
                } else {
                    // 调用系统的拍照功能
                    StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().build();
                    StrictMode.setVmPolicy(vmPolicy);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // 设置拍摄照片存储路径
                    if (DeviceUtil.hasSDCard()) {
                        // Without EXTRA_OUTPUT the camera would not write this file, and the
                        // CAMERA_WITH_DATA branch reads exactly this path.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
                    }

                    startActivityForResult(intent, CAMERA_WITH_DATA);
                }
            }
        } else if (id == R.id.common_menu_btn3) {// 从相册选择
            // The gallery result comes back as PHOTOGRAPH_WITH_DATA, where it is turned into a
            // crop request.
            avatarMenu.dismiss();
            avatarMenu = null;
            Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, PHOTOGRAPH_WITH_DATA);
        } else if (id == R.id.userinfo) {
            Intent intent = new Intent(this, ContacterCardActivity.class);
            // Passes the logged-in user's own id, so the card screen shows this user.
            intent.putExtra("extra_contacter_id", MyApplication.getInstance().getAppUserId());
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else if (id == R.id.pwdupdate) {
            startActivity(new Intent(this, PwdModifyActivity.class));
        } else if (id == R.id.message) {
            startActivity(new Intent(this, MsgNoticeOptionsActivity.class));
        } else if (id == R.id.chatoptions) {
            startActivity(new Intent(this, ChatOptionsActivity.class));
        } else if (id == R.id.calendaroptions) {
            startActivity(new Intent(this, CalendarSettingActivity.class));
        } else if (id == R.id.local_number) {
            startActivity(new Intent(this, LocalNumberComfirmActivity.class));
        } else if (id == R.id.common_clear_btn) {// 清除聊天记录菜单
            // A second tap while the menu is showing closes it instead of opening another.
            if (clearCacheMenu != null && clearCacheMenu.isShowing()) {
                clearCacheMenu.dismiss();
                clearCacheMenu = null;
                return;
            }
            showClearMenu();
        } else if (id == R.id.common_menu_btn1) {// 清除全部聊天记录
            if (clearCacheMenu != null) {
                clearCacheMenu.dismiss();
                clearCacheMenu = null;
            }
            // Clears all chat messages on the main thread and maps the returned code to a toast in
            // handleResult.
            ReturnMessage rm = AppFactory.getSettingsMgr().clearAllChatMsg();
            handleResult(rm);
        } else if (id == R.id.access_type) {
            Intent i = new Intent(this, AccessTypeOptionsActivity.class);
            // Sends the current access type so the options screen can preselect it. The choice
            // returns under the same key.
            i.putExtra("access_type", callMyPhone);
            startActivityForResult(i, ACCESS_TYPE_FOR_DATA);
        } else if (id == R.id.app_center) {
            startActivity(new Intent(this, AppListActivity.class));
        } else if (id == R.id.uc_setting_tudou) {
            TudouManager.getInstance().showSettings(this);
        } else if (id == R.id.clearcache) {
            startActivity(new Intent(this, ClearLocalCacheActivity.class));
        } else if (id == R.id.aboutgnet) {
            startActivity(new Intent(this, AboutGnetActivity.class));
        } else if (id == R.id.contactus) {
            startActivity(new Intent(this, ContactUsActivity.class));
        } else if (id == R.id.common_quit_btn) {
            // Toggles the quit menu. Logout itself only starts from the menu item handled in the
            // common_menu_btn2 branch.
            if (quitMenu != null && quitMenu.isShowing()) {
                quitMenu.dismiss();
                quitMenu = null;
            } else {
                showQuitMenu();
            }
        } else if (id == R.id.conf_alert) {
            Intent i = new Intent(this, ConfAlertActivity.class);
            // The alert screen returns its choice under the same "extra_data" key, where -1 means
            // no value.
            i.putExtra("extra_data", curConfAlertTime);
            startActivityForResult(i, CONF_ALERT_FOR_DATA);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every non-OK result is dropped here, including a cancelled camera, gallery or crop. In
        // that case no crop or upload starts.
        if (resultCode != RESULT_OK) {
            LogUtil.w(TAG, "invalid resultCode from activity result");
            return;
        }

        switch (requestCode) {
            case PHOTO_PICKED_WITH_DATA:// 裁剪后的头像
                // The crop request set return-data, so the cropped bitmap comes back in the "data"
                // extra.
                Bitmap photo = data.getParcelableExtra("data");
                UserInfo userInfo = MyApplication.getInstance().getLoginUser();
                String fileType = ".png";
                String fileName = "";
                // A user who already has an avatar URL gets a random UUID file name. Otherwise the
                // name is the MD5 of the account, so the first avatar gets a name derived from the
                // account. Either way the name ends in ".png".
                if (!TextUtils.isEmpty(userInfo.avatarUrl)) {
                    fileName = UniqueKeyUtil.generateRandomUUID() + fileType;
                } else {
                    fileName = UniqueKeyUtil.generateMD5(userInfo.userAccount) + fileType;
                }
                // The local path is kept in avatarPath so a successful upload can record it on the
                // user.
                avatarPath = Configuration.getPortraitDirectoryPath() + fileName;
                ImageUtil.saveAvatarToLocalPath(photo, avatarPath);
                uploadAvatar(avatarPath);
                if (avatarMenu != null && avatarMenu.isShowing()) {
                    avatarMenu.dismiss();
                    avatarMenu = null;
                }
                break;
            case CAMERA_WITH_DATA:// 拍照图片裁剪
                // The camera wrote to the same root path built from IMAGE_FILE_NAME, and that file
                // is handed to the crop screen.
                if (DeviceUtil.hasSDCard()) {
                    File tempFile = new File(Environment.getExternalStorageDirectory() + "/" + IMAGE_FILE_NAME);
                    startCropActivity(Uri.fromFile(tempFile));
                } else {
                    Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
                }
                break;
            case PHOTOGRAPH_WITH_DATA:// 图库图片进行裁剪
                Bitmap bmap = data.getParcelableExtra("data");
                // If the picker returned a bitmap, its data Uri is cropped directly. Otherwise the
                // Uri is resolved to a file path through the media store.
                if (bmap != null) {
                    startCropActivity(data.getData());
                } else {
                    Uri originalUri = data.getData();
                    ContentResolver cr = getContentResolver();
                    LogUtil.d(TAG, "onActivityResult-> uri = %s", originalUri);
                    Cursor cursor = cr.query(originalUri, new String[]{MediaStore.Images.ImageColumns.DATA,
                            MediaStore.Images.ImageColumns.DISPLAY_NAME,
                            MediaStore.Images.ImageColumns.SIZE}, null, null, null);
                    // The cursor is closed on every path: in finally when it has a row, in the
                    // else branch when it is empty.
                    if (cursor != null && cursor.moveToFirst()) {
                        try {
                            // Column 0 is DATA because DATA is listed first in the projection.
                            String path = cursor.getString(0);
                            File file = new File(path);
                            startCropActivity(Uri.fromFile(file));
                        } catch (Exception e) {
                            LogUtil.e(TAG, "onActivityResult->exception", e);
                        } finally {
                            cursor.close();
                        }
                    } else if (cursor != null) {
                        cursor.close();
                    }

                }
                break;
            case ACCESS_TYPE_FOR_DATA:
                Bundle b = data.getExtras();
                // true is the default when the extra is absent, matching the initial value of
                // callMyPhone.
                callMyPhone = b.getBoolean("access_type", true);
                accessTypeTV.setText(getString(callMyPhone ? R.string.common_call_out_title : R.string.common_call_in_title));
                break;
            case CONF_ALERT_FOR_DATA:
                if (null != data) {
                    int time = data.getIntExtra("extra_data", -1);
                    // The -1 default marks a result without the extra, which leaves the current
                    // time unchanged.
                    if (time != -1) {
                        setConfAlertTime(time);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        LogUtil.d(TAG, "onBackPressed");
        // getParent is non-null when this activity is embedded in another one. Back is then
        // handled by the parent rather than finishing this screen alone.
        if (getParent() != null) {
            getParent().onBackPressed();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Sends one switch change to the server. A progress dialog shows while the request runs. Code
     * 0 stores the new state locally, 170 flips the switch back and shows the network-error text,
     * and any other code shows the generic failure text.
     */
    public class NotifyTask extends AsyncTask<Boolean, Void, Integer> {
        public static final int TYPE_UPDATE_LOGIN_NOTIFY = 1;
        public static final int TYPE_UPDATE_PC_LOGIN = 2;
        private int type;
        private boolean state;
        Dialog progressDialog;

        public NotifyTask(int type) {
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = PromptUtil.showProgressMessage(getString(R.string.common_sending_msg), activityContext, null);
        }

        @Override
        protected Integer doInBackground(Boolean... params) {
            // 101 is returned when no parameter is passed or the type matches neither constant,
            // and 171 when the client returns null. Both reach the default branch of
            // handleNotifyResult.
            int retCode = 101;
            if (params != null && params.length > 0) {
                if (type == TYPE_UPDATE_LOGIN_NOTIFY) {
                    // The requested state is kept so the post step can store it or flip the switch
                    // back.
                    state = params[0];
                    ReturnMessage returnMessage = UCClient.getInstance().updateLoginNotify(params[0]);
                    if (returnMessage != null) {
                        retCode = returnMessage.errorCode;
                    } else {
                        retCode = 171;
                    }
                } else if (type == TYPE_UPDATE_PC_LOGIN) {
                    state = params[0];
                    ReturnMessage returnMessage = UCClient.getInstance().updatePCNotify(params[0]);
                    if (returnMessage != null) {
                        retCode = returnMessage.errorCode;
                    } else {
                        retCode = 171;
                    }
                }
            }
            return retCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            handleNotifyResult(result);
        }

        protected void handleNotifyResult(Integer result) {
            super.onPostExecute(result);
            // isDestroyed exists only from API 17, hence the version guard. Before API 17, only
            // isFinishing is checked.
            if (SettingsActivity.this.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && SettingsActivity.this.isDestroyed())) {
                // 如果Activity已经被销毁，则不再处理
                return;
            }

            if (null != progressDialog && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (activityContext == null) {
                LogUtil.w(TAG, "onPostExecute -> Activity has been destroyed!");
                return;
            }

            switch (result) {
                case 0:
                    if (type == TYPE_UPDATE_LOGIN_NOTIFY) {
                        // Stored as "1" or "0", the same format DataLoadTask compares against "1".
                        AppFactory.getSettingDAO().setValue("login_notify", state ? "1" : "0");
                    } else if (type == TYPE_UPDATE_PC_LOGIN) {
                        // Stored as an Integer 1 or 0, which the instanceof Integer checks in
                        // initData and the receiver expect.
                        Object pcNotify = state ? 1 : 0;
                        MyApplication.getInstance().pushToCache("dnpush_pconline", pcNotify);
                    }
                    break;
                case 170:
                    if (type == TYPE_UPDATE_LOGIN_NOTIFY) {
                        // Flips the switch back through the listener-free setter, so the revert
                        // does not send another request.
                        setLoginNotifyResult(!state);
                    } else if (type == TYPE_UPDATE_PC_LOGIN) {
                        setPCNotifyResult(!state);
                    }
                    PromptUtil.showToastMessage(getString(R.string.common_network_error_msg), false);
                    break;
                default:
                    PromptUtil.showToastMessage(getString(R.string.common_failure), false);
                    break;
            }
        }
    }

    /**
     * Reads the stored access type and login-notify flag off the main thread and applies them to
     * the UI. The result array holds the access type at index 0 and the login flag at index 1.
     */
    public class DataLoadTask extends AsyncTask<Void, Void, boolean[]> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected boolean[] doInBackground(Void... params) {
            return loadSettings(params);
        }

        protected boolean[] loadSettings(Void... params) {
            // Only the string "1" counts as on. Any other value, including a missing one, counts
            // as off.
            boolean loginNotify = "1".equals(AppFactory.getDBDao(SettingsDAO.class).getNumValue("login_notify"));
            boolean accessType = AppFactory.getDBDao(SettingsDAO.class).getAccessTypeValue("access_type");
            return new boolean[]{accessType, loginNotify};
        }

        @Override
        protected void onPostExecute(boolean[] result) {
            applySettings(result);
        }

        protected void applySettings(boolean[] result) {
            if (activityContext == null) {
                LogUtil.w(TAG, "onPostExecute -> Activity has been destroyed!");
                return;
            }
            // A later SyncSettingsTask result can overwrite these values with the server's copy.
            callMyPhone = result[0];
            accessTypeTV.setText(callMyPhone ? getString(R.string.common_call_out_title) : getString(R.string.common_call_in_title));
            setLoginNotifyResult(result[1]);
        }
    }

    /**
     * Fetches settings from the server. On error code 0 the body is read as ContentValues, and
     * only the keys present update the access type, alert time and login switch.
     */
    public class SyncSettingsTask extends AsyncTask<Void, Void, ReturnMessage> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ReturnMessage doInBackground(Void... params) {
            return syncSettings(params);
        }

        protected ReturnMessage syncSettings(Void... params) {
            ReturnMessage retMsg = new ReturnMessage();
            // A task cancelled before the request returns null here without contacting the server.
            if (isCancelled()) {
                return null;
            }
            return AppFactory.getSettingsMgr().syncSettingInfo();
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            applySyncResult(result);
        }

        protected void applySyncResult(ReturnMessage result) {
            super.onPostExecute(result);
            if (SettingsActivity.this.activityContext == null) {
                LogUtil.w(TAG, "onPostExecute -> Activity has been destroyed!");
                return;
            }

            if (SettingsActivity.this.pDialog != null && SettingsActivity.this.pDialog.isShowing()) {
                SettingsActivity.this.pDialog.dismiss();
            }
            SettingsActivity.this.pDialog = null;
            if (result.errorCode == 0) {
                ContentValues values = (ContentValues) result.body;
                if (values.containsKey("access_type")) {
                    Integer accessType = values.getAsInteger("access_type");
                    if (accessType != null) {
                        // Server value 0 maps to call-out (true). Every other value maps to
                        // call-in (false).
                        callMyPhone = accessType == 0 ? true : false;
                        accessTypeTV.setText(callMyPhone ? getString(R.string.common_call_out_title) : getString(R.string.common_call_in_title));
                    }
                }
                if (values.containsKey("alert_interval_time")) {
                    // The interval goes through setConfAlertTime, so an unknown value still shows
                    // the second label.
                    int time = values.getAsInteger("alert_interval_time");
                    setConfAlertTime(time);
                }
                // A login_notify of 1 turns the switch on. Any other number turns it off.
                boolean loginNotify = values.getAsInteger("login_notify") == 1;
                setLoginNotifyResult(loginNotify);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            LogUtil.i(TAG, "cancel SyncSetting task success!");
            // Dismisses whatever dialog is currently shared in pDialog.
            if (pDialog != null) {
                pDialog.dismiss();
            }
        }
    }

    /**
     * Detaches the listener around setChecked, so syncing the switch from stored or server data
     * does not start a NotifyTask.
     */
    private void setLoginNotifyResult(boolean result) {
        loginNotify_SC.setOnCheckedChangeListener(null);
        loginNotify_SC.setChecked(result);
        loginNotify_SC.setOnCheckedChangeListener(this);
    }

    /**
     * Same pattern as setLoginNotifyResult, for the PC-login switch.
     */
    private void setPCNotifyResult(boolean result) {
        pcNotity_SC.setOnCheckedChangeListener(null);
        pcNotity_SC.setChecked(result);
        pcNotity_SC.setOnCheckedChangeListener(this);
    }

    /**
     * 头像裁剪
     *
     * @param data 裁剪内容
     */
    protected void startCropActivity(Uri data) {
        // Requests a 1:1 crop scaled to 128 by 128. With return-data true, the bitmap comes back
        // in the "data" extra that the PHOTO_PICKED_WITH_DATA branch reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 128);
        intent.putExtra("outputY", 128);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);

    }

    /**
     * Runs after the file upload finishes. It sends the uploaded file's URL to the user manager
     * and, on success, updates the avatar view and the cached login user.
     */
    class HeadPortraitTask extends AsyncTask<String, Void, Integer> {
        private String uploadUrl;

        public HeadPortraitTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cancelling this dialog cancels the task and shows a toast. onCancelled then
            // dismisses pDialog.
            pDialog = PromptUtil.showProgressMessage(activityContext.getString(R.string.common_waiting_msg), activityContext, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    HeadPortraitTask.this.cancel(true);
                    PromptUtil.showToastMessage(activityContext.getString(R.string.setting_cancel_update_avatar_task), activityContext, false);
                }
            });
        }

        @Override
        protected Integer doInBackground(String... params) {
            return uploadHeadPortrait(params);
        }

        protected Integer uploadHeadPortrait(String... params) {
            if (isCancelled()) {
                return null;
            }
            // 171 is returned when the manager returns null, and 101 when no URL is passed. Both
            // fall to the default branch that shows the timeout text.
            int retCode = 171;
            ReturnMessage retMsg = new ReturnMessage();
            if (params != null && params.length >= 1) {
                // The URL is kept on the task because handleUploadResult shows it and stores it on
                // success.
                uploadUrl = params[0];

                retMsg = AppFactory.getUserMgr().updateHeadPortrait(uploadUrl);
                if (retMsg != null) {
                    retCode = retMsg.errorCode;
                }
            } else {
                retCode = 101;
            }

            return retCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            handleUploadResult(result);
        }

        protected void handleUploadResult(Integer result) {
            super.onPostExecute(result);
            if (activityContext == null) {
                LogUtil.w(TAG, "onPostExecute -> Activity has been destroyed!");
                return;
            }

            if (null != pDialog && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            pDialog = null;

            switch (result) {
                case 0:
                    // On success, the avatar view switches to the uploaded URL. The login user
                    // gets both the local path and the URL, and is stored back in the contact
                    // cache under its id.
                    PromptUtil.showProgressResult(activityContext, getString(R.string.setting_upload_avatar_success), 0, null);
                    AvatarUtil.setContacterAvatar(userAvatarIV, null, uploadUrl);
                    UserInfo user = MyApplication.getInstance().getLoginUser();
                    user.avatarLocalPath = avatarPath;
                    user.avatarUrl = uploadUrl;
                    ContacterMgr.getInstance().cacheContacterByUserId(user.userID, user);
                    break;
                // 10151 and 170 each show their own message. Any other code, including 101 and
                // 171, shows the timeout text with code -1.
                case 10151:
                    PromptUtil.showProgressResult(activityContext, activityContext.getString(R.string.common_param_error_msg), 10151, null);
                    break;
                case 170:
                    PromptUtil.showProgressResult(activityContext, activityContext.getString(R.string.common_network_error_msg), 170, null);
                    break;
                default:
                    PromptUtil.showProgressResult(activityContext, activityContext.getString(R.string.login_network_timeout_msg), -1, null);
                    break;
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            LogUtil.i(TAG, "cancel UCCserver task success!");
            if (null != pDialog) {
                pDialog.dismiss();
            }
        }
    }

    /**
     * 上传图片，修改头像
     *
     * @param filePath
     */
    public void uploadAvatar(final String filePath) {
        // 上传文件到云存储
        long taskId = Math.round(Math.random() * 1000);
        // taskId is Math.random() times 1000, rounded, so 0 to 1000 (for example 0.4567 gives
        // 457). The id used for cancelling is the one fsUpload returns, not this one. The scene id
        // is a fixed value.
        int sceneId = 81;
        // Status 0 with progress at 100 or more means the upload is done. Status 0 below 100 does
        // nothing. Status 1 with progress 33 shows the network-error result, and every other
        // combination shows the generic failure.
        FileTransportFS.FSUploadCallBack fsUploadCallBack = new FileTransportFS.FSUploadCallBack() {
            @Override
            public void callBack(long taskId, String localFilePath, String createTime, int status, int progress, final String downURL, String fileExtInfo) {
                if (status == 0) {
                    if (progress >= 100) {
                        LogUtil.d(TAG, "callBack->downURL = %s", downURL);
                        // This dialog is closed before HeadPortraitTask opens its own in
                        // onPreExecute, so the two never overlap.
                        if (null != pDialog && pDialog.isShowing()) {
                            pDialog.dismiss();
                            pDialog = null;
                        }
                        // Caches the local file under the download URL, so the avatar can be shown
                        // from that URL without fetching it again.
                        ImageUtil.addImageToCache(downURL, filePath);
                        TimerUtil.execute(new Runnable() {
                            @Override
                            public void run() {
                                new HeadPortraitTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, downURL);
                            }
                        });
                    }
                } else if (status == 1 && progress == 33) {
                    TimerUtil.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (null != pDialog && pDialog.isShowing()) {
                                pDialog.dismiss();
                                pDialog = null;
                            }
                            PromptUtil.showProgressResult(activityContext, activityContext.getString(R.string.common_network_error_msg), 33, null);
                        }
                    });
                } else {
                    TimerUtil.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (null != pDialog && pDialog.isShowing()) {
                                pDialog.dismiss();
                                pDialog = null;
                            }
                            PromptUtil.showProgressResult(activityContext, getString(R.string.common_failure), -1, null);
                        }
                    });
                }
            }
        };
        // The progress dialog opens only after fsUpload reports success. Its body holds the task
        // id that cancelling the dialog passes to cancelFSUploadByTaskId.
        ReturnMessage returnMessage = FileTransportManager.instance().fsUpload(filePath, taskId, sceneId, fsUploadCallBack);
        if (returnMessage.isSuccessFul()) {
            final long resTaskId = (Long) returnMessage.body;
            pDialog = PromptUtil.showProgressMessage(activityContext.getString(R.string.common_waiting_msg), activityContext, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    LogUtil.i(TAG, "[FS] cancel this fsupload avatar task");
                    FileTransportManager.instance().cancelFSUploadByTaskId(resTaskId);
                    PromptUtil.showToastMessage(activityContext.getString(R.string.setting_cancel_update_avatar_task), activityContext, false);
                }
            });
        } else {
            // A failed start shows the failure result at once, and no dialog or callback flow
            // follows.
            PromptUtil.showProgressResult(activityContext, getString(R.string.common_failure), -1, null);
        }
    }

    private void handleResult(ReturnMessage rm) {
        // Codes -1, 0 and 155 each show their own toast. Any other code shows nothing.
        switch (rm.errorCode) {
            case -1:
                PromptUtil.showToastMessage(getString(R.string.setting_base_msg_logging_failure), this, true);
                break;
            case 0:
                PromptUtil.showToastMessage(getString(R.string.setting_base_msg_logging_success), this, true);
                break;
            case 155:
                PromptUtil.showToastMessage(getString(R.string.setting_base_db_locked), this, true);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isEnableSildingFinishLayout() {
        return true;
    }

    @Override
    public boolean isSetStatusBarTranslucent() {
        return false;
    }

    private void showClearMenu() {
        // A new menu is built on each call. The item click is delivered to onClick, where the
        // common_menu_btn1 branch dismisses the menu and clears chat messages.
        clearCacheMenu = new MsgPopupMenu(this);
        clearCacheMenu.setCancelMenuVisibility(true);
        clearCacheMenu.setTitle(getString(R.string.setting_clear_msg_title));
        clearCacheMenu.setMenu1(getString(R.string.setting_clear_menu1), this);
        clearCacheMenu.show();
    }

    private void registerReceiver() {
        // The user id is captured once, so card updates for any other contacter are ignored for
        // the life of this receiver.
        final int userId = MyApplication.getInstance().getAppUserId();
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.sellelor.uc.action.cardUpdate".equals(intent.getAction())) {
                    LogUtil.i(TAG, "onReceive->receive cardUpdate broadcast, action = %s", intent.getAction());
                    // The contacter id is parsed from the last path segment of the intent's data
                    // Uri. A broadcast without a contacter extra is logged and dropped.
                    int contacterId = (int) ContentUris.parseId(intent.getData());
                    Contacter contacter = intent.getParcelableExtra("extra_contacter");
                    if (contacter == null) {
                        LogUtil.w(TAG, "onRecevie->invalid param contacter null: %d", contacterId);
                        return;
                    }

                    if (contacterId == userId) {
                        AvatarUtil.setContacterAvatar(userAvatarIV, null, contacter.avatarUrl);
                    }
                } else if ("com.sellelor.uc.action.confAlertTime".equals(intent.getAction())) {
                    // A broadcast without the extra shows the entry for 300, or the second label
                    // if 300 is not in the value array.
                    setConfAlertTime(intent.getIntExtra("extra_data", 300));
                } else if ("com.sellelor.uc.action.dn_push_pc_online_notify".equals(intent.getAction())) {
                    Object pcNotify = MyApplication.getInstance().pullFromCache("dnpush_pconline");
                    if (pcNotify instanceof Integer) {
                        setPCNotifyResult((Integer) pcNotify == 1);
                    }
                } else if ("com.sellelor.uc.action.upgrade".equals(intent.getAction())) {
                    showNewVersionDot();
                }
            }
        };

        // The same receiver is registered twice: once for card updates on this user's contacter
        // URI, and once for the three actions in the filter below.
        BroadcastUtil.registerCardUpdateReceiver(activityContext, receiver, "gnet://com.sellelor.uc/contacter/" + userId);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.confAlertTime");
        filter.addAction("com.sellelor.uc.action.dn_push_pc_online_notify");
        filter.addAction("com.sellelor.uc.action.upgrade");
        BroadcastUtil.registerReceiver(receiver, filter);
    }

    private void showQuitMenu() {
        // The menu's second item is wired to this activity. Its click reaches onClick through the
        // common_menu_btn2 branch, which checks the call state and logs out.
        quitMenu = new MsgPopupMenu(this);
        quitMenu.setCancelMenuVisibility(true);
        quitMenu.setTitle(getString(R.string.setting_quit_title));

        quitMenu.setMenu2(getString(R.string.setting_quit_menu1), this);
        quitMenu.show();
    }
}
