/*
 * Describes one conference participant (index and IDs, user and client type, role bits, audio
 * code, media-share bits, name and e-mail) as Gson-mapped fields, with nested classes that decode
 * each numeric code. compareTo orders participants by media-share status, highest first, then by
 * index, highest first. A private change mask carries a single flag, raised when audio moves into
 * an open state. updateChangeMark and the CConfUserAudioStatus overload of updateConfUserInfo
 * raise that flag, and no method here clears it. Partial updates from CConfUserAudioStatus and
 * CConfUserMediaStatus are applied only when their user ID matches this one.
 */
package com.FenteFen.QSShareDefinition.ShareRemoteController;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("rawtypes")
public class CConfUserInfo implements Comparable
{
	/**
	 * Codes 0 to 6. Codes 1 to 3 are the VoIP family and 4 to 6 the phone family; within each
	 * family, open, self-muted and muted-by-master follow in that order.
	 */
	public static class AudioStatus
	{
		public final static int none = 0; 
		public final static int voipOpen = 1;
		public final static int voipSelfMute = 2;
		public final static int voipMasterMute = 3;
		public final static int phoneOpen = 4;
		public final static int phoneSelfMute = 5;
		public final static int phoneMasterMute = 6;
		
		public final static boolean isValid(long audioStatus)
		{
			return (none <= audioStatus)&&(audioStatus <= phoneMasterMute);
		}
		
		/**
		 * Any nonzero value counts as open, including the muted states and codes outside 0 to 6.
		 */
		public final static boolean isAudioOpen(long audioStatus)
		{
			return ( none != audioStatus ) ;
		}

		public final static boolean isAudioVoip(long audioStatus)
		{
			return (voipOpen == audioStatus || voipSelfMute == audioStatus
					|| voipMasterMute == audioStatus) ;
		}

		public final static boolean isAudioPstn(long audioStatus)
		{
			return (phoneOpen == audioStatus || phoneSelfMute == audioStatus
					|| phoneMasterMute == audioStatus) ;
		}

		
		public final static boolean isAudioMute(long audioStatus)
		{
			return (voipSelfMute == audioStatus || voipMasterMute == audioStatus
					|| phoneSelfMute == audioStatus || phoneMasterMute == audioStatus) ;
		}
		
		public final static boolean isAudioMuteByLeader(long audioStatus)
		{
			return (voipMasterMute == audioStatus || phoneMasterMute == audioStatus) ;
		}
		
		/**
		 * True only when the new code is not none and either the old code was none or the call
		 * switched families; moves inside one family give false. Examples: 0 to 1 is true, 1 to 2
		 * is false, 2 to 4 is true, and 5 to 0 is false. A code outside both families, such as 9,
		 * fails both family tests, so 9 to 1 gives true.
		 */
		public final static boolean isAudioChangeToOpen(long oldAudioStatus, long newAudioStatus)
		{
			if(oldAudioStatus == newAudioStatus)
			{
				return false;
			}
			else if(none == newAudioStatus)
			{
				return false;
			}
			else if(none == oldAudioStatus)
			{
				return true;
			}
			else if(true == isAudioVoip(oldAudioStatus) && true == isAudioVoip(newAudioStatus))
			{
				return false;
			}
			else if(true == isAudioPstn(oldAudioStatus) && true == isAudioPstn(newAudioStatus))
			{
				return false;
			}
			return true;
		}
	}
	
	/**
	 * Bit values for m_lMediaShareStatus. Video and desktop can be set together, giving 0x03.
	 */
	public static class MediaShareStatus
	{
		public final static long CLOSE_SHARE_ALL = 0x00;
		public final static long VIDEO_SHARE = 0x01;
		public final static long DESKTOP_SHARE = 0x02;
	}
	
	public static class UserType
	{
		public final static int net = 0x00;
		public final static int phone = 0x01;
	}
	
	public static class ClientType
	{
		public final static int none = 0x00;
        public final static int pc = 0x02;
        public final static int phone = 0x06;
        public final static int hwvideo = 0x0d;
        public final static int box = 0x0e;
        
