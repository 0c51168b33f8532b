/*
 * Shows device information for the meeting box: the box and phone app versions, two rows that post
 * OpenMenuEvent requests, and a log-upload control. That control shows one combined state built
 * from two sources. The box state comes from the presenter through recentUploadBoxState. The
 * phone's local state is read from QsLogUploaderManager on every redraw. EventBus is registered in
 * onResume and unregistered in onPause, so LocalUploadEvent redraws arrive only while the screen
 * is resumed, and they are ignored while no box state is held.
 */
package com.sellelor.sdk.control.meetingSetting.box;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.FenteFen.QSShareDefinition.ShareRemoteController.CBoxConfigInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CCommonErrorCode;
import com.ZalneTia.LogCatAdapter.CLogCatAdapter;
import com.ZalneTia.LogUploader.QsLogUploaderManager;
import com.sellelor.sdk.control.QSRemoteControllerSDK;
import com.sellelor.sdk.control.R;
import com.sellelor.sdk.control.core.base.BaseSettingFragment;
import com.sellelor.sdk.control.core.base.IPresenter;
import com.sellelor.sdk.control.meetingSetting.MeetingSettingContract;
import com.sellelor.sdk.control.util.CommonUtil;
import com.sellelor.sdk.control.util.PackageUtils;
import com.sellelor.sdk.control.util.SDKCoreEvents;

import de.greenrobot.event.EventBus;

/**
 * 设备信息
 */
public class MeetingBoxInfoSettingFragment extends BaseSettingFragment implements View.OnClickListener, MeetingSettingContract.View {

  private final String TAG = MeetingBoxInfoSettingFragment.class.getSimpleName();

  private LinearLayout downloadControlArea;

  private LinearLayout networkInfoArea;

  private TextView mUploadLog;

  private TextView mVersionPhone;

  private TextView mVersionBox;

  /**
   * Every use checks this for null, so until setPresenter runs, start, the box-state query and log
   * uploads are skipped.
   */
  private MeetingSettingContract.Presenter mMettingSettingPresenter;

  /**
   * Sentinel meaning no box upload state has been received; a box report of -1 cannot be told
   * apart from it.
   */
  private static long NO_GET_BOX_UPLOAD_STATE = -1;

  /**
   * Last box upload state from the presenter, or the sentinel; reset each time an upload is
   * started from this screen.
   */
  private long getBoxUploadState = NO_GET_BOX_UPLOAD_STATE;

  @Override
  protected View initView(LayoutInflater inflater, ViewGroup container) {
    // Because a root is passed, the layout is attached to contentFrame, and when contentFrame is
    // not null that root is what gets returned, so setContentView searches inside it.
    View view =
      inflater.inflate(R.layout.gsdk_control_fragment_setting_box_info, contentFrame);
    return view;
  }

  @Override
  protected void setContentView(View view) {
    if (view == null) {
      return;
    }
    downloadControlArea = (LinearLayout) view.findViewById(R.id.code_type);
    networkInfoArea = (LinearLayout) view.findViewById(R.id.network_info);
    mUploadLog = (TextView) view.findViewById(R.id.upload_log_textView);
    mVersionPhone = (TextView) view.findViewById(R.id.version_control);
    mVersionBox = (TextView) view.findViewById(R.id.version_box);
  }

