/*
 * Keeps a conference room's state (mute, overrun and received-config flags, a mode, a sync status,
 * a monitor status and a video-sharing permission) in Gson-mapped fields, alongside two bit masks,
 * changeMark and preMark. The setters for mute, mode, sync and monitor compare the new value with
 * the stored one and then set or clear that field's bit in changeMark, which the isXxxChanged
 * methods read back. The preSet methods store a value early and raise a preMark bit. While that
 * bit is up, the next plain setter inverts its comparison and then lowers the bit. The setters
 * drop out-of-range numeric values, and clear() returns everything, both masks included, to the
 * field defaults.
 */
package com.FenteFen.QSShareDefinition.ShareRemoteController;

import com.google.gson.annotations.SerializedName;

public class CConfRoomInfo
{
	/**
	 * Mode codes. setConfMode and preSetConfMode accept only the closed range 0 to 1 checked by
	 * isValideConfMode, so any other value leaves the stored mode untouched.
	 */
	public static class CConferenceMode
	{
		public final static long CONFMD_SMALL = 0;
		public final static long CONFMD_LARGE = 0x01;
		
		public final static boolean isSmallConfMode(long confMode)
		{
			return CConfRoomInfo.CConferenceMode.CONFMD_SMALL == confMode;
		}
		
		public final static boolean isLargeConfMode(long confMode)
		{
			return CConfRoomInfo.CConferenceMode.CONFMD_LARGE == confMode;
		}
		
		public final static boolean isValideConfMode(long confMode)
		{
			return  (CONFMD_SMALL <= confMode) && (confMode <= CONFMD_LARGE);
		}
	}
	
	/**
	 * Sync codes 0 and 1. isConfSync is true only for PREVIEW_SYNC, and isValideConfSync bounds
	 * what setConfSync and preSetConfSync will store.
	 */
	public static class CConferenceSyncStatus
	{
		public final static long NON_SYNC = 0;
		public final static long PREVIEW_SYNC = 0x01;	
		public final static boolean isConfSync(long scStatus)
		{
			return CConferenceSyncStatus.PREVIEW_SYNC == scStatus;
		}
		
		public final static boolean isValideConfSync(long scStauts)
		{
			return (NON_SYNC <= scStauts) && (scStauts <= PREVIEW_SYNC);
		}
	}
	
	public static class CConferenceMonitorStatus
	{
		public final static long NON_MONITOR = 0;
		public final static long AUTO_MONITOR = 0x01;
		public final static long MANUL_MONITOR = 0x02;
		/**
		 * Anything other than NON_MONITOR counts as monitoring, so an out-of-range value such as 5
		 * would also return true. setConfMonitor only stores values in the range 0 to 2 that
		 * isValidMonitor allows.
		 */
		public final static boolean isMonitor(long mStatus)
		{
			return !isNonMonitor(mStatus);
		}
		
		public final static boolean isAutoMonitor(long mStatus)
		{
			return CConferenceMonitorStatus.AUTO_MONITOR == mStatus;
		}
		
		public final static boolean isManulMonitor(long mStatus)
		{
			return CConferenceMonitorStatus.MANUL_MONITOR == mStatus;
		}
		
		public final static boolean isNonMonitor(long mStatus)
		{
			return CConferenceMonitorStatus.NON_MONITOR == mStatus;
		}
		
		public final static boolean isValidMonitor(long mStatus)
		{
			return (CConferenceMonitorStatus.NON_MONITOR <= mStatus) && (mStatus <= CConferenceMonitorStatus.MANUL_MONITOR);
		}
	}
		
	/**
	 * One bit per tracked field inside changeMark. Each test masks out only its own bit, so
	 * several can be true at once: a mark of 0x06 reports both mode and sync as changed. CGM_ALL,
	 * with all 64 bits set, makes every test true.
	 */
	public static class CChangeMark
	{
		public final static long CGM_ALL = 0xFFFFFFFFFFFFFFFFL;
		public final static long CGM_CONF_MUTE = 0x01;
		public final static long CGM_CONF_MODE = 0x02;
		public final static long CGM_CONF_SYNC = 0x04;
		public final static long CGM_CONF_MONITOR = 0x08;
		
