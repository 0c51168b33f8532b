/*
 * Shows task search results for the keyword held by the host GlobalSearchActivity, restricted by
 * the SEARCH_IS_COMPLETE argument, and lets the user multi-select tasks to tag, complete, move,
 * copy or archive them in one go. Every search goes through the task list service, and the
 * returned call id is kept in searchTaskCallId. The load callbacks drop any response whose id does
 * not match, so only the newest request fills the adapter. Keywords of the form "#name " go to tag
 * queries and all others go to the paged text search. Service events are registered in
 * onCreateView and unregistered in onDetach. They update rows in place and end edit mode after
 * batch work.
 */
package com.sellelor.tasksdk.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DialogUtil;
import com.sellelor.base.util.ToastUtil;
import com.sellelor.base.util.ViewUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.common.error.ErrCode;
import com.sellelor.tasksdk.common.error.ErrHandler;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.BatchReturnValue;
import com.sellelor.tasksdk.core.entity.Category;
import com.sellelor.tasksdk.core.entity.CopyOperateReturnValue;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.Tag;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.TaskRelevanceInfoEntity;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.core.entity.comparator.MFTaskComparator;
import com.sellelor.tasksdk.core.event.ManifestEvent;
import com.sellelor.tasksdk.core.event.SyncEvent;
import com.sellelor.tasksdk.core.event.TaskEvent;
import com.sellelor.tasksdk.core.event.TaskListEvent;
import com.sellelor.tasksdk.core.event.TaskRelevanceEvent;
import com.sellelor.tasksdk.ui.mf.MFCreateActivity;
import com.sellelor.tasksdk.ui.mf.MFSelectActivity;
import com.sellelor.tasksdk.ui.task.TaskContentActivity;
import com.sellelor.tasksdk.ui.tasklist.BaseTaskListAdapter;
import com.sellelor.tasksdk.ui.tasklist.TaskItemListener;
import com.sellelor.tasksdk.ui.tasklist.TaskListActivity;
import com.sellelor.tasksdk.ui.view.NameInputDialog;
import com.sellelor.tasksdk.ui.view.UserFirstUseDialog;
import com.sellelor.tasksdk.util.LangUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements the event interfaces itself, so it receives both its own results and the ones raised
 * by other screens through the same service listeners.
 */
