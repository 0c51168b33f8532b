/*
 * Shows the box's current audio input as a one-row list, with a press-and-hold button that tests
 * the microphone. Pressing the button starts recording through the presenter, shows a "recording"
 * popup and arms a 10-second timer. Releasing it stops recording, disables the button and hides
 * the popup. If the timer fires while the button is still held, record_Handler stops recording and
 * shows a "finished" popup, which a background sleeper later dismisses through
 * record_Handler_finish. isPlayState is shared between the touch code and the timeout handler, and
 * the presenter's finishPlayRecord callback re-enables the button.
 */
package com.sellelor.sdk.control.meetingSetting.mic;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.FenteFen.QSShareDefinition.ShareRemoteController.CBoxConfigInfo;
import com.sellelor.sdk.control.QSRemoteControllerSDK;
import com.sellelor.sdk.control.R;
import com.sellelor.sdk.control.adapter.SettingCommonAdapter;
import com.sellelor.sdk.control.bean.Setting.SettingCommonBean;
import com.sellelor.sdk.control.core.base.BaseSettingFragment;
import com.sellelor.sdk.control.core.base.IPresenter;
import com.sellelor.sdk.control.meetingSetting.MeetingSettingContract;
import com.sellelor.sdk.control.util.CommonUtil;
import com.sellelor.sdk.control.util.SDKCoreEvents;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 *
 * 类说明： 麦克风设置界面
 *
 */
public class MeetingMicFragment extends BaseSettingFragment implements View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, MeetingSettingContract.View {
    private Button mTestMic;
    private ImageView mTestMicTipImg;
    private TextView mTestMicPrompt;
    private ListView mMicList;
    private LinearLayout mNoMic;
    private SettingCommonAdapter mSettingMicAdapter;
    /**
     * Never assigned in the shown code; initView uses its parameter of the same name instead.
     */
    private LayoutInflater inflater;
    private PopupWindow mTestMicPopupWindow;
    private ImageView mTestMicImg;
    /**
     * Daemon timer created on the first press and reused for every later press.
     */
    private Timer m_timer;
    /**
     * Timeout task for the current press; it is cancelled and replaced on each new press.
     */
    private RecordTimerTask m_timerTask;
    /**
     * Both handlers are created with the fragment, so they bind to the looper of the thread that
     * constructs it. Work posted from the timer and sleeper threads therefore runs on that thread.
     */
    private final record_Handler_finish m_recordHandlerFinish = new record_Handler_finish(this);
    private final record_Handler m_recordHandler = new record_Handler(this);
    /**
     * 10 seconds, scheduled as 10 * 1000 = 10000 ms.
     */
    private static final int PLAY_RECORD_TIME = 10;// 录制最大时长--单位秒
    /**
     * 3 seconds, slept as 3 * 1000 = 3000 ms.
     */
    private static final int PLAY_RECORD_TIME_FINISH = 3;// 录制完成后提示框显示时长--单位秒
    private MeetingSettingContract.Presenter mMettingSettingPresenter = null;
    /**
     * 0 while the test button is held and 1 after release. The timeout handler acts only on 0, so
     * a timer that fires after an early release does nothing.
     */
    private int isPlayState = 0;

    @Override
    public void onResume() {
        super.onResume();
        if(mMettingSettingPresenter != null )
            mMettingSettingPresenter.start();
    }

    public static MeetingMicFragment newInstance() {
        Bundle args = new Bundle();
        MeetingMicFragment fragment = new MeetingMicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View initView(final LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.gsdk_control_fragment_setting_mic, contentFrame);
    }

    @Override
    protected void setContentView(View view) {
        if (view == null)
            return;
        mTestMic = (Button) view.findViewById(R.id.test_mic);
        mTestMicTipImg = (ImageView) view.findViewById(R.id.test_mic_img);
        mMicList = (ListView) view.findViewById(R.id.mic_list);
        mNoMic = (LinearLayout) view.findViewById(R.id.no_mic);
    }

