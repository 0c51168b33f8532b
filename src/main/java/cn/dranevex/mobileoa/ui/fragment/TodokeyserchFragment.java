/*
 * Runs the keyword search screen for to-do items: it lists server results that match the search
 * key held by the host KeySearchActivity, and lets the user agree to or reject one item with a
 * comment typed in a bottom panel. onSearchData, pull-to-refresh, load-more and onResume all call
 * getTodoAndDoneList with _callback, which either replaces mModels or appends to it and then
 * notifies the adapter. The adapter's agree and reject buttons go to _button, which decides
 * whether a comment is required, stores a ButtonTag on the submit button and opens the keyboard.
 * _submitApproval reads that tag and calls submitApproval, whose success path removes the item and
 * hands the remaining list to AppConfig. The refresh, isLoadMoneOk and indexMine fields are shared
 * by the list callbacks and the pagination listeners, and the host must be a KeySearchActivity
 * because several methods cast getActivity() to it.
 */
package cn.dranevex.mobileoa.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dranevex.mobileoa.AppConfig;
import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.adapter.TodoListAdapter;
import cn.dranevex.mobileoa.adapter.keySearchListAdapter;
import cn.dranevex.mobileoa.model.ResultModel;
import cn.dranevex.mobileoa.model.RootModel;
import cn.dranevex.mobileoa.model.TodoListModel;
import cn.dranevex.mobileoa.model.TodoListRootModel;
import cn.dranevex.mobileoa.protocol.IProcotolCallback;
import cn.dranevex.mobileoa.protocol.MobileOAProtocol;
import cn.dranevex.mobileoa.protocol.enums.DescriptionType;
import cn.dranevex.mobileoa.protocol.enums.TodoStatus;
import cn.dranevex.mobileoa.support.ActSkip;
import cn.dranevex.mobileoa.ui.acttivity.KeySearchActivity;
import cn.dranevex.mobileoa.ui.dialog.ApproveComfirmDialog;
import cn.dranevex.mobileoa.util.AppUtil;
import cn.dranevex.mobileoa.util.KeybordUtil;
import cn.dranevex.mobileoa.view.FriendlyView;
import cn.dranevex.mobileoa.view.MoaToast;

import com.apkfuns.xprogressdialog.XProgressDialog;
import com.dranevex.android.LogAgent;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 待办已办fragment
 */
public class TodokeyserchFragment extends Fragment {

    private EditText mEtReasonContent;      // 评论内容
    private RelativeLayout mLlReasonRoot;   // 评论根容器
    private RelativeLayout mRlRoot;         // activity根容器

    private TextView mTvTittle;             // 标题
    private TextView mTvReasonTittle;       // 标题
    private TextView mTvName;

    private TextView mTextView;

    private String mOriginal;               // 来源
    private TodoStatus mStatus;             // 待办状态
    private String mTodoTypeCode;           // 待办类型
    private String mTodoTypeName;           // 待办类型名称

    private Button mBtnReasonButton;        // 按钮
    private ListView mLvContent;            // 列表
    private FriendlyView mFvFriendly;       // 占位控件
    private View mVMask;                    // 遮罩
    private Button mBtnCancelButton;
    private SmartRefreshLayout mSrlRefresh; // 刷新控件

    /**
     * Static, so one flag is shared by every instance of this fragment in the process.
     */
    public static boolean ifAllChecked = false;         // 表示是否全选标示

    private keySearchListAdapter mAdapter;

    /**
     * Null when the comment is required for the chosen action and ALL_NON_AGREE when it is
     * optional. displayReason sets it, checkButton reads it, and each new ButtonTag copies it.
     */
    private DescriptionType mCurrentType;

    /**
     * This list is handed to the adapter in loadDataAndShowUi, and the code here calls an adapter
     * notify method after it changes the list.
     */
    private List<TodoListModel> mModels = new ArrayList<>();

    private ApproveComfirmDialog comfirmDialog;

    /**
     * hasDescription of the item whose agree or reject button was tapped last. The later text
     * watcher reads it together with the submit button's label.
     */
    private DescriptionType description;

    /**
     * Numeric status index, first parsed from the intent and later overwritten by onSearchData.
     * The item click handler reads it to choose the detail mode. The adapter only receives the int
     * value it had at construction.
     */
    private int status;

