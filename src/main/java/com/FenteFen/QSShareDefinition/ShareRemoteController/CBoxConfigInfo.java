/*
 * Describes a box's configuration for JSON exchange through Gson: version, expiry, IP settings,
 * device names for camera and audio input and output, a download URL, a resolution index and a
 * preview transform flag. Two bitmasks travel with the data: qsDeviceMark records which of the
 * three devices are QS devices, and syncMark records which device fields were set through the
 * ForSync setters. A sender fills fields with those setters, and the receiver calls
 * syncBoxConfigInfo to copy over only the flagged fields. Nested classes hold the bit values, the
 * camera status text and the resolution tables.
 */
package com.FenteFen.QSShareDefinition.ShareRemoteController;

import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;

public class CBoxConfigInfo {

	@SerializedName("AppVersion") protected String appVersion = null;//版本号
	@SerializedName("ExpireDay") protected String expireDay = null;//服务到期时间
	@SerializedName("IPConfig") protected CIPConfigInfo ipConfig = null;//IP设置信息
	@SerializedName("Camera") protected String camera = null;//摄像头
	@SerializedName("AudioInput") protected String audioInput = null;//音频输入
	@SerializedName("AudioOutput") protected String audioOutput = null;//音频输出
	@SerializedName("AppDownloadURL") protected String appDownloadURL = null;//盒子下载地址
	/**
	 * Index into the CVideoResolutionType tables, 1 by default; setResolution stores any int
	 * unchecked, so callers can check the value with isValidResolution.
	 */
	@SerializedName("Resolution") protected int resolution = CVideoResolutionType.VDRSLT_MIDDLE;// 分辨率
	/**
	 * Bitmask of CQSDeviceMark bits; each device setter sets or clears only its own bit, so 0x05
	 * followed by setAudioInput(x, true) gives 0x07.
	 */
	@SerializedName("QSDevFlag") protected long qsDeviceMark = 0;// QS设备标记
	/**
	 * Bitmask of CSyncMark bits; only the ForSync setters set bits here, and nothing in this class
	 * clears them.
	 */
	@SerializedName("SyncMark") protected long syncMark = 0;// 同步标记
	//本地预览转码   0=不转码，默认 1=转码
	@SerializedName("TransForm") protected long transForm = CLocalPreviewTransFromType.LOCAL_PREVIEW_DEFAULT; 

	public String getAppVersion() {
		return appVersion;
	}
	public void setAppVersion(String appVersion) {
		if(appVersion == null) {
			this.appVersion = null;
		}else {
			this.appVersion = new String(appVersion);
		}
	}
	public String getExpireDay() {
		return expireDay;
	}
	public void setExpireDay(String expireDay) {
		if(expireDay == null) {
			this.expireDay = null;
		}else {
			this.expireDay = new String(expireDay);
		}
	}
	public CIPConfigInfo getIPConfig() {
		return ipConfig;
	}
	public void setIPConfig(CIPConfigInfo ipConfig) {
		if(ipConfig == null) {
			this.ipConfig = null;
		}else {
			// Stores a clone so later edits to the caller's object do not reach this one; if
			// cloning throws, the previous value stays.
			try {
				this.ipConfig = (CIPConfigInfo) ipConfig.clone();
			} catch (CloneNotSupportedException e) {
			}
		}
	}
	public String getCamera() {
		return camera;
	}
	/**
	 * True only when the camera text equals "Abnormal" ignoring case; null or empty text counts as
	 * normal.
	 */
	public boolean isCameraAbnormal() {
		return CCameraStatus.isCameraAbnormal(camera);
	}
	/**
	 * Writes the marker text without touching qsDeviceMark, unlike setCamera.
	 */
	public void setCameraAbnormal() {
		this.camera = CCameraStatus.ABNORMAL;
	}
	/**
	 * A null camera always clears the QS camera bit; otherwise isQSDevice decides whether the bit
	 * is set or cleared.
	 */
	public void setCamera(String camera, boolean isQSDevice) {
		if(camera == null) {
			this.camera = null;
			this.qsDeviceMark = this.qsDeviceMark & (~CQSDeviceMark.QS_CAMERA);
		}else {
			this.camera = new String(camera);
			if(isQSDevice) {
				this.qsDeviceMark = this.qsDeviceMark | CQSDeviceMark.QS_CAMERA;
			}else {
				this.qsDeviceMark = this.qsDeviceMark & (~CQSDeviceMark.QS_CAMERA);
			}
		}
	}
	
