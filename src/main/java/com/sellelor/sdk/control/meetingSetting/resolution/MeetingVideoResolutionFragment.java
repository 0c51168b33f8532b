/*
 * Lets the user switch the remote box's video between two resolutions shown in a single-choice
 * list, and reports the outcome. initData builds two items (standard with id 1 first, high
 * definition with id 0 second) and marks the current one from getResolution2(). A click on a
 * different row stores the chosen item, shows a loading dialog and passes its id to the presenter.
 * The contract callback switchResolutionResult later closes the dialog, updates the selection and
 * prompts success or failure. A presenter must be injected through setPresenter before any click,
 * and the chosen item stays in a field between the click and the result.
 */
package com.sellelor.sdk.control.meetingSetting.resolution;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.FenteFen.QSShareDefinition.ShareRemoteController.CBoxConfigInfo;
import com.ZalneTia.LogCatAdapter.CLogCatAdapter;
import com.sellelor.sdk.control.QSRemoteControllerSDK;
import com.sellelor.sdk.control.R;
import com.sellelor.sdk.control.adapter.SettingCommonAdapter;
import com.sellelor.sdk.control.bean.Setting.SettingCommonBean;
import com.sellelor.sdk.control.core.base.BaseFragment;
import com.sellelor.sdk.control.core.base.BaseSettingFragment;
import com.sellelor.sdk.control.core.base.IPresenter;
import com.sellelor.sdk.control.meetingSetting.MeetingSettingContract;
import com.sellelor.sdk.control.util.CommonUtil;
import com.sellelor.sdk.control.util.PromptUtil;
import com.sellelor.sdk.control.util.SDKCoreEvents;

