/*
 * Sends HTTP requests described by UCRequest objects and turns every outcome into a JSONObject
 * with a "code" field, so callers get the server's parsed JSON or a local error code instead of an
 * exception. sendCommonRequest and sendAPICommonRequest open the connection with
 * sendRequestForConnection, which writes any POST body through doOutput. They then read it with
 * readResponse and readInputStream and pass the result through processResponse. Retries change the
 * request object itself (its resend counter, URL and session parameter) before sending it again,
 * so that counter is what bounds the recursion between sendCommonRequest, retrySendRequest and
 * processResponse. downloadFile is a separate GET path that saves a body to a local file.
 */
package com.sellelor.uc.rest;

import android.text.TextUtils;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.util.FileUtil;
import com.sellelor.uc.base.util.NetworkUtil;
import com.sellelor.uc.mq.UCSSLSocketFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UCConnection
{
    private static final String TAG = "UCConnection";

    /**
     * Holder idiom: the instance is built, and the constructor's NetworkUtil.trustAllHosts call
     * runs, only when getInstance first touches this class, and class initialisation makes that
     * happen once.
     */
    private static class InstanceHolder
    {
        private static UCConnection instance = new UCConnection();
    }

    private UCConnection()
    {
        //信任所有的服务端
        NetworkUtil.trustAllHosts();
    }

    public static UCConnection getInstance()
    {
        return InstanceHolder.instance;
    }

    /**
     * 发送请求
     * <p/>
     * Note:
     * 1、在请求过程总可能需要等待
     * 2、需要在子线程中执行，调用方需要检查调用该方法所在的线程，以防抛出异常
     *
     * @param request :业务处理请求
     * @return 服务器响应的json对象，失败时返回包含错误码的json
     */
    public JSONObject sendCommonRequest(UCRequest request)
    {
        // A null request is answered with code 101 before any network check or connection.
        if (request == null)
        {
            LogUtil.e(TAG, "sendCommonRequest->invalid param of request null");
            return getSimpleResponseJson(101);
        }

        // Network availability is checked before opening anything; when it is unavailable the
        // result is code 170 and no connection is attempted.
        if (!NetworkUtil.isNetworkAvailable(MyApplication.getInstance()))
        {
            LogUtil.w(TAG, "sendCommonRequest->network not available");
            return getSimpleResponseJson(170);
        }

        HttpURLConnection connection = null;
        try
        {
            // Passing true makes sendRequestForConnection call setCommonParams on the request
            // before sending, so user and session parameters are added here on every first send
            // and every retry.
            connection = sendRequestForConnection(request, true);
            JSONObject jsonResp = null;
            // A null connection only comes from sendRequestForConnection's own null and network
            // checks, for example when the network drops between the check above and that call;
            // that case yields code -1.
            if (connection != null)
            {
                // For a GET nothing has been sent until getResponseCode runs inside readResponse,
                // so connection exceptions can surface here rather than at the line above; both
                // lie inside this try, so the same catch blocks map them.
                JSONObject respJson = readResponse(connection);
                jsonResp = processResponse(respJson, request);
            }
            else
            {
                jsonResp = getSimpleResponseJson(-1);
            }
            return jsonResp;
        }
        catch (MalformedURLException e)
        {
            LogUtil.e(TAG, "sendCommonRequest->invalid pattern of url: %s, exception: %s", request.getUrl(), e.getMessage());
            return getSimpleResponseJson(102);
        }
        catch (ProtocolException e)
        {
            LogUtil.e(TAG, "sendCommonRequest->invalid param of method: %s, exception = %s", request.getMethod(), e.getMessage());
            return getSimpleResponseJson(102);
        }
        catch (SocketTimeoutException e)
        {
            LogUtil.e(TAG, "sendCommonRequest->socket timeout, exception: %s", e.getMessage());
            // canRetry depends on the request's resend counter, which retrySendRequest raises
            // before resending, so repeated timeouts end in code 171 once the limit is reached.
            if (request.canRetry())
            {
                return retrySendRequest(request);
            }
            else
            {
                LogUtil.i(TAG, "sendCommonRequest->request resend times too often, can't retry");
                return getSimpleResponseJson(171);
            }
        }
        catch (HttpRetryException e)
        {
            LogUtil.e(TAG, "sendCommonRequest->http retry, exception: %s", e.getMessage());
            if (request.canRetry())
            {
                return retrySendRequest(request);
            }
            else
            {
                LogUtil.i(TAG, "sendCommonRequest->request resend times too often, can't retry");
                return getSimpleResponseJson(171);
            }
        }
        catch (UnknownHostException | SSLException | ConnectException | ConnectTimeoutException e)
        {
            // Connection-level failures try to reroute the request by replacing the host part of
            // its URL and resending it through retrySendRequest. This only happens while the
            // request may still be retried.
            LogUtil.e(TAG, "sendCommonRequest->UnknownHostException", e);
            //转向Internet通信
            String newUrl = null;
            if (request.canRetry())
            {
                String oldUrl = request.getUrl();
                // Cluster-server URLs are rewritten with Constants.UC_CURRENT_SERVER_IP; if that
                // value is empty, newUrl stays null and no retry happens.
                if (oldUrl.contains(Constants.getClusterServerUrl()))
                {
                    if (!TextUtils.isEmpty(Constants.UC_CURRENT_SERVER_IP))
                    {
                        //我们的cluster服务器的URL，把cluster url替换成Internet ip
                        newUrl = oldUrl.replace(Constants.getClusterServerUrl(), Constants.UC_CURRENT_SERVER_IP);
                    }
                }
                else if (oldUrl.contains(Constants.getNginxClusterHost()))
                {
                    //UC api服务器的URL
                    ReturnMessage returnMessage = UCClient.getInstance().requestIP(Constants.getNginxClusterHost());
                    // The body is cast to a JSONArray of objects holding "dn" and "ip". The loop
                    // stops at the first entry whose dn equals the nginx host, ignoring case, even
                    // when its ip is empty. Example: an entry whose dn matches and whose ip is
                    // non-empty turns the old URL into the same string with the host text replaced
                    // by that ip.
                    if (returnMessage.isSuccessFul() && returnMessage.body != null)
                    {
                        JSONArray dataJSONArray = (JSONArray) returnMessage.body;
                        for (int i = 0, len = dataJSONArray.length(); i < len; ++i)
                        {
                            try
                            {

                                JSONObject subObject = dataJSONArray.getJSONObject(i);
                                if (Constants.getNginxClusterHost().equalsIgnoreCase(subObject.optString("dn")))
                                {
                                    String ip = subObject.optString("ip");
                                    if (!TextUtils.isEmpty(ip))
                                    {
                                        //把nginx cluster域名替换成Internet ip
                                        newUrl = oldUrl.replace(Constants.getNginxClusterHost(), ip);
                                    }
                                    break;
                                }
                            }
                            catch (Exception e1)
                            {
                                // A malformed array entry is skipped and the search goes on with
                                // the next index.
                                e1.printStackTrace();
                            }
                        }
                    }
                }

                // With no replacement URL, or with retries used up, control falls through to the
                // mapping below: UnknownHostException gives 180, SSLException gives 181, and
                // ConnectException or ConnectTimeoutException give 171.
                if (newUrl != null)
                {
                    request.setUrl(newUrl);
                    return retrySendRequest(request);
                }
            }
            else
            {
                LogUtil.i(TAG, "sendCommonRequest->request resend times too often, can't retry");
            }

            //内网不可用
            if (e instanceof UnknownHostException)
            {
                return getSimpleResponseJson(180);
            }
            else if (e instanceof SSLException)
            {
                return getSimpleResponseJson(181);
            }
            else
            {
                return getSimpleResponseJson(171);
            }
        }
        catch (JSONException e)
        {
            // JSON errors while reading a 200 body are already turned into code 174 inside
            // readResponse. This catch covers JSONException thrown from put calls, such as when
            // the redirect URL is added.
            LogUtil.e(TAG, "sendCommonRequest->json exception", e);
            return getSimpleResponseJson(174);
        }
        catch (Exception e)
        {
            // Any other failure, including plain IOException from writing or reading, is reported
            // as code 171.
            LogUtil.e(TAG, "sendCommonRequest->io exception", e);
            return getSimpleResponseJson(171);
        }
        finally
        {
            // The connection is released here even on error. A retry started from a catch block
            // runs before this finally, so the failed connection stays open until that nested call
            // returns.
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }

    /**
     * 发送请求到API服务器
     */
    public JSONObject sendAPICommonRequest(UCRequest request)
    {
        // Same flow as sendCommonRequest with three differences: common parameters are not added,
        // and only a socket timeout is retried. That retry raises the counter and calls this
        // method again with the same URL and session parameter. Other connection failures end in
        // the generic 171 catch.
        if (request == null)
        {
            LogUtil.e(TAG, "sendCommonRequest->invalid param of request null");
            return getSimpleResponseJson(101);
        }

        if (!NetworkUtil.isNetworkAvailable(MyApplication.getInstance()))
        {
            LogUtil.w(TAG, "sendCommonRequest->network not available");
            return getSimpleResponseJson(170);
        }

        HttpURLConnection connection = null;

        try
        {
            connection = sendRequestForConnection(request,false);
            JSONObject jsonResp = null;
            if (connection != null)
            {
                JSONObject respJson = readResponse(connection);
                jsonResp = processResponse(respJson,request);
            }
            else
            {
                jsonResp = getSimpleResponseJson(-1);
            }
            return jsonResp;
        }
        catch (MalformedURLException e)
        {
            LogUtil.e(TAG, "sendCommonRequest->invalid pattern of url: %s, exception: %s", request.getUrl(), e.getMessage());
            return getSimpleResponseJson(102);
        }
        catch (ProtocolException e)
        {
            LogUtil.e(TAG, "sendCommonRequest->invalid param of method: %s, exception = %s", request.getMethod(), e.getMessage());
            return getSimpleResponseJson(102);
        }
        catch (SocketTimeoutException e)
        {
            LogUtil.e(TAG, "sendCommonRequest->socket timeout, exception: %s", e.getMessage());
            if (request.canRetry())
            {
                request.increatResendTimes();
                return sendAPICommonRequest(request);
            }
            else
            {
                LogUtil.i(TAG, "sendCommonRequest->request resend times too often, can't retry");
                return getSimpleResponseJson(171);
            }
        }
        catch (JSONException e)
        {
            LogUtil.e(TAG, "sendCommonRequest->json exception", e);
            return getSimpleResponseJson(174);
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "sendCommonRequest->io exception", e);
            return getSimpleResponseJson(171);
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }

    /**
     * 发送请求，返回{@link HttpURLConnection}实例
     * <p/>
     * Note:
     * 1、在请求过程总可能需要等待
     * 2、需要在子线程中执行，调用方需要检查调用该方法所在的线程，以防抛出异常
     *
     * @param request :业务处理请求
     * @return null: request为null或网络不可用
     * @throws SocketTimeoutException   : socket超时异常
     * @throws MalformedURLException    : url格式不正确
     * @throws ProtocolException        : http method不正确
     * @throws UnknownHostException     : 域名不能被解析
     * @throws SSLException             : HTTPs证书不被信任
     * @throws ConnectTimeoutException  ：socket超时异常
     * @throws ConnectException         :连接异常
     */
    public HttpURLConnection sendRequestForConnection(UCRequest request, boolean isSetCommonParams) throws Exception
    {
        // Returns null instead of an error JSON when the request is null or the network is down;
        // callers that use the connection directly must check for null.
        if (request == null)
        {
            LogUtil.e(TAG, "sendCommonRequest->invalid param of request null");
            return null;
        }

        if (!NetworkUtil.isNetworkAvailable(MyApplication.getInstance()))
        {
            LogUtil.w(TAG, "sendCommonRequest->network not available");
            return null;
        }

        HttpURLConnection connection = null;
        try
        {
            // setCommonParams changes the request object itself, which is why retries first remove
            // the old session parameter.
            if (isSetCommonParams)
            {
                request.setCommonParams();
            }
            LogUtil.i(TAG, "sendCommonRequest->%s", request.toString());

            URL url = request.getURL();
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(request.getMethod());
            // The connect timeout is 20 s and each read may block up to 30 s. Either timeout
            // surfaces as SocketTimeoutException, which both send methods retry.
            connection.setConnectTimeout(20 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.setRequestProperty("Connection", "Keep-Alive");
            // Because gzip is requested explicitly, the body may arrive compressed; readResponse
            // passes the Content-Encoding header to readInputStream so it can unwrap it.
            connection.setRequestProperty("Accept-Encoding", "gzip");
            connection.setDefaultUseCaches(false);
            connection.setUseCaches(false);
            connection.setDoInput(true);

            //post设置
            doOutput(connection, request);

            // The caller owns the returned connection and must disconnect it. For a POST the body
            // is already written; for other methods the exchange happens on the first
            // getResponseCode or getInputStream call.
            return connection;
        }
        catch (Exception e)
        {
            // On any failure the half-built connection is closed and the same exception is
            // rethrown, so the caller's typed catch blocks still choose the error code.
            LogUtil.e(TAG, "sendCommonRequest->exception", e);
            if (connection != null)
            {
                connection.disconnect();
            }
            throw e;
        }
    }

    /**
     * 对Https设置
     */
    private void doHttpsSet(URLConnection conn)
    {
        if (conn instanceof HttpsURLConnection)
        {
            HttpsURLConnection httpsConn = (HttpsURLConnection) conn;
            httpsConn.setSSLSocketFactory(new UCSSLSocketFactory(NetworkUtil.createUCSSLSocketFactory()));
        }
    }

    /**
     * post请求设置
     *
     * @throws java.io.IOException
     */
    private void doOutput(URLConnection conn, UCRequest request) throws IOException
    {
        // Only POST requests get a body; other methods leave the connection untouched here.
        if (!request.isPostMethod())
        {
            return;
        }

        conn.setDoOutput(true);

        // Content-Length is computed from the same array written below, so header and body agree;
        // a null array gives length 0 and an empty body.
        byte[] byteArray = request.getParameterBytes();
        int length = (byteArray == null) ? 0 : byteArray.length;
        conn.setRequestProperty("Content-Length", String.valueOf(length));

        //设置请求参数类型
        if (request.isFormParamType())
        {
            // When the request is neither form nor JSON typed, no Content-Type header is set.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        }
        else if (request.isJSONParamType())
        {
            conn.setRequestProperty("Content-Type", "application/json");
        }

        DataOutputStream out = null;
        try
        {
            // getOutputStream opens the connection, so host, SSL and connect errors for POST
            // requests are thrown from here and go up through sendRequestForConnection.
            out = new DataOutputStream(conn.getOutputStream());
            //写入请求数据;
            if (byteArray != null)
            {
                out.write(byteArray);
            }
            out.flush();
        }
        finally
        {
            // Errors from close are swallowed so that an exception from write or flush is the one
            // that propagates.
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (IOException e)
                {

                }
            }
        }
    }

    /**
     * 解析服务器响应
     *
     * @return 如果解析过程发生异常，返回包含错误码的json
     * @throws JSONException：由JSONException类转换而来，当处理json对象时抛出，例如解析json格式不正确的字符串时，即new JSONObject(jsonStr)，jsonStr为json格式不正确
     * @throws IOException：//在与服务器建立连接或读取数据时发生错误时抛出
     */
    private JSONObject readResponse(HttpURLConnection connection) throws JSONException, IOException
    {
        JSONObject respJson = null;
        // getResponseCode performs the request if it has not run yet, so network exceptions can
        // come from this line.
        int code = connection.getResponseCode();
        switch (code)
        {
            case HttpURLConnection.HTTP_OK:
                //读取服务器响应数据
                String contentStr = null;
                // Failures while reading a 200 body do not propagate: bad JSON becomes code 174
                // and any other error becomes code 173.
                try
                {
                    byte[] responseBytes = readInputStream(connection.getInputStream(), connection.getContentEncoding());
                    // The body is decoded as UTF-8 whatever charset the server declares.
                    contentStr = new String(responseBytes, "UTF-8");

                    respJson = new JSONObject(contentStr);
                }
                catch (JSONException e)
                {
                    LogUtil.e(TAG, "parseResponse->json exception, content = %s", contentStr);
                    respJson = getSimpleResponseJson(174);
                }
                catch (Exception e)
                {
                    LogUtil.e(TAG, "parseResponse->exception", e);
                    respJson = getSimpleResponseJson(173);
                }
                break;
            case HttpURLConnection.HTTP_MOVED_PERM: //状态码   301
            case HttpURLConnection.HTTP_MOVED_TEMP: //状态码   302
                // For 301 and 302 the response JSON carries the HTTP status itself as its code,
                // plus the Location header under "uc_cluster_url" when it is present.
                respJson = getSimpleResponseJson(code);
                String moveURL = connection.getHeaderField("Location");
                if (!TextUtils.isEmpty(moveURL))
                {
                    respJson.put("uc_cluster_url", moveURL);
                }
                break;
            // Every other status becomes code 178, and its body is never read.
            default:
                respJson = getSimpleResponseJson(178);
                break;
        }
        // request_id is only present when the server's JSON had it; locally built error JSON gives
        // an empty string.
        String requestId = respJson.optString("request_id");

        // Logging is guarded so that a failure while formatting the message cannot stop the
        // response from being returned.
        try
        {
            LogUtil.i(TAG, "readResponse->respJson = %s, requestId = %s", respJson.toString(), requestId);
        }
        catch (Throwable th)
        {
            LogUtil.e(TAG, "readResponse->respJson print error. requestId = %s", requestId);
        }
        
        return respJson;
    }

    /**
     * 根据输入流获取字节数组
     *
     * @param inputStream     输入流
     * @param contentEncoding 服务端编码方式，"gzip"，为null说明没有编码
     * @return 字节数组
     * @throws Exception
     */
    public static byte[] readInputStream(InputStream inputStream, String contentEncoding) throws Exception
    {
        // The whole body is buffered in memory. Each read fills at most 1024 bytes, so a 2500-byte
        // body could arrive as 1024, 1024 and 452 bytes.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        // gzip解压缩
        if (contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip"))
        {
            // The gzip wrapper reads the gzip header when it is constructed, so a body that is not
            // gzip throws here, before the try, and the stream is not closed by the finally below.
            inputStream = new GZIPInputStream(inputStream);
        }

        try
        {
            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) != -1)
            {
                outputStream.write(buf, 0, len);
            }
            return outputStream.toByteArray();
        }
        finally
        {
            // Closing the wrapper also closes the connection's underlying stream.
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (Exception e)
                {
                }
            }

            try
            {
                outputStream.close();
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * 对服务器应答状态码进行处理
     *
     * @param respJson 服务器应答后的json对象，已将失败状态码作为key为“code”的值包含在内
     * @return 返回处理后的响应消息
     */
    private JSONObject processResponse(JSONObject respJson, UCRequest prevRequest)
    {
        // A response without a "code" field gives 0, which never triggers the session handling.
        int code = respJson.optInt("code");

        int errorCode = respJson.optInt("code");
        // 10101: session超时
        if (errorCode == 10101)
        {
            LogUtil.i(TAG, "sendCommonRequest->errorCode=" + errorCode);
            // A logout request that reports a session timeout is returned unchanged, without an
            // auto-login attempt.
            if (!prevRequest.getUrl().contains("/user/logout"))
            {
                // processSessionTimeout returning true is taken as a successful re-login; only
                // then, and only while the resend limit allows, is the request sent again.
                boolean autologinResult = AppFactory.getUserMgr().processSessionTimeout();
                if (autologinResult && prevRequest.canRetry())
                {
                    // The retry removes the old session_id, and sendCommonRequest then adds the
                    // session of the current user, so the resent request carries the new session.
                    return retrySendRequest(prevRequest);
                }
                else
                {
                    LogUtil.i(TAG, "processResponse->request can't retry, autologinResult: %b, resend times: %d",
                            autologinResult, prevRequest.getResendTimes());
                }
            }

        }

        // All other codes, including server errors, are returned as they came in.
        return respJson;
    }

    /**
     * 构建简要的响应json对象
     *
     * @return 如果构建失败，返回null；否则返回构建的json对象
     */
    private JSONObject getSimpleResponseJson(int code)
    {
        // Builds a one-field object, for example 170 becomes {"code":170}; on a JSONException it
        // returns null instead.
        JSONObject respJson = null;
        try
        {
            respJson = new JSONObject();
            respJson.put("code", code);
        }
        catch (JSONException e)
        {
            //此处不太可能
            LogUtil.e(TAG, "getSimpleRespJson->unthinkable exception!!!!");
            respJson = null;
        }
        return respJson;
    }

    /**
     * 重发请求
     *
     * @param prevRequest 上次的请求对象
     */
    private JSONObject retrySendRequest(UCRequest prevRequest)
    {
        if (prevRequest == null)
        {
            return getSimpleResponseJson(101);
        }

        // The counter is raised before resending, so a failure in the resent request sees the new
        // count in canRetry and the recursion stops at the limit.
        prevRequest.increatResendTimes();
        LogUtil.i(TAG, "retrySendRequest->" + prevRequest.toString());
        // session_id is removed because sendCommonRequest will call setCommonParams again;
        // otherwise the stale pair would be sent next to the new one.
        prevRequest.clearSessionParam();
        //jsonObject返回给UI试图更新
        return sendCommonRequest(prevRequest);
    }

    /**
     * 下载文件
     *
     * @param urlString     下载url
     * @param localSavePath 本地文件保存路径
     * @param callBack      下载回调
     * @return 如果下载失败，返回错误码；成功，返回包含文件大小的json对象
     */
    public JSONObject downloadFile(String urlString, String localSavePath, OnTaskFinishListener<Float> callBack)
    {
        // A missing URL or path gives code 101 without opening a connection.
        if (urlString == null || localSavePath == null)
        {
            LogUtil.e(TAG, "downloadFile->invalid param of url = %s, localSavePath = %s", urlString, localSavePath);
            return getSimpleResponseJson(101);
        }

        LogUtil.i(TAG, "downloadFile->url: %s, localSavePath = %s", urlString, localSavePath);

        JSONObject respJson = null;
        HttpURLConnection connection = null;
        try
        {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setReadTimeout(30 * 1000);
            connection.setUseCaches(false);
            // Only a 30 s read timeout is set; the connect timeout is left at the connection's
            // default.
            connection.connect();

            int code = connection.getResponseCode();
            switch (code)
            {
                case HttpURLConnection.HTTP_OK:
                    // getContentLength is -1 when the length is unknown. The progress-reporting
                    // save is used only for a known positive length and a non-null callback;
                    // otherwise the plain save is used.
                    int total = connection.getContentLength();
                    long length;
                    if (total > 0 && callBack != null)
                        length = FileUtil.saveFile(connection.getInputStream(), localSavePath, total, callBack);
                    else
                        length = FileUtil.saveFile(connection.getInputStream(), localSavePath);
                    // A saved length of 0 or less counts as a failed download (code 173). On
                    // success the result is code 0 with the byte count in "downloadFileSize".
                    if (length > 0)
                    {
                        respJson = getSimpleResponseJson(0);
                        respJson.put("downloadFileSize", length);
                    }
                    else
                    {
                        respJson = getSimpleResponseJson(173);
                    }
                    break;
                default:
                    // Any status other than 200 gives code 178, and no file is written.
                    respJson = getSimpleResponseJson(178);
                    break;
            }
        }
        catch (JSONException e)
        {
            // Only the put of downloadFileSize can throw JSONException here; it is reported as
            // code 174.
            LogUtil.e(TAG, "sendCommonRequest->json exception", e);
            respJson = getSimpleResponseJson(174);
        }
        catch (MalformedURLException e)
        {
            LogUtil.e(TAG, "sendCommonRequest->invalid pattern of url: %s, \n exception: %s", urlString, e.getMessage());
            respJson = getSimpleResponseJson(102);
        }
        catch (ProtocolException e)
        {
            LogUtil.e(TAG, "sendCommonRequest->protocol exception = %s", e.getMessage());
            respJson = getSimpleResponseJson(102);
        }
        catch (Exception e)
        {
            LogUtil.e(TAG, "sendCommonRequest->io exception", e);
            respJson = getSimpleResponseJson(171);
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }
        return respJson;
    }

}