        public final static boolean isPc(long clientType)
        {
        	return pc == clientType;
        }
        
        public final static boolean isPhone(long clientType)
        {
        	return phone == clientType;
        }
        
        public final static boolean isHWVideo(long clientType)
        {
        	return hwvideo == clientType;
        }
        
        public final static boolean isBox(long clientType)
        {
        	return box == clientType;
        }
	}
	
	/**
	 * Role values are bits tested independently, so a role of 0x06 is both speaker and master.
	 */
	public static class Role
	{
		public final static int ROLE_COMMON = 0x01;
		public final static int ROLE_SPEAKER = 0x02;
		public final static int ROLE_MASTER = 0x04;
	
		public final static boolean isCommon(long role)
		{
			return (role&ROLE_COMMON)>0;
		}
		
		public final static boolean isSpeaker(long role)
		{
			return (role&ROLE_SPEAKER)>0;
		}
		
		public final static boolean isMaster(long role)
		{
			return (role&ROLE_MASTER)>0;
		}
	}
	
	/**
	 * Only AUDIO_CHANGE_OPEN is defined. CHGMK_ALL sets it along with every other bit.
	 */
	public static class CChangeMark
	{
		public final static long CHGMK_ALL = 0xFFFFFFFFFFFFFFFFL;
		public final static long AUDIO_CHANGE_OPEN = 0x01;
	}
	
	@SerializedName("Index")
	private int m_iIndex = 0;
	
	@SerializedName("UserID")
	private long	m_lUserID = 0;

	@SerializedName("UMSUserID")
	private long 	m_lUMSUserID = 0;
	
	@SerializedName("UserType")	//终端类型，值见上面UserType定义
	private long	m_lUserType = UserType.net;
	
    @SerializedName("UserClientType") //终端客户端类型，值见上面ClientType定义
    private long 	m_lUserClientType = ClientType.none;
    
    @SerializedName("UserRole")	//角色，值见上面Role定义
    private long 	m_lUserRole = Role.ROLE_COMMON;
    
	@SerializedName("AudioStatus")   //见上面的AudioStatus定义
	private long	m_lAudioStatus = AudioStatus.none;
	
	@SerializedName("MediaShareStatus")		//用此变量判断用户是否同显，该变量为0时，表示没有同显
	private long	m_lMediaShareStatus = MediaShareStatus.CLOSE_SHARE_ALL;
	
	@SerializedName("UserName")
	private String	m_clUserName = new String();
	
	@SerializedName("EMail")
	private String	m_clEMail = new String();
	
    private Character m_cUserNameInitial = '|';
	
	/**
	 * Holds CChangeMark bits. This class only ever raises them and never clears them.
	 */
	private long	m_lChangeMark = 0;
	
	public CConfUserInfo()
	{
		
	}
	
	/**
	 * Sorts larger media-share values first, so 0x03 comes before 0x01, which comes before 0.
	 * Equal statuses fall back to index, and othersInfo.getIndex() - this.getIndex() puts the
	 * larger index first: with this at 2 and the other at 5 the result is 3, so this sorts after.
	 * A null argument returns -1, because casting null succeeds before the check. An object of
	 * another type throws ClassCastException.
	 */
	@Override
	public int compareTo(Object info)
	{
		CConfUserInfo othersInfo = (CConfUserInfo)info;
		if(null == info)
		{
			return -1;
		}
		
		if(this.getMediaShareStatus() == othersInfo.getMediaShareStatus())
		{
			return (othersInfo.getIndex() - this.getIndex());
		}
		else if(this.getMediaShareStatus() > othersInfo.getMediaShareStatus())
		{
			return -1;
		}
		else
		{
			return 1;
		}
	}
	
	public boolean isAudioOpen()
	{
		return AudioStatus.isAudioOpen(this.m_lAudioStatus);
	}

	public boolean isAudioVoip()
	{
		return AudioStatus.isAudioVoip(this.m_lAudioStatus);
	}

	public boolean isAudioPstn()
	{
		return AudioStatus.isAudioPstn(this.m_lAudioStatus);
	}

