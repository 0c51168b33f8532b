package com.ZalneTia.LogUploader;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 上传请求的表单参数
 */
public class HttpParameters {
    private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

    public void add(String key, String value) {
        params.put(key, value);
    }

    public void remove(String key) {
        params.remove(key);
    }

    public Map<String, String> getParams() {
        return params;
    }
}
