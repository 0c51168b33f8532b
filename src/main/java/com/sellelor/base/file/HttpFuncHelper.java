/*
 * Runs one HTTP request at a time over HttpURLConnection through a stepwise API. connect only
 * records scheme, host and port; openRequest builds the URL, applies headers and opens the
 * connection; writeData streams the body; closeRequest ends it; getResponseHeader and readData
 * read the response; disconnect releases everything so the instance can be reused. The connection
 * and both streams are instance fields shared across these steps, so the calls must come in that
 * order. Most methods catch exceptions and report failure through their return value.
 */
package com.sellelor.base.file;

import android.text.TextUtils;

import com.sellelor.base.log.LogUtil;
import com.sellelor.base.util.StrUtil;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;

public class HttpFuncHelper {
    private static final String TAG = "HttpFuncHelper";
    private static final boolean DEBUG = true;
    /**
     * These two names are answered from connection getters in getResponseHeader rather than from
     * header fields.
     */
    private static final String HEADER_RESPONSE_CODE = "Status-Code";
    private static final String HEADER_CONTENT_LENGTH = "Content-Length";
    private HttpURLConnection conn;
    private String scheme = "http";
    private String serverHost;
    private int serverPort;
    private DataOutputStream outStream;
    private BufferedInputStream inStream;

    public HttpFuncHelper() {

    }

    public static HttpFuncHelper newInstance() {
        LogUtil.d(TAG, "newInstance->");
        return new HttpFuncHelper();
    }

    public long init() {
        LogUtil.d(TAG, "init->");
        return 0;
    }

    /**
     * Opens nothing; it only stores values, and an empty proto keeps the previous scheme
     * (initially "http").
     */
    public long connect(String proto, String serverURL, int port) {
        LogUtil.i(TAG, "connect->start scheme = %s, serverHost = %s, port = %d", proto, serverURL, port);

        if (!TextUtils.isEmpty(proto)) {
            this.scheme = proto;
        }

        this.serverHost = serverURL;
        this.serverPort = port;

        LogUtil.i(TAG, "connect->end");
        return 0;
    }

    public long openRequest(String urlPath, String method, List<NameValuePair> headers) {
        int errorCode = FTConstants.FT_ERROR_PARAMETER;
        // The URL is scheme, "://", host, an optional port and urlPath: port 8080 appends ":8080",
        // while 0 or a negative port appends nothing.
        String serverURL = scheme + "://" + serverHost + (serverPort > 0 ? (":" + serverPort) : "") + urlPath;
        LogUtil.i(TAG, "openRequest->start serverURL = %s", serverURL);
        try {
            URL url = new URL(serverURL);
            conn = (HttpURLConnection) url.openConnection();

            // Only a 20-second read timeout is set; no connect timeout is set here.
            conn.setReadTimeout(20 * 1000);
            conn.setUseCaches(false);
            conn.setRequestMethod(method);

            // 设置HTTP的头部的属性
            setRequestHeader(headers);

            // 进行连接
            if ("GET".equals(method)) { // get
                // GET connects at once, while POST connects later when writeData first opens the
                // output stream.
                conn.connect();
            } else if ("POST".equals(method)) { // post, 设置输入输出头
                conn.setDoInput(true);
                conn.setDoOutput(true);
            }
            // Any method that gets this far reports success, including methods other than GET and
            // POST.
            errorCode = 0;

            LogUtil.i(TAG, "openRequest-> success, serverURL = %s, method = %s", serverURL, method);

        } catch (MalformedURLException exception) {
            // MalformedURLException is an IOException, so it must be caught before the generic
            // handler; it and ProtocolException keep FT_ERROR_PARAMETER (11), while other failures
            // give 33.
            LogUtil.w(TAG, "openRequest->create URL instance error, the pattern of url(%s) not valid!", serverURL);
        } catch (ProtocolException exception) {
            LogUtil.w(TAG, "openRequest->set Request Method error", exception);
        } catch (Exception e) {
            LogUtil.w(TAG, "openRequest->openConnection error", e);
            errorCode = FTConstants.FT_ERROR_NETCONNECT_EXCEPTION;
        }

        LogUtil.i(TAG, "openRequest->end, errorCode = %d", errorCode);
        return errorCode;
    }

    /**
     * The output stream is opened on the first call and reused after that, so repeated calls
     * append to one body. Any exception, including a missing connection, yields FT_FAIL.
     */
    public long writeData(byte[] data, int length) {
        LogUtil.i(TAG, "writeData->start, dataLength = %d", length);
        int errorCode = FTConstants.FT_FAIL;
        try {
            if (outStream == null) {
                outStream = new DataOutputStream(conn.getOutputStream());
            }

            outStream.write(data, 0, length);

            errorCode = FTConstants.FT_OK;
            LogUtil.d(TAG, "writeData->write data. dataLength = %d", length);
        } catch (Exception e) {
            LogUtil.e(TAG, "writeData->exception:", e);
            errorCode = FTConstants.FT_FAIL;
        }

        LogUtil.i(TAG, "writeData->end, errorCode = %d", errorCode);
        return errorCode;
    }

