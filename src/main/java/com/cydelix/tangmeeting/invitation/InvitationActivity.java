/*
 * Hosts the invitation screens, the full attendee list and the personal address book, inside one
 * R.id.content_frame container. onCreate reads the intent extras and hands any passed-in contacts
 * to the shared ContactCollection singleton. It then places an InvitationFragment in the container
 * and binds a new InvitationPresenter to it. showPersonalFragment puts an
 * InvitationPersonalFragment there with its own presenter, and after that the back key goes to
 * that fragment's back(). EventBus events, received on the main thread between onCreate and
 * onDestroy, either show the end-meeting dialog or close the activity.
 */
package com.cydelix.tangmeeting.invitation;

import android.app.Fragment;
import android.os.Bundle;
import android.view.WindowManager;

import com.cydelix.core.base.BaseToolbarActivity;
import com.cydelix.core.base.IPresenter;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.EndMeetingDialog;
import com.cydelix.tangmeeting.invitation.ContactCollection.BeanCollection;
import com.cydelix.tangmeeting.invitation.ContactCollection.ContactCollection;
import com.cydelix.tangmeeting.invitation.newpersonal.InvitationPersonalFragment;
import com.cydelix.tangmeeting.invitation.newpersonal.InvitationPersonalPresenter;
import com.cydelix.tangmeeting.rxbus.event.EndMeetingEvent;
import com.cydelix.tangmeeting.rxbus.event.FinishMeetingEvent;
import com.cydelix.tangmeeting.util.ActivityUtils;

import java.util.List;

/**
 * 全部参会人、个人通讯录窗体
 */
public class InvitationActivity extends BaseToolbarActivity{
    private List<BeanCollection> mCollections = null;
    private String mSelectType = "";
    /**
     * Only showPersonalFragment sets this, and nothing shown clears it, so once the personal view
     * has appeared every back press is handled by that fragment.
     */
    private Fragment invitationPersonalFragment;
    /**
     * Read from the "userCount" extra, defaulting to 1, and passed to
     * InvitationFragment.newInstance.
     */
    private int userCount;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // initIntentData must run before initFragment because the fragment is built from
        // mSelectType and userCount.
        initIntentData();
        initFragment();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.gnet_activity_invitation;
    }

    @Override
    protected int getLayoutMode() {
        return 1;
    }

    @Override
    protected IPresenter createPresenter() {
        // No activity-level presenter; each fragment gets its own presenter in initFragment or
        // showPersonalFragment.
        return null;
    }

    /**
     * 初始化intent数据
     */
    protected void initIntentData() {
        if (getIntent() != null && getIntent().hasExtra("contracts")) {
            mCollections = (List<BeanCollection>) getIntent().getSerializableExtra("contracts");
        }
        // A missing or empty list leaves the shared ContactCollection untouched.
        if (mCollections != null && mCollections.size() > 0) {
            ContactCollection.getInstance().addContacts(mCollections);
        }

        if(getIntent() != null && getIntent().hasExtra("type")) {
            mSelectType = getIntent().getStringExtra("type");
        }

        userCount = getIntent().getIntExtra("userCount", 1);
    }


    /**
     * 初始化fragment
     */
    protected void initFragment() {
        Fragment invitationfragment = getFragmentManager().findFragmentById(R.id.content_frame);
        // Reuses a fragment the FragmentManager already restored into the container; a new one is
        // created only when the container is empty or holds another fragment type.
        if (invitationfragment == null || !(invitationfragment instanceof InvitationFragment)) {
            invitationfragment = InvitationFragment.newInstance(mSelectType,userCount);
            ActivityUtils.addFragmentToActivity(getFragmentManager(), invitationfragment, R.id.content_frame);
        }

        // A new presenter is bound on every call, including when an existing fragment was reused.
        new InvitationPresenter((InvitationFragment) invitationfragment, this);

    }

    /**
     * 切换到个人通讯录
     */
    public void showPersonalFragment() {
        invitationPersonalFragment = getFragmentManager().findFragmentById(R.id.content_frame);
        // Same reuse rule as initFragment, but for the personal address book fragment.
        if (invitationPersonalFragment == null || !(invitationPersonalFragment instanceof InvitationPersonalFragment)) {
            invitationPersonalFragment = InvitationPersonalFragment.newInstance(null);
            ActivityUtils.addFragmentToActivity(getFragmentManager(), invitationPersonalFragment, R.id.content_frame);
        }
        new InvitationPersonalPresenter((InvitationPersonalFragment) invitationPersonalFragment, this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void endMeeting(EndMeetingEvent e) {
        if(e!=null)
            EndMeetingDialog.getInstance().showDialog(this, e.getMessage());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishMeeting(FinishMeetingEvent e){
        if(e!=null)
            finish();
    }

    @Override
    public void onBackPressed() {
        if(invitationPersonalFragment!=null){
            InvitationPersonalFragment personalFragment = ((InvitationPersonalFragment) invitationPersonalFragment);
            personalFragment.back();
        }else{
            // Default behaviour applies only while the personal fragment has never been shown.
            super.onBackPressed();
        }
    }
}
