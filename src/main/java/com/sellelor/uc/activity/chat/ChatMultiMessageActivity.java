/*
 * Shows the messages bundled inside a forwarded, merged message as a read-only chat history list.
 * onCreate reads the session (extra_data) and the message (extra_msg_content) from the intent.
 * loadMessages then works out a chat type and peer id from the message and runs DataLoadTask on a
 * background pool, which fetches the messages by sequence number and hands them to the
 * ChatRoomAdapter. As the list scrolls, the date line follows the day of the first visible
 * message, and the EarphoneModeController methods update the earphone indicator.
 */
package com.sellelor.uc.activity.chat;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.adapter.ChatRoomAdapter;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.widget.CommonDateLineText;
import com.sellelor.uc.base.widget.VoiceModeBar;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.rest.UCClient;
import com.sellelor.uc.thrift.MessageForwardContent;

import java.util.List;

/**
 * 合并消息
 */
public class ChatMultiMessageActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, EarphoneModeController {
    private Message msg;
    protected CommonDateLineText dateLineText; //时间线
    /**
     * Starts at 0, so the first scroll sets the date line text.
     */
    private long topDateTime;
    private VoiceModeBar earphoneBar;
    private View earphoneIV;
    protected TextView titleTextView, countTextView;
    protected View progressView;
    protected View loadingFooterView;
    protected ListView chatListView;
    protected ChatRoomAdapter adapter;
    protected ChatRoomSession chatSession;
    protected ChatOperation chatOperation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_multi_message);

        // initViews must run first, because loadMessages writes to titleTextView and the task
        // fills the adapter.
        initViews();
        loadMessages();
    }

    protected void initViews() {
        chatListView = (ListView) findViewById(R.id.chat_room_list_view);
        chatSession = (ChatRoomSession) getIntent().getSerializableExtra("extra_data");
        msg = (Message) getIntent().getSerializableExtra("extra_msg_content");
        titleTextView = (TextView) findViewById(R.id.common_chat_title_tv);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        progressView = findViewById(R.id.progress);
        loadingFooterView = inflater.inflate(R.layout.common_loading_progress, null, false);
        dateLineText = (CommonDateLineText) findViewById(R.id.common_time_line_view);
        countTextView = (TextView) findViewById(R.id.common_chat_count_tv);
        findViewById(R.id.common_back_btn).setOnClickListener(this);

        // The footer is added before setAdapter, which older Android versions require. It starts
        // hidden, like the progress view.
        chatListView.addFooterView(loadingFooterView);
        progressView.setVisibility(View.GONE);
        loadingFooterView.setVisibility(View.GONE);

        adapter = new ChatRoomAdapter(this, null);
        chatListView.setAdapter(adapter);
        chatListView.setOnScrollListener(this);
        // ChatOperation runs in history mode and also handles message taps through the adapter.
        chatOperation = new ChatOperation(this, chatSession, null, adapter, this);
        chatOperation.setChatHistoryMode(true);
        chatOperation.setParent(chatListView);
        adapter.setMessageClickListener(chatOperation);
        // earphone related
        earphoneBar = (VoiceModeBar) findViewById(R.id.common_earphone_bar);
        earphoneIV = findViewById(R.id.common_earphone_iv);
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        if (vId == R.id.common_back_btn) {
            onBackPressed();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Runs on every scroll callback, so updateTopDate returns early unless the day changes.
        updateTopDate(firstVisibleItem);
    }

    private void updateTopDate(int position) {
        Message msg = adapter.getItem(position);
        // When there is no item at the position, for example while the list is empty, this only
        // logs.
        if (msg == null) {
            LogUtil.w("ChatMultiMessageActivity", "updateFirstItemTime->not found item at %d", position);
            return;
        }

        // Only a change of day redraws the line: scrolling among messages from the same day keeps
        // the current text.
        if (!DateUtil.isSameDay(topDateTime, msg.timestamp)) {
            topDateTime = msg.timestamp;
            dateLineText.setText(DateUtil.formatChatMsgTime(this, msg.timestamp));
        }
    }

    protected void loadMessages() {
        if (msg != null) {
            // The message content is cast to MessageForwardContent, and its title becomes the
            // screen title.
            MessageForwardContent fowardContent = (MessageForwardContent) msg.getChatContent();
            titleTextView.setText(fowardContent.getTitle());
            // A message matching none of the checks below keeps type 0.
            long chatType = 0;  //聊天类型: 0->单聊, 1->群组或会议, 2->组织
            if (msg.isSingleChatMsg()) {
                chatType = 0;
            } else if (msg.isGroupMsg() || msg.isConfChatMsg()) {
                chatType = 1;
            } else if (msg.isOrgMsg()) {
                chatType = 2;
            }

            // For a single chat whose receiver is the current user, the peer is the sender. For
            // example, user 100 receiving from 200 has to equal 100, so chatId becomes 200.
            long chatId = msg.to.userID;
            if (msg.isSingleChatMsg() && chatId == MyApplication.getInstance().getAppUserId()) {
                //单聊且接收方是当前用户时, 取发送方
                chatId = msg.from.userID;
            }

            // The parameters go in the order seq, chatId, chatType, which requestMessages reads as
            // params[0] to params[2].
            new DataLoadTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, msg.seq, chatId, chatType);
        }
    }

    protected void showLoading() {
        progressView.setVisibility(View.VISIBLE);
        dateLineText.setVisibility(View.GONE);
    }

    protected void hideLoading() {
        progressView.setVisibility(View.GONE);
        dateLineText.setVisibility(View.VISIBLE);
    }

    class DataLoadTask extends AsyncTask<Long, Void, Object> {
        @Override
        protected Object doInBackground(Long... params) {
            return requestMessages(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleResult((ReturnMessage) result);
        }

        @Override
        protected void onPreExecute() {
            showLoading();
        }

        protected ReturnMessage requestMessages(Long... params) {
            return UCClient.getInstance().requestMessagesBySeq(params[0], params[1], params[2]);
        }

        /**
         * The loading view is hidden on both paths. On success the adapter's data set is replaced
         * with the returned list; on failure a query-failed toast appears.
         */
        protected void handleResult(ReturnMessage result) {
            hideLoading();
            if (result.isSuccessFul()) {
                adapter.setDataSet((List<Message>) result.body);
            } else {
                PromptUtil.showToastMessage(ChatMultiMessageActivity.this.getString(R.string.common_query_fail), false);
            }
        }
    }

    @Override
    public void updateTitleBarEarphone(boolean showToast) {
        // The global switch decides whether the earphone icon shows. The toast, when requested,
        // names the mode that is now active.
        if (Constants.CHATVOICE_EARPHONE_SWITCH) {
            earphoneIV.setVisibility(View.VISIBLE);
            if (showToast) {
                PromptUtil.showToastMessage(getString(R.string.chat_voice_switch_earphone_msg), this, false);
            }
        } else {
            earphoneIV.setVisibility(View.GONE);
            if (showToast) {
                PromptUtil.showToastMessage(getString(R.string.chat_voice_switch_speaker_msg), this, false);
            }
        }
    }

    @Override
    public VoiceModeBar getEarphoneBar() {
        return earphoneBar;
    }
}
