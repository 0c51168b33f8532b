/*
 * Lets a user type a subtask description and pick an executor and a deadline, then either creates
 * a new subtask or sends one update per changed field to the subtask service, closing the host
 * activity when a matching result event reports success. initData reads the Intent to choose
 * create or edit mode, and setActivity must come first because the activity is used to show the
 * keyboard, read resources and format dates. The member picker and the date picker share the area
 * under the input; at most one is shown, with its height matched to the last reported keyboard
 * height, and processKeyboardShown hides both. Call ids from the service are kept in fields so the
 * asynchronous callbacks can tell their own results apart. Events are registered at construction
 * and unregistered only in onDestroy.
 */
package com.sellelor.tasksdk.ui.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.DateUtil;
import com.sellelor.base.util.DialogUtil;
import com.sellelor.base.util.DimenUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.base.util.ViewUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.constants.ExtraConstants;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.SubTask;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.core.event.SubTaskEvent;
import com.sellelor.tasksdk.ui.view.DateSelectView;
import com.sellelor.tasksdk.ui.view.MemberSelectView;
import com.sellelor.tasksdk.ui.view.TagListView;
import com.sellelor.tasksdk.ui.view.TaskDeadlineBtn;
import com.sellelor.tasksdk.util.AvatarUtil;

/**
 * Acts as its own listener for clicks, editor actions, picker selections and the three subtask
 * service events, so all of these paths share the mode flags and call-id fields below.
 */
