/*
 * Shows the archived tasks of one manifest, loads them in pages of 20, and lets the user restore
 * or delete entries by swiping or clear the whole archive. onCreate builds the views, registers
 * for service events, and then reads the intent extras and issues the first query. initView must
 * therefore run before initData, which uses the adapter and the clear button. Service calls return
 * call ids that are kept in fields, and the matching callbacks ignore results for other calls.
 * Results update TaskArchiveListAdapter and then the clear button through updateOptionsMenu, and
 * loadType tells onArchiveListLoad whether to replace the list or append a page.
 */
package com.sellelor.tasksdk.ui.tasklist;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DialogUtil;
import com.sellelor.base.util.DimenUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.TaskAction;
import com.sellelor.tasksdk.core.event.SyncEvent;
import com.sellelor.tasksdk.core.event.TaskEvent;
import com.sellelor.tasksdk.core.event.TaskListEvent;
import com.sellelor.tasksdk.ui.base.BaseActivity;
import com.yydcdut.sdlv.Menu;
import com.yydcdut.sdlv.MenuItem;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.util.List;

public class TaskArchiveListActivity extends BaseActivity implements TaskEvent.ITaskArchiveEvent, TaskEvent.ITaskDeleteEvent, TaskListEvent.ITaskArchiveListEvent, SyncEvent.ISyncDownEvent, SlideAndDragListView.OnListScrollListener, SlideAndDragListView.OnMenuItemClickListener, SlideAndDragListView.OnSlideListener {
    private static final String TAG = "TaskArchiveListActivity";

    private SlideAndDragListView<TaskAction> dataLV;
    private View loadingView;
    private TextView cleanBtn;

    private TaskArchiveListAdapter mAdapter;
    private Manifest manifest;
    private boolean readOnlyMode;

