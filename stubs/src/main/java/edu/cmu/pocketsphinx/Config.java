/*
 * Stand-in for CMU PocketSphinx's Config (edu.cmu.pocketsphinx), whose decoder is native and not
 * served for the JVM: the decoder's command-line style settings ("-hmm", "-dict", "-samprate"...).
 */
package edu.cmu.pocketsphinx;

import java.util.HashMap;
import java.util.Map;

public class Config {
    private final Map<String, Object> values = new HashMap<String, Object>();

    Config() {
    }

    public void setString(String key, String value) {
        values.put(key, value);
    }

    public void setFloat(String key, double value) {
        values.put(key, value);
    }

    public void setInt(String key, int value) {
        values.put(key, value);
    }

    public void setBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? null : String.valueOf(value);
    }

    public double getFloat(String key) {
        Object value = values.get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }
}
