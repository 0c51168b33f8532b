/*
 * Hosts InvitationNodeFragment for one node, identified by the "node_id" and "node_name" extras,
 * and wires an InvitationNodePresenter to it. onCreate reads the extras first, then attaches or
 * reuses the fragment, and builds the presenter last, so the fragment and node id exist before the
 * presenter is made. While alive it listens on the default EventBus. An EndMeetingEvent shows the
 * end-meeting dialog, and a FinishMeetingEvent closes the screen.
 */
package com.cydelix.tangmeeting.invitation.newnode;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.cydelix.core.base.BaseToolbarActivity;
import com.cydelix.core.base.IPresenter;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.components.EndMeetingDialog;
import com.cydelix.tangmeeting.rxbus.event.EndMeetingEvent;
import com.cydelix.tangmeeting.rxbus.event.FinishMeetingEvent;
import com.cydelix.tangmeeting.util.ActivityUtils;

public class InvitationNodeActivity extends BaseToolbarActivity {

    /**
     * These defaults stay when the extras are absent: an empty name and id 0.
     */
    private String mNodeName = "";
    private int mNodeId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIntentData();
        initFragment();
        EventBus.getDefault().register(this);
    }


    protected void initIntentData() {
        Intent intent = getIntent();
        if (intent != null) {

            if (intent.hasExtra("node_name"))
                mNodeName = intent.getStringExtra("node_name");

            if (intent.hasExtra("node_id"))
                mNodeId = intent.getIntExtra("node_id", 0);

        }
    }

    protected void initFragment() {
        Fragment invitationFragment = getFragmentManager().
                findFragmentById(R.id.content_frame);

        boolean isChecked = getIntent().getBooleanExtra("isChecked", false);

        // A fragment already in content_frame, such as one restored after recreation, is reused so
        // that a second one is not stacked. Only a missing or different fragment leads to a new
        // one built from the current extras.
        if (invitationFragment == null || !(invitationFragment instanceof InvitationNodeFragment)) {
            invitationFragment = InvitationNodeFragment.newInstance(mNodeId, mNodeName, isChecked);

            ActivityUtils.addFragmentToActivity(
                    getFragmentManager(), invitationFragment, R.id.content_frame);
        }

        //创建数据处理器
        new InvitationNodePresenter(this, (InvitationNodeFragment) invitationFragment, mNodeId);
    }


    /**
     * Delivered on the main thread because it shows a dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void endMeeting(EndMeetingEvent event) {
        if (event != null) {
            EndMeetingDialog.getInstance().showDialog(this, event.getMessage());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishMeeting(FinishMeetingEvent event) {
        if (event != null) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate, so events stop reaching this activity once it is
        // destroyed.
        EventBus.getDefault().unregister(InvitationNodeActivity.this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gnet_activity_invitation;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected int getLayoutMode() {
        return 1;
    }

    @Override
    protected IPresenter createPresenter() {
        // Returns null because this screen's presenter is built in initFragment.
        return null;
    }
}
