/*
 * Wraps one event sent from the box as an event code plus an optional payload for Gson-based JSON.
 * The code is a long whose known values are listed in CBoxSMEventType. The payload is an untyped
 * Object, so its JSON shape depends on the event, and the caller must know which type to expect.
 */
package com.FenteFen.QSShareDefinition.ShareRemoteController;

import com.google.gson.annotations.SerializedName;

public class CBoxSMEvent {
	/**
	 * Holds 0 when unset, which matches INVALID_EVENT.
	 */
	@SerializedName("SMEvent") protected long smEvent = 0;//SM状态等等事件
	@SerializedName("Param") protected Object param = null;//参数
	/**
	 * The one-argument form leaves the payload null.
	 */
	public CBoxSMEvent(long smEvent) {
		super();
		this.setSMEvent(smEvent);
	}
	public CBoxSMEvent(long smEvent, Object param) {
		super();
		this.setSMEvent(smEvent);
		this.setParam(param);
	}
	public long getSMEvent() {
		return smEvent;
	}
	public void setSMEvent(long smEvent) {
		this.smEvent = smEvent;
	}
	public Object getParam() {
		return param;
	}
	public void setParam(Object param) {
		this.param = param;
	}
	
	/**
	 * Event codes run from 0 for invalid up to 0x12 without gaps; codes beyond these have no name
	 * here, and a new event must take an unused value.
	 */
	public static final class CBoxSMEventType
	{
		public static final long INVALID_EVENT 				= 0;			//无效事件
		public static final long QS_CAMERA_PLUGIN 			= 0x01;			//QS摄像头插入
		public static final long QS_CAMERA_PLUGOUT			= 0x02;			//QS摄像头拨出
		public static final long QS_FINISH_PLAY_TESTTONE	= 0x03;			//测试音播放完成
		public static final long QS_SWITCH_RESOLUTION_SUC	= 0x04;			//D33设置分辨率成功
		public static final long QS_SWITCH_RESOLUTION_FAILED= 0x05;			//D33设置分辨率失败
		public static final long QS_FINISH_PLAY_RECORD		= 0x06;			//录音播放完成
		public static final long QS_AUDIODEV_PLUGIN			= 0x07;			//QS音频插入
		public static final long QS_AUDIODEV_PLUGOUT		= 0x08;			//QS音频拨出
		public static final long QS_CONF_USER_CHANGED		= 0x09;			//会议用户更改
		public static final long QS_DOC_SHARE				= 0x0A;			//文档共享
		public static final long QS_WBOARD_SHARE			= 0x0B;			//白板共享
		public static final long QS_AUDIO_OVERRUN_16MIX	    = 0x0C;		    //音频会议超过16人
		public static final long QS_MASTER_MONITOR_START	= 0x0D;			//Master开启监控
		public static final long QS_MASTER_MONITOR_END		= 0x0E;			//Master结束监控
		public static final long QS_SELF_LOSE_MASTER		= 0x0F;		    //本人当前主控权被抢夺
		public static final long QS_SELF_LOSE_MASTER_SPEAKER= 0x10;			//本人当前接着主控的麦被抢夺
		public static final long QS_MONITOR_BY_MASTER		= 0x11;	   	    //正在被主控监控
		public static final long QS_CAMERA_ABNORMAL			= 0x12;	   	    //摄像头异常
		
	}
}
