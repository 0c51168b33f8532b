/*
 * Shows one task's detail panel: the title bar, the subtask list, the attention members and the
 * task source. From it the user can pick attention members, copy subtasks to another manifest,
 * open a source task or chat, and archive the task. The host calls setArguments before the view
 * exists, then calls setTask and setManifest after onCreateView; each of these recomputes the
 * read-only state and pushes it to the title bar and the subtask panel. Service requests return
 * call ids that are stored in fields, and results arrive through event interfaces shared by all
 * listeners, so each handler drops results that are not its own. Registration happens in
 * onCreateView and is undone in onDetach.
 */
package com.sellelor.tasksdk.ui.task;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.base.local.DeviceUtil;
import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DialogUtil;
import com.sellelor.base.util.DimenUtil;
import com.sellelor.base.util.NumberUtil;
import com.sellelor.base.util.StrUtil;
import com.sellelor.base.util.TimerUtil;
import com.sellelor.base.util.ToastUtil;
import com.sellelor.base.util.ViewUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.api.UCExtAPI;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.constants.ExtraConstants;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.CopyOperateReturnValue;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.SubTask;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.event.AttentionEvent;
import com.sellelor.tasksdk.core.event.SubTaskEvent;
import com.sellelor.tasksdk.core.event.TaskEvent;
import com.sellelor.tasksdk.ui.mf.MFMemberSelectActivity;
import com.sellelor.tasksdk.ui.view.AttentionListBar;
import com.sellelor.tasksdk.ui.view.StickyScrollView;
import com.sellelor.tasksdk.util.LangUtil;
import com.sellelor.tasksdk.util.UserUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Receives attention-update, subtask-query, task-copy and task-info events from the service layer
 * and the attention bar's load callback, and handles clicks on the close button and the source
 * text.
 */