public class SubTaskCreateView extends LinearLayout implements View.OnClickListener,
        View.OnKeyListener, TextView.OnEditorActionListener, SubTaskEvent.ISubTaskCreateEvent,
        SubTaskEvent.ISubTaskUpdateEvent, SubTaskEvent.ISubTaskUpdateProEvent,
        DateSelectView.OnDateSelectListener, MemberSelectView.OnItemSelectListener {
    private static final String TAG = SubTaskCreateView.class.getSimpleName();
    /**
     * Host activity; most paths dereference it without a null check (finish, getString,
     * getResources), so it must be set before initData or any user interaction.
     */
    private Activity instance;
    private Manifest manifest;
    //是否@输入
    private boolean isAtInput;
    //是否通过输入法的下一步动作提交
    private boolean actionNext;
    //编辑or创建
    private boolean isEdit;
    /**
     * Zero until setKeyboardHeight is called; while zero the pickers keep their layout height
     * instead of matching the keyboard.
     */
    private int keyboardHeight;
    private TagListView tagSelectBar;
    private View bottomContainer;
    private View actionBar;
    private EditText nameEdit;
    private ImageView executorBtn;
    private TaskDeadlineBtn deadlineBtn;
    private TextView deadlineTv;
    private Button completeBtn;
    /**
     * Built once on first use, so mfUid and the organization flag are fixed from the manifest and
     * isOnlyMe at that moment; only the default member and background are refreshed on each call.
     */
    private MemberSelectView.MemberSelectConfig memConfig;
    private MemberSelectView memSelectView;
    private DateSelectView dateSelectView;

    private String taskUid;
    /**
     * In create mode a fresh SubTask that is filled at submit time; in edit mode the instance from
     * the Intent. In both modes executorId is changed in place by processExecutorChanage.
     */
    private SubTask subTask;
    private Member executor;
    /**
     * When true the member picker is configured without organization support.
     */
    private boolean isOnlyMe = false;

    /**
     * -1 means no create request is pending; any other value blocks a second create until a
     * failure for that id resets it.
     */
    private int createCallId = -1;
    /**
     * Snapshot of the edited subtask's name from the Intent; attemptUpdateOneSubmit compares
     * against it, together with the two snapshots below, to decide which field updates to send.
     */
    private String oldSubTaskName;

    /**
     * Call ids of the per-field updates; onSubTaskUpdatePro ignores any result whose id matches
     * none of them.
     */
    private int updateNameCallId = -1;
    private long oldSubTaskExecutor;

    private int updateExecutorCallId = -1;
    private long oldSubTaskDeadline;

    private int updateDeadlineCallId = -1;

    public SubTaskCreateView(Context context) {
        super(context);
        init(null, 0);
    }

    public SubTaskCreateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public SubTaskCreateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Inflates with attachToRoot true so the children are inside this view before initView looks
     * them up, then wires listeners and registers for service events, which stay active until
     * onDestroy.
     */
    private void init(AttributeSet attrs, int defStyle) {
        LayoutInflater.from(getContext()).inflate(R.layout.ts_subtask_create_view,this,true);

        initView();
        initListener();
        registerEvent();
    }

    private void initView() {
        actionBar = findViewById(R.id.ts_task_create_action_bar);
        tagSelectBar = (TagListView) findViewById(R.id.ts_task_taglist_bar);
        tagSelectBar.setBackBtnVisible(true);
        tagSelectBar.setVisibility(View.GONE);

        nameEdit = (EditText) findViewById(R.id.ts_common_input_et);
        executorBtn = (ImageView) actionBar.findViewById(R.id.ts_task_action_executor_btn);
        deadlineBtn = (TaskDeadlineBtn) actionBar.findViewById(R.id.ts_task_action_deadline_btn);
        deadlineTv = (TextView) actionBar.findViewById(R.id.ts_task_action_deadline_tv);
        completeBtn = (Button) findViewById(R.id.ts_common_complete_btn);

        bottomContainer = findViewById(R.id.ts_common_container);
        memSelectView = (MemberSelectView) findViewById(R.id.ts_task_member_select_view);
        dateSelectView = (DateSelectView) findViewById(R.id.ts_task_date_select_view);
        // Both pickers start hidden; the show methods below always hide the other one, so at most
        // one is visible.
        memSelectView.setVisibility(View.GONE);
        dateSelectView.setVisibility(View.GONE);
    }

    private void initListener() {
        completeBtn.setOnClickListener(this);
        executorBtn.setOnClickListener(this);
        nameEdit.setOnEditorActionListener(this);
        deadlineBtn.setOnClickListener(this);
        deadlineTv.setOnClickListener(this);
        memSelectView.setSelectListener(this);
        dateSelectView.setSelectListener(this);

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Takes only the inserted characters; on a pure deletion count is 0, the string is
                // empty and nothing happens. Typing a single "@" opens the member picker and marks
                // the input as an @ mention, while a paste such as "a@" does not match because the
                // whole inserted string is compared.
                String charStr = s.subSequence(start, start + count).toString();
                if (TxtUtil.isEmpty(charStr)) {
                    return;
                }
                if (charStr.equalsIgnoreCase("@")) {
                    isAtInput = true;
                    showMemberSelectView();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The complete button and the NEXT action are enabled only for non-empty text;
                // onEditorAction submits only on NEXT, so an empty field cannot be submitted from
                // the keyboard either.
                boolean enable = !TextUtils.isEmpty(s.toString());
                completeBtn.setEnabled(enable);
                if (enable) {
                    nameEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                } else {
                    nameEdit.setImeOptions(EditorInfo.IME_ACTION_NONE);
                }
                // 检查长度决定是否提示输入太长
                if (TxtUtil.getChineseLength(s.toString()) > 100) {
                    // Text over 100 units as counted by TxtUtil shows a popup and is cut back to
                    // 100; the setText call fires this watcher again with the shortened text.
                    DialogUtil
                            .showRectanglePopupMsg(instance, nameEdit,
                                    instance.getString(R.string.ts_subtask_desc_too_long_error, 100), 5);
                    String str = TxtUtil.subStringChinese(s.toString(), 100);
                    nameEdit.setText(str);
                }
            }
        });

        // 根据触摸位置决定是否隐藏成员与日期选择视图
        nameEdit.setOnTouchListener(new OnTouchListener() {
            // Always returns false so the EditText still handles the touch itself (focus, cursor).
            // On ACTION_DOWN the pickers are hidden when the touch is within 145dp of the field's
            // top; for example, at density 3 the limit is 435px, so with top 0 a touch at y=100
            // hides them. While the tag bar is visible the second check is skipped. Otherwise a
            // touch outside the deadline, executor and complete buttons also hides them.
            public boolean onTouch(View v, MotionEvent event) {
                LogUtil.d(TAG, "name.top: %d, y: %f, action: %d", nameEdit.getTop(), event.getY(), event.getAction());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (Math.abs(nameEdit.getTop() - event.getY()) < DimenUtil.dip2px(instance, 145)) {
                            processKeyboardShown();
                            isAtInput = false;
                        }
                        if (tagSelectBar.getVisibility() == View.VISIBLE) {
                            return false;
                        }
                        if (!ViewUtil.isEventInTargetView(deadlineBtn, event) &&
                                !ViewUtil.isEventInTargetView(executorBtn, event) &&
                                !ViewUtil.isEventInTargetView(completeBtn, event)) {
                            processKeyboardShown();
                            isAtInput = false;
                        }
                        break;
                }

                return false;
            }
        });

    }

    public EditText getEditTextView() {
        return nameEdit;
    }

    /**
     * Must be called before initData, onStart and the first user interaction; see the field it
     * sets.
     */
    public void setActivity(Activity instance) {
        this.instance = instance;
    }

    private void registerEvent() {
        ServiceFactory.instance().getSubtaskListener().registerEvent(this);
    }

    private void unregisterEvent() {
        ServiceFactory.instance().getSubtaskListener().unregisterEvent(this);
    }

    /**
     * Type 2 selects edit mode, and any other value, including the default 1 when the extra is
     * absent, selects create mode. Edit mode needs the extra_sub_task parcel because its fields
     * are read at once to take the name, executor and deadline snapshots.
     */
    public void initData(Intent intent) {
        int type = intent.getIntExtra("extra_task_create_type", 1);
        manifest = intent.getParcelableExtra("extra_manifest");
        taskUid = intent.getStringExtra("extra_task_uid");
        isOnlyMe = intent.getBooleanExtra("task_attention_only_me_config", false);
        if (type == 2) {
            isEdit = true;
            subTask = intent.getParcelableExtra("extra_sub_task");
            oldSubTaskName = subTask.subtaskName;
            oldSubTaskExecutor = subTask.executorId;
            oldSubTaskDeadline = subTask.deadline;
            initUIAndData(subTask);
        } else {
            isEdit = false;
            initUIAndData();
        }
    }

    /**
     * Create mode starts from an empty SubTask with no executor and deadline 0, and the complete
     * button stays disabled until text is typed.
     */
    private void initUIAndData() {
        subTask = new SubTask();
        executor = null;
        resetExecutorImage();
        deadlineBtn.setVisibility(View.VISIBLE);
        deadlineBtn.setDeadlineTime(0);
        deadlineTv.setVisibility(View.GONE);
        nameEdit.setText("");
        nameEdit.requestFocus();
        nameEdit.setImeOptions(EditorInfo.IME_ACTION_NONE);
        ViewUtil.showSoftInputPanel(instance, nameEdit);
        completeBtn.setEnabled(false);
        hideTagListBar();
    }

    /**
     * Edit mode resolves the executor from the member cache when executorId is positive, and shows
     * the formatted deadline label instead of the icon when a deadline is set.
     */
    private void initUIAndData(SubTask subTask) {
        if (subTask.executorId > 0L) {
            executor = CacheManager.instance().getMember(subTask.executorId);
            processExecutorChanage(executor);
        } else {
            executor = null;
            resetExecutorImage();
        }

        if(subTask.deadline >0 ) {
            deadlineBtn.setVisibility(View.GONE);
            deadlineBtn.setDeadlineTime(subTask.deadline);
            deadlineTv.setVisibility(View.VISIBLE);
            deadlineTv.setText(DateUtil.formatSimpleMonthDay(instance,subTask.deadline));
        }else{
            deadlineBtn.setVisibility(View.VISIBLE);
            deadlineBtn.setDeadlineTime(0);
            deadlineTv.setVisibility(View.GONE);
        }

        hideTagListBar();
        // setText fires the watcher, which enables completion and sets IME NEXT; the setImeOptions
        // call below then sets it back to NONE until the user edits the text.
        nameEdit.setText(subTask.subtaskName);
        nameEdit.requestFocus();
        nameEdit.setImeOptions(EditorInfo.IME_ACTION_NONE);
        ViewUtil.showSoftInputPanel(instance, nameEdit);
        completeBtn.setText(R.string.ts_common_done);
        completeBtn.setEnabled(true);
    }

    /**
     * Single selection, with "me" and a no-assign choice shown; the current executor is passed as
     * the preselected member on every call.
     */
    private MemberSelectView.MemberSelectConfig createMemberSelectConfig() {
        if (memConfig == null) {
            memConfig = new MemberSelectView.MemberSelectConfig();
            memConfig.mfUid = manifest.uid;
            memConfig.isShowMe = true;
            memConfig.isMultiSelect = false;
            memConfig.isShowNoAssign = true;
            if (isOnlyMe) {
                memConfig.isSupportOrganization = false;
            } else {
                memConfig.isSupportOrganization = true;
            }
        }
        memConfig.defaultSelectMember = executor;
        memConfig.backgroundColor = instance.getResources().getColor(R.color.ts_common_grey_color);
        return memConfig;
    }

    /**
     * Shows the keyboard again each time the host starts, since a picker may have hidden it.
     */
    public void onStart() {
        ViewUtil.showSoftInputPanel(instance, nameEdit);
        LogUtil.d(TAG, "onStart");
    }

    /**
     * Back finishes the host activity when one is set and consumes the key; otherwise the key is
     * left to the default handling.
     */
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && instance != null) {
            instance.finish();
            return true;
        }
        return false;
    }

    /**
     * The complete button clears actionNext and then takes the same create or update path that the
     * IME NEXT action takes.
     */
    public void onClick(View v) {
        LogUtil.d(TAG, "onClick->v.uid = %d", v.getId());
        int clickId = v.getId();
        if (clickId == R.id.ts_task_action_executor_btn) {
            showMemberSelectView();
        } else if (clickId == R.id.ts_common_complete_btn) {
            actionNext = false;
            if (isEdit) {
                attemptUpdateOneSubmit();
            } else {
                attemptCreateSubmit();
            }
        } else if (clickId == R.id.ts_task_action_deadline_btn) {
            showDateSelectView();
        } else if (clickId == R.id.ts_task_action_deadline_tv) {
            showDateSelectView();
        }
    }

    /**
     * Needs both manifest and activity, since the config reads manifest.uid. The picker is made
     * visible before resetExecutorBtnBg runs so that, with no executor chosen, resetExecutorImage
     * sees it visible and shows the selected icon.
     */
    private void showMemberSelectView() {
        if (manifest == null || instance == null) {
            LogUtil.w(TAG, "invalid manifest %s or instace %s", manifest, instance);
            return;
        }
        memSelectView.initData(createMemberSelectConfig());
        memSelectView.setVisibility(View.VISIBLE);
        dateSelectView.setVisibility(View.GONE);
        resetExecutorBtnBg();
        resetDeadlineBtnBg();
        ViewUtil.hideSoftInputPanel(instance, nameEdit);

        // 根据记录的键盘高度修改memSelectView的高度，保持一致
        if (keyboardHeight > 0) {
            ViewUtil.updateViewHeight(memSelectView, keyboardHeight);
        }
        LogUtil.d(TAG, "showDateSelectView->keyboard height = %d", keyboardHeight);
    }

    /**
     * Chooses between the date label and the calendar icon from the deadline stored in
     * deadlineBtn, so any path that changes that value and then calls this keeps the two in step.
     */
    private void resetDeadlineBtnBg() {
        if (deadlineBtn.getDeadlineTime() > 0) {
            // 已经有指定的截止日期，设置为日历的pick版本背景
            deadlineBtn.setVisibility(View.GONE);
            deadlineBtn.setDeadlineImage(R.mipmap.ts_task_deadline_selected);
            deadlineTv.setVisibility(View.VISIBLE);
        } else {
            // 没有指定截止日期
            deadlineBtn.setVisibility(View.VISIBLE);
            deadlineBtn.setDeadlineImage(R.mipmap.ts_task_deadline_normal);
            deadlineTv.setVisibility(View.GONE);
        }
    }

    /**
     * Only touches the icon when no executor is set; an executor's avatar is left as it is.
     */
    private void resetExecutorBtnBg() {
        if (subTask.executorId <= 0) {
            resetExecutorImage();
        }
    }

    /**
     * Preloads the picker with the current deadline (0 when none), marks the calendar icon
     * selected and clears isAtInput, so a later member pick will not remove an "@" from the text.
     */
    private void showDateSelectView() {
        dateSelectView.initData(deadlineBtn.getDeadlineTime());
        dateSelectView.setVisibility(View.VISIBLE);
        memSelectView.setVisibility(View.GONE);
        deadlineBtn.setDeadlineImage(R.mipmap.ts_task_deadline_selected);
        resetExecutorBtnBg();
        ViewUtil.hideSoftInputPanel(instance, nameEdit);
        if (keyboardHeight > 0) {
            ViewUtil.updateViewHeight(dateSelectView, keyboardHeight);
        }
        isAtInput = false;
        LogUtil.d(TAG, "showDateSelectView->keyboard height = %d", keyboardHeight);
    }

    public void setKeyboardHeight(int keyboardHeight) {
        this.keyboardHeight = keyboardHeight;
    }

    /**
     * Shows the tag bar for the given key and then returns to typing, which hides both pickers.
     */
    public void showTagListBar(String keySpot) {
        tagSelectBar.show(keySpot);
        switchToInputMode();
    }

    public void hideTagListBar() {
        tagSelectBar.hide();
    }

    public void setExecutorImage(Member member) {
        AvatarUtil.setMemberAvatar(executorBtn, member);
    }

    /**
     * With no executor, the icon mirrors the member picker: the selected image while it is
     * visible, the default drawable otherwise.
     */
    public void resetExecutorImage() {
        if (memSelectView.getVisibility() == View.VISIBLE) {
            executorBtn.setImageResource(R.mipmap.ts_task_executor_selected);
        } else {
            executorBtn.setImageResource(R.drawable.ts_task_executor_btn);
        }
    }

    /**
     * Ignored while an earlier create is pending. Trimmed empty text sends nothing. The name is
     * cut to 100 units, the deadline is taken from deadlineBtn (0 when none), and executorId was
     * already set when the member was picked.
     */
    private void attemptCreateSubmit() {
        if (createCallId != -1) {
            return;
        }
        String subTaskDesc = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(subTaskDesc)) {
            return;
        }
        // 进行截选
        String subStr = TxtUtil.subStringChinese(subTaskDesc, 100);

        subTask.subtaskName = subStr;
        subTask.createTime = System.currentTimeMillis();
        subTask.taskUid = taskUid;
        subTask.deadline = deadlineBtn.getDeadlineTime();

        // The returned id is kept so onSubTaskCreate can reset it on failure and allow another
        // attempt.
        createCallId = ServiceFactory.instance().getSubtaskService().createSubTask(subTask);
        LogUtil.i(TAG, "attemptCreateSubmit->callId: %d", createCallId);
    }

    private void attemptUpdateSubmit() {
        String subTaskDesc = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(subTaskDesc)) {
            return;
        }
        // 进行截选
        subTask.subtaskName = TxtUtil.subStringChinese(subTaskDesc, 100);
        subTask.createTime = System.currentTimeMillis();
        subTask.taskUid = taskUid;
        subTask.deadline = deadlineBtn.getDeadlineTime();

        updateNameCallId = ServiceFactory.instance().getSubtaskService().updateSubTask(subTask);
        LogUtil.i(TAG, "attemptCreateSubmit->callId: %d", updateNameCallId);
    }

    /**
     * Sends a separate request for each field that differs from its snapshot. For example, a
     * changed name and a deadline changed from 0 to a date give two calls with the executor
     * untouched, and the first success reported to onSubTaskUpdatePro closes the activity. When
     * nothing changed the activity closes at once without a request. With a null name snapshot,
     * neither the name request nor the no-change close runs.
     */
    private void attemptUpdateOneSubmit() {
        String subTaskDesc = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(subTaskDesc)) {
            return;
        }

        String subStr = TxtUtil.subStringChinese(subTaskDesc, 100);
        if(oldSubTaskName != null && !subStr.equals(oldSubTaskName)){
            attemptUpdateNameSubmit(subStr);
        }
        if(subTask.executorId != oldSubTaskExecutor){
            attemptUpdateExecutorSubmit(subTask.executorId);
        }
        if(deadlineBtn.getDeadlineTime() != oldSubTaskDeadline){
            attemptUpdateDeadlineSubmit(deadlineBtn.getDeadlineTime());
        }
        if(oldSubTaskName != null && subStr.equals(oldSubTaskName)
                && subTask.executorId == oldSubTaskExecutor
                &&deadlineBtn.getDeadlineTime() == oldSubTaskDeadline){
            instance.finish();
        }
    }

    /**
     * Each per-field request identifies the subtask by its local id and stores its call id for
     * onSubTaskUpdatePro.
     */
    private void attemptUpdateNameSubmit(String name){
        updateNameCallId = ServiceFactory.instance().getSubtaskService().updateSubTaskName(subTask.getLocalID(),name);
        LogUtil.i(TAG, "attemptUpdateNameSubmit->callId: %d", updateNameCallId);
    }

    private void attemptUpdateExecutorSubmit(long uid){
        updateExecutorCallId = ServiceFactory.instance().getSubtaskService().updateSubTaskExecutor(subTask.getLocalID(),uid);
        LogUtil.i(TAG, "attemptUpdateExecutorSubmit->callId: %d", updateExecutorCallId);
    }

    private void attemptUpdateDeadlineSubmit(long deadline){
        updateDeadlineCallId = ServiceFactory.instance().getSubtaskService().updateSubTaskDeadline(subTask.getLocalID(),deadline);
        LogUtil.i(TAG, "attemptUpdateDeadlineSubmit->callId: %d", updateDeadlineCallId);
    }


    /**
     * Results for other tasks are ignored by comparing taskUid on the returned data. A failure
     * resets createCallId only when the id matches, which allows a retry. A success for this task
     * closes the activity without comparing the callId.
     */
    public void onSubTaskCreate(int callId, ReturnData<SubTask> result) {
        LogUtil.i(TAG, "callId = %d, result = %s", callId, result);

        if (!result.getData().taskUid.equals(taskUid)) {
            return;
        }

        if (!result.isOK()) {
            LogUtil.e(TAG, "failed, callId = %d, errorCode: %d", callId, result.getCode());
            if (callId == createCallId) {
                createCallId = -1;
            }
            return;
        }

        instance.finish();
    }

    /**
     * The returned value is cast to SubTask to check its taskUid; results for other tasks and
     * failures are ignored, and a success closes the activity.
     */
    public void onSubTaskUpdate(int callId, ReturnData<UpdateReturnValue> result) {
        LogUtil.i(TAG, "callId = %d, result = %s", callId, result);

        if (!((SubTask)result.getData().value).taskUid.equals(taskUid)) {
            return;
        }

        if (!result.isOK()) {
            LogUtil.e(TAG, "failed, callId = %d, errorCode: %d", callId, result.getCode());
            return;
        }

        instance.finish();
    }

    /**
     * Results are matched by call id rather than task. Since the ids start at -1, only requests
     * actually sent in this session can match, and the first success closes the activity even if
     * other field updates are still pending.
     */
    public void onSubTaskUpdatePro(int callId, ReturnData<UpdateReturnValue> result) {
        LogUtil.i(TAG, "callId = %d, result = %s", callId, result);
        if (callId != updateNameCallId && callId != updateExecutorCallId
                && callId != updateDeadlineCallId) {
            return;
        }


        if (!result.isOK()) {
            LogUtil.e(TAG, "failed, callId = %d, errorCode: %d", callId, result.getCode());
            return;
        }

        instance.finish();
    }

    /**
     * Stores the new deadline in deadlineBtn, where the submit paths read it, and shows it as a
     * formatted month-day label in place of the icon.
     */
    @Override
    public void onDateSelect(long deadline) {
        deadlineBtn.setVisibility(View.GONE);
        deadlineBtn.setDeadlineTime(deadline);
        deadlineTv.setVisibility(View.VISIBLE);
        deadlineTv.setText(DateUtil.formatSimpleMonthDay(instance,deadline));
        switchToInputMode();
    }

    /**
     * Resets the stored deadline to 0; switchToInputMode then runs resetDeadlineBtnBg, which sees
     * 0 and swaps the label back for the normal calendar icon.
     */
    public void onDateClear() {
        deadlineBtn.setDeadlineTime(0);
        switchToInputMode();
    }

    /**
     * When the picker was opened by typing "@", that character is removed first. A null member
     * clears the executor.
     */
    public void onMemberSelect(Member member) {
        LogUtil.i(TAG, "executor change: %s", member);
        if (isAtInput) {
            removeAtChar();
            isAtInput = false;
        }
        processExecutorChanage(member);
        switchToInputMode();
    }

    /**
     * Deletes the single character before the cursor only if it is "@". For example, "buy @" with
     * the cursor at 5 deletes index 4 and leaves "buy ". A cursor at 0 changes nothing.
     */
    private void removeAtChar() {
        int start = nameEdit.getSelectionStart();
        if (start == 0) {
            return;
        }
        Editable editable = nameEdit.getText();
        if (editable.subSequence(0, start).toString().endsWith("@")) {
            editable.delete(start - 1, start);
        }
    }

    private void onTagBtnClick() {
        isAtInput = false;
        int currCursorPos = nameEdit.getSelectionStart();
        if (currCursorPos == 0) {
            nameEdit.getText().append("#");
        } else {
            char lastInputChar = nameEdit.getText().charAt(currCursorPos - 1);
            if (lastInputChar != '#') {
                nameEdit.getText().insert(currCursorPos, " #");
                nameEdit.setSelection(currCursorPos + 2);
            }
        }
        showTagListBar(null);
        checkTagUseGuide();
    }

    private void checkTagUseGuide() {
        boolean alreadyGuide = CacheManager.instance().getUserPref().getBoolean("u_key_already_guide_tag_use");
        if (!alreadyGuide) {
            DialogUtil
                    .showPopupMsg(instance, nameEdit, instance.getString(R.string.ts_task_firstuse_tag_msg), 5);
            CacheManager.instance().getUserPref().setBoolean("u_key_already_guide_tag_use", true);
        }
    }

    /**
     * Sets actionNext and returns true to consume NEXT so the keyboard does not move focus
     * elsewhere; other actions are left to the default handling.
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // NEXT takes the update path in edit mode and the create path otherwise.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            actionNext = true;
            if (isEdit) {
                attemptUpdateOneSubmit();
            } else {
                attemptCreateSubmit();
            }
            return true;
        }
        return false;
    }

    /**
     * Keeps executor and subTask.executorId in step; null maps to id 0, which the edit diff and
     * resetExecutorBtnBg treat as unassigned.
     */
    private void processExecutorChanage(Member member) {
        if (member == null) {
            executor = null;
            subTask.executorId = 0;
            resetExecutorImage();
            LogUtil.d(TAG, "clear subTask executor");
        } else {
            executor = member;
            subTask.executorId = member.userId;
            setExecutorImage(executor);
        }
    }

    /**
     * The host activity must forward its results here; only the organization member request
     * reaches the member picker.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ExtraConstants.REQUEST_CHOOSE_ORGANIZATION_MEMBER) {
            memSelectView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Hides both pickers, resets the button images and then raises the keyboard for the name
     * field.
     */
    private void switchToInputMode() {
        processKeyboardShown();
        ViewUtil.showSoftInputPanel(instance, nameEdit);
    }

    /**
     * 键盘弹出时隐藏成员与日期选择视图，并重置按钮背景
     */
    public void processKeyboardShown() {
        // The pickers are hidden before the image resets so resetExecutorImage sees the member
        // picker gone and restores the default executor icon.
        memSelectView.setVisibility(View.GONE);
        dateSelectView.setVisibility(View.GONE);
        resetDeadlineBtnBg();
        resetExecutorBtnBg();
        LogUtil.d(TAG, "processKeyboardShown");
    }

    /**
     * The host must call this; otherwise this view stays registered with the subtask listener and
     * keeps receiving events after the screen closes.
     */
    public void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        tagSelectBar.recycle();
        memSelectView.onDestroy();

        unregisterEvent();
    }
}
