/*
 * Hosts the personal-contact screen. On view setup it reuses the PersonalFragment already in
 * content_frame or adds a new one, then builds a PersonalPresenter bound to that fragment and this
 * activity.
 */
package com.cydelix.tangmeeting.invitation.Personal;

import android.app.Fragment;

import com.cydelix.core.base.BaseToolbarActivity;
import com.cydelix.tangmeeting.R;
import com.cydelix.tangmeeting.util.ActivityUtils;

public class PersonalActivity extends BaseToolbarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.gnet_activity_invitation_personal;
    }

    @Override
    protected void initViews() {
        // Set up the personal fragment
        Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
        // A PersonalFragment already in the frame is reused so a second copy isn't added. An empty
        // frame or any other fragment type gets a new instance, which also keeps the cast below
        // valid.
        if (fragment == null || !(fragment instanceof PersonalFragment)) {
            fragment = PersonalFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getFragmentManager(), fragment, R.id.content_frame);
        }
        // Set up the presenter
        new PersonalPresenter((PersonalFragment) fragment, this);
    }

}
