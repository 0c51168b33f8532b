package com.sellelor.uc.rest;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * <p>
 * Title: 请求基类
 * </p>
 */
public abstract class UCRequest
{
    /**
     * HTTP GET方法 
     */
    public static final String HTTP_METHOD_GET = "GET";

    /**
     * HTTP POST方法 
     */
    public static final String HTTP_METHOD_POST = "POST";
    
    /**
     * 请求URL
     */
    protected String url;
    
    /**
     * 请求的方法
     */
    protected String method;
    
    /**
     * 请求参数类型
     */
    protected int paramType;
    
    /**
     * 重试次数
     */
    protected int resendTimes;
    
    public String getUrl()
    {
        return url;
    }
    
    public void setUrl(String url)
    {
        this.url = url;
    }
    
    public String getMethod()
    {
        return method;
    }
    
    public void setMethod(String method)
    {
        this.method = method;
    }
    
    public int getParamType()
    {
        return paramType;
    }
    
    public void setParamType(int paramType)
    {
        this.paramType = paramType;
    }
    
    public int getResendTimes()
    {
        return resendTimes;
    }
    
    /**
     * Each call brings canRetry() closer to false. After the third call, resendTimes is 3 and no
     * more standard retries are allowed.
     */
    public void increatResendTimes()
    {
        resendTimes++;
    }

    @Override
    public String toString()
    {
        return "UCRequest [url=" + url + ", method=" + method + ", paramType=" + paramType + ", resendTimes=" + resendTimes + "]";
    }
    
    /**
     * <p>
     * Title: 请求参数转换为数组
     * </p> 
     * @return    请求参数数组
     */
    public byte[] getParameterBytes()
    {
        byte[] paramsArray = null;
        
        String params = getParamsStr();
        // A null parameter string from a subclass gives an empty array, so the body is never null.
        if (params != null)
        {
            // No charset is given, so the platform default encoding is used.
            paramsArray = params.getBytes();
        }
        else
        {
            paramsArray = new byte[0];
        }
        
        return paramsArray;
    }
    
    /**
     * 
     * <p>Title: 是否是POST请求</p> 
     * @return
     */
    public boolean isPostMethod()
    {
        // The comparison ignores case, so "post" also counts. Any other method, including null, is
        // treated as non-POST by getURL().
        return HTTP_METHOD_POST.equalsIgnoreCase(method);
    }
    
    /**
     * HTTP请求失败，是否可以进行标准重试规则
     * 
     * @return
     */
    public boolean canRetry()
    {
        // Allows at most three retries: resendTimes 0, 1 and 2 pass, and 3 fails.
        return resendTimes < 3;
    }
    
    public URL getURL() throws MalformedURLException
    {
        if (isPostMethod())
        {
            // For POST the parameters go in the body via getParameterBytes, not in the URL.
            return new URL(getUrl());
        }
        else
        {
            // The parameter string is appended as is, without URL encoding. For a JSON request
            // that is the raw JSON text.
            return new URL(getUrl() + "?" + getParamsStr());
        }
    }
    
    /**
     * 
     * <p>
     * Title: 是否是表单类型（application/x-www-form-urlencoded）请求
     * </p>
     * 
     * @return
     */
    public boolean isFormParamType()
    {
        // Types other than 0 and 1 are neither form nor JSON.
        return paramType == 0;
    }
    
    /**
     * 
     * <p>
     * Title: 是否是JSON参数类型（application/json）请求
     * </p>
     * 
     * @return
     */
    public boolean isJSONParamType()
    {
        return paramType == 1;
    }
    
    /**
     * <p>
     * Title: 检测请求的参数中是否包含特定的名称
     * </p>
     * 
     * @param name
     * @return true|false
     */
    public abstract boolean containsParam(String name);
    
    public abstract void clearSessionParam();
    
    public abstract void setCommonParams();

    public abstract String getParamsStr();
}
