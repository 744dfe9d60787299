/*
 * Stand-in for the iFlytek speech SDK (com.iflytek.cloud, MSC), which no registry serves and whose
 * engines are native/cloud. What is "heard" comes from the stand-in input (see SpeechInput).
 */
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** The SDK's global state: exists once createUtility has been called (the app does it in initIFly). */
public class SpeechUtility {
    private static SpeechUtility utility;

    private final Context context;
    private final Map<String, String> parameters = new HashMap<String, String>();

    private SpeechUtility(Context context, String params) {
        this.context = context;
        Params.parse(params, parameters);
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility(context.getApplicationContext(), params);
        }
        return utility;
    }

    public static synchronized SpeechUtility getUtility() {
        return utility;
    }

    public boolean setParameter(String key, String value) {
        synchronized (parameters) {
            if (value == null) {
                parameters.remove(key);
            } else {
                parameters.put(key, value);
            }
        }
        return true;
    }
}
