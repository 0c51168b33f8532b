/*
 * Carries one user's media-share bits keyed by user ID, built from a raw mask, from two flags, or
 * from a CConfUserInfo. CConfUserInfo.updateConfUserInfo consumes it, replacing its own mask with
 * this one when the IDs match.
 */
package com.FenteFen.QSShareDefinition.ShareRemoteController;

import com.google.gson.annotations.SerializedName;

public class CConfUserMediaStatus
{
	@SerializedName("UserID")
	private long m_lUserID = 0;
	
	@SerializedName("MediaShareStatus")		//用此变量判断用户是否同显，该变量为0时，表示没有同显
	private long	m_lMediaShareStatus = CConfUserInfo.MediaShareStatus.CLOSE_SHARE_ALL;
	
	public CConfUserMediaStatus(long lUserID, long lMediaShareStatus)
	{
		this.setUserID(lUserID);
		this.setMediaShareStatus(lMediaShareStatus);
	}
	
	/**
	 * Starts from CLOSE_SHARE_ALL, so the mask holds exactly the requested bits: (id, true, true)
	 * gives 0x03.
	 */
	public CConfUserMediaStatus(long lUserID, boolean isVideoShare, boolean isDesktopShare)
	{
		this.setUserID(lUserID);
		this.updateVideoShareStatus(isVideoShare);
		this.updateDesktopShareStatus(isDesktopShare);
	}
	
	/**
	 * Passing null throws NullPointerException at the first getter call.
	 */
	public CConfUserMediaStatus(CConfUserInfo cConfUserInfo)
	{
		this.setUserID(cConfUserInfo.getUserID());
		this.setMediaShareStatus(cConfUserInfo.getMediaShareStatus());
	}
	
	public long getUserID()
	{
		return m_lUserID;
	}
	
	public void setUserID(long lUserID)
	{
		this.m_lUserID = lUserID;
	}
	
	public long getMediaShareStatus()
	{
		return m_lMediaShareStatus;
	}
	
	public void setMediaShareStatus(long lMediaShareStatus)
	{
		this.m_lMediaShareStatus = lMediaShareStatus;
	}
	
	public void updateVideoShareStatus(boolean isShare)
	{
		if(isShare)
		{
			this.m_lMediaShareStatus |= CConfUserInfo.MediaShareStatus.VIDEO_SHARE;
		}
		else
		{
			this.m_lMediaShareStatus &= ~CConfUserInfo.MediaShareStatus.VIDEO_SHARE;
		}
	}
	
	public void updateDesktopShareStatus(boolean isShare)
	{
		if(isShare)
		{
			this.m_lMediaShareStatus |= CConfUserInfo.MediaShareStatus.DESKTOP_SHARE;
		}
		else
		{
			this.m_lMediaShareStatus &= ~CConfUserInfo.MediaShareStatus.DESKTOP_SHARE;
		}
	}

	/**
	 * Only positive IDs count; 0, the default, fails.
	 */
	public boolean isValid()
	{
		return (m_lUserID > 0);
	}
}
