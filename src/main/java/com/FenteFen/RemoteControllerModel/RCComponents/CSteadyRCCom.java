package com.FenteFen.RemoteControllerModel.RCComponents;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import com.FenteFen.QSShareDefinition.ShareRemoteController.CAudioSelectorJSON;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CBoxConfigInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CBoxPreviewInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CBoxSMEvent;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfRoomInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfUserAudioStatus;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfUserInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CConfUserMediaStatus;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CJSONIOStream;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CPTZInfo;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CRCCommandDefinition;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CRCCommandRespWrapper;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CRCCommandWrapper;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CRoleTypeSettingJSON;
import com.FenteFen.QSShareDefinition.ShareRemoteController.CUserLoginJSON;
import com.FenteFen.RemoteControllerModel.IRemoteControllerModelListener;
import com.FenteFen.RemoteControllerModel.RCCommonBase.CChineseUtil;
import com.ZalneTia.LogCatAdapter.CLogCatAdapter;
import com.google.gson.reflect.TypeToken;
import com.qs.tvboxremote.ITVBoxRemoteCenter;
import com.qs.tvboxremote.ITVBoxRemoteCenterLitener;
import com.qs.tvboxremote.impl.TVBoxRemoteCenterImpl;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 稳定的RCCom，接收命令后，会进行自身维护的调整
 */
public class CSteadyRCCom extends CRCComBase {
	
	private static final String TAG										= "CSteadyRCCom";
	
	/** 从ITVBoxRemoteCenterLitener中得到的状态值 */
	protected long state											= 0;
	/**
	 * Set from the enter-conference reply and cleared to 0 by resetConferenceState; with 0 no self
	 * record is found, so the self-based role checks answer false.
	 */
	protected long selfUserID										= 0;
	protected long confID											= 0;
	protected long allowUserVideo									= 0;
	
	/**
	 * Not touched by resetConferenceState, so it survives the reset done on a quit notification;
	 * only a successfully sent enterConference puts it back to 0.
	 */
	protected long lastLeaveConfReason								= 0;
	
	/**
	 * Holds the last volume requested through setLoudspeakerVolume or reported by the box;
	 * resetConferenceState does not clear it.
	 */
	protected int loudSpeakerVolume									= 0;
	/**
	 * Reset to 1 by resetConferenceState; the successful enter-conference reply overwrites it.
	 */
	protected int identity											= 1;
	
	protected ITVBoxRemoteCenter tvBoxRemoteCenter					= new TVBoxRemoteCenterImpl();
	/**
	 * Created together with the instance; its constructor fills the reply-ID table, and init
	 * attaches it to the center.
	 */
	protected CTVBoxRemoteListener tvBoxRemoteListener				= new CTVBoxRemoteListener(0x14);
	
	/**
	 * Single listener slot; every callback checks it for null, so model events are dropped while
	 * nothing is registered.
	 */
	protected IRemoteControllerModelListener modelListener			= null;
	
	/**
	 * Address given to the last successful bindToBox; reconnectToBox reuses it, and init,
	 * startModel, stopModel and unBindFromBox clear it.
	 */
	protected String boxAddress										= null;
	/**
	 * Records keyed by user ID; userGroupMgr holds references to these same instances, so adding,
	 * replacing or removing one here has to be mirrored there.
	 */
	protected HashMap<Long,CConfUserInfo> confUserInfos				= new HashMap<>();
	protected CConfUserGroupMgr userGroupMgr						= new CConfUserGroupMgr();
	
	/**
	 * Never replaced; setPTZInfo and setPTZEnable change this one record in place.
	 */
	protected CPTZInfo ptzInfo										= new CPTZInfo();
	
	/**
	 * Obtained in init and dropped in unInit; while it is null, isNetworkConnected reports no
	 * network.
	 */
	protected ConnectivityManager connectivityManager				= null;
	
	/**
	 * Written only through setReconnecting, which refuses below state 2.
	 */
	protected boolean reconnecting									= false;
	
	/**
	 * Null until a preview reply or sync notification arrives; replaced wholesale, not merged, and
	 * left alone by resetConferenceState.
	 */
	protected CBoxPreviewInfo boxPreviewInfo						= null;
	/**
	 * A single record that updateConfRoomInfo merges into and resetConferenceState clears in
	 * place.
	 */
	protected CConfRoomInfo confRoomInfo							= new CConfRoomInfo();

	@Override
	public boolean init(Context appContext) {
		boolean sucFlag									= false;
		
		// The do/while(false) block lets each precondition break to the single return with sucFlag
		// still false; the same pattern recurs through the class.
		do
		{
			if( null == tvBoxRemoteCenter || null == tvBoxRemoteListener )
			{
				break;
			}
			
			// A non-zero state means init already ran, so a second init fails instead of starting
			// the center twice.
			if( isActive() )
			{
				break;
			}
			
			// The center must start before any state changes; on failure the model stays at state
			// 0.
			if( !tvBoxRemoteCenter.start(appContext) )
			{
				break;
			}
			
			initConnectivityManager(appContext);
			
			// State 1 marks initialised but not started; isStarted stays false until startModel
			// succeeds.
			setState(1L);
			setBoxAddress(null);
			resetConferenceState();
			

			// The listener is attached last, after state and conference data are reset, so the
			// first callback meets an empty mirror.
			tvBoxRemoteCenter.addListener(tvBoxRemoteListener);
			sucFlag										= true;
			
		}while( false );
		
		return sucFlag;
	}

	@Override
	public void unInit() {
		
		// Does nothing before init or after an earlier unInit, because state is 0 then.
		if( isActive() )
		{
			// With the model listener dropped first, callbacks that still fire during teardown are
			// not forwarded.
			registerListener(null);
			if( null != tvBoxRemoteCenter )
			{
				if( null != tvBoxRemoteListener )
				{
					tvBoxRemoteCenter.removeListener(tvBoxRemoteListener);
				}
				tvBoxRemoteCenter.stop();
			}
			// State 0 makes isActive false again, so init may run afterwards.
			setState(0L);
			setBoxAddress(null);
			resetConferenceState();
			releaseConnectivityManager();
		}
		
	}

	@Override
	public void registerListener(IRemoteControllerModelListener listener) {
		// Replaces any earlier listener; passing null unregisters.
		modelListener								= listener;
	}

	@Override
	public void unRegisterListener(IRemoteControllerModelListener listener) {
		// Clears the slot only when the same instance is passed, so a stale caller cannot remove a
		// newer listener.
		if( listener == modelListener )
		{
			modelListener							= null;
		}
	}

	@Override
	public boolean startModel(ArrayList<String> rcServerAddresses) {
		int result									= 0;
		boolean sucFlag								= false;
		do
		{
			// Allowed only at state 1: inactive models and models already started (state 2 or
			// above) are refused.
			if( !isActive() || isStarted() )
			{
				break;
			}
			
			if( null == tvBoxRemoteCenter )
			{
				break;
			}
			
			// Each address is followed by a semicolon, e.g. ["a", "b"] becomes "a;b;"; an empty
			// list gives an empty string.
			String rcAddress								= new String();
			for( String address : rcServerAddresses )
			{
				rcAddress +=	address + ";";
			}
			
			// A non-zero result from the center aborts the start, leaving state at 1.
			result										= tvBoxRemoteCenter.setServerAddress(rcAddress);
			if( 0 != result )
			{
				break;
			}
			
			// State 2 is the started level that bindToBox requires.
			setState(2L);
			setBoxAddress(null);
			resetConferenceState();
			
			sucFlag										= true;
		}while( false );
		
		return sucFlag;
	}

	@Override
	public void stopModel() {
		
		// From state 2 or any higher level, an empty server address is sent and the model falls
		// straight back to state 1.
		if( isStarted() )
		{
			if( null != tvBoxRemoteCenter )
			{
				tvBoxRemoteCenter.setServerAddress("");
				setState(1L);
				setBoxAddress(null);
				resetConferenceState();
			}
		}
	}

	/**
	 * The ladder is cumulative: each check below uses >=, so a model at state 6 also reports
	 * started, server connected, bound and entered, and stepping back only lowers the number.
	 */
	@Override
	public boolean isStarted() {
		return (2L <= state);
	}
	
	@Override
	public boolean isRCServerConnected() {
		return (3L <= state);
	}

	@Override
	public boolean isBindedToBox() {
		return (4L <= state);
	}

	@Override
	public boolean isReconnectingToBox() {
		// Reports the flag that onDisconnectTVBox sets when the center announces it will reconnect
		// on its own.
		return isReconnecting();
	}

	@Override
	public boolean bindToBox(String boxAddress) {
		boolean sucFlag									= false;
		int result										= 0;
		do
		{
			// Binding needs state 2 or more; null or empty addresses are refused before the center
			// is contacted.
			if( !isStarted() )
			{
				break;
			}
			
			if( null == tvBoxRemoteCenter || null == boxAddress || boxAddress.isEmpty() )
			{
				break;
			}
			
			// findTVBox only starts the search; the outcome arrives later in
			// CTVBoxRemoteListener.onFindTVBox, which raises state to 3 and then connects using
			// the stored address.
			result										= tvBoxRemoteCenter.findTVBox(boxAddress);
			if( 0 != result )
			{
				break;
			}
			// A fresh bind clears any reconnect flag, so onFindTVBox takes its own connect path.
			setReconnecting(false);
			
			// Stored before the asynchronous find result, because reconnectToBox reads it through
			// getBoxAddress.
			setBoxAddress(boxAddress);
			resetConferenceState();
			
			sucFlag										= true;
		}while( false );
		
		return sucFlag;
	}

	@Override
	public void unBindFromBox(long reason) {
		do
		{
			// Below state 2 there is nothing bound, so the call is ignored.
			if( !isStarted() )
			{
				break;
			}
			
			// Reason 1 leaves the conference; reason 2 first tries to end it and falls back to
			// leaving when self is not master or the send fails; any other reason, such as the 0
			// passed by the listener callbacks, skips both.
			if( 1L == reason )
			{
				quitConference();
			}
			else if( 2L == reason )
			{
				if( !endConference() )
				{
					quitConference();
				}
			}
			
			if( null != tvBoxRemoteCenter )
			{
				// The disconnect is issued whether or not the conference command above was
				// accepted.
				tvBoxRemoteCenter.disconnectTVBox();
			}
			
			// Drops to the started level so a later bindToBox is allowed.
			setState(2L);
			setReconnecting(false);
			setBoxAddress(null);
			resetConferenceState();
			
		}while( false );
	}
	
	@Override
	public boolean enterConference(CUserLoginJSON userInfo) {
		boolean sucFlag									= false;
		do
		{
			// Requires a bound box, i.e. state 4 or above.
			if( !isBindedToBox() || null == tvBoxRemoteCenter )
			{
				break;
			}
			
			CRCCommandWrapper<CUserLoginJSON> cmdWrapper	= new CRCCommandWrapper<CUserLoginJSON>(2, userInfo);
			// True only means the center accepted the command; state rises to 5 later, in
			// onEnterConferenceCommandRlt, when the box replies with result 0.
			sucFlag										= sendCommandToBox(cmdWrapper);
			
			if( sucFlag )
			{
				// Clears the previous leave reason and any stale conference data so the coming
				// reply fills an empty mirror.
				setLastLeaveConfReason(0);
				resetConferenceState();
			}
			
		}while( false );
		return sucFlag;
	}

	@Override
	public boolean quitConference() {
		boolean sucFlag									= false;
		
		do
		{
			if( !isBindedToBox() || null == tvBoxRemoteCenter )
			{
				break;
			}
			
			CRCCommandWrapper<String> cmd				= new CRCCommandWrapper<String>(4, "");
			sucFlag										= sendCommandToBox(cmd);
			
			if( sucFlag )
			{
				// Local conference data is cleared as soon as the command is sent; state stays
				// where it is until onQuitConferenceNotify sets it to 4.
				resetConferenceState();
			}
		}while( false );
		
		return sucFlag;
	}

	@Override
	public boolean endConference() {
		boolean sucFlag									= false;
		do
		{
			// Only the master may end the conference; selfIsConfMaster needs state 6, so below
			// that this call fails.
			if( !isBindedToBox() || !selfIsConfMaster() || null == tvBoxRemoteCenter )
			{
				break;
			}
			
			CRCCommandWrapper<String> commandWrapper	= new CRCCommandWrapper<String>(31, "");
			sucFlag										= sendCommandToBox(commandWrapper);
			
			if( sucFlag )
			{
				resetConferenceState();
			}
			
		}while( false );
		return sucFlag;
	}

