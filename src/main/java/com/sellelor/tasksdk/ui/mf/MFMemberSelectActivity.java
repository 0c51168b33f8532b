/*
 * Lets the user pick members of one workflow, either a single assignee (with an optional "no
 * assignee" row) or several, and returns the choice to the caller; it can also just list an
 * existing selection read-only. onCreate reads the launch flags from the Intent, builds the views,
 * creates the list adapter, fires asynchronous member and manifest queries and registers this
 * activity for manifest and member events. Answers arrive through the event callbacks and are
 * matched to their request by the stored call ids. Picks made in the company directory come back
 * through onActivityResult and trigger a second member fetch. mMemSelectCount is kept in step with
 * the adapter's multi-selected set by hand, and the confirm button or a single tap ends the screen
 * with setResult and finish.
 */
package com.sellelor.tasksdk.ui.mf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.NumberUtil;
import com.sellelor.base.util.StrUtil;
import com.sellelor.base.util.TxtUtil;
import com.sellelor.base.util.ViewUtil;
import com.sellelor.tasksdk.R;
import com.sellelor.tasksdk.api.TaskAPI;
import com.sellelor.tasksdk.api.UCExtAPI;
import com.sellelor.tasksdk.common.ReturnData;
import com.sellelor.tasksdk.common.constants.ExtraConstants;
import com.sellelor.tasksdk.common.error.ErrHandler;
import com.sellelor.tasksdk.core.CacheManager;
import com.sellelor.tasksdk.core.ServiceFactory;
import com.sellelor.tasksdk.core.entity.Manifest;
import com.sellelor.tasksdk.core.entity.Member;
import com.sellelor.tasksdk.core.entity.MfMemRelation;
import com.sellelor.tasksdk.core.entity.UpdateReturnValue;
import com.sellelor.tasksdk.core.event.ManifestEvent;
import com.sellelor.tasksdk.core.event.MemberEvent;
import com.sellelor.tasksdk.ui.base.BaseActivity;
import com.sellelor.tasksdk.ui.view.MemSearchFloatingBar;
import com.sellelor.tasksdk.ui.view.OrganizationSelectBar;
import com.sellelor.tasksdk.util.UserUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * MFMemberSelectActivity用于工作流人员选择(指定者)
 */
