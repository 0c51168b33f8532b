/*
 * Fetches an image over HttpURLConnection and writes it to a file. getFromHttp accepts a response
 * only after three checks pass: HTTP 200, an X-Tang-Result header equal to FS_RESULT_OK, and a
 * size within maxFileSize. A non-200 status goes to handleHttpErrorCode, which records a 404 and
 * yields null. A bad result header goes to handleFSErrorCode, which follows an X-Tang-New-URL
 * header by calling getFromHttp again. download maps the bytes and the save outcome to 0 or -1.
 */
package com.sellelor.external.common;

import android.text.TextUtils;
import android.util.Log;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.bitmap.download.SimpleDownloader;

/**
 * 图片下载器
 * 
 */
public class FSBitmapDownloader extends SimpleDownloader implements FSDownloader {
    private static final String TAG = "FSBitmapDownloader";
    
    /**
     * Download the specified image and save it to the given path.
     * 
     * @param url
     *            First option for downloading, if error occur, try redirect url if exist
     * @param path
     *            Save path of download file
     * @return 0: download success, -1: error 
     */
    @Override
    public int download(String url, String path) {
        // Stays -1 when no bytes came back or saving failed.
        int resultCode = -1;
        
        //保存图片
        byte[] data = this.getFromHttp(url);
        if (data != null) {
            boolean saveResult = FileUtil.saveFile(data, path);
            LogUtil.i(TAG, "download->saveResult: %b", saveResult);
            resultCode = saveResult ? 0 : -1;
        }

        return resultCode;
    }
    
	/**
     * The actual HTTP download method.
     * 
     * @param urlString
     *            The URL of the image to download.
     * @return Returns the downloaded bytes if successful, null otherwise
     */
    @Override
    protected byte[] getFromHttp(String urlString) {
        HttpURLConnection urlConnection = null;
        FlushedInputStream in = null;
        byte[] data = null;
        
        try {
            // A null or empty URL is logged and returns null without opening a connection.
            if (!TextUtils.isEmpty(urlString)) {
                final URL url = new URL(urlString);
                urlConnection = (HttpURLConnection) url.openConnection();
                // Connecting and each read give up after 10 seconds (10000 ms).
                urlConnection.setConnectTimeout(10000);
                urlConnection.setReadTimeout(10000);
                // Reading the status code sends the request.
                final int responseCode = urlConnection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                	// handleHttpErrorCode always returns null here, so every non-200 status ends
                	// the download.
                	data = handleHttpErrorCode(urlString, urlConnection, responseCode);
                    return data;
                }
                
                //Handle X-Tang-Result
                int tangResult = urlConnection.getHeaderFieldInt("X-Tang-Result", 0);
                if (tangResult != FS_RESULT_OK) {
                	data = handleFSErrorCode(urlString, urlConnection);
                    return data;
                }
                
                int contentLen = urlConnection.getContentLength();
                // getContentLength gives -1 when the length is unknown, so such responses pass
                // this check and rely on the limit in the read loop.
                if (contentLen > maxFileSize) {
                    recordFailure(urlString, REASON_NOT_AVAILABLE, false);
                    return null;
                }

                in = new FlushedInputStream(new BufferedInputStream(urlConnection.getInputStream(), 8192));
                ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
                int b = -1;

                // The size is checked after every byte, so with a limit of 1000 the download stops
                // at byte 1001 and returns null.
                while ((b = in.read()) != -1) {
                    dataStream.write(b);
                    if (dataStream.size() > this.maxFileSize) {
                        recordFailure(urlString, REASON_NOT_AVAILABLE, false);
                        return null;
                    }
                }
                data = dataStream.toByteArray();
                
                return data;
            } else {
                Log.e(TAG, "getFromHttp->Invalid param of urlString:" + urlString);
                return null;
            }
        } catch (final IOException e) {
        	// When the request or the read throws, the status code is fetched again and passed
        	// through handleHttpErrorCode, so a 404 is still recorded. If that also throws, only a
        	// log line remains.
        	int errorCode = -1;
            if (urlConnection != null) {
            	try {
					errorCode = urlConnection.getResponseCode();
					data = handleHttpErrorCode(urlString, urlConnection, errorCode);
					return data;
				} catch (IOException e1) {
	                Log.e(TAG, "GetResponseCode Error - " + urlString + " : " + e);
				}
            }
        
            Log.e(TAG, "Error in downloadBitmap - " + urlString + " : " + e);
        } finally {
    		// This runs after the early returns too, so every path that opened a connection
    		// disconnects it.
    		if (urlConnection != null) {
    			urlConnection.disconnect();
    		}
    		
    		if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {}
            }
        }

        // Reached only on an IOException path that did not already return.
        return null;
    }
    
    private byte[] handleHttpErrorCode(String urlString, HttpURLConnection urlConnection, int errorCode) {
    	byte[] data = null;
    	LogUtil.i(TAG, "handleHttpErrorCode->download bitmap error, code = " + errorCode + ", urlString = " + urlString);
    	
    	// Only 404 records a failure; 401, 403 and all other codes are just logged.
    	switch (errorCode) {
    	case HttpURLConnection.HTTP_NOT_FOUND:
    		recordFailure(urlString, REASON_NOT_AVAILABLE, false);
    		break;
    	case HttpURLConnection.HTTP_UNAUTHORIZED:
    	case HttpURLConnection.HTTP_FORBIDDEN:
    	default: 
    		break;    			
    	}
    	
    	return data;
    }
    
    private byte[] handleFSErrorCode(String urlString, HttpURLConnection urlConnection) {
    	byte[] data = null;
    	
        // A missing error-code header reads as 0 and takes the default branch.
        int errorCode = urlConnection.getHeaderFieldInt("X-Tang-Error-Code", 0);
        LogUtil.i(TAG, "handleFSErrorCode->errorCode = %d", errorCode);
        switch (errorCode) {
        case FS_ERRORCODE_NEWURL:
        	// 按返回的新地址重新下载
        	String newUrl = urlConnection.getHeaderField("X-Tang-New-URL");
        	LogUtil.i(TAG, "handleFSErrorCode->newUrl = %s", newUrl);
        	if (newUrl != null) {
        		// The new URL passes through every check again, and its bytes become this call's
        		// result. The outer connection stays open until that nested download returns.
        		data = getFromHttp(newUrl);
        	} else {
        		LogUtil.w(TAG, "handleFSErrorCode->newUrl is null");
        	}
        	break;
        default:
        	break;
        }
        
    	// Null for any other error code or when the new-URL header is absent.
    	return data;
    }
    
}
