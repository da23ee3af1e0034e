/*
 * Reads long and int values from a JSONObject or from raw JSON text, returning the caller's
 * default instead of throwing. The String overloads parse the text and delegate to the JSONObject
 * overloads. The primitive overloads box the default and delegate to the boxed ones. isValidJson
 * only tests whether the text parses as a JSON object.
 */
package com.zenlalio.mrec.utils.string;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    /**
     * Public and static, so changing it turns stack-trace printing on or off for every caller in
     * the process.
     */
    public static boolean printErrors = true;

    public static Long getLong(JSONObject jsonObject, String key, Long defaultValue) {
        // A null object or empty key returns the default without a lookup.
        if (jsonObject == null || StringUtils.isEmpty(key)) {
            return defaultValue;
        } else {
            try {
                // org.json coerces numeric strings, so {"n":"7"} yields 7; a missing key or
                // non-numeric value throws and falls back to the default.
                return jsonObject.getLong(key);
            } catch (JSONException e) {
                if (printErrors) {
                    e.printStackTrace();
                }
                return defaultValue;
            }
        }
    }

    public static Long getLong(String json, String key, Long defaultValue) {
        // Empty text, malformed text and a failed lookup all end in the same default.
        Long result = defaultValue;
        if (StringUtils.isEmpty(json)) {
            return result;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            return getLong(jsonObject, key, defaultValue);
        } catch (JSONException e) {
            if (printErrors) {
                e.printStackTrace();
            }
            return result;
        }
    }

    public static long getLong(String json, String key, long defaultValue) {
        // The boxed default is never null, and the callee returns either it or a parsed value, so
        // unboxing the result cannot fail.
        return getLong(json, key, (Long) defaultValue);
    }

    public static Integer getInt(JSONObject jsonObject, String key, Integer defaultValue) {
        if (jsonObject == null || StringUtils.isEmpty(key)) {
            return defaultValue;
        } else {
            try {
                return jsonObject.getInt(key);
            } catch (JSONException e) {
                if (printErrors) {
                    e.printStackTrace();
                }
                return defaultValue;
            }
        }
    }

    public static Integer getInt(String json, String key, Integer defaultValue) {
        Integer result = defaultValue;
        if (StringUtils.isEmpty(json)) {
            return result;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            return getInt(jsonObject, key, defaultValue);
        } catch (JSONException e) {
            if (printErrors) {
                e.printStackTrace();
            }
            return result;
        }
    }

    public static int getInt(String json, String key, int defaultValue) {
        return getInt(json, key, (Integer) defaultValue);
    }

    /**
     * Any exception counts as invalid, so array text such as "[1]" or malformed input gives false.
     */
    public static boolean isValidJson(String response) {
        try {
            new JSONObject(response);
            return true;
        } catch (Exception e) {
        }
        return false;
    }
}
