/*
 * Wraps one HttpURLConnection as a sequence of step calls that return numeric codes instead of
 * throwing. connect() only records scheme, host and port; openRequest() builds the URL and opens
 * the connection, writeData() and closeRequest() send a POST body, getResponseHeader() and
 * readData() read the reply, and disconnect() releases everything so the same object can open
 * another request. The connection and both streams are per-request state shared by these calls, so
 * they must run in that order on one thread. getRequestParamStr is a stand-alone helper that joins
 * name=value pairs.
 */
package com.sellelor.uc.base.file;

import android.text.TextUtils;
import android.util.Pair;

import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;

public class HttpFuncHelper {
	
	private static final String TAG = HttpFuncHelper.class.getSimpleName();
	private static final boolean DEBUG = true;

	private static final String HEADER_CONTENT_LENGTH = "Content-Length";
	/**
	 * Not a real HTTP header: getResponseHeader maps this key to the response status code.
	 */
	private static final String HEADER_RESPONSE_CODE = "Status-Code";

	/**
	 * Defaults to http when connect() is given an empty scheme.
	 */
	private String scheme = "http";
	private String serverHost;
	private int serverPort;

	private HttpURLConnection conn;
	private BufferedInputStream inStream;
	private DataOutputStream outStream;

	public static HttpFuncHelper newInstance() {
		LogUtil.d(TAG, "newInstance->");

		return new HttpFuncHelper();
	}

	public long init() {
		LogUtil.d(TAG, "init->");

		return 0;
	}

	/**
	 * No network work happens here; it only stores values for openRequest() and always returns 0.
	 */
	public long connect(String scheme, String url, int port) {
		LogUtil.i(TAG, "connect->start scheme = %s, serverHost = %s, port = %d", scheme, url, port);
		if (!TextUtils.isEmpty(scheme)) {
			this.scheme = scheme;
		}
		serverHost = url;
		serverPort = port;
		LogUtil.i(TAG, "connect->end");

		return 0;
	}

