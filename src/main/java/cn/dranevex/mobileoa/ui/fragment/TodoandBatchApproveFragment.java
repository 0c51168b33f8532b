/*
 * Shows a paged list of to-do or done approval items in two interchangeable modes over one shared
 * model list: a pull-to-refresh list whose items carry agree and reject buttons, and a checkbox
 * list for approving many items at once. Page requests go through
 * MobileOAProtocol.getTodoAndDoneList into _callback, which either replaces mModels (while refresh
 * is true) or appends to it, caches replaced pages as JSON through AppConfig, and notifies the
 * adapters. A single approval opens a bottom popup for a reason, whose submit button carries a
 * ButtonTag and ends in submitApproval. A batch approval collects selected ids, confirms them in a
 * dialog and calls batchApprove, which then reloads page 1. onCreateView must build views, then
 * adapters, then listeners, then the popup, because each step uses fields set by the one before.
 */
package cn.dranevex.mobileoa.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dranevex.mobileoa.AppConfig;
import cn.dranevex.mobileoa.R;
import cn.dranevex.mobileoa.adapter.BatchApproveListAdapter;
import cn.dranevex.mobileoa.adapter.ToDoApproveListAdapter;
import cn.dranevex.mobileoa.adapter.TodoListAdapter;
import cn.dranevex.mobileoa.model.ResultModel;
import cn.dranevex.mobileoa.model.RootModel;
import cn.dranevex.mobileoa.model.TodoApprovedModel;
import cn.dranevex.mobileoa.model.TodoListModel;
import cn.dranevex.mobileoa.model.TodoListRootModel;
import cn.dranevex.mobileoa.protocol.IProcotolCallback;
import cn.dranevex.mobileoa.protocol.MobileOAProtocol;
import cn.dranevex.mobileoa.protocol.enums.DescriptionType;
import cn.dranevex.mobileoa.protocol.enums.TodoStatus;
import cn.dranevex.mobileoa.protocol.model.BatchApproveModel;
import cn.dranevex.mobileoa.support.ActSkip;
import cn.dranevex.mobileoa.ui.dialog.ApproveComfirmDialog;
import cn.dranevex.mobileoa.util.AppUtil;
import cn.dranevex.mobileoa.util.KeybordUtil;
import cn.dranevex.mobileoa.util.ToastCompat;
import cn.dranevex.mobileoa.util.Utils;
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
 * 可以批量审批的 待办/已办 页面
 */
public class TodoandBatchApproveFragment extends Fragment {

    //可下拉刷新的列表区域
    private RelativeLayout mRefreshView;
    //批量审批列表区域
    private RelativeLayout mNoRefreshView;
    private ListView mReflreshListView;
    private ListView mNoReflreshListView;
    private RelativeLayout mRlRoot;
    private TextView mTvTittle;
    //点击该文字同意
    private TextView mTvAgree;
    /**
     * Static, so every instance of this fragment shares one select-all flag; clickListener toggles
     * it, setSelectItem recomputes it from the selected-id count, and a replacing load or entering
     * batch mode resets it to false.
     */
    public static boolean ifAllChecked;
    //全选按钮
    private ImageView mIvCheck;
    //全选 文字部分
    private TextView mTvCount;
    private ToDoApproveListAdapter mRefreshAdapter;
    private BatchApproveListAdapter mNoRefreshAdapter;
    /**
     * Backing list handed to both adapters in loadDataAndShowUi, so additions, removals and clears
     * here change what both lists show once each adapter is notified.
     */
    private List<TodoListModel> mModels = new ArrayList<>();
    private SmartRefreshLayout mSrlRefresh;
    private FriendlyView mFvFriendly;
    private TodoStatus mStatus;
    private String mOriginal;
    private TextView tvName;
    private TextView tvReasonTitle;
    private TextView mTvName;
    private TextView mTvReasonTittle;
    private RelativeLayout mSelectView;
    private String mKey;
    /**
     * Reason rule of the item whose popup was opened last; the second TextWatcher in
     * initPopupwindow reads it together with the submit button's label.
     */
    private DescriptionType description;
    /**
     * Null when the open popup's reason is required and ALL_NON_AGREE when it is optional;
     * checkButton reads it on every edit.
     */
    private DescriptionType mCurrentType;
    /**
     * Progress dialog shared by single and batch submissions; each onBegin replaces it and the
     * matching onEnd dismisses whichever one is current.
     */
    private XProgressDialog mDialog;
    private TodoandBatchApproveFragment fragment;
    private EditText etInput;
    private Button reasonButton;
    private PopupWindow popupWindow;
    private TextView mTextView;
    private int agreed = -1;
    private int oldSize = -1;
    /**
     * True when the next list response should replace mModels (refresh, batch reload, resume, mode
     * switch), false when it should be appended (load more).
     */
    private boolean refresh = true;
    private boolean update = false;
    /**
     * Whether the last page request returned items; while false, load more repeats the same page
     * number instead of advancing.
     */
    private boolean isLoadMoneOk = true;
    /**
     * Number of the last requested page; refresh, resume and the batch reload reset it to 1.
     */
    private int indexMine = 1;
    private boolean ifBatchApprove;
    private String mTodoTypeCode;
    private String mTodoTypeName;
    /**
     * Created on the first agree tap in batch mode and reused for later taps.
     */
    private ApproveComfirmDialog comfirmDialog;