    /**
     * Closes only the request body and keeps the connection, so the response can still be read
     * afterwards; close errors are ignored.
     */
    public long closeRequest() {
        LogUtil.i(TAG, "closeRequest->start");
        if (outStream != null) {
            try {
                outStream.close();
            } catch (Exception e) {
                // DO-NOTHING
            }
            outStream = null;
        }

        System.gc();

        LogUtil.i(TAG, "closeRequest->end");
        return 0;
    }

    /**
     * Status-Code yields 0 when the response code can't be read, and Content-Length yields -1 when
     * the server doesn't report a length.
     */
    public String getResponseHeader(String name) {
        LogUtil.i(TAG, "getResponseHeader->start key = %s", name);
        String headerValue = null;

        if (HEADER_RESPONSE_CODE.equals(name)) {
            headerValue = String.valueOf(getResponseCode());
        } else if (HEADER_CONTENT_LENGTH.equals(name)) {
            headerValue = String.valueOf(getContentLength());
        } else {
            headerValue = conn.getHeaderField(name);
        }

        LogUtil.i(TAG, "getResponseHeader->end key = %s, value = %s", name, headerValue);
        return headerValue;
    }

    /**
     * Loops because one read may return fewer bytes than asked. For example, with length 4096,
     * reads of 1500 and 2596 fill the buffer and stop. If the stream ends after 1000 bytes, 1000
     * is returned; an already ended stream gives 0, and an exception gives -1.
     */
    public int readData(byte[] data, int length) {
        LogUtil.i(TAG, "readData->start dataLength = %d", length);
        int totalLen = -1;
        try {
            if (inStream == null) {
                inStream = new BufferedInputStream(conn.getInputStream());
            }

            totalLen = 0;
            int len = 0;
            while ((len = inStream.read(data, totalLen, length - totalLen)) != -1) {
                LogUtil.d(TAG, "readData->process len = %d, left = %d", len, length - totalLen);
                totalLen += len;
                if (totalLen == length)
                    break;
            }
            if (len == -1 && totalLen == 0) {
                totalLen = 0;
            }

            LogUtil.d(TAG, "readData->success, readlength = %d", totalLen);

        } catch (Exception e) {
            LogUtil.e(TAG, "readData->exception: ", e);
            totalLen = -1;
        }

        LogUtil.i(TAG, "readData->end read length = %d", totalLen);
        return totalLen;
    }

    /**
     * Each stream is nulled in finally even if close fails, so the next openRequest starts from a
     * fresh state.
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
     * Returns 0 when reading the status fails.
     */
    private int getResponseCode() {
        int resonseCode = 0;
        try {
            resonseCode = conn.getResponseCode();
            LogUtil.d(TAG, "getResponseCode->responseCode = %d", resonseCode);
        } catch (IOException e) {
            LogUtil.e(TAG, "getResponseCode->exception", e);
        }
        return resonseCode;
    }

    private int getContentLength() {
        return conn.getContentLength();
    }

    /**
     * A Content-Length entry becomes fixed-length streaming mode instead of a request property,
     * parsed with 0 as the fallback argument; entries with an empty name are skipped.
     */
    private void setRequestHeader(List<NameValuePair> headers) {
        if (headers != null) {
            for (NameValuePair param : headers) {
                if (HEADER_CONTENT_LENGTH.equals(param.getName())) {
                    int length = StrUtil.stringToInt(param.getValue(), 0);
                    conn.setFixedLengthStreamingMode(length);
                    LogUtil.i(TAG, "setRequestHeader->fixed length = %d", length);
                } else if (!TextUtils.isEmpty(param.getName())) {
                    conn.setRequestProperty(param.getName(), param.getValue());
                    LogUtil.i(TAG, "setRequestHeader->name = %s, value = %s", param.getName(), param.getValue());
                }
            }
        }
    }


    /**
     * Joins the pairs as name=value separated by '&' without URL-encoding and trims the final '&';
     * for example, a=1 and b=2 give "a=1&b=2". A null or empty list gives null.
     */
    public static String getRequestParamStr(List<NameValuePair> params) {
        if (params != null && params.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (NameValuePair nameValuePair : params) {
                builder.append(nameValuePair.getName());
                builder.append("=");
                builder.append(nameValuePair.getValue());
                builder.append('&');
            }

            return builder.substring(0, builder.length() - 1);
        } else {
            return null;
        }
    }
}
