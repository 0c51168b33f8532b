/*
 * Shows one task, picked by the uid in the launching intent, as a screen with a chat fragment and
 * a detail fragment that share one container and are switched with show/hide. onCreate builds the
 * views and fragments and registers the activity with the task, sync, manifest and relevance
 * listeners. It then asks the task service for the task; replies arrive asynchronously through the
 * event callbacks. Each callback is filtered by a stored call id or by the task uid. A loaded task
 * triggers a manifest query, and the manifest and task together decide read-only mode, which gates
 * the star button and menu entries. Move and copy go through a manifest picker whose result
 * returns in onActivityResult; the outcome of a move arrives later as an update event.
 */
package com.sellelor.tasksdk.ui.task;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.ui.BaseSlideActivity;
import com.sellelor.base.util.DateUtil;
import com.sellelor.base.util.DialogUtil;
import com.sellelor.base.util.TimerUtil;
import com.sellelor.base.util.ToastUtil;
import com.sellelor.base.util.ViewUtil;
import com.sellelor.base.widget.PopupMenu;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.constants.Constants;
import com.sellelor.tasksdk.common.constants.ExtraConstants;
import com.sellelor.tasksdk.common.error.ErrHandler;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.CopyOperateReturnValue;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.entity.TaskRelevanceInfoEntity;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.core.event.ManifestEvent;
import com.sellelor.tasksdk.core.event.SyncEvent;
import com.sellelor.tasksdk.core.event.TaskEvent;
import com.sellelor.tasksdk.core.event.TaskRelevanceEvent;
import com.sellelor.tasksdk.ui.chat.TaskChatFragment;
import com.sellelor.tasksdk.ui.mf.MFSelectActivity;
import com.sellelor.tasksdk.ui.tasklist.TaskListActivity;
import com.sellelor.tasksdk.ui.view.RelevanceDialog;
import com.sellelor.tasksdk.ui.view.UserFirstUseDialog;
import com.sellelor.tasksdk.util.LangUtil;
import com.sellelor.tasksdk.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * define activity for task content, including task info(detail) and chat
 */
