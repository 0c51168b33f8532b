/*
 * Shows a pull-to-refresh list of sent group messages loaded through UCMessageClient. From it the
 * user can play voice items, open images or files, start a new group send, and delete one message
 * or all of them. Paging state lives in start_time and end_time: an end_time of 0 means a fresh
 * load that replaces the adapter data, while a pull-up sets end_time to the last item's seq so the
 * result is appended. A long press stores the row's adapter index in longClickPosition, and the
 * delete confirmation hands it to DeleteGroupMsgTask; clear-all passes -1 instead. Both AsyncTask
 * subclasses run on ThreadPool.COMMON_THREAD_POOL and update the list, the empty view and the more
 * button in onPostExecute.
 */
package com.sellelor.uc.activity.groupsend;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.external.pulltorefresh.library.PullToRefreshBase;
import com.sellelor.external.pulltorefresh.library.PullToRefreshListView;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.chat.OnMenuClickListener;
import com.sellelor.uc.activity.chat.ViewImageActivity;
import com.sellelor.uc.activity.chat.VoicePlayer;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.activity.select.SelectFromGroupSendMsg;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.rest.message.UCMessageClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 群发消息记录页
 */
public class GroupMsgListActivity extends BaseActivity implements View.OnClickListener, OnMenuClickListener {

    private TextView titleTV;

    private ImageView backBtn;
    private View titleLoading;
    private ImageView moreIV;

    private View emptyView;
    private Button sendBtn;
    private PullToRefreshListView pullToRefreshListView;

