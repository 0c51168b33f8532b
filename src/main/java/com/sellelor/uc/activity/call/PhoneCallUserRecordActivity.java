/*
 * Shows one caller's header (name, avatar and the numbers that can be called) above a list of that
 * caller's call records, paged in by pulling up. Its input is the CallRecord in the intent extra
 * "extra_data", read in initData once the window attaches. Every load runs as a
 * UserRecordAsyncTask on the common thread pool, keyed by an int task type: runTask does the work
 * in the background, and dispatchResult hands the result to a handle* method on the main thread. A
 * broadcast receiver puts new records for the same user and contact type at the top of the list.
 * onDestroy unregisters the receiver, cancels pending tasks and nulls instance, which callbacks
 * check before touching views.
 */
package com.sellelor.uc.activity.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.external.pulltorefresh.library.PullToRefreshBase;
import com.sellelor.external.pulltorefresh.library.PullToRefreshListView;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.AvatarUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.widget.CircleImageView;
import com.sellelor.uc.biz.call.CallManager;
import com.sellelor.uc.biz.call.CallRecord;
import com.sellelor.uc.biz.call.LocalAddrCheckTask;
import com.sellelor.uc.biz.call.PBXCallUtil;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.CustomTag;
import com.sellelor.uc.biz.contact.PhoneBookMgr;
import com.sellelor.uc.biz.contact.PhoneContacter;

import java.util.List;

/**
 * 呼叫联系人页面：展示用户详情和通话记录列表
 */
public class PhoneCallUserRecordActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView>, UserCallRecordAdapter.OnRecordBtnClickListener {
    private static final String TAG = "PhoneCallUserRecordActivity";
    /**
     * Request code passed to AddPhoneAddrMenu; onActivityResult matches it to recheck whether the
     * number is now in the local address book.
     */
    private static final int REQUESTCODE_ADD_LOCALCONTACTER = 2;
    /**
     * Each task type picks both the background work in runTask and the result handler in
     * dispatchResult, so a new type needs a case in both switches.
     */
    private static final int TASK_TYPE_RECORDS_INIT = 0;
    private static final int TASK_TYPE_RECORDS_HISTORY = 1;
    private static final int TASK_TYPE_LOAD_CONTACTER = 2;
    private static final int TASK_TYPE_LOAD_PHONECONTACTER_BYNUM = 3;
    private static final int TASK_TYPE_LOAD_PHONECONTACTER_BYRECORD = 4;
    
    /**
     * Inflated header added to the list, so the caller details scroll together with the records.
     */
    private View headerBar;
    private TextView userNameTV, callWorkTV, callPBXTV, callMobileTV, callWorkLabel, callMobileLabel, callPBXLabel;
    private TextView titleTV, avatarColorTV;
    private Button phoneAddBtn;
    private ImageView backBtn;
    private View callTangArea, callPBXArea, callMobileArea, callWorkArea;
    private CircleImageView userAvatarIV;
    private PullToRefreshListView pullView;
    private ListView userRecordsLV;

    private UserCallRecordAdapter adapter;
    /**
     * Set only by onContacterLoad after a UC contact card loads, and handed to TangCallUtil when
     * the Tang area is tapped.
     */
    private Contacter contacter;
    private PhoneContacter phoneContacter; //非UC联系人
    /**
     * Decides which header branch initData takes, and supplies the userId and contactType keys for
     * every record query and for the broadcast filter.
     */
    private CallRecord extraRecord; //界面参数
    private BroadcastReceiver receiver;

