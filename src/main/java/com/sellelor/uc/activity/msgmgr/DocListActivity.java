/*
 * Shows a paged, pull-to-refresh list of the documents linked to a group chat or, when no group id
 * is set, to a one-to-one chat with a user. Each page of 12 is fetched by DataLoadTask on a shared
 * thread pool, and handleLoadResult then advances pageNo and either replaces or appends the
 * adapter's items. On first creation the ids come from the intent and an initial load starts.
 * After recreation the ids, page number and items are restored from saved state, and nothing is
 * fetched. Delete and new-comment broadcasts update the adapter in place. Tapping an item opens
 * the document review screen unless it is a cloud file and cloud use is disabled.
 */
package com.sellelor.uc.activity.msgmgr;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.external.pulltorefresh.library.PullToRefreshBase;
import com.sellelor.external.pulltorefresh.library.PullToRefreshListView;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.adapter.SummaryListAdapter;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.biz.contact.DiscussionMgr;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;
import com.sellelor.uc.biz.msgmgr.FileComments;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.rest.UCClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 群组文档列表
 *
 */
public class DocListActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
    private final String TAG = DocListActivity.class.getSimpleName();

    /**
     * Keys used only for saved instance state; the launching intent uses its own "extra_group_id"
     * and "extra_user_id" keys.
     */
    private final String EXTRA_PAGE = "page";
    private final String EXTRA_SUMMARY_LIST = "summary_list";
    private final String EXTRA_GROUP_ID = "group_id";
    private final String EXTRA_USER_ID = "user_id";

    /**
     * Refresh types given to DataLoadTask and handed back to handleLoadResult, where INIT and
     * PULL_DOWN replace the list and PULL_UP appends to it.
     */
    private final int DATALOAD_INIT = 1;
    private final int DATALOAD_PULL_DOWN = 2;
    @SuppressWarnings("unused")
    private final int DATALOAD_PAGE = 3;//普通翻页加载
    private final int DATELOAD_PULL_UP = 4;

    /**
     * Set in onCreate and nulled in onDestroy; finishLoad and handleLoadResult check it so a
     * result that arrives after destruction touches no views.
     */
    private Context instance;

    private ImageView backBtn;
    private TextView titleTV;
    private PullToRefreshListView pullToRefreshListView;
    private ListView summaryLV;
    RelativeLayout loadingArea;// 加载等待区
    AnimationDrawable loadingAnim;// 加载等待动画
    private ViewGroup noneList;

    int groupId;// 群聊id
    int userId;// 用户id
    /**
     * Starts at 1, is incremented after every successful load and is reset to 1 on pull-down.
     * Example: the initial load fetches page 1 and leaves 2, a pull-up fetches page 2 and leaves
     * 3, and a pull-down fetches page 1 again and leaves 2.
     */
    int pageNo = 1;// 待加载记录的页号
    private SummaryListAdapter adapter;
    BroadcastReceiver receiver;
    /**
     * The running task, set in its onPreExecute and cleared in onCancelled, so the back button and
     * onDestroy can cancel it.
     */
    DataLoadTask loadTask;
    /**
     * Stays true unless the logged-in user's config forbids cloud use; it only gates taps on
     * cloud-type items.
     */
    private boolean canUseCloud = true;// 能否使用企业云盘

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findView must run before initData, because initData uses the list views and may start a
        // task whose onPreExecute starts loadingAnim.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discussion_summary_list);
        instance = this;
        findView();
        initData(savedInstanceState);
        initListener();
        registerReceiver();
    }

    private void findView() {
        backBtn = (ImageView) findViewById(R.id.common_back_btn);

        titleTV = (TextView) findViewById(R.id.common_title_tv);
        titleTV.setText(getString(R.string.chatoption_group_doc));

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.discussion_summary_list_list_view);
        summaryLV = pullToRefreshListView.getRefreshableView();

        // Inflated without a parent and attached as the list's empty view only once a load result
        // arrives, so the "no documents" placeholder is not shown while the first page is loading.
        noneList = (ViewGroup) getLayoutInflater().inflate(R.layout.noconfsummary, null);
        TextView summaryTV = (TextView) noneList.findViewById(R.id.content);
        summaryTV.setText(R.string.project_team_none_doc);
        ImageView docIconIV = (ImageView) noneList.findViewById(R.id.no_conf_summary_image);
        docIconIV.setImageDrawable(getResources().getDrawable(R.drawable.doc_white));
        docIconIV.setVisibility(View.VISIBLE);

        loadingArea = (RelativeLayout) findViewById(R.id.common_loading_area);
        ImageView loadingImage = (ImageView) loadingArea.findViewById(R.id.common_progress_bar);
        // 获取动画Drawable对象
        loadingAnim = (AnimationDrawable) loadingImage.getBackground();

        backBtn.setVisibility(View.VISIBLE);
    }

    private void initData(Bundle savedInstanceState)
    {
        // Restored items are held here until the adapter exists a few lines below.
        List<DocumentInfo> savedList = null;
        if(savedInstanceState != null) {
			if(savedInstanceState.containsKey(EXTRA_GROUP_ID)) {
				groupId = savedInstanceState.getInt(EXTRA_GROUP_ID);
			}

            if(savedInstanceState.containsKey(EXTRA_USER_ID)) {
                userId = savedInstanceState.getInt(EXTRA_USER_ID);
            }

			if(savedInstanceState.containsKey(EXTRA_PAGE)) {
				// Restoring the page number lets a pull-up after recreation continue with the next
				// unfetched page.
				pageNo = savedInstanceState.getInt(EXTRA_PAGE);
			}

            if(savedInstanceState.containsKey(EXTRA_SUMMARY_LIST)) {
                @SuppressWarnings("unchecked")
                List<DocumentInfo> list = (List<DocumentInfo>) savedInstanceState.getSerializable(EXTRA_SUMMARY_LIST);
                if(list != null) {
                    // the adapter is created below, the saved items are added after it
                    savedList = list;
                }
            }
        } else {
			// Both ids default to 0; when neither is positive, loadDocumentList makes no request
			// and returns ReturnMessage(-1).
			groupId = getIntent().getIntExtra("extra_group_id", 0);
            userId = getIntent().getIntExtra("extra_user_id", 0);
            // load data
            DataLoadTask loadTask = new DataLoadTask(DATALOAD_INIT);
            loadTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
		}

        // The last argument is true in group mode (userId 0) and false for a single chat.
        adapter = new SummaryListAdapter(instance, R.layout.discussion_summary_item, userId > 0 ? false : true);
        summaryLV.setAdapter(adapter);
        if(savedList != null) {
            adapter.addAll(savedList);
        }
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to page 1 before the task starts makes it fetch the first page, which
                // handleLoadResult then uses to replace the list.
                pageNo = 1;
				DataLoadTask loadTask = new DataLoadTask(DATALOAD_PULL_DOWN);
				loadTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-up fetches whatever page pageNo currently points to, and the rows are
				// appended.
				DataLoadTask loadTask = new DataLoadTask(DATELOAD_PULL_UP);
				loadTask.executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
            }
        });

        UserInfo userInfo = MyApplication.getInstance().getLoginUser();
        // With no logged-in user or no config, cloud use stays allowed.
        if(userInfo != null && userInfo.config != null && !userInfo.config.canUseCloud()) {
            canUseCloud = false;
        }
    }

    private void initListener() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(loadTask != null) {
                    loadTask.cancel(true);// 退出时要检测之
                }
                onBackPressed();
            }
        });
        summaryLV.setOnItemClickListener(this);
        summaryLV.setOnItemLongClickListener(this);
    }

    private void registerReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.i(TAG, "onReceive->action = %s", intent.getAction());
                // Actions are compared case-insensitively; a delete carries the file id (default
                // 0), and a new comment carries a FileComments object.
                if("com.sellelor.uc.action.docDel".equalsIgnoreCase(intent.getAction())) {
                    long contentId = intent.getLongExtra("extra_file_id", 0L);
                    processDocumentDelMsg(contentId);
                } else if("com.sellelor.uc.action.newComment".equalsIgnoreCase(intent.getAction())) {
                    FileComments comment = (FileComments) intent.getSerializableExtra("extra_comment");
                    processNewCommentMsg(comment);
                }
            }
        };

        // One receiver is registered for both actions under the same document scheme string, and
        // it is unregistered in onDestroy.
        BroadcastUtil.registerNewMsgReceiver(instance, receiver,
                                          "com.sellelor.uc.action.newComment",
                                          "gnet://com.sellelor.uc/document/");

        BroadcastUtil.registerNewMsgReceiver(instance, receiver,
                                          "com.sellelor.uc.action.docDel",
                                          "gnet://com.sellelor.uc/document/");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtil.d(TAG, "onSavedInstanceState");
        outState.putInt(EXTRA_GROUP_ID, groupId);
        outState.putInt(EXTRA_USER_ID, userId);
        outState.putInt(EXTRA_PAGE, pageNo);
        List<DocumentInfo> list = adapter.getSummaryList();
        // The items are saved only when the list is non-empty, and the cast requires the adapter
        // to return an ArrayList.
        if(list != null && list.size() > 0) {
            outState.putSerializable(EXTRA_SUMMARY_LIST, (ArrayList<DocumentInfo>) list);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is shifted by the header count because the pull-to-refresh list can add
        // header rows; with one header, position 1 maps to item 0.
        DocumentInfo summary = adapter.getItem(position - summaryLV.getHeaderViewsCount());
        // When cloud use is off, a tap on a cloud file does nothing and shows no message.
        if(summary.isCloudFileType() && !canUseCloud)
           return;

        // In a single chat the review screen gets group id 0 and the single-chat session type;
        // otherwise it gets the group id and the group-chat type.
        if(userId > 0) {
            IntentUtil.showDocReviewUI(instance, summary, 0, Constants.SESSION_TYPE_SINGLECHAT, false, 0L);
        } else {
            IntentUtil.showDocReviewUI(instance, summary, groupId, Constants.SESSION_TYPE_GRPCHAT);
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        BroadcastUtil.unregisterReceiver(receiver);
        if(loadTask != null) {
            loadTask.cancel(true);
        }
        // Nulling instance makes late task results and broadcasts drop their UI work.
        instance = null;
        super.onDestroy();
    }

    private void processDocumentDelMsg(long contentId) {
        if(adapter == null) {
            LogUtil.w(TAG, "processDocumentDelMsg->adapter null, activity maybe destroyed, contentId = %d", contentId);
            return;
        }
        // Ids the adapter does not hold are ignored.
        DocumentInfo item = adapter.getItemById(contentId);
        if(item != null) {
            adapter.remove(item);
        }
    }

    private void processNewCommentMsg(FileComments comment) {
        if(adapter == null) {
            LogUtil.w(TAG, "processNewCommentMsg->adapter null, activity maybe destroyed, comment = %s", comment);
            return;
        }
        DocumentInfo item = adapter.getItemById(comment.fileId);
        if(item != null) {
            // The comment count is bumped locally and the list redrawn, with no reload from the
            // server.
            item.commentsCount += 1;
            adapter.notifyDataSetChanged();
        }
    }

    void handleLoadResult(ReturnMessage result, int dataLoadType) {
        if(instance == null || adapter == null) {
            LogUtil.w(TAG, "handleResult->activity has been destroyed");
            return;
        }

        summaryLV.setEmptyView(noneList);

        // The refresh indicator is cleared for every outcome, whether success or error.
        pullToRefreshListView.onRefreshComplete();
        if(result.isSuccessFul()) {
            // The page advances on any success, even when the page came back empty.
            pageNo++;
            @SuppressWarnings("unchecked")
            List<DocumentInfo> list = (List<DocumentInfo>) result.body;
            if(list != null && list.size() > 0) {
                // Rows are ordered by DocumentInfo's natural order before they are shown.
                Collections.sort(list);
                if(dataLoadType == DATALOAD_INIT || dataLoadType == DATALOAD_PULL_DOWN) {
                    adapter.update(list);
                    if(dataLoadType == DATALOAD_PULL_DOWN) {
                        PromptUtil.showToastMessage(getString(R.string.pull_to_refresh_success), instance, false);
                    }
                } else {// DATELOAD_PULL_UP
                    adapter.addAll(list);
                    PromptUtil.showToastMessage(getString(R.string.pull_to_refresh_pull_up_success), instance, false);
                }
            } else {
                PromptUtil.showToastMessage(getString(R.string.common_load_empty_msg), instance, false);
            }
        } else if(result.errorCode == 170) {
            PromptUtil.showProgressResult(instance, instance.getString(R.string.common_network_error_msg),
                    result.errorCode, null);
        } else {
            ErrorHandler.handleErrorCode(instance, result.errorCode, null);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Long-press has no action of its own.
        return false;
    }

    /**
     * 加载群组或单聊关联的文档列表
     */
    class DataLoadTask extends AsyncTask<Integer, Void, ReturnMessage> {
        private Dialog dialog;
        private int refreshType;

        public DataLoadTask(int refreshType) {
            this.refreshType = refreshType;
        }

        @Override
        protected ReturnMessage doInBackground(Integer... params) {
            return loadDocumentList(params);
        }

        @Override
        protected void onPostExecute(ReturnMessage result) {
            finishLoad(result);
        }

        protected ReturnMessage loadDocumentList(Integer... params) {
            // This default is returned when neither groupId nor userId is positive; the group id
            // wins when both are set.
            ReturnMessage result = new ReturnMessage(-1);

            if(groupId > 0) {
                result = DiscussionMgr.getInstance().getMeetingSummaryList(groupId, pageNo, 12);
            } else if(userId > 0) {
                result = UCClient.getInstance().getDocumentListP2P(userId, pageNo, 12);
            }

            return result;
        }

        protected void finishLoad(ReturnMessage result) {
            super.onPostExecute(result);
            // After destruction the dialog, loading area and result are all left untouched.
            if(instance == null) {
                return;
            }

            if(dialog != null) {
                dialog.dismiss();
                dialog = null;
            }

            loadingArea.setVisibility(View.GONE);
            loadingAnim.stop();
            handleLoadResult(result, refreshType);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work starts, recording this task as the
            // one the back button and onDestroy cancel.
            loadTask = this;
            loadingAnim.start();
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            // A cancelled task gets onCancelled instead of onPostExecute, so handleLoadResult is
            // skipped.
            loadTask = null;
            super.onCancelled();
        }
    }
}
