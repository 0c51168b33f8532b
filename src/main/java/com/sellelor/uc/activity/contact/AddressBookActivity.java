/*
 * Shows the logged-in user's contact list, with header entry bars (discussions, my department, org
 * tree, phone book, broadcast), an alphabet sidebar for jumping, pull-to-refresh and
 * swipe-to-delete. onCreate builds the views, binds the adapter, starts a DataLoadTask, wires
 * listeners and registers a broadcast receiver. DataLoadTask syncs contacts through ContacterMgr
 * off the UI thread, then calls refreshContacters on the UI thread. refreshContacters reloads the
 * adapter and asks UserStatusManager for statuses, which return through onReceive into the
 * adapter's status map. The visibility of hiddenBar is a shared gate: opening search hides it,
 * onResume or a pull refresh shows it again, and header and row clicks are ignored while it is
 * GONE.
 */
package com.sellelor.uc.activity.contact;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.external.pulltorefresh.library.PullToRefreshBase;
import com.sellelor.external.pulltorefresh.library.PullToRefreshBase.Mode;
import com.sellelor.external.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.sellelor.external.pulltorefresh.library.PullToRefreshListView;
import com.sellelor.external.swipe.listview.SwipeMenu;
import com.sellelor.external.swipe.listview.SwipeMenuListView;
import com.sellelor.external.swipe.listview.SwipeMenuListView.OnMenuItemClickListener1;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.search.SearchFromAddressBook;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.activity.select.SelectFromStartChat;
import com.sellelor.uc.adapter.AddressBookAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.state.UserStatusManager;
import com.sellelor.uc.base.state.UserStatusManager.OnUserStatusChangeListener;
import com.sellelor.uc.base.state.UserStatusManager.UserStatus;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.ListViewSwipeMenuCreate;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.widget.SlipLimitedListViewTouchListener;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterMgr;
import com.sellelor.uc.biz.contact.Department;
import com.sellelor.uc.biz.contact.PhoneBookMgr;
import com.sellelor.uc.biz.settings.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * <strong>Description : 通讯录界面</strong>
 */