		public final static boolean isConfMuteChanged(long changeMark)
		{
			return CGM_CONF_MUTE == (changeMark&CGM_CONF_MUTE);
		}
		
		public final static boolean isConfModeChanged(long changeMark)
		{
			return CGM_CONF_MODE == (changeMark&CGM_CONF_MODE);
		}
		
		public final static boolean isConfSyncChanged(long changeMark)
		{
			return CGM_CONF_SYNC == (changeMark&CGM_CONF_SYNC);
		}
		
		public final static boolean isConfMonitorChanged(long changeMark)
		{
			return CGM_CONF_MONITOR == (changeMark&CGM_CONF_MONITOR);
		}
	}
	
	/**
	 * Bits inside preMark that record which fields were last written by a preSet path. They share
	 * values with CChangeMark (mute 0x01, mode 0x02, sync 0x04), and there is no monitor bit, so
	 * monitor has no pre-set path.
	 */
	public static class CPreMark
	{
		public final static long CGM_ALL = 0xFFFFFFFFFFFFFFFFL;
		public final static long CGM_CONF_MUTE = 0x01;
		public final static long CGM_CONF_MODE = 0x02;
		public final static long CGM_CONF_SYNC = 0x04;	
		
		public final static boolean isPreConfMute(long preMark)
		{
			return CGM_CONF_MUTE == (preMark&CGM_CONF_MUTE);
		}
		
		public final static boolean isPreConfMode(long preMark)
		{
			return CGM_CONF_MODE == (preMark&CGM_CONF_MODE);
		}
		
		public final static boolean isPreConfSync(long preMark)
		{
			return CGM_CONF_SYNC == (preMark&CGM_CONF_SYNC);
		}
	}
		
	@SerializedName("ConfMute")
	protected boolean confMute = false;
	
	@SerializedName("ConfOverrun")
	protected boolean confOverruned = false;
	
	@SerializedName("RecvConfig")
	protected boolean recvConfig = false;	
		
	@SerializedName("ConfMode")
	protected long confMode = 0;
	
	@SerializedName("ConfSync")
	protected long confSync = 0;
	
	@SerializedName("ConfMonitor")
	protected long confMonitor = CConferenceMonitorStatus.NON_MONITOR;
	
	@SerializedName("AllowShareVideo")
	protected boolean allowShareVideo = true;
		
	/**
	 * Bit set of CChangeMark flags, one per tracked field. Each tracking setter rewrites only its
	 * own bit, so the bits of other fields keep their last value until they are written again,
	 * setChangeMark overwrites the mask or clear() zeroes it.
	 */
	protected long changeMark = 0;
	
	/**
	 * CPreMark bits for fields whose current value came from a preSet call or from
	 * preUpdateConfRoomInfo. Each plain setter of mute, mode or sync lowers its own bit after
	 * using it.
	 */
	protected long preMark = 0;
	
	public CConfRoomInfo()
	{
		
	}
	
	/**
	 * Starts from the defaults with both masks at zero, so the mute bit in changeMark ends up set
	 * only when confMute is true. The mode passed equals the default 0, so its change bit stays
	 * clear.
	 */
	public CConfRoomInfo(boolean confMute)
	{
		setConfMute(confMute);
		setConfMode(CConferenceMode.CONFMD_SMALL);
	}
	
	/**
	 * An invalid confMode, such as 7, is ignored, and the room stays in small mode with no mode
	 * change bit.
	 */
	public CConfRoomInfo(boolean confMute, long confMode)
	{
		setConfMute(confMute);
		setConfMode(confMode);	
	}
	