    @Override
    protected String getTitle() {
        return QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_setting_mic);
    }

    @Override
    protected TOOL_BAR_TYPE getToolBarType() {
        return TOOL_BAR_TYPE.COMMON_TOOL_BAR;
    }

    @Override
    protected void setupListeners() {
        mTestMic.setOnTouchListener(this);
        mMicList.setOnItemClickListener(this);
    }

    @Override
    protected void setupViews() {
        updateState();
    }

    private void updateState(){
        // An empty audio input counts as "no microphone". A null configuration falls into the else
        // branch and shows the list and test controls.
        if (getBoxConfigInfo2() != null && TextUtils.isEmpty(getBoxConfigInfo2().getAudioInput())) {
            mMicList.setVisibility(View.GONE);
            mTestMic.setVisibility(View.GONE);
            mTestMicTipImg.setVisibility(View.GONE);
            mNoMic.setVisibility(View.VISIBLE);
        } else {
            mMicList.setVisibility(View.VISIBLE);
            mTestMic.setVisibility(View.VISIBLE);
            mTestMicTipImg.setVisibility(View.VISIBLE);
            mNoMic.setVisibility(View.GONE);
        }
    }

    @Override
    protected void goBack2() {
        EventBus.getDefault().post(new SDKCoreEvents.CloseMenuEvent(3));
    }

    @Override
    protected void onBackKeyClick() {
        EventBus.getDefault().post(new SDKCoreEvents.CloseMenuEvent(3));
    }

    @Override
    protected IPresenter getPresenter() {
        return mMettingSettingPresenter;
    }

    @Override
    public void setPresenter(@NonNull MeetingSettingContract.Presenter presenter) {
        mMettingSettingPresenter = CommonUtil.checkNotNull(presenter);
    }

    @Override
    public void reConnected() {

    }

    @Override
    public void recentUploadBoxState(long clFlag) {

    }

    @Override
    protected void exitConference() {

    }

    @Override
    public void disconnected(long code) {
        notifyDisconnected(code);
    }

    @Override
    public void cameraDeviceChange(boolean isPlaying) {
        showCameraTips(isPlaying);
    }

    @Override
    public void audioDeviceChange(boolean bAudioDevGood) {
        showAudioDevTips(bAudioDevGood);
    }

    @Override
    public void controlKickout() {
        super.showOutByAnotherDialog();
    }

    @Override
    protected void initData() {
        List<SettingCommonBean> settingCommonBeans = new ArrayList<>();
        SettingCommonBean settingCommonBean = new SettingCommonBean();
        settingCommonBean.id = 0;
        // The single row's title is the current input name; its id 0 is the only id that
        // setSelectedID and onItemClick ever see.
        settingCommonBean.title = getAudioInputName();
        settingCommonBeans.add(settingCommonBean);
        mSettingMicAdapter = new SettingCommonAdapter(MeetingMicFragment.this.getActivity(), settingCommonBeans);
        mSettingMicAdapter.setSelectedID(0);
        mMicList.setAdapter(mSettingMicAdapter);
        // Called here so that a sync from updateBoxConfigInfo also re-evaluates the "no mic"
        // panel, not just the row title.
        updateState();
    }

    @Override
    public void onClick(View v) {
        if (v == mTestMic) {
            mTestMic.setText(getActivity().getResources().getString(R.string.gsdk_control_test_mic_up));
        }
    }

    // 停止录制
    public void boxFinishPlayRecord() {
        // Undoes the disabling done on release, or on timeout, once the presenter reports that
        // playback of the recording has ended.
        mTestMic.setEnabled(true);
    }

    /**
     * 显示录音的状态提示信息
     *
     * @param type 1表示正在录音,2表示录制结束
     */
    public void showTestingMicPopupWindow(int type) {
        // The popup and its views are built lazily on the first call and then reused. mTestMicImg
        // is the image inside the popup, separate from the fragment's mTestMicTipImg.
        if (mTestMicPopupWindow == null) {
            View popView = LayoutInflater.from(QSRemoteControllerSDK.getContext()).inflate(
                    R.layout.gsdk_control_popup_test_mic, null);
            mTestMicPopupWindow = new PopupWindow(popView, LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            mTestMicPopupWindow.setTouchable(true);
            mTestMicPopupWindow.setOutsideTouchable(true);
            mTestMicImg = (ImageView) popView.findViewById(R.id.test_mic_img);
            mTestMicPrompt = (TextView) popView.findViewById(R.id.test_mic_prompt);
        }

        if (type == 1) {
            // 正在录制
            mTestMicImg.setVisibility(View.VISIBLE);
            mTestMicPrompt.setText(R.string.gsdk_control_record_prompt_ing);
        } else if (type == 2) {
            // 录制完成
            mTestMicImg.setVisibility(View.INVISIBLE);
            mTestMicPrompt.setText(R.string.gsdk_control_record_prompt_finish);

            // 设置一个延时，去隐藏录音框
            Runnable wait = new ThreadWaitRecordFinish();
            new Thread(wait).start();
        }

        // The popup is anchored at the window of mTestMicTipImg and centered in it; calling this
        // while it is already showing just re-targets the same popup.
        mTestMicPopupWindow.showAtLocation(mTestMicTipImg, Gravity.CENTER, 0, 0);
    }

    public void hideTestingMicPopupWindow() {
        // The guard makes repeated or early calls harmless, for example a release before the popup
        // was ever built.
        if (mTestMicPopupWindow != null && mTestMicPopupWindow.isShowing()) {
            mTestMicPopupWindow.dismiss();
        }
    }

    @Override
    public void updateBoxConfigInfo(CBoxConfigInfo info) {
        if (info != null && info.isSyncAudioInput()) {
            // Rebuilds the adapter from the new input name and re-runs updateState; configurations
            // without the audio-input sync flag are ignored.
            initData();
        }
    }

    @Override
    public void finishPlayRecord() {
        boxFinishPlayRecord();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SettingCommonBean settingBean = mSettingMicAdapter.getItem(position);
        mSettingMicAdapter.setSelectedID(settingBean.id);
        mSettingMicAdapter.notifyDataSetChanged();
    }

    @Override
    protected int getMode() {
        return 0;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A press sets isPlayState to 0, so the timeout handler will act if the button is still
        // held when the timer fires.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mTestMic.setEnabled(true);
            isPlayState = 0;
            mMettingSettingPresenter.startPlayRecord();
            mTestMic.setText(QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_test_mic_up));
            showTestingMicPopupWindow(1);
            if (m_timer == null) {
                m_timer = new Timer(true);
            }
            if (m_timer != null) {
                // Cancelling the previous task stops an earlier press's timeout from firing during
                // this new hold.
                if (m_timerTask != null) {
                    m_timerTask.cancel();
                }
                // 录音定时器
                m_timerTask = new RecordTimerTask();
                m_timer.schedule(m_timerTask, PLAY_RECORD_TIME * 1000);
            }
        }

        // Both release and cancel end the test, so sliding off the button or a parent taking the
        // gesture still stops recording.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            isPlayState = 1;
            // The button stays disabled until finishPlayRecord re-enables it through
            // boxFinishPlayRecord.
            mTestMic.setEnabled(false);
            mMettingSettingPresenter.stopPlayRecord();
            mTestMic.setText(QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_test_mic_start));
            hideTestingMicPopupWindow();
        }

        // Returning false lets the button's own touch handling run as well, such as its pressed
        // state.
        return false;
    }

    private static class record_Handler extends Handler {
        private final WeakReference<MeetingMicFragment> mActivity;

        public record_Handler(MeetingMicFragment activity) {
            mActivity = new WeakReference<MeetingMicFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MeetingMicFragment activity = mActivity.get();
            // If the fragment was collected, or the user already released the button (isPlayState
            // 1), the timeout is ignored.
            if (activity != null && activity.isPlayState == 0) {
                // 结束监听播放录制语音
                activity.mMettingSettingPresenter.stopPlayRecord();

                activity.mTestMic.setEnabled(false);
                activity.mTestMic.setTextColor(ContextCompat.getColor(activity.getActivity(), R.color.gsdk_control_button_gray));
                // The button leaves the held state here without a touch-up event, so the recording
                // is stopped and the label reset from this handler.
                activity.mTestMic.setText(activity.getResources().getString(R.string.gsdk_control_test_mic_start));

                // 显示录制完成提示
                activity.showTestingMicPopupWindow(2);
            }
        }
    }

    private static class record_Handler_finish extends Handler {
        private final WeakReference<MeetingMicFragment> mActivity;

        public record_Handler_finish(MeetingMicFragment activity) {
            mActivity = new WeakReference<MeetingMicFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MeetingMicFragment activity = mActivity.get();
            if (activity != null) {
                activity.hideTestingMicPopupWindow();
            }
        }
    }

    private class RecordTimerTask extends TimerTask {
        @Override
        public void run() {
            // 通过消息处理机制，在录制超时后结束录制
            Message msg = new Message();
            msg.arg1 = 1;
            m_recordHandler.sendMessage(msg);
        }
    }

    // 做3秒的定时器,延时隐藏录制框
    private class ThreadWaitRecordFinish implements Runnable {
        @Override
        public void run() {
            try {
                // If the sleep is interrupted, the exception is printed and the hide message is
                // still sent, only earlier.
                Thread.sleep(PLAY_RECORD_TIME_FINISH * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 通过消息处理机制隐藏录制框
            Message msg = new Message();
            msg.arg1 = 1;
            m_recordHandlerFinish.sendMessage(msg);
        }
    }
}
