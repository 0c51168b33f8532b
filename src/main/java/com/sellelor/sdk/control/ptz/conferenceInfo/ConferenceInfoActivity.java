/*
 * Hosts the conference information fragment in a full-screen window that keeps the screen on, and
 * wires a new presenter to the fragment on each creation. A disconnect reported by the fragment
 * becomes a jump to PTZActivity that carries the error code. Pause and resume are mirrored into
 * the fragment's visibility flag.
 */
package com.sellelor.sdk.control.ptz.conferenceInfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.sellelor.sdk.control.R;
import com.sellelor.sdk.control.bean.ConferenceBean;
import com.sellelor.sdk.control.core.base.BaseActivity;
import com.sellelor.sdk.control.core.base.IPresenter;
import com.sellelor.sdk.control.ptz.PTZActivity;
import com.sellelor.sdk.control.util.ActivityUtils;
import com.sellelor.sdk.control.util.LocaleUtils;

public class ConferenceInfoActivity extends BaseActivity {
    private ConferenceInfoFragment meetingInfoFragment;
    private ConferenceBean conference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtils.changeAppLanguage(this); // 设置语言
        // Both flags are set before setContentView, so the window is already full-screen and kept
        // awake when the layout first appears.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.gsdk_control_layout_meeting_info);

        initView();
    }

    @Override
    protected void onPause(){
        super.onPause();
        // The fragment is told it is hidden while the activity is paused; onResume sets it back to
        // visible.
        if (meetingInfoFragment != null) {
            meetingInfoFragment.setVisible(false);
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        if (meetingInfoFragment != null) {
            meetingInfoFragment.setVisible(true);
        }
    }

    private void initView(){
        meetingInfoFragment = (ConferenceInfoFragment) getFragmentManager().findFragmentById(R.id.fragment_meeting_info);
        // A fragment already in the container is reused, so the fragment is only created when none
        // exists; a reused fragment still gets a new presenter.
        if(meetingInfoFragment == null){
            //create the fragment
            meetingInfoFragment = ConferenceInfoFragment.newInstance();

            Bundle b = new Bundle();
            b.putSerializable("conference", conference);
            meetingInfoFragment.setArguments(b);

            // The fragment is added into the same container it was looked up in, which is where a
            // later pass of initView finds it.
            ActivityUtils.addFragmentToActivity(getFragmentManager(), meetingInfoFragment, R.id.fragment_meeting_info);

            //create the presenter
            new ConferenceInfoPresenter(meetingInfoFragment);
        } else {
            new ConferenceInfoPresenter(meetingInfoFragment);
        }
    }

    public void disconnected(long errorCode){
        Intent intent = new Intent();
        // FLAG_ACTIVITY_NO_USER_ACTION marks the launch as not user-initiated, so onUserLeaveHint
        // is not called on the activity being left. The status code travels as the long extra
        // ERROR_CODE.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        intent.putExtra("ERROR_CODE", errorCode);
        intent.setClass(this, PTZActivity.class);
        startActivity(intent);

    }

    @Override
    protected int getPageMode() {
        return 0;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected View getReConnectView() {
        return null;
    }

    /**
     * No presenter is returned at activity level; the presenter built in initView belongs to the
     * fragment.
     */
    @Override
    protected IPresenter getPresenter() {
        return null;
    }

    @Override
    protected void getViews()
    {

    }


    @Override
    protected void setListeners() {

    }

    @Override
    protected void initData() {

    }
}
