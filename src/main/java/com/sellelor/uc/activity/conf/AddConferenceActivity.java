/*
 * Creates, edits, copies or reopens a conference: it builds a Conference object from the form
 * fields and sends it to the server in a background task. onCreate sets up in a fixed order: the
 * data objects, then the views, then the intent extras that pick the mode and prefill the form,
 * then the delete-broadcast receiver, the listeners and the history suggestions. Participants are
 * kept in three shared collections: the contacter and discussion map, the email contacts and the
 * phone contacts. The selector result, the delete broadcast and server lookups all update them,
 * and each change redraws the summary through updateAttenders. Room, recurrence, end date and
 * cloud options come back through onActivityResult and go straight into mEditConference, while
 * date, time and duration are read from the text fields only when a start time is built.
 */
package com.sellelor.uc.activity.conf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.activity.select.SelectFromAddConfPart;
import com.sellelor.uc.activity.select.SelectedDataStore;
import com.sellelor.uc.activity.select.SelectedListActivity;
import com.sellelor.uc.adapter.HistoryInputAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.db.ConferenceDAO;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AnimationUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.activity.login.LoginLinearLayout;
import com.sellelor.uc.base.widget.IntervalTimePickDialog;
import com.sellelor.uc.biz.conf.CloudFaqBean;
import com.sellelor.uc.biz.conf.ConfAddress;
import com.sellelor.uc.biz.conf.Conference;
import com.sellelor.uc.biz.conf.ConferenceMgrImpl;
import com.sellelor.uc.biz.conf.ReadHistoryInputTask;
import com.sellelor.uc.biz.conf.SaveHistoryInputTask;
import com.sellelor.uc.biz.conf.recurrent.RecurrentConfProperty;
import com.sellelor.uc.biz.conf.recurrent.RecurrentHelper;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionMgr;
import com.sellelor.uc.biz.contact.ExternalContact;
import com.sellelor.uc.biz.contact.PhoneContacter;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.rest.conf.UCConfClient;
import com.sellelor.uc.rest.message.UCMessageClient;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建或编辑会议
 */
