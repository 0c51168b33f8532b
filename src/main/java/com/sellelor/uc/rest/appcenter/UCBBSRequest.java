/*
 * Builds an HTTP request that carries either form name-value pairs or a JSON object, plus a
 * separate list of shared parameters (version, user id, session id, client type, language) taken
 * from the current logged-in user. setCommonParams must run before getURL for the shared
 * parameters to reach the query string, and clearSessionParam removes the user and session entries
 * again. getURL always puts the shared parameters after '?', and adds the request's own parameters
 * to the URL only for non-POST methods.
 */
package com.sellelor.uc.rest.appcenter;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.settings.UserInfo;
import com.sellelor.uc.rest.ParameterUtil;
import com.sellelor.uc.rest.UCRequest;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.james.mime4j.stream.NameValuePair;
import org.json.JSONObject;

public class UCBBSRequest extends UCRequest {
    protected List<NameValuePair> formParams;

    protected List<NameValuePair> commonParams;

    protected JSONObject jsonParams;

    /**
     * Sent as the "v" shared parameter by setCommonParams.
     */
    public static final int VERSION = 5;

    public UCBBSRequest(String url, List<NameValuePair> params, String method) {
        this.formParams = params;
        this.url = url;
        this.method = method;
        // paramType decides whether formParams or jsonParams is read by containsParam,
        // getParamsStr and toString.
        this.paramType = 0; // form parameters
    }

    public UCBBSRequest(String url, JSONObject jsonParams, String method) {
        this.jsonParams = jsonParams;
        this.url = url;
        this.method = method;
        this.paramType = 1; // JSON parameters
    }

    /**
     * Only formParams is read or replaced here, so a JSON request gets nothing useful from this
     * pair of methods.
     */
    public List<NameValuePair> getParams() {
        return formParams;
    }

    public void setParams(List<NameValuePair> params) {
        this.formParams = params;
    }

    @Override
    public boolean containsParam(String name) {

        if (name == null) {
            return false;
        }

        // Only the list that matches the request's type is searched before falling back to
        // commonParams.
        if (isFormParamType()) {
            if (ParameterUtil.contains(formParams, name)) {
                return true;
            }
        } else if (isJSONParamType()) {
            if (ParameterUtil.contains(jsonParams, name)) {
                return true;
            }
        }

        if (ParameterUtil.contains(commonParams, name)) {
            return true;
        }

        return false;
    }

    @Override
    public void clearSessionParam() {
        if (null == commonParams)
            return;
        // Removing through the iterator lets entries be dropped mid-loop without a
        // ConcurrentModificationException.
        Iterator<NameValuePair> iter = commonParams.iterator();
        while (iter.hasNext()) {
            NameValuePair curParam = iter.next();
            if ("user_id".equals(curParam.getName()) || "session_id".equals(curParam.getName())) {
                iter.remove(); // remove curParam from collection
            }
        }
    }

    @Override
    public String getParamsStr() {
        if (isJSONParamType()) {
            if (null != jsonParams)
                return jsonParams.toString();
            else
                return "";
        } else {
            // A JSON request never reaches this branch, so formParams is formatted only for form
            // requests.
            return ParameterUtil.format(formParams, "UTF-8");
        }
    }

    public String getCommonParamsStr() {
        if (null != commonParams)
            return ParameterUtil.format(commonParams, "UTF-8");
        else
            return "";
    }

    @Override
    public URL getURL() throws MalformedURLException {
        String urlStr = getUrl() + '?' + getCommonParamsStr();
        if (!isPostMethod()) {
            urlStr += '&' + getParamsStr();
        }
        return new URL(urlStr);
    }

    @Override
    public String toString() {

        String appParams = "";
        if (isJSONParamType()) {
            appParams = ParameterUtil.getParamsStr(jsonParams);
        } else {
            appParams = ParameterUtil.getParamsStr(formParams);
        }

        String comParams = ParameterUtil.getParamsStr(commonParams);
        return (isJSONParamType() ? "UCJSONRequest" : "UCFormRequest") + "{ url=" + url + "\n method=" + method
                + ", resendTimes = " + resendTimes + "\n params:" + appParams + "\n commonParams:" + comParams + "}";
    }

    @Override
    public void setCommonParams() {
        // Capacity 5 matches the five pairs added below.
        if (null == commonParams)
            commonParams = new ArrayList<NameValuePair>(5);

        UserInfo curUser = MyApplication.getInstance().getCurLoginUser();
        // With no logged-in user the list keeps whatever it already held, so getURL may end in a
        // bare "?".
        if (curUser == null) {
            LogUtil.w("UCBBSRequest", "setCommonParams->invalid current user null");
            return;
        }
        // Each call appends, so calling this twice without clearSessionParam duplicates every
        // shared pair.
        commonParams.add(new NameValuePair("v", String.valueOf(VERSION)));
        commonParams.add(new NameValuePair("user_id", String.valueOf(curUser.userID)));
        commonParams.add(new NameValuePair("session_id", String.valueOf(curUser.loginSessionID)));
        commonParams.add(new NameValuePair("client_type", "android"));
        commonParams.add(new NameValuePair("lang", MyApplication.getInstance().lang));
    }
}
