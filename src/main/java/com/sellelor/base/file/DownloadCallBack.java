/*
 * Caller-side listener that gets download progress and the result with its error code, tagged with
 * the caller's local key.
 */
package com.sellelor.base.file;

public interface DownloadCallBack {
	void onPercentCallBack(Object localKey, int percent);
	
	void onResultCallBack(Object localKey, String downUrl, String localSavePath, int errorCode);
}