public class AddConferenceActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
        View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener, AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener, DurationPickerDialog.OnDurationSetListener,
        LoginLinearLayout.OnSizeChangedListenner {
    private static final String TAG = AddConferenceActivity.class.getSimpleName();
    /**
     * Separator between the date and time parts of a start time. buildStartTime and getStartTime
     * split the date text on it, keep the first token and join that token to the time text with
     * it.
     */
    private static final String COMMON_SPACE_SPLIT = " ";
    /**
     * Placed after each name in the participant summary built by updateAttenders, which then cuts
     * off the trailing one.
     */
    private static final String COMMON_SLIGHT_PAUSE = "、";

    /**
     * Task types for LaunchConferenceTask. runTask, onPreExecute and onPostExecute each switch on
     * the value given to the constructor, so a new type needs a case in each of the three.
     */
    public static final int EVENT_EDIT_CONF = 1;
    public static final int EVENT_CREATE_CONF = 2;
    public static final int EVENT_QUERY_CONTACTER = 3;
    public static final int EVENT_QUERY_DISCUSSION_AND_CONTACTER = 4;
    public static final int EVENT_QUERY_CONTACTER_BY_IDS = 5;

    // 会议默认时长
    public static final int DEFAULT_CONF_DURATION_HOUR = 1;
    public static final int DEFAULT_CONF_DURATION_MINUTE = 0;

    /**
     * Request codes for startActivityForResult. onActivityResult dispatches on these two and on
     * the literal codes 32 (contacters), 35 (cycle rule), 36 (end date) and 28 (cloud options)
     * used in onClick and startSelectContacter.
     */
    public static final int REQUEST_INPUT_LOCATION_CODE = 2;
    public static final int REQUEST_INPUT_DEVICE_CODE = 4;

    /**
     * In edit mode, 0 with a recurrent conference moves the times to the series start and keeps a
     * snapshot in mSrcConference. 1 copies eventID into parentEventId, and
     * updateCycleRoleSettingView then hides the recurrence settings. The value is also passed to
     * updateConf and checked when the edit result is reported.
     */
    private int mEditType = 0; // 周期会议的编辑类型

    /* 会议主题 */
    private AutoCompleteTextView confSubjectTextView;
    /* 标记重要 */
    private android.widget.Switch importanceSwitch;
    /** 全天会议 */
    private android.widget.Switch isWholeDayConfBox;
    /* 会议地址 */
    private TextView confAddressEditText;
    /* 会议日期 */
    private EditText startDateTv;
    /* 会议开始时间 */
    private EditText startTimeEdt;
    /* 会议持续时间 */
    private EditText durationEdt;
    /* 会议备注 */
    private AutoCompleteTextView remarkEditText;
    /* added participants linearlayout */
    private LinearLayout participantsLinearlayout;
    /* add participants icon */
    private ImageView addAttenderImg;
    /* 会议拥有者 */
    private TextView ownerText;
    /* 参会人数 */
    private TextView personCountText;
    /* 参会人列表 */
    private TextView personListText;
    /** 添加参与者提示文字 */
    private TextView addAttenderText;

    /* 选择的联系人 */
    private Map<Integer, Object> mChoosedMap;
    /* email和phone形式的联系人 */
    private List<ExternalContact> mEmailParts = new ArrayList<ExternalContact>(0);
    /**
     * Phone participants. handlePhoneList skips entries already present by equality, and the edit,
     * reopen and copy branches of processExtraData can replace this list with the conference's
     * own.
     */
    private List<PhoneContacter> mPhoneContacterParts = new ArrayList<PhoneContacter>();

    private ScrollView mScrollView;
    /* 标题布局 */
    private View titleView;
    /* 返回按钮 **/
    private ImageView backTextView;
    /* 标题提示文字 */
    private TextView tipsTextView;
    /* 发送按钮 **/
    private Button sendTextView;
    /* 添加会议 layout*/
    private LinearLayout addConfLinerlayout;
    /* 所有组件 layout*/
    private View rootView;

    /** 会议主题布局 */
    private RelativeLayout subjectRelative;
    /** 会议备注布局 */
    private RelativeLayout remarksRelative;
    /** 地址布局 */
    private RelativeLayout addrRelative;

    private ImageButton remarkClearBtn;
    private ImageButton subjectClearBtn;
    /** 会议资源数量 */
    private TextView resCountTv;
    /** 展开更多资源UI */
    private ImageButton resShowImg;

    private Discussion mDiscussion;
    private ProgressDialog createConfDialog;

    private RelativeLayout editDeviceLy;
    private TextView editDeviceTv;

    /** 云会议状态的显示按钮 */
    private TextView gnetStateTv;
    /**
     * The conference that gets sent. initData creates it, edit mode replaces it with the
     * conference passed in, and onActivityResult writes room, recurrence and cloud options into
     * it. fillConferenceObject copies the form fields in just before each send.
     */
    private Conference mEditConference;
    /**
     * Set only when a whole recurring series is edited. sendConference compares it with
     * mEditConference to see whether the cycle rule changed.
     */
    private Conference mSrcConference;
    /**
     * Source conference in reopen or copy mode. Its fields prefill the form and it feeds
     * refreshContacterListData's owner check, but it is not the object that gets sent.
     */
    private Conference mDetailConference;
    private Context context;
    /**
     * True while a date, time or duration picker is open. Each show method sets it and each
     * dismiss listener clears it, so onTouch does not stack a second dialog over an open one.
     */
    private boolean mTimeDateDurationShowing;
    private boolean mIsEditMode;
    private boolean mIsReopenMsg;
    private boolean mIsFromChatRoom;
    private boolean mIsForResult;
    private boolean mIsCopMode;
    /**
     * In create mode, cloud meeting counts as on until the cloud settings screen is first opened.
     * That first open passes true and clears this flag; after that the stored isGnetConf is used.
     */
    private boolean isFirstCreate = true;
    /**
     * Room picked for the conference, whether passed in or chosen on the room screen. It also
     * carries the busy flag that updateFreeBusyState sets and updateDeviceTextUI reads.
     */
    private ConferenceRoomInfo mRoomInfo;
    /**
     * Start date as text without the weekday, made by getYearMonthDayWeekString with both flags
     * false. buildStartTime uses its first space-separated token as the date, so it must change
     * whenever the shown date changes.
     */
    private String completeDataTv = "";
    /**
     * Forwarded to the room screen with the current room, and set to false once the user picks a
     * room there.
     */
    private boolean isFromConfMsg=false;

    // 历史输入的标签名
    public static final String CONFSUBJECT = "confsubject";
    public static final String CONFADRESS = "confadress";
    public static final String CONFCUNTOMPART = "confcuntompart";
    public static final String CONFREMARK = "confremark";

    /** 历史输入的标签 */
    public static final String[] keyArray = new String[] { CONFSUBJECT, CONFADRESS, CONFCUNTOMPART, CONFREMARK };

    /**
     * Year when the views were set up; onDateSet only writes it to the log.
     */
    private int currentYear;
    /**
     * User the conference is arranged for; 0 means the logged-in user. allowsAdd, the host ID, the
     * default subject, the invite rights and the busy-time query all depend on it.
     */
    private int mShareUserId;

    /*高级设置*/
    private RelativeLayout advancedSettingTipsLy;
    private LinearLayout advancedSettingLy;
    private LinearLayout advancedSettingDetailLy;
    /** 高级设置三角 */
    private ImageView tipsArrow;
    /** 时区的布局 */
    private RelativeLayout timeZoneLy;
    /** 时区的TextView */
    private TextView timeZoneTV;
    /** 周期设置的布局 */
    private RelativeLayout cyclePropertyLy;
    private TextView cyclePropertyTV;
    /** 结束日期的布局 */
    private RelativeLayout cyclePropertyEndDateLy;
    /** 结束日期 */
    private TextView repeatEndTimeTv;

    /**
     * Kept as a field so onDestroy can unregister the same instance.
     */
    private BroadcastReceiver receiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = AddConferenceActivity.this;
        setContentView(R.layout.add_conference_activity);
        // Order matters. initData creates the map and conference that processExtraData fills, and
        // initListener runs after the prefill, so the text watchers do not fire for text set
        // there. processExtraData calls updateFreeBusyState itself to cover that.
        initData();
        initView();
        processExtraData();
        registerReceiver();
        initListener();
        readHistoryInput();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Also reached from onActivityResult with the selector's result intent (request 32). Both
        // lists are merged into the current selection instead of replacing it, and null lists are
        // ignored by the handlers.
        super.onNewIntent(intent);
        List<Contacter> list = (List) intent.getParcelableArrayListExtra("extra_contacter_list");
        List<PhoneContacter> phoneList = (List<PhoneContacter>) intent.getSerializableExtra("extra_phone_contacter_list");
        handleContacterList(list);
        handlePhoneList(phoneList);
    }

    /**
     * 获取相应组件
     */
    private void initView() {
        addConfLinerlayout = (LinearLayout) findViewById(R.id.add_conf_linerlayout);
        importanceSwitch = (android.widget.Switch) findViewById(R.id.importance_switch);
        rootView = findViewById(R.id.add_conf_relativelayout);
        mScrollView = (ScrollView) findViewById(R.id.add_conf_scrollview);
        titleView = findViewById(R.id.addor_edit_conf_title);

        backTextView = (ImageView) titleView.findViewById(R.id.common_back_btn);
        backTextView.setVisibility(View.VISIBLE);
        backTextView.setImageResource(R.drawable.head_cancel_black_btn);

        tipsTextView = (TextView) titleView.findViewById(R.id.common_title_tv);

        sendTextView = (Button) findViewById(R.id.common_complete_btn);
        sendTextView.setVisibility(View.VISIBLE);
        sendTextView.setText(R.string.common_send_btn_title);

        subjectRelative = (RelativeLayout) findViewById(R.id.conf_subject_relative);
        subjectClearBtn = (ImageButton) findViewById(R.id.subject_clear_btn);
        confSubjectTextView = (AutoCompleteTextView) findViewById(R.id.add_conf_subject_et);
        // 设置下拉框背景
        confSubjectTextView.setDropDownBackgroundResource(R.drawable.menu_dropdown_panel_holo_light);

        gnetStateTv = (TextView) findViewById(R.id.cloud_current_state_tv);

        isWholeDayConfBox = (android.widget.Switch) findViewById(R.id.add_conf_whole_day_cb);
        confAddressEditText = (TextView) findViewById(R.id.add_conf_address_et);
        addrRelative = (RelativeLayout) findViewById(R.id.address_relative);
        startDateTv = (EditText) findViewById(R.id.conference_start_date);
        startTimeEdt = (EditText) findViewById(R.id.conference_start_time);
        durationEdt = (EditText) findViewById(R.id.add_conf_duration_et);

        participantsLinearlayout = (LinearLayout) findViewById(R.id.addenders_linearlayout);
        addAttenderImg = (ImageView) findViewById(R.id.add_conf_operation_img);
        ownerText = (TextView) findViewById(R.id.person_title_text);
        personCountText = (TextView) findViewById(R.id.conf_detail_member_count);
        personListText = (TextView) findViewById(R.id.person_list_text);
        addAttenderText = (TextView) findViewById(R.id.add_conference_person_title);

        remarkEditText = (AutoCompleteTextView) findViewById(R.id.add_conf_remark);
        remarkClearBtn = (ImageButton) findViewById(R.id.remarks_clear_btn);
        remarksRelative = (RelativeLayout) findViewById(R.id.remarks_relative);

        createConfDialog = new ProgressDialog(context);
        createConfDialog.setMessage(getString(R.string.common_waiting_msg));
        createConfDialog.setCancelable(false);

        currentYear = Calendar.getInstance().get(Calendar.YEAR);

        advancedSettingLy = (LinearLayout) findViewById(R.id.advanced_setting_ly);
        advancedSettingDetailLy = (LinearLayout) findViewById(R.id.advanced_setting_detail_ly);
        timeZoneLy = (RelativeLayout) findViewById(R.id.time_zone_ly);
        timeZoneTV = (TextView) findViewById(R.id.time_zone_tv);
        cyclePropertyLy = (RelativeLayout) findViewById(R.id.cycle_property_ly);
        cyclePropertyTV = (TextView) findViewById(R.id.cycle_property_tv);
        cyclePropertyEndDateLy = (RelativeLayout) findViewById(R.id.cycle_property_end_date_ly);
        repeatEndTimeTv = (TextView) findViewById(R.id.repeat_end_time_tv);
        advancedSettingTipsLy = (RelativeLayout) findViewById(R.id.advanced_setting_tips);

        tipsTextView.setText(R.string.add_conference_title);
        gnetStateTv.setText(getString(R.string.conf_cloud_start_state_label));

        // Defaults for a new conference: start at the next whole hour today and last
        // DEFAULT_CONF_DURATION_HOUR hours plus DEFAULT_CONF_DURATION_MINUTE minutes. The edit and
        // reopen branches of processExtraData overwrite these, and the copy branch keeps them.
        startTimeEdt.setText(DateUtil.getNextWholePointTimeString(context));
        startDateTv.setText(DateUtil.getYearMonthDayWeekString(context, 0, '/'));
        durationEdt.setText(DateUtil.getDurationString(context, DEFAULT_CONF_DURATION_HOUR, DEFAULT_CONF_DURATION_MINUTE));

        tipsArrow = (ImageView) findViewById(R.id.tips_arrow);
        editDeviceLy = (RelativeLayout) findViewById(R.id.conf_device_ly);
        editDeviceTv = (TextView) findViewById(R.id.conf_device_tv);

        resCountTv = (TextView) findViewById(R.id.conf_resource_count);
        resShowImg = (ImageButton) findViewById(R.id.resource_show_img);
    }

    private void registerReceiver() {
        // Removes an item deleted on another screen from whichever participant collection matches
        // its runtime type, then redraws the summary. Items of any other type only trigger the
        // redraw.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context1, Intent intent) {
                LogUtil.i(TAG, "onReceive->receive broadcast, action = %s", intent.getAction());
                // A null context is treated as the activity being gone, and no state is touched.
                if (context1 == null) {
                    LogUtil.w(TAG, "onReceive->this activity has been destroyed");
                    return;
                }

                if ("com.sellelor.uc.action.selectedItemDelete".equals(intent.getAction())) {
                    Serializable extraDeletedItem = intent.getSerializableExtra("extra_deleted_item");
                    if (extraDeletedItem instanceof Contacter) {
                        Contacter deletedContacter = (Contacter) extraDeletedItem;
                        // Contacters are matched by userID rather than by equality, and only the
                        // first matching entry is removed. Discussion entries in the same map are
                        // not removed by this receiver.
                        Iterator<Map.Entry<Integer, Object>> it = mChoosedMap.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<Integer, Object> entry = it.next();
                            if (entry.getValue() instanceof Contacter && deletedContacter.userID == ((Contacter) entry.getValue()).userID) {
                                Log.i(TAG, "delete item id: " + deletedContacter.userID);
                                it.remove();
                                break;
                            }
                        }
                    } else if (extraDeletedItem instanceof ExternalContact) {
                        ExternalContact deletedItem = (ExternalContact) extraDeletedItem;
                        // List.remove relies on ExternalContact equality; if no item is equal, the
                        // list stays as it was.
                        mEmailParts.remove(deletedItem);
                    } else if (extraDeletedItem instanceof PhoneContacter) {
                        PhoneContacter deletedPhoneContacter = (PhoneContacter) extraDeletedItem;
                        mPhoneContacterParts.remove(deletedPhoneContacter);
                    }
                    updateAttenders();
                }
            }
        };
        // Registered for this single action; onDestroy unregisters it.
        BroadcastUtil.registerReceiver(receiver, "com.sellelor.uc.action.selectedItemDelete");
    }

    /**
     * init data
     */
    private void initData() {
        // 构造选择的联系人列表
        mChoosedMap = new HashMap<Integer, Object>();
        // A fresh conference starts with cloud meeting on, matching the label set in initView.
        mEditConference = new Conference();
        mEditConference.isGnetConf = true;
    }

    /**
     * 监听组件是否获得输入权限
     */
    private void setTextFocusChanged() {
        // While the subject has focus, the importance switch is hidden and the clear button
        // follows the text length. When focus leaves, the switch comes back and the clear button
        // is always hidden.
        confSubjectTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // 显示底线，清除按钮
                if (hasFocus) {
                    subjectRelative.setBackgroundColor(getResources().getColor(R.color.common_text_color));
                    confSubjectTextView.setTextColor(getResources().getColor(R.color.common_textcolor_normal));
                    updateSubjectClearState();
                    importanceSwitch.setVisibility(View.GONE);
                } else {
                    // 隐藏底线，清除按钮
                    subjectRelative.setBackgroundColor(getResources().getColor(R.color.base_bg_white));
                    confSubjectTextView.setTextColor(getResources().getColor(R.color.common_text_color));
                    subjectClearBtn.setVisibility(View.GONE);
                    importanceSwitch.setVisibility(View.VISIBLE);
                }
            }
        });

        // Same focus styling for the remark box, with the hint colour switched as well and no
        // switch to hide.
        remarkEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // 显示底线，清除按钮
                if (hasFocus) {
                    remarksRelative.setBackgroundColor(getResources().getColor(R.color.common_text_color));
                    remarkEditText.setTextColor(getResources().getColor(R.color.common_textcolor_normal));
                    remarkEditText.setHintTextColor(getResources().getColor(R.color.base_divider_bg_grey_2));
                    updateRemarkClearState();
                } else {
                    // 隐藏底线，清除按钮
                    remarksRelative.setBackgroundColor(getResources().getColor(R.color.base_bg_white));
                    remarkEditText.setTextColor(getResources().getColor(R.color.common_text_color));
                    remarkEditText.setHintTextColor(getResources().getColor(R.color.base_text_hint_grey_color));
                    remarkClearBtn.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 更新主题清除按钮的隐藏显示
     */
    private void updateSubjectClearState() {
        // The clear button shows only when the subject has at least one character. subjectWatcher
        // calls this after every edit, and the focus listener calls it when focus is gained.
        int visibility = confSubjectTextView.length() > 0 ? View.VISIBLE : View.GONE;
        subjectClearBtn.setVisibility(visibility);
    }

    /**
     * 更新备注清除按钮的隐藏显示
     */
    private void updateRemarkClearState() {
        int visibility = remarkEditText.length() > 0 ? View.VISIBLE : View.GONE;
        remarkClearBtn.setVisibility(visibility);
    }

    @Override
    public void onBackPressed() {
        // An explicit cancel result, so a caller waiting for a result sees no change; the back
        // button in the title also ends up here.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    private boolean allowsAdd(int userId) {
        // Rejects the acting host: the share user when mShareUserId is set, otherwise the
        // logged-in user. With mShareUserId 7, user 7 gives false and the logged-in user gives
        // true, so the owner is never listed as a participant.
        if (mShareUserId != 0) {
            return (mShareUserId != userId);
        } else {
            return (userId != MyApplication.getInstance().getAppUserId());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A screen left without a result can deliver null data, so the branches below can assume
        // data is present.
        if (data == null) {
            LogUtil.w(TAG, "no data from activity result");
            return;
        }

        if (requestCode == REQUEST_INPUT_LOCATION_CODE) {
            // The chosen place's name is shown, and the whole entity is kept so that extrasInfo
            // can be rebuilt and saveHistoryInput can record the place.
            ConfAddress confAddress = (ConfAddress) data.getSerializableExtra("extra_conf_address");
            confAddressEditText.setText(confAddress.name);
            mEditConference.addressInfoEntity = confAddress;

            // extrasInfo is rebuilt from the conference's JSON form and URL-encoded each time the
            // address changes.
            mEditConference.extrasInfo = StringUtil.urlEncode(mEditConference.getExtrasInfoJson().toString());
        } else if (requestCode == REQUEST_INPUT_DEVICE_CODE) {  // 选择资源
            // saveRoomInfo turns the chosen room into the resInfos JSON, and updateDeviceTextUI
            // redraws the room chip from mRoomInfo set just after.
            ConferenceRoomInfo roomInfo = (ConferenceRoomInfo) data.getSerializableExtra("extra_conf_room");
            isFromConfMsg=false; // 和会议消息无关，置为false。
            saveRoomInfo(roomInfo);
            mRoomInfo = roomInfo;

            updateDeviceTextUI();
        } else if (requestCode == 32) { // 选择联系人
            onNewIntent(data);
        } else if (requestCode == 35) { // 周期设置
            // A null property from the cycle screen means no repetition, so isRecurrent follows
            // whether a property came back. The settings rows are then redrawn.
            mEditConference.recurrentprop = (RecurrentConfProperty) data.getSerializableExtra("extra_recurrent_conf_property");

            if (mEditConference.recurrentprop != null) {
                mEditConference.isRecurrent = true;
            } else {
                mEditConference.isRecurrent = false;
            }

            updateCycleRoleSettingView();
            updateRepeatEndDateSettingView();

            // Recurring conferences may not book a room, so any room chosen earlier is dropped
            // here with a toast.
            updateCycleConfRoomState();
        } else if (requestCode == 36) { // 结束日期
            if (mEditConference.recurrentprop != null) {
                // repeatEndTime is in seconds. A missing extra gives 0, which
                // updateRepeatEndDateSettingView shows as no end date. This changes the property
                // in place, which is why the series snapshot keeps its own copy.
                mEditConference.recurrentprop.repeatEndTime = data.getLongExtra("extra_repeat_end_time", 0);
                updateRepeatEndDateSettingView();
            }

            updateCycleConfRoomState();
        } else if (requestCode == 28) { // 云会议设置
            // Each option falls back to false if the cloud screen leaves it out, and the label is
            // refreshed from the new isGnetConf.
            mEditConference.isGnetConf = data.getBooleanExtra("extra_gnet_check_status", false);
            mEditConference.isAllowHardware = data.getBooleanExtra("extra_is_allow_hardware_video", false);
            mEditConference.isAllowBox = data.getBooleanExtra("extra_is_allow_box", false);
            mEditConference.isAllowLync = data.getBooleanExtra("extra_is_allow_lync", false);
            updateCloudCheckState();
        }
    }

    /**
     * 更新周循环会议室状态
     */
    private void updateCycleConfRoomState() {
        // Clears the room, its resInfos and the chip text, and warns the user, but only when a
        // recurrence is set and a room was chosen; otherwise nothing changes.
        if (mEditConference != null && mEditConference.recurrentprop != null) {
            if (mRoomInfo != null) {
                editDeviceTv.setText("");
                mRoomInfo = null;
                mEditConference.resInfos = "";
                PromptUtil.showToastMessage(getString(R.string.conf_room_cycle_not_allow_schedule_room), false);
            }
        }
    }

    /**
     * 通知联系人列表获取成功
     * 
     * @param list
     */
    private void handleContacterList(List<Contacter> list) {
        // Merges selector results by type. Contacters other than the host go in by userID and
        // replace any entry with the same key. Discussions go in by their ID, and email contacts
        // only when no equal one is already listed. Other types are ignored.
        if (list == null || list.size() == 0) {
            LogUtil.w(TAG, "contacters is null");
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            Object object = list.get(i);
            if (object instanceof Contacter) {
                Contacter contacter = (Contacter) object;
                if (contacter != null && allowsAdd(contacter.userID)) {
                    mChoosedMap.put(contacter.userID, contacter);
                } else {
                    LogUtil.w(TAG, String.format("Exist contacter : %s", contacter.realName));
                }
            } else if (object instanceof Discussion) {
                Discussion discussion = (Discussion) object;
                mChoosedMap.put(discussion.ID, discussion);
            } else if (object instanceof ExternalContact) {
                ExternalContact otherContacter = (ExternalContact) object;
                if (otherContacter != null && !mEmailParts.contains(otherContacter)) {
                    mEmailParts.add(otherContacter);
                }
            }
        }

        updateAttenders();
    }

    /**
     * 通知电话联系人列表获取成功
     * 
     * @param phoneList
     */
    private void handlePhoneList(List<PhoneContacter> phoneList) {
        // Adds phone contacts not already present by equality and then redraws. A null or empty
        // list only logs, and the summary is left as it was.
        if (phoneList != null && phoneList.size() > 0) {
            for (int i = 0; i < phoneList.size(); i++) {
                PhoneContacter contacter = phoneList.get(i);
                if (contacter != null && !mPhoneContacterParts.contains(contacter)) {
                    mPhoneContacterParts.add(contacter);
                }
            }
            updateAttenders();
            return;
        }

        LogUtil.i(TAG, "phoneList is empty");
    }

    /**
     * 更新参与者
     */
    private void updateAttenders() {
        // With all three collections empty, only the owner label and the add hint are shown, and
        // the list and count are hidden.
        if (VerifyUtil.isNullOrEmpty(mChoosedMap) && VerifyUtil.isNullOrEmpty(mEmailParts) && VerifyUtil.isNullOrEmpty(mPhoneContacterParts)) {
            addAttenderText.setVisibility(View.VISIBLE);
            ownerText.setText(getString(R.string.ower));
            personListText.setVisibility(View.GONE);
            personCountText.setVisibility(View.GONE);
            LogUtil.i(TAG, "mapSize less than 1");
            return;
        }

        // Names are listed as contacters, then email contacts, then phone contacts. Discussion
        // entries in the map add no name to the text, though they are still counted below.
        StringBuilder listPerson = new StringBuilder();
        // DB
        if (!VerifyUtil.isNullOrEmpty(mChoosedMap)) {
            Iterator<Map.Entry<Integer, Object>> it = mChoosedMap.entrySet().iterator();
            while (it.hasNext()) {
                Object value = it.next().getValue();
                if (value instanceof Contacter) {
                    Contacter c = (Contacter) value;
                    listPerson.append(c.realName + COMMON_SLIGHT_PAUSE);
                }
            }
        }

        // email
        if (!VerifyUtil.isNullOrEmpty(mEmailParts)) {
            int size = mEmailParts.size();
            for (int index = 0; index < size; index++) {
                ExternalContact other = mEmailParts.get(index);
                if (other != null) {
                    listPerson.append(other.getContent() + COMMON_SLIGHT_PAUSE);
                }
            }
        }
        // 电话
        if (!VerifyUtil.isNullOrEmpty(mPhoneContacterParts)) {
            int size = mPhoneContacterParts.size();
            for (int index = 0; index < size; index++) {
                PhoneContacter contacter = mPhoneContacterParts.get(index);
                listPerson.append(contacter.getDisplayName() + COMMON_SLIGHT_PAUSE);
            }
        }

        // Removes the final separator, so "A、B、" becomes "A、B". Text of a single character, such
        // as a lone separator after an empty name, is left as it is.
        if (listPerson.length() > 1) {
            listPerson.setLength(listPerson.length() - 1);
        }

        LogUtil.i(TAG, "listPerson: " + listPerson);

        ownerText.setText(getString(R.string.ower_and));
        addAttenderText.setVisibility(View.GONE);
        personListText.setVisibility(View.VISIBLE);
        personListText.setText(listPerson);
        personCountText.setVisibility(View.VISIBLE);
        // The count adds one for the owner. Two contacters, one email contact and no phone
        // contacts give 4, and each discussion entry in the map also counts as one.
        personCountText.setText(String.format(getString(R.string.chatoption_group_member_count), (mChoosedMap.size() + mEmailParts.size() + mPhoneContacterParts.size() + 1)));
    }

    /**
     * 监听相应组件事件
     */
    private void initListener() {
        // Date, time and duration open pickers through onTouch instead of taking typed input, and
        // most other controls route to onClick.
        gnetStateTv.setOnClickListener(this);
        isWholeDayConfBox.setOnCheckedChangeListener(this);
        startTimeEdt.setOnTouchListener(this);
        startDateTv.setOnTouchListener(this);
        durationEdt.setOnTouchListener(this);

        addAttenderImg.setOnClickListener(this);
        participantsLinearlayout.setOnClickListener(this);
        confSubjectTextView.setOnEditorActionListener(this);
        addrRelative.setOnClickListener(this);
        editDeviceLy.setOnClickListener(this);
        remarkEditText.setOnEditorActionListener(this);
        backTextView.setOnClickListener(this);
        sendTextView.setOnClickListener(this);
        subjectClearBtn.setOnClickListener(this);
        remarkClearBtn.setOnClickListener(this);
        mScrollView.setOnTouchListener(this);
        confSubjectTextView.addTextChangedListener(subjectWatcher);

        advancedSettingLy.setOnClickListener(this);
        timeZoneLy.setOnClickListener(this);
        cyclePropertyLy.setOnClickListener(this);
        cyclePropertyEndDateLy.setOnClickListener(this);

        addConfLinerlayout.setOnTouchListener(this);

        // Any change to date, time or duration checks again whether the chosen room is free. With
        // no room chosen, updateFreeBusyState returns at once.
        startDateTv.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateFreeBusyState(mRoomInfo);
            }
        });

        startTimeEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateFreeBusyState(mRoomInfo);
            }
        });

        durationEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateFreeBusyState(mRoomInfo);
            }
        });
    }

    /**
     * Only keeps the subject clear button in step with the text; it is added in initListener, so
     * text set during the prefill does not trigger it.
     */
    private TextWatcher subjectWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSubjectClearState();
        }
    };

    private void processExtraData() {
        Intent intent = getIntent();
        LogUtil.i(TAG, "processExtras->action = %s ，data = %s", intent.getAction(), intent.getData());

        // Read before the default subject is built, because getDefaultConfName names the share
        // user when one is set.
        mShareUserId = intent.getIntExtra("extra_share_id", 0);
        // 设置默认会议主题
        confSubjectTextView.setText(getDefaultConfName());

        mIsForResult = getIntent().getBooleanExtra("extra_for_result", false);
        // Type 3 prefills from a to-do task and type 2 from a cloud question message; other values
        // add nothing here.
        int confAddType = getIntent().getIntExtra("extra_conf_add_from_type", 0);
        if (confAddType == 3) {
            processConfAddFromTodoTask(getIntent());
        } else if (confAddType == 2) {
            processConfAddFromMessage(intent);
        }

        // Phone contacts passed in are appended; a later edit, reopen or copy branch may replace
        // the whole list.
        List<PhoneContacter> phoneList = (List<PhoneContacter>) intent.getSerializableExtra("extra_phone_contacter_data");
        if (phoneList != null) {
            mPhoneContacterParts.addAll(phoneList);
        }

        mIsEditMode = intent.getBooleanExtra("is_edit_mode", false);
        mRoomInfo = (ConferenceRoomInfo) intent.getSerializableExtra("extra_conf_room");
        isFromConfMsg=intent.getBooleanExtra("extra_room_from_conf_msg", false);
        // 编辑模式
        if (mIsEditMode) {
            mEditType = intent.getIntExtra("edit_type", 0);
            mEditConference = (Conference) intent.getSerializableExtra("extra_conference");
            if (mEditConference == null) {
                // With no conference passed, the rest of the setup below is skipped and the
                // new-conference defaults stay in place.
                return;
            }
            // Editing a whole series (type 0) moves the times to the series start and keeps the
            // occurrence length. For an occurrence from 10:00 to 11:00 the duration is 3600
            // seconds, so endTime becomes repeatStartTime plus 3600.
            if (mEditConference.isRecurrent && mEditType == 0) {
                long duration = mEditConference.endTime - mEditConference.startTime;
                mEditConference.startTime = mEditConference.recurrentprop.repeatStartTime;
                mEditConference.endTime = mEditConference.startTime + duration;

                // mSrcConference keeps the series as it was before editing, for the cycle-rule
                // comparison in sendConference.
                mSrcConference = (Conference) mEditConference.clone();

                // The property is rebuilt field by field with new day lists, so
                // mSrcConference.recurrentprop shares neither the object nor its lists with
                // mEditConference. In-place changes such as a new repeatEndTime therefore do not
                // reach the snapshot.
                if (mEditConference.recurrentprop != null) {
                    RecurrentConfProperty recurrentprop = new RecurrentConfProperty();
                    recurrentprop.eventID = mEditConference.recurrentprop.eventID;
                    recurrentprop.recurrentType = mEditConference.recurrentprop.recurrentType;
                    recurrentprop.frequency = mEditConference.recurrentprop.frequency;
                    recurrentprop.interval = mEditConference.recurrentprop.interval;
                    if (mEditConference.recurrentprop.monthDayList != null) {
                        recurrentprop.monthDayList = new ArrayList<Integer>();
                        for (int i = 0; i < mEditConference.recurrentprop.monthDayList.size(); i++) {
                            recurrentprop.monthDayList.add(mEditConference.recurrentprop.monthDayList.get(i));
                        }
                    }

                    if (mEditConference.recurrentprop.weekDayList != null) {
                        recurrentprop.weekDayList = new ArrayList<String>();
                        for (int i = 0; i < mEditConference.recurrentprop.weekDayList.size(); i++) {
                            recurrentprop.weekDayList.add(mEditConference.recurrentprop.weekDayList.get(i));
                        }
                    }

                    recurrentprop.setPos = mEditConference.recurrentprop.setPos;
                    recurrentprop.month = mEditConference.recurrentprop.month;
                    recurrentprop.repeatEndTime = mEditConference.recurrentprop.repeatEndTime;
                    recurrentprop.repeatStartTime = mEditConference.recurrentprop.repeatStartTime;
                    recurrentprop.repeatCount = mEditConference.recurrentprop.repeatCount;

                    mSrcConference.recurrentprop = recurrentprop;
                }
            } else if (mEditType == 1) {
                // Editing one occurrence (type 1) records the event as its own parent.
                // updateCycleRoleSettingView then hides the recurrence settings and drops
                // recurrentprop, because mEditType is 1.
                mEditConference.parentEventId = mEditConference.eventID;
            }

            // External and phone participants come from the conference being edited and replace
            // any list passed in above.
            mEmailParts = mEditConference.getCustomConventionerList();
            mPhoneContacterParts = mEditConference.getCustomPhonePartList();
            // oriStartTime holds the start as loaded, after any series rewind above.
            mEditConference.oriStartTime = mEditConference.startTime;
            tipsTextView.setText(R.string.edit_confrence_title);
            if (!TextUtils.isEmpty(mEditConference.confName)) {
                confSubjectTextView.setText(mEditConference.confName);
            } else {
                confSubjectTextView.setText(getDefaultConfName());
            }

            updateCloudCheckState();

            // isWholeDayConf controls the greyed time and duration colours and the onTouch guards
            // that block the pickers.
            isWholeDayConfBox.setChecked(mEditConference.isWholeDayConf);
            updateWholeTypeView();

            importanceSwitch.setChecked(mEditConference.importance);
            confAddressEditText.setText(mEditConference.confAddress);
            startDateTv.setText(DateUtil.getYearMonthDayWeekString(context, mEditConference.startTime, '/'));
            // The tags hold the raw values the pickers reopen with: seconds for the date and the
            // time string for the time.
            startDateTv.setTag(mEditConference.startTime);
            String startTime = DateUtil.getTimeString(mEditConference.startTime, false, context);
            startTimeEdt.setText(startTime);
            startTimeEdt.setTag(startTime);
            durationEdt.setText(DateUtil.getDurationString(context, (mEditConference.endTime - mEditConference.startTime)));
            remarkEditText.setText(mEditConference.confDesc);

            // Only a non-null timezone is shown here; updateCycleRoleSettingView later fills in
            // and shows the device zone when none is set.
            if (!VerifyUtil.isNull(mEditConference.timezone) && TimeZone.getTimeZone(mEditConference.timezone) != null) {
                timeZoneTV.setText(TimeZone.getTimeZone(mEditConference.timezone).getDisplayName());
            }

            // 编辑模式需要根据讨论ID获取讨论组成员作为与会者
            if (mEditConference.relateDiscussionID != 0) {
                // The discussion's members are fetched in the background and merged by
                // refreshContacterListData's edit-mode branch.
                new LaunchConferenceTask(EVENT_QUERY_DISCUSSION_AND_CONTACTER).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, mEditConference.relateDiscussionID);
            }
        }

        // 重新召开
        mIsReopenMsg = intent.getBooleanExtra("extra_restart_conf", false);
        // Reopen copies subject, content, times and participants from the old conference, but the
        // object that gets sent is still mEditConference.
        if (mIsReopenMsg) {
            mDetailConference = (Conference) intent.getSerializableExtra("extra_conference");
            if (mDetailConference == null) {
                // With no source conference, the rest of the setup below is skipped.
                return;
            }
            mEmailParts = mDetailConference.getCustomConventionerList();
            mPhoneContacterParts = mDetailConference.getCustomPhonePartList();
            confSubjectTextView.setText(mDetailConference.confName);
            tipsTextView.setText(R.string.add_conference_title);
            importanceSwitch.setChecked(mDetailConference.importance);
            confAddressEditText.setText(mDetailConference.confAddress);
            // The address entity is carried over so that a later saveHistoryInput can record the
            // place.
            mEditConference.addressInfoEntity = mDetailConference.addressInfoEntity;
            if (mDetailConference.isRecurrent) {
                mEditConference.recurrentprop = mDetailConference.recurrentprop;
                mEditConference.isRecurrent = mDetailConference.isRecurrent;
            }

            startDateTv.setText(DateUtil.getYearMonthDayWeekString(context, mDetailConference.startTime, '/'));
            startDateTv.setTag(mDetailConference.startTime);
            String startTime = DateUtil.getTimeString(mDetailConference.startTime, false, context);
            startTimeEdt.setText(startTime);
            startTimeEdt.setTag(startTime);
            durationEdt.setText(DateUtil.getDurationString(context, mDetailConference.endTime - mDetailConference.startTime));
            remarkEditText.setText(mDetailConference.confDesc);

            if (mDetailConference != null && mChoosedMap != null) {
                // Looks up the old discussion's members; refreshContacterListData's reopen branch
                // skips whoever isOwenConf reports as the owner.
                new LaunchConferenceTask(EVENT_QUERY_DISCUSSION_AND_CONTACTER).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, mDetailConference.relateDiscussionID);
            }
        }

        // 复制会议
        mIsCopMode = intent.getBooleanExtra("extra_copy_conf", false);
        // Copy mode keeps today's default date, time and subject, and carries over participants,
        // address, recurrence and cloud options. The remark is not copied.
        if (mIsCopMode) {
            mDetailConference = (Conference) intent.getSerializableExtra("extra_conference");
            // The custom lists replace the current ones only when they are non-empty, unlike in
            // the edit and reopen branches.
            if (!VerifyUtil.isNullOrEmpty(mDetailConference.getCustomConventionerList())) {
                mEmailParts = mDetailConference.getCustomConventionerList();
            }
            if (!VerifyUtil.isNullOrEmpty(mDetailConference.getCustomPhonePartList())) {
                mPhoneContacterParts = mDetailConference.getCustomPhonePartList();
            }
            if (mDetailConference != null && mChoosedMap != null) {
                new LaunchConferenceTask(EVENT_QUERY_DISCUSSION_AND_CONTACTER).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, mDetailConference.relateDiscussionID);
            }

            if (mDetailConference.isRecurrent) {
                mEditConference.recurrentprop = mDetailConference.recurrentprop;
                mEditConference.isRecurrent = mDetailConference.isRecurrent;
            }
            confAddressEditText.setText(mDetailConference.confAddress);

            // The label is set directly here, and the cloud flags of mEditConference are copied
            // just below.
            if (mDetailConference.isGnetConf) {
                gnetStateTv.setText(getString(R.string.conf_cloud_start_state_label));
            } else {
                gnetStateTv.setText(getString(R.string.conf_cloud_close_state_label));
            }

            mEditConference.isGnetConf = mDetailConference.isGnetConf;
            mEditConference.isAllowHardware = mDetailConference.isAllowHardware;
            mEditConference.isAllowBox = mDetailConference.isAllowBox;
            mEditConference.isAllowLync = mDetailConference.isAllowLync;
        }

        // 聊天群组场景

        mIsFromChatRoom = intent.getBooleanExtra("extra_from_chat_room", false);
        // A discussion extra starts a member lookup; otherwise a contacter list extra, if present,
        // is merged directly.
        Object object = intent.getSerializableExtra("extra_discussion");
        if (object instanceof Discussion) {
            mDiscussion = (Discussion) object;
            // This early return skips the rest of the setup below, including the focus listeners,
            // the settings rows and the attendee summary.
            if (mDiscussion == null || mDiscussion.memberIds == null || mEditConference == null) {
                LogUtil.w(TAG, "chatDiscussion or memberis or editConference null");
                return;
            }
            new LaunchConferenceTask(EVENT_QUERY_CONTACTER).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
        } else {
            // 获取传递过来的用户信息
            ArrayList<Contacter> list = (ArrayList<Contacter>) intent.getSerializableExtra("extra_contacter_list");
            if (!VerifyUtil.isNullOrEmpty(list)) {
                refreshContacterListData(list);
            }
        }

        // Reopen takes the old conference's start; other modes use mEditConference.startTime,
        // which edit mode has already loaded.
        completeDataTv = DateUtil.getYearMonthDayWeekString(context, (mIsReopenMsg && mDetailConference != null) ? mDetailConference.startTime : mEditConference.startTime, false, false);

        setTextFocusChanged();
        updateRemarkClearState();

        // These read mEditConference after every mode has filled it. updateCycleRoleSettingView
        // also sets the default timezone that buildStartTimeCalendar needs.
        updateCycleRoleSettingView();
        updateRepeatEndDateSettingView();
        updateWholeTypeView();

        updateAttenders();

        UserInfo userInfo = MyApplication.getInstance().getLoginUser();
        // Users whose config forbids cloud meetings get the cloud row and its divider hidden, and
        // runTask also forces isGnetConf off for them.
        if (userInfo != null && userInfo.config != null && !userInfo.config.canUseCloudMeeting()) {
            findViewById(R.id.cloud_conference_layout).setVisibility(View.GONE);
            findViewById(R.id.line_5).setVisibility(View.GONE);
        }

        // A room passed in is checked for busy time and written into resInfos right away.
        updateFreeBusyState(mRoomInfo);
        if (mRoomInfo != null) {
            saveRoomInfo(mRoomInfo);
        }
    }

    private void processConfAddFromTodoTask(Intent intent) {
        // Copies name, remark and the three third-party identifiers into both the conference and
        // the form; party IDs are turned into contacters in the background.
        String confName = intent.getStringExtra("extra_conf_add_conf_name");
        String confRemark = intent.getStringExtra("extra_conf_add_remark");
        int[] ids = intent.getIntArrayExtra("extra_conf_add_party_ids");

        long thirdAppId = intent.getLongExtra("extra_conf_add_third_app_id", 0L);
        long thirdSubType = intent.getLongExtra("extra_conf_add_third_sub_type", 0L);
        long thirdSubId = intent.getLongExtra("extra_conf_add_third_sub_id", 0L);

        mEditConference.confName = confName;
        mEditConference.confDesc = confRemark;
        mEditConference.thirdAppId = thirdAppId;
        mEditConference.thirdSubType = thirdSubType;
        mEditConference.thirdSubId = thirdSubId;

        confSubjectTextView.setText(confName);
        remarkEditText.setText(confRemark);

        // 根据用户ID获取与会者
        if (ids != null && ids.length > 0) {
            // The int[] is wrapped so it arrives as params[0] in runTask's lookup by IDs.
            new LaunchConferenceTask(EVENT_QUERY_CONTACTER_BY_IDS).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, new Object[] { ids });
        }
    }

    private void processConfAddFromMessage(Intent intent) {
        String cloudQcontent = intent.getStringExtra("extra_conf_cloud_question");
        getCloudQContentTask(cloudQcontent);
    }

    private void getCloudQContentTask(final String cloudQuestion) {
        // Fetches the conference draft for a cloud question on the thread pool and applies it on
        // the main thread; a failed request leaves the defaults untouched.
        new AsyncTask<Void, Void, ReturnMessage>() {
            @Override
            protected ReturnMessage doInBackground(Void... params) {
                return queryCloudQContent();
            }

            @Override
            protected void onPostExecute(ReturnMessage result) {
                handleCloudQContent(result);
            }

            protected ReturnMessage queryCloudQContent() {
                return UCMessageClient.getInstance().getCloudQMsgToConference(cloudQuestion);
            }

            protected void handleCloudQContent(ReturnMessage message) {
                if (message == null || !message.isSuccessFul()) {
                    LogUtil.e(TAG, "getCloudQMsgToConference request failed");
                    return;
                }
                CloudFaqBean faqBean = (CloudFaqBean) message.body;
                if(faqBean!=null){
                    // 主题为空时保留默认主题
                    if (!StringUtil.isEmpty(faqBean.subject)) {
                            // An empty subject keeps the default. subjectWatcher shows the clear
                            // button when this text is set, so it is hidden again right after.
                            confSubjectTextView.setText(faqBean.subject);
                            subjectClearBtn.setVisibility(View.GONE);
                            mEditConference.confName = faqBean.subject;
                    }
                    confAddressEditText.setText(faqBean.location);
                    mEditConference.confAddress = faqBean.location;
                    // A zero start keeps the form's default date and time and completeDataTv.
                    if (faqBean.startTime != 0) {
                        startDateTv.setText(DateUtil.getYearMonthDayWeekString(context, faqBean.startTime, '/'));
                        startDateTv.setTag(faqBean.startTime);
                        String startTime = DateUtil.getTimeString(faqBean.startTime, false, context);
                        startTimeEdt.setText(startTime);
                        startTimeEdt.setTag(startTime);
                        mEditConference.startTime = faqBean.startTime;
                        completeDataTv = DateUtil.getYearMonthDayWeekString(context, mEditConference.startTime, false, false);
                    }
                    // Duration is in seconds, so 5400 gives hour 1 and minute 30. A value of zero
                    // or less falls back to the one-hour default, with endTime set 3600 seconds
                    // after the start.
                    int hour = faqBean.duration / 3600;
                    int minute = (faqBean.duration - hour * 3600) / 60;
                    if(faqBean.duration<=0){
                        mEditConference.endTime = faqBean.startTime+3600;
                        hour = DEFAULT_CONF_DURATION_HOUR;
                        minute = DEFAULT_CONF_DURATION_MINUTE;
                    }else{
                        mEditConference.endTime = faqBean.startTime+faqBean.duration;
                    }
                    durationEdt.setText(DateUtil.getDurationString(context, hour, minute));
                    ArrayList<Integer> partList = faqBean.attenedList;
                    if (partList != null && partList.size() > 0) {
                        // Attendee IDs become an int[] and are resolved the same way as in the
                        // to-do path.
                        new LaunchConferenceTask(EVENT_QUERY_CONTACTER_BY_IDS).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, new Object[]{StringUtil.arrayList2IntArray(partList)});
                    }
                }

            }
        }.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    private void saveRoomInfo(ConferenceRoomInfo confRoomInfo) {
        // Writes the room as a one-element array holding roomId and equipIdList. Devices A
        // selected, B unselected and C selected but unavailable give only A's equipId. A null room
        // clears resInfos and the chip instead.
        JSONArray array = new JSONArray();
        JSONObject object = new JSONObject();

        if (confRoomInfo == null) {
            editDeviceTv.setText("");
            mEditConference.resInfos = "";
            return;
        }

        try {
            object.put("roomId", confRoomInfo.roomId);
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < confRoomInfo.mDeviceInfoList.size(); i++) {
                ConferenceRoomInfo.DeviceInfoBean deviceInfo = confRoomInfo.mDeviceInfoList.get(i);
                if (deviceInfo.isSelected && !ConferenceRoomInfo.isDeviceUnavailable(deviceInfo)) {
                    jsonArray.put(deviceInfo.equipId);
                }
            }
            object.put("equipIdList", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If a JSON error occurs, the partly filled object is still stored in resInfos.
        array.put(object);
        LogUtil.d(TAG, "array:" + array + ", string: " + array.toString());
        mEditConference.resInfos = array.toString();
    }

    private void updateFreeBusyState(final ConferenceRoomInfo roomInfo) {
        // Asks the server which rooms are busy over the form's time span, then marks roomInfo busy
        // (1) or free (0) and redraws the chip.
        if (roomInfo == null) {
            LogUtil.e(TAG, "no meeting resource to update busy state");
            return;
        }

        // Times are in seconds. A whole-day conference spans 00:00:00 up to one second before the
        // next midnight; otherwise hours times 3600 plus minutes times 60 are added, so 1 h 30 min
        // adds 5400.
        long startTime = getStartTime();
        long endTime;
        if (isWholeDayConfBox.isChecked()) {
            startTime = DateUtil.getSomeDay00Time(startTime); // 获取当天的00:00:00
            endTime = DateUtil.addDays(startTime, 1) - 1; // 获取当天的23:59:59
        } else {
            int[] duration = DateUtil.getDuration(durationEdt.getText().toString().trim());
            endTime = startTime + (duration[0] * 3600 + duration[1] * 60);
        }

        // Only this one room is queried, together with the conference's eventID and the share
        // user.
        final List<Long> roomIds = new ArrayList<>();
        roomIds.add(roomInfo.roomId);
        new AsyncTask<Long, Void, ReturnMessage>() {
            @Override
            protected ReturnMessage doInBackground(Long... params) {
                return queryBusyFree(params);
            }

            @Override
            protected void onPostExecute(ReturnMessage result) {
                handleBusyFree(result);
            }

            protected ReturnMessage queryBusyFree(Long... params) {
                long startTime = params[0];
                long endTime = params[1];
                UCConfClient client = UCConfClient.getInstance();
                return client.getConfBusyFree(mShareUserId, mEditConference.eventID, startTime, endTime, null, roomIds, null);
            }

            protected void handleBusyFree(ReturnMessage msg) {
                if (msg == null || !msg.isSuccessFul() || msg.body == null) {
                    return;
                }

                HashMap<String, Map<Long, List>> body = (HashMap<String, Map<Long, List>>) msg.body;
                // Every key in the "room" map counts as busy, and a room absent from it is free.
                Map<Long, List> roomStatus = body.get("room");
                List<Long> busyRoomIds = new ArrayList<Long>();
                for (Long key : roomStatus.keySet()) {
                    busyRoomIds.add(key.longValue());
                }

                // 更新会议室空闲忙碌状态
                roomInfo.roomBFStatus = 0;
                if (busyRoomIds.contains(roomInfo.roomId)) {
                    roomInfo.roomBFStatus = 1;
                }

                // The redraw reads mRoomInfo, which is the same object whenever this was called
                // with mRoomInfo.
                updateDeviceTextUI();
            }
        }.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, startTime, endTime);
    }

    private void updateDeviceTextUI() {
        // Draws the chosen room as one image span over the placeholder "[]", with the busy
        // background when roomBFStatus is 1. A missing room or name leaves the text as it is, and
        // an invalid room leaves it empty.
        if (mRoomInfo == null || StringUtil.isEmpty(mRoomInfo.roomName)) {
            return;
        }

        editDeviceTv.setText("");
        if (ConferenceRoomInfo.isRoomInValid(mRoomInfo)) {
            return;
        }

        // 显示选择的会议室
        DeviceImageSpan deviceImgSpan;
        if (mRoomInfo.roomBFStatus == 1) {
            deviceImgSpan = DeviceImageSpan.getDeviceImageSpan(this, editDeviceTv, mRoomInfo.roomName, null, R.drawable.device_edittext_item_busy_bg);
        } else {
            deviceImgSpan = DeviceImageSpan.getDeviceImageSpan(this, editDeviceTv, mRoomInfo.roomName, null, R.drawable.device_edittext_item_bg);
        }

        String subject = "[]";
        SpannableString ss = new SpannableString(subject);
        ss.setSpan(deviceImgSpan, 0, subject.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editDeviceTv.append(ss);

        editDeviceTv.setVisibility(View.VISIBLE);
    }

    private void updateCloudCheckState() {
        // Updates the label only; the flag itself is kept in mEditConference.isGnetConf.
        if (mEditConference.isGnetConf) {
            gnetStateTv.setText(getString(R.string.conf_cloud_start_state_label));
        } else {
            gnetStateTv.setText(getString(R.string.conf_cloud_close_state_label));
        }
    }

    private void updateWholeTypeView() {
        // Greys time and duration for whole-day conferences, matching onTouch, which refuses to
        // open those pickers then.
        if (mEditConference.isWholeDayConf) {
            startTimeEdt.setTextColor(context.getResources().getColor(R.color.add_conf_tip_color));
            durationEdt.setTextColor(context.getResources().getColor(R.color.add_conf_tip_color));
        } else {
            startTimeEdt.setTextColor(context.getResources().getColor(R.color.add_conf_context_color));
            durationEdt.setTextColor(context.getResources().getColor(R.color.add_conf_context_color));
        }
    }

    /**
     * 重复设置描述
     */
    private void updateCycleRoleSettingView() {
        if (mEditConference == null) {
            return;
        }

        // A missing timezone falls back to the device zone, and buildStartTimeCalendar below
        // depends on it being set.
        if (VerifyUtil.isNull(mEditConference.timezone)) {
            mEditConference.timezone = TimeZone.getDefault().getID();
        }

        timeZoneTV.setText(TimeZone.getTimeZone(mEditConference.timezone).getDisplayName());

        // A single occurrence being edited, or a child of a series, cannot change recurrence, so
        // the advanced block is hidden and any recurrence is dropped.
        if ((mIsEditMode && mEditType == 1) || mEditConference.parentEventId > 0) {
            advancedSettingTipsLy.setVisibility(View.GONE);
            advancedSettingDetailLy.setVisibility(View.GONE);
            mEditConference.recurrentprop = null;
        } else {
            advancedSettingTipsLy.setVisibility(View.VISIBLE);
        }

        // The description uses the start time in the conference's zone and the device language;
        // with no recurrence it is shown in hint grey.
        cyclePropertyTV.setText(RecurrentHelper.getCycleRoleLabelDesc(context, mEditConference.recurrentprop, buildStartTimeCalendar(), DeviceUtil.isEn(this)));
        if (mEditConference.recurrentprop == null) {
            cyclePropertyTV.setTextColor(context.getResources().getColor(R.color.base_text_hint_grey_color));
        } else {
            cyclePropertyTV.setTextColor(context.getResources().getColor(R.color.base_bg_dark_blue));
        }
    }

    /**
     * 结束于Setting的更新
     */
    private void updateRepeatEndDateSettingView() {
        // repeatEndTime is in seconds, so it is multiplied by 1000 for formatting. Zero, or no
        // recurrence at all, shows the no-end-date hint.
        if (mEditConference.recurrentprop != null) {
            if (mEditConference.recurrentprop.repeatEndTime > 0) {
                repeatEndTimeTv.setTextColor(context.getResources().getColor(R.color.base_bg_dark_blue));
                repeatEndTimeTv.setText(DateUtil.formatDate(mEditConference.recurrentprop.repeatEndTime * 1000, 2));
                return;
            }
        }
        repeatEndTimeTv.setText(context.getString(R.string.add_conference_not_repeat_end_date));
        repeatEndTimeTv.setTextColor(context.getResources().getColor(R.color.base_text_hint_grey_color));
    }

    private void refreshContacterListData(List<Contacter> contacterList) {
        // Merges contacters found by a lookup into mChoosedMap by userID, and each mode filters
        // out the host differently. Edit and copy skip the share user when one is set, otherwise
        // the logged-in user. Reopen skips whoever isOwenConf reports. Chat room and new
        // conferences skip the logged-in user.
        if (mIsEditMode) {

            Contacter mContacter = null;
            for (int i = 0; i < contacterList.size(); i++) {
                mContacter = contacterList.get(i);
                if (mContacter == null) {
                    continue;
                }

                if (mShareUserId > 0) {
                    if (mContacter.userID == mShareUserId) {
                        continue;
                    }
                } else {
                    if (mContacter.userID == MyApplication.getInstance().getAppUserId()) {
                        continue;
                    }
                }
                mChoosedMap.put(mContacter.userID, mContacter);
            }
        } else if (mIsCopMode) {// 复制
            Contacter mContacter;
            for (int i = 0; i < contacterList.size(); i++) {
                mContacter = contacterList.get(i);
                if (mContacter == null) {
                    continue;
                }

                if (mShareUserId > 0) {
                    if (mContacter.userID == mShareUserId) {
                        continue;
                    }
                } else {
                    if (mContacter.userID == MyApplication.getInstance().getAppUserId()) {
                        continue;
                    }
                }
                mChoosedMap.put(mContacter.userID, mContacter);
            }

        } else if (mIsReopenMsg) {// 重新召开
            for (int i = 0; i < contacterList.size(); i++) {
                if (mDetailConference.isOwenConf(contacterList.get(i).userID)) {
                    continue;
                }
                if (contacterList.get(i) != null) {
                    mChoosedMap.put(contacterList.get(i).userID, contacterList.get(i));
                }
            }
        } else if (mIsFromChatRoom) {// 来自讨论组
            for (int i = 0; i < contacterList.size(); i++) {
                if (contacterList.get(i).userID == MyApplication.getInstance().getAppUserId()) {
                    continue;
                }
                mChoosedMap.put(contacterList.get(i).userID, contacterList.get(i));
            }
        } else {
            // 新创建的会议,去除自己
            for (int i = 0; i < contacterList.size(); i++) {
                if (contacterList.get(i).userID == MyApplication.getInstance().getAppUserId()) {
                    continue;
                }
                mChoosedMap.put(contacterList.get(i).userID, contacterList.get(i));
            }
        }
        refreshContacterList();
    }

    private void refreshContacterList() {
        // Skips the redraw once the screen is finishing or after onDestroy has set the map to
        // null, since lookups can finish late.
        if (isFinishing()) {
            Log.i(TAG, "current activity isFinishing ..");
            return;
        }

        if (mChoosedMap == null) {
            Log.e(TAG, "refreshContacterList -> choosedContacters is empty");
            return;
        }
        updateAttenders();
    }

    private boolean checkUi() {
        // Only the subject is required, and whitespace-only text counts as empty.
        String subject = confSubjectTextView.getText().toString().trim();
        if (TextUtils.isEmpty(subject)) {
            return false;
        }

        return true;
    }

    /**
     * 获取选择的时间
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // The text pads minutes to two digits while the tag does not: 9 h 5 min shows "9:05" and
        // tags "9:5". showStartTimePickerDialog parses either form back.
        String minuteStr = String.format("%02d", minute);
        StringBuilder time = new StringBuilder(String.format("%s:%s", hourOfDay, minuteStr));
        startTimeEdt.setText(time.toString());
        startTimeEdt.setTag(String.format("%s:%s", hourOfDay, minute));
    }

    /**
     * 获取选择的日期
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        // Keeps the current time of day and changes only the date fields, then converts the result
        // to seconds.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        LogUtil.i(TAG, "currentYear: " + currentYear + ", arg1: " + year);
        long time = calendar.getTimeInMillis() / 1000;
        // Zero or negative seconds means a date at or before the epoch, which is refused with a
        // toast.
        if (time <= 0) {
            PromptUtil.showToastMessage(getString(R.string.common_starttime_too_small_msg), false);
            return;
        }

        // Values above this many seconds are refused, and the field is left unchanged.
        if (time > 2145887999) {
            /*
             * 开始时间的上限
             */
            PromptUtil.showToastMessage(getString(R.string.common_starttime_too_large_msg), false);
            return;
        }

        // Display text, completeDataTv and tag are updated together, because buildStartTime reads
        // completeDataTv and the picker reopens from the tag.
        startDateTv.setText(DateUtil.getYearMonthDayWeekString(context, time, '/'));
        completeDataTv = DateUtil.getYearMonthDayWeekString(context, time, false, false);
        startDateTv.setTag(time);
    }

    @Override
    public void onDurationSet(DurationPicker picker, int hour, int minute) {
        // A zero length becomes 15 minutes and 23:59 becomes 23:45, each with a toast; any other
        // pick passes through unchanged.
        if (hour == 0 && minute == 0) {
            Toast.makeText(context, context.getString(R.string.conf_time_no_zero), Toast.LENGTH_SHORT).show();
            hour = 0;
            minute = 15;
        } else if (hour == 23 && minute == 59) {
            Toast.makeText(context, context.getString(R.string.conf__max_time), Toast.LENGTH_SHORT).show();
            hour = 23;
            minute = 45;
        }
        durationEdt.setText(DateUtil.getDurationString(context, hour, minute));
    }

    /**
     * 监听输入法完成按钮
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        LogUtil.d(TAG, "onEditorAction -> view.id = %d, actionId = %d", v.getId(), actionId);
        // Compares the action ID with the two view IDs and consumes the event only on a match; any
        // other action keeps its default handling.
        if (actionId == R.id.add_conf_subject_et || actionId == R.id.add_conf_remark) {
            return true;
        }
        return false;
    }

    private Calendar buildStartTimeCalendar() {
        // Start time as a Calendar in the conference's timezone; it expects
        // mEditConference.timezone to be set, which updateCycleRoleSettingView ensures once it has
        // run.
        long time = buildStartTime();
        Calendar start = Calendar.getInstance(TimeZone.getTimeZone(mEditConference.timezone));
        start.setTimeInMillis(time * 1000);
        return start;
    }

    private long buildStartTime() {
        // Joins the first token of completeDataTv with the time text and parses the result into
        // epoch seconds.
        String completeData = completeDataTv.trim().split(COMMON_SPACE_SPLIT)[0];
        String time = startTimeEdt.getText().toString().trim();
        return DateUtil.string2LongDate(completeData + COMMON_SPACE_SPLIT + time).getTime() / 1000;
    }

    /**
     * 获取会议开始时间
     * 
     * @return
     */
    private long getStartTime() {
        // Variant that takes the date from the shown date text instead of completeDataTv and
        // parses with date2Long; only updateFreeBusyState uses it.
        String date = startDateTv.getText().toString().split(COMMON_SPACE_SPLIT)[0];
        String time = startTimeEdt.getText().toString().trim();
        return DateUtil.date2Long(date + COMMON_SPACE_SPLIT + time).getTime() / 1000;
    }

    /** 填充会议对象 */
    private void fillConferenceObject() {
        // The subject is cut to its first 100 characters before it is stored.
        String confName = confSubjectTextView.getText().toString().trim();
        if (confName.length() > 100) {
            confName = confName.substring(0, 100);
        }
        mEditConference.confName = confName;
        mEditConference.confAddress = confAddressEditText.getText().toString().trim();
        // 周期会议不允许硬件视频
        if (mEditConference.recurrentprop != null) {
            mEditConference.isAllowHardware = false;
        }

        mEditConference.isWholeDayConf = isWholeDayConfBox.isChecked();
        // The start comes from completeDataTv and the time field. Whole-day conferences are
        // widened to the full day, and others end after the chosen duration.
        mEditConference.startTime = buildStartTime();
        // 全天会议
        if (mEditConference.isWholeDayConf) {
            mEditConference.startTime = DateUtil.getSomeDay00Time(mEditConference.startTime); // 获取当天的00:00:00
            mEditConference.endTime = DateUtil.addDays(mEditConference.startTime, 1) - 1; // 获取当天的23:59:59
        } else {
            int[] duration = DateUtil.getDuration(durationEdt.getText().toString().trim());
            // A parsed duration of {2, 15} gives 8100 seconds.
            long interval = duration[0] * 3600 + duration[1] * 60;
            mEditConference.endTime = mEditConference.startTime + interval;
        }

        mEditConference.importance = importanceSwitch.isChecked();
        String time = completeDataTv.trim();
        LogUtil.i(TAG, "startDateTv: " + startDateTv.getText().toString() + ", length: " + time.length() + ",rawDateString: " + time);
        mEditConference.confDesc = remarkEditText.getText().toString().trim();
        // The host is the share user when one is set. The host's name comes from the contact
        // cache, and from the login user when the cache has no entry.
        mEditConference.hosterID = (mShareUserId == 0) ? MyApplication.getInstance().getAppUserId() : mShareUserId;
        Contacter contacter = ContacterMgr.getInstance().getContacter(mEditConference.hosterID);
        if (contacter == null) {
            mEditConference.hosterName = MyApplication.getInstance().getLoginUser().realName;
        } else {
            mEditConference.hosterName = contacter.realName;
        }
    }

    /** 获取默认会议主题 */
    private String getDefaultConfName() {
        // For a share user missing from the cache the name is empty; without a login user it is
        // null and passed to the format as it is.
        String realName = null;
        if (mShareUserId > 0) {
            Contacter contacter = ContacterMgr.getInstance().getContacter(mShareUserId);
            if (contacter != null) {
                realName = contacter.realName;
            } else {
                realName = "";
            }
        } else {
            realName = MyApplication.getInstance().getLoginUser() != null ? MyApplication.getInstance().getLoginUser().realName : null;
        }
        return getString(R.string.whos_conferences_subject, realName);
    }

    private void sendConference() {
        // Fills the conference from the form, then creates it unless edit mode is on.
        fillConferenceObject();
        if (!mIsEditMode) {
            new LaunchConferenceTask(EVENT_CREATE_CONF).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
        } else {
            // When a recurring series that already has exclusions is edited and its cycle rule
            // changed, the user is asked to confirm first; cancelling sends nothing.
            if (mSrcConference != null && mEditConference != null && mSrcConference.isRecurrent
                    && !VerifyUtil.isNullOrEmpty(mSrcConference.reConfExcludeList) && !mSrcConference.isSameCycleRole(mEditConference)) {
                PromptUtil.showCustomAlertMessage(context.getString(R.string.common_prompt_dialog_title), 
                        context.getString(R.string.conf_cycle_role_update_msg), 
                        context.getString(R.string.common_confirm_btn_title), 
                        context.getString(R.string.common_cancel_btn_title), 
                        context, 
                        new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new LaunchConferenceTask(EVENT_EDIT_CONF).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
                            }
                        }, 
                        new DialogInterface.OnClickListener() {
                            
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }, 
                        false);

                return;
            }

            new LaunchConferenceTask(EVENT_EDIT_CONF).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
        }
    }

    /**
     * 保存历史输入内容
     */
    public void saveHistoryInput() {
        // Collects the trimmed subject, address and remark under their history keys. The
        // CONFCUNTOMPART key gets no value here, so it stays out of the map.
        Map<String, List<String>> map = new HashMap<String, List<String>>();
        for (int i = 0; i < keyArray.length; i++) {
            String key = keyArray[i];
            String values = null;
            List<String> list = new ArrayList<String>();
            if (key.equals(CONFSUBJECT)) {
                values = String.valueOf(confSubjectTextView.getText()).trim();
            } else if (key.equals(CONFADRESS)) {
                values = String.valueOf(confAddressEditText.getText()).trim();
            } else if (!key.equals(CONFCUNTOMPART) && key.equals(CONFREMARK)) {
                values = String.valueOf(remarkEditText.getText()).trim();
            }

            if (!VerifyUtil.isNull(values)) {
                if (key.equals(CONFCUNTOMPART)) {
                    list = Arrays.asList(values.split(";"));
                } else {
                    list.add(values);
                }
                map.put(key, list);
            }

        }
        // Nothing is saved when no key got a value.
        if (VerifyUtil.isNullOrEmpty(map)) {
            return;
        }

        // 保存编辑处输入内容
        new SaveHistoryInputTask(map).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);

        // 保存编辑处地址信息
        if (!TextUtils.isEmpty(confAddressEditText.getText().toString().trim()) && mEditConference.addressInfoEntity != null) {
            new SaveHistoryAddressTask(mEditConference.addressInfoEntity).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
        }
    }

    /**
     * 保存已使用地址
     */
    class SaveHistoryAddressTask extends AsyncTask<Void, Void, ReturnMessage> {
        private ConfAddress confAddr;

        public SaveHistoryAddressTask(ConfAddress confAddr) {
            this.confAddr = confAddr;
        }

        @Override
        protected ReturnMessage doInBackground(Void... param) {
            return saveAddress();
        }

        /**
         * Looks the place up by name and address. A hit increases its usage count, so 3 becomes 4;
         * a miss saves it with count 1 and the current timestamp. Runs on the pool thread.
         */
        protected ReturnMessage saveAddress() {
            ReturnMessage ret;
            ConferenceDAO dbDao = AppFactory.getDBDao(ConferenceDAO.class);
            ret = dbDao.queryUsedLocationByUnionKey(confAddr.name, confAddr.address);
            if (ret.isSuccessFul() && ret.body != null) {
                ConfAddress dbAddr = (ConfAddress) ret.body;
                ret = dbDao.updateHistoryAddressById(dbAddr.id, ++dbAddr.usedCount);
            } else {
                confAddr.usedCount = 1;
                confAddr.updTime = DateUtil.getNowTimestamp();
                ret = dbDao.saveHistoryAddress(confAddr);
            }
            return ret;
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            super.onPostExecute(result);
            // Only success is logged; a failed save has no visible effect.
            if (result.isSuccessFul()) {
                LogUtil.i(TAG, "SaveHistoryAddressTask->save address success:" + confAddr.toString());
            }
        }
    }

    /**
     * 获取历史输入内容
     */
    private void readHistoryInput() {
        // Loads saved entries for all history keys off the main thread; a failed or empty result
        // leaves the fields without suggestions.
        new ReadHistoryInputTask(keyArray, new OnTaskFinishListener<ReturnMessage>() {

            @Override
            public void onFinish(ReturnMessage result) {
                if (!result.isSuccessFul() || result.body == null) {
                    return;
                }
                addAdapter(result);
            }
        }).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    private void addAdapter(ReturnMessage result) {
        // Only subject and remark get suggestion adapters; other keys and empty lists in the
        // result are skipped.
        HashMap<String, List<String>> map = (HashMap<String, List<String>>) result.body;
        if (VerifyUtil.isNullOrEmpty(map)) {
            return;
        }

        Set<Map.Entry<String, List<String>>> entrySet = map.entrySet();
        for (Map.Entry<String, List<String>> entry : entrySet) {
            String key = entry.getKey();
            List<String> list = entry.getValue();
            if (VerifyUtil.isNullOrEmpty(list)) {
                continue;
            }

            HistoryInputAdapter adapter = new HistoryInputAdapter(this, R.layout.common_autocomplete_item, list);
            if (key.equals(CONFSUBJECT)) {
                confSubjectTextView.setAdapter(adapter);
            } else if (key.equals(CONFREMARK)) {
                remarkEditText.setAdapter(adapter);
            }
        }
    }

    private void sendConfViewClick() {
        // 检测必填项目
        if (!checkUi()) {
            PromptUtil.showAlertMessage(null, getString(R.string.add_conference_ui_check), context, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendConference();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }, false);
        } else {
            sendConference();
        }
        // History is saved right away, whether or not the send goes ahead or succeeds.
        saveHistoryInput();
    }

    private void disableSend() {
        // Blocks a second send once the server has accepted the conference.
        sendTextView.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.common_complete_btn) {// 发送会议
            sendConfViewClick();
        } else if (viewId == R.id.addenders_linearlayout) { // 查看已添加的联系人列表
            // 构造本地的联系人列表
            List<Object> selectList = new ArrayList<Object>();
            // The list screen gets all three collections through the shared SelectedDataStore,
            // which is cleared first so no earlier selection remains.
            selectList.addAll(mChoosedMap.values());
            selectList.addAll(mEmailParts);
            selectList.addAll(mPhoneContacterParts);

            if (VerifyUtil.isNullOrEmpty(selectList)) {
                return;
            }

            Intent intent = new Intent(context, SelectedListActivity.class);
            SelectedDataStore.getIntance().clear();
            for (Object contacter : selectList) {
                SelectedDataStore.getIntance().addCheckedUIData(contacter);
                SelectedDataStore.getIntance().addCheckedRealData(contacter);
            }
            intent.putExtra("extra_is_start_from_select", false);
            intent.putExtra("extra_title", getString(R.string.contact_added_parts));
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, 0);
        } else if (viewId == R.id.common_back_btn) {
            onBackPressed();
        } else if (viewId == R.id.add_conf_operation_img) {// 添加参与者
            startSelectContacter();
        } else if (viewId == R.id.subject_clear_btn) {// 主题输入框清除内容
            subjectClearBtn.setVisibility(View.GONE);
            confSubjectTextView.setText("");
        } else if (viewId == R.id.remarks_clear_btn) {// 备注输入框清除内容
            remarkClearBtn.setVisibility(View.GONE);
            remarkEditText.setText("");
        } else if (viewId == R.id.address_relative) {
            // Passes the current place, if any, so the location screen can start from it.
            Intent intent=new Intent(this,ConferenceLocationActivity.class);
            if(mEditConference.addressInfoEntity!=null){
                intent.putExtra("extra_conf_address", mEditConference.addressInfoEntity);
            }
            startActivityForResult(intent, REQUEST_INPUT_LOCATION_CODE);
        } else if (viewId == R.id.conf_device_ly) {
            // Rooms cannot be booked for recurring conferences, so the room screen is not opened.
            if (mEditConference.recurrentprop != null) {
                PromptUtil.showToastMessage(getString(R.string.conf_room_cycle_not_allow_schedule_room), false);
                return;
            }

            Intent intent = new Intent(this, ConferenceRoomDeviceActivity.class);
            // Same time span as updateFreeBusyState, but here the date comes from completeDataTv
            // through buildStartTime.
            long startTime = buildStartTime();
            long endTime;
            if (isWholeDayConfBox.isChecked()) {
                startTime = DateUtil.getSomeDay00Time(startTime); // 获取当天的00:00:00
                endTime = DateUtil.addDays(startTime, 1) - 1; // 获取当天的23:59:59
            } else {
                int[] duration = DateUtil.getDuration(durationEdt.getText().toString().trim());
                endTime = startTime + (duration[0] * 3600 + duration[1] * 60);
            }
            intent.putExtra("extra_conf_startTime", startTime);
            intent.putExtra("extra_conf_endTime", endTime);
            intent.putExtra("extra_event_id", mEditConference.eventID);
            // A valid earlier room is passed as the default, together with isFromConfMsg.
            if (mRoomInfo != null && !ConferenceRoomInfo.isRoomInValid(mRoomInfo)) {
                intent.putExtra("extra_room_from_conf_msg", isFromConfMsg);
                intent.putExtra("extra_default_conf_rooms", mRoomInfo);
            }
            // In create mode before the cloud screen has been opened, cloud meeting counts as on.
            intent.putExtra("extra_gnet_check_status", isCreateMode() && isFirstCreate ? true : mEditConference.isGnetConf);

            startActivityForResult(intent, REQUEST_INPUT_DEVICE_CODE);
        } else if(viewId == R.id.advanced_setting_ly) { // 高级设置
            // Toggles the advanced block, turning the arrow down when closing and up when opening.
            if(advancedSettingDetailLy.getVisibility() == View.VISIBLE) {
                AnimationUtil.startCommonSettingAnimation(context, tipsArrow, R.anim.share_iv_down);
                advancedSettingDetailLy.setVisibility(View.GONE);
            } else {
                AnimationUtil.startCommonSettingAnimation(context, tipsArrow, R.anim.share_iv_up);
                advancedSettingDetailLy.setVisibility(View.VISIBLE);
            }
        } else if (viewId == R.id.cycle_property_ly) {
            Intent intent = new Intent();
            if(mEditConference != null && mEditConference.recurrentprop != null) {
                intent.putExtra("extra_recurrent_conf_property", mEditConference.recurrentprop);
            }
            
            // The cycle screen gets the start as a Calendar in the conference's timezone.
            intent.putExtra("extra_repeat_start_time", buildStartTimeCalendar());
            intent.setClass(context, CycleRoleActivity.class);
            startActivityForResult(intent, 35);
        } else if (viewId == R.id.cycle_property_end_date_ly) {
            // The end date only applies to a recurring conference.
            if(mEditConference.recurrentprop == null) return;
            Intent intent = new Intent();
            if(mEditConference != null && mEditConference.recurrentprop != null) {
                intent.putExtra("extra_repeat_end_time", mEditConference.recurrentprop.repeatEndTime);
            }
            
            intent.setClass(context, RepeatEndDateActivity.class);
            startActivityForResult(intent, 36);
        } else if (viewId == R.id.cloud_current_state_tv) {
            Intent intent = new Intent(this, ConfAllowMultipleInConfActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The first open in create mode clears isFirstCreate, so later opens and the room
            // screen use the stored flag.
            if (isCreateMode() && isFirstCreate) {
                intent.putExtra("extra_gnet_check_status", true);
                isFirstCreate = false;
            } else {
                intent.putExtra("extra_gnet_check_status", mEditConference.isGnetConf);
            }

            // 周期会议: 不显示硬终端和Lync
            if (mEditConference != null && mEditConference.isRecurrent) {
                intent.putExtra("extra_show_hardware_video", false);
                intent.putExtra("extra_show_lync", false);
            }

            if (mEditConference != null) {
                intent.putExtra("extra_is_allow_hardware_video", mEditConference.isAllowHardware);
                intent.putExtra("extra_is_allow_box", mEditConference.isAllowBox);
                intent.putExtra("extra_is_allow_lync", mEditConference.isAllowLync);
            }

            startActivityForResult(intent, 28);
        }
    }

    private boolean isCreateMode() {
        // Reopen counts as create mode here; only edit and copy are excluded.
        return !mIsEditMode && !mIsCopMode;
    }

    /** 选择邀请用户页面 */
    public void startSelectContacter() {
        Intent intent = new Intent();
        intent.setClass(this, SelectContacterActivity.class);
        // The right to invite external participants comes from the conference in edit mode, from
        // the share user's rights when acting for another user, and otherwise from the login
        // config. It is true when that config is missing.
        boolean allow_ext_attend = false;
        if (mIsEditMode && mEditConference != null) {
            allow_ext_attend = mEditConference.allow_ext_attend;
        } else {
            if(mShareUserId > 0 && mShareUserId != MyApplication.getInstance().getAppUserId()) {
                allow_ext_attend = MyApplication.getInstance().getUserExtPartRights(mShareUserId);
            } else {
                UserInfo user = MyApplication.getInstance().getLoginUser();
                if (user != null && user.config != null) {
                    allow_ext_attend = user.config.canInivitEmailParticipant();
                } else {
                    allow_ext_attend = true;
                }
            }
        }


        intent.putExtra("extra_select_from", new SelectFromAddConfPart(this.getClass(), allow_ext_attend)); // 来自新建会议页面
        intent.putExtra("extra_judge_change_title", true);
        intent.putExtra("extra_share_id", mShareUserId);
        List<Integer> userIds = new ArrayList<Integer>();
        List<Integer> discussionIds = new ArrayList<Integer>();
        // Current choices go out as ID arrays split by type, and the email and phone lists go
        // whole; the selector's result returns under request 32.
        for (Object obj : mChoosedMap.values()) {
            if (obj instanceof Contacter) {
                Contacter contacter = (Contacter) obj;
                userIds.add(contacter.userID);
            } else if (obj instanceof Discussion) {
                Discussion dissCussion = (Discussion) obj;
                discussionIds.add(dissCussion.ID);
            }
        }

        if (!VerifyUtil.isNullOrEmpty(userIds)) {
            intent.putExtra("extra_userid_list", listToArray(userIds));
        }

        if (!VerifyUtil.isNullOrEmpty(discussionIds)) {
            intent.putExtra("extra_groupid_list", listToArray(discussionIds));
        }

        if (!VerifyUtil.isNullOrEmpty(mEmailParts)) {
            intent.putExtra("extra_email_phone_list", (Serializable) mEmailParts);
        }

        if (!VerifyUtil.isNullOrEmpty(mPhoneContacterParts)) {
            intent.putExtra("extra_phone_contacter_list", (Serializable) mPhoneContacterParts);
        }

        startActivityForResult(intent, 32);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Each branch returns false, so the touched view still receives the event.
        int viewId = view.getId();
        if (viewId == R.id.add_conf_scrollview) {
            // Touching the scroll area hides the keyboard.
            hideSoftInput(rootView);
        } else if (viewId == R.id.conference_start_time) {
            // The guard reads mEditConference.isWholeDayConf rather than the switch state.
            if (mEditConference.isWholeDayConf) {
                return false;
            }

            if (mTimeDateDurationShowing) {
                return false;
            }

            int action = event.getAction();
            // 防止此弹框连续弹框
            if (action == MotionEvent.ACTION_UP) {
                showStartTimePickerDialog();
            }
        } else if (viewId == R.id.conference_start_date) {
            if (mTimeDateDurationShowing) {
                return false;
            }

            int action = event.getAction();
            // 防止此弹框连续弹框
            if (action == MotionEvent.ACTION_UP) {
                showStartDatePickerDialog();
            }
        } else if (viewId == R.id.add_conf_duration_et) {
            if (mEditConference.isWholeDayConf) {
                return false;
            }
            if (mTimeDateDurationShowing) {
                return false;
            }
            int action = event.getAction();
            // 防止此弹框连续弹框
            if (action == MotionEvent.ACTION_UP) {
                showDurationTimePickerDialog();
            }
        } else if (viewId == R.id.add_conf_linerlayout) {
            // Tapping blank form space moves focus to the layout, which takes focus from the
            // subject and remark boxes and runs their focus styling.
            addConfLinerlayout.setFocusable(true);
            addConfLinerlayout.setFocusableInTouchMode(true);
            addConfLinerlayout.requestFocus();
            return false;
        }
        return false;
    }

    /*
     * 修改对话框标题的颜色
     */
    private void hackDialogTitle(final Dialog dialog) {
        if (dialog == null) {
            return;
        }

        // Finds the platform title view by name and recolours it; if the view is not found,
        // nothing changes.
        int dividerId = dialog.getContext().getResources().getIdentifier("android:id/alertTitle", null, null);
        TextView divider = (TextView) dialog.findViewById(dividerId);
        if (divider != null) {
            divider.setTextColor(dialog.getContext().getResources().getColor(R.color.holo_blue_light));
        }
    }

    /**
     * 选择会议持续时间
     */
    public void showDurationTimePickerDialog() {
        mTimeDateDurationShowing = true;
        // Starts from the current duration text and falls back to the default when parsing does
        // not give two values. The pick goes through onDurationSet so its limits apply.
        int hours = DEFAULT_CONF_DURATION_HOUR;
        int minutes = DEFAULT_CONF_DURATION_MINUTE;
        int duration[] = DateUtil.getDuration(durationEdt.getText().toString().trim());
        if (duration.length == 2) {
            hours = duration[0];
            minutes = duration[1];
        }

        TimePickerDialog timePickerDialog = new IntervalTimePickDialog(context, TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hours, int minutes) {
                AddConferenceActivity.this.onDurationSet(null, hours, minutes);
            }
        }, hours, minutes, true, 5);

        timePickerDialog.setTitle(getString(R.string.add_confrence_duration_dialog_title));
        timePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clears the guard however the dialog closes, so the next tap can open a picker.
                mTimeDateDurationShowing = false;
            }
        });
        timePickerDialog.show();
        hackDialogTitle(timePickerDialog);
    }

    /**
     * 选择会议开始时间
     */
    public void showStartTimePickerDialog() {
        mTimeDateDurationShowing = true;
        // Reopens at the tagged time; with no tag it starts at the next whole hour.
        String startTime = (String) startTimeEdt.getTag();
        int hourOfDay, minute;
        if (TextUtils.isEmpty(startTime)) {
            Calendar c = Calendar.getInstance();
            long nextWholePointTime = DateUtil.getNextWholePointTime();
            c.setTimeInMillis(nextWholePointTime);
            hourOfDay = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
        } else {
            String[] times = startTime.split(":");
            hourOfDay = Integer.parseInt(times[0]);
            // Parses the minute with or without padding, so "05" and "5" both give 5.
            minute = Integer.parseInt(String.format("%d", Integer.parseInt(times[1])));
        }

        TimePickerDialog timePickerDialog = new IntervalTimePickDialog(context, TimePickerDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Same formatting as onTimeSet, so the text and tag keep the same forms.
                String minuteStr = String.format("%02d", minute);
                StringBuilder time = new StringBuilder(String.format("%s:%s", hourOfDay, minuteStr));
                startTimeEdt.setText(time.toString());
                startTimeEdt.setTag(String.format("%s:%s", hourOfDay, minute));
            }
        }, hourOfDay, minute, true, 5);
        timePickerDialog.setCanceledOnTouchOutside(true);
        timePickerDialog.setTitle(getString(R.string.add_conference_start_time_dialog_title));
        timePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                mTimeDateDurationShowing = false;
            }
        });
        timePickerDialog.show();
        hackDialogTitle(timePickerDialog);
    }

    /**
     * 选择日期
     */
    private void showStartDatePickerDialog() {
        mTimeDateDurationShowing = true;
        // The tag holds seconds; a missing or zero tag opens the picker at today.
        Long time = (Long) startDateTv.getTag();
        Calendar c = Calendar.getInstance();
        if (time != null && time != 0) {
            c.setTimeInMillis(time * 1000);
        }
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialog = new DatePickerDialog(context, DatePickerDialog.THEME_HOLO_LIGHT, this, year, month, day);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mTimeDateDurationShowing = false;
            }
        });
        dialog.show();
        hackDialogTitle(dialog);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the first row opens the contacter selector; other rows are ignored.
        if (position == 0) {
            startSelectContacter();
        } else {
            return;
        }
    }

    private int[] listToArray(List<Integer> list) {
        // Unboxes the IDs for the int[] intent extras.
        int[] array = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            array[i] = list.get(i);
        }
        return array;
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        super.onDestroy();
        // Unregisters the receiver and sets mChoosedMap to null; results arriving later check for
        // null before using it.
        BroadcastUtil.unregisterReceiver(receiver);
        if (mChoosedMap != null) {
            mChoosedMap.clear();
            mChoosedMap = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean isLeftOnlySildingFinishLayout() {
        return true;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    @Override
    public void onSizeChange(boolean isOpen, int newHeight, int oldHeight) {
    }

    /**
     * Runs one server or database operation chosen by taskType on the thread pool and handles its
     * result on the main thread. Create and edit show a progress dialog and close the screen on
     * success, while the three query types merge the contacters they find into the selection.
     */
    class LaunchConferenceTask extends AsyncTask<Object, Void, ReturnMessage> {
        int taskType;

        /**
         * Set only for create and edit in onPreExecute, and dismissed in onPostExecute whatever
         * the outcome.
         */
        Dialog progressDialog;

        public LaunchConferenceTask(int taskType) {
            this.taskType = taskType;
        }

        @Override
        protected ReturnMessage doInBackground(Object... params) {
            return runTask(params);
        }

        protected ReturnMessage runTask(Object... params) {
            ReturnMessage msg = new ReturnMessage();

            int appUserId = MyApplication.getInstance().getAppUserId();
            switch (taskType) {
                case EVENT_EDIT_CONF:
                    UserInfo userInfo = MyApplication.getInstance().getLoginUser();
                    // Cloud meeting is forced off for users whose config forbids it, right before
                    // the request is sent.
                    if (userInfo != null && userInfo.config != null && !userInfo.config.canUseCloudMeeting()) {
                        mEditConference.isGnetConf = false;
                    }
                    // Discussions in the map are expanded to their members by formatContactor on
                    // this background thread.
                    msg = ConferenceMgrImpl.getInstance().updateConf(appUserId, mShareUserId, mEditConference, formatContactor(mChoosedMap), mEmailParts, mPhoneContacterParts, mEditType);
                    break;
                case EVENT_CREATE_CONF:
                    UserInfo userInfo2 = MyApplication.getInstance().getLoginUser();
                    if (userInfo2 != null && userInfo2.config != null && !userInfo2.config.canUseCloudMeeting()) {
                        mEditConference.isGnetConf = false;
                    }
                    msg = ConferenceMgrImpl.getInstance().createConf(appUserId, mShareUserId, mEditConference, formatContactor(mChoosedMap), null, mEmailParts, mPhoneContacterParts);
                    break;
                case EVENT_QUERY_CONTACTER:
                    // Without a discussion, the empty ReturnMessage created above is returned.
                    if (mDiscussion != null) {
                        msg = DiscussionMgr.getInstance().getDiscussionContacterList(mDiscussion.ID);
                    }
                    break;
                case EVENT_QUERY_CONTACTER_BY_IDS:
                    // params[0] must be the int[] of user IDs.
                    int[] ids = (int[]) params[0];
                    msg = ContacterMgr.getInstance().getContacterByIds(ids);
                    break;
                case EVENT_QUERY_DISCUSSION_AND_CONTACTER:
                    // params[0] is the discussion ID; the fetched discussion is kept in
                    // mDiscussion before its members are read.
                    int discussionId = (Integer) params[0];
                    ReturnMessage discussionMsg = DiscussionMgr.getInstance().getDiscussionFromServer(discussionId, 0);
                    if (discussionMsg != null && discussionMsg.isSuccessFul()) {
                        mDiscussion = (Discussion) discussionMsg.body;
                    }

                    msg = DiscussionMgr.getInstance().getDiscussionContacterList(discussionId);
                    break;
                default:
                    break;
            }

            return msg;
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            super.onPostExecute(result);
            switch (taskType) {
                case EVENT_EDIT_CONF:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    if (result.isSuccessFul() && result.body != null) {
                        Conference conf = (Conference) result.body;
                        Toast.makeText(context, R.string.edit_confrence_success, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.putExtra("extra_event_id", conf.eventID);
                        // Series edits report 0 when updFlag has the bit with value 4 set and -1
                        // otherwise; other edits report the new start in seconds.
                        if (conf.isRecurrent && mEditType == 0) {
                            intent.putExtra("extra_conference_start_time", (conf.updFlag & 4) > 0 ? 0L : -1L);
                        } else {
                            intent.putExtra("extra_conference_start_time", conf.startTime);
                        }

                        // Disabled before finishing so that a second tap cannot send again.
                        disableSend();
                        
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        showErrorMsg(result.errorCode, result.body);
                    }
                    break;
                case EVENT_CREATE_CONF:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    if (result.isSuccessFul()) {
                        disableSend();
                        
                        Toast.makeText(context, R.string.add_confrence_success, Toast.LENGTH_SHORT).show();
                        // The result is set only when the caller asked for one.
                        if (mIsForResult) {
                            setResult(RESULT_OK);
                        }
                        finish();
                    } else {
                        showErrorMsg(result.errorCode, result.body);
                    }
                    break;
                case EVENT_QUERY_CONTACTER:
                case EVENT_QUERY_DISCUSSION_AND_CONTACTER:
                case EVENT_QUERY_CONTACTER_BY_IDS:
                    if (result.isSuccessFul()) {
                        List<Contacter> list = (List<Contacter>) result.body;
                        // mChoosedMap is null after onDestroy, so late lookups are dropped there.
                        if (mChoosedMap != null && list != null) {
                            refreshContacterListData(list);
                        }
                    } else {
                        LogUtil.w(TAG, "query discussion member failure, errorCode: %d", result.errorCode);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            switch (taskType) {
                case EVENT_EDIT_CONF:
                    progressDialog = PromptUtil.showProgressMessage(context.getString(R.string.conf_updating_msg), context, null);
                    break;
                case EVENT_CREATE_CONF:
                    progressDialog = PromptUtil.showProgressMessage(context.getString(R.string.conf_creating_msg), context, null);
                    break;
                default:
                    break;
            }
        }

        private void showErrorMsg(int errorCode, Object resultBody) {
            // Turns server error codes into prompts. Codes without a case get the network timeout
            // message, and 1060 closes the screen without any prompt.
            LogUtil.i(TAG, "errCode : " + errorCode);
            switch (errorCode) {
                case 150:
                case 155:
                case 156:
                case 157:
                    PromptUtil.showProgressResult(context, context.getString(R.string.common_query_db_fail), 157, null);
                    break;
                case 170:
                    PromptUtil.showProgressResult(context, context.getString(R.string.common_network_error_msg), 170, null);
                    break;
                case 1051:
                    PromptUtil.showProgressResult(context, context.getString(R.string.conference_no_perssion), 50505, null);
                    break;
                case 1055:
                    PromptUtil.showProgressResult(context, context.getString(R.string.conf_cancel_meeting_join_msg), 1055, null);
                    break;
                case 1060:
                    finish();
                    break;
                case 4019:
                    PromptUtil.showProgressResult(context, context.getString(R.string.uc_meeting_check_ums_failed), -1, null);
                    break;
                case 4020:
                    ConferenceRoomInfo roomInfo = (ConferenceRoomInfo) resultBody;
                    String msg = "";
                    if (roomInfo == null || mRoomInfo == null) {
                        LogUtil.i(TAG, "check res failed");
                        return;
                    }

                    //1.预定的是全部设备
                    if (roomInfo.roomId == mRoomInfo.roomId) {
                        msg = context.getString(R.string.uc_meeting_room_disable_err);
                    } else {
                        //2.预定的是部分设备

                        if (mRoomInfo.mDeviceInfoList == null || roomInfo.mDeviceInfoList == null) {
                            return;
                        }

                        // Collects the names of chosen devices whose equipId is among the disabled
                        // ones, joined with "/"; devices X and Y both listed give "X/Y".
                        for (int i = 0; i < mRoomInfo.mDeviceInfoList.size(); i++) {
                            ConferenceRoomInfo.DeviceInfoBean selectedDevice = mRoomInfo.mDeviceInfoList.get(i);
                            for (int j = 0; selectedDevice != null && j < roomInfo.mDeviceInfoList.size(); j++) {
                                ConferenceRoomInfo.DeviceInfoBean disabledDevice = roomInfo.mDeviceInfoList.get(j);
                                if (disabledDevice == null) {
                                    continue;
                                }

                                if (selectedDevice.equipId == disabledDevice.equipId) {
                                    msg += selectedDevice.equipName + "/";
                                }
                            }
                        }

                        // Drops the trailing separator before the names go into the message.
                        if (msg.endsWith("/")) {
                            msg = msg.substring(0, msg.length() - 1);
                        }

                        msg = String.format(context.getString(R.string.uc_meeting_device_disabled_err), msg);
                    }
                    PromptUtil.showAlertMessage(null, msg, context, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }, null, false);
                    break;
                case 6000:
                    // The room-engaged text is shown only when a room was chosen.
                    if (mRoomInfo == null) {
                        LogUtil.i(TAG, "check res failed");
                        return;
                    }
                    PromptUtil.showAlertMessage(null, context.getString(R.string.uc_meeting_room_engaged_err), context, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }, null, false);
                    break;
                case 6040:
                    PromptUtil.showProgressResult(context, context.getString(R.string.conf_add_outcontacter_limit), -1, null);
                    break;
                case 6041:
                    PromptUtil.showProgressResult(context, context.getString(R.string.conf_cannot_invint_ext_attend), -1, null);
                    break;
                case 10387:
                    PromptUtil.showProgressResult(context, context.getString(R.string.conf_part_reach_limit), 50505, null);
                    break;
                case 10443:
                    PromptUtil.showProgressResult(context, context.getString(R.string.common_conf_name_too_large), 10443, null);
                    break;
                case 50311:
                    PromptUtil.showProgressResult(context, context.getString(R.string.uc_meeting_no_host_permission_err), -1, null);
                    break;
                case 50502:
                case 50803:
                    PromptUtil.showProgressResult(context, context.getString(R.string.common_startime_msg), 50502, null);
                    break;
                case 50503:
                    PromptUtil.showProgressResult(context, context.getString(R.string.add_confrence_failed), 50505, null);
                    break;
                case 50505:
                    PromptUtil.showProgressResult(context, context.getString(R.string.error_end_date_error), 50505, null);
                    break;
                case 50801:
                    PromptUtil.showProgressResult(context, context.getString(R.string.conf_detail_edit_fail), 50505, null);
                    break;
                case 50802:
                    PromptUtil.showProgressResult(context, context.getString(R.string.conf_out_of_date), 50505, null);
                    break;
                case 50804:
                    PromptUtil.showProgressResult(context, context.getString(R.string.conf_is_started), 50505, null);
                    break;
                case 50805:
                    PromptUtil.showProgressResult(context, context.getString(R.string.edit_conf_is_not_exist), 50505, null);
                    break;
                case 50806:
                    PromptUtil.showProgressResult(context, context.getString(R.string.edit_conf_is_over), 50505, null);
                    break;
                case 100000:
                    PromptUtil.showProgressResult(context, context.getString(R.string.conf_cycle_has_no_event), -1, null);
                    break;
                default:
                    PromptUtil.showProgressResult(context, context.getString(R.string.login_network_timeout_msg), -1, null);
                    break;
            }
        }

        private Map<Integer, Contacter> formatContactor(Map<Integer, Object> map) {
            // Flattens the selection into contacters keyed by user ID: direct contacters first,
            // then members of the chosen discussions from the local discussion store, skipping the
            // host and anyone already present. A failed or empty lookup returns only the direct
            // contacters.
            Map<Integer, Contacter> conventionerMap = new HashMap<Integer, Contacter>();
            List<Integer> discussionIds = new ArrayList<>();
            for (Map.Entry<Integer, Object> entry : map.entrySet()) {
                Object value = entry.getValue();
                Integer key = entry.getKey();
                if (value instanceof Contacter) {
                    if (!conventionerMap.containsKey(key)) {
                        conventionerMap.put(key, (Contacter) value);
                    }
                } else if (value instanceof Discussion) {
                    discussionIds.add(((Discussion) value).ID);
                }
            }

            if (!VerifyUtil.isNullOrEmpty(discussionIds)) {
                ReturnMessage result = AppFactory.getDiscussionDAO().queryContanctList(discussionIds);
                if (!result.isSuccessFul() || result.body == null) {
                    return conventionerMap;
                }

                Map<Integer, Contacter> queryMap = (Map<Integer, Contacter>) result.body;
                if (VerifyUtil.isNullOrEmpty(queryMap)) {
                    return conventionerMap;
                }

                Set<Integer> sets = queryMap.keySet();
                Iterator<Integer> iterator = sets.iterator();
                while (iterator.hasNext()) {
                    Integer key = iterator.next();
                    if (allowsAdd(key) && !conventionerMap.containsKey(key)) {
                        conventionerMap.put(key, queryMap.get(key));
                    }
                }
            }
            return conventionerMap;
        }
    }
}
