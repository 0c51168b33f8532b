/*
 * Sends UCRequest objects over HttpURLConnection and turns each reply into a JSONObject.
 * sendCommonRequest checks connectivity, then calls sendRequestForConnection to configure the
 * connection and write any POST body. It then calls readResponse to check the status and parse the
 * body, and finally disconnects. Failures are not thrown to the caller; they come back as a JSON
 * object holding only a numeric "code". The single shared instance keeps no per-request state.
 */
package com.sellelor.tasksdk.net;

import android.text.TextUtils;

import com.sellelor.base.local.ContextHolder;
import com.sellelor.base.local.NetworkUtil;
import com.sellelor.base.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class UCConnection {

    private static final String    TAG = "UCConnection";

    /**
     * Uses the holder-class idiom: the instance is created on the first getInstance call, and
     * class initialization makes that creation happen only once across threads.
     */
    private static class InstanceHolder{
        private static UCConnection instance = new UCConnection();
    }

    private UCConnection(){
    }

    public static UCConnection getInstance(){
        return InstanceHolder.instance;
    }

    /**
     * 发送请求
     * 
     * @param req
     * @return
     */
    public JSONObject sendCommonRequest(UCRequest req) {
        JSONObject respJson = null;        
        if(!NetworkUtil.isNetworkAvailable(ContextHolder.getContext())){
            return getSimpleResponseJson(170);
        }

        HttpURLConnection conn = null;

        try {
            conn = sendRequestForConnection(req, true);
            if (conn != null) {
                respJson = readResponse(conn);
            } else {
                LogUtil.e(TAG, "sendCommonRequet->invalid conn null");
                respJson = getSimpleResponseJson(171);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "sendCommonRequest->io exception", e);
            respJson = getSimpleResponseJson(171);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return respJson;
    }
    
    /**
     * Returns a connection whose headers are set and whose POST body is already written, but whose
     * response is still unread; the caller must read it and disconnect. When setParams is true,
     * setCommonParams runs first, so both the logged request and the GET query string see the
     * defaulted parameters.
     */
    public HttpURLConnection sendRequestForConnection(UCRequest req, boolean setParams) throws Exception{
        HttpURLConnection conn = null;
        try {
            if (setParams) {
                req.setCommonParams();
            }

            LogUtil.i(TAG, "sendCommonRequest->%s", req.toString());

            conn = (HttpURLConnection) req.getURL().openConnection();
            conn.setRequestMethod(req.getMethod());
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Accept-Encoding", "gzip");
            // 设置是否使用缓存
            conn.setDefaultUseCaches(false);
            conn.setUseCaches(false);
            
            Map<String, String> headerList = req.getHeaderList();
            if (headerList != null && headerList.size() > 0) {
                setRequestHeader(conn, headerList);
            }

            conn.setDoInput(true); // allow to read

            // only post request has these operation
            doOutput(conn, req);
        } catch (Exception e) {
            // The partly built connection is disconnected before the exception is rethrown, so a
            // failed call leaves nothing for the caller to close.
            LogUtil.e(TAG, "sendCommonRequest->exception", e);
            if (conn != null) {
                conn.disconnect();
            }
            throw e;
        }
        
        return conn;
    }

    private void doOutput(URLConnection conn, UCRequest req) throws IOException{
        // Non-POST requests carry their parameters in the URL built by getURL, so they have no
        // body to write.
        if (!req.isPostMethod()) {
            return;
        }

        conn.setDoOutput(true); // allow to write
        String key = "Content-Length";
        byte[] bytes = req.getParameterBytes();
        // Content-Length matches the bytes written below. A null array is sent as length 0 with an
        // empty body.
        int length = (bytes != null ? bytes.length : 0);
        conn.setRequestProperty(key, String.valueOf(length));

        // Only the form and JSON types set Content-Type here; the XML type leaves it unset.
        if (req.isFormParamType()) {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        }
        else if (req.isJSONParamType()) {
            conn.setRequestProperty("Content-Type", "application/json");
        }
        DataOutputStream dos = null;
        try {
            // getOutputStream connects if the connection is not yet open, and its IOExceptions
            // propagate to sendRequestForConnection. An exception raised by close is ignored.
            dos = new DataOutputStream(conn.getOutputStream());
            if (bytes != null) {
                dos.write(bytes);
            }
            dos.flush();

        } finally {
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException e) {

                }
            }
        }
    }

    private JSONObject readResponse(HttpURLConnection conn) throws JSONException, IOException {
        int httpCode = conn.getResponseCode();
        JSONObject respJson = null;
        // Only status 200 is parsed. Any other code, including other 2xx codes, becomes code 178
        // without the body being read.
        if (httpCode == HttpURLConnection.HTTP_OK) {
                try {
                    byte[] result = readInputStream(conn.getInputStream(), conn.getContentEncoding());
                    // The body is always decoded as UTF-8. Text that does not parse as a JSON
                    // object, including an empty body, becomes code 174.
                    String value = new String(result, "UTF-8");

                    respJson = new JSONObject(value);
                } catch (Exception e) {
                    LogUtil.e(TAG, "parseResponse->exception", e);
                    respJson = getSimpleResponseJson(174);
                }
        } else {
            LogUtil.e(TAG, "readResponse->invalid http code: %d", httpCode);
            respJson = getSimpleResponseJson(178);
        }
        LogUtil.i(TAG, "readResponse->respJson = %s", respJson);
        return respJson;
    }

    public static byte[] readInputStream(InputStream stream, String encoding) throws Exception {
        ByteArrayOutputStream ba = new ByteArrayOutputStream();
        if(encoding != null){
            // A Content-Encoding of "gzip", in any letter case, wraps the stream in a
            // GZIPInputStream so callers get the decompressed bytes; other encodings are read as
            // they are.
            if(encoding.equalsIgnoreCase("gzip")){
                stream = new GZIPInputStream(stream);
            }
        }
        try {
            byte[] b = new byte[1024];
            int n = 0;
            // The stream is copied in 1 KB chunks until end of stream. The finally block then
            // closes the possibly wrapped stream, which also closes the stream it wraps.
            while ((n = stream.read(b)) != -1) {
                ba.write(b, 0, n);
            }
            return ba.toByteArray();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ex) {
                }
            }
            try {
                ba.close();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * 构造一个简单的错误返回json, 表明满足JSONObject(code : int)这样json的返回错误码
     * 
     * @param code
     * @return
     */
    private JSONObject getSimpleResponseJson(int code) {
        JSONObject respJson = null;
        try {
            respJson = new JSONObject().put("code", code);
        } catch (JSONException e) {
            LogUtil.e(TAG, "getSimpleRespJson->unthinkable exception!!!!");
        }
        return respJson;
    }
    
    /**
     * 设置HTTP请求头
     * 
     * @param urlConn
     * @param headerList
     */
    private void setRequestHeader(URLConnection urlConn, Map<String, String> headerList) {
        if (headerList == null) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        Iterator<String> iterator = headerList.keySet().iterator();

        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = headerList.get(key);
            
            // Entries with a null or empty key are skipped. A null value is still passed to
            // setRequestProperty.
            if(TextUtils.isEmpty(key)){ //key不能为空
                continue;
            }
            
            urlConn.setRequestProperty(key, value);
            
            sb.append(key);
            sb.append("=");
            sb.append(value);
            sb.append(",");
        }
        LogUtil.i(TAG, "setRequestHeader->" + sb.toString());
    }
}
