/*
 * Fronts a remote-controller component, a CSteadyRCCom made in the constructor, in both
 * directions. Calls on IRemoteControllerModel are forwarded one to one to rcComponent; with no
 * component they return false, 0 or null, or 1 for getIdentity. The model also implements
 * IRemoteControllerModelListener and, once init succeeds, registers itself on the component.
 * Component events then arrive at the on* methods here and are re-broadcast through
 * CRCModelBroadcastor under the same method name to the listeners kept by CListenerWrapper. unInit
 * drops those listeners, detaches from the component and shuts it down.
 */
package com.FenteFen.RemoteControllerModel;

import android.content.Context;
import android.util.SparseArray;

import com.tang.eventmodel.CListenerWrapper;
import com.FenteFen.QSShareDefinition.CommonBase.CMainThreadBroadcast;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CAudioSelectorJSON;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CBoxConfigInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CBoxPreviewInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CBoxSMEvent;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfRoomInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfUserInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CPTZInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CRoleTypeSettingJSON;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CUserLoginJSON;
import com.FenteFen.RemoteControllerModel.RCComponents.CRCComBase;
import com.FenteFen.RemoteControllerModel.RCComponents.CSteadyRCCom;

import java.util.ArrayList;
import java.util.HashMap;

public class CRemoteControllerModel extends CListenerWrapper<IRemoteControllerModelListener> implements IRemoteControllerModel, IRemoteControllerModelListener
{
    /**
     * Set once in the constructor, yet every forwarding method null-checks it and falls back to a
     * neutral value instead of throwing.
     */
    protected CRCComBase rcComponent;
    /**
     * An inner-class instance, so its broadcast methods reach this model's listener list through
     * CRemoteControllerModel.super.
     */
    protected CRCModelBroadcastor modelBroadcastor;
    
    public CRemoteControllerModel() {
        // The component is created here and never replaced within this class, so init, unInit and
        // every forwarding call act on this one CSteadyRCCom.
        this.rcComponent = new CSteadyRCCom();
        this.modelBroadcastor = new CRCModelBroadcastor();
    }
    
    /**
     * Registration happens only after the component's init succeeds; if it fails, the model never
     * attaches itself and returns false, so no component events reach its listeners.
     */
    public boolean init(final Context context) {
        if (this.rcComponent != null && this.rcComponent.init(context)) {
            this.rcComponent.registerListener(this);
            return true;
        }
        return false;
    }
    
    public void unInit() {
        if (this.rcComponent != null) {
            // The order matters: outside listeners are cleared first, then this model is
            // unregistered from the component, and only then is the component's unInit called,
            // after it has been unhooked from this model.
            super.unRegisterAllListener();
            this.rcComponent.unRegisterListener(this);
            this.rcComponent.unInit();
        }
    }
    
    /**
     * Both overrides go straight to CListenerWrapper, the same superclass whose traverseListeners
     * the broadcastor calls.
     */
    @Override
    public void unRegisterListener(final IRemoteControllerModelListener remoteControllerModelListener) {
        super.unRegisterListener(remoteControllerModelListener);
    }
    
    @Override
    public void registerListener(final IRemoteControllerModelListener remoteControllerModelListener) {
        super.registerListener(remoteControllerModelListener);
    }
    
    /**
     * The address list is passed on as is; the && short-circuit keeps rcComponent from being
     * dereferenced when it is null and reports false instead, a pattern the boolean methods below
     * repeat.
     */
    @Override
    public boolean startModel(final ArrayList<String> list) {
        return this.rcComponent != null && this.rcComponent.startModel(list);
    }
    
    @Override
    public void stopModel() {
        if (this.rcComponent != null) {
            this.rcComponent.stopModel();
        }
    }
    
    @Override
    public boolean isStarted() {
        return this.rcComponent != null && this.rcComponent.isStarted();
    }
    
    /**
     * State queries such as this one, isBindedToBox and isReconnectingToBox read the component's
     * state, and all report false without one.
     */
    @Override
    public boolean isRCServerConnected() {
        return this.rcComponent != null && this.rcComponent.isRCServerConnected();
    }
    
    @Override
    public boolean isBindedToBox() {
        return this.rcComponent != null && this.rcComponent.isBindedToBox();
    }
    
