/*
 * Wraps the app's server HTTP API behind one shared instance. Each public method packs parameters
 * into name/value pairs or a JSON body, builds a UCFormRequest or UCJSONRequest against a URL
 * taken from Constants, and sends it through UCConnection. The reply is folded into a
 * ReturnMessage: the reply's integer "code" becomes errorCode, and on success a ResponseParser
 * method or inline parsing fills body. In most methods a null reply yields 173 and a JSON failure
 * 174; RequestPacker builds the longer parameter lists. Some calls change shared state: login can
 * switch the cluster URL in Constants, and others write to the application cache, the server
 * timestamp or the discussion DAO. Every call blocks on network I/O, which Android does not allow
 * on the main thread.
 */
package com.sellelor.uc.rest;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.activity.OnTaskFinishListener;
import com.sellelor.uc.activity.search.SearchScope;
import com.sellelor.uc.base.common.AppFactory;
import com.sellelor.uc.base.common.Constants;
import com.sellelor.uc.base.common.ErrorHandler;
import com.sellelor.uc.base.common.ReturnMessage;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.base.state.UserStatusManager;
import com.sellelor.uc.base.util.BroadcastUtil;
import com.sellelor.uc.base.util.XmlUtil;
import com.sellelor.uc.biz.call.CallRecord;
import com.sellelor.uc.biz.conf.AudioCallConference;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.ContacterScope;
import com.sellelor.uc.biz.contact.CustomTag;
import com.sellelor.uc.biz.emojis.CustomEmojiItem;
import com.sellelor.uc.biz.msgmgr.DocumentInfo;
import com.sellelor.uc.biz.settings.AuthTokenInfo;
import com.sellelor.uc.biz.settings.HistoryAccount;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.biz.settings.VersionInfo;
import com.sellelor.uc.thrift.PresenceType;