	@Override
	public boolean isConferenceEntered() {
		return (5L <= state);
	}

	@Override
	public boolean isConferenceDataReady() {
		return (6L <= state);
	}
	
	@Override
	public long getLastLeaveConfReason() {
		return lastLeaveConfReason;
	}
	
	@Override
	public boolean selfIsConfMaster() {
		
		// Returns false when self's companion client of type 2 or of type 6 is itself marked
		// master, so the master flag counts only on that companion; otherwise returns self's own
		// master flag. Below state 6 both lookups return null and the result is false.
		boolean sucFlag								= false;
		do
		{
			CConfUserInfo selfUserInfo				= getSelfUserInfo();
			if( null == selfUserInfo )
			{
				break;
			}
			
			// Resolved through the group manager's companion map of self, then fetched from
			// confUserInfos.
			CConfUserInfo hasAudio					= getSpecialUserInfos(selfUserInfo.getUserID(), 2L);
			if( null != hasAudio && hasAudio.isRoleMaster() )
			{
				break;
			}
			
			CConfUserInfo hasVideo					= getSpecialUserInfos(selfUserInfo.getUserID(), 6L);
			if( null != hasVideo && hasVideo.isRoleMaster() )
			{
				break;
			}
			
			sucFlag									= selfUserInfo.isRoleMaster();
			
		}while( false );
		
		return sucFlag;
	}

	@Override
	public boolean selfIsConfSpeaker() {
		
		boolean sucFlag								= false;
		do
		{
			CConfUserInfo selfUserInfo				= getSelfUserInfo();
			if( null == selfUserInfo )
			{
				break;
			}
			
			// False when no self record is available, e.g. below state 6.
			sucFlag									= selfUserInfo.isRoleMainSpeaker();
			
		}while( false );
		
		return sucFlag;
		
	}
	
	@Override
	public long getSelfUserID() {
		return selfUserID;
	}
	
	@Override
	public long getMasterUserID() {
		// Taken from the manager's cached holder, so it reflects the last updateSpecial, insert or
		// role change; 0 means no master is known.
		if( null != userGroupMgr )
		{
			CConfUserInfo confUser=	userGroupMgr.getMasterInfo();
			if( null != confUser )
			{
				return confUser.getUserID();
			}
		}
		return 0;
	}
	
	@Override
	public long getSpeakerUserID() {
		// Same lookup as getMasterUserID, for the cached speaker record; 0 when none.
		if( null != userGroupMgr )
		{
			CConfUserInfo confUser=	userGroupMgr.getSpeakerInfo();
			if( null != confUser )
			{
				return confUser.getUserID();
			}
		}
		return 0;
	}

	@Override
	public long getCurConferenceID() {
		return confID;
	}

	@Override
	public long getUserCount() {
		long userCount								= 0;
		// Stays 0 until the full user list has arrived (state 6), even if the map already holds
		// entries.
		if( isConferenceDataReady() && null != confUserInfos )
		{
			userCount								= confUserInfos.size();
		}
		return userCount;
	}
	
	@Override
	public int getIdentity() {
		return identity;
	}

	@Override
	public long getAllowUserVideo() {
		return allowUserVideo;
	}

	@Override
	public boolean isConferenceRoomMute() {
		if( null != confRoomInfo )
		{
			return confRoomInfo.isConfMute();
		}
		return false;
	}
	
	@Override
	public boolean isConfUserOverruned() {
		if( null != confRoomInfo )
		{
			return confRoomInfo.isConfOverruned();
		}
		return false;
	}
	
	@Override
	public boolean isMultiAudioOpen() {
		boolean sucFlag								= false;
		do
		{
			// True when any of self's companions with client type 2, 6 or 13 has audio open,
			// checked in that order; always false below state 6.
			if( !isConferenceDataReady() )
			{
				break;
			}
			
			if( isSpecialUserAudioOpen(getSelfUserID(), 2L) )
			{
				sucFlag								= true;
			}
			else if( isSpecialUserAudioOpen(getSelfUserID(), 6L) )
			{
				sucFlag								= true;
			}
			else if( isSpecialUserAudioOpen(getSelfUserID(), 13L) )
			{
				sucFlag								= true;
			}

			
		}while( false );
		
		return sucFlag;
	}

	@Override
	public long getConfMode() {
		if( null != confRoomInfo )
		{
			return confRoomInfo.getConfMode();
		}
		return 0;
	}
	
	@Override
	public int getLoudSpeakerVolume() {
		return loudSpeakerVolume;
	}

	@Override
	public long getPTZZoomRatio() {
		if( null != ptzInfo )
		{
			return ptzInfo.getZoomRatio();
		}
		return 0;
	}

	@Override
	public HashMap<Long, CConfUserInfo> getConferenceUserInfos() {
		// Returns the live map, not a copy; changes made through it do not reach the group
		// manager.
		return confUserInfos;
	}
	
	public CConfRoomInfo getConfRoomInfo() {
		// Unlike the other room getters, this returns null below state 6 instead of reading the
		// record.
		if( isConferenceDataReady() )
		{
			return confRoomInfo;
		}
		return null;
	}
	
	@Override
	public CConfUserInfo getConferenceUserInfo(long userID) {
		// IDs at or below 0 and any state below 6 give null; the key is boxed to Long to match the
		// map's keys.
		if( userID > 0 && isConferenceDataReady() && null != confUserInfos )
		{
			return confUserInfos.get(new Long(userID));
		}
		return null;
	}
	
	@Override
	public CConfUserInfo getSpecialUserInfos(long refUserID, long userClientType) {
		// Finds, inside refUserID's companion map, the client whose type equals userClientType and
		// returns its record; e.g. refUserID 7 with companions {12=2, 13=6} and type 6 yields user
		// 13's record.
		if( refUserID > 0 && isConferenceDataReady() && null != confUserInfos && null != userGroupMgr )
		{
			long userID								= userGroupMgr.getSpecialUserID(refUserID, userClientType);
			if( userID > 0 )
			{
				return confUserInfos.get(new Long(userID));
			}
		}
		return null;
	}
	
	@Override
	public boolean isExistSelfMultiGroup() {
		boolean sucFlag								= false;
		if( null != userGroupMgr )
		{
			// Delegates to the manager, which looks up a companion map under the self ID.
			sucFlag									= userGroupMgr.isExistSelfMultiGroup();
		}
		return sucFlag;
	}
	
	@Override
	public boolean isExistMasterMultiGroup() {
		boolean sucFlag								= false;
		if( null != userGroupMgr )
		{
			sucFlag									= userGroupMgr.isExistMasterMultiGroup();
		}
		return sucFlag;
	}
	
	@Override
	public boolean isExistSpeakerMultiGroup() {
		boolean sucFlag								= false;
		if( null != userGroupMgr )
		{
			sucFlag									= userGroupMgr.isExistSpeakerMultiGroup();
		}
		return sucFlag;
	}
	
	@Override
	public boolean isPTZEnable() {
		boolean sucFlag								= false;
		if( null != ptzInfo )
		{
			sucFlag									= ptzInfo.isPTZEnable();
		}
		return sucFlag;
	}
	
	@Override
	public HashMap<Long, Long> getSpecialMultiGroup(long group) {
		HashMap<Long, Long> multiGroup = null;
		if( null != userGroupMgr )
		{
			// Returns the manager's live companion map for the given primary user, or null when it
			// has none.
			multiGroup								= userGroupMgr.getSpecialMultiGroup(group);
		}
		return multiGroup;
	}
	
	@Override
	public HashMap<Character, SparseArray<Long>> getConferenceUserGroup() {
		HashMap<Character, SparseArray<Long>> userGroup	= null;
		if( null != userGroupMgr )
		{
			// Live map of name initial to users ordered by index; role holders and their
			// companions are kept out of it.
			userGroup								= userGroupMgr.getConfUserGroupMap();
		}
		return userGroup;
	}
	
	@Override
	public Character[] getConferenceUserGroupIndex() {
		Character[] userGroupInfo					= null;
		if( null != userGroupMgr )
		{
			// Sorted snapshot of the initials, rebuilt by resetConfUserGroupIndex; null when no
			// group exists.
			userGroupInfo							= userGroupMgr.getConfUserGroupIndex();
		}
		return userGroupInfo;
	}
	
	@Override
	public SparseArray<Long> getConferenceUserSubGroup(Character index) {
		SparseArray<Long> userMap					= null;
		if( null != userGroupMgr )
		{
			// The manager lower-cases the letter, so 'B' and 'b' reach the same group.
			userMap									= userGroupMgr.getConferenceUserSubGroup(index);
		}
		return userMap;
	}

	@Override
	public CBoxPreviewInfo getBoxPreviewInfoRef() {
		// The same instance the listener stores, so its contents may be replaced at any callback;
		// may be null.
		return boxPreviewInfo;
	}