public class TaskContentActivity extends BaseSlideActivity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener, ManifestEvent.IManifestDeleteEvent,
        ManifestEvent.IManifestLoadEvent, SyncEvent.ISyncDownEvent, TaskEvent.ITaskArchiveEvent, TaskEvent.ITaskCopyOperateEvent, TaskEvent.ITaskInfoEvent,
        TaskEvent.ITaskMoveEvent, TaskEvent.ITaskUpdateEvent, TaskRelevanceEvent.ITaskRelevanceInfoEvent, OnTaskActionListener {

    private static final String TAG = "TaskContentActivity";
    private View backBtn; // 返回按钮
    private View openDetailBtn; // 展开详情按钮
    private TextView taskCompleteByIV; // 完成人、完成时间、完成
    private ImageView taskRelevanceIV; // 关联标记
    private ImageView starBtn; // 星标按钮
    private ImageView menuBtn; // 菜单按钮
    private TaskTitleBar taskTitleBar; // 任务标题

    /**
     * Each tag is the FragmentManager tag of one fragment and also the value held in curFragTag.
     */
    private static final String CHAT_TAB_NAME = "task_chat_tab"; // 任务聊天tab
    private static final String DETAIL_TAB_NAME = "task_detail_tab"; // 任务详情tab
    /**
     * Set only by showChatFragment and showDetailFragment and null before the first switch; it
     * decides where key presses, back presses and unhandled activity results go.
     */
    private String curFragTag; // 当前选择的tab
    private TaskChatFragment chatTab; // 任务聊天tab
    private TaskDetailFragment detailTab; // 任务详情tab

    /**
     * Holds -1 when the intent carries no manifest id; -1 turns off the moved check in onTaskInfo.
     */
    private long mfId; // 任务清单id
    /**
     * Comes from the intent, then is replaced by the loaded task's uid; update, archive and move
     * events are matched against it.
     */
    private String taskUid; // 任务id
    /**
     * Null until a successful onTaskInfo, so the event handlers check it before use.
     */
    private Task task; // 任务对象
    /**
     * Written by onManifestLoad and also by a move pick in onActivityResult; its name feeds the
     * move-success toast, and the pickers receive it as the current selection.
     */
    private Manifest manifest; // 任务清单对象，从服务端获取

    /**
     * Only the manifest reply carrying this id is accepted in onManifestLoad.
     */
    private int queryMfCallId; // 异步获取任务清单id
    private Context instance;
    /**
     * One slot shared by the moved and deleted alerts, so at most one of them is tracked and
     * dismissed in onDestroy.
     */
    private Dialog dialog;

    /**
     * Reassigned on every getTaskInfo request, so only the reply to the latest request is used.
     */
    private int taskInfoCallId; // 异步获取任务详情
    /**
     * Read from the intent and passed on to the detail fragment; isOnlyMe also goes to the title
     * bar.
     */
    private boolean isEditAttention = true; // Intent是否配置参数(key: task_attention_edit_config)
    private boolean isOnlyMe = false; // Intent是否配置参数(key: task_attention_only_me_config)
    /**
     * Stays false until a manifest loads, and is computed by updateReadOnlyMode.
     */
    private boolean isReadOnlyMode; // 任务仅供查看
    /**
     * Set from an intent flag; when true, the copy and move menu entries are left out.
     */
    private boolean isDisableMoveCopy = false; //不显示移动复制按钮

    /**
     * Cleared to 0 once its reply is handled, so a repeated reply with the same id is ignored.
     */
    private int taskCopyCallId; // 异步复制任务
    private int taskRelevanceInfoCallId; // 异步获取任务关联

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ts_task_content_ui);
        instance = this;
        // The flags are read before initData because it passes them to the detail fragment.
        isEditAttention = getIntent().getBooleanExtra("task_attention_edit_config", true);
        isOnlyMe = getIntent().getBooleanExtra("task_attention_only_me_config", false);
        isDisableMoveCopy = getIntent().getBooleanExtra("task_list_disable_move_opy", false);
        // Order matters: initData calls setArguments on the fragments built by initFragments, and
        // the listeners are registered before initData sends the first getTaskInfo, whose reply
        // comes back through onTaskInfo.
        initView();
        initFragments();
        initListener();
        registerEvent();
        initData(getIntent());
        LogUtil.i(TAG, "onCreate");
    }

    /**
     * find those view by id
     */
    private void initView() {
        backBtn = findViewById(R.id.common_back_btn);
        openDetailBtn = findViewById(R.id.ts_task_title_open_bar);
        taskCompleteByIV = (TextView) findViewById(R.id.ts_common_item_subtitle_tv);
        taskRelevanceIV = (ImageView) findViewById(R.id.ts_task_item_relevance_icon);
        starBtn = (ImageView) findViewById(R.id.ts_task_star_box);
        menuBtn = (ImageView) findViewById(R.id.ts_common_more_btn);
        taskTitleBar = (TaskTitleBar) findViewById(R.id.ts_task_title_area);
        // The title area in chat mode is limited to two lines.
        taskTitleBar.setMaxlines(2);
    }

    /**
     * initialize data structure or member variable
     */
    private void initData(Intent intent) {
        taskUid = intent.getStringExtra("extra_task_uid");
        // -1 marks an absent manifest id; see the check in onTaskInfo.
        mfId = intent.getLongExtra("extra_mf_id", -1);
        // A null or empty uid ends the activity before any request is made; the fragments are
        // already added but get no arguments.
        if (TextUtils.isEmpty(taskUid)) {
            LogUtil.e(TAG, "invalid param taskUid, activity is finished.");
            finish();
            return;
        }

        // mfId may still be -1 here; the fragments receive it as is.
        chatTab.setArguments(taskUid, mfId); // 先set参数到fragment
        detailTab.setArguments(taskUid, mfId, isEditAttention, isOnlyMe);

        // Keeps the returned call id so onTaskInfo can drop replies meant for other screens.
        taskInfoCallId = ServiceFactory.instance().getTaskService().getTaskInfo(taskUid); // 获取任务详情
        // The chat tab is shown first; this also sets curFragTag.
        showChatFragment();
    }

    /**
     * add some listeners for views
     */
    private void initListener() {
        backBtn.setOnClickListener(this);
        openDetailBtn.setOnClickListener(this);
        menuBtn.setOnClickListener(this);
        taskRelevanceIV.setOnClickListener(this);
        starBtn.setOnClickListener(this);
    }

    /**
     * Both fragments are added once, to the same container, in one transaction; after that they
     * are only shown or hidden, never replaced, so each keeps its state. The activity is their
     * action listener and receives onTaskDetailHide and onTaskCheckDelete.
     */
    private void initFragments() {
        chatTab = new TaskChatFragment();
        detailTab = new TaskDetailFragment();

        chatTab.setActionListener(this);
        detailTab.setActionListener(this);

        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.ts_task_content_container, chatTab, CHAT_TAB_NAME);
        transaction.add(R.id.ts_task_content_container, detailTab, DETAIL_TAB_NAME);
        transaction.commit();
    }

    private void clearFragments() {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.remove(chatTab);
        transaction.remove(detailTab);
        LogUtil.i(TAG, "clearFragments");
    }

    /**
     * The callbacks below filter by stored call id or by task uid before acting.
     */
    private void registerEvent() {
        ServiceFactory.instance().getTaskListener().registerEvent(this);
        ServiceFactory.instance().getSyncListener().registerEvent(this);
        ServiceFactory.instance().getMfListener().registerEvent(this);
        ServiceFactory.instance().getTaskRelevanceListener().registerEvent(this);
    }

    /**
     * Mirrors registerEvent and is called from onDestroy.
     */
    private void unregisterEvent() {
        ServiceFactory.instance().getTaskListener().unregisterEvent(this);
        ServiceFactory.instance().getSyncListener().unregisterEvent(this);
        ServiceFactory.instance().getMfListener().unregisterEvent(this);
        ServiceFactory.instance().getTaskRelevanceListener().unregisterEvent(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String newTaskUid = intent.getStringExtra("extra_task_uid"); // 新的任务uid
        // String.valueOf turns a null taskUid into "null", so the comparison cannot throw. The
        // same uid keeps the current screen; a different uid finishes this instance and starts the
        // activity again with the new intent, for example a task picked in the relevance dialog.
        if (String.valueOf(taskUid).equals(newTaskUid)) {
            return;
        }
        LogUtil.i(TAG, "onNewIntent->old taskUid: %s, new TaskUid: %s", taskUid, newTaskUid);
        finish();
        startActivity(intent);
        return;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d(TAG, "onActivityResult->requestCode = %d, resultCode = %d", requestCode, resultCode);
        // A non-OK result returns before any branch, so a cancelled pick never reaches the
        // fragments either.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == ExtraConstants.REQUEST_CHOOSE_EXECUTOR) { // 更换执行人
            // A null member means unassigned and is sent as executor id 0.
            Member result = data.getParcelableExtra("extra_member"); // 为null时是 未指定
            if (result == null) {
                ServiceFactory.instance().getTaskService().updateExecutor(taskUid, 0L);
            } else {
                ServiceFactory.instance().getTaskService().updateExecutor(taskUid, result.userId);
            }
            return;
        }

        if (requestCode == ExtraConstants.REQUEST_CHOOSE_MF) { // 移动任务到某个清单
            // The pick is kept in the field, because the move-success toast in onTaskUpdate reads
            // manifest.mfName. The move is sent only when the picked uid differs from the task's
            // current manifest.
            manifest = data.getParcelableExtra("extra_manifest");
            if (manifest != null && !manifest.uid.equals(task.mfId)) {
                ServiceFactory.instance().getTaskService().moveToMf(taskUid, manifest.uid);
            }
            return;
        }

        if (requestCode == ExtraConstants.REQUEST_COPY_TASK) { // 复制任务到某个清单
            // A local variable shadows the field, so copying leaves the current manifest
            // unchanged. The reply comes to onTaskCopyOperate, matched on taskCopyCallId.
            Manifest manifest = data.getParcelableExtra("extra_manifest");
            boolean isIncludeMember = data.getBooleanExtra("task_copy_include_member", false);
            boolean hasRelevance = data.getBooleanExtra("task_copy_relevance", false); // 保留关联关系
            String[] uids = new String[]{taskUid}; //单个复制
            taskCopyCallId = ServiceFactory.instance().getTaskService().batchCopyToMf(uids, manifest.uid, isIncludeMember, hasRelevance);
            return;
        }

        // 交给当前显示的Fragment处理
        Fragment fragment = getFragmentManager().findFragmentByTag(curFragTag);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        } else {
            LogUtil.w(TAG, "not found fragment for curFragTag: %d", curFragTag);
        }
    }

    /**
     * 当前显示的是否为任务聊天Fragment
     */
    private boolean isShowChatTab() {
        // equalsIgnoreCase returns false for a null curFragTag, so before the first switch neither
        // tab counts as shown.
        return CHAT_TAB_NAME.equalsIgnoreCase(curFragTag);
    }

    /**
     * 当前显示的是否为任务详情Fragment
     */
    private boolean isShowDetailTab() {
        return DETAIL_TAB_NAME.equalsIgnoreCase(curFragTag);
    }

    @Override
    public void onClick(View v) {
        // A click that ViewUtil.isFastClick(1000) flags is dropped before dispatch.
        if (ViewUtil.isFastClick(1000)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.common_back_btn) {
            onBackPressed();
        } else if (id == R.id.ts_task_title_open_bar) { // 展开任务细节
            showDetailFragment();
        } else if (id == R.id.ts_task_item_relevance_icon) { // 任务关联标识
            onRelevanceClick();
        } else if (id == R.id.ts_task_star_box) { // 星标
            onStarBoxClick();
        } else if (id == R.id.ts_common_more_btn) { // 更多菜单
            showPopupMenu();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the chat tab is shown it gets the key first; if it consumes the key, the activity
        // does not handle it.
        if (isShowChatTab() && chatTab.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSyncDown(int callId, ReturnData<Integer> result) {
        LogUtil.d(TAG, "callId = %d, result = %s", callId, result);

        //数据同步失败，直接返回
        if (!result.isOK()) {
            LogUtil.e(TAG, "failed, callId = %d, errorCode: %d", callId, result.getCode());
            return;
        }

        taskInfoCallId = ServiceFactory.instance().getTaskService().getTaskInfo(taskUid); // 本地数据与服务端同步完成时再重新拉取数据
    }

    /**
     * 展示消息列表界面
     */
    private void showChatFragment() {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Enter animation 0 and only an exit animation, so the detail view animates out while chat
        // appears at once.
        transaction.setCustomAnimations(0, R.animator.ts_task_detail_top_exit); // enter, exit
        transaction.show(chatTab);
        transaction.hide(detailTab);
        // commitAllowingStateLoss lets the switch proceed after state has been saved, where a
        // plain commit would throw.
        transaction.commitAllowingStateLoss();
        // The chat view resizes for the keyboard; the detail view uses pan mode instead.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The title bar and open button come back 100 ms later, after the exit animation has
        // started.
        TimerUtil.executeOnUI(new Runnable() {
            @Override
            public void run() {
                openDetailBtn.setVisibility(View.VISIBLE);
                taskTitleBar.setVisibility(View.VISIBLE);
            }
        }, 100); // 动画效果和标题bar显示效果要保留一点时间差

        curFragTag = CHAT_TAB_NAME;
        LogUtil.i(TAG, "switch to chat fragment : %s, tag: %s", curFragTag, chatTab.getTag());
    }

    /**
     * 展示任务详情界面
     */
    private void showDetailFragment() {

        //首次使用提示子任务功能
        if (!isReadOnlyMode && task != null && !task.isComplete
                && !CacheManager.instance().getUserPref().getBoolean("u_key_already_guide_subtask")) {

            // The sub-task guide appears only for an editable, loaded, unfinished task while the
            // preference flag is unset. The flag is set right after showing it, so the guide is
            // shown once; both button listeners do nothing.
            UserFirstUseDialog dialog = new UserFirstUseDialog(TaskContentActivity.this,
                    LangUtil.isLunarSetting()? R.mipmap.ts_firstuse_subtask : R.mipmap.ts_firstuse_subtask_en,
                    getString(R.string.ts_task_firstuse_subtask_title),
                    getString(R.string.ts_task_firstuse_subtask_msg),
                    getString(R.string.ts_common_got_it),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });

            dialog.show();
            CacheManager.instance().getUserPref().setBoolean("u_key_already_guide_subtask", true);
        }

        // The keyboard is hidden before the detail view takes over.
        ViewUtil.hideSoftInputPanel(instance, taskTitleBar);

        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Only detailTab is shown here; chatTab is not hidden by this transaction, and
        // isShowChatTab turns false once curFragTag changes.
        transaction.setCustomAnimations(R.animator.ts_task_detail_top_enter, R.animator.ts_task_detail_top_exit);
        transaction.show(detailTab);
        transaction.commit();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // The chat-mode title and open button are hidden; showChatFragment restores them.
        openDetailBtn.setVisibility(View.GONE);
        taskTitleBar.setVisibility(View.GONE);
        TimerUtil.executeOnUI(new Runnable() {
            @Override
            public void run() {
                // Runs 200 ms after the transaction, once the detail view is on screen.
                detailTab.updateScrollViewHeight(); // 延时200毫秒后更新滚动区高度
            }
        }, 200);

        curFragTag = DETAIL_TAB_NAME;
    }

    /**
     * 任务关联点击响应
     */
    private void onRelevanceClick() {
        // The reply is handled in onTaskRelevanceInfo. The icon is clickable only when visible,
        // which showTaskData allows only for a relevant task.
        taskRelevanceInfoCallId = ServiceFactory.instance().getTaskRelevanceService().getTaskRelevanceInfo(task.uid);
    }

    private void onStarBoxClick() {
        if (task == null) {
            return;
        }
        // Sends the toggled value; the icon changes only when onTaskUpdate receives the
        // DATA_ACTION_UP_STAR result.
        ServiceFactory.instance().getTaskService().updateStar(taskUid, !task.isStar);
    }

    /**
     * Needs a loaded task, since task.isStar is read directly.
     */
    private void updateStarBoxShow() {
        if (task.isStar) {
            starBtn.setImageResource(R.drawable.ts_task_star_checked_btn);
        } else {
            starBtn.setImageResource(R.drawable.ts_task_star_unchecked_btn);
        }
    }

    /**
     * 显示Popup菜单
     */
    private void showPopupMenu() {
        // File and calendar are always listed; copy and move need an editable task without the
        // disable flag, and delete needs an editable task. A read-only task gets 2 items, an
        // editable one with the flag gets 3, and otherwise 5.
        List<PopupMenu.PopupMenuItem> itemList = new ArrayList<PopupMenu.PopupMenuItem>();
        itemList.add(new PopupMenu.PopupMenuItem(R.mipmap.ts_task_menu_file_icon, R.string.ts_task_detail_menu_file_title, 0));
        itemList.add(new PopupMenu.PopupMenuItem(R.mipmap.ts_task_menu_calendar_icon, R.string.ts_task_detail_menu_calendar_title, 0));
        if (!isReadOnlyMode) { // 任务仅供查看
            if(!isDisableMoveCopy) {
                itemList.add(new PopupMenu.PopupMenuItem(R.mipmap.ts_task_menu_copy_icon, R.string.ts_task_detail_menu_copy_title, 0));
                itemList.add(new PopupMenu.PopupMenuItem(R.mipmap.ts_task_menu_move_icon, R.string.ts_task_detail_menu_move_title, 0));
            }
            itemList.add(new PopupMenu.PopupMenuItem(R.mipmap.ts_task_menu_del_icon, R.string.ts_task_detail_menu_del_title, 0));
        }

        PopupMenu popupMenu = new PopupMenu(TaskContentActivity.this, itemList, this);
        popupMenu.show(menuBtn);
    }

    @Override
    public void onMenuItemClick(View view, int position, PopupMenu.PopupMenuItem item) {
        // Dispatch goes by title resource rather than position, because positions shift when
        // entries are left out.
        LogUtil.i(TAG, "menuItemClick->item; %s", item);
        if (item.titleResId == R.string.ts_task_detail_menu_file_title) { // 任务附件
            detailTab.showFileListUI();
        } else if (item.titleResId == R.string.ts_task_detail_menu_calendar_title) {
            detailTab.showCalendarUI();
        } else if (item.titleResId == R.string.ts_task_detail_menu_move_title) {
            startSelectManifest();
        } else if (item.titleResId == R.string.ts_task_detail_menu_del_title) {
            detailTab.startDelTask();
        } else if (item.titleResId == R.string.ts_task_detail_menu_copy_title) {
            startCopySelectManifest();
        }
    }

    public void startSelectManifest() {
        Intent intent = new Intent(TaskContentActivity.this, MFSelectActivity.class);
        // Action 0 is used for a move here and 1 in startCopySelectManifest.
        intent.putExtra("extra_action", 0);
        intent.putExtra("extra_select_support_create", true);
        intent.putExtra("extra_manifest", manifest);
        intent.putExtra("extra_task_id_array", new String[]{taskUid});
        intent.putExtra("extra_ui_title", getString(R.string.ts_task_move_selectmf_title));
        startActivityForResult(intent, ExtraConstants.REQUEST_CHOOSE_MF);
    }

    public void startCopySelectManifest() {
        // Exactly one counter becomes 1, and relevance wins over completion: a related and
        // completed task gives relateTaskNum 1 and finishTaskNum 0.
        int normalTaskNum = 0;
        int relateTaskNum = 0;
        int finishTaskNum = 0;
        // 初始化各类型任务数量
        if (task.isRelevance) {
            relateTaskNum = 1;
        } else if (task.isComplete) {
            finishTaskNum = 1;
        } else {
            normalTaskNum = 1;
        }


        Intent selectIntent = new Intent(TaskContentActivity.this, MFSelectActivity.class);
        selectIntent.putExtra("extra_action", 1);
        selectIntent.putExtra("extra_select_support_create", true);
        selectIntent.putExtra("extra_manifest", manifest);
        selectIntent.putExtra("extra_task_id_array", new String[]{taskUid});
        selectIntent.putExtra("task_copy_data_type", Constants.DATA_TYPE_TASK);
        selectIntent.putExtra("task_normal_num", normalTaskNum);
        selectIntent.putExtra("task_relevance_num", relateTaskNum);
        selectIntent.putExtra("task_complete_num", finishTaskNum);
        startActivityForResult(selectIntent, ExtraConstants.REQUEST_COPY_TASK);
    }

    /**
     * 展示显示任务
     */
    private void showTaskData() {
        // Needs a loaded task. Called again after each name, executor or deadline update, so it
        // redraws the relevance icon, star, both fragments and the title bar.
        if (task.isRelevance) {
            taskRelevanceIV.setVisibility(View.VISIBLE);
            taskRelevanceIV.setImageResource(R.mipmap.ts_task_title_relevance_enable);
        } else {
            taskRelevanceIV.setVisibility(View.GONE);
        }

        updateStarBoxShow();

        chatTab.setTask(task);
        detailTab.setTask(task);
        taskTitleBar.updateDataShow(task);
        taskTitleBar.setOnlyMe(isOnlyMe);
        // For a completed task the line is built as the completer text, a space, the month-day of
        // completeTime, a space, and the done word.
        if (task.isComplete) { // 显示 完成人 完成时间 完成，针对完成的任务
            taskCompleteByIV.setVisibility(View.VISIBLE);
            UserUtil.setMemberNameWithText(taskCompleteByIV, task.completeUserId, R.string.ts_common_task_complete_by); //已由***完成
            taskCompleteByIV.append(" "); // 空格分割
            taskCompleteByIV.append(DateUtil.formatMonthDay(instance, task.completeTime)); //完成时间
            taskCompleteByIV.append(" ");
            taskCompleteByIV.append(getString(R.string.ts_common_done)); //完成
        } else {
            taskCompleteByIV.setVisibility(View.GONE);
        }

        updateViewState();
    }

    /**
     * The star is disabled when the task is read-only or complete; the title bar gets only the
     * read-only flag.
     */
    private void updateViewState() {
        boolean enable;
        if (isReadOnlyMode || task.isComplete) { // 已完成或者任务归档，都是仅供查看
            enable = false;
        } else {
            enable = true;
        }
        starBtn.setEnabled(enable);

        taskTitleBar.updateViewState(isReadOnlyMode);
    }

    @Override
    public void onTaskInfo(int callId, ReturnData<Task> result) {
        if (callId != taskInfoCallId) {
            return;
        }

        LogUtil.d(TAG, "callId = %d, result = %s", callId, result);
        if (ErrHandler.isDataDeleted(result.getCode())) {
            showTaskDeletedDialog();
            return;
        }

        //查询失败，提示超时
        if (!result.isOK()) {
            LogUtil.e(TAG, "failed, callId = %d, errorCode: %d", callId, result.getCode());
            ErrHandler.toastTimeout(instance);
            return;
        }

        task = result.getData();
        if (task == null) {
            LogUtil.e(TAG, "invalid query result taskinfo null: %s", result);
            return;
        }

        if(task.isArchived) {
            showTaskDeletedDialog();
            return;
        }

        // The loaded uid replaces the one from the intent for later event matching.
        taskUid = task.uid;

        // This check runs only when a manifest id was passed and the task reports a non-zero
        // internal one. Opened with 5 while the task reports 7, the moved dialog appears and
        // nothing is shown; with -1 passed or 0 reported the check is skipped.
        if (mfId != -1 && task.getInternalMfId() != 0 && task.getInternalMfId() != mfId) {
            showTaskMovedDialog();
            return;
        }

        showTaskData();
        // The manifest reply in onManifestLoad decides read-only mode and reaches both fragments.
        queryMfCallId = ServiceFactory.instance().getManifestService().queryManifest(task.mfId);
    }

    @Override
    public void onTaskUpdate(int callId, ReturnData<UpdateReturnValue> result) {
        LogUtil.i(TAG, "callId = %d, result = %s", callId, result);

        UpdateReturnValue returnValue = result.getData();
        if (returnValue == null || !taskUid.equals(returnValue.uid)) { // 不是当前界面的数据
            return;
        }

        if (task == null) {
            LogUtil.w(TAG, "invalid task not loaded, taskUid: %s", taskUid);
            return;
        }

        switch (returnValue.action) {
            case Constants.DATA_ACTION_UP_NAME: // 任务名称
                task.taskName = (String) returnValue.value;
                showTaskData();
                break;
            case Constants.DATA_ACTION_UP_EXECUTOR: // 执行人
                task.executorId = (Long) returnValue.value;
                showTaskData();
                break;
            case Constants.DATA_ACTION_UP_STAR: // 星标
                task.isStar = (Boolean) returnValue.value;
                // A star change redraws only the star icon, not the whole task.
                updateStarBoxShow();
                break;
            case Constants.DATA_ACTION_UP_DEADLINE: // 截止时间
                task.deadline = (Long) returnValue.value;
                showTaskData();
                break;
            case Constants.DATA_ACTION_UP_PARENT: // 所在清单
                task.mfId = (String) returnValue.value;
                // A parent change updates mfId and toasts the move with the current manifest name,
                // usually the one picked in onActivityResult.
                ToastUtil.showResultToast(this, getString(R.string.ts_task_move_success_msg, manifest.mfName), false);
                break;
        }
    }

    @Override
    public void onTaskArchive(int callId, ReturnData<String> result) {
        LogUtil.i(TAG, "callId = %d, result = %s", callId, result);
        // The activity finishes only when the archived uid equals this task's uid.
        if (!result.isOK() || !taskUid.equals(result.getData())) {
            LogUtil.e(TAG, "failed, callId = %d, errorCode: %d", callId, result.getCode());
            return;
        }

        finish();
    }

    @Override
    public void onManifestLoad(int callId, ReturnData<Manifest> result) {
        LogUtil.i(TAG, "callId = %d, result = %s", callId, result);
        if (callId != queryMfCallId) {
            return;
        }

        if (!result.isOK()) {
            LogUtil.e(TAG, "failed, callId = %d, errorCode: %d", callId, result.getCode());
            return;
        }

        // The data may be null; the fragments still receive it, and updateReadOnlyMode then keeps
        // its previous value.
        manifest = result.getData();
        if (manifest != null && task != null) { // 返回可能为null
            // Keeps the task's manifest id in step with the loaded manifest's uid.
            task.mfId = manifest.uid;
        }

        // Read-only mode is recomputed before updateViewState uses it.
        updateReadOnlyMode();
        updateViewState();

        chatTab.setManifest(manifest);
        detailTab.setManifest(manifest);

    }

    @Override
    public void onManifestDelete(int callId, ReturnData<String> result) {
        LogUtil.i(TAG, "callId = %d, result = %s", callId, result);

        if (!result.isOK()) {
            LogUtil.e(TAG, "failed, callId = %d, errorCode: %d", callId, result.getCode());
            return;
        }

        // The screen closes when the manifest holding the task is deleted.
        if (task != null && result.getData().equals(task.mfId)) { // 任务所在的清单被删
            finish();
        }
    }

    @Override
    public void onTaskDetailHide() {
        // The detail fragment asks to be hidden, which returns to chat and sets curFragTag back.
        LogUtil.d(TAG, "onDetailHide");
        showChatFragment();
    }

    @Override
    public void onTaskCheckDelete() {
        // The detail fragment reports a deletion, which shows the same dialog as a deleted-data
        // reply.
        showTaskDeletedDialog();
    }

    @Override
    public void onTaskMoveDelete(int callId, ReturnData<Task> result) {
        if (!result.isOK()) {
            return;
        }

        Task newTask = result.getData();
        // Only moves of this task whose manifest changed count; String.valueOf keeps a null uid or
        // mfId from throwing. If task.mfId is "a" and the new one is "b", the dialog names the
        // target; a null target gives the generic moved dialog.
        if (!String.valueOf(newTask.uid).equals(taskUid)) {
            return;
        }

        if (task == null || String.valueOf(newTask.mfId).equals(task.mfId)) {
            return;
        }
        LogUtil.i(TAG, "receive task move delete notify, oldTask: %s, newTask: %s", task, newTask);
        if (newTask.mfId != null) {
            showTaskMovedDialog(newTask.mfName);
        } else {
            showTaskMovedDialog();
        }
    }

    @Override
    public void onTaskRelevanceInfo(int callId, ReturnData<TaskRelevanceInfoEntity> result) {
        if (taskRelevanceInfoCallId != callId) {
            return;
        }

        if (!result.isOK()) {
            return;
        }

        // Picking a related task opens this activity for its uid (onNewIntent applies if this
        // instance receives it); picking a manifest opens its task list.
        new RelevanceDialog(instance, result.getData(), new RelevanceDialog.OnRelevanceClickListener() {
            @Override
            public void onRelevanceClick(View v, String taskUid) {
                Intent intent = new Intent(TaskContentActivity.this, TaskContentActivity.class);
                intent.putExtra("extra_task_uid", taskUid);
                startActivity(intent);
            }

            @Override
            public void onMfClick(View v, Manifest manifest) {
                Intent intent = new Intent(TaskContentActivity.this, TaskListActivity.class);
                intent.putExtra("extra_manifest", manifest);
                startActivity(intent);
            }
        }).show();
    }

    @Override
    public void onTaskUndoArchive(int callId, ReturnData<Task> result) {

    }

    @Override
    public void onTaskUndoComplete(int callId, ReturnData<Task> result) {

    }

    @Override
    public void onTaskCopyOperate(int callid, ReturnData<CopyOperateReturnValue> result) {
        // The log runs before the call id filter, so copies from other screens are logged too.
        LogUtil.i(TAG, "callId = %d, errorCode: %d", callid, result.getCode());

        if (taskCopyCallId != callid) {
            return;
        }
        // Cleared before the result check, so a failed copy also stops matching.
        taskCopyCallId = 0;
        if (result.isOK()) {
            // A copy that kept relevance and returned uids marks this task as relevant and redraws
            // it, so the relevance icon appears.
            if (result.getData().isRelevance && result.getData().uidArr != null) {
                if(task != null) {
                    task.isRelevance = true;
                }
                showTaskData();
            }
            ToastUtil.showResultToast(instance, instance.getString(R.string.ts_task_single_copy_result, result.getData().newMfName), false);
        } else {
            LogUtil.e(TAG, "failed, callId = %d, errorCode: %d", callid, result.getCode());
        }
    }

    /**
     * 弹出任务被移动窗口
     */
    private void showTaskMovedDialog() {
        // The moved alert replaces any dialog on screen, while showTaskDeletedDialog leaves an
        // existing one alone. Confirming calls onBackPressed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = DialogUtil.showAlertMessage(null, getString(R.string.ts_task_detail_task_moved_hint), getString(R.string.ts_common_got_it), null,
                R.color.ts_color_accent, 0, TaskContentActivity.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                }, null, false);
    }

    /**
     * Same as the generic moved alert, but the message names the target manifest.
     */
    private void showTaskMovedDialog(String toManifestName) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = DialogUtil.showAlertMessage(null, getString(R.string.ts_task_move_success_msg, toManifestName), getString(R.string.ts_common_got_it), null,
                R.color.ts_color_accent, 0, TaskContentActivity.this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                }, null, false);
    }

    /**
     * 弹出任务被删除窗口
     */
    private void showTaskDeletedDialog() {
        // If a dialog is already showing, the deleted alert is not added on top, so repeated
        // deleted signals show one alert.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = DialogUtil.showAlertMessage(null, instance.getString(R.string.ts_task_detail_task_deleted_hint), instance.getString(R.string.ts_common_got_it), null,
                R.color.ts_color_accent, 0, instance, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                }, null, false);
    }

    /**
     * No manifest leaves the mode unchanged; an archived manifest or archived task sets it;
     * otherwise it is cleared. A live manifest with no loaded task also leaves it unchanged.
     */
    private void updateReadOnlyMode() {
        if (manifest == null) {
            return;
        }

        //清单已归档，为仅供查看模式
        if (manifest.isArchived) {
            isReadOnlyMode = true;
            return;
        }

        if (task == null) {
            return;
        }

        //已归档的任务，为仅供查看模式
        if (task.isArchived) {
            isReadOnlyMode = true;
            return;
        }

        isReadOnlyMode = false;
    }

    @Override
    public void onBackPressed() {
        // The chat tab gets the back press first, then super.onBackPressed always runs; the alert
        // buttons also route here.
        if (isShowChatTab()) { // 消息列表界面返回
            chatTab.onBackPressed();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        // Unregistering stops the service listeners from calling back into this finished activity.
        unregisterEvent();
        if (taskTitleBar != null) {
            taskTitleBar.onDestroy();
        }
        // The shared dialog is dismissed so its window does not outlive the activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean isEnableSlideRightAnimation() {
        return false;
    }
}
