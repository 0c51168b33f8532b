/*
 * Shows the group announcement and broadcast feed of one chat group as a pull-to-refresh list, and
 * opens a tapped entry in the external browser or an in-app page. An AsyncTask runs each request
 * on a shared pool and applies the result to the adapter on the main thread. A broadcast receiver
 * keeps the list current. It inserts new messages at the top, refreshes a row when an
 * acknowledgement arrives, and removes rows when a delete arrives. The adapter's clickedInfo and
 * clickIndex fields pass the row to refresh from a tap or a broadcast to the REFRESH_SPECIFIED
 * task, which resets them once it has run.
 */
package com.sellelor.uc.activity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.external.pulltorefresh.library.PullToRefreshBase;
import com.sellelor.external.pulltorefresh.library.PullToRefreshListView;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.StringUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.appcenter.BBSInfo;
import com.sellelor.uc.biz.appcenter.BBSManager;
import com.sellelor.uc.biz.appcenter.BBSUtil;
import com.sellelor.uc.biz.msgmgr.ComplexViewEngine;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.rest.appcenter.UCAppcenterClient;
import com.sellelor.uc.thrift.APITextDetailType;
import com.sellelor.uc.thrift.TextContent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** 群公告，广播，界面 */
public class ChatBroadCastListActivity extends BaseActivity implements View.OnClickListener
{
    private static final String TAG = "ChatBroadCastListActivity";

    /** 数据列表控件 */
    private PullToRefreshListView dataListView;
    /** 适配器 */
    private MyAdapter adapter;
    /** 返回按钮 */
    private View backBtn;
    /** 名称 */
    private TextView titleTV;

