package com.sellelor.uc.rest;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.settings.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request whose parameters are sent as one JSON object. params may be null until setCommonParams
 * runs, so every reader here checks for null first.
 */
public class UCJSONRequest extends UCRequest
{
    private static final String TAG = "UCJSONRequest";
    
    /**
     * 请求的参数
     */
    protected JSONObject params;
    
    private boolean notSetSessionId;// 向服务端发请求时，不设置SessionId
    
    /**
     * <p>
     * Title: 初始化request的前提是设定好调度url、http请求方法（目前只支持POST、GET两种请求方法）
     * </p>
     * 
     * @param url
     * @param params
     * @param method
     */
    public UCJSONRequest(String url, JSONObject params, String method)
    {
        super();
        this.params = params;
        this.url = url;
        this.method = method;
        // Type 1 makes isJSONParamType() true and isFormParamType() false in UCRequest.
        this.paramType = 1;// JSON参数类型
    }
    
    /**
     * 
     * <p>
     * Title: 获取请求的参数
     * </p>
     * 
     * @return
     */
    public JSONObject getParams()
    {
        return params;
    }
    
    /**
     * <p>
     * Title: 设置JSON请求参数
     * </p>
     * 
     * @param params
     */
    public void setParams(JSONObject params)
    {
        this.params = params;
    }
    
    /**
     * <p>
     * Title: 检测请求的参数中是否包含特定的名称
     * </p>
     * 
     * @param name
     * @return
     */
    @Override
    public boolean containsParam(String name)
    {
        if (params == null)
        {
            return false;
        }
        
        if (name == null)
        {
            return false;
        }
        
        return params.has(name);
    }
    
    @Override
    public void clearSessionParam()
    {
        if (params == null)
        {
            return;
        }
        // Only sessionId is removed. A userId added by setCommonParams stays in the body.
        params.remove("sessionId");
    }
    
    @Override
    public String getParamsStr()
    {
        if (params != null)
        {
            return params.toString();
        }
        else
        {
            // An empty string rather than null, so getParameterBytes yields a zero-length body and
            // a GET URL ends in a bare "?".
            return "";
        }
    }
    
    @Override
    public void setCommonParams()
    {
        // The object is created before the user check, so a request with no logged-in user still
        // sends "{}" rather than nothing.
        if (params == null)
        {
            params = new JSONObject();
        }
        UserInfo user = MyApplication.getInstance().getCurLoginUser();
        if (user == null)
        {
            LogUtil.w(TAG, "setCommonParams->invalid current user null");
            return;
        }
        
        try
        {
            // The flag skips userId as well as sessionId. Both are added together or not at all.
            if (!notSetSessionId)
            {
                params.put("userId", user.userID);
                params.put("sessionId", user.loginSessionID);
            }
        }
        catch (JSONException e)
        {
            // Keys put before the failure stay. The request goes on without the missing ones.
            LogUtil.i(TAG, "setCommonParams->json exception: %s", e.getMessage());
        }
    }
    
    @Override
    public String toString()
    {
        String paramsStr = null;
        if (params != null)
        {
            paramsStr = params.toString();
        }
        return "UCJSONRequest{url=" + url + "\n method=" + method + ", resendTimes = " + resendTimes + "\n params:" + paramsStr + "}";
    }
    
    public boolean isNotSetSessionId()
    {
        return notSetSessionId;
    }
    
    public void setNotSetSessionId(boolean notSetSessionId)
    {
        this.notSetSessionId = notSetSessionId;
    }
}