    private Dialog dialog;
    private int queryCallId;
    /**
     * Kind of the pending query: 0 is the first load, 1 a reload after sync, 2 the next page.
     */
    private int loadType;
    /**
     * Set from issuing a query until its result arrives; loadData drops requests while it is set.
     */
    private boolean isLoading;
    private int deleteCallId;
    private int cleanCallId;
    private int undoArchiveCallId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_task_archive_list);

        initView();
        registerEvent();
        initData();
        LogUtil.i(TAG, "onCreate");
    }

    private void initTitleBar() {
        TextView titleTV = (TextView) findViewById(R.id.common_title_tv);
        titleTV.setText(R.string.ts_task_archive_list_title);

        View backBtn = findViewById(R.id.common_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        cleanBtn = (TextView) findViewById(R.id.common_complete_btn);
        cleanBtn.setText(R.string.ts_common_clear);
        cleanBtn.setVisibility(View.VISIBLE);
        cleanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTaskCleanDialog();
            }
        });
    }

    private void initView() {
        initTitleBar();

        dataLV = (SlideAndDragListView<TaskAction>) findViewById(R.id.ts_common_list_view);
        setMenuForListView();
        dataLV.setOnMenuItemClickListener(this);
        dataLV.setOnListScrollListener(this);
        dataLV.setOnSlideListener(this);

        // The footer doubles as a paging-in-progress marker: onScrollStateChanged skips while it
        // is visible, and onArchiveListLoad hides it.
        loadingView = getLayoutInflater().inflate(R.layout.ts_list_bottom_loading, null);
        loadingView.setVisibility(View.GONE);
        dataLV.addFooterView(loadingView);

        mAdapter = new TaskArchiveListAdapter(this);
        dataLV.setAdapter(mAdapter);
    }
    
    private void setMenuForListView() {
        MenuItem recoverItem = new MenuItem.Builder()
            .setDirection(-1)
            .setWidth(DimenUtil.dip2px(this, 80))
            .setBackground(getResources().getDrawable(R.color.ts_item_menu_common_bg))
            .setIcon(getResources().getDrawable(R.mipmap.ts_task_recover_icon))
            .setText(getString(R.string.ts_common_recover))
            .setTextColor(Color.WHITE)
            .setTextSize(11)
            .build();

        MenuItem deleteItem = new MenuItem.Builder()
            .setWidth(DimenUtil.dip2px(this, 80))
            .setBackground(getResources().getDrawable(R.color.ts_item_menu_delete_bg))
            .setIcon(getResources().getDrawable(R.mipmap.ts_common_delete_icon))
            .setText(getString(R.string.ts_common_delete))
            .setTextColor(Color.WHITE)
            .setTextSize(11)
            .setDirection(-1)
            .build();

        // The menu type ids match what TaskArchiveListAdapter.getItemViewType returns. Managers
        // get delete at index 0 and recover at index 1, while others get only recover at index 0;
        // onMenuItemClick relies on these indexes.
        Menu managerMenu = new Menu(true, false, TaskArchiveListAdapter.ITEM_MENU_TYPE_MANAGER);
        managerMenu.addItem(deleteItem);
        managerMenu.addItem(recoverItem);

        Menu commonMenu = new Menu(true, false, TaskArchiveListAdapter.ITEM_MENU_TYPE_COMMON);
        commonMenu.addItem(recoverItem);
        dataLV.setMenu(managerMenu, commonMenu);
    }

    private void initData() {
        manifest = getIntent().getParcelableExtra("extra_manifest");
        // The user counts as manager when they are the manifest's manager; this flag drives both
        // the row menu and the clear button.
        mAdapter.setManager(manifest.getManagerId() == CacheManager.instance().getUserId());
        readOnlyMode = getIntent().getBooleanExtra("extra_read_only", false);

        updateOptionsMenu();
        loadData(0, 0, 0);
    }

    private void loadData(long beginTime, long endTime, int loadType) {
        // Only one query runs at a time; a request made while one is pending is dropped, not
        // queued.
        if (isLoading) {
            LogUtil.i(TAG, "data is already loading, cancel: startTime: %d, endTime: %d, loadType: %s", beginTime, endTime, loadType);
            return;
        }

        // Storing the call id lets onArchiveListLoad accept only this query's result; 20 is the
        // page size.
        queryCallId = ServiceFactory.instance().getTaskListService().queryArchiveTaskList(manifest.uid, beginTime, endTime, 20);
        this.loadType = loadType;
        isLoading = true;
    }

    private void registerEvent() {
        ServiceFactory.instance().getTaskListener().registerEvent(this);
        ServiceFactory.instance().getTaskListListener().registerEvent(this);
        ServiceFactory.instance().getSyncListener().registerEvent(this);
    }

    private void unregisterEvent() {
        ServiceFactory.instance().getTaskListener().unregisterEvent(this);
        ServiceFactory.instance().getTaskListListener().unregisterEvent(this);
        ServiceFactory.instance().getSyncListener().unregisterEvent(this);
    }

    private void updateOptionsMenu() {
        updateCleanBtnVisible();
    }

    private void updateCleanBtnVisible() {
        // The button is shown only to a manager outside read-only mode, and enabled only when the
        // list has rows.
        boolean visible = mAdapter.isManager() && !readOnlyMode;
        boolean enabled = visible && !mAdapter.isEmpty();

        cleanBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
        cleanBtn.setEnabled(enabled);
    }

    @Override
    public void onTaskArchive(int callId, ReturnData<String> result) {
        // do nothing
    }

    @Override
    public void onTaskUndoArchive(int callId, ReturnData<Task> result) {
        // Only the undo request issued from this screen is handled; undo results from elsewhere
        // are ignored.
        if (callId != undoArchiveCallId) {
            return;
        }

        if (!result.isOK()) {
            return;
        }

        Task task = result.getData();
        // The restored task leaves the archive list, matched by its uid as text.
        TaskAction action = mAdapter.removeByUid(task.uid);
        if (action == null) {
            LogUtil.w(TAG, "onTaskUndoArchive->not found item by taskUid: %s", task.uid);
            return;
        }

        updateOptionsMenu();
    }

    @Override
    public void onTaskDelete(int callId, ReturnData<String> result) {
        if (callId != deleteCallId) {
            return;
        }

        if (!result.isOK()) {
            return;
        }

        // The result data carries the deleted task's uid.
        String taskUid = result.getData();
        TaskAction action = mAdapter.removeByUid(taskUid);
        if (action == null) {
            LogUtil.w(TAG, "onTaskDelete->not found item by taskUid: %s", taskUid);
            return;
        }

        updateOptionsMenu();
    }

    @Override
    public void onTaskUndoDelete(int callId, ReturnData<Task> result) {
        // do nothing
    }

    @Override
    public void onArchiveListLoad(int callId, ReturnData<List<TaskAction>> result) {
        if (callId != queryCallId) {
            return;
        }

        // Resetting before the result check means a failed load does not block later loads.
        isLoading = false;
        loadingView.setVisibility(View.GONE);

        if (!result.isOK()) {
            LogUtil.w(TAG, "load archive list failed: %d", result.getCode());
            return;
        }

        // Type 2 appends without touching the clear button, since paging starts only after a last
        // item exists.
        switch (loadType) {
            case 0:
            case 1:
                mAdapter.setDataSet(result.getData());
                updateOptionsMenu();
                break;

            case 2:
                mAdapter.addAll(result.getData());
                break;

            default:
                break;
        }
    }

    @Override
    public void onSyncDown(int callId, ReturnData<Integer> result) {
        if (!result.isOK()) {
            LogUtil.e(TAG, "failed, callId = %d, errorCode: %d", callId, result.getCode());
            return;
        }

        // A positive value from a sync triggers a reload of type 1; if a query is already pending,
        // loadData drops it.
        int type = result.getData();
        if (type <= 0) {
            return;
        }

        loadData(0, 0, 1);
    }

    @Override
    public void onArchiveListClean(int callId, ReturnData<String> result) {
        LogUtil.i(TAG, "clean archive list,callId: %d, code: %d, data: %s", callId, result.getCode(), result.getData());
        if (!result.isOK()) {
            return;
        }

        // No call id is checked here: any successful clean whose result data equals this
        // manifest's uid as text empties the list.
        if (!String.valueOf(manifest.uid).equals(result.getData())) {
            return;
        }

        mAdapter.clear();
        updateOptionsMenu();
    }

    @Override
    public int onMenuItemClick(View view, int position, int mtiIndex, int sliderViewType) {
        // Menu positions count header rows, so subtracting them gives the adapter position.
        int itemPosition = position - dataLV.getHeaderViewsCount();
        TaskAction taskAction = mAdapter.getItem(itemPosition);
        if (taskAction == null) {
            LogUtil.e(TAG, "unexpected item null at position: %d", position);
            return 1;
        }

        // Non-managers have recover as their only menu item, so any index restores the task.
        if (!mAdapter.isManager()) {
            undoArchiveCallId = ServiceFactory.instance().getTaskService().undoArchiveTask(taskAction.uid);
            return 1;
        }

        // In managerMenu, index 1 is recover and index 0 is delete.
        if (mtiIndex == 1) {
            undoArchiveCallId = ServiceFactory.instance().getTaskService().undoArchiveTask(taskAction.uid);
        } else if (mtiIndex == 0) {
            deleteCallId = ServiceFactory.instance().getTaskService().deleteTask(taskAction.uid);
        }

        return 1;
    }

    @Override
    public boolean canSlide(View view, View slideView, int position, int sliderViewType) {
        // Read-only mode disables the swipe menus for every row.
        return !readOnlyMode;
    }

    @Override
    public void onSlideOpen(View view, View slideView, int position, int sliderViewType) {
        // do nothing
    }

    @Override
    public void onSlideClose(View view, View slideView, int position, int sliderViewType) {
        // do nothing
    }

    private void showTaskCleanDialog() {
        // Dismissing first keeps repeated taps from stacking dialogs.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        String title = null;
        String msg = getString(R.string.ts_task_archive_clean_hint);
        String confirmText = getString(R.string.ts_common_clear);
        String cancelText = getString(R.string.ts_common_cancel);
        dialog = DialogUtil.showAlertMessage(title, msg, confirmText, cancelText, R.color.red,
                R.color.base_text_color_greyish, this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The result arrives through onArchiveListClean.
                        cleanCallId = ServiceFactory.instance().getTaskListService().cleanArchiveTaskList(manifest.uid);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }, true);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            return;
        }

        // view.getCount includes the loading footer, so this check passes when the footer's slot
        // is the last visible one. Example: 20 rows plus the footer give a count of 21, and paging
        // starts when the last visible position is 20.
        if (view.getLastVisiblePosition() != view.getCount() - 1) {
            return;
        }

        if (loadingView.getVisibility() == View.VISIBLE) {
            return;
        }

        TaskAction taskAction = mAdapter.getItem(mAdapter.getCount() - 1);
        if (taskAction == null) {
            LogUtil.w(TAG, "unexpected lastItem null, count: %d", mAdapter.getCount());
            return;
        }

        loadingView.setVisibility(View.VISIBLE);
        // The next page is requested with beginTime 0 and the last shown item's action time as
        // endTime.
        loadData(0, taskAction.actionTime, 2);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // do nothing
    }

    @Override
    protected void onDestroy() {
        // Unregistering keeps service callbacks from reaching a destroyed activity, and dismissing
        // the dialog avoids leaking its window.
        unregisterEvent();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        LogUtil.i(TAG, "onDestroy");
        super.onDestroy();
    }
}