    @Override
    public boolean isReconnectingToBox() {
        return this.rcComponent != null && this.rcComponent.isReconnectingToBox();
    }
    
    @Override
    public boolean bindToBox(final String boxAddress) {
        return this.rcComponent != null && this.rcComponent.bindToBox(boxAddress);
    }
    
    /**
     * void commands such as this one and stopModel do nothing when there is no component, so a
     * caller cannot tell the call was skipped.
     */
    @Override
    public void unBindFromBox(final long reason) {
        if (this.rcComponent != null) {
            this.rcComponent.unBindFromBox(reason);
        }
    }
    
    @Override
    public boolean enterConference(final CUserLoginJSON cUserLoginJSON) {
        return this.rcComponent != null && this.rcComponent.enterConference(cUserLoginJSON);
    }
    
    @Override
    public boolean quitConference() {
        return this.rcComponent != null && this.rcComponent.quitConference();
    }
    
    @Override
    public boolean endConference() {
        return this.rcComponent != null && this.rcComponent.endConference();
    }
    
    @Override
    public boolean isConferenceEntered() {
        return this.rcComponent != null && this.rcComponent.isConferenceEntered();
    }
    
    @Override
    public boolean isConferenceDataReady() {
        return this.rcComponent != null && this.rcComponent.isConferenceDataReady();
    }
    
    /**
     * 0 is the fallback for every long getter in this class: here the leave reason, and below the
     * user IDs, conference ID, user count, video, mode, zoom ratio and monitor values. A caller
     * cannot tell that fallback apart from a component that reports 0.
     */
    @Override
    public long getLastLeaveConfReason() {
        if (this.rcComponent != null) {
            return this.rcComponent.getLastLeaveConfReason();
        }
        return 0L;
    }
    
    /**
     * Role checks fall back to false, so without a component the user counts as neither master nor
     * speaker.
     */
    @Override
    public boolean selfIsConfMaster() {
        return this.rcComponent != null && this.rcComponent.selfIsConfMaster();
    }
    
    @Override
    public boolean selfIsConfSpeaker() {
        return this.rcComponent != null && this.rcComponent.selfIsConfSpeaker();
    }
    
    @Override
    public long getSelfUserID() {
        if (this.rcComponent != null) {
            return this.rcComponent.getSelfUserID();
        }
        return 0L;
    }
    
    @Override
    public long getMasterUserID() {
        if (this.rcComponent != null) {
            return this.rcComponent.getMasterUserID();
        }
        return 0L;
    }
    
    @Override
    public long getSpeakerUserID() {
        if (this.rcComponent != null) {
            return this.rcComponent.getSpeakerUserID();
        }
        return 0L;
    }
    
    @Override
    public long getCurConferenceID() {
        if (this.rcComponent != null) {
            return this.rcComponent.getCurConferenceID();
        }
        return 0L;
    }
    
    @Override
    public long getUserCount() {
        if (this.rcComponent != null) {
            return this.rcComponent.getUserCount();
        }
        return 0L;
    }
    
    /**
     * Unlike the other numeric getters, the fallback here is 1, not 0: ucUserIdentity starts at 1
     * and is overwritten only when a component exists.
     */
    @Override
    public int getIdentity() {
        int ucUserIdentity = 1;
        if (this.rcComponent != null) {
            ucUserIdentity = this.rcComponent.getIdentity();
        }
        return ucUserIdentity;
    }
    
    @Override
    public long getAllowUserVideo() {
        if (this.rcComponent != null) {
            return this.rcComponent.getAllowUserVideo();
        }
        return 0L;
    }
    
    @Override
    public boolean isConferenceRoomMute() {
        return this.rcComponent != null && this.rcComponent.isConferenceRoomMute();
    }
    
    @Override
    public boolean isConfUserOverruned() {
        return this.rcComponent != null && this.rcComponent.isConfUserOverruned();
    }
    
    @Override
    public boolean isMultiAudioOpen() {
        return this.rcComponent != null && this.rcComponent.isMultiAudioOpen();
    }
    
    @Override
    public long getConfMode() {
        if (this.rcComponent != null) {
            return this.rcComponent.getConfMode();
        }
        return 0L;
    }
    
    @Override
    public int getLoudSpeakerVolume() {
        if (this.rcComponent != null) {
            return this.rcComponent.getLoudSpeakerVolume();
        }
        return 0;
    }
    
