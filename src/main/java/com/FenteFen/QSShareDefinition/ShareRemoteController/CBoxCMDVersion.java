/*
 * Holds a box's version code, serial number and a download page URL, mapped to JSON keys by Gson
 * annotations. Each setter stores a fresh String copy of a non-null argument and stores null as
 * is.
 */
package com.FenteFen.QSShareDefinition.ShareRemoteController;

import com.google.gson.annotations.SerializedName;

public class CBoxCMDVersion {
	@SerializedName("VersionCode") protected String versionCode = null;//版本号
	@SerializedName("BoxSN") protected String boxSN = null;//SN
	@SerializedName("RCDownloadURL") protected String rcDownloadURL = null;//遥控器版本下载页面URL
	
	/**
	 * Routes all three arguments through the setters, so construction copies them the same way
	 * later updates do.
	 */
	public CBoxCMDVersion(String versionCode, String boxSN,String rcDownloadURL) {
		super();
		setVersionCode(versionCode);
		setBoxSN(boxSN);
		setRCDownloadURL(rcDownloadURL);
	}
	public void setVersionCode(String versionCode) {
		if(versionCode == null) {
			this.versionCode = null;
		}else {
			this.versionCode = new String(versionCode);
		}
	}
	public String getVersionCode() {
		return versionCode;
	}
	public void setBoxSN(String boxSN) {
		if(boxSN == null) {
			this.boxSN = null;
		}else {
			this.boxSN = new String(boxSN);
		}
	}
	public String getBoxSN() {
		return boxSN;
	}
	public void setRCDownloadURL(String rcDownloadURL) {
		if(rcDownloadURL == null) {
			this.rcDownloadURL = null;
		}else {
			this.rcDownloadURL = new String(rcDownloadURL);
		}
	}
	public String getRCDownloadURL() {
		return rcDownloadURL;
	}
}