	@Override
	public CBoxPreviewInfo getBoxPreviewInfoClone() {
		
		CBoxPreviewInfo boxPreviewInfoClone			= null;
		if( null != boxPreviewInfo )
		{
			try {
				// clone gives callers a copy they can change without touching the stored preview;
				// null when nothing is stored or cloning is refused.
				boxPreviewInfoClone					= (CBoxPreviewInfo)boxPreviewInfo.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		}
		return boxPreviewInfoClone;
	}
	
	@Override
	public boolean queryBoxPreviewInfo() {
		boolean sucFlag									= false;
		
		do
		{
			if( !isBindedToBox() || null == tvBoxRemoteCenter )
			{
				break;
			}
			
			CRCCommandWrapper<String> commandWrapper	= new CRCCommandWrapper<String>(5, "");
			// Only sends the query; onQueryBoxPreviewInfoCommandRlt stores the reply.
			sucFlag	=sendCommandToBox(commandWrapper);
			
		}while( false );
		return sucFlag;
	}
	
	@Override
	public boolean adjustBoxPreviewInfo(CBoxPreviewInfo bpi) {
		boolean sucFlag									= false;
		
		do
		{
			if( !isBindedToBox() || null == tvBoxRemoteCenter )
			{
				break;
			}
			
			CRCCommandWrapper<CBoxPreviewInfo> commandWrapper	= new CRCCommandWrapper<CBoxPreviewInfo>(7, bpi);
			// Nothing is stored here; the reply handled by onAdjustBoxPreviewInfoCommandRlt
			// replaces the stored preview.
			sucFlag	=sendCommandToBox(commandWrapper);
			
		}while( false );
		return sucFlag;
	}
	
	@Override
	public boolean selectAudio(CAudioSelectorJSON asj) {
		boolean sucFlag									= false;
		
		do
		{
			if( !isBindedToBox() || null == tvBoxRemoteCenter )
			{
				break;
			}
			
			CRCCommandWrapper<CAudioSelectorJSON> command	= new CRCCommandWrapper<CAudioSelectorJSON>(9, asj);
			// The user's audio status changes locally only when the reply reaches
			// onSelectAudioCommandRlt.
			sucFlag											= sendCommandToBox(command);
			
		}while( false );
		
		return sucFlag;
	}

	@Override
	public boolean closeAudio(long userID) {
		boolean sucFlag									= false;
		do
		{
			if( !isBindedToBox() || null == tvBoxRemoteCenter )
			{
				break;
			}
			
			// The user ID is boxed into the Long payload; the same form is used by mute, unmute
			// and kick-out.
			CRCCommandWrapper<Long> command				= new CRCCommandWrapper<Long>(11, new Long(userID));
			sucFlag										= sendCommandToBox( command );
			
		}while( false );
		return sucFlag;
	}

	@Override
	public boolean muteAudio(long userID) {
		boolean sucFlag									= false;
		do
		{
			if( !isBindedToBox() || null == tvBoxRemoteCenter )
			{
				break;
			}
			
			CRCCommandWrapper<Long> command				= new CRCCommandWrapper<Long>(12, new Long(userID));
			sucFlag										= sendCommandToBox(command);
			
		}while( false );
		return sucFlag;
	}

	@Override
	public boolean unMuteAudio(long userID) {
		boolean sucFlag									= false;
		do
		{
			if( !isBindedToBox() || null == tvBoxRemoteCenter )
			{
				break;
			}
			
			CRCCommandWrapper<Long> command				= new CRCCommandWrapper<Long>(13, new Long(userID));
			sucFlag										= sendCommandToBox(command);
			
		}while( false );
		return sucFlag;
	}

	@Override
	public boolean muteAllAudio() {
		boolean sucFlag									= false;
		do
		{
			if( !isBindedToBox() || null == tvBoxRemoteCenter )
			{
				break;
			}
			
			CRCCommandWrapper<String> command			= new CRCCommandWrapper<String>(14, "");
			sucFlag										= sendCommandToBox(command);
			if( sucFlag )
			{
				// On a successful send the room is marked muted locally through preSetConfMute,
				// before any room notification from the box.
				setConfMute(true);
			}
			
		}while( false );
		return sucFlag;
	}

	@Override
	public boolean unMuteAllAudio() {
		boolean sucFlag									= false;
		do
		{
			if( !isBindedToBox() || null == tvBoxRemoteCenter )
			{
				break;
			}
			
			CRCCommandWrapper<String> command			= new CRCCommandWrapper<String>(15, "");
			sucFlag										= sendCommandToBox(command);
			
			if( sucFlag )
			{
				setConfMute(false);
			}
			
		}while( false );
		return sucFlag;
	}

	@Override
	public boolean switchConfMode(long mode) {
		boolean sucFlag									= false;
		do
		{
			// The mode is validated before the connection checks, so an invalid mode fails even
			// while bound.
			if( !CConfRoomInfo.CConferenceMode.isValideConfMode(mode) )
			{
				break;
			}
			
			// Only the master may switch modes.
			if( !isBindedToBox() || !selfIsConfMaster() || null == tvBoxRemoteCenter )
			{
				break;
			}
			
			CRCCommandWrapper<Long> command			= new CRCCommandWrapper<Long>(30, new Long(mode));
			sucFlag									= sendCommandToBox(command);
			
			if( sucFlag )
			{
				// The requested mode is recorded through preSetConfMode right after sending.
				setConfMode(mode);
			}
			
		}while( false );
		return sucFlag;
	}

	@Override
	public boolean setLoudspeakerVolume(int volume) {
		boolean sucFlag								= false;
		do
		{
			if( !isBindedToBox() || null == tvBoxRemoteCenter )
			{
				break;
			}
			
			CRCCommandWrapper<Integer> command		= new CRCCommandWrapper<Integer>(16, new Integer(volume));
			sucFlag									= sendCommandToBox(command);
			
			if( sucFlag )
			{
				// The requested volume is kept locally; onLoudSpeakerVolumeNotify overwrites it
				// with the box's value when one arrives.
				setLoudSpeakerVolume(volume);
			}
			
		}while( false );
		return sucFlag;
	}

	@Override
	public boolean setRoleType(CRoleTypeSettingJSON roleSetting) {
		boolean sucFlag								= false;
		do
		{
			if( !isBindedToBox() || null == tvBoxRemoteCenter )
			{
				break;
			}
			
			CRCCommandWrapper<CRoleTypeSettingJSON> command	= new CRCCommandWrapper<CRoleTypeSettingJSON>(17, roleSetting);
			// Role changes reach the mirror only through later user sync notifications.
			sucFlag										= sendCommandToBox(command);
			
		}while( false );
		return sucFlag;
	}
	
	@Override
	public boolean kickoutConfUser(long userID) {
		boolean sucFlag									= false;
		do
		{
			if( !isBindedToBox() || null == tvBoxRemoteCenter )
			{
				break;
			}
			
			CRCCommandWrapper<Long> command				= new CRCCommandWrapper<Long>(18, new Long(userID));
			sucFlag										= sendCommandToBox(command);
			
		}while( false );
		return sucFlag;
	}
	
	@Override
	public boolean controlPTZ(String ptzControlString) {
		boolean sucFlag								= false;
		do
		{
			if( !isBindedToBox() || null == tvBoxRemoteCenter )
			{
				break;
			}
			
			CRCCommandWrapper<String> command		= new CRCCommandWrapper<String>(19, ptzControlString);
			// The control string is forwarded as given, with no check on its content.
			sucFlag								= sendCommandToBox(command);
			
		}while( false );
		return sucFlag;
	}
	
	@Override
	public boolean queryBoxConfigInfo() {
		boolean sucFlag								= false;
		do
		{
			if( !isBindedToBox() || null == tvBoxRemoteCenter )
			{
				break;
			}
			
			CRCCommandWrapper<String> command		= new CRCCommandWrapper<String>(20, "");
			// The reply is forwarded to the model listener by onQueryBoxConfigInfoCommandRlt
			// without being stored.
			sucFlag									= sendCommandToBox(command);
			
		}while( false );
		return sucFlag;
	}
	
	@Override
	public boolean switchResolution(int resolution) {
		boolean sucFlag								= false;
		do
		{
			if( !isBindedToBox() || null == tvBoxRemoteCenter )
			{
				break;
			}
			
			CRCCommandWrapper<Integer> command		= new CRCCommandWrapper<Integer>(22, new Integer(resolution));
			sucFlag									= sendCommandToBox(command);
			
		}while( false );
		return sucFlag;
	}
	
	@Override
	public boolean queryRecentUploadBoxLog() {
		boolean sucFlag								= false;
		do
		{
			if( !isBindedToBox() || null == tvBoxRemoteCenter )
			{
				break;
			}
			
			CRCCommandWrapper<String> command		= new CRCCommandWrapper<String>(28, "");
			sucFlag									= sendCommandToBox(command);
			
		}while( false );
		return sucFlag;
	}
	
	@Override
	public boolean uploadBoxLog() {
		boolean sucFlag								= false;
		do
		{
			if( !isBindedToBox() || null == tvBoxRemoteCenter )
			{
				break;
			}
			
			CRCCommandWrapper<String> command		= new CRCCommandWrapper<String>(23, "");
			sucFlag									= sendCommandToBox(command);
			
		}while( false );
		return sucFlag;
	}

	@Override
	public boolean playTestTone() {
		boolean sucFlag								= false;
		do
		{
			if( !isBindedToBox() || null == tvBoxRemoteCenter )
			{
				break;
			}
			
			CRCCommandWrapper<String> command		= new CRCCommandWrapper<String>(25, "");
			sucFlag									= sendCommandToBox(command);
			
		}while( false );
		return sucFlag;
			
	}
	
	@Override
	public boolean startPlayRecord() {
		boolean sucFlag								= false;
		do
		{
			if( !isBindedToBox() || null == tvBoxRemoteCenter )
			{
				break;
			}
			
			CRCCommandWrapper<String> command		= new CRCCommandWrapper<String>(26, "");
			sucFlag									= sendCommandToBox(command);
			
		}while( false );
		return sucFlag;
	}
	
	@Override
	public boolean stopPlayRecord() {
		boolean sucFlag								= false;
		do
		{
			if( !isBindedToBox() || null == tvBoxRemoteCenter )
			{
				break;
			}
			
			CRCCommandWrapper<String> command		= new CRCCommandWrapper<String>(27, "");
			sucFlag									= sendCommandToBox(command);
			
		}while( false );
		return sucFlag;
	}
	
	@Override
	public boolean syncLanguage(String language) {
		boolean sucFlag								= false;
		do
		{
			if( !isBindedToBox() || null == tvBoxRemoteCenter )
			{
				break;
			}
			
			CRCCommandWrapper<String> command		= new CRCCommandWrapper<String>(32, language);
			// The outcome comes back through onLanguageSyncRlt.
			sucFlag									= sendCommandToBox(command);
			
		}while( false );
		return sucFlag;
	}
	
	@Override
	public boolean transFromPreview(long switchOption) {
		boolean sucFlag								= false;
		do
		{
			if( !isBindedToBox() || null == tvBoxRemoteCenter )
			{
				break;
			}
			
			// switchOption is autoboxed into the Long payload; the reply is handled by
			// onTranformPreviewRlt.
			CRCCommandWrapper<Long> command			= new CRCCommandWrapper<Long>(34, switchOption);
			sucFlag									= sendCommandToBox(command);
			
		}while( false );
		return sucFlag;
	}

	@Override
	public boolean startConfSync() {
		boolean sucFlag								= false;
		do
		{
			if( !isBindedToBox() || null == tvBoxRemoteCenter )
			{
				break;
			}
			
			// The 1L payload and the local setConfSync(1L) below match; stopConfSync uses 0L for
			// both.
			CRCCommandWrapper<Long> command			= new CRCCommandWrapper<Long>(36, 1L);
			sucFlag									= sendCommandToBox(command);
			
			if( sucFlag )
			{
				setConfSync(1L);
			}
			
		}while( false );
		return sucFlag;
	}

	@Override
	public boolean stopConfSync() {
		boolean sucFlag								= false;
		do
		{
			if( !isBindedToBox() || null == tvBoxRemoteCenter )
			{
				break;
			}
			
			CRCCommandWrapper<Long> command			= new CRCCommandWrapper<Long>(37, 0L);
			sucFlag									= sendCommandToBox(command);
			
			if( sucFlag )
			{
				setConfSync(0L);
			}
			
		}while( false );
		return sucFlag;
	}
	@Override
	public boolean isConferenceRoomSync() {
		if( null != confRoomInfo )
		{
			return confRoomInfo.isConfSync();
		}
		return false;
	}

	@Override
	public boolean isConferenceRoomMonitor() {
		if( null != confRoomInfo )
		{
			return confRoomInfo.isConfMonitor();
		}
		return false;
	}
	
	@Override
	public boolean isAllowShareVideo() {
		if( null != confRoomInfo )
		{
			return confRoomInfo.isAllowShareVideo();
		}
		return false;
	}
	
	@Override
	public long getConfMonitor() {
		// Reads the stored room record; 0 when there is none.
		if( null != confRoomInfo )
		{
			return confRoomInfo.getConfMonitor();
		}
		return 0;
	}
	
	/**
	 * Sole writer of state; nothing here checks the transition, so callers keep the ladder order.
	 */
	protected void setState(long state) {
		this.state = state;
	}

	protected boolean isActive() {
		// Any state other than 0 counts as active, i.e. init has run and unInit has not.
		return 0L != state;
	}

	protected void setSelfUserID(long userID) {
		selfUserID = userID;
	}

	protected void setConfID(long confID) {
		this.confID = confID;
	}

	protected void setIdentity(int identity) {
		this.identity = identity;
	}

	
	protected void setAllowUserVideo(long allowUserVideo) {
		this.allowUserVideo = allowUserVideo;
	}

	protected void setLoudSpeakerVolume(int loudSpeakerVolume) {
		this.loudSpeakerVolume = loudSpeakerVolume;
	}
	
	protected void setLastLeaveConfReason(long lastLeaveConfReason) {
		this.lastLeaveConfReason = lastLeaveConfReason;
	}

	protected String getBoxAddress() {
		return boxAddress;
	}

	/**
	 * Stores a new String built from the address, or null.
	 */
	protected void setBoxAddress(String boxAddress) {
		if( null == boxAddress )
		{
			this.boxAddress = null;
		}
		else
		{
			this.boxAddress = new String(boxAddress);
		}
	}

	/**
	 * Bulk load used by the full user sync: records are added or overwritten in the map without
	 * the group manager, which onSyncConferenceUserInfos rebuilds afterwards through
	 * refreshUserGroups.
	 */
	protected void putUserInfos(ArrayList<CConfUserInfo> userInfos) {
		
		if( null != confUserInfos && null != userInfos )
		{
			for( CConfUserInfo userInfo : userInfos )
			{
				if( null != userInfo )
				{
					fillUserNameInitial(userInfo);
					confUserInfos.put(userInfo.getUserID(), userInfo);
					// Called once per user while state is already 6, so a count event can fire as
					// the map passes a threshold during the load.
					postUserCountEvent();
				}
			}
		}
	}
	
	/**
	 * 插入新的会议终端实例数据
	 * @param userInfos 指向新的会议终端实例数据
	 */
	protected void insertUserInfos(ArrayList<CConfUserInfo> userInfos) {
		
		if( null != confUserInfos && null != userInfos )
		{
			for( CConfUserInfo userInfo : userInfos )
			{
				if( null != userInfo )
				{
					fillUserNameInitial(userInfo);
					if( null != userGroupMgr )
					{
						// The manager sees the user before it is in confUserInfos, so its scans of
						// the map skip this user and refreshSubGroupEntry files it directly.
						userGroupMgr.insert(userInfo);
					}
					confUserInfos.put(userInfo.getUserID(), userInfo);
					postUserCountEvent();
				}
			}
			
			if( null != userGroupMgr )
			{
				// One index rebuild after the whole batch rather than per user.
				userGroupMgr.resetConfUserGroupIndex();	
			}
			
		}
	}
	
	/**
	 * 判断指定的用户是否是正在变成发言人，是返回true，否返回false
	 * @param userInfo	要判断的有效会议终端实例数据
	 */
	protected boolean isBecomingSpeaker(CConfUserInfo userInfo) {
		boolean sucFlag						= false;
		do
		{
			if( null == confUserInfos || null == userInfo )
			{
				break;
			}
			
			// Compares against the stored record, so it must run before putUserInfo replaces it; a
			// user not yet stored never counts as becoming speaker.
			CConfUserInfo orgUserInfo		= confUserInfos.get(userInfo.getUserID());
			if( null == orgUserInfo )
			{
				break;
			}
			if( !orgUserInfo.isRoleMainSpeaker() && userInfo.isRoleMainSpeaker() )
			{
				sucFlag						= true;
			}
			
		}while( false );
		return sucFlag;
	}

	/**
	 * 存储新的会议终端实例数据
	 * @param userInfo 指向新的会议终端实例数据
	 */
	protected void putUserInfo(CConfUserInfo userInfo) {
		
		do
		{
			if( null == confUserInfos )
			{
				break;
			}
			
			if( null == userInfo )
			{
				break;
			}
			
			fillUserNameInitial(userInfo);
			// HashMap.put returns the replaced record, so null means a new user: new users are
			// inserted into the groups and may raise a count event, while known users are diffed
			// against their old record.
			CConfUserInfo nUserInfo							=  confUserInfos.put(userInfo.getUserID(), userInfo);
			if( null == nUserInfo )
			{
				if( null != userGroupMgr )
				{
					userGroupMgr.insert(userInfo);
					userGroupMgr.resetConfUserGroupIndex();
				}
				postUserCountEvent();
			}
			else
			{
				//nUserInfo肯定不为空
				if( null != userGroupMgr )
				{
					userGroupMgr.update(nUserInfo, userInfo);
					userGroupMgr.resetConfUserGroupIndex();
				}
			}
			
			// The new record receives the previous one, or null for a new user, to set its change
			// marks.
			userInfo.updateChangeMark(nUserInfo);

		}while( false );
		
	}
	
	/**
	 * 更新会议终端的音频设置数据
	 * @param audioSelectorInfo 指向新的会议终端音频设置数据
	 */
	protected void updateAudioStatus(CAudioSelectorJSON audioSelectorInfo)
	{
		if( null != confUserInfos && null != audioSelectorInfo )
		{
			// Only users already in the map change; selector data failing isValidEx is ignored.
			if( audioSelectorInfo.isValidEx() )
			{
				CConfUserInfo confUserInfo				= confUserInfos.get(audioSelectorInfo.getUserID());
				if( null != confUserInfo )
				{
					confUserInfo.setAudioStatus(audioSelectorInfo.getAudioStatus());
				}
			}
		}
	}
	
	/**
	 * 更新指定的用户实例的音频状态数据，更新成功返回更新成功的用户实例，否则返回null
	 * @param confUserAudio 用户音频状态数据
	 * @return 返回更新成功的用户实例，否则返回null
	 */
	protected CConfUserInfo updateUserAudioStatus(CConfUserAudioStatus confUserAudio) {
		
		CConfUserInfo updateConfUserInfo 			= null;
		do
		{
			if( null == confUserInfos || null == confUserAudio )
			{
				break;
			}
			
			if( !confUserAudio.isValid() )
			{
				break;
			}
			
			//指向实例可能为空
			updateConfUserInfo						= confUserInfos.get(confUserAudio.getUserID());
			// An unknown user ID returns null here, and the caller still forwards that null.
			if( null == updateConfUserInfo )
			{
				break;
			}
			
			//将confUserAudio更新到该用户实例
			updateConfUserInfo.updateConfUserInfo(confUserAudio);
		}while( false );
		
		// The existing record is updated in place, so the group manager's references see the
		// change.
		return updateConfUserInfo;
	}
	
	/**
	 * 更新指定的媒体状态到会议
	 * @param confUserMedia 用户媒体状态数据
	 * @return 返回更新成功的用户实例，否则返回null
	 */
	protected CConfUserInfo updateUserMediaStatus(CConfUserMediaStatus confUserMedia) {
		
		CConfUserInfo updateConfUserInfo 			= null;
		do
		{
			if( null == confUserInfos || null == confUserMedia )
			{
				break;
			}

			if( !confUserMedia.isValid() )
			{
				break;
			}
			
			//指向实例可能为空
			updateConfUserInfo						= confUserInfos.get(confUserMedia.getUserID());
			// Same rule as the audio path: invalid data or an unknown user yields null.
			if( null == updateConfUserInfo )
			{
				break;
			}
			
			//将confUserMedia更新到该用户实例
			updateConfUserInfo.updateConfUserInfo(confUserMedia);
		}while( false );
		
		return updateConfUserInfo;
	}
	
	
	

	/**
	 * 移除指定的用户实例的存储
	 * @param userID 移除的用户实例数据的ID
	 */
	protected void removeUserInfo(long userID) {
		
		do
		{
			if( null == confUserInfos )
			{
				break;
			}
			
			// Non-positive IDs are ignored.
			if( userID <= 0 )
			{
				break;
			}
			
			CConfUserInfo cUserinfo			= confUserInfos.remove(new Long(userID));
			if( null != userGroupMgr )
			{
				// The removed record is null for an unknown ID; delete then does nothing, but the
				// index is still rebuilt.
				userGroupMgr.delete(cUserinfo);
				userGroupMgr.resetConfUserGroupIndex();
			}
		}while( false );
	}

	/**
	 * 清除所有用户实例数据
	 */
	protected void clearUserInfos() {
		
		if( null != confUserInfos )
		{
			// The map is emptied first, then the manager's roles, groups and index.
			confUserInfos.clear();			
		}
		
		if( null != userGroupMgr )
		{
			userGroupMgr.clear();
		}
	}

	/**
	 * 清除所有与会务、会议端相关的数据
	 */
	protected void resetConferenceState() {
		// Leaves state, box address, volume, preview and last leave reason untouched; only
		// conference identity, room info and users are cleared.
		setSelfUserID(0);
		setConfID(0);
		setIdentity(1);
		setAllowUserVideo(0);
		
		clearConfRoomInfo();
		
		clearUserInfos();
	}
	
	/**
	 * 尝试重连盒子
	 * @return true表示重连命令执行成功，false表示重连失败
	 */
	protected boolean reconnectToBox() {
		
		boolean sucFlag								= false;
		int result									= 0;
		do
		{
			// Runs only at exactly state 3: server connected but not yet bound.
			if( !isRCServerConnected() )
			{
				break;
			}
			
			if( isBindedToBox() )
			{
				break;
			}
			
			if( null == tvBoxRemoteCenter )
			{
				break;
			}
			
			// Connects to the address stored by bindToBox; success only means the request was
			// accepted, and onConnectedTVBox later raises state to 4.
			result									= tvBoxRemoteCenter.connectTVBox(getBoxAddress());
			if( 0 != result )
			{
				break;
			}
			
			sucFlag									= true;
		}while( false );
		
		return sucFlag;
	}
	
	protected void initConnectivityManager(Context appContext) {
		if( null != appContext )
		{
			connectivityManager						= (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
	}
	
	protected void releaseConnectivityManager() {
		connectivityManager											= null;
	}
	
	protected boolean isNetworkConnected() {
		boolean sucFlag								= false;
		if( null != connectivityManager )
		{
			// True only when an active network exists and reports connected; the status mappers
			// use this to choose between codes 2 and 1 for unknown results.
			NetworkInfo activeNetworkInfo			= connectivityManager.getActiveNetworkInfo();
			if(activeNetworkInfo != null && activeNetworkInfo.isConnected() )
			{
				sucFlag								= true;
			}
		}
		return sucFlag;
	}
	
	protected boolean setReconnecting(boolean reconnecting) {
		boolean sucFlag								= false;
		// Refused below state 2, returning false so onDisconnectTVBox can log the mismatch; state
		// itself is not changed here.
		if( isStarted() )
		{
			this.reconnecting							= reconnecting;
			sucFlag										= true;
		}
		return sucFlag;
	}
	
	protected boolean isReconnecting() {
		return reconnecting;
	}

	protected void setPTZInfo(CPTZInfo ptzInfo) {
		if( null != this.ptzInfo )
		{
			// Merges into the existing PTZ record instead of replacing it.
			this.ptzInfo.updatePTZInfo(ptzInfo);
		}
	}
	
	protected void setPTZEnable(boolean enable) {
		if( null != ptzInfo )
		{
			ptzInfo.setPTZEnable(enable);
		}
	}

	protected void setBoxPreviewInfo(CBoxPreviewInfo boxPreviewInfo) {
		this.boxPreviewInfo = boxPreviewInfo;
	}

	protected void updateConfRoomInfo(CConfRoomInfo confRoomInfo) {
		if( null != this.confRoomInfo )
		{
			// Merges into the single room record, so getConfRoomInfo and the room getters see the
			// update.
			this.confRoomInfo.updateConfRoomInfo(confRoomInfo);
		}
	}
	
	protected void clearConfRoomInfo() {
		if( null != this.confRoomInfo )
		{
			this.confRoomInfo.clear();
		}
	}
	
	protected void setConfMute(boolean mute) {
		if( null != confRoomInfo )
		{
			confRoomInfo.preSetConfMute(mute);
		}
	}
	
	protected void setConfMode(long confMode) {
		if( null != confRoomInfo )
		{
			confRoomInfo.preSetConfMode(confMode);
		}
	}
	
	protected void setConfSync(long confSync) {
		if( null != confRoomInfo )
		{
			confRoomInfo.preSetConfSync(confSync);
		}
	}
	
	/**
	 * Serialises any command object to JSON and hands it to the center; true only when a string is
	 * produced and the center returns 0. Callers check that tvBoxRemoteCenter is not null
	 * beforehand.
	 */
	protected <ObjectType> boolean sendCommandToBox(ObjectType command) {
		boolean sucFlag								= false;
		String jsonString							= null;
		
		do
		{
			jsonString								= CJSONIOStream.makeJSONStringGT(command);
			if( null == jsonString )
			{
				break;
			}
			
			int result								= tvBoxRemoteCenter.toTVBoxCommand(jsonString);
			if( 0 != result )
			{
				break;
			}
			
			sucFlag									= true;
		}while( false );
		
		// Success logs the full JSON; failure logs only the command's class name, or a plain
		// message for a null command.
		if( sucFlag )
		{
			CLogCatAdapter.i(TAG, "CSteadyRCCom.sendCommandToBox: Successed, " + jsonString );
		}
		else
		{
			if( command != null )
			{
				CLogCatAdapter.i(TAG, "CSteadyRCCom.sendCommandToBox: Failed, " + command.getClass().getName() );
			}
			else
			{
				CLogCatAdapter.i(TAG, "CSteadyRCCom.sendCommandToBox: Failed!" );
			}
		}
		
		return sucFlag;
	}

	protected CConfUserInfo getSelfUserInfo() {
		
		// Null below state 6, which also makes selfIsConfMaster and selfIsConfSpeaker false.
		if( isConferenceDataReady() && null != confUserInfos )
		{
			return confUserInfos.get(selfUserID);
		}
		
		return null;
	}
	
	protected boolean isSmallConfMode() {
		// Defaults to true when no room record exists.
		boolean sucFlag							= true;
		if( null != confRoomInfo )
		{
			sucFlag								= confRoomInfo.isSmallConfMode();
		}
		return sucFlag;
	}
	
	protected void refreshUserGroups() {
		if( isConferenceDataReady()	&& null != userGroupMgr )
		{
			// updateSpecial rebuilds roles and companion maps from the map, and
			// resetConfUserGroupIndex must follow to re-sort the initials.
			userGroupMgr.updateSpecial();
			userGroupMgr.resetConfUserGroupIndex();	
		}
	}

	protected void postUserCountEvent() {
		do
		{
			// Only in small conference mode and with full data (state 6).
			if( !isConferenceDataReady() || !isSmallConfMode() )
			{
				break;
			}
			
			if( null == confUserInfos || null == tvBoxRemoteListener )
			{
				break;
			}
			
			// Posts event 9 with the count, one second later on the main looper, when the count
			// lands exactly on a threshold: 15 or 50 for the master, 10 or 50 otherwise; e.g. a
			// non-master reaching 10 users gets one event, and 11 gets none.
			Integer userCount						= confUserInfos.size();
			if( selfIsConfMaster() )
			{
				if( 15 == userCount.intValue() || 50 == userCount.intValue() )
				{
					tvBoxRemoteListener.postBoxSMEventDelayed(new CBoxSMEvent(9L, userCount), 1000);
				}
			}
			else
			{
				if( 10 == userCount.intValue() || 50 == userCount.intValue() )
				{
					tvBoxRemoteListener.postBoxSMEventDelayed(new CBoxSMEvent(9L, userCount), 1000);
				}
			}
			
		}while( false );
	}

	protected void fillUserNameInitial(CConfUserInfo userInfo) {
		if( null != userInfo )
		{
			// Any initial already on the record is kept when the utility returns null.
			Character userNameInitial						= CChineseUtil.getChineseInitial(userInfo.getUserName());
			if( null != userNameInitial )
			{
				userInfo.setUserNameInitial(userNameInitial);
			}
		}
	}
	
	protected boolean isSpecialUserAudioOpen(long userID, long clientType) {
		boolean sucFlag								= false;
		do
		{
			if( null == userGroupMgr || null == confUserInfos )
			{
				break;
			}
			
			// Resolves the companion of userID with the given client type; 0 means none, and the
			// answer is then false.
			long specialUserID						= userGroupMgr.getSpecialUserID(userID, clientType);
			if( specialUserID > 0 )
			{
				CConfUserInfo audioUserInfo				= confUserInfos.get(specialUserID);
				if( null != audioUserInfo )
				{
					if( audioUserInfo.isAudioOpen() )
					{
						sucFlag							= true;
					}
				}
			}
			
		}while( false );
		
		return sucFlag;
	}
	
	/**
	 * Receives the remote center's connection callbacks and box commands, moves the state ladder,
	 * and routes each incoming JSON command by ID to the matching public handler below.
	 */
	protected class CTVBoxRemoteListener implements ITVBoxRemoteCenterLitener {

		/**
		 * Bound to the main looper, so delayed events from postBoxSMEventDelayed run on the main
		 * thread.
		 */
		protected Handler handler					= new Handler(Looper.getMainLooper());
		protected CRCCommandDefinition.CRCCmdIDToEvent cmdIdToEvent		= null;
		
		public CTVBoxRemoteListener(int capacity) {
			// Table from incoming command ID to handler method name; capacity is passed through as
			// given.
			cmdIdToEvent							= new CRCCommandDefinition.CRCCmdIDToEvent(capacity);
			if( null == cmdIdToEvent )
			{
				throw new NullPointerException("CSteadyRCCom.CTVBoxRemoteListener : m_clRCCmdIDToEvent is null.");
			}
			
			// 命令ID与同名的事件处理方法对应，由反射调用
			cmdIdToEvent.addCommandID(1, "onVersionDetectRlt");	
			// Each string must equal a handler name in this class; a handler renamed without its
			// string no longer matches its ID.
			cmdIdToEvent.addCommandID(3, "onEnterConferenceCommandRlt");
			
			
			cmdIdToEvent.addCommandID(6, "onQueryBoxPreviewInfoCommandRlt");
			cmdIdToEvent.addCommandID(8, "onAdjustBoxPreviewInfoCommandRlt");
			
			cmdIdToEvent.addCommandID(10, "onSelectAudioCommandRlt");
			
			cmdIdToEvent.addCommandID(1000, "onSyncConferenceUserInfos");
			cmdIdToEvent.addCommandID(1001, "onSyncConferenceUserInfo");
			
			cmdIdToEvent.addCommandID(1002, "onSyncConfUserQuit");
			
			cmdIdToEvent.addCommandID(21, "onQueryBoxConfigInfoCommandRlt");
			
			
			cmdIdToEvent.addCommandID(29, "onQueryRecentUploadBoxLogCommandRlt");
			cmdIdToEvent.addCommandID(24, "onUploadBoxLogCommandRlt");
			
			
			cmdIdToEvent.addCommandID(1003, "onQuitConferenceNotify");
			cmdIdToEvent.addCommandID(1004, "onLoudSpeakerVolumeNotify");
			
			
			cmdIdToEvent.addCommandID(1006, "onPTZInfoNotify");
			cmdIdToEvent.addCommandID(1005, "onConferenceRoomInfoNotify");			
			
			cmdIdToEvent.addCommandID(1007, "onBoxSMEventNotify");
			cmdIdToEvent.addCommandID(1008, "onBoxConfigInfoSyncNotify");
			
			cmdIdToEvent.addCommandID(1009, "onBoxPreviewInfoSyncNotify");
			
			cmdIdToEvent.addCommandID(1010, "onUserEnterConferenceNotify");
			cmdIdToEvent.addCommandID(1011, "onUserAudioStatusSyncNotify");
			cmdIdToEvent.addCommandID(1012, "onUserMediaStatusSyncNotify");
			
			cmdIdToEvent.addCommandID(33, "onLanguageSyncRlt");
			cmdIdToEvent.addCommandID(35, "onTranformPreviewRlt");
		}

		@Override
		public void onFindTVBox(int result, String message) {
			
			// Result 0 becomes find status 0, -10 becomes 1, -2 becomes 2, and any other code 2 or
			// 1 depending on isNetworkConnected.
			long findStatus							= toFindStatus(result);
			
			if( 0L == findStatus )
			{
				// A found box raises state to 3, and the status is forwarded before connecting.
				setState(3L);
				if( null != modelListener )
				{
					modelListener.onConnectStatusNotify(findStatus);
				}
				
				// Outside a center-driven reconnect the model connects itself through
				// reconnectToBox and unbinds if that request is refused.
				if( !isReconnecting() )
				{
					if( !reconnectToBox() )
					{
						unBindFromBox(0L);
					}
				}
			}
			else
			{
				if( null != modelListener )
				{
					modelListener.onConnectStatusNotify(findStatus);
				}
				
				// Any find failure is reported, then the model unbinds with reason 0 and returns
				// to state 2.
				unBindFromBox(0L);
			}
		}

		@Override
		public void onConnectedTVBox(int result) {
			
			// Result 0 maps to 4, -5 to 6, -6 to 7 and anything else to 5.
			long connectStatus						= toConnectStatus(result);
			if( 4L == connectStatus )
			{
				setState(4L);
				// A completed reconnect clears the flag and the conference mirror, discarding
				// conference data from before the drop.
				if( isReconnecting() )
				{
					setReconnecting(false);
					
					resetConferenceState();
				}
				if( null != modelListener )
				{
					modelListener.onConnectStatusNotify(connectStatus);
				}
			}
			else
			{
				if( null != modelListener )
				{
					if( 5L == connectStatus )
					{
						// During a reconnect the generic failure 5 is reported as 2 when a network
						// is up or 1 when not; e.g. result -3 while reconnecting offline is
						// reported as 1.
						connectStatus				= isReconnecting() ? ( isNetworkConnected() ? 2L : 1L ) : connectStatus;
					}
					
					modelListener.onConnectStatusNotify(connectStatus);					
				}
				
				// Every connect failure ends in an unbind, which also clears the reconnect flag.
				unBindFromBox(0L);
			}
		}

		@Override
		public void onDisconnectTVBox(int result, boolean reconnect) {
			
			// With reconnect set, the box address is kept and the model waits at state 2 for the
			// center, reporting status 3; otherwise the result code is mapped, reported and
			// followed by an unbind.
			if( reconnect )
			{				
				if( setReconnecting(reconnect) )
				{
					setState(2L);
					if( null != modelListener )
					{
						modelListener.onConnectStatusNotify(3L);
					}
				}
				else
				{
					CLogCatAdapter.e(TAG, "CTVBoxRemoteListener.onDisconnectTVBox: RCModel status error!");
				}
			}
			else
			{
				setState(2L);
				if( null != modelListener )
				{
					modelListener.onConnectStatusNotify(toDisconnectStatus(result));
				}
				
				unBindFromBox(0L);
			}
		}
		
		@Override
		public void onFromTVBoxCommand(String requestString) {
			// Passes this listener and the raw string to the table, which calls the handler
			// registered for the command's ID.
			cmdIdToEvent.invokeEventFucByJSONStr(this, requestString);
		}

		@Override
		public void onFromPanTiltCommand(String command) {
			//预留
		}
		
		public void onVersionDetectRlt(String requestString)
		{
			;
		}
		
		public void onEnterConferenceCommandRlt(String requestString)
		{
			// The anonymous TypeToken subclass keeps the full generic wrapper type for parsing; a
			// null wrapper is ignored.
			Type type = new TypeToken<CRCCommandRespWrapper<CUserLoginJSON>>() { }.getType();
			CRCCommandRespWrapper<CUserLoginJSON> commandWrapper	= (CRCCommandRespWrapper<CUserLoginJSON>) CJSONIOStream.analyzeJSONStringGT(requestString, type);
			if( null != commandWrapper )
			{
				// Only result 0 moves to state 5 and stores self user, conference ID, identity and
				// the allowUserVideo value; the listener hears every result.
				if( 0L == commandWrapper.getResult() )
				{
					setState(5L);
					setSelfUserID(commandWrapper.getCommandData().getUserID());
					setConfID(commandWrapper.getCommandData().getConfID());
					setIdentity(commandWrapper.getCommandData().getIdentity());
					setAllowUserVideo(commandWrapper.getCommandData().getAUV());	
				}
				
				if( null != modelListener )
				{
					modelListener.onEnterConferenceCommandRlt(commandWrapper.getResult(), commandWrapper.getCommandData());					
				}
			}
		}
		
		
		public void onQueryBoxPreviewInfoCommandRlt(String requestString)
		{
			Type type = new TypeToken<CRCCommandRespWrapper<CBoxPreviewInfo>>() { }.getType();
			CRCCommandRespWrapper<CBoxPreviewInfo> commandWrapper	= (CRCCommandRespWrapper<CBoxPreviewInfo>) CJSONIOStream.analyzeJSONStringGT(requestString, type);
			if( null != commandWrapper )
			{
				CBoxPreviewInfo boxPreviewInfo 		= commandWrapper.getCommandData();
				// Stored only for result 0 with data; the listener gets the data whatever the
				// result.
				if( null != boxPreviewInfo && 0L == commandWrapper.getResult() )
				{
					setBoxPreviewInfo(boxPreviewInfo);
				}
				if( null != modelListener )
				{
					modelListener.onQueryBoxPreviewInfoCommandRlt(commandWrapper.getResult(), boxPreviewInfo);
				}
			}
		}
		
		public void onAdjustBoxPreviewInfoCommandRlt(String requestString)
		{
			Type type = new TypeToken<CRCCommandRespWrapper<CBoxPreviewInfo>>() { }.getType();
			CRCCommandRespWrapper<CBoxPreviewInfo> commandWrapper	= (CRCCommandRespWrapper<CBoxPreviewInfo>) CJSONIOStream.analyzeJSONStringGT(requestString, type);
			if( null != commandWrapper )
			{
				CBoxPreviewInfo boxPreviewInfo 		= commandWrapper.getCommandData();
				// Unlike the query reply, any non-null data is stored whatever the result code.
				if( null != boxPreviewInfo )
				{
					setBoxPreviewInfo(boxPreviewInfo);
				}
				if( null != modelListener )
				{
					modelListener.onAdjustBoxPreviewInfoCommandRlt(commandWrapper.getResult(), boxPreviewInfo);
				}
			}
		}
		
		public void onSelectAudioCommandRlt(String requestString)
		{
			Type type = new TypeToken<CRCCommandRespWrapper<CAudioSelectorJSON>>() { }.getType();
			CRCCommandRespWrapper<CAudioSelectorJSON> commandWrapper	= (CRCCommandRespWrapper<CAudioSelectorJSON>) CJSONIOStream.analyzeJSONStringGT(requestString, type);
			if( null != commandWrapper )
			{
				// The local audio status is applied first, so the listener reads updated data.
				updateAudioStatus(commandWrapper.getCommandData());
				if( null != modelListener )
				{
					modelListener.onSelectAudioCommandRlt(commandWrapper.getResult(), commandWrapper.getCommandData());
				}
			}
		}
		
		public void onSyncConferenceUserInfos(String commandNotify) {
			
			Type type = new TypeToken<CRCCommandWrapper<ArrayList<CConfUserInfo>>>() { }.getType();
			CRCCommandWrapper<ArrayList<CConfUserInfo>> commandWrapper	= (CRCCommandWrapper<ArrayList<CConfUserInfo>>) CJSONIOStream.analyzeJSONStringGT(commandNotify, type);
			if( null != commandWrapper )
			{
				// State 6 is set before loading, because the getters, refreshUserGroups and
				// postUserCountEvent all require data-ready state.
				setState(6L);
				putUserInfos(commandWrapper.getCommandData());
				
				// Roles, companions and the initial index are rebuilt from the loaded map before
				// the listener is told the data is ready.
				refreshUserGroups();
				
				if( null != modelListener )
				{
					modelListener.onConferenceDataReadyNotify();
				}
			}
		}
		
		public void onSyncConferenceUserInfo(String commandNotify)
		{
			Type type = new TypeToken<CRCCommandWrapper<CConfUserInfo>>() { }.getType();
			CRCCommandWrapper<CConfUserInfo> commandWrapper	= (CRCCommandWrapper<CConfUserInfo>) CJSONIOStream.analyzeJSONStringGT(commandNotify, type);
			if( null != commandWrapper )
			{
				CConfUserInfo confUserInfo 			= commandWrapper.getCommandData();
				if( null != confUserInfo )
				{
					// Must be checked before putUserInfo, which replaces the stored record it
					// compares against.
					boolean becomeSpeaker			= isBecomingSpeaker(confUserInfo);
						
					putUserInfo(confUserInfo);
					if( null != modelListener )
					{
						modelListener.onConfUserInfoUpdateNotify(confUserInfo);
						if( becomeSpeaker )
						{
							modelListener.onChangeToSpeakerNotify(confUserInfo);
						}
					}
				}
				else
				{
					CLogCatAdapter.w(TAG, "CSteadyRCCom.onSyncConferenceUserInfo: ConfUserInfo is null!");
				}
			}
		}
		
		public void onSyncConfUserQuit(String commandNotify)
		{		
			Type type = new TypeToken<CRCCommandWrapper<Long>>() { }.getType();
			CRCCommandWrapper<Long> commandWrapper	= (CRCCommandWrapper<Long>) CJSONIOStream.analyzeJSONStringGT(commandNotify, type);
			if( null != commandWrapper )
			{
				// The listener is told before the record is removed, so it can still look the user
				// up.
				if( null != modelListener )
				{
					modelListener.onConfUserQuitNotify(commandWrapper.getCommandData());
				}
				removeUserInfo(commandWrapper.getCommandData().longValue());
			}
		}
		
		public void onQueryBoxConfigInfoCommandRlt(String commandNotify)
		{
			Type type = new TypeToken<CRCCommandRespWrapper<CBoxConfigInfo>>() { }.getType();
			CRCCommandRespWrapper<CBoxConfigInfo> commandWrapper	= (CRCCommandRespWrapper<CBoxConfigInfo>) CJSONIOStream.analyzeJSONStringGT(commandNotify, type);
			if( null != commandWrapper )
			{
				if( null != modelListener )
				{
					modelListener.onQueryBoxConfigInfoCommandRlt(commandWrapper.getResult(), commandWrapper.getCommandData());
				}
			}
		}
		
		public void onQueryRecentUploadBoxLogCommandRlt(String commandNotify)
		{
			Type type = new TypeToken<CRCCommandRespWrapper<String>>() { }.getType();
			CRCCommandRespWrapper<String> commandWrapper	= (CRCCommandRespWrapper<String>) CJSONIOStream.analyzeJSONStringGT(commandNotify, type);
			if( null != commandWrapper )
			{
				if( null != modelListener )
				{
					modelListener.onQueryRecentUploadBoxLogCommandRlt(commandWrapper.getResult());
				}
			}
		}
		
		public void onUploadBoxLogCommandRlt(String commandNotify)
		{
			Type type = new TypeToken<CRCCommandRespWrapper<String>>() { }.getType();
			CRCCommandRespWrapper<String> commandWrapper	= (CRCCommandRespWrapper<String>) CJSONIOStream.analyzeJSONStringGT(commandNotify, type);
			if( null != commandWrapper )
			{
				if( null != modelListener )
				{
					modelListener.onUploadBoxLogCommandRlt(commandWrapper.getResult());
				}
			}
		}
		
		public void onQuitConferenceNotify(String commandNotify) {
			Type type = new TypeToken<CRCCommandWrapper<CUserLoginJSON>>() { }.getType();
			CRCCommandWrapper<CUserLoginJSON> commandWrapper	= (CRCCommandWrapper<CUserLoginJSON>) CJSONIOStream.analyzeJSONStringGT(commandNotify, type);
			if( null == commandWrapper )
			{
				return;
			}
			
			// The leave reason is kept only when a conference was entered, and it survives the
			// reset below.
			if( null != commandWrapper.getCommandData() && isConferenceEntered() )
			{
				setLastLeaveConfReason(commandWrapper.getCommandData().getLeaveConfReason());
			}
			
			if( null != modelListener )
			{
				modelListener.onQuitConferenceNotify(commandWrapper.getCommandData());
			}
			
			// Back to bound (state 4) with the conference mirror cleared.
			setState(4L);
			resetConferenceState();
		}
		
		public void onLoudSpeakerVolumeNotify(String commandNotify)
		{
			Type type = new TypeToken<CRCCommandWrapper<Integer>>() { }.getType();
			CRCCommandWrapper<Integer> commandWrapper	= (CRCCommandWrapper<Integer>) CJSONIOStream.analyzeJSONStringGT(commandNotify, type);
			if( null == commandWrapper )
			{
				return;
			}
			
			setLoudSpeakerVolume(commandWrapper.getCommandData());
			
			if( null != modelListener )
			{
				modelListener.onLoudSpeakerVolumeNotify(commandWrapper.getCommandData());
			}
		}
		
		
		public void onPTZInfoNotify(String commandNotify) {
			
			Type type = new TypeToken<CRCCommandWrapper<CPTZInfo>>() { }.getType();
			CRCCommandWrapper<CPTZInfo> commandWrapper	= (CRCCommandWrapper<CPTZInfo>) CJSONIOStream.analyzeJSONStringGT(commandNotify, type);
			if( null != commandWrapper )
			{
				CPTZInfo ptzInfo						= commandWrapper.getCommandData();
				if( null != ptzInfo )
				{
					// Merged into the stored PTZ record; the listener receives the parsed object,
					// not the merged one.
					setPTZInfo(ptzInfo);
					
					if( null != modelListener )
					{
						modelListener.onPTZInfoNotify(ptzInfo);
					}
				}
			}
		}
		
		public void onConferenceRoomInfoNotify(String commandNotify) {
			
			Type type = new TypeToken<CRCCommandWrapper<CConfRoomInfo>>() { }.getType();
			CRCCommandWrapper<CConfRoomInfo> commandWrapper	= (CRCCommandWrapper<CConfRoomInfo>) CJSONIOStream.analyzeJSONStringGT(commandNotify, type);
			if( null != commandWrapper )
			{
				CConfRoomInfo confRoomInfo				= commandWrapper.getCommandData();
				
				if( null != confRoomInfo )
				{
					updateConfRoomInfo(confRoomInfo);
					if( null != modelListener )
					{
						// The listener gets the merged stored record through getConfRoomInfo,
						// which is null below state 6.
						modelListener.onConferenceRoomInfoNotify(getConfRoomInfo());
					}
				}

			}
		}
		
		public void onBoxSMEventNotify(String commandNotify) {
			
			Type type = new TypeToken<CRCCommandWrapper<CBoxSMEvent>>() { }.getType();
			CRCCommandWrapper<CBoxSMEvent> commandWrapper	= (CRCCommandWrapper<CBoxSMEvent>) CJSONIOStream.analyzeJSONStringGT(commandNotify, type);
			if( null != commandWrapper )
			{
				CBoxSMEvent sMEvent						= commandWrapper.getCommandData();
				
				if( null != sMEvent )
				{
					// Event 1 turns PTZ on and event 2 turns it off; every event, these included,
					// is forwarded.
					if( 1L == sMEvent.getSMEvent() )
					{
						setPTZEnable(true);
					}
					else if( 2L == sMEvent.getSMEvent() )
					{
						setPTZEnable(false);
					}
					if( null != modelListener )
					{
						modelListener.onBoxSMEventNotify(sMEvent);
					}
				}

			}
		}
		
		public void onBoxConfigInfoSyncNotify(String commandNotify)
		{
			Type type = new TypeToken<CRCCommandWrapper<CBoxConfigInfo>>() { }.getType();
			CRCCommandWrapper<CBoxConfigInfo> commandWrapper	= (CRCCommandWrapper<CBoxConfigInfo>) CJSONIOStream.analyzeJSONStringGT(commandNotify, type);
			if( null != commandWrapper && null != commandWrapper.getCommandData() )
			{
				if( null != modelListener )
				{
					modelListener.onBoxConfigInfoSyncNotify(commandWrapper.getCommandData());
				}
			}
		}
		
		public void onBoxPreviewInfoSyncNotify(String commandNotify)
		{
			Type type = new TypeToken<CRCCommandWrapper<CBoxPreviewInfo>>() { }.getType();
			CRCCommandWrapper<CBoxPreviewInfo> commandWrapper	= (CRCCommandWrapper<CBoxPreviewInfo>) CJSONIOStream.analyzeJSONStringGT(commandNotify, type);
			if( null != commandWrapper )
			{
				CBoxPreviewInfo boxPreviewInfo 				= commandWrapper.getCommandData();
				if( null != boxPreviewInfo )
				{
					// Replaces the stored preview outright.
					setBoxPreviewInfo(boxPreviewInfo);
					if( null != modelListener )
					{
						modelListener.onBoxPreviewInfoSyncNotify(boxPreviewInfo);
					}
				}
			}
		}
		
		public void onUserEnterConferenceNotify(String commandNotify)
		{
			Type type = new TypeToken<CRCCommandWrapper<ArrayList<CConfUserInfo>>>() { }.getType();
			CRCCommandWrapper<ArrayList<CConfUserInfo>> commandWrapper	= (CRCCommandWrapper<ArrayList<CConfUserInfo>>) CJSONIOStream.analyzeJSONStringGT(commandNotify, type);
			if( null != commandWrapper )
			{
				// New users join both the map and the groups before the listener sees the list.
				insertUserInfos(commandWrapper.getCommandData());
				
				if( null != modelListener )
				{
					modelListener.onUserEnterConferenceNotify(commandWrapper.getCommandData());
				}
			}
		}
		
		public void onUserAudioStatusSyncNotify(String commandNotify) {
			
			Type type = new TypeToken<CRCCommandWrapper<CConfUserAudioStatus>>() { }.getType();
			CRCCommandWrapper<CConfUserAudioStatus> commandWrapper	= (CRCCommandWrapper<CConfUserAudioStatus>) CJSONIOStream.analyzeJSONStringGT(commandNotify, type);
			if( null != commandWrapper )
			{
				CConfUserInfo confUserInfo 			= updateUserAudioStatus(commandWrapper.getCommandData());
				if( null != modelListener )
				{
					// confUserInfo is null when the data is invalid or the user unknown, and the
					// listener still receives that null.
					modelListener.onConfUserInfoUpdateNotify(confUserInfo);
				}
			}
		}
		
		public void onUserMediaStatusSyncNotify(String commandNotify) {
			
			Type type = new TypeToken<CRCCommandWrapper<CConfUserMediaStatus>>() { }.getType();
			CRCCommandWrapper<CConfUserMediaStatus> commandWrapper	= (CRCCommandWrapper<CConfUserMediaStatus>) CJSONIOStream.analyzeJSONStringGT(commandNotify, type);
			if( null != commandWrapper )
			{
				CConfUserInfo confUserInfo 			= updateUserMediaStatus(commandWrapper.getCommandData());
				if( null != modelListener )
				{
					// Same null rule as the audio sync above.
					modelListener.onConfUserInfoUpdateNotify(confUserInfo);
				}
			}
		}
		
		public void onLanguageSyncRlt(String commandNotify)
		{
			Type type = new TypeToken<CRCCommandRespWrapper<String>>() { }.getType();
			CRCCommandRespWrapper<String> commandWrapper	= (CRCCommandRespWrapper<String>) CJSONIOStream.analyzeJSONStringGT(commandNotify, type);
			if( null != commandWrapper )
			{
				if( null != modelListener )
				{
					modelListener.onLanguageSyncRlt(commandWrapper.getResult());
				}
			}
		}
		
		public void onTranformPreviewRlt(String commandNotify)
		{
			Type type = new TypeToken<CRCCommandRespWrapper<Long>>() { }.getType();
			CRCCommandRespWrapper<Long> commandWrapper	= (CRCCommandRespWrapper<Long>) CJSONIOStream.analyzeJSONStringGT(commandNotify, type);
			if( null != commandWrapper )
			{
				if( null != modelListener )
				{
					modelListener.onTransformPreviewRlt(commandWrapper.getResult(), commandWrapper.getCommandData());
				}
			}
		}
		
		public void postBoxSMEventDelayed(final CBoxSMEvent boxSMEvent, long delay) {
			if( null != boxSMEvent && null != handler )
			{
				// The delay is in milliseconds; modelListener is read when the runnable runs, so a
				// listener cleared in between gets nothing.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						
						if( null != modelListener )
						{
							modelListener.onBoxSMEventNotify(boxSMEvent);
						}
					}
				}, delay);
			}
		}
		
		protected long toFindStatus(int result) {
			long findStatus;
			switch( result )
			{
			case -10:
				findStatus							= 1L;
				break;
			case -2:
				findStatus							= 2L;
				break;
			case 0:
				findStatus							= 0L;
				break;
			default:
				findStatus							= isNetworkConnected() ? 2L : 1L;
				break;
			}
			return findStatus;
		}
		
		/**
		 * -2 and -4 map to 2, -5 to 6, -6 to 7, -10 and -11 to 1, 0 to 3, and others to 2 or 1 by
		 * network state; -5 and -6 give the same 6 and 7 as toConnectStatus.
		 */
		protected long toDisconnectStatus(int result) {
			long disconnectStatus;
			switch( result )
			{
			case -2:
				disconnectStatus					= 2L;
				break;
			case -4:
				disconnectStatus					= 2L;
				break;
			case -5:
				disconnectStatus					= 6L;
				break;
			case -6:
				disconnectStatus					= 7L;
				break;
			case -10:
				disconnectStatus					= 1L;
				break;
			case -11:
				disconnectStatus					= 1L;
				break;
			case 0:
				disconnectStatus					= 3L;
				break;
			default:
				disconnectStatus					= isNetworkConnected() ? 2L : 1L;
				break;
			}
			return disconnectStatus;
		}
		
		protected long toConnectStatus(int result) {
			long connectStatus;
			switch( result )
			{
			case -6:
				connectStatus						= 7L;
				break;
			case -5:
				connectStatus						= 6L;
				break;
			case 0:
				connectStatus						= 4L;
				break;
			default:
				connectStatus						= 5L;
				break;
			}
			return connectStatus;
		}
	}
	
