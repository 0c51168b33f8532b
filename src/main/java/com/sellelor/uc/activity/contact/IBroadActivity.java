/*
 * Shows the board list sorted by the first pinyin letter, with a side letter bar for jumping and
 * pull-to-refresh for reloading. Tapping a row opens a task list or a message list depending on
 * its category. DataLoadTask loads the whole list in one request for both the initial load and a
 * refresh. It normalizes each firstPinyin to A–Z or "#", sorts with PinyinComparator, and replaces
 * the adapter's data. Each task calls addTask in onPreExecute and removeTask when it finishes or
 * is cancelled.
 */
package com.sellelor.uc.activity.contact;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.external.pulltorefresh.library.PullToRefreshBase;
import com.sellelor.external.pulltorefresh.library.PullToRefreshListView;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.appcenter.BBSMsgListActivity;
import com.sellelor.uc.activity.appcenter.BBSMyTaskListActivity;
import com.sellelor.uc.adapter.IBroadAdapter;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DateUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.appcenter.BBSBoardMsg;
import com.sellelor.uc.biz.appcenter.BBSManager;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IBroadActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>, OnTouchingLetterChangedListener
{
    private static final String TAG = "IBroadActivity";

    private IBroadAdapter adapter;
    private ListView dataListView;
    private View backBtn;
    private TextView titleTV;
    private Context instance;
    private PullToRefreshListView pullView;
    private SideBar sideBar;
    private TextView tvLetter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_bbs_boardlist);

        this.instance = this;
        initView();
        initListener();
        initData();
    }

    private void initView()
    {
        this.findViewById(R.id.common_option_btn).setVisibility(View.INVISIBLE);
        this.pullView = (PullToRefreshListView) this.findViewById(R.id.bbs_board_listview);
        // Pull is allowed only from the top, so refresh is the only pull action and there is no
        // load-more.
        this.pullView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        this.dataListView = this.pullView.getRefreshableView();
        this.backBtn = this.findViewById(R.id.common_back_btn);
        this.backBtn.setVisibility(View.VISIBLE);
        this.titleTV = (TextView) this.findViewById(R.id.common_title_tv);

        this.tvLetter = (TextView) findViewById(R.id.tv_letter);
        this.sideBar = (SideBar) findViewById(R.id.sideBar);
        // The side bar is given tvLetter as its letter display.
        this.sideBar.setTextView(tvLetter);
    }

    private void initListener()
    {
        this.pullView.setOnRefreshListener(this);
        this.dataListView.setOnItemClickListener(this);
        this.backBtn.setOnClickListener(this);
        this.adapter = new IBroadAdapter(instance);
        this.dataListView.setAdapter(adapter);
        this.dataListView.setDivider(null);
        this.sideBar.setOnTouchingLetterChangedListener(this);
    }

    private void initData()
    {
        this.titleTV.setText(R.string.uc_session_bbs_title);
        executeTask(DataLoadTask.TASK_TYPE_INIT);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.d(TAG, "onItemClick->position = %d, id = %d", position, id);
        // The pull-to-refresh list can have header rows, so the tapped position is shifted by
        // their count to index the adapter.
        int realPosition = position - dataListView.getHeaderViewsCount();
        BBSBoardMsg msg = adapter.getItem(realPosition);
        showBBSMsg(msg);
    }

    private void showBBSMsg(BBSBoardMsg msg)
    {
        Intent intent;
        // Category "task" opens BBSMyTaskListActivity. Any other category, including null, opens
        // BBSMsgListActivity. Board id, name and category are passed along.
        if ("task".equals(msg.category))
        {
            intent = new Intent(instance, BBSMyTaskListActivity.class);
        }
        else
        {
            intent = new Intent(instance, BBSMsgListActivity.class);
        }

        intent.putExtra("extra_bbs_board_id", msg.boardId);
        intent.putExtra("extra_bbs_board_name", msg.boardName);
        intent.putExtra("extra_bbs_feed_type", msg.category);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_back_btn) {
            onBackPressed();
        }
    }

    private void executeTask(int taskType, Object... params)
    {
        // Every call creates a new task. Its params reach doInBackground but loadBoardMsgs does
        // not use them.
        new DataLoadTask(taskType).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, params);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        LogUtil.i(TAG, "onRefresh");
        executeTask(DataLoadTask.TASK_TYPE_REFRESH);
    }

    public void onTouchingLetterChanged(String s) {
        if(s.length() > 0)
        {
            // The letter is passed as its char value, for example 'B' as 66. A result of -1 means
            // no board starts with that letter, and the selection then stays put. Header rows are
            // added back when scrolling.
            int position = adapter.getPositionForSection(s.charAt(0));
            if(position != -1){
                dataListView.setSelection(position+dataListView.getHeaderViewsCount());
            }
        }
        else
        {
            // An empty letter jumps to the top of the list.
            dataListView.setSelection(0);
        }
    }

    /**
     * Boards with the same letter compare equal, and "#" sorts after every letter; for example, B,
     * #, A become A, B, #. Collections.sort is stable, so boards sharing a letter keep their
     * server order.
     */
    public static class PinyinComparator implements Comparator<BBSBoardMsg> {

        public int compare(BBSBoardMsg o1, BBSBoardMsg o2) {
            if (o1.firstPinyin.equals(o2.firstPinyin)){
                return 0;
            }else if (o2.firstPinyin.equals("#")){
                return -1;
            }else if (o1.firstPinyin.equals("#")){
                return 1;
            }else{
                return o1.firstPinyin.compareTo(o2.firstPinyin);
            }
        }
    }

    class DataLoadTask extends AsyncTask<Object, Integer, ReturnMessage>
    {
        public static final int TASK_TYPE_INIT = 0;
        public static final int TASK_TYPE_REFRESH = 1;

        /**
         * Chooses the request in loadBoardMsgs and the handling in handleResult. An unknown type
         * yields errorCode -1.
         */
        private int taskType = -1;
        public DataLoadTask(int taskType)
        {
            this.taskType = taskType;
        }

        @Override
        protected ReturnMessage doInBackground(Object[] params)
        {
            return loadBoardMsgs(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage result)
        {
            finishLoad(result);
        }

        protected ReturnMessage loadBoardMsgs(Object... params)
        {
            ReturnMessage result;
            switch (taskType)
            {
            case DataLoadTask.TASK_TYPE_INIT:
            case DataLoadTask.TASK_TYPE_REFRESH:
                // Init and refresh send the same request for the full list.
                result = BBSManager.getInstance().getBBSBoardMsgList(0L, 0L, Integer.MAX_VALUE);
                break;
            default:
                LogUtil.e(TAG, "DataLoadTask->doInBackground->unknown taskType: %d", taskType);
                result = new ReturnMessage(-1);
                break;
            }
            return result;
        }

        protected void finishLoad(ReturnMessage result)
        {
            // The task is deregistered before its result is applied.
            removeTask(this);
            handleResult(result);
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute()
        {
            addTask(this);
            super.onPreExecute();
        }

        @Override
        protected void onCancelled()
        {
            removeTask(this);
            // After a cancel the pull header closes without an update time.
            this.restorePullUI(false);
            super.onCancelled();
        }

        @SuppressWarnings("unchecked")
        private void handleResult(ReturnMessage result)
        {
            if (null == adapter)
            {
                LogUtil.w(TAG, "handleResult->invalid adapter null, maybe activity has beem destroyed");
                return;
            }

            // On failure the error code is handed to ErrorHandler and the list keeps its old data.
            if (!result.isSuccessFul())
            {
                LogUtil.e(TAG, "handleResult->dataLoad failure, invalid resultCode= %d", result.errorCode);
                ErrorHandler.handleErrorCode(instance, result.errorCode, null);
                restorePullUI(false);
                return;
            }

            switch (taskType)
            {
            case DataLoadTask.TASK_TYPE_INIT:
            case DataLoadTask.TASK_TYPE_REFRESH:
                List<BBSBoardMsg> tempObjects = (List<BBSBoardMsg>) result.body;
                if (tempObjects != null)
                {
                    for(BBSBoardMsg boardMsg : tempObjects){
                        // Normalization: null or "" becomes "#", "K" stays "K", and "k", "Ab" or a
                        // Chinese character becomes "#", because matches needs the whole string to
                        // be one uppercase letter.
                        if(TextUtils.isEmpty(boardMsg.firstPinyin)){
                            boardMsg.firstPinyin = "#";
                        } else {
                            if (boardMsg.firstPinyin.matches("[A-Z]"))
                            {
                                boardMsg.firstPinyin = boardMsg.firstPinyin.toUpperCase();// 转换大写
                            }
                            else
                            {
                                boardMsg.firstPinyin = "#";
                            }
                        }
                    }
                    Collections.sort(tempObjects, new PinyinComparator());
                }
                // This may pass null when the body is null. The side bar is hidden whenever the
                // adapter ends up empty.
                adapter.setDataSet(tempObjects);
                sideBar.setVisibility(adapter.getCount() == 0 ? View.GONE : View.VISIBLE);

                restorePullUI(true);
                break;
            default:
                // do nothing
                break;
            }
        }

        private void restorePullUI(boolean bSuccess)
        {
            // Does nothing unless a pull refresh is showing, so the initial load leaves the pull
            // view alone.
            if (!pullView.isRefreshing())
            {
                return;
            }

            if (bSuccess)
            {
                // On success the header shows the last update time, built from
                // DateUtil.getPullUpdateTimeStr().
                String updateTime = getString(R.string.pulltorefresh_last_update_time, DateUtil.getPullUpdateTimeStr());
                pullView.onRefreshComplete(updateTime);
            }
            else
            {
                pullView.onRefreshComplete();
            }
        }
    }
}
