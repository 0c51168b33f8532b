package com.FenteFen.QSShareDefinition.ShareRemoteController;

import com.google.gson.annotations.SerializedName;

/**
 * 入会命令的数据与盒子的入会/离会应答
 */
public class CUserLoginJSON
{
	public static class LoginType
	{
		public final static long UMS_USER = 1;
		public final static long IMMEDIATELY = 2;
	}
	
	@SerializedName("LoginType")
	protected long loginType = LoginType.IMMEDIATELY;
	
	@SerializedName("UMSUserID")
	protected long umsUserID = 0;
	
	@SerializedName("Pcode")
	protected String pcode = null;
	
	@SerializedName("EnterType")
	protected long enterType = 0;
	
	@SerializedName("NickName")
	protected String nickName = null;
	
	@SerializedName("From")
	protected String from = null;
	
	@SerializedName("UCDomain")
	protected String ucDomain = null;
	
	@SerializedName("ConferenceID")
	protected long conferenceID = 0;
	
	@SerializedName("UserID")
	protected long userID = 0;
	
	@SerializedName("ConfID")
	protected long confID = 0;
	
	@SerializedName("Identity")
	protected int identity = 1;
	
	@SerializedName("AUV")
	protected long auv = 0;
	
	@SerializedName("LeaveConfReason")
	protected long leaveConfReason = 0;
	
	public CUserLoginJSON()
	{
		
	}
	
	public void setUMSUserIDLoginInfo(long umsUserID, String pcode)
	{
		this.loginType = LoginType.UMS_USER;
		this.umsUserID = umsUserID;
		this.pcode = pcode;
	}
	
	public void setImmediatelyLoginInfo(String pcode)
	{
		this.loginType = LoginType.IMMEDIATELY;
		this.umsUserID = 0;
		this.pcode = pcode;
	}
	
	public long getLoginType()
	{
		return loginType;
	}
	
	public long getUMSUserID()
	{
		return umsUserID;
	}
	
	public String getPcode()
	{
		return pcode;
	}
	
	public long getEnterType()
	{
		return enterType;
	}
	
	public void setEnterType(long enterType)
	{
		this.enterType = enterType;
	}
	
	public String getNickName()
	{
		return nickName;
	}
	
	public void setNickName(String nickName)
	{
		this.nickName = nickName;
	}
	
	public String getFrom()
	{
		return from;
	}
	
	public void setFrom(String from)
	{
		this.from = from;
	}
	
	public String getUCDomain()
	{
		return ucDomain;
	}
	
	public void setUCDomain(String ucDomain)
	{
		this.ucDomain = ucDomain;
	}
	
	public long getConferenceID()
	{
		return conferenceID;
	}
	
	public void setConferenceID(long conferenceID)
	{
		this.conferenceID = conferenceID;
	}
	
	public long getUserID()
	{
		return userID;
	}
	
	public void setUserID(long userID)
	{
		this.userID = userID;
	}
	
	public long getConfID()
	{
		return confID;
	}
	
	public void setConfID(long confID)
	{
		this.confID = confID;
	}
	
	public int getIdentity()
	{
		return identity;
	}
	
	public void setIdentity(int identity)
	{
		this.identity = identity;
	}
	
	public long getAUV()
	{
		return auv;
	}
	
	public void setAUV(long auv)
	{
		this.auv = auv;
	}
	
	public long getLeaveConfReason()
	{
		return leaveConfReason;
	}
	
	public void setLeaveConfReason(long leaveConfReason)
	{
		this.leaveConfReason = leaveConfReason;
	}
}