	/**
	 * Groups the shared user records: self, master and speaker each own a companion map of client
	 * ID to client type, built from isMultiClient, while every other user is filed in
	 * confUserGroupMap by name initial and index. Role holders and companions are kept out of the
	 * initial groups, and confUserGroupIndex is a sorted snapshot that must be rebuilt after
	 * changes.
	 */
	protected class CConfUserGroupMgr {
		
		protected CConfUserInfo selfInfo										= null;
		protected CConfUserInfo masterInfo										= null;
		protected CConfUserInfo speakerInfo										= null;
		//KEY为客户端，VALUE映射， KEY为具体客户端， VALUE为具体客户端的类型
		protected HashMap<Long, HashMap<Long, Long>> multiClientGroupMap		= new HashMap<>();		
		
		//Key为名字首字母，SparseArray的index为用户index, 值为用户ID
		protected HashMap<Character, SparseArray<Long>> confUserGroupMap		= new HashMap<>();	
		/**
		 * Null until resetConfUserGroupIndex runs and whenever no initial group exists.
		 */
		protected Character[] confUserGroupIndex								= null;
		
		public HashMap<Long, HashMap<Long, Long>> getMultiClientGroupMap() {
			return multiClientGroupMap;
		}

		public HashMap<Character, SparseArray<Long>> getConfUserGroupMap() {
			return confUserGroupMap;
		}

