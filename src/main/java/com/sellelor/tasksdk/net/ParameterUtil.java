/*
 * Builds and inspects request parameters held as NameValuePair lists or JSONObjects. format
 * produces the URL-encoded form text used as a form request's body or query string. The
 * getParamsStr overloads produce unencoded text for logs, and the list version drops pairs whose
 * names look like passwords. The contains overloads let callers check whether a key is already
 * present. All members are static, and the private constructor blocks instantiation.
 */
package com.sellelor.tasksdk.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * 作用:参数工具类
 *
 * 功能:1、格式化成Form格式的参数;2、判断Fomr格式的key值是否是敏感信息
 *
 */
public class ParameterUtil {
    
    private static final String TAG = "ParameterUtil";
    private static final String PARAMETER_SEPARATOR = "&";
    private static final String NAME_VALUE_SEPARATOR = "=";

    
    private ParameterUtil(){}

    /**
     * 组装成Form格式的参数,比如：key1=value1&key2=value2...
     * 
     * @param parameters
     * @param charset
     * @return
     */
    public static String format(final Iterable<? extends NameValuePair> parameters, final String charset) {
        // Pairs are joined in iteration order, with the separator written before every pair except
        // the first, so an empty iterable yields "". Example: (a,"x y") and (b,null) give
        // "a=x+y&b", because a null value keeps the name but drops the '='.
        final StringBuilder result = new StringBuilder();
        for (final NameValuePair parameter : parameters) {
            final String encodedName = encodeFormFields(parameter.getName(), charset);
            final String encodedValue = encodeFormFields(parameter.getValue(), charset);
            if (result.length() > 0) {
                result.append(PARAMETER_SEPARATOR);
            }
            result.append(encodedName);
            if (encodedValue != null) {
                result.append(NAME_VALUE_SEPARATOR);
                result.append(encodedValue);
            }
        }
        return result.toString();
    }

    private static String encodeFormFields(final String content, final String charset) {
        if (content == null) {
            return null;
        }
        String encoded = null;
        try {
            // A null charset falls back to UTF-8. An unsupported charset name drops to the
            // one-argument encode, which uses the platform default encoding.
            encoded = URLEncoder.encode(content, charset != null ? charset : "UTF-8");
        }
        catch(UnsupportedEncodingException e) {
            encoded = URLEncoder.encode(content);
        }
        return encoded;
    }

    
    
    /**
     * 判断Fomr格式的key值是否是敏感信息
     * 
     * @param key
     * @return
     */
    public static boolean isPrivateInfomation(String key){
        if(key == null) {
            return false;
        }
        // This is a plain case-sensitive substring match on the name, so "oldpwd" and "password2"
        // both count as private.
        return key.contains("password") || key.contains("pwd");
    }
    
    /**
     * 将List<NameValuePair>组装成可打印的参数,且过滤l掉p敏感信息 
     * 
     * @param list
     * @return
     */
    public static String getParamsStr(List<NameValuePair> list){
        if(list == null){
            return "";
        }
        // Names and values are written unencoded, and every kept pair ends with '&', so [a=1,
        // pwd=x, b=2] gives "a=1&b=2&".
        StringBuilder sb = new StringBuilder();
        for(NameValuePair valuePair : list){
            //过滤密码信息
            if(isPrivateInfomation(valuePair.getName())){
                continue;
            }
            sb.append(valuePair.getName());
            sb.append("=");
            sb.append(valuePair.getValue());
            sb.append('&');
        }      
        return sb.toString();
    }
    
    /**
     * 是否已包含此参数
     * 
     * @param list
     * @param key
     * @return
     */
    public static boolean contains(List<NameValuePair> list, String key){
        if(list == null){
            return false;
        }
        
        for(NameValuePair valuePair : list){
            // Names are compared ignoring case, so a key of "Token" matches a pair named "token".
            if(key.equalsIgnoreCase(valuePair.getName())){
                return true;
            }
        }
        return false;
    }
    
    
    /**
     * 是否已包含此参数
     * 
     * @param json
     * @param key
     * @return
     */
    public static boolean contains(JSONObject json, String key){
        if(json == null){
            return false;
        }
        
       return json.has(key);
    }
    
    
    
    /**
     * 将JSONObject转换成可打印的参数字符串
     * 
     * @param json
     * @return
     */
    public static String getParamsStr(JSONObject json){
        String paramsStr = "";
        if(json != null){
            paramsStr = json.toString();
        }
        return paramsStr;
    }
}
