/*
 * Shows the speaker settings page: a one-row list naming the box's audio output, or a no-speaker
 * panel when the box reports an empty output, plus a test-sound button. A click on the button
 * disables it, starts a five-second countdown that rewrites its label each second, and asks the
 * presenter to play a test tone. When the countdown finishes, the label is restored and the button
 * is enabled again. The click handler, back navigation and onDestroyView share one CountDownTimer,
 * and the latter two cancel it so no tick touches the button after leaving. A box-config update
 * with audio-input sync rebuilds the list.
 */
package com.sellelor.sdk.control.meetingSetting.speaker;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.sellelor.sdk.control.util.SDKCoreEvents;

import de.greenrobot.event.EventBus;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 扬声器(音频输出设置)
 */
public class MeetingSpeakerFragment extends BaseSettingFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = MeetingSpeakerFragment.class.getSimpleName();

    /**
     * Countdown length and tick spacing in milliseconds; 5000 ms matches the initial 5 that
     * onClick shows before the first tick.
     */
    private static final long MILLIS_IN_FUTURE = 5000;
    private static final long COUNT_DOWN_INTERVAL = 1000;
    private ListView mSpeakerList;
    private LinearLayout mNoSpeaker;
    private SettingCommonAdapter mSettingSpeakerAdapter;
    private Button mPlayTestSound;
    /**
     * Injected by setPresenter; onResume, getPresenter and playTestTone read it.
     */
    private MeetingSettingContract.Presenter mMeetingSettingPresenter;

    @Override
    public void onResume() {
        super.onResume();
        if (mMeetingSettingPresenter != null) {
            mMeetingSettingPresenter.start();
        }

    }

    @Override
    public void onDestroyView() {
        // Cancelled before the views go away, so onTick or onFinish cannot write to the button of
        // a destroyed view.
        countDownTimer.cancel();
        super.onDestroyView();
    }

    public static MeetingSpeakerFragment newInstance() {
        Bundle args = new Bundle();
        MeetingSpeakerFragment fragment = new MeetingSpeakerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.gsdk_control_fragment_setting_speaker, contentFrame);
    }

    @Override
    protected void setContentView(View root) {
        if (root == null) return;

        mPlayTestSound = (Button) root.findViewById(R.id.play_test_sound);
        mPlayTestSound.setSelected(false);
        mSpeakerList = (ListView) root.findViewById(R.id.speaker_list);
        mNoSpeaker = (LinearLayout) root.findViewById(R.id.no_speaker);
    }

    @Override
    protected String getTitle() {
        return QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_setting_speaker);
    }

    @Override
    protected void goBack2() {
        goBack();
    }

    private void goBack() {
        // Stops a running countdown before closing, so its later ticks do not update the page
        // being left.
        countDownTimer.cancel();
        EventBus.getDefault().post(new SDKCoreEvents.CloseMenuEvent(2));
    }

    @Override
    protected void onBackKeyClick() {
        goBack();
    }


    @Override
    protected IPresenter getPresenter() {
        return mMeetingSettingPresenter;
    }

    @Override
    public void setPresenter(@NonNull MeetingSettingContract.Presenter presenter) {
        mMeetingSettingPresenter = CommonUtil.checkNotNull(presenter);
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
    public void audioDeviceChange(boolean isExist) {
        showAudioDevTips(isExist);
    }

    @Override
    public void reConnected() {

    }


    @Override
    public void recentUploadBoxState(final long state) {


    }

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
        // Builds a one-item list with id 0, titled with the audio output name from the base class,
        // and selects that item; calling this again replaces the adapter.
        List<SettingCommonBean> list = new ArrayList<SettingCommonBean>();
        SettingCommonBean commonBean = new SettingCommonBean();
        commonBean.id = 0;
        commonBean.title = this.getAudioOutputName();
        list.add(commonBean);
        mSettingSpeakerAdapter = new SettingCommonAdapter(getActivity(), list);
        mSettingSpeakerAdapter.setSelectedID(0);
        mSpeakerList.setAdapter(mSettingSpeakerAdapter);
    }

    @Override
    protected int getMode() {
        return 0;
    }

    @Override
    protected void exitConference() {
    }

    @Override
    protected void setupListeners() {
        mPlayTestSound.setOnClickListener(this);
        mSpeakerList.setOnItemClickListener(this);
    }

    @Override
    protected void setupViews() {

        // The no-speaker panel shows only when a config is present and its audio output is empty;
        // a null config falls through to showing the list and button.
        if (getBoxConfigInfo2() != null && TextUtils.isEmpty(getBoxConfigInfo2().getAudioOutput())) {
            mSpeakerList.setVisibility(View.GONE);
            mPlayTestSound.setVisibility(View.GONE);
            mNoSpeaker.setVisibility(View.VISIBLE);
        } else {
            mSpeakerList.setVisibility(View.VISIBLE);
            mPlayTestSound.setVisibility(View.VISIBLE);
            mNoSpeaker.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mPlayTestSound) {
            // Sets the label to 5 and disables the button at once, before the timer ticks; the
            // button stays disabled until onFinish, so another click cannot restart the countdown
            // while it runs.
            updateSecs(5);
            countDownTimer.start();
            playTestTone();
        }
    }

    /**
     * Created once with the fragment and restarted by each test-sound click.
     */
    CountDownTimer countDownTimer = new CountDownTimer(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 3999 ms remaining shows 3.
            int second = (int) (millisUntilFinished / 1000);
            CLogCatAdapter.i(TAG, "downTimer=" + second);
            updateSecs(second);
        }

        @Override
        public void onFinish() {

            // Restores the label and makes the button clickable again.
            mPlayTestSound.setText(getActivity().getString(R.string.gsdk_control_play_sound));
            mPlayTestSound.setEnabled(true);
        }
    };

    private void updateSecs(int second) {
        // Disables the button on every update, so only onFinish enables it again.
        mPlayTestSound.setEnabled(false);
        mPlayTestSound.setText(
                MessageFormat.format(QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_playing), second));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With a single row the selected id is always 0; the choice only changes the adapter and
        // is not sent to the presenter.
        SettingCommonBean commonBean = mSettingSpeakerAdapter.getItem(position);
        mSettingSpeakerAdapter.setSelectedID(commonBean.id);
        mSettingSpeakerAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateBoxConfigInfo(CBoxConfigInfo boxConfigInfo) {
        // Rebuilds the list only when a config arrives that reports audio-input sync; the
        // visibility chosen in setupViews is not recomputed here.
        if (boxConfigInfo != null && boxConfigInfo.isSyncAudioInput()) {
            this.initData();
        }
    }

    private void playTestTone() {
        mMeetingSettingPresenter.playTestTone();
    }
}