    @Override
    public long getPTZZoomRatio() {
        if (this.rcComponent != null) {
            return this.rcComponent.getPTZZoomRatio();
        }
        return 0L;
    }
    
    /**
     * Without a component, this method and the other map, array and info getters below return
     * null, so callers must null-check them.
     */
    @Override
    public HashMap<Long, CConfUserInfo> getConferenceUserInfos() {
        if (this.rcComponent != null) {
            return this.rcComponent.getConferenceUserInfos();
        }
        return null;
    }
    
    @Override
    public CConfUserInfo getConferenceUserInfo(final long userID) {
        if (this.rcComponent != null) {
            return this.rcComponent.getConferenceUserInfo(userID);
        }
        return null;
    }
    
    @Override
    public CConfUserInfo getSpecialUserInfos(final long refUserID, final long userClientType) {
        if (this.rcComponent != null) {
            return this.rcComponent.getSpecialUserInfos(refUserID, userClientType);
        }
        return null;
    }
    
    @Override
    public boolean isExistSelfMultiGroup() {
        return this.rcComponent != null && this.rcComponent.isExistSelfMultiGroup();
    }
    
    @Override
    public boolean isExistMasterMultiGroup() {
        return this.rcComponent != null && this.rcComponent.isExistMasterMultiGroup();
    }
    
    @Override
    public boolean isExistSpeakerMultiGroup() {
        return this.rcComponent != null && this.rcComponent.isExistSpeakerMultiGroup();
    }
    
    @Override
    public boolean isPTZEnable() {
        return this.rcComponent != null && this.rcComponent.isPTZEnable();
    }
    
    @Override
    public HashMap<Long, Long> getSpecialMultiGroup(final long group) {
        if (this.rcComponent != null) {
            return this.rcComponent.getSpecialMultiGroup(group);
        }
        return null;
    }
    
    /**
     * The map is keyed by Character, the same key type that getConferenceUserGroupIndex returns in
     * an array and that getConferenceUserSubGroup takes, and each value is a SparseArray of Long.
     */
    @Override
    public HashMap<Character, SparseArray<Long>> getConferenceUserGroup() {
        if (this.rcComponent != null) {
            return this.rcComponent.getConferenceUserGroup();
        }
        return null;
    }
    
    @Override
    public Character[] getConferenceUserGroupIndex() {
        if (this.rcComponent != null) {
            return this.rcComponent.getConferenceUserGroupIndex();
        }
        return null;
    }
    
    @Override
    public SparseArray<Long> getConferenceUserSubGroup(final Character index) {
        if (this.rcComponent != null) {
            return this.rcComponent.getConferenceUserSubGroup(index);
        }
        return null;
    }
    
    /**
     * Ref and Clone are forwarded to two separate component methods; any difference between their
     * results comes from the component.
     */
    @Override
    public CBoxPreviewInfo getBoxPreviewInfoRef() {
        if (this.rcComponent != null) {
            return this.rcComponent.getBoxPreviewInfoRef();
        }
        return null;
    }
    
    @Override
    public CBoxPreviewInfo getBoxPreviewInfoClone() {
        if (this.rcComponent != null) {
            return this.rcComponent.getBoxPreviewInfoClone();
        }
        return null;
    }
    
    @Override
    public boolean queryBoxPreviewInfo() {
        return this.rcComponent != null && this.rcComponent.queryBoxPreviewInfo();
    }
    
    @Override
    public boolean adjustBoxPreviewInfo(final CBoxPreviewInfo cBoxPreviewInfo) {
        return this.rcComponent != null && this.rcComponent.adjustBoxPreviewInfo(cBoxPreviewInfo);
    }
    
    @Override
    public boolean selectAudio(final CAudioSelectorJSON cAudioSelectorJSON) {
        return this.rcComponent != null && this.rcComponent.selectAudio(cAudioSelectorJSON);
    }
    
    /**
     * userID is passed through without any check, in this method and the other per-user audio and
     * kickout commands.
     */
    @Override
    public boolean closeAudio(final long userID) {
        return this.rcComponent != null && this.rcComponent.closeAudio(userID);
    }
    
    @Override
    public boolean muteAudio(final long userID) {
        return this.rcComponent != null && this.rcComponent.muteAudio(userID);
    }
    
