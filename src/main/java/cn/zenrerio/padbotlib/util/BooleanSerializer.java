/*
 * Gson adapter for Boolean that writes a plain JSON boolean and reads leniently, treating true,
 * "true", "yes" or "1" in any letter case as true.
 */
package cn.zenrerio.padbotlib.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class BooleanSerializer implements JsonSerializer<Boolean>, JsonDeserializer<Boolean> {

    @Override
    public JsonElement serialize(Boolean src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(Boolean.valueOf(src.booleanValue()));
    }

    @Override
    public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        // getAsBoolean is true only for boolean true or text equal to "true" ignoring case, so a
        // number 1 gives false here; the fallback compares the string form, where "1" or "yes"
        // still map to true and anything else to false.
        if (json.getAsBoolean()) {
            return true;
        } else {
            String val = json.getAsString();
            return "true".equalsIgnoreCase(val) || "yes".equalsIgnoreCase(val) || "1".equalsIgnoreCase(val);
        }
    }
}