	/**
	 * Same as setCamera, then flags the camera in syncMark so that syncBoxConfigInfo on the
	 * receiving side copies it.
	 */
	public void setCameraForSync(String camera, boolean isQSDevice) {
		if(camera == null) {
			this.camera = null;
			this.qsDeviceMark = this.qsDeviceMark & (~CQSDeviceMark.QS_CAMERA);
		}else {
			this.camera = new String(camera);
			if(isQSDevice) {
				this.qsDeviceMark = this.qsDeviceMark | CQSDeviceMark.QS_CAMERA;
			}else {
				this.qsDeviceMark = this.qsDeviceMark & (~CQSDeviceMark.QS_CAMERA);
			}
		}
		this.syncMark = this.syncMark | CSyncMark.SYNC_CAMERA;
	}

	public String getAudioInput() {
		return audioInput;
	}
	/**
	 * A null input clears the QS audio input bit; otherwise isQSDevice sets or clears it.
	 */
	public void setAudioInput(String audioInput, boolean isQSDevice) {
		if(audioInput == null) {
			this.audioInput = null;
			this.qsDeviceMark = this.qsDeviceMark & (~CQSDeviceMark.QS_AUDIO_INPUT);
		}else {
			this.audioInput = new String(audioInput);
			if(isQSDevice) {
				this.qsDeviceMark = this.qsDeviceMark | CQSDeviceMark.QS_AUDIO_INPUT;
			}else {
				this.qsDeviceMark = this.qsDeviceMark & (~CQSDeviceMark.QS_AUDIO_INPUT);
			}
		}
	}
	
	/**
	 * Like setAudioInput plus the audio input sync flag; the flag is set even when the value is
	 * null, so a null is synced too.
	 */
	public void setAudioInputForSync(String audioInput, boolean isQSDevice) {
		if(audioInput == null) {
			this.audioInput = null;
			this.qsDeviceMark = this.qsDeviceMark & (~CQSDeviceMark.QS_AUDIO_INPUT);
		}else {
			this.audioInput = new String(audioInput);
			if(isQSDevice) {
				this.qsDeviceMark = this.qsDeviceMark | CQSDeviceMark.QS_AUDIO_INPUT;
			}else {
				this.qsDeviceMark = this.qsDeviceMark & (~CQSDeviceMark.QS_AUDIO_INPUT);
			}
		}
		this.syncMark = this.syncMark | CSyncMark.SYNC_AUDIO_INPUT;
	}
	
	public String getAudioOutput() {
		return audioOutput;
	}
	public void setAudioOutput(String audioOutput, boolean isQSDevice) {
		if(audioOutput == null) {
			this.audioOutput = null;
			this.qsDeviceMark = this.qsDeviceMark & (~CQSDeviceMark.QS_AUDIO_OUTPUT);
		}else {
			this.audioOutput = new String(audioOutput);
			if(isQSDevice) {
				this.qsDeviceMark = this.qsDeviceMark | CQSDeviceMark.QS_AUDIO_OUTPUT;
			}else {
				this.qsDeviceMark = this.qsDeviceMark & (~CQSDeviceMark.QS_AUDIO_OUTPUT);
			}
		}
	}
	
	/**
	 * Like setAudioOutput, plus the audio output sync flag.
	 */
	public void setAudioOutputForSync(String audioOutput, boolean isQSDevice) {
		if(audioOutput == null) {
			this.audioOutput = null;
			this.qsDeviceMark = this.qsDeviceMark & (~CQSDeviceMark.QS_AUDIO_OUTPUT);
		}else {
			this.audioOutput = new String(audioOutput);
			if(isQSDevice) {
				this.qsDeviceMark = this.qsDeviceMark | CQSDeviceMark.QS_AUDIO_OUTPUT;
			}else {
				this.qsDeviceMark = this.qsDeviceMark & (~CQSDeviceMark.QS_AUDIO_OUTPUT);
			}
		}
		this.syncMark = this.syncMark | CSyncMark.SYNC_AUDIO_OUTPUT;
	}
	
