/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud, MSC), which no registry serves and whose
 * engines are native/cloud. What is "heard" comes from the stand-in input (see SpeechInput).
 */
package com.iflytek.cloud;

import java.util.HashMap;
import java.util.Map;

/** Engine parameters: setParameter("params", null) clears them, "params" with "k=v,k=v" sets several. */
class Params {
    private final Map<String, String> values = new HashMap<String, String>();

    static void parse(String params, Map<String, String> into) {
        if (params == null) {
            return;
        }
        for (String pair : params.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
    }

    synchronized boolean set(String key, String value) {
        if ("params".equals(key)) {
            if (value == null) {
                values.clear();
            } else {
                parse(value, values);
            }
        } else if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
        return true;
    }

    synchronized String get(String key) {
        return values.get(key);
    }

    synchronized int getInt(String key, int defaultValue) {
        try {
            return values.containsKey(key) ? Integer.parseInt(values.get(key)) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
