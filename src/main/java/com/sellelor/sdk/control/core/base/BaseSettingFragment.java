/*
 * Reads the box configuration from the host activity when the host is a MeetingSettingActivity,
 * and turns it into display strings and flags. Missing configuration gives empty strings, false or
 * 0. The MeetingSettingContract.View and BaseFragment hooks are left as empty or null-returning
 * stubs for subclasses to replace. Only boxQuitConference and controlKickout act, routing to
 * leaveConference or to BaseFragment dialogs. Each getter calls getBoxConfigInfo2 afresh, so
 * values follow whatever the activity currently holds.
 */
package com.sellelor.sdk.control.core.base;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.FenteFen.QSShareDefinition.ShareRemoteController.CBoxConfigInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfUserInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CUserLoginJSON;
import com.sellelor.sdk.control.QSRemoteControllerSDK;
import com.sellelor.sdk.control.R;
import com.sellelor.sdk.control.meetingSetting.MeetingSettingActivity;
import com.sellelor.sdk.control.meetingSetting.MeetingSettingContract;
import com.sellelor.sdk.control.util.StringUtils;

import java.text.MessageFormat;
import java.util.ArrayList;

public class BaseSettingFragment extends BaseFragment implements MeetingSettingContract.View{
    //***************** CBoxConfigInfo start ************************
    protected CBoxConfigInfo getBoxConfigInfo2(){
        // A detached fragment has a null activity, which fails instanceof, so this returns null
        // both when detached and when hosted by any other activity.
        if(getActivity() instanceof MeetingSettingActivity) {
            return ((MeetingSettingActivity) getActivity()).getBoxConfigInfo();
        }else
            return null;
    }

    /** [网络状态]IP地址 */
    protected String getIpAddress(){
        // Returns empty when the config, its IP settings or the IP itself is missing.
        if(getBoxConfigInfo2() != null) {
            if(getBoxConfigInfo2().getIPConfig() != null && ! TextUtils.isEmpty(getBoxConfigInfo2().getIPConfig().getIP()))
                return getBoxConfigInfo2().getIPConfig().getIP();
        }
        return "";
    }
    /**[软件下载地址]*/
    protected String getAppDownloadUrl(){
        return (getBoxConfigInfo2() == null || TextUtils.isEmpty(getBoxConfigInfo2().getAppDownloadURL())?"":getBoxConfigInfo2().getAppDownloadURL());
    }

    /** [网络状态]子网掩码 */
    protected String getSubnetMask(){
        // Empty only when the config or its IP settings are absent; otherwise the field is
        // returned as is, without the emptiness check that getIpAddress applies.
        return (getBoxConfigInfo2() == null || getBoxConfigInfo2().getIPConfig() == null?"":getBoxConfigInfo2().getIPConfig().getMark());
    }

    /** [网络状态]网关 */
    protected String getGateway2(){
        return (getBoxConfigInfo2() == null || getBoxConfigInfo2().getIPConfig() == null?"":getBoxConfigInfo2().getIPConfig().getGateway());
    }

    /** [网络状态]DNS */
    protected String getDns(){
        return (getBoxConfigInfo2() == null || getBoxConfigInfo2().getIPConfig() == null?"":getBoxConfigInfo2().getIPConfig().getDNS());
    }

    /** [网络状态]MAC地址 */
    protected String getMacAddress(){
        return (getBoxConfigInfo2() == null || getBoxConfigInfo2().getIPConfig() == null?"":getBoxConfigInfo2().getIPConfig().getMAC());
    }

    /** [软件版本]当前版本 */
    protected String getAppVersion2(){
        return (getBoxConfigInfo2() == null?"":getBoxConfigInfo2().getAppVersion());
    }

    /** 是否不连接摄像头 */
    protected boolean hasNoCamera() {
        if(getBoxConfigInfo2() == null)
            return false;
        // No camera means both "not a QS camera" and "empty camera name". Example: a non-QS camera
        // with a name still counts as connected.
        return !getBoxConfigInfo2().isQSCamera() && TextUtils.isEmpty(getBoxConfigInfo2().getCamera()) ;
    }


    /** [硬件信息]音频输入 */
    protected boolean isAudioInputMissing() {
        // A missing config reports false, so having no data is not shown as a missing input.
        if(getBoxConfigInfo2() == null)
            return false;
        return TextUtils.isEmpty(getBoxConfigInfo2().getAudioInput());
    }

    protected String getAudioInputName() {
        if(getBoxConfigInfo2() == null)
            return "";

        // A non-empty device name is shown as is; an empty one is replaced by the localized "not
        // connected" text.
        if(!TextUtils.isEmpty(getBoxConfigInfo2().getAudioInput()))
            return getBoxConfigInfo2().getAudioInput();
        else
            return getActivity().getString(R.string.gsdk_control_not_connected);
    }

    /** [硬件信息]音频输出 */
    protected String getAudioOutputName() {
        if(getBoxConfigInfo2() == null)
            return "";

        if(!TextUtils.isEmpty(getBoxConfigInfo2().getAudioOutput()))
            return getBoxConfigInfo2().getAudioOutput();
        else
            return getActivity().getString(R.string.gsdk_control_not_connected);
    }



