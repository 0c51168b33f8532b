/*
 * Base activity for screens that show one manifest's tasks in a list that supports sliding,
 * dragging and batch edit. onCreate builds the toolbar, the list with its adapter and the bottom
 * batch bar, then registers the activity with the task-list, task and sync listeners; onDestroy
 * unregisters it. User actions (complete, star, archive, tag, move, copy, reorder) go to the task
 * service from ServiceFactory, and the results come back through the event callbacks, which update
 * the adapter's data and call notifyDataSetChanged. Edit mode is held in inEditMode together with
 * the adapter's isEdit flag and its selectPosition list of selected row positions. Subclasses
 * supply getManifest and refreshData, and may override onLoadMore, showMoreMenu and showSortMenu.
 */
package com.sellelor.tasksdk.ui.tasklist;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DialogUtil;
import com.sellelor.base.util.DimenUtil;
import com.sellelor.base.util.ToastUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.BatchReturnValue;
import com.sellelor.tasksdk.core.entity.Category;
import com.sellelor.tasksdk.core.entity.CopyOperateReturnValue;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Tag;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.TaskRelevanceInfoEntity;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.core.entity.comparator.MFTaskComparator;
import com.sellelor.tasksdk.core.event.SyncEvent;
import com.sellelor.tasksdk.core.event.TaskEvent;
import com.sellelor.tasksdk.core.event.TaskRelevanceEvent;
import com.sellelor.tasksdk.ui.base.BaseActivity;
import com.sellelor.tasksdk.ui.mf.MFSelectActivity;
import com.sellelor.tasksdk.ui.view.NameInputDialog;
import com.sellelor.tasksdk.ui.view.UserFirstUseDialog;
import com.yydcdut.sdlv.DragListView;
import com.yydcdut.sdlv.Menu;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.util.Collections;
import java.util.List;

/**
 * Implements every listener it needs itself, so the list view, adapter and service event buses all
 * call back into this one object; the subclass only adds data loading.
 */
