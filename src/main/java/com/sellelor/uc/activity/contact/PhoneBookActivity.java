/*
 * Shows the device's phone contacts in a pull-to-refresh list indexed by first letter, and in
 * select mode lets the user pick contacts into the shared SelectedDataStore and hand them to the
 * SelectFromWhere passed in the intent. onCreate binds views and reads extras first; only after
 * both contacts permissions are granted does initData load the cached list, start a fresh load and
 * register the update broadcast. GetPhoneContacterTask runs on the common thread pool, and its
 * result drives refreshUI or showNoData and then, depending on the sync type, an upload prompt or
 * a server-side check. The persisted "delete_phone_contacter" preference and the
 * isDeletePhoneContacter field are always written together, so after a server deletion the cached
 * list, the automatic load and the no-data toast stay off until a sync or a successful load clears
 * the flag.
 */
package com.sellelor.uc.activity.contact;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.external.pulltorefresh.library.PullToRefreshBase;
import com.sellelor.external.pulltorefresh.library.PullToRefreshListView;
import com.sellelor.external.swipe.listview.SwipeMenuListView;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.chat.OnMenuClickListener;
import com.sellelor.uc.activity.contact.task.PhoneContacterUploadTask;
import com.sellelor.uc.activity.search.SearchFromPhoneBook;
import com.sellelor.uc.activity.select.SelectFromWhere;
import com.sellelor.uc.activity.select.SelectedDataStore;
import com.sellelor.uc.activity.select.SelectedListActivity;
import com.sellelor.uc.adapter.PhoneContacterAdapter;
import com.sellelor.uc.base.common.PreferenceMgr;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.UCPermission;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.biz.contact.PhoneBookMgr;
import com.sellelor.uc.biz.contact.PhoneContacter;
import com.sellelor.uc.rest.contacter.UCContacterClient;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录-手机联系人界面
 */

