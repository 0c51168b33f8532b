/*
 * Lets the user pick a member of one manifest, mostly to hand over its manager role, and returns
 * the pick to the calling screen. Intent extras set the mode flags and the preselected members.
 * The adapter is built, then two manifest-service queries run, and their results come back through
 * the registered event callbacks, which match them by the call ids kept in fields. Search mode
 * swaps the toolbar for a floating search bar and filters the adapter. The organization picker's
 * results are loaded through the member service and merged into the list. A single pick goes
 * through a confirm dialog before the result is set and the screen finishes.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.sellelor.tasksdk.ui.view.UserConfirmDialog;
import com.sellelor.tasksdk.util.UserUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 任务清单成员选择器
 */
public class MFTransferManagerActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        ManifestEvent.IMFMembersLoadEvent, ManifestEvent.IManifestLoadEvent,
        ManifestEvent.IManifestMemEvent,
        MemberEvent.IMemberListLoadEvent, MFMemSelectAdapter.OnCkbCheckedChangedListener {
    /**
     * Request code for the organization picker; onActivityResult only handles results that carry
     * this code.
     */
    private static final int REQ_SELECT_MEMBERS = 9;
    private Context mContext;
    private MemSearchFloatingBar mMemSearchFloatingBar;
    private RelativeLayout mMemSearchFloatingBarRL;
    /* 成员搜索入口栏 */
    private RelativeLayout mSearchEntryBarRL;
    private Toolbar mToolbar;
    private TextView mTitleTV;
    private ImageView mMemListMaskIV;
    private MFMemSelectAdapter mMemSelectAdapter;
    private ListView mMemListView;
    private OrganizationSelectBar mOrgSelectBar;
    /**
     * Read from the intent with a default of 0; the methods here only store it.
     */
    private int mMemSelectType;
    /**
     * Member ids preselected in multi-select mode; passed to the adapter as its multi-selected
     * data.
     */
    private long[] mDefaultSelectMemIds;
    /**
     * Member ids that cannot be deselected; onMultiItemCheckedChange refuses to remove any id the
     * adapter reports as unchanged.
     */
    private long[] mUnchangedMemIds;
    private String mTitle;
    private boolean isShowMe;
    private boolean isShowNoAssign;
    /**
     * In read-only mode, clicks and checkbox changes do nothing, the organization header is never
     * added, and filterMfMembers keeps only selected members.
     */
    private boolean isReadOnlyMode;
    /**
     * When true, a confirmed single pick (from the dialog or the organization picker) immediately
     * sets the result and finishes.
     */
    private boolean isSingleSelectReturn;
    private boolean isMultiSelect;
    private String mMFUid;
    /**
     * Manifest taken from the intent; its local id keys every service query, and its manager id
     * marks the row that cannot be clicked.
     */
    private Manifest mMF;
    private Member mDefaultSelectMemEntity;
    /**
     * 是否支持从组织架构添加
     */
    private boolean isSupportOrganization;
    /**
     * Each call id holds the value returned by the service call that issued a query, so a callback
     * can tell its own response apart from other callers' responses.
     */
    private int mLoadOrgMemCallId;
    private int mLoadMemAddCallId;
    private int mMemLoadCallId;
    private int mMFLoadCallId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(simpleClassName, "onCreate");
        mContext = this;
        setContentView(R.layout.ts_mf_transfer_manager);
        // Settings must be read first, because initView uses the organization and read-only flags
        // to decide whether to add the list header.
        initSetting();
        // Views come before data because initData attaches the adapter to the list view created
        // here.
        initView();
        initData();
        // Listeners are registered after initData has already issued both queries.
        registerEvent();
    }

    /**
     * 初始化配置信息
     */
    private void initSetting() {
        Intent intent = getIntent();
        // Absent extras fall back to these defaults: type 0, showing "me" and the "no assign" item
        // enabled, and every other flag off.
        mMemSelectType = intent.getIntExtra("extra_mfmem_select_type", 0);
        mTitle = intent.getStringExtra("extra_ui_title");
        mMF = intent.getParcelableExtra("extra_manifest");
        // Reads the local id without a null check, so the caller must always pass a manifest under
        // "extra_manifest".
        mMFUid = mMF.getLocalID();
        isReadOnlyMode = intent.getBooleanExtra("extra_read_only", false);
        isSupportOrganization = intent.getBooleanExtra("extra_select_support_organization", false);
        isShowMe = intent.getBooleanExtra("extra_show_me", true);
        isShowNoAssign = intent.getBooleanExtra("extra_show_no_assign", true);
        isSingleSelectReturn = intent.getBooleanExtra("extra_single_select_return", false);
        isMultiSelect = intent.getBooleanExtra("extra_multi_select", false);
        mDefaultSelectMemEntity = intent.getParcelableExtra("extra_member");
        mDefaultSelectMemIds = intent.getLongArrayExtra("extra_member_ids");
        mUnchangedMemIds = intent.getLongArrayExtra("extra_default_member_ids");
        LogUtil.i(simpleClassName, "extra param: mMFUid = %s, defaultMember: %s, isMultiSelect: %b, mDefaultSelectMemIds: %s", mMFUid, mDefaultSelectMemEntity, isMultiSelect, StrUtil.longArrayToStr(mDefaultSelectMemIds));
    }

    private void initView() {
        initToolBar();
        initSearchFloatingBar();
        initSearchEntryBar();
        initOrganizationBar();
        initMemListView();
    }

    /**
     * 初始化标题栏
     */
    private void initToolBar() {
        mToolbar = (Toolbar) findViewById(R.id.ts_common_tool_bar);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.mipmap.ts_common_close_icon);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTitleTV = (TextView) mToolbar.findViewById(R.id.ts_common_title_tv);
        // Keeps the layout's own title when no title extra is given.
        if (!TxtUtil.isEmpty(mTitle)) {
            mTitleTV.setText(mTitle);
        }
    }

    /**
     * 初始化成员搜索工具栏
     */
    private void initSearchFloatingBar() {
        mMemSearchFloatingBar = new MemSearchFloatingBar(mContext);
        mMemSearchFloatingBar.setSearchTip(getString(R.string.ts_common_search_members));
        mMemSearchFloatingBar.setOnTextChangedListener(new MemSearchFloatingBar.onTextChangedListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text restores the normal view: the organization header shows again, the
                // mask covers the list and the filter is cleared. Any other text hides the header
                // and mask and filters the adapter by that text.
                if (TextUtils.isEmpty(s.toString())) {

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
                    mMemSelectAdapter.setFilter(s);
                }
            }
        });
        // Dismissing the floating bar leaves search mode the same way a tap on the mask does.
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
        // The floating bar is built in code and placed inside the layout's container, so later
        // lookups of the search EditText go through this container.
        mMemSearchFloatingBarRL.addView(mMemSearchFloatingBar);
    }

    private void initSearchEntryBar() {
        mSearchEntryBarRL = (RelativeLayout) findViewById(R.id.member_search_entry_bar);
        mSearchEntryBarRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d(simpleClassName, "onSearch");
                enableSearchMode();
            }
        });
    }

    /**
     * 初始化组织架构栏
     */
    private void initOrganizationBar() {
        mOrgSelectBar = new OrganizationSelectBar(mContext);
        mOrgSelectBar.setTitle(getString(R.string.ts_member_add_from_oranization_label));
        mOrgSelectBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //-------------------启动组织架构-------------------
                long[] ls = new long[mMemSelectAdapter.getData().size()];
                for (int i = 0; i < ls.length; i++) {
                    ls[i] = mMemSelectAdapter.getData().get(i).userId;
                }
                // The picker reports back through onActivityResult under REQ_SELECT_MEMBERS.
                UCExtAPI.instance().selectManager(mContext, REQ_SELECT_MEMBERS, ls);
            }
        });

    }

    private void initMemListView() {
        mMemListView = (ListView) findViewById(R.id.ts_common_list_view);
        mMemListView.setOnItemClickListener(this);
        // The header is added only when organization selection is supported and the screen is
        // editable. This shifts list positions by one, which onItemClick corrects for.
        if (isSupportOrganization && !isReadOnlyMode) {
            mMemListView.addHeaderView(mOrgSelectBar);
        }

        mMemListMaskIV = (ImageView) findViewById(R.id.member_list_mask);
        // Any touch on the mask leaves search mode. Returning true consumes the event, so the list
        // underneath gets no touch while the mask is shown.
        mMemListMaskIV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                disableSearchMode();
                return true;
            }
        });
    }

    private void enableSearchMode() {
        hideSearchTitleBar();
        showSearchFloatingBar();
        // Hides the toolbar and entry bar, shows the floating bar with its mask, then opens the
        // keyboard on the search field inside the floating container.
        ViewUtil.showSoftInputPanel(this, (EditText) mMemSearchFloatingBarRL.findViewById(R.id.layer_search_et));
    }

    private void disableSearchMode() {
        hideSearchFloatingBar();
        showSearchTitleBar();
        ViewUtil.hideSoftInputPanel(this, mMemSearchFloatingBarRL);
        // Clearing the filter here means that leaving search always shows the full list again,
        // whatever text was typed.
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

    private void setOrgBarVisible(boolean visible) {
        // Measures the list with unspecified size specs to get its natural height. Hiding the
        // header sets a negative top padding of that full height, which pulls the content upward;
        // showing it resets the padding to zero.
        mMemListView.measure(0, 0);
        int height = mMemListView.getMeasuredHeight();
        if (visible) {
            mMemListView.setPadding(0, 0, 0, 0);
        } else {
            mMemListView.setPadding(0, -height, 0, 0);
        }
    }

    private void initData() {
        mMemSelectAdapter = new MFMemSelectAdapter(this, R.layout.ts_mf_mem_select_item);
        mMemSelectAdapter.setCheckListener(MFTransferManagerActivity.this);
        mMemSelectAdapter.setReadOnlyMode(isReadOnlyMode);
        mMemSelectAdapter.setShowNoAssignItem(isShowNoAssign);
        mMemSelectAdapter.setMultiSelect(isMultiSelect);
        // Hands the adapter the starting single selection, multi selection and locked ids from the
        // intent, before it has any rows.
        mMemSelectAdapter.setSelectedItem(mDefaultSelectMemEntity);
        mMemSelectAdapter.setMultiSelectedData(mDefaultSelectMemIds);
        mMemSelectAdapter.setUnchangeIds(mUnchangedMemIds);
        mMemListView.setAdapter(mMemSelectAdapter);

        // 加载清单成员
        mMemLoadCallId = ServiceFactory.instance().getManifestService().queryMfMembers(mMFUid);

        // 加载清单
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
        // Any result other than RESULT_OK returns early, so super.onActivityResult is not called
        // in that case.
        if (resultCode != RESULT_OK) {
            LogUtil.i(simpleClassName, "user canceled operation, requestCode: %d", requestCode);
            return;
        }
        if (requestCode == REQ_SELECT_MEMBERS && data != null) { // 处理组织结构成员选择结果
            // The picker returns int ids, which are widened to long for the member service; for
            // example {5, 7} becomes {5L, 7L}. Null or empty arrays start no query, and the loaded
            // members arrive in onMemberListLoad.
            int[] userId = data.getIntArrayExtra("extra_userid_list");
            if (userId != null && userId.length > 0) {
                mLoadOrgMemCallId = ServiceFactory.instance().getMemberService().getMembers(NumberUtil.intToLong(userId));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(simpleClassName, "onDestroy");
        // Unregisters the same two listeners registered in onCreate, so callbacks stop once the
        // screen is destroyed.
        unregisterEvent();
        super.onDestroy();
    }

    @Override
    public void onCheckedChange(CompoundButton buttonView, boolean isChecked, int position) {
        // Unlike onItemClick, this position is used as given, with no header offset.
        Member item = mMemSelectAdapter.getItem(position);
        if (item == null) {
            LogUtil.w(simpleClassName, "not found item at position: %d", position);
            return;
        }

        if (isReadOnlyMode) {
            return;
        }

        //避免不必要回调触发
        boolean isChecked0 = mMemSelectAdapter.isInMultiSelectedData(item.userId);
        // For example, if the member is already in the selected ids and isChecked is true, nothing
        // changes. Only a real difference goes on to toggle the selection.
        if (isChecked == isChecked0) {
            return;
        }

        onMultiItemCheckedChange(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With the organization header present, the header count is 1, so a click at list position
        // 3 maps to adapter item 2.
        int realPosition = position - mMemListView.getHeaderViewsCount();
        Member item = mMemSelectAdapter.getItem(realPosition);
        if (item == null) {
            LogUtil.w(simpleClassName, "not found item at realPosition: %d", realPosition);
            return;
        }

        if (isReadOnlyMode) {
            return;
        }

        // The manifest's current manager cannot be picked, so clicking that row is ignored.
        if (mMF.getManagerId() == item.userId) {
            return;
        }

        // Multi-select toggles the row at once; single-select first asks for confirmation.
        if (mMemSelectAdapter.isMultiSelect()) {
            onMultiItemCheckedChange(item);
        } else {
            showConfirm(item);
        }
    }

    private void onMultiItemCheckedChange(Member item) {
        // Toggles the member's id in the adapter's selected set, except that ids listed as
        // unchanged are never removed.
        if (mMemSelectAdapter.isInMultiSelectedData(item.userId)) {
            if (mMemSelectAdapter.isInUnchangeIds(item.userId)) { // 来自业务的不可以删除
                LogUtil.i(simpleClassName, "attention of memberId=%d can't be deleted", item.userId);
                return;
            }
            mMemSelectAdapter.delMultiSelectItem(item.userId);
        } else {
            mMemSelectAdapter.addMultiSelectItem(item.userId);
        }
    }

    @Override
    public void onMFMembersLoad(int callId, ReturnData<List<Member>> data) {
        // Responses to other callers' member queries are ignored. On success the list is filtered
        // and replaces the adapter's data; on failure a timeout toast is shown.
        if (callId == mMemLoadCallId) {
            if (data.isOK()) {
                List<Member> members = filterMfMembers(data.getData());
                mMemSelectAdapter.setDataSet(members);
            } else {
                ErrHandler.toastTimeout(mContext);
            }
        }
    }

    @Override
    public void onMfMemAdd(int callId, ReturnData<UpdateReturnValue<long[]>> data) {
        if (!data.isOK()) {
            return;
        }
        // Compares as strings against the event's uid, so members added to other manifests are
        // ignored. The added ids are then loaded, and onMemberListLoad appends them.
        if (!String.valueOf(mMFUid).equals(data.getData().uid)) {
            return;
        }
        mLoadMemAddCallId = ServiceFactory.instance().getMemberService().getMembers(data.getData().value);
    }

    @Override
    public void onManifestLoad(int callId, ReturnData<Manifest> data) {
        if (callId != mMFLoadCallId) {
            return;
        }
        LogUtil.i(simpleClassName, "manifest: %s", data.getData());
        // Passes the loaded manifest to the adapter without checking the result status.
        mMemSelectAdapter.setManifest(data.getData());
    }

    @Override
    public void onMfMemDel(int callId, ReturnData<MfMemRelation> data) {
        if (!data.isOK()) {
            return;
        }
        if (!String.valueOf(mMFUid).equals(data.getData().mfUid)) {
            return;
        }

        long delMemId = data.getData().memberId;
        // If the current user is the one removed, the screen leaves for the main UI rather than
        // updating the list.
        if (CacheManager.instance().getUserId() == delMemId) {
            // 如果退出我自己，则收起这个界面
            TaskAPI.getInstance().backMainUI(mContext);
            return;
        }

        // Members not shown in the list, for example filtered out, are only logged.
        Member item = mMemSelectAdapter.getItemById(delMemId);
        if (item != null) {
            mMemSelectAdapter.remove(item);
        } else {
            LogUtil.i(simpleClassName, "member of id = %d not in data list", delMemId);
        }
    }

    @Override
    public void onMfMemQuit(int callId, ReturnData<MfMemRelation> data) {
        if (!data.isOK()) {
            return;
        }
        if (!String.valueOf(mMFUid).equals(data.getData().mfUid)) {
            return;
        }

        long delMemId = data.getData().memberId;
        // Handled the same way as onMfMemDel: leaving the manifest oneself exits to the main UI,
        // and anyone else's row is removed.
        if (CacheManager.instance().getUserId() == delMemId) {
            // 如果退出我自己，则收起这个界面
            TaskAPI.getInstance().backMainUI(mContext);
            return;
        }

        Member item = mMemSelectAdapter.getItemById(delMemId);
        if (item != null) {
            mMemSelectAdapter.remove(item);
        } else {
            LogUtil.i(simpleClassName, "member of id = %d not in data list", delMemId);
        }
    }

    @Override
    public void onMemberListLoad(int callId, ReturnData<List<Member>> data) {
        // One listener serves two kinds of query. Members from add events are appended, and
        // organization picks go through processOrgMembersLoad; any other call id is ignored.
        if (callId == mLoadMemAddCallId) {    //加载成员后续处理
            if (!data.isOK()) {
                LogUtil.w(simpleClassName, "load mfAdd members failed:%d", data.getCode());
                return;
            }
            mMemSelectAdapter.addAll(data.getData());
        } else if (callId == mLoadOrgMemCallId) { // 加载组织架构成员结果
            processOrgMembersLoad(data);
        }
    }

    /**
     * 过滤清单成员
     */
    private List<Member> filterMfMembers(List<Member> data) {
        // Removes only the first entry with the current user's id, directly from the passed list,
        // then stops scanning.
        if (!isShowMe) { // 过滤自己
            long myId = CacheManager.instance().getUserId();
            for (Iterator<Member> it = data.iterator(); it.hasNext(); ) {
                Member item = it.next();
                if (item.userId == myId) {
                    it.remove();
                    break;
                }
            }
        }
        // Read-only mode shows only members whose ids are already in the multi-selected set. For
        // example, with the ids {2, 9} selected, members 2, 5 and 9 reduce to 2 and 9.
        if (isReadOnlyMode) { // 只读模式下，过滤出有选中的成员
            List<Member> result = new ArrayList<Member>();
            for (Member item : data) {
                if (mMemSelectAdapter.isInMultiSelectedData(item.userId)) {
                    result.add(item);
                }
            }
            return result;
        } else {
            return data;
        }
    }

    private void processOrgMembersLoad(ReturnData<List<Member>> result) {
        if (!result.isOK()) {
            LogUtil.w(simpleClassName, "load orgSelect members failed:%d", result.getCode());
            return;
        }
        // An empty result is treated as unexpected and changes nothing, so the single-select
        // branch can safely take element 0.
        if (TxtUtil.isEmpty(result.getData())) {
            LogUtil.w(simpleClassName, "unexpected orgMembers load empty");
            return;
        }
        if (mMemSelectAdapter.isMultiSelect()) {
            // 多选
            mMemSelectAdapter.addMultiSelectItems(UserUtil.parseMemberIdsFromMembers(result.getData()));
            mMemSelectAdapter.addAll(result.getData());
        } else {
            // 单选
            mMemSelectAdapter.addAll(result.getData());
            // Single-select appends the members and picks the first one returned, with no confirm
            // dialog.
            mMemSelectAdapter.setSelectedItem(result.getData().get(0));
            if (isSingleSelectReturn) {
                setSingleResult();
            }
        }
    }

    /**
     * 显示确认对话框
     */
    private void showConfirm(final Member member) {
        // The message is filled in with the member's userName. Only the positive button changes
        // the selection; the negative button just closes the dialog.
        UserConfirmDialog dlg = new UserConfirmDialog(mContext,
                getString(R.string.ts_mf_transfer_manager_confirm_msg, member.userName),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMemSelectAdapter.setSelectedItem(member);
                        if (isSingleSelectReturn) {
                            setSingleResult();
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }
        );
        dlg.show();
    }

    /**
     * 返回单选结果
     */
    private void setSingleResult() {
        // Closes the keyboard before finishing, since it may still be open from search mode.
        ViewUtil.hideSoftInputPanel(this, mMemSearchFloatingBarRL);
        Intent intent = new Intent();
        // The caller reads the chosen member back under "extra_member", the same key used to pass
        // in the default selection.
        intent.putExtra("extra_member", mMemSelectAdapter.getSelectedItem());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 返回多选结果
     */
    private void setMultiResult() {
        ViewUtil.hideSoftInputPanel(this, mMemSearchFloatingBarRL);
        Intent intent = new Intent();
        // Returns the selected members under "extra_member_list", cast to ArrayList so they fit
        // the parcelable-list extra.
        intent.putParcelableArrayListExtra("extra_member_list", (ArrayList<Member>) mMemSelectAdapter.getMultiSelectedData());
        setResult(RESULT_OK, intent);
        finish();
    }
}