    @Override
    public boolean unMuteAudio(final long userID) {
        return this.rcComponent != null && this.rcComponent.unMuteAudio(userID);
    }
    
    @Override
    public boolean muteAllAudio() {
        return this.rcComponent != null && this.rcComponent.muteAllAudio();
    }
    
    @Override
    public boolean unMuteAllAudio() {
        return this.rcComponent != null && this.rcComponent.unMuteAllAudio();
    }
    
    @Override
    public boolean switchConfMode(final long mode) {
        return this.rcComponent != null && this.rcComponent.switchConfMode(mode);
    }
    
    @Override
    public boolean setLoudspeakerVolume(final int volume) {
        return this.rcComponent != null && this.rcComponent.setLoudspeakerVolume(volume);
    }
    
    @Override
    public boolean setRoleType(final CRoleTypeSettingJSON cRoleTypeSettingJSON) {
        return this.rcComponent != null && this.rcComponent.setRoleType(cRoleTypeSettingJSON);
    }
    
    @Override
    public boolean kickoutConfUser(final long userID) {
        return this.rcComponent != null && this.rcComponent.kickoutConfUser(userID);
    }
    
    /**
     * The control string reaches the component untouched; nothing here parses it.
     */
    @Override
    public boolean controlPTZ(final String ptzControlString) {
        return this.rcComponent != null && this.rcComponent.controlPTZ(ptzControlString);
    }
    
    @Override
    public boolean queryBoxConfigInfo() {
        return this.rcComponent != null && this.rcComponent.queryBoxConfigInfo();
    }
    
    @Override
    public boolean switchResolution(final int resolution) {
        return this.rcComponent != null && this.rcComponent.switchResolution(resolution);
    }
    
    @Override
    public boolean queryRecentUploadBoxLog() {
        return this.rcComponent != null && this.rcComponent.queryRecentUploadBoxLog();
    }
    
    /**
     * Written as an if instead of the && form used elsewhere, but it gives the same result: false
     * without a component.
     */
    @Override
    public boolean uploadBoxLog() {
        if (this.rcComponent != null) {
            return this.rcComponent.uploadBoxLog();
        }
        return false;
    }
    
    @Override
    public boolean playTestTone() {
        return this.rcComponent != null && this.rcComponent.playTestTone();
    }
    
    @Override
    public boolean startPlayRecord() {
        return this.rcComponent != null && this.rcComponent.startPlayRecord();
    }
    
    @Override
    public boolean stopPlayRecord() {
        return this.rcComponent != null && this.rcComponent.stopPlayRecord();
    }
    
    @Override
    public boolean syncLanguage(final String language) {
        return this.rcComponent != null && this.rcComponent.syncLanguage(language);
    }
    
    @Override
    public boolean transFromPreview(final long switchOption) {
        return this.rcComponent != null && this.rcComponent.transFromPreview(switchOption);
    }
    
    @Override
    public boolean startConfSync() {
        return this.rcComponent != null && this.rcComponent.startConfSync();
    }
    
    @Override
    public boolean stopConfSync() {
        return this.rcComponent != null && this.rcComponent.stopConfSync();
    }
    
    @Override
    public boolean isConferenceRoomSync() {
        return this.rcComponent != null && this.rcComponent.isConferenceRoomSync();
    }
    
    @Override
    public boolean isConferenceRoomMonitor() {
        return this.rcComponent != null && this.rcComponent.isConferenceRoomMonitor();
    }
    
    @Override
    public long getConfMonitor() {
        if (this.rcComponent != null) {
            return this.rcComponent.getConfMonitor();
        }
        return 0L;
    }
    
    @Override
    public boolean isAllowShareVideo() {
        return this.rcComponent != null && this.rcComponent.isAllowShareVideo();
    }
    
    /**
     * Each on* method below is called by rcComponent, on which init registered this model. Each
     * one broadcasts under an event name equal to its own method name, passing every argument
     * followed by a Class for it, in the order the method declares them.
     */
    @Override
    public void onConnectStatusNotify(final long statusCode) {
        if (this.modelBroadcastor != null) {
            // Long.TYPE is the same Class object as the long.class used below. statusCode is boxed to Long
            // for the generic call, but the primitive class is what gets passed along.
            this.modelBroadcastor.broadcast("onConnectStatusNotify", statusCode, Long.TYPE);
        }
    }
    