	/**
	* @param headers 请求头参数
	*/
	public long openRequest(String relativeUrl, String method, List<Pair<String, String>> headers) {
		int longVal = 0;
		String serverUrl = new StringBuilder(scheme).append("://")
				.append(serverHost)
				.append(serverPort > 0 ? ":" + serverPort : "")
				.append(relativeUrl).toString();
		LogUtil.i(TAG, "openRequest->start serverURL = %s", serverUrl);
		try {
			URL url = new URL(serverUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(20000);
			conn.setUseCaches(false);
			conn.setRequestMethod(method);
			// Headers, including fixed-length streaming mode, must be set before the connection is
			// made, hence before connect() below.
			setRequestHeader(headers);
			if ("GET".equals(method)) {
				// GET connects right away; POST defers the connection until writeData() opens the
				// output stream.
				conn.connect();
			} else if ("POST".equals(method)) {
				conn.setDoInput(true);
				conn.setDoOutput(true);
			}
			LogUtil.i(TAG, "openRequest-> success, serverURL = %s, method = %s", serverUrl, method);
		} catch (MalformedURLException e) {
			LogUtil.w(TAG, "openRequest->create URL instance error, the pattern of url(%s) not valid!", serverUrl);
			// Returns 0 on success, 11 for a bad URL or method, and 33 for any other failure.
			longVal = 11;
		} catch (ProtocolException e) {
			LogUtil.w(TAG, "openRequest->set Request Method error", e);
			longVal = 11;
		} catch (Exception e) {
			LogUtil.w(TAG, "openRequest->openConnection error", e);
			longVal = 33;
		}	
		LogUtil.i(TAG, "openRequest->end, errorCode = %d", longVal);
		
		return longVal;
	}

	public long writeData(byte[] bufferData, int length) {
		int longVal = 0;
		LogUtil.i(TAG, "writeData->start, dataLength = %d", length);
		try {
			if (outStream == null) {
				// The output stream is opened on first write and reused for later chunks until
				// closeRequest() closes it.
				outStream = new DataOutputStream(conn.getOutputStream());
			}
			outStream.write(bufferData, 0, length);
			LogUtil.d(TAG, "writeData->write data. dataLength = %d", length);
		} catch (Exception e) {
			LogUtil.e(TAG, "writeData->exception:", e);
			longVal = 1;
		}
		LogUtil.i(TAG, "writeData->end, errorCode = %d", longVal);

		return longVal;
	}

	/**
	 * Only the output stream is closed here, which ends the request body; the connection stays
	 * open for reading the response.
	 */
	public long closeRequest() {
		LogUtil.i(TAG, "closeRequest->start");
		int longVal = 0;
		if (outStream != null) {
			try {
				outStream.close();
			} catch (Exception e) {
				LogUtil.e(TAG, "closeRequest->exception:", e);
				longVal = 1;
			}
			outStream = null;
		}
		System.gc();
		LogUtil.i(TAG, "closeRequest->end, errorCode = %d", longVal);

		return longVal;
	}

	/**
	 * Status-Code returns the response code as text, 0 if it could not be read; Content-Length
	 * returns the declared length, -1 when unknown; any other name returns the header value or
	 * null.
	 */
	public String getResponseHeader(String number) {
		LogUtil.i(TAG, "getResponseHeader->start key = %s", number);
		String val;
		if (HEADER_RESPONSE_CODE.equals(number)) {
			val = String.valueOf(getResponseCode());
		} else if (HEADER_CONTENT_LENGTH.equals(number)) {
			val = String.valueOf(getContentLength());
		} else {
			val = conn.getHeaderField(number);
		}
		LogUtil.i(TAG, "getResponseHeader->end key = %s, value = %s", number, val);
		
		return val;
	}

	/**
	 * Loops because a single read may return fewer bytes than asked; e.g. length 8192 with only
	 * 100 bytes left returns 100. It returns 0 at end of stream with nothing read, and -1 only
	 * when an exception occurs.
	 */
	public int readData(byte[] bufferData, int length) {
		LogUtil.i(TAG, "readData->start dataLength = %d", length);
		int intVal = -1;
		try {
			if (inStream == null) {
				inStream = new BufferedInputStream(conn.getInputStream());
			}

			int totalRead = 0;
			int readLen = 0;
			do {
				int left = length - totalRead;
				readLen = inStream.read(bufferData, totalRead, left);
				if (readLen == -1) {
					break;
				}
				LogUtil.d(TAG, "readData->process len = %d, left = %d", readLen, left);
				totalRead += readLen;
			} while (totalRead != length);
			if (readLen == -1 && totalRead == 0) {
				totalRead = 0;
			}
			LogUtil.d(TAG, "readData->success, readlength = %d", totalRead);
			intVal = totalRead;
		} catch (Exception e) {
			LogUtil.e(TAG, "readData->exception: ", e);
		}	
		LogUtil.i(TAG, "readData->end read length = %d", intVal);
		
		return intVal;
	}

	/**
	 * Closes streams and connection and clears each field, so a following openRequest() starts
	 * fresh; it always returns 0.
	 */
	public long disconnect() {
		LogUtil.i(TAG, "disconnect->start");
		if (inStream != null) {
			try {
				inStream.close();
			} catch (IOException e) {
				LogUtil.e(TAG, "disconnect->inStream exception: %s", e.getMessage());
			} finally {
				inStream = null;
			}
		}
		if (outStream != null) {
			try {
				outStream.close();
			} catch (IOException e) {
				LogUtil.e(TAG, "disconnect->outStream exception: %s", e.getMessage());
			} finally {
				outStream = null;
			}
		}
		if (conn != null) {
			conn.disconnect();
			conn = null;
		}
		System.gc();
		LogUtil.i(TAG, "disconnect->end");

		return 0;
	}

	public long unInit() {
		LogUtil.d(TAG, "unInit");

		return 0;
	}

	/**
	* 获取整个请求的响应状态码
	*/
	private int getResponseCode() {
		int code = 0;
		try {
			code = conn.getResponseCode();
			LogUtil.d(TAG, "getResponseCode->responseCode = %d", code);
		} catch (IOException e) {
			LogUtil.e(TAG, "getResponseCode->exception", e);
		}
		return code;
	}

	/**
	* 获取整个请求正文中原始字节内容的大小
	*/
	private int getContentLength() {
		return conn.getContentLength();
	}

	/**
	 * 设置请求头参数
	 * @param headers 请求头参数
	 */
	private void setRequestHeader(List<Pair<String, String>> headers) {
		if (headers != null) {
			for (Pair<String, String> pair : headers) {
				// A Content-Length entry switches the connection to fixed-length streaming instead
				// of being sent as a property; a value that is not a number becomes 0.
				if (HEADER_CONTENT_LENGTH.equals(pair.first)) {
					// 使用固定长度的流模式
					int length = StringUtil.parseStringToInt(pair.second, 0);
					conn.setFixedLengthStreamingMode(length);
					LogUtil.i(TAG, "setRequestHeader->fixed length = %d", length);
					continue;
				}
				// Entries with an empty name are skipped.
				if (!TextUtils.isEmpty(pair.first)) {
					conn.setRequestProperty(pair.first, pair.second);
					LogUtil.i(TAG, "setRequestHeader->name = %s, value = %s", pair.first, pair.second);
				}
			}
		}
	}

	/**
	 * 转换请求参数为字符串：name1=value1&name2=value2&name3=value3
	 * @param params 请求参数
	 */
	public static String getRequestParamStr(List<Pair<String, String>> params) {
		String paramStr = null;
		if (params != null && params.size() > 0) {
			StringBuilder encodeParams = new StringBuilder();
			for (Pair<String, String> pair : params) {
				encodeParams.append(pair.first).append("=").append(pair.second).append('&');
			}
			paramStr = encodeParams.substring(0, encodeParams.length() - 1);
		}
		return paramStr;
	}
}