	public CConfRoomInfo(boolean confMute, boolean confOverrun, long confMode)
	{
		setConfMute(confMute);
		setConfOverruned(confOverrun);
		setConfMode(confMode);
	}
	
	/**
	 * Each setter compares against the field defaults, so changeMark ends up listing every tracked
	 * field whose argument differs from its default. For example, confMute true with confMonitor
	 * AUTO_MONITOR gives 0x09 when mode and sync stay 0.
	 */
	public CConfRoomInfo(boolean confMute, boolean confOverrun, long confMode, long confSync, long confMonitor, boolean allowShareVideo)
	{
		setConfMute(confMute);
		setConfOverruned(confOverrun);
		setConfMode(confMode);
		setConfSync(confSync);
		setConfMonitor(confMonitor);
		setAllowShareVideo(allowShareVideo);
	}
	
	public CConfRoomInfo(boolean confMute, boolean confOverruned, boolean recvConfig, long confMode)
	{
		setConfMute(confMute);
		setConfOverruned(confOverruned);
		setRecvConfig(recvConfig);
		setConfMode(confMode);	
	}
	
	/**
	 * Applies a second group of state in one call and returns this, so it can be chained after a
	 * constructor. syncBox chooses between PREVIEW_SYNC and NON_SYNC, snapStatus goes straight to
	 * setConfMonitor and is dropped if it falls outside 0 to 2, and switchSingleScreen becomes
	 * allowShareVideo.
	 */
	public CConfRoomInfo addSGState(boolean syncBox, long snapStatus, boolean switchSingleScreen)
	{
		if(syncBox)
		{
			setConfSync(CConferenceSyncStatus.PREVIEW_SYNC);
		}
		else
		{
			setConfSync(CConferenceSyncStatus.NON_SYNC);
		}
		setConfMonitor(snapStatus);
		
		setAllowShareVideo(switchSingleScreen);
		return this;
	}
	
	public final boolean isConfMute()
	{
		return this.confMute;
	}
	
	public final boolean isSmallConfMode()
	{
		return CConferenceMode.isSmallConfMode(this.confMode);
	}
	
	public final boolean isLargeConfMode(long confMode)
	{
		return CConferenceMode.isLargeConfMode(this.confMode);
	}
	
	public final boolean isConfSync()
	{
		return CConferenceSyncStatus.isConfSync(confSync);
	}
	
	public final boolean isConfMonitor()
	{
		return CConferenceMonitorStatus.isMonitor(confMonitor);
	}
	
	public final boolean isAllowShareVideo()
	{
		return allowShareVideo;
	}
	
	public final boolean isConfMuteChanged()
	{
		return CChangeMark.isConfMuteChanged(this.changeMark);
	}
	
	public final boolean isConfModeChanged()
	{
		return CChangeMark.isConfModeChanged(this.changeMark);
	}

	public final boolean isConfSyncChanged()
	{
		return CChangeMark.isConfSyncChanged(this.changeMark);
	}
	
	public final boolean isConfMonitorChanged()
	{
		return CChangeMark.isConfMonitorChanged(this.changeMark);
	}
	
	public final boolean isConfOverruned()
	{
		return this.confOverruned;
	}
	
	public final boolean isRecvConfig()
	{
		return this.recvConfig;
	}
	
	/**
	 * With no pending pre-set, the mute bit is raised when the value actually changes. After
	 * preSetConfMute the test is inverted, so confirming the pre-set value keeps the bit raised
	 * and sending a different value clears it. Example: with mute false, preSetConfMute(true) sets
	 * the bit; a following setConfMute(true) keeps it, while setConfMute(false) clears it. Either
	 * way the pre bit is dropped at the end, so the inversion applies to one call only.
	 */
	public void setConfMute(boolean confMute)
	{	
		if(true == CPreMark.isPreConfMute(this.preMark))
		{
			if(this.confMute == confMute)
			{
				changeMark |= CChangeMark.CGM_CONF_MUTE;
			}
			else
			{
				changeMark &= ~CChangeMark.CGM_CONF_MUTE;
			}
		}
		else
		{
			if(this.confMute != confMute)
			{
				changeMark |= CChangeMark.CGM_CONF_MUTE;
			}
			else
			{
				changeMark &= ~CChangeMark.CGM_CONF_MUTE;
			}
		}
		this.confMute = confMute;
		preMark &= ~CPreMark.CGM_CONF_MUTE;
	}
	
