/*
 * The base type shared by form and JSON requests. It holds the URL, method, parameter type,
 * headers and a resend counter, while subclasses decide how their parameters are checked,
 * defaulted and serialized. UCConnection reads these getters to open the connection, choose the
 * Content-Type and write the body.
 */
package com.sellelor.tasksdk.net;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public abstract class UCRequest {
    public static final int REQUEST_PARAMTYPE_FORM = 0;
    public static final int REQUEST_PARAMTYPE_JSON = 1;
    public static final int REQUEST_PARAMTYPE_XML = 2;

    public static final String HTTP_METHOD_GET = "GET";
    public static final String HTTP_METHOD_POST = "POST";

    protected String           url;
    protected String           method;
    protected int              paramType;
    /**
     * Counts the resends done so far; it only grows, through increatResendTimes.
     */
    protected int              resendTimes;
    protected Map<String, String> headerList;


    public abstract boolean containsParam(String key); 
    public abstract void    setCommonParams();
    public abstract String  getParamsStr();
    
    
    public abstract void clearSessionParam();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    
    public int getParamType() {
        return paramType;
    }

    public void setParamType(int paramType) {
        this.paramType = paramType;
    }
    
    public int getResendTimes() {
        return resendTimes;
    }
    
    public void increatResendTimes(){
        resendTimes++;
    }
    
    @Override
    public String toString() {
        return "UCRequest [url=" + url + ", method=" + method + ", paramType=" + paramType + ", resendTimes="
                + resendTimes + "]";
    }
    
    public byte[] getParameterBytes(){
        String paramStr = getParamsStr();
        // A null parameter string becomes an empty array rather than null.
        return paramStr != null ? paramStr.getBytes() : new byte[0];
    }
    
    public boolean isPostMethod(){
        return HTTP_METHOD_POST.equalsIgnoreCase(method);
    }
    
    public boolean canRetry(){
        // Returns true for counts 0, 1 and 2, and false from 3 on.
        return resendTimes < 3;
    }
    
    public URL getURL() throws MalformedURLException{
        if(isPostMethod()){
            return new URL(getUrl()); 
        }
        
        return new URL(getUrl() + "?" + getParamsStr());
    }
    
    public boolean isFormParamType(){
        return paramType == REQUEST_PARAMTYPE_FORM;
    }
    
    public boolean isJSONParamType(){
        return paramType == REQUEST_PARAMTYPE_JSON;
    }
    
    public Map<String, String> getHeaderList() {
        return headerList;
    }
    
    public void setHeaderList(Map<String, String> headerList) {
        this.headerList = headerList;
    }

}