		public Character[] getConfUserGroupIndex() {
			return confUserGroupIndex;
		}

		public SparseArray<Long> getConferenceUserSubGroup(Character index) {
			
			if( null != confUserGroupMap && null != index )
			{
				// Lower-cases the letter before lookup, e.g. 'M' reads the 'm' group.
				return confUserGroupMap.get(Character.toLowerCase(index));
			}
			return null;
		}
		
		public long getSpecialUserID(long refUserID, long userClientType) {
			if( refUserID > 0 && null != multiClientGroupMap )
			{
				// Scans refUserID's companion map and returns the first client whose type equals
				// userClientType; with several of one type the pick follows HashMap order. Returns
				// 0 when nothing matches.
				HashMap<Long, Long> userGroupSet	= multiClientGroupMap.get(refUserID);
				if( null != userGroupSet )
				{
					Iterator<Entry<Long, Long>>	itrEnd	= userGroupSet.entrySet().iterator();
					if( null != itrEnd )
					{
						while ( itrEnd.hasNext() ) 
						{
							Entry<Long, Long> entry = itrEnd.next();
							if( null != entry )
							{
								// The stored Long is unboxed for the comparison.
								if( userClientType == entry.getValue() )
								{
									return entry.getKey();
								}
							}
						}
					}
				}
			}
			return 0;
		}
		
