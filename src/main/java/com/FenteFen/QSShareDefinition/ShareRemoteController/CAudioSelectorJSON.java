/*
 * Carries one user's audio selection as a Gson-mapped JSON object: user ID, audio type, a status
 * code and a JSON string parameter. The constructor leaves the status at 0; setAudioStatus turns
 * values outside 0 to 6 into 0, and resetAudioStatus writes a type-specific default. isValid
 * checks the ID and the parameter, and isValidEx adds the status range, which matters because Gson
 * fills fields without calling the setter.
 */
package com.FenteFen.QSShareDefinition.ShareRemoteController;

import com.google.gson.annotations.SerializedName;

public class CAudioSelectorJSON {
	@SerializedName("UserID") protected long userID = 0;//用户ID
	@SerializedName("AudioType") protected long audioType = 0;//音频类型
	@SerializedName("AudioStatus") protected long audioStatus = 0;//音频状态，有效范围0~6
	@SerializedName("Param") protected String param = null;//Json字符串
	
	public CAudioSelectorJSON(long userID, long audioType, String param) {
		super();
		this.userID = userID;
		this.audioType = audioType;
		this.setParam(param);
	}
	
	public long getUserID() {
		return userID;
	}
	public void setUserID(long userID) {
		this.userID = userID;
	}
	public long getAudioType() {
		return audioType;
	}
	public void setAudioType(long audioType) {
		this.audioType = audioType;
	}
	public long getAudioStatus() {
		return audioStatus;
	}
	public void setAudioStatus(long audioStatus) {
		// Out-of-range input is replaced rather than rejected: setAudioStatus(9) stores 0, while
		// setAudioStatus(6) stores 6.
		if(audioStatus >= 0 && audioStatus <= 6) {
			this.audioStatus = audioStatus;
		}else {
			this.audioStatus = 0;
		}
	}
	public String getParam() {
		return param;
	}
	public void setParam(String param) {
		if(param == null) {
			this.param = null;
		}else {
			this.param = new String(param);
		}
	}
	
	public class	CAudioType	{
		public static final long AUDIO_TYPE_VOIP = 0;			//语音堂会议音频
		public static final long AUDIO_TYPE_PSTN = 0x01;		//PSTN会议音频
	};
	
	public boolean isValid() {
		// Invalid when the user ID is 0 or negative, or when a PSTN selection lacks a non-empty
		// parameter; a VOIP selection needs no parameter.
		if(0 >= userID || 
				(CAudioType.AUDIO_TYPE_PSTN == audioType && (null == param || param.isEmpty()))) {
			return false;
		}
		return true;
	}
	public boolean isValidEx() {
		if(!isValid()) {
			return false;
		}
		
		if(audioStatus < 0 || audioStatus > 6) {
			return false;
		}
		return true;
	}
	public CAudioSelectorJSON resetAudioStatus() {
		// Only valid objects change: VOIP gets status 2, PSTN gets 5, and any other type keeps its
		// status; returns this for chaining.
		if(isValid()) {
			if(CAudioType.AUDIO_TYPE_VOIP == audioType) {
				audioStatus = 2;
			}else if(CAudioType.AUDIO_TYPE_PSTN == audioType ){
				audioStatus = 5;
			}
		}
		return this;
	}
}
