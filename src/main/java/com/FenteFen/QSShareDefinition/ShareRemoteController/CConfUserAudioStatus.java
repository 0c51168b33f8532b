package com.FenteFen.QSShareDefinition.ShareRemoteController;

import com.google.gson.annotations.SerializedName;

/**
 * 参会人音频状态的同步通知，状态值见CConfUserInfo.AudioStatus
 */
public class CConfUserAudioStatus
{
	@SerializedName("UserID")
	private long m_lUserID = 0;
	
	@SerializedName("AudioStatus")
	private long m_lAudioStatus = CConfUserInfo.AudioStatus.none;
	
	public CConfUserAudioStatus(long lUserID, long lAudioStatus)
	{
		this.m_lUserID = lUserID;
		this.m_lAudioStatus = lAudioStatus;
	}
	
	public long getUserID()
	{
		return m_lUserID;
	}
	
	public long getAudioStatus()
	{
		return m_lAudioStatus;
	}
	
	/**
	 * 用户ID为正且音频状态在有效范围内
	 */
	public boolean isValid()
	{
		return (m_lUserID > 0) && CConfUserInfo.AudioStatus.isValid(m_lAudioStatus);
	}
}