public class BaseTaskListFragment extends Fragment implements View.OnClickListener, ManifestEvent.IManifestCreateEvent,
        SyncEvent.ISyncDownEvent, TaskEvent.ITaskBatchOperateEvent, TaskEvent.ITaskCopyOperateEvent, TaskEvent.ITaskEvent,
        TaskListEvent.ISearchEvent, TaskListEvent.ITaskListByTagEvent, TaskRelevanceEvent.ITaskRelevanceInfoEvent,
        TaskItemListener.OnTaskItemClickListener
{

    /**
     * Used as the log tag in every LogUtil call below.
     */
    private static final String TAG = BaseTaskListFragment.class.getSimpleName();

    protected boolean isNeedRefresh = false;
    /**
     * True while multi-select is on. It changes what a row click and a row checkbox do, and it is
     * kept equal to adapter.isEdit by onEditClick and exitEditMode.
     */
    protected boolean isEditMode;
    protected boolean readOnlyMode;
    protected BaseTaskListAdapter adapter;
    /**
     * Gates load-more. It becomes true after a non-empty page, or after a failed text search so
     * scrolling retries. It becomes false as soon as a request fires or a page comes back empty.
     */
    private boolean canLoad;
    /**
     * Written by onScroll and read by onScrollStateChanged, so load-more only triggers at the
     * bottom of the list.
     */
    private boolean isLastItem;
    protected Context context;
    protected int initialPage = 1;
    /**
     * The sort mode last passed to sort(). onTagUndoneTaskListLoad sets it to 5 before sorting.
     */
    protected int sortMode = 0;
    /**
     * Stays true when the fragment has no arguments. Otherwise initData copies it from
     * SEARCH_IS_COMPLETE, and every query passes it on.
     */
    private boolean isComplete = true;

    private ListView listView;
    private View loadingView;

    private RelativeLayout createAreaRL;
    private LinearLayout multiselectAreaRL;
    protected View bottomBar;
    private View tagBar;
    private View completeBar;
    private View moveBar;
    private View copyBar;
    private View deleteBar;
    private TextView tvBatchTag;
    private TextView tvBatchComplete;
    private TextView tvBatchMove;
    private TextView tvBatchCopy;
    private TextView tvBatchDelete;
    private ImageView ivBatchTag;
    private ImageView ivBatchComplete;
    private ImageView ivBatchMove;
    private ImageView ivBatchCopy;
    private ImageView ivBatchDelete;
    /**
     * Id of the newest search request. Load callbacks with any other id are ignored. It is reset
     * to 0 when the page becomes hidden.
     */
    private int searchTaskCallId;

    /**
     * Stores the call id from setItemComplete. Subclasses can match completion events against it.
     */
    protected int completeTaskCallId;
    protected int undoCompleteTaskCallId;
    /**
     * The keyword of the current result set. Comparing against it lets doSearch skip repeated
     * requests. It is set to "" when hidden so the same keyword searches again later.
     */
    private String keyword;
    /**
     * The next page number for the text search. doSearch sets it to 1, and each non-empty page
     * from a text or all-tags load advances it by one.
     */
    private int page;
    /**
     * Chooses the load-more path: paging by the last task uid when true, by page number when
     * false.
     */
    private boolean isTagSearch = false;
    protected int deleteCallId;
    /**
     * Bundle key shared by getInstance and initData.
     */
    public static final String SEARCH_IS_COMPLETE = "SEARCH_IS_COMPLETE";

    /**
     * 创建>帮助按钮
     */
    private ImageView createMfByTaskHelpIV;

    /**
     * Compared with the event id in onManifestCreate. Only a manifest-create event carrying this
     * id opens the new task list.
     */
    private int createMfByTaskCallId;
    /**
     * Set when a batch copy is sent and reset to 0 when its result arrives, so only that one copy
     * result is handled.
     */
    private int taskCopyCallId;

    /**
     * Puts the flag in the arguments Bundle so it survives fragment re-creation. A null Boolean
     * would fail when it is unboxed into putBoolean.
     */
    public static BaseTaskListFragment getInstance(Boolean isComplete) {
        Bundle args = new Bundle();
        args.putBoolean(SEARCH_IS_COMPLETE, isComplete);
        BaseTaskListFragment fragment = new BaseTaskListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called as the page becomes shown or hidden to the user. Showing it searches the host's
     * current keyword. Hiding it drops the results and the search state.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // This cast assumes the host is GlobalSearchActivity. The null check covers calls made
            // before the fragment is attached.
            GlobalSearchActivity ac = (GlobalSearchActivity) getActivity();
            if (ac != null) {
                String searchKeyword = ac.getSearchKeyword();
                if (!TextUtils.isEmpty(searchKeyword)) {
                    // doSearch reads getUserVisibleHint, which the super call above has already
                    // set to true, so it is not skipped here.
                    doSearch(searchKeyword);
                }
            }
        } else {
            // Edit mode is only entered once the views exist, so this never touches a null adapter
            // or layout.
            if (isEditMode) {
                exitEditMode();
            }
            // setUserVisibleHint can run before onCreateView has created the adapter, hence the
            // null check.
            if (adapter != null) {
                adapter.clear();
            }
            page = 0;
            // Without this reset, returning with the same keyword would hit doSearch's equality
            // check and leave the cleared list empty.
            keyword = "";
            this.canLoad = false;
            isLastItem = false;
            // Replaces the id of any request in flight, so its late response no longer matches and
            // does not refill the hidden list.
            searchTaskCallId = 0;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Caches the activity as the Context used for inflating views, building strings and
        // showing toasts. onDetach sets it back to null.
        context = getActivity();
        initData();
    }

    public void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            isComplete = bundle.getBoolean(SEARCH_IS_COMPLETE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters. initListView creates the adapter that initView's handlers and
        // doSearch use, and listeners are registered before the first search so its result is
        // received.
        View contentView = inflater.inflate(R.layout.ts_search_task, container, false);
        initListView(contentView);
        initView(contentView);
        registerListeners();

        // The initial search for when the host already holds a keyword. doSearch itself returns
        // early unless this page is visible to the user.
        GlobalSearchActivity ac = (GlobalSearchActivity) getActivity();
        if (ac != null) {
            String searchKeyword = ac.getSearchKeyword();
            if (!TextUtils.isEmpty(searchKeyword)) {
                doSearch(searchKeyword);
            }
        }
        return contentView;
    }

    /**
     * Sets up the list with a footer loading row, the adapter, load-more on scroll, and opening a
     * task on click.
     */
    private void initListView(View contentView) {
        listView = (ListView) contentView.findViewById(R.id.ts_common_list_view);
        loadingView = View.inflate(context, R.layout.ts_list_bottom_loading, null);
        // Passing false for isSelectable keeps the footer from being clicked. It stays outside the
        // adapter's items, so adapter.getCount() excludes it.
        listView.addFooterView(loadingView, null, false);
        loadingView.setVisibility(View.GONE);

        setTaskListAdapter(new BaseTaskListAdapter(getActivity(), R.layout.ts_common_task_item, 0));

        // Load-more is split between the two callbacks. onScroll records whether the bottom is
        // reached. onScrollStateChanged shows the footer and fires the request once scrolling
        // stops.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The footer appears as soon as the user flings at the bottom with more to load.
                // The request waits for SCROLL_STATE_IDLE.
                if (isLastItem && canLoad) {
                    loadingView.setVisibility(View.VISIBLE);
                    if (scrollState == SCROLL_STATE_IDLE) {
                        // Cleared before sending, so further idle events do not send a duplicate
                        // page request before the response arrives.
                        canLoad = false;
                        if (!TextUtils.isEmpty(keyword)) {
                            if (isTagSearch) {
                                // Tag results are paged by the uid of the last row. This cast
                                // assumes the last adapter item is a Task and not a Category
                                // header.
                                Task t = (Task) adapter.getItem(adapter.getCount() - 1);
                                tagSearchMore(t.uid);
                            } else {
                                normalSearchMore();
                            }
                        } else {
                            // With no keyword there is nothing to page, so the footer is hidden
                            // again and canLoad stays false.
                            loadingView.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The total includes the footer. For example, first 10, visible 8 and total 18
                // gives 18 == 18, which is true.
                isLastItem = (firstVisibleItem + visibleItemCount) == totalItemCount;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode a row click only flips the checkbox and never opens the task.
                if (isEditMode) {
                    // 多选编辑模式下点击条目即切换选中状态
                    CheckBox cb = (CheckBox) view.findViewById(R.id.ts_task_item_complete_box);
                    cb.setChecked(!cb.isChecked());
                    return;
                }
                // Converts a list position to an adapter position. No headers are added in this
                // class, so the value is unchanged here.
                position = position - listView.getHeaderViewsCount();
                // 根据点击顺序获取相应的任务
                Task task = (Task) adapter.getItem(position);
                if (task != null) {
                    Intent intent = new Intent(context, TaskContentActivity.class);
                    intent.putExtra("extra_task_uid", task.uid);
                    // Only-me tasks open with these two flags set, which the detail screen reads
                    // as configuration.
                    if (task.isOnlyMe) {
                        intent.putExtra("task_attention_edit_config", false);
                        intent.putExtra("task_attention_only_me_config", true);
                    }
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Binds the top area (enter multi-select, create a manifest from the results, help) and its
     * multi-select replacement (quit). Every bottom-bar action is routed to onClick(this).
     */
    private void initView(View contentView) {
        createAreaRL = (RelativeLayout) contentView.findViewById(R.id.ts_search_create_area);
        multiselectAreaRL = (LinearLayout) contentView.findViewById(R.id.ts_search_multiselect_area);
        TextView tvManyselect = (TextView) createAreaRL.findViewById(R.id.ts_search_multiselect_enter);
        tvManyselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditClick();
            }
        });
        ((TextView) multiselectAreaRL.findViewById(R.id.ts_search_multiselect_quit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitEditMode();
            }
        });
        ((TextView) createAreaRL.findViewById(R.id.ts_search_create)).setOnClickListener(this);
        createMfByTaskHelpIV = (ImageView) createAreaRL.findViewById(R.id.ts_search_create_help);
        createMfByTaskHelpIV.setOnClickListener(this);
        ivBatchTag = (ImageView) contentView.findViewById(R.id.iv_batch_tag);
        tvBatchTag = (TextView) contentView.findViewById(R.id.tv_batch_tag);
        ivBatchComplete = (ImageView) contentView.findViewById(R.id.iv_batch_complete);
        tvBatchComplete = (TextView) contentView.findViewById(R.id.tv_batch_complete);
        ivBatchMove = (ImageView) contentView.findViewById(R.id.iv_batch_move);
        tvBatchMove = (TextView) contentView.findViewById(R.id.tv_batch_move);
        ivBatchCopy = (ImageView) contentView.findViewById(R.id.iv_batch_copy);
        tvBatchCopy = (TextView) contentView.findViewById(R.id.tv_batch_copy);
        ivBatchDelete = (ImageView) contentView.findViewById(R.id.iv_batch_delete);
        tvBatchDelete = (TextView) contentView.findViewById(R.id.tv_batch_delete);

        bottomBar = contentView.findViewById(R.id.bottom_bar);
        tagBar = bottomBar.findViewById(R.id.ll_tag);
        completeBar = bottomBar.findViewById(R.id.ll_done);
        moveBar = bottomBar.findViewById(R.id.ll_move);
        copyBar = bottomBar.findViewById(R.id.ll_copy);
        deleteBar = bottomBar.findViewById(R.id.ll_delete);

        tagBar.setOnClickListener(this);
        completeBar.setOnClickListener(this);
        moveBar.setOnClickListener(this);
        copyBar.setOnClickListener(this);
        deleteBar.setOnClickListener(this);
    }

    /**
     * Subscribes to task-list, task, manifest and sync events. Each registration here is paired
     * with a removal in unregisterListeners, which onDetach calls.
     */
    protected void registerListeners() {
        ServiceFactory.instance().getTaskListListener().registerEvent(this);
        ServiceFactory.instance().getTaskListener().registerEvent(this);
        ServiceFactory.instance().getMfListener().registerEvent(this);
        ServiceFactory.instance().getSyncListener().registerEvent(this);
    }

    protected void unregisterListeners() {
        ServiceFactory.instance().getTaskListListener().unregisterEvent(this);
        ServiceFactory.instance().getTaskListener().unregisterEvent(this);
        ServiceFactory.instance().getMfListener().unregisterEvent(this);
        ServiceFactory.instance().getSyncListener().unregisterEvent(this);
    }

    /**
     * Makes this fragment the row listener, so a row's complete and star checkboxes call
     * onCompleteCheckedChanged and onStarCheckedChanged. Manifest names are shown on rows.
     */
    private void setTaskListAdapter(BaseTaskListAdapter adapter) {
        this.adapter = adapter;
        this.adapter.setTaskListener(this);
        this.adapter.setShowMfName(true);
        this.listView.setAdapter(this.adapter);
    }

    /**
     * Clears selectPosition, so every batch handler afterwards sees an empty selection. It also
     * redraws the rows with adapter.isEdit false and puts the create area back in place of the
     * multi-select area.
     */
    protected void exitEditMode() {
        GlobalSearchActivity ac = (GlobalSearchActivity) getActivity();
        if (ac != null) {
            ac.setSearchEnable(false);
        }
        // Sets the adapter flag and the fragment flag together so the two cannot disagree.
        adapter.isEdit = this.isEditMode = false;
        adapter.selectPosition.clear();
        adapter.notifyDataSetChanged();
        createAreaRL.setVisibility(View.VISIBLE);
        multiselectAreaRL.setVisibility(View.GONE);
    }

    /**
     * Enters multi-select. The selection is empty at this point because every exit clears it.
     */
    private void onEditClick() {
        GlobalSearchActivity ac = (GlobalSearchActivity) getActivity();
        if (ac != null) {
            ac.setSearchEnable(true);
        }
        adapter.isEdit = this.isEditMode = true;
        adapter.notifyDataSetChanged();
        createAreaRL.setVisibility(View.GONE);
        multiselectAreaRL.setVisibility(View.VISIBLE);
    }

    /**
     * Dispatches by view id. Each batch action turns the adapter positions in selectPosition into
     * task uids, in selection order.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_tag) {// 标签(文件夹)
            // An empty selection does nothing. The bar is also disabled by setBottomBarState in
            // that state.
            if (!adapter.selectPosition.isEmpty()) {
                final String[] uids = new String[adapter.selectPosition.size()];
                for (int i = 0; i < uids.length; i++) {
                    Task t = (Task) adapter.getItem(adapter.selectPosition.get(i));
                    uids[i] = t.uid;
                }

                showFolderEditDialog(uids);
            }
        } else if (id == R.id.ll_done) { // 完成
            if (!adapter.selectPosition.isEmpty()) {
                final String[] uids = new String[adapter.selectPosition.size()];
                for (int i = 0; i < uids.length; i++) {
                    Task t = (Task) adapter.getItem(adapter.selectPosition.get(i));
                    uids[i] = t.uid;
                }
                // The outcome arrives in onTaskBatchOperate, which leaves edit mode.
                ServiceFactory.instance().getTaskService().batchCompleteTask(uids);
            }
        } else if (id == R.id.ll_move) { // 移动
            if (!adapter.selectPosition.isEmpty()) {
                final String[] uids = new String[adapter.selectPosition.size()];
                for (int i = 0; i < uids.length; i++) {
                    Task t = (Task) adapter.getItem(adapter.selectPosition.get(i));
                    uids[i] = t.uid;
                }

                // Opens the manifest picker for a move with request code 1. onActivityResult case
                // 1 rereads the selection and sends the move.
                Intent intent = new Intent(getContext(), MFSelectActivity.class);
                intent.putExtra("extra_action", 0);
                intent.putExtra("extra_select_support_create", true);
                // getManifest returns null, so the picker receives no current manifest.
                intent.putExtra("extra_manifest", getManifest());
                intent.putExtra("extra_task_id_array", uids);
                startActivityForResult(intent, 1);
            }
        } else if (id == R.id.ll_copy) { // 复制
            if (!adapter.selectPosition.isEmpty()) {
                final String[] uids = new String[adapter.selectPosition.size()];

                // Tasks with relevance are counted apart whether or not they are complete, and the
                // rest are split by completion. For example, one relevance task, one completed
                // task and one open task give 1, 1 and 1.
                int normalCount = 0;
                int relevanceCount = 0;
                int completeCount = 0;
                Task task = null;
                for (int i = 0; i < uids.length; i++) {
                    task = (Task) adapter.getItem(adapter.selectPosition.get(i));
                    uids[i] = task.uid;

                    if (task.isRelevance) {
                        ++relevanceCount;
                    } else {
                        if (task.isComplete) {
                            ++completeCount;
                        } else {
                            ++normalCount;
                        }
                    }
                }

                Intent intent = new Intent(getContext(), MFSelectActivity.class);
                intent.putExtra("extra_action", 1);
                intent.putExtra("extra_select_support_create", true);
                intent.putExtra("extra_manifest", getManifest());
                intent.putExtra("extra_task_id_array", uids);

                intent.putExtra("task_copy_data_type", Constants.DATA_TYPE_TASK);
                intent.putExtra("task_normal_num", normalCount);
                intent.putExtra("task_relevance_num", relevanceCount);
                intent.putExtra("task_complete_num", completeCount);
                // Request code 3 is handled in onActivityResult, which sends the copy with the
                // options chosen in the picker.
                startActivityForResult(intent, 3);
            }
        } else if (id == R.id.ll_delete) { // 删除
            final int size = adapter.selectPosition.size();
            if (size > 0) {
                // Shows the single-task message when size is 1 and the plural message otherwise.
                // The cancel listener does nothing, so the selection and edit mode are kept.
                DialogUtil.showAlertMessage("", getString(size == 1 ? R.string.ts_task_list_delete : R.string.ts_task_list_delete_more),
                        getString(R.string.ts_common_confirm), getString(R.string.ts_common_cancel),
                        R.color.base_text_color_ok_blue, R.color.base_text_color_greyish, getContext(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The uids are built when the user confirms, from the selection at
                                // that moment.
                                String[] uids = new String[adapter.selectPosition.size()];
                                for (int i = 0; i < uids.length; i++) {
                                    Task t = (Task) adapter.getItem(adapter.selectPosition.get(i));
                                    uids[i] = t.uid;
                                }

                                // Archived rows are removed in onTaskBatchOperate when the batch
                                // result reports them.
                                ServiceFactory.instance().getTaskService().batchArchiveTask(uids);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }, true);
            }
        } else if (id == R.id.ts_search_create) {
            // Collects every Task row in the current results, skipping non-Task rows such as
            // Category headers, as the contents of a new manifest.
            if (!adapter.getData().isEmpty()) {
                List<String> uidList = new ArrayList<>();
                for (int i = 0; i < adapter.getData().size(); i++) {
                    Object obj = adapter.getItem(i);
                    if (obj instanceof Task) {
                        uidList.add(((Task) obj).uid);
                    }
                }

                String[] uids = new String[uidList.size()];
                int index = 0;
                for (String uid : uidList) {
                    uids[index] = uid;
                    ++index;
                }

                Intent intent = new Intent(getContext(), MFCreateActivity.class);
                intent.putExtra("extra_task_id_array", uids);
                intent.putExtra("extra_action_after_create", 2);
                // Request code 0 finishes the host once creation returns RESULT_OK.
                startActivityForResult(intent, 0);
            }
        } else if (id == R.id.ts_search_create_help) {
            // Shows the help text anchored to the help icon, with 0x05 passed through to
            // DialogUtil.
            DialogUtil.showPopupHelpMsg(getContext(),
                    createMfByTaskHelpIV, getString(R.string.ts_common_search_create_task_help), 0x05);
        }
    }

    /**
     * 标签编辑提示框
     */
    private void showFolderEditDialog(final String[] uids) {
        // Wraps the entered name as "#name ", the same form doSearch treats as a tag keyword. For
        // example, "work" becomes "#work ".
        NameInputDialog idx = new NameInputDialog(context, getString(R.string.ts_task_tag_add), new NameInputDialog.OnInputListener() {
            @Override
            public void onInputResult(View v, String result) {
                String tag = "#" + result + " ";
                ServiceFactory.instance().getTaskService().batchTagTask(uids, tag);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        idx.show();
    }

    @Override
    public void onTaskTag(int callId, ReturnData<Integer> result) {
        LogUtil.i(TAG, "callId = %d, errorCode: %d", callId, result.getCode());

        if (!result.isOK()) {
            return;
        }

        exitEditMode();

        int failedCount = result.getData();
        if (failedCount > 0) {
            // The string is formatted with the constant 100 and the failed count from the result.
            String failTips = context.getString(R.string.ts_add_task_tag_failed, 100, failedCount);
            ToastUtil.showResultToast(context, failTips, false);
        }
    }

    /**
     * Regroups the adapter rows. Each Category starts a new list and the Tasks after it go into
     * that list, so [C1, t1, t2, C2, t3] becomes {C1:[t1,t2], C2:[t3]}. Tasks before the first
     * Category are dropped. Each list is sorted with MFTaskComparator(sortMode), and then the
     * adapter is refilled from the map.
     */
    private void sort(int groupBy, int sortMode) {
        if (this.adapter.getData().isEmpty()) {
            return;
        }
        this.sortMode = sortMode;
        List<Task> tasksInGroup = null;
        // A HashMap does not keep the groups' original order. If two Category rows are equal as
        // keys, the later row's list replaces the earlier one.
        Map<Category, List<Task>> sortedMap = new HashMap<>();
        for (int i = 0; i < this.adapter.getData().size(); i++) { // 统计各组包含的任务
            Object obj = this.adapter.getData().get(i);
            if (obj instanceof Category) {
                tasksInGroup = new ArrayList<>(3);
                sortedMap.put((Category) obj, tasksInGroup);
            } else {
                if (tasksInGroup != null) {
                    tasksInGroup.add((Task) this.adapter.getData().get(i));
                }
            }
        }

        for (Category category : sortedMap.keySet()) {
            Collections.sort(sortedMap.get(category), new MFTaskComparator(sortMode));
        }
        adapter.clear();
        adapter.add(sortedMap);
    }


    @Override
    public void onSyncDown(int callId, ReturnData<Integer> result) {
    }

    /**
     * 批量操作处理
     */
    @Override
    public void onTaskBatchOperate(int callId, ReturnData<BatchReturnValue> result) {
        LogUtil.i(TAG, "callId = %d, errorCode: %d", callId, result.getCode());
        if (result.isOK()) {
            byte type = result.getData().action;
            switch (type) {
                case 20:
                    if (result.getData().uidArr != null) {
                        // Each returned uid found in the list is removed from the adapter's data.
                        // Uids that are not listed are skipped.
                        String[] archivedUid = result.getData().uidArr;
                        int len = archivedUid.length;
                        for (int i = 0; i < len; i++) {
                            String uid = archivedUid[i];
                            Task task = this.adapter.getTaskByUid(uid);
                            if (task != null) {
                                this.adapter.getData().remove(task);
                            }
                        }
                        // Removing rows shifts positions, so the old selection would point at the
                        // wrong tasks and has to be cleared.
                        adapter.selectPosition.clear();
                        adapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
            exitEditMode();
        } else {
            LogUtil.e(TAG, "failed, callId = %d, errorCode: %d", callId, result.getCode());
        }
    }

    /**
     * 批量复制结果处理
     */
    @Override
    public void onTaskCopyOperate(int callId, ReturnData<CopyOperateReturnValue> result) {
        LogUtil.i(TAG, "callId = %d, errorCode: %d", callId, result.getCode());
        // Only the copy this fragment sent is handled. Resetting the id to 0 makes a repeated
        // event with the same id be ignored.
        if (taskCopyCallId != callId) {
            return;
        }
        taskCopyCallId = 0;

        if (result.isOK()) {
            // When relevance was copied, the source tasks still in the list are flagged
            // isRelevance and redrawn.
            if (result.getData().isRelevance) {
                if (result.getData().uidArr != null) {
                    for (String taskUid : result.getData().uidArr) {
                        Task task = adapter.getTaskByUid(taskUid);
                        if (task != null) {
                            task.isRelevance = true;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            // The toast reports the target manifest name and the number of returned uids.
            String copyToMfResult = context.getString(R.string.ts_task_multi_copy_result, result.getData().newMfName, result.getData().uidArr.length);
            ToastUtil.showResultToast(context, copyToMfResult, false);
            exitEditMode();
        } else {
            // 批量复制任务到文件夹失败
            LogUtil.e(TAG, "failed, callId = %d, errorCode: %d", callId, result.getCode());
        }
    }

    @Override
    public void onTaskInfo(int callId, ReturnData<Task> result) {
    }

    @Override
    public void onTaskCreate(int callId, ReturnData<Task> result) {
    }

    /**
     * Applies an executor change or a completion-percent change to the listed task with the same
     * uid. It redraws only when the value actually differs.
     */
    @Override
    public void onTaskUpdate(int callId, ReturnData<UpdateReturnValue> result) {
        LogUtil.i(TAG, "callId = %d, result: %s", callId, result);
        if (!result.isOK()) {
            return;
        }
        UpdateReturnValue info = result.getData();
        switch (info.action) {
            case Constants.DATA_ACTION_UP_EXECUTOR:
                // For this action, value carries a Long. For the completion-percent action it
                // carries an Integer.
                long executorId = (Long) info.value;
                // 刷新列表中任务的责任人
                Task item = adapter.getTaskByUid(info.uid);
                if (item != null && item.executorId != executorId) {
                    item.executorId = executorId;
                    adapter.notifyDataSetChanged();
                }
                break;

            case Constants.DATA_ACTION_UP_COMPLETE_PERCENT:
                int percent = (Integer) info.value;
                // 刷新完成度
                Task item2 = adapter.getTaskByUid(info.uid);
                if (item2 != null && item2.completePercent != percent) {
                    item2.completePercent = percent;
                    adapter.notifyDataSetChanged();
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void onCompleteCheckedChanged(CompoundButton buttonView, boolean isChecked, int position) {
        if (isEditMode) {
            if (isChecked) {
                // Positions are added at most once, so a repeated check event does not duplicate
                // the entry.
                if (!adapter.selectPosition.contains(position)) {
                    adapter.selectPosition.add(position);
                }
            } else {
                // Integer.valueOf makes this remove the value, not the element at that index. With
                // selection [3, 7], unchecking 3 leaves [7].
                adapter.selectPosition.remove(Integer.valueOf(position));
            }
            // Resets all five actions from whether anything is selected. The loop below may then
            // disable complete only.
            setBottomBarState(!adapter.selectPosition.isEmpty());

            // 有已完成的任务则禁用完成按钮
            Iterator<Integer> it = this.adapter.selectPosition.iterator();
            // The first completed task found greys out and disables the complete action and stops
            // the scan. The other four actions stay as set above.
            while (it.hasNext()) {
                int pos = it.next();
                Object item = this.adapter.getItem(pos);
                if (item instanceof Task) {
                    if (((Task) item).isComplete) {
                        ivBatchComplete.setImageResource(R.mipmap.ts_tasklist_bottom_complete_disable);
                        tvBatchComplete.setAlpha(0.5F);
                        completeBar.setEnabled(false);
                        return;
                    }
                }
            }

        } else {
            setItemComplete(position, isChecked);
        }
    }

    /**
     * Changes the local flag first, then asks the service to complete or undo. If the flag already
     * matches, it returns without sending a request.
     */
    protected void setItemComplete(int position, boolean isChecked) {
        Task task = (Task) adapter.getItem(position);
        if (task.isComplete == isChecked) {
            return;
        }
        task.isComplete = isChecked;
        if (task.isComplete) {
            completeTaskCallId = ServiceFactory.instance().getTaskService().completeTask(task.uid);
        } else {
            undoCompleteTaskCallId = ServiceFactory.instance().getTaskService().undoCompleteTask(task.uid);
        }
    }

    /**
     * Sends a star update only when the flag changes, and sets the local flag first so the row
     * already shows the new state.
     */
    @Override
    public void onStarCheckedChanged(CompoundButton buttonView, boolean isChecked, int position) {
        Task task = (Task) adapter.getItem(position);
        if (task != null && task.isStar != isChecked) {
            task.isStar = isChecked;
            ServiceFactory.instance().getTaskService().updateStar(task.uid, isChecked);
        }
    }

    @Override
    public void onTaskUndoComplete(int callId, ReturnData<Task> result) {
    }

    @Override
    public void onTaskDelete(int callId, ReturnData<String> result) {
    }

    /**
     * Not filtered by call id, so an archive from any source removes the row with that uid. A uid
     * that is not listed is only logged.
     */
    @Override
    public void onTaskArchive(int callId, ReturnData<String> result) {
        LogUtil.d(TAG, "callId = %d, result = %s", callId, result);

        if (!result.isOK()) {
            ToastUtil.showToast(getContext(), getString(R.string.ts_err_common_operate_failed));
            LogUtil.e(TAG, "failed, callId = %d, errorCode: %d", callId, result.getCode());
            return;
        }

        String uid = result.getData();
        Task task = adapter.removeTask(uid);
        if (task == null) {
            LogUtil.i(TAG, "onTaskDelete->not found task by uid: %s", uid);
        }
    }

    @Override
    public void onTaskUndoDelete(int callId, ReturnData<Task> result) {
    }

    @Override
    public void onTaskMoveDelete(int callId, ReturnData<Task> result) {
    }

    /**
     * On success, both branches call onTaskCreate, which does nothing in this class, and then
     * refreshData, which reloads the current keyword from page 1.
     */
    @Override
    public void onTaskUndoArchive(int callId, ReturnData<Task> result) {
        LogUtil.i(TAG, "callId = %d, errorCode: %d", callId, result.getCode());
        if (result.isOK()) {
            boolean isComplete = result.getData().isComplete;
            if (!isComplete) {
                onTaskCreate(callId, result);

                refreshData();
            } else {
                onTaskCreate(callId, result);

                refreshData();
            }
        } else {
            // 撤销删除失败
            ToastUtil.showToast(getContext(), getString(R.string.ts_err_common_operate_failed));
            LogUtil.e(TAG, "failed, callId = %d, errorCode: %d", callId, result.getCode());
        }
    }

    /**
     * Only the create request matching createMfByTaskCallId is handled. Errors are left to
     * ErrHandler, and success opens the new manifest.
     */
    @Override
    public void onManifestCreate(int callId, ReturnData<Manifest> result) {
        LogUtil.i(TAG, "mfCreateCallId: %d, result: %s", callId, result);
        if (callId != createMfByTaskCallId) {
            return;
        }

        if (!result.isOK()) {
            ErrHandler.handleErrorCode(getContext(), result.getCode());
            return;
        }

        openTaskList(result.getData());
    }

    /**
     * Finishes the host after starting the list, so pressing back does not return to the search.
     */
    private void openTaskList(Manifest mf) {
        Intent intent = new Intent(getContext(), TaskListActivity.class);
        intent.putExtra("extra_manifest", mf);
        startActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker leaves edit mode and the selection as they were.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // The request codes match onClick: 1 is move, 3 is copy, 0 is create.
        switch (requestCode) {
            case 1:
                Manifest mf = (Manifest) data.getParcelableExtra("extra_manifest");

                // Moves only when a manifest was chosen and it differs from the current one. Since
                // getManifest returns null here, any chosen manifest qualifies.
                if ((mf != null && getManifest() != null && !mf.uid.equals(getManifest().uid))
                        || (mf != null && getManifest() == null)) { // 批量移动到文件夹
                    if (!adapter.selectPosition.isEmpty()) {
                        final String[] uids = new String[adapter.selectPosition.size()];
                        for (int i = 0; i < uids.length; i++) {
                            Task t = (Task) adapter.getItem(adapter.selectPosition.get(i));
                            uids[i] = t.uid;
                        }

                        ServiceFactory.instance().getTaskService().batchMoveToMf(uids, mf.uid);
                    }
                }

                // Runs after the uids are read, because exitEditMode clears selectPosition.
                exitEditMode();
                break;
            case 3:
                Manifest destMF = (Manifest) data.getParcelableExtra("extra_manifest");
                // Both copy options are false if the picker did not set them.
                boolean copyMember = data.getBooleanExtra("task_copy_include_member", false);
                boolean copyRelevance = data.getBooleanExtra("task_copy_relevance", false);

                if ((destMF != null) && !adapter.selectPosition.isEmpty()) {
                    final String[] uids = new String[adapter.selectPosition.size()];
                    for (int i = 0; i < uids.length; i++) {
                        Task t = (Task) adapter.getItem(adapter.selectPosition.get(i));
                        uids[i] = t.uid;
                    }
                    // The returned id lets onTaskCopyOperate pick out this copy's result.
                    taskCopyCallId = ServiceFactory.instance().getTaskService().batchCopyToMf(uids, destMF.uid, copyMember, copyRelevance);
                }

                exitEditMode();
                break;
            case 0:
                // After a manifest is created from the results, the search screen closes.
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    /**
     * Stores the flag and passes it to the adapter when the adapter already exists.
     */
    public void setReadOnlyMode(boolean readOnlyMode) {
        this.readOnlyMode = readOnlyMode;
        if (!this.readOnlyMode && this.isNeedRefresh) {
        }
        if (adapter != null) {
            adapter.setReadOnlyMode(this.readOnlyMode);
        }
    }

    /**
     * Sets all five batch actions to enabled or disabled together. Each icon uses its normal or
     * disabled image, and each label uses alpha 1.0 or 0.5.
     */
    private void setBottomBarState(boolean isEnable) {
        ivBatchTag.setImageResource(isEnable ? R.mipmap.ts_tasklist_bottom_tag : R.mipmap.ts_tasklist_bottom_tag_disable);
        ivBatchComplete.setImageResource(isEnable ? R.mipmap.ts_tasklist_bottom_complete : R.mipmap.ts_tasklist_bottom_complete_disable);
        ivBatchMove.setImageResource(isEnable ? R.mipmap.ts_tasklist_bottom_move : R.mipmap.ts_tasklist_bottom_move_disable);
        ivBatchCopy.setImageResource(isEnable ? R.mipmap.ts_tasklist_bottom_copy : R.mipmap.ts_tasklist_bottom_copy_disable);
        ivBatchDelete.setImageResource(isEnable ? R.mipmap.ts_tasklist_bottom_delete : R.mipmap.ts_tasklist_bottom_delete_disable);
        tvBatchTag.setAlpha(isEnable ? 1.0F : 0.5F);
        tvBatchComplete.setAlpha(isEnable ? 1.0F : 0.5F);
        tvBatchMove.setAlpha(isEnable ? 1.0F : 0.5F);
        tvBatchCopy.setAlpha(isEnable ? 1.0F : 0.5F);
        tvBatchDelete.setAlpha(isEnable ? 1.0F : 0.5F);
        tagBar.setEnabled(isEnable);
        completeBar.setEnabled(isEnable);
        moveBar.setEnabled(isEnable);
        copyBar.setEnabled(isEnable);
        deleteBar.setEnabled(isEnable);
    }

    /**
     * The keyword must be non-null. The call returns without doing anything when the page is not
     * visible or the keyword equals the last one searched, so repeated calls from
     * setUserVisibleHint and onCreateView send one request.
     */
    public void doSearch(String keyword) {
        if (!getUserVisibleHint()) {
            return;
        }

        if (keyword.equals(this.keyword)) {
            return;
        }

        if (adapter != null) {
            adapter.clear();
        }
        this.page = 1;
        this.keyword = keyword;
        if (!TextUtils.isEmpty(this.keyword)) {
            // A leading "#" and a trailing space mark a tag search. For example, "#work " becomes
            // the tag query "#work" after trim, while "#work" without the space is searched as
            // text.
            if (this.keyword.startsWith("#") && this.keyword.endsWith(" ")) {
                this.isTagSearch = true;
                if (isComplete) {
                    // Loads all tasks with the tag, 10 at a time, starting from no last uid. The
                    // undone query below has no paging, and its handler leaves canLoad false.
                    this.searchTaskCallId = ServiceFactory.instance().getTaskListService().queryAllTaskListByTag(this.keyword.trim(), 10, null);
                } else {
                    this.searchTaskCallId = ServiceFactory.instance().getTaskListService().queryUndoneTaskListByTag(this.keyword.trim());
                }
            } else {
                this.isTagSearch = false;
                // Text search always starts at page 1 with page size 10.
                this.searchTaskCallId = ServiceFactory.instance().getTaskListService().searchTask(keyword, this.page, 10, isComplete);
            }
        } else {
            // For an empty keyword, the list is left empty and the footer hidden.
            adapter.clear();
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * 加载更多
     */
    private void normalSearchMore() {
        // Uses page, which onSearchTaskLoad advances after each non-empty page. For example, after
        // the first page it requests page 2.
        this.searchTaskCallId = ServiceFactory.instance().getTaskListService().searchTask(this.keyword, this.page, 10, isComplete);
    }

    /**
     * 加载更多
     */
    private void tagSearchMore(String lastUid) {
        // Continues the tag listing after lastUid. This is only reached after onTagAllTaskListLoad
        // sets canLoad, since the undone tag handler never does.
        this.searchTaskCallId = ServiceFactory.instance().getTaskListService().queryAllTaskListByTag(keyword.trim(), 10, lastUid);
    }

    /**
     * 第一次使用提示框
     */
    private void showFirstUseHelp() {
        // Shown only once per user preference. The flag is saved right after the dialog is shown,
        // whether or not the user dismisses it, and both button listeners do nothing.
        boolean isShowHelp = CacheManager.instance().getUserPref()
                .getBoolean("u_key_already_guide_search");
        // 没有记录(第一次使用)时弹出
        if (!isShowHelp) {
            // 隐藏软键盘
            ViewUtil.hideSoftInputPanel(getContext(), listView);
            UserFirstUseDialog dialog;
            dialog = new UserFirstUseDialog(getContext(),
                    LangUtil.isLunarSetting() ? R.mipmap.ts_search_firstuse_help : R.mipmap.ts_search_firstuse_help_en,
                    getString(R.string.ts_firstuse_search_title),
                    getString(R.string.ts_firstuse_search_msg),
                    getString(R.string.ts_common_got_it), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            dialog.show();

            // 记录检查结果
            CacheManager.instance().getUserPref()
                    .setBoolean("u_key_already_guide_search", true);
        }
    }

    @Override
    public void onSearchTaskLoad(int callId, ReturnData<List<Task>> result) {
        LogUtil.i(TAG, "callId = %d, result = %s", callId, result);
        if (callId != this.searchTaskCallId) {
            return;
        }
        if (result.isOK()) {
            adapter.setShowMfName(true);
            adapter.addAll(result.getData());
            if (!result.getData().isEmpty()) {
                showFirstUseHelp();
            }
            if (result.getData() == null || result.getData().isEmpty()) {
                canLoad = false;
            } else {
                ++page;
                canLoad = true;
            }
            loadingView.setVisibility(View.GONE);
        } else {
            LogUtil.i(TAG, "failed callId = %d, result = %s", callId, result);
            // canLoad is set back to true and page is not advanced, so the next scroll to the
            // bottom retries the same page.
            canLoad = true;
            loadingView.setVisibility(View.GONE);
            ErrHandler.toastTimeout(context);
        }
    }

    @Override
    public void onTagUndoneTaskListLoad(int callId, ReturnData<Map<Category, List<Task>>> result) {
        LogUtil.i(TAG, "callId = %d, errorCode: %d", callId, result.getCode());
        if (callId != this.searchTaskCallId) {
            return;
        }
        canLoad = false;
        if (result.isOK()) {
            adapter.setShowMfName(false);
            adapter.add(result.getData());
            if (!result.getData().isEmpty()) {
                showFirstUseHelp();
            }

            // 设置排序方式
            sortMode = 5;
            sort(0, sortMode);
        } else if (result.getCode() == ErrCode.CODE_LOCAL_DATA_EMPTY) {
            ToastUtil.showToast(getContext(), getString(R.string.ts_task_list_toto_no_error));
        } else {
            ToastUtil.showToast(getContext(), getString(R.string.ts_common_query_fail_msg));
            LogUtil.e(TAG, "failed, callId = %d, errorCode: %d", callId, result.getCode());
        }
    }

    @Override
    public void onTagAllTaskListLoad(int callId, ReturnData<Map<Category, List<Task>>> result) {
        LogUtil.i(TAG, "callId = %d, result = %s", callId, result);
        if (callId != this.searchTaskCallId) {
            return;
        }
        if (result.isOK()) {
            adapter.setShowMfName(false);
            adapter.addNoSort(result.getData());
            if (!result.getData().isEmpty()) {
                showFirstUseHelp();
            }
            if (result.getData() != null && !result.getData().isEmpty()) {
                ++page;
                canLoad = true;
            }
            loadingView.setVisibility(View.GONE);
        } else if (result.getCode() == ErrCode.CODE_LOCAL_DATA_EMPTY) {
            // No more local data, so scrolling stops requesting pages.
            canLoad = false;
            loadingView.setVisibility(View.GONE);
        } else {
            LogUtil.w(TAG, "failed callId = %d, result = %s", callId, result);
            // Unlike the text search, this failure leaves canLoad false, so scrolling does not
            // retry.
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSearchMemberLoad(int callId, ReturnData<List<Member>> result) {
    }

    @Override
    public void onTagQueryResult(int callId, ReturnData<List<Tag>> result) {
    }

    @Override
    public void onDetach() {
        // Removes the event registrations so callbacks stop reaching this fragment, and drops the
        // cached Context.
        LogUtil.i(TAG, "onDetach");
        unregisterListeners();
        this.context = null;
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // Re-queries the current keyword from page 1. The new call id means responses to
        // any earlier request are ignored.
        if (adapter != null) {
            adapter.clear();
        }
        this.page = 1;
        // Always uses the text search with the current keyword, even after a tag search.
        this.searchTaskCallId = ServiceFactory.instance().getTaskListService().searchTask(keyword, this.page, 10, isComplete);
        LogUtil.d(TAG, "begin refresh data...");
    }

    private Manifest getManifest() {
        // Returns null, so the move and copy pickers receive a null manifest extra.
        return null;
    }

    @Override
    public void onTaskRelevanceInfo(int callId, ReturnData<TaskRelevanceInfoEntity> result) {
    }

}
