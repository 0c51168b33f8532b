/*
 * Shows the contacts picked so far as one list whose rows are assembled from the shared
 * SelectedDataStore singleton. Rows can be header strings, contact objects, raw Integer user IDs,
 * phone and external contacts, and a high-level tag entry set. onCreate reads the intent extras,
 * builds the views, assembles the rows and hands them to SelectedListAdapter, then sets the
 * confirm button state. Deleting a row updates both the store and the local list and keeps the
 * adapter's hasPosition label index in step. Confirming hands the store's checked real data to the
 * SelectFromWhere that opened the page, asking for confirmation first when more than 30 people
 * would be added.
 */
package com.sellelor.uc.activity.select;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellelor.external.swipe.listview.SwipeMenu;
import com.sellelor.external.swipe.listview.SwipeMenuListView;
import com.sellelor.uc.MyApplication;
import com.sellelor.uc.R;
import com.sellelor.uc.activity.BaseActivity;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.contact.ContacterListTask;
import com.sellelor.uc.adapter.SelectedListAdapter;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.ListViewSwipeMenuCreate;
import com.sellelor.uc.base.util.PromptUtil;
import com.sellelor.uc.base.util.ThreadPool;
import com.sellelor.uc.base.util.VerifyUtil;
import com.sellelor.uc.base.widget.SlipLimitedListViewTouchListener;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ExternalContact;
import com.sellelor.uc.biz.contact.HighLevelTag;
import com.sellelor.uc.biz.contact.PhoneContacter;
import com.sellelor.uc.biz.settings.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Description:
 * <P>
 * 已选联系人列表界面
 * </P>
 */
public class SelectedListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, OnTaskFinishListener<ReturnMessage>, SlipLimitedListViewTouchListener.OnDismissCallback
{
    public static final String TAG = "SelectedListActivity";

    /** 数据适配器 */
    private SelectedListAdapter adapter;

    /**
     * Rows shown by the adapter, mixing String headers, Integer user IDs, contact objects and a
     * Set of tag entries; deleteItem relies on headers being the only String rows.
     */
    private List<Object> data;

    /**
     * False hides the bottom menu and shows a title bar with a back button instead; it also skips
     * the new-members header and makes deleteItem broadcast each removal.
     */
    private boolean isStartFromSelectPage = true;

    private View action_bar;

    private View bottomMenuLayout;

    /** 列表 */
    private SwipeMenuListView listview;

    /** 已选择联系人个数 */
    private TextView selectedCountTV;

    private TextView confirmTV;

    private View spaceView;

    /**
     * May be null; when null and the store includes the current user by default, initListener
     * fills it with that user's ID. Its length is subtracted from the selected count to get how
     * many are newly added.
     */
    private int[] selDefaultContactIDs;// 初始默认选中的联系人

    private UserInfo curUser;

    /** 限制的群成员最大数 */
    private int memberLimitCount;

    /**
     * Decides whether external and default phone contacts get rows, and receives the result on
     * confirm.
     */
    private SelectFromWhere paramFrom;

    /**
     * Set only when the new-members header is inserted; it stays null otherwise, and deleteItem
     * then skips its header check.
     */
    private String newMember;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Lets a touch outside the window close the page.
        this.setFinishOnTouchOutside(true);
        setContentView(R.layout.selected_list);

