/*
 * Shows a task's subtasks in a swipe-enabled list and lets the user add, edit, complete, delete
 * and copy them. It keeps the list in step with results that the subtask and relevance services
 * send back through event callbacks. Requests go out through ServiceFactory services, and most
 * adapter changes wait for the matching success callback. Callers set taskUid and mf before
 * calling initData. Events are registered in the constructor, and clear() unregisters them and
 * drops the context, so the panel must not be used after clear().
 */
package com.sellelor.tasksdk.ui.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DimenUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.common.constants.ExtraConstants;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.SubTask;
import com.sellelor.tasksdk.core.entity.TaskRelevanceInfoEntity;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.core.event.SubTaskEvent;
import com.sellelor.tasksdk.core.event.TaskRelevanceEvent;
import com.sellelor.tasksdk.ui.mf.MFSelectActivity;
import com.sellelor.tasksdk.ui.tasklist.TaskListActivity;
import com.sellelor.tasksdk.ui.view.CommonClickBar;
import com.sellelor.tasksdk.ui.view.RelevanceDialog;
import com.yydcdut.sdlv.Menu;
import com.yydcdut.sdlv.MenuItem;
import com.yydcdut.sdlv.SlideAndDragListView;

import java.util.List;

/**
 * The panel is itself the listener for adapter checkbox and relevance clicks, list item taps,
 * swipe-menu buttons and slide checks, and the subtask and relevance service events, so all of
 * these share the fields below.
 */
