package com.zalviren.goods.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Json helpers over one shared Gson. Reading never throws on bad input: a missing key or text that
 * is not json gives "" (strings), 0 (ints), null (beans) or an empty list.
 */
public class GsonUtils {
    private static final Gson gson = new Gson();

    /**
     * 对象转json字符串
     */
    public static String serializedToJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * json字符串转对象; an empty or unparsable text gives null.
     */
    public static <T> T jsonToBean(String json, Class<T> clazz) {
        try {
            // Gson gives null for empty text. Malformed text throws JsonParseException, which is
            // caught here.
            return gson.fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * json数组转List, e.g. type = new TypeToken&lt;List&lt;Bean&gt;&gt;(){}.getType(); an empty or
     * unparsable text gives an empty list.
     */
    public static <T> List<T> jsonToBeanList(String json, Type type) {
        List<T> list = null;
        try {
            list = gson.fromJson(json, type);
        } catch (JsonParseException e) {
            LogUtil.e("GsonUtils", "jsonToBeanList: " + e.getMessage());
        }
        // Also covers a null result from empty text.
        return list == null ? new ArrayList<T>() : list;
    }

    /**
     * Value of key in a json object: a string or number as its text, an object or array as its
     * json text, "" when the key is missing or null.
     */
    public static String getStringFromJSON(String json, String key) {
        JsonObject object = parseObject(json);
        // A key present with a null value counts as missing.
        if (object == null || !object.has(key) || object.get(key).isJsonNull()) {
            return "";
        }
        JsonElement element = object.get(key);
        // Primitives come back as text, e.g. 12 gives "12" and true gives "true". Objects and
        // arrays return their json text so they can be parsed again.
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    /**
     * Value of childKey inside the object under key, e.g. ("{datas:{error:'x'}}", "datas", "error") gives "x".
     */
    public static String getStringFromJSON(String json, String key, String childKey) {
        // The inner lookup returns the child object as json text, which the outer call parses
        // again. A missing key gives "" at either level.
        return getStringFromJSON(getStringFromJSON(json, key), childKey);
    }

    /**
     * Int value of key; 0 when the key is missing or is not a number.
     */
    public static int getIntFromJSON(String json, String key) {
        String value = getStringFromJSON(json, key);
        try {
            // Example: "12" gives 12. "12.5", "" or a value outside the int range gives 0.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JsonObject parseObject(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            // A top-level array or primitive counts as no object.
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }
}
