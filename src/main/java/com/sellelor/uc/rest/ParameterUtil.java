/*
 * Turns parameters into strings: format builds a URL-encoded query string, getParamsStr builds an
 * unencoded text that drops password-named keys, and the contains overloads test whether a name is
 * present in a pair list or JSON object. Every method is static and keeps no state, and the
 * private constructor blocks instances.
 */
package com.sellelor.uc.rest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.james.mime4j.stream.NameValuePair;
import org.json.JSONObject;

/**
 * This class handles the conversion of {@link NameValuePair} lists and JSON parameters to strings.
 * @ClassName: ParameterUtil
 *
 */
public class ParameterUtil
{

    private static final String TAG = "ParameterUtil";

    private static final String PARAMETER_SEPARATOR = "&";

    private static final String NAME_VALUE_SEPARATOR = "=";

    private ParameterUtil()
    {
        super();
    }

    /**
     * Example: pairs (a, "x y") and (b, null) with UTF-8 give "a=x+y&b"; the separator goes before
     * every pair but the first, and a null value writes the bare name without "=".
     */
    public static String format (final Iterable<? extends NameValuePair> parameters, final String encoding)
    {
        final StringBuilder result = new StringBuilder();
        for (final NameValuePair parameter : parameters)
        {
            final String encodedName = encodeFormFields (parameter.getName (), encoding);
            final String value = parameter.getValue ();
            final String encodedValue = encodeFormFields (value, encoding);
            if (result.length () > 0)
            {
                result.append (PARAMETER_SEPARATOR);
            }
            result.append (encodedName);
            if (encodedValue != null)
            {
                result.append (NAME_VALUE_SEPARATOR).append (encodedValue);
            }
        }
        return result.toString ();
    }

    /**
     * Null content stays null so format can omit "="; a null encoding means UTF-8, and an
     * unsupported charset name falls back to the deprecated platform-default encode.
     */
    private static String encodeFormFields (final String content, final String encoding)
    {
        if (content == null)
        {
            return null;
        }
        String result = null;
        try
        {
        	result = URLEncoder.encode(content, (encoding != null) ? encoding : "UTF-8");
        }
        catch (final UnsupportedEncodingException e)
        {
            result = URLEncoder.encode(content);
        }
        return result;
    }

	/**
	 * Case-sensitive substring test: "oldpassword" counts as private but "Password" does not.
	 */
	public static boolean isPrivateInfomation(String paramKey) {
		if(paramKey == null){
			return false;
		}

		if (paramKey.contains("password")) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 将参数nvp转为字符串
	 * @param nvp
	 * @return
	 */
	public static String getParamsStr(List<NameValuePair> nvp) {
		if (nvp == null) {
			return "";
		}
		String paramsStr;
		StringBuilder sb = new StringBuilder();
		// 排除隐私信息
		for (NameValuePair nameValuePair : nvp) {
			if(isPrivateInfomation(nameValuePair.getName())){
				continue;
			}
			// Names and values are not URL-encoded and every kept pair, the last included, ends
			// with "&", e.g. (user, bob), (password, x) gives "user=bob&".
			sb.append(nameValuePair.getName());
			sb.append('=');
			sb.append(nameValuePair.getValue());
			sb.append('&');
		}
		paramsStr = sb.toString();
		return paramsStr;
	}
	
	public static boolean contains(List<NameValuePair> nvp, String name) {
		if (nvp == null) {
			return false;
		}
		for (NameValuePair nameValuePair : nvp) {
			// Matches names ignoring case; name must not be null, while a pair with a null name
			// simply does not match.
			if(name.equalsIgnoreCase(nameValuePair.getName())){
				return true;
			}
		}
		return false;
	}
	

	public static boolean contains(JSONObject jsonParams, String name) {
		if (jsonParams == null) {
			return false;
		}
		// Tests only for the key, not its value.
		return jsonParams.has(name);
	}
	
	/**
	 * Compact JSON text of the object, or an empty string when it is null.
	 */
	public static String getParamsStr(JSONObject jsonParams) {
		String paramsStr = "";
		if (jsonParams != null) {
			paramsStr = jsonParams.toString();
		}
		return paramsStr;
	}
}
