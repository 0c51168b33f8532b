/*
 * Shows the address-book tab: a list of saved contacts under a header with a search entry,
 * shortcut bars (group chats, my department, organization tree, phone book, broadcast) and an
 * alphabet sidebar. onCreateView builds the views, then initData starts a background DataLoadTask,
 * initListenter wires the clicks, and registReceiver listens for broadcasts. Each load, broadcast,
 * pull-to-refresh or resume ends in refreshList, which rebuilds the adapter from ContacterMgr and
 * queries online status; the results come back through onReceive. Deleting a contact runs
 * DelContacterTask off the UI thread. onDestroyView removes the receiver and the status listener.
 */
package com.sellelor.uc.activity.contact;

import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.external.pulltorefresh.library.PullToRefreshBase;
import com.sellelor.external.pulltorefresh.library.PullToRefreshListView;
import com.sellelor.external.swipe.listview.SwipeMenu;
import com.sellelor.external.swipe.listview.SwipeMenuListView;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.search.SearchFromAddressBook;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.activity.select.SelectFromStartChat;
import com.sellelor.uc.adapter.AddressBookAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.state.UserStatusManager;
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

public class AddressBookFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
								UserStatusManager.OnUserStatusChangeListener, SlipLimitedListViewTouchListener.OnDismissCallback,
								SlipLimitedListViewTouchListener.OnSlipLimitedListener
{
    private final static String TAG = "AddressBookFragment";
    /**
     * Top-right option button; it starts a new multi-person chat and is shown only when the login
     * config allows chat.
     */
    private ImageView startDiscussBtn;
    // 检索栏
    private EditText searchET;
    private LinearLayout searchBar;
    // 多人聊天区
    private RelativeLayout multiChatBar;
    // 我的部门
    private RelativeLayout myDeptBar;
    // 组织架构区
    private RelativeLayout orgTreeBar;
    private LinearLayout subGroupBar;
    // 电话本
    private RelativeLayout telephoneBar;
    // 广播列表
    private RelativeLayout ibroadcastBar;
    private AddressBookAdapter addressBookAdapter;
    private PullToRefreshListView pullToRefreshListView;
    private SwipeMenuListView contacterLV;
    private BroadcastReceiver receiver;
    /**
     * Header part that is hidden while the search UI is open; every bar click and list-item click
     * is ignored while it is GONE.
     */
    private LinearLayout hiddenBar;
    /**
     * Header view whose measured height is used as the top offset of the sidebar.
     */
    private LinearLayout calculateHeight;

    private SideBar sidebar;

    /**
     * Refresh types for DataLoadTask. INIT runs the first-sync logic once at creation, and UPDATE
     * forces a server fetch on pull-to-refresh.
     */
    private final int REFRESH_TYPE_INIT = 0;
    private final int REFRESH_TYPE_UPDATE = 1;
    // 无记录时文字描述
    private View noneView;

    /**
     * User IDs of the current list, rebuilt on each refreshList and passed to UserStatusManager to
     * query online status.
     */
    private int[] statusIds;
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the Fragment framework attaches the returned
        // view itself.
        View contacterfragment = inflater.inflate(R.layout.addressbook_contacter,
                container, false);
        startDiscussBtn = (ImageView) contacterfragment.findViewById(R.id.common_option_btn);
        ((TextView) contacterfragment.findViewById(R.id.common_title_tv)).setText(R.string.home_addressbook_label);

        // The header is inflated without a parent and read by child index: 0 is the search bar, 1
        // the shortcut bars and 2 the sub-group bar, so reordering the layout's children breaks
        // these casts.
        LinearLayout viewHeader = (LinearLayout) inflater.inflate(R.layout.address_book_header, null);
        searchBar = (LinearLayout) viewHeader.getChildAt(0);
        hiddenBar = (LinearLayout) searchBar.findViewById(R.id.hidden_bar);
        calculateHeight = (LinearLayout) searchBar.findViewById(R.id.calculate_view_height);
        searchET = (EditText) searchBar.findViewById(R.id.common_search_btn);
        // TYPE_NULL stops the soft keyboard from opening, so the search field works only as a
        // button that opens the separate search UI.
        searchET.setInputType(InputType.TYPE_NULL);

        LinearLayout barLayer2 = (LinearLayout) viewHeader.getChildAt(1);
        multiChatBar = (RelativeLayout) barLayer2.findViewById(R.id.multi_chat_area);
        myDeptBar = (RelativeLayout) barLayer2.findViewById(R.id.my_dept_area);
        orgTreeBar = (RelativeLayout) barLayer2.findViewById(R.id.org_tree_area);
        telephoneBar = (RelativeLayout) barLayer2.findViewById(R.id.phone_contacter_rl);
        ibroadcastBar = (RelativeLayout) barLayer2.findViewById(R.id.ibroadcast_rl);

        UserInfo userInfo = MyApplication.getInstance().getLoginUser();
        // Both flags stay false when no user or config is loaded, so the phone-book bar keeps its
        // layout default in that case.
        boolean conf = false;
        boolean emailConf = false;

        if (null != userInfo && null != userInfo.config)
        {
            if (userInfo.config.canChat())
            {
                startDiscussBtn.setImageResource(R.drawable.btn_start_chat);
                startDiscussBtn.setVisibility(View.VISIBLE);
            }
            else
            {
                // Without chat permission the multi-chat bar and the divider above it are removed
                // together, so no divider is left hanging.
                multiChatBar.setVisibility(View.GONE);
                barLayer2.findViewById(R.id.line1).setVisibility(View.GONE);
            }

            if (userInfo.config.canBroadcastStation())
            {
                barLayer2.findViewById(R.id.line4).setVisibility(View.VISIBLE);
                ibroadcastBar.setVisibility(View.VISIBLE);
            }

            conf = userInfo.config.canUseConf();
            emailConf = userInfo.config.canInivitEmailParticipant();
        }
        // The phone-book bar needs both conferencing and email-participant invites; one alone does
        // not show it.
        if (conf && emailConf)
        {
            telephoneBar.setVisibility(View.VISIBLE);
        }

        subGroupBar = (LinearLayout) viewHeader.getChildAt(2);
        noneView = contacterfragment.findViewById(R.id.list_none_desc_tv);

        pullToRefreshListView = (PullToRefreshListView) contacterfragment.findViewById(R.id.addressbook_contacter_list_view);
        // Only pull-down from the top is enabled, and it triggers the UPDATE reload in onRefresh.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        contacterLV = (SwipeMenuListView) pullToRefreshListView.getRefreshableView();
        // Header views must be added before the adapter is set in initData; older ListView
        // versions reject addHeaderView after setAdapter.
        contacterLV.addHeaderView(viewHeader);
        sidebar = (SideBar) contacterfragment.findViewById(R.id.common_sidebar);

        TextView tv = (TextView) contacterfragment.findViewById(R.id.common_sidebar_dialog);
        sidebar.setTextView(tv);
        // The sidebar starts hidden, and notifySideBar shows it once the adapter has at least one
        // row.
        sidebar.setVisibility(View.GONE);
        // initData must run before initListenter, because the scroll listener set there is the
        // adapter that initData creates.
        initData();
        initListenter();
        registReceiver();
        return contacterfragment;
    }

    private void initData()
    {
        addressBookAdapter = new AddressBookAdapter(getActivity());
        contacterLV.setAdapter(addressBookAdapter);

        ListViewSwipeMenuCreate swipeCreate = new ListViewSwipeMenuCreate(getActivity());
        contacterLV.setMenuCreator(swipeCreate);
        //刷新名片列表
        new DataLoadTask(REFRESH_TYPE_INIT).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
        // Starts a sync of the device phone-book contacts alongside the address-book load.
        PhoneBookMgr.getInstance().syncPhoneContacterList();
    }

    private void initListenter()
    {
        startDiscussBtn.setOnClickListener(this);  //发起多人临时会话

        //点击搜索按钮
        View.OnClickListener searchButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Both the bar and the EditText share this listener, since a tap may land on
                // either; hiding hiddenBar blocks the other header bars until onResume or a
                // pull-to-refresh makes it visible again.
                switch (v.getId())
                {
                    case R.id.common_search_btn:
                    case R.id.common_search_bar:
                        hiddenBar.setVisibility(View.GONE);
                        IntentUtil.showSearchUI(getActivity(), new SearchFromAddressBook());
                        break;
                }
            }
        };
        searchBar.setOnClickListener(searchButtonListener);
        searchET.setOnClickListener(searchButtonListener);

        contacterLV.setOnItemClickListener(this);
        contacterLV.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener1() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
            {
                // The swipe menu has one action: index 0 deletes the swiped contact. Returning
                // false lets the menu close as usual.
                switch (index)
                {
                    case 0:
                       deleteContacter(position);
                        break;
                }
                return false;
            }
        });
        multiChatBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                LogUtil.d(TAG, "multiChatBar->onClick");
                // While the search UI is open the header is collapsed, so a stray tap here is
                // ignored.
                if (hiddenBar.getVisibility() == View.GONE)
                {
                    return;
                }
                Intent intent = new Intent(getActivity(), DiscussionListActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        myDeptBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                LogUtil.d(TAG, "myDeptBar->onClick");
                if (hiddenBar.getVisibility() == View.GONE)
                {
                    return;
                }
                UserInfo userInfo = MyApplication.getInstance().getLoginUser();
                Intent intent = new Intent(getActivity(), OrganizationActivity.class);
                // Opens the organization screen at the logged-in user's own department, with
                // only_show_mydept limiting it to that branch.
                intent.putExtra("extra_organization_id", userInfo.deptID);
                intent.putExtra("only_show_mydept", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        orgTreeBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                LogUtil.d(TAG, "orgTreeBar->onClick");
                if (hiddenBar.getVisibility() == View.GONE)
                {
                    return;
                }
                Intent intent = new Intent(getActivity(), OrganizationActivity.class);
                intent.putExtra("is_first_page", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The navigation root list is handed over through the application cache rather
                // than the Intent, and it must be pushed before startActivity so the new screen
                // finds it.
                MyApplication.getInstance().pushToCache("extra_navigation_entity",
                        createFirstStage());
                startActivity(intent);
            }
        });
        telephoneBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (hiddenBar.getVisibility() == View.GONE)
                {
                    return;
                }
                Intent intent = new Intent(getActivity(), PhoneBookActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        ibroadcastBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (hiddenBar.getVisibility() == View.GONE)
                {
                    return;
                }
                Intent intent = new Intent(getActivity(), IBroadActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        // The adapter also acts as the scroll listener, so it sees the list's scroll events.
        pullToRefreshListView.setOnScrollListener(addressBookAdapter);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // A pull-to-refresh restores the header, ending any collapsed search state.
                hiddenBar.setVisibility(View.VISIBLE);
                // The last-updated label shows the current date and time in abbreviated form,
                // written into the pull header before the reload starts.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(String.format(getString(R.string.pulltorefresh_last_update_time), label));
                notifySideBar();
                DataLoadTask dataLoadTask = new DataLoadTask(REFRESH_TYPE_UPDATE);
                // A new task is created per pull because an AsyncTask instance can run only once.
                dataLoadTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
            }
        });
        calculateHeight.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw()
            {
                // Runs before every draw so the sidebar's top edge follows the header height after
                // any relayout. Returning true lets the frame draw.
                sidebar.setTop(calculateHeight.getMeasuredHeight());
                return true;
            }
        });

        sidebar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s)
            {
                // A non-empty letter jumps to the first contact in that section; the header count
                // is added because adapter positions leave out the list header. An adapter result
                // of -1 (no such section) leaves the scroll unchanged, and an empty string scrolls
                // back to the header at 0.
                if (s.length() > 0)
                {
                    int position = addressBookAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1)
                    {
                        contacterLV.setSelection(position + contacterLV.getHeaderViewsCount());
                    }
                }
                else
                {
                    contacterLV.setSelection(0);
                }
            }
        });

        // Registers for online-status results so onReceive can update the adapter; refreshList
        // registers again before each query.
        UserStatusManager.getInstance().registerUserStatusChangedListener(this);
    }

    /**
     * Builds the starting breadcrumb for organization browsing: one Department with deptID -1 and
     * the address-book title as its name, standing for the top level above all real departments.
     */
    private List<Department> createFirstStage()
    {
        List<Department> departmentList = new ArrayList<Department>(0);
        Department firstLeave = new Department();
        firstLeave.deptID = -1;
        firstLeave.deptName = getString(R.string.home_addressbook_label);
        departmentList.add(firstLeave);
        return departmentList;
    }

    @Override
    public void onResume()
    {
        // Coming back to the fragment (for example from the search UI) makes the header usable
        // again and reloads the list from ContacterMgr.
        hiddenBar.setVisibility(View.VISIBLE);
        refreshList();

        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Syncs sidebar visibility with the adapter each time the fragment starts, before the
        // onResume refresh.
        notifySideBar();
    }

    private void notifySideBar() {
        // Hides the sidebar when the list is empty, because letter navigation has nothing to jump
        // to.
        sidebar.setVisibility(addressBookAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Only the option button routes here; it opens contact selection with SelectFromStartChat
        // as the mode to start a temporary group chat.
        switch (v.getId()) {
            case R.id.common_option_btn:  //发起临时群聊
                Intent intent = new Intent(getActivity(), SelectContacterActivity.class);
                intent.putExtra("extra_select_from", new SelectFromStartChat());
                getActivity().startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the current contact list from ContacterMgr's memory and never fetches from the server;
     * callers call notifySideBar separately when sidebar visibility may change. Does nothing until
     * initData has created the adapter.
     */
    void refreshList()
    {
        if (null != addressBookAdapter)
        {
            List<Contacter> dataList = ContacterMgr.getInstance().getContacters();
            addressBookAdapter.initData(dataList);
            addressBookAdapter.notifyDataSetChanged();

            //查询默认用户状态
            if (dataList != null)
            {
                // One status ID per contact, in list order. With 3 contacts the query asks for 3
                // user IDs, and the answers arrive later in onReceive.
                statusIds = new int[dataList.size()];
                for (int i = 0; i < statusIds.length; ++i)
                    statusIds[i] = dataList.get(i).userID;
                //设置用户状态变更监听器, 并查询用户状态
                UserStatusManager manager = UserStatusManager.getInstance();
                manager.registerUserStatusChangedListener(this);
                manager.queryUserStatus(statusIds);
            }

            // With no rows, the sub-group bar is hidden and the empty-list description is shown in
            // its place.
            if (addressBookAdapter.getCount() <= 0)
            {
                subGroupBar.setVisibility(View.GONE);
                noneView.setVisibility(View.VISIBLE);
            }
            else
            {
                subGroupBar.setVisibility(View.VISIBLE);
                noneView.setVisibility(View.GONE);
            }
        }
    }

    //在线状态响应
    @Override
    public void onReceive(boolean isGet, List<UserStatusManager.UserStatus> userStatusList) {
        if (null != addressBookAdapter) {
            if (userStatusList != null) {
                LogUtil.i(TAG, "user status receive " + userStatusList.size());
                for (UserStatusManager.UserStatus item : userStatusList) {
                    // Statuses go into the adapter's map keyed by user ID, so a repeated ID keeps
                    // the last status received. One notifyDataSetChanged after the loop redraws
                    // the rows once for the whole batch.
                    addressBookAdapter.getUserStatus().put(item.userID, item.status);
                }
                addressBookAdapter.notifyDataSetChanged();
            }
        }
    }

    //移除监听器
    @Override
    public void onDestroyView() {
        // Undoes what registReceiver and initListenter registered, so broadcasts and status
        // results no longer reach a destroyed view.
        super.onDestroyView();
        LogUtil.i(TAG, "onDestroyView");
        if (null != receiver)
            BroadcastUtil.unregisterReceiver(receiver);
        UserStatusManager.getInstance().unRegisterUserStatusChangedListener(this);
    }

    @Override
    public void onSlipLimited(AdapterView<?> parent, View view, int position, long id, boolean isSlipLimited)
    {

    }

    @Override
    public void onDismiss(int position)
    {
        LogUtil.e(TAG, "position=%d", position);
        // The dismissed position counts the list header, so it is shifted back to an adapter index
        // before the lookup.
        deleteContacter(position - contacterLV.getHeaderViewsCount());
    }

    @Override
    public void onDismiss(ListView listView, int[] position)
    {
        
    }

    /**
     * Looks up the contact at an adapter index and, if present, deletes it by user ID in the
     * background. A missing item does nothing.
     */
    void deleteContacter(int position)
    {
        Contacter contacter = addressBookAdapter.getItem(position);
        if (null != contacter) {
            DelContacterTask delContacterTask = new DelContacterTask();
            delContacterTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, contacter.userID);
        }
    }

    /**
     * Deletes one contact on the server by user ID while a progress dialog is shown, then
     * refreshes the list or shows an error prompt based on the result code.
     */
    class DelContacterTask extends AsyncTask<Integer, Void, Integer>
    {
        Dialog progressDialog;

        @Override
        protected Integer doInBackground(Integer... params)
        {
            // 无返回消息时的结果码
            int resultCode = 171;
            if (params == null || params.length < 1)
            {
                // 101 is returned when no user ID was passed, without calling the manager, and
                // falls to the default prompt in onPostExecute.
                return 101;
            }
            int userId = params[0];
            LogUtil.d(TAG, "doInBackground->userId=%s", userId);
            ReturnMessage returnMsg = ContacterMgr.getInstance().requestDelContacter(userId);
            if (null != returnMsg)
            {
                resultCode = returnMsg.errorCode;
            }
            return resultCode;
        }

        @Override
        protected void onPreExecute()
        {
            // The dialog opens on the UI thread before the background request starts, and
            // onPostExecute closes it.
            progressDialog = PromptUtil.showProgressMessage(getActivity().getString(R.string.common_relation_removing_msg),
                    getActivity(), null);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer resultCode)
        {
            LogUtil.d(TAG, "onPostExecute->resultCode = %d", resultCode);
            if (null != progressDialog && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
            progressDialog = null;
            // The dialog is closed first, so it does not linger even when the fragment has lost
            // its activity; everything after needs the activity.
            if (getActivity() == null)
            {
                LogUtil.w(TAG, "onPostExecute -> Activity has been destroyed!");
                return;
            }
            // 0 means success and reloads the list from memory; 170 shows the network-error
            // prompt; every other code, including 101 and 171, shows the timeout prompt.
            switch (resultCode)
            {
                case 0:
                {
                    refreshList();
                    notifySideBar();
                    PromptUtil.showProgressResult(getActivity(), getActivity().getString(R.string.common_relation_removed_msg),
                            0, null);
                    break;
                }
                case 170:
                {
                    PromptUtil.showProgressResult(getActivity(), getActivity().getString(R.string.common_network_error_msg), 170, null);
                    break;
                }
                default:
                {
                    PromptUtil.showProgressResult(getActivity(), getActivity().getString(R.string.login_network_timeout_msg), -1, null);
                    break;
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        LogUtil.d(TAG, "onItemClick->view.id = %d, position = %d, id = %d",view.getId(), position, id);
        // Item taps are ignored while the search UI has the header collapsed.
        if (hiddenBar.getVisibility() == View.GONE)
        {
            return;
        }
        Intent intent = new Intent(getActivity(), ContacterCardActivity.class);
        // The contact is looked up by the row id rather than by position, because position also
        // counts the header row.
        Contacter contacter = addressBookAdapter.getItem((int) id);
        if (contacter == null)
        {
            LogUtil.e(TAG, "onItemClick->contacter not found at position %d", id);
            return;
        }
        // The card screen gets the contact's ID and card version.
        intent.putExtra("extra_contacter_id", contacter.userID);
        intent.putExtra("extra_cardversion", contacter.cardVersion);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void registReceiver()
    {
        // A new-contacter broadcast refreshes the list and the sidebar, since the list may go from
        // empty to non-empty; a card update only changes row content, so just the list is
        // refreshed.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i)
            {
                LogUtil.i(TAG, "onReceive->receive broadcast, action = %s", i.getAction());
                if ("com.sellelor.uc.action.newContacter".equals(i.getAction()))
                {
                    refreshList();
                    notifySideBar();
                }
                else if ("com.sellelor.uc.action.cardUpdate".equals(i.getAction()))
                {
                    refreshList();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.newContacter");
        // The filter lists only the new-contacter action; the card-update branch relies on the
        // second registration below, which ties the same receiver to card updates under the
        // contacter URI prefix.
        BroadcastUtil.registerReceiver(receiver, filter);

        BroadcastUtil
                .registerCardUpdateReceiver(getActivity(), receiver, "gnet://com.sellelor.uc/contacter/");
    }

    /**
     * Loads contacts in the background and pushes progress to the UI. INIT performs the one-time
     * first sync tracked in ContacterMgr; UPDATE always refetches from the server. The result is
     * an error code, with 0 meaning success.
     */
    class DataLoadTask extends AsyncTask<Void, Integer, Integer>
    {
        int refreshType;
        public DataLoadTask(int refreshType)
        {
            this.refreshType = refreshType;
        }

        /**
         * Progress markers sent through publishProgress; onProgressUpdate refreshes the list for
         * syncing and synced.
         */
        final int progressSyncing = 1;
        final int progressSynced = 2;
        final int progressDone = 3;

        @Override
        protected Integer doInBackground(Void... params)
        {
            int errorCode = 0;
            switch (refreshType)
            {
                case REFRESH_TYPE_INIT:
                {
                    // 同步所有通讯录
                    if (ContacterMgr.getInstance().getContacterFirstSyncState() == 2)
                    // 已完成同步
                    {
                        LogUtil.i(TAG, "dataload->init->contacters has updated");
                        if (ContacterMgr.getInstance().getContacters().isEmpty())
                        {
                            ContacterMgr.getInstance().getAllContactersFromLocal();
                        }

                    }
                    else
                    {
                        // Publishes syncing first so the UI shows whatever is already in memory
                        // while the server fetch runs.
                        publishProgress(progressSyncing);
                        LogUtil.d(TAG, "getContacterFirstSyncState() ----> %s", ContacterMgr.getInstance().getContacterFirstSyncState());
                        // Only state 0 starts a sync. Setting it to 1 first means another INIT
                        // task that sees 1 fetches nothing; on failure it goes back to 0 so a
                        // later INIT retries.
                        if (ContacterMgr.getInstance().getContacterFirstSyncState() == 0) // 未开始同步
                        {
                            ContacterMgr.getInstance().setContacterFirstSyncState(1);
                            LogUtil.d(TAG, "dataload->init->sync contacters from server ...");
                            ReturnMessage returnMessage = ContacterMgr.getInstance().getContactersFromServer();
                            if (returnMessage.isSuccessFul())
                            {
                                ContacterMgr.getInstance().setContacterFirstSyncState(2);
                                publishProgress(progressSynced);
                            }
                            else
                            {
                                ContacterMgr.getInstance().setContacterFirstSyncState(0);
                                errorCode = returnMessage.errorCode;
                            }
                        }
                    }
                }
                break;
                case REFRESH_TYPE_UPDATE:
                default:
                {
                    // Pull-to-refresh ignores the first-sync state and always asks the server. On
                    // success the list is refreshed through progress, because onPostExecute's
                    // UPDATE branch does not call refreshList.
                    ReturnMessage returnMessage = ContacterMgr.getInstance().getContactersFromServer();
                    if (returnMessage.isSuccessFul())
                    {
                        publishProgress(progressSynced);
                    }
                    else
                    {
                        errorCode = returnMessage.errorCode;
                    }
                }
                break;
            }
            // In both paths, once the contacts step finishes, the logged-in user's info is also
            // requested, whatever the contacts result.
            int appUserId = MyApplication.getInstance().getAppUserId();
            AppFactory.getUserMgr().getUserInfo(appUserId);
		    return errorCode;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            int updateType = values[0];
            LogUtil.d(TAG, "onProgressUpdate->updateType = %d", updateType);

            // Both syncing and synced reload the list and sidebar on the UI thread; progressDone
            // triggers nothing here.
            switch (updateType)
            {
                case progressSyncing:
                case progressSynced:
                {
                    refreshList();
                    notifySideBar();
                }
            }
        }

        @Override
        protected void onPostExecute(Integer errorCode) {
            super.onPostExecute(errorCode);
            // Checks for a live activity and adapter first, since the task can finish after the
            // fragment is detached.
            if (getActivity() != null && addressBookAdapter != null)
            {
                LogUtil.d(TAG, "onPostExecute->errorCode = %d", errorCode);

                switch (refreshType)
                {
                    case REFRESH_TYPE_INIT:
                    {
                        // INIT always refreshes at the end, even on error, so locally loaded or
                        // partly synced data is shown.
                        refreshList();
                        notifySideBar();
                        break;
                    }
                    case REFRESH_TYPE_UPDATE:
                    {
                        // The pull header is closed before the result toast; 0 shows success, 170
                        // a network error and any other code the timeout message.
                        pullToRefreshComplete();

                        switch (errorCode)
                        {
                            case 0:
                            {
                                PromptUtil.showToastMessage(getString(R.string.pull_to_refresh_success),
                                        getActivity(),
                                        false);
                                notifySideBar();
                                break;
                            }
                            case 170:
                            {
                                PromptUtil.showToastMessage(getActivity().getString(R.string.common_network_error_msg), getActivity(), false);
                                break;
                            }
                            default:
                            {
                                PromptUtil.showToastMessage(getActivity().getString(R.string.login_network_timeout_msg), getActivity(), false);
                                break;
                            }
                        }
                        break;
                    }
                }
            }
            else
            {
                LogUtil.w(TAG, "onPostExecute -> Activity has been destroyed!");
            }
        }
    }

    private void pullToRefreshComplete()
    {
        // The refresh header is closed 100 ms later through the view's message queue rather than
        // in this call.
        pullToRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                pullToRefreshListView.onRefreshComplete();
            }
        }, 100);
    }
}