    @Override
    public void onEnterConferenceCommandRlt(final long result, final CUserLoginJSON cUserLoginJSON) {
        if (this.modelBroadcastor != null) {
            // The long result goes first with Long.TYPE, then cUserLoginJSON with
            // CUserLoginJSON.class, following this method's own parameter order.
            this.modelBroadcastor.broadcast("onEnterConferenceCommandRlt", result, Long.TYPE, cUserLoginJSON, CUserLoginJSON.class);
        }
    }
    
    @Override
    public void onQuitConferenceNotify(final CUserLoginJSON cUserLoginJSON) {
        if (this.modelBroadcastor != null) {
            this.modelBroadcastor.broadcast("onQuitConferenceNotify", cUserLoginJSON, CUserLoginJSON.class);
        }
    }
    
    /**
     * An event with no data uses the name-only broadcast overload.
     */
    @Override
    public void onConferenceDataReadyNotify() {
        if (this.modelBroadcastor != null) {
            this.modelBroadcastor.broadcast("onConferenceDataReadyNotify");
        }
    }
    
    @Override
    public void onConferenceRoomInfoNotify(final CConfRoomInfo cConfRoomInfo) {
        if (this.modelBroadcastor != null) {
            this.modelBroadcastor.broadcast("onConferenceRoomInfoNotify", cConfRoomInfo, CConfRoomInfo.class);
        }
    }
    
    @Override
    public void onConfUserInfoUpdateNotify(final CConfUserInfo cConfUserInfo) {
        if (this.modelBroadcastor != null) {
            this.modelBroadcastor.broadcast("onConfUserInfoUpdateNotify", cConfUserInfo, CConfUserInfo.class);
        }
    }
    
    @Override
    public void onChangeToSpeakerNotify(final CConfUserInfo cConfUserInfo) {
        if (this.modelBroadcastor != null) {
            this.modelBroadcastor.broadcast("onChangeToSpeakerNotify", cConfUserInfo, CConfUserInfo.class);
        }
    }
    
    /**
     * Generic type arguments have no class literal, so the list goes out with the raw
     * ArrayList.class, and its element type is not passed along.
     */
    @Override
    public void onUserEnterConferenceNotify(final ArrayList<CConfUserInfo> list) {
        if (this.modelBroadcastor != null) {
            this.modelBroadcastor.broadcast("onUserEnterConferenceNotify", list, ArrayList.class);
        }
    }
    
    @Override
    public void onConfUserQuitNotify(final long userID) {
        if (this.modelBroadcastor != null) {
            this.modelBroadcastor.broadcast("onConfUserQuitNotify", userID, long.class);
        }
    }
    
    @Override
    public void onQueryBoxPreviewInfoCommandRlt(final long result, final CBoxPreviewInfo cBoxPreviewInfo) {
        if (this.modelBroadcastor != null) {
            // Command results pair the long result with the object received, here the same
            // CBoxPreviewInfo reference this method was given.
            this.modelBroadcastor.broadcast("onQueryBoxPreviewInfoCommandRlt", result, long.class, cBoxPreviewInfo, CBoxPreviewInfo.class);
        }
    }
    
    @Override
    public void onAdjustBoxPreviewInfoCommandRlt(final long result, final CBoxPreviewInfo cBoxPreviewInfo) {
        if (this.modelBroadcastor != null) {
            this.modelBroadcastor.broadcast("onAdjustBoxPreviewInfoCommandRlt", result, long.class, cBoxPreviewInfo, CBoxPreviewInfo.class);
        }
    }
    
    @Override
    public void onSelectAudioCommandRlt(final long result, final CAudioSelectorJSON cAudioSelectorJSON) {
        if (this.modelBroadcastor != null) {
            this.modelBroadcastor.broadcast("onSelectAudioCommandRlt", result, long.class, cAudioSelectorJSON, CAudioSelectorJSON.class);
        }
    }
    
    /**
     * int.class has static type Class<Integer>, so volume is boxed to Integer to fit the generic
     * ParamType.
     */
    @Override
    public void onLoudSpeakerVolumeNotify(final int volume) {
        if (this.modelBroadcastor != null) {
            this.modelBroadcastor.broadcast("onLoudSpeakerVolumeNotify", volume, int.class);
        }
    }
    
