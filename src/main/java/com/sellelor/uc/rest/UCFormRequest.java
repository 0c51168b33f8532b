/*
 * Holds a form request as a list of name/value pairs and gives UCConnection the session handling
 * it needs. The constructor keeps the caller's list itself, not a copy, so setCommonParams and
 * clearSessionParam change that same list. UCConnection calls setCommonParams before each common
 * send and clearSessionParam before each retry, which together replace the old session_id with the
 * current one.
 */
package com.sellelor.uc.rest;

import com.sellelor.uc.MyApplication;
import com.sellelor.uc.base.log.LogUtil;
import com.sellelor.uc.biz.settings.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.james.mime4j.stream.NameValuePair;

public class UCFormRequest extends UCRequest
{
    //参数列表
    protected List<NameValuePair> params;

    public UCFormRequest(String url, List<NameValuePair> params, String method)
    {
        this.params = params;
        this.url = url;
        this.method = method;
        this.paramType = 0;
    }

    //=========================================================================================
    //getters/setters
    //=========================================================================================

    public List<NameValuePair> getParams()
    {
        return params;
    }

    public void setParams(List<NameValuePair> params)
    {
        this.params = params;
    }

    //=========================================================================================
    //父类实现的方法
    //=========================================================================================

    @Override
    public boolean containsParam(String paramName)
    {
        // Returns false for a null list or a null name before asking ParameterUtil, so neither
        // null is passed on.
        if (params == null)
        {
            return false;
        }
        else if (paramName == null)
        {
            return false;
        }
        else if (ParameterUtil.contains(params, paramName))
        {
            return true;
        }

        return false;
    }

    @Override
    public void clearSessionParam()
    {
        if (params == null)
        {
            return;
        }

        // Removal goes through the iterator so pairs can be dropped while iterating; every pair
        // named session_id is removed, not just the first.
        Iterator<NameValuePair> iter = params.iterator();
        while (iter.hasNext())
        {
            NameValuePair pair = iter.next();
            if ("session_id".equals(pair.getName()))
            {
                iter.remove();
            }
        }
    }

    @Override
    public String getParamsStr()
    {
        return ParameterUtil.format(params, "UTF-8");
    }

    @Override
    public String toString()
    {
        StringBuilder buffer = new StringBuilder();
        buffer.append("params:");
        buffer.append(ParameterUtil.getParamsStr(this.params));

        return "UCFormRequest{" +
                "url=" + url + "\n" +
                " method=" + method + ", resendTimes = " + this.resendTimes + "\n" +
                " " + buffer.toString() +
                "}";
    }

    /**
     * 设置通用的请求参数
     */
    @Override
    public void setCommonParams()
    {
        // An empty list is created even when no user is logged in. In that case the method returns
        // with no pairs added.
        if (this.params == null)
            this.params = new ArrayList<NameValuePair>(2);

        UserInfo curLoginUser = MyApplication.getInstance().getCurLoginUser();
        if (curLoginUser == null)
        {
            LogUtil.w("UCFormRequest", "setCommonParams->invalid current user null");
            return;
        }
        // Values are read from the current login user at call time, so a retry after auto-login
        // sends the new loginSessionID.
        this.params.add(new NameValuePair("user_id", String.valueOf(curLoginUser.userID)));
        this.params.add(new NameValuePair("session_id", String.valueOf(curLoginUser.loginSessionID)));
    }

}