	public void setAppDownloadURL(String appDownloadURL) {
		if(appDownloadURL == null) {
			this.appDownloadURL = null;
		}else {
			this.appDownloadURL = new String(appDownloadURL);
		}
	}
	public String getAppDownloadURL() {
		return appDownloadURL;
	}
	
	public int getResolution()
	{
		return resolution;
	}
	public void setResolution(int resolution)
	{
		this.resolution = resolution;
	}
	
	/**
	 * These read the QS bits that the device setters maintain.
	 */
	public boolean isQSCamera() {
		return CQSDeviceMark.isQSCamera(this.qsDeviceMark);
	}
	public boolean isQSAudioInput() {
		return CQSDeviceMark.isQSAudioInput(this.qsDeviceMark);
	}
	public boolean isQSAudioOutput() {
		return CQSDeviceMark.isQSAudioOutput(this.qsDeviceMark);
	}
	
	public boolean isSyncCamera(){
		return CSyncMark.isSyncCamera(this.syncMark);
	}
	
	public boolean isSyncAudioInput(){
		return CSyncMark.isSyncAudioInput(this.syncMark);
	}
	
	public boolean isSyncAudioOutput(){
		return CSyncMark.isSyncAudioOutput(this.syncMark);
	}
	
	/**
	 * Copies from the given object only the fields its syncMark flags, using the plain setters so
	 * this object's own syncMark stays unchanged while the QS bits follow the source. Example: a
	 * source syncMark of 0x03 copies camera and audio input but leaves audio output as is. The
	 * argument must not be null.
	 */
	public void syncBoxConfigInfo(CBoxConfigInfo boxConfigInfo) {
		
		if(CSyncMark.isSyncCamera(boxConfigInfo.syncMark)) {
			setCamera(boxConfigInfo.getCamera(), boxConfigInfo.isQSCamera());
		}
		if(CSyncMark.isSyncAudioInput(boxConfigInfo.syncMark)) {
			setAudioInput(boxConfigInfo.getAudioInput(), boxConfigInfo.isQSAudioInput());
		}
		if(CSyncMark.isSyncAudioOutput(boxConfigInfo.syncMark)) {
			setAudioOutput(boxConfigInfo.getAudioOutput(), boxConfigInfo.isQSAudioOutput());
		}
	}
	
	/**
	 * True only for the value 1; 0 and any other value mean no transform.
	 */
	public boolean isLocalPreviewTransForm(){
		return  transForm == CLocalPreviewTransFromType.LOCAL_PREVIEW_TRANSFORM;//  1
	}
	public long getM_clTransForm() {
		return transForm;
	}
	public void setM_clTransForm(long transForm) {
		this.transForm = transForm;
	}
	/**
	 * Bits of qsDeviceMark; each check masks one bit, so isQSCamera(0x05) is true and
	 * isQSAudioInput(0x05) is false.
	 */
	public static final class CQSDeviceMark
	{
		public static final long QS_CAMERA = 0x01;			//QS摄像头
		public static final long QS_AUDIO_INPUT = 0x02;			//QS音频输入
		public static final long QS_AUDIO_OUTPUT = 0x04;			//QS音频输出

		public static boolean isQSCamera(long qsDeviceMark) {
			if(QS_CAMERA == (qsDeviceMark & QS_CAMERA)) {
				return true;
			}
			return false;
		}
		public static boolean isQSAudioInput(long qsDeviceMark) {
			if(QS_AUDIO_INPUT == (qsDeviceMark & QS_AUDIO_INPUT)) {
				return true;
			}
			return false;
		}
		public static boolean isQSAudioOutput(long qsDeviceMark) {
			if(QS_AUDIO_OUTPUT == (qsDeviceMark & QS_AUDIO_OUTPUT)) {
				return true;
			}
			return false;
		}
	};
	/**
	 * Bits of syncMark, checked by masking as in CQSDeviceMark; for example,
	 * isSyncAudioOutput(0x06) is true.
	 */
	public static final class CSyncMark
	{
		public static final long SYNC_CAMERA 		= 0x01;			//摄像头同步标志
		public static final long SYNC_AUDIO_INPUT 	= 0x02;			//音频输入同步标志
		public static final long SYNC_AUDIO_OUTPUT 	= 0x04;			//音频输出同步标志
		
