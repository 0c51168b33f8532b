/*
 * Shows a board's feed list with a pull-to-refresh list, a tap-to-open search header and a badge
 * with the count of unfinished tasks, and keeps both current while open. Every network or manager
 * call goes through DataLoadTask, which loads in the background and then updates the adapter and
 * pull view on the UI thread. A broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, filters incoming messages by bbsBoardId and queues reloads, single-item refreshes,
 * inserts or count updates. A single-item refresh reads its target from adapter.clickedFeedId,
 * which the receiver sets before queuing the refresh and the result handler resets to -1
 * afterwards.
 */
package com.sellelor.uc.activity.appcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.external.pulltorefresh.library.PullToRefreshBase;
import com.sellelor.external.pulltorefresh.library.PullToRefreshListView;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.adapter.BBSMyTaskListAdapter;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.JSONUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.appcenter.BBSInfo;
import com.sellelor.uc.biz.appcenter.BBSManager;
import com.sellelor.uc.biz.appcenter.BBSUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.rest.appcenter.UCAppcenterClient;
import com.sellelor.uc.thrift.APICustomizedContent;
import com.sellelor.uc.thrift.APIMessageId;
import com.sellelor.uc.thrift.APIOAContent;

import java.util.List;

import org.json.JSONObject;

public class BBSMyTaskListActivity extends BaseActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener2<ListView>
{
    private static final String TAG = "BBSMyTaskListActivity";
    /**
     * Holds this activity as a Context; set in onCreate before initView, which needs it to inflate
     * the search bar.
     */
    private Context instance;
    private View rightBtn;
    private View backBtn;
    private EditText searchTV;
    private TextView titleTV;
    private PullToRefreshListView pullView;
    private ListView dataListView;
    private BBSMyTaskListAdapter adapter;
    /**
     * One receiver instance serves all eight actions registered in registerReceiver; onDestroy
     * unregisters it through this reference.
     */
    private BroadcastReceiver receiver;

    private View hiddenBar;

    /**
     * Board id from the launching intent, 0 if absent; used in every request and as the filter for
     * every broadcast handled here.
     */
    private int bbsBoardId;
    private String bbsBoardName;
    /**
     * When this equals "task", the list reloads fully on new messages, onResume refreshes the last
     * clicked item, and the search bar is shown.
     */
    private String feed_type;
    private int groupId;// 应用群id

    private TextView tvNum;// 我的任务未完成数量
    private RelativeLayout rlMyTask;// 我的任务布局容器