    /**
     * 0 拒绝；1 同意；-1 初始默认值
     */
    private int agreed = -1;

    private XProgressDialog mDialog;

    /**
     * Set to this in onCreate so anonymous listeners, where this is the listener, can still pass
     * the fragment to ActSkip.toWebView.
     */
    private TodokeyserchFragment fragment;

    /**
     * The search keyword. When it is empty, a refresh shows the no-data view even if the server
     * returned items.
     */
    private String mKey;

    public String getmKey() {
        return mKey;
    }

    public void setmKey(String mKey) {
        this.mKey = mKey;
    }

    /**
     * Read in onAttach, so it must be set before the fragment is attached for mKeySearchActivity
     * to be kept.
     */
    private boolean ifSearch;

    public boolean isIfSearch() {
        return ifSearch;
    }

    public void setIfSearch(boolean ifSearch) {
        this.ifSearch = ifSearch;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_keysearch_layout, container, false);

        // The order of these three calls matters. loadDataAndShowUi sets the adapter on
        // mLvContent, which is found here, and registerListener uses the mAdapter that
        // loadDataAndShowUi creates.
        initView(view);

        loadDataAndShowUi();

        registerListener();

        return view;

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    public void initView(View view) {
        mRlRoot = (RelativeLayout) view.findViewById(R.id.rl_activity_todo_list_root);
        mLvContent = (ListView) view.findViewById(R.id.lv_activity_todo_list_content);
        mFvFriendly = (FriendlyView) view.findViewById(R.id.fv_activity_todo_list_friendly);
        mTvName = (TextView) view.findViewById(R.id.tv_name);
        mTvReasonTittle = (TextView) view.findViewById(R.id.tv_reason_title);
        mLlReasonRoot = (RelativeLayout) view.findViewById(R.id.ll_activity_todo_list_reason_root);
        mEtReasonContent = (EditText) view.findViewById(R.id.et_activity_todo_list_reason_content);
        mBtnReasonButton = (Button) view.findViewById(R.id.btn_activity_todo_list_reason_button);
        mSrlRefresh = (SmartRefreshLayout) view.findViewById(R.id.srl_activity_todo_list_refresh);
        mBtnCancelButton = (Button) view.findViewById(R.id.btn_cancel);

        // Asks for the keyboard on the comment field as soon as the views are found.
        KeybordUtil.openKeybord(mEtReasonContent, getActivity());
    }

    public void loadDataAndShowUi() {
        mOriginal = getActivity().getIntent().getStringExtra("original");
        mStatus = TodoStatus.values()[getActivity().getIntent().getIntExtra("todoStatus", 1)];
        status = Integer.parseInt(mStatus.getIndex());
        mTodoTypeCode = getActivity().getIntent().getStringExtra("todoTypeCode");
        mTodoTypeName = getActivity().getIntent().getStringExtra("todoTypeName");
        // The adapter and this fragment share the same mModels list object. status is passed by
        // value, so the adapter does not see later changes to the field.
        mAdapter = new keySearchListAdapter(getActivity(), mModels, status, this);
        mLvContent.setAdapter(mAdapter);
    }

