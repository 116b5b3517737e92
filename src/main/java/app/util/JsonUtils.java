/*
 * The parsers return null both for empty text, which is checked before fastjson is called, and for
 * text fastjson rejects, so callers cannot tell the two apart. The getters guard against a null
 * object first and fall back when the key is missing or its value cannot be converted.
 */
package app.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * fastjson helpers. A null object, a missing key or unparsable text gives the default (or null)
 * instead of an exception.
 */
public class JsonUtils {

    public static JSONObject parseObject(String text) {
        try {
            return StringUtils.isEmpty(text) ? null : JSON.parseObject(text);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T parseObject(String text, Class<T> clazz) {
        try {
            return StringUtils.isEmpty(text) ? null : JSON.parseObject(text, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONArray parseArray(String text) {
        try {
            return StringUtils.isEmpty(text) ? null : JSON.parseArray(text);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> List<T> fromJsonList(String text, Class<T> clazz) {
        try {
            return StringUtils.isEmpty(text) ? null : JSON.parseArray(text, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJsonString(Object o) {
        // A null object gives a null string, not the text "null".
        return o == null ? null : JSON.toJSONString(o);
    }

    public static int getInt(JSONObject o, String key, int defaultValue) {
        try {
            // fastjson converts numeric values, e.g. the string "12" to 12; a value it cannot
            // convert throws and yields defaultValue.
            Integer v = o == null ? null : o.getInteger(key);
            // A key present with a JSON null also gives defaultValue.
            return v == null ? defaultValue : v;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long getLong(JSONObject o, String key, long defaultValue) {
        try {
            Long v = o == null ? null : o.getLong(key);
            return v == null ? defaultValue : v;
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static String getString(JSONObject o, String key) {
        return o == null ? null : o.getString(key);
    }

    public static String getStringOrDefault(JSONObject o, String key, String defaultValue) {
        String v = getString(o, key);
        // Only a missing or null value takes the default; an empty string is returned as is.
        return v == null ? defaultValue : v;
    }

    public static JSONObject getJsonObject(JSONObject o, String key) {
        try {
            // A value that fastjson cannot turn into an object gives null instead of throwing.
            return o == null ? null : o.getJSONObject(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONArray getJsonArray(JSONObject o, String key) {
        try {
            return o == null ? null : o.getJSONArray(key);
        } catch (Exception e) {
            return null;
        }
    }
}