    /** [音频通道]是否缺少音频输出 */
    protected boolean isAudioOutputMissing() {
        if(getBoxConfigInfo2() == null)
            return false;
        // Mirrors isAudioInputMissing for the output device, with the same false result when there
        // is no config.
        return TextUtils.isEmpty(getBoxConfigInfo2().getAudioOutput());
    }


    /** [绑定版本]是否快过期 */
    protected boolean isExpiringSoon() {
        if(getBoxConfigInfo2() == null)
            return false;
        if(TextUtils.isEmpty(getBoxConfigInfo2().getExpireDay()))
            return false;
        // Expiring soon means the parsed day value lies in 1..30. Example: "15" is true, while
        // "0", "45", or any text StringUtils.getLong turns into 0 is false.
        return StringUtils.getLong(getBoxConfigInfo2().getExpireDay(), 0L) > 0&& StringUtils.getLong(getBoxConfigInfo2().getExpireDay(), 0L) <= 30;
    }

    protected String getExpireTip() {
        if(getBoxConfigInfo2() == null)
            return "";

        // The tip text appears only when isExpiringSoon holds; otherwise the result is empty.
        if(isExpiringSoon() && StringUtils.getLong(getBoxConfigInfo2().getExpireDay(),0L)>0)
            return getActivity().getString(R.string.gsdk_control_about_to_expire);
        else
            return "";
    }

    /** [绑定版本]过期日期 */
    protected String getExpireDay2(){
        return getBoxConfigInfo2() == null?"":getBoxConfigInfo2().getExpireDay();
    }

    protected boolean isQSCamera2(){
        return getBoxConfigInfo2() == null?false:getBoxConfigInfo2().isQSCamera();
    }


    /** 获取摄像头名称 */
    protected String getCameraName() {
        if(getBoxConfigInfo2() == null)
            return "";

        // The camera's name is returned only for a QS camera; any other camera shows "not
        // connected" even when getCamera is non-empty, unlike the test in hasNoCamera.
        if(getBoxConfigInfo2().isQSCamera() )
            return getBoxConfigInfo2().getCamera();
        else
            return getActivity().getString(R.string.gsdk_control_not_connected);
    }

    protected int getResolution2(){
        // A missing config gives 0, which getResolutionText renders with the type-0 label.
        return getBoxConfigInfo2() == null?0:getBoxConfigInfo2().getResolution();
    }

    protected String getResolutionText() {
        // Types 0 and 1 fill localized templates through MessageFormat with the type's video
        // string. Any other value is returned as the bare video string, for example type 2 gives
        // getVideoString(2) alone.
        if(getResolution2() == 0)
            return MessageFormat.format(QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_high_definition),CBoxConfigInfo.CVideoResolutionType.getVideoString(0));
        else if(getResolution2() == 1)
            return MessageFormat.format(QSRemoteControllerSDK.getContext().getString(R.string.gsdk_control_standard_definition),CBoxConfigInfo.CVideoResolutionType.getVideoString(1));
        else
            return CBoxConfigInfo.CVideoResolutionType.getVideoString(getResolution2());
    }

    /** 通知设置页面已断开连接 */
    protected void notifyDisconnected(long reason){
        // Forwards the reason only when hosted by MeetingSettingActivity; otherwise the call is
        // dropped.
        if(getActivity() instanceof MeetingSettingActivity)
            ((MeetingSettingActivity) getActivity()).disconnected(reason);
    }
    //***************** CBoxConfigInfo end ********************************************************************************************

    @Override
    protected void initData() {

    }

    @Override
    protected void setupViews() {

    }

    @Override
    protected void setupListeners() {

    }

    @Override
    protected void onBackKeyClick() {

    }

    @Override
    protected void goBack2() {

    }

    @Override
    protected int getMode() {
        return 0;
    }

    @Override
    protected void exitConference() {

    }

    @Override
    public void enterConference(ArrayList<CConfUserInfo> attendees) {

    }

    @Override
    public void boxQuitConference(CUserLoginJSON json) {
        // A null payload leaves the conference directly; otherwise the end-meeting dialog is shown
        // with the payload's leave reason.
        if(json == null)
            leaveConference();
        else
            super.showEndMeetingDialog(json.getLeaveConfReason());
    }

    @Override
    public void controlKickout() {
        // Delegates to the BaseFragment dialog that reports this controller was taken over by
        // another device.
        super.showOutByAnotherDialog();
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container) {
        // Defaults return null (view, title, toolbar type, presenter) or 0 (mode) for subclasses
        // to replace.
        return null;
    }

    @Override
    protected void setContentView(View container) {

    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    protected TOOL_BAR_TYPE getToolBarType() {
        return null;
    }

    @Override
    protected IPresenter getPresenter() {
        return null;
    }

    @Override
    public void updateBoxConfigInfo(CBoxConfigInfo boxConfigInfo) {

    }

    @Override
    public void setPresenter(MeetingSettingContract.Presenter presenter) {

    }

    @Override
    public void reConnected() {

    }

    @Override
    public void disconnected(long i) {

    }

    @Override
    public void recentUploadBoxState(long uploadState) {

    }

    @Override
    public void switchResolutionResult(final long Result) {

    }

    @Override
    public void audioDeviceChange(boolean isConnect) {

    }

    @Override
    public void cameraDeviceChange(boolean isConnect) {

    }

    @Override
    public void finishPlayRecord() {

    }

    @Override
    public void quitConference(String gid, long conferenceID, boolean temporaryQuit) {

    }
}
