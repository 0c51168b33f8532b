/*
 * Shows one board's feed as a list, loads it in the background and keeps it current from
 * broadcasts. onCreate wires the views, registers a receiver, then starts an initial load. Every
 * fetch goes through executeTask, which runs a DataLoadTask on the shared pool; its task type
 * chooses the request, and the result is applied to the adapter and list on the main thread.
 * Idling at the top header pulls in older entries, and historyLoading and noDataCanLoad stop
 * repeat loads. Feeds of type "task" add a search bar and, on resume, refresh the feed the adapter
 * recorded as clicked.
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
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.adapter.BBSMsgListAdapter;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.PromptUtil;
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

public class FeedListActivity extends BaseActivity implements View.OnClickListener, OnScrollListener
{
    private static final String TAG = "FeedListActivity";

    private TextView titleTV;

    private View backBtn;

    private View rightBtn;

    private EditText searchTV;

    private ViewGroup searchBar;

    private ListView dataListView;

    private BBSMsgListAdapter adapter;

    private BroadcastReceiver receiver;

    /**
     * Board id from the launching intent, 0 if absent. Every request sends it, and each broadcast
     * is dropped unless its message maps to this id.
     */
    private int bbsBoardId;

    private String bbsBoardName;

    private View loadingBarView;

    int visibleItemCount;

    /**
     * True from the start of a history load until restorePullUI runs on its result or
     * cancellation. While true, further idle scroll events cannot queue a second history load.
     */
    private boolean historyLoading;

    /**
     * True while list position 0, the loading header, is the first visible row; a history load can
     * start only then.
     */
    private boolean isFirstRow;

    /**
     * When above 0 the title shows the fixed bbs string instead of the board name. It is passed to
     * every request and to search.
     */
    private int groupId;

    /**
     * A value of "task" shows the search bar and hides times in the adapter. It also makes new
     * messages reload the whole list instead of appending, and enables the refresh in onResume.
     */
    private String feed_type;

    /**
     * Set once a history load returns no entries. From then on onScrollStateChanged returns before
     * showing the header, for the life of this activity.
     */
    private boolean noDataCanLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbs_feed_list);

        // findViews must come first: it adds the header before initListener sets the adapter, an
        // order ListView required on older platform versions, and initListener uses the views it
        // finds.
        findViews();
        initListener();

        // Registered before initData starts the first load, so matching broadcasts from this point
        // reach onReceive.
        registReceiver();

        initData();
    }

    private void findViews()
    {
        dataListView = (ListView) findViewById(R.id.bbs_msg_listview);
        titleTV = (TextView) findViewById(R.id.common_title_tv);
        backBtn = findViewById(R.id.common_back_btn);
        rightBtn = findViewById(R.id.common_option_btn);
        backBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.INVISIBLE);

        searchBar = (ViewGroup) findViewById(R.id.common_search_bar);
        searchTV = (EditText) searchBar.findViewById(R.id.common_search_btn);
        searchTV.setHint(R.string.uc_bbs_search_tasks_hint);
        // TYPE_NULL keeps the field from taking text input; a tap on the bar opens
        // BBSSearchActivity instead.
        searchTV.setInputType(InputType.TYPE_NULL);

        addLoadingPBar();
    }

    private void initListener()
    {
        backBtn.setOnClickListener(this);

        adapter = new BBSMsgListAdapter(this, null);
        dataListView.setAdapter(adapter);
        dataListView.setOnScrollListener(this);

        searchBar.setOnClickListener(this);
    }

    private void registReceiver()
    {
        receiver = new BBSBroadCastReceiver();
        // All six registrations share this one URI prefix, built from the apply session type and a
        // fixed id.
        String uriPrefix = new StringBuilder().append("gnet://com.sellelor.uc/message/").append(Constants.SESSION_TYPE_APPLY).append("/")
                .append("10488557").toString();
        BroadcastUtil.registerNewMsgReceiver(this, receiver, "com.sellelor.uc.action.newmsg", uriPrefix);
        BroadcastUtil.registerNewMsgReceiver(this, receiver, "com.sellelor.uc.action.bbsAckMsg", uriPrefix);
        BroadcastUtil.registerNewMsgReceiver(this, receiver, "com.sellelor.uc.action.bbsBoardEditMsg", uriPrefix);
        BroadcastUtil.registerNewMsgReceiver(this, receiver, "com.sellelor.uc.action.bbsDelMsg", uriPrefix);
        BroadcastUtil.registerNewMsgReceiver(this, receiver, "com.sellelor.uc.action.bbsTaskAddMsg", uriPrefix);
        BroadcastUtil.registerNewMsgReceiver(this, receiver, "com.sellelor.uc.action.bbsDestroyMsg", uriPrefix);

    }

    private void initData()
    {
        // Missing extras give 0 for the ids and null for the name and type; a null feed_type fails
        // every "task" check.
        bbsBoardId = getIntent().getIntExtra("extra_bbs_board_id", 0);
        bbsBoardName = getIntent().getStringExtra("extra_bbs_board_name");
        feed_type = getIntent().getStringExtra("extra_bbs_feed_type");
        groupId = getIntent().getIntExtra("group_id", 0);
        if (groupId > 0)
        {
            titleTV.setText(getString(R.string.uc_chat_bbs_bbs_title));
        } else
        {
            titleTV.setText(bbsBoardName);
        }

        if ("task".equals(feed_type))
        {
            searchBar.setVisibility(View.VISIBLE);
            adapter.setShowTime(false);
        }

        executeTask(FeedListActivity.DataLoadTask.TASK_TYPE_INIT);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        LogUtil.i(FeedListActivity.TAG, "onDestroy");
        // One call is enough because all six actions were registered on the same receiver object.
        BroadcastUtil.unregisterReceiver(receiver);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.common_back_btn)
        {
            onBackPressed();
        } else if (id == R.id.common_search_bar)
        {
            // The bar stays hidden while search is open; onResume shows it again for task feeds.
            searchBar.setVisibility(View.GONE);
            Intent intent = new Intent(FeedListActivity.this, BBSSearchActivity.class);
            intent.putExtra("extra_group_id", groupId);
            intent.putExtra("extra_bbs_feed_type", feed_type);
            intent.putExtra("extra_bbs_board_id", bbsBoardId);
            startActivity(intent);
        }
    }

    private void addLoadingPBar()
    {
        loadingBarView = LayoutInflater.from(this).inflate(R.layout.common_loading_progress, null);
        loadingBarView.setVisibility(View.GONE);
        // The header sits at list position 0, so list positions are one ahead of adapter indexes.
        dataListView.addHeaderView(loadingBarView);
        dataListView.setHeaderDividersEnabled(false);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if ("task".equals(feed_type))
        {
            // A value of -1 means no refresh is pending. handleSpecifiedResult sets it back to -1,
            // so a later resume does not repeat the fetch.
            if (adapter.clickedFeedId != -1)
            {
                executeTask(FeedListActivity.DataLoadTask.TASK_TYPE_REFRESH_SPECIFIED);
            }

            searchBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        this.visibleItemCount = visibleItemCount;
        if (firstVisibleItem == 0)
        {
            isFirstRow = true;
        } else
        {
            isFirstRow = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        final int oriScrollState = adapter.scrollState;
        adapter.scrollState = scrollState;
        // Rows are re-rendered only when the cache is in use and a fling has just ended.
        if ((adapter.useCache) && (oriScrollState == OnScrollListener.SCROLL_STATE_FLING)
                && scrollState != OnScrollListener.SCROLL_STATE_FLING)
        {
            //重绘当前可见内容，保证content用到的可变span正确显示
            int first = dataListView.getFirstVisiblePosition();
            int last = dataListView.getLastVisiblePosition();

            // The first list position is moved back one to turn it into an adapter index, then
            // clamped at 0; last is capped at the adapter's final index. Example: visible
            // positions 0 to 5 with 4 items re-render adapter rows 0 to 3.
            first = first - 1;
            first = first < 0 ? 0 : first;
            last = last >= adapter.getCount() ? (adapter.getCount() - 1) : last;

            for (int i = first; i <= last; i++)
            {
                adapter.getView(i, adapter.link[i], null);
            }
        }
        // Away from the top row, or once history is exhausted, nothing more happens. Otherwise any
        // state change shows the header, which is hidden again when a load finishes or no cursor
        // is found.
        if (!isFirstRow || noDataCanLoad)
        {
            return;
        }
        loadingBarView.setVisibility(View.VISIBLE);

        if ((scrollState == OnScrollListener.SCROLL_STATE_IDLE) && !historyLoading)
        {
            // 列表历史加载
            final Message firstMsg = adapter.getFirstItem();
            // The oldest shown entry's feed id is the cursor for older entries. A value of 0 or
            // less means there is no cursor, so no request is made.
            long bbsId = BBSUtil.getFeedIDByMsg(firstMsg);
            LogUtil.d(FeedListActivity.TAG, "onScrollStateChanged-> first msg = %s", firstMsg);
            if (bbsId > 0)
            {
                executeTask(FeedListActivity.DataLoadTask.TASK_TYPE_HISTORY, bbsId);
                // showPullUI sets this too, in onPreExecute, which runs before executeOnExecutor
                // returns.
                historyLoading = true;
            } else
            {
                LogUtil.w(FeedListActivity.TAG, "onScrollStateChanged->not found bbsId by msg: %s", bbsId);
                loadingBarView.setVisibility(View.GONE);
            }
        }
    }

    private void executeTask(int taskType, Object... params)
    {
        // Each call starts a new task on the shared pool, so several can run at once. params must
        // match the casts in fetchFeedData: a Long for history and an Integer for add-specified,
        // or the cast throws on the worker thread.
        new DataLoadTask(taskType).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, params);
    }

    private void showItem(int pos, int offsetY)
    {
        if (dataListView != null)
        {
            dataListView.setSelectionFromTop(pos, offsetY);
            LogUtil.i(TAG, "showItem->position = %d, offsetY = %d", pos, offsetY);
        }
    }

    /**
     * Each handled action first maps the message to a board id and returns early if it differs
     * from bbsBoardId.
     */
    private class BBSBroadCastReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            LogUtil.i(TAG, "onReceive->action = %s", intent.getAction());

            if ("com.sellelor.uc.action.newmsg".equalsIgnoreCase(intent.getAction()))
            {
                Message msg = (Message) intent.getSerializableExtra("extra_message");

                final int targetBoardId = BBSUtil.getBBSBoardIDByMsg(msg);
                // A new message counts only if it uses the OA protocol and carries OA content.
                // Task feeds then reload from scratch; other feeds append the message and
                // acknowledge the board as read.
                if ((targetBoardId != bbsBoardId) || (msg.protocolid != APIMessageId.OA.getValue())
                        || !(msg.content instanceof APIOAContent))
                {
                    return;
                }

                if ("task".equals(feed_type))
                {
                    executeTask(FeedListActivity.DataLoadTask.TASK_TYPE_INIT);
                } else
                {
                    BBSUtil.buildCommentEnableValue((APIOAContent) msg.content);
                    adapter.add(msg);
                    executeTask(FeedListActivity.DataLoadTask.TASK_TYPE_BATCH_ACKREAD);
                }
                LogUtil.i(TAG, "onReceive->add new msg to bbs ui: %s", msg);
            } else if ("com.sellelor.uc.action.bbsAckMsg".equalsIgnoreCase(intent.getAction()))
            {
                Message msg = (Message) intent.getSerializableExtra("extra_message");

                final int targetBoardId = BBSUtil.getBBSBoardIDByMsg(msg);
                // Read acknowledgements must use the customized protocol. The matching entry is
                // found by feed id and updated in place, without a request.
                if ((targetBoardId != bbsBoardId) || (msg.protocolid != APIMessageId.Customized.getValue()))
                {
                    return;
                }

                final long bbsId = BBSUtil.getFeedIDByMsg(msg);
                Message target = adapter.getItemByFeedId(bbsId);
                if (target != null)
                {
                    // mark the message as read
                    target.state = 4;
                    adapter.notifyDataSetChanged();
                    LogUtil.i(TAG, "onReceive->update msg state read: %s", target);
                } else
                {
                    LogUtil.i(TAG, "onReceive->not found msg by bbsID = %d", bbsId);
                }
            } else if ("com.sellelor.uc.action.bbsDestroyMsg".equalsIgnoreCase(intent.getAction()))
            {
                final Message msg = (Message) intent.getSerializableExtra("extra_message");

                final int targetBoardId = BBSUtil.getBBSBoardIDByMsg(msg);
                if (targetBoardId != bbsBoardId)
                {
                    return;
                }

                // Any destroy notice for this board reloads the whole list.
                executeTask(FeedListActivity.DataLoadTask.TASK_TYPE_INIT);
            } else if ("com.sellelor.uc.action.bbsBoardEditMsg".equalsIgnoreCase(intent.getAction()))
            {
                // board edits are not handled here
            } else if ("com.sellelor.uc.action.bbsDelMsg".equalsIgnoreCase(intent.getAction()))
            {
                // deletions are not handled here
            } else if ("com.sellelor.uc.action.bbsTaskAddMsg".equalsIgnoreCase(intent.getAction()))
            {
                final Message msg = (Message) intent.getSerializableExtra("extra_message");
                final int targetBoardId = BBSUtil.getBBSBoardIDByMsg(msg);
                if ((targetBoardId != bbsBoardId) || !(msg.content instanceof APICustomizedContent))
                {
                    return;
                }

                final APICustomizedContent content = (APICustomizedContent) msg.content;

                // Only feed_id from the data3 JSON is used, as an Integer to match the cast in
                // fetchFeedData; optInt gives 0 if the key is missing.
                if (!TextUtils.isEmpty(content.data3))
                {
                    try
                    {
                        JSONObject jsonObj = new JSONObject(content.data3);
                        BBSInfo info = new BBSInfo();
                        info.board_id = jsonObj.optInt("board_id");
                        info.bbs_id = jsonObj.optInt("bbs_id");
                        info.feed_id = jsonObj.optInt("feed_id");
                        info.id = info.feed_id;
                        info.feed_type = jsonObj.optString("feed_type");

                        executeTask(FeedListActivity.DataLoadTask.TASK_TYPE_ADD_SPECIFIED, info.feed_id);
                    } catch (Exception e)
                    {
                        // malformed data is ignored
                    }
                }

            }
        }
    }

    /**
     * Runs the one request chosen by taskType on the worker thread, then applies its ReturnMessage
     * on the main thread. onPreExecute shows the header only for history loads.
     */
    private class DataLoadTask extends AsyncTask<Object, Integer, ReturnMessage>
    {

        public static final int TASK_TYPE_INIT = 1;

        public static final int TASK_TYPE_HISTORY = 2;

        public static final int TASK_TYPE_BATCH_ACKREAD = 3;

        public static final int TASK_TYPE_REFRESH_SPECIFIED = 4;

        public static final int TASK_TYPE_ADD_SPECIFIED = 5;

        private int taskType;

        public DataLoadTask(int taskType)
        {
            this.taskType = taskType;
        }

        protected ReturnMessage doInBackground(Object... params)
        {
            return fetchFeedData(params);
        }

        protected void onPostExecute(ReturnMessage result)
        {
            deliverResult(result);
        }

        protected void deliverResult(ReturnMessage result)
        {
            handleResult(result);
            super.onPostExecute(result);
        }

        protected ReturnMessage fetchFeedData(Object... params)
        {
            ReturnMessage ret;
            long bbsId = 0;
            int feedId = 0;
            switch (taskType)
            {
                case TASK_TYPE_INIT:
                    ret = UCAppcenterClient.getInstance().requestFeedList(bbsBoardId, groupId, feed_type, 0, 0, 8);
                    break;
                case TASK_TYPE_HISTORY:
                    bbsId = (Long) params[0];
                    // Same request as the initial load, with the oldest shown feed id in place of
                    // the second 0.
                    ret = UCAppcenterClient.getInstance().requestFeedList(bbsBoardId, groupId, feed_type, 0, bbsId, 8);
                    break;
                case TASK_TYPE_BATCH_ACKREAD:
                    ret = BBSManager.getInstance().batchAckRead(bbsBoardId);
                    break;
                case TASK_TYPE_REFRESH_SPECIFIED:
                    // clickedFeedId is read again on the worker thread; if it is -1 by then, a
                    // ReturnMessage with code -1 is returned instead of making a request.
                    if (adapter.clickedFeedId != -1)
                    {
                        ret = UCAppcenterClient.getInstance().requestFeed(bbsBoardId, groupId,
                                feed_type, (int) adapter.clickedFeedId);
                    } else
                    {
                        ret = new ReturnMessage(-1);
                    }
                    break;
                case TASK_TYPE_ADD_SPECIFIED:
                    feedId = (Integer) params[0];
                    ret = UCAppcenterClient.getInstance().requestFeed(bbsBoardId, groupId, feed_type, feedId);
                    break;
                default:
                    LogUtil.e(TAG, "DataLoadTask->doInBackground->unknown taskType: %d", taskType);
                    ret = new ReturnMessage(-1);
            }
            return ret;
        }

        protected void onPreExecute()
        {
            showPullUI();
            super.onPreExecute();
        }

        protected void onCancelled()
        {
            restorePullUI(false);
            super.onCancelled();
        }

        private void handleResult(ReturnMessage retMsg)
        {
            if (adapter == null)
            {
                LogUtil.w(TAG, "handleResult->invalid adapter null, maybe activity has beem destroyed");
                return;
            }

            if (retMsg.isSuccessFul())
            {
                // The body is cast to a message list for every task type, including batch ack
                // read, whose body is not used.
                List<Message> dataList = (List<Message>) retMsg.body;
                switch (taskType)
                {
                    case TASK_TYPE_INIT:
                        handleInitResult(dataList);
                        // A successful initial load is always followed by a batch read
                        // acknowledgement for the board.
                        executeTask(DataLoadTask.TASK_TYPE_BATCH_ACKREAD);
                        break;
                    case TASK_TYPE_HISTORY:
                        handleHistoryResult(dataList);
                        break;
                    case TASK_TYPE_BATCH_ACKREAD:
                        LogUtil.i(TAG, "hanldeResult->batch ack read success, boardId = %d", bbsBoardId);
                        break;
                    case DataLoadTask.TASK_TYPE_REFRESH_SPECIFIED:
                        handleSpecifiedResult(dataList);
                        break;
                    case DataLoadTask.TASK_TYPE_ADD_SPECIFIED:
                        handleAddResult(dataList);
                        break;
                    default:
                        restorePullUI(false);
                }
            } else
            {
                // Failures pass their error code to ErrorHandler, then hide the header and clear
                // historyLoading.
                LogUtil.e(TAG, "handleResult->dataLoad failure, invalid resultCode= %d", retMsg.errorCode);
                ErrorHandler.handleErrorCode(FeedListActivity.this, retMsg.errorCode, null);
                restorePullUI(false);
            }
        }

        /**
         * Replaces the clicked entry with the first returned message, but only if that message's
         * feed id still equals clickedFeedId. A position below 0 means no entry matched, and
         * nothing changes.
         */
        private void handleSpecifiedResult(List<Message> dataList)
        {
            if (dataList != null && !dataList.isEmpty())
            {
                Message msg = dataList.get(0);
                LogUtil.i(FeedListActivity.TAG, "handleSpecifiedResult-> msg = " + msg.toString());

                long feedId = BBSUtil.getFeedIDByMsg(msg);
                if (adapter.clickedFeedId == feedId)
                {
                    int position = adapter.getDataList().indexOf(adapter.getItemByFeedId(adapter.clickedFeedId));
                    if (position >= 0)
                    {
                        adapter.replace(position, msg);
                    }
                } else
                {
                    LogUtil.i(TAG, "handleSpecifiedResult->not the same bbsId");
                }
            } else
            {
                LogUtil.i(TAG, "handleSpecifiedResult->dataList isEmpty or null");
            }
            // Reset whether or not a replacement happened.
            adapter.clickedFeedId = -1;
        }

        /**
         * Appends the first returned feed and then acknowledges the board as read; an empty or
         * null list changes nothing.
         */
        private void handleAddResult(List<Message> dataList)
        {
            if (dataList != null && !dataList.isEmpty())
            {
                Message msg = dataList.get(0);
                adapter.add(msg);
                executeTask(DataLoadTask.TASK_TYPE_BATCH_ACKREAD);
            }

        }

        private void handleInitResult(List<Message> dataList)
        {
            // An empty or null result shows a toast and returns before restorePullUI, leaving the
            // list and the header as they were.
            if (dataList == null || dataList.isEmpty())
            {
                PromptUtil.showToastMessage(getResources().getString(R.string.uc_no_more_bbs_msg), false);
                return;
            }

            adapter.setDataSet(dataList);
            restorePullUI(false);

            // Selects the last entry after 800 ms. With 5 items this is index 4, list position 5
            // after the header. A single item gives 0, so no scroll is posted.
            int position = adapter.getCount() > 0 ? (adapter.getCount() - 1) : 0;
            if (position > 0)
            {
                final int pos = position;
                dataListView.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        dataListView.setSelection(pos + dataListView.getHeaderViewsCount());
                    }
                }, 800);
            }
        }

        /**
         * Prepends older entries while the old top entry stays where it was on screen. The offset
         * is read before insert changes the rows. The list then jumps to loadSize plus the header
         * count, which is the old first entry's new position. Example: 8 loaded with 1 header
         * selects position 9, adapter index 8.
         */
        private void handleHistoryResult(List<Message> dataList)
        {
            final Message beforeFirstMsg = adapter.getFirstItem();
            final int loadSize = dataList.size();
            final Message firstMsg = loadSize > 0 ? dataList.get(0) : null;

            final int headCount = dataListView.getHeaderViewsCount();

            int offsetY = getOffsetY(dataListView.getFirstVisiblePosition(), beforeFirstMsg, firstMsg);
            restorePullUI(false);
            adapter.insert(dataList, 0);
            showItem(loadSize + headCount, offsetY);
            // An empty page marks history as exhausted. It still runs the insert and reselects
            // position headCount.
            if (dataList.isEmpty())
            {
                noDataCanLoad = true;
            }
        }

        /**
         * Returns the top, in pixels, of the first message row; when pos is 0 the header is child
         * 0, so child 1 is used. If that row's time line is visible and both first messages fall
         * on the same day, the line's height and vertical margins are added. Example: a top of -20
         * and a line of 30 with margins 5 and 5 give 20. With no such row the result is 0.
         */
        private int getOffsetY(int pos, Message firstMsgBefore, Message firstMsg)
        {
            View topView;
            if (pos == 0)
            {
                topView = dataListView.getChildAt(1);
            } else
            {
                topView = dataListView.getChildAt(0);
            }

            if (topView == null)
            {
                return 0;
            }

            int offsetY = topView.getTop();

            View headTimeLine = topView.findViewById(R.id.common_time_line_view);
            if ((headTimeLine != null) && (headTimeLine.getVisibility() == View.VISIBLE)
                    && (firstMsgBefore != null) && (firstMsg != null) && DateUtil.isSameDayOfMillis(
                    firstMsgBefore.timestamp, firstMsg.timestamp))
            {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) headTimeLine.getLayoutParams();
                offsetY += (headTimeLine.getHeight() + lp.topMargin + lp.bottomMargin);
            }

            return offsetY;
        }

        private void showPullUI()
        {
            // Only history loads show the header here; other task types leave it as it is.
            if (taskType != DataLoadTask.TASK_TYPE_HISTORY)
            {
                return;
            }

            loadingBarView.setVisibility(View.VISIBLE);
            historyLoading = true;
        }

        private void restorePullUI(boolean showAddMsg)
        {
            // Clearing historyLoading lets the next idle scroll at the top start another history
            // load.
            loadingBarView.setVisibility(View.GONE);
            historyLoading = false;
        }
    }
}
