/*
 * Shows one board's message feed in a list. It loads the newest page on open, loads older pages
 * when the user rests at the top, and reacts to board broadcasts. Each load or change runs as a
 * fresh DataLoadTask on the common thread pool. runTask calls BBSManager off the UI thread, then
 * finishTask and handleResult update the adapter and the loading header on the UI thread. The
 * flags isFirstRow, historyLoading and noDataCanLoad link the scroll callbacks to those tasks. The
 * loading header sits at list position 0, so row positions are offset by one. A successful initial
 * load always chains a batch ack-read task.
 */
package com.sellelor.uc.activity.appcenter;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.external.common.FSBitmapDownloader;
import com.sellelor.external.common.FSDownloader;
import com.sellelor.external.touchgallery.TouchView.UrlTouchImageView;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.chat.OnMenuClickListener;
import com.sellelor.uc.adapter.BBSMsgListAdapter;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.appcenter.BBSInfo;
import com.sellelor.uc.biz.appcenter.BBSManager;
import com.sellelor.uc.biz.appcenter.BBSUtil;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.thrift.APICustomizedContent;
import com.sellelor.uc.thrift.APIMessageId;
import com.sellelor.uc.thrift.APIOAContent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * app中心--工作圈（互动+任务）
 */
public class BBSMsgListActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener,
        ImageClickListener, BBSMsgListAdapter.OnLongClickListener
{
    /** log标识 */
    private static final String TAG = "BBSMsgListActivity";
    /**
     * Activity context, set in onCreate before any view, adapter or task is built, and passed to
     * the adapter, menus, receivers and prompts.
     */
    private Context instance;
    private View loadingBarView;
    private UrlTouchImageView imageView;// 全屏大图
    private FSDownloader downloader;
    private BroadcastReceiver receiver;
    private ImageView ivBack;// 返回
    private TextView tvTitle;// 标题
    private BBSMsgListAdapter adapter;// 适配器
    private ListView dataListView;
    /**
     * Updated on every onScroll; true only while list position 0, the loading header, is the first
     * visible item.
     */
    private boolean isFirstRow;
    /**
     * Set once a history request returns an empty list; after that, reaching the top no longer
     * shows the header or requests history.
     */
    private boolean noDataCanLoad;// 没有数据可加载
    /**
     * Guards against a second history request while one is in flight; set when a history task
     * starts and cleared by restorePullUI.
     */
    private boolean historyLoading;// 正在拉取历史记录
    /**
     * Read from the intent, defaulting to 0. Every broadcast branch compares incoming board ids
     * against it, and every BBSManager call is scoped to it.
     */
    private int bbsBoardId;// 工作圈id
    private String bbsBoardName;// 工作圈名称
    private String bbsCategory;// 工作圈类型：互动=bbs 任务=task
    private TextView tvNum;// 未办数量
    private RelativeLayout rlMyTask;// 我的任务
    private LinearLayout bottomMenu;// 底部菜单
    private TextView bbsTV;// 互动
    private TextView taskTV;// 任务

    /**
     * 初始化界面对象
     *
     * @param savedInstanceState 上次存储状态
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbs_msg_list);
        instance = this;

        // Order matters: initView must run first because initListener uses its views, and the
        // adapter must exist before initData starts the first task, whose result is written into
        // it.
        initView();
        initListener();
        registReceiver();
        initData();
    }

    private void initView()
    {
        // UrlTouchImageView overlays the list as a full-screen viewer and stays hidden until an
        // image is clicked.
        dataListView = (ListView) findViewById(R.id.bbs_msg_listview);
        imageView = (UrlTouchImageView) findViewById(R.id.imageViewer);
        imageView.setBackgroundColor(getResources().getColor(R.color.black));
        imageView.setVisibility(View.GONE);

        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvNum = (TextView) findViewById(R.id.tv_num);
        rlMyTask = (RelativeLayout) findViewById(R.id.rl_my_task);
        bottomMenu = (LinearLayout) findViewById(R.id.bottom_menu);
        bbsTV = (TextView) findViewById(R.id.bbs_msg_list_bbs_tv);
        taskTV = (TextView) findViewById(R.id.bbs_msg_list_task_tv);

        bbsTV.setOnClickListener(this);
        taskTV.setOnClickListener(this);

        // The header is added here, before initListener calls setAdapter. It takes list position
        // 0, which is why later position math adds getHeaderViewsCount or subtracts one.
        addLoadingPBar();

        // The bottom menu is hidden only when a user config exists and forbids task boards; with
        // no user or config it keeps its layout visibility.
        UserInfo user = MyApplication.getInstance().getLoginUser();
        if (user != null && user.config != null)
        {
            if (!user.config.canReceiveTaskBBS())
            {
                bottomMenu.setVisibility(View.GONE);
            }
        }
    }

    private void initListener()
    {
        ivBack.setOnClickListener(this);
        rlMyTask.setOnClickListener(this);
        // The adapter starts with no data; handleInitResult later fills it through setDataSet.
        adapter = new BBSMsgListAdapter(instance, null);
        dataListView.setAdapter(adapter);
        dataListView.setOnScrollListener(this);
        adapter.setOnLongClickListener(this);

        //加载大图
        imageView.setOnClickListener(new View.OnClickListener()
        {
            // Tapping the viewer hides it and leaves the full-screen mode entered in onImageClick.
            public void onClick(View v)
            {
                imageView.setVisibility(View.GONE);
                setNotFullScreen();
            }
        });
    }

    /**
     * 注册广播
     */
    private void registReceiver()
    {
        receiver = new BBSBroadCastReceiver();
        // All seven actions share this one filter and this one receiver, which tells them apart by
        // action string in onReceive.
        String targetUriFilter = "gnet://com.sellelor.uc/message/" + Constants.SESSION_TYPE_APPLY + "/10488557";
        BroadcastUtil.registerNewMsgReceiver(instance, receiver, "com.sellelor.uc.action.newmsg", targetUriFilter);
        BroadcastUtil.registerNewMsgReceiver(instance, receiver, "com.sellelor.uc.action.bbsAckMsg", targetUriFilter);
        BroadcastUtil.registerNewMsgReceiver(instance, receiver, "com.sellelor.uc.action.bbsBoardEditMsg", targetUriFilter);
        BroadcastUtil.registerNewMsgReceiver(instance, receiver, "com.sellelor.uc.action.bbsDelMsg", targetUriFilter);
        BroadcastUtil.registerNewMsgReceiver(instance, receiver, "com.sellelor.uc.action.bbsTaskAddMsg", targetUriFilter);
        BroadcastUtil.registerNewMsgReceiver(instance, receiver, "com.sellelor.uc.action.bbsTaskReplyUpdateMsg", targetUriFilter);
        BroadcastUtil.registerNewMsgReceiver(instance, receiver, "com.sellelor.uc.action.bbsDestroyMsg", targetUriFilter);
    }

    private void initData()
    {
        // A missing extra gives board id 0; incoming broadcasts are then matched against 0.
        bbsBoardId = getIntent().getIntExtra("extra_bbs_board_id", 0);
        bbsBoardName = getIntent().getStringExtra("extra_bbs_board_name");
        bbsCategory = getIntent().getStringExtra("extra_bbs_feed_type");

        // 标题显示
        tvTitle.setText(bbsBoardName);

        //互动模式 =    bottomMenu不显示 , 只显示数据列表
        if ("bbs".equals(bbsCategory))
        {
            bottomMenu.setVisibility(View.GONE);

            //任务模式 =    bottomMenu不显示 , 只显示数据列表
        }
        else if ("task".equals(bbsCategory))
        {
            bottomMenu.setVisibility(View.GONE);
        }

        // 进来就拉取数据，并更新已读
        executeTask(DataLoadTask.TASK_TYPE_INIT);
    }

    /**
     * Called from the board-edit broadcast so the title tracks a renamed board.
     */
    private void updateBoardName(String boardName)
    {
        bbsBoardName = boardName;
        tvTitle.setText(bbsBoardName);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        LogUtil.i(TAG, "onDestroy");
        // Only the receiver is released here. Tasks still running can finish afterwards, and
        // handleResult then returns early only if the adapter is null.
        BroadcastUtil.unregisterReceiver(receiver);//取消注册广播
    }

    /**
     * 点击事件
     *
     * @param v view对象
     */
    @Override
    public void onClick(View v)
    {
        // Each target opens a new activity for the same board id; the extras differ only in title
        // and feed type.
        int id = v.getId();
        if (id == R.id.iv_back)
        { //返回
            onBackPressed();
        }
        else if (id == R.id.rl_my_task)
        { //我的任务
            // "My tasks" goes to BBSMyTaskListActivity with type task, while the two menu tabs
            // open FeedListActivity.
            Intent intent = new Intent(BBSMsgListActivity.this, BBSMyTaskListActivity.class);
            intent.putExtra("extra_bbs_board_id", bbsBoardId);
            intent.putExtra("extra_bbs_board_name", getString(R.string.uc_bbs_task_my_task));
            intent.putExtra("extra_bbs_feed_type", "task");
            startActivity(intent);
        }
        else if (id == R.id.bbs_msg_list_bbs_tv)
        { //互动
            Intent bbsIntent = new Intent(BBSMsgListActivity.this, FeedListActivity.class);
            bbsIntent.putExtra("extra_bbs_board_id", bbsBoardId);
            bbsIntent.putExtra("extra_bbs_board_name", getString(R.string.uc_bbs_title));
            bbsIntent.putExtra("extra_bbs_feed_type", "bbs");
            startActivity(bbsIntent);
        }
        else if (id == R.id.bbs_msg_list_task_tv)
        { //任务
            Intent task = new Intent(BBSMsgListActivity.this, FeedListActivity.class);
            task.putExtra("extra_bbs_board_id", bbsBoardId);
            task.putExtra("extra_bbs_board_name", getString(R.string.uc_bbs_task_title));
            task.putExtra("extra_bbs_feed_type", "task");
            startActivity(task);
        }
    }

    /**
     * 添加加载框
     */
    private void addLoadingPBar()
    {
        // Inflated with no parent and hidden by default; it becomes visible only when the list top
        // is reached or a history task starts.
        loadingBarView = LayoutInflater.from(instance).inflate(R.layout.common_loading_progress, null);
        loadingBarView.setVisibility(View.GONE);
        dataListView.addHeaderView(loadingBarView);
        dataListView.setHeaderDividersEnabled(false);
    }

    /**
     * 长按item
     */
    @Override
    public void onLongClick(int position)
    {
        // A one-item menu; the long-pressed position travels through MenuClickListener into the
        // delete task as its Integer argument.
        List<Integer> itemList = new ArrayList<Integer>(1);
        itemList.add(R.string.msg_del_menu_title);
        PromptUtil.showMsgMenu(null, itemList, instance, new MenuClickListener(position), false);
    }

    /**
     * 列表滚动处理
     *
     * @param view listView对象
     * @param firstVisibleItem 第一个可见项位置
     * @param visibleItemCount 可见项个数
     * @param totalItemCount 总项个数
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Position 0 is the loading header, so this flags that the list is scrolled fully to the
        // top.
        if (firstVisibleItem == 0)
        {
            isFirstRow = true;
        }
        else
        {
            isFirstRow = false;
        }
    }

    /**
     * 列状态转变
     *
     * @param view listView对象
     * @param scrollState 状态值
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // The adapter reads scrollState itself, so it is updated before the cache pass below.
        int preScrollState = adapter.scrollState;
        adapter.scrollState = scrollState;
        // 这里需要加非链接的缓存命中判断，否则会有空白闪烁
        if (adapter.useCache && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING)
        {
            // The visible range is widened by one row to cover the header and clamped to the
            // adapter size. For example, first 3, last 8, count 20 rebinds 2 through 8; first 0,
            // last 25, count 20 rebinds 0 through 19.
            int firstVisiblePos = dataListView.getFirstVisiblePosition();
            int lastVisiblePos = dataListView.getLastVisiblePosition();
            int headSize = 1;
            int start = firstVisiblePos - 1 < 0 ? 0 : firstVisiblePos - headSize;
            int totalSize = adapter.getCount();
            int end = lastVisiblePos >= totalSize ? totalSize - 1 : lastVisiblePos;
            for (int i = start; i <= end; i++)
            {
                // Each visible row is rebound through getView using the adapter's own cached view
                // from link[i].
                adapter.getView(i, adapter.link[i], null);
            }
        }

        // 滚动到顶部
        if (isFirstRow && !noDataCanLoad)
        {
            loadingBarView.setVisibility(View.VISIBLE); //显示加载框
            if (scrollState == SCROLL_STATE_IDLE && !historyLoading)
            {
                Message msg = adapter.getFirstItem();
                // The feed id of the oldest loaded message is the anchor for the page before it.
                long bbsFeedID = BBSUtil.getFeedIDByMsg(msg);
                LogUtil.d(TAG, "onScrollStateChanged-> first msg = %s", msg);

                // 拉取第一条bbs消息之前的历史消息
                if (bbsFeedID > 0)
                {
                    executeTask(DataLoadTask.TASK_TYPE_HISTORY, bbsFeedID);
                    historyLoading = true;
                }
                else
                {
                    LogUtil.w(TAG, "onScrollStateChanged->not found bbsId by msg: %s", bbsFeedID);
                    loadingBarView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 点击图片，全屏显示
     */
    @Override
    public void onImageClick(String imgUrl)
    {
        // The downloader is created once and reused, with its file size capped by
        // getMemorySizeOfApp using the factor 0.1.
        if (downloader == null)
        {
            downloader = new FSBitmapDownloader();
            downloader.updateMaxFileSize(DeviceUtil.getMemorySizeOfApp(instance, 0.1f));
        }

        if (downloader != null)
        {
            imageView.setDownloader(downloader);
        }
        imageView.setUrl(imgUrl, 1);
        imageView.setVisibility(View.VISIBLE);
        setFullScreen();
    }

    /**
     * 菜单选择监听器
     */
    private class MenuClickListener implements OnMenuClickListener
    {
        /**
         * Row position captured at long-press time and later passed unchanged to the delete task.
         */
        int position;

        public MenuClickListener(int _position)
        {
            this.position = _position;
        }

        @Override
        public void onClick(Dialog container, int v)
        {
            // Only the delete entry starts work, but the dialog is dismissed for any choice.
            if (v == R.string.msg_del_menu_title)
            { //删除
                executeTask(DataLoadTask.TASK_TYPE_DELETE_MSG, position);
            }
            if (container != null)
            {
                container.dismiss();
            }
        }
    }

    /**
     * 开始异步任务
     *
     * @param taskType 任务类型
     * @param args 参数
     */
    private void executeTask(int taskType, Object... args)
    {
        // Every call builds a new task, since an AsyncTask runs only once. On the shared pool,
        // several tasks can run and finish in any order.
        DataLoadTask loadTask = new DataLoadTask(taskType);
        loadTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, args);
    }

    /**
     * 数据加载任务类
     */
    @SuppressWarnings("rawtypes")
    private class DataLoadTask extends AsyncTask
    {
        /**
         * Task kinds; each selects a BBSManager call in runTask and a result branch in
         * handleResult.
         */
        public static final int TASK_TYPE_INIT = 0x001;
        public static final int TASK_TYPE_HISTORY = 0x002;
        public static final int TASK_TYPE_BATCH_ACKREAD = 0x003;
        public static final int TASK_TYPE_TODO_COUNT = 0x004;
        public static final int TASK_TYPE_DELETE_MSG = 0x005;

        private int taskType;

        public DataLoadTask(int taskType)
        {
            this.taskType = taskType;
        }

        /**
         * 开始加载
         *
         * @param args 可变参数
         * @return 返回结果
         */
        @Override
        protected Object doInBackground(Object[] args)
        {
            // Runs on a pool thread; it must not touch views.
            return runTask(args);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            // Runs on the UI thread; every runTask path returns a ReturnMessage, so this cast
            // holds.
            finishTask((ReturnMessage) result);// run on ui thread
        }

        protected ReturnMessage runTask(Object... args)
        {
            ReturnMessage bizResult = null;
            switch (taskType)
            {
                case TASK_TYPE_INIT:
                    // The first page asks for 12 items with 0 as the starting id; the history
                    // branch sends the same call with the oldest feed id instead.
                    bizResult = BBSManager.getInstance().getBBSMsgList(bbsBoardId, 0, 0, 12);// 团队圈（工作圈）
                    break;
                case TASK_TYPE_HISTORY:
                    // The argument arrives autoboxed from the long bbsFeedID, so it must be
                    // unboxed as Long, not Integer.
                    long fromMessageID = (Long) args[0];
                    bizResult = BBSManager.getInstance().getBBSMsgList(bbsBoardId, 0, fromMessageID, 12);// 团队圈（工作圈）
                    break;
                case TASK_TYPE_BATCH_ACKREAD:
                    bizResult = BBSManager.getInstance().batchAckRead(bbsBoardId);
                    break;
                case TASK_TYPE_TODO_COUNT:
                    bizResult = BBSManager.getInstance().getTaskTodoCount(bbsBoardId);
                    break;
                case TASK_TYPE_DELETE_MSG:
                    // The list position passed from the long-press menu; on success the body
                    // carries the deleted item's bbs id, not this position.
                    int position = (Integer) args[0];
                    bizResult = BBSManager.getInstance().deleteBBSMsg(position, true);
                    break;
                default:
                    LogUtil.e(TAG, "DataLoadTask->doInBackground->unknown taskType: %d", taskType);
                    // Unknown types still return a ReturnMessage built with -1, so onPostExecute
                    // never casts a missing result.
                    bizResult = new ReturnMessage(-1);
                    break;
            }
            return bizResult;
        }

        protected void finishTask(ReturnMessage bizResult)
        {
            // Pairs with addTask in onPreExecute; onCancelled undoes the same registration on the
            // other exit path.
            removeTask(this);

            // Expects a non-null result, because bizResult.isSuccessFul is called without a null
            // check.
            handleResult(bizResult);
            super.onPostExecute(bizResult);
        }

        @Override
        protected void onPreExecute()
        {
            // Runs on the UI thread before doInBackground, so the header and historyLoading are
            // set before any network work starts.
            addTask(this);
            showPullUI();
            super.onPreExecute();
        }

        @Override
        protected void onCancelled()
        {
            // A cancelled task never reaches finishTask, so it must drop its registration and
            // reset the header here.
            removeTask(this);
            restorePullUI(false);
            super.onCancelled();
        }

        private void handleResult(ReturnMessage bizResult)
        {
            // handleResult returns without touching views when the adapter is null.
            if (adapter == null)
            {
                LogUtil.w(TAG, "handleResult->invalid adapter null, maybe activity has beem destroyed");
                return;
            }

            if (bizResult.isSuccessFul())
            {
                switch (taskType)
                {
                    case TASK_TYPE_INIT:
                        // The ack-read is chained only after a successful first page, so messages
                        // are acknowledged only once they are on screen.
                        handleInitResult((List<Message>) bizResult.body);
                        // 初始化bbs列表批量更新已读（工作圈）
                        executeTask(DataLoadTask.TASK_TYPE_BATCH_ACKREAD);
                        break;
                    case TASK_TYPE_HISTORY:
                        handleHistoryResult((List<Message>) bizResult.body);
                        break;
                    case TASK_TYPE_BATCH_ACKREAD:
                        LogUtil.i(TAG, "hanldeResult->batch ack read success, boardId = %d", bbsBoardId);
                        break;
                    case TASK_TYPE_TODO_COUNT:
                        handleTaskTodoCount((Integer) bizResult.body);
                        break;
                    case TASK_TYPE_DELETE_MSG:
                        // The delete result names the removed item by bbs id; the adapter looks it
                        // up and drops it from the list.
                        int bbsID = (Integer) bizResult.body;
                        Message msg = adapter.getItemByBBSId(bbsID);
                        adapter.remove(msg);// 该条动态已被本地删除
                        break;
                    default:
                        restorePullUI(false);
                        break;
                }
            }
            else
            {
                // On failure, ErrorHandler handles the code for display and the header and loading
                // flag are reset so another history request can start.
                LogUtil.e(TAG, "handleResult->dataLoad failure, invalid resultCode= %d", bizResult.errorCode);
                ErrorHandler.handleBBSMsgErrorCode(instance, bizResult.errorCode, null);
                restorePullUI(false);
            }
        }

        private void handleTaskTodoCount(int count)
        {
            // INVISIBLE keeps the badge's layout space. For example, 0 hides it, 42 shows "42" at
            // size 11, and 150 shows "99+" at size 9.
            if (count <= 0)
            {//无未完成任务 = 任务数量不显示
                tvNum.setVisibility(View.INVISIBLE);

            }
            else
            {//有未完成任务 = 任务数量显示
                tvNum.setVisibility(View.VISIBLE);
                if (count > 99)
                {
                    //未完成任务数大于99个, 数量显示99+
                    tvNum.setText("99+");
                    tvNum.setTextSize(9);
                }
                else
                {
                    //未完成任务数不大于99个, 数量真实显示
                    tvNum.setText(String.valueOf(count));
                    tvNum.setTextSize(11);
                }
            }
        }

        /**
         * 处理初始化结果
         *
         * @param msgList 消息列表
         */
        private void handleInitResult(List<Message> msgList)
        {
            // On an empty first page the adapter keeps its current rows and only a toast is shown.
            if (msgList == null || msgList.isEmpty())
            {
                PromptUtil.showToastMessage(getResources().getString(R.string.uc_no_more_bbs_msg), false);
                return;
            }
            adapter.setDataSet(msgList);
            restorePullUI(false);
            // lastPos is 0 for zero or one rows, so auto-scrolling happens only with at least two
            // rows.
            int lastPos = adapter.getCount() > 0 ? adapter.getCount() - 1 : 0;
            if (lastPos > 0)
            {
                final ListView lv = dataListView;
                // 延时多次滚动到listview的最后
                for (int i = 1; i <= 3; i++)
                {
                    dataListView.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            lv.setSelection(lv.getBottom());
                        }
                    }, i * 500);
                }
            }
        }

        private void handleHistoryResult(List<Message> msgList)
        {
            // The old first item and the scroll offset are read before insert, because inserting
            // shifts every row position.
            Message oldFirstBBSMsg = adapter.getFirstItem();
            int loadCount = msgList.size();
            Message firstLoadMsg = loadCount > 0 ? msgList.get(0) : null;
            // With 12 loaded rows plus 1 header this gives 13, the position the old first message
            // moves to once the page is inserted at index 0.
            int offsetTop = loadCount + dataListView.getHeaderViewsCount(); // 刷新后应该显示的第一条bbs所在的位置
            int offsetY = getOffsetY(dataListView.getFirstVisiblePosition(), oldFirstBBSMsg, firstLoadMsg);

            restorePullUI(false);

            adapter.insert(msgList, 0);

            // Restores the old first message to its previous pixel offset, so the view does not
            // jump when rows appear above it.
            showItem(offsetTop, offsetY);

            // An empty page still runs insert and showItem; it then stops any further history
            // requests.
            if (msgList.isEmpty())
            {
                noDataCanLoad = true;
            }
        }

        private int getOffsetY(int firstVisiblePos, Message oldFirstMsg, Message newFirstMsg)
        {
            // At position 0 the first child is the header, so the first message row is child 1.
            View firstView = null;
            if (firstVisiblePos == 0)
            {
                firstView = dataListView.getChildAt(1);
            }
            else
            {
                firstView = dataListView.getChildAt(0);
            }
            // With no row view, offset 0 pins the restored item to the list top.
            if (firstView == null)
            {
                return 0;
            }

            int offset = firstView.getTop();
            View dateView = firstView.findViewById(R.id.common_time_line_view);
            // When the old first row shows its date line and both messages fall on the same day,
            // the offset grows by that line's height plus its vertical margins. For example, top
            // -20, height 40 and margins 8 and 8 give 36.
            if (dateView != null && dateView.getVisibility() == View.VISIBLE && oldFirstMsg != null && newFirstMsg != null)
            {
                boolean isSameDay = DateUtil.isSameDayOfMillis(oldFirstMsg.timestamp, newFirstMsg.timestamp);
                if (isSameDay)
                {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) dateView.getLayoutParams();
                    offset += (dateView.getHeight() + lp.topMargin + lp.bottomMargin);
                }
            }

            return offset;
        }

        private void showPullUI()
        {
            // Only history tasks show the header; the other task types leave it alone.
            if (taskType == TASK_TYPE_HISTORY)
            {
                loadingBarView.setVisibility(View.VISIBLE); //显示加载框
                historyLoading = true;
            }
        }

        private void restorePullUI(boolean bListFull)
        {
            // Every caller passes false here, and the header and loading flag are reset the same
            // way for all task types.
            loadingBarView.setVisibility(View.GONE);//隐藏加载框
            historyLoading = false;
        }
    }

    /**
     * 显示第X个item
     *
     * @param positon 显示的位置
     * @param offset 距顶部的偏移
     */
    private void showItem(int positon, int offset)
    {
        // setSelectionFromTop places the row at that position the given number of pixels below the
        // list top.
        if (dataListView != null)
        {
            dataListView.setSelectionFromTop(positon, offset);
            LogUtil.i(TAG, "showItem->position = %d, offsetY = %d", positon, offset);
        }
    }

    /**
     * 广播接收者
     */
    private class BBSBroadCastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            LogUtil.i(TAG, "onReceive->action = %s", intent.getAction());
            // Actions are compared ignoring case, and each branch reads the message from the
            // extra_message extra.
            if ("com.sellelor.uc.action.newmsg".equalsIgnoreCase(intent.getAction()))
            {
                Message msg = (Message)intent.getSerializableExtra("extra_message");
                int bbsBoardID = BBSUtil.getBBSBoardIDByMsg(msg);
                // A new OA message for this board reloads the first page, which also queues a
                // fresh ack-read.
                if (bbsBoardID == bbsBoardId && msg.protocolid == APIMessageId.OA.getValue() && msg.content instanceof APIOAContent)
                {
                    executeTask(DataLoadTask.TASK_TYPE_INIT);
                    LogUtil.i(TAG, "onReceive->add new msg to bbs ui: %s", msg);
                }

            }
            else if ("com.sellelor.uc.action.bbsAckMsg".equalsIgnoreCase(intent.getAction()))
            {
                Message msg = (Message)intent.getSerializableExtra("extra_message");
                int bbsBoardID = BBSUtil.getBBSBoardIDByMsg(msg);
                if (bbsBoardID == bbsBoardId && msg.protocolid == APIMessageId.Customized.getValue())
                {
                    // The message is matched by feed id; if it is found, its state becomes 4 and
                    // the list is redrawn.
                    long bbsID = BBSUtil.getFeedIDByMsg(msg);
                    Message bbsMsg = adapter.getItemByFeedId(bbsID);
                    if (bbsMsg != null)
                    {
                        bbsMsg.state = 4;
                        adapter.notifyDataSetChanged();
                        LogUtil.i(TAG, "onReceive->update msg state read: %s", bbsMsg);
                    }
                    else
                    {
                        LogUtil.i(TAG, "onReceive->not found msg by bbsID = %d", bbsID);
                    }
                }
            }
            else if ("com.sellelor.uc.action.bbsTaskReplyUpdateMsg".equalsIgnoreCase(intent.getAction()))
            {
                //暂不处理
            }
            else if ("com.sellelor.uc.action.bbsBoardEditMsg".equalsIgnoreCase(intent.getAction()))
            {
                Message msg = (Message)intent.getSerializableExtra("extra_message");
                int bbsBoardID = BBSUtil.getBBSBoardIDByMsg(msg);
                if (bbsBoardID == bbsBoardId && msg.protocolid == APIMessageId.Customized.getValue())
                {
                    // Only a non-empty board_name renames the title; an empty one is just logged.
                    String boardName = BBSUtil.getPropertyByMsg(msg, "board_name");
                    if (!TextUtils.isEmpty(boardName))
                    {
                        updateBoardName(boardName);
                        LogUtil.i(TAG, "onReceive->update boardname: %s", boardName);
                    }
                    else
                    {
                        LogUtil.w(TAG, "onReceive->Invalid boardname empty");
                    }
                }
            }
            else if ("com.sellelor.uc.action.bbsDestroyMsg".equalsIgnoreCase(intent.getAction()))
            {
                Message msg = (Message)intent.getSerializableExtra("extra_message");
                int bbsBoardID = BBSUtil.getBBSBoardIDByMsg(msg);
                // A destroy event for this board reloads the first page, without the protocol
                // check used by the other branches.
                if (bbsBoardID == bbsBoardId)
                {
                    executeTask(DataLoadTask.TASK_TYPE_INIT);
                }

            }
            else if ("com.sellelor.uc.action.bbsDelMsg".equalsIgnoreCase(intent.getAction()))
            {
                //暂不处理
            }
            else if ("com.sellelor.uc.action.bbsTaskAddMsg".equalsIgnoreCase(intent.getAction()))
            {
                Message msg = (Message)intent.getSerializableExtra("extra_message");
                int bbsBoardID = BBSUtil.getBBSBoardIDByMsg(msg);
                // Only customized content is handled, and its data3 field must hold the JSON for
                // the new task.
                if (bbsBoardID == bbsBoardId && msg.content instanceof APICustomizedContent)
                {
                    APICustomizedContent apiCustomized = (APICustomizedContent)msg.content;
                    if (!TextUtils.isEmpty(apiCustomized.data3))
                    {
                        try
                        {
                            JSONObject bbsObj = new JSONObject(apiCustomized.data3);
                            BBSInfo bbsInfo = new BBSInfo();
                            // optInt and optString fill in 0 or "" for missing keys, so absent
                            // fields do not throw.
                            bbsInfo.board_id = bbsObj.optInt("board_id");
                            bbsInfo.bbs_id = bbsObj.optInt("bbs_id");
                            bbsInfo.feed_id = bbsObj.optInt("feed_id");
                            // The generic id mirrors feed_id.
                            bbsInfo.id = bbsInfo.feed_id;
                            bbsInfo.feed_type = bbsObj.optString("feed_type");
                            bbsInfo.elements = bbsObj.optString("elements");
                            if (!TextUtils.isEmpty(bbsInfo.elements)) //新增校验body内容，防止笔记内容为空的情况
                            {
                                // For English devices, each marker-wrapped entry of bbs_state_zh
                                // is replaced by the bbs_state_en entry at the same index. If the
                                // English array is shorter, the resulting index error is caught
                                // below.
                                if ("en".equals(DeviceUtil.getLanguage(instance)))
                                {//新的bbs需要加上state，进行判断，所以当本地语言发生变化时，需要修改此处
                                 //先读取资源文件
                                    String[] srcs = MyApplication.getInstance().getResources().getStringArray(R.array.bbs_state_zh);
                                    String[] dests = MyApplication.getInstance().getResources().getStringArray(R.array.bbs_state_en);
                                    if (srcs != null && dests != null)
                                    {
                                        for (int i = 0; i < srcs.length; i++)
                                        {
                                            if (bbsInfo.elements.contains("<!--{{-->" + srcs[i] + "<!--}}-->"))
                                            {
                                                String destState = bbsInfo.elements.replace("<!--{{-->" + srcs[i]
                                                        + "<!--}}-->", "<!--{{-->" + dests[i]
                                                        + "<!--}}-->");
                                                bbsInfo.elements = destState;
                                            }
                                        }
                                    }
                                }
                                // Wrapping happens only for non-empty elements, giving the content
                                // a zero-margin HTML page.
                                String body = "<html><body style='margin:0;'>" + bbsInfo.elements + "</body></html>";
                                bbsInfo.elements = body;
                            }

                            bbsInfo.detailAuth = bbsObj.optInt("detailAuth");
                            bbsInfo.detailURL = bbsObj.optString("detailURL");
                            bbsInfo.customizedData = bbsObj.optString("customizedData");

                            BBSUtil.buildCommentEnableValue(bbsInfo); //初始化评论关联数据
                            Message bbsMsg = BBSUtil.buildBBSMessage(bbsInfo);
                            // The new task is appended at the end, the list jumps to its row
                            // (count minus one plus headers), and an ack-read is queued.
                            adapter.add(bbsMsg);
                            dataListView.setSelection(adapter.getCount() - 1 + dataListView.getHeaderViewsCount());
                            executeTask(DataLoadTask.TASK_TYPE_BATCH_ACKREAD);//新的动态执行批量更新已读
                        }
                        catch (Exception e)
                        {
                            // Any exception, from JSON parsing or building the message, is only
                            // logged, and the list stays unchanged.
                            LogUtil.e(TAG, "onReceive->build new task msg failure: %s", e.toString());
                        }
                    }
                }
            }
        }
    }
}
