/*
 * A LinearLayout form for creating one task in a manifest: the user types a name, inserts '#' tags
 * from a filtered tag bar, picks an executor through '@' or a button, and picks a deadline, then
 * the task service creates the task and reports back through onTaskCreate. The host must call
 * setActivity before initData, because initData shows the keyboard and most handlers use the
 * activity without a null check. The member and date panels share the area under the input, are
 * sized to keyboardHeight and are never visible together. switchToInputMode closes both panels and
 * restores the button images. The complete button ends the activity with the new task, while the
 * IME "next" action clears the form for another task.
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
import com.sellelor.tasksdk.common.error.ErrHandler;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.Tag;
import com.sellelor.tasksdk.core.entity.Task;
import com.sellelor.tasksdk.core.event.TaskEvent;
import com.sellelor.tasksdk.ui.view.DateSelectView;
import com.sellelor.tasksdk.ui.view.MemberSelectView;
import com.sellelor.tasksdk.ui.view.TagEditText;
import com.sellelor.tasksdk.ui.view.TagListView;
import com.sellelor.tasksdk.ui.view.TaskDeadlineBtn;
import com.sellelor.tasksdk.util.AvatarUtil;

/**
 * 任务创建视图
 */
public class TaskCreateView extends LinearLayout implements View.OnClickListener, View.OnKeyListener,
	TextView.OnEditorActionListener, TaskEvent.ITaskCreateEvent, DateSelectView.OnDateSelectListener,
	MemberSelectView.OnItemSelectListener, TagEditText.OnTagInputListener, TagListView.OnTagItemSelectedListener {
	private final static String TAG = TaskCreateView.class.getSimpleName();

	private View actionBar;
	private TagListView tagSelectBar;
	private TagEditText nameEdit;
	private ImageView tagBtn, executorBtn;
	private TaskDeadlineBtn deadlineBtn;
	private TextView deadlineTv;
	private DateSelectView dateSelectView;
	private Button completeBtn;
	private Activity instance;
	private View bottomContainer;
	/**
	 * createCallId pairs the async create callback with this view's own submit; keyboardHeight is
	 * supplied by the host, and 0 leaves the panels at their layout height.
	 */
	private int createCallId, extraCreateType, keyboardHeight;
	private Manifest manifest; // 当前任务增加在的任务清单信息
	private Task task;
	private Member executor; // 任务执行者
	/**
	 * True while the member panel was opened by typing '@', so that choosing a member also deletes
	 * that '@'.
	 */
	private boolean isAtInput;
	private MemberSelectView.MemberSelectConfig memConfig;
	private MemberSelectView memSelectView;
	private boolean actionNext; // true - 创建成功后继续添加下一个
	private boolean isOnlyMe = false; // 为true时人员选择不支持组织架构

	public TaskCreateView(Context context) {
		super(context);
		init(null, 0);
	}

	public TaskCreateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public TaskCreateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	/**
	 * Registers for task events during construction, so the host must call onDestroy to unregister
	 * this view.
	 */
	private void init(AttributeSet attrs, int defStyle) {
		LayoutInflater.from(getContext()).inflate(R.layout.ts_task_create_view, this, true);
		initView();
		initListener();
		registerEvent();
	}

	private void initView() {
		actionBar = findViewById(R.id.ts_task_create_action_bar);
		tagSelectBar = (TagListView) findViewById(R.id.ts_task_taglist_bar);
		tagSelectBar.setBackBtnVisible(true);
		// The tag bar starts hidden and appears only through showTagListBar.
		tagSelectBar.setVisibility(View.GONE);
		nameEdit = (TagEditText) findViewById(R.id.ts_common_input_et);

		tagBtn = (ImageView) actionBar.findViewById(R.id.ts_task_action_tag_btn);
		executorBtn = (ImageView) actionBar.findViewById(R.id.ts_task_action_executor_btn);
		deadlineBtn = (TaskDeadlineBtn) actionBar.findViewById(R.id.ts_task_action_deadline_btn);
		deadlineTv = (TextView) actionBar.findViewById(R.id.ts_task_action_deadline_tv);

		completeBtn = (Button) findViewById(R.id.ts_common_complete_btn);
		bottomContainer = findViewById(R.id.ts_common_container);
		memSelectView = (MemberSelectView) findViewById(R.id.ts_task_member_select_view);
		dateSelectView = (DateSelectView) findViewById(R.id.ts_task_date_select_view);

		memSelectView.setVisibility(View.GONE);
		dateSelectView.setVisibility(View.GONE);
	}

	private void initListener() {
		// 标签按钮点击
		tagBtn.setOnClickListener(this);
		completeBtn.setOnClickListener(this);
		executorBtn.setOnClickListener(this);
		nameEdit.setTagInputListener(this);
		nameEdit.setOnEditorActionListener(this);
		deadlineBtn.setOnClickListener(this);
		deadlineTv.setOnClickListener(this);
		// 人员选择视图
		memSelectView.setSelectListener(this);
		dateSelectView.setSelectListener(this);
		tagSelectBar.setOnItemSelectedListener(this);
		tagSelectBar.setBackClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.d(TAG, "user hide tag select bar");
				hideTagListBar();
			}
		});
		nameEdit.setKeyListener(this);

		nameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Looks only at the newly inserted characters; a pure deletion has count 0, gives
				// an empty string and returns.
				String string = s.subSequence(start, start + count).toString();
				if (TxtUtil.isEmpty(string)) {
					return;
				}
				// 用户输入@时显示人员选择视图
				if (string.equalsIgnoreCase("@")) {
					isAtInput = true;
					showMemberSelectView();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// IME action NEXT is offered only when there is text, so onEditorAction's
				// submit-and-continue path can run only with a name.
				boolean hasText = !TextUtils.isEmpty(s.toString());
				completeBtn.setEnabled(hasText);
				if (hasText) {
					nameEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				} else {
					nameEdit.setImeOptions(EditorInfo.IME_ACTION_NONE);
				}

				// 任务名称字数超过100时提示并截取
				if (TxtUtil.getChineseLength(s.toString()) > 100) {
					String toastMsg = instance.getString(R.string.ts_task_name_too_long_error, 100);
					DialogUtil.showRectanglePopupMsg(instance, nameEdit, toastMsg, 5);
					String subText = TxtUtil.subStringChinese(s.toString(), 100);
					nameEdit.setText(subText);
				}
			}
		});
		nameEdit.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LogUtil.d(TAG, "name.top: %d, y: %f, action: %d", nameEdit.getTop(), event.getY(), event.getAction());
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// A touch whose y lies within 145dp of nameEdit's top closes both panels
						// and ends '@' mode.
						if (Math.abs(nameEdit.getTop() - event.getY()) < DimenUtil.dip2px(instance, 145)) {
							processKeyboardShown();
							isAtInput = false;
						}
						if (tagSelectBar.getVisibility() == View.VISIBLE) {
							break;
						}

						// Touches outside the four action buttons also close the panels; hits on
						// those buttons are left to their click handlers.
						if (!ViewUtil.isEventInTargetView(tagBtn, event) && !ViewUtil.isEventInTargetView(deadlineBtn, event)
							&& !ViewUtil.isEventInTargetView(executorBtn, event) && !ViewUtil.isEventInTargetView(completeBtn, event)) {
							processKeyboardShown();
							isAtInput = false;
						}
						break;
				}
				// Returns false so the EditText still handles the touch itself, placing the cursor
				// and taking focus.
				return false;
			}
		});

	}

	public TagEditText getEditTextView() {
		return nameEdit;
	}

	/**
	 * Must be called before initData, since instance is used there and in most click and callback
	 * paths.
	 */
	public void setActivity(Activity base) {
		instance = base;
	}

	private void registerEvent() {
		ServiceFactory.instance().getTaskListener().registerEvent(this);
	}

	private void unregisterEvent() {
		ServiceFactory.instance().getTaskListener().unregisterEvent(this);
	}

	/**
	 * Reads the create type (default 1), the manifest and the only-me flag; the manifest must be
	 * present because initUIAndData reads manifest.uid.
	 */
	public void initData(Intent data) {
		extraCreateType = data.getIntExtra("extra_task_create_type", 1);
		manifest = data.getParcelableExtra("extra_manifest");
		isOnlyMe = data.getBooleanExtra("task_attention_only_me_config", false);
		initUIAndData();
	}

	/**
	 * Resets the form to a fresh Task in the current manifest; it runs on first load and again
	 * after a successful "next" creation. executor is cleared before resetExecutorImage so the
	 * button shows no stale avatar.
	 */
	private void initUIAndData() {
		executor = null;
		task = new Task();
		task.mfId = manifest.uid;
		deadlineBtn.setVisibility(View.VISIBLE);
		deadlineBtn.setDeadlineTime(0);
		deadlineTv.setVisibility(View.GONE);
		resetExecutorImage();
		this.hideTagListBar();
		nameEdit.setText("");
		nameEdit.requestFocus();
		completeBtn.setEnabled(false);
		nameEdit.setImeOptions(EditorInfo.IME_ACTION_NONE);
		ViewUtil.showSoftInputPanel(instance, nameEdit);
	}

	/**
	 * The config is built once and cached, so mfUid and the organization setting come from the
	 * first call; only the preselected member and background colour are refreshed on each call.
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

	public void onStart() {
		ViewUtil.showSoftInputPanel(instance, nameEdit);
		LogUtil.d(TAG, "onStart");
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (instance != null) {
					instance.finish();
					break;
				}
				return false;
			default:
				return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		LogUtil.d(TAG, "onClick->v.uid = %d", v.getId());

		int id = v.getId();
		if (id == R.id.ts_task_action_tag_btn) {
			onTagBtnClick();
		} else if (id == R.id.ts_task_action_executor_btn) {
			showMemberSelectView();
		} else if (id == R.id.ts_common_complete_btn) {
			// Clearing actionNext makes a successful create return the task and finish the
			// activity.
			actionNext = false;
			attemptSubmit();
		} else if (id == R.id.ts_task_action_deadline_btn) {
			showDateSelectView();
		} else if (id == R.id.ts_task_action_deadline_tv) {
			showDateSelectView();
		}
	}

	/**
	 * Without a manifest or activity the config cannot be built, so nothing opens. The panel is
	 * resized to keyboardHeight so it takes the place of the hidden keyboard.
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
		if (keyboardHeight > 0) {
			ViewUtil.updateViewHeight(memSelectView, keyboardHeight);
		}
		LogUtil.d(TAG, "showDateSelectView->keyboard height = %d", keyboardHeight);
	}

	private void resetDeadlineBtnBg() {
		// A deadline above 0 swaps the icon for the date text label; 0 brings the plain icon back.
		if (deadlineBtn.getDeadlineTime() > 0) {
			deadlineBtn.setVisibility(View.GONE);
			deadlineBtn.setDeadlineImage(R.mipmap.ts_task_deadline_selected);
			deadlineTv.setVisibility(View.VISIBLE);
		} else {
			deadlineBtn.setVisibility(View.VISIBLE);
			deadlineBtn.setDeadlineImage(R.mipmap.ts_task_deadline_normal);
			deadlineTv.setVisibility(View.GONE);
		}
	}

	private void resetExecutorBtnBg() {
		// Only resets the image when no executor is set (executorId 0 or less), so an assigned
		// executor keeps their avatar.
		if (task.executorId <= 0) {
			resetExecutorImage();
		}
	}

	private void showDateSelectView() {
		dateSelectView.initData(deadlineBtn.getDeadlineTime());
		dateSelectView.setVisibility(View.VISIBLE);
		memSelectView.setVisibility(View.GONE);
		// The deadline icon stays highlighted while the panel is open; resetDeadlineBtnBg restores
		// it when the panel closes.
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

	public void showTagListBar(String filterMsg) {
		tagSelectBar.show(filterMsg);
		switchToInputMode();
	}

	public void hideTagListBar() {
		tagSelectBar.hide();
	}

	public void setExecutorImage(Member member) {
		AvatarUtil.setMemberAvatar(executorBtn, member);
	}

	/**
	 * The image depends on the member panel's visibility, so call this after that visibility has
	 * changed.
	 */
	public void resetExecutorImage() {
		if (memSelectView.getVisibility() == View.VISIBLE) {
			executorBtn.setImageResource(R.mipmap.ts_task_executor_selected);
		} else {
			executorBtn.setImageResource(R.drawable.ts_task_executor_btn);
		}
	}

	private void attemptSubmit() {
		// An empty or blank name returns silently. Otherwise the name is cut to 100 and orderNum
		// is set equal to createTime. The deadline is read from deadlineBtn, which is where the
		// date callbacks store it, and the returned call id is kept for onTaskCreate.
		String name = nameEdit.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			return;
		}
		name = TxtUtil.subStringChinese(name, 100);
		task.taskName = name;
		task.createTime = System.currentTimeMillis();
		task.orderNum = task.createTime;
		task.deadline = deadlineBtn.getDeadlineTime();
		createCallId = ServiceFactory.instance().getTaskService().createTask(task);
		LogUtil.i(TAG, "attemptSubmit->callId: %d", createCallId);
	}

	@Override
	public void onTaskCreate(int callId, ReturnData<Task> result) {
		LogUtil.i(TAG, "onTaskCreate, callId = %d, result = %s", callId, result);
		// Callbacks for other call ids come from other submits and are ignored. On failure a toast
		// appears and the form keeps its content so the user can resubmit.
		if (callId != this.createCallId) {
			return;
		}

		if (!result.isOK()) {
			LogUtil.e(TAG, "failed, callId = %d, errorCode: %d", callId, result.getCode());
			ErrHandler.toastTimeout(instance);
			return;
		}
		// With actionNext set by the IME action, the form is cleared for the next task instead of
		// closing.
		if (actionNext) {
			initUIAndData();
			actionNext = false;
			LogUtil.i(TAG, "task create success, continue next");
			return;
		}
		Intent data = new Intent();
		data.putExtra("extra_task", result.getData());
		instance.setResult(Activity.RESULT_OK, data);
		instance.finish();
	}

	@Override
	public void onDateSelect(long timestamp) {
		deadlineBtn.setVisibility(View.GONE);
		deadlineBtn.setDeadlineTime(timestamp);
		deadlineTv.setVisibility(View.VISIBLE);
		deadlineTv.setText(DateUtil.formatSimpleMonthDay(instance, timestamp));
		switchToInputMode();
	}

	@Override
	public void onDateClear() {
		// A deadline of 0 means none; switchToInputMode then shows the plain deadline icon again.
		deadlineBtn.setDeadlineTime(0);
		switchToInputMode();
	}

	@Override
	public void onMemberSelect(Member member) {
		LogUtil.i(TAG, "executor change: %s", member);
		if (isAtInput) {
			removeAtChar();
			isAtInput = false;
		}
		processExecutorChanage(member);
		switchToInputMode();
	}

	private void removeAtChar() {
		// Deletes a single '@' just before the cursor, e.g. "buy@" with the cursor at 4 deletes
		// index 3, giving "buy".
		int selection = nameEdit.getSelectionStart();
		if (selection == 0) {
			return;
		}
		Editable editable = nameEdit.getText();
		String inputStr = editable.subSequence(0, selection).toString();
		if (inputStr.endsWith("@")) {
			editable.delete(selection - 1, selection);
		}
	}

	private void onTagBtnClick() {
		isAtInput = false;
		// With the cursor at 0, '#' is appended at the end of the text. Otherwise " #" is inserted
		// at the cursor unless the previous character is already '#', e.g. "milk" with the cursor
		// at 4 becomes "milk #" with the cursor at 6.
		int selection = nameEdit.getSelectionStart();
		if (selection == 0) {
			nameEdit.getText().append("#");
		} else {
			char item = nameEdit.getText().charAt(selection - 1);
			if (item != '#') {
				nameEdit.getText().insert(selection, " #");
				nameEdit.setSelection(selection + 2);
			}
		}
		showTagListBar(null);
		checkTagUseGuide();
	}

	private void checkTagUseGuide() {
		// Shows the tag hint once per user, then stores the flag in user preferences so it is not
		// shown again.
		if (CacheManager.instance().getUserPref().getBoolean("u_key_already_guide_tag_use") == false) {
			DialogUtil.showPopupMsg(instance, nameEdit, instance.getString(R.string.ts_task_firstuse_tag_msg), 5);
			CacheManager.instance().getUserPref().setBoolean("u_key_already_guide_tag_use", true);
		}
	}

	@Override
	public void onTagItemSelected(Tag tag) {
		LogUtil.i(TAG, "onTagItemSelected->tag = %s", tag);
		if (tag != null) {
			// Adds a leading '#' only if missing and always a trailing space, e.g. "work" becomes
			// "#work ".
			String tagText = tag.tagName + " ";
			if (!tag.tagName.startsWith("#")) {
				tagText = "#" + tagText;
			}
			nameEdit.onTagSelected(tagText);
			hideTagListBar();
		} else {
			LogUtil.e(TAG, "unexpected param of tag null");
		}
	}

	@Override
	public void onTagInputStart(String inputTagPrefix) {
		LogUtil.i(TAG, "onTagInputStart->inputTagPrefix = %s", inputTagPrefix);
		// Removes one leading '#' and trims the rest, so "#wo" filters the tag bar by "wo".
		if (inputTagPrefix.startsWith("#")) {
			inputTagPrefix = inputTagPrefix.substring(1);
		}
		showTagListBar(inputTagPrefix.trim());
		checkTagUseGuide();
	}

	@Override
	public void onTagInputEnd() {
		LogUtil.d(TAG, "tag input end");
		hideTagListBar();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Sets actionNext so a successful create clears the form for another task, and consumes
		// the action.
		if (actionId == EditorInfo.IME_ACTION_NEXT) {
			actionNext = true;
			attemptSubmit();
			return true;
		}
		return false;
	}

	private void processExecutorChanage(Member target) {
		// executorId 0 marks the task as unassigned, which matches resetExecutorBtnBg's check of 0
		// or less.
		if (target == null) {
			executor = null;
			task.executorId = 0;
			resetExecutorImage();
			LogUtil.d(TAG, "clear task executor");
		} else {
			executor = target;
			task.executorId = target.userId;
			setExecutorImage(executor);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The host forwards results here; only the organization member picker's request code
		// reaches the member panel.
		if (requestCode == ExtraConstants.REQUEST_CHOOSE_ORGANIZATION_MEMBER) {
			memSelectView.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void switchToInputMode() {
		processKeyboardShown();
		ViewUtil.showSoftInputPanel(instance, nameEdit);
	}

	/**
	 * Public so the host can call it when the keyboard appears: it hides both panels and restores
	 * the deadline and executor images.
	 */
	public void processKeyboardShown() {
		memSelectView.setVisibility(GONE);
		dateSelectView.setVisibility(GONE);
		resetDeadlineBtnBg();
		resetExecutorBtnBg();
		LogUtil.d(TAG, "processKeyboardShown");
	}

	/**
	 * The host must call this to release the tag bar and member panel and to unregister the event
	 * listener added in init.
	 */
	public void onDestroy() {
		LogUtil.i(TAG, "onDestroy");
		tagSelectBar.recycle();
		memSelectView.onDestroy();
		unregisterEvent();
	}
}
