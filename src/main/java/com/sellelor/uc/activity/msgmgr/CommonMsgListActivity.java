/*
 * Shows one message session as a scrolling list: it reads the session from the launching intent,
 * loads the latest page from local storage, and pulls older pages from the server when the user
 * scrolls to the top. Loading runs in DataLoadTask on a shared thread pool. Its publishProgress
 * results reach the UI thread, where they either replace the adapter's contents or prepend older
 * messages while keeping the visible row in place. A broadcast receiver appends live messages and
 * acknowledges them as read, or reloads the list on refresh actions. onDestroy nulls the adapter,
 * list and context, and the task callbacks check for that before touching views.
 */
package com.sellelor.uc.activity.msgmgr;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.common.WebViewUi;
import com.sellelor.uc.adapter.CommonMsgAdapter;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.base.widget.MsgPopupMenu;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.biz.msgmgr.SessionMgr;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.mq.msgsender.MessageDeliver;
import com.sellelor.uc.thrift.APITextContent;
import com.sellelor.uc.thrift.AckMessageID;

import java.util.List;

public class CommonMsgListActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    final String tag = CommonMsgListActivity.class.getSimpleName();
    Context context;
    ListView listView;
    CommonMsgAdapter adapter;
    View loadingView;
    ProgressBar loadingProgressBar;
    MsgPopupMenu popupMenu;

    int conversationType;
    /**
     * Packs two 32-bit values: the upper half becomes sessionType, and for apply sessions the
     * lower half is added to the receiver topic in registerNewMsgReceiver.
     */
    long sessionId;
    String sessionTitle;
    int sessionType;

    BroadcastReceiver newMsgReceiver;

    /**
     * Page number passed to the local query in loadInit; refresh broadcasts reset it to 1 before
     * reloading.
     */
    int currentPage = 1;
    long startTime;
    long endTime;

    /**
     * True while list position 0, the loading header, is the first visible item; onScroll sets it
     * and onScrollStateChanged reads it to decide whether to fetch history.
     */
    boolean atTop;
    /**
     * Once true, scrolling to the top no longer shows the loading header or starts a history
     * fetch.
     */
    boolean noMoreHistory;
    /**
     * Set at the start of every initial load so that an error code 158 on that load is not taken
     * as the end of history.
     */
    boolean initLoading;
    /**
     * Prevents overlapping history fetches; it is set when one starts and cleared in
     * processProgressUpdate after the fetched rows are inserted.
     */
    boolean historyLoading = false;
    private ImageView moreIV;
    TextView titleTv;
    ImageView backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_system_list);
        context = this;

        // Order matters: initView calls onNewIntent, which sets sessionId and sessionType, and
        // both registerNewMsgReceiver (for its topic) and initData depend on them.
        initView();
        initListener();
        registerNewMsgReceiver();
        initData();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.msg_system_list_list_view);
        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        titleTv = (TextView) findViewById(R.id.common_title_tv);
        moreIV = (ImageView) findViewById(R.id.common_more_btn);
        moreIV.setVisibility(View.VISIBLE);

        // The header is added before setAdapter, so every adapter index is the list position minus
        // getHeaderViewsCount().
        addLoadingPBar();
        adapter = new CommonMsgAdapter(context);
        listView.setAdapter(adapter);

        onNewIntent(getIntent());
    }

    private void initListener() {
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setOnScrollListener(this);
        backBtn.setOnClickListener(this);
        moreIV.setOnClickListener(this);
    }

    private void initData() {
        // Runs the initial local load on the shared pool instead of AsyncTask's default serial
        // executor.
        new DataLoadTask(DataLoadTask.DATALOAD_INIT).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, startTime, endTime);
    }

    private void addLoadingPBar() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent and kept hidden; onScrollStateChanged and the history task
        // switch both this view and its progress bar on and off.
        loadingView = inflater.inflate(R.layout.common_loading_progress, null);
        loadingProgressBar = (ProgressBar) loadingView.findViewById(R.id.common_loading_pbar);
        loadingView.setVisibility(View.GONE);
        loadingProgressBar.setVisibility(View.GONE);
        listView.addHeaderView(loadingView);
        listView.setHeaderDividersEnabled(false);
    }

    @Override
    protected void onActivityPostCreate(Activity activity) {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        conversationType = intent.getIntExtra("extra_conversation", 0);
        sessionId = intent.getLongExtra("extra_session_id", 0);
        // Takes the upper 32 bits of the id, so sessionId (5L << 32) | 7 gives sessionType 5.
        sessionType = ((int) (sessionId >> 32));
        sessionTitle = intent.getStringExtra("extra_session_title");
        // String.valueOf turns a missing title into the text "null" instead of throwing.
        titleTv.setText(String.valueOf(sessionTitle));
        // Reset on each new intent; initData and the refresh receiver pass it to DataLoadTask.
        startTime = 0;
        // Clears the unread count for this session as soon as it is opened.
        SessionMgr.getInstance().clearNewMsgNum(sessionId);
        LogUtil.d(tag, "chatSessionID = %d", sessionId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Marks this session as the one being viewed while the activity is visible; onStop resets
        // it with the same id.
        SessionMgr.getInstance().setCurChatSessionID(sessionId);
    }

    @Override
    protected void onStop() {
        LogUtil.d(tag, "onStop");
        SessionMgr.getInstance().resetCurChatSessionID(sessionId);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        LogUtil.d(tag, "onBackPressed");
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(tag, "onDestroy");
        // Unregisters before the fields are nulled; after that, DataLoadTask callbacks find
        // adapter or context null and skip their UI work.
        BroadcastUtil.unregisterReceiver(newMsgReceiver);

        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }

        listView = null;
        newMsgReceiver = null;
        context = null;

        super.onDestroy();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        int headerViewCounts = listView.getHeaderViewsCount();
        LogUtil.d(tag, "onItemLongClick-> position = %d, headerViewCounts = %d", position, headerViewCounts);
        // Subtracting the header count turns the list position into an adapter index; delMessage
        // does nothing when the message is null.
        final Message message = adapter.getItem(position - headerViewCounts);

        // Menu index 0 deletes the pressed message and index 1 cancels the dialog. Returning true
        // consumes the long press, so no item click follows.
        PromptUtil.showMsgMenu(sessionTitle,
                new String[]{getString(R.string.msg_del_menu_title), getString(R.string.msg_cancel_menu_title)},
                context, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                delMessage(message);
                                break;
                            case 1:
                                dialog.cancel();
                                break;
                            default:
                                break;
                        }
                    }
                });
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int headerViewCounts = listView.getHeaderViewsCount();
        LogUtil.d(tag, "onItemClick-> position = %d, headerViewCounts = %d", position, headerViewCounts);
        Message msg = adapter.getItem(position - headerViewCounts);
        if (msg == null) return; // the loading header row holds no message
        // Only apply-type messages open a detail page; their content is cast to APITextContent,
        // and its detail type, content and auth are passed to WebViewUi.
        if (msg.getConversationType() == Constants.SESSION_TYPE_APPLY) {
            APITextContent content = (APITextContent) msg.content;
            if (content == null || TextUtils.isEmpty(content.detailContent)) {
                LogUtil.e(tag, "onItemClick-> detail content of app msg is empty");
                return;
            }

            Intent intent = new Intent(this, WebViewUi.class);
            intent.putExtra("extra_start_from", true);
            intent.putExtra("extra_detail_type", content.detailType);
            intent.putExtra("extra_detail_content", content.detailContent);
            intent.putExtra("extra_detail_auth", content.detailAuth);
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Shows the popup instead of a system menu whenever the framework builds the options menu.
        showOptionsMenu();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_more_btn) {
            // The more button toggles: a popup that is showing is dismissed and dropped, otherwise
            // a new one is built.
            if (popupMenu != null && popupMenu.isShowing()) {
                popupMenu.dismiss();
                popupMenu = null;
            } else {
                showOptionsMenu();
            }
        } else if (v.getId() == R.id.common_back_btn) {
            this.onBackPressed();
        } else if (v.getId() == R.id.common_menu_btn1/*清空聊天记录*/) {
            if (popupMenu != null) {
                popupMenu.dismiss();
                popupMenu = null;
            }
            // The dialog text depends on sessionType; a type that matches none of the five
            // branches leaves it null.
            String msg = null;

            if (sessionType == Constants.SESSION_TYPE_SYSTEM) {
                msg = getString(R.string.msg_clear_system_msg);

            } else if (sessionType == Constants.SESSION_TYPE_ORGANIZE) {
                msg = getString(R.string.msg_clear_organize_msg);

            } else if(sessionType == Constants.SESSION_TYPE_APPLY){
                msg = getString(R.string.msg_clear_apply_msg);

            }else if(sessionType == Constants.SESSION_TYPE_CONFERENCE){
                msg = getString(R.string.msg_clear_conf_msg);
            }else if(sessionType == Constants.SESSION_TYPE_CONF_SHARE){
                msg = getString(R.string.msg_clear_confshare_msg);
            }

            PromptUtil.showAlertMessage(getString(R.string.msg_clear_dialog_title), msg, context,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clears the stored messages for the session first, then the on-screen
                            // list; the negative button below does nothing.
                            SessionMgr.getInstance().clearSessionMsg(sessionId);
                            adapter.clear();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, false);
        }
    }

    /**
     * Appends the message, sends a read acknowledgement, then updates the stored state for the
     * whole session with null as the second argument; a null message is ignored.
     */
    public void onNewMsgReceive(Message message) {
        if (message != null) {
            adapter.add(message);
            MessageDeliver.sendAckMessage(message, AckMessageID.AckRead);
            AppFactory.getMessageDAO().updateState(message.getChatSessionID(), null, 4); //对此消息进行已读处理
        }
    }

    /**
     * Performs one load of type DATALOAD_INIT or DATALOAD_HISTORY_PULLDOWN. The background methods
     * call publishProgress, so list changes happen in onProgressUpdate, and onPostExecute only
     * hides the loading row.
     */
    class DataLoadTask extends AsyncTask<Long, ReturnMessage, ReturnMessage> {
        private Dialog dialog;
        public static final int DATALOAD_INIT = 1;
        public static final int DATALOAD_HISTORY_PULLDOWN = 2;
        private int loadType;

        public DataLoadTask(int type) {
            this.loadType = type;
        }

        @Override
        protected ReturnMessage doInBackground(Long... timestamp) {
            ReturnMessage rm = null;
            switch (loadType) {
                case DataLoadTask.DATALOAD_INIT:
                    initLoading = true;
                    rm = loadInit(timestamp);
                    break;
                case DataLoadTask.DATALOAD_HISTORY_PULLDOWN:
                    rm = loadHistory(timestamp);
                    break;
                default:
                    break;
            }
            // A null result is replaced with a ReturnMessage built from 173, so onPostExecute can
            // always read errorCode.
            return rm == null ? new ReturnMessage(173) : rm;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the starting thread before the background work, so the loading header shows
            // as soon as a history fetch begins.
            if (loadType == DATALOAD_HISTORY_PULLDOWN) {
                loadingView.setVisibility(View.VISIBLE);
                loadingProgressBar.setVisibility(View.VISIBLE);
                historyLoading = true;
            }
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(ReturnMessage rm) {
            super.onPostExecute(rm);
            LogUtil.d(tag, "onPostExecute, rm.errorCode = %d", rm.errorCode);
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            // Stops if the activity was destroyed during the load, because onDestroy nulls both
            // fields.
            if (context == null || adapter == null) {
                LogUtil.w(tag, "onPostExecute->instance already been destoryed");
                return;
            }
            if (loadType == DATALOAD_HISTORY_PULLDOWN) {
                loadingView.setVisibility(View.GONE);
                loadingProgressBar.setVisibility(View.GONE);
            
            }
        }

        @Override
        protected void onProgressUpdate(ReturnMessage... rms) {
            LogUtil.d(tag, "DataLoadTask->onProgressUpdate");
            List<Message> messages = null;
            ReturnMessage rm = rms[0];
            // Messages are taken only from a successful result whose body is a List; any other
            // result passes null on to processProgressUpdate.
            if (rm.isSuccessFul()) {
                if (rm.body instanceof List) {
                    messages = (List<Message>) rm.body;
                }
            } else {
                // Error 158 during an initial load clears initLoading and keeps noMoreHistory
                // false. On any other load it sets noMoreHistory, which stops later history
                // fetches from onScrollStateChanged.
                if (rm.errorCode == 158) {
                    if (initLoading) { // 加载聊天历史记录时，如果无记录，不显示加载提示
                        noMoreHistory = false;
                        initLoading = false;
                    } else {
                        noMoreHistory = true;
                    }
                }
            }
            this.processProgressUpdate(messages);
            super.onProgressUpdate(rms);
        }

        /**
         * Applies published messages. An initial load replaces the list and scrolls to the end,
         * while a history load prepends rows and restores the scroll position so the earlier top
         * message stays where it was.
         */
        private void processProgressUpdate(List<Message> result) {
            if (adapter == null || listView == null) {
                LogUtil.w(tag, "DataLoadTask->processProgressUpdate->activity has been destroyed");
                return;
            }
            switch (loadType) {
                case DataLoadTask.DATALOAD_INIT:
                    adapter.clear();
                    if (!VerifyUtil.isNullOrEmpty(result)) {
                        adapter.addAll(result);
                    }
                    scrollListViewToBottom();
                    break;
                case DataLoadTask.DATALOAD_HISTORY_PULLDOWN:
                    // Read before insert so the offset can compare the old first message with the
                    // first of the new ones.
                    Message firstMessage = adapter.getFirstMessage();
                    Message newFirstMessage = null;
                    int newCounts = result != null ? result.size() : 0;
                    if (newCounts > 0) {
                        newFirstMessage = result.get(0);
                    }

                    // Header count and first visible position are read before the insert changes
                    // the adapter.
                    int headerCounts = listView.getHeaderViewsCount();
                    int firstVisiblePostion = listView.getFirstVisiblePosition();
                    int offsetY = getOffsetY(firstVisiblePostion, firstMessage, newFirstMessage);

                    adapter.insert(result, 0);

                    loadingView.setVisibility(View.GONE);
                    historyLoading = false;

                    // Selects the old first message at its new index, so with 12 new messages and
                    // one header that is position 13, placed offsetY pixels below the list top.
                    listView.setSelectionFromTop(newCounts + headerCounts, offsetY);
                    break;
                default:
                    break;
            }
        }

        //加载初始消息列表信息
        private ReturnMessage loadInit(Long... timestamp) {
            ReturnMessage rm = null;
            // Reads page currentPage, 12 messages per page, from local storage; publishing sends
            // the result through onProgressUpdate on the UI thread.
            rm = SessionMgr.getInstance().getMsgListFromLocal(sessionId, null, 0, 0, currentPage, 12);
            publishProgress(rm);
            return rm;
        }

        //加载历史消息
        private ReturnMessage loadHistory(Long... timestamp) {
            long firstTimeStamp = timestamp[0];
            // 先从服务器获取历史消息
            int[] errCode = new int[1];
            errCode[0] = conversationType;
            UserInfo selfUser = MyApplication.getInstance().getLoginUser();

            // Asks the server for up to 12 messages before firstTimeStamp, the timestamp of the
            // current first message. A logged-in user is required, since selfUser is dereferenced.
            ReturnMessage rm = SessionMgr.getInstance().pullHistoryMsg(sessionId, selfUser.userID, selfUser.deptID, 2, 0, firstTimeStamp, 1, 12);
            ReturnMessage<List<Message>> loadRm = new ReturnMessage<List<Message>>();
            // 再从DB中加载历史消息
            if (rm.isSuccessFul()) {
                // Runs only after a successful pull and reads up to 12 stored messages before
                // firstTimeStamp; if either step fails, the body stays null and the published
                // result carries no messages.
                ReturnMessage<List<Message>> localRm = SessionMgr.getInstance().getMsgListFromLocal(sessionId, null, 0,
                        firstTimeStamp, 1, 12);
                if (localRm.isSuccessFul()) {
                    loadRm.body = localRm.body;
                }
            }

            // Published even on failure, so processProgressUpdate still hides the loading row and
            // clears historyLoading.
            publishProgress(loadRm);
            return loadRm;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Position 0 is the loading header, so atTop means the header is at least partly on
        // screen.
        if (firstVisibleItem == 0) {
            atTop = true;
        } else {
            atTop = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Nothing happens away from the top or once history is used up.
        if (!atTop || noMoreHistory) {
            return;
        }

        // The loading header shows on any scroll state change at the top, but a fetch starts only
        // when scrolling stops and none is running.
        loadingView.setVisibility(View.VISIBLE);
        loadingProgressBar.setVisibility(View.VISIBLE);
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !historyLoading) {
            // Index 0 is the oldest loaded message, and its timestamp bounds the history query; an
            // empty list starts no fetch.
            Message msg = adapter.getItem(0);
            LogUtil.d(tag, "onScrollStateChanged-> first msg = %s", msg);
            if (msg != null) {
                DataLoadTask task = new DataLoadTask(DataLoadTask.DATALOAD_HISTORY_PULLDOWN);
                task.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, msg.timestamp);
                historyLoading = true;
            }
        }
    }

    /**
     * Computes how many pixels below the list top the old first message should sit after older
     * rows are inserted, measured from the row now at the top.
     */
    private int getOffsetY(int firstVisiblePostion, Message firstMessage, Message newFirstMessage) {
        int offsetY = 0;
        // 先获取firstVisiblePistion对应位置的view
        View singleRowView = null;
        // getChildAt counts on-screen children from 0 and does not use adapter positions.
        if (firstVisiblePostion == 0) {
            // 位置0是加载头部view，取其后的一行
            singleRowView = listView.getChildAt(firstVisiblePostion + 1);
        } else {
            // 这个地方要尤其注意，参数是firstVisiblePostion - firstVisiblePostion而不是传入0
            singleRowView = listView.getChildAt(firstVisiblePostion - firstVisiblePostion);
        }

        // 默认是最顶部距离上边距就是该view的top
        offsetY = singleRowView.getTop();
        // 但是需要判断当前的view是不是跟另一个相邻的view之间显示了时间条
        View timeView = singleRowView.findViewById(R.id.common_msg_time_tv);
        // When the row shows its time label and the old and new first messages differ by less than
        // 300000 in timestamp, the label's height and vertical margins are added to the offset.
        // The cast requires the label's layout params to be LinearLayout ones.
        if (timeView != null && timeView.getVisibility() == View.VISIBLE) {
            if (firstMessage != null && newFirstMessage != null && Math.abs(firstMessage.timestamp - newFirstMessage.timestamp) < 300000L) {
                LinearLayout.LayoutParams singleRowViewParams = (LinearLayout.LayoutParams) timeView.getLayoutParams();
                offsetY += timeView.getHeight() + singleRowViewParams.topMargin + singleRowViewParams.bottomMargin;
            }
        }

        return offsetY;
    }

    private void scrollListViewToBottom() {
        // Posted so the selection runs after the list has laid out the new adapter contents.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(adapter.getCount() - 1);
            }
        });
    }

    private void showOptionsMenu() {
        // Builds a new popup on every call and passes this activity as the first entry's click
        // listener.
        popupMenu = new MsgPopupMenu(this);
        popupMenu.setCancelMenuVisibility(true);
        popupMenu.setMenu1(getString(R.string.msg_clear_menu_title), this);
        popupMenu.show();
    }

    /**
     * Deletes through SessionMgr first and removes the row only on success; on failure a toast is
     * shown and the list stays unchanged.
     */
    public void delMessage(final Message msg) {
        if(msg!=null){
            ReturnMessage rm = SessionMgr.getInstance().delMsg(msg);
            if (!rm.isSuccessFul()) {
                LogUtil.w(tag, "delMessage->msg: %s", msg);
                PromptUtil.showToastMessage(getString(R.string.msg_delete_failure_msg), context, false);
                return;
            }
            adapter.remove(msg);
        }

    }

    private void registerNewMsgReceiver() {
        // One receiver handles both new-message broadcasts and refresh actions.
        newMsgReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.d(tag, "onReceive, action = %s", intent.getAction());
                if ("com.sellelor.uc.action.newmsg".equals(intent.getAction())) {
                    Message message = (Message) intent.getSerializableExtra("extra_message");
                    onNewMsgReceive(message);
                    scrollListViewToBottom();
                } else if ("com.sellelor.uc.action.refreshMsgList".equals(intent.getAction()) || "com.sellelor.uc.action.refreshChatRoom".equals(intent.getAction())) {
                    // A refresh resets paging and runs the initial load again, which clears and
                    // refills the adapter.
                    currentPage = 1;
                    new DataLoadTask(DataLoadTask.DATALOAD_INIT).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, startTime, endTime);
                }
            }
        };
        // The topic is the upper 32 bits of sessionId, with "/" and the lower 32 bits added for
        // apply sessions, so sessionId (5L << 32) | 7 gives "5/7" for an apply session and "5"
        // otherwise.
        String conferenceTopic = ((sessionType == Constants.SESSION_TYPE_APPLY) ? (int) (sessionId >> 32) + "/" + (int) sessionId : (int) (sessionId >> 32)) + "";
        BroadcastUtil.registerNewMsgReceiver(context, newMsgReceiver, "com.sellelor.uc.action.newmsg", "gnet://com.sellelor.uc/message/" + conferenceTopic);

        // The refresh actions get their own filter, registered separately from the message topic.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sellelor.uc.action.refreshChatRoom");
        filter.addAction("com.sellelor.uc.action.refreshMsgList");
        BroadcastUtil.registerReceiver(newMsgReceiver, filter);
    }
}
