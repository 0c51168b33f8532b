/*
 * A JSON-bodied request whose parameters are a JSONObject or, through the third constructor, a
 * JSONArray. getParamsStr serializes that value with toString, and UCRequest turns the text into
 * the body bytes. Both constructors that take a header map fix the method to POST.
 */
package com.sellelor.tasksdk.net;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 对应http body json参数传递方式的request
 *
 */
public class UCJSONRequest extends UCRequest{
    private static final String TAG = "UCJSONRequest";
    /**
     * Holds either a JSONObject or a JSONArray, so methods that need keys check the type first.
     */
    protected Object jsonParams;

    public UCJSONRequest(String url, JSONObject jsonParams, String method){
        this.jsonParams = jsonParams;
        this.url = url;
        this.method = method;
        this.paramType = REQUEST_PARAMTYPE_JSON;
    }
    
    public UCJSONRequest(String url, JSONObject jsonParams, Map<String, String> headerList){
        this.jsonParams = jsonParams;
        this.url = url;
        this.headerList = headerList;
        this.method = HTTP_METHOD_POST;
        this.paramType = REQUEST_PARAMTYPE_JSON;
    }

    public UCJSONRequest(String url, JSONArray jsonArr, Map<String, String> headerList){
        this.jsonParams = jsonArr;
        this.url = url;
        this.headerList = headerList;
        this.method = HTTP_METHOD_POST;
        this.paramType = REQUEST_PARAMTYPE_JSON;
    }
    
    @Override
    public boolean containsParam(String key) {
        if(jsonParams == null){
            return false;
        }

        if(key == null){
            return false;
        }

        // A JSONArray has no keys, so an array payload always reports false.
        if(jsonParams instanceof JSONObject){
            return ((JSONObject)jsonParams).has(key);
        }

        return false;
    }

    @Override
    public void clearSessionParam() {
        if(jsonParams == null){
            return;
        }

    }

    @Override
    public String getParamsStr() {
        String paramsStr = "";
        if(jsonParams != null){
            paramsStr = jsonParams.toString();
        }
        
        return paramsStr; 
    }
    
    
    @Override
    public void setCommonParams() {
        if(jsonParams == null){
            // A null payload becomes an empty object, so the body sent is "{}" rather than empty.
            jsonParams = new JSONObject();
        }

    }


    @Override
    public String toString() {
       // Unlike form requests, the parameters are printed in full with no filtering. A null
       // payload prints as "null".
       String paramsStr = null;
       if(jsonParams != null){
           paramsStr = jsonParams.toString();
       }
       
       return "UCJSONRequest{"   
               +"url=" + url + "\n method=" + method + ", resendTimes = " + resendTimes + "\n params:"+ paramsStr +"}";
    }


}