public class SubTaskListPanel extends LinearLayout
    implements SubTaskEvent.ISubTaskEvent, TaskRelevanceEvent.ITaskRelevanceInfoEvent,
    SubTaskAdapter.OnCompleteBoxChangeListener, SubTaskAdapter.OnRelevanceClickListener,
    SlideAndDragListView.OnListItemClickListener, SlideAndDragListView.OnMenuItemClickListener,
    SlideAndDragListView.OnSlideListener {

    private static final String TAG = SubTaskListPanel.class.getSimpleName();

    private SlideAndDragListView lvSubTask;
    private SubTaskAdapter subTaskAdapter;
    private CommonClickBar subtaskAddBar;

    /**
     * Only forwarded to the create and edit screens as the "only me" setting.
     */
    private boolean isOnlyMe = false;
    /**
     * Swipe menu whose button order (delete at index 0, copy at index 1) must match the
     * buttonPosition cases in onMenuItemClick.
     */
    private Menu menu;
    private String taskUid; //子任务所属父任务uid
    private Manifest mf;
    private boolean readOnlyMode; //是否是只读模式
    /**
     * Id of the latest list query; onSubTaskQuery ignores replies with any other id, so a late
     * answer to an older query cannot replace newer data.
     */
    private int queryCallId;
    /**
     * Id of the latest relevance-info request; onTaskRelevanceInfo shows a dialog only for this
     * id.
     */
    private int taskRelevanceInfoCallId;
    /**
     * Set to true by onSubTaskQuery only after a matching, successful query; callers may also set
     * it.
     */
    private boolean isDataInited; //数据是否初始化

    /**
     * Used for resources and for starting activities; clear() sets it to null.
     */
    private Context context;

    public SubTaskListPanel(Context context) {
        this(context, null);
    }

    public SubTaskListPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubTaskListPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates the layout into this panel first, because init looks up lv_sub_task with
        // findViewById.
        LayoutInflater.from(context).inflate(R.layout.ts_subtask_list_panel, this, true);
        // Stored before init, which builds the adapter, menu and footer from this field.
        this.context = context;
        init();
    }

    private void init() {
        lvSubTask = (SlideAndDragListView) findViewById(R.id.lv_sub_task);
        subTaskAdapter = new SubTaskAdapter(context, lvSubTask);
        subTaskAdapter.setCheckListener(this);
        subTaskAdapter.setOnRelevanceClickListener(this);

        // Runs before initSubTaskListView, which hands the built menu to the list.
        initMenu();
        // 子任务添加
        addFooterViewForSubtask(lvSubTask);
        // 初始化
        initSubTaskListView();
        // 注册事件
        registerEvent();
        LogUtil.i(TAG, "init subtask panel");
    }

    /**
     * Builds the "add subtask" row as a list footer; tapping it opens the create screen and closes
     * any item whose menu is slid open.
     */
    private void addFooterViewForSubtask(ListView view) {
        subtaskAddBar = new CommonClickBar(view.getContext());
        subtaskAddBar.setTitle(context.getString(R.string.ts_task_detail_add_subtask_hint));
        subtaskAddBar.setAvatar(R.mipmap.ts_common_add_btn_grey);
        subtaskAddBar.setDetailIconVisible(false);
        subtaskAddBar.setTitleColor(getContext().getResources()
            .getColor(R.color.ts_common_hint_color));
        // This is the only footer the panel adds, so onReadOnlyModeChange can use the footer count
        // to tell whether the add row is present.
        view.addFooterView(subtaskAddBar);
        subtaskAddBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddSubTaskDialog();
                // 关闭左滑菜单
                closeMenu();
            }
        });
    }

    private void initMenu() {
        menu = new Menu(true, false, 0);
        // Delete button: direction -1 is the only direction onMenuItemClick handles, and it
        // becomes button index 0.
        MenuItem item0 = new MenuItem.Builder()
            .setWidth(DimenUtil.dip2px(context, 80))
            .setBackground(
                new ColorDrawable(context.getResources()
                    .getColor(R.color.ts_item_menu_delete_bg))).setDirection(-1)
            .setIcon(context.getResources()
                .getDrawable(R.mipmap.ts_tasklist_bottom_delete))
            .setText(context.getString(R.string.ts_common_delete)).setTextColor(Color.WHITE).setTextSize(11)
            .build();
        // Copy button, also with direction -1; it becomes button index 1.
        MenuItem item1 = new MenuItem.Builder()
            .setWidth(DimenUtil.dip2px(context, 80))
            .setBackground(
                new ColorDrawable(context.getResources()
                    .getColor(R.color.ts_common_progress_bar_hint_color)))
            .setDirection(-1)
            .setIcon(context.getResources()
                .getDrawable(R.mipmap.ts_subtask_copy_icon))
            .setText(context.getString(R.string.ts_task_copy_msg))
            .setTextColor(
                context.getResources()
                    .getColor(R.color.ts_common_input_text_color)).setTextSize(11)
            .build();
        // Adding order fixes the buttonPosition values: delete is 0, copy is 1.
        menu.addItem(item0);
        menu.addItem(item1);
    }

    private void initSubTaskListView() {
        // 设置ListView可完全展开
        lvSubTask.setCanWrapContent(true);
        // 设置可侧滑删除
        lvSubTask.setMenu(menu);
        lvSubTask.setOnMenuItemClickListener(this);
        lvSubTask.setOnListItemClickListener(this);
        // The adapter is set after the footer has been added in init.
        lvSubTask.setAdapter(subTaskAdapter);
        lvSubTask.setOnSlideListener(this);

    }

    /**
     * Called once from init; unregisterEvent in clear() undoes both registrations.
     */
    private void registerEvent() {
        ServiceFactory.instance().getSubtaskListener().registerEvent(this);
        ServiceFactory.instance().getTaskRelevanceListener().registerEvent(this);
    }

    private void unregisterEvent() {
        ServiceFactory.instance().getSubtaskListener().unregisterEvent(this);
        ServiceFactory.instance().getTaskRelevanceListener().unregisterEvent(this);
    }

    public boolean isDataInited() {
        return isDataInited;
    }

    public void setDataInited(boolean dataInited) {
        isDataInited = dataInited;
    }

    public void setOnlyMe(boolean isOnlyMe) {
        this.isOnlyMe = isOnlyMe;
    }

    public Manifest getMf() {
        return mf;
    }

    public void setMf(Manifest mf) {
        this.mf = mf;
    }

    public String getTaskUid() {
        return taskUid;
    }

    public void setTaskUid(String taskUid) {
        this.taskUid = taskUid;
    }

    /**
     * 初始化数据
     */
    public void initData() {
        // Sends the query for the current taskUid and keeps its call id; the list arrives later
        // through onSubTaskQuery. Calling again replaces the id, so only the newest reply is
        // applied.
        queryCallId = ServiceFactory.instance().getSubtaskService().querySubTaskList(taskUid);
    }

    /**
     * 设置只读模式
     * @param readOnlyMode
     */
    public void setReadOnlyMode(boolean readOnlyMode) {
        // canSlide and onListItemClick read this field, so swiping and editing follow the mode at
        // once.
        this.readOnlyMode = readOnlyMode;
        subTaskAdapter.setReadOnlyMode(readOnlyMode);
        onReadOnlyModeChange(readOnlyMode);
        LogUtil.d(TAG, "readOnlyMode: %b", readOnlyMode);
    }

    /**
     * Uses the footer count as a presence check so the add row is never added or removed twice.
     * For example, switching to read-only with one footer removes it, and a second read-only call
     * sees 0 footers and does nothing.
     */
    private void onReadOnlyModeChange(boolean readOnlyMode) {
        if (readOnlyMode) { // 移除添加任务控件
            if (lvSubTask.getFooterViewsCount() > 0) {
                lvSubTask.removeFooterView(subtaskAddBar);
            }
        } else { // 添加创建添加控件
            if (lvSubTask.getFooterViewsCount() <= 0) {
                lvSubTask.addFooterView(subtaskAddBar);
            }
        }
    }

    /**
     * 关闭可滑动菜单
     */
    public void closeMenu() {
        // Guards against a call before init has found the list.
        if (lvSubTask != null) {
            lvSubTask.closeSlidedItem();
        }
    }

    /**
     * 打开添加子任务页面
     */
    private void showAddSubTaskDialog() {
        // Opens the create screen (type 1, where editing uses type 2) with the manifest, parent
        // task uid and "only me" setting.
        Intent intent = new Intent(context, SubTaskCreatePopUI.class);
        intent.putExtra("extra_task_create_type", 1);
        intent.putExtra("extra_manifest", mf);
        intent.putExtra("extra_task_uid", taskUid);
        //该子任务所属任务标签："只有我可见"
        intent.putExtra("task_attention_only_me_config", isOnlyMe);

        // Not started for a result; the new subtask reaches the list through onSubTaskCreate.
        context.startActivity(intent);
    }

    /**
     * 创建子任务
     */
    private void createSubTask(String subtaskName) {
        // The name is passed through TxtUtil.subStringChinese with a limit of 100 before the
        // entity is built.
        subtaskName = TxtUtil.subStringChinese(subtaskName, 100);
        SubTask subTask = new SubTask();
        subTask.subtaskName = subtaskName;
        subTask.createTime = System.currentTimeMillis();
        subTask.taskUid = taskUid;
        // The list is updated only when onSubTaskCreate reports this subtask for the same taskUid.
        ServiceFactory.instance().getSubtaskService().createSubTask(subTask);
    }

    /**
     * 删除子任务
     * @param targetPostion 目标position
     */
    private void delSubTask(int targetPostion) {
        // The position comes from the swipe menu; a null item is logged and ignored. The row is
        // removed later by onSubTaskDelete, not here.
        SubTask subTask = subTaskAdapter.getItem(targetPostion);
        if (null == subTask) {
            LogUtil.i(TAG, "not found item by position: %d", targetPostion);
            return;
        }
        ServiceFactory.instance().getSubtaskService().deleteSubTask(subTask.uid);
    }

    /**
     * 复制子任务
     */
    private void copySubTask(int targetPostion) {
        SubTask subTask = subTaskAdapter.getItem(targetPostion);
        if (null == subTask) {
            LogUtil.i(TAG, "not found item by position: %d", targetPostion);
            return;
        }
        // Exactly one counter becomes 1, with relevance taking precedence over completion. For
        // example, a subtask that is both relevant and complete gives relevanceNum 1 and
        // completeNum 0.
        int normalNum = 0;
        int relevanceNum = 0;
        int completeNum = 0;
        if (subTask.isRelevance) {
            relevanceNum = 1;
        } else if (subTask.isComplete) {
            completeNum = 1;
        } else {
            normalNum = 1;
        }
        // Opens the manifest picker in copy mode with this subtask's local id. The context must be
        // an Activity because of the cast below, and the result goes to that Activity under
        // REQUEST_COPY_SUBTASK.
        Intent intent = new Intent(context, MFSelectActivity.class);
        intent.putExtra("extra_action", 1);
        intent.putExtra("extra_select_support_create", true);
        intent.putExtra("extra_manifest", getMf());
        intent.putExtra("extra_task_id_array",
            new String[] { subTask.getLocalID() });
        intent.putExtra("task_copy_data_type", Constants.DATA_TYPE_SUBTASK);
        intent.putExtra("task_normal_num", normalNum);
        intent.putExtra("task_relevance_num", relevanceNum);
        intent.putExtra("task_complete_num", completeNum);
        ((Activity) context).startActivityForResult(intent, ExtraConstants.REQUEST_COPY_SUBTASK);
    }

    /**
     * 更新子任务是关联任务
     * @param subtaskUid
     */
    public void updateSubtaskRelevance(String subtaskUid, boolean isRelevance) {
        // Changes the cached item in place without a service call; a uid not in the list is
        // ignored.
        SubTask subTask = subTaskAdapter.queryByUid(subtaskUid);
        if (subTask != null) {
            subTask.isRelevance = isRelevance;
            subTaskAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 显示编辑子任务对话框
     * @param subTask
     */
    private void showEditSubTaskDialog(SubTask subTask) {
        // Opens the same screen as the add row, but with type 2 and the subtask to edit.
        Intent intent = new Intent(context, SubTaskCreatePopUI.class);
        intent.putExtra("extra_task_create_type", 2);
        intent.putExtra("extra_manifest", mf);
        intent.putExtra("extra_task_uid", taskUid);
        intent.putExtra("extra_sub_task", subTask);
        //该子任务所属任务标签："只有我可见"
        intent.putExtra("task_attention_only_me_config", isOnlyMe);

        context.startActivity(intent);
    }

    /**
     * list点击事件
     * @param view
     * @param position
     */
    @Override
    public void onListItemClick(View view, int position) {
        LogUtil.d(TAG, "click position: %d, readOnlyMode: %b", position, readOnlyMode);
        // Read-only mode returns before closing any slid-open item.
        if (readOnlyMode) {
            // 当前任务处于只读模式，不允许点击编辑
            return;
        }

        // Closes an open swipe menu before the tap is handled.
        lvSubTask.closeSlidedItem();
        SubTask subTask = subTaskAdapter.getItem(position);
        if (null == subTask) {
            LogUtil.w(TAG, "not found subtask at pos: %d", position);
            return;
        }
        // 如果子任务已经完成，不允许进行编辑
        if (subTask.isComplete) {
            return;
        }
        showEditSubTaskDialog(subTask);
    }

    /**
     * checkbox点击事件
     * @param buttonView
     * @param position
     * @param isChecked
     */
    @Override
    public void onCompleteChange(CompoundButton buttonView, int position, boolean isChecked) {
        // Called by the adapter when a row's checkbox changes; a null item for the position is
        // ignored.
        SubTask subTask = subTaskAdapter.getItem(position);
        if (null == subTask) {
            return;
        }

        // A change event that repeats the stored state sends no request.
        if (subTask.isComplete == isChecked) {
            return;
        }

        // The flag is set locally before the service answers. The success callbacks set it again,
        // and a failed request leaves the local value as it is.
        subTask.isComplete = isChecked;
        if (isChecked) {
            ServiceFactory.instance().getSubtaskService().completeSubTask(subTask.uid);
        } else {
            ServiceFactory.instance().getSubtaskService().undoCompleteSubTask(subTask.uid);
        }
    }

    @Override
    public void onRelevanceClick(View view, String subtaskUid) {
        // Keeps the call id so only this request's answer opens the relevance dialog.
        taskRelevanceInfoCallId = ServiceFactory.instance().getTaskRelevanceService()
            .getSubtaskRelevanceInfo(subtaskUid);
    }

    @Override
    public void onSlideOpen(View itemView, View contentView, int position, int direction) {

    }

    @Override
    public void onSlideClose(View itemView, View contentView, int position, int direction) {

    }

    @Override
    public boolean canSlide(View itemView, View contentView, int position, int direction) {
        // Blocks the swipe menu in read-only mode, so delete and copy cannot be reached.
        return !readOnlyMode;
    }

    /**
     * Returns 1 for the two handled buttons in direction -1, and 0 for every other button or
     * direction.
     */
    @Override
    public int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction) {
        if (direction == -1) {
            switch (buttonPosition) {
                case 0:
                    // 删除子任务
                    delSubTask(itemPosition);
                    return 1;
                case 1:
                    // 复制子任务
                    copySubTask(itemPosition);
                    return 1;
            }
        }
        return 0;
    }

    @Override
    public void onSubTaskComplete(int callId, ReturnData<UpdateReturnValue> result) {
        LogUtil.i(TAG, "callId = %d, result = %s", callId, result);
        if (!result.isOK()) {
            LogUtil.e(TAG, "failed, callId = %d, errorCode: %d", callId,
                result.getCode());
            return;
        }

        SubTask subTask = subTaskAdapter.queryByUid(result.getData().uid);
        if (subTask != null) {
            subTask.isComplete = true;
            // On completion, the update value holds the completion time as a Long.
            subTask.completeTime = (Long) result.getData().value;
            subTaskAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSubTaskCreate(int callId, ReturnData<SubTask> result) {
        LogUtil.i(TAG, "callId = %d, result = %s", callId, result);
        if (!result.isOK()) {
            LogUtil.e(TAG, "failed, callId = %d, errorCode: %d", callId,
                result.getCode());
            return;
        }

        // Create events carry no call-id check, so subtasks of other tasks are skipped by parent
        // uid. If taskUid is null, equals returns false and the event is dropped.
        if (!result.getData().taskUid.equals(taskUid)) {
            return;
        }

        SubTask data = result.getData();
        subTaskAdapter.add(data);
    }

    @Override
    public void onSubTaskDelete(int callId, ReturnData<String> result) {
        LogUtil.i(TAG, "callId = %d, result = %s", callId, result);
        if (!result.isOK()) {
            LogUtil.e(TAG, "failed, callId = %d, errorCode: %d", callId,
                result.getCode());
            return;
        }
        // Removes the row by the uid the service returns; the position from the menu is not used
        // here.
        subTaskAdapter.deleteByUid(result.getData());
    }

    @Override
    public void onSubTaskQuery(int callId, ReturnData<List<SubTask>> result) {
        // Replies to any query other than the latest are dropped before logging.
        if (callId != queryCallId) {
            return;
        }
        LogUtil.i(TAG, "callId = %d, result = %s", callId, result);
        if (!result.isOK()) {
            LogUtil.e(TAG, "failed, callId = %d, errorCode: %d", callId,
                result.getCode());
            return;
        }
        isDataInited = true;

        // 刷新subtask数据集
        subTaskAdapter.setDataSet(result.getData());
    }

    @Override
    public void onSubTaskUndoComplete(int callId, ReturnData<String> result) {
        LogUtil.i(TAG, "callId = %d, result = %s", callId, result);
        if (!result.isOK()) {
            LogUtil.e(TAG, "failed, callId = %d, errorCode: %d", callId,
                result.getCode());
            return;
        }

        // Undo only clears the flag; completeTime is left as it was.
        SubTask subTask = subTaskAdapter.queryByUid(result.getData());
        if (subTask != null) {
            subTask.isComplete = false;
            subTaskAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSubTaskUpdate(int callId, ReturnData<UpdateReturnValue> result) {
        LogUtil.i(TAG, "callId = %d, result = %s", callId, result);
        if (!result.isOK()) {
            LogUtil.e(TAG, "failed, callId = %d, errorCode: %d", callId,
                result.getCode());
            return;
        }

        UpdateReturnValue updateReturnValue = result.getData();
        SubTask subTask = subTaskAdapter.queryByUid(updateReturnValue.uid);
        if (subTask != null) {
            // The value is a full SubTask, but only name, executor, deadline and relevance are
            // copied; completion state is left alone.
            SubTask updateSubTask = (SubTask) updateReturnValue.value;
            subTask.subtaskName = updateSubTask.subtaskName;
            subTask.executorId = updateSubTask.executorId;
            subTask.deadline = updateSubTask.deadline;
            subTask.isRelevance = updateSubTask.isRelevance;
            subTaskAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSubTaskUpdatePro(int callId, ReturnData<UpdateReturnValue> result) {
        LogUtil.i(TAG, "callId = %d, result = %s", callId, result);
        if (!result.isOK()) {
            LogUtil.e(TAG, "failed, callId = %d, errorCode: %d", callId,
                result.getCode());
            return;
        }

        // Only one field changes, chosen by the action code; any other action still triggers a
        // refresh but changes nothing.
        UpdateReturnValue updateReturnValue = result.getData();
        SubTask subTask = subTaskAdapter.queryByUid(updateReturnValue.uid);
        if (subTask != null) {
            // 3: 名称, 11: 负责人, 5: 截止时间
            if (result.getData().action == Constants.DATA_ACTION_UP_NAME) {
                subTask.subtaskName = (String) result.getData().value;
            } else if (result.getData().action == Constants.DATA_ACTION_UP_EXECUTOR) {
                subTask.executorId = (Long) result.getData().value;
            } else if (result.getData().action == Constants.DATA_ACTION_UP_DEADLINE) {
                subTask.deadline = (Long) result.getData().value;
            }
            subTaskAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTaskRelevanceInfo(int callId, ReturnData<TaskRelevanceInfoEntity> result) {
        LogUtil.i(TAG, "callId = %d, result = %s", callId, result);
        // Unlike onSubTaskQuery, this logs before the call-id filter.
        if (taskRelevanceInfoCallId != callId) {
            return;
        }

        if (!result.isOK()) {
            LogUtil.e(TAG, "failed, callId = %d, errorCode: %d", callId,
                    result.getCode());
            return;
        }

        // The listener parameters taskUid and mf hide the fields of the same names, so the intents
        // carry the clicked related task or manifest, not this panel's parent.
        RelevanceDialog dialog = new RelevanceDialog(context, result.getData(),
            new RelevanceDialog.OnRelevanceClickListener() {
                @Override
                public void onRelevanceClick(View v, String taskUid) {
                    Intent intent = new Intent(context, TaskContentActivity.class);
                    intent.putExtra("extra_task_uid", taskUid);
                    context.startActivity(intent);
                }

                @Override
                public void onMfClick(View view, Manifest mf) {
                    Intent intent = new Intent(context, TaskListActivity.class);
                    intent.putExtra("extra_manifest", mf);
                    context.startActivity(intent);
                }
            });
        dialog.show();
    }

    /**
     * After this no service events reach the panel, and methods that use context must not be
     * called.
     */
    public void clear() {
        LogUtil.i(TAG, "clear");
        unregisterEvent();
        context = null;
    }

}