  @Override
  protected String getTitle() {
    return QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_setting_box);
  }

  @Override
  protected void initData() {
    // The box version comes from the base class and the phone version from this app's package,
    // each prefixed with "V".
    mVersionBox.setText("V" + getAppVersion2());
    mVersionPhone.setText("V" + PackageUtils.getVersionName(getActivity()));
  }

  @Override
  protected void goBack2() {
    EventBus.getDefault().post(new SDKCoreEvents.CloseMenuEvent(0));
  }

  public static MeetingBoxInfoSettingFragment newInstance() {
    Bundle args = new Bundle();
    MeetingBoxInfoSettingFragment fragment = new MeetingBoxInfoSettingFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Guarded so that resuming again without a pause does not register the same subscriber twice.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this);
    }

    if (null != mMettingSettingPresenter) {
      mMettingSettingPresenter.start();
    }
  }

  /**
   * Stores the box state so later LocalUploadEvent redraws can pair it with the current local
   * state, then redraws at once.
   */
  public void updateBoxUpload(long boxUploadState) {
    getBoxUploadState = boxUploadState;
    long controlUploadState = getControlUploadState();
    updateUploadText(boxUploadState, controlUploadState);
  }

  private long getControlUploadState() {
    // Converts the local uploader status into the same code range as the box state, so
    // updateUploadText can test both against the same values.
    long controlUploadState =
      CCommonErrorCode.convertLogUploaderErrorCode(QsLogUploaderManager.lastUploadStatus());
    return controlUploadState;
  }

  /**
   * EventBus delivers this on the main thread. It is skipped while the box state is unknown,
   * because updateUploadText needs both states.
   */
  public void onEventMainThread(SDKCoreEvents.LocalUploadEvent event) {
    if (getBoxUploadState == NO_GET_BOX_UPLOAD_STATE) {
      return;
    }

    long controlUploadState = getControlUploadState();
    updateUploadText(getBoxUploadState, controlUploadState);
  }

  @Override
  protected void onBackKeyClick() {
    EventBus.getDefault().post(new SDKCoreEvents.CloseMenuEvent(0));
  }

  @Override
  protected IPresenter getPresenter() {
    return mMettingSettingPresenter;
  }

  @Override
  protected TOOL_BAR_TYPE getToolBarType() {
    return TOOL_BAR_TYPE.COMMON_TOOL_BAR;
  }

  @Override
  protected void setupViews() {

    // Posting defers the query to a later main-thread message, so the placeholder text and
    // disabled state set below are in place before any reply can change them.
    mUploadLog.post(new Runnable() {
      @Override
      public void run() {
        if (null != mMettingSettingPresenter) {
          mMettingSettingPresenter.queryRecentUploadBoxLog();
        }
      }
    });

    mUploadLog.setText(R.string.gsdk_control_get_upload_state);
    updateEnabled(false);
  }

  @Override
  public void onPause() {
    super.onPause();
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
  }

  @Override
  protected void setupListeners() {
    downloadControlArea.setOnClickListener(this);
    networkInfoArea.setOnClickListener(this);
    mUploadLog.setOnClickListener(this);
  }

  @Override
  public void onClick(View view) {
    if (view == downloadControlArea) {
      EventBus.getDefault().post(new SDKCoreEvents.OpenMenuEvent(12));
    } else if (view == networkInfoArea) {
      EventBus.getDefault().post(new SDKCoreEvents.OpenMenuEvent(13));
    } else if (null != mMettingSettingPresenter && view == mUploadLog) {
      // Drops the old box state so local upload events cannot redraw from stale data until
      // recentUploadBoxState reports again.
      getBoxUploadState = NO_GET_BOX_UPLOAD_STATE;
      mMettingSettingPresenter.uploadLocalLog(false);
      mUploadLog.setText(R.string.gsdk_control_log_uploading);
      mUploadLog.setTextColor(ContextCompat.getColor(getActivity(),R.color.gsdk_control_fontGray));
      // Disabled at once so repeated taps cannot start a second upload while this one runs.
      updateEnabled(false);
    }
  }

  /**
   * Merges both states with a fixed precedence. If either side is waiting (2000), it shows upload
   * now and is enabled. Otherwise, if either side is uploading (2001), it is disabled. Success
   * shows only when both are 0. Otherwise a value from 1 to 1999 on either side shows failure. For
   * example, box 0 with local 2001 shows uploading, box 0 with local 5 shows failure, and box 2001
   * with local 2000 shows upload now. Pairs that match no branch, such as box 0 with local -1,
   * leave the text and enabled state as they were.
   */
  private void updateUploadText(long boxUploadState, long controlUploadState) {
    CLogCatAdapter.i(TAG, "updateUploadText: boxUploadState:" + boxUploadState + ",controlUploadState:" + controlUploadState);
    if (boxUploadState == 2000L || controlUploadState == 2000L) {
      //等待上传
      mUploadLog.setText(R.string.gsdk_control_upload_now);
      mUploadLog.setTextColor(ContextCompat.getColor(getActivity(),R.color.gsdk_control_appColorPrimary));
      updateEnabled(true);
    } else if (boxUploadState == 2001L || controlUploadState == 2001L) {
      //正在 上传
      mUploadLog.setText(R.string.gsdk_control_log_uploading);
      mUploadLog.setTextColor(ContextCompat.getColor(getActivity(),R.color.gsdk_control_fontGray));
      updateEnabled(false);
    } else if (boxUploadState == 0 && controlUploadState == 0) {
      //上传成功 ，
      mUploadLog.setText(R.string.gsdk_control_log_upload_suc);
      mUploadLog.setTextColor(ContextCompat.getColor(getActivity(),R.color.gsdk_control_fontGray));
      updateEnabled(true);
    } else if ((boxUploadState > 0 && boxUploadState < 2000L)
      || (controlUploadState > 0 && controlUploadState < 2000L)) {
      //已上传，上次上传失败
      mUploadLog.setText(R.string.gsdk_control_log_upload_fail);
      mUploadLog.setTextColor(ContextCompat.getColor(getActivity(),R.color.gsdk_control_fontGray));
      updateEnabled(true);
    }
  }

  private void updateEnabled(boolean enabled) {
    mUploadLog.setEnabled(enabled);
  }


  @Override
  public void setPresenter(MeetingSettingContract.Presenter presenter) {
    mMettingSettingPresenter = CommonUtil.checkNotNull(presenter);
  }

  @Override
  public void disconnected(final long boxId) {
    notifyDisconnected(boxId);
  }

  @Override
  public void cameraDeviceChange(boolean hasCamera) {
    showCameraTips(hasCamera);
  }

  @Override
  public void audioDeviceChange(boolean hasCamera) {
    showAudioDevTips(hasCamera);
  }

  @Override
  public void controlKickout() {
    super.showOutByAnotherDialog();
  }

  @Override
  public void recentUploadBoxState(long boxUploadState) {
    // Presenter callback carrying the box's most recent upload state.
    updateBoxUpload(boxUploadState);
  }

  @Override
  protected int getContentLayoutId() {
    return 0;
  }

  @Override
  protected void refreshView() {

  }

  @Override
  public void finishPlayRecord() {

  }

  @Override
  public void reConnected() {

  }

  @Override
  public void updateBoxConfigInfo(CBoxConfigInfo info) {

  }
}
