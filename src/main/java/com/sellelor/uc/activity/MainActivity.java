/*
 * Runs the app's tabbed home screen. onCreate builds a TabHost of seven tabs, each wrapping an
 * Intent for a child activity, and hides tab areas the logged-in user's config does not allow. It
 * then handles one launch request that earlier code left in the application's global params: a
 * calendar event, a mobile scheme link or a system share. Those keys are removed once handled.
 * onCreate also registers broadcast receivers, a calendar content observer, a self-rescheduling
 * static Handler and a user-status listener, and onDestroy releases them. Unread counts and
 * conference lookups run in the inner ExecuteTask on a shared thread pool, and their results are
 * applied on the UI thread.
 */
package com.sellelor.uc.activity;

import android.Manifest;
import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.appcenter.AppListActivity;
import com.sellelor.uc.activity.call.PhoneCallRecordActivity;
import com.sellelor.uc.activity.chat.task.CheckRoomManagerRoleTask;
import com.sellelor.uc.activity.conf.CalendarObserver;
import com.sellelor.uc.activity.conf.ConferenceCalendarActivity;
import com.sellelor.uc.activity.conf.VideoRoomActivity;
import com.sellelor.uc.activity.contact.AddressBookActivity;
import com.sellelor.uc.activity.contact.PhoneBookActivity;
import com.sellelor.uc.activity.login.LoginActivity;
import com.sellelor.uc.activity.msgmgr.MsgHolder;
import com.sellelor.uc.activity.msgmgr.SessionListActivity;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.activity.select.SelectFromSystemLinkShare;
import com.sellelor.uc.activity.select.SelectFromSystemShare;
import com.sellelor.uc.activity.settings.MeActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.PreferenceMgr;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.state.UserStatusManager;
import com.sellelor.uc.base.util.AnimationUtil;
import com.sellelor.uc.base.util.AppShortCutUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.CalendarUtil;
import com.sellelor.uc.base.util.ImageUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.base.util.NotificationUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.UCPermission;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.base.widget.CircleImageView;
import com.sellelor.uc.base.widget.ReloginAlertActivity;
import com.sellelor.uc.base.widget.TripAlertActivity;
import com.sellelor.uc.biz.conf.ConfCalendarMgr;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.JoinConfUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.CustomTag;
import com.sellelor.uc.biz.contact.Department;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.biz.settings.SyncSettingsTask;
import com.sellelor.uc.biz.settings.SystemInit;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.mq.UCACClient;
import com.sellelor.uc.receiver.NetStateChangedReceiver;
import com.sellelor.uc.service.NotifyService;
import com.sellelor.uc.thrift.LinkShareContent;
import com.sellelor.uc.thrift.PresenceType;
import com.google.zxing.CaptureActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the deprecated TabActivity, so each tab hosts a child activity through the local
 * activity manager; the annotation silences the deprecation warnings. The class listens to its own
 * button clicks and to status changes pushed by UserStatusManager.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity implements View.OnClickListener, UserStatusManager.OnUserStatusChangeListener {
    /**
     * Tag strings naming each TabHost tab. setCurrentMenuByTag compares tags with ==, so callers
     * must pass these same constant references rather than equal strings built elsewhere.
     */
    private static final String MSG_TABTAG = "msg_tab";
    private static final String CONF_TABTAG = "conf_tab";
    private static final String VIDEO_ROOMM_TABTAG = "video_roomm_tab";
    private static final String SCAN_TABTAG = "scan_tab";
    private static final String ADDR_TABTAG = "addr_tab";
    private static final String PBX_TABTAG = "pbx_tab";
    private static final String OA_TABTAG = "oa_tab";
    private static final String YUNPAN_TABTAG = "yunpan_tab";
    /**
     * Delay between calendar account sync rounds: 10 * 60 * 1000 = 600000 ms, ten minutes.
     */
    private static final long AUTO_SYNC_INTERVAL = 10 * 60 * 1000;
    /**
     * Message code for the static handler. onDestroy removes pending messages by this code.
     */
    public static final int TRIGGER_EXCHANGE_ACCOUNT_SYNC = 0x1008;
    /**
     * This order must match the button order in setCurrentTabChecked (index 0 message, 1 address
     * book, 2 PBX, 3 OA, 4 conference, 5 video room, 6 scan). The index found for a tag picks
     * which button gets checked, while the TabHost itself is switched by tag.
     */
    private final String[] menuTags = {MSG_TABTAG, ADDR_TABTAG, PBX_TABTAG, OA_TABTAG, CONF_TABTAG, VIDEO_ROOMM_TABTAG, SCAN_TABTAG};
    private RadioButton msgTabBtn;
    private RadioButton addrTabBtn;
    private RadioButton pbxTabBtn;
    private RadioButton scanTagBtn;
    private RadioButton oaTabBtn;
    private RadioButton confTagBtn;
    private RadioButton videoroommTagBtn;
    private CircleImageView userImage;
    private View bottomPanel;
    private TextView msgTabNumTV;
    private TextView oaTabNumTV;
    private ImageView ivNewVersion;
    private BroadcastReceiver receiver;
    private BroadcastReceiver statusReconectReceiver;
    private NetStateChangedReceiver netReceiver;
    private TabHost tabHost;

    /**
     * Content intents for the tabs, built once in initIntents. setDataForIntent may later add
     * extras to the message, address book and OA ones.
     */
    private Intent msgIntent;
    private Intent addrIntent;
    private Intent pbxIntent;
    private Intent oaIntent;
    private Intent confIntent;
    private Intent videoroommIntent;
    private Intent scanIntent;
    /**
     * Set only when the calendar permissions are granted, so onDestroy checks it for null before
     * unregistering.
     */
    private CalendarObserver calendarObserver;

    /**
     * Static app-center badge total written by addAppcenterNumber: the sum of positive per-app
     * counts, or -1 when none is positive but at least one app is marked -1.
     */
    public static int total;
    /**
     * Last presence seen for the logged-in user. onReceive compares incoming statuses against it
     * so that a repeated status is not applied again.
     */
    private PresenceType myStatus;
    /**
     * Set to this in onCreate and used as the Context inside anonymous listeners and receivers,
     * where this would mean the inner object.
     */
    private MainActivity instance;
    /**
     * Decided in initView from the user config and the video_room_remind preference, then read
     * once at the end of onCreate to click a tab.
     */
    private int showVideoRoomRemind; // 1-toOA, 2-toVideoRoom, 0-nothing

    // 定时检查日历账号绑定状态并触发系统账号同步
    public static Handler handler = new Handler() {
        // Only TRIGGER_EXCHANGE_ACCOUNT_SYNC is acted on. Each handled message posts the next one
        // with the ten-minute delay, so one message keeps the loop alive until onDestroy removes
        // it. The handler is static and also given to CalendarObserver, so it outlives any single
        // activity instance.
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TRIGGER_EXCHANGE_ACCOUNT_SYNC) {
                LogUtil.i("MainActivity", "TRIGGER_EXCHANGE_ACCOUNT_SYNC");
                //1、先判断是否需要重新绑定账号
                CalendarUtil.checkBindStateFromServer();

                //2、再触发系统账号同步
                CalendarUtil.triggleSystemAccountSync();

                handler.sendEmptyMessageDelayed(TRIGGER_EXCHANGE_ACCOUNT_SYNC, AUTO_SYNC_INTERVAL);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.main);

        instance = this;
        // Adds this activity to the application's activity list, which finishActivitys acts on
        // when logging out; onDestroy removes it again.
        MyApplication.getInstance().addActivity(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // The order matters. initView finds the radio buttons and sets showVideoRoomRemind,
        // loadIntent then fills the TabHost, and the launch routing below clicks buttons that must
        // already exist and be wired.
        initView();
        loadIntent();
        initStatusChange();

        registerNetStateChangeReceiver();
        registerReceiver();
        // Requests the calendar, phone and SMS permissions together. RxPermissions' request emits
        // one combined Boolean, which is true only when every listed permission is granted.
        new RxPermissions(this).request(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_SMS,
                Manifest.permission.READ_PHONE_STATE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if (granted) {
                    // Watches calendar events, including descendant URIs, through an observer that
                    // shares the static handler. The ten-minute sync loop is started only on this
                    // granted path.
                    getContentResolver().registerContentObserver(CalendarContract.Events.CONTENT_URI, true, calendarObserver = new CalendarObserver(handler));
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(TRIGGER_EXCHANGE_ACCOUNT_SYNC, AUTO_SYNC_INTERVAL);
                    }
                } else {
                    LogUtil.w("MainActivity", "registerReceiver -> showDeniedToast(UCPermission.REQ_CODE.CALENDAR)");
                    // The argument 1 selects the calendar case, as the log line above states.
                    UCPermission.showDeniedToast(1);
                }
            }
        });

        // Exactly one launch route runs, checked in this order: calendar event, mobile scheme
        // link, system share, plain start. Only the share and plain routes select the message tab
        // first; the other two open their own screens.
        if (isLaunchFromCalendar()) {
            startActivity(new Intent(this,ConferenceCalendarActivity.class));
            attempEnterConference();
        } else if (isLaunchFromUCMobile()) {
            handleUCmobileScheme();
        } else if (isLaunchFromSystemShare()) {
            showFirstTab();
            attempSystemShare();
        } else {
            showFirstTab();
        }

        // Runs on every create. A failed start is only logged, so the home screen still opens.
        startService();

        LogUtil.i("MainActivity", "onCreate");

        // Applies the choice made in initView: 1 opens the app-center tab and 2 opens the video
        // room tab. performClick goes through onClick, so the buttons are checked as if the user
        // had tapped them.
        if (showVideoRoomRemind == 1) {
            oaTabBtn.performClick();
        } else if (showVideoRoomRemind == 2) {
            videoroommTagBtn.performClick();
        }
        // Any nonzero value sets the preference, so isRemind is true in initView on later creates
        // and no tab is auto-selected again.
        if (showVideoRoomRemind != 0) {
            // 提示只显示一次
            PreferenceMgr.getInstance().setBooleanConfigValue("video_room_remind", true);
        }
    }

    /**
     * Starts NotifyService. The try keeps a rejected service start from aborting onCreate.
     */
    private void startService() {
        try {
            startService(new Intent(this, NotifyService.class));
        } catch (Exception e) {
            LogUtil.w("MainActivity", "startService -> failed, exception :", e);
        }
    }

    /**
     * Clicks the message button instead of setting the tab directly, so the button check state and
     * the tab switch happen together in onClick.
     */
    private void showFirstTab() {
        msgTabBtn.performClick();
    }

    /**
     * Registers for status changes and subscribes to the current user's own status. userId is
     * captured once, so after a reconnect the receiver clears the status cache and resubscribes
     * the same id, then reruns settings sync and the room-manager role check on the shared pool.
     */
    private void initStatusChange() {
        UserStatusManager.getInstance().registerUserStatusChangedListener(this);
        final int userId = MyApplication.getInstance().getAppUserId();
        UserStatusManager.getInstance().subscribeUserStatus(new int[] { userId });

        statusReconectReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.sellelor.uc.action.ucasReconnect".equalsIgnoreCase(intent.getAction())) {
                    UserStatusManager.getInstance().clearCache();
                    UserStatusManager.getInstance().subscribeUserStatus(new int[] { userId });//重连也要注册一下
                    new SyncSettingsTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
                    new CheckRoomManagerRoleTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.ucasReconnect");
        BroadcastUtil.registerReceiver(statusReconectReceiver, filter);
    }

    /**
     * Reads the saved launch URI and acts on its goto query parameter. contactsync opens the phone
     * book or offers to log in again; conferenceInfo joins a conference. Any other value does
     * nothing. Both launch keys are removed at the end on every path, so the link is handled once.
     */
    private void handleUCmobileScheme() {
        String uri = MyApplication.getInstance().getGlobalParams().getAsString("global_ucmobile_launch_uri");
        if (!TextUtils.isEmpty(uri)) {
            Uri mUri = Uri.parse(uri);
            String goTo = mUri.getQueryParameter("goto");
            if ("contactsync".equals(goTo)) {
                String userid = mUri.getQueryParameter("userid");
                // Null when the parameter is missing or not an int. The null case goes to the log
                // below instead of throwing.
                Integer parsedUserId = TextUtils.isEmpty(userid) ? null : parseIntParam(userid);
                if (parsedUserId != null) {
                    int userId = parsedUserId;
                    // When the link's user is the logged-in user, the phone book opens with
                    // extra_flag set. Otherwise a dialog shows both accounts and offers to log
                    // out.
                    if (userId == MyApplication.getInstance().getAppUserId()) {
                        //UC移动端同步核心应用时，如果登陆UC的号与同步联系人的号是同一个号，则直接显示通讯录
                        Intent intent = new Intent(this, PhoneBookActivity.class);
                        intent.putExtra("extra_flag", true);
                        startActivity(intent);
                    } else {
                        //UC移动端同步核心应用时，如果登陆的UC号与同步联系人的号是不同的，则提示用户并终止跳转
                        String useraccount = mUri.getQueryParameter("useraccount");
                        UserInfo user = MyApplication.getInstance().getLoginUser();
                        // A missing useraccount parameter becomes an empty string, so the
                        // formatted message never contains the text null.
                        PromptUtil.showCustomAlertMessage(getString(R.string.uc_phone_sync_not_same_account), getString(R.string.uc_phone_relogin_msg, user.userAccount, useraccount == null ? "" : useraccount), getString(R.string.uc_phone_relogin), getString(R.string.uc_phone_wait), R.color.soft_blue, R.color.soft_blue, this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                //注销 转去登录 不初始化
                                MyApplication.getInstance().finishActivitys(true);
                                // Logging out finishes the tracked activities, opens login with
                                // CLEAR_TOP, finishes this activity and clears the global status
                                // cache.
                                Intent intent = new Intent(instance, LoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                                UserStatusManager.getInstance().clearCache();//释放全局
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //等等
                                dialog.dismiss();
                            }
                        }, true);
                    }
                } else {
                    LogUtil.e("MainActivity", "handleUCmobileScheme-> userid is null");
                }
            } else if ("conferenceInfo".equals(goTo)) {
                String conferenceId = mUri.getQueryParameter("conferenceId");
                String PCode = mUri.getQueryParameter("pcode");
                String uName = mUri.getQueryParameter("uname");
                String email = mUri.getQueryParameter("wemail");
                String userId = mUri.getQueryParameter("wuserId");
                // wuserId defaults to 0 when it is absent or not numeric. It is used only on the
                // logged-out path.
                int wUserId = 0;
                if (!StringUtil.isEmpty(userId)) {
                    Integer parsedWUserId = parseIntParam(userId);
                    wUserId = parsedWUserId != null ? parsedWUserId : 0;
                }
                // conferenceId is required. A missing or non-numeric value is logged and no
                // conference is joined.
                Integer parsedCid = parseIntParam(conferenceId);
                if (parsedCid == null) {
                    LogUtil.e("MainActivity", "handleUCmobileScheme-> conferenceId is invalid");
                } else {
                    int cid = parsedCid;
                    //已经存在两端账号登陆的情况
                    UserInfo user = MyApplication.getInstance().getLoginUser();
                    // With a logged-in user, the join uses that user's id and real name, plus the
                    // email from the tag_u_email custom tag or an empty string. Without one, the
                    // join uses the link's own uname, wuserId and wemail, and only when uname is
                    // present.
                    if (user != null) {
                        CustomTag customTag = null;
                        if (user.detail != null) {
                            customTag = user.detail.getCustomTag("tag_u_email");
                        }
                        String userEmail = customTag != null ? customTag.tagValue : "";
                        JoinConfUtil.joinConfFromInnerLib(this, cid, user.userID, user.realName, 0, PCode, "", false, userEmail, null);
                    } else {
                        //退出状态
                        try {
                            if (!TextUtils.isEmpty(uName)) {
                                // URLDecoder turns '+' into a space and %XX escapes into UTF-8
                                // characters; for example, Ann%20Lee becomes Ann Lee.
                                JoinConfUtil.joinConfFromInnerLib(this, cid, wUserId, URLDecoder.decode(uName, "utf-8"), 0, PCode, "", false, email, null);
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            LogUtil.e("MainActivity", e.getMessage());
                        }
                    }
                }
            }
        }
        MyApplication.getInstance().getGlobalParams().remove("global_ucmobile_launch");
        MyApplication.getInstance().getGlobalParams().remove("global_ucmobile_launch_uri");
    }

    /**
     * Parses a decimal int after trimming surrounding spaces. Returns null for null, empty or
     * non-numeric text and for values outside int range. For example, ' 42 ' gives 42 and '4x'
     * gives null.
     */
    private static Integer parseIntParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Integer.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Handles content shared from another app. A text or image share that carries a URL becomes a
     * link share with title, URL, description and, when one can be read, a Base64 thumbnail, and
     * the contact picker opens with it. Every other case goes to isShareDocument.
     */
    private void attempSystemShare() {
        String type = MyApplication.getInstance().getGlobalParams().getAsString("global_system_share_type");
        Log.i("MainActivity", "UCSDK -> type =  " + type);
        if (type != null && (type.startsWith("text/") || type.startsWith("image/"))) {
            String url = MyApplication.getInstance().getGlobalParams().getAsString("global_system_share_url");
            Log.i("MainActivity", "UCSDK -> url =  " + url);
            String title = MyApplication.getInstance().getGlobalParams().getAsString("global_system_share_title");
            Log.i("MainActivity", "UCSDK -> title =  " + title);
            String text = MyApplication.getInstance().getGlobalParams().getAsString("global_system_share_mark");
            Log.i("MainActivity", "UCSDK -> text =  " + text);

            String imgPath = MyApplication.getInstance().getGlobalParams().getAsString("global_system_share_img");
            Log.i("MainActivity", "UCSDK -> imgPath =  " + imgPath);

            if (url != null) {
                LinkShareContent content = new LinkShareContent();
                content.setLinkTitle(title);
                content.setLinkUrl(url);
                content.setLinkDescription(text);

                if (imgPath != null) {
                    if (imgPath.startsWith("content://") || imgPath.startsWith("file://")) {
                        Uri uri = Uri.parse(imgPath);
                        InputStream inputStream = null;
                        // A failed open or decode is swallowed, and the link is then shared
                        // without a thumbnail.
                        try {
                            inputStream = getContentResolver().openInputStream(uri);
                            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                            if (bitmap != null) {
                                content.setLinkThumb(ImageUtil.convertThumbToBase64Data(bitmap));
                            }
                        } catch (Exception e) {

                        } finally {
                            // Closing in finally releases the stream even when decoding throws.
                            try {
                                if (inputStream != null) {
                                    inputStream.close();
                                }
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        // A plain path is used only if the file exists, and it goes through a
                        // different thumbnail encoder from the URI branch.
                        File file = new File(imgPath);
                        if (file.exists()) {
                            Bitmap bitmap = ImageUtil.getImgThumb(imgPath);
                            if (bitmap != null) {
                                content.setLinkThumb(ImageUtil.convertThumbToBase64DataWithNoCompress(bitmap));
                            }
                        }
                    }
                }
                Intent intent = new Intent(instance, SelectContacterActivity.class);
                intent.putExtra("extra_select_from", new SelectFromSystemLinkShare(content));
                startActivity(intent);

            } else {
                // When the document share does not start, the share keys below are still removed,
                // so the share is not attempted again.
                isShareDocument();
            }

        } else {
            isShareDocument();
        }
        // Reached after every share attempt, which clears every share key so it is not handled
        // twice.
        MyApplication.getInstance().getGlobalParams().remove("global_system_share_launch");
        MyApplication.getInstance().getGlobalParams().remove("global_system_share_file_name");
        MyApplication.getInstance().getGlobalParams().remove("global_system_share_type");
        MyApplication.getInstance().getGlobalParams().remove("global_system_share_title");
        MyApplication.getInstance().getGlobalParams().remove("global_system_share_url");
        MyApplication.getInstance().getGlobalParams().remove("global_system_share_mark");
        MyApplication.getInstance().getGlobalParams().remove("global_system_share_img");

    }

    /**
     * Opens the contact picker for a file share and returns whether it did. If the user's config
     * forbids documents, it shows a toast and returns false. If no file names were saved, it
     * returns false silently. With no user or no config, the permission check is skipped.
     */
    private boolean isShareDocument() {
        UserInfo user = MyApplication.getInstance().getLoginUser();
        if (user != null && user.config != null) {
            boolean canShareDocument = user.config.canUseDocument();
            if (!canShareDocument) {
                Toast.makeText(instance, R.string.share_document_no_perssion, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        String filesPath = MyApplication.getInstance().getGlobalParams().getAsString("global_system_share_file_name");
        Log.w("MainActivity", "UCSDK -> fileName = " + filesPath);
        if (VerifyUtil.isNull(filesPath)) {
            return false;
        }
        // The saved value holds paths joined by commas; for example, a.pdf,b.doc gives a two-entry
        // list.
        List<String> filePaths = Arrays.asList(filesPath.split(","));
        Intent intent = new Intent(instance, SelectContacterActivity.class);
        intent.putExtra("extra_select_from", new SelectFromSystemShare(filePaths));
        startActivity(intent);
        return true;
    }

    /**
     * A key that was never set reads as null and counts as false, as in the two checks below.
     */
    private boolean isLaunchFromSystemShare() {
        Boolean launch = MyApplication.getInstance().getGlobalParams().getAsBoolean("global_system_share_launch");
        if (launch != null) {
            return launch;
        }
        return false;
    }

    private boolean isLaunchFromCalendar() {
        Boolean launchFromCalendar = MyApplication.getInstance().getGlobalParams().getAsBoolean("global_calendar_launch");
        return launchFromCalendar != null && launchFromCalendar;
    }

    private boolean isLaunchFromUCMobile() {
        Boolean launchFromUCMobile = MyApplication.getInstance().getGlobalParams().getAsBoolean("global_ucmobile_launch");
        return launchFromUCMobile != null && launchFromUCMobile;
    }

    /**
     * Runs when the activity is brought forward with a new intent. Calendar and scheme launches
     * return early and skip the tab handling. A share is handled and processing continues.
     * extra_target_tab holds a radio button id, and 0 means no tab switch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        int targetTabId = intent.getIntExtra("extra_target_tab", 0);

        if (isLaunchFromCalendar()) {
            Intent cint = new Intent(this,ConferenceCalendarActivity.class);
            startActivity(cint);

            attempEnterConference();
            return;
        }

        if (isLaunchFromUCMobile()) {
            handleUCmobileScheme();
            return;
        }

        if (isLaunchFromSystemShare()) {
            attempSystemShare();
        }

        // When extra_tabswitch_notify is set and an extra_data bundle is present, the bundle is
        // broadcast on the tab refresh action with a data URI ending in the tab id. It is also
        // stored on that tab's intent.
        Boolean tabSwitchNotify = intent.getBooleanExtra("extra_tabswitch_notify", false);
        Bundle data = intent.getBundleExtra("extra_data");
        if (tabSwitchNotify && (data != null)) {
            String dataStr = "gnet://com.sellelor.uc/tabrefresh/" + targetTabId;
            Intent refreshIntent = new Intent("com.sellelor.uc.action.tabRefresh", Uri.parse(dataStr));
            refreshIntent.putExtras(data);
            BroadcastUtil.sendBroadcast(refreshIntent);

            setDataForIntent(targetTabId, data);
        }

        // Generated resource ids are positive, so any real button id passes this check.
        // showTargetTab handles four of them and logs the rest.
        if (targetTabId > 0) {
            showTargetTab(targetTabId);
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        // Recounts unread messages on every start, because counts can change while another screen
        // is in front.
        updateTotalNewMsgNum();
        SystemInit.tryUpgrade(instance, false);
        super.onStart();
        // Lets other screens hide the avatar and the bottom tab bar for full screen. onStop clears
        // the callback, so it cannot touch these views while the activity is stopped.
        MyApplication.getInstance().setFunScreenDispatch(new MyApplication.FullScreenDispatcher() {
            @Override
            public void fullSreen(boolean isFullSreen) {
                if (isFullSreen) {
                    userImage.setVisibility(View.GONE);
                    bottomPanel.setVisibility(View.GONE);
                } else {
                    userImage.setVisibility(View.VISIBLE);
                    bottomPanel.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Per the log below, a channel state of 0 means not connected. The connection is restarted
        // only when the network is available.
        int ucalibStatus = UCACClient.getChannelState();
        // UCAC状态异常时(异常关闭之后)
        if (NetworkUtil.isNetworkAvailable(instance) && (ucalibStatus == 0)) {
            LogUtil.i("MainActivity", "onResume->ucac not connect, try to connect");
            NotifyService.startUCAC(this);
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        MyApplication.getInstance().setFunScreenDispatch(null);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        LogUtil.i("MainActivity", "onBackPressed->will move task to background");
        // Back never finishes the home screen; it only moves the task to the background. With
        // false, this works only when this activity is the task root, so true is tried next to
        // move the task anyway.
        boolean success = moveTaskToBack(false);
        if (!success) {
            moveTaskToBack(true);
        }

        // Drops every status subscription while the app is in the background.
        UserStatusManager.getInstance().unsuballUserStatus();
    }

    @Override
    public Resources getResources() {
        // Resets the configuration to defaults each time resources are fetched (font scale 1.0
        // among other fields), so a system font size change does not scale this screen.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    /**
     * Builds one intent per tab. The video room tab is marked as the first page and given a
     * one-entry navigation trail: a Department with id -1 and the video room title. The scan tab
     * opens the capture activity with the app center action value.
     */
    private void initIntents() {
        msgIntent = new Intent(this, SessionListActivity.class);
        addrIntent = new Intent(this, AddressBookActivity.class);
        pbxIntent = new Intent(this, PhoneCallRecordActivity.class);
        oaIntent = new Intent(this, AppListActivity.class);
        confIntent = new Intent(this, ConferenceCalendarActivity.class);
        videoroommIntent = new Intent(this, VideoRoomActivity.class);
        videoroommIntent.putExtra("is_first_page", true);
        List<Object> navigations = new ArrayList<Object>(3);
        Department department = new Department();
        department.deptID = -1;
        department.deptName = this.getString(R.string.videoroom_title);
        navigations.add(department);
        // The cast selects putExtra's Serializable overload; ArrayList is Serializable, so the
        // list is stored as is.
        videoroommIntent.putExtra("extra_navigation_entity", (Serializable) navigations);
        scanIntent = new Intent(this, CaptureActivity.class);
        scanIntent.putExtra("capture_action_str", CaptureActivity.CaptureAction.APPCENTER.getValue());
    }

    /**
     * Adds the tabs in menuTags order, each showing its intent's activity. After that, the
     * app-center badge is redrawn from the stored counts.
     */
    private void loadIntent() {
        initIntents();

        tabHost = getTabHost();
        tabHost.addTab(tabHost.newTabSpec(MSG_TABTAG).setIndicator(getString(R.string.home_message_label)).setContent(msgIntent));
        tabHost.addTab(tabHost.newTabSpec(ADDR_TABTAG).setIndicator(getString(R.string.home_addressbook_label)).setContent(addrIntent));
        tabHost.addTab(tabHost.newTabSpec(PBX_TABTAG).setIndicator(getString(R.string.home_pbx_label)).setContent(pbxIntent));
        tabHost.addTab(tabHost.newTabSpec(OA_TABTAG).setIndicator(getString(R.string.home_oa_label)).setContent(oaIntent));
        tabHost.addTab(tabHost.newTabSpec(CONF_TABTAG).setIndicator(getString(R.string.home_conference_label)).setContent(confIntent));
        tabHost.addTab(tabHost.newTabSpec(VIDEO_ROOMM_TABTAG).setIndicator(getString(R.string.videoroom_title)).setContent(videoroommIntent));
        tabHost.addTab(tabHost.newTabSpec(SCAN_TABTAG).setIndicator(getString(R.string.scan_title)).setContent(scanIntent));

        updateAppcenterNumber();
    }

    /**
     * Binds the views, routes every tab button and the avatar to onClick, loads the user's avatar,
     * and then shows or hides tab areas according to the user's config.
     */
    private void initView() {
        msgTabBtn = (RadioButton) findViewById(R.id.home_message_radiobtn);
        addrTabBtn = (RadioButton) findViewById(R.id.home_addressbook_radiobtn);
        pbxTabBtn = (RadioButton) findViewById(R.id.home_pbx_radiobtn);
        oaTabBtn = (RadioButton) findViewById(R.id.home_oa_radiobtn);
        confTagBtn = (RadioButton) findViewById(R.id.home_conf_radiobtn);
        videoroommTagBtn = (RadioButton) findViewById(R.id.home_video_room_radiobtn);
        scanTagBtn = (RadioButton) findViewById(R.id.home_scan_radiobtn);

        userImage = (CircleImageView) findViewById(R.id.userIconEntry);
        bottomPanel = findViewById(R.id.bottomPanel);
        msgTabNumTV = (TextView) findViewById(R.id.home_message_num_tv);
        oaTabNumTV = (TextView) findViewById(R.id.home_oa_num_tv);

        msgTabBtn.setOnClickListener(this);
        addrTabBtn.setOnClickListener(this);
        pbxTabBtn.setOnClickListener(this);
        oaTabBtn.setOnClickListener(this);
        userImage.setOnClickListener(this);
        confTagBtn.setOnClickListener(this);
        videoroommTagBtn.setOnClickListener(this);
        scanTagBtn.setOnClickListener(this);

        UserInfo user = MyApplication.getInstance().getLoginUser();
        if (user != null) {
            LogUtil.i("MainActivity", "initView -> user avatarUrl = %s", user.avatarUrl);
            AvatarUtil.setContacterAvatar(userImage, (String) null, user.avatarUrl);
        }

        // 版本更新是否显示小红点
        ivNewVersion = (ImageView) findViewById(R.id.iv_new_version);
        showNewVersionDot();

        View oaLayout = findViewById(R.id.oa_setting);
        View pbxLayout = findViewById(R.id.home_pbx); // PBX、呼叫栏目
        View confLayout = findViewById(R.id.conf); // 会议、日历栏目
        View videoRoomLayout = findViewById(R.id.video_room); // VideoRoom(轻量会议)栏目
        View scanLayout = findViewById((R.id.scan)); // 扫一扫栏目

        // Stays false when there is no user or config, and then showVideoRoomRemind stays 0.
        boolean isRemind = false;

        if (user != null && user.config != null) {
            //是否显示过轻量会议的提示
            isRemind = PreferenceMgr.getInstance().getBooleanConfigValue("video_room_remind");

            //PBX&呼叫栏目权限控制
            boolean canUsePBXOrCall = user.config.canUsePBX() || user.config.canUseCall();
            if (!canUsePBXOrCall) {
                pbxLayout.setVisibility(View.GONE);
            }

            boolean canUseAppCenter = user.config.canUseAppCenter(); //应用中心栏目权限控制
            boolean canUseCalendar = user.config.canUseCalendar(); //日历栏目权限控制
            boolean canUseVideoRoom = user.config.canUseMeetingRoom();  //VideoRoom栏目权限控制
            boolean canUseScan = user.config.canUseScan(); //扫一扫栏目权限控制

            // Without the app center, the switching area (oa_setting) is hidden when fewer than
            // two of calendar, video room and scan are enabled, and the enabled one is shown
            // directly. For example, with only video room enabled, existCount = 1, so oa_setting
            // is hidden, video_room is shown, and showVideoRoomRemind becomes 2 if the reminder
            // has not been shown yet. With two or more enabled, this block changes nothing.
            if (!canUseAppCenter) { //无应用中心栏目
                int existCount = 0;
                if (canUseCalendar) {
                    existCount += 1;
                }
                if (canUseVideoRoom) {
                    existCount += 1;
                }
                if (canUseScan) {
                    existCount += 1;
                }

                if (existCount < 2) { //启用日历、轻量会议、扫一扫栏目的总数不超过1个，不显示栏目切换区域
                    oaLayout.setVisibility(View.GONE);

                    if (canUseCalendar) {
                        confLayout.setVisibility(View.VISIBLE);
                    }

                    if (canUseVideoRoom) {
                        videoRoomLayout.setVisibility(View.VISIBLE);
                        if (!isRemind) {
                            showVideoRoomRemind = 2;
                        }
                    }

                    if (canUseScan) {
                        scanLayout.setVisibility(View.VISIBLE);
                    }

                }
            } else {//应用中心显示
                // When the app center is available, the first use of video room points to the
                // app-center tab instead, with value 1.
                if (canUseVideoRoom) {
                    if (!isRemind) {
                        showVideoRoomRemind = 1;
                    }
                }
            }
        }
    }

    /**
     * Shows the red dot when SystemInit reports a newer version than Constants.vInfo, and hides it
     * otherwise. It is called again on each upgrade broadcast.
     */
    private void showNewVersionDot() {
        if (SystemInit.needUpgrade(Constants.vInfo, false)) {
            ivNewVersion.setVisibility(View.VISIBLE);
        } else {
            ivNewVersion.setVisibility(View.GONE);
        }
    }

    /**
     * Time of a first tap on the already-selected message tab; 0 means no tap is pending.
     */
    private long home_msg_first_click_time;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.home_message_radiobtn) {
            // setCurrentMenuByTag returns false only when the message tab is already current. A
            // second tap within 1000 ms tells SessionListActivity to move to the next unread item
            // and resets the timer. For example, taps at t and t+600 ms trigger the move, while
            // taps at t and t+1500 ms just restart the timing.
            if (!setCurrentMenuByTag(MSG_TABTAG)) {
                if (home_msg_first_click_time > 0 && System.currentTimeMillis() - home_msg_first_click_time < 1000) { // 两次点击时间小于1s
                    home_msg_first_click_time = 0;

                    Activity current = getLocalActivityManager().getActivity(tabHost.getCurrentTabTag());
                    if (null != current && current instanceof SessionListActivity) {
                        SessionListActivity chat = (SessionListActivity) current;
                        chat.moveToNextUnreadPosition();
                    }
                } else {
                    home_msg_first_click_time = System.currentTimeMillis();
                }
            } else {
                // Arriving at the message tab from another tab clears any pending tap.
                home_msg_first_click_time = 0;
            }
        } else if (id == R.id.home_addressbook_radiobtn) {
            setCurrentMenuByTag(ADDR_TABTAG);
        } else if (id == R.id.home_pbx_radiobtn) {
            setCurrentMenuByTag(PBX_TABTAG);
        } else if (id == R.id.home_oa_radiobtn) {
            setCurrentMenuByTag(OA_TABTAG);
        } else if (id == R.id.home_conf_radiobtn) {
            setCurrentMenuByTag(CONF_TABTAG);
        } else if (id == R.id.home_video_room_radiobtn) {
            setCurrentMenuByTag(VIDEO_ROOMM_TABTAG);
        } else if (id == R.id.home_scan_radiobtn) {
            // The scan tab opens only when the camera permission is not denied and the capture
            // activity's device check passes. Otherwise a toast appears and the current tab stays.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED
                    || !CaptureActivity.checkSpecialDeviceCameraPermission()) {
                Toast.makeText(this, getString(R.string.chat_media_no_camera_permission_title), Toast.LENGTH_SHORT).show();
                return;
            }
            setCurrentMenuByTag(SCAN_TABTAG);
        } else if (id == R.id.userIconEntry) {
            Intent intent = new Intent(this, MeActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Switches to the tab with this tag and checks only its button. Returns false when that tab is
     * already current. Otherwise it returns true, including for a tag not in menuTags, which
     * changes nothing.
     */
    private boolean setCurrentMenuByTag(String tag) {
        String currentTag = tabHost.getCurrentTabTag();
        if (tag == currentTag) {
            return false;
        }
        int i = 0;
        int menuId = -1;
        // Every entry is false except the found index, so all other buttons are unchecked.
        boolean[] ids = new boolean[menuTags.length];
        for (i = 0; i < menuTags.length; i++) {
            if (menuTags[i] == tag) {
                menuId = i;
                break;
            }
        }
        if (menuId == -1) {
            return true;
        }
        ids[menuId] = true;
        setCurrentTabChecked(ids);
        tabHost.setCurrentTabByTag(tag);
        return true;
    }

    /**
     * ids needs at least seven entries, in menuTags order.
     */
    @SuppressWarnings("ResourceType")
    private void setCurrentTabChecked(boolean[] ids) {
        msgTabBtn.setChecked(ids[0]);
        addrTabBtn.setChecked(ids[1]);
        pbxTabBtn.setChecked(ids[2]);
        oaTabBtn.setChecked(ids[3]);
        confTagBtn.setChecked(ids[4]);
        videoroommTagBtn.setChecked(ids[5]);
        scanTagBtn.setChecked(ids[6]);
    }

    /**
     * One receiver serves several actions. upgrade reruns the upgrade check and the dot. A card
     * update refreshes the avatar if the changed contact is the logged-in user. appcenterNumber
     * records one app's badge count. loginnotify opens a re-login alert. tripRemindNotify opens a
     * trip alert and also posts a notification.
     */
    private void registerReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.i("MainActivity", "onReceive->action = %s", intent.getAction());
                if ("com.sellelor.uc.action.upgrade".equals(intent.getAction())) {
                    SystemInit.tryUpgrade(instance, false);
                    // 监听ACTION_UPGRADE广播，如果有新版本，小红点显示
                    showNewVersionDot();
                } else if ("com.sellelor.uc.action.cardUpdate".equals(intent.getAction())) {
                    Contacter contacter = (Contacter) intent.getParcelableExtra("extra_contacter");
                    if (contacter.userID == MyApplication.getInstance().getAppUserId()) {
                        AvatarUtil.setContacterAvatar(userImage, (String) null, MyApplication.getInstance().getLoginUser().avatarUrl);
                    }
                } else if ("com.sellelor.uc.action.appcenterNumber".equals(intent.getAction())) {
                    String appName = intent.getStringExtra("appname");
                    int number = intent.getIntExtra("number", 0);
                    addAppcenterNumber(appName, number);
                } else if ("com.sellelor.uc.action.loginnotify".equals(intent.getAction())) {
                    // extra_data is an epoch time in milliseconds. Zero or a missing value shows
                    // nothing.
                    long dateTime = intent.getLongExtra("extra_data", 0);
                    if (dateTime <= 0)
                        return;

                    String alertMsg = getString(R.string.login_notify);
                    // Formats in the device's default time zone, so a login time shows as local
                    // hours and minutes, such as 14:05.
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                    Intent it = new Intent(instance, ReloginAlertActivity.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.putExtra("message", String.format(alertMsg, format.format(new Date(dateTime))));
                    startActivity(it);
                } else if ("com.sellelor.uc.action.tripRemindNotify".equals(intent.getAction())) {
                    // extra_event_id must be positive, otherwise nothing is shown. The value is
                    // held in dateTime but is passed on unchanged as the event id.
                    long dateTime = intent.getLongExtra("extra_event_id", 0);
                    if (dateTime <= 0) {
                        return;
                    }

                    String summary = intent.getStringExtra("extra_eventname");
                    long curDateTime = intent.getLongExtra("extra_current_datetime", 0);
                    long beginDateTime = intent.getLongExtra("extra_datetime", 0);
                    Intent it = new Intent(instance, TripAlertActivity.class);
                    it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.putExtra("extra_event_id", dateTime);
                    it.putExtra("extra_eventname", summary);
                    it.putExtra("extra_current_datetime", curDateTime);
                    it.putExtra("extra_datetime", beginDateTime);
                    startActivity(it);
                    NotificationUtil.showTripRemindNotify(getString(R.string.uc_conf_trip_title), summary, getString(R.string.uc_conf_trip_title), it);
                }
            }
        };
        // The card update action is not in this filter. It is registered separately below, with a
        // contacter data URI prefix, on the same receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.upgrade");
        filter.addAction("com.sellelor.uc.action.appcenterNumber");
        filter.addAction("com.sellelor.uc.action.loginnotify");
        filter.addAction("com.sellelor.uc.action.tripRemindNotify");
        BroadcastUtil.registerReceiver(receiver, filter);
        BroadcastUtil.registerCardUpdateReceiver(instance, receiver, "gnet://com.sellelor.uc/contacter/");
    }

    /**
     * 记录应用的提示数并刷新应用中心的总提示数
     *
     * @param appName
     * @param value
     */
    private void addAppcenterNumber(String appName, int value) {
        // Stores each app's count in a JSON object kept in user preferences and recomputes the
        // static total over all apps. Positive counts are summed, and -1 marks an app as new. For
        // example, {a:3, b:-1, c:0} gives 3, {b:-1, c:0} gives -1 and {c:0} gives 0. Returns early
        // when no user is logged in.
        if (MyApplication.getInstance().getLoginUser() == null) {
            return;
        }
        PreferenceMgr prefer = PreferenceMgr.getUserInstance();// 放到sp中记录下
        String appcenterNums = prefer.getStringConfigValue("data_appcenter_number_LIST");
        // Reset before summing, because the field is static and holds the previous result.
        total = 0;
        try {
            // An unset preference is treated as empty and starts an empty JSON object.
            if (appcenterNums.equals("")) {
                appcenterNums = "{}";
            }
            JSONObject nums = new JSONObject(appcenterNums);
            nums.put(appName, value);
            prefer.setStringConfigValue("data_appcenter_number_LIST", nums.toString());

            // Every stored app is summed, not only the one just updated, so the total always
            // covers all apps.
            Iterator<?> it = nums.keys();
            // 标识应用中心中是否有选项可以有提醒数字（为了区分如果全部都是-1的话，应该有“new”小图标。只要有一个>=0，全部都在有提醒时+上就行）
            boolean isHasNum = false;
            while (it.hasNext()) {
                // 获得key
                String key = it.next().toString();
                int value1 = nums.getInt(key);
                total += (value1 > 0 ? value1 : 0);
                if (value1 == -1) {
                    isHasNum = true;
                }
            }
            // 如果没有正数且存在-1，显示'new'（-1:标识'new'）
            total = (total == 0 && isHasNum) ? -1 : total;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The total and the per-app value are also stored as plain ints after the JSON work.
        prefer.setIntConfigValue("data_appcenter_number_TOTAL", total);
        prefer.setIntConfigValue("data_appcenter_number_" + appName, value);

        // 刷新应用中心TabItem 提示数
        if (total >= 0) {
            // A total of 0 or more shows as a number badge. -1 shows the new style by passing 1
            // with false.
            MsgHolder.setContentForNewNumTV(oaTabNumTV, total, true);
        } else {
            if (total == -1) {
                MsgHolder.setContentForNewNumTV(oaTabNumTV, 1, false);
            }
        }
    }

    /**
     * 刷新应用中心的提示数字
     */
    private void updateAppcenterNumber() {
        // Records 0 under a placeholder key. This adds nothing to the sum but recomputes the total
        // and redraws the badge.
        addAppcenterNumber("justforupdate", 0);
    }

    /**
     * Registered with the activity's own registerReceiver rather than BroadcastUtil, so onDestroy
     * releases it with unregisterReceiver.
     */
    private void registerNetStateChangeReceiver() {
        netReceiver = new NetStateChangedReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netReceiver, filter);
    }

    /**
     * Counts unread messages off the UI thread, and the task then updates the badge and the
     * launcher shortcut.
     */
    public void updateTotalNewMsgNum() {
        new ExecuteTask(ExecuteTask.TASK_UPDATE_TOTAL_NEWMSG_NUM).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    /**
     * Takes a radio button id. Conference, video room and scan ids are not handled here and only
     * log a warning.
     */
    private void showTargetTab(int tabid) {
        if (tabid == R.id.home_message_radiobtn) {
            msgTabBtn.performClick();
        } else if (tabid == R.id.home_addressbook_radiobtn) {
            addrTabBtn.performClick();
        } else if (tabid == R.id.home_pbx_radiobtn) {
            pbxTabBtn.performClick();
        } else if (tabid == R.id.home_oa_radiobtn) {
            oaTabBtn.performClick();
        } else {
            LogUtil.w("MainActivity", "setTargetTab->unknown tabid = %d", tabid);
        }
    }

    /**
     * Stores extras on the matching tab's intent. Any id other than the message, address book or
     * OA button is ignored.
     */
    private void setDataForIntent(int targetTabId, Bundle data) {
        LogUtil.i("MainActivity", "setDataForIntent->targetTabId = %d", targetTabId);
        if (targetTabId == R.id.home_message_radiobtn) {
            msgIntent.putExtras(data);
        } else if (targetTabId == R.id.home_addressbook_radiobtn) {
            addrIntent.putExtras(data);
        } else if (targetTabId == R.id.home_oa_radiobtn) {
            oaIntent.putExtras(data);
        }
    }

    /**
     * Removes pending sync messages from the static handler, which would otherwise keep the loop
     * running after this activity is gone. Then it releases every receiver, listener and observer
     * added in onCreate.
     */
    @Override
    protected void onDestroy() {
        LogUtil.i("MainActivity", "onDestroy");
        if (null != handler) {
            handler.removeMessages(MainActivity.TRIGGER_EXCHANGE_ACCOUNT_SYNC);
        }
        unregisterReceiver(netReceiver);
        BroadcastUtil.unregisterReceiver(receiver);
        BroadcastUtil.unregisterReceiver(statusReconectReceiver);

        UserStatusManager.getInstance().unRegisterUserStatusChangedListener(this);

        MyApplication.getInstance().removeActivity(this);
        if (null != calendarObserver) {
            getContentResolver().unregisterContentObserver(calendarObserver);
        }

        super.onDestroy();
    }

    /**
     * Reads the calendar event id saved for a calendar launch and removes both launch keys
     * afterward, so a later onNewIntent does not reopen the same event.
     */
    private void attempEnterConference() {
        Long eventId = MyApplication.getInstance().getGlobalParams().getAsLong("global_calendar_launch_eventid");
        if (eventId != null) {
            attempEnterConference(eventId);
        } else {
            LogUtil.w("MainActivity", "attempEnterConference->confId not exist in calendar launch info");
        }
        MyApplication.getInstance().getGlobalParams().remove("global_calendar_launch");
        MyApplication.getInstance().getGlobalParams().remove("global_calendar_launch_eventid");
    }

    private void attempEnterConference(long eventId) {
        // Passes the event id and a platform conference id of 0 as boxed Longs. runTask casts
        // params[0] and params[1] back to Long, so both must stay long values.
        new ExecuteTask(ExecuteTask.TASK_QUERY_CONFERENCE).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, eventId, (long) 0);
    }

    void joinConference(Conference conference, Context context) {
        IntentUtil.joinConference(context, conference, null);
    }

    /**
     * One AsyncTask class serves two jobs chosen by taskType: counting unread messages, or finding
     * the conference for a calendar event. runTask runs on the background thread, and handleResult
     * runs on the UI thread through onPostExecute.
     */
    class ExecuteTask extends AsyncTask<Object, Integer, ReturnMessage> {
        public static final int TASK_UPDATE_TOTAL_NEWMSG_NUM = 1;
        public static final int TASK_QUERY_CONFERENCE = 2;
        private int taskType;

        private ExecuteTask(int taskType) {
            this.taskType = taskType;
        }

        @Override
        protected ReturnMessage doInBackground(Object... params) {
            return runTask(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            handleResult(result);
        }

        protected ReturnMessage runTask(Object... params) {
            ReturnMessage result = null;
            // The unread count also updates the launcher shortcut here, on the background thread,
            // and is returned as the result body for handleResult.
            if (taskType == TASK_UPDATE_TOTAL_NEWMSG_NUM) {
                int num = SessionMgr.getInstance().calculateTotalMsgNum();
                LogUtil.i("MainActivity", "new Msgnum: " + num);
                AppShortCutUtil.updateNumShortCut(MainActivity.this, num);
                result = new ReturnMessage(0, null, num);
            } else if (taskType == TASK_QUERY_CONFERENCE) {
                long eventId = (Long) params[0];
                long platformConfId = (Long) params[1];
                // Looks in the local store first and asks the server by event id only when that
                // fails. The server reply holds a list: the first conference becomes the body, and
                // an empty list is marked failed with errorCode -1.
                result = AppFactory.getConferenceDAO().queryConference(eventId, platformConfId);
                if (!result.isSuccessFul()) {
                    result = ConfCalendarMgr.getInstance().requestConferenceInfoById(0, 0L, 0L, eventId);
                    if (result.isSuccessFul()) {
                        List<Conference> confList = ((List<Conference>) result.body);
                        if (confList != null && confList.size() > 0) {
                            result.body = confList.get(0);
                        } else {
                            result.errorCode = -1;
                        }
                    }
                }
            }

            return result;
        }

        protected void handleResult(ReturnMessage result) {
            if (taskType == TASK_UPDATE_TOTAL_NEWMSG_NUM) {
                if (result.isSuccessFul()) {
                    // This local total shadows the static app-center total field, which stays
                    // unchanged.
                    int total = (Integer) result.body;
                    MsgHolder.setContentForNewNumTV(msgTabNumTV, total, true);
                    BroadcastUtil.sendNewTotalMsg(total);
                }
            } else if (taskType == TASK_QUERY_CONFERENCE) {
                // A missing result, a failure or an empty body shows a not-found toast. A
                // conference whose isGnetConf flag is false gets a different toast and is not
                // joined.
                if (result == null || !result.isSuccessFul() || (result.body == null)) {
                    PromptUtil.showToastMessage(getString(R.string.conf_join_notfound_msg), MainActivity.this, false);
                    LogUtil.w("MainActivity", "attempEnterConf->queryConference failure, errorCode = %d", result.errorCode);
                    return;
                }
                Conference conference = (Conference) result.body;
                if (!conference.isGnetConf) {
                    PromptUtil.showToastMessage(getString(R.string.error_conf_is_not_gnet), MainActivity.this, false);
                    LogUtil.e("MainActivity", "attempEnterConf-> not gnet conf");
                    return;
                }
                joinConference(conference, MainActivity.this);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Checks only the first status in the list, and only when it belongs to the logged-in user. A
     * changed status is cached and also applied as the do-not-disturb state; a repeat of the same
     * status is ignored through myStatus.
     */
    @Override
    public void onReceive(boolean isComplete, List<UserStatusManager.UserStatus> statuses) {
        int id = MyApplication.getInstance().getAppUserId();
        if (statuses != null && !statuses.isEmpty()) {
            UserStatusManager.UserStatus temp = statuses.get(0);
            if (temp != null && temp.userID == id) {
                if (myStatus != temp.status) {
                    myStatus = temp.status;
                    UserStatusManager.getInstance().addCachedStatus(id, myStatus);
                    UserStatusManager.getInstance().setNoDisturb(temp.status);

                    LogUtil.d("MainActivity", "ID: " + id + ", status: " + myStatus.name());
                }
            }
        }
    }

    /**
     * When a screen has left non-zero enter and exit animation ids in AnimationUtil, they are
     * applied to this transition and then cleared, so each pair is used only once.
     */
    @Override
    protected void onPause() {
        if (AnimationUtil.ANIM_IN != 0 && AnimationUtil.ANIM_OUT != 0) {
            super.overridePendingTransition(AnimationUtil.ANIM_IN, AnimationUtil.ANIM_OUT);
            AnimationUtil.clear();
        }
        super.onPause();
    }

}
