/*
 * Shows the phone call record list with a search header, pull-down reload, pull-up paging of older
 * records, swipe-to-delete and live updates pushed by broadcasts. All data work runs through
 * RecordAsyncTask on the shared thread pool: its task type picks the query in runTask and the
 * matching UI update in handleResult, which runs on the main thread. Each task registers itself
 * with addTask before it starts and unregisters with removeTask when it finishes or is cancelled,
 * so onDestroy's cancelAllTasks can stop it. The adapter is the single list state that tasks,
 * broadcasts and click handlers all read and change.
 */
package com.sellelor.uc.activity.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.external.pulltorefresh.library.PullToRefreshBase;
import com.sellelor.external.pulltorefresh.library.PullToRefreshListView;
import com.sellelor.external.swipe.listview.SwipeMenu;
import com.sellelor.external.swipe.listview.SwipeMenuListView;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.search.SearchFromPhoneCall;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.ListViewSwipeMenuCreate;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.call.CallManager;
import com.sellelor.uc.biz.call.CallRecord;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.PhoneBookMgr;

import java.util.List;

/**
 * 电话机呼叫记录页面ui
 */
public class PhoneCallRecordActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2, SwipeMenuListView.OnMenuItemClickListener1, CallRecordAdapter.OnDetailClickListener {

    private static final String TAG = "PhoneCallRecordActivity";

    /**
     * Task types select both the branch in runTask and the branch in handleResult, so a new type
     * needs a case in both switches.
     */
    private static final int TASK_TYPE_INIT = 0;
    private static final int TASK_TYPE_REFRESH = 1;
    private static final int TASK_TYPE_HISTORY = 2;
    private static final int TASK_TYPE_CALLMENU = 3;
    private static final int TASK_TYPE_DELETEITEM = 4;

    /**
     * Holds this activity as a Context for adapters, intents and toasts; it is cleared in
     * onDestroy.
     */
    private Context instance;
    private EditText searchTV;
    /**
     * Part of the search header; it is set GONE while the search UI is open, which also makes
     * onItemClick ignore list taps, and set VISIBLE again in onResume.
     */
    private View hiddenBar;
    private View titleBar;
    private ImageView backBtn;
    private ImageView dialerBtn;
    private TextView titleTV;
    private ViewGroup searchBar;
    //list
    private PullToRefreshListView pullView;
    /**
     * The list inside pullView; its header row is the search bar, so its positions are offset by
     * one header from adapter indices.
     */
    private SwipeMenuListView recordListView;

    //adapter
    private CallRecordAdapter adapter;

