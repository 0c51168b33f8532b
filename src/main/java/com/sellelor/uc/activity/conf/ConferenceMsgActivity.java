/*
 * Shows one conference's detail screen and lets the user act on it: accept, reject, cancel, edit,
 * copy, forward, start the meeting, book a room, set a trip reminder or open the cloud-meeting
 * (Mf) panel. The conference either arrives serialized in the intent or is loaded by eventId
 * through EventTask, which reads the local conference store first and falls back to the server.
 * After any successful load, configureOptionButton rebuilds every panel from mConference. The
 * fields mConference, eventId, startTime and mShareId are shared by many methods; a positive
 * mShareId means another user's shared schedule is being viewed, and getRealUserId then acts as
 * that user. onCreate must set eventId in processExtras before registerConfMsgReceiver builds its
 * broadcast filters from it. Results from the edit, room and trip-reminder screens come back
 * through onActivityResult, and most of them trigger another load.
 */
package com.sellelor.uc.activity.conf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.chat.OnMenuClickListener;
import com.sellelor.uc.activity.msgmgr.ConfSummaryListActivity;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.DimenUtil;
import com.sellelor.uc.base.util.GisUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.base.util.ViewUtil;
import com.sellelor.uc.base.widget.CloudConfPopupWindow;
import com.sellelor.uc.base.widget.MarqueeText;
import com.sellelor.uc.base.widget.ThirdPartySharePopWindow;
import com.sellelor.uc.biz.appcenter.TudouManager;
import com.sellelor.uc.biz.conf.ConfAddress;
import com.sellelor.uc.biz.conf.ConfCalendarMgr;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferenceMgrImpl;
import com.sellelor.uc.biz.conf.ConferenceMgrInterface;
import com.sellelor.uc.biz.conf.ConferencePart;
import com.sellelor.uc.biz.conf.TripRemindInfo;
import com.sellelor.uc.biz.conf.TripRemindMgr;
import com.sellelor.uc.biz.conf.recurrent.RecurrentHelper;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.msgmgr.ConfChatTask;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.mq.msgsender.MessageDeliver;
import com.sellelor.uc.rest.conf.UCConfClient;
import com.sellelor.uc.thrift.AckMessageID;
import com.sellelor.uc.thrift.ConfMessageType;
import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * ClassName: ConferenceMsgActivity <br/>
 * Function: 会议消息及详情 <br/>
 * 
 */