import java.io.File;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.james.mime4j.stream.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UCClient {
    private static final String TAG = UCClient.class.getSimpleName();

    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully
     * constructed client to other threads. Without it, a thread could see a non-null reference
     * before the constructor's field writes are visible.
     */
    private static volatile UCClient instance;
    /**
     * The shared UCConnection singleton through which every request in this class is sent. Most
     * methods use sendCommonRequest, which returns parsed JSON. The version, upgrade and
     * file-server calls use sendRequestForConnection to read status codes and headers themselves,
     * and a few external calls use sendAPICommonRequest.
     */
    private UCConnection httpMgr;
    /**
     * Turns successful JSON replies into model objects for result.body. Each client holds its own
     * instance, created once in the constructor.
     */
    private ResponseParser respParser;
    /**
     * Builds the parameter lists for the requests with many or structured fields. Where its result
     * can be null (create group, add or delete members, rename, log upload, OA status), the
     * callers treat null as invalid input and return without sending anything.
     */
    private RequestPacker reqPacker;

    /**
     * Protected rather than private, so subclasses can construct their own client. Normal code
     * reaches the shared instance through getInstance. The helpers are created here once and
     * reused by every call.
     */
    protected UCClient() {
        httpMgr = UCConnection.getInstance();
        respParser = new ResponseParser();
        reqPacker = new RequestPacker();
    }

    /**
     * Lazy singleton using double-checked locking. The first null test avoids taking the lock once
     * the instance exists. The second test, inside the lock, stops two threads that both saw null
     * from each building a client.
     */
    public static UCClient getInstance() {
        if (instance == null) {
            synchronized (UCClient.class) {
                if (instance == null) {
                    instance = new UCClient();
                }
            }
        }
        return instance;
    }

    /**
     * Asks the upgrade server whether a newer build exists. The result keeps errorCode 0 with a
     * null body when the server answers with the "needupdate=false" prefix, and 0 with a parsed
     * VersionInfo otherwise. A parse or transport failure gives 173 and a non-200 status gives
     * 178. The connection is handled raw rather than as JSON because the reply is either that
     * plain prefix or XML.
     */
    public ReturnMessage requestCheckVersion(String versionCode, String lang, String phoneType) {

        ReturnMessage result = new ReturnMessage();

        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new NameValuePair("a", phoneType));
        nvps.add(new NameValuePair("s", String.valueOf(50000)));
        nvps.add(new NameValuePair("sk", String.valueOf(1)));
        nvps.add(new NameValuePair("v", versionCode));

        // Prefers the site chosen in the running application. A value of 0 is treated as "not set"
        // and is replaced by the siteId from Constants' URL info when that exists. If neither is
        // available, 0 is sent as is.
        int siteId = MyApplication.getInstance().getCurSiteId();
        if (siteId == 0 && Constants.getUrlInfo() != null) {
            siteId = Constants.getUrlInfo().siteId;
        }
        nvps.add(new NameValuePair("siteId", String.valueOf(siteId)));

        // The language is optional. An empty or null lang leaves the parameter out entirely,
        // rather than sending an empty value.
        if (!TextUtils.isEmpty(lang)) {
            nvps.add(new NameValuePair("lang", lang));
        }

        String url = Constants.getUpgradeVersionUrl();
        UCFormRequest request = new UCFormRequest(url, nvps, "GET");

        HttpURLConnection connection = null;
        try {
            // Takes the connection itself instead of parsed JSON, because this endpoint's body is
            // plain text or XML. A null connection falls through to the else branch below and is
            // reported as 173.
            connection = httpMgr.sendRequestForConnection(request, true);
            if (connection != null) {
                int httpCode = connection.getResponseCode();
                if (httpCode == 200) {
                    // Reads the whole body, taking the declared content encoding into account, and
                    // decodes the bytes as UTF-8. Only then are the prefix test and the XML parse
                    // applied to the resulting string.
                    byte[] ret = UCConnection.readInputStream(connection.getInputStream(), connection.getContentEncoding());
                    String content = new String(ret, "UTF-8");
                    LogUtil.i(TAG, "requestCheckVersion->content = %s", content);
                    // A startsWith test, so any reply that begins with "needupdate=false" counts
                    // as "no update", whatever follows it. Every other reply is handed to the XML
                    // parser.
                    if (content.startsWith("needupdate=false")) {
                        result.errorCode = 0;
                    } else {
                        try {
                            // A parse failure is caught here and reported as 173, the same code
                            // used for transport failures. Callers therefore cannot tell a
                            // malformed XML reply from a lost connection.
                            VersionInfo vInfo = XmlUtil.parseUpgradeVersion(content);
                            result.errorCode = 0;
                            result.body = vInfo;
                            LogUtil.i(TAG, "requestCheckVersion->vInfo = %s", vInfo);
                        } catch (Exception e) {
                            result.errorCode = 173;
                            LogUtil.e(TAG, "requestCheckVersion->exception: %s", e.getMessage());
                        }
                    }
                } else {
                    LogUtil.i(TAG, "requestCheckVersion->invalid http code %d", httpCode);
                    // Any status other than exactly 200 ends up here, including other 2xx codes.
                    result.errorCode = 178;
                }
            } else {
                LogUtil.e(TAG, "requestCheckVersion->response is null!");
                result.errorCode = 173;
            }
        } catch (Exception e) {
            result.errorCode = 173;
            LogUtil.e(TAG, "requestCheckVersion->exception", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        return result;
    }

    /**
     * Asks the upgrade server where a package is stored. The answer comes back in the
     * X-Tang-File-Path response header, not in the body. On success, body holds that header value
     * as a String.
     */
    public ReturnMessage requestUpgrade(String downloadPath, String fileName) {

        ReturnMessage result = new ReturnMessage();

        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // Folds both arguments into a single "f" value joined by a colon. For example,
        // downloadPath "pkg/android" and fileName "app.apk" give "pkg/android:app.apk".
        nvps.add(new NameValuePair("f", downloadPath + ":" + fileName));

        String url = Constants.getUpgradePackInfoUrl();
        HttpURLConnection connection = null;

        try {
            UCFormRequest request = new UCFormRequest(url, nvps, "POST");
            connection = httpMgr.sendRequestForConnection(request, true);
            if (connection != null) {
                int httpCode = connection.getResponseCode();
                if (httpCode == 200) {
                    String xTangFilePath = connection.getHeaderField("X-Tang-File-Path");
                    LogUtil.i(TAG, "requestUpgrade->xTangFilePath = %s", xTangFilePath);
                    // A 200 reply without the header, or with an empty header, is treated as a
                    // failure (173), because there is nothing to hand back in body.
                    if (TextUtils.isEmpty(xTangFilePath)) {
                        result.errorCode = 173;
                    } else {
                        result.errorCode = 0;
                        result.body = xTangFilePath;
                    }
                } else {
                    LogUtil.i(TAG, "requestUpgrade->invalid http code %d", httpCode);
                    result.errorCode = 178;
                }
            } else {
                LogUtil.e(TAG, "requestUpgrade->response is null!");
                result.errorCode = 173;
            }
        } catch (Exception e) {
            result.errorCode = 173;
            LogUtil.e(TAG, "requestUpgrade->exception", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Starts account verification for password recovery. On code 0 with a non-empty data array,
     * body becomes an Object[2] built from the first element: index 0 holds the mobile and index 1
     * the email. Either slot stays null when its key is absent. If data is missing or empty, body
     * stays null even though errorCode is 0.
     */
    public ReturnMessage forgotPassword(String account, int type) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // The client type comes from the application's global parameters. This differs from the
        // verify and reset calls below, which send a fixed 2.
        nvps.add(new NameValuePair("client_type", String.valueOf(MyApplication.getInstance().getGlobalParams().getAsInteger("global_client_type"))));
        nvps.add(new NameValuePair("user_account", account));
        nvps.add(new NameValuePair("verify_type", String.valueOf(type)));

        String url = Constants.getNginxServerUrl("/auth/accountVerify", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                // getInt throws when "code" is missing or is not numeric. The catch below then
                // turns that into 174, so a reply without a code never looks like success.
                result.errorCode = jsonObj.getInt("code");
                if (result.errorCode == 0) {
                    JSONArray data = jsonObj.optJSONArray("data");
                    if (data != null && data.length() > 0) {
                        JSONObject jo = data.optJSONObject(0);
                        if (jo != null) {
                            Object[] verifyInfo = new Object[2];
                            if (jo.has("mobile"))
                                verifyInfo[0] = jo.optString("mobile");
                            if (jo.has("email"))
                                verifyInfo[1] = jo.optString("email");
                            result.body = verifyInfo;
                        }
                    }
                }
            } catch (JSONException e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "forgotPassword->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "forgotPassword->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Checks, or with bResend asks to resend, the verification code for an account. The boolean is
     * sent as "1" or "0". Only the server's code is returned, with no body.
     */
    public ReturnMessage verifyCaptcha(String account, String code, boolean bResend, int type) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new NameValuePair("mobile_code", code));
        nvps.add(new NameValuePair("user_account", account));
        nvps.add(new NameValuePair("client_type", String.valueOf(2)));
        nvps.add(new NameValuePair("resend", String.valueOf(bResend ? 1 : 0)));
        nvps.add(new NameValuePair("verify_type", String.valueOf(type)));

        String url = Constants.getNginxServerUrl("/auth/codeVerify", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "forgotPassword->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "forgotPassword->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Sets a new password after a successful code verification. Both the new and the confirm
     * values are sent, so the server can reject a mismatch. The same mobile_code must accompany
     * the request. Only the code is returned.
     */
    public ReturnMessage requestForgetPwdModify(String account, String newPwd, String tarPwd, String code) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new NameValuePair("new_password", newPwd));
        nvps.add(new NameValuePair("confirm_password", tarPwd));
        nvps.add(new NameValuePair("user_account", account));
        nvps.add(new NameValuePair("client_type", String.valueOf(2)));
        nvps.add(new NameValuePair("mobile_code", code));

        String url = Constants.getNginxServerUrl("/auth/forgetPassword", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "modifyInitialPassword->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "modifyInitialPassword->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Encrypts a password with AES, using a key derived from keyword, and returns the ciphertext
     * as a Base64 string. Both login and token requests call it with the account as keyword. A
     * null return tells those callers to send the plain password with isHttps set to false.
     */
    public String encryptUcPassword(String keyword, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // The 32-byte SHA-256 digest of the keyword serves directly as an AES-256 key.
            // getBytes without a charset uses the platform default encoding, so non-ASCII accounts
            // depend on that default.
            byte[] key = md.digest(keyword.getBytes());
            // PKCS7 padding rounds the UTF-8 password up to the next 16-byte block. For example, a
            // 5-byte password becomes 16 bytes of ciphertext and 24 Base64 characters.
            // Base64.DEFAULT also appends a line break, which stays in the returned string.
            Cipher cp = Cipher.getInstance("AES/ECB/PKCS7Padding");
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
            cp.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            byte[] data = cp.doFinal(password.getBytes("utf-8"));
            byte[] base64 = Base64.encode(data, Base64.DEFAULT);
            return new String(base64);
        } catch (Exception e) {
            LogUtil.e(TAG, "encryptUcPassword->error.", e);
            return null;
        }
    }

    /**
     * Logs in with the account's own server URL. Besides ordinary success, two other cases matter.
     * Codes 301 and 302 carry a uc_cluster_url: the request is repeated once there, and on success
     * that URL stays as the global cluster URL. Code 10152 puts a parsed upgrade URL into body
     * instead of login data.
     */
    public ReturnMessage loginUC(String userAccount, String password, int clientType, String deviceToken, String requestId) {
        boolean isHttps = true;
        // If encryption fails, the plain password is sent and the packer is told via
        // isHttps=false. The login parameters are packed once and reused unchanged for the
        // redirect retry below.
        String cryptPassword = encryptUcPassword(userAccount, password);
        if (cryptPassword == null) {
            isHttps = false;
            cryptPassword = password;
        }

        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = reqPacker.packLoginRequestParam(userAccount, cryptPassword, clientType, deviceToken, requestId, isHttps);
        // This overload takes the account into account when building the URL, whereas the retry
        // below uses the account-less overload. The retry therefore goes to whatever cluster URL
        // was just stored.
        String url = Constants.getUccServerUrl(userAccount, "/user/login", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj == null) {
            LogUtil.e(TAG, "loginUC->response of jsonObj is null!");
            result.errorCode = 173;
            return result;
        }
        try {
            result.errorCode = jsonObj.getInt("code");
            if (result.isSuccessFul()) {
                result.body = respParser.parseLoginResponse(jsonObj);
            } else if (result.errorCode == 302 || result.errorCode == 301) {
                String ucClusterUrl = jsonObj.getString("uc_cluster_url");
                if (ucClusterUrl != null) {
                    ucClusterUrl = Constants.correctURLNotContainPath(ucClusterUrl);
                    // The current cluster URL is saved before it is overwritten, so that a failed
                    // redirected login can put it back.
                    String reserveUcClusterUrl = Constants.getClusterServerUrl();

                    // The new URL must be stored globally before getUccServerUrl runs, because
                    // that call builds the retry URL from the stored cluster URL. Other requests
                    // made meanwhile from other threads also see the new value.
                    Constants.setClusterServerUrl(ucClusterUrl);
                    url = Constants.getUccServerUrl("/user/login", false);
                    request = new UCFormRequest(url, nvps, "POST");
                    JSONObject tmpObj = httpMgr.sendCommonRequest(request);
                    // A null reply to the retry yields 173. Its parsed code replaces the 301/302
                    // that triggered the redirect.
                    result.errorCode = tmpObj != null ? tmpObj.getInt("code") : 173;
                    if (result.isSuccessFul()) {
                        result.body = respParser.parseLoginResponse(tmpObj);
                    } else {
                        /*如果不成功需要回滚*/
                        LogUtil.i(TAG, "loginUC->forward login failure,restore old serverUrl: %s", reserveUcClusterUrl);
                        // Restores the saved URL, so that only a successful redirected login
                        // leaves the global cluster URL changed.
                        Constants.setClusterServerUrl(reserveUcClusterUrl);
                    }
                } else {
                    LogUtil.w(TAG, "loginUC->forward url is null");
                    result.errorCode = 178;
                }
            } else if (result.errorCode == 10152) {
                result.body = respParser.parseUpgradeURLResponse(jsonObj);
            }
        } catch (JSONException e) {
            LogUtil.d(TAG, "loginUC->exception.", e);
            result.errorCode = 174;
        }

        return result;
    }

    /**
     * Sends the user's custom tags to /user/tagUpdate. RequestPacker decides how the collection is
     * serialised. Only the code is returned.
     */
    public ReturnMessage completeUserInfo(Collection<CustomTag> tags) {
        ReturnMessage result = new ReturnMessage();

        List<NameValuePair> nvps = reqPacker.packCompleteInfoParam(tags);
        String url = Constants.getUccServerUrl("/user/tagUpdate", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);

        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                LogUtil.d(TAG, "loginUC->exception.", e);
                result.errorCode = 174;
            }
        } else {
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Saves a phone number for the logged-in user. The name sent comes from user.detail.email when
     * detail exists, and from the account otherwise. getLoginUser must not return null here, as
     * user is dereferenced straight away.
     */
    public ReturnMessage confirmPhoneNumber(String countryCode, String phoneStr) {
        ReturnMessage result = new ReturnMessage();

        UserInfo user = MyApplication.getInstance().getLoginUser();
        String userName = user.detail != null ? user.detail.email : user.userAccount;

        // Country code and number are joined with no separator. For example, "86" and "1234" give
        // "861234". Any "+" or spacing must therefore already be part of the arguments.
        List<NameValuePair> nvps = reqPacker.packUpdUserInfoParam(userName, countryCode + phoneStr);
        String url = Constants.getUccServerUrl("/user/update", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "forgotPassword->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "forgotPassword->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Tells the server the session is ending. Only user_id is placed in the form; only the
     * server's code is returned.
     */
    public ReturnMessage loginout(int userId, String accessToken) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new NameValuePair("user_id", String.valueOf(userId)));
        String url = Constants.getUccServerUrl("/user/logout", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "loginout->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "loginout->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * GET with no form parameters. On success, body holds whatever parseSettingInfoResponse builds
     * from the settings reply.
     */
    public ReturnMessage requestSettingsMap() {
        ReturnMessage result = new ReturnMessage();
        String url = Constants.getUccServerUrl("/user/setting", true);
        UCFormRequest request = new UCFormRequest(url, null, "GET");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
                if (result.isSuccessFul()) {
                    result.body = respParser.parseSettingInfoResponse(jsonObj);
                }
            } catch (JSONException e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "requestSettingsMap ----> json exception! ", e);
            }
        } else {
            LogUtil.e(TAG, "requestSettingsMap->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * 会议设置拉取
     */
    public ReturnMessage requestConfSettingsMap() {
        // Fetches the conference settings with the same pattern as requestSettingsMap, but from
        // /user/confsetting and through parseConfSettingInfoResponse.
        ReturnMessage result = new ReturnMessage();
        String url = Constants.getUccServerUrl("/user/confsetting", true);
        UCFormRequest request = new UCFormRequest(url, null, "GET");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
                if (result.isSuccessFul()) {
                    result.body = respParser.parseConfSettingInfoResponse(jsonObj);
                }
            } catch (JSONException e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "requestConfSettingsMap ----> json exception! ", e);
            }
        } else {
            LogUtil.e(TAG, "requestConfSettingsMap->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Sends a new avatar value to /user/update, with the parameter packed by RequestPacker. Only
     * the code is returned; the local user object is not changed here.
     */
    public ReturnMessage updateHeadPortrait(String head) {

        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = reqPacker.packUpdAvatarParam(head);
        String url = Constants.getUccServerUrl("/user/update", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "updateHeadPortrait->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "updateHeadPortrait->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Updates the "personal_sign" field through the generic user-update packer. Only the code is
     * returned.
     */
    public ReturnMessage updatePersonSign(String descp) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = reqPacker.packUserUpdateParam("personal_sign", descp);
        String url = Constants.getUccServerUrl("/user/update", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "updatePersonSign->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "updatePersonSign->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Changes the password while logged in. Old, new and confirmation values are sent as given,
     * with no encryption step like the one in login.
     */
    public ReturnMessage modifyPassword(String oldPw, String newPw, String tarPw) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new NameValuePair("old_password", oldPw));
        nvps.add(new NameValuePair("new_password", newPw));
        nvps.add(new NameValuePair("confirm_password", tarPw));
        String url = Constants.getUccServerUrl("/user/resetPassword", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "updateUserState->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "updateUserState->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Turns call forwarding on or off through /user/settingUpdate, with "is_open" set to "1" or
     * "0". The setting methods that follow all post to the same endpoint and differ only in what
     * the packer puts in.
     */
    public ReturnMessage updateCallForwardState(boolean ck) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = reqPacker.packUpdSettingRequestParam("is_open", ck ? "1" : "0");
        String url = Constants.getUccServerUrl("/user/settingUpdate", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "updateCallForwardState->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "updateCallForwardState->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Stores the access type as its decimal string under "access_type".
     */
    public ReturnMessage updateAccessType(int accessType) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = reqPacker.packUpdSettingRequestParam("access_type", String.valueOf(accessType));
        String url = Constants.getUccServerUrl("/user/settingUpdate", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "updateAccessType->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "updateAccessType->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Sends an auto-reply type and message, both packed together by RequestPacker.
     */
    public ReturnMessage updateAutoReply(int type, String msg) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = reqPacker.packUpdSettingAutoReplyRequestParam(type, msg);
        String url = Constants.getUccServerUrl("/user/settingUpdate", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "updateAutoReply->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "updateAutoReply->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Sends the login-notification flag, packed by RequestPacker.
     */
    public ReturnMessage updateLoginNotify(boolean ck) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = reqPacker.packUpdSettingLoginNotifyRequestParam(ck);
        String url = Constants.getUccServerUrl("/user/settingUpdate", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "updateLoginNotify->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "updateLoginNotify->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Sends the PC-notification flag, packed by RequestPacker.
     */
    public ReturnMessage updatePCNotify(boolean ck) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = reqPacker.packUpdSettingPCNotifyRequestParam(ck);
        String url = Constants.getUccServerUrl("/user/settingUpdate", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "updatePCNotify->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "updatePCNotify->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Fetches miscellaneous post-login data. Its only use here is the device_online_status object:
     * the PC and Mac values are cached and a broadcast is sent. No body is set, so callers learn
     * of the outcome only through the cache and the broadcast.
     */
    public ReturnMessage getLoginMiscData() {
        ReturnMessage result = new ReturnMessage();
        String url = Constants.getUccServerUrl("/user/miscdata", true);
        UCFormRequest request = new UCFormRequest(url, null, "GET");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
                if (result.isSuccessFul()) {
                    JSONObject jo = jsonObj.optJSONObject("data");
                    if (jo != null) {
                        JSONObject job = jo.optJSONObject("device_online_status");
                        if (job != null) {
                            // optInt returns 0 for a missing key. An absent status is therefore
                            // cached as 0 instead of leaving the previous value in place.
                            int pcStatus = job.optInt("pc_status");
                            int macStatus = job.optInt("mac_status");
                            MyApplication.getInstance().pushToCache("pc_status", pcStatus);
                            MyApplication.getInstance().pushToCache("mac_status", macStatus);
                            // Sent only after both values have been cached, so receivers that read
                            // the cache on this action see the fresh pair.
                            Intent intent = new Intent("com.sellelor.uc.action.pc_status_notify");
                            BroadcastUtil.sendBroadcast(intent);
                        }
                    }
                }
            } catch (JSONException e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "getLoginMiscData->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "getLoginMiscData->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Sets the conference reminder interval. The value is nested as
     * {"conf":{"alert_interval_time":time}} inside a single "data" form field. For example, time
     * 15 sends data={"conf":{"alert_interval_time":15}}.
     */
    public ReturnMessage updateConfAlertTime(int time) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        JSONObject json = new JSONObject();
        try {
            JSONObject conf = new JSONObject();
            conf.put("alert_interval_time", time);
            json.put("conf", conf);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        nvps.add(new NameValuePair("data", json.toString()));
        String url = Constants.getUccServerUrl("/user/settingUpdate", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "updateConfAlertTime->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "updateConfAlertTime->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * 会议设置更新
     */
    public ReturnMessage updateConfSetting(String key, int value) {
        // Updates one conference setting. Unlike updateConfAlertTime, the pair sits at the top
        // level, as {key:value}. For example, key "x" with value 1 sends data={"x":1} to
        // /user/confsettingupdate.
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        JSONObject json = new JSONObject();
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        nvps.add(new NameValuePair("data", json.toString()));
        String url = Constants.getUccServerUrl("/user/confsettingupdate", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "updateConfSetting->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "updateConfSetting->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Generic user-field update: RequestPacker packs key and value, and the request goes to
     * /user/update. confirmPhoneNumber uses the same packer.
     */
    public ReturnMessage updateUserInfo(String key, String value) {
        ReturnMessage result = new ReturnMessage();

        List<NameValuePair> nvps = reqPacker.packUpdUserInfoParam(key, value);
        String url = Constants.getUccServerUrl("/user/update", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                result.errorCode = 174;
                LogUtil.d(TAG, "updateUserInfo->json exception ", e);
            }
        } else {
            LogUtil.e(TAG, "updateUserInfo-->response of  json is null!!!");
            result.errorCode = 173;
        }

        return result;
    }

    /**
     * Writes one call-forward setting, with slot as the setting name. The packed parameters are
     * logged at debug level before sending.
     */
    public ReturnMessage updateCallForwardNumber(String slot, String value) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = reqPacker.packUpdSettingRequestParam(slot, value);
        LogUtil.d(TAG, "reqParams =%s", nvps.toString());
        String url = Constants.getUccServerUrl("/user/settingUpdate", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "updateCallForwardState->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "updateCallForwardState->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Sends the flag allowing conference participants to invite others. RequestPacker packs the
     * flag, and the request goes to the shared settings-update endpoint.
     */
    public ReturnMessage updateAllowConfPartInviteState(boolean flag) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = reqPacker.packUpdCallRequestParam(flag);
        String url = Constants.getUccServerUrl("/user/settingUpdate", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "updateCallForwardState->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "updateCallForwardState->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Fetches a page of chat sessions. end_time is sent only when it is positive, so 0 means "no
     * upper bound". On success, body holds the parsed list, errorMessage holds the server's "msg"
     * text, and a positive "timestamp" updates the application's server time.
     */
    public ReturnMessage requestSessionMsgSessions(int orderType, int count, long serverTime, long localServerTime, long lastContactTime, long lastGroupTime, int top) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new NameValuePair("count", String.valueOf(count)));
        nvps.add(new NameValuePair("start_time", String.valueOf(serverTime)));
        if (localServerTime > 0) {
            nvps.add(new NameValuePair("end_time", String.valueOf(localServerTime)));
        }
        nvps.add(new NameValuePair("last_contact_time", String.valueOf(lastContactTime)));
        nvps.add(new NameValuePair("last_group_time", String.valueOf(lastGroupTime)));
        nvps.add(new NameValuePair("top", String.valueOf(top)));
        String url = Constants.getUccServerUrl("/message/sessions", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "GET");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
                if (result.isSuccessFul()) {
                    result.body = respParser.parseSessionListResponse(jsonObj);
                    result.errorMessage = jsonObj.optString("msg");

                    // optLong gives 0 when the key is missing, so the guard leaves the stored
                    // server time unchanged in that case. A non-positive value is also ignored.
                    long serverTimeStamp = jsonObj.optLong("timestamp");
                    if (serverTimeStamp > 0) {
                        MyApplication.getInstance().setServerTimeStamp(serverTimeStamp);
                    }
                } else {
                    LogUtil.e(TAG, "requestSessionMsgList->error status code = %d", result.errorCode);
                    // Non-zero server codes are passed through ErrorHandler.mergeNetError, so the
                    // caller receives the merged value rather than the raw code.
                    result.errorCode = ErrorHandler.mergeNetError(result.errorCode);
                }
            } catch (Exception e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "requestSessionMsgList->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestSessionMsgList->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Fetches message content starting from one sequence number. The sequence is wrapped in a
     * one-element JSON array. For example, 42 is sent as data=[42]. The same value is also given
     * to the parser.
     */
    public ReturnMessage requestMessagesBySeq(long msgSeq, long p2pUserId, long sum) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>(2);
        JSONArray messageIds = new JSONArray();
        messageIds.put(msgSeq);
        nvps.add(new NameValuePair("data", messageIds.toString()));
        nvps.add(new NameValuePair("to_user_id", p2pUserId + ""));
        // The "type" field carries the sum argument, as a decimal string.
        nvps.add(new NameValuePair("type", sum + ""));
        String url = Constants.getUccServerUrl("/message/contentbyseq", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
                if (result.isSuccessFul()) {
                    result.body = respParser.parseMsgListResponse(jsonObj, msgSeq);
                    result.errorMessage = jsonObj.optString("msg");
                } else {
                    LogUtil.e(TAG, "requestMessagesBySeq->error status code = %d", result.errorCode);
                    result.errorCode = ErrorHandler.mergeNetError(result.errorCode);
                }
            } catch (Exception e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "requestMessagesBySeq->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestMessagesBySeq->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Fetches offline messages from start_time on. end_time is only sent when it is positive. On
     * success, body holds the list parsed by parseMsgListResponse.
     */
    public ReturnMessage requestOfflineMsg(int status, int count, long start_time, long end_time) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>(5);
        nvps.add(new NameValuePair("count", String.valueOf(count)));
        nvps.add(new NameValuePair("status", String.valueOf(0)));
        nvps.add(new NameValuePair("start_time", String.valueOf(start_time)));
        if (end_time > 0) {
            nvps.add(new NameValuePair("end_time", String.valueOf(end_time)));
        }
        String url = Constants.getUccServerUrl("/message/offline", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "GET");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
                if (result.isSuccessFul()) {
                    result.body = respParser.parseMsgListResponse(jsonObj);
                } else {
                    LogUtil.e(TAG, "requestOfflineMsg->error status code = %d", result.errorCode);
                    result.errorCode = ErrorHandler.mergeNetError(result.errorCode);
                }
            } catch (Exception e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "requestOfflineMsg->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestOfflineMsg->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Fetches one group's details. mount_id is only sent when it is positive. On code 0, the
     * parsed info goes into body; other codes go through mergeNetError.
     */
    public ReturnMessage requestDiscussionInfo(int groupId, int mountId) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>(4);
        nvps.add(new NameValuePair("group_id", String.valueOf(groupId)));
        if (mountId > 0) {
            nvps.add(new NameValuePair("mount_id", String.valueOf(mountId)));
        }
        String url = Constants.getUccServerUrl("/group/info", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "GET");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
                if (result.errorCode == 0) {
                    result.body = respParser.parseDiscussionInfoResponse(jsonObj);
                } else {
                    LogUtil.e(TAG, "requestMsgList->error status code = %d", result.errorCode);
                    result.errorCode = ErrorHandler.mergeNetError(result.errorCode);
                }
            } catch (Exception e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "requestMsgList->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestMsgList->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Sets who can see a group. Group id and scope are both sent as decimal strings, and only the
     * code is returned.
     */
    public ReturnMessage setGroupDisplayScope(int groupId, int displayScope) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>(2);
        nvps.add(new NameValuePair("group_id", String.valueOf(groupId)));
        nvps.add(new NameValuePair("display_scope", String.valueOf(displayScope)));
        String url = Constants.getUccServerUrl("/group/setScope", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);

        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
            } catch (Exception e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "requestMsgList->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestMsgList->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Hands the group to the user given by account. The type argument is passed through as the
     * server's "type" field.
     */
    public ReturnMessage transferGroup(int groupId, int account, int type) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>(3);
        nvps.add(new NameValuePair("group_id", String.valueOf(groupId)));
        nvps.add(new NameValuePair("transferee", String.valueOf(account)));
        nvps.add(new NameValuePair("type", String.valueOf(type)));
        String url = Constants.getUccServerUrl("/group/transfer", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);

        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
            } catch (Exception e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "requestMsgList->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestMsgList->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Sets whether only admins may invite to a group. The local discussion DAO is updated only
     * after the server accepts, so the local copy never runs ahead of the server.
     */
    public ReturnMessage setGroupInviteStatus(int groupId, int onlyAdminInvite) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>(2);
        nvps.add(new NameValuePair("group_id", String.valueOf(groupId)));
        nvps.add(new NameValuePair("onlyAdminInvite", String.valueOf(onlyAdminInvite)));
        String url = Constants.getUccServerUrl("/group/invitestatus", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);

        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
                if (result.isSuccessFul()) {
                    AppFactory.getDiscussionDAO().updateGroupInviteStatus(groupId, onlyAdminInvite);
                }
            } catch (Exception e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "requestMsgList->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestMsgList->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Sets a group's watermark flag and, only on success, writes the same value into the local
     * discussion DAO.
     */
    public ReturnMessage setWatermark(int groupId, int watermark) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>(2);
        nvps.add(new NameValuePair("group_id", String.valueOf(groupId)));
        nvps.add(new NameValuePair("watermark", String.valueOf(watermark)));
        String url = Constants.getUccServerUrl("/group/watermark", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);

        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
                if (result.isSuccessFul()) {
                    AppFactory.getDiscussionDAO().updateWatermark(groupId, watermark);
                }
            } catch (Exception e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "requestMsgList->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestMsgList->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Asks the server about the relation with one contact. On success, body holds the result of
     * parseRelaCheckResponse.
     */
    public ReturnMessage isMyStarContacter(int contact_id) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>(1);
        nvps.add(new NameValuePair("contact_id", String.valueOf(contact_id)));
        String url = Constants.getUccServerUrl("/contact/relaCheck", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
                if (result.isSuccessFul()) {
                    result.body = respParser.parseRelaCheckResponse(jsonObj);
                }
            } catch (Exception e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "requestMsgList->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestMsgList->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Pins or unpins a group through /group/setTop, passing setType as "is_top". Failure codes are
     * merged, and there is no body.
     */
    public ReturnMessage requestSetDiscussionTop(int group_id, int setType) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>(5);
        nvps.add(new NameValuePair("group_id", String.valueOf(group_id)));
        nvps.add(new NameValuePair("is_top", String.valueOf(setType)));
        String url = Constants.getUccServerUrl("/group/setTop", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
                if (!result.isSuccessFul()) {
                    result.errorCode = ErrorHandler.mergeNetError(result.errorCode);
                }
            } catch (Exception e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "requestMsgList->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestMsgList->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Sets do-not-disturb for a group, with setType sent as "type". Failure codes are merged.
     */
    public ReturnMessage requestSetDiscussionNotDisturb(int group_id, int setType) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>(5);
        nvps.add(new NameValuePair("group_id", String.valueOf(group_id)));
        nvps.add(new NameValuePair("type", String.valueOf(setType)));
        String url = Constants.getUccServerUrl("/group/nodisturb", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
                if (!result.isSuccessFul()) {
                    result.errorCode = ErrorHandler.mergeNetError(result.errorCode);
                }
            } catch (Exception e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "requestMsgList->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestMsgList->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Unbinds a group by id. Failure codes are merged, and there is no body.
     */
    public ReturnMessage unBindDiscussion(int group_id) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>(4);
        nvps.add(new NameValuePair("group_id", String.valueOf(group_id)));
        String url = Constants.getUccServerUrl("/group/unbind", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
                if (!result.isSuccessFul()) {
                    result.errorCode = ErrorHandler.mergeNetError(result.errorCode);
                }
            } catch (Exception e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "requestMsgList->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestMsgList->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Updates a group's logo URL. There is no null check on the reply: a null reply, or one
     * without a code, makes getInt throw inside the try, and the catch reports it as 10450. This
     * method never yields 173.
     */
    public ReturnMessage requestUpdateGroupLogo(int groupId, String logoPath) {
        List<NameValuePair> nvps = new ArrayList<NameValuePair>(5);
        nvps.add(new NameValuePair("group_id", String.valueOf(groupId)));
        nvps.add(new NameValuePair("logo_url", logoPath));
        String url = Constants.getUccServerUrl("/group/logoUpdate", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        ReturnMessage result = new ReturnMessage();
        try {
            result.errorCode = jsonObj.getInt("code");
        } catch (Exception e) {
            LogUtil.e(TAG, "requestUpdateGroupLogo->exception: %s", e.getMessage());
            result.errorCode = 10450;
        }
        return result;
    }

    /**
     * Overload that passes entity 0 to the full version.
     */
    public ReturnMessage requestMsgListById(int type, int accountA, int startSeq, long endSeq, long startIndex, int endIndex, int principal) {
        return requestMsgListById(type, accountA, startSeq, endSeq, startIndex, endIndex, principal, 0);
    }

    /**
     * Fetches message content for a range described by sequence and index bounds. RequestPacker
     * turns all eight arguments into query parameters, and the request is sent as a GET. On
     * success, body is the parsed message list.
     */
    public ReturnMessage requestMsgListById(int type, int accountA, int startSeq, long endSeq, long startIndex, int endIndex, int principal, int entity) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = reqPacker.packRequestMsgListByIdParam(type, accountA, startSeq, endSeq, startIndex, endIndex, principal, entity);
        String url = Constants.getUccServerUrl("/message/contentbyid", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "GET");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
                if (result.isSuccessFul()) {
                    result.body = respParser.parseMsgListResponse(jsonObj);
                } else {
                    LogUtil.e(TAG, "requestMsgListById->error status code = %d", result.errorCode);
                    result.errorCode = ErrorHandler.mergeNetError(result.errorCode);
                }
            } catch (Exception e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "requestMsgListById->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestMsgListById->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Asks how many users have not yet read the given messages. productCode is sent as "type" and
     * the type argument as "to_user_id". The sequences form the "data" array. A null mSeqs sends
     * "[]".
     */
    public ReturnMessage requestMsgUnreadCount(int productCode, long type, long[] mSeqs) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>(3);
        nvps.add(new NameValuePair("type", String.valueOf(productCode)));
        nvps.add(new NameValuePair("to_user_id", String.valueOf(type)));
        JSONArray messageIds = new JSONArray();
        try {
            if (mSeqs != null) {
                for (int i = 0; i < mSeqs.length; i++)
                    messageIds.put(mSeqs[i]);
            }
            nvps.add(new NameValuePair("data", messageIds.toString()));
        } catch (Exception e) {
            // Returns early with 174 without sending anything, if building the array or adding the
            // parameter throws.
            LogUtil.e(TAG, "requestMsgUnreadCount->packMSeqs->exception", e);
            result.errorCode = 174;
            return result;
        }
        String url = Constants.getUccServerUrl("/message/unreadusercount", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
                if (result.isSuccessFul()) {
                    result.body = respParser.parseUnreadCountsResponse(jsonObj);
                } else {
                    LogUtil.e(TAG, "requestMsgUnreadCount->error status code = %d", result.errorCode);
                    result.errorCode = ErrorHandler.mergeNetError(result.errorCode);
                }
            } catch (Exception e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "requestMsgUnreadCount->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestMsgUnreadCount->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Same request shape as requestMsgUnreadCount, sent to /message/unreaduserlist. On success,
     * body holds the parsed unread-user list instead of counts.
     */
    public ReturnMessage requestMsgUnreadUsers(int productCode, long type, long[] mSeqs) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>(3);
        nvps.add(new NameValuePair("type", String.valueOf(productCode)));
        nvps.add(new NameValuePair("to_user_id", String.valueOf(type)));
        JSONArray messageIds = new JSONArray();
        try {
            if (mSeqs != null) {
                for (int i = 0; i < mSeqs.length; i++)
                    messageIds.put(mSeqs[i]);
            }
            nvps.add(new NameValuePair("data", messageIds.toString()));
        } catch (Exception e) {
            LogUtil.e(TAG, "requestMsgUnreadUsers->packMSeqs->exception", e);
            result.errorCode = 174;
            return result;
        }
        String url = Constants.getUccServerUrl("/message/unreaduserlist", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
                if (result.isSuccessFul()) {
                    result.body = respParser.parseUnreadUsersResponse(jsonObj);
                } else {
                    LogUtil.e(TAG, "requestMsgUnreadUsers->error status code = %d", result.errorCode);
                    result.errorCode = ErrorHandler.mergeNetError(result.errorCode);
                }
            } catch (Exception e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "requestMsgUnreadUsers->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestMsgUnreadUsers->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }


    /**
     * Creates a group from the given members and options. A null packer result means the input
     * could not be packed: 176 is returned and no request is made. On code 0, body holds the
     * created group as parsed by parseCreateGroupResponse.
     */
    public ReturnMessage requestCreateDiscussion(List<Contacter> contacters, String name, int maxMembers, int dispScope, String logoPath, int type, boolean isWatermark, String description) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = reqPacker.packCreateGroupParam(name, contacters, maxMembers, dispScope, logoPath, type, isWatermark, description);
        if (nvps == null) {
            result.errorCode = 176;
            return result;
        }

        String url = Constants.getUccServerUrl("/group/create", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
                if (result.errorCode == 0) {
                    result.body = respParser.parseCreateGroupResponse(jsonObj);
                }
            } catch (JSONException e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "requestCreateDiscussion->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestCreateDiscussion->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }


    /**
     * Adds members to a group and, on success, returns the parsed group update in body. Code 10410
     * is kept as is, so callers can react to that exact value. Every other failure code goes
     * through mergeNetError.
     */
    public ReturnMessage requestAddMembersToDiscussion(int groupId, List<Contacter> contacters) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = reqPacker.packGroupMemberAddParam(groupId, contacters);
        if (nvps == null) {
            result.errorCode = 176;
            return result;
        }

        String url = Constants.getUccServerUrl("/group/addMember", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
                if (result.isSuccessFul()) {
                    result.body = respParser.parseGroupUpdateResponse(jsonObj);
                } else if (result.errorCode != 10410) {
                    result.errorCode = ErrorHandler.mergeNetError(result.errorCode);
                }
            } catch (JSONException e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "requestAddMember->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestAddMember->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Removes the given accounts from a group through /group/kick, with type passed to the packer.
     * A null packer result gives 176 without sending.
     */
    public ReturnMessage requestDeleteMembersFromDiscussion(int groupId, List<Integer> accounts, int type) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = reqPacker.packDeleteMembersParam(groupId, accounts, type);
        if (nvps == null) {
            result.errorCode = 176;
            return result;
        }

        String url = Constants.getUccServerUrl("/group/kick", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
                if (!result.isSuccessFul()) {
                    result.errorCode = ErrorHandler.mergeNetError(result.errorCode);
                }
            } catch (JSONException e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "requestAddMember->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestAddMember->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Renames a group. On success, body holds the parsed group update, as for adding members. A
     * null packer result gives 176.
     */
    public ReturnMessage updateDiscussionName(int groupId, String name) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = reqPacker.packGroupNameUpdateParam(groupId, name);
        if (nvps == null) {
            result.errorCode = 176;
            return result;
        }

        String url = Constants.getUccServerUrl("/group/nameUpdate", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
                if (result.isSuccessFul()) {
                    result.body = respParser.parseGroupUpdateResponse(jsonObj);
                }
            } catch (JSONException e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "updateDiscussionName->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "updateDiscussionName->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Lists groups with optional paging and sorting. page is sent when it is 0 or more, count only
     * when it is positive, and the sort fields only when they are non-empty. A call with all
     * parameters unset sends a bare GET.
     */
    public ReturnMessage requestDiscussionList(int page, int count, String sort_by, String direction) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        if (page >= 0) {
            nvps.add(new NameValuePair("page", String.valueOf(page)));
        }
        if (count > 0) {
            nvps.add(new NameValuePair("count", String.valueOf(count)));
        }
        if (!TextUtils.isEmpty(sort_by)) {
            nvps.add(new NameValuePair("sort_by", String.valueOf(sort_by)));
        }
        if (!TextUtils.isEmpty(direction)) {
            nvps.add(new NameValuePair("direction", direction));
        }
        String url = Constants.getUccServerUrl("/group/list", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "GET");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
                if (result.errorCode == 0) {
                    result.body = respParser.parseDiscussionListResponse(jsonObj);
                }
            } catch (Exception e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "requestUserInfo->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestUserInfo->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Lists apps from the external API server. It posts a UCJSONRequest with no body, rather than
     * a form request like the UC server calls above.
     */
    public ReturnMessage requestAppList() {
        ReturnMessage result = new ReturnMessage();
        String url = Constants.getExtApiServerUrl("/app/list", true);
        UCJSONRequest request = new UCJSONRequest(url, null, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
                if (result.errorCode == 0) {
                    result.body = respParser.parseAppListResponse(jsonObj);
                }
            } catch (Exception e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "requestAppList->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestAppList->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Fetches customer skin data from the external API with an empty JSON POST, parsed by
     * parseSkinListResponse.
     */
    public ReturnMessage requestSkin() {
        ReturnMessage result = new ReturnMessage();
        String url = Constants.getExtApiServerUrl("/skin/getcustomerinfo", true);
        UCJSONRequest request = new UCJSONRequest(url, null, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
                if (result.errorCode == 0) {
                    result.body = respParser.parseSkinListResponse(jsonObj);
                }
            } catch (Exception e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "requestAppList->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestAppList->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Fetches one app's details. The body is {"appId":appId}. For example, 7 sends {"appId":7}.
     */
    public ReturnMessage requestAppInfo(int appId) {
        ReturnMessage result = new ReturnMessage();
        String url = Constants.getExtApiServerUrl("/app/get", true);
        JSONObject json = new JSONObject();
        try {
            json.put("appId", appId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UCJSONRequest request = new UCJSONRequest(url, json, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
                if (result.errorCode == 0) {
                    result.body = respParser.parseAppInfoResponse(jsonObj);
                }
            } catch (Exception e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "requestAppList->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestAppList->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Fetches several apps at once. appIds must not be null: the loop that copies them into the
     * JSON array runs before any try block. An empty array sends "appIds":[].
     */
    public ReturnMessage requestAppsInfo(int userId, String sessionId, int[] appIds) {
        ReturnMessage result = new ReturnMessage();
        String url = Constants.getExtApiServerUrl("/app/batchget", true);
        JSONArray array = new JSONArray();
        for (int i = 0; i < appIds.length; i++) {
            array.put(appIds[i]);
        }
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("sessionId", sessionId);
            json.put("appIds", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UCJSONRequest request = new UCJSONRequest(url, json, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
                if (result.errorCode == 0) {
                    result.body = respParser.parseAppsInfoResponse(jsonObj);
                }
            } catch (Exception e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "requestAppsInfo->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestAppsInfo->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }


    /**
     * Posts a call record to an external endpoint. The uuid argument is used as the full request
     * URL, and sendAPICommonRequest is used instead of sendCommonRequest. Only the code is kept;
     * success is just logged.
     */
    public ReturnMessage requestJSPbxCallRecord(String uuid, String busiData, CallRecord cr) {
        ReturnMessage result = new ReturnMessage();
        JSONObject json = new JSONObject();
        try {
            JSONObject callInfo = new JSONObject();
            // The caller's name comes from the logged-in user, which must exist at this point.
            callInfo.put("userName", MyApplication.getInstance().getLoginUser().realName);
            callInfo.put("phoneNumber", cr.phoneNumber);
            // Integer division by 1000. For example, 65400 becomes 65.
            callInfo.put("duration", cr.duration / 1000);
            callInfo.put("callUUID", cr.callUUID);
            callInfo.put("createTime", cr.timestamp);
            callInfo.put("callResult", cr.callResult);
            json.put("callInfo", callInfo);
            json.put("customData", busiData);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        UCJSONRequest request = new UCJSONRequest(uuid, json, "POST");
        JSONObject jsonObj = httpMgr.sendAPICommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
                if (result.errorCode == 0) {
                    LogUtil.d(TAG, "post pbx record succ");
                }
            } catch (Exception e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "requestJSPbxCallRecord->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestJSPbxCallRecord->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Fetches the scan configuration for a site. User id, session id and site id go in a flat JSON
     * body, and the result is parsed by parseScanConfigResponse.
     */
    public ReturnMessage requestScanConfig(int userId, String sessionId, int siteId) {
        ReturnMessage result = new ReturnMessage();
        String url = Constants.getExtApiServerUrl("/sweep/get", true);
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("sessionId", sessionId);
            json.put("siteId", siteId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UCJSONRequest request = new UCJSONRequest(url, json, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
                if (result.errorCode == 0) {
                    result.body = respParser.parseScanConfigResponse(jsonObj);
                }
            } catch (Exception e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "requestScanConfig->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestScanConfig->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Requests an app ticket. User and session sit at the top level of the body, and the site id,
     * app id and the fixed "build":"no" are nested under "data".
     */
    public ReturnMessage requestAppTicket(int userId, String sessionId, int appId, int siteId) {
        ReturnMessage result = new ReturnMessage();
        String url = Constants.getExtApiServerUrl("/ticket/getticket", true);
        JSONObject json = new JSONObject();
        try {
            json.put("userId", userId);
            json.put("sessionId", sessionId);
            JSONObject jo = new JSONObject();
            jo.put("siteId", siteId);
            jo.put("appId", appId);
            jo.put("build", "no");
            json.put("data", jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UCJSONRequest request = new UCJSONRequest(url, json, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
                if (result.errorCode == 0) {
                    result.body = respParser.parseAppTicketResponse(jsonObj);
                }
            } catch (Exception e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "requestScanConfig->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestScanConfig->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Posts an empty JSON request to a caller-supplied URL. On code 0, the raw reply object itself
     * becomes body, without parsing.
     */
    public ReturnMessage requestAppEventCnt(String url) {
        ReturnMessage result = new ReturnMessage();
        UCJSONRequest request = new UCJSONRequest(url, null, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
                if (result.errorCode == 0) {
                    result.body = jsonObj;
                }
            } catch (Exception e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "requestAppList->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestAppList->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Incremental group sync. last_group_time is sent only when it is positive, so 0 asks for
     * everything. On success, the reply's "timestamp" is returned as a string in errorMessage, so
     * the caller can use it as the next sync point.
     */
    public ReturnMessage requestSyncDiscussionList(int page, int count, long timestamp) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        if (page >= 0) {
            nvps.add(new NameValuePair("page", String.valueOf(page)));
        }
        if (count > 0) {
            nvps.add(new NameValuePair("count", String.valueOf(count)));
        }
        if (timestamp > 0) {
            nvps.add(new NameValuePair("last_group_time", String.valueOf(timestamp)));
        }
        String url = Constants.getUccServerUrl("/group/all", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "GET");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
                if (result.isSuccessFul()) {
                    result.body = respParser.parseDiscussionListResponse(jsonObj);
                    result.errorMessage = jsonObj.optString("timestamp");
                }
            } catch (Exception e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "requestUserInfo->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestUserInfo->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Changes the status of the messages in one conversation. type and chatId are sent as "type"
     * and "to_user_id"; only the code is returned.
     */
    public ReturnMessage requestUpdateMsgState(int type, long chatId) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new NameValuePair("type", String.valueOf(type)));
        nvps.add(new NameValuePair("to_user_id", String.valueOf(chatId)));
        String url = Constants.getUccServerUrl("/message/statuschangebyid", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
            } catch (Exception e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "requestUserInfo->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestUserInfo->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Saves a document into a group. The packer runs inside the try, because it can throw
     * JSONException; that case gives 174, and any other exception 173. optInt treats a missing
     * code as 0, so a reply without a code is handled as success.
     */
    public ReturnMessage requestSendDocument(int userId, int groupId, DocumentInfo docInfo, int fileType) {
        ReturnMessage result = new ReturnMessage();

        String url = Constants.getUccServerUrl("/group/meetingSave", true);
        try {
            List<NameValuePair> nvps = reqPacker.packDocumentSendParams(userId, groupId, docInfo, fileType);
            UCFormRequest request = new UCFormRequest(url, nvps, "POST");
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                result.errorCode = jsonObj.optInt("code");
                if (result.isSuccessFul()) {
                    result.body = respParser.parseSendDocumentResponse(jsonObj);
                } else {
                    LogUtil.e(TAG, "requestSendDocument->send failure, erroCode %d", result.errorCode);
                }
            } else {
                LogUtil.e(TAG, "requestSendDocument->response of jsonObj is null!");
                result.errorCode = 173;
            }
        } catch (JSONException e) {
            result.errorCode = 174;
            LogUtil.e(TAG, "requestSendDocument->json exception", e);
        } catch (Exception e) {
            result.errorCode = 173;
            LogUtil.e(TAG, "requestSendDocument->exception", e);
        }


        return result;
    }


    /**
     * Fetches one page of a group's meeting summaries. pageIndex and pageSize are sent as "page"
     * and "count".
     */
    public ReturnMessage requestMeetingSummaryList(int groupId, int pageIndex, int pageSize) {
        ReturnMessage msg = new ReturnMessage();

        List<NameValuePair> nvps = new ArrayList<NameValuePair>(6);
        nvps.add(new NameValuePair("group_id", String.valueOf(groupId)));
        nvps.add(new NameValuePair("page", String.valueOf(pageIndex)));
        nvps.add(new NameValuePair("count", String.valueOf(pageSize)));
        String url = Constants.getUccServerUrl("/group/meeting", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "GET");

        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                msg.errorCode = jsonObj.getInt("code");
                if (msg.isSuccessFul()) {
                    msg.body = respParser.parseSummaryListResponse(jsonObj);
                }
            } catch (JSONException e) {
                msg.errorCode = 174;
                LogUtil.e(TAG, "requestMeetingSummaryList->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestMeetingSummaryList->response of jsonObj is null!");
            msg.errorCode = 173;
        }
        return msg;
    }

    /**
     * Fetches comments on a file between two timestamps, with count as the limit. On success, body
     * holds the parsed comment list.
     */
    public ReturnMessage requestCommentsList(long fileId, long startTime, long endTime, int count) {
        ReturnMessage msg = new ReturnMessage();

        List<NameValuePair> nvps = new ArrayList<NameValuePair>(0);
        nvps.add(new NameValuePair("file_id", String.valueOf(fileId)));
        nvps.add(new NameValuePair("start_time", String.valueOf(startTime)));
        nvps.add(new NameValuePair("end_time", String.valueOf(endTime)));
        nvps.add(new NameValuePair("count", String.valueOf(count)));
        String url = Constants.getUccServerUrl("/comments/list", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "GET");

        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                msg.errorCode = jsonObj.getInt("code");
                if (msg.isSuccessFul()) {
                    msg.body = respParser.parseCommentsListResponse(jsonObj);
                }
            } catch (JSONException e) {
                msg.errorCode = 174;
                LogUtil.e(TAG, "requestCommentsList->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestCommentsList->response of jsonObj is null!");
            msg.errorCode = 173;
        }
        return msg;
    }

    /**
     * Fetches one file's details. RequestPacker packs file id, group id, auth number and app id,
     * and parseDocumentInfoResponse fills body.
     */
    public ReturnMessage requestDocumentInfo(long fileId, int groupId, String authNumber, int appId) {
        ReturnMessage result = new ReturnMessage();

        List<NameValuePair> nvps = reqPacker.packFileInfoParams(fileId, groupId, authNumber, appId);
        String url = Constants.getUccServerUrl("/group/fileInfo", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "GET");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
                if (result.isSuccessFul()) {
                    result.body = respParser.parseDocumentInfoResponse(jsonObj);
                }
            } catch (Exception e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "requestDocumentInfo->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestDocumentInfo->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Deletes a file from a group. Only the code is returned.
     */
    public ReturnMessage requestDelDocument(int groupId, long fileId) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>(5);
        nvps.add(new NameValuePair("file_id", String.valueOf(fileId)));
        nvps.add(new NameValuePair("group_id", String.valueOf(groupId)));
        String url = Constants.getUccServerUrl("/group/fileDel", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "requestDocumentInfo->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestDocumentInfo->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Submits a comment. RequestPacker packs all five arguments, and on success body holds the
     * parsed submit response.
     */
    public ReturnMessage requestCommentsSubmit(int comment_type, long contentId, int from, String content, String id) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = reqPacker.packSubmitCommentParam(comment_type, contentId, from, content, id);
        String url = Constants.getUccServerUrl("/comments/submit", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);

        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
                if (result.isSuccessFul()) {
                    result.body = respParser.parseCommentsSubmitResponse(jsonObj);
                }
            } catch (JSONException e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "requestCommentsSubmit->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestCommentsSubmit->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    //发送点对点文档
    public ReturnMessage requestSendDocumentP2P(int userId, int toUserId, DocumentInfo docInfo) {

        // Sends a document in a one-to-one chat. The same exception split as requestSendDocument
        // applies: 174 for JSON errors and 173 for others. A missing code reads as 0. Nothing is
        // placed in body.
        ReturnMessage result = new ReturnMessage();

        String url = Constants.getUccServerUrl("/p2p/file/save", true);
        try {
            List<NameValuePair> nvps = reqPacker.packDocumentSendParamsP2P(userId, toUserId, docInfo);
            UCFormRequest request = new UCFormRequest(url, nvps, "POST");
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                result.errorCode = jsonObj.optInt("code");
                if (!result.isSuccessFul()) {
                    LogUtil.e(TAG, "requestSendDocumentP2P->send failure, erroCode %d", result.errorCode);
                }
            } else {
                LogUtil.e(TAG, "requestSendDocumentP2P->response of jsonObj is null!");
                result.errorCode = 173;
            }
        } catch (JSONException e) {
            result.errorCode = 174;
            LogUtil.e(TAG, "requestSendDocumentP2P->json exception", e);
        } catch (Exception e) {
            result.errorCode = 173;
            LogUtil.e(TAG, "requestSendDocumentP2P->exception", e);
        }

        return result;
    }

    //获取点对点文档列表
    public ReturnMessage getDocumentListP2P(int toUserId, int page, int count) {

        // Lists the documents shared with one user, page by page. Because optInt is used, a
        // missing code counts as success and the parser runs.
        ReturnMessage result = new ReturnMessage();

        String url = Constants.getUccServerUrl("/p2p/file/list", true);
        try {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>(3);
            nvps.add(new NameValuePair("to_user_id", String.valueOf(toUserId)));
            nvps.add(new NameValuePair("page", String.valueOf(page)));
            nvps.add(new NameValuePair("count", String.valueOf(count)));

            UCFormRequest request = new UCFormRequest(url, nvps, "GET");
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                result.errorCode = jsonObj.optInt("code");
                if (result.isSuccessFul()) {
                    result.body = respParser.parseDocumentListP2PResponse(jsonObj);
                } else {
                    LogUtil.e(TAG, "getDocumentListP2P->send failure, erroCode %d", result.errorCode);
                }
            } else {
                LogUtil.e(TAG, "getDocumentListP2P->response of jsonObj is null!");
                result.errorCode = 173;
            }
        } catch (JSONException e) {
            result.errorCode = 174;
            LogUtil.e(TAG, "getDocumentListP2P->json exception", e);
        } catch (Exception e) {
            result.errorCode = 173;
            LogUtil.e(TAG, "getDocumentListP2P->exception", e);
        }

        return result;
    }

    /**
     * Deletes a shared one-to-one document by content id. Any exception, including JSON ones,
     * gives 173.
     */
    public ReturnMessage deleteDocumentP2P(long contentId) {

        ReturnMessage result = new ReturnMessage();

        String url = Constants.getUccServerUrl("/p2p/file/delete", true);
        try {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>(1);
            nvps.add(new NameValuePair("content_id", String.valueOf(contentId)));

            UCFormRequest request = new UCFormRequest(url, nvps, "POST");
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                result.errorCode = jsonObj.optInt("code");
                if (!result.isSuccessFul()) {
                    LogUtil.e(TAG, "getDocumentListP2P->send failure, erroCode %d", result.errorCode);
                }
            } else {
                LogUtil.e(TAG, "getDocumentListP2P->response of jsonObj is null!");
                result.errorCode = 173;
            }
        } catch (Exception e) {
            result.errorCode = 173;
            LogUtil.e(TAG, "getDocumentListP2P->exception", e);
        }

        return result;
    }

    /**
     * Queries a shared one-to-one document. Only the code is recorded; the reply's content is not
     * placed in body.
     */
    public ReturnMessage queryDocumentInfoP2P(long contentId) {
        ReturnMessage result = new ReturnMessage();

        String url = Constants.getUccServerUrl("/p2p/file/info", true);
        try {
            List<NameValuePair> nvps = new ArrayList<NameValuePair>(1);
            nvps.add(new NameValuePair("content_id", String.valueOf(contentId)));

            UCFormRequest request = new UCFormRequest(url, nvps, "GET");
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                result.errorCode = jsonObj.optInt("code");
                result.isSuccessFul();
            } else {
                LogUtil.e(TAG, "getDocumentListP2P->response of jsonObj is null!");
                result.errorCode = 173;
            }
        } catch (Exception e) {
            result.errorCode = 173;
            LogUtil.e(TAG, "getDocumentListP2P->exception", e);
        }

        return result;
    }

    /**
     * Leaves a group. Only the code is returned.
     */
    public ReturnMessage quitDiscussion(int group_id) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>(4);
        nvps.add(new NameValuePair("group_id", String.valueOf(group_id)));
        String url = Constants.getUccServerUrl("/group/quit", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "quitDiscussion->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "quitDiscussion->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Ends a group through /group/end. Only the code is returned.
     */
    public ReturnMessage endDiscussion(int group_id) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>(4);
        nvps.add(new NameValuePair("group_id", String.valueOf(group_id)));
        String url = Constants.getUccServerUrl("/group/end", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "quitDiscussion->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "quitDiscussion->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Sets a group reminder. setTime is sent verbatim as "remindtime", and rule and setType as
     * decimal strings.
     */
    public ReturnMessage setDiscussionRemind(int group_id, int rule, String setTime, int setType) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>(0);
        nvps.add(new NameValuePair("group_id", String.valueOf(group_id)));
        nvps.add(new NameValuePair("rule", String.valueOf(rule)));
        nvps.add(new NameValuePair("remindtime", setTime));
        nvps.add(new NameValuePair("type", String.valueOf(setType)));

        String url = Constants.getUccServerUrl("/group/remind", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "setDiscussionRemind->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "setDiscussionRemind->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Searches contacts. An empty or null keyword returns 101 at once without a request. The
     * packer is given a null scope, and on success the reply's "data" array is parsed with a null
     * scope as well.
     */
    public ReturnMessage searchContacters(String keyword, ContacterScope scope, int skip, int limit) {
        if (TextUtils.isEmpty(keyword)) {
            LogUtil.d(TAG, "searchContacters->param of keyword is null");
            return new ReturnMessage(101);
        }

        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = reqPacker.packSearchParam(keyword, null, skip, limit);
        String url = Constants.getUccServerUrl("/contact/search", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "GET");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
                if (result.isSuccessFul()) {
                    // getJSONArray requires "data" to be present. A successful reply without it
                    // becomes 174.
                    JSONArray jsonArray = jsonObj.getJSONArray("data");
                    result.body = respParser.parseSearchContactersResponse(jsonArray, null);
                }
            } catch (JSONException e) {
                LogUtil.e(TAG, "searchContacters->json exception", e);
                result.errorCode = 174;
            }
        } else {
            LogUtil.w(TAG, "searchContacters->jsonObj is null");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * General search over the given scope, with startIndex and searchEachCount used for paging. An
     * empty keyword gives 101 without a request.
     */
    public ReturnMessage requestSearch(String keyword, SearchScope scope, int startIndex, int searchEachCount) {
        if (TextUtils.isEmpty(keyword)) {
            LogUtil.d(TAG, "requestSearch->param of keyword is null");
            return new ReturnMessage(101);
        }

        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = reqPacker.packSearchParam(keyword, scope, startIndex, searchEachCount);
        String url = Constants.getUccServerUrl("/search/list", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "GET");
        JSONObject jo = httpMgr.sendCommonRequest(request);
        if (jo != null) {
            try {
                result.errorCode = jo.getInt("code");
                if (result.isSuccessFul()) {
                    result.body = respParser.parseSearchResponse(jo);
                }
            } catch (JSONException e) {
                LogUtil.e(TAG, "requestSearch->json exception", e);
                result.errorCode = 174;
            }
        } else {
            LogUtil.w(TAG, "requestSearch->jsonObj is null");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Search overload that also sends a time window. It uses the packer variant that takes
     * timestamp_start and timestamp_end, and parses the reply the same way.
     */
    public ReturnMessage requestSearch(String key, SearchScope scope, int page, int count, int timestamp_start, int timestamp_end) {

        if (TextUtils.isEmpty(key)) {
            return new ReturnMessage(101);
        }

        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = reqPacker.packSearchParam(key, scope, page, count, timestamp_start, timestamp_end);
        String url = Constants.getUccServerUrl("/search/list", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "GET");
        JSONObject jo = httpMgr.sendCommonRequest(request);
        if (jo != null) {
            try {
                result.errorCode = jo.getInt("code");
                if (result.isSuccessFul()) {
                    result.body = respParser.parseSearchResponse(jo);
                }
            } catch (JSONException e) {
                LogUtil.e(TAG, "requestSearch->json exception", e);
                result.errorCode = 174;
            }
        } else {
            LogUtil.w(TAG, "requestSearch->jsonObj is null");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Looks up which cluster serves an account, optionally narrowed by site URL. On success, body
     * is a HistoryAccount built from the first data element, with the given account and password
     * copied in. The cluster URL is normalised with correctURLNotContainPath. Any exception other
     * than a JSON one gives 173.
     */
    public ReturnMessage requestLookupClusterUrl(String account, String pwd, String siteUrl) {
        ReturnMessage result = new ReturnMessage();
        String url = Constants.getNginxServerUrl("/auth/lookUp", true);
        List<NameValuePair> nvps = new ArrayList<NameValuePair>(5);
        nvps.add(new NameValuePair("user_account", account));
        if (!TextUtils.isEmpty(siteUrl)) {
            nvps.add(new NameValuePair("site_url", siteUrl));
        }
        try {
            UCFormRequest request = new UCFormRequest(url, nvps, "POST");
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                result.errorCode = jsonObj.getInt("code");
                if (result.isSuccessFul()) {
                    HistoryAccount ha = new HistoryAccount();
                    ha.userAccount = account;
                    ha.password = pwd;
                    // Only the first element of "data" is used. A missing or empty array throws
                    // and becomes 174.
                    JSONObject jo = jsonObj.getJSONArray("data").getJSONObject(0);
                    ha.customCode = jo.optString("customer_code");
                    String clusterUrl = jo.getString("uc_cluster_url");
                    ha.serverUrl = Constants.correctURLNotContainPath(clusterUrl);
                    ha.serverIP = jo.optString("ip");
                    // site_id is read with getInt and is therefore mandatory. customer_code, ip
                    // and site_url fall back to "" when absent.
                    ha.siteId = jo.getInt("site_id");
                    ha.siteUrl = jo.optString("site_url", "");
                    result.body = ha;
                }
            } else {
                LogUtil.e(TAG, "lookup->response of jsonObj is null!");
                result.errorCode = 173;
            }
        } catch (JSONException e) {
            result.errorCode = 174;
            LogUtil.e(TAG, "lookup->json exception", e);
        } catch (Exception e) {
            result.errorCode = 173;
            LogUtil.e(TAG, "lookup->exception", e);
        }
        return result;
    }

    /**
     * Resolves host names to IP addresses. Every argument is put into one JSON array, the "dnl"
     * parameter. For example, "a.com" and "b.com" give ["a.com","b.com"]; with no arguments, "[]"
     * is sent. On code 0, body is the reply's data array, or null if it is absent.
     */
    public ReturnMessage requestIP(String... url) {

        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>(1);
        JSONArray array = new JSONArray();
        for (String s : url) {
            array.put(s);
        }
        nvps.add(new NameValuePair("dnl", array.toString()));
        // The system property uc.httpdns, when set, overrides the default address in
        // Constants.URL_HTTPDNS_IP.
        UCFormRequest request = new UCFormRequest(System.getProperty("uc.httpdns", Constants.URL_HTTPDNS_IP), nvps, "GET");
        JSONObject jsonObj = httpMgr.sendAPICommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
                if (result.errorCode == 0) {
                    result.body = jsonObj.optJSONArray("data");
                }
            } catch (Exception e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "requestIP->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestIP->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * 下载资源文件
     *
     * @param from 下载文件的url
     * @param to   下载文件的存放路径
     * @return 下载结果，见{@linkplain ReturnMessage}
     */
    public ReturnMessage downloadFile(String from, String to) {
        // Same download with no progress listener.
        return downloadFile(from, to, null);
    }

    /**
     * 下载资源文件
     *
     * @param from     下载文件的url
     * @param to       下载文件的存放路径
     * @param listener 下载进度监听器
     * @return 下载结果，见{@linkplain ReturnMessage}
     */
    public ReturnMessage downloadFile(String from, String to, OnTaskFinishListener<Float> listener) {
        // Downloads a file to a local path. Empty arguments give 101. A missing parent directory
        // gives 104 before any network use; the directory is never created here. On a parsed
        // reply, body is the target path, even when the code is not 0.
        ReturnMessage result = new ReturnMessage();
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to)) {
            result.errorCode = 101;
            return result;
        }

        File f = new File(to);
        File dir_file = f.getParentFile();
        if (!dir_file.exists()) {
            result.errorCode = 104;
            return result;
        }

        JSONObject jo = httpMgr.downloadFile(from, to, listener);
        if (jo != null) {
            try {
                result.errorCode = jo.getInt("code");
                result.body = to;
            } catch (JSONException e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "downloadFile->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "downloadFile->response of jsonObj is null!");
            result.errorCode = 173;
        }

        return result;
    }

    /**
     * Deletes a file on the file server. The outcome is carried in response headers: X-Tang-Result
     * 0 means success; any other value makes errorCode the X-Tang-Error-Code header. A non-200
     * status gives 178, and any exception, including a null connection, gives 173.
     */
    public ReturnMessage requestDeleteFSFile(int appId, long userId, String dfsKey, String fileId) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = reqPacker.packFsDelParams(appId, userId, dfsKey, fileId);
        String url = Constants.getFSServerUrl("/hddel", false);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        HttpURLConnection connection = null;
        try {
            connection = httpMgr.sendRequestForConnection(request, true);
            int httpCode = connection.getResponseCode();
            if (httpCode == HttpURLConnection.HTTP_OK) {
                // The header defaults to 0, so a 200 reply without X-Tang-Result counts as
                // success. Likewise, a missing error-code header in the failure branch leaves
                // errorCode at 0.
                int xTangResult = connection.getHeaderFieldInt("X-Tang-Result", 0);
                if (xTangResult == 0) {
                    result.errorCode = 0;
                    LogUtil.i(TAG, "requestDeleteFSFile->del file success, a = %d, u = %d, k = %s, fid = %s", appId, userId, dfsKey, fileId);
                } else {
                    int xTangErrorCode = connection.getHeaderFieldInt("X-Tang-Error-Code", 0);
                    result.errorCode = xTangErrorCode;
                    LogUtil.i(TAG, "requestDeleteFSFile->del file failure, errorcode = %d, a = %d, u = %d, k = %s, fid = %s", xTangErrorCode, appId, userId, dfsKey, fileId);
                }
            } else {
                LogUtil.w(TAG, "requestDeleteFSFile->http response error, responseCode = %d, a = %d, u = %d, k = %s, fid = %s", httpCode, appId, userId, dfsKey, fileId);
                result.errorCode = 178;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "requestDeleteFSFile->exception, a = %d, u = %d, k = %s, fid = %s, msg = %s", appId, userId, dfsKey, fileId, e.getMessage());
            result.errorCode = 173;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Subscribes to status updates for an organisation id, sent as "org_id". Failure codes are
     * merged.
     */
    public ReturnMessage statusSubscribe(int comId) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>(4);
        nvps.add(new NameValuePair("org_id", String.valueOf(comId)));
        String url = Constants.getUccServerUrl("/org/statusSubscribe", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
                if (!result.isSuccessFul()) {
                    result.errorCode = ErrorHandler.mergeNetError(result.errorCode);
                }
            } catch (JSONException e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "statusSubscribe->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "statusSubscribe->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Cancels the organisation status subscription. Same shape as statusSubscribe.
     */
    public ReturnMessage abortStatusSubscribe(int comId) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>(4);
        nvps.add(new NameValuePair("org_id", String.valueOf(comId)));
        String url = Constants.getUccServerUrl("/org/statusUnsubscribe", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
                if (!result.isSuccessFul()) {
                    result.errorCode = ErrorHandler.mergeNetError(result.errorCode);
                }
            } catch (JSONException e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "abortStatusSubscribe->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "abortStatusSubscribe->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Reads and changes presence subscriptions in one call. Each id list is sent as a JSON array
     * only when it is non-null and non-empty, and "unsuball" is sent only when true. On success,
     * body is a list of UserStatus, one per data element, in the server's order.
     */
    public ReturnMessage queryUserstatus(int[] getusers, int[] subusers, int[] cancelsubusers, boolean cancelsuball) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>(4);
        if (getusers != null && getusers.length > 0) {
            JSONArray users = new JSONArray();
            for (int user : getusers) {
                users.put(user);
            }
            nvps.add(new NameValuePair("getusers", users.toString()));
        }

        if (subusers != null && subusers.length > 0) {
            JSONArray subUsers = new JSONArray();
            for (int user : subusers) {
                subUsers.put(user);
            }
            nvps.add(new NameValuePair("subusers", subUsers.toString()));
        }

        if (cancelsubusers != null && cancelsubusers.length > 0) {
            JSONArray unsubUsers = new JSONArray();
            for (int user : cancelsubusers) {
                unsubUsers.put(user);
            }
            nvps.add(new NameValuePair("unsubusers", unsubUsers.toString()));
        }

        // Sent as the string "true". false leaves the parameter out instead of sending "false".
        if (cancelsuball) {
            nvps.add(new NameValuePair("unsuball", cancelsuball + ""));
        }

        // Built directly from the stored cluster URL with a fixed path, not through
        // getUccServerUrl. It therefore follows any change made by a login redirect.
        String url = Constants.getClusterServerUrl() + "/presenceserver/presenceapi/presence/status";
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
                if (!result.isSuccessFul()) {
                    result.errorCode = ErrorHandler.mergeNetError(result.errorCode);
                } else {
                    JSONArray data = jsonObj.getJSONArray("data");
                    List<UserStatusManager.UserStatus> usStatus = new ArrayList<UserStatusManager.UserStatus>(data.length());
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject tmp = data.getJSONObject(i);
                        int userId = tmp.getInt("user_id");
                        int status = tmp.getInt("status");
                        // Each numeric status is mapped through PresenceType.findByValue. user_id
                        // and status are both required; a missing one fails the whole list with
                        // 174.
                        UserStatusManager.UserStatus us = new UserStatusManager.UserStatus(userId, PresenceType.findByValue(status));
                        usStatus.add(us);
                    }
                    result.body = usStatus;
                    jsonObj.optString("request_id");
                }

            } catch (JSONException e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "queryUserstatus->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "queryUserstatus->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Uploads a log reference with the given token and contact text. A null packer result gives
     * 176 without sending; failure codes are merged.
     */
    public ReturnMessage uploadLog(String accessToken, String logPath, String logContact) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = reqPacker.packUploadLogParam(accessToken, logPath, logContact);
        if (nvps == null) {
            result.errorCode = 176;
            return result;
        }

        String url = Constants.getUccServerUrl("/common/logUpload", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
                if (!result.isSuccessFul()) {
                    result.errorCode = ErrorHandler.mergeNetError(result.errorCode);
                }
            } catch (JSONException e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "uploadLog->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "uploadLog->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Posts an empty form to the heartbeat endpoint. Only the code is returned.
     */
    public ReturnMessage sendHeartbeat() {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();

        String url = Constants.getUccServerUrl("/message/heartbeat", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "loginout->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "sendHeartbeat->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Reads OA message status for the given conversations. A null packer result gives 101. There
     * is no null check on the reply: a null reply throws inside the try and the generic catch
     * reports 173. On success, body holds the parsed status list.
     */
    public ReturnMessage requestOaMsgStatus(String oauid, int start_time, JSONArray conversations) {
        List<NameValuePair> nvps = reqPacker.packReqOaMsgStatusParam(oauid, start_time, conversations);
        if (nvps == null) {
            LogUtil.w(TAG, "requesOaMsgStatus->invalid params of conversations null");
            return new ReturnMessage(101);
        }

        ReturnMessage result = new ReturnMessage();
        String url = Constants.getUccServerUrl("/message/oastatusbyid", false);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        try {
            result.errorCode = jsonObj.getInt("code");
            if (result.isSuccessFul()) {
                result.body = respParser.parseOaStaListResponse(jsonObj);
            } else {
                LogUtil.e(TAG, "requesOaMsgStatus->error status code = %d", result.errorCode);
                result.errorCode = ErrorHandler.mergeNetError(result.errorCode);
            }
        } catch (JSONException e) {
            result.errorCode = 174;
            LogUtil.e(TAG, "requesOaMsgStatus->json exception", e);
        } catch (Exception e) {
            result.errorCode = 173;
            LogUtil.e(TAG, "requesOaMsgStatus->exception", e);
        }
        return result;
    }

    /**
     * Same flow as requestOaMsgStatus but posts to the status-change endpoint. The reply is parsed
     * with the same parser into body.
     */
    public ReturnMessage updateOaMsgStatus(String oauid, int start_time, JSONArray conversations) {
        List<NameValuePair> nvps = reqPacker.packUpdateOaMsgStatusParam(oauid, start_time, conversations);
        if (nvps == null) {
            LogUtil.w(TAG, "updateOaMsgStatus->invalid params of conversations null");
            return new ReturnMessage(101);
        }

        ReturnMessage result = new ReturnMessage();
        String url = Constants.getUccServerUrl("/message/oastatuschangebyappid", false);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        try {
            result.errorCode = jsonObj.getInt("code");
            if (result.isSuccessFul()) {
                result.body = respParser.parseOaStaListResponse(jsonObj);
            } else {
                LogUtil.e(TAG, "updateOaMsgStatus->error status code = %d", result.errorCode);
                result.errorCode = ErrorHandler.mergeNetError(result.errorCode);
            }
        } catch (JSONException e) {
            result.errorCode = 174;
            LogUtil.e(TAG, "updateOaMsgStatus->json exception", e);
        } catch (Exception e) {
            result.errorCode = 173;
            LogUtil.e(TAG, "updateOaMsgStatus->exception", e);
        }
        return result;
    }

    /**
     * Requests an auth token. For the "password" grant, the password is encrypted first, falling
     * back to plain text with isHttps false. For "token", pwd is passed raw with isHttps false.
     * Any other grantType leaves the parameter list null and sends the request anyway. A success
     * reply that parses to a null token is turned into errorCode -1.
     */
    public ReturnMessage requestGetToken(String userAccount, String pwd, String grantType, int clientType) {
        ReturnMessage result = new ReturnMessage();

        boolean isHttps = true;
        List<NameValuePair> nvps = null;
        if ("password".equals(grantType)) {
            String cryptPwd = encryptUcPassword(userAccount, pwd);
            if (cryptPwd == null) {
                isHttps = false;
                cryptPwd = pwd;
            }

            nvps = reqPacker.packGetTokenParam(userAccount, cryptPwd, grantType, clientType, isHttps);
        } else if ("token".equals(grantType)) {
            nvps = reqPacker.packGetTokenParam(userAccount, pwd, grantType, clientType, false);
        }

        String url = Constants.getUccServerUrl("/user/authorize", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
                if (result.isSuccessFul()) {
                    AuthTokenInfo token = respParser.parseGetTokenResponse(jsonObj);
                    if (token != null) {
                        result.body = token;
                    } else {
                        // Overrides the server's success code, so callers never see success with a
                        // null body.
                        result.errorCode = -1;
                        LogUtil.w(TAG, "requestGetToken->Invalid token null");
                    }
                } else {
                    LogUtil.w(TAG, "requestGetToken->invalid response Code: %d", result.errorCode);
                }
            } catch (Exception e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "requestGetToken->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestGetToken->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    /**
     * Exchanges a refresh token for a new token. As in requestGetToken, a null parse result on
     * success becomes -1.
     */
    public ReturnMessage requestRefreshToken(String account, String refreshToken) {
        ReturnMessage result = new ReturnMessage();
        List<NameValuePair> nvps = reqPacker.packRefreshTokenParam(account, refreshToken);
        String url = Constants.getUccServerUrl("/user/token", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                result.errorCode = jsonObj.getInt("code");
                if (result.isSuccessFul()) {
                    AuthTokenInfo token = respParser.parseRefreshTokenResponse(jsonObj);
                    if (token != null) {
                        result.body = token;
                    } else {
                        result.errorCode = -1;
                        LogUtil.w(TAG, "requestRefreshToken->Invalid token null");
                    }
                } else {
                    LogUtil.w(TAG, "requestRefreshToken->invalid response Code: %d", result.errorCode);
                }
            } catch (Exception e) {
                result.errorCode = 174;
                LogUtil.e(TAG, "requestRefreshToken->json exception", e);
            }
        } else {
            LogUtil.e(TAG, "requestRefreshToken->response of jsonObj is null!");
            result.errorCode = 173;
        }
        return result;
    }

    public ReturnMessage feedbackInstantConfInvitation(String confId, int mType) {
        return null;
    }

    public ReturnMessage handleApplyMsg(String applyMsgList, int applyType) {
        return null;
    }

    /**
     * Asks the call service to change a call's type, using the JSON built by the conference
     * object. On success, body is the same callConf instance, unchanged. The reply must contain a
     * "data" object, or getJSONObject throws and the result is 174.
     */
    public ReturnMessage requestChangeCallType(AudioCallConference callConf) {
        String url = Constants.getUniformUrl("/call/changeCallType", false);
        JSONObject body = callConf.changeCallTypeJson();
        ReturnMessage result = new ReturnMessage();
        try {
            UCJSONRequest request = new UCJSONRequest(url, body, "POST");
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                result.errorCode = jsonObj.optInt("code");
                if (result.isSuccessFul()) {
                    JSONObject jo = jsonObj.getJSONObject("data");
                    result.body = callConf;
                } else {
                    LogUtil.e(TAG, "requestChangeCallType back valus-->" + jsonObj);
                }

            } else {
                LogUtil.e(TAG, "requestChangeCallType->response of jsonObj is null!");
                result.errorCode = 173;
            }
        } catch (JSONException e) {
            result.errorCode = 174;
            LogUtil.e(TAG, "requestChangeCallType->json exception", e);
        } catch (Exception e) {
            result.errorCode = 173;
            LogUtil.e(TAG, "requestChangeCallType->exception", e);
        }

        return result;
    }

    /**
     * Asks for the call status of the listed users within a conference. On success, body holds
     * parseUserCallStatusResponse's result. A missing code counts as 0 through optInt.
     */
    public ReturnMessage requestUserCallStatus(AudioCallConference callConf, int[] users) {
        String url = Constants.getUniformUrl("/call/getUserCallStatus", false);
        JSONObject body = callConf.queryUserCallStatusJson(users);
        ReturnMessage result = new ReturnMessage();
        try {
            UCJSONRequest request = new UCJSONRequest(url, body, "POST");
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                result.errorCode = jsonObj.optInt("code");
                if (result.isSuccessFul()) {
                    result.body = respParser.parseUserCallStatusResponse(jsonObj);
                } else {
                    LogUtil.e(TAG, "requestUserCallStatus back valus-->" + jsonObj);
                }

            } else {
                LogUtil.e(TAG, "requestUserCallStatus->response of jsonObj is null!");
                result.errorCode = 173;
            }
        } catch (JSONException e) {
            result.errorCode = 174;
            LogUtil.e(TAG, "requestUserCallStatus->json exception", e);
        } catch (Exception e) {
            result.errorCode = 173;
            LogUtil.e(TAG, "requestUserCallStatus->exception", e);
        }

        return result;
    }

    /**
     * Checks the conference's tempConferenceId with the call service. On success, body is the
     * integer found in "data"; a missing or non-numeric value gives 174.
     */
    public ReturnMessage requestCheckConfIsInvalid(AudioCallConference callConf) {
        String url = Constants.getUniformUrl("/call/checkConferenceId", false);
        JSONObject body = callConf.checkConferenceIDJson(callConf.tempConferenceId);
        ReturnMessage result = new ReturnMessage();
        try {
            UCJSONRequest request = new UCJSONRequest(url, body, "POST");
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                result.errorCode = jsonObj.optInt("code");
                if (result.isSuccessFul()) {
                    result.body = jsonObj.getInt("data");
                } else {
                    LogUtil.e(TAG, "requestCheckConfisInvalid valus-->" + jsonObj);
                }

            } else {
                LogUtil.e(TAG, "requestCheckConfisInvalid->response of jsonObj is null!");
                result.errorCode = 173;
            }
        } catch (JSONException e) {
            result.errorCode = 174;
            LogUtil.e(TAG, "requestCheckConfisInvalid->json exception", e);
        } catch (Exception e) {
            result.errorCode = 173;
            LogUtil.e(TAG, "requestCheckConfisInvalid->exception", e);
        }

        return result;
    }

    /**
     * Fetches the last audio-call invite in a chat. The reply is parsed into body whatever its
     * code, and the code is stored alongside. JSON errors are caught here, so the declared throws
     * clause is not exercised by this body.
     */
    public ReturnMessage requestGetLastCallInvite(int chatId) throws JSONException {
        ReturnMessage result = new ReturnMessage();
        String url = Constants.getUccServerUrl("/message/lastaudioinvite", true);
        List<NameValuePair> nvps = reqPacker.packGetLastCallParam(chatId);
        try {
            UCFormRequest request = new UCFormRequest(url, nvps, "POST");
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                result.errorCode = jsonObj.getInt("code");
                result.body = respParser.parseLastInviteCallResponse(jsonObj);
            } else {
                LogUtil.e(TAG, "GetLastAudioParam response of jsonObj is null!");
                result.errorCode = 173;
            }
        } catch (JSONException e) {
            result.errorCode = 174;
            LogUtil.e(TAG, "GetLastAudioParam json exception", e);
        } catch (Exception e) {
            result.errorCode = 173;
            LogUtil.e(TAG, "GetLastAudioParam exception", e);
        }

        return result;
    }

    /**
     * Creates, joins or leaves an audio conference. A null conference gives 101, and a request
     * type with no JSON body gives 102, both before any network use. On code 0, identifiers from
     * the reply are merged back into callConf, which is returned as body.
     */
    public ReturnMessage requestAudioCallConf(AudioCallConference.AudioCallRequestType reqType, AudioCallConference callConf) {
        ReturnMessage result = new ReturnMessage();
        if (callConf == null) {
            result.errorCode = 101;
            return result;
        }

        String url = "";
        JSONObject body = null;
        // Each supported type selects both endpoint and body. The default branch leaves body null,
        // which the check below turns into 102.
        switch (reqType) {
            case CREATE:
                url = Constants.getUniformUrl("/call/createCallConference", false);
                body = callConf.getCreateConfJson();
                break;
            case JOIN:
                url = Constants.getUniformUrl("/call/joinCallConference", false);
                body = callConf.getJoinConfJson();
                break;
            case QUIT:
                url = Constants.getUniformUrl("/call/leaveCallConference", false);
                body = callConf.getQuitConfJson();
                break;
            default:
                break;
        }

        if (body == null) {
            result.errorCode = 102;
            return result;
        }

        try {
            UCJSONRequest request = new UCJSONRequest(url, body, "POST");
            JSONObject jsonObj = httpMgr.sendCommonRequest(request);
            if (jsonObj != null) {
                result.errorCode = jsonObj.optInt("code");
                if (result.errorCode == 0) {
                    JSONObject jo = jsonObj.getJSONObject("data");
                    // The optX defaults are the current field values, so keys missing from the
                    // reply keep what callConf already had. For example, a QUIT reply without
                    // "token" leaves the token as it was.
                    callConf.tempConferenceId = jo.optInt("tempConferenceId", callConf.tempConferenceId);
                    callConf.tempUserId = jo.optInt("tempUserId", callConf.tempUserId);
                    callConf.reserveCode = jo.optString("reserveCode", callConf.reserveCode);
                    callConf.token = jo.optString("token", callConf.token);
                    result.body = callConf;
                } else {
                    LogUtil.e(TAG, "requestCreateConf back valus-->" + jsonObj);
                }

            } else {
                LogUtil.e(TAG, "requestCreateConf->response of jsonObj is null!");
                result.errorCode = 173;
            }
        } catch (JSONException e) {
            result.errorCode = 174;
            LogUtil.e(TAG, "requestCreateConf->json exception, data invalid: " + e.getMessage());
        } catch (Exception e) {
            result.errorCode = 173;
            LogUtil.e(TAG, "requestCreateConf->exception", e);
        }

        return result;
    }

    /**
     * Saves a custom expression with its name, description, image URL and thumbnail. Only the code
     * is returned.
     */
    public ReturnMessage saveExpression(String name, String describe, String url, String thumbnail, int type) {
        ReturnMessage msg = new ReturnMessage();

        List<NameValuePair> nvps = new ArrayList<NameValuePair>(5);
        nvps.add(new NameValuePair("name", name));
        nvps.add(new NameValuePair("desc", describe));
        nvps.add(new NameValuePair("url", url));
        nvps.add(new NameValuePair("thumbnail", thumbnail));
        nvps.add(new NameValuePair("type", type + ""));

        String urlStr = Constants.getUccServerUrl("/expression/save", true);
        UCFormRequest request = new UCFormRequest(urlStr, nvps, "POST");

        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                msg.errorCode = jsonObj.getInt("code");
                msg.isSuccessFul();
            } catch (JSONException e) {
                msg.errorCode = 174;
            }
        } else {
            msg.errorCode = 173;
        }
        return msg;
    }

    //获取表情列表
    public ReturnMessage getExpressionList(long timestamp, int type) {

        // Fetches expressions changed since a timestamp. On success with a non-empty data array,
        // body holds the list of CustomEmojiItem; msg.other holds the reply's timestamp (0 if
        // absent) for the next call.
        ReturnMessage msg = new ReturnMessage();

        List<NameValuePair> nvps = new ArrayList<NameValuePair>(5);
        nvps.add(new NameValuePair("timestamp", timestamp + ""));
        nvps.add(new NameValuePair("type", type + ""));

        String url = Constants.getUccServerUrl("/expression/list", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "GET");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                msg.errorCode = jsonObj.getInt("code");
                if (msg.isSuccessFul()) {
                    JSONArray data = jsonObj.getJSONArray("data");
                    int count = data.length();
                    if (data != null && count > 0) {
                        List<CustomEmojiItem> emojiItems = new ArrayList<>(count);
                        for (int i = 0; i < count; i++) {
                            JSONObject item = data.getJSONObject(i);
                            CustomEmojiItem emojiItem = new CustomEmojiItem();
                            emojiItem.userId = item.optInt("user_id");
                            // index is read with getInt, so one entry without it fails the whole
                            // list with 174. Every other field falls back to 0 or "".
                            emojiItem.index = item.getInt("index");
                            emojiItem.name = item.optString("name");
                            emojiItem.describe = item.optString("describe");
                            emojiItem.url = item.optString("url");
                            emojiItem.thumbnail = item.optString("thumbnail");
                            emojiItem.type = item.optInt("type");
                            emojiItem.status = item.optInt("status");
                            emojiItem.created = item.optLong("created");
                            emojiItem.modified = item.optLong("modified");
                            emojiItems.add(emojiItem);
                        }
                        msg.body = emojiItems;
                    }
                    msg.other = jsonObj.optLong("timestamp");

                }
            } catch (JSONException e) {
                msg.errorCode = 174;
            }
        } else {
            msg.errorCode = 173;
        }
        return msg;

    }

    //删除表情
    public ReturnMessage deleteExpression(String id) {

        // Deletes expressions. id is sent verbatim as "data", so the caller chooses its format.
        // Only the code is returned.
        ReturnMessage msg = new ReturnMessage();

        List<NameValuePair> nvps = new ArrayList<NameValuePair>(5);
        nvps.add(new NameValuePair("data", id));

        String url = Constants.getUccServerUrl("/expression/delete", true);
        UCFormRequest request = new UCFormRequest(url, nvps, "POST");
        JSONObject jsonObj = httpMgr.sendCommonRequest(request);
        if (jsonObj != null) {
            try {
                msg.errorCode = jsonObj.getInt("code");
            } catch (JSONException e) {
                msg.errorCode = 174;
            }
        } else {
            msg.errorCode = 173;
        }
        return msg;

    }


}