    public String getmKey() {
        return mKey;
    }

    public boolean isIfBatchApprove() {
        return ifBatchApprove;
    }

    public void setIfBatchApprove(boolean ifBatchApprove) {
        this.ifBatchApprove = ifBatchApprove;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Self reference that loadDataAndShowUi passes to both adapters.
        fragment = this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_batchapprove_layout, container, false);
        // initView fills the view fields loadDataAndShowUi uses, that method creates the adapters
        // registerListener wires up, and initPopupwindow creates etInput and reasonButton, which
        // the item buttons later configure.
        initView(view);
        loadDataAndShowUi();
        registerListener();
        initPopupwindow();
        return view;
    }

    /**
     * Builds the reason-input popup once per view creation: a full-width bottom sheet with the
     * initiator name, summary, reason field and cancel and submit buttons. The non-null background
     * together with outside-touchable lets a tap outside dismiss it, and focusable lets the
     * EditText receive the keyboard.
     */
    private void initPopupwindow() {
        popupWindow = new PopupWindow(getActivity());
        if (popupWindow != null && popupWindow.isShowing()) {
            return;
        }
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_input_reason,
                null);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(view);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvReasonTitle = (TextView) view.findViewById(R.id.tv_reason_title);
        etInput = (EditText) view.findViewById(R.id.et_activity_todo_list_reason_content);
        // _clickable runs checkButton on each edit, so the submit button is disabled while a
        // required reason is empty.
        etInput.addTextChangedListener(_clickable);
        etInput.setFocusable(true);
        etInput.setFocusableInTouchMode(true);
        etInput.requestFocus();
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        reasonButton = (Button) view.findViewById(R.id.btn_activity_todo_list_reason_button);
        reasonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == null || view.getTag() == null || !(view.getTag() instanceof ButtonTag)) {
                    return;
                }
                ButtonTag tag = (ButtonTag) view.getTag();
                String content = etInput.getText().toString();
                // 未填写理由
                if (TextUtils.isEmpty(content) && !tag.hasDescription()) {

                    // Action 2 is reject and anything else agree, giving the verb used in the
                    // toast that asks for a reason.
                    String text = getString(tag.action == 2 ? R.string.reject : R.string.agree);

                    MoaToast.makeText(getActivity(), getString(R.string.todo_list_edit_info, text), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Hides the soft keyboard and closes the popup before the request starts; on
                // success the popup is dismissed again, which has no further effect.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                popupWindow.dismiss();
                submitApproval(tag.getTodoId(), tag.getAction(), content, tag.getInitiatorName());
            }
        });
        // 弹窗消失时，收起输入框
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Every way of closing the popup (cancel, submit, outside tap, back key) ends
                // here, closing the keyboard and undoing the 0.5 window dim that showPop applied.
                KeybordUtil.closeKeybord(etInput, getActivity());
                Utils.setBackgroundAlpha(getActivity(), 1f);
            }

        });
        // Second watcher, registered after _clickable, choosing enabled state and background from
        // the button's label and the item's DescriptionType. For reject it gates on
        // NEED_REJECT_DESC, ALL or ALL_NON_AGREE; for agree it gates on NEED_AGREE_DESC or ALL,
        // and with ALL_NON_AGREE it enables the button whatever the text, since that type makes
        // only the reject reason required.
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (reasonButton.getText().equals("拒绝")) {
                    if (description == DescriptionType.NEED_REJECT_DESC
                            || description == DescriptionType.ALL
                            || description == DescriptionType.ALL_NON_AGREE) {
                        // Example: a NEED_REJECT_DESC item with the text ok enables the button
                        // with the reject background; clearing the text switches to the _no
                        // background and disables it.
                        if (!TextUtils.isEmpty(s.toString())) {
                            reasonButton.setBackgroundResource(R.drawable.adapter_todo_list_item_reject);
                            reasonButton.setEnabled(true);
                        } else {
                            reasonButton.setBackgroundResource(R.drawable.adapter_todo_list_item_no);
                            reasonButton.setEnabled(false);
                        }
                    }

                } else if (reasonButton.getText().equals("同意")) {
                    if (description == DescriptionType.NEED_AGREE_DESC
                            || description == DescriptionType.ALL) {
                        if (!TextUtils.isEmpty(s.toString())) {
                            reasonButton.setBackgroundResource(R.drawable.adapter_todo_list_item_reject);
                            reasonButton.setEnabled(true);
                        } else {
                            reasonButton.setBackgroundResource(R.drawable.adapter_todo_list_item_no);
                            reasonButton.setEnabled(false);
                        }
                    } else if (description == DescriptionType.ALL_NON_AGREE) {
                        reasonButton.setBackgroundResource(R.drawable.adapter_todo_list_item_reject);
                        reasonButton.setEnabled(true);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * Looks up every view of the fragment layout; the popup's own tv_name and tv_reason_title are
     * looked up separately in initPopupwindow.
     */
    public void initView(View view) {
        mRlRoot = (RelativeLayout) view.findViewById(R.id.rl_activity_todo_list_root);
        mReflreshListView = (ListView) view.findViewById(R.id.lv_activity_todo_list_content);
        mNoReflreshListView = (ListView) view.findViewById(R.id.no_refresh_listview);
        mFvFriendly = (FriendlyView) view.findViewById(R.id.fv_activity_todo_list_friendly);
        mTvTittle = (TextView) view.findViewById(R.id.tv_titile);
        mTvAgree = (TextView) view.findViewById(R.id.tv_agree);
        mTvName = (TextView) view.findViewById(R.id.tv_name);
        mTvReasonTittle = (TextView) view.findViewById(R.id.tv_reason_title);
        mSelectView = (RelativeLayout) view.findViewById(R.id.select_view);
        mIvCheck = (ImageView) view.findViewById(R.id.iv_check);
        mTvCount = (TextView) view.findViewById(R.id.tv_count);
        mRefreshView = (RelativeLayout) view.findViewById(R.id.rl_refresh_listview);
        mNoRefreshView = (RelativeLayout) view.findViewById(R.id.rl_no_refresh_listview);
        mSrlRefresh = (SmartRefreshLayout) view.findViewById(R.id.srl_activity_todo_list_refresh);

    }

    public void loadDataAndShowUi() {
        mStatus = TodoStatus.values()[getActivity().getIntent().getIntExtra("todoStatus", 1)];
        mOriginal = getActivity().getIntent().getStringExtra("original");
        mTodoTypeCode = getActivity().getIntent().getStringExtra("todoTypeCode");
        mTodoTypeName = getActivity().getIntent().getStringExtra("todoTypeName");
        // Both adapters wrap the same mModels list and get this fragment; the batch adapter also
        // gets _itemCheckListener to report check changes.
        mRefreshAdapter = new ToDoApproveListAdapter(getActivity(), mModels, mStatus, fragment);
        mNoRefreshAdapter = new BatchApproveListAdapter(getActivity(), mModels, mStatus, fragment, _itemCheckListener);
        mReflreshListView.setAdapter(mRefreshAdapter);
        mNoReflreshListView.setAdapter(mNoRefreshAdapter);
        // Counter text reads 全选 已选 followed by selected/loaded, e.g. 全选 已选2/5 with two of five
        // items selected.
        mTvCount.setText("全选 " + "已选" + mNoRefreshAdapter.getmIds().size() + "/" + mModels.size());
        // Starts in single-item mode with the pull-to-refresh list shown.
        changeView(false);
    }

    public void registerListener() {
        // Agree and reject taps inside an item of the refresh list go to _button, taps on the item
        // itself to _itemClick.
        mRefreshAdapter.setOnTodoButtonListener(_button);
        mReflreshListView.setOnItemClickListener(_itemClick);
        mSrlRefresh.setOnRefreshListener(_refresh);
        mSrlRefresh.setOnLoadmoreListener(_loadMore);
        mRlRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            }
        });
        mTvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens while no item is selected.
                if (mNoRefreshAdapter.getmIds().size() == 0) {
                    return;
                }
                if (comfirmDialog == null) {
                    comfirmDialog = new ApproveComfirmDialog(getActivity());
                }
                // The count is set after show(), and each tap installs a new confirm listener in
                // place of the previous one, so confirming approves the selection as it stands at
                // that moment.
                comfirmDialog.show();
                comfirmDialog.setText(mNoRefreshAdapter.getmIds().size() + "");
                comfirmDialog.getmConfirmText().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        batchApprove();
                        comfirmDialog.dismiss();
                    }
                });
            }
        });

        mIvCheck.setOnClickListener(clickListener);
        mTvCount.setOnClickListener(clickListener);
    }

    /**
     * Syncs the select-all icon, ifAllChecked and the agree text with the adapter's selected ids.
     * Example with five loaded items: zero selected shows the no_select icon and disables agree
     * with the DFE3E6 colour; three selected enables agree in 198BFF but keeps the no_select icon;
     * five selected sets ifAllChecked and the selected icon.
     */
    private void setSelectItem() {
        if (mNoRefreshAdapter.getmIds().size() != 0) {
            mTvAgree.setBackgroundColor(getResources().getColor(R.color.color_198BFF));
            mTvAgree.setEnabled(true);
        }
        if (mNoRefreshAdapter.getmIds().size() == 0) {
            ifAllChecked = false;
            mIvCheck.setImageDrawable(getResources().getDrawable(R.drawable.no_select));
            mTvAgree.setBackgroundColor(getResources().getColor(R.color.color_DFE3E6));
            mTvAgree.setEnabled(false);
        } else if (mNoRefreshAdapter.getmIds().size() != getAllId(mModels).size()) {
            ifAllChecked = false;
            mIvCheck.setImageDrawable(getResources().getDrawable(R.drawable.no_select));
        } else {
            ifAllChecked = true;
            mIvCheck.setImageDrawable(getResources().getDrawable(R.drawable.selected));
            mTvAgree.setEnabled(true);
        }
    }

    /**
     * Wraps each selected id string, in selection order, in a BatchApproveModel with an empty
     * second value for the batch request.
     */
    private List<BatchApproveModel> getIds(List<String> ids) {
        List<BatchApproveModel> model = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            model.add(new BatchApproveModel(ids.get(i), ""));
        }
        return model;
    }

    /**
     * Shared by the check icon and the select-all text: toggles between selecting every loaded
     * item id and selecting none, then refreshes the icon, agree text, counter and batch list.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!ifAllChecked) {
                ifAllChecked = true;
                mNoRefreshAdapter.getmIds().clear();
                // Clears first, then hands the adapter a fresh list of all ids built from mModels.
                mNoRefreshAdapter.setmIds(getAllId(mModels));
            } else {
                ifAllChecked = false;
                mNoRefreshAdapter.getmIds().clear();
            }
            setSelectItem();
            mTvCount.setText("全选 " + "已选" + mNoRefreshAdapter.getmIds().size() + "/" + mModels.size());
            mNoRefreshAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Called by the batch adapter with the checked position; only the counter text and the
     * select-all and agree state are refreshed here.
     */
    private BatchApproveListAdapter.ItemCheckListener _itemCheckListener = new BatchApproveListAdapter.ItemCheckListener() {
        @Override
        public void OnItemCheck(int position) {
            mTvCount.setText("全选 " + "(已选" + mNoRefreshAdapter.getmIds().size() + "/" + mModels.size() + ")");
            setSelectItem();
        }
    };


    /**
     * Handles agree and reject taps from the refresh list: each records the item's reason rule,
     * labels the submit button, marks the hint as required or optional, sets the button's starting
     * state, then opens the popup through showPop with action 1 for agree or 2 for reject.
     */
    private TodoListAdapter.OnTodoButtonListener _button = new TodoListAdapter.OnTodoButtonListener() {
        @Override
        public void onRejectClick(int position, TextView tv) {
            TodoListModel model = getModel(position);
            String hint = getActivity().getResources().getString(R.string.todo_list_edit_info_hint);
            if (model == null) {
                return;
            }
            description = model.getHasDescription();
            reasonButton.setText("拒绝");
            if (description == DescriptionType.NEED_REJECT_DESC || description == DescriptionType.ALL
                    || description == DescriptionType.ALL_NON_AGREE) {
                // ALL_NON_AGREE also makes the reject reason required, so the button starts
                // disabled until text is typed.
                agreed = 0;
                mTextView = tv;
                etInput.setHint(hint + "(必填)");
                reasonButton.setEnabled(false);
            } else {
                etInput.setHint(hint + "(非必填)");
                reasonButton.setEnabled(true);
                reasonButton.setBackgroundResource(R.drawable.adapter_todo_list_item_reject);

            }
            showPop(model, model.getTodoId(), 2, model.getInitiatorName(), model.getHasDescription());
        }

        @Override
        public void onAgreeClick(int position, TextView tv) {
            TodoListModel model = getModel(position);
            String hint = getActivity().getResources().getString(R.string.todo_list_edit_info_hint);
            if (model == null) {
                return;
            }
            description = model.getHasDescription();
            reasonButton.setText("同意");
            // ALL_NON_AGREE is not in this list, so agreeing on such an item leaves the reason
            // optional.
            if (description == DescriptionType.NEED_AGREE_DESC || description == DescriptionType.ALL) {
                agreed = 1;
                mTextView = tv;
                reasonButton.setEnabled(false);
                etInput.setHint(hint + "(必填)");
            } else {
                reasonButton.setEnabled(true);
                etInput.setHint(hint + "(非必填)");
                reasonButton.setBackgroundResource(R.drawable.adapter_todo_list_item_agree);

            }
            showPop(model, model.getTodoId(), 1, model.getInitiatorName(), model.getHasDescription());
        }


        // Returns null for an empty list or a position outside the checked bounds, and both
        // callers then ignore the tap.
        private TodoListModel getModel(int position) {
            if (mModels == null || mModels.isEmpty()) {
                return null;
            }
            if (position < 0 || position > mModels.size()) {
                return null;
            }
            return mModels.get(position);
        }


        // Prepares and shows the popup for one item. decryptSomeField is called on the model
        // before its initiator name and summary are put into the popup. Clearing the text and
        // calling checkButton with an empty string set the starting enabled state from the rule
        // just stored in mCurrentType.
        private void showPop(TodoListModel model, int id, int action, String initiatorName, DescriptionType hasDescription) {
            model.decryptSomeField();
            getString(action == 2 ? R.string.reject : R.string.agree);
            // A required reason stores a null type and an optional one stores ALL_NON_AGREE, so
            // checkButton and ButtonTag allow an empty reason only when it is optional.
            boolean required = action == 2
                    ? hasDescription == DescriptionType.NEED_REJECT_DESC || hasDescription == DescriptionType.ALL
                    || hasDescription == DescriptionType.ALL_NON_AGREE
                    : hasDescription == DescriptionType.NEED_AGREE_DESC || hasDescription == DescriptionType.ALL;
            mCurrentType = required ? null : DescriptionType.ALL_NON_AGREE;
            etInput.setText("");
            reasonButton.setTag(new ButtonTag(id, initiatorName, action, mCurrentType));
            checkButton("");
            tvName.setText(model.getInitiatorName());
            tvReasonTitle.setText(model.getSummary());

            // Anchored on the first child of the activity's content view, at the bottom centre of
            // the window; the window is then dimmed to half alpha until the dismiss listener
            // restores it.
            popupWindow.showAtLocation(((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            Utils.setBackgroundAlpha(getActivity(), 0.5f);
            // The keyboard is opened 200 ms later, after showAtLocation has returned, so it
            // targets the popup's EditText once the popup is shown.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeybordUtil.openKeybord(etInput, getActivity());
                }
            }, 200);
        }

    };


    /**
     * Disables the submit button only when the text is empty and mCurrentType is not
     * ALL_NON_AGREE. Example: a required reason (mCurrentType null) with empty text gives
     * clickable = !(true && true) = false; the same empty text with ALL_NON_AGREE gives !(true &&
     * false) = true.
     */
    private void checkButton(String text) {
        boolean allNonAgree = DescriptionType.ALL_NON_AGREE == mCurrentType;
        boolean ifEmpty = TextUtils.isEmpty(text);
        boolean clickable = !(ifEmpty && !allNonAgree);
        reasonButton.setEnabled(clickable);
    }

    private TextWatcher _clickable = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            checkButton(s.toString());
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 同意/拒绝 提交
     *
     * @param todoId
     * @param action
     * @param reason
     * @param initiatorName
     */
    private void submitApproval(final int todoId, final int action, final String reason, final String initiatorName) {
        MobileOAProtocol.getInstance().approval(todoId, reason, action, new IProcotolCallback<RootModel<ResultModel>>() {
            @Override
            public void onBegin() {
                // Stored in the shared mDialog field so onEnd can dismiss it.
                mDialog = new XProgressDialog(getActivity(), getString(R.string.progress_submit), XProgressDialog.THEME_SPOT);
                mDialog.show();
            }

            @Override
            @SuppressLint("StringFormatInvalid")
            public void onResult(RootModel<ResultModel> model) {
                // The fragment may have been detached while the request ran; getActivity() is then
                // null and nothing is shown.
                if (getActivity() == null) {
                    return;
                }
                if (model.getCode() != 0) {
                    if (model.getCode() == 10) {
                        String tip = getActivity().getString(R.string.toast_approval_timeout_hint, initiatorName, mTodoTypeName);

                        MoaToast.makeText(getActivity(), tip, Toast.LENGTH_SHORT).show();
                    } else {
                        MoaToast.makeText(getActivity(), model.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                ResultModel result = model.getContent();
                // 审批成功
                if ("0".equals(result.getResult())) {
                    // On success the item is removed locally instead of reloading the list.
                    removeItem(todoId);
                    KeybordUtil.closeKeybord(etInput, getActivity());
                    popupWindow.dismiss();
                    MoaToast.makeText(getActivity(), "审批成功", Toast.LENGTH_SHORT).show();
                }
                // 已经被审批
                else if ("4".equals(result.getResult())) {

                    MoaToast.makeText(getActivity(), getActivity().getString(R.string.toast_been_approval_hint, initiatorName, mTodoTypeName), Toast.LENGTH_SHORT).show();
                }
                // 已经被撤回
                else if ("7".equals(result.getResult())) {

                    MoaToast.makeText(getActivity(), getActivity().getString(R.string.toast_approval_cancel_hint, initiatorName, mTodoTypeName), Toast.LENGTH_SHORT).show();
                } else {
                    MoaToast.makeText(getActivity(), getActivity().getString(R.string.toast_operation_failure), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onEnd() {
                if (getActivity() == null) {
                    return;
                }
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
    }

    private void removeItem(int id) {
        Iterator<TodoListModel> iterator = mModels.iterator();
        while (iterator.hasNext()) {
            TodoListModel model = iterator.next();
            if (model.getTodoId() == id) {
                iterator.remove();
                break;
            }
        }
        if (mModels.isEmpty()) {
            mFvFriendly.setTitle(getActivity().getString(R.string.friendly_todo_list_hint, mStatus.getName(), mTodoTypeName));
            mFvFriendly.setVisibility(View.VISIBLE);
        }
        AppConfig.getInstance(getActivity()).todoListJson(new Gson().toJson(mModels), mStatus.ordinal(), mTodoTypeCode);
        mRefreshAdapter.notifyDataSetChanged();
    }

    /**
     * Pull-to-refresh: resets paging to page 1, marks the response as a replacement and re-enables
     * page advancing.
     */
    private OnRefreshListener _refresh = new OnRefreshListener() {
        @Override
        public void onRefresh(RefreshLayout refreshlayout) {

            isLoadMoneOk = true;
            indexMine = 1;
            refresh = true;
            MobileOAProtocol.getInstance().getTodoAndDoneList(mStatus.getIndex(), mTodoTypeCode, 1, mKey, _callback);
        }
    };
    private OnLoadmoreListener _loadMore = new OnLoadmoreListener() {
        @Override
        public void onLoadmore(RefreshLayout refreshlayout) {
            // Advances only after a successful page. Example: at page 2 a load more requests page
            // 3; if page 3 comes back empty isLoadMoneOk turns false, so the next load more asks
            // for page 3 again instead of 4.
            if (isLoadMoneOk) {
                indexMine++;
            }
            refresh = false;
            MobileOAProtocol.getInstance().getTodoAndDoneList(mStatus.getIndex(), mTodoTypeCode, indexMine, mKey, _callback);
        }
    };
    /**
     * Opens the detail of the tapped item, using the list position directly as the index into
     * mModels, after logging a view-detail event with its url, id, flag and initiator.
     */
    private AdapterView.OnItemClickListener _itemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TodoListModel model = mModels.get(position);
            if (model == null) {
                return;
            }

            HashMap<String, String> maps = new HashMap<>();
            maps.put("todoUrl", model.getDetailUrl());
            maps.put("todoId", String.valueOf(model.getTodoId()));
            maps.put("todoFlag", String.valueOf(model.getFlag()));
            maps.put("initiatorName", model.getInitiatorName());
            LogAgent.onEvent("查看业务详情", maps);

            // Flag 1 opens the regular detail with "0" for the UNAPPROVE status and "1" otherwise,
            // flag 2 opens the BPM detail with "0", and any other flag opens the detail url in a
            // web view, or nothing when there is no url.
            if (model.getFlag() == 1) {
                if (mStatus == TodoStatus.UNAPPROVE) {
                    ActSkip.todoDetail(getActivity(), String.valueOf(model.getTodoId()), "0", mTodoTypeName);
                } else {
                    ActSkip.todoDetail(getActivity(), String.valueOf(model.getTodoId()), "1", mTodoTypeName);
                }
            } else if (model.getFlag() == 2) {
                ActSkip.todoDetailBPM(getActivity(), String.valueOf(model.getTodoId()), "0", mTodoTypeName);
            } else {
                if (TextUtils.isEmpty(model.getDetailUrl())) {
                    return;
                }
                // The detail url is passed through AppUtil.getUrl before opening.
                String url = AppUtil.getUrl(getActivity(), model.getDetailUrl());
                ActSkip.toSystemWebView(getActivity(), "", model.getComments(), url);

            }

        }
    };
    /**
     * Shared by every list request (refresh, load more, resume and the reload after a batch
     * approval); the refresh flag decides whether the response replaces or extends mModels.
     */
    private IProcotolCallback<RootModel<TodoListRootModel>> _callback = new IProcotolCallback<RootModel<TodoListRootModel>>() {
        @Override
        public void onBegin() {

        }

        @Override
        public void onResult(RootModel<TodoListRootModel> model) {
            // A detached fragment or a non-zero code counts as a failed page, so the next load
            // more will not advance the page number.
            if (getActivity() == null) {
                isLoadMoneOk = false;
                return;
            }
            if (model.getCode() != 0) {
                MoaToast.makeText(getActivity(), model.getMessage(), Toast.LENGTH_SHORT).show();
                isLoadMoneOk = false;
                return;
            }
            if (refresh) {
                // mModels is cleared before the emptiness check, so an empty first page leaves an
                // empty list, shows the empty-state title and clears the cached JSON by passing
                // null.
                mModels.clear();
                if (isEmpty(model)) {
                    String format = getActivity().getString(R.string.friendly_todo_list_hint, mStatus.getName(), mTodoTypeName);
                    mFvFriendly.setTitle(format);
                    mFvFriendly.setVisibility(View.VISIBLE);
                    AppConfig.getInstance(getActivity()).todoListJson(null, mStatus.ordinal(), mTodoTypeCode);
                    mModels.clear();
                    mRefreshAdapter.notifyDataSetChanged();
                    mNoRefreshAdapter.notifyDataSetChanged();
                    mTvCount.setText("全选 " + "已选" + mNoRefreshAdapter.getmIds().size() + "/" + mModels.size());
                } else {
                    //保存列表Json
                    AppConfig.getInstance(getActivity()).todoListJson(new Gson().toJson(model.getContent().getTodoList()), mStatus.ordinal(), mTodoTypeCode);
                    mFvFriendly.setVisibility(View.GONE);
                    mModels.addAll(model.getContent().getTodoList());
                    // New content starts with select-all off; both adapters are notified because
                    // they share mModels.
                    ifAllChecked = false;
                    mNoRefreshAdapter.notifyDataSetChanged();
                    mRefreshAdapter.notifyDataSetChanged();
                    mTvCount.setText("全选 " + "已选" + mNoRefreshAdapter.getmIds().size() + "/" + mModels.size());
                }
                int newSize = mModels.size();
                if (oldSize != -1 && oldSize != newSize) {
                    update = true;
                    oldSize = -1;
                }
            } else {
                // For load more, an empty page stops advancing and shows a no-more toast;
                // otherwise the page is appended and only the refresh list is redrawn. Appended
                // pages are not written to the cache.
                if (isEmpty(model)) {
                    isLoadMoneOk = false;
                    MoaToast.makeText(getActivity(), getActivity().getString(R.string.toast_no_more), Toast.LENGTH_LONG).show();
                } else {
                    isLoadMoneOk = true;
                    mModels.addAll(model.getContent().getTodoList());
                    mRefreshAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onEnd() {
            if (getActivity() == null) {
                return;
            }
            if (refresh) {
                // After a replacing load, MyHandler invalidates the refresh adapter one second
                // later.
                mHandler.sendMessageDelayed(mHandler.obtainMessage(0), 1000);
            }
            // Both finish calls are made whichever kind of load was running.
            mSrlRefresh.finishRefresh();
            mSrlRefresh.finishLoadmore();
        }
    };

    /**
     * Treats a missing content object, a missing list and an empty list alike as an empty page.
     */
    private boolean isEmpty(RootModel<TodoListRootModel> model) {
        return model.getContent() == null || model.getContent().getTodoList() == null
                || model.getContent().getTodoList().isEmpty();
    }

    /**
     * Holds the fragment only through a WeakReference, so a delayed message still queued does not
     * keep it reachable; if the fragment has been collected the message is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<TodoandBatchApproveFragment> mActivity;

        public MyHandler(TodoandBatchApproveFragment activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TodoandBatchApproveFragment activity = mActivity.get();
            if (activity == null) {
                return;
            }
            activity.mRefreshAdapter.notifyDataSetInvalidated();
        }
    }

    /**
     * Maps a button state to a colour int: white when isWhite, else 00cc88 for agree and 0099e6
     * for reject, resolved against the activity.
     */
    private int getColor(boolean isWhite, boolean isAgree) {
        int color;
        if (isWhite) {
            color = R.color.color_ffffff;
        } else {
            if (isAgree) {
                color = R.color.color_00cc88;
            } else {
                color = R.color.color_0099e6;
            }
        }

        return ContextCompat.getColor(getActivity(), color);
    }

    /**
     * Picks the agree or reject shape drawable, using the selected variant when pressed is true.
     */
    private int getResId(boolean pressed, boolean isAgree) {
        int resId;
        if (!pressed) {
            if (isAgree) {
                resId = R.drawable.adapter_todo_list_item_agree_shape;
            } else {
                resId = R.drawable.adapter_todo_list_item_reject_shape;
            }
        } else {
            if (isAgree) {
                resId = R.drawable.adapter_todo_list_item_agree_selected_shape;
            } else {
                resId = R.drawable.adapter_todo_list_item_reject_selected_shape;
            }
        }
        return resId;
    }


    /**
     * Assigned during construction; _callback, created earlier in field order, reads it only from
     * onEnd, which runs after construction.
     */
    private final Handler mHandler = new MyHandler(this);


    /**
     * Switches between the refresh list and the batch checkbox list, both showing mModels.
     * Entering batch mode resets select-all and syncs the counter, icon and agree text through
     * setSelectItem; leaving it clears the selected ids. refresh is set so the next list response
     * replaces the list.
     */
    public void changeView(boolean ifBatch) {
        if (!mReflreshListView.isStackFromBottom()) {
            mReflreshListView.setStackFromBottom(true);
        }
        mReflreshListView.setStackFromBottom(false);
        setIfBatchApprove(ifBatch);
        refresh = true;
        if (ifBatch) {
            ifAllChecked = false;
            mNoRefreshAdapter.notifyDataSetChanged();
            mRefreshView.setVisibility(View.GONE);
            mNoRefreshView.setVisibility(View.VISIBLE);
            mTvCount.setText("全选 " + "已选" + mNoRefreshAdapter.getmIds().size() + "/" + mModels.size());
            setSelectItem();
        } else {
            mNoRefreshView.setVisibility(View.GONE);
            mNoRefreshAdapter.getmIds().clear();
            mRefreshView.setVisibility(View.VISIBLE);
            mRefreshAdapter.notifyDataSetChanged();
        }


    }

    private List<String> getAllId(List<TodoListModel> models) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < models.size(); i++) {
            ids.add(String.valueOf(models.get(i).getTodoId()));
        }
        return ids;
    }

    public void batchApprove() {
        MobileOAProtocol.getInstance().batchApprove(getIds(mNoRefreshAdapter.getmIds()), "1", mTodoTypeCode, new IProcotolCallback<RootModel<TodoApprovedModel>>() {
            @Override
            public void onBegin() {
                mDialog = new XProgressDialog(getActivity(), getString(R.string.progress_submit), XProgressDialog.THEME_SPOT);
                mDialog.show();
                mTvAgree.setEnabled(false);
            }

            @Override
            public void onResult(RootModel<TodoApprovedModel> model) {
                if (getActivity() == null) {
                    return;
                }
                mNoRefreshAdapter.getmIds().clear();
                // setSelectItem disables the agree text for the now empty selection; the later
                // setEnabled(true) makes it clickable again, and its click handler still returns
                // early while nothing is selected.
                setSelectItem();
                if (model.getContent() != null) {
                    String success = model.getContent().successCount;
                    String error = model.getContent().errorCount;
                    showToast(success, error);
                }
                refresh = true;
                isLoadMoneOk = true;
                indexMine = 1;
                mTvAgree.setEnabled(true);
                MobileOAProtocol.getInstance().getTodoAndDoneList(mStatus.getIndex(), mTodoTypeCode, 1, mKey, _callback);
            }

            @Override
            public void onEnd() {
                if (getActivity() == null) {
                    return;
                }
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }
        });
    }


    /**
     * Shows the batch result as a centred custom toast. Example: success "3" and error "1" give
     * 已审批成功3项,失败1项.
     */
    public void showToast(String success, String error) {
        ToastCompat toast = new ToastCompat(getActivity());
        View toastView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_toast, null);
        TextView tvmesg = (TextView) toastView.findViewById(R.id.tv_mesg);
        tvmesg.setText("已审批成功" + success + "项" + "," + "失败" + error + "项");
        toast.setView(toastView);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show(getActivity(), toast);

    }

    private class ButtonTag {

        public ButtonTag(int todoId, String initiatorName, int action, DescriptionType hasDescription) {
            this.todoId = todoId;
            this.initiatorName = initiatorName;
            this.action = action;
            this.hasDescription = hasDescription;
        }

        private int todoId;
        private String initiatorName;
        private int action;
        private DescriptionType hasDescription;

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
         * True only for ALL_NON_AGREE, which showPop stores when the reason is optional, so the
         * submit click accepts an empty reason exactly then.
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

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume replaces the list: refresh is set, the refresh header is started with
        // autoRefresh and page 1 is also requested directly through _callback.
        this.refresh = true;
        // The fragment root takes focus so its key listener receives the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On back key release an open popup is dismissed and the event consumed; otherwise
                // the key falls through to the activity.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                        return true;//如果到这一步了，就不往下触发activity的返回事件，直接被消耗掉。
                    }
                    return false;//如果没弹出，activity接着自己的返回键流程走
                }
                return false;
            }
        });
        mSrlRefresh.autoRefresh();
        MobileOAProtocol.getInstance().getTodoAndDoneList(mStatus.getIndex(), mTodoTypeCode, 1, mKey, _callback);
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
}
