/*
 * Hosts the dialing screen: it keeps the window awake, places a DialingFragment in content_frame
 * (reusing one already there) and builds a DialingPresenter around that fragment. The fragment's
 * visibility follows the activity's pause and resume. The activity's own DialingContract.View
 * callbacks are empty. Conference and connection events therefore act here only through the
 * fragment, which also implements that contract.
 */
package com.sellelor.sdk.control.main.audio.dialing;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfRoomInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfUserInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CUserLoginJSON;
import com.sellelor.sdk.control.R;
import com.sellelor.sdk.control.core.base.BaseActivity;
import com.sellelor.sdk.control.core.base.BaseFragment;
import com.sellelor.sdk.control.core.base.IPresenter;
import com.sellelor.sdk.control.util.ActivityUtils;

import java.util.ArrayList;

public class DialingActivity extends BaseActivity implements DialingContract.View{

    /**
     * Holds the fragment found or created in initData. It stays null until then, which is why
     * onPause and onResume check it before use.
     */
    private BaseFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Hides the fragment while the activity is paused, and onResume shows it again, so the two
        // calls have to stay paired.
        if (fragment != null) {
            fragment.setVisible(false);//设置界面隐藏
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (fragment != null) {
            fragment.setVisible(true); //设置界面可见
        }
    }

    @Override
    protected void getViews() {
        setContentView(R.layout.gsdk_control_activity_dialing);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

        // A fragment already attached to content_frame, as after the activity is recreated, is
        // reused. A new DialingFragment is added only when none is there or the one found is of
        // another type.
        fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.content_frame);
        if (null == fragment || !(fragment instanceof DialingFragment)) {
            fragment = DialingFragment.newInstance();
            ActivityUtils.addFragmentToActivity(getFragmentManager(), fragment, R.id.content_frame);
        }

        // The presenter is handed the fragment, not the activity, and no reference to it is kept
        // here. That is why getPresenter below returns null.
        new DialingPresenter((DialingFragment)fragment);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected int getPageMode() {
        return 2;
    }

    @Override
    protected View getReConnectView() {
        return null;
    }

    @Override
    public void controlKickout() {

    }

    @Override
    protected IPresenter getPresenter() {
        return null;
    }

    @Override
    public void reConnected() {
    }

    @Override
    public void disconnected(long errorCode) {

    }

    /**
     * Empty. The activity keeps no presenter, and this callback and every one after it do nothing
     * at the activity level.
     */
    @Override
    public void setPresenter(DialingContract.Presenter presenter) {

    }

    @Override
    public void showQsDialog() {

    }

    @Override
    public void cancelQsDialog() {

    }

    @Override
    public void enterConference(ArrayList<CConfUserInfo> users) {

    }

    @Override
    public void quitConference(String account, final long errorCode, boolean isStopShare) {

    }

    @Override
    public void cameraDeviceChange(boolean cameraExist) {

    }

    @Override
    public void audioDeviceChange(boolean audioExist) {

    }

    @Override
    public void shareTips(long result) {

    }

    @Override
    public void confMonitorTips(final CConfRoomInfo roomInfo) {

    }

    @Override
    public void confSyncTips(CConfRoomInfo roomInfo) {

    }

    @Override
    public void boxQuitConference(CUserLoginJSON loginJSON) {

    }

    @Override
    public void switchBigConfMode(int currentBigConfMode) {

    }

    @Override
    public void entryBigConfMode(boolean isFull, boolean isVideo) {

    }

    @Override
    public void audioOverrunSixteenMix() {

    }

    @Override
    public void tipsSelfMute() {

    }

    @Override
    public void tipsAllMute() {

    }

    @Override
    public void monitorByMaster() {

    }
}