		public static boolean isSyncCamera(long syncMark) {
			if(SYNC_CAMERA == (syncMark & SYNC_CAMERA)) {
				return true;
			}
			return false;
		}
		public static boolean isSyncAudioInput(long syncMark) {
			if(SYNC_AUDIO_INPUT == (syncMark & SYNC_AUDIO_INPUT)) {
				return true;
			}
			return false;
		}
		public static boolean isSyncAudioOutput(long syncMark) {
			if(SYNC_AUDIO_OUTPUT == (syncMark & SYNC_AUDIO_OUTPUT)) {
				return true;
			}
			return false;
		}
	};
	
	public static final class CCameraStatus
	{
		public static final String ABNORMAL = "Abnormal";
		public static final boolean isCameraAbnormal(String cameraStatus) {
			if(cameraStatus == null || cameraStatus.isEmpty()) {
				return false;
			}
			if(0 == cameraStatus.compareToIgnoreCase(ABNORMAL)) {
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Maps a resolution index 0, 1 or 2 to a width, height and label, filled once in a static
	 * block; unknown indexes yield 0 for the sizes and "-" for the label.
	 */
	public static final class CVideoResolutionType	{
		  public static final int VDRSLT_HIGH	= 0;	//1080P
		  public static final int VDRSLT_MIDDLE	= 1;	//720P
		  public static final int VDRSLT_LOW	= 2;	 //540P
		  private static final String DEFAULT_STR = "-";
		  
		  private static final SparseArray<Integer> VIDEO_WIDTH = new SparseArray<Integer>();
		  private static final SparseArray<Integer> VIDEO_HEIGHT = new SparseArray<Integer>();
		  private static final SparseArray<String> VIDEO_STRING = new SparseArray<String>();
		  
		  static {
			  VIDEO_WIDTH.put(VDRSLT_HIGH, 1920);
			  VIDEO_WIDTH.put(VDRSLT_MIDDLE, 1280);
			  VIDEO_WIDTH.put(VDRSLT_LOW, 960);
			  
			  VIDEO_HEIGHT.put(VDRSLT_HIGH, 1080);
			  VIDEO_HEIGHT.put(VDRSLT_MIDDLE, 720);
			  VIDEO_HEIGHT.put(VDRSLT_LOW, 540);
			  
			  VIDEO_STRING.put(VDRSLT_HIGH, "1080P");
			  VIDEO_STRING.put(VDRSLT_MIDDLE, "720P");
			  VIDEO_STRING.put(VDRSLT_LOW, "540P");
		  }
		  
		  /**
		   * getVideoWidth(1) returns 1280 and getVideoWidth(7) returns 0, since SparseArray.get
		   * falls back to the given default.
		   */
		  public static int getVideoWidth(int index)
		  {
			  int result = 0;
			  if(VIDEO_WIDTH != null)
			  {
				  result = VIDEO_WIDTH.get(index, 0); 
			  }
			 return result;
		  }
		  
		  public static int getVideoHeight(int index)
		  {
			  int result = 0;
			  if(VIDEO_HEIGHT != null)
			  {
				  result = VIDEO_HEIGHT.get(index, 0); 
			  }
			 return result;
		  }
		  
		  public static String getVideoString(int index)
		  {
			  String result = DEFAULT_STR;
			  if(VIDEO_STRING != null)
			  {
				  result = VIDEO_STRING.get(index, DEFAULT_STR); 
			  }
			 return result;
		  }
		  
		  /**
		   * Accepts exactly the three indexes in the tables; keep this range in step with them if
		   * a resolution is added.
		   */
		  public static boolean isValidResolution(int resolution) {
			  if(resolution < 0 || resolution > 2)
			  {
                  return false;
			  }
			  return true;
		  }
	 }
	
	/**
	 * Values for transForm; only LOCAL_PREVIEW_TRANSFORM makes isLocalPreviewTransForm return
	 * true.
	 */
	public static final class CLocalPreviewTransFromType	{
		public static final long LOCAL_PREVIEW_DEFAULT	 = 0;
		public static final long LOCAL_PREVIEW_TRANSFORM = 1;
	};
}