public class MFMemberSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener,
    ManifestEvent.IMFMembersLoadEvent, ManifestEvent.IManifestLoadEvent, ManifestEvent.IManifestMemEvent, MemberEvent.IMemberListLoadEvent, MFMemSelectAdapter.OnCkbCheckedChangedListener
{
    // request id
    private int mMemLoadCallId;
    /**
     * Ids returned by the service queries; each callback compares its callId with the matching
     * field so that answers to other screens' requests are ignored.
     */
    private int mMFLoadCallId;
    private int mLoadOrgMemCallId;
    private int mLoadMemAddCallId;

    // 是否显示已选定人员
    private boolean isReadOnlyMode;
    // 是否显示选择组织架构入口
    private boolean isSupportOrganization;
    // 是否显示自己
    private boolean isShowMe;
    // 是否支持多选
    private boolean isMultiSelect;
    // 单选支持返回选择结果
    private boolean isSingleSelectReturn;

    // 是否显示 "不指定" 项
    private boolean isShowNoAssign;

    // 工作流人员选择方式
    private int mMemSelectType;

    // 工作流ID
    private String mMFUid;
    // ui 参数： title
    private String mTitle;

    // UI 相关
    // general controller
    private Toolbar mToolbar;
    private TextView mTitleTV;
    // search controller
    private LinearLayout mSearchEntryBarLL;
    private RelativeLayout mSearchEntryBarRL;
    private MemSearchFloatingBar mMemSearchFloatingBar;

    private OrganizationSelectBar mOrgSelectBar;
    private OrganizationSelectBar noAssignBar;
    // 成员列表 ListView
    private ListView mMemListView;
    private ImageView mMemListMaskIV;
    // 缓存 Adapter
    private MFMemSelectAdapter mMemSelectAdapter;
    // 已选择数量和对应的最大值
    private int mMemSelectCount;
    /**
     * Denominator of the "count/max" label; set to the size of the member list each time that list
     * is loaded or extended.
     */
    private int mMemSelectMax;

    // 选定人员 TextView
    private TextView mMemCountTV;
    // 选定人员 Button
    private Button mMemSelectConfirmBTN;
    // 选定人员布局
    private RelativeLayout mMemSelectOptionRL;
    private RelativeLayout mMemSearchFloatingBarRL;

    // 默认选定的成员
    private long[] mDefaultSelectMemIds;
    /**
     * Member preselected in single-select mode; when it is null the "no assignee" row starts out
     * marked.
     */
    private Member mDefaultSelectMemEntity;
    // 默认部分人员已经被选中，已选中人员会出现在多选列表中且不可删除
    private long[] mUnchangedMemIds;
    private Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "onCreate");

        mContext = this;

        // initSetting must run first because its flags decide which views get built. initView runs
        // before initData because initData attaches the adapter to the list view that initView
        // looks up, after the header rows have been added.
        setContentView(R.layout.ts_mf_select_member);
        initSetting();
        initView();
        initData();
        registerEvent();
    }

    private void initSetting() {
        Intent intent = getIntent();
        // Extras that are absent fall back to defaults: show me and show "no assignee" default to
        // true, and every other flag defaults to false.
        mMemSelectType = intent.getIntExtra("extra_mfmem_select_type", 0);
        mTitle = intent.getStringExtra("extra_ui_title");
        mMFUid = intent.getStringExtra("extra_mf_id");

        isReadOnlyMode = intent.getBooleanExtra("extra_read_only", false);
        isSupportOrganization = intent.getBooleanExtra("extra_select_support_organization", false);
        isShowMe = intent.getBooleanExtra("extra_show_me", true);
        isShowNoAssign = intent.getBooleanExtra("extra_show_no_assign", true);

        isSingleSelectReturn = intent.getBooleanExtra("extra_single_select_return", false);
        isMultiSelect = intent.getBooleanExtra("extra_multi_select", false);

        mDefaultSelectMemEntity = intent.getParcelableExtra("extra_member");
        mDefaultSelectMemIds = intent.getLongArrayExtra("extra_member_ids");
        mUnchangedMemIds = intent.getLongArrayExtra("extra_default_member_ids");

        // The counter starts at the number of preselected ids. With 3 ids and 10 loaded members,
        // the label later reads "3/10".
        if (mDefaultSelectMemIds != null) {
            mMemSelectCount = mDefaultSelectMemIds.length;
        } else {
            mMemSelectCount = 0;
        }

        LogUtil.i(TAG, "extra param: mMFUid = %s, defaultMember: %s, isMultiSelect: %b, mDefaultSelectMemIds: %s",
            mMFUid, mDefaultSelectMemEntity, isMultiSelect, StrUtil.longArrayToStr(mDefaultSelectMemIds));
    }

    private void initView() {
        initToolBar();
        initSearchFloatingBar();
        initSearchEntryBar();
        initOrganizationBar();

        // The "no assignee" bar exists only in single-select mode, so noAssignBar stays null when
        // isMultiSelect is set; initMemListView and onItemClick use the same condition before
        // touching it.
        if (!isMultiSelect) {
            initNoAssignBar();
        }

        initMemListView();
        initMemConfirmView();
    }

    private void initToolBar() {
        mToolbar = (Toolbar) findViewById(R.id.ts_common_tool_bar);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.mipmap.ts_common_close_icon);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mTitleTV = (TextView) mToolbar.findViewById(R.id.ts_common_title_tv);
        if (!TxtUtil.isEmpty(mTitle)) {
            mTitleTV.setText(mTitle);
        }
    }

    private void initSearchFloatingBar() {
        mMemSearchFloatingBar = new MemSearchFloatingBar(mContext);
        mMemSearchFloatingBar.setSearchTip(getString(R.string.ts_common_search_members));
        // Empty text restores the directory header and the mask and clears the adapter filter. Any
        // other text hides the header, removes the mask so the filtered rows can be seen, and
        // filters the adapter. The header is toggled only under the same condition that added it.
        mMemSearchFloatingBar.setOnTextChangedListener(new MemSearchFloatingBar.onTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (TextUtils.isEmpty(charSequence.toString())) {
                    if (isSupportOrganization && !isReadOnlyMode) {
                        setOrgBarVisible(true);
                    }
                    mMemListMaskIV.setVisibility(View.VISIBLE);
                    mMemSelectAdapter.setFilter(null);
                } else {
                    if (isSupportOrganization && !isReadOnlyMode) {
                        setOrgBarVisible(false);
                    }
                    mMemListMaskIV.setVisibility(View.GONE);
                    mMemSelectAdapter.setFilter(charSequence);
                }
            }
        });
        // Closing the floating search bar leaves search mode fully, which also clears the filter.
        mMemSearchFloatingBar.setOnDismissListener(new MemSearchFloatingBar.onSearchEventListener() {
            @Override
            public void onSearchShow() {
            }

            @Override
            public void onSearchDismiss() {
                disableSearchMode();
            }
        });

        mMemSearchFloatingBarRL = (RelativeLayout) findViewById(R.id.search_floating_bar);
        mMemSearchFloatingBarRL.addView(mMemSearchFloatingBar);
    }

    private void initSearchEntryBar() {
        mSearchEntryBarRL = (RelativeLayout) findViewById(R.id.member_search_entry_bar);
        mSearchEntryBarRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.d(TAG, "onSearch");
                enableSearchMode();
            }
        });
    }

    private void initOrganizationBar() {
        // 设置 "来自公司通讯录"
        mOrgSelectBar = new OrganizationSelectBar(mContext);
        mOrgSelectBar.setTitle(getString(R.string.ts_member_add_from_oranization_label));
        mOrgSelectBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // check是多选还是单选
                if (mMemSelectAdapter.isMultiSelect()) {
                    // In multi-select mode the directory picker receives the ids that are
                    // currently checked and the ids of every listed member. Its answer returns to
                    // onActivityResult under REQUEST_CHOOSE_ORGANIZATION_MEMBER.
                    long[] selectedIds = UserUtil.parseMemberIdsFromMembers(mMemSelectAdapter.getMultiSelectedData());
                    long[] lastSelectedIds = UserUtil.parseMemberIdsFromMembers(mMemSelectAdapter.getData());

                    UCExtAPI.instance().selectAttentions(mContext, ExtraConstants.REQUEST_CHOOSE_ORGANIZATION_MEMBER, selectedIds, lastSelectedIds);
                } else {
                    // In single-select mode only the ids of the listed members are passed on.
                    long[] execitorIds = UserUtil.parseMemberIdsFromMembers(mMemSelectAdapter.getData());
                    UCExtAPI.instance().selectExecutor(mContext, ExtraConstants.REQUEST_CHOOSE_ORGANIZATION_MEMBER, execitorIds);
                }
            }
        });
    }

    private void initNoAssignBar() {
        // 可以不指定
        noAssignBar = new OrganizationSelectBar(this);
        noAssignBar.setSingleTitle(getString(R.string.ts_task_executor_empty_title));
        noAssignBar.setAvatar(R.mipmap.ts_task_item_executor_default);
        // Without a default member the screen opens with "no assignee" as the visible choice.
        if (mDefaultSelectMemEntity == null) {
            noAssignBar.setSelectMarkVisible(true);
        }
        noAssignBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Choosing "no assignee" clears the adapter's selected item and returns at once,
                // so the result extra carries a null member.
                if (isMultiSelect) {
                    return;
                }
                noAssignBar.setSelectMarkVisible(true);
                mMemSelectAdapter.setSelectedItem(null);
                setSingleResult();
            }
        });
    }

    private void initMemListView() {
        mMemListView = (ListView) findViewById(R.id.ts_common_list_view);
        mMemListView.setOnItemClickListener(this);
        // Header order is the directory bar first and then the "no assignee" bar. onItemClick
        // subtracts getHeaderViewsCount to map a row back to an adapter index.
        if (isSupportOrganization && !isReadOnlyMode) {
            mMemListView.addHeaderView(mOrgSelectBar);
        }
        if (!isMultiSelect) {
            mMemListView.addHeaderView(noAssignBar);
        }
        mMemListMaskIV = (ImageView) findViewById(R.id.member_list_mask);
        // While search mode is on, the mask swallows every touch on the list and uses it to leave
        // search mode.
        mMemListMaskIV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                disableSearchMode();
                return true;
            }
        });
    }

    private void initMemConfirmView() {
        // 只读模式或单选直接返回时隐藏
        mMemSelectOptionRL = (RelativeLayout) findViewById(R.id.ts_mem_select_option);
        // With nothing to confirm (read-only), or when a tap already returns the result, the count
        // and confirm bar is hidden.
        if (isReadOnlyMode || isSingleSelectReturn) {
            mMemSelectOptionRL.setVisibility(View.GONE);
        }
        mMemCountTV = (TextView) findViewById(R.id.selected_contact_btn);
        mMemSelectConfirmBTN = (Button) findViewById(R.id.confirm_btn);
        mMemSelectConfirmBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirm button returns the whole checked set in multi-select mode, or the
                // current single selection otherwise.
                if (isMultiSelect) {
                    setMultiResult();
                } else {
                    setSingleResult();
                }
            }
        });
    }

    private void enableSearchMode() {
        // The toolbar and entry bar are swapped for the floating bar and the mask, and the
        // keyboard is opened on the floating bar's EditText.
        hideSearchTitleBar();
        showSearchFloatingBar();
        ViewUtil.showSoftInputPanel(this, (EditText) mMemSearchFloatingBarRL.findViewById(R.id.layer_search_et));
    }

    private void disableSearchMode() {
        // Reverses enableSearchMode and resets the filter so the full list is shown again.
        hideSearchFloatingBar();
        showSearchTitleBar();
        ViewUtil.hideSoftInputPanel(this, mMemSearchFloatingBarRL);
        // 恢复原始数据
        mMemSelectAdapter.setFilter(null);
    }

    private void showSearchFloatingBar() {
        mMemSearchFloatingBarRL.setVisibility(View.VISIBLE);
        mMemListMaskIV.setVisibility(View.VISIBLE);
    }

    private void hideSearchFloatingBar() {
        mMemSearchFloatingBarRL.setVisibility(View.GONE);
        mMemListMaskIV.setVisibility(View.GONE);
    }

    private void showSearchTitleBar() {
        mToolbar.setVisibility(View.VISIBLE);
        mSearchEntryBarRL.setVisibility(View.VISIBLE);
    }

    private void hideSearchTitleBar() {
        mToolbar.setVisibility(View.GONE);
        mSearchEntryBarRL.setVisibility(View.GONE);
    }

    private void setOrgBarVisible(boolean isVisible) {
        // 获取其长度
        mMemListView.measure(0, 0);
        int height = mMemListView.getMeasuredHeight();
        if (isVisible) {
            mMemListView.setPadding(0, 0, 0, 0);
        } else {
            mMemListView.setPadding(0, -height, 0, 0);
        }
    }

    private void initData() {
        // The adapter gets all mode flags and initial selections before the queries start, because
        // filterMfMembers later reads its multi-selected set to build the read-only list.
        mMemSelectAdapter = new MFMemSelectAdapter(this, R.layout.ts_mf_mem_select_item);
        mMemSelectAdapter.setCheckListener(this);
        mMemSelectAdapter.setReadOnlyMode(isReadOnlyMode);
        mMemSelectAdapter.setShowNoAssignItem(isShowNoAssign);
        mMemSelectAdapter.setMultiSelect(isMultiSelect);

        // 选择人员 初始数据设定
        mMemSelectAdapter.setSelectedItem(mDefaultSelectMemEntity);
        // The preselected ids fill the checked set, and the unchanged ids mark entries that
        // onMultiItemCheckedChange refuses to uncheck.
        mMemSelectAdapter.setMultiSelectedData(mDefaultSelectMemIds);
        mMemSelectAdapter.setUnchangeIds(mUnchangedMemIds);

        mMemListView.setAdapter(mMemSelectAdapter);
        // Both queries are keyed by the workflow id. Their results come back in onMFMembersLoad
        // and onManifestLoad.
        mMemLoadCallId = ServiceFactory.instance().getManifestService().queryMfMembers(mMFUid);
        mMFLoadCallId = ServiceFactory.instance().getManifestService().queryManifest(mMFUid);
    }

    private void registerEvent() {
        ServiceFactory.instance().getMfListener().registerEvent(this);
        ServiceFactory.instance().getMemberListener().registerEvent(this);
    }

    private void unregisterEvent() {
        ServiceFactory.instance().getMfListener().unregisterEvent(this);
        ServiceFactory.instance().getMemberListener().unregisterEvent(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK returns early, before the call to super.
        if (resultCode != RESULT_OK) {
            LogUtil.i(TAG, "user canceled operation, requestCode: %d", requestCode);
            return;
        }

        // 目前只有 选定组织架构上报信息
        if (requestCode == ExtraConstants.REQUEST_CHOOSE_ORGANIZATION_MEMBER) {
            // 获取成员列表
            int[] userIds = data.getIntArrayExtra("extra_userid_list");
            // An empty or missing id array from the directory picker is logged and dropped.
            if (NumberUtil.isEmpty(userIds)) {
                LogUtil.w(TAG, "invalid userIds from organization select: %s", userIds);
                return;
            }
            // The picker returns int ids, which are widened to long for the member service. Their
            // Member objects arrive in onMemberListLoad under mLoadOrgMemCallId.
            mLoadOrgMemCallId = ServiceFactory.instance().getMemberService().getMembers(NumberUtil.intToLong(userIds));
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");

        unregisterEvent();
        super.onDestroy();
    }

    /**
     * Checkbox callback from the adapter; position is used as an adapter index with no header
     * offset. If isChecked already equals the member's state in the checked set, nothing is
     * toggled. This keeps a change already applied, for example by onItemClick on the same row,
     * from being flipped back by onMultiItemCheckedChange.
     */
    @Override
    public void onCheckedChange(CompoundButton compoundButton, boolean isChecked, int position) {
        Member item = mMemSelectAdapter.getItem(position);
        if (item == null) {
            LogUtil.w(TAG, "not found item at position: %d", position);
            return;
        }

        // 只读模式，不处理 "多选框" 状态变更
        if (isReadOnlyMode) {
            return;
        }

        // 点击 "多选框" 的状态如果已经改变, 不处理
        if (isChecked == mMemSelectAdapter.isInMultiSelectedData(item.userId)) {
            return;
        }
        onMultiItemCheckedChange(item);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // List positions include header rows. With both headers present (2), a tap at position 2
        // maps to adapter item 0.
        int realPosition = position - mMemListView.getHeaderViewsCount();
        Member item = mMemSelectAdapter.getItem(realPosition);
        if (item == null) {
            LogUtil.w(TAG, "not found item at realPosition: %d", realPosition);
            return;
        }
        // 只读模式
        if (isReadOnlyMode) {
            return;
        }

        if (mMemSelectAdapter.isMultiSelect()) {
            onMultiItemCheckedChange(item);
        } else {
            // In single-select mode the tapped member replaces the selection and the "no assignee"
            // mark is cleared. The screen closes right away only when isSingleSelectReturn is set.
            mMemSelectAdapter.setSelectedItem(item);
            noAssignBar.setSelectMarkVisible(false);
            if (isSingleSelectReturn) {
                setSingleResult();
            }
        }
    }

    private void onMultiItemCheckedChange(Member member) {
        if (mMemSelectAdapter.isInMultiSelectedData(member.userId)) {
            // Toggles membership in the checked set. Members listed in the unchanged ids can be
            // added but never removed.
            if (mMemSelectAdapter.isInUnchangeIds(member.userId)) {
                LogUtil.i(TAG, "attention of memberId=%d can't be deleted", member.userId);
                return;
            }

            mMemSelectAdapter.delMultiSelectItem(member.userId);
            // The counter is adjusted by exactly one per toggle rather than recounted from the
            // adapter, so it stays correct only if every change goes through this method or
            // processOrgMembersLoad.
            mMemSelectCount -= 1;
            updateMemSelectCount();
        } else {
            mMemSelectAdapter.addMultiSelectItem(member.userId);
            mMemSelectCount += 1;
            updateMemSelectCount();
        }
    }

    /**
     * Only the answer to this screen's member query is used. The filtered list becomes the adapter
     * data and its size becomes the label's maximum. A failed load only shows a timeout toast.
     */
    @Override
    public void onMFMembersLoad(int callId, ReturnData<List<Member>> memList) {
        if (callId != mMemLoadCallId) {
            return;
        }

        if (memList.isOK()) {
            List<Member> filterMemList = filterMfMembers(memList.getData());
            mMemSelectAdapter.setDataSet(filterMemList);
            if (filterMemList != null) {
                setMemSelectMax(filterMemList.size());
            }
        } else {
            // 数据加载失败
            ErrHandler.toastTimeout(mContext);
        }
    }

    /**
     * Push event for members added to a workflow. It is ignored unless it succeeded and its uid
     * equals this screen's workflow id, compared as strings. The added ids are then fetched, and
     * the members are appended to the list in onMemberListLoad.
     */
    @Override
    public void onMfMemAdd(int callId, ReturnData<UpdateReturnValue<long[]>> retMemIds) {
        // 查看是否是本任务的
        if (!retMemIds.isOK() ||
            !String.valueOf(mMFUid).equals(retMemIds.getData().uid)) {
            return;
        }

        // 所有加入的members
        mLoadMemAddCallId = ServiceFactory.instance().getMemberService().getMembers(retMemIds.getData().value);
    }

    /**
     * Handles a member being removed from the matching workflow. If the removed member is the
     * current user, the app goes back to the main UI instead of updating the list.
     */
    @Override
    public void onMfMemDel(int callId, ReturnData<MfMemRelation> data) {
        // 判断 是否是本任务的
        if (!data.isOK() ||
            !String.valueOf(mMFUid).equals(data.getData().mfUid)) {
            return;
        }

        long memberId = data.getData().memberId;
        if (CacheManager.instance().getUserId() == memberId) {
            // 当前自己被删除
            TaskAPI.getInstance().backMainUI(mContext);
            return;
        }

        // del
        Member mem = mMemSelectAdapter.getItemById(memberId);
        // A member that is not in the list is only logged. Otherwise the row is dropped from the
        // adapter.
        if (mem != null) {
            mMemSelectAdapter.remove(mem);
        } else {
            LogUtil.i(TAG, "member of id = %d not in data list", memberId);
        }
    }

    /**
     * Same handling as onMfMemDel, for a member who left the workflow.
     */
    @Override
    public void onMfMemQuit(int callId, ReturnData<MfMemRelation> data) {
        // 判断 是否是本任务的
        if (!data.isOK() ||
            !String.valueOf(mMFUid).equals(data.getData().mfUid)) {
            return;
        }

        long memberId = data.getData().memberId;
        // The current user leaving also sends the app back to the main UI.
        if (CacheManager.instance().getUserId() == memberId) {
            // 当前自己被删除
            TaskAPI.getInstance().backMainUI(mContext);
            return;
        }

        // del
        Member mem = mMemSelectAdapter.getItemById(memberId);
        if (mem != null) {
            mMemSelectAdapter.remove(mem);
        } else {
            LogUtil.i(TAG, "member of id = %d not in data list", memberId);
        }
    }

    /**
     * Dispatches by call id. Members fetched after an add event are appended without changing the
     * selection, while directory picks go through processOrgMembersLoad.
     */
    @Override
    public void onMemberListLoad(int callId, ReturnData<List<Member>> memList) {
        if (callId == mLoadMemAddCallId) {
            if (!memList.isOK()) {
                LogUtil.w(TAG, "load mfAdd members failed:%d", memList.getCode());
                return;
            }
            mMemSelectAdapter.addAll(memList.getData());
        } else if (callId == mLoadOrgMemCallId) {
            // 加载 org members
            processOrgMembersLoad(memList);
        }
    }

    /**
     * The loaded manifest is handed to the adapter for its own use when rendering rows.
     */
    @Override
    public void onManifestLoad(int callId, ReturnData<Manifest> manifest) {
        if (callId != mMFLoadCallId) {
            return;
        }
        LogUtil.i(TAG, "manifest: %s", manifest.getData());
        mMemSelectAdapter.setManifest(manifest.getData());
    }

    /**
     * Works on the list it is given and returns either that same list or a new one.
     */
    private List<Member> filterMfMembers(List<Member> memList) {
        // 过滤自己
        if (!isShowMe) {
            // Removes at most the first entry carrying the current user's id, because the loop
            // stops at the first match.
            long myId = CacheManager.instance().getUserId();
            Iterator<Member> iterator = memList.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().userId == myId) {
                    iterator.remove();
                    break;
                }
            }
        }

        // 只列出已选择的成员列表
        if (isReadOnlyMode) {
            // Read-only mode keeps only members already in the checked set. For example, 5 members
            // with ids {2, 4} checked leave 2 rows.
            List<Member> selectedMemList = new ArrayList<>();
            for (Member mem : memList) {
                if (mMemSelectAdapter.isInMultiSelectedData(mem.userId)) {
                    selectedMemList.add(mem);
                }
            }

            return selectedMemList;
        }

        return memList;
    }

    /**
     * Failed or empty answers from the directory picker are logged and change nothing.
     */
    private void processOrgMembersLoad(ReturnData<List<Member>> memList) {
        if (!memList.isOK()) {
            LogUtil.w(TAG, "load orgSelect members failed:%d", memList.getCode());
            return;
        }

        if (TxtUtil.isEmpty(memList.getData())) {
            LogUtil.w(TAG, "unexpected orgMembers load empty");
            return;
        }

        // 多选处理
        if (mMemSelectAdapter.isMultiSelect()) {
            // Only newly checked members raise the counter. If 3 come back and 1 was already
            // checked, the count rises by 2. All ids are then added to the checked set and the
            // members are appended.
            for (Member mem : memList.getData()) {
                if (!mMemSelectAdapter.isInMultiSelectedData(mem.userId)) {
                    mMemSelectCount += 1;
                }
            }
            mMemSelectAdapter.addMultiSelectItems(UserUtil.parseMemberIdsFromMembers(memList.getData()));
            mMemSelectAdapter.addAll(memList.getData());
            // The maximum is recomputed from the adapter's full data after the append.
            setMemSelectMax(mMemSelectAdapter.getData().size());
        }
        // 单选处理
        else {
            // In single-select mode the picked members are appended and the first one returned
            // becomes the selection.
            mMemSelectAdapter.addAll(memList.getData());
            mMemSelectAdapter.setSelectedItem(memList.getData().get(0));

            // 单选直接返回结果
            if (isSingleSelectReturn) {
                setSingleResult();
            }
        }
    }

    /**
     * Closes the keyboard, returns the single selection with RESULT_OK and finishes.
     */
    private void setSingleResult() {
        // 收起键盘
        ViewUtil.hideSoftInputPanel(this, mMemSearchFloatingBarRL);
        // 设置返回结果
        Intent intent = new Intent();
        // Null when "no assignee" was chosen or nothing was selected.
        intent.putExtra("extra_member", mMemSelectAdapter.getSelectedItem());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Returns the checked members as a parcelable list with RESULT_OK and finishes.
     */
    private void setMultiResult() {
        // 收起键盘
        ViewUtil.hideSoftInputPanel(this, mMemSearchFloatingBarRL);
        // 设置返回结果
        Intent intent = new Intent();
        // The cast requires getMultiSelectedData to return an ArrayList; any other List type would
        // throw ClassCastException here.
        intent.putParcelableArrayListExtra("extra_member_list", (ArrayList<Member>) mMemSelectAdapter.getMultiSelectedData());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Stores the new maximum and refreshes the label at once, so the count shows up only after the
     * first list load.
     */
    private void setMemSelectMax(int max) {
        mMemSelectMax = max;
        updateMemSelectCount();
    }

    private void updateMemSelectCount() {
        // Label format is count/max; 2 checked out of 7 listed gives "2/7".
        String text = String.valueOf(mMemSelectCount) + "/" + String.valueOf(mMemSelectMax);
        mMemCountTV.setText(text);
    }
}