	/**
	 * Compares and stores like the plain setter but ignores any existing pre bit, then raises the
	 * mute pre bit so that the next setConfMute runs in inverted mode.
	 */
	public void preSetConfMute(boolean confMute)
	{
		if(this.confMute != confMute)
		{
			changeMark |= CChangeMark.CGM_CONF_MUTE;
		}
		else
		{
			changeMark &= ~CChangeMark.CGM_CONF_MUTE;
		}
		this.confMute = confMute;
		preMark |= CPreMark.CGM_CONF_MUTE;
	}
	
	/**
	 * Same scheme as setConfMute, applied to the mode bits. Values rejected by isValideConfMode
	 * skip every step, including lowering the pre bit, so a pending pre-set survives an invalid
	 * call.
	 */
	public void setConfMode(long confMode)
	{
		if(CConferenceMode.isValideConfMode(confMode))
		{
			if(true == CPreMark.isPreConfMode(this.preMark))
			{
				if(this.confMode == confMode)
				{
					changeMark |= CChangeMark.CGM_CONF_MODE;
				}
				else
				{
					changeMark &= ~CChangeMark.CGM_CONF_MODE;
				}
			}
			else
			{
				if(this.confMode != confMode)
				{
					changeMark |= CChangeMark.CGM_CONF_MODE;
				}
				else
				{
					changeMark &= ~CChangeMark.CGM_CONF_MODE;
				}
			}
			this.confMode = confMode;
			preMark &= ~CPreMark.CGM_CONF_MODE;
		}
	}
	
	/**
	 * Only a valid mode is stored and raises the mode pre bit.
	 */
	public void preSetConfMode(long confMode)
	{
		if(CConferenceMode.isValideConfMode(confMode))
		{
			if(this.confMode != confMode)
			{
				changeMark |= CChangeMark.CGM_CONF_MODE;
			}
			else
			{
				changeMark &= ~CChangeMark.CGM_CONF_MODE;
			}
			this.confMode = confMode;
			preMark |= CChangeMark.CGM_CONF_MODE;
		}
	}
	
	/**
	 * Same scheme for sync. An invalid value leaves the stored value, the change bit and the pre
	 * bit as they were.
	 */
	public void setConfSync(long confSync)
	{
		if(CConferenceSyncStatus.isValideConfSync(confSync))
		{
			if(true == CPreMark.isPreConfSync(this.preMark))
			{
				if(this.confSync == confSync)
				{
					changeMark |= CChangeMark.CGM_CONF_SYNC;
				}
				else
				{
					changeMark &= ~CChangeMark.CGM_CONF_SYNC;
				}
			}
			else
			{
				if(this.confSync != confSync)
				{
					changeMark |= CChangeMark.CGM_CONF_SYNC;
				}
				else
				{
					changeMark &= ~CChangeMark.CGM_CONF_SYNC;
				}
			}
			this.confSync = confSync;
			preMark &= ~CPreMark.CGM_CONF_SYNC;
		}
	}
	
	public void preSetConfSync(long confSync)
	{
		if(CConferenceSyncStatus.isValideConfSync(confSync))
		{
			if(this.confSync != confSync)
			{
				changeMark |= CChangeMark.CGM_CONF_SYNC;
			}
			else
			{
				changeMark &= ~CChangeMark.CGM_CONF_SYNC;
			}
			this.confSync = confSync;
			preMark |= CChangeMark.CGM_CONF_SYNC;
		}
	}
	