	public boolean isAudioMute()
	{
		return AudioStatus.isAudioMute(this.m_lAudioStatus);
	}
	
	public boolean isAudioMuteByLeader()
	{
		return AudioStatus.isAudioMuteByLeader(this.m_lAudioStatus);
	}
	
	public boolean isRoleCommon()
	{
		return Role.isCommon(m_lUserRole);
	}
	
	public boolean isRoleMaster()
	{
		return Role.isMaster(m_lUserRole);
	}
	
	public boolean isRoleMainSpeaker()
	{
		return Role.isSpeaker(m_lUserRole);
	}
	
	public boolean isVideoShare()
	{
		return (MediaShareStatus.VIDEO_SHARE == (this.m_lMediaShareStatus&MediaShareStatus.VIDEO_SHARE));//视频输出
	}
	
	/**
	 * The desktop bit counts only when the role carries the speaker bit, so a status of 0x02 with
	 * role ROLE_COMMON returns false.
	 */
	public boolean isDesktopShare()
	{
		boolean isDoubleOut = false;
		if(isRoleMainSpeaker())
		{
			isDoubleOut = (MediaShareStatus.DESKTOP_SHARE == (this.m_lMediaShareStatus&MediaShareStatus.DESKTOP_SHARE));//桌面共享
		}
		return isDoubleOut;
	}
	
	public void setIndex(int iIndex)
	{
		this.m_iIndex = iIndex;
	}
	
	public void setUserID(long lUserID)
	{
		this.m_lUserID = lUserID;
	}

	public void setUMSUserID(long lUserID)
	{
		this.m_lUMSUserID = lUserID;
	}
	
	public void setUserType(long lUserType)
	{
		this.m_lUserType = lUserType;
	}
	
	public void setUserClientType(long clientType)
	{
		this.m_lUserClientType = clientType;
	}
	
	public void setUserRole(long lRole)
	{
		this.m_lUserRole = lRole;
	}
	
	public void setAudioStatus(long lAudioStatus)
	{
		this.m_lAudioStatus = lAudioStatus;
	}
	
	/**
	 * Stores a fresh copy of the text. Null is kept as null, so getUserName may return null after
	 * this call even though the field starts as an empty string.
	 */
	public void setUserName(String clUserName)
	{
		if(null == clUserName)
		{
			this.m_clUserName = null;
		}
		else
		{
			this.m_clUserName = new String(clUserName);
		}
	}
	
	public void setEMail(String clEMail)
	{
		if(null == clEMail)
		{
			this.m_clEMail = null;
		}
		else
		{
			this.m_clEMail = new String(clEMail);
		}
	}
	
	public int getIndex()
	{
		return m_iIndex;
	}
	
	public long getUserID()
	{
		return m_lUserID;
	}

	public long getUMSUserID()
	{
		return m_lUMSUserID;
	}

	public long getUserType()
	{
		return m_lUserType;
	}
	
	public long getMediaShareStatus()
	{
		return m_lMediaShareStatus;
	}
	
	public long getUserClientType()
	{
		return m_lUserClientType;
	}
	
	public long getUserRole()
	{
		return m_lUserRole;
	}
	
	public long getAudioStatus()
	{
		return m_lAudioStatus;
	}
	
	public String getUserName()
	{
		return m_clUserName;
	}	
	
	public String getEMail()
	{
		return m_clEMail;
	}
	
	public Character getUserNameInitial()
	{
		return this.m_cUserNameInitial;
	}
	
	public void setUserNameInitial(char userNameInitial)
	{
		this.m_cUserNameInitial = new Character(userNameInitial);
	}
	
	public void updateVideoShareStatus(boolean isShare)
	{
		if(isShare)
		{
			this.m_lMediaShareStatus |= MediaShareStatus.VIDEO_SHARE;
		}
		else
		{
			this.m_lMediaShareStatus &= ~MediaShareStatus.VIDEO_SHARE;
		}
	}
	