import de.greenrobot.event.EventBus;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class MeetingVideoResolutionFragment extends BaseSettingFragment
        implements AdapterView.OnItemClickListener, MeetingSettingContract.View {
    private static final String TAG = MeetingVideoResolutionFragment.class.getSimpleName();
    /**
     * List view bound to the speaker_list id inside the camera settings layout; it is filled in
     * initData and wired in setupListeners, so setContentView must have found it first.
     */
    private ListView mCameraList;
    private SettingCommonAdapter mSettingVideoResolutionAdapter;
    /**
     * Item picked by the last accepted click; showSwitchResolutionResult reads its id and title,
     * so a result of 4 or 5 needs an earlier click to have set it.
     */
    private SettingCommonBean mVideoResolutionBean;
    private MeetingSettingContract.Presenter mMettingSettingPresenter;

    @Override
    public void onResume() {
        super.onResume();
        if (mMettingSettingPresenter != null) {
            mMettingSettingPresenter.start();
        }
    }

    public static MeetingVideoResolutionFragment newInstance() {
        Bundle args = new Bundle();
        MeetingVideoResolutionFragment fragment = new MeetingVideoResolutionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.gsdk_control_fragment_setting_camera, contentFrame);
    }

    @Override
    protected void setContentView(View root) {
        if (root == null) return;

        mCameraList = (ListView) root.findViewById(R.id.speaker_list);

    }

    @Override
    protected String getTitle() {
        return QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_setting_video_resolution);
    }

    @Override
    protected void goBack2() {
        // Back navigation posts the same close-menu event as the back key, leaving the actual
        // close to whoever subscribes on the EventBus.
        EventBus.getDefault().post(new SDKCoreEvents.CloseMenuEvent(2));
    }

    @Override
    protected void onBackKeyClick() {
        EventBus.getDefault().post(new SDKCoreEvents.CloseMenuEvent(2));
    }

    @Override
    protected IPresenter getPresenter() {
        return mMettingSettingPresenter;
    }

    @Override
    public void setPresenter(@NonNull MeetingSettingContract.Presenter presenter) {
        // Stored through CommonUtil.checkNotNull; getPresenter, onResume and switchResolution all
        // read this field.
        mMettingSettingPresenter = CommonUtil.checkNotNull(presenter);
    }

    @Override
    public void disconnected(long disconnectTime) {
        notifyDisconnected(disconnectTime);
    }

    @Override
    public void cameraDeviceChange(boolean isExist) {
        showCameraTips(isExist);
    }

    @Override
    public void finishPlayRecord() {}

    @Override
    public void updateBoxConfigInfo(CBoxConfigInfo boxConfigInfo) {}

    @Override
    public void audioDeviceChange(boolean isExist) {
        showAudioDevTips(isExist);
    }

    @Override
    public void reConnected() {}

    @Override
    public void recentUploadBoxState(final long state) {}

    @Override
    public void controlKickout() {
        super.showOutByAnotherDialog();
    }

    @Override
    protected BaseFragment.TOOL_BAR_TYPE getToolBarType() {
        return BaseFragment.TOOL_BAR_TYPE.COMMON_TOOL_BAR;
    }

    @Override
    protected void initData() {
        // Row order fixes the position-to-id mapping used elsewhere: position 0 holds id 1
        // (standard) and position 1 holds id 0 (high definition); each title is the localized
        // label formatted with the resolution string for that id.
        List<SettingCommonBean> list = new ArrayList<>();
        SettingCommonBean mSetCommonStandardBean = new SettingCommonBean();
        mSetCommonStandardBean.id = 1;
        mSetCommonStandardBean.title = MessageFormat.format(QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_standard_definition), CBoxConfigInfo.CVideoResolutionType.getVideoString(1));
        list.add(mSetCommonStandardBean);

        SettingCommonBean mSetCommonHDBean = new SettingCommonBean();
        mSetCommonHDBean.id = 0;
        mSetCommonHDBean.title = MessageFormat
                .format(QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_high_definition),
                        CBoxConfigInfo.CVideoResolutionType.getVideoString(0));
        list.add(mSetCommonHDBean);

        mSettingVideoResolutionAdapter = new SettingCommonAdapter(getActivity(), list);
        // Flips the current resolution value: 0 gives 1 and any other value gives 0, the same
        // expression onItemClick uses to find the current row.
        mSettingVideoResolutionAdapter.setSelectedID(getResolution2() == 0
                ? 1 : 0);
        mCameraList.setAdapter(mSettingVideoResolutionAdapter);

    }

    @Override
    protected int getMode() {
        return 0;
    }

    @Override
    protected void exitConference() {}

    @Override
    protected void setupViews() {}

    @Override
    protected void setupListeners() {
        mCameraList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Maps the current resolution to its row: resolution 0 is the high-definition item at
        // position 1, anything else is position 0. Example: with resolution 0, a click on position
        // 1 returns early, while a click on position 0 starts a switch to id 1.
        int mCurrentResolutionPosition = getResolution2() == 0
                ? 1 : 0;
        CLogCatAdapter.d(TAG, "mCurrentResolutionPosition =" + mCurrentResolutionPosition + ",position =" + position);
        if (position == mCurrentResolutionPosition) {
            return;
        }

        // Kept in the field so the asynchronous result can update the selection and name the
        // resolution in its message.
        mVideoResolutionBean = mSettingVideoResolutionAdapter.getItem(position);

        this.showLoadingDialog(MessageFormat
                .format(QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_switching_resolution_success), mVideoResolutionBean.title), false);

        // Only the request is sent here; the list selection stays unchanged until
        // showSwitchResolutionResult runs.
        switchResolution(mVideoResolutionBean.id);
    }


    private void switchResolution(int resolution) {
        mMettingSettingPresenter.switchResolution(resolution);

    }


    /**
     * Handles the presenter's result code: the loading dialog is always closed, codes 4 and 5
     * update the selection and show a prompt, and any other code does nothing more.
     */
    public void showSwitchResolutionResult(long result) {
        this.stopProgressDialog();
        String mTips = null;
        if (4L == result) { //切换成功
            // On success the selected value is the flipped id: choosing id 1 (standard) selects 0,
            // choosing id 0 selects 1, and then the list is redrawn.
            mSettingVideoResolutionAdapter
                    .setSelectedID(mVideoResolutionBean.id == 0 ? 1
                            : 0);
            mSettingVideoResolutionAdapter.notifyDataSetChanged();
            mTips = MessageFormat
                    .format(QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_switch_resolution_success), mVideoResolutionBean.title);

        } else if (5L == result) {
            // Code 5 selects the value equal to the chosen id (0 stays 0, 1 stays 1), the opposite
            // of the success branch; the prompt uses the failure message with the chosen title.
            mSettingVideoResolutionAdapter
                    .setSelectedID(mVideoResolutionBean.id == 0 ? 0
                            : 1);
            mSettingVideoResolutionAdapter.notifyDataSetChanged();
            mTips = MessageFormat
                    .format(QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_switch_resolution_failed), mVideoResolutionBean.title);
        }

        if (mTips != null) {
            PromptUtil.prompt(getActivity(), mTips, Integer.MAX_VALUE, null);
        }
    }

    @Override
    public void switchResolutionResult(long result) {
        showSwitchResolutionResult(result);
    }
}
