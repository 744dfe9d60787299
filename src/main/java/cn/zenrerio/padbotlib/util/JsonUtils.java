/*
 * Converts between JSON and objects through one Gson instance built once in the static block. That
 * instance reads booleans leniently through BooleanSerializer, leaves characters such as < and =
 * unescaped, and reads dates either as epoch milliseconds or as yyyy-MM-dd HH:mm:ss text. The
 * parsing methods return null for empty input. They log parse failures instead of throwing, with
 * jsonToObject and jsonToArray then returning null and jsonToMap an empty map.
 */
package cn.zenrerio.padbotlib.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * JSON字符串和Object转换工具
 */
public class JsonUtils {

    /**
     * Gson instances are thread-safe, so this single instance serves all callers.
     */
    private static Gson gson;

    static {
        GsonBuilder builder = new GsonBuilder();
        BooleanSerializer boolAdaptor = new BooleanSerializer();

        builder.registerTypeAdapter(Boolean.class, boolAdaptor);
        // Registered for the primitive type as well, so boolean fields get the same lenient
        // parsing as Boolean fields.
        builder.registerTypeAdapter(boolean.class, boolAdaptor);
        builder.disableHtmlEscaping();

        builder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                    throws JsonParseException {

                try {
                    // A numeric value is taken as epoch milliseconds, e.g. 0 is 1970-01-01 UTC.
                    // Text such as "2015-03-10 13:01:05" makes getAsLong throw
                    // NumberFormatException and falls through to the pattern parse in the default
                    // zone.
                    Date date = new Date(json.getAsJsonPrimitive().getAsLong());

                    return date;
                } catch (NumberFormatException e) {
                    try {
                        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(json.getAsString());
                    } catch (ParseException pe) {
                        throw new JsonParseException(pe);
                    }
                }
            }
        });

        // setDateFormat controls how Date values are written by toJson; reading goes through the
        // deserializer registered above.
        gson = builder.setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    }

    /**
     * @param json
     * @param clazz
     * @Description json字符串转类
     */
    public static <T> T jsonToObject(String json, Class<T> clazz) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        T t = null;
        try {
            t = gson.fromJson(json, clazz);

        } catch (Exception e) {
            Log.e("gson", e.getMessage());
        }
        return t;
    }

    /**
     * @param json
     * @Description json数组字符串转数组
     */
    public static <T> List<T> jsonToArray(String json, TypeToken typetoken) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        List<T> result = null;
        try {
            // The cast is unchecked: the element type comes only from typetoken, e.g. new
            // TypeToken<List<String>>(){}.
            result = (List<T>) gson.fromJson(json, typetoken.getType());
        } catch (Exception e) {
            Log.e("gson", e.getMessage());
        }
        return result;
    }

    /**
     * @param json
     * @Description json转map
     */
    public static <T1, T2> Map<T1, T2> jsonToMap(String json, TypeToken typetoken) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }

        Map<T1, T2> map = null;

        try {
            map = (Map<T1, T2>) gson.fromJson(json, typetoken.getType());

        } catch (Exception e) {
            Log.e("gson", e.getMessage());
            // Unlike the other parsers, a parse failure here yields an empty map rather than null.
            map = new HashMap<T1, T2>();
        }

        return map;
    }

    /**
     * @param obj
     * @Description 对象转json
     */
    public static String objectToJson(Object obj) {
        if (obj == null) {
            return null;
        }
        String json = null;
        try {
            // Fields holding null are left out of the output, since serializeNulls is not enabled
            // on the builder.
            json = gson.toJson(obj);
        } catch (Exception e) {
            Log.e("gson", e.getMessage());
        }
        return json;
    }
}