    /** 群id */
    private int groupId;
    /**
     * Read from the launching intent in initData; its identifier gives groupId and the address
     * used for new chat messages in registerReceiver.
     */
    private ChatRoomSession chatSession;
    /**
     * Taken from the launching intent and passed unchanged to every feed list and single feed
     * request.
     */
    private String feed_type;
    /**
     * One receiver instance is registered for up to three actions and unregistered once in
     * onDestroy.
     */
    private BroadcastReceiver receiver;

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_bbs_list);
        initView();
        initListener();
        initData();
        // Must run after initData, because registerReceiver reads chatSession to decide whether to
        // listen for new chat messages.
        registerReceiver();
    }

    private void initView()
    {
        dataListView = (PullToRefreshListView)findViewById(R.id.chat_bbs_listview);
        titleTV = (TextView)findViewById(R.id.common_title_tv);
        backBtn = findViewById(R.id.common_back_btn);
        backBtn.setVisibility(View.VISIBLE);// 必须要有返回按钮
    }

    /** 初始化监听器 */
    private void initListener()
    {
        backBtn.setOnClickListener(this);

        adapter = new MyAdapter();
        dataListView.setAdapter(adapter);
        dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The ListView counts header views, such as the pull-to-refresh header, in the
                // position, so they are subtracted to index the adapter's data.
                position = position - dataListView.getRefreshableView().getHeaderViewsCount();
                Message msg = adapter.getItem(position);
                BBSInfo oaInfo = (BBSInfo)msg.content;
                adapter.clickedInfo = msg;
                // Stored so that a later REFRESH_SPECIFIED task requests this row's feed and
                // writes the fresh copy back at this index.
                adapter.clickIndex = adapter.getData().indexOf(msg);

                try
                {
                    JSONObject customizedDataJson = new JSONObject(oaInfo.customizedData);
                    // Missing keys fall back to their defaults: is_browser 0 opens the entry in
                    // the app, and is_auth 1 means authorised.
                    boolean usePureBrowser = customizedDataJson.optInt("is_browser", 0) == 1;
                    boolean is_auth = customizedDataJson.optInt("is_auth", 1) == 1;
                    if (usePureBrowser)
                    {// 使用外部浏览器打开
                        UserInfo loginUser = MyApplication.getInstance().getLoginUser();
                        // Without a logged-in user there is no account or session for the URL, so
                        // the tap is dropped after logging.
                        if (loginUser == null)
                        {
                            LogUtil.w(TAG, "onItemClick->load by outside browser error, user is null!");
                            return;
                        }

                        // The byte cast keeps the low 8 bits of detailAuth, so the flag is true
                        // only when those bits are zero: 0 or 256 gives true, 1 gives false.
                        String appUrl =
                            Constants.getAppPageUrl(
                                oaInfo.detailURL,
                                loginUser.userAccount,
                                loginUser.loginSessionID,
                                (byte)(oaInfo.detailAuth) == 0,
                                groupId,
                                is_auth);
                        LogUtil.i(TAG, "onItemClick->load by outside browser, app url:%s", appUrl);
                        Uri oauthUri = Uri.parse(appUrl);
                        startActivity(new Intent(Intent.ACTION_VIEW, oauthUri));
                    }
                    else
                    {// 应用内部打开
                        // The in-app page takes the app id derived from the message, plus the URL,
                        // auth byte, feed type, group and is_auth flag.
                        int appId = ComplexViewEngine.getAppIdByMsg(msg);
                        IntentUtil.showAppMsgDetailUI(ChatBroadCastListActivity.this,
                            null,
                            (byte)APITextDetailType.URLType.getValue(),
                            oaInfo.detailURL,
                            (byte)oaInfo.detailAuth,
                            appId,
                            null,
                            oaInfo.feed_type,
                            groupId,
                            is_auth);
                    }
                }
                catch (JSONException e)
                {
                    // If customizedData is not valid JSON, the entry opens in the app with is_auth
                    // forced to true.
                    LogUtil.i(TAG, "onItemClick-> parse customizedData to json error, load url by bee browser");
                    int appId = ComplexViewEngine.getAppIdByMsg(msg);
                    IntentUtil.showAppMsgDetailUI(ChatBroadCastListActivity.this,
                        null,
                        (byte)APITextDetailType.URLType.getValue(),
                        oaInfo.detailURL,
                        (byte)oaInfo.detailAuth,
                        appId,
                        null,
                        oaInfo.feed_type,
                        groupId,
                        true); //默认为应用内部打开
                }
            }
        });

        dataListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener()
        {
            /** {@inheritDoc} */
            @Override
            public void onRefresh(PullToRefreshBase refreshView)
            {
                // The last row's feed id is the cursor for older entries: with 8 rows, offset is
                // 7, and row 7's feed id is sent with the HISTORY task.
                int offset = adapter.getCount() - 1;
                if (offset >= 0)
                {
                    Message msg = adapter.getItem(offset);
                    long lastFeedId = BBSUtil.getFeedIDByMsg(msg);

                    ChatBroadCastListActivity.this.executeTask(DataLoadTask.TASK_TYPE_HISTORY, lastFeedId);
                }
                else
                {
                    // An empty list has no cursor, so pulling it repeats the initial load.
                    ChatBroadCastListActivity.this.executeTask(DataLoadTask.TASK_TYPE_INIT);
                }
            }
        });
    }

    private void registerReceiver()
    {
        receiver = new BBSBroadCastReceiver();
        // The acknowledge and delete actions share one identifier, built from the apply session
        // type and a fixed id.
        String receiver_identify = "gnet://com.sellelor.uc/message/" + Constants.SESSION_TYPE_APPLY + "/10488557";
        // 接收到新的通知消息时
        BroadcastUtil.registerNewMsgReceiver(this,
            receiver,
            "com.sellelor.uc.action.bbsAckMsg",
            receiver_identify);

        // 接收到删除消息的通知事件时
        BroadcastUtil.registerNewMsgReceiver(this,
            receiver,
            "com.sellelor.uc.action.bbsDelMsg",
            receiver_identify);

        // Always true in practice, since initData has already set chatSession; the new-message
        // action is addressed by conversation type and session identifier.
        if (null != chatSession)
        {
            // 接收到 新的会话消息时
            receiver_identify =
                "gnet://com.sellelor.uc/message/" + chatSession.conversationType + "/"
                    + chatSession.getIdentifyFromChatSessionID();
            BroadcastUtil.registerNewMsgReceiver(this, receiver, "com.sellelor.uc.action.newmsg", receiver_identify);
        }
    }

    /** 初始化界面上的数据 */
    private void initData()
    {
        feed_type = getIntent().getStringExtra("extra_bbs_feed_type");
        chatSession = (ChatRoomSession)getIntent().getSerializableExtra("extra_session_info");
        // initData needs the session extra to be present; groupId filters incoming broadcasts and
        // scopes every request.
        groupId = chatSession.getIdentifyFromChatSessionID();
        titleTV.setText(getString(R.string.chat_option_group_bbs));

        // 初始化加载群公告，广播列表数据
        executeTask(DataLoadTask.TASK_TYPE_INIT);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unregisters the receiver registered for all actions in registerReceiver.
        BroadcastUtil.unregisterReceiver(receiver);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        if (id == R.id.common_back_btn)
        {
            finish();
        }
    }

    private void executeTask(int taskType, Object... objects)
    {
        // Runs on ThreadPool.COMMON_THREAD_POOL instead of AsyncTask's default serial executor;
        // the varargs reach doInBackground as the task's arguments.
        new DataLoadTask(taskType).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, objects);
    }

    /**
     * 数据加载任务
     */
    private class DataLoadTask extends AsyncTask<Object, Object, ReturnMessage>
    {
        /** 初始化 */
        public static final int TASK_TYPE_INIT = 1;
        /** 加载历史 */
        public static final int TASK_TYPE_HISTORY = 2;
        /** 批量签收 */
        public static final int TASK_TYPE_BATCH_ACKREAD = 3;
        /** 刷新指定消息 */
        public static final int TASK_TYPE_REFRESH_SPECIFIED = 4;
        /** 加载指定消息 */
        public static final int TASK_TYPE_ADD_SPECIFIED = 5;
        /**
         * Picks the request in requestInBackground and the way handleResult applies it.
         */
        private int taskType;
        /** 主线程上取得的列表副本，供后台线程遍历 */
        private List<Message> snapshot;

        public DataLoadTask(int taskType)
        {
            this.taskType = taskType;
        }

        /** {@inheritDoc} */
        @Override
        protected void onPreExecute()
        {
            // Copied on the main thread before the background step, so the notification branch can
            // loop over rows without reading the live list while it changes.
            snapshot = adapter.getData() != null ? new ArrayList<Message>(adapter.getData()) : new ArrayList<Message>();
        }

        /** {@inheritDoc} */
        @Override
        protected ReturnMessage doInBackground(Object... objects)
        {
            return requestInBackground(objects);
        }

        /** {@inheritDoc} */
        @Override
        protected void onPostExecute(ReturnMessage rm)
        {
            handleResult(rm);
        }

        protected ReturnMessage requestInBackground(Object... objects)
        {
            // Returned unchanged when no case assigns a result, such as a notification that was
            // null, for another group or for no listed row.
            ReturnMessage rm = new ReturnMessage(-1);
            switch (taskType)
            {
                case TASK_TYPE_BATCH_ACKREAD:
                    // Acknowledges with argument 0; handleResult does nothing further for this
                    // type.
                    rm = BBSManager.getInstance().batchAckRead(0);
                    break;
                case TASK_TYPE_INIT:
                    rm =
                        UCAppcenterClient.getInstance().requestFeedList(0, groupId, feed_type, 0, 0, 8);
                    break;
                case TASK_TYPE_HISTORY:
                    // Must be a Long, which onRefresh supplies by autoboxing the long feed id.
                    long lastFeedId = (Long)objects[0];
                    rm =
                        UCAppcenterClient.getInstance().requestFeedList(0, groupId, feed_type, 0, lastFeedId, 8);
                    break;
                case TASK_TYPE_REFRESH_SPECIFIED:
                    // 点击
                    if (adapter.clickedInfo != null)
                    {
                        // Set by an item tap or a new-message broadcast; the row's feed id is
                        // narrowed to int for the request.
                        rm =
                            UCAppcenterClient.getInstance().requestFeed(0,
                                groupId,
                                feed_type,
                                (int)BBSUtil.getFeedIDByMsg(adapter.clickedInfo));
                    }
                    else
                    {// 通知
                        // Acknowledgement path: the broadcast message is the task argument, and it
                        // is checked first for null and then for group.
                        Message message = (Message)objects[0];
                        if (message == null)
                        {
                            break;
                        }
                        String discuss_id = BBSUtil.getPropertyByMsg(message, "discuss_id");
                        // Compares the message's discuss_id, parsed to int, with this group;
                        // notifications for other groups leave rm at its initial value.
                        if (groupId != StringUtil.parseStringToInt(discuss_id))
                        {// 不是当前群的通知
                            break;
                        }
                        long bbsId = BBSUtil.getBBSIdByMsg(message);
                        // Finds the listed row with the same bbs_id and sets clickIndex to that
                        // row's position, so handleSpecifiedResult can replace it.
                        for (Message m : snapshot)
                        {
                            if (bbsId == ((BBSInfo)m.content).bbs_id)
                            {
                                adapter.clickIndex = snapshot.indexOf(m);
                                rm =
                                    UCAppcenterClient.getInstance().requestFeed(0, groupId, feed_type,
                                        (int)BBSUtil.getFeedIDByMsg(m));
                            }
                        }
                    }
                    break;
                case TASK_TYPE_ADD_SPECIFIED:
                    // Must be an Integer feed id passed as the task argument.
                    int feedId = (Integer)objects[0];
                    rm = UCAppcenterClient.getInstance().requestFeed(0, groupId, feed_type, feedId);
                    break;
                default:
                    break;
            }
            return rm;
        }

        protected void handleResult(ReturnMessage rm)
        {
            // Called first, on success and failure alike, so the pull indicator always stops.
            dataListView.onRefreshComplete();
            if (rm.isSuccessFul())
            {
                // Every result type is read as a list of messages.
                List<Message> result = (List<Message>)rm.body;
                switch (taskType)
                {
                    case TASK_TYPE_BATCH_ACKREAD:
                        break;
                    case TASK_TYPE_INIT:
                        // 没数据
                        if (result == null || result.isEmpty())
                        {
                            // An empty first page shows a no-more toast and leaves any rows
                            // already shown.
                            PromptUtil.showToastMessage(ChatBroadCastListActivity.this.getResources()
                                .getString(R.string.uc_no_more_bbs_msg), false);
                        }
                        else
                        {
                            // A non-empty first page replaces the adapter's list outright.
                            adapter.setData(result);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    case TASK_TYPE_HISTORY:
                        if (adapter.getData() != null)
                        {// 上拉加载
                            if (result != null && !result.isEmpty())
                            {// 加载到了消息
                                // Older entries go at the end, after the row whose feed id was the
                                // cursor.
                                adapter.getData().addAll(result);
                            }
                            else
                            {// 没加载到消息
                                PromptUtil.showToastMessage(ChatBroadCastListActivity.this.getResources()
                                    .getString(R.string.uc_no_more_bbs_msg), false);

                            }
                        }
                        else
                        {
                            // With no list yet, the result becomes the list, even if it is null or
                            // empty.
                            adapter.setData(result);
                        }
                        adapter.notifyDataSetChanged();
                        break;
                    case TASK_TYPE_REFRESH_SPECIFIED:
                        // 刷新指定的数据
                        handleSpecifiedResult(result);
                        break;
                    case TASK_TYPE_ADD_SPECIFIED:
                        // 插入指定的数据
                        break;
                    default:
                        break;
                }
            }
            else
            {
                // 这里做统一错误处理
                LogUtil.e(TAG, "handleResult->dataLoad failure, invalid resultCode= %d", rm.errorCode);
                // Failure codes are logged and passed to the shared error handler with this
                // activity as context.
                ErrorHandler.handleErrorCode(ChatBroadCastListActivity.this, rm.errorCode, null);
            }
        }

        /**
         * 刷新指定位置的消息
         * @param result 返回的消息列表
         */
        private void handleSpecifiedResult(List<Message> result)
        {
            if (result != null && !result.isEmpty())
            {
                // 需保证返回的消息一定是指定的那一条，并且在第一个位置
                Message row = result.get(0);
                // The response is expected to hold the requested feed first; only that row's feed
                // id is compared.
                long feedId = BBSUtil.getFeedIDByMsg(row);

                // Guards against an index left stale when rows were removed or the list replaced
                // after the request began.
                if (adapter.clickIndex >= 0 && adapter.clickIndex < adapter.getCount())
                {
                    // 找到点击的位置
                    long clickedFeedId = BBSUtil.getFeedIDByMsg(adapter.getItem(adapter.clickIndex));
                    // The row is replaced only if it still holds the same feed. For example, a new
                    // message with feed_id 42 at index 0 is replaced by the server's feed 42.
                    if (clickedFeedId == feedId)
                    {
                        // set works on the adapter's own list object, so the ListView shows the
                        // change after notify.
                        adapter.getData().set(adapter.clickIndex, row);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            // Reset even when nothing matched, so the next REFRESH_SPECIFIED task without a tap
            // uses the notification path.
            adapter.clickedInfo = null;
            adapter.clickIndex = -1;
        }
    }

    /**
     * 适配器
     */
    private class MyAdapter extends BaseAdapter
    {
        /**
         * Uses the pattern from a string resource; getView formats every row's created_at with it.
         */
        SimpleDateFormat dateFormat = new SimpleDateFormat(ChatBroadCastListActivity.this.getString(R.string.uc_chat_bbs_time_format));
        // 缓存的消息体，用于新的数据加载
        public Message clickedInfo = null;
        /**
         * -1 means no target row. handleSpecifiedResult only uses values within 0 to getCount() -
         * 1.
         */
        public int clickIndex = -1;

        private List<Message> data;

        /** {@inheritDoc} */
        @Override
        public int getCount()
        {
            // A null list counts as empty, so the ListView asks for no items before the first
            // load.
            return data != null ? data.size() : 0;
        }

        /** {@inheritDoc} */
        @Override
        public Message getItem(int position)
        {
            return data.get(position);
        }

        /** {@inheritDoc} */
        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        /** {@inheritDoc} */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;

            if (convertView == null)
            {
                holder = new ViewHolder();
                // Inflated without a parent; a row inflated here gets a ViewHolder, and reused
                // rows read it back from the tag.
                convertView = getLayoutInflater().inflate(R.layout.chat_bbs_list_item, null);
                holder.titleTV = (TextView)convertView.findViewById(R.id.title);
                holder.dateTV = (TextView)convertView.findViewById(R.id.date);
                holder.contentTV = (TextView)convertView.findViewById(R.id.content);
                // 红点标志位
                holder.unreadTipIV = (ImageView)convertView.findViewById(R.id.iv_unread_tip);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }

            Message msg = getItem(position);
            BBSInfo oaInfo = (BBSInfo)msg.content;
            try
            {
                // Title, description, time and read state all come from the row's customizedData
                // JSON string.
                JSONObject customizedDataJson = new JSONObject(oaInfo.customizedData);
                holder.titleTV.setText(customizedDataJson.optString("title"));
                String description = customizedDataJson.optString("description");
                if (!TextUtils.isEmpty(description))
                {
                    holder.contentTV.setText(description);
                    holder.contentTV.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.contentTV.setVisibility(View.GONE);
                }
                // created_at is read as epoch milliseconds; if it is missing, optLong gives 0, so
                // the date shown is the epoch.
                holder.dateTV.setText(dateFormat.format(new Date(customizedDataJson.optLong("created_at"))));
                int readStatus = customizedDataJson.optInt("read_status");
                // A read_status of 0, or a missing one, shows the unread dot; any other value
                // hides it but keeps its space.
                holder.unreadTipIV.setVisibility(readStatus == 0 ? View.VISIBLE : View.INVISIBLE);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                // Clearing every field stops a recycled view from showing the previous row's
                // content.
                holder.titleTV.setText("");
                holder.contentTV.setVisibility(View.GONE);
                holder.dateTV.setText("");
                holder.unreadTipIV.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        public List<Message> getData()
        {
            return data;
        }

        public void setData(List<Message> data)
        {
            // Keeps the given list itself, so later addAll, set and add calls through getData
            // change what the adapter shows.
            this.data = data;
        }

        /**
         * <每一行的封装>
         */
        class ViewHolder
        {
            TextView titleTV;
            TextView dateTV;
            TextView contentTV;
            ImageView unreadTipIV; //未读消息标志位
        }
    }

    /** 广播接收器 */
    private class BBSBroadCastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            LogUtil.i(TAG, "onReceive->action = %s", intent.getAction());
            // Actions are matched without regard to case against the three strings registered in
            // registerReceiver.
            if ("com.sellelor.uc.action.newmsg".equalsIgnoreCase(intent.getAction()))
            {
                Message message = (Message)intent.getSerializableExtra("extra_message");
                // A new chat message is expected to carry TextContent whose text is the JSON shown
                // below.
                TextContent textContent = (TextContent)message.content;

                try
                {
                    /*
                     * 文本格式如下： {"detailURL": "", "customizedData": "", "detailAuth": 1}
                     * customizedData 中包含 feed_id、comment_enabled 等字段
                     */
                    JSONObject sourceJSON = new JSONObject(textContent.getText());
                    // getString and getInt throw when a key is missing, which sends the message to
                    // the catch block, and nothing is inserted.
                    String detailURL = sourceJSON.getString("detailURL");
                    JSONObject customizedDataJSON = new JSONObject(sourceJSON.getString("customizedData"));
                    int detailAuth = sourceJSON.getInt("detailAuth");

                    // 组装BBSInfo数据
                    BBSInfo bbsInfo = new BBSInfo();
                    //用feed_id作为id
                    bbsInfo.id = customizedDataJSON.optInt("feed_id");
                    // feed_id also becomes the id; optInt gives 0 when it is absent.
                    bbsInfo.feed_id = customizedDataJSON.optInt("feed_id");
                    // comment_enabled is required; its value is appended to detailURL as a
                    // comment_enable query parameter.
                    bbsInfo.detailURL =
                        detailURL + "&comment_enable=" + customizedDataJSON.getInt("comment_enabled");
                    bbsInfo.detailAuth = detailAuth;
                    bbsInfo.customizedData = customizedDataJSON.toString();

                    Message oaMessage = new Message();
                    oaMessage.content = bbsInfo;
                    // A message can arrive before the first load, so an empty list is created to
                    // hold it.
                    if (adapter.getData() == null)
                    {
                        adapter.setData(new ArrayList<Message>());
                    }
                    // The new entry goes at the top of the list.
                    adapter.getData().add(0, oaMessage);
                    adapter.notifyDataSetChanged();

                    // 更新指定位置的数据
                    adapter.clickIndex = 0;
                    adapter.clickedInfo = oaMessage;
                    // Marks row 0 as the target, so the task fetches the server's copy of this
                    // feed and swaps it into row 0 if the feed ids still match.
                    executeTask(DataLoadTask.TASK_TYPE_REFRESH_SPECIFIED);
                }
                catch (JSONException e)
                {
                    // A malformed message is logged and dropped without changing the list.
                    LogUtil.w(TAG, "receive invalid new oa msg", message);
                    return;
                }
            }
            else if ("com.sellelor.uc.action.bbsAckMsg".equalsIgnoreCase(intent.getAction()))
            {
                // 收到通知消息
                Message message = (Message)intent.getSerializableExtra("extra_message");
                // The acknowledged message is passed through; the task's notification branch
                // checks group and bbs_id on the background thread.
                executeTask(DataLoadTask.TASK_TYPE_REFRESH_SPECIFIED, message);
            }
            else if ("com.sellelor.uc.action.bbsDelMsg".equalsIgnoreCase(intent.getAction()))
            {
                // 收到消息删除的通知消息
                Message delMessage = (Message)intent.getSerializableExtra("extra_message");
                String discuss_id = BBSUtil.getPropertyByMsg(delMessage, "discuss_id");
                // Deletes for other groups are ignored; discuss_id is parsed to int before the
                // comparison.
                if (groupId != StringUtil.parseStringToInt(discuss_id))
                {// 不是当前群的通知
                    return;
                }
                long bbsId = BBSUtil.getBBSIdByMsg(delMessage);
                if (adapter.getData() == null)
                {
                    return;
                }
                // Removing through the iterator allows removal during the loop; every row whose
                // bbs_id matches is removed.
                for (Iterator<Message> iter = adapter.getData().iterator(); iter.hasNext();)
                {
                    Message element = iter.next();
                    if (bbsId == ((BBSInfo)element.content).bbs_id)
                    {
                        iter.remove();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
