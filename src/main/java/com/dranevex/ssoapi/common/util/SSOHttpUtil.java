package com.dranevex.ssoapi.common.util;

import com.baomidou.kisso.SSOConfig;
import com.baomidou.kisso.common.util.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * kisso's HttpUtil, and the URL with parameters that SSOTool builds its login redirect with.
 */
public class SSOHttpUtil extends HttpUtil {

    /** The URL with each of the map's entries as a parameter, its value encoded in the SSO encoding. */
    public static String decodeURL(String url, Map<String, String> values) {
        StringBuilder s = new StringBuilder(url);
        char separator = url.indexOf('?') < 0 ? '?' : '&';
        try {
            for (Map.Entry<String, String> e : values.entrySet()) {
                s.append(separator).append(e.getKey()).append('=')
                        .append(URLEncoder.encode(e.getValue(), SSOConfig.getSSOEncoding()));
                separator = '&';
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return s.toString();
    }
}
