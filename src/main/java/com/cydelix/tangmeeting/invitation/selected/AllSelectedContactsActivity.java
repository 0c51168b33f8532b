/*
 * Shows every contact currently held in the shared ContactCollection singleton as a list, with
 * counts of already-joined and newly added participants, and lets the user confirm the invitation.
 * onCreate loads the list and registers with EventBus, binds the views, fills the labels and list,
 * then sets listeners; views must be bound before any text is written. renderCount recomputes the
 * added count, the total shown against the PSTN capacity from LoginContext, and limitCount, which
 * the confirm button reads. It runs once during setup and again on each InvitationCountEvent
 * delivered on the main thread.
 */
package com.cydelix.tangmeeting.invitation.selected;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cydelix.core.base.BaseToolbarActivity;
import com.cydelix.core.base.IPresenter;
import com.cydelix.net.utils.LogUtil;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.invitation.InvitationFragment;
import com.cydelix.tangmeeting.invitation.adapter.AllSelectedContactsAdapter;
import com.cydelix.tangmeeting.rxbus.event.InvitationCountEvent;
import com.cydelix.tangmeeting.state.LimitCountContext;
import com.cydelix.tangmeeting.state.LoginContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 邀请全部选中的联系人页面
 */
public class AllSelectedContactsActivity extends BaseToolbarActivity{

    /**
     * Replaced in loadContacts by the list from ContactCollection.getContacts() before any view or
     * adapter uses it.
     */
    private List<BeanCollection> list = new ArrayList<BeanCollection>();

    private TextView joinedCountTv;
    private TextView addedCountTv;

    private ListView allContactLv;
    private AllSelectedContactsAdapter adapter;

    private TextView showCountTv;
    private TextView btnInvitation;

    /**
     * Remaining PSTN slots: capacity minus joined plus added. A negative value means the selection
     * exceeds capacity. Only renderCount writes it.
     */
    private int limitCount;

    @Override
    protected int getLayoutMode() {
        return 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gnet_activity_all_selected_contacts;
    }

    @Override
    protected IPresenter createPresenter() {
        // No presenter; all state comes from the ContactCollection and LoginContext singletons and
        // InvitationFragment's static count.
        return null;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list must be loaded before initContactViews hands it to the adapter.
        loadContacts();
        bindViews();
        initContactViews();
        setClickListeners();
    }

    //获取选中的联系人列表
    protected void loadContacts(){
        list = ContactCollection.getInstance().getContacts();
        // Paired with the unregister in onDestroy, so updateInvitationCount receives events for
        // the whole life of the activity.
        EventBus.getDefault().register(this);
    }

    //绑定控件
    protected void bindViews(){
        joinedCountTv = (TextView) findViewById(R.id.id_all_selected_joined_con_count_tv);
        addedCountTv = (TextView) findViewById(R.id.id_all_selected_added_count_tv);

        allContactLv = (ListView) findViewById(R.id.id_all_selected_contact_lv);

        btnInvitation = (TextView) findViewById(R.id.id_invitation_count_choose_tv);
        showCountTv = (TextView) findViewById(R.id.id_invitation_count_show_tv);
    }

    //初始化联系人列表
    protected void initContactViews(){
        // joinUserCount is a static field of InvitationFragment, so the joined figure is whatever
        // value that field holds at this moment.
        String joinedStr = getString(R.string.gnet_recent_call_record_joined_con_count, InvitationFragment.joinUserCount);
        int invitaitonSize = ContactCollection.getInstance().getInvitationContractSet().size();
        String addedStr = getString(R.string.gnet_recent_call_record_added_count, invitaitonSize);
        joinedCountTv.setText(joinedStr);
        addedCountTv.setText(addedStr);
        // Only logs each selected contact's name; the loop does not change what is displayed.
        for (Iterator<BeanCollection> iterator = list.iterator(); iterator.hasNext(); ) {
            BeanCollection bean = iterator.next();
            LogUtil.i("setViewsValue",bean.getName()+"  ");
        }

        adapter = new AllSelectedContactsAdapter(this, list);
        allContactLv.setAdapter(adapter);

        renderCount();
    }

    //设置点击事件
    protected void setClickListeners(){
        findViewById(R.id.id_title_bar_right_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //确认数量按钮
        btnInvitation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // limitCount comes from the latest renderCount. Below zero, more people are
                // selected than the PSTN capacity allows, so the limit dialog is shown instead of
                // closing.
                if(limitCount<0){
                    LimitCountContext.getInstance().showMaxInvitePSTNDialog(AllSelectedContactsActivity.this);
                }else{
                    // The caller gets RESULT_OK with action "all_selected_contacts", which tells
                    // it this screen did the confirming.
                    Intent intent = new Intent();
                    intent.putExtra("action", "all_selected_contacts");
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateInvitationCount(InvitationCountEvent event){
        // Only the arrival of the event matters; its contents are never read.
        if(event!=null){
            renderCount();
        }
    }

    private void renderCount(){
        int invitationCount = ContactCollection.getInstance().getInvitationContractSet().size();
        //添加人数
        String joinCountStr = getString(R.string.gnet_recent_call_record_added_count, invitationCount);
        addedCountTv.setText(joinCountStr);
        //确认按钮是否可点击
        btnInvitation.setEnabled(invitationCount>0);
        //选择总人数
        int selectCount = invitationCount + InvitationFragment.joinUserCount;
        //总数显示
        showCountTv.setText(selectCount + "/" + LoginContext.getInstance().getConfscalePSTN());
        //邀请可邀请的PSTN的人数
        limitCount = LoginContext.getInstance().getConfscalePSTN()-selectCount;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops event delivery so the bus no longer holds this destroyed activity.
        EventBus.getDefault().unregister(this);
    }

}
