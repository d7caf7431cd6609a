/*
 * Reads and writes the server's JSON replies. isError and getMessage read the reply envelope.
 * jsonToObject fills a bean's fields by reflection. jsonToMap and jsonArrayToMapList turn objects
 * into mutable HashMap rows, which addProperty can tag. MaptoJson and MapListtoJsonarry turn rows
 * back into JSON. A JSON null becomes "" in a row, and a null map value becomes JSONObject.NULL on
 * the way out.
 */
package yx.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 服务器应答的读写：应答为 {"error":true|false,"message":"...",...数据}
 */
public class JsonUtil {

    public static boolean isError(JSONObject obj) {
        // optBoolean gives false when the key is missing, so a reply without "error" counts as a
        // success.
        return obj.optBoolean("error");
    }

    public static String getMessage(JSONObject obj) {
        return obj.optString("message");
    }

    /**
     * 取键的文本值，键缺少或为 JSON null 时为空串（而不是 "null"）
     */
    public static String getText(JSONObject obj, String key) {
        // isNull is true both for a missing key and for JSONObject.NULL, so opt never returns null
        // here; other values use their text form, e.g. 12 gives "12".
        return obj.isNull(key) ? "" : obj.opt(key).toString();
    }

    /**
     * 按字段名（含父类字段）取同名键的值填充对象，缺少的键和 null 跳过
     */
    public static Object jsonToObject(JSONObject obj, Class<?> cls) throws JSONException {
        try {
            // Needs an accessible no-argument constructor; failures here or in set() are rethrown
            // as JSONException.
            Object o = cls.newInstance();
            // Walks from cls up to, but not including, Object, so inherited fields are filled as
            // well; a field name repeated in a superclass gets the same value.
            for (Class<?> c = cls; c != Object.class; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || !obj.has(f.getName()) || obj.isNull(f.getName()))
                    continue;
                Object v = obj.get(f.getName());
                Class<?> t = f.getType();
                // Every conversion starts from the value's text, so a JSON string "12" can fill an
                // int field and a number can fill a String field.
                String s = v.toString();
                f.setAccessible(true);
                if (t == String.class) f.set(o, s);
                else if (t == Long.class || t == long.class) f.set(o, Long.valueOf(new BigDecimal(s).longValue()));
                else if (t == Integer.class || t == int.class) f.set(o, Integer.valueOf(new BigDecimal(s).intValue()));
                else if (t == Double.class || t == double.class) f.set(o, Double.valueOf(s));
                else if (t == BigDecimal.class) f.set(o, new BigDecimal(s));
                else if (t == Boolean.class || t == boolean.class) f.set(o, Boolean.valueOf(s));
                else f.set(o, v);
            }
            return o;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new JSONException(e.toString());
        }
    }

    /**
     * 对象转为 Map，null 转为 ""，嵌套的数组和对象保持 JSON
     */
    public static Map<String, Object> jsonToMap(JSONObject obj) {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object v = obj.opt(key);
            // Nested JSONObject and JSONArray values stay as they are and are not turned into
            // maps.
            map.put(key, v == null || v == JSONObject.NULL ? "" : v);
        }
        return map;
    }

    public static List<Map<String, Object>> jsonArrayToMapList(JSONArray array) throws JSONException {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < array.length(); i++) {
            // Throws JSONException if any element is not an object, and then no list is returned.
            list.add(jsonToMap(array.getJSONObject(i)));
        }
        return list;
    }

    /**
     * 为每一行加上（或覆盖）同一个属性
     */
    public static void addProperty(List<Map<String, Object>> list, String key, Object value) {
        // Every row gets the same value instance.
        for (Map<String, Object> row : list) {
            row.put(key, value);
        }
    }

    public static JSONObject MaptoJson(Map<String, Object> map) {
        JSONObject obj = new JSONObject();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            Object v = e.getValue();
            try {
                // Numbers, booleans and nested JSON keep their type; anything else, such as a
                // Character or a List, is stored as its toString text.
                obj.put(e.getKey(), v == null ? JSONObject.NULL
                        : v instanceof Number || v instanceof Boolean || v instanceof JSONObject || v instanceof JSONArray ? v : v.toString());
            } catch (JSONException ex) {
                // 键不为空时不会发生
            }
        }
        return obj;
    }

    public static JSONArray MapListtoJsonarry(List<Map<String, Object>> list) throws JSONException {
        JSONArray array = new JSONArray();
        for (Map<String, Object> map : list) {
            array.put(MaptoJson(map));
        }
        return array;
    }
}
