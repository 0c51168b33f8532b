package com.sellelor.uc.base.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * JSON工具；按键取值交给基础库的 JSONUtil
 */
public class JSONUtil {
    /**
     * json文本中key对应的值，取不到时返回null
     */
    public static String getValueByKey(String json, String key) {
        return com.sellelor.base.util.JSONUtil.getValueByKey(json, key);
    }

    /**
     * json文本中key对应的整数，取不到时返回0
     */
    public static int getIntValueByKey(String json, String key) {
        return StringUtil.parseStringToInt(getValueByKey(json, key), 0);
    }

    /**
     * key对应的整数，没有该键或不是数字时返回null
     */
    public static Integer getInteger(JSONObject json, String key) {
        if (json == null || !json.has(key) || json.isNull(key)) {
            return null;
        }
        Object value = json.opt(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.valueOf(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static JSONArray intArrayToJSONArray(int[] array) {
        return StringUtil.parseIntArrayToJsonArray(array);
    }

    /**
     * 把json对象文本的第一层转为Map，无法解析时返回空Map
     */
    public static Map<String, Object> json2Map(String json) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (json == null) {
            return map;
        }
        try {
            JSONObject obj = new JSONObject(json);
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, obj.get(key));
            }
        } catch (Exception e) {
            // not a json object
        }
        return map;
    }
}