    //receiver
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "onCreate->");
        setContentView(R.layout.call_record_list);

        instance = this;
        initView();
        initListener();
        initData();
        registerReceiver();
    }

    private void initView() {
        //init title
        titleBar = findViewById(R.id.common_action_bar);
        titleTV = (TextView) findViewById(R.id.common_title_tv);
        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        dialerBtn = (ImageView) findViewById(R.id.common_option_btn);
        dialerBtn.setImageResource(R.drawable.phone_record_diapad);
        pullView = (PullToRefreshListView) findViewById(R.id.phone_record_listview);
        recordListView = (SwipeMenuListView) pullView.getRefreshableView();
        setDialerBtnVisible();

        //init header
        searchBar = (ViewGroup) LayoutInflater.from(instance).inflate(R.layout.common_search_bar, null);
        hiddenBar = searchBar.findViewById(R.id.hidden_bar);
        searchTV = (EditText) searchBar.findViewById(R.id.common_search_btn);
        // TYPE_NULL keeps the soft keyboard from opening, so the field acts only as a tap target
        // that opens the separate search screen in onClick.
        searchTV.setInputType(InputType.TYPE_NULL);
       
        recordListView.addHeaderView(searchBar);
        titleTV.setText(R.string.phone_call_record_title);
    }

    private void initListener() {
        backBtn.setOnClickListener(this);
        titleBar.setOnClickListener(this);
        dialerBtn.setOnClickListener(this);
        searchBar.setOnClickListener(this);
        searchTV.setOnClickListener(this);
        recordListView.setOnItemClickListener(this);
        pullView.setOnRefreshListener(this);

        recordListView.setMenuCreator(new ListViewSwipeMenuCreate(instance));
        recordListView.setOnMenuItemClickListener(this);
    }

    /**
     * Despite the name this always hides the dial button; INVISIBLE keeps its space in the title
     * bar, unlike GONE.
     */
    private void setDialerBtnVisible() {
        dialerBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * The adapter must be set before the INIT task starts, because handleResult fills it with the
     * loaded records.
     */
    private void initData() {
        adapter = new CallRecordAdapter(instance, this);
        recordListView.setAdapter(adapter);
        executeTask(TASK_TYPE_INIT);
        PhoneBookMgr.getInstance().syncPhoneContacterList(); // 同步手机联系人
    }

    /**
     * One receiver serves four actions; it is unregistered first in onDestroy so no broadcast
     * reaches the adapter after it is recycled and nulled.
     */
    private void registerReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.i(TAG, "registerReceiver->action = %s", intent.getAction());
                if ("com.sellelor.uc.action.newCallRecord".equalsIgnoreCase(intent.getAction())) {// 新通话
                    CallRecord newRecord = (CallRecord) intent.getSerializableExtra("extra_data");
                    // New calls go to index 0 so the newest record shows at the top without
                    // reloading the whole list.
                    adapter.insert(newRecord, 0);
                } else if ("com.sellelor.uc.action.pbxStateRefresh".equalsIgnoreCase(intent.getAction())) {// PbxInfo状态更新
                    setDialerBtnVisible();
                } else if("com.sellelor.uc.action.updateCallRecord".equalsIgnoreCase(intent.getAction())){
                    executeTask(TASK_TYPE_REFRESH);
                } else if("com.sellelor.uc.action.dateChanged".equalsIgnoreCase(intent.getAction())){
                    // Redraws the visible rows from the current data without querying records
                    // again.
                    adapter.notifyDataSetChanged();
                } else {
                    LogUtil.i(TAG, "registerReceiver->unknown action: %s", intent.getAction());
                }
            }
        };

        BroadcastUtil.registerReceiver(receiver, "com.sellelor.uc.action.newCallRecord");
        BroadcastUtil.registerReceiver(receiver, "com.sellelor.uc.action.pbxStateRefresh");
        BroadcastUtil.registerReceiver(receiver, "com.sellelor.uc.action.updateCallRecord");
        BroadcastUtil.registerReceiver(receiver, "com.sellelor.uc.action.dateChanged");
    }

    @Override
    protected void onStart() {
        LogUtil.d(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onResume() {
        LogUtil.d(TAG, "onResume");
        hiddenBar.setVisibility(View.VISIBLE);
        super.onResume();
    }

    @Override
    protected void onStop() {
        LogUtil.d(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        // Order matters: stop broadcasts, then cancel tasks, then recycle the adapter, so nothing
        // running later uses the released adapter.
        BroadcastUtil.unregisterReceiver(receiver);
        cancelAllTasks();
        if (adapter != null) {
            adapter.recycle();
            adapter = null;
        }
        // help gc
        pullView = null;
        instance = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        LogUtil.d(TAG, "onClick->v.id = %d", vId);
        if (R.id.common_back_btn == vId) {// back btn
            onBackPressed();
        } else if (R.id.common_option_btn == vId) {// dial btn
            startActivity(new Intent(instance, PhoneCallDialActivity.class));
        } else if (R.id.common_search_bar == vId || R.id.common_search_btn == vId) {// search
            // Hiding the bar marks the list as in search mode until onResume restores it.
            hiddenBar.setVisibility(View.GONE);
            IntentUtil.showSearchUI(instance, new SearchFromPhoneCall());
        } 
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (hiddenBar.getVisibility() == View.GONE) {// 编辑的时候没有动作
            return;
        }
        // List positions count the search header; with one header, a tap at position 1 maps to
        // adapter index 0.
        int realClickPos = position - recordListView.getHeaderViewsCount();
        CallRecord clickItem = adapter.getItem(realClickPos);
        LogUtil.i(TAG, "onItemClick->position = %d, realClickPos = %d, clickItem = %s", position, realClickPos, clickItem);

        // The contact lookup for the tapped record runs on the same shared pool as the record
        // tasks.
        new ContacterCallTask(2, true, this, clickItem).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        LogUtil.i(TAG, "onMenuItemClick->position: %d, index: %d", position, index);
        // The delete action is the only swipe menu entry handled; any other index is just logged.
        CallRecord deleteItem = adapter.getItem(position);
        switch (index) {
            case 0:// delete btn
                deleteRecordItem(deleteItem);
                break;
            default:
                LogUtil.w(TAG, "onMenuItemClick->invalid index: %d", index);
                break;
        }

        return false;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        LogUtil.i(TAG, "onPullDownToRefresh->");
        executeTask(TASK_TYPE_REFRESH);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // An empty list yields timestamp 0 as the paging start.
        CallRecord last = adapter.getLastItem();
        long lastItemTimestamp = 0;
        if (last != null) {
            lastItemTimestamp = last.timestamp;
        }
        LogUtil.i(TAG, "onPullUpToRefresh->lastItemTimestamp = %d", lastItemTimestamp);
        // The long is boxed to a Long here, which is the type the HISTORY case checks for in
        // runTask.
        executeTask(TASK_TYPE_HISTORY, lastItemTimestamp);
    }

    /**
     * Opens the per-user record screen with the tapped record passed under "extra_data"; a null
     * item stops here with an error log.
     */
    @Override
    public void onDetailClick(View v, int position) {
        LogUtil.i(TAG, "onDetailClick->position = %d", position);
        CallRecord clickItem = adapter.getItem(position);
        if (clickItem == null) {
            LogUtil.e(TAG, "onDetailClick->invalid item null at pos: %d", position);
            return;
        }
        Intent intent = new Intent(instance, PhoneCallUserRecordActivity.class);
        intent.putExtra("extra_data", clickItem); 
        startActivity(intent);
    }

    private void deleteRecordItem(CallRecord deleteItem) {
        // The row leaves the list at once and the stored record is deleted afterwards in the
        // background; the DELETEITEM result has no handling branch in handleResult.
        adapter.remove(deleteItem);
        executeTask(TASK_TYPE_DELETEITEM, deleteItem);
    }

    /**
     * Each call creates a new task, because an AsyncTask instance can execute only once.
     */
    private void executeTask(int taskType, Object... params) {
        new RecordAsyncTask(taskType).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, params);
    }

    @Override
    public void onBackPressed() {
        // When hosted as a child activity, back is handed to the parent so the host decides what
        // closes.
        if (super.getParent() != null) {
            super.getParent().onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 本Activity需禁止使用滑钱关闭
     */
    @Override
    public boolean isEnableSildingFinishLayout() {
        return false;
    }

    /**
     * 返回true,左滑关闭本Activity
     */
    @Override
    public boolean isLeftOnlySildingFinishLayout() {
        return true;
    }

    // ========================================================= inner class==================================================================

    private class RecordAsyncTask extends AsyncTask {
        /**
         * Fixed at construction; chooses which query runs and how its result is shown.
         */
        private int taskType;

        private RecordAsyncTask(int taskType) {
            this.taskType = taskType;
        }

        @Override
        protected ReturnMessage doInBackground(Object... params) {
            return runTask(params);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the task is already tracked if the
            // activity is destroyed while it runs.
            addTask(this);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object rm) {
            handleResult((ReturnMessage) rm);
        }

        /**
         * Runs on a worker thread and returns a ReturnMessage for every task type; bad input
         * becomes an error message rather than an exception.
         */
        protected ReturnMessage runTask(Object... params) {
            ReturnMessage rm = null;
            switch (taskType) {
                case TASK_TYPE_INIT:
                case TASK_TYPE_REFRESH:// 下拉刷新取最新数据
                    // INIT and REFRESH run the same query for the newest records; they differ only
                    // in how handleResult updates the UI.
                    rm = CallManager.getInstance().getCallRecords(0L, 0, 0, 0);
                    break;
                case TASK_TYPE_HISTORY:// 上拉得到更多，按指定的id(timestamp)值取之前的15个个数据
                    // A missing or non-Long start value produces error code 101 instead of a
                    // query.
                    if (params != null && params.length > 0 && params[0] instanceof Long) {
                        long beginId = (Long) params[0];
                        rm = CallManager.getInstance().getCallRecords(0L, beginId, 1, 15);
                    } else {
                        rm = new ReturnMessage(101);
                    }
                    break;
                case TASK_TYPE_CALLMENU:// 取contacter
                    // Expects an Integer user id in params[0]; any other type fails the cast.
                    int userId = (Integer) params[0];
                    rm = ContacterMgr.getInstance().getContacterCard(userId);
                    break;
                case TASK_TYPE_DELETEITEM:// 删除Item
                    CallRecord deleteItem = (CallRecord) params[0];
                    if (deleteItem == null) {
                        LogUtil.w(TAG, "deleteRecordItem->invalid deleteItem null");
                        rm = new ReturnMessage(101);
                        break;
                    }
                    // The delete is keyed on the record's user id and contact type, not on its
                    // timestamp.
                    rm = AppFactory.getCallRecordDAO().deleteRecord(deleteItem.userId, deleteItem.contactType);
                    break;
                default:
                    LogUtil.i(TAG, "dataload->unknown taskType: %d", taskType);
                    // An unknown task type yields error code -1, which falls to handleResult's
                    // default branch and only resets the pull UI.
                    rm = new ReturnMessage(-1);
                    break;
            }
            return rm;
        }

        protected void handleResult(ReturnMessage rm) {
            // Unregistered first so the task is no longer tracked whichever branch runs below.
            removeTask(this);
            switch (taskType) {
                case TASK_TYPE_INIT:
                    if (rm.isSuccessFul()) {
                        adapter.setDataSet((List<CallRecord>) rm.body);
                    } else {
                        ErrorHandler.handleErrorCode(instance, rm.errorCode, null);
                    }
                    break;
                case TASK_TYPE_REFRESH:
                    if (rm.isSuccessFul()) {
                        adapter.setDataSet((List<CallRecord>) rm.body);
                        // REFRESH success also ends the pull animation with a last-update label
                        // and shows a success toast; INIT does neither.
                        pullView.onRefreshComplete(getString(R.string.pulltorefresh_last_update_time, DateUtil.getPullUpdateTimeStr()));
                        PromptUtil.showToastMessage(getString(R.string.pull_to_refresh_success), instance, false);
                    } else {
                        ErrorHandler.handleErrorCode(instance, rm.errorCode, null);
                    }
                    break;
                case TASK_TYPE_HISTORY:
                    if (rm.isSuccessFul()) {
                        // Older pages are appended after the current rows, keeping the list
                        // ordered newest first.
                        adapter.addAll((List<CallRecord>) rm.body);
                    } else {
                        ErrorHandler.handleErrorCode(instance, rm.errorCode, null);
                    }
                    break;
                case TASK_TYPE_CALLMENU:
                    if (rm.isSuccessFul()) {
                        try {
                            // A NullPointerException while building the menu is caught and
                            // reported as an empty phone number.
                            new UserCallMenu(PhoneCallRecordActivity.this, (Contacter) rm.body).show();
                        } catch (NullPointerException e) {
                            LogUtil.e(TAG, "onDialClick->exception %s", e.getMessage());
                            PromptUtil.showToastMessage(instance.getString(R.string.phone_call_number_empty), false);
                        }
                    } else {
                        PromptUtil.showToastMessage(instance.getString(R.string.phone_call_menu_user_null), true);
                    }
                    break;
                default:
                    break;
            }
            // Runs after every branch, including failures, so the pull indicator never stays
            // spinning; after a REFRESH success it is already complete and the isRefreshing check
            // skips it.
            restorePullUI();
            super.onPostExecute(rm);
        }

        @Override
        protected void onCancelled() {
            // A cancelled task does not reach handleResult, so it unregisters itself and resets
            // the pull UI here.
            removeTask(this);
            restorePullUI();
            super.onCancelled();
        }

        private void restorePullUI() {
            // The null check matters because onDestroy clears pullView, and the cancel callback
            // can arrive on the main thread after that.
            if (pullView != null && pullView.isRefreshing()) {
                pullView.onRefreshComplete();
            }
        }
    }
}
