/*
 * Shows a read-only, paged history of one chat conversation. onCreate builds the views and a
 * ChatRoomSession from the launching intent, then initData reads the message type, time window and
 * search keyword from the extras and starts the first load. Each load runs as an MsgLoadTask on
 * the shared thread pool. Its result comes back on the UI thread, where the messages are sorted
 * and put into the ChatRoomAdapter, with older pages added at the top and newer pages at the
 * bottom. When the list comes to rest at either end and no load is running, the next page is
 * requested, and the date line above the list follows the day of the topmost visible message.
 */
package com.sellelor.uc.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.adapter.ChatRoomAdapter;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionInfo;
import com.sellelor.uc.rest.UCClient;
import com.sellelor.uc.thrift.ChatMediaType;
import com.sellelor.uc.thrift.MediaContent;
import com.sellelor.uc.thrift.TextContent;
import com.sellelor.uc.thrift.TextContentType;

import java.util.Collections;
import java.util.List;

/**
 * 聊天历史记录
 */
public class ChatHistoryActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener,
        MsgEventListener
{
    private static final String TAG = "ChatHistoryActivity";
    
    protected int appUserId;
    protected int toUserId;
    protected int msgType; // 消息类型
    protected Context activityContext;
    protected ChatRoomSession session;
    protected ListView listView;
    protected ChatRoomAdapter adapter;
    protected View progressView;
    protected View loadingView;
    protected CommonDateLineText dateLineView;
    protected TextView titleView;
    protected TextView countView;
    
    /**
     * Both flags are refreshed by onScroll on every scroll callback and read by
     * onScrollStateChanged to decide which direction to page.
     */
    protected boolean isAtTop;
    protected boolean isAtBottom;
    /**
     * Set when a request starts and cleared when its result arrives, so only one page request is
     * in flight at a time.
     */
    protected boolean loading;
    
    /**
     * Timestamp behind the day currently shown in the date line; it is 0 until a message has been
     * shown.
     */
    private long topDateTime;
    private String keyWord;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_history_room);
        this.activityContext = this;
        
        initViews();
        initData();
    }

    /**
     * Must run before initData, which reads session and adapter. The loading footer is added
     * before setAdapter, and both loading indicators start hidden.
     */
    protected void initViews()
    {
    	appUserId = MyApplication.getInstance().getAppUserId();
        listView = (ListView)findViewById(R.id.chat_room_list_view);
        session = new ChatRoomSession(this, getIntent());
        
        titleView = (TextView)findViewById(R.id.common_chat_title_tv);
        titleView.setText(getString(R.string.setting_chat_record));
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        progressView = findViewById(R.id.progress);
        loadingView = inflater.inflate(R.layout.common_loading_progress, null, false);
        
        dateLineView = (CommonDateLineText)findViewById(R.id.common_time_line_view);
        countView = (TextView)findViewById(R.id.common_chat_count_tv);
        findViewById(R.id.common_back_btn).setOnClickListener(this);
        
        // The footer counts toward totalItemCount in onScroll, so isAtBottom becomes true once the
        // footer row is visible.
        listView.addFooterView(loadingView);
        progressView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        
        adapter = new ChatRoomAdapter(this, null);
        adapter.setMessageClickListener(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.common_back_btn:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        if (adapter == null) {
            return;
        }
        
        // Paging is decided only when scrolling comes to rest, not on every onScroll callback.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (loading) {
                return;
            }
            if (isAtTop) {
                Message firstMessage = adapter.getItem(0);
                long timestamp = (firstMessage != null) ? firstMessage.timestamp : 0;
                // An older page asks for messages up to the oldest loaded timestamp, with a start
                // of 0. If the adapter is empty, the end time is also 0.
                loadMessages(MsgLoadTask.TYPE_HISTORY_PULLDOWN, toUserId, msgType, 0, timestamp);
            } else if (isAtBottom) {
                Message lastmessage = adapter.getLastMessage();
                long lastmessageTimestamp = lastmessage != null ? lastmessage.timestamp : 0;
                // A newer page starts one unit after the newest loaded timestamp and has no end
                // bound. For example, a last timestamp of 1000 requests from 1001 with an end of
                // 0.
                loadMessages(MsgLoadTask.TYPE_HISTORY_PULLUP, toUserId, msgType, lastmessageTimestamp + 1, 0);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        isAtTop = firstVisibleItem == 0;
        // For example, first visible 5 plus visible count 10 equals a total of 15, so the last
        // row, the footer, is on screen.
        isAtBottom = (firstVisibleItem + visibleItemCount) == totalItemCount;
        
        updateTopDate(firstVisibleItem);
    }
    
    /**
     * Rewrites the date line only when the message at index falls on a different day from
     * topDateTime, so scrolling within one day does no formatting. If the adapter has no message
     * at index, it logs and leaves the date unchanged.
     */
    private void updateTopDate(int index)
    {
        Message firstItem = adapter.getItem(index);
        if (firstItem == null) {
            LogUtil.w(TAG, "updateFirstItemTime->not found item at %d", index);
            return;
        }
        
        if (!DateUtil.isSameDay(topDateTime, firstItem.timestamp)) {
            topDateTime = firstItem.timestamp;
            dateLineView.setText(DateUtil.formatChatMsgTime((Context)this, firstItem.timestamp));
        } else {
            return;
        }
    }

    protected void initData()
    {
    	Intent intent = getIntent();
        // The peer id comes from the session built from the intent, not from the to_user_id extra.
        toUserId =  session.toJID.userID;
        // The type is -1 when the extra is missing, which makes loadMessages refuse to start a
        // request.
        msgType = intent.getIntExtra("type", -1);
        long startTime = intent.getLongExtra("start_time", 0);
        long endTime = intent.getLongExtra("end_time", 0);
        intent.getIntExtra("reverse", 1);
        keyWord = intent.getStringExtra("extra_keyword");
        adapter.setSearchKeyWord(keyWord);
        // The first page is loaded as a pull-up from start_time. startSelf sets start_time to the
        // session's last message timestamp and end_time to 0.
        loadMessages(MsgLoadTask.TYPE_HISTORY_PULLUP, toUserId, msgType, startTime, endTime);
    }

    protected void loadMessages(int infoType, int toUserId, int type, long startTime, long endTime)
    {
        // The arguments are passed to the task as Long varargs in the order peer id, type, start,
        // end, and requestMessages unpacks them by position. Invalid input leaves loading false,
        // so a later scroll can try again.
        if (toUserId > 0 && type != -1) {
            loading = true;
            new MsgLoadTask(infoType).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, (long)toUserId, (long)type,
                    startTime, endTime);
        } else {
            LogUtil.w(TAG, "err param ,to_user_id = d% ,type = d%", toUserId, type);
            loading = false;
        }
    }
    
    /**
     * Handles one page request. onPreExecute shows the indicator for its direction, doInBackground
     * calls the server off the UI thread, and onPostExecute hands the ReturnMessage to
     * onLoadResult back on the UI thread. The type passed to the constructor decides both which
     * indicator is shown and how the result is merged.
     */
    class MsgLoadTask extends AsyncTask<Long, Void, Object>
    {
        public static final int TYPE_HISTORY_INIT = 0;
        public static final int TYPE_HISTORY_PULLUP = 1;
        public static final int TYPE_HISTORY_PULLDOWN = 2;

        private int type;
        
        public MsgLoadTask(int type)
        {
            this.type = type;
        }
        
        @Override
        protected void onPreExecute()
        {
            // A pull-down shows the top progress view and hides the date line; init and pull-up
            // show the list footer instead.
            switch (type)
            {
                case TYPE_HISTORY_INIT:
                case TYPE_HISTORY_PULLUP:
                    showLoadingFooter();
                    break;
                case TYPE_HISTORY_PULLDOWN:
                    showProgress();
                    break;
                default:
                    break;
            }
        }
        
        @Override
        protected Object doInBackground(Long... params)
        {
            return requestMessages(params);
        }
        
        @Override
        protected void onPostExecute(Object result)
        {
            ReturnMessage message = (ReturnMessage)result;
            onLoadResult(message);
        }
        
        protected ReturnMessage requestMessages(Long... params)
        {
            // With fewer than four values it returns a ReturnMessage with code 101 and does not
            // call the server.
            if (params == null || params.length < 4) {
                LogUtil.w(TAG, "MsgLoadTask -> invalid params");
                return new ReturnMessage(101);
            }
            int toUserId = params[0].intValue();
            int type = params[1].intValue();
            long startTime = params[2].longValue();
            long endTime = params[3].longValue();
            ReturnMessage returnMsg = null;
            switch (this.type)
            {
                case TYPE_HISTORY_INIT:
                case TYPE_HISTORY_PULLUP:
                    // The fixed values 1 and 12 are sent for every type. Only the last argument
                    // differs: 1 for init and pull-up, and this.type, which is 2, for pull-down.
                    returnMsg = UCClient.getInstance().requestMsgListById(appUserId,
                        toUserId,
                        type,
                        startTime,
                        endTime,
                        1,
                        12,
                        1);
                    
                    break;
                case TYPE_HISTORY_PULLDOWN:
                    returnMsg = UCClient.getInstance().requestMsgListById(appUserId,
                        toUserId,
                        type,
                        startTime,
                        endTime,
                        1,
                        12,
                        this.type);
                    break;
                default:
                    break;
            }
            return returnMsg;
        }
        
        @SuppressWarnings("unchecked")
        protected void onLoadResult(ReturnMessage message)
        {
            // Cleared first, so every outcome re-enables paging: success, failure or an empty
            // page.
            loading = false;
            
            List<Message> result;
            switch (this.type)
            {
                case TYPE_HISTORY_INIT:
                {
                    hideLoadingFooter();
                    // A failed request only hides the indicator and changes no data.
                    if (message.isSuccessFul()) {
                        result = message.body instanceof List ? (List<Message>)message.body : null;
                        if (result == null || result.isEmpty()) {
                            PromptUtil.showToastMessage(getString(R.string.common_load_empty_msg), false);
                            return;
                        }
                        // Sorted by Message's natural ordering before the adapter sees the
                        // messages. Init then replaces the whole data set and sets the date line
                        // from row 0.
                        Collections.sort(result);
                        adapter.setDataSet(result);
                        dateLineView.setVisibility(View.VISIBLE);
                        updateTopDate(0);
                    }
                    break;
                }
                case TYPE_HISTORY_PULLDOWN:
                {
                    hideProgress();
                    if (message.isSuccessFul()) {
                        final List<Message> records =
                                message.body instanceof List ? (List<Message>)message.body : null;
                        // Before inserting, the first visible position and its pixel offset are
                        // captured, so the rows the user was reading can stay in place after the
                        // new rows push them down.
                        if (records != null) {
                            Message firstItem = adapter.getFirstMessage();
                            int recordSize = records != null ? records.size() : 0;
                            Message lastItem = recordSize > 0 ? records.get(0) : null;
                            int headerSize = listView.getHeaderViewsCount();
                            int index = listView.getFirstVisiblePosition();
                            int offset = getTopOffset(index, firstItem, lastItem);
                            adapter.insert(records, 0);
                            if (records == null || records.size() <= 0) {
                                PromptUtil.showToastMessage(activityContext.getString(R.string.chat_no_more_msg), false);
                            }
                            // The old first row now sits after the inserted records and any
                            // headers. For example, 12 records, no headers and a top offset of 30
                            // px give setSelectionFromTop(12, 30). With an offset of 0 or less,
                            // the list is left wherever the insert puts it.
                            if (offset > 0) {
                                listView.setSelectionFromTop(recordSize + headerSize, offset);
                            }
                        }
                    }
                    break;
                }
                case TYPE_HISTORY_PULLUP: 
                {
                    hideLoadingFooter();
                    if (message.isSuccessFul()) {
                        result = null;
                        result = message.body instanceof List ? (List<Message>)message.body : null;
                        // An empty page shows a toast and returns, leaving the adapter unchanged.
                        if (result == null || result.isEmpty()) {
                            PromptUtil.showToastMessage(getString(R.string.common_load_empty_msg), false);
                            return;
                        }
                        Collections.sort(result);
                        // A pull-up appends the new messages after the existing ones.
                        adapter.addAll(result);
                        dateLineView.setVisibility(View.VISIBLE);
                        updateTopDate(0);
                    }
                }
                default:
                    break;
            }
        }
    }
    
    protected void showProgress()
    {
        progressView.setVisibility(View.VISIBLE);
        dateLineView.setVisibility(View.GONE);
    }
    
    protected void hideProgress()
    {
        progressView.setVisibility(View.GONE);
        // The date line comes back only when there is at least one message to date.
        if (adapter.getCount() > 0) {
            dateLineView.setVisibility(View.VISIBLE);
        }
    }
    
    protected void showLoadingFooter()
    {
        loadingView.setVisibility(View.VISIBLE);
    }
    
    protected void hideLoadingFooter()
    {
        loadingView.setVisibility(View.GONE);
    }
    
    /**
     * Measures how far the current top row sits from the top of the list, reading child 1 instead
     * of child 0 when the first visible position is 0. If that row shows its date line and the
     * oldest new record falls on the same day as the current first message, the date line's height
     * and vertical margins are added to the offset.
     */
    protected int getTopOffset(int index, Message firstVisibleItem, Message lastItem)
    {
        View topView;
        if (index == 0) {
            topView = listView.getChildAt(1);
        } else {
            topView = listView.getChildAt(0);
        }
        
        if (topView == null) {
            return 0;
        }
        
        int topOffset = topView.getTop();
        
        View dateLineView = topView.findViewById(R.id.common_time_line_view);
        if (dateLineView != null && dateLineView.getVisibility() == View.VISIBLE) {
            if (firstVisibleItem != null && lastItem != null) {
                if (DateUtil.isSameDayOfMillis(lastItem.timestamp, firstVisibleItem.timestamp)) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)dateLineView.getLayoutParams();
                    topOffset = topOffset + dateLineView.getHeight() + (layoutParams.topMargin + layoutParams.bottomMargin);
                }
            }
        }
        
        return topOffset;
    }
    
    /**
     * 启动当前Activity
     * @param context Activity上下文
     * @param sessionInfo 会话信息
     * @param type 消息类型
     * @param keyword 查询的关键字, 可以为null
     */
    public static void startSelf(Context context, SessionInfo sessionInfo, int type, String keyword) {
        // A null session info logs a warning and starts nothing.
        if (sessionInfo == null) {
            LogUtil.w(TAG, "startSelf -> info is null");
            return;
        }
        
        Intent intent = new Intent(context, ChatHistoryActivity.class);
        intent.putExtra("extra_session_id", sessionInfo.getChatSessionID());
        intent.putExtra("extra_session_title", sessionInfo.sessionTitle);
        intent.putExtra("extra_chat_tojid", sessionInfo.getChatJID());
        // lastMsg is read directly, so the session must already have a last message.
        intent.putExtra("to_user_id", sessionInfo.lastMsg.to.userID);
        intent.putExtra("type", type);
        // The history starts at the time of the session's last message and has no end bound.
        intent.putExtra("start_time", sessionInfo.lastMsg.timestamp);
        intent.putExtra("end_time", 0L);
        intent.putExtra("reverse", 1);
        intent.putExtra("extra_keyword", keyword);
        context.startActivity(intent);
    }

    @Override
    public void onAvatarClick(int entityid)
    {
        
    }
    
    @Override
    public void onAvatarLongClick(int entityid)
    {
        
    }

    @Override
    public void onMsgClick(View view, Message message)
    {
        // Hybrid text only pushes the adapter's data set into the app cache. Image media open the
        // viewer at custom index 0, and other content types do nothing.
        if (message.getChatContent() instanceof TextContent) {
            if (((TextContent)message.getChatContent()).type == TextContentType.HybridText.getValue())
            {
                MyApplication.getInstance().pushToCache("extra_view_medialist", adapter.getDataSet());
            }
        } else if (message.getChatContent() instanceof MediaContent) {
            if (((MediaContent)message.getChatContent()).media_type.getValue() == ChatMediaType.MediaTypeImage
                .getValue()) {
                showImageView(message, 0, false);
            }
        }
    }

    @Override
    public void onMsgLongClick(Message message)
    {
        
    }

    @Override
    public void onResendClick(Message message)
    {
        
    }

    @Override
    public void onUnreadClick(Message message)
    {
        
    }

    @Override
    public void onCancelSendClick(Message message) {
    }
    
    /**
     * 展示图片
     */
    private void showImageView(Message message, int customIndex, boolean isClipMsg)
    {
        Intent intent = new Intent(ChatHistoryActivity.this, ViewImageActivity.class);
        intent.putExtra("extra_message", message);
        intent.putExtra("extra_custom_index", customIndex);
        intent.putExtra("extra_clip_Msg_Flag", isClipMsg);
        // The current data set is cached under the same key used for hybrid text before the viewer
        // activity starts.
        MyApplication.getInstance().pushToCache("extra_view_medialist", adapter.getDataSet());
        startActivity(intent);
    }
    
}