	public void updateDesktopShareStatus(boolean isShare)
	{
		if(isShare)
		{
			this.m_lMediaShareStatus |= MediaShareStatus.DESKTOP_SHARE;
		}
		else
		{
			this.m_lMediaShareStatus &= ~MediaShareStatus.DESKTOP_SHARE;
		}
	}
	
	/**
	 * otherInfo is taken as the earlier state and this object's audio code as the new one. A null
	 * earlier state sets every mask bit, so isAudioChangeOpen becomes true. Otherwise the flag is
	 * only added, never removed, when isAudioChangeToOpen holds.
	 */
	public void updateChangeMark(CConfUserInfo otherInfo)
	{
		if(null == otherInfo)
		{
			this.m_lChangeMark = CChangeMark.CHGMK_ALL;
		}
		else
		{	
			if(AudioStatus.isAudioChangeToOpen(otherInfo.m_lAudioStatus, this.m_lAudioStatus))
			{
				this.m_lChangeMark |= CChangeMark.AUDIO_CHANGE_OPEN;
			}
		}
	}
	
	public boolean isAudioChangeOpen()
	{
		return CChangeMark.AUDIO_CHANGE_OPEN == (this.m_lChangeMark&CChangeMark.AUDIO_CHANGE_OPEN);
	}
	
	/**
	 * True only for a different, non-null record that shares the UMS user ID but reports a
	 * different client type. Example: the same UMS ID seen once as pc (0x02) and once as phone
	 * (0x06).
	 */
	public boolean isMultiClient(CConfUserInfo cConfUserInfo)
	{
		if(null == cConfUserInfo)
		{
			return false;
		}
		
		if(this == cConfUserInfo)
		{
			return false;
		}
		
		if(this.m_lUserClientType == cConfUserInfo.m_lUserClientType)
		{
			return false;
		}
		
		if(this.m_lUMSUserID != cConfUserInfo.m_lUMSUserID)
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * True when exactly one of the two records has the speaker bit. The same object and null both
	 * give false.
	 */
	public boolean isSpeakerChange(CConfUserInfo cConfUserInfo)
	{
		if(null == cConfUserInfo)
		{
			return false;
		}
		
		if(this == cConfUserInfo)
		{
			return false;
		}
		
		return ((this.isRoleMainSpeaker() && !cConfUserInfo.isRoleMainSpeaker())
				||(!this.isRoleMainSpeaker() && cConfUserInfo.isRoleMainSpeaker()));
	}
	
	/**
	 * Same test as isSpeakerChange, applied to the master bit.
	 */
	public boolean isMasterChange(CConfUserInfo cConfUserInfo)
	{
		if(null == cConfUserInfo)
		{
			return false;
		}
		
		if(this == cConfUserInfo)
		{
			return false;
		}
		
		return ((this.isRoleMaster() && !cConfUserInfo.isRoleMaster())
				||(!this.isRoleMaster() && cConfUserInfo.isRoleMaster()));	
	}
	
	/**
	 * Updates are dropped when the user ID differs. The open-transition test must run before
	 * setAudioStatus overwrites the current code, because it compares the stored code, as the old
	 * value, against the incoming one.
	 */
	public void updateConfUserInfo(CConfUserAudioStatus audioStatus)
	{
		if(null != audioStatus)
		{
			if(this.m_lUserID != audioStatus.getUserID())
			{
				return;
			}

			if(AudioStatus.isAudioChangeToOpen(this.m_lAudioStatus, audioStatus.getAudioStatus()))
			{
				this.m_lChangeMark |= CChangeMark.AUDIO_CHANGE_OPEN;
			}
		
			this.setAudioStatus((audioStatus.getAudioStatus()));
		}
	}
	
	/**
	 * After the user-ID check, the whole share mask is replaced rather than merged, so bits absent
	 * from mediaStatus are cleared.
	 */
	public void updateConfUserInfo(CConfUserMediaStatus mediaStatus)
	{
		if(null != mediaStatus)
		{
			if(this.m_lUserID != mediaStatus.getUserID())
			{
				return;
			}
			this.m_lMediaShareStatus = mediaStatus.getMediaShareStatus();
		}
	}
}