public class ConferenceMsgActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener,
        GisUtil.OnLocateActionListener {

    public static final String TAG = ConferenceMsgActivity.class.getSimpleName();

    /**
     * Event codes handed to EventTask. Each one picks one branch in doInBackground and one in
     * onPostExecute, so every code must differ from the others, because both switches use them as
     * case labels.
     */
    public static final int EVENT_JOIN_CONF = 19;

    public static final int EVENT_REJECT_CONF = 20;

    public static final int EVENT_ACCEPT_CONF = 21;

    /**
     * Cancel also needs a cancelType argument, passed by startCancel as the first execute
     * parameter.
     */
    public static final int EVENT_CANCEL_CONF = 18;

    public static final int EVENT_QUERY_DB_RECEIVE_REJECT_COUNT = 33;

    public static final int EVENT_UPDATE_DB_RECEIVE_REJECT_COUNT = 34;

    /**
     * Reloads mConference: local store first, server second. On success the whole screen is
     * rebuilt through configureOptionButton.
     */
    public static final int EVENT_QUERY_CONF_REFRESH_UI = 24;

    public static final int EVENT_UPDATE_DB_CONF_SUMMARY = 35;

    public static final int EVENT_UPDATE_DB_CONF_MSG = 36;

    /**
     * Runs a server request for the event first and then falls through to the same local reload as
     * EVENT_QUERY_CONF_REFRESH_UI. The receiver uses it after a reconnect broadcast.
     */
    public static final int EVENT_QUERY_CONF_FROM_SERVER_REFRESH_UI = 37;

    /**
     * States of the cloud-meeting panel, handled by setConfMfStatus. The updateTudouConfMf
     * broadcast branch picks one from mMfIsAllow, mMfIsMember and mMfUid.
     */
    private static final int CONF_MF_SHOW_CREATE = 1;

    private static final int CONF_MF_SHOW_ENTER = 2;

    private static final int CONF_MF_SHOW_NOT_MEMBER = 3;
    
    private static final int CONF_MF_HIDE = 0;

    /**
     * Holds the EventTask that most recently started, set in its onPreExecute. The back button
     * cancels it before leaving, and onCancelled clears it.
     */
    private EventTask curLoadTask;

    /**
     * Last location fix delivered to onLocateOK. goToMap reuses it as the route start when no trip
     * reminder is cached, so a second map tap does not wait for a new fix.
     */
    private BDLocation curLocation;

    /**
     * Created by goToMap the first time a location is needed. Later requests only call
     * requestLocation on it. onDestroy stops it and detaches the listener.
     */
    private GisUtil gis;

    /**
     * True while goToMap is waiting for a fix. onLocateOK opens the map only while this is set and
     * clears it at once, so one request opens the map once. onLocateFail also clears it.
     */
    private boolean skipToMap;

    /*** 选中的通讯录联系人列表 */
    private Map<Integer, Contacter> mChoosedList;

    /**
     * The conference on screen. A load replaces it, onDestroy nulls it, and processExtras may set
     * it to null when the intent carries none. Click handlers such as onClick read it directly, so
     * they rely on a conference having been loaded.
     */
    private Conference mConference;

    /**
     * 办公桌共享用户ID
     */
    private int mShareId;

    private String mShareName;

    /**
     * Progress popup shown while goToMap waits for a location. onLocateOK or onLocateFail
     * dismisses it.
     */
    private PopupWindow popupWindow;

    /**
     * Manager behind the accept, reject and cancel requests made from EventTask.doInBackground.
     */
    private ConferenceMgrInterface mConferenceMgrInterface;

    /**
     * This activity used as the Context for dialogs and strings. onDestroy sets it to null, and
     * EventTask and the trip-reminder callbacks test it to skip UI work after the screen is gone.
     */
    private Context mInstance;

    /**
     * This is the event this screen queries and listens for. It is taken from the conference when
     * one came in the intent. It is switched by new intents, edit results and occurrence-exclude
     * broadcasts.
     */
    private long eventId;

    /**
     * Occurrence start time passed with eventId to the local query. It is reset to 0 whenever the
     * screen switches to a different event id, and the occurrence-exclude broadcast compares its
     * original start against this value.
     */
    private long startTime;

    private String mIcanlender;

    /**
     * Popup opened by the start-meeting button. onPause dismisses it and drops it, so the next tap
     * builds a fresh one.
     */
    private CloudConfPopupWindow confPopup;

    /** 会议相关广播接收器 */
    private BroadcastReceiver mReceiver;

    private TextView listPersonTv;

    private TextView restartConfTv;

    private Button reStartConfBtn;

    private MarqueeText mSubjectTextView;

    private TextView mStartDateTextView;

    private TextView mStartWeekTextView;

    private TextView mCycleRuleTextView;

    private TextView mStartTimeTextView;

    private TextView mEndTimeTextView;

    private TextView mConfDuringTextView;

    private TextView mPeriodTextView;

    private TextView mAddressTextView;

    private LinearLayout addressLy;

    private LinearLayout remarkLy;

    private TextView mHostTextView;

    private TextView mRemarkTextView;

    private ProgressDialog mProgressDialog;

    /**
     *  会议成员所在layout 
     **/
    private LinearLayout mPartWidget;

    /** 会议成员数量 **/
    private TextView mMemberCountTextView;

    private TextView mPartAcceptTextView;

    private TextView mPartRejectTextView;

    /**
     * Badge on the member row. onClick parses its text as a number, and a positive value makes the
     * click also mark the accept/reject feedback messages as read.
     */
    private TextView mPartCountUnread;

    private TextView mConfNewMsgTipTv;

    private Button mStartConfButton;

    private RelativeLayout confMsgTipsLy;

    private TextView newMsgNumTv;

    private TextView newSummaryNumTv;

    /**
     * Counts chat messages from other users received by the receiver while the screen is open.
     * Entering the chat resets it to 0.
     */
    private int confChatNewMsgs;

    /**
     * Counts summary messages from other users, including ConfUploadMsg types, received while the
     * screen is open. Opening the summary list resets it to 0.
     */
    private int confSumryNewMsgs;

    private LinearLayout rejectLayout;

    private LinearLayout acceptLayout;

    private View confChatFrameView;

    private View confSummaryFrameView;

    private TextView confHostPwdTV;

    private TextView confPartPwdTV;

    private RelativeLayout confMsgChatLy;

    private RelativeLayout confSummaryMsgLy;

    private LinearLayout confConflictMsgLy;

    private LinearLayout confPwdLy;

    private LinearLayout hostConfPwdLy;

    private RelativeLayout confStartMeetingLy;

    private LinearLayout alreadyStateLayout;

    private TextView alreayStateTextView;

    private ImageView shareIV;

    private ImageView moreIV;

    private ImageView confPassBtn;

    private View bgTransluteView;

    private ImageView selectRoomBtn;

    private ImageView importanceIV;

    private TextView editConfText;

    private TextView deleteConfText;

    private TextView acceptText;

    private TextView rejectText;

    private TextView copyConfText;

    private LinearLayout mConfDeviceLy;

    private TextView mConfDeviceTv;

    private ScrollView mContentView;

    private ViewGroup mButtonPanel;

    private RelativeLayout mainLayout;

    private ViewGroup normalLayout;

    private RelativeLayout loadingLayout;

    private TextView titleTileload;

    private ImageView mDateIv;

    private ImageView isMapLocationFlagIV;

    private TextView mOriAdressTv;

    private TextView mTripRemindTv;

    private ImageView mTripRemindIv;

    private RelativeLayout mTitleLayout;

    private ImageView mBackButton;

    private PopupWindow morePopWindow;

    private AnimationDrawable mTitleLoadAnim;

    private RelativeLayout confStateLayout;

    private LinearLayout hardwareGuideLy;

    private LinearLayout boxGuideLy;

    /**
     * Set to 1 when the user chooses to edit one occurrence or the whole series. While it is 1,
     * conference update broadcasts and new intents skip their refresh, because the edit result
     * reloads the screen itself. onResume and the edit result reset it to -1.
     */
    private int editConfType = -1;

    /**
     * Rooms booked for this event. refreshConfResource replaces the list with the server result;
     * setPendingEditRoom and setBoxHardwareVideoStatus then scan it.
     */
    private List<ConferenceRoomInfo> roomInfos = new ArrayList<ConferenceRoomInfo>();

    /**
     * The room in roomInfos that the logged-in user applied for. It is passed to the start popup,
     * the room picker and the copy and edit screens. The room-picker and edit results clear it
     * when they return without a room.
     */
    private ConferenceRoomInfo roomCopySelf;

    /**
     * True when at least one valid room holds an available device of type 2. It is recomputed in
     * setBoxHardwareVideoStatus.
     */
    private boolean bExistHardwareVideo = false;

    /**
     * True when at least one valid room holds an available device of type 1. The start button uses
     * it to decide whether the box entry is offered.
     */
    private boolean bExistBox = false;

    /**
     * Set by updateHardwareBox when the logged-in user's config allows hardware video, lists at
     * least one hardware IP, and the conference is neither a video-room conference nor a recurring
     * one.
     */
    private boolean bBossHardWare = false;

    /** 该会议是否存在时间冲突的会议 **/
    private boolean exsistConflictDate = false;

    /**
     * Content view of the More menu. showMorePopupWindow inflates it anew on each open, and
     * updatePopMenuContext toggles its rows.
     */
    private LinearLayout mPopview;

    /**
     * Set while a trip-reminder fetch is running, so updateAddressLv does not start a second one.
     */
    private boolean mGettingTripRemind = false;

    /**
     * Set in onAttachedToWindow. updateAddressLv starts a reminder fetch, which shows a progress
     * popup on this activity, only after this flag is set.
     */
    private boolean mActivityAttached = false;

    /**
     * Parent series fetched by queryConferenceTask. editConf uses it for a single edit and then
     * sets it back to null.
     */
    private Conference parentCycleConf;

    /**
     * A single occurrence made by forwarding a recurring conference from the share popup. The
     * shareRecConfExclude broadcast switches the screen to it when its parent is the event shown.
     */
    private Conference mShareRecConference;

    // ******************************涂豆云会议 start*******************************
    private LinearLayout tudouMfLv;

    private TextView tudouMfTitleTV;

    private ImageView tudouMfIconIV;

    // 当前用户是否开启云会议
    private boolean mMfIsAllow = false;

    // 当前用户是否为云会议成员
    private boolean mMfIsMember = false;

    // 当前会议云会议uid
    private String mMfUid;

    // ******************************涂豆云会议 end*******************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conf_msg);
        // Order matters. initViews must come before processExtras, which writes to title and
        // loading views. processExtras must set eventId before registerConfMsgReceiver uses it in
        // the filter URIs. If processExtras calls finish(), the calls after it still run in this
        // onCreate.
        initData();
        initViews();
        processExtras();
        registerConfMsgReceiver();
        initListener();
    }

    /**
     * Connects the views to this activity's handlers. Clicks go to onClick and long clicks on the
     * two password fields and the address row go to onLongClick; both dispatch on the view id.
     */
    private void initListener() {
        mPartWidget.setOnClickListener(this);
        mStartConfButton.setOnClickListener(this);
        confMsgChatLy.setOnClickListener(this);
        confSummaryMsgLy.setOnClickListener(this);
        mRemarkTextView.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
        acceptLayout.setOnClickListener(this);
        rejectLayout.setOnClickListener(this);
        confHostPwdTV.setOnLongClickListener(this);
        confPartPwdTV.setOnLongClickListener(this);
        addressLy.setOnLongClickListener(this);
        shareIV.setOnClickListener(this);
        moreIV.setOnClickListener(this);
        confPassBtn.setOnClickListener(this);
        mStartConfButton.setOnClickListener(this);
        reStartConfBtn.setOnClickListener(this);
        addressLy.setOnClickListener(this);
        hardwareGuideLy.setOnClickListener(this);
        boxGuideLy.setOnClickListener(this);
        selectRoomBtn.setOnClickListener(this);
        tudouMfLv.setOnClickListener(this);
    }

    private void initData() {
        mInstance = this;
        mChoosedList = new HashMap<Integer, Contacter>();
        // A placeholder only: processExtras overwrites it with the intent extra, and that extra
        // can be null.
        mConference = new Conference();
        mConferenceMgrInterface = ConferenceMgrImpl.getInstance();
    }

    private void initViews() {
        mTitleLayout = (RelativeLayout) ConferenceMsgActivity.this.findViewById(R.id.common_action_bar);
        mBackButton = (ImageView) mTitleLayout.findViewById(R.id.common_back_btn);
        mBackButton.setVisibility(View.VISIBLE);
        titleTileload = (TextView) mTitleLayout.findViewById(R.id.common_progress_msg);
        loadingLayout = (RelativeLayout) ConferenceMsgActivity.this.findViewById(R.id.common_loading_area);
        normalLayout = (ViewGroup) ConferenceMsgActivity.this.findViewById(R.id.common_title_area);
        // Frame animation taken from the background of the title progress image. EventTask starts
        // it in onPreExecute and stops it when it finishes or is cancelled.
        mTitleLoadAnim = (AnimationDrawable) ((ImageView) mTitleLayout.findViewById(R.id.common_progress_bar))
                .getBackground();

        moreIV = (ImageView) ConferenceMsgActivity.this.findViewById(R.id.common_more_btn);
        shareIV = (ImageView) ConferenceMsgActivity.this.findViewById(R.id.common_share_btn);
        confPassBtn = (ImageView) ConferenceMsgActivity.this.findViewById(R.id.conf_password_btn);
        bgTransluteView = findViewById(R.id.translucent_bg_view);
        selectRoomBtn = (ImageView) ConferenceMsgActivity.this.findViewById(R.id.conf_attende_select_room_btn);
        isMapLocationFlagIV = (ImageView) ConferenceMsgActivity.this.findViewById(R.id.is_map_location_flag);

        confStateLayout = (RelativeLayout) ConferenceMsgActivity.this.findViewById(R.id.conf_state_ly);
        alreadyStateLayout = (LinearLayout) ConferenceMsgActivity.this.findViewById(R.id.conf_msg_already_state_ly);
        alreayStateTextView = (TextView) ConferenceMsgActivity.this.findViewById(R.id.conf_msg_already_state_tv);

        mainLayout = (RelativeLayout) ConferenceMsgActivity.this.findViewById(R.id.main_layout);

        mContentView = (ScrollView) ConferenceMsgActivity.this.findViewById(R.id.conf_detail_content);
        mSubjectTextView = (MarqueeText) ConferenceMsgActivity.this.findViewById(R.id.conf_detail_subject);
        listPersonTv = (TextView) ConferenceMsgActivity.this.findViewById(R.id.conf_person_list);
        mStartDateTextView = (TextView) ConferenceMsgActivity.this.findViewById(R.id.conf_detail_start_date);
        mStartWeekTextView = (TextView) ConferenceMsgActivity.this.findViewById(R.id.conf_detail_start_week);
        mCycleRuleTextView = (TextView) ConferenceMsgActivity.this.findViewById(R.id.conf_detail_cycle_rue);
        mStartTimeTextView = (TextView) ConferenceMsgActivity.this.findViewById(R.id.conf_detail_start_time);
        mEndTimeTextView = (TextView) ConferenceMsgActivity.this.findViewById(R.id.conf_detail_end_time);
        mConfDuringTextView = (TextView) ConferenceMsgActivity.this.findViewById(R.id.conf_during);
        mPeriodTextView = (TextView) ConferenceMsgActivity.this.findViewById(R.id.conf_detail_period);
        mAddressTextView = (TextView) ConferenceMsgActivity.this.findViewById(R.id.conf_detail_address);
        mHostTextView = (TextView) ConferenceMsgActivity.this.findViewById(R.id.conf_detail_host);
        mRemarkTextView = (TextView) ConferenceMsgActivity.this.findViewById(R.id.conf_detail_remark);

        // Built once here and reused. onDestroy dismisses it and drops it.
        mProgressDialog = PromptUtil.createProgressDialog(mInstance);
        mStartConfButton = (Button) ConferenceMsgActivity.this.findViewById(R.id.conf_msg_start_conf_button);

        mPartWidget = (LinearLayout) ConferenceMsgActivity.this.findViewById(R.id.conf_member_ly);
        mMemberCountTextView = (TextView) ConferenceMsgActivity.this.findViewById(R.id.conf_detail_member_count);
        mPartAcceptTextView = (TextView) ConferenceMsgActivity.this.findViewById(R.id.conf_detail_member_accepted_count);
        mPartRejectTextView = (TextView) ConferenceMsgActivity.this.findViewById(R.id.conf_detail_member_rejected_count);
        mConfNewMsgTipTv = (TextView) ConferenceMsgActivity.this.findViewById(R.id.conf_msg_new_msg_tip);
        mPartCountUnread = (TextView) ConferenceMsgActivity.this.findViewById(R.id.conf_detail_part_count_unread);
        reStartConfBtn = (Button) ConferenceMsgActivity.this.findViewById(R.id.conf_detail_restart_conf_btn);

        confMsgTipsLy = (RelativeLayout) ConferenceMsgActivity.this.findViewById(R.id.conf_msg_tips_ly);
        newMsgNumTv = (TextView) ConferenceMsgActivity.this.findViewById(R.id.conf_msg_chat_num_tv);
        newSummaryNumTv = (TextView) ConferenceMsgActivity.this.findViewById(R.id.conf_summary_num_tv);
        rejectLayout = (LinearLayout) ConferenceMsgActivity.this.findViewById(R.id.conf_msg_reject_ly);
        acceptLayout = (LinearLayout) ConferenceMsgActivity.this.findViewById(R.id.conf_msg_accept_ly);
        confChatFrameView = findViewById(R.id.conf_msg_chat);
        confSummaryFrameView = findViewById(R.id.conf_summary_msg);
        confHostPwdTV = (TextView) ConferenceMsgActivity.this.findViewById(R.id.conf_msg_host_pwd);
        confPartPwdTV = (TextView) ConferenceMsgActivity.this.findViewById(R.id.conf_msg_part_pwd);
        confStartMeetingLy = (RelativeLayout) ConferenceMsgActivity.this.findViewById(R.id.conf_msg_start_conf_button_ly);
        confPwdLy = (LinearLayout) ConferenceMsgActivity.this.findViewById(R.id.conf_pwd_ly);
        hostConfPwdLy = (LinearLayout) ConferenceMsgActivity.this.findViewById(R.id.conf_host_pwd_ly);
        addressLy = (LinearLayout) ConferenceMsgActivity.this.findViewById(R.id.conf_address_ly);
        remarkLy = (LinearLayout) ConferenceMsgActivity.this.findViewById(R.id.conf_remark_ly);
        confMsgChatLy = (RelativeLayout) ConferenceMsgActivity.this.findViewById(R.id.conf_msg_chat_ly);
        confSummaryMsgLy = (RelativeLayout) ConferenceMsgActivity.this.findViewById(R.id.conf_summary_msg_ly);
        confConflictMsgLy = (LinearLayout) ConferenceMsgActivity.this.findViewById(R.id.conf_conflict_msg_ly);
        importanceIV = (ImageView) ConferenceMsgActivity.this.findViewById(R.id.importance_iv);
        mConfDeviceLy = (LinearLayout) ConferenceMsgActivity.this.findViewById(R.id.conf_device_ly);
        mConfDeviceTv = (TextView) ConferenceMsgActivity.this.findViewById(R.id.conf_device_tv);
        mDateIv = (ImageView) ConferenceMsgActivity.this.findViewById(R.id.time_label);
        mOriAdressTv = (TextView) ConferenceMsgActivity.this.findViewById(R.id.conf_detail_ori_address);
        mTripRemindTv = (TextView) ConferenceMsgActivity.this.findViewById(R.id.conf_detail_duration_address);
        mTripRemindIv = (ImageView) ConferenceMsgActivity.this.findViewById(R.id.address_label);
        hardwareGuideLy = (LinearLayout) ConferenceMsgActivity.this.findViewById(R.id.conf_hardware_layout);
        boxGuideLy = (LinearLayout) ConferenceMsgActivity.this.findViewById(R.id.conf_box_layout);

        // ******************************涂豆云会议 start*******************************
        tudouMfLv = (LinearLayout) ConferenceMsgActivity.this.findViewById(R.id.conf_mf_layout);
        tudouMfTitleTV = (TextView) ConferenceMsgActivity.this.findViewById(R.id.conf_mf_title);
        tudouMfIconIV = (ImageView) ConferenceMsgActivity.this.findViewById(R.id.conf_mf_icon);
        // ******************************涂豆云会议 end*******************************
    }

    private void processExtras() {
        LogUtil.i(TAG, "processExtras->action = %s, data = %s", this.getIntent().getAction(), this.getIntent()
                .getData());
        // 0 when the extra is missing, which means the user is viewing their own schedule.
        mShareId = getIntent().getIntExtra("extra_share_id", 0);
        // A conference passed in the intent is shown at once. Otherwise only its id is known, and
        // the screen shows the loading title until EventTask finishes.
        mConference = (Conference) getIntent().getSerializableExtra("extra_conference");
        if (mConference == null) {
            titleTileload.setText(mInstance.getString(R.string.contact_org_loading));
            normalLayout.setVisibility(View.GONE);
            eventId = getIntent().getLongExtra("extra_event_id", 0);
            startTime = getIntent().getLongExtra("extra_conference_start_time", 0);
            mIcanlender = getIntent().getStringExtra("extra_conference_icanlender");
            // Nothing can be loaded without an event id, so the screen closes.
            if (eventId == 0) {
                finish();
                return;
            }
            LogUtil.i(TAG, "processExtras: start query...");
            // updateUi hides the content and starts EventTask. Its onPostExecute then shows the
            // content and calls configureOptionButton.
            updateUi(EVENT_QUERY_CONF_REFRESH_UI);
        } else {
            // A passed conference sets eventId itself, so the receiver registered afterwards and
            // the later queries follow this event.
            eventId = mConference.eventID;
            loadingLayout.setVisibility(View.GONE);
            configureOptionButton();
            // For isGnetConf conferences the stored meeting state is read in the background.
            // UpdateGNetEvent then calls configureBottomButton again, so an ended meeting shows a
            // disabled start button.
            if (mConference.isGnetConf) {
                new UpdateGNetEvent().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
            }
        }
    }

    /**
     * 
     * getRealUserId:(获取实际操作者的ID, 如果mShareId>0, 则返回mShareId, 否则返回自己的ID). <br/>
     * 
     * @return
     */
    private int getRealUserId() {
        return mShareId > 0 ? mShareId : MyApplication.getInstance().getAppUserId();
    }

    /**
     * The event id is cast to int before it is combined with the conference session type, so only
     * its low 32 bits count. The receiver's URI and the mark-read queries depend on this same id.
     */
    private long getChatSessionID(long currentConferenceCallId) {
        return Message.getChatSessionID(Constants.SESSION_TYPE_CONFERENCE, (int) currentConferenceCallId);
    }

    /**
     * cancelType 0 cancels the whole conference or series and 1 cancels only this occurrence,
     * matching the More-menu choices. EventTask reads it back from params[0].
     */
    private void startCancel(int cancelType) {
        new EventTask(EVENT_CANCEL_CONF).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, cancelType);
    }

    /**
     * Reject and accept run on the shared pool. EventTask shows the progress dialog, and its
     * onPostExecute handles the result dialog and the reload.
     */
    private void startReject() {
        new EventTask(EVENT_REJECT_CONF).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    private void startAccept() {
        new EventTask(EVENT_ACCEPT_CONF).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    /**
     * Rebuilds the screen from mConference. It runs once when a conference arrives in the intent
     * and again after each successful load. Each step reads mConference and getRealUserId.
     * refreshConfResource and updateAddressLv can start network tasks whose callbacks run
     * updateButtonDetails and updateAddressLv a second time.
     */
    private void configureOptionButton() {
        LogUtil.i(TAG, " configureOptionButton->");

        if (mConference == null) {
            finish();
            return;
        }

        // Reads the message store on the calling thread, which is the main thread here.
        configLastMsgTip();

        refreshConfMsg();
        configureConfPwd(mConference);
        configureBottomButton();
        configureTipsView();

        updateButtonDetails();

        // Button visibility is set once above without room data. It is computed again when the
        // room list arrives.
        refreshConfResource();
        updateHardwareBox();
        updateAddressLv();
        // 更新涂豆云会议UI
        updateTudouMf();
    }

    private void refreshConfResource() {
        if (mConference == null) {
            mConfDeviceLy.setVisibility(View.GONE);
            return;
        }
        new AsyncTask<Void, Void, ReturnMessage<List<ConferenceRoomInfo>>>() {

            @Override
            protected ReturnMessage<List<ConferenceRoomInfo>> doInBackground(Void... params) {
                // Passes mShareId, so the rooms are requested for the shared user when one is set.
                return UCConfClient.getInstance().getRoomInfoByEventId(mShareId, mConference.eventID, null);
            }

            @Override
            protected void onPostExecute(ReturnMessage<List<ConferenceRoomInfo>> ret) {
                // On a failed or empty response the previous room list and device text stay as
                // they were.
                if (ret != null && ret.isSuccessFul() && ret.body != null) {
                    roomInfos.clear();
                    roomInfos = ret.body;
                    ConferenceRoomInfo.setAllDevice(roomInfos);
                    updateConfDeviceUI(roomInfos);
                    // The hardware and box guides and roomCopySelf depend on the rooms, so they
                    // are recomputed after the list is replaced.
                    updateButtonDetails();
                    setPendingEditRoom();
                }
            }
        }.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    /**
     * Picks the first room whose applicant is the logged-in user. The shared user is not used
     * here. If no room matches, roomCopySelf keeps its previous value. The device flags are
     * recomputed afterwards in every case.
     */
    private void setPendingEditRoom() {
        int myId = MyApplication.getInstance().getAppUserId();

        for (int i = 0; i < roomInfos.size(); i++) {
            ConferenceRoomInfo roomInfo = roomInfos.get(i);
            if (roomInfo != null && roomInfo.applyUserId == myId) {
                roomCopySelf = roomInfo;
                break;
            }
        }
        setBoxHardwareVideoStatus();
    }

    private void setBoxHardwareVideoStatus() {
        // Both flags start at false on each call, so only the current roomInfos decides them. A
        // single room holding both device types sets both flags.
        bExistBox = false;
        bExistHardwareVideo = false;

        for (int i = 0; i < roomInfos.size(); i++) {
            ConferenceRoomInfo roomInfo = roomInfos.get(i);
            if (roomInfo != null && !ConferenceRoomInfo.isRoomInValid(roomInfo)) {
                for (int j = 0; j < roomInfo.mDeviceInfoList.size(); j++) {
                    ConferenceRoomInfo.DeviceInfoBean bean = roomInfo.mDeviceInfoList.get(j);
                    if (bean != null && !(ConferenceRoomInfo.isDeviceUnavailable(bean))) {
                        // 1: 盒子设备, 2: 硬件视讯设备
                        if (bean.equipTypeId == 1) {
                            bExistBox = true;
                        }
                        else if (bean.equipTypeId == 2) {
                            bExistHardwareVideo = true;
                        }
                    }
                }
            }

        }

        // 只有主持人有硬件视讯权限才显示硬件视讯引导按钮
        if (mConference == null || (!(mConference.isAllowHardware || (bBossHardWare && bExistHardwareVideo)))) {
            // The guide shows only when the conference allows hardware, or when bBossHardWare is
            // set and a room has a hardware device. Even then, recurring and video-room
            // conferences hide it. Example: isAllowHardware false, bBossHardWare true, no type 2
            // device gives GONE.
            hardwareGuideLy.setVisibility(View.GONE);
        }
        else {
            hardwareGuideLy.setVisibility(View.VISIBLE);
            if (mConference.isRecurrent || mConference.isVideoRoomConf()) {
                // 循环会议，视频会议室，不显示硬件视讯
                hardwareGuideLy.setVisibility(View.GONE);
            }
        }
    }

    private void updateConfDeviceUI(List<ConferenceRoomInfo> roomInfos) {

        if (VerifyUtil.isNullOrEmpty(roomInfos)) {
            mConfDeviceLy.setVisibility(View.GONE);
        }
        else {
            // The text is rebuilt from empty on each call, with one image span per valid room. The
            // row is shown as soon as one valid room is found.
            mConfDeviceTv.setText("");
            int count = 0;
            for (int i = 0; i < roomInfos.size(); i++) {
                ConferenceRoomInfo roomInfo = roomInfos.get(i);
                if (roomInfo != null && !ConferenceRoomInfo.isRoomInValid(roomInfo)) {
                    count++;
                    mConfDeviceLy.setVisibility(View.VISIBLE);
                    DeviceImageSpan imageSpanRoomName = null;
                    // 0: 会议室待审批
                    if (roomInfo.approvalStatus == 0) {
                        // A room still waiting for approval gets an extra label string inside its
                        // span. An approved room shows only its name.
                        imageSpanRoomName = DeviceImageSpan.getDeviceImageSpan(this, mConfDeviceTv, roomInfo.roomName,
                                getString(R.string.conf_room_wait_for_approval_text),
                                R.drawable.device_textview_item_bg);
                    }
                    else {
                        imageSpanRoomName = DeviceImageSpan.getDeviceImageSpan(this, mConfDeviceTv, roomInfo.roomName,
                                null, R.drawable.device_textview_item_bg);
                    }

                    // Each room becomes the two-character placeholder "[]" covered completely by
                    // the image span, so only the drawn image appears. SPAN_EXCLUSIVE_EXCLUSIVE
                    // keeps the next room's appended text out of this span.
                    SpannableString spRoomName = new SpannableString("[]");
                    spRoomName.setSpan(imageSpanRoomName, 0, "[]".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mConfDeviceTv.append(spRoomName);
                }
            }
            // Rooms exist but none is valid. The loop only ever shows the row, so it has to be
            // hidden here.
            if (count == 0) {
                mConfDeviceLy.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Marks the window as attached and retries updateAddressLv, which may now start the
     * trip-reminder fetch it skipped during onCreate.
     */
    @Override
    public void onAttachedToWindow() {
        mActivityAttached = true;
        updateAddressLv();
    }

    private void updateAddressLv() {
        if (mConference == null) {
            return;
        }
        // Without an address the row is hidden and no reminder is fetched.
        if (TextUtils.isEmpty(mConference.confAddress)) {
            addressLy.setVisibility(View.GONE);
            return;
        }
        // Reminder cached by the manager for this event. It is null when none is stored, including
        // after a cancel, which stores null.
        TripRemindInfo remindInfo = TripRemindMgr.getInstance().getRemindInfo(mConference.eventID);
        // The plain address is shown when there is no reminder, or when the conference's latitude
        // or longitude differs from the reminder destination's by 0.1 or more. For example, 31.25
        // against a destLat of 31.10 gives 0.15, so the plain address is shown.
        if (remindInfo == null
                || (Math.abs(mConference.addressInfoEntity.latitude - remindInfo.destLat) >= 0.1f
                        || Math.abs(mConference.addressInfoEntity.longitude - remindInfo.destLng) >= 0.1f)) {
            addressLy.setVisibility(View.VISIBLE);
            mOriAdressTv.setVisibility(View.GONE);
            mTripRemindTv.setVisibility(View.GONE);
            mAddressTextView.setText(mConference.confAddress);
            mTripRemindIv.setImageResource(R.drawable.conf_address);
        }
        else {
            // The reminder matches the conference location. The row shows the origin and
            // destination descriptions with the reminder icon, and adds a travel-time line only
            // when duration is positive.
            String oriText = mInstance.getString(R.string.uc_conf_ori_address) + remindInfo.originDesc;
            mOriAdressTv.setText(oriText);
            mOriAdressTv.setVisibility(View.VISIBLE);
            String desText = mInstance.getString(R.string.uc_conf_dst_address) + remindInfo.destDesc;
            mAddressTextView.setText(desText);
            mAddressTextView.setVisibility(View.VISIBLE);
            mTripRemindIv.setImageResource(R.drawable.conf_trip_remind_icon);
            if (remindInfo.duration > 0) {
                String formateTime = DateUtil.parseConferenceTime(remindInfo.duration, false);
                String durationText = mInstance.getString(R.string.uc_conf_trip_mind_text, formateTime);
                mTripRemindTv.setText(durationText);
                mTripRemindTv.setVisibility(View.VISIBLE);
            }
            else {
                mTripRemindTv.setVisibility(View.GONE);
            }
            // A reminder is shown, so no fetch is needed.
            return;
        }
        // A fetch is already running. Its callback calls this method again when it finishes.
        if (mGettingTripRemind) {
            return;
        }
        // A fetch starts only when the manager has no entry for this event, the window is attached
        // and the conference can open the map. Otherwise the plain address set above stays.
        if (!TripRemindMgr.getInstance().hasRemindInfo(mConference.eventID) && mActivityAttached
                && mConference.canGotoBaiDuMap()) {
            final PopupWindow progressWindow = PromptUtil.showProgressMsg((Activity) mInstance,
                    getString(R.string.common_waiting_msg));
            new AsyncTask<Long, Void, ReturnMessage<TripRemindInfo>>() {

                private long evId;

                @Override
                protected void onPreExecute() {
                    // Set on the main thread before the request, so a call in between sees the
                    // fetch as running.
                    mGettingTripRemind = true;
                }

                @Override
                protected ReturnMessage<TripRemindInfo> doInBackground(Long... params) {
                    // The requested id is kept in the task, so the result is stored under the
                    // event that was asked about even if the screen has switched events since.
                    evId = params[0];
                    return UCConfClient.getInstance().getTripRemind(evId);
                }

                @Override
                protected void onPostExecute(ReturnMessage<TripRemindInfo> ret) {
                    if (progressWindow != null && mInstance != null) {
                        if (progressWindow.isShowing()) {
                            progressWindow.dismiss();
                        }
                    }
                    // The result is stored and this method runs again to draw it. The flag is
                    // cleared after that call, so the call cannot start another fetch even when
                    // the stored result is empty.
                    if (ret != null && ret.isSuccessFul()) {
                        TripRemindMgr.getInstance().pushRemindInfo(evId, ret.body);
                        updateAddressLv();
                        mGettingTripRemind = false;
                    }
                }
            }.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, mConference.eventID);
        }
    }

    private void updateHardwareBox() {
        if (mConference == null) {
            return;
        }
        // Both guides apply only to isGnetConf conferences.
        if (!mConference.isGnetConf) {
            hardwareGuideLy.setVisibility(View.GONE);
            boxGuideLy.setVisibility(View.GONE);
            LogUtil.i(TAG, "not gnet meeting.");
            return;
        }

        // When viewing a shared schedule, both guides keep the visibility they already had.
        if (mShareId > 0) {
            LogUtil.i(TAG, "this is granted schedule");
            return;
        }

        // Permission comes from the logged-in user's own config and requires a non-empty hardware
        // IP list.
        UserInfo userInfo = MyApplication.getInstance().getLoginUser();
        if (userInfo != null && userInfo.config != null && userInfo.config.canHardwareVideo()
                && userInfo.config.hardwareIPList.size() > 0 && !mConference.isVideoRoomConf()
                && !mConference.isRecurrent) {
            bBossHardWare = true;
        }

        // The guide visibility is recomputed with the current room flags. The room flags may be
        // stale until refreshConfResource returns.
        setBoxHardwareVideoStatus();
    }

    /**
     * 
     * updateTudouMf:(更新涂豆云会议UI). <br/>
     */
    private void updateTudouMf() {
        // A cancelled conference hides the panel. Otherwise a forced status request is sent, and
        // the answer comes back as the updateTudouConfMf broadcast handled in the receiver.
        if (mConference == null) {
            return;
        }
        // 已取消的会议不显示
        if (mConference.isCanceled(getRealUserId())) {
            setConfMfStatus(CONF_MF_HIDE);
            return;
        }
        // 每次初始化会议获取最新会议云会议状态
        updateTudouMfStatus(true);
    }

    /**
     * 
     * updateTudouMfStatus:(更新涂豆云会议显示状态). <br/>
     */
    private void updateTudouMfStatus(boolean isForce) {
        // Only a hidden panel changes here. A request reports back asynchronously through the
        // updateTudouConfMf broadcast. Every request uses the logged-in user's id and the host's
        // id. On a shared schedule the request is sent only when the shared user is the host.
        if (TudouManager.getInstance().canShowTudou()) {
            // 支持该功能才能显示
            if (mShareId > 0) {
                // 1.办公桌查看主持人云会议
                if (mShareId == mConference.hosterID) {
                    // With a desk share, the request runs only when the shared user hosts this
                    // conference.
                    TudouManager.getInstance().getConfMf(this, eventId,
                            MyApplication.getInstance().getAppUserId(), mConference.hosterID, isForce);
                }
                else {
                    // 2.不显示其他人的云会议
                    setConfMfStatus(CONF_MF_HIDE);
                }
            }
            else {
                // 3.显示自己的
                TudouManager.getInstance().getConfMf(this, eventId,
                        MyApplication.getInstance().getAppUserId(), mConference.hosterID, isForce);
            }
        }
        else {
            setConfMfStatus(CONF_MF_HIDE);
        }
    }

    private void updateButtonDetails() {
        if (mConference == null) {
            return;
        }
        // Role checks use the shared user when one is set.
        int userId = getRealUserId();
        boolean userIsHost = mConference.isOwenConf(userId);
        LogUtil.v(TAG, "confState detail: " + mConference.confState);

        // 非全时会议或已取消的会议，不显示密码按钮
        if (!mConference.isGnetConf || mConference.isCanceled(getRealUserId())) {
            // The password button shows only for isGnetConf conferences that are not cancelled.
            confPassBtn.setVisibility(View.GONE);
        }
        else {
            confPassBtn.setVisibility(View.VISIBLE);
        }
        // 不支持外部用户出席
        if (!mConference.allow_ext_attend) {
            // Runs after the check above, so disallowing external attendance hides the button even
            // for an eligible conference.
            confPassBtn.setVisibility(View.GONE);
        }
        // 已取消的会议，不显示更多和转发按钮
        if (mConference.isCanceled(getRealUserId())) {
            // A cancelled conference hides More and share. The host keeps More, which then offers
            // Copy only.
            moreIV.setVisibility(View.GONE);
            shareIV.setVisibility(View.GONE);
            if (userIsHost) {
                moreIV.setVisibility(View.VISIBLE);
            }
        }
        else {
            moreIV.setVisibility(View.VISIBLE);
            shareIV.setVisibility(View.VISIBLE);
        }
        // 非主持人，拒绝之后，不能转发会议
        int inviteState = mConference.getPartInviteState(userId);
        // inviteState 2 is a rejection, the same reading updatePopMenuContext uses. A non-host who
        // rejected cannot forward.
        if (!userIsHost && inviteState == 2) {
            shareIV.setVisibility(View.GONE);
        }
        // 非主持人，显示
        if (!userIsHost) {
            // Non-hosts first get the room button. The next check can hide it again when the user
            // rejected, or when the conference is cancelled or recurring. The host's button keeps
            // whatever visibility it had.
            selectRoomBtn.setVisibility(View.VISIBLE);
        }
        // 非主持人，拒绝之后不出现预定会议室
        if (inviteState == 2 || mConference.isCanceled(getRealUserId())
                || mConference.isRecurrent) {
            selectRoomBtn.setVisibility(View.GONE);
        }
    }

    /**
     * 
     * configureTipsView:(会议内容显示). <br/>
     */
    private void configureTipsView() {
        if (mConference == null) {
            return;
        }
        // Times are stored in seconds. parseWeek takes milliseconds, hence the multiplication by
        // 1000L, while the other DateUtil helpers take the seconds value directly.
        String startDate = DateUtil.getSimpleChinaDateString(mConference.startTime);
        String week = DateUtil.parseWeek(mConference.startTime * 1000L, mInstance);
        String startTime = DateUtil.getTimeString(mConference.startTime, false, mInstance);
        String endTime = DateUtil.getTimeString(mConference.endTime, false, mInstance);
        String dateText = startDate + " " + week + " ";
        mStartDateTextView.setText(dateText);
        if (mConference.isRecurrent) {
            String recText = "";
            // 中文界面：以每天会议为例，界面呈现为“(每天)(休)”，文字为灰色，同样（共xx次）也呈现为灰色
            recText = RecurrentHelper.getRecurrentDescSpannableString(mInstance, mConference.recurrentprop,
                    DeviceUtil.isEn(this));
            // A non-empty recurrence description is wrapped in parentheses, greyed with a colour
            // span, and appended after the date and weekday.
            if (!StringUtil.isEmpty(recText)) {
                recText = "(" + recText + ")";
                SpannableStringBuilder recSpanText = new SpannableStringBuilder(recText);
                recSpanText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.base_text_color_op_white)),
                        0, recText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                mStartDateTextView.append(recSpanText);
            }
        }
        mStartTimeTextView.setText(startTime);
        mEndTimeTextView.setText(endTime);
        mSubjectTextView.setText(mConference.confName);
        // 设置重要性
        if (mConference.importance) {
            importanceIV.setVisibility(View.VISIBLE);
        }
        else {
            importanceIV.setVisibility(View.GONE);
        }

        // Builds the member line from members other than the host, skipping those without a real
        // name, each followed by "、".
        StringBuilder tempBuff = new StringBuilder();
        for (ConferencePart conferenceMeber : mConference.partList) {
            String name = conferenceMeber.realName;
            if (name == null || conferenceMeber.userID == mConference.hosterID) {
                continue;
            }
            tempBuff.append(name + "、");
        }
        // Drops the last separator. Example: names A and B build "A、B、", four characters, which
        // becomes "A、B". With no names the buffer stays empty and nothing is cut.
        if (tempBuff.length() > 1) {
            tempBuff.setLength(tempBuff.length() - 1);
        }

        String strHost = String.format(getString(R.string.conference_detail_host_title), mConference.hosterName);
        mHostTextView.setText(strHost);
        listPersonTv.setText(tempBuff);
        // The map marker shows only when the conference has coordinates the map can use.
        isMapLocationFlagIV.setVisibility(mConference.canGotoBaiDuMap() ? View.VISIBLE : View.GONE);
        if (TextUtils.isEmpty(mConference.confDesc)) {
            remarkLy.setVisibility(View.GONE);
        }
        else {
            remarkLy.setVisibility(View.VISIBLE);
            //全角转半角
            mRemarkTextView.setText(ToDBC(mConference.confDesc));
        }
        // 全天会议时间标签
        if (mConference.isWholeDayConf) {
            // Whole-day takes priority. A recurring conference, or an occurrence split from a
            // series (parentEventId above 0), gets the cycle icon.
            mDateIv.setImageResource(R.drawable.conf_time_wholeday);
        }
        else if (mConference.isRecurrent || mConference.parentEventId > 0) {
            // 循环会议标识
            mDateIv.setImageResource(R.drawable.conf_time_cycle);
        }
        else {
            // 普通会议标识
            mDateIv.setImageResource(R.drawable.conf_time_normal);
        }

        // 设置参会人员label
        if (mConference != null) {
            mPartWidget.setVisibility(View.VISIBLE);
            mMemberCountTextView.setVisibility(View.VISIBLE);
            // 显示所有会议参会人数
            mMemberCountTextView.setText(String.format(getString(R.string.contact_total_fellow_count_tv),
                    (mConference.partList != null ? mConference.partList.size() : 0)));
            // Only the host sees accept and reject counts, and the host counts as one acceptance.
            // Example: members with inviteState 1, 2 and 0 give "accepted 2, rejected 1".
            if (mConference.isOwenConf(getRealUserId())) {
                // 接受人数包含主持人自己
                int acceptNum = 1;
                int rejectNum = 0;
                if (mConference.partList != null) {
                    LogUtil.i(TAG, "partyList: " + mConference.partList);
                    for (ConferencePart conferencePart : mConference.partList) {
                        if (conferencePart.inviteState == 1) {
                            acceptNum += 1;
                        }
                        else if (conferencePart.inviteState == 2) {
                            rejectNum += 1;
                        }
                    }
                }
                LogUtil.i(TAG, "acceptNum = " + acceptNum + ", rejectNum = " + rejectNum);
                mPartAcceptTextView.setVisibility(View.VISIBLE);
                mPartAcceptTextView.setText(String.format(getString(R.string.cond_detail_part_accept_count), acceptNum));
                mPartRejectTextView.setVisibility(View.VISIBLE);
                mPartRejectTextView.setText(String.format(getString(R.string.cond_detail_part_reject_count), rejectNum));
                // When no other member has replied (accept plus reject is 1), the feedback
                // messages of this event are marked read in the background.
                if ((acceptNum + rejectNum) <= 1) { // 只是自己
                    new EventTask(EVENT_UPDATE_DB_RECEIVE_REJECT_COUNT)
                            .executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
                }
            }
            initContent(mConference);
        }
    }

    private void configureBottomButton() {
        LogUtil.i(TAG, "conf bottom button config, mSharedId = " + mShareId);
        // 办公桌共享用户查看
        if (mShareId > 0) {
            confMsgChatLy.setVisibility(View.GONE);
            confSummaryMsgLy.setVisibility(View.GONE);
            confStartMeetingLy.setVisibility(View.GONE);
        }
        else {
            confMsgChatLy.setVisibility(View.VISIBLE);
            confSummaryMsgLy.setVisibility(View.VISIBLE);
        }
        // gnetState 为 1 表示会议已结束
        if (mConference.isGnetConf && mConference.gnetState == 1) {
            // An ended meeting keeps its start button visible but greyed, relabelled and not
            // clickable. This method runs again when UpdateGNetEvent delivers the stored state.
            mStartConfButton.setBackgroundResource(R.drawable.reject_bg);
            mStartConfButton.setText(getString(R.string.conf_detail_conf_ended));
            mStartConfButton.setTextColor(getResources().getColor(R.color.base_text_color_dark_grey));
            mStartConfButton.setClickable(false);
        }
    }

    private void configureConfPwd(Conference conference) {
        if (conference == null) {
            return;
        }
        if (!conference.isGnetConf) {
            confPwdLy.setVisibility(View.GONE);
            confStartMeetingLy.setVisibility(View.GONE);
        }
        else {
            confStartMeetingLy.setVisibility(View.VISIBLE);
            // The host role here is checked with the logged-in id, not getRealUserId, so a shared
            // viewer of the host's schedule sees only the participant password.
            if (conference.isOwenConf(MyApplication.getInstance().getAppUserId())) {
                hostConfPwdLy.setVisibility(View.VISIBLE);
                confHostPwdTV.setText(conference.hosterPwd);
                confPartPwdTV.setText(conference.confPwd);
            }
            else {
                hostConfPwdLy.setVisibility(View.GONE);
                confPartPwdTV.setText(conference.confPwd);
            }
        }
        // 如果已经取消，就不显示开始会议按钮
        if (mConference.isCanceled(getRealUserId())) {
            // These two checks read mConference, not the parameter. configureOptionButton passes
            // mConference, so both are the same conference.
            confStartMeetingLy.setVisibility(View.GONE);
        }
        // 非生效会议，不显示进入会议按钮，只能转发
        if (mConference.isVirtual) {
            confStartMeetingLy.setVisibility(View.GONE);
        }
    }

    private void configLastMsgTip() {
        ReturnMessage result;
        int userId = getRealUserId();
        // Joins the two constant type arrays into one: invite/alert/cancel first, then
        // receive/reject. Example: lengths 3 and 2 give five entries, with the second set starting
        // at index 3.
        int[] types = new int[Constants.CONFMSG_TYPE_INVITE_ALERT_CANCEL.length
                + Constants.CONFMSG_TYPE_RECEIVE_REJECT.length];
        System.arraycopy(Constants.CONFMSG_TYPE_INVITE_ALERT_CANCEL, 0, types, 0,
                Constants.CONFMSG_TYPE_INVITE_ALERT_CANCEL.length);
        System.arraycopy(Constants.CONFMSG_TYPE_RECEIVE_REJECT, 0, types,
                Constants.CONFMSG_TYPE_INVITE_ALERT_CANCEL.length, Constants.CONFMSG_TYPE_RECEIVE_REJECT.length);
        // The host queries only the invite/alert/cancel types. Everyone else also queries the
        // receive/reject types.
        if (userId == mConference.hosterID) {
            result = AppFactory.getMessageDAO().queryMsg(getChatSessionID(mConference.eventID),
                    Constants.CONFMSG_TYPE_INVITE_ALERT_CANCEL, 0, 0, 0, 1);
        }
        else {
            result = AppFactory.getMessageDAO().queryMsg(getChatSessionID(mConference.eventID), types, 0, 0, 0, 1);
        }

        LogUtil.i(TAG, "[configLastMsgTip]:confState = " + mConference.confState);
        // confState 为 4 表示会议已结束
        if (mConference.confState != 4 && result.isSuccessFul()) {

            @SuppressWarnings("unchecked")
            List<Message> msgList = (List<Message>) result.body;
            // The first message found goes to the overload, which shows it only to the host
            // viewing their own schedule.
            if (msgList.size() > 0) {
                LogUtil.i(TAG, "MSGlIST > 0");
                configLastMsgTip(msgList.get(0));
            }
        }
    }

    /**
     * Sets the More-menu rows by role and reply. A host gets edit, cancel and copy, or copy only
     * once cancelled. Others get copy plus accept and/or reject: accepted shows reject, rejected
     * shows accept, unanswered shows both. Restart is hidden in every case.
     */
    private void updatePopMenuContext() {
        if (mConference.isOwenConf(getRealUserId())) {
            mPopview.findViewById(R.id.edit_conf_ly).setVisibility(View.VISIBLE);
            mPopview.findViewById(R.id.cancel_conf_ly).setVisibility(View.VISIBLE);
            mPopview.findViewById(R.id.copy_conf_ly).setVisibility(View.VISIBLE);
            mPopview.findViewById(R.id.accept_conf_ly).setVisibility(View.GONE);
            mPopview.findViewById(R.id.reject_conf_ly).setVisibility(View.GONE);
            mPopview.findViewById(R.id.restart_conf_ly).setVisibility(View.GONE);
            if (mConference.isCanceled(getRealUserId())) {
                mPopview.findViewById(R.id.edit_conf_ly).setVisibility(View.GONE);
                mPopview.findViewById(R.id.cancel_conf_ly).setVisibility(View.GONE);
                mPopview.findViewById(R.id.copy_conf_ly).setVisibility(View.VISIBLE);
                mPopview.findViewById(R.id.restart_conf_ly).setVisibility(View.GONE);
            }
        }
        else {
            int inviteState = mConference.getPartInviteState(getRealUserId());
            mPopview.findViewById(R.id.copy_conf_ly).setVisibility(View.VISIBLE);
            // 如果接受了就要取消弹出接受按钮，如果拒绝了，就要弹出接受会议按钮
            if (inviteState == 1) {
                LogUtil.i(TAG, "accept state");
                mPopview.findViewById(R.id.accept_conf_ly).setVisibility(View.GONE);
                mPopview.findViewById(R.id.reject_conf_ly).setVisibility(View.VISIBLE);
            }
            else if (inviteState == 2) {
                LogUtil.i(TAG, "reject state");
                mPopview.findViewById(R.id.reject_conf_ly).setVisibility(View.GONE);
                mPopview.findViewById(R.id.accept_conf_ly).setVisibility(View.VISIBLE);
            }
            else {
                LogUtil.i(TAG, "recieve state");
                mPopview.findViewById(R.id.accept_conf_ly).setVisibility(View.VISIBLE);
                mPopview.findViewById(R.id.reject_conf_ly).setVisibility(View.VISIBLE);
            }
            mPopview.findViewById(R.id.edit_conf_ly).setVisibility(View.GONE);
            mPopview.findViewById(R.id.cancel_conf_ly).setVisibility(View.GONE);
            mPopview.findViewById(R.id.restart_conf_ly).setVisibility(View.GONE);
        }
    }

    /**
     * Fills the tip area with the message description only for the host viewing their own
     * schedule. A null message or conference, a share, or a non-host leaves the tip as it was. The
     * receiver also calls this for each reply or invite message.
     */
    private void configLastMsgTip(Message message) {
        LogUtil.i(TAG, "configLastMsgTip->msg: %s", message);
        int userId = getRealUserId();
        if (message == null || mConference == null || mShareId > 0 || !mConference.isOwenConf(userId)) {
            LogUtil.i(TAG, "[configLastMsgTip]:msgtip2");
            return;
        }
        LogUtil.i(TAG, "[configLastMsgTip]:msgtip1 " + message.getMsgDesc());
        confMsgTipsLy.setVisibility(View.VISIBLE);
        mConfNewMsgTipTv.setText(message.getMsgDesc());
        mConfNewMsgTipTv.setVisibility(View.VISIBLE);
    }

    private void refreshConfMsg() {
        try {
            if (mConference == null) {
                return;
            }
            // Reset first. Only the unanswered non-host branch below shows it again.
            confStateLayout.setVisibility(View.GONE);
            int userId = getRealUserId();
            boolean userIsHost = mConference.isOwenConf(userId);
            LogUtil.i(TAG, "[refreshConfMsg]:userIsHost = " + userIsHost + ", confState = " + mConference.confState);
            // 会议取消
            if (mConference.isCanceled(getRealUserId())) {
                // Cancelled: the cancelled label shows and start, restart, tip text and conflict
                // warning are hidden. Nothing below applies.
                confMsgTipsLy.setVisibility(View.VISIBLE);
                alreadyStateLayout.setVisibility(View.VISIBLE);
                alreayStateTextView.setText(R.string.chat_confmsg_canceled_title);
                confStartMeetingLy.setVisibility(View.GONE);
                reStartConfBtn.setVisibility(View.GONE);
                mConfNewMsgTipTv.setVisibility(View.GONE);
                // INVISIBLE keeps the conflict row's space in the layout, unlike GONE.
                confConflictMsgLy.setVisibility(View.INVISIBLE);
                return;
            }
            if (exsistConflictDate) {
                confConflictMsgLy.setVisibility(View.VISIBLE);
            }
            else {
                confConflictMsgLy.setVisibility(View.INVISIBLE);
            }
            int inviteState = mConference.getPartInviteState(getRealUserId());
            LogUtil.i(TAG, "[refreshConfMsg]:inviteState = " + inviteState);
            // For the host, the accepted/rejected label never applies, and the tip area is hidden
            // unless some member rejected.
            if (userIsHost) {
                alreadyStateLayout.setVisibility(View.GONE);
                LogUtil.i(TAG, "PARTYLIST: " + mConference.partList.toString());
                boolean existRejectUser = false;
                for (final ConferencePart conferencePart : mConference.partList) {
                    if (conferencePart.inviteState == 2) {
                        Log.i(TAG, "exist reject user");
                        existRejectUser = true;
                        break;
                    }
                }
                if (!existRejectUser) {
                    confMsgTipsLy.setVisibility(View.GONE);
                    LogUtil.i(TAG, "hide confMsgTipsLy");
                }
            }
            else {
                // Non-host: an accepted or rejected label shows after a reply. With no reply, the
                // state row with the accept and reject buttons shows.
                confMsgTipsLy.setVisibility(View.VISIBLE);
                // 的确存在一种可能，主持人邀请了自己，违背了这里的处理方法，但这样的用户很少见，先忽略它
                if (inviteState == 1) {
                    alreadyStateLayout.setVisibility(View.VISIBLE);
                    alreayStateTextView.setText(R.string.chat_confmsg_accepted_title);
                }
                else if (inviteState == 2) {
                    alreadyStateLayout.setVisibility(View.VISIBLE);
                    alreayStateTextView.setText(R.string.chat_confmsg_rejected_title);
                }
                else {
                    alreadyStateLayout.setVisibility(View.GONE);
                    confStateLayout.setVisibility(View.VISIBLE);
                    rejectLayout.setVisibility(View.VISIBLE);
                    acceptLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        catch (Exception e) {
            // Any exception is printed and swallowed, and the views keep whatever was already set
            // before it.
            e.printStackTrace();
        }
    }

    /**
     * 
     * ToDBC:(全角转半角). <br/>
     * 
     * @param input
     * @return
     */
    public String ToDBC(String input) {
        // Converts full-width characters to half-width by Unicode offset. U+3000 (12288) becomes a
        // space, and U+FF01 to U+FF5E (65281 to 65374) move down by 65248 onto '!' to '~'.
        // Example: 'Ａ' is 65313, and 65313 - 65248 = 65, which is 'A'. Other characters pass
        // unchanged, and a null input throws.
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            // The bounds are exclusive, so exactly 65281 to 65374 convert.
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        String returnString = new String(c);

        return returnString;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Leaving the screen closes the More menu and the start popup and drops them, so the next
        // tap builds new ones.
        if (morePopWindow != null && morePopWindow.isShowing()) {
            morePopWindow.dismiss();
            morePopWindow = null;
        }

        if (confPopup != null) {
            confPopup.dismiss();
            confPopup = null;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ends any edit-in-progress state. When the user comes back from the edit screen,
        // onActivityResult runs before this and has already reset it.
        editConfType = -1;
    }

    private void registerConfMsgReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Set for message types that this screen acknowledges as read at once.
                boolean needAckIsRead = false;
                LogUtil.i(TAG, "onReceive -> receive conf broadcast msg.action=%s", intent.getAction());
                if ("com.sellelor.uc.action.newmsg".equals(intent.getAction())) {
                    Message msg = (Message) intent.getSerializableExtra("extra_message");
                    if (msg == null) {
                        return;
                    }
                    int msgType = msg.getMsgType();
                    // 处理会议聊天
                    if (ArrayUtils.contains(Constants.CONFMSG_TYPE_CHAT, msgType)) {
                        // Chat and summary messages only raise counters here and are not
                        // acknowledged.
                        updateChatMsgContent(msg);
                    }
                    // 处理会议小结
                    else if (ArrayUtils.contains(Constants.CONFMSG_TYPE_CONF_SUMMARY, msgType)) {
                        updateconfSummaryContent(msg);
                    }
                    // 处理内容
                    else if (ArrayUtils.contains(Constants.CONFMSG_TYPE_RECEIVE_REJECT, msgType)) {
                        // A reply changes the member counts, so the conference is reloaded. This
                        // direct EventTask does not hide the content first, unlike updateUi.
                        configLastMsgTip(msg);
                        // 刷新界面信息
                        new EventTask(EVENT_QUERY_CONF_REFRESH_UI).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
                        needAckIsRead = true;
                    }
                    else if (ArrayUtils.contains(Constants.CONFMSG_TYPE_INVITE_ALERT_CANCEL, msgType)) {
                        configLastMsgTip(msg);
                        needAckIsRead = true;
                    }
                    else if (msgType == ((ConfMessageType.ConfUploadMsg.getValue() << 16) | 1)) {
                        // The compared type is the ConfUploadMsg value shifted into the upper 16
                        // bits with 1 in the lower bits. It is counted as a summary message.
                        updateconfSummaryContent(msg);
                    }
                    else {
                        // Any other message type is acknowledged without further handling.
                        needAckIsRead = true;
                    }

                    if (needAckIsRead) {
                        // Sends a read acknowledgement for this message, then writes state 4 to
                        // its session, passing no type list.
                        MessageDeliver.sendAckMessage(msg, AckMessageID.AckRead);
                        AppFactory.getMessageDAO().updateState(msg.getChatSessionID(), null, 4);
                    }
                }
                else if ("com.sellelor.uc.action.confAccept".equals(intent.getAction())
                        || "com.sellelor.uc.action.confReject".equals(intent.getAction())
                        || "com.sellelor.uc.action.confCancel".equals(intent.getAction())
                        || "com.sellelor.uc.action.confInvite".equals(intent.getAction())
                        || "com.sellelor.uc.action.confUpdate".equals(intent.getAction())
                        || "com.sellelor.uc.action.confForward".equals(intent.getAction())) {
                    // During an edit these broadcasts are ignored, because the edit result reloads
                    // the screen.
                    if (editConfType == 1) {
                        return;
                    }
                    updateUi(EVENT_QUERY_CONF_REFRESH_UI);
                }
                else if ("com.sellelor.uc.action.ucasReconnect".equalsIgnoreCase(intent.getAction())) {// UC Reconnect
                    // After a reconnect the server copy is fetched before the local reload.
                    updateUi(EVENT_QUERY_CONF_FROM_SERVER_REFRESH_UI);
                }
                else if ("com.sellelor.uc.action.recConfExclude".equals(intent.getAction())) {
                    // 排除日程的广播，刷新UI
                    long parentConflictEventId = intent.getLongExtra("extra_parent_event_id", 0);
                    long oriStartTime = intent.getLongExtra("extra_ori_start_time", 0);
                    long conflictEventId = intent.getLongExtra("extra_event_id", 0);
                    // Applies only when the excluded occurrence is the one shown: its series id
                    // equals eventId and its original start equals startTime. The screen then
                    // follows the new single event with startTime 0. A zero id leaves the screen
                    // as it is.
                    if (parentConflictEventId > 0 && parentConflictEventId == eventId && oriStartTime > 0
                            && oriStartTime == startTime) {
                        if (conflictEventId > 0) {
                            eventId = conflictEventId;
                            startTime = 0;
                            updateUi(EVENT_QUERY_CONF_REFRESH_UI);
                        }
                    }
                }
                else if ("com.sellelor.uc.action.tripRemindChanged".equals(intent.getAction())) {
                    updateAddressLv();
                }
                else if ("com.sellelor.uc.action.shareRecConfExclude".equals(intent.getAction())) {
                    // mShareRecConference is set only after forwarding from the share popup, so
                    // without that forward this broadcast does nothing.
                    if (mShareRecConference == null || mConference == null) {
                        return;
                    }
                    long mEventId = mConference.eventID;
                    if (mEventId <= 0) {
                        return;
                    }
                    // Switches only when the forwarded occurrence belongs to the conference shown
                    // and has a real id.
                    if (mShareRecConference.parentEventId == mEventId && mShareRecConference.eventID > 0) {
                        eventId = mShareRecConference.eventID;
                        startTime = 0;
                        updateUi(EVENT_QUERY_CONF_REFRESH_UI);
                    }
                }
                // 更新涂豆云会议UI
                else if ("com.sellelor.uc.action.updateTudouConfMf".equals(intent.getAction())) {
                    long mfConfId = intent.getLongExtra("extra_conf_id", 0);
                    mMfIsAllow = intent.getBooleanExtra("mf_is_allow", false);
                    mMfIsMember = intent.getBooleanExtra("mf_is_member", false);
                    mMfUid = intent.getStringExtra("mf_uid");
                    boolean isLocal = intent.getBooleanExtra("mf_is_local", false);
                    // Not allowed hides the panel. Allowed but not a member shows the not-member
                    // label. A member with a uid gets enter, and a member without one gets create.
                    // The three flags are stored even when the broadcast is for another event, and
                    // onClick reads them later.
                    if (mfConfId == eventId) {
                        // 会议可用
                        if (mMfIsAllow) {
                            // 当前用户是云会议成员
                            if (mMfIsMember) {
                                //  进入会议
                                if (mMfUid != null) {
                                    setConfMfStatus(CONF_MF_SHOW_ENTER);
                                }
                                else {
                                    // 创建会议
                                    setConfMfStatus(CONF_MF_SHOW_CREATE);
                                }
                            }
                            else {
                                // 创建会议且用户不是其成员
                                setConfMfStatus(CONF_MF_SHOW_NOT_MEMBER);
                            }
                        }
                        else {
                            // 不显示云会议
                            setConfMfStatus(CONF_MF_HIDE);
                        }
                    }
                    // 移动本地会议需要主动刷新
                    if (isLocal) {
                        // A local broadcast asks for a non-forced request, even when its conf id
                        // did not match.
                        updateTudouMfStatus(false);
                    }
                }
                // 主动刷新涂豆云会议
                else if ("com.sellelor.uc.action.refreshTudouConfMf".equals(intent.getAction())) {
                    // Non-forced request for the current eventId. The answer comes back as
                    // updateTudouConfMf.
                    if (mConference != null) {
                        TudouManager.getInstance().getConfMf(mInstance, eventId,
                                MyApplication.getInstance().getAppUserId(), mConference.hosterID, false);
                    }
                }
            }
        };

        // The new-message URI carries the session id split into its high and low 32 bits. Example:
        // id 0x0000000200000005 gives ".../message/2/5".
        long chatSessionId = getChatSessionID(eventId);
        String uri = "gnet://com.sellelor.uc/message/" + (int) (chatSessionId >> 32) + "/"
                + (int) (chatSessionId);
        BroadcastUtil.registerNewMsgReceiver(mInstance, mReceiver, "com.sellelor.uc.action.newmsg", uri);

        // The conference action filters use the event id as text. They are fixed at registration,
        // so a later change of eventId does not update them.
        uri = eventId + "";
        BroadcastUtil.registerConferenceReceiver(mReceiver, uri);
        BroadcastUtil.registerConfCancelReceiver(mReceiver, uri);
        BroadcastUtil.registerConfRejectReceiver(mReceiver, uri);
        BroadcastUtil.registerConfAcceptReceiver(mReceiver, uri);

        BroadcastUtil.registerReceiver(mReceiver, "com.sellelor.uc.action.ucasReconnect");
        BroadcastUtil.registerRecConfExcludeReceiver(mReceiver, uri);
        BroadcastUtil.registerShareRecConfBroadcast(mReceiver);

        // These three actions are not tied to an event id. Each handler checks the id itself where
        // needed.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.sellelor.uc.action.tripRemindChanged");
        mFilter.addAction("com.sellelor.uc.action.updateTudouConfMf");
        mFilter.addAction("com.sellelor.uc.action.refreshTudouConfMf");
        BroadcastUtil.registerReceiver(mReceiver, mFilter);
    }

    /**
     * The menu ids are the label string ids that onClick adds for the passwords. The matching
     * password goes to the clipboard with a toast. The cancel item copies nothing and only closes
     * the dialog.
     */
    private class confPassCopyListener implements OnMenuClickListener {

        @Override
        public void onClick(Dialog dlg, int menuId) {
            if (menuId == R.string.conf_msg_host_pwd_label) {
                DeviceUtil.copyTextToClipboard(mConference.hosterPwd);
                PromptUtil.showToastMessage(getString(R.string.common_copy_success_msg), appContext, false);
            }
            else if (menuId == R.string.conf_msg_part_pwd_label) {
                DeviceUtil.copyTextToClipboard(mConference.confPwd);
                PromptUtil.showToastMessage(getString(R.string.common_copy_success_msg), appContext, false);
            }

            if (dlg != null) {
                dlg.dismiss();
            }
        }

    }

    /**
     * 更新云会议状态
     * 
     * @param status
     */
    private void setConfMfStatus(int status) {
        // Only visibility, label, colour and icon change. onClick chooses create or enter from the
        // stored flags. Values not listed leave the panel as it was.
        switch (status) {
            case CONF_MF_HIDE:
                tudouMfLv.setVisibility(View.GONE);
                break;
            
            case CONF_MF_SHOW_CREATE:
                tudouMfLv.setVisibility(View.VISIBLE);
                tudouMfTitleTV.setText(getString(R.string.conf_mf_create_label));
                tudouMfTitleTV.setTextColor(getResources().getColor(R.color.white));
                tudouMfIconIV.setImageResource(R.drawable.ts_conf_mf_create_icon);
                break;

            case CONF_MF_SHOW_ENTER:
                tudouMfLv.setVisibility(View.VISIBLE);
                tudouMfTitleTV.setText(getString(R.string.conf_mf_show_label));
                tudouMfTitleTV.setTextColor(getResources().getColor(R.color.white));
                tudouMfIconIV.setImageResource(R.drawable.ts_conf_mf_show_icon);
                break;

            case CONF_MF_SHOW_NOT_MEMBER:
                tudouMfLv.setVisibility(View.VISIBLE);
                tudouMfTitleTV.setText(getString(R.string.conf_mf_not_label));
                tudouMfTitleTV.setTextColor(getResources().getColor(R.color.grape_fruit));
                tudouMfIconIV.setImageResource(R.drawable.ts_conf_mf_not_icon);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        skipToMap = false;
        LogUtil.i(TAG, "onDestroy");
        super.onDestroy();
        // Unregistering here stops broadcasts from reaching the destroyed screen.
        BroadcastUtil.unregisterReceiver(mReceiver);
        mConference = null;
        // With mInstance null, a pending EventTask and the reminder callbacks return early or skip
        // their prompts.
        mInstance = null;
        dismissProgressDilaog();
        mProgressDialog = null;
        if (mChoosedList != null) {
            mChoosedList.clear();
            mChoosedList = null;
        }

        // Stops location updates and detaches the listener, so onLocateOK is not called after
        // destruction.
        if (gis != null) {
            gis.stop();
            gis.setLocateListener(null);
        }

        System.gc();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // -1 when the extra is missing. Only value 1 takes the branch below.
        int forwardType = intent.getIntExtra("extra_send_forward_type", -1);
        // 从转发周期性会议进入
        if (forwardType == 1) {
            LogUtil.i(TAG, "onNewIntent: forwardType EDIT_CONF_REC_THIS...");
            editConfType = -1;
            // 先更新
            long currentEventId = intent.getLongExtra("extra_event_id", 0);
            // A missing or non-positive id keeps the current event and does no refresh.
            if (currentEventId <= 0) {
                return;
            }
            eventId = currentEventId;
            startTime = 0;
            // The new id and the zero start are written back into the original intent, so its
            // extras match the event now shown.
            getIntent().putExtra("extra_event_id", eventId);
            getIntent().putExtra("extra_conference_start_time", startTime);
            LogUtil.i(TAG, "onNewIntent: forwardType EDIT_CONF_REC_THIS... updateUi");
            updateUi(EVENT_QUERY_CONF_REFRESH_UI);
            return;
        }
        // 编辑单次或者者全部的时候,跳过刷新
        if (editConfType == 1) {
            return;
        }
        // Otherwise the current eventId and startTime are reloaded, and the new intent's extras
        // are not read.
        LogUtil.i(TAG, "onNewIntent: start query...");
        updateUi(EVENT_QUERY_CONF_REFRESH_UI);
    }

    @Override
    protected void onRestart() {
        initContent(mConference);
        super.onRestart();
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns true to consume the long click only for the address row and the two password
        // fields when a conference is loaded. Any other case returns false and default handling
        // goes on.
        LogUtil.d(TAG, "onLongClick->v.id = %d", v.getId());

        // 获得当前点击的视图id
        int lastPressedViewId = v.getId();

        // 点击地址进行复制
        if (lastPressedViewId == R.id.conf_address_ly) {
            if (mConference == null) {
                return false;
            }
            PromptUtil.showCopyDialog(mInstance, getString(R.string.conf_msg_is_copy_address), mConference.confAddress,
                    mConference.confAddress);
        }
        else if (lastPressedViewId == R.id.conf_msg_host_pwd) {
            if (mConference == null) {
                return false;
            }
            PromptUtil.showCopyDialog(mInstance, getString(R.string.conf_msg_is_copy_host_pwd),
                    mConference.hosterPwd, mConference.hosterPwd);
        }
        else if (lastPressedViewId == R.id.conf_msg_part_pwd) {
            if (mConference == null) {
                return false;
            }
            PromptUtil.showCopyDialog(mInstance, getString(R.string.conf_msg_is_copy_part_pwd), mConference.confPwd,
                    mConference.confPwd);
        }
        else {
            return false;
        }
        return true;
    }

    /**
     * Counts the messages of one session in state 3, once for chat types and once for summary plus
     * document types. It publishes both results and returns the chat one. onProgressUpdate copies
     * each successful count into the activity counters through its activity field.
     */
    class DataLoadTask extends AsyncTask<Long, ReturnMessage, ReturnMessage> {

        ConferenceMsgActivity activity;

        @Override
        protected ReturnMessage doInBackground(Long... params) {
            if (params != null && params.length > 0) {
                long chatId = params[0];
                // State 3 is the state getNewFeedBackMsgNum counts as unread.
                int[] states = {3};

                ReturnMessage retChat = SessionMgr.getInstance().getMsgCount(chatId, Constants.CONFMSG_TYPE_CHAT, 0, 0,
                        states);

                ReturnMessage retSum = SessionMgr.getInstance().getMsgCount(
                        chatId,
                        ArrayUtils.addAll(Constants.CONFMSG_TYPE_CONF_SUMMARY, Constants.CONFMSG_DOC), 0, 0,
                        states);
                publishProgress(retChat, retSum);
                return retChat;

            }
            LogUtil.e(TAG, "doInBackground->invalid param null");
            // Without a session id it returns a result built with code 101.
            return new ReturnMessage(101);
        }

        @Override
        protected void onProgressUpdate(ReturnMessage[] values) {
            // values[0] holds the chat count and values[1] the summary count, in the order they
            // were published.
            if (values[0] != null && values[0].isSuccessFul()) {
                activity.confChatNewMsgs = (Integer) values[0].body;
            }
            if (values[1] != null && values[1].isSuccessFul()) {
                activity.confSumryNewMsgs = (Integer) values[1].body;
            }
            super.onProgressUpdate(values);
        }

    }

    public void initContent(Conference cftItem) {
    }

    /**
     * 查询全时会议状态并刷新底部按钮
     */
    private class UpdateGNetEvent extends AsyncTask<Void, Void, ReturnMessage<Integer>> {

        @Override
        protected ReturnMessage<Integer> doInBackground(Void... params) {
            ReturnMessage<Integer> result = null;
            if (mConference != null) {
                // The stored state is looked up by confID, not eventID. A null conference gives a
                // null result, which onPostExecute logs and ignores.
                result = AppFactory.getConferenceDAO().queryGNetConference(mConference.confID);
            }
            return result;
        }

        @Override
        protected void onPostExecute(ReturnMessage<Integer> result) {
            if (result == null || !result.isSuccessFul()) {
                LogUtil.e(TAG, "UpdateGNet Event not exist");
                return;
            }
            if (mConference != null) {
                // The state is copied onto the conference shown, and the bottom button is redrawn
                // so an ended meeting shows disabled.
                mConference.gnetState = result.body;
                configureBottomButton();
            }
        }

    }

    /**
     * 
     * onLocateStart:(OnLocateActionListener覆写方法). <br/>
     */
    @Override
    public void onLocateStart() {
    }

    /**
     * 
     * onLocateOK:(OnLocateActionListener覆写方法). <br/>
     * 
     * @param info
     */
    @Override
    public void onLocateOK(BDLocation info) {
        // Every fix is kept for later. Only a fix that goToMap is waiting for opens the map, from
        // the current position to the conference coordinates.
        this.curLocation = info;
        if (curLocation != null && skipToMap) {
            skipToMap = false;
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            LatLng latlngFrom = new LatLng(curLocation.getLatitude(), curLocation.getLongitude());
            LatLng latlngTo = new LatLng(mConference.addressInfoEntity.latitude, mConference.addressInfoEntity.longitude);
            GisUtil.launchBaiduMap(mInstance, latlngFrom, latlngTo);
        }
    }

    /**
     * 
     * onLocateFail:(OnLocateActionListener覆写方法). <br/>
     */
    @Override
    public void onLocateFail() {
        // Clears the pending map request, so a later fix does not open the map unexpectedly.
        skipToMap = false;
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        PromptUtil.showToastMessage("定位失败", false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes match the startActivityForResult calls: 26 is the room picker, 33 the edit
        // screen and 37 the trip-reminder location picker.
        switch (requestCode) {
            // 更新会议室设备
            case 26:
                if (resultCode == Activity.RESULT_OK) {
                    ConferenceRoomInfo roomInfo = (ConferenceRoomInfo) data
                            .getSerializableExtra("extra_conf_room");
                    // No room returned clears roomCopySelf. A returned room is not stored here.
                    if (roomInfo == null) {
                        roomCopySelf = null;
                    }
                }
                break;
            // 编辑会议
            case 33:
                if (resultCode == RESULT_OK) {
                    // The edit result names the event to show. When the extra is missing the id
                    // becomes -1.
                    eventId = data.getLongExtra("extra_event_id", -1);
                    getIntent().putExtra("extra_event_id", eventId);
                    long newStart = data.getLongExtra("extra_conference_start_time", -1);
                    // A negative start means none was returned, and the old startTime stays.
                    if (newStart >= 0) {
                        startTime = newStart;
                        getIntent().putExtra("extra_conference_start_time", startTime);
                    }
                    LogUtil.i(TAG, "edit ok: eventId: " + eventId + " startTime: " + startTime);
                    updateUi(EVENT_QUERY_CONF_REFRESH_UI);
                    ConferenceRoomInfo roomInfo = (ConferenceRoomInfo) data
                            .getSerializableExtra("extra_conf_room");
                    if (roomInfo == null) {
                        roomCopySelf = null;
                    }
                }
                else if (resultCode == RESULT_CANCELED) {
                    LogUtil.i(TAG, "edit cancel");
                }
                else {
                    Toast.makeText(this, getString(R.string.conf_detail_edit_fail), Toast.LENGTH_SHORT).show();
                }
                // Reset for every result code, which ends the edit-in-progress state that blocked
                // refreshes.
                editConfType = -1;
                break;
            // 设置行程提醒
            case 37:
                if (resultCode == Activity.RESULT_OK) {
                    ConfAddress address = (ConfAddress) data.getSerializableExtra("extra_conf_address");
                    LogUtil.i(TAG, "address: " + address.toString());
                    // The reminder goes from the picked place to the conference's own address and
                    // coordinates.
                    final TripRemindInfo remindInfo = new TripRemindInfo();
                    remindInfo.originDesc = address.name;
                    remindInfo.originLat = address.latitude;
                    remindInfo.originLng = address.longitude;
                    remindInfo.destDesc = mConference.confAddress;
                    remindInfo.destLat = mConference.addressInfoEntity.latitude;
                    remindInfo.destLng = mConference.addressInfoEntity.longitude;
                    final PopupWindow progressWindow = PromptUtil.showProgressMsg((Activity) mInstance,
                            getString(R.string.common_waiting_msg));
                    new AsyncTask<Object, Void, ReturnMessage<Long>>() {
                        private TripRemindInfo info;

                        private long evId;

                        @Override
                        protected ReturnMessage<Long> doInBackground(Object... params) {
                            // The event id and reminder travel as task parameters, so the result
                            // is stored under the event that was current when the request started.
                            evId = (Long) params[0];
                            info = (TripRemindInfo) params[1];
                            return UCConfClient.getInstance().createTripRemind(evId, info);
                        }

                        @Override
                        protected void onPostExecute(ReturnMessage<Long> ret) {
                            if (progressWindow != null && mInstance != null) {
                                if (progressWindow.isShowing()) {
                                    progressWindow.dismiss();
                                }
                            }
                            // On success the server's duration, when present, is stored on the
                            // reminder, and the address row is redrawn from the cache.
                            if (ret != null && ret.isSuccessFul()) {
                                if (ret.body != null) {
                                    info.duration = ret.body;
                                }
                                TripRemindMgr.getInstance().pushRemindInfo(evId, info);
                                updateAddressLv();
                            }
                            else {
                                if (mInstance == null) {
                                    return;
                                }
                                if (ret != null) {
                                    switch (ret.errorCode) {
                                        // Both codes show the same conference-started message. Any
                                        // other failure shows a generic failure toast.
                                        case 70002:
                                            PromptUtil
                                                    .showToastMessage(
                                                            mInstance
                                                                    .getString(R.string.uc_conf_error_conf_started),
                                                            false);
                                            return;
                                        case 70003:
                                            PromptUtil
                                                    .showToastMessage(
                                                            mInstance
                                                                    .getString(R.string.uc_conf_error_conf_started),
                                                            false);
                                            return;
                                        default:
                                            break;
                                    }
                                }
                                PromptUtil
                                        .showToastMessage(
                                                mInstance.getString(R.string.common_operate_fail),
                                                false);
                            }
                        }
                    }.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, mConference.eventID, remindInfo);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 
     * updateUi:(更新UI). <br/>
     */
    private void updateUi(int eventType) {
        // Hides the content before loading. queryComplete shows it again on success, while a
        // failed load ends in a dialog that closes the screen.
        hideAllView();
        new EventTask(eventType).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    /**
     * 
     * showAllView:(显示视图). <br/>
     */
    private void showAllView() {
        mContentView.setVisibility(View.VISIBLE);
    }

    /**
     * 
     * hideAllView:(隐藏视图). <br/>
     */
    private void hideAllView() {
        mContentView.setVisibility(View.GONE);
    }

    /**
     * 
     * queryComplete:(查询结束). <br/>
     */
    private void queryComplete() {
        showAllView();
    }

    /**
     * 查询会议中未读的接受/拒绝反馈消息数量
     */
    private int getNewFeedBackMsgNum(Conference conference) {
        // Returns 0 for a null conference, a failed query or a body that is not an Integer.
        if (conference == null) {
            return 0;
        }
        long chatId = getChatSessionID(conference.eventID);
        int[] states = {3};
        ReturnMessage result = AppFactory.getMessageDAO().queryMsgCount(chatId,
                Constants.CONFMSG_TYPE_RECEIVE_REJECT, 0, 0, states);
        if (result.isSuccessFul() && result.body instanceof Integer) {
            return (Integer) result.body;
        }
        return 0;
    }

    /**
     * 
     * onClick: click event. <br/> 
     * @param v
     */
    @Override
    public void onClick(View v) {
        boolean isMe = false;
        int viewId = v.getId();
        // The host gets both passwords and others only the participant one. The "\n" puts each
        // password on its own line under its label, and the ids added here tell
        // confPassCopyListener which password to copy.
        if (viewId == R.id.conf_password_btn) {
            List<Integer> menuContents = new ArrayList<Integer>();
            List<String> contents = new ArrayList<String>();
            if (mConference.isOwenConf(MyApplication.getInstance().getAppUserId())) {
                menuContents.add(R.string.conf_msg_host_pwd_label);
                menuContents.add(R.string.conf_msg_part_pwd_label);
                contents.add("\n" + mConference.hosterPwd);
                contents.add("\n" + mConference.confPwd);
            }
            else {
                menuContents.add(R.string.conf_msg_part_pwd_label);
                contents.add("\n" + mConference.confPwd);
            }
            menuContents.add(R.string.msg_cancel_menu_title);
            PromptUtil.showMsgMenu(getString(R.string.conf_msg_copy_tip), menuContents, contents, this,
                    new confPassCopyListener(), true);
        }
        else if (viewId == R.id.common_more_btn) {
            showMorePopupWindow(v);
        }
        else if (viewId == R.id.conf_member_ly) {
            // The member screen gets the whole conference plus whether the current or shared user
            // hosts it.
            Intent intent = new Intent();
            intent.putExtra("extra_conference", mConference);
            intent.putExtra("extra_is_host_in_conference", mConference.isOwenConf(getRealUserId()));
            intent.setClass(this, PartStatusActivity.class);
            this.startActivity(intent);

            // 刷新UI
            if ((mPartCountUnread.getVisibility() == View.VISIBLE)
                    && (StringUtil.parseStringToInt(mPartCountUnread.getText().toString()) > 0)) {
                // The badge is cleared, and the feedback messages marked read, only when it shows
                // a positive number.
                mPartCountUnread.setVisibility(View.GONE);
                new EventTask(EVENT_UPDATE_DB_RECEIVE_REJECT_COUNT).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
            }
        }
        else if (viewId == R.id.common_share_btn) {
            // Forwarding is refused for a cancelled conference.
            if (mConference.isCanceled(getRealUserId())) {
                PromptUtil.showToastMessage(getString(R.string.conf_part_cancle_end_noforward), this, false);
            }
            else {
                ThirdPartySharePopWindow sharePopWindow = new ThirdPartySharePopWindow(mInstance, mainLayout,
                        bgTransluteView, R.layout.third_patry_share_layout, mConference, mShareId);

                // The share popup reports an occurrence split from a recurring conference. It is
                // kept for the shareRecConfExclude broadcast, which switches the screen to it.
                sharePopWindow.setFreshListener(new ThirdPartySharePopWindow.UIFreshListener() {

                    @Override
                    public void RecurrentToSingleListener(Conference conference) {
                        // 将循环会议的某次转成普通会议的消息
                        mShareRecConference = new Conference();
                        mShareRecConference = conference;
                    }

                });

                sharePopWindow.showPopWindow();
            }
        }

        else if (viewId == R.id.conf_summary_msg_ly) {
            if (mConference != null) {
                if (mConference.isCanceled(getRealUserId())) {
                    PromptUtil.showToastMessage(getString(R.string.conf_has_cancle), mInstance, true);
                }
                else {
                    // The counter and badge are cleared and the summary messages marked read in
                    // the background before the list opens.
                    confSumryNewMsgs = 0;
                    new EventTask(EVENT_UPDATE_DB_CONF_SUMMARY).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
                    newSummaryNumTv.setVisibility(View.GONE);
                    Intent intent = new Intent(this, ConfSummaryListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("extra_conference", mConference);
                    bundle.putBoolean("extra_is_recurrent", mConference.isRecurrent);
                    bundle.putLong("extra_session_id", getChatSessionID(eventId));
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        }
        else if (viewId == R.id.conf_msg_chat_ly) {
            // Chat needs a related discussion id. Without one, or without a conference, the click
            // only logs.
            if (mConference == null || mConference.relateDiscussionID <= 0) {
                LogUtil.w(TAG, "msgBtnClick->invalid mConference: %s", mConference);
                return;
            }
            confChatNewMsgs = 0;
            new EventTask(EVENT_UPDATE_DB_CONF_MSG).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
            newMsgNumTv.setVisibility(View.GONE);
            // This value tells ConfChatTask whether the conference is cancelled for the acting
            // user.
            isMe = mConference.isCanceled(getRealUserId());
            new ConfChatTask(mInstance, mConference, isMe).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else if (viewId == R.id.common_back_btn) {
            LogUtil.d(TAG, "cancelCurLoadTask");
            if (curLoadTask != null) {
                curLoadTask.cancel(true);
            }
            onBackPressed();
        }
        else if (viewId == R.id.conf_msg_reject_ly) {
            rejectConfirm();
        }
        else if (viewId == R.id.conf_msg_accept_ly) {
            startAccept();
        }
        else if (viewId == R.id.conf_msg_start_conf_button) {
            UserInfo info = MyApplication.getInstance().getLoginUser();
            boolean isEntry = false;
            // Entry is allowed when the conference allows the box, when no user is logged in, or
            // when the user may use the box and a room has one. The popup receives the opposite of
            // this as its flag.
            if (mConference.isAllowBox || info == null) {
                isEntry = true;
            }
            else {
                if (info.config.canHardwareBox() && bExistBox) {
                    isEntry = true;
                }
                else {
                    isEntry = false;
                }
            }
            confPopup = new CloudConfPopupWindow(mInstance, mainLayout, bgTransluteView,
                    R.layout.join_cloud_conf_start, mConference, !isEntry);
            // The popup gets the user's own room, which may be null if none was found.
            confPopup.setRoomInfo(roomCopySelf);
            confPopup.showPopupWindow();
        }
        else if (viewId == R.id.conf_address_ly) {
            onClickAddressLayout();
        }
        else if (viewId == R.id.conf_hardware_layout) {
            Intent intent = new Intent(this, ConfHardwareVideoGuideActivity.class);
            if (mConference != null) {
                // The hardware guide always gets the participant password.
                intent.putExtra("extra_hardware_box_pass", mConference.confPwd);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        }
        else if (viewId == R.id.conf_box_layout) {
            Intent intent = new Intent(this, ConfBoxGuideActivity.class);
            if (mConference != null) {
                int myId = MyApplication.getInstance().getAppUserId();
                // The box guide gets the host password when the logged-in user hosts, otherwise
                // the participant password.
                if (mConference.hosterID == myId) {
                    intent.putExtra("extra_hardware_box_pass", mConference.hosterPwd);
                }
                else {
                    intent.putExtra("extra_hardware_box_pass", mConference.confPwd);
                }

                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        }
        else if (viewId == R.id.conf_attende_select_room_btn) {
            Intent intent = new Intent(this, ConferenceRoomDeviceActivity.class);
            // The room picker starts from the user's current room and returns through request code
            // 26.
            intent.putExtra("extra_default_conf_rooms", roomCopySelf);
            intent.putExtra("extra_conf_startTime", mConference.startTime);
            intent.putExtra("extra_conf_endTime", mConference.endTime);
            intent.putExtra("extra_event_id", mConference.eventID);
            intent.putExtra("extra_share_id", mShareId);
            intent.putExtra("extra_conf_host_id", mConference.hosterID);
            intent.putExtra("extra_attendee_update_room", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivityForResult(intent, 26);

        }
        // 涂豆云会议
        else if (viewId == R.id.conf_mf_layout) {
            // 会议成员
            if (mMfIsMember) {
                // No uid means no cloud meeting exists yet, so one is created with the user id of
                // every entry in partList. A non-member's click does nothing.
                if (mMfUid == null) {
                    // 创建会议
                    List<ConferencePart> partList = mConference.partList;
                    long[] mfMemberIds = new long[partList.size()];
                    int i = 0;
                    for (ConferencePart members : partList) {
                        mfMemberIds[i++] = members.userID;
                    }
                    TudouManager.getInstance().createConfMf(this, eventId, mConference.confName,
                            mConference.hosterID, mfMemberIds);
                }
                else {
                    // 进入会议
                    if (!TextUtils.isEmpty(mMfUid)) {
                        // An empty uid string skips entering.
                        TudouManager.getInstance().showConfMf(this, mMfUid);
                    }
                }
                
            }
        }
    }

    /**
     * 
     * goToMap:(跳转地图). <br/>
     */
    private void goToMap() {
        // Route start is the cached reminder's origin when one exists, else the last location fix.
        // With neither, a location request starts and onLocateOK opens the map when the fix
        // arrives.
        if (!mConference.canGotoBaiDuMap()) {
            return;
        }
        TripRemindInfo remindInfo = TripRemindMgr.getInstance().getRemindInfo(mConference.eventID);
        if (remindInfo != null) {

            LatLng latlngFrom = new LatLng(remindInfo.originLat, remindInfo.originLng);
            LatLng latlngTo = new LatLng(mConference.addressInfoEntity.latitude,
                    mConference.addressInfoEntity.longitude);
            GisUtil.launchBaiduMap(mInstance, latlngFrom, latlngTo);
        }
        else {
            if (curLocation != null) {
                LatLng latlngFrom = new LatLng(curLocation.getLatitude(), curLocation.getLongitude());
                LatLng latlngTo = new LatLng(mConference.addressInfoEntity.latitude,
                        mConference.addressInfoEntity.longitude);
                GisUtil.launchBaiduMap(mInstance, latlngFrom, latlngTo);
            }
            else {
                skipToMap = true;
                // The locator is built and started once, and later calls only ask it for a new
                // fix.
                if (gis == null) {
                    gis = new GisUtil(this);
                    gis.setLocateListener(this);
                    gis.start();
                }
                else {
                    gis.requestLocation();
                }

                popupWindow = PromptUtil.showProgressMsg((Activity) mInstance, "正在定位…");
            }
        }
    }

    /**
     * 
     * onClickAddressLayout:(点击地址跳转). <br/>
     */
    private void onClickAddressLayout() {
        if (!mConference.canGotoBaiDuMap()) {
            LogUtil.w(TAG, "can not go to map");
            return;
        }
        // The reminder menu is offered only on the user's own schedule for a conference that is
        // neither recurring nor cancelled. Every other case goes straight to the map.
        if (mShareId <= 0 && !mConference.isRecurrent && !mConference.isCanceled(getRealUserId())) {
            UserInfo userInfo = MyApplication.getInstance().getLoginUser();
            // A config that disallows trip reminders also goes straight to the map. A missing user
            // or config still gets the menu.
            if (userInfo != null && userInfo.config != null && !userInfo.config.canUserTripRemind()) {
                goToMap();
                return;
            }
            TripRemindInfo remindInfo = TripRemindMgr.getInstance().getRemindInfo(mConference.eventID);
            List<Integer> menu = new ArrayList<Integer>();
            menu.add(R.string.uc_conf_go_to_map);
            // The second item switches between setting and cancelling, depending on whether a
            // reminder is cached.
            if (remindInfo == null) {
                menu.add(R.string.uc_conf_set_trip_remind);
            }
            else {
                menu.add(R.string.uc_conf_cancel_trip_remind);
            }
            menu.add(R.string.msg_cancel_menu_title);
            PromptUtil.showMsgMenu(null, menu, mInstance, new OnMenuClickListener() {

                @Override
                public void onClick(Dialog dialog, int menuId) {
                    if (menuId == R.string.uc_conf_set_trip_remind) {
                        Intent intent = new Intent(mInstance, ConferenceLocationActivity.class);
                        intent.putExtra("conf_location_remind_action", true);
                        startActivityForResult(intent, 37);
                    }
                    else if (menuId == R.string.uc_conf_cancel_trip_remind) {
                        PromptUtil.showAlertMessage(mInstance.getString(R.string.uc_conf_cancel_reminbd_title),
                                mInstance.getString(R.string.uc_conf_cancel_reminbd_alert), mInstance,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        final PopupWindow progressWindow = PromptUtil
                                                .showProgressMsg((Activity) mInstance,
                                                        getString(R.string.common_waiting_msg));
                                        // The progress popup is handed to the task, which
                                        // dismisses it when the request finishes.
                                        cancelTripRemindTask(progressWindow);
                                    }
                                }, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }, true);

                    }
                    else if (menuId == R.string.uc_conf_go_to_map) {
                        goToMap();
                    }
                    else if (menuId == R.string.msg_cancel_menu_title) {

                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }, false);
        }
        else {
            goToMap();
            return;
        }
    }

    private void cancelTripRemindTask(final PopupWindow progressWindow) {
        new AsyncTask<Long, Void, ReturnMessage<Void>>() {
            private long evId;

            @Override
            protected ReturnMessage<Void> doInBackground(Long... params) {
                // The id is captured in the task, so the cleared entry matches the event that was
                // asked about.
                evId = params[0];
                return UCConfClient.getInstance().removeTripRemind(evId);
            }

            @Override
            protected void onPostExecute(ReturnMessage<Void> ret) {
                if (progressWindow != null && mInstance != null) {
                    if (progressWindow.isShowing()) {
                        progressWindow.dismiss();
                    }
                }
                if (ret != null && ret.isSuccessFul()) {
                    // Stores null for the event so the address row falls back to the plain
                    // address.
                    TripRemindMgr.getInstance().pushRemindInfo(evId, null);
                    updateAddressLv();
                }
                else {
                    PromptUtil.showToastMessage(getString(R.string.common_operate_fail), false);
                }
            }
        }.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, mConference.eventID);
    }

    private void rejectConfirm() {
        String contents = "";
        // Recurring conferences use their own confirmation text. Confirming starts the reject
        // task.
        if (mConference.isRecurrent) {
            contents = getString(R.string.msg_recurrent_conf_reject_confirm);
        }
        else {
            contents = getString(R.string.msg_conf_reject_confirm);
        }
        PromptUtil.showAlertMessage(getString(R.string.msg_conf_reject_msg), contents, mInstance,
                new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                startReject();
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }, true);
    }

    /**
     * 
     * showMorePopupWindow:(显示更多菜单). <br/>
     * 
     * @param v
     */
    private void showMorePopupWindow(View v) {
        // Inflated again on each open. mPopview must be set before updatePopMenuContext, which
        // reads that field.
        mPopview = (LinearLayout) getLayoutInflater().inflate(R.layout.conf_calender_more_layout, null);

        editConfText = (TextView) mPopview.findViewById(R.id.edit_conference_txt);
        acceptText = (TextView) mPopview.findViewById(R.id.accept_conference_txt);
        rejectText = (TextView) mPopview.findViewById(R.id.reject_conference_txt);
        deleteConfText = (TextView) mPopview.findViewById(R.id.cancel_conference_txt);
        copyConfText = (TextView) mPopview.findViewById(R.id.copy_conference_txt);
        restartConfTv = (TextView) mPopview.findViewById(R.id.restart_conference_txt);

        updatePopMenuContext();

        // 140dp wide and focusable. Outside touches are allowed, and a ColorDrawable background is
        // set on the window.
        morePopWindow = new PopupWindow(mPopview, DimenUtil.dp2px(140), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        morePopWindow.setTouchable(true);
        morePopWindow.setOutsideTouchable(true);
        // 设置背景
        morePopWindow.setBackgroundDrawable(new ColorDrawable());

        // 编辑会议
        editConfText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                morePopWindow.dismiss();
                // 非周期和非拆分的周期可以直接编辑
                if (!mConference.isRecurrent && mConference.parentEventId <= 0) {
                    editConf(0);
                }
                else {
                    // 弹对话框
                    List<Integer> menu = new ArrayList<Integer>();
                    // For virtual conferences only the whole-series choice is offered, not "edit
                    // this".
                    if (!mConference.isVirtual) {
                        menu.add(R.string.conf_period_edit_this);
                    }
                    menu.add(R.string.conf_period_edit_all);
                    menu.add(R.string.msg_cancel_menu_title);
                    PromptUtil.showMsgMenu(mInstance.getString(R.string.conf_period_edit_title), menu, mInstance,
                            new OnMenuClickListener() {

                                @Override
                                public void onClick(Dialog dialog, int menuId) {
                                    if (menuId == R.string.conf_period_edit_this) {
                                        // 拆出子日程,进行修改操作
                                        editConfType = 1;
                                        // editConfType is set first, so conference broadcasts
                                        // during the edit do not refresh the screen. Type 1 asks
                                        // the edit screen to change only this occurrence.
                                        editConf(1);
                                    }
                                    else if (menuId == R.string.conf_period_edit_all) {
                                        // Set before the edit starts, so broadcasts while the edit
                                        // is open are ignored.
                                        editConfType = 1;
                                        // 进行子日程修改操作
                                        if (mConference.parentEventId > 0 && !mConference.isRecurrent) {
                                            // An occurrence split from a series edits the whole
                                            // series through its parent, which is fetched first.
                                            final PopupWindow progressWindow = PromptUtil.showProgressMsg(
                                                    (Activity) mInstance, getString(R.string.common_waiting_msg));
                                            queryConferenceTask(progressWindow);
                                        }
                                        else {
                                            editConf(0);
                                        }
                                    }
                                    else if (menuId == R.string.msg_cancel_menu_title) {
                                        // 取消按钮
                                    }
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            }, true);
                }
            }
        });

        // 取消会议
        deleteConfText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                morePopWindow.dismiss();
                // 非周期和非拆分的周期可以直接删除
                if (!mConference.isRecurrent && mConference.parentEventId <= 0) {
                    PromptUtil.showAlertMessage(mInstance.getString(R.string.conf_detail_cancle_meet),
                            mInstance.getString(R.string.conf_cancel_common_msg), mInstance,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startCancel(0);
                                }
                            }, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }, true);
                }
                else {
                    List<Integer> menu = new ArrayList<Integer>();
                    // As with edit, virtual conferences offer only the whole-series cancel.
                    if (!mConference.isVirtual) {
                        menu.add(R.string.conf_period_cancel_this);
                    }
                    menu.add(R.string.conf_period_cancel_all);
                    menu.add(R.string.msg_cancel_menu_title);
                    PromptUtil.showMsgMenu(mInstance.getString(R.string.conf_period_cancel_title), menu, mInstance,
                            new OnMenuClickListener() {

                                @Override
                                public void onClick(Dialog dialog, int menuId) {
                                    if (menuId == R.string.conf_period_cancel_this) {
                                        // 1 cancels this occurrence and 0 the whole series. For a
                                        // split occurrence, EventTask cancels the parent instead.
                                        startCancel(1);
                                    }
                                    else if (menuId == R.string.conf_period_cancel_all) {
                                        startCancel(0);
                                    }
                                    else if (menuId == R.string.msg_cancel_menu_title) {

                                    }
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            }, true);
                }
            }
        });

        // 接受会议
        acceptText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startAccept();
                updatePopMenuContext();
                morePopWindow.dismiss();
            }
        });

        // 拒绝会议
        rejectText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rejectConfirm();
                morePopWindow.dismiss();
            }
        });

        // 重新启动按钮
        restartConfTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("extra_share_id", mShareId);
                // 已经取消,直接跳转
                if (mConference.isCanceled(getRealUserId())) {
                    // 判断重新启动的是否是周期会议,如果是,更新下开始结束时间
                    if (mConference.isRecurrent) {
                        // A cancelled recurring conference restarts from the series' first start
                        // while keeping its length. Example: a 3600-second occurrence with
                        // repeatStartTime S becomes S to S+3600. These changes write into
                        // mConference itself.
                        long timeRange = mConference.endTime - mConference.startTime;
                        mConference.startTime = mConference.recurrentprop.repeatStartTime;
                        mConference.endTime = mConference.startTime + timeRange;
                    }
                    intent.putExtra("extra_conference", mConference);
                    intent.putExtra("extra_restart_conf", true);
                    intent.setClass(ConferenceMsgActivity.this, AddConferenceActivity.class);
                    startActivity(intent);
                    // The restart screen replaces this one. An uncancelled conference instead
                    // opens the editor, whose result returns through code 33.
                    finish();
                }
                else {
                    // 未取消会议,跳到更新页面,分为已经接收的会议和未接收的会议
                    intent.putExtra("extra_conference", mConference);
                    intent.putExtra("is_edit_mode", true);
                    intent.setClass(ConferenceMsgActivity.this, AddConferenceActivity.class);
                    startActivityForResult(intent, 33);

                }
            }
        });

        // 复制按钮
        copyConfText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("extra_share_id", mShareId);
                // 周期
                if (mConference.isRecurrent) {
                    // A recurring copy is moved to the series' first start with the same duration,
                    // written into mConference, just as for restart.
                    long timeRange = mConference.endTime - mConference.startTime;
                    mConference.startTime = mConference.recurrentprop.repeatStartTime;
                    mConference.endTime = mConference.startTime + timeRange;
                    intent.putExtra("extra_conference", mConference);
                }
                else {
                    intent.putExtra("extra_conference", mConference);
                }
                // The user's own room is copied along when one was found.
                if (roomCopySelf != null) {
                    intent.putExtra("extra_conf_room", roomCopySelf);
                    intent.putExtra("extra_room_from_conf_msg", true);
                }
                intent.putExtra("extra_copy_conf", true);
                intent.setClass(ConferenceMsgActivity.this, AddConferenceActivity.class);
                startActivity(intent);
                // The detail screen closes after the copy screen opens.
                finish();
            }
        });
        // Drops the menu 85dp to the left and 10dp below the anchor.
        morePopWindow.showAsDropDown(v, DimenUtil.dp2px(-85), DimenUtil.dp2px(10));
    }

    /**
     * 
     * queryConferenceTask:(查询周期性父会议信息). <br/>
     */
    private void queryConferenceTask(final PopupWindow progressWindow) {
        new AsyncTask<Void, Void, ReturnMessage<Conference>>() {
            @Override
            protected ReturnMessage<Conference> doInBackground(Void... params) {
                // The parent is read locally first, then from the server. An empty server list
                // marks the result failed (-1).
                ReturnMessage<Conference> ret = AppFactory.getConferenceDAO().queryConference(
                        mConference.parentEventId, 0);
                if (ret == null || !ret.isSuccessFul() || ret.body == null) {
                    ret = ConfCalendarMgr.getInstance().requestConferenceInfoById(mShareId, 0, 0,
                            mConference.parentEventId);
                    if (ret.isSuccessFul()) {
                        @SuppressWarnings("unchecked")
                        List<Conference> conferences = (List<Conference>) ret.body;
                        if (conferences != null && conferences.size() > 0) {
                            ret.body = conferences.get(0);
                        }
                        else {
                            ret.errorCode = -1;
                        }
                    }
                }
                return ret;
            }

            @Override
            protected void onPostExecute(ReturnMessage<Conference> ret) {
                if (progressWindow != null && mInstance != null) {
                    if (progressWindow.isShowing()) {
                        progressWindow.dismiss();
                    }
                }
                // Only a successful lookup opens the editor, with the parent used for this one
                // edit.
                if (ret != null && ret.isSuccessFul()) {
                    parentCycleConf = ret.body;
                    editConf(0);
                }
            }
        }.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    /**
     * 
     * editConf:(编辑会议)<br/>
     */
    private void editConf(int editType) {
        Intent intent = new Intent();
        intent.putExtra("extra_share_id", mShareId);
        // 当编辑周期会议时,需要使用周期会议的基本信息来编辑,而不是某个子会议会议
        if (mConference.parentEventId > 0 && editType == 0) {
            // Editing the whole series from a split occurrence uses the fetched parent. Without
            // it, the occurrence itself is sent.
            if (parentCycleConf != null) {
                intent.putExtra("extra_conference", parentCycleConf);
            }
            else {
                intent.putExtra("extra_conference", mConference);
                editType = 0;
            }
        }
        else {
            intent.putExtra("extra_conference", mConference);
        }
        // The user's valid room is attached only for a conference without a parent, or when no
        // parent conference is used.
        if (roomCopySelf != null && !ConferenceRoomInfo.isRoomInValid(roomCopySelf)
                && (mConference.parentEventId == 0 || parentCycleConf == null)) {
            intent.putExtra("extra_conf_room", roomCopySelf);
            intent.putExtra("extra_room_from_conf_msg", true);
        }

        // 清理暂存的周期会议基本信息
        parentCycleConf = null;

        // 非周期会议只能按普通会议编辑
        if (!mConference.isRecurrent) {
            // Only a recurring conference can be edited per occurrence. Every other conference
            // goes to the editor as type 0.
            editType = 0;
        }
        intent.putExtra("is_edit_mode", true);
        intent.putExtra("edit_type", editType);
        intent.setClass(ConferenceMsgActivity.this, AddConferenceActivity.class);
        startActivityForResult(intent, 33);
    }

    /**
     * Runs one screen action chosen by mEvent. Accept, reject and cancel call the conference
     * manager. The query events reload mConference and the conflict flag. The update events set
     * the state of message groups. onPostExecute restores the title bar, closes the progress
     * dialog and reacts to each event's result.
     */
    class EventTask extends AsyncTask<Object, Void, ReturnMessage> {

        private int mEvent;

        private Dialog pDialog;

        private int cancelType;

        public EventTask(int event) {
            mEvent = event;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Registers itself so the back button can cancel it.
            curLoadTask = this;
            mTitleLoadAnim.start();
            switch (mEvent) {
                case EVENT_JOIN_CONF:
                    break;

                case EVENT_REJECT_CONF:
                    pDialog = PromptUtil.showProgressMessage(getString(R.string.msg_conf_rejecting_msg), mInstance,
                            null);
                    break;

                case EVENT_ACCEPT_CONF:
                    pDialog = PromptUtil.showProgressMessage(getString(R.string.msg_conf_accept_msg), mInstance, null);
                    break;

                case EVENT_CANCEL_CONF:
                    pDialog = PromptUtil.showProgressMessage(getString(R.string.msg_conf_cancel_msg), mInstance, null);
                    break;

                default:
                    break;
            }
        }

        @Override
        protected void onCancelled() {
            // A cancel after the screen is finishing does nothing. Otherwise it restores the title
            // bar and closes the dialog just as a finished task does.
            if (isFinishing() || mInstance == null) {
                LogUtil.i(TAG, " Activity isFinishing do nothing ");
                return;
            }
            normalLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            mTitleLoadAnim.stop();
            if (pDialog != null) {
                pDialog.dismiss();
                pDialog = null;
            }
            curLoadTask = null;
            super.onCancelled();
        }

        @Override
        protected ReturnMessage doInBackground(Object... params) {
            // Events without work return this default result.
            ReturnMessage result = new ReturnMessage();
            Conference conference;
            // Accept, reject and cancel act as the logged-in user, with mShareId passed alongside.
            int userId = MyApplication.getInstance().getAppUserId();
            // Session id for the current eventId, used by the summary and chat mark-read events.
            long chatId = Message.getChatSessionID(Constants.SESSION_TYPE_CONFERENCE, (int) eventId);

            switch (mEvent) {
                case EVENT_JOIN_CONF: {
                    break;
                }
                case EVENT_REJECT_CONF: {
                    result = mConferenceMgrInterface.rejectConf(userId, mShareId, mConference);
                    break;
                }
                case EVENT_ACCEPT_CONF: {
                    result = mConferenceMgrInterface.acceptConf(userId, mShareId, mConference);
                    break;
                }
                case EVENT_CANCEL_CONF: {
                    // cancelType is saved on the task, so onPostExecute can tell a
                    // single-occurrence cancel apart.
                    cancelType = (Integer) params[0];
                    if (cancelType == 0 && mConference != null && mConference.parentEventId > 0
                            && !mConference.isRecurrent) {
                        // Cancelling everything from a split occurrence cancels its parent series.
                        // The parent is read locally first, then from the server, and a missing
                        // parent fails with -1.
                        result = AppFactory.getConferenceDAO().queryConference(mConference.parentEventId, 0);
                        if (result == null || !result.isSuccessFul() || result.body == null) {
                            result = ConfCalendarMgr.getInstance().requestConferenceInfoById(mShareId, 0, 0,
                                    mConference.parentEventId);
                            if (result.isSuccessFul()) {
                                @SuppressWarnings("unchecked")
                                List<Conference> conferences = (List<Conference>) result.body;
                                if (conferences != null && conferences.size() > 0) {
                                    conference = conferences.get(0);
                                }
                                else {
                                    result.errorCode = -1;
                                    return result;
                                }
                            }
                            else {
                                result.errorCode = -1;
                                return result;
                            }
                        }
                        else {
                            conference = (Conference) result.body;
                        }
                        if (conference != null) {
                            result = mConferenceMgrInterface.cancelConf(userId, mShareId, conference, cancelType);
                            return result;
                        }
                        else {
                            result.errorCode = -1;
                            return result;
                        }

                    }
                    else {
                        // Any other cancel acts on the conference shown, with the chosen
                        // cancelType.
                        result = mConferenceMgrInterface.cancelConf(userId, mShareId, mConference, cancelType);
                    }
                    break;
                }
                case EVENT_QUERY_CONF_FROM_SERVER_REFRESH_UI: {
                    // Server request only. On success its result is replaced by the local query
                    // below, and on failure that failure is returned.
                    result = ConfCalendarMgr.getInstance().requestConferenceInfoById(mShareId, 0, 0, eventId);
                    if (result == null || !result.isSuccessFul()) {
                        return result;
                    }
                    // 从服务器同步成功后，继续按刷新界面的流程查询会议
                }
                case EVENT_QUERY_CONF_REFRESH_UI: {
                    // startTime narrows the local lookup to one occurrence; 0 is passed after a
                    // switch to a single event.
                    result = AppFactory.getConferenceDAO().queryConference(eventId, startTime);
                    // 本地查询不到时走网络请求
                    if (result == null || !result.isSuccessFul() || result.body == null) {
                        result = ConfCalendarMgr.getInstance().requestConferenceInfoById(mShareId, 0, 0, eventId);
                        if (result != null && result.isSuccessFul() && result.body != null) {
                            @SuppressWarnings("unchecked")
                            List<Conference> conferences = (List<Conference>) result.body;
                            if (!conferences.isEmpty()) {
                                conference = conferences.get(0);
                                // Only a server result whose first entry has the requested eventId
                                // replaces mConference. Any other result is marked failed (-1) and
                                // ends in the "not exist" dialog.
                                if (conference.eventID == eventId) {
                                    mConference = conference;
                                }
                                else {
                                    result.errorCode = -1;
                                    return result;
                                }
                            }
                            else {
                                result.errorCode = -1;
                                return result;
                            }
                        }
                        else {
                            return result;
                        }
                    }
                    else {
                        mConference = (Conference) result.body;
                    }
                    ReturnMessage conflictResult = null;
                    // Virtual conferences are not checked. A successful conflict query counts as a
                    // conflict, and anything else clears the flag.
                    if (!mConference.isVirtual) {
                        conflictResult = AppFactory.getConferenceDAO().queryExistConflictConf(mConference.eventID,
                                getRealUserId(), mConference.startTime, mConference.endTime);
                    }
                    if (conflictResult != null && conflictResult.isSuccessFul()) {
                        exsistConflictDate = true;
                    }
                    else {
                        exsistConflictDate = false;
                    }
                    break;
                }
                case EVENT_QUERY_DB_RECEIVE_REJECT_COUNT: {
                    break;
                }
                case EVENT_UPDATE_DB_RECEIVE_REJECT_COUNT: {
                    // Recomputed with the same session id as chatId above.
                    chatId = getChatSessionID(eventId);
                    result = AppFactory
                            .getMessageDAO()
                            .updateState(chatId, Constants.CONFMSG_TYPE_RECEIVE_REJECT, 4);
                    break;
                }
                case EVENT_UPDATE_DB_CONF_SUMMARY: {
                    result = AppFactory.getMessageDAO().updateState(chatId,
                            ArrayUtils.addAll(Constants.CONFMSG_TYPE_CONF_SUMMARY, Constants.CONFMSG_DOC),
                            4);
                    break;
                }
                case EVENT_UPDATE_DB_CONF_MSG: {
                    result = AppFactory.getMessageDAO().updateState(chatId, Constants.CONFMSG_TYPE_CHAT,
                            4);
                    break;
                }
                default:
                    break;
            }
            return result;
        }

        @Override
        protected void onPostExecute(ReturnMessage ret) {
            super.onPostExecute(ret);
            // 当activity已经关闭，不进行消费
            if (isFinishing() || mInstance == null) {
                LogUtil.i(TAG, " Activity isFinishing do nothing ");
                return;
            }
            // For every event, the title bar returns to normal and the progress dialog closes
            // before the per-event handling.
            normalLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            mTitleLoadAnim.stop();
            if (pDialog != null) {
                pDialog.dismiss();
                pDialog = null;
            }
            switch (mEvent) {
                case EVENT_JOIN_CONF: {
                    if (ret.isSuccessFul()) {
                        LogUtil.i(TAG, " update-> EVENT_JOIN_CONF, update ui ");
                        updateUi(EVENT_QUERY_CONF_REFRESH_UI);
                    }
                    break;
                }
                case EVENT_REJECT_CONF: {
                    if (ret.isSuccessFul()) {
                        // The accept and reject buttons are hidden at once, then the conference is
                        // reloaded to show the new state.
                        hideRejectAcceptView(false);
                        LogUtil.i(TAG, " update-> EVENT_REJECT_CONF, update ui ");
                        updateUi(EVENT_QUERY_CONF_REFRESH_UI);
                    }
                    else {
                        // Error 1060 closes the screen. 170 shows the network message, and other
                        // codes show a generic query failure.
                        switch (ret.errorCode) {
                            case 170:
                                PromptUtil.showProgressResult(
                                        mInstance,
                                        mInstance.getString(R.string.common_network_error_msg),
                                        170,
                                        null);
                                break;
                            case 1060:
                                finish();
                                break;
                            default:
                                PromptUtil.showProgressResult(
                                        mInstance,
                                        mInstance.getString(R.string.common_query_fail),
                                        -1,
                                        null);
                                break;
                        }
                    }
                    break;
                }
                case EVENT_ACCEPT_CONF: {
                    if (ret.isSuccessFul()) {
                        hideRejectAcceptView(true);
                        LogUtil.i(TAG, " update-> EVENT_REJECT_CONF, update ui ");
                        updateUi(EVENT_QUERY_CONF_REFRESH_UI);
                    }
                    else {
                        if (ret.errorCode == 170) {
                            PromptUtil.showProgressResult(
                                    mInstance,
                                    mInstance.getString(R.string.common_network_error_msg),
                                    170,
                                    null);
                        }
                        else {
                            PromptUtil.showProgressResult(
                                    mInstance,
                                    mInstance.getString(R.string.login_network_timeout_msg),
                                    -1,
                                    null);
                        }
                    }
                    break;
                }
                case EVENT_CANCEL_CONF: {
                    if (ret.isSuccessFul()) {
                        LogUtil.i(TAG, " update-> EVENT_CANCEL_CONF, update ui ");
                        // 周期性会议删除此次会议，直接删除
                        if (mConference.isRecurrent && cancelType == 1) {
                            // Cancelling one occurrence of a series closes the screen with a toast
                            // instead of reloading.
                            Toast.makeText(mInstance, R.string.cancel_conf_success, Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }
                        updateUi(EVENT_QUERY_CONF_REFRESH_UI);
                    }
                    else {
                        // Each known code gets its own message. 1060 closes the screen and 5001
                        // shows a dialog that closes it.
                        switch (ret.errorCode) {
                            case 50901:
                                PromptUtil.showProgressResult(
                                        mInstance,
                                        getString(R.string.cancel_conf_failed),
                                        ret.errorCode,
                                        null);
                                break;
                            case 50902:
                                PromptUtil.showProgressResult(
                                        mInstance,
                                        getString(R.string.cancel_conf_is_not_exist),
                                        ret.errorCode,
                                        null);
                                break;
                            case 1055:
                            case 50903:
                                PromptUtil.showProgressResult(
                                        mInstance,
                                        getString(R.string.tang_conf_has_begin),
                                        ret.errorCode,
                                        null);
                                break;
                            case 1014:
                                PromptUtil.showProgressResult(
                                        mInstance,
                                        getString(R.string.tang_conf_has_end),
                                        ret.errorCode,
                                        null);
                                break;
                            case 1060:
                                finish();
                                break;
                            case 5001:
                                // 友好提示,退出当前页面
                                PromptUtil.showAlertMessage(getString(R.string.common_prompt_dialog_title),
                                        getString(R.string.conf_is_not_exist), mInstance,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        }, null, false);
                                break;
                            case 170:
                                PromptUtil.showProgressResult(
                                        mInstance,
                                        mInstance.getString(R.string.common_network_error_msg),
                                        170,
                                        null);
                                break;
                            default:
                                PromptUtil.showProgressResult(
                                        mInstance,
                                        mInstance.getString(R.string.login_network_timeout_msg),
                                        -1,
                                        null);
                                break;
                        }
                    }
                    break;
                }
                case EVENT_QUERY_CONF_FROM_SERVER_REFRESH_UI:
                case EVENT_QUERY_CONF_REFRESH_UI: {
                    // Success needs a body. The content is then shown and rebuilt, and isGnetConf
                    // conferences read their stored state again.
                    if (ret.isSuccessFul() && ret.body != null) {
                        queryComplete();
                        LogUtil.i(TAG, "refresh ui complete");
                        configureOptionButton();
                        if (mConference.isGnetConf) {
                            new UpdateGNetEvent().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
                        }
                        return;
                    }
                    else {
                        LogUtil.i(TAG, "errcode: " + ret.errorCode);
                        // Any failed load ends in the not-exist dialog, and its OK closes the
                        // screen.
                        if (ret.errorCode == 1010) {
                            /* 友好提示用户会议已经不存在 退出当前界面 */
                            PromptUtil.showAlertMessage(getString(R.string.common_prompt_dialog_title),
                                    getString(R.string.conf_is_not_exist), mInstance,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }, null, false);
                        }
                        else {
                            PromptUtil.showAlertMessage(getString(R.string.common_prompt_dialog_title),
                                    getString(R.string.conf_is_not_exist), mInstance,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }, null, false);
                        }
                    }
                    break;
                }
                case EVENT_QUERY_DB_RECEIVE_REJECT_COUNT: {
                    if (ret.isSuccessFul() && ret.body != null) {

                    }
                    break;
                }
                case EVENT_UPDATE_DB_RECEIVE_REJECT_COUNT: {
                    if (ret.isSuccessFul()) {

                    }
                    break;
                }
                case EVENT_UPDATE_DB_CONF_SUMMARY: {
                    if (ret.isSuccessFul()) {

                    }
                    break;
                }
                case EVENT_UPDATE_DB_CONF_MSG: {
                    if (ret.isSuccessFul()) {

                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Counts only messages not sent by this user. A null message is logged and ignored.
     */
    public void updateChatMsgContent(Message lastMsg) {
        if (lastMsg == null) {
            LogUtil.i(TAG, "updateContent->invalid param lastMsg null");
            return;
        }
        else if (!lastMsg.isFromMe()) {
            confChatNewMsgs++;
        }
    }

    /**
     * Counts only summary messages from other users. A null message is logged and ignored.
     */
    public void updateconfSummaryContent(Message lastMsg) {
        if (lastMsg == null) {
            LogUtil.i(TAG, "updateContent->invalid param lastMsg null");
            return;
        }
        else if (!lastMsg.isFromMe()) {
            confSumryNewMsgs++;
        }
    }

    /**
     * Both buttons are hidden for either reply. The reload that follows redraws the state label.
     */
    private void hideRejectAcceptView(boolean isAccept) {
        rejectLayout.setVisibility(View.GONE);
        acceptLayout.setVisibility(View.GONE);
    }

    private void showProgressDialog() {
        // 首先移除已经存在的对话框
        dismissProgressDilaog();
        // 显示新的对话框
        mProgressDialog.show();
    }

    /**
     * Safe to call when the dialog was never shown or is already null.
     */
    private void dismissProgressDilaog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityPostCreate(Activity activity) {
        ViewUtil.setStatusBarBg(this);
    }
}