		/**
		 * 获得指定客户端的所有子客户端信息
		 * @param group 指定客户端ID，一般是用户定义的索引ID
		 * @return 如果有失败则返回null，否则返回指定群组的HashMap<Long, Long>的实例。 HashMap<Long, Long>模式下, KEY为具体客户端的ID(群组成员ID), VALUE为具体客户端的类型(群组成员的类型).
		 */
		public HashMap<Long, Long> getSpecialMultiGroup(long group) {
			// Returns the live inner map; group IDs at or below 0 give null.
			if( group > 0 && null != multiClientGroupMap )
			{
				HashMap<Long, Long> userGroupSet	= multiClientGroupMap.get(group);
				if( null != userGroupSet )
				{
					return userGroupSet;
				}
			}
			return null;
		}
		
		public final CConfUserInfo getSelfInfo() {
			return selfInfo;
		}

		public final CConfUserInfo getMasterInfo() {
			return masterInfo;
		}

		public final CConfUserInfo getSpeakerInfo() {
			return speakerInfo;
		}
		
		public boolean isExistSelfMultiGroup()
		{
			// Self's map entry is created when self is assigned, so this can be true even with no
			// companions.
			return (null != getSpecialMultiGroup(getSelfUserID()));
		}
		
		public boolean isExistMasterMultiGroup() {
			boolean sucFlag							= false;
			do
			{
				// False when there is no master, the master is self, or the master is one of
				// self's companions; otherwise true when the master has a companion map.
				if( null == masterInfo )
				{
					break;
				}
				
				if( selfInfo == masterInfo )
				{
					break;
				}
				
				if( null != selfInfo && selfInfo.isMultiClient(masterInfo) )
				{
					break;
				}
				
				sucFlag								= (null != getSpecialMultiGroup(masterInfo.getUserID()));
				
			}while( false );
			
			return sucFlag;
		}
		
