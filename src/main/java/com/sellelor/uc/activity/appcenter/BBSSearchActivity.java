/*
 * Searches board feed items by keyword and pages the results in, 12 at a time. The keyboard's
 * search action starts an initial request at offset 0. Reaching the end of the list and letting it
 * settle requests the next page, starting at the adapter's current size. The flags canLoadMore,
 * isLastItem and isLoadingMore are shared between the text watcher, the scroll callbacks and
 * DataLoadTask, and together they decide when another page may load. Each DataLoadTask runs its
 * request on the common thread pool and updates the adapter, the empty view and the flags on the
 * UI thread. The group id, board id and feed type come from the launching Intent.
 */
package com.sellelor.uc.activity.appcenter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.adapter.BBSMyTaskListAdapter;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.DeviceUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.rest.appcenter.UCAppcenterClient;

import java.util.List;

public class BBSSearchActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
    private static final String TAG = BBSSearchActivity.class.getSimpleName();
    private Context context;

    private LinearLayout searchBar;
    private EditText etSearch;
    private ImageView btnClearSearch;
    private TextView btnCancelSearch;
    private ListView listView;
    private RelativeLayout noDataView;
    private View loadingView;

    private BBSMyTaskListAdapter adapter;
    private int groupId;
    private int bbsBoardId;
    private String feed_type;
    private boolean canLoadMore;
    private boolean isLastItem;
    private boolean isLoadingMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addressbook_contacter_search);
        LogUtil.i(TAG, "onCreate");
        context = this;

        initView();
        initData();
        initListener();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.addressbook_contacter_search_list_view);
        // Adds a 6dp top padding, converted to pixels for this device.
        listView.setPadding(0, DeviceUtil.dip2px(context, 6.0f), 0, 0);
        loadingView = View.inflate(context, R.layout.common_loading_progress, null);
        loadingView.setVisibility(View.GONE);
        // The loading footer is not selectable and stays hidden until paging starts.
        listView.addFooterView(loadingView, null, false);
        listView.setFooterDividersEnabled(false);

        noDataView = (RelativeLayout) findViewById(R.id.no_search_layout);
        noDataView.setVisibility(View.GONE);

        searchBar = (LinearLayout) findViewById(R.id.search_bar);
        etSearch = (EditText) searchBar.findViewById(R.id.layer_search_et);
        btnClearSearch = (ImageView) searchBar.findViewById(R.id.common_search_clear_btn);
        btnCancelSearch = (TextView) searchBar.findViewById(R.id.layer_search_cancel);

        etSearch.setHint(R.string.uc_bbs_search_tasks_hint);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Searches only on the IME search action with a non-blank key; a key of only
                // spaces is ignored. Returning false leaves the event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchKey = etSearch.getText().toString().trim();
                    if (!TextUtils.isEmpty(searchKey)) {
                        executeTask(DataLoadTask.TASK_TYPE_INIT, searchKey);
                    }
                }
                return false;
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit stops paging, because a later page request reads the current text and
                // would mix a new key into the old result list. Paging resumes only after an
                // initial search returns a full page.
                canLoadMore = false;
                if (TextUtils.isEmpty(s.toString().trim())) {
                    btnClearSearch.setVisibility(View.GONE);
                } else {
                    btnClearSearch.setVisibility(View.VISIBLE);
                }
            }
        });

        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                String searchKey = etSearch.getText().toString().trim();
                int topToolBarHeight = searchBar.getMeasuredHeight();
                // A touch whose y position is below the search bar's measured height closes the
                // screen when no key is entered. Returning false still lets the list handle the
                // touch.
                if ((int) event.getY() > topToolBarHeight && TextUtils.isEmpty(searchKey)) {
                    onBackPressed();
                }
                return false;
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        // Missing extras give 0 for both ids and null for feed_type. "task".equals keeps the null
        // case from throwing.
        groupId = intent.getIntExtra("extra_group_id", 0);
        bbsBoardId = intent.getIntExtra("extra_bbs_board_id", 0);
        feed_type = intent.getStringExtra("extra_bbs_feed_type");

        adapter = new BBSMyTaskListAdapter(this, null);
        if ("task".equals(feed_type)) {
            adapter.setShowTime(false);
        }
        listView.setAdapter(adapter);
    }

    private void initListener() {
        btnClearSearch.setOnClickListener(this);
        btnCancelSearch.setOnClickListener(this);
        listView.setOnScrollListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.common_search_clear_btn) {
            // Clearing the text also fires afterTextChanged, which resets canLoadMore. The results
            // and the list background are removed as well.
            etSearch.setText("");
            btnClearSearch.setVisibility(View.GONE);
            hideNoDataView();
            adapter.clear();
            listView.setBackgroundDrawable(null);
        } else if (id == R.id.layer_search_cancel) {
            onBackPressed();
        }
    }

    @SuppressWarnings("unchecked")
    private void executeTask(int taskType, Object... params) {
        new DataLoadTask(taskType).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL, params);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The footer appears as soon as the last item is reached and more results may exist, but
        // the request fires only once scrolling is idle. The offset is the number of loaded items,
        // so after a first page of 12 the next request starts at 12. Setting isLoadingMore first
        // blocks duplicate requests until handleResult clears it.
        if (isLastItem && canLoadMore && !isLoadingMore) {
            loadingView.setVisibility(View.VISIBLE);
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                int size = adapter.getDataList().size();
                if (size > 0) {
                    isLoadingMore = true;
                    executeTask(DataLoadTask.TASK_TYPE_HISTORY, etSearch.getText().toString().trim(), size);
                } else {
                    loadingView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer. With 12 items plus the footer, first 0 and visible
        // 10 gives 10 ≠ 13 (false), while first 3 and visible 10 gives 13 (true).
        isLastItem = (firstVisibleItem + visibleItemCount == totalItemCount);
    }

    private void showNoDataView() {
        noDataView.setVisibility(View.VISIBLE);
        noDataView.setBackgroundColor(getResources().getColor(R.color.base_bg_dark_grey));
        listView.setVisibility(View.GONE);
        // An empty result also ends paging.
        canLoadMore = false;
    }

    private void hideNoDataView() {
        noDataView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        // Restores the list and its session_bg background after an empty result or a clear.
        setListViewTrans(false);
    }

    private void setListViewTrans(boolean isTrans) {
        if (isTrans) {
            listView.setBackgroundDrawable(null);
        } else {
            listView.setBackgroundColor(getResources().getColor(R.color.session_bg));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.i(TAG, "onPause");
        // When the adapter's clickedFeedId holds anything but -1, the search screen finishes as
        // soon as it is paused.
        if (adapter.clickedFeedId != -1L) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "onDestroy");
        // handleResult checks this null context so a result that arrives late does not touch a
        // destroyed screen.
        context = null;
    }

    /**
     * Inner non-static task: it reads the board filters and writes the adapter and flags of the
     * enclosing activity.
     */
    private class DataLoadTask extends AsyncTask<Object, Void, ReturnMessage> {
        public static final int TASK_TYPE_INIT = 1;
        public static final int TASK_TYPE_HISTORY = 2;

        private int taskType;

        public DataLoadTask(int taskType) {
            this.taskType = taskType;
        }

        @Override
        protected ReturnMessage doInBackground(Object... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            postResult(result);
        }

        protected ReturnMessage loadInBackground(Object... params) {
            ReturnMessage result;
            // Both task types take the key from params[0]. An unknown type yields
            // ReturnMessage(-1) without any request.
            String key = (String) params[0];
            switch (taskType) {
                case TASK_TYPE_INIT:
                    // The first page starts at offset 0 and asks for 12 items.
                    result = UCAppcenterClient.getInstance().requestSearchFeedList(
                            bbsBoardId, groupId, feed_type, key, 0, 12);
                    break;

                case TASK_TYPE_HISTORY:
                    // The offset comes from params[1], which onScrollStateChanged fills with the
                    // adapter size.
                    int startCount = (Integer) params[1];
                    LogUtil.i(TAG, "TASK_TYPE_HISTORY->start count: %d", startCount);
                    result = UCAppcenterClient.getInstance().requestSearchFeedList(
                            bbsBoardId, groupId, feed_type, key, startCount, 12);
                    break;

                default:
                    LogUtil.e(TAG, "DataLoadTask->doInBackground->unknown taskType: %d", taskType);
                    result = new ReturnMessage(-1);
                    break;
            }

            return result;
        }

        protected void postResult(ReturnMessage result) {
            handleResult(result);
            super.onPostExecute(result);
        }

        @SuppressWarnings("unchecked")
        private void handleResult(ReturnMessage result) {
            // Runs before the context check, so the footer is hidden and isLoadingMore is cleared
            // even after destroy. Only HISTORY tasks set that flag, so only they reset it.
            loadingView.setVisibility(View.GONE);
            if (taskType == TASK_TYPE_HISTORY) {
                isLoadingMore = false;
            }
            if (context == null) {
                return;
            }

            // The keyboard is hidden after every completed request, whatever its result.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
            }

            if (adapter == null) {
                LogUtil.w(TAG, "handleResult->invalid adapter null, maybe activity has been destroyed");
                return;
            }

            // On failure the current list is left unchanged and the error is reported.
            if (!result.isSuccessFul()) {
                LogUtil.e(TAG, "handleResult->dataLoad failure, invalid resultCode= %d", result.errorCode);
                ErrorHandler.handleErrorCode(context, result.errorCode, null);
                return;
            }

            List<Message> dataList = (List<Message>) result.body;
            switch (taskType) {
                case TASK_TYPE_INIT:
                    handleInitResult(dataList);
                    break;

                case TASK_TYPE_HISTORY:
                    handleHistoryResult(dataList);
                    break;

                default:
                    break;
            }
        }

        private void handleInitResult(List<Message> dataList) {
            // A null or empty first page shows the no-data view, which also ends paging.
            if (dataList == null || dataList.isEmpty()) {
                showNoDataView();
                return;
            }
            hideNoDataView();
            adapter.setDataSet(dataList);
            // Only a full page suggests more results may exist: 12 items keeps paging on, while 7
            // stops it.
            canLoadMore = (dataList.size() == 12);
            LogUtil.i(TAG, "handleInitResult->dataList size = " + dataList.size());
        }

        private void handleHistoryResult(List<Message> dataList) {
            // An empty later page ends paging and leaves the list as it is. A non-empty page is
            // appended with insert.
            if (dataList == null || dataList.isEmpty()) {
                LogUtil.i(TAG, "handleInitResult->dataList size = 0");
                canLoadMore = false;
            } else {
                hideNoDataView();
                adapter.insert(dataList);
                canLoadMore = (dataList.size() == 12);
                LogUtil.i(TAG, "handleInitResult->dataList size = " + dataList.size());
            }
        }
    }
}
