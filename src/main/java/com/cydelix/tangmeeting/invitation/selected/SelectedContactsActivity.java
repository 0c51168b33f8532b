/*
 * Shows a list of call-record contacts passed in by the caller and lets the user toggle each one
 * in or out of the shared ContactCollection selection. onCreate registers with EventBus, converts
 * the "RecordList" extra into BeanContactInvitation rows, binds views, builds the adapter, then
 * sets listeners. Each row tap adds or removes the contact and posts InvitationCountEvent and
 * DelInvitationRecordEvent. This activity receives both to refresh its count bar and list, and so
 * does any other registered subscriber, such as AllSelectedContactsActivity while it is open.
 * Tapping the count opens AllSelectedContactsActivity when something is selected. The confirm
 * button either shows the PSTN-limit dialog or returns RESULT_OK with action "selected_contacts".
 */
package com.cydelix.tangmeeting.invitation.selected;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydelix.core.base.BaseToolbarActivity;
import com.cydelix.core.base.IPresenter;
import com.cydelix.db.bean.BeanContactInvitation;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.AppBar;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.invitation.InvitationFragment;
import com.cydelix.tangmeeting.invitation.adapter.InvitationRecordSelectedAdapter;
import com.cydelix.tangmeeting.rxbus.event.DelInvitationRecordEvent;
import com.cydelix.tangmeeting.rxbus.event.InvitationCountEvent;
import com.cydelix.tangmeeting.state.LimitCountContext;
import com.cydelix.tangmeeting.state.LoginContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有选中的联系人
 */
public class SelectedContactsActivity extends BaseToolbarActivity {

    private AppBar mAppbar;

    /**
     * The records as received in the intent, used only for the conversion in
     * loadInvitationRecords.
     */
    private List<BeanCollection> contactList;
    /**
     * Rows shown by the adapter. It starts empty, so the list still shows, with no rows, when the
     * extra is missing.
     */
    private List<BeanContactInvitation> dataList;

    private ListView selectLv;
    private InvitationRecordSelectedAdapter adapter;

    private TextView showCountTv;

    private TextView btnInvitation;


    /**
     * Remaining PSTN slots after the current selection; a negative value blocks confirmation.
     */
    private int limitCount;

    @Override
    protected int getLayoutMode() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gnet_activity_selected_contacts;
    }

    @Override
    protected IPresenter createPresenter() {
        return null;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadInvitationRecords();
        bindViews();
        initRecordViews();
        setClickListeners();
    }

    //获取传递过来的通话记录列表
    protected void loadInvitationRecords() {
        // Registered before the null check, so the early return still leaves the activity
        // subscribed, matching the unregister in onDestroy.
        EventBus.getDefault().register(this);
        dataList = new ArrayList<>();
        // Unchecked cast of the serializable extra; the sender has to put a List of BeanCollection
        // under "RecordList".
        contactList = (List<BeanCollection>) getIntent().getSerializableExtra("RecordList");
        // With no extra, dataList stays empty and limitCount keeps 0 until renderCount sets it.
        if (contactList == null)
            return;
        //将其转为通话但记录的对象
        for (BeanCollection collection : contactList) {
            // Copies only email, name, phone and avatar; other BeanCollection fields are not
            // carried into the row.
            BeanContactInvitation beanContactInvitation = new BeanContactInvitation();
            beanContactInvitation.setEmail(collection.getEmail());
            beanContactInvitation.setName(collection.getName());
            beanContactInvitation.setPhone(collection.getPhone());
            beanContactInvitation.setAvatar(collection.getAvatar());
            dataList.add(beanContactInvitation);
        }
        //允许的最大邀请PSTN数量
        limitCount = LoginContext.getInstance().getConfscalePSTN();
    }

    //绑定控件
    protected void bindViews() {
        mAppbar = (AppBar) findViewById(R.id.id_selected_appbar);

        selectLv = (ListView) findViewById(R.id.id_selected_contact_lv);

        btnInvitation = (TextView) findViewById(R.id.id_invitation_count_choose_tv);
        showCountTv = (TextView) findViewById(R.id.id_invitation_count_show_tv);
    }

    //初始化联系人列表
    protected void initRecordViews() {
        mAppbar.setTitle(getString(R.string.gnet_recent_call_all_details));
        adapter = new InvitationRecordSelectedAdapter(SelectedContactsActivity.this, dataList);
        selectLv.setAdapter(adapter);
        renderCount();
    }

    //设置点击事件
    protected void setClickListeners() {
        //条目点击
        selectLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BeanContactInvitation invitation = adapter.getItem(position);
                // The lookup object carries only name and phone; the other three constructor
                // arguments are empty strings.
                BeanCollection collection = new BeanCollection("", invitation.getName(), invitation.getPhone(), "", "");
                //已经被选中，点击去掉，反之选中
                if (ContactCollection.getInstance().haveContact(collection)) {
                    ContactCollection.getInstance().removeContact(collection);
                } else {
                    // Sets the from value to 1 on a newly added contact before it goes into the
                    // shared collection.
                    collection.setFrom(1);
                    ContactCollection.getInstance().addContact(collection);
                }

                // Redraws the rows so the selected state each record shows follows the toggle.
                adapter.notifyDataSetChanged();            //刷新通话记录列表
                // This activity receives both events too: InvitationCountEvent re-runs
                // renderCount, and DelInvitationRecordEvent refreshes the adapter once more.
                EventBus.getDefault().post(new InvitationCountEvent());//刷新底部数量
                EventBus.getDefault().post(new DelInvitationRecordEvent());
            }
        });

        //点击总人数
        showCountTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full selection list only when the shared collection holds at least one
                // contact.
                if (ContactCollection.getInstance().getContacts().size() > 0) {
                    Intent intent = new Intent(SelectedContactsActivity.this, AllSelectedContactsActivity.class);
                    startActivity(intent);
                }
            }
        });

        //点击邀请数量按钮
        btnInvitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // limitCount reflects the last renderCount, which runs on setup and on each
                // InvitationCountEvent.
                if (limitCount < 0) {
                    LimitCountContext.getInstance().showMaxInvitePSTNDialog(SelectedContactsActivity.this);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("action", "selected_contacts");
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Same calculation as in AllSelectedContactsActivity but without an added-count label. For
     * example, 1 joined plus 4 added with capacity 4 shows "5/4" and sets limitCount to -1.
     */
    private void renderCount() {
        int invitationCount = ContactCollection.getInstance().getInvitationContractSet().size();
        //确认按钮是否可以点击
        btnInvitation.setEnabled(invitationCount > 0);
        //选中的结果
        int selectCount = invitationCount + InvitationFragment.joinUserCount;
        //设置总数
        showCountTv.setText(selectCount + "/" + LoginContext.getInstance().getConfscalePSTN());
        //剩余可邀请的PSTN人数
        limitCount = LoginContext.getInstance().getConfscalePSTN() - selectCount;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateInvitationCount(InvitationCountEvent event) {
        if (event != null) {
            renderCount();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateRecord(DelInvitationRecordEvent event) {
        // The adapter is checked because the activity registers with the bus before
        // initRecordViews creates it.
        if (event != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

    }
}
