/*
 * Reads the node id and name from the launching intent, keeping 0 and "" when an extra is absent,
 * and puts a NodeFragment for that node into the content frame. It then creates a NodePresenter
 * with the fragment and the same node id.
 */
package com.cydelix.tangmeeting.invitation.Node;

import android.app.Fragment;
import android.content.Intent;

import com.cydelix.core.base.BaseToolbarActivity;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.util.ActivityUtils;

public class NodeActivity extends BaseToolbarActivity {
    private int mNodeId = 0;
    private String mNodeName = "";

    @Override
    protected int getLayoutId() {
        return R.layout.gnet_activity_invitation;
    }

    @Override
    protected void initViews() {

        Intent intent = getIntent();
        if (intent != null){//获取参数
            if(intent.hasExtra("node_name")){
                mNodeName = intent.getStringExtra("node_name");
            }
            if(intent.hasExtra("node_id")){
                mNodeId = intent.getIntExtra("node_id",0);
            }
        }

        Fragment userFragment = getFragmentManager().findFragmentById(R.id.content_frame);
        // A NodeFragment already in the frame is reused, so no second copy is added; any other
        // content is replaced by a new one, which makes the cast below hold.
        if (null == userFragment || !(userFragment instanceof NodeFragment)){//fragment为空时 创建
            userFragment = NodeFragment.newInstance(mNodeId,mNodeName);
            ActivityUtils.addFragmentToActivity(getFragmentManager(), userFragment, R.id.content_frame);
        }

        new NodePresenter((NodeFragment) userFragment,mNodeId);
    }
}