		public boolean isExistSpeakerMultiGroup() {
			boolean sucFlag							= false;
			do
			{
				if( null == speakerInfo )
				{
					break;
				}
				
				// Besides self, the master and their companions also exclude the speaker here.
				if( selfInfo == speakerInfo || masterInfo == speakerInfo )
				{
					break;
				}
				
				if( (null != selfInfo && selfInfo.isMultiClient(speakerInfo)) || (null != masterInfo && masterInfo.isMultiClient(speakerInfo)) )
				{
					break;
				}
				
				sucFlag								= (null != getSpecialMultiGroup(speakerInfo.getUserID()));
				
			}while( false );
			
			return sucFlag;
		}

		/**
		 * Roles are assigned first, so refreshSubGroupEntry judges against the updated self,
		 * master and speaker whether the user is a companion or goes into an initial group.
		 */
		public void insert(CConfUserInfo userInfo) {
			assignRolesReplacing(userInfo);
			refreshSubGroupEntry(userInfo);
		}
		
		/**
		 * Mirrors insert: roles are released first, then the user leaves a companion map or its
		 * initial group.
		 */
		public void delete(CConfUserInfo userInfo) {
			clearRoles(userInfo);
			removeGroupEntry(userInfo);
		}
		
		public void update(CConfUserInfo oldUserInfo, CConfUserInfo userInfo) { 
			do
			{
				if( null == oldUserInfo || null == userInfo )
				{
					break;
				}
				
				//更改角色数据
				if( userInfo.isMasterChange(oldUserInfo) || userInfo.isSpeakerChange(oldUserInfo) )
				{	
					// A master or speaker change swaps roles through replaceRoles, which also
					// regroups companions.
					replaceRoles(oldUserInfo, userInfo);
				}
				//常规数据
				else
				{	
					 // For plain users only an index change moves the entry; role holders and self
					 // are not in the initial groups.
					 if( userInfo.getUserID() != getSelfUserID() && 
						 !userInfo.isRoleMainSpeaker() && 
						 !userInfo.isRoleMaster() )
					{
						if( oldUserInfo.getIndex() != userInfo.getIndex() )
						{
							replaceSubGroupEntry(oldUserInfo, userInfo);
						}
						 
					}
				}
			}while( false );
		}
		
		public void updateSpecial() {	//注：需要下次补调方法resetConfUserGroupIndex
			//更新selfInfo，masterInfo，speakerInfo三个成员数据
			
			if( null == confUserInfos )
			{
				return;
			}
			
			// Role pointers and companion maps restart empty; confUserGroupMap is not cleared, its
			// entries are overwritten or removed by the passes below.
			clearGroupInfos();
			
			//先确定selfInfo，masterInfo，speakerInfo三个成员数据
			Iterator<Entry<Long, CConfUserInfo>>	itrEnd	= confUserInfos.entrySet().iterator();
			if( null != itrEnd )
			{
				while ( itrEnd.hasNext() ) 
				{
					Entry<Long, CConfUserInfo> entry	= itrEnd.next();
					if( null != entry )
					{
						CConfUserInfo userInfo			= entry.getValue();
						// The first pass settles all three roles and pulls holders out of the
						// initial groups, so the second pass matches every companion against the
						// final holders regardless of map order.
						if( assignRoles(userInfo) )
						{
							removeSubGroupEntry(userInfo);
						}

					}
				}
			}
			//确定用户群体数据
			itrEnd	= confUserInfos.entrySet().iterator();
			if( null != itrEnd )
			{
				while ( itrEnd.hasNext() ) 
				{
					Entry<Long, CConfUserInfo> entry	= itrEnd.next();
					if( null != entry )
					{
						// A role holder passed here matches itself in addMultiClient and is
						// removed again from the initial groups.
						refreshSubGroupEntry(entry.getValue());
					}
				}
			}
		}
		
		/**
		 * 会议中的用户实例全部重新安装后，需要调用此函数
		 */
		public void resetConfUserGroupIndex() {
			
			if( null != confUserGroupMap )
			{
				// Rebuilds a sorted snapshot; e.g. keys {'z', 'a', 'm'} give ['a', 'm', 'z'], and
				// an empty map leaves null.
				confUserGroupIndex				= null;
				Set<Character> keySet			= confUserGroupMap.keySet();
				
				if( null != keySet && keySet.size() > 0 )
				{
					confUserGroupIndex			= new Character[keySet.size()];
					if( null != confUserGroupIndex )
					{
						confUserGroupMap.keySet().toArray(confUserGroupIndex);
						
						if( null != confUserGroupIndex && confUserGroupIndex.length > 0 )
						{
							Arrays.sort(confUserGroupIndex);
						}else {
							confUserGroupIndex		= null;
						}
						
					}
				}
			}
		}
		
		public void clear() {
			
			// Drops roles, companion maps, initial groups and the index together.
			clearGroupInfos();
			
			if( null != confUserGroupMap )
			{
				confUserGroupMap.clear();
			}
			confUserGroupIndex						= null;
		}
		