        // 设置为左右全屏
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        // Order matters: the extras must be read before initView checks isStartFromSelectPage,
        // initListener needs paramFrom and the default IDs, and initData needs the views that
        // initView finds.
        processExtraData();
        initView();
        initListener();
        initData();

    }

    @Override
    protected void onActivityPostCreate(@SuppressWarnings("rawtypes") Activity activity)
    {

    }

    @Override
    public boolean isLeftOnlySildingFinishLayout()
    {
        return true;
    }

    private void processExtraData()
    {
        isStartFromSelectPage = getIntent().getBooleanExtra("extra_is_start_from_select", true);
        paramFrom = (SelectFromWhere) getIntent().getSerializableExtra("extra_select_from");
        selDefaultContactIDs = getIntent().getIntArrayExtra("extra_userid_list");

        // A missing or non-positive limit falls back to the user's configured small member limit,
        // or to 200 when no user or config is available.
        memberLimitCount = getIntent().getIntExtra("extra_member_count_limit", 0);

        curUser = MyApplication.getInstance().getLoginUser();
        if (memberLimitCount <= 0)
        {
            if (curUser != null && curUser.getConfig() != null)
            {
                memberLimitCount = curUser.getConfig().getSmallMemberLimit();
            }
            else
            {
                memberLimitCount = 200;
            }
        }
    }

    private void initView()
    {
        action_bar = findViewById(R.id.action_bar);

        bottomMenuLayout = findViewById(R.id.bottom_menu);

        listview = (SwipeMenuListView) findViewById(R.id.selected_list_view);

        // Every row can be swiped open to reveal the menu built by ListViewSwipeMenuCreate.
        listview.setDefaultAllSwipeAble(true);

        ListViewSwipeMenuCreate create = new ListViewSwipeMenuCreate(this);

        listview.setMenuCreator(create);// 添加侧滑菜单

        listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener1()
        {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index)
            {
                // 根据滑动菜单的子项点击要处理相应的逻辑,如0表示删除
                if (index == 0)
                {
                    // Menu item 0 is the delete action; other indexes are consumed without effect.
                    deleteItem(position);
                }
                return true;
            }
        });

        selectedCountTV = (TextView) findViewById(R.id.selected_contact_btn);
        confirmTV = (TextView) findViewById(R.id.confirm_btn);
        // Stays disabled until updateConfirmBtn finds someone to add or a tag parameter.
        confirmTV.setEnabled(false);
        spaceView = findViewById(R.id.space);
        spaceView.setOnClickListener(this);

        if (isStartFromSelectPage)
        {
            bottomMenuLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            // Opened from elsewhere, the page runs as a full screen with its own title and back
            // button instead of the bottom sheet.
            bottomMenuLayout.setVisibility(View.GONE);
            spaceView.setVisibility(View.GONE);

            action_bar.setVisibility(View.VISIBLE);
            findViewById(R.id.shadow).setVisibility(View.VISIBLE);
            View common_back_btn = findViewById(R.id.common_back_btn);
            common_back_btn.setVisibility(View.VISIBLE);
            common_back_btn.setOnClickListener(this);
            ((TextView) findViewById(R.id.common_title_tv)).setText(getIntent().getStringExtra("extra_title"));
        }
    }

    private void initListener()
    {
        selectedCountTV.setOnClickListener(this);
        confirmTV.setOnClickListener(this);

        listview.setOnItemClickListener(this);

        // deleteItem removes entries from both this list and the store, so the two are kept in
        // step by hand.
        data = (List<Object>) SelectedDataStore.getIntance().getCheckedUIData().clone();
        List<PhoneContacter> pcs = SelectedDataStore.getIntance().getPhoneContacters();
        if (pcs != null && !pcs.isEmpty())
        {
            if (data == null)
            {
                data = new ArrayList<Object>(pcs.size());
            }
            data.addAll(pcs);
        }

        // The new-members header goes at index 0 only when something is already picked and the
        // page was opened from the select page.
        if (data != null && !data.isEmpty() && isStartFromSelectPage)
        {
            newMember = getString(R.string.contact_selected_new_members);
            data.add(0, newMember);
        }
        int oldMemberIndex = -1;
        boolean hasLabelOldMember = false;
        if (selDefaultContactIDs == null)
        {
            if (SelectedDataStore.getIntance().isDefaultIncludeMe())
            {
                selDefaultContactIDs = new int[1];
                selDefaultContactIDs[0] = MyApplication.getInstance().getAppUserId();
            }
        }

        // Adds the old-members label followed by each default ID as a raw Integer row;
        // oldMemberIndex records where the label sits so the adapter can tell the two sections
        // apart.
        if (selDefaultContactIDs != null && selDefaultContactIDs.length > 0)
        {
            data.add(getString(R.string.contact_selected_old_members));// 原有成员标签
            oldMemberIndex = data.size() - 1;
            hasLabelOldMember = true;
            for (int userId : selDefaultContactIDs)
            {
                data.add(userId);
            }
        }

        // 外部联系人
        List<ExternalContact> outLinkContacterList = SelectedDataStore.getIntance().getOut();
        // 默认选中的手机联系人
        List<PhoneContacter> phoneContacters = SelectedDataStore.getIntance().getDefaultPhoneContacters();
        // External and default phone contacts are listed only for the add-conference-participant
        // and conference-forward flows.
        if (paramFrom instanceof SelectFromAddConfPart || paramFrom instanceof SelectFromConfForward)
        {
            if (outLinkContacterList != null)
            {
                if (!hasLabelOldMember)
                {
                    data.add(getString(R.string.contact_selected_old_members));
                    oldMemberIndex = data.size() - 1;
                    hasLabelOldMember = true;
                }
                for (ExternalContact outContact : outLinkContacterList)
                {
                    // Removing before adding moves an external contact that is already in the list
                    // under the old-members label rather than listing it twice.
                    data.remove(outContact);
                    data.add(outContact);
                }

            }
            if (phoneContacters != null)
            {
                if (!hasLabelOldMember)
                {
                    data.add(getString(R.string.contact_selected_old_members));
                    oldMemberIndex = data.size() - 1;
                }
                for (PhoneContacter contacter : phoneContacters)
                {
                    // Phone contacts are appended without a duplicate check.
                    data.add(contacter);
                }
            }
        }

        Set<Map.Entry<HighLevelTag, List<Object>>> highLevelSet = SelectedDataStore.getIntance().getSelectedTagValue().entrySet();
        boolean isHasValue = false;
        // A single non-empty tag value list is enough to show the high-level section.
        for (Map.Entry<HighLevelTag, List<Object>> entry : highLevelSet)
        {
            List<Object> temp = entry.getValue();
            if (temp != null && !temp.isEmpty())
            {
                isHasValue = true;
                break;
            }
        }
        if (isHasValue)
        {
            // The header and the entry set itself take indexes 0 and 1, pushing everything else
            // down by two; an old-members label at 5 therefore moves to 7.
            data.add(0, getString(R.string.uc_high_level));
            data.add(1, highLevelSet);
            if (oldMemberIndex != -1)
            {
                oldMemberIndex += 2;
            }
            List<Contacter> tagMembers = SelectedDataStore.getIntance().getTagMembers();
            if (tagMembers != null && !tagMembers.isEmpty())
            {
                List<Integer> ids = new ArrayList<Integer>(tagMembers.size());
                for (Contacter contacter : tagMembers)
                {
                    ids.add(contacter.userID);
                }
                // Loads the tag members' contact data in the background; this listener only
                // redraws the list on success and does not store the result.
                new ContacterListTask(ids, new OnTaskFinishListener<ReturnMessage>()
                {

                    @Override
                    public void onFinish(ReturnMessage result)
                    {

                        if (result.isSuccessFul())
                        {
                            // Guards against the callback arriving before an adapter is set.
                            if (adapter != null)
                            {
                                adapter.notifyDataSetChanged();
                            }
                        }

                    }
                }).executeOnExecutor(ThreadPool.COMMON_THREAD_POOL);
            }

        }

        adapter = new SelectedListAdapter(this, 0, data, paramFrom);
        // Index of the old-members label, or -1 when no such label exists.
        adapter.hasPosition = oldMemberIndex;
        adapter.setOnClickDeleteListener(new SelectedListAdapter.OnClickDeleteListener()
        {
            @Override
            public void onClickDelete(int position)
            {
                // The delete control opens the row's swipe menu; the actual removal happens when
                // menu item 0 is clicked.
                listview.smoothOpenMenu(position);
            }
        });

        listview.setAdapter(adapter);
    }

    private void initData()
    {
        updateConfirmBtn();
    }

    @Override
    public void onFinish(ReturnMessage result)
    {
        if (result.isSuccessFul())
        {
            List<Contacter> allMember = (List<Contacter>) result.body;
            SelectedDataStore.getIntance().setTagMembers(allMember);
            updateConfirmBtn();
            adapter.refreshTagMembers();
            adapter.notifyDataSetChanged();
        }
        else
        {
            PromptUtil.showToastMessage(getString(R.string.common_query_fail), false);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
    {

    }

    @Override
    public void onClick(final View view)
    {
        switch (view.getId())
        {

            case R.id.confirm_btn: // 确定选择联系人
                // Only newly added people count toward the prompt: 40 selected with 5 defaults
                // gives 35, which is above 30 and shows the dialog.
                int addCount = getSelectedMemberCount() - (selDefaultContactIDs != null ? selDefaultContactIDs.length : 0);
                if (addCount > 30)// 大于30人需要二次确认
                {
                    PromptUtil.showCustomAlertMessage(getString(R.string.common_prompt_dialog_title), String
                            .format(getString(R.string.uc_contact_confirm_member_count_msg), addCount), getString(R.string.common_confirm_btn_title),
                            getString(R.string.common_cancel_btn_title), this, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    ArrayList<Object> list = SelectedDataStore.getIntance().getCheckedRealData();
                                    // Completes only when there are checked entries, a tag
                                    // parameter or phone contacts; otherwise the tap does nothing
                                    // and the page stays open.
                                    if (!VerifyUtil.isNullOrEmpty(list) || !TextUtils.isEmpty(SelectedDataStore.getIntance().getTagJsonParam())
                                            || !SelectedDataStore.getIntance().getPhoneContacters().isEmpty())
                                    {
                                        paramFrom.completeFromSelectList(SelectedListActivity.this, list);
                                    }
                                }
                            }, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            }, true);
                }
                else
                {
                    // Same check and hand-off as the dialog's confirm action, without asking
                    // first.
                    ArrayList<Object> list = SelectedDataStore.getIntance().getCheckedRealData();
                    if (!VerifyUtil.isNullOrEmpty(list) || !TextUtils.isEmpty(SelectedDataStore.getIntance().getTagJsonParam())
                            || !SelectedDataStore.getIntance().getPhoneContacters().isEmpty())
                    {
                        paramFrom.completeFromSelectList(SelectedListActivity.this, list);
                    }
                }
                break;

            case R.id.space:
                // The transparent area above the sheet acts like the back key.
                onBackPressed();
                break;

            case R.id.common_back_btn:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    /**
     * <p>
     * 获取已选人员数，包涵标签创建时的人员和编辑标签时传递的最初默认选中的人员
     * </p>
     * 
     * @return 已选人员数
     */
    protected int getSelectedMemberCount()
    {
        int selectedCount = 0;
        // The old-selected count decides whether the current user, included automatically, should
        // be taken out of the total.
        int oldSelCount = SelectedDataStore.getIntance().getOldSelectedContacterCount(selDefaultContactIDs, false);
        selectedCount = SelectedDataStore.getSelectedContacterCount(selDefaultContactIDs);
        // One is subtracted only when the store includes the user by default, exactly one old
        // selection is counted, the first default ID is the app user, and the tag members do not
        // contain the current user; for example, 6 then becomes 5.
        selectedCount = SelectedDataStore.getIntance().isDefaultIncludeMe() && oldSelCount == 1
                && selDefaultContactIDs[0] == MyApplication.getInstance().getAppUserId()
                && (SelectedDataStore.getIntance().getTagMembers() == null || !SelectedDataStore.getIntance().getTagMembers().contains(curUser)) ? selectedCount - 1
                : selectedCount;
        return selectedCount;
    }

    /**
     * 按返回键事件
     *
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();

        // Runs after super so the slide-down exit animation replaces the default one.
        this.overridePendingTransition(0, R.anim.push_bottom_out);
    }

    @Override
    public void onDismiss(ListView listView, int[] reverseSortedPositions)
    {

    }

    @Override
    public void onDismiss(int position)
    {
        // The touch listener's dismiss goes through the same path as the swipe menu's delete.
        deleteItem(position);
    }

    private void deleteItem(int position)
    {
        // The position is an adapter position, so header rows count toward it.
        Object removeObject = adapter.getItem(position);
        if (!isStartFromSelectPage)
        {
            // Lets the screen that opened this page drop the same item; the item is cast to
            // Serializable to be sent.
            BroadcastUtil.sendSelectedItemDelBroadcast((Serializable) removeObject);
        }
        if (removeObject instanceof PhoneContacter)
        {
            // Phone contacts are kept in their own store list, apart from the checked UI data.
            SelectedDataStore.getIntance().getPhoneContacters().remove(removeObject);
        }
        else
        {
            SelectedDataStore.getIntance().removeCheckedUIData(removeObject);
        }
        if (data != null)
        {
            // The index is taken before removal so the label index can be shifted: with
            // hasPosition 7, removing row 3 makes it 6, while removing row 9 leaves it at 7.
            int removeIndex = data.indexOf(removeObject);
            data.remove(removeObject);
            if (removeIndex >= 0 && removeIndex < adapter.hasPosition)
            {
                adapter.hasPosition--;
            }
            // When the row after the new-members header holds another label or nothing, the header
            // has nothing left under it, so the header is dropped as well.
            int headerIndex = newMember != null ? data.indexOf(newMember) : -1;
            if (headerIndex >= 0 && (headerIndex + 1 >= data.size() || data.get(headerIndex + 1) instanceof String))
            {
                data.remove(newMember);
                // A header above the old-members label also shifts that label up by one when it is
                // removed.
                if (headerIndex < adapter.hasPosition)
                {
                    adapter.hasPosition--;
                }
            }
        }
        updateConfirmBtn();
        adapter.notifyDataSetChanged();
    }

    public void updateConfirmBtn()
    {
        int count = getSelectedMemberCount();
        // Default IDs and default phone contacts are both subtracted: 8 selected, 3 default IDs
        // and 2 default phones give 3, so the buttons are enabled.
        int addCount = count - (selDefaultContactIDs != null ? selDefaultContactIDs.length : 0);
        List<PhoneContacter> phoneList = SelectedDataStore.getIntance().getDefaultPhoneContacters();
        addCount = phoneList != null ? (addCount - phoneList.size()) : addCount;
        // A non-empty tag parameter enables confirmation even when nobody new is added.
        if (addCount > 0 || !TextUtils.isEmpty(SelectedDataStore.getIntance().getTagJsonParam()))
        {
            selectedCountTV.setEnabled(true);
            confirmTV.setEnabled(true);
        }
        else
        {
            selectedCountTV.setEnabled(false);
            confirmTV.setEnabled(false);
        }
        // The total includes the defaults, e.g. "8/200".
        selectedCountTV.setText(count + getMemberLimitCountDesc());
    }

    private String getMemberLimitCountDesc()
    {
        // Integer.MAX_VALUE means no limit is shown, leaving just the count.
        if (memberLimitCount < Integer.MAX_VALUE)
        {
            return "/" + memberLimitCount;
        }
        return "";
    }

}
