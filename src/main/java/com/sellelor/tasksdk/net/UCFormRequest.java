/*
 * A form-encoded request that keeps its parameters as a NameValuePair list. getParamsStr
 * URL-encodes that list with UTF-8 for sending. toString prints it unencoded and leaves out
 * password-like names.
 */
package com.sellelor.tasksdk.net;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * form参数格式的请求
 *
 */
public class UCFormRequest extends UCRequest{

    protected List<NameValuePair> formParams;

    public UCFormRequest(String url, List<NameValuePair> formParams, String method){
        this.formParams = formParams;
        this.url = url;
        this.method = method;
        this.paramType = REQUEST_PARAMTYPE_FORM;
    }

    public List<NameValuePair> getParams(){
        return formParams;
    }

    public void setParams(List<NameValuePair> formParams) {
        this.formParams = formParams;
    }

    @Override
    public boolean containsParam(String key) {
        if(formParams == null){
            return false;
        }

        if(key == null){
            return false;
        }

        // Keys are matched by name, ignoring case.
        if(ParameterUtil.contains(formParams, key)){
            return true;
        }

        return false;
    }

    @Override
    public void clearSessionParam() {
        if(formParams == null){
            return;
        }         
    }
    
    @Override
    public String getParamsStr() {
        // The same string serves as the POST body or, for other methods, as the query string that
        // UCRequest appends to the URL.
        return ParameterUtil.format(formParams, "UTF-8");
    }

    @Override
    public String toString() {
        String paramsStr = ParameterUtil.getParamsStr(formParams);
        return "UCFormRequest{"   
                +"url=" + url + "\n method=" + method + ", resendTimes = " + resendTimes + "\n params:"+ paramsStr +"}";
    }

    @Override
    public void setCommonParams() {
        // Replacing a null list with an empty one lets getParamsStr format it to "" rather than
        // iterate over null.
        if(formParams == null){
            formParams = new ArrayList<NameValuePair>(2);
        }

    }

}