    /**
     * Set to this in onCreate and cleared in onDestroy; async callbacks test it for null so they
     * skip UI work after the activity is gone.
     */
    private Context instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_user_records);
        instance = this;

        // Views must exist before listeners are attached. The receiver is registered before
        // initData sets adapter and extraRecord, but its extraRecord null check keeps broadcasts
        // from reaching the adapter until then.
        initView();
        initListener();
        initReceiver();
    }

    private void initView() {
        titleTV = (TextView) findViewById(R.id.common_title_tv);
        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        phoneAddBtn = (Button) findViewById(R.id.common_complete_btn);
        pullView = (PullToRefreshListView) findViewById(R.id.call_user_record_listview);
        userRecordsLV = pullView.getRefreshableView();
        //更新非UC联系人地址簿的头部控件
        headerBar = LayoutInflater.from(this).inflate(R.layout.call_user_records_header, null);
        userAvatarIV = (CircleImageView) headerBar.findViewById(R.id.call_user_info_avatar_iv);
        avatarColorTV = (TextView) headerBar.findViewById(R.id.call_user_info_avatarname_tv);
        userNameTV = (TextView) headerBar.findViewById(R.id.call_user_info_name_tv);
        callTangArea = headerBar.findViewById(R.id.call_user_tang_area);
        callPBXArea = headerBar.findViewById(R.id.call_user_pbx_area);
        callMobileArea = headerBar.findViewById(R.id.call_user_mobile_area);
        callWorkArea = headerBar.findViewById(R.id.call_user_workphone_area);
        callWorkTV = (TextView) headerBar.findViewById(R.id.call_user_work_number_tv);
        callPBXTV = (TextView) headerBar.findViewById(R.id.call_user_pbx_number_tv);
        callMobileTV = (TextView) headerBar.findViewById(R.id.call_user_mobile_number_tv);
        callWorkLabel = (TextView) headerBar.findViewById(R.id.call_user_work_number_label);
        callMobileLabel = (TextView) headerBar.findViewById(R.id.call_user_mobile_number_label);
        callPBXLabel = (TextView) headerBar.findViewById(R.id.call_user_pbx_number_label);

        // The header is added here, before initData sets the adapter, because older ListView
        // versions require addHeaderView to come before setAdapter.
        userRecordsLV.addHeaderView(headerBar);
        
        // Tang, PBX and work areas start hidden and are shown only when later data allows it; the
        // mobile area stays visible to show the record's own number.
        callTangArea.setVisibility(View.GONE);
        callPBXArea.setVisibility(View.GONE);
        callWorkArea.setVisibility(View.GONE);

        backBtn.setVisibility(View.VISIBLE);
        titleTV.setText(R.string.phone_call_user_records_title);
        titleTV.setVisibility(View.INVISIBLE);
        phoneAddBtn.setText(R.string.common_add_btn_title);
    }

    private void initListener() {
        backBtn.setOnClickListener(this);
        userAvatarIV.setOnClickListener(this);
        callTangArea.setOnClickListener(this);
        callMobileArea.setOnClickListener(this);
        callPBXArea.setOnClickListener(this);
        phoneAddBtn.setOnClickListener(this);
        pullView.setOnRefreshListener(this);
        callWorkArea.setOnClickListener(this);
    }

    private void initReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.i(TAG, "initReceiver->action: %s", intent.getAction());
                // The action is compared ignoring case, and the record comes from the same
                // "extra_data" key this screen is opened with.
                if ("com.sellelor.uc.action.newCallRecord".equalsIgnoreCase(intent.getAction())) {
                    CallRecord newRecord = (CallRecord) intent.getSerializableExtra("extra_data");
                    // A broadcast record is kept only if its userId and contactType both match
                    // this screen's record, the same pair the list is queried by.
                    if (newRecord != null && extraRecord != null && newRecord.userId == extraRecord.userId
                            && newRecord.contactType == extraRecord.contactType) {
                        // Inserted at position 0, the top of the list, ahead of the loaded
                        // records.
                        adapter.insert(newRecord, 0);
                    }
                }
            }
        };
        BroadcastUtil.registerReceiver(receiver, "com.sellelor.uc.action.newCallRecord");
    }

    private void initData() {
        // The adapter is created here and not in onCreate, so it exists only after the window
        // attaches.
        adapter = new UserCallRecordAdapter(instance, this);
        userRecordsLV.setAdapter(adapter);
        extraRecord = (CallRecord) getIntent().getSerializableExtra("extra_data");
        
        // Without a record there is nothing to show, so the activity finishes before any task is
        // started.
        if (extraRecord == null) {
            LogUtil.e(TAG, "initData->invalid param of record null");
            finish();
            return;
        }
        userNameTV.setText(extraRecord.userName);
        // Three cases: an unknown number shows the number and looks up a phone contact by number;
        // a UC record loads the contact card by userId; any other record is treated as a local
        // address-book entry and looked up through the record. In every case the first page of
        // records is loaded afterwards.
        if (extraRecord.isUnknownNumberRecord()) { //未知号码
            callMobileTV.setText(extraRecord.phoneNumber);
            executeTask(TASK_TYPE_LOAD_PHONECONTACTER_BYNUM, extraRecord);
        } else if (extraRecord.isUCAddrRecord()) { //UC联系人
            if (PBXCallUtil.canUseTangCall()) { //有唐Call权限才展示唐Call区域
                callTangArea.setVisibility(View.VISIBLE);
            }
            executeTask(TASK_TYPE_LOAD_CONTACTER, extraRecord.userId);
        } else { //本地地址簿联系人
            callMobileTV.setText(extraRecord.phoneNumber);
            executeTask(TASK_TYPE_LOAD_PHONECONTACTER_BYRECORD, extraRecord);
        }
        // Arguments are boxed as Integer, matching the casts in runTask's init case.
        executeTask(TASK_TYPE_RECORDS_INIT, extraRecord.userId, extraRecord.contactType);
    }
    
    @Override
    protected void onStart() {
        LogUtil.i(TAG, "onStart");
        super.onStart();
    }
    
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        initData();
    }
    
    @Override
    protected void onStop() {
        LogUtil.i(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        //注销receiver
        BroadcastUtil.unregisterReceiver(receiver);
        //cancel已启动的任务
        cancelAllTasks();
        if (adapter != null) {
            adapter.recycle();
            adapter = null;
        }
        pullView = null;
        userRecordsLV = null;
        instance = null;
        super.onDestroy();
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        LogUtil.i(TAG, "onClick->v.id = %d", id);
        if (id == R.id.call_user_info_avatar_iv) {
            // Only UC records with a positive userId open a contact card; for other records the
            // avatar tap does nothing.
            if (extraRecord.userId > 0 && extraRecord.isUCAddrRecord()) {
                IntentUtil.showContacterCard(instance, extraRecord.userId, 0);
            }
        } else if (id == R.id.call_user_mobile_area) { //外拨呼叫手机
            // Dials whatever the mobile text view holds: the record's number, or the mobile tag
            // value once a UC contact has loaded.
            DeviceUtil.dialNumber(this, callMobileTV.getText().toString());
        } else if (id == R.id.call_user_pbx_area) { //外拨呼叫PBX

        } else if (id == R.id.call_user_tang_area) {//唐Call
            TangCallUtil.startTangSingleCall(this, contacter);
        } else if (id == R.id.call_user_workphone_area) {
            
        } else if (id == R.id.common_back_btn) {
            onBackPressed();
        } else if (id == R.id.common_complete_btn) { //添加到本地地址簿
            // The menu's outcome comes back through onActivityResult under
            // REQUESTCODE_ADD_LOCALCONTACTER.
            new AddPhoneAddrMenu(this, extraRecord.phoneNumber, null, true, REQUESTCODE_ADD_LOCALCONTACTER).show();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Paging uses the last row's timestamp as the cursor. With an empty list it falls back to
        // 0, the same start value the first-page load uses.
        CallRecord lastRecord = adapter.getLastItem();
        long lastItemTimestamp = (lastRecord != null ? lastRecord.timestamp : 0);
        LogUtil.i(TAG, "onPullUpToRefresh->lastItemTimestamp = %d", lastItemTimestamp);
        // The timestamp is passed as a long, boxed to Long, which the history case in runTask
        // casts back.
        executeTask(TASK_TYPE_RECORDS_HISTORY, extraRecord.userId, extraRecord.contactType, lastItemTimestamp);
    }

    @Override
    public void onRecordBtnClick(View v, int position) {
        LogUtil.i(TAG, "onRecordBtnClick->position = %d", position);
        // The row position is resolved through the adapter; a null item is logged and the tap is
        // ignored.
        CallRecord recordItem = adapter.getItem(position);
        if (recordItem == null) {
            LogUtil.e(TAG, "onRecordBtnClick->invalid item null at pos: %d", position);
            return;
        }
        Intent intent = new Intent(instance, CallSoundRecordsActivity.class);
        intent.putExtra("extra_data", recordItem);
        startActivity(intent);
    }

    /**
     * Fills the UC header from the contact's custom tags: "tag_u_mobile" for the mobile area and
     * "tag_u_phone" for the work area. Each area is shown only when its tag exists and has a
     * non-empty value. The work area takes its label from the tag name.
     */
    public void onContacterLoad(Contacter showContacter) {
        if (showContacter == null) {
            return;
        }
        contacter = showContacter;
        // 1. mobile area
        CustomTag customTag = showContacter.detail.getCustomTag("tag_u_mobile");
        if (customTag != null && !TextUtils.isEmpty(customTag.tagValue)) {
            LogUtil.i(TAG, "mobileTag: " + customTag.tagValue);
            callMobileArea.setVisibility(View.VISIBLE);
            callMobileTV.setText(customTag.tagValue);
        } else {
            callMobileArea.setVisibility(View.GONE);
        }
        // The avatar is set from the contact's URL, with null passed for the second argument.
        AvatarUtil.setContacterAvatar(userAvatarIV, null, contacter.avatarUrl);

        // 2. pbx area
        callPBXArea.setVisibility(View.GONE);
        
        // 3. work phone area
        CustomTag workTag = showContacter.detail.getCustomTag("tag_u_phone");
        if (workTag != null && !TextUtils.isEmpty(workTag.tagValue)) {
            LogUtil.i(TAG, "workTag: " + workTag.tagValue);
            callWorkArea.setVisibility(View.VISIBLE);
            callWorkLabel.setText(workTag.tagName);
            callWorkTV.setText(workTag.tagValue);
        } else {
            callWorkArea.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The recheck runs for any resultCode. Its success goes through the same handler as the
        // by-number lookup, which hides the add button once the number is found.
        if (requestCode == REQUESTCODE_ADD_LOCALCONTACTER) { //更新添加到本地地址簿状态
            LogUtil.i(TAG, "onActivityResult->start check phoneNumber = %s", extraRecord.phoneNumber);
            executeNumberCheckTask(extraRecord.phoneNumber);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void executeNumberCheckTask(String phoneNumber) {
        LocalAddrCheckTask task = new LocalAddrCheckTask(new OnTaskFinishListener<ReturnMessage>() {
            @Override
            public void onFinish(ReturnMessage result) {
                // The check can finish after onDestroy; a null instance means the views are no
                // longer usable.
                if (instance == null) {
                    return;
                }
                if (result.isSuccessFul()) {
                    handlePhoneContacterByNumResult(result);
                } else {
                    LogUtil.i(TAG, "executeNumberCheckTask->invalid reuslt: %d", result.errorCode);
                }
            }
        });
        task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, phoneNumber);
    }

    private void executeTask(int type, Object... args) {
        // A fresh task is built for every call because an AsyncTask instance can run only once.
        // The varargs become the params seen by runTask.
        new UserRecordAsyncTask(type).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, args);
    }
    
    private void handleInitResult(ReturnMessage result) {
        if (result.isSuccessFul()) { //初始化列表
            // The first load replaces the whole data set, while history results are appended by
            // handleHistoryResult.
            adapter.setDataSet((List<CallRecord>) result.body);
        } else if (result.errorCode == 158) {
            LogUtil.i(TAG, "handleInitResult->no data can load");
        } else {
            ErrorHandler.handleErrorCode(instance, result.errorCode, null);
        }
    }
    
    private void handleHistoryResult(ReturnMessage result) {
        if (result.isSuccessFul()) {
            // Appends the older page below the existing rows; any failure, including an empty
            // page, goes to ErrorHandler.
            adapter.addAll((List<CallRecord>) result.body);
        } else {
            ErrorHandler.handleErrorCode(instance, result.errorCode, null);
        }
    }
    
    private void handleContacterResult(ReturnMessage result) {
        if (result.isSuccessFul()) {
            onContacterLoad((Contacter) result.body);
        } else {
            LogUtil.w(TAG, "handleContacterResult->failure, errorCode = %d", result.errorCode);
        }
    }

    private void handlePhoneContacterByNumResult(ReturnMessage result) {
        if (result.isSuccessFul()) {
            // Finding a phone contact for the number means it is already in the address book, so
            // the name is replaced and the add button is hidden. A failure leaves the header
            // unchanged and is not logged.
            phoneContacter = (PhoneContacter) result.body;
            userNameTV.setText(phoneContacter.getDisplayName());
            AvatarUtil.setPhoneContacterAvatar(userAvatarIV, avatarColorTV, phoneContacter);
            phoneAddBtn.setVisibility(View.GONE); //地址簿添加按钮不显示
        }
    }

    private void handlePhoneContacterByRecordResult(ReturnMessage result) {
        if (result.isSuccessFul()) {
            phoneContacter = (PhoneContacter) result.body;
            // Only the avatar is updated here; the name stays as it was taken from the record in
            // initData.
            AvatarUtil.setPhoneContacterAvatar(userAvatarIV, avatarColorTV, phoneContacter);
        } else {
            LogUtil.w(TAG, "handlePhoneContacterByRecordResult->errorCode = %d", result.errorCode);
        }
    }

    /**
     * One asynchronous load; taskType, fixed at construction, selects what runTask fetches and
     * where dispatchResult sends the result.
     */
    class UserRecordAsyncTask extends AsyncTask<Object, Void, ReturnMessage> {
        private int taskType;

        public UserRecordAsyncTask(int type) {
            taskType = type;
        }

        @Override
        protected void onPreExecute() {
            // Registers the task so cancelAllTasks in onDestroy can cancel it. It is unregistered
            // in dispatchResult or in onCancelled, whichever runs.
            addTask(UserRecordAsyncTask.this);
            super.onPreExecute();
        }

        @Override
        protected ReturnMessage doInBackground(Object... params) {
            return runTask(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            dispatchResult(result);
        }

        protected void dispatchResult(ReturnMessage result) {
            // The task is removed before the instance check, so it is unregistered even when the
            // activity is already destroyed.
            removeTask(UserRecordAsyncTask.this);
            if (instance == null) {
                return;
            }
            switch (taskType) {
                case TASK_TYPE_RECORDS_INIT: //初始化数据
                    handleInitResult(result);
                    break;

                case TASK_TYPE_RECORDS_HISTORY: //添加历史数据
                    handleHistoryResult(result);
                    break;
                    
                case TASK_TYPE_LOAD_CONTACTER: //加载联系人
                    handleContacterResult(result);
                    break;

                case TASK_TYPE_LOAD_PHONECONTACTER_BYNUM: //加载非UC联系人(未知号码)
                    handlePhoneContacterByNumResult(result);
                    break;

                case TASK_TYPE_LOAD_PHONECONTACTER_BYRECORD: //加载非UC联系人(地址簿)
                    handlePhoneContacterByRecordResult(result);
                    break;

                default:
                    break;
            }
            // Ends the pull-up spinner after any task type, not just history loads, so a finished
            // load never leaves the list stuck refreshing.
            restorePullUI();
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            removeTask(UserRecordAsyncTask.this);
            restorePullUI();
            super.onCancelled();
        }

        protected ReturnMessage runTask(Object... params) {
            ReturnMessage result;
            switch (taskType) {
                case TASK_TYPE_RECORDS_INIT: //初始化记录，本地或者远端均可
                {
                    // Bad parameters produce a failure message with code 101, which the handlers
                    // treat like any other failure.
                    if (params == null || params.length < 2) {
                        LogUtil.e(TAG, "recordTask->invalid params empty");
                        result = new ReturnMessage(101);
                        break;
                    }
                    int userId = (Integer) params[0];
                    int contactType = (Integer) params[1];
                    // The first page uses a start value of 0 and a limit of 15, the same 15 the
                    // history load asks for.
                    result = CallManager.getInstance().getCallRecordsByUserName(userId, contactType, 0, 15);
                    break;
                }

                case TASK_TYPE_RECORDS_HISTORY: //添加更多数据
                {
                    if (params == null || params.length < 3) {
                        LogUtil.e(TAG, "recordTask->invalid params empty");
                        result = new ReturnMessage(101);
                        break;
                    }
                    int userId = (Integer) params[0];
                    int contactType = (Integer) params[1];
                    // Must arrive as a Long; an Integer in this slot would fail the cast.
                    long timestamp = (Long) params[2];
                    result = CallManager.getInstance().getCallRecordsByUserName(userId, contactType, timestamp, 15);
                    break;
                }

                case TASK_TYPE_LOAD_CONTACTER: //加载联系人
                {
                    if (params == null || params.length < 1) {
                        LogUtil.e(TAG, "recordTask->invalid params empty");
                        result = new ReturnMessage(101);
                        break;
                    }
                    // If the call with the flag true fails, it is repeated with false, and the
                    // second result is returned whether or not it succeeds.
                    result = ContacterMgr.getInstance().getContacterCard((Integer) params[0], true);
                    if (!result.isSuccessFul()) {
                        result = ContacterMgr.getInstance().getContacterCard((Integer) params[0], false);
                    }
                    break;
                }

                // Both lookup types do the same work; only their result handlers differ. The
                // record's own kind picks the lookup: a local address-book record by its userId as
                // a raw id, anything else by its phone number.
                case TASK_TYPE_LOAD_PHONECONTACTER_BYNUM: //加载非UC联系人(未知号码)
                case TASK_TYPE_LOAD_PHONECONTACTER_BYRECORD: //加载非UC联系人(地址簿)
                {
                    if (params == null || params.length < 1) {
                        LogUtil.e(TAG, "recordTask->invalid params empty");
                        result = new ReturnMessage(101);
                        break;
                    }
                    PhoneContacter phoneContacter = null;
                    CallRecord record = (CallRecord) params[0];
                    if (record.isLocalAddrRecord()) {
                        phoneContacter = PhoneBookMgr.getInstance().getPhoneDataByRawId(instance, String.valueOf(record.userId));
                    } else {
                        phoneContacter = PhoneBookMgr.getInstance().getDataByPhoneNum(record.phoneNumber);
                    }
                    if (phoneContacter != null) {
                        // A found contact becomes a success with code 0 and the contact as body;
                        // none found gives a failure with code -1.
                        result = new ReturnMessage(0, null, phoneContacter);
                    } else {
                        result = new ReturnMessage(-1);
                    }
                    break;
                }

                default:
                    LogUtil.w(TAG, "recordTask->unknown task type: %d", taskType);
                    result = new ReturnMessage(-1);
                    break;
            }
            return result;
        }
        
        private void restorePullUI() {
            // Completes the refresh only while the view is refreshing, and skips it when the view
            // has already been cleared by onDestroy.
            if (pullView != null && pullView.isRefreshing()) {
                pullView.onRefreshComplete();
            }
        }
    }

}