public class AddressBookActivity extends BaseActivity implements OnClickListener, OnItemClickListener,
    OnUserStatusChangeListener, SlipLimitedListViewTouchListener.OnDismissCallback, SlipLimitedListViewTouchListener.OnSlipLimitedListener
{
    private final static String TAG = AddressBookActivity.class.getSimpleName();
    
    /* 初始化刷新界面的类型 */
    private final int REFRESH_TYPE_INIT = 0;
    
    /* 更新刷新界面的类型 */
    private final int REFRESH_TYPE_UPDATE = 1;
    
    /**
     * Always this activity once onCreate runs; onDestroy sets it to null, and both async tasks
     * check for null in onPostExecute to tell that the activity is gone.
     */
    private Context instance;
    
    private EditText searchET;
    
    /**
     * hiddenBar doubles as the click gate for the header bars and list rows; calculateHeight is
     * only measured to place the sidebar.
     */
    private LinearLayout searchBar, subGroupBar, hiddenBar, calculateHeight;
    private RelativeLayout multiChatBar, myDeptBar, orgTreeBar, ibroadcastBar, telephoneBar;
    private View noneView;
    private ImageView startDiscussBtn;
    
    private PullToRefreshListView pullToRefreshListView;
    private SwipeMenuListView contacterLV;
    /**
     * Set once a load has been started, so the login-success broadcast triggers a load only when
     * onCreate did not already start one.
     */
    private boolean hasInit;
    
    private AddressBookAdapter addressBookAdapter;
    
    private SideBar sidebar;
    
    /**
     * User IDs of the contacts currently shown, rebuilt on every refresh and passed to the status
     * query.
     */
    private int[] statusIds;
    
    private BroadcastReceiver receiver;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addressbook_contacter);
        
        this.instance = this;
        // Order matters: initView creates contacterLV, the sidebar and the header before initData
        // sets the adapter, and initListenter needs that adapter for the scroll listener and the
        // sidebar lookups.
        initView();
        initData();
        initListenter();
        registReceiver();
    }
    
    /**
     *
     * <p>
     * <strong>Introduce : 初始化View</strong>
     * </p>
     *
     */
    private void initView() {
        startDiscussBtn = (ImageView) this.findViewById(R.id.common_option_btn);
        TextView titleTV = (TextView) this.findViewById(R.id.common_title_tv);
        titleTV.setText(R.string.home_addressbook_label);
        View leftBtn = this.findViewById(R.id.common_back_btn);
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(this);
        
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.addressbook_contacter_list_view);
        // Only pulling down from the top of the list triggers a refresh.
        pullToRefreshListView.setMode(Mode.PULL_FROM_START);
        contacterLV = (SwipeMenuListView) pullToRefreshListView.getRefreshableView();
        
        // The header's children are read by index: 0 is the search bar, 1 the bar with the entry
        // rows, 2 the sub-group bar, so reordering the layout breaks these casts.
        LinearLayout headerView = (LinearLayout) getLayoutInflater().inflate(R.layout.address_book_header, null);
        searchBar = (LinearLayout) headerView.getChildAt(0);
        hiddenBar = (LinearLayout) searchBar.findViewById(R.id.hidden_bar);
        calculateHeight = (LinearLayout) searchBar.findViewById(R.id.calculate_view_height);
        searchET = (EditText) searchBar.findViewById(R.id.common_search_btn);
        // With TYPE_NULL no keyboard opens; the field only acts as a button that launches the
        // search screen.
        searchET.setInputType(InputType.TYPE_NULL);
        
        LinearLayout baseBar = (LinearLayout) headerView.getChildAt(1);
        multiChatBar = (RelativeLayout) baseBar.findViewById(R.id.multi_chat_area);
        myDeptBar = (RelativeLayout) baseBar.findViewById(R.id.my_dept_area);
        orgTreeBar = (RelativeLayout) baseBar.findViewById(R.id.org_tree_area);
        telephoneBar = (RelativeLayout) baseBar.findViewById(R.id.phone_contacter_rl);
        ibroadcastBar = (RelativeLayout) baseBar.findViewById(R.id.ibroadcast_rl);
        // Both start false, so the phone book bar stays hidden when there is no user or no config.
        boolean canUseConf = false, canInivitEmailParticipant = false;
        UserInfo user = MyApplication.getInstance().getLoginUser();
        if (user != null && user.config != null) {
            if (user.config.canChat()) {
                startDiscussBtn.setImageResource(R.drawable.btn_start_chat);
                startDiscussBtn.setVisibility(View.VISIBLE);
            } else {
                // Without chat rights, the discussion entry and its divider line1 are hidden.
                multiChatBar.setVisibility(View.GONE);
                baseBar.findViewById(R.id.line1).setVisibility(View.GONE);
            }
            if (user.config.canBroadcastStation()) {
                baseBar.findViewById(R.id.line4).setVisibility(View.VISIBLE);
                ibroadcastBar.setVisibility(View.VISIBLE);
            }
            
            canUseConf = user.config.canUseConf();
            canInivitEmailParticipant = user.config.canInivitEmailParticipant();
        }
        // The phone book bar needs both conference rights and permission to invite email
        // participants.
        if (canUseConf && canInivitEmailParticipant) {
            telephoneBar.setVisibility(View.VISIBLE);
        }
        subGroupBar = (LinearLayout) headerView.getChildAt(2);
        noneView = this.findViewById(R.id.list_none_desc_tv);
        // The header is added here, before initData sets the adapter; older Android versions
        // require addHeaderView to come before setAdapter.
        contacterLV.addHeaderView(headerView);
        
        sidebar = (SideBar) this.findViewById(R.id.common_sidebar);
        TextView dialogView = (TextView) this.findViewById(R.id.common_sidebar_dialog);
        sidebar.setTextView(dialogView);
        // The sidebar starts hidden; notifySideBar shows it once the adapter has rows.
        sidebar.setVisibility(View.GONE);
    }
    
    /**
     *
     * <p>
     * <strong>Introduce : 初始化数据</strong>
     * </p>
     *
     */
    private void initData() {
        addressBookAdapter = new AddressBookAdapter(this);
        contacterLV.setAdapter(addressBookAdapter);
        
        ListViewSwipeMenuCreate listViewSwipeMenuCreate = new ListViewSwipeMenuCreate(instance);
        contacterLV.setMenuCreator(listViewSwipeMenuCreate);
        
        // 初始化刷新页面数据
        if (MyApplication.getInstance().isLogin()) {
            this.hasInit = true;
            new DataLoadTask(REFRESH_TYPE_INIT).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
        }
        PhoneBookMgr.getInstance().syncPhoneContacterList();
    }
    
    /**
     *
     * <p>
     * <strong>Introduce : 初始化监听器</strong>
     * </p>
     *
     */
    private void initListenter() {
        startDiscussBtn.setOnClickListener(this);
        
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int vId = v.getId();
                if (vId == R.id.common_search_btn || vId == R.id.common_search_bar) {
                    // Hiding hiddenBar marks that search is open. Every entry bar and row click
                    // returns early until onResume or a pull refresh sets it VISIBLE again.
                    hiddenBar.setVisibility(View.GONE);
                    IntentUtil.showSearchUI(instance, new SearchFromAddressBook());
                }
            }
        };
        
        searchBar.setOnClickListener(listener);
        searchET.setOnClickListener(listener);
        contacterLV.setOnItemClickListener(this);
        contacterLV.setOnMenuItemClickListener(new OnMenuItemClickListener1()
        {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Only swipe menu item 0 is handled, and it deletes the contact at the given
                // position.
                if (index == 0) {
                    deleteContacter(position);
                }
                return false;
            }
        });
        multiChatBar.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                LogUtil.d(TAG, "multiChatBar->onClick");
                if (hiddenBar.getVisibility() == View.GONE) {
                    return;
                }
                
                Intent intent = new Intent(instance, DiscussionListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        
        myDeptBar.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                LogUtil.d(TAG, "myDeptBar->onClick");
                if (hiddenBar.getVisibility() == View.GONE) {
                    return;
                }
                UserInfo user = MyApplication.getInstance().getLoginUser();
                if (user != null) {
                    Intent intent = new Intent(instance, OrganizationActivity.class);
                    // The department screen opens at the user's own department, limited to that
                    // department.
                    intent.putExtra("extra_organization_id", user.deptID);
                    intent.putExtra("only_show_mydept", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                } else {
                    LogUtil.w(TAG, "user is null");
                }
            }
        });
        
        orgTreeBar.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                LogUtil.d(TAG, "orgTreeBar->onClick");
                if (hiddenBar.getVisibility() == View.GONE) {
                    return;
                }
                
                UserInfo user = MyApplication.getInstance().getLoginUser();
                if (user != null) {
                    Intent intent = new Intent(instance, OrganizationActivity.class);
                    intent.putExtra("is_first_page", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // The root navigation entry is cached before startActivity, so it is in place
                    // when the organization screen starts.
                    MyApplication.getInstance().pushToCache("extra_navigation_entity",
                        createFirstStage());
                    startActivity(intent);
                } else {
                    LogUtil.w(TAG, "user is null");
                }
            }
        });
        
        telephoneBar.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v) {
                if (hiddenBar.getVisibility() == View.GONE) {
                    return;
                }
                
                Intent intent = new Intent(instance, PhoneBookActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        
        ibroadcastBar.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if (hiddenBar.getVisibility() == View.GONE) {
                    return;
                }
                
                Intent intent = new Intent(instance, IBroadActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        
        // The adapter also serves as the list's scroll listener.
        pullToRefreshListView.setOnScrollListener(addressBookAdapter);
        pullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull refresh also reopens the click gate.
                hiddenBar.setVisibility(View.VISIBLE);
                // Formats the current time as an abbreviated date and time for the pull header's
                // last-updated text.
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                    String.format(getString(R.string.pulltorefresh_last_update_time), label));
                // This uses the current row count; the list is reloaded only when DataLoadTask
                // publishes progress.
                notifySideBar();
                new DataLoadTask(REFRESH_TYPE_UPDATE).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
            }
        });
        
        calculateHeight.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener()
        {
            
            @Override
            public boolean onPreDraw() {
                // Runs before every draw, keeping the sidebar's top at the search area's measured
                // height; returning true lets the draw go ahead.
                sidebar.setTop(calculateHeight.getMeasuredHeight());
                return true;
            }
        });
        
        sidebar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener()
        {
            @Override
            public void onTouchingLetterChanged(String s) {
                // An empty letter jumps to the top. Otherwise the adapter index of the section's
                // first row is offset by the header count, so with one header and a section
                // starting at 5, row 6 is selected; -1 means no such section and nothing moves.
                if (s.length() > 0) {
                    int position = addressBookAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        contacterLV.setSelection(position + contacterLV.getHeaderViewsCount());
                    }
                } else {
                    contacterLV.setSelection(0);
                }
            }
        });
        // The status listener is registered here and again in refreshContacters before each query;
        // onDestroy unregisters it once.
        UserStatusManager.getInstance().registerUserStatusChangedListener(this);
    }
    
    /**
     *
     * <p>
     * <strong>Introduce : 创建组织机构的第一层</strong>
     * </p>
     *
     */
    private List<Department> createFirstStage() {
        // A one-item path whose root department has ID -1 and uses the address book title as its
        // name.
        List<Department> list = new ArrayList<Department>(0);
        Department dept = new Department();
        dept.deptID = -1;
        dept.deptName = getString(R.string.home_addressbook_label);
        list.add(dept);
        return list;
    }
    
    @Override
    protected void onResume() {
        // Returning from another screen, including search, reopens the click gate and reloads
        // contacts from ContacterMgr's current list.
        hiddenBar.setVisibility(View.VISIBLE);
        refreshContacters();// 分组联系人等信息刷新一下
        
        super.onResume();
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        
        notifySideBar();
    }
    
    private void notifySideBar() {
        // The sidebar is shown only when the adapter has at least one row.
        sidebar.setVisibility(addressBookAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
    }
    
    /**
     * <p>
     * <strong>Introduce : 刷新通讯录列表</strong>
     * </p>
     */
    void refreshContacters() {
        // Does nothing before initData creates the adapter or when no user is logged in.
        if (addressBookAdapter != null && MyApplication.getInstance().getLoginUser() != null) {
            // 重新刷新分组
            List<Contacter> contacters = ContacterMgr.getInstance().getContacters();
            addressBookAdapter.initData(contacters);
            addressBookAdapter.notifyDataSetChanged();
            
            // Collects each contact's userID in list order, e.g. contacts with IDs 7 and 9 give
            // [7, 9], then queries their statuses; the answer arrives in onReceive.
            if (contacters != null) {
                statusIds = new int[contacters.size()];
                for (int i = 0; i < statusIds.length; i++) {
                    statusIds[i] = contacters.get(i).userID;
                }
                UserStatusManager.getInstance().registerUserStatusChangedListener(this);
                UserStatusManager.getInstance().queryUserStatus(statusIds);
            }
            // An empty list shows the "none" text in place of the sub-group bar.
            if (addressBookAdapter.getCount() <= 0) {
                subGroupBar.setVisibility(View.GONE);
                noneView.setVisibility(View.VISIBLE);
            } else {
                subGroupBar.setVisibility(View.VISIBLE);
                noneView.setVisibility(View.GONE);
            }
        }
    }
    
    @Override
    public void onReceive(boolean result, List<UserStatus> list) {
        if (addressBookAdapter != null && list != null) {
            LogUtil.i(TAG, "user status receive " + list.size());
            for (UserStatus userStatus : list) {
                addressBookAdapter.getUserStatus().put(userStatus.userID, userStatus.status);
            }
            addressBookAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public boolean isEnableSildingFinishLayout() {
        // Turns off the base class's sliding-finish layout for this screen.
        return false;
    }
    
    @Override
    public boolean isSetStatusBarTranslucent() {
        // Keeps the status bar opaque on this screen.
        return false;
    }
    
    @Override
    public void onDismiss(ListView listView, int[] reverseSortedPositions) {
    }
    
    @Override
    public void onDismiss(int position) {
        LogUtil.e(TAG, "position=%d", position);
        // The dismiss callback gives a list position that counts header views, so the header count
        // is subtracted to get the adapter index.
        deleteContacter(position - contacterLV.getHeaderViewsCount());
    }
    
    /**
     * <p>
     * <strong>Introduce : 删除联系人</strong>
     * </p>
     */
    void deleteContacter(int position) {
        // When the adapter has no item at that index, nothing is sent.
        Contacter contacter = addressBookAdapter.getItem(position);
        if (contacter != null) {
            // The contact's userID is the task's only parameter.
            new DelContacterTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, contacter.userID);
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.d(TAG, "onItemClick->view.id = %d, position = %d, id = %d", view.getId(), position, id);
        if (hiddenBar.getVisibility() == View.GONE) {
            return;
        }
        
        Intent intent = new Intent(instance, ContacterCardActivity.class);
        // The contact is looked up by the row id, not the raw position, which also counts header
        // views; when nothing is found, the click is logged and ignored.
        Contacter contacter = addressBookAdapter.getItem((int) id);
        if (contacter == null) {
            LogUtil.e(TAG, "onItemClick->contacter not found at position %d", id);
            return;
        }
        intent.putExtra("extra_contacter_id", contacter.userID);
        intent.putExtra("extra_cardversion", contacter.cardVersion);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
    
    @Override
    public void onSlipLimited(AdapterView<?> adapterView, View view, int position, long id, boolean hasLocked) {
    }
    
    @Override
    public void onBackPressed() {
        LogUtil.d(TAG, "onBackPressed");
        // When hosted inside a parent activity, back presses go to the parent so the whole
        // container handles them.
        Activity parent = getParent();
        if (parent != null) {
            parent.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
    
    private void registReceiver() {
        receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.i(TAG, "onReceive->receive broadcast, action = %s", intent.getAction());
                // A new contact reloads the list and updates the sidebar; a card update only
                // reloads; login success starts an update load, but only if no load has started
                // yet.
                if ("com.sellelor.uc.action.newContacter".equals(intent.getAction())) {
                    refreshContacters();
                    notifySideBar();
                } else if ("com.sellelor.uc.action.cardUpdate".equals(intent.getAction())) {
                    refreshContacters();
                } else if ("com.sellelor.uc.action.sdk.login.success".equals(intent.getAction()) && !hasInit) {
                    hasInit = true;
                    new DataLoadTask(REFRESH_TYPE_UPDATE).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.newContacter");
        filter.addAction("com.sellelor.uc.action.sdk.login.success");
        BroadcastUtil.registerReceiver(receiver, filter);
        // Card updates are registered through a separate helper, keyed by the contacter URI
        // prefix.
        BroadcastUtil.registerCardUpdateReceiver(instance, receiver, "gnet://com.sellelor.uc/contacter/");
    }
    
    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        if (receiver != null) {
            BroadcastUtil.unregisterReceiver(receiver);
        }
        // Clearing instance tells tasks still running that the activity is gone.
        contacterLV = null;
        instance = null;
        UserStatusManager.getInstance().unRegisterUserStatusChangedListener(this);
        super.onDestroy();
    }
    
    /**
     * <p>
     * <strong>Introduce : 刷新完成</strong>
     * </p>
     *
     */
    private void pullToRefreshComplete() {
        // onRefreshComplete is delayed by 100 ms, so the pull header resets after the toast and
        // list work of this frame.
        pullToRefreshListView.postDelayed(new Runnable()
        {
            @Override
            public void run() {
                pullToRefreshListView.onRefreshComplete();
            }
        }, 100);
    }
    
    /**
     * <p>
     * <strong>Introduce : 页面数据加载</strong>
     * </p>
     */
    class DataLoadTask extends AsyncTask<Void, Integer, Integer> {
        /**
         * Either REFRESH_TYPE_INIT or REFRESH_TYPE_UPDATE; chooses both the sync path and the
         * result handling.
         */
        int refreshType;
        
        /**
         * Progress codes published to onProgressUpdate; progressFinished is never published here.
         */
        final int progressStart = 1;
        final int progressSynced = 2;
        final int progressFinished = 3;
        
        public DataLoadTask(int refreshType) {
            this.refreshType = refreshType;
        }
        
        @Override
        protected Integer doInBackground(Void... params) {
            // 0 means success; a failed server sync replaces it with the result's error code.
            int errorCode = 0;
            if (refreshType == REFRESH_TYPE_INIT) {
                // sync state 2: contacters already synchronized
                if (ContacterMgr.getInstance().getContacterFirstSyncState() == 2) {
                    // Contacts are already synced: the local store is read only if the in-memory
                    // list is empty, and no progress is published because onPostExecute refreshes
                    // anyway.
                    LogUtil.i(TAG, "dataload->init->contacters has updated");
                    if (ContacterMgr.getInstance().getContacters().isEmpty()) {
                        ContacterMgr.getInstance().getAllContactersFromLocal();
                    }
                }
                // 同步联系人
                else {
                    // 回调一次初始化时一些数据显示
                    publishProgress(progressStart);
                    
                    LogUtil.d(TAG, "getContacterFirstSyncState() ----> %s",
                        ContacterMgr.getInstance().getContacterFirstSyncState());
                    // sync state 0: not synchronized, 1: synchronizing
                    if (ContacterMgr.getInstance().getContacterFirstSyncState() == 0) {
                        // State 1 is set before the request, so another load that finds state 1
                        // skips the server call. On failure the state goes back to 0 so a later
                        // load retries.
                        ContacterMgr.getInstance().setContacterFirstSyncState(1);
                        
                        LogUtil.d(TAG, "dataload->init->sync contacters from server ...");
                        ReturnMessage result = ContacterMgr.getInstance().getContactersFromServer();
                        
                        if (result.isSuccessFul()) {
                            ContacterMgr.getInstance().setContacterFirstSyncState(2);
                            publishProgress(progressSynced);
                        } else {
                            ContacterMgr.getInstance().setContacterFirstSyncState(0);
                            errorCode = result.errorCode;
                        }
                    }
                }
            }
            // 重新刷新
            else {
                // A pull refresh always asks the server, whatever the first-sync state.
                ReturnMessage result = ContacterMgr.getInstance().getContactersFromServer();
                if (result.isSuccessFul()) {
                    publishProgress(progressSynced);
                } else {
                    errorCode = result.errorCode;
                }
            }
            
            int userId = MyApplication.getInstance().getAppUserId();
            // The user's own info is reloaded after every load; its result is not used here.
            AppFactory.getUserMgr().getUserInfo(userId);
            return errorCode;
        }
        
        @Override
        protected void onProgressUpdate(Integer... updateType) {
            super.onProgressUpdate(updateType);
            int progressStatus = updateType[0];
            LogUtil.d(TAG, "onProgressUpdate->updateType = %d", progressStatus);
            // Both the start and the synced steps redraw the list from ContacterMgr's current
            // contacts.
            if (progressStatus == progressStart || progressStatus == progressSynced) {
                refreshContacters();
                notifySideBar();
            }
        }
        
        @Override
        protected void onPostExecute(Integer errorCode) {
            super.onPostExecute(errorCode);
            // The activity finished while the task ran, so no views are touched.
            if (instance == null || addressBookAdapter == null) {
                LogUtil.w(TAG, "onPostExecute -> Activity has been destroyed!");
                return;
            }
            LogUtil.d(TAG, "onPostExecute->errorCode = %d", errorCode);
            switch (refreshType) {
                // 初始化页面数据
                case REFRESH_TYPE_INIT: {
                    // An initial load always refreshes the list, whatever the error code, and
                    // shows no toast.
                    refreshContacters();
                    notifySideBar();
                }
                    break;
                // 刷新页面数据
                case REFRESH_TYPE_UPDATE: {
                    // Only update loads collapse the pull header and report the result: 0 shows
                    // success, 170 the network error text, and any other code the timeout text.
                    pullToRefreshComplete();
                    
                    switch (errorCode) {
                        case 0:
                            PromptUtil.showToastMessage(getString(R.string.pull_to_refresh_success), instance, false);
                            notifySideBar();
                            break;
                        case 170:
                            PromptUtil.showToastMessage(instance.getString(R.string.common_network_error_msg),
                                instance, false);
                            break;
                        default:
                            PromptUtil.showToastMessage(instance.getString(R.string.login_network_timeout_msg),
                                instance, false);
                            break;
                    }
                }
                    break;
            }
        }
        
    }
    
    class DelContacterTask extends AsyncTask<Integer, Void, Integer> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute.
         */
        Dialog progressDialog;
        
        @Override
        protected Integer doInBackground(Integer... params) {
            // 0 is success. 101 is used when no userID was passed, and 171 when the delete request
            // returned null.
            int resultCode;
            if (params == null || params.length < 1) {
                resultCode = 101;
            } else {
                int userId = params[0];
                LogUtil.d(TAG, "doInBackground->userId=%s", userId);
                ReturnMessage result = ContacterMgr.getInstance().requestDelContacter(userId);
                if (result != null) {
                    resultCode = result.errorCode;
                } else {
                    resultCode = 171;
                }
            }
            return resultCode;
        }
        
        @Override
        protected void onPostExecute(Integer resultCode) {
            LogUtil.d(TAG, "onPostExecute->resultCode = %d", resultCode);
            // The dialog is closed before the destroyed check, so it never stays up.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
            if (instance == null) {
                LogUtil.w(TAG, "onPostExecute -> Activity has been destroyed!");
                return;
            }
            
            // Only a successful delete reloads the list; failures just show the message for the
            // code.
            switch (resultCode) {
                case 0:
                    refreshContacters();
                    notifySideBar();
                    PromptUtil.showProgressResult(instance, instance.getString(R.string.common_relation_removed_msg),
                        0, null);
                    break;
                
                case 170:
                    PromptUtil.showProgressResult(instance, instance.getString(R.string.common_network_error_msg),
                        170, null);
                    break;
                
                default:
                    PromptUtil.showProgressResult(instance, instance.getString(R.string.login_network_timeout_msg), -1,
                        null);
                    break;
            }
            
        }
        
        @Override
        protected void onPreExecute() {
            // Shows a blocking "removing" prompt on the UI thread before the request starts.
            progressDialog =
                PromptUtil.showProgressMessage(instance.getString(R.string.common_relation_removing_msg), instance,
                    null);
            super.onPreExecute();
        }
    }
    
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // The option button opens contact selection for starting a chat; the back button goes
        // through onBackPressed, so it is forwarded to any parent.
        if (vId == R.id.common_option_btn) {
            Intent intent = new Intent(instance, SelectContacterActivity.class);
            intent.putExtra("extra_select_from", new SelectFromStartChat());
            instance.startActivity(intent);
        } else if (vId == R.id.common_back_btn) {
            onBackPressed();
        }
    }
}
