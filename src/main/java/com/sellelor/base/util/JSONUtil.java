package com.sellelor.base.util;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON工具类
 */
public class JSONUtil {

    /**
     * json对象字符串中key对应的值; 字符串无效或没有该key时返回null
     */
    public static Object getValue(String json, String key) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new JSONObject(json).opt(key);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * json对象字符串中key对应值的字符串形式; 没有时返回null
     */
    public static String getValueByKey(String json, String key) {
        Object value = getValue(json, key);
        return value == null || value == JSONObject.NULL ? null : String.valueOf(value);
    }

    public static JSONArray longArrayToJSONArray(long[] array) {
        JSONArray jsonArray = new JSONArray();
        if (array != null) {
            for (long item : array) {
                jsonArray.put(item);
            }
        }
        return jsonArray;
    }

    public static long[] jsonArrayToLongArray(JSONArray jsonArray) throws JSONException {
        long[] result = new long[jsonArray.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = jsonArray.getLong(i);
        }
        return result;
    }
}