    @Override
    public void onQueryBoxConfigInfoCommandRlt(final long result, final CBoxConfigInfo cBoxConfigInfo) {
        if (this.modelBroadcastor != null) {
            this.modelBroadcastor.broadcast("onQueryBoxConfigInfoCommandRlt", result, long.class, cBoxConfigInfo, CBoxConfigInfo.class);
        }
    }
    
    @Override
    public void onQueryRecentUploadBoxLogCommandRlt(final long result) {
        if (this.modelBroadcastor != null) {
            this.modelBroadcastor.broadcast("onQueryRecentUploadBoxLogCommandRlt", result, long.class);
        }
    }
    
    @Override
    public void onUploadBoxLogCommandRlt(final long result) {
        if (this.modelBroadcastor != null) {
            this.modelBroadcastor.broadcast("onUploadBoxLogCommandRlt", result, long.class);
        }
    }
    
    @Override
    public void onPTZInfoNotify(final CPTZInfo cPTZInfo) {
        if (this.modelBroadcastor != null) {
            this.modelBroadcastor.broadcast("onPTZInfoNotify", cPTZInfo, CPTZInfo.class);
        }
    }
    
    @Override
    public void onBoxSMEventNotify(final CBoxSMEvent cBoxSMEvent) {
        if (this.modelBroadcastor != null) {
            this.modelBroadcastor.broadcast("onBoxSMEventNotify", cBoxSMEvent, CBoxSMEvent.class);
        }
    }
    
    @Override
    public void onBoxConfigInfoSyncNotify(final CBoxConfigInfo cBoxConfigInfo) {
        if (this.modelBroadcastor != null) {
            this.modelBroadcastor.broadcast("onBoxConfigInfoSyncNotify", cBoxConfigInfo, CBoxConfigInfo.class);
        }
    }
    
    @Override
    public void onBoxPreviewInfoSyncNotify(final CBoxPreviewInfo cBoxPreviewInfo) {
        if (this.modelBroadcastor != null) {
            this.modelBroadcastor.broadcast("onBoxPreviewInfoSyncNotify", cBoxPreviewInfo, CBoxPreviewInfo.class);
        }
    }
    
    @Override
    public void onLanguageSyncRlt(final long result) {
        if (this.modelBroadcastor != null) {
            this.modelBroadcastor.broadcast("onLanguageSyncRlt", result, long.class);
        }
    }
    
    /**
     * Two primitives use the two-parameter overload: result, then userID, each followed by
     * long.class.
     */
    @Override
    public void onTransformPreviewRlt(final long result, final long userID) {
        if (this.modelBroadcastor != null) {
            this.modelBroadcastor.broadcast("onTransformPreviewRlt", result, long.class, userID, long.class);
        }
    }
    
    // Forwards broadcasts to the listeners registered on the enclosing model
    public class CRCModelBroadcastor extends CMainThreadBroadcast
    {
        /**
         * These protected overrides are declared in the model's package, so the enclosing model
         * can call them. Each passes its arguments straight to traverseListeners and never calls
         * super.broadcast.
         */
        @Override
        protected void broadcast(final String eventName) {
            // CRemoteControllerModel.super selects the CListenerWrapper method of the enclosing
            // model, not any override in CRemoteControllerModel or its subclasses.
            CRemoteControllerModel.super.traverseListeners(eventName);
        }
        
        @Override
        protected void broadcast(final String eventName, final Object param) {
            CRemoteControllerModel.super.traverseListeners(eventName, param);
        }
        
        @Override
        protected <ParamType> void broadcast(final String eventName, final ParamType param, final Class<ParamType> paramClass) {
            CRemoteControllerModel.super.traverseListeners(eventName, param, paramClass);
        }
        
        /**
         * Pairs stay in order, param1 with paramClass1 and then param2 with paramClass2. Each
         * Class is typed to its value, so a mismatched literal such as CBoxPreviewInfo.class for a
         * long does not compile.
         */
        @Override
        protected <Param1Type, Param2Type> void broadcast(final String eventName, final Param1Type param1, final Class<Param1Type> paramClass1, final Param2Type param2, final Class<Param2Type> paramClass2) {
            CRemoteControllerModel.super.traverseListeners(eventName, param1, paramClass1, param2, paramClass2);
        }
    }
}