public abstract class BaseTaskListActivity extends BaseActivity implements View.OnClickListener, SyncEvent.ISyncDownEvent,
        TaskEvent.ITaskBatchOperateEvent, TaskEvent.ITaskCopyOperateEvent, TaskEvent.ITaskEvent, TaskRelevanceEvent.ITaskRelevanceInfoEvent,
        TaskItemListener.OnTaskItemClickListener, DragListView.OnDragListener, SlideAndDragListView.OnListItemClickListener,
        SlideAndDragListView.OnListItemLongClickListener, SlideAndDragListView.OnListScrollListener,
        SlideAndDragListView.OnMenuItemClickListener, SlideAndDragListView.OnSlideListener {

    /**
     * Set to this in onCreate and nulled in onDestroy, so callbacks that use it after destruction
     * would see null.
     */
    protected Context activityContext;
    protected final String logTag = getClass().getSimpleName();

    protected Toolbar toolbar;

    protected RelativeLayout emptyListArea;
    protected TextView emptyListTitle;
    protected SlideAndDragListView taskListView;
    protected BaseTaskListAdapter taskListAdapter;
    protected View globalAddButton;
    protected ImageView titleLoadingIcon;
    protected AnimationDrawable titleLoadingAnimation;
    protected TextView titleText;
    protected TextView subtitleText;
    protected ImageView titleSettingIcon;
    protected LinearLayout titleContainer;
    protected View bottomBar;
    protected ImageView batchTagIcon;
    protected TextView batchTagText;
    protected ImageView batchCompleteIcon;
    protected TextView batchCompleteText;
    protected ImageView batchMoveIcon;
    protected TextView batchMoveText;
    protected ImageView batchCopyIcon;
    protected TextView batchCopyText;
    protected ImageView batchDeleteIcon;
    protected TextView batchDeleteText;
    protected View bottomTagLayout;
    protected View bottomDoneLayout;
    protected View bottomMoveLayout;
    protected View bottomCopyLayout;
    protected View bottomDeleteLayout;

    protected View moveLayout;
    protected TextView moveTargetButton;

    protected View bottomLoadingView;
    /**
     * Only written through setLoadingMore; nothing in this class reads it, so subclasses use it to
     * track their own paging requests.
     */
    protected boolean isLoadingMore;

    /**
     * Gates onScrollStateChanged's load-more trigger; it is turned off for the length of a drag
     * and back on when the drag ends.
     */
    private boolean canLoadMore = true;

    protected boolean readOnlyMode;
    /**
     * When true, the floating add button is shown after edit mode ends, after a drag ends and when
     * read-only mode is off.
     */
    protected boolean globalAddEnabled = false;
    protected boolean inEditMode;
    /**
     * Header row placed in the adapter's data between the open and completed tasks; sortTasks and
     * reorderTasksAt remove it, sort, and insert it again.
     */
    protected Category doneCategory;
    /**
     * Must be true before scrolling to the bottom triggers onLoadMore; sortTasks and
     * reorderTasksAt set it to false whenever they put the done header at the end of the list.
     */
    protected boolean completeCategoryVisible;

    protected int lastCallId;

    /**
     * True from onDragViewStart() until onDragViewDown; while true, canDragTo accepts any position
     * near the move area.
     */
    protected boolean dragging;

    /**
     * Position the drag began at, set in onDragViewStart(int); onDragViewDown compares it to the
     * drop position, and onActivityResult request 0 uses it to find the task to move.
     */
    protected int dragFromPosition;

    // 此任务列表展示的清单
    public abstract Manifest getManifest();

    /**
     * Read only when initView builds the adapter during onCreate, so setItemLayoutMode has an
     * effect only if called before that; later calls leave the existing adapter unchanged.
     */
    protected int itemLayoutMode = 1;

    /**
     * Default sort key that resortTasks passes to MFTaskComparator.
     */
    protected int sortType = 0;

    /**
     * The layout must be set before initToolbar and initView look up views, and listeners are
     * registered last so that no event arrives before the views exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ts_task_list);

        activityContext = this;
        initToolbar();
        initView();

        registerListeners();

        LogUtil.i(logTag, "onCreate");
    }

    /**
     * Wires the toolbar title views and menu; the loading icon's background must be an
     * AnimationDrawable in the layout, because the cast fails otherwise.
     */
    protected void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.ts_common_tool_bar);
        setSupportActionBar(toolbar);
        titleLoadingIcon = (ImageView) toolbar.findViewById(R.id.ts_common_title_loading_iv);
        titleLoadingAnimation = (AnimationDrawable) titleLoadingIcon.getBackground();

        titleText = (TextView) toolbar.findViewById(R.id.ts_common_title_tv);
        subtitleText = (TextView) toolbar.findViewById(R.id.ts_common_subtitle_tv);
        titleContainer = (LinearLayout) toolbar.findViewById(R.id.ts_common_title_lv);

        titleSettingIcon = (ImageView) toolbar.findViewById(R.id.ts_common_title_setting_iv);

        // In edit mode the navigation button leaves edit mode instead of closing the screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inEditMode) {
                    exitEditMode();
                } else {
                    onBackPressed();
                }
            }
        });

        // The toolbar's own menu is inflated here and its clicks are handled by this listener,
        // separately from the activity options menu built in onCreateOptionsMenu.
        toolbar.inflateMenu(R.menu.ts_tasklist_more);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.ts_tasklist_more_icon) {
                    showMoreMenu();
                } else if (item.getItemId() == R.id.ts_tasklist_sort_icon) {
                    showSortMenu();
                } else if (item.getItemId() == R.id.ts_tasklist_cancel_edit_btn) {
                    exitEditMode();
                }
                // Returns true for every item, ids that match none of the branches included.
                return true;
            }
        });
    }

    /**
     * Looks up the list, empty-state area, add button, bottom batch bar and move area; each of the
     * five bottom bar sections routes its clicks to onClick.
     */
    private void initView() {
        emptyListArea = (RelativeLayout) findViewById(R.id.ts_common_empty_list_area);
        emptyListTitle = (TextView) findViewById(R.id.ts_common_empty_list_title);

        taskListView = (SlideAndDragListView) findViewById(R.id.ts_common_list_view);
        taskListView.setOnListItemClickListener(this);
        taskListView.setOnListScrollListener(this);
        taskListView.setOnListItemLongClickListener(this);

        // Inflated without a parent and kept hidden until onScrollStateChanged shows it as the
        // "loading more" footer.
        bottomLoadingView = getLayoutInflater().inflate(R.layout.ts_list_bottom_loading, null);
        bottomLoadingView.setVisibility(View.GONE);

        // 设置对应的adapter
        BaseTaskListAdapter listAdapter = new BaseTaskListAdapter(this, R.layout.ts_common_task_item, itemLayoutMode);
        setTaskListAdapter(listAdapter);

        // Starts hidden; setReadOnlyMode, exitEditMode and the end of a drag show it again only
        // when globalAddEnabled is true.
        globalAddButton = findViewById(R.id.ts_common_global_add_btn);
        globalAddButton.setOnClickListener(this);
        globalAddButton.setVisibility(View.GONE);

        batchTagIcon = (ImageView) findViewById(R.id.iv_batch_tag);
        batchTagText = (TextView) findViewById(R.id.tv_batch_tag);

        batchCompleteIcon = (ImageView) findViewById(R.id.iv_batch_complete);
        batchCompleteText = (TextView) findViewById(R.id.tv_batch_complete);

        batchMoveIcon = (ImageView) findViewById(R.id.iv_batch_move);
        batchMoveText = (TextView) findViewById(R.id.tv_batch_move);

        batchCopyIcon = (ImageView) findViewById(R.id.iv_batch_copy);
        batchCopyText = (TextView) findViewById(R.id.tv_batch_copy);

        batchDeleteIcon = (ImageView) findViewById(R.id.iv_batch_delete);
        batchDeleteText = (TextView) findViewById(R.id.tv_batch_delete);

        bottomBar = findViewById(R.id.bottom_bar);

        bottomTagLayout = bottomBar.findViewById(R.id.ll_tag);
        bottomDoneLayout = bottomBar.findViewById(R.id.ll_done);
        bottomMoveLayout = bottomBar.findViewById(R.id.ll_move);
        bottomCopyLayout = bottomBar.findViewById(R.id.ll_copy);
        bottomDeleteLayout = bottomBar.findViewById(R.id.ll_delete);
        bottomTagLayout.setOnClickListener(this);
        bottomDoneLayout.setOnClickListener(this);
        bottomMoveLayout.setOnClickListener(this);
        bottomCopyLayout.setOnClickListener(this);
        bottomDeleteLayout.setOnClickListener(this);

        moveLayout = findViewById(R.id.move_layout);
        moveTargetButton = (TextView) findViewById(R.id.ts_task_move_target_btn);
    }

    /**
     * The activity itself is the subscriber on all three buses; unregisterListeners removes the
     * same three registrations in onDestroy.
     */
    protected void registerListeners() {
        ServiceFactory.instance().getTaskListListener().registerEvent(this);
        ServiceFactory.instance().getTaskListener().registerEvent(this);
        ServiceFactory.instance().getSyncListener().registerEvent(this);
    }

    protected void unregisterListeners() {
        ServiceFactory.instance().getTaskListListener().unregisterEvent(this);
        ServiceFactory.instance().getTaskListener().unregisterEvent(this);
        ServiceFactory.instance().getSyncListener().unregisterEvent(this);
    }

    /**
     * Default does nothing but log a warning; subclasses override it to show their menu.
     */
    protected void showMoreMenu() {
        LogUtil.w(logTag, "unimplemented method");
    }

    protected void showSortMenu() {
        LogUtil.w(logTag, "unimplemented method");
    }

    /**
     * Sets the adapter's task listener to this, so the star and complete checkboxes of each row
     * call onStarCheckedChanged and onCompleteCheckedChanged.
     */
    private void setTaskListAdapter(final BaseTaskListAdapter adapter) {
        this.taskListAdapter = adapter;
        taskListAdapter.setTaskListener(this);

        initListViewMenu();
        // 设置底部加载效果
        taskListView.addFooterView(bottomLoadingView, null, false);
        taskListView.setAdapter(taskListAdapter);
        taskListView.setOnMenuItemClickListener(this);
        taskListView.setOnSlideListener(this);
        // 支持拖拽排序
        taskListView.setOnDragListener(this, taskListAdapter.getData());
    }

    /**
     * Switches the move button to its selected background when the drag's y coordinate is within
     * 40 dip of the move area's top; for example, a top of 1000 px and y of 960 px at density 2
     * gives 20 dip, which selects it. A y of zero or less is ignored.
     */
    protected void updateMoveTargetBackground(int localMoveLayoutTop) {
        if (localMoveLayoutTop <= 0) {
            return;
        }
        if (DimenUtil.px2dip(this, Math.abs(moveLayout.getTop() - localMoveLayoutTop)) < 40) {
            moveTargetButton.setBackgroundResource(R.mipmap.ts_task_move_bg_selected);
        } else {
            moveTargetButton.setBackgroundResource(R.mipmap.ts_task_move_bg_normal);
        }
    }

    /**
     * Builds three slide menus that differ in the last constructor argument (1, 2 and 0) and
     * passes them together to setMenu: two hold a single delete button of 70 dip and 80 dip with
     * different backgrounds, and the third holds one item of zero width.
     */
    private void initListViewMenu() {
        Menu menu = new Menu(true, false, 1);
        com.yydcdut.sdlv.MenuItem mLeftItem_1 = new com.yydcdut.sdlv.MenuItem.Builder().setIcon(getResources().getDrawable(R.mipmap.ts_common_delete_icon))
                .setBackground(getResources().getDrawable(R.drawable.ts_common_delete_red_corner_bg))
                .setText(getString(R.string.ts_common_delete)).setTextColor(Color.WHITE)
                .setTextSize(11).setWidth(DimenUtil.dip2px(this, 70)).setDirection(-1)
                .build();
        menu.addItem(mLeftItem_1);

        Menu menu1 = new Menu(true, false, 2);
        com.yydcdut.sdlv.MenuItem mLeftItem_2 = new com.yydcdut.sdlv.MenuItem.Builder()
                .setIcon(getResources().getDrawable(R.mipmap.ts_common_delete_icon))
                .setBackground(new ColorDrawable(getResources().getColor(R.color.ts_item_expire_num_color)))
                .setText(getString(R.string.ts_common_delete)).setTextColor(Color.WHITE)
                .setTextSize(11).setWidth(DimenUtil.dip2px(this, 80)).setDirection(-1)
                .build();
        menu1.addItem(mLeftItem_2);

        final Menu menu2 = new Menu(false, false, 0);
        com.yydcdut.sdlv.MenuItem.Builder builder = new com.yydcdut.sdlv.MenuItem.Builder();
        builder.setWidth(0);
        menu2.addItem(builder.build());

        taskListView.setMenu(menu, menu1, menu2);
    }

    /**
     * Clears the adapter's selection and edit flag together, puts back the title saved in the
     * title view's tag, hides the bottom bar and rebuilds the options menu so onPrepareOptionsMenu
     * shows the more icon again.
     */
    protected void exitEditMode() {
        taskListAdapter.isEdit = inEditMode = false;
        taskListAdapter.selectPosition.clear();
        taskListAdapter.notifyDataSetChanged();

        // The title shown before edit mode is expected in the title view's tag under
        // ts_common_old_value_tag.
        String oldTitle = String.valueOf(titleText.getTag(R.id.ts_common_old_value_tag));
        titleText.setText(oldTitle);

        bottomBar.setVisibility(View.GONE);
        if (globalAddEnabled) {
            globalAddButton.setVisibility(View.VISIBLE);
        }

        invalidateOptionsMenu();
    }

    /**
     * Handles the five bottom bar sections; every batch action turns the selected positions into
     * task uids, kept in the order the positions were selected, and does nothing when the
     * selection is empty.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_tag) {
            if (!taskListAdapter.selectPosition.isEmpty()) {
                String[] uidArray = new String[taskListAdapter.selectPosition.size()];
                for (int i = 0; i < uidArray.length; i++) {
                    // Each selected position is cast straight to Task, so the selection is
                    // expected to hold task rows only, never the done header.
                    Task task = (Task) taskListAdapter.getItem(taskListAdapter.selectPosition.get(i));
                    uidArray[i] = task.uid;
                }
                showFolderEditDialog(uidArray);
            }

        } else if (id == R.id.ll_done) {
            if (!taskListAdapter.selectPosition.isEmpty()) {
                String[] uidArray = new String[taskListAdapter.selectPosition.size()];
                for (int i = 0; i < uidArray.length; i++) {
                    Task task = (Task) taskListAdapter.getItem(taskListAdapter.selectPosition.get(i));
                    uidArray[i] = task.uid;
                }

                ServiceFactory.instance().getTaskService().batchCompleteTask(uidArray);
            }

        } else if (id == R.id.ll_move) {
            if (!taskListAdapter.selectPosition.isEmpty()) {
                String[] uidArray = new String[taskListAdapter.selectPosition.size()];
                for (int i = 0; i < uidArray.length; i++) {
                    Task task = (Task) taskListAdapter.getItem(taskListAdapter.selectPosition.get(i));
                    uidArray[i] = task.uid;
                }

                Intent intent = new Intent(this, MFSelectActivity.class);
                intent.putExtra("extra_action", 0);
                intent.putExtra("extra_select_support_create", true);
                intent.putExtra("extra_manifest", getManifest());
                intent.putExtra("extra_task_id_array", uidArray);
                // Request code 1 is handled in onActivityResult, which moves the selected tasks
                // once a target manifest is picked.
                startActivityForResult(intent, 1);
            }

        } else if (id == R.id.ll_copy) {
            if (!taskListAdapter.selectPosition.isEmpty()) {
                String[] uidArray = new String[taskListAdapter.selectPosition.size()];
                int normalNum = 0;
                int relevanceNum = 0;
                int completeNum = 0;
                for (int i = 0; i < uidArray.length; i++) {
                    Task task = (Task) taskListAdapter.getItem(taskListAdapter.selectPosition.get(i));
                    uidArray[i] = task.uid;
                    // A task counts only once: relevance is checked before completion, so a
                    // relevant completed task is counted in relevanceNum, not completeNum.
                    if (task.isRelevance) {
                        relevanceNum++;
                    } else if (task.isComplete) {
                        completeNum++;
                    } else {
                        normalNum++;
                    }
                }

                Intent intent = new Intent(this, MFSelectActivity.class);
                intent.putExtra("extra_action", 1);
                intent.putExtra("extra_select_support_create", true);
                intent.putExtra("extra_manifest", getManifest());
                intent.putExtra("extra_task_id_array", uidArray);
                intent.putExtra("task_copy_data_type", Constants.DATA_TYPE_TASK);
                intent.putExtra("task_normal_num", normalNum);
                intent.putExtra("task_relevance_num", relevanceNum);
                intent.putExtra("task_complete_num", completeNum);
                // Request code 3 makes onActivityResult start the batch copy with the chosen
                // options.
                startActivityForResult(intent, 3);
            }

        } else if (id == R.id.ll_delete) {
            final int selectSize = taskListAdapter.selectPosition.size();
            if (selectSize > 0) {
                // Picks the single or plural confirmation text from the selection size read when
                // the button was pressed.
                DialogUtil.showAlertMessage("", getString(selectSize == 1 ? R.string.ts_task_list_delete : R.string.ts_task_list_delete_more),
                        getString(R.string.ts_common_confirm), getString(R.string.ts_common_cancel),
                        R.color.base_text_color_ok_blue, R.color.base_text_color_greyish, this, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The uid array is built from the selection as it stands when the
                                // user confirms, not when the dialog opened.
                                String[] uidArray = new String[taskListAdapter.selectPosition.size()];
                                for (int i = 0; i < uidArray.length; i++) {
                                    Task task = (Task) taskListAdapter.getItem(taskListAdapter.selectPosition.get(i));
                                    uidArray[i] = task.uid;
                                }

                                // The rows are removed later, in onTaskBatchOperate, when the
                                // service reports an archive action.
                                ServiceFactory.instance().getTaskService().batchArchiveTask(uidArray);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }, true);

            }
        }
    }

    /**
     * Asks for a tag name and tags every given task with it; the text is wrapped as "#" + text + "
     * ", so "work" becomes "#work ".
     */
    private void showFolderEditDialog(final String[] uidArray) {
        NameInputDialog dialog = new NameInputDialog(this, getString(R.string.ts_task_tag_add), new NameInputDialog.OnInputListener() {
            @Override
            public void onInputResult(View v, String text) {
                String tagName = "#" + text + " ";

                ServiceFactory.instance().getTaskService().batchTagTask(uidArray, tagName);
            }

        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        dialog.show();
    }

    @Override
    public void onTagQueryResult(int callId, ReturnData<List<Tag>> result) {

    }

    /**
     * Ignores failed results; on success leaves edit mode, shows a toast when the returned count
     * is above zero (formatted with 100 and that count), and reloads through refreshData.
     */
    @Override
    public void onTaskTag(int callId, ReturnData<Integer> result) {
        LogUtil.i(logTag, "callId = %d, errorCode: %d", callId, result.getCode());
        if (!result.isOK()) {
            return;
        }
        exitEditMode();
        Integer affectedCount = result.getData();
        if (affectedCount > 0) {
            ToastUtil.showResultToast(activityContext, activityContext.getString(R.string.ts_add_task_tag_failed, 100, affectedCount), false);
        }
        refreshData();
    }

    /**
     * Reloads the list from the data source; called after tagging and after an archive is undone.
     */
    protected abstract void refreshData();

    protected void resortTasks() {
        sortTasks(sortType);
    }

    /**
     * Takes the done header out, sorts the remaining rows with MFTaskComparator, then puts the
     * header back just above the first completed task found. With open tasks A, B and completed C,
     * the data becomes A, B, header, C.
     */
    protected void sortTasks(int sortType) {
        int totoIndex = taskListAdapter.getData().indexOf(doneCategory);
        if (totoIndex != -1) {
            taskListAdapter.getData().remove(totoIndex);
        }
        MFTaskComparator comparator = new MFTaskComparator(sortType);
        Collections.sort(taskListAdapter.getData(), comparator);
        boolean shouldAddToto = true;
        // Every row is cast to Task here, which relies on the done header having been removed
        // above.
        for (int i = 0; i < taskListAdapter.getCount(); i++) {
            Task task = (Task) taskListAdapter.getData().get(i);
            if (task.isComplete) {
                taskListAdapter.getData().add(i, doneCategory);
                shouldAddToto = false;
                break;
            }
        }
        // With no completed task the header goes to the end, gets the title from
        // getCompleteCategoryTitle, and completeCategoryVisible becomes false, which lets the next
        // scroll to the bottom ask onLoadMore for completed tasks.
        if (shouldAddToto && shouldShowCategory()) {
            taskListAdapter.getData().add(doneCategory);

            doneCategory.catTitle = getCompleteCategoryTitle();
            completeCategoryVisible = false;
        }
        taskListAdapter.notifyDataSetChanged();
    }

    /**
     * Subclasses return false to keep sortTasks and reorderTasksAt from adding the done header.
     */
    protected boolean shouldShowCategory() {
        return true;
    }

    protected String getCompleteCategoryTitle() {
        return getString(R.string.ts_task_list_toto_done_msg);
    }

    /**
     * Sorts like sortTasks, but puts the header at startIndex plus its old index instead of
     * searching for the first completed task. For example, startIndex 2 and old index 5 put it at
     * 7; a sum below 0 is clamped to 0.
     */
    protected void reorderTasksAt(int startIndex, int sortType) {
        int totoIndex = taskListAdapter.getData().indexOf(doneCategory);
        if (totoIndex != -1) {
            taskListAdapter.getData().remove(totoIndex);
        }
        MFTaskComparator comparator = new MFTaskComparator(sortType);
        Collections.sort(taskListAdapter.getData(), comparator);
        if (shouldShowCategory()) {
            taskListAdapter.getData().add((startIndex + totoIndex) < 0 ? 0 : startIndex + totoIndex, doneCategory);
            // If the header landed on the last row, it gets the completed-group title and
            // completeCategoryVisible is cleared, as in sortTasks.
            if ((startIndex + totoIndex) == taskListAdapter.getCount() - 1) {
                doneCategory.catTitle = getCompleteCategoryTitle();
                completeCategoryVisible = false;
            }
        }
        taskListAdapter.notifyDataSetChanged();
    }

    /**
     * On success, for parent or archived actions with a uid array, removes each listed task that
     * is still in the adapter and clears the selection; every successful result then leaves edit
     * mode, and failures are only logged.
     */
    @Override
    public void onTaskBatchOperate(int callId, ReturnData<BatchReturnValue> rspData) {
        LogUtil.i(logTag, "callId = %d, errorCode: %d", callId, rspData.getCode());
        if (rspData.isOK()) {
            byte action = rspData.getData().action;
            if ((action == Constants.DATA_ACTION_UP_PARENT || action == Constants.DATA_ACTION_UP_ARCHIVED) && rspData.getData().uidArr != null) {
                String[] uidArr = rspData.getData().uidArr;
                for (String uid : uidArr) {
                    Task task = taskListAdapter.getTaskByUid(uid);
                    if (task != null) {
                        taskListAdapter.getData().remove(task);
                    }
                }
                taskListAdapter.selectPosition.clear();
                taskListAdapter.notifyDataSetChanged();
            }
            exitEditMode();
        } else {
            LogUtil.e(logTag, "failed, callId = %d, errorCode: %d", callId, rspData.getCode());
        }

    }

    /**
     * Call id of the batch copy started in onActivityResult; onTaskCopyOperate handles only the
     * result carrying this id and then resets it to 0, so any other copy result is dropped.
     */
    private int taskCopyCallId;

    @Override
    public void onTaskCopyOperate(int callId, ReturnData<CopyOperateReturnValue> rspData) {
        LogUtil.i(logTag, "callId = %d, errorCode: %d", callId, rspData.getCode());
        if (taskCopyCallId != callId) {
            return;
        }
        taskCopyCallId = 0;
        if (rspData.isOK()) {
            // When the copy was made with relevance, the source tasks still shown are marked as
            // related so their rows redraw.
            if (rspData.getData().isRelevance && rspData.getData().uidArr != null) {
                // 更新关联状态
                for (String uid : rspData.getData().uidArr) {
                    Task task = taskListAdapter.getTaskByUid(uid);
                    if (task != null) {
                        task.isRelevance = true;
                    }
                }
                taskListAdapter.notifyDataSetChanged();
            }
            // The toast names the target manifest and the number of copied uids, using 0 when the
            // array is null.
            String msg = activityContext.getString(R.string.ts_task_multi_copy_result, rspData.getData().newMfName,
                    rspData.getData().uidArr == null ? 0 : rspData.getData().uidArr.length);
            ToastUtil.showResultToast(activityContext, msg, false);
            exitEditMode();
        } else {
            LogUtil.e(logTag, "failed, callId = %d, errorCode: %d", callId, rspData.getCode());
        }
    }

    @Override
    public void onTaskInfo(int callId, ReturnData<Task> result) {

    }

    /**
     * Applies changes pushed for single tasks: an executor change carries a Long value and a
     * progress change an Integer value, and the row is redrawn only when the stored value differs.
     * Other actions are ignored.
     */
    @Override
    public void onTaskUpdate(int callId, ReturnData<UpdateReturnValue> result) {
        LogUtil.i(logTag, "callId = %d, result: %s", callId, result);
        if (!result.isOK()) {
            return;
        }
        UpdateReturnValue updateData = result.getData();
        switch (updateData.action) {
            case Constants.DATA_ACTION_UP_EXECUTOR:
                long newExecutorId = (Long) updateData.value;
                Task task = taskListAdapter.getTaskByUid(updateData.uid);
                if (task != null && task.executorId != newExecutorId) {
                    task.executorId = newExecutorId;
                    taskListAdapter.notifyDataSetChanged();
                }
                break;

            case Constants.DATA_ACTION_UP_COMPLETE_PERCENT:
                int newPercent = (Integer) updateData.value;
                Task taskV2 = taskListAdapter.getTaskByUid(updateData.uid);
                if (taskV2 != null && taskV2.completePercent != newPercent) {
                    taskV2.completePercent = newPercent;
                    taskListAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onTaskDelete(int callId, ReturnData<String> result) {

    }

    @Override
    public void onTaskUndoDelete(int callId, ReturnData<Task> result) {

    }

    @Override
    public void onTaskMoveDelete(int callId, ReturnData<Task> result) {

    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.ts_tasklist_more, menu);
        return true;
    }

    /**
     * The more icon is hidden in edit mode, and the cancel-edit item is always hidden in the
     * activity menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(android.view.Menu menu) {
        menu.findItem(R.id.ts_tasklist_more_icon).setVisible(!inEditMode);
        menu.findItem(R.id.ts_tasklist_cancel_edit_btn).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Read-only mode turns off sliding for every row.
     */
    @Override
    public boolean canSlide(View view, View v, int position, int direction) {
        if (readOnlyMode) {
            return false;
        }
        if (taskListAdapter.getItem(position) instanceof Task) { // 分组头部不可侧滑
            return true;
        }
        return false;
    }

    @Override
    public void onSlideOpen(View contentView, View backView, int position, int direction) {
    }

    @Override
    public void onSlideClose(View contentView, View backView, int position, int direction) {
    }

    /**
     * Loading more starts only when the list stops scrolling with its last row visible, loading is
     * allowed and completeCategoryVisible is true; the footer's visibility keeps it from starting
     * again until hideLoadingFooter hides the footer.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (canLoadMore && completeCategoryVisible && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (view.getLastVisiblePosition() == view.getCount() - 1) {
                if (bottomLoadingView.getVisibility() != View.VISIBLE) {
                    bottomLoadingView.setVisibility(View.VISIBLE);

                    // The offset passed is the adapter's last index, for example 9 for ten rows,
                    // which counts the done header as a row.
                    int lastTaskIndex = taskListAdapter.getCount() - 1;
                    onLoadMore(lastTaskIndex);
                }
            }
        }
    }

    /**
     * Default does nothing; subclasses load the next page starting at the offset, then call
     * hideLoadingFooter.
     */
    protected void onLoadMore(int offset) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onListItemLongClick(View view, int position) {
    }

    /**
     * Acts only when the checkbox state differs from the task; the local flag is changed at once,
     * before the service answers, and the call id of the request is kept in completeCallId or
     * undoCompleteCallId.
     */
    protected void setTaskComplete(int position, boolean isChecked) {
        Task task = (Task) taskListAdapter.getItem(position);
        if (task.isComplete != isChecked) {
            task.isComplete = isChecked;

            if (task.isComplete) {
                // 标记完成
                completeCallId = ServiceFactory.instance().getTaskService().completeTask(task.uid);
            } else {
                // 标记未完成
                undoCompleteCallId = ServiceFactory.instance().getTaskService().undoCompleteTask(task.uid);
            }
        }
    }

    protected int completeCallId;

    protected int undoCompleteCallId;

    /**
     * Outside edit mode the row checkbox completes or reopens the task; in edit mode it instead
     * adds or removes the row from the selection and updates the bottom bar.
     */
    @Override
    public void onCompleteCheckedChanged(CompoundButton buttonView, boolean isChecked, int position) {
        if (inEditMode) {
            //在编辑模式下，选中状态的不同会影响底部按钮图标及是否可操作
            if (isChecked) {
                if (!taskListAdapter.selectPosition.contains(position)) {
                    taskListAdapter.selectPosition.add(position);
                }
            } else {
                // The cast to Integer makes this remove the matching value, not the element at
                // that index.
                taskListAdapter.selectPosition.remove((Integer) position);
            }

            setBottomBarState(!taskListAdapter.selectPosition.isEmpty());

            // After the bar is turned on, the first selected task that is already complete turns
            // off only the batch complete section, and the loop stops there.
            for (int selected : taskListAdapter.selectPosition) {
                Object obj = taskListAdapter.getItem(selected);
                if (obj instanceof Task && ((Task) obj).isComplete) {
                    batchCompleteIcon.setImageResource(R.mipmap.ts_tasklist_bottom_complete_disable);
                    batchCompleteText.setAlpha(0.5f);
                    bottomDoneLayout.setEnabled(false);
                    return;
                }
            }
        } else {
            setTaskComplete(position, isChecked);
        }
    }

    /**
     * Updates the star locally first and sends it to the service only when it changed.
     */
    @Override
    public void onStarCheckedChanged(CompoundButton buttonView, boolean isChecked, int position) {
        Task task = (Task) taskListAdapter.getItem(position);
        if (task != null && task.isStar != isChecked) {
            task.isStar = isChecked;
            ServiceFactory.instance().getTaskService().updateStar(task.uid, isChecked);
        }
    }

    protected int archiveCallId;

    /**
     * 归档指定位置的任务
     */
    protected void archiveTaskAt(int position) {
        // Returns silently when the row is not a task; the row leaves the list only when
        // onTaskArchive receives a successful result.
        Task task = (Task) taskListAdapter.getItem(position);

        // run request
        if (task != null) {
            archiveCallId = ServiceFactory.instance().getTaskService().archiveTask(task.uid);
        }
    }

    /**
     * Direction -1 (the left-side delete buttons built in initListViewMenu) archives the row;
     * direction 1 reopens a completed task or completes an open one, and does nothing on the
     * header.
     */
    @Override
    public int onMenuItemClick(View itemView, int itemPosition, int buttonPosition, int direction) {
        switch (direction) {
            case -1:
                archiveTaskAt(itemPosition);
                break;

            case 1:
                Object obj = taskListAdapter.getItem(itemPosition);
                if (obj instanceof Task) {
                    Task task = (Task) obj;
                    if (task.isComplete) {
                        undoCompleteCallId = ServiceFactory.instance().getTaskService().undoCompleteTask(task.uid);
                    } else {
                        setTaskComplete(itemPosition, true);
                    }

                }
                break;
        }
        return 1;
    }

    /**
     * On failure shows an error toast; on success removes the archived task by uid, logging when
     * no row in the list has that uid.
     */
    @Override
    public void onTaskArchive(int callId, ReturnData<String> result) {
        LogUtil.d(logTag, "callId = %d, result = %s", callId, result);
        if (!result.isOK()) {
            ToastUtil.showToast(this, getString(R.string.ts_err_common_operate_failed));
            LogUtil.e(logTag, "failed, callId = %d, errorCode: %d", callId, result.getCode());
            return;
        }

        String uid = result.getData();
        Task taskToDelete = taskListAdapter.removeTask(uid);
        if (taskToDelete == null) {
            LogUtil.i(logTag, "onTaskDelete->not found task by uid: %s", uid);
            return;
        }

        if (callId == archiveCallId) {
        }
    }

    /**
     * Puts an undone archive back through onTaskCreate and refreshData, but for a completed task
     * only when completeCategoryVisible is true; otherwise nothing is added.
     */
    @Override
    public void onTaskUndoArchive(int callId, ReturnData<Task> result) {
        LogUtil.i(logTag, "callId = %d, errorCode: %d", callId, result.getCode());
        if (!result.isOK()) {
            ToastUtil.showToast(this, getString(R.string.ts_err_common_operate_failed));
            LogUtil.e(logTag, "failed, callId = %d, errorCode: %d", callId, result.getCode());
            return;
        }
        if (!result.getData().isComplete) {
            onTaskCreate(callId, result);
            refreshData();
        } else if (completeCategoryVisible) {
            // 显示了已完成任务分组，追加
            onTaskCreate(callId, result);
            refreshData();
        }
    }

    /**
     * Only RESULT_OK results are handled; the request code picks between moving the dragged task
     * (0), moving the selection (1) and copying the selection (3).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 0: {
                Manifest manifest = data.getParcelableExtra("extra_manifest");
                if (manifest != null) {
                    // The row is looked up again by dragFromPosition, so the task must still be at
                    // the position its drag started from.
                    Object object = taskListAdapter.getItem(dragFromPosition);
                    if (object instanceof Task) {
                        ServiceFactory.instance().getTaskService().moveToMf(((Task) object).uid, manifest.uid);
                    }
                }
            }
            break;

            case 1: {
                Manifest mainfest = data.getParcelableExtra("extra_manifest");
                // Moves only when a manifest was chosen and it differs from the current one, or
                // when this screen has no manifest; edit mode ends in every case.
                if ((mainfest != null && getManifest() != null && !mainfest.uid.equals(getManifest().uid))
                        || (mainfest != null && getManifest() == null)) {
                    if (!taskListAdapter.selectPosition.isEmpty()) {
                        String[] uidArray = new String[taskListAdapter.selectPosition.size()];
                        for (int i = 0; i < uidArray.length; i++) {
                            Task task = (Task) taskListAdapter.getItem(taskListAdapter.selectPosition.get(i));
                            uidArray[i] = task.uid;
                        }

                        ServiceFactory.instance().getTaskService().batchMoveToMf(uidArray, mainfest.uid);
                    }
                }
                exitEditMode();
            }
            break;

            case 3: {
                Manifest mainfest = data.getParcelableExtra("extra_manifest");
                // Both copy options default to false when the picker does not return them.
                boolean includeMember = data.getBooleanExtra("task_copy_include_member", false);
                boolean relevance = data.getBooleanExtra("task_copy_relevance", false);
                if (mainfest != null && !taskListAdapter.selectPosition.isEmpty()) {
                    String[] uidArray = new String[taskListAdapter.selectPosition.size()];
                    for (int i = 0; i < uidArray.length; i++) {
                        Task task = (Task) taskListAdapter.getItem(taskListAdapter.selectPosition.get(i));
                        uidArray[i] = task.uid;
                    }

                    taskCopyCallId = ServiceFactory.instance().getTaskService()
                            .batchCopyToMf(uidArray, mainfest.uid, includeMember, relevance);
                }
                exitEditMode();
            }
            break;
        }
    }

    /**
     * Called with the start position before onDragViewStart(); the adapter uses the drag position
     * to render the row being dragged.
     */
    @Override
    public void onDragViewStart(int position) {
        LogUtil.d(logTag, "onDragViewStart: %d", position);
        taskListAdapter.setDragPosition(position);

        dragFromPosition = position;
    }

    /**
     * While dragging, the add button is hidden, the move drop area is shown and loading more is
     * turned off; onDragViewDown undoes all three.
     */
    @Override
    public void onDragViewStart() {
        dragging = true;

        globalAddButton.setVisibility(View.GONE);
        moveLayout.setVisibility(View.VISIBLE);

        setCanLoadMore(false);
    }

    @Override
    public void onDragViewMoving(int position, int yMove) {
        LogUtil.d(logTag, "onDragViewMoving: %d", position);

        taskListAdapter.setDragPosition(position);
    }

    @Override
    public void onDragViewEnd(int position, int yMove) {
        LogUtil.d(logTag, "onDragViewEnd: %d", position);
    }

    /**
     * Ends the drag: a drop within 40 dip of the move area opens the manifest picker with request
     * code 0, otherwise a drop at a new position gives the task a new orderNum and sends it to the
     * service if the value changed.
     */
    @Override
    public void onDragViewDown(int position, int yMove) {
        LogUtil.d(logTag, "onDragViewEnd: %d", position);
        taskListAdapter.setDragPosition(-1);

        dragging = false;
        setCanLoadMore(true);

        taskListAdapter.setDragPosition(-1);

        if (globalAddEnabled) {
            globalAddButton.setVisibility(View.VISIBLE);
        }

        moveLayout.setVisibility(View.GONE);
        moveTargetButton.setBackgroundResource(R.mipmap.ts_task_move_bg_normal);

        // Dropped onto the move area: pick a target manifest
        if (DimenUtil.px2dip(this, Math.abs(moveLayout.getTop() - yMove)) < 40) {
            Intent intent = new Intent(this, MFSelectActivity.class);
            intent.putExtra("extra_select_support_create", true);
            intent.putExtra("extra_ui_title", getString(R.string.ts_task_move_selectmf_title));
            startActivityForResult(intent, 0);
        }
        else {
            // Dropping at the start position changes nothing and sends no update.
            if (dragFromPosition != position) {
                Task task = (Task) taskListAdapter.getItem(position);
                long orderNum = task.orderNum;
                // Dropped at the top: the value is the orderNum of the item now below it (the
                // former first) plus 100000, so 2000000 becomes 2100000.
                if (position <= 0) {
                    Object obj = taskListAdapter.getItem(1);
                    if (obj instanceof Task) {
                        task.orderNum = ((Task)obj).orderNum + 100 * 1000;
                    }
                } else if (position > 0) {
                    int position1 = position - 1;
                    int position2 = position + 1;

                    int doneIndex = taskListAdapter.getData().indexOf(doneCategory);
                    // When the row below the drop point is the done header or past it, the new
                    // value is half of the orderNum of the row two above the header; for example
                    // 1000 becomes 500.
                    if (position2 >= doneIndex) {
                        Object obj = taskListAdapter.getItem(doneIndex - 1 - 1);
                        if (obj != null && obj instanceof Task) {
                            task.orderNum = (((Task)obj).orderNum) / 2;
                        }
                    }
                    else {
                        // Between two tasks the new value is the mean of their orderNum values:
                        // 3000 and 1000 give 2000. If either neighbour is not a task the value
                        // stays as it was.
                        Object obj1 = taskListAdapter.getItem(position1);
                        Object obj2 = taskListAdapter.getItem(position2);

                        if (obj1 instanceof Task && obj2 instanceof Task) {
                            task.orderNum = (((Task)obj1).orderNum + ((Task)obj2).orderNum) / 2;
                        }
                    }

                }

                if (orderNum != task.orderNum) {
                    ServiceFactory.instance().getTaskService().updateOrderNum(task.uid, task.orderNum);
                }
            }
        }
    }

    /**
     * Also updates the move button background on every call; a drag near the move area is always
     * accepted, otherwise the target row must be a task that is not complete, so the done header
     * and completed tasks are never targets.
     */
    @Override
    public boolean canDragTo(int fromPosition, int toPosition, int yMove) {
        LogUtil.d(logTag, "canDragTo->fromPos: %d, toPos: %d", fromPosition, toPosition);

        updateMoveTargetBackground(yMove);
        if (dragging) {
            int move = DimenUtil.px2dip(this, Math.abs(moveLayout.getTop() - yMove));
            if (move < 40) {
                return true;
            }
        }

        Object object = taskListAdapter.getItem(toPosition);
        if(!(object instanceof Task)) {
            return false;
        }
        Task task = (Task) object;
        return !task.isComplete;
    }

    /**
     * Hides the footer that onScrollStateChanged shows, which lets the next scroll to the bottom
     * start another load.
     */
    protected void hideLoadingFooter() {
        bottomLoadingView.setVisibility(View.GONE);
    }

    protected void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    protected void setLoadingMore(boolean loadingMore) {
        isLoadingMore = loadingMore;
    }

    /**
     * Applies the mode to the add button and the adapter; on the first switch to editable mode for
     * this user it shows a two-step guide and saves the flag at once, so the guide is not shown
     * again even if the second step is never reached.
     */
    public void setReadOnlyMode(boolean readOnlyMode) {
        this.readOnlyMode = readOnlyMode;
        boolean addGlobalButton = !this.readOnlyMode && globalAddEnabled;
        globalAddButton.setVisibility(addGlobalButton ? View.VISIBLE : View.GONE);
        if (taskListAdapter != null) {
            taskListAdapter.setReadOnlyMode(this.readOnlyMode);
        }
        //首次使用提示
        if (!this.readOnlyMode) {
            if (!CacheManager.instance().getUserPref().getBoolean("u_key_already_guide_relevance")) {
                UserFirstUseDialog fud = new UserFirstUseDialog(this, R.mipmap.ts_firstuse_relevance_first,
                        getString(R.string.ts_firstuse_relevance_title),
                        getString(R.string.ts_firstuse_relevance_msg), getString(R.string.ts_firstuse_next_msg), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The second guide dialog opens only from the first one's next button.
                        UserFirstUseDialog fud = new UserFirstUseDialog(activityContext, R.mipmap.ts_firstuse_relevance_second,
                                getString(R.string.ts_firstuse_relevance_second_title),
                                getString(R.string.ts_firstuse_relevance_second_msg),
                                getString(R.string.ts_common_got_it), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        fud.show();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                fud.show();
                CacheManager.instance().getUserPref().setBoolean("u_key_already_guide_relevance", true);
            }
        }
    }

    protected void setItemLayoutMode(int itemLayoutMode) {
        this.itemLayoutMode = itemLayoutMode;
    }

    /**
     * Turns all five batch sections on or off together, swapping each icon and dimming each label
     * to half alpha when off.
     */
    private void setBottomBarState(boolean enabled) {
        batchTagIcon.setImageResource(enabled ? R.mipmap.ts_tasklist_bottom_tag : R.mipmap.ts_tasklist_bottom_tag_disable);
        batchCompleteIcon.setImageResource(enabled ? R.mipmap.ts_tasklist_bottom_complete : R.mipmap.ts_tasklist_bottom_complete_disable);
        batchMoveIcon.setImageResource(enabled ? R.mipmap.ts_tasklist_bottom_move : R.mipmap.ts_tasklist_bottom_move_disable);
        batchCopyIcon.setImageResource(enabled ? R.mipmap.ts_tasklist_bottom_copy : R.mipmap.ts_tasklist_bottom_copy_disable);
        batchDeleteIcon.setImageResource(enabled ? R.mipmap.ts_tasklist_bottom_delete : R.mipmap.ts_tasklist_bottom_delete_disable);
        batchTagText.setAlpha(enabled ? 1.0f : 0.5f);
        batchCompleteText.setAlpha(enabled ? 1.0f : 0.5f);
        batchMoveText.setAlpha(enabled ? 1.0f : 0.5f);
        batchCopyText.setAlpha(enabled ? 1.0f : 0.5f);
        batchDeleteText.setAlpha(enabled ? 1.0f : 0.5f);
        bottomTagLayout.setEnabled(enabled);
        bottomDoneLayout.setEnabled(enabled);
        bottomMoveLayout.setEnabled(enabled);
        bottomCopyLayout.setEnabled(enabled);
        bottomDeleteLayout.setEnabled(enabled);
    }

    /**
     * Sends the local id of every task row to the notify service; the array is as long as all the
     * data, so the slot of a non-task row such as the done header stays null.
     */
    void queryUnreadCounts() {
        if (taskListAdapter.getData().isEmpty()) {
            return;
        }

        String[] taskArray = new String[taskListAdapter.getData().size()];
        for (int i = 0; i < taskListAdapter.getData().size(); i++) {
            Object obj = taskListAdapter.getData().get(i);
            if (obj instanceof Task) {
                Task task = (Task) obj;
                taskArray[i] = task.getLocalID();
            }
        }

        ServiceFactory.instance().getNotifyService().queryUnreadCount(taskArray, 0);
    }

    /**
     * Unregisters from the three buses that registerListeners subscribed to in onCreate.
     */
    @Override
    protected void onDestroy() {
        LogUtil.i(logTag, "onDestroy");
        super.onDestroy();
        activityContext = null;
        unregisterListeners();
    }

    @Override
    public void onTaskRelevanceInfo(int callId, ReturnData<TaskRelevanceInfoEntity> result) {

    }
}
