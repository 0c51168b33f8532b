/*
 * Performs one action request off the main thread and hands the outcome to an IActionCallback as a
 * ReturnMessage. With neither a suggestion nor a signature file id, it sends a GET to the URL and
 * returns the raw body, decompressed if gzip. Otherwise it POSTs a JSON body built from the
 * suggestion and signature fields through UCConnection. onPreExecute calls the callback's
 * onPreTask and onPostExecute calls its onResult, both on the main thread, so the callback passed
 * to the constructor must not be null.
 */
package com.sellelor.uc.biz.msgmgr;

import android.content.Context;
import android.os.AsyncTask;

import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.rest.UCConnection;
import com.sellelor.uc.rest.UCJSONRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class OaActionTask extends AsyncTask<Object, ReturnMessage, ReturnMessage> {
    private final String TAG = "OaActionTask";
    private OaActionHelper.IActionCallback callBack;
    private Context context;
    private String suggestionName;
    private String suggestion;
    /**
     * Set only by the six-argument constructor; sent as the image entry of the POST body.
     */
    private String signatureName;
    private String signatureFid;

    public OaActionTask(Context context, String suggestionName, String suggestion, OaActionHelper.IActionCallback callBack) {
        this.callBack = callBack;
        this.suggestion = suggestion;
        this.context = context;
        this.suggestionName = suggestionName;
    }

    public OaActionTask(Context context, String suggestionName, String suggestion, String signatureName, String signatureFid, OaActionHelper.IActionCallback callBack) {
        this.callBack = callBack;
        this.suggestion = suggestion;
        this.context = context;
        this.suggestionName = suggestionName;
        this.signatureName = signatureName;
        this.signatureFid = signatureFid;
    }

    @Override
    protected ReturnMessage doInBackground(Object... params) {
        return performRequest(params);
    }

    @Override
    protected void onCancelled(ReturnMessage material) {
        handleCancelled(material);
    }

    @Override
    protected void onPostExecute(ReturnMessage result) {
        handlePostResult(result);
    }

    @Override
    protected void onProgressUpdate(ReturnMessage[] material) {
        handleProgress(material);
    }

    /**
     * params[0] must be present, and its toString is the URL. The GET path returns null on
     * connection failure, IOException or an unreadable body. On HTTP 200 it returns errorCode 0
     * with the body; on any other status it returns that HTTP code with no body. The POST path
     * never returns null.
     */
    protected ReturnMessage performRequest(Object... params) {
        ReturnMessage result = new ReturnMessage();

        // Only the suggestion and signatureFid are tested here: either one on its own is enough to
        // take the POST path.
        if (suggestion == null && signatureFid == null) {
            HttpURLConnection connection = null;
            try {
                connection = sendRequestForConnection(params[0].toString());
                if (connection == null) {
                    return null;
                }
                int code = connection.getResponseCode();
                if (code == 200) {
                    result.body = readResponse(connection);
                    if (result.body == null) {
                        return null;
                    }
                    result.errorCode = 0;
                    return result;
                }
                result.errorCode = code;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } finally {
                // Runs on every GET outcome, including the early returns, so the connection is
                // always released.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return result;
        }
        return requestAction(params[0].toString(), suggestionName, suggestion, signatureName, signatureFid);
    }

    protected void handleCancelled(ReturnMessage material) {
        super.onCancelled(material);
    }

    /**
     * super runs first, then the callback receives the context that was given to the constructor.
     */
    protected void handlePostResult(ReturnMessage result) {
        super.onPostExecute(result);
        callBack.onResult(context, result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        callBack.onPreTask();
    }

    protected void handleProgress(ReturnMessage... messages) {
        super.onProgressUpdate(messages);
    }

    /**
     * Opens and connects a GET with a 20-second connect timeout and a 30-second read timeout, asks
     * for gzip and turns caching off. Exceptions are logged here rather than thrown.
     */
    public HttpURLConnection sendRequestForConnection(final String url) {
        HttpURLConnection connection = null;
        try {
            LogUtil.i(TAG, "sendCommonRequest->%s", url);
            URL requestUrl = new URL(url);
            connection = (HttpURLConnection) requestUrl.openConnection();

            connection.setRequestMethod("GET");

            connection.setConnectTimeout(20000);

            // avoid blocking forever when calling {@code InputStream.read()}
            connection.setReadTimeout(30000);

            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Accept-Encoding", "gzip");

            connection.setRequestProperty("uc_ctype", String.valueOf(2));

            connection.setDefaultUseCaches(false);
            connection.setUseCaches(false);

            connection.connect();
        } catch (Exception e) {
            LogUtil.e(TAG, "sendCommonRequest->exception", e);
            if (connection != null) {
                connection.disconnect();
            }
        }

        return connection;
    }

    /**
     * Called only after a 200 response. Any failure while reading or decoding is logged and turned
     * into null, which performRequest reports as a null result.
     */
    private String readResponse(HttpURLConnection connection) {
        String resultStr = null;
        byte[] bt = null;
        try {
            InputStream is = connection.getInputStream();
            String encoding = connection.getContentEncoding();
            bt = readInputStream(is, encoding);
            resultStr = new String(bt, "UTF-8");
        } catch (Exception e) {
            LogUtil.e(TAG, "parseResponse->exception", e);
        }

        return resultStr;
    }

    /**
     * Decompresses only when Content-Encoding is gzip, ignoring case; a missing or different
     * encoding is copied as is. Reads 1024 bytes at a time until -1 and closes both streams even
     * if reading throws, so the caller gets either the full payload or the exception.
     */
    public static byte[] readInputStream(InputStream inStream, String contentEncoding) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        if (contentEncoding != null) {
            if (contentEncoding.equalsIgnoreCase("gzip")) {
                inStream = new GZIPInputStream(inStream);
            }
        }
        try {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            return outStream.toByteArray();
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Exception e) { /* ignore */ }
            }

            try {
                outStream.close();
            } catch (Exception e) { /* ignore */ }
        }
    }

    /**
     * Returns {"code": code}, or null if put throws.
     */
    private JSONObject getSimpleResponseJson(int code) {
        JSONObject responseJson = null;
        try {
            responseJson = new JSONObject().put("code", code);
        } catch (JSONException e) {
            LogUtil.e(TAG, "getSimpleRespJson->unthinkable exception!!!!");
        }
        return responseJson;
    }

    /**
     * Builds the POST body from whichever pairs are complete: text as {keyText: value} and image
     * as {keyImage: imageFid}. Example: name n, suggestion s and no image give {"text":{"n":"s"}}.
     * A pair with a null key or value is left out, so the body can be {}.
     */
    private ReturnMessage requestAction(String suburl, String keyText, String value, String keyImage, String imageFid) {
        ReturnMessage attachment = new ReturnMessage();
        JSONObject jsonObjt = new JSONObject();
        JSONObject jsonObjMsg = new JSONObject();
        JSONObject jsonObj = new JSONObject();
        try {
            if (keyText != null && value != null) {
                jsonObjt.put(keyText, value);
                jsonObj.put("text", jsonObjt);
            }
            if (keyImage != null && imageFid != null) {
                jsonObjMsg.put(keyImage, imageFid);
                jsonObj.put("image", jsonObjMsg);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        UCJSONRequest request = new UCJSONRequest(suburl, jsonObj, "POST");
        UCConnection.getInstance();
        JSONObject responseJson = UCConnection.getInstance().sendCommonRequest(request);
        if (responseJson != null) {
            try {
                // The response's code becomes errorCode, and only when it is 0 is the whole
                // response JSON passed on as body, which OaActionHelper parses for status. A
                // missing or non-integer code sets 174 with no body.
                attachment.errorCode = responseJson.getInt("code");
                if (attachment.errorCode == 0) {
                    attachment.body = responseJson.toString();
                }
            } catch (Exception e) {
                attachment.errorCode = 174;
                LogUtil.e("requestAction", "requestAction->json exception", e);
            }
        } else {
            LogUtil.e("requestAction", "requestAction->response of jsonObj is null!");
            // A null response is reported as errorCode 173 with no body, not as a null result, so
            // it never triggers the helper's network toast.
            attachment.errorCode = 173;
        }

        return attachment;
    }
}
