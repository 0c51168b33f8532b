/*
 * Shows the user's discussion list under a search header and divider, with a letter side bar,
 * pull-to-refresh and a swipe menu for removing entries. onCreate builds the views in findView and
 * then calls initData, which registers a broadcast receiver, wires the refresh and swipe-menu
 * listeners and starts a DiscussionTask of type 3 on a pooled thread. Task type 3 loads the list
 * from DiscussionMgr and may run the first server sync; pull-to-refresh runs type 4. Both task
 * types and the initial load coordinate through DiscussionMgr's first-sync state: 0 means not
 * synced, 1 means syncing and 2 means done. onDestroy unregisters the receiver and nulls the
 * adapter, and the asynchronous callbacks check for that null before touching the views.
 */
package com.sellelor.uc.activity.contact;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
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
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.chat.task.GroupDisplayScopeTask;
import com.sellelor.uc.activity.search.SearchFromDiscussion;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.activity.select.SelectFromStartChat;
import com.sellelor.uc.adapter.DiscussionListAdapter;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.ListViewSwipeMenuCreate;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.widget.SlipLimitedListViewTouchListener;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.Discussion;
import com.sellelor.uc.biz.contact.DiscussionMgr;
import com.sellelor.uc.biz.msgmgr.ChatSessionHelper;
import com.sellelor.uc.biz.msgmgr.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DiscussionListActivity extends BaseActivity implements OnClickListener, OnItemClickListener, SlipLimitedListViewTouchListener.OnSlipLimitedListener
{
    private static final String TAG = DiscussionListActivity.class.getSimpleName();
    Context context;

    /**
     * Divider row added as the second fixed list header, right after the search bar.
     */
    private LinearLayout headerDividerBar;

    /**
     * Letter index bar; it is only made visible once the list has entries.
     */
    GroupSideBar sideBar;

    TextView sideBarDialog;

    LinearLayout searchBar;

    EditText searchEdit;

    ImageView clearButton;

    /**
     * Last non-blank search text, or null when the field is empty or holds only whitespace.
     */
    String searchKeyword;

    /**
     * View inside the search bar whose measured height decides where the side bar's top sits.
     */
    LinearLayout calculateHeight;

    /**
     * Backs the list; nulled in onDestroy so late callbacks can tell that the activity is gone.
     */
    DiscussionListAdapter adapter;

    ImageView backButton;
    TextView titleView ;
    /**
     * 完成按钮,用于发起群组聊天
     */
    Button completeButton;

    private PullToRefreshListView mPullToRefreshListView;

    private SwipeMenuListView mDiscussionLV;

    /**
     * Header shown when loading gives no discussions; it is added as a non-selectable header view.
     */
    private RelativeLayout mNonListView;

    /**
     * Header shown when a keyword search finds nothing; searchDiscussion adds and removes it.
     */
    private RelativeLayout mSearchNoneListView;

    /**
     * Part of the search bar that is hidden while the separate search screen is open and shown
     * again in onResume.
     */
    private LinearLayout mHiddenBar;

    /**
     * Handles group-update and contact-card-update broadcasts; registered in initData and
     * unregistered in onDestroy.
     */
    BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addressbook_discussion);
        context = this;
        // findView must run first, because initData uses the list, adapter and side bar that it
        // creates.
        findView();
        initData();
    }

    /**
     * Inflates the headers, adapter and side bar and wires their listeners. The search bar and
     * divider are added as the list's first two headers, and later code relies on that count of
     * two.
     */
    private void findView()
    {
        backButton = (ImageView) findViewById(R.id.common_back_btn);
        titleView = (TextView) findViewById(R.id.common_title_tv);
        completeButton= (Button) findViewById(R.id.common_complete_btn);
        titleView.setText(R.string.multi_chat);        
        backButton.setVisibility(View.VISIBLE);
        completeButton.setText(R.string.common_create_group);
        completeButton.setVisibility(View.VISIBLE);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.addressbook_disscussion_list_view);
        mPullToRefreshListView.setMode(Mode.PULL_FROM_START);
        mDiscussionLV = (SwipeMenuListView) mPullToRefreshListView.getRefreshableView();
        headerDividerBar = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.list_header_divider, null);
        mNonListView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.addressbook_discussion_none, null);
        mSearchNoneListView = (RelativeLayout) LayoutInflater.from(context)
                .inflate(R.layout.addressbook_discussion_search_none, null);        
        searchBar = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.common_search_bar, null);
        mHiddenBar = (LinearLayout) searchBar.findViewById(R.id.hidden_bar);
        calculateHeight = (LinearLayout) searchBar.findViewById(R.id.calculate_view_height);
        searchEdit = (EditText) searchBar.findViewById(R.id.common_search_btn);
        
        // The search field does not accept typing, because its input type is TYPE_NULL. A tap on
        // the field or the bar hides the hidden bar and opens a separate search screen instead.
        OnClickListener onClickListener = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.common_search_btn:
                    case R.id.common_search_bar:
                        mHiddenBar.setVisibility(View.GONE);                        
                        IntentUtil.showSearchUI(context, new SearchFromDiscussion());
                        break;
                    default:
                        break;
                }                
            }
        };
        searchBar.setOnClickListener(onClickListener);
        searchEdit.setOnClickListener(onClickListener);
        searchEdit.setInputType(InputType.TYPE_NULL);
        clearButton = (ImageView) searchBar.findViewById(R.id.common_search_clear_btn);
        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        addTextChangeListenerForSearchTV();

        // Order matters: the search bar becomes header 0 and the divider header 1, before the
        // adapter is set.
        mDiscussionLV.addHeaderView(searchBar);
        mDiscussionLV.addHeaderView(headerDividerBar);
        mDiscussionLV.setOnItemClickListener(this);
        adapter = new DiscussionListAdapter(this, R.layout.addressbook_discussion_items);
        mDiscussionLV.setAdapter(adapter);

        sideBar = (GroupSideBar) findViewById(R.id.common_sidebar);
        sideBarDialog = (TextView) findViewById(R.id.common_sidebar_dialog);
        sideBar.setTextView(sideBarDialog);

        /**
         * 设置导航栏的位置不随搜索布局的显示和隐藏而变化
         */
        sideBar.setVisibility(View.GONE);
        // Runs before every draw so the side bar's top follows the current measured height of
        // calculateHeight.
        calculateHeight.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                sideBar.setTop(calculateHeight.getMeasuredHeight());
                return true;
            }
        });

        sideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener()
        {
            @Override
            public void onTouchingLetterChanged(String s)
            {

                if (s.length() > 0)
                {
                    // The adapter returns a position in its own data, so the header count is added
                    // to get the list row. For example, section position 5 with two headers
                    // selects row 7. A result of -1 means no entry starts with that letter, and
                    // the list is not scrolled.
                    int position = adapter.getPositionForSection(s.charAt(0));
                    LogUtil.i(TAG, "view.count = %d ", mDiscussionLV.getHeaderViewsCount());
                    if (position != -1)
                    {
                        mDiscussionLV.setSelection(position + mDiscussionLV.getHeaderViewsCount());
                    }
                }
                else
                {
                    // An empty letter scrolls back to the very first row, which is the search
                    // header.
                    mDiscussionLV.setSelection(0);
                }
            }
        });
    }

    /**
     * One receiver serves both actions and tells them apart by action string. A group update needs
     * a non-null serialized Message, which is handed to the adapter. A card update parses the
     * contact id from the intent's data URI and only redraws the list when a Contacter extra is
     * present.
     */
    private void registReceiver()
    {
        receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                LogUtil.i(TAG, "onReceive->receive broadcast, action = %s", intent.getAction());
                if ("com.sellelor.uc.action.groupUpdate".equals(intent.getAction()))
                {
                    //更新数据
                    Message msg = (Message) intent.getSerializableExtra("extra_message");
                    if (msg == null)
                    {
                        LogUtil.i(TAG, "onReceive->Invalid group update msg: %s", msg);
                        return;
                    }
                    adapter.refreshView(msg);
                }
                else if ("com.sellelor.uc.action.cardUpdate".equals(intent.getAction()))
                {
                    // parseId reads the last path segment of the data URI as a number; the value
                    // is only used in the log line below.
                    int CId = (int) ContentUris.parseId(intent.getData());
                    Contacter contacter = intent.getParcelableExtra("extra_contacter");
                    if (contacter == null)
                    {
                        LogUtil.w(TAG, "onRecevie->invalid param contacter null: %d", CId);
                        return;
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        };
        // Registered with the URI strings that scope each kind of update.
        BroadcastUtil.registerGroupUpdReceiver(context, receiver, "gnet://com.sellelor.uc/group/update");
        BroadcastUtil.registerCardUpdateReceiver(context, receiver, "gnet://com.sellelor.uc/contacter/");
    }

    private void initData()
    {
        registReceiver();
        // Pull-to-refresh removes the empty-list header and stamps the last-updated label with the
        // current date and time. It also clears the search text, which through the text watcher
        // reloads the full list, and then starts a type 4 sync task.
        mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                LogUtil.d(TAG, "PullDownToRefresh is doing");
                mDiscussionLV.removeHeaderView(mNonListView);
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        String.format(getString(R.string.pulltorefresh_last_update_time), label));
                if (adapter.getCount() == 0)
                {
                    sideBar.setVisibility(View.GONE);
                }
                searchEdit.setText("");
                clearButton.setVisibility(View.GONE);
                new DiscussionTask(4).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
            }
        });
        // Initial load; runs once per activity creation on the shared common thread pool.
        new DiscussionTask(3).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
        ListViewSwipeMenuCreate menuCreator = new ListViewSwipeMenuCreate(context);
        mDiscussionLV.setMenuCreator(menuCreator);
        OnMenuItemClickListener1 menuItemClickListener = new OnMenuItemClickListener1()
        {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
            {
                // Only the first swipe-menu item (index 0) is handled; it asks to remove the
                // discussion. Returning false leaves any further menu behaviour to the list.
                if(index == 0)
                {
                    endOrQuitProjectTeam(position);
                }
                return false;
            }
        };
        mDiscussionLV.setOnMenuItemClickListener(menuItemClickListener);
        
    }

    /**
     * Asks for confirmation and then runs GroupDisplayScopeTask with the discussion's ID and scope
     * 0. The row is deleted from the adapter only when that task reports success; otherwise a
     * failure toast is shown. A null item at the given position ends the call early with a
     * warning.
     */
    private void endOrQuitProjectTeam(int position)
    {
        final Discussion discussion = adapter.getItem(position); 
        if (discussion == null)
        {
            LogUtil.w(TAG, "endOrQuitProjectTeam->discussion is null");
            return;
        }
        String message = getString(R.string.chatoption_remove_addressbook_msg);
        PromptUtil.showCustomAlertMessage(context.getString(R.string.common_prompt_dialog_title), message, null, null,
                context, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        GroupDisplayScopeTask task = new GroupDisplayScopeTask(discussion.ID,
                                0, new OnTaskFinishListener<ReturnMessage>()
                                {
                                    @Override
                                    public void onFinish(ReturnMessage result)
                                    {
                                        // The task finishes asynchronously, so the adapter may
                                        // already have been nulled by onDestroy.
                                        if (adapter == null)
                                        {
                                            return;
                                        }
                                        if (!result.isSuccessFul())
                                        {
                                            PromptUtil.showToastMessage(getString(R.string.common_operate_fail), false);
                                        }else
                                            adapter.deleteItem(discussion.ID);
                                    }
                                });

                        task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);

                    }
                }, new DialogInterface.OnClickListener()
                {
                    // The negative button does nothing here.
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                }, false);
    }

    /**
     * Returns true only when the given id equals the logged-in application user's id.
     */
    private boolean curUserIsAdmin(int publisherId)
    {
        if (publisherId == MyApplication.getInstance().getAppUserId())
        {
            return true;
        }
        else
        {
            return false;
        }

    }

    @Override
    protected void onResume()
    {
        // Restores the hidden bar on return from the search screen, which also lets item clicks
        // through again in onItemClick.
        mHiddenBar.setVisibility(View.VISIBLE);
        super.onResume();
    }

    private void addTextChangeListenerForSearchTV()
    {
        // Filters the list on every text change. Empty text hides the clear button and shows the
        // full list. Text made only of whitespace shows the clear button but still shows the full
        // list. Any other text runs a local keyword search.
        searchEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String keyword = String.valueOf(s);
                if (StringUtils.isEmpty(keyword))
                {
                    clearButton.setVisibility(View.GONE);
                    searchDiscussion(null);
                    searchKeyword = null;
                }
                else if (StringUtils.isBlank(keyword))
                {
                    clearButton.setVisibility(View.VISIBLE);
                    searchDiscussion(null);
                    searchKeyword = null;
                }
                else
                {
                    clearButton.setVisibility(View.VISIBLE);
                    searchDiscussion(keyword);
                    searchKeyword = keyword;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Clicks are ignored while the hidden bar is gone, which is the window between opening the
        // search screen and onResume.
        if (mHiddenBar.getVisibility() == View.GONE)
        {
            return;
        }
        // Uses the row id from the list, not the raw position. For rows below the headers that id
        // comes from the adapter's own getItemId, so the header rows are not counted.
        Discussion discussion = adapter.getItem((int)id);
        if (discussion != null)
        {
            ChatSessionHelper.startGroupChat(context, discussion, null);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.common_back_btn :
                this.onBackPressed(); 
                break;
            case R.id.common_search_clear_btn :
                // Setting the text to empty fires the watcher, which already reloads the full
                // list; the explicit call below repeats that.
                searchEdit.setText("");
                clearButton.setVisibility(View.GONE);              
                searchDiscussion(null);
                break;
            case R.id.common_complete_btn :
                // Starts a contact picker in start-chat mode, passed as the "extra_select_from"
                // extra, to create a new group.
                Intent Intent = new Intent(context, SelectContacterActivity.class);
                Intent.putExtra("extra_select_from", new SelectFromStartChat());
                startActivity(Intent);
                break;
        }
        
    }

    /**
     * An empty keyword shows the manager's full in-memory list and shows the side bar only if that
     * list has items. Otherwise the local query result replaces the adapter's data. When nothing
     * matches, the no-result header is shown and the side bar is hidden.
     */
    private void searchDiscussion(String keyword)
    {
        if (TextUtils.isEmpty(keyword))
        {
            mDiscussionLV.removeHeaderView(mSearchNoneListView);
            adapter.update(DiscussionMgr.getInstance().getDiscussions());
            sideBar.setVisibility(adapter.getCount() == 0 ? View.GONE : View.VISIBLE);
        }else {
            ReturnMessage result =  DiscussionMgr.getInstance().queryDiscussionListFromLocal(keyword);
            if (result.isSuccessFul())
            {
                mDiscussionLV.removeHeaderView(mSearchNoneListView);
                sideBar.setVisibility(View.VISIBLE);
                adapter.update(result.body != null ? (List<Discussion>)result.body : null);
            }else {
                // The search bar and divider are always present, so more than two headers means an
                // extra header is already attached. If that extra header is mNonListView, the
                // no-result header is not added either, and the list is just emptied.
                if (mDiscussionLV.getHeaderViewsCount() > 2)
                {
                    adapter.update(null);
                }else {
                    // Added as non-selectable so taps on the no-result header are not treated as
                    // list items.
                    mDiscussionLV.addHeaderView(mSearchNoneListView,null,false);
                    sideBar.setVisibility(View.GONE);
                    adapter.update(null);
                }
            }
        }
        
    }

    /**
     * Background loader; taskType 3 is the initial load and 4 is pull-to-refresh. Progress updates
     * and the final result reach the UI thread through onProgressUpdate and onPostExecute, which
     * delegate to updateView and handleResult.
     */
    class DiscussionTask extends AsyncTask<Void,ReturnMessage,ReturnMessage>
    {

        /**
         * Dismissed and cleared in handleResult whenever it is set.
         */
        Dialog progressDialog = null;

        /**
         * Records when a type 3 load started.
         */
        long startTime;

        int taskType;

        public DiscussionTask(int taskType)
        {
            this.taskType = taskType;
        }

        @Override
        protected ReturnMessage doInBackground(Void... params)
        {
            return executeTask(params);
        }

        protected ReturnMessage executeTask(Void... params)
        {
            ReturnMessage ret = new ReturnMessage();
            switch (taskType)
            {
                case 3:
                    // 加载讨论组数据
                    startTime = System.currentTimeMillis();
                    ret = initDiscussions();
                    break;            
                case 4:
                    // State 1 means another task is already syncing, so the refresh returns a
                    // fresh ReturnMessage without contacting the server.
                    if (DiscussionMgr.getInstance().getDiscussionFirstSyncState() == 1)
                    {
                        LogUtil.i(TAG, "Discussion is updating , so no neccessary to refresh ");
                        return ret;
                    }
                    ret = DiscussionMgr.getInstance().syncDiscussionList();
                    // A successful sync marks the first sync as done (2). A failure resets the
                    // state to 0 so the next initial load tries the sync again.
                    if (ret.isSuccessFul())
                    {
                       DiscussionMgr.getInstance().setDiscussionFirstSyncState(2);                          
                    }else {
                        DiscussionMgr.getInstance().setDiscussionFirstSyncState(0);
                    }
                    break;
                default:
                    break;
            }
            return ret;
        }

        /**
         * Shows the locally cached list published by initDiscussions before the server sync
         * finishes. A null body becomes an empty list so the adapter is never given null here.
         */
        protected void updateView(ReturnMessage... values)
        {
            super.onProgressUpdate(values);
            if (context == null || adapter == null)
            {
                LogUtil.e(TAG, "This Acitvity has been destroyed ~ ");
                return;
            }
            ReturnMessage result = values[0];
            if (result.isSuccessFul())
            {
                List<Discussion> list = (List<Discussion>) result.body;
                list = list == null ? new ArrayList<Discussion>(0) : list;
                adapter.setData(list);
            }
        }


        @Override
        protected void onProgressUpdate(ReturnMessage... values)
        {
            updateView(values);
        }

        /**
         * Runs on the UI thread with the task result. Type 3 fills the adapter and falls back to
         * the empty-list header when the load fails or the result is empty. Type 4 ends the
         * refresh animation and then either reloads from local storage or reports the error.
         */
        protected void handleResult(ReturnMessage result)
        {
            super.onPostExecute(result);
            if (context == null || adapter == null)
            {
                LogUtil.e(TAG, "This Acitvity has been destroyed ~ ");
                return;
            }
            if (progressDialog != null)
            {
                progressDialog.dismiss();
                progressDialog = null;
            }
            switch (taskType)
            {
                case 3:
                    if (result.isSuccessFul())
                    {
                        // 填充数据到界面中去
                        List<Discussion> discussions = (List<Discussion>) result.body;
                        adapter.update(discussions);
                        if (adapter.getCount() <= 0)
                        {
                            // Added as non-selectable; pull-to-refresh removes it again before the
                            // next sync.
                            mDiscussionLV.addHeaderView(mNonListView, null, false);
                            sideBar.setVisibility(View.GONE);
                        }
                        else 
                            sideBar.setVisibility(View.VISIBLE);
                    }else {
                        mDiscussionLV.addHeaderView(mNonListView, null, false);
                        sideBar.setVisibility(View.GONE);
                    }
                    
                    break;
                case 4:
                    pullToRefreshComplete();
                    // Error code 0 is success. Code 170 shows the common network error text
                    // together with that code, and any other code shows the timeout text with -1.
                    int error = result.errorCode;
                    if (error == 0)
                    {
                        PromptUtil.showToastMessage(getString(R.string.pull_to_refresh_success), context, false);
                        // 获取讨论组数据，填充到界面当中
                        ReturnMessage loadResult = DiscussionMgr.getInstance().getDiscussionsFromLocal();
                        List<Discussion> temp = (List<Discussion>) loadResult.body;
                        adapter.update(temp);
                        if (adapter.getCount() > 0)
                        {
                            sideBar.setVisibility(View.VISIBLE);
                        }else
                            sideBar.setVisibility(View.GONE);
                    }else if (error == 170){
                        String reason = context.getString(R.string.common_network_error_msg);
                        PromptUtil.showProgressResult(context, reason, error, null);
                    }else
                    {                        
                        String reason = context.getString(R.string.login_network_timeout_msg);
                        PromptUtil.showProgressResult(context, reason, -1, null);                    
                    }
                    break;

            }
        }

        @Override
        protected void onPostExecute(ReturnMessage result)
        {
            handleResult(result);
        }
        /**
         * Runs on the background thread. When the first sync is already done (state 2), only local
         * data is read. Otherwise the local data is published first so the UI can show it early.
         * Then, if no sync has started (state 0), the state is set to 1 so a concurrent refresh
         * skips, the server list is synced and the local data is re-read on success. The state
         * ends at 2 on success or 0 on failure. With state 1 the local result is returned without
         * syncing.
         */
        public  ReturnMessage initDiscussions()
        {
            ReturnMessage result;
            if (DiscussionMgr.getInstance().getDiscussionFirstSyncState() == 2)
            {
                result = DiscussionMgr.getInstance().getDiscussionsFromLocal();
            }else
            {
                result = DiscussionMgr.getInstance().getDiscussionsFromLocal();
                if (result.isSuccessFul())
                {
                    //从本地加载数据完成，做界面刷新任务
                    publishProgress(result);
                }
                if (DiscussionMgr.getInstance().getDiscussionFirstSyncState() == 0)
                { // 还未同步，需要从服务器获取
                    DiscussionMgr.getInstance().setDiscussionFirstSyncState(1);
                    LogUtil.i(TAG, "dataload->init->sync Discussion from server ...");
                    ReturnMessage syncResult = DiscussionMgr.getInstance().syncDiscussionList();
                    if (syncResult.isSuccessFul())
                    {
                        result = DiscussionMgr.getInstance().getDiscussionsFromLocal();
                        DiscussionMgr.getInstance().setDiscussionFirstSyncState(2);
                    }else
                        DiscussionMgr.getInstance().setDiscussionFirstSyncState(0);
                }
            }
            return result;
        }
    }

    /**
     * Unregisters the receiver, then clears and nulls the adapter. The null adapter is what the
     * task callbacks and the remove callback check before updating views.
     */
    @Override
    protected void onDestroy()
    {
        LogUtil.i(TAG, "onDestroy");
        super.onDestroy();
        BroadcastUtil.unregisterReceiver(receiver);
        if (adapter != null)
        {
            adapter.clear();
            adapter = null;
        }
    }
    /**
     * Schedules the end of the refresh animation 100 ms later on the list view's message queue,
     * not immediately.
     */
    private void pullToRefreshComplete()
    {
        mPullToRefreshListView.postDelayed(new Runnable()
        {          
            @Override
            public void run()
            {
                mPullToRefreshListView.onRefreshComplete();
            }
        }, 100);
    }
    /**
     * Answers the base activity's query of this name with a constant true.
     */
    @Override
    public boolean isLeftOnlySildingFinishLayout()
    {
        return true;
    }
    @Override
    protected void onActivityPostCreate(Activity activity)
    {
        
    }

    @Override
    public void onSlipLimited(AdapterView<?> parent, View view, int position, long id, boolean isSildLeft)
    {
    }
}