public class PhoneBookActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    /**
     * Log tag passed to every LogUtil call in this activity.
     */
    private static String TAG = PhoneBookActivity.class.getSimpleName();
    /**
     * Request code for the search screen; onActivityResult acts only on this code.
     */
    private static final int REQUEST_FOR_SEARCH = 1;

    private Context mContext;
    private ImageView backBtn;
    private TextView titleTv;
    private LinearLayout searchBar;// 搜索条
    private LinearLayout hiddenBar;// 隐藏区域
    private PullToRefreshListView phoneListView;// 手机联系人列表
    /**
     * The search bar is added to this list as a header, so adapter indexes and list rows differ by
     * getHeaderViewsCount().
     */
    private SwipeMenuListView contacterLV;// 列表实际执行View
    private PhoneContacterAdapter adapter;// 列表适配器
    private SideBar sideBar;// 字母滚动条
    private TextView sideBarTv;// 滚动条显示首字母
    private View empty;
    private Button syncBtn;
    private EditText searchET;// 搜索框
    private View more;// 更多
    /**
     * Mirrors the persisted preference; set true after the server deletion succeeds and reset to
     * false by a successful non-empty load or by a sync request.
     */
    private boolean isDeletePhoneContacter;// 是否删除同步联系人

    /**
     * Follow-up chosen after a load: TYPE_NONE only shows the list, TYPE_SYNC_PC then asks whether
     * to upload, and TYPE_CHECK_PC asks the server whether it holds contacts and uploads if it
     * does.
     */
    private final int TYPE_NONE = -1;
    private final int TYPE_SYNC_PC = 0;
    private final int TYPE_CHECK_PC = 1;

    private boolean isSelectMode;// 选择模式
    private SelectFromWhere paramFrom;
    /**
     * Passed to every SelectedDataStore count call; it is only read from the intent in select mode
     * and stays null otherwise.
     */
    private int[] selDefaultContactIDs;// 默认已选择联系人Id
    /**
     * Read only in select mode, defaulting to 0; Integer.MAX_VALUE hides the "/limit" suffix in
     * the count label.
     */
    private int memberLimitCount;// 最多允许选择数量
    /**
     * Read from "extra_flag"; when true the contacts are loaded even after a deletion and the user
     * is then asked whether to upload them.
     */
    private boolean syncContacter;// 同步联系人
    private BroadcastReceiver receiver;

    /**
     * Root layout that hosts the selection animation in addMember.
     */
    private ViewGroup parent;// 动画容器
    private DisplayMetrics metric;// 屏幕边界尺寸
    /**
     * Height of the area above the visible window frame, measured lazily on the first animated
     * add; 0 means not yet measured.
     */
    int windowTop;
    private View selected_rl;// 选择区域布局容器
    private TextView selectedCountTV;// 已选人#/#人
    private TextView confirmTV;// 确认

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addressbook_phone_contacter_layout);

        findViews();
        // RxPermissions emits one boolean that is true only when both permissions are granted, so
        // data loading and the receiver are skipped entirely on denial and adapter and receiver
        // stay null.
        new RxPermissions(this).request(
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean granted) throws Exception {
                if(granted) {
                    initData();
                    registerBroadcast();
                } else {
                    UCPermission.showDeniedToast(4);
                }
            }
        });
    }

    /**
     * Reads launch extras and binds views; it runs before the permission result so the layout is
     * complete even when loading never starts.
     */
    private void findViews() {
        mContext = PhoneBookActivity.this;
        isSelectMode = getIntent().getBooleanExtra("is_edit_mode", false); // 是否是选择模式
        syncContacter = getIntent().getBooleanExtra("extra_flag", false);
        if (isSelectMode) {
            // In select mode this extra must be present, since getDefaultSelectUserIds is called
            // on it directly.
            paramFrom = (SelectFromWhere) getIntent().getSerializableExtra("extra_select_from");
            selDefaultContactIDs = paramFrom.getDefaultSelectUserIds();
            memberLimitCount = getIntent().getIntExtra("extra_member_count_limit", 0);
        }
        isDeletePhoneContacter = PreferenceMgr.getUserInstance().getBooleanConfigValue("delete_phone_contacter");

        parent = (ViewGroup) findViewById(R.id.main_layout);
        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        titleTv = (TextView) findViewById(R.id.common_title_tv);
        phoneListView = (PullToRefreshListView) findViewById(R.id.phone_contacter_listview);
        contacterLV = (SwipeMenuListView) phoneListView.getRefreshableView();
        sideBar = (SideBar) findViewById(R.id.common_sidebar);
        sideBarTv = (TextView) findViewById(R.id.common_sidebar_dialog);
        // Inflated without a parent because it is attached to the list as a header further down.
        searchBar = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.common_search_bar, null);
        hiddenBar = (LinearLayout) searchBar.findViewById(R.id.hidden_bar);
        searchET = (EditText) searchBar.findViewById(R.id.common_search_btn);
        // TYPE_NULL keeps the soft keyboard from opening; a tap on the field opens the search
        // screen instead, wired in initData.
        searchET.setInputType(EditorInfo.TYPE_NULL);
        backBtn.setVisibility(View.VISIBLE);
        titleTv.setText(getString(R.string.contact_telephone_contacts));
        contacterLV.addHeaderView(searchBar);// 添加搜索条
        more = findViewById(R.id.common_more_btn);
        more.setVisibility(View.VISIBLE);
        more.setOnClickListener(this);
        empty = findViewById(R.id.empty);
        syncBtn = (Button) findViewById(R.id.phone_contacter_sync);
        syncBtn.setOnClickListener(this);

        selected_rl = findViewById(R.id.selected_area_ly);// 已选择布局容器
        // The selection bar with the count and confirm button exists only in select mode.
        selected_rl.setVisibility(isSelectMode ? View.VISIBLE : View.GONE);
        selectedCountTV = (TextView) selected_rl.findViewById(R.id.selected_contact_btn);
        confirmTV = (TextView) selected_rl.findViewById(R.id.confirm_btn);
        confirmTV.setOnClickListener(this);
        // The inner row opens SelectedListActivity to edit the current selection.
        selected_rl.findViewById(R.id.selected_rl).setOnClickListener(this);
    }

    /**
     * Builds the adapter, shows cached data at once, wires search, side-bar and pull-to-refresh
     * listeners, then starts a fresh load.
     */
    private void initData() {
        adapter = new PhoneContacterAdapter(mContext, isSelectMode);// 选择状态
        contacterLV.setAdapter(adapter);
        contacterLV.setOnItemClickListener(this);
        backBtn.setOnClickListener(this);
        // After a deletion the cache is ignored and null is passed, which makes refreshUI show the
        // empty view.
        List<PhoneContacter> phoneList =
                isDeletePhoneContacter ? null : PhoneBookMgr.getInstance().getCachePhoneList();
        refreshUI(phoneList);
        // One handler serves both the header bar and the edit text; both ids open the search
        // screen for a result.
        View.OnClickListener onClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int resId = v.getId();
                if (resId == R.id.common_search_btn || resId == R.id.common_search_bar)
                {
                    // Hidden while the search screen is open; onResume makes it visible again.
                    hiddenBar.setVisibility(View.GONE);
                    IntentUtil.showSearchUIForResult(PhoneBookActivity.this, new SearchFromPhoneBook(isSelectMode),
                            REQUEST_FOR_SEARCH);
                }
            }

        };

        searchBar.setOnClickListener(onClick);
        searchET.setOnClickListener(onClick);
        sideBar.setTextView(sideBarTv);
        sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {/* 传递要检索的首字母 */

                // 该字母首次出现的位置
                if (s.length() > 0) {
                    // Returns the first adapter index whose contact starts with that letter, or -1
                    // if none does; adding the header count turns it into a list row, so index 5
                    // with one header selects row 6.
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        contacterLV.setSelection(position + contacterLV.getHeaderViewsCount());
                    }
                } else {
                    // An empty letter scrolls back to the top, header included.
                    contacterLV.setSelection(0);
                }
            }
        });

        // 刷新手机联系人
        phoneListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-to-refresh loads with forceRefresh false and no progress dialog, unlike
                // getPhoneContacter.
                new GetPhoneContacterTask(new OnTaskFinishListener<ReturnMessage>() {

                    @Override
                    public void onFinish(ReturnMessage message) {
                        // Stopped first so the spinner ends on every branch, success or failure.
                        phoneListView.onRefreshComplete();
                        // Runs on the adapter's previous contents; refreshUI or showNoData below
                        // then set the side bar for the new result.
                        notifySideBar();
                        if (message.isSuccessFul()) {
                            List<PhoneContacter> list = (List<PhoneContacter>) message.body;
                            if (list == null || list.isEmpty()) {
                                showNoData();
                            } else {
                                refreshUI(list);
                                PromptUtil.showToastMessage(mContext.getString(R.string.pull_to_refresh_success),
                                        mContext, false);
                            }
                        } else {
                            // Error code -3 and every other failure both end in the empty state.
                            if(message.errorCode == -3)
                                showNoData();
                            else
                                showNoData();
                        }
                    }
                }, false).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
            }
        });
        // 获取手机联系人列表
        PhoneBookMgr.getInstance().setSyncFlag(1);
        // Skipped after a server deletion unless the launch asked for a sync; forceRefresh is true
        // on API 18 and above.
        if (syncContacter || !isDeletePhoneContacter) {
            getPhoneContacter(DeviceUtil.getSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR2, syncContacter
                    ? TYPE_SYNC_PC
                    : TYPE_NONE);
        }

        // Sets the initial count label; with false the text is written directly instead of by an
        // animation.
        updateSelectedCount(false);
        // Screen height from these metrics is the end point of the selection animation.
        metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
    }

    /**
     * 获取手机联系人
     * 
     * @param forceRefresh 是否同步
     * @param syncType 同步方式
     */
    private void getPhoneContacter(boolean forceRefresh, final int syncType) {
        // The dialog stays up for a successful non-empty TYPE_CHECK_PC load, where
        // checkPCHasContacter takes it over and dismisses it after its server query; every other
        // path dismisses it here.
        final Dialog progressDialog = PromptUtil.showProgressMessage(getString(R.string.common_loading_label), this,
                null);
        new GetPhoneContacterTask(new OnTaskFinishListener<ReturnMessage>() {

            @Override
            public void onFinish(ReturnMessage message) {
                if (progressDialog != null && progressDialog.isShowing() && syncType != TYPE_CHECK_PC) {
                    progressDialog.dismiss();
                }
                if (message.isSuccessFul()) {
                    List<PhoneContacter> list = (List<PhoneContacter>) message.body;
                    if (list == null || list.isEmpty()) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        showNoData();
                    } else {
                        // The assignment inside the call updates the field and the preference
                        // together, so both record that contacts are present again.
                        PreferenceMgr.getUserInstance().setBooleanConfigValue("delete_phone_contacter",
                                isDeletePhoneContacter = false);
                        refreshUI(list);
                        // The follow-up uses adapter.getData(), so refreshUI must run first to put
                        // the new list into the adapter.
                        if(syncType == TYPE_SYNC_PC)
                            showSyncDialog();
                        else if(syncType == TYPE_CHECK_PC)
                            checkPCHasContacter(progressDialog);
                    }
                } else {
                    if(message.errorCode == -3) {
                        if(progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        showNoData();
                    } else {
                        if(progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        showNoData();
                    }
                }
            }
        }, forceRefresh).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    // 检查PC端是否有手机联系人信息
    private void checkPCHasContacter(final Dialog progressDialog) {
        // Queries the server on the common pool; onPostExecute runs on the UI thread, where the
        // dialog is dismissed and any upload is started.
        new AsyncTask<Void, Void, ReturnMessage>() {

            @Override
            protected ReturnMessage doInBackground(Void... params) {
                return queryPhoneContacter(params);
            }

            @Override
            protected void onPostExecute(ReturnMessage ret) {
                handleQueryResult(ret);
            }

            protected ReturnMessage queryPhoneContacter(Void... params) {
                return UCContacterClient.getInstance().queryPhoneContacter();
            }

            protected void handleQueryResult(ReturnMessage ret) {
                // Dismisses the dialog handed over by getPhoneContacter on both success and
                // failure.
                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if(ret.isSuccessFul()) {
                    // Only a Boolean body of true starts the upload; false or any other body type
                    // ends silently with no toast.
                    if(ret.body != null && ret.body instanceof Boolean) {
                        Boolean flag = (Boolean) ret.body;
                        if(flag == true) {// 有手机联系人同步信息
                            // Uploads the list currently held by the adapter, reporting the
                            // outcome with a toast.
                            new PhoneContacterUploadTask(PhoneBookActivity.this, new OnTaskFinishListener<ReturnMessage>() {
                                @Override
                                public void onFinish(ReturnMessage result) {
                                    if(result.isSuccessFul())
                                        PromptUtil.showToastMessage(getString(R.string.uc_phone_sync_success), false);
                                    else
                                        PromptUtil.showToastMessage(getString(R.string.uc_phone_sync_failure), false);
                                }
                            }, true).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, adapter.getData());
                        }
                    }
                } else {
                    PromptUtil.showToastMessage(getString(R.string.uc_phone_sync_failure), false);
                }
            }
        }.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    // 显示无备份联系人信息
    private void showNoData() {
        // The toast is suppressed after a deletion, where an empty list is expected; the empty
        // view is shown in both cases.
        if (!isDeletePhoneContacter) {
            PromptUtil.showToastMessage(mContext.getString(R.string.contact_phone_no_valid_data), true);
        }
        empty.setVisibility(View.VISIBLE);
        phoneListView.setVisibility(View.GONE);
        sideBar.setVisibility(View.GONE);
    }

    /**
     * Asks whether to upload the just-loaded contacts; allowing uploads adapter.getData(),
     * declining only closes the dialog.
     */
    private void showSyncDialog() {
        PromptUtil.showCustomAlertMessage(getString(R.string.uc_phone_sync_dialog_title), getString(R.string.uc_phone_sync_dialog_msg), getString(R.string.uc_phone_sync_dialog_allow),
                getString(R.string.uc_phone_sync_dialog_not_allow), R.color.soft_blue, R.color.soft_blue, this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        new PhoneContacterUploadTask(PhoneBookActivity.this, new OnTaskFinishListener<ReturnMessage>() {
                            @Override
                            public void onFinish(ReturnMessage result) {
                                if(result.isSuccessFul())
                                    PromptUtil.showToastMessage(getString(R.string.uc_phone_sync_success), false);
                                else
                                    PromptUtil.showToastMessage(getString(R.string.uc_phone_sync_failure), false);
                            }
                        }, true).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, adapter.getData());
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, true);
    }

    /**
     * The receiver re-reads the PhoneBookMgr cache whenever the phone data update action arrives;
     * it is registered only after permission is granted and unregistered in onDestroy.
     */
    private void registerBroadcast() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                LogUtil.i(TAG, "receive broadcast action: " + action);
                // The action is compared ignoring case; any other action is only logged.
                if ("com.sellelor.uc.action.phonedata_updated".equalsIgnoreCase(action)) {
                    List<PhoneContacter> phones = PhoneBookMgr.getInstance().getCachePhoneList();
                    refreshUI(phones);
                } else {
                    LogUtil.i(TAG, "registerReceiver->unknown action: %s", action);
                }
            }
        };
        BroadcastUtil.registerReceiver(receiver, "com.sellelor.uc.action.phonedata_updated");
    }

    /**
     * Null or empty input hides the list and side bar without touching the adapter, so its
     * previous data remains and is reused when the list becomes visible again.
     */
    private void refreshUI(List<PhoneContacter> list) {
        if (list == null || list.isEmpty()) {
            phoneListView.setVisibility(View.GONE);
            sideBar.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        } else {
            phoneListView.setVisibility(View.VISIBLE);
            adapter.setData(list);
            empty.setVisibility(View.GONE);
            sideBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示滚动条
     */
    private void notifySideBar() {
        // Hides the side bar when the adapter holds no rows, whether or not the list itself is
        // visible.
        sideBar.setVisibility(adapter.getCount() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with data is handled; the search screen returns the chosen contact in
        // "extra_data".
        if (data != null && resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_FOR_SEARCH:
                    // 选择状态
                    PhoneContacter newData = (PhoneContacter) data.getSerializableExtra("extra_data");
                    // A null view means no source view exists, so the selection is added without
                    // animation.
                    setSelected(null, newData);
                    break;
                default:
                    break;
            }
        } else {
            LogUtil.w(TAG, "invalid resultCode or empty data from activity result");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the bar hidden when the search screen was opened.
        if (hiddenBar != null) {
            hiddenBar.setVisibility(View.VISIBLE);
        }
        // The adapter stays null until permission is granted; notifying it refreshes selection
        // marks changed elsewhere, such as in SelectedListActivity.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // 获取点击的位置的手机联系人实体
        PhoneContacter phoneTemp = (PhoneContacter) adapter.getItem(position - contacterLV.getHeaderViewsCount());
        // 选择状态
        if (!isSelectMode) {
            Intent intent = new Intent(mContext, PhoneBookDetailActivity.class);
            intent.putExtra("extra_phone_details", phoneTemp);
            // SINGLE_TOP reuses a detail screen already at the top instead of stacking another.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else {
            setSelected(view, phoneTemp);
        }
    }

    /**
     * Toggles a contact in the selected list; a contact with neither a mobile number nor an email
     * is refused with a toast.
     */
    private void setSelected(View view, PhoneContacter phoneTemp) {
        if ((null != phoneTemp.getMobileList() && !phoneTemp.getMobileList().isEmpty())
                || !TextUtils.isEmpty(phoneTemp.getEmail())) {
            List<PhoneContacter> oldData = SelectedDataStore.getIntance().getDefaultPhoneContacters();
            List<PhoneContacter> selectedList = SelectedDataStore.getIntance().getPhoneContacters();
            // Contacts selected by default cannot be deselected or added again here.
            if (oldData != null && oldData.contains(phoneTemp))
                return;
            // indexOf relies on PhoneContacter equality; a match is removed, otherwise the contact
            // goes through the limit check.
            int index = selectedList.indexOf(phoneTemp);
            if (index > -1) {
                selectedList.remove(index);
                updateSelectedCount(false);
            } else {
                // The portrait image is the animation start point; without a view the contact is
                // added without animation.
                checkShowLimitDialog(null != view ? view.findViewById(R.id.common_portrait_iv) : null, phoneTemp);
                // Passing true updates only the enabled states, leaving the label text to the
                // animation or to addMember.
                updateSelectedCount(true);
            }

            adapter.notifyDataSetChanged();
        } else {
            PromptUtil.showToastMessage(getString(R.string.uc_phone_contacter_no_number), false);
        }
    }

    private void checkShowLimitDialog(View view, final PhoneContacter contacter) {
        // When the selected count already reaches the limit the contact is not added; with a limit
        // of 10 and 10 selected, the dialog appears instead.
        if (SelectedDataStore.getSelectedContacterCount(selDefaultContactIDs) >= memberLimitCount) {
            PromptUtil.showCustomAlertMessage(null, String.format(
                    getString(R.string.uc_contact_member_limit_count_msg), memberLimitCount),
                    getString(R.string.call_iknow_text), null, this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, null, false);
        } else {
            addMember(view, contacter);
        }
    }

    /**
     * 添加成员
     * 
     * @param view 动画起点控件
     * @param contacter 手机联系人信息
     */
    private void addMember(View view, PhoneContacter contacter) {
        // Adds the contact and, when a source view exists, animates it toward the count label.
        if (view != null) {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            // The frame top is read once and cached, then subtracted so the animation's y is
            // measured below that area.
            if (windowTop == 0) {
                Rect frame = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                windowTop = frame.top;
            }
            // Added before the animation so its label text includes the new contact, for example
            // "4/10".
            SelectedDataStore.getIntance().getPhoneContacters().add(contacter);
            PromptUtil.showSelectedContacterAnim(parent, view, selectedCountTV,
                    SelectedDataStore.getSelectedContacterCount(selDefaultContactIDs) + getMemberLimitCountDesc(),
                    contacter, location[0], location[1] - windowTop, metric.heightPixels - view.getHeight());
            updateSelectedCount(true);
        } else {
            // Without a view the label is updated directly by passing false.
            SelectedDataStore.getIntance().getPhoneContacters().add(contacter);
            updateSelectedCount(false);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 更新已选择成员数量
     * 
     * @param animation 是否动画更新
     */
    protected void updateSelectedCount(boolean animation) {
        // Confirm and the selection row are enabled only when the count exceeds the pre-selected
        // count or a tag parameter is set; with animation true the label text is left to the
        // animation.
        final int selectCount = SelectedDataStore.getSelectedContacterCount(selDefaultContactIDs);
        if (selectCount > SelectedDataStore.getOldSelectedContacterCount(selDefaultContactIDs)
                || !TextUtils.isEmpty(SelectedDataStore.getIntance().getTagJsonParam())) {
            selectedCountTV.setEnabled(true);
            confirmTV.setEnabled(true);
            selected_rl.setEnabled(true);
        } else {
            selectedCountTV.setEnabled(false);
            confirmTV.setEnabled(false);
            selected_rl.setEnabled(false);
        }
        if (!animation)
            selectedCountTV.setText(selectCount + getMemberLimitCountDesc());
    }

    /**
     * 获取成员限制描述
     * 
     * @return
     */
    private String getMemberLimitCountDesc() {
        // With a limit of 50 this yields "/50", giving labels such as "3/50"; Integer.MAX_VALUE
        // yields no suffix.
        return memberLimitCount < Integer.MAX_VALUE ? "/" + memberLimitCount : "";
    }

    @Override
    public void onClick(View view) {
        int resId = view.getId();
        if (resId == R.id.common_back_btn) {
            onBackPressed();
        } else if (resId == R.id.common_more_btn) {// 更多
            List<Integer> items = new ArrayList<Integer>();
            items.add(R.string.uc_sync_title);// 同步按钮邀请
            items.add(R.string.uc_delete_phone_mobile_title);// 删除同步联系人
            items.add(R.string.msg_cancel_menu_title);
            // Menu entries are string resource ids, and the listener compares its position
            // argument against those ids; the cancel entry only dismisses the menu.
            PromptUtil.showMsgMenu(null, items, null, this, new OnMenuClickListener() {
                @Override
                public void onClick(Dialog menuDialog, int position) {
                    if (position == R.string.uc_sync_title) {
                        syncPhoneContacter();
                    } else if (position == R.string.uc_delete_phone_mobile_title) {
                        deletePC();
                    } else if (position == R.string.msg_cancel_menu_title) {
                    }
                    menuDialog.dismiss();
                }
            }, false);
        } else if (resId == R.id.phone_contacter_sync) {// 同步按钮
            syncPhoneContacter();
        } else if(resId == R.id.selected_rl) {// 跳转编辑已选联系人界面
            Intent intent = new Intent(this, SelectedListActivity.class);
            intent.putExtra("extra_select_from", paramFrom);
            intent.putExtra("extra_member_count_limit", memberLimitCount);
            intent.putExtra("extra_userid_list", selDefaultContactIDs);
            startActivity(intent);
            overridePendingTransition(R.anim.push_bottom_in, 0);
        } else if (resId == R.id.confirm_btn) {// 确定
            // New selections exclude pre-selected contacts and default tag members; for example 40
            // selected, 5 old and 2 tag members give 33, which is above 30 and asks for
            // confirmation first.
            int oldCount = SelectedDataStore.getOldSelectedContacterCount(selDefaultContactIDs, false);
            int newCount = SelectedDataStore.getSelectedContacterCount(selDefaultContactIDs) - oldCount;
            if(SelectedDataStore.getIntance().getDefaultTagMembers() != null)
                newCount -= SelectedDataStore.getIntance().getDefaultTagMembers().size();
            if (newCount > 30) {// 提示
                PromptUtil.showCustomAlertMessage(getString(R.string.common_prompt_dialog_title),
                        String.format(getString(R.string.uc_contact_confirm_member_count_msg), newCount),
                        getString(R.string.common_confirm_btn_title), getString(R.string.common_cancel_btn_title),
                        PhoneBookActivity.this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {// 确定操作
                                // Phone contacts from the store are appended to the checked data,
                                // and completeFromOrg runs only if there is data, a tag parameter
                                // or a phone contact.
                                ArrayList<Object> realData = SelectedDataStore.getIntance().getCheckedRealData();
                                if ((!VerifyUtil.isNullOrEmpty(realData)
                                        || (!TextUtils.isEmpty(SelectedDataStore.getIntance().getTagJsonParam()))
                                        || (!SelectedDataStore.getIntance().getPhoneContacters().isEmpty()))) {
                                    if (!SelectedDataStore.getIntance().getPhoneContacters().isEmpty())
                                        realData.addAll(SelectedDataStore.getIntance().getPhoneContacters());
                                    paramFrom.completeFromOrg(PhoneBookActivity.this, realData);
                                }

                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {// 取消
                                dialog.dismiss();
                            }
                        }, true);
            } else {// 跳转（构建）
                // Same hand-off without confirmation when 30 or fewer are new.
                ArrayList<Object> realData = SelectedDataStore.getIntance().getCheckedRealData();
                if ((!VerifyUtil.isNullOrEmpty(realData) || (!TextUtils.isEmpty(SelectedDataStore.getIntance().getTagJsonParam())) || (!SelectedDataStore.getIntance().getPhoneContacters().isEmpty()))) {
                    if (!SelectedDataStore.getIntance().getPhoneContacters().isEmpty())
                        realData.addAll(SelectedDataStore.getIntance().getPhoneContacters());
                    paramFrom.completeFromOrg(PhoneBookActivity.this, realData);
                }
            }
        }
    }

    /**
     * Asks before deleting; the first button, labeled with the cancel text, only closes, and the
     * second, red button runs the deletion.
     */
    private void deletePC() {
        PromptUtil.showCustomAlertMessage(null, getString(R.string.uc_phone_delete_pc_phone),
                getString(R.string.uc_phone_delete_cancle),
                getString(R.string.uc_phone_delete_ok), R.color.soft_blue, R.color.red, this,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Calls the server deletion on the common pool and handles the result on
                        // the UI thread.
                        new AsyncTask<Void, Void, ReturnMessage>() {

                            @Override
                            protected ReturnMessage doInBackground(Void... params) {
                                return deletePhoneContacter(params);
                            }

                            @Override
                            protected void onPostExecute(ReturnMessage ret) {
                                handleDeleteResult(ret);
                            }

                            protected ReturnMessage deletePhoneContacter(Void... params) {
                                return UCContacterClient.getInstance().deletePhoneContacter();
                            }

                            protected void handleDeleteResult(ReturnMessage ret) {
                                if(ret.isSuccessFul()) {
                                    PromptUtil.showToastMessage(getString(R.string.meeting_record_delete_succes), false);
                                    // On success the flag is set in both places, the PhoneBookMgr
                                    // cache is cleared and the empty view is shown.
                                    PreferenceMgr.getUserInstance().setBooleanConfigValue("delete_phone_contacter", isDeletePhoneContacter = true);
                                    PhoneBookMgr.getInstance().clearCache();
                                    refreshUI(null);
                                } else {
                                    PromptUtil.showToastMessage(getString(R.string.meeting_record_delete_failure), false);
                                }
                            }
                        }.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
                    }
                }, true);
    }

    /**
     * Clears the deleted flag first so the load is not treated as deleted, then loads with
     * TYPE_CHECK_PC to ask the server before uploading.
     */
    private void syncPhoneContacter() {
        PreferenceMgr.getUserInstance().setBooleanConfigValue("delete_phone_contacter",
                isDeletePhoneContacter = false);
        getPhoneContacter(false, TYPE_CHECK_PC);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is null when permission was denied, since registerBroadcast never ran.
        if(receiver != null)
            BroadcastUtil.unregisterReceiver(receiver);
    }
}