    public void registerListener() {
        mAdapter.setOnTodoButtonListener(_button);
        // Two watchers end up on the comment field: _clickable here and the anonymous one added
        // below. They run in the order they were added, so whenever the later watcher sets the
        // enabled state, its value wins over what checkButton set.
        mEtReasonContent.addTextChangedListener(_clickable);
        mBtnReasonButton.setOnClickListener(_submitApproval);
        mLvContent.setOnItemClickListener(_itemClick);
        mSrlRefresh.setOnRefreshListener(_refresh);
        mSrlRefresh.setOnLoadmoreListener(_loadMore);

        // Runs on every layout pass, including the resize that happens when the soft keyboard
        // appears or disappears.
        mRlRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                boolean keyboardShown = KeybordUtil.isKeyboardShown(mRlRoot.getRootView());
                if (keyboardShown) {
                    // Once the keyboard is detected, the window is switched back to ALWAYS_HIDDEN.
                    // displayReason sets ALWAYS_VISIBLE just before it opens the keyboard.
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }

                // 有数据、有关键字、已选待办且搜索框无焦点时，评论区随键盘显示或隐藏
                if (mModels.size() != 0 &&
                        !TextUtils.isEmpty(getmKey()) &&
                        !TextUtils.isEmpty(mTvName.getText()) &&
                        !((KeySearchActivity) getActivity()).ismFocus()) {
                    // The panel follows the keyboard only when all four conditions hold. Otherwise
                    // its visibility is left as it was. mTvName gets its text in displayReason.
                    mLlReasonRoot.setVisibility(keyboardShown ? View.VISIBLE : View.GONE);
                }
            }
        });

        mBtnCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only hides the panel and the keyboard. The ButtonTag stays on the submit button
                // until the next displayReason replaces it.
                mLlReasonRoot.setVisibility(View.GONE);
                KeybordUtil.closeKeybord(mEtReasonContent, getActivity());
            }
        });

        // 绑定textchange监听
        mEtReasonContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The label compared here is set by onRejectClick or onAgreeClick. Example: reject
                // with ALL, typing "a" gives the reject background and enables the button, and
                // deleting it gives the grey "no" background and disables it again.
                if (mBtnReasonButton.getText().equals("拒绝")) {
                    if (description == DescriptionType.NEED_REJECT_DESC || description == DescriptionType.ALL || description == DescriptionType.ALL_NON_AGREE) {
                        if (!TextUtils.isEmpty(s.toString())) {
                            mBtnReasonButton.setBackgroundResource(R.drawable.adapter_todo_list_item_reject);
                            mBtnReasonButton.setEnabled(true);
                        } else {
                            mBtnReasonButton.setBackgroundResource(R.drawable.adapter_todo_list_item_no);
                            mBtnReasonButton.setEnabled(false);
                        }
                    }
                } else {
                    if (mBtnReasonButton.getText().equals("同意")) {
                        if (description == DescriptionType.NEED_AGREE_DESC || description == DescriptionType.ALL) {
                            if (!TextUtils.isEmpty(s.toString())) {
                                mBtnReasonButton.setBackgroundResource(R.drawable.adapter_todo_list_item_reject);
                                mBtnReasonButton.setEnabled(true);
                            } else {
                                mBtnReasonButton.setBackgroundResource(R.drawable.adapter_todo_list_item_no);
                                mBtnReasonButton.setEnabled(false);
                            }
                        } else if (description == DescriptionType.ALL_NON_AGREE) {
                            mBtnReasonButton.setBackgroundResource(R.drawable.adapter_todo_list_item_reject);
                            mBtnReasonButton.setEnabled(true);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
    }

    /**
     * 审批按钮默认是否可点击
     *
     * @param text text
     */
    private void checkButton(String text) {
        // Changes only the enabled state, so the background stays whatever the last handler set.
        // Example: text "" with mCurrentType null gives false || false, so the button is disabled.
        boolean canSubmit = !TextUtils.isEmpty(text);
        // mCurrentType is ALL_NON_AGREE only when the comment is optional for the chosen action,
        // so the button is enabled on empty text only in that case.
        boolean optional = DescriptionType.ALL_NON_AGREE == mCurrentType;

        mBtnReasonButton.setEnabled(canSubmit || optional);

    }

    /**
     * 提交审批
     */
    private void submitApproval(final int todoId, final int action, String reason, final String initiatorName) {
        // action is 1 for agree and 2 for reject, as chosen in the _button handlers. The reason
        // may be empty only when the tag marked the comment as optional.
        MobileOAProtocol.getInstance().approval(todoId, reason, action, new IProcotolCallback<RootModel<ResultModel>>() {
            @Override
            public void onBegin() {
                // A new dialog is created for each request and stored in the shared mDialog field,
                // which onEnd dismisses.
                mDialog = new XProgressDialog(getActivity(), getString(R.string.progress_submit), XProgressDialog.THEME_SPOT);
                mDialog.show();
            }

            @SuppressLint("StringFormatInvalid")
            @Override
            public void onResult(RootModel<ResultModel> model) {
                // Code 0 means the request itself was handled, and content.getResult() then picks
                // the outcome. Only result "0" removes the item from the list.
                if (model.getCode() == 0) {
                    ResultModel content = model.getContent();
                    if ("0".equals(content.getResult())) {
                        removeItem(todoId);
                        KeybordUtil.closeKeybord(mEtReasonContent, getActivity());
                        MoaToast.makeText(getActivity(), "审批成功", Toast.LENGTH_SHORT).show();
                    } else if ("4".equals(content.getResult())) {
                        // Results "4" and "7" format a hint with the initiator name and type name,
                        // and the item stays in the list.
                        MoaToast.makeText(getActivity(), getActivity().getString(R.string.toast_been_approval_hint, initiatorName, mTodoTypeName), Toast.LENGTH_SHORT).show();
                    } else if ("7".equals(content.getResult())) {
                        // 待办已取消
                        MoaToast.makeText(getActivity(), getActivity().getString(R.string.toast_approval_cancel_hint, initiatorName, mTodoTypeName), Toast.LENGTH_SHORT).show();
                    } else {
                        MoaToast.makeText(getActivity(), getActivity().getString(R.string.toast_operation_failure), Toast.LENGTH_SHORT).show();
                    }

                } else if (model.getCode() == 10) {
                    // Code 10 gets its own hint with the same two arguments. Any other code shows
                    // the server's message for a long toast.
                    MoaToast.makeText(getActivity(), getActivity().getString(R.string.toast_approval_timeout_hint, initiatorName, mTodoTypeName), Toast.LENGTH_SHORT).show();
                } else {
                    MoaToast.makeText(getActivity(), model.getMessage(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onEnd() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                // refresh was set by the last list request, not by this approval. When it is true,
                // an invalidate is posted to run 1000 ms later.
                if (refresh) {
                    mHandler.sendMessageDelayed( mHandler.obtainMessage(0),
                            1000);
                }
                // Stops any refresh or load-more animation the layout is still showing.
                mSrlRefresh.finishRefresh();
                mSrlRefresh.finishLoadmore();

            }
        });
    }

    /**
     * 审批成功后在页面移除数据
     *
     * @param todoId todoId
     */
    private void removeItem(int todoId) {
        // Removes only the first model with a matching id and then stops. If no id matches,
        // nothing is removed, but the list is still saved and the adapter notified.
        Iterator<TodoListModel> iterator = mModels.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getTodoId() == todoId) {
                iterator.remove();
                break;
            }
        }

        // An empty list after removal shows the no-data placeholder.
        if (mModels.isEmpty()) {
            mFvFriendly.setTitle(getActivity().getString(R.string.friendly_no_data_hint));
            mFvFriendly.setVisibility(View.VISIBLE);
        }
        // The remaining list goes to AppConfig as Gson JSON, keyed by the status ordinal (not
        // getIndex) and the type code.
        AppConfig.getInstance(getActivity()).todoListJson(new Gson().toJson(mModels), mStatus.ordinal(), mTodoTypeCode);

        mAdapter.notifyDataSetChanged();
    }

    /**
     * 判断获取的数据是否为空
     *
     * @param model 业务模型
     * @return true：model为空，或者内容为空 false：model不为空，内容不为空
     */
    private boolean isEmpty(RootModel<TodoListRootModel> model) {
        // Null content, a null list or an empty list all count as empty. Short-circuit evaluation
        // keeps the later calls from running on null.
        return model.getContent() == null || model.getContent().getTodoList() == null ||
                model.getContent().getTodoList().isEmpty();
    }

    /**
     * Returns white when pressed. Otherwise it returns one of two color resources, chosen by
     * agree.
     */
    private int getColor(boolean pressed, boolean agree) {
        if (pressed) {
            return ContextCompat.getColor(getActivity(), R.color.color_ffffff);
        }
        return agree ?
                ContextCompat.getColor(getActivity(), R.color.color_00cc88) :
                ContextCompat.getColor(getActivity(), R.color.color_0099e6);
    }



    /**
     * 延迟刷新列表
     */
    private static class MyHandler extends Handler {

        /**
         * A weak reference, inside a static class that holds no outer reference, so a delayed
         * message does not keep the fragment alive.
         */
        private final WeakReference<TodokeyserchFragment> mActivity;

        public MyHandler(TodokeyserchFragment activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Any message triggers this, whatever its what value. If the fragment has already been
            // collected, the message is dropped.
            TodokeyserchFragment fragment = mActivity.get();
            if (fragment != null) {
                fragment.mAdapter.notifyDataSetInvalidated();
            }
        }
    }
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs the
     * fragment.
     */
    private final Handler mHandler = new MyHandler(this);

    private TodoListAdapter.OnTodoButtonListener _button = new TodoListAdapter.OnTodoButtonListener() {
        /**
         * 拒绝事件处理
         * @param position 位置
         */
        @Override
        public void onRejectClick(int position, TextView mTextView) {
            // getModel returns null for an empty list or a negative position, and the handler then
            // returns before changing any state.
            TodoListModel model = getModel(position);
            String todo_list_edit_info_hint = getActivity().getResources().getString(R.string.todo_list_edit_info_hint);
            if (model == null) {
                return;
            }
            // Stored so the later text watcher can apply this item's comment rule as the user
            // types.
            description = model.getHasDescription();

            mBtnReasonButton.setText("拒绝");
            // 判断是否必须填写意见
            if(description == DescriptionType.NEED_REJECT_DESC ||
                    description == DescriptionType.ALL ||
                    description == DescriptionType.ALL_NON_AGREE ){
                // agreed and mTextView are updated only on the required-comment path.
                agreed = 0;
                TodokeyserchFragment.this.mTextView = mTextView;
                mEtReasonContent.setHint(todo_list_edit_info_hint + "(必填)");
                mBtnReasonButton.setEnabled(false);
            }else {
                mEtReasonContent.setHint(todo_list_edit_info_hint+"(非必填)");
                mBtnReasonButton.setEnabled(true);
                // When the comment is optional, rejection can be submitted at once, so the button
                // is enabled and styled here.
                mBtnReasonButton.setBackgroundResource(R.drawable.adapter_todo_list_item_reject);
            }

            // 2 marks rejection. displayReason clears the field and runs checkButton after the
            // state set above.
            displayReason(model, model.getTodoId(), 2, model.getInitiatorName(), model.getHasDescription());
        }

        /**
         * 同意点击事件
         * @param position 位置
         */
        @Override
        public void onAgreeClick(int position, TextView mTextView) {
            Log.d("wolf","onAgreeClick 1");
            TodoListModel model = getModel(position);
            String todo_list_edit_info_hint = getActivity().getResources().getString(R.string.todo_list_edit_info_hint);
            if (model == null) {
                return;
            }
            Log.d("wolf","onAgreeClick 2");
            description = model.getHasDescription();

            mBtnReasonButton.setText("同意");
            // 判断是否必须填写意见
            if(description == DescriptionType.NEED_AGREE_DESC ||
                    description == DescriptionType.ALL){
                // Only NEED_AGREE_DESC and ALL require a comment for agreement. ALL_NON_AGREE
                // makes it optional here, unlike rejection.
                agreed = 1;
                TodokeyserchFragment.this.mTextView = mTextView;

                mBtnReasonButton.setEnabled(false);
                mEtReasonContent.setHint(todo_list_edit_info_hint + "(必填)");
            }else {
                mEtReasonContent.setHint(todo_list_edit_info_hint+"(非必填)");
                mBtnReasonButton.setEnabled(true);
                mBtnReasonButton.setBackgroundResource(R.drawable.adapter_todo_list_item_agree);
            }

            Log.d("wolf","onAgreeClick 3");
            // 1 marks agreement for the ButtonTag and the approval request.
            displayReason(model, model.getTodoId(), 1, model.getInitiatorName(), model.getHasDescription());
            Log.d("wolf","onAgreeClick 4");
        }

        /**
         * 返回model
         *
         * @param position 位置
         * @return model
         */
        private TodoListModel getModel(int position) {
            // These guards return null so both click handlers can bail out early.
            if (mModels == null || mModels.isEmpty()) {
                return null;
            }

            if (position < 0 || position > mModels.size()) {
                return null;
            }

            return mModels.get(position);
        }

        /**
         * 显示评论
         */
        private void displayReason(TodoListModel model, int todoId, int action, String initiatorName, DescriptionType hasDescription) {
            // Runs on the model before its initiator name and summary are read for the panel
            // header.
            model.decryptSomeField();
            // Action 2 is rejection and 1 is agreement. When the comment is required for the
            // action, mCurrentType is null, so ButtonTag.hasDescription() is false and an empty
            // reason is refused on submit. Otherwise it is ALL_NON_AGREE and may be left empty.
            boolean required = action == 2 ?
                    (hasDescription == DescriptionType.NEED_REJECT_DESC || hasDescription == DescriptionType.ALL || hasDescription == DescriptionType.ALL_NON_AGREE) :
                    (hasDescription == DescriptionType.NEED_AGREE_DESC || hasDescription == DescriptionType.ALL);
            mCurrentType = required ? null : DescriptionType.ALL_NON_AGREE;

            // Clearing the text fires both text watchers. The final checkButton("") then sets the
            // starting enabled state after the rejection/agreement handler has set it. Example:
            // when the comment is required mCurrentType is null, so the button starts disabled.
            mEtReasonContent.setText("");
            // The tag captures the item id, name, action and comment rule at this moment.
            // Submission reads the tag, not the current fields, so it always targets the item the
            // user tapped.
            mBtnReasonButton.setTag(new ButtonTag(todoId, initiatorName, action, mCurrentType));
            checkButton("");
            // Fills the panel header. This non-empty name is one of the conditions the layout
            // listener checks before showing the panel.
            mTvName.setText(model.getInitiatorName());
            mTvReasonTittle.setText(model.getSummary() );
            mEtReasonContent.setFocusable(true);
            mEtReasonContent.setFocusableInTouchMode(true);
            mEtReasonContent.requestFocus();
            // ALWAYS_VISIBLE keeps the keyboard up while the field takes focus. The global layout
            // listener switches the mode back once the keyboard shows.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            KeybordUtil.openKeybord(mEtReasonContent, getActivity());

        }
    };

    /**
     * 监听输入框输入
     */
    private TextWatcher _clickable = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Every edit re-evaluates the enabled state from the current text and mCurrentType.
            checkButton(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) { }
    };

    /**
     * 回复评论
     */
    private View.OnClickListener _submitApproval = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no ButtonTag (no item chosen yet), a tap does nothing.
            if (v == null || v.getTag() == null || !(v.getTag() instanceof ButtonTag)) {
                return;
            }
            ButtonTag tag = (ButtonTag) v.getTag();
            String reason = mEtReasonContent.getText().toString();
            // hasDescription() is true only when the comment is optional for the action. That is
            // the only case in which an empty reason goes through. The toast names the action: 2
            // shows reject, anything else shows agree.
            if (TextUtils.isEmpty(reason) && !tag.hasDescription()) {
                String action = getString(tag.getAction() == 2 ? R.string.reject : R.string.agree);
                MoaToast.makeText(getActivity(), getString(R.string.todo_list_edit_info, action), Toast.LENGTH_SHORT).show();
                return;
            }

            // The keyboard and panel are hidden before the request is sent. The typed text stays
            // in the field until the next displayReason clears it.
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            hideBottomView();
            submitApproval(tag.getTodoId(), tag.getAction(), reason, tag.getInitiatorName());
        }
    };

    /**
     * 创建tag
     */
    private class ButtonTag {
        /**
         * Snapshot of the item chosen for approval, stored as the submit button's tag.
         */
        private int todoId;
        private String initiatorName;
        private int action;
        private DescriptionType hasDescription;

        public ButtonTag(int todoId, String initiatorName, int action, DescriptionType hasDescription) {
            this.todoId = todoId;
            this.initiatorName = initiatorName;
            this.action = action;
            this.hasDescription = hasDescription;
        }

        public int getTodoId() {
            return todoId;
        }

        public void setTodoId(int todoId) {
            this.todoId = todoId;
        }

        public String getInitiatorName() {
            return initiatorName;
        }

        public void setInitiatorName(String initiatorName) {
            this.initiatorName = initiatorName;
        }

        public int getAction() {
            return action;
        }

        public void setAction(int action) {
            this.action = action;
        }

        /**
         * True only for ALL_NON_AGREE. displayReason stores null when a comment is required, so
         * this returns false and an empty reason is refused.
         */
        public boolean hasDescription() {
            return DescriptionType.ALL_NON_AGREE == hasDescription;
        }

        public void setHasDescription(DescriptionType hasDescription) {
            this.hasDescription = hasDescription;
        }

        @Override
        public String toString() {
            return "ButtonTag{" +
                    "todoId=" + todoId +
                    ", initiatorName='" + initiatorName + '\'' +
                    ", action=" + action +
                    ", hasDescription=" + hasDescription +
                    '}';
        }
    }

    /**
     * 点击列表进入详情页
     */
    private AdapterView.OnItemClickListener _itemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The list view position is used directly as an index into mModels. The null check
            // only covers null elements.
            TodoListModel model = mModels.get(position);
            if (model == null) {
                return;
            }

            // Builds the analytics event sent with LogAgent before navigating.
            HashMap<String, String> map = new HashMap<>();
            map.put("todoUrl", model.getDetailUrl());
            map.put("todoId", String.valueOf(model.getTodoId()));
            map.put("todoFlag", String.valueOf(model.getFlag()));
            map.put("initiatorName", model.getInitiatorName());
            LogAgent.onEvent("查看业务详情", map);

            // Flag 1 opens the native detail screen, with "0" when status is 1 and "1" otherwise.
            // Example: flag 1 and status 2 pass "1". Flag 2 opens the BPM detail screen with "1".
            if (model.getFlag() == 1) {
                if(status == 1){
                    ActSkip.todoDetail(getActivity(), String.valueOf(model.getTodoId()), "0", mTodoTypeName);
                }else{
                    ActSkip.todoDetail(getActivity(), String.valueOf(model.getTodoId()), "1", mTodoTypeName);
                }
            } else if(model.getFlag()==2){
                ActSkip.todoDetailBPM(getActivity(), String.valueOf(model.getTodoId()), "1", mTodoTypeName);
            } else {
                // Any other flag opens a web view, and only when a detail URL exists. The URL is
                // passed through AppUtil.getUrl.
                if (TextUtils.isEmpty(model.getDetailUrl())) {
                    return;
                }
                ActSkip.toWebView(fragment, "", model.getComments(), AppUtil.getUrl(getActivity(), model.getDetailUrl()));
            }
        }
    };

    /**
     * 获取待办接口回调
     */
    private IProcotolCallback<RootModel<TodoListRootModel>> _callback = new IProcotolCallback<RootModel<TodoListRootModel>>() {

        // No progress dialog for list loads; the refresh layout's own animation is what the user
        // sees.
        @Override
        public void onBegin() {
        }

        @Override
        public void onEnd() {
            // After a page-1 reload, an invalidate is posted to run 1000 ms later.
            if (refresh) {
                mHandler.sendMessageDelayed( mHandler.obtainMessage(0),
                        1000);
            }
            mSrlRefresh.finishRefresh();
            mSrlRefresh.finishLoadmore();
        }

        @Override
        public void onResult(RootModel<TodoListRootModel> model) {
            // A failed request clears isLoadMoneOk, so the next load-more asks for the same page
            // again. Example: indexMine 1, load-more makes it 2, the request fails, and the next
            // load-more requests page 2 again.
            if (model.getCode() != 0) {
                MoaToast.makeText(getActivity(), model.getMessage(), Toast.LENGTH_SHORT).show();
                isLoadMoneOk = false;
                return;
            }
            // A reload replaces the list, and items are shown only when there is also a non-empty
            // key.
            if (refresh) {
                mModels.clear();
                if (!isEmpty(model) && !TextUtils.isEmpty(mKey)) {
                    mFvFriendly.setVisibility(View.GONE);
                    mModels.addAll(model.getContent().getTodoList());
                    mAdapter.notifyDataSetChanged();
                } else {
                    mFvFriendly.setTitle(getActivity().getString(R.string.friendly_no_data_hint));
                    mFvFriendly.setVisibility(View.VISIBLE);
                    mModels.clear();
                    mAdapter.notifyDataSetChanged();
                    mAdapter.notifyDataSetChanged();
                }

            } else {
                // Load-more appends. An empty page also clears isLoadMoneOk, so the page number
                // does not advance on the next pull.
                if (isEmpty(model)) {
                    isLoadMoneOk = false;
                    MoaToast.makeText(getActivity(), getActivity().getString(R.string.toast_no_more), Toast.LENGTH_LONG).show();
                } else {
                    isLoadMoneOk = true;
                    mModels.addAll(model.getContent().getTodoList());
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };


    /**
     * Resets pagination and requests page 1. The status is sent as String.valueOf(status), while
     * refresh and load-more send mStatus.getIndex().
     */
    public void onSearchData(String key, int status) {
        this.mKey = key;
        this.status = status;
        refresh = true;
        isLoadMoneOk = true;
        indexMine = 1;
        MobileOAProtocol.getInstance().getTodoAndDoneList(String.valueOf(status), mTodoTypeCode, 1, mKey, _callback);
    }

    /**
     * 下拉
     */
    private OnRefreshListener _refresh = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshlayout) {
            // Pull-to-refresh re-reads the key from the activity before it requests page 1.
            refresh = true;
            isLoadMoneOk = true;
            indexMine = 1;
            KeySearchActivity activity = ((KeySearchActivity) getActivity());
            TodokeyserchFragment.this.setmKey(activity.getKey());
            MobileOAProtocol.getInstance().getTodoAndDoneList(mStatus.getIndex(), mTodoTypeCode, 1, TodokeyserchFragment.this.mKey, _callback);
        }
    };

    /**
     * One-based number of the page last requested. Reloads set it to 1, and load-more raises it
     * only after a successful page.
     */
    private int indexMine = 1;
    /**
     * True when the last list request succeeded with data, or when a reload has just reset
     * pagination.
     */
    private boolean isLoadMoneOk = true;


    /**
     * 上拉加载更多
     */
    private OnLoadmoreListener _loadMore = new OnLoadmoreListener() {
        @Override
        public void onLoadmore(RefreshLayout refreshlayout) {
            refresh = false;
            // Without braces, only the increment depends on the flag. The request runs on every
            // load-more.
            if (isLoadMoneOk)
                indexMine++;
            MobileOAProtocol.getInstance().getTodoAndDoneList(mStatus.getIndex(), mTodoTypeCode, indexMine,TodokeyserchFragment.this.mKey, _callback);
        }
    };


    /**
     * True while the latest list request is a page-1 reload. Both callbacks read it to choose
     * between replacing and appending.
     */
    private boolean refresh = true;
    private boolean update = false;


    /**
     * Kept only when ifSearch was true at attach time.
     */
    private KeySearchActivity mKeySearchActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (isIfSearch()) {
            mKeySearchActivity = (KeySearchActivity) activity;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        KeySearchActivity activity = ((KeySearchActivity) getActivity());
        // Does nothing while the activity's search box is empty. Otherwise it starts the refresh
        // animation and requests page 1 with the stored mKey.
        if (TextUtils.isEmpty(((KeySearchActivity) getActivity()).getmEtSearchKey().getText().toString())){
            return;
        }
        mSrlRefresh.autoRefresh();
        refresh = true;
        isLoadMoneOk = true;
        indexMine = 1;
        MobileOAProtocol.getInstance().getTodoAndDoneList(mStatus.getIndex(), mTodoTypeCode, 1, mKey, _callback);
        Log.d("wolf","TodokeyserchFragment onResume getTodoAndDoneList search");
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }



    /**
     * 一键操作传递所有待办ID
     */
    private List<String> getAllId(List<TodoListModel> todoList) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < todoList.size(); i++) {
            list.add(String.valueOf(todoList.get(i).getTodoId()));
        }
        return list;
    }



    /**
     * 清除页面
     */
    public void clearView() {
        // Empties the list and hides the comment panel. The placeholder view is left as it was.
        mModels.clear();
        mAdapter.notifyDataSetChanged();
        mLlReasonRoot.setVisibility(View.GONE);
    }

    public void hideBottomView() {
        // The null check allows calling this before the view exists. isShown() is also false when
        // an ancestor is hidden, and then visibility is not changed.
        if(mLlReasonRoot != null && mLlReasonRoot.isShown()){
            mLlReasonRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the selected shape when pressed and the normal shape otherwise, each chosen by agree.
     */
    private int getResId(boolean pressed, boolean agree) {
        if (pressed) {
            return agree ?
                    R.drawable.adapter_todo_list_item_agree_selected_shape :
                    R.drawable.adapter_todo_list_item_reject_selected_shape;
        }
        return agree ?
                R.drawable.adapter_todo_list_item_agree_shape :
                R.drawable.adapter_todo_list_item_reject_shape;
    }
}