	/**
	 * Monitor has no pre-set variant, so the bit simply records whether the last valid call
	 * changed the value. For example, calling with AUTO_MONITOR twice in a row clears the bit on
	 * the second call.
	 */
	public void setConfMonitor(long confMonitor)
	{
		if(CConferenceMonitorStatus.isValidMonitor(confMonitor))
		{
			if(this.confMonitor != confMonitor)
			{
				changeMark |= CChangeMark.CGM_CONF_MONITOR;
			}
			else
			{
				changeMark &= ~CChangeMark.CGM_CONF_MONITOR;
			}
			this.confMonitor = confMonitor;
		}
	}
	
	/**
	 * The overrun, received-config and video-share setters store their value without touching
	 * changeMark.
	 */
	public void setConfOverruned(boolean confOverruned)
	{
		this.confOverruned = confOverruned;
	}

	public void setRecvConfig(boolean recvConfig)
	{
		this.recvConfig = recvConfig;
	}
	
	public long getConfMode()
	{
		return this.confMode;
	}
	
	public long getConfMonitor()
	{
		return this.confMonitor;
	}
	
	public void setAllowShareVideo(boolean allowShareVideo)
	{
		this.allowShareVideo = allowShareVideo;
	}
	
	/**
	 * Overwrites the mask wholesale. Passing CChangeMark.CGM_ALL makes every isXxxChanged method
	 * return true.
	 */
	public void setChangeMark(long changeMark)
	{
		this.changeMark = changeMark;
	}
	
	public void setPreMark(long preMark)
	{
		this.preMark = preMark;
	}
	
	/**
	 * Copies every field of the other room through the setters, so changeMark afterwards reflects
	 * which tracked fields differed, honouring any pre bits already set here. A null argument does
	 * nothing, and the other object's own masks are not copied.
	 */
	public void updateConfRoomInfo(CConfRoomInfo confRoomInfo)
	{
		if(null != confRoomInfo)
		{
			setConfMute(confRoomInfo.confMute);
			setConfOverruned(confRoomInfo.confOverruned);
			setRecvConfig(confRoomInfo.recvConfig);
			setConfMode(confRoomInfo.confMode);
			setConfSync(confRoomInfo.confSync);
			setConfMonitor(confRoomInfo.confMonitor);
			setAllowShareVideo(confRoomInfo.allowShareVideo);
		}
	}
	
	/**
	 * Performs the same copy as updateConfRoomInfo, using the plain setters rather than the preSet
	 * ones, and only then raises every preMark bit. As a result, the next plain setter for mute,
	 * mode or sync on this room runs in inverted mode.
	 */
	public void preUpdateConfRoomInfo(CConfRoomInfo confRoomInfo)
	{
		if(null != confRoomInfo)
		{
			this.setConfMute(confRoomInfo.confMute);
			this.setConfOverruned(confRoomInfo.confOverruned);
			this.setRecvConfig(confRoomInfo.recvConfig);
			this.setConfMode(confRoomInfo.confMode);
			this.setConfSync(confRoomInfo.confSync);
			this.setConfMonitor(confRoomInfo.confMonitor);
			this.setAllowShareVideo(confRoomInfo.allowShareVideo);
			this.setPreMark(CPreMark.CGM_ALL);
		}
	}
	
	/**
	 * Restores the same values as the field initializers and zeroes both masks, so later setters
	 * compare against the defaults with no pending pre-set.
	 */
	public void clear()
	{
		this.confMute = false;
		this.confOverruned = false;
		this.recvConfig = false;
		this.confMode = CConferenceMode.CONFMD_SMALL;
		this.confSync = CConferenceSyncStatus.NON_SYNC;
		this.confMonitor = CConferenceMonitorStatus.NON_MONITOR;
		this.allowShareVideo = true;
		this.changeMark = 0;
		this.preMark = 0;
	}
}
