/*
 * Drives connecting the app to a box identified by a scanned or typed id. If the model has not
 * started, it first requests the server list and waits for a GetServerListEvent on EventBus. It
 * then binds to the box, and once the model's listener reports a bound status it enters the
 * conference. Outcomes reach the view from the listener's connect-status and enter-conference
 * callbacks. start() must run before the flow, because it registers that listener and the EventBus
 * subscriber that carry the asynchronous steps. stop() removes both.
 */
package com.sellelor.sdk.control.scan;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.FenteFen.QSShareDefinition.ShareAnalytics.CUmengAnalyticsModel;
import com.FenteFen.QSShareDefinition.ShareAnalytics.UMengEvent.UMengConnectBoxEvent;
import com.FenteFen.QSShareDefinition.ShareAnalytics.UMengEvent.UMengEnterConferenceEvent;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CAudioSelectorJSON;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CBoxConfigInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CBoxPreviewInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CBoxSMEvent;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfRoomInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfUserInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CPTZInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CUserLoginJSON;
import com.FenteFen.RemoteControllerModel.IRemoteControllerModelListener;
import com.FenteFen.RemoteControllerModel.RCCommonBase.CConnectStatusCode;
import com.ZalneTia.LogCatAdapter.CLogCatAdapter;
import com.sellelor.sdk.control.LoginInfoData;
import com.sellelor.sdk.control.R;
import com.sellelor.sdk.control.core.base.BasePresenter;
import com.sellelor.sdk.control.service.GetServerList;
import com.sellelor.sdk.control.util.CommonUtil;
import com.sellelor.sdk.control.util.LocaleUtils;
import com.sellelor.sdk.control.util.NetworkUtils;
import com.sellelor.sdk.control.util.SDKCoreEvents;
import com.sellelor.sdk.control.util.StringUtils;
import com.cydelix.tangnetwork.callbackBean.CbBoxAccountStatus;
import com.cydelix.tangnetwork.callbackBean.CbLogout;
import com.cydelix.tangnetwork.http.resp.RespBoxAccountStatus;
import com.cydelix.tangnetwork.httpwrapper.MainHttpBusiness;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ScanPresenter extends BasePresenter implements ScanContract.Presenter {
    private Context mContext = null;
    private final String TAG = ScanPresenter.class.getSimpleName();
    private final ScanContract.View mScannerView;
    /**
     * The box id for the current attempt, set by either connect method and read later by bindBox
     * and the enter-conference callback.
     */
    private String mBoxId = null;
    /**
     * Set right before bindToBox so onConnectStatusNotify can report the elapsed bind time in
     * milliseconds.
     */
    private long mBindBoxStartTime = 0;
    public ScanPresenter(@NonNull ScanContract.View scannerView, Context context) {
        mScannerView = CommonUtil.checkNotNull(scannerView, "scannerView cannot be null!");
        // Keeps the application context, so the presenter does not hold on to the caller's
        // context.
        mContext = context.getApplicationContext();
        mScannerView.setPresenter(this);
    }

    /**
     * Binds only when the fetch succeeded and the model reports started. If the fetch succeeded
     * but the model is not started, nothing happens and the dialog stays up. A failed fetch
     * cancels the dialog and shows an error.
     */
    public void startModel(boolean isGetServerListSuccess) {
        if (model != null && isGetServerListSuccess) {
            if(model.isStarted()){
                bindBox();
            }
        }else {
            if(mScannerView != null){
                mScannerView.cancelDialog();
                showError();
            }
        }
    }

    private void showError() {
        // When free joining is enabled, no error is shown at all.
        if(!LoginInfoData.getInstance().isFreeJoinConference()){
            String env = LoginInfoData.getInstance().getEnvironment();
            // For example, environment "d" or "E" (case-insensitive) gives showBindStatus(1),
            // while any other value gives the server-list failure message.
            if("env_offline".equalsIgnoreCase(env) || "e".equalsIgnoreCase(env) || "d".equalsIgnoreCase(env)){
                mScannerView.showBindStatus(1);
            }else{
                mScannerView.showBDevGetServerListFailed();
            }
        }
    }

    @Override
    public void connectBox(String boxId, boolean needGetAudio){
        // Checked before the dialog appears, so an offline device never shows a dialog it would
        // have to dismiss.
        if(!NetworkUtils.isNetworkAvailable(mContext)){
            if(null != mScannerView)
                mScannerView.invalidNetwork();
            return;
        }

        if (mScannerView != null) {
            mScannerView.showDialog();
        }
        // Extracts the box serial from the raw scanned text. An empty result means the code was
        // not a box code, and the flow stops there.
        mBoxId = StringUtils.getBoxSNFormString(boxId);
        if(TextUtils.isEmpty(mBoxId)){
            if(null != mScannerView){
                mScannerView.showErrorMessage(mContext.getString(R.string.gsdk_control_scan_wrong_code));
                mScannerView.cancelDialog();
            }
            return;
        }
        CLogCatAdapter.i(TAG, "BoxID->" + mBoxId);
        LoginInfoData.getInstance().setEnterType(needGetAudio ? 1 : 0);
        // An unstarted model cannot bind yet, so binding is deferred until the server-list event
        // arrives through onEventMainThread.
        if(null != model && !model.isStarted()){
            getServerList();
        }else{
            if (needGetAudio) {
                LoginInfoData.getInstance().setEnterType(1);
            } else {
                LoginInfoData.getInstance().setEnterType(0);
            }
            bindBox();
        }
    }

    @Override
    public boolean checkBoxAccountStatus(String boxId) {
        // Returns false without any request for an empty id. True only means the request was sent,
        // and the answer arrives in onCbBoxAccountStatus.
        if(TextUtils.isEmpty(boxId)){
            return false;
        }
        if (mScannerView != null) {
            mScannerView.showDialog();
        }
        MainHttpBusiness.getInstance().getHttp().checkBoxAccountStatus(boxId);
        return true;
    }

    @Override
    public void connectBoxWitchBoxID(String boxId, boolean needGetAudio){
        if(!NetworkUtils.isNetworkAvailable(mContext)){
            if(null != mScannerView)
                mScannerView.invalidNetwork();
            return;
        }

        if (mScannerView != null) {
            mScannerView.showDialog();
        }
        // Unlike connectBox, the id is used exactly as given, with no serial extraction.
        mBoxId = boxId;
        CLogCatAdapter.i(TAG, "BoxID->" + mBoxId);
        LoginInfoData.getInstance().setEnterType(needGetAudio ? 1 : 0);
        if(null != model && !model.isStarted()){
            getServerList();
        }else{
            if (needGetAudio) {
                LoginInfoData.getInstance().setEnterType(1);
            } else {
                LoginInfoData.getInstance().setEnterType(0);
            }
            bindBox();
        }
    }

    private void bindBox() {
        CLogCatAdapter.i(TAG, "bindBox mBoxId:" + mBoxId + ",isBindedToBox:" + model.isBindedToBox());
        // Any existing binding is released before binding to the new box.
        if(model.isBindedToBox()){
            model.unBindFromBox(0);
        }
        // The bound state is checked again after unbinding, so if the unbind has not taken effect
        // yet no bind is issued.
        if(model.isStarted() && !model.isBindedToBox() && !TextUtils.isEmpty(mBoxId)){
            mBindBoxStartTime = System.currentTimeMillis();
            model.bindToBox(mBoxId);
            CLogCatAdapter.i(TAG, "bindToBox：" + mBoxId);
        }
    }

    private void getServerList() {
        CLogCatAdapter.i(TAG, "getServerList" + " requestRemoteServerList");
        GetServerList.getInstance().requestRemoteServerList();
    }

    /**
     * Delivered on the main thread by greenrobot EventBus through this method-name convention. A
     * null event is handled as a failed fetch.
     */
    public void onEventMainThread(SDKCoreEvents.GetServerListEvent event) {
        if(event != null){
            startModel(event.isSuccess());
        }else{
            if(mScannerView != null){
                mScannerView.cancelDialog();
                showError();
            }
        }
    }

    /**
     * 1.GetServerListEvent
     * 2.绑定盒子
     * 3.onConnectStatusNotify
     * 4.enterConference
     * 5.onEnterConferenceCommandRlt
     */
    @Override
    public void start() {
        // The isRegistered guard matters because EventBus throws when the same subscriber is
        // registered twice, for example if start() runs again without stop().
        super.start();
        if (model != null) {
            model.registerListener(RemoteControllerModel);
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void stop() {
        super.stop();
        if (model != null) {
            model.unRegisterListener(RemoteControllerModel);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void unBindFromBox() {
        if (model != null) {
            model.unBindFromBox(0);
        }
    }

    @Override
    public boolean isBindedToBox() {
        if (model != null) {
            return model.isBindedToBox();
        }
        return false;
    }

    @Override
    public boolean isConferenceDataReady() {
        if (model != null) {
            return model.isConferenceDataReady();
        }
        return false;
    }

    /**
     * Only the connect-status and enter-conference callbacks carry logic. The rest are empty on
     * this screen.
     */
    private IRemoteControllerModelListener RemoteControllerModel = new IRemoteControllerModelListener() {
        @Override
        public void onConnectStatusNotify(long lConnectStatus) {
            if(lConnectStatus != 0){
                // Records whether the status counts as bound, plus milliseconds since bindBox ran.
                // Zero statuses are not recorded.
                UMengConnectBoxEvent event = new UMengConnectBoxEvent(String.valueOf(CConnectStatusCode.isBinded(lConnectStatus)), System.currentTimeMillis() - mBindBoxStartTime);
                CUmengAnalyticsModel.onEventValue(mContext, event);
            }
            CLogCatAdapter.i(TAG, "onConnectStatusNotify statusCode:" + lConnectStatus);
            if (CConnectStatusCode.isBinded(lConnectStatus) && mScannerView != null) {
                // Success requires both the notified status and the model's own state to say
                // bound. If enterConference cannot start, failure code 3 is shown. A bound status
                // without a model-side binding is rolled back with unbind and shows bind status 2.
                if (model.isBindedToBox()) {
                    if (!enterConference()) {
                        mScannerView.showEnterConferenceFailed(3, "");
                    }
                } else {
                    model.unBindFromBox(0);
                    mScannerView.cancelDialog();
                    // show connect box error
                    mScannerView.showBindStatus(2);
                }
            } else if (lConnectStatus == 7L) {//绑定盒子的时候，已经被使用status="7"
                mScannerView.cancelDialog();
                // Joining by box id closes the view with a message, while the scan flow shows its
                // own dialog.
                if(!LoginInfoData.isJoinConferenceWithBoxId()){
                    // show bind box has user
                    mScannerView.boxHadUser();
                }else{
                    mScannerView.finishView(mContext.getString(R.string.gsdk_control_box_already_occupied));
                }
            }else if (CConnectStatusCode.isAbnormalStatus(lConnectStatus)) {
                if(mScannerView != null){
                    // Any other abnormal status unbinds and passes the raw status code to the
                    // view.
                    model.unBindFromBox(0);
                    mScannerView.cancelDialog();
                    // show connect box error
                    mScannerView.showBindStatus(lConnectStatus);
                }
            }
        }

        @Override
        public void onConferenceDataReadyNotify() {
            CLogCatAdapter.i(TAG, "onConferenceDataReadyNotify");
        }

        @Override
        public void onEnterConferenceCommandRlt(long lResult, CUserLoginJSON config) {
            UMengEnterConferenceEvent event = new UMengEnterConferenceEvent(String.valueOf(lResult == 0), 0);
            CUmengAnalyticsModel.onEventValueEnd(mContext, event);
            CLogCatAdapter.i(TAG, "onEnterConferenceCommandRlt lResult:" + lResult);
            mScannerView.cancelDialog();
            // Result 0 is success. The box id and conference id are stored only when config is
            // present, and the UI language is pushed to the box before the main screen opens.
            if (mScannerView != null && 0 == lResult) {
                if(null != config){
                    LoginInfoData.getInstance().setConnectedBoxID(mBoxId);
                    LoginInfoData.getInstance().setConfID(config.getConfID());
                }
                if (model != null) {
                    model.syncLanguage(LocaleUtils.getUserLocale(mContext).getLanguage());
                }
                mScannerView.showMainActivity();
            } else {
                // The nickname from config, when present, goes into the failure message.
                if(config == null)
                    mScannerView.showEnterConferenceFailed(lResult, "");
                else
                    mScannerView.showEnterConferenceFailed(lResult, config.getNickName());
            }
        }

        @Override
        public void onBoxPreviewInfoSyncNotify(CBoxPreviewInfo previewInfo) {
        }

        @Override
        public void onConfUserInfoUpdateNotify(CConfUserInfo confUserInfo) {
        }

        @Override
        public void onConfUserQuitNotify(long quitConfID) {
        }

        @Override
        public void onBoxSMEventNotify(CBoxSMEvent event) {
        }

        @Override
        public void onUserEnterConferenceNotify(ArrayList<CConfUserInfo> arrConfUsers) {
        }

        @Override
        public void onQuitConferenceNotify(CUserLoginJSON config) {
        }

        @Override
        public void onSelectAudioCommandRlt(long lResult, CAudioSelectorJSON config) {
        }

        @Override
        public void onLoudSpeakerVolumeNotify(int volume) {
        }

        @Override
        public void onQueryBoxPreviewInfoCommandRlt(long lResult, CBoxPreviewInfo previewInfo) {
        }

        @Override
        public void onConferenceRoomInfoNotify(CConfRoomInfo roomInfo) {
        }

        @Override
        public void onBoxConfigInfoSyncNotify(CBoxConfigInfo configInfo) {
        }

        @Override
        public void onQueryBoxConfigInfoCommandRlt(long lResult, CBoxConfigInfo configInfo) {
        }

        @Override
        public void onAdjustBoxPreviewInfoCommandRlt(long lResult, CBoxPreviewInfo previewInfo) {
        }

        @Override
        public void onTransformPreviewRlt(long lResult, long streamId) {
        }

        @Override
        public void onChangeToSpeakerNotify(CConfUserInfo confUserInfo) {
        }

        @Override
        public void onUploadBoxLogCommandRlt(long lResult) {
        }

        @Override
        public void onPTZInfoNotify(CPTZInfo ptzInfo) {
        }

        @Override
        public void onQueryRecentUploadBoxLogCommandRlt(long lResult) {
        }

        @Override
        public void onLanguageSyncRlt(long lResult) {
        }

    };

    /**
     * 作为遥控器 进入会议
     */
    @Override
    public boolean getRemoteControl() {
        // Marks the entry as remote control before entering. Returns false without entering when
        // no box is bound.
        LoginInfoData.getInstance().setEnterType(1);
        if (model.isBindedToBox()) {
            enterConference();
            return true;
        }
        return false;
    }

    @Override
    public void onCbBoxAccountStatus(CbBoxAccountStatus cbBoxAccountStatus) {
        // A missing response or missing data both give the message for error code 10. Joining by
        // box id finishes the view, while other flows show an alert.
        mScannerView.cancelDialog();
        if(cbBoxAccountStatus == null){
            if(LoginInfoData.isJoinConferenceWithBoxId()){
                mScannerView.finishView(CommonUtil.getErrorMessageWithErrorCode(10L));
            }else{
                mScannerView.showQsAlertMessage("", CommonUtil.getErrorMessageWithErrorCode(10L));
            }
            return;
        }else{
            RespBoxAccountStatus respBoxAccountStatus = cbBoxAccountStatus.getData();
            if(respBoxAccountStatus == null){
                if(LoginInfoData.isJoinConferenceWithBoxId()){
                    mScannerView.finishView(CommonUtil.getErrorMessageWithErrorCode(10L));
                }else{
                    mScannerView.showQsAlertMessage("", CommonUtil.getErrorMessageWithErrorCode(10L));
                }
                return;
            }else{
                int status = respBoxAccountStatus.getStatus();
                // Only status 0 reports a valid account to the view. Any other status shows the
                // wrong-box-id message.
                if(status == 0){ //有效的账户
                    mScannerView.boxAccountStatus(true);
                }else{
                    if(LoginInfoData.isJoinConferenceWithBoxId()){
                        mScannerView.finishView(mContext.getString(R.string.gsdk_control_please_enter_correct_box_id));
                    }else{
                        mScannerView.showErrorMessage(mContext.getString(R.string.gsdk_control_please_enter_correct_box_id));
                    }
                }
            }
        }
    }

    /**
     * Logout callbacks are ignored on this screen.
     */
    @Override
    public void onCbLogout(CbLogout cbLogout) {

    }



}
