/*
 * Fetches a file over HTTP into memory and can save it to a path, checking both the HTTP status
 * and a file storage service result header. getFromHttp sends non-200 replies to
 * handleHttpErrorCode and non-zero service results to handleFSErrorCode, which may call
 * getFromHttp again with a replacement URL. Otherwise it reads the body up to maxFileSize.
 * download wraps this with FileUtil.saveFile.
 */
package com.sellelor.base.local;

import android.text.TextUtils;
import android.util.Log;

import com.sellelor.afinal.bitmap.download.SimpleDownloader;
import com.sellelor.base.log.LogUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FSBitmapDownloader extends SimpleDownloader implements FSDownloader{
	private static final String TAG = "FSBitmapDownloader";
	@Override
	public int download(String urlString, String path) {
		
		int ret;
		byte[] data = getFromHttp(urlString);
		
		if(data != null){
			boolean saveResult = FileUtil.saveFile(data, path);
			LogUtil.i(TAG, "download->saveResult: %b", saveResult);
			// The result is 0 only when bytes arrived and were saved. A null body or a failed save
			// both give 1, not a CommonErrCode value.
			ret = !saveResult ? 1 : 0;
		}else{
			ret = 1;
		}
		return ret;
	}

	@Override
	protected byte[] getFromHttp(String urlString) {
		final URL url;
		HttpURLConnection httpConnection = null;

		InputStream inputStream = null;
		{
			if (TextUtils.isEmpty(urlString)) {
				Log.e(TAG, "getFromHttp->Invalid param of urlString:" + urlString);
				return null;
			}
		}

		try {
			url = new URL(urlString);
			httpConnection = (HttpURLConnection) url.openConnection();
			int responseCode = httpConnection.getResponseCode();
			// A missing X-Tang-Result header reads as 0, which equals FS_RESULT_OK, so plain 200
			// replies without that header take the normal read path.
			if (responseCode != HttpURLConnection.HTTP_OK) {
				return handleHttpErrorCode(urlString, httpConnection, responseCode);
			}else if(httpConnection.getHeaderFieldInt(HEADER_KEY_FS_RESULT, 0) != FS_RESULT_OK){
				//响应结果标志非0，有文件存储服务的错误, 不缓存
				return handleFSErrorCode(urlString, httpConnection);
			}
			else {
				// getContentLength is -1 when the length is unknown, so such responses pass this
				// size check and are limited while reading below.
				final int len = httpConnection.getContentLength();
				if(len > maxFileSize){
					recordFailure(urlString, REASON_NOT_AVAILABLE, false);
					return null;
				}
				inputStream = new FlushedInputStream(
						new BufferedInputStream(httpConnection.getInputStream(), 8 * 1024));
				final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
				byte[] data;
				int current = 0;
				while ((current = inputStream.read()) != -1) {
					dataStream.write(current);
					// The size is checked after each byte. With a maxFileSize of 1024, the 1025th
					// byte makes the size 1025, so the method returns null; a body of exactly 1024
					// bytes passes.
					if (dataStream.size() > maxFileSize) {
						recordFailure(urlString, REASON_NOT_AVAILABLE, false);
						return null;
					}
				}
				data = dataStream.toByteArray();
				return data;
			}
		} catch (final IOException e) {
			// A status code may still be readable after an IOException, so the error goes through
			// handleHttpErrorCode, where a 404 is passed to recordFailure.
			try {
				if (httpConnection != null) {
					return handleHttpErrorCode(urlString, httpConnection, httpConnection.getResponseCode());
				}
			} catch (IOException e2) {
				Log.e(TAG, "GetResponseCode Error - " + urlString + " : " + e);
			}
			Log.e(TAG, "Error in downloadBitmap - " + urlString + " : " + e);
		} finally {
			// This block runs after the return expression is evaluated, so a replacement-URL
			// download finishes while this connection is still open.
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	private byte[] handleHttpErrorCode(String urlString, HttpURLConnection httpConnection, int responseCode) {
		LogUtil.i(TAG, "handleHttpErrorCode->download bitmap error, code = " + responseCode + ", urlString = "
				+ urlString);
		// Only a 404 is passed to recordFailure; any other status is just logged.
		if(responseCode == HttpURLConnection.HTTP_NOT_FOUND){
			recordFailure(urlString, REASON_NOT_AVAILABLE, false);
		}
		return null;
	}

	private byte[] handleFSErrorCode(String urlString,HttpURLConnection httpConnection) {
		int errorCode = httpConnection.getHeaderFieldInt(HEADER_KEY_FS_ERRORCODE, 0);
		LogUtil.i(TAG, "handleFSErrorCode->errorCode = %d", errorCode);

		switch (errorCode){
			case FS_ERRORCODE_NEWURL:
				String newUrl = httpConnection.getHeaderField(HEADER_KEY_FS_NEW_URL);
				LogUtil.i(TAG, "handleFSErrorCode->newUrl = %s", newUrl);
				// The replacement URL goes through the same status, header and size checks.
				if(newUrl != null){
					return getFromHttp(newUrl);
				}else{
					LogUtil.w(TAG, "handleFSErrorCode->newUrl is null");
				}
				break;
			case FS_ERRORCODE_DELETED:
				//文件被删除，不缓存
				break;
			default:
				break;
		}
		return null;
	}
}