    private GroupMsgListAdapter adapter;
    /**
     * Both values are passed unchanged to queryGroupMsgList. start_time is only ever set to 0
     * here, and end_time is either 0 or the seq of the last item loaded.
     */
    private long start_time;
    private long end_time;
    /**
     * Holds the most recently started voice player. Each new play replaces it, and onDestroy
     * releases it only if it is still playing.
     */
    private VoicePlayer vPlayer;
    /**
     * The adapter index of the last long-pressed row. It is read only when the user confirms the
     * single-message delete.
     */
    private int longClickPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uc_group_send_list);

        findViews();

        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent reloads the list from the newest message.
        start_time = end_time = 0;
        new DataLoadTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);// 执行异步任务刷新数据
    }

    private void findViews() {
        titleTV = (TextView) findViewById(R.id.common_title_tv);
        titleTV.setText(getString(R.string.uc_group_msg_send_title));
        backBtn = (ImageView) findViewById(R.id.common_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        titleLoading = findViewById(R.id.common_loading_area);
        moreIV = (ImageView) findViewById(R.id.common_more_btn);
        moreIV.setOnClickListener(this);

        emptyView = findViewById(R.id.empty);
        sendBtn = (Button) findViewById(R.id.uc_group_send_btn);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
        adapter = new GroupMsgListAdapter(this);
        pullToRefreshListView.setAdapter(adapter);

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // 执行下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                start_time = end_time = 0;
                new DataLoadTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL); // 执行异步任务刷新数据
            }

            // 执行上拉显示更多
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: with 5 items, lastIndex is 4 and end_time becomes item 4's seq. With no
                // items, no load is started.
                int lastIndex = adapter.getCount() - 1;
                if (lastIndex >= 0) {
                    end_time = adapter.getItem(lastIndex).seq;
                    new DataLoadTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL); // 执行异步任务加载更多数据
                }
            }
        });

        backBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);

        pullToRefreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List view positions include the header rows, but the adapter counts only data.
                // With one header, a tap at position 3 is adapter item 2.
                position = position - pullToRefreshListView.getRefreshableView().getHeaderViewsCount();
                int type = adapter.getItemViewType(position);
                Message message = adapter.getItem(position);
                // Rows of view type 4 are handled as voice, 3 as images and 6 through
                // showFileReceiveUI. Taps on any other type do nothing.
                if (type == 4) {// 点击语音播放/停止播放
                    // While any voice is playing, the tap goes to the existing player with the
                    // tapped message instead of creating a new player.
                    if (vPlayer != null && vPlayer.isPlaying()) { // 正在播放，点击停止播放
                        vPlayer.playOrPauseMessage(message);
                    } else {
                        // 沒有播放任何音频消息，点击播放当前语音消息
                        playVoice(view, message);
                    }
                } else if (type == 3) {// 点击图片
                    showImageView(message, 0);
                } else if (type == 6) {
                    IntentUtil.showFileReceiveUI(GroupMsgListActivity.this, message);
                }
            }
        });

        pullToRefreshListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int pos, long id) {
                pos = pos - pullToRefreshListView.getRefreshableView().getHeaderViewsCount();
                longClickPosition = pos;

                List<Integer> menuItems = new ArrayList<Integer>(2);
                menuItems.add(R.string.msg_del_menu_title);
                menuItems.add(R.string.msg_cancel_menu_title);
                // The menu entries are string resource ids, and the chosen id comes back as which
                // in onClick(Dialog, int). Returning true consumes the long press so no item click
                // follows.
                PromptUtil.showMsgMenu(null, menuItems, GroupMsgListActivity.this, GroupMsgListActivity.this, false);
                return true;
            }
        });
    }
    
    private void initData(){
        new DataLoadTask().executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_back_btn) {
            onBackPressed();
        } else if (id == R.id.uc_group_send_btn) {
            // SelectFromGroupSendMsg tells the contact selector the picks are for a group send.
            // Integer.MAX_VALUE is given as the member count limit.
            Intent intent = new Intent(this, SelectContacterActivity.class);
            intent.putExtra("extra_select_from", new SelectFromGroupSendMsg());
            intent.putExtra("extra_member_count_limit", Integer.MAX_VALUE);
            startActivity(intent);
        } else if(id == R.id.common_more_btn){
            List<Integer> menuItems = new ArrayList<Integer>(2);
            menuItems.add(R.string.uc_group_msg_clear_all);
            menuItems.add(R.string.msg_cancel_menu_title);
            PromptUtil.showMsgMenu(null, menuItems, this, this, false);
        }
    }

    @Override
    public void onClick(Dialog dialog, int which) {
        // which is the string resource id of the chosen menu entry, not an index. The cancel entry
        // matches neither branch, so it only leads to the dismissal below.
        if(which == R.string.uc_group_msg_clear_all){
            String message = getString(R.string.uc_group_msg_clear_all_confirm);
            String positiveMsg = getString(R.string.common_confirm_btn_title);
            DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A negative position makes DeleteGroupMsgTask leave seqList null, and its
                    // result handler treats that as clear-all.
                    new DeleteGroupMsgTask(-1).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
                }
            };
            DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            };
            PromptUtil.showCustomAlertMessage(null, message, positiveMsg, null, R.color.base_bg_red, R.color.dialog_cancel_btn_color, GroupMsgListActivity.this, positiveListener, negativeListener,
                true);
        } else if(which == R.string.msg_del_menu_title) {
            String message = getString(R.string.uc_group_msg_clear_specified_confirm);
            String positiveMsg = getString(R.string.common_confirm_btn_title);
            DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // longClickPosition is read when the user confirms, and the task constructor
                    // takes that item's seq at once on the UI thread.
                    new DeleteGroupMsgTask(longClickPosition).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
                }
            };
            DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            };
            PromptUtil.showCustomAlertMessage(null, message, positiveMsg, null, R.color.base_bg_red, R.color.dialog_cancel_btn_color, GroupMsgListActivity.this, positiveListener, negativeListener,
                true);
        }

        // The menu dialog is closed in every case; any confirmation alert shown above stays open
        // on its own.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 打开图片查看页面
     */
    private void showImageView(Message message, int clipMsgFlag) {
        // The viewer gets the tapped message in the intent and the adapter's whole list through
        // the application cache under "extra_view_medialist".
        Intent viewIntent = new Intent(this, ViewImageActivity.class);
        viewIntent.putExtra("extra_message", message);
        viewIntent.putExtra("extra_clip_Msg_Flag", false);
        MyApplication.getInstance().pushToCache("extra_view_medialist", adapter.getData());
        startActivity(viewIntent);
    }

    private void playVoice(View voiceMessageItem, Message voiceMessage) {
        // 直接播放当前语音消息
        vPlayer = new VoicePlayer(this, null, voiceMessage, voiceMessageItem.findViewById(R.id.chat_record_msg_view));
        vPlayer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A player that has finished is not released again on destroy.
        if (vPlayer != null && vPlayer.isPlaying()) { // 正在播放，停止播放
            vPlayer.release(null);
        }
    }

    /**
     * 异步任务--查询群发消息列表
     */
    class DataLoadTask extends AsyncTask<Void, Void, ReturnMessage> {

        @Override
        protected void onPreExecute() {
            // 标题进度条显示
            titleLoading.setVisibility(View.VISIBLE);
            titleTV.setVisibility(View.GONE);
        }

        @Override
        protected ReturnMessage doInBackground(Void... params) {
            return loadGroupMsgs(params);
        }

        protected ReturnMessage loadGroupMsgs(Void... params) {
            // start_time and end_time are read on the background thread when the task runs, so the
            // UI thread must set them before calling executeOnExecutor.
            return UCMessageClient.getInstance().queryGroupMsgList(12, start_time, end_time);
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            handleLoadResult(result);
        }

        protected void handleLoadResult(ReturnMessage result) {
            // 标题进度条隐藏
            titleLoading.setVisibility(View.GONE);
            titleTV.setVisibility(View.VISIBLE);
            // This runs for both success and failure, so the pull indicator always resets. The
            // visibility calls after it assume a non-empty list; the empty-state branches below
            // override them.
            pullToRefreshListView.onRefreshComplete(); // 通知下拉刷新或上拉显示更多的数据刷新任务完成
            pullToRefreshListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            moreIV.setVisibility(View.VISIBLE);

            if (result.isSuccessFul()) {
                // A non-zero end_time marks a "show more" load, which appends to the list. A zero
                // end_time marks a fresh load, which replaces it. end_time is reset to 0 by the
                // pull-down handler and by onNewIntent.
                if (end_time > 0) { // "显示更多"触发的加载
                    // A pull-up that returns items appends them after the current ones, so
                    // existing rows keep their positions.
                    Collection<Message> newData = (Collection<Message>) result.body;
                    if ((newData != null) && !newData.isEmpty()) {
                        adapter.getData().addAll(newData);
                    } else {
                        // A pull-up with no results keeps the current list and only shows a toast.
                        PromptUtil.showToastMessage(getString(R.string.chat_no_more_msg), false);
                    }
                } else {
                    List<Message> data = (List<Message>) result.body;
                    if ((data != null) && !data.isEmpty()) {
                        adapter.setData(data);
                    } else {
                        // A fresh load with no data shows the empty view and hides the more
                        // button, so clear-all cannot be offered on an empty list.
                        pullToRefreshListView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        moreIV.setVisibility(View.GONE);
                    }

                }
                adapter.notifyDataSetChanged(); // 通知数据发生改变，刷新ListView显示
            } else {
                // On failure the adapter data is left as it was, and only a toast is shown.
                PromptUtil.showToastMessage(getString(R.string.common_query_fail), false);
            }

        }
    }

    /**
     * 异步任务--删除群发消息
     * 如果position小于0，删除全部群发的消息
     * 否则删除position处的一条群发的消息
     */
    class DeleteGroupMsgTask extends AsyncTask<Void, Void, ReturnMessage> {
        /**
         * null means delete every group message. Otherwise the array holds exactly the one seq
         * taken from the adapter at construction.
         */
        private long[] seqList;
        private Dialog dialog;
        private int position;

        public DeleteGroupMsgTask(int position) {
            this.position = position;
            if(position >= 0) {
                // The seq is captured now, before any reload can change what sits at this
                // position.
                Message msg = adapter.getItem(position);
                seqList = new long[]{msg.seq};
            }
        }

        @Override
        protected void onPreExecute() {
            dialog = PromptUtil.showProgressMessage(getString(R.string.common_deleting_msg), GroupMsgListActivity.this, null);
        }

        @Override
        protected ReturnMessage doInBackground(Void... params) {
            return deleteGroupMsg(params);
        }

        protected ReturnMessage deleteGroupMsg(Void... params) {
            return UCMessageClient.getInstance().deleteGroupMsg(seqList);
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            handleDeleteResult(result);
        }

        protected void handleDeleteResult(ReturnMessage result) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (result.isSuccessFul()) {
                // A null seqList means this task was a clear-all, so the whole local list is
                // emptied to match.
                if(seqList == null){
                    adapter.getData().clear();
                    adapter.notifyDataSetChanged();
                    pullToRefreshListView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    moreIV.setVisibility(View.GONE);
                } else { // 删除指定的一条消息
                    // The row is removed only if the item at position still has the deleted seq.
                    // If a reload moved the items in the meantime, nothing is removed locally.
                    if(seqList[0] == adapter.getItem(position).seq) {
                        adapter.getData().remove(position);
                        adapter.notifyDataSetChanged();
                        // Removing the last remaining item switches to the empty view, as a fresh
                        // load with no data does.
                        if(adapter.getCount() <= 0){
                            pullToRefreshListView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            moreIV.setVisibility(View.GONE);
                        }
                    }
                }

            } else {
                // On failure the list is left as it was, and a toast reports it.
                PromptUtil.showToastMessage(getString(R.string.meeting_record_delete_failure), false);
            }
        }
    }
}