public class TaskDetailFragment extends Fragment implements View.OnClickListener,
        AttentionEvent.IAttentionUpdateEvent, SubTaskEvent.ISubTaskQueryEvent, TaskEvent.ITaskCopyOperateEvent,
        TaskEvent.ITaskInfoEvent,
        AttentionListBar.OnAttentionDataLoadListener
{
    private final static String TAG = TaskDetailFragment.class.getSimpleName();
    private View rootView;
    private View containerView;
    private Context context;
    private TaskTitleBar taskTitleBar;
    /**
     * Set at the end of initView; the data loaders return early until it is true.
     */
    private boolean isViewInited;
    /**
     * Set by setArguments and replaced by setTask; every service request made here is keyed by it.
     */
    private String taskUid;
    private Task task;
    private Manifest manifest;

    private OnTaskActionListener actionListener;

    private View attentionView;
    private AttentionListBar attentionBar;
    private SubTaskListPanel subTaskPanel;

    private TextView tvAttenNum;
    private TextView tvAttenHint;
    /**
     * When false, initView hides the attention row; it is only read there, so it must be set
     * before onCreateView.
     */
    private boolean isEditAttention = true;
    /**
     * Passed to the subtask panel and the title bar during initView only.
     */
    private boolean isOnlyMe = false;

    /**
     * Call ids of pending requests, where -1 means none has been issued yet. Handlers compare a
     * callback's id with these to ignore replies meant for other listeners.
     */
    private int queryCallId = -1;
    /**
     * Stored when attention members are updated, but the update handler matches on the task uid
     * carried in the result instead.
     */
    private int attenUpdateCallId;
    private int taskCopyCallId = -1;

    private StickyScrollView scrollView;
    private TextView taskSourceText;
    private LinearLayout taskSourceLayout;
    private View closeDetailBtn;
    private int getTaskInfoCallId = -1;
    /**
     * Derived from the archive flags in checkReadOnlyMode and passed to the file, calendar and
     * member screens.
     */
    private boolean readOnlyMode;

    public TaskDetailFragment() {
    }

    /**
     * Stores the task uid and the display flags; mfId is only logged. Call this before the view is
     * created, because initView applies the flags.
     */
    public void setArguments(String taskUid, long mfId, boolean isEditAttention,
            boolean isOnlyMe)
    {
        this.taskUid = taskUid;
        this.isEditAttention = isEditAttention;
        this.isOnlyMe = isOnlyMe;
        LogUtil.i(TAG, "set args, taskUid: %s, mfId: %d", taskUid, mfId);
    }

    /**
     * Both attach overloads store the context through one helper, so the field is set whichever
     * overload the platform calls; storing the same host twice is harmless.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        onAttachToActivity(context);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        onAttachToActivity(activity);
    }

    /**
     * Keeps the host context for intents, toasts and the height check. onDetach clears it, which
     * turns updateScrollViewHeight into a no-op afterwards.
     */
    private void onAttachToActivity(Context context)
    {
        this.context = context;
    }

    public void setActionListener(OnTaskActionListener actionListener)
    {
        this.actionListener = actionListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflates without attaching to the container, because the fragment manager adds the
        // returned view itself.
        rootView = inflater.inflate(R.layout.ts_task_detail_main, container, false);
        initView(rootView);
        // Registers for service events as soon as the view exists; onDetach unregisters.
        registerEvent();
        return rootView;
    }

    private void initView(View rootView)
    {
        initScrollView(rootView);

        containerView = rootView.findViewById(R.id.ts_common_container);
        taskTitleBar = (TaskTitleBar)rootView.findViewById(R.id.ts_task_detail_title_bar);
        attentionView = rootView.findViewById(R.id.ts_task_attention_bar);
        if (!isEditAttention) {
            attentionView.setVisibility(View.GONE);
        }
        tvAttenNum = (TextView)rootView.findViewById(R.id.ts_common_desc_tv);
        tvAttenHint = (TextView)rootView.findViewById(R.id.ts_atten_hint_tv);
        attentionBar = (AttentionListBar)rootView.findViewById(R.id.ts_atten_list_bar);

        subTaskPanel = (SubTaskListPanel)rootView.findViewById(R.id.ts_task_detail_subtask_lv);
        subTaskPanel.setOnlyMe(isOnlyMe);

        taskSourceLayout = (LinearLayout)rootView.findViewById(R.id.ts_task_detail_layout);
        taskSourceText = (TextView)rootView.findViewById(R.id.ts_task_detail_source);
        closeDetailBtn = rootView.findViewById(R.id.ts_task_title_close_bar);

        taskTitleBar.setOnlyMe(isOnlyMe);
        taskTitleBar.setMaxlines(5);

        closeDetailBtn.setOnClickListener(this);
        // The attention list result comes back in onAttentionDataLoadOver, which updates the count
        // and the hint.
        attentionBar.setAttenLoadListener(this);

        initAttentionClickListener();

        // a touch outside the scroll view and the close button hides the detail view
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a press runs the check; every other action returns false and passes
                // through.
                if (event.getAction() != MotionEvent.ACTION_DOWN) return false;
                if (ViewUtil.isEventInTargetView(scrollView, event)) return false;
                if (ViewUtil.isEventInTargetView(closeDetailBtn, event)) return false;
                // Consumes the touch only when a listener exists to hide the panel; without one,
                // the event is left unhandled.
                if (actionListener != null) {
                    actionListener.onTaskDetailHide();
                    return true;
                }
                return false;
            }
        });

        // Every layout pass schedules a height recalculation 100 ms later on the UI thread, after
        // the content has been measured. updateScrollViewHeight returns early when the height is
        // unchanged, so repeated layouts settle instead of resizing again.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        TimerUtil.executeOnUI(new Runnable() {
                            @Override
                            public void run() {
                                updateScrollViewHeight();
                            }
                        }, 100);
                    }
                });
        isViewInited = true;
    }

    private void initAttentionClickListener()
    {
        // One listener is shared by the attention row, its bar, the count, the hint and both
        // icons. A tap anywhere on the row opens member selection and closes any open slide menu
        // in the subtask list.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d(TAG, "attention bar clicked, will show atten member select view");
                showAttenMemSelectView();
                resetSlideMenu();
            }
        };

        attentionBar.setOnClickListener(clickListener);
        attentionView.setOnClickListener(clickListener);
        tvAttenNum.setOnClickListener(clickListener);
        tvAttenHint.setOnClickListener(clickListener);
        attentionView.findViewById(R.id.ts_common_item_detail_iv).setOnClickListener(clickListener);
        attentionView.findViewById(R.id.iv_attention_icon).setOnClickListener(clickListener);
    }

    private void initScrollView(View rootView)
    {
        scrollView = (StickyScrollView)rootView.findViewById(R.id.ts_task_detail_scrollView);
    }

    private void initSubTaskData()
    {
        // Does nothing until initView has run.
        if (!isViewInited) {
            LogUtil.i(TAG, "view not inited, taskUid = %s", this.taskUid);
            return;
        }

        // The panel needs the uid before initData loads the subtasks.
        subTaskPanel.setTaskUid(this.taskUid);

        subTaskPanel.initData();

        LogUtil.i(TAG, "init subtask data: %s", this.taskUid);
    }

    private void initAttentionData()
    {
        if (!isViewInited) {
            LogUtil.i(TAG, "view not inited, taskUid = %s", this.taskUid);
            return;
        }

        // Completes asynchronously through onAttentionDataLoadOver.
        attentionBar.loadData(this.taskUid);
    }

    private void registerEvent()
    {
        ServiceFactory.instance().getAttenListener().registerEvent(this);
        ServiceFactory.instance().getSubtaskListener().registerEvent(this);
        ServiceFactory.instance().getTaskListener().registerEvent(this);
    }

    private void unregisterEvent()
    {
        // Must mirror registerEvent; if a listener is left registered, the service keeps
        // delivering to a detached fragment.
        ServiceFactory.instance().getAttenListener().unregisterEvent(this);
        ServiceFactory.instance().getSubtaskListener().unregisterEvent(this);
        ServiceFactory.instance().getTaskListener().unregisterEvent(this);
    }

    @Override
    public void onClick(View v)
    {
        LogUtil.d(TAG, "view.id = %d", v.getId());
        // Drops the click when ViewUtil.isFastClick(1000) reports a quick repeat, so one tap
        // cannot fire a request or a hide twice.
        if (ViewUtil.isFastClick(1000)) return;
        // Any click first closes an open swipe menu in the subtask list.
        resetSlideMenu();
        int viewId = v.getId();
        if (viewId == R.id.ts_task_title_close_bar) {
            if (actionListener != null) {
                actionListener.onTaskDetailHide();
            }
        }
        else if (viewId == R.id.ts_task_detail_source && this.task != null) {
            if (this.task.sourceType == 5) {
                getTaskInfoCallId = ServiceFactory.instance().getTaskService()
                        .getTaskInfo(String.valueOf(this.task.sourceId));
            }
            else {
                UCExtAPI.instance().showChatDetail(getActivity(), this.task.sourceId,
                        this.task.sourceType, this.task.sourceName);
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    /**
     * Sizes the scroll view to its content, capped at the screen height minus the system bar, the
     * action bar and a 163 dp reserve. Example at 3x density (163 dp = 489 px), on a 1920 px
     * screen with a 72 px system bar and a 168 px action bar: max = 1920 − 72 − 168 − 489 = 1191.
     * So 800 px of content gives 800, and 1500 px gives 1191.
     */
    public void updateScrollViewHeight()
    {
        if (context == null) return;
        int contentHeight = containerView.getHeight();
        // Before the first layout getHeight is 0, so the container is measured by hand.
        if (contentHeight <= 0) {
            contentHeight = ViewUtil.measureViewHeight(containerView);
        }
        int minScrollViewHeight = DimenUtil.dip2px(getActivity(), 163);
        int maxScrollViewHeight = DeviceUtil.getScreenHeight(getActivity()) - (int)ViewUtil.getSystemBarHeight(getActivity())
                - getResources().getDimensionPixelSize(R.dimen.ActionBarHeight)
                - minScrollViewHeight;
        LogUtil.d(TAG, "scrollView maxHeight = %d, contentHeight = %d, currentHeight: %d",
                maxScrollViewHeight, contentHeight, scrollView.getHeight());
        int height = contentHeight;
        // A container that still measures 0 also falls back to the maximum height.
        if (contentHeight <= 0 || contentHeight >= maxScrollViewHeight) {
            height = maxScrollViewHeight;
        }
        // Skipping an equal height stops the global-layout listener from resizing on every pass.
        if (height == scrollView.getHeight()) return;
        ViewUtil.updateViewHeight(scrollView, height);

    }

    /**
     * Opens the file list for the current task uid and passes the current read-only flag.
     */
    public void showFileListUI()
    {
        Intent intent = new Intent(context, TaskFileListActivity.class);
        intent.putExtra("extra_task_uid", taskUid);
        intent.putExtra("extra_read_only", readOnlyMode);
        startActivity(intent);
    }

    /**
     * Needs the loaded task, because the whole Task object is passed on. The member ids come from
     * the attention bar's current list.
     */
    public void showCalendarUI()
    {
        if (task == null) {
            LogUtil.i(TAG, "invalid task null, taskUid: %s", taskUid);
            return;
        }
        Intent calendarIntent = new Intent(context, TaskCalendarListActivity.class);
        calendarIntent.putExtra("extra_task", task);
        calendarIntent.putExtra("extra_member_ids",
                attentionBar.getAttenMemberIds());

        calendarIntent.putExtra("extra_read_only", readOnlyMode);
        startActivity(calendarIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed screen changes nothing.
        if (resultCode != Activity.RESULT_OK) return;
        // 7: attention member selection, 34: target manifest selection for copying
        if (requestCode == ExtraConstants.REQUEST_CHOOSE_ATTENTION_MEMBER) {
            ArrayList<Member> attenMembers = data.getParcelableArrayListExtra(
                    "extra_member_list");
            // Converts the returned members to ids and sends the full list; the reply arrives in
            // onAttenMemUpdateEvent.
            long[] attenUids = UserUtil.parseMemberIdsFromMembers(attenMembers);
            LogUtil.d(TAG, "attention member select result: %s",
                    StrUtil.longArrayToStr(attenUids));
            attenUpdateCallId = ServiceFactory.instance().getAttenService().updateAttenMembers(
                    taskUid, attenUids);
        }
        else if (requestCode == ExtraConstants.REQUEST_COPY_SUBTASK) {
            Manifest manifest = data.getParcelableExtra("extra_manifest");
            String[] taskIdArr = data.getStringArrayExtra(
                    "extra_task_id_array");
            boolean isAttenMember = data.getBooleanExtra("task_copy_include_member", false);
            boolean isRelevance = data.getBooleanExtra("task_copy_relevance", false);
            // Copies when the chosen manifest differs from the one shown, or when a target
            // manifest is chosen and at least one task id came back. For example, the same
            // manifest with two ids still copies through the second clause, while no manifest
            // never copies. The reply arrives in onTaskCopyOperate.
            if ((manifest != null && this.manifest != null && !manifest.uid.equals(this.manifest.uid))
                    || (manifest != null && taskIdArr.length >= 1)) {
                taskCopyCallId = ServiceFactory.instance().getTaskService()
                        .subtaskCopyToMf(taskIdArr, manifest.uid, isAttenMember, isRelevance);
            }
        }
    }

    @Override
    public void onTaskCopyOperate(int callId, ReturnData<CopyOperateReturnValue> result)
    {
        LogUtil.i(TAG, "callId = %d, errorCode: %d", callId, result.getCode());
        // Every registered listener receives copy results; only the reply to this fragment's own
        // request goes on.
        if (taskCopyCallId != callId) return;
        // Clears the pending id so the same reply is not handled twice.
        taskCopyCallId = 0;

        if (!result.isOK()) {
            LogUtil.e(TAG, "failed, callId = %d, errorCode: %d", callId, result.getCode());
            return;
        }
        // When the copy keeps a relevance link, the subtask whose uid is first in the result's
        // uidArr is flagged in the panel.
        if (result.getData().isRelevance) {
            subTaskPanel.updateSubtaskRelevance(result.getData().uidArr[0],
                    result.getData().isRelevance);
        }
        // The toast names the manifest the subtask was copied into, taken from newMfName.
        ToastUtil.showResultToast(context,
                context.getString(R.string.ts_task_single_copy_result,
                        result.getData().newMfName), false);
    }

    @Override
    public void onTaskInfo(int callId, ReturnData<Task> result)
    {
        LogUtil.i(TAG, "callId = %d, errorCode: %d", callId, result.getCode());
        // Matches only the getTaskInfo request made from a source-text click.
        if (getTaskInfoCallId != callId) return;
        if (!result.isOK()) {
            LogUtil.e(TAG, "failed, callId = %d, errorCode: %d", callId, result.getCode());
            return;
        }
        Task task = result.getData();
        // Opens the source task's content screen. FLAG_ACTIVITY_CLEAR_TOP finishes any activities
        // above an existing instance of that screen instead of stacking a new one.
        Intent intent = new Intent(context, TaskContentActivity.class);
        intent.putExtra("extra_task_uid", task.uid);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Loads task data: updates the title bar, recomputes the read-only state, reloads subtasks and
     * attention members, and shows the source. Call it only after onCreateView, since taskTitleBar
     * is used directly. The task must not be null, because its uid is read at once.
     */
    public void setTask(Task task)
    {
        this.task = task;
        this.taskUid = task.uid;
        this.taskTitleBar.updateDataShow(this.task);
        checkPermission();
        initSubTaskData();
        initAttentionData();

        updateTaskSource(task);
    }

    /**
     * The manifest's archive flag feeds the read-only check, so setTask and setManifest give the
     * same final state in either order.
     */
    public void setManifest(Manifest mf)
    {
        this.manifest = mf;
        this.subTaskPanel.setMf(mf);
        checkPermission();
    }

    private void checkPermission()
    {
        readOnlyMode = checkReadOnlyMode();
        updateViewState(task, readOnlyMode);
    }

    /**
     * Read-only only once both the task and the manifest are known and either one is archived; if
     * either is missing, the view stays editable.
     */
    private boolean checkReadOnlyMode()
    {
        if (manifest == null || task == null)
            return false;
        else
            return manifest.isArchived || task.isArchived;
    }

    /**
     * Stricter than read-only, because a completed task also blocks edits; member selection uses
     * this check.
     */
    private boolean isNoEditMode()
    {
        if (readOnlyMode)
            return true;
        else if (task != null)
            return task.isComplete;
        else
            return false;
    }

    private void updateTaskSource(Task task)
    {
        // Source type 0 hides the row. With a name, the row shows it and becomes clickable.
        // Without a name, a fixed label is shown instead, one string for type 5 and another for
        // every other type, and clicks are turned off.
        if (task.sourceType == 0) {
            taskSourceLayout.setVisibility(View.GONE);
        }
        else if (task.sourceName != null) {
            taskSourceLayout.setVisibility(View.VISIBLE);
            taskSourceText.setText(task.sourceName);
            // With the lunar setting on, an ending string is appended after the name.
            if (LangUtil.isLunarSetting()) {
                taskSourceText.append(getString(R.string.ts_chat_create_task_end));
            }
            // Clicks reach onClick, which opens the source.
            taskSourceText.setOnClickListener(this);
        }
        else {
            taskSourceLayout.setVisibility(View.VISIBLE);
            taskSourceText.setTextColor(getResources().getColor(R.color.ts_item_subtitle_color));
            if (task.sourceType == 5) {
                taskSourceText.setText(getString(R.string.ts_chat_create_task_tudou));
            }
            else {
                taskSourceText.setText(getString(R.string.ts_chat_create_task_mf));
            }
            taskSourceText.setClickable(false);
            LogUtil.w(TAG, "get task source name failed");
        }
    }

    @Override
    public void onAttenMemUpdateEvent(int callId, ReturnData data)
    {
        // Matches on the task uid carried in the result rather than the call id, so updates for
        // other tasks are skipped.
        if (!String.valueOf(data.getData()).equals(this.taskUid)) return;
        if (!data.isOK()) {
            LogUtil.w(TAG, "update attention members failed: %d", data.getCode());
            return;
        }

        // Reloads the bar from the service instead of applying the selection locally.
        attentionBar.loadData(this.taskUid);
    }

    private void updateViewState(Task task, boolean isReadOnly)
    {
        // Subtasks lock when the task is complete or read-only; the title bar locks only when
        // read-only.
        boolean subTaskReadOnly = (task != null && task.isComplete) || isReadOnly;
        subTaskPanel.setReadOnlyMode(subTaskReadOnly);
        taskTitleBar.updateViewState(isReadOnly);
    }

    private void resetSlideMenu()
    {
        subTaskPanel.closeMenu();
    }

    /**
     * Asks for confirmation, then archives the task by uid. The same listener handles both buttons
     * and acts only on the positive one.
     */
    public void startDelTask()
    {
        DialogInterface.OnClickListener onDialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    ServiceFactory.instance().getTaskService().archiveTask(taskUid);
                }
            }
        };
        DialogUtil.showAlertMessage("",
                getString(R.string.ts_task_detail_delete_task_hint),
                getString(R.string.ts_common_delete),
                getString(R.string.ts_common_cancel), R.color.red,
                R.color.base_text_color_greyish, context,
                onDialogClickListener, onDialogClickListener, true);
    }

    private void showAttenMemSelectView()
    {
        long[] attenMemIds = attentionBar.getAttenMemberIds();
        // In no-edit mode with nobody attending there is nothing to show, so no selector opens.
        // Otherwise the subtask list is queried first, and the selector opens from onSubTaskQuery.
        if (isNoEditMode() && NumberUtil.isEmpty(attenMemIds)) {
            LogUtil.i(TAG, "no atten memberIds can view in readonly mode");
            return;
        }
        queryCallId = ServiceFactory.instance().getSubtaskService().querySubTaskList(this.taskUid);
    }

    @Override
    public void onSubTaskQuery(int callId, ReturnData<List<SubTask>> result)
    {
        // Drops replies to other listeners' subtask queries.
        if (callId != queryCallId) return;
        LogUtil.i(TAG, "callId = %d, result = %s", callId, result);
        if (!result.isOK()) {
            LogUtil.e(TAG, "failed, callId = %d, errorCode: %d", callId, result.getCode());
            return;
        }
        if (task == null) {
            LogUtil.i(TAG, "invalid task null, taskUid: %s", taskUid);
            return;
        }
        List<SubTask> subTaskList = result.getData();
        List<Long> subTaskUserList = new ArrayList<>();
        // The default members are the subtask executors, plus the task's own executor when it is
        // set and already attending, with duplicates removed in first-seen order. Example:
        // executors [3, 5, 3] and task executor 7 in the attention list give [3, 5, 7].
        for (SubTask subTask : subTaskList) {
            subTaskUserList.add(subTask.executorId);
        }
        long[] attenMemIds = attentionBar.getAttenMemberIds();
        boolean noEditMode = isNoEditMode();
        if (task.executorId > 0 && NumberUtil.contains(attenMemIds, task.executorId)) {
            subTaskUserList.add(task.executorId);
        }
        subTaskUserList = removeDuplicateWithOrder(subTaskUserList);

        // Unboxes the list into the long[] that the intent extra expects.
        long[] defaultObjectIds = new long[subTaskUserList.size()];
        int i = 0;
        for (Long item : subTaskUserList) {
            defaultObjectIds[i] = item;
            i++;
        }

        // The selector starts from the current attention ids and is scoped to the task's manifest.
        // It is multi-select, allows organization selection and hides the no-assign option; its
        // result comes back to onActivityResult.
        Intent intent = new Intent(context, MFMemberSelectActivity.class);
        intent.putExtra("extra_member_ids", attenMemIds);
        intent.putExtra("extra_mf_id", task.mfId);
        intent.putExtra("extra_ui_title", getString(R.string.ts_mem_select_atten_title));
        intent.putExtra("extra_default_member_ids", defaultObjectIds);
        intent.putExtra("extra_multi_select", true);
        intent.putExtra("extra_show_no_assign", false);
        intent.putExtra("extra_read_only", noEditMode);
        intent.putExtra("extra_select_support_organization", true);
        startActivityForResult(intent, ExtraConstants.REQUEST_CHOOSE_ATTENTION_MEMBER);
    }

    /**
     * Keeps the first occurrence of each element in its original order, comparing with equals and
     * hashCode; an empty list gives an empty list. Example: [3, 5, 3, 7] becomes [3, 5, 7].
     */
    public static List removeDuplicateWithOrder(List list)
    {
        Set set = new HashSet<>();
        List newList = new ArrayList();
        for (Object element : list) {
            if (set.add(element))
                newList.add(element);
        }
        return newList;
    }

    /**
     * Releases the subtask panel and attention bar, stops event delivery and drops the context.
     * The view fields are null-checked because the view may never have been created.
     */
    @Override
    public void onDetach()
    {
        LogUtil.i(TAG, "onDetach");
        if (subTaskPanel != null) {
            subTaskPanel.clear();
        }
        if(attentionBar != null) {
            attentionBar.recycle();
        }
        unregisterEvent();
        this.context = null;
        super.onDetach();
    }

    @Override
    public void onDestroyView()
    {
        LogUtil.i(TAG, "onDestroyView");
        super.onDestroyView();
    }

    /**
     * Shows the attention count and the bar when members exist, and the hint instead of the bar
     * when there are none. On failure only the count is cleared, and visibility stays as it was.
     */
    @Override
    public void onAttentionDataLoadOver(ReturnData<List<Member>> result)
    {
        LogUtil.d(TAG, "atten data load over, result:%d", result.getCode());
        if (result.isOK()) {
            List<Member> memberList = result.getData();
            int n = memberList.size();
            if (n > 0) {
                tvAttenNum.setText(String.valueOf(n));
                tvAttenHint.setVisibility(View.GONE);
                attentionBar.setVisibility(View.VISIBLE);
            }
            else {
                tvAttenNum.setText("");
                tvAttenHint.setVisibility(View.VISIBLE);
                attentionBar.setVisibility(View.GONE);
            }
        }
        else {
            tvAttenNum.setText("");
        }
    }
}