    private ViewGroup searchBar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Order matters: views must exist before listeners attach, the adapter must exist before
        // initData calls setShowTime, and initData starts the first loads last.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bbs_task_list);
        this.instance = this;
        initView();
        initListener();
        registerReceiver();
        initData();
    }

    private void initView()
    {
        pullView = (PullToRefreshListView) findViewById(R.id.bbs_board_listview);
        dataListView = pullView.getRefreshableView();
        dataListView.setDivider(null);

        titleTV = (TextView) findViewById(R.id.tv_title);
        backBtn = findViewById(R.id.iv_back);

        tvNum = (TextView) findViewById(R.id.tv_num);
        rlMyTask = (RelativeLayout) findViewById(R.id.rl_my_task);
        rlMyTask.setVisibility(View.VISIBLE);

        // 搜索
        searchBar =
                (ViewGroup) LayoutInflater.from(instance).inflate(R.layout.common_search_bar, null);
        hiddenBar = searchBar.findViewById(R.id.hidden_bar);
        searchTV = (EditText) searchBar.findViewById(R.id.common_search_btn);
        searchTV.setHint(R.string.uc_bbs_search_tasks_hint);
        // TYPE_NULL keeps the soft keyboard from opening, so a tap only fires the click that opens
        // the search screen.
        searchTV.setInputType(InputType.TYPE_NULL);
        // 放到view头部
        dataListView.addHeaderView(searchBar);
    }

    private void initListener()
    {
        searchBar.setOnClickListener(this);
        searchTV.setOnClickListener(this);
        pullView.setOnRefreshListener(this);
        backBtn.setOnClickListener(this);
        rlMyTask.setOnClickListener(this);
        // The adapter starts with no data; onPullUpToRefresh returns early while getDataList() is
        // still empty.
        adapter = new BBSMyTaskListAdapter(this, null);
        // Scroll events go to onScrollStateChanged, which reads and writes adapter.scrollState and
        // adapter.link.
        dataListView.setAdapter(adapter);
        dataListView.setOnScrollListener(this);
        searchBar.setOnClickListener(this);
    }

    private void registerReceiver()
    {
        receiver = new BBSBroadCastReceiver();
        // Every action below is registered with this same callback URI; onReceive tells them apart
        // only by intent action.
        String msgCallbackUri =
                "gnet://com.sellelor.uc/message/" + Constants.SESSION_TYPE_APPLY + "/" + "10488557";
        BroadcastUtil.registerNewMsgReceiver(this,
                receiver,
                "com.sellelor.uc.action.newmsg",
                msgCallbackUri);
        BroadcastUtil.registerNewMsgReceiver(this,
                receiver,
                "com.sellelor.uc.action.bbsAckMsg",
                msgCallbackUri);
        BroadcastUtil.registerNewMsgReceiver(this,
                receiver,
                "com.sellelor.uc.action.bbsBoardEditMsg",
                msgCallbackUri);
        BroadcastUtil.registerNewMsgReceiver(this,
                receiver,
                "com.sellelor.uc.action.bbsDelMsg",
                msgCallbackUri);
        BroadcastUtil.registerNewMsgReceiver(this,
                receiver,
                "com.sellelor.uc.action.bbsTaskAddMsg",
                msgCallbackUri);
        BroadcastUtil.registerNewMsgReceiver(this,
                receiver,
                "com.sellelor.uc.action.bbsTaskReplyUpdateMsg",
                msgCallbackUri);
        BroadcastUtil.registerNewMsgReceiver(this,
                receiver,
                "com.sellelor.uc.action.bbsTaskUpdateMsg",
                msgCallbackUri);
        BroadcastUtil.registerNewMsgReceiver(this,
                receiver,
                "com.sellelor.uc.action.bbsDestroyMsg",
                msgCallbackUri);
    }

    private void initData()
    {
        // Missing extras leave 0 for ids and null for strings; a null feed_type simply fails every
        // "task" comparison.
        bbsBoardId = getIntent().getIntExtra("extra_bbs_board_id", 0);
        bbsBoardName = getIntent().getStringExtra("extra_bbs_board_name");
        feed_type = getIntent().getStringExtra("extra_bbs_feed_type");

        groupId = getIntent().getIntExtra("group_id", 0);
        // A positive group id gives a fixed title string; otherwise the board name from the intent
        // is shown, which may be null.
        if (groupId > 0)
        {
            titleTV.setText(getString(R.string.uc_chat_bbs_bbs_title));
        }
        else
        {
            titleTV.setText(bbsBoardName);
        }
        // 如果是任务列表，显示搜索栏
        if ("task".equals(feed_type))
        {
            searchBar.setVisibility(View.VISIBLE);
            adapter.setShowTime(false);
        }

        executeTask(DataLoadTask.TASK_TYPE_INIT);
        executeTask(DataLoadTask.TASK_TYPE_TODO_COUNT);
    }

    @Override
    public void onClick(View v)
    {
        int viewId = v.getId();
        // 返回
        if (viewId == R.id.iv_back)
        {
            onBackPressed();
        }
        else if (viewId == R.id.common_search_bar || viewId == R.id.common_search_btn)
        {
            // The hidden bar is hidden while the search screen is open; onResume shows it again
            // for task feeds.
            hiddenBar.setVisibility(View.GONE);
            Intent intent = new Intent(BBSMyTaskListActivity.this, BBSSearchActivity.class);
            intent.putExtra("extra_group_id", groupId);
            intent.putExtra("extra_bbs_feed_type", feed_type);
            intent.putExtra("extra_bbs_board_id", bbsBoardId);
            startActivity(intent);
        }
        else if (viewId == R.id.rl_my_task)
        {
            // Opens the message list for this board, always with feed type "task" and a fixed
            // title string, whatever this screen's feed type is.
            Intent intent = new Intent(this, BBSMsgListActivity.class);
            intent.putExtra("extra_bbs_board_id", bbsBoardId);
            intent.putExtra("extra_bbs_board_name",
                    getString(R.string.bbs_task_msg_title));
            intent.putExtra("extra_bbs_feed_type", "task");
            startActivity(intent);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        LogUtil.d(TAG, "onResume");
        // 任务列表：刷新刚点击过的任务，并恢复搜索栏
        if ("task".equals(feed_type))
        {
            // clickedFeedId is -1 unless something set it; the refresh re-requests only that feed
            // and resets the id when the result arrives.
            if (adapter.clickedFeedId != -1)
            {
                executeTask(DataLoadTask.TASK_TYPE_REFRESH_SPECIFIED);
            }
            hiddenBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // Stores the new state on the adapter first, keeping the previous one to detect the end of
        // a fling.
        int lastState = adapter.scrollState;
        adapter.scrollState = scrollState;

        if (adapter.useCache)
        {
            // Only the move out of FLING to another state triggers a rebind of the rows currently
            // on screen.
            if (lastState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
                    && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING)
            {
                int start = dataListView.getFirstVisiblePosition();
                int end = dataListView.getLastVisiblePosition();

                // Starts one row earlier and clamps to 0, and caps end at the last adapter index:
                // with first 5, last 12 and count 10 the loop covers 4 through 9.
                start = (start - 1) < 0 ? 0 : (start - 1);
                end = end >= adapter.getCount() ? (adapter.getCount() - 1) : end;

                for (int i = start; i <= end; i++)
                {
                    // Re-runs getView on each row with the view kept in adapter.link at that
                    // position, so visible rows redraw without waiting for the list to rebind
                    // them.
                    adapter.getView(i, adapter.link[i], null);
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount)
    {}

    private void executeTask(int taskType, Object... args)
    {
        // Each call creates a new task, because an AsyncTask runs only once; extra args reach
        // doInBackground as params and must match the casts in loadDataForTaskType.
        new DataLoadTask(taskType).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, args);
    }

    /**
     * Maps a task type to one request in the background and dispatches the result to a matching
     * handler on the UI thread.
     */
    private class DataLoadTask extends AsyncTask<Object, Void, ReturnMessage>
    {
        public static final int TASK_TYPE_INIT = 1;
        public static final int TASK_TYPE_HISTORY = 2;
        public static final int TASK_TYPE_BATCH_ACKREAD = 3;
        public static final int TASK_TYPE_REFRESH_SPECIFIED = 4;
        public static final int TASK_TYPE_ADD_SPECIFIED = 5;
        public static final int TASK_TYPE_TODO_COUNT = 6;

        private int taskType;

        public DataLoadTask(int taskType)
        {
            this.taskType = taskType;
        }

        @Override
        protected ReturnMessage doInBackground(Object... params)
        {
            // Runs on the pool thread; only the request is made here, and all adapter and view
            // changes wait for onPostExecute.
            return loadDataForTaskType(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage result)
        {
            onResultReady(result);
        }

        protected ReturnMessage loadDataForTaskType(Object... params)
        {
            ReturnMessage rm;
            switch (taskType)
            {
                case TASK_TYPE_INIT:
                    // First page: both id arguments 0 and a page size of 12, with the board, group
                    // and feed type from the intent.
                    rm =
                            UCAppcenterClient.getInstance().requestFeedList(bbsBoardId,
                                    groupId,
                                    feed_type,
                                    0L,
                                    0L,
                                    12);
                    break;
                case TASK_TYPE_HISTORY:
                    // The caller passes a boxed Long, the feed id of the last item in the list,
                    // used as the paging cursor.
                    long lastId = (Long) params[0];
                    rm =
                            UCAppcenterClient.getInstance().requestFeedList(bbsBoardId,
                                    groupId,
                                    feed_type,
                                    0L,
                                    lastId,
                                    12);
                    break;
                case TASK_TYPE_BATCH_ACKREAD:
                    rm = BBSManager.getInstance().batchAckRead(bbsBoardId);
                    break;
                case TASK_TYPE_REFRESH_SPECIFIED:
                    // clickedFeedId is read here on the pool thread; without one set, an error
                    // result is returned and no request is made.
                    if (adapter.clickedFeedId != -1)
                    {
                        rm =
                                UCAppcenterClient.getInstance()
                                        .requestFeed(bbsBoardId,
                                                groupId,
                                                feed_type,
                                                (int) adapter.clickedFeedId);
                    }
                    else
                    {
                        rm = new ReturnMessage(-1);
                    }
                    break;
                case TASK_TYPE_ADD_SPECIFIED:
                    // The caller passes a boxed Integer, the feed_id parsed from a task-added
                    // broadcast.
                    int feedId = (Integer) params[0];
                    rm =
                            UCAppcenterClient.getInstance()
                                    .requestFeed(bbsBoardId, groupId, feed_type, feedId);
                    break;
                case TASK_TYPE_TODO_COUNT:
                    rm = BBSManager.getInstance().getTaskTodoCount(bbsBoardId);
                    break;
                default:
                    LogUtil.e(TAG,
                            "DataLoadTask->doInBackground->unknown taskType: %d",
                            taskType);
                    // An unknown type yields an error ReturnMessage, so handleResult takes its
                    // failure branch.
                    rm = new ReturnMessage(-1);
                    break;
            }
            return rm;
        }

        protected void onResultReady(ReturnMessage result)
        {
            // Runs on the UI thread after doInBackground returns.
            handleResult(result);
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled()
        {
            // Closes any running pull indicator when the task is cancelled, without a new
            // timestamp label.
            restorePullUI(false);
            super.onCancelled();
        }

        private void handleResult(ReturnMessage result)
        {
            // Checks the adapter before any UI change and exits early when it is null.
            if (adapter == null)
            {
                LogUtil.w(TAG,
                        "handleResult->invalid adapter null, maybe activity has beem destroyed");
                return;
            }
            if (result.isSuccessFul())
            {
                switch (taskType)
                {
                    case TASK_TYPE_INIT:
                        List<Message> dataList = (List<Message>) result.body;
                        handleInitResult(dataList);
                        // Only a successful first-page load is followed by a batch ack-read for
                        // the board; history loads are not.
                        executeTask(DataLoadTask.TASK_TYPE_BATCH_ACKREAD);
                        break;
                    case TASK_TYPE_HISTORY:
                        List<Message> historyList = (List<Message>) result.body;
                        handleHistoryResult(historyList);
                        break;
                    case TASK_TYPE_BATCH_ACKREAD:
                        LogUtil.i(TAG,
                                "hanldeResult->batch ack read success, boardId = %d",
                                bbsBoardId);
                        break;
                    case TASK_TYPE_REFRESH_SPECIFIED:
                        List<Message> dataSets = (List<Message>) result.body;
                        handleSpecifiedResult(dataSets);
                        break;
                    case TASK_TYPE_ADD_SPECIFIED:
                        List<Message> addList = (List<Message>) result.body;
                        handleAddResult(addList);
                        break;
                    case TASK_TYPE_TODO_COUNT:
                        // The manager returns the count boxed as the body; handleTaskTodoCount
                        // decides how the badge shows it.
                        int count = (Integer) result.body;
                        handleTaskTodoCount(count);
                        break;
                    default:
                        restorePullUI(false);
                        break;
                }
            }
            else
            {
                LogUtil.e(TAG,
                        "handleResult->dataLoad failure, invalid resultCode= %d",
                        result.errorCode);
                // Any failure, whatever the task type, is passed to the shared error handler and
                // closes the pull indicator.
                ErrorHandler.handleErrorCode(instance, result.errorCode, null);
                restorePullUI(false);
            }
        }

        private void handleSpecifiedResult(List<Message> dataSets)
        {
            if (dataSets == null || dataSets.isEmpty())
            {
                LogUtil.i(TAG, "handleSpecifiedResult->dataList isEmpty or null");
            }
            else
            {
                Message element = dataSets.get(0);
                LogUtil.i(TAG, "handleSpecifiedResult-> msg = " + element.toString());
                long feedId = BBSUtil.getFeedIDByMsg(element);
                // Replaces the item only if the returned feed still matches clickedFeedId, since
                // the id may have changed while the request ran; otherwise the result is just
                // logged.
                if (adapter.clickedFeedId == feedId)
                {
                    // Looks up the item object by feed id, then its position in the data list; -1
                    // means it has since left the list and nothing is replaced.
                    int index =
                            adapter.getDataList().indexOf(
                                    adapter.getItemByFeedId(adapter.clickedFeedId));
                    if (index >= 0)
                    {
                        // 数据替换，根据clickedFeedId判断
                        adapter.replace(index, element);
                    }
                }
                else
                {
                    LogUtil.i(TAG, "handleSpecifiedResult->not the same feedId");
                }
            }
            // 重置id
            adapter.clickedFeedId = -1;
        }

        private void handleAddResult(List<Message> addList)
        {
            if (addList == null || addList.isEmpty())
            {
                return;
            }
            else
            {
                // Only the first returned message is used; it goes to the top of the list,
                // followed by a batch ack-read.
                Message val = addList.get(0);
                adapter.add(0, val);
                executeTask(DataLoadTask.TASK_TYPE_BATCH_ACKREAD);
            }
        }

        private void handleInitResult(List<Message> dataList)
        {
            // An empty or null first page keeps whatever the adapter already shows and only closes
            // the pull indicator.
            if (dataList == null || dataList.isEmpty())
            {
                restorePullUI(false);
            }
            else
            {
                adapter.setDataSet(dataList);
                // true makes restorePullUI set the last-update label to the current time string.
                restorePullUI(true);
            }
        }

        private void handleHistoryResult(List<Message> dataList)
        {
            // Older items are passed to adapter.insert only when some came back; the indicator
            // closes either way.
            if (dataList != null && !dataList.isEmpty())
            {
                adapter.insert(dataList);
            }
            restorePullUI(false);
        }

        private void restorePullUI(boolean needUpdate)
        {
            // Loads started by broadcasts or on create run without a pull in progress; this check
            // leaves the pull view alone for them.
            if (!pullView.isRefreshing())
            {
                return;
            }
            if (needUpdate)
            {
                String label = getString(R.string.pulltorefresh_last_update_time, DateUtil.getPullUpdateTimeStr());
                pullView.onRefreshComplete(label);
            }
            else
            {
                pullView.onRefreshComplete();
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
    {
        LogUtil.i(TAG, "onPullDownToRefresh");
        // Pulling down reloads the first page, the same request as the initial load.
        executeTask(DataLoadTask.TASK_TYPE_INIT);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
    {
        LogUtil.i(TAG, "onPullUpToRefresh->");
        List<Message> dataList = adapter.getDataList();
        if (dataList == null || dataList.isEmpty())
        {
            pullView.onRefreshComplete();
            return;
        }
        // Despite its name, this is the last item in the adapter's list; its feed id becomes the
        // lastId cursor for the next page.
        Message first = dataList.get(dataList.size() - 1);
        long bbsID = BBSUtil.getFeedIDByMsg(first);
        LogUtil.d(TAG, "onScrollStateChanged-> first msg = %s", first);
        // A feed id of 0 or less cannot serve as a cursor, so no history task starts and the
        // indicator is left as it is.
        if (bbsID > 0)
        {
            executeTask(DataLoadTask.TASK_TYPE_HISTORY, bbsID);
        }
        else
        {
            LogUtil.w(TAG, "onScrollStateChanged->not found bbsId by msg: %s", bbsID);
        }
    }

    private class BBSBroadCastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            LogUtil.i(TAG, "onReceive->action = %s", intent.getAction());
            if ("com.sellelor.uc.action.newmsg".equalsIgnoreCase(intent.getAction()))
            {
                Message msg = (Message) intent.getSerializableExtra("extra_message");
                // A new message counts only when it belongs to this board, has the OA protocol id
                // and carries APIOAContent.
                if (BBSUtil.getBBSBoardIDByMsg(msg) == bbsBoardId
                        && msg.protocolid == APIMessageId.OA.getValue()
                        && msg.content instanceof APIOAContent)
                {
                    // Task feeds reload the whole first page; other feeds insert the pushed
                    // message at the top locally and ack-read the board.
                    if ("task".equals(feed_type))
                    {
                        executeTask(DataLoadTask.TASK_TYPE_INIT);
                    }
                    else
                    {
                        APIOAContent apiOAContent = (APIOAContent) msg.content;
                        // Fills in the comment-enable value on the content before the message is
                        // shown.
                        BBSUtil.buildCommentEnableValue(apiOAContent);
                        adapter.add(0, msg);
                        executeTask(DataLoadTask.TASK_TYPE_BATCH_ACKREAD);
                    }
                    LogUtil.i(TAG, "onReceive->add new msg to bbs ui: %s", msg);
                }
            }
            else if ("com.sellelor.uc.action.bbsAckMsg".equalsIgnoreCase(intent.getAction()))
            {
                Message msg = (Message) intent.getSerializableExtra("extra_message");
                // Ack broadcasts count only for this board and the Customized protocol id; the
                // item is found by the feed id taken from the message.
                if (BBSUtil.getBBSBoardIDByMsg(msg) == bbsBoardId
                        && msg.protocolid == APIMessageId.Customized.getValue())
                {
                    long bbsId = BBSUtil.getFeedIDByMsg(msg);
                    Message reference = adapter.getItemByFeedId(bbsId);
                    if (reference != null)
                    {
                        // 标记为已读
                        reference.state = 4;
                        // The item is changed in place, so only a redraw is needed, with no
                        // reload.
                        adapter.notifyDataSetChanged();
                        LogUtil.i(TAG, "onReceive->update msg state read: %s", reference);
                    }
                    else
                    {
                        LogUtil.i(TAG, "onReceive->not found msg by bbsID = %d", bbsId);
                    }
                }
            }
            else if ("com.sellelor.uc.action.bbsDestroyMsg".equalsIgnoreCase(intent.getAction()))
            {
                Message msg = (Message) intent.getSerializableExtra("extra_message");
                // Any destroy message for this board triggers a full first-page reload and a count
                // refresh.
                if (BBSUtil.getBBSBoardIDByMsg(msg) == bbsBoardId)
                {
                    executeTask(DataLoadTask.TASK_TYPE_INIT);
                    executeTask(DataLoadTask.TASK_TYPE_TODO_COUNT);
                }
            }
            else if ("com.sellelor.uc.action.bbsBoardEditMsg".equalsIgnoreCase(intent.getAction())
                    || "com.sellelor.uc.action.bbsDelMsg".equalsIgnoreCase(intent.getAction()))
            {
                // 版块编辑、删除消息在此页面不处理
            }
            else if ("com.sellelor.uc.action.bbsTaskAddMsg".equalsIgnoreCase(intent.getAction()))
            {
                // 任务已添加
                Message msg = (Message) intent.getSerializableExtra("extra_message");
                // Each guard below ends handling silently: another board, non-customized content,
                // or an empty data3 payload.
                if (BBSUtil.getBBSBoardIDByMsg(msg) != bbsBoardId)
                {
                    return;
                }
                if (!(msg.content instanceof APICustomizedContent))
                {
                    return;
                }
                APICustomizedContent content = (APICustomizedContent) msg.content;
                if (TextUtils.isEmpty(content.data3))
                {
                    return;
                }
                try
                {
                    // data3 is parsed as JSON; optInt gives 0 for a missing key, and a parse
                    // failure skips the rest, so nothing is queued.
                    JSONObject json = new JSONObject(content.data3);
                    BBSInfo info = new BBSInfo();
                    info.board_id = json.optInt("board_id");
                    info.bbs_id = json.optInt("bbs_id");
                    info.feed_id = json.optInt("feed_id");
                    info.id = info.feed_id;
                    info.feed_type = json.optString("feed_type");
                    // 根据bbsID判断本地是否存在此任务
                    Message itemByBBSId = adapter.getItemByBBSId(info.bbs_id);
                    if (null != itemByBBSId)
                    {
                        // 刷新已有任务
                        adapter.clickedFeedId = BBSUtil.getFeedIDByMsg(itemByBBSId);
                        executeTask(DataLoadTask.TASK_TYPE_REFRESH_SPECIFIED);
                    }
                    else
                    {
                        // 列表更新
                        executeTask(DataLoadTask.TASK_TYPE_ADD_SPECIFIED, info.feed_id);
                    }
                    // 未完成任务数量更新
                    executeTask(DataLoadTask.TASK_TYPE_TODO_COUNT);
                }
                catch (Exception e)
                {
                }
            }
            else if ("com.sellelor.uc.action.bbsTaskReplyUpdateMsg".equalsIgnoreCase(intent.getAction()))
            {
                // 更新未完成任务数量
                Message msg = (Message) intent.getSerializableExtra("extra_message");
                // Reply updates only change the unfinished count; no list item is refreshed.
                if (BBSUtil.getBBSBoardIDByMsg(msg) != bbsBoardId)
                {
                    return;
                }
                if (!(msg.content instanceof APICustomizedContent))
                {
                    return;
                }
                // The count is refreshed only for the Customized protocol id.
                if (msg.protocolid == APIMessageId.Customized.getValue())
                {
                    executeTask(DataLoadTask.TASK_TYPE_TODO_COUNT);
                    LogUtil.i(TAG, "onReceive->update msg unread count");
                }
            }
            else if ("com.sellelor.uc.action.bbsTaskUpdateMsg".equalsIgnoreCase(intent.getAction()))
            {
                Message msg = (Message) intent.getSerializableExtra("extra_message");
                if (BBSUtil.getBBSBoardIDByMsg(msg) != bbsBoardId)
                {
                    return;
                }
                if (!(msg.content instanceof APICustomizedContent))
                {
                    return;
                }
                if (msg.protocolid == APIMessageId.Customized.getValue())
                {
                    // The count is refreshed first, before the item lookup, so it still updates
                    // when the item is not in the list.
                    executeTask(DataLoadTask.TASK_TYPE_TODO_COUNT);
                    LogUtil.i(TAG, "onReceive->update msg unread count");
                    // 根据bbsId找到列表中的任务并刷新
                    String data1 = ((APICustomizedContent)msg.content).data1;
                    // bbs_id comes from data1 through JSONUtil, unlike the task-added case, which
                    // reads data3.
                    int bbsId = JSONUtil.getIntValueByKey(data1, "bbs_id");
                    // 列表更新
                    Message item = adapter.getItemByBBSId(bbsId);
                    if (item == null)
                    {
                        return;
                    }
                    long feedId = BBSUtil.getFeedIDByMsg(item);
                    // Setting clickedFeedId before queuing is what tells the refresh task which
                    // feed to request and where its result belongs.
                    adapter.clickedFeedId = feedId;
                    executeTask(DataLoadTask.TASK_TYPE_REFRESH_SPECIFIED);
                }
            }
        }
    }

    private void handleTaskTodoCount(int taskTodoCount)
    {
        // Zero or less hides the badge but keeps its space; 7 shows "7" at size 11, and 150 shows
        // "99+" at the smaller size 9.
        if (taskTodoCount <= 0)
        {
            tvNum.setVisibility(View.INVISIBLE);
        }
        else
        {
            tvNum.setVisibility(View.VISIBLE);
            if (taskTodoCount > 99)
            {
                tvNum.setText("99+");
                tvNum.setTextSize(9);
            }
            else
            {
                tvNum.setText(String.valueOf(taskTodoCount));
                tvNum.setTextSize(11);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        LogUtil.i(TAG, "onDestroy");
        // Unregisters the receiver after the base teardown; tasks already queued can still finish,
        // and handleResult checks the adapter before touching the list.
        BroadcastUtil.unregisterReceiver(receiver);
    }
}