		protected void clearGroupInfos() {
			selfInfo								= null;
			masterInfo								= null;
			speakerInfo								= null;
			
			if( null != multiClientGroupMap )
			{
				multiClientGroupMap.clear();
			}
		}
		
		/**
		 * Bulk variant used by updateSpecial: one user may take several roles, a new master or
		 * speaker releases the previous holder's companions into initial groups, and each holder
		 * gets a companion map even with none. True when any role was taken.
		 */
		protected boolean assignRoles(CConfUserInfo userInfo) {
			boolean sucFlag							= false;
			do
			{
				if( null == userInfo )
				{
					break;
				}
				
				if( userInfo.getUserID() == getSelfUserID() )
				{
					selfInfo						= userInfo;
					
					//确保selfInfo的userInfo.getUserID()对应Key值的HashMap存在（当僅僅是自身時亦然）
					if( null != multiClientGroupMap && !multiClientGroupMap.containsKey(userInfo.getUserID()) )
					{
						multiClientGroupMap.put(userInfo.getUserID(), new HashMap<Long, Long>());
					}
					
					sucFlag							= true;
				}
				
				if( userInfo.isRoleMaster() )
				{
					if( null != masterInfo )
					{
						clearMultiGroup(masterInfo.getUserID());
					}
					masterInfo						= userInfo;
					
					//确保masterInfo的userInfo.getUserID()对应Key值的HashMap存在（當僅僅是自身時亦然）
					if( null != multiClientGroupMap && !multiClientGroupMap.containsKey(userInfo.getUserID()) )
					{
						multiClientGroupMap.put(userInfo.getUserID(), new HashMap<Long, Long>());
					}
					
					sucFlag							= true;
				}
				
				if( userInfo.isRoleMainSpeaker() )
				{
					if( null != speakerInfo )
					{
						clearMultiGroup(speakerInfo.getUserID());
					}
					speakerInfo						= userInfo;
					
					//确保speakerInfo的userInfo.getUserID()对应Key值的HashMap存在（當僅僅是自身時亦然）
					if( null != multiClientGroupMap && !multiClientGroupMap.containsKey(userInfo.getUserID()) )
					{
						multiClientGroupMap.put(userInfo.getUserID(), new HashMap<Long, Long>());
					}
					
					sucFlag							= true;
				}
				
			}while( false );
			
			return sucFlag;
		}
		
		/**
		 * Incremental variant: it also files a replaced master or speaker back under its initial,
		 * and when the new holder has no companion map yet, it rescans all users so existing
		 * companions attach to it.
		 */
		protected boolean assignRolesReplacing(CConfUserInfo userInfo) {
			boolean sucFlag							= false;
			do
			{
				if( null == userInfo )
				{
					break;
				}
				
				if( userInfo.getUserID() == getSelfUserID() )
				{
					selfInfo						= userInfo;
					
					//确保selfInfo的userInfo.getUserID()对应Key值的HashMap存在（当僅僅是自身時亦然）
					if( null != multiClientGroupMap && !multiClientGroupMap.containsKey(userInfo.getUserID()) )
					{
						multiClientGroupMap.put(userInfo.getUserID(), new HashMap<Long, Long>());
						
						rebuildSubGroups(selfInfo);
					}
					
					sucFlag							= true;
				}
				
				if( userInfo.isRoleMaster() )
				{
					if( null != masterInfo )
					{
						clearMultiGroup(masterInfo.getUserID());
						// The previous holder becomes a plain user and is filed under its initial,
						// looked up by ID in confUserInfos.
						addGroupEntryById(masterInfo.getUserID());
					}
					masterInfo						= userInfo;
					
					//确保masterInfo的userInfo.getUserID()对应Key值的HashMap存在（當僅僅是自身時亦然）
					if( null != multiClientGroupMap && !multiClientGroupMap.containsKey(userInfo.getUserID()) )
					{
						multiClientGroupMap.put(userInfo.getUserID(), new HashMap<Long, Long>());
						
						rebuildSubGroups(masterInfo);
					}
					
					sucFlag							= true;
				}
				
				if( userInfo.isRoleMainSpeaker() )
				{
					if( null != speakerInfo )
					{
						clearMultiGroup(speakerInfo.getUserID());
						addGroupEntryById(speakerInfo.getUserID());
					}
					speakerInfo						= userInfo;
					
					//确保speakerInfo的userInfo.getUserID()对应Key值的HashMap存在（當僅僅是自身時亦然）
					if( null != multiClientGroupMap && !multiClientGroupMap.containsKey(userInfo.getUserID()) )
					{
						multiClientGroupMap.put(userInfo.getUserID(), new HashMap<Long, Long>());
						
						rebuildSubGroups(speakerInfo);
					}
					
					sucFlag							= true;
				}
				
			}while( false );
			
			return sucFlag;
		}
		
		/**
		 * The argument only gates the call; the scan re-files every stored user.
		 */
		protected void rebuildSubGroups(CConfUserInfo userInfo) {
			if( null != userInfo && null != confUserInfos )
			{
				Iterator<Entry<Long, CConfUserInfo>>	itrEnd	= confUserInfos.entrySet().iterator();
				if( null != itrEnd )
				{
					while ( itrEnd.hasNext() ) 
					{
						Entry<Long, CConfUserInfo> entry	= itrEnd.next();
						if( null != entry )
						{
							refreshSubGroupEntry(entry.getValue());
						}
					}
				}
			}
		}
		
		/**
		 * Self is matched by the self ID; master and speaker are released only when the cached
		 * holder has the same ID, and their companions return to initial groups. True when any
		 * role was released.
		 */
		protected boolean clearRoles(CConfUserInfo userInfo) {
			boolean sucFlag							= false;
			do
			{
				if( null == userInfo )
				{
					break;
				}
				
				if( userInfo.getUserID() == getSelfUserID() )
				{
					selfInfo						= null;
					
					clearMultiGroup(userInfo.getUserID());
					
					sucFlag							= true;
				}
				
				if( userInfo.isRoleMaster() )
				{
					if( null != masterInfo && masterInfo.getUserID() == userInfo.getUserID() )
					{
						masterInfo					= null;
						clearMultiGroup(userInfo.getUserID());
						
						sucFlag						= true;
					}
				}
				
				if( userInfo.isRoleMainSpeaker() )
				{
					if( null != speakerInfo && speakerInfo.getUserID() == userInfo.getUserID() )
					{
						speakerInfo					= null;
						clearMultiGroup(userInfo.getUserID());
						
						sucFlag						= true;
					}
				}
				
			}while( false );
			
			return sucFlag;
		}
		
		protected void clearMultiGroup(long group) {
			//将指定客户端下的子客户端重新加入用户群组，并删除该客户端的映射
			if( group > 0 && null != multiClientGroupMap )
			{
				HashMap<Long, Long> userGroupSet	= multiClientGroupMap.get(group);
				if( null != userGroupSet )
				{
					Iterator<Long>	itrEnd			= userGroupSet.keySet().iterator();
					if( null != itrEnd )
					{
						while ( itrEnd.hasNext() ) 
						{
							// A companion is re-filed only when confUserInfos still holds it and
							// state is 6, since the lookup goes through getConferenceUserInfo.
							addGroupEntryById(itrEnd.next());
						}
					}
					multiClientGroupMap.remove(group);
				}
			}
		}
		
		protected boolean addMultiClient(CConfUserInfo master, CConfUserInfo client) {
			//multiClientGroupMap内部的各HashMap<Long, Long>内部，KEY为乙端客户的ID，VALUE为UserInfo的UserClientType
			if( null != multiClientGroupMap && null != master && null != client )
			{
				//同一实例视为已加入
				if( master == client )
				{
					return true;
				}
				
				// Creates the companion map on demand and records the client's type under its ID;
				// false when client is not a companion of master.
				if( client.isMultiClient(master) )
				{
					if( !multiClientGroupMap.containsKey(master.getUserID()) )
					{
						multiClientGroupMap.put(master.getUserID(), new HashMap<Long, Long>());						
					}
					
					HashMap<Long, Long> clientMap	= multiClientGroupMap.get(master.getUserID());
					if( null != clientMap )
					{
						clientMap.put(client.getUserID(), client.getUserClientType());
						return true;
					}
				}
			}
			
			return false;
		}
		
		protected boolean removeMultiClient(CConfUserInfo master, CConfUserInfo client) {
			
			if( null != multiClientGroupMap && null != master && null != client )
			{
				// True whenever client is a companion and master has a map, even if the ID was not
				// in it.
				if( client.isMultiClient(master) )
				{
					HashMap<Long, Long> clientMap	= multiClientGroupMap.get(master.getUserID());
					if( null != clientMap )
					{
						clientMap.remove(client.getUserID());
						return true;						
					}
				}
			}
			
			return false;
		}
		
		protected void addGroupEntryById(long userID) {
			if( userID > 0 )
			{
				addSubGroupEntry(getConferenceUserInfo(userID));
			}
		}
		
		/**
		 * Within an initial, entries are keyed by index, so a second user with the same index
		 * under the same initial overwrites the first.
		 */
		protected void addSubGroupEntry(CConfUserInfo conferenceUserInfo) {
			
			if( null != conferenceUserInfo && null != confUserGroupMap )
			{
				//首次为Key创建Value
				if( !confUserGroupMap.containsKey(conferenceUserInfo.getUserNameInitial()) )
				{
					confUserGroupMap.put(conferenceUserInfo.getUserNameInitial(), new SparseArray<Long>());
				}
				
				SparseArray<Long> orderedSparse = confUserGroupMap.get(conferenceUserInfo.getUserNameInitial());
				if( null != orderedSparse )
				{
					orderedSparse.put(conferenceUserInfo.getIndex(), conferenceUserInfo.getUserID());
				}
			}
		}
		
		protected void removeSubGroupEntry(CConfUserInfo conferenceUserInfo) {
			if( null != conferenceUserInfo && null != confUserGroupMap )
			{
				if( null == conferenceUserInfo )
				{
					return;
				}
				
				SparseArray<Long> orderedSparse		= confUserGroupMap.get(conferenceUserInfo.getUserNameInitial());
				if( null != orderedSparse )
				{
					// Removes by the record's index and drops the initial once its array is empty,
					// so a rebuilt index lists no empty group.
					orderedSparse.remove(conferenceUserInfo.getIndex());
					if( orderedSparse.size() <= 0 )
					{
						confUserGroupMap.remove(conferenceUserInfo.getUserNameInitial());
					}
				}
			}
		}
		
		protected void replaceSubGroupEntry(CConfUserInfo oldUserInfo, CConfUserInfo userInfo) {
			// Removes under the old initial and index before adding under the new ones.
			removeSubGroupEntry(oldUserInfo);
			addSubGroupEntry(userInfo);
		}
		
		protected void refreshSubGroupEntry(CConfUserInfo orgUserInfo) {
			if( null == orgUserInfo )
			{
				return;
			}
			
			// Checks self, then master, then speaker and stops at the first that accepts; a
			// companion is pulled out of the initial groups, any other user is filed in.
			if( addMultiClient(selfInfo, orgUserInfo) || 
				addMultiClient(masterInfo, orgUserInfo) || 
				addMultiClient(speakerInfo, orgUserInfo) )
			{
				removeSubGroupEntry(orgUserInfo);	
			}
			else
			{
				addSubGroupEntry(orgUserInfo);
			}
		}
		
		protected void removeGroupEntry(CConfUserInfo orgUserInfo) {
			if( null == orgUserInfo )
			{
				return;
			}
			
			// A companion is removed only from its holder's map; otherwise the user leaves its
			// initial group.
			if( removeMultiClient(selfInfo, orgUserInfo) || 
				removeMultiClient(masterInfo, orgUserInfo) || 
				removeMultiClient(speakerInfo, orgUserInfo) )
			{
				return;
			}
			
			removeSubGroupEntry(orgUserInfo);	
			
		}
		
		protected void replaceRoles(CConfUserInfo oldUserInfo, CConfUserInfo userInfo) {
			if( null != oldUserInfo && null != userInfo )
			{
				// A false result means the old record held no role, so its initial entry is
				// removed instead; likewise a new record that takes no role is filed through
				// insert.
				if( !clearRoles(oldUserInfo) )
				{
					removeSubGroupEntry(oldUserInfo);
				}
				
				if( !assignRolesReplacing(userInfo) )
				{
					insert(userInfo);
				}
			}
		}
		
	}
	
}
